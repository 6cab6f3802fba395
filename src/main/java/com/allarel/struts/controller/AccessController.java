/*
 * Contract for license and online-user checks on servlet requests: integer status codes from the
 * access, session and limit checks, plus edition queries and user registration.
 */
package com.allarel.struts.controller;

import javax.servlet.http.HttpServletRequest;

public interface AccessController {
	public int checkAccess(HttpServletRequest request) throws Exception;

	public int checkSession(HttpServletRequest request) throws Exception;

	public int getLimitStatus() throws Exception;

	public int getEditionLevel();

	public String getEditionName();

	public boolean isLicenseValid();

	public boolean addUser(String name, String session, String host);
}
