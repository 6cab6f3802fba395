/*
 * Serves the test-case management screens: most public methods unpack request values, often a
 * JSONObject, hand the real reads and writes to the shared TestCaseService2 instance, and pack the
 * outcome into a JSONObject or a short status string such as "success", "exist" or "fail", with
 * many of them catching exceptions to report that status. Several query methods find the current
 * case through getId, getCaseName and getGroupName, which read per-thread values that
 * setGroup_Name, setCase_Name and set_Id must have stored on the same thread; setGroupName,
 * setCaseName, setId and setCaseInfo instead write HTTP session attributes through the DWR web
 * context. Methods that call setBaseInfo first push the inherited user name and data condition
 * into caseManager, which keeps them for later calls. Attachment methods copy scene files into
 * per-case folders, record them through caseManager, and delete files and folders on request.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.RoleNode;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.ExpressionEvaluator;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.service.ModelService;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.service.TableService;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.exception.TestCenterException;
import com.norvono.dbi.PickListDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import uk.ltd.getahead.dwr.WebContextFactory;

/**
 * The userName and userDataCondition values that setBaseInfo forwards are not declared here and
 * come from UserScopedDao.
 */
public class TcCaseServiceImpl extends UserScopedDao implements TcCaseService {
	// Action 共用同一个实例，模块名、用例名和用例ID按请求线程各存一份
	private ThreadLocal<String> groupName = ThreadLocal.withInitial(() -> "");
	/**
	 * Starts as an empty string on every thread, so getCaseName returns "" rather than null until
	 * setCase_Name runs on that thread.
	 */
	private ThreadLocal<String> caseName = ThreadLocal.withInitial(() -> "");
	/**
	 * Read by getId and written only by set_Id; setId writes a session attribute instead and
	 * leaves this value unchanged.
	 */
	private ThreadLocal<String> caseId = ThreadLocal.withInitial(() -> "");
	/**
	 * Looked up once when the instance is built and shared by all requests; used only by
	 * queryTestCaseDesign to list a scene's step rows.
	 */
	private ReportService stepDao=ModuleLocator.getInstance().getReportService();
	/**
	 * Used only by queryIOArg, which passes each input-parameter row through mergeFields together
	 * with the request data.
	 */
	private ModelService ioDao = ModuleLocator.getInstance().getModelService();
	protected TestCaseService2 caseManager = ModuleLocator.getInstance().getTestCaseManager();
	/**
	 * Used only by updateComponentData to fetch a component's input or output blocks.
	 */
	private TableService componentDao = ModuleLocator.getInstance().getTableService();

	/**
	 * Most catch blocks below log only the exception message, so the stack trace is lost unless
	 * the method also calls printStackTrace.
	 */
	Logger logger = Logger.getLogger(TcCaseServiceImpl.class);
	
	/**
	 * 初始化TestCaseMgr配置和条件
	 * 
	 * @method setBaseInfo
	 */
	public void setBaseInfo() {
		// caseManager is a single shared object, so these values stay in place for any later call
		// until the next setBaseInfo overwrites them; methods that skip this step run under
		// whatever user settings were pushed last.
		caseManager.setUername(userName);
		caseManager.setUserDataCondition(userDataCondition);
	}
	
	/**
	 * 加载树
	 * 
	 * @method loadCaseTree
	 * @param projectId
	 * @param groupId
	 * @param nodeId
	 * @return
	 * @throws Exception
	 */
	public List loadCaseTree(String projectId, String groupId, String nodeId) throws Exception {
		// User scope is pushed first so listTestCaseRows sees the current user's settings.
		setBaseInfo();
		return caseManager.listTestCaseRows( projectId, groupId, nodeId);
	}
	/**
	 * 删除测试用例组/测试用例
	 * 
	 * @method getAllCaseForDelete
	 * @param projectId
	 * @param groupId
	 * @param delId
	 * @return
	 * @throws Exception
	 */
	public List getAllCaseForDelete(String projectId, String groupId, String delId) throws Exception {
		// Returns the rows caseManager lists for the given id; nothing is deleted here.
		setBaseInfo();
		return caseManager.listTestCaseSteps( projectId, groupId, delId);
	}
	/**
	 * 新增用例组写入业务数据
	 * 
	 * @method addCaseGroup
	 * @param projectId
	 * @param groupName
	 * @param old_groupName
	 * @return
	 * @throws Exception
	 */
	public String addCaseGroup(String projectId, String groupName,String old_groupName) throws Exception {
		String result="success";
		Boolean isExist=false;

		try {
			// Mode 1 asks insertTestCase whether the group name is already taken; true means it
			// exists and nothing else is done.
			isExist = caseManager.insertTestCase( projectId, groupName,"",1,old_groupName);
			if(isExist){
				result="exist";
			} else {
				// The method parameter groupName hides the thread-local field of the same name, so
				// the trimmed request value is what reaches caseManager.
				caseManager.existsTestCase(groupName.trim(),old_groupName);
			}
		} catch(Exception e){
			// Any failure becomes the string "fail" instead of propagating, despite the throws
			// clause.
			result="fail";
			logger.error(e.getMessage());
		}
		return result;
	}
	/**
	 * 新增用例组写入业务数据
	 * 
	 * @method addCaseGroup
	 * @param projectId
	 * @param groupId
	 * @param groupName
	 * @param old_groupName
	 * @return
	 * @throws Exception
	 */
	public String[] addCaseGroup(String projectId, String groupId, String groupName,String old_groupName) throws Exception {
		Boolean isExist=false;
		// Slot 0 holds the status and slot 1 the new group id; slot 1 stays null whenever the
		// status is "exist" or "fail".
		String[] msg = new String[2];

		try {
			// Same existence check as the three-argument overload but with mode 2.
			isExist = caseManager.insertTestCase( projectId, groupName,"",2,old_groupName);
			if(isExist){
				msg[0] = "exist";
			} else {
				// User scope must be pushed before queryTestCaseJson so the new group is built
				// under the current user's settings.
				setBaseInfo();
				JSONObject jsonTree =caseManager.queryTestCaseJson( projectId, groupId, groupName,old_groupName);
				msg[0] = ("success");
				// The new group's id is read from the returned tree JSON; if that key is absent
				// getString throws and the caught result becomes "fail".
				msg[1] = jsonTree.getString("groupId");
			}
		} catch(Exception e){
			msg[0] = ("fail");
			logger.error(e.getMessage());
		}
		return msg;
	}
	
	/**
	 * 加载用例组
	 * 
	 * @method getCaseByGroup
	 * @param projectId
	 * @param groupName
	 * @return
	 * @throws Exception
	 */
	public JSONObject getCaseByGroup(String projectId,String groupName) throws Exception {
		// On an exception the object is returned without a success key, so callers see neither
		// true nor false.
		JSONObject jsonForm =  new JSONObject();
		
		try {
			//取数据
			TestCaseNode groups = caseManager.getTestCaseByKey(projectId,groupName);
			// A null lookup result is reported as success false rather than as an error.
			if(groups!=null){
				JSONObject jsonData =  new JSONObject();
				jsonData.put("groupName",groups.getNodeName());
				jsonData.put("groupDesc",groups.getDescription());
				//set success为true,用于前台做success回调
				jsonForm.put("success", true);
				//包装json格式数据
				jsonForm.put("data",jsonData);
			} else {
				jsonForm.put("success", false);
			}
		} catch(Exception e){
			logger.error(e.getMessage());
		}
		return jsonForm;
	}
	
	/**
	 * 加载手工用例前置条件
	 * 
	 * @method getManualCaseForPrecondition
	 * @param projectId
	 * @param caseName
	 * @return
	 * @throws Exception
	 */
	public JSONObject getManualCaseForPrecondition(String projectId,String caseName) throws Exception {
		JSONObject jsonForm =  new JSONObject();
		
		try {
			//取数据
			TestCaseNode manual = caseManager.findTestCaseByName(projectId,caseName);
			// The case name must be numeric because it is parsed with Integer.valueOf; a value
			// such as "abc" throws and the caught result is an empty JSON object.
			JSONObject rs = manual != null ? caseManager.buildTestCaseJson(0,Integer.valueOf(caseName),manual.getPosition()) : null;
			// Stays empty unless buildTestCaseJson returned an object carrying a filepath.
			String filepath="";
			if(manual!=null){
				JSONObject jsonData =  new JSONObject();
				if(rs!=null){
					filepath=rs.getString("filepath");
				}
				
				jsonData.put("caseDescription",manual.getDescription());  //用例描述
				// Both the current and the "old_" precondition are filled from the node's name, so
				// the form can later tell whether the user changed it.
				jsonData.put("precondition",manual.getName());
				jsonData.put("old_precondition",manual.getName());
				String auditState = null;
				int state =manual.getState();
				// States 0, 1 and 2 map to the three review labels; any other state leaves
				// auditState null in the output.
				switch (state) {
				case 0:
					auditState = "未评审";
					break;
				case 1:
					auditState = "评审中";
					break;
				case 2:
					auditState = "已评审";
					break;
				
				}
				jsonData.put("auditingState",auditState);  //用例评审状态
				// The raw numeric state is kept alongside the label so it can be sent back
				// unchanged on update.
				jsonData.put("oldauditingState",manual.getState());   //用例评审状态
				jsonForm.put("filepath", filepath);
				//set success为true,用于前台做success回调
				jsonForm.put("success", true);
				//包装json格式数据
				jsonForm.put("data",jsonData);
			} else {
				jsonForm.put("success", false);
			}
		} catch(Exception e){
			logger.error(e.getMessage());
		}
		return jsonForm;
	}
	
