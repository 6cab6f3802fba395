/*
 * Packs scene-related edits from browser scripts into JSON objects and hands them to the batch
 * service; each method first checks isOwnEnditRight and returns "right" on failure.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcBatchService;
import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.ixvavex.testcenter.service.inter.TcOperationService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import net.sf.json.JSONObject;

public class TcSceneDwr extends BaseDwr{
	private TcBatchService sceneService = TcServiceLocator.getInstance().getBatchService();
	protected TcOperationService requirementService = TcServiceLocator.getInstance().getOperationService();
	private TcCaseService caseService = TcServiceLocator.getInstance().getCaseService();
	
	public TcSceneDwr(){
		this.moduleName = "casecontrol";
	}
	
	public String addUserToAuditing(String name,int exprType)
	{
		JSONObject json = new JSONObject();
		if (!this.isOwnEnditRight())
		{
			return "right";
		}
		json.put("users", name);
		json.put("username", this.getUserId());
		// The project id must be an integer string or parseInt throws NumberFormatException;
		// exprType is stored under "sceneId".
		json.put("projectId", Integer.parseInt(this.getProjectId()));
		json.put("sceneId", exprType);
		return sceneService.serializeBatch(json);
	}
	
	public String refreshDepend(String[] depend)
	{	
		JSONObject json=new JSONObject();
		if (!this.isOwnEnditRight())
		{
			return "right";
		}
		// depend needs at least four elements: index 3 is the case name, 0 the component name, 1
		// the key list and 2 the scene id.
		json.put("case_name", depend[3]);
		json.put("comName", depend[0]);
		// A "~" is appended, so "17" becomes "17~".
		json.put("pk_ids", depend[1]+"~");
		json.put("fk_scene_id", depend[2]);
		json.put("project_id", this.getProjectId());
		json.put("created_user", this.getUserName());
		return sceneService.hashBatch(json);
	} 
}
