/*
 * Carries one report's display values to a view: a String per bug state (new, confirmed, assigned
 * and so on), project, creator, time range and title, plus four lists of ChartReportForm entries.
 * Those lists start empty and grow through the setX(ChartReportForm) methods, which append rather
 * than replace; only statusList and typeList can be swapped whole through their List setters.
 * Nothing here computes a value; every field is filled by its caller.
 */
package com.lormeria.cbod.rptdata;

import com.ixvavex.manualtest.form.ChartReportForm;

import java.util.ArrayList;
import java.util.List;

public class RptDataBean {
	
	private String open;//新建
	private String confirm;
	private String assigned;//已指派
	private String modifying;//正修改
	private String modified;//已修改
	private String refuse;//已拒绝
	private String reopen;//重激活
	private String closed;//已关闭
	private String newfeatures;//新特性
	private String insignificant;//同类问题关闭
	private String markingError;//标号错类
	private String unreasonable;//不合理类
	private String mistakes;//失错类
	private String grossError;//输错类
	
	private String systemBreakdown;//系统崩溃
	private String systemDeadlock;//系统死锁
	private String programName;
	private String creator;
	private String chooseType;
	
	private String beginTime;
	private String endTime;
	
	/**
	 * Created empty with the bean, so the four list getters never return null unless a List setter
	 * is passed null; the raw lists accept any object, though the single-item setters only add
	 * ChartReportForm.
	 */
	private List statusList=new ArrayList();
	private List typeList=new ArrayList();
	private List watchList = new ArrayList();
	private List dayUpdateList = new ArrayList();
	private String title;
	private String loginName;//用户账号
	private String tester;
	/**
	 * Defaults to 0 when never set, unlike the String fields, which stay null.
	 */
	private int bugNum;//后台Bug数
	
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getTester() {
		return tester;
	}
	public void setTester(String tester) {
		this.tester = tester;
	}
	public int getBugNum() {
		return bugNum;
	}
	public void setBugNum(int bugNum) {
		this.bugNum = bugNum;
	}
	public List getWatchLiist() {
		return watchList;
	}
	/**
	 * Despite the set prefix this appends: each call adds one form to watchList, so calling it
	 * twice leaves two entries, and nothing here clears or replaces the list.
	 */
	public void setWatchLiist(ChartReportForm form) {
		this.watchList.add(form);
	}
	
	public List getDayUpdateList() {
		return dayUpdateList;
	}
	/**
	 * Appends one form per call, in call order; getDayUpdateList returns the field itself, so a
	 * caller's changes to that list change the bean.
	 */
	public void setDayUpdateList(ChartReportForm form) {
		this.dayUpdateList.add(form);
	}
	public List getStatusList() {
		return statusList;
	}
	/**
	 * Appends to the current statusList; if setStatusList(List) ran earlier, the form goes into
	 * that caller-supplied list.
	 */
	public void setStatusList(ChartReportForm form) {
		this.statusList.add(form);
	}
	public List getTypeList() {
		return typeList;
	}
	public void setTypeList(ChartReportForm form) {
		this.typeList.add(form);
	}
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}
	
	public String getConfirm() {
		return confirm;
	}
	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}
	public String getAssigned() {
		return assigned;
	}
	public void setAssigned(String assigned) {
		this.assigned = assigned;
	}
	public String getModifying() {
		return modifying;
	}
	public void setModifying(String modifying) {
		this.modifying = modifying;
	}
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}
	public String getRefuse() {
		return refuse;
	}
	public void setRefuse(String refuse) {
		this.refuse = refuse;
	}
	public String getReopen() {
		return reopen;
	}
	public void setReopen(String reopen) {
		this.reopen = reopen;
	}
	public String getClosed() {
		return closed;
	}
	public void setClosed(String closed) {
		this.closed = closed;
	}
	public String getNewfeatures() {
		return newfeatures;
	}
	public void setNewfeatures(String newfeatures) {
		this.newfeatures = newfeatures;
	}
	public String getInsignificant() {
		return insignificant;
	}
	public void setInsignificant(String insignificant) {
		this.insignificant = insignificant;
	}
	public String getMarkingError() {
		return markingError;
	}
	public void setMarkingError(String markingError) {
		this.markingError = markingError;
	}
	public String getUnreasonable() {
		return unreasonable;
	}
	public void setUnreasonable(String unreasonable) {
		this.unreasonable = unreasonable;
	}
	public String getMistakes() {
		return mistakes;
	}
	public void setMistakes(String mistakes) {
		this.mistakes = mistakes;
	}
	public String getGrossError() {
		return grossError;
	}
	public void setGrossError(String grossError) {
		this.grossError = grossError;
	}
	public String getSystemBreakdown() {
		return systemBreakdown;
	}
	public void setSystemBreakdown(String systemBreakdown) {
		this.systemBreakdown = systemBreakdown;
	}
	public String getSystemDeadlock() {
		return systemDeadlock;
	}
	public void setSystemDeadlock(String systemDeadlock) {
		this.systemDeadlock = systemDeadlock;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getChooseType() {
		return chooseType;
	}
	public void setChooseType(String chooseType) {
		this.chooseType = chooseType;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	/**
	 * Replaces the whole list, dropping forms added before; later setStatusList(ChartReportForm)
	 * calls append to the new list.
	 */
	public void setStatusList(List statusList) {
		this.statusList = statusList;
	}
	/**
	 * Replaces the whole typeList; forms added earlier through setTypeList(ChartReportForm) are
	 * dropped.
	 */
	public void setTypeList(List typeList) {
		this.typeList = typeList;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