	/**
	 * 根据用例名称查询用例信息
	 * 
	 * @method getCaseInfoByCaseName
	 * @param caseName
	 * @param projectId
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public JSONObject getCaseInfoByCaseName(String caseName,String projectId,String type) throws Exception {
		JSONObject jsonForm =  new JSONObject();
		
		try {
			//取数据
			TestCaseNode cases = new TestCaseNode();
			cases= caseManager.findTestCase(caseName, projectId);
			if(cases!=null){
				JSONObject jsonData =  new JSONObject();
				// The id sent to the page is the node's position value, not its name.
				int caseId=cases.getPosition();
				String u_caseName=cases.getNodeName();
				String u_caseVersion=cases.getVersion();
				String u_caseDesc=cases.getDescription();
				// Type "0" writes the keys with a "u_" prefix and any other number writes plain
				// keys; a non-numeric type throws inside the try and leaves an empty result.
				if(Integer.valueOf(type).intValue() == 0){
					jsonData.put("u_caseId",caseId);
					jsonData.put("u_caseName",u_caseName);
					jsonData.put("u_caseVersion",u_caseVersion);
					jsonData.put("u_caseDesc",u_caseDesc);
				} else {
					jsonData.put("caseId",caseId);
					jsonData.put("caseName",u_caseName);
					jsonData.put("caseVersion",u_caseVersion);
					jsonData.put("caseDesc",u_caseDesc);
				}
				//set success为true,用于前台做success回调
				jsonForm.put("success", true);
				//包装json格式数据
				jsonForm.put("data",jsonData);
			} else {
				jsonForm.put("success", false);
			}
		} catch(Exception e){
			logger.error(e.getMessage());
		}
		return jsonForm;
	}
	
	/**
	 * 删除测试用例组
	 * 
	 * @method deleteCaseGroup
	 * @param projectId
	 * @param groupId
	 * @param old_componentId
	 * @return
	 * @throws Exception
	 */
	public String deleteCaseGroup(String projectId, String groupId, String old_componentId) throws Exception {
		String result="success";
		
		try {
			setBaseInfo();
			// A false return from updateTestCase maps to the literal "failture", spelled as the
			// page compares it.
			if(!caseManager.updateTestCase( projectId, groupId, old_componentId)){
				result="failture";
			}
		} catch(Exception e){
			logger.error(e.getMessage());
			// The exception message itself becomes the result, so the caller may receive arbitrary
			// text or null.
			result=e.getMessage();
		}
		return result;
	}
	
	/**
	 * 删除测试用例
	 * 
	 * @method deleteCase
	 * @param projectId
	 * @param groupId
	 * @param componentId
	 * @return
	 * @throws Exception
	 */
	public String deleteCase(String projectId, String groupId, String componentId) throws Exception {
		String result="success";
		
		try {
			setBaseInfo();
			if(!caseManager.deleteTestCase( projectId, groupId, componentId)){
				result="failture";
			}
		} catch(Exception e){
			logger.error(e.getMessage());
			// Any exception is reported as "role", a separate code from the "failture" returned
			// when deleteTestCase answers false.
			result="role";
		}
		return result;
	}
	
	/**
	 * 提交审核
	 * 
	 * @method addUserToAuditing
	 * @param scene
	 * @param rolechar
	 * @param actionuser
	 * @param operateStatus
	 * @return
	 */
	public String addUserToAuditing(String scene, String rolechar,int actionuser,int operateStatus)
	{
		String result="success";
		try{
			// Scene ids arrive joined by "~"; for example "3~7~9" becomes three entries.
			String[] scenes = scene.split("~");
			// getTableName supplies the value stored in the session under "id_case".
			caseManager.saveTestCaseBatch( scenes, getTableName(), rolechar, actionuser,operateStatus);
		} catch(Exception e){
			logger.error(e.getMessage());
			result="role";
		}
		return result;
	}
	
	/**
	 * 新增测试用例
	 * 
	 * @method addTestCase
	 * @param projectId
	 * @param groupId
	 * @param caseName
	 * @param old_componentId
	 * @return
	 */
	public String addTestCase(String projectId, String groupId,String caseName,String old_componentId)
	{
		Boolean isExist=false;
		String result="success";
		
		try {
			// The trimmed name is checked for a clash before anything is written; a clash returns
			// "exist".
			if(caseManager.hasTestCase( projectId,caseName.trim(),old_componentId)){
				result="exist";
			} else {
				setBaseInfo();
				// Whatever text getTestCaseText returns becomes the response, replacing "success".
				result=caseManager.getTestCaseText( projectId, groupId,caseName.trim(),old_componentId);
			}
		} catch(Exception e){
			result="failure";
			logger.error(e.getMessage());
		}
		return result;
	}
	/**
	 * 更新用例组
	 * 
	 * @method updateCaseGroup
	 * @param projectId
	 * @param groupId
	 * @param old_componentName
	 * @param groupName
	 * @param old_groupName
	 * @param componentId
	 * @return
	 * @throws Exception
	 */
	public String updateCaseGroup(String projectId, String groupId, String old_componentName,String groupName,String old_groupName,String componentId) throws Exception {
		String result="success";
		Boolean isExist=false;
		
		try {
			// Unlike addCaseGroup, the existence check here passes the old component name and the
			// component id.
			isExist = caseManager.insertTestCase(projectId,groupName, old_componentName, 2 ,componentId);

			if(isExist){
				result="exist";
			} else {
				// Reached only when the new name is free.
				caseManager.checkTestCaseName( groupId, groupName,old_groupName,componentId);
			}
		} catch(Exception e){
			logger.error(e.getMessage());
			result="failture";
		}
		return result;
	}
	
	/**
	 * 修改用例
	 * 
	 * @method updateTestCaseLeaf
	 * @param projectId
	 * @param groupId
	 * @param old_componentName
	 * @param caseName
	 * @param old_caseName
	 * @param produceTest
	 * @param componentId
	 * @return
	 * @throws Exception
	 */
	public String updateTestCaseLeaf(String projectId, String groupId, String old_componentName,String caseName, String old_caseName, String produceTest,String componentId) throws Exception {
	    String result="success";
		int length=3;
		String[] name = new String[length] ;
	    
		try {
			
			// Mode 2 existence check on the new case name; true stops with "exist" before any
			// write.
			if(caseManager.insertTestCase( projectId, caseName, old_componentName,2,componentId)){
				result="exist";
			} else {
				// batchSaveTestCase receives the new name, the old name and produceTest in exactly
				// this order.
				name[0]=caseName;name[1]=old_caseName;name[2]=produceTest;
				if(caseManager.batchSaveTestCase( groupId, old_componentName, name, componentId)){
					result="success";
				} else {
					result="failture";
				}
			}
		} catch(Exception e){
			logger.error(e.getMessage());
			result="failture";
		}
		return result;
	}
	
	/**
	 * 删除用例
	 *
	 * @method deleteTestCase
	 * @param projectId
	 * @param componentId
	 * @param oldNode
	 * @return
	 */
	public String deleteTestCase(String projectId, String componentId,
			String oldNode) throws Exception{
	    String result="success";
	    
		try {
			// Calls the same caseManager delete as deleteCase but without setBaseInfo, and any
			// failure becomes "fail".
			if(!caseManager.deleteTestCase( projectId, componentId, oldNode)){
				result="fail";
			}       
		}catch (Exception e) {
			logger.error(e.getMessage());	
			result= "fail";
		}
		return result;
	}
	
