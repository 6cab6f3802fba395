/*
 * Declares the operation service contract and extends UserDataHolder. It mixes operations that
 * take and return a JSONObject with a long run of methods that take String and int identifiers and
 * return Strings, String arrays, booleans or raw Lists. Exception declarations vary by method:
 * some declare Exception, queryChildNodes through importReqs declare TestCenterException,
 * checkOwnerObject declares SQLException, and the rest declare none. Each call site must therefore
 * match its method's throws clause.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.testcenter.exception.TestCenterException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

public interface TcOperationService  extends UserDataHolder{
	/**
	 * add, uploadFile, getHistory and restore each take a single JSONObject and return one, and
	 * none of them declares a checked exception.
	 */
	public JSONObject add ( JSONObject obj);
	   /**
     * 查询执行历史简要信息列表
     */
    public JSONObject uploadFile( JSONObject obj );
	/**
	 * 查询用例执行详细信息
	 */
	public JSONObject getHistory( JSONObject obj);
	/**
	 * 查询执行详细记录
	 */
	public JSONObject restore( JSONObject obj);
	public List listTestSets(String projectId, String userId, String pageNum);
	/**
	 * Mixes String and int parameters across nine positions and returns a String array. sourceId
	 * is a String while targetId and parentId are ints, so ids held in one form must be converted
	 * before the call.
	 */
	public String[] copyCaseNodes(String sourceId, int targetId, int parentId, int index, String userId, int projectId, String CaseName, String CaseStatus, String ImageIcon);
	public String encodeRequest(JSONObject user);
	public String submitCase(String id, String caseId, int parentId, String caseData, String userId);
	public List listCaseGroups(String userId, String projectId, String pageNum);
	public List listCaseTrees(String userId, String projectId, String pageNum);
	public List listRoleUsers(String userId, String projectId, String pageNum);
	public List listProjectItems(String userId, String projectId, String pageNum);
	public String buildCaseBatch(String id, String[] keys, int index, String caseId, String caseData, String userId);
	public List listReqCases(String userId, String caseId);
	public List listReviewRecords(String userId, int index, String caseObj);
	public String buildReportUrl(String id, String caseId, String userId, String pageNum);
	public List listAttachments(String caseId);
	public List listMembers(String projectId, String userId, String pageNum);
	public List listSubmissions(String userId, String projectId, String pageNum);
	public String createRunToken(String userId, String caseId, int parentId, String caseData);
	/**
	 * Requires a concrete FileInputStream, whereas importReqs accepts any InputStream, so data
	 * from another kind of stream has to be in a file before it can be passed here.
	 */
	public void saveReqFile(int sceneId, FileInputStream fileObj, String itemObj, int projectId, String caseId);
	/**
	 * queryReqFile, removeFileEntry, isFileOwner and fetchFileName each take an int index with a
	 * String fileId; isFileOwner adds userId between the two.
	 */
	public List queryReqFile(int index, String fileId);
	public void removeFileEntry(int index, String fileId);
	public boolean isFileOwner(int index, String userId, String fileId);
	public boolean checkCaseLock(String objectId, String reqObj, int projectId);
	public String fetchFileName(int index, String fileId);
	public List listVersions(String caseId, String userId, String projectId);
	public String generateCaseCode(String userId, String[] ids, String caseId, String code, String caseObj);
	/**
	 * userId and userId2 are separate String parameters, placed first and last in the list.
	 */
	public String exportCaseRecord(String userId, String caseId, int index, String caseDataId, String caseObj, String userId2);
	public JSONObject queryAttachment(String userId, String regionId);
	public JSONObject queryReviewDetail(String userId, String caseId);
	public String resolveTemplatePath(String caseId, String objectId, String reqObj, String userId);
	/**
	 * queryPrecondition and queryDependencies declare throws Exception, unlike every method above
	 * them in this interface.
	 */
	public JSONObject queryPrecondition(String bugId, String projectId) throws Exception ;
	/**
	 * 查询用例依赖
	 */
	public JSONObject queryDependencies(String userId, String caseId) throws Exception;
    /**
     * 查询用例的信息
     */
    public JSONObject queryCaseInfo( JSONObject json,String userId);
    /**
     * 更新测试集执行记录状态
     * @param json 前台传递而来的参数信息
     * @param id  执行id
     * @param userId 用户id
     * @return
     */
    public JSONObject updateTestSetAttr( JSONObject json, String id, String userId );
    /**
     * pageNum is a boxed Integer here, so null compiles; listTestSets and the other listing
     * methods take it as a String.
     */
    public JSONObject queryItemsByVersion( String obj, String userId, Integer pageNum );
    public JSONObject updateItemState( JSONObject json, String userId );
    public JSONObject queryItemDetail( String obj, String userId );
    public JSONObject applyChanges( JSONObject json, String projectId ) throws Exception;
    public JSONObject queryCaseDetail( JSONObject json,String projectId, String lang) throws Exception;
    /**
     * 查询下一级节点
     */
   public JSONObject queryChildNodes( JSONObject json, String userId )
            throws TestCenterException;
   /**
    * modify, delete, commit and checkout have the same parameters and exceptions as doModify,
    * doDelete, doCommit and doCheckout in TcCaseService, but they are separate methods with
    * different names.
    */
   public JSONObject modify( JSONObject json, String userId ) throws TestCenterException;
   public JSONObject delete( JSONObject json, String userId ) throws TestCenterException;
   public JSONObject commit( JSONObject json, String userId ) throws TestCenterException;
   public JSONObject checkout( JSONObject json, String userId ) throws TestCenterException;
   /**
    * 重新生成索引
    */
   public JSONObject makeDir( JSONObject json) throws TestCenterException;
   /**
    * importReqs is the only method here that takes a general InputStream.
    */
   public JSONObject importReqs( JSONObject json, InputStream is ) throws TestCenterException;
   /**
    * reqObj is an int in isNodeLocked and queryNodeStatus but a String in listNodeHistory and
    * listNodeTags.
    */
   public boolean isNodeLocked( String mark, int reqObj );
   public List listNodeHistory( String userId, String projectId, String reqObj );
   public List listNodeTags( String userId, String projectId, String reqObj );
   public JSONObject queryNodeStatus( String userId, int reqObj );
   /**
    * Accepts any Object as sceneId and declares SQLException, a checked exception that callers
    * must catch or declare.
    */
   public boolean checkOwnerObject(Object sceneId) throws SQLException;
}
