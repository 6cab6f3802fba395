/*
 * Adapts the role-user DAO for callers that expect JSON or short status strings. Each method calls
 * one or two DAO methods and converts the outcome: lists become JSONArrays of value/text or
 * param/value pairs, and writes report "success" or a Chinese failure message. Create and add
 * paths first ask the DAO whether a duplicate exists and only write when it says no. Exceptions
 * are caught in every method that calls the DAO apart from toRoleUserVector; callers get null, 0
 * or a failure message instead.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.service.RoleUserService;
import com.ixvavex.testcenter.service.inter.TcRoleUserService;
import com.ixvavex.testcenter.util.ModuleLocator;

import java.util.Iterator;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class RoleServiceImpl implements TcRoleUserService {

	/**
	 * Fetched from the module locator at construction and used by every DAO-backed method.
	 */
	private RoleUserService roleDao = ModuleLocator.getInstance().getRoleUserService();
	Logger logger = Logger.getLogger(RoleServiceImpl.class);
	/**获取角色列表
	 * @param loginName
	 */
	public JSONArray queryRoleUserArray(String userRole,String loginName,String roleTable) {
		try{
			   // Any DAO exception is logged and turns into a null result.
			   return roleDao.listRoleUserArray(userRole,loginName,roleTable);
		}
		catch(Exception e){
			logger.error(e.getMessage());
			return null;
		}
	}

	/**查找用户添加项
	 * @return
	 */
	public JSONArray listRoleUserEntries(String userRole, String roleTable) {
		JSONArray arr = new JSONArray();
		TestCaseNode tmpNode = null;
		try{
			// Passing null as the middle argument lets the DAO apply no filter there.
			Vector vRes = roleDao.filterRoleUsers(userRole,null,roleTable);
			if(vRes != null) {
				int  size = vRes.size();
				for(int i=0;i<size;i++){
					// Each element must be a TestCaseNode; any other type throws
					// ClassCastException and the method returns null.
					tmpNode = (TestCaseNode)vRes.get(i);
					JSONObject jobj = new JSONObject();
					jobj.put("value",tmpNode.getValue());
					jobj.put("text",tmpNode.getName());
					arr.add(jobj);
				}
				return arr;
			}
			else{
				 // A null vector gives an empty array, which differs from the null returned on an
				 // exception.
				 return arr;
			}
		}
		catch(Exception e){
			logger.error(e.getMessage());
			return null;
		}
	}

	public Vector toRoleUserVector(Object resultObject) {
		Vector vector = null;
       return roleDao.toRoleUserVector(resultObject);
	}
	
	/**创建角色
	 * @param userRole
	 * @param caseName
	 * @param tableName
	 * @param outCaseName
	 * @param outTableName
	 * @return
	 */
	public String saveRoleUser(String userRole,String caseName,String tableName,String outCaseName,String outTableName,String loginName) {
		String flag = "";
		try{
			// The empty second argument means no previous role name to exclude; true stops the
			// save and returns the name-exists message.
			boolean bres = roleDao.checkRoleUser(userRole,"",loginName);
			if(bres){
				flag = "角色名已存在";
				return flag;
			}
			else{
				 roleDao.saveRoleUser(userRole,caseName,tableName,outCaseName,outTableName,loginName);
				 flag = "success";
				 return flag;
			}
		}
		catch(Exception e){
			logger.error(e.getMessage());
			flag = "添加角色失败!";
			return flag;
		}
	}

	/**添加用户项
	 * @param userName    用户名
	 * @param userRole    角色名
	 * @param entry       添加的数据项
	 * @param roleTable   角色表
	 * @param userId      用户名id
	 * @return
	 */
	public JSONObject queryRoleUserDetail(String userName,String userRole,String entry,String roleTable,String userId) {
		JSONObject jobj = new JSONObject();
		try{
			// A true result is treated as a duplicate user in this role, so createRoleUser is
			// skipped and flag false is returned.
			boolean bres = roleDao.removeRoleUser(userName,userRole,"",userId);
			if(bres){
				jobj.put("info","同一角色不能有相同用户名");
				jobj.put("flag", false);
				return jobj;
			}
			else{
				roleDao.createRoleUser(userName,userRole,entry,roleTable,userId);
				jobj.put("info", "success");
				jobj.put("flag",true);
				return jobj;
			}
		}
		catch(Exception e){
			logger.error(e.getMessage());
			jobj.put("info", "添加用户失败!");
			jobj.put("flag", false);
			return jobj;
		}
	}

	/**删除用户项
	 * @param caseName   删除的用户名
	 * @param roleTable  角色表
	 * @return   返回成功或失败
	 */
	public String removeRoleUser(String caseName, String roleTable) {
		String flag = "";
		try {
			// Any exception becomes the delete-failed message; nothing else is inspected.
			roleDao.existsRoleUser(caseName, roleTable);
			flag = "success";
		} catch (Exception e) {
			flag = "删除失败";
		}
		return flag;
	}

	/**添加项
	 * @param role      角色
	 * @param user     用户名
	 * @param roleTable 角色表
	 * @return
	 */
	public JSONObject assignRoleUser(String role, String user, String roleTable) {
		JSONObject json = new JSONObject();
		try {
			// On success the reply carries info "success" and flag true; on an exception it
			// carries the failure text and flag false.
			roleDao.hasRoleUser(role, user, roleTable);
			json.put("info", "success");
			json.put("flag",true);

		} catch (Exception e) {
			json.put("info", "删除失败");
			json.put("flag",false);
			
		}
		return json;
	}
	
	/**修改角色
	 * @param role
	 * @param caseName
	 * @param tableName
	 * @param outCaseName
	 * @param outTableName
	 * @param roleBean
	 * @return
	 */
	public String buildRoleUserRequest(String role,String caseName,String tableName,String outCaseName,String outTableName,RoleUserBean roleBean,String loginName) {
		String flag = null;
		try{
			boolean bres = false;
			// The duplicate check runs only when the name changed; keeping the same name skips it,
			// and a null role throws and gives the add-failed message.
			if(!role.equals(roleBean.getRole())){
				bres = roleDao.checkRoleUser(role,roleBean.getRole(),loginName);
			}
			if(bres){
				flag = "角色名已存在";
				return flag;
			}
			else{
				RoleUserBean roleUser = new RoleUserBean();
				roleUser.setRole(role);
				roleUser.setEnterName(caseName);
				roleUser.setEnterTable(tableName);
				roleUser.setOutName(outCaseName);
				roleUser.setOutTable(outTableName);
				// The new bean keeps the old user count; the new and old beans both go to
				// compareRoleUsers, and false gives the modify-failed message.
				roleUser.setUserCount(roleBean.getUserCount());
				if(!roleDao.compareRoleUsers(roleUser,roleBean,loginName)){
					flag = "角色修改失败";
					return flag;
				}
				flag = "success";
			 return flag;
			}
		}
		catch(Exception e){
			logger.error(e.getMessage());
			flag = "添加角色失败!";
			return flag;
		}
	}

	/**修改角色
	 * @param roleBean   角色信息
	 * @return           返回用户数,角色名,数据项,用户名
	 */
	public JSONObject updateRoleUser(RoleUserBean roleBean) {
		JSONObject json = new JSONObject();
		// Copies bean fields into keys with a "d_" prefix without touching the DAO.
		json.put("d_usercount", roleBean.getUserCount());
		json.put("d_rolename", roleBean.getRole());
		json.put("d_entercaseName", roleBean.getEnterName());
		json.put("d_outcaseName", roleBean.getOutName());
		json.put("d_enterValue", roleBean.getEnterTable());
		json.put("d_outValue", roleBean.getOutTable());
		json.put("d_username", roleBean.getUsername());
		return json;
	}

	/**查找角色用户值列表
	 * @param role
	 * @param value
	 * @param page
	 * @param loginName
	 * @return
	 */
	public JSONArray listRoleUserHistory(String role, String value,String page, String loginName) {
		JSONArray arr = new JSONArray();
		try {
			// A non-numeric page throws NumberFormatException and the method returns null.
			int pageNum = Integer.parseInt(page);
			Vector vTmpRes = roleDao.listRoleUsersByPage(role,value,pageNum,loginName);
			if(vTmpRes != null) {
				Iterator iter = vTmpRes.iterator();
				while(iter.hasNext()){
					// Each row must be a String array with at least two entries: index 0 becomes
					// "param" and index 1 becomes "value".
					String[] tmpStr = (String[])iter.next();
					JSONObject jobj = new JSONObject();
					jobj.put("param", tmpStr[0]);
					jobj.put("value", tmpStr[1]);
					arr.add(jobj);
				}
				return arr;
			}
			else{
				 return arr;
			}
		}
		catch(Exception e){
			logger.error(e.getMessage());
			return null;
		}
	}

	/**查找删除用户项
	 * @param role      角色
	 * @param value     用户名
	 * @param caseName  删除的用户名
	 * @param loginName 数据库名
	 * @return
	 */
	public JSONObject checkRoleUser(String role, String value,String caseName, String loginName) {
		JSONObject jobj = new JSONObject();
		try{
			// The duplicate check takes (role, caseName, value, loginName), while the insert below
			// takes (role, value, caseName, loginName).
			boolean bres = roleDao.removeRoleUser(role,caseName,value,loginName);
			if(bres){
				jobj.put("info","同一角色不能有相同用户名");
				jobj.put("flag", false);
				return jobj;
			}
			else{
				roleDao.assignRoleUser(role,value,caseName,loginName);
				jobj.put("info", "success");
				jobj.put("flag", true);
				return jobj;
			}
		}catch(Exception e){
	        logger.error(e.getMessage());
    		jobj.put("info", "fail");
    		jobj.put("flag", false);
			return jobj;
		}
	}
	
	public JSONObject bindRoleUserPermissions(String role,String tables,String caseName,String outtables[],String outcaseName[],String loginname) {
		
		Vector vector = new Vector();
		Vector vec = new Vector();
		JSONObject jobj = new JSONObject();
		// Each entry is split on ";" into a two-element vector: "name;col" gives [name, col],
		// "name" gives [name, ""], and "a;b;c" keeps only [a, b].
		if (outcaseName != null && outcaseName.length > 0) {
			for (String s : outcaseName) {
				Vector vect = new Vector<String>();
				String[] strAry = s.split(";");
				vect.add(strAry[0]);
				if (strAry.length > 1) {
					vect.add(strAry[1]);
				} else {
					vect.add("");
				}
				vector.add(vect); 
			}
		}
		// This split runs outside the try block, so a null array element throws
		// NullPointerException to the caller.
		if (outtables != null && outtables.length > 0) {
			for (String s : outtables) {
				Vector vect = new Vector<String>();
				String[] strAry = s.split(";");
				vect.add(strAry[0]);
				if (strAry.length > 1) {
					vect.add(strAry[1]);
				} else {
					vect.add("");
				}
				vec.add(vect);
			}
		}
		try {
			// The outtables pairs (vec) are passed before the outcaseName pairs (vector), with 0
			// as a fixed argument.
			roleDao.syncRoleUsers(role,tables,caseName,vec,vector,0,loginname);
			jobj.put("info", "success");
		} catch (Exception e) {
			logger.error(e.getMessage());
			jobj.put("info", "faild");
		}
		return jobj;
	}
   
	
	/**查找数据库中角色表中表的行数
	 * @param role
	 * @param name
	 * @return
	 */
	public int countRoleUsers(String role,String name){
		try{
			// On an exception 0 is returned, which callers cannot tell apart from a real count of
			// zero.
			return  roleDao.countRoleUsers(role,name);
		}catch(Exception e){
			logger.error(e.getMessage());
			return 0;
		}
	}
}