	/**
	 * 用例依赖
	 * 
	 * @method queryTestCaseDepend
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryTestCaseDepend(JSONObject data, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		// A probe node with empty category and name carries only the requested id into
		// copyTestCase.
		TestCaseNode node = new TestCaseNode();
		node.setCategory("");
		node.setName("");
		node.setValue(data.getString("id"));
		TestCaseNode oldTree = caseManager.copyTestCase( "", node.getValue(),node,  projectId);
		// One buffer is reused for every child and emptied at the bottom of the loop.
		StringBuffer comDepds = new StringBuffer().append("");
		Enumeration enumeration = oldTree.children();
		List resultList=new FastList();
		while (enumeration.hasMoreElements()) {
			// Children are cast to com.lormeria.testcase.TestCaseNode, a different class from the
			// imported TestCaseNode.
			com.lormeria.testcase.TestCaseNode tmpNode = 
				(com.lormeria.testcase.TestCaseNode) enumeration.nextElement();
			// Joins the names of the child's non-null items with commas.
			if(tmpNode.getItems()!=null&&tmpNode.getItems().size()>0){
				for(int i=0 ;i<tmpNode.getItems().size();i++){
					TestNode compNode = (TestNode) tmpNode.getItems().get(i);
					if (null != compNode) {
						comDepds.append(compNode.getName()).append(",");
					}
				}
				// Drops the trailing comma; for items "a" and "b" the buffer goes from "a,b," to
				// "a,b".
				if(comDepds.length()>0){
					comDepds.deleteCharAt(comDepds.length() - 1);
				}
			}
			Map map = new HashMap();
			map.put("nameDepend", tmpNode.getName());
			map.put("roleDepend", tmpNode.getRole());
			map.put("comDepends", comDepds.toString());
			map.put("clazzDepend", tmpNode.getClazz());
			map.put("descDepend", tmpNode.getDescription());
			map.put("stateDepend", tmpNode.getDetail());
			map.put("setNameDepend", tmpNode.getKey());
			map.put("scriptName", tmpNode.getCode());
			// The component key sent to the page comes from the child's iteration number.
			map.put("fk_com_id", tmpNode.getIterationNumber());
			resultList.add(map);
			comDepds.delete(0, comDepds.length());
		}
		jsonForm.put("objList", resultList);
		return jsonForm;
	}
	
	/**
	 * 用例脚步
	 * 
	 * @method queryTestCaseDesign
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryTestCaseDesign(JSONObject data, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		// Flag 0 lists the cases of a group; any other value loads the step rows of a single
		// scene.
		int flag = data.getInt("flag");
		String id=data.getString("id");
		List list=null;
		if(flag==0){
			list = caseManager.listTestCaseByGroup( id, null, projectId);
		} else{
			TestCaseNode scene = caseManager.findTestCase( id, projectId);
			// A case id that findTestCase cannot resolve gives a null scene, and the call here
			// throws out of the method.
			int sceneId = scene.getSceneId();
			// The scene id is added to the caller's own data object, which listMetrics then takes
			// as its filter.
			data.put("fk_scene_id",sceneId);
			list=stepDao.listMetrics(data);
			List resultList=new ArrayList();
			// Renames each row's seq, name and expected_result columns to the sequence, step and
			// expectedResult keys the grid uses.
			for(Iterator it=list.iterator();it.hasNext();){
				Map map=(Map) it.next();
				JSONObject jsonData =  new JSONObject();
				jsonData.put("sequence",map.get("seq"));
				jsonData.put("step",map.get("name"));
				jsonData.put("expectedResult",map.get("expected_result"));
				resultList.add(jsonData);
			}
			list=resultList;
		}
		jsonForm.put("objList", list);
		return jsonForm;
	}
	
	/**
	 * 用例入参数
	 * 
	 * @method queryIOAssign
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryIOAssign(JSONObject data, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		String compentName=data.getString("comName");
		String type=data.getString("type");
		Vector 	vector = null;
		
		TestCaseNode row=null;
		
		// These come from the thread-local fields, so setCase_Name, setGroup_Name and set_Id must
		// have run on this thread; otherwise they are empty strings.
		String caseName = getCaseName();
		String groupName = getGroupName();
		row = new TestCaseNode();
		row.setCategory(groupName);
		row.setSetName("allcase_set");
		row.setName(caseName);
		row.setValue(getId());
		row.setKey(getId());
		List list = new FastList();
		// type must be an integer string; it selects which argument set fetchTestCaseVector
		// returns.
		vector = caseManager.fetchTestCaseVector( row, Integer.valueOf(type), compentName, projectId );
		Iterator it=vector.iterator();
		while(it.hasNext()){
			String desc=(String) it.next();
			
			Map map = new HashMap();
			// The case name is the text before the first "."; "login.user" gives "login", and a
			// string without a dot makes subSequence throw.
			map.put("caseName", desc.subSequence(0, desc.indexOf(".")));
			map.put("caseArgument", desc);
			
			list.add(map);
		}
		jsonForm.put("objList", list);
		return jsonForm;
	}
	
	
	
	/**
	 * 用例入参数
	 * 
	 * @method queryTestCaseData
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryTestCaseData(JSONObject data, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		String compentName=data.getString("comName");
		int type= Integer.parseInt(data.getString("type"));
		// The case id comes from the thread-local set by set_Id, not from the request.
		String caseId=getId();
		
		TestCaseNode caseNode=new TestCaseNode();
		caseNode.setSetName("allcase_set");
		caseNode.setKey(caseId);
		
		caseNode.setType(type);
		// The loaded vector is sent to the page as it is.
		jsonForm.put("objList",caseManager.loadTestCaseVector(caseNode, compentName, projectId));
		return jsonForm;
	}
	
	/**
	 * 查询用例所有参数
	 * 
	 * @method queryTestCaseAllArg
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryTestCaseAllArg(JSONObject data, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		// Inputs are queried first; putAll then copies the output query's keys over it, so a key
		// present in both results takes the output value.
		jsonForm=queryTestCaseInArg(data,projectId);
		jsonForm.putAll(queryTestCaseOutArg(data,projectId));
		return jsonForm;
		
	}
	
	/**
	 * 查询测试用例返回参数
	 * 
	 * @method queryTestCaseOutArg
	 * @param json
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryTestCaseOutArg(JSONObject json, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		// The case id is read from the request's "setName" field.
		String caseId=json.getString("setName");
		
		TestCaseNode caseNode=new TestCaseNode();
		caseNode.setSetName("allcase_set");
		caseNode.setValue(caseId);
		// Direction 1 selects output parameters in queryArgSummary.
		return queryArgSummary(caseNode,1,projectId);
	}
	
	/**
	 * 查询测试用例入参
	 * 
	 * @method queryTestCaseInArg
	 * @param json
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryTestCaseInArg(JSONObject json, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		String caseId=json.getString("setName");
		
		TestCaseNode caseNode=new TestCaseNode();
		caseNode.setSetName("allcase_set");
		caseNode.setValue(caseId);
		// Direction 0 selects input parameters in queryArgSummary.
		return queryArgSummary(caseNode,0,projectId);
	}
	
	/**
	 * 查询输入或者输出参数
	 * 
	 * @method queryArgSummary
	 * @param caseNode
	 * @param direction
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	private JSONObject queryArgSummary(TestCaseNode caseNode,int direction,
					String projectId) throws Exception {
		JSONObject jsonForm = new JSONObject();
		List list = new FastList();
		
		try {
			// Each element is a String array whose first entry is the parameter code.
			Vector vector = caseManager.listTestCaseVectorByIndex( caseNode, direction, projectId);
			if (null != vector && vector.size() > 0) {
				int size = vector.size();
				for (int i = 0; i < size; i++) {
					String[] args = (String[]) vector.get(i);
					//查询输入参数
					if (0 == direction) {
						Map map = new FastMap();
						map.put("code",args[0]);
						map.put("desc",args[1]);
						list.add(map);
					} else {//查询输出参数
						Map map = new FastMap();
						map.put("code",args[0]);
						map.put("desc",args[2]);
						list.add(map);
					}
				}
			}
			// Set only after the loop finishes; if the lookup throws, the returned object has no
			// objList.
			jsonForm.put("objList", list);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return jsonForm;
	}
	
	/**
	 * 用例增加依赖
	 * 
	 * @method addDependCase
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject addDependCase(JSONObject data, String projectId)throws Exception {
		JSONObject jsonForm = new JSONObject();
		
		// Every field is read with getString or getInt outside the try, so a missing key throws to
		// the caller instead of returning "failure".
		String clazz = data.getString("clazz");
		String business = data.getString("business");
		String dependRole = data.getString("dependRole");
		String descp=  data.getString("descp");
		String dependCase = data.getString("dependCase");
		String oldComName =data.getString("oldComName");
		int fk_com_id = data.getInt("fk_com_id");//  组件主键值
		String scriptName = data.getString("scriptName");//组件脚本名称
		String directory = data.getString("directory");
		
		//将TestCaseNode作为参数传入
		TestCaseNode cases=new TestCaseNode();
		cases.setSetName("allcase_set");
		cases.setName("");
		cases.setValue(data.getString("id"));
		cases.setKey(data.getString("id"));
		// The comma-separated dependCase list becomes the exclusion vector; "a,b" gives two
		// entries.
		Vector exclude = new Vector();
		if(!CommonUtils.isBlankOrNull(dependCase)){
			String[] dependCases =CommonUtils.tokenize(dependCase,",") ;
			for(int i = 0; i< dependCases.length;i++){
				exclude.add(dependCases[i]);
			}
		}
		try{
			// A non-blank old component name means an existing dependency is edited; otherwise a
			// new one is added.
			if(!CommonUtils.isBlankOrNull(oldComName)){
				// The clash check runs only when the business name actually changed, so saving
				// under the same name is allowed.
				if(!business.equals(oldComName)
						&&caseManager.verifyTestCase( cases,business,oldComName,projectId)){
					jsonForm.put("info","exist");
					return jsonForm;
				}
				// The stored node is fetched so compareTestCase can diff it against the edited
				// copy.
				com.lormeria.testcase.TestCaseNode oldNode = caseManager.createTestCaseResult( cases,oldComName,projectId);
				com.lormeria.testcase.TestCaseNode node =  (com.lormeria.testcase.TestCaseNode)cloneNode(oldNode);
				node.setName(business);
				node.setCategory(clazz);
				// The component key is carried in the retry-count field, the same field the add
				// branch uses.
				node.setRetryCount(fk_com_id);

				node.setComment(dependRole);
				node.setResult(scriptName);
				node.setType(2);
				node.setSummary(descp);
				caseManager.compareTestCase( cases,oldNode,node, directory, exclude, projectId);
			} else {
				// A new dependency is refused with "exist" when verifyTestCase reports the name as
				// present.
				if(caseManager.verifyTestCase( cases,business,oldComName,projectId)){
					jsonForm.put("info","exist");
					return jsonForm;
				}
				cases.setRetryCount(fk_com_id);// 存入数据库主键值
				caseManager.saveTestCaseDetail( cases,business,clazz,scriptName,dependRole,
						descp, exclude,directory, projectId);
			}
			jsonForm.put("info","success");
		}catch (Exception e) {
			// Unlike most handlers here, the full stack trace is printed as well as the message
			// being logged.
			e.printStackTrace();
			logger.error(e.getMessage());
			jsonForm.put("info","failure");
		}
		return jsonForm;
	}

	/**
	 * 删除依赖
	 * 
	 * @method delteteDependCase
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject delteteDependCase(JSONObject data, String projectId)throws Exception {
		JSONObject jsonForm = new JSONObject();
		// The case id comes from the per-thread value, while the item to remove is named in the
		// request.
		String caseId=getId();
		String groupName=getGroupName();
		String caseName=data.getString("caseName");
		
		TestCaseNode cases=new TestCaseNode();
		cases.setSetName("allcase_set");
		cases.setKey(caseId);
		cases.setValue(caseId);
		// Always answers "success"; any exception propagates to the caller.
		caseManager.removeTestCaseItem( cases, caseName, projectId);
		jsonForm.put("info","success");
		return jsonForm;
	}

	/**
	 * 删除手工用例
	 * 
	 * @method deleteManualCase
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject deleteManualCase(JSONObject data, String projectId)throws Exception {
		// Delegates to addManualCase with the same data, so what is stored depends entirely on the
		// submitted rows.
		return addManualCase(data,projectId);
	}
	
	/**
	 * Also delegates to addManualCase, the same as deleteManualCase.
	 */
	public JSONObject updateManualCase(JSONObject data, String projectId)throws Exception {
		return addManualCase(data,projectId);
	}
	

