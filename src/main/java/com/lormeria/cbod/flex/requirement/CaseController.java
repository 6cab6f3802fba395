/*
 * Maps JSON requests onto calls to a CaseService2 and packs the results into JSON replies,
 * covering the case tree, dependency components, steps and input/output arguments, groups and
 * cases, reviews, statistics and Excel import settings. Most replies carry a boolean "flag" and,
 * on failure, an "errorInfo" code, because most methods catch exceptions instead of throwing them.
 * The service is fetched once per instance from the DataServices singleton and shared by every
 * method. Import settings travel in a ChartData whose generic fields are reused for spreadsheet
 * layout values. saveCaseImportConfig writes that ChartData through writeConfigXml to
 * <path>/<projectId>.xml, and getCaseImportConfig, loadConfig and importCase read the same file
 * back through readConfigXml, so the two XML methods must agree on element names and order.
 */
package com.lormeria.cbod.flex.requirement;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.excel.TestCaseWorkbook;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.CaseService2;
import com.lormeria.cbod.flex.dao.impl.CaseFileStore;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.CaseHandler;
import com.lormeria.cbod.rptdata.ChartData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class CaseController extends ReviewHandler implements CaseHandler {

	Logger logger = Logger.getLogger(CaseController.class);
	/**
	 * Obtained once when the instance is built; every service call below goes through this
	 * reference, and subclasses see it because it is protected.
	 */
	protected CaseService2 caseService = DataServices.getInstance().getAccountDao();
	CaseFileStore helper = new CaseFileStore();
	
	public CaseController(){
		// filterId is inherited from ReviewHandler; queryAttributeValue passes this value as the
		// first argument of queryAttributeValues.
		this.filterId = 4;
	}

	
	// list all case tree data
	public JSONArray loadCaseTree(JSONObject jason) {
		// Stays null when listCaseTree throws, so callers get null rather than an empty array on
		// failure.
		JSONArray arr = null;
		try {
			arr = caseService.listCaseTree(jason);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return arr;
	}
	
	/**
	 * flag starts true and is switched to false only when reading projectId or parentId, or
	 * loading the subtree, throws; on success returnInfo holds what loadSubtree returned for that
	 * parent within the project.
	 */
	public JSONObject getChildrenByParentId(JSONObject jason){
		int itemId = 0;
		JSONObject resultObj = new JSONObject();
		resultObj.put("flag", true);
		try {
			int projectId = jason.getInt("projectId");
			itemId = jason.getInt("parentId");
			resultObj.put("returnInfo",caseService.loadSubtree(itemId,projectId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			resultObj.put("flag",false);
		}
		return resultObj;
	}
	
	public JSONObject exportQCCase(JSONObject jason){
		JSONObject resultObj = new JSONObject();
		try {
			// Any failure outside the inner try, including a missing projectId, modultype, tier,
			// filePath or parentPath key, ends in flag false with no errorInfo.
			Integer projectId = jason.getInt("projectId");
			Integer modultype = jason.getInt("modultype");
			// Selects the cases under the given tier; the third argument is passed as an empty
			// string.
			List<Map<String,Object>> filterRs = caseService.queryCasesByTier(projectId,jason.getString("tier"),
					"");
			String leveltype = "";
			List<String> titleList = new ArrayList<String>();
			// A missing or malformed detail array is only printed here, so the export still runs
			// with whatever titles and ids were gathered before the failure.
			try {
				JSONArray jsonarr = jason.getJSONArray("detail");
				int rows = jsonarr.size(); 
				JSONObject obj  = null;
				String itemName = null;
				// Each detail entry adds its abName to the column titles and its id to a
				// comma-joined list in the same order; entries with ids 3 and 7 give leveltype
				// "3,7".
				for(int i = 0; i < rows ; i ++){
					obj = jsonarr.getJSONObject(i);
					itemName = obj.getString("abName");
					titleList.add(itemName);
					if(!leveltype.equals("")){
						leveltype = leveltype + ",";
					}
					leveltype = leveltype + obj.getString("id");
				}
			} catch (Exception e) {
					e.printStackTrace();
			}
			
			// The attribute values returned for these ids are turned into column names just below.
			List<?> at = caseService.queryAttributes(projectId,modultype,
					leveltype);
			String attribut = "";
			// Each value becomes "attribute_" plus the value, joined with commas: values 2 and 5
			// give "attribute_2,attribute_5", and an empty list leaves an empty string.
			for(int i = 0 ; i < at.size() ; i ++){
				if(!attribut.equals("")){
					attribut += ",";
				}
				attribut +=  "attribute_"+at.get(i) ;
			}
					
			TestCaseWorkbook caseExcelImporter = new TestCaseWorkbook();
			String filePath = jason.getString("filePath");
			String parentPath = jason.getString("parentPath");
			// The workbook writes the export itself and is handed the service as well as the
			// cases, titles and attribute columns.
			caseExcelImporter.exportQualityCenter(filterRs,filePath, parentPath,
					titleList,attribut,projectId,caseService);
			resultObj.put("flag",true);
		} catch (Exception e) {
			resultObj.put("flag",false);
			e.printStackTrace();
		}
		return resultObj;
	}
	
	public JSONArray queryTestCaseDepend(JSONObject jason){
		// Stays null when the service throws; queryComList depends on that and turns the resulting
		// failure into an empty array.
		JSONArray arr = null;
		try {
			arr = caseService.listCaseNodes(jason);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return arr;
	}
	
	public JSONArray loadAll() {
		// Always returns null.
		return null;
	}
	public JSONObject addDependCom(JSONObject jason) {
		JSONObject resultObj = new JSONObject();
		resultObj.put("flag",true);
		try {
			// The dependency component is assembled from the request; case_clazz is stored through
			// setName and descp through setDescription.
			Allcase cs = new Allcase();
			cs.setProjectId(jason.getInt("projectId"));
			cs.setCaseName(jason.getString("case_name"));
			cs.setName(jason.getString("case_clazz"));
			cs.setDependRole(jason.getString("dependRole"));
			cs.setTableName(jason.getString("tableName"));
			cs.setDescription(jason.getString("descp"));
			cs.setFkComId(jason.getInt("fk_com_id"));
			
			// A blank oldComName means a new component is added; any other value means the
			// component with that name is updated, as chosen further down.
			String oldComName = jason.getString("oldComName");
			// Checked before anything is written: if the service reports the name as taken, the
			// method returns at once with com_depend_name_exist.
			if (caseService.dependComExists(cs.getTableName(), cs.getCaseName(), oldComName,
					cs.getProjectId())) {
				resultObj.put("flag", false);
				resultObj.put("errorInfo", "com_depend_name_exist");
				return resultObj;
			}
			List<String> dependList = new ArrayList<String>();
			String dependCom = jason.getString("dependCom");
			// dependCom is a comma-separated list; "A,B" gives the list [A, B], and a blank value
			// gives an empty list.
			if(!CommonUtils.isBlankOrNull(dependCom)){
				String[] args = CommonUtils.tokenize(dependCom,",");
				for(int i = 0;i < args.length;i ++){
					dependList.add(args[i]);
				}
			}
			// Fetched before the branch so both the update and the add path receive the same list.
			List otherDepends = caseService.queryOtherDepends(
					cs.getCaseName(), cs.getFkComId(),
					cs.getProjectId());
			if (!CommonUtils.isBlankOrNull(oldComName)) {
				caseService.updateDependCom(cs, oldComName, dependList,
						otherDepends);
			} else {
				caseService.addDependCom(cs, dependList, otherDepends);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			// Any failure, including a missing request key, ends in add_depend_com_fail.
			resultObj.put("flag", false);
			resultObj.put("errorInfo", "add_depend_com_fail");
		}
		return resultObj;
	}
	public JSONObject deleteDependCom(JSONObject jason) {
		JSONObject resultObj = new JSONObject();
		resultObj.put("flag",true);
		try {
			JSONArray jsArr = jason.getJSONArray("caseNames");
			List<String> caseNames = null;
			// caseNames stays null for an absent or empty array, in which case the service is
			// never called and flag true is returned.
			if(jsArr!=null && jsArr.size()>0){
				caseNames = new ArrayList<String>();
				for (int i = 0; i < jsArr.size(); i++) {
					// Each array entry must be an object holding caseName.
					caseNames.add(jsArr.getJSONObject(i).getString("caseName"));
				}
			}
			if(caseNames!=null){
				// tableName and projectId are only read when there is something to delete.
				String tabName = jason.getString("tableName");
				Integer projectId = jason.getInt("projectId");
				caseService.deleteDependComs(tabName,projectId,caseNames);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			resultObj.put("flag", false);
			resultObj.put("errorInfo", "delete_dependCom_fail");
		}
		return resultObj;
	}	
	
	public JSONObject refreshDependCom(JSONObject jason) {
		JSONObject resultObj = new JSONObject();
		resultObj.put("flag",true);
		try {
			JSONArray caseArray = jason.getJSONArray("detail");
			int projectId = jason.getInt("projectId");
			// An absent or empty detail array does nothing and still returns flag true.
			if(caseArray !=null && caseArray.size()>0){
				JSONObject ob = null;
				Map relationMap = new HashMap();
				List<String> caseNames = new ArrayList<String>();
				for (int i = 0; i < caseArray.size(); i++) {
					ob = caseArray.getJSONObject(i);
					caseNames.add(ob.getString("caseName"));
					// relationMap caches other depends per fk_com_id, so the service is asked only
					// for the first case carrying each id; cases with ids 4, 4 and 9 cause two
					// queries, and the second case with id 4 reuses the list fetched with the
					// first one's caseName.
					if(relationMap.get(ob.getInt("fk_com_id"))==null){
						List relations =  caseService.queryOtherDepends(
								ob.getString("caseName"), ob.getInt("fk_com_id"),
								projectId);
						relationMap.put(ob.getInt("fk_com_id"),relations);
					}
				}
				// The whole request, every case name in order and the per-id relations go to the
				// service in one call.
				caseService.refreshCases(jason, caseNames, relationMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			resultObj.put("flag", false);
			resultObj.put("errorInfo", "reflesh_fail");
		}
		return resultObj;
	}
	
	/**
	 * load  steps info
	 *  
	 */
	public JSONArray loadSteps(String tableName, int projectId) throws SQLException{
		// Returns null when the service returns null and an empty array for an empty list;
		// otherwise each ManualCase becomes an object with seq, step, result and description.
		List<ManualCase> caseList = caseService.querySteps(tableName,
				projectId);
		JSONArray steps = null;
		if(caseList==null) return steps;
		steps = new JSONArray();
		for(ManualCase cs : caseList){
			JSONObject ob = new JSONObject();
			ob.put("seq", cs.getSequence());
			ob.put("step", cs.getStep());
			ob.put("result", cs.getExpectedResult());
			ob.put("description", cs.getDescription()); 
			steps.add(ob);
		}
		return steps;
	}
	/**************************************************************************
	 * load  steps's data info
	 *  
	 */
	public JSONArray loadArguments(String tableName, int type,
			int projectId) throws SQLException {
		// Same null convention as loadSteps; no filtering happens here, so every argument the
		// service returns for this type appears in its order.
		List<Argument> arguments = caseService.queryArguments(tableName, type,
				projectId);
		JSONArray arrs = null;
		if (arguments == null)
			return arrs;
		arrs = new JSONArray();
		JSONObject ob = null;
		for (Argument cs : arguments) {
			ob = new JSONObject();
			ob.put("ioName", cs.getName());
			ob.put("ioDesc", cs.getDescription());
			ob.put("ioValue", cs.getValue());
			ob.put("ioAssign", cs.getAssign());
			ob.put("dpId", cs.getDataPortId());
			ob.put("dpValue", cs.getDataportValue());
			arrs.add(ob);
		}
		return arrs;
	}
	/**************************************************************************
	 * load  case steps's info
	 *  
	 */
	public JSONObject queryCaseDesignInfo(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			int projectId = jason.getInt("projectId");
			int caseId = jason.getInt("caseId");
			// If no case is found, the next line throws and the reply becomes load_step_fail.
			Allcase cs = caseService.getCase(caseId,projectId);
			obj.put("stepList", loadSteps(cs.getTableName(), projectId));
			// Type 5 is the argument type that saveCaseData stores, so dataList shows what that
			// method saved.
			obj.put("dataList", loadArguments(cs.getTableName(),5,
					projectId));
			obj.put("precondition", cs.getPrecondition());
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", "load_step_fail");
			logger.error(e.getMessage());
		}
		return obj;
	}
	/**************************************************************************
	 * load  case attribute values
	 *  
	 */
	public JSONObject queryAttributeValue(JSONObject jason) {
		JSONObject object = new JSONObject();
		object.put("flag",true);
		try {
			int itemId = jason.getInt("caseId");
			int projectId = jason.getInt("projectId");
			// The inherited filterId is passed through unchanged; valueList holds whatever object
			// the service returns.
			Object acl = caseService.queryAttributeValues(filterId,
					projectId, itemId);
			object.put("valueList", acl);
		} catch (Exception e) {
			object.put("flag", false);
			object.put("errorInfo", "load_attributeValue_fail");
			logger.error(e.getMessage());
		}
		return object;
	}
	/**************************************************************************
	 * save case STEP info
	 *  jason includes  caseId,projectId,userName,precondition,detail
	 * 
	 */
	public JSONObject addManualCase(JSONObject jason) {
		JSONObject obj = new JSONObject();
		try {
			List<ManualCase> stepList = null;
			// Reading any of these keys throws when it is missing, which yields add_step_fail.
			Integer caseId =jason.getInt("caseId");
			Integer projectId =jason.getInt("projectId");
			String userName =jason.getString("userName");
			Allcase cs = caseService.getCase(caseId,projectId);
			// When the case does not exist, nothing is saved and the reply still reports flag
			// true.
			if(cs!=null){
				cs.setPrecondition(jason.getString("precondition"));
				// Steps keep the order of the detail array; no sequence number is set here.
				JSONArray js = JSONArray.fromObject(jason.get("detail"));
				if(js!=null){
					JSONObject ob = null;
					ManualCase stm = null;
					stepList = new ArrayList<ManualCase>();
					for(Iterator iter = js.iterator();iter.hasNext();){
						ob = (JSONObject) iter.next();
						stm = new ManualCase();
						// Each text field goes through trimOrDefault with a single space as the
						// default.
						stm.setStep(CommonUtils.trimOrDefault(ob.getString("step"), " "));
						stm.setExpectedResult(CommonUtils.trimOrDefault(ob.getString("expectedResult"), " "));
						stm.setDescription(CommonUtils.trimOrDefault(ob.getString("description"), " "));
						stepList.add(stm);
					}
				}
				// The case already carries the new precondition, so steps and precondition reach
				// the service in one call.
				caseService.saveSteps(cs ,stepList,userName);
			}
			obj.put("flag", true);
		} catch (Exception e) {
			obj.put("flag", false);
			logger.error(e.getMessage());
			obj.put("errorInfo", "add_step_fail");
		}
		return obj;
	}
	/**
	 * Add new Input ,Output ,Default argument
	 *          jason includes  oldName,type,paramDesc,paramValue,paramName,tableName,
	 *          projectId,caseId
	 * 
	 */
	public JSONObject addIOArg(JSONObject jason) {
		JSONObject obj = new JSONObject();
		try {
			// type selects how the argument list is built below; tableName, oldName and caseId are
			// passed to the service unchanged.
			int type = jason.getInt("type");
			String paramDesc = jason.getString("paramDesc");
			String paramValue = jason.getString("paramValue");
			String paramName = jason.getString("paramName");
			String tableName = jason.getString("tableName");
			int projectId = jason.getInt("projectId");
			String oldName = jason.getString("oldName"); 
			int caseId = jason.getInt("caseId");
			//--判断名称存在？
			if ((type != 3 && type != 2) && caseService.ioNameExists(jason)) {
				obj.put("flag", false);
				obj.put("errorInfo", "ioName_exist");
				return obj;
			}
			List<Argument> args = new ArrayList<Argument>();
			JSONObject ob = null;
			Argument arg = null;
			// Type 0 yields one argument per entry of the paramAssign JSON array, all sharing
			// paramName, paramDesc and paramValue and differing only in the entry's caseArgument;
			// a blank paramAssign yields an empty list.
			if (type == 0) { 
				String paramAssign = jason.getString("paramAssign");
				if (!CommonUtils.isBlankOrNull(paramAssign)) {
					JSONArray js = null;
					js = JSONArray.fromObject(paramAssign);
					for (Iterator iter = js.iterator(); iter.hasNext();) {
						ob = (JSONObject) iter.next();
						arg = new Argument(paramName, ob.getString("caseArgument"),
								paramDesc,paramValue);
						arg.setDescription(paramDesc);
						arg.setType(type);
						args.add(arg);
					}
				}
			} else if (type == 1) {
				// Types 1 and 3 each yield exactly one argument built from paramName, paramValue
				// and paramDesc.
				arg = new Argument(paramName,paramValue, paramDesc, null);
				arg.setType(type);
				args.add(arg);
			}else if(type == 3){
				arg = new Argument(paramName,paramValue,paramDesc, null);
				arg.setType(type);
				args.add(arg);
			}else { 
				// Every other type, type 2 included, yields one argument per paramAssign entry,
				// taking name and value from the entry and only the description from the request.
				String paramAssign = jason.getString("paramAssign");
				if (!CommonUtils.isBlankOrNull(paramAssign)) {
					JSONArray js = null;
					js = JSONArray.fromObject(paramAssign);
					for (int i = 0 ; i < js.size() ;i ++) {
						ob = (JSONObject) js.get(i);
						arg = new Argument(ob.getString("name"),"",
								"",ob.getString("value")); 
						arg.setDescription(paramDesc);
						arg.setType(type);
						args.add(arg); 
					}
				}
			}
			// The list may be empty here, for example when paramAssign is blank; the service still
			// receives the call.
			caseService.addIoArguments(args, type, projectId,tableName,caseId,oldName);
			obj.put("flag", true);
		} catch (SQLException e) {
			obj.put("flag", false);
			obj.put("errorInfo", "add_io_error");
			logger.error(e.getMessage());
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", "add_io_error");
			logger.error(e.getMessage());
		}
		return obj;
	}
	
	/**
	 * List the arguments of one type
	 *    jason includes tableName, type, projectId
	 * 
	 */
	public JSONArray getIOArg(JSONObject jason) {
		// Starts as an empty array for the failure case, but a null from loadArguments is returned
		// as null.
		JSONArray arr = new JSONArray();
		try {
			arr = loadArguments(jason.getString("tableName"), jason.getInt("type"),
					jason.getInt("projectId"));
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return arr;
	}
	
	public JSONObject removeIOArg(JSONObject jason) {
		JSONObject object = new JSONObject();
		object.put("flag",true);
		try {
			int type = jason.getInt("type");
			JSONArray arrs = jason.getJSONArray("paramNameArr");
			String tableName = jason.getString("tableName");
			int projectId = jason.getInt("projectId");
			int caseId = jason.getInt("caseId");
			JSONObject ob = null;
			Argument ag = null;
			// Each entry of paramNameArr holds a paramName, and all entries share the request's
			// type.
			List<Argument> args = new ArrayList<Argument>(arrs.size());
			for (int i = 0; i < arrs.size(); i++) {
				ob = arrs.getJSONObject(i);
				ag = new Argument(type,ob.getString("paramName"));
				// For "p1~A" the argument gets name p1 and assign A; a name without a tilde makes
				// parts[1] throw, which ends in remove_IOArg_fail.
				if(type==3){
					// the name is given as "name~assign"
					String agName = ag.getName();
					String parts[] = agName.split("~");
					ag.setName(parts[0]);
					ag.setAssign(parts[1]);
				}
				args.add(ag);
			}
			// All arguments are removed in a single service call.
			caseService.removeIoArguments(args, tableName, type,caseId,projectId);
		} catch (Exception e) {
			logger.error(e.getMessage());
			object.put("flag", false);
			object.put("errorInfo", "remove_IOArg_fail");
		}
		return object;
	}
	
	public JSONArray queryComList(JSONObject jason) {
		JSONArray array = new JSONArray();
		 JSONObject ob = null;
		 JSONArray arrs;
		 ob = null;
		try {
			// A null result from queryTestCaseDepend makes the loop throw, and the catch turns
			// that into an empty array.
			arrs = queryTestCaseDepend(jason);
			for(int i = 0 ; i < arrs.size() ; i ++){
				ob = arrs.getJSONObject(i);   
				JSONObject json = new JSONObject();
				// Each node is reduced to a tree item: fk_com_id becomes id and case_name becomes
				// label.
				json.put("id", ob.getString("fk_com_id"));
				json.put("label", ob.getString("case_name") );
				array.add(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			array = new JSONArray();
		}
		return array;
	}  
	
	public JSONArray queryDependComData(JSONObject jason) {
		JSONArray arrs ;
		try {
			// Each user name is used both as id and as label; a null list yields an empty array.
			List<String> user = caseService.listUsers(jason);
			JSONObject json;
			arrs = new JSONArray();
			if (user != null)
				for (Iterator<String> iter = user.iterator(); iter.hasNext();) {
					json = new JSONObject();
					String s = iter.next();
					json.put("id", s);
					json.put("label", s);
					arrs.add(json);
				}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			arrs = new JSONArray();
		} catch (Exception e) {
			e.printStackTrace();
			arrs = new JSONArray();
		}
		return arrs;
	}
	
	public JSONArray getCaseAllData(JSONObject jason) {
		JSONArray arrs = null;
		try {
			// Any failure, SQL or not, yields an empty array instead of null.
			String tableName = jason.getString("tableName");
			int projectId = jason.getInt("projectId");
			arrs = caseService.listCaseNames(tableName, projectId);
		} catch (SQLException e) {
			logger.error(e.getMessage());
			arrs = new JSONArray();
		} catch (Exception e) {
			e.printStackTrace();
			arrs = new JSONArray();
		}
		return arrs;
	}
	
	/**
	 * Update Input Output Default Input 's argument
	 * 
	 */
	public JSONObject updateCaseAllData(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			// The whole request goes to the service; update_IO_data_Arg fail is the only error
			// code this method returns.
			caseService.updateIoData(jason);
		} catch (Exception e) {
			logger.error(e.getMessage());
			obj.put("flag", false);
			obj.put("errorInfo", "update_IO_data_Arg fail");
			return obj;
		}
		return obj;
	}
	
	public JSONObject addReviewer(JSONObject jason) {
		JSONObject obj = new JSONObject();
		try {
			// listReviewItems comes from ReviewHandler; only SQLException is caught, so other
			// exceptions propagate to the caller.
			JSONArray arr = listReviewItems(jason);
			obj.put("flag", true);
			obj.put("returnInfo", arr);
		} catch (SQLException e) {
			obj.put("flag", false);
			obj.put("errorInfo", e.getMessage());
			logger.info(" createReviewReqItems " + e.getMessage());
		}
		return obj;
	}
	public JSONObject clearAllReview(JSONObject jason) {
		JSONObject obj = new JSONObject();
		try {
			// removeReview is inherited from ReviewHandler; any exception message is passed back
			// as errorInfo.
			removeReview(jason);
			obj.put("flag", true);
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", e.getMessage());
			logger.info(" deleteReview " + e.getMessage());
		}
		return obj;
	}
	public JSONObject addCaseGroup(JSONObject jason) {
		JSONObject obj = new JSONObject();
		try {
			// The constant 2 is passed as the fourth argument of nameExists; a taken name gives
			// name_exist and nothing is written.
			if (caseService.
					nameExists(jason.getInt("parentId"), jason
							.getString("name"), jason
							.getString("oldName"), 2, jason
							.getInt("projectId"))) {
				obj.put("flag", false);
				obj.put("errorInfo", "name_exist");
			} else {
				// An empty oldName means creation, and the reply is replaced by what addGroup
				// returns before flag is set; otherwise the group with pkId is renamed and the
				// reply holds only flag.
				if("".equals(jason.getString("oldName")))
					obj = caseService.addGroup(jason);
				else
					caseService.renameGroup(jason.getString("name"), jason
						.getInt("pkId"),jason.getInt("projectId"));
				obj.put("flag", true);
			}
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", e.getMessage());
			logger.info("add_group_fail");
		}
		return obj;
	}
	public JSONObject deleteCaseGroup(JSONObject jason,String status) {
		JSONObject obj = new JSONObject();
		try {
			// status is passed straight to the service; on failure the exception message is
			// returned as roleError next to remove_group_fail.
			caseService.removeCaseGroup(jason,status);
			obj.put("flag", true);
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", "remove_group_fail");
			obj.put("roleError", e.getMessage());
			logger.info(" removeCaseGroup " + e.getMessage());
		}
		return obj;
	}
	public JSONObject addCase(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			// Same name check as addCaseGroup, with the same constant 2.
			if (caseService.
					nameExists(jason.getInt("parentId"), jason
							.getString("name"), jason
							.getString("oldName"), 2, jason
							.getInt("projectId"))) {
				obj.put("flag", false);
				obj.put("errorInfo", "name_exist");
			} else {
				
				// An empty oldName builds and adds a new case, whose service reply replaces obj;
				// otherwise only name, version and remark of the case with pkId are updated and
				// flag stays true.
				if("".equals(jason.getString("oldName"))){
					String userName = jason.getString("userName");
					Allcase cs = buildCase(jason);
					obj = caseService.addCase(cs, userName);
					obj.put("flag",true);
				}else{
					caseService.updateCaseInfo(jason.getString("name"), jason
							.getString("version"),jason.getString("remark"),jason
							.getInt("pkId"), jason.getInt("projectId"));
				}
			}
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", "add_case_fail");
			logger.info(" addCase " + e.getMessage());
		}
		return obj;
	}

	private Allcase buildCase(JSONObject jason) {
		Allcase cs = new Allcase();
		cs.setProjectId(jason.getInt("projectId"));
		cs.setGroupName(jason.getString("group"));
		cs.setName(jason.getString("name"));
		cs.setVersion(jason.getString("version"));
		cs.setParentId(jason.getInt("parentId"));
		// The new case's tier is the parent tier with "000" appended, so parentTier "001002" gives
		// "001002000"; a missing parentTier key throws.
		cs.setTier(jason.getString("parentTier").concat("000"));
		cs.setDescription(jason.getString("remark"));
		// Every case built here starts with sceneId -1.
		cs.setSceneId(-1);
		return cs;
	}
	public JSONObject saveCaseAttributeInfo(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			int itemId = jason.getInt("caseId");
			int projectId = jason.getInt("projectId");
			String name = jason.getString("caseName");
			String version = jason.getString("version");
			String desc = jason.getString("desc");
			int parentId = jason.getInt("parentId");
			JSONArray js = jason.getJSONArray("detail");
			JSONObject ob = null;
			// Each detail entry becomes a two-element array of id and value, kept in request
			// order.
			List<String[]> attributeList = new ArrayList<String[]>();
			for(int i = 0 ; i < js.size() ; i ++){
					ob = js.getJSONObject(i);
					attributeList.add(new String[]{ob.getString("id"),
							ob.getString("value")});
				}
			// A return value of 1 from updateCase is reported as case_name_exist; any other value
			// leaves flag true.
			if (caseService.updateCase(name, version, desc,
						itemId, projectId, parentId, attributeList) == 1) {
						obj.put("flag", false);
						obj.put("errorInfo", "case_name_exist");
					}
				} catch (Exception e) {
					obj.put("flag", false);
					obj.put("errorInfo", "update_case_fail");
					logger.info(" addCase " + e.getMessage());
			}
			return obj;
		}
	public JSONObject deleteCase(JSONObject jason) {
		JSONObject obj = new JSONObject();
		try {
			// The whole request goes to the service.
			caseService.removeCase(jason);
			obj.put("flag", true);
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", "remove_case_fail");
			logger.info(" removeCase " + e.getMessage());
		}
		return obj;
	}
	
	public JSONObject pasteCase(JSONObject jason) {
		JSONObject obj = new JSONObject();
		try {
			// The reply is the object the service returns, with flag added.
			obj = caseService.pasteCase(jason);
			obj.put("flag", true);
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", "paste_fail");
			logger.info(" pasteCase " + e.getMessage());
		}
		return obj;
	}
	public JSONObject cutCase(JSONObject jason) {
		JSONObject obj = null;
		try {
			// The service reply is used directly; if anything throws, a fresh object is built, so
			// the caller never gets null.
			obj = caseService.cutCase(jason);
			obj.put("flag", true);
		} catch (Exception e) {
			obj = new JSONObject();
			obj.put("flag", false);
			obj.put("errorInfo", "cut_fail");
			logger.info(" cutCase " + e.getMessage());
		}
		return obj;
	}
	public JSONObject addCaseToReq(JSONObject jason){
		JSONObject obj = new JSONObject();	
		obj.put("flag", true);
		 try {
			 Integer projectId = jason.getInt("projectId");
			 // The sceneId key is read as the requirement id.
			 Integer requirementId = jason.getInt("sceneId");
			 Integer caseId = jason.getInt("caseId"); 
		   caseService.addCaseToReq(caseId,requirementId,
	                   projectId);
			} catch (Exception e) {
				// The reply is rebuilt on failure, so only flag and errorInfo are returned.
				obj = new JSONObject();
				obj.put("flag", false);
				obj.put("errorInfo", "add_case_to_req_fail");
				logger.info(" cutCase " + e.getMessage());
			}
		return obj;
	}
	
	public JSONObject getCaseStatistics(JSONObject jason){
		JSONObject obj = new JSONObject();
		JSONArray arr_tmp = new JSONArray();
		JSONObject ob = null; 
		JSONArray user_json = new JSONArray();
		JSONObject user_object = null;
		try {
			
			// Each statistics row is a map whose userName and caseNumber become one entry of
			// jsonArr.
			List<?> cases = caseService.queryCaseStatistics(jason);
			ob = null;   
			for(Iterator<?> iter = cases.iterator(); iter.hasNext(); ){
				Map<?,?> cas = (Map<?, ?>) iter.next(); 
				ob = new JSONObject();
				ob.put("userName", cas.get("userName"));
				ob.put("caseNumber", cas.get("caseNumber"));
				arr_tmp.add(ob);
				}
			obj.put("jsonArr", arr_tmp);
			
			// listUserNames is called with null, and every name becomes an object in userArr.
			List<String>users = caseService.listUserNames(null);    
			user_object = null;
			for(Iterator<?> iter = users.iterator(); iter.hasNext(); ){ 
				user_object = new JSONObject();
				user_object.put("userName", (String) iter.next());
				user_json.add(user_object);
			}
			obj.put("userArr", user_json);
		} catch (SQLException e) {
			logger.info(" get case Statistics Query error : " + e.getMessage());
			e.printStackTrace();
		}
		return obj;
	}
	public JSONObject caseStatisticsQuery(JSONObject jason){
		JSONObject obj = new JSONObject();
		JSONArray arr_tmp = new JSONArray(); 
		JSONObject object = null;
		try { 
			// Same row mapping as getCaseStatistics, selected by the request; any failure leaves
			// jsonArr absent.
			List<?> statList = caseService.queryCaseStatsByUser(jason);
			for(Iterator<?> iter = statList.iterator(); iter.hasNext(); ){
				Map<?,?> stat = (Map<?,?>) iter.next();
				object = new JSONObject();  
				object.put("userName", stat.get("userName"));
				object.put("caseNumber", stat.get("caseNumber"));
				arr_tmp.add(object);
			}
			obj.put("jsonArr", arr_tmp);
	   	} catch (Exception e) {
			logger.info(" case Statistics Query error : " + e.getMessage());
			e.printStackTrace();
		}
		return obj;
	}
	
	public JSONObject importSceneSteps(JSONObject jason) {
		JSONObject obj = new JSONObject();
		try {
			 int caseId = jason.getInt("caseId");
			 int sceneId = jason.getInt("sceneId");
		     int projectId = jason.getInt("projectId");
		     String author=jason.getString("userName");
		   
			 // The scene's steps decide the outcome: an empty list returns step_is_null and
			 // nothing is copied.
			 List<ManualCase> steps = caseService.queryReqSteps(sceneId,projectId);  
			 if(steps.size() > 0){
				Allcase cs = caseService.getCase(caseId,projectId);
				String precondition = caseService.queryReqPrecondition(sceneId,
						projectId);
				// The scene's precondition overwrites the case's before the steps are copied, so
				// copyStepsToCase receives both together.
				cs.setPrecondition(precondition);
				caseService.copyStepsToCase(steps, cs,author);
				obj.put("flag", true);
				obj.put("precondition", precondition);
				JSONArray arr = new JSONArray();
				JSONObject item_tmp = null;
				// The reply also lists the copied steps, using keys that differ from loadSteps:
				// sequence and expected_result instead of seq and result.
				for (Iterator<?> iter = steps.iterator(); iter.hasNext();) {
					ManualCase step = (ManualCase) iter.next();
					item_tmp = new JSONObject();
					item_tmp.put("sequence", step.getSequence());
					item_tmp.put("step", step.getStep()); 
					item_tmp.put("expected_result", step.getExpectedResult());
					item_tmp.put("description", step.getDescription()); 
					arr.add(item_tmp);
				}
				obj.put("jsonArr", arr);
			 }else{
				obj.put("flag", false);
				obj.put("errorInfo", "step_is_null");
			}
		} catch (Exception e) {
			// A missing case makes setPrecondition throw; that and any other failure give flag
			// false without errorInfo.
			obj.put("flag", false);
			e.printStackTrace();
		}
		return obj;
	}
	public JSONObject queryCaseAttribute(JSONObject jason) {
		 
		// Delegates to the inherited getAttributeProjectDetails.
		return this.getAttributeProjectDetails(jason);
	}
	public JSONObject clearReqImpact(JSONObject jason) {
		JSONObject  obj = new JSONObject();
		obj.put("flag", true);
		try {
			Integer projectId = jason.getInt("projectId");
			Integer pkId = jason.getInt("id");
			Integer level = jason.getInt("level");
			String tier =  jason.getString("tier");
			// Only SQLException is caught; a missing request key throws out of the method.
			caseService.clearReqImpact(projectId,level,pkId,tier); 
		} catch (SQLException e) {
			obj.put("flag", false);
			logger.error(e.getMessage());
			obj.put("errorInfo", "clear_req_impact_fail");
		}
		return obj;
		
	}
	public JSONObject getBugCaseInfo(JSONObject jason){
		JSONObject obj = null;
		try {
			// The service reply is returned unchanged; only a failure produces the fallback object
			// with flag false.
			obj = caseService.getCaseInfo(jason);	
		} catch (Exception e) {
			e.printStackTrace();
			obj = new JSONObject();
			obj.put("flag",false);
		}
		return obj;
	}
	public JSONObject addCaseToBug(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			int bugId = jason.getInt("bugId");
			int caseId = jason.getInt("caseId");
			Integer projectId = jason.getInt("projectId");		
			// flag false is the only failure signal; no errorInfo is set.
			caseService.bindBugCase(bugId, caseId,projectId);
		} catch (Exception e) {
			obj.put("flag",false);
			e.printStackTrace();
		}
		return obj;
	}
	public JSONObject saveCaseData(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			int projectId = jason.getInt("projectId");
			int itemId = jason.getInt("caseId"); 
			JSONArray array = jason.getJSONArray("data");
			Allcase oldcase = caseService.getCase(itemId,projectId);
			// A missing case or data array returns flag true without writing anything.
			if (oldcase == null || (array == null)){
				return obj;
			}
			List<Argument> arguments = new ArrayList<Argument>();
			Map<String,String> dataportsMap  = new HashMap<String, String>(arguments.size());
			JSONObject jsonObj = null;
			Argument aug = null;
			for(int i = 0; i < array.size(); ++i){
				jsonObj = array.getJSONObject(i);
				// Every value is stored as a type 5 argument with assign "-1", state 0 and an
				// empty description; queryCaseDesignInfo reads them back with type 5.
				aug = new Argument(5, 
						jsonObj.getString("name")); 
				aug.setValue(jsonObj.getString("value"));
				aug.setAssign("-1");
				aug.setState(0);
				aug.setDescription("");
				arguments.add(aug);
				// datapool is given as "source->port"
				if(jsonObj.get("datapool")!=null && !"".equals(jsonObj.getString("datapool"))){
					// Only a value with exactly one arrow is recorded: the key is oldName followed
					// by the part after the arrow and the value is the new name, so oldName "x",
					// datapool "pool->p1" and name "y" map "xp1" to "y".
					String[] datas = jsonObj.getString("datapool").split("->");
					if(datas!=null && datas.length==2){
						dataportsMap.put(jsonObj.getString("oldName").concat(datas[1]),aug.getName());
					}
				}
			}
			// All arguments and the dataport map go to the service in one call, together with the
			// case's table name.
			caseService.addArguments(arguments, 5, projectId, oldcase.getTableName(),
					itemId, dataportsMap);
		} catch (Exception e) {
			logger.error(e.getMessage());
			obj.put("flag",false);
		}
		return obj;		
	}
	public JSONObject addCaseToScene(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			int projectId = jason.getInt("projectId");
			int sceneId = jason.getInt("sceneId");
			JSONArray carr = jason.getJSONArray("ids"); 
			JSONObject caseObj = null;
			Allcase cas = null;
			// Each id entry becomes a bare Allcase carrying only pkId, level and tier, in the
			// order given.
			List<Allcase> cases = new ArrayList<Allcase>(carr.size());
			for (int i = 0; i < carr.size(); ++i) {
				caseObj = carr.getJSONObject(i); 
				cas = new Allcase();
				cas.setPkId(caseObj.getInt("id"));
				cas.setLevel(caseObj.getInt("level"));
				cas.setTier(caseObj.getString("tier"));
				cases.add(cas);
			}
			// sortCases receives the list in request order together with the scene and project.
			caseService.sortCases(cases,Integer.valueOf(sceneId), Integer.valueOf(projectId));
		} catch (Exception e) {
			logger.error(e.getMessage());
			obj.put("flag",false);
		}
		return obj;
	}
	
	public JSONObject updateCheckPointValue(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			int projectId = jason.getInt("projectId");
			String tableName = jason.getString("tableName"); 
			JSONArray array = jason.getJSONArray("detail");
			List<Argument> arguments = new ArrayList<Argument>(array.size());
			for(int i = 0;i<array.size();i++){
				JSONObject jsonObj = array.getJSONObject(i);
				// Each detail entry becomes a type 2 argument from its name and value, with the
				// empty string in the constructor's second position.
				Argument aug = new Argument(jsonObj.getString("name"),
						"",jsonObj.getString("value"));
				aug.setType(2);
				arguments.add(aug);
			}
			caseService.addDetailArguments(arguments, tableName, projectId);			 
		} catch (Exception e) {
			logger.error(e.getMessage());
			obj.put("flag",false);
		}
		return obj;
	}
	public JSONObject getCaseById(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			// returnInfo holds the case object returned by the service.
			obj.put("returnInfo", caseService.getCase(jason.getInt("caseId"), jason.getInt("projectId")));
		} catch (Exception e) {
			logger.error(e.getMessage());
			obj.put("flag",false);
		}
		return obj;
	}
	public JSONObject checkTier(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			int projectId = jason.getInt("projectId");
			int itemId = jason.getInt("caseId"); 
			// Only flag is put into the reply; a missing case makes getTier throw and sets flag
			// false.
			Allcase cas = caseService.getCase(itemId,projectId);
			List<String> traceTiers = new ArrayList<String>();
			String tier = cas.getTier();
			// split the tier into three-character segments
			int i = tier.length() % 3 - 1;
			for(int j = 0 ; j < i ; j ++){
				traceTiers.add(tier.substring(j*3,(j + 1)*3));
			}
			 
		} catch (Exception e) {
			logger.error(e.getMessage());
			obj.put("flag",false);
		}
		return obj;
	}
	public JSONObject getCaseByOrName(JSONObject jason){
		JSONObject obj = new JSONObject();
		// These keys are read outside the try, so a missing projectId or value throws out of the
		// method instead of setting flag false.
		int projectId = jason.getInt("projectId");
		String value = jason.getString("value");
		JSONArray arr = new JSONArray();
		try {
			List<Allcase> cases = caseService.queryCasesByValue(projectId,value);
			// caseArr holds the list of matching Allcase objects as returned.
			obj.put("caseArr", cases);
			obj.put("flag",true);
		} catch (Exception e) {
			obj.put("flag",false);
			e.printStackTrace();
		}
		return obj;
	}
	
	public JSONObject saveCaseImportConfig(JSONObject jason) {
		JSONObject obj = new JSONObject();
		obj.put("flag", true);
		try {
			int projectId = jason.getInt("projectId");
			String path = jason.getString("path");
			ChartData config = new ChartData();
			// head decides whether the first-row block is stored: total becomes 1 or 0, and only
			// when it is 1 are rowNum, caseRow, caseColumn, supportPath, caseContinue and startStr
			// read.
			boolean head = jason.getBoolean("head");
			 
			config.setTotal(head ? 1 : 0);
			if (head) {
				// ChartData's fields carry layout values here: open holds rowNum, closed caseRow,
				// confirm caseColumn, pending supportPath, count caseContinue and label startStr.
				config.setOpen(jason.getInt("rowNum")); 
				config.setClosed(jason.getInt("caseRow"));
				config.setConfirm(jason.getInt("caseColumn"));
				config.setPending(jason.getInt("supportPath"));
				config.setCount(jason.getInt("caseContinue"));
				config.setLabel(jason.getString("startStr"));
			}
			String splitFlag = jason.getString("splitFlag");
			// A lone backslash is stored doubled, so "\" becomes "\\"; any other separator, such
			// as "--", is stored as given.
			if(splitFlag.equals("\\")){
				splitFlag = splitFlag + splitFlag;
			}
			config.setName(splitFlag);
			JSONArray arr = jason.getJSONArray("columnArrtribute");
			JSONObject jsob = null;
			if (arr != null && arr.size() > 0) {
				for (int i = 0; i < arr.size(); i++) {
					jsob = arr.getJSONObject(i);
					// Each attribute row is stored as [name, row, column, flag, label];
					// writeConfigXml reads back positions 0 to 4 in that order.
					config.addRow(new Object[] { jsob.get("columName"),
							jsob.getInt("row"), jsob.getInt("column"),
							jsob.getInt("flag"), jsob.get("label") });
				}
			}
			 
			arr = jason.getJSONArray("columnContent"); 
			if (arr != null && arr.size() > 0) {
				for (int i = 0; i < arr.size(); i++) {
					jsob = arr.getJSONObject(i);
					// Content items are stored as [name, column, null, label]; position 2 stays
					// null and writeConfigXml reads only positions 0, 1 and 3.
					config.addItem(new Object[] { jsob.get("columName"),
							jsob.getInt("column"), null, jsob.get("label") });
				}
			}
			// size, max and min carry startSheet, endSheet and startRow.
			config.setSize(jason.getInt("startSheet"));
			config.setMax(jason.getInt("endSheet"));
			config.setMin(jason.getInt("startRow"));
			// Any failure in writing, rethrown as IOException, ends in flag false.
			writeConfigXml(config,path,projectId);
		} catch (Exception e) {
			obj.put("flag", false);
			e.printStackTrace();
		}
		return obj;
	}
	public void writeConfigXml(ChartData config,String path,int projectId) throws IOException {
		System.out.println("..........生成XML");
		Document doc = DocumentHelper.createDocument();
		// The document gets Head, caseAttribute, Content with StepList, and BaseInfo children in
		// that order.
		Element root = doc.addElement("caseConfig");
		root.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");
		
		Element head = root.addElement("Head");
		head.addAttribute("enable",String.valueOf(config.getTotal()));
		// RowNum must be added before caseName, because readConfigXml reads the head's first and
		// second children by position.
		if(config.getTotal()==1){
			Element rowNum = head.addElement("RowNum");
			rowNum.addAttribute("rowNum",String.valueOf(config.getOpen()));
			Element caseName = head.addElement("caseName");
			caseName.addAttribute("rowIndex",String.valueOf(config.getClosed()));
			caseName.addAttribute("columnIndex",String.valueOf(config.getConfirm()));
			caseName.addAttribute("supportPath",String.valueOf(config.getPending()));
			Element caes = head.addElement("ContinueCaes");
			caes.addAttribute("flag",String.valueOf(config.getCount()));
			caes.addAttribute("startStr", config.getLabel());
		}
		Element caseAttrList = root.addElement("caseAttribute");
		// Values are written with toString, so the ints stored by saveCaseImportConfig and the
		// strings read back by readConfigXml give the same attribute text.
		if(config.getRows()!=null){
			for (Object[] row : (List<Object[]>) config.getRows()) {
				Element attri = caseAttrList.addElement("Attribute");
				attri.addAttribute("name", row[0].toString());
				attri.addAttribute("rowIndex", row[1].toString());
				attri.addAttribute("columnIndex", row[2].toString());
				attri.addAttribute("flag", row[3].toString());
				attri.addAttribute("label", row[4].toString());
			}
		}
		Element content = root.addElement("Content");
		Element stepList = content.addElement("StepList");
		if(config.getItems()!=null){
			for (Object[] item : (List<Object[]>) config.getItems()) {
				Element step = stepList.addElement("step");
				step.addAttribute("name", item[0].toString());
				step.addAttribute("columnIndex", item[1].toString());
				step.addAttribute("label", item[3].toString());
			}
		}
		Element baseInfo = root.addElement("BaseInfo");
		baseInfo.addAttribute("startSheet", String.valueOf(config.getSize()));
		baseInfo.addAttribute("endSheet", String.valueOf(config.getMax()));
		baseInfo.addAttribute("startRow", String.valueOf(config.getMin()));
		// splitFlag is written as stored, so a backslash separator appears doubled in the file.
		baseInfo.addAttribute("splitFlag", config.getName());
		System.out.println("..........XML生成成功："+root.toString());
		
		XMLWriter write = null;
		OutputStream out = null;
		try {
			// The file is named after the project inside path: path "d:/lib" and project 2 give
			// "d:/lib/2.xml".
			String caseConfigName = path.concat("/").concat(projectId+".xml");
			out = new FileOutputStream(new File(caseConfigName));
			// Output is pretty-printed and encoded as UTF-8.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			write = new XMLWriter(out,format);
			write.write(doc);
			write.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown as IOException with the original as cause.
			throw new IOException(e.getMessage(), e);
		}finally{
			if(out!=null){
				out.close();
			}
			if(write!=null){
				write.close();
			}
		}
	}
	public JSONObject getCaseImportConfig(JSONObject jason){
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			int projectId = jason.getInt("projectId");
			String path = jason.getString("path");
			// The existence check is on the directory; readConfigXml then returns null when
			// <projectId>.xml is absent, which yields flag false.
			File file  = new File(path);
			ChartData chartData = file.exists() ? readConfigXml(path,projectId) : null;
			if(chartData != null){
			// Key names differ from the request keys of saveCaseImportConfig: caseRow comes back
			// as caseRowIndex and caseColumn as caseColumnIndex.
			obj.put("head",chartData.getTotal());
			if(chartData.getTotal()==1){
				obj.put("head", chartData.getTotal());
				obj.put("rowNum", chartData.getOpen());
				obj.put("caseRowIndex", chartData.getClosed());
				obj.put("caseColumnIndex", chartData.getConfirm());
				obj.put("supportPath", chartData.getPending());
				obj.put("caseContinue", chartData.getCount());
				obj.put("startStr", chartData.getLabel());
			}
			// columnArrtribute and columnContent hold the arrays read from the file, whose numeric
			// entries are strings there.
			obj.put("columnArrtribute",chartData.getRows());
			obj.put("splitFlag", chartData.getName());
			obj.put("columnContent", chartData.getItems() );
			obj.put("startSheet", chartData.getSize());
			obj.put("endSheet", chartData.getMax());
			obj.put("startRow", chartData.getMin());
			}else{
				obj.put("flag",false);
			}
		} catch (DocumentException e) {
			obj.put("flag",false);
			e.printStackTrace();
		}
		return obj;
	}
	// reads <path>/<projectId>.xml; returns null when the file does not exist
	private ChartData readConfigXml(String path,Integer projectId) throws DocumentException{
		SAXReader reader = null;
		Document doc  = null;
		// The file name is built the same way as in writeConfigXml.
		File file = new File(path+"/"+projectId+".xml");
		ChartData chartData = null;
		if(file.exists()){
			chartData = new ChartData();
			reader = new SAXReader();
			try {
				// reject DOCTYPE declarations so that no external entities are resolved
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (SAXException e) {
				throw new DocumentException(e);
			}
			doc = reader.read(file);
			Element root = doc.getRootElement();
			// Only the first Head element is used; its enable attribute becomes total.
			Element head = (Element) root.elements("Head").get(0);
			chartData.setTotal(Integer.parseInt(head.attributeValue("enable")));
			if(chartData.getTotal()==1){
				// Children are taken by position, so the first must be RowNum and the second
				// caseName, matching writeConfigXml's order; ContinueCaes alone is looked up by
				// name.
				Element rowNum = (Element) head.elements().get(0);
				chartData.setOpen(Integer.parseInt(rowNum.attributeValue("rowNum")));
				Element caseName = (Element) head.elements().get(1);
				chartData.setClosed(Integer.parseInt(caseName.attributeValue("rowIndex")));
				chartData.setConfirm(Integer.parseInt(caseName.attributeValue("columnIndex")));
				chartData.setPending(Integer.parseInt(caseName.attributeValue("supportPath")));
				Element caes = head.element("ContinueCaes");
				chartData.setCount(Integer.parseInt(caes.attributeValue("flag")));
				chartData.setLabel(caes.attributeValue("startStr"));
			} 
			// Attribute values are kept as strings here, unlike the ints that saveCaseImportConfig
			// stores.
			Element content = (Element) root.elements("caseAttribute").get(0);
			List<Element> rows = content.elements();
			if(rows != null && rows.size()>0){
			for (Element row : rows) {
					chartData.addRow(new Object[]{row.attributeValue("name"),
							row.attributeValue("rowIndex"),row.attributeValue("columnIndex"),
							row.attributeValue("flag"),row.attributeValue("label")});
				}
			}
			// Step items come from the first StepList inside the first Content element, with null
			// at position 2 as on the write side.
			Element stepList = (Element) ((Element) root.elements("Content").get(0)).elements("StepList").get(0);
			List<Element> listItem = stepList.elements();
			if(listItem != null && listItem.size()>0){
				for (Element item : listItem) {
					chartData.addItem(new Object[]{item.attributeValue("name"),
									item.attributeValue("columnIndex"),null,item.attributeValue("label")});
				}
			}
			// BaseInfo's numeric attributes must parse as integers, otherwise
			// NumberFormatException propagates.
			Element baseInfo = (Element) root.elements("BaseInfo").get(0);
			chartData.setSize(Integer.parseInt(baseInfo.attributeValue("startSheet")));
			chartData.setMax(Integer.parseInt(baseInfo.attributeValue("endSheet")));
			chartData.setMin(Integer.parseInt(baseInfo.attributeValue("startRow")));
			chartData.setName(baseInfo.attributeValue("splitFlag"));
			System.out.println(chartData.getSize()+"__________"+chartData.getMax()+"___________"+chartData.getMin());
		}
		return chartData;
	}
	
	public ChartData loadConfig(JSONObject jason) throws DocumentException{
		int projectId = jason.getInt("projectId");
		String path = jason.getString("path");
		// Returns null both when path does not exist and when readConfigXml finds no
		// <projectId>.xml inside it.
		File file  = new File(path);
		ChartData chart = null;
		if(file.exists()){
			chart = readConfigXml(path, projectId);
		}
		return chart;
	} 
	
	public JSONObject importCase(JSONObject jason){
		JSONObject obj = new JSONObject();
		obj.put("flag",true);
		try {
			int projectId = jason.getInt("projectId");
			String path = jason.getString("path");
			String tier = jason.getString("tier");
			Integer parentId = jason.getInt("parentId");
			String userName = jason.getString("userName");
			String filePath = jason.getString("filePath");
			// Unlike getCaseImportConfig, path is not checked first; a missing file still returns
			// null, which yields no_config_file.
			ChartData chartData = readConfigXml(path, projectId);
			if(chartData!=null){
				CaseExcelImporter caseExcelImporter = new CaseExcelImporter();
				// Import runs only when a configuration was read; its failures surface as
				// errorInfo holding the exception message.
				caseExcelImporter.importCases(chartData,filePath,userName,projectId,tier,parentId);
			}else{
				obj.put("flag",false);
				obj.put("errorInfo", "no_config_file");
			}
		} catch (DocumentException e) {
			obj.put("flag",false);
			obj.put("errorInfo", e.getMessage());
			logger.error(e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
			logger.error(e.getMessage());
			obj.put("flag",false);
			obj.put("errorInfo", e.getMessage());
		}
		return obj;
	}
	public JSONObject exportCaseData(JSONObject jason){
		JSONObject obj = new JSONObject();
		CaseExcelImporter caseExcelImporter = new CaseExcelImporter();
		// The reply comes straight from exportCaseFile; exceptions are not caught here.
		obj = caseExcelImporter.exportCaseFile(jason);
		return obj;
	}
	
	public static void main(String[] args) {
		// Builds a sample import configuration, writes it to d:/lib/2.xml through
		// saveCaseImportConfig and reads it back with loadConfig.
		JSONObject jason = new JSONObject();
		// getBoolean reads the string "false" as false, so the head keys such as rowNum need not
		// be present.
		jason.put("head", "false");
		jason.put("splitFlag", "--");
		JSONArray columnArray = new JSONArray();
		JSONObject obj = new JSONObject();
		obj.put("columName","1");
		obj.put("row",0);
		obj.put("column",2);
		obj.put("flag",0);
		obj.put("type", 1);
		columnArray.add(obj);
		obj.put("columName","2");
		obj.put("row",0);
		obj.put("column",1);
		obj.put("flag",0);
		obj.put("type", 2);
		columnArray.add(obj);
		jason.put("columnArrtribute",columnArray);
		jason.put("caseContinue", 2);
		jason.put("startStr", "");
		JSONArray stepList = new JSONArray();
		obj = new JSONObject();
		obj.put("columName", "7");
		obj.put("column", 8);
		stepList.add(obj);
		obj.put("columName", "8");
		obj.put("column", 9);
		stepList.add(obj);
		obj.put("columName", "9");
		obj.put("column", 11);
		stepList.add(obj);
		jason.put("columnContent",stepList);
		jason.put("startSheet", 2);
		jason.put("endSheet", 2);
		jason.put("startRow", 3);
		jason.put("projectId", 2);
		jason.put("path", "d:/lib");
		CaseController controller = new CaseController();
		CaseExcelImporter caseExcelImporter = new CaseExcelImporter();
		controller.saveCaseImportConfig(jason);
		try {
			controller.loadConfig(jason);
		} catch (DocumentException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(
				"-----------------------------------------------------------");
		
	}
 

}
