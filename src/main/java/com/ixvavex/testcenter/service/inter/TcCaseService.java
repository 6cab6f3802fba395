/*
 * Declares the test case service contract and extends UserDataHolder, so any implementing class
 * must supply that interface's members as well. Tree and group operations take String ids and
 * names such as _Id and userId, and they return a String, a String array or a raw List. Most data
 * operations take a JSONObject request plus a second String and return a JSONObject. Because most
 * ids are plain Strings, the compiler cannot catch arguments passed in the wrong order. Methods
 * that declare throws Exception or SQLException must be called inside a try block or from a method
 * that declares it.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.testcenter.exception.TestCenterException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 测试用例接口 
*/
public interface TcCaseService  extends UserDataHolder {
	/**
	 * 查看测试用例目录树
	 */
	public List loadCaseTree(String _Id,String userId,String version) throws Exception;
	
	/**
	 * 新增测试用例目录节点
	 */
	public String[] addCaseGroup(String Case_Group_Id_En,String userId,String parentId,String groupName) throws Exception;

	/**
	 * 查询用例群组下的所有用例
	 */
	public JSONObject getCaseByGroup(String groupId,String userId) throws Exception;

	/**
	 * 根据用例名称查询用例信息
	 */
	public JSONObject getCaseInfoByCaseName(String queryName,String _Id,String userId) throws Exception;

	/**
	 * 删除用例群组
	 */
	public String deleteCaseGroup(String groupName,String _Id,String userId) throws Exception;

	/**
	 * 删除用例
	 */
	public String deleteCase(String caseId,String _Id,String userId) throws Exception;

	/**
	 * 新增用例
	 */
	public String addTestCase(String Case_Group_Id_En,String userId,String parentId,String _ID);
	
	/**
	 * 修改群组名称 
	 */
	public String updateCaseGroup(String operate, String Case_Group_Id_En,
			String userId, String _Id, String parentId, String groupName) throws Exception;
	
	/**
	 * 修改用例
	 */
	public String updateTestCaseLeaf(String operate, String Case_Group_Id_En,
			String userId, String _Id, String parentId, String caseName, String caseInfo)throws Exception;
	
	/**
	 * 设置测试用例依赖
	 */
	public JSONObject addDependCase(JSONObject json, String json2) throws Exception;
	
	/**
	 * 删除测试用例依赖
	 */
	public JSONObject delteteDependCase(JSONObject json, String json2) throws Exception;
	
	/**
	 * 查询测试用例中定义的依赖
	 */
	public JSONObject queryTestCaseDepend(JSONObject json, String json2) throws Exception;
	
	/**
	 * 查询测试用例设计
	 */
	public JSONObject queryTestCaseDesign(JSONObject json, String json2) throws Exception;
	
	/**
	 * 增加手动测试用例
	 */
	public JSONObject addManualCase(JSONObject json, String json2) throws Exception;
	
	/**
	 * 删除手动测试用例
	 */
	public JSONObject deleteManualCase(JSONObject json, String json2) throws Exception;
	
	/**
	 * 更新手动测试用例信息
	 */
	public JSONObject updateManualCase(JSONObject json, String json2) throws Exception;
	
	/**
	 * 查询测试用例中定义的IO变量
	 */
	public JSONObject queryIOArg(JSONObject json, String json2)throws Exception;
	
	/**
	 * 查询测试用例数据
	 */
	public JSONObject queryCaseData(JSONObject json, String json2)throws Exception;
	
	/**
	 * 查询测试用例的全部数据
	 */
	public JSONObject queryCaseAllData(JSONObject json, String json2)throws Exception;
	
	/**
	 * 新增测试用例的IO变量
	 */
	public JSONObject addIOArg(JSONObject json, String json2)throws Exception;
	
	/**
	 * 删除用例中定义的IO
	 */
	public JSONObject deleteIOArg(JSONObject json, String json2)throws Exception;
	
	/**
	 * 获取测试用例、测试集中的构件概览数据
	 */
	public JSONObject queryComList(JSONObject json, String json2)throws Exception;


