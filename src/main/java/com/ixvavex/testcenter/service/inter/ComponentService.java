package com.ixvavex.testcenter.service.inter;

import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.exception.TestCenterException;
import com.lormeria.testcase.TestCaseNode;
import com.ralrivo.tc.dao.UserDataHolder;
import java.sql.SQLException;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * 组件服务接口
 */
public interface ComponentService extends UserDataHolder {

	public List queryByCombo(String tableId, ComBean comBean, String queryType);

	public String findValue(String componentName, String tableId);

	public String lookupText(String nodeName, String tableId);

	public String buildRecord(String nodeName, String nodeId, int delMode, String tableId);

	public String exportRows(String[] params, String componentName, String tableId, String configurationPath);

	public String renderSummary(String cName, String description, int isUpdate, String tableId);

	public String joinValues(String[] params, String tableId, String configurationPath);

	public List queryList(String packageName, String docId, String tableId);

	public List listByName(String tableId);

	public List listPairs(String packageName, String fileName);

	public List queryTable(String tableName, String dfile, String tableId);

	public List listAnswers(String cataLogId, String configurationPath);

	public String resolveCode(String dfile, String tableId, int status);

	public boolean isMatched(String configurationPath, String resourceScript);

	/**
	 * exportTable and exportGrid take some of the same values in different orders: result comes
	 * second in one and third in the other.
	 */
	public String exportTable(String cataLogId, String[][] result, String configurationPath);

	public String buildQuery(String packageName, String configurationPath, String tableId);

	public String exportGrid(String cataLogId, String configurationPath, String[][] result, String tableId);

	/**
	 * Among the String and List methods, only generateCode through listByPage throw checked
	 * exceptions; the rest declare none.
	 */
	public String generateCode(String extendComIds, String scriptCategory, String scriptName) throws SQLException;

	public String mergeValues(String[] params, String scritpName) throws Exception;

	public String formatItems(String[] params, String catName) throws Exception;

	public List listHistory(String configurationPath, String scriptCataLogId) throws Exception;

	public List listByPage(int index, String cataLogId) throws Exception;

	public String listGridBySort(String[] params, String sqId);

	public String findTitle(String type);

	public List listRecent(String cataLogId, String scriptCataLogId);

	public void saveEntry(String filepath, String dst);

	/**
	 * TestCaseNode here is com.lormeria.testcase.TestCaseNode, the same type TableService uses,
	 * not com.ralrivo.tc.testcase.TestCaseNode.
	 */
	public TestCaseNode loadDetail(String projectId,String comName);

	/**
	 * applyPatch, normalizeJson, mergeField, removeNode, clearNode and deleteNode throw
	 * TestCenterException; updateNode declares none.
	 */
	public JSONObject applyPatch(JSONObject params,String projectId) throws TestCenterException;

	public JSONObject normalizeJson(JSONObject params) throws TestCenterException;

	public JSONObject mergeField(JSONObject params,String projectId) throws TestCenterException;

	public JSONObject updateNode(JSONObject params,String projectId);

	public JSONObject removeNode(JSONObject params, String projectId) throws TestCenterException;

	public JSONObject clearNode(JSONObject params,String projectId) throws TestCenterException;

	public JSONObject deleteNode(JSONObject params,String projectId) throws TestCenterException;

}
