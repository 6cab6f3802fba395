/*
 * Writes and reads rttransitionto rows, each naming a route, a target kind stored as a byte, and a
 * target id. Inserts run as a JDBC batch on the caller's connection, and reads return mapped
 * Rttransitionto entities from a native Hibernate query.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Rttransitionto;

public class RttransitiontoDAO extends BaseDAO {


	public boolean addRttransitiontoSet(Rttransitionto[] rttransitionto,
			int batchSize, Integer databaseType, Connection connection) {
		PreparedStatement stmt = null;
		boolean flag = true;
		try {
			stmt = connection.prepareStatement("insert into " + getDatabase(databaseType.intValue())
							+ ".rttransitionto(routeid,target,targetid) values(?,?,?)");
			for (int i = 0; i < rttransitionto.length; i++) {
				stmt.setInt(1, rttransitionto[i].getRoute().getRouteid());
				// getTarget must not be null, since byteValue is called on it directly.
				stmt.setByte(2, rttransitionto[i].getTarget().byteValue());
				stmt.setInt(3, rttransitionto[i].getTargetid());
				stmt.addBatch();
				// The batch is sent at each nonzero multiple of batchSize, and the remainder goes
				// after the loop.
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
	 * 根据路线编号获得路线转向集合
	 * 
	 * @param routeId
	 * @return
	 */
	public List getRttransitiontoByRouteId(Integer routeId,
			Integer databaseType) {
		Session session = null;
		try {
			session = getSession();
			String hql = "select * from "
					+ getDatabase(databaseType.intValue())
					+ ".Rttransitionto where routeid = ?";
			// Unlike the previous-activity lookup, the mapped link entities are returned as they
			// are, not reduced to one of their fields.
			return session.createSQLQuery(hql).addEntity(Rttransitionto.class)
					.setInteger(0, routeId.intValue()).list();
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

}
