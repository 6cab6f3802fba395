/*
 * Serves a project's custom-field screens as JSON. Each public method reads ids and values from a
 * request JSONObject and calls the attribute DAO, or the project DAO for the project list. It then
 * packs the outcome into a response JSONObject: rows go under jsonArr, and every write except
 * reorderFields reports success or failure in info. Most methods catch every exception, print it
 * and still return a response, while listFields, reorderFields and getFieldsJson let SQLException
 * reach the caller. The overridden hooks at the end supply Hibernate sessions to the inherited
 * BaseDao.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.FormBean.Fields;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.api.AttributeDao;
import com.lormeria.cbod.flex.api.ProjectDao;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ListQueryService;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class CustomFieldAction extends com.lormeria.cbod.flex.dao.impl.BaseDao implements ListQueryService {
	
	/**
	 * Attribute DAO fetched once per instance from the ModuleLocator singleton; every field read
	 * and write below goes through it.
	 */
	private AttributeDao fieldService = ModuleLocator.getInstance().getAttributeDao();
	
	/**
	 * Project DAO from the DataServices singleton, used only by listProjects.
	 */
	private ProjectDao projectService = DataServices.getInstance().getInvoiceDao();

	/**
	 * Turns each Fields row from listAttributes for jo's projectId into one JSON object, in the
	 * DAO's order. On any exception, including a missing projectId, an empty JSONObject comes
	 * back, because jsonArr is only put after the loop ends.
	 */
	public JSONObject buildFormData(JSONObject jo){
		JSONObject result = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			Integer projectid=jo.getInt("projectId");
			List fields = fieldService.listAttributes(projectid);
			JSONObject subObj = null;
			Fields field = null;
			for (int i=0;i<fields.size();i++){
				subObj = new JSONObject();
				field = (Fields)fields.get(i);
				subObj.put("id", field.getId());
				subObj.put("name", field.getName());
				subObj.put("type", field.getType());
				subObj.put("possible_values", field.getPossible_values());
				subObj.put("default_value", field.getDefault_value());
				subObj.put("valid_regexp", field.getValidator_regexp());
				subObj.put("access_level_r", field.getAccess_level_r()); 
				subObj.put("access_level_rw", field.getAccess_level_rw()); 
				subObj.put("length_min", field.getLength_min()); 
				subObj.put("length_max", field.getLength_max()); 
				subObj.put("advanced", field.getAdvanced()); 
				subObj.put("require_report", field.getRequire_report()); 
				subObj.put("require_update", field.getRequire_update()); 
				subObj.put("display_report", field.getDisplay_report()); 
				subObj.put("display_update", field.getDisplay_update()); 
				subObj.put("require_resolved", field.getRequire_resolved()); 
				subObj.put("display_resolved", field.getDisplay_resolved()); 
				subObj.put("display_closed", field.getDisplay_closed()); 
				subObj.put("require_closed", field.getRequire_closed());
				ja.add(subObj);
			}
			result.put("jsonArr", ja);
		} catch (Exception e) {
			System.out.println("get CustomizeFields by project");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Printing and then rethrowing the SQLException keeps the failure visible to callers such as
	 * getFieldsJson.
	 */
	public List listFields(int projectid) throws SQLException{
		List fields = null;
		try {
			fields = fieldService.listAttributeIds(projectid);
		} catch(SQLException e) {
			System.out.println("get CustomizeFields by project");
			e.printStackTrace();
			throw e;
		}
		return fields;
	}
	
	/**
	 * The order list and both key bounds go straight to updateRange with no checks here.
	 */
	public void reorderFields(List orderList, int firstKey, int lastKey) throws SQLException{
		fieldService.updateRange(orderList, firstKey, lastKey);
	}
	
	/**
	 * Same per-field shape as buildFormData but sourced from listFields and with no catch, so an
	 * SQLException or a JSON error ends the call instead of yielding an empty result.
	 */
	public JSONObject getFieldsJson(JSONObject jo) throws SQLException {
		JSONObject result = new JSONObject();
		JSONArray ja = new JSONArray();
		List fields = listFields(jo.getInt("projectId") );
		JSONObject subObj = null;
		Fields field = null;
		for(int i=0; i<fields.size();i++){
			subObj = new JSONObject();
			field = (Fields)fields.get(i);
			subObj.put("id", field.getId());
			subObj.put("name", field.getName());
			subObj.put("type", field.getType());
			subObj.put("possible_values", field.getPossible_values());
			subObj.put("default_value", field.getDefault_value());
			subObj.put("valid_regexp", field.getValidator_regexp());
			subObj.put("access_level_r", field.getAccess_level_r()); 
			subObj.put("access_level_rw", field.getAccess_level_rw()); 
			subObj.put("length_min", field.getLength_min()); 
			subObj.put("length_max", field.getLength_max()); 
			subObj.put("advanced", field.getAdvanced()); 
			subObj.put("require_report", field.getRequire_report()); 
			subObj.put("require_update", field.getRequire_update()); 
			subObj.put("display_report", field.getDisplay_report()); 
			subObj.put("display_update", field.getDisplay_update()); 
			subObj.put("require_resolved", field.getRequire_resolved()); 
			subObj.put("display_resolved", field.getDisplay_resolved()); 
			subObj.put("display_closed", field.getDisplay_closed()); 
			subObj.put("require_closed", field.getRequire_closed());
			ja.add(subObj);
		}
		result.put("jsonArr", ja);
		return result;
	}
	
	/**
	 * Builds a field from the request keys name, type, defaultValue, expression, minLength and
	 * maxLength; the display and require flags are not set here. On success the response carries
	 * the id from saveFormFields, and any exception, such as a missing key, leaves only the
	 * failure info.
	 */
	public JSONObject addField(JSONObject jo) throws SQLException {
		JSONObject result=new JSONObject();
		try {
			Integer  projectid= jo.getInt("projectId");
			Fields field = new Fields();
			field.setName(jo.getString("name"));
			field.setType(jo.getString("type"));
			field.setDefault_value(jo.getString("defaultValue"));
			field.setValidator_regexp(jo.getString("expression"));
			field.setLength_min(jo.getInt("minLength"));
			field.setLength_max(jo.getInt("maxLength"));
			int id = fieldService.saveFormFields(field, projectid);
			result.put("id", id);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failuer");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads the project from currentProjectId rather than projectId and passes the whole request
	 * to importFromJson unparsed.
	 */
	public JSONObject resetFields(JSONObject jo){
		JSONObject result = new JSONObject();
		try {
			Integer projectId = jo.getInt("currentProjectId");	
			fieldService.importFromJson(jo, projectId);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failuer");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same as addField, but the id is also copied from jo before updateFormFields, and no id is
	 * returned.
	 */
	public JSONObject updateField(JSONObject jo) throws SQLException{
		JSONObject result=new JSONObject();
		try {
			Integer  projectid= jo.getInt("projectId");
			Fields field = new Fields();
			field.setId(jo.getInt("id"));
			field.setName(jo.getString("name"));
			field.setType(jo.getString("type"));
			field.setDefault_value(jo.getString("defaultValue"));
			field.setValidator_regexp(jo.getString("expression"));
			field.setLength_min(jo.getInt("minLength"));
			field.setLength_max(jo.getInt("maxLength"));
			fieldService.updateFormFields(field, projectid);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failuer");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Hands the whole request and its projectId to deleteByKey; info only tells whether that call
	 * threw.
	 */
	public JSONObject saveFields(JSONObject jo) throws SQLException{
		JSONObject result=new JSONObject();
		try {
			Integer  projectid= jo.getInt("projectId");
			fieldService.deleteByKey(jo, projectid);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failuer");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Each project becomes an object whose createDate is formatted by CommonUtils; the status
	 * value is written under both status and enabled. The fixed arguments 0, 10000 and -1 pass
	 * straight to queryProjects, and an error gives an object without jsonArr.
	 */
	public JSONObject listProjects(){
		JSONObject result = new JSONObject();
		JSONArray ja = new JSONArray();
		List projects = null;
		try {
			projects = projectService.queryProjects(0, 10000, -1);
			JSONObject subObj = null;
			ProjectTable project = null;
			for (int i=0;i<projects.size();i++){
				subObj = new JSONObject();
				project = (ProjectTable)projects.get(i);
				subObj.put("id", project.getId());
				subObj.put("name", project.getName());
				subObj.put("status", project.getStatus());
				subObj.put("enabled", project.getStatus());
				subObj.put("view_state", project.getViewState());
				subObj.put("access_min", project.getAccessMin());
				subObj.put("description", project.getDescription());
				subObj.put("createDate", CommonUtils.formatDateTime(project.getCreateDate()));
				ja.add(subObj);
			}
			result.put("jsonArr", ja);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Passes the request to clearValues for its projectId and reports the outcome in info.
	 */
	public JSONObject clearFields(JSONObject jo) throws SQLException{
		JSONObject result=new JSONObject();
		try {
			Integer  projectid= jo.getInt("projectId");
			fieldService.clearValues(jo, projectid);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failuer");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Although declared to throw Exception, it catches every exception from removeRecord and
	 * reports it as failure.
	 */
	public JSONObject removeFields(JSONObject jo) throws Exception{
		JSONObject result = new JSONObject();
		try {
			Integer  projectid= jo.getInt("projectId");
			fieldService.removeRecord(jo, projectid);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failuer");
			e.printStackTrace();
		}
		return result;
	}
	

	/**
	 * BaseDao hook supplying the session from HibernateSessionFactory.
	 */
	@Override
	protected Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	@Override
	protected void closeSession(Session session) {
		// Checking for null and open first means a null or already closed session is simply
		// ignored.
		if (session != null && session.isOpen()) {
			session.close();
		}		
	}
}
