/*
 * Declares the test set service contract and extends UserDataHolder, so any implementing class
 * also supplies that interface's members. Tree operations take String ids and names and return a
 * String, a String array or a raw List. Most data operations take a JSONObject plus userId and
 * return a JSONObject. querySetSet returns a TestCaseNode, and isLeafExit returns a boxed Boolean,
 * so unboxing a null result throws NullPointerException. queryIOArg, addIOArg, deleteIOArg,
 * queryIOAssign and queryAllDependClazz match TcCaseService signatures, so a class implementing
 * both interfaces provides one method for each pair. Most methods declare throws Exception.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 测试集接口 
*/
public interface TcSetService  extends UserDataHolder{
	/**
	 * 查看测试集目录树
	 */
	public List loadSetTree(String _Id,String userId,String version) throws Exception;
	
	/**
	 * 新建测试集群组
	 */
	public String addSetGroup(String Case_Group_Id_En,String userId) throws Exception;

	/**
	 * 删除测试集群组
	 */
	public String deleteSetGroup(String groupName,String _Id) throws Exception; 
	
	/**
	 * 更改测试集群组名称
	 */
	public String updateSetGroup(String operate, String userId, String _Id, String groupName) throws Exception;
	
	/**
	 * 更改测试集名称
	 */
	public String updateTestSet(String operate, String Case_Group_Id_En,
			String userId, String _Id, String parentId, String setName)throws Exception;
	
	/**
	 * 删除测试集
	 */
	public String deleteSet(String operate, String Case_Group_Id_En, String _Id)throws Exception;
	
	/**
	 * 将测试用例添加到测试集中
	 */
	public String addSetCase(String caseNames,String groupName,String userId) throws Exception;
	
	/**
	 * 查询测试用例的来源参数
	 */
	public JSONObject queryCaseSourceArg(JSONObject json, String userId)throws Exception;
	
	/**
	 * 获取测试用例的输入输出
	 */
	public JSONObject queryCaseArg(JSONObject json, String userId) throws Exception;
	
	/**
	 * 查询测试集的节点树
	 */
	public TestCaseNode querySetSet(String caseId, String _Id, String userId)throws Exception;
	
	/**
	 * 检查执行名称是否重名
	 */
	public JSONObject checkRunName(String method,String userId) throws Exception;
	
	/**
	 *查询测试集的输入输出变量 
	 */
	public JSONObject queryIOArg(JSONObject json, String userId)throws Exception;
	
	/**
	 * 查询测试集的依赖列表
	 */
	public JSONObject queryCaseInDepends(JSONObject json, String userId)throws Exception;
	
	/**
	 * 新增测试集的IO参数
	 */
	public JSONObject addIOArg(JSONObject json, String userId) throws Exception;
	
	/**
	 * 删除测试集的IO参数
	 */
	public JSONObject deleteIOArg(JSONObject json, String userId) throws Exception;
	
	/**
	 * 查询测试集的依赖
	 */
	public JSONObject queryTestSetDepend(JSONObject json, String userId) throws Exception;
	
	/**
	 * 查询测试集节点的具体信息
	 */
	public JSONObject querySetInfo(String groupId, String userId) throws Exception;	
	
	/**
	 * 根据目录id,查询以它为父结点的所有节点信息
	 */
	public JSONObject getSetByGroup(String groupId) throws Exception;
	
	/**
	 * 	查询测试用例列表
	 */
	public JSONObject queryTestCaseList(JSONObject current, String userId) throws Exception;
	
	/**
	 * 增加测试集的依赖
	 */
	public JSONObject addTestSetDepend(JSONObject json, String userId)throws Exception;
	
	/**
	 * 删除测试集下的依赖
	 */
	public JSONObject deleteTestSetDepend(JSONObject json, String userId)throws Exception;
	
	/**
	 * 查询所有依赖类
	 */
	public JSONObject queryAllDependClazz(JSONObject json, String userId)throws Exception;
	
	/**
	 * 查询测试集列表中的依赖关系
	 */
	public JSONObject queryCaseDepend(JSONObject json, String userId)throws Exception;

	/**
	 * 获取测试集数据
	 */
	public JSONObject queryTestSetData(JSONObject json, String userId)throws Exception;
	
	/**
	 * 查询测试集的全部数据
	 */
	public JSONObject queryTestSetAllData(JSONObject json, String userId)throws Exception;
	
	/**
	 * 保存测试集中元素数据
	 */
	public JSONObject upadateTestSetData(JSONObject json, String userId)throws Exception;
	
	/**
	 * 保存测试集的全部数据
	 */
	public JSONObject upadateTestSetAllData(JSONObject json, String userId)throws Exception;
	
	/**
	 * 加载测试集执行的基本信息
	 */
	public JSONObject loadSetRunBasicInfo(JSONObject json, String userId) throws Exception;
	
	/**
	 * 加载测试集执行的树节点信息
	 */
	public JSONObject loadSetRunTreeInfo(JSONObject current, String userId) throws Exception;
	
	/**
	 * 查询测试集的变量和参数
	 */
	public JSONObject queryIOAssign(JSONObject current, String userId) throws Exception;
	
	/**
	 * 查询测试集下用例的变量和参数
	 */
	public JSONObject queryTestSetAssign(JSONObject current, String userId) throws Exception;
	
	/**
	 * 查询测试用例的全部参数
	 */
	public JSONObject queryTestCaseAllArg(JSONObject current, String userId) throws Exception;
	
	/**
	 * 查询测试用例的输出变量
	 */
	public JSONObject queryTestCaseOutArg(JSONObject current, String userId) throws Exception;
	
	/**
	 * 查询测试用例的输入变量
	 */
	public JSONObject queryTestCaseInArg(JSONObject current, String userId) throws Exception;
	
	/**
	 * These three setters return void, so their effect shows only through the state they change.
	 * setGroup_Name and set_Id match the TcCaseService declarations exactly, so one class
	 * implementing both interfaces satisfies each with a single method.
	 */
	public void setSet_Name(String name);
	public void setGroup_Name(String name);
	public void set_Id(String _id);
	
	/**
	 * Takes six Strings and declares no checked exception. The first five match
	 * TcCaseService.updateComponentData, and _Id is added last. Since every argument is a String,
	 * a misordered call, such as one that swaps userId and _Id, still compiles.
	 */
	public String updateSetData(String operate,String Case_Group_Id_En,String userId,String id,String componentId,String _Id);
	
	/**
	 * 进行测试集的粘贴
	 * @param operateId
	 *             测试集或目录的编号
	 * @param objId
	 *             要粘贴的目标节点的编号
	 * @param _Id
	 *             项目编号
	 * @param userId
	 *             用户编号
	 * @param nodeName
	 *             测试集或目录名称
	 * @param forceWrite
	 *             强制覆盖标志
	 * @return 操作提示信息
	 */
	public String[] pasteSet(String  operateId, String  objId,String _Id,String userId,String nodeName,String forceWrite) throws Exception;
	
	/**
	 * 进行测试集的剪切
	 * @param operateId
	 *             移动测试集或目录的编号
	 * @param objId
	 *             移动到的目的节点编号
	 * @param _Id
	 *             项目编号
	 * @param userId
	 *             用户编号
	 * @param nodeName
	 *             测试集或目录名称
	 * @return 操作提示信息
	 */
	public String[] cutSet(String operateId, String objId, String _Id, String userId, String nodeName) throws Exception;
	
	/**
	 * 判断新增的测试集的名称是否已经存在
	 */
	public Boolean isLeafExit(String projectId,String setName);
}
