/*
 * Checks a login through the DAO's authenticate call. While the DAO's listReports returns null or
 * an empty list, it also accepts the user name admin with one fixed password, so a first account
 * can be set up.
 */
package com.ralrivo.tc.roleuser;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.ReportDao;

import org.jdesktop.swingx.auth.LoginService;

public class LoginAuthenticator extends LoginService {
	private ReportDao userDao = DaoFactoryImpl.getInstance().getReportDao();

	public LoginAuthenticator() {
		super();
	}

	/**
	 * 认证函数，返回true认证有效
	 */
	public boolean authenticate(String userName, char[] password, String server)
			throws Exception {
		
		UserAccount2 user = userDao.authenticate(userName, password);
		if (user == null) {
			//系统还没有用户
			if(userDao.listReports()==null|| userDao.listReports().size()==0){
				if(userName.equals("admin") && new String(password).equals("<DEFAULT_ADMIN_PASSWORD>")){
					return true;
				}
			}
			return false;
		} else{
			return true;
		}
	}
}
