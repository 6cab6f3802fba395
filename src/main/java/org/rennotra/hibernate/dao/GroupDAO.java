/*
 * Saves and loads user groups. Single saves and lookups by primary key go through the Hibernate
 * session, and bulk inserts run as JDBC batches into the group table of the database chosen by
 * ChildDBName.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Group;

/**
 * 
 * @Class Name GroupDAO
 */
public class GroupDAO extends BaseDAO {
	public GroupDAO() {
	}

	public void addGroup(Group group) {
		Session session = null;
		try {
			session = this.getSession();
			Object o = session.save(group);
		} catch (HibernateException e) {
			e.printStackTrace();
		}
	}

	public boolean addGroupSet(Group[] groupArray, int batchNum,
			Integer ChildDBName, Connection conn) {
		PreparedStatement pstmt = null;
		try {

			// Uses the caller's connection, like the other batch methods.
			pstmt = conn.prepareStatement("insert into "
					+ getDatabase(ChildDBName)
					+ ".`group`(groupid,name) values(?,?)");

			for (int i = 0; i < groupArray.length; i++) {
				// groupid is taken from each object, so the database does not assign the keys in
				// this batch.
				pstmt.setInt(1, groupArray[i].getGroupid());
				pstmt.setString(2, groupArray[i].getName());
				pstmt.addBatch();
				// Rows are sent at each positive multiple of batchNum, with the remainder sent
				// after the loop. batchNum must be positive.
				if (i != 0 && i % batchNum == 0) {
					pstmt.executeBatch();
				}
			}

			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeAll(null, pstmt, null, null);
		}

	}

	public Group getGroupById(Integer id) {
		Session session = null;
		try {
			session = this.getSession();
			// session.get returns null when no group has this id, which is the same value returned
			// after a HibernateException, so null alone does not tell the two cases apart.
			return (Group) session.get(Group.class, id);

		} catch (HibernateException e) {
			e.printStackTrace();
			return null;
		}
	}
}
