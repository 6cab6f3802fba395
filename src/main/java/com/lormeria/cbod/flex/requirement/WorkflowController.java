/*
 * Serves JSON request handlers for roles, statuses and defect workflows, and turns workflow
 * definitions into an XML file. Each handler builds a JSONObject whose "flag" starts true and is
 * set to false when a step fails, sometimes with an "errorInfo" text. Reading goes from the
 * workflow engine's in-memory map through buildActivityArray, buildStatusArray and buildRoleArray
 * into nested JSON. Writing goes the other way: parseStatusMap, parseActivityMap and parseRouteMap
 * build Workflow model objects, which exportWorkflows writes to BugWorkflow.xml under WEB-INF and
 * createEachWorkflow hands to WorkflowXmlGenerator before linking them to a project. Activities
 * must be parsed before routes, because routes look up their previous activities and conditions in
 * the finished activity map.
 */
package com.lormeria.cbod.flex.requirement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;
import org.rennotra.model.condition.Condition;
import org.rennotra.model.condition.Conditions;
import org.rennotra.model.condition.Or;

import com.lormeria.cbod.flex.api.ProjectDao;
import com.lormeria.cbod.flex.api.WorkflowDao;
import com.lormeria.cbod.flex.factory.DaoRegistry;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.StatisticsService;

/**
 * A workflow controller class.
 */
