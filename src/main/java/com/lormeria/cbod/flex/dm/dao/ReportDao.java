/*
 * Declares report operations on a caller-supplied JDBC Connection; finding, counting, saving,
 * updating and deleting take their input as a plain Object, so the compiler checks nothing about
 * its shape.
 */
package com.lormeria.cbod.flex.dm.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;

import com.lormeria.cbod.flex.dm.model.DirectoryNode;

public interface ReportDao {

	/**
	 * Returns nothing, so whatever it produces reaches the caller only through the JSONArray
	 * passed in.
	 */
	void fillItems(Connection connection, JSONArray jsonArray, int parentId)
			throws SQLException;
	
	Object findReport(Connection connection, Object jsonObject)
			throws Exception;
	
	int countReport(Connection connection, Object jsonObject)
			throws Exception;
	
	void saveReport(Connection connection, Object jsonObject)
			throws Exception;
	
	void updateReport(Connection connection, Object jsonObject)
			throws Exception;
	
	boolean deleteReport(Connection connection, Object jsonObject)
			throws Exception;
	
	boolean checkReport(Connection connection, String oldName, String newName, int parentId)
			throws Exception;
	
	/**
	 * Unlike the other methods, takes the Connection as its last parameter.
	 */
	String buildReportKey(String table, Integer parentId, String tier, Connection connection)
			throws SQLException;
	
	List listReports(Connection connection)
			throws SQLException;
	
	String formatItem(Connection connection, DirectoryNode category)
			throws SQLException;
	
}
