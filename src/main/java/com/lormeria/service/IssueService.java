/*
 * Submits issues as BugTable records after a workflow role check. reportIssue converts an
 * IssueInfo with toBugTable and passes it to submitIssue. submitIssue first asks hasRole whether
 * the privilege is among the roles of the project's workflow activity at index 1. Only then does
 * it call the BugTableService obtained from DataLookups when the instance is created.
 */
package com.lormeria.service;

import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.BugTableService;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.model.IssueInfo;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Workflow;

/**
 * 问题管理，与org.simpleworkflow.engine.Engine配合
 */
public class IssueService {
	Logger logger = Logger.getLogger(IssueService.class);
	private BugTableService bugTableService = DataLookups.getInstance().getBugTableService();
	
	/**
	 * Fields taken from IssueInfo are copied. Every other BugTable column gets a fixed filler:
	 * empty OS strings, a single-space platform, version strings "0", zero ids, resolution 1 and
	 * projection 0.
	 */
	private BugTable toBugTable(IssueInfo ii){
		BugTable bugTable = new BugTable();
		
		 bugTable.setAlias(
			ii.getAlias()
		);
		 bugTable.setProjectId(
			ii.getProjectId()
		);
		 bugTable.setReporterId(
			ii.getReporterId()
		);
		 bugTable.setHandlerId(
			ii.getHandlerId()
		);
		 bugTable.setPriority(
			ii.getPriority()
		);
		 bugTable.setSeverity(
			ii.getSeverity()
		);
		 bugTable.setReproducibility(
			ii.getReproducibility()
		);
		 bugTable.setStatus(
			ii.getStatus()
		);
		 
		 bugTable.setCategoryId(
			ii.getCategoryId()
		);
		 // The submission time is always the current time; IssueInfo.getDateSubmitted is not
		 // consulted.
		 bugTable.setDateSubmitted(
			CommonUtils.nowTimestamp()
		);
		 bugTable.setLastUpdated(
			ii.getLastUpdated()
		);
		 bugTable.setDeadline(
			ii.getDeadline()
		);
		 bugTable.setSummary(
			ii.getSummary()
		);
		 bugTable.setDescription(
			ii.getDescription()
		);
		 bugTable.setOsBuild("");
		 bugTable.setSticky(
			Byte.parseByte("0")
		);
		 bugTable.setResolution(
			Short.parseShort("1")
		);
		 bugTable.setProjection(
			Short.parseShort("0")
		);
		 bugTable.setDuplicateId(
			0
		);
		 bugTable.setOs("");
		 bugTable.setBugnewid(
			0
		);
		 bugTable.setCaseId(
			0
		);
		 bugTable.setPlatform(
			" "
		);
		 bugTable.setBugTextId(
			0
		);
		
		 bugTable.setVersion(
			"0"
		);
		 bugTable.setFixedInVersion(
			"0"
		);
		 bugTable.setBuild(
			"0"
		);
		 bugTable.setProfileId(
			0
		);
		 bugTable.setViewState(
			(short)0
		);
		return bugTable;
	}
	
	public Integer reportIssue(IssueInfo ii,String path,String actionname){
		String message = ii.getAlias()+"...."+ii.getSummary()+"....."+ii.getDescription();
		System.out.println(message);
		// Project 1 and privilege 5 are fixed. If key 5 is not among project 1's activity roles,
		// the result is 0 and no report is built.
		return this.submitIssue(toBugTable(ii),1,5,path, actionname);
	}
	
	/**
	 * 提交问题.
	 * @return 新问题的id；无权限时为0，失败时为-1
	 */
	public Integer submitIssue(BugTable bugTable,Integer currentProjectId ,Integer priviledge ,String path ,String inactionName){
		Integer bugid = null;
		try {
			//该角色在流程的第二个活动中没有权限
			if(!this.hasRole(currentProjectId, priviledge)){
				bugid = 0;
			}else{
			//进行问题提交
				JSONObject json = bugTableService.buildBugReport(bugTable, currentProjectId, bugTable.getDescription(), "", null, null, path, priviledge, inactionName);
				// The reply's flag selects the result: true yields the new bug_table_id and false
				// yields -1. An exception while reading the reply is caught below.
				if(json.getBoolean("flag")){
					bugid = json.getInt("bug_table_id");
				}else{
					bugid = -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from hasRole and from the service call both end here, so callers see the
			// single failure code -1.
			bugid=-1;
		}
		return bugid;
	}
	
	
	/**
	 * 流程中索引为1的活动是否包含该角色.
	 */
	public boolean hasRole(Integer currentProjectId ,Integer priviledge){
		boolean can = false;
		Workflow wf = (Workflow)Engine.getInstance().getWorkFlow().get(currentProjectId);
		Activity act = wf.getActivities().get(1);
		// Only the presence of the key in the roles map is tested; the mapped value is ignored.
		if(act.getRoles().containsKey(priviledge)){
			can= true;
		}
		return can;
	}

}
