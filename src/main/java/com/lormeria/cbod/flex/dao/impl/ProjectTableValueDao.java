/*
 * Stores one row of per-project values in table project_table_value, inside the schema string that
 * describe(projectId) returns. Its columns value1, value2 and so on are addressed by position.
 * Values can be inserted from a list, copied from the first matching row into ProjectAttribute
 * objects by their column sequence, or updated from a map keyed by column number. Each method
 * opens a session, runs one statement on its connection, commits through a session transaction
 * when it writes, and closes everything in finally.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserScopedDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * schema = "testcenter_" + projectId
 * table = schema + ".project_table_value"
 */
public class ProjectTableValueDao extends UserScopedDao implements com.lormeria.cbod.flex.api.CallbackService {
	public static final Integer DEFAULT_LIMIT = 30;
	/**
	 * 向表中插入数据
	 * @param projectId 项目id
	 * @param values 数据
	 * @throws SQLException
	 */
	public void dispatchEvents(int projectId, List values) throws SQLException {
		String schema = describe(projectId);
		String columnSql = "";
		String values_alias = "";
		String sql = "";
		
		// Element i of values goes to column value(i+1) and to placeholder i+2, because
		// placeholder 1 is projectId. Example: values [a, b] give "INSERT INTO
		// s.project_table_value (projectId ,value1,value2) values (?,?,?);" with projectId, a and
		// b bound in that order. An empty list inserts only projectId.
		Object[] objects=new Object[values.size()];
		for(int i = 0 ; i< values.size() ; i ++){
			columnSql += ",value" + (i + 1);
			values_alias += ",?";
			objects[i] = values.get(i);
		}
		sql += "INSERT INTO " + schema + ".project_table_value";
		sql += " (projectId " + columnSql + ")";
		sql += " values (?" + values_alias + ");";
		
		Session session = null;
		Connection connection = null;
		PreparedStatement prepareStatement = null;
		try {
			session = openSession();
			connection = session.connection();
			
			prepareStatement = connection.prepareStatement(sql);
			prepareStatement.setObject(1, projectId);
			for(int i = 0, len=objects.length;i<len;i++)prepareStatement.setObject(2+i, objects[i]);
			prepareStatement.executeUpdate();
			session.beginTransaction().commit();
		} finally {
			closeResources(null, prepareStatement, connection, session);
		}
	}

	
	/**
	 * 查询出所有值
	 * @param list
	 * @param projectId
	 * @throws SQLException
	 */
	public void notifyListeners(List list , Integer projectId) throws SQLException{
		String schema = describe(projectId);
		String sql = "";
		sql += "SELECT * FROM " +schema+".project_table_value p WHERE projectId = ?" + ";";
		Session session = null;
		Connection connection = null;
		PreparedStatement prepareStatement = null;
		ResultSet resultSet = null;
		
		try {
			session = openSession();
			connection = session.connection();
			prepareStatement = connection.prepareStatement(sql);
			prepareStatement.setObject(1, projectId);
			resultSet = prepareStatement.executeQuery();
			
			// Only the first row is read, because the break ends the loop after one pass. Any
			// further rows for the project are ignored, and with no row the attributes keep their
			// current values. Each attribute reads column value<column_seq>, so its column_seq
			// must name an existing value column or getString throws.
			while(resultSet.next()){
				for(int i = 0; i < list.size();i ++){
					ProjectAttribute t = (ProjectAttribute )list.get(i);
					t.setValue(resultSet.getString("value" + t.getColumn_seq()));
				}
				break;
			}
		} finally {
			closeResources(resultSet, prepareStatement, connection, session);
		}
		
	}
	
	
	/**
	 * 更新某条记录
	 * @param map
	 * @param projectId
	 * @throws SQLException
	 */
	public void removeListeners(Map map , Integer projectId) throws SQLException{
		String schema = describe(projectId);
		String sql = "";
		String column_alias = "";
		List values = new ArrayList();
		
        // Each key must be a String holding a column number, and each value a String, or the casts
        // fail. The int from Integer.parseInt goes into the SQL text, not the raw key. Both lists
        // are filled in the same loop, so placeholders and values line up. Example:
        // {"2":"x","5":"y"} builds "value2=?,value5=?", binds x and y, and binds projectId last as
        // placeholder 3.
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            values.add((String)entry.getValue());

            column_alias += ",value" + Integer.parseInt((String) entry.getKey()) + "=?"; 
        }
        // Drops the leading comma. An empty map leaves nothing after SET, and the database rejects
        // the statement.
        if(column_alias.length() > 0){
        	column_alias = column_alias.substring(1);
        }
		sql += "UPDATE " + schema +".project_table_value" ;
		sql += " SET " + column_alias; //value1=?,value2=?,value3=? etc
		sql += " WHERE projectId =? ;";
		Session session = null;
		Connection connection = null;
		PreparedStatement prepareStatement = null;
		
		try {
        session = openSession();
        connection = session.connection();
        prepareStatement = connection.prepareStatement(sql);
        for(int i = 0 ; i < values.size();i++){
        	prepareStatement.setObject(i + 1, values.get(i));
        }
        prepareStatement.setObject(values.size() + 1 , projectId);
        prepareStatement.executeUpdate();
        session.beginTransaction().commit();
		} finally {
			closeResources(null, prepareStatement, connection, session);
		}
	
	}
	
	
}
