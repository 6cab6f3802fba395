/*
 * Gathers the workflow resources that defect handling needs and builds new bug records. listRoles
 * takes a workflow from the engine and follows the transitions out of one of its activities. It
 * steps once through any route to reach further activities and returns each distinct role on those
 * activities. Each role carries a label from a pick list that is loaded lazily into the shared
 * labels map. hasRole tests a role against the activity at index 1, and toBugTable copies request
 * JSON into a new BugTable, filling the other fields with fixed defaults.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.CommonUtils;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

/**
 * 
 * 得到缺陷工作流所需要的资源. 
 * 例如拥有某个环节所需的角色,某个权限能否访问某个环节等.
 * 
 */
public class WorkflowBugBuilder extends BaseController {
	/**
	 * index-label
	 */
	protected HashMap labels = new HashMap();

	/**
	 * Fills labels from the user_table_access_level pick list, keyed by item index. It runs only
	 * while the map is empty, so later calls reuse the entries from the first load.
	 */
	private void loadLabels(Integer projectunit_id) {
		if (labels.size() == 0) {
			List result = new PickListDAO().queryForProjectPLMemos(
					"user_table_access_level", projectunit_id);
			Iterator it = result.iterator();
			while (it.hasNext()) {
				PickListItem pi = (PickListItem) it.next();
				labels.put(pi.getIndex(), pi.getDesc());
			}
		}
	}

	
	/**
	 * 列出某个环节所有涉及的角色
	 * 
	 * @param flow
	 *            工作流模型
	 * @param activityIndex
	 *            环节序号
	 * @param projectunit_id
	 */
	public JSONArray listRoles(int flow, int activityIndex,
			Integer projectunit_id) {

		// Labels must be loaded first, because each role's label is read from this map further
		// down.
		loadLabels(projectunit_id);
		JSONArray json = new JSONArray();
		List activityIds = new ArrayList();// 记录目标是活动的列表
		Workflow workFlow = (Workflow) Engine.getInstance().getWorkFlow().get(
				flow);

		// 计算出目标是活动的列表
		Activity activity = workFlow.getActivities().get(
				activityIndex);
		// Each transition points either to an activity ('a') or to a route ('r'); transitions with
		// any other target kind are ignored.
		Set ts = activity.getTransitions();
		Iterator it = ts.iterator();

		while (it.hasNext()) {
			Transition t = (Transition) it.next();
			char target = t.getTarget();
			int target_id = t.getTargetId();

			if (target == 'r')// 如果是路由,再算算有没有活动
			{
				// Only one level of routing is followed: transitions from this route that lead to
				// another route are not expanded.
				Route route = workFlow.getRoutes().get(target_id);
				Set ts_of_route = route.getTransitions();
				Iterator it_ts_of_route = ts_of_route.iterator();

				while (it_ts_of_route.hasNext()) {
					Transition t_ts_of_route = (Transition) it_ts_of_route
							.next();
					char target_r = t_ts_of_route.getTarget();
					if (target_r == 'a')// 如果是活动就记录
					{
						if (!activityIds.contains(t_ts_of_route.getTargetId()))// 防止重复
						{
							activityIds.add(t_ts_of_route.getTargetId());
						}
					}
				}
			} else if (target == 'a')// 如果是活动就记录
			{
				if (!activityIds.contains(target_id))// 防止重复
				{
					activityIds.add(target_id);
				}
			}
		}

		// 收集这些活动涉及的角色
		List roleIds = new ArrayList();// 防止重复的列表
		// Reuses the iterator variable, this time over the collected target activity ids, which
		// are Integers boxed from getTargetId.
		it = activityIds.iterator();
		while (it.hasNext()) {
			int actIndex = ((Integer) it.next()).intValue();

			Activity activityObj = workFlow.getActivities().get(
					actIndex);

			// A target id with no matching activity in the workflow is skipped instead of failing.
			if (activityObj == null) {
				continue;
			}

			Map roles = activityObj.getRoles();
			Set roleSet = roles.entrySet();
			Iterator it2 = roleSet.iterator();

			// 记录信息
			while (it2.hasNext()) {
				Map.Entry entry = (Map.Entry) it2.next();
				Role role = (Role) entry.getValue();

				// roleIds keeps roles unique across all target activities. For example, if
				// activities 3 and 4 both hold role 5, it is output once, with the label stored
				// under key 5, or null if the pick list has no such index.
				if (!roleIds.contains(role.getId())) {
					JSONObject json2 = new JSONObject();
					json2.put("id", role.getId());
					json2.put("label", labels.get(role.getId()));
					json.add(json2);
					roleIds.add(role.getId());
				}
			}
		}

		// Each element is an object with "id" and "label", in the order the activities and their
		// role entries were visited.
		return json;
	}

