package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.FormBean.Fields;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.WorkflowAlreadyOpenException;
import org.rennotra.engine.WorkflowNotOpenedException;
import org.rennotra.model.Status;
import org.rennotra.model.Workflow;

import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.FileUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.api.AttributeDao;
import com.lormeria.cbod.flex.api.BugTableService;
import com.lormeria.cbod.flex.api.DataAccess;
import com.lormeria.cbod.flex.api.DictionaryService;
import com.lormeria.cbod.flex.api.FiltersService;
import com.lormeria.cbod.flex.api.QueryService;
import com.lormeria.cbod.flex.api.UserTableDao;
import com.lormeria.cbod.flex.dao.impl.BugStatisticsReport;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ImportService;
import com.lormeria.cbod.flex.service.ListQueryService;
import com.lormeria.cbod.flex.support.WorkflowDealer;
import com.norvono.webteller.appbean.IdGenerator;

/**
 * Bug management: bug entry, queries, saved filters, reports and Excel export.
 */
public class BugAction extends WorkflowBugBuilder implements ImportService {
	/**
	 * Instance log4j logger; several methods instead report through the static Log.info of
	 * org.jfree.util or through printStackTrace, so failures are not all recorded in the same
	 * place.
	 */
	Logger log = Logger.getLogger(BugAction.class);

	/**
	 * It provides to lookup service of UserTable.
	 */
	private UserTableDao userService = DataLookups
			.getInstance().getUserTableDao();
	/**
	 * Access to the saved bug filters.
	 */
	private FiltersService filterDao = DataLookups
			.getInstance().getFiltersService();

	/**
	 * Bug record service used for creating bug reports, reading a bug's history remarks and
	 * attachment records, looking a bug up by project and new id, and the attachment bookkeeping
	 * calls made after files are copied or removed.
	 */
	private BugTableService bugDao = DataLookups
			.getInstance().getBugTableService();

	/**
	 * Query service shared by the listing, paging, counting, export and report methods; it also
	 * supplies per-bug custom field value maps and the description text placed into bug JSON.
	 */
	private QueryService bugQueryDao = DataServices
			.getInstance().getStatisticsDao();

	/**
	 * Test case service used only by queryBugBaseInfo, to resolve a run case and list its steps.
	 */
	private DataAccess caseDao = DataServices
			.getInstance().getBatchDao();

	/**
	 * Supplies the form data and the field definitions returned with the bug entry and bug detail
	 * options.
	 */
	private ListQueryService listQueryService=ModuleLocator.getInstance().getListQueryService();
	
	/**
	 * Cached bug state names, keyed by status id.
	 */
	private HashMap statusNames = new HashMap();
	/**
	 * The fields represent custom field value for each bug entries .
	 */
	private AttributeDao customFieldDao = ModuleLocator
			.getInstance().getAttributeDao();

	/**
	 * Caches the status names of the given workflow; does nothing once they
	 * are loaded.
	 * 
	 * @param workflowId
	 *            The identifier of the workflow whose statuses are loaded.
	 */
	public void loadStatusNames(int workflowId) {
		// Once the cache holds any entry, later calls return at once even for a different
		// workflowId, so the names loaded first stay in use for the life of this instance.
		if (statusNames != null && statusNames.size() > 0)
			return;
		Map statuses = getWorkflowStatuses(workflowId);
		if (statuses != null) {
			for (Iterator it = statuses.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Keys are cast to Integer and values to Status, so every entry of the engine's
				// status map must have those types; these Integer keys are what getWorkflowInfo,
				// operateWorkFlow and writeBugRow later use to find a label.
				statusNames.put((Integer) entry.getKey(),
						((Status) entry.getValue()).getName());
			}
		}
	}

	/**
	 * Collects the option lists shared by queryBugBaseInfo and queryBugDetailBaseInfo. Any
	 * exception is only logged, so the object returned is never null but may lack every key after
	 * the one that failed.
	 */
	private JSONObject buildBaseOptions(JSONObject params) {
		int projectId = params.getInt("projectId");
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("category", categoriesToJson(filterDao
					.getCategories(projectId)));// 分类
			jobj.put("reproducibility", getProjectPickList(
					"bug_table_reproducibility", projectId));// 重现频率
			jobj.put("severity", getProjectPickList(
					"bug_table_severity", projectId));// 严重度
			jobj.put("priority", getProjectPickList(
					"bug_table_priority", projectId));// 优先级
			jobj.put("status", getProjectPickList(
					"bug_table_status", projectId));// 状态
			// buildUserTree groups only consecutive users with equal access level, so the order
			// listTableNames returns decides how the tree is split.
			jobj.put("userList",
					buildUserTree(userService.listTableNames(projectId)));
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return jobj;
	}

	/**
	 * Gathers the data needed to enter a bug for a test case: the base
	 * options, the case steps, the form fields and the roles of the first
	 * workflow activity.
	 * 
	 * @param params
	 *            Contains projectId, workFlowId and caseId (or setTableName,
	 *            caseTableName and cycleId when caseId is empty).
	 * @return The collected data, or null when the base options could not be
	 *         built.
	 **/
	public JSONObject queryBugBaseInfo(JSONObject params) {
		// Read outside the try block, so a missing projectId makes getInt throw a JSONException to
		// the caller instead of yielding a null result.
		int projectId = params.getInt("projectId");

		JSONObject result = null;
		try {
			result = buildBaseOptions(params);
			// Without a case id, the run case is looked up by set table, case table and cycle.
			if (params.get("caseId") == null || params.get("caseId").equals("")) {
				JSONObject runCaseJson = caseDao.findRunCase(
						params.getString("setTableName"), params.getString("caseTableName"),
						params.getString("cycleId"), projectId);
				// The run case id is written back into params because listCaseSteps and
				// buildFormData below both read params; the case's own id goes out separately as
				// result.id.
				params.put("caseId", runCaseJson.getString("runCaseId"));
				result.put("id", runCaseJson.getString("caseId"));
			}
			List caseSteps = (List) caseDao.listCaseSteps(params.getString("caseId"),
					projectId);
			result.put("caseStepList", caseSteps);
			result.put("fieldsList", listQueryService.buildFormData(params).get("jsonArr"));
			result.put("roleList", listRoles(params.getInt("workFlowId"), 1, projectId));
		} catch (Exception e) {
			// A failure part way leaves the keys already placed in result, so callers can receive
			// base options without caseStepList, fieldsList or roleList.
			log.error(e.getMessage());
		}
		return result;
	}

