/*
 * Carries one bug notification from sendBugNotice to the mail worker: bug and new ids, the history
 * remark, the chosen user ids and the bug row. Each field is set on its own, and the int[] is
 * stored as passed.
 */
package com.norvono.webteller.mail;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;

public class MailTask 
{
	private int bugId ;
	private int newId ;
	private BugHistoryRemark remark ;
	private int[] userIds ;
	private BugTable table ;
	public int getBugId() {
		return bugId;
	}
	public void setBugId(int bugId) {
		this.bugId = bugId;
	}
	public int getNewId() {
		return newId;
	}
	public void setNewId(int newId) {
		this.newId = newId;
	}
	public BugHistoryRemark getRemark() {
		return remark;
	}
	public void setRemark(BugHistoryRemark remark) {
		this.remark = remark;
	}
	public int[] getUserIds() {
		return userIds;
	}
	public void setUserIds(int[] userIds) {
		this.userIds = userIds;
	}
	public BugTable getTable() {
		return table;
	}
	public void setTable(BugTable table) {
		this.table = table;
	}
	
}
