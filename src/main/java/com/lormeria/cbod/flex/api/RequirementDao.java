package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.testcenter.excel.ResultNode;
import com.lormeria.cbod.flex.word.model.AttachmentContext;
import com.lormeria.cbod.rptdata.ChartData;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Requirement persistence: saving rows with a Timestamp, attachments, charts and files.
 */
public interface RequirementDao extends UserDataHolder {

	String buildKey(List list, Integer status) throws SQLException;

	List listByCode(String keyword, Integer userId, String remark) throws SQLException;

	List listByTitle(String name, Integer userId, String type) throws SQLException;

	List listByOwner(Integer userId, Integer remark) throws SQLException;

	/**
	 * The last argument is named vector but typed as List.
	 */
	void saveRows(List list, Integer progress, String name, Timestamp timestamp, List vector) throws SQLException;

	void saveWithAttachment(List list, Integer userId, String fileName, Timestamp timestamp, String remark, AttachmentContext context, String filePath) throws SQLException;

	List listPage(Integer userId, Integer pageNo, String remark) throws SQLException;

	List listByFilter(String remark, Integer userId, Integer pageNo, Integer status) throws SQLException;

	List listByKeyword(String remark, Integer userId, Integer pageNo) throws SQLException;

	Map getStatsMap(Integer userId, Integer version, Integer status) throws SQLException;

	HashMap getSummary(int userId) throws Exception;

	HashMap getCounts(int userId, int status) throws SQLException;

	void removeRows(List list, Integer userId) throws SQLException;

	/**
	 * The status parameter keeps its spelling "satus".
	 */
	void saveChart(List list, Integer remark, String satus, Timestamp timestamp, ChartData chartData, Map extraFields) throws SQLException;

	void moveRows(List fromList, List toList, Integer remark) throws SQLException;

	File exportFile(String path, Integer userId) throws SQLException;

	/**
	 * The only method here that also declares IOException, since it writes to the filesystem.
	 */
	void writeFile(String baseDir, Integer userId, String content) throws SQLException, IOException;

	ResultNode getResult(String path, Integer userId) throws SQLException;

	Object parseResult(JSONObject json) throws SQLException;
}
