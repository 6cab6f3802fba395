/*
 * Enforces the license against the online-user list held statically on EncodingActionServlet:
 * every check builds a fresh NativeLicense, which counts as valid only when checkValid returns 1.
 * checkAccess returns -1 for an invalid license, 0 when the list is over the licensed count, else
 * 1; checkSession returns 1 on every path while refreshing the session attribute
 * currentOnLineCount. addUser registers through OnlineUserRegistry only while below the count.
 * Edition level and name come from matching the license type against EditionKeys and the inherited
 * display-name map.
 */
package com.allarel.struts.controller;

import com.allarel.bean.UsrBean;
import com.ixvavex.license.NativeLicense;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionLimitController extends EditionConfig implements
		AccessController {
	public static AccessController instance = null;

	/**
	 * Creates the instance on the first call and returns it afterwards; the field is public, so
	 * other code can also replace it.
	 */
	public static AccessController getInstance() {
		if (instance == null) {
			System.out.println(".........初始化校验");
			instance = new SessionLimitController();
		}
		return instance;
	}

	public boolean isLicenseValid() {
		NativeLicense license = createLicenseInfo();
		int validated = validateEdition(license);
		if (validated == 1) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized boolean addUser(String name, String session,
			String host) {
		NativeLicense license = createLicenseInfo();
		List onlineUsers = getOnlineUsers();
		// Uses >=: with a count of 5, five entries already refuse a new user and return false.
		if (onlineUsers.size() >= license.getLicenseCount()) {
			return false;
		}
		int index = indexOfUser(name);
		// Registers only when indexOfUser finds no match, yet returns true either way.
		if (index == -1)
			OnlineUserRegistry.addUser(name, session, host);
		return true;
	}

	public int checkAccess(HttpServletRequest request) {
		NativeLicense license = createLicenseInfo();
		boolean bLicenseValid = false;
		int validated = validateEdition(license);
		if (validated == 1) {
			bLicenseValid = true;
		}
		if (!bLicenseValid) {
			return -1;
		}
		int limitResult = checkSessionLimit(request, license);
		if (limitResult == 0) {
			return 0;
		}
		updateOnlineCountIfUser(request);
		return 1;
	}

	public int checkSession(HttpServletRequest request) throws Exception {
		int checkResult = checkRemoteSession(request);
		if (checkResult == 0) {
			return 0;
		}
		updateOnlineCountIfUser(request);
		return 1;
	}

	public int getLimitStatus() {
		NativeLicense license = createLicenseInfo();
		List onlineUsers = this.getOnlineUsers();
		// The free edition never reports the limit as reached, whatever the count.
		if (license.getLicenseType().equals(EditionKeys.freeEdition)) {
			return 0;
		}
		if (onlineUsers.size() >= license.getLicenseCount()) {
			return 1;
		}

		return 0;
	}

	private int findUserIndex(HttpServletRequest request) {
		// Matches the request's remote address against each entry's host; the last match wins, and
		// -1 means none.
		int index = this.indexOfUser(request.getRemoteAddr());
		return index;
	}

	/**
	 * Compares against each entry's host (index 2 of name, session, host).
	 */
	private int indexOfUser(String host) {
		int index = -1;
		List onlineUsers = getOnlineUsers();
		if (onlineUsers == null || onlineUsers.size() == 0) {
			return index;
		}
		for (int i = 0; i < getOnlineUsers().size(); i++) {
			if (host.equals(((Object[]) getOnlineUsers().get(i))[2])) {
				index = i;
			}
		}
		return index;
	}

	private int evaluateExistingSession(HttpServletRequest httpServletRequest,
			NativeLicense license, int userIndex) {
		// Codes: 2 within the count; 0 over it when the host is the newest entry, after storing
		// the count; 1 over it at an older entry. With a count of 5 and 6 entries, index 5 gives
		// 0, index 2 gives 1.
		if (getOnlineUsers().size() > license.getLicenseCount()) {
			if (userIndex == getOnlineUsers().size() - 1) {
				httpServletRequest.getSession().setAttribute(
						"currentOnLineCount", getOnlineUsers().size());
			} else {
				return 1;
			}
			return 0;
		}

		return 2;
	}

	private int defaultSessionStatus(HttpServletRequest httpServletRequest,
			int userIndex) {
		return 2;
	}

	private int handleNewSession(HttpServletRequest request,
			NativeLicense license) {

		HttpSession session = request.getSession();
		// Strictly greater: with a count of 5, six entries give 0 and five give 1; the count is
		// stored either way.
		if (getOnlineUsers().size() > license.getLicenseCount()) {
			session.setAttribute("currentOnLineCount", getOnlineUsers().size());

			return 0;
		} else {
			session.setAttribute("currentOnLineCount", getOnlineUsers().size());

			return 1;
		}

	}

	private int updateOnlineCount(HttpServletRequest request) {
		request.getSession().setAttribute("currentOnLineCount",
				getOnlineUsers().size());
		return 1;
	}

	private List getOnlineUsers() {
		return EncodingActionServlet.list;
	}

	private int validateEdition(NativeLicense license) {
		// Any checkValid result other than 1 yields 0, which makes checkAccess return -1 and
		// isLicenseValid return false.
		if (license.checkValid() == 1) {
			license.getLicenseType();
			return 1;
		}
		return 0;
	}

	private NativeLicense createLicenseInfo() {
		return new NativeLicense();
	}

	private void updateOnlineCountIfUser(HttpServletRequest request) {
		UsrBean user = (UsrBean) request.getSession().getAttribute("userBean");
		if (user != null) {
			if ((getOnlineUsers().size()) > 0) {
				request.getSession().setAttribute("currentOnLineCount",
						getOnlineUsers().size());
			}
		}
	}

	private int checkSessionLimit(HttpServletRequest request,
			NativeLicense license) {
		boolean userLoggedIn = false;
		int userIndex = findUserIndex(request);
		userLoggedIn = userIndex > -1 ? true : false;
		if (userLoggedIn == true) {
			int sessionStatus = evaluateExistingSession(request, license,
					userIndex);
			if (sessionStatus == 1)// 系统负载增加,累加
			{
				checkAccess(request);
			} else if (sessionStatus == 0)// 系统负载增加
			{
				return 0;
			}
		} else {
			int sessionStatus = handleNewSession(request, license);
			if (sessionStatus == 0)// 系统负载增加
			{
				return 0;
			}
		}
		return 1;
	}

	private int checkRemoteSession(HttpServletRequest request) {
		boolean userLoggedIn = false;
		int userIndex = findUserIndex(request);
		userLoggedIn = userIndex > -1 ? true : false;
		if (userLoggedIn == true) {
			// defaultSessionStatus always gives 2 and updateOnlineCount always 1, so this method
			// returns 1 on every path.
			int sessionStatus = defaultSessionStatus(request, userIndex);
			if (sessionStatus == 1)// 系统负载增加
			{
				checkAccess(request);
			} else if (sessionStatus == 0)// 系统负载增加
			{
				return 0;
			}
		} else {
			int sessionStatus = updateOnlineCount(request);
			if (sessionStatus == 0)// 系统负载增加
			{
				return 0;
			}
		}
		return 1;
	}

	public static void main(String[] args) {

	}

	public int getEditionLevel() {
		NativeLicense license = createLicenseInfo();

		// Free gives 0, professional 1, and any other type, enterprise included, gives 2.
		if (EditionKeys.freeEdition.equals(license.getLicenseType())) {
			return 0;
		}
		if (EditionKeys.professionalEdition.equals(license.getLicenseType())) {
			return 1;
		} else {
			return 2;
		}
	}

	public String getEditionName() {
		NativeLicense license = createLicenseInfo();
		// Null when the license type is not one of the three EditionKeys strings mapped in
		// EditionConfig.
		return (String) editionDisplayNames.get(license.getLicenseType());
	}
}
