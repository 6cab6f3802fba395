/*
 * Reads and writes the project table through the JDBC connection of a Hibernate session, moving
 * rows to and from TypedValueMap objects keyed by the FIELD_ constants. Each method opens its own
 * session and closes it in finally through closeResources. SQL errors are printed and become
 * false, an empty map or list, or 0. findPage counts the rows, pages them with computePaging and
 * stores the results in the shared static paging fields before it selects one slice. listAll uses
 * a Hibernate query instead of SQL.
 */
package com.allarel.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import com.allarel.store.TypedValueMap;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

public class ProjectDao extends AbstractDao{
	public static final int FIELD_ID			= 1;
	public static final int FIELD_NAME 			= 2;
	public static final int FIELD_PATH			= 3;
	public static final int FIELD_DESCRIPTION 	= 4;
	public static final int FIELD_PROJECT_ID	= 5;
	public static final int FIELD_USER_ID		= 6;

	ProjectDao(DataSource dataSource) {
	}

	/**
	 * The parameters follow the column order id, name, file_path, description, jbts_Project_Id,
	 * userid. The method returns true only when the insert reports at least one row.
	 */
	public boolean insert(TypedValueMap vm) {
		StringBuffer sb = new StringBuffer();

		Connection cn = null;
		PreparedStatement st = null;
		Session ses = null;

		try {
			ses = openSession();
			cn = ses.connection();
			sb.append("INSERT INTO ");
			sb.append("`project`(`id`,`name`,file_path,description,jbts_Project_Id,userid) VALUES(?,?,?,?,?,?);");
			st = cn.prepareStatement(sb.toString());

			// the name doubles as the id
			st.setString(1, vm.getString(FIELD_NAME));
			st.setString(2, vm.getString(FIELD_NAME));
			st.setString(3, vm.getString(FIELD_PATH));
			st.setString(4, vm.getString(FIELD_DESCRIPTION));
			st.setInt(5, vm.getInteger(FIELD_PROJECT_ID));
			st.setString(6, vm.getString(FIELD_USER_ID));
			if (st.executeUpdate()>0) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		} finally {
			closeResources(cn, ses);
		}
	}
	public boolean update(TypedValueMap vm){
		StringBuffer sb = new StringBuffer();
		Connection cn = null;
		PreparedStatement st = null;
		Session ses = null;
		try {
			ses = openSession();
			cn = ses.connection();
			sb.append("UPDATE ").append("`project`").append(" SET ");
			// The id is rewritten to the (new) name, as insert makes it.
			sb.append("`id` = ?,");
			sb.append("`name` = ?,");
			sb.append("file_path = ?,");
			sb.append("jbts_Project_Id = ?,");
			sb.append("description = ?,");
			sb.append("userid=?");
			sb.append(" WHERE ");
			sb.append("`id` = ?;");
			st=cn.prepareStatement(sb.toString());
			st.setString(1, vm.getString(FIELD_NAME));
			st.setString(2, vm.getString(FIELD_NAME));
			st.setString(3, vm.getString(FIELD_PATH));
			// Here the project id is parameter 4 and the description is parameter 5, the reverse
			// of their places in insert.
			st.setInt(4, vm.getInteger(FIELD_PROJECT_ID));
			st.setString(5, vm.getString(FIELD_DESCRIPTION));
			st.setString(6, vm.getString(FIELD_USER_ID));
			// The WHERE clause matches the old id from FIELD_ID, so renaming row "alpha" to "beta"
			// sets both id and name to "beta" where id is "alpha".
			st.setString(7, vm.getString(FIELD_ID));
			if (st.executeUpdate() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		} finally {
			closeResources(cn, ses);
		}
	}
	/**
	 * The id is compared as text through String.valueOf. The method returns false when no row has
	 * that id.
	 */
	public boolean delete(Serializable id){
		StringBuffer sb = new StringBuffer();

		Connection cn = null;
		PreparedStatement st = null;
		Session ses = null;

		try {
			ses = openSession();
			cn = ses.connection();
			sb.append("DELETE FROM ").append("`project`");
			sb.append(" WHERE ");
			sb.append("`id` = ?;");
			st = cn.prepareStatement(sb.toString());
			st.setString(1, String.valueOf(id));
			if (st.executeUpdate() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
			return false;
		} finally {
			closeResources(cn, ses);
		}
	}
	public ArrayList findPage(int pageNo) {
		Connection cn = null;
		Statement st = null;
		ResultSet rt = null;
		ArrayList result = new ArrayList();

		// Set before counting, so currentPage holds the requested page even when an empty table
		// makes the method return early.
		currentPage = pageNo;
		totalRows = countAll();
		if (totalRows == 0) {
			return result;
		}
		// With pageSize 10 and 25 rows, page 3 gives offset 20 and 5 rows, so the query ends in
		// limit 20,5.
		Integer pageInfo[] = computePaging(pageNo, totalRows);
		firstRow = pageInfo[0].intValue();
		pageRowCount = pageInfo[1].intValue();
		pageCount = pageInfo[2].intValue();
		currentPage = pageInfo[3].intValue();
		String sql = null;
		Session ses = null;
		try {
			ses = openSession();
			cn = ses.connection();
			st=cn.createStatement();
			sql = new StringBuilder("SELECT * FROM ").append("`project`").append(" limit ").append(pageInfo[0].intValue()).append(",")
					.append(pageInfo[1].intValue()).append(";").toString();
			rt = st.executeQuery(sql);
			while (rt.next()) {
				TypedValueMap vm = new TypedValueMap();
				// Column 5 (jbts_Project_Id) is not copied, so the maps in this list have no
				// FIELD_PROJECT_ID; only findById fills it.
				vm.put(FIELD_ID, 4, rt.getString(1));
				vm.put(FIELD_NAME, 4, rt.getString(2));
				vm.put(FIELD_PATH, 4, rt.getString(3));
				vm.put(FIELD_DESCRIPTION, 4, rt.getString(4));
				vm.put(FIELD_USER_ID, 4, rt.getString(6));
				result.add(vm);
			}
		} catch(SQLException sqle) {
			sqle.printStackTrace();
		}finally{
			closeResources(cn, ses);
		}
		return result;
	}
	/**
	 * All ids go through one prepared statement as a batch. The result is true only if no batch
	 * entry reports 0 rows, so one id that is not found gives false after the whole batch has run.
	 */
	public boolean deleteAll(Serializable[] ids){
		StringBuffer sb = new StringBuffer();
		Connection cn = null;
		PreparedStatement st = null;
		Session ses = null;
		try {
			ses = openSession();
			cn = ses.connection();

			sb.append("DELETE FROM ").append("`project`");
			sb.append(" WHERE ");
			sb.append("`id` = ?;");
			st = cn.prepareStatement(sb.toString());
			for (int i = 0; i < ids.length; i++) {
				st.setString(1, String.valueOf(ids[i]));
				st.addBatch();
			}
			int n[] = st.executeBatch();
			for (int i = 0; i < n.length; i++) {
				if (n[i] == 0) {
					return false;
				}
			}
			return true;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		} finally {
			closeResources(cn, ses);
		}
	}
	/**
	 * Returns an empty map, not null, when no row matches or the query fails. Only the first
	 * matching row is read.
	 */
	public TypedValueMap findById(Serializable id){
		TypedValueMap vm = new TypedValueMap();
		StringBuffer sb = new StringBuffer();

		Connection cn = null;
		PreparedStatement st = null;
		ResultSet rt = null;
		Session ses = null;

		try {
			ses = openSession();
			cn = ses.connection();
			sb.append("SELECT * FROM ").append("`project`");
			sb.append(" WHERE ");
			sb.append("`id` = ?;");

			st = cn.prepareStatement(sb.toString());
			st.setString(1, String.valueOf(id));
			rt = st.executeQuery();
			if (rt.next()) {
				vm.put(FIELD_ID, 4, rt.getString(1));
				vm.put(FIELD_NAME, 4, rt.getString(2));
				vm.put(FIELD_PATH, 4, rt.getString(3));
				vm.put(FIELD_DESCRIPTION, 4, rt.getString(4));
				vm.put(FIELD_PROJECT_ID, 1, Integer.valueOf(rt.getInt(5)));
				vm.put(FIELD_USER_ID, 4, rt.getString(6));
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}finally{
			closeResources(cn, ses);
		}
		return vm;
	}
	/**
	 * Reads every row in one query with no paging and leaves the static paging fields unchanged.
	 */
	public ArrayList findAll(){
		StringBuffer sb = new StringBuffer();
		Connection cn = null;
		PreparedStatement st = null;
		ResultSet rt = null;
		ArrayList result = new ArrayList();
		Session ses = null;

		try {
			ses = openSession();
			cn = ses.connection();
			sb.append("SELECT * FROM ");
			sb.append("project;");

			st = cn.prepareStatement(sb.toString());
			rt = st.executeQuery();

			while (rt.next()) {
				TypedValueMap vm = new TypedValueMap();
				vm.put(FIELD_ID, 4, rt.getString(1));
				vm.put(FIELD_NAME, 4, rt.getString(2));
				vm.put(FIELD_PATH, 4, rt.getString(3));
				vm.put(FIELD_DESCRIPTION, 4, rt.getString(4));
				vm.put(FIELD_USER_ID, 4, rt.getString(6));
				result.add(vm);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}finally{
			closeResources(cn, ses);
		}
		return result;
	}
	/**
	 * Queries the mapped entity ProjectTable, so the list holds entity objects rather than
	 * TypedValueMap. It returns null if the query throws, and an error on close is printed
	 * separately.
	 */
	public List listAll(){
		Session ses = HibernateSessionFactory.getSession();
		List l=null;
		try{
			l= ses.createQuery("from ProjectTable as p").list();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				ses.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return l;
	}
	/**
	 * Keeps the value from the last matching row. It returns 0 when no row has the id or when any
	 * exception occurs.
	 */
	public int findProjectId(String id){
		int jbtsProjectID = 0;
		Connection cn = null;
		PreparedStatement ppst = null;
		ResultSet rs = null;
		Session ses = null;
		try {
			ses = openSession();
			cn=ses.connection();
			ppst=cn.prepareStatement("select jbts_Project_Id  from `project` where `id`=?" );
			ppst.setString(1, String.valueOf(id));
			rs=ppst.executeQuery();
			while(rs.next()){
				jbtsProjectID = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeResources(cn, ses);
		}
		return jbtsProjectID;
	}
	/**
	 * Returns 0 on an SQL error, and findPage then treats the table as empty.
	 */
	private int countAll(){
		Connection cn = null;
		int count = 0;
		Session ses = null;
		try {
			ses = openSession();
			cn = ses.connection();
			Statement st=cn.createStatement();
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM `project`;");
			rs.next();
		    count = rs.getInt(1);
		}catch (SQLException sqle) {
			sqle.printStackTrace();
		}finally {
			closeResources(cn, ses);
		}
		return count;
	}
}
