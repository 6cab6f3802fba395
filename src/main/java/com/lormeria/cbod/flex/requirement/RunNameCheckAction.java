/*
 * Answers a run-name check as JSON. flag stays true only when hasPermission returns false for the
 * given projectId and runName.
 */
package com.lormeria.cbod.flex.requirement;

import com.lormeria.cbod.flex.api.PermissionService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ExecutorService2;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class RunNameCheckAction implements ExecutorService2 {
	Logger logger = Logger.getLogger(RunNameCheckAction.class);
	
	private PermissionService runNameService = DataServices.getInstance().getPermissionDao();
	
	public JSONObject checkRunNameIsExist(JSONObject jo){
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String runName = jo.getString("runName");
			Integer projectid = jo.getInt("projectId");
			
			if(runNameService.hasPermission(projectid, runName)){
				result.put("flag", false);
			}
		} catch (Exception e) {
			// Any exception, including a missing runName or projectId, also gives flag false and
			// is logged by message only.
			result.put("flag", false);
			logger.error(e.getMessage());
		}
		return result;
	}

	
}
