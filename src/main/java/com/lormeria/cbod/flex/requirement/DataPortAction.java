/*
 * Backs a data-port feature (named tables of test data with numbered columns) through JSON-in,
 * JSON-out operations that read fields from json-lib objects, call one of three service objects
 * obtained from singleton locators when the instance is built, and wrap the outcome in a
 * JSONObject or JSONArray. Most public methods catch exceptions and report failure through a
 * "flag" boolean, an "info" string or an "errorInfo" code rather than throwing. Excel import reads
 * the first sheet of an .xls workbook with Apache POI, maps header names to column sequence
 * numbers, hands the rows to paramService, and deletes the file once reading ends. Table views
 * first load the column headers and then the value rows, whose trailing cells carry the primary
 * key and, for some views, a use state. Connection methods copy connection fields into SortRule
 * objects for dataPortDao and copy them back out when listing.
 */
package com.lormeria.cbod.flex.requirement;

import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.ColumnDef;
import com.ralrivo.tc.model.SortRule;
import com.ralrivo.tc.model.ReportModel;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.DataPortValue;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.service.ModelService;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.lormeria.cbod.flex.api.DataPortService;
import com.lormeria.cbod.flex.api.ModelDataService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.DataQueryService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

/**
 * 数据端口DAO层
 */
public class DataPortAction implements DataQueryService {

    /**关联数据端口相关DAO层*/
    private ModelService dataPortDao = ModuleLocator.getInstance().getModelService();
    /**关联测试用例相关DAO层*/
    protected TestCaseService2 caseDao = ModuleLocator.getInstance().getTestCaseService2();
    /**关联数据端口相关DAO层*/
    private DataPortService dataPortService = DataServices.getInstance().getLogDao();
    /**关联数据端口相关DAO层*/
    private ModelDataService paramService = DataServices.getInstance().getMenuDao();
    
