/*
 * Counts and limits signed-in clients using static state held elsewhere: a shared client list on
 * EncodingActionServlet, OnlineUserRegistry to add and remove users, LoginHistoryDao for logout
 * records and SessionLimitController for license and capacity checks. A login goes through
 * addClientAfterCheckLicense, which checks capacity before calling addClient. A logout is keyed by
 * client IP or by session id.
 */
package com.ixvavex.manualtest.form;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.OnlineUserRegistry;
import com.allarel.struts.controller.SessionLimitController;
import com.allarel.struts.controller.AccessController;
import com.lormeria.cbod.flex.support.LoginHistoryDao;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 在线人数统计
 *
 */
public class PageForm implements HttpSessionBindingListener {
	/**
	 * Taken from SessionLimitController when this object is created; addClientAfterCheckLicense
	 * consults EncodingActionServlet.icheck instead, through a local of the same name.
	 */
	public AccessController icheck = SessionLimitController.getInstance();
	private String address;
	
    /**
     * Matches userName against element 0 of each Object[] in the shared list and registers only
     * when none match; it never appends to the list itself. A null clientIp returns at once.
     */
    public void addClient(String userName, String session, String clientIp, int userId, int admin) {
        if (clientIp == null)
            return;
        if (EncodingActionServlet.list == null)
        	EncodingActionServlet.list = new ArrayList();
        boolean found = false;
        if (userId != 7) // userId 为 7 的账号不做重复登录检查，也不登记
        	for (int i = 0; i < EncodingActionServlet.list.size(); i++) {// 判断是否重复登陆
                String uid = ((Object[]) EncodingActionServlet.list.get(i))[0].toString();
                if (userName.equals(uid)) {
                    found = true;
                }
            }
        if (!found && userId != 7) {
                OnlineUserRegistry.addUser(userName, session, clientIp);
        }
    }
	
    public void removeClient(HttpServletRequest request) {
        String clientIp = request.getRemoteAddr();
        removeClient(clientIp);
    }

	/**
	 * The logout is recorded before the registry entry is removed, both keyed by the client IP.
	 */
	public void removeClient(String clientIp) {
		// 记录用户登出日志
		LoginHistoryDao.recordLogout(clientIp);
        OnlineUserRegistry.removeUser(clientIp);
    }
	
	public void removeClientBySessionId(String sessionId) {
		String clientIp = OnlineUserRegistry.removeUserBySession(sessionId);
		// An empty string from the registry means no session matched, so nothing is logged. The
		// count print needs EncodingActionServlet.list to exist already.
		if (!"".equals(clientIp)) {
			System.out.println(clientIp + " 用户操作过期，已退出系统！");
			System.out.println("系统中存在的人数为：" + EncodingActionServlet.list.size());
			LoginHistoryDao.recordLogout(clientIp);
		}
	}
	
	/**
	 * 该方法需同步
	 * @param userName
	 * @param session
	 * @param clientIp
	 * @param userId
	 * @param admin
	 * @return
	 * @throws Exception
	 */
	public synchronized boolean addClientAfterCheckLicense(String userName, String session, String clientIp, int userId, int admin) throws Exception {
		if (userId != 7) {
        	AccessController icheck = EncodingActionServlet.icheck;
        	int result = icheck.getLimitStatus();
        	if (result == 1 ) {//在线人数已经超过数量
            	return false;
            }
        }
		// Returns true even when addClient skips registration, for example for a duplicate user
		// name or a null IP.
		addClient(userName, session, clientIp, userId, admin);
		return true;
	}
    
    public static int checkLicenseIsAvaliable(String userName, String sessionId, String clientIp) {
        if (SessionLimitController.getInstance().isLicenseValid()) {
            if (SessionLimitController.getInstance().addUser(userName, sessionId, clientIp)) {
                return 1; // 正常
            } else {
                return 2; // 在线人数超过数量
            }
        }
        return 0; // 序列号无效
    }

	
	/**
	 * 获得当前Client数量
	 * @return 当前Client数量
	 */
	public int getClientSize() {
		return EncodingActionServlet.list.size();
	}

	// implements HttpSessionBindingListener to monitor login/logout
	public void valueBound(HttpSessionBindingEvent event) {
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
