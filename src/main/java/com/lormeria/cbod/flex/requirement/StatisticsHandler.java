/*
 * Answers statistics requests for a project's requirements, test cases, bugs and users. Each
 * request method reads ids and filters from an incoming JSON object, calls reportDao for records
 * and count maps, merges the counts into arrays of records or option values, and returns a JSON
 * response. Request methods usually wrap their data calls in a try block that prints the stack
 * trace and returns whatever response was built so far, so a failure shows up as missing keys.
 * Preset requirement properties come from static builders that refill a shared static array. Bug
 * property lists start from getDefaultConditionProperties, go through removeItems and usually get
 * getItemSummary's result appended before a column is looked up.
 */
package com.lormeria.cbod.flex.requirement;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.lormeria.cbod.flex.api.JsonDataService;
import com.lormeria.cbod.flex.api.QueryService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ProjectService;

public class StatisticsHandler implements ProjectService {

	/**
	 * Replaced with a new array by each getPresetProperties call and appended to by the two add
	 * methods, so an array handed out earlier is no longer the one held here after the next call.
	 */
	private static JSONArray presetProperties = null;

	/**
	 * Obtained from the DataServices singleton when the handler is constructed; supplies every
	 * lookup here except row-key building.
	 */
	private JsonDataService reportDao = DataServices.getInstance().getAuthDao();
	/**
	 * Used only for buildRowKey in the two bug-list methods.
	 */
	private QueryService metaDao = DataServices.getInstance().getStatisticsDao();

