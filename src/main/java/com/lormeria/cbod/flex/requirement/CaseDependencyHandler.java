/*
 * Serves the JSON requests behind a test-case editor: case groups, cases, case, state and scene
 * dependencies, and IO arguments. Nearly every method unpacks request keys, calls the GuidelineDao
 * in caseDao and turns the result into JSON, catching every exception. Methods that return a
 * JSONObject report the outcome in a "flag" key, and many add an errorInfo code on failure.
 * Methods that return a JSONArray give null or an empty array on failure. getCaseTree builds a
 * dependency tree from tier codes, places each case with the recursive attachChild, then renders
 * the tree through buildChildren and toCaseJson, which call each other.
 */
package com.lormeria.cbod.flex.requirement;

import com.ralrivo.tc.dao.TestCenterConstants;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.api.AllcaseDao;
import com.lormeria.cbod.flex.api.GuidelineDao;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ArrayQueryService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 案例依赖处理<br>
 * 1、getCaseList - 获取案例列表<br>
 * 2、listAllCases - 获取案例组下所有案例<br>
 * 3、listCaseRows - 获取案例详细项<br>
 * 4、getCaseTree - 获取所有的依赖树<br>
 * 5、addDependCase - 添加案例依赖关系(clazzType 0:案例依赖, 1:状态依赖, 2:场景依赖)<br>
 * 6、deleteDependCases - 删除案例依赖关系<br>
 * 7、refreshDependCases - 更新依赖关系引用<br>
 * 8、addIoArgument - 添加IO数据<br>
 * 9、listIoArguments - 查询IO数据<br>
 * 10、updateIoArgument - 修改IO数据<br>
 * 11、listCaseOptions - 获取类型下拉列表<br>
 * 12、listCaseDetails - 查询参数datagrid<br>
 * 13、listCaseTables - 获取用例组<br>
 * 14、listTableCases - 根据表名获取所有案例文件<br>
 */
