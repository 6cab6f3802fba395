/*
 * Declares the contract for a test-case DAO and extends SessionAware; it holds only method
 * signatures. Most operations take a TestCaseNode, an entry or table name, and often a
 * caller-supplied JDBC Connection. The project id is passed as an int in some methods and as a
 * String in others. Results come back as TestCaseNode, Vector, List, String arrays, a JSONArray or
 * a boolean.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.Contact;
import com.lormeria.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;

/**
 * Only some methods declare checked exceptions, some as Exception and some as SQLException.
 * Implementations of the rest must handle checked exceptions inside.
 */
public interface TestCaseDao2 extends SessionAware {

	boolean hasEntry(String name, String path);

	/**
	 * Declares Exception, so callers must catch or rethrow it, unlike updateRecord below.
	 */
	void insertRecord(TestCaseNode node, String table, String entry, String path) throws Exception;

	void updateRecord(TestCaseNode node, String table, String entry);

	TestCaseNode findByName(String name);

	TestCaseNode createRecord(Connection conn, String entry, String table);

	void saveIndexed(TestCaseNode node, int seq, String table);

	void saveTyped(TestCaseNode node, String table, int tableType, String name) throws Exception;

	void applyToRow(TestCaseNode node, int seq, String table);

	void addLink(String parentEntry, String childEntry, int caseId, String ownerName);

	Vector listByProject(int projectId, String table);

	Vector filterNames(Vector source, String path);

	String[] splitValues(String expr);

	Vector buildRows(Vector names, String table);

	boolean existsIn(String entry, Connection conn, String table);

	int countMatching(TestCaseNode node, String table, String entry, Connection conn, String projectId) throws Exception;

	void bindValue(TestCaseNode node, String table, Connection conn, String projectId);

	TestCaseNode fetchOne(Connection conn, String schema);

	TestCaseNode fetchByKey(String key, Connection conn, String projectId);

	void writeRow(TestCaseNode node, int seq, Connection conn, String projectId);

	void writeBatch(TestCaseNode node, String table, int row, Connection conn, String projectId) throws Exception;

	void writeBatchIndexed(TestCaseNode node, int seq, Connection conn, String projectId);

	void insertLinked(String entry, String table, int caseId, Connection conn, String projectId);

	Vector listIds(int projectId, Connection conn, String table);

	Vector loadMatching(Vector names, Connection conn, String projectId);

	String[] listColumns(Connection conn, String entry);


	Vector loadRecords(Vector names, Connection conn, String projectId);

	Vector loadFiltered(Vector names, String table, Connection conn, String projectId);

	boolean checkExists(String entry, String table, int projectId, Connection conn, String aliasSpace);

	TestCaseNode findFirst(String entry, Connection conn, String table);

	Vector listAll(String table, Connection conn, String projectId);

	/**
	 * Returns a net.sf.json JSONArray rather than the Vector most list methods use.
	 */
	JSONArray exportJson(Connection conn, String entry, String table, String projectId);

	/**
	 * queryList and scanRows take a complete SQL string instead of building it from arguments;
	 * only scanRows declares Exception.
	 */
	Vector queryList(String sql, Connection conn, String table);

	/**
	 * importTable takes the rows as a String[][] plus a table name, while importRows below takes
	 * an int test-case id and project id.
	 */
	void importTable(String entry, String[][] data, Connection conn, String table) throws Exception;

	Vector scanRows(String sql, Connection conn, String table) throws Exception;

	void removeRows(String entry, String table, Connection conn, String projectId) throws SQLException;

	List listLevels(Connection con, int projectId, int tier) throws SQLException;

	List listChildren(Connection con, int projectId, int tier) throws SQLException;

	void saveChildren(Connection con, String entry, int caseId, Vector treeList, int projectId) throws SQLException;

	/**
	 * validateModel, verifyModel and loadModel work with Contact rather than TestCaseNode.
	 */
	boolean validateModel(Connection con, Contact node, String entry) throws Exception;

	boolean isLinked(Connection con, int id, int tier, int caseId) throws Exception;

	boolean verifyModel(Connection con, Contact node, int treeId) throws Exception;

	Contact loadModel(Connection con, int treeId);

	void importRows(int testcaseId, String[][] data, Connection con, int projectId) throws SQLException;

	Vector listByIndex(int projectId, Connection con, int parentId) throws SQLException;

	TestCaseNode queryRecord(String query, Connection conn, String table);

}
