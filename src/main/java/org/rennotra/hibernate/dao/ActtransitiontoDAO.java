/*
 * Stores and loads the outgoing transitions of an activity. Each row ties an activity's primary
 * key to a target byte and a target id. Bulk inserts run as JDBC batches on the caller's
 * connection, in the database chosen by getDatabase, and lookups use a native query mapped back to
 * Acttransitionto entities.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Acttransitionto;

/**
 * 
 * @Class Name ActtransitiontoDAO
 */
public class ActtransitiontoDAO extends BaseDAO {
	/**
	 * 
	 * @param acttransitiontoArray
	 * @param batchNum
	 * @param ChildDBName
	 * @param conn
	 */
	public boolean addActtransitiontoSet(Acttransitionto[] acttransitiontoArray,
			int batchNum, Integer ChildDBName, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into "
					+ getDatabase(ChildDBName)
					+ ".acttransitionto(activityid,target,targetid) values(?,?,?)");

			for (int i = 0; i < acttransitiontoArray.length; i++) {
				// The activityid column takes the owning activity's primary key, not its
				// in-workflow id.
				pstmt.setInt(1, acttransitiontoArray[i].getActivity()
						.getActivityid());
				pstmt.setByte(2, acttransitiontoArray[i].getTarget());
				pstmt.setInt(3, acttransitiontoArray[i].getTargetid());
				pstmt.addBatch();
				// With batchNum 2, rows 0 to 2 are sent at i = 2 and rows 3 to 4 at i = 4.
				// batchNum must be positive.
				if (i != 0 && i % batchNum == 0) {
					pstmt.executeBatch();
				}
			}

			pstmt.executeBatch();
			return true;
		} catch (HibernateException e) {
			e.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Only the statement is closed, and the caller keeps ownership of the connection.
			try {
				if (pstmt!= null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 根据节点的activityid来得到流程节点流出的角色(Transitionto)
	 * 
	 * @param activityid
	 *            - 节点的activityid，注意，不是id
	 * @param ChildDBName
	 */
	public List getTransitiontoByActivityId(Integer activityid,
			Integer ChildDBName) {
		Session session = null;
		try {
			session = this.getSession();
			SQLQuery query = session.createSQLQuery(
					"select * from "
							+ getDatabase(ChildDBName) + ".Acttransitionto where activityid = ?")
					.addEntity(Acttransitionto.class);
			// Matches on the primary key activityid, which must be non-null for intValue.
			query.setInteger(0, activityid.intValue());
			return query.list();
		} catch (HibernateException e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

}