	/**
	 * 增加手工用例
	 * 
	 * @method addManualCase
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject addManualCase(JSONObject data, String projectId)throws Exception {
		JSONObject jsonForm = new JSONObject();
		try{
			String designer = data.getString("designer");
			String id =data.getString("id");
			TestCaseNode cases=new TestCaseNode();
			cases.setValue(id);
			List steps = new ArrayList();
			ManualCase step = null;
			JSONArray detail = JSONArray.fromObject(data.get("detail"));
			// A missing precondition makes get return null and toString throw, which the catch
			// turns into "fail".
			String procondition = data.get("precondition").toString();
			if(detail!=null){
				for (Iterator it=detail.iterator();it.hasNext();){
					JSONObject row = (JSONObject) it.next();
					step = new ManualCase();
					// Each step, expected result and precondition passes a single space as the
					// fallback to CommonUtils.trimOrDefault.
					step.setStep(CommonUtils.trimOrDefault(row.getString("step")," "));
					step.setExpectedResult(CommonUtils.trimOrDefault(row.getString("expectedResult")," "));
					// The designer fallback is the literal "UNKOWN", spelled as written here.
					step.setDesigner(CommonUtils.trimOrDefault(designer,"UNKOWN"));
					step.setPrecondition(CommonUtils.trimOrDefault(row.getString("precondition")," "));
					steps.add(step);
				}
				// Steps go to the case whose value is the request id.
				caseManager.addTestCaseItems( cases, steps, projectId);
			}
			// The precondition is sent for the thread-local case id, which need not be the
			// request's id.
			caseManager.notifyTestCase(procondition,getId(),projectId);
			jsonForm.put("info","success");
		}catch (Exception e) {
			jsonForm.put("info","fail");
			logger.error(e.getMessage());
		}
		return jsonForm;
	}
	
	/**
	 * 用例外部参数 读取依赖组件和场景传来的IO
	 * 
	 * @method queryIOArg
	 * @param data
	 * @param projectId
	 * @return
	 */
	public JSONObject queryIOArg(JSONObject data, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		// type selects the set read: 0 inputs, 1 outputs, 2 checkpoints, 3 data-source mappings;
		// any other value yields an empty list.
		Integer assigned=Integer.valueOf(data.getString("type"));
		
		TestCaseNode caseNode=new TestCaseNode();
		caseNode.setSetName("allcase_set");
		caseNode.setValue(data.getString("id"));
		List list = new FastList();
		Vector vector = caseManager.listTestCaseVectorByIndex( caseNode,assigned, projectId);
		
		// Must run before the loop because mergeFields reads fk_case_id and project_id from this
		// same data object; an unknown case makes findTestCase return null and this line throw.
		data.put("fk_case_id",caseManager.findTestCase(data.getString("id"), projectId).getPosition());
		data.put("project_id", projectId);
		if (null != vector && vector.size() > 0) {
			// 找出所有输入输出参数
			int size =vector.size();
			for (int i = 0; i < size; i++) {
				String[] args = (String[]) vector.get(i);
				// Input rows must have four entries and are passed through ioDao.mergeFields; the
				// other types use only three.
				if (assigned ==0) {// 输入参数
					Map map = new FastMap();
					map.put("inName",args[0]);
					map.put("inDesc",args[1]);
					map.put("inValue",args[2]);
					map.put("ioAssign", args[3]);
					list.add(ioDao.mergeFields(data,map));
				} else if (assigned==1) {// 输出参数
					Map map = new FastMap();
					map.put("outName",args[0]);
					map.put("outDataSource",args[1]);
					map.put("outDesc",args[2]);
					list.add(map);
				}else if (assigned==3) {// 数据源映射关系
					Map map = new FastMap();
					map.put("dataName",args[0]);
					map.put("dataSource",args[1]);
					map.put("dataDesc",args[2]);
					list.add(map);
				}else if(assigned==2){// 检查点
					Map map = new FastMap();
					map.put("checkName",args[0]);
					map.put("dataAssign",args[1]);
					map.put("checkDesc",args[2]);
					list.add(map);
				}
			}
		}
		jsonForm.put("objList", list);
		return jsonForm;
	}
	
	/**
	 * 添加用例IO
	 * 
	 * @method addIOArg
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject addIOArg(JSONObject data, String projectId)throws Exception {
		JSONObject jsonForm = new JSONObject();
		
		try{
			String assigned=data.getString("type");
			TestCaseNode caseNode=new TestCaseNode();
			caseNode.setSetName("allcase_set");
			caseNode.setKey(data.getString("id"));
			caseNode.setValue(data.getString("id"));
			String paramName = null;
			String oldParamName =data.getString("oldName");
			//数据源映射关系不需要检测参数名是否重复
			if(!CommonUtils.isBlankOrNull(assigned)&&Integer.valueOf(assigned).intValue()!=3){
				paramName = data.getString("paramName");
				Boolean flag = caseManager.confirmTestCase( caseNode, paramName,oldParamName,Integer.parseInt(assigned),projectId);
				if(flag){
					jsonForm.put("info","exist");
					return jsonForm;
				}
			}
			if(!CommonUtils.isBlankOrNull(assigned)&&Integer.valueOf(assigned).intValue()==0){// 入参数
				String argumentDesc = data.getString("paramDesc");
				String argumentValue = data.getString("paramValue");
				String details =data.getString("detail");
				Vector args = new Vector();
				// With a blank detail nothing is saved, yet the method still reports "success".
				if(!CommonUtils.isBlankOrNull(details)){
				JSONArray detail =  JSONArray.fromObject(details) ;
				for(Iterator it = detail.iterator() ; it.hasNext();){
					JSONObject caseArgs = (JSONObject) it.next();
					// One Argument per detail row, each with the same name, description and value
					// but its own caseArgument.
					Argument argument = new Argument(paramName,caseArgs.getString("caseArgument"),argumentDesc,argumentValue);
					argument.setDescription(argumentDesc);
					args.add(argument);
				}
				caseManager.setTestCaseVector( caseNode,args, oldParamName, projectId);
				}
			}else if(!CommonUtils.isBlankOrNull(assigned)&&Integer.valueOf(assigned).intValue()==1){// 出参数
				String argumentDesc = data.getString("paramDesc");
				String argumentValue = data.getString("paramValue");
				String componentName =data.getString("comSource");
				// The stored value joins source component and field with a dot; comSource "login"
				// and paramValue "token" give "login.token".
				caseManager.saveTestCaseRecord( caseNode,Integer.valueOf(assigned).intValue(), paramName, oldParamName, componentName+"."+argumentValue,argumentDesc,null, projectId);
			}else if(!CommonUtils.isBlankOrNull(assigned)&&Integer.valueOf(assigned).intValue()==3){// 数据源映射
				String argumentDesc = data.getString("paramDesc");
				String dataName = data.getString("sourceDs");
				String dataSource = data.getString("targetDs");
				// Only isGoOn "0" runs the duplicate check; any other value lets the mapping
				// overwrite.
				if("0".equals(data.getString("isGoOn"))){
					// The mapping key is the two names joined by "*", for example "src*dst", the
					// same form deleteIOArg splits.
					if (caseManager.confirmTestCase( caseNode, dataName+"*"+dataSource,
							oldParamName, Integer.parseInt(assigned), projectId)) {
						jsonForm.put("info", "exist");
						return jsonForm;
					}
				}
				caseManager.saveTestCaseRecord( caseNode,Integer.valueOf(assigned).intValue(), dataName, oldParamName,dataSource,argumentDesc,null, projectId);
			}else{// 检查点
				String argumentDesc = data.getString("paramDesc");				
				String argumentValue = data.getString("expression");
				// A blank expression is refused with "null" before anything is evaluated.
				if(CommonUtils.isBlankOrNull(argumentValue)){
					jsonForm.put("info", "null");
					return jsonForm;
				}
				if(CommonUtils.containsQuoteChars(paramName)){
					jsonForm.put("info", "inputFail");
					return jsonForm;
				}
				// The variable map of the case is what the expression is evaluated against.
				Map varMap = caseManager.mapTestCase( caseNode, projectId);
				// An expression that fails evaluation answers "checkFail" and nothing is stored.
				boolean checkOK = new ExpressionEvaluator().evaluateWithLog(caseNode, argumentValue, varMap);
				if(!checkOK){
					jsonForm.put("info", "checkFail");
					return jsonForm;
				}
				// The expression is passed both as the value and as the last argument.
				caseManager.saveTestCaseRecord( caseNode,Integer.valueOf(assigned).intValue(), paramName, oldParamName,argumentValue,argumentDesc,argumentValue, projectId);
			}
			jsonForm.put("info","success");
		}catch (Exception e) {
			jsonForm.put("info","fail");
			logger.error(e.getMessage());
		}
		return jsonForm;
	}
	
	/**
	 * 删除用例IO
	 * 
	 * @method deleteIOArg
	 * @param data
	 * @param projectId
	 * @return
	 */
	public JSONObject deleteIOArg(JSONObject data, String projectId)throws Exception {
		JSONObject jsonForm = new JSONObject();
		String caseName=data.getString("paramName");
		Integer direction=Integer.valueOf(data.getString("type"));
		TestCaseNode caseNode=new TestCaseNode();
		caseNode.setSetName("allcase_set");
		caseNode.setKey(data.getString("id"));
		caseNode.setValue(data.getString("id"));
		// A mapping name such as "src*dst" splits at the first "*" into "src" and "dst"; a name
		// without "*" makes substring throw.
		if(direction.intValue()==3){
			caseManager.updateTestCaseRecord( caseNode,direction,caseName.substring(0, caseName.indexOf("*")),caseName.substring(caseName.indexOf("*")+1,caseName.length()), projectId);
		}else{
			// The other types are removed by name alone, with null for the second name.
			caseManager.updateTestCaseRecord( caseNode,direction, caseName, null, projectId);
		}
		jsonForm.put("info", "success");
		return jsonForm;
	}

