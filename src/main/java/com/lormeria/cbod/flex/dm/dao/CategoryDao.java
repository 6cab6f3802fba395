/*
 * Declares the category persistence operations; each takes a JDBC Connection from the caller
 * instead of opening one, so the caller decides the transaction and when the connection closes.
 */
package com.lormeria.cbod.flex.dm.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import com.lormeria.cbod.flex.dm.model.DirectoryRecord;

public interface CategoryDao {

	List findAll(Connection connection, Object ids)
			throws SQLException;
	
	int insert(Connection connection, DirectoryRecord dir)
			throws SQLException;
	
	void update(Connection connection, DirectoryRecord dir)
			throws SQLException;
	
	void delete(Connection connection, int cateId)
			throws SQLException;
	
	boolean existsByName(Connection connection, String sourceName, String destName)
			throws Exception;
	
	boolean hasDocuments(Connection connection, Object ids)
			throws Exception;
	
}
