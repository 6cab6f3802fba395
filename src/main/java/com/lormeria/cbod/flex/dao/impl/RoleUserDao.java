/*
 * Maintains role-to-user assignments in a per-project roleuser table and reads roles back with
 * their users as a tree. updateRoleUsers opens a Hibernate session and turns off autocommit on its
 * JDBC connection. It can rename the user on the role's rows, then rewrites argument values for
 * two argument types, and commits everything as one transaction that rolls back on failure. The
 * two listing methods take a connection from the caller, join role with roleuser, and fold the
 * ordered rows into RoleNode objects that hold UserNode children.
 */
package com.lormeria.cbod.flex.dao.impl;

import org.apache.log4j.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.hibernate.Session;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.RoleNode;
import com.ralrivo.tc.model.UserNode;
import com.lormeria.cbod.flex.api.DataPortDao;

public class RoleUserDao extends UserScopedDao implements DataPortDao{
	Logger log = Logger.getLogger(RoleUserDao.class);
	
	/**
	 * Callers pass the role's earlier user name as lastUserName and the new one as currUserName,
	 * and each list holds String[] pairs of {argName, argValue}. funcModuleList is written with
	 * argType 0 and moduleList with argType 1. Both writes match rows by the new name, so the
	 * rename must run first.
	 */
	public void updateRoleUsers(String roleName, String currUserName, String lastUserName, List funcModuleList, List moduleList, Integer projectId) throws Exception{
		
		Connection connect = null;
		Session session = null;
		try {
			session = openSession();
			connect = session.connection();
			connect.setAutoCommit(false);
			// The rename runs only when the names differ, and the argument updates below find rows
			// under currUserName only once it has run.
			if(!currUserName.equals(lastUserName)){
				renameRoleUsername(roleName, lastUserName, currUserName, connect, projectId);
			}
			
			updateRoleArgs(connect, roleName, currUserName, funcModuleList, 0, projectId.intValue());
			updateRoleArgs(connect, roleName, currUserName, moduleList, 1, projectId.intValue());
			
			// This commit covers the rename and both batches. Any exception before it reaches the
			// catch, which rolls all three back and rethrows.
			connect.commit();
		} catch (Exception e) {
			connect.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeResources(null, null, connect, session);
		}
	}
	
	/**
	 * Sets username to the third argument on rows whose username equals the second, for one role
	 * and project. updateRoleUsers passes the old name second and the new name third, so old 'bob'
	 * and new 'rob' turn bob's rows for the role into rob's. It does not commit; the caller's
	 * transaction does.
	 */
	public void renameRoleUsername(String roleName, String currUserName, String lastUserName, Connection connect, Integer projectId) throws Exception{
		PreparedStatement st = null;
		try {
			String schema = describe(projectId);
			String renameSql = "Update "+schema+".roleuser set username = ? where username = ? and rolename = ? and project_Id= ?";
			log.debug(renameSql);
			st = connect.prepareStatement(renameSql);
			st.setString(1, lastUserName);
			st.setString(2, currUserName);
			st.setString(3, roleName);
			st.setInt(4, projectId);
			st.execute();
		} finally{
			closeResources(null, st, null, null);
		}
	}
	
	/**
	 * Adds one batched update per list entry, using arg[0] to match argName and arg[1] as the new
	 * argValue. A null list writes nothing. Entries that match no roleuser row change nothing,
	 * since nothing is inserted.
	 */
	protected void updateRoleArgs(Connection connect, String roleName, String lastUserName, List argList, int argType, int projectId) throws Exception{
		PreparedStatement prepStmt = null;
		try {
			if(argList == null)
				return;
			String schema = "testcenter_"+projectId;
			StringBuffer sql = new StringBuffer();
			sql.append("update ").append(schema).append(".roleuser set argValue = ? where roleName = ? and userName = ? and argType = ? and argName = ? and project_Id = ?");
			log.debug(sql.toString());
			prepStmt = connect.prepareStatement(sql.toString());
			for (Iterator ita = argList.iterator(); ita.hasNext();) {
				// Each element must be a String[] with at least two entries, or the cast or the
				// index throws and the whole batch is abandoned.
				String[] arg = (String[]) ita.next();
				prepStmt.setString(1, arg[1]);
				prepStmt.setString(2, roleName);
				prepStmt.setString(3, lastUserName);
				prepStmt.setInt(4, argType);
				prepStmt.setString(5, arg[0]);
				prepStmt.setInt(6, projectId);
				prepStmt.addBatch();
			}
			prepStmt.executeBatch();
		} finally{
			closeResources(null, prepStmt, null, null);
		}
	}
	