	/**
	 * 查询所有参数
	 * 
	 * @method queryCaseAllData
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryCaseAllData(JSONObject data, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		
		TestCaseNode caseNode=new TestCaseNode();
		caseNode.setSetName("allcase_set");
		caseNode.setKey(data.getString("id"));
		caseNode.setValue(data.getString("id"));
		jsonForm.put("objList", caseManager.listTestCaseVector( caseNode, projectId));
		return jsonForm;
	}
	
	/**
	 * 查询用例参数
	 * 
	 * @method queryCaseData
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryCaseData(JSONObject data, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		String id=getId();
		String tmpName=null;
		// A blank component name leaves tmpName null, so all of the case's data is loaded.
		if(!CommonUtils.isBlankOrNull( data.getString("comName"))){
			tmpName=data.getString("comName");
		}
		TestCaseNode caseNode=new TestCaseNode();
		caseNode.setSetName("allcase_set");
		caseNode.setKey(id);
		caseNode.setValue(id);
		Vector vector = caseManager.loadTestCaseVector( caseNode, tmpName, projectId);
		// Each argument is rewritten in place: the old value moves to desc and the value becomes
		// component.name, so "login" and "user" give "login.user".
		for(Iterator it=vector.iterator();it.hasNext();){
			Argument arg = (Argument) it.next();
			arg.setDesc(arg.getValue().toString());
			arg.setValue(tmpName+"."+arg.getName());
		}
		jsonForm.put("objList", vector);
		return jsonForm;
	}
	
	/**
	 * 查找用例的依赖
	 * 
	 * @method queryCaseDepend
	 * @param data
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryCaseDepend(JSONObject data, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		List resultList=new ArrayList();
		List comSetList = new FastList();
		try{
			String depType=data.getString("depType");
			String caseName=data.getString("caseName");
			// The case id and case name come from the per-thread fields, while the probe node's
			// name comes from the request.
			String id=getId();
			String caseNameTmp=getCaseName();
			String groupName=getGroupName();
			TestCaseNode node = new TestCaseNode();
			node.setCategory(groupName);
			node.setName(caseName);
			node.setValue(id);
			List dependList=null;
			TestCaseNode tree=caseManager.copyTestCase( caseNameTmp, id, node, projectId);
			// depType 1 lists dependent items and any other number the non-dependent ones.
			if(Integer.valueOf(depType).intValue()==1){
			dependList=caseManager.listTestCaseItems( tree, caseName, CaseRelation.DependMode.DEPEND, projectId);
			}else{
			dependList=caseManager.listTestCaseItems( tree, caseName, CaseRelation.DependMode.NOT_DEPEND, projectId);
			}
			for(Iterator it=dependList.iterator();it.hasNext();){
				TestNode node1=(TestNode) it.next();
				if(null != node1) {
					Map map = new FastMap();
					map.put("code",node1.getName());
					comSetList.add(map);
				}
			}
		}catch(Exception e){	
			// On an exception the rows gathered so far are still returned.
			logger.error(e.getMessage());
		}
		// Duplicate codes are removed before the list is returned.
		jsonForm.put("objList",CommonUtils.distinctList(comSetList));
		return jsonForm;	
	}
	
	/**
	 * 测试用例之用例列表（用例依赖、用例脚本等填充producetest）
	 * 
	 * @method getCaseDesigner
	 * @param pid
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getCaseDesigner(Integer pid,String projectId) throws Exception {
		JSONObject jsonForm = new JSONObject();
		// Thin wrapper; the list from caseManager is returned unchanged, as in the two wrappers
		// that follow.
		List list = caseManager.listCaseDesigners( pid, projectId);
		jsonForm.put("objList", list);
		return jsonForm;
	}
	
	/**
	 * 测试用例设计之业务依赖（用例依赖界面依赖列表填充combode）
	 * 
	 * @method getCaseDepend
	 * @param pid
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getCaseDepend(Integer pid,String projectId) throws Exception {
		JSONObject jsonForm = new JSONObject();
		List list = caseManager.listCaseDepends( pid, projectId);
		jsonForm.put("objList", list);
		return jsonForm;
	}
	
	/**
	 * 测试用例设计之数据源（用例参数界面数据源列表进行填充combobox）
	 * 
	 * @method getCaseIO
	 * @param pid
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getCaseIO(Integer pid,String projectId) throws Exception {
		JSONObject jsonForm = new JSONObject();
		List list = caseManager.listCaseDataSources( pid, projectId);
		jsonForm.put("objList", list);
		return jsonForm;
	}

	/**
	 * 查询所有角色
	 * @method queryAllRole
	 * @return
	 */
	public JSONObject queryAllRole(String projectId) throws Exception {
		JSONObject jsonForm = new JSONObject();
		List list = new FastList();
		Vector roleNodes = caseManager.getTestCaseVector(projectId);
		if(null!=roleNodes&&roleNodes.size()>0){
			// A blank first entry is added only when roles exist, so the combobox offers an empty
			// choice; no roles gives an empty list.
			Map map = new FastMap();
			map.put("code","");
			list.add(map);
			for(Iterator it = roleNodes.iterator();it.hasNext();){
				RoleNode roleNode = (RoleNode) it.next();
				Map roleMap = new FastMap();
				roleMap.put("code",roleNode.getName());
				list.add(roleMap);
			}
		}
		jsonForm.put("objList", list);
		return jsonForm;
	}

	/**
	 * 查询所有依赖用例及所有该操作
	 *
	 * @method queryAllDependClazz
	 * @param function
	 * @return
	 * @throws Exception
	 */
	public JSONObject queryAllDependClazz(JSONObject function,String projectId)
			throws Exception {
		String function_SceneName = function.getString("comName");
		String function_CaseName = function.getString("clazz");
		JSONObject jsonForm = new JSONObject();
		// The scene name is passed as a one-element vector.
		Vector data = new Vector();
		data.add(function_SceneName);
		List list = new FastList();
		Vector vector = caseManager.sortTestCaseVector ( data, function_CaseName,
				projectId);
		if(null!=vector&&vector.size()>0){
			for(Iterator it = vector.iterator(); it.hasNext();){
				com.lormeria.testcase.TestCaseNode node = (com.lormeria.testcase.TestCaseNode) it.next(); 
				Map map = new FastMap();
				map.put("code", node.getName());
				map.put("scriptName", node.getCode());
				// The component key sent to the page comes from the node's depth.
				map.put("com_pk_id", node.getDepth());
				list.add(map);
			}
		}
		jsonForm.put("objList", list);
		return jsonForm;
	}