	/**
	 * 保存测试用例数据
	 */
	public JSONObject updateCaseData(JSONObject json, String json2)throws Exception;
	
	/**
	 * 保存测试用例的全部数据
	 */
	public JSONObject updateCaseAllData(JSONObject json, String json2)throws Exception;
	
	/**
	 * 查询测试用例中定义的依赖
	 */
	public JSONObject queryCaseDepend(JSONObject json, String json2)throws Exception;
	
	/**
	 * 查看测试用例中定义的IO变量赋值
	 */
	public JSONObject queryIOAssign(JSONObject json, String json2)throws Exception;
	
	/**
	 * 查询测试用例的变量和参数
	 */
	public JSONObject queryTestCaseData(JSONObject json, String json2)throws Exception;
	
	
	/**
	 * 查询测试用例的全部参数
	 */
	public JSONObject queryTestCaseAllArg(JSONObject json, String json2)throws Exception;
	
	/**
	 * 查询测试用例的输出变量
	 */
	public JSONObject queryTestCaseOutArg(JSONObject json, String json2)throws Exception;
	
	/**
	 * 查询测试用例的输入变量
	 */
	public JSONObject queryTestCaseInArg(JSONObject json, String json2)throws Exception;
	
	/**
	 * Has the same three String parameters and the same throws clause as deleteCase above, so the
	 * two are told apart only by name. Swapping caseId, _Id or userId still compiles.
	 */
	public String deleteTestCase(String caseId, String _Id, String userId)throws Exception;
	
	/**
	 * Has the same signature as queryAllDependClazz in TcSetService, so a class implementing both
	 * interfaces serves both with one method. Here the second argument is named userId rather than
	 * json2.
	 */
	public JSONObject queryAllDependClazz(JSONObject json, String userId)throws Exception;
	
	/**
	 * Takes only _Id, with no userId, unlike the methods on either side of it.
	 */
	public JSONObject queryAllRole(String _Id)throws Exception;
	
	/**
	 * setGroup_Name and set_Id have exactly the same signatures as in TcSetService, so a class
	 * implementing both shares one method for each. These setters return void, so their effect
	 * shows only through the state they change.
	 */
	public void setGroup_Name(String groupName);
	public void setCase_Name(String caseName);
	public void set_Id(String _Id);
	
	/**
	 * Takes five Strings and declares no checked exception. TcSetService.updateSetData takes the
	 * same five plus a trailing _Id, so a call written for one does not compile against the other.
	 */
	public String updateComponentData(String operate,String Case_Group_Id_En,String userId,String id,String componentId);
	/**
	 * 进行用例的粘贴
	 * @param operateId
     *      用例或目录编号
     * @param objId
     *      父节点编号
     * @param _Id
     *      项目编号
     * @param userId
     *      用户编号
     * @param nodeName
     *      用例或目录名称
     * @param forceWrite
     *      强制覆盖的标志
     * @return 操作提示信息
     */
	public String[] pasteCase(String operateId,String objId,String _Id,String userId,String nodeName,String forceWrite) throws Exception;
	
	/**
	 * 进行用例的剪切
	 * @param opertateId
     *      移动用例或目录的编号
     * @param objId
     *      操作完成后父节点的编号
     * @param _Id
     *      项目编号
     * @param userId
     *      用户编号
     * @param nodeName
     *      用例或目录名称
     * @return 操作提示信息
	 */
	public String[] cutCase(String opertateId,String objId,String _Id,String userId,String nodeName) throws Exception;
	
	/**
	 * 获取用作前置条件的手动用例信息
	 */
	public JSONObject getManualCaseForPrecondition(String groupId,String userId) throws Exception;
	
	/**
	 * 获取群组名称信息
	 */
	public String getGroupName();
	
	/**
	 * 审核测试用例
	 */
	public String AuditingCase(String _Id,String CaseId,String UserId,String CheckResult);
	
	/**
	 * 查询指定用例是否已经被审核过了
	 */
	public String caseIsAudited(String _Id,String CaseId);
	
