/*
 * Maintains the online-user list held statically on EncodingActionServlet, each entry an Object
 * array of name, session id and host. addUser creates the list on first use and appends without a
 * duplicate check; removeUser drops the last entry whose name matches, while removeUserBySession
 * drops the first entry whose session matches and returns its name, or an empty string when none
 * does. removeUsersBySession applies that to each session and returns the names in input order.
 */
package com.allarel.struts.controller;

import java.util.ArrayList;
import java.util.List;

public class OnlineUserRegistry {

	public static synchronized void addUser(String name, String session, String host) {
		Object[] user = new Object[3];
		user[0] = name;
        user[1] = session;
        user[2] = host;
		// Synchronized like the removal methods, so the lazy creation and add cannot
		// interleave with them.
		if(EncodingActionServlet.list==null){
			EncodingActionServlet.list = new ArrayList();
		}
		EncodingActionServlet.list.add(user);
		System.out.println("欢迎" + name + "登录！");
        System.out.println("系统中存在的人数为："+EncodingActionServlet.list.size());
	}

	public static synchronized void removeUser(String name) {
		boolean existFlag = false;// 标志是否存在此user
		int user_index = -1;
		// Before any addUser the list is null, and a removal then does nothing.
		if(EncodingActionServlet.list==null){
			return;
		}
		for (int i = 0; i < EncodingActionServlet.list.size(); i++) {
			if (name.equals(((Object[])(EncodingActionServlet.list.get(i)))[0].toString())) {
				existFlag = true;
				user_index = i;
			}
		}
		// 如果存在就从list中删除
		if (existFlag) {
            EncodingActionServlet.list.remove(user_index);
			System.out.println(name + "已退出系统！");
			System.out.println("系统中存在的人数为："+EncodingActionServlet.list.size());
		}
	}
	
	/*
	 * 根据session删除用户
	 */
	public static synchronized String removeUserBySession(String session) {
		String user = "";
		for (int i = 0; i < EncodingActionServlet.list.size(); i++) {
			if (session.equals(((Object[])(EncodingActionServlet.list.get(i)))[1].toString())) {
				user = ((Object[])(EncodingActionServlet.list.get(i)))[0].toString();
				// 如果存在就从list中删除
				EncodingActionServlet.list.remove(i);
				break;
			}
		}
        return user;
	}
	/**
	 * Not synchronized itself: each removal locks separately, so other updates can run between
	 * sessions; null input gives null.
	 */
	public static List removeUsersBySession(List sessions){
		if(sessions==null){
			return null;
		}
		List users = new ArrayList(sessions.size());
		for(int i=0;i<sessions.size();i++){
			users.add(removeUserBySession((String)sessions.get(i)));
		}
		return users;
	}
}