	/**
	 * Returns each role in the project with the users bound to it, optionally filtered by keyword.
	 * projectId is parsed from a string, so a non-numeric value ends in the generic catch and an
	 * empty Vector comes back.
	 */
	public Vector listRolesByKeyword(Connection connect, String username, String projectId) {
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		Vector tempVec = new Vector();
		StringBuffer sql = new StringBuffer();
		try {
			int pid = Integer.parseInt(projectId);
			sql.append("SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,")
				   .append("A.loginTable loginTable,A.LOGOUTNAME logoutName,")
				   .append("A.logoutTable logoutTable,B.STATE state FROM ")
				   .append("testcenter_"+pid).append(".role A,")
				   .append("testcenter_"+pid).append(".roleuser B ")
				   .append("WHERE A.PROJECT_ID='"+pid+"'");
			
			// A non-empty username adds two LIKE placeholders that match the role name or the user
			// name. A null username also passes this test and is bound as '%null%'.
			if(!"".equals(username)){
                sql.append(" and (a.name like ? or b.username like ?)");         
			}

			// The first half of the UNION keeps joined rows whose ARGTYPE is bound to 2 below. The
			// second half adds roles that have no roleuser rows, with a NULL user name and state
			// 0, and ignores the keyword, so such roles are always listed. ORDER BY NAME keeps
			// each role's rows together, which the grouping loop relies on.
			sql.append(" and B.PROJECT_ID='"+pid+"'").append(" and A.NAME = B.ROLENAME AND B.ARGTYPE=?")
			   .append(" UNION select NAME,NULL uname,loginName,loginTable,")
			   .append("LOGOUTNAME,logoutTable,0 FROM testcenter_"+pid+".role")
			   .append(" where PROJECT_ID='"+pid+"'")
			   .append(" and not exists (select 1 from testcenter_"+pid+".roleuser C ")
			   .append("WHERE NAME = C.ROLENAME and C.PROJECT_ID='"+pid+"')")
			   .append(" ORDER BY NAME,uname");
			prepstmt = connect.prepareStatement(sql.toString());
	
			// Placeholder positions shift with the keyword: ARGTYPE is placeholder 3 when a
			// keyword is bound and 1 when it is not.
			int index = 1;
			if (!"".equals(username)) {
				prepstmt.setString(index++, new StringBuilder(String.valueOf('%')).append(username).append('%').toString());
				prepstmt.setString(index++, new StringBuilder(String.valueOf('%')).append(username).append('%').toString());
			}
			
			prepstmt.setInt(index, 2);
			
			System.out.println("sql:" + sql.toString());
			
			rs = prepstmt.executeQuery();
			RoleNode rt = null;
			UserNode ut;
			while (rs != null && rs.next()) {
				// A new RoleNode starts whenever the name changes, compared ignoring case. For
				// example, rows (admin, alice), (admin, bob), (guest, NULL) give admin with two
				// users and guest with none.
				if(rt == null || !rt.getName().equalsIgnoreCase(rs.getString(1))){
					rt = new RoleNode();
					rt.setName(rs.getString("name"));
					// Role columns go into node fields with other names: loginName as description,
					// logoutName as url, loginTable as icon name and logoutTable as permissions.
					rt.setDescription(rs.getString("loginName"));
					rt.setUrl(rs.getString("logoutName"));
					rt.setIconName(rs.getString("loginTable"));
					rt.setPermissions(rs.getString("logoutTable"));

					tempVec.add(rt);
				}					

				// Rows from the second UNION half carry no user name, so they create the role but
				// add no UserNode.
				if(rs.getString(2) == null || rs.getString(2).equals(""))
					continue;
				ut = new UserNode(rt, rs.getString(2));
				ut.setRank(rs.getInt("state"));
				rt.add(ut);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				prepstmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}

		}
		return tempVec;
	}
	

	/**
	 * 列出所有的角色列表
	 * 
	 * @param connect
	 *            数据库连接
	 * @param username
	 *            关键字
	 */
	public Vector listRoles(Connection connect, String username, Integer projectId) {
		String schema = describe(projectId);
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		Vector tempVec = new Vector();
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,")
				   .append("A.loginTable loginTable,A.LOGOUTNAME logoutName,")
				   .append("A.logoutTable logoutTable,B.STATE state FROM ")
				   .append(schema+".role A,")
				   .append(schema+".roleuser B ")
				   .append("WHERE A.PROJECT_ID='"+projectId+"'");
			
			if(!"".equals(username)){
                sql.append(" and (a.name like ? or b.username like ?)");         
			}

			sql.append(new StringBuilder(" and B.PROJECT_ID=").append(projectId).append(" and A.NAME = B.ROLENAME AND B.ARGTYPE=?").toString())
			   .append(" UNION select NAME,NULL uname,loginName,loginTable,")
			   .append("LOGOUTNAME,logoutTable,0 FROM "+schema+".role")
			   .append(" where PROJECT_ID="+projectId)
			   .append(" and not exists (select 1 from "+schema+".roleuser C ")
			   .append("WHERE NAME = C.ROLENAME and C.PROJECT_ID="+projectId+")")
			   .append(" ORDER BY NAME,uname");
			prepstmt = connect.prepareStatement(sql.toString());
	
			int index = 1;
			if (!"".equals(username)) {
				prepstmt.setString(index++, new StringBuilder(String.valueOf('%')).append(username).append('%').toString());
				prepstmt.setString(index++, new StringBuilder(String.valueOf('%')).append(username).append('%').toString());
			}
			
			// ARGTYPE 2 lands at placeholder 3 or 1 depending on whether the keyword was bound.
			prepstmt.setInt(index, 2);
			
			log.debug(sql);
			
			rs = prepstmt.executeQuery();
			RoleNode rt = null;
			UserNode ut;
			while (rs != null && rs.next()) {
				if(rt == null || !rt.getName().equalsIgnoreCase(rs.getString(1))){
					rt = new RoleNode();
					rt.setName(rs.getString("name"));
					rt.setDescription(rs.getString("loginName"));
					rt.setUrl(rs.getString("logoutName"));
					rt.setIconName(rs.getString("loginTable"));
					rt.setPermissions(rs.getString("logoutTable"));

					tempVec.add(rt);
				}					

				if(rs.getString(2) == null || rs.getString(2).equals(""))
					continue;
				ut = new UserNode(rt, rs.getString(2));
				ut.setRank(rs.getInt("state"));
				rt.add(ut);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				prepstmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}

		}
		return tempVec;
	}

}
