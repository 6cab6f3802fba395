/*
 * Service methods that turn JSON requests into calls on the report, table, model and scene
 * services obtained from the locators, and wrap each result in a JSON object, usually under
 * "objList" or as an "info" status string. Most methods make one DAO call and map its outcome or
 * exception to "success", "fail" or "exist". A few do more work here: building grid column
 * definitions, validating argument expressions, and copying or deleting attachment files. The file
 * methods share one layout: a file name's text before its first underscore names the folder that
 * holds it, and every path is checked against its base directory before it is touched.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.ColumnDef;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.ExpressionEvaluator;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.service.ModelService;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.service.TableService;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.service.inter.TcBatchService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.util.TcServiceLocator;
import com.norvono.dbi.PickListDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Every collaborator is fetched once per instance from the singleton locators when the object is
 * built, so the locators must be ready before this class is constructed.
 */
public class TestCaseServiceImpl implements TcBatchService {
	
	private final TableNames 	sessionConfig	= DaoFactoryImpl.getInstance().getTableNames();
	protected TestCaseService2 sceneFileDao	= ModuleLocator.getInstance().getTestCaseService2();
	private final CaseExcelConverter caseRunner = TcServiceLocator.getInstance().getCaseExcelConverter();
	private 			ModelService itemDao 			= ModuleLocator.getInstance().getModelService();
	private 			ReportService caseDao 	  	= ModuleLocator.getInstance().getReportService();
	private 			TableService componentDao    = ModuleLocator.getInstance().getTableService();
	
	Logger  			log 				= Logger.getLogger(TestCaseServiceImpl.class) ;

	/**
	 * The case name must hold an integer, because it is parsed and passed on as the report query's
	 * first argument; a non-numeric value throws NumberFormatException to the caller.
	 */
	public JSONObject loadBatchData(String caseName, int sceneId, String isAll)throws Exception {
		JSONObject obj = new JSONObject();
		int resultFlag  = 0 ;
		List rows=null;
		resultFlag = Integer.valueOf(caseName);
		rows 	   = caseDao.queryReport(resultFlag, sceneId,isAll);
		obj.put("objList", rows);
		return obj;
	}

	public JSONObject saveBatchData(JSONObject jsonParam, String type)throws Exception {
		JSONObject rset = new JSONObject();
		int resultFlag = Integer.valueOf(type);
		
				rset.put("objList", caseDao.scanRows(jsonParam, resultFlag));
		
			
		return rset;
	}

	/**
	 * Picks a query mode from which of caseName, rbtTotal and coverage are present, treating a
	 * missing key as null, then fills "objList" according to that mode.
	 */
	public JSONObject listByCoverage(JSONObject jsonParam, String type)throws Exception {
		JSONObject rset = new JSONObject();
		int resultFlag 	= Integer.valueOf(type);
		List rows 		= null;
		String caseName = jsonParam.optString("caseName", null);
		String coverageA = jsonParam.optString("rbtTotal", null);
		String coverageB = jsonParam.optString("coverage", null);
		int optn=0;
		
		if(caseName !=null && coverageA==null &&coverageB ==null){
			optn=1;
		}
		if(coverageA!=null&&coverageB ==null){	
			optn=2;
		}
		if(coverageA==null&&coverageB !=null){
			optn=3;
		}
		if(coverageA!=null&&coverageB !=null){
			optn=4;
		}
		
		switch(optn){
		// Modes 0 yields an empty list, modes 1 and 2 run the same collectRows query, and modes 3
		// and 4 store null under "objList".
		case 0:{
			rows =new ArrayList();
			break;}
		case 1:{
			rows = caseDao.collectRows(jsonParam,resultFlag);
			break;
			}
		case 2:{
			rows = caseDao.collectRows(jsonParam,resultFlag);
			break;
			}
		case 3:{
			rows =null;
			break;}
		case 4:{
			rows =null;
			break;}
		}
		rset.put("objList", rows);
		return rset;
	}

	public JSONObject queryBatchRecord(JSONObject jsonParam, String runningMode)throws Exception {
		JSONObject rset 	= new JSONObject();
		int resultFlag 		= Integer.valueOf(runningMode);
		
				rset.put("objList", caseDao.buildReportRows(jsonParam, resultFlag));
		return rset;
	}

