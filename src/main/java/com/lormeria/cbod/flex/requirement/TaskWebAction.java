/*
 * Turns JSON requests from a front end into calls on a task and bug query service and a user
 * lookup, and maps the returned records back into JSON. Most handlers read typed fields from the
 * request, make one service call, and copy each returned object or String[] row into a JSONObject
 * by fixed getter or index. Many of them also report the outcome in a "flag" field. Adding and
 * updating a task both go through buildTask, which maps request keys onto a CaseInfo. updateTask
 * also loads the stored task and diffs it with compareTasks, producing ListQuery change entries
 * whose layout queryTaskHistory reads back. Review handlers turn numeric status codes into
 * localized labels through LanguageBundle.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.BugOperationService;
import com.lormeria.cbod.flex.api.UserTableDao;
import com.lormeria.cbod.flex.cache.CaseInfo;
import com.lormeria.cbod.flex.cache.ListQuery;
import com.lormeria.cbod.flex.cache.NodeInfo;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.CommandService;
import com.norvono.dbi.PickListDAO;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Each handler takes the request as a JSONObject and returns JSON. In most handlers, failures
 * inside the try block are caught and reported in the result rather than thrown to the caller.
 */
public class TaskWebAction implements CommandService {
	/**
	 * The error handlers below log only the exception message, not the stack trace.
	 */
	Logger logger = org.apache.log4j.Logger.getLogger( CaseController.class );
	/**
	 * Fetched once per instance from the DataServices singleton. Every task query, write, history
	 * and review call in this class goes through it.
	 */
	private BugOperationService taskService = DataServices.getInstance().getQueryDao();
	/**
	 * User lookup from the DataLookups singleton; only queryUsers uses it.
	 */
	private UserTableDao userService = DataLookups.getInstance().getUserTableDao();

	/**
	 * 显示stage列表
	 * 
	 * @param params
	 * @return
	 */
	public JSONObject loadTasks(JSONObject params) {
		// Returns flag, taskList (one page of tasks) and total. If a request key is missing or the
		// service throws, the catch sets flag to false and errorInfo to "load_Task_fail", and keys
		// set before the failure remain.
		JSONObject json = new JSONObject();
		// flag is set up front and overwritten only on failure, so callers must check it before
		// trusting taskList or total.
		json.put("flag", true);
		try {
			JSONArray taskList;
			JSONObject task;
			// getInt and getString throw JSONException when a key is absent or cannot be
			// converted, and that lands in the catch below.
			int projectId = params.getInt("projectId");
			String userName = params.getString("userName");
			Integer pageIndex = params.getInt("pageIndex");
			Integer pageCount = params.getInt("pageCount");
			taskList = new JSONArray();
			// The CaseInfo serves only as a filter. The request's loadFlag travels in its priority
			// slot, and the same filter object is passed to the total call below so the page and
			// the total use the same criteria.
			CaseInfo filter = new CaseInfo();
			filter.setPriority(params.getInt("loadFlag"));
			// pageIndex and pageCount are passed straight through, so paging is done by the
			// service.
			List tasks = taskService.findBugs(filter,
					userName, projectId, pageIndex, pageCount);
			// A null result yields an empty taskList rather than an error.
			if (tasks != null) {
				CaseInfo stage;
				for (Iterator iter = tasks.iterator(); iter.hasNext();) {
					stage = (CaseInfo) iter.next();
					task = new JSONObject();
					// CaseInfo getters are reused for task fields under different names, e.g.
					// sortNo becomes id, ownerId becomes taskId and score becomes priority.
					// buildTask applies the reverse mapping, so a change here must be mirrored
					// there.
					task.put("id", stage.getSortNo());
					task.put("taskId", stage.getOwnerId());
					task.put("taskName", stage.getOwnerName());
					task.put("taskTimeLimit", stage.getLevel());
					task.put("taskTimeLimitType", stage.getParentId());
					task.put("percent", stage.getStatus());
					task.put("priority", stage.getScore());
					// Dates are written with CommonUtils.formatDate, and buildTask reads the same
					// keys with CommonUtils.parseSqlDate.
					task.put("startDate", CommonUtils.formatDate(stage
							.getStartDate()));
					task.put("endDate", CommonUtils.formatDate(stage
							.getEndDate()));
					task.put("endDate", CommonUtils.formatDate(stage
							.getEndDate()));
					task.put("taskLastDateLimit", CommonUtils
							.formatDate(stage.getDueDate()));
					task.put("taskDateType", stage.getVersion());
					task.put("taskDateLimit", CommonUtils.formatDate(stage
							.getUpdateTime()));
					task.put("taskType", stage.getRank());
					task.put("taskState", stage.getFlag());
					task.put("creator", stage.getDescription());
					task.put("principal", stage.getLabel());
					task.put("remark", stage.getTag());
					taskList.add(task);
				}
			}
			// total comes from a second service call with the same filter, user and project, an
			// empty condition and no paging. Its intValue() is what the client sees as total.
			json.put("total", taskService.addBug(filter, userName, projectId,"")
					.intValue());
			json.put("taskList", taskList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "load_Task_fail");
		}
		return json;
	}

