/*
 * Declares data access for test models keyed by a String projectId, unlike the Integer ids used by
 * the other DAOs. Most methods take an optional JDBC Connection, and only resolveModelInTx
 * declares a checked exception.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.util.List;

import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.model.TestRecord;
import com.ralrivo.tc.testcase.TestCaseNode;

public interface TestModelDao extends SessionAware{

	public String lookupName(TestCaseNode tcnode, String projectId);

	/**
	 * conID is a String here, and the separate con argument carries the JDBC Connection.
	 */
	public List queryByPage(String conID, Integer port, PageQuery pageQuery,
			String projectId, Connection con);

	/**
	 * TestRecord here is the model-package class, not the tester-package one used by TestCaseDao3.
	 */
	public List queryByBean(TestRecord bean, String projectId, Connection conn);

	public String resolveValue(TestCaseNode testCaseNode, PageQuery pageQuery,
			String projectId);

	public void saveBean(TestRecord bean, String projectId, Connection conn);

	public String resolveModel(PageQuery q, String projectId);

	/**
	 * The first parameter, named con, is a String; the Connection is databaseConnection.
	 */
	public List queryByFields(String con, String sql, String msgType,
			String projectId, Connection databaseConnection);

	public void saveAll(List oplist, String projectId, Connection conn);

	public List queryNames(String conID, Connection con, String projectId);

	public void deleteByName(String conID, Connection con, String projectId);

	public void renameEntry(String updatedValue, String projectId);

	public void moveEntry(String oldValue, String projectId);

	public void linkEntry(String oldValue, String projectId);

	public void unlinkEntry(String oldValue, Connection con,
			String projectId);

	public String resolveWithConnection(TestCaseNode testCaseNode,PageQuery pageQuery, Connection con,String projectId);

	/**
	 * Connection-taking counterpart of resolveModel, and the only method here declared to throw
	 * Exception.
	 */
	public String resolveModelInTx(PageQuery q, Connection con,
			String projectId) throws Exception;


}