	/**
	 * Takes CaseId before _Id, while deleteAllSelectedCases below takes _Id first; both are
	 * Strings, so passing them in the wrong order compiles silently. The result is a raw List
	 * whose elements must be cast.
	 */
	public List getAllCaseForDelete(String CaseId,String _Id,String userId) throws Exception;
	
	/**
	 * 删除选中的用例
	 */
	public String deleteAllSelectedCases(String _Id,String caseId,String userId);

	/**
	 * 加载项目用户
	 */
	public List loadProjUsers(String CaseId,int type);

	/**
	 * 添加审核人信息
	 */
	public String addUserToAuditing(String _Id,String userId,int projectId,int caseId);

    /**
     * The reviewer id is a boxed Integer, so callers may pass null and implementations must handle it.
     */
    public JSONObject queryReqReviewItems( String caseId, String projectId,Integer reviewerId);
   
    /**
     * reviewReqItems and deleteReqItems declare no checked exception. clearItem, which has the
     * same parameter shape, declares throws Exception, so among these three only clearItem calls
     * need a try block or a throws clause.
     */
    public JSONObject reviewReqItems(JSONObject json, String projectId);
   
    public JSONObject deleteReqItems(JSONObject json, String projectId);
    
    public JSONObject clearItem(JSONObject json, String projectId) throws Exception;
    
    /**
     * doAdd through doImport each take a JSONObject request and declare TestCenterException rather
     * than Exception; doMakeDir is the only one without a userId. TcOperationService declares
     * modify, delete, commit, checkout and makeDir with the same parameter and exception shapes.
     */
    public JSONObject doAdd(JSONObject json, String userId) throws TestCenterException;
    
    public JSONObject doModify(JSONObject json, String userId) throws TestCenterException;

    public JSONObject doDelete(JSONObject json, String userId) throws TestCenterException;

    public JSONObject doCommit(JSONObject json, String userId) throws TestCenterException;

    public JSONObject doCheckout(JSONObject json, String userId) throws TestCenterException;

    public JSONObject doMakeDir(JSONObject json) throws TestCenterException;

    /**
     * doImport receives its input only as a JSONObject, whereas TcOperationService.importReqs also
     * takes an InputStream.
     */
    public JSONObject doImport(JSONObject json, String userId) throws TestCenterException;

    /**
     * 获取测试用例的设计信息
     */
    public JSONObject getCaseDesigner (Integer caseId, String userId) throws Exception;
    
    /**
	 * 获取当前测试用例的依赖
	 */
    public JSONObject getCaseDepend (Integer caseId, String userId) throws Exception;
    
    /**
	 * 获取当前测试用例的IO变量
	 */
    public JSONObject getCaseIO (Integer caseId, String userId) throws Exception;
	
	/**
	 * 根据编号查询用例评审条目
	 */
	public JSONObject queryCaseReviewItemsById(Integer caseId,String projectId);

	/**
	 * uploadFilePath declares no checked exception, while deleteUploadFile below declares throws
	 * Exception, although both take only a JSONObject.
	 */
	public String uploadFilePath(JSONObject json);

	public String deleteUploadFile(JSONObject json) throws Exception;


	/**
	 * _Id and projectId are ints here, whereas every other method in this interface takes _Id as a
	 * String. A caller holding the String form must parse it, and Integer.parseInt throws
	 * NumberFormatException on non-numeric text.
	 */
	public List getCaseIdBySceneId(int _Id, int projectId);

	/**
	 * deleteUpLoadFile and addUpLoadFile differ from deleteUploadFile above in the case of one
	 * letter, which Java treats as a different name. They take a raw Map instead of a JSONObject,
	 * and deleteUpLoadFile returns a boolean rather than a String.
	 */
	public boolean deleteUpLoadFile(Map params);

	public void addUpLoadFile(Map params) throws Exception;

	/**
	 * userId and UserId are separate parameters whose names differ only in case, so each must be
	 * supplied in its own position. The method returns a raw List and throws Exception.
	 */
	public List loadUploadFiles(String userId, String _Id, String UserId) throws Exception;

	/**
	 * 根据用例id查询其sponsor
	 */
	public boolean queryCaseVieSponsor(Object caseId) throws SQLException;

}