	/**
	 * Reports "exist" when a matching record is already there and skips the insert; otherwise
	 * "success" or "fail" follows the result of isValid.
	 */
	public JSONObject listBatchItems(JSONObject jsonParam)throws Exception {
		JSONObject rset     = new JSONObject();

		if( caseDao.isReady(jsonParam) ){//已存在同名记录时返回exist
			rset.put("info", "exist");
		}else{
			if(caseDao.isValid(jsonParam) ){
				rset.put("info", "success");
			}else{
				rset.put("info", "fail");
			}
		}  
		return rset;
	}

	/**
	 * The turn ids arrive as one semicolon-separated string, so "3;5" becomes the array [3, 5]; an
	 * empty or non-numeric part throws NumberFormatException out of this method.
	 */
	public JSONObject startBatch(String commaSeperatedValues, int indicator, String turnId)throws Exception {	     
		JSONObject rset = new JSONObject();
		String[] json = turnId.split(";");
		int[] test = new int[json.length];
		for(int i = 0 ; i< json.length;i++){
			test[i] = Integer.parseInt(json[i]);
		}
		boolean a = false;
		a = caseDao.checkSlots(Integer.valueOf(commaSeperatedValues), indicator, test);
		if(a){
			rset.put("info", "success");
		}else{
			rset.put("info", "fail");
		}
		return rset;
	}

	public JSONObject cancelBatch(JSONObject jsonParam) throws Exception{
		JSONObject rset = new JSONObject();
			
		// A save may go ahead when the scene keeps its old name or when no record with the new
		// name exists; only a rename onto a name already in use gives "exist".
		if(jsonParam.getString("oldSceneName").equals(jsonParam.getString("sceneName")) || !caseDao.isReady(jsonParam)){
			if(caseDao.isEnabledReport(jsonParam)){
				rset.put("info", "success");
			}else{
				rset.put("info", "fail");
			}
			
		}else{
			rset.put("info", "exist");
		} 
		
		return rset;
	}

	/**
	 * Whatever object the DAO returns is passed through as the response; a null return is read as
	 * plain success, and an SQLException turns into "fail" on a fresh object.
	 */
	public JSONObject createBatch(JSONObject jsonParam) {
		JSONObject rset = null;
		try{
			rset = caseDao.prepareReport(jsonParam);
			if(rset==null){
				rset = new JSONObject();
				rset.put("info", "success");}
			
		}catch(SQLException e){
			e.printStackTrace();log.error(e.getMessage());
			if(rset==null){
				rset = new JSONObject();
			}
			rset.put("info", "fail");
		} 
			
		return rset; 
	}

	public JSONObject exportBatch(JSONObject jsonParam) {
		JSONObject rset = null;
		try{
			rset = caseDao.summarizeReport(jsonParam);
			if(rset==null){
				rset = new JSONObject();
				rset.put("info", "success");}
		}catch(SQLException e){
			e.printStackTrace();log.error(e.getMessage());
			if(rset==null){
				rset = new JSONObject();
			}
			rset.put("info", "fail");	
		} 
		return rset;
	}

