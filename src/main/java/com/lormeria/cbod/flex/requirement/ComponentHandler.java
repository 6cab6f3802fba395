/*
 * Serves component-tree requests as JSON. Most public methods read fields from an incoming
 * JSONObject, build ComponentBean, Contact, ComponentData or ProjectTask values, hand them to the
 * component, table or machine services, and report the outcome through keys such as flag, info and
 * errorInfo rather than throwing. Script components are tied to files on disk: uploads go under a
 * timestamp directory, and the part of a stored script name before its first underscore is later
 * used as the directory to delete. Names are checked for duplicates before group and component
 * inserts, and five mutating methods are synchronized on the handler instance. The Excel import
 * collects groups, components, attributes, parameters and data items into maps and lists, then
 * passes them to the table service in a single call when no duplicate rows were found.
 */
package com.lormeria.cbod.flex.requirement;

import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ComponentData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import app.server.FileServer;
import com.ralrivo.tc.config.Runner;
import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.Contact;
import com.ralrivo.tc.model.ProjectTask;
import com.ralrivo.tc.model.ResultHolder;
import com.ixvavex.testcenter.excel.CellValueReader;
import com.ixvavex.testcenter.service.MachineService;
import com.ixvavex.testcenter.service.TableService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.api.ComponentService;
import com.lormeria.cbod.flex.api.ComponentService2;
import com.lormeria.cbod.flex.dao.impl.CaseFileStore;
import com.lormeria.cbod.flex.service.script.BshFileReader;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.RecordService;
import com.lormeria.testcase.TestCaseNode;

/**
 * Every service field is resolved once, when the instance is created, so a handler keeps the same
 * DAO objects for all its calls. The synchronized methods lock this instance, so they exclude only
 * one another on the same handler, not the unsynchronized methods or other handler instances.
 */
public class ComponentHandler extends BaseController implements RecordService {

	/**
	 * Table service used by the tree, classification, CSV data, check-list and Excel import
	 * methods; it is protected, so subclasses share the same instance.
	 */
	protected TableService queryDao = ModuleLocator.getInstance().getTableService();
	/**
	 * Used only by copyQuoteDict, to read the page size, tag filter and rows for an items id.
	 */
	private MachineService itemDao = ModuleLocator.getInstance().getMachineService();

	/**
	 * Main component DAO. Most reads and writes of components, groups, check items, parameters and
	 * data items in this class go through it.
	 */
	private ComponentService componentService = DataServices.getInstance().getTaskDao();

	/**
	 * Package-visible parser instance that builds the case vector from an uploaded script and
	 * renames case files once a component is saved; the script upload paths share it.
	 */
	CaseFileStore scriptParser = new CaseFileStore();
	
	/**
	 * Used only by addGroupWithTier and addComponentLeaf, the two save paths that carry a tier
	 * value.
	 */
	private ComponentService2 componentRepository = DataServices.getInstance().getContactDao();

	static Logger logger = Logger.getLogger(ComponentHandler.class);

	public ComponentHandler() {
		super();
		// filterId is inherited from BaseController; the value 3 set here is later sent as
		// module_type when importComponent maps attribute names to ids.
		filterId = 3;
	}

