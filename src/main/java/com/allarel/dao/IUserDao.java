package com.allarel.dao;

import com.allarel.bean.UserInfoBean;

/**
 * 用户登录校验：用户名和密码匹配时返回用户信息，否则返回null
 */
public interface IUserDao {
	/**
	 * Callers must treat a null result as a failed login and check for it.
	 */
	UserInfoBean findUser(String userName, String passWd);
}