	/**
	 * 某个角色是否属于工作流的第二个环节.
	 * 
	 * @param flow
	 *            工作流模型
	 * @param userRole
	 *            角色编码
	 */
	public boolean hasRole(Integer flow, Integer userRole) {
		boolean flag = false;
		Workflow workFlow = (Workflow) Engine.getInstance().getWorkFlow().get(
				flow);
		// The result is true only when the role map of the activity at index 1 has userRole as a
		// key.
		Activity activity2 = workFlow.getActivities().get(1);
		Map roles = activity2.getRoles();
		if (roles.containsKey(userRole)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Builds a new BugTable that has not been saved, using the bug form's JSON. Keys other than
	 * bug_cycle_id must be present, and the short-valued fields must hold numeric text, or the
	 * getters and Short.parseShort throw.
	 */
	protected BugTable toBugTable(JSONObject json) throws ParseException {

		BugTable bugTable = new BugTable();
		bugTable.setProjectId(json.getInt("projectId"));
		bugTable.setReporterId(json.getInt("userId"));
		// Submitted and last-updated times are both set to the current date for a new record.
		bugTable.setDateSubmitted(CommonUtils.nowDate());
		bugTable.setLastUpdated(CommonUtils.nowDate());
		bugTable.setCategoryId(json.getInt("bug_table_category"));
		bugTable.setCategory(json.getString("category"));

		bugTable.setBugnewid(0);
		bugTable.setCaseId(json.getInt("fk_case_id"));

		bugTable.setPlatform(" ");

		bugTable.setBugTextId(0);

		bugTable.setReproducibility(Short.parseShort(json
				.getString("bug_table_reproducibility")));
		bugTable.setSeverity(Short.parseShort(json
				.getString("bug_table_severity")));
		bugTable.setPriority(Short.parseShort(json
				.getString("bug_table_priority")));
		// bug_cycle_id is optional: when the key is missing, the cycle id is an empty string
		// instead of an exception.
		bugTable.setCycleId(json.get("bug_cycle_id") == null ? "" : json
				.getString("bug_cycle_id"));

		// An empty deadline leaves the deadline unset; otherwise parseSqlDate may throw the
		// declared ParseException.
		String deadline = json.getString("bug_table_deadline");
		if (deadline != null && !"".equals(deadline)) {
			bugTable.setDeadline(CommonUtils.parseSqlDate(deadline));
		}
		
		bugTable.setProfileId(json.getInt("profile"));
		
		bugTable.setOs("");
		// The run case id is stored in the OS build field.
		bugTable.setOsBuild(json.getString("runCaseId"));

		bugTable.setHandlerId(Short.parseShort(json
				.getString("bug_table_handler_id")));
		// In both cc and alias, each double-dash sequence is replaced by a single hyphen.
		bugTable.setCc_id(json.getString("bug_table_cc_id").replaceAll("——",
				"-"));

		bugTable.setAlias(json.getString("bug_table_alias").replaceAll("——",
				"-"));

		bugTable.setSummary(json.getString("bug_table_summary"));
		// The remaining fields get fixed starting values: resolution 1 and status 1; duplicate,
		// projection, eta, view state, sponsorship and sticky 0; and "0" for the version and build
		// strings.
		bugTable.setDuplicateId(0);
		bugTable.setResolution(Short.parseShort("1"));
		bugTable.setProjection(Short.parseShort("0"));
		bugTable.setEta(Short.parseShort("0"));
		bugTable.setVersion("0");
		bugTable.setFixedInVersion("0");
		bugTable.setBuild("0");
		bugTable.setViewState(Short.parseShort("0"));
		bugTable.setSponsorshipTotal(0);
		bugTable.setSticky(Byte.parseByte("0"));

		bugTable.setStatus(Short.parseShort("1"));
		return bugTable;
	}
}
