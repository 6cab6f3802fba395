/*
 * Shared base for the requirement controllers. It turns pick-list, category, project-user and
 * custom-attribute data from the DAOs and the service registry into net.sf.json arrays and
 * objects, parses a request's "attribute" JSON string into attribute values, and deletes uploaded
 * files from disk. The filterId field is passed unchanged to all three attribute queries, so a
 * subclass that sets it narrows every one of them at once.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.ProjectCategoryTable;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

/**
 * 公共接口，封装一些公共方法
 *
 */
@SuppressWarnings("unchecked")
public class BaseController extends  ScriptFileHelper {
	/**
	 * Starts as null and is handed as-is to listAttributes, listAttributeRows and
	 * listAttributeValues; subclasses may assign it before calling those helpers.
	 */
	protected Integer filterId=null;
	PickListDAO pickListDao = new PickListDAO();
	/**
	 * Admin-level pick list for a table name; like getProjectPickList, it returns null rather than
	 * an empty array when nothing is found.
	 */
	protected JSONArray getAdminPickList(String tableName){
		List<PickListItem> pickList = pickListDao.queryForAdminPLMemos(tableName);
		return toPickListJson(pickList);
	}
	protected JSONArray getProjectPickList(String tableName,Integer projectId){
		List<PickListItem> pickList = pickListDao.queryForProjectPLMemos(tableName, projectId);
		return toPickListJson(pickList);
	}
	/**
	 * Requires an integer "projectId". Each user row must carry non-null userid, username and
	 * accesslevel, because toString is called on each of them. The result has the shape
	 * {"userArr":[{userid, username, accesslevel}, ...]} with every value as a string.
	 */
	public JSONObject getProjectUserList(JSONObject paramsJson){
		JSONObject returnJson = new JSONObject();
		JSONArray returnArr = new JSONArray();
		
		JSONObject temp = null;
		List<Map> users = PickListDAO.getUserInfoListByProjectId(paramsJson.getInt("projectId"));
		for(Map map : users){
			temp = new JSONObject();
			temp.put("userid", map.get("userid").toString());
			temp.put("username", map.get("username").toString());
			temp.put("accesslevel", map.get("accesslevel").toString());
			returnArr.add(temp);
		}
		
		returnJson.put("userArr", returnArr);
		return returnJson;
	}
	/**
	 * Maps value to "id", desc to "label" and display to "desc". An empty list gives null, not an
	 * empty array, so callers must handle null.
	 */
	private JSONArray toPickListJson(List pickList){
		JSONArray arr = null;
		if(pickList.size()>0){
			arr = new JSONArray();
			JSONObject obj;
			for(PickListItem item : (List<PickListItem>)pickList){
				obj = new JSONObject();
				obj.put("id", item.getValue());
				obj.put("label",item.getDesc());
				obj.put("desc",item.getDisplay());
				arr.add(obj);
			}
			
		}
		return arr;
	}
	
	/**
	 * Turns each category into {id, label}. As with the pick lists, an empty list returns null.
	 */
	protected JSONArray categoriesToJson(List categories){
		JSONArray arr = null;
		if(categories.size()>0){
			arr = new JSONArray();
			JSONObject obj;
			for(ProjectCategoryTable category : (List<ProjectCategoryTable>)categories){
				obj = new JSONObject();
				obj.put("id", category.getCategoryId());
				obj.put("label", category.getCategory());
				arr.add(obj);
			}
		}
		return arr;
	}
	//获取项目自定义属性列表（不取值）
	protected JSONObject getAttributeProjects(JSONObject paramsJson){
		return ServiceRegistry.getInstance().getConfigService().listAttributes(paramsJson.getInt("projectId"),filterId);
	}
	
	//获取项目自定义属性列表（带取值）
	protected JSONObject getAttributeProjectDetails(JSONObject paramsJson){
		return ServiceRegistry.getInstance().getConfigService().listAttributeRows(paramsJson.getInt("projectId"),filterId);
	}
	
	//获取自定义属性的值
	protected JSONArray getAttributeValues(int projectId,int index) throws Exception{
		List<AttriButeValue> list;
		JSONArray arr = new JSONArray();
		
		try {
			list = DataServices.getInstance().getReportDao().listAttributeValues(projectId,filterId,index);
			JSONObject valueJson = null;
			for(AttriButeValue value : list){
				valueJson = new JSONObject();
				valueJson.put("id", value.getAttributeId());
				valueJson.put("value", value.getAbValue());
				arr.add(valueJson);
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		return arr;
	}
	
	/**
	 * The upload directory and savePath are joined with no separator added, so one of them must
	 * supply the slash. Entries with fileType 0 are skipped. For the others, only the direct
	 * children of the path are deleted before the path itself, and File.delete leaves a directory
	 * that is still not empty in place.
	 */
	protected boolean deleteProjectFiles(String upLoadDir, List<FileManage> fileManageList){
		File file;
		File[] files;
		for(FileManage fileManage : fileManageList){
			//删除上传的文件
			if(fileManage.getFileType()==0) continue;
			
			String fullFilePath = upLoadDir.concat(fileManage.getSavePath());
			Log.info(fullFilePath);
			
			file = new File(fullFilePath);
			if(file.exists()) {
				files = file.listFiles();
				if(files!=null && files.length>0) {
					for(int j=0; j<files.length; j++) {
						files[j].delete();
					}
				}
				file.delete();
			}
		}
		return false;
	}
	
	/**
	 * Requires "projectId" and an "attribute" string holding a JSON array of {id, value}. Each
	 * element becomes an AttriButeValue for that project with moduleId 0, kept in array order.
	 */
	protected List parseAttributeValues(JSONObject paramsJson){
		List returnValue= new ArrayList();
		int projectId=paramsJson.getInt("projectId");
		JSONArray arr = JSONArray.fromObject(paramsJson.getString("attribute"));
		JSONObject json;
		for(int i=0;i<arr.size();i++){
			json = arr.getJSONObject(i);
			AttriButeValue attriButeValue = new AttriButeValue();
			attriButeValue.setAttributeId(json.getInt("id"));
			attriButeValue.setAbValue(json.getString("value"));
			attriButeValue.setProjectId(projectId);
			attriButeValue.setModuleId(0);
			returnValue.add(attriButeValue);
		}
		return returnValue;
	}
	/**
	 * Returns early when there is no map or when "attribute" is absent or empty. For each {id,
	 * value}, it scans the map values and sets value on the first attribute whose columIndex
	 * equals id. For example, {"id":3,"value":"x"} sets "x" on the attribute with columIndex 3.
	 * Ids with no match are ignored, and the map keys play no part in the lookup.
	 */
	protected void applyAttributeValues(JSONObject paramsJson,Map attributes){
		if(attributes==null||paramsJson.get("attribute")==null||paramsJson.getString("attribute").equals("")) return;
		JSONArray arr = JSONArray.fromObject(paramsJson.getString("attribute"));
		JSONObject json;
		for(int i=0;i<arr.size();i++){
			json = arr.getJSONObject(i);
			for(Entry<Integer, AttriButeProject> entry  :  (Set<Entry<Integer, AttriButeProject>>)attributes.entrySet())
			{
				AttriButeProject attribute=entry.getValue();
				if(attribute.getColumIndex()==json.getInt("id")){
					attribute.setValue(json.getString("value"));
					break;
				}
			}
		}
		
	}
	
}
