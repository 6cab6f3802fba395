/*
 * Reads and writes rows of project_attribute_relation, which link an attribute id to a project
 * with a column sequence and an order id. Every public method first calls describe(projectId). It
 * then opens a Hibernate session, runs one prepared statement on the session's JDBC connection,
 * and closes statement, connection and session through closeResources in a finally block. Reads
 * turn rows into an ordered column-to-attribute map or a yes/no usage check. Writes insert or
 * delete single rows or batch-insert AttriButeProject objects.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.UserScopedDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ProjectAttributeRelationDao extends UserScopedDao implements com.lormeria.cbod.flex.api.ResultService{
	
	/**
	 * Inserts one relation row with all four values bound as parameters; no check is made for an
	 * existing row with the same project and attribute.
	 */
	public void updateRange(int projectId,int attributeId,int column_seq,int orderId)throws SQLException{
		describe(projectId);
		String values_alias = "?,?,?,?";
		String sql = "";
		sql += "INSERT INTO project_attribute_relation (projectid,attributeId,column_seq,orderId) VALUES("+values_alias+");";	
		Session session = null;
		Connection connection = null;
		PreparedStatement prepareStatement = null;
		try {
			session = openSession();
			connection = session.connection();
			
			prepareStatement = connection.prepareStatement(sql);
			Object[] objects = {projectId,attributeId,column_seq,orderId};
			bindParams(prepareStatement, objects);
			prepareStatement.executeUpdate();
		} finally {
			closeResources(null, prepareStatement, connection, session);
		}
	}
	
	
	/**
	 * Deletes every relation row for the given project and attribute pair; when no row matches,
	 * nothing changes and no error is raised.
	 */
	public void swapEntries (int projectId ,int attributeId)throws SQLException{
		describe(projectId);
		String sql = "";
		sql += "DELETE FROM project_attribute_relation WHERE projectId = ?  AND attributeId =?;";	
		Session session = null;
		Connection connection = null;
		PreparedStatement prepareStatement = null;
		try {
			session = openSession();
			connection = session.connection();
			
			prepareStatement = connection.prepareStatement(sql);
			Object[] objects = {projectId,attributeId};
			bindParams(prepareStatement, objects);
			prepareStatement.executeUpdate();
		} finally {
			closeResources(null, prepareStatement, connection, session);
		}
	}
	
	
	/**
	 * Builds a map from column_seq to attributeId with Integer keys and values. LinkedHashMap
	 * keeps insertion order, which follows ORDER BY orderId, so iteration yields columns in order.
	 * If two rows share a column_seq, the later attributeId replaces the earlier one, but the key
	 * keeps its first position. Example: rows (seq 3, attr 7, order 1) and (seq 1, attr 9, order
	 * 2) give {3=7, 1=9}.
	 */
	public Map getLookup(int projectId)throws SQLException{
		describe(projectId);
		String attribute_id = "attributeId";
		String column_seq_name = "column_seq";
		String values_alias = "?";
		String sql = "";
		sql += "SELECT projectid,attributeId,column_seq,orderId FROM project_attribute_relation WHERE projectId = "+values_alias+" ORDER BY orderId;";	
		Session session = null;
		Connection connection = null;
		PreparedStatement prepareStatement = null;
		ResultSet resultSet = null;
		Map result = new LinkedHashMap();
		try {
			session = openSession();
			connection = session.connection();
			
			prepareStatement = connection.prepareStatement(sql);
			Object[] objects = {projectId};
			bindParams(prepareStatement, objects);

			resultSet = prepareStatement.executeQuery();
			while (resultSet.next()) {

				result.put(resultSet.getInt(column_seq_name), resultSet.getInt(attribute_id));

			}
			// Returning from inside try still runs the finally block, so the result set is closed
			// after the map is filled.
			return result;
		} finally {
			closeResources(resultSet, prepareStatement, connection, session);
		}
	}
	
	
	/**
	 * Binds params in order to placeholders 1..n with setObject, leaving the driver to choose SQL
	 * types; a null or empty array binds nothing.
	 */
	private void bindParams(PreparedStatement preparedQuery, Object[] params )throws SQLException {
		if(params == null || params.length == 0 ){
			return;
		}
	    for ( int i=0; i < params.length; i++ ) {
	        preparedQuery.setObject( i + 1, params[i]);
	    }
	}
	
	
	/**
	 * One prepared INSERT is reused for every element. The four setters fill placeholders 1 to 4,
	 * addBatch queues the row, and executeBatch sends all rows together. Each element must be an
	 * AttriButeProject, or the cast throws ClassCastException. The projectId argument only reaches
	 * describe; each row takes its project id from the element itself.
	 */
	public void saveList(List list,Integer projectId)throws SQLException{
		describe(projectId);
		String columnSql = "project_attribute_relation";
		String project_id = "projectid";
		String attribute_id = "attributeId";
		String column_seq_name = "column_seq";
		String order_id_name="orderId";
		String values_alias = "?,?,?,?";
		String sql = "";
		sql += "INSERT INTO " + columnSql + " (";
		sql += project_id +"," + attribute_id + "," + column_seq_name + "," + order_id_name;	
		sql += ") VALUES(" + values_alias +");";
		Session session = null;
		Connection connection = null;
		PreparedStatement prepareStatement = null;
		try {
			session = openSession();
			connection = session.connection();
			prepareStatement = connection.prepareStatement(sql);
			int index = 1;
			for(int i = 0 ; i < list.size();i ++){
				int pindex = 1 ;
				AttriButeProject t = (AttriButeProject)list.get(i);
				prepareStatement.setObject(pindex++, t.getProjectId());
				prepareStatement.setObject(pindex++, t.getAttributeId());
				prepareStatement.setObject(pindex++, t.getColumIndex());
				prepareStatement.setObject(pindex++, t.getOrderId());
				prepareStatement.addBatch();
			}
			prepareStatement.executeBatch();
			session.beginTransaction().commit();
		} finally {
			closeResources(null, prepareStatement, connection, session);
		}
	}
	
	
	/**
	 * The query filters only on attributeId, so a row in any project counts, and projectId only
	 * reaches describe. Returns true at the first row found and false when the result set is
	 * empty.
	 */
	public boolean isAttributeInUse(Integer attributeId,Integer projectId)throws SQLException{
		describe(projectId);
		String sql = "";
		sql += "SELECT projectId FROM project_attribute_relation WHERE attributeid = ?;";
		Session session = null;
		Connection connection = null;
		PreparedStatement prepareStatement = null;
		ResultSet resultSet = null;
		try {
			session = openSession();
			connection = session.connection();
			
			prepareStatement = connection.prepareStatement(sql);
			prepareStatement.setObject(1,attributeId);
			
			resultSet = prepareStatement.executeQuery();
			if (resultSet.next()) {
				return true;
			}
		} finally {
			closeResources(resultSet, prepareStatement, connection, session);
		}
		return false;
	}
	
}