public class CaseDependencyHandler implements ArrayQueryService{
	Logger logger = Logger.getLogger(CaseDependencyHandler.class);
	/**
	 * Fetched once per handler from the DataServices singleton; almost every operation below goes
	 * through this DAO, including the username set on it before deletions.
	 */
	protected GuidelineDao caseDao = DataServices.getInstance().getCustomerDao();
	/**
	 * Used only by getCaseTree, to load the tree roots, and by addDependCaseRows, to resolve the
	 * selected case classes into case files.
	 */
	protected AllcaseDao treeBuilder = DataServices.getInstance().getSessionDao();
	/**
	 * Used only by addSceneDepend to list the columns that are then saved as scene dependencies.
	 */
	private ReportService testCenterService = ModuleLocator.getInstance().getReportService();
	/**
	 * 获取案例清单
	 */
	public JSONArray loadSetTree(JSONObject request){
		try {
			return caseDao.queryCaseList(request);
		}catch (Exception e) {
			// On failure the trace and message are logged and null is returned, so callers must
			// handle a null array.
			e.printStackTrace();
			logger.error(e.getMessage());
			return null;
		}
		
	}
	/**
	 * 查询案例组下所有案例
	 */
	public JSONObject loadSetByGroup(JSONObject request) {
		JSONObject json = new JSONObject();
		// flag is set true up front and never cleared, so a failed or empty lookup shows only as a
		// missing returnInfo key.
		json.put("flag", true);
		try {
			// getString and getInt from json-lib throw when the key is absent; the catch below
			// swallows that and returns the bare flag.
			String setName = request.getString("groupName");
			Integer projectId = request.getInt("projectId");
			List allCaseList = caseDao.queryGroupCases(setName, projectId);
			// A null list from the DAO skips this block and returns the JSON with no returnInfo
			// key.
			if (allCaseList != null) {

				JSONArray returnInfo = new JSONArray();
				for(Iterator i = allCaseList.iterator(); i.hasNext();)
				{
					Allcase element = (Allcase)i.next();
					JSONObject tmp = new JSONObject();
					
					// Each Allcase becomes a flat row holding only its group, name, tableName and
					// description.
					tmp.put("group", element.getGroupName());
					tmp.put("name", element.getName());
					tmp.put("tableName", element.getTableName());
					tmp.put("description", element.getDescription());
					returnInfo.add(tmp);
				}
				json.put("returnInfo", returnInfo);
				return json;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return json;
	}

	/**
	 * 查询案例详细(用于显示datagrid中案例相关信息)
	 */
	public JSONArray queryTestSetDepend(JSONObject request) {
		try {
			return caseDao.queryCaseRows(request);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			return null;
		}
	}

	/**
	 * 获取依赖树
	 */
	public JSONObject getCaseTree(JSONObject request) {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			// idSet用于存储所以根节点id
			int projectId = request.getInt("projectId");
			String setName = request.getString("tableName");
			List allCaseList = caseDao.listCasesByTable(projectId, setName);
			if (allCaseList != null) {

				// Holds the tier prefixes of every ancestor level of every case; these become the
				// request for the tree roots.
				Set idSet = new HashSet();
				JSONArray errorCaseArr = new JSONArray();
				int i = 0;
				// 根据节点id计算出所有可能的根节点,并存储在idSet集合中
				for (Iterator iterator = allCaseList.iterator(); iterator.hasNext();) {
					Allcase element = (Allcase) iterator.next();

					// A case with no tier is sent to the errorCase array and is left out of both
					// the prefix set and the tree.
					if (element.getTier() == null) { // 判断是否存在不规范案例
						errorCaseArr.add(toCaseJson(element));
						continue;
					}
					String rootTier = element.getTier();
					// Tier codes are taken as three-character levels; the last level is the case
					// itself, so it is dropped. Example: "001002003" has stepLen 6 and tmpTier
					// "001002". A tier shorter than three characters makes substring throw, and
					// the catch then sets flag false.
					int stepLen = rootTier.length() - 3;
					String tmpTier = element.getTier().substring(0, stepLen);

					// Adds each prefix of length 3, 6, 9 and so on up to stepLen. For tmpTier
					// "001002" that adds "001" and "001002". A three-character tier gives stepLen
					// 0 and adds nothing.
					for (int j = 1, sublen = 3; sublen <= stepLen; sublen = 3
							* (++j)) {
						idSet.add(tmpTier.substring(0, sublen));
					}
				}

				json.put("errorCase", errorCaseArr);

				// Maps table name plus case name to a state number, used below to label each
				// case's state dependency.
				Map caseStates = caseDao.loadStateDepends(setName, Integer.valueOf(projectId));
				// The prefix set and project id go to treeBuilder.queryTreeRoots; every case is
				// attached to the list it returns.
				List dependTree = treeBuilder.queryTreeRoots(idSet, Integer.valueOf(projectId));
				Allcase element = null;
				// 为所有根节点下添加子节点
				for (int index = 0; index < allCaseList.size(); index++) {

					element = (Allcase) allCaseList.get(index);
					if (element.getTier() == null) {
						continue;
					}
					// The key is the table name followed directly by the case name, with no
					// separator; for table "T1" and case "c9" it is "T1c9", matching caseStates.
					String key = setName.concat(element.getCaseName());
					if (caseStates.containsKey(key)) {
						Integer state = (Integer) caseStates.get(key);
						// The stored state number indexes STATE_LABELS, and the label is put on
						// the case, where toCaseJson later reads it.
						String depend = TestCenterConstants.STATE_LABELS[Integer
								.parseInt(state.toString())];
						element.setStateDepend(depend);
					}
					// A case whose parent is not found anywhere in the tree is not attached and is
					// left out of the output.
					attachChild(dependTree, (Allcase) allCaseList.get(index));
					// Removing the element and stepping index back keeps the loop on the same
					// slot, so attached cases are consumed from the front. Cases with no tier are
					// skipped without removal, so when the loop ends the DAO's list holds only
					// those cases.
					allCaseList.remove(index--);
				}

				JSONArray returnInfo = new JSONArray();
				// Each root becomes a level-0 group node; its subtree is rendered by
				// buildChildren.
				for (Iterator i1 = dependTree.iterator(); i1.hasNext();) {
					Allcase root = (Allcase) i1.next();
					JSONObject tmp = new JSONObject();
					tmp.put("group", root.getName());
					tmp.put("level", 0);
					// 为树形菜单中根节点子节点添加案例
					tmp.put("children", buildChildren(root));
					returnInfo.add(tmp);
				}
				json.put("returnInfo", returnInfo);
				return json;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			// Any failure, including a bad tier or a state number outside STATE_LABELS, ends here
			// with flag false; errorCase may already be present.
			json.put("flag", false);
		}
		return json;
	}

	/**
	 * 构建依赖树(树形菜单)
	 */
	private JSONArray buildChildren(Allcase parent) {
		// A node with no children list returns null, so its "children" key is null rather than an
		// empty array.
		List childCases = parent.getChildren();
		if (childCases == null) {
			return null;
		}
		JSONArray children = new JSONArray();
		Allcase tmpCase = null;
		for (Iterator i = childCases.iterator(); i.hasNext();) {
			tmpCase = (Allcase) i.next();
			// Children with no tier are left out; each remaining child goes to toCaseJson, which
			// recurses back here for group nodes.
			if (tmpCase.getTier() == null) // 过滤不规范文件夹
				continue;
			children.add(toCaseJson(tmpCase));
		}
		return children;
	}
	
	/**
	 * 构建案例依赖树节点(树形菜单)
	 */
	private JSONObject toCaseJson(Allcase allcase) {
		JSONObject caseJson = new JSONObject();
		// A node with no case name is a group: it renders as a level-0 node with recursively built
		// children. Any other node is a level-1 case leaf carrying its case fields, dependencies
		// and run state.
		if (allcase.getCaseName() == null) {
			caseJson.put("group", allcase.getName());
			caseJson.put("level", 0);
			caseJson.put("children", buildChildren(allcase));
		} else {
			caseJson.put("case_name", allcase.getCaseName());
			caseJson.put("case_clazz", allcase.getName());
			caseJson.put("tableName", allcase.getTableName());
			caseJson.put("description", allcase.getDescription());
			caseJson.put("runState", allcase.getRunState());
			caseJson.put("case_depends", allcase.getCaseDepends());
			caseJson.put("stateDepend", allcase.getStateDepend());
			caseJson.put("level", 1);
		}
		return caseJson;
	}

	/**
	 * Depth-first search of rootList for the node whose pkId equals tmpCase's parent id. It
	 * returns true once tmpCase has been handed to that node's setChildren, and false when
	 * rootList is null or no match is found. The search stops at the first match.
	 */
	@SuppressWarnings("unchecked")
	private boolean attachChild(List rootList, Allcase tmpCase) {
		boolean flag = false;
		if (rootList == null)
			return flag;

		Allcase element = null;
		List children = null;
		for (Iterator iterator = rootList.iterator(); iterator.hasNext();) {
			element = (Allcase) iterator.next();
			// Level-1 nodes are cases, so they are neither matched as parents nor searched below.
			if (element.getLevel() == 1) // 判断为Case节点时,跳过当前循环
				continue;

			// 判断当前节点id与目标节点的父id是否相同，如是，则为当前节点添加子节点
			if (element.getPkId().intValue() == tmpCase.getParentId().intValue()) {
				element.setChildren(tmpCase);
				flag = true;
				break;
			}
			// 循环判断并添加子节点
			children = element.getChildren();
			// Recursing into the node's children; a null children list returns false, and the loop
			// moves on to the next sibling.
			flag = attachChild(children, tmpCase);
			if (flag)
				break;
		}
		return flag;
	}

	/**
	 * 案件依赖关系分类
	 */
	public JSONObject addDependCase(JSONObject request) {
		JSONObject json = new JSONObject();
		try {
			// clazzType picks the kind of dependency: 0 case, 1 state, 2 scene. Any other value
			// saves nothing but still returns flag true.
			int type = request.getInt("clazzType");
			switch (type) {
			case 0:
				addDependCaseRows(request);
				break;
			case 1:
				// For state dependencies the DAO's returned JSON becomes the response, and flag is
				// added to it.
				json = addStateDepend(request);
				break;
			case 2:
				addSceneDepend(request);
				break;
			}
			json.put("flag", true);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "add_depend_case_fail");
			return json;
		}
		return json;
	}

	/**
	 * 添加场景依赖
	 */
	private JSONObject addSceneDepend(JSONObject request) throws SQLException {
		// The camelCase keys are copied into the caller's request under the column-style names
		// listColumns and saveSceneDepends read, with type fixed at 0; the request object is
		// therefore changed.
		request.put("project_id",request.getInt("projectId"));
		request.put("fk_scene_id",request.getString("clazzSetName"));
		request.put("scenename",request.getString("clazz"));		
		request.put("type",0);		
		List appInfoList = testCenterService.listColumns(request);
		caseDao.saveSceneDepends(appInfoList, request);
		// The return value is always null, and addDependCase ignores it.
		return null;
	}

	/**
	 * 添加状态依赖
	 */
	private JSONObject addStateDepend(JSONObject request) throws SQLException {
		return caseDao.saveStateDepend(request);
	}

	/**
	 * 添加案例依赖
	 */
	private void addDependCaseRows(JSONObject request) throws SQLException {
		List dependCases = new ArrayList();
		String dependCaseNames = request.getString("dependCase");
		String tableName = request.getString("tableName");
		int projectId = request.getInt("projectId");
		String cleanName = request.getString("oldCaseName");
		String caseDesc = request.getString("desc");
		String newCaseName = request.getString("name");
		// Each caseClazz entry is sorted by its type: 0 adds its id to ids and 1 adds it to
		// clazzIds. Other types are ignored. A list stays null when no entry of its type exists,
		// and that null is passed on to buildCaseTree.
		JSONArray caseClazzArr = request.getJSONArray("caseClazz");
		List ids = null;
		List clazzIds = null;
		int clazzType = 0;
		if (caseClazzArr != null) {
			for (int i = 0; i < caseClazzArr.size(); i++) {
				JSONObject caseClazz = caseClazzArr.getJSONObject(i);
				clazzType = caseClazz.getInt("type");
				if (clazzType == 0) {
					if (ids == null)
						ids = new ArrayList(10);
					ids.add(Integer.valueOf(caseClazz.getInt("id")));
				} else if (clazzType == 1) {
					if (clazzIds == null)
						clazzIds = new ArrayList();
					clazzIds.add(Integer.valueOf(caseClazz.getInt("id")));
				}
			}
		}
		// The selected case and class ids are resolved into the referenced case files before
		// anything is saved.
		List referCaseFile = treeBuilder.buildCaseTree(ids, clazzIds, Integer.valueOf(projectId));

		// dependCase is a comma-separated list of case names; a blank value leaves dependCases
		// empty.
		if (!CommonUtils.isBlankOrNull(dependCaseNames)) {
			String[] autoCompletes = CommonUtils.tokenize(dependCaseNames, ",");
			for (int i = 0; i < autoCompletes.length; i++)
				dependCases.add(autoCompletes[i]);
		}
		// 保存依赖关系
		caseDao.saveCaseDepends(referCaseFile, newCaseName, cleanName,tableName, caseDesc, Integer.valueOf(projectId), dependCases);
	}

	/**
	 * 移除依赖案例
	 */
	public JSONObject deleteDependCom(JSONObject request) {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			JSONArray caseList = request.getJSONArray("caseNames");
			List caseNameList = null;
			// Only the caseName field of each entry is kept; an empty array skips the DAO call and
			// still returns flag true.
			if ((caseList != null) && (caseList.size() > 0)) {
				caseNameList = new ArrayList();
				for (int i = 0; i < caseList.size(); i++) {
					JSONObject caseName = caseList.getJSONObject(i);
					caseNameList.add(caseName.getString("caseName"));
				}
			}
			if (caseNameList != null) {
				String tableName = request.getString("tableName");
				Integer projectId = request.getInt("projectId");
				caseDao.deleteCaseDepends(tableName, projectId, caseNameList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "delete_depend_case_fail");
			return json;
		}
		return json;
	}

	/**
	 * 刷新依赖案例
	 */
	public JSONObject refreshDependCom(JSONObject request) {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			// Same collection as in deleteDependCom, but the whole request also goes to the DAO,
			// which reads its other keys there.
			JSONArray detailsList = request.getJSONArray("detail");
			List caseNameList = null;
			if ((detailsList != null) && (detailsList.size() > 0)) {
				caseNameList = new ArrayList();
				for (int i = 0; i < detailsList.size(); i++) {
					JSONObject caseName = detailsList.getJSONObject(i);
					caseNameList.add(caseName.getString("caseName"));
				}
			}
			if (caseNameList != null) {
				caseDao.reloadCaseDepends(request, caseNameList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "reflesh_depend_case_fail");
			return json;
		}
		return json;
	}

	/**
	 * 添加IO数据
	 */
	public JSONObject addIOArg(JSONObject request) {
		JSONObject json = new JSONObject();
		try {
			String type_str = request.getString("type");
			String ioDesc = request.getString("paramDesc");
			String ioValue = request.getString("paramValue");
			String oldIoName = request.getString("paramName");
			int projectId = request.getInt("projectId");
			String tableName = request.getString("tableName");
			String cleanName = request.getString("oldName");

			// Every non-blank type except 3 must have an unused IO name; a taken name returns
			// ioName_exist before anything is built. A non-numeric type throws here and is
			// reported as add_io_error.
			if ((!CommonUtils.isBlankOrNull(type_str))
					&& (Integer.valueOf(type_str).intValue() != 3)) {
				boolean ret = caseDao.isIoNameExist(request);
				if (ret) {
					json.put("flag", Boolean.valueOf(false));
					json.put("errorInfo", "ioName_exist");
					return json;
				}
			}
			List ioenArray = new ArrayList();
			int type = 0;
			// Type 0 expands paramAssign, a JSON array string, into one Argument per entry that
			// shares the name, description and value and takes caseArgument from the entry. type
			// stays 0, and no Argument gets setType.
			if ((!CommonUtils.isBlankOrNull(type_str))
					&& (Integer.valueOf(type_str).intValue() == 0)) {
				String caseAssign = request.getString("paramAssign");
				if (!CommonUtils.isBlankOrNull(caseAssign)) {
					Argument ioen = null;
					JSONArray caseJson = JSONArray.fromObject(caseAssign);
					for (Iterator i = caseJson.iterator(); i.hasNext();) {
						JSONObject assginCase = (JSONObject) i.next();
						ioen = new Argument(oldIoName,
								assginCase.getString("caseArgument"), ioDesc,
								ioValue);
						ioen.setDescription(ioDesc);
						ioenArray.add(ioen);
					}
				}
			} else if ((!CommonUtils.isBlankOrNull(type_str))
					&& (Integer.valueOf(type_str).intValue() == 1)) {
				// Types 1 and 3 each build one Argument whose fourth constructor argument is null,
				// and record the type on it and in type.
				Argument ioen = new Argument(oldIoName, ioValue, ioDesc, null);
				type = Integer.parseInt(type_str);
				ioen.setType(Integer.parseInt(type_str));
				ioenArray.add(ioen);
			} 
			else if ((!CommonUtils.isBlankOrNull(type_str))
					&& (Integer.valueOf(type_str).intValue() == 3)) {
				Argument ioen = new Argument(oldIoName, ioValue, ioDesc, null);
				type = Integer.parseInt(type_str);
				ioen.setType(Integer.parseInt(type_str));
				ioenArray.add(ioen);
			} else {
				// Any other type, for example "2" or a blank type, needs a non-blank paramValue. A
				// blank type that passes this check fails in parseInt below and is reported as
				// add_io_error.
				if (CommonUtils.isBlankOrNull(ioValue)) {
					json.put("flag", Boolean.valueOf(false));
					json.put("errorInfo", "paramValue_null");
					return json;
				}
				type = Integer.parseInt(type_str);
				TestCaseNode aTestCaseNode = new TestCaseNode();
				aTestCaseNode.setSetName("allcase_set");
				aTestCaseNode.setKey(request.getString("tableName"));
				aTestCaseNode.setValue(request.getString("tableName"));
				Argument ioen = new Argument(oldIoName, ioValue, ioDesc,
						ioValue);
				ioen.setType(type);
				ioenArray.add(ioen);
			}
			// 保存IO数据
			caseDao.saveIoArguments(ioenArray, type, projectId, tableName, 0, cleanName);
			json.put("flag", Boolean.valueOf(true));
		} catch (SQLException e) {
			json.put("flag", Boolean.valueOf(false));
			json.put("errorInfo", "add_io_error");
			logger.error(e.getMessage());
		} catch (Exception e) {
			json.put("flag", Boolean.valueOf(false));
			json.put("errorInfo", "add_io_error");
			logger.error(e.getMessage());
		}

		return json;
	}

	/**
	 * 查询IO数据
	 */
	public JSONArray getIOArg(JSONObject request) {

		JSONArray returnArr = null;
		try {
			String tableName = request.getString("tableName");
			int type = request.getInt("type");
			int projectId = request.getInt("projectId");
			// On failure an empty array is returned, but a null from listArguments is passed
			// through as null.
			returnArr = listArguments(tableName, type, projectId);
		} catch (Exception e) {
			logger.error(e.getMessage());
			returnArr = new JSONArray();
		}
		return returnArr;
	}

	/**
	 * 查询IO数据并转换为JSON数组,无数据时返回null
	 */
	public JSONArray listArguments(String tableName, int type, int projectId)
			throws SQLException {
		JSONArray returnArr = null;
		// Returns null when the DAO returns null, and an empty array when the list is empty.
		List ioBeanList = caseDao.queryArguments(tableName, type, projectId);
		if (ioBeanList != null) {
			returnArr = new JSONArray();
			for (Iterator ioBeanIterator = ioBeanList.iterator(); ioBeanIterator
					.hasNext();) {
				Argument ioBean = (Argument) ioBeanIterator.next();
				JSONObject ioBeanJson = new JSONObject();
				// Each Argument becomes ioName, ioDesc, ioValue and ioAssign, the keys the IO grid
				// reads.
				ioBeanJson.put("ioName", ioBean.getName());
				ioBeanJson.put("ioDesc", ioBean.getDescription());
				ioBeanJson.put("ioValue", ioBean.getValue());
				ioBeanJson.put("ioAssign", ioBean.getAssign());
				returnArr.add(ioBeanJson);
			}
			return returnArr;
		}
		return returnArr;
	}

	/**
	 * 删除IO数据
	 */
	public JSONObject removeIOArg(JSONObject request) {
		JSONObject json = new JSONObject();

		json.put("flag", true);
		try {
			int type = request.getInt("type");
			JSONArray args = request.getJSONArray("paramNameArr");
			String tableName = request.getString("tableName");
			int projectId = request.getInt("projectId");
			// The whole list is built before the DAO call, so one bad entry cancels the whole
			// removal.
			List params = new ArrayList(args.size());
			for (int i = 0; i < args.size(); i++) {
				JSONObject tmp = args.getJSONObject(i);
				Argument argument = new Argument(type, tmp
						.getString("paramName"));
				// Type 3 names come in as name~assign and are split. Example: "amt~c1" gives name
				// "amt" and assign "c1". A name without "~" throws on splitNames[1] and is
				// reported as remove_IOArg_fail.
				if (type == 3) {
					String[] splitNames = argument.getName().split("~");
					argument.setName(splitNames[0]);
					argument.setAssign(splitNames[1]);
				}
				params.add(argument);
			}
			caseDao.removeIoArgs(params, tableName, type, 0, projectId);
			return json;
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "remove_IOArg_fail");
			return json;
		}
	}

