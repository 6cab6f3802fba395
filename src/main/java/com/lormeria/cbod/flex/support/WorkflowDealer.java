/*
 * Applies one workflow operation, chosen by the request JSON's state field, to a bug's workflow
 * instance. It answers with a JSON object whose flag reports success and whose errorInfo holds a
 * translated message or an exception message. stepinto enters a target activity. submit completes
 * it, records it through the shared ActivityService and saves the bug's current activity and
 * status. abandon backs out of the stepped activity. deal is synchronized on the class, so only
 * one operation runs at a time, and exceptions inside its try become error JSON through
 * handleError.
 */
package com.lormeria.cbod.flex.support;

import com.lormeria.cbod.flex.api.ActivityService;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;

import com.ralrivo.tc.lang.LanguageBundle;

public class WorkflowDealer {

	static Logger log = Logger.getLogger(WorkflowDealer.class);
	// 操作Activity的对象
	
	private static ActivityService activityService = DataLookups.getInstance().getActivityService();
	
	public static synchronized JSONObject deal(JSONObject json, Map extendInfo,String language) {
		// 返回的Json对象
		JSONObject resultJson = new JSONObject();
		SimpleWorkflow wf = null;
		// Flag starts true and is set false only on a failed step; an unknown state leaves it
		// true.
		resultJson.put("flag", true);
		WorkflowBean workflowBean = new WorkflowBean();
		// These reads sit outside the try, so a missing or non-numeric key throws to the caller
		// instead of producing an error JSON.
		String oper = json.getString("state");
		int tar_activity_id = json.getInt("tar_activity_id");
		int bugId = json.getInt("bugId");
		int userId = json.getInt("userId");
		int roleId = json.getInt("roleId");
		Integer projectId = json.getInt("projectId");
		workflowBean.setUserId(userId);
		workflowBean.setBugId(bugId);
		// A fresh bean is built per call, so the stepped activity is always the request's
		// tar_activity_id; abandon relies on this. For example, tar_activity_id 7 makes abandon
		// act on activity 7.
		workflowBean.setSteppedActId(tar_activity_id);
		try {
			// 获得该工作流实例
			wf = Engine.getInstance().getWorkflow(workflowBean.getWorkflowId(),projectId);
			if (wf == null) {
				resultJson.put("flag", false);
				resultJson.put("errorInfo", LanguageBundle.translate("bugWorkflowDeal.getWorkFlowFails", language)
						+ workflowBean.getWorkflowId());
			} else {
				// 判断操作
				if (oper.trim().equals("stepinto")) {
					workflowBean.setTargetActId(tar_activity_id);
					boolean isSuccess = wf.stepIntoActivity(
							workflowBean.getUserId(), 'u',
							workflowBean.getTargetActId(), roleId,projectId);
					if (!isSuccess) {
						resultJson.put("flag", false);
						resultJson.put("errorInfo", LanguageBundle.translate("bugWorkflowDeal.intofailsActivityId", language)
								+ workflowBean.getCurrentActId()
								+ LanguageBundle.translate("bugWorkflowDeal.inotfailsTargetId", language)
								+ workflowBean.getTargetActId());
					} else {
						workflowBean.setSteppedActId(workflowBean
								.getTargetActId());
					}
					// 提交Activity
				} else if (oper.trim().equals("submit")) {
					workflowBean.setTargetActId(tar_activity_id);
					boolean isSuccess = wf.submitActivity(workflowBean
							.getUserId(), workflowBean.getTargetActId(),projectId);
					if (!isSuccess) {
						resultJson.put("flag", false);
						resultJson.put("errorInfo", LanguageBundle.translate("bugWorkflowDeal.commitFailsActivityId", language)
								+ workflowBean.getTargetActId()
								+ LanguageBundle.translate("bugWorkflowDeal.commitFailsUserId", language)
								+ workflowBean.getUserId());
					} else {
						activityService.recordActivity(workflowBean.getBugId(), projectId, workflowBean.getTargetActId(), json);
						// Since the stepped id equals the target, the bug's current activity
						// becomes the submitted one. For example, submitting 7 makes 7 current.
						workflowBean.setCurrentActId(workflowBean
								.getSteppedActId());
						// 保存当前Activity及状态
						workflowBean
								.setCurrentStatusId(wf.getActivityCopy(workflowBean
										.getCurrentActId()).getStatus().getId());
						// The status saved is read from the workflow's copy of the new current
						// activity. It must be set before this save runs.
						workflowBean.saveCurrentActivityAndStatus(projectId);
						workflowBean.clearStepState();
					}
				} else if (oper.trim().equals("abandon")) {
					boolean isSuccess = wf.abandonActivity(workflowBean
							.getUserId(), workflowBean.getSteppedActId(),projectId);
					if (!isSuccess) {
						resultJson.put("flag", false);
						resultJson.put("errorInfo", LanguageBundle.translate("bugWorkflowDeal.redoFailsActivityId", language)
								+ workflowBean.getSteppedActId()
								+ LanguageBundle.translate("bugWorkflowDeal.redoFailsUserId", language)
								+ workflowBean.getUserId());
					} else {
						workflowBean.clearStepState();
					}
				}else{
					// An unrecognised state is only logged; the returned JSON still reports
					// success.
					log.error("oper = " + oper + "，不合法。需为stepinto，submit或abandon");
				}
			}
			return resultJson;
		} catch (WorkflowNotOpenedException e) {
			return handleError(e);
		} catch (NoSuchIDException e) {
			return handleError(e);
		} catch (SimpleWorkflowException e) {
			return handleError(e);
		} catch (NotConfiguredException e) {
			return handleError(e);
		} catch (SQLException e) {
			return handleError(e);
		} catch (ParseException e) {
			return handleError(e);
		} catch (Exception e) {
			return handleError(e);
		}
	}
	
	/**
	 * Builds a fresh error object, so nothing put into resultJson before the exception reaches the
	 * caller.
	 */
	private static JSONObject handleError(Exception e) {
		JSONObject json = new JSONObject();
		json.put("flag", false);
		json.put("errorInfo", e.getMessage());
		log.error(e.getMessage());
		return json;
	}
}