	/**
	 * Gets bug additional fields.
	 * 
	 * @param params
	 *            Parameters of JSONObject type.Contains attribute [projectId].
	 * @return Returns bug additional information.
	 */
	public JSONObject queryBugDetailBaseInfo(JSONObject params) {
		int projectId = params.getInt("projectId");
		JSONObject result = null;
		try {
			result = buildBaseOptions(params);
			// toFieldJsonArray returns null for an empty field list, so fieldsList then carries
			// null rather than an empty array.
			List list = listQueryService.listFields(projectId);
			
			result.put("fieldsList", toFieldJsonArray(list));
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Maps each Fields entry to a JSON object whose id is the column sequence, plus name, type,
	 * default value, validation regexp and length limits. Null or empty input returns null, not an
	 * empty array, and any element of another type makes the cast throw.
	 */
	private JSONArray toFieldJsonArray(List list){
		if(list==null||list.size()==0){
			return null;
		}
		JSONArray jarr = new JSONArray();
		Fields bf=null;
		for (Iterator it = list.iterator(); it.hasNext();) {
			bf =(Fields) it.next();
			JSONObject tmp =new JSONObject();
		tmp.put("id", bf.getColumn_seq());
		tmp.put("name", bf.getName());
		tmp.put("type", bf.getType());
		tmp.put("default_value", bf.getDefault_value());
		tmp.put("valid_regexp", bf.getValidator_regexp());
		tmp.put("length_min", bf.getLength_min());
		tmp.put("length_max", bf.getLength_max());
		jarr.add(tmp);
		}
		return jarr;
	}

	/**
	 * Gets the custom fields.
	 * 
	 * @param params
	 *            Parameters of JSONObject type.
	 * @return Returns custom field information.
	 */
	public JSONObject loadField(JSONObject params) {
		JSONObject result = new JSONObject();
		Integer projectId = params.getInt("projectId");
		try {
			// The whole params object is passed on together with projectId; whatever isValid
			// returns is stored unchanged as fieldArr.
			result.put("fieldArr", customFieldDao.isValid(params, projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return result;
	}

	/**
	 * Gets the options for adding a bug.
	 * 
	 * @param params
	 *            Parameters of JSONObject type.
	 * @return Returns pick lists, default fields, users and custom fields.
	 */
	public JSONObject queryInfoForView(JSONObject params, String lang) {
		int projectId = params.getInt("projectId");
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("severity", getProjectPickList("bug_table_severity",
					projectId));// 严重度
			jobj.put("priority", getProjectPickList("bug_table_priority",
					projectId));// 优先级
			jobj.put("status", getProjectPickList("bug_table_status",
					projectId));// 状态
			// getDefaultField catches its own exceptions and returns what it built so far, so
			// defaultFieldArr can be short or empty while the other keys are complete.
			jobj.put("defaultFieldArr", getDefaultField(params, lang));// 默认字段
			jobj.put("userList", userService.listTableJson(projectId));// 用户列表 报告人
																		// 处理者
			jobj.put("fieldArr", bugQueryDao.listJsonRows(projectId, 3));// 自定义字段列表
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return jobj;
	}

	/**
	 * Gets field by query.
	 * 
	 * @param params
	 *            Parameters of JSONObject type.
	 * @return Returns field list of query.
	 */
	public JSONObject getBugFieldAll(JSONObject params) {
		JSONObject jobj = new JSONObject();
		// flag starts true and only the catch clears it; because projectId is read inside the try,
		// a missing key also ends as flag false.
		jobj.put("flag", true);
		try {
			Integer projectId = params.getInt("projectId");
			jobj.put("fieldArr", bugQueryDao.listJsonRows(projectId, -1));
		} catch (Exception e) {
			log.error(e.getMessage());
			jobj.put("flag", false);
		}
		return jobj;
	}

	/**
	 * Gets the query options (user list,categories,severity ,priority, status,
	 * filters).
	 * 
	 * @param params
	 *            Parameters of JSONObject type which contains project Id,
	 *            UserId.
	 * 
	 * @return Returns user list,categories,severity ,priority, status, filters.
	 */
	public JSONObject queryFilterBaseInfo(JSONObject params) {
		// Both ids are read before the try, so a missing projectId or userId throws to the caller.
		int projectId = params.getInt("projectId");
		int userId = params.getInt("userId");
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("userList", userService.listTableJson(projectId));
			jobj.put("category",
					categoriesToJson(filterDao.getCategories(projectId)));// 分类
			jobj.put("severity", getProjectPickList("bug_table_severity",
					projectId));// 严重度
			jobj.put("priority", getProjectPickList("bug_table_priority",
					projectId));// 优先级
			jobj.put("status", getProjectPickList("bug_table_status",
					projectId));// 状态
			// The list from listFilters is stored as returned, whereas queryFilterList converts
			// each FiltersTable into an object with id, name, isPublic, filterString and
			// filterStringName.
			jobj.put("filterList", filterDao.listFilters(userId, projectId));// 用户查询
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return jobj;
	}

	/**
	 * Gets filter list.
	 * 
	 * @param params
	 *            Parameters of JSONObject type which contain the value of
	 *            parameters of userId and projectId
	 * 
	 * @return Returns the collection of filters.
	 */
	public JSONObject queryFilterList(JSONObject params) {
		JSONObject jobj = new JSONObject();
		jobj.put("flag", true);
		try {
			int projectId = params.getInt("projectId");
			int userId = params.getInt("userId");
			List filterList = filterDao.listFilters(userId, projectId);
			// jarr stays null when listFilters returns null, and that null is what is passed to
			// put for filterList.
			JSONArray jarr = null;
			if (filterList != null) {
				jarr = new JSONArray();
				for (Iterator it = filterList.iterator(); it.hasNext();) {
					FiltersTable ft = (FiltersTable) it.next();
					JSONObject tmp = new JSONObject();
					tmp.put("id", ft.getId());
					tmp.put("name", ft.getName());
					tmp.put("isPublic", ft.getIsPublic());
					tmp.put("filterString", ft.getFilterString());
					tmp.put("filterStringName", ft.getFilterStringName());
					jarr.add(tmp);
				}
			}
			jobj.put("filterList", jarr);
		} catch (Exception e) {
			log.error(e.getMessage());
			jobj.put("flag", false);
			jobj.put("errorInfo", "load filter fail");
		}
		return jobj;
	}

	/**
	 * Groups the users by access level.
	 * 
	 * @param tableList
	 *            Current userlist.
	 * 
	 * @return Returns one node per access level with its users as children.
	 */
	private JSONArray buildUserTree(List tableList) {
		// Walks tableList once, closing the current group whenever the access level changes and
		// flushing the last group after the loop. Example: levels 10, 10, 30 give [{level 10, two
		// children}, {level 30, one child}]; a null list returns null and an empty list an empty
		// array.
		JSONArray jarr = new JSONArray();
		if (tableList == null)
			return null;
		short level = 0;
		JSONArray children = new JSONArray();
		for (Iterator it = tableList.iterator(); it.hasNext();) {
			UserTable ut = (UserTable) it.next();
			if (level == 0) {
				level = ut.getAccessLevel();
			} else if (level != ut.getAccessLevel().shortValue()) {
				JSONObject parent = new JSONObject();
				parent.put("level", (int) level);
				parent.put("children", children);
				jarr.add(parent);
				children = new JSONArray();
				level = ut.getAccessLevel();
			}
			JSONObject tmp = new JSONObject();
			tmp.put("id", ut.getId());
			tmp.put("label", ut.getRealname().concat(" [").concat(
					ut.getUsername()).concat("]"));
			children.add(tmp);
		}
		// Without this flush the last level's users would be dropped, since a group is otherwise
		// added only when a different level follows it.
		if (children.size() > 0) {
			JSONObject parent1 = new JSONObject();
			parent1.put("level", (int) level);
			parent1.put("children", children);
			jarr.add(parent1);
		}
		return jarr;
	}

	/**
	 * Add bug record and start a bug workflow instance .
	 * 
	 * @param params
	 *            Contains the parameters of workflow and access level.
	 * @return Returns JSON information of bug, or an error object.
	 */
	
	public JSONObject reportBug(JSONObject params,String lang) {
		JSONObject result=null;
		try {
			Integer workflowId=params.getInt("workflow");
			Integer accessLevel =params.getInt("accessLevel");
			Integer projectId=params.getInt("projectId");
			// Nothing is created unless hasRole accepts the workflow and access level; the
			// rejection path returns flag false with errorInfo "no_right".
			if (hasRole(workflowId, accessLevel)) {
				BugTable bugTable = toBugTable(params);
				Object customfields =  params.get("customfield");
				Object customfiles = params.get("bugfiletableId");
				// Each "——" in the description is replaced by "-" before storing; the additional
				// information is stored as received.
				String description = params.getString("bug_text_table_description").replaceAll("——", "-");
				String additional_information =params.getString("bug_text_table_additional_information");
				String userName=params.getString("userName");
				// The returned JSON describes the new bug; its bug_table_id is what links each
				// copied attachment below.
				result=bugDao.buildBugReport(bugTable, workflowId,
						description, additional_information, customfields,
						customfiles, userName, accessLevel,lang);
				/* Add bug to current count */
				log.debug(params.getInt("projectId")
						+ "_"
						+ params.getInt("bug_table_handler_id"));
				// The counter is bumped right after creation; a later failure while copying
				// attachments sends control to the catch blocks, which replace result with an
				// error object although the bug and the count change already exist.
				BugCounter.incrementBugNum(params.getInt("projectId"),
						params.getInt("bug_table_handler_id"));

				// 附件操作
				JSONArray files = params.getJSONArray("runCaseFile");
				if (files != null && files.size() > 0) {
					String localTempPath = params.getString("fromPath");
					String timePath = params.getString("timePath");
					// An empty timePath is replaced by a unique millisecond value so each report
					// gets its own folder; that value is also stored as each attachment's folder.
					if ("".equals(timePath)) {
						timePath = CommonUtils.nextUniqueMillis()
								.toString();
					}
					// toPath and timePath are joined without a separator, so toPath must end with
					// one: "/up/bug/" and "12345" give "/up/bug/12345".
					String newpath = params.getString("toPath").concat(
							timePath);
					List newfileList = new ArrayList(files.size());
					for (int i = 0; i < files.size(); i++) {
						JSONObject file = files.getJSONObject(i);
						String localfileName = file.getString("filePath");
						String caseName = file.getString("name");
						// An entry is copied only when filePath is non-empty and fromPath + name +
						// "/" + filePath exists; the file actually copied is sourceFile[0], the
						// first entry listFiles returns for that folder.
						if(!"".equals(localfileName)&&new File(localTempPath.concat(caseName).concat("/").concat(localfileName)).exists()){
						File source = new File(localTempPath.concat(caseName));
						File[] sourceFile = source.listFiles();
						if (sourceFile.length > 0) {
							File target = new File(newpath);
							if (!target.exists()) {
								target.mkdirs();
							}
							BugFileTable bft = new BugFileTable();
							bft.setBugId(result.getInt("bug_table_id"));
							String sourceName = sourceFile[0].getName();
							// The stored title keeps only the extension of the source name, dot
							// included: "shot.png" becomes a unique millisecond value followed by
							// ".png", and a name without a dot gets no extension.
							String suffix = sourceName.lastIndexOf(".") >= 0
									? sourceName.substring(sourceName.lastIndexOf("."))
									: "";
							bft.setTitle(CommonUtils
									.nextUniqueMillis().toString()
									+ suffix);
							bft.setDateAdded(CommonUtils.currentDateTimeString());
							bft.setDescription("");
							bft.setDiskfile("");
							// The original display label goes into filename, while title holds the
							// generated name used on disk; getWorkflowInfo sends them back as
							// label and filePath.
							bft.setFilename(Ixvavex.getUTFString(file
									.getString("label")));
							bft.setFilesize(sourceFile[0].length());
							bft.setFileType("");
							// folder and title together locate the copy at toPath + timePath + "/"
							// + title, the same two parts deleteBugFile and deleteOtherBugFile
							// combine when they remove files.
							bft.setFolder(timePath);
							newfileList.add(bft);
							FileUtils.copyFile(sourceFile[0],newpath.concat("/")
									.concat(bft.getTitle()));
						}
						
						}
					}
					// bugDao.deleteBugs receives the collected attachment records once, after all
					// copies; the list may be empty when no entry qualified.
					bugDao.deleteBugs(newfileList, projectId); 
				}
			} else {
				result = new JSONObject();
				result.put("flag", false);
				result.put("errorInfo", "no_right");

			}

		} catch (NotConfiguredException nce) {
			result =toErrorJson(nce);
		} catch (WorkflowAlreadyOpenException waoe) {
			result =toErrorJson(waoe);
		} catch (SimpleWorkflowException swe) {
			result =toErrorJson(swe);
		} catch (NoSuchIDException nsie) {
			result =toErrorJson(nsie);
		} catch (WorkflowNotOpenedException wnoe) {
			result =toErrorJson(wnoe);
		} catch (SQLException se) {
			result =toErrorJson(se);
		} catch (Exception e) {
			result =toErrorJson(e);
		}
		return result;
	}

	/**
	 * Builds the failure object used by reportBug, printing the stack trace and logging the
	 * message as well.
	 */
	private JSONObject toErrorJson(Exception exception)
	{
		JSONObject result = new JSONObject();
		result.put("flag", false);
		result.put("errorInfo", exception.getMessage());
		exception.printStackTrace();
		log.error(exception.getMessage());
		return result;
	}
	/***
	 * 查询缺陷列表
	 */
	public JSONObject getBugList(JSONObject params) throws Exception {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		JSONArray bugArr=new JSONArray();
		// Built before the try, so a missing key read by buildQueryParameter throws out of
		// getBugList instead of producing flag false.
		QueryParameterBean queryBean = buildQueryParameter(params);
		try {
			Integer projectId=params.getInt("projectId");
			List bugList = bugQueryDao.queryRecords(
					queryBean, projectId, "");
			HashMap rowMap=null;
			// The custom field map is fetched only for a non-empty page; each bug's values are
			// then looked up by the Integer id taken back out of its JSON.
			if (bugList.size() > 0) {
				rowMap = bugQueryDao.mapRowsById(projectId, bugList);
			}
			// total comes from countRecords with the same bean and an empty extra condition, so it
			// does not depend on the page size held in the bean.
			Integer count = bugQueryDao.countRecords(
					queryBean, "", projectId);
			JSONObject tmp=null;
			for (Iterator it = bugList.iterator(); it.hasNext();) {
				BugTable bug = (BugTable) it.next();
				tmp=toBugJson(bug);
				if(rowMap!=null){
					tmp.put("fieldValueArr", rowMap.get(tmp.getInt("id")));
				}
				bugArr.add(tmp);
			}
			result.put("returnInfo",bugArr);
			result.put("total", count);
			return result;
		} catch (Exception e) {
			Log.info("bug query fail:" + e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "query Bug fail");
		}
		return result;
	}
	
	/**
	 * Same shape as getBugList with an extra rqId per bug; the record query depends on fieldType
	 * while the count always receives the condition string.
	 */
	public JSONObject getBugListByField(JSONObject params) throws Exception {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		JSONArray bugArr=new JSONArray();
		QueryParameterBean queryBean = buildQueryParameter(params);
		try {
			Integer projectId=params.getInt("projectId");
			int fieldType=params.getInt("fieldType");
			List bugList=null;
			// fieldType 1 searches with queryRecordsByKey and the condition text; any other value
			// runs the plain queryRecords with an empty condition.
			if (fieldType==1) {
				bugList=bugQueryDao.queryRecordsByKey(queryBean,params.getString("condition"), projectId);
			}else {
				bugList = bugQueryDao.queryRecords(queryBean, projectId, "");
			}
			  HashMap rowMap=null;
			if (bugList.size() > 0) {
				rowMap = bugQueryDao.mapRowsById(Integer.valueOf(params.getInt("projectId")), bugList);
			}
			Integer count = bugQueryDao.countRecords(queryBean,params.getString("condition"), projectId);
			JSONObject tmp=null;
			for (Iterator it = bugList.iterator(); it.hasNext();) {
				BugTable bug = (BugTable) it.next();
				tmp=toBugJson(bug);
				// rqId comes from buildRowKey for the bug id and project; getBugList does not add
				// it.
				tmp.put("rqId", bugQueryDao.buildRowKey(bug.getId(),projectId));
				if(rowMap!=null){
					tmp.put("fieldValueArr", rowMap.get(tmp.getInt("id")));
				}
				bugArr.add(tmp);
			}
			result.put("returnInfo",bugArr);
			result.put("total", count);
			return result;
		} catch (Exception e) {
			Log.info("bug query fail:" + e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "query Bug fail");
		}
		return result;
	}
	/**
	 * Converts request keys into a QueryParameterBean. startTime, endTime, user_ids, statusId,
	 * orderType, orderData, projectId, flag and userId are read with getString or getInt, which
	 * throw when the key is absent; only pageIndex and pageCount have defaults.
	 */
	private QueryParameterBean buildQueryParameter(JSONObject params){
		QueryParameterBean queryBean = new QueryParameterBean();
		String startTime=params.getString("startTime");
		String endTime=params.getString("endTime");
		String userIds=params.getString("user_ids");
		// Bounds are widened to whole days: a start date gets " 00:00:00" appended and an end date
		// " 23:59:59", so bugs from the end day itself are included.
		if(startTime!=null&&!"".equals(startTime)){
			queryBean.beginTime = startTime.concat(" 00:00:00");
		}
		if(endTime!=null&&!"".equals(endTime)){
			queryBean.endTime = endTime.concat(" 23:59:59");
		}
		// user_ids is kept raw and also split on ";" into person_Id: "3;8" yields {"3", "8"}; an
		// empty string leaves person_Id unset.
		if(userIds!=null&&!"".equals(userIds)){
			queryBean.person_Id = userIds.split(";");
		}
		queryBean.user_ids=userIds;
		queryBean.statusId = params.getString("statusId");
		queryBean.orderType = params.getString("orderType");
		queryBean.orderStatus = params.getString("orderData");
		// Missing paging keys default to page index 0 and 15 rows per page.
		queryBean.pageIndex = (params.get("pageIndex") == null)? 0
				: params.getInt("pageIndex");
		queryBean.pageCount = (params.get("pageCount") == null)? 15
				: params.getInt("pageCount");
		queryBean.current_project_id=params.getInt("projectId");
		queryBean.flag=params.getInt("flag");
		queryBean.my_id=params.getString("userId");
		return queryBean;
	}
	/**
	 * Gets the workflow bugInfo
	 * 
	 * @param params
	 *            test project Id, current user id, current status activity Id,
	 *            current user role, bug workflow and workflow Id.
	 * @return Returns the entire workflow bugInfo
	 */
	public JSONObject getWorkflowInfo(JSONObject params) {
		// Combines the accessible next activities, the roles for each, the history remarks, the
		// attachment list and a reqId into one object. Two inputs are read: workFlowId feeds the
		// status names and listRoles, while workflow goes to the engine, listBugEvents,
		// listBugsForUser and sumRows.
		JSONObject jobj =new JSONObject();
		jobj.put("flag", true);
		Integer userId=params.getInt("userId");
		Integer currActivityId =params.getInt("curr_activity_id");
		Integer roleId=params.getInt("roleId");
		Integer workflowId=params.getInt("workflow");
		Integer workFlowId=params.getInt("workFlowId");
		Integer projectId=params.getInt("projectId");
		try {
			// Loads Bug status names.
			loadStatusNames(workFlowId);
			/* Add the status to the view model prepared for client display */
			Integer[] activityIds= getAccessableActivities(
						userId, currActivityId, workflowId,
						roleId, projectId);
			JSONArray acArr =new JSONArray();
			// An activity id absent from statusNames gets a null label.
			for (Integer accessibleActivityId : activityIds) {
				JSONObject tmp=new JSONObject();
				tmp.put("id", accessibleActivityId);
				tmp.put("label", statusNames.get(accessibleActivityId));
				acArr.add(tmp);
			}
			jobj.put("activityList", acArr);
			JSONArray roleArr = new JSONArray();
			for (Integer accessibleActivityId : activityIds) {
				JSONObject tmp=new JSONObject();
				JSONArray myroleArr =listRoles(workFlowId,
						accessibleActivityId, projectId);
				// A non-empty role list is requested a second time from listRoles for the output;
				// otherwise the caller's own accessLevel, labelled through labels, is added as the
				// only role for that activity.
				if(myroleArr!=null&&myroleArr.size()>0){
				tmp.put("roleList", listRoles(workFlowId,
						accessibleActivityId, projectId));
				}
				else {
					Integer role =params.getInt("accessLevel");
					JSONObject jobj1 =new JSONObject();
					jobj1.put("id",role);
					jobj1.put("label", labels.get(role));
					myroleArr.add(jobj1);
					tmp.put("roleList", myroleArr);
				}
				tmp.put("id", accessibleActivityId);
				roleArr.add(tmp);
			}
			jobj.put("statusList", roleArr);
			List bugHis = bugDao.listBugEvents(workflowId,
					projectId);
			/* Bug history */
			JSONArray jarr=null;
			if (bugHis != null) {
				jarr = new JSONArray();
				for (Iterator it2 = bugHis.iterator(); it2.hasNext();) {
					BugHistoryRemark t = (BugHistoryRemark) it2.next();
					JSONObject tmp=new JSONObject();
					tmp.put("username", t.getUsername());
					tmp.put("createTime", t.getDateModified());
					tmp.put("status", t.getNewStatus());
					tmp.put("remark", t.getRemark());
					jarr.add(tmp);
				}
			}
			jobj.put("historyList", jarr);
			
			// Each attachment goes out with label as the original file name, name as the folder
			// (timePath) and filePath as the stored title, the fields reportBug fills when it
			// copies files.
			List fileList =bugDao.listBugsForUser(workflowId,projectId);
		    /* Attached files */
			JSONArray filejarr=null;
			if (fileList != null) {
				filejarr = new JSONArray();
				for (Iterator it2 = fileList.iterator(); it2.hasNext();) {
					BugFileTable bft = (BugFileTable) it2.next();
					JSONObject tmp=new JSONObject();
					tmp.put("id", bft.getId());
					tmp.put("label",bft.getFilename());
					tmp.put("name", bft.getFolder());
					tmp.put("filePath",bft.getTitle());
					filejarr.add(tmp);
				}
			}
			jobj.put("fileList", filejarr);
			// reqId is whatever sumRows returns for the workflow value and project.
			jobj.put("reqId", bugQueryDao.sumRows(workflowId,params.getInt("projectId")));
		} catch (WorkflowNotOpenedException wnoe) {
			// Every failure prints the stack trace and sets flag false, keeping whatever keys were
			// already put.
			wnoe.printStackTrace();
			jobj.put("flag", false);
		}catch (NotConfiguredException nce) {
			nce.printStackTrace();
			jobj.put("flag", false);
		}catch (Exception e) {
				e.printStackTrace();
				jobj.put("flag", false);
			}
		return jobj;
	}

	/**
	 * Gets a serial of access activity ids.
	 * 
	 * @param userId
	 *            User's Id.
	 * @param status
	 *            Current status
	 * @param workflowId
	 *            Workflow Id
	 * @param userRole
	 *            User's role.
	 * @param projectId
	 *            Test project Id.
	 * @return Returns a serial of access activity ids.
	 * @throws SQLException
	 *             Exception
	 */
	private Integer[] getAccessableActivities(Integer userId, Integer status,
			Integer workflowId, Integer userRole, Integer projectId)
			throws NotConfiguredException, WorkflowNotOpenedException,
			SQLException {
		// WorkflowBean only carries userId here; the engine workflow for workflowId and projectId
		// decides which activity ids are reachable.
		WorkflowBean workflowBean = new WorkflowBean();
		workflowBean.setUserId(userId);
		SimpleWorkflow workflow = Engine.getInstance().getWorkflow(workflowId,
				projectId);
		// Argument order is user, role, status, project, which differs from this method's own
		// parameter order.
		return workflow.getAccessableActivityIds(workflowBean.getUserId(),
				userRole, status, projectId);
	}

	/**
	 * Gets the current workflow bugInfo
	 * 
	 * @param params
	 *            bug Id, test project Id, current user id, target activity
	 *            Id, current user role, current workflow Id.
	 * @return Returns the entire workflow bugInfo.
	 */
	public JSONObject operateWorkFlow(JSONObject params, String lang) {
		// Performs the transition through WorkflowDealer and then reports the activities and roles
		// available from the target activity.
		JSONObject statusObj = new JSONObject();
		statusObj.put("flag", true);
		int workFlowId=params.getInt("workFlowId");
		int tarActivityId=params.getInt("tar_activity_id");
		int bugId=params.getInt("bugId");
		int userId=params.getInt("userId");
		int roleId=params.getInt("roleId");
		int projectId=params.getInt("projectId");
		try {
			// Loads Bug status names.
			loadStatusNames(params.getInt("workFlowId"));
			// statusObj is replaced by the object deal returns, so the flag set above is kept only
			// if deal throws; the lists below are added to deal's object.
			statusObj = WorkflowDealer.deal(params,statusNames,lang);
			/* Add the status to the view model prepared for client display */
			Integer[] activityIds= getAccessableActivities(
						userId, tarActivityId, bugId,
						roleId, projectId);
			JSONArray acArr =new JSONArray();
			for (Integer accessibleActivityId : activityIds) {
				JSONObject tmp=new JSONObject();
				tmp.put("id", accessibleActivityId);
				tmp.put("label", statusNames.get(accessibleActivityId));
				acArr.add(tmp);
			}
			statusObj.put("activityList", acArr);
			JSONArray roleArr = new JSONArray();
			for (Integer accessibleActivityId : activityIds) {
				JSONObject tmp=new JSONObject();
				// roleList is whatever listRoles returns, with no fallback role as in
				// getWorkflowInfo.
				tmp.put("roleList", listRoles(workFlowId,
						accessibleActivityId, projectId));
				tmp.put("id", accessibleActivityId);
				roleArr.add(tmp);
			}
			statusObj.put("statusList", roleArr);
		} catch (NotConfiguredException nce) {
			log.error(nce.getMessage());
			statusObj.put("flag", false);
		}catch (WorkflowNotOpenedException wnoe) {
			log.error(wnoe.getMessage());
			statusObj.put("flag", false);
		}catch (Exception e) {
			log.error(e.getMessage());
			statusObj.put("flag", false);
		}
		return statusObj;
	}

	/**
	 * Store the identifier of the filter saved by the user ,the name of filter
	 * assigned by user ,the status of the filter,current user identifier and
	 * filtration conditions.
	 */
	public JSONObject saveFilter(JSONObject params) {
		// Stores the filter and reports its key. filterCondition is kept as filterString, which
		// buildFilterCondition later splits on ";" and on the first ":" of each part.
		JSONObject result = new JSONObject();
		result.put("flag", true);
		FiltersTable ft = new FiltersTable();
		ft.setId(params.getInt("id"));
		ft.setUserId(params.getInt("userId"));
		ft.setProjectId(params.getInt("projectId"));
		// The cast keeps only the low eight bits of isPublic; 0 and 1 pass unchanged.
		ft.setIsPublic((byte) params.getInt("isPublic"));
		ft.setName(params.getString("filterName"));
		ft.setFilterString(params.getString("filterCondition"));
		ft.setFilterStringName(params.getString("filterStringName"));
		try {
			// addFilter signals a duplicate by returning -1; any other value is sent back as pkId.
			int pkId = filterDao.addFilter(ft);
			if (pkId == -1) {
				result.put("flag", false);
				result.put("errorInfo", "filter_already_exist");
			} else {
				result.put("pkId", pkId);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "save_filter_fail");
		}
		return result;
	}

	/**
	 * Deletes a saved filter.
	 */
	public JSONObject deleteFilter(JSONObject params) {
		// Only SQLException is caught; projectId and id are read with getInt, so a missing key
		// throws to the caller instead of setting flag false.
		JSONObject result = new JSONObject();
		result.put("flag", true);
		Integer projectId=params.getInt("projectId");
		try {
			filterDao.deleteFilter(params.getInt("id"),projectId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "delete filter fail");
		}
		return result;
	}

	/**
	 * To make the object FiltersTable set default.
	 */
	public JSONObject setDefaultFilter(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			// Same catch rule as deleteFilter: a missing key throws out of the method rather than
			// setting flag false.
			filterDao.setDefaultFilter(params.getInt("id"),
					params.getInt("userId"),params.getInt("projectId"));
		} catch (SQLException e) {
			log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "default filter fail");
		}
		return result;
	}

	/**
	 * Runs listByFilterString on the raw filterString and project. On success no flag key is set;
	 * only a failure adds flag false.
	 */
	public JSONObject searchBugByFilter(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			JSONArray jarr = new JSONArray();
			List listFilter = filterDao.listByFilterString(params
					.getString("filterString"),params.getInt("projectId"));
			for (Iterator it = listFilter.iterator(); it.hasNext();) {
				BugTable bt = (BugTable) it.next();
				JSONObject tmp = new JSONObject();
				tmp.put("id", bt.getId());
				tmp.put("alias", bt.getAlias());
				tmp.put("bugnewid", bt.getBugnewid());
				tmp.put("priority", bt.getPriority());
				tmp.put("severity", bt.getSeverity());
				// Dates here use Date.toString rather than CommonUtils.formatDateTime as in
				// toBugJson, and a null date throws into the catch.
				tmp.put("dateSubmitted", bt.getDateSubmitted().toString());
				tmp.put("lastUpdated", bt.getLastUpdated().toString());
				tmp.put("status", bt.getStatus());
				// activityId carries getSponsorshipTotal, the same mapping toBugJson and getBug
				// use.
				tmp.put("activityId", bt.getSponsorshipTotal());
				jarr.add(tmp);
			}
			result.put("returnInfo", jarr);
		} catch (Exception e) {
			log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "default filter fail");
		}
		return result;
	}

	/**
	 * Builds dashboard statistics through a BugStatisticsReport: status counts, severity counts,
	 * per-period new and closed counts with a running open total, and per-reporter counts. The
	 * date range falls back to the current month, the period count is bucketed by type, and the
	 * collector is configured in a fixed order before its arrays are read.
	 */
	public JSONObject getReportData(JSONObject params) {
		JSONObject jobj = new JSONObject();
		jobj.put("flag", true);
		try {
			DictionaryService dt = new BugStatisticsReport();
			String startTime = params.getString("startTime");
			String endTime = params.getString("endTime");
			// If either bound is empty both are replaced, so a single empty bound discards the
			// other: start becomes the first and end the last day of the current month.
			if ("".equals(startTime) || "".equals(endTime)) {
				String[] time = currentMonthRange();
				startTime = time[0];
				endTime = time[1];
			}
			int type = params.getInt("type");
			int projectId = params.getInt("projectId");

			int workFlowId = params.getInt("workFlowId");
			// Reached only when a bound is null, since empty strings were replaced above; start
			// then comes from getLabel and end is the current date-time.
			if (startTime == null || endTime == null || "".equals(startTime)
					|| "".equals(endTime)) {
				startTime = dt.getLabel(projectId);
				endTime = CommonUtils.currentDateTimeString();
			}

			int count = dt.compareKeys(startTime, endTime);
			// type 3 turns the count into 7-day groups rounded up (20 gives 3, 14 gives 2); type 2
			// keeps it; any other type keeps counts up to 31 and groups larger ones by week (45
			// gives 7).
			if (3 == type) {
				count = (count % 7 == 0) ? (count / 7) : ((count / 7) + 1);
			} else {
				if (type == 2) {

				} else {
					if (count > 31) {
						count = (count % 7 == 0) ? (count / 7) : ((count / 7) + 1);
					}
				}
			}
			// resetItem must receive the final count before the entries and setOption are applied,
			// since the per-period arrays below are read with that same count.
			dt.resetItem(count);
			if (type == 1) {
				dt.putConfigEntry(startTime, endTime);
			} else if (type == 2) {
				dt.putSettingEntry(startTime, endTime);
			} else if (type == 3) {
				dt.putDefaultEntry(startTime, endTime);
			}
			// The end bound is extended to the last second of its day.
			dt.setOption(projectId, startTime, endTime + " 23:59:59");
			Map activities = getWorkflowStatuses(workFlowId);
			Map stats = dt.getNameMap();
			JSONArray statusArr = null;
			if (stats.size() > 0) {
				statusArr = new JSONArray();
				int len = stats.size();
				for (int i = 0; i < len; i++) {
					// Entry i of the name map is kept only when the workflow has a status with id
					// i + 1; with statuses 1 to 3 and five entries, entries 0 to 2 are sent.
					if (activities.containsKey(i + 1)) {
						Object[] ob = (Object[]) stats.get(i);
						JSONObject tmp = new JSONObject();
						tmp.put("field", ob[0]);
						tmp.put("value", ob[1]);
						statusArr.add(tmp);
					}
				}
			}
			jobj.put("status", statusArr);

			Map ryStats = dt.getValueMap();
			JSONArray ziduanArr = null;
			if (ryStats.size() > 0) {
				ziduanArr = new JSONArray();
				int len2 = ryStats.size();
				for (int i = 0; i < len2; i++) {
					Object[] ob = (Object[]) ryStats.get(i);
					JSONObject tmp = new JSONObject();
					tmp.put("field", ob[0]);
					tmp.put("value", ob[1]);
					ziduanArr.add(tmp);
				}
			}
			jobj.put("servirity", ziduanArr);
			JSONArray dateData = new JSONArray();
			int[] d = new int[count];
			String[] labels = dt.getLabels();
			// Each non-null label is cut to its first 8 characters; a shorter label throws and the
			// whole report ends with "get report fail".
			for (int j = 0; j < labels.length; j++) {
				if(labels[j]!=null){
				  labels[j] = labels[j].substring(0, 8);
				}
			}
			// labels, getFlags, getWeights and getOrders are indexed up to count - 1, so each must
			// hold at least count entries; a null label skips its period.
			int[] settingStats = dt.getFlags();
			for (int row = 0; row < count; row++) {
				if(labels[row]!=null){
				JSONObject tmp = new JSONObject();
				tmp.put("field", labels[row]);
				tmp.put("value", settingStats[row]);
				dateData.add(tmp);
				}
			}
			jobj.put("dateData", dateData);
			JSONArray watchData = new JSONArray();
			int[] pt = dt.getWeights();
			int[] wt = dt.getOrders();
			int allcount = 0;
			for (int k = 0; k < count; k++) {
				if (labels[k] != null) {
					JSONObject tmp = new JSONObject();
					tmp.put("open", pt[k]);
					tmp.put("close", wt[k]);
					// allcount is a running total of opened minus closed: open 5 and close 2 give
					// 3, then open 1 and close 3 give 1.
					allcount = pt[k] + allcount - wt[k];
					tmp.put("allcount", allcount);
					tmp.put("date", labels[k]);
					watchData.add(tmp);
				}
			}
			jobj.put("watchData", watchData);
			JSONArray reporter = null;
			// The reporter list is assembled from three parallel arrays of length getCount, index
			// i in each describing one reporter.
			if (dt.getCount() > 0) {
				reporter = new JSONArray();
				for (int i = 0; i < dt.getCount(); i++) {
					JSONObject tmp = new JSONObject();
					tmp.put("username", dt.getCodes()[i]);
					tmp.put("realname", dt.getNames()[i]);
					tmp.put("num", dt.getIndexes()[i]);
					reporter.add(tmp);
				}
			}
			jobj.put("reporter", reporter);
			jobj.put("showType", dt.isEnabled());
		} catch (Exception e) {
			log.error(e.getMessage());
			jobj.put("flag", false);
			jobj.put("errorInfo", "get report fail");
		}
		return jobj;
	}

	/**
	 * Returns the first and last day of the current month as yyyy-MM-dd strings.
	 */
	public String[] currentMonthRange() {
		String[] timeArr = new String[2];
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		timeArr[0] = sf.format(cal.getTime());
		// roll changes only the day field, so rolling day 1 back by one wraps to the last day of
		// the same month (day 30 in a 30-day month) without changing month or year.
		cal.roll(Calendar.DATE, -1);
		timeArr[1] = sf.format(cal.getTime());
		return timeArr;

	}

	/**
	 * Removes one stored attachment: recordBugEvent is called with id and project first, then the
	 * file is deleted if present; a missing file is not an error.
	 */
	public JSONObject deleteBugFile(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			Integer projectId = params.getInt("projectId");
			int id =params.getInt("id");
			// getName keeps only the last path segment of fileName and timePath, so "a/b.png"
			// contributes "b.png".
			String fileName =new File(params.getString("fileName")).getName();
			String timePath = new File(params.getString("timePath")).getName();
			
			bugDao.recordBugEvent(id,projectId);
			String filepath = params.getString("path").concat("/file/")
					.concat(params.getString("projectId")).concat("/bug/")
					.concat(timePath).concat("/").concat(fileName);
			File tempFile = new File(filepath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "delete filter fail");
		}
		return result;
	}

