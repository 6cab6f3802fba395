package com.ixvavex.testcenter.service;

import com.lormeria.testcase.TestCaseNode;
import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.Contact;
import com.ralrivo.tc.model.ProjectTask;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 组件数据接口 (ComponentDao2/ComponentDao)
 */
public interface TableService extends UserDataHolder {

	public boolean hasRow(String comId, String rootName, int projectId, String userId);

	public void deleteRows(String comId, String rootName, int projectId, String userId) throws SQLException;

	/**
	 * projectId is a String here but an int in hasRow and deleteRows, so callers convert it as
	 * each signature needs.
	 */
	public JSONArray queryRows(String projectId, String userId, String workspaceId);

	public List buildTree(String userId, String workspaceId);

	/**
	 * This TestCaseNode is com.lormeria.testcase.TestCaseNode, a different type from
	 * com.ralrivo.tc.testcase.TestCaseNode used by TestCaseService, so a node cannot pass between
	 * them without conversion.
	 */
	public int insertRow(TestCaseNode tcNode, String projectId, String workspaceId, String userId) throws SQLException;

	public void updateRows(String comId, String workspaceId, String userId) throws SQLException;

	public boolean canUpdateRow(TestCaseNode tcNode, String projectId, int projectState, String userId) throws SQLException;

	public TestCaseNode openTable(String name, String userId);

	public void importCells(int projectId, String details, String[][] datas, String userId) throws SQLException;

	public TestCaseNode findTable(String id, String userId);

	public JSONArray readRows(String comId, String rootName, String projectId) throws Exception;

	public Vector listBlocks(int index1, int index2) throws SQLException;

	public List listSorted(int index1, int index2) throws SQLException;

	public Vector fetchColumns(String id, String workspaceId, String userId);

	public Vector readCells(String details, String userId) throws Exception;

	public Vector listHeaders(String userId, String details);

	public List listTables();

	public Vector listColumnNames(String wkspName, String path);

	public void setLimit(String wkspName, String dirName, int count) throws Exception;

	public void writeCells(String details, String[][] datas, String userId) throws Exception;

	public void truncateTable(String rootName, String projectId, String userId) throws SQLException;

	public boolean matchRows(String parentId, int projectId, Vector cells) throws Exception;

	/**
	 * grantAccess takes contactid, relationType and workspaceid in that order; all three are ints,
	 * so the compiler cannot catch a swapped argument.
	 */
	public boolean grantAccess(int contactid, int relationType, int workspaceid) throws SQLException;

	public boolean assignRole(Contact contact, String userId) throws SQLException;

	public boolean revokeAccess(Contact contact, int lineId) throws SQLException;

	/**
	 * getRole takes userId as an int, while the other methods here take userId as a String.
	 */
	public Contact getRole(int userId) throws Exception;

	public JSONObject getSummary(int projectId, int comId) throws Exception;

	public Object readValue(JSONObject obj) throws SQLException;

	public boolean updateCell(int projectId, int fk_com_id, String nCheckName, String checkName) throws SQLException;

	public List listPaged(int requestPage, int numberResult) throws SQLException;

	public List searchRows(int searchOption, int searchFormId, String searchText) throws SQLException;

	public void setRoleLevel(int comId, int projectId);

	public void exportRecord(ProjectTask bean, String prjId) throws SQLException;

	public boolean checkRange(int data_id, int type, int item_id) throws Exception;

	public boolean existsDictRelation(int data_id, int item_id, String checkMode) throws SQLException;

	public List listBySchema(String sid, String searchConditions, int prjId) throws Exception;

	public List listByDepth(int depth, int prjId) throws Exception;

	public List listByTable(int prjId, String groupName) throws SQLException;

	/**
	 * prjId is a boxed Integer, unlike the int prjId elsewhere, so it can be null.
	 */
	public void deleteComponent(int comId, Integer prjId) throws SQLException;

	public Map transformRow(Map map) throws SQLException;

	public boolean isRowChanged(Map importData) throws Exception;

	public Map getRowMap(int prjId) throws Exception;
}
