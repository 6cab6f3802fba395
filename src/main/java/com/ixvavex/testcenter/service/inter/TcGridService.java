/*
 * Declares a grid service contract with two groups of methods. Plain lookups on String ids return
 * raw Lists or Strings. Page operations take a JSONObject context and return a JSONObject.
 * listCaseTypes, listGridRows and listGridByIndex declare throws Exception, and every JSONObject
 * page operation declares TestCenterException.
 */
package com.ixvavex.testcenter.service.inter;

import com.ixvavex.testcenter.exception.TestCenterException;

import java.util.List;

import net.sf.json.JSONObject;

public interface TcGridService {

	public List listCaseTypes(String groupId, String projectCode) throws Exception;
	public List listCasesByNames(String projectCode, String[] baseNames);
	/**
	 * joinRows and joinColumns each take a headers array alongside a two-dimensional data array.
	 * Nothing in the signature ties the row lengths to the number of headers.
	 */
	public String joinRows(String[] headers, String[][] data,String pageId);
	public String formatCell(String attr,int type);
	public String joinColumns(String[] headers, String[][] data, String userId);
	public List listRowsByKey(String seqNo,String projectCode,String table);
	public boolean containsRow(String sceneId, String projectId, String userId);
	public List listGridRows(String projectId, String userId, String version) throws Exception;
	public List listGridColumns(String projectId,String userId);
	public List listGridCells(String projectId,String userId);
	public List listGridByIndex(int type) throws Exception;
	
	public JSONObject loadGridPage(JSONObject context,int type) throws TestCenterException;
	public JSONObject saveGridPage(JSONObject context,int type) throws TestCenterException;
	public JSONObject deleteGridPage(JSONObject context,int type) throws TestCenterException;
	public JSONObject updateGridPage(JSONObject context,int type) throws TestCenterException;
	public JSONObject queryGridRow(JSONObject context,String name) throws TestCenterException;	
	public JSONObject queryGridAll(JSONObject context) throws TestCenterException;	
	public JSONObject queryGridCell(JSONObject context,int tag) throws TestCenterException;
	public String renderGrid(String id, String projectCode);
	public List listGridBySort(String[] sortNames,String userType);
	
}