	// 保存树节点
	public JSONObject addGroupWithTier(JSONObject jsonobject, String ln) {

		JSONObject json = new JSONObject();
		ComponentBean cbean = null;
		// flag starts true and is switched to false on any failure, so callers should test flag
		// before reading pkId or errorInfo.
		json.put("flag", true);
		try {
			Integer parentId = jsonobject.getInt("parentId");
			Integer projectId = jsonobject.getInt("projectId");
			String groupName = jsonobject.getString("name");
			String description = jsonobject.getString("desc");
			String createUser = jsonobject.getString("userName");
			String tier = jsonobject.getString("tier");
			cbean = new ComponentBean();
			cbean.setProjectId(projectId);
			cbean.setParentId(parentId);
			cbean.setGroupName(groupName);
			// Level 0, type 0, extend id 0 and runner -1 are the same values that
			// addComponentGroup and storeComponentGroup use, while the script save paths use level
			// 1 and type 1.
			cbean.setLevel(0);
			cbean.setType(0);
			cbean.setExtendId(0);
			cbean.setRunnerId(-1);
			cbean.setDescription(description);
			cbean.setRootName("rootName");
			cbean.setCreateUser(createUser);
			cbean.setCreateDate(CommonUtils.currentDateTimeString());
			cbean.setTier(tier);
			// A true result is reported as a name clash with the saveGroupName message. On false,
			// pkId and tier are read back from the bean; this method never assigns a pkId, so the
			// returned value is whatever the repository call leaves on the bean.
			boolean bl = componentRepository.deleteComponent(cbean);
			if (bl) {
				json.put("flag", false);
				json.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.saveGroupName", ln));
			} else {
				json.put("pkId", cbean.getPkId());
				json.put("tier", cbean.getTier());
				logger.debug("...pkId:" + cbean.getPkId() + "....tier:" + cbean.getTier());
			}

		} catch (Exception ex) {
			// Any exception lands here, including a missing request key, because json-lib getInt
			// and getString throw for absent keys; the reply then carries the saveFails message.
			logger.info(ex.getMessage());
			json.put("flag", false);
			json.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.saveFails", ln));

		}
		return json;
	}
	/**
	 * 保存脚本
	 * @param jsonobject
	 * @param ln
	 * @return
	 */
	public JSONObject addComponentLeaf(JSONObject jsonobject, String ln) {

		JSONObject json = new JSONObject();
		ComponentBean cbean = null;
		json.put("flag", true);

		try {
			Integer parentId = jsonobject.getInt("parentId");
			Integer projectId = jsonobject.getInt("projectId");
			String groupName = jsonobject.getString("groupName");
			String description = jsonobject.getString("description"); // 组件描述
			String name = jsonobject.getString("name");
			String scriptName = jsonobject.getString("scriptName"); // 上传的脚本名
			Integer runId = jsonobject.getInt("runId");
			String createUser = jsonobject.getString("userName");
			int extendsComId = jsonobject.getInt("extendsComId");
			String dataName = jsonobject.getString("dataName");
			String version = jsonobject.getString("version");
			String path = jsonobject.getString("path"); // 脚本文件路径
			String tier = jsonobject.getString("tier");

			cbean = new ComponentBean();
			cbean.setProjectId(projectId);
			cbean.setParentId(parentId);
			cbean.setGroupName(groupName);
			cbean.setVersion(version);
			cbean.setName(name);
			cbean.setLevel(1);
			cbean.setType(1);
			cbean.setExtendId(extendsComId);
			cbean.setScriptName(scriptName);
			cbean.setRunnerId(runId);
			cbean.setDataName(dataName);
			cbean.setDescription(description);
			cbean.setRootName("rootName");
			cbean.setCreateUser(createUser);
			cbean.setCreateDate(CommonUtils.currentDateTimeString());
			// The leaf's tier is the request tier with 000 appended, e.g. a request tier of 001002
			// is stored as 001002000.
			cbean.setTier(tier.concat("000"));

			// The case vector is built from the script path, upload name and runner before the
			// repository call, which receives it together with the bean.
			Vector  vector = scriptParser.loadCases(path, scriptName, runId);
			// A true result is reported as an existing name with the existGroupName message. Only
			// on false are the case files renamed and the pkId returned.
			boolean bl = componentRepository.validateComponent(cbean, vector);
			if (bl) {
				json.put("flag", false);
				json.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.existGroupName", ln));
			} else {

				// The old name is the uploaded scriptName and the new name is read from the bean
				// after the repository call; the rename is skipped when the bean holds no script
				// name.
				if(cbean.getScriptName() != null && !"".equals(cbean.getScriptName())){
					scriptParser.renameCaseFiles(path,scriptName,cbean.getScriptName());
				}
				
				json.put("pkId", cbean.getPkId());
				logger.debug("...pkId:" + cbean.getPkId() + "....tier:" + cbean.getTier());				
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			// Unlike the group save paths, a failure here sets only flag false and adds no
			// errorInfo.
			json.put("flag", false);
		}
		return json;
	}

	// 查询子节点数据
	public JSONObject getChildComponents(JSONObject jsonobject) {

		JSONObject json = new JSONObject();
		List list = null;
		JSONArray jsonArr = null;
		json.put("flag", true);

		// parentId and projectId are read outside the try, so a missing key throws JSONException
		// to the caller instead of producing flag false.
		Integer parentId = jsonobject.getInt("parentId");
		Integer projectId = jsonobject.getInt("projectId");

		try {
			list = this.componentService.listByParent(parentId, projectId);

			// jsonArr stays null when the service returns null; otherwise each bean is converted
			// by toJson in list order.
			if (list != null) {
				jsonArr = new JSONArray();
				for (Iterator ite = list.iterator(); ite.hasNext();) {
					ComponentBean bean = (ComponentBean) ite.next();
					jsonArr.add(this.toJson(bean));
				}
			}

			json.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			logger.info(ex.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "query fail");
		}
		return json;
	}
	
	
	/**
	 * 获取组件详细列表
	 * 
	 * @param json
	 * @return
	 */
	public JSONObject getComponentInfo(JSONObject json, String lang) {
		JSONObject jsons = null;
		// type selects what is returned: 0 detail, 1 script text, 2 data items, 3 check items, 4
		// steps. Any other value leaves jsons null, and that null is returned.
		int type = json.getInt("type");
		int comId = json.getInt("comId");
		int projectId = json.getInt("projectId");
		
		try {
			// A component that is not found yields flag false and no other keys, whatever the
			// requested type.
			ComponentBean bean = componentService.getComponent(comId, projectId);
			if (bean == null) {
				jsons = new JSONObject();
				jsons.put("flag", false);
			} else if (type == 0) { // 详细
				logger.debug("..detail");
				jsons = buildDetail(bean);

			} else if (type == 1) { // 脚本
				logger.debug("..script");
				jsons = buildScriptInfo(bean,json.getString("path"));
				
				
			} else if (type == 2) { // 数据
				logger.debug("..data");
				jsons = buildDataList(bean, lang);

			} else if (type == 3) { // 检查
				logger.debug("..rule");
				jsons = buildCheckList(bean);

			} else if (type == 4) { // 步骤
				logger.debug("..step");
				jsons= buildStepList(bean);
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			jsons = new JSONObject();
			jsons.put("flag", false);
		}
		return jsons;
	}

	private JSONObject buildDetail(ComponentBean bean) {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		JSONObject jsonToClient = buildBaseInfo(bean);
		// 根据组件Id和项目Id，查询扩展组件名
		 if (bean.getExtendId()!=0) {
			// An extend id of 0 skips the lookup. Otherwise the extended component is loaded from
			// the same project; if that lookup returns null, getName throws and getComponentInfo's
			// catch answers flag false.
			ComponentBean  bean2 =null;
			bean2 = componentService.getComponent(bean.getExtendId(),bean.getProjectId());
			jsonToClient.put("extendComName", bean2.getName());
		 }
		
		json.put("comInfo", jsonToClient);
		return json;
	}

	private JSONObject buildScriptInfo(ComponentBean bean,String path) {
		JSONObject jsonToClient =new JSONObject();
		// A component without a script name gets an empty object with no flag key at all; a read
		// failure sets flag false. The script is read by readScriptFile, which this class
		// inherits.
		if(bean.getScriptName() != null && !"".equals(bean.getScriptName())){
			try {
				jsonToClient.put("script", readScriptFile(bean,path));
			} catch (Exception e) {
				e.printStackTrace();
				jsonToClient.put("flag", false);
			}
		}
		return jsonToClient;
	}

	

	private JSONObject buildDataList(ComponentBean bean, String lang) throws SQLException {
		JSONObject jsonToClient = new JSONObject();
		// Returns only dataList, with no flag key; a SQLException goes up to getComponentInfo's
		// catch.
		jsonToClient.put("dataList", componentService.listDataItems(bean.getPkId(), bean.getProjectId(), lang));
		return jsonToClient;
	}

	private JSONObject buildCheckList(ComponentBean bean) throws SQLException {
		JSONObject jsonToClient = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		// Each row holds at least ten strings: check id, component id, target field, packed
		// condition, condition value, packed check item, check value, two value indexes and
		// hasCondition. loadComponentChecks parses the same layout, so a format change must be
		// made in both places.
		List<String[]> list = componentService.listCheckItems(bean.getProjectId(),bean.getPkId());
		for (String[] strArr : list) {
			JSONObject json = new JSONObject();
			json.put("checkId", strArr[0]);
			json.put("componentId", strArr[1]);
			json.put("targetField", strArr[2]);

			// A blank condition becomes three empty strings. Otherwise the field is split on a
			// literal pipe, quoted because split takes a regex, e.g. name|2|eq gives
			// conditionField name, con_index 2 and con_type eq; fewer than three parts throws.
			if (CommonUtils.isBlankOrNull(strArr[3])) {
				json.put("conditionField", "");
				json.put("con_index", "");
				json.put("con_type", "");
			} else {
				String conditionField = strArr[3];
				String[] arr = conditionField.split(Pattern.quote("|"));
				json.put("conditionField", arr[0]);
				json.put("con_index", arr[1]);
				json.put("con_type", arr[2]);

			}
			json.put("condValue", strArr[4]);

			// The check item is packed the same way and split without a blank test, e.g.
			// amount|5|equal gives checkField amount, res_index 5 and checkMode equal.
			String checkItem = strArr[5];
			String[] arr2 = checkItem.split(Pattern.quote("|"));
			json.put("checkField", arr2[0]);
			json.put("res_index", arr2[1]);
			json.put("checkMode", arr2[2]);
			json.put("checkValue", strArr[6]);
			json.put("con_value_index", strArr[7]);
			json.put("res_value_index", strArr[8]);
			json.put("hasCondition", strArr[9]);

			jsonArr.add(json);
		}
		jsonToClient.put("checkList", jsonArr);
		return jsonToClient;
	}

	private JSONObject buildBaseInfo(ComponentBean bean) {
		JSONObject json = new JSONObject();
		json.put("name", bean.getName());
		json.put("version", bean.getVersion());
		json.put("desc", bean.getDescription());
		json.put("dataname", bean.getDataName());
		json.put("scriptname", bean.getScriptName());
		// uploadScriptname repeats the stored script name, so the client receives the same value
		// under two keys.
		json.put("uploadScriptname",bean.getScriptName());
		json.put("extendComId",bean.getExtendId());
		// The runner is looked up by id in TestCenterState. An id with no runner gives the
		// placeholder label and type 0; otherwise the runner's name and id are sent.
		Runner runner = TestCenterState.getRunnerById(bean.getRunnerId());
		if (runner == null) {
			json.put("runnerid", "No RunEnviroment");
			json.put("type", "0");
		} else {
			json.put("runnerid", runner.getName());
			json.put("type", runner.getId());

		}
		return json;
	}

	public JSONObject buildStepList(ComponentBean bean) {

		JSONObject jsons = new JSONObject();
		JSONArray jsonArr = null;
		List<String[]> list=null;
		
		jsons.put("flag", true);

		try {
			 // Step rows are param, value and description. The index is 1-based for display, so
			 // the third row gets index 3; an empty or null list leaves returnInfo null while flag
			 // stays true.
			 list = componentService.listParams(bean.getPkId(), bean.getProjectId());
			if (list != null && list.size() > 0) {
				jsonArr = new JSONArray();
				int index = 1;
				for (String[] item : list) {
					JSONObject json = new JSONObject();
					json.put("index", index++);
					json.put("param", item[0]);
					json.put("value", item[1]);
					json.put("desc", item[2]);
					jsonArr.add(json);
				}
			}
			jsons.put("returnInfo",jsonArr);
		} catch (SQLException e) {
			// Only SQLException is caught here; any runtime error goes up to getComponentInfo,
			// which answers flag false.
			jsons.put("flag", false);
		}
		return jsons;
	}

	// 保存校验项
	public JSONObject storeCheckInfo(JSONObject jsonobject) {
		
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			int comId = jsonobject.getInt("comId");
			int projectId = jsonobject.getInt("projectId");
			// The check item travels in a Contact whose fields are reused: address holds the
			// target field, ordinal the component id, phone the condition field, email the
			// condition value, age the condition value index, city the check field, zip the check
			// value, score the result value index and level hasCondition.
			Contact contact = new Contact();
			contact.setAddress(jsonobject.getString("targetField"));
			contact.setOrdinal(comId);
			contact.setPhone(jsonobject.getString("conditionField"));
			contact.setEmail(jsonobject.getString("conValue"));
			contact.setAge(jsonobject.getInt("conValueIndex"));
			contact.setCity(jsonobject.getString("checkField")); // 检查项field
			contact.setZip(jsonobject.getString("checkValue"));
			contact.setScore(jsonobject.getInt("resValueIndex"));
			contact.setLevel(jsonobject.getInt("hasCondition"));
			int projects=jsonobject.getInt("projectId");
			// 判断名称是否重复
			boolean hasName = componentService.isFieldDuplicate(projects, comId, "", jsonobject.getString("targetField"));

			// The duplicate test is passed an empty old field name, whereas updateCheckInfo passes
			// the previous target field; on a clash nothing is inserted and errorInfo is isExist.
			if (hasName) {
				json.put("errorInfo", "isExist");
				json.put("flag", false);
			} else {
				boolean bl = componentService.insertCheckItem(contact, projectId);
				if (!bl) {
					json.put("flag", false);
					json.put("errorInfo", "add_fail");
				}
			}

		} catch (Exception ex) {
			// Missing request keys and service errors both end up with errorInfo add_fail.
			json.put("flag", false);
			json.put("errorInfo", "add_fail");
		}
		return json;
	}

	// 修改校验项
	public JSONObject updateCheckInfo(JSONObject jsonobject) throws Exception {
		
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			int comId = jsonobject.getInt("comId");
			int projectId = jsonobject.getInt("projectId");
			Contact contact = new Contact();
			// conId picks the row to update; the remaining Contact fields follow the same mapping
			// as storeCheckInfo.
			contact.setId(jsonobject.getInt("conId"));
			contact.setAddress(jsonobject.getString("targetField"));
			contact.setOrdinal(comId);
			contact.setPhone(jsonobject.getString("conditionField"));
			contact.setEmail(jsonobject.getString("conValue"));
			contact.setAge(jsonobject.getInt("conValueIndex"));
			contact.setCity(jsonobject.getString("checkField")); // 检查项field
			contact.setZip(jsonobject.getString("checkValue"));
			contact.setScore(jsonobject.getInt("resValueIndex"));
			contact.setLevel(jsonobject.getInt("hasCondition"));
			boolean hasName = false;
			int projects=jsonobject.getInt("projectId");
			hasName = componentService.isFieldDuplicate(projects, comId, jsonobject.getString("oldTargetField"),
					jsonobject.getString("targetField"));

			if (hasName) {
				json.put("errorInfo", "isExist");
				json.put("flag", false);
			} else {
				// A false result from the update is reported as add_fail, the same code the insert
				// path uses.
				boolean bl = componentService.updateCheckItem(contact, projectId);
				if (!bl) {
					json.put("flag", false);
					json.put("errorInfo", "add_fail");
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "add_fail");
		}
		return json;
	}


	// 保存步骤
	public JSONObject saveManualComponent(JSONObject jsonobject) {
	
		JSONObject json = new JSONObject();
		JSONArray jsonArrParamdata = null;
		String[][] detailArr = null;
		try {
			jsonArrParamdata = (JSONArray) jsonobject.get("detail");
			// One row of three strings per detail entry, holding param, pValue and pDesc in that
			// order.
			detailArr = new String[jsonArrParamdata.size()][3];

			for (int i = 0; i < jsonArrParamdata.size(); i++) {
				JSONObject jsonobj = jsonArrParamdata.getJSONObject(i);
				
				// Each of the three values is cut to its first 100 characters, e.g. a
				// 130-character value keeps characters 0 to 99; shorter values pass unchanged.
				detailArr[i][0] = jsonobj.getString("param").length() > 100 ? jsonobj.getString("param").substring(0,
						100) : jsonobj.getString("param");
				detailArr[i][1] = jsonobj.getString("pValue").length() > 100 ? jsonobj.getString("pValue").substring(0,
						100) : jsonobj.getString("pValue");
				detailArr[i][2] = jsonobj.getString("pDesc").length() > 100 ? jsonobj.getString("pDesc").substring(0,
						100) : jsonobj.getString("pDesc");
			}

			int comId = jsonobject.getInt("comId");
			int projectId=jsonobject.getInt("projectId");
			componentService.saveParameters(comId, detailArr,projectId);
			
			json.put("flag", true);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			// On failure only info=false is set and flag is absent, while success sets flag true.
			json.put("info", false);
		}
		return json;
	}
	
	
	/**
	 * Performs the same steps as storeComponentGroup but is not synchronized.
	 */
	public JSONObject addComponentGroup(JSONObject json, String lang) {
		JSONObject jsons = new JSONObject();
		jsons.put("flag", true);
		ComponentBean cbean = null;
		int pkId = 0;
		try {
			Integer parentId = json.getInt("parentId");
			Integer projectId = json.getInt("projectId");
			String groupName = json.getString("name");
			String description = json.getString("desc");
			String createUser = json.getString("userName");
			// The trailing 0 is the id argument to the group-name check; updateComponentGroup
			// passes the group's own id in that position.
			boolean bl = componentService.isGroupNameTaken(groupName, parentId, projectId, 0);
			if (!bl) {
				cbean = new ComponentBean();
				cbean.setProjectId(projectId);
				cbean.setParentId(parentId);
				cbean.setGroupName(groupName);
				cbean.setLevel(0);
				cbean.setType(0);
				cbean.setExtendId(0);
				cbean.setRunnerId(-1);
				cbean.setDescription(description);
				cbean.setRootName("rootName");
				cbean.setCreateUser(createUser);
				cbean.setCreateDate(CommonUtils.currentDateTimeString());
				// insertGroup returns the new key, which is sent back to the client as pkId.
				pkId = componentService.insertGroup(cbean);
				jsons.put("pkId", pkId);
			} else {
				jsons.put("flag", false);
				jsons.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.saveGroupName", lang));
			}

		} catch (Exception ex) {
			logger.info(ex.getMessage());
			jsons.put("flag", false);
			jsons.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.saveFails", lang));
		}
		return jsons;
	}

	/**
	 * Has an empty body; getComponentTree and deleteComponentNode call it before using queryDao.
	 */
	private void init() {
		
	}

	// 根据名称查询组件
	public JSONObject getComByLikeName(JSONObject jsonobject) {
		
		JSONObject jsons = new JSONObject();
		List list = null;
		JSONArray jsonArr = null;
		jsons.put("flag", true);

		String name = jsonobject.getString("name");
		Integer projectId = jsonobject.getInt("projectId");

		try {
			list = this.componentService.queryByName(name, projectId);

			if (list != null) {
				jsonArr = new JSONArray();
				for (Iterator ite = list.iterator(); ite.hasNext();) {
					ComponentBean bean = (ComponentBean) ite.next();
					JSONObject jsonToClient = this.toJson(bean);
					// 扩展组件不为空时，赋值扩展组件对象
					if(bean.getExtendsBean() != null){
						// When a bean carries an extended component, that component is nested
						// under extendCom in the same toJson shape.
						jsonToClient.put("extendCom", toJson(bean.getExtendsBean()));
					}
					jsonArr.add(jsonToClient);
				}
			}
			jsons.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			logger.info(ex.getMessage());
			jsons.put("flag", false);
			jsons.put("errorInfo", "query fail");
		}
		return jsons;
	}
	
	/**
	 * 将bean转换为json
	 * @param bean
	 * @return
	 */
	private JSONObject toJson(ComponentBean bean) {
		
		JSONObject jsons = new JSONObject();
		
		// A null bean gives an empty object rather than null, so callers can always add the result
		// to an array.
		if(bean == null){
			return jsons;
		}
		jsons.put("id", bean.getPkId());
		jsons.put("runId", bean.getRunnerId());
		jsons.put("desc", bean.getDescription());
		jsons.put("groupName", bean.getGroupName());
		jsons.put("name", bean.getName());
		// getComByAttribute writes the same spcritName key, so both places must change together.
		jsons.put("spcritName", bean.getScriptName());
		jsons.put("dataName", bean.getDataName());
		jsons.put("version", bean.getVersion());
		jsons.put("createUser", bean.getCreateUser());
		jsons.put("createDate", bean.getCreateDate());
		jsons.put("extendsComId", bean.getExtendId());
		jsons.put("level", bean.getLevel());
		jsons.put("type", bean.getType());
		jsons.put("tier", bean.getTier());
		
		return jsons;
	}
	
	
	
	/**
	 * 删除组件树节点
	 * @param json
	 * @return
	 */
	public JSONObject removeComponent(JSONObject json){
		JSONObject jsons = new JSONObject();
		jsons.put("flag", true);
		// These keys are read outside the try, so a missing key throws instead of producing flag
		// false.
		Integer pkId = json.getInt("pkId");
		Integer projectId = json.getInt("projectId");
		
		try {
			// Only the service delete runs here; this method removes no script directory, unlike
			// deleteComponent and deleteComponentGroup.
			componentService.deleteComponent(pkId,projectId);
		} catch (Exception ex) {
			logger.info(ex.getMessage());
			jsons.put("flag", false);
			jsons.put("errorInfo", "delete fail");
		}
		
		return jsons;
	}

	/**
	 * 名称修改
	 * @param json
	 * @return
	 */
	public JSONObject updateGroupName(JSONObject json){
		JSONObject jsons = new JSONObject();
		jsons.put("flag", true);
		
		Integer pkId = json.getInt("pkId");
		Integer projectId = json.getInt("projectId");
		String groupName  = json.getString("groupName");
		String description = json.getString("description");
		try {
			ComponentBean bean = new ComponentBean();
			// The new name goes into the bean's name field, whereas updateComponentGroup sets
			// groupName; no duplicate check runs before the update.
			bean.setName(groupName);
			bean.setDescription(description);
			bean.setProjectId(projectId);
			bean.setPkId(pkId);
			componentService.updateGroup(bean);
			
		} catch (Exception ex) {
			logger.info(ex.getMessage());
			jsons.put("flag", false);
			jsons.put("errorInfo", "delete fail");
		}
		
		return jsons;
	}
	
	public JSONObject addHandComponent(JSONObject json, String lang) {
		JSONObject jsons = null;
		ComponentBean cbean = null;
		int pkId = 0;
		jsons = new JSONObject();
		jsons.put("flag", true);
		try {
			Integer parentId = json.getInt("parentId");
			Integer projectId = json.getInt("projectId");
			String description = json.getString("description"); // 组件描述
			String version = json.getString("version");
			String name = json.getString("name");
			String createUser = json.getString("userName");
			// type comes from the request, while storeComponent and updateComponent fix it to 1.
			Integer type = json.getInt("type"); // 组件分类

			// The last argument is 2 here and in updateComAttributeInfo, and 1 in storeComponent
			// and updateComponent.
			boolean hasName = componentService.isNameTaken(name, parentId, projectId, 0, 2);
			if (!hasName) {
				cbean = new ComponentBean();
				cbean.setProjectId(projectId);
				cbean.setParentId(parentId);
				cbean.setGroupName("");
				cbean.setName(name);
				cbean.setVersion(version);
				cbean.setLevel(1);
				cbean.setType(type);
				cbean.setExtendId(0);
				cbean.setRunnerId(-1);
				cbean.setDataName("");
				cbean.setDescription(description);
				cbean.setRootName("rootName");
				cbean.setCreateUser(createUser);
				cbean.setCreateDate(CommonUtils.currentDateTimeString());

				// The attribute list parsed from the same request is inserted together with the
				// bean in one insertComponent call.
				List listAttributes = parseAttributeValues(json);

				pkId = componentService.insertComponent(cbean, listAttributes);
				jsons.put("pkId", pkId);
			} else {
				jsons.put("flag", false);
				jsons.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.existName", lang));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			jsons.put("flag", false);
			jsons.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.addFails", lang));
		}
		return jsons;
	}

	// 保存组件
	public synchronized JSONObject storeComponent(JSONObject jsonobject, String ln) {
		
		// Synchronized, so the name check and the insert run without another synchronized call on
		// this handler in between.
		JSONObject json = new JSONObject();
		ComponentBean cbean = null;
		json.put("flag", true);

		try {
			Integer parentId = jsonobject.getInt("parentId");
			Integer projectId = jsonobject.getInt("projectId");
			String groupName = jsonobject.getString("groupName");
			String description = jsonobject.getString("description"); // 组件描述
			String name = jsonobject.getString("name");
			String scriptName = jsonobject.getString("scriptName"); // 上传的脚本名
			Integer runId = jsonobject.getInt("runId");
			String createUser = jsonobject.getString("userName");
			int extendsComId = jsonobject.getInt("extendsComId");
			String dataName = jsonobject.getString("dataName");
			String version = jsonobject.getString("version");
			String path = jsonobject.getString("path"); // 脚本文件路径

			boolean hasName = componentService.isNameTaken(name, parentId, projectId, 0, 1);
			if (!hasName) {
				cbean = new ComponentBean();
				cbean.setProjectId(projectId);
				cbean.setParentId(parentId);
				cbean.setGroupName(groupName);
				cbean.setVersion(version);
				cbean.setName(name);
				cbean.setLevel(1);
				cbean.setType(1);
				cbean.setExtendId(extendsComId);
				cbean.setScriptName(scriptName);
				cbean.setRunnerId(runId);
				cbean.setDataName(dataName);
				cbean.setDescription(description);
				cbean.setRootName("rootName");
				cbean.setCreateUser(createUser);
				cbean.setCreateDate(CommonUtils.currentDateTimeString());

				// The case vector from the uploaded script is stored with the component in a
				// single insertComponent call; unlike addComponentLeaf, no case files are renamed
				// on this path.
				Vector  vector = scriptParser.loadCases(path, scriptName, runId);
				
				int pkId = componentService.insertComponent(cbean, vector);
				// The new id is returned under comId, while addComponentLeaf and addHandComponent
				// return it under pkId.
				json.put("comId", pkId);
				json.put("flag", true);
			} else {
				json.put("flag", false);
				json.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.existName", ln));
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			json.put("flag", false);
		}
		return json;
	}

	public JSONObject updateComponent(JSONObject jsonobject) {
	
		JSONObject json = new JSONObject();
		ComponentBean cbean = null;
		json.put("flag", true);
		try {
			String name = jsonobject.getString("name");
			Integer pkId = jsonobject.getInt("id");
			Integer projectId = jsonobject.getInt("projectId");
			Integer parentId= jsonobject.getInt("parentId");
			

			// Passes the component's own id, where the insert paths pass 0. A clash sets
			// info=isExists and leaves flag true.
			boolean hasName = componentService.isNameTaken(name, parentId, projectId, pkId, 1);
			if (hasName) {
				json.put("info", "isExists");
			} else {

				String description = jsonobject.getString("description");
				String scriptName = jsonobject.getString("scriptName");
				String deleteFile = jsonobject.getString("deleteFile");
				Integer runId = jsonobject.getInt("runId");
				int extendsComId = jsonobject.getInt("extendsComId");
				String dataName = jsonobject.getString("dataName");
				String version = jsonobject.getString("version");
				String path = jsonobject.getString("path"); // 脚本文件路径

				cbean = new ComponentBean();

				cbean.setPkId(pkId);
				cbean.setProjectId(projectId);
				cbean.setVersion(version);
				cbean.setName(name);
				cbean.setLevel(1);
				cbean.setType(1);
				cbean.setExtendId(extendsComId);
				cbean.setScriptName(scriptName);
				cbean.setRunnerId(runId);
				cbean.setDataName(dataName);
				cbean.setDescription(description);
				
				// vector stays null when no script name is sent, and updateScriptComponent
				// receives that null.
				Vector vector = null;
				if(scriptName != null && !"".equals(scriptName)){
					vector = scriptParser.loadCases(path, scriptName, runId);				
				}
				componentService.updateScriptComponent(cbean, vector, projectId);
				// The old directory is removed only after the update returns. Its name is the text
				// of deleteFile before the first underscore, e.g. abc_tag_x.bsh removes path/abc;
				// a value with no underscore makes indexOf return -1, substring throws, and info
				// becomes failure.
				if(deleteFile != null && !"".equals(deleteFile)){
					deleteDirectory(path,deleteFile.substring(0,deleteFile.indexOf("_")));					
				}
				
				if(cbean.getScriptName() != null && !"".equals(cbean.getScriptName())){
					scriptParser.renameCaseFiles(path, scriptName, cbean.getScriptName());
				}
				
				json.put("pkId", cbean.getPkId());
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Failures set info=failure and leave flag true.
			json.put("info", "failure");
		}
		return json;
	}
	
	/**
	 * 获取组件修改界面的信息
	 * @param json
	 * @return
	 */
	public JSONObject queryBaseInfo(JSONObject json){
		
		// The attribute data comes from getAttributeProjects, which this class inherits; the
		// runner list is added under runnerList. loadRunEnviromentList ignores its argument, so
		// null is passed.
		JSONObject jsons =  getAttributeProjects(json);
		JSONArray runnerList = loadRunEnviromentList(null);
		jsons.put("runnerList", runnerList);
		return jsons;
	}
	
	public JSONObject getAttributeValueByComId(JSONObject json){
		int projectId = json.getInt("projectId");
		int id = json.getInt("id");
		JSONObject jsons = new JSONObject();
		jsons.put("flag", true);
		try {
			jsons.put("returnInfo", getAttributeValues(id, projectId));
		} catch (Exception e) {
			e.printStackTrace();
			jsons.put("flag",false);
			jsons.put("errorInfo","getAttributeValue fail");
		}
		return jsons;
	}
	
	
	// 修改组件
	public JSONObject updateComAttributeInfo(JSONObject jsonobject) {

		JSONObject json = new JSONObject();
		ComponentBean cbean = null;
		json.put("flag", true);
		try {
			Integer parentId = jsonobject.getInt("parentId");
			Integer projectId = jsonobject.getInt("projectId");
			String description = jsonobject.getString("description"); // 组件描述
			String version = jsonobject.getString("version");
			String name= jsonobject.getString("name");
			int pkId = jsonobject.getInt("id");

			boolean hasName = componentService.isNameTaken(name, parentId, projectId, pkId, 2);
			// A taken name skips the update without setting any error key, so flag stays true.
			if (!hasName) {
				cbean = new ComponentBean();
				cbean.setPkId(pkId);
				cbean.setProjectId(projectId);
				cbean.setName(name);
				cbean.setVersion(version);
				cbean.setDescription(description);

				List list = parseAttributeValues(jsonobject);
				componentService.updateComponent(cbean, list, projectId);
			}

		} catch (Exception e) {
			e.printStackTrace();
			json.put("flag", false);
			json.put("errorInfo", "getAttributeValue fail");
		}
		return json;
	}

	// 上传脚本及数据文件
	public JSONObject uploadScript(List items, String path, String timestamp, String dataName, boolean deleteOld, String tag) {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			// deleteOld first clears path/timestamp, so a repeated upload under the same timestamp
			// replaces the earlier files.
			if (deleteOld) {
				deleteDirectory(path, timestamp);
			}
			String filePath = "";
			String suffix = "";
			for (Iterator it = items.iterator(); it.hasNext();) {
				FileItem item = (FileItem) it.next();
				// Plain form fields are skipped; only file parts are written.
				if (item.isFormField()) {
					continue;
				}
				// The suffix is the text after the last dot, e.g. main.bsh gives bsh; a name with
				// no dot gives the whole name.
				suffix = item.getName().substring(item.getName().lastIndexOf(".") + 1);
				if ("xml".endsWith(suffix)) {
					// An XML part is ignored when dataName is empty; otherwise it is saved as
					// path/xml/<timestamp>.xml, replacing any earlier file with that name. mkdir
					// creates only the last directory level, so path itself must already exist.
					if ("".equals(dataName)) {
						continue;
					}
					String xmlDir = path.concat(File.separator).concat("xml");
					File dir = new File(xmlDir);
					if (!dir.exists()) {
						dir.mkdir();
					}
					filePath = xmlDir.concat(File.separator).concat(timestamp).concat(".xml");
					item.write(new File(filePath));
					continue;
				}
				String scriptDir = path.concat(File.separator).concat(timestamp);
				File dir = new File(scriptDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				String uploadName = item.getName();
				// The part name may carry a client path; cutting after the last slash or backslash
				// keeps only the file name, e.g. C:\dir\a_b.bsh gives a_b.bsh.
				uploadName = uploadName.substring(Math.max(uploadName.lastIndexOf('/'), uploadName.lastIndexOf('\\')) + 1);
				// Underscores are stripped because the stored name uses them as separators:
				// a_b.bsh uploaded under timestamp T with tag G is stored as T_G_ab.bsh, and later
				// code splits on the first underscore to recover the directory T.
				String fileName = uploadName.replaceAll("_", "");
				filePath = scriptDir.concat(File.separator).concat(timestamp.concat("_").concat(tag).concat("_").concat(fileName));
				File file = new File(filePath);
				item.write(file);
				if (file.getName().endsWith(".bsh")) {
					// 列出脚本引用的其他脚本名（不含自身）
					String nodeInfo = "";
					// Scripts the .bsh file refers to are listed lower-cased, one per line,
					// separated by carriage returns. A reference whose name without its last four
					// characters equals the upload's base name, ignoring case, is left out, e.g.
					// main.bsh referencing main.bsh and util.bsh yields util.bsh.
					List names = BshFileReader.instance.listScriptNames(file);
					String name = item.getName();
					String baseName = name.substring(0, name.length() - 4);
					for (Iterator nameIt = names.iterator(); nameIt.hasNext();) {
						String scriptName = (String) nameIt.next();
						if (scriptName.substring(0, scriptName.length() - 4).equalsIgnoreCase(baseName)) {
							continue;
						}
						nodeInfo = nodeInfo.concat(scriptName.toLowerCase() + "\r");
					}
					json.put("nodeInfo", nodeInfo.trim());
					json.put("timestamp", timestamp);
				}
			}
			// Only the suffix of the last file part decides whether the duplicate check runs, and
			// the check reads the last written file; for any other suffix the upload reply is
			// returned as is.
			if (!"xls".equals(suffix) && !"csv".equals(suffix)) {
				return json;
			}
			return checkRepeatedArgs(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			json.put("flag", false);
			json.put("repeat", "upload file fail");
		}
		return json;
	}

	// 检查csv文件首列是否有重复参数
	public JSONObject checkRepeatedArgs(String filePath) throws IOException {
		JSONObject json = new JSONObject();
		File file = new File(filePath);
		// A missing file counts as having no repeated arguments and gives flag true.
		if (file.exists()) {
			Map map = new HashMap();
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are split on plain commas with no quote handling, and the first column
					// is the key, e.g. lines a,1 and a,2 give arg_repeated. An empty line yields
					// the key "", so two empty lines also count as a repeat.
					String[] arr = line.split(",");
					if (map.get(arr[0]) != null) {
						json.put("flag", false);
						json.put("repeat", "arg_repeated");
						return json;
					}
					map.put(arr[0], 1);
				}
			} finally {
				// The reader is closed in finally, so the early return on a repeat still releases
				// the file.
				reader.close();
			}
		}
		json.put("flag", true);
		return json;
	}

	// 删除目录及其下的文件
	private void deleteDirectory(String path, String dirName) {
		// A directory that does not exist is a no-op. Direct children are deleted first and then
		// the directory itself; the results of delete are not checked.
		File dir = new File(path.concat(File.separator).concat(dirName));
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
			dir.delete();
		}
	}

	public JSONArray getComponentTree(JSONObject json) {
		JSONArray jsonArr = null;
		try {
			init();
			// jsonArr starts null, so a failed query returns null to the caller rather than an
			// empty array.
			jsonArr = queryDao.queryRows(json.getString("name"), json.getString("searchName"), json.getString("projectId"));
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			ex.printStackTrace();
		}
		return jsonArr;
	}

	// 组件分类保存树节点
	public synchronized JSONObject storeComponentGroup(JSONObject jsonobject, String ln) {

		JSONObject json = new JSONObject();
		ComponentBean cbean = null;
		int pkId = 0;
		json.put("flag", true);
		try {
			Integer parentId = jsonobject.getInt("parentId");
			Integer projectId = jsonobject.getInt("projectId");
			String groupName = jsonobject.getString("name");
			String description = jsonobject.getString("desc");
			String createUser = jsonobject.getString("userName");
			// The same duplicate check and bean values as addComponentGroup, run under the
			// instance lock.
			boolean bl = componentService.isGroupNameTaken(groupName, parentId, projectId, 0);
			if (!bl) {
				cbean = new ComponentBean();
				cbean.setProjectId(projectId);
				cbean.setParentId(parentId);
				cbean.setGroupName(groupName);
				cbean.setLevel(0);
				cbean.setType(0);
				cbean.setExtendId(0);
				cbean.setRunnerId(-1);
				cbean.setDescription(description);
				cbean.setRootName("rootName");
				cbean.setCreateUser(createUser);
				cbean.setCreateDate(CommonUtils.currentDateTimeString());
				pkId = componentService.insertGroup(cbean);
				json.put("pkId", pkId);

			} else {
				json.put("flag", false);
				json.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.saveGroupName", ln));
			}

		} catch (Exception ex) {
			logger.info(ex.getMessage());
			json.put("flag", false);
			json.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.saveFails", ln));
		}
		return json;
	}
	
	
	// 组件分类修改节点文件夹
	public synchronized JSONObject updateComponentGroup(JSONObject jsonobject, String ln) {

		JSONObject json = new JSONObject();
		ComponentBean cbean = null;
		int pkId = 0;
		json.put("flag", true);
		try {
			Integer parentId = jsonobject.getInt("parentId");
			Integer projectId = jsonobject.getInt("projectId");
			Integer id = jsonobject.getInt("id");
			String groupName = jsonobject.getString("name");
			String description = jsonobject.getString("desc");
			// The group's own id is passed in place of the 0 used on insert. A clash reports
			// existGroupName and skips the update.
			boolean bl = componentService.isGroupNameTaken(groupName, parentId, projectId, id);
			if (!bl) {
				cbean = new ComponentBean();
				cbean.setGroupName(groupName);
				cbean.setDescription(description);
				cbean.setParentId(parentId);
				cbean.setProjectId(projectId);
				cbean.setPkId(id);				
				componentService.updateGroup(cbean);

			} else {
				json.put("flag", false);
				json.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.existGroupName", ln));
			}

		} catch (Exception ex) {
			logger.info(ex.getMessage());
			json.put("flag", false);
			// The catch reports existName, a different message key from the existGroupName used
			// for a clash.
			json.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.existName", ln));
		}
		return json;
	}
	
	// 删除树节点
	public synchronized JSONObject deleteComponentGroup(JSONObject jsonobject, String ln) {
		JSONObject json = new JSONObject();
		ComponentBean cbean = null;
		List listbean = null;
		json.put("flag", true);
		try {
			Integer projectId = jsonobject.getInt("projectId");
			Integer id = jsonobject.getInt("id");
			String path = jsonobject.getString("path");

			// 获取组件节点
			Map map = null;
			// The whole project's component map is fetched and the requested node looked up by id;
			// an unknown id does nothing and still returns flag true.
			map = componentService.getComponentMap(projectId);
			cbean = (ComponentBean) map.get(id);
			if (cbean != null) {
				// 用于存放子节点
				listbean = new ArrayList();
				listbean.add(cbean);
				// The node itself is added first, then every descendant reachable through
				// getChildren, in depth-first order.
				collectChildren(cbean, listbean);
				
				componentService.fillChildren(listbean,projectId);
				for(int i=0; i < listbean.size();i++){
					ComponentBean bean = (ComponentBean)listbean.get(i);
					if(bean.getLevel().intValue() == 1 && bean.getScriptName() != null && !"".equals(bean.getScriptName())){
						// Runs only after fillChildren returns. Each level-1 bean with a script
						// name has its directory removed, named by the part before the first
						// underscore, e.g. T_G_ab.bsh removes path/T.
						deleteDirectory(path,bean.getScriptName().split("_")[0]);
					}
				}
				
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.info(ex.getMessage());
			json.put("flag", false);
			json.put("errorInfo", LanguageBundle.translate("tcComServiceImpl.deleteFails", ln));

		}
		return json;
	}

	// 遍历所有子节点
	private void collectChildren(ComponentBean bean, List list) {
		
		// Pre-order walk that appends to the caller's list in place; a null child list ends the
		// branch.
		List treeList = bean.getChildren();

		if (treeList != null) {
			for (int i = 0; i < treeList.size(); i++) {
				ComponentBean pbean = (ComponentBean) treeList.get(i);
				list.add(pbean);
				collectChildren(pbean, list);
			}
		}

	}
	
	public synchronized JSONObject deleteComponent(JSONObject json) {

		JSONObject jsons = new JSONObject();
		jsons.put("flag", true);
		
		try {
			Integer projectId = json.getInt("projectId");
			Integer groupId = json.getInt("id");
			String path = json.getString("path");

			// The database delete runs before the script directory is removed, so if deleteGroup
			// throws, the files are left in place and flag is false.
			ComponentBean bean = componentService.getComponentBean(groupId, projectId);
			if (bean != null) {
				componentService.deleteGroup(bean, projectId);
				if(bean.getScriptName() != null && !"".equals(bean.getScriptName())){
					deleteDirectory(path,bean.getScriptName().split("_")[0]);
				}
				
			}
		} catch (Exception ex) {
			logger.info(ex.getMessage());
			jsons.put("flag", false);
			jsons.put("errorInfo", "delete group fail");
		}
		return jsons;
	}

	// 分类管理获取组件名称列表
	public JSONObject queryInheritChildCom(JSONObject json) {
		JSONObject jsons = new JSONObject();
		TestCaseNode node = null;
		String param = "";
		int depth;
		List<TestCaseNode> list;
		try {
			// The named node's depth selects every node at that depth in the project. Names are
			// joined with commas, and each name at index 4, 8 and so on is preceded by <br>, e.g.
			// a to f gives a,b,c,d,<br>e,f.
			node = queryDao.findTable(json.getString("name"), json.getString("projectId"));
			depth = node.getDepth();
			list = queryDao.listByDepth(depth, json.getInt("projectId"));
			for (int k = 0; k < list.size(); k++) {
				if (!"".equals(param)) {
					if (k > 0 && (k % 4) == 0) {
						param = param + ",<br>" + list.get(k).getName();
					} else {
						param = param + "," + list.get(k).getName();
					}
				} else {
					param = list.get(k).getName();
				}
			}

		} catch (Exception ex) {
			// On failure info holds whatever was joined so far, an empty string when the lookup
			// itself failed.
			logger.error(ex.getMessage());
		}
		jsons.put("info", param);
		return jsons;
	}

	// 分类数据转换
	public JSONObject deleteComponentNode(JSONObject json) {
		JSONObject jsons = new JSONObject();

		try {
			init();
			String s = null;
			// At level 2 every node sharing the named node's depth has its rows deleted first, and
			// a null node skips that sweep; at every level the named node itself is deleted
			// afterwards.
			if (json.getInt("level") == 2) {
				TestCaseNode node = queryDao.findTable(json.getString("name"), json.getString("projectId"));
				if (node != null) {
					int depth = node.getDepth();
					List<TestCaseNode> list = queryDao.listByDepth(depth, json.getInt("projectId"));
					for (int k = 0; k < list.size(); k++) {
						s = list.get(k).getName();
						queryDao.deleteRows(s, json.getString("path"), json.getInt("level"), json.getString("projectId"));
					}
				}
			}
			queryDao.deleteRows(json.getString("name"), json.getString("path"), json.getInt("level"), json.getString("projectId"));
			jsons.put("info", "success");
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			ex.printStackTrace();
			jsons.put("info", "failure");
		}
		return jsons;
	}

	// 重命名
	public JSONObject updateComponentName(JSONObject json) {
		JSONObject jsons = new JSONObject();
		int count = 0;
		try {

			// If hasRow is true and type is 1, isExists is returned; with any other type the
			// method reaches success without calling canUpdateRow. If hasRow is false, a node
			// carrying the new name goes to canUpdateRow, and false gives failure.
			if (queryDao.hasRow(json.getString("newName"), json.getString("oleName"), 1, json.getString("projectId"))) {
				if(json.getInt("type") == 1){
					jsons.put("info", "isExists");
					return jsons;
				}
			} else {
				TestCaseNode node = new TestCaseNode(json.getString("newName"));
				Boolean bl = queryDao.canUpdateRow(node, json.getString("oleName"), 1, json.getString("projectId"));
				if (!bl) {
					jsons.put("info", "failure");
					return jsons;
				}
			}
			jsons.put("info", "success");
		} catch (Exception e) {
			logger.error(e.getMessage());
			jsons.put("info", "failure");
		}
		return jsons;
	}
	
	// 加载组件环境数据
	public JSONArray loadRunEnviromentList(JSONObject json) {
		JSONArray filterArr = new JSONArray();// 结果
		try {
			// Each row is cast to Runner and gives label, id and resScript. The array is created
			// before the try, so errors return a partial or empty array, never null.
			List list = queryDao.listTables();
			if (list != null && list.size() > 0) {
				Runner runner = null;
				int len = list.size();
				for (int i = 0; i < len; i++) {
					JSONObject jsons = new JSONObject();
					runner = (Runner) list.get(i);
					jsons.put("label", runner.getName());
					jsons.put("id", runner.getId());
					jsons.put("resScript", runner.getResourceScript());
					filterArr.add(jsons);
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}
		return filterArr;
	}

	// 通过resource获取resource名称列表
	public JSONArray loadAllScriptNames(JSONObject json) {
		JSONArray jsonArr = new JSONArray();
		try {
			Vector v = queryDao.listHeaders(json.getString("runEnv"), json.getString("projectId")); // 加载resouce名列表
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					JSONObject jsons = new JSONObject();
					// The same list entry is sent as both the display name and the value.
					jsons.put("bashName", v.get(i));
					jsons.put("bashValue", v.get(i));
					jsonArr.add(jsons);
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}
		return jsonArr;
	}

	// 通过module名称获取data数据
	public JSONArray loadComponentData(JSONObject json) {

		JSONArray jsonArray = new JSONArray();

		try {
			Vector list = queryDao.fetchColumns(json.getString("modulename"), json.getString("path"), json.getString("projectId"));
			if (list != null && list.size() > 0) {
				for (Iterator it = list.iterator(); it.hasNext();) {
					JSONObject jsons = new JSONObject();
					// Each row holds at least three strings: data, value and desc.
					String str[] = (String[]) it.next();
					jsons.put("data", str[0]);
					jsons.put("value", str[1]);
					jsons.put("desc", str[2]);
					jsonArray.add(jsons);
				}

			}

		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}

		return jsonArray;
	}

	/**
	 * 加载组件参数,返回json格式数据
	 */
	public JSONArray loadComponentDesignInfo(JSONObject json) {
		JSONArray jsonArray = new JSONArray();

		try {
			Vector list = queryDao.readCells(json.getString("comId"), json.getString("projectId"));
			if (list != null && list.size() > 0) {
				// Same row layout as loadComponentData, plus a 1-based display index.
				int index = 1;
				for (Iterator it = list.iterator(); it.hasNext();) {
					JSONObject jsons = new JSONObject();
					String str[] = (String[]) it.next();
					jsons.put("index", index++);
					jsons.put("param", str[0]);
					jsons.put("value", str[1]);
					jsons.put("desc", str[2]);
					jsonArray.add(jsons);
				}

			}

		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}

		return jsonArray;
	}

	/**
	 * 重新设置组件参数数据
	 * 
	 * @param json
	 * @return
	 */
	public JSONObject reloadComponents(JSONObject json) {
		 
		JSONObject jsons = new JSONObject();
		try {
			// Passes directory, file name and the inherit value to setLimit; any exception,
			// including a missing key, becomes info=failure.
			queryDao.setLimit(json.getString("directory"), json.getString("fileName"),json.getInt("inherit"));
			jsons.put("info", "success");
			return jsons;
		} catch (Exception ex) {
			jsons.put("info", "failure");
			return jsons;
		}
	}

	public JSONObject getEmptyList(JSONObject json) {
		JSONObject jsons = new JSONObject();
		// info true means the first column of directory/filename.csv repeats; info is false when
		// no repeat is found, when the file is missing or when reading fails. The path uses a
		// forward slash rather than File.separator.
		File file = new File(json.getString("directory") + "/" + json.getString("filename") + ".csv");
		BufferedReader reader = null;
		try {
			if (file.exists()) {
				String tempString = null;
				Map map = new HashMap();
				reader = new BufferedReader(new FileReader(file));
				while ((tempString = reader.readLine()) != null) {
					String[] s = tempString.split(",");
					// 判断首列组件名称是否已经存在
					if (map.get(s[0]) != null) {
						// The finally block still closes the reader after this early return.
						jsons.put("info", true);
						return jsons;
					} else {
						map.put(s[0], 1);
					}
				}
			}
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}
		jsons.put("info", false);
		return jsons;
	}

	public JSONObject saveData(JSONObject json) {
		JSONObject jsons = new JSONObject();
		try {
			String param = json.getString("param");
			queryDao.updateRows(param, json.getString("comName"), json.getString("projectId"));
			jsons.put("info", "success");

		} catch (Exception ex) {
			logger.error(ex.getMessage());
			jsons.put("info", "failure");
		}
		return jsons;
	}
	
	public JSONObject updateComponentData(JSONObject jsonobj){

		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			
			Integer projectId = jsonobj.getInt("projectId");
			List dataList  = new ArrayList();

			JSONArray jsonArr = jsonobj.getJSONArray("detail");
			ComponentData detail = null;
			// Each detail entry becomes a ComponentData with its param id, description and read
			// type. Everything is saved in one call after the loop, so a bad entry anywhere aborts
			// before anything is saved.
			for(int i =0; i< jsonArr.size(); i++){
				JSONObject  jsons = jsonArr.getJSONObject(i);
				detail = new ComponentData();
				detail.setPkId(jsons.getInt("paramId"));
				detail.setDescription(jsons.getString("desc"));
				detail.setReadType(jsons.getInt("readValue"));
				dataList.add(detail);
			}
			
			componentService.saveDataItems(dataList,projectId);

		} catch (Exception ex) {
			 logger.error(ex.getMessage());
			 json.put("flag",false);
		}
		
		return json;
	}
	
	public JSONObject updateScript(JSONObject json){
		
		JSONObject jsons = new JSONObject();
		jsons.put("flag", true);

		try {
			String path = json.getString("path");
			String fileName =json.getString("fileName");
			String newScripFile=json.getString("script");
			// The new script text, the directory and the file name go to writeScriptFile, which
			// this class inherits, in that order.
			writeScriptFile(newScripFile, path,fileName);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			jsons.put("flag", false);
		}
		return jsons;
	}
	
	public JSONObject loadExtendsComList(JSONObject json){
		JSONObject jsons = new JSONObject();
		jsons.put("flag", true);
		
		try {
			
			String name = json.getString("extendsComsName");
			Integer projectId = json.getInt("projectId");
			
			// Each matching component is reported with its id, name, data name and runner id, so
			// the client can pick a component to extend.
			List list = componentService.listExtendComs(name, projectId);
			JSONArray array = new JSONArray();
			for(Iterator it = list.iterator() ;it.hasNext();){
				ComponentBean bean = (ComponentBean)it.next();
				JSONObject json2 = new JSONObject();
				json2.put("extendComId", bean.getPkId());
				json2.put("comsName", bean.getName());
				json2.put("dataName", bean.getDataName());
				json2.put("runnerId", bean.getRunnerId());
				array.add(json2);
			}
			jsons.put("returnInfo", array);
			
		} catch (Exception ex) {
			logger.info(ex.getMessage());
			jsons.put("flag", false);
		}
		
		return jsons;
	}
	
	// 删除条件
	public JSONObject deleteCheckInfo(JSONObject json) throws SQLException{
		JSONObject jsons = new JSONObject();
		jsons.put("flag", true);
		
		try {
			int projectId = json.getInt("projectId");
			int comId = json.getInt("comId");
					
			JSONArray jsonArr = json.getJSONArray("conIds");
			// The conId of each entry is collected and all are deleted in one call, scoped to the
			// component and the project.
			List list = new ArrayList(jsonArr.size());
			for(int i=0; i < jsonArr.size();i++){
				JSONObject jsonobj = jsonArr.getJSONObject(i);
				list.add(jsonobj.getInt("conId"));
			}

			componentService.deleteConditions(list,comId,projectId);
	
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			jsons.put("flag", false);
		}
		return jsons;
	}


	// 通过组件名称获取组件参数
	public JSONArray loadAllFieldsByComName(JSONObject json) throws Exception {

		JSONArray array = new JSONArray();
		TestCaseNode node = null;
		// There is no try block, so lookup errors reach the caller. The node found for comId
		// supplies the depth that is passed to searchRows together with comName.
		node  = queryDao.findTable(json.getString("comId"), json.getString("projectId"));

		int depth = node.getDepth();
		List<Map> list = queryDao.searchRows(json.getInt("projectId"), depth, json.getString("comName"));
		for (Iterator it = list.iterator(); it.hasNext();) {
			// Each row map supplies desc, code and index.
			Map rows = (Map) it.next();
			JSONObject json1 = new JSONObject();
			json1.put("desc", rows.get("desc"));
			json1.put("code", rows.get("code"));
			json1.put("index", rows.get("index"));
			array.add(json1);
		}
		return array;
	}
	
	
	/**
	 * 获取校验项列表
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public JSONArray loadComponentChecks(JSONObject json) throws Exception {
		
		JSONArray array = new JSONArray();
		TestCaseNode node = null;
		node  = queryDao.findTable(json.getString("comId"), json.getString("projectId"));
		// A node that is not found returns an empty array.
		if(node != null){
			int depth = node.getDepth();
			List<String[]> list = queryDao.listSorted(json.getInt("projectId"), depth);
			// Rows are parsed exactly as in buildCheckList: the condition is optional and the
			// check item is always split on a literal pipe.
			for(String[] strArr : list){
				JSONObject json1 = new JSONObject();
				json1.put("checkId", strArr[0]);
				json1.put("componentId", strArr[1]);
				json1.put("targetField", strArr[2]);
				
				if(CommonUtils.isBlankOrNull(strArr[3])){
					json1.put("conditionField", "");
					json1.put("con_index", "");
					json1.put("con_type", "");
				}else{
					String conditionField = strArr[3];
					String[] arr = conditionField.split(Pattern.quote("|"));
					json1.put("conditionField", arr[0]);
					json1.put("con_index",arr[1]);
					json1.put("con_type",arr[2]);
				}
				json1.put("condValue", strArr[4]);
				String checkItem = strArr[5];
				String[] arr2 = checkItem.split(Pattern.quote("|"));
				json1.put("checkField", arr2[0]);
				json1.put("res_index", arr2[1]);
				json1.put("checkMode", arr2[2]);
				json1.put("checkValue", strArr[6]);
				
				json1.put("con_value_index", strArr[7]);
				json1.put("res_value_index", strArr[8]);
				json1.put("hasCondition", strArr[9]);
				
				array.add(json1);
			}
			
		}
		
		return array;
	}

	// 保存检查项
	public JSONObject copyQuoteDict(JSONObject json) {
		
		ProjectTask task = new ProjectTask();
		JSONObject jsons = new JSONObject();
		
		String info = "success";
		String columnValues = "";
		String tableName = "";
		List list = null;
		
		try {
			
			// checkRange runs first with 0, the field id and the old items id; if it throws,
			// nothing is exported and info becomes failure.
			queryDao.checkRange(0, json.getInt("fieldId"), json.getInt("oldItemsId"));
			
			task.setRank(json.getInt("fieldId"));
			task.setDescription(json.getString("checkMode"));
			task.setOwner(json.getString("itemsName"));
			task.setDuration(json.getInt("itemsId"));
			// The title is the page size, with -tagFilter appended when the filter is not blank,
			// e.g. 20 and abc give 20-abc, while a blank filter gives 20.
			ResultHolder holder = itemDao.getMachineByPair(json.getInt("itemsId"), 0);
			int pageSize = holder.getPageSize();
			String tagFilter = holder.getTagFilter();
			String tmp = String.valueOf(pageSize);
			if(!CommonUtils.isBlankOrNull(tagFilter)){
				tmp =  pageSize + "-" + tagFilter;
			}
			task.setTitle(tmp);

			// Only in copy mode are the items' rows turned into a comma list of valueType=value
			// pairs, e.g. two rows give p1=3,p2=5; in any other mode the summary is an empty
			// string.
			if ("copy".equals(json.getString("checkMode"))) {

				list = itemDao.listMachineRows(json.getInt("itemsId"));
				for (int i = 0; i < list.size(); i++) {
					Map map = (Map) list.get(i);
					String pageName = map.get("valueType").toString();
					String pageNo = map.get("value").toString();
					if (CommonUtils.isBlankOrNull(columnValues)) {
						columnValues = pageName.concat("=").concat(pageNo + "");
					} else {
						columnValues = columnValues + "," + pageName.concat("=").concat(pageNo + "");
					}
				}
			}
			task.setSummary(columnValues);

			queryDao.exportRecord(task, json.getString("projectId"));
			
		} catch (Exception ex) {
			info = "failure";
			logger.debug(ex.getMessage());
			ex.printStackTrace();

		}
		jsons.put("info", info);
		return jsons;
	}

	
	
	public JSONObject deleteCopyQuote(JSONObject json){
		JSONObject jsons = new JSONObject();
		jsons.put("flag", true);
		
		try {
			
			JSONArray jsonArr = json.getJSONArray("ids");
			Integer projectId = json.getInt("projectId");
			List list = new ArrayList(jsonArr.size());
			for(int i=0 ;i< jsonArr.size();i++){
				JSONObject  jsonobj = jsonArr.getJSONObject(i);
				// Zero ids are left out of the list passed to deleteByIds.
				if(jsonobj.getInt("id") != 0){
					list.add(jsonobj.getInt("id"));
				}
			}

			componentService.deleteByIds(list, projectId);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			jsons.put("flag", false);
		}
		return jsons;
	}
	
	
	/**
	 * 返回空的模块数据
	 * @param json
	 * @return
	 */
	public JSONArray getModuleDataEmpty(JSONObject json){
		return new JSONArray();
	}
	
	/**
	 * 复制文件 
	 * @param json 包含oldPath和newPath
	 */
	public void copyFile(JSONObject json) {
		
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(json.getString("oldPath"));
			// A missing source does nothing. Otherwise the file is copied in chunks of up to 1024
			// bytes, replacing any existing file at newPath.
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(json.getString("oldPath")); // 读入原文件
				FileOutputStream fs = new FileOutputStream(json.getString("newPath")); // 复制文件名称
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			 // Failures are only logged with the source path; the caller gets no result either
			 // way.
			 logger.info("复制源文件路径："+json.getString("oldPath"));
		}
	}

	public static void main(String[] args) {
		System.out.println("");
	}

	public JSONObject importComponent(JSONObject jsonobject) throws Exception {

		JSONObject json = new JSONObject();
		json.put("info", "success");
		CellValueReader reader = new CellValueReader(); // 单元格读取器
		FileInputStream fin = null;
		HSSFWorkbook workbook = null;
		HSSFSheet sheet = null;
		HSSFRow firstRow = null;
		HSSFRow row = null;

		// Opened outside any try, so a missing file or a workbook HSSF cannot read throws to the
		// caller; HSSFWorkbook reads the binary .xls format.
		fin = new FileInputStream(new File(jsonobject.getString("filePath")));

		workbook = new HSSFWorkbook(fin);
		workbook.getNumberOfSheets();
		int currentSheetIndex = 0; // 当前读取的sheet索引
		Map record = null;

		// 以下变量用于判断导入文件是否有重复数据
		Map filePathMap = queryDao.getRowMap(jsonobject.getInt("projectId"));
		// comGroupMap holds the project's existing group paths and comMap its existing component
		// paths; rows matching either are rejected or not re-created.
		Map comGroupObjMap = (Map)filePathMap.get("comGroupMap");
		Map comMap = (Map)filePathMap.get("comMap");

		// filePathMap is reused for the groups this file adds, keyed by path.
		filePathMap = new HashMap();//key:filePath(值); value:record
		List filePathNameList = new ArrayList();//所有组件分类的路径名字
		Map comFieldValueObjMap = new HashMap();//key:组件路径; value:record
		
		List attributeList = new ArrayList(); // 存放组件属性值
		List parameterList = new ArrayList(); // 存放模块参数值
		List dataItemsList = new ArrayList(); // 存放数据参数项
		
		JSONArray errorJsonArr = new JSONArray();//存放错误信息
		
		// pseudoId grows by one per present sheet row and links rows: a data item's parentId is
		// the pseudoId of the same row, which is also the pseudoId of any parameter on that row.
		int pseudoId = 0;
		sheet = workbook.getSheetAt(currentSheetIndex); // 新建Sheet对象
		firstRow = sheet.getRow(0); // 标题行
	
		String title = null;
		List attNameList = new ArrayList(); //存放属性名称
		// Header cells are scanned from column 0 until one matches the marker title; columns after
		// index 3 before that marker are attribute names. The fixed indexes used later (parameter
		// at 7 to 10, data item at 11 and 12) match a sheet whose marker is in column 7, i.e.
		// three attribute columns.
		for (int i = 0;; i++) {
			title = reader.formatCell(firstRow.getCell(i)).trim();
			if("参数序号".equals(title)){    //如果标题头部是"参数序号"表示已经遍历过所有属性名称
				break;
			}
			if(i > 3){
				attNameList.add(title);
			}
		}
		
		Map paramMap = new HashMap();
		paramMap.put("attNameList", attNameList);
		paramMap.put("projectId", jsonobject.get("projectId"));
		// The attribute-name list, the project and the filterId set in the constructor are sent to
		// transformRow, which returns a map from attribute name to attribute id.
		paramMap.put("module_type", filterId);

		//key:属性名称 value:组件属性id
		Map comAttValueObjMap = queryDao.transformRow(paramMap);
		
		String currentComPath = "";
		int currentRowIndex = 1;
		
		//sheet的总行数
		int rows = sheet.getLastRowNum() + 1;
		for (currentRowIndex = 1; currentRowIndex <= rows; currentRowIndex++) { //循环 每行记录

			String[] recordArr = null; 
			row = sheet.getRow(currentRowIndex); // 新建行对象
			// A missing row is skipped before pseudoId is incremented, so pseudoIds count only
			// present rows.
			if (row == null)
				continue; // 如果行为空则进入下一次循环
			//判断分类路径是否为空
			HSSFCell cellA = row.getCell(0);
			String celAText = cellA == null ? "" : reader.formatCell(cellA).trim();
			if (!"".equals(celAText)) {
				// Every prefix of the slash-separated group path is registered once when neither
				// this file nor the project already has it, e.g. A/B/C yields A, A/B and A/B/C.
				// Each record holds its last segment as groupName, the full prefix as path, and -1
				// for id and parentId.
				String []  pathArr = celAText.split("/");
				if (!"".equals(pathArr)) {
					String tempParentPath = "";
					for(int k = 0; k < pathArr.length; k++){
						if(k == 0){
							tempParentPath = pathArr[k];
						}else{
							tempParentPath = tempParentPath + "/" +pathArr[k];
						}
						
						//判断组件分类是否存在
						if(!filePathMap.containsKey(tempParentPath) && !comGroupObjMap.containsKey(tempParentPath)){
							record = new HashMap();
							record.put("id", -1);
							record.put("groupName", pathArr[k]);
							record.put("parentId", -1);
							record.put("level", 0);//0分类级别
							record.put("type", 2);
							record.put("path", tempParentPath);
							
							filePathMap.put(tempParentPath, record);
							filePathNameList.add(tempParentPath);
						}
					}
				}
			}
			
			// 属性/参数表里共有13个需填列
			recordArr = new String[13];
			// Thirteen columns are read; missing cells become empty strings, so later tests
			// compare against "".
			for (int i = 0; i < recordArr.length; i++) {
				HSSFCell cell = row.getCell(i);
				recordArr[i] = cell == null ? "" : reader.formatCell(cell);
			}

			// A non-empty first column starts a new component whose path is the group path plus
			// the name, e.g. A/B and Pay give A/B/Pay; later rows with an empty first column
			// attach their parameters to this path.
			if (!"".equals(recordArr[0])) {
				currentComPath = recordArr[0].concat("/").concat(recordArr[1]);
				if(comFieldValueObjMap.containsKey(currentComPath) || comMap.containsKey(currentComPath)){	//组件有重复项					
					record = new HashMap();
					record.put("type", 0);
					record.put("line", currentRowIndex + 1);
					errorJsonArr.add(record);
					if(errorJsonArr.size() > 5){
						break;
					}
				}
				
				
				record = new HashMap();
				record.put("parentPath", recordArr[0]);
				record.put("moduleName", recordArr[1]);
				record.put("version", recordArr[2]);
				record.put("desc", recordArr[3]);
				record.put("parentId", -1);
				record.put("level", 1);//1叶子节点
				record.put("type", 2);
							
				comFieldValueObjMap.put(currentComPath, record);
							
			
				// One attribute record per mapped attribute: the id is found by name, and the
				// value by position from column 3+h, so the first attribute reads column 4.
				for (int h = 1; h <= comAttValueObjMap.size(); h++) {
					String attName = (String)attNameList.get(h -1);			//属性名称
					Object attId = comAttValueObjMap.get(attName);	
					
					record = new HashMap();
					record.put("attributeId", attId);
					record.put("value", recordArr[3 + h]);
					record.put("comPath", currentComPath);
					attributeList.add(record);
				}
			

				// 保存一条参数记录
				if (!"".equals(recordArr[7])) {
					// A parameter on the component's own row is stored with the current pseudoId
					// and component path.
					record = new HashMap();
					record.put("pseudoId", pseudoId);
					record.put("no", recordArr[7]);
					record.put("name", recordArr[8]);
					record.put("value", recordArr[9]);
					record.put("desc", recordArr[10]);
					record.put("comPath", currentComPath);
					parameterList.add(record);
				}

					
				// 保存一条数据参数项记录
				if (!"".equals(recordArr[12])) {
					// A data item is added only when column 12 has a value; column 11 supplies its
					// name.
					record = new HashMap();
					record.put("name", recordArr[11]);
					record.put("value", recordArr[12]);
					record.put("parentId", pseudoId);
					dataItemsList.add(record);
				}
			}

			// 处理参数部分，
			// 当属性部分为空而当前参数部分不为空时，读取的是参数以及数据参数项数据。
			if ("".equals(recordArr[0]) && (!"".equals(recordArr[7]))) {
				// A row with an empty first column but a parameter number continues the last
				// component, adding a parameter and, when column 12 is set, a data item.
				record = new HashMap();
				record.put("no", recordArr[7]);
				record.put("name", recordArr[8]);
				record.put("value", recordArr[9]);
				record.put("desc", recordArr[10]);
				record.put("comPath", currentComPath);
				record.put("pseudoId", pseudoId);
				parameterList.add(record);
				// 只有当存在数据信息时才去添加数据参数项记录
				if (!"".equals(recordArr[12])) {
					record = new HashMap();
					record.put("name", recordArr[11]);
					record.put("value", recordArr[12]);
					record.put("parentId", pseudoId);
					dataItemsList.add(record);
				}
			}
			pseudoId = pseudoId + 1;
		}
		
		// Only with no errors is everything passed to isRowChanged in one map; there comMap holds
		// this file's new components while comGroupObjMap holds the existing groups. A false
		// result sets info to failder.
		if (errorJsonArr.size() == 0) { // 没有错误，则用来保存数据
			record = new HashMap();
			record.put("projectId", jsonobject.get("projectId"));
			record.put("comGroupObjMap", comGroupObjMap);
			record.put("comMap", comFieldValueObjMap);
			record.put("filePathNameList", filePathNameList);
			record.put("filePathMap", filePathMap);
			record.put("attributeList", attributeList);
			record.put("parameterList", parameterList);
			record.put("dataItemsList", dataItemsList);
			boolean changed = queryDao.isRowChanged(record);
			if (!changed) {
				// info uses the value failder for both a rejected save and rows with errors; the
				// error lines are sent only in the second case.
				json.put("info", "failder");
			}
		} else {
			json.put("jsonArr",errorJsonArr);
			json.put("info", "failder");
		}
		
		return json;
	}

	public JSONObject createScriptFile(JSONObject jsonobject) {
		JSONObject json = new JSONObject();
		try {
			// On failure info is failder and flag is absent; success sets both flag and info.
			componentService.createScriptFile(jsonobject);
			json.put("flag", true);
			json.put("info", "success");
		} catch (Exception e) {
			json.put("info", "failder");
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取组件列表信息
	 * 
	 * @param jsonobject
	 * @return
	 */
	public JSONObject getComByAttribute(JSONObject jsonobject) {
		JSONObject jsons = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		List list=null;
		try {
			// The fields match toJson, except that parentId is added and tier and extendsComId are
			// left out. On failure the reply has neither jsonArr nor flag.
			list = componentService.listByJson(jsonobject);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ComponentBean cbean = (ComponentBean) list.get(i);
				JSONObject json = new JSONObject();
				json.put("id", cbean.getPkId());
				json.put("runId", cbean.getRunnerId());
				json.put("desc", cbean.getDescription());
				json.put("groupName", cbean.getGroupName());
				json.put("name", cbean.getName());
				json.put("spcritName", cbean.getScriptName());
				json.put("dataName", cbean.getDataName());
				json.put("version", cbean.getVersion());
				json.put("createUser", cbean.getCreateUser());
				json.put("createDate", cbean.getCreateDate());
				json.put("parentId", cbean.getParentId());
				json.put("level", cbean.getLevel());
				json.put("type", cbean.getType());

				jsonArr.add(json);
			}
			jsons.put("jsonArr", jsonArr);
			jsons.put("flag", true);
			
			return jsons;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return jsons;
	}

	public JSONObject downLoadScriptionFile(JSONObject json) {
 
		JSONObject jsons = new JSONObject();
		File file = null;
		String path = json.getString("path").concat(File.separator);
		String tempFile = json.getString("tempFile").concat(File.separator);
		String comId = json.getString("comId");
		json.getString("lang");
		Integer projectId = json.getInt("projectId");
		
		// comId is parsed outside any try, so a non-numeric value throws NumberFormatException to
		// the caller.
		ComponentBean comBean = componentService.getComponent(Integer.parseInt(comId), projectId);
		if (comBean == null) {
			jsons.put("flag", false);
			jsons.put("errorInfo", "组件下载失败！");
			return jsons;
		}else{
			// Each download gets its own directory under tempFile, named by System.nanoTime, and
			// the zip is written beside it under the same name plus .zip.
			String outDirPath = tempFile+System.nanoTime();
			File outDir = new File(outDirPath);
			File zipFile = new File(outDirPath.concat(".zip"));
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			file = null;
			// Files come from path/<dataName>/. When that directory is missing, list() returns
			// null, the loop throws inside the try, and the reply reports the download failure.
			file = new File(path.concat(comBean.getDataName().concat(File.separator)));
			String [] filenames = file.list();
			String zipPath = null;
			String oldPath = "";
			File newFile = null;
			
			try {
				for (String fn : filenames) {
					zipPath = outDir.getAbsolutePath().concat(File.separator).concat(fn);
					newFile = new File(zipPath);
					
					oldPath = file.getAbsolutePath().concat(File.separator).concat(fn);
					
					writeFileBytes(new File(oldPath), newFile);
				}
				
				// The data file path/<dataName>.xml is copied beside the other files, so a
				// component without it fails the download.
				writeFileBytes(new File(path.concat(comBean.getDataName()).concat(".xml")), new File(outDir.getAbsolutePath().concat(File.separator).concat(comBean.getDataName()).concat(".xml")));
				
				// 压缩文件
				zipDirectory(outDir, zipFile);
				
				jsons.put("flag", true);
				jsons.put("outDir",outDir.getAbsolutePath());
	        	jsons.put("zipPath",zipFile.getAbsolutePath());
	        	// The zip bytes are returned inline under data, together with both temporary
	        	// paths; this method deletes neither.
	        	jsons.put("data", readFileBytes(zipFile));
			} catch (Exception e) {
				jsons.put("flag", false);
				jsons.put("errorInfo", "组件下载失败！");
				e.printStackTrace();
			}
		}
		
		return jsons;
	}
		
	/**
	 * 
	 * @param srcFile
	 *            待压缩的源文件夹
	 * @param desFile
	 *            压缩后的文件
	 */
	private void zipDirectory(final File srcFile, final File desFile)
			throws Exception {

		if (!desFile.exists()) {
			desFile.createNewFile();
		}

		OutputStream ouputS = null;
		/**
		 * zip的输出流
		 */
		ZipOutputStream zipOS = null;
		// Entries start with an empty prefix, so their names are relative to srcFile, e.g.
		// srcFile/a.bsh becomes entry a.bsh. Closing the ZipOutputStream writes the archive's
		// central directory.
		ouputS = new BufferedOutputStream(new FileOutputStream(desFile));
		zipOS = new ZipOutputStream(ouputS);

		// 压缩文件
		addToZip(zipOS, srcFile.getAbsolutePath(), "");
		zipOS.flush();
		ouputS.flush();
		zipOS.close();
		ouputS.close();
	}

	/**
	 * 压缩单个文件或文件夹
	 * 
	 * @param zos
	 *            压缩zip的输出流
	 * @param path
	 *            压缩的路径包括该文件或文件夹
	 * @param org
	 *            当前要压缩的文件或文件夹在压缩包中的路径
	 * @throws Exception
	 */
	private void addToZip(final ZipOutputStream zos, final String path,
			String org) throws Exception {

		File file = new File(path);
		if (file.isDirectory()) {
			// A separator is appended only to a non-empty prefix, so file x in subdirectory sub
			// becomes entry sub plus File.separator plus x. An empty directory adds no entry.
			org += org.length() == 0 ? "" : File.separator;
			File[] fileArray = file.listFiles();
			for (int c = 0; c < fileArray.length; c++) {
				addToZip(zos, fileArray[c].getPath(), org + fileArray[c].getName());
			}
		} else {// 压缩文件
			// 数据缓冲区
			final byte[] BUFFER = new byte[2048];
			int read = -1;
			// Each plain file becomes one entry, copied in chunks of up to 2048 bytes.
			zos.putNextEntry(new ZipEntry(org));
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			while (-1 != (read = is.read(BUFFER, 0, BUFFER.length))) {
				zos.write(BUFFER, 0, read);
			}
			is.close();
			zos.flush();
		}

	}

	private byte[] readFileBytes(File srcFile) throws IOException{
		
		InputStream in =new BufferedInputStream(new FileInputStream(srcFile));
		byte content[] = new byte[in.available()];
		in.read(content);
		in.close();
		return content;
	}
	
	private void writeFileBytes(File srcFile, File desFile) throws IOException {
		// Reads the source into memory, then writes it to desFile, replacing any existing content.
		InputStream in =new BufferedInputStream(new FileInputStream(srcFile));
		byte tmp[] = new byte[in.available()];
		in.read(tmp);
		in.close();
		
		OutputStream out =new BufferedOutputStream(new FileOutputStream(desFile));
		out.write(tmp);
		out.flush();
		out.close();
	}
	
	public JSONObject toEditScriptByAr(JSONObject json) {

		JSONObject jsons = new JSONObject();
		// FileServer is taken as a singleton, so every call registers with the same server
		// instance.
		FileServer bmp = FileServer.getInstance();
		Integer projectId = json.getInt("projectId");
		Integer pkId = json.getInt("pkId");
		ComponentBean bean = componentService.getComponentBean(pkId, projectId);
		if (bean == null) {
			jsons.put("flag", false);
			return jsons;
		}
		String path = json.getString("path");
		String clientIp = json.getString("clientIp");
		// resultStr holds the registration result for the stored data and script names and the
		// client address; on success no flag key is set.
		jsons.put("resultStr", bmp.registerAutoRun(path, bean.getDataName(), bean.getScriptName(), clientIp));
		return jsons;
	}
}
