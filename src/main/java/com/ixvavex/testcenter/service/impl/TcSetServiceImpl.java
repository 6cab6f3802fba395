/*
 * Turns request arguments, or a JSON params object, into calls on setDao that create, edit, list
 * and delete test sets, their cases, their arguments and the dependencies between them. Results
 * come back as a status string or a JSONObject, usually holding an objList of maps. Three
 * ThreadLocals hold the group name, set name and id for the current thread; many methods read them
 * through getGroupName, getSetName and getId, so setGroup_Name, setSet_Name and set_Id must run
 * earlier on the same thread. Other setters write HTTP session attributes through DWR's web
 * context and leave those ThreadLocals untouched. Several methods call setBaseInfo first so that
 * setDao carries the current user.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.tester.TestRecord;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ixvavex.testcenter.FormBean.SetBean;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.service.TestCaseService;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import uk.ltd.getahead.dwr.WebContextFactory;

/**
 * The inherited userName and userDataCondition are the values setBaseInfo copies into setDao
 * before user-scoped dao calls.
 */
public class TcSetServiceImpl extends UserScopedDao implements TcSetService {

	// Action 共用同一个实例，组名、套名称和套ID按请求线程各存一份
	private ThreadLocal<String> groupName = ThreadLocal.withInitial(() -> "");
	private ThreadLocal<String> setName = ThreadLocal.withInitial(() -> "");
	/**
	 * Each ThreadLocal starts as the empty string on every thread, so a read before the matching
	 * setter gives "" rather than null. A value stays with its thread until the setter runs again
	 * on that thread.
	 */
	private ThreadLocal<String> id = ThreadLocal.withInitial(() -> "");

	/**
	 * Obtained from ModuleLocator when the instance is built; nearly every method here does its
	 * storage work through this one object.
	 */
	private TestCaseService setDao = ModuleLocator.getInstance().getTestCaseService();

	/**
	 * Used only by addSceneCaseToset, to read the columns for a scene.
	 */
	private ReportService sceneDao = ModuleLocator.getInstance().getReportService();

	/**
	 * Used only by updateSetData, to check whether a dependency target can still be found.
	 */
	private TestCaseService2 dependDao = ModuleLocator.getInstance().getCaseLookupService();

	Logger logger = Logger.getLogger(TcSetServiceImpl.class);

	/**
	 * Callers run this before dao calls that need the current user, such as listing, adding or
	 * deleting a set group.
	 */
	public void setBaseInfo() {
		setDao.setUername(userName);
		setDao.setUserDataCondition(userDataCondition);
	}