	/**
	 * Deletes the files in one attachment folder that no stored attachment of the bug references.
	 * With bugId above 0 the records from listBugsForUser protect files whose name equals a
	 * record's title; with bugId 0 nothing is protected and the folder itself is removed
	 * afterwards.
	 */
	public JSONObject deleteOtherBugFile(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			Integer projectId=params.getInt("projectId");
			int bugId =params.getInt("bugId");
			String timePath = new File(params.getString("timePath")).getName();
			String dir = params.getString("path").concat("/file/")
					.concat(projectId.toString()).concat("/bug/").concat(
							timePath);
			List fileList=null;
			if(bugId>0){
				fileList = bugDao.listBugsForUser(bugId,projectId);
			}
			// renameBug receives the folder name and project whether or not a bug id was given.
			bugDao.renameBug(timePath,projectId);
			File tempFile = new File(dir);
			if (tempFile.exists()) {
				File[] fileArr = tempFile.listFiles();
				int len = fileArr.length;
				// Example: the folder holds t1.png and t2.png and the only record has title
				// t1.png, so only t2.png is deleted.
				for (int i = 0; i < len; i++) {
					boolean flag = false;
					File newFile = fileArr[i];
					if(fileList!=null){
						for (Iterator it = fileList.iterator(); it.hasNext();) {
							BugFileTable ff = (BugFileTable) it.next();
							if (newFile.getName().equals(ff.getTitle())) {
								flag = true;
								break;
							} // 存在附件列表，不能删除
						}
					}
					if (flag==false) {
						newFile.delete();
					}
				}
				// File.delete removes a directory only when it is empty, which here holds once
				// every file was deleted above.
				if(bugId==0){
				tempFile.delete();
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "delete filter fail");
		}
		return result;
	}

