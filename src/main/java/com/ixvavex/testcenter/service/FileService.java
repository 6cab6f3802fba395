package com.ixvavex.testcenter.service;

import com.lormeria.requirement.Requirement2;
import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.testcase.TestCaseNode;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Session;

/**
 * 需求数据接口 (dao.RequirementService)
 */
public interface FileService extends UserDataHolder {

	/**
	 * Methods without a throws clause, such as this one, cannot pass on checked exceptions.
	 * Failures must surface through the return value or unchecked exceptions.
	 */
	public boolean attachCase(TestCaseNode tempAllSetNode, Vector casenames, String projectID);

	/**
	 * This declares only SQLException, so any other checked failure must be wrapped.
	 */
	public boolean commitJson(JSONObject json) throws SQLException;

	public Map readMetadata(int fileLocateId, String departId, String projectId) throws Exception;

	public Map loadMap(int fileLocateId, String departId, String projectId) throws Exception;

	public Vector listTypeCodes(String projectId) throws Exception;

	public Vector listUserCodes(String projectId) throws Exception;

	public Vector filterFiles(Vector packageTrees, String projectId);

	public boolean renameFile(String newName, String projectId);

	/**
	 * size is an int, so it cannot describe content beyond Integer.MAX_VALUE bytes.
	 */
	public boolean writeStream(int fileId, InputStream is, String type, int size, String projectId) throws SQLException;

	public void uploadFile(Requirement2 tempRequirement2, String projectId, String mutex) throws SQLException;

	public int countFiles(int docIndex, String projectId) throws Exception;

	public boolean lockFile(String version, String forName) throws Exception;

	public boolean existsByName(String projectId, int reqId) throws SQLException;

	public List listRevisions(int fileId, String versionNumber);

	public String readName(int kindId, String projectId) throws Exception;

	public Requirement2 openFile(int fileId, String projectId) throws Exception;

	public String readPath(int fileId, String projectId) throws Exception;

	public Session openSession();

	public List listNames(String version, String forName) throws Exception;

	/**
	 * projectId is an int here and in the JSON, review and paging methods, but a String in most
	 * others. Convert it at the call site.
	 */
	public List pageItems(int flag,int limit,int projectId) throws Exception;

	public String joinValues(Vector vector, Vector tN,Integer scene_id,String projectId);

	public List sliceItems(int bugId, int projectId) throws Exception;

	public Object convertValue(Object obj) throws SQLException;

	/**
	 * reviewerId is an Integer here, so it may be null, unlike the int reviewerId of queryRqmTask.
	 */
	public List pageByLimit(int reqId, int projectId, Integer reviewerId) throws Exception;

	public boolean canRead(int reqId, int projectId) throws Exception;

	public void writeJsonRows(JSONObject json, int projectId);

	public JSONObject queryReq(int projectId, int reqId) throws Exception;

	public void updateReq(int projectId, int reqId, JSONObject json) throws Exception;

	public Object restoreReqs(JSONObject json);

	/**
	 * This returns nothing, so results can only come back through nodes or other side effects.
	 */
	public void loadReqTree(int id, int projectId, List nodes);

	public boolean checkOwner(int fileId, String projectId, String fileName);

	public List queryFiles(int unionId, String projectId, String filterKey) throws Exception;

	public boolean removeAttachments(Requirement2 requirement, Vector changes) throws Exception;

	public void addAttachments(Requirement2 requirement, Vector changes) throws Exception;

	public boolean updateRow(int fileId, Requirement2 requirement, Object extra, int[] caseIds, String projectId, String label) throws SQLException;

	public boolean compareLists(Vector names, Vector newNames, int parentFolderId, String projectId);

	public boolean checkLock(String name, String projectId, int parentFolderId);

	public Vector queryModifyHistory(int fileId, String projectId, String parentLabel) throws Exception;

	public List queryRqmCaseTask(int unionId, int handlerId) throws Exception;

	public List queryRqmInfo(int id, String projectId, String projectName) throws Exception;

	public List queryRqmTask(int pojectId, int reviewerId) throws Exception;

	public JSONArray saveReviewItems(JSONObject json, int projectId) throws Exception;

	public void applyReviewRows(JSONObject json, int projectId) throws Exception;

	public void batchReviewRqm(JSONObject json, int projectId) throws Exception;

}
