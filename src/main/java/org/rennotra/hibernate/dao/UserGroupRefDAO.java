/*
 * Links users to groups through the usergroupref table. Single links are saved through the
 * Hibernate session, batches are inserted with JDBC on the caller's connection, and a JDBC join
 * returns the group ids of one user.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Usergroupref;

public class UserGroupRefDAO extends BaseDAO {

	
	public void addUsergroupref(Usergroupref usergroupref) {
		Session session = null;
		
		try {
			session = getSession();
			session.save(usergroupref);
		} catch (HibernateException e) {
			e.printStackTrace();
		} 
	}

	public boolean addUsergrouprefSet(Usergroupref[] usergroupref,
			int batchSize, Connection connection) {
		PreparedStatement stmt = null;
		boolean result = true;
		try {
			 stmt = connection.prepareStatement(
					"insert into usergroupref(userid,groupid) values(?,?)");
			for (int i = 0; i < usergroupref.length; i++) {
				stmt.setInt(1, usergroupref[i].getUser().getUserid());
				stmt.setInt(2, usergroupref[i].getGroup().getGroupid());
				stmt.addBatch();
				// The batch is sent at each nonzero multiple of batchSize, and the call after the
				// loop sends the rest.
				if (i == 0 || i % batchSize != 0)
					continue;
				stmt.executeBatch();
			}
			stmt.executeBatch();		
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally{
			closeResources(null, stmt, null, null);
		}
		return result;
	}

	/**查询用户所属的用户组
	 * @param userId
	 * @param dbType
	 * @param connection
	 * @return
	 */
	public List getGroupByUserId(Integer userId, Integer dbType, Connection connection) {
		PreparedStatement ps = null;
		ResultSet ss  = null;
		List list = new ArrayList();
		try {
			// The inner join with the user table means links whose userid has no user row are not
			// returned.
			ps = connection.prepareStatement("SELECT groupid FROM " + getDatabase(dbType.intValue())
					+ ".usergroupref a inner join " + getDatabase(dbType.intValue())+".user b " +
					"on a.userid =b.userid where a.userid = ?");
			ps.setInt(1, userId);
			ss = ps.executeQuery();
			while (ss.next()) {
				// Group ids are read with getString, so callers receive a list of String values,
				// not integers.
				list.add(ss.getString(1));
			}
			return list;
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeResources(ss, ps, null, null);
		}
		// On SQLException the partly filled list is dropped and an empty, immutable list is
		// returned instead.
		return Collections.emptyList();
	}
}
