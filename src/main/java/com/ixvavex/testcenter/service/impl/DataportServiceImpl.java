/*
 * Implements TcValueHelper by turning string arrays and JSON objects from callers into
 * ReportModel, SortRule and ColumnDef records, handing them to a ModelService, and reporting
 * results as status strings such as "success", "failure" and "isExist", as one-map lists, or as
 * JSONObjects with an "info" key. A TestCaseService2 resolves case codes within a project to node
 * positions, which become column-definition sequences. importFile reads the first sheet of a
 * binary .xls workbook with POI and builds column and field descriptors as text plus one map per
 * data row. buildJsonEntry builds the same descriptors from a comma-separated header list. Both
 * service references are fetched from ModuleLocator when an instance is created.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.ColumnDef;
import com.ralrivo.tc.model.ReportModel;
import com.ralrivo.tc.model.SortRule;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.testcenter.service.ModelService;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.service.inter.TcValueHelper;
import com.ixvavex.testcenter.excel.CellValueReader;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

public class DataportServiceImpl implements TcValueHelper{
	/**
	 * Every data call in this class goes through this one service reference.
	 */
	private ModelService dataDao = ModuleLocator.getInstance().getModelService();
	protected TestCaseService2 caseDao = ModuleLocator.getInstance().getTestCaseService2();
	
	Logger logger =Logger.getLogger(DataportServiceImpl.class);
	
	/**
	 * arrays is read before the try, so an array shorter than two elements throws to the caller.
	 * The single map always holds "message": "isExist" when isEnabled is true, "failure" on any
	 * exception (including a non-numeric param), and "" when the count was stored under "dpId".
	 */
	public List filterList(String[] arrays, String param) {
		ReportModel portModel = new ReportModel();
		portModel.setName(CommonUtils.trimOrDefault(arrays[0], ""));
		portModel.setKind(CommonUtils.trimOrDefault(arrays[1], ""));
		List dataList = new ArrayList(); 
		Map dataMap = new HashMap();
		String info = "";
		try {
			boolean flag = dataDao.isEnabled(arrays[0]);
			if(flag){
				info = "isExist";
			}else{
				dataMap.put("dpId", dataDao.countByRecord(portModel, Integer.valueOf(param)));
			}
		} catch (Exception e) {
			info = "failure";
		}
		// Put after the try so the key is present on every path; an empty message is the only case
		// where "dpId" is also set.
		dataMap.put("message", info);
		
		dataList.add(dataMap);
		return dataList;
	}

	/**
	 * "success" only when acquireLock returns true; a false result or SQLException gives
	 * "failure". A non-numeric info raises NumberFormatException, which this catch does not
	 * handle, so it reaches the caller.
	 */
	@Override
	public String formatIndex(int dpId, String info) {
		String msg = "failure";
		try {
			boolean flag = dataDao.acquireLock(dpId,Integer.valueOf(info));
			if(flag){
				msg = "success";
			}
		} catch (SQLException e) {
			msg = "failure";
		}
		
		return msg;
	}

	/**
	 * The version from arrays[2] is parsed outside the try, so a non-numeric value throws to the
	 * caller. Any exception from persistRecord, or a false result, yields "failure".
	 */
	public String joinStrings(String[] arrays) {
		String msg = "failure";
		
		ReportModel portModel = new ReportModel();
		portModel.setVersion(Integer.valueOf(CommonUtils.trimOrDefault(arrays[2], "0")));
		portModel.setName(CommonUtils.trimOrDefault(arrays[0], ""));
		portModel.setKind(CommonUtils.trimOrDefault(arrays[1], ""));
		try {
			boolean flag = dataDao.persistRecord(portModel);
			if(flag){
				msg = "success";
			}
			return msg;
		} catch (Exception e) {
			return "failure";
		}
	}

	
	/**
	 * Returns the service's JSONArray directly, or null when the query throws SQLException, so
	 * callers must handle null.
	 */
	@Override
	public List listMatches(String pageNo, String pageSize) {
		JSONArray array = null;
		try {
			array = dataDao.queryJsonArray(pageNo,pageSize);
		} catch (SQLException e) {
			
		}
		return array;
	}


	/**
	 * Returns a one-map list whose keys dpId, dataport and desc carry the found record's version,
	 * name and kind. The first argument to findRecord is fixed at 0.
	 */
	@Override
	public List listPairs(String cileCaseId, String selectId) {
		ReportModel portModel = null;
		try {
			portModel = dataDao.findRecord(0,cileCaseId,Integer.valueOf(selectId));
		} catch (SQLException e) {
		}
		List dataList = new ArrayList(); 
		Map dataMap = new HashMap();
		dataMap.put("dpId", portModel.getVersion());
		dataMap.put("dataport", portModel.getName());
		dataMap.put("desc", portModel.getKind());
		dataList.add(dataMap);
		return dataList;
	}

	@Override
	public String buildMatrixKey(String[][] arrays, String[] labels, String typeId) {
		String msg = "failure";
		int dpId = Integer.valueOf(labels[0]);
		String caseCode = labels[1];
		String[] paramCodes = labels[2].split(",");
		for(int i = 0 ; i < paramCodes.length; i ++ ){
			
		}
		return msg;
	}

	/**
	 * portId must parse as an integer; NumberFormatException propagates.
	 */
	@Override
	public List listIndexed(int dpId, String portId) {
		
		return dataDao.selectJsonRows(dpId, Integer.valueOf(portId));
	}


	/**
	 * The returned object always has "info". headerName, fieldNames, columns and dataList are
	 * added only when the whole sheet was read without an exception. Row 0 is the header; every
	 * later row becomes one map in dataList.
	 */
	@Override
	public JSONObject importFile(String filepath) {
		JSONObject reJsonObject = new JSONObject();
		
		CellValueReader reader = new CellValueReader();
		
		StringBuffer columns = new StringBuffer();
		StringBuffer fieldNames = new StringBuffer();
		StringBuffer header = new StringBuffer();
		List dataList = new ArrayList();
		
		String info = "success";
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(new File(filepath));
			HSSFWorkbook wb = new HSSFWorkbook(fin);
			// The opening bracket makes columns one character long, so the length check below can
			// tell the first entry from later ones.
			columns.append("[");
			HSSFSheet sheet = wb.getSheetAt(0);
			// getLastRowNum is the zero-based index of the last row, hence the inclusive bound.
			int rowNumber = sheet.getLastRowNum();
			short cellNumber = 0;
			for (int r = 0; r <= rowNumber; r++) {
				HSSFRow row = sheet.getRow(r);

				// Absent rows produce no map, so dataList positions need not match sheet row
				// numbers.
				if (row == null) {
					continue;
				}

				if (r == 0) {
					// The column count is fixed from the header row. getLastCellNum is one past
					// the last cell index: a header in A..C gives 3 and keys column_0..column_2.
					// Later rows read exactly this many cells, so extra cells are ignored and
					// missing ones give "". If row 0 is absent, the count stays 0 and every data
					// map is empty.
					cellNumber = row.getLastCellNum();
				}

				Map<String, String> map = new HashMap<String, String>();
				// index always equals i, so column_N lines up with header cell N.
				int index = 0;
				for (int i = 0; i < cellNumber; i++, index++) {
					if(r == 0){
						// A null header cell adds nothing to headerName, but it still gets a field
						// and a column. Headers "A", null, "C" give headerName "A,C" with three
						// columns.
						if(row.getCell(i) != null){
							String temp = CommonUtils.trimOrDefault(row.getCell(i).toString(), "");
							if(header.length() == 0){
								header.append(temp);
							}else{
								header.append(",").append(temp);
							}
							
						}
						
						// Field and column descriptors use single-quoted, object-literal text and
						// are stored as strings, not parsed JSON.
						if (fieldNames.length() == 0) {
							fieldNames.append("[")
							.append("{'name':'column_").append(index).append("'}");
						} else {
							fieldNames.append(",{'name':'column_").append(index).append("'}");
						}
						if(columns.length() > 1){
							// A null header cell gets an empty header text.
							columns.append(",{header:'").append(row.getCell(i) == null ? "" : row.getCell(i).toString()).append("',sortable: true")
							.append(",dataIndex : 'column_").append(index).append("'").append("}");
						}else{
							columns.append("{header:'").append(row.getCell(i) == null ? "" : row.getCell(i).toString()).append("',sortable: true")
							.append(",dataIndex : 'column_").append(index).append("'").append("}");
						}
					}else{
						String key = "";
						// Cells that are null or that isBlankOrNull accepts map to an empty
						// string.
						if (row.getCell(i) == null || CommonUtils.isBlankOrNull(row.getCell(i).toString())){
							key = "";
						}else if(row.getCell(i).getCellType() == HSSFCell.CELL_TYPE_NUMERIC){
							// Numeric cells are parsed as double and truncated toward zero, for
							// example 12.0 gives "12" and 3.7 gives "3".
							key = String.valueOf((long)Double.parseDouble(row.getCell(i).toString()));
						} else {
							// Any other cell type uses the cell's own toString.
							key = row.getCell(i).toString();
						}
						map.put("column_" + index, key);
					}
					
				}
				// The header row is not added as data.
				if (r > 0) {
					dataList.add(map);
				}

			}

			columns.append("]");
			fieldNames.append("]");
			reJsonObject.put("headerName", header.toString());
			reJsonObject.put("fieldNames", fieldNames.toString());
			reJsonObject.put("columns", columns.toString());
			reJsonObject.put("dataList", dataList); 
		} catch (Exception e) {
			info = "failure";
			// The failure is logged at debug level and printed; the method still returns an object
			// with info "failure".
			logger.debug(e.getMessage());
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, and errors from close are ignored.
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception ex) {
				}
			}
		}
		reJsonObject.put("info", info);
		return reJsonObject;
	}


	/**
	 * arrays needs six elements, with arrays[4] as the name checked for existence. A short array,
	 * a non-numeric arrays[5] or any service exception leaves "failure".
	 */
	@Override
	public String escapeString(String[] arrays, String size) {
		SortRule sqlModel = new SortRule();
		String msg = "failure";
		try {
			sqlModel.setKind(arrays[0]);
			sqlModel.setSubject(arrays[1]);
			sqlModel.setTarget(arrays[2]);
			sqlModel.setSource(arrays[3]);
			sqlModel.setReason(arrays[4]);
			int flag = Integer.valueOf(arrays[5]);
			// A value of 1 in arrays[5] saves a new connection (unless its name exists);
			// any other value runs executeTest.
			if(flag == 1){
				boolean isEnabled = dataDao.checkState(arrays[4],  0);
				if(isEnabled){
					msg = "isExist";
				}else if(dataDao.toJsonObject(sqlModel, "-1").getBoolean("flag")){
					msg = "success";
				}
			}else{
				msg = executeTest(sqlModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * "testSuccess" only when removeModel returns true; a false result or any exception gives
	 * "testFail".
	 */
	private String executeTest(SortRule sqlModel){
		String msg = "testFail";
		try {
			boolean flag = dataDao.removeModel(sqlModel);
			if(flag){
				msg = "testSuccess";
			}
		} catch (Exception e) {
		}
		return msg;
	}

	/**
	 * strNum is a comma-separated id list released in order. The result is "success" if any
	 * release before the first exception returned true. For "4,x,7", id 4 is released, "x" throws
	 * NumberFormatException, 7 is never processed, and the result depends only on 4.
	 */
	@Override
	public String trimValue(String strNum) {
		String msg = "failure";
		
		try {
			String[] dbNum = strNum.split(",");
			for(int i = 0; i < dbNum.length; i++){
				boolean flag = dataDao.releaseSlot(Integer.valueOf(dbNum[i]));
				if(flag){
					msg = "success";
				}
				
			}
		} catch (Exception e) {
		}
		return msg;
	}

	/**
	 * Like the save branch of escapeString, but arrays[5] becomes the priority and is also used in
	 * the existence check. Any exception leaves "failure".
	 */
	@Override
	public String joinWithComma(String[] arrays) {
		SortRule sqlModel = new SortRule();
		String msg = "failure";
		
		try {
			sqlModel.setKind(arrays[0]);
			sqlModel.setSubject(arrays[1]);
			sqlModel.setTarget(arrays[2]);
			sqlModel.setSource(arrays[3]);
			sqlModel.setReason(arrays[4]);
			sqlModel.setPriority(Integer.valueOf(arrays[5]));
			boolean flag = dataDao.checkState(arrays[4],  Integer.valueOf(arrays[5]));
			if(flag){
				msg = "isExist";
			}else{
				flag = dataDao.insertModel(sqlModel);
				if(flag){
					msg = "success";
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return msg;
	}

	/**
	 * Each element from listAll is cast to SortRule and copied into one map, keeping the service's
	 * order; an element of another type throws ClassCastException.
	 */
	@Override
	public List listAllValues() {
		List datalList = new ArrayList();
		
		List  caseList= dataDao.listAll();
		for(int i=0;i<caseList.size();i++){
			Map map = new HashMap();
			map.put("connId", ((SortRule)caseList.get(i)).getPriority());
			map.put("conn_name", ((SortRule)caseList.get(i)).getReason());
			map.put("username", ((SortRule)caseList.get(i)).getKind());
			map.put("password", ((SortRule)caseList.get(i)).getSubject());
			map.put("url", ((SortRule)caseList.get(i)).getTarget());
			map.put("driver", ((SortRule)caseList.get(i)).getSource());
			
			datalList.add(map);
		}
		return datalList;
	}

	/**
	 * connId is parsed and looked up outside the try, so those failures propagate. Only
	 * SQLException from updateModel is caught, and it is logged through the static Log rather than
	 * the class logger.
	 */
	@Override
	public JSONObject buildJsonPair(String prot, String connId) {
		JSONObject reJsonObject = new JSONObject();
		String info = "failure";
		SortRule sqlModel = dataDao.getModelById(Integer.valueOf(connId));
		try {
			boolean falg = dataDao.updateModel(prot,sqlModel);
			if(falg){
				info = "success";
				
			}
		} catch (SQLException e) {
			Log.info(e.getMessage());
		}
		
		reJsonObject.put("info", info);
		return reJsonObject;
	}
	
	/**
	 * strSql holds the model id and isFile the comma-separated header list, which is both passed
	 * to exportModel and used to build descriptors. The descriptors are built even if the export
	 * fails; dataList is then null and info is "failure". "id,name" gives fieldNames
	 * "[{'name':'column_0'},{'name':'column_1'}]".
	 */
	@Override
	public JSONObject buildJsonEntry(String totalNum, String strSql, String isFile){
		JSONObject reJsonObject = new JSONObject();
		
		StringBuffer columns = new StringBuffer();
		StringBuffer fieldNames = new StringBuffer();
		SortRule sqlModel = dataDao.getModelById(Integer.valueOf(strSql));
		String[] dbNum = isFile.split(",");
		JSONArray jsonArrays = null;
		String info = "success";
		try {
			jsonArrays = dataDao.exportModel(sqlModel,totalNum,dbNum);
		} catch (Exception e) {
			info = "failure";
		}
		
		columns.append("[");
		for (int i = 0; i < dbNum.length; i++) {
			if (fieldNames.length() == 0) {
				fieldNames.append("[").append("{'name':'column_").append(i)
						.append("'}");
			} else {
				fieldNames.append(",{'name':'column_").append(i).append("'}");
			}
			if(columns.length() > 1){
				columns.append(",{header:'").append(dbNum[i]).append("',sortable: true")
				.append(",dataIndex : 'column_").append(i).append("'").append("}");
			}else{
				columns.append("{header:'").append(dbNum[i]).append("',sortable: true")
				.append(",dataIndex : 'column_").append(i).append("'").append("}");
			}
		
		}
		columns.append("]");
		fieldNames.append("]");
		
		reJsonObject.put("info", info);
		reJsonObject.put("headerName", isFile);
		reJsonObject.put("fieldNames", fieldNames.toString());
		reJsonObject.put("columns", columns.toString());
		reJsonObject.put("dataList", jsonArrays); 
		return reJsonObject;
	}

	/**
	 * arrays needs nine elements. When arrays[0] is 1, arrays[1] is a numeric sequence; otherwise
	 * it is a case code resolved within groupId. groupId is parsed before the try, and any later
	 * exception gives "failure". groupId is also passed as bindCases' third argument, which
	 * reaches assignItem.
	 */
	@Override
	public String buildDelimited(String[] arrays, String groupId, String userName) {
		ColumnDef pageItem = new ColumnDef();
		String msg = "";
		pageItem.setMaxValue(Integer.valueOf(groupId));
		
		
		
		try {
			if(Integer.valueOf(arrays[0]) == 1){
				pageItem.setSequence(Integer.valueOf(arrays[1]));
			}else{
				pageItem.setSequence(caseDao.findTestCase(arrays[1],groupId).getPosition());
			}
			pageItem.setTip(arrays[2]);
			pageItem.setFormat(arrays[3]);
			pageItem.setHint(arrays[4]);
			pageItem.setMinValue(Integer.valueOf(arrays[6]));
			pageItem.setAlias(arrays[7]);
			pageItem.setDepth(Integer.valueOf(arrays[8]));
			pageItem.setVisible(Integer.valueOf(arrays[0]));
			// The unit field gets the current local time as yyyy-MM-dd HH:mm:ss.
			pageItem.setUnit(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			pageItem.setLabel(userName);
			msg = bindCases(arrays[5],pageItem,groupId);
			
		} catch (Exception e) {
			msg = "failure";
		}
		
		return msg;
	}
	/**
	 * One pageItem is reused, with only its groupName changed per id, and blank ids are skipped.
	 * The result lists the ids whose insertItem returned true; ids that went to assignItem are
	 * left out. A break is added before entries at even positions j ≥ 2: "a,b,c,d" all inserted
	 * gives "a,b,<br/>c,d". Exceptions propagate to buildDelimited.
	 */
	private String bindCases(String caseId,ColumnDef pageItem,String userName) throws Exception{
		String msg = "";
		if(caseId.indexOf(",") == -1){
			caseId = caseId + ",";
		}
		String[] casesId = caseId.split(",");
		for(int j = 0 ; j < casesId.length; j ++ ){
			if(!CommonUtils.isBlankOrNull(casesId[j])){
				pageItem.setGroupName(casesId[j]);
				boolean flag = dataDao.insertItem(pageItem);
				if(flag){
					if(msg.length() == 0){
						msg = casesId[j];
					}else{
						if(j > 0&&((j%2)==0)){
							msg = msg + "," + "<br/>"+ casesId[j];
						}else{
							msg = msg + "," + casesId[j];
						}
					}
				}else{
					dataDao.assignItem(pageItem,userName);
				}
			}
		}
		return msg;
	}

	/**
	 * arrays needs ten elements, and reObj needs projectId and username. A failed case lookup is
	 * swallowed and leaves the sequence unset, while parse errors outside that try propagate. With
	 * several names, only the last saveCase result is returned. A value starting with a comma goes
	 * to the single-name branch.
	 */
	@Override
	public String formatJsonWithKeys(String[] arrays, JSONObject reObj) {
		String msg = "failure";
		ColumnDef pageItem = new ColumnDef();
		
		if(Integer.valueOf(arrays[0]) == 1){
			pageItem.setSequence(Integer.valueOf(arrays[1]));
		}else{
			try {
				pageItem.setSequence(caseDao.findTestCase(arrays[1],reObj.getString("projectId")).getPosition());
			} catch (Exception e) {
				
			}
		}
		pageItem.setMaxValue(reObj.getInt("projectId"));
		pageItem.setTip(arrays[2]);
		pageItem.setFormat(arrays[3]);
		pageItem.setHint(arrays[4]);
		pageItem.setMinValue(Integer.valueOf(arrays[6]));
		pageItem.setAlias(arrays[7]);
		pageItem.setDepth(Integer.valueOf(arrays[8]));
		pageItem.setWidth(Integer.valueOf(arrays[9]));
		pageItem.setVisible(Integer.valueOf(arrays[0]));
		pageItem.setUnit(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pageItem.setLabel(reObj.getString("username"));
		
		if(arrays[5].indexOf(",") > 0){
			String[] caseName = arrays[5].split(",");
			for(int i = 0; i < caseName.length; i++){
				pageItem.setGroupName(caseName[i]);
				msg = saveCase(pageItem,reObj.getString("projectId"));
			}
		}else{
			pageItem.setGroupName(arrays[5]);
			msg = saveCase(pageItem,reObj.getString("projectId"));
		}
		
		return msg;
	}
	
	/**
	 * Callers pass projectId as userName. "success" means no exception was thrown, whatever the
	 * booleans from the insert, remove or assign calls were.
	 */
	private String saveCase(ColumnDef pageItem, String userName){
		String msg = "failure";
		
		try {
			boolean flag = dataDao.insertItem(pageItem);
			if(flag){
				dataDao.removeItem(pageItem);
			}else{
				dataDao.assignItem(pageItem,userName);
			}
			msg = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Each id is handled in its own try, so one bad id does not stop the rest but makes the
	 * overall result "failure".
	 */
	@Override
	public String encodeValue(String fileArr) {
		String msg = "success";
		String[] dbNum = fileArr.split(",");
		
		for(int i = 0; i < dbNum.length; i++){
			try {
				String dpId = CommonUtils.trimOrDefault(dbNum[i], "0");
				dataDao.setFlag(Integer.valueOf(dpId), "");
			} catch (Exception e) {
				msg = "failure";
				e.printStackTrace();
			}
		} 
		
		return msg;
	}

	/**
	 * Returns null when parseRows throws SQLException.
	 */
	@Override
	public List listFromJson(JSONObject reObj) {
		JSONArray datalArray = null;
		try {
			datalArray = dataDao.parseRows(reObj);
		} catch (SQLException e) {
			Log.info(e.getMessage());
		}
		
		return datalArray;
	}

	@Override
	public List listFromJsonArray(JSONObject reObj) {
		
		return dataDao.buildRows(reObj);
	}

	/**
	 * arrays[0] is a comma-separated id list, arrays[1] a mode and arrays[2] a numeric id. Only in
	 * "binding" mode with checkCount true does it write dpId into the caller's reObj, where it
	 * stays after return, and call setFlag(0, cols_name) for each row. SQLException marks
	 * "failure" and continues; other exceptions, such as a non-numeric arrays[2] or a row without
	 * cols_name, propagate.
	 */
	@Override
	public String formatJsonTemplate(String[] arrays, JSONObject reObj) {
		String msg = "success";
		String[] arrayIds = arrays[0].split(",");
		for(int j = 0; j < arrayIds.length; j ++ ){
			try {
				boolean isPnum = dataDao.checkCount(arrayIds[j],  arrays[1],  Integer.valueOf(arrays[2]));
				if(isPnum&&"binding".equals(arrays[1])){
					reObj.put("dpId", Integer.valueOf(arrays[2]));
					List dataList =  dataDao.parseRows(reObj);
					if(dataList.size() > 0){
						for(int i = 0; i < dataList.size(); i++ ){
							Object colName = ((Map)dataList.get(i)).get("cols_name");
							dataDao.setFlag(Integer.valueOf(0), colName.toString());
						}
					}
				}
			} catch (SQLException e) {
				msg = "failure";
			}
		}
		
		return msg;
	}

	/**
	 * The returned object always holds "info", either "success" or "fail". Any exception, such as
	 * a missing key or a failed case lookup, gives "fail".
	 */
	@Override
	public JSONObject mergeJson(JSONObject reObj) {
		JSONObject reJsonObject = new JSONObject();
		String msg = "";
		ColumnDef pageItem = new ColumnDef();
		
		try {
			pageItem.setHeight(reObj.getInt("reqId"));
			pageItem.setTip(reObj.getString("headname"));
			pageItem.setFormat(reObj.getString("reqName"));
			pageItem.setGroupName(reObj.getString("paramName"));
			pageItem.setMinValue(reObj.getInt("checksrule"));
			pageItem.setAlias(reObj.getString("desc"));
			pageItem.setDepth(reObj.getInt("dataportId"));
			// The case is looked up by fk_case_id within project_id and supplies the node name as
			// hint and the position as sequence.
			TestCaseNode tn = caseDao.findTestCase(reObj.getString("fk_case_id"), reObj.getString("project_id"));
			pageItem.setHint(tn.getNodeName());
			pageItem.setSequence(tn.getPosition());
			pageItem.setUnit(CommonUtils.nowTimestamp().toString());
			pageItem.setLabel(reObj.getString("created_user"));
			pageItem.setVisible(0);
			// Insert, then remove on success or assign on failure; the second call's result alone
			// decides "info".
			boolean flag = dataDao.insertItem(pageItem);
			if(flag){
				flag = dataDao.removeItem(pageItem);
			}else{
				flag = dataDao.assignItem(pageItem, reObj.getString("project_id"));
			}
			if(flag){
				msg = "success";
				reJsonObject.put("info", msg);
			}else{
				msg = "fail";
				reJsonObject.put("info", msg);
			}
		} catch (Exception e) {
			msg = "fail";
			reJsonObject.put("info", msg);
		}
		return reJsonObject;
	}

	/**
	 * Adds caseId (the node position) to the caller's reObj before applyJson, so reObj is changed.
	 * Any exception gives "fail".
	 */
	@Override
	public JSONObject parseJsonArgs(JSONObject reObj) {
		
		JSONObject reJsonObject = new JSONObject();
		String msg = "";
		
		try {
			TestCaseNode tn = caseDao.findTestCase(reObj.getString("fk_case_id"), reObj.getString("project_id"));
			reObj.put("caseId", tn.getPosition());
			dataDao.applyJson(reObj);
			msg = "success";
			reJsonObject.put("info", msg);
			
		} catch (Exception e) {
			msg = "fail";
			reJsonObject.put("info", msg);
		}
		
		return reJsonObject;
	}

	/**
	 * "failure" on any exception, including a non-numeric info; otherwise "success", whatever
	 * createSlot did.
	 */
	@Override
	public String formatIndexedValue(int strNum, String info) {
		String msg ="success";
		try {
			dataDao.createSlot(strNum,Integer.valueOf(info));
		} catch (Exception e) {
			msg ="failure";
		}
		return msg;
	}

	/**
	 * Returns null for every input.
	 */
	@Override
	public JSONObject emptyResult(JSONObject lastReturn, String key) {
		// 此抽象方法对应本类无意义
		return null;


	}

}
