/*
 * Maintains the rtpriviousactivity link table, which pairs a route id with an activity id. Batch
 * inserts use a caller-supplied JDBC connection. The lookup maps rows to Rtpriviousactivity
 * entities through a native Hibernate query and returns the linked activities for one route.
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
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Rtpriviousactivity;

public class RtpriviousactivityDAO extends BaseDAO {


	public boolean addRtpriviousactivitySet(
			Rtpriviousactivity[] rtpriviousactivity, int batchSize,
			Integer databaseType, Connection connection) {
		PreparedStatement stmt = null;
		boolean flag = true;
		try {
			stmt = connection.prepareStatement("insert into " + getDatabase(databaseType.intValue())
					+ ".rtpriviousactivity(routeid,activityid) values(?,?)");
			for (int i = 0; i < rtpriviousactivity.length; i++) {
				// Each element must have both its route and its activity set, because their ids
				// fill the two columns.
				stmt.setInt(1, rtpriviousactivity[i].getRoute().getRouteid());
				stmt.setInt(2, rtpriviousactivity[i].getActivity()
						.getActivityid());
				stmt.addBatch();
				// The batch is sent at each nonzero multiple of batchSize; the call after the loop
				// flushes the remainder.
				if (i == 0 || i % batchSize != 0)
					continue;
				stmt.executeBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			closeResources(null, stmt, null, null);
		}
		return flag;
	}

	/**
	 * 根据路线编号获得前一活动集合
	 * 
	 * @param routeId
	 * @return
	 */
	public List getPriviousActivityByRouteId(Integer routeId, Integer databaseType) {
		Session session = null;
		try {
			session = getSession();
			String hql = "select * from " + getDatabase(databaseType.intValue())
					+ ".Rtpriviousactivity where routeid = ?";
			List rtpriviousactivityList = session.createSQLQuery(hql)
					.addEntity(Rtpriviousactivity.class).setInteger(0, routeId.intValue()).list();
			List result = new ArrayList();
			for (Iterator iterator = rtpriviousactivityList.iterator(); iterator.hasNext();) {
				Rtpriviousactivity rtpriviousactivity = (Rtpriviousactivity) iterator.next();
				// Only the activity of each link is kept, so the result lists activities in query
				// order. An activity linked twice appears twice.
				result.add(rtpriviousactivity.getActivity());
			}
			return result;
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

}