	/**
	 * 查询所有req测试用例
	 *
	 * @method queryComList
	 * @param data
	 * @param projectId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryComList(JSONObject data, String projectId) throws Exception {
		JSONObject jsonForm = new JSONObject();
		String id=data.getString("id");
		TestCaseNode node = new TestCaseNode();
		// Reads the thread-local fields directly, the same values getGroupName and getCaseName
		// return.
		node.setCategory(groupName.get());
		node.setName(caseName.get());
		node.setValue(id);
		// Each child of the copied tree becomes one row with code, desc and setName.
		TestCaseNode oldTree = caseManager.copyTestCase( caseName.get(), id, node,  projectId);
		Enumeration enumeration = oldTree.children();
		List resultList=new FastList();
    	while (enumeration.hasMoreElements()) {
    		com.lormeria.testcase.TestCaseNode tmpNode = 
    			(com.lormeria.testcase.TestCaseNode) enumeration.nextElement();
    		
    		Map map = new HashMap();
    		map.put("code", tmpNode.getName());
    		map.put("desc", tmpNode.getDescription());
    		map.put("setName", tmpNode.getKey());
    		resultList.add(map);
    	}
    	jsonForm.put("objList", resultList);
		return jsonForm;
	}

	/**
	 * 保存用例组件IO
	 *
	 * @method updateCaseData
	 * @param json
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject updateCaseData(JSONObject json, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		
		try {
			String tmpName=json.getString("caseName");
			// The case id comes from the per-thread value, while the component name comes from the
			// request.
			String id=getId();	
			TestCaseNode node = new TestCaseNode();
			node.setSetName("allcase_set");
			node.setKey(id);
			node.setValue(id);
			String detailParams = null;
			Vector detail = new Vector();
			JSONArray jsonArray =  JSONArray.fromObject(json.get("detail")) ;
			for(Iterator it = jsonArray.iterator();it.hasNext();){
				JSONObject jsonObject = (JSONObject) it.next();
				detailParams = jsonObject.getString("assign");
				// A dotted assign keeps only its last segment, so "login.user" becomes "user"; a
				// blank assign is passed on as it is.
				if(!CommonUtils.isBlankOrNull(detailParams)){
					String[] detailParam = CommonUtils.split(detailParams,".");
					detailParams = detailParam[detailParam.length-1];
				}
				Argument argument = new Argument(jsonObject.getString("name"),detailParams,jsonObject.getString("description"),jsonObject.getString("value"));
				argument.setDescription(jsonObject.getString("description"));
				detail.add(argument);
			}
			// The whole rebuilt vector is written for the named component in one call.
			caseManager.writeTestCaseVector( node, tmpName, detail, projectId);
			jsonForm.put("info", "success");
		} catch (Exception e) {
			jsonForm.put("info", "failure");
			logger.error(e.getMessage());
		}
		return jsonForm;
	}



	/**
	 *  保存用例所有类型参数
	 *
	 * @method updateCaseAllData
	 * @param json
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject updateCaseAllData(JSONObject json, String projectId)
			throws Exception {
		JSONObject jsonForm = new JSONObject();
		
		try {
			String id=getId();	
			TestCaseNode node = new TestCaseNode();
			node.setSetName("allcase_set");
			node.setKey(id);
			node.setValue(id);
			String detailParams = null;
			Vector detail = new Vector();
			JSONArray jsonArray =  JSONArray.fromObject(json.get("detail")) ;
			for(Iterator it = jsonArray.iterator();it.hasNext();){
				JSONObject jsonObject = (JSONObject) it.next();
				// Same last-segment rule as updateCaseData; for example "comp.x" becomes "x".
				detailParams = jsonObject.getString("assign");
				if(!CommonUtils.isBlankOrNull(detailParams)){
					String[] detailParam = CommonUtils.split(detailParams,".");
					detailParams = detailParam[detailParam.length-1];
				}
				Argument argument = new Argument(jsonObject.getString("name"),
						detailParams,jsonObject.getString("description"),jsonObject.getString("value"));
					// Unlike updateCaseData, each argument here also carries the row's separate
					// "desc" field.
					argument.setDesc(jsonObject.getString("desc"));
					argument.setDescription(jsonObject.getString("description"));
				detail.add(argument);
			}
			// The full vector is handed to removeTestCaseVector in a single call.
			caseManager.removeTestCaseVector( node, detail, projectId);
			jsonForm.put("info", "success");
		} catch (Exception e) {
			jsonForm.put("info", "failure");
			logger.error(e.getMessage());
		}
		return jsonForm;
	}

	/**
	 * 克隆节点，保留部分信息
	 *
	 * @method cloneNode
	 * @param node
	 * @return
	 */
	protected TestNode cloneNode(com.lormeria.testcase.TestCaseNode node){
		// Copies only selected fields and maps some across names: clazz into category, dataName
		// into description, role into comment and scriptName into result; anything else keeps the
		// new node's defaults.
		TestNode result = new com.lormeria.testcase.TestCaseNode();
		result.setName(node.getName());
		result.setCategory(node.getClazz());
		result.setDescription(node.getDataName());
		result.setItems(node.getItems());
		result.setComment(node.getRole());
		result.setOption(node.getOption());
		result.setTags(node.getTags());
		result.setResult(node.getScriptName());
		result.setCode(node.getCode());
		return result;
	}

	/**
	 * 获取组件的入参或者出参数据
	 * @param comName	组件名称
	 * @param direction	方向： 0：输入，1：输出
	 * @param modedId	公共组件Id
	 * @param old_comName
	 * @param projectId	项目id
	 * @return
	 */
	public String updateComponentData(String comName, String direction, String modedId,String old_comName, String projectId){
		try {
			// direction and projectId must be integer strings; a parse failure is caught and
			// returns "fail".
			Vector vector = componentDao.listBlocks( Integer.parseInt(direction),Integer.parseInt(projectId));
			// A null block list returns "none" and writes nothing.
			if(null==vector) return "none";
			TestCaseNode caseNode=new TestCaseNode();
			caseNode.setSetName("allcase_set");
			caseNode.setKey(modedId);
			caseNode.setValue(modedId);
			// The direction is carried in the node's iteration number.
			caseNode.setIterationNumber(Integer.parseInt(direction));
			Vector detail = new Vector();
			Argument argument = null;
			for(int i=0;i<vector.size();i++){
				String[] vs = (String[]) vector.get(i);
				argument=null;
				// A one-entry row gets an empty value and a longer row takes its second entry; an
				// empty row leaves argument null, so setDescription throws and the method returns
				// "fail".
				if(vs.length==1){
					argument = new Argument(4, vs[0],"");
				}else if(vs.length>1){
					argument =  new Argument(4, vs[0],vs[1]);
				}
				// The description is the third entry when present, otherwise empty.
				if(vs.length<3){
					argument.setDescription("");
				}else{
					argument.setDescription(vs[2]);
				}
				
				detail.add(argument);
			}
			// All blocks are written for comName in one call.
			caseManager.writeTestCaseVector( caseNode, comName, detail, projectId);
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "fail";
		}
		return "success";
	}
	
	/**
	 * 更新用例评审状态
	 * 
	 * @method AuditingCase
	 * @param type
	 * @param groupName
	 * @param old_groupName
	 * @param old_caseName
	 * @return  1:评审通过；2：取消评审；0：失败
	 */
	public String AuditingCase(String type, String groupName, String old_groupName,
			String old_caseName) {
		String result = "";
		try {
			// The type is toggled before being stored: "0" is sent as "1" and returns "1", any
			// other value is sent as "0" and returns "2"; a null type throws and returns "0".
			if (type.equals("0")) {
				type = "1";
				result="1";
			} else {
				type = "0";
				result="2";
			}
			caseManager.logTestCase(type, groupName,
					old_groupName, old_caseName);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result="0";
		}
		return result;
	}
	
	/**
	 * 获取模块名称
	 * 
	 * @method getGroupName
	 * @return
	 */
	public String getGroupName() {
		return groupName.get();
	}
	
	/**
	 * 设置模块名称 原有方法
	 * 
	 * @method setGroup_Name
	 * @param groupName
	 */
	public void setGroup_Name(String groupName) {
		// Sets the per-thread value that getGroupName reads, unlike setGroupName, which writes the
		// session.
		this.groupName.set(groupName);
	}
	/**
	 * 设置用例名称 原有方法
	 * 
	 * @method setCase_Name
	 * @param caseName
	 */
	public void setCase_Name(String caseName) {
		// Sets the per-thread value that getCaseName reads.
		this.caseName.set(caseName);
	}
	/**
	 * 设置用例ID 原有方法
	 * 
	 * @method set_Id
	 * @param _id
	 */
	public void set_Id(String _id) {
		// Sets the per-thread value that getId reads.
		this.caseId.set(_id);
	}
	
	/**
	 * 获取用例名称
	 * 
	 * @method getCaseName
	 * @return
	 */
	private String getCaseName() {
		return caseName.get();
	}
	
	/**
	 * 设置模块名称
	 * 
	 * @method setGroupName
	 * @param groupName
	 */
	public void setGroupName(String groupName) {
		// Needs an active DWR request; it writes the session attribute "groupName_case" and does
		// not touch the per-thread value.
		WebContextFactory.get()
		.getHttpServletRequest().getSession()
		.setAttribute("groupName_case",groupName);
	}
	
	/**
	 * 设置用例名称
	 * 
	 * @method setCaseName
	 * @param caseName
	 */
	public void setCaseName(String caseName) {
		// Writes the session attribute "caseName_case"; getCaseName does not read it.
		WebContextFactory.get()
		.getHttpServletRequest().getSession()
		.setAttribute("caseName_case",caseName);
	}
	
