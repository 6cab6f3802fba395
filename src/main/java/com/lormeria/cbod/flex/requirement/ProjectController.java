/*
 * Turns JSON request objects from a client into calls on project, attribute, statistics and user
 * services, and builds a JSON reply for each call. Every reply carries a boolean "flag" that
 * starts true and is set false, often with an "errorInfo" key, when a service reports a conflict
 * or throws. Some error keys are sent raw and others are translated through LanguageBundle with
 * the request's language. The service fields are fetched once when the controller is built and
 * shared by all methods. Adding a project with attributes goes through addProjectNew, which
 * inserts the row first and only then calls saveAttributes with the new id.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.service.ItemService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.api.CallbackService;
import com.lormeria.cbod.flex.api.FiltersService;
import com.lormeria.cbod.flex.api.ProjectAttributeDao;
import com.lormeria.cbod.flex.api.ProjectDao;
import com.lormeria.cbod.flex.api.ReportService;
import com.lormeria.cbod.flex.api.ResultService;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ProjectService2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class ProjectController extends BaseController implements ProjectService2 {

	/**
	 * Each service is taken from a singleton factory when the object is constructed, so every
	 * request handled by this instance uses the same service objects.
	 */
	private ProjectDao iProjectService = DataServices.getInstance()
			.getInvoiceDao();

	private ReportService statisticsService = DataServices.getInstance()
			.getAddressDao();

	private ItemService userService = ModuleLocator.getInstance()
			.getItemService();
	
	private CallbackService projectAttributeService= DataServices.getInstance().getSyncDao();
	
	private ResultService projectFunGroupService = DataServices.getInstance().getHistoryDao();
	
	private ProjectAttributeDao attributeQueryService=DataServices.getInstance().getAccessDao();

	/**
	 * Builds on listProjects and adds "projectCount": for projectId -1 the total comes from
	 * countProjects, and for any other id it is fixed at 1. A failed count sets flag false but
	 * keeps the "returnInfo" rows already listed.
	 */
	public JSONObject loadProject(JSONObject json) {
		JSONObject jsonObj = listProjects(json);
		int projectId = json.getInt("projectId");
		if (projectId == -1) {
			try {
				int count = iProjectService.countProjects();
				jsonObj.put("projectCount", count);
			} catch (Exception e) {
				Log.error(e.getMessage());
				jsonObj.put("flag", false);
			}
		} else {
			jsonObj.put("projectCount", 1);
		}
		return jsonObj;
	}

	public JSONObject loadAllProject(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			// Asks for page 1 with a page size of 10000 and projectId -1, the same id that
			// loadProject treats as "all projects" when counting.
			List projectList = iProjectService.pageProjects(1, 10000, -1);
			// An empty or null list leaves "jsonArr" out of the reply while flag stays true.
			if (projectList != null && projectList.size() > 0) {
				JSONArray ja = new JSONArray();
				JSONObject jo = null;
				Iterator it = projectList.iterator();
				while (it.hasNext()) {
					ProjectTable pt = (ProjectTable) it.next();
					jo = new JSONObject();
					jo.put("id", pt.getId());
					jo.put("label", pt.getName());
					jo.put("workflowId", pt.getWorkflow());
					ja.add(jo);
				}
				jsonObj.put("jsonArr", ja);
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
		}
		return jsonObj;
	}

	/**
	 * The three getInt calls run before the try block, so an exception from reading them reaches
	 * the caller instead of becoming flag false.
	 */
	public JSONObject listProjects(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		int projectId = json.getInt("projectId");
		int pageIndex = json.getInt("pageIndex");
		int pageCount = json.getInt("pageCount");
		try {
			List projectList = iProjectService.pageProjects(pageIndex,
					pageCount, projectId);
			// A null list from pageProjects leaves "returnInfo" out of the reply entirely.
			if (projectList != null) {
				JSONArray returnInfo = null;
				if (projectList != null) {
					returnInfo = new JSONArray();
					for (Iterator iter = projectList.iterator(); iter.hasNext();) {
						ProjectTable pt = (ProjectTable) iter.next();
						JSONObject jo = new JSONObject();

						jo.put("id", pt.getId());
						jo.put("name", pt.getName());
						jo.put("description", pt.getDescription());
						jo.put("enable", pt.getEnabled());
						jo.put("state", pt.getStatus());
						// Only the creation date is formatted through CommonUtils; the plan and
						// actual begin/end times are put in as the getters return them.
						jo.put("createDate", CommonUtils.formatDateTime(pt
								.getCreateDate()));
						jo.put("pro_code", pt.getPro_code());
						jo.put("pro_info", pt.getPro_info());
						jo.put("pro_type", pt.getPro_type());
						jo.put("pro_scope", pt.getPro_scope());
						jo.put("pro_parent_system", pt.getPro_parent_system());
						jo.put("pro_pm", pt.getPro_pm());
						jo.put("pro_pm_phone", pt.getPro_pm_phone());
						jo.put("pro_test_type", pt.getPro_test_type());
						jo.put("pro_planBeginTime", pt.getPro_planBeginTime());
						jo.put("pro_planEndTime", pt.getPro_planEndTime());
						jo.put("pro_testResouce", pt.getPro_testResouce());
						jo.put("pro_testManager", pt.getPro_testManager());
						jo.put("pro_tm_phone", pt.getPro_tm_phone());
						jo.put("pro_beginTime", pt.getPro_beginTime());
						jo.put("pro_endTime", pt.getPro_endTime());
						jo.put("pro_person_number", pt.getPro_person_number());
						jo.put("pro_req_code", pt.getPro_req_code());
						returnInfo.add(jo);
					}
				}
				jsonObj.put("returnInfo", returnInfo);
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
		}
		return jsonObj;
	}

	/**
	 * The language is read before the try, so the catch block can still translate its failure
	 * message.
	 */
	public JSONObject addProject(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		String lang = json.getString("lang");
		try {
			boolean mark = false;
			// For free use, the new project is counted before the check: with 2 existing projects
			// the count becomes 3, which is over 2, so the insert is skipped and only two projects
			// can exist.
			if (json.getBoolean("isFree")) {
				int count = iProjectService.countProjects();
				count++;
				if (count > 2) {
					jsonObj.put("flag", false);
					jsonObj.put("errorInfo", LanguageBundle.translate(
							"project_att_addProjectCountError", lang));
					mark = true;
				}
			}

			if (!mark) {
				ProjectTable pt = new ProjectTable();
				pt.setName(json.getString("projectName"));
				// A status or enable value that is not a short makes parseShort throw, which the
				// generic catch reports as project_att_addProjectFails.
				pt.setStatus(Short.parseShort(json.getString("status")));
				pt.setEnabled(Short.parseShort(json.getString("enable")));
				pt.setDescription(json.getString("description"));
				pt.setPro_pm(json.getString("userId"));
				pt.setAccessMin(Short.valueOf("0"));
				pt.setViewState(Short.valueOf("0"));
				pt.setCreateDate(CommonUtils.nowTimestamp());
				pt.setWorkflow(1);
				Integer id = iProjectService.insertProject(pt);
				// An id of 0 from insertProject is reported as a duplicate name, and that
				// errorInfo key is sent untranslated.
				if (id.intValue() == 0) {
					jsonObj.put("flag", false);
					jsonObj.put("errorInfo", "project_name_exist");
				} else {
					jsonObj.put("id", id);
					jsonObj.put("createDate",
							CommonUtils.formatDateTime(pt.getCreateDate()));
				}
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", LanguageBundle.translate(
					"project_att_addProjectFails", lang));
		}
		return jsonObj;
	}
	
	/**
	 * The caller supplies an already filled ProjectTable; this method adds only access, view
	 * state, creation time and workflow 1. The free-use limit works as in addProject, and a
	 * project code that existsByCode reports as taken is refused before any insert.
	 */
	public JSONObject addProjectNew(ProjectTable pt, boolean isFree, JSONObject json,
			String strGroupId, String lang) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			boolean mark = false;
			if (isFree) {
				int count = iProjectService.countProjects();
				count++;
				if (count > 2) {
					jsonObj.put("flag", false);
					jsonObj.put("errorInfo", LanguageBundle.translate(
							"project_att_addProjectCountError", lang));
					mark = true;
				}
			}

			if (!mark) {
				boolean f= iProjectService.existsByCode(pt.getPro_code());
				if(!f){
					pt.setAccessMin(Short.valueOf("0"));
					pt.setViewState(Short.valueOf("0"));
					pt.setCreateDate(CommonUtils.nowTimestamp());
					pt.setWorkflow(1);
					Integer id = iProjectService.insertProjectWithCode(pt,strGroupId);
					if (id.intValue() == 0) {
						jsonObj.put("flag", false);
						jsonObj.put("errorInfo", "project_name_exist");
					} else {
						jsonObj.put("id", id);
						jsonObj.put("createDate",
								CommonUtils.formatDateTime(pt.getCreateDate()));
						// Attributes are saved only after the insert returns a non-zero id. An
						// exception from saveAttributes reaches the catch after
						// insertProjectWithCode has returned, so the reply reports failure even
						// though the insert call already ran.
						this.saveAttributes(json, id);
					}
				}else{
					jsonObj.put("flag", false);
					jsonObj.put("errorInfo", LanguageBundle.translate(
							"project_pk_id_exists", lang));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", LanguageBundle.translate(
					"project_att_addProjectFails", lang));
		}
		return jsonObj;
	}
	
	/**
	 * Reads each element of the "attribute" array for its id, value and orderId. Element i gets
	 * column index i+1, so the third element is stored with index 3. The values list and the
	 * attribute list are built in the same order and passed to dispatchEvents and saveList for the
	 * same project id. An empty array passes two empty lists; a missing "attribute" key makes
	 * getJSONArray throw to the caller.
	 */
	@SuppressWarnings("unchecked")
	private void saveAttributes(JSONObject json,int pid)throws SQLException{
		JSONArray ja = json.getJSONArray("attribute");
		int length = 0;
		JSONObject jsonObj = null;
		String value = null, rangeIds = null;
		int columnSeq = 0, funId = 0,fatherId = 0;
		ProjectTable p = null;
		List values = new ArrayList();
		List attributes = new ArrayList();
		AttriButeProject attribute = null;
		length = ja.size();
		for (int i = 0; i < length; i++) {
			attribute = new AttriButeProject();
			jsonObj = ja.getJSONObject(i);
			funId = jsonObj.getInt("id");
			value = jsonObj.getString("value");
			values.add(value);
			attribute.setAttributeId(funId);
			attribute.setOrderId(jsonObj.getInt("orderId"));
			attribute.setColumIndex(i+1);
			attribute.setProjectId(pid);
			attributes.add(attribute);
		}
		this.projectAttributeService.dispatchEvents(pid, values);
		this.projectFunGroupService.saveList(attributes, pid);
	}

	/**
	 * Builds a partial ProjectTable holding only id, name, status, enable and description, and
	 * passes "projectId" to the update call separately. Only SQLException is caught, so a parse or
	 * JSON error from the request reaches the caller.
	 */
	public JSONObject updateProject(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			ProjectTable pt = new ProjectTable();
			pt.setId(json.getInt("id"));
			pt.setName(json.getString("projectName"));
			pt.setStatus(Short.parseShort(json.getString("status")));
			pt.setEnabled(Short.parseShort(json.getString("enable")));
			pt.setDescription(json.getString("description"));
			Integer flag = iProjectService.updateProject(pt,json.getInt(
					"projectId"));
			// A result of 0 from updateProject is reported as a duplicate name.
			if (flag.intValue() == 0) {
				jsonObj.put("flag", false);
				jsonObj.put("errorInfo", "project_name_exist");
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", "project_update_fail");
		}
		return jsonObj;
	}

	/**
	 * Runs four lookups in order: assigned users, unassigned users, the access-level pick list,
	 * then function groups in the given language. If a later lookup throws, keys already put in
	 * the reply stay there while flag turns false.
	 */
	public JSONObject queryUserOfProject(JSONObject json, String lang) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			List existList = iProjectService.findProjectUsers(json
					.getInt("projectId"));
			jsonObj.put("existUser", toUserArray(existList));
			List notExistList = iProjectService.findUnassignedUsers(json
					.getInt("projectId"));
			jsonObj.put("notExistUser", toUserArray(notExistList));
			List roleList = getProjectPickList(
					"user_table_access_level", json.getInt("projectId"));
			jsonObj.put("roleList", roleList);
			List funList = iProjectService.findFunGroupsByProject(json
					.getInt("projectId"), lang);
			jsonObj.put("funList", toFunGroupArray(funList));
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
		}
		return jsonObj;
	}

	/**
	 * A null list gives an empty array, not null.
	 */
	private JSONArray toUserArray(List list) {
		UserTable user = null;
		JSONObject jsonObj = null;
		JSONArray userArray = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				user = (UserTable) list.get(i);
				jsonObj = new JSONObject();
				jsonObj.put("userName", user.getUsername());
				jsonObj.put("realName", user.getRealname());
				jsonObj.put("email", user.getEmail());
				jsonObj.put("role", user.getAccessLevel());
				jsonObj.put("projectRole", user.getProjectRole());
				jsonObj.put("id", user.getId());
				jsonObj.put("isBookMail", user.getIsBookMail());
				jsonObj.put("accessValue", user.getAccessLevelValue());
				jsonObj.put("defaultPM", user.getDefaultPM());
				userArray.add(jsonObj);
			}
		}
		return userArray;
	}

	/**
	 * Each list element is a Map from a role key to a list of PriorityTable groups. The maps are
	 * flattened into one JSON object per group that carries its role key. For example, a map {2:
	 * [g1, g2]} yields two entries with role 2. The order within a map follows that map's
	 * iteration order.
	 */
	private JSONArray toFunGroupArray(List list) {
		Map map = null;
		Set set = null;
		Iterator setIt = null;
		JSONObject jsonObj = null;
		JSONArray userArray = new JSONArray();
		PriorityTable general = null;
		if (list != null) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				map = (Map) it.next();
				set = map.entrySet();
				setIt = set.iterator();
				while (setIt.hasNext()) {
					Map.Entry mp = (Map.Entry) setIt.next();
					List gList = (List) mp.getValue();
					Iterator gIt = gList.iterator();
					while (gIt.hasNext()) {
						general = (PriorityTable) gIt.next();
						jsonObj = new JSONObject();
						jsonObj.put("role", mp.getKey());
						jsonObj.put("name", general.getFunGroupName());
						jsonObj.put("id", general.getPkid());
						userArray.add(jsonObj);
					}
				}
			}
		}
		return userArray;
	}

	/**
	 * Both "userIds" and "fun_groups" must be arrays of objects with an "id". They are parsed
	 * before the try, so a malformed request throws to the caller. All user ids and group ids go
	 * to a single assignUsersAndGroups call together with one role and one project.
	 */
	public JSONObject addUsers(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		JSONArray userIds = JSONArray.fromObject(json.get("userIds"));
		JSONArray funIds = JSONArray.fromObject(json.get("fun_groups"));
		Integer role = json.getInt("role");
		JSONObject jo = null;
		int[] ids = new int[userIds.size()];
		int[] funId = new int[funIds.size()];
		for (int i = 0; i < userIds.size(); i++) {
			jo = userIds.getJSONObject(i);
			ids[i] = jo.getInt("id");
		}
		for (int i = 0; i < funIds.size(); i++) {
			jo = funIds.getJSONObject(i);
			funId[i] = jo.getInt("id");
		}
		try {
			iProjectService.assignUsersAndGroups(ids, funId, role.intValue(),
					json.getInt("projectId"));
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", "add_pro_user_fail");
		}
		return jsonObj;
	}

	/**
	 * Collects the ids in the "userIds" array and removes them from the project in one service
	 * call; a parse error happens before the try and is not caught.
	 */
	public JSONObject deleteUsers(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		JSONArray ja = JSONArray.fromObject(json.get("userIds"));
		JSONObject jo = null;
		int[] ids = new int[ja.size()];
		for (int i = 0; i < ja.size(); i++) {
			jo = ja.getJSONObject(i);
			ids[i] = jo.getInt("id");
		}
		try {
			iProjectService.removeProjectUsers(ids, json.getInt(
					"projectId"));
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", "delete_proj_user_fail");
		}
		return jsonObj;
	}

	/**
	 * The same "value" is applied to every listed user of the project in one setUserMail call.
	 */
	public JSONObject setBookMail(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		JSONArray ja = JSONArray.fromObject(json.get("userIds"));
		int value = json.getInt("value");
		JSONObject jo = null;
		int[] ids = new int[ja.size()];
		for (int i = 0; i < ja.size(); i++) {
			jo = ja.getJSONObject(i);
			ids[i] = jo.getInt("id");
		}
		try {

			iProjectService.setUserMail(json.getInt("projectId"), ids,
					value);
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", "set_mail_fail");
		}
		return jsonObj;
	}

	public JSONObject queryAllCategory(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		// This lookup service is fetched on each call rather than held in a field like the other
		// services.
		FiltersService iLookupService = DataLookups.getInstance()
				.getFiltersService();
		List categories;
		try {
			categories = iLookupService.findCategories(json.getInt("projectId"));
			jsonObj.put("category", categoriesToJson(categories));
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", "query_category_fail");
		}
		return jsonObj;
	}

	public JSONObject addCategory(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			String name = json.getString("name");
			int projectId = json.getInt("projectId");
			// A returned id of 0 means the category name is already taken in this project.
			int id = iProjectService.addCategory(name, projectId);
			if (id == 0) {
				jsonObj.put("flag", false);
				jsonObj.put("errorInfo", "category_allready_exist");
			} else {
				jsonObj.put("id", id);
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", "add_category_fail");
		}
		return jsonObj;
	}

	/**
	 * "ids" is read as a string and then parsed into a JSON array of objects with an "id". The
	 * reply is flag false with "category_used" when canDeleteCategories returns false.
	 */
	public JSONObject deleteCategory(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			int projectId = json.getInt("projectId");
			JSONArray ja = JSONArray.fromObject(json.getString("ids"));
			int[] ids = new int[ja.size()];
			JSONObject jo = null;
			for (int i = 0; i < ja.size(); i++) {
				jo = ja.getJSONObject(i);
				ids[i] = jo.getInt("id");
			}
			boolean flag = iProjectService.canDeleteCategories(ids, projectId);
			if (!flag) {
				jsonObj.put("flag", false);
				jsonObj.put("errorInfo", "category_used");
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", "delete_category_fail");
		}
		return jsonObj;
	}

	/**
	 * "pids" is a comma-separated list, and each id is parsed and deleted in its own try. One bad
	 * or failed id does not stop the rest but sets flag false. For "3,x,5", parsing x throws while
	 * 3 and 5 are still attempted. An empty string yields one empty element, which fails to parse.
	 */
	public JSONObject deleteProject(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		String strPids = json.getString("pids");
		String[] pids = strPids.split(",");
		if (pids != null) {
			for (int i = 0; i < pids.length; i++) {
				try {
					boolean reuturnFlag = iProjectService.deleteProject(Integer
							.parseInt(pids[i]));
					if (!reuturnFlag) {
						jsonObj.put("flag", false);
						jsonObj.put("errorInfo", "delete_project_false");
					}
				} catch (Exception e) {
					jsonObj.put("flag", false);
					jsonObj.put("errorInfo", "delete_project_false");
					e.printStackTrace();
				}

			}
		} else {
			jsonObj.put("pids", strPids);
			jsonObj.put("errorInfo", "pid is null");
		}
		return jsonObj;
	}

	public JSONObject getWorkflowProject(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			JSONArray ja = new JSONArray();
			JSONArray ja2 = new JSONArray();
			JSONObject jsonTemp = null;
			Integer workflowId = json.getInt("workflowId");
			// Asks for up to 10000 projects starting at page index 0, with -1 for all projects.
			List projectList = iProjectService.pageProjects(0, 10000, -1);
			// Projects whose ids are in this vector are sent with "edit" false.
			Vector vt = iProjectService.findLockedProjectIds(2);
			ProjectTable pt = null;
			for (Iterator iter = projectList.iterator(); iter.hasNext();) {
				pt = (ProjectTable) iter.next();
				jsonTemp = new JSONObject();
				jsonTemp.put("id", pt.getId());
				jsonTemp.put("name", pt.getName());
				if (vt.contains(pt.getId())) {
					jsonTemp.put("edit", false);
				} else {
					jsonTemp.put("edit", true);
				}
				// Each project lands in "related" when its workflow equals the requested one, and
				// in "notRelated" otherwise. A project with no workflow throws here, and the catch
				// reports flag false.
				if (workflowId.intValue() == pt.getWorkflow().intValue()) {
					ja.add(jsonTemp);
				} else {
					ja2.add(jsonTemp);
				}
			}
			jsonObj.put("related", ja);
			jsonObj.put("notRelated", ja2);
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
		}
		return jsonObj;
	}

	/**
	 * Collects every "id" from the "ids" array as an Integer and assigns all of them to the
	 * workflow in one updateProjectWorkflows call.
	 */
	public JSONObject addWorkflowToProject(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			Integer workflowId = json.getInt("workflowId");
			JSONArray ja = json.getJSONArray("ids");
			JSONObject jsonTemp = null;
			List projectList = new ArrayList(ja.size());
			for (int i = 0; i < ja.size(); i++) {
				jsonTemp = ja.getJSONObject(i);
				projectList.add(Integer.valueOf(jsonTemp.getInt("id")));
			}
			iProjectService.updateProjectWorkflows(workflowId, projectList);
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
		}
		return jsonObj;
	}

	public JSONObject loadProjectProcess(JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			int projectId = json.getInt("projectId");

			JSONObject caseJO;
			JSONObject requirementJO = statisticsService
					.getRequirementStats(projectId);

			// successful runs are the total runs minus the failed ones
			if (requirementJO.get("reqRunTotal") != null
					&& requirementJO.get("reqRunFail") != null) {
				// For example, reqRunTotal 10 and reqRunFail 3 give reqRunSuccess 7. If either key
				// is missing, no reqRunSuccess is added.
				int sub = requirementJO.getInt("reqRunTotal")
						- requirementJO.getInt("reqRunFail");
				requirementJO.put("reqRunSuccess", sub);
			}
			caseJO = statisticsService.getCaseStats(projectId);
			jsonObj.put("reqInfo", requirementJO);
			jsonObj.put("caseInfo", caseJO);
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
		}
		return jsonObj;
	}

	/**
	 * flag is put only after the lookup succeeds, so a failure replies with flag false and no
	 * "userList".
	 */
	public JSONObject getAllUser() {
		JSONObject jsonObj = new JSONObject();
		try {
			List returnList = userService.listPendingItems();
			jsonObj.put("userList", returnList);
			jsonObj.put("flag", true);
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
		}
		return jsonObj;
	}

	/**
	 * The caller supplies the updated ProjectTable and its id. Attributes are handled only when
	 * updateProjectById returns non-zero. Only SQLException is caught, so a JSON error in
	 * "attribute" reaches the caller.
	 */
	public JSONObject updateProjectNew(ProjectTable pt, Integer projectId,
			JSONObject json) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try {
			Integer flag = iProjectService.updateProjectById(
					pt, projectId);

			if (flag.intValue() == 0) {
				jsonObj.put("flag", false);
				jsonObj.put("errorInfo", "project_name_exist");
			} else {
				JSONArray ja = json.getJSONArray("attribute");
				JSONObject jsonObj2 = null;
				int length = 0;
				String value = null;
				String columnSeq = null;
				ProjectTable p = null;
				// The LinkedHashMap keeps attributes in request order by column_seq. A repeated
				// column_seq keeps its first position and takes the later value.
				Map attributes = new LinkedHashMap();
				length = ja.size();
				for (int i = 0; i < length; i++) {
					jsonObj2 = ja.getJSONObject(i);
					columnSeq = jsonObj2.getString("column_seq");
					value = jsonObj2.getString("value");
					attributes.put(columnSeq, value);
				}

				// removeListeners is not called at all when the attribute array is empty.
				if (attributes.size() > 0)
					projectAttributeService.removeListeners(attributes,
							projectId);
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", "project_update_fail");
		}
		return jsonObj;
	}

	/**
	 * The attribute list is passed to notifyListeners before it is placed in the reply, and the
	 * same list object is returned under "attList". flag is set only on success.
	 */
	public JSONObject searchProjectAtts(Integer projectId,
			String lang) {
		JSONObject jsonObj = new JSONObject();
		try {
			List attributeList = attributeQueryService
					.findAttributesByProject(projectId);
			projectAttributeService.notifyListeners(attributeList,
					projectId);
			jsonObj.put("flag", true);
			jsonObj.put("attList", attributeList);
		} catch (SQLException e) {
			e.printStackTrace();
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo", LanguageBundle.translate(
					"project_att_searchProjectAttFails", lang));
		}
		return jsonObj;
	}
	
	/**
	 * There is no try block here, so any exception from findProject reaches the caller. A null
	 * project gives a translated "project_att_searchFails" message.
	 */
	public JSONObject loadCurrentProjectInfo(Integer projectId, String lang){
		JSONObject j = new JSONObject();
		ProjectTable p = this.iProjectService.findProject(projectId, lang);
		if(p == null){
			j.put("flag", false);
			j.put("errorInfo", LanguageBundle.translate(
					"project_att_searchFails", lang));
		}else{
			j.put("flag", true);
			j.put("project", p);
		}
		return j;
	}
	
	/**
	 * Assigns one workflow to one project; any exception is printed and reported only as flag
	 * false, with no errorInfo.
	 */
	public JSONObject addOtherProjectWorkflow(JSONObject json){
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("flag", true);
		try{
			Integer projectId = json.getInt("projectId");
			Integer workflowId = json.getInt("workflowId");
			this.iProjectService.updateProjectWorkflow(projectId, workflowId);
		}catch(Exception e){
			e.printStackTrace();
			jsonObj.put("flag", false);
		}
		return jsonObj;
	}
}
