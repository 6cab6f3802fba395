package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.ColumnDef;
import com.ralrivo.tc.model.ReportModel;
import com.ralrivo.tc.model.SortRule;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 数据端口数据接口 (biz.dao.RequirementService)
 */
public interface ModelService extends UserDataHolder {

	public int countByRecord(ReportModel datamodel, int projectId) throws SQLException;

	public boolean isEnabled(String name) throws SQLException;

	/**
	 * acquireLock and createSlot take the same fk_dp_id and projectId pair.
	 */
	public boolean acquireLock(int fk_dp_id, int projectId) throws SQLException;

	/**
	 * projectId is a String here, while the other project-scoped methods take an int.
	 */
	public JSONArray queryJsonArray(String name, String projectId) throws SQLException;

	public ReportModel findRecord(int id, String name, int projectId) throws SQLException;

	public boolean persistRecord(ReportModel datamodel) throws SQLException;

	/**
	 * selectJsonRows declares no checked exception, unlike queryJsonArray.
	 */
	public JSONArray selectJsonRows(int fk_dp_id, int projectId);

	public boolean removeModel(SortRule rule) throws Exception;

	public JSONObject toJsonObject(SortRule rule,String lastId) throws Exception;

	public boolean releaseSlot(int pk_id) throws Exception;

	public boolean checkState(String stateId, int pk_id);

	public List listAll();

	public boolean insertModel(SortRule rule) throws Exception;

	public SortRule getModelById(int pk_id);

	public JSONArray exportModel(SortRule rule, String sqlStrng, String[] headerAry) throws Exception;

	public boolean updateModel(String sql, SortRule rule) throws SQLException;

	public boolean insertItem(ColumnDef rule) throws SQLException;

	public boolean assignItem(ColumnDef rule, String projectId) throws Exception;

	public void createSlot(int fk_dp_id, int projectId) throws Exception;

	public boolean removeItem(ColumnDef rule) throws Exception;

	public boolean setFlag(int pk_id, String cols_name) throws SQLException;

	public JSONArray parseRows(JSONObject jsonObject) throws SQLException;

	/**
	 * buildRows declares no checked exception, while parseRows throws SQLException for the same
	 * JSONObject argument type.
	 */
	public JSONArray buildRows(JSONObject jsonObject);

	public boolean checkCount(String header, String state, int dpId) throws SQLException;

	public void applyJson(JSONObject jsonObject) throws Exception;

	/**
	 * Takes a raw Map of fields and returns a raw Map; this signature does not fix whether the
	 * argument itself is changed.
	 */
	public Map mergeFields(JSONObject jsonObject, Map mapFields) throws SQLException;

}