	/**
	 * 设置用例信息//用例编号
	 * 
	 * @method setCaseInfo
	 * @param key
	 * @return
	 */
	public String setCaseInfo(String key){
		try {
			String [] caseInfo= new String [4];
			// The key must be numeric; entries 0, 1 and 2 of the returned array are the group
			// name, case name and case id, and the preset four-element array is replaced.
			caseInfo = caseManager.getTestCaseArray( Integer.parseInt(key),getProjectId());
			setGroupName(caseInfo[0]);
			setCaseName(caseInfo[1]);
			setId(caseInfo[2]);
			// Returns the case id on success and "error" on any exception.
			return caseInfo[2];
		}catch (Exception e) {
			logger.error(e.getMessage());
			return "error";
		}
	}
	
	/**
	 * 用户身份信息
	 * 
	 * @method getUserSummary
	 * @return	UserSummary : 用户身份信息
	 */
	public UserSummary getUserSummary() {
		UserSummary instance = null;
		// Returns null when there is no current request or no existing session.
		HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
		if(req==null){
			return instance;
		}
		// getSession(false) does not create a session, so a visitor without one gets null.
		HttpSession session = req.getSession(false);
		if (session != null) {
			instance = (UserSummary)session.getAttribute("Summary");
		}
		return instance;
	}
	
	/**
	 * 根据用户身份信息，返回项目ID
	 * 
	 * @method getProjectId
	 * @return String
	 */
	public String getProjectId() {
		// Needs a session holding a "Summary" attribute; without one, getUserSummary returns null
		// and this call throws.
		return getUserSummary().getProjectID().toString();
	}
	
	/**
	 * 获取用例ID 原有方法
	 * 
	 * @method getId
	 * @return
	 */
	public String getId() {
		return caseId.get();
	}
	
	/**
	 * 设置用例ID 原有方法
	 * 
	 * @method setId
	 * @param id
	 */
	public void setId(String id) {
		// Writes "id_case", which getTableName reads back; getId does not.
		WebContextFactory.get()
		.getHttpServletRequest().getSession()
		.setAttribute("id_case",id);
	}
	
	/**
	 * 获取数据表名称/SessionId
	 * 
	 * @method getTableName
	 * @return
	 */
	public String getTableName(){
		// getSession() creates a session if none exists, and the result is null when "id_case" was
		// never set.
		return (String) WebContextFactory.get().getHttpServletRequest()
				.getSession().getAttribute("id_case");
	}
	
	/**
	 * 粘贴后的模块与用例名称,编号处理
	 * 
	 * @method pasteCase
	 * @param projectId
	 * @param groupId
	 * @param componeName
	 * @param oldComponeName
	 * @param resourceComp
	 * @param destComp
	 * @return
	 * @throws Exception
	 */
	public String[] pasteCase(String projectId, String groupId,
			String componeName, String oldComponeName, String resourceComp,
			String destComp) throws Exception {
		 // Delegates entirely; the returned array is passed back unchanged.
		 return caseManager.splitTestCaseFields( projectId, groupId, componeName,
				oldComponeName, resourceComp, destComp);
	}
	
	/**
	 * 剪切后的用例编号处理
	 * 
	 * @method cutCase
	 * @param projectId
	 * @param groupId
	 * @param componeName
	 * @param oldComponeName
	 * @param oldGroupId
	 * @return
	 * @throws Exception
	 */
	public String[] cutCase(String projectId, String groupId,
			String componeName, String oldComponeName, String oldGroupId) throws Exception {
		 // Delegates entirely, passing the old group id for the cut case.
		 return caseManager.parseTestCaseFields( projectId, groupId, componeName,
				oldComponeName, oldGroupId);
	}
	
	/**
	 * 判断用例是否被评审
	 *
	 * @method caseIsAudited
	 * @param componentName
	 * @param componentId
	 * @return
	 */
	public String caseIsAudited(String componentName,String componentId) {
		// "1" means the case can be operated on, "2" means enableTestCase refused, and "0" means
		// the check failed.
		String result="1";
		try {
			//返回false,该组件已经操作过，弹出错误提示框
			if(!caseManager.enableTestCase( componentName, componentId)){
				result="2";
			}
		} catch ( Exception e ) {
			logger.error(e.getMessage());
			result="0";
		}
		return result;
	}
	
