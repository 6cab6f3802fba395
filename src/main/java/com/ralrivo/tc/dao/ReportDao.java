/*
 * Declares report, user and test-plan setting operations on top of SessionAware. Only authenticate
 * returns a UserAccount2, and a UserAccount2 is what addUser and updateUser take.
 */
package com.ralrivo.tc.dao;

import java.sql.SQLException;
import java.util.Vector;

import com.ralrivo.tc.roleuser.UserAccount2;

public interface ReportDao extends SessionAware {
	public boolean hasReport(final String selectedInfo);

	public Vector listReports();

	public void addUser(final UserAccount2 user)throws Exception;

	public void deleteReport(final String testPlanName)throws SQLException;

	public void renameTestPlan(final String oldName, final String newName)throws Exception;

	public void setTestPlanDescription(final String testPlanNo, final String description)throws Exception;

	/**
	 * Receives the password as a char[] rather than a String, which lets the caller clear it after
	 * the call.
	 */
	public UserAccount2 authenticate(final String userId, final char[] passwd)
			throws Exception;

	public void setTestPlanReqs(final String testPlanNo, final String reqs)
			throws Exception;

	public void setTestPlanEnvDesc(final String testPlanNo, final String envDesc)
			throws Exception;

	public void updateUser(final UserAccount2 user)throws Exception;

}
