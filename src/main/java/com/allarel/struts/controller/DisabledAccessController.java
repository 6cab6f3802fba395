/*
 * Implements the access contract with license validation fixed to fail, so checkAccess returns -1
 * before any session-limit logic runs. checkSession skips the license and returns 1 on every path,
 * refreshing the session attribute currentOnLineCount for unmatched hosts or for sessions holding
 * a userBean. All helpers read the online-user list held statically on EncodingActionServlet,
 * whose entries are arrays of name, session and host. The edition queries return fixed defaults:
 * level 0, no name, license invalid, and addUser adds no one.
 */
package com.allarel.struts.controller;

import com.allarel.bean.UsrBean;
import com.ixvavex.license.NativeLicense;
import com.ixvavex.manualtest.form.PageForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DisabledAccessController implements AccessController {

	public int checkAccess(HttpServletRequest request) {

		PageForm pageForm = this.createPageForm();

		NativeLicense license = createLicenseInfo();

		boolean bLicenseValid = false;

		// validateEdition always yields 0 here, so the -1 return below is taken on every call and
		// the limit check after it is not reached.
		int validated = validateEdition(license);
		if (validated == 1) {
			bLicenseValid = true;
		}

		if (!bLicenseValid) {
			return -1;
		}

		int limitResult = checkSessionLimit(request, license, pageForm);
		if (limitResult == 0) {
			return 0;
		}
		// 给在线人赋值
		updateOnlineCountIfUser(request, pageForm);

		return 1;
	}

	public int checkSession(HttpServletRequest request) throws Exception {

		PageForm pageForm = createPageForm();

		int checkResult = checkRemoteSession(request, pageForm);
		if (checkResult == 0) {
			return 0;
		}
		// 保存session 和该session的在线人数
		updateOnlineCountIfUser(request, pageForm);
		return 1;
	}

	public int getLimitStatus() {

		NativeLicense license = createLicenseInfo();

		List onlineUsers = getOnlineUsers();

		// Uses >=, so the limit counts as reached once entries equal the license count: 5 entries
		// with a count of 5 gives 1.
		if (onlineUsers.size() >= license.getLicenseCount()) {
			return 1;
		}

		return 0;
	}

	/**
	 * Compares the remote address with each entry's host; the last match wins.
	 */
	private int findUserIndex(HttpServletRequest httpServletRequest) {
		int index = -1;

		for (int i = 0; i < getOnlineUsers().size(); i++) {
			if (httpServletRequest.getRemoteAddr().equals(
					((Object[]) getOnlineUsers().get(i))[2])) {
				index = i;
			}
		}

		return index;
	}

	private int evaluateExistingSession(HttpServletRequest httpServletRequest,
			NativeLicense license, PageForm pageForm, int userIndex) {
		// Codes: 2 means within the licensed count; 0 means over it and the host is the newest
		// entry, after storing the count; 1 means over it at an older entry. With a count of 5 and
		// 6 entries, index 5 gives 0 and index 2 gives 1.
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
			PageForm pageForm, int userIndex) {
		// Always 2, so checkRemoteSession lets any matched host through without touching the
		// session.
		return 2;
	}

	private int handleNewSession(HttpServletRequest httpServletRequest,
			NativeLicense license, PageForm pageForm) {

		HttpSession session = httpServletRequest.getSession();
		// Strictly greater: with a count of 5, six entries give 0 and five give 1; the count is
		// stored in the session either way.
		if (getOnlineUsers().size() > license.getLicenseCount()) {
			session.setAttribute("currentOnLineCount", getOnlineUsers().size());
			return 0;
		}
		session.setAttribute("currentOnLineCount", getOnlineUsers().size());
		return 1;
	}

	private int updateOnlineCount(HttpServletRequest httpServletRequest) {
		httpServletRequest.getSession().setAttribute("currentOnLineCount",
				getOnlineUsers().size());
		return 1;
	}

	private List getOnlineUsers() {
		return EncodingActionServlet.list;
	}

	private PageForm createPageForm() {
		return new PageForm();
	}

	private int validateEdition(NativeLicense license) {
		return 0;
	}

	private NativeLicense createLicenseInfo() {
		return new NativeLicense();
	}

	private void updateOnlineCountIfUser(HttpServletRequest request,
			PageForm pageForm) {
		UsrBean user = (UsrBean) request.getSession().getAttribute("userBean");
		// Only sessions carrying a userBean are refreshed, and an empty list leaves any earlier
		// stored count in place.
		if (user != null) {
			if ((getOnlineUsers().size()) > 0) {
				request.getSession().setAttribute("currentOnLineCount",
						getOnlineUsers().size());
			}
		}
	}

	private int checkSessionLimit(HttpServletRequest request,
			NativeLicense license, PageForm pageForm) {
		boolean userLoggedIn = false;
		int userIndex = findUserIndex(request);
		// A host match counts as already online; an unmatched host goes to handleNewSession.
		userLoggedIn = userIndex > -1 ? true : false;
		if (userLoggedIn == true) {
			int sessionStatus = evaluateExistingSession(request, license,
					pageForm, userIndex);
			if (sessionStatus == 1)// 系统负载增加,累加
			{
				checkAccess(request);
			} else if (sessionStatus == 0)// 系统负载增加
			{
				return 0;
			}
		} else {
			int sessionStatus = handleNewSession(request, license, pageForm);
			if (sessionStatus == 0)// 系统负载增加
			{
				return 0;
			}
		}
		return 1;
	}

	private int checkRemoteSession(HttpServletRequest request, PageForm pageForm) {
		boolean userLoggedIn = false;
		int userIndex = findUserIndex(request);
		userLoggedIn = userIndex > -1 ? true : false;
		if (userLoggedIn == true) {
			int sessionStatus = defaultSessionStatus(request, pageForm,
					userIndex);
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

		return 0;
	}

	public String getEditionName() {

		return null;
	}

	public boolean isLicenseValid() {

		return false;
	}

	public boolean addUser(String name, String session, String host) {

		return false;
	}
}
