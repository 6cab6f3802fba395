/*
 * Loads all ProjectTable entities through HQL and prunes a project list down to the projects whose
 * testcenter_<id> schema exists in the database. findAllProjects gets its own session directly
 * from the session factory. removeProjectsWithoutSchema reuses one prepared information_schema
 * query for every project and edits the caller's list in place.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

@SuppressWarnings("unchecked")
public class ProjectTableDao extends BaseDao{
	/**
	 * Find  list of all projects
	 * 
	 * @return List
	 */
	public List findAllProjects() {
		// Any exception is printed and swallowed, so a failed query leaves the caller with null
		// rather than an empty list.
		Session session = null;
		List results = null;
		
		try {
			session = HibernateSessionFactory.getSession();
			Query query = session.createQuery("from ProjectTable p");
			results = query.list();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if(session != null){
				session.close();
			}
		}
		return results;
	}
	
	// 去掉数据库中没有对应schema的项目
	@SuppressWarnings("rawtypes")
	public void removeProjectsWithoutSchema(List list) {
		Session session = null;
		Connection connection = null;
		PreparedStatement preparedQuery = null;
		ResultSet resultSet = null;
		try {
			session = openSession();
			connection = session.connection();
			
			// count(*) returns exactly one row, holding 0 when the schema is absent; the else
			// branch below also removes the project if no row comes back.
			preparedQuery = connection.prepareStatement("select count(*) from information_schema.SCHEMATA where schema_name = ?");
			String schema = null;
			
			// 为每一个项目检查 testcenter_xxx 的schema
			for (int i = 0; i < list.size(); i++) {
				ProjectTable projectTable = (ProjectTable) list.get(i);
				// 判断数据库是否存在该项目的schema
				schema = "testcenter_" + projectTable.getId();
				preparedQuery.setString(1, schema);
				resultSet = preparedQuery.executeQuery();

				if(resultSet.next()){
					int schemaCount = resultSet.getInt(1);
					// list.remove(i--) removes the element at i and steps i back, so the next pass
					// checks the element that slid into position i and none is skipped. Example:
					// for [A, B] where A has no schema, A is removed, i goes from 0 to -1 and then
					// 0, and B is checked.
					if(schemaCount == 0){
						//移除该项目
						list.remove(i--);
					}
				}else{
					list.remove(i--);
				}
				
			}
			
		} catch (SQLException e){
			// SQL errors are printed and not rethrown, so a failure part way through leaves the
			// list only partly pruned.
			e.printStackTrace();
		} finally {
			try {
				this.closeResources(resultSet, preparedQuery, connection, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}
}
