/*
 * Exposes the role and user operations of the RoleUserService from ModuleLocator as JSON replies
 * and localized messages, and hands role-user assignment lists to the DataPortDao from
 * DataServices. Most methods catch exceptions, log the message and return a fallback: null for
 * getTree, loadAllCase and getUserData, 0 for countUsers, or a text translated from a
 * "tcUserServiceImpl." key with the caller's locale. The add, rename and update flows first ask
 * the service about a clash and only save when it reports none.
 */
package com.lormeria.cbod.flex.requirement;

import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.testcenter.service.RoleUserService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.api.DataPortDao;
import com.lormeria.cbod.flex.factory.DataServices;

/**
 * 类说明：角色信息
 *
 */
public class RoleUserAction implements com.lormeria.cbod.flex.service.RoleUserService {
	
	private RoleUserService roleUserService = ModuleLocator.getInstance().getRoleUserService();
	/**
	 * Used only by updateUserData.
	 */
	private DataPortDao roleDao = DataServices.getInstance().getAttachmentDao();
	Logger logger = Logger.getLogger(RoleUserAction.class);
	

	/**
	 * Passes the credentials and project id straight to the service; null means an exception was
	 * caught.
	 */
	public JSONArray getTree(String userName, String password, String projectId) {
		try {
			return roleUserService.listRoleUserArray(userName, password, projectId);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * A null id throws at toString and yields null, while a null result from the service yields an
	 * empty array, so callers can tell an error from no data. Each element must be a TestCaseNode,
	 * and it is mapped to a value/text pair.
	 */
	public JSONArray loadAllCase(String userName, Integer id) {
		JSONArray array = new JSONArray();
		try {
			Vector option = roleUserService.filterRoleUsers(userName, null, id.toString());
			if (option != null) {
				int size = option.size();
				for (int i = 0; i < size; i++) {
					TestCaseNode node = (TestCaseNode) option.get(i);
					JSONObject obj = new JSONObject();
					obj.put("value", node.getValue());
					obj.put("text", node.getName());
					array.add(obj);
				}
				return array;
			}
			return array;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Has no catch, so service exceptions reach the caller.
	 */
	public Vector loadAllRoleCase(Object object) {
		Vector role = null;
		role = roleUserService.toRoleUserVector(object);
		return role;
	}

	/**
	 * checkRoleUser is called with "" as the second argument; true returns the userNameExist
	 * message, false saves the role and returns "success", and any exception returns addRoleFails.
	 */
	public String addRole(String role, String enterName, String outName, String enterTable, String outTable, String userName,String locale) {
		try {
			boolean flag = roleUserService.checkRoleUser(role, "", userName);
			if (flag == false) {
				roleUserService.saveRoleUser(role, enterName, outName, enterTable, outTable, userName);
				return "success";
			} else {
				return LanguageBundle.translate("tcUserServiceImpl.userNameExist",locale);
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage());
		}
		return LanguageBundle.translate("tcUserServiceImpl.addRoleFails",locale);
	}
	
	/**
	 * The boolean from removeRoleUser, called with "" as its third argument, decides the outcome:
	 * true returns cannotSame with flag false, otherwise createRoleUser runs; an exception returns
	 * addUserFails.
	 */
	public JSONObject addUser(String userName, String password, String role, String realName, String projectId,String locale) {
		JSONObject obj = new JSONObject();
		try {
			boolean user = roleUserService.removeRoleUser(userName, password, "", projectId);
			if (user != true) {
				roleUserService.createRoleUser(userName, password, role, realName, projectId);
				obj.put("info", "success");
				obj.put("flag", true);
				return obj;
			} else {
				obj.put("info", LanguageBundle.translate("tcUserServiceImpl.cannotSame",locale));
				obj.put("flag", false);
				return obj;
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		obj.put("info", LanguageBundle.translate("tcUserServiceImpl.addUserFails",locale));
		obj.put("flag", false);
		return obj;
	}
	
	/**
	 * Success means only that existsRoleUser threw nothing; the exception is not logged.
	 */
	public String removeRole(String role,String projectId,String locale) {
		try {
			roleUserService.existsRoleUser(role,projectId);
			return "success";
		} catch (Exception e) {
		}
		return LanguageBundle.translate("tcUserServiceImpl.deleteFails",locale);
	}
	/**
	 * Any exception from hasRoleUser becomes deleteFails with flag false.
	 */
	public JSONObject removeUser(String username, String role, String projectId,String locale) {
		JSONObject obj = new JSONObject();
		try {
			roleUserService.hasRoleUser(username, role, projectId);
			obj.put("info", "success");
			obj.put("flag", true);
			return obj;
		} catch (Exception e) {
			obj.put("info", LanguageBundle.translate("tcUserServiceImpl.deleteFails",locale));
			obj.put("flag", false);
			return obj;
		}
	}

	/**
	 * The clash check is skipped when the name is unchanged. The new bean keeps userCount from
	 * oldRole, and the result of compareRoleUsers chooses between "success" and roleModifyFails;
	 * an exception returns addRoleFails instead.
	 */
	public String updateRole(String newName, String enterName, String outName, String enterTable, String outTable,
			RoleUserBean oldRole, String userName, String locale) {
		try {
			boolean flag = false;
			String oldName = oldRole.getRole();
			if (!newName.equals(oldName)) {
				flag = roleUserService.checkRoleUser(newName, oldName, userName);
			}
			if (!flag) {
				RoleUserBean newRole = new RoleUserBean();
				newRole.setRole(newName);
				newRole.setEnterName(enterName);
				newRole.setEnterTable(enterTable);
				newRole.setOutName(outName);
				newRole.setOutTable(outTable);
				newRole.setUserCount(oldRole.getUserCount());
				boolean b = roleUserService.compareRoleUsers(newRole, oldRole, userName);
				if (b == true) {
					return "success";
				} else {
					return LanguageBundle.translate("tcUserServiceImpl.roleModifyFails", locale);
				}
			} else {
				return LanguageBundle.translate("tcUserServiceImpl.roleNameExist", locale);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return LanguageBundle.translate("tcUserServiceImpl.addRoleFails", locale);
	}

	/**
	 * Copies the bean into keys prefixed "d_"; a null role throws, since nothing here catches.
	 */
	public JSONObject queryRoleInfo(RoleUserBean role) {
		JSONObject obj = new JSONObject();
		obj.put("d_usercount", role.getUserCount());
		obj.put("d_rolename", role.getRole());
		obj.put("d_entercaseName", role.getEnterName());
		obj.put("d_outcaseName", role.getOutName());
		obj.put("d_enterValue", role.getEnterTable());
		obj.put("d_outValue", role.getOutTable());
		obj.put("d_username", role.getUsername());
		return obj;
	}

	/**
	 * A non-numeric startIndex, or a row shorter than two elements, throws inside the try and
	 * returns null; each row's first element becomes "param" and its second "value".
	 */
	public JSONArray getUserData(String userName, String password, String startIndex, String page) {
		JSONArray array = new JSONArray();
		try {
			int startIndex2 = Integer.parseInt(startIndex);
			Vector values = roleUserService.listRoleUsersByPage(userName, password, startIndex2, page);
			if (values != null) {
				for (String[] str : (Vector<String[]>) values) {
					JSONObject obj = new JSONObject();
					obj.put("param", str[0]);
					obj.put("value", str[1]);
					array.add(obj);
				}
				return array;
			}
			return array;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Follows the same clash pattern as addUser, but the fallback info after an exception is the
	 * untranslated "fail".
	 */
	public JSONObject updateUserName(String userName, String newName, String password, String role ,String locale) {
		JSONObject obj = new JSONObject();
		try {
			boolean flag = roleUserService.removeRoleUser(userName, password, newName, role);
			if (flag != true) {
				roleUserService.assignRoleUser(userName, newName, password, role);
				obj.put("info", "success");
				obj.put("flag", true);
				return obj;
			}else {
				obj.put("info", LanguageBundle.translate("tcUserServiceImpl.cannotSame",locale));
				obj.put("flag", false);
				return obj;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		obj.put("info", "fail");
		obj.put("flag", false);
		return obj;
	}
	/**
	 * The "username" value is passed as oldUserName and "oldusername" as usersString, in that
	 * order, to saveRoleUsers.
	 */
	public JSONObject updateUserData(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String role = param.getString("role");
			String oldUserName = param.getString("username");
			String usersString = param.getString("oldusername");
			String inputString = param.getString("input");
			String outputString = param.getString("output");
			int projectId = param.getInt("projectId");
			String[] inputUsers = null;
			String[] outputUsers = null;
			if (!CommonUtils.isEmpty(inputString)) {
				inputUsers = inputString.split(",");
			}
			if (!CommonUtils.isEmpty(outputString)) {
				outputUsers = outputString.split(",");
			}
			// entries are comma separated, each "name;value"; a missing value becomes ""
			List<String[]> inUsers = null;
			List<String[]> outUsers = null;
			// E.g. input "a;1,b" gives [["a","1"],["b",""]], and "a;1;x" keeps all three parts.
			if ((inputUsers != null) && (inputUsers.length > 0)) {
					inUsers = new ArrayList<String[]>(inputUsers.length);
					for (String item : inputUsers) {
						String[] itemUser = item.split(";");
						if (itemUser.length > 1)
							inUsers.add(itemUser);
						else
							inUsers.add(new String[] { itemUser[0], "" });
					}
			}
			if ((outputUsers != null) && (outputUsers.length > 0)) {
					outUsers = new ArrayList<String[]>(outputUsers.length);
					for (String item : outputUsers) {
						String[] itemUser = item.split(";");
						if (itemUser.length > 1)
							outUsers.add(itemUser);
						else
							outUsers.add(new String[] { itemUser[0], "" });
					}
			}
			// A list is null when its input string was empty.
			roleDao.saveRoleUsers(role, oldUserName, usersString, inUsers, outUsers, projectId);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
		}
		return result;
	}
	/**
	 * 0 is returned both for no users and after an exception.
	 */
	@Override
	public int countUsers(String userName,String password) {
		try {
			return roleUserService.countRoleUsers(userName, password);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return 0;
	}
}
