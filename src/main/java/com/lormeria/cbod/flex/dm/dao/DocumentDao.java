/*
 * Declares document persistence operations, looked up by numeric id, by category id or by a
 * DirectoryDetail, and every method runs on the caller's Connection. Results use raw Map and List
 * types, so element types go unchecked by the compiler and callers must cast.
 */
package com.lormeria.cbod.flex.dm.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import com.lormeria.cbod.flex.dm.model.DirectoryDetail;

public interface DocumentDao {

	/** Every document, grouped by directory id. */
	Map getAllDocumentsGroupedByDir(Connection connection) throws SQLException;


	Map findMapById(Connection connection, int id)
			throws SQLException;
	
	Map findMapByCategory(Connection connection, int cateId)
			throws SQLException;
	
	Map findMapByDocument(Connection connection, DirectoryDetail document)
			throws SQLException;
	
	List findAll(Connection connection)
			throws SQLException;
	
	List findListByDocument(Connection connection, DirectoryDetail document)
			throws SQLException;
	
	/**
	 * 检测文档在所属分组下是否已存在。
	 */
	boolean existsByName(Connection connection, int cateId, String documentName)
			throws SQLException;
	
	List findByCategory(Connection connection, int cateId)
			throws SQLException;
	
	int insert(Connection connection, DirectoryDetail document)
			throws SQLException;
	
	void deleteDocument(Connection connection, DirectoryDetail document)
			throws SQLException;
	
	void update(Connection connection, DirectoryDetail document)
			throws SQLException;
	
	void saveAll(Connection connection, List documents)
			throws SQLException;
	
	List findAllDocuments(Connection connection)
			throws SQLException;
	
	/**
	 * Takes a boxed Integer, so unlike the int-keyed methods it can be handed null; what that does
	 * is left to the implementation.
	 */
	void deleteById(Connection connection, Integer id)
			throws SQLException;
	
}
