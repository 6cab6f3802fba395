/*
 * Handles user administration requests. Each JSON-returning method calls the UserTableService
 * obtained from DataServices and returns an object whose "flag" starts true and turns false on a
 * refused request or an exception. "errorInfo" is added where a message is known. loadUsers joins
 * a page of users from getAllUsers with the user count for the requested type and the role pick
 * list inherited from BaseController. saveUser inserts when "id" is empty and updates otherwise,
 * and caps trial users at five.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.UserTableService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.UserService;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 系统用户维护实现
 *
 */
@SuppressWarnings({"unchecked","unused"})
public class UserController extends BaseController implements UserService {
	// Fetched once when the controller is created and shared by all its methods.
	private UserTableService userDao = DataServices.getInstance().getProductDao();
	
	Logger logger = Logger.getLogger(UserController.class);
	/**
	 * 加载系统用户列表
	 * @param paramJson 参数
	 * @return
	 */
	public JSONObject getAllUsers(JSONObject paramJson){
		JSONObject json = new JSONObject();
		json.put("flag", true);
		// These three keys are read before the try block, so a missing or non-integer value throws
		// to the caller instead of setting flag false.
		int pageIndex=paramJson.getInt("pageIndex");
		int pageCount=paramJson.getInt("pageCount");
		int type=paramJson.getInt("type");
		
		try
		{
			
			List<UserTable> list = userDao.listUsers(pageIndex, pageCount, type);
			JSONArray arr = null;
			// A null list leaves "returnInfo" as null, while an empty list gives an empty array.
			if(list!=null){
				arr = new JSONArray();
				JSONObject obj;
				for(UserTable userTable : list){
					obj = new JSONObject();
					obj.put("id", userTable.getId());
					obj.put("userName", userTable.getUsername());
					obj.put("realName", userTable.getRealname());
					obj.put("role", userTable.getAccessLevel());
					obj.put("email", userTable.getEmail());
					obj.put("enable", userTable.getEnabled());
					obj.put("createdDate",
							CommonUtils.formatDateTime(userTable
									.getDateCreated()));
					obj.put("lastVisit",
							CommonUtils.formatDateTime(userTable
									.getLastVisit()));
					arr.add(obj);
				}
			}
			
			json.put("returnInfo",arr);
		}
		catch(Exception ex)
		{
			logger.info(ex.getMessage());
			json.put("flag", false);
		}
		
		return json;
	}

	/**
	 * 查询用户人数
	 * @param type 用户类型，1表示试用用户
	 * @return 用户人数
	 */
	public Integer countUsersByType(int type){
		try {
			return userDao.getUserId(type);
		} catch (SQLException e) {
			logger.info(e.getMessage());
		}
		
		return 0;
	}

	@Override
	public JSONObject loadUsers(JSONObject paramJson) {
		// flag and returnInfo come from getAllUsers. roleList may be null when the pick list is
		// empty.
		JSONObject json =getAllUsers(paramJson);
		int type = paramJson.getInt("type");
		json.put("userCount", countUsersByType(type));
		//用户角色列表
		json.put("roleList", this.getAdminPickList("user_table_access_level"));
		return json;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lormeria.cbod.flex.service.UserService#saveUser(net.sf.json.JSONObject, java.lang.String)
	 */
	@Override
	public JSONObject saveUser(JSONObject paramJson,String lang) {
		
		String errInfo=null;
		JSONObject json = new JSONObject();
		json.put("flag", true);
		
		try
		{
			// An empty "id" means a new user and is passed as 0 to the existence check; any other
			// value must parse as an integer.
			int id=("".equals(paramJson.getString("id")))?0:paramJson.getInt("id");
			
			boolean existFlag=userDao.checkUserPassword(paramJson.getString("userName"), id);
			// When the DAO reports true for this user name and id, nothing is saved and errorInfo
			// is "user_has_already_exist".
			if(existFlag){
				json.put("flag", false);
				json.put("errorInfo", "user_has_already_exist");
			}else{
				UserTable userTable = new UserTable();
				userTable.setUsername(paramJson.getString("userName"));
				userTable.setRealname(paramJson.getString("realName"));
				userTable.setEmail(paramJson.getString("email"));
				userTable.setPassword(paramJson.getString("password"));
				// role and enable must be numeric strings that fit a short; otherwise the catch
				// sets flag false with no errorInfo.
				userTable.setAccessLevel(Short.parseShort(paramJson.getString("role")));
				userTable.setEnabled(Short.parseShort(paramJson.getString("enable")));
				
				userTable.setProtected_((short)1);
				userTable.setCurrentProjectId(-1);
				userTable.setLoginCount(0);
				userTable.setLostPasswordRequestCount((short)0);
				userTable.setFailedLoginCount((short)0);
				userTable.setLastVisit(CommonUtils.nowTimestamp());
				
				if("".equals(paramJson.getString("id"))){
					int projectCount=0;
					userTable.setDateCreated(CommonUtils.nowTimestamp());
					boolean isFree =paramJson.getBoolean("isFree");
					errInfo=LanguageBundle.translate("userAccountSerivceImpl.cannotMoreThanFive", lang);
					//限制试用人数
					if(isFree&&countUsersByType(1)+1>5){
						json.put("flag", false);
						json.put("errorInfo", errInfo);
						projectCount=1;
					}
					
					if(projectCount==0){
						json.put("id",userDao.insertUser(userTable));
					}
				}else{
					userTable.setId(paramJson.getInt("id"));
					// Updates require a "projectId" key; isFree is read only on the insert path.
					userDao.updateUser(userTable,paramJson.getInt("projectId"));
				}
				
				// lastVisit is returned even when the trial cap refused the insert.
				json.put("lastVisit",CommonUtils.formatDateTime(userTable.getLastVisit()));
			}
			
		}catch(Exception ex)
		{
			json.put("flag", false);
			logger.info(ex.getMessage());
		}
		
		return json;
		
	}

	@Override
	public JSONObject removeUsers(JSONObject paramJson,String lang) {
		
		JSONObject json = new JSONObject();
		json.put("flag", true);
		String temp="";
		
		try
		{
			temp = paramJson.getString("ids");
			// "ids" is a comma-separated list of integers, for example "3,7" gives [3, 7]. Any
			// entry that is not an integer throws and sets flag false.
			String[] arr=temp.split(",");
			Integer[] ids = new Integer[arr.length];
			for(int i=0;i<arr.length;i++)
			{
				ids[i] = Integer.parseInt(arr[i]);
			}
			
			// A non-empty text from buildUserLabels stops processing at once and is returned as
			// errorInfo.
			temp = userDao.buildUserLabels(ids,lang);
			if(!temp.equals("")){
				json.put("flag", false);
				json.put("errorInfo", temp);
				return json;
			}
			
			temp = userDao.buildUserNames(ids,lang);
			// Any non-null text from buildUserNames is reported as errorInfo with flag false.
			if(temp!=null){
				json.put("flag", false);
				json.put("errorInfo", temp);
			}
		}
		catch(Exception ex)
		{
			json.put("flag", false);
			logger.info(ex.getMessage());
		}
		
		return json;
	}

	@Override
	public JSONObject resetPassword(JSONObject paramJson) {
JSONObject json = new JSONObject();
		
		json.put("flag", true);
		
		try
		{
			// Requires an integer "id", which is passed to removeUser. Any exception sets flag
			// false and is only logged.
			int id = paramJson.getInt("id");
			userDao.removeUser(id);
		}
		catch(Exception ex)
		{
			json.put("flag", false);
			logger.info(ex.getMessage());
		}
		return json;
	}
	
	
	
}
