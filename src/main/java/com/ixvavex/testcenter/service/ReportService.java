package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 场景数据接口 (SceneDao)
 */
public interface ReportService extends UserDataHolder {

	/**
	 * queryReport, buildReportRows, collectRows, scanRows, isValid, checkSlots, isEnabledReport,
	 * readOptions, listGroups, listSections and listRange declare no checked exception.
	 */
	public List queryReport(int projectId, int reqId,String baseDir);

	/**
	 * Returns a boxed Boolean; unboxing a null result throws NullPointerException, so check it
	 * before using it in a condition.
	 */
	public Boolean isReady(JSONObject reqSceneEntity);

	public JSONArray buildReportRows(JSONObject reqSceneEntity,int projectId);

	public List collectRows(JSONObject reqSceneEntity,int projectId);

	public List scanRows(JSONObject reqSceneEntity,int projectId);

	public boolean isValid(JSONObject reqScene);

	public boolean checkSlots(int projectId, int reqId, int[] sceneIds);

	public boolean isEnabledReport(JSONObject reqScene);

	public JSONObject loadReport(JSONObject reqScene) throws SQLException;

	public JSONObject prepareReport(JSONObject reqCase) throws SQLException;

	public JSONObject summarizeReport(JSONObject reqCase) throws SQLException;

	public JSONObject listTotals(JSONObject reqSceneEntity) throws Exception;

	/**
	 * Declares the unchecked NumberFormatException alongside SQLException, so callers may see
	 * either one.
	 */
	public List listCandidates(JSONObject reqSceneEntity) throws NumberFormatException, SQLException;

	public List listSummary(JSONObject reqCase) throws SQLException;

	public JSONObject mergeReport(JSONObject reqSceneEntity, List cases) throws SQLException;

	public List listMetrics(JSONObject reqCase) throws SQLException;

	public JSONObject attachRows(JSONObject reqSceneEntity,List imdrows) throws SQLException;

	public void saveArguments(List vars,String label, int projectId, int sceneId) throws SQLException;

	public List listColumns(JSONObject comCaseIo) throws SQLException;

	public void writeRows(JSONObject comCaseIo ,JSONArray arr) throws SQLException;

	public void sendReport(JSONObject comCaseEntity) throws Exception;

	public List listFilters(JSONObject comCase) throws SQLException;

	public boolean isArchived(JSONObject comCase) throws SQLException;

	public boolean isFinalized(JSONObject comCase) throws SQLException;

	public List filterReport(JSONObject caseFilter,Map names) throws Exception;

	public JSONObject exportReport(JSONObject sceneRequest) throws SQLException;

	public Map mapFields(JSONObject sceneRequest) throws SQLException;

	public void resetReport(JSONObject sceneRequest) throws SQLException;

	public Map readOptions(JSONObject readOption);

	public List listGroups(JSONObject reqSceneEntity);

	public List listSections(JSONObject reqSceneEntity);

	public void notifyReport(JSONObject reqItemEntity) throws Exception;

	public void lockReport(JSONObject reqItemEntity) throws Exception;

	/**
	 * flushRows and saveRows both take a raw List named files; the element type is not fixed here.
	 */
	public void flushRows(List files) throws SQLException;

	/**
	 * mapToList and normalizeMap take a raw Map rather than a JSONObject.
	 */
	public List mapToList(Map sceneEntity) throws SQLException;

	public List listRange(int pk_id, int projectId);

	public Map normalizeMap(Map sceneEntity) throws SQLException;

	public void saveRows(List files) throws SQLException;

	public void deleteReport(JSONObject sceneRequest) throws SQLException;

	public JSONObject copyReport(JSONObject sceneRequest) throws SQLException;

	public JSONObject renderReport(JSONObject runRequest) throws Exception;

}
