/*
 * Serves a requirement tree and its test scripts as JSON. Two methods list child requirements or
 * script components under a parent node, and two read and write script files through the inherited
 * ScriptFileHelper methods. One lists tests for several requirement ids. Every method starts with
 * flag true and turns any exception into flag false with no detail; when the service returns null,
 * flag stays true and returnInfo is absent.
 */
package com.lormeria.cbod.flex.requirement;

import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.excel.ExcelRecord;
import com.lormeria.cbod.flex.api.ListService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.StatusJsonService;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class RequirementAction2 extends ScriptFileHelper implements StatusJsonService {

	/**
	 * List service from the DataServices singleton behind all three list queries.
	 */
	private ListService requirementService = DataServices.getInstance().getTemplateDao();
	
	static Logger logger = Logger.getLogger(RequirementAction2.class);
	
	public JSONObject getChildRequirements(JSONObject jo){
		JSONObject result=new JSONObject();
		result.put("flag", true);
		try {
			int parentId=jo.getInt("parentId");
			int projectId=jo.getInt("projectId");
			
			// Children of parentId within projectId; each becomes an object with id, name,
			// childNo, lockType and lockUser.
			List<Requirement> list = requirementService.listRange(parentId, projectId);
			if(list!=null){
				JSONArray jArray = new JSONArray();
				JSONObject subObj;
				for(Requirement requirement : list){
					subObj = new JSONObject();
					subObj.put("id", requirement.getRqid());
					subObj.put("name", requirement.getName());
					subObj.put("childNo", requirement.getRqChildNO());
					subObj.put("lockType", requirement.getLockType());
					subObj.put("lockUser", requirement.getRqLockUser());
					jArray.add(subObj);
				}
				result.put("returnInfo", jArray);
			}
		} catch (Exception e) {
			result.put("flag", false);
		}
		return result;
	}

	/*
	 * 获取指定模块节点下的脚本信息
	 */
	public JSONObject getComponents(JSONObject jo){
		JSONObject result=new JSONObject();
		result.put("flag", true);
		try {
			int parentId=jo.getInt("parentId");
			int projectId=jo.getInt("projectId");
			
			// Same flow as getChildRequirements, but listPairs supplies component rows.
			List<ComponentBean> list = requirementService.listPairs(parentId, projectId);
			if(list!=null){
				JSONArray jArray = new JSONArray();
				JSONObject subObj;
				for(ComponentBean component : list){
					subObj = new JSONObject();
					subObj.put("id", component.getPkId());
					subObj.put("groupName", component.getGroupName());
					subObj.put("scriptName", component.getScriptName());
					subObj.put("name", component.getName());
					subObj.put("level", component.getLevel());
					subObj.put("user", component.getCreateUser());
					jArray.add(subObj);
				}
				result.put("returnInfo", jArray);
			}
		} catch (Exception e) {
			result.put("flag", false);
		}
		return result;
	}

	/*
	 * 获取指定脚本文件内容信息
	 */
	public JSONObject getScript(JSONObject jo){
		JSONObject result=new JSONObject();
		result.put("flag", true);
		try {
			String scriptName = jo.getString("scriptName");
			String path = jo.getString("path");
			
			ComponentBean component = new ComponentBean();
			component.setScriptName(scriptName);
			// Only the script name is set on the ComponentBean passed to readScriptFile; path is
			// passed separately.
			String scriptStr = this.readScriptFile(component, path);
			result.put("script", scriptStr);
		} catch (Exception e) {
			result.put("flag", false);
		}
		return result;
	}
	
	/*
	 * 存储指定脚本文件
	 */
	public JSONObject saveScript(JSONObject jo){
		JSONObject result=new JSONObject();
		result.put("flag", true);
		try {
			String path = jo.getString("path");
			String script = jo.getString("script");
			String fileName = jo.getString("fileName");
			// The inherited helper writes the script text as fileName under path; the response
			// shows only whether it threw.
			this.writeScriptFile(script, path, fileName);
		} catch (Exception e) {
			result.put("flag", false);
		}
		return result;
	}

	/*
	 * 根据模块节点id，获取脚本信息
	 */
	public JSONObject getRequirementTests(JSONObject jo){
		JSONObject result=new JSONObject();
		result.put("flag", true);
		try {
			int projectId=jo.getInt("projectId");
			JSONArray reqJA = jo.getJSONArray("reqIds");
			// reqIds must be an array of objects with an id each, e.g. [{id:3},{id:7}] gives the
			// list 3, 7.
			List<Integer> reqIds = new ArrayList<Integer>(reqJA.size());
			for(int i=0; i < reqJA.size(); i++){
				reqIds.add(reqJA.getJSONObject(i).getInt("id"));
			}
			
			List<ExcelRecord> list = requirementService.filterByIndex(reqIds, projectId);
			if(list!=null){
				JSONArray jArray = new JSONArray();
				JSONObject subObj;
				// Record fields map to keys as follows: index to pkId, title to name, name to
				// desc, code to createUser, remark to createDate and count to reqId.
				for(ExcelRecord record : list){
					subObj = new JSONObject();
					subObj.put("pkId", record.getIndex());
					subObj.put("name", record.getTitle());
					subObj.put("desc", record.getName());
					subObj.put("createUser", record.getCode());
					subObj.put("createDate", record.getRemark());
					subObj.put("reqId", record.getCount());
					jArray.add(subObj);
				}
				result.put("returnInfo", jArray);
			}
		} catch (Exception e) {
			result.put("flag", false);
		}
		return result;
	}

}
