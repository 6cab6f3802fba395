/*
 * Stores and reads the links between an activity and the activities that come before it. Single
 * links are saved through the Hibernate session, bulk links go in as JDBC batches on the caller's
 * connection, and predecessors are looked up with a native query that maps rows back to entities
 * and returns each link's source activity.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Actpriviousactivity;

public class ActpriviousactivityDAO extends BaseDAO {
	public ActpriviousactivityDAO() {

	}

	public void addActpriviousactivity(Actpriviousactivity actpriviousactivity) {
		Session session = null;
		try {
			session = this.getSession();
			// The returned identifier is not used, and a HibernateException is only printed.
			Object o = session.save(actpriviousactivity);
		} catch (HibernateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param acpriviousactivityArray
	 * @param batchNum
	 * @param ChildDBName
	 * @param conn
	 * @return
	 */
	public boolean addActpriviousactivitySet(
			Actpriviousactivity[] acpriviousactivityArray, int batchNum,
			Integer ChildDBName, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into "
					+ getDatabase(ChildDBName)
					+ ".actpriviousactivity(routeid,activityid) values(?,?)");

			for (int i = 0; i < acpriviousactivityArray.length; i++) {
				// routeid takes the source activity's primary key and activityid the target's, so
				// a lookup by activityid returns the links leading into that activity.
				pstmt.setInt(1, acpriviousactivityArray[i].getSrcactivity()
						.getActivityid());
				pstmt.setInt(2, acpriviousactivityArray[i].getTaractivity()
						.getActivityid());
				pstmt.addBatch();
				// Batches are sent at each positive multiple of batchNum, with the remainder sent
				// after the loop. batchNum must be positive, or i % batchNum throws.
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

	/**
	 * 获得先期节点
	 * 
	 * @param activityid
	 * @param ChildDBName
	 * @return
	 */
	public List getPriviousActivityByActivityId(Integer activityid,
			Integer ChildDBName) {
		Session session = null;
		List priviousActivities = null;
		try {
			session = this.getSession();
			SQLQuery query = session.createSQLQuery(
					"select * from "
							+ getDatabase(ChildDBName) + ".Actpriviousactivity where activityid = ?")
					.addEntity(Actpriviousactivity.class);
			// activityid must be non-null, because intValue would throw a NullPointerException.
			query.setInteger(0, activityid.intValue());
			priviousActivities = query.list();
			// Returns the source activities of the matched rows, not the link rows themselves.
			List targetActivities = new ArrayList();
			for (Iterator iterator = priviousActivities.iterator(); iterator
					.hasNext();) {
				Actpriviousactivity actpriviousactivity = (Actpriviousactivity) iterator
						.next();
				targetActivities.add(actpriviousactivity.getSrcactivity());
			}
			return targetActivities;
		} catch (HibernateException e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

}
