/*
 * Persists roles in the sw_role table and looks them up. It mixes Hibernate session calls (save,
 * get, and the session's own JDBC connection for clearing the table) with plain JDBC on a
 * caller-supplied connection for the batch insert and the user-to-role lookup. Errors are printed,
 * and callers then see null or false; addRole reports nothing at all.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mypack.DBconfig;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Role;

public class RoleDAO extends BaseDAO {

	
	/**
	 * 添加角色
	 * 
	 * @param role
	 */
	public void addRole(Role role) {
		Session session = null;
		try {
			session = getSession();
			session.save(role);
		} catch (HibernateException e) {
			e.printStackTrace();
		} 

	}

	public boolean addRoleSet(Role[] role, int batchSize, Connection connection) {
		java.sql.PreparedStatement stmt = null;
		boolean flag = true;
		try {
			// The table name has no getDatabase prefix here, so it resolves against the
			// connection's current schema.
			String sql = "insert into sw_role(roleid,name) values(?,?)";
			stmt = connection.prepareStatement(sql);
			for (int i = 0; i < role.length; i++) {
				stmt.setInt(1, role[i].getRoleid());
				stmt.setString(2, role[i].getName());
				stmt.addBatch();
				// This is the same batching rule as the other bulk inserts: a send at each nonzero
				// multiple of batchSize, then one after the loop for the remainder.
				if (i == 0 || i % batchSize != 0)
					continue;
				stmt.executeBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			closeResources(null, stmt, null, null);
		}
		return flag;

	}

	/**
	 *通过ID获取角色
	 * 
	 * @param roleId
	 * @return
	 */
	public Role getRoleById(Integer roleId) {
		Session session = null;
		try {
			session = getSession();
			return (Role) session.get(Role.class, roleId);
		} catch (HibernateException e) {
			e.printStackTrace();
		} 
		return null;
	}

	/**
	 *通过用户ID获取角色
	 * 
	 * @param userId
	 * @param databaseType
	 * @param databaseId
	 * @param connection
	 * @return
	 */
	public Role getRoleByUserId(Integer userId, Integer databaseType,Integer databaseId,
			Connection connection) {
		Role role = null;
		PreparedStatement stmt = null;
		ResultSet rset  = null;
		try {
			// Both tables are qualified with getDatabase(databaseId), not with databaseType. The
			// subquery finds the user's roleId, and the outer query reads that role.
			stmt = connection.prepareStatement("select * from "
			+getDatabase(databaseId.intValue()) +".sw_role where roleId in (select roleId from "
			+getDatabase(databaseId.intValue()) +".user where userid = ?)");
			stmt.setInt(1, userId);
			rset  = stmt.executeQuery();
			// Only the first matching row is used, and columns are read by position, so sw_role's
			// first two columns must be roleid and name. When nothing matches, the method returns
			// null.
			if (rset.next()) {
				role = new Role();
				role.setRoleid(rset.getInt(1));
				role.setName(rset.getString(2));				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeResources(rset, stmt, null, null);
		}
		return role;
	}
	
	/**清空角色表
	 * @return
	 */
	public boolean deleteAllRole() {
		Session session = null;
		java.sql.Connection con = null;
		String sql = "";
		Statement ss= null;
		try {
			session = getSession();
			con = session.connection();
			ss=con.createStatement();
			// When DBconfig.db_name is "mysql" the table is cleared with TRUNCATE; any other value
			// uses a plain delete. Either way every row of sw_role is removed.
			if (DBconfig.db_name.equals("mysql")) {
				sql = "TRUNCATE table sw_role;";
			} else {
				sql = "delete from sw_role";
			}
			ss.executeUpdate(sql);
			return true;
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if (ss != null)ss.close();
				// The connection taken from the session is closed here along with the statement.
				if (con != null)con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a caught exception; success returns true from inside the try.
		return false;
	}
}