	/**
	 * 显示stage列表
	 * 
	 * @param params
	 * @return
	 */
	public JSONObject loadTasksByField(JSONObject params) {
		// Works like loadTasks, except the request's condition string is passed both to the page
		// query and to the total call, so the two are restricted by the same keyword.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			JSONArray taskList;
			JSONObject task;
			int projectId = params.getInt("projectId");
			String userName = params.getString("userName");
			Integer pageIndex = params.getInt("pageIndex");
			Integer pageCount = params.getInt("pageCount");
			taskList = new JSONArray();
			CaseInfo filter = new CaseInfo();
			filter.setPriority(params.getInt("loadFlag"));

			// condition is required; a missing key fails the whole request with "load_Task_fail".
			String condition = params.getString("condition");
			List tasks = taskService.findBugsByKeyword(filter,
					userName, projectId, pageIndex, pageCount,condition);
			if (tasks != null) {
				CaseInfo stage;
				for (Iterator iter = tasks.iterator(); iter.hasNext();) {
					stage = (CaseInfo) iter.next();
					task = new JSONObject();
					// Same field mapping as loadTasks; keep the two loops in step with each other
					// and with buildTask.
					task.put("id", stage.getSortNo());
					task.put("taskId", stage.getOwnerId());
					task.put("taskName", stage.getOwnerName());
					task.put("taskTimeLimit", stage.getLevel());
					task.put("taskTimeLimitType", stage.getParentId());
					task.put("percent", stage.getStatus());
					task.put("priority", stage.getScore());
					task.put("startDate", CommonUtils.formatDate(stage
							.getStartDate()));
					task.put("endDate", CommonUtils.formatDate(stage
							.getEndDate()));
					task.put("endDate", CommonUtils.formatDate(stage
							.getEndDate()));
					task.put("taskLastDateLimit", CommonUtils
							.formatDate(stage.getDueDate()));
					task.put("taskDateType", stage.getVersion());
					task.put("taskDateLimit", CommonUtils.formatDate(stage
							.getUpdateTime()));
					task.put("taskType", stage.getRank());
					task.put("taskState", stage.getFlag());
					task.put("creator", stage.getDescription());
					task.put("principal", stage.getLabel());
					task.put("remark", stage.getTag());
					taskList.add(task);
				}
			}
			// Passing condition here keeps total consistent with the filtered page rather than
			// with the whole project.
			json.put("total", taskService.addBug(filter, userName, projectId,condition)
					.intValue());
			json.put("taskList", taskList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "load_Task_fail");
		}
		return json;
	}

	/**
	 * 读取项目人员列表
	 * 
	 * @param params
	 * @return
	 */
	public JSONObject queryUsers(JSONObject params) {
		// Returns userList for the project, converted by toUserArray. errorInfo "load_users_fail"
		// covers a missing projectId and a failing lookup.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			int projectId = params.getInt("projectId");
			List userList = userService.listTableNames(projectId);
			// toUserArray returns null for a null list instead of an empty array.
			json.put("userList", toUserArray(userList));
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "load_users_fail");
		}
		return json;
	}

	/**
	 * 转换成前台要求的JSONArray格式
	 * 
	 * @param userList
	 * @return
	 */
	private JSONArray toUserArray(List userList) {
		// Maps each UserTable to an id equal to the username and a label of the form realname
		// [username]. For example, realname "Tester" and username "t01" give the label "Tester
		// [t01]".
		JSONArray userArray = new JSONArray();
		if (userList == null) {
			return null;
		}
		UserTable table;
		JSONObject userJs;
		for (Iterator iter = userList.iterator(); iter.hasNext();) {
			table = (UserTable) iter.next();
			userJs = new JSONObject();
			userJs.put("id", table.getUsername());
			// concat is called on getRealname(), so a null real name throws NullPointerException,
			// which queryUsers turns into flag false.
			userJs.put("label", table.getRealname().concat(" [")
					.concat(table.getUsername()).concat("]"));
			userArray.add(userJs);
		}
		return userArray;
	}

	/**
	 * 新增任务项
	 * 
	 * @param taskParam
	 * @return
	 */
	public JSONObject addTask(JSONObject taskParam) {
		// Builds a CaseInfo from the request and passes it to the service with the project id. It
		// then reads sortNo and ownerId from that same object after the call and returns them as
		// id and taskId.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			CaseInfo task = buildTask(taskParam);
			taskService.updateState(task, taskParam
					.getInt("projectId"));
			json.put("id", task.getSortNo());
			json.put("taskId", task.getOwnerId());
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "add_task_fail");
		}
		return json;
	}

	/**
	 * 拼装stage
	 * 
	 * @param taskParam
	 * @return
	 * @throws ParseException
	 */
	private CaseInfo buildTask(JSONObject taskParam) throws ParseException {
		// Every scalar key read here is required, since getString and getInt throw on a missing
		// key and parseSqlDate declares ParseException. One bad field therefore aborts the whole
		// add or update.
		CaseInfo stage = new CaseInfo();
		stage.setOwnerName(taskParam.getString("taskName"));
		stage.setTag(taskParam.getString("remark"));
		stage.setLabel(taskParam.getString("principal"));
		stage.setLevel(taskParam.getInt("taskTimeLimit"));
		stage.setParentId(taskParam.getInt("taskTimeLimitType"));
		// rank carries the request's taskType, matching the taskType output in loadTasks.
		stage.setRank(taskParam.getInt("taskType"));// taskType
		stage.setStatus(taskParam.getInt("percent"));
		stage.setScore(taskParam.getInt("priority"));
		stage.setStartDate(CommonUtils.parseSqlDate(taskParam
				.getString("startDate")));
		stage.setEndDate(CommonUtils.parseSqlDate(taskParam
				.getString("endDate")));
		stage.setDueDate(CommonUtils.parseSqlDate(taskParam
				.getString("taskLastDateLimit")));
		stage.setVersion(taskParam.getInt("taskDateType"));
		stage.setUpdateTime(CommonUtils.parseSqlDate(taskParam
				.getString("taskDateLimit")));
		stage.setFlag(taskParam.getInt("taskState"));
		// The creator (description) is taken from the requesting userName, not from a "creator"
		// key, so it reflects whoever sent the request.
		stage.setDescription(taskParam.getString("userName"));
		// Both array keys must be present for getJSONArray; the null checks below only guard the
		// loops.
		JSONArray preceding = taskParam.getJSONArray("preceding");
		JSONArray resource = taskParam.getJSONArray("resource");
		
		JSONObject tempObj;
		int num;
		if (preceding != null) {
			// Each preceding entry contributes its "id" as an item id, in array order; extra keys
			// in the entry are ignored.
			num = preceding.size();
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					tempObj = preceding.getJSONObject(i);
					stage.addItemId(tempObj.getInt("id"));
				}
			}
		}

		if (resource != null) {
			num = resource.size();
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					// Each resource entry becomes a NodeInfo: name maps to name, unit to weight,
					// and type to level.
					tempObj = resource.getJSONObject(i);
					NodeInfo node = new NodeInfo();
					node.setName(tempObj.getString("name"));
					node.setWeight(tempObj.getInt("unit"));
					node.setLevel(tempObj.getInt("type"));
					stage.addNode(node);
				}
			}
		}
		
		return stage;
	}

	/**
	 * 更新stage
	 * 
	 * @param taskParam
	 * @return
	 */
	public JSONObject updateTask(JSONObject taskParam) {
		// Loads the stored task by id and project, rebuilds the task from the request, diffs the
		// two, and hands the new task plus the change list to the service along with the user
		// name. errorInfo is "update_task_fail" on any exception.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			Integer id = taskParam.getInt("id");
			String userName = taskParam.getString("userName");
			// compareTasks dereferences this object directly, so a null result ends in the catch
			// block.
			CaseInfo oldTask = taskService.loadSession(id, taskParam.getInt("projectId"));

			CaseInfo newTask = buildTask(taskParam);
			// The id must be set before compareTasks, because every history entry takes its task
			// id from newTask.getSortNo().
			newTask.setSortNo(id);

			List updateList = compareTasks(oldTask, newTask);
			taskService.saveBugList(newTask, updateList, userName,
					taskParam.getInt("projectId"));
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "update_task_fail");
		}
		return json;
	}

	/**
	 * 比较两个任务
	 * 
	 * @param oldTask
	 * @param newTask
	 * @return
	 */
	public List compareTasks(CaseInfo oldTask, CaseInfo newTask) {
		// Emits one ListQuery per changed field. pageSize holds the task id, total holds a field
		// code, title holds the old value and remark the new value; code 14 carries its text in
		// note instead. Codes: 1 name, 2 time limit, 3 percent, 4 priority, 5 start, 6 end, 7 due
		// date, 8 date type, 9 date limit, 11 state, 12 remark, 13 principal.
		List list = new ArrayList(20);
		ListQuery his;
		// The comparison calls equals on the stored value, so these fields are expected to be
		// non-null on the old task; only the due date and update time are null-checked.
		if (!oldTask.getOwnerName()
				.equals(newTask.getOwnerName())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(1);
			his.setTitle(oldTask.getOwnerName());
			his.setRemark(newTask.getOwnerName());
			list.add(his);
		}
		// Numeric fields are compared with equals and stored as their toString(), e.g. a level
		// going from 3 to 5 yields title "3" and remark "5".
		if (!oldTask.getLevel().equals(
				newTask.getLevel())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(2);
			his.setTitle(oldTask.getLevel().toString());
			his.setRemark(newTask.getLevel().toString());
			list.add(his);
		}
		if (!oldTask.getStatus().equals(
				newTask.getStatus())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(3);
			his.setTitle(oldTask.getStatus().toString());
			his.setRemark(newTask.getStatus().toString());
			list.add(his);
		}
		if (!oldTask.getScore().equals(newTask.getScore())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(4);
			his.setTitle(oldTask.getScore().toString());
			his.setRemark(newTask.getScore().toString());
			list.add(his);
		}
		if (!oldTask.getStartDate().equals(newTask.getStartDate())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(5);
			his.setTitle(oldTask.getStartDate().toString());
			his.setRemark(newTask.getStartDate().toString());
			list.add(his);
		}
		if (!oldTask.getEndDate().equals(newTask.getEndDate())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(6);
			his.setTitle(oldTask.getEndDate().toString());
			his.setRemark(newTask.getEndDate().toString());
			list.add(his);
		}
		// A due date change is recorded only when both sides are non-null, so setting a previously
		// empty date, or clearing one, adds no entry.
		if (oldTask.getDueDate() != null && newTask.getDueDate() != null
				&& !oldTask.getDueDate().equals(newTask.getDueDate())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(7);
			his.setTitle(oldTask.getDueDate().toString());
			his.setRemark(newTask.getDueDate().toString());
			list.add(his);
		}
		if (!oldTask.getVersion().equals(newTask.getVersion())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(8);
			his.setTitle(oldTask.getVersion().toString());
			his.setRemark(newTask.getVersion().toString());
			list.add(his);
		}
		// Same rule as the due date: no entry unless both update times are present.
		if (oldTask.getUpdateTime() != null && newTask.getUpdateTime() != null
				&& !oldTask.getUpdateTime().equals(newTask.getUpdateTime())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(9);
			his.setTitle(oldTask.getUpdateTime().toString());
			his.setRemark(newTask.getUpdateTime().toString());
			list.add(his);
		}

		// Entries are appended in the order of these checks, so code 13 comes before 11 and 12 in
		// the list.
		if (!oldTask.getLabel().equals(newTask.getLabel())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(13);
			his.setTitle(oldTask.getLabel());
			his.setRemark(newTask.getLabel());
			list.add(his);
		}
		if (!oldTask.getFlag().equals(newTask.getFlag())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(11);
			his.setTitle(oldTask.getFlag().toString());
			his.setRemark(newTask.getFlag().toString());
			list.add(his);
		}
		if (!oldTask.getTag().equals(newTask.getTag())) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(12);
			his.setTitle(oldTask.getTag());
			his.setRemark(newTask.getTag());
			list.add(his);
		}

		// Diffs the preceding-task id lists into a text note instead of separate entries.
		StringBuffer buf = new StringBuffer();
		if (oldTask.getItems() != null) {
			List oList = oldTask.getItems();
			if (newTask.getItems() != null
					&& newTask.getItems().size() != 0) {
				List nList = newTask.getItems();
				// The copy of the new ids is taken before removeAll changes nList in place. It is
				// needed afterwards to compute which old ids were removed.
				List tempList = new ArrayList(nList.size());
				for (Iterator iter = nList.iterator(); iter.hasNext();) {
					tempList.add(iter.next());
				}
				// Example: old [3,5] and new [5,7] leave nList as [7], the added ids.
				nList.removeAll(oList);// 新增的前告任务
				buf = formatPrecedingIds(nList, 0);

				// Continuing the example, oList becomes [3], the removed ids. Both parts are
				// joined by a newline, and either part may be empty.
				oList.removeAll(tempList);// 新删除的前告任务
				buf.append("\n")
						.append(formatPrecedingIds(oList, 1));
			} else {
				// 显示旧的前续任务表
				buf = formatPrecedingIds(oList, 0);
			}
		} else if (newTask.getItems() != null) {
			// 显示新的前续任务表
			buf = formatPrecedingIds(newTask.getItems(), 0);
		}
		// The code 14 entry keeps the combined text in note and leaves title and remark unset.
		if (buf.length() > 0) {
			his = new ListQuery();
			his.setPageSize(newTask.getSortNo());
			his.setTotal(14);
			his.setNote(buf.toString());
			list.add(his);
		}
		return list;
	}

	/**
	 * 格式化前续任务Id
	 * 
	 * @param list
	 * @param type
	 *            0：新增 1：删除
	 * @return
	 */
	private StringBuffer formatPrecedingIds(List list, int type) {
		// Builds comma-separated text with a prefix chosen by type: 0 gives the add prefix and any
		// other value gives the delete prefix. An empty list gives an empty buffer.
		Iterator iter;
		Object id;
		StringBuffer bf = new StringBuffer();
		for (iter = list.iterator(); iter.hasNext();) {
			id = iter.next();
			if (bf.length() == 0) {
				if (type == 0) {
					bf.append("add preceding task Id：").append(id);
				} else {
					bf.append("delete preceding task Id：").append(id);
				}
			}
			bf.append(",").append(id);
		}
		return bf;
	}

	/**
	 * 删除stage
	 * 
	 * @param param
	 * @return
	 */
	public JSONObject deleteTask(JSONObject param) {
		// Passes id, userName and projectId to the service; errorInfo is "delete_task_fail" on a
		// missing key or a service failure.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			Integer id = param.getInt("id");
			taskService.deleteBugLink(id, userName, projectId);
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "delete_task_fail");
		}
		return json;
	}

	public JSONObject ping(JSONObject taskParam) {
		// Does not read the request; it only answers with flag true.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		return json;
	}

	/**
	 * 读取历史记录
	 * 
	 * @param params
	 * @return
	 */
	public JSONObject queryTaskHistory(JSONObject params) {
		// Maps each ListQuery back to named fields. total becomes type (the field code set in
		// compareTasks), title becomes initValue, remark becomes updateValue, note becomes remark,
		// code becomes updateUser, and createTime becomes updateDate.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			Integer projectId = params.getInt("projectId");
			JSONArray taskList = new JSONArray();
			Integer taskId = params.getInt("id");
			Vector taskHistory = taskService.listBugsByProject(taskId,
					projectId);
			// A null result yields an empty historyList.
			if (taskHistory != null) {
				ListQuery pl;
				JSONObject task;
				for (Iterator it = taskHistory.iterator(); it.hasNext();) {
					pl = (ListQuery) it.next();
					task = new JSONObject();
					task.put("type", pl.getTotal());
					task.put("initValue", pl.getTitle());
					task.put("updateValue", pl.getRemark());
					task.put("remark", pl.getNote());
					task.put("updateUser", pl.getCode());
					task.put("updateDate", CommonUtils.formatDate(pl
							.getCreateTime()));
					taskList.add(task);
				}
			}
			json.put("historyList", taskList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "load_task_history_fail");
		}
		return json;
	}

	public JSONObject acknowledge(JSONObject taskParam) {
		// Like ping, it ignores the request and only answers with flag true.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		return json;
	}

	public JSONObject reportSuccess(JSONObject taskParam) {
		// Also request-independent; it only answers with flag true.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		return json;
	}

	/**
	 * 批量读取前续任务
	 * 
	 * @param params
	 * @return
	 */
	public JSONObject queryTasksName(JSONObject params) {
		// Resolves the requested preceding-task ids to taskId/taskName pairs under precedingList.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			JSONArray taskList = new JSONArray();
			JSONArray ptIds = params.getJSONArray("taskIds");
			Integer projectId = params.getInt("projectId");
			List paramsList = new ArrayList(ptIds.size());
			JSONObject param;
			for (int i = 0; i < ptIds.size(); i++) {
				param = ptIds.getJSONObject(i);
				// Entries whose taskId is 0 are dropped before the lookup, e.g.
				// [{taskId:4},{taskId:0}] sends only [4].
				if (param.getInt("taskId") != 0) {
					paramsList.add(param.getInt("taskId"));
				}
			}
			Vector taskHistory = taskService.listBugsByIds(paramsList,
					projectId);
			CaseInfo pl;
			JSONObject task;
			// A null result from the service ends in the catch block, which sets flag false but,
			// unlike most handlers, adds no errorInfo.
			for (Iterator it = taskHistory.iterator(); it.hasNext();) {
				pl = (CaseInfo) it.next();
				task = new JSONObject();
				task.put("taskId", pl.getOwnerId());
				task.put("taskName", pl.getOwnerName());
				taskList.add(task);
			}
			json.put("precedingList", taskList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
		}
		return json;
	}

	/**
	 * 获取任务的相关表
	 * 
	 * @param local
	 * @return
	 */
	public JSONObject queryTaskEditInfo(JSONObject local) {
		// Puts the two returned Vectors into the JSON as they are, so how their elements appear is
		// left to json-lib's conversion of those objects.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			Integer taskId = local.getInt("id");
			Integer projectId = local.getInt("projectId");
			Vector result = taskService.listBugAttachments(taskId,
					projectId);
			Vector preList = taskService
					.listBugHistory(taskId, projectId);
			json.put("resourceList", result);
			json.put("preList", preList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "load_task_edit_fail");
		}
		return json;
	}

	public JSONObject queryReqTask(JSONObject local, String locale) {
		// Each row is a String[] whose first five entries are the id, name, theme, review id and
		// review status id. On an exception the trace is printed and the JSON is returned without
		// reqTaskArr and without any flag.
		JSONObject json = new JSONObject();
		String reqId = null;
		String reqName = null;
		try {
			Vector result = taskService.listBugComments(local
					.getInt("projectId"), local
					.getInt("userId"));
			JSONArray reqArr = new JSONArray();
			for (int i = 0; i < result.size(); i++) {
				JSONObject reqJson = new JSONObject();
				reqJson.put("reqId", ((String[]) result.get(i))[0]);
				reqJson.put("reqName", ((String[]) result.get(i))[1]);
				reqJson.put("reqTheme", ((String[]) result.get(i))[2]);
				reqJson.put("revId", ((String[]) result.get(i))[3]);
				reqJson.put("revStatuId", ((String[]) result.get(i))[4]);
				// The status id was stored as a string; json-lib's getInt converts it when it is
				// numeric.
				String strReview = LanguageBundle.translate(
						"taskManagerServiceImpl.review", locale);
				String strReviewed = LanguageBundle.translate(
						"taskManagerServiceImpl.reviewed", locale);
				reqJson.put("reqStatu", reqJson.getInt("revStatuId") == 0 ? strReview : strReviewed);
				String strReject = LanguageBundle.translate(
						"taskManagerServiceImpl.reject", locale);
				// Label rule: 0 gives the review label, 2 gives the reject label, and anything
				// else the reviewed label. For example, 2 first gets the reviewed label at the
				// line above and is then overwritten with the reject label here.
				reqJson.put("reqStatu", reqJson.getInt("revStatuId") == 2 ? strReject : reqJson.getString("reqStatu"));
				reqArr.add(reqJson);
			}
			json.put("reqTaskArr", reqArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 读取需求详情
	 * 
	 * @param params
	 * @param locale
	 * @return
	 */
	public JSONObject queryReqBaseInfo(JSONObject params, String locale) {
		// Uses only the first row, an Object[] of ten columns in fixed order; columns 4 and 7 must
		// be java.sql.Date for the casts. json is replaced only after every put succeeds, so an
		// empty result or a bad column returns an empty object.
		JSONObject json = new JSONObject();
		try {
			Vector result = taskService.listBugsByName(params
					.getInt("projectId"), params.getInt("reqId"),
					locale);
			JSONObject reqJ = new JSONObject();
			reqJ.put("reqId", ((Object[]) result.get(0))[0]);
			// The same first column is exposed under both reqId and ID.
			reqJ.put("ID", ((Object[]) result.get(0))[0]);
			reqJ.put("reqName", ((Object[]) result.get(0))[1]);
			reqJ.put("reqPriority", ((Object[]) result.get(0))[2]);
			reqJ.put("reqRBT", ((Object[]) result.get(0))[3]);
			reqJ.put("reqCreatedDate", CommonUtils
					.formatDate((java.sql.Date) ((Object[]) result.get(0))[4]));
			reqJ.put("reqCreated", ((Object[]) result.get(0))[5]);
			reqJ.put("reqLastMender", ((Object[]) result.get(0))[6]);
			reqJ.put("reqLastModifiedDate", CommonUtils
					.formatDate((java.sql.Date) ((Object[]) result.get(0))[7]));
			reqJ.put("reqRemark", ((Object[]) result.get(0))[8]);
			reqJ.put("reqState", ((Object[]) result.get(0))[9]);
			json = reqJ;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return json;
	}

	public JSONObject queryReqReviewInfo(JSONObject local, String locale) {
		// Each row is a String[] of at least seven entries. Status labels follow the same
		// 0/2/other rule as queryReqTask.
		JSONObject json = new JSONObject();
		List reviewId = null;
		List operateList = null;
		try {
			Vector reObject = taskService.countBugs(local.getInt("projectId"),
					local.getInt("reqId"), local.getInt("userId"));
			JSONArray reArr = new JSONArray();
			for (int i = 0; i < reObject.size(); i++) {
				JSONObject reObj = new JSONObject();
				reObj.put("reId", ((String[]) reObject.get(i))[0]);
				reObj.put("reStatuId", ((String[]) reObject.get(i))[1]);
				String strReview = LanguageBundle.translate(
						"taskManagerServiceImpl.review", locale);
				String strReviewed = LanguageBundle.translate(
						"taskManagerServiceImpl.reviewed", locale);
				reObj.put("reStatu", reObj.getInt("reStatuId") == 0 ? strReview : strReviewed);
				String strReject = LanguageBundle.translate(
						"taskManagerServiceImpl.reject", locale);
				reObj.put("reStatu", reObj.getInt("reStatuId") == 2 ? strReject : reObj.getString("reStatu"));
				reObj.put("reRemark", ((String[]) reObject.get(i))[2]);
				reObj.put("reDate", ((String[]) reObject.get(i))[3]);
				reObj.put("reqId", ((String[]) reObject.get(i))[4]);
				reObj.put("userName", ((String[]) reObject.get(i))[5]);
				reObj.put("falg", ((String[]) reObject.get(i))[6]);
				reArr.add(reObj);
			}
			json.put("reqReviewArr", reArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject queryReqSceneInfo(JSONObject local) {
		// Maps each ten-column String[] row to one scene object under reqSceneArr. Exceptions are
		// only printed, leaving the JSON without the array.
		JSONObject json = new JSONObject();
		try {
			Vector scObject = taskService.listBugTags(local.getInt("projectId"),
					local.getInt("reqId"));
			JSONArray scArr = new JSONArray();
			for (int i = 0; i < scObject.size(); i++) {
				JSONObject scObj = new JSONObject();
				scObj.put("sceneId", ((String[]) scObject.get(i))[0]);
				scObj.put("sceneName", ((String[]) scObject.get(i))[1]);
				scObj.put("sceneDesc", ((String[]) scObject.get(i))[2]);
				scObj.put("sceneRBT", ((String[]) scObject.get(i))[3]);
				scObj.put("sceneComplexity", ((String[]) scObject.get(i))[4]);
				scObj.put("sceneTargetSource", ((String[]) scObject.get(i))[5]);
				String strfileNmaes = ((String[]) scObject.get(i))[6];
				scObj.put("sceneFileName", strfileNmaes);
				scObj.put("sceneMaster", ((String[]) scObject.get(i))[7]);
				scObj.put("sceneCreatedUser", ((String[]) scObject.get(i))[8]);
				scObj.put("sceneCreatedDate", ((String[]) scObject.get(i))[9]);
				scArr.add(scObj);
			}
			json.put("reqSceneArr", scArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject queryReqCaseInfo(JSONObject local) {
		// Maps each ten-column String[] row to one case object under reqCaseArr. Column 0 is
		// exposed as reqId.
		JSONObject json = new JSONObject();
		try {
			Vector caseObject = taskService.listBugOwners(local.getInt("projectId"),
					local.getInt("reqId"));
			JSONArray caseArr = new JSONArray();
			for (int i = 0; i < caseObject.size(); i++) {
				JSONObject caseObj = new JSONObject();
				caseObj.put("reqId", ((String[]) caseObject.get(i))[0]);
				caseObj.put("sceneName", ((String[]) caseObject.get(i))[1]);
				caseObj.put("sceneDesc", ((String[]) caseObject.get(i))[2]);
				caseObj.put("caseId", ((String[]) caseObject.get(i))[3]);
				caseObj.put("caseName", ((String[]) caseObject.get(i))[4]);
				caseObj.put("caseDescription", ((String[]) caseObject.get(i))[5]);
				caseObj.put("caseRBT", ((String[]) caseObject.get(i))[6]);
				caseObj.put("caseIsInvalidation", ((String[]) caseObject.get(i))[7]);
				caseObj.put("caseAuditingState", ((String[]) caseObject.get(i))[8]);
				caseObj.put("bc", ((String[]) caseObject.get(i))[9]);
				caseArr.add(caseObj);
			}
			json.put("reqCaseArr", caseArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject queryReqBugInfo(JSONObject local) {
		// Maps each String[] row by fixed index into one bug object under reqBugArr.
		JSONObject json = new JSONObject();
		try {
			Vector bugObject = taskService.listBugVersions(local.getInt("projectId"),
					local.getInt("reqId"));
			JSONArray bugObjectArr = new JSONArray();
			for (int i = 0; i < bugObject.size(); i++) {
				JSONObject bugObj = new JSONObject();
				bugObj.put("sceneId", ((String[]) bugObject.get(i))[0]);
				bugObj.put("sceneName", ((String[]) bugObject.get(i))[1]);
				bugObj.put("caseId", ((String[]) bugObject.get(i))[2]);
				bugObj.put("caseName", ((String[]) bugObject.get(i))[3]);
				bugObj.put("bugId", ((String[]) bugObject.get(i))[4]);
				bugObj.put("bugAlias", ((String[]) bugObject.get(i))[5]);
				bugObj.put("statusDesc", ((String[]) bugObject.get(i))[6]);
				bugObj.put("resoDesc", ((String[]) bugObject.get(i))[7]);
				bugObj.put("severityDesc", ((String[]) bugObject.get(i))[8]);
				bugObj.put("priorityDesc", ((String[]) bugObject.get(i))[9]);
				bugObj.put("dateSubmitted", ((String[]) bugObject.get(i))[9]);
				bugObj.put("lastUpdated", ((String[]) bugObject.get(i))[9]);
				bugObj.put("reporter", ((String[]) bugObject.get(i))[9]);
				bugObj.put("handler", ((String[]) bugObject.get(i))[9]);
				bugObjectArr.add(bugObj);
			}
			json.put("reqBugArr", bugObjectArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject saveReqReviewInfo(JSONObject local) {
		// All five request fields are required. flag is set to true only after the service call
		// returns, and to false if it or a getInt throws.
		JSONObject json = new JSONObject();
		try {
			taskService.updateBugField(Integer
					.valueOf(local.getInt("projectId")),
					Integer.valueOf(local.getInt("reqId")), Integer
							.valueOf(local.getInt("userId")), Integer
							.valueOf(local.getInt("reviewStatus")), local
							.getString("reviewRemark"));
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject queryCaseTask(JSONObject local, String locale) {
		// Unlike queryReqTask, there is no reject case here: status 0 gives the review label and
		// any other value, 2 included, gives the reviewed label.
		JSONObject json = new JSONObject();
		String id = null;
		String caseName = null;
		try {
			Vector result = taskService.listBugReviews(local
					.getInt("projectId"), local
					.getInt("userId"));

			JSONArray caseArr = new JSONArray();
			for (int i = 0; i < result.size(); i++) {
				JSONObject caseJson = new JSONObject();
				caseJson.put("caseId", ((String[]) result.get(i))[0]);
				caseJson.put("caseTableName", ((String[]) result.get(i))[1]);
				caseJson.put("caseName", ((String[]) result.get(i))[2]);
				caseJson.put("cevId", ((String[]) result.get(i))[3]);
				caseJson.put("cevStatuId", ((String[]) result.get(i))[4]);
				String strReview = LanguageBundle.translate(
						"taskManagerServiceImpl.review", locale);
				String strReviewed = LanguageBundle.translate(
						"taskManagerServiceImpl.reviewed", locale);
				caseJson.put("cevStatu", caseJson.getInt("cevStatuId") == 0 ? strReview : strReviewed);
				caseArr.add(caseJson);
			}
			json.put("caseTaskArr", caseArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject queryBugTask(JSONObject local) {
		// Each row is a String[] of at least sixteen entries, copied by fixed index into one bug
		// object under bugTaskArr.
		JSONObject json = new JSONObject();
		try {
			Vector caseObject = taskService.listBugLinks(local
					.getInt("projectId"), local
					.getInt("userId"));
			JSONArray caseArr = new JSONArray();
			for (int i = 0; i < caseObject.size(); i++) {
				JSONObject caseJson = new JSONObject();
				caseJson.put("bugId", ((String[]) caseObject.get(i))[0]);
				caseJson.put("bugNewId", ((String[]) caseObject.get(i))[1]);
				caseJson.put("bugAlias", ((String[]) caseObject.get(i))[2]);
				caseJson.put("bugSummary", ((String[]) caseObject.get(i))[3]);
				caseJson.put("serverityDesc",
						((String[]) caseObject.get(i))[4]);
				caseJson.put("resoDesc", ((String[]) caseObject.get(i))[5]);
				caseJson.put("statusDesc", ((String[]) caseObject.get(i))[6]);
				caseJson.put("reporter", ((String[]) caseObject.get(i))[7]);
				caseJson.put("reportedDate", ((String[]) caseObject.get(i))[8]);
				caseJson.put("bugPriority", ((String[]) caseObject.get(i))[9]);
				caseJson.put("bugSeverity", ((String[]) caseObject.get(i))[10]);
				caseJson.put("bugReproducibility",
						((String[]) caseObject.get(i))[11]);
				caseJson.put("bugCategory", ((String[]) caseObject.get(i))[12]);
				caseJson.put("bugDeadline", ((String[]) caseObject.get(i))[13]);
				caseJson.put("bugLastUpdated",
						((String[]) caseObject.get(i))[14]);
				caseJson.put("bugCaseId", ((String[]) caseObject.get(i))[15]);
				caseArr.add(caseJson);
			}
			json.put("bugTaskArr", caseArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject queryUserInfo(JSONObject params) {
		// Has no try block, so lookup failures and missing keys propagate to the caller. Each user
		// map must hold non-null userid, username and accesslevel, or toString throws; label and
		// username both carry the username.
		JSONObject result = new JSONObject();
		JSONObject joUser = null;
		List list = PickListDAO.getUserInfoListByProjectId(params.getInt("projectId"));
		Map map = null;
		JSONArray lisArr = new JSONArray();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			map = (Map) iter.next();
			joUser = new JSONObject();
			joUser.put("userid", map.get("userid").toString());
			joUser.put("label", map.get("username").toString());
			joUser.put("username", map.get("username").toString());
			joUser.put("accesslevel", map.get("accesslevel").toString());
			lisArr.add(joUser);
		}
		result.put("userArr", lisArr);
		return result;
	}

	public JSONArray filterUsers(int projectId, Map sMap) {
		JSONObject joUser;
		// Keeps the project users whose id appears as a key in sMap, in the order of the project
		// user list. A null sMap gives an empty array.
		JSONArray lisArr = new JSONArray();
		List list = PickListDAO.getUserInfoListByProjectId(projectId);
		Map map = null;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			map = (Map) iter.next();
			if (sMap != null) {
				for (Iterator it = sMap.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					// Keys and user ids are compared as parsed ints, so "7" and 7 match; a
					// non-numeric key throws NumberFormatException.
					if (Integer.parseInt(entry.getKey().toString()) == Integer
							.parseInt(map.get("userid").toString())) {
						joUser = new JSONObject();
						joUser.put("userid", map.get("userid").toString());
						joUser.put("label", map.get("username").toString());
						joUser.put("username", map.get("username").toString());
						joUser.put("accesslevel", map.get("accesslevel")
								.toString());
						lisArr.add(joUser);
					}
				}
			}
		}
		return lisArr;
	}

	public JSONObject createTask(JSONObject local) {
		// Passes 1 and 0 as fixed values in the first two slots, where editReviewTask passes 2 and
		// the request's taskId. Whatever the service returns is exposed as taskId.
		JSONObject json = new JSONObject();
		DateFormat d = DateFormat.getDateInstance();
		try {
			json
					.put("taskId", taskService.createBugRecord(1, 0, local
							.getInt("projectId"), local
							.getString("taskName"),
							local.getInt("linkType"), local
									.getString("taskCreator"), local
									.getString("startTime"), local
									.getString("endTime"), local
									.getInt("status"), local
									.getString("taskDesc"), local
									.getJSONArray("moduleIdArr"), local
									.getJSONArray("userIdArr")));
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject queryReviewTask(JSONObject local) {
		// Expects the result map to hold "obj" (a map with moduleInfo, userInfo and reviewInfo),
		// "id" and "linkType". A missing "obj" throws and the catch sets flag to false.
		JSONObject json = new JSONObject();
		try {
			Map taskMap = taskService.getBugSummary(
					local.getInt("projectId"), local
							.getInt("taskId"));
			Map moduleMap = (Map) ((Map) taskMap.get("obj")).get("moduleInfo");
			Map userMap = (Map) ((Map) taskMap.get("obj"))
					.get("userInfo");
			List reviewModuleList = (List) ((Map) taskMap.get("obj"))
					.get("reviewInfo");
			JSONArray moduleArr = new JSONArray();
			if (moduleMap != null) {
				for (Iterator it = moduleMap.entrySet().iterator(); it
						.hasNext();) {
					JSONObject mO = new JSONObject();
					Map.Entry entry = (Map.Entry) it.next();
					// For each module entry, id is the key and label the value, and showLabel
					// combines them as value[key], e.g. key 12 with value "Login" gives
					// "Login[12]".
					mO.put("id", entry.getKey());
					mO.put("label", entry.getValue());
					mO.put("showLabel", entry.getValue() + "["
							+ entry.getKey() + "]");
					moduleArr.add(mO);
				}
			}
			JSONArray reArr = new JSONArray();
			if (reviewModuleList != null) {
				for (Iterator iter = reviewModuleList.iterator(); iter
						.hasNext();) {
					// Review entries are normalised to Integer through their string form, so "5"
					// and a Long 5 both become 5.
					reArr.add(Integer.valueOf(Integer.parseInt(iter.next().toString())));
				}
			}
			// A missing id or linkType is sent as an empty string rather than omitted.
			json.put("linkId", taskMap.get("id") == null ? "" : taskMap
					.get("id"));
			json.put("linkType", taskMap.get("linkType") == null ? ""
					: taskMap.get("linkType"));
			json.put("moduleArr", moduleArr);
			// userArr lists the project users whose ids are keys of userInfo, via filterUsers.
			json.put("userArr", filterUsers(local
					.getInt("projectId"), userMap));
			json.put("reviewArr", reArr);
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject queryReviewTaskByUser(JSONObject local, String locale) {
		// Status 0 gets the review label, 1 the audit label and 2 the reject label; any other
		// value leaves statusLabel unset. A null status throws and sets flag false.
		JSONObject json = new JSONObject();
		try {
			Map taskMap = taskService.getBugStatistics(
					local.getInt("projectId"), local
							.getInt("taskId"), local
							.getInt("userId"));
			List moduleList = (List) taskMap.get("obj");
			List moduleNameList = null;
			Iterator iter;
			Map map;
			JSONObject mO;
			JSONArray moduleArr = new JSONArray();
			if (moduleList != null) {
				for (iter = moduleList.iterator(); iter.hasNext();) {
					mO = new JSONObject();
					map = (Map) iter.next();
					mO.put("id", map.get("moduleId"));
					mO.put("label", map.get("moduleName"));
					mO.put("showLabel", map.get("moduleName") + "["
							+ map.get("moduleId") + "]");
					mO.put("status", map.get("status"));

					if (map.get("status").toString().equals("0")) {
						mO
								.put("statusLabel", LanguageBundle.translate(
										"taskManagerServiceImpl.review", locale));
					}
					if (map.get("status").toString().equals("1")) {
						mO
								.put("statusLabel", LanguageBundle.translate(
										"taskManagerServiceImpl.audit",	locale));
					}
					if (map.get("status").toString().equals("2")) {
						mO
								.put("statusLabel", LanguageBundle.translate(
										"taskManagerServiceImpl.reject",locale));
					}
					mO.put("desc", map.get("remark"));
					moduleArr.add(mO);
				}
			}
			json.put("linkId", taskMap.get("id") == null ? "" : taskMap
					.get("id"));
			json.put("linkType", taskMap.get("linkType") == null ? ""
					: taskMap.get("linkType"));
			json.put("moduleArr", moduleArr);
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject editReviewTask(JSONObject local) {
		// linkId and both arrays are read before the try block, so a missing key throws to the
		// caller instead of returning flag false. JSONArray implements List, which is why the
		// plain List assignments work.
		JSONObject json = new JSONObject();
		int linkId = local.getInt("linkId");
		List moduleList = local.getJSONArray("moduleIdArr");
		List userList = local.getJSONArray("userIdArr");
		try {
			// 环节不存在时新建
			if (linkId == -1 || linkId < -1) {
				if (moduleList.size() > 0 && userList.size() > 0) {
					taskService.createBugRecord(2, local
							.getInt("taskId"), local
							.getInt("projectId"), local
							.getString("taskName"),
							local.getInt("linkType"), local
									.getString("taskCreator"), local
									.getString("startTime"), local
									.getString("endTime"), local
									.getInt("status"),
							local.getString("taskDesc"),
							local.getJSONArray("moduleIdArr"),
							local.getJSONArray("userIdArr"));
				}
			}
			if (linkId > -1 && moduleList.size() < 0 && userList.size() < 0) {
				taskService.updateBugSimple(local
						.getInt("projectId"), local
						.getInt("linkId"),
						local.getInt("linkType"),
						local.getInt("taskId"),
						local.getString("startTime"), local
								.getString("endTime"),
						local.getInt("status"), local.getString("taskDesc"));
			}
			// With an existing link and non-empty module and user arrays, the full record
			// including both arrays goes to the service.
			if (linkId > -1 && moduleList.size() > 0 && userList.size() > 0) {
				taskService.updateBugRecord(local
						.getInt("projectId"), local
						.getInt("linkId"),
						local.getInt("linkType"),
						local.getInt("taskId"),
						local.getString("startTime"), local
								.getString("endTime"),
						local.getInt("status"), local.getString("taskDesc"),
						local.getJSONArray("moduleIdArr"), local
								.getJSONArray("userIdArr"));
			}
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject reviewTask(JSONObject local) {
		// Sends the project, user, link type and the raw reviewModuleList array to the service;
		// flag reports whether it threw.
		JSONObject json = new JSONObject();
		try {
			taskService.assignBugs(local
					.getInt("projectId"), local
					.getInt("userId"), local
					.getInt("linkType"), local
					.getJSONArray("reviewModuleList"));
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject deleteReviewTask(JSONObject local) {
		// Passes projectId and taskId to the service; flag reports whether the call threw.
		JSONObject json = new JSONObject();
		try {
			taskService.resetBugState(local
					.getInt("projectId"), local
					.getInt("taskId"));
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject queryTaskUserReviewInfo(JSONObject local, String locale) {
		// Groups review rows by module in two passes. The first pass creates one module object
		// with an empty userArr per distinct moduleId; the second appends each row's user status
		// to its module. Because users are added only in the second pass, a repeated moduleId
		// overwriting its object in the first pass loses nothing.
		JSONObject json = new JSONObject();
		JSONObject ju = null;
		try {
			List reviewInfo = taskService.listBugFlags(local
					.getInt("projectId"), local
					.getInt("taskId"));
			List userList = PickListDAO
					.getUserInfoListByProjectId(local
							.getInt("projectId"));
			Map moduleMap = new HashMap();
			Map userMap = null;
			Map moduleOfUserMap = null;
			for (Iterator iter = reviewInfo.iterator(); iter.hasNext();) {
				userMap = (Map) iter.next();
				// userName is found by matching ids against the project user list and written into
				// the row map itself. A row with no matching user gets no userName, and the
				// toString further down then throws, ending with flag false.
				for (Iterator it = userList.iterator(); it.hasNext();) {
					moduleOfUserMap = (Map) it.next();
					if (Integer.parseInt(userMap.get("userId").toString()) == Integer
							.parseInt(moduleOfUserMap.get("userid").toString())) {
						userMap.put("userName", moduleOfUserMap.get("username")
								.toString());
					}
				}
				ju = new JSONObject();
				ju.put("moduleId", userMap.get("moduleId"));
				ju.put("moduleName", userMap.get("moduleName"));
				ju.put("moduleLabel", userMap.get("moduleName") + "["
						+ userMap.get("moduleId") + "]");
				ju.put("userArr", new JSONArray());
				// Modules are keyed by the string form of moduleId, so numeric and string ids of
				// equal value share one entry.
				moduleMap.put(userMap.get("moduleId").toString(), ju);
			}
			for (Iterator iterator = reviewInfo.iterator(); iterator.hasNext();) {
				userMap = (Map) iterator.next();
				ju = (JSONObject) moduleMap.get(userMap.get("moduleId")
						.toString());
				JSONObject jsonuser = new JSONObject();
				jsonuser.put("userId", userMap.get("userId").toString());
				jsonuser.put("status", userMap.get("status").toString());
				// Status 0 gets the review label, 1 the reviewed label and 2 the reject label;
				// other values leave statusLabel unset.
				if (userMap.get("status").toString().equals("0")) {
					jsonuser
							.put("statusLabel", LanguageBundle.translate(
									"taskManagerServiceImpl.review", locale));
				}
				if (userMap.get("status").toString().equals("1")) {
					jsonuser
							.put("statusLabel",	LanguageBundle.translate(
											"taskManagerServiceImpl.reviewed",locale));
				}
				if (userMap.get("status").toString().equals("2")) {
					jsonuser
							.put("statusLabel", LanguageBundle.translate(
									"taskManagerServiceImpl.reject", locale));
				}
				jsonuser.put("remark", userMap.get("remark").toString());
				jsonuser.put("userName", userMap.get("userName").toString());
				((JSONArray) ju.get("userArr")).add(jsonuser);
			}
			JSONArray reviewArr = new JSONArray();
			// moduleMap is a HashMap, so the module order in reviewArr does not follow the order
			// of the service rows.
			for (Iterator it = moduleMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				reviewArr.add(entry.getValue());
			}
			json.put("reviewArr", reviewArr);
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}
}