	/**
	 * 获取类型下拉列表
	 */
	public JSONArray queryComList(JSONObject request) {
		JSONArray comboBoxArr = new JSONArray();
		JSONArray returnArr = null;
		try {
			// Each case row becomes a combo option with id set to tableName and label set to
			// case_name.
			returnArr = queryTestSetDepend(request);
			for (int i = 0; i < returnArr.size(); i++) {
				JSONObject caseTable = returnArr.getJSONObject(i);
				JSONObject object = new JSONObject();
				String casetable = caseTable.getString("tableName");
				String caseName = caseTable.getString("case_name");
				object.put("id", casetable);
				object.put("label", caseName);
				comboBoxArr.add(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any error, including a null result from queryTestSetDepend, replaces the partly
			// filled list with an empty one.
			if (comboBoxArr != null) {
				comboBoxArr = new JSONArray();
			}
		}
		return comboBoxArr;
	}

	/**
	 * 查询参数datagrid
	 */
	public JSONArray queryDependComData(JSONObject request) {
		JSONArray returnArr = null;
		try {

			// Errors give an empty array; SQL errors are logged, and other errors only print their
			// stack trace.
			returnArr = caseDao.queryCaseDetails(request);

		} catch (SQLException e) {
			logger.error(e.getMessage());
			returnArr = new JSONArray();
		} catch (Exception e) {
			e.printStackTrace();
			returnArr = new JSONArray();
		}
		return returnArr;
	}

	/**
	 * 根据表名获取所有案例文件
	 */
	public JSONArray getCaseAllData(JSONObject request) {

		JSONArray returnArr = null;
		try {
			String tableName = request.getString("tableName");
			int projectId = request.getInt("projectId");

			// Same fallback as queryDependComData: an empty array on any failure.
			returnArr = caseDao.queryTableCases(tableName, projectId);

		} catch (SQLException e) {
			logger.error(e.getMessage());
			returnArr = new JSONArray();
		} catch (Exception e) {
			e.printStackTrace();
			returnArr = new JSONArray();
		}
		return returnArr;
	}

	/**
	 * 修改IO数据
	 */
	public JSONObject updateCaseAllData(JSONObject request) {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			// The whole request goes to the DAO; failure returns a fixed errorInfo text.
			caseDao.updateIoArg(request);
		} catch (Exception e) {
			logger.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "update IO_data_Arg fail");
			return json;
		}
		return json;
	}
	
	
	/**
	 * 创建案例组
	 */
	public JSONObject addCaseGroup(JSONObject args)
	{
		JSONObject returnInfo = new JSONObject();	
		try {	
			// The name check comes first, so a clash returns "set name exist" before anything is
			// created or updated.
			boolean flag = caseDao.isGroupNameExist(-1,args.getString("group"), args.getString("oldName"),
					1,args.getInt("projectId"));
								
			if (flag) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "set name exist");
			} else {
				// An empty oldName creates the group and returns the DAO's JSON with flag added;
				// otherwise the group called oldName is updated with the new name and description.
				if ("".equals(args.getString("oldName"))) {
					returnInfo = caseDao.createGroup(args);

				} else {
					caseDao.updateGroup(args.getString("group"), args.getString("groupDesc"), args.getString("oldName"),args.getInt("projectId"));
				}
				returnInfo.put("flag", true);
			}
		} catch (Exception e) {

			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_set_fail");
			logger.info(" addGroup "+e.getMessage());
		}
		return returnInfo;
	}
	
	/**
	 * 删除案例组
	 */
	public JSONObject deleteCaseGroup(JSONObject args,String userId)
	{
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String setName = args.getString("name");			
			String username = args.getString("userName");
			Integer projectId = args.getInt("projectId");			
			// A group still bound to a cycle is not removed, and have_bind_cycle is returned.
			boolean bool = caseDao.hasBindCycle(setName,projectId);

			if (bool) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "have_bind_cycle");
			} else {
				// The username is set on caseDao just before the removal call, with userId passed
				// through; keep these two calls in this order.
				caseDao.setUername(username);
				caseDao.removeCaseGroupByName(setName, projectId,userId);
			}
		} catch (Exception e) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_set_fail");
			logger.info(" removeCaseGroup "+e.getMessage());
		}
		
		return returnInfo;
	}
	/**
	 * 添加案例
	 */
	public JSONObject addCase(JSONObject request)
	{
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String cleanName = request.getString("oldName");
			String newGroup = request.getString("group");
			String newName = request.getString("name");
			int projectId = request.getInt("projectId");
		
			// An empty oldName means a new case, which is checked against existing names in the
			// group before createCase.
			if ("".equals(request.getString("oldName"))) {
				boolean flag = caseDao.isSetNameExist(newGroup,newName,projectId);
				if (flag) {
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "set_name_exist");
				} else {
					returnInfo = caseDao.createCase(request);
				
					returnInfo.put("flag", true);
				}
				
			}  else {
				boolean flag = false;
				// When editing, the name is checked only if it changed, so saving a case under its
				// own name does not trip set_name_exist.
				if(!cleanName.equals(newName))
				{// 保存时如果名字被修改，判断是否已存在，如果存在则提示名字已存在
					flag = caseDao.isSetNameExist(newGroup,newName,projectId);
				}
				
				if (flag) {
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "set_name_exist");
				} else {
					caseDao.updateCaseGroup(newName, request.getString("setDesc"),cleanName, projectId);
				}
			}
		}  catch (Exception e) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_set_fail");
			logger.info(" addCase "+e.getMessage());
		}
		return returnInfo;
		
	}
	/**
	 * 删除案例
	 */
	public JSONObject deleteCase(JSONObject request)
	{
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String setTableName = request.getString("tableName");
			String username = request.getString("userName");
			Integer projectId =  request.getInt("projectId");
			// As with groups, a case bound to a cycle is kept, and the username is set on caseDao
			// before removal.
			boolean bool = caseDao.hasCaseBindCycle(setTableName, projectId);

			if (bool) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "have_bind_cycle");
			} else {
				caseDao.setUername(username);				

				caseDao.removeCaseByName(request.getString("name"), setTableName, projectId);
			}
		} catch (Exception e) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_set_fail");
			logger.info(" removeCase "+e.getMessage());
		}
		return returnInfo;
	}
	
	/**
	 * 复制粘贴 案例组
	 * 
	 * */	
	public JSONObject pasteCase(JSONObject request)
	{
		JSONObject returnInfo = new JSONObject();
		try{
			String accessory = request.getString("accessory");
			String sourceName = request.getString("sourceName");			
			String sourceTableName = request.getString("sourceTableName");
			String targetGroup = request.getString("targetGroup");
			int projectId = request.getInt("projectId");
			// The DAO builds the response for the copy, and flag is added to it.
			returnInfo = caseDao.pasteCaseData(accessory, sourceName, sourceTableName,targetGroup,projectId);

			returnInfo.put("flag", true);
		}catch(Exception e){
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "copy_set_fail");
			logger.info(" pasteCase "+e.getMessage());
		}
		
		return returnInfo;
	}
	/**
	 *  剪切粘贴 案例组
	 * 
	 * */	
	public JSONObject cutCase(JSONObject request)
	{
		// Starts as null; the catch replaces it with a fresh object, so the error keys are set
		// even when cutCaseData throws.
		JSONObject returnInfo = null;
		try{
			String targetGroup = request.getString("targetGroup");
			String accessory = request.getString("sourceName");
			int projectId = request.getInt("projectId");
			returnInfo = caseDao.cutCaseData(targetGroup,accessory, projectId);
			returnInfo.put("flag", true);
		}catch(Exception e){
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "cut_set_fail");
			logger.info(" cutCase "+e.getMessage());
		}
		
		return returnInfo;
	}
	
	/**
	 * 设置依赖 
	 * 
	 * */
	
	public JSONObject addCaseDepend(JSONObject request)
	{
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			String tableName = request.getString("tableName");
			String caseName = request.getString("caseName");
			String depend = request.getString("depend");
			int projectId = request.getInt("projectId");

			// Any failure returns the exception message itself as errorInfo, not a fixed code.
			caseDao.setCaseDependency(caseName, depend, tableName, Integer.valueOf(projectId));
			
		}catch(Exception e){
			logger.error(e.getMessage());			
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", e.getMessage());
		}
		
		return returnInfo;
	}
	/**
	 * 获取用例组
	 * 
	 * */
	public JSONObject loadDependCom(JSONObject request)
	{
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			String tableName = request.getString("tableName");
			int projectId = request.getInt("projectId");

			List datas = caseDao.queryCaseTables(tableName, projectId);
			if (datas != null) {
				JSONArray caseArr = new JSONArray();
				Iterator iter = datas.iterator();
				while (iter.hasNext()) {
					JSONObject object = new JSONObject();
					// Each row is a String array with the label at index 0 and the table name at
					// index 1. A null result leaves out caseArr but keeps flag true.
					String[] elements = (String[]) iter.next();
					object.put("tableName", elements[1]);
					object.put("label", elements[0]);
					caseArr.add(object);
				}
				returnInfo.put("caseArr", caseArr);
			}
		}catch(Exception e){
			logger.error(e.getMessage());
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", e.getMessage());
		}
		return returnInfo;
	}
	/**
	 * 获取可选的依赖项(排除已存在的依赖)
	 * 
	 * */
	public JSONObject queryCaseArgIo(JSONObject request)
	{
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try{
			String tableName = request.getString("tableName");
			String setName = request.getString("setName");
			int scene = 3;
			int projectId = request.getInt("projectId");
			int ruleType = request.getInt("type");
			String caseName = request.getString("caseName");

			// All options of the table for the requested type are loaded, along with the names
			// this case already depends on, looked up with the fixed scene value 3.
			List returnList = caseDao.queryTableOptions(tableName,ruleType, projectId);

			List arr= caseDao.queryDependNames(caseName,setName,scene, projectId);

			if(returnList != null){				
				JSONArray returnArr =  new JSONArray();
				for (Iterator i = returnList.iterator(); i.hasNext();) {
					String optionName = (String) i.next();
					// Options already in the dependency list are left out. Each remaining id is
					// the case name, a dot and the option, for example "login.token".
					if (arr != null && arr.contains(optionName))
						continue;
					JSONObject object = new JSONObject();
					object.put("label", optionName);
					object.put("id", caseName.concat(".").concat(optionName));		 
					returnArr.add(object);
				}
				
				returnInfo.put("returnInfo", returnArr);
			}
		}catch(Exception e){
			logger.error(e.getMessage());
			
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", e.getMessage());
		}
		return returnInfo;
	}
	
	
		
	/**
	 * Adds the same string twice to a HashSet, which keeps one, so it prints 1 and then aa.
	 */
	public static void printUniqueSet(String[] args) {
		Set set = new HashSet();
		set.add("aa");
		set.add("aa");

		System.out.println(set.size());

		Iterator iter = set.iterator();
		while (iter.hasNext())
			System.out.println(((String) iter.next()));
	}
	
	
}
