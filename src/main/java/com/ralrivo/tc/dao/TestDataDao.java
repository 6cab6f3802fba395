/*
 * Declares data access for requirement trees and their rows and fields. It mixes plain methods,
 * methods taking a caller-supplied JDBC Connection or Statement, a JSON writer using json-lib, and
 * a dialog method taking an AWT owner Component, so implementations depend on JDBC, JSON and
 * desktop UI types together. The row-number, table, field and record identifiers are passed as
 * loose ints and strings, with no enclosing type. Later methods are keyed by a Connection, an
 * Integer row and an Integer status, and declare no checked exceptions.
 */
package com.ralrivo.tc.dao;

import java.awt.Component;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import com.lormeria.requirement.Requirement2;
import com.lormeria.requirement.RequirementTreeTableModel;

public interface TestDataDao extends SessionAware{

	public void setRequirementProperty(
			Requirement2 requirement, String algeLabId,
			String algorithmValue);

	public void setCellValue(int row, Requirement2 node, Object value, String fieldId);

	public void setStatusLabel(int max, String msg);


	/**
	 * Returns the tree table model built for the given message string and may throw any checked
	 * exception.
	 */
	public RequirementTreeTableModel loadTreeModel(String msg) throws Exception;

	public void removeRecord(String recordid);

	public void setRequirementField(Requirement2 node, int row, String fieldId,
			String fieldValue);

	public Vector listChildren(Requirement2 requirement, String algeLabId);

	public void updateItem(Requirement2 node, String fieldId, String fieldValue);

	public void updateField(int row, String tableId, String fieldId);

	public void storeStream(int row, InputStream nodeArray, String tableId,
			int rowno, String fieldName);

	public void deleteEntry(int rowno, String recordId);

	public List queryList(int rowno, Connection con, String fieldName);

	public Vector listAll();


	public Map findMap(int rowno, String paramID, String paramName)
			throws Exception;

	/**
	 * Here the parameter named con is a String, not a Connection; isPresent below takes both a
	 * String con and a Connection conn.
	 */
	public boolean checkExists(String con, String snapID);

	public int countRows(int rowno, String paramID);

	public List listByKey (int rowno, String paramID,String paramName);

	public void saveItemInTx(Requirement2 node, Connection con,
			String tableId, String paramName) throws Exception;

	public void insertValueInTx(int rowno, Requirement2 node, Object msgBody,
			Connection con, String paramName) throws Exception;

	/**
	 * Combines a json-lib JSONObject, a List and a JDBC Statement in one call.
	 */
	public void writeJson(JSONObject jsonObj, List list, Statement stmt)
			throws Exception;

	public RequirementTreeTableModel nextRecord(Connection con,
			String recordName) throws Exception;

	public void markRecord(Connection con, String id) throws Exception;

	public void insertRowInTx(Requirement2 node, int rowno, Connection con,
			String tableId, String paramId) throws Exception;

	public Vector queryItemsInTx(Requirement2 node, Connection con,
			String paramID, String paramName) throws Exception;

	/**
	 * Binds through an existing Statement with an Integer index instead of opening its own.
	 */
	public void bindItem(Requirement2 node, Statement cstmt,
			String messageBody, Integer index) throws Exception;

	public void updateFieldInTx(int rowno, String keyword, Connection con,
			String tableId) throws Exception;

	public void storeStreamInTx(int rowno, InputStream nodeArray,
			String tableId, int rowno2, Connection con, String paramName)
			throws Exception;

	public void deleteEntryInTx(int rowno, Connection conn,
			String recordName) throws Exception;

	/**
	 * Takes an AWT Component as dialog owner alongside a Connection, so callers need a UI context.
	 */
	public void showDialog(Component owner, Requirement2 model, Connection con,
			String tableId) throws Exception;

	public Map findMapInTx(int rowno, String ID, Connection con, String name)
			throws Exception;

	public boolean isPresent(String con, Connection conn, String fieldValue)
			throws Exception;

	public int countInTx(int rowno, Connection con, String fieldName)
			throws Exception;

	public List listInTx(int rowno, Connection con, String fieldId,
			String fieldValue) throws Exception;

	public Requirement2 getItemByStatement(int rowno, Statement stmt,
			Integer reqId) throws Exception;

	public String newestValue(int rowno, Connection conn, String fieldName)
			throws Exception;

	/**
	 * Declares only SQLException, unlike most InTx methods above, which declare Exception.
	 */
	public void saveList(Requirement2 node, List requirements, Connection con2, String tableId) throws SQLException;

	public void saveItemIfAbsent(Requirement2 node, Connection con,
			String fieldName) throws Exception;

	public void batchInsert(Connection con, List list) throws SQLException;

	public void removeItem(int rowno, Requirement2 node, Connection con)
			throws Exception;

	/**
	 * From here on, methods declare no checked exceptions except findMapOrNull.
	 */
	public void updateStatusFlag(String tableId, String paramName,
			Integer rowno, Connection con, Integer status);

	/**
	 * Here conID is a java.sql.Connection, whereas in TestModelDao a parameter named conID is a
	 * String.
	 */
	public boolean hasPending(Connection conID, Integer rowno, Integer status);

	public boolean isMatch(String fieldId, Integer rowno, Integer status, Connection con);

	/**
	 * Declares SQLException, while the similarly shaped findMapInTx declares Exception.
	 */
	public Map findMapOrNull(int rowno, String ID, Connection con, String name) throws SQLException;

	public void storeBatch(List list, Integer rowno, Connection con, Integer status);

	public List listPending(Connection conID, Integer rowno, Integer status);

	public List listCompleted(Connection conID, Integer rowno, Integer status);

	public boolean isReady(Connection conID, Integer rowno, Integer status);

	/**
	 * Adds an Integer threshold to the usual Connection, row and status triple.
	 */
	public boolean checkRange(Connection conID, Integer rowno, Integer status, Integer threshold);

	public boolean isLocked(Connection conID, Integer rowno, Integer status);

	public boolean isEnabled(Connection conID, Integer rowno, Integer status);

	public void resetState(Connection conID, Integer rowno, Integer status);

	public List listByName(Connection conID, String tag, String tag2);

	public List listByType(Connection conID, String tag, String tag2);

	public List listByOwner(Connection conID, String tag, String tag2);

	/**
	 * Same shape as saveAll with an extra int count.
	 */
	public void saveBatch(Connection conID, String tag, String tag2, List list, int count);

	public void saveAll(Connection conID, String tag, String tag2, List list);

	public void replaceAll(Connection conID, String tag, String tag2, List list);

	/**
	 * The only setter here; it takes the project id as an Integer.
	 */
	public void setProjectId(Integer projectId);

}
