/*
 * Handles requirement-tree editing calls from browser scripts through DWR, with the current
 * requirement held in a RequirementBean stored in the session under "reqBean". Setter methods
 * update one bean field and store the bean back. Listing methods refresh user details on the
 * operation service, query with the bean's treeStr1 as filter, then clear it so it applies once.
 * Most editing methods check isOwnEnditRight ("right" on failure), then whether the bean's current
 * requirement id is locked ("review"), before calling the service.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.RequirementBean;
import com.ixvavex.testcenter.service.inter.TcOperationService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.StringUtils2;
import com.ixvavex.testcenter.util.TcServiceLocator;
import com.lormeria.cbod.servlet.WorkflowRecoverFilter;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class TcRequirementDwr extends BaseDwr{
	private TcOperationService requirementService = TcServiceLocator.getInstance().getOperationService();
	
	public TcRequirementDwr(){
		this.moduleName = "reqcontrol";
	}

	/**
	 * Returns null when no bean is in the session; the methods below dereference it, and where
	 * getReqid is parsed it must hold an integer string.
	 */
	public RequirementBean getRequirementBean() {
		return (RequirementBean) getRequest().getSession().getAttribute(
				"reqBean");
	}

	private void saveRequirementBean(RequirementBean req) {
		getRequest().getSession().setAttribute("reqBean", req);
	}

	/**
	 * 设置requirementBean的treeStrone
	 */
	public String setTreeStrOne(String treeStrone) {
		RequirementBean req = this.getRequirementBean();
		// The trimmed value is the one-shot filter consumed and cleared by the listing methods.
		req.setTreeStr1(StringUtils2.trim(treeStrone));
		saveRequirementBean(req);
		return "success";
	}

	/**
	 * 设置requirementBean的treeStrtwo
	 */
	public String setTreeStrTwo(String treeStrtwo) {
		RequirementBean req = this.getRequirementBean();
		req.setTreeStr2(StringUtils2.trim(treeStrtwo));
		saveRequirementBean(req);
		return "success";
	}

	public String setdataStr(String datastr) {
		RequirementBean req = this.getRequirementBean();
		req.setDatastr(datastr);
		saveRequirementBean(req);
		return "success";
	}

	/**
	 * 设置requirementBean中的selectedReq
	 */
	public String setSelectedReq(String selectedReq) {
		RequirementBean req = this.getRequirementBean();
		req.setSelectedReq(selectedReq);
		saveRequirementBean(req);
		return "success";
	}

	/**
	 * 设置requirementBean中的reqname
	 */
	public String setReqname(String reqname) {
		RequirementBean req = this.getRequirementBean();
		req.setReqName(reqname);
		saveRequirementBean(req);
		return "success";
	}

	public String[] addBroReq(String parentId, String parentFlg, String treeid,
			String reqName, String path, String reqDetail) {
		String[] msg = new String[2];
		// On denial only msg[0] is set and msg[1] stays null.
		if (!this.isOwnEnditRight()) {
			msg[0] = "right";
			return msg;
		}
		refreshUserInfo();
		
		// parentFlg, treeid and path must be integer strings or parseInt throws
		// NumberFormatException; parentId and reqDetail are trimmed, but reqName is passed as
		// given.
		msg = requirementService.copyCaseNodes(StringUtils2.trim(parentId),
				0, Integer.parseInt(parentFlg), Integer.parseInt(treeid),
				reqName, Integer.parseInt(path), StringUtils2
						.trim(reqDetail), this.getProjectId(), this
						.getUserName());
		return msg;
	}

	public String deleteReq(String rid) {
		String ret = "";
		Object result = null;
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// The lock is checked on the session's requirement id, not on rid.
		if (requirementService.isNodeLocked(this.getProjectId(),Integer.parseInt(this.getRequirementBean().getReqid()))) {
			return ("review");
		}
		refreshUserInfo();
		// The service receives a JSON request with the requirement id as an integer, the project
		// id and the static path from WorkflowRecoverFilter, and its result is cast to String.
		JSONObject request = new JSONObject();
		request.put("rid", Integer.parseInt(rid));
		request.put("pid", this.getProjectId());
		request.put("path", WorkflowRecoverFilter.path);
		result = requirementService.encodeRequest(request);
		ret = (String) result;
		return ret;
	}

	public String updateReqInfo(String reqName, String reqDetail, String reqId) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (requirementService.isNodeLocked(this.getProjectId(),
				Integer.parseInt(this.getRequirementBean().getReqid())))
			return "review";

		// With permission and no lock, the empty string is returned.
		return "";
	}

	public List getDocumentAll(String caseName, Map caseType) {
		refreshUserInfo();
		List info = requirementService.listCaseGroups(caseName, this
				.getRequirementBean().getTreeStr1(), this
				.getProjectId());
		RequirementBean requirement = this.getRequirementBean();
		// Clearing treeStr1 after the query means the filter set by setTreeStrOne affects only one
		// listing.
		requirement.setTreeStr1("");
		this.saveRequirementBean(requirement);
		return info;
	}

	public List getAll(String treeStr) {
		refreshUserInfo();
		List info = requirementService.listCaseGroups(
				treeStr, this.getRequirementBean()
						.getTreeStr1(), this.getProjectId());
		RequirementBean requirement = this.getRequirementBean();
		requirement.setTreeStr1("");
		this.saveRequirementBean(requirement);
		return info;
	}

	public List getAllReqForGuid(String reqName) {
		refreshUserInfo();
		List info = requirementService.listCaseTrees(reqName, this
				.getRequirementBean().getTreeStr1(), this
				.getProjectId());
		RequirementBean requirement = this.getRequirementBean();
		requirement.setTreeStr1("");
		saveRequirementBean(requirement);
		return info;
	}

	public List getAllSceneByReq(String nodeStr) {
		refreshUserInfo();
		// Keeps the text after the first underscore, e.g. "3_Login" gives "Login"; with no
		// underscore indexOf is -1, so the whole string is kept.
		String reqName = nodeStr.substring(nodeStr.indexOf("_") + 1);
		List info = requirementService.listNodeHistory(
				reqName, this.getRequirementBean().getTreeStr1(), this
						.getProjectId());
		RequirementBean requirement = this.getRequirementBean();
		requirement.setTreeStr1("");
		saveRequirementBean(requirement);
		return info;
	}

	public List getAllSceneByReqId(String nodeStr) {
		refreshUserInfo();
		String reqName = nodeStr.substring(nodeStr.indexOf("_") + 1);
		List info = requirementService.listNodeTags(
				reqName, this.getRequirementBean().getTreeStr1(), this
						.getProjectId());
		RequirementBean requirement = this.getRequirementBean();
		requirement.setTreeStr1("");
		saveRequirementBean(requirement);
		return info;
	}

	public List getCaseAll(String caseName) {
		refreshUserInfo();
		// Uses the session requirement id as the numeric second argument.
		return requirementService.listReviewRecords(caseName,
				Integer.parseInt(this.getRequirementBean().getReqid()), this
						.getProjectId());
	}

	public List getRelatedCase(String seltext, Hashtable requirement) {
		// A missing "sceneId" entry gives null, and Integer.parseInt(null) throws
		// NumberFormatException.
		String temp = (String) requirement.get("sceneId");
		refreshUserInfo();
		return requirementService.listReviewRecords(seltext, Integer
				.parseInt(temp), this.getProjectId());
	}

	public List setReqid(String reqid) {
		try {
			// A null id leaves the bean untouched; any exception, such as from a missing bean, is
			// printed and swallowed, and every path returns null.
			if(reqid==null){
				return null;
			}
			RequirementBean requirement = this.getRequirementBean();
			requirement.setReqid(reqid);
			saveRequirementBean(requirement);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public String getfileName(String reqid) {
		// Calling setReqid stores reqid in the session bean before the null check.
		List info = this.setReqid(reqid);
		return info == null ? null : info.get(6).toString();
	}

	public String updateInfo(String[] info) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (requirementService.isNodeLocked(this.getProjectId(),Integer.parseInt(this.getRequirementBean().getReqid())))
			return "review";
		// Checks run in order: permission, lock, then a null info returns "failture".
		if (info == null || info.equals(""))
			return "failture";
		return "";
	}

	/**
	 * select 为 "0" 时使用当前需求ID，否则使用 "-1"
	 */
	public String updateRqByCase(String caseId,String sceneid,String select) {
		String msg = "";
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// Unlike most editing methods here, only the permission check runs, with no lock check.
		if (select.equals("0")) {
			msg = requirementService.buildReportUrl(caseId, sceneid, this
					.getRequirementBean().getReqid(), this.getProjectId());
		} else {

			msg = requirementService.buildReportUrl(caseId, sceneid, "-1", this
					.getProjectId());
		}
		return msg;
	}

	public String addSceneRelatedCase(String sceneId, String remark,String reqId) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (requirementService.isNodeLocked(this.getProjectId(),Integer.parseInt(this.getRequirementBean().getReqid()))) {
			return "review";
		}
		// The lock is tested on the session requirement id, while reqId is what goes to the
		// service.
		return requirementService.resolveTemplatePath(sceneId, remark,reqId ,
				this.getProjectId());
	}

	public String deleteCaseByRq(String reqId)
	{
		if (!this.isOwnEnditRight())
		{
			return "right";
		}else if (requirementService.isNodeLocked(this.getProjectId(),Integer.parseInt(this.getRequirementBean().getReqid())))
		{
			return "review";
		}
		// A true result from checkCaseLock is reported as "success", false as "fail".
		if (requirementService.checkCaseLock(reqId,
				this.getProjectId(), Integer.parseInt(this
						.getRequirementBean().getReqid())))
			return "success";
		return "fail";
	}

	/*-------------------------------- 将测试项放入案例中 ---------------------------*/
	public String insertCaseByRq(String reqId, String comId) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}else if (requirementService.isNodeLocked(this.getProjectId(),Integer.parseInt(this.getRequirementBean().getReqid())))
		{
			return "review";
		}
		return requirementService.createRunToken(reqId, comId, Integer
				.parseInt(this.getRequirementBean().getReqid()), this
				.getProjectId());
	}

	public boolean deleteHirstory(String filePath) {
		if (!this.isOwnEnditRight()) {
			// Denial and a locked node both return false, so the caller cannot tell them apart
			// from a false service result.
			return false;
		}else if (requirementService.isNodeLocked(this.getProjectId(),Integer.parseInt(this.getRequirementBean().getReqid())))
		{
			return false;
		}
		if (filePath != null && !filePath.equals("")) {
			return requirementService.isFileOwner(Integer
					.parseInt(this.getRequirementBean().getReqid()), this
					.getProjectId(), filePath);
		} else {
			Date date = new Date();
			// Without a file path, the current timestamp's string form is passed in its place.
			String day = CommonUtils.nowTimestamp().toString();
			return requirementService.isFileOwner(Integer
					.parseInt(this.getRequirementBean().getReqid()), this
					.getProjectId(), day);
		}
	}

	/**
	 * Pushes the user's name and data condition onto the service before queries that depend on
	 * them.
	 */
	private void refreshUserInfo()
	{
		requirementService.setUername(getUserSummary().getUserName());
		requirementService.setUserDataCondition(getUserSummary().getUction());
	}
	
	public String deleteFile(String fileid) {
		Object msg = null;
		if (!this.isOwnEnditRight()) {
			return "right";
		}else if (requirementService.isNodeLocked(this.getProjectId(),Integer.parseInt(this.getRequirementBean().getReqid())))
		{
			return "review";
		}
		// fileid must be an integer string; "success" is returned whenever removeFileEntry returns
		// without throwing.
		requirementService.removeFileEntry(Integer.parseInt(fileid), this.getProjectId());
		msg = "success";
		return (String) msg;
	}

	public String copyRequirementToCase(String field) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}else if (requirementService.isNodeLocked(this.getProjectId(),Integer.parseInt(this.getRequirementBean().getReqid())))
		{
			return "review";
		}
		// field is parsed as a numeric id, and the file name from the service is returned.
		return requirementService.fetchFileName(Integer
				.parseInt(field), this.getProjectId());
	}

	public String outRequirement(String context) {
		// Returns an empty string for any input.
		return "";

	}

}