	/**
	 * Copies each total row into the response and marks a row with a red warning in "stateDepend"
	 * when its component, looked up by "modulename" in the request's project, no longer exists.
	 */
	public JSONObject confirmBatch(JSONObject jsonParam) {
		JSONObject rset = new JSONObject();	
		List rows=new ArrayList();
		try {
			List rows1=(List) caseDao.listTotals(jsonParam).get("objList");
			final Iterator it=rows1.iterator();			
			// 得到rows1的迭代器 
			while(it.hasNext()){ 
				Map map=(Map)it.next();
			String object = map.get("modulename").toString();
				if (componentDao.findTable(object,jsonParam.getString("project_id")) == null) {
					map.put("stateDepend", "<font color='red'>"+ "依赖组件" + object+"已删除" + "</font>");
				}
				rows.add(map);
			}
			
			rset.put("objList",rows);
			
		} catch ( SQLException e) {
			log.error(e.getMessage());
			if(rset==null){
				rset = new JSONObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rset;
		
	}

	/**
	 * Rewrites each row's fk_com_Id in place as the id, an underscore and the case name, so id 12
	 * with case "login" becomes "12_login"; the DAO's own result object is returned.
	 */
	public JSONObject scheduleBatch(JSONObject jsonParams) {
		JSONObject obj = new JSONObject();	
		try {
			obj = caseDao.listTotals(jsonParams);
			List list=(List) obj.get("objList");
			for ( int i=0;i<list.size();i++){	
				Map hmap = (Map) list.get(i);			
				hmap.put("fk_com_Id",(hmap.get("fk_com_Id").toString()).concat("_").concat(hmap.get("case_name").toString()));
			}
		} catch ( SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			if(obj==null){
				obj = new JSONObject();
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return obj;
		
	}

	/**
	 * Builds grid column and field definitions from listSummary, whose last element maps component
	 * keys to display names and whose other elements are lists of value arrays ending with a
	 * component key.
	 */
	public JSONObject reviewBatch(JSONObject jsonParam) {
		JSONObject rset = new JSONObject();
		
		StringBuffer column = new StringBuffer();
		StringBuffer fields = new StringBuffer();
		StringBuffer comExistColumn = new StringBuffer();
		int columnCount = 0 ;
		Map colRow = new HashMap();
		try{
			List colList = null;
			List temp_rows = caseDao.listSummary(jsonParam);
			column.append("{header: '用例名',dataIndex : 'case_id', sortable: true,editor:new Ext.form.TextField()}");
			fields.append("[").append("{'name':'case_id'}");
			if(temp_rows != null && temp_rows.size() > 0){
				int l = temp_rows.size() - 1;
				
				// 末尾元素为组件名映射
				Map map2 = (Map) temp_rows.get(l);
				// asLen tracks the running column position used in comExistColumn: a first group
				// with three values records "~1" and moves asLen to 5, so the next group with a
				// header would record "~5".
				int asLen=0;
			for ( int i=0;i<l;i++) {
					List rows=(List) temp_rows.get(i);
					int len = rows.size()-1;
					if(i==0) asLen = 1;
					// A component header column is added the first time its key appears, and the
					// key is then removed from the map so later groups with the same key add no
					// second header.
					if(map2.get(rows.get(len).toString()) != null){
					comExistColumn.append("~").append(asLen);
					column.append(",{header:'<font color=red>"+"组件："+map2.get(rows.get(len).toString()).toString()+"</font>"+"',dataIndex : 'v_id',sortable: false,editor:new Ext.form.TextField()").append("}");
					map2.remove(rows.get(len).toString());
					colList = new ArrayList();
					colRow.put(rows.get(len).toString(), colList);
				}
					// Each value gets a field and column named "v" plus a counter that runs across
					// all groups, so the second group continues after the first group's numbers;
					// value[0] is the header text.
					for (int j = 0 ;j<len;j++) {
						fields.append(",{'name':'v").append(columnCount).append("'}");
						String[] value = (String[]) rows.get(j);				
						column.append(",{header:'").append(value[0]).append("',sortable: false").append(",dataIndex : 'v").append(columnCount++).append("'").append(",editor:new Ext.form.TextField()}");
						colList.add(value[0]);
					}
				asLen += len+1;	
			}
			}
			column.append(",{header: '用例主键',dataIndex : 'case_pk_id',hidden:true}");
			fields.append(",{'name':'case_pk_id'}").append("]");

			log.info("column:"+column.toString());
			// colRow maps each component key to the header names collected for it and is handed to
			// filterReport to shape the grid data.
			rset.put("data", caseDao.filterReport(jsonParam, colRow));
			rset.put("columns", column.toString());
			rset.put("fieldNames", fields.toString());
			rset.put("columnlen",columnCount);
			rset.put("comExistColumn", comExistColumn.toString());
		} catch ( SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		} catch (Exception e) {
		 e.printStackTrace();
		 log.error(e.getMessage());
		}
		return rset;
	}

	/**
	 * Loads the same summary lists used for the grid and passes them to the Excel converter; the
	 * response is always an empty object, and only an SQLException is caught here.
	 */
	public JSONObject importBatch(JSONObject jsonParam) {
		JSONObject rset =new JSONObject() ;
		List txtLists;
		try {
			txtLists = caseDao.listSummary(jsonParam);	
			caseRunner.exportCasesToExcel(jsonParam,txtLists);
		} catch ( SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return rset;
	}
	
	
	public JSONObject archiveBatch(JSONObject jsonParam)
	{
		JSONObject rset =new JSONObject();
		try {
			rset = caseRunner.importCasesFromExcel(jsonParam);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		} 
		return rset;
	}

	public List listBatchErrors(JSONObject jsonParam) {
		StringBuffer column = new StringBuffer();
		List rows =new ArrayList();
		try{
			rows = caseDao.filterReport(jsonParam, null);	
		} catch (SQLException e) {
			 e.printStackTrace();
			log.error(e.getMessage());
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return rows;
	}

	/**
	 * The DAO's result is returned with "success" added; on failure the empty object created at
	 * the start gets success false.
	 */
	public JSONObject purgeBatch(JSONObject jsonParam) {
        JSONObject rset = new JSONObject();
        try{	
            rset = caseDao.exportReport(jsonParam);
            rset.put("success", true);
        }catch(Exception e){
            e.printStackTrace(); 
            rset.put("success", false);
            log.error(e.getMessage());
        }        
        return rset;
	}
	
	/**
	 * The scene's filepath comes from the test case JSON built for the project and scene ids; when
	 * that lookup returns null an empty path is sent.
	 */
	public JSONObject closeBatch(JSONObject jsonParam){
		JSONObject obj = new JSONObject();
		JSONObject dataObj = null;
		try {
			dataObj = caseDao.loadReport(jsonParam);
			JSONObject scenceConfig = sceneFileDao.buildTestCaseJson(1,jsonParam.getInt("project_id"),jsonParam.getInt("fk_scene_id"));		
			String filepath = "";
			if(scenceConfig != null){
				filepath = scenceConfig.getString("filepath");
			}	
			obj.put("success", true);
			obj.put("filepath", filepath);
			obj.put("data", dataObj);		
		} catch (Exception e) {
			log.error(e.getMessage());
			obj.put("success", false);
		}	
		return obj;
	}
	
	/**
	 * Each entry of the "detail" array becomes a manual case step, with its step and expected
	 * result passed through trimOrDefault with a single space as default, before the whole list is
	 * merged.
	 */
	public JSONObject resumeBatch(JSONObject jsonParam){
		JSONObject rset =new JSONObject();
		JSONArray json = null;
		try{
			List user_name = new ArrayList();
			Object user =null;
			 json = JSONArray.fromObject(jsonParam.get("detail"));
			
			// A missing "precondition" key makes this line throw, which the catch reports as
			// "fail" before anything is merged.
			String l = jsonParam.get("precondition").toString();
			if(json!=null  ){
				 for ( Iterator iter = json.iterator(); iter.hasNext();) {	
						JSONObject jsonfile = (JSONObject) iter.next();
						ManualCase cases = new ManualCase();						
						cases.setStep(CommonUtils.trimOrDefault(jsonfile.getString("step"), " "));
						cases.setExpectedResult(CommonUtils.trimOrDefault(jsonfile.getString("expectedResult"), " "));
						user_name.add(cases);						
					}
			 }
			 caseDao.mergeReport(jsonParam, user_name);
			 rset.put("info", "success");
		}catch( Exception e){
			rset.put("info", "fail");
			log.error(e.getMessage());
		}
		return rset;
		
	}

	/**
	 * Renames the DAO columns seq, name and expected_result to the sequence, step and
	 * expectedResult keys used by the manual case form.
	 */
	public JSONObject pauseBatch(JSONObject jsonParam){
		JSONObject rset =new JSONObject();
		try{
			List module = caseDao.listMetrics(jsonParam);
			List result = new ArrayList();
			Object obj = null;
			Iterator it = module.iterator();
			while(it.hasNext()){
				Map map = (Map)it.next();
				JSONObject json = new JSONObject();
				json.put("sequence", map.get("seq"));
				json.put("step", map.get("name"));//step
				json.put("expectedResult", map.get("expected_result"));
				result.add(json);
			}
			rset.put("objList", result);
		}catch(Exception e){
			rset.put("info", "fail");
			log.error(e.getMessage());
		}
		return rset;
	}

	/**
	 * Each candidate's name is offered both bare and prefixed with the component name and a dot,
	 * for example "orders.total".
	 */
	public JSONObject retryBatch(JSONObject jsonParam){
		JSONObject rset =new JSONObject();
		try{
			List modulename = caseDao.listCandidates(jsonParam);// modulename  
			List result = new ArrayList();
			Object obj = null;
			Iterator it = modulename.iterator();
			while(it.hasNext()){
				String[] ob = (String[] )it.next();
				JSONObject json = new JSONObject();
				json.put("value", jsonParam.getString("com_name").concat(".").concat(ob[0]));
				json.put("name", ob[0]);
				result.add(json);			
		}
			rset.put("objList", result);
	}catch(Exception e){
			rset.put("info", "fail");
			log.error(e.getMessage());

		}
		return rset;
		 
	}

	/**
	 * Type 3 entries, or requests with a blank type, skip the duplicate check; any other type goes
	 * ahead only when isFinalized is false, and otherwise "exist" is returned.
	 */
	public JSONObject mergeBatch(JSONObject jsonParam){
		JSONObject rset =new JSONObject();
		try{
			String cosType = jsonParam.getString("type");
			String caseName = jsonParam.getString("paramDesc");
			String caseDefault = jsonParam.getString("paramValue");
			String caseCode = jsonParam.getString("paramName");
			String oldName = jsonParam.getString("oldName");//旧参数名
			// type不为3时检查是否已存在
			if(CommonUtils.isBlankOrNull(cosType) || Integer.valueOf(cosType).intValue()==3 || !caseDao.isFinalized(jsonParam) ){
			List result = new ArrayList();
			// Type 0 creates one argument per entry of the paramAssign JSON array, each taking its
			// caseArgument value; a blank paramAssign leaves the list empty but still calls
			// attachRows.
			if(!CommonUtils.isBlankOrNull(cosType) && Integer.valueOf(cosType).intValue()==0){
				 String attributeMapping = jsonParam.getString("paramAssign");
				 if(!CommonUtils.isBlankOrNull(attributeMapping)){
					JSONArray json = JSONArray.fromObject(attributeMapping);
					Object object = null;
					for (Iterator iter = json.iterator(); iter.hasNext();) {
						JSONObject ma = (JSONObject)iter.next();
						Argument arg=new Argument(caseCode,ma.getString("caseArgument") ,caseName,caseDefault);
						arg.setDescription(caseName); 
						result.add(arg); 
					}
				}	
			}else if(!CommonUtils.isBlankOrNull(cosType) && Integer.valueOf(cosType).intValue()==1){
				Argument arg=new Argument(caseCode, caseDefault,caseName,null);
				arg.setType(Integer.parseInt(cosType));
				result.add(arg);
			}else if(!CommonUtils.isBlankOrNull(cosType) && Integer.valueOf(cosType).intValue()==3){
				Argument arg=new Argument(caseCode, caseDefault,caseName,null);
				arg.setType(Integer.parseInt(cosType));
				result.add(arg);
			}else{
				if(!CommonUtils.isBlankOrNull(caseDefault)){
					Map desc = caseDao.mapFields(jsonParam);
					boolean var = new ExpressionEvaluator().evaluateWithLog(new TestCaseNode(), caseDefault, desc);
					if(var){ 
						Argument arg1=new Argument(caseCode, caseDefault,caseName,caseDefault);
						arg1.setType(Integer.parseInt(cosType));
						result.add(arg1);	
					}else{
						rset.put("info", "checkFail");
						return rset;
					}		
				}else{
					rset.put("info", "null");
					return rset;
				}	
			}
			
			caseDao.attachRows(jsonParam, result);
			rset.put("info", "success");
		}else{
			rset.put("info", "exist");
		}
		}catch(Exception e){
			
			rset.put("info", "fail");
			log.error(e.getMessage());
		}

		return rset;		
	}
	
	/**
	 * The DAO rows are arrays ordered name, value, description, assignment, and they are remapped
	 * to the io* keys; for type 0 the remapped list is also written back through writeRows.
	 */
	public JSONObject splitBatch(JSONObject jsonParam){
		JSONObject rset =new JSONObject();
		try{
			List list = caseDao.listColumns(jsonParam);
			JSONArray result = new JSONArray();
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				
				String[] ob = (String[] )iter.next();
				JSONObject json = new JSONObject();
				json.put("ioName", ob[0]);
				json.put("ioDesc", ob[2]);
				json.put("ioValue", ob[1]);
				json.put("ioAssign", ob[3]);
				result.add(json);			
		}
			if(jsonParam.getInt("type") ==0){
				caseDao.writeRows(jsonParam, result);
			}
			
			rset.put("objList", result);
	}catch(Exception e){
		
		rset.put("info", "fail");
		log.error(e.getMessage());
		}
		return rset;

	}
	public JSONObject lockBatch(JSONObject jsonParam){
        JSONObject rset = new JSONObject();
        try{
        	caseDao.sendReport(jsonParam);
        	rset.put("info", "success");
        }catch(Exception e){
        	rset.put("info", "fail");
	    	log.error(e.getMessage());
		}

        return rset;
        
	}
	public JSONObject queryBatchStatus(JSONObject jsonParam){
        JSONObject rset = new JSONObject();
        try{
        	rset.put("objList", caseDao.listFilters(jsonParam));
        }catch(Exception e){
			rset.put("info", "fail");
	    	log.error(e.getMessage());
		}

        return rset;
		
	}
	

	
	/**
	 * Only a true isArchived result sets "info"; a false result returns an empty object, which
	 * differs from the "fail" sent on an exception.
	 */
	public JSONObject validateBatch(JSONObject jsonParam){
        JSONObject rset = new JSONObject();
        try{
        	if(caseDao.isArchived(jsonParam)){
        		rset.put("info", "success");
        	}
        }catch(Exception e){
			rset.put("info", "fail");
	    	log.error(e.getMessage());
		}

        return rset;
		
	}
	

	/**
	 * Copies request fields into a new ColumnDef, stamps it with the current time, marks it
	 * visible with 1 and assigns it to the project; a missing or non-numeric int field throws and
	 * is reported as "fail".
	 */
	public JSONObject rollbackBatch(JSONObject jsonParam){
        JSONObject rset = new JSONObject();
        try{	
        	ColumnDef columnDef = new ColumnDef();
        	columnDef.setTip(jsonParam.getString("headname"));
        	columnDef.setGroupName(jsonParam.getString("paramName"));
        	columnDef.setMinValue(jsonParam.getInt("checksrule"));
        	columnDef.setAlias(jsonParam.getString("desc"));
        	columnDef.setDepth(jsonParam.getInt("dataportId"));
        	columnDef.setSequence(jsonParam.getInt("fk_scene_id"));
        	columnDef.setUnit(CommonUtils.nowTimestamp().toString());
        	columnDef.setLabel(jsonParam.getString("created_user"));
        	columnDef.setVisible(1);
	
        	if(itemDao.assignItem(columnDef,jsonParam.getString("project_id"))){
        		rset.put("info", "success");
        	}else{
        		rset.put("info", "fail");
        	}
        	
        }catch(Exception e){
			rset.put("info", "fail");
	    	log.error(e.getMessage());
    	   
		}

        return rset;
        
	}
	
	/**
	 * Returns "role" instead of "success" when resetting the report throws.
	 */
	public String serializeBatch(JSONObject jsonParam){
		String Msg="success";
        try{
        	caseDao.resetReport(jsonParam);
        }catch(Exception e){
	    	log.error(e.getMessage());
	    	Msg = "role";  	
		}

        return Msg;
        
	}
	/**
	 * Removes from the project's user list every user whose username is a key in the options map;
	 * the index steps back after each removal so the element that moves into that slot is still
	 * checked.
	 */
	public List listBatchSummary(JSONObject jsonParam){
		Map map = caseDao.readOptions(jsonParam);
		List rows=PickListDAO.getUserInfoListByProjectId(jsonParam.getInt("projectId"));
		if(map!=null && map.size()>0 )
		{
			for(int i=0;i<rows.size();i++)
			{
				if(map.get(((Map)rows.get(i)).get("username")) !=null)
					{
						rows.remove(i);
						i--;
					}
			}
			return rows;
 		}
		else
		{
		  return rows;
		}
	}

	public JSONObject getBatchDetail(JSONObject jsonParam) {
		JSONObject j = new JSONObject();
		
		try {
			List rows = caseDao.listGroups(jsonParam);
			j.put("objList", rows);
		} catch (Exception e) {
			e.printStackTrace();
			log.info(" queryReqReviewItems " + e.getMessage());
		}
		return j;
	}

	public JSONObject dispatchBatch(JSONObject jsonParam) {
		JSONObject j = new JSONObject();
		
		try {
			List rows = caseDao.listSections(jsonParam);
			j.put("objList", rows);
		} catch (Exception e) {
			e.printStackTrace();
			log.info(" queryReqReviewItems " + e.getMessage());
		}
		return j;
	}
	
	public JSONObject finishBatch(JSONObject jsonParam) {
		
		JSONObject j = new JSONObject();
		
		try {
			caseDao.notifyReport(jsonParam);
			j.put("info", "success");
		} catch (Exception e) {
			j.put("info", "fail");
			log.info(" reviewReqItems " + e.getMessage());
		}
		return j;
	}
	public JSONObject suspendBatch(JSONObject jsonParam) {
		
		JSONObject j = new JSONObject();
		
		try {
			caseDao.lockReport(jsonParam);
			j.put("info", "success");
		} catch (Exception e) {
			j.put("info", "fail");
			log.info(" reviewReqItems " + e.getMessage());
		}
		return j;
	}
	/**
	 * Same lock call and response as suspendBatch, differing only in the log text.
	 */
	public JSONObject enqueueBatch(JSONObject jsonParam) throws Exception {
		
		JSONObject j = new JSONObject();
		
		try {
			caseDao.lockReport(jsonParam);
			j.put("info", "success");
		} catch (Exception e) {
			j.put("info", "fail");
			log.info(" review2Item " + e.getMessage());
		}
		return j;
	}
	
	/**
	 * When the named component no longer exists in the project, the report is summarized before
	 * the result string is set; any exception gives "failure".
	 */
	public String hashBatch(JSONObject j) {
		String result = "";
		
		try {
			if(componentDao.findTable(j.getString("comName"),j.getString("project_id")) == null){
				caseDao.summarizeReport(j);
				result = "none";
			}
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
			result = "failure";
		}
		return result;
	}
	
	/**
	 * For each row, each non-blank filePath, filePath2 and filePath3 is deleted from saveDir,
	 * inside a folder named by the text before the name's first underscore, then the folder itself
	 * is deleted, before all rows are passed to flushRows.
	 */
	public boolean isBatchValid(Map ob) {

		  String dp = ob.get("saveDir").toString();
		 	
		  
		  try {
		   
		   List tlist = caseDao.mapToList(ob);

		   Iterator it = tlist.iterator();

		   while(it.hasNext()){
		    Map tmap = (Map)it.next();
		    
		    if(tmap.get("filePath") != null && !tmap.get("filePath").equals("")){
		     String fp = tmap.get("filePath").toString().trim();
		     // For saveDir "/d" and name "37_plan.doc" this gives folder "/d/37" and file
		     // "/d/37/37_plan.doc"; both must resolve inside saveDir or the row's file is left in
		     // place.
		     String fp1 = dp+"/"+fp.split("_")[0];
		     String fpath = fp1+"/"+ fp;
		     if(isWithin(dp, fpath) && isWithin(dp, fp1)){
		      File f = new File(fpath);
		      f.delete();
		      // File.delete removes a directory only when it is empty, so the folder stays while
		      // other files remain in it.
		      File d = new File(fp1);
		      d.delete();
		     }
		    }
		    
		    if(tmap.get("filePath2") != null && !tmap.get("filePath2").equals("")){
		     String fp = tmap.get("filePath2").toString().trim();
		     String fp1 = dp+"/"+fp.split("_")[0];
		     String fpath = fp1+"/"+ fp;
		     if(isWithin(dp, fpath) && isWithin(dp, fp1)){
		      File f = new File(fpath);
		      f.delete();
		      File d = new File(fp1);
		      d.delete();
		     }
		    }
		    
		    if(tmap.get("filePath3") != null && !tmap.get("filePath3").equals("")){
		     String fp = tmap.get("filePath3").toString().trim();
		     String fp1 = dp+"/"+fp.split("_")[0];
		     String fpath = fp1+"/"+ fp;
		     if(isWithin(dp, fpath) && isWithin(dp, fp1)){
		      File f = new File(fpath);
		      f.delete();
		      File d = new File(fp1);
		      d.delete();
		     }
		    }
		   
		   }
		   
		   caseDao.flushRows(tlist);
		   
		   return true;
		  } catch (Exception e) {
		   e.printStackTrace();


		   return false;
		  }

		 


	}

	/**
	 * Copies the scene's up-to-three attachments into each case listed for that scene and records
	 * one file row per case; a blank or missing sceneId makes this a no-op.
	 */
	public void applyBatchFilter(Map map) throws Exception{
		
		
		if(map.get("sceneId")==null || ((String)map.get("sceneId")).trim().equals("")) return ;
		
		String fPath = (String)map.get("saveDir");
		List plist = caseDao.listRange(Integer.parseInt((String)map.get("sceneId"))	,Integer.parseInt((String)map.get("projectId")));
		Map obj = caseDao.normalizeMap(map);
		
		String sf = null;
		String sf2 = null;
		String sf3 = null;
		if(obj != null && obj.get("filePath")!=null&&!((String)obj.get("filePath")).trim().equals("") )
			sf = (String)obj.get("filePath");
		if(obj != null && obj.get("filePath2")!=null&&!((String)obj.get("filePath2")).trim().equals("") )
			sf2 = (String)obj.get("filePath2");
		if(obj != null && obj.get("filePath3")!=null&&!((String)obj.get("filePath3")).trim().equals("") )
			sf3 = (String)obj.get("filePath3");
		
		List sql = new ArrayList();//封装
		
		Iterator it = plist.iterator();
		while(it.hasNext()){
			
			String sid = (String)it.next();
			
			if(sf != null){
				copyFile(sf,fPath,sid);
			}
			if(sf2 != null){
				copyFile(sf2,fPath,sid);
			}
			if(sf3 != null){
				copyFile(sf3,fPath,sid);
			}
			
			Map datamap = new HashMap();
			
			datamap.put("projectId", (String)map.get("projectId"));
			datamap.put("fileType", "0");
			
			// The stored name is the case id glued to the scene file name, so case "3" and file
			// "7_plan.doc" give "37_plan.doc", matching the name copyFile writes.
			datamap.put("filepath", sf==null?"":(sid+sf));
			datamap.put("filepath2", sf2==null?"":(sid+sf2));
			datamap.put("filepath3", sf3==null?"":(sid+sf3));
			
			datamap.put("file1", (String)obj.get("file1"));
			datamap.put("file2", (String)obj.get("file2"));
			datamap.put("file3", (String)obj.get("file3"));
			
			datamap.put("fk_id", sid);
			sql.add(datamap);
			
		}
		 caseDao.saveRows(sql);
	}

	/**
	 * Copies one scene attachment into a case's folder under case_manage, naming both the folder
	 * and the file with the case id prefixed.
	 */
	public void copyFile(String f,String directory,String sceneId) throws Exception{

		  // For directory "/d", file "7_plan.doc" and case "3": source
		  // "/d/scene_manage/7/7_plan.doc", target folder "/d/case_manage/37", target file
		  // "/d/case_manage/37/37_plan.doc".
		  String sp = directory+"/scene_manage/"+f.trim().split("_")[0]+"/"+f;
		  String dp = directory+"/case_manage/"+sceneId+f.trim().split("_")[0];
		  String df = directory+"/case_manage/"+sceneId+f.trim().split("_")[0]+"/"+sceneId+f;
		 
		
		  // All three paths must resolve inside their base folders before any folder is created or
		  // any byte is copied; otherwise an IOException stops the copy.
		  if(!isWithin(directory+"/scene_manage", sp) || !isWithin(directory+"/case_manage", dp) || !isWithin(directory+"/case_manage", df)){
		    throw new IOException("File path outside directory: "+f);
		  }
		
		  File dpFile = new File(dp);
		  if(!dpFile.exists()) dpFile.mkdirs();
		    
		  	FileInputStream fis = new FileInputStream(sp);
		  	FileOutputStream fos = new FileOutputStream(df);
		    
		    byte buff[] = new byte[1024];
		   
		    int len;
		    while((len=fis.read(buff))!=-1){
		    fos.write(buff,0,len);
		    }
		    
		    fis.close();
		    fos.close();
		   }

	/**
	 * Both paths are made canonical, so ".." parts and links are resolved, and the path's parents
	 * are walked upward; the path counts as within the base when it equals the base or any
	 * ancestor does.
	 */
	private static boolean isWithin(String base, String path) throws IOException {
		File baseDir = new File(base + "/").getCanonicalFile();
		for (File p = new File(path).getCanonicalFile(); p != null; p = p.getParentFile()) {
			if (p.equals(baseDir)) return true;
		}
		return false;
	}
	
	
	/**
	 * A failure only logs a message, leaving the response without an "info" key.
	 */
	public JSONObject buildBatchResult(HashMap map) {
		
		JSONObject j = new JSONObject();
		
	      try{
	    	  
	    	caseDao.deleteReport(null);
	        j.put("info", "success");
	    	  
	      }catch(Exception e){
		     log.error("场景用例绑定关系解除失败！！！");
		  
	     }
	      
	      return j;
	}
}
