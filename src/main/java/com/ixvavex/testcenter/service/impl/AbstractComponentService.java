/*
 * Wraps a table-backed DAO, componentDao, to manage component groups and components. It queries,
 * adds, edits and deletes nodes, copies script XML files inside a configuration directory, reads
 * and writes cell and CSV-derived data, and builds check, contact and task records. Most public
 * methods catch exceptions and report the outcome as a status string ("true", "success", "fail",
 * "failure" or a Chinese message) or as an empty list, so callers must inspect the return value.
 * mergeValues, listHistory and listByPage let exceptions propagate instead. Several methods call
 * bindUserContext before using componentDao, and file copies go through saveEntry only after
 * isUnderBase accepts both paths.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.config.Runner;
import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.Contact;
import com.ralrivo.tc.model.ProjectTask;
import com.ralrivo.tc.model.ResultHolder;
import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.service.MachineService;
import com.ixvavex.testcenter.service.TableService;
import com.ixvavex.testcenter.service.inter.ComponentService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.testcase.TestCaseNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;

public abstract class AbstractComponentService extends UserScopedDao implements ComponentService {
	private static String pathPrefix = null;
	/**
	 * Supplies the depth number that exportRows gives a new component, via findRow("component",
	 * tableId); that same depth then keys its content rows in matchRows.
	 */
	private TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	protected TableService componentDao = ModuleLocator.getInstance().getTableService();
	/**
	 * Used only by listGridBySort, to look up machine settings and machine rows by id.
	 */
	private MachineService scriptDao = ModuleLocator.getInstance().getMachineService();

	static Logger logger = Logger.getLogger(AbstractComponentService.class);

	/**
	 * Pushes the inherited userName and userDataCondition into componentDao. The DAO keeps them
	 * between calls, so this must run before any DAO call whose rows depend on the current user's
	 * scope.
	 */
	private void bindUserContext() {
		componentDao.setUername(userName);
		componentDao.setUserDataCondition(userDataCondition);
	}

	/**
	 * Resolves both paths canonically, so "." and ".." segments are removed, then accepts the
	 * target if it equals the base or starts with base plus a separator. Example: base /cfg
	 * accepts /cfg/xml/a.xml, but rejects /cfg2/a.xml because the prefix checked is "/cfg/", not
	 * "/cfg". Throws IOException when a path cannot be resolved.
	 */
	private static boolean isUnderBase(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.equals(basePath) || target.startsWith(prefix);
	}

	/**
	 * A null comBean queries with an empty where string. On any exception the error is logged and
	 * null is returned, not an empty list; the JSONArray itself is the List returned.
	 */
	public List queryByCombo(String tableId, ComBean comBean, String queryType) {
		JSONArray jsonArray = null;
		try {
			bindUserContext();
			String where = comBean == null ? "" : comBean.getQueryStr();
			jsonArray = componentDao.queryRows(tableId, where, queryType);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return jsonArray;
	}

	/**
	 * Updates rows for componentName under the fixed "业务组件" category after binding the user
	 * context. Returns "true" on success and "添加组失败！" on any exception. Synchronized on this
	 * instance.
	 */
	public synchronized String findValue(String componentName, String tableId) {
		boolean isDuplicated = false;
		String result = null;
		try {
			if (isDuplicated) {
				result = "组名已存在！";
			} else {
				bindUserContext();
				componentDao.updateRows(componentName, "业务组件", tableId);
				result = "true";
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			result = "添加组失败！";
		}
		return result;
	}

	// 以逗号拼接节点名称，每四个插入换行
	public String lookupText(String nodeName, String tableId) {
		String componentDesc = "";
		TestCaseNode node;
		try {
			node = componentDao.openTable(nodeName, tableId);
			// Lists every node at the same depth as the node opened by nodeName. A non-numeric
			// tableId throws here and the method returns the text built so far, which is empty.
			List<?> nodeList = componentDao.listByDepth(node.getDepth(), Integer.valueOf(tableId));
			for (int i = 0; i < nodeList.size(); i++) {
				if (!"".equals(componentDesc)) {
					// Example with names A to F: the loop yields "A,B,C,D,<br>E,F", because index
					// 4 is the first i > 0 with i % 4 == 0.
					if (i > 0 && i % 4 == 0) {
						componentDesc += "," + "<br>" + ((TestCaseNode) nodeList.get(i)).getName();
					} else {
						componentDesc += "," + ((TestCaseNode) nodeList.get(i)).getName();
					}
				} else {
					componentDesc = ((TestCaseNode) nodeList.get(i)).getName();
				}
			}
		} catch (Exception e) {
			return componentDesc;
		}
		return componentDesc;
	}

	/**
	 * Returns "true" on success or "删除组失败！" on any exception.
	 */
	public String buildRecord(String nodeName, String nodeId, int delMode, String tableId) {
		String result = null;
		try {
			bindUserContext();
			// In mode 2 the named node is located with findTable, and every node sharing its depth
			// is deleted before the node itself. In every other mode only the node itself is
			// deleted.
			if (delMode == 2) {
				// 模式2时同时删除关联节点
				TestCaseNode node = componentDao.findTable(nodeName, tableId);
				int depth = node.getDepth();
				List<TestCaseNode> nodeList = componentDao.listByDepth(depth, Integer.valueOf(tableId));
				for (int i = 0; i < nodeList.size(); i++) {
					String fieldName = nodeList.get(i).getName();
					componentDao.deleteRows(fieldName, nodeId, delMode, tableId);
				}
			}
			// 删除自身节点
			componentDao.deleteRows(nodeName, nodeId, delMode, tableId);
			result = "true";
		} catch (Exception e) {
			logger.error(e.getMessage());
			result = "删除组失败！";
		}
		return result;
	}

	// 添加组件
	public synchronized String exportRows(String[] params, String componentName, String tableId,
			String configurationPath) {
		// params layout: [0] mode, where 1 adds under a group; [1] component name; [2] version;
		// [3] summary; [4] position in mode 1; [5] index otherwise; [6] resource script; [7]
		// parent node name.
		boolean isDuplicated = false;
		String result = null;
		try {
			if (isDuplicated) {
				result = "组件名已存在！";
			} else {
				String scriptName = params[1];
				TestCaseNode node = componentDao.openTable(scriptName, tableId);
				String resourceScript = "";
				String dataName = "";
				int position = 0;
				int index = 0;

				if (Integer.valueOf(params[0]) == 1) { // 添加组
					position = Integer.valueOf(params[4]);
					// The data name is the resource script's prefix before its first "_", so
					// "login_01" gives "login". A script without "_" makes substring(0, -1) throw,
					// and the method returns "添加组件失败！".
					if (!CommonUtils.isBlankOrNull(params[6])) {
						resourceScript = params[6];
						// 根据脚本名称获取数据文件名称
						dataName = resourceScript.substring(0, resourceScript.indexOf("_"));
					}
					index = 0;
				} else {
					// In the other mode, fields are filled only when an index is given. The data
					// name comes from DATANAME of the first comList row in that index's summary,
					// and the position is the parent node's runner id.
					if (!CommonUtils.isBlankOrNull(params[5])) {
						TestCaseNode parentNode = componentDao.openTable(params[7], tableId);
						index = Integer.valueOf(params[5]);
						List<?> scriptName1 = (List<?>) componentDao
								.getSummary(Integer.valueOf(tableId).intValue(), index).get("comList");
						if (scriptName1.size() > 0) {
							dataName = ((Map<?, ?>) scriptName1.get(0)).get("DATANAME").toString();
						}
						position = parentNode.getRunnerId();
						resourceScript = params[6];
					}
				}

				bindUserContext();
				node = new TestCaseNode();
				node.setName(scriptName);
				node.setVersion(params[2]);
				node.setSummary(params[3]); // 描述
				node.setResult(resourceScript); // 脚本名
				node.setPosition(position); // 脚本名id
				node.setIndex(index);
				node.setDescription(dataName);

				// The new depth is stored on the node before insertRow, and it is reused by
				// matchRows below, so the component's content rows attach to this component.
				int de = idGenerator.findRow("component", Integer.parseInt(tableId));
				node.setDepth(de);
				// 向中心库添加组件
				componentDao.insertRow(node, "业务组件", componentName, tableId);

				// 复制xml
				String dst = configurationPath.concat("//xml//").concat(dataName).concat(".xml");
				// Example: resourceScript "login_01" with dataName "login" copies
				// configurationPath//login//login_01.xml to configurationPath//xml//login.xml. The
				// copy happens only if the source directory exists and both files resolve inside
				// configurationPath.
				if (!CommonUtils.isBlankOrNull(resourceScript)) {
					String src = configurationPath
							.concat("//" + resourceScript.substring(0, resourceScript.indexOf("_")));
					File f = new File(src);
					String srcFile = src.concat("//" + resourceScript + ".xml");
					if (f.exists() && isUnderBase(configurationPath, dst)
							&& isUnderBase(configurationPath, srcFile)) {
						saveEntry(srcFile, dst);
					}
				}
				// 添加组件内容
				Vector<String> columnNames = componentDao.listColumnNames(configurationPath, resourceScript);
				// Content rows are matched only when the script yields at least one column name.
				if (columnNames != null && columnNames.size() > 0) {
					componentDao.matchRows(tableId, de, columnNames);
				}
				result = "true";
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			result = "添加组件失败！";
		}
		return result;
	}

	/**
	 * Returns "success" when canUpdateRow accepts the node built from cName in mode 1. If it
	 * refuses, or on any exception, returns "修改失败！".
	 */
	public String renderSummary(String cName, String description, int isUpdate, String tableId) {
		boolean isDuplicate = false;
		String result = "";
		try {
			if (!isDuplicate) {
				TestCaseNode node = new TestCaseNode(cName);
				if (!componentDao.canUpdateRow(node, description, 1, tableId)) { // 修改
					result = "修改失败！";
				} else {
					result = "success";
				}
			} else if (isUpdate == 1) {
				result = "组名已存在！";
			} else {
				result = "success";
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			result = "修改失败！";
		}
		return result;
	}

	// 修改组
	public String joinValues(String[] params, String tableId, String configurationPath) {
		// params layout: [0] mode; [1] existing component name; [2] new name; [3] version; [4]
		// summary; [5] resource script; [6] position in mode 1, otherwise parent node name; [7]
		// index.
		boolean isExists = false;
		String result = "success";
		try {
			params[1].equals(params[2]);
			if (isExists) {
				result = "该组件名已存在";
			} else {
				TestCaseNode cName = new TestCaseNode();
				cName.setName(params[2].trim());
				cName.setVersion(params[3].trim());
				cName.setSummary(params[4].trim());

				String resourceScript = "";
				int position = -1;
				String dataName = "";
				int index = 0;
				int depth = 0;
				String packageName = "";

				// Reads the existing node's depth and script name before anything changes. The
				// depth is reused as the key for matchRows at the end.
				TestCaseNode node = componentDao.openTable(params[1], tableId);
				depth = node.getDepth();
				packageName = node.getScriptName();

				resourceScript = params[5]; // 脚本名
				if (Integer.valueOf(params[0]) == 1) { // 添加组
					// Any failure in this block, such as a script without "_" or a non-numeric
					// params[6], falls back to the existing node's runner id as the position.
					try {
						if (!CommonUtils.isBlankOrNull(params[5])) {
							// 根据脚本名称获取数据文件名称
							dataName = params[5].substring(0, params[5].indexOf("_"));
							cName.setDescription(dataName);
						}
						position = Integer.parseInt(params[6]);
					} catch (Exception e) {
						position = componentDao.openTable(params[1], tableId).getRunnerId();
					}
				} else {
					// A blank index defaults to "0". When a parent name is given, node is replaced
					// by that parent, and the data name and position come from it.
					index = Integer.valueOf(CommonUtils.trimOrDefault(params[7], "0"));
					if (!CommonUtils.isBlankOrNull(params[6])) {
						node = componentDao.openTable(params[6], tableId);
					}
					dataName = node.getDataName();
					cName.setDescription(dataName);
					position = node.getRunnerId();
					if (packageName != null && !"".equals(packageName)) {
						// The package name is cut to its prefix before "_". A name without "_"
						// throws here and the whole edit returns "组件修改失败".
						packageName = packageName.substring(0, packageName.indexOf("_"));
						// 更新组件状态
						this.resolveCode(configurationPath, packageName, 0);
					}
				}

				cName.setIndex(index);
				cName.setResult(resourceScript);
				cName.setPosition(position);
				// The same value is written as both position and runner id.
				cName.setRunnerId(position);

				// Mode 2 updates the row that params[1] names, replacing its fields with those of
				// cName.
				componentDao.canUpdateRow(cName, params[1], 2, tableId);
				// 复制xml
				String dst = configurationPath.concat("//xml//" + node.getDataName() + ".xml");
				if (!CommonUtils.isBlankOrNull(resourceScript)) {
					String src = configurationPath
							.concat("//" + resourceScript.substring(0, resourceScript.indexOf("_")));
					File f = new File(src);
					String srcFile = src.concat("//" + resourceScript + ".xml");
					if (f.exists() && isUnderBase(configurationPath, dst)
							&& isUnderBase(configurationPath, srcFile)) {
						saveEntry(srcFile, dst);
					}
				}

				// Unlike exportRows, matchRows is called here with whatever listColumnNames
				// returns, keyed by the original node's depth.
				Vector<String> columnNames = componentDao.listColumnNames(configurationPath, resourceScript);
				// 添加组件内容
				componentDao.matchRows(tableId, depth, columnNames);
				result = "success";
			}
		} catch (Exception e) {
			result = "组件修改失败";
		}
		return result;
	}

	/**
	 * Returns an empty list when reading fails.
	 */
	public List queryList(String packageName, String docId, String tableId) {
		List componentInfo = new ArrayList();
		try {
			componentInfo = componentDao.readRows(packageName, docId, tableId);
		} catch (Exception e) {
			logger.error("getComponentInfo 获取脚本失败" + e.getMessage());
			e.printStackTrace();

		}
		return componentInfo;
	}

	/**
	 * Each Runner becomes desc = name and code = id + "_" + resource script; id 3 with "login_01"
	 * gives "3_login_01". Any failure, including a non-Runner element, returns an empty list.
	 */
	public List listByName(String tableId) {
		try {
			List<Map<String, String>> scriptMap = new ArrayList<Map<String, String>>();
			Map<String, String> map = null;
			List<?> componentFiles = componentDao.listTables();
			if (componentFiles != null && componentFiles.size() > 0) {
				Runner rb = null;
				for (int i = 0, l = componentFiles.size(); i < l; i++) {
					rb = (Runner) componentFiles.get(i);
					map = new HashMap<String, String>();
					map.put("desc", rb.getName());
					String scriptName_ = rb.getResourceScript();
					map.put("code", rb.getId() + "_" + scriptName_);
					scriptMap.add(map);
				}
				return scriptMap;
			} else {
				return scriptMap;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return new ArrayList();

		}
	}

	// 获取所有脚本变量名
	public List listPairs(String packageName, String fileName) {
		try {
			// Each header becomes one map holding the same text under both bashName and bashValue.
			Vector<String> fields = componentDao.listHeaders(packageName, fileName);
			Map<String, String> map = null;
			List<Map<String, String>> comList = new ArrayList<Map<String, String>>();
			if (fields != null) {
				for (int i = 0; i < fields.size(); i++) {
					map = new HashMap<String, String>();
					map.put("bashName", fields.get(i));
					map.put("bashValue", fields.get(i));
					comList.add(map);
				}
				return comList;
			} else {
				return comList;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return new ArrayList();
		}
	}

	// 获取存储库中的内容
	public List queryTable(String tableName, String dfile, String tableId) {
		try {
			Map map = null;
			List<Map> fieldList = new ArrayList<Map>();
			// Each row needs at least three columns, mapped to data, value and desc. A shorter row
			// throws, and the whole result becomes an empty list.
			Vector<String[]> ts = componentDao.fetchColumns(tableName, dfile, tableId);
			if (ts != null && ts.size() > 0) {
				for (String[] t : ts) {
					map = new HashMap();
					map.put("data", t[0]);
					map.put("value", t[1]);
					map.put("desc", t[2]);
					fieldList.add(map);
				}
			}
			return fieldList;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return new ArrayList();
		}
	}

	public List listAnswers(String cataLogId, String configurationPath) {
		try {
			Map map = null;
			List<Map> TestCaseNodeList = new ArrayList<Map>();
			// Rows are numbered from 1 under "index", followed by param, value and desc from the
			// first three columns.
			Vector<String[]> t = componentDao.readCells(cataLogId, configurationPath);

			if (t != null && t.size() > 0) {
				int i = 1;
				for (String[] s : t) {
					map = new HashMap();
					map.put("index", i++);
					map.put("param", s[0]);
					map.put("value", s[1]);
					map.put("desc", s[2]);
					TestCaseNodeList.add(map);
				}
			}
			return TestCaseNodeList;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return new ArrayList();
		}
	}

	/**
	 * Delegates to setLimit. Returns "success", or "fail" on any exception, without logging it.
	 */
	public String resolveCode(String dfile, String tableId, int status) {
		try {
			componentDao.setLimit(dfile, tableId, status);
			return "success";
		} catch (Exception e) {
			return "fail";
		}
	}

	/**
	 * Returns true as soon as a first-column value repeats among the CSV lines. For lines "a,1",
	 * "b,2", "a,3" it stops at the third line. Two blank lines also count as a repeat, since
	 * "".split(",") yields [""]. A missing file, a path outside the base, or a read error returns
	 * false.
	 */
	public boolean isMatched(String configurationPath, String resourceScript) {
		File csv = new File(configurationPath + "/" + resourceScript + ".csv");
		FileReader fr = null;
		BufferedReader br = null;
		try {
			if (csv.exists() && isUnderBase(configurationPath, csv.getPath())) {
				String line = null;
				String[] array = null;
				Map<String, Integer> lblRowForCsv = new HashMap<String, Integer>();
				fr = new FileReader(csv);
				br = new BufferedReader(fr);
				while ((line = br.readLine()) != null) {
					array = line.split(",");
					if (lblRowForCsv.get(array[0]) != null) {
						return true;
					} else {
						lblRowForCsv.put(array[0], 1);
					}
				}
			}
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
			return false;
		} catch (IOException e) {
			logger.error(e.getMessage());
			return false;
		} finally {
			// Closing the BufferedReader also closes the FileReader it wraps.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e2) {
					logger.error(e2.getMessage());
				}
			}
		}
		return false;
	}

	/**
	 * Returns "success" after writeCells, or "fail" with the error logged.
	 */
	public String exportTable(String cataLogId, String[][] result, String configurationPath) {

		try {
			componentDao.writeCells(cataLogId, result, configurationPath);
			return "success";
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "fail";
		}
	}

	/**
	 * Returns "success" after truncateTable, or "fail" with the error logged.
	 */
	public String buildQuery(String packageName, String configurationPath, String tableId) {
		try {
			componentDao.truncateTable(packageName, configurationPath, tableId);
			return "success";
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "fail";

		}
	}

	public String exportGrid(String cataLogId, String configurationPath, String[][] result, String tableId) {
		OutputStream out = null;
		try {
			// The catalog node's depth is passed to importCells as its category.
			TestCaseNode node = componentDao.openTable(cataLogId, tableId);
			int category = node.getDepth();
			componentDao.importCells(category, configurationPath, result, tableId);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "fail";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}
		return "success";
	}

	public List listExtendComponents(String extendComId, String comId, String tableId) {
		List<Map<String, Object>> comMap = new ArrayList<Map<String, Object>>();
		try {
			List<?> nodeList = componentDao.listBySchema(extendComId, comId, Integer.valueOf(tableId));
			for (int i = 0; i < nodeList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				// When comId is non-blank and equals extendComId, no node is added, so the result
				// is empty. Otherwise each node contributes its depth, name and description. On an
				// exception, the entries collected so far are returned.
				if (!CommonUtils.isBlankOrNull(comId) && extendComId.equals(comId)) {
				} else {
					map.put("extendComId", ((TestCaseNode) nodeList.get(i)).getDepth());
					map.put("comsName", ((TestCaseNode) nodeList.get(i)).getName());
					map.put("description", ((TestCaseNode) nodeList.get(i)).getDescription());
					comMap.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comMap;
	}

	public String generateCode(String extendComIds, String scriptCategory, String scriptName) throws SQLException {
		String result = "failure";
		String[] split = extendComIds.split(",");
		try {
			// The loop starts at index 1, so the first comma-separated item is never granted.
			// "x,5,7" grants 5 and 7. A failure midway returns "failure", but earlier grants are
			// not undone.
			for (int i = 1; i < split.length; i++) {
				TestCaseNode node = componentDao.openTable(scriptCategory, scriptName);
				int depth = node.getDepth();
				componentDao.grantAccess(Integer.valueOf(split[i]), depth, Integer.valueOf(scriptName));
			}
			result = "success";
		} catch (Exception e) {
			result = "failure";
		}
		return result;
	}

	/**
	 * params[12] selects the level. When it is 1, phone joins params[1..3] with "|" ("a","b","c"
	 * gives "a|b|c") and email and age are set; otherwise both are blank and age is -100. Returns
	 * "success" when assignRole succeeds, otherwise an empty string; exceptions reach the caller.
	 */
	public String mergeValues(String[] params, String scritpName) throws Exception {
		String state = "";
		Contact entity = new Contact();
		entity.setAddress(params[0]);
		TestCaseNode node = componentDao.openTable(params[11], String.valueOf(scritpName));
		entity.setOrdinal(node.getDepth());
		if (Integer.valueOf(params[12]) == 1) {
			entity.setPhone(params[1] + "|" + params[2] + "|" + params[3]);
			entity.setEmail(params[4].trim());
			entity.setAge(Integer.valueOf(params[5]));
		} else {
			entity.setPhone("");
			entity.setEmail("");
			entity.setAge(-100);
		}
		entity.setCity(params[6] + "|" + params[7] + "|" + params[8]);
		entity.setZip(params[9].trim());
		entity.setScore(Integer.valueOf(params[10]));
		entity.setLevel(Integer.valueOf(params[12]));
		boolean b = componentDao.assignRole(entity, scritpName);
		if (b) {
			state = "success";
		}
		return state;
	}

	/**
	 * Same layout as mergeValues, shifted by one because params[1] carries the uid; params[13] is
	 * the level. Returns "failure" when revokeAccess returns false or any step throws.
	 */
	public String formatItems(String[] params, String catName) throws Exception {
		String state = "success";
		boolean b = false;
		try {
			Contact entity = new Contact();
			entity.setUid(Integer.valueOf(params[1]));
			TestCaseNode node = componentDao.openTable(params[12], String.valueOf(catName));
			entity.setOrdinal(node.getDepth());
			entity.setAddress(params[0]);
			if (Integer.valueOf(params[13]) == 1) {
				entity.setPhone(params[2] + "|" + params[3] + "|" + params[4]);
				entity.setEmail(params[5].trim());
				entity.setAge(Integer.valueOf(params[6]));
			} else {
				entity.setPhone("");
				entity.setEmail("");
				entity.setAge(-100);
			}
			entity.setCity(params[7] + "|" + params[8] + "|" + params[9]);
			entity.setZip(params[10].trim());
			entity.setScore(Integer.valueOf(params[11]));
			entity.setLevel(Integer.valueOf(params[13]));

			b = componentDao.revokeAccess(entity, Integer.valueOf(catName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!b) {
			state = "failure";
		}
		return state;
	}

	public List listHistory(String configurationPath, String scriptCataLogId) throws Exception {
		// Exceptions propagate, including when openTable returns null.
		TestCaseNode node = componentDao.openTable(configurationPath, scriptCataLogId);
		int category = node.getDepth();
		List<?> l = componentDao.searchRows(Integer.valueOf(scriptCataLogId), category, configurationPath);
		return l;
	}

	/**
	 * Returns an empty list when no node is found.
	 */
	public List listByPage(int index, String cataLogId) throws Exception {
		List<Map> list = new ArrayList<Map>();
		Map map = null;
		TestCaseNode node = componentDao.openTable(cataLogId, String.valueOf(index));
		if (node != null) {
			int scriptCategory = node.getDepth();
			List<String[]> sqAndActionName = componentDao.listSorted(index, scriptCategory);
			// Each row needs at least ten columns. s[3] is an optional "field|index|type" triple;
			// s[5] must hold one.
			for (String[] s : sqAndActionName) {
				map = new HashMap();
				map.put("checkId", s[0]);
				map.put("componentId", s[1]);
				map.put("targetField", s[2]);

				if (CommonUtils.isBlankOrNull(s[3])) {
					map.put("conditionField", "");
					map.put("con_index", "");
					map.put("con_type", "");
				} else {
					// Pattern.quote is required because a bare "|" is regex alternation and would
					// split between every character. "name|2|eq" gives name, 2 and eq.
					String[] array = s[3].split(Pattern.quote("|"));
					map.put("conditionField", array[0]);
					map.put("con_index", array[1]);
					map.put("con_type", array[2]);
				}
				map.put("condValue", s[4]);
				String[] array = s[5].split(Pattern.quote("|"));
				map.put("checkField", array[0]);
				map.put("res_index", array[1]);
				map.put("checkMode", array[2]);
				map.put("checkValue", s[6]);
				map.put("con_value_index", s[7]);
				map.put("res_value_index", s[8]);
				map.put("hasCondition", s[9]);
				list.add(map);
			}
			return list;
		} else {
			return list;
		}
	}

	public String listGridBySort(String[] params, String sqId) {
		ProjectTask ts = new ProjectTask();
		String state = "success";
		try {
			// checkRange runs before the task is built, with params[0] as rank and params[3] as
			// the machine id.
			componentDao.checkRange(0, Integer.valueOf(params[0]), Integer.valueOf(params[3]));
			ts.setRank(Integer.valueOf(params[0]));
			ts.setDescription(params[1]);
			ts.setOwner(params[2]);
			ts.setDuration(Integer.valueOf(params[3]));
			String actionStr = "";
			String typeString = "";
			ResultHolder type = scriptDao.getMachineByPair(Integer.valueOf(params[3]).intValue(), 0);
			int threadCount = type.getPageSize();
			String item = type.getTagFilter();
			String threadNum = String.valueOf(threadCount);
			// The title is the machine's page size, with its tag filter appended after "-" when
			// present; 5 and "smoke" give "5-smoke".
			if (!CommonUtils.isBlankOrNull(item)) {
				threadNum = threadCount + "-" + item;
			}
			ts.setTitle(threadNum);

			// 复制时拼接各项取值
			if ("copy".equals(params[1])) {
				List<Map<String, Object>> script = (List<Map<String, Object>>) scriptDao
						.listMachineRows(Integer.valueOf(params[3]));
				for (int ii = 0; ii < script.size(); ii++) {
					Map<String, Object> map = script.get(ii);
					String selectedValue = map.get("selectedValue").toString();
					String valueType = map.get("valueType").toString();
					String value = map.get("value").toString();
					if (CommonUtils.isBlankOrNull(actionStr)) {
						actionStr += (valueType + "=" + value);
					} else {
						actionStr += "," + (valueType + "=" + value);
					}
				}
			}
			ts.setSummary(actionStr);
			componentDao.exportRecord(ts, sqId);
		} catch (Exception e) {
			state = "failure";
			logger.debug(e.getMessage());
			e.printStackTrace();
		}
		return state;
	}

	public String findTitle(String type) {
		try {
			// Empty items are skipped, so "3,,5" checks 3 and 5. A non-number returns "failure",
			// but checks already made stay in effect.
			String[] b = type.split(",");
			for (int i = 0; i < b.length; i++) {
				if (!"".equals(b[i])) {
					int index = Integer.valueOf(b[i]);
					componentDao.checkRange(index, 0, 0);
				}
			}
			return "success";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "failure";
	}

	public List listRecent(String cataLogId, String scriptCataLogId) {
		List list = new ArrayList();
		// The returned list always holds exactly one map, which is empty when no node is found.
		TestCaseNode node = componentDao.findTable(cataLogId, scriptCataLogId);
		Map map = new HashMap();
		String s = "";
		if (node != null) {
			map.put("name", node.getName());
			map.put("version", node.getVersion());
			map.put("desc", node.getDescription());
			map.put("dataname", node.getDataName());
			map.put("scriptname", node.getScriptName());
			map.put("uploadScriptname", node.getScriptName());
			Runner config = TestCenterState.getRunnerById(node.getRunnerId());
			// An unknown runner id reports "No RunEnviroment" with type "0".
			if (config == null) {
				map.put("runnerid", "No RunEnviroment");
				map.put("type", "0");
			} else {
				map.put("runnerid", config.getName());
				map.put("type", config.getId());
			}
		}
		list.add(map);
		return list;
	}

	/**
	 * Copies the file in 1024-byte chunks and overwrites dst. Nothing happens if the source is
	 * missing. On an exception, only the source path is logged, at info level.
	 */
	public void saveEntry(String filepath, String dst) {
		try {
			int byteread = 0; // 读取的字节数
			int byteall = 0;
			File f = new File(filepath);
			if (f.exists()) {
				InputStream in = new FileInputStream(filepath);
				FileOutputStream out = new FileOutputStream(dst);
				byte[] buffer = new byte[1024];
				while ((byteread = in.read(buffer)) != -1) {
					byteall += byteread;
					out.write(buffer, 0, byteread);
				}
				in.close();
				out.close();
			}
		} catch (Exception e) {
			logger.info("复制源文件路径：" + filepath);
		}
	}

}
