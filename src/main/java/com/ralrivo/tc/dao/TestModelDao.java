package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.util.List;

import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.model.TestRecord;
import com.ralrivo.tc.testcase.TestCaseNode;

/**
 * Data access for test models; methods take either a connection id or an open Connection.
 */
public interface TestModelDao extends SessionAware{

	public String lookupName(TestCaseNode tcnode, String con);

	public List queryByPage(String conID, Integer port, PageQuery pageQuery,
			String catalog, Connection con);

	public List queryByBean(TestRecord bean, String con, Connection conn);

	public String resolveValue(TestCaseNode testCaseNode, PageQuery pageQuery,
			String str2);

	public void saveBean(TestRecord bean, String con, Connection conn);

	public String resolveModel(PageQuery q, String con);

	public List queryByFields(String con, String sql, String msgType,
			String catalog, Connection databaseConnection);

	public void saveAll(List oplist, String catalog, Connection conn);

	public List queryNames(String conID, Connection con, String catalog);

	public void deleteByName(String conID, Connection con, String msgTypeName);

	public void renameEntry(String updatedValue, String bigIntegerGt);

	public void moveEntry(String oldValue, String value);

	public void linkEntry(String oldValue, String target);

	public void unlinkEntry(String oldValue, Connection con,
			String msgTypeName);

	/**
	 * Same lookup as resolveValue but on the caller's Connection, so it can share its transaction.
	 */
	public String resolveWithConnection(TestCaseNode testCaseNode,PageQuery pageQuery, Connection con,String str2);

	/**
	 * Runs on the caller's Connection and may throw, leaving commit or rollback to the caller.
	 */
	public String resolveModelInTx(PageQuery q, Connection con,
			String msgTypeName) throws Exception;


}