	/**
	 * valid is the inverse of isCaseLocked: a true result gives valid=false and a reason that
	 * names groupName. An exception gives success=false and a generic error, so a client must
	 * check success before it reads valid.
	 */
	public JSONObject checkRunName(String groupName, String setName) throws Exception {
		JSONObject jsonObj = new JSONObject();

		try {
			if (setDao.isCaseLocked(groupName, setName)) {
				jsonObj.put("success", true);
				jsonObj.put("valid", false);
				jsonObj.put("reason", "运行名称 " + groupName + " 已存在，请重命名！");
			} else {
				jsonObj.put("success", true);
				jsonObj.put("valid", true);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			jsonObj.put("success", false);
			jsonObj.put("valid", false);
			jsonObj.put("error", "出现异常，服务器请求失败！");
		}

		return jsonObj;
	}

	/**
	 * When the dao throws, the exception is only logged and the method returns null rather than an
	 * empty list.
	 */
	public List loadSetTree(String groupName, String setName, String path) throws Exception {
		List list = null;
		try {
			setBaseInfo();
			list = setDao.listCaseNames(groupName, setName, path);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return list;
	}

	/**
	 * Returns "exist" when canEditCase reports true for the trimmed group name. Otherwise it calls
	 * hasCaseAccess and returns "success", or "failure" if that call throws. canEditCase runs
	 * outside the try, so its exceptions reach the caller. hasCaseAccess receives groupName as
	 * passed, not trimmed.
	 */
	public String addSetGroup(String groupName, String setName) throws Exception {
		String json = "success";
		Boolean msg = false;
		msg = setDao.canEditCase(groupName.trim(), setName);
		if (msg) {
			json = "exist";
		} else {
            try {
                // 接口开始设定用户名和项目ID
                setBaseInfo();

                setDao.hasCaseAccess(groupName, setName);
            } catch (Exception e) {
                json = "failure";
                logger.error(e.getMessage());
            }
		}
		return json;
	}

	/**
	 * isTree picks the key names: "0" gives u_setName, u_setVer and u_setDescription; any other
	 * number gives the plain names. A non-numeric isTree throws inside the try and leaves an empty
	 * object with no success key. The suite is looked up by the thread's id, so set_Id must have
	 * run first.
	 */
	public JSONObject querySetInfo(String isTree, String setName) throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			TestCaseNode node = new TestCaseNode();
			node = (TestCaseNode) setDao.getCaseSuite(getId(), setName);
			if (node != null) {
				JSONObject json = new JSONObject();
				String name = node.getName();
				// The owner value is what the client receives as the set version.
				String owner = CommonUtils.trimOrDefault(node.getOwner(),"");
				String description = CommonUtils.trimOrDefault(node.getDescription(),"");
				if (Integer.valueOf(isTree) == 0) {
					json.put("u_setName", name);
					json.put("u_setVer", owner);
					json.put("u_setDescription", description);
				} else {
					json.put("setName", name);
					json.put("setVer", owner);
					json.put("setDescription", description);
				}
				jsonObj.put("success", true);
				jsonObj.put("data", json);
			} else {
				jsonObj.put("success", false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return jsonObj;
	}

	/**
	 * The group name comes from the thread rather than a parameter. An exception leaves an empty
	 * object with no success key.
	 */
	public JSONObject getSetByGroup(String setName) throws Exception {
		JSONObject jsonObj = new JSONObject();
		String groupName = getGroupName();
		try {
			TestCaseNode node = setDao.findCase(groupName, setName);
			if (node != null) {
				JSONObject json = new JSONObject();
				json.put("groupName", node.getNodeName());
				json.put("groupDesc", node.getDescription());
				jsonObj.put("success", true);
				jsonObj.put("data", json);
			} else {
				jsonObj.put("success", false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return jsonObj;
	}

	/**
	 * Returns "failture" when isCaseRunnable reports false or throws, and "success" otherwise.
	 */
	public String deleteSetGroup(String groupName, String setName) throws Exception {
		String json = "success";
		try {
            setBaseInfo();
			if (!setDao.isCaseRunnable(groupName, setName)) {
				json = "failture";
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			json = "failture";
		}
		return json;
	}

	/**
	 * validateStep runs in mode 1 with the version. A true result returns "exist" and skips
	 * isCaseShared. Only an exception from either call turns the result into "failture".
	 */
	public String updateSetGroup(String groupName, String setName, String endTime, String version) throws Exception {
		String json = "success";
		Boolean msg = false;

		try {
			msg = setDao.validateStep(setName, groupName, 1, version);
			if (msg) {
				json = "exist";
			} else {
				setDao.isCaseShared(groupName, setName, endTime, version);
			}
		} catch (Exception e) {
			json = "failture";
			logger.error(e.getMessage());
		}

		return json;
	}


	/**
	 * Same check as the four-argument updateSetGroup, but in mode 2 with setId. The values array
	 * passed to bindCaseData is ordered name, state, description, and its boolean result decides
	 * between "success" and "failture".
	 */
	public String updateTestSet(String setValue, String groupName, String setName, String setState, String setDes,
			String setId) throws Exception {
		String json = "success";
		Boolean msg = false;

		try {
			msg = setDao.validateStep(setName, groupName, 2, setId);
			if (msg) {
				json = "exist";
			} else {
				String[] values = new String[]{setName, setState, setDes};
				if(setDao.bindCaseData(setValue, groupName, values, setId)){
					json = "success";
				}else{
					json = "failture";
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			json = "failture";
		}

		return json;
	}

	public String deleteSet(String id, String groupName, String setId) throws Exception {
		String json = "success";
		try {
			setBaseInfo();
			if (!setDao.isCaseValid(id, groupName, setId)) {
				json = "failture";
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			json = "failture";
		}
		return json;
	}

	/**
	 * isCasePublic runs on the trimmed id before setBaseInfo and outside the try, so its
	 * exceptions propagate. On the add path the result is whatever string buildCaseTitle returns,
	 * not a fixed "success".
	 */
	public String addSetCase(String groupName, String id, String setName) throws Exception {
		String json = "success";
		Boolean msg = false;
		msg = setDao.isCasePublic(id.trim(), setName);
		if (msg) {
			json = "exist";
		} else {
            try {
                // 接口开始设定用户名和项目ID
                setBaseInfo();
                json = setDao.buildCaseTitle(groupName, id.trim(), setName);
            } catch (Exception e) {
                json = "failure";
                logger.error(e.getMessage());
            }
		}
		return json;
	}

	/**
	 * Returns the isCasePublic answer. Any exception gives false and is logged only at info level.
	 */
	public Boolean isLeafExit(String id, String setName) {
		Boolean msg = false;
		try {
			msg = setDao.isCasePublic(id, setName);
			if (msg) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			logger.info(e.getMessage());
			return false;
		}

	}

	/**
	 * Reads setName and desc from params. json-lib's getString throws when a key is absent, and
	 * nothing here catches that, so the caller receives it.
	 */
	public JSONObject updateSetGroup(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		if (setDao.isCaseEnabled(params.getString("setName"), params.getString("desc"), userName)) {
			rev.put("info", "success");
		} else {
			rev.put("info", "failure");
		}
		return rev;
	}

	/**
	 * The locals do not match the keys they hold: id holds setName and setName holds setDesc. The
	 * values array is setVersion then setDesc, and userName fills bindCaseData's last slot.
	 */
	public JSONObject updateTestCaseLeaf(JSONObject params, String userName) throws Exception {
		String values[] = new String[2];
		JSONObject rev = new JSONObject();
		String name = params.getString("groupName"), id = params.getString("setName"), valueName = params
				.getString("setVersion"), setName = params.getString("setDesc");
		values[0] = valueName;
		values[1] = setName;
		if (setDao.bindCaseData(name, id, values, userName)) {
			rev.put("info", "success");
		} else {
			rev.put("info", "failure");
		}
		return rev;

	}

	/**
	 * type picks the keys for each row: 0 gives inName, inDesc and inValue; 1 gives outName,
	 * outDataSource and outDesc; 3 gives dataName, dataSource and dataDesc. Any other type reads
	 * the rows but adds none. Each row is read at indexes 0 to 2, so a row needs at least three
	 * entries. For example, type 1 with row {"a","b","c"} gives outName a, outDataSource b and
	 * outDesc c. A non-numeric type throws to the caller.
	 */
	public JSONObject queryIOArg(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		String id = params.getString("id");
		Integer type = Integer.valueOf(params.getString("type"));
		TestCaseNode node = new TestCaseNode();
		node.setSetName("allset_set");
		node.setValue(id);
		Vector<String[]> v = setDao.readCaseParams(node, type, userName);
		List list = new FastList();
		if (v != null && v.size() > 0) {
			int v_size = v.size();
			for (int i = 0; i < v_size; i++) {
				String[] paramArgs = v.get(i);
				if (type == 0) {
					Map map = new FastMap();
					map.put("inName", paramArgs[0]);
					map.put("inDesc", paramArgs[1]);
					map.put("inValue", paramArgs[2]);
					list.add(map);
				} else if (type == 1) {
					Map map = new FastMap();
					map.put("outName", paramArgs[0]);
					map.put("outDataSource", paramArgs[1]);
					map.put("outDesc", paramArgs[2]);
					list.add(map);
				} else if (type == 3) {
					Map map = new FastMap();
					map.put("dataName", paramArgs[0]);
					map.put("dataSource", paramArgs[1]);
					map.put("dataDesc", paramArgs[2]);
					list.add(map);
				}
			}

		}
		rev.put("objList", list);
		return rev;
	}

	/**
	 * Works like queryIOArg, but reads case arguments from allcase_set keyed by setName, and the
	 * first column is always exposed as code.
	 */
	public JSONObject queryCaseArg(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		Integer type = Integer.valueOf(params.getString("type"));
		String setName = params.getString("setName");
		TestCaseNode node = new TestCaseNode();
		node.setSetName("allcase_set");
		node.setValue(setName);
		Vector<String[]> v = setDao.readCaseParams(node, type, userName);
		List list = new FastList();
		if (v != null && v.size() > 0) {
			int v_size = v.size();
			for (int i = 0; i < v_size; i++) {
				String[] paramArgs = v.get(i);
				if (type == 0) {
					Map map = new FastMap();
					map.put("code", paramArgs[0]);
					map.put("inDesc", paramArgs[1]);
					map.put("inValue", paramArgs[2]);
					list.add(map);
				} else if (type == 1) {
					Map map = new FastMap();
					map.put("code", paramArgs[0]);
					map.put("outDataSource", paramArgs[1]);
					map.put("outDesc", paramArgs[2]);
					list.add(map);
				} else if (type == 3) {
					Map map = new FastMap();
					map.put("code", paramArgs[0]);
					map.put("dataSource", paramArgs[1]);
					map.put("dataDesc", paramArgs[2]);
					list.add(map);
				}
			}

		}
		rev.put("objList", list);
		return rev;
	}

	/**
	 * Type 1 reads the set's arguments keyed by the thread's id; a blank or any other type reads
	 * case arguments keyed by setName. Only the first column of each row is used, shown as
	 * caseName.arg; for example, caseName "login" and arg "user" give "login.user". That pair is
	 * left out when the thread's set already lists it among its dependencies.
	 */
	public JSONObject queryCaseSourceArgOld(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		String type = params.getString("type");
		String setName = params.getString("setName");
		String caseName = params.getString("caseName");
		TestCaseNode node = new TestCaseNode();
		// The blank check comes first, so Integer.valueOf is never reached with a blank type.
		if (CommonUtils.isBlankOrNull(type) || Integer.valueOf(type) != 1) {
			node.setSetName("allcase_set");
		} else {
			node.setSetName("allset_set");
			setName = getId();
		}
		node.setValue(setName);
		Vector<String[]> v = setDao.readCaseParams(node, 0, userName);
		List list = new FastList();
		// Read once per call, outside the loop, so every argument is checked against the same
		// dependency list.
		Vector<String> depends = setDao.listCaseGroups("allset_set", getSetName(), userName);

		for (String[] caseArg : v) {
			String arg = caseArg[0];
			String current = caseName + "." + arg;
			if (depends.size() > 0) {
				for (int i = 0; i < depends.size(); i++) {
					// When dependencies exist, an argument that is not yet a dependency is added
					// once, at the first entry, and the loop stops there. The contains check alone
					// decides, which makes the equals test redundant.
					if (!current.equals(depends.get(i)) && !depends.contains(current)) {
						Map map = new FastMap();
						map.put("code", arg);
						map.put("desc", current);
						list.add(map);
						break;
					}
				}
			} else {
				if (!depends.contains(current)) {
					Map map = new FastMap();
					map.put("code", arg);
					map.put("desc", current);
					list.add(map);
				}
			}
		}
		rev.put("objList", list);
		return rev;
	}

	/**
	 * Asks listStepValues, using a node keyed by id and typed by type, and lists every returned
	 * argument with code set to the name and desc set to caseName.name. Unlike the older variant,
	 * existing dependencies are not filtered out.
	 */
	public JSONObject queryCaseSourceArg(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		List list = new FastList();
		String type = params.getString("type");
		String caseName = params.getString("caseName");

		TestCaseNode node = new TestCaseNode();

		node.setSetName("allset_set");

		// This overwrites the instance field setName with the id, which changes what getSetName
		// returns for later calls on this object from the same thread.
		setName.set(getId());

		node.setKey(setName.get());
		// parseInt throws on a non-numeric type, and the exception reaches the caller.
		node.setType(Integer.parseInt(type));

		List<Argument> argList = setDao.listStepValues(node, caseName, userName);

		for (Argument arg : argList) {
			Map map = new FastMap();
			map.put("code", arg.getName());
			map.put("desc", caseName + "." + arg.getName());
			list.add(map);
		}
		rev.put("objList", list);
		return rev;
	}

	/**
	 * Entries are expected in the form case.argument, and caseName is the text before the first
	 * dot; for example, "login.user" gives "login". An entry with no dot makes indexOf return -1,
	 * and substring then throws to the caller.
	 */
	public JSONObject queryIOAssign(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		String setName = params.getString("caseName");
		TestCaseNode node = new TestCaseNode();
		node.setSetName("allset_set");
		node.setKey(getId());

		Vector<String> v = setDao.listCaseHistory(node, 0, setName, userName);
		List list = new FastList();
		if (v != null && v.size() > 0) {
			int v_size = v.size();
			for (int i = 0; i < v_size; i++) {
				String args = v.get(i);
				Map map = new FastMap();
				map.put("caseName", args.substring(0, args.indexOf(".")));
				map.put("caseArgument", args);
				list.add(map);
			}
		}

		rev.put("objList", list);
		return rev;
	}

	/**
	 * Wraps each string from listCaseGroups for setName in a map under code. An exception is
	 * logged and leaves the result without an objList key.
	 */
	public JSONObject queryTestSetAssign(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		try {
			String setName = params.getString("setName");
			List list = new FastList();
			Vector<String> vec = setDao.listCaseGroups("allset_set", setName, userName);
			if (vec != null && vec.size() > 0) {
				for (int i = 0; i < vec.size(); i++) {
					String code = vec.get(i);
					Map map = new FastMap();
					map.put("code", code);
					list.add(map);
				}
			}
			rev.put("objList", list);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return rev;
	}

	/**
	 * Output arguments come first, followed by input arguments, because the input list is appended
	 * to the output list. If either side has no objList, the other side's object is returned
	 * alone.
	 */
	public JSONObject queryTestCaseAllArg(JSONObject params, String userName) throws Exception {
		JSONObject inrev = new JSONObject();
		JSONObject outrev = new JSONObject();
		inrev = queryTestCaseInArg(params, userName);
		outrev = queryTestCaseOutArg(params, userName);
		List inlist = new FastList();
		List outlist = new FastList();

		if (inrev != null && inrev.get("objList") != null) {
			if (outrev != null && outrev.get("objList") != null) {
				inlist = (List) inrev.get("objList");
				outlist = (List) outrev.get("objList");
				outlist.addAll(inlist);
				inrev.put("objList", outlist);
				return inrev;
			} else {
				return inrev;
			}
		} else {
			return outrev;
		}

	}

	/**
	 * A type 1 (output) read of case arguments for setName, shaped by buildArgList.
	 */
	public JSONObject queryTestCaseOutArg(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		String setName = params.getString("setName");
		TestCaseNode node = new TestCaseNode();
		node.setSetName("allcase_set");
		node.setValue(setName);
		return buildArgList(node, 1, userName);
	}

	/**
	 * A type 0 (input) read of case arguments for setName, shaped by buildArgList.
	 */
	public JSONObject queryTestCaseInArg(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		String setName = params.getString("setName");
		TestCaseNode node = new TestCaseNode();
		node.setSetName("allcase_set");
		node.setValue(setName);
		return buildArgList(node, 0, userName);
	}

	/**
	 * Type 0 rows take desc from the second column and every other type from the third, following
	 * the column orders seen in queryIOArg. A dao exception is logged and leaves objList unset,
	 * which is the case queryTestCaseAllArg checks for.
	 */
	private JSONObject buildArgList(TestCaseNode node, int type, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		List list = new FastList();
		Vector<String[]> v;
		try {
			v = setDao.readCaseParams(node, type, userName);
			if (v != null && v.size() > 0) {
				for (int i = 0; i < v.size(); i++) {
					String abc[] = v.get(i);
					if (type == 0) {
						Map map = new FastMap();
						map.put("code", abc[0]);
						map.put("desc", abc[1]);
						list.add(map);
					} else {
						Map map = new FastMap();
						map.put("code", abc[0]);
						map.put("desc", abc[2]);
						list.add(map);
					}
				}
			}
			rev.put("objList", list);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return rev;
	}


	/**
	 * type is a string code: 0 is an input argument, 3 a data mapping, and other values take the
	 * output path. An edit works as removal then write: when oldName is given, checkCaseStatus is
	 * called with it first, the same call deleteIOArg uses for removal, and the new value is
	 * written after. Exceptions give "fail".
	 */
	public JSONObject addIOArg(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		try {
			String type = params.getString("type");
			String oldName = params.getString("oldName");
			TestCaseNode node = new TestCaseNode();
			node.setSetName("allset_set");
			node.setKey(getId());
			node.setValue(getId());

			String paramName = null;
			// For types other than 3, a name that verifyCase reports as taken returns "exist"
			// before anything is removed or written. A blank type skips this check.
			if (!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) != 3) {
				paramName = params.getString("paramName");
				if (setDao.verifyCase(node, paramName, oldName, Integer.parseInt(type), userName)) {
					rev.put("info", "exist");
					return rev;
				}
			}
			if (!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) == 0) {
				String paramDesc = params.getString("paramDesc");
				String paramValue = params.getString("paramValue");
				String detail = params.getString("detail");
				if (!CommonUtils.isBlankOrNull(oldName)) {
					setDao.checkCaseStatus(node, Integer.valueOf(type), oldName, null, userName);
				}

				Vector<Argument> valueSteps = new Vector<Argument>();
				// With no detail, this branch writes nothing new but still reports success, after
				// any removal of oldName.
				if (!CommonUtils.isBlankOrNull(detail)) {
					Argument valueStep = null;
					// Each detail entry yields one Argument that shares paramName, description and
					// value but carries its own caseArgument, so one input can be bound to several
					// case arguments.
					for (Iterator iter = JSONArray.fromObject(detail).iterator(); iter.hasNext();) {
						JSONObject object = (JSONObject) iter.next();
						valueStep = new Argument(paramName, object.getString("caseArgument"), paramDesc, paramValue);
						valueStep.setDescription(paramDesc);
						valueSteps.add(valueStep);
					}
					setDao.attachSteps(node, valueSteps, userName);
				}
				rev.put("info", "success");
				return rev;
			} else if (CommonUtils.isBlankOrNull(type) || Integer.valueOf(type) != 3) {
				String paramDesc = params.getString("paramDesc");
				String paramSource = params.getString("paramSource");
				String paramValue = params.getString("paramValue");
				if (!CommonUtils.isBlankOrNull(oldName)) {
					setDao.checkCaseStatus(node, Integer.valueOf(type), oldName, null, userName);
				}
				// The source is stored as paramSource.paramValue; for example, source "login" and
				// value "token" give "login.token".
				setDao.writeCaseResult(node, Integer.valueOf(type), paramName, paramSource + "." + paramValue,
						paramDesc, paramValue, userName);

				rev.put("info", "success");
				return rev;
			} else {
				String paramDesc = params.getString("paramDesc");
				String inputSource = params.getString("inputSource");
				String outSource = params.getString("outSource");
				String[] oldDataValues = null;
				// A mapping is keyed as inputSource*outSource; for example, "a" and "b" give
				// "a*b". An old key in that form is split on * and its first and last pieces are
				// taken as the old pair.
				if (!setDao.verifyCase(node, inputSource + "*" + outSource, oldName, Integer.parseInt(type),
						userName)) {
					if (!CommonUtils.isBlankOrNull(oldName)) {
						oldDataValues = CommonUtils.split(oldName, "*");
						String oldInputValue = oldDataValues[0];
						String oldOutValue = oldDataValues[oldDataValues.length - 1];
						setDao.checkCaseStatus(node, Integer.valueOf(type), oldInputValue, oldOutValue, userName);
					}
					setDao.writeCaseResult(node, Integer.valueOf(type), inputSource, outSource, paramDesc,
							null, userName);
					rev.put("info", "success");
					return rev;
				} else {
					rev.put("info", "exist");
					return rev;
				}
			}
		} catch (Exception e) {
			rev.put("info", "fail");
			logger.error(e.getMessage());
			return rev;
		}
	}


	/**
	 * Type 3 names arrive as input*output and are split into their two parts; other types pass
	 * paramName with a null second part. A missing or non-numeric type throws inside the try and
	 * gives "fail".
	 */
	public JSONObject deleteIOArg(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		try {
			String paramName = params.getString("paramName");
			String paramOutName = null;
			Integer type = Integer.valueOf(params.getString("type"));
			TestCaseNode node = new TestCaseNode();
			node.setSetName("allset_set");
			node.setKey(getId());
			node.setValue(getId());

			if (type != 3) {
				setDao.checkCaseStatus(node, type, paramName, paramOutName, userName);
			} else {
				String[] argName = CommonUtils.split(paramName, "*");
				String argInputValue = argName[0];
				String argOutValue = argName[argName.length - 1];
				setDao.checkCaseStatus(node, type, argInputValue, argOutValue, userName);
			}
			rev.put("info", "success");
		} catch (Exception e) {
			rev.put("info", "fail");
			logger.error(e.getMessage());
		}
		return rev;
	}

	/**
	 * Loads the tree for the given category id through updateCase, called with an empty first
	 * argument. It returns the children, or null when there are none, so callers test for null
	 * instead of calling hasMoreElements.
	 */
	protected Enumeration getChildren(JSONObject params, String userName) throws Exception {
		Enumeration kids = null;
		String categoryId = params.getString("id");
		TestCaseNode node = new TestCaseNode();
		node.setSetName("allset_set");
		node.setValue(categoryId);
		TestCaseNode root = setDao.updateCase("", categoryId, node, userName);
		kids = root.children();
		return (kids.hasMoreElements() ? kids : null);
	}

	/**
	 * With no children the result has no objList key. Every child becomes one map, and
	 * dependsDepend joins the names of its non-null items with commas; for example, items A and B
	 * give "A,B".
	 */
	public JSONObject queryTestSetDepend(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		Enumeration set = getChildren(params, userName);
		if (set != null) {
			StringBuffer sb = new StringBuffer();
			List list = new FastList();
			while (set.hasMoreElements()) {
				TestCaseNode node = (TestCaseNode) set.nextElement();
                Map map = new HashMap();
				map.put("nameDepend", node.getName());
				map.put("clazzDepend", node.getClazz());
				map.put("typeDepend", node.getTypeName());
				map.put("descDepend", node.getDescription());
				map.put("stateDepend", node.getDetail());
				map.put("role", node.getRole());
				map.put("type", node.getType());
				map.put("wlAction", node.getOption());
				map.put("version", node.getOwner());
				map.put("setName", node.getKey());
				map.put("setNameDepend", node.getValue());
				// 解析用例及子用例
				if (node.getItems() != null && node.getItems().size() > 0) {

					for (int i = 0; i < node.getItems().size(); i++) {
						TestCaseNode tcNode = (TestCaseNode) (node.getItems().get(i));

						if (tcNode != null)
							sb.append(tcNode.getName()).append(",");
					}
					// Drops the trailing comma. The length check covers a node whose items were
					// all null, which leaves nothing to drop.
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					map.put("dependsDepend", sb.toString());
					// The single StringBuffer is cleared here so the next node's list starts
					// empty.
					sb.delete(0, sb.length());
				} else {
					map.put("dependsDepend", "");
				}

				list.add(map);

			}
			rev.put("objList", list);
		}
		return rev;
	}

	/**
	 * The type comes from clazzType, defaulting to "0". Type 1 adds a whole set: a non-empty
	 * string from formatCase is returned as info, otherwise clearCaseData runs and success
	 * follows. Type 2 adds a scene. Any other type adds one case: "exist" when removeCase reports
	 * true; otherwise containsCase runs with oldName when it is given, and linkCases attaches the
	 * new case. Exceptions give "fail".
	 */
	public JSONObject addTestSetDepend(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		try {
			String setId = getId();
			String categoryId = params.getString("clazz");
			String test = params.getString("clazzType");
			String caseSetName = params.getString("clazzSetName");
			String addCaseName = params.getString("name");
			String caseDesc = params.getString("desc");
			String oldName = params.getString("oldCaseName");
			String depends = params.getString("dependCase");

			test = CommonUtils.trimOrDefault(test, "0");
			TestCaseNode node = null;

			node = new TestCaseNode();
			node.setSetName("allset_set");
			node.setLocation(oldName);
			node.setKey(setId);

			TestCaseNode testCase = new TestCaseNode();
			testCase.setName(addCaseName);
			testCase.setCategory(categoryId);
			testCase.setValue(caseSetName);
			testCase.setKey(caseSetName);
			testCase.setType(Integer.valueOf(test));
			testCase.setSummary(caseDesc);

			if (!CommonUtils.isBlankOrNull(depends)) {
				List children = new FastList();
				// dependCase is a comma-separated list of case names, each turned into a child
				// node that holds only a name; for example, "A,B" gives two children.
				String dlist[] = CommonUtils.tokenize(depends, ",");
				for (int i = 0; i < dlist.length; i++) {
					TestCaseNode d_child = new TestCaseNode();
					d_child.setName(dlist[i]);
					children.add(d_child);
				}

				testCase.setItems(children);
			}
			// Fixed starting values for a newly linked case: blank comment and description, option
			// 1, owner "1" and state 0.
			testCase.setComment(" ");
			testCase.setDescription(" ");
			testCase.setOption(1);
			testCase.setOwner("1");
			testCase.setState(0);

			if (testCase.getType() == 1) {

				String nodeName = setDao.formatCase(caseSetName, setId, userName);
				if (nodeName.length() > 0) {
					rev.put("info", nodeName);
					return rev;
				} else {
					setDao.clearCaseData(caseSetName, setId, userName);
				}
			} else if (testCase.getType() == 2) {
				// The scene result is returned as info: "success", or empty when the scene's cases
				// could not be added.
				rev.put("info", addSceneCaseToset(caseSetName, setId, addCaseName, test, userName));
				return rev;
			} else {
				if (setDao.removeCase(node, addCaseName, oldName, userName)) {
					rev.put("info", "exist");
					return rev;
				}
				if (!CommonUtils.isBlankOrNull(oldName)) {
					setDao.containsCase(node, oldName, userName);
				}
				setDao.linkCases(node, testCase, userName);
			}
			rev.put("info", "success");
		} catch (Exception e) {
			rev.put("info", "fail");
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return rev;
	}

    /**
     * One parameter object, with type set to 0, feeds all three calls: scene records from setDao,
     * columns from sceneDao, then composeCaseText, which renders them into the returned text. A
     * SQLException is printed and leaves the empty string; other exceptions propagate.
     */
    public String addSceneCaseToset(String sceneId, String setName, String scenename, String type, String project_id) {
        String setcontent;
        setcontent = "";
        JSONObject inparams = new JSONObject();
        inparams.put("project_id", project_id);
        inparams.put("fk_scene_id", sceneId);
        inparams.put("setName", setName);
        inparams.put("scenename", scenename);
        inparams.put("type", 0);

        try {
            List sceneRecList = setDao.listCaseJson(inparams);
            List columlist = sceneDao.listColumns(inparams);
            setcontent = setDao.composeCaseText(sceneRecList, columlist, inparams);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return setcontent;

    }

	/**
	 * Removes caseName from the set held in the thread's id. Exceptions give "failure".
	 */
	public JSONObject deleteTestSetDepend(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		try {
			String setId = getId();
			String setCaseName = params.getString("caseName");

			TestCaseNode node = null;

			node = new TestCaseNode();
			node.setSetName("allset_set");
			node.setKey(setId);

			setDao.removeCaseStep(node, setCaseName, userName);
			rev.put("info", "success");
		} catch (Exception e) {
			rev.put("info", "failure");
			logger.error(e.getMessage());
		}
		return rev;
	}

	/**
	 * Skips null or unnamed nodes. A node is dropped as the current set only when its name equals
	 * getSetName and its type is 1, so a case sharing the set's name still appears. caseId is
	 * filled from getPosition only when clazzType is 0, and a non-numeric clazzType makes
	 * Integer.valueOf throw to the caller.
	 */
	public JSONObject queryAllDependClazz(JSONObject params, String userName) throws Exception {
		String caseType = params.getString("caseName");
		String type = params.getString("clazzType");
		JSONObject jsonObj = new JSONObject();
		Vector<Object> condition = new Vector<Object>();
		List list = new FastList();
		Vector<TestCaseNode> depends = setDao.filterCaseList(condition, caseType, type, userName);
		if (depends != null && depends.size() > 0) {

			for (TestCaseNode params1 : depends) {
				if (params1 != null && !CommonUtils.isBlankOrNull((params1.getName()))
						&& (!params1.getName().equals(getSetName()) || params1.getType() != 1)) {
					Map map = new FastMap();
					if (Integer.valueOf(type).intValue() == 0) {
						map.put("caseId", params1.getPosition());
					} else {
						map.put("caseId", "");
					}
					map.put("code", params1.getName());
					map.put("setName", params1.getKey());
					map.put("type", params1.getType());
					list.add(map);
				}
			}
		}
		jsonObj.put("objList", list);
		return jsonObj;
	}


	/**
	 * depType 1 lists steps in DependMode.DEPEND and any other value in NOT_DEPEND. The tree comes
	 * from updateCase using the thread's set name, id and group name. Duplicate codes are removed
	 * by distinctList, and objList is set even after a logged exception.
	 */
	public JSONObject queryCaseDepend(JSONObject jsonObj, String userName) throws Exception {
		List casedepends = new ArrayList();
		JSONObject rev = new JSONObject();
		List list = new FastList();
		try {

			String type = jsonObj.getString("depType");
			String oldName = jsonObj.getString("caseName");
			String id = getId();
			String orgName = getSetName();
			String groupName = getGroupName();

			TestCaseNode node = new TestCaseNode();
			node.setSetName("allset_set");
			node.setKey(id);
			node.setValue(id);
			node.setNodeName(groupName);

			TestCaseNode intialNode = setDao.updateCase(orgName, id, node, userName);
			if (Integer.valueOf(type) == 1) {
				casedepends = setDao.listCaseSteps(intialNode, oldName, CaseRelation.DependMode.DEPEND, userName);

			} else {
				casedepends = setDao.listCaseSteps(intialNode, oldName, CaseRelation.DependMode.NOT_DEPEND, userName);

			}

			Iterator iterator = casedepends.iterator();
			while (iterator.hasNext()) {
				TestNode child = (TestNode) iterator.next();
				if (child != null) {
					Map map = new FastMap();
					map.put("code", child.getName());
					list.add(map);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		rev.put("objList", CommonUtils.distinctList(list));
		return rev;
	}

	/**
	 * Joins the codes into one comma-separated dependCase string; for example, codes A and B give
	 * "A,B". success is false when there are no codes.
	 */
	public JSONObject queryCaseInDepends(JSONObject jsonObj, String userName) throws Exception {

		JSONObject rev = new JSONObject();

		JSONObject objList = queryCaseDepend(jsonObj, userName);

		// json-lib stores objList as a JSONArray of JSONObjects, which the code reads through the
		// List and Map interfaces.
		List list = objList.getJSONArray("objList");

		if (list != null && list.size() > 0) {

			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < list.size(); i++) {
				buffer.append((String) (((Map) list.get(i)).get("code"))).append(",");

			}
			buffer.deleteCharAt(buffer.length() - 1);
			Map map = new FastMap();
			map.put("dependCase", buffer.toString());
			JSONObject json = JSONObject.fromObject(map);
			rev.put("success", true);
			rev.put("data", json);
		} else {
			rev.put("success", false);
		}

		return rev;
	}

	/**
	 * setName joins the node's name and value with an underscore; for example, "login" and "s1"
	 * give "login_s1". With no children, objList is left unset.
	 */
	public JSONObject queryTestCaseList(JSONObject params, String userName1) throws Exception {
		JSONObject jsonObj = new JSONObject();
		Enumeration set = getChildren(params, userName1);
		if (set != null) {
			List list = new FastList();
			while (set.hasMoreElements()) {
				TestCaseNode node = (TestCaseNode) set.nextElement();
				Map map = new HashMap();
				map.put("code", node.getName());
				map.put("desc", node.getDescription());
				map.put("setName", node.getName().concat("_").concat(node.getValue()));
				map.put("type", node.getType());
				list.add(map);
			}
			jsonObj.put("objList", list);
		}
		return jsonObj;
	}

	/**
	 * Puts the Argument list from listStepValues for caseName straight into objList, keyed by the
	 * thread's id.
	 */
	public JSONObject queryTestSetData(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		String setName = params.getString("caseName");
		String id = getId();
		TestCaseNode node = new TestCaseNode();
		node.setSetName("allset_set");
		node.setKey(id);
		rev.put("objList", setDao.listStepValues(node, setName, userName));
		return rev;
	}

	/**
	 * Same lookup as queryTestSetData but for every case in the set, through listCaseParams.
	 */
	public JSONObject queryTestSetAllData(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		String id = getId();
		TestCaseNode node = new TestCaseNode();
		node.setSetName("allset_set");
		node.setKey(id);
		rev.put("objList", setDao.listCaseParams(node, userName));
		return rev;
	}

	/**
	 * Every detail entry becomes an Argument, and the whole list is saved for caseName in one
	 * storeCaseParams call. Exceptions give "failure".
	 */
	public JSONObject upadateTestSetData(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		try {
			String oldName = params.getString("caseName");
			String id = getId();
			TestCaseNode node = new TestCaseNode();
			node.setSetName("allset_set");
			node.setKey(id);
			node.setValue(id);
			Vector<Argument> valueSteps = null;
			String argAssign = null;
			valueSteps = new Vector<Argument>();
			Argument valueStep = null;

			// detail may arrive as a JSON array or as its string form, and JSONArray.fromObject
			// accepts either.
			for (Iterator iter = JSONArray.fromObject(params.get("detail")).iterator(); iter.hasNext();) {
				JSONObject object = (JSONObject) iter.next();
				argAssign = object.getString("assign");
				if (!CommonUtils.isBlankOrNull(argAssign)) {
					// Keeps only the part after the last dot; for example, "login.token" stores
					// "token".
					String[] assigns = CommonUtils.split(argAssign, ".");
					argAssign = assigns[assigns.length - 1];
				}
				valueStep = new Argument(object.getString("name"), argAssign, object.getString("description"), object
						.getString("value"));
				valueStep.setDescription(object.getString("description"));
				valueSteps.add(valueStep);
			}
			setDao.storeCaseParams(node, oldName, valueSteps, userName);

			rev.put("info", "success");
		} catch (Exception e) {
			rev.put("info", "failure");
			logger.error(e.getMessage());
		}
		return rev;
	}

	/**
	 * Same as upadateTestSetData, except that desc is copied as well and the list is saved with an
	 * empty case name.
	 */
	public JSONObject upadateTestSetAllData(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		try {
			String id = getId();
			TestCaseNode node = new TestCaseNode();
			node.setSetName("allset_set");
			node.setKey(id);
			node.setValue(id);
			Vector<Argument> valueSteps = null;
			String argAssign = null;
			valueSteps = new Vector<Argument>();
			Argument valueStep = null;

			for (Iterator iter = JSONArray.fromObject(params.get("detail")).iterator(); iter.hasNext();) {
				JSONObject object = (JSONObject) iter.next();
				argAssign = object.getString("assign");
				if (!CommonUtils.isBlankOrNull(argAssign)) {
					String[] assigns = CommonUtils.split(argAssign, ".");
					argAssign = assigns[assigns.length - 1];
				}
				valueStep = new Argument(object.getString("name"), argAssign, object.getString("description"), object
						.getString("value"));
				valueStep.setDescription(object.getString("description"));
				valueStep.setDesc(object.getString("desc"));
				valueSteps.add(valueStep);

			}
			setDao.storeCaseParams(node, "", valueSteps, userName);

			rev.put("info", "success");
		} catch (Exception e) {
			rev.put("info", "failure");
			logger.error(e.getMessage());
		}
		return rev;
	}

	/**
	 * Maps fields of the run record to the keys the client reads. getEndDate must not be null,
	 * because toString is called on it with no guard.
	 */
	public JSONObject loadSetRunBasicInfo(JSONObject params, String userName) throws Exception {
		JSONObject rev = new JSONObject();
		TestRecord tr = getSetRun(params, userName);
		if (tr != null) {
			Map map = new HashMap();
			map.put("runName", tr.getSummary());
			map.put("runner", tr.getInput());
			map.put("setVersion", tr.getComment());
			map.put("finish", tr.getEndDate().toString());
			map.put("description", tr.getNotes());
			JSONObject json = JSONObject.fromObject(map);
			rev.put("success", true);
			rev.put("data", json);
		} else {
			rev.put("success", false);
		}

		return rev;

	}

	/**
	 * Looks up the run record named by the setName param; null means no record.
	 */
	private TestRecord getSetRun(JSONObject params, String userName) throws Exception {
		String setNameValue = params.getString("setName");
		TestRecord tr = setDao.getCaseSource(setNameValue, userName);
		return tr != null ? tr : null;
	}

	public TestCaseNode querySetSet(String groupName, String setName, String setNameValue) throws Exception {
		TestCaseNode caseNode = setDao.createCase(groupName, setName, setNameValue);
		return caseNode != null ? caseNode : null;

	}

	/**
	 * Returns null when no record exists for the thread's id, and an object without objList after
	 * a logged exception, so callers must handle both.
	 */
	public JSONObject loadSetRunTreeInfo(JSONObject params, String userName) throws Exception {
		JSONObject jobj = new JSONObject();
		try {
			String key = getId();
			TestRecord result = setDao.getCaseSource(key, userName);
			if (result == null) {
				return null;
			}
			TestCaseNode node = new TestCaseNode();
			node.setValue(key);
			node.setKey(key);
			node.setName(getSetName());
			node.setType(1);
			result.setTestCase(node);
			result.setExpected(key);
			// The record is given a type 1 node keyed by the current id before the tree is built,
			// so the result comes from the set this request holds.
			TestCaseNode buildNode = setDao.buildCase(result, userName);
			Enumeration children = buildNode.children();

			List nodeList = new ArrayList();
			while (children.hasMoreElements()) {
				Map map = new HashMap();
				TestCaseNode taskNode = (TestCaseNode) children.nextElement();
				// The counts come from getters with other names: total from getLevel, readycount
				// from getInputCount, failcount from getExchangeCount.
				map.put("task", taskNode.getName());
				map.put("clazz", taskNode.getClazz());
				map.put("type", taskNode.getTypeName());
				map.put("state", taskNode.getStateLabel());
				map.put("total", taskNode.getLevel());
				map.put("readycount", taskNode.getInputCount());
				// At this top level successcount is the checkpoint count minus the data count; for
				// example, 10 and 3 give 7. checkfailcount is the data count, while buildChildTree
				// reports the raw checkpoint count as successcount.
				map.put("successcount", taskNode.getCheckpointCount() - taskNode.getDataCount());
				map.put("failcount", taskNode.getExchangeCount());
				map.put("checkfailcount", taskNode.getDataCount());
				map.put("cls", "master-task");
				map.put("uiProvider", "col");
				map.put("iconCls", "task-folder");
				map.put("children", buildChildTree(taskNode));
				nodeList.add(map);
			}
			jobj.put("objList", nodeList);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return jobj;
	}

	/**
	 * Type 1 children become folder maps whose children come from a recursive call, and type 2
	 * children become leaf maps. Children of any other type are left out. Recursion ends at nodes
	 * whose children are all leaves or of other types.
	 */
	private List buildChildTree(TestCaseNode trNode) {
		Enumeration children = trNode.children();
		List nodeList = new ArrayList();
		while (children.hasMoreElements()) {
			TestNode childNode = (TestNode) children.nextElement();
			if (childNode.getType() == 1) {
				Map map1 = new HashMap();
				TestCaseNode node1 = (TestCaseNode) childNode;
				map1.put("task", node1.getName());
				map1.put("clazz", node1.getClazz());
				map1.put("type", node1.getTypeName());
				map1.put("state", node1.getStateLabel());
				map1.put("total", node1.getLevel());
				map1.put("readycount", node1.getInputCount());
				map1.put("successcount", node1.getCheckpointCount());
				map1.put("failcount", node1.getExchangeCount());
				map1.put("checkfailcount", node1.getDataCount());
				map1.put("uiProvider", "col");
				map1.put("iconCls", "task-folder");
				map1.put("cls", "master-task");
				if (node1.getType() == 0) {
					Enumeration plainChildren = node1.children();
					List countNodes = new ArrayList();
					while (plainChildren.hasMoreElements()) {
						Map map2 = new HashMap();
						com.lormeria.testcase.TestCaseNode pnode = (com.lormeria.testcase.TestCaseNode) (plainChildren.nextElement());
						map2.put("task", pnode.getName());
						map2.put("clazz", pnode.getClazz());
						map2.put("type", pnode.getTypeName());
						map2.put("state", pnode.getStateLabel());
						map2.put("uiProvider", "col");
						map2.put("leaf", true);
						map2.put("iconCls", "task");
						countNodes.add(map2);
					}
					map1.put("children", countNodes);
				} else {
					map1.put("children", buildChildTree(node1));
				}
				nodeList.add(map1);
			} else if (childNode.getType() == 2) {
				Map map1 = new HashMap();
				com.lormeria.testcase.TestCaseNode node1 = (com.lormeria.testcase.TestCaseNode) childNode;
				map1.put("task", node1.getName());
				map1.put("clazz", node1.getClazz());
				map1.put("type", node1.getTypeName());
				map1.put("state", node1.getStateLabel());
				map1.put("uiProvider", "col");
				map1.put("leaf", true);
				map1.put("iconCls", "task");
				nodeList.add(map1);
			}
		}
		return nodeList;
	}

	/**
	 * A depends of "0" points the target at an allcase_set entry; anything else points it at
	 * allset_set. When dependDao finds no test case for setName, the dependency caseName is
	 * removed and the message asks for it to be added again; otherwise mergeCases refreshes it.
	 * type appears only in the message, and exceptions give "fail".
	 */
	public String updateSetData(String caseName, String oldName, String type, String setName, String depends,
			String userName) {
		String resultStr = "";
		TestCaseNode set = new TestCaseNode();
		set.setName(caseName);
		set.setKey(oldName);
		set.setSetName("allset_set");

		TestCaseNode caseList = new TestCaseNode();
		caseList.setValue(setName);
		caseList.setKey(setName);
		caseList.setName(caseName);
		if ("0".equals(depends)) {
			caseList.setSetName("allcase_set");
		} else {
			caseList.setSetName("allset_set");
		}
		try {
			if (dependDao.findTestCase(setName, userName) == null) {
				setDao.removeCaseStep(set, caseName, userName);
				resultStr = "依赖对象" + type + "已经被删除,请重新添加依赖关系";
			} else {
				setDao.mergeCases(set, caseList, userName);
				resultStr = "依赖对象" + type + "信息刷新成功";
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			resultStr = "fail";
		}
		return resultStr;

	}

	public static void main(String[] args) {

	}

	private String getGroupName() {
		return this.groupName.get();
	}

	/**
	 * Stores the id for the current thread only; setId below writes the session instead.
	 */
	public void set_Id(String id) {
		this.id.set(id);
	}

	public void setGroup_Name(String groupName) {
		this.groupName.set(groupName);
	}

	/**
	 * Writes only the session attribute groupName_set; getGroupName reads the thread's value and
	 * does not see it.
	 */
	public void setGroupName(String name) {
		WebContextFactory.get().getHttpServletRequest().getSession().setAttribute("groupName_set", name);
	}

	/**
	 * Writes only the session attribute setName_set; getSetName keeps returning the thread's
	 * value.
	 */
	public void setSetName(String name) {
		WebContextFactory.get().getHttpServletRequest().getSession().setAttribute("setName_set", name);
	}

	/**
	 * Returns the id this request's thread holds (set by set_Id), not the session attribute "id_set"
	 * written by setId, so the two can differ.
	 */
	public String getId() {
		return this.id.get();
	}

	/**
	 * Saves the value into the session's SetBean and into the attribute id_set. The thread's id
	 * that getId returns does not change.
	 */
	public void setId(String value) {
		HttpSession session = WebContextFactory.get().getHttpServletRequest().getSession();
		SetBean bean = getSetBean();
		if (bean == null) {
			bean = new SetBean();
		}
		bean.setId(value);
		saveSetBean(bean);
		session.setAttribute("id_set", value);
	}

	public void setSet_Name(String setName) {
		this.setName.set(setName);
	}



	public String getSetName() {
		return this.setName.get();
	}

	/**
	 * When the session holds no bean, a new one is returned without being stored; saveSetBean must
	 * be called to keep it.
	 */
	private SetBean getSetBean() {
		HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
		SetBean bean = (SetBean) request.getSession().getAttribute("SetBean");
		return bean == null ? (bean = new SetBean()) : bean;
	}

	private void saveSetBean(SetBean bean) {
		HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
		request.getSession().setAttribute("SetBean", bean);

	}

	/**
	 * Passes the arguments straight to setDao and returns its string array.
	 */
	public String[] pasteSet(String setName, String setId, String rid, String caseArgs, String assignArgs, String userName)
			throws Exception {
		return setDao.splitCaseFields(setName, setId, rid, caseArgs, assignArgs, userName);
	}

	/**
	 * Passes the arguments straight to setDao and returns its string array.
	 */
	public String[] cutSet(String setName, String setId, String addSetName, String assignArgs, String userName)
			throws Exception {
		return setDao.splitCaseNames(setName, setId, addSetName, assignArgs, userName);
	}

}
