/*
 * Declares path-based save, load, read and write operations for net.sf.json objects and arrays and
 * a string map, plus workbook reading and directory clearing. BackupFactory.createBackupStore
 * returns a TestCaseExcel, so callers reach these through the interface. The two JSONArray readers
 * and clearDir declare no checked exception; every other method declares Exception, which callers
 * must handle or propagate.
 */
package com.ixvavex.dbbackup;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Data Access Operations
 */
public interface BackupStore {

	public void saveJson(JSONObject root, String excelFilePath) throws Exception;
	
	public JSONObject loadJson(String excelFilePath)throws Exception;
	
	public JSONObject loadJsonFile(String filePath) throws Exception;
	
	public void saveMap(Map<String, String> data, String filePath) throws Exception;
		
	public void writeJson(JSONObject json, String filePath) throws Exception;
	
	public JSONObject readJsonObject(String filePath) throws Exception;
	
	public void writeJsonFile(JSONObject json, String filePath) throws Exception;
	
	public JSONObject createJsonObject(String filePath) throws Exception;
	
	public JSONArray listJsonArray(String filePath);
	
	public JSONArray readJsonArray(String filePath);

	public JSONObject readUnsupported(String filePath) throws Exception;

	public JSONObject readCaseWorkbook(String workPath) throws Exception;

	/** 删除目录及其下的全部文件 */
	public boolean clearDir(String dirPath);
}
