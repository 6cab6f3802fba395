/*
 * Serves project attribute operations and a project listing as JSON replies. Each method makes one
 * DAO call inside a try block and reports the outcome in the returned object. Most methods set
 * flag, with a translated errorInfo on failure; copyProjectAttribute sets info instead, and
 * getAllProject returns only jsonArr. Every attribute DAO call passes 0 as its last argument.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.ProjectAttribute;
import com.hibernate.mapping.ProjectTable;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.ProjectAttributeDao;
import com.lormeria.cbod.flex.api.ProjectDao;
import com.lormeria.cbod.flex.api.ResultService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ValueLookupService;

public class ProjectAttributeService extends BaseController implements ValueLookupService{

	private ProjectAttributeDao attributeDao=DataServices.getInstance().getAccessDao();
	private ResultService attributeUsageDao=DataServices.getInstance().getHistoryDao();
	private ProjectDao projectTableDao=DataServices.getInstance().getInvoiceDao();

	public JSONObject getAllProjectAttribute(JSONObject parameter, String language) {
		JSONObject returnMessage= new JSONObject();
        try {
			Object result=null;
			// The found attributes are put under allProjectAtts as returned, and flag is set only
			// after the lookup succeeds.
			result=attributeDao.findAllAttributes(0);
			returnMessage.put("allProjectAtts", result);
			returnMessage.put("flag", true);
		} catch (Exception e) {
			returnMessage.put("flag", false);
			returnMessage.put("errorInfo", LanguageBundle.translate("project_att_searchyAttributeFails",language));
			Log.info(e.getMessage());
		}
		return returnMessage;
	}

	public JSONObject addProjectAtt(JSONObject parameter, String language) {
		JSONObject returnMessage=new JSONObject();
		try {
			// All four fields are required: a missing key makes the JSON getter throw, which lands
			// in the catch as a failed add.
			ProjectAttribute pAtt=new ProjectAttribute();
			pAtt.setName(parameter.getString("name"));
			pAtt.setDefaultValue(parameter.getString("defaultValue"));
			pAtt.setDescription(parameter.getString("description"));
			pAtt.setType(parameter.getInt("type"));
			attributeDao.addAttribute(pAtt, 0);
			returnMessage.put("flag", true);
		} catch (Exception e) {
			Log.info(e.getMessage());
			returnMessage.put("flag", false);
			returnMessage.put("errorInfo", LanguageBundle.translate("project_att_addAttributeFails", language));
			e.printStackTrace();
		}
		return returnMessage;
	}

	public JSONObject deleteProjectAtt(JSONObject parameter, String language) {
		JSONObject returnMessage=new JSONObject();
		// These reads sit outside the try, so a missing id or sure key is thrown to the caller
		// instead of being reported through flag.
		Integer id=parameter.getInt("id");
		String sure=parameter.getString("sure");
		try {
			 // Only the value "notsure" triggers the usage check. If the attribute is in use, the
			 // reply is flag false with exist true and nothing is deleted; any other value deletes
			 // directly.
			 if(sure.equals("notsure")){
				 if (attributeUsageDao.isAttributeInUse(id,0)) {// 已经在项目中使用
					 	returnMessage.put("flag", false);
						returnMessage.put("exist", true);
						return returnMessage;
					}
			}
			
            attributeDao.deleteAttribute(id, 0);
			returnMessage.put("flag", true);	
		}catch (SQLException e) {
			Log.debug(e.getMessage());
			e.printStackTrace();
			returnMessage.put("flag", false);
			returnMessage.put("exist", false);
			returnMessage.put("errorInfo", LanguageBundle.translate("project_att_delAttributeFails",language));
		}
		return returnMessage;	
	}

	public JSONObject updateProjectAtt(JSONObject parameter, String language) {
		JSONObject returnMessage = new JSONObject();
		try {
			ProjectAttribute pAtt=new ProjectAttribute();
			// Takes the same fields as an add, plus the id of the attribute to overwrite.
			pAtt.setId(parameter.getInt("id"));
			pAtt.setName(parameter.getString("name"));
			pAtt.setDefaultValue(parameter.getString("defaultValue"));
			pAtt.setDescription(parameter.getString("description"));
			pAtt.setType(parameter.getInt("type"));
			attributeDao.updateAttribute(pAtt, 0);
			returnMessage.put("flag", true);
		} catch (Exception e) {
			Log.debug(e.getMessage());
			returnMessage.put("flag", false);
			returnMessage.put("errorInfo", LanguageBundle.translate("project_att_modifyAttributeFails",language));
		}
		return returnMessage;
	}

	public JSONObject copyProjectAttribute(JSONObject parameter, String language) {
	   JSONObject returnMessage = new JSONObject();

       try {
    	   // The whole request object is passed to the DAO. The reply carries info set to
    	   // copy_success or copy_failure rather than flag.
    	   attributeDao.copyAttributes(parameter, 0);
    	   returnMessage.put("info", "copy_success");
       } catch (Exception e) {
    	   returnMessage.put("info", "copy_failure");
    	   e.printStackTrace();
       }

       return returnMessage;
	}
	public JSONObject getAllProject(){
		JSONObject returnMessage= new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			List result=null;
			result=projectTableDao.listProjects(0, 10000, -1);
			JSONObject jsonObject = null;
			// Each ProjectTable becomes a flat JSON object, with its creation date formatted
			// through CommonUtils.
			for(int i = 0; i < result.size(); i++) {
				jsonObject = new JSONObject();
				ProjectTable projectTable = (ProjectTable) result.get(i);
				jsonObject.put("id", projectTable.getId());
				jsonObject.put("name", projectTable.getName());
				jsonObject.put("status", projectTable.getStatus());
				jsonObject.put("enabled", projectTable.getStatus());
				jsonObject.put("view_state", projectTable.getViewState());
				jsonObject.put("access_min", projectTable.getAccessMin());
				jsonObject.put("description", projectTable.getDescription());
				jsonObject.put("createDate", CommonUtils.formatDateTime(projectTable.getCreateDate()));
				jsonArr.add(jsonObject);
			}
			// On an exception the reply has no jsonArr key at all, so callers must check for its
			// absence.
			returnMessage.put("jsonArr", jsonArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnMessage;
		
	}
}
