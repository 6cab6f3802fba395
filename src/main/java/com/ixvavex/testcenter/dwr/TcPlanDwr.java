/*
 * Serves plan-editing calls from browser scripts through DWR, keeping the user's current plan
 * selection in a PlanBean stored in the HTTP session under "planBean". Setter methods read that
 * bean, change one or two fields and store it back. Action methods read fields such as the set
 * name or tree string from it and pass them, with the project id, to the depend service. Most
 * editing actions first check isOwnEnditRight and return "right" when it fails.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.PlanBean;
import com.ixvavex.testcenter.service.inter.TcDependService;
import com.ixvavex.testcenter.util.StringUtils2;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TcPlanDwr extends BaseDwr{
	/**
	 * Obtained once per instance from the locator; refreshUserInfo writes user details onto this
	 * object, so any call relying on them must come after it.
	 */
	private TcDependService planService = TcServiceLocator.getInstance().getDependService();
	
	public TcPlanDwr(){
		this.moduleName = "plancontrol";
	}
	
	/**
	 * Refreshes user details first, then lists classes filtered by the bean's tree string; a
	 * PlanBean must already be in the session or the dereference throws NullPointerException.
	 */
	public List getTree(String tablename) {
		refreshUserInfo();
		return planService.listDependClasses(tablename, this.getPlanBean()
				.getTreeStr(), this.getProjectId());
	}

	/**
	 * Despite the parameter name, the value becomes the bean's tree string, the filter read by
	 * getTree and getAvaliableNodeInfo.
	 */
	public String setTreeStr(String tableName) {
		PlanBean plan = this.getPlanBean();
		plan.setTreeStr(tableName);
		this.savePlanBean(plan);
		return "success";
	}

	public String setTableName(String tableName) {
		PlanBean plan = this.getPlanBean();
		plan.setSetTableName(tableName);
		// A new table starts with an empty selection string, so selectStr holds only a selection
		// made after the latest setTableName.
		plan.setSelectStr("");
		this.savePlanBean(plan);
		return "success";
	}

	public String addPlan(String setName) {
		String msg = "";
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		refreshUserInfo();
		// The trimmed name is passed on and the service's message is returned unchanged, so the
		// caller sees either "right" or whatever the service reports.
		msg = planService.buildDependKey(StringUtils2.trim(setName), this.getProjectId());
		return msg;
	}

	public String removePlan(String planId, String planName) {
		String msg = "";
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		if (planService.checkDependExists(planId, planName, this.getProjectId())) {
			msg = "success";
		} else {
			msg = "fail";
		}
		return msg;
	}

	public String updatePlan(String rollbackName, String planId, String planName) {
		String msg = "";
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// Both service calls run in order with the same trimmed rollback name; only the message
		// from the second, fetchDependName, reaches the caller.
		msg = planService.fetchDependPath(StringUtils2.trim(rollbackName),
				StringUtils2.trim(planId), this.getProjectId());
		msg = planService.fetchDependName(StringUtils2.trim(rollbackName),
				StringUtils2.trim(planName), this.getProjectId());
		return msg;
	}

	public void setPlanName(String map) {
		PlanBean plan = this.getPlanBean();
		plan.setPlanName(map);
		this.savePlanBean(plan);
		return;
	}

	public void setSelectStr(String str) {
		PlanBean plan = this.getPlanBean();
		plan.setSelectStr(str);
		this.savePlanBean(plan);
		return;
	}

	/**
	 * Stores the plan name and set name before refreshing user details, so later calls such as
	 * addPlanSet see the new set name; returns the service's alias string.
	 */
	public String setSetTable(String tablename, String planName) {
		String msg = "";
		PlanBean plan = this.getPlanBean();
		plan.setPlanName(planName);
		plan.setSetName(tablename);
		this.savePlanBean(plan);
		refreshUserInfo();
		msg = planService
				.resolveDependAlias(tablename, this.getProjectId() );
		return msg;
	}

	public String saveDataInfo(String[][] info) {
		String ret = "";
		boolean result = false;
		List list = new ArrayList();
		for (int i = 0; i < info.length; i++) {
			String[] cols = info[i];
			list.add(cols);
		}
		String planName = this.getPlanBean().getSetdataName();
		String[] plist = planName.split("-");
		String planSetName = this.getPlanBean().getSetName();
		// Only the session set name and the rows go to the service, each row as its own String[];
		// true maps to "success", false to "error".
		result = planService.hasDependInList(planSetName, list, this.getProjectId());		
		if(result==true){
			ret = "success";
		}else{
			ret = "error";
		}
		return ret;
	}

	public String addPlanSet(String[] msg) {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		String ret = "";
		// The set name "0" marks that no plan is selected, and the prompt text is returned instead
		// of calling the service.
		if(this.getPlanBean().getSetName().equals("0")){
			ret = "请选中计划！";
			return ret;
		}
		// msg must hold at least two elements or indexing throws ArrayIndexOutOfBoundsException.
		ret = planService.composeDependId(this.getPlanBean()
				.getSetName(), msg[0], msg[1], this.getProjectId());
		return ret;
	}

	/*------------------------- 保存计划集表格信息 --------------------------------*/
	public String refreshPlanSet(String[] colnames, String[] value) {
		if (this.getPlanBean().getSetName().equals("0")) {
			return "请选中计划！";
		}
		String ret = "";
		ret = planService.buildDependSpec(this.getPlanBean()
				.getSetName(), colnames, value, this.getProjectId());
		return ret;
	}

	/*------------------------- 删除计划中的计划集 --------------------------------*/
	public String removePlanSet(String setid) {
		String msg = "";
		if (this.getPlanBean().getSetName().equals("0")) {
			return "请选中计划！";
		}
		if (planService.isDependValid(this.getPlanBean()
				.getSetName(), setid, this.getProjectId())) {
			msg = "success";
		} else {
			msg = "移除测试集错误！";
		}
		return msg;
	}

	public String saveSetSequence(String[] treeStr) {
		boolean result = false;
		String ret = "";
		String planName = this.getPlanBean().getSetName();
		result = planService.hasDependInArray(treeStr, planName,
				this.getProjectId());
		if (result) {
			ret = "success";
		} else {
			ret = "fail";
		}

		return ret;
	}

	public String saveHtmlEdit(String html) {
		String ret = "";
		ret = planService.formatDependInfo(this.getPlanBean()
				.getPlanName(), html, this.getProjectId());
		return ret;
	}

	public String setRunName(String runname) {
		// The run name lives in the session under "planRunName", where loadLogInfo reads it.
		this.getRequest().getSession().setAttribute("planRunName", runname);
		return "success";
	}

	public List loadLogInfo() {
		// Any failure, including a missing "planRunName" or a missing map key whose toString
		// throws NullPointerException, is printed and turns the result into null.
		try {
			Map info = planService.mapDependFields
					(this.getPlanBean().getPlanName(),this.getPlanBean().getSetName(), this.getProjectId(),
					this.getRequest().getSession().getAttribute("planRunName").toString());
			List result = new ArrayList();
			// Result order: plan name, four run fields, five case counts, four component counts
			// and three check counts, seventeen entries in all.
			result.add(this.getPlanBean().getPlanName());
			result.add(info.get("runName").toString());
			result.add(info.get("runner").toString());
			result.add(info.get("runData").toString());
			result.add(info.get("rundesc").toString());
			
			// 获取用例统计情况
			result.add(info.get("casetotal").toString());
			result.add(info.get("caseready").toString());
			result.add(info.get("casesuccess").toString());
			result.add(info.get("casefailed").toString());
			result.add(info.get("casecheckfailed").toString());
			
			// 获取组件统计情况
			result.add(info.get("comtotal").toString());
			result.add(info.get("comready").toString());
			result.add(info.get("success").toString());
			result.add(info.get("comfailed").toString());
			
			// 获取测试点统计情况
			result.add(info.get("checktotal").toString());
			result.add(info.get("checksuccess").toString());
			result.add(info.get("checkfailed").toString());
			List logList = (List) info.get("logList");
			// The log list is not returned but left in the session under "logArrayList".
			this.getRequest().getSession().setAttribute("logArrayList", logList);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public List getAvaliableNodeInfo(String sceneId) {
		// The tree string is captured, then cleared, so the filter applies to this one query only.
		String tjstr = this.getPlanBean()
				.getTreeStr();
		this.setTreeStr("");
		return planService.listDependsAcross(sceneId, this.getPlanBean()
				.getSetTableName(), this.getPlanBean()
				.getSetName(), tjstr, this.getProjectId());
	}

	public String deleteSetRole(String setId) {
		return planService.encodeDepend(setId, this.getPlanBean()
				.getSetTableName(), this.getPlanBean()
				.getSetName(), this.getProjectId());
	}

	/*------------------------- 添加组件，修改版本 ------------------------------*/
	public String addRoleToComponent(String[][] nodeInfo, String runDesc,
			String tableName, String bbm) {
		return planService.buildDependMatrix(nodeInfo, runDesc, this
				.getPlanBean().getSetName(), tableName, bbm, this
				.getProjectId());
	}

	public String setSetData(String setDataName) {
		PlanBean plan = this.getPlanBean();
		plan.setSetdataName(setDataName);
		this.savePlanBean(plan);
		return "success";
	}

	public String sendHand(String role, String remark, String type) {
		String result = "";
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// type "1" writes through writeDependLog; any other value goes to writeDependRecord, and a
		// null type throws NullPointerException.
		if (type.equals("1")) {
			result = planService.writeDependLog(StringUtils2.trim(role),
					StringUtils2.trim(remark), this.getPlanBean()
							.getPlanName(), this.getProjectId());
		} else {
			result = planService.writeDependRecord(StringUtils2.trim(role),
					StringUtils2.trim(remark), this.getPlanBean()
							.getPlanName(), this.getProjectId());
		}
		return result;
	}

	public String deleteIOArg(String[][] argInfo, int delSerial) {
		return planService.buildDependIndexKey(argInfo, this
				.getPlanBean().getSetName(), delSerial, this.getProjectId());
	}

	/**
	 * Returns null when no bean has been stored, so callers that dereference it depend on the
	 * session already holding one.
	 */
	private PlanBean getPlanBean() {
		return (PlanBean) this.getRequest().getSession().getAttribute("planBean");
	}

	private void savePlanBean(PlanBean plan) {
		this.getRequest().getSession().setAttribute("planBean", plan);
	}
	/**
	 * Copies the current user's name and data condition onto the service field before queries that
	 * use them.
	 */
	private void refreshUserInfo()
	{
		planService.setUername(getUserSummary().getUserName());
		planService.setUserDataCondition(getUserSummary().getUction());
	}

}