    /**
     * Log4j logger used by the import, value-listing and column methods; several other methods log
     * through the static Log from org.jfree.util instead, so messages from one class can land in
     * two loggers.
     */
    Logger logger = Logger.getLogger(DataPortAction.class);
    /**
     * 数据端口使用状态更新(DAO层)
     * @param id	表名对应的pk_test_reports主键
     * @return	json.flag:是否执行成功。是：true，否：false
     */
    public JSONObject updateDataPortUsed(int id,int projectId){
    	// Flag starts true and turns false only if clearEntries throws; the exception is neither
    	// logged nor passed on.
    	JSONObject jo = new JSONObject();
    	jo.put("flag", true);
    	try {
    		paramService.clearEntries(id, projectId);
		} catch (Exception e) {
			jo.put("flag", false);
		}
    	return jo;
    }
    /**
     * 列出数据号(DAO层)
     * @param cpId	数据端口组主键
     * @param dataId	数据端口组名称
     * @return	智能字典列表
     */
    public JSONArray listDataPorts(String cpId,String dataId) {
        // Stays null when the query throws, so callers get null rather than an empty array on
        // failure.
        JSONArray result = null;
        try {
            result = dataPortDao.queryJsonArray(cpId,dataId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;	
    }
    /**
     * 获取数据端口信息
     * @param dataId	数据端口名称
     * @param projectId	项目ID
     * @return	JSONArray
     */
    public JSONArray getDataPortInfo(String dataId, String projectId){
    	JSONArray jsonArr = new JSONArray ();
    	ReportModel dataModel = null;
    	try{
    		// Integer.valueOf runs inside the try but only SQLException is caught, so a
    		// non-numeric projectId raises NumberFormatException to the caller.
    		dataModel = dataPortDao.findRecord(0, dataId, Integer.valueOf(projectId).intValue());
    	}catch(SQLException e){
    		
    	} 	
    	// Builds a one-element array from the model: version becomes dpId, name becomes dataport
    	// and kind becomes desc.
    	JSONObject jo = new JSONObject ();
    	jo.put("dpId", dataModel.getVersion());
    	jo.put("dataport", dataModel.getName());
    	jo.put("desc", dataModel.getKind());
    	jsonArr.add(jo);
    	return jsonArr;
    }
    /**
     * 向智能字典中导入excel文件中的数据(DAO层)
     * @param jo:new JSONObject().put("realFilePath", realFilePath)
     *          .put("type", type).put("dpId",dpId).put("projectId", projectId)
     * realFilePath excel所在位置
     * type 导入或覆盖标识，导入：0，覆盖：2
     * dpId 表名对应的pk_test_reports主键
     * projectId 项目ID
     * @return	JSONObject
     */
    public JSONObject importDataFile(JSONObject jo) {
        // Flag starts true; the errorInfo codes file_no_data and import_file_error are the only
        // failure reasons this method reports.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("flag", true);
        try {
            
            List<DataPortColumn> tableHeadList = null;
            
            String realFilePath = jo.getString("realFilePath");
            int type = jo.getInt("type");
            int dpId = jo.getInt("dpId");
            int projectId = jo.getInt("projectId");
            List<List<DataPortValue>> portRowList=null;
            boolean isFirstCol=false;
            
                        
            // Existing column definitions decide how the file's header row is read: by name
            // against these columns, or as new columns.
            tableHeadList = paramService.listEntriesRange(dpId, projectId);
            
            // With no stored columns, or in overwrite mode (type 2), the header row is read as a
            // row of its own (value = column name, seq = position) so its names can be turned into
            // sequence numbers below; otherwise header names are matched against stored columns
            // and the header row yields no output row.
            if(tableHeadList==null || type==2){
            	isFirstCol=true;
            	portRowList = readExcelRows(realFilePath, null);
            }else{
            	portRowList = readExcelRows(realFilePath, tableHeadList);
            }
            
            // A null result (possible when closing the file fails) and an empty result are both
            // reported as file_no_data.
            if (portRowList==null || portRowList.size()==0){
            	/*读取文件后的结果数据为空*/
            	jsonObj.put("flag", false);
            	jsonObj.put("errorInfo","file_no_data");            	
            }else if (type==2){
            	// Overwrite mode clears the port's existing entries before the new rows are
            	// stored, so the stored data is replaced rather than appended.
            	paramService.resetEntries(dpId, projectId);
            	isFirstCol=true;
            }
             
            //判断如果是第一行为列名，则需要转化为columnseq并重新排序       
            if (isFirstCol){
            
            	// Only in the header-as-row mode is element 0 the header; each of its cells holds
            	// a column name and its 1-based spreadsheet position.
            	List<DataPortValue> firstRow=portRowList.remove(0);
            	Map<Integer, Integer> map=new HashMap<Integer, Integer>(firstRow.size());
            	
            	if (firstRow!=null && firstRow.size()>0){
            		for (DataPortValue value : firstRow){
            			// countEntries yields the column sequence to use for this name within the
            			// port; the map goes from file position to that sequence. Example: header
            			// "Amount" in the second spreadsheet column has seq 2; if countEntries
            			// returns 5, every data cell with seq 2 is renumbered to 5.
            			Integer maxSeq=paramService.countEntries(projectId, dpId, value.getValue());
            			map.put(value.getColumnSeq(), maxSeq);
            			
            		}
            	}
            	            	
            	// Rewrites every data cell's position-based seq into the stored sequence from the
            	// map, so the rows line up with the port's columns rather than with spreadsheet
            	// columns.
            	for (int i=0; i < portRowList.size(); i++){
            		
                    List<DataPortValue> rowList=portRowList.get(i);
                    for (DataPortValue dataPortValue : rowList) {
                        int seq=dataPortValue.getColumnSeq();
                        
                        dataPortValue.setColumnSeq(map.get(seq));
                    }
            	}
            }
            
            // Receives the final rows in every path that gets this far; the method reports success
            // as long as this call does not throw.
            paramService.removeRecords(dpId, projectId, portRowList);
                        
        } catch (Exception e) {
            // Any exception, including the duplicate-header exception raised by readExcelRows, is
            // reported as import_file_error and logged.
            jsonObj.put("flag", false);
            jsonObj.put("errorInfo","import_file_error");            
            logger.error(e.getMessage());
            e.printStackTrace();
        } 
        return jsonObj;
    }
    
    private void saveRows(int dpId, int projectId,List<List<DataPortValue>> portRowList) throws SQLException{
    	
    }
    
    
    /**
     * Reads the first sheet into rows of DataPortValue. With a null header list the header row is
     * emitted as a row of names with seq = column index + 1, and every data row keeps all
     * header-width columns. With a header list, the header row only builds a column-index-to-seq
     * map and emits nothing, and data rows keep only mapped columns.
     */
    private List<List<DataPortValue>> readExcelRows(String realFilePath,
    		List<DataPortColumn> tableHeadList) throws Exception {

    	List<List<DataPortValue>> portRowList = new ArrayList<List<DataPortValue>>();
        File tempFile = null;
    	FileInputStream fS = null;
    	try{
	        tempFile = new File(realFilePath);
	        fS = new FileInputStream(tempFile);
	        
	        HSSFWorkbook workbook = new HSSFWorkbook(fS);
	        
	        // 对第一个sheet进行操作
	        HSSFSheet sheet = workbook.getSheetAt(0);
	        // getLastRowNum is the zero-based index of the last row, so the loop below runs up to
	        // and including it.
	        int lastNum = sheet.getLastRowNum();
	        
	        // 开始读取数据
	        int pos = 0;
	        int j = 0;
	        // Set only from row 0; if row 0 is absent, max stays 0, no cell of any row is read and
	        // an empty list is returned.
	        short max = 0;
	        HSSFRow row = null;
	        Map<Integer, Integer> headNames=null;
	        
	        Map<String,String> headName=null;
	        
	        while(pos <= lastNum){
	        	
	        	row = sheet.getRow(pos);
	        	
	        	// Rows that do not exist in the sheet are skipped and produce no output row.
	        	if (row==null){
	        		pos++;
	        		continue;
	        	}
	        	// 如果读取到标题列
	            if(pos == 0){
	                // 获取列名数目
	                max = row.getLastCellNum();
	                if (tableHeadList!=null){
		                headNames=new HashMap<Integer, Integer>(max);	   
	                }else{
	                	headName= new HashMap<String, String>(max);

	                }
	                
	            }
	            
	            // 读取本行所有列中的数据
	            List<DataPortValue> rowValueList = new ArrayList<DataPortValue>();
	            for(j = 0; j < max; j++){
	            	if(pos == 0){

	                    // Blank header cells are skipped, so their column gets no name entry and,
	                    // in mapped mode, is dropped from every data row.
	                    if (row.getCell(j) == null || CommonUtils.
	                    		isEmpty(row.getCell(j).toString())){
	                    	continue;
	                    }
	                    
	            		// Header text is the cell's toString passed through
	            		// CommonUtils.trimOrDefault with "" as the default.
	            		String colName = CommonUtils.trimOrDefault(row.getCell(j).toString(),"");
	                    // 若传递进来的list为null，则表示为文件的第一行也需要当做数据入库
	                    
	                    if (tableHeadList == null){
	                    	//说明表中的第一行也是数据
		                    DataPortValue dv = new DataPortValue();
		                    // 列名最大允许长度30个字符
		                    if (colName.length()>30){
		                    	// Names are cut to 30 characters: a 35-character header keeps its
		                    	// first 30, so two headers sharing their first 30 characters
		                    	// collide in the duplicate check below.
		                    	dv.setValue(colName.substring(0, 30));
		                    }else{
		                    	dv.setValue(colName);
		                    }
		                    // Duplicate names are checked after truncation; the exception
		                    // propagates out of this method and ends the whole import.
		                    if (headName.containsKey(dv.getValue())){
		                    	throw new Exception("列名：'"+dv.getValue()+"' 存在重复！");
		                    }
		                    
		                    // Only the keys of this map are read; the stored value plays no part.
		                    headName.put(dv.getValue(),"-1");
		                    
		                    // Sequence is the 1-based column position: spreadsheet column index 0
		                    // gets seq 1, index 3 gets seq 4.
		                    dv.setColumnSeq(j+1);
		                    rowValueList.add(dv);
	                    }else{
	                    	// Exact, case-sensitive match against stored column names; the first
	                    	// match wins and an unmatched header leaves its column out of
	                    	// headNames.
	                    	for (DataPortColumn p:tableHeadList){
	                    		if (colName.equals(p.getColumnName())){
	                    			headNames.put(j, p.getColumnSeq());
	                    			break;
	                    		}
	                    	}
	                    }
	                    
	            }else{
	            	// In header-as-row mode every column up to the header width is kept; in mapped
	            	// mode only columns whose header matched a stored column.
	            	if (tableHeadList==null || headNames.containsKey(j)){
	            		String value="";
		                 // Empty or missing cells still produce a value of "", so each kept column
		                 // appears in every data row.
		                 if(row.getCell(j) != null && !CommonUtils.
		                		 isBlankOrNull(row.getCell(j).toString())){
		                	 // 数值型单元格取整数值，其他取去空格后的文本
	                	    if (row.getCell(j).getCellType()==HSSFCell.CELL_TYPE_NUMERIC){
	                		 
	                		   // Numeric cells go through toString, parseDouble and a cast to
	                		   // long, which truncates toward zero: 12.7 becomes "12" and -3.9
	                		   // becomes "-3".
	                		   value = String.valueOf((long)Double.parseDouble(row.getCell(j).toString()));
	    		                 
	                		   }else{
	                			   value=CommonUtils.trimOrDefault(row.getCell(j).toString(),"");
	                		   }
	                    
		                 }
		                 
		                 DataPortValue dv = new DataPortValue();
		                 dv.setValue(value);
		                 
		                  // A non-null headNames means mapped mode, where the stored sequence
		                  // replaces the spreadsheet position.
		                  if (headNames!=null){
		                	    dv.setColumnSeq(headNames.get(j));
		                  }else{
		                	    dv.setColumnSeq(j+1);
		                  }
		                 
			             rowValueList.add(dv);
	            	}
	            }
	            }
	            // Rows that yield no values are left out; in mapped mode this is what drops the
	            // header row itself.
	            if(rowValueList != null && rowValueList.size() > 0){
	                portRowList.add(rowValueList);
	            }
	            pos++;
	        }
    	}catch (Exception e) {
            // Logs and rethrows the original exception; the finally block still closes and deletes
            // the file.
            logger.error(e.getMessage());
            throw e;
        } finally{
        	if (fS != null){
        		try{
        			// A return inside finally replaces whatever the try produced, so a failed
        			// close makes the method return null and discards any exception already
        			// propagating; importDataFile treats that null as file_no_data.
        			fS.close();
        		}
        		catch (IOException e) {
					logger.error(e.getMessage());
					return null;
				}
        	}
        	if (tempFile != null){
        		// The file is deleted whether or not reading succeeded, so a failed import cannot
        		// be retried from the same path.
        		tempFile.delete();
        	}
        }
        return portRowList;
	}
    
    
    /**
     * 保存连接
     * @param sqldata 连接数据
     * @param userName 用户名 
     * @return	json.flag:是否执行成功。是：true，否：false 
     *          json.info: 结果信息(存在同名：isExist,
     *                             成功：success,
     *                             失败：failure)
     */
    public JSONObject saveConnection(JSONObject sqldata, String userName) {
    	// Connection fields map onto SortRule as userName to kind, password to subject, url to
    	// target, driver to source and connName to reason; listConnections reverses this mapping.
    	SortRule model = new SortRule();
    	
    	String flag = "failure";
    	boolean success = false;
        JSONObject jo = new JSONObject();
        try {
        	model.setKind(sqldata.getString("userName"));
            model.setSubject(sqldata.getString("password"));
            model.setTarget(sqldata.getString("url"));
            model.setSource(sqldata.getString("driver"));
            model.setReason(sqldata.getString("connName"));
            // type 1 saves the connection, any other number only tests it; a non-numeric type
            // throws and is reported as flag false with info failure.
            if(Integer.valueOf(sqldata.getString("type")) == 1){
            	//判断名字是否已使用
            	boolean isexist= dataPortDao.checkState(sqldata.getString("connName"), 0);
            	if(isexist){	       
            		flag = "isExist";
            	}else{
            		// The save call returns its own JSON with a flag and, on success, the new
            		// record id, which is copied into the result.
            		JSONObject recordJO = dataPortDao.toJsonObject(model , userName);
            		if(recordJO.getBoolean("flag")){
            			flag = "success";
            			jo.put("id", recordJO.getString("id"));
            		}
            	}
            }else{
            	//测试连接
            	flag = testConnectionConfig(model);
            }
            // flag means the request completed without an exception, not that it succeeded: a
            // duplicate name gives flag true with info isExist.
            success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		jo.put("info", flag);
		jo.put("flag", success);
    	return jo;
    }
    
    
    /**
     * 测试连接
     * @param modelModel 连接数据
     * @return	 测试结果信息(成功：testSuccess,
     *                     失败：testFail)
     */
    private String testConnectionConfig(SortRule modelModel) {
    	// Reports testSuccess only when removeModel returns true; an exception or a false result
    	// leaves testFail.
    	String flag = "testFail";
		try {
			boolean issuccess = dataPortDao.removeModel(modelModel);
			if(issuccess){
				flag = "testSuccess";
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
     * 删除连接
     * @param args args.ids 连接ID [,分割]
     * @return	json.flag:是否执行成功。是：true，否：false 
     *          json.info: 结果信息(成功：success,失败：failure)
     */
    public JSONObject deleteConnections(JSONObject args) {
    	// info becomes success if at least one id reports success; flag is true only when every id
    	// was parsed and processed.
    	String flag = "failure";
		boolean success = false;
		JSONObject jo = new JSONObject();
		try {
			String[] strs = args.getString("ids").split(",");
			for(int i = 0; i < strs.length; i++){
				// Ids are handled one by one, so a bad entry stops the loop after earlier ones
				// were already released. Example: "3,x" releases 3, then fails parsing "x", giving
				// flag false and info success if id 3 succeeded.
				boolean issuccess = dataPortDao.releaseSlot(Integer.valueOf(strs[i]));
				if(issuccess){
					flag = "success";
				}
			}
			success = true;
		} catch (Exception e) {
		}
		jo.put("info", flag);
		jo.put("flag", success);
		
		return jo;
    }
    
    /**
     * 更新连接
     * @param sqldata 连接数据
     * @return	json.info: 结果信息(存在同名：isExist,
     *                             成功：success,
     *                             失败：failure)
     */
    public JSONObject updateConnection(JSONObject sqldata) {
    	// Same field mapping as saveConnection plus id to priority; the result carries only info,
    	// no flag.
    	SortRule model = new SortRule();
    	String flag = "failure";    	
        JSONObject jo = new JSONObject();
        try {
        	model.setKind(sqldata.getString("userName"));
            model.setSubject(sqldata.getString("password"));
            model.setTarget(sqldata.getString("url"));
            model.setSource(sqldata.getString("driver"));
            model.setReason(sqldata.getString("connName"));
            model.setPriority(sqldata.getInt("id"));
            
            // The record's own id is passed so the duplicate check can tell it apart from other
            // connections with the same name.
            boolean isexist = dataPortDao.checkState(sqldata.getString("connName"), sqldata.getInt("id"));
            if(isexist){
            	flag = "isExist";
            }else{
            	boolean issuccess = dataPortDao.insertModel(model);
	            if(issuccess){
	            	flag = "success";
	            }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		jo.put("info", flag);
		return jo;
    }
    
    /**
     * 获取SQL连接列表
     * @return	JSONArray
     */
    public JSONArray listConnections() {
    	JSONArray jsonArr = new JSONArray();
    	// The returned rows include the stored password under "password", mapped back from
    	// subject.
    	List<SortRule> modelModels = dataPortDao.listAll();
        for(int i = 0; i < modelModels.size(); i++){
        	JSONObject jo = new JSONObject();
        	jo.put("connId", modelModels.get(i).getPriority());
        	jo.put("conn_name", modelModels.get(i).getReason());
        	jo.put("username", modelModels.get(i).getKind());
        	jo.put("password", modelModels.get(i).getSubject());
        	jo.put("url", modelModels.get(i).getTarget());
        	jo.put("driver", modelModels.get(i).getSource());
        	jsonArr.add(jo);
        }
        
        return jsonArr;
    }
    
    /**
     * sql语句执行(DAO层)
     * @param sqlServerJo new JSONObject().put("sqlStr", dbcmd.getValue())
     *                          .put("connId", connChoice)
     * @return	JSONObject json.flag:是否执行成功。是：true，否：false 
     *                     json.info: 结果信息(成功：success,失败：failure)
     */
    public JSONObject executeSql(JSONObject sqlServerJo) {
    	// flag means updateModel returned without SQLException; info success additionally needs it
    	// to return true.
    	JSONObject jo = new JSONObject();
    	String flag = "failure";
		boolean success = false;
    	// Runs outside the try, so any exception from looking up the connection reaches the caller
    	// instead of the result JSON.
    	SortRule modelModel = dataPortDao.getModelById(sqlServerJo.getInt("connId"));
        try {
			boolean issuccess = dataPortDao.updateModel(sqlServerJo.getString("sqlStr"), modelModel);
			if(issuccess){
				flag = "success";
			}
			success = true;
		} catch (SQLException e) {
			// Only SQLException is caught here; other runtime exceptions from the update reach the
			// caller.
			Log.info(e.getMessage());
		}
		jo.put("flag", success);
		jo.put("info", flag);
    	return jo;
    }
    
    /**
     * sql语句查询(DAO层)
     * @param sqlServerJo new JSONObject().put("sqlStr", dbcmd.getValue())
     *                          .put("connId", connChoice)
     *                          .put("headers", headers)
     * @return	JSONObject
     */
    public JSONObject querySqlResult(JSONObject sqlServerJo) {
    	JSONObject jo = new JSONObject();
    	boolean success = false;
    	StringBuffer sqljogb = new StringBuffer();
    	StringBuffer sqlServergb = new StringBuffer();
    	// Connection lookup and the headers field are read outside the try, so failures there
    	// propagate to the caller.
    	SortRule modelModel = dataPortDao.getModelById(sqlServerJo.getInt("connId"));
    	String headers = sqlServerJo.getString("headers");
    	// headers is a comma-separated list of result column names passed to exportModel;
    	// "id,name" yields two names.
    	String[] codeNames = headers.split(",");
        JSONArray jsonArr = null;
        String flag = "success";
        try {
			jsonArr = dataPortDao.exportModel(modelModel, sqlServerJo.getString("sqlStr"),codeNames);
			success = true;
		} catch (Exception e) {
			// On failure jsonArr stays null, info is failure and flag false.
			flag = "failure";
		}
        jo.put("jsonArr", jsonArr);
        jo.put("info", flag);
        jo.put("flag", success);
        return jo;
    }
    /**
     * 添加参数(DAO层)
     * @param jo 参数信息(projectId, fkId, paramName, colName, groupName, name,
     *           chckType, desc, dpId, type, userName)
     * @return	json.flag:是否执行成功。是：true，否：false 
     *          json.errorInfo: 错误信息(存在同名,指定表下存在同名参数：param_exist;
     *                         操作失败，请刷新页面重试：add_fail;
     *                         成功：无)
     */
    public JSONObject addParam(JSONObject jo) {
    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("flag", true);
    	try {
			int projectId = jo.getInt("projectId");
			ColumnDef dataTable = new ColumnDef();
			
					// Request fields are copied onto ColumnDef: projectId to maxValue, fkId to
					// sequence, paramName to groupName, colName to tip, groupName to format, name
					// to hint, chckType to minValue, desc to alias, dpId to depth, type to
					// visible, userName to label.
					dataTable.setMaxValue(projectId);
					dataTable.setSequence(jo.getInt("fkId"));
					dataTable.setGroupName(jo.getString("paramName"));
					dataTable.setTip(jo.getString("colName"));
					dataTable.setFormat(jo.getString("groupName"));
					dataTable.setHint(jo.getString("name"));
					dataTable.setMinValue(jo.getInt("chckType"));
					dataTable.setAlias(jo.getString("desc"));
					dataTable.setDepth(jo.getInt("dpId"));
					dataTable.setVisible(jo.getInt("type"));
					// The creation time is stored as a string from
					// CommonUtils.currentDateTimeString in the unit field.
					dataTable.setUnit(CommonUtils.currentDateTimeString());
					dataTable.setLabel(jo.getString("userName"));
			
			// hasEntry is the only service call; true is reported as param_exist, false leaves
			// flag true with no errorInfo.
			boolean issuccess = paramService.hasEntry(dataTable, projectId);
			if(issuccess){
				jsonObj.put("flag", false);
				jsonObj.put("errorInfo","param_exist");
			}
		} catch (Exception e) {
			// Any exception, including a missing request field, is reported as add_fail.
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
			jsonObj.put("errorInfo","add_fail");
		}
    	return jsonObj;
    }
    
    /**
     * 批量保存参数(DAO层)
     * @param expectedArgument 参数名，多个信息间逗号隔开，例如：1111,2222,33333
     * @param dataTable 各项参数的赋值信息
     * @param userName 用户名
     * @return	json.params: 存在同名的参数(多个信息间逗号隔开，例如：1111,2222,33333)
     *        json.info:	结果信息(存在同名：isExtist,
     *                            成功：success)
     */
    private JSONObject saveParams(String expectedArgument, ColumnDef dataTable, String userName) throws Exception {
        // Collects the names that already exist into a comma-joined string; info holds the outcome
        // of the last non-blank name processed.
        String flag = "";
        JSONObject jsonObj = new JSONObject();
        // A name without a comma gets one appended; split drops the trailing empty string, so
        // "abc" still yields the single key "abc".
        if(expectedArgument.indexOf(",") == -1){
        	expectedArgument = expectedArgument + ",";
        }
        String[] keys = expectedArgument.split(",");
        for(int i = 0; i < keys.length; i++) {
        	// Blank entries such as the middle one in "a,,b" are skipped but still count toward
        	// the index i used for formatting below.
        	if(!CommonUtils.isBlankOrNull(keys[i])) {
        		dataTable.setGroupName(keys[i]);
            	// A true result is treated as the name already existing; otherwise the parameter
            	// is stored with assignItem for this user.
            	boolean isSuccess = dataPortDao.insertItem(dataTable);
            	if(isSuccess) {
            		//判断该文本框值在表格中是否重复
            		jsonObj.put("info", "isExtist");
            		if(flag.length() == 0){
                		flag = keys[i];
                	}else{
                		// Keys at even index above 0 are preceded by a line break tag. Example:
                		// "a,b,c,d" all existing gives "a,b,<br/>c,d".
                		if(i > 0 && i % 2 == 0){
                			flag += ",<br/>" + keys[i];
                		}else{
                			flag += "," + keys[i];
                		}
                	}
            	}else {
            		dataPortDao.assignItem(dataTable, userName);
            		jsonObj.put("info", "success");
            	}
        	}
        }
        jsonObj.put("params", flag);
        return jsonObj;
    }
    
    /**
     * 修改参数(DAO层)
     * @param jo 参数信息(projectId, colName, chckType, desc, id, username)
     * @return json.flag:是否执行成功。是：true，否：false 
     */
    public JSONObject updateParam(JSONObject jo) {
    	// Flag turns false only if reading the request or saveEntry throws.
    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("flag", true);
    	try {
			Integer projectId = jo.getInt("projectId");
			ColumnDef dataTable = new ColumnDef();
			
					// colName maps to tip, chckType to minValue, desc to alias and id to width;
					// the timestamp and username record the edit.
					dataTable.setTip(jo.getString("colName"));
					dataTable.setMinValue(jo.getInt("chckType"));
					dataTable.setAlias(jo.getString("desc"));
					dataTable.setWidth(jo.getInt("id"));
					dataTable.setUnit(CommonUtils.currentDateTimeString());
					dataTable.setLabel(jo.getString("username"));
			//执行修改操作
			paramService.saveEntry(dataTable, projectId);
		} catch (Exception e) {
			jsonObj.put("flag", false);
			Log.error(e.getMessage());
			e.printStackTrace();
		}
		
    	return jsonObj;
    }
    
    /**
     * 保存或编辑参数表格信息(DAO层)
     * @param dataTable 各项参数信息
     * @param userName 用户名
     * @return 	json.info:结果信息(失败：failure,
     *                          成功：success)
     */
    private String saveOrUpdateParam(ColumnDef dataTable, String userName) {
    	// insertItem true leads to removeItem, false to assignItem; success is returned whenever
    	// no exception occurred, regardless of either call's boolean result.
    	String flag = "failure";
    	try {
    		boolean issuccess = dataPortDao.insertItem(dataTable);
    		if(issuccess){
    			dataPortDao.removeItem(dataTable);
    		}else{
    			dataPortDao.assignItem(dataTable, userName);
    		}
    		flag = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return flag;
	}

	/**
     * 删除参数(DAO层)
     * @param jo jo.ids 参数ID(逗号分隔), jo.projectId 项目ID
     * @return	json.flag:是否执行成功。是：true，否：false 
     */
    public JSONObject deleteParams(JSONObject jo) {
    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("flag", true);
    	try {
			Integer projectId = jo.getInt("projectId");
			// ids is a comma-separated string such as "4,7,9".
			String[] idArr = jo.getString("ids").split(",");
			List<Integer> ids = new ArrayList<Integer>(idArr.length);
			
			for (int i=0; i < idArr.length; i++){
				// Every id is parsed before the service call, so one non-numeric id fails the
				// whole request and nothing is deleted.
				ids.add(Integer.parseInt(idArr[i]));
			}
			
			paramService.deleteEntries(ids, projectId);
		} catch (Exception e) {
			Log.error(e.getMessage());
			jsonObj.put("flag", false);
		}
    	return jsonObj;
    }
    
    /**
     * 获得数据端口值被引用(DAO层)
     * @param jo new JSONObject().put("dpId", dpId).put("projectId", projectId)
     * @return	json.flag:是否执行成功。是：true，否：false 
     *          json.returnInfo:引用信息
     */
    public JSONObject getDataPortUsage(JSONObject jo) {
    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("flag", true);
    	try {
			int dpId = jo.getInt("dpId");
			int projectId = jo.getInt("projectId");
			
			// returnInfo holds whatever listRecords returns for this port and project.
			jsonObj.put("returnInfo", paramService.listRecords(dpId, projectId));
		} catch (Exception e) {
			Log.info(e.getMessage());
			jsonObj.put("flag", false);
		}
    	return jsonObj;
    }
    /**
     * 列出连接数据(DAO层)
     * @param jo 查询条件
     * @return	JSONArray 检索出的对象
     */
    public JSONArray listConnectionData(JSONObject jo) {
    	// Passes the query object straight through with no exception handling, unlike most methods
    	// here.
    	return dataPortDao.buildRows(jo);
    }
    /**
     * 批量保存智能字典值被(DAO层)
     * @param jsonArr-> value[0]:columnId
     *                  value[1]:cp_value
     *                  value[2]:dpId
     *         jo->connId
 	 * @return	json.info:结果信息(失败：failure,
     *                         成功：success)
     *        
     */
    public JSONObject batchSaveData(String[] jsonArr, JSONObject jo) {
    	// jsonArr[0] is a comma-separated list of column ids, jsonArr[1] a value and jsonArr[2]
    	// the port id; info stays success only if every id succeeds.
    	String flag = "success";
    	JSONObject jsonObj = new JSONObject();
    	String[] arr = jsonArr[0].split(",");
    	// Each id is processed on its own, so a failure sets info to failure but later ids are
    	// still handled.
    	for(int i = 0; i < arr.length; i++){
    		try {
				// Integer.valueOf sits inside the try but only SQLException is caught, so a
				// non-numeric port id reaches the caller.
				boolean issuccess = dataPortDao.checkCount(arr[i], jsonArr[1], Integer.valueOf(jsonArr[2]));
				if(issuccess){
					// Writes dpId into the caller's object, which is then used as the query for
					// parseRows.
					jo.put("dpId", Integer.valueOf(jsonArr[2]));
					List<Map<String,Object>> resultList = dataPortDao.parseRows(jo);
					for(int j = 0; j < resultList.size(); j++){
						Map<String,Object> result = resultList.get(j);
						// Each result map must contain cols_name; its string form is passed to
						// setFlag with 0.
						Object cryId = result.get("cols_name");
						dataPortDao.setFlag(0, cryId.toString());
					}
				}else{
					flag = "failure";
				}
			} catch (SQLException e) {
				flag = "failure";
			}
    	}
    	jsonObj.put("info", flag);
    	return jsonObj;
    }
    
    /**
     * 保存需求通过智能字典(DAO层)
     * @param data 参数信息(reqId, headname, reqName, paramName, checksrule, desc,
     *             dataportId, fk_case_id, project_id, created_user)
     * @return	json.info:结果信息(失败：fail,
     *                         成功：success)
     *        
     */
    public JSONObject saveRequirementParam(JSONObject data) {
    	JSONObject jsonObj = new JSONObject();
    	String flag = "";
    	try {
			ColumnDef dataTable = new ColumnDef();
			
					// Request fields map onto ColumnDef: reqId to height, headname to tip, reqName
					// to format, paramName to groupName, checksrule to minValue, desc to alias,
					// dataportId to depth.
					dataTable.setHeight(data.getInt("reqId"));
					dataTable.setTip(data.getString("headname"));
					dataTable.setFormat(data.getString("reqName"));
					dataTable.setGroupName(data.getString("paramName"));
					dataTable.setMinValue(data.getInt("checksrule"));
					dataTable.setAlias(data.getString("desc"));
					dataTable.setDepth(data.getInt("dataportId"));
					//根据编号获取测试用例
					TestCaseNode tcNode = caseDao.findTestCase(data.getString("fk_case_id"), data.getString("project_id"));
					dataTable.setHint(tcNode.getNodeName());
					dataTable.setSequence(tcNode.getPosition());
					dataTable.setUnit(CommonUtils.nowTimestamp().toString());
					dataTable.setLabel(data.getString("created_user"));
					// New requirement parameters are stored with visible set to 0.
					dataTable.setVisible(0);
			
			//判断是添加还是修改
			boolean issuccess = dataPortDao.insertItem(dataTable);
			if(issuccess){
				issuccess = dataPortDao.removeItem(dataTable);
			}else{
				issuccess = dataPortDao.assignItem(dataTable, data.getString("project_id"));
			}
			
			if(issuccess){
				jsonObj.put("info", "success");
			}else{
				jsonObj.put("info", "fail");
			}
		} catch (Exception e) {
			// Any exception, including a failed test-case lookup, is reported as fail.
			jsonObj.put("info", "fail");
		}
    	return jsonObj;
    }
    
    /**
     * 其他(连接数据中绑定编辑caseId)(DAO层)
     * @param data new JSONObject().put("fk_case_id", caseId)
     *                            .put("project_id", projectId)
     * @return	json.info:结果信息(失败：fail,
     *                         成功：success)
     */
    public JSONObject bindCaseId(JSONObject data) {
    	JSONObject jsonObj = new JSONObject();
    	try {
    		// Resolves the case number to its tree position and writes it into the caller's object
    		// as caseId before the whole object is passed to applyJson.
    		TestCaseNode tcNode = caseDao.findTestCase(data.getString("fk_case_id"), data.getString("project_id"));
    		data.put("caseId", tcNode.getPosition());
			dataPortDao.applyJson(data);
			jsonObj.put("info", "success");
		} catch (Exception e) {
			jsonObj.put("info", "fail");
		}
    	
		return jsonObj;
    }
    
    /**
     * 数据端口绑定(DAO层)
     * @param dpId 数据端口ID
     * @param projectId 项目ID
     * @return	json.info:结果信息(失败：failure,
     *                         成功：success)
     */
    public JSONObject bindDataPort(int dpId, String projectId) {
    	String flag = "success";
		JSONObject jo = new JSONObject();
		try {
			// Parsing projectId happens inside the try, so a non-numeric value is reported as
			// failure.
			dataPortDao.createSlot(dpId, Integer.valueOf(projectId));
		} catch (Exception e) {
			flag = "failure";
		}
		jo.put("info", flag);
		return jo;
    }
    
    /**
     * 获取需求树(DAO层)
     * @param jo jo.projectId 项目ID
     *           jo.parentId 父需求ID
     * @return	json.flag:是否执行成功。是：true，否：false 
     *         json.reqArr:所有需求信息
     *         json.sceneArr:所有场景信息
     */
    public JSONObject getRequirementTree(JSONObject jo) {
    	// Result carries requirements under reqArr and scenes under sceneArr for the same parent
    	// id; either list is null when empty.
    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("flag", true);
    	try {
			int projectId = jo.getInt("projectId");
			int reqId = jo.getInt("parentId");
			
			// Child requirements of parentId are fetched with an empty string as the second
			// argument.
			Vector requirements = dataPortService.listRequirements(reqId, "", projectId);
			JSONArray reqArr = buildRequirementNodes(requirements);
			jsonObj.put("reqArr", reqArr);
			
			
			List<ReqScene> scenes = paramService.listEntriesByUser(projectId, reqId);
			JSONArray sceneArr = buildSceneNodes(scenes);
			
			jsonObj.put("sceneArr", sceneArr);
		} catch (Exception e) {
			jsonObj.put("flag", false);
			Log.error(e.getMessage());
		}
    	
    	return jsonObj;
    }
    
    /**
     * Returns null, not an empty array, for a null or empty vector; each element is cast to
     * Requirement, so another type throws ClassCastException into the caller's catch.
     */
    private JSONArray buildRequirementNodes(Vector requirements) throws Exception{
    	JSONArray ja = null;
        if (requirements != null && requirements.size() != 0) {
        	ja = new JSONArray();
        	for (Object obj : requirements) {
                JSONObject jo = new JSONObject();
                Requirement req = (Requirement) obj;
                // Requirements are emitted at level 0 with rqid as id and name as label; scenes
                // use level 1 so the client can tell the two kinds apart.
                jo.put("id", req.getRqid());
                jo.put("label", req.getName());
                jo.put("level", 0);
                ja.add(jo);
            }
        }
        return ja;
    }
    
    /**
     * Same shape as buildRequirementNodes but for scenes: pkId as id, name as label, level 1, and
     * null for an empty list.
     */
    private JSONArray buildSceneNodes(List<ReqScene> scenes) throws Exception{
    	JSONArray ja = null;
        if (scenes != null && scenes.size() != 0) {
        	ja = new JSONArray();
        	for (Object obj : scenes) {
                JSONObject jo = new JSONObject();
                ReqScene scene = (ReqScene) obj;
                jo.put("id", scene.getPkId());
                jo.put("label", scene.getName());
                jo.put("level", 1);
                ja.add(jo);
            }
        }
        return ja;
    }
    
    /**
     * Builds and prints to standard output the nested array
     * [[{"value":1},{"value":2},{"value":3}]].
     */
    public static void printSampleJson(String[] args) {
    	net.sf.json.JSONArray arr = new net.sf.json.JSONArray();
    	net.sf.json.JSONArray arr_1_1 = new net.sf.json.JSONArray();
		net.sf.json.JSONObject test1 = new net.sf.json.JSONObject();
		test1.put("value", 1);
		arr_1_1.add(test1);
		
		net.sf.json.JSONObject test2 = new net.sf.json.JSONObject();
		test2.put("value", 2);
		arr_1_1.add(test2);
		
		net.sf.json.JSONObject test3 = new net.sf.json.JSONObject();
		test3.put("value", 3);
		arr_1_1.add(test3);
		
		arr.add(arr_1_1);
		
		
		System.out.println(arr.toString());
	}

    /**
     * 获得场景下参数(DAO层)
     * @param jo new JSONObject().put("fk_scene_Id",param)
     *               .put("projectId", projectId)
     *               .put("type", 0)
     * @return	json.flag:是否执行成功。是：true，否：false 
     *         json.paramList:场景下所有参数
     */
    public JSONObject listSceneParams(JSONObject jo) {
    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("flag", true);
    	try {
			// Scene lookups pass the scene id with a null table name and 1 as the last argument;
			// listTableParams passes 0, a table name and 0.
			int sceneId = jo.getInt("fk_scene_Id");
			int projectId = jo.getInt("projectId");
			int category = jo.getInt("type");
			
			List<Argument> args = paramService.queryEntries(projectId, sceneId, null, category, 1);
			// Only argument names are returned; paramList is null when the scene has no arguments.
			JSONArray paramList = toArgumentNames(args);
			jsonObj.put("paramList", paramList);
		} catch (Exception e) {
			jsonObj.put("flag", false);
			logger.error(e.getMessage());
		}
    	
    	return jsonObj;
    }
    
    /**
     * 获得基础数据表参数(DAO层)
     * @param jo new JSONObject().put("projectId", projectId)
     *                              .put("type", param)
     *                              .put("tableName", tableName)
     * @return	json.flag:是否执行成功。是：true，否：false 
     *         json.paramList:表下所有参数
     */
    public JSONObject listTableParams(JSONObject jo) {
    	JSONObject jsonObj = new JSONObject();
    	jsonObj.put("flag", true);
    	try {
			String tableName = jo.getString("tableName");
			int category = jo.getInt("type");
			int projectId = jo.getInt("projectId");
			// Table lookups pass 0 for the scene id and filter by table name instead.
			List<Argument> args = paramService.queryEntries(projectId, 0, tableName, category, 0);
			JSONArray ja = toArgumentNames(args);
			jsonObj.put("paramList", ja);
			
		} catch (Exception e) {
			jsonObj.put("flag", false);
			logger.error(e.getMessage());
		}
    	
    	
    	return jsonObj;
    }
    
    /**
     * Returns names in list order, or null for a null or empty list.
     */
    private JSONArray toArgumentNames(List<Argument> args){
    	JSONArray array = null;
    	if (args != null && args.size()>0){
    		array = new JSONArray();
    		for (Argument arg : args){
    			array.add(arg.getName());
    		}
    	}
    	return array;
    }
    
    /**
     * 获取数据端口数据(DAO层)
     * @param jo new JSONObject().put("dpId", dpId)
     *                               .put("isUsed", isUsed)
     *                               .put("projectId", projectId)
     * @param userId 用户ID
     * @return	json.flag:是否执行成功。是：true，否：false 
     *    json.head:表头
     *    json.value:数据
     */
    public JSONObject getDataPortValues(JSONObject jo, String userId) {    	
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try {
    		int dpId = jo.getInt("dpId");
			int category = jo.getInt("isUsed");
			int projectId = jo.getInt("projectId");
			
			
			// Replaces the result object entirely; if the helper throws, the original object is
			// kept and its flag is set to false.
			json = buildDataPortRows(dpId, category, projectId, userId);
		} catch (Exception e) {
			json.put("flag", false);
			logger.error(e.getMessage());
		}
		return json;
    }
    
    /**
     * Without stored columns the result holds only flag true; otherwise head lists each column's
     * name under columName with its sequence, and value holds the rows when any exist.
     */
    private JSONObject buildDataPortRows(int dpId, int category, int projectId, String userId) throws SQLException{
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	
    	List<DataPortColumn> headList = paramService.listEntriesRange(dpId, projectId);
    	JSONArray head = null;
    	JSONArray value = null;
    	
    	if (headList!=null){
    		head = new JSONArray();
    		for (DataPortColumn header : headList){
				JSONObject params = new JSONObject();
				params.put("columName", header.getColumnName());
				params.put("columnSeq", header.getColumnSeq());
				
				head.add(params);
    		}
    		json.put("head", head);
    		value = buildValueRows(headList, category, dpId, projectId, userId);
    		if (value!=null){
    			json.put("value", value);
    		}
    	}
    	return json;
    }
    
    
    /**
     * Each row from filterEntries holds the data cells in header order followed by the primary key
     * and then the use state. Example: with three columns a five-cell row maps cells 0 to 2 by
     * column sequence, cell 3 to pkId and cell 4 to isUsed.
     */
    private JSONArray buildValueRows(List<DataPortColumn> headList, Integer category, int dpId, int projectId, String userId) throws SQLException{
    	List<List<DataPortValue>> values = paramService.filterEntries(category, dpId, projectId, headList);
    	JSONArray rows = null;
    	JSONObject rowJson = null;
    	
    	if (values!=null){
			rows = new JSONArray();
			// 每行最后两列依次为主键和使用状态
    		int lastIndex = values.get(0).size()-1;
    		for (List<DataPortValue> row : values){
    			rowJson = new JSONObject();
    		    for (int i=0; i < row.size(); i++){
    		    	if (i==lastIndex-1){
    		    		rowJson.put("pkId", row.get(i));
    					continue;
    				}else if (i==lastIndex){
    					// The last cell is replaced by one of two labels translated for the given
    					// user id, chosen by comparing the cell with "0", rather than its raw
    					// value.
    					String dataId = LanguageBundle.translate("tcDataPortServiceImpl.notuse", userId);
    					String flag = LanguageBundle.translate("tcDataPortServiceImpl.use", userId);
    					if ("0".equals(row.get(i))){    					
    						rowJson.put("isUsed", dataId);
    					}else{
    						rowJson.put("isUsed", flag);
    					}

    					continue;
    				}
    				// A data cell at index i is keyed by the sequence of the header at index i, so
    				// filterEntries must return cells in headList order.
    				rowJson.put(headList.get(i).getColumnSeq(), row.get(i));
    			}
    			rows.add(rowJson);
    		}
    	}    	
    	return rows;
    }
    
    /**
     * Rows used by the given run case carry only a trailing primary key; data cells are keyed by
     * the order of the ColumnDef at the same index.
     */
    private JSONArray buildUsedRows(List<ColumnDef> headList, String runCaseId, int dpId, int projectId) throws SQLException{
    	List<List<DataPortValue>> values = paramService.searchEntries(runCaseId, dpId, projectId, headList);
    	JSONArray rows = null;
    	JSONObject rowJson = null;
    	
    	if (values!=null){
			rows = new JSONArray();
			// 每行最后一列为主键
    		int lastIndex = values.get(0).size()-1;
    		for (List<DataPortValue> row : values){
    			rowJson = new JSONObject();
    		    for (int i=0; i < row.size(); i++){
    		    	if (i==lastIndex){
    		    		rowJson.put("pkId", row.get(i));
    					continue;
    				}
    		    	rowJson.put(headList.get(i).getOrder(), row.get(i));
    			}
    			rows.add(rowJson);
    		}
    	}    	
    	return rows;
    }
    
    /**
     * 获取数据端口列表(DAO层)
     * @param jo new JSONObject().put("projectId", projectId)
     *                           .put("tableName", tableName)
     *                          .put("runCaseId", runCaseId)
     *                          .put("loadType", loadType)
     * @param userId 用户ID
     * @return	json.flag:是否执行成功。是：true，否：false 
     */
    public JSONObject listDataPortTables(JSONObject jo, String userId) {
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try {
			int projectId = jo.getInt("projectId");
			String tableName = jo.getString("tableName");
			String runCaseId = jo.getString("runCaseId");
			int applyMode = jo.getInt("loadType");
			
			// Loads every report matching the table name; returnInfo is set only when at least one
			// is found, so it is absent for no match.
			List<ReportModel> reportmodels = paramService.listRecordsByKey(tableName, projectId);
			JSONArray tablearray = new JSONArray();
			
			if (reportmodels != null && reportmodels.size()>0){
				for (ReportModel report : reportmodels){
			        	JSONObject table = new JSONObject();
			        	table.put("name", report.getName());
			            table.put("id", report.getVersion());
			            // count acts as the use type: 2 selects category 2 for the value query
			            // below, anything else category 0.
			            table.put("useType", report.getCount());
			            
			            //根据获取出来的dataportId,去搜索数据开始赋值
			            List<ColumnDef> columnList = report.getItems();
			            if (columnList!=null){
			            	JSONArray headArr = new JSONArray();
			            	List<DataPortColumn> columnList1 = new ArrayList<DataPortColumn>(columnList.size());
			            	JSONArray dataList = null;
			            	JSONArray usedDataList = null;
			            	String tmpTip = null;
			            	JSONObject col = null;
			            	DataPortColumn portColumn=null;
			            	for (ColumnDef column : columnList) {
			            		// Only adjacent repeats are merged: tips A, A, B give two headers,
			            		// while A, B, A give three.
			            		if (tmpTip == null || !tmpTip.equals(column.getTip())){
			                		portColumn=new DataPortColumn();
			                		portColumn.setColumnName(column.getTip());
			                		portColumn.setColumnSeq(column.getOrder());
			                		columnList1.add(portColumn);			                		
			                		col = new JSONObject();
			                		col.put("colName", column.getTip());
			                		col.put("columnSeq", column.getOrder());
			                		headArr.add(col);   		
	                				
			                		tmpTip=column.getTip();
			                	}
			                	// Group names of merged entries are joined with " || ". Example:
			                	// tips A, A, B with groups p1, p2, p3 give A with param "p1 || p2"
			                	// and B with param "p3".
			                	if (col.containsKey("param")){
		                				String param = col.getString("param");
		                				param = param.concat(" || ").concat(column.getGroupName());
		                				col.put("param", param);
		                		}else{
		                				String param = column.getGroupName();
		                				col.put("param", param);
	            				}
			                }
			                table.put("headArr", headArr);
			                
			                int category = 0;
			                if (report.getCount()==2){
			                	category=2;
			                }
			                
			                // loadType 1 skips the list of available rows; the rows used by the
			                // run case are built in every load type.
			                if (applyMode !=1){
			                	dataList = buildValueRows(columnList1,category, report.getVersion(), projectId, userId);
					            if (dataList!=null){
					            	table.put("dataList", dataList);
					            }
			                }
			            	
			            	// Used rows are built from the raw item list, while available rows use
			            	// the merged one-per-column list.
			            	usedDataList = buildUsedRows(columnList,runCaseId, report.getVersion(), projectId);
				            if (usedDataList!=null){
				            	table.put("usedDataList", usedDataList);
				            }
			            }
		            
		            tablearray.add(table);
				}
				
				json.put("returnInfo", tablearray);
			}
			
		} catch (Exception e) {
			json.put("flag", false);
			logger.error(e.getMessage());
		}
		
    	
		return json;
    }
    
    /**
     * 检查列名(DAO层)
     * @param jo new JSONObject().put("columnName", columnName)
     *                                 .put("dpId",dpId)
     *                                 .put("projectId", projectId)
     * @return	json.flag:是否执行成功。是：true，否：false 
     *         json.columnSeq:列序号
     */
    public JSONObject checkColumnName(JSONObject jo){
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try {
			String columnName = jo.getString("columnName");
			int dpId = jo.getInt("dpId");
			int projectId = jo.getInt("projectId");
	    	
			// countEntries returns 0 when the name is already taken in this port; any other number
			// is the sequence a new column would get.
			int maxColumnSeq = paramService.countEntries(projectId, dpId, columnName);
			
			if (maxColumnSeq==0){
				json.put("flag", false);
				json.put("errorInfo","columnName_exist");
			}
			
			// columnSeq is included in both outcomes, so a rejected name comes back with 0.
			json.put("columnSeq", maxColumnSeq);
		} catch (Exception e) {
			json.put("flag", false);
			logger.error(e.getMessage());
		}
    	return json;
    }
    
	/**
	 * 删除列(DAO层)
	 * @param eles new JSONObject().put("deleteColumn", deleteColumn)
	 * eles.dpId 表名对应的pk_test_reports主键 
	 * eles.projectId 项目ID
	 * @return	json.flag:是否执行成功。是：true，否：false 
	 */
	public JSONObject deleteColumns(JSONObject eles){
		JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try {
			// deleteColumn is an array of objects, each carrying the column's sequence under
			// columnSeq.
			JSONArray jsonarr = eles.getJSONArray("deleteColumn");
			int dpId = eles.getInt("dpId");
			int projectId = eles.getInt("projectId");
			List<Integer> idList = new ArrayList<Integer>(jsonarr.size());
			
			for (int i=0; i < jsonarr.size(); i++){
				JSONObject ele = jsonarr.getJSONObject(i);
				Integer id = ele.getInt("columnSeq");
				
				idList.add(id);
			}
			
			// All sequences go to assignEntries in one call; a malformed element aborts before the
			// call, so no column is touched.
			paramService.assignEntries(projectId, dpId, idList);
		} catch (Exception e) {
			json.put("flag", false);
			logger.error(e.getMessage());
		}
		return json;
	}
	
	/**
	 * 保存(DAO层)
	 * @param json new JSONObject().put("colValue", colValue)
	 *                          .put("dpId",dpId)
	 *                          .put("mark", mark)
	 *                          .put("projectId",projectId)
	 * @return	JSONObject
	 */
	public JSONObject saveDataRows(JSONObject json){
		JSONObject jo = new JSONObject();
		jo.put("flag", true);
		try {
			int dpId = json.getInt("dpId");
			int mark = json.getInt("mark");
			int projectId = json.getInt("projectId");
			// colValue is an array of rows, each an array of {seq, value} cells.
			JSONArray data = json.getJSONArray("colValue");
			
			List<List<DataPortValue>> dataList = new ArrayList<List<DataPortValue>>(data.size());
			
			for (int i=0; i < data.size(); i++){
				
				JSONArray dataRow = data.getJSONArray(i);
				List<DataPortValue> rowList = new ArrayList<DataPortValue>(dataRow.size());
				
				for (int j=0; j < dataRow.size(); j++){
					JSONObject cell = dataRow.getJSONObject(j);
					DataPortValue cellVal = new DataPortValue();
					cellVal.setColumnSeq(cell.getInt("seq"));
					cellVal.setValue(cell.getString("value"));
					rowList.add(cellVal);
				}
				
				dataList.add(rowList);
			}
			
			 // mark is passed through unchanged; how it is applied is left to storeRecords.
			 paramService.storeRecords(dpId, mark, projectId, dataList);
		} catch (SQLException e) {
			 // Only SQLException is caught, so a missing or malformed JSON field throws json-lib's
			 // runtime exception to the caller.
			 jo.put("flag", false);
		}
		
		return jo;
	}

	 /**
     * 添加数据端口(DAO层)
     * @param jo new JSONObject().put("dpName", dpName)
     *               .put("dpReMark", dpReMark)
     *               .put("useType",useType)
     *               .put("projectId", projectId)
     * @return	json.flag:是否执行成功。是：true，否：false 
     *          json.errorInfo：错误信息(成功：无，存在同名：name_exist)
     *          json.pkId:pk_test_reports主键(失败:无，成功:返回pk_test_reports主键)
     */
    public JSONObject addDataPort(JSONObject jo){
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try {     		
    		int projectId = jo.getInt("projectId");
    		ReportModel report = new ReportModel();
    		report.setName(jo.getString("dpName"));
    		report.setKind(jo.getString("dpReMark"));//备注作为描述
    		report.setCount(jo.getInt("useType"));
    		// saveRecord returns -1 when the name already exists in the project, otherwise the new
    		// primary key returned as pkId.
    		int returnID = paramService.saveRecord(report, projectId);
			
    		if (returnID==-1){
				json.put("flag", false);
				json.put("errorInfo","name_exist");
			}else{
				json.put("pkId", returnID);
			}
    		
		} catch (Exception e) {
			json.put("flag", false);
			Log.error(e.getMessage());
		}
    	return json;
    }
    
    /**
     * 更新数据端口(DAO层)
     * @param jo new JSONObject().put("id", dpId)
     *                               .put("name",dpName)
     *                               .put("remark", dpRemark)
     *                               .put("useType", useType)
     *                               .put("projectId", projectId)
     * @return	json.flag:是否执行成功。是：true，否：false 
     */
    public JSONObject updateDataPort(JSONObject jo){
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try {     		
    		int projectId = jo.getInt("projectId");
    		ReportModel report = new ReportModel();
    		// id maps to version, remark to kind and useType to count, matching the fields
    		// searchDataPorts reads back.
    		report.setVersion(jo.getInt("id"));
    		report.setName(jo.getString("name"));
    		report.setKind(jo.getString("remark"));
    		report.setCount(jo.getInt("useType"));
    		
    		// The boolean returned by hasRecord is not checked; flag turns false only on an
    		// exception.
    		paramService.hasRecord(report, projectId);
		} catch (Exception e) {
			json.put("flag", false);
			Log.error(e.getMessage());
		}    	    
    	return json;
    }
    
    /**
     * 检索数据端口(DAO层)
     * @param jo new JSONObject().put("name", name)
     *                               .put("projectId", projectId)
     * @return	json.flag:是否执行成功。是：true，否：false 
     *         json.returnInfo:检索出的数据端口列表
     */
    public JSONObject searchDataPorts(JSONObject jo){
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try {
    		String name = jo.getString("name");
			int projectId = jo.getInt("projectId");
			
			List<ReportModel> reports = paramService.listRecordsByName(name, projectId);
			JSONArray array = null;
			
			JSONObject item = null;
			// A null list leaves returnInfo null; each report's version is returned as id and
			// count as useType.
			if (reports!=null){
				array = new JSONArray();
				
				for (ReportModel report : reports){
					item = new JSONObject();
					item.put("id", report.getVersion());
		    		item.put("name", report.getName());
					item.put("remark", report.getKind());
		    		item.put("useType", report.getCount());
		    		
		    		array.add(item);
				}
			}		
			
			json.put("returnInfo", array);
			
		} catch (Exception e) {
			json.put("flag", false);
			Log.error(e.getMessage());
		}
		return json;
    }
    
    /**
     * 获得表头数据（检索全部使用）(DAO层)
     * @param jo new JSONObject().put("dpId", dpId)
     *                               .put("projectId", projectId)
     * @return	json.flag:是否执行成功。是：true，否：false 
     *         json.returnInfo:表头列表
     */
    public JSONObject getDataPortHeaders(JSONObject jo){
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try{
    		int dpId = jo.getInt("dpId");
			int projectId = jo.getInt("projectId");
    		List<DataPortColumn> columns = paramService.listEntriesRange(dpId, projectId);
    		JSONArray array = null;
    		
    		JSONObject item = null;
    		// Only the names of the stored columns, in the order returned, are listed; returnInfo
    		// is null when the port has no columns.
    		if (columns != null){
    			array = new JSONArray();
    			
    			for (DataPortColumn column : columns){
    				item = new JSONObject();
    				item.put("header", column.getColumnName());
    				array.add(item);
    			}    			
    		}
    		
    		json.put("returnInfo", array);
    		
		} catch (Exception e) {
			json.put("flag", false);
			Log.error(e.getMessage());
		}
    	return json;
    }
    
    /**
     * 批量删除(单个删除也用该接口）(DAO层)
     * @param jo new JSONObject().put("ids", ids)
     *                               .put("projectId", projectId)
     * @return	json.flag:是否执行成功。是：true，否：false 
     */
    public JSONObject deleteDataPorts(JSONObject jo){
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try{
    		Integer projectId = jo.getInt("projectId");
    		// ids is an array of objects each holding the key under pkId; all keys are sent to
    		// updateRecords in one call.
    		JSONArray idarray = jo.getJSONArray("ids");
			List<Integer> idList = new ArrayList<Integer>(idarray.size());
			
			for (int i=0; i < idarray.size(); i++){
				JSONObject ele = idarray.getJSONObject(i);
				Integer id = ele.getInt("pkId");
				idList.add(id);
			}
			
			paramService.updateRecords(idList, projectId);
		} catch (Exception e) {
			json.put("flag", false);
			Log.error(e.getMessage());
		}
    	return json;
    }
    
    /**
     * 批量解除使用该数据端口的测试用例(DAO层)
     * @param jo new JSONObject().put("pkId", pkId)
     * 					.put("runCaseId", runCaseId)
     * 					.put("projectId", projectId)
     * @return	json.flag:是否执行成功。是：true，否：false 
     */
    public JSONObject unbindDataPorts(JSONObject jo){
    	JSONObject json = new JSONObject();
    	json.put("flag", true);
    	try{
    		// Unlike deleteDataPorts, the array sits under pkId and each element holds its key
    		// under id.
    		JSONArray idarray = jo.getJSONArray("pkId");
    		String runCaseId = jo.getString("runCaseId");
			int projectId = jo.getInt("projectId");
			List<Integer> idList = new ArrayList<Integer>(idarray.size());
			
			for (int i=0; i < idarray.size(); i++){
				JSONObject ele = idarray.getJSONObject(i);
				Integer id = ele.getInt("id");
				idList.add(id);
			}
			
			// Keys are unbound only for the given run case, in one call; a malformed element
			// aborts before anything is sent.
			paramService.removeRecordsByKey(idList, runCaseId, projectId);
		} catch (Exception e) {
			json.put("flag", false);
			Log.error(e.getMessage());
		}
    	return json;
    }
    
}