	/**
	 * 判断用例组件是否被评审人选择
	 * 
	 * @method queryCaseVieSponsor
	 * @param object
	 * @return true : 可以修改及提前评审
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public boolean queryCaseVieSponsor(Object object) throws SQLException{
		// The argument must be a HashMap containing "userId"; anything else throws here.
		HashMap map = (HashMap)object;
		// Grants access when no action user is recorded or when it equals the caller; for example
		// a recorded 7 matches userId 7 but not 8.
		Object actionuser = caseManager.resolveTestCaseObject( object);
		int userId = Integer.parseInt(map.get("userId").toString());
		//判断是否有权限
		if (actionuser == null
				|| userId == Integer.parseInt(actionuser.toString())
				)
			return true;
		else
			return false;
	}
	
	/**
	 * 查询所有项目成员
	 * 
	 * @method loadProjUsers
	 * @param _id
	 * @param _projId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List loadProjUsers(String _id, int _projId) {
		Map childrens = null;
		try {
			// On an SQLException the map stays null and the full member list is returned.
			childrens = caseManager.mapTestCaseRow( _id, _projId);
		} catch (SQLException e) {
			logger.error(e.getMessage());
		}
		List list=PickListDAO.getUserInfoListByProjectId(_projId);
		if(childrens!=null&&childrens.size()>0){
			for(int i=0;i<list.size();i++){
				// Members whose username is a key in the map are removed, and i steps back so the
				// shifted element is not skipped; with [a,b,c] and a and b in the map, a goes, i
				// returns to 0, then b goes, leaving [c].
				if(childrens.get(((Map)list.get(i)).get("username"))!=null){
					list.remove(i);
					i--;
				}
			}
		}else{
			return list;
		}
		return list;
	}

	/**
	 * 删除多个指定的测试用例组/测试用例
	 * @param projectId
	 * @param filter
	 * @param selectedRowKeys
	 * @return
	 */
	public String deleteAllSelectedCases(String projectId,String filter, String selectedRowKeys){
		String delCases = null;
		try{
			// Any exception returns "fail".
			delCases=caseManager.getTestCaseStatus(projectId,filter,selectedRowKeys);
		}catch (Exception e){
			e.printStackTrace();
	       return "fail";
		}
		// A null result means "success"; any other returned text is passed to the caller as it is.
		return delCases==null?"success":delCases;
	}
	
	
	public JSONObject queryReqReviewItems(String caseId, String projectId,Integer reviewerId) {
		JSONObject ret = new JSONObject();

		try {
			// A non-numeric projectId throws here and the result has no objList.
			int intProjectId = Integer.valueOf(projectId);
			ret.put("objList",caseManager.listTestCaseByPage(caseId,intProjectId,reviewerId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(" queryReqReviewItems " + e.getMessage());
		}
		return ret;
	}

	@Override
	public JSONObject queryCaseReviewItemsById(Integer caseId, String projectId) {
		JSONObject ret = new JSONObject();

		try {
			int intProjectId = Integer.valueOf(projectId);
			// Same listing as queryReqReviewItems but with no reviewer filter.
			ret.put("objList", caseManager.listTestCaseByRange( caseId, intProjectId,null));
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(" queryReqReviewItems " + e.getMessage());
		}
		return ret;
	}

	@Override
	public JSONObject reviewReqItems(JSONObject jo, String projectId) {
		JSONObject ret = new JSONObject();

		try {
			int intProjectId = Integer.valueOf(projectId);
			// Any failure is logged at info level and answered with "fail".
			caseManager.writeTestCaseJson(jo,intProjectId);
			ret.put("info", "success");
		} catch (Exception e) {
			ret.put("info", "fail");
			logger.info(" reviewReqItems " + e.getMessage());
		}
		return ret;
	}

	@Override
	public JSONObject deleteReqItems(JSONObject jo, String projectId) {
		JSONObject ret = new JSONObject();

		try {
			// The parsed value is not passed on; parsing only makes a non-numeric projectId answer
			// "fail".
			Integer intProjectId = Integer.valueOf(projectId);
			caseManager.exportTestCaseJson(jo,projectId);
			ret.put("info", "success");
		} catch (Exception e) {
			ret.put("info", "fail");
			logger.info(" reviewReqItems " + e.getMessage());
		}
		return ret;
	}

	@Override
	public JSONObject clearItem(JSONObject jo, String projectId) throws Exception {
		JSONObject ret = new JSONObject();
		try {
			Integer intProjectId = Integer.valueOf(projectId);
			// Makes the same caseManager call as deleteReqItems.
			caseManager.exportTestCaseJson(jo,projectId);
			ret.put("info", "success");
		} catch (Exception e) {
			ret.put("info", "fail");
			logger.info(" review2Item " + e.getMessage());
		}
		return ret;
	}

	@Override
	public JSONObject doAdd(JSONObject data, String projectId)
			throws TestCenterException {
		return null;
	}

	@Override
	public JSONObject doCheckout(JSONObject data, String projectId)
			throws TestCenterException {
		return null;
	}

	@Override
	public JSONObject doCommit(JSONObject data, String projectId)
			throws TestCenterException {
		return null;
	}

	@Override
	public JSONObject doDelete(JSONObject data, String projectId)
			throws TestCenterException {
		return null;
	}

	@Override
	public JSONObject doImport(JSONObject data, String projectId)
			throws TestCenterException {
		return null;
	}

	@Override
	public JSONObject doMakeDir(JSONObject data) throws TestCenterException {
		return null;
	}

	@Override
	public JSONObject doModify(JSONObject data, String projectId)
			throws TestCenterException {
		return null;
	}

	@Override
	public String uploadFilePath(JSONObject jo) {
		String path = "";
		String res = "{success:true,msg:'上传附件成功！',filepath:" + "}";
		String filepath = jo.getString("filepath");
		try {
			// A blank caseId means a scene attachment: type 1 with the scene id as the owner id.
			if (CommonUtils.isBlankOrNull(jo.getString("caseId"))) {
				jo.put("type", 1);
				jo.put("id", jo.getString("sceneId"));
			} else {
				jo.put("type", 0);
				// Otherwise the owner is a case: type 0 with its position as id.
				jo.put("id",caseManager.findTestCase(jo.getString("caseId"),jo.getString("projectId")).getPosition());
			}
			// The attachment is recorded with the type and id just written into the request
			// object.
			caseManager.addUploadRecord(jo);
			res = "{success:true,msg:'上传附件成功！',filepath:"+filepath+"}";
		} catch (Exception e) {
			res = "{success:true,msg:'上传附件失败！',filepath:''}";
			logger.info(e.getMessage());
		}
		return res;
	}

	@Override
	public List loadUploadFiles(String pId, String id, String type)
			throws Exception {
		List list = null;
		int projectId=0;
		// Type "0" resolves id as a case to its position; any other type parses id as a number, so
		// the local named projectId actually holds the owner id while pId is the project.
		if("0".equals(type)){
			projectId=caseManager.findTestCase(id,pId).getPosition();
		}else{
			projectId=Integer.valueOf(id);
		}
		// Lists the attachments for project, owner and type.
		list = caseManager.listTestCaseSlice(Integer.valueOf(pId), projectId, Integer.valueOf(type));
		return list;
	}

	@Override
	public String deleteUploadFile(JSONObject jo) throws Exception {
		// Stays failure unless the file is actually deleted.
		String res = "{success:false}";
		String type = jo.getString("type");
		String filename = jo.getString("filename");
		String filepath = jo.getString("filepath");
		String id=jo.getString("caseId");
		// Type 1 uses the scene id as owner and any other type the case's position.
		if(Integer.valueOf(type).intValue()==1){
			jo.put("fk_id", jo.getString("sceneId"));
		}else{
			jo.put("fk_id",caseManager.findTestCase(id,jo.getString("projectId")).getPosition());
		}
		
		boolean validJson = caseManager.isValidJson(jo);
		File file = new File(filepath + "/" + filename);
		// The file is removed only when it exists and isValidJson accepts the request.
		if (file.exists()&&validJson) {
			if (file.delete()) {
				// When no attachment records remain for this owner, the folder is removed too;
				// File.delete only succeeds on an empty folder.
				if (caseManager.listTestCaseSlice(jo.getInt(
						"projectId"), jo.getInt("fk_id"), Integer
						.valueOf(type).intValue()).size()==0) {
					File dir1 = new File(filepath);
					dir1.delete();
				}
				res = "{success:true}";
			}
		}
		return res;
	}
	
	@Override
	public List getCaseIdBySceneId(int projectId, int sceneId){
		return  caseManager.listTestCaseRange(projectId, sceneId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean deleteUpLoadFile(Map map){
		// saveDir is read before the try, so a missing key throws out of the method instead of
		// returning false.
		String saveDir = map.get("saveDir").toString();
		try {
			List list = caseManager.convertMapToList(map);
			for(Iterator it = list.iterator(); it.hasNext();){
				Map tempMap = (Map) it.next();
				// The file name prefix before the first "_" names its folder; "12_a.doc" is
				// deleted from saveDir/12, and then that folder is removed if it is empty.
				if(tempMap.get("filePath") != null && !tempMap.get("filePath").equals("")){
					String fileName = tempMap.get("filePath").toString().trim();
					String sceneId = fileName.split("_")[0];
					String dir = saveDir + "/" + sceneId;
					String filePath = dir + "/" + fileName;
					new File(filePath).delete();
					new File(dir).delete();
				}
				
				// Same removal for the second attachment slot.
				if(tempMap.get("filePath2") != null && !tempMap.get("filePath2").equals("")){
					String fileName = tempMap.get("filePath2").toString().trim();
					String sceneId = fileName.split("_")[0];
					String dir = saveDir + "/" + sceneId;
					String filePath = dir + "/" + fileName;
					new File(filePath).delete();
					new File(dir).delete();
				}
				
				// Same removal for the third attachment slot.
				if(tempMap.get("filePath3") != null && !tempMap.get("filePath3").equals("")){
					String fileName = tempMap.get("filePath3").toString().trim();
					String sceneId = fileName.split("_")[0];
					String dir = saveDir + "/" + sceneId;
					String filePath = dir + "/" + fileName;
					new File(filePath).delete();
					new File(dir).delete();
				}
			}
			// Records are saved only after every file removal has been attempted; any exception
			// returns false.
			caseManager.saveTestCaseList(list);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addUpLoadFile(Map map) throws Exception {
		// A missing or blank scene id ends the call without copying or recording anything.
		if(map.get("sceneId") == null || ((String)map.get("sceneId")).trim().equals(""))
			return;
		
		String saveDir = (String) map.get("saveDir");
		// Each element is cast to String below, so this list must hold string case ids.
		List caseIds = caseManager.listTestCaseRange(
				Integer.parseInt((String)map.get("sceneId")), Integer.parseInt((String)map.get("projectId")));
		Map submitMap = caseManager.normalizeTestCaseMap(map);
		
		// A slot with a blank or missing name stays null and is skipped for every case.
		String fileName1 = null;
		if(submitMap.get("filePath") != null && !((String)submitMap.get("filePath")).trim().equals(""))
			fileName1 = (String)submitMap.get("filePath");
		
		String fileName2 = null;
		if(submitMap.get("filePath2") != null && !((String)submitMap.get("filePath2")).trim().equals(""))
			fileName2 = (String)submitMap.get("filePath2");
		
		String fileName3 = null;
		if(submitMap.get("filePath3") != null && !((String)submitMap.get("filePath3")).trim().equals(""))
			fileName3 = (String)submitMap.get("filePath3");
		
		List insertMapList = new ArrayList();
		for(Iterator it = caseIds.iterator(); it.hasNext();){
			String caseId = (String) it.next();
			
			// Every attachment of the scene is copied once per case.
			if(fileName1 != null)
				copyFile(fileName1, saveDir, caseId);
			
			if(fileName2 != null)
				copyFile(fileName2, saveDir, caseId);
			
			if(fileName3 != null)
				copyFile(fileName3, saveDir, caseId);
			
			Map tempMap = new HashMap();
			tempMap.put("projectId", (String)map.get("projectId"));
			tempMap.put("fileType", "0");
			// The stored name is prefixed with the case id, matching the copy's file name; case
			// "5" and file "12_a.txt" give "512_a.txt".
			tempMap.put("filepath", fileName1 == null ? "" : caseId + fileName1);
			tempMap.put("filepath2", fileName2 == null ? "" : caseId + fileName2);
			tempMap.put("filepath3", fileName3 == null ? "" : caseId + fileName3);
			tempMap.put("file1", (String)submitMap.get("file1"));
			tempMap.put("file2", (String)submitMap.get("file2"));
			tempMap.put("file3", (String)submitMap.get("file3"));
			// Empty slots are stored as empty strings, and the row is linked to its case by fk_id.
			tempMap.put("fk_id", caseId);
			insertMapList.add(tempMap);
		}
		
		// All rows are written in one call after every copy has finished.
		caseManager.flushTestCaseList(insertMapList);
	}
	
	public void copyFile(String fileName, String saveDir, String caseId) throws Exception{
		// Source is saveDir/scene_manage/prefix/name and destination is
		// saveDir/case_manage/caseId+prefix/caseId+name; with saveDir "/d", file "12_a.txt" and
		// case "5" that is "/d/scene_manage/12/12_a.txt" to "/d/case_manage/512/512_a.txt".
		String srcFileName = saveDir + "/scene_manage/" + fileName.trim().split("_")[0] + "/" + fileName;
		String destFolder = saveDir + "/case_manage/" + caseId + fileName.trim().split("_")[0];
		String destFileName = saveDir + "/case_manage/" + caseId + fileName.trim().split("_")[0] + "/" + caseId + fileName;
		File file = new File(destFolder);
		// The destination folder is created, with any missing parents, before the output stream
		// opens.
		if(!file.exists())
			file.mkdirs();
		
		FileInputStream fis = new FileInputStream(srcFileName);
		FileOutputStream fos = new FileOutputStream(destFileName);
		byte[] b = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read
		// each time.
		while((len = fis.read(b)) != -1){
			fos.write(b, 0, len);
		}
		
		fis.close();
		fos.close();
	}
}