	/**
	 * Lists one page of bugs matching a saved filter plus an optional extra condition, with the
	 * same per-bug JSON and custom field values as getBugList.
	 */
	public JSONObject getBugListByFilter(JSONObject params) {
		JSONObject  result = new JSONObject ();
		result.put("flag", true);
		try {
			QueryParameterBean queryBean=buildQueryParameter(params);			 
			int filterId=params.getInt("id");
			int projectId =params.getInt("projectId");
			// null means the filter id is unknown for this project, answered below with flag false
			// and errorFlag "1".
			StringBuffer stb_condition = getFilterBuffer( filterId, queryBean, projectId);
		if (stb_condition != null) {
			JSONArray bugArr=new JSONArray();
			// queryBugList and countBugs each append condition to the StringBuffer they receive,
			// so this shared buffer changes between the two calls.
			List<BugTable> bugList = queryBugList(projectId,
					stb_condition, 1, queryBean.pageIndex,
					queryBean.pageCount,params.getString("condition"));
			Integer count = countBugs(projectId,
					stb_condition,params.getString("condition"));
			HashMap rowMap=null;
			// The custom field map is fetched only for a non-empty page.
			if (bugList != null && bugList.size() > 0) {
				rowMap = bugQueryDao.mapRowsById(Integer.valueOf(params.getInt("projectId")), bugList);
			}
			JSONObject tmp=null;
			for (Iterator it = bugList.iterator(); it.hasNext();) {
				BugTable bug = (BugTable) it.next();
				tmp=toBugJson(bug);
				if(rowMap!=null){
					tmp.put("fieldValueArr", rowMap.get(tmp.getInt("id")));
				}
				bugArr.add(tmp);
			}
				result.put("returnInfo", bugArr);
				result.put("total",count);
			} else {
				result.put("flag", false);
				result.put("errorFlag", "1");
				result.put("errorInfo", "fiter not exist!");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "query bugList by filter fail");
		}
		return result;
	}

	/***
	 * 获取过滤条件sql语句
	 *
	 * @param filterId
	 * @param queryBean
	 * @param projectId
	 * @return the condition, or null when the filter does not exist
	 * @throws SQLException
	 */
	private StringBuffer getFilterBuffer(Integer filterId,
			QueryParameterBean queryBean, Integer projectId)
			throws SQLException {
		// Returns null when no filter with this id exists in the project; otherwise the "and"
		// clauses built from its filterString.
		FiltersTable ft = filterDao.findFilter(filterId, projectId);
		StringBuffer sb = null;
		if (ft != null) {
			sb = buildFilterCondition(ft);
		}
		return sb;
	}

	/**
	 * 构造过滤条件sql语句
	 */
	private StringBuffer buildFilterCondition(FiltersTable ft) {
		// Builds " and <clause>" for each ";"-separated part of filterString, dropping everything
		// up to the first ":". Example: "Status:b.status=1;Prio:b.priority=2" gives " and
		// b.status=1 and b.priority=2"; a part without ":" is used whole, and a null filterString
		// yields an empty buffer.
		StringBuffer sb = new StringBuffer();
		if (ft.getFilterString() != null) {
			String[] str = ft.getFilterString().split(";");
			for (int i = 0; i < str.length; i++) {
				String s = str[i];
				int n = s.indexOf(":");
				sb.append(" and ");
				sb.append(s.substring(n + 1));
			}
			return sb;
		}
		return sb;
	}
	
	/**
	 * Appends condition to the caller's buffer in place, then passes the text to paginateQuery
	 * with the given flag, page index and page count.
	 */
	private List queryBugList(Integer projectId,
			StringBuffer stb_condition, int flag, int pageIndex,
			int pageCount,String condition) throws Exception {
		if (condition!= null && condition.length()>0) {
			stb_condition.append(condition);
		}
		return bugQueryDao.paginateQuery(stb_condition.toString(), flag, pageIndex,
				pageCount, projectId);
	}
	
	/**
	 * Counts over a join of bug_table to custom_field_value_table on bug id and project inside the
	 * schema named by describe(projectId), then adds the condition text and the buffer. The buffer
	 * is extended with condition in place before the statement text is assembled.
	 */
	private Integer countBugs(Integer projectId,
			StringBuffer stb_condition, String condition) throws Exception {
		if (condition != null && condition.length()>0) {
			stb_condition.append(condition);
		}
		StringBuffer sb =new StringBuffer();
		StringBuffer str=sb.append("select count(*) from ")
		.append(describe(projectId))
		.append(".bug_table b inner join ")
		.append(describe(projectId))
		.append(".custom_field_value_table c on b.id= c.bug_id and b.project_id = c.project_id")
		.append(" where b.project_Id=").append(projectId)
		.append(condition)
		.append(stb_condition);
		return bugQueryDao.countQueryResults(str);
	}
	/**
	 * Converts one bug into the listing JSON. Dates go through CommonUtils, the deadline as a date
	 * only; handleId and handerId both carry the handler id, activityId carries
	 * getSponsorshipTotal and runCaseId carries getOsBuild.
	 */
	private JSONObject toBugJson(BugTable bugTable) throws Exception{
		JSONObject jobj=new JSONObject();
		jobj.put("id", bugTable.getId());
		jobj.put("alias", bugTable.getAlias());
		jobj.put("bugnewid", bugTable.getBugnewid());
		jobj.put("priority", bugTable.getPriority());
		jobj.put("severity", bugTable.getSeverity());
		jobj.put("category", bugTable.getCategoryId());
		jobj.put("reproducibility", bugTable.getReproducibility());
		jobj.put("handleId", bugTable.getHandlerId());
		jobj.put("dateSubmitted", CommonUtils.formatDateTime(bugTable.getDateSubmitted()));
		jobj.put("lastUpdated",  CommonUtils.formatDateTime(bugTable.getLastUpdated()));
		jobj.put("status", bugTable.getStatus());
		jobj.put("activityId", bugTable.getSponsorshipTotal());
		jobj.put("fk_case_id", bugTable.getCaseId());
		jobj.put("summary", bugTable.getSummary());
		jobj.put("deadLine", CommonUtils.formatDate(bugTable.getDeadline()));
		// The description is whatever buildWhereClause returns for the bug's text id and project.
		jobj.put("description",bugQueryDao.buildWhereClause(bugTable.getBugTextId(),bugTable.getProjectId()));
		jobj.put("reportId", bugTable.getReporterId());
		jobj.put("handerId", bugTable.getHandlerId());
		jobj.put("runCaseId", bugTable.getOsBuild());
		return jobj;
	}

	/**
	 * Produces the export as bytes: it loads status names first because writeBugRow reads
	 * statusNames, has exportBugsToXls write a temporary file, reads it back and deletes it.
	 * Returns null when no bug matched or the file is absent.
	 */
	public byte[] exportBugExcel(JSONObject params,String lang) {
		byte[] data = null;
		loadStatusNames(params.getInt("workFlowId"));
		String fileId = exportBugsToXls(params,lang);
		if(fileId==null){
			return null;
		}
		// The path must match the one exportBugsToXls builds from the same fileId.
		File file = new File(System.getProperty("java.io.tmpdir") + "/" + fileId + ".xls");
		if (file.exists()) {
			InputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// available() on this local file stream is used as the buffer size, so the whole
				// file is expected in one read.
				data = new byte[fis.available()];
				fis.read(data, 0, data.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
				// The temporary file is deleted in finally, whether or not the read succeeded.
				file.delete();
			}
		}
		return data;
	}

