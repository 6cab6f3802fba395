/*
 * Reads and updates one user's profile through the UserTableDao from DataLookups and forwards
 * suggestion mail through MailSender. Each method answers with JSON whose "flag" is true unless an
 * exception is caught and logged.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.UserTable;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.UserTableDao;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.cbod.flex.service.JsonActionService;
import com.norvono.webteller.mail.MailSender;

public class UserAction implements JsonActionService {
	private UserTableDao userDao = DataLookups.getInstance().getUserTableDao();
	Logger logger = Logger.getLogger(UserAction.class);
	
	/**
	 * The password is always returned empty. The role name is looked up by access level in
	 * "user_table_access_level", and project comes from listTableTree of the user's id.
	 */
	public JSONObject getUserInfo(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			int userId = param.getInt("userId");
			UserTable table = userDao.findTable(userId);
			result.put("userName", table.getUsername());
			result.put("realName", table.getRealname());
			result.put("password", "");
			result.put("email", table.getEmail());
			result.put("role", userDao.lookupTableName("user_table_access_level", 
					table.getAccessLevel().shortValue()));
			result.put("project", userDao.listTableTree(table.getId()));
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
		}
		
		return result;
	}
	
	/**
	 * For other accounts, a null or empty password keeps the stored one, and anything else is
	 * encrypted with the user's id; realname and email are always overwritten before saving.
	 */
	public JSONObject updateUser(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			int userId = param.getInt("userId");
			UserTable table = userDao.findTable(userId);
			// the built-in administrator account stores the password as given
			if ("sysadmin".equalsIgnoreCase(table.getUsername())) {
				table.setPassword(param.getString("password"));
			}else {
				String pass = param.getString("password");
				if((pass!=null)&&(!"".equals(pass))){
				table.setPassword(CommonUtils.encrypt(param.getString("password"), table.getId()));
				}
			}
			table.setRealname(param.getString("realname"));
			table.setEmail(param.getString("email"));
			userDao.saveTable(table);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
		}
	
		return result;
	}
	
	
	
	/**
	 * The "host" value is passed as the name and "userName" as the email; a false result from the
	 * sender is only logged, so flag stays true.
	 */
	public JSONObject sendMail(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String name = param.getString("host");
			String email = param.getString("userName");
			String title = param.getString("title");
			String content = param.getString("content");
			boolean b = MailSender.getInstance().sendSuggestionMail(email, name, title, content);
			if (b == true) {
				logger.info("....邮件发送成功！");
			}else {
				logger.info("....邮件发送失败！");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
		}
	
		return result;
	}
}