	/**
	 * Wraps getRootItems under versionArr; projectId is read before the try, so a bad request
	 * propagates, while a failed lookup yields an empty object.
	 */
	public JSONObject queryVersionAll(JSONObject data) {
		Integer projectId = data.getInt("projectId");
		JSONObject json = new JSONObject();
		try {
			JSONArray versionArr = reportDao.getRootItems(projectId);
			json.put("versionArr", versionArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Counts requirements per option of one property: buildItem returns a map from option value to
	 * count under the given filters, and each option in the matched property's valueArr gets its
	 * count, or 0 when absent. Example: values "0" and "1" with map {"1":5} give counts 0 and 5.
	 * If no property has that column, the response holds only flag true; any exception gives flag
	 * false.
	 */
	public JSONObject countReqByProperty(JSONObject data) {
		JSONObject json = new JSONObject();

		try {
			Integer projectId = data.getInt("projectId");
			Integer versionId = data.getInt("versionId");
			String columnName = data.getString("columnName");
			JSONArray conditionPropertyArr = data.getJSONArray("conditionPropertyArr");

			// Presets come first, so a preset wins over an extension property with the same
			// columnName in the lookup below.
			JSONArray propertyArr = listProperties(projectId);
			JSONObject countMap = reportDao.buildItem(projectId, versionId, columnName, conditionPropertyArr);

			JSONObject property = findPropertyByColumn(columnName, propertyArr);
			if (property != null) {
				JSONArray propertyValueArr = property.getJSONArray("valueArr");
				int len = propertyValueArr.size();
				Object count = null;

				for (int i = 0; i < len; i++) {
					JSONObject propertyValue = propertyValueArr.getJSONObject(i);
					// The map is keyed by the option's value string; a missing key means no
					// matching requirement.
					count = countMap.get(propertyValue.getString("value"));
					propertyValue.put("count", count != null ? count : 0);
				}

				json.put("propertyValueArr", propertyValueArr);
			}

			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Linear search returning the first element whose columnName equals the argument, or null when
	 * none matches or the array is empty; columnName must not be null because equals is called on
	 * it.
	 */
	public JSONObject findPropertyByColumn(String columnName, JSONArray propertyArr) {
		JSONObject resultObj = null;
		int len = propertyArr.size();
		for (int i = 0; i < len; i++) {
			JSONObject o = propertyArr.getJSONObject(i);
			if (columnName.equals(o.getString("columnName"))) {
				resultObj = o;
				break;
			}
		}
		return resultObj;
	}

	/**
	 * 列出Requirement默认属性和扩展属性
	 */
	public JSONArray listProperties(Integer projectId) {
		// Presets first, then the project's extension properties, in that order.
		JSONArray newPropertyArr = new JSONArray();
		try {
			newPropertyArr.addAll(StatisticsHandler.getPresetProperties());
			// If getChildItems throws SQLException the presets already added stay, and they are
			// returned alone.
			JSONArray jArray = reportDao.getChildItems(projectId);
			newPropertyArr.addAll(jArray);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return newPropertyArr;
	}

	/**
	 * Counts requirements per option of one column after filtering. Extension properties are
	 * pruned to those whose id matches some requirement id, requirements and pruned properties are
	 * filtered by the conditions, occurrences of each column value are tallied, and the tallies
	 * are written into the matched property's valueArr.
	 */
	public JSONObject countFilteredPropertyValues(JSONObject data, String userId) {
		JSONObject json = new JSONObject();
		// Request fields are read before the try block, so a malformed request propagates to the
		// caller instead of producing an empty response.
		Integer projectId = data.getInt("projectId");
		Integer versionId = data.getInt("versionId");
		String columnName = data.getString("columnName");
		JSONArray conditionPropertyArr = data.getJSONArray("conditionPropertyArr");

		try {
			JSONArray propertyArrPrj = reportDao.getChildItems(projectId);// 需求扩展属性
			JSONArray propertyArrPrj1 = reportDao.filterItems(projectId, propertyArrPrj);

			JSONArray presetPropertyArr = StatisticsHandler.getPresetProperties();
			JSONArray reqArr0 = reportDao.selectItems(projectId, versionId, presetPropertyArr);
			int len0 = reqArr0 != null ? reqArr0.size() : 0;
			// When there are no requirements, len1 is 0, so no pruning happens and propertyArrPrj1
			// stays as filterItems returned it.
			int len1 = len0 > 0 && propertyArrPrj1 != null ? propertyArrPrj1.size() : 0;
			// Removal is in place: after remove(i) the later elements shift left, so i is stepped
			// back and len1 refreshed to re-examine the same index. Example: property ids [4,7,9]
			// with requirement ids {7}: 4 is removed leaving [7,9], 7 matches, then 9 is removed
			// and the loop ends with [7].
			for (int i = 0; i < len1; i++) {
				JSONObject propertyObj = propertyArrPrj1.getJSONObject(i);
				boolean matched = false;
				for (int j = 0; j < len0 && !matched; j++) {
					// Compares the int ids and stops at the first match.
					matched = reqArr0.getJSONObject(j).getInt("id") == propertyObj.getInt("id");
				}
				if (!matched) {
					propertyArrPrj1.remove(i);
					len1 = propertyArrPrj1.size();
					i--;
				}
			}

			// 筛选
			JSONArray reqArr1 = filterByConditions(reqArr0, propertyArrPrj1, conditionPropertyArr);

			// 计数
			JSONObject property = findColumnByName(presetPropertyArr, propertyArrPrj, columnName);

			// Tally keyed by each requirement's value for the column; requirements without it are
			// skipped. Example: values "1","1","3" give {"1":2,"3":1}; an existing count is
			// re-read through toString and parseInt before adding one.
			JSONObject countMap = new JSONObject();
			int len = reqArr1 != null ? reqArr1.size() : 0;
			for (int i = 0; i < len; i++) {
				JSONObject reqObj = reqArr1.getJSONObject(i);
				Object columnValue = reqObj.get(columnName);
				if (columnValue != null) {
					Object count = countMap.get(columnValue);
					if (count != null) {
						countMap.put(columnValue, Integer.parseInt(count.toString()) + 1);
					} else {
						countMap.put(columnValue, 1);
					}
				}
			}

			// property is null when neither list has the column; the call then throws and the
			// catch leaves the response empty.
			JSONArray propertyValueArr = property.getJSONArray("valueArr");
			Object count = null;
			int len2 = propertyValueArr.size();
			for (int i = 0; i < len2; i++) {
				JSONObject value = propertyValueArr.getJSONObject(i);
				count = countMap.get(value.getString("value"));
				// Only values seen in the tally get a count, stored as a string; others keep the
				// count already in valueArr, which for presets is "0".
				if (count != null) {
					value.put("count", count.toString());
				}
			}

			json.put("propertyValueArr", propertyValueArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 查询Requirement列表，并将bug、case个数放入reqArr中
	 */
	public JSONObject countReqCaseAndBug(JSONObject data) {
		// Lists requirements whose column equals columnValue and attaches case and bug counts from
		// two maps keyed by requirement id as a string. Found counts are stored as strings, absent
		// ones as the integer 0. The request's conditions are returned with this column and value
		// appended as one more condition.
		JSONObject json = new JSONObject();
		try {
			Integer projectId = data.getInt("projectId");
			Integer versionId = data.getInt("versionId");
			String columnName = data.getString("columnName");
			String columnValue = data.getString("columnValue");
			JSONArray conditionPropertyArr = data.getJSONArray("conditionPropertyArr");

			JSONObject caseCountMap = reportDao.getItem(projectId);// 查询Requirement绑定的用例个数
			JSONObject bugCountMap = reportDao.getItemDetail(projectId);// 查询Requirement的Bug个数
			JSONArray reqArr = reportDao.queryItems(projectId, versionId, columnName, columnValue);
			int len = reqArr != null ? reqArr.size() : 0;

			for (int i = 0; i < len; i++) {
				JSONObject reqObj = reqArr.getJSONObject(i);
				// Both maps are looked up with the id in string form.
				Object caseCound = caseCountMap.get(reqObj.getString("id"));
				Object bugCound = bugCountMap.get(reqObj.getString("id"));
				reqObj.put("case_count", caseCound != null ? caseCound.toString() : 0);
				reqObj.put("bug_count", bugCound != null ? bugCound.toString() : 0);
			}

			JSONObject roundConditionObj = new JSONObject();
			roundConditionObj.put("columnName", columnName);
			JSONArray valueArr = new JSONArray();
			valueArr.add(columnValue);

			roundConditionObj.put("valueArr", valueArr);
			// Appends to the request's own array, which is then returned as reqConditionArr.
			conditionPropertyArr.add(roundConditionObj);

			json.put("reqCaseAndBugArr", reqArr);
			json.put("reqConditionArr", conditionPropertyArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Same steps as countReqCaseAndBug, but queryNodes also filters by requirement name; an absent
	 * reqName is passed as an empty string.
	 */
	public JSONObject queryReqByName(JSONObject data) {
		JSONObject json = new JSONObject();
		try {
			Integer projectId = data.getInt("projectId");
			Integer versionId = data.getInt("versionId");
			String reqName = data.get("reqName") != null ? data.getString("reqName") : "";
			String columnName = data.getString("columnName");
			String columnValue = data.getString("columnValue");
			JSONArray conditionPropertyArr = data.getJSONArray("conditionPropertyArr");

			JSONObject caseCountMap = reportDao.getItem(projectId);// 查询Requirement绑定的用例个数
			JSONObject bugCountMap = reportDao.getItemDetail(projectId);// 查询Requirement的Bug个数
			JSONArray reqArr = reportDao.queryNodes(projectId, versionId, columnName, columnValue, reqName);
			int len = reqArr != null ? reqArr.size() : 0;

			for (int i = 0; i < len; i++) {
				JSONObject reqObj = reqArr.getJSONObject(i);
				Object caseCound = caseCountMap.get(reqObj.getString("id"));
				Object bugCound = bugCountMap.get(reqObj.getString("id"));

				reqObj.put("case_count", caseCound != null ? caseCound.toString() : 0);
				reqObj.put("bug_count", bugCound != null ? bugCound.toString() : 0);
			}

			JSONObject roundConditionObj = new JSONObject();
			roundConditionObj.put("columnName", columnName);
			JSONArray valueArr = new JSONArray();
			valueArr.add(columnValue);

			roundConditionObj.put("valueArr", valueArr);
			conditionPropertyArr.add(roundConditionObj);

			json.put("reqCaseAndBugArr", reqArr);
			json.put("reqConditionArr", conditionPropertyArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Counts case and bug links by scanning. Every requirement starts with "0" for both counts,
	 * and a requirement whose column equals columnValue gains one for each case-link or bug entry
	 * whose reqId equals its id. Example: requirement 5 matching the column with case-link reqIds
	 * [5,5,8] ends with case_count 2.
	 */
	public JSONObject getPropertyReqStats(JSONObject data, String userId) {
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		Integer versionId = data.getInt("versionId");
		String columnName = data.getString("columnName");
		String columnValue = data.getString("columnValue");
		JSONArray conditionPropertyArr = data.getJSONArray("conditionPropertyArr");

		try {
			JSONArray propertyArr = StatisticsHandler.getPresetProperties();
			JSONArray arr = reportDao.selectItems(projectId, versionId, propertyArr);
			JSONArray propertyArr1 = reportDao.getChildItems(projectId);
			// Runs before counting, with the same requirement array that is counted and filtered
			// below.
			reportDao.syncItems(projectId, propertyArr1, arr);

			JSONArray testcaseReqArr = reportDao.getItemList(projectId);
			JSONArray bugArr = reportDao.getItemChildren(projectId);

			int len = arr != null ? arr.size() : 0;
			for (int i = 0; i < len; i++) {
				JSONObject r = arr.getJSONObject(i);
				r.put("case_count", "0");
				r.put("bug_count", "0");
				int size1 = testcaseReqArr != null ? testcaseReqArr.size() : 0;
				for (int j = 0; j < size1; j++) {
					JSONObject testcaseReq = testcaseReqArr.getJSONObject(j);
					// The column test depends only on r, so a requirement whose column does not
					// match keeps both counts at "0"; the first increment reads "0" back with
					// getInt and stores an integer.
					if (r.get(columnName) != null && r.getString(columnName).equals(columnValue)) {
						if (r.getInt("id") == testcaseReq.getInt("reqId")) {
							r.put("case_count", r.getInt("case_count") + 1);
						}
					}
				}

				int size2 = bugArr != null ? bugArr.size() : 0;
				for (int j = 0; j < size2; j++) {
					JSONObject bug = bugArr.getJSONObject(j);
					if (r.get(columnName) != null && r.getString(columnName).equals(columnValue)) {
						if (r.getInt("id") == bug.getInt("reqId")) {
							r.put("bug_count", r.getInt("bug_count") + 1);
						}
					}
				}
			}

			// 条件过滤
			JSONArray filterArr1 = filterByProperties(arr, conditionPropertyArr);

			// The new condition is appended only after filtering, so it is reported in
			// reqConditionArr but not applied to filterArr1.
			JSONObject roundConditionObj = new JSONObject();
			roundConditionObj.put("columnName", columnName);
			JSONArray valueArr = new JSONArray();
			valueArr.add(columnValue);

			roundConditionObj.put("valueArr", valueArr);
			conditionPropertyArr.add(roundConditionObj);

			json.put("reqCaseAndBugArr", filterArr1);
			json.put("reqConditionArr", conditionPropertyArr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Fills each case run-state option with its count from a state map, using 0 when absent.
	 * queryParam type 4 selects the findItem lookup by version and user; any other type passes the
	 * whole queryParam to updateItem.
	 */
	public JSONObject countReqCaseByState(JSONObject data) {
		JSONObject json = new JSONObject();
		int projectId = data.getInt("projectId");
		JSONObject queryParam = data.getJSONObject("queryParam");

		try {
			JSONArray runStates = getCaseStateOptions();
			JSONObject stateMap = null;
			// type 4 查询指定版本和用户的用例运行结果
			if (queryParam.getInt("type") != 4) {
				stateMap = reportDao.updateItem(projectId, queryParam);
			} else {
				int versionId = queryParam.getInt("versionId");
				int changeUser = queryParam.getInt("userId");
				String userName = queryParam.getString("userName");
				stateMap = reportDao.findItem(projectId, versionId, changeUser, userName);
			}

			int len = runStates.size();
			for (int j = 0; j < len; j++) {
				JSONObject value = runStates.getJSONObject(j);
				// The state map is keyed by each option's value string.
				Object result = stateMap.get(value.get("value"));
				value.put("count", result != null ? result : 0);
			}

			json.put("caseStateValueArr", runStates);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Lists cases for one state and attaches a bug count per case, taken from a map keyed by case
	 * id, or 0 when absent.
	 */
	public JSONObject countCaseBugByState(JSONObject data) {
		JSONObject json = new JSONObject();
		int projectId = data.getInt("projectId");
		int caseStateId = data.getInt("caseStateId");
		JSONObject queryParam = data.getJSONObject("queryParam");
		try {

			JSONArray testcaseArr = reportDao.listItemsByParent(projectId, caseStateId, queryParam);
			// 查询caseId的Bug个数，放入testcaseArr中
			JSONObject bugCountMap = reportDao.saveItemDetail(projectId, caseStateId, queryParam);
			int len = testcaseArr != null ? testcaseArr.size() : 0;
			Object count = null;
			for (int i = 0; i < len; i++) {
				JSONObject o = testcaseArr.getJSONObject(i);
				// String.valueOf turns a numeric id into the string form the map uses as key.
				count = bugCountMap.get(String.valueOf(o.get("id")));
				o.put("bug_count", count != null ? count : 0);
			}

			json.put("caseBugArrState", testcaseArr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Same as countCaseBugByState, but searchItems also filters by case name; an absent caseName
	 * is passed as an empty string.
	 */
	public JSONObject queryCaseByName(JSONObject data) {
		JSONObject json = new JSONObject();
		int projectId = data.getInt("projectId");
		int caseStateId = data.getInt("caseStateId");
		String caseName = data.get("caseName") != null ? data.getString("caseName") : "";
		JSONObject queryParam = data.getJSONObject("queryParam");
		try {
			JSONArray testcaseArr = reportDao.searchItems(projectId, caseStateId, caseName, queryParam);
			JSONObject bugCountMap = reportDao.saveItemDetail(projectId, caseStateId, queryParam);
			Object count = null;
			int len = testcaseArr != null ? testcaseArr.size() : 0;
			for (int i = 0; i < len; i++) {
				JSONObject o = testcaseArr.getJSONObject(i);
				count = bugCountMap.get(String.valueOf(o.get("id")));
				o.put("bug_count", count != null ? count : 0);
			}

			json.put("caseBugArrState", testcaseArr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Returns the same options array that was passed to saveItemList, so whatever that call writes
	 * into it appears in the response.
	 */
	public JSONObject getCaseStateValues(JSONObject data) {
		JSONObject json = new JSONObject();
		int projectId = data.getInt("projectId");
		int versionId = data.getInt("versionId");
		try {
			JSONArray caseStateValueArr = getCaseStateOptions();
			reportDao.saveItemList(projectId, versionId, caseStateValueArr);

			json.put("caseStateValueArr", caseStateValueArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 根据columnName查询列属性信息
	 */
	public JSONObject countBugByProperty(JSONObject data) {
		// Builds the default bug properties, applies removeItems, appends getItemSummary's result,
		// finds the requested column, and passes that property with queryParam to replaceItem. The
		// found property object itself is the response; an unknown column returns null, and an
		// exception returns an empty object.
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		String columnName = data.getString("columnName");
		JSONObject queryParam = data.getJSONObject("queryParam");

		try {
			JSONArray runStates = getDefaultConditionProperties();
			reportDao.removeItems(runStates, projectId);

			runStates.add(reportDao.getItemSummary(projectId));

			JSONObject property = findColumnProperty(columnName, runStates);
			if (property != null) {

				reportDao.replaceItem(projectId, property, queryParam);

			} else {
				// Returns null rather than the empty response object, so callers must handle both.
				return null;
			}

			return property;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Runs three independent lookups, each rebuilding the default list and querying separately; a
	 * failure in one leaves an empty object under its key only.
	 */
	public JSONObject getBugStatistics(JSONObject data) {
		JSONObject json = new JSONObject();
		JSONObject statusStats = getStatusStats(data);
		JSONObject severityStats = getSeverityStats(data);
		JSONObject categoryStats = getCategoryStats(data);

		json.put("property1", statusStats);
		json.put("property2", severityStats);
		json.put("property3", categoryStats);

		return json;
	}

	/**
	 * Same steps as countBugByProperty with the column fixed to status, but without the null check
	 * before replaceItem.
	 */
	public JSONObject getStatusStats(JSONObject data) {
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		String columnName = "status";
		JSONObject queryParam = data.getJSONObject("queryParam");

		try {
			JSONArray runStates = getDefaultConditionProperties();
			reportDao.removeItems(runStates, projectId);

			runStates.add(reportDao.getItemSummary(projectId));

			JSONObject property = findColumnProperty(columnName, runStates);
			reportDao.replaceItem(projectId, property, queryParam);

			return property;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Same steps as getStatusStats for the severity column.
	 */
	public JSONObject getSeverityStats(JSONObject data) {
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		String columnName = "severity";
		JSONObject queryParam = data.getJSONObject("queryParam");

		try {
			JSONArray runStates = getDefaultConditionProperties();
			reportDao.removeItems(runStates, projectId);

			runStates.add(reportDao.getItemSummary(projectId));

			JSONObject property = findColumnProperty(columnName, runStates);
			reportDao.replaceItem(projectId, property, queryParam);

			return property;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Same steps for category_id, which is not among the defaults, so it can only be found among
	 * the entries removeItems and getItemSummary leave or add.
	 */
	public JSONObject getCategoryStats(JSONObject data) {
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		String columnName = "category_id";
		JSONObject queryParam = data.getJSONObject("queryParam");

		try {
			JSONArray runStates = getDefaultConditionProperties();
			reportDao.removeItems(runStates, projectId);

			runStates.add(reportDao.getItemSummary(projectId));

			JSONObject property = findColumnProperty(columnName, runStates);
			reportDao.replaceItem(projectId, property, queryParam);

			return property;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Same steps for handler_id, which is also not among the defaults; getBugStatistics does not
	 * call this method.
	 */
	public JSONObject getHandlerStats(JSONObject data) {
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		String columnName = "handler_id";
		JSONObject queryParam = data.getJSONObject("queryParam");

		try {
			JSONArray runStates = getDefaultConditionProperties();
			reportDao.removeItems(runStates, projectId);

			runStates.add(reportDao.getItemSummary(projectId));

			JSONObject property = findColumnProperty(columnName, runStates);
			reportDao.replaceItem(projectId, property, queryParam);

			return property;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 获取列属性值下的Bug列表
	 */
	public JSONObject queryReqCaseBugByPropertyValue(JSONObject data) {
		// Lists bugs whose column takes one of the given values, copying each row and adding an
		// rqId key built from the row id and projectId.
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		String columnName = data.getString("columnName");
		JSONArray propertyValue = data.getJSONArray("propertyValue");
		JSONObject queryParam = data.getJSONObject("queryParam");

		try {
			JSONArray runStates = getDefaultConditionProperties();
			reportDao.removeItems(runStates, projectId);
			runStates.add(reportDao.getItemSummary(projectId));

			// The property found here only decides whether collectItems runs; an unknown column
			// gives an empty bugArr.
			JSONObject property = findColumnProperty(columnName, runStates);

			JSONArray bugArr = new JSONArray();

			if (property != null) {
				JSONArray arr = reportDao.collectItems(projectId, columnName, propertyValue, queryParam);
				if (arr != null && arr.size() > 0) {
					int len = arr.size();
					for (int i = 0; i < len; i++) {
						// fromObject converts each element into a JSONObject before rqId is added;
						// rows keep their order.
						JSONObject o = JSONObject.fromObject(arr.get(i));
						Object key = metaDao.buildRowKey(o.getInt("id"), projectId);
						o.put("rqId", key);
						bugArr.add(o);
					}
				}
			}

			json.put("bugArr", bugArr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	public JSONObject queryBugName(JSONObject data) {
		// Same as queryReqCaseBugByPropertyValue, but the list is also filtered by bug name; an
		// absent bugName is passed as an empty string.
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		String columnName = data.getString("columnName");
		JSONArray propertyValue = data.getJSONArray("propertyValue");
		String bugName = data.get("bugName") != null ? data.getString("bugName") : "";
		JSONObject queryParam = data.getJSONObject("queryParam");

		try {
			JSONArray runStates = getDefaultConditionProperties();
			reportDao.removeItems(runStates, projectId);
			runStates.add(reportDao.getItemSummary(projectId));

			JSONObject property = findColumnProperty(columnName, runStates);

			JSONArray bugArr = new JSONArray();

			if (property != null) {
				JSONArray arr = reportDao.queryNodesWithFilter(projectId, columnName, propertyValue, queryParam,
						bugName);
				if (arr != null && arr.size() > 0) {
					int len = arr.size();
					for (int i = 0; i < len; i++) {
						JSONObject o = JSONObject.fromObject(arr.get(i));
						Object key = metaDao.buildRowKey(o.getInt("id"), projectId);
						o.put("rqId", key);
						bugArr.add(o);
					}
				}
			}

			json.put("bugArr", bugArr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	public JSONObject countUserCaseAndBug(JSONObject data) {
		// Attaches three counts to each project user, each taken from a map with its own key form:
		// bug counts by user id as a string, case counts by user name, and run counts by
		// "No.<id>_<name>". Example: id 12 and name u1 give run key "No.12_u1". Absent counts
		// become 0.
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		Integer versionId = data.getInt("versionId");

		try {
			// 1.查询Project的负责人信息
			JSONArray userArr = reportDao.getItemTree(projectId);

			// 2.查询负责人分配的bug数
			JSONObject bugCountMap = reportDao.getNodeInfo(projectId, versionId);
			// 3.查询负责人运行的用例数
			JSONObject runCaseCountMap = reportDao.getLinkInfo(projectId, versionId);
			// 4.查询负责人的用例数
			JSONObject caseCountMap = reportDao.getOwnerInfo(projectId, versionId);

			int len = userArr.size();
			Object count = null;
			for (int i = 0; i < len; i++) {
				JSONObject user = userArr.getJSONObject(i);

				count = bugCountMap.get(String.valueOf(user.get("id")));
				user.put("bug_count", count != null ? count : 0);

				count = caseCountMap.get(user.get("name"));
				user.put("case_count", count != null ? count : 0);

				count = runCaseCountMap.get("No." + user.get("id") + "_" + user.get("name"));
				user.put("run_case_count", count != null ? count : 0);
			}

			json.put("userArr", userArr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * type chooses one of three independent branches: "bug" gives type 1, "caseObj" type 2,
	 * "runCase" type 3. Any other type returns an empty object.
	 */
	public JSONObject countCaseOrBugByUser(JSONObject data) {
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		Integer versionId = data.getInt("versionId");
		String type = data.getString("type");

		try {
			if (type.equals("bug")) {
				Integer userId = data.getInt("userId");
				String columnName = "status";
				// This list gets no getItemSummary entry, unlike the other bug lookups; a missing
				// status property makes the method return null.
				JSONArray runStates = getDefaultConditionProperties();
				reportDao.removeItems(runStates, projectId);

				JSONObject property = findColumnProperty(columnName, runStates);
				if (property != null) {
					reportDao.updateNode(projectId, versionId, userId, property);
				} else {
					return null;
				}

				json.put("type", 1);
				json.put("userBug", property);

			}

			if (type.equals("caseObj")) {
				String userName = data.getString("userName");
				JSONArray caseArr = reportDao.listNodesByName(projectId, versionId, userName);
				JSONObject caseCountMap = reportDao.createNode(projectId, versionId, userName);
				Object count = null;
				int len = caseArr != null ? caseArr.size() : 0;
				for (int i = 0; i < len; i++) {
					JSONObject caseObj = caseArr.getJSONObject(i);
					// Case-level bug counts come from the map keyed by case id, defaulting to 0.
					count = caseCountMap.get(caseObj.get("id"));
					caseObj.put("bug_count", count != null ? count : 0);
				}

				json.put("type", 2);
				json.put("userCase", caseArr);

			}

			if (type.equals("runCase")) {
				Integer userId = data.getInt("userId");
				String userName = data.getString("userName");
				JSONArray caseArr = reportDao.listNodesByType(projectId, versionId, userId, userName);
				JSONObject caseCountMap = reportDao.findNode(projectId, versionId, userId, userName);
				Object count = null;
				int len = caseArr != null ? caseArr.size() : 0;
				for (int i = 0; i < len; i++) {
					JSONObject caseObj = caseArr.getJSONObject(i);
					count = caseCountMap.get(caseObj.get("id"));
					caseObj.put("bug_count", count != null ? count : 0);
				}

				json.put("type", 3);
				json.put("userRunCase", caseArr);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	public JSONObject queryRequirement(JSONObject data) {
		// The response becomes the object returned by getNodeMeta, with three run counts copied
		// from stateObj keys "1", "2" and "3" as strings.
		JSONObject json = new JSONObject();
		Integer projectId = data.getInt("projectId");
		Integer reqId = data.getInt("reqId");

		try {
			json = reportDao.getNodeMeta(projectId, reqId);

			// 运行状态数量放入json中
			JSONObject stateObj = reportDao.loadNodeConfig(reqId, projectId);
			json.put("notRun", stateObj.getString("1"));
			json.put("runFail", stateObj.getString("2"));
			json.put("runSuccess", stateObj.getString("3"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject getPropertyAll(JSONObject data, String userId) {
		// Presets first, then extension properties; appending to the returned preset array does
		// not change later getPresetProperties results, because each call builds a new array.
		Integer projectId = data.getInt("projectId");
		JSONObject json = new JSONObject();
		try {
			JSONArray arr = reportDao.getChildItems(projectId);// 需求扩展属性
			JSONArray presetArr = StatisticsHandler.getPresetProperties();// 默认属性
			presetArr.addAll(arr);

			json.put("propertyArr", presetArr);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Keeps an item when any condition's column value, compared through toString, equals any value
	 * in that condition's valueArr; the labelled continue adds each item at most once. Example:
	 * conditions priority in ["1"] or rq_state in ["3"] keep any item with priority 1 or rq_state
	 * 3. The same test is then run on propertyArr, whose matches are appended after the items.
	 * With conditions present but nothing matching, the result is empty.
	 */
	public JSONArray filterByConditions(JSONArray itemArr0, JSONArray propertyArr, JSONArray conditionArr) {

		JSONArray itemArr = new JSONArray();
		int len0 = itemArr0 != null ? itemArr0.size() : 0;
		items: for (int i = 0; i < len0; i++) {
			JSONObject item = itemArr0.getJSONObject(i);
			int len1 = conditionArr != null ? conditionArr.size() : 0;
			for (int j = 0; j < len1; j++) {
				JSONObject conditionProperty = conditionArr.getJSONObject(j);
				Object o = item.get(conditionProperty.getString("columnName"));
				JSONArray valueArr = conditionProperty.getJSONArray("valueArr");

				int len2 = valueArr.size();
				for (int k = 0; k < len2; k++) {
					// toString lets a numeric value 1 match the string "1".
					if (o != null && o.toString().equals(valueArr.getString(k))) {
						itemArr.add(item);
						continue items;
					}
				}
			}
		}
		int len2 = propertyArr != null ? propertyArr.size() : 0;
		properties: for (int i = 0; i < len2; i++) {
			JSONObject property = propertyArr.getJSONObject(i);
			int len3 = conditionArr != null ? conditionArr.size() : 0;
			for (int j = 0; j < len3; j++) {
				JSONObject conditionProperty = conditionArr.getJSONObject(j);
				Object o = property.get(conditionProperty.getString("columnName"));
				JSONArray valueArr = conditionProperty.getJSONArray("valueArr");

				int len4 = valueArr.size();
				for (int k = 0; k < len4; k++) {
					if (o != null && o.toString().equals(valueArr.getString(k))) {
						itemArr.add(property);
						continue properties;
					}
				}
			}
		}

		// When there are no conditions, every item and every property is returned unfiltered.
		// The propertyArr argument must then be non-null, because addAll is called on it.
		if (itemArr.size() == 0 && (conditionArr == null || conditionArr.size() == 0)) {
			itemArr.addAll(itemArr0);
			itemArr.addAll(propertyArr);
		}

		return itemArr;
	}

	/**
	 * Same any-condition, any-value test as filterByConditions, applied to items only; with
	 * conditions present but nothing matching, a new empty array is returned.
	 */
	public JSONArray filterByProperties(JSONArray itemArr0, JSONArray conditionArr) {

		JSONArray itemArr = new JSONArray();
		int len0 = itemArr0 != null ? itemArr0.size() : 0;
		items: for (int i = 0; i < len0; i++) {
			JSONObject item = itemArr0.getJSONObject(i);
			int len1 = conditionArr != null ? conditionArr.size() : 0;
			for (int j = 0; j < len1; j++) {
				JSONObject conditionProperty = conditionArr.getJSONObject(j);
				Object o = item.get(conditionProperty.getString("columnName"));
				JSONArray valueArr = conditionProperty.getJSONArray("valueArr");

				int len2 = valueArr.size();
				for (int k = 0; k < len2; k++) {
					if (o != null && o.toString().equals(valueArr.getString(k))) {
						itemArr.add(item);
						continue items;
					}
				}
			}
		}
		// With no conditions, the original array itself is returned rather than a copy.
		if (itemArr.size() == 0 && (conditionArr == null || conditionArr.size() == 0)) {
			return itemArr0;
		}
		return itemArr;
	}

	public JSONObject findColumnByName(JSONArray presetPropertyArr, JSONArray propertyArrPrj, String columnName) {
		// Searches presets before project properties and returns the first element whose
		// columnName equals the argument. Elements without columnName are skipped, and a null
		// columnName or no match returns null.
		int len0 = presetPropertyArr != null ? presetPropertyArr.size() : 0;
		for (int i = 0; i < len0; i++) {
			JSONObject preset = presetPropertyArr.getJSONObject(i);
			if (preset.get("columnName") != null && preset.getString("columnName").equals(columnName)) {
				return preset;
			}
		}

		int len1 = propertyArrPrj != null ? propertyArrPrj.size() : 0;
		for (int i = 0; i < len1; i++) {
			JSONObject property = propertyArrPrj.getJSONObject(i);
			if (property.get("columnName") != null && property.getString("columnName").equals(columnName)) {
				return property;
			}
		}

		return null;
	}

	public static JSONArray getPresetProperties() {
		// id,name,columnName,propertyType,valueArr[name,value,count]
		presetProperties = new JSONArray();
		addRqStateProperty();
		addPriorityProperty();
		return presetProperties;
	}

	public static void addRqStateProperty() {
		// Each of the eight options pairs a label key with a value string and starts at count "0";
		// valueArr keeps the array order, so value "2" comes seventh.
		int id = 1;
		String name = "sys_project_add_info_label2";
		JSONObject obj = null;
		obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("columnName", "rq_state");
		obj.put("propertyType", "1");

		JSONObject valueObj = null;
		JSONArray valueArr = new JSONArray();
		String[][] options = { { "userrole_tcutil_value8", "0" }, { "userrole_tcutil_value9", "1" },
				{ "userrole_tcutil_value10", "3" }, { "userrole_tcutil_value11", "4" },
				{ "userrole_tcutil_value12", "5" }, { "userrole_tcutil_value13", "6" },
				{ "userrole_tcutil_value14", "2" }, { "userrole_tcutil_value15", "7" } };
		int len = options.length;
		for (int i = 0; i < len; i++) {
			valueObj = new JSONObject();
			valueObj.put("name", options[i][0]);
			valueObj.put("value", options[i][1]);
			valueObj.put("count", "0");
			valueArr.add(valueObj);
		}

		obj.put("valueArr", valueArr);

		// Needed only when this is called without getPresetProperties; calling it twice appends a
		// second rq_state entry.
		if (presetProperties == null) {
			presetProperties = new JSONArray();
		}
		presetProperties.add(obj);
	}

	public static void addPriorityProperty() {
		// Builds the priority preset with three options, values "0" to "2", each starting at count
		// "0", and appends it like addRqStateProperty.
		int id = 2;
		String name = "trans_bug_report_info_label9";
		JSONObject obj = null;
		obj = new JSONObject();
		obj.put("id", id);
		obj.put("name", name);
		obj.put("columnName", "priority");
		obj.put("propertyType", "1");

		JSONObject valueObj = null;
		JSONArray valueArr = new JSONArray();
		String[][] options = { { "userrole_tcutil_value16", "0" }, { "userrole_tcutil_value17", "1" },
				{ "userrole_tcutil_value18", "2" } };

		int len = options.length;
		for (int i = 0; i < len; i++) {
			valueObj = new JSONObject();
			valueObj.put("name", options[i][0]);
			valueObj.put("value", options[i][1]);
			valueObj.put("count", "0");
			valueArr.add(valueObj);
		}

		obj.put("valueArr", valueArr);

		if (presetProperties == null) {
			presetProperties = new JSONArray();
		}
		presetProperties.add(obj);
	}

	/**
	 * 用例运行状态：未执行、成功、失败
	 */
	public JSONArray getCaseStateOptions() {
		// Builds a new array on each call, so callers can write counts into it; each option holds
		// a name, a value string ("0", "2" or "3") and count "0".
		JSONObject obj = null;
		JSONArray runStates = new JSONArray();
		String[][] options = {
				{ "\u672a\u6267\u884c", "0" },
				{ "\u6210\u529f", "2" },
				{ "\u5931\u8d25", "3" }, };
		int len = options.length;
		for (int i = 0; i < len; i++) {
			obj = new JSONObject();
			obj.put("name", options[i][0]);
			obj.put("value", options[i][1]);
			obj.put("count", "0");
			runStates.add(obj);
		}

		return runStates;
	}

	public JSONArray getDefaultConditionProperties() {
		// Builds four new bug properties on each call, for the priority, reproducibility, severity
		// and status columns, each with an empty valueArr ready for the data service to fill.
		JSONObject obj = null;
		JSONArray runStates = new JSONArray();
		String[][] options = {
				{ "priority", "" },
				{ "reproducibility", "" },
				{ "severity", "" },
				{ "status", "" }, };
		int len = options.length;
		for (int i = 0; i < len; i++) {
			obj = new JSONObject();
			obj.put("name", options[i][1]);
			obj.put("columnName", options[i][0]);
			obj.put("propertyType", "1");
			obj.put("valueArr", new JSONArray());
			runStates.add(obj);
		}
		return runStates;
	}

	public JSONObject findColumnProperty(String columnName, JSONArray propertyArr) {
		// Returns the first element whose columnName equals the argument, or null; columnName must
		// not be null.
		JSONObject resultObj = null;
		int len = propertyArr.size();
		for (int i = 0; i < len; i++) {
			JSONObject o = propertyArr.getJSONObject(i);
			if (columnName.equals(o.getString("columnName"))) {
				resultObj = o;
				break;
			}
		}
		return resultObj;
	}
}