	/**
	 * Writes the matching bugs to an .xls file in java.io.tmpdir and returns its generated id, or
	 * null when no bug matched. Built-in columns come first in the header row, then custom field
	 * columns, and history remarks can add extra rows below a bug.
	 */
	public String exportBugsToXls(JSONObject params,String lang) {
		String fileId=null;
		try{
			fileId = IdGenerator.generateId();
			String filePath = System.getProperty("java.io.tmpdir") + "/" + fileId + ".xls";
			int projectId = params.getInt("projectId");
	        // getExportBugs also passes the list to batchInsertRows before returning it.
	        List xlsList=getExportBugs(params);
	        if(xlsList==null||xlsList.size()==0){
	        	return null;
			}
			// Severity names keyed by severity value; writeBugRow uses them for the column whose
			// header maps to "value".
			HashMap activityNames = bugQueryDao.buildLookupMap(
					"bug_table_severity", projectId);
			// User names keyed by user id, used for the reporter and handler columns.
			Map userMap = userService.mapTablesById(projectId);
	        JSONArray fieldIds=params.getJSONArray("fieldIds");
	        int i2=fieldIds.size();
	        BugTable bugTable = null;
			List textHeader = new ArrayList();
			List crepValue = new ArrayList();
			StringBuffer field = new StringBuffer();
	       	// Each requested field with an id above 0 is a custom field: its name joins textHeader
	       	// and ",value<label>" joins the column list; label is read for every entry, so it must
	       	// always be present. Other ids are built-in columns whose names go to crepValue.
	       	// Example: {id "0", name "Summary"} and {id "12", name "Env", label 3} give crepValue
	       	// ["Summary"], textHeader ["Env"] and ",value3".
	       	for(int j=0;j<i2;j++){
	       		JSONObject json =fieldIds.getJSONObject(j);
	       		int id = Integer.parseInt(json.getString("id"));
	       		String value = json.getString("name");
	       		int columnIndex = json.getInt("label");
	       		if(id>0){
	       		textHeader.add(value.trim());
	       		field.append(",").append("value").append(columnIndex);
	       		}
	       		else{
	       			crepValue.add((value.trim()));
	       		}
	       		}
			// The result maps a bug id to its custom field values in column order.
			Map fields = bugQueryDao.mapRowsByField(Integer
					.valueOf(projectId), xlsList, field.toString(),
					textHeader.size());
			bugQueryDao.flushRows(xlsList, projectId);
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet();
			HSSFRow row = null;
			int nextRowIndex = 0;
			int j2 = 0;
			int rowIndex = 0;
			// Row 0 holds the built-in headers then the custom headers, so custom values start at
			// column crepValue.size().
			row = sheet.createRow(rowIndex);
			Iterator it2 = crepValue.iterator();
			while (it2.hasNext()) {
				String text = (String) it2.next();
				setRowCellText(text, j2++, row);
			}
			it2 = textHeader.iterator();
			while (it2.hasNext()) {
				String text = (String) it2.next();
				setRowCellText(text, j2++, row);
			}
			int size = xlsList.size();
			rowIndex++;
			int endIndex = 0;
			for (i2 = 0; i2 < size; i2++) {
				row = sheet.createRow(rowIndex++);
				int j6=-1;
				j2 = 0;
				bugTable = (BugTable) xlsList.get(i2);
				// writeBugRow fills the built-in cells at each header's index in crepValue and
				// returns a row index that has advanced once for each history remark written.
				nextRowIndex =writeBugRow(bugTable, crepValue,
						activityNames, userMap, bugTable
								.getHistoryList(), rowIndex,
						sheet, row,lang);
				j2 = 0;
				// Custom values begin right after the built-in columns: with three built-in
				// columns they go to columns 3, 4 and on.
				j6 = crepValue.size();
				String[] strArr = (String[]) fields.get(bugTable
						.getId());
				if (strArr != null && strArr.length > 0) {
					int size2 = strArr.length;
					j2 = j6 - 0;
					for (int j3 = 0; j3 < size2; j3++) {
						setRowCellText(strArr[j3], j2++, row);
						j6++;
					}
				}
				// History rows shift the next bug down. Trace: a bug on row 1 leaves rowIndex 2;
				// with two remarks writeBugRow writes the first on row 1, the second on row 2,
				// creates row 3 and returns 4, so rowIndex becomes 3 and the next bug takes row 3.
				if(nextRowIndex>rowIndex){
				    rowIndex=nextRowIndex-1;
				}
			}
			// close runs in finally; an IOException from close goes to the outer catch, which only
			// prints it.
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filePath);
				wb.write(out);
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (out != null)
					out.close();
			}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// fileId is assigned before anything else, so an exception later still returns it and
			// exportBugExcel looks for that file.
			return fileId;
	}
	/**
	 * flag -1 selects the saved filter named by filterId, fetched with flag 0 and zero paging
	 * values; any other flag runs queryRecords with queryFlag 1 and the request's condition. A
	 * missing filter leaves the list null.
	 */
	private List getExportBugs(JSONObject params) throws Exception{
		 List xlsList = null;
	     int projectId=params.getInt("projectId");
	     QueryParameterBean queryBean = buildQueryParameter(params);
	     if(queryBean.flag==-1){
	    	int filterId =params.getInt("filterId");
	    	StringBuffer stb_condition = getFilterBuffer(filterId, queryBean, projectId);
	    	if (stb_condition != null) {
				xlsList=queryBugList(projectId, stb_condition, 0, 0, 0,"");
	    	}
	     }
	     else{
	    	queryBean.queryFlag=1;
	    	xlsList = bugQueryDao.queryRecords(queryBean, projectId, params.getString("condition"));
	     }
	     // Non-empty results are passed to batchInsertRows before exportBugsToXls reads custom
	     // values and later calls flushRows.
	     if (xlsList != null && xlsList.size() > 0) {
	    	 bugQueryDao.batchInsertRows(xlsList, projectId);
	     }
	   	return xlsList;
	}
	/**
	 * Writes the built-in cells of one bug. Each header in list is turned into a key through
	 * buildHeaderMap, and the cell goes to that header's index. The first header with a "1_" key
	 * makes it write every history remark, each on its own row, which is why the advanced rowIndex
	 * is returned.
	 */
	private int writeBugRow(BugTable bug, List list,
			Map activityMap, Map userMap, List hisList,int rowIndex, HSSFSheet sheet,
			HSSFRow row,String lang) {
		boolean flag = false;
		Map headMap = buildHeaderMap(lang);
		for (int i = 0; i < list.size(); i++) {
			String name = (String) list.get(i);
			String key =(String) headMap.get(name.trim());
			Log.info("导出bug : " + name);
			// Nothing is written when the status id is not in statusNames, leaving the cell empty.
			if ("status".equals(key)) {
				if (statusNames != null
						&& statusNames.containsKey((int) bug.getStatus())) {
					setRowCellText(LanguageBundle.translate((String) statusNames
							.get(Integer.valueOf(bug.getStatus())),lang), i, row);
				}
			}else if ("alias".equals(key)) {
				setRowCellText(bug.getAlias(), i, row);
			} else if ("bugnewid".equals(key)) {
					setRowCellText(bug.getBugnewid() + "", i, row);
			} else if ("value".equals(key)) {
				// The "value" key stands for the severity column, looked up in the severity name
				// map and translated.
				if (activityMap != null
						&& activityMap.containsKey(bug.getSeverity())) {
					setRowCellText((LanguageBundle.translate((String) activityMap
							.get(bug.getSeverity()),lang)), i,row);
				}
			} else if ("summary".equals(key)) {
					setRowCellText(bug.getSummary(), i, row);
			} else if ("description".equals(key)) {
					setRowCellText(bug.getDescription(), i, row);
			} else if ("dateSubmitted".equals(key)) {
					setRowCellText(CommonUtils
							.formatDateTime(bug.getDateSubmitted()), i, row);
			} else if ("lastUpdated".equals(key)) {
					setRowCellText(CommonUtils
							.formatDateTime(bug.getLastUpdated()), i, row);
			} else if ("reporterId".equals(key)) {
			 // A user id missing from userMap yields a null cell value.
			 setRowCellText((String) userMap.get(Integer.valueOf(bug.getReporterId())),i, row);
			} else if ("handlerId".equals(key)) {
				setRowCellText((String) userMap.get(Integer.valueOf(bug.getHandlerId())), i, row);
			} else {
				// flag makes the history block run at most once per bug, however many "1_" headers
				// were requested.
				if (key != null && !"".equals(key)&&key.startsWith("1_")) {
					if (flag==false) {
					flag=true;
					log.info("....read_history");
					if (hisList != null
							&& hisList.size() > 0) {
						HSSFRow row2 = row;
						for (int j = 0; j < hisList.size(); j++) {
							BugHistoryRemark history = (BugHistoryRemark) hisList.get(j);
							if (history != null) {
								// History cells are placed by searching list for four fixed header
								// texts, not through headMap, so they appear only when the
								// requested headers are exactly those texts.
								if (list.indexOf("操作人") != -1) {
									setRowCellText(history
											.getUsername(), list
											.indexOf("操作人"), row2);
									Log.info("导出bug : 操作人");
								}
								if (list.indexOf("修改时间") != -1) {
									setRowCellText(history
											.getDateModified(), list
											.indexOf("修改时间"), row2);
									Log.info("导出bug : 修改时间");
								}
								if (list.indexOf("修改状态") != -1) {
									setRowCellText(LanguageBundle.translate(
											  history.getNewStatus(),lang)
											, list.indexOf("修改状态"),
											row2);
									Log.info("导出bug : 修改状态");
								}
								if (list.indexOf("备注") != -1) {
									setRowCellText(history
											.getRemark(), list
											.indexOf("备注"), row2);
									Log.info("导出bug : 备注");
								}
								// After each remark a new row is created at rowIndex, and the
								// increment is what exportBugsToXls reads from the return value.
								row2 = sheet.createRow(rowIndex++);
							}
						}
					}
					}
				}
			}
		}
		return rowIndex;
	}

	/**
	 * queryType 1 looks for the neighbour within the saved filter id; other values use the query
	 * bean. type picks the direction in both cases.
	 */
	public JSONObject getBugUpOrDown(JSONObject params) {
		Integer projectId= params.getInt("projectId");
		QueryParameterBean queryBean=buildQueryParameter(params);
		int bugId= params.getInt("bugId");
		int type= params.getInt("type");
		if(params.getInt("queryType")==1){//按过滤器查询
			Integer filterId= params.getInt("id");
			return queryBugNeighbor(queryBean, bugId,
					Integer.valueOf(type), filterId, projectId);
		}
		else{
		 return queryBugById(queryBean, bugId,
					Integer.valueOf(type), projectId);
		 }
	}
	
	/**
	 * Finds the bug next to bugId within a saved filter, ordered by bug_new_id. Example: bugId 10
	 * with type 1 adds " and bug_new_id<10 order by bug_new_id desc limit 1", the previous one;
	 * any other type takes the smallest bug_new_id above 10.
	 */
	public JSONObject queryBugNeighbor(QueryParameterBean queryBean,Integer bugId,Integer type,
			Integer filterId, Integer projectId) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			FiltersTable ft = filterDao.findFilter(filterId, projectId);
			if (ft != null) {
			// The project in the statement comes from the stored filter; the projectId argument
			// only selects the schema and the filter.
			StringBuffer selectSql =new StringBuffer();
			StringBuffer sb1=selectSql.append("select b.* from ")
			.append(describe(projectId))
			.append(".bug_table b where 1=1 and project_Id=")
			.append(ft.getProjectId());
			StringBuffer sb = buildFilterCondition(ft);
			if(type == 1){
				sb.append(" and bug_new_id<").append(bugId).append(" order by bug_new_id desc");
			}else{
				sb.append(" and bug_new_id>").append(bugId).append(" order by bug_new_id asc");
			}
			sb.append(" limit 1");
			log.debug(sb1.toString()+sb.toString());
			BugTable bug =bugQueryDao.parseBugTable(sb1.append(sb));
			// No neighbour leaves returnInfo absent while flag stays true.
			if(bug!=null){
				JSONObject bugJson = toBugJson(bug); 
				bugJson.put("rqId", bugQueryDao.buildRowKey(bug.getId(),projectId));
				result.put("returnInfo", bugJson);
			}
			} else {
				result.put("flag", false);
				result.put("errorInfo", "fiter not exist!");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "query bugList by filter fail");
		}
		return result;
	}
	
	/**
	 * Delegates the neighbour lookup to findBugTable with the bean, bugId and type; a missing bug
	 * leaves returnInfo absent.
	 */
	public JSONObject queryBugById(QueryParameterBean queryBean,Integer bugId,Integer type,Integer projectId) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {   
			BugTable bug =bugQueryDao.findBugTable(queryBean, bugId, type, projectId);
			if(bug!=null){
				JSONObject bugJson = toBugJson(bug); 
				bugJson.put("rqId", bugQueryDao.buildRowKey(bug.getId(),projectId));
				result.put("returnInfo", bugJson);
			}
		} catch (SQLException e) {
			Log.info("bug query fail:" + e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "query Bug fail");
		}catch (Exception e) {
			// Exceptions other than SQLException are only logged, so flag stays true.
			log.error(e.getMessage());
		}
		return result;
	}
	/**
	 * Exceptions are printed and swallowed, so a failure returns an object without cfArr.
	 */
	public JSONObject getAllCustomField(JSONObject params) throws Exception {
		JSONObject result = new JSONObject();
		try {
			List cfList = customFieldDao.listAsJsonArray(params.getInt("projectId"));
			result.put("cfArr", cfList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Get all custom fields.
	 * 
	 * @param params
	 *            Parameters of JSONObject type.
	 * @return Returns the all custom field data.
	 * @throws Exception
	 *             Exception
	 */
	public JSONObject getComboBoxField(JSONObject params) throws Exception {
		// No catch here; exceptions from listTreeNodes propagate to the caller.
		JSONObject result = new JSONObject();
		result.put("cfArr", customFieldDao.listTreeNodes(params.getInt("projectId")));
		return result;
	}

	/**
	 * Get custom field values and categories by parameters.
	 * 
	 * @param params
	 *            Parameters of JSONObject type.
	 * 
	 * @return Returns the collection of custom field values and categories ,
	 *         depending on parameters [isCategory].
	 * @throws Exception
	 *             Exception
	 */
	public JSONObject getFieldReportData(JSONObject params) throws Exception {
		// isCategory chooses between loadJsonArray and parseJsonArray, both given the full params;
		// exceptions propagate.
		JSONObject result = new JSONObject();
		Integer projectId=params.getInt("projectId");
		boolean isCategory = params.getBoolean("isCategory");
		/* Get value according to parameters */
		if (isCategory) {
			result.put("vcArr", customFieldDao.loadJsonArray(params,projectId));
		} else {
			result.put("vcArr", customFieldDao.parseJsonArray(params,projectId));
		}

		return result;
	}

	/**
	 * Get bug data by parameters.
	 * 
	 * @param params
	 *            Parameters of JSONObject type contains attribute[projectId].
	 * @return Returns the collection of bug data.
	 * @throws Exception
	 *             Exception
	 */
	public JSONObject getBug(JSONObject params) throws Exception {
		// Emits the same keys as toBugJson except runCaseId, and formats deadLine with date and
		// time; exceptions propagate.
		JSONObject result = new JSONObject();
		Integer projectId=params.getInt("projectId");
		List bugs = bugQueryDao.queryByJson(params,projectId);
		JSONArray arr = new JSONArray();
		for (Iterator it3 = bugs.iterator(); it3.hasNext();) {
			JSONObject bugJson = new JSONObject();
			BugTable bug = (BugTable) it3.next();
			bugJson.put("id", bug.getId());
			bugJson.put("alias", bug.getAlias());
			bugJson.put("bugnewid", bug.getBugnewid());
			bugJson.put("priority", bug.getPriority());
			bugJson.put("severity", bug.getSeverity());
			bugJson.put("category", bug.getCategoryId());
			bugJson.put("reproducibility", bug.getReproducibility());
			bugJson.put("handleId", bug.getHandlerId());
			bugJson.put("dateSubmitted", CommonUtils.formatDateTime(bug.getDateSubmitted()));
			bugJson.put("lastUpdated", CommonUtils.formatDateTime(bug.getLastUpdated()));
			bugJson.put("status", bug.getStatus());
			bugJson.put("activityId", bug.getSponsorshipTotal());
			bugJson.put("fk_case_id", bug.getCaseId());
			bugJson.put("summary", bug.getSummary());
			bugJson.put("deadLine", CommonUtils.formatDateTime(bug.getDeadline()));
			bugJson.put("description",bugQueryDao.buildWhereClause(
							bug.getBugTextId(),projectId));
			bugJson.put("reportId", bug.getReporterId());
			bugJson.put("handerId", bug.getHandlerId());
			arr.add(bugJson);
		}
		result.put("bugArr", arr);
		return result;
	}

	/**
	 * Delete bugs.
	 * 
	 * @param params
	 *            Parameters of JSONObject type contains attribute [projectId].
	 * @return Returns whether it was deleted success .
	 **/
	public JSONObject mergeBug(JSONObject params) {
		// flag is true only when executeJsonQuery returns without throwing.
		JSONObject result = new JSONObject();
		try {
			Integer projectId=params.getInt("projectId");
			bugQueryDao.executeJsonQuery(params,projectId);
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds custom field report data. Enabled conditions with a negative colId become SQL
	 * fragments through buildConditionSql; x_data_way 1 groups by named columns, any other value
	 * by time spans.
	 */
	public JSONObject getBugFieldReportData(JSONObject params,String lang) {
		JSONObject result = new JSONObject();
		List listcondition = new ArrayList();
		JSONArray conditionarr = params.getJSONArray("condition");
		int length = conditionarr.size();
		// This loop runs before the try, so a malformed condition entry throws out of the method;
		// entries with colId 0 or above are skipped.
		for(int i=0;i<length;i++){
			JSONObject dd = conditionarr.getJSONObject(i);
			if(dd.getBoolean("condition")){
			int colId =dd.getInt("colId");
			if(colId<0){
				listcondition.add(buildConditionSql(dd,params.getInt("projectId")));
			}
		   }
		}
		try {
			if (params.getInt("x_data_way") == 1) {
				Integer projectId=params.getInt("projectId");
				List names = customFieldDao.listByNames(projectId, params.getString("x_data"),lang);
				List groupColumns=new ArrayList();
				JSONArray jarr=params.getJSONArray("group");
				int len2=jarr.size();
				String[] sn=null;
				// Each group entry becomes a two-element pair [col_id, name].
				for (int j=0;j<len2;j++) {
						JSONObject jobj = jarr.getJSONObject(j);
						sn=new String[2];
					    sn[0]= jobj.getString("col_id");
						sn[1]=jobj.getString("name");
					groupColumns.add(sn);
				}
				// The object from buildJsonSummary replaces result, so the flag below is set on
				// that object.
				result = customFieldDao.buildJsonSummary(projectId, names, groupColumns,listcondition);
			} else {
				// Here each group entry becomes a pair [beginTime, endTime], and the report goes
				// under report_data.
				List timeList = new ArrayList();
				JSONArray jarr=params.getJSONArray("group");
				int len2=jarr.size();
				JSONObject jobj=null;
				String[] sn = null;
				for(int j=0;j<len2;j++){
					    jobj = jarr.getJSONObject(j);
					    sn = new String[2];
					    sn[0]= jobj.getString("beginTime");
						sn[1]=jobj.getString("endTime");
					timeList.add(sn);
					}
				result.put("report_data", customFieldDao.buildJsonColumns(Integer.valueOf(params.getInt("projectId")),
								timeList,listcondition));
				}
				result.put("flag", true);
			} catch (Exception e) {
				e.printStackTrace();
				result.put("flag", false);
			}
			return result;
	}
	
	/**
	 * Turns one report condition into OR-joined equalities on a bug column. Codes -5, -4 and -3
	 * map each comma-separated name to its 1-based position in a fixed name array, -2 maps names
	 * through mapById to reporter ids, -1 uses category names verbatim, and any other code yields
	 * "". The result is not wrapped in parentheses.
	 */
	public String buildConditionSql(JSONObject params,int projectId) {
		String conditionSql="";
		switch (params.getInt("colId")){
		case -5:
			// Example: a valueStr holding the second and third names of this array gives
			// "b.priority = '2' or b.priority = '3'"; a name not in the array gives 'null'.
			String[] priorityName = { "无", "低", "中", "高", "加急", "特急"};
			Map priorityMap = new HashMap();
			for(int i=0;i<priorityName.length;i++){
				priorityMap.put(priorityName[i], i+1);
			}
			String[] names5 =params.getString("valueStr").split(",");
			for (int i = 0,length5=names5.length;i < length5; i++) {
				if (i == 0) {
					conditionSql +="b.priority = '"+priorityMap.get(names5[i])+"'";
				} else {
					conditionSql +=" or b.priority = '"+priorityMap.get(names5[i])+"'";
				}
			}
			break;
		case -4:
			String[] statusName = { "新建", "确认", "以分配", "正在修改", "修改完成", "已驳回", "重开", "关闭"};
			Map statusMap = new HashMap();
			for(int i=0;i<statusName.length;i++){
				statusMap.put(statusName[i], i+1);
			}
			String[] names4 =params.getString("valueStr").split(",");
			for (int i = 0,length4=names4.length;i < length4; i++) {
				if (i == 0) {
					conditionSql +="b.status = '"+statusMap.get(names4[i])+"'";
				} else {
					conditionSql +=" or b.status = '"+statusMap.get(names4[i])+"'";
				}
			}
			break;
		case -3:
			String[] severityName = { "新特性", "微不足道", "文字错误", "不合理或别扭", "次要错误","来得错误","系统崩溃","系统死锁"};
			Map severityMap = new HashMap();
			for(int i=0;i<severityName.length;i++){
				severityMap.put(severityName[i], i+1);
			}
			String[] names3 =params.getString("valueStr").split(",");
			for (int i = 0,length3=names3.length;i < length3; i++) {
				if (i == 0) {
					conditionSql +="b.severity = '"+severityMap.get(names3[i])+"'";
				} else {
					conditionSql +=" or b.severity = '"+severityMap.get(names3[i])+"'";
				}
			}
			break;
		// If mapById throws, the exception is only printed and userMap stays null.
		case -2:
			Map userMap=null;
			try {
				userMap = customFieldDao.mapById(projectId);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			String[] names2 =params.getString("valueStr").split(",");
			for (int i = 0,length2=names2.length;i < length2; i++) {
				if (i == 0) {
					conditionSql +="b.reporter_id = '"+userMap.get(names2[i])+"'";
				} else {
					conditionSql +=" or b.reporter_id = '"+userMap.get(names2[i])+"'";
				}
			}
			break;
		// Category names are inserted exactly as given.
		case -1:
			String[] names =params.getString("valueStr").split(",");
			for (int i = 0,length=names.length;i < length; i++) {
				if (i == 0) {
					conditionSql +="b.category = '"+names[i]+"'";
				} else {
					conditionSql +=" or b.category = '"+names[i]+"'";
				}
			}
			break;
		default:
			break;
		}
		return conditionSql;
	}
	
	/**
	 * Builds a condition on column: fieldType 1 compares through buildOperatorSql, 2 places the
	 * column strictly between two quoted times, 3 ORs equalities inside parentheses; other types
	 * yield "".
	 */
	public String buildFieldCondition(JSONObject params,JSONObject customFieldTips) {
		String tableColumn=params.getString("column");
		String fieldCondition="";
		switch (params.getInt("fieldType")) {
		case 1:
			fieldCondition =" "+tableColumn+buildOperatorSql(params.getInt("condition_type"),params.getString("condition_value"));
			break;
		// Both bounds are exclusive: " 'b' < c and c < 'e'".
		case 2:
			fieldCondition=" '"+params.getString("beginTime")+"'"+" < "+
			tableColumn+" and "+tableColumn+" < '"+params.getString("endTime")+"'";
			break;
		case 3:
			String[] array = params.getString("valueStr").split(",");
			String value="";
			for (int i = 0,length=array.length;i < length; i++) {
				
				// With df_field 1 each name is first looked up in customFieldTips and the
				// looked-up text is compared. Example: two names give " (c = 'x' or c = 'y')".
				if (params.getInt("df_field") == 1) {
					value=customFieldTips.getString(array[i]);
				}
				if (i == 0) {
					fieldCondition +=" ("+tableColumn+" = '"+ value+ "'";
				} else {
					fieldCondition +=" or "+tableColumn+" = '"+ value+ "'";
				}
			}
			fieldCondition+=")";
			break;
		default:
			break;
		}
		return fieldCondition;
	}
	
	/**
	 * columnName holds the value to compare. Types 1 to 4 give >, <, = and !=, quoting the value
	 * unless it matches a signed decimal; 5, 6 and 7 give contains, ends-with and starts-with LIKE
	 * patterns; any other type gives "".
	 */
	public String buildOperatorSql(int columnType,String columnName){
		String valueStr="";
		switch (columnType) {
		case 1:
		    // The pattern needs digits before an optional fraction: "12", "-3" and "12.5" stay
		    // bare, while ".5" and "1e3" are quoted.
		    if(columnName.matches("^(-?\\d+)(\\.\\d+)?$")){
		    	 valueStr=" > "+columnName;
		    }else{
		    	 valueStr=" > "+ "'"+columnName+"'";
	    	}
			break;
		case 2:
			 if(columnName.matches("^(-?\\d+)(\\.\\d+)?$")){
		    	   valueStr=" < "+ columnName;
		    }else{
		    	   valueStr=" < "+ "'"+columnName+"'";
			}
			break;
		case 3:
			 if(columnName.matches("^(-?\\d+)(\\.\\d+)?$")){
		    	   valueStr=" = "+ columnName;
		    }else{
		    	   valueStr=" = "+ "'"+columnName+"'";
			}
			break;
		case 4:
			 if(columnName.matches("^(-?\\d+)(\\.\\d+)?$")){
		    	   valueStr=" != "+ columnName;
		    }else{
		    	   valueStr=" != "+"'"+ columnName+"'";
			}
			break;
		// Example: "abc" gives " like '%abc%'".
		case 5:
			valueStr=" like '%"+columnName+"%'";
			break;
		case 6:
			valueStr=" like '%"+columnName+"'";
			break;
		case 7: 
			valueStr=" like '"+columnName+"%'";
			break;
		default:
			break;
		}
		return valueStr;
	}
	
	
	/**
	 * Returns the default fields in the same shape getDefaultField uses, placed ahead of the
	 * custom fields from listAsJsonArray.
	 */
	public JSONObject getNewBugField(JSONObject params,String lang) {
		JSONObject result = new JSONObject();
		int projectId = params.getInt("projectId");
		try {
			JSONArray arr1 = customFieldDao.listJsonByName(projectId,lang);
			JSONArray arr2 = customFieldDao.listAsJsonArray(projectId);
			JSONObject obj = null;
			JSONObject tempobj = null;
			int i2 = arr1.size();
			for (int i = 0; i < i2; i++) {
				tempobj = arr1.getJSONObject(i);
				obj = new JSONObject();
				obj.put("fieldId", "");
				obj.put("fieldName", tempobj.get("name"));
				obj.put("fieldType", tempobj.get("type"));
				obj.put("fieldValue", tempobj.get("value"));
				obj.put("fieldCol", "");
				obj.put("column_name", tempobj.get("column_name"));
				obj.put("fieldWay", "1");
				// add(i, obj) inserts at position i, so the defaults keep their order at the front
				// and the custom fields shift behind them.
				arr2.add(i, obj);
			}
			result.put("fieldArr", arr2);
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reshapes each default field row into the field format with empty fieldId and fieldCol and
	 * fieldWay "1"; on failure the rows built so far are returned.
	 */
	public JSONArray getDefaultField(JSONObject params,String lang) {
		JSONArray result = new JSONArray();
		int projectId = params.getInt("projectId");
		try {
			JSONArray arr1 = bugQueryDao.fetchJsonRows(projectId,lang);
			JSONObject obj = null;
			JSONObject tempobj = null;
			int i2 = arr1.size();
			for (int i = 0; i < i2; i++) {
				tempobj = arr1.getJSONObject(i);
				obj = new JSONObject();
				obj.put("fieldId", "");
				obj.put("fieldName", tempobj.get("name"));
				obj.put("fieldType", tempobj.get("type"));
				obj.put("fieldValue", tempobj.get("value"));
				obj.put("fieldCol", "");
				obj.put("column_name", tempobj.get("column_name"));
				obj.put("fieldWay", "1");
				result.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Builds one " and column = value" clause. With columnType 1 the value is read from params
	 * under the key named by condition and quoted unless it matches a signed decimal; otherwise
	 * condition itself is quoted. Example: columnType 1, condition "sev" and params.sev "3" give "
	 * and col = 3".
	 */
	public String buildColumnCondition(int columnType,String columnName,String type,String condition,JSONObject params){
		String valueStr="";
		String value="";
		if(columnType == 1){
			value=params.getString(condition);
			if (value.matches("^(-?\\d+)(\\.\\d+)?$")) {
				valueStr = " and " + columnName + " = " + value;
			} else {
				valueStr = " and " + columnName + " = " + "'" + value + "'";
			}
		}
		else{
		valueStr=" and " + columnName + " = "+ "'" + condition + "'";
		}
		return valueStr;
	}
	
	/**
	 * Builds a single-field report: mergeJsonLayouts produces the rows, the group value names
	 * become horizontalAxis, and buildReportTable turns the rows into table rows.
	 */
	public JSONObject getSingleFieldReportData(JSONObject params,String lang) {
		JSONObject result = new JSONObject();

		JSONArray bugReportTitle = new JSONArray();
		// The leading "" is the corner cell; the array is passed to mergeJsonLayouts and returned
		// afterwards as horizontalAxis2 with whatever that call left in it.
		bugReportTitle.add("");
		try {
			int projectId=params.getInt("projectId");
			String x_field_column=params.getString("x_field_column");
			JSONArray x_field_value_arr =params.optJSONArray("x_field_value_arr");
			JSONObject group_field =params.getJSONObject("x_field_group");
			String group_field_condition=params.getString("group_field_condition");
			int xNum = x_field_value_arr.size();
			JSONArray xAxis = new JSONArray();
			JSONArray groupFieldValues = group_field.getJSONArray("group_field_value_arr");
			int num = groupFieldValues.size();
			for(int i=0;i<num;i++){
				xAxis.add(groupFieldValues.getJSONObject(i).getString("name"));
			}
			result.put("bugReportData", customFieldDao.mergeJsonLayouts(
					projectId,
					group_field, x_field_column, group_field_condition,
					x_field_value_arr, bugReportTitle));
			result.put("horizontalAxis", xAxis);
			result.put("bugReportTableData", buildReportTable(result
					.getJSONArray("bugReportData"), xAxis,lang));
			result.put("horizontalAxis2", bugReportTitle);
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Transposes report rows into table rows: one row per axis name with value0 set to the name
	 * and value<j+1> read from arr[j] under that name, then a sum row and a total row. Example:
	 * axis [A, B] and arr [{A 1, B 2}, {A 3, B 0}] give {A, 1, 3}, {B, 2, 0}, sums {3, 3} and a
	 * total row holding 6 in its last column.
	 */
	public JSONArray buildReportTable(JSONArray arr,JSONArray horizontalAxis,String lang) {
		JSONArray valueArr = new JSONArray();
		JSONObject obj = null;
		int i1 = horizontalAxis.size();
		int i2 = 0;
		JSONObject tempobj = null;
		int count = 0;
		for (int i = 0; i < i1; i++) {
			obj = new JSONObject();
			obj.put("value"+"0", horizontalAxis.getString(i));
			i2 = arr.size();
			for (int j = 0; j < i2; j++) {
				tempobj = arr.getJSONObject(j);
				obj.put("value" + (j + 1), tempobj.getString(horizontalAxis
						.getString(i)));
			}
			valueArr.add(obj);
		}
		// The sum and total labels are translated for lang; the total row's cells stay "" except
		// the last column.
		obj = new JSONObject();
		obj.put("value"+"0",LanguageBundle.translate("bugManagerServiceImpl.sum", lang));
		JSONObject obj2 = new JSONObject();
		obj2.put("value"+"0",LanguageBundle.translate("bugManagerServiceImpl.total", lang));
		i2 = arr.size();
		for (int j = 0; j < i2; j++) {
			tempobj = arr.getJSONObject(j);
			int count2 = 0;
			for (int z = 0; z < horizontalAxis.size(); z++) {
				count2 += tempobj.getInt(horizontalAxis.getString(z));
			}
			count += count2;
			obj.put("value" + (j + 1), count2);
			obj2.put("value" + (j + 1), "");
		}
		// With an empty arr only the axis rows are returned, without sum or total rows.
		if (i2 > 0) {
			obj2.put("value" + i2, count);
			valueArr.add(obj);
			valueArr.add(obj2);
		}
		return valueArr;
	}
	
	 /**
	  * Builds a one-row report: nameMap maps each condition value to its display name for
	  * generateJsonReport, and the single table row holds value<i> as the count of the i-th report
	  * row.
	  */
	 public JSONObject getMultiFieldReportData(JSONObject params) {
		 JSONObject jobj=new JSONObject();
		 try{
			 int projectId=params.getInt("projectId");
			 String groupFieldCondition=params.getString("group_field_condition");
			 String fieldColumn=params.getString("x_field_column");
			 JSONArray conditionArr=params.getJSONArray("x_field_value_arr");
			 JSONArray arr1=new JSONArray();
			 arr1.add("count");
			 JSONArray axis2 = new JSONArray();
			 JSONArray bugReportTableData=new JSONArray();
			 JSONObject tableRow=null;
			 int i2=conditionArr.size();
			 JSONObject nameMap = new JSONObject();
			 for(int i5=0;i5<i2;i5++){
				 JSONObject obj=conditionArr.getJSONObject(i5);
				 nameMap.put(obj.getString("value"),obj.getString("name"));
				 axis2.add(obj.getString("name"));
			 }
			 JSONArray bugReportData = customFieldDao.generateJsonReport(groupFieldCondition,fieldColumn,projectId,nameMap);
			 JSONObject obj2=null;
			 int i=bugReportData.size();
			 tableRow=new JSONObject();
			 for(int i3=0;i3<i;i3++){
			    obj2= bugReportData.getJSONObject(i3);
				tableRow.put("value"+i3, obj2.getString("count"));
			 }
			 bugReportTableData.add(tableRow);
			 jobj.put("horizontalAxis", arr1);
			 jobj.put("horizontalAxis2", axis2);
			 jobj.put("bugReportTableData", bugReportTableData);
			 jobj.put("bugReportData", bugReportData);
			 jobj.put("flag", true);
		 } catch (Exception e) {
				jobj.put("flag", false);
				e.printStackTrace();
			}
		 return jobj;
	}
	 
	 public JSONObject getTimeReportByWay(JSONObject params) {
		 JSONObject jobj=new JSONObject();
		 try{
		 int projectId=params.getInt("projectId");
		 String time_way=params.getString("time_way");
		 String beginTime=params.getString("beginTime");
		 String endTime=params.getString("endTime");
		 // Splits the range with buildTimeRanges, where time_way 1 means single days and 2
		 // seven-day spans, and forms an axis label for each span.
		 List timeList = buildTimeRanges(Integer.parseInt(time_way), beginTime, endTime);
		 JSONArray arr = new JSONArray();
		 JSONArray axis2 = new JSONArray();
		 int i=timeList.size();
		 for (int j = 0; j < i; j++) {
				Map map = (Map) timeList.get(j);
				String beginTimeStr = map.get("beginTimeStr").toString();
				String endTimeStr = map.get("endTimeStr").toString();
				// substring(2) drops the first two characters of each yyyy-MM-dd string, so a
				// label is two eight-character dates joined by a space.
				axis2.add(beginTimeStr.substring(2, beginTimeStr.length()) + " " + endTimeStr.substring(2,
						endTimeStr.length()));
		 }
		 arr.add("count");
		 }catch (Exception e) {
			 jobj.put("flag", false);
				e.printStackTrace();
		}
		 return jobj;
	}
	 
	 
	 	/**
		 * Gets the report of statistics class by custom field (dynamic time
		 * interval).
		 * 
		 * @param params
		 *            Parameters of JSONObject type.
		 * @return Returns report statistics class by custom field .
		 **/
		public JSONObject getDoubleFieldReportData(JSONObject params,String lang) {
			// Builds per-period counts for each value of one group field. Periods come from
			// explicit sections (time_way 1), single days (2) or seven-day spans (3); each period
			// holds a list of name, value and count "0" maps, which is passed to writeOutputFiles
			// and then read back to form report rows and the table from buildReportTable.
			JSONObject result = new JSONObject();
			try {
				//读取项目id
				int projectId=params.getInt("projectId");
				int time_way=params.getInt("time_way");
				String begin_time=params.getString("begin_time");
				String end_time=params.getString("end_time");
				JSONArray time_section=params.getJSONArray("time_section");
				JSONObject time_group_field=params.getJSONObject("time_group_field");
				JSONArray fieldValueArr=time_group_field.getJSONArray("group_field_value_arr");
				// begin_time and end_time are parsed with the default locale's date format, while
				// periods are written out as yyyy-MM-dd.
				DateFormat dff=DateFormat.getDateInstance();
				SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
				Calendar cal=Calendar.getInstance();
				/**
				 *定义一个包含分段时间的临时表 
				 */
				List tempList=new ArrayList();
			String fieldColumn=time_group_field.getString("group_field_coumn");
			JSONObject section=null;
			String group_field_condition=params.getString("group_field_condition");
			if(time_way==1){
				int num=time_section.size();
				for(int i=0;i<num;i++){
				    section=time_section.getJSONObject(i);	
				   String beginTime=section.getString("beginTime");
				   String endTime=section.getString("endTime");
				   Map map=new HashMap();
				   map.put("begin_time", beginTime);
				   map.put("end_time", endTime);
				   List valueCounts=new ArrayList();
				   int fieldValueCount=fieldValueArr.size();
				   JSONObject tmp=null;
				   for(int j=0;j<fieldValueCount;j++){
				   tmp=fieldValueArr.getJSONObject(j);
				   Map valueCount =new HashMap();
				   valueCount.put("name",tmp.getString("name"));
				   valueCount.put("value",tmp.getString("value"));
				   valueCount.put("count","0");
				   valueCounts.add(valueCount);
				   }
				   map.put("field",valueCounts);
				   tempList.add(map);
				}
			}
			//按天
			if(time_way==2){
				    Date beginDate=dff.parse(begin_time);
				    Date endDate=dff.parse(end_time);
				    Date firstDate=beginDate;
				    Date secondDate=beginDate;
				    while(true){
				    cal.setTime(firstDate);
					secondDate=cal.getTime();
					// Days run from begin_time until the day that reaches end_time, which closes
					// the list; begin d and end d+2 give three single-day periods d, d+1 and d+2.
					// A begin after the end yields one period from begin to end.
					if(endDate.compareTo(secondDate)<1){
						    Map findMap2=new HashMap();
						    findMap2.put("begin_time", sf.format(firstDate));
						    findMap2.put("end_time", sf.format(endDate));
						    List findList=new ArrayList();
						    int fieldValueCount=fieldValueArr.size();
						    for(int j=0;j<fieldValueCount;j++){
						    JSONObject tmp=fieldValueArr.getJSONObject(j);
						    Map valueCount=new HashMap();
						    valueCount.put("name",tmp.getString("name"));
						    valueCount.put("value",tmp.getString("value"));
						    valueCount.put("count","0");
						    findList.add(valueCount);
						    }
						    findMap2.put("field", findList);
						    tempList.add(findMap2);
					     break;
					}
				    Map findMap=new HashMap();
				    findMap.put("begin_time", sf.format(firstDate));
				    findMap.put("end_time", sf.format(secondDate));
				    List valueCounts=new ArrayList();
					int fieldValueCount=fieldValueArr.size();
					for(int j=0;j<fieldValueCount;j++){
						JSONObject tmp=fieldValueArr.getJSONObject(j);
						Map valueCount=new HashMap();
						valueCount.put("name",tmp.getString("name"));
						valueCount.put("value",tmp.getString("value"));
						valueCount.put("count","0");
						valueCounts.add(valueCount);
					}
					findMap.put("field", valueCounts);
					tempList.add(findMap);
					cal.add(Calendar.DATE,1);
					firstDate=cal.getTime();
				}
				}
			//按周
				if(time_way==3){
					Date beginDate=dff.parse(begin_time);
					Date endDate=dff.parse(end_time);
					Date firstDate=beginDate;
					Date secondDate=beginDate;
					while(true){
						cal.setTime(firstDate);
						// Weeks are seven days long, first through first+6; the span that reaches
						// end_time is cut to end: begin d and end d+9 give d to d+6 and d+7 to
						// d+9.
						cal.add(Calendar.DAY_OF_MONTH,6);
						secondDate=cal.getTime();
						if(endDate.compareTo(secondDate)<1){
							Map findMap2=new HashMap();
							findMap2.put("begin_time", sf.format(firstDate));
							findMap2.put("end_time", sf.format(endDate));
							List findList=new ArrayList();	
							int i5=fieldValueArr.size();
							for(int j=0;j<i5;j++){
							JSONObject tmp=fieldValueArr.getJSONObject(j);
							Map findMap3=new HashMap();
							findMap3.put("name", tmp.getString("name"));
							findMap3.put("value",tmp.getString("value"));
							findMap3.put("count","0");
							findList.add(findMap3);
							}
							findMap2.put("field", findList);
							tempList.add(findMap2);
							break;
						}	
						Map findMap=new HashMap();
						findMap.put("begin_time", sf.format(firstDate));
						findMap.put("end_time", sf.format(secondDate));
						List valueCounts=new ArrayList();
						int i5=fieldValueArr.size();
						for(int j=0;j<i5;j++){
							JSONObject tmp=fieldValueArr.getJSONObject(j);
							Map findMap3=new HashMap();
							findMap3.put("name",tmp.getString("name"));
							findMap3.put("value",tmp.getString("value"));
							findMap3.put("count","0");
							valueCounts.add(findMap3);
						}
						findMap.put("field", valueCounts);
						tempList.add(findMap);
						cal.add(Calendar.DAY_OF_MONTH,1);
						firstDate=cal.getTime();
					}
				}
				// The count strings read below come from the maps after this call, which receives
				// tempList together with the field column and condition.
				customFieldDao.writeOutputFiles(projectId, tempList, fieldColumn, group_field_condition);
				JSONArray group_field_value_arr = new JSONArray();
				int i5=fieldValueArr.size();
				for(int j=0;j<i5;j++){
					JSONObject tmp=fieldValueArr.getJSONObject(j);
					group_field_value_arr.add(tmp.getString("name"));
				}
				JSONArray periodNames= new JSONArray();
				periodNames.add("");
				i5=tempList.size();
				for(int j=0;j<i5;j++){
					Map map = (Map) tempList.get(j);
					// periodNames starts with "" for the corner cell; a period whose start and end
					// are equal is named by one date, otherwise "start/end".
					if(map.get("begin_time").toString().equals(map.get("end_time").toString())){
						periodNames.add(map.get("begin_time").toString());
					}
					else{
					periodNames.add(map.get("begin_time").toString()+"/"+map.get("end_time").toString());
					}
				}
				JSONArray bugReportData = new JSONArray();
				JSONObject temp = null;
				int i = tempList.size();
				for (int j = 0; j < i; j++) {
					Map map = (Map) tempList.get(j);
					temp = new JSONObject();
					if(map.get("begin_time").toString().equals(map.get("end_time").toString())){
						temp.put("name", map.get("begin_time").toString());
					}
					else{
					temp.put("name", map.get("begin_time")
							.toString()
							+ "/" + map.get("end_time").toString());
					}
					int count = 0;
					List jobjArrList = (List) map.get("field");
					int z2=jobjArrList.size();
					for (int j2 = 0; j2 < z2; j2++) {
						Map map2 = (Map) jobjArrList.get(j2);
						temp.put(map2.get("name"), map2.get("count"));
						// Counts must be strings that parse as integers, since they are cast to
						// String and parsed; the period total is the sum over all field values.
						count += Integer.parseInt((String) map2.get("count"));
					}
					temp.put("count", count);
					bugReportData.add(temp);
				}
				JSONArray tempBugReportData2 = new JSONArray();
				// buildReportTable looks each group name up in the period rows, giving one table
				// row per group value plus sum and total rows.
				JSONArray bugReportData2=buildReportTable(bugReportData, group_field_value_arr,lang);
				result.put("horizontalAxis", group_field_value_arr);
				result.put("horizontalAxis2",periodNames);
				result.put("bugReportTableData", bugReportData2);
				result.put("bugReportData", bugReportData);
				result.put("flag", true);
			} catch (Exception e) {
				result.put("flag", false);
				e.printStackTrace();
			}
			return result;
		}
	
	   /**
	    * Returns span maps holding Date and yyyy-MM-dd forms of each bound. Way 1 adds one entry
	    * per day, begin equal to end, from beginTime through endTime, at least one even when begin
	    * is after end; way 2 adds seven-day spans cut at endTime; other values return an empty
	    * list.
	    */
	   public List buildTimeRanges( int time_way, String beginTime,
			String endTime) throws ParseException {
		   SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
		   DateFormat dff=DateFormat.getDateInstance();
		   Calendar cal=Calendar.getInstance();
		   List timeList=new ArrayList();
		//按天
		if (time_way == 1) {
			    Date rangeStart=dff.parse(beginTime);
				Date endTime2 =dff.parse(beginTime);
				while (true) {
					Map map1=new HashMap();
					map1.put("beginTime", rangeStart);
					map1.put("beginTimeStr", sf.format(rangeStart));
					map1.put("endTime", endTime2);
					map1.put("endTimeStr", sf.format(endTime2));
					timeList.add(map1);
					   cal.setTime(rangeStart);
					   cal.add(Calendar.DATE,1);
					   rangeStart=cal.getTime();
					   endTime2=rangeStart;
					// Example: begin d and end d+1 give d and d+1; the loop stops once the next
					// day is past endTime.
					if(endTime2.compareTo(dff.parse(endTime))>0){
						break;
					}
			}
		}
		//按周
		if (time_way == 2) {
			Date rangeStart=dff.parse(beginTime);
			while(true){
			cal.setTime(rangeStart);
			cal.add(Calendar.DATE,6);
			Date weekEnd= cal.getTime();
			// A span ending on or after endTime is cut to endTime and ends the loop.
			if(weekEnd.compareTo(dff.parse(endTime))>=0){
				Date rangeEnd=dff.parse(endTime);
			    Map range=new HashMap();
			    range.put("beginTime", rangeStart);
			    range.put("beginTimeStr", sf.format(rangeStart));
			    range.put("endTime", rangeEnd);
			    range.put("endTimeStr", sf.format(rangeEnd));
			    timeList.add(range);
			    break;
			}	
				Map range=new HashMap();
				range.put("beginTime",rangeStart);
				range.put("beginTimeStr", sf.format(rangeStart));
				range.put("endTime",weekEnd);
				range.put("endTimeStr", sf.format(weekEnd));
				timeList.add(range);
				cal.add(Calendar.DATE,1);
			    rangeStart=cal.getTime();
			}
	    }
		return timeList;
	}
	   /**
	    * Writes a title row and one row per element of arr to an .xls file at path. The number of
	    * cells per row follows the title length, and each row is read from keys "value0" to
	    * "value<n-1>", the shape buildReportTable produces.
	    */
	   public void writeBugReportExcel(JSONArray bugReportTitle2, JSONArray arr,String path) throws IOException{
				HSSFWorkbook wb = new HSSFWorkbook();
				HSSFSheet sheet = null;
				FileOutputStream out = null;
				HSSFRow row = null;
				String value = null;
				JSONObject obj2=null;
				int num = 0;
				int j=0;
				int count = 0;
				sheet = wb.createSheet();
				row = sheet.createRow(count++);
				int i2=bugReportTitle2.size();
				for (j = 0; j < i2; j++) {
					row.createCell(num++).setCellValue(new HSSFRichTextString(bugReportTitle2
							.getString(j)));
					// POI column widths are in 1/256 of a character, so 5000 is about 19
					// characters.
					sheet.setColumnWidth(j, 5000);
				}
				for (int i = 0; i < arr.size(); i++) {
					obj2 = arr.getJSONObject(i);
					row = sheet.createRow(count++);
					num = 0;
					for (j = 0; j < i2; j++) {
						// getString throws when a row lacks a key, so every row needs as many
						// value keys as there are titles.
						value = obj2.getString("value"+j);
						row.createCell(num++).setCellValue(new HSSFRichTextString(value));
					}
				}
				try {
					out = new FileOutputStream(path);
					wb.write(out);
					out.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null)
						out.close();
				}
	}
	   
	   /**
	     * Gets the number of bugs per time span.
	     * 
	     * @param params
	     *            Parameters of JSONObject type.
	     * @return Returns the bug counts of each time span.
	     */
	public JSONObject getMultiFieldGroupedReportData(JSONObject params) {
		// Counts bugs per period. Periods come from explicit sections, daily spans or weekly
		// spans; exportToFiles receives the whole range and an empty list, and the entries of that
		// list are then read as date strings and counted into every inclusive period they fall in.
		JSONObject result = new JSONObject();
		int projectId=params.getInt("projectId");
		int time_way=params.getInt("time_way");
		String begin_time=params.getString("begin_time");
		String end_time=params.getString("end_time");
		JSONArray time_section=params.getJSONArray("time_section");
		String group_field_condition = params.getString("group_field_condition");
		List listTime=new ArrayList();
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
		try {
			if (time_way == 1) {
				listTime = parseTimeSections(time_section);
				// With explicit sections the overall range is taken from the first section's start
				// and the last section's end, so sections must be non-empty and in order.
				begin_time = sf.format((Date)((Map)listTime.get(0)).get("startTime"));
				end_time = sf.format((Date)((Map)listTime.get(listTime.size()-1)).get("endTime"));
			}
            //按天
			if (time_way == 2) {
				// "1" and "7" are span lengths in days for splitDateRanges.
				listTime = splitDateRanges(begin_time, end_time, "1");
			}
            //按周
			if (time_way == 3) {
				listTime = splitDateRanges(begin_time, end_time , "7");
			}
			List listTime2 =new ArrayList();
			customFieldDao.exportToFiles(projectId, begin_time, end_time, group_field_condition,listTime2);
			DateFormat dff=DateFormat.getDateInstance();
			Map countByRange=new HashMap();
			// Each period key is "start/end" in yyyy-MM-dd; its count starts at 0 and grows for
			// each date within both bounds inclusive. Example: period d to d+6 with dates d+2 and
			// d+9 counts 1.
			for(Iterator it1=listTime.iterator();it1.hasNext();){
				Map t=(Map)it1.next();
				countByRange.put(sf.format((Date)t.get("startTime"))+"/"+sf.format((Date)t.get("endTime")), 0);
				for(Iterator it2=listTime2.iterator();it2.hasNext();){
					String time=(String)it2.next();
				Date dd=dff.parse(time);
				if(dd.compareTo((Date)t.get("startTime"))>=0&&dd.compareTo((Date)t.get("endTime"))<=0){
					Integer count=((Integer)countByRange.get(sf.format((Date)t.get("startTime"))+"/"+sf.format((Date)t.get("endTime"))))+1;
					countByRange.put(sf.format((Date)t.get("startTime"))+"/"+sf.format((Date)t.get("endTime")),count);
				}
				}
			}
			JSONArray axis=new JSONArray();
			axis.add("count");
			JSONArray axis2=new JSONArray();
			JSONArray bugPloltData=new JSONArray();
			JSONObject rangeCount;
			for(int i=0,j=listTime.size();i<j;i++){
				Map range=(Map)listTime.get(i);
				String key=sf.format((Date)range.get("startTime"))+"/"+sf.format((Date)range.get("endTime"));
				  rangeCount=new JSONObject();
				// A single-day period is named by one date instead of "start/end".
				if(((Date)range.get("startTime")).compareTo((Date)range.get("endTime"))==0){
					rangeCount.put("name", sf.format((Date)range.get("startTime")));
					axis2.add(sf.format((Date)range.get("startTime")));
				}
				else{
					rangeCount.put("name", key);
					axis2.add(key);
				}
				rangeCount.put("count", countByRange.get(key));
				bugPloltData.add(rangeCount);
			}
			JSONArray tableDataAxis=new JSONArray();
			int len2=bugPloltData.size();
			// The table has a single row, value<i> holding the count of the i-th period.
			JSONObject tableRow=new JSONObject();
			for(int i=0;i<len2;i++){
				JSONObject z=bugPloltData.getJSONObject(i);
				tableRow.put("value"+i, z.get("count"));
			}
			tableDataAxis.add(tableRow);
			result.put("horizontalAxis", axis);
			result.put("horizontalAxis2", axis2);
			result.put("bugReportTableData",tableDataAxis);
			result.put("bugReportData", bugPloltData);
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
     * Splits the date range into consecutive spans of the given number of days.
     * 
     * @param beginDate
     *            The value of beginDate is string type.
     * @param endDate
	*            The value of endDate is string type.
	* @param day
	*            The length of a span in days.
	* @return Returns the spans as maps with startTime and endTime.
	*/
   public List splitDateRanges(String beginDate, String endDate, String day) {
	Date startTime;
	Date endTime;
	// count is the number of days added to a span's start: "7" gives 6, "1" gives 0.
	int count = Integer.parseInt(day) - 1;
	DateFormat df = DateFormat.getDateInstance();
	List dateRanges = new ArrayList();
	try {
		startTime = df.parse(beginDate);
		endTime = df.parse(endDate);
		// Equal dates give one span, an earlier start is split recursively, and a start after the
		// end gives an empty list; a parse failure is printed and the spans collected so far are
		// returned.
		if (startTime.compareTo(endTime) == 0) {
			Map map = new HashMap();
			map.put("startTime", startTime);
			map.put("endTime", endTime);
			dateRanges.add(map);
		}
		if (startTime.compareTo(endTime) < 0) {
			splitDateRange(startTime, endTime, count, dateRanges);
		}
	} catch (ParseException e) {
		e.printStackTrace();
	}
	return dateRanges;
   }
   
   /**
    * Adds the span starting at startTime and recurses for the rest of the
    * range.
    * 
    * @param startTime
    *            The start of the current span.
    * @param endTime
    *            The end of the whole range.
    * @param count
    *            The number of days added to the start of a span.
    * @param dateRanges
    *            The list receiving the spans.
    */
   public void splitDateRange(Date startTime, Date endTime, int count,
		List dateRanges) {
	// Each call adds one span and recurses at most once, so recursion depth equals the number of
	// spans. Example: start d, end d+9 and count 6 give d to d+6 and d+7 to d+9.
	Calendar cal =Calendar.getInstance();
	cal.setTime(startTime);
	cal.add(Calendar.DATE,count);
	Date tempEndTime = cal.getTime();
	if (tempEndTime.compareTo(endTime) >= 0) {
			Map map = new HashMap();
			map.put("startTime", startTime);
			map.put("endTime", endTime);
			dateRanges.add(map);
	}
	if (tempEndTime.compareTo(endTime) < 0) {
			Map map = new HashMap();
			map.put("startTime", startTime);
			map.put("endTime", tempEndTime);
			dateRanges.add(map);
			// The next span starts the day after tempEndTime, so spans never overlap.
			cal.add(Calendar.DATE,1);
			splitDateRange(cal.getTime(), endTime, count, dateRanges);
	}
	return;
   }

   /**
    * Parses the given time sections.
    * 
    * @param timeSections
    *            Sections with beginTime and endTime.
    * @return Returns maps with the parsed startTime and endTime.
    */
	public List parseTimeSections(JSONArray timeSections) {
		// Parses each section's beginTime and endTime with the default-locale date format; a
		// ParseException stops the loop and returns the sections parsed before it.
		DateFormat dff=DateFormat.getDateInstance();
		List timeList=new ArrayList();
		int i=timeSections.size();
		try {
			for(int j=0;j<i;j++){
				JSONObject section=timeSections.getJSONObject(j);
				Map range=new HashMap();
				range.put("startTime", dff.parse(section.getString("beginTime")));
				range.put("endTime", dff.parse(section.getString("endTime")));
				timeList.add(range);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeList;}
	
	public List getEmptyList(JSONObject params) {
	  	return new ArrayList();
	}
	
	/**
	 * Lists the status names of the workflow in the iteration order of the map getWorkflowStatuses
	 * returns; any failure leaves flag false.
	 */
	public JSONObject getBugStatusInfo(JSONObject params) {
		JSONObject result = new JSONObject();
		JSONArray json = new JSONArray();
		int workFlowId=params.getInt("workFlowId");
		Map map=null;
		try {
			map = getWorkflowStatuses(workFlowId);
			if(map != null){
				for(Iterator it = map.entrySet().iterator();it.hasNext();){
					Map.Entry entry = (Map.Entry)it.next();
					json.add(((Status)entry.getValue()).getName());
				}
			}
			result.put("bugStatusArr", json);
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Looks the workflow up in the engine's workflow map by id; an id missing from the map makes
	 * getStatuses run on null and throw NullPointerException.
	 */
	private Map getWorkflowStatuses(int workflowId){
		return ((Workflow) Engine.getInstance().getWorkFlow().get(workflowId)).getStatuses();
	}

	/**
	 * Adds the repeated-bug count, the repetition rate and a description for each repeated bug to
	 * the object createBugJson returns.
	 */
	public JSONObject getBugReopenReport(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			Integer projectId = params.getInt("projectId");
			JSONObject json = bugDao.createBugJson(params.getInt("projectId"),params.getString("status"), params.getInt("num"),
					params.getInt("startNum"), params.getInt("endNum"));
				double repetition_rate=0;
				// The rate is repeated / bugNum * 100 as a double: 3 of 40 gives "7.5%", and
				// bugNum 0 gives "0.0%".
				if(json.getInt("bugNum")>0){
				 repetition_rate =((double)json.getJSONArray("repetition_bug_arr").size()/json.getInt("bugNum"))*100;
				}
				json.put("repetition_num", json.getJSONArray("repetition_bug_arr").size());
				json.put("repetition_rate", repetition_rate+"%");
				JSONArray arr = json.getJSONArray("repetition_bug_arr");
				if(arr!=null){
					int i=arr.size();
					JSONObject obj=null;
					for(int j=0;j<i;j++){
						obj=arr.getJSONObject(j);
						obj.put("description",bugQueryDao.buildWhereClause(
								obj.getInt("bugTextId"),projectId));
					}
				}
				// result is replaced only after all steps succeed, so a failure returns the empty
				// starting object with flag false.
				result = json;
				result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Looks a bug up by project and new id; a missing bug gives only flag false, a found one its
	 * toBugJson object with flag true.
	 */
	public JSONObject checkBugIsExist(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {   
			int bugNewId = params.getInt("bugNewId");
			int projectId = params.getInt("projectId");
			BugTable bug =bugDao.getBugTable(projectId,bugNewId);
			if(bug==null){
				result.put("flag", false);
			}else{
			result = toBugJson(bug);
			result.put("flag", true);
			}
		}catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Maps each header text, translated for lang, to the internal key writeBugRow switches on;
	 * "value" is the severity column and keys starting with "1_" mark history columns. Two headers
	 * that translate to the same text overwrite each other.
	 */
	private Map buildHeaderMap(String lang){
	  Map map=new HashMap();
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.state", lang), "status");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.bugName", lang), "alias");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.bugId", lang), "bugnewid");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.ponderance", lang), "value");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.summary", lang), "summary");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.description", lang), "description");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.createTime", lang), "dateSubmitted");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.lastUpdateTime", lang), "lastUpdated");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.submit", lang), "reporterId");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.processor", lang), "handlerId");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.operator", lang), "1_username");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.modifyDate", lang), "1_dateModified");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.modefyState", lang), "1_newStatus");
	  map.put(LanguageBundle.translate("bugManagerServiceImpl.remark", lang), "1_remark");
	  return map;
	}

	/**
	 * Converts the TestPlan list from listByJsonFilter into id and name pairs; an SQLException is
	 * printed and the array built so far is returned.
	 */
	public JSONArray queryVersion(JSONObject obj) {
		JSONArray arr = new JSONArray();
		JSONObject json = null;
		try {
			List list = bugQueryDao.listByJsonFilter(obj);
			for (Iterator it = list.iterator(); it.hasNext();) {
				json = new JSONObject();
				TestPlan tp = (TestPlan) it.next();
				json.put("id", tp.getPkId());
				json.put("name", tp.getPlanName());
				arr.add(json);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Same conversion as queryVersion, over the list from listByJsonSort.
	 */
	public JSONArray queryPlanByVersionId(JSONObject obj) {
		JSONArray arr = new JSONArray();
		JSONObject json = null;
		try {
			List list = bugQueryDao.listByJsonSort(obj);
			for (Iterator it = list.iterator(); it.hasNext();) {
				json = new JSONObject();
				TestPlan tp = (TestPlan) it.next();
				json.put("id", tp.getPkId());
				json.put("name", tp.getPlanName());
				arr.add(json);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Same conversion as queryVersion, over the list from listByJsonGroup.
	 */
	public JSONArray queryCycleByPlanId(JSONObject obj) {
		JSONArray arr = new JSONArray();
		JSONObject json = null;
		try {
			List list = bugQueryDao.listByJsonGroup(obj);
			for (Iterator it = list.iterator(); it.hasNext();) {
				json = new JSONObject();
				TestPlan tp = (TestPlan) it.next();
				json.put("id", tp.getPkId());
				json.put("name", tp.getPlanName());
				arr.add(json);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return arr;
	}
}