public class WorkflowController extends BaseController implements
		StatisticsService {

    /**
     * 角色、状态及项目工作流的数据操作
     */
    private WorkflowDao workflowDao = DaoRegistry.getInstance().getPaymentDao();

    /**
     * 查询已被使用的工作流
     */
    private ProjectDao workflowUsageDao = DataServices.getInstance()
            .getInvoiceDao();

    /**
     * Handlers log only the exception message here, so a stack trace appears only where
     * printStackTrace is also called.
     */
    Logger logger = Logger.getLogger(WorkflowController.class);

    /**
     * roleName and roleDesc are read before the try block, so a missing key throws out of this
     * method instead of setting flag to false.
     */
    public JSONObject addRole(JSONObject info) {
        JSONObject jsObj = new JSONObject();
        jsObj.put("flag", true);
        String roleName = info.getString("roleName");
        String roleDesc = info.getString("roleDesc");

        try {
            // The DAO's result is always returned as "index"; a value of 0 is taken to mean the
            // role name already exists and sets flag to false.
            int index = workflowDao.addRole(roleName, roleDesc);
            if (index == 0) {
                jsObj.put("flag", false);
                jsObj.put("errorInfo", "roleName already exist!");
            }
            jsObj.put("index", index);
        } catch (Exception e) {
            logger.error(e.getMessage());
            jsObj.put("flag", false);
            jsObj.put("errorInfo", "roleName add fail!");
        }
        return jsObj;
    }

    /**
     * Only SQLException is caught, so a missing "name" key, which makes json-lib throw its own
     * exception, leaves this method instead of producing flag false.
     */
    public JSONObject addState(JSONObject info) {
        JSONObject jsObj = new JSONObject();
        jsObj.put("flag", true);

        int index;
        try {
            String name = info.getString("name");
            index = workflowDao.addStatus(name);

            // As in addRole, an index of 0 from the DAO marks a duplicate, and the index is still
            // returned.
            if (index == 0) {
                jsObj.put("flag", false);
                jsObj.put("errorInfo", "roleName already exist!");
            }
            jsObj.put("index", index);
        } catch (SQLException e) {
            logger.error(e.getMessage());
            jsObj.put("flag", false);
            jsObj.put("errorInfo", "roleName add fail!");
        }
        return jsObj;
    }

    /**
     * roleId is read as a string and parsed here, so a non-numeric value throws
     * NumberFormatException inside the try and ends as flag false with "delete false".
     */
    public JSONObject deleteRole(JSONObject info) {
        JSONObject jsObj = new JSONObject();
        jsObj.put("flag", true);
        String roleId = info.getString("roleId");

        try {
            // A false result from the DAO means the role could not be removed because it is in
            // use; this is told apart from an exception, which gives a different errorInfo.
            if (!workflowDao.deleteRole(Integer.parseInt(roleId))) {
                jsObj.put("flag", false);
                jsObj.put("errorInfo", "role already used");
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            jsObj.put("flag", false);
            jsObj.put("errorInfo", "delete false");
            e.printStackTrace();
        }

        return jsObj;
    }

    /**
     * The DAO deletes in batches, so the single id is wrapped in a one-element list. The DAO's
     * result is not checked, so flag stays true unless an exception is thrown.
     */
    public JSONObject deleteState(JSONObject info) {
        JSONObject jsObj = new JSONObject();
        jsObj.put("flag", true);

        try {
            String stateId = info.getString("stateId");
            List ids = new ArrayList(1);
            ids.add(Integer.parseInt(stateId));

            workflowDao.deleteStatuses(ids);

        } catch (Exception e) {
            logger.error(e.getMessage());
            jsObj.put("flag", false);
            jsObj.put("errorInfo", "delete false");
            e.printStackTrace();
        }

        return jsObj;
    }

    /**
     * A projectId of -1 selects the admin-wide pick lists; any other value selects the same two
     * lists scoped to that project. Example: projectId 7 returns the role and status lists for
     * project 7. getInt is outside any try, so a missing projectId throws out of the method.
     */
    public JSONObject queryAllRole(JSONObject info) {
        JSONObject jsObj = new JSONObject();
        jsObj.put("flag", true);

        if (info.getInt("projectId") == -1) {
            jsObj.put("roleList", getAdminPickList("user_table_access_level"));
            jsObj.put("stateList", getAdminPickList("bug_table_status"));
        } else {
            jsObj.put("roleList", getProjectPickList("user_table_access_level",
                    info.getInt("projectId")));
            jsObj
                    .put("stateList", getProjectPickList("bug_table_status",
                            info.getInt("projectId")));
        }

        return jsObj;
    }

    // ========================
    // Defect workflow methods
    // ========================

	/**
	 * Lists all workflows loaded by the workflow engine.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getWorkflow(JSONObject info) {
		// Lists every workflow held by the engine singleton, with its activities, and marks each
		// one editable or not.
		JSONObject jsObj = new JSONObject();
		jsObj.put("flag", true);

		JSONArray data = new JSONArray();


		Map<Integer, Workflow> workflows = Engine.getInstance()
				.getWorkFlow();

		try {
            // Ids of workflows already in use come from the usage DAO; a workflow whose id is in
            // this set is reported as not editable.
            Vector<Integer> workflowSet = workflowUsageDao.getUsedWorkflowIds(1);

            // Id 1 is added to the in-use set whenever it is absent, so workflow 1 is always
            // reported with edit false. Example: in-use ids {3} and engine ids 1, 2, 3 give edit
            // false, true, false.
            if(!workflowSet.contains(1))
                workflowSet.add(1);

			// Output order follows the engine map's iteration order, not sorted ids.
			for (Iterator it = workflows.entrySet().iterator(); it.hasNext();) {
				JSONObject workflowItem = new JSONObject();
				Map.Entry pairs = (Map.Entry) it.next();

				Workflow workflow = (Workflow) pairs.getValue();

				workflowItem.put("id", pairs.getKey());
				workflowItem.put("name", workflow.getName());
				
				// The engine map's keys are Integer, so Vector.contains compares them to the DAO's
				// ids with Integer.equals.
				if (workflowSet.contains(pairs.getKey())) {
                    workflowItem.put("edit", false);
                } else {
                    workflowItem.put("edit", true);
                }


				Map<Integer, Activity> activities = workflow.getActivities();
				JSONArray array = buildActivityArray(activities);

				workflowItem.put("activity", array);
				data.add(workflowItem);
			}
			
			
			jsObj.put("returnJson", data);
		} catch (Exception e) {
			logger.error(e.getMessage());
			jsObj.put("flag", false);
		}
		return jsObj;
	}

	/**
	 * get single workflow data for the specified workflow id
	 * 
	 * @param info
	 *            workflow id
	 * @return workflow object
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getEachWorkflow(JSONObject info) {
		// When no engine workflow has the given id, the reply keeps flag true but has no
		// "workflow" key, so callers must check for that key as well as the flag.
		JSONObject jsObj = new JSONObject();
		jsObj.put("flag", true);

		try {
			Integer workflowId = info.getInt("workflowId");

			if (jsObj.getBoolean("flag")) {
				Workflow workflow = (Workflow) Engine.getInstance()
						.getWorkFlow().get(workflowId);
				if (workflow != null) {
					JSONObject workflowJson = new JSONObject();
					workflowJson.put("id", workflowId);
					workflowJson.put("name", workflow.getName());

					Map<Integer, Activity> activities = workflow
							.getActivities();
					JSONArray array = buildActivityArray(activities);

					workflowJson.put("activity", array);
					// "enable" comes from the DAO for this workflow and projectId; a missing
					// projectId throws inside the try and turns flag to false.
					workflowJson
							.put(
									"enable",
									workflowDao.isWorkflowEnabled(
											workflowId, info.getInt("projectId")));
					jsObj.put("workflow", workflowJson);
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			jsObj.put("flag", false);
		}

		return jsObj;
	}

    /**
     * Builds one JSON object per activity with its id, head flag, next statuses and roles; array
     * order follows the activity map's iteration order.
     */
    private JSONArray buildActivityArray(Map<Integer, Activity> activities) {
        JSONArray array = new JSONArray();

		for (Iterator iterator = activities.entrySet().iterator(); iterator
				.hasNext();) {
			JSONObject activityItem = new JSONObject();

			Map.Entry activityMap = (Map.Entry) iterator.next();
			Activity activity = (Activity) activityMap.getValue();

			activityItem.put("id", activity.getId());
			activityItem.put("head", activity.isHead());

			Map<Integer, Status> statusNext = activity.getNextStatus();

			JSONArray statusArray = buildStatusArray(statusNext);
			activityItem.put("status", statusArray);

			Map<Integer, Role> roles = activity.getRoles();
			JSONArray roleArray = buildRoleArray(roles);

			activityItem.put("role", roleArray);

			array.add(activityItem);
		}
		return array;
	}

	/**
	 * Each status becomes {id, head}, and the status name is sent under the key "head", so clients
	 * must read the name from that key.
	 */
	public JSONArray buildStatusArray(Map<Integer, Status> statues) {
		JSONArray array = new JSONArray();

		for (Iterator iterator = statues.entrySet().iterator(); iterator
				.hasNext();) {
			JSONObject statusItem = new JSONObject();

			Map.Entry statusMap = (Map.Entry) iterator.next();
			Status status = (Status) statusMap.getValue();

			statusItem.put("id", status.getId());
			statusItem.put("head", status.getName());

			array.add(statusItem);
		}
		return array;
	}

	/**
	 * Only the role id is sent; role names are not part of this array.
	 */
	public JSONArray buildRoleArray(Map<Integer, Role> roles) {
		JSONArray array = new JSONArray();

		for (Iterator iterator = roles.entrySet().iterator(); iterator
				.hasNext();) {
			JSONObject roleItem = new JSONObject();

			Map.Entry roleMap = (Map.Entry) iterator.next();
			Role role = (Role) roleMap.getValue();

			roleItem.put("id", role.getId());
			array.add(roleItem);
		}
		return array;
	}

	public JSONObject validateWorkflowData(JSONObject info) {
		JSONObject jsObj = new JSONObject();
		jsObj.put("flag", true);

		JSONArray statusArray = info.getJSONArray("status");
		JSONArray roleArray = info.getJSONArray("role");
		JSONArray workflowArray = info.getJSONArray("workflow");

		return jsObj;
	}

	/**
	 * Keeps array order and sets only each status's id; each entry must have an integer "id".
	 */
	private List parseStatuses(JSONArray array) {
		List statuses = new ArrayList();

		for (int i = 0; i < array.size(); i++) {
			Status s = new Status();
			JSONObject statusJson = array.getJSONObject(i);
			s.setId(statusJson.getInt("id"));

			statuses.add(s);
		}

		return statuses;
	}

    /**
     * Each entry must carry "id" and "name"; the list keeps array order.
     */
    private List parseRoles(JSONArray roleArray) {
        List roles = new ArrayList();

        for (int i = 0; i < roleArray.size(); i++) {
            JSONObject roleJson = roleArray.getJSONObject(i);

            Role r = new Role();
            r.setId(roleJson.getInt("id"));
            r.setName(roleJson.getString("name"));

            roles.add(r);
        }

        return roles;
    }

	/**
	 * Reads the head flag from the key "head", whereas parseActivityMap reads it from "isHead".
	 */
	private List parseActivities(JSONArray activityArray) {
		List activities = new ArrayList();

		for (int i = 0; i < activityArray.size(); i++) {
			JSONObject actJson = activityArray.getJSONObject(i);
			Activity act = new Activity();

			act.setId(actJson.getInt("id"));
			act.setName(actJson.getString("name"));
			act.setHead(actJson.getBoolean("head"));

			activities.add(act);
		}
		return activities;
	}

	private Map newEmptyActivityMap(JSONArray meterixJson) {
		Map emptyMap = new HashMap();

		for (int i = 0; i < meterixJson.size(); i++) {
		}

		return emptyMap;
	}

	private List parseWorkflows(JSONArray workflowJsonArray) {
		ArrayList workflow = new ArrayList();

		for (int i = 0; i < workflowJsonArray.size(); i++) {
			JSONObject workflowJson = workflowJsonArray
					.getJSONObject(i);

			Workflow workflowObj = new Workflow();
			workflowObj.setId(workflowJson.getInt("id"));
			workflowObj.setName(workflowJson.getString("name"));

            JSONArray aArray = workflowJson.getJSONArray("activity");
		}

		return workflow;
	}

	/**
	 * 保存Workflow
	 * 
	 * @param workflowMap
	 *            Workflow<br>
	 */
	public JSONObject createWorkflow(JSONObject workflowMap) {
		// Creating a workflow here means rewriting the whole XML file through exportWorkflows, not
		// adding one entry.
		return exportWorkflows(workflowMap);
	}

	/**
	 * Expects keys "path", "role" and "workflow". The parsed roles go into a single role-set
	 * shared by all workflows in the file. A parse exception or a false result from
	 * writeWorkflowXml gives flag false with no errorInfo.
	 */
	public JSONObject exportWorkflows(JSONObject info) {
		JSONObject jsObj = new JSONObject();
		jsObj.put("flag", true);

		try {
			String arg_root = info.getString("path");

			JSONArray roleArray = info.getJSONArray("role");
			List roles = parseRoleList(roleArray);

			List workflows = parseWorkflowList(info);
			if (!writeWorkflowXml(arg_root, workflows, roles)) {
				jsObj.put("flag", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsObj.put("flag", false);
		}

		return jsObj;
	}

	/**
	 * Each workflow entry needs "id", "name", "status", "activity" and "route". Activities are
	 * parsed first, because parseRouteMap resolves previous activities and conditions against that
	 * map.
	 */
	private List parseWorkflowList(JSONObject info) throws Exception {
		List workflow = new ArrayList();

		JSONArray workflowJsonArray = info.getJSONArray("workflow");

		System.out
				.println("..........\u83b7\u53d6\u5de5\u4f5c\u6d41\u6570\u636e");
		for (int i = 0; i < workflowJsonArray.size(); i++) {
			JSONObject workflowJson = workflowJsonArray
					.getJSONObject(i);

			Workflow workflowObj = new Workflow();
			workflowObj.setId(workflowJson.getInt("id"));
			workflowObj.setName(workflowJson.getString("name"));
			workflowObj.setStatuses(parseStatusMap(workflowJson
					.getJSONArray("status")));

			Map activities = parseActivityMap(workflowJson
					.getJSONArray("activity"));
			workflowObj.setActivities(activities);

			workflowObj.setRoutes(parseRouteMap(workflowJson
					.getJSONArray("route"), activities));

			workflow.add(workflowObj);
		}

		return workflow;
	}

    /**
     * 新规Workflow
     *
     * @param info
     *            Workflow
     */
    public JSONObject addWorkflow(JSONObject info) {
        // Delegates to createEachWorkflow, which saves one workflow and links it to a project.
        return createEachWorkflow(info);
    }

    /**
     * Expects "path", "projectId", "role", "isUsed" and a "workflow" array. The project link is
     * added only when saveWorkflow returns a positive id. If addProjectWorkflow then throws, the
     * reply has flag false even though the workflow was already saved.
     */
    public JSONObject createEachWorkflow(JSONObject info) {
        JSONObject jsObj = new JSONObject();
        jsObj.put("flag", true);

        try {
            String arg_root = info.getString("path");
            int projectId = info.getInt("projectId");
            JSONArray roleArray = info.getJSONArray("role");
            List roles = parseRoleList(roleArray);
            boolean isUsed = info.getBoolean("isUsed");

            Workflow w = parseSingleWorkflow(info);

            int workflowId = WorkflowXmlGenerator.getInstance().saveWorkflow(
                    arg_root, w, roles, isUsed);
            // A non-positive id from the generator means the save did not happen and is reported
            // as "add_workflow_fail".
            if (workflowId > 0) {
                workflowDao.addProjectWorkflow(projectId, workflowId);
                jsObj.put("workflowId", workflowId);
            } else {
                jsObj.put("flag", false);
                jsObj.put("errorInfo", "add_workflow_fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsObj.put("flag", false);
        }

        return jsObj;
    }

    /**
     * Only the first element of the "workflow" array is used and any others are ignored; an empty
     * array makes getJSONObject(0) throw, which the caller turns into flag false.
     */
    private Workflow parseSingleWorkflow(JSONObject info) throws Exception {
        Workflow obj = new Workflow();
        JSONArray workflowJsonArray = info.getJSONArray("workflow");

        System.out
                .println("..........\u83b7\u53d6\u5de5\u4f5c\u6d41\u6570\u636e");

        JSONObject workflowJson = workflowJsonArray
                .getJSONObject(0);

        obj.setId(workflowJson.getInt("id"));
        obj.setName(workflowJson.getString("name"));
        obj.setStatuses(parseStatusMap(workflowJson
                .getJSONArray("status")));

        // Activities are built before routes because parseRouteMap needs this map to resolve
        // activity ids.
        Map<Integer, Activity> activities = parseActivityMap(workflowJson
                .getJSONArray("activity"));
        obj.setActivities(activities);

        obj.setRoutes(parseRouteMap(workflowJson.getJSONArray("route"),
                activities));

        return obj;
    }

	/**
	 * Returns a map keyed by activity id, and an empty map when the array is null. Each entry
	 * needs "id", "name", "isHead", "nextStatus", "role" and "transition"; a later entry with a
	 * duplicate id replaces the earlier one.
	 */
	private Map parseActivityMap(JSONArray activityJsonArray) throws Exception {
		System.out
				.println("..........\u83b7\u53d6\u6bcf\u4e2aAction\u4fe1\u606f");

		Map activities = new HashMap();
		try {

			if (activityJsonArray != null) {
				int count = activityJsonArray.size();

				for (int i = 0; i < count; i++) {
					JSONObject actJson = activityJsonArray
							.getJSONObject(i);
					Activity actObj = new Activity();

					actObj.setId(actJson.getInt("id"));
					actObj.setName(actJson.getString("name"));
					actObj.setHead(actJson.getBoolean("isHead"));

					System.out.println("..........id:" + actJson.getString("id")
							+ "..........name:" + actJson.getString("name"));

					actObj.setNextStatus(parseStatusMap(actJson
							.getJSONArray("nextStatus")));
					actObj.setRoles(parseRoleMap(actJson.getJSONArray("role")));
					actObj.setTransitions(parseTransitions(actJson
							.getJSONArray("transition")));

					// Keying by id is what lets routes and the XML writer find activities by id
					// later.
					activities.put(actObj.getId(), actObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and rethrown so the calling handler still sets flag to
			// false.
			throw e;

		}

		System.out.println("..........Action\u4fe1\u606f\u83b7\u53d6\u6210\u529f");

		return activities;
	}

	/**
	 * Returns a map keyed by route id, and an empty map for a null array. Each route needs "id",
	 * "name", "transition", "priviousId" and a "condition" array with at least two entries.
	 */
	private Map parseRouteMap(JSONArray routeJsonArray, Map activities) {
		System.out
				.println("..........\u83b7\u53d6\u6bcf\u4e2aroute\u4fe1\u606f");

		Map routes = new HashMap();

		if (routeJsonArray != null) {
			int count = routeJsonArray.size();
			for (int i = 0; i < count; i++) {
				JSONObject routeJson = routeJsonArray
						.getJSONObject(i);
				Route r = new Route();

				r.setId(routeJson.getInt("id"));
				r.setName(routeJson.getString("name"));
				r
						.setTransitions(parseTransitions(routeJson
								.getJSONArray("transition")));

				System.out.println("..........id:"
						+ routeJson.getInt("id") + "..............name:"
						+ routeJson.getString("name"));
				// Previous-activity ids are looked up in the activity map just built, so an id
				// with no matching activity is stored with a null value.
				r.setPriviousActivities(parsePreviousActivities(activities,
						routeJson.getJSONArray("priviousId")));
				r.setConditions(buildConditions(activities, routeJson
						.getJSONArray("condition")));

				routes.put(r.getId(), r);
			}
		}

		System.out
				.println("..........route\u4fe1\u606f\u83b7\u53d6\u6210\u529f");
		return routes;
	}

	/**
	 * Uses exactly the first two condition entries and ignores the rest; fewer than two makes
	 * getJSONObject throw. Example: [{id:1},{id:2}] gives Or(activity 1 passed=true, activity 2
	 * passed=true). writeWorkflowXml does not read these conditions; it builds its conditions
	 * element from the previous-activity keys.
	 */
	private Conditions buildConditions(Map activities, JSONArray conditionsJson) {
		JSONObject first = conditionsJson.getJSONObject(0);
		JSONObject second = conditionsJson.getJSONObject(1);

		Condition firstCon = new Condition((Activity) activities
				.get(first.getInt("id")), "passed", "true");
		Condition secondCon = new Condition((Activity) activities.get(second
				.getInt("id")), "passed", "true");

		return new Or(firstCon, secondCon);
	}

	/**
	 * Keys come from getInt, but the lookup uses the raw JSON value, so a lookup succeeds only
	 * when that value equals one of the Integer keys in the activity map.
	 */
	private Map parsePreviousActivities(Map activities, JSONArray costJsonArray) {
		Map priviousActivities = new HashMap();

		if (costJsonArray != null) {

			for (int i = 0; i < costJsonArray.size(); i++) {
				JSONObject previousJson = costJsonArray
						.getJSONObject(i);

				priviousActivities.put(previousJson.getInt("id"),
						(Activity) activities.get(previousJson.get("id")));
			}
		} else {
			return priviousActivities;
		}

		return priviousActivities;
	}

	/**
	 * Unlike the activity and route parsers, this returns null for a null array; the XML writer
	 * checks for null before writing statuses and next statuses. Entries are keyed by id, so the
	 * last of any duplicates wins.
	 */
	private Map parseStatusMap(JSONArray statusJson) {
		Map statuses = null;

		if (statusJson != null) {
			statuses = new HashMap();

			int count = statusJson.size();

			for (int i = 0; i < count; i++) {
				JSONObject stateJson = statusJson.getJSONObject(i);
				Status s = new Status();

				s.setId(stateJson.getInt("id"));
				s.setName(stateJson.getString("name"));

				statuses.put(s.getId(), s);
			}
		} else {
			return statuses;
		}

		return statuses;
	}

	/**
	 * The array must not be null, since size() is called on it directly. Each transition's target
	 * kind is the first character of "target"; an empty string makes charAt(0) throw. In the XML,
	 * a HashSet gives no fixed order for transitions.
	 */
	private Set parseTransitions(JSONArray transitionJson) {
		Set transitions = new HashSet();

		for (int i = 0; i < transitionJson.size(); i++) {
			JSONObject transJson = transitionJson.getJSONObject(i);

			Transition t = new Transition();

			t.setTargetId(transJson.getInt("id"));
			// The XML writer maps 'a' to "activity" and 'r' to "route"; any other character
			// produces a transition-to element with no target attribute.
			t.setTarget(transJson.getString("target").charAt(0));

			transitions.add(t);
		}
		return transitions;

	}

	/**
	 * Reuses parseRoleList and keys the result by role id, so the last of any duplicate ids wins;
	 * it never returns null, which the XML writer relies on for activity roles.
	 */
	private Map parseRoleMap(JSONArray roleJson) {
		Map roles = new HashMap();

		List roleList = parseRoleList(roleJson);

		Role r = null;

		for (Iterator iterator = roleList.iterator(); iterator.hasNext();) {
			r = (Role) iterator.next();
			roles.put(r.getId(), r);
		}
		return roles;
	}

	/**
	 * Each entry needs "id" and "name"; the list keeps array order, and that is the order of
	 * role-define elements in the XML.
	 */
	private List parseRoleList(JSONArray roleJson) {
		System.out.println("..........\u5c01\u88c5\u89d2\u8272");
		List roles = new ArrayList();

		for (int i = 0; i < roleJson.size(); i++) {
			JSONObject r = roleJson.getJSONObject(i);

			Role role = new Role();
			role.setId(r.getInt("id"));
			role.setName(r.getString("name"));

			roles.add(role);
		}

		return roles;
	}

	/**
	 * write workflow xml.
	 * 
	 * @param root
	 *            web application root path
	 * @param workflows
	 *            workflows to write
	 * @param roles
	 *            role definitions
	 * @return true if the file was written
	 * @throws IOException
	 */
	public boolean writeWorkflowXml(String root, List workflows, List roles)
			throws IOException {

		// Stays false unless the document is written and flushed without an exception.
		boolean updateFlag = false;

		System.out.println("..........\u751f\u6210XML");

		// 直接在内存里生成xml
		Document document = DocumentHelper.createDocument();
		// The root element carries the schema-location attributes; the whole document is built in
		// memory before any file is touched.
		Element workFlowSet = document.addElement("workflow-set");
		workFlowSet.addAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		workFlowSet.addAttribute("xsi:noNamespaceSchemaLocation",
				"./simpleworkflow.xsd");

		//
		// 角色信息
		//

		Element root_role_set = workFlowSet.addElement("role-set");

		// A null role list still leaves an empty role-set element in the output.
		if (roles != null) {
			for (Iterator iterator = roles.iterator(); iterator.hasNext();) {
				Role role = (Role) iterator.next();

				Element root_role_set_role = root_role_set
						.addElement("role-define");
				root_role_set_role.addAttribute("id", role.getId().toString());
				root_role_set_role.addAttribute("name", role.getName());
			}
		}

		//
		// workerflow信息
		//

		if (workflows != null) {

			for (Iterator iterator = workflows.iterator(); iterator.hasNext();) {
				Workflow workflow = (Workflow) iterator.next();

				// One workflow element per Workflow, in list order; the status, activity and route
				// sets follow inside it.
				Element root_workflow = workFlowSet.addElement("workflow");
				root_workflow.addAttribute("id", workflow.getId().toString());
				root_workflow.addElement("workflow-name").setText(
						workflow.getName());

				Element rootroot_workflow_status_define = root_workflow
						.addElement("status-define-set");

				// status-define begin
				Map statuses = workflow.getStatuses();

				// With null statuses, the status-define-set element is written empty.
				if (statuses != null) {

					Status s = null;
					Iterator statuses_ite = statuses.entrySet().iterator();
					while (statuses_ite.hasNext()) {
						Map.Entry entry = (Map.Entry) statuses_ite.next();
						s = (Status) entry.getValue();
						Element rootroot_workflow_status_define_sta = rootroot_workflow_status_define
								.addElement("status-define");
						rootroot_workflow_status_define_sta.addAttribute("id",
								s.getId().toString());
						rootroot_workflow_status_define_sta.addAttribute(
								"name", s.getName());
					}

				}

				// status-define end

				// app-data-url，留空
				root_workflow.addElement("app-data-url");

				// activity-set begin
				Map activities = workflow.getActivities();

				Element root_workflow_ac_set = root_workflow
						.addElement("activity-set");

				if (activities != null) {

					Activity temp_activity = null;

					// Ids are sorted so the output order is fixed regardless of HashMap iteration.
					// Example: keys {3, 1, 2} are written as activities 1, 2, 3.
					Integer[] sortedActivities = sortedKeys(activities
							.keySet());

					for (int k = 0; k < sortedActivities.length; k++) {
						temp_activity = (Activity) activities
								.get(sortedActivities[k]);

						Element root_workflow_ac_set_ac = root_workflow_ac_set
								.addElement("activity");
						root_workflow_ac_set_ac.addAttribute("id",
								temp_activity.getId().toString());
						root_workflow_ac_set_ac.addElement("activity-name")
								.setText(temp_activity.getName());
						root_workflow_ac_set_ac.addElement("if-head").setText(
								temp_activity.isHead() + "");

						Element root_workflow_ac_set_ac_sta = root_workflow_ac_set_ac
								.addElement("status");
						root_workflow_ac_set_ac_sta.addAttribute("status-id",
								temp_activity.getId().toString());

						// next status begin

						Map ns = temp_activity.getNextStatus();
						Status s = null;

						// Next-status elements are written in ascending status id, and only when
						// the map is not null.
						if (ns != null) {
							Integer[] sA = sortedKeys(ns.keySet());

							for (int i = 0; i < sA.length; i++) {
								s = (Status) ns.get(sA[i]);
								root_workflow_ac_set_ac.addElement(
										"next-status").addAttribute(
										"status-id", s.getId().toString());
							}
						}

						// next status end

						// role begin
						Map activity_roles = temp_activity.getRoles();

						Role r = null;

                        // getRoles must not be null here; the actor element is written even when
                        // the role map is empty.
                        Integer[] sA = sortedKeys(activity_roles.keySet());

						Element root_workflow_ac_set_ac_ac = root_workflow_ac_set_ac
								.addElement("actor");

						for (int i = 0; i < sA.length; i++) {

							r = (Role) activity_roles.get(sA[i]);

							root_workflow_ac_set_ac_ac.addElement("role")
									.addAttribute("role-id",
											r.getId().toString());
						}
						// role end

						Set to = null;
						Transition t = null;

						// Transitions are emitted only when the activity's next-status map is not
						// null.
						if (ns != null) {
							to = temp_activity.getTransitions();

							if (to != null) {

								Iterator to_ite = to.iterator();

								while (to_ite.hasNext()) {
									t = (Transition) to_ite.next();

									Element root_workflow_ac_set_ac_to = root_workflow_ac_set_ac
											.addElement("transition-to");
									root_workflow_ac_set_ac_to.addAttribute(
											"target-id", t.getTargetId()
													.toString());

									// Target kind 'a' becomes target="activity" and 'r' becomes
									// target="route"; other characters add no target attribute.
									if (t.getTarget() == 'a') {
										root_workflow_ac_set_ac_to
												.addAttribute("target",
														"activity");
									} else if (t.getTarget() == 'r') {
										root_workflow_ac_set_ac_to
												.addAttribute("target", "route");
									}
								}

							}
						}
					}
				}
				// activity-set

				Map routes = workflow.getRoutes();

				Element root_workflow_route_set = root_workflow
						.addElement("route-set");

				if (routes != null) {

					Route r = null;

					// Routes are written in ascending id order for the same reason as activities.
					Integer[] sortedRoutes = sortedKeys(routes.keySet());

					for (int j = 0; j < sortedRoutes.length; j++) {
						r = (Route) routes.get(sortedRoutes[j]);

						Element root_workflow_route_set_route = root_workflow_route_set
								.addElement("route");

						root_workflow_route_set_route.addAttribute("id", r
								.getId().toString());
						root_workflow_route_set_route.addElement("route-name")
								.addText(r.getName());

						Set to = r.getTransitions();

						if (to != null) {

							Iterator to_ite = to.iterator();
							while (to_ite.hasNext()) {
								Transition t = (Transition) to_ite.next();

								Element root_workflow_route_set_to = root_workflow_route_set_route
										.addElement("transition-to");
								root_workflow_route_set_to.addAttribute(
										"target-id", t.getTargetId()
												.toString());

								if (t
										.getTarget() == 'a') {
									root_workflow_route_set_to.addAttribute(
											"target", "activity");
								} else if (t.getTarget() == 'r') {
									root_workflow_route_set_to.addAttribute(
											"target", "route");
								}
							}
						}

						Map priviousActivity = r.getPriviousActivities();

						// For each previous activity in ascending id order, this writes one
						// privious-activity element and then one nested condition requiring
						// passed=true. Example: previous keys {2, 1} give elements for 1 and 2,
						// and an xor holding two conditions for activities 1 and 2.
						if (priviousActivity != null) {

							Activity a = null;
							Element root_workflow_route_set_route_pa = null;
							Element root_workflow_route_set_cons = null;

							Element root_workflow_route_set_cons_or_activity = null;

							Integer[] pre = sortedKeys(priviousActivity
									.keySet());

							for (int k = 0; k < pre.length; k++) {
								a = (Activity) priviousActivity.get(pre[k]);

								root_workflow_route_set_route_pa = root_workflow_route_set_route
										.addElement("privious-activity");
								root_workflow_route_set_route_pa
										.addAttribute("activity-id", a.getId()
												.toString());
							}

							root_workflow_route_set_cons = root_workflow_route_set_route
									.addElement("conditions");

							Element root_workflow_route_set_cons_or = root_workflow_route_set_cons
									.addElement("xor");

							for (int k = 0; k < pre.length; k++) {
								root_workflow_route_set_cons_or_activity = root_workflow_route_set_cons_or
										.addElement("conditions");
								root_workflow_route_set_cons_or_activity
										.addElement("activity-id").setText(
												pre[k].toString());
								root_workflow_route_set_cons_or_activity
										.addElement("attribute-name").setText(
												"passed");
								root_workflow_route_set_cons_or_activity
										.addElement("attribute-value").setText(
												"true");
							}
						}
					}
				}
			}
		}

		System.out.println("..........XML\u751f\u6210\u6210\u529f\uff1a"
				+ workFlowSet.toString());

		// The live file always has this fixed name under the given web root.
		String filePathRag = "/WEB-INF/BugWorkflow.xml";

		OutputStream fos = null;
		XMLWriter writer = null;
		try {

			String basePath = root.concat(filePathRag);

			// The backup name puts the current date-time string between "BugWorkflow_" and ".xml"
			// in the same folder.
			String targetPath = root.concat("/WEB-INF/BugWorkflow").concat("_")
					.concat(
							com.ixvavex.testcenter.util.CommonUtils
									.currentDateTimeString())
					.concat(".xml");

			// 先备份旧文件，再写入新文件
			new File(basePath).renameTo(new File(targetPath));

			// The old file was renamed to the backup just before this, and the rename's boolean
			// result is ignored, so a missing old file does not stop the write; FileOutputStream
			// then creates a new file at basePath.
			fos = new FileOutputStream(new File(basePath));

			// XMLWriter 指定输出文件以及格式
			OutputFormat format = OutputFormat.createPrettyPrint();
			// The encoding set here is both declared in the XML header and used for the bytes, and
			// pretty printing indents the nested elements.
			format.setEncoding("UTF-8");

			writer = new XMLWriter(fos, format);
			writer.write(document);
			writer.flush();



			// Reached only after write and flush succeed; any earlier exception is printed and
			// leaves the result false. An IOException from close in the finally block still leaves
			// the method, as its signature allows.
			updateFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (writer != null) {
				writer.close();
			}
		}

		return updateFlag;
	}


    /**
     * Copies the keys into an Integer array and sorts them ascending with a pairwise exchange
     * sort, O(n²). Keys must be non-null Integers: other types fail on toArray and null fails on
     * unboxing. Example [3, 1, 2]: i=0 swaps 3 and 1 to give [1, 3, 2], and i=1 swaps 3 and 2 to
     * give [1, 2, 3].
     */
    private Integer[] sortedKeys(Set set) {
        Integer array[] = new Integer[set.size()];
        set.toArray(array);

        int size = set.size();

        Integer temp;
        for (int i = 0; i < size; i++)
            for (int j = i + 1; j < size; j++)
                if (array[i] > array[j]) {
                    temp = array[j];
                    array[j] = array[i];
                    array[i] = temp;
                }

        return array;
    }

	/**
	 * Builds a request in the shape parseRoleList and parseSingleWorkflow expect: nine roles, and
	 * one workflow with id 2 that has four statuses, five activities, four routes and a "path"
	 * key.
	 */
	public JSONObject createSampleData() {

		System.out.println("..........\u5f00\u59cb\u5c01\u88c5\u6570\u636e");

		JSONObject output = new JSONObject();

		JSONArray test = new JSONArray();

		// Role ids 1 to 9, each named "test" plus its id.
		for (int i = 1; i < 10; i++) {
			JSONObject j = new JSONObject();
			j.put("id", i);
			j.put("name", "test" + i);
			test.add(j);
		}

		output.put("role", test);

		JSONArray workflows = new JSONArray();

		JSONObject n = new JSONObject();
		n.put("id", 2);
		n.put("name", "BugManagement1");

		JSONArray stas = new JSONArray();

		for (int j = 1; j < 5; j++) {
			JSONObject state = new JSONObject();
			state.put("id", j);
			state.put("name", "status" + j);
			stas.add(state);
		}

		n.put("status", stas);

		JSONArray activities = new JSONArray();

		for (int i = 1; i < 6; i++) {
			JSONObject ac = new JSONObject();
			ac.put("id", i);
			ac.put("name", "Activity" + i);

			boolean ifHead = false;
			// Only activity 1 is marked as head.
			if (i == 1) {
				ifHead = true;
			}

			ac.put("isHead", ifHead);

			JSONArray nextStatus = new JSONArray();
			// Each activity gets next statuses i and i+1; for example, activity 3 gets statuses 3
			// and 4.
			for (int j = i; j < i + 2; j++) {
				JSONObject s = new JSONObject();
				s.put("id", j);
				// The name is stored as a number; parseStatusMap reads it with getString, which
				// yields its text form.
				s.put("name", j);

				nextStatus.add(s);

			}

			ac.put("nextStatus", nextStatus);

			JSONArray rol = new JSONArray();

			for (int j = 1; j < 5; j++) {
				JSONObject r = new JSONObject();
				r.put("id", j);
				r.put("name", "role");
				rol.add(r);
			}

			ac.put("role", rol);

			JSONArray trans = new JSONArray();

			for (int j = 1; j < 3; j++) {
				JSONObject s = new JSONObject();
				s.put("id", j);
				if (j == 1) {
					// A char is stored; getString returns its text, and parseTransitions takes its
					// first character back.
					s.put("target", 'a');
				} else {
					s.put("target", 'r');
				}

				trans.add(s);

			}

			ac.put("transition", trans);
			activities.add(ac);
		}

		n.put("activity", activities);

		JSONArray routes = new JSONArray();

		for (int i = 1; i < 5; i++) {
			JSONObject route = new JSONObject();
			route.put("id", i);
			route.put("name", "route" + i);

			JSONArray trans = new JSONArray();
			// This loop runs once, with j=1, so every route gets a single transition targeting
			// activity 1.
			for (int j = 1; j < 2; j++) {
				JSONObject s = new JSONObject();
				s.put("id", j);
				if (j == 1) {
					s.put("target", 'a');
				} else {
					s.put("target", 'r');
				}

				trans.add(s);
			}

			route.put("transition", trans);

			JSONArray conditions = new JSONArray();

			JSONObject r = new JSONObject();
			r.put("id", 1);

			JSONObject r1 = new JSONObject();
			r1.put("id", 2);

			conditions.add(r);
			conditions.add(r1);

			// Previous ids 1 and 2 match activities 1 and 2 created above, so
			// parsePreviousActivities finds both.
			route.put("priviousId", conditions);

			JSONArray conditionArray = new JSONArray();

			JSONObject con1 = new JSONObject();
			JSONObject con2 = new JSONObject();
			con1.put("id", 1);
			con2.put("id", 2);

			conditionArray.add(con1);
			conditionArray.add(con2);
			// Exactly two entries, the number buildConditions reads.
			route.put("condition", conditionArray);

			routes.add(route);
		}

		n.put("route", routes);

		workflows.add(n);

		output.put("workflow", workflows);

		output.put("path", "d:/");

		System.out.println("..........\u5c01\u88c5\u6210\u529f");
		

		return output;
	}

	/**
	 * Runs the add path once on the sample data and discards the returned JSON.
	 */
	public static void main(String[] args) {
		WorkflowController wc = new WorkflowController();
		wc.addWorkflow(wc.createSampleData());
	}

}
