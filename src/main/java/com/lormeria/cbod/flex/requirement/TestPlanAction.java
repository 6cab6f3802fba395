/*
 * Serves a JSON request layer for test plans: each public method reads its parameters from a
 * JSONObject, calls the shared planService, and reshapes the returned entities or rows into JSON
 * or a TcPlanReportBean. Plans and cycles are rendered two levels deep, with each item carrying a
 * children array. The create, update, delete and list methods for plans, cycles and cycle sets
 * share one result shape: flag starts true and is set false, with an errorInfo code, when a name
 * check or the service call fails. The reporting methods turn case rows with states 0, 2 and 3
 * into not-run, passed and failed counts, derive a state for each requirement, and format
 * percentage strings. The bug queries build a raw SQL string from the request type and pass it to
 * the service.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.tcPlan.reportBean.TcPlanReportBean;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.service.TestPlanActionApi;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.api.TestPlanService;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TestPlanAction extends BaseController implements TestPlanActionApi {
	/**
	 * Service obtained through the DataServices singleton when the action is created; every
	 * request method on this instance goes through this one reference.
	 */
	private TestPlanService planService = DataServices.getInstance().getUserDao();
	Logger logger = Logger.getLogger(TestPlanAction.class);

	/**
	 * Sets the inherited filterId to 1; updatePlan and getAttributeValueByReqId pass it to
	 * getPlanCounters to choose which attribute counters are loaded.
	 */
	public TestPlanAction() {
		filterId = 1;
	}

	/**
	 * Lists a project's plans, each with its direct children, as JSON under returnInfo. Plans and
	 * children get the same eleven keys, and the four dates are formatted by
	 * CommonUtils.formatDate. Only one level of children is read, so deeper plans are not emitted.
	 * Any exception, including a missing projectId, sets flag false and errorInfo load_plan_fail.
	 */
	public JSONObject loadPlan(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			int project_id = jo.getInt("projectId");
			List<TestPlan> plans = planService.listPlansByProject(project_id);
			JSONArray arr = new JSONArray();
			// Null and empty results both skip the loop, so a successful call still sends an empty
			// array rather than leaving returnInfo out.
			if (plans != null && plans.size() > 0) {
				for (TestPlan p : plans) {
					JSONObject data = new JSONObject();
					data.put("pkId", p.getPkId());
					data.put("name", p.getPlanName());
					data.put("esti_start", CommonUtils.formatDate(p.getEstiStartDate()));
					data.put("esti_end", CommonUtils.formatDate(p.getEstiEndDate()));
					data.put("fact_start", CommonUtils.formatDate(p.getFactStartDate()));
					data.put("fact_end", CommonUtils.formatDate(p.getFactEndDate()));
					data.put("desc", p.getDesc());
					data.put("tier", p.getTier());
					data.put("mp", p.getMp());
					data.put("cr", p.getCr());
					data.put("hj", p.getHj());
					// Children reuse the parent's key names so both levels can be read alike; a
					// null children list becomes an empty array.
					JSONArray children_arr = new JSONArray();
					List<TestPlan> children_list = p.getChildren();
					if (children_list != null) {
						for (TestPlan e : children_list) {
							JSONObject children_data = new JSONObject();
							children_data.put("pkId", e.getPkId());
							children_data.put("name", e.getPlanName());
							children_data.put("esti_start", CommonUtils.formatDate(e.getEstiStartDate()));
							children_data.put("esti_end", CommonUtils.formatDate(e.getEstiEndDate()));
							children_data.put("fact_start", CommonUtils.formatDate(e.getFactStartDate()));
							children_data.put("fact_end", CommonUtils.formatDate(e.getFactEndDate()));
							children_data.put("desc", e.getDesc());
							children_data.put("tier", e.getTier());
							children_data.put("mp", e.getMp());
							children_data.put("cr", e.getCr());
							children_data.put("hj", e.getHj());
							children_arr.add(children_data);
						}
					}
					data.put("children", children_arr);
					arr.add(data);
				}
			}
			out.put("returnInfo", arr);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "load_plan_fail");
		}
		return out;
	}

	/**
	 * Returns a bare array of id/versionName pairs, one per plan from listPlansByUser, in the
	 * order the service returns them. Unlike the flag-wrapped methods, nothing is caught here: a
	 * missing projectId or a service failure reaches the caller, as declared by throws Exception.
	 */
	@Override
	public JSONArray listPlanVersions(JSONObject jo) throws Exception {
		JSONArray jsonArr = new JSONArray();
		List<TestPlan> testPlans = planService.listPlansByUser(jo.getInt("projectId"));
		JSONObject object = null;
		for (int i = 0; i < testPlans.size(); i++) {
			object = new JSONObject();
			TestPlan testPlan = testPlans.get(i);
			object.put("id", testPlan.getPkId());
			object.put("versionName", testPlan.getPlanName());
			jsonArr.add(object);
		}
		return jsonArr;
	}

	/**
	 * Fetches one plan by project and plan id and flattens it with longer key names than loadPlan,
	 * such as estimateStartDate rather than esti_start. The ids are read before the try, so a
	 * missing key throws to the caller. A failure inside the try, for example a null plan, leaves
	 * only flag false in the result and prints the stack trace.
	 */
	public JSONObject getTestPlanById(JSONObject jo) {
		JSONObject jsonRet = new JSONObject();
		Integer projectId = jo.getInt("projectId");
		Integer testPlanId = jo.getInt("testPlanId");
		TestPlan plan;
		try {
			plan = planService.getTestPlan(projectId, testPlanId);
			jsonRet.put("id", plan.getPkId());
			jsonRet.put("name", plan.getPlanName());
			jsonRet.put("estimateStartDate", CommonUtils.formatDate(plan.getEstiStartDate()));
			jsonRet.put("estimateEndDate", CommonUtils.formatDate(plan.getEstiEndDate()));
			jsonRet.put("factStartDate", CommonUtils.formatDate(plan.getFactStartDate()));
			jsonRet.put("factEndDate", CommonUtils.formatDate(plan.getFactEndDate()));
			jsonRet.put("description", plan.getDesc());
			jsonRet.put("mp", plan.getMp());
			jsonRet.put("cr", plan.getCr());
			jsonRet.put("hj", plan.getHj());
			jsonRet.put("flag", true);
		} catch (Exception e) {
			jsonRet.put("flag", false);
			e.printStackTrace();
		}
		return jsonRet;
	}

	/**
	 * Lists the cycles of a plan within a project, each with one level of child cycles. Every
	 * entry carries its name, formatted start and end dates, description, type and state.
	 */
	public JSONObject loadCycle(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			int plan_id = jo.getInt("planId");
			Integer projectId = jo.getInt("projectId");
			List<TestPlanCycle> cycles = planService.listPlanCyclesByPlan(plan_id,projectId);
			JSONArray arr = new JSONArray();
			if (cycles != null && cycles.size() > 0) {
				for (TestPlanCycle tp : cycles) {
					JSONObject data = new JSONObject();
					data.put("pkId", tp.getPkId());
					data.put("name", tp.getName());
					data.put("start", CommonUtils.formatDate(tp.getStartDate()));
					data.put("end", CommonUtils.formatDate(tp.getEndDate()));
					data.put("desc", tp.getDescription());
					data.put("type", tp.getCycleType());
					data.put("state", tp.getCycleState());
					List<TestPlanCycle> children_cycles = tp.getChildren();
					JSONArray childArr = new JSONArray();
					if (children_cycles != null) {
						for (TestPlanCycle child : children_cycles) {
							JSONObject childData = new JSONObject();
							childData.put("pkId", child.getPkId());
							childData.put("name", child.getName());
							childData.put("start", CommonUtils.formatDate(child.getStartDate()));
							childData.put("end", CommonUtils.formatDate(child.getEndDate()));
							childData.put("desc", child.getDescription());
							childData.put("type", child.getCycleType());
							childData.put("state", child.getCycleState());
							childArr.add(childData);
						}
					}
					data.put("children", childArr);
					arr.add(data);
				}
			} else {
				// Early exit for a null or empty cycle list: flag is already true and returnInfo
				// is never set on this path, whereas loadPlan sends an empty array in the same
				// case.
				return out;
			}
			out.put("returnInfo", arr);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "load_cycle_fail");
		}
		return out;
	}

	/**
	 * Creates a plan after checking its name. checkPlanName receives id 0 because the plan has no
	 * key yet. A true answer is reported as name_already_exist and nothing is saved. Otherwise the
	 * estimated dates are parsed to timestamps, and the creating user and current time are stamped
	 * on the plan.
	 */
	public JSONObject addPlan(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			Integer projectId = jo.getInt("projectId");
			String planName = jo.getString("planName");
			String tier = jo.getString("tier");
			boolean flag = planService.checkPlanName(planName, 0, tier, projectId);
			if (!flag) {
				String start_date = jo.getString("startDate");
				String end_date = jo.getString("endDate");
				String desc = jo.getString("desc");
				String user_name = jo.getString("userName");
				String mp = jo.getString("mp");
				String cr = jo.getString("cr");
				String hj = jo.getString("hj");
				Integer planType = jo.getInt("planType");
				// Only the estimated dates are set on creation; the actual start and end dates are
				// left unset here, and updatePlan is the method in this class that sets them.
				TestPlan plan = new TestPlan();
				plan.setPlanName(planName);
				plan.setEstiStartDate(CommonUtils.parseDateAsTimestamp(start_date));
				plan.setEstiEndDate(CommonUtils.parseDateAsTimestamp(end_date));
				plan.setDesc(desc);
				plan.setCreatedUser(user_name);
				plan.setCreatedDate(CommonUtils.nowTimestamp());
				plan.setTier(tier);
				plan.setPlanType(planType);
				plan.setMp(mp);
				plan.setCr(cr);
				plan.setHj(hj);
				// savePlan returns the generated key, which is sent back as pkId together with the
				// tier, so follow-up calls on this plan can address it.
				int id = planService.savePlan(plan, projectId);
				out.put("pkId", id);
				out.put("tier", plan.getTier());
			} else {
				out.put("flag", false);
				out.put("errorInfo", "name_already_exist");
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "add_plan_fail");
		}
		return out;
	}

	/**
	 * Updates a plan and then its attribute counters. Unlike addPlan, it passes the plan's current
	 * pkId to checkPlanName where addPlan passes 0. The fresh TestPlan holds only the key and the
	 * fields read from the request, so tier, planType and the creation data are not set on the
	 * object given to updatePlan. The request must carry fact_startDate and fact_endDate as well
	 * as the estimated dates.
	 */
	public JSONObject updatePlan(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			Integer projectId = jo.getInt("projectId");
			String planName = jo.getString("planName");
			int pkId = jo.getInt("pkId");
			String tier = jo.getString("tier");
			boolean flag = planService.checkPlanName(planName, pkId, tier, projectId);
			if (!flag) {
				String start_date = jo.getString("startDate");
				String end_date = jo.getString("endDate");
				String desc = jo.getString("desc");
				String fact_start_date = jo.getString("fact_startDate");
				String fact_end_date = jo.getString("fact_endDate");
				String mp = jo.getString("mp");
				String cr = jo.getString("cr");
				String hj = jo.getString("hj");
				TestPlan plan = new TestPlan();
				plan.setPkId(pkId);
				plan.setPlanName(planName);
				plan.setEstiStartDate(CommonUtils.parseDateAsTimestamp(start_date));
				plan.setEstiEndDate(CommonUtils.parseDateAsTimestamp(end_date));
				plan.setFactStartDate(CommonUtils.parseDateAsTimestamp(fact_start_date));
				plan.setFactEndDate(CommonUtils.parseDateAsTimestamp(fact_end_date));
				plan.setDesc(desc);
				plan.setMp(mp);
				plan.setCr(cr);
				plan.setHj(hj);
				planService.updatePlan(plan, projectId);
				// Counters are handled only after the plan update returns. The map for filterId
				// goes, together with the request, to applyAttributeValues and is then recorded
				// against pkId. An exception in either step reports update_plan_fail even when the
				// plan row was already written.
				Map<Integer, AttriButeProject> map = planService.getPlanCounters(projectId, filterId);
				if (map != null) {
					applyAttributeValues(jo, map);
					planService.recordPlanCounters(map, pkId, projectId);
				}
			} else {
				out.put("flag", false);
				out.put("errorInfo", "name_already_exist");
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "update_plan_fail");
		}
		return out;
	}

	/**
	 * Deletes a plan unless a guard blocks it. The guard is chosen by the request: 1 asks
	 * isPlanAllowed and 2 asks isPlanClosed. A true answer blocks the delete and returns the
	 * cannotDelete text translated into lang. Example: flag 2 with isPlanClosed returning false
	 * deletes the plan and returns flag true.
	 */
	public JSONObject deletePlan(JSONObject jo,String lang) {
		JSONObject out = new JSONObject();
		boolean flag = false;
		out.put("flag", true);
		try {
			Integer projectId = jo.getInt("projectId");
			// The request key flag is used here as an input selector; it is separate from the flag
			// key this method writes into its result.
			Integer type = jo.getInt("flag");
			Integer id = jo.getInt("id");
			if (type == 1) {
				flag = planService.isPlanAllowed(id, projectId);
			}
			if (type == 2) {
				flag = planService.isPlanClosed(id, projectId);
			}
			if (flag) {
				out.put("flag", false);
				out.put("errorInfo", LanguageBundle.translate("tcPlanServiceImpl.cannotDelete",lang));
			} else {
				// Reached when the chosen guard returned false and also when the selector was
				// neither 1 nor 2, since then no guard runs and flag stays false.
				planService.deletePlan(id, projectId);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "delete_plan_fail");
		}
		return out;
	}

	/**
	 * Creates a cycle under a plan. checkPlanSchedule receives 0 as the cycle's own key and the
	 * request's cycleId as the related cycle; a true answer is reported as name_already_exist. New
	 * cycles always start in state 0. Example: cycleType 2 with cycleId 15 stores parentId 15,
	 * while cycleType 1 stores parentId 0 whatever cycleId is.
	 */
	public JSONObject addPlanCycle(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			String name = jo.getString("name");
			Integer plan_id = jo.getInt("planId");
			Integer cycleType = jo.getInt("cycleType");
			// cycleId is read for every cycle type, so the request must carry it even for
			// top-level cycles; a missing key throws and ends in add_cycle_fail.
			Integer id = jo.getInt("cycleId");
			Integer projectId = jo.getInt("projectId");
			boolean flag = planService.checkPlanSchedule(name, plan_id, 0, id, cycleType, projectId);
			if (!flag) {
				String start_date = jo.getString("startDate");
				String end_date = jo.getString("endDate");
				String desc = jo.getString("desc");
				String user_name = jo.getString("userName");
				TestPlanCycle tpd = new TestPlanCycle();
				tpd.setPlanId(plan_id);
				tpd.setName(name);
				tpd.setStartDate(CommonUtils.parseDateAsTimestamp(start_date));
				tpd.setEndDate(CommonUtils.parseDateAsTimestamp(end_date));
				tpd.setDescription(desc);
				tpd.setCycleState(0);
				tpd.setCycleType(cycleType);
				if (cycleType == 2) {
					tpd.setParentId(id);
				}else{
					tpd.setParentId(0);
				}
				tpd.setCreatedUser(user_name);
				tpd.setCreatedDate(CommonUtils.nowTimestamp());
				// The key returned by saveCycle is sent back as pkId; updatePlanCycle and
				// deleteCycle take that key under id.
				int tid = planService.saveCycle(tpd, projectId);
				out.put("pkId", tid);
			} else {
				out.put("flag", false);
				out.put("errorInfo", "name_already_exist");
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "add_cycle_fail");
		}
		return out;
	}

	/**
	 * Updates a cycle's name, dates and description. The arguments to checkPlanSchedule mirror
	 * addPlanCycle: the cycle's own id goes in the key slot and 0 in the related-cycle slot. The
	 * cycle state is reset to 0 on every update, and parentId is not set on the object passed to
	 * updateCycle.
	 */
	public JSONObject updatePlanCycle(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			String name = jo.getString("name");
			Integer id = jo.getInt("id");
			Integer plan_id = jo.getInt("planId");
			Integer cycleType = jo.getInt("cycleType");
			Integer projectId = jo.getInt("projectId");
			boolean flag = planService.checkPlanSchedule(name, plan_id, id, 0, cycleType, projectId);
			if (!flag) {
				String start_date = jo.getString("startDate");
				String end_date = jo.getString("endDate");
				String desc = jo.getString("desc");
				TestPlanCycle tpd = new TestPlanCycle();
				tpd.setPkId(id);
				tpd.setPlanId(plan_id);
				tpd.setName(name);
				tpd.setStartDate(CommonUtils.parseDateAsTimestamp(start_date));
				tpd.setEndDate(CommonUtils.parseDateAsTimestamp(end_date));
				tpd.setDescription(desc);
				tpd.setCycleState(0);
				tpd.setCycleType(cycleType);
				planService.updateCycle(tpd, projectId);
			} else {
				out.put("flag", false);
				out.put("errorInfo", "name_already_exist");
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "update_cycle_fail");
		}
		return out;
	}

	/**
	 * Deletes a cycle unless isPlanRunnable reports true for it; in that case the translated
	 * cannotDelete message is returned instead. The language comes from the request's lang key,
	 * whereas deletePlan takes it as a parameter. A missing lang key matters only on the blocked
	 * path, where it throws and ends in delete_Cycle_fail.
	 */
	public JSONObject deleteCycle(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			Integer projectId = jo.getInt("projectId");
			Integer id = jo.getInt("id");
			boolean flag = false;
			flag = planService.isPlanRunnable(id, projectId);
			if (flag) {
				out.put("flag", false);
				out.put("errorInfo", LanguageBundle.translate("tcPlanServiceImpl.cannotDelete",jo.getString("lang")));
			} else {
				planService.deleteCycle(id, projectId);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "delete_Cycle_fail");
		}
		return out;
	}

	/**
	 * Returns the sets that match queryStr for a cycle as id/label pairs, where id is the set's
	 * table name rather than a numeric key. addSetToCycle reads the table name back from id but
	 * takes the set name from a name key, not label.
	 */
	public JSONObject loadSetList(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			Integer projectId = jo.getInt("projectId");
			Integer cycleId = jo.getInt("cycleId");
			String queryStr = jo.getString("queryStr");
			List<TestPlanCycleSet> cycles = planService.listCyclesByName(projectId, queryStr, cycleId);
			JSONArray arr = new JSONArray();
			for (TestPlanCycleSet tpc : cycles) {
				JSONObject data = new JSONObject();
				data.put("id", tpc.getTableName());
				data.put("label", tpc.getSet_Name());
				arr.add(data);
			}
			out.put("returnInfo", arr);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "load_set_fail");
		}
		return out;
	}

	/**
	 * Builds one TestPlanCycleSet per element of detail, each tied to the request's cycleId, and
	 * returns whatever filterCycles produces for them under returnInfo. An empty detail array
	 * still reaches filterCycles, with an empty list.
	 */
	public JSONObject addSetToCycle(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			JSONArray list = jo.getJSONArray("detail");
			Integer cycle_id = jo.getInt("cycleId");
			String user_Name = jo.getString("userName");
			Integer projectId = jo.getInt("projectId");
			List<TestPlanCycleSet> list2 = new ArrayList<TestPlanCycleSet>();
			for (int i = 0; i < list.size(); i++) {
				TestPlanCycleSet c = new TestPlanCycleSet();
				JSONObject data = list.getJSONObject(i);
				c.setCycleId(cycle_id);
				c.setSet_Name(data.getString("name"));
				c.setTableName(data.getString("id"));
				list2.add(c);
			}
			out.put("returnInfo", planService.filterCycles(list2, user_Name, projectId));
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "add_set_fail");
		}
		return out;
	}

	/**
	 * Removes sets by key: each detail element supplies only its id, stored as pkId, and the
	 * resulting list goes to assignCases. No other field of the sets is filled in, so the service
	 * has only the keys and projectId.
	 */
	public JSONObject deleteSetFromCycle(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			JSONArray list = jo.getJSONArray("detail");
			Integer projectId = jo.getInt("projectId");
			List<TestPlanCycleSet> list2 = new ArrayList<TestPlanCycleSet>();
			for (int i = 0; i < list.size(); i++) {
				TestPlanCycleSet c = new TestPlanCycleSet();
				JSONObject data = list.getJSONObject(i);
				c.setPkId(data.getInt("id"));
				list2.add(c);
			}
			planService.assignCases(list2, projectId);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "delete_set_fail");
		}
		return out;
	}

	/**
	 * Lists the sets attached to a cycle with their key, name, table name and state. Here id is
	 * the numeric pkId, which deleteSetFromCycle reads back, not the table name that loadSetList
	 * sends as id. A null list leaves arr null.
	 */
	public JSONObject loadCycleSetList(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			Integer cycleId = jo.getInt("cycleId");
			Integer projectId = jo.getInt("projectId");
			List<TestPlanCycleSet> testPlanCycleSetList = planService.listCasesByPlan(cycleId, projectId);
			JSONArray arr = null;
			if (testPlanCycleSetList != null) {
				arr = new JSONArray();
				for (TestPlanCycleSet set : testPlanCycleSetList) {
					JSONObject data = new JSONObject();
					data.put("id", set.getPkId());
					data.put("name", set.getSet_Name());
					data.put("tableName", set.getTableName());
					data.put("state", set.getCycleState());
					arr.add(data);
				}
			}

			out.put("returnInfo", arr);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			out.put("flag", false);
			out.put("errorInfo", "load_set_fail");
		}
		return out;
	}

	/**
	 * Looks up a run id for a cycle set through getPlanStatus, reading the runProjectId key rather
	 * than projectId. The result has no flag. When an SQLException is caught, runId is absent;
	 * other exceptions, such as a missing key, reach the caller.
	 */
	public JSONObject getRunId(JSONObject jo) {
		JSONObject out = new JSONObject();
		try {
			String runLogId = planService.getPlanStatus(jo.getInt("runProjectId"), jo.getInt("cycleSetId"));
			out.put("runId", runLogId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Summarises the execution progress of a cycle. Each row from listPlanResults is read by
	 * position: [0] run id, [1] run name, [2] set name, [3] case state, [4] operator, [5]
	 * execution time. Rows with the same run id must arrive next to each other, because a batch
	 * closes whenever [0] changes; a run split across the list would appear twice. Each batch adds
	 * pass/fail/not-run counts to runTaskList, per-operator counts to userList and per-operator
	 * counts for runTime's day to userDailyList.
	 */
	public JSONObject loadCycleProcess(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			int planId = jo.getInt("cycleId");
			int projectId = jo.getInt("projectId");
			String runTime;
			// An empty runTime means today, taken from CommonUtils.currentDateString. The chosen
			// text is later matched as a prefix of [5], so both must use the same date layout.
			if ("".equals(jo.getString("runTime"))) {
				runTime = CommonUtils.currentDateString();
			} else {
				runTime = jo.getString("runTime");
			}
			List<Object[]> l = planService.listPlanResults(projectId,planId,projectId);
			// With no rows the result carries only flag true, without the three lists.
			if (l != null && l.size()>0) {
				List<JSONObject> runTaskList = new ArrayList<JSONObject>();
				ArrayList<JSONObject> userList = new ArrayList<JSONObject>();
				ArrayList<JSONObject> userDailyList = new ArrayList<JSONObject>();
				Map<String, Integer> map_userControl = new HashMap<String, Integer>();
				Map<String, Integer> map_userDaily = new HashMap<String, Integer>();
				int passNum = 0;
				int failNum = 0;
				int norunNum = 0;
				String runIdNum = null;
				JSONObject caseInfo = null;

				for (Object[] os : l) {
					if (runIdNum == null) {
						caseInfo = new JSONObject();
						caseInfo.put("runName", os[1]);
						caseInfo.put("setName", os[2]);
						//记录批次编号
						runIdNum = os[0].toString();
					} else if (!runIdNum.equals(os[0].toString())) {
						//批次变化时，保存上一批次的统计结果
						caseInfo.put("success", passNum);
						caseInfo.put("fail", failNum);
						caseInfo.put("notrun", norunNum);
						runTaskList.add(caseInfo);
						collect(map_userControl, caseInfo.getString("runName"), userList, runTime);
						// Each map is cleared right after it is flushed, so a user's counts never
						// carry into the next run's entries.
						map_userControl.clear();
						collect(map_userDaily, caseInfo.getString("runName"), userDailyList, runTime);
						map_userDaily.clear();
						caseInfo = new JSONObject();
						caseInfo.put("runName", os[1]);
						caseInfo.put("setName", os[2]);
						runIdNum = os[0].toString();
						passNum = 0;
						failNum = 0;
						norunNum = 0;
					}
					// State 2 counts as a pass and 3 as a failure; every other value, including 0,
					// counts as not run. Example: states 2, 3, 0, 1 in one run give success 1,
					// fail 1, notrun 2.
					if (Integer.parseInt(os[3].toString()) == 2) {
						passNum += 1;
					} else if (Integer.parseInt(os[3].toString()) == 3) {
						failNum += 1;
					} else {
						norunNum += 1;
					}
					//统计操作人
					if (os[4] != null && Integer.parseInt(os[3].toString()) > 0) {
						// An operator is credited in userList only when [4] is set and the state
						// is above 0, so rows in state 0 never count toward userList.
						if (map_userControl.containsKey(os[4].toString())) {
							map_userControl.put(os[4].toString(), map_userControl.get(os[4].toString()) + 1);
						} else {
							map_userControl.put(os[4].toString(), 1);
						}
					}
					// The daily count ignores the state and needs only an operator and a time
					// whose text starts with the runTime text, so a date-only runTime matches any
					// time on that day.
					if (os[5] != null && os[4] != null && os[5].toString().startsWith(runTime)) {
						if (map_userDaily.containsKey(os[4].toString())) {
							map_userDaily.put(os[4].toString(), map_userDaily.get(os[4].toString()) + 1);
						} else {
							map_userDaily.put(os[4].toString(), 1);
						}
					}
				}
				// The loop closes a batch only when the run id changes, so the last batch is
				// closed here; without this block the final run would be missing from all three
				// lists.
				caseInfo.put("success", passNum);
				caseInfo.put("fail", failNum);
				caseInfo.put("notrun", norunNum);
				runTaskList.add(caseInfo);
				collect(map_userControl, caseInfo.getString("runName"), userList, runTime);
				map_userControl.clear();
				collect(map_userDaily, caseInfo.getString("runName"), userDailyList, runTime);
				map_userDaily.clear();

				out.put("runTaskList", runTaskList);
				out.put("userList", userList);
				out.put("userDailyList", userDailyList);
			}
		} catch (Exception e) {
			out.put("flag", false);
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Appends one entry per map key to list, tagging each with the batch's run name and runTime.
	 * Example: a map holding userA=3 with run name R adds userName userA, runName R, count 3 and
	 * the runTime text. Entries follow HashMap iteration order, which is not sorted.
	 */
	private void collect(Map<String, Integer> map, String key, List<JSONObject> list, String runTime) {
		for (Entry<String, Integer> entry : map.entrySet()) {
			JSONObject jo = new JSONObject();
			jo.put("userName", entry.getKey());
			jo.put("runName", key);
			jo.put("count", entry.getValue());
			jo.put("runTime", runTime);
			list.add(jo);
		}
	}

	//查询每日操作人操作日期
	private List<JSONObject> filterByDate(String runTime, List<JSONObject> list, Map<String, java.sql.Date> UserDailyMap) {
		// Keeps the entries whose user has a non-null date in UserDailyMap on the same calendar
		// day as runTime, or as today when runTime is empty. Both dates are compared as yyyy-MM-dd
		// text, and runTime on each kept entry is rewritten in that form. A non-empty runTime is
		// parsed with the default locale's date format; entries without a map date are dropped.
		List<JSONObject> UserDailyList = new ArrayList<JSONObject>();
		Date baseDate = null;
		SimpleDateFormat baseFormat = new SimpleDateFormat("yyyy-MM-dd");
		if ("".equals(runTime)) {
			baseDate = new Date();
		} else {
			DateFormat format = DateFormat.getDateInstance();
			try {
				baseDate = format.parse(runTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		for (JSONObject j : list) {
			if (UserDailyMap.containsKey(j.getString("userName")) && UserDailyMap.get(j.getString("userName")) != null) {
				java.sql.Date olddate = UserDailyMap.get(j.getString("userName"));
				String baseDay = baseFormat.format(baseDate);
				String oldDate = baseFormat.format(olddate.getTime());
				if (baseDay.equals(oldDate)) {
					//将日期时间设置成指定值
					j.put("runTime", baseFormat.format(baseDate));
					UserDailyList.add(j);
				}
			}
		}
		return UserDailyList;
	}

	/**
	 * Lists the run logs of a cycle from listPlansPage under runLogArr. The ids are read before
	 * the try, so a missing key throws to the caller, while a caught SQLException leaves an empty
	 * result object.
	 */
	public JSONObject getRunLogInfoByCycleId(JSONObject jo) {
		JSONObject result = new JSONObject();
		//执行页面获取的参数
		int projectId = jo.getInt("projectId");
		int cycleId = jo.getInt("cycleId");
		JSONArray runLogIdArr = new JSONArray();
		try {
			List<Map> rows = planService.listPlansPage(projectId,cycleId);
			JSONObject runLogIdObj = null;
			for (Map row : rows) {
				runLogIdObj = new JSONObject();
				runLogIdObj.put("runLogId", row.get("runLogId"));
				runLogIdObj.put("setName", row.get("setName"));
				runLogIdObj.put("runName", row.get("runName"));
				runLogIdObj.put("executeName", row.get("executeName"));
				runLogIdObj.put("startTime", row.get("startTime"));
				runLogIdObj.put("endTime", row.get("endTime"));
				runLogIdObj.put("selected", false);
				runLogIdArr.add(row);
			}
			result.put("runLogArr", runLogIdArr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the report for the selected run logs. queryPlans returns one row per case with text
	 * fields: caseState 0, 2 or 3 drives the not-run, passed and failed counts, and reqId links a
	 * case to a requirement. Totals, three percentage strings, per-requirement counts and the list
	 * of not-run or failed cases are written to result. buildReportBean repeats the same
	 * computation for the report bean, so a change to the counting rules must be made in both.
	 */
	public JSONObject getRunLogTestReport(JSONObject jo, String lang) {
		JSONObject result = new JSONObject();
		//执行页面获取的参数
		int projectId = jo.getInt("projectId");
		int cycleId = jo.getInt("cycleId");
		JSONArray runLogArr = jo.getJSONArray("runLogIdArr");
		try {
			//用例成功/失败/未运行数量 初始化 caseNum
			int caseNum = 0;
			int caseSouccessNum = 0;
			int caseFailedNum = 0;
			int caseNotRunNum = 0;
			double caseSouccesRate = 0;
			String caseSouccesRateStr = "";
			int block = 0;
			//初始化常量 reqNum 需求数量  reqFailedNum 需求失败数量  reqSouccessNum 需求成功数量
			//初始化 projectReqNum 项目下需求总数
			double reqSouccesTate = 0;
			String reqSouccesTateStr = "";
			int reqNum = 0;
			int reqFailedNum = 0;
			Map<Integer, Map<String, String>> reqMap = new HashMap<Integer, Map<String, String>>();
			int reqSouccessNum = 0;
			double reqCoverage = 0;
			String reqCoverageStr = "";
			int projectReqNum = 0;
			String versionName = "";
			String planName = "";
			String cycleName = "";
			//查询所选运行记录下的用例执行结果
			List<Map> rows = planService.queryPlans(projectId,runLogArr,lang);
			// Every field of the rows is read as text; caseState, for instance, is compared with
			// the strings 0, 2 and 3, and states outside these still count in caseNum.
			JSONArray caseArr = new JSONArray();
			JSONArray reqArr = new JSONArray();
			JSONObject caseObj = null;
			//查询总的用例数
			caseNum = rows.size();
			//循环查询用例的测试结果
			for (Map row : rows) {
				//查询运行测试计划，成功用例、失败用例、未运行用例的个数
				//用例状态为0，则未运行，设置未运行用例+1
				if ("0".equals(row.get("caseState"))) {
					caseNotRunNum = caseNotRunNum + 1;
				}
				//用例状态为2，则用例成功，设置成功用例数据+1
				if ("2".equals(row.get("caseState"))) {
					caseSouccessNum = caseSouccessNum + 1;
				}
				//用例为3，则用例失败，设置失败用例加1
				if ("3".equals(row.get("caseState"))) {
					caseFailedNum += 1;
				}
				String reqIdStr = (String) row.get("reqId");
				//判断下，如果关联有关联需求的
				if (!"".equals(reqIdStr) && reqIdStr != null) {
					// reqId must be numeric text here: parseInt throws otherwise, and only
					// SQLException is caught below.
					int reqId = Integer.parseInt(reqIdStr);
					String reqName = (String) row.get("reqName");

					// reqMap groups the rows by requirement. A requirement starts in state 2 and
					// moves to 3 as soon as one linked case is not run or has failed; it never
					// returns to 2. Example: cases in states 2, 2, 0 leave the requirement in
					// state 3 with success 2, not run 1 and failed 0.
					Map<String, String> r = reqMap.get(reqId);
					if (r == null) {
						r = new HashMap<String, String>();
						r.put("reqId", String.valueOf(reqId));
						r.put("reqName", reqName);
						r.put("reqState", "2");
						// The counters are kept as strings in a string map, so each increment
						// parses the value, adds one and writes it back.
						r.put("reqCaseSouccessNum", "0");
						r.put("reqCaseFailedNum", "0");
						r.put("reqCaseNotRunNum", "0");
						reqMap.put(reqId, r);
					}
					if ("0".equals(row.get("caseState"))) {
						int not_run = Integer.parseInt(r.get("reqCaseNotRunNum")) + 1;
						r.put("reqCaseNotRunNum", String.valueOf(not_run));
						r.put("reqState", "3");
					}

					if ("2".equals(row.get("caseState"))) {
						int successCount = Integer.parseInt(r.get("reqCaseSouccessNum")) + 1;
						r.put("reqCaseSouccessNum", String.valueOf(successCount));
					}
					if ("3".equals(row.get("caseState"))) {
						int failedCount = Integer.parseInt(r.get("reqCaseFailedNum")) + 1;
						r.put("reqCaseFailedNum", String.valueOf(failedCount));
						r.put("reqState", "3");
					}
				}
			}
			if (caseNum > 0) {
				// The count is turned into a double so the division is not integer division, then
				// multiplied by 100. Example: 1 of 8 cases passed gives 12.5, and 5 of 20 gives
				// 25.0.
				caseSouccesRateStr = String.valueOf(Double.parseDouble(String.valueOf(caseSouccessNum)) / caseNum * 100);
			}
			//如果包含.就截取前4位
			if (caseSouccesRateStr.contains(".") && caseSouccesRateStr.length() > 3) {
				// Keeping the first four characters truncates instead of rounding: 12.5 stays
				// 12.5, 33.333… becomes 33.3 and 3.333… becomes 3.33. Texts of three characters or
				// fewer, such as 5.0, are kept whole. When there are no cases the text is still
				// empty and becomes 0% below.
				caseSouccesRateStr = caseSouccesRateStr.substring(0, 4);
				caseSouccesRate = Double.parseDouble(caseSouccesRateStr);
			}

			//计算用例成功率
			if (caseSouccesRateStr.length() > 0) {
				caseSouccesRateStr += "%";
			} else {
				caseSouccesRateStr = "0%";
			}
			//获取需求信息
			reqNum = reqMap.size();
			//计算需求信息
			for (Entry<Integer, Map<String, String>> entry : reqMap.entrySet()) {
				Map<String, String> reqInfo = entry.getValue();
				// Each requirement is in state 2 or 3, so reqSouccessNum plus reqFailedNum always
				// equals reqNum.
				if ("2".equals(reqInfo.get("reqState"))) {
					reqSouccessNum += 1;
				}
				if ("3".equals(reqInfo.get("reqState"))) {
					reqFailedNum += 1;
				}
			}
			//计算需求成功率
			if (reqNum > 0) {
				// The requirement success rate follows the same text steps; here the divisor is
				// the one turned into a double, which gives the same floating division. Example: 3
				// of 4 requirements passed gives 75.0, sent as 75.0%.
				reqSouccesTateStr = String.valueOf((reqSouccessNum) / Double.parseDouble(String.valueOf(reqNum)) * 100);
			}
			if (reqSouccesTateStr.contains(".") && reqSouccesTateStr.length() > 3) {
				reqSouccesTateStr = reqSouccesTateStr.substring(0, 4);
				reqSouccesTate = Double.parseDouble(reqSouccesTateStr);
			}
			if (reqSouccesTateStr.length() > 0) {
				reqSouccesTateStr += "%";
			} else {
				reqSouccesTateStr = "0%";
			}
			//根据项目计算所有的需求个数
			int projectReqSum = planService.countPlans(projectId);
			projectReqNum = projectReqSum;
			//计算需求覆盖率
			if (projectReqSum > 0) {
				// Coverage compares the requirements touched by the selected rows with countPlans
				// for the whole project. Example: 3 touched of 8 gives 37.5%. When countPlans
				// returns 0 the text stays empty and ends as 0%.
				reqCoverageStr = String.valueOf(reqNum / Double.parseDouble(String.valueOf(projectReqSum)) * 100);
			}
			if (reqCoverageStr.contains(".") && reqCoverageStr.length() > 3) {
				reqCoverageStr = reqCoverageStr.substring(0, 4);
				reqCoverage = Double.parseDouble(reqCoverageStr);
			}
			if (reqCoverageStr.length() > 0) {
				reqCoverageStr += "%";
			} else {
				reqCoverageStr = "0%";
			}
			//查询版本计划和执行计划名称
			Map<String, String> map = planService.getPlanSummary(cycleId, projectId);
			// getPlanSummary supplies the version, plan and cycle names, which are passed through
			// unchanged here; buildReportBean calls toString on the same values.
			versionName = map.get("versionName");
			planName = map.get("planName");
			cycleName = map.get("cycleName");

			//调整数据格式，用于前台展示
			//用例信息
			result.put("versionName", versionName);
			result.put("planName", planName);
			result.put("cycleName", cycleName);
			result.put("caseNum", caseNum);
			result.put("caseSouccessNum", caseSouccessNum);
			result.put("caseFailedNum", caseFailedNum);
			result.put("caseNotRunNum", caseNotRunNum);
			result.put("caseSouccesRate", caseSouccesRateStr);
			result.put("projectReqNum", projectReqSum);
			result.put("reqNum", reqNum);
			result.put("reqFailedNum", reqFailedNum);
			result.put("reqSouccessNum", reqSouccessNum);
			result.put("reqSouccesTate", reqSouccesTateStr);
			result.put("reqCoverage", reqCoverageStr);

			// A second pass over the same rows lists only not-run (0) and failed (3) cases; passed
			// cases appear only in the counts. The requirement label gets the id in brackets
			// unless reqId is the empty string, so name Login with id 12 becomes Login[12].
			for (Map row : rows) {
				if ("0".equals(row.get("caseState")) ||
						"3".equals(row.get("caseState"))) {
					caseObj = new JSONObject();
					caseObj.put("caseId", row.get("caseId"));
					caseObj.put("caseName", row.get("caseName"));
					caseObj.put("caseStateStr", row.get("caseStateStr"));
					if ("".equals(row.get("reqId"))) {
						caseObj.put("reqName", row.get("reqName"));
					} else {
						caseObj.put("reqName", (String) row.get("reqName") + "[" + (String) row.get("reqId") + "]");
					}
					caseObj.put("caseError", row.get("caseError"));
					caseObj.put("runName", row.get("runName"));
					caseArr.add(caseObj);
				}
			}
			result.put("caseRunArr", caseArr);
			//获取需求的执行信息
			JSONObject reqObj_temp = new JSONObject();
			// One entry per requirement, in HashMap order; reqState itself is not sent, only the
			// three counters.
			for (Entry<Integer, Map<String, String>> entry : reqMap.entrySet()) {
				Map<String, String> reqInfo = entry.getValue();
				reqObj_temp = new JSONObject();

				reqObj_temp.put("reqId", reqInfo.get("reqId"));
				reqObj_temp.put("reqName", reqInfo.get("reqName"));
				reqObj_temp.put("reqCaseFailedNum", reqInfo.get("reqCaseFailedNum"));
				reqObj_temp.put("reqCaseSouccessNum", reqInfo.get("reqCaseSouccessNum"));
				reqObj_temp.put("reqCaseNotRunNum", reqInfo.get("reqCaseNotRunNum"));
				reqArr.add(reqObj_temp);
			}
			result.put("reqRunArr", reqArr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same counting as getRunLogTestReport but fills a TcPlanReportBean for report
	 * generation. It adds failed and not-run rates for cases and a failed rate for requirements,
	 * and takes projectName from the request. Nested beans of the same type carry the rows: failed
	 * or not-run cases, per-requirement counts, and small summary lists that pair a translated
	 * state label with a count and a rate.
	 */
	public TcPlanReportBean buildReportBean(JSONObject jo, String lang) {
		TcPlanReportBean out = new TcPlanReportBean();
		//执行页面获取的参数
		int projectId = jo.getInt("projectId");
		int cycleId = jo.getInt("cycleId");
		String projectName = jo.getString("projectName");
		JSONArray runLogIdArr = jo.getJSONArray("runLogIdArr");
		try {
			//用例成功/失败/未运行数量 初始化 caseNum
			int caseNum = 0;
			int caseSouccessNum = 0;
			int caseFailedNum = 0;
			int caseNotRunNum = 0;
			//初始化用例成功、用例失败、未运行用例占比百分比
			double caseSuccesRate = 0;
			String caseSuccesRateStr = "";
			double caseFailedRate = 0;
			String caseFailedRateStr = "";
			double caseNotRunRate = 0;
			String caseNotRunRateStr = "";
			int block = 0;
			//初始化常量 reqNum 需求数量  reqFailedNum 需求失败数量  reqSouccessNum 需求成功数量
			//初始化 projectReqNum 项目下需求总数
			double reqSuccessRate = 0;
			String reqSuccessRateStr = "";
			int reqNum = 0;
			int reqFailedNum = 0;
			Map<Integer, Map<String, String>> reqMap = new HashMap<Integer, Map<String, String>>();
			int reqSouccessNum = 0;
			double reqFailedRate = 0;
			String reqFailedRateStr = "";
			double reqCoverage = 0;
			String reqCoverageStr = "";
			int projectReqNum = 0;
			String versionName = "";
			String planName = "";
			String cycleName = "";
			//查询所选运行记录下的用例执行结果
			List<Map> rows = planService.queryPlans(projectId,runLogIdArr,lang);
			//查询总的用例数
			caseNum = rows.size();
			//循环查询用例的测试结果
			for (Map row : rows) {
				//查询运行测试计划，成功用例、失败用例、未运行用例的个数
				//用例状态为0，则未运行，设置未运行用例+1
				if ("0".equals(row.get("caseState"))) {
					caseNotRunNum = caseNotRunNum + 1;
				}
				//用例状态为2，则用例成功，设置成功用例数据+1
				if ("2".equals(row.get("caseState"))) {
					caseSouccessNum = caseSouccessNum + 1;
				}
				//用例为3，则用例失败，设置失败用例加1
				if ("3".equals(row.get("caseState"))) {
					caseFailedNum += 1;
				}
				String reqIdStr = (String) row.get("reqId");
				//判断下，如果关联有关联需求的
				if (!"".equals(reqIdStr) && reqIdStr != null) {
					int reqId = Integer.parseInt(reqIdStr);
					String reqName = (String) row.get("reqName");
					Map<String, String> r = reqMap.get(reqId);
					if (r == null) {
						r = new HashMap<String, String>();
						r.put("reqId", String.valueOf(reqId));
						r.put("reqName", reqName);
						r.put("reqState", "2");
						r.put("reqCaseSouccessNum", "0");
						r.put("reqCaseFailedNum", "0");
						r.put("reqCaseNotRunNum", "0");
						reqMap.put(reqId, r);
					}
					if ("0".equals(row.get("caseState"))) {
						int notRun = Integer.parseInt(r.get("reqCaseNotRunNum")) + 1;
						r.put("reqCaseNotRunNum", String.valueOf(notRun));
						r.put("reqState", "3");
					}

					if ("2".equals(row.get("caseState"))) {
						int successCount = Integer.parseInt(r.get("reqCaseSouccessNum")) + 1;
						r.put("reqCaseSouccessNum", String.valueOf(successCount));
					}
					if ("3".equals(row.get("caseState"))) {
						int failedCount = Integer.parseInt(r.get("reqCaseFailedNum")) + 1;
						r.put("reqCaseFailedNum", String.valueOf(failedCount));
						r.put("reqState", "3");
					}
				}
			}
			if (caseNum > 0) {
				caseSuccesRateStr = String.valueOf(Double.parseDouble(String.valueOf(caseSouccessNum)) / caseNum * 100);
			}
			//如果包含.就截取前4位
			if (caseSuccesRateStr.contains(".") && caseSuccesRateStr.length() > 3) {
				caseSuccesRateStr = caseSuccesRateStr.substring(0, 4);
				caseSuccesRate = Double.parseDouble(caseSuccesRateStr);
			}
			//计算用例成功率
			if (caseSuccesRateStr.length() > 0) {
				caseSuccesRateStr += "%";
			} else {
				caseSuccesRateStr = "0%";
			}
			// The failed and not-run rates use the same divide, truncate to four characters and
			// append % steps as the success rate. Because each is truncated on its own, the three
			// texts need not add up to 100; for example, one case in each state gives 33.3% three
			// times.
			if (caseNum > 0) {
				caseFailedRateStr = String.valueOf(Double.parseDouble(String.valueOf(caseFailedNum)) / caseNum * 100);
			}
			//如果包含.就截取前4位
			if (caseFailedRateStr.contains(".") && caseFailedRateStr.length() > 3) {
				caseFailedRateStr = caseFailedRateStr.substring(0, 4);
				caseFailedRate = Double.parseDouble(caseFailedRateStr);
			}
			//计算用例失败率
			if (caseFailedRateStr.length() > 0) {
				caseFailedRateStr += "%";
			} else {
				caseFailedRateStr = "0%";
			}
			if (caseNum > 0) {
				caseNotRunRateStr = String.valueOf(Double.parseDouble(String.valueOf(caseNotRunNum)) / caseNum * 100);
			}
			//如果包含.就截取前4位
			if (caseNotRunRateStr.contains(".") && caseNotRunRateStr.length() > 3) {
				caseNotRunRateStr = caseNotRunRateStr.substring(0, 4);
				caseNotRunRate = Double.parseDouble(caseNotRunRateStr);
			}
			//计算用例未运行率
			if (caseNotRunRateStr.length() > 0) {
				caseNotRunRateStr += "%";
			} else {
				caseNotRunRateStr = "0%";
			}
			//获取需求信息
			reqNum = reqMap.size();
			//计算需求信息
			for (Entry<Integer, Map<String, String>> entry : reqMap.entrySet()) {
				Map<String, String> reqInfo = entry.getValue();
				if ("2".equals(reqInfo.get("reqState"))) {
					reqSouccessNum += 1;
				}
				if ("3".equals(reqInfo.get("reqState"))) {
					reqFailedNum += 1;
				}
			}
			//计算需求成功率
			if (reqNum > 0) {
				reqSuccessRateStr = String.valueOf(Double.parseDouble(String.valueOf(reqSouccessNum)) / reqNum * 100);
			}
			if (reqSuccessRateStr.contains(".") && reqSuccessRateStr.length() > 3) {
				reqSuccessRateStr = reqSuccessRateStr.substring(0, 4);
				reqSuccessRate = Double.parseDouble(reqSuccessRateStr);
			}
			if (reqSuccessRateStr.length() > 0) {
				reqSuccessRateStr += "%";
			} else {
				reqSuccessRateStr = "0%";
			}
			//计算需求失败率
			if (reqNum > 0) {
				// Every requirement is in state 2 or 3, so the success and failed rates share the
				// denominator reqNum.
				reqFailedRateStr = String.valueOf(Double.parseDouble(String.valueOf(reqFailedNum)) / reqNum * 100);
			}
			if (reqFailedRateStr.contains(".") && reqFailedRateStr.length() > 3) {
				reqFailedRateStr = reqFailedRateStr.substring(0, 4);
				reqFailedRate = Double.parseDouble(reqFailedRateStr);
			}
			if (reqFailedRateStr.length() > 0) {
				reqFailedRateStr += "%";
			} else {
				reqFailedRateStr = "0%";
			}
			//根据项目计算所有的需求个数
			projectReqNum = planService.countPlans(projectId);
			//计算需求覆盖率
			if (projectReqNum > 0) {
				reqCoverageStr = String.valueOf(Double.parseDouble(String.valueOf(reqNum)) / projectReqNum * 100);
			}
			if (reqCoverageStr.contains(".") && reqCoverageStr.length() > 3) {
				reqCoverageStr = reqCoverageStr.substring(0, 4);
				reqCoverage = Double.parseDouble(reqCoverageStr);
			}
			if (reqCoverageStr.length() > 0) {
				reqCoverageStr += "%";
			} else {
				reqCoverageStr = "0%";
			}

			//查询版本计划和执行计划名称
			Map<String, String> map = planService.getPlanSummary(cycleId, projectId);
			// toString is called on each name, so all three keys must be present in the summary
			// map.
			versionName = map.get("versionName").toString();
			planName = map.get("planName").toString();
			cycleName = map.get("cycleName").toString();
			//调整数据格式，用于生成报表使用
			//用例信息
			out.setVersionName(versionName.toString());
			out.setPlanName(planName.toString());
			out.setCycleName(cycleName.toString());
			out.setProjectName(projectName);
			out.setCaseNum(caseNum);
			out.setCaseFailedNum(caseFailedNum);
			out.setCaseNotRunNum(caseNotRunNum);
			out.setCaseSuccesRate(caseSuccesRateStr);
			out.setReqNum(reqNum);
			out.setReqSuccessNum(reqSouccessNum);
			out.setReqFailedNum(reqFailedNum);
			out.setProjectReqNum(projectReqNum);
			out.setReqSuccessRate(reqSuccessRateStr);
			out.setReqCoverage(reqCoverageStr);
			List<TcPlanReportBean> reqRunList = new ArrayList<TcPlanReportBean>();
			// The per-requirement and case lists are attached only when there is data for them:
			// reqRunList when reqMap is not empty, and caseRunList when rows is not empty. The
			// loops below fill them.
			if (reqMap.size() > 0) {
				out.setReqRunList(reqRunList);
			}

			List<TcPlanReportBean> caseRunList = new ArrayList<TcPlanReportBean>();
			if (rows.size() > 0) {
				out.setCaseRunList(caseRunList);
			}
			for (Map row : rows) {
				if ("0".equals(row.get("caseState")) ||
						"3".equals(row.get("caseState"))) {
					TcPlanReportBean temp = new TcPlanReportBean();
					// caseId must be numeric text, since it is parsed into an int for the bean.
					temp.setCaseId(Integer.parseInt((String) row.get("caseId")));
					temp.setCaseName((String) row.get("caseName"));
					temp.setCaseState((String) row.get("caseStateStr"));
					temp.setCaseError((String) row.get("caseError"));
					if ("".equals(row.get("reqId"))) {
						temp.setReqName((String) row.get("reqName"));
					} else {
						temp.setReqName((String) row.get("reqName") + "[" + (String) row.get("reqId") + "]");
					}
					temp.setRunName((String) row.get("runName"));
					caseRunList.add(temp);
				}
			}

			//整理每个需求的用例执行情况
			for (Entry<Integer, Map<String, String>> entry : reqMap.entrySet()) {
				TcPlanReportBean temp = new TcPlanReportBean();
				Map<String, String> reqInfo = entry.getValue();
				temp.setReqId(Integer.parseInt(reqInfo.get("reqId")));
				temp.setReqName(reqInfo.get("reqName"));
				temp.setReqCaseFailedNum(Integer.parseInt(reqInfo.get("reqCaseFailedNum")));
				temp.setReqCaseSuccessNum(Integer.parseInt(reqInfo.get("reqCaseSouccessNum")));
				temp.setReqCaseNotRunNum(Integer.parseInt(reqInfo.get("reqCaseNotRunNum")));

				reqRunList.add(temp);
			}

			// Two summary entries are built for requirements (success, fails) and three for cases
			// (success, fails, norun), each labelled through LanguageBundle in lang.
			List<TcPlanReportBean> reqList = new ArrayList<TcPlanReportBean>();
			//对需求失败和成功进行筛选
			out.setReqList(reqList);
			TcPlanReportBean reqSuccess = new TcPlanReportBean();
			reqSuccess.setStateType(LanguageBundle.translate("tcPlanServiceImpl.success", lang));
			reqSuccess.setNum(reqSouccessNum);
			reqSuccess.setRate(reqSuccessRateStr);
			reqList.add(reqSuccess);
			TcPlanReportBean reqFailed = new TcPlanReportBean();
			reqFailed.setStateType(LanguageBundle.translate("tcPlanServiceImpl.fails", lang));
			reqFailed.setNum(reqFailedNum);
			reqFailed.setRate(reqFailedRateStr);
			reqList.add(reqFailed);

			List<TcPlanReportBean> caseList = new ArrayList<TcPlanReportBean>();
			out.setCaseList(caseList);
			TcPlanReportBean caseSuccess = new TcPlanReportBean();
			caseSuccess.setStateType(LanguageBundle.translate("tcPlanServiceImpl.success", lang));
			caseSuccess.setNum(caseSouccessNum);
			caseSuccess.setRate(caseSuccesRateStr);
			caseList.add(caseSuccess);
			TcPlanReportBean caseFailed = new TcPlanReportBean();
			caseFailed.setStateType(LanguageBundle.translate("tcPlanServiceImpl.fails", lang));
			caseFailed.setNum(caseFailedNum);
			caseFailed.setRate(caseFailedRateStr);
			caseList.add(caseFailed);
			TcPlanReportBean caseNotRun = new TcPlanReportBean();
			caseNotRun.setStateType(LanguageBundle.translate("tcPlanServiceImpl.norun", lang));
			caseNotRun.setNum(caseNotRunNum);
			caseNotRun.setRate(caseNotRunRateStr);
			caseList.add(caseNotRun);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Adds case and requirement tallies to each plan row from exportPlanStats. For every plan it
	 * scans all rows of exportPlanCases and exportPlanResults and counts those with the same
	 * planId, so the cost grows with plans times rows. State 0 is not run, 2 passed and 3 failed,
	 * while the totals also include rows in other states. Counts are doubles, so the JSON carries
	 * values such as 3.0. Errors are only printed, and planArr is then absent.
	 */
	@Override
	public JSONObject countPlanCaseAndReq(JSONObject jo) {
		JSONObject result = new JSONObject();
		// The pattern .##% multiplies by 100 and keeps at most two rounded decimals: 2 passed of 3
		// gives 66.67% and 3 of 3 gives 100%.
		DecimalFormat df = new DecimalFormat(".##%");
		JSONArray mainArr = null, caseArr = null, resultArr = null;
		//查询检验计划
		try {
			Integer projectid = jo.getInt("projectId");
			//影响计划
			mainArr = planService.exportPlanStats(jo, projectid);
			//影响用例
			caseArr = planService.exportPlanCases(jo, projectid);
			//查询需求结果
			resultArr = planService.exportPlanResults(jo, projectid);
			int mainSize = mainArr.size();
			for (int i = 0; i < mainSize; i++) {
				JSONObject mainJc = mainArr.getJSONObject(i);
				double case_num = 0;
				double case_notrun = 0;
				double case_passes = 0;
				double case_failures = 0;
				int caseSize = caseArr.size();
				for (int j = 0; j < caseSize; j++) {
					JSONObject caseJc = caseArr.getJSONObject(j);
					// Each of the four checks repeats the planId match, so a row belonging to
					// another plan adds to no counter.
					if (caseJc.getInt("planId") == mainJc.getInt("planId")) {  //统计总用例数
						case_num += 1;
					}
					if (caseJc.getInt("planId") == mainJc.getInt("planId") && caseJc.getInt("caseState") == 0) {  //统计未执行用例数
						case_notrun += 1;
					}
					if (caseJc.getInt("planId") == mainJc.getInt("planId") && caseJc.getInt("caseState") == 2) {  //统计成功用例数
						case_passes += 1;
					}
					if (caseJc.getInt("planId") == mainJc.getInt("planId") && caseJc.getInt("caseState") == 3) {  //统计失败用例数
						case_failures += 1;
					}
				}
				mainJc.put("caseNum", case_num);
				mainJc.put("caseNotRun", case_notrun);
				mainJc.put("caseSuccess", case_passes);
				mainJc.put("caseFiail", case_failures);
				// Testing the pass count also keeps the division away from a zero total, since any
				// pass implies at least one row; a plan with no passes shows 0%.
				if (case_passes != 0) {  //用例成功率
					mainJc.put("caseSuccessRate", df.format(case_passes / case_num));
				} else {
					mainJc.put("caseSuccessRate", "0%");
				}
				double req_num = 0;
				double req_notrun = 0;
				double req_passes = 0;
				double req_failures = 0;
				int resultSize = resultArr.size();
				for (int r = 0; r < resultSize; r++) {
					JSONObject reqJc = resultArr.getJSONObject(r);
					if (reqJc.getInt("planId") == mainJc.getInt("planId")) {  //统计需求总数
						req_num += 1;
					}
					if (reqJc.getInt("planId") == mainJc.getInt("planId") && reqJc.getInt("reqState") == 0) {  //统计未执行需求数
						req_notrun += 1;
					}
					if (reqJc.getInt("planId") == mainJc.getInt("planId") && reqJc.getInt("reqState") == 2) {  //统计成功需求数
						req_passes += 1;
					}
					if (reqJc.getInt("planId") == mainJc.getInt("planId") && reqJc.getInt("reqState") == 3) {  //统计失败需求数
						req_failures += 1;
					}
				}
				mainJc.put("reqNum", req_num);
				mainJc.put("reqNotRun", req_notrun);
				mainJc.put("reqSuccess", req_passes);
				mainJc.put("reqFaild", req_failures);
				if (req_passes != 0) {
					mainJc.put("reqSuccessRate", df.format(req_passes / req_num));
				} else {
					mainJc.put("reqSuccessRate", "0%");
				}
			}
			result.put("planArr", mainArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Produces the same tallies as countPlanCaseAndReq, keyed on cycleId instead of planId, with
	 * rows from exportPlanDefects, exportPlanCycles and exportPlanSummary; the result goes under
	 * cycleArr.
	 */
	public JSONObject countCycleCaseAndReq(JSONObject jo) {
		JSONObject result = new JSONObject();
		DecimalFormat df = new DecimalFormat(".##%");
		JSONArray mainArr = null, caseArr = null, resultArr = null;
		//查询检验计划
		try {
			Integer projectid = jo.getInt("projectId");
			//检验细项
			mainArr = planService.exportPlanDefects(jo, projectid);
			//影响用例
			caseArr = planService.exportPlanCycles(jo, projectid);
			//查询需求结果
			resultArr = planService.exportPlanSummary(jo, projectid);
			int mainSize = mainArr.size();
			for (int i = 0; i < mainSize; i++) {
				JSONObject mainJc = mainArr.getJSONObject(i);
				double case_num = 0;
				double case_notrun = 0;
				double case_passes = 0;
				double case_failures = 0;
				int caseSize = caseArr.size();
				for (int j = 0; j < caseSize; j++) {
					JSONObject caseJc = caseArr.getJSONObject(j);
					if (caseJc.getInt("cycleId") == mainJc.getInt("cycleId")) {  //统计总用例数
						case_num += 1;
					}
					if (caseJc.getInt("cycleId") == mainJc.getInt("cycleId") && caseJc.getInt("caseState") == 0) {  //统计未执行用例数
						case_notrun += 1;
					}
					if (caseJc.getInt("cycleId") == mainJc.getInt("cycleId") && caseJc.getInt("caseState") == 2) {  //统计成功用例数
						case_passes += 1;
					}
					if (caseJc.getInt("cycleId") == mainJc.getInt("cycleId") && caseJc.getInt("caseState") == 3) {  //统计失败用例数
						case_failures += 1;
					}
				}
				mainJc.put("caseNum", case_num);
				mainJc.put("caseNotRun", case_notrun);
				mainJc.put("caseSuccess", case_passes);
				mainJc.put("caseFiail", case_failures);
				if (case_passes != 0) {
					mainJc.put("caseSuccessRate", df.format(case_passes / case_num));
				} else {
					mainJc.put("caseSuccessRate", "0%");
				}
				double req_num = 0;
				double req_notrun = 0;
				double req_passes = 0;
				double req_failures = 0;
				int resultSize = resultArr.size();
				for (int r = 0; r < resultSize; r++) {
					JSONObject reqJc = resultArr.getJSONObject(r);
					if (reqJc.getInt("cycleId") == mainJc.getInt("cycleId")) {  //统计需求总数
						req_num += 1;
					}
					if (reqJc.getInt("cycleId") == mainJc.getInt("cycleId") && reqJc.getInt("reqState") == 0) {  //统计未执行需求数
						req_notrun += 1;
					}
					if (reqJc.getInt("cycleId") == mainJc.getInt("cycleId") && reqJc.getInt("reqState") == 2) {  //统计成功需求数
						req_passes += 1;
					}
					if (reqJc.getInt("cycleId") == mainJc.getInt("cycleId") && reqJc.getInt("reqState") == 3) {  //统计失败需求数
						req_failures += 1;
					}
				}
				mainJc.put("reqNum", req_num);
				mainJc.put("reqNotRun", req_notrun);
				mainJc.put("reqSuccess", req_passes);
				mainJc.put("reqFaild", req_failures);
				if (req_passes != 0) {
					mainJc.put("reqSuccessRate", df.format(req_passes / req_num));
				} else {
					mainJc.put("reqSuccessRate", "0%");
				}
			}
			result.put("cycleArr", mainArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Delegates to the inherited getAttributeProjectDetails with the request unchanged.
	 */
	@Override
	public JSONObject queryPlanAttribute(JSONObject jo) {
		return getAttributeProjectDetails(jo);
	}

	/**
	 * Returns attribute values for one plan whose id arrives under the reqId key. The counter map
	 * for filterId is loaded and passed with the plan id to applyPlanCounters. Each entry is then
	 * emitted with its column index as id, rather than its map key, and its value. A null map
	 * leaves returnInfo null.
	 */
	@Override
	public JSONObject getAttributeValueByReqId(JSONObject jo) {
		int projectId = jo.getInt("projectId");
		int planId = jo.getInt("reqId");
		JSONArray returnArr = null;
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			Map<Integer, AttriButeProject> mp = planService.getPlanCounters(projectId,filterId);
			JSONObject attriObj = null;
			if (mp != null) {
				returnArr = new JSONArray();
				planService.applyPlanCounters(mp, planId, projectId);
				for (Entry<Integer, AttriButeProject> m : mp.entrySet()) {
					AttriButeProject aBP = m.getValue();
					attriObj = new JSONObject();
					attriObj.put("id", aBP.getColumIndex());
					attriObj.put("value", aBP.getValue());
					returnArr.add(attriObj);
				}
			}
			out.put("returnInfo", returnArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Runs the SQL built by buildPlanQuery through listPlansByTag and has buildPlanJson shape the
	 * rows with mode 1. A request type other than -1, 0 or 1 produces an empty SQL string.
	 */
	@Override
	public JSONObject queryBugByVersion(JSONObject jo) {
		JSONObject out = new JSONObject();
		int project_id = jo.getInt("projectId");
		out.put("flag", true);
		try {
			String sql = buildPlanQuery(jo);
			List<Map> rows = planService.listPlansByTag(sql);

			out.put("returnInfo", planService.buildPlanJson(rows, project_id,1));
		} catch (Exception e) {
			out.put("flag", false);
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Follows the same steps as queryBugByVersion but passes mode 2 to buildPlanJson.
	 */
	@Override
	public JSONObject queryBug(JSONObject jo) {
		JSONObject out = new JSONObject();
		int project_id = jo.getInt("projectId");
		out.put("flag", true);
		try {
			String sql = buildPlanQuery(jo);
			List<Map> rows = planService.listPlansByTag(sql);
			out.put("returnInfo", planService.buildPlanJson(rows, project_id,2));
		} catch (Exception e) {
			out.put("flag", false);
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Hands the whole request to importPlanJson; flag reports only whether that call threw.
	 */
	@Override
	public JSONObject updateCycleIdByBugId(JSONObject jo) {
		JSONObject out = new JSONObject();
		out.put("flag", true);
		try {
			planService.importPlanJson(jo);
		} catch (Exception e) {
			out.put("flag", false);
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Builds a SELECT of plan_cycle keys in the per-project schema testcenter_ plus the project
	 * id, chosen by type. Type -1 selects the cycles of every planType 2 plan below a tier, 0 the
	 * cycles of one planType 2 plan given by id, and 1 a single cycle by id. The project id and id
	 * are ints, so the tier is the only text placed in the query. Any other type returns an empty
	 * string.
	 */
	private String buildPlanQuery(JSONObject jo) {
		int project_id = jo.getInt("projectId");
		int id = jo.getInt("id");
		String sql = "";
		switch (jo.getInt("type")) {
		case -1:
			//转义层级编码中的反斜杠和单引号，避免拼接进SQL时破坏语句
			String tier = jo.getString("tier").replace("\\", "\\\\").replace("'", "''");
			// The pattern %tier___% needs the given tier followed by at least three more
			// characters, so the plan with exactly that tier is left out and deeper ones match.
			// Example: tier 001 matches 001002 and 001002003 but not 001.
			sql = "select p1.pk_id from testcenter_" + project_id + ".plan_cycle p1,"
					+
					//使用用户的层级关系查询测试计划
					"(select t1.* from testcenter_" + project_id + ".testplan t1 " +
					"where t1.tier like '%" + tier + "___%' and t1.planType=2 and t1.project_id=" + project_id + ") t2 " +
					"where p1.plan_id=t2.pk_id";
			break;
		case 0:
			sql = "select t2.pk_id from testcenter_" + project_id + ".testPlan t1,testcenter_" + project_id + ".plan_cycle t2 " +
					"where t1.pk_id=t2.plan_id and t1.pk_id=" + id + " and t1.planType=2 and t1.project_id=" + project_id;
			break;
		case 1:
			sql = "select t1.pk_id from testcenter_" + project_id + ".plan_cycle t1 where t1.pk_id=" + id;
			break;
		default:
			break;
		}
		return sql;
	}
}
