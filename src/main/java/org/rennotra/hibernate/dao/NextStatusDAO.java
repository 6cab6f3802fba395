/*
 * Reads and writes rows of the nextstatus table, which pairs an activity id with a status id, in
 * the schema that getDatabase picks for a database type. The batch insert and the delete run as
 * JDBC on a connection the caller supplies, while the lookup runs a native query through the
 * session from getSession. Failures are printed and reported as a false return or an empty list
 * rather than thrown.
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
import org.rennotra.hibernate.mapping.Nextstatus;

public class NextStatusDAO extends BaseDAO {

	
	public boolean addNextstatusSet(Nextstatus[] nextstatus, int batchSize,
			Integer databaseType, Connection connection) {
		PreparedStatement stmt = null;
		boolean flag = true;
		try {
			stmt = connection.prepareStatement("insert into " + getDatabase(databaseType.intValue()) 
					+ ".nextstatus(activityid,nextstatusid) values(?,?)");
			for (int i = 0; i < nextstatus.length; i++) {
				stmt.setInt(1, nextstatus[i].getActivity().getActivityid());
				stmt.setInt(2, nextstatus[i].getStatus().getStatusid());
				stmt.addBatch();
				// Every row joins the batch, but the batch is only sent when i is a nonzero
				// multiple of batchSize. With batchSize 3, the first send at i=3 carries four rows
				// (0 to 3), the send at i=6 carries three, and the call after the loop sends
				// whatever is left. batchSize must be positive, since i % 0 throws
				// ArithmeticException, which this method does not catch.
				if (i == 0 || i % batchSize != 0)
					continue;
				stmt.executeBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			// Only the statement is passed to closeResources; the connection is not, so it stays
			// the caller's to manage.
			closeResources(null, stmt, null, null);
		}
		return flag;
	}
	
	
	/**
	 * 获得下一留转状态集合
	 * @param activityId
	 * @return
	 */
	public List getNextStatusByActivityId(Integer activityId,Integer databaseType) {
		Session session = null;
		try {
			session = getSession();
			String hql = "select n.* from " + getDatabase(databaseType.intValue())
					+ ".nextstatus n where n.activityid = ?";
			// addEntity maps each row to a Nextstatus so that getStatus can be read from it below.
			// The returned list therefore holds statuses, not the link rows.
			List nextStatusList = session.createSQLQuery(hql)
			   .addEntity(Nextstatus.class).setInteger(0, activityId.intValue()).list();
			List result = new ArrayList();
			for (Iterator iterator = nextStatusList.iterator(); iterator.hasNext();) {
				Nextstatus nextstatus = (Nextstatus) iterator.next();
				result.add(nextstatus.getStatus());
			}
			return result;
		} catch (HibernateException e) {
			e.printStackTrace();			
		}
		return Collections.emptyList();
	}
	
	/**
	 * 根据活动编号删除数据
	 * 
	 * @param activityId
	 * @return
	 */
	public boolean removeNextStatusByActivityId(Integer activityId,Integer databaseType,Connection connection) {
		boolean result = false;
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement(
							"delete from " +getDatabase(databaseType.intValue())
							+ ".nextstatus where activityid = ?");
			stmt.setInt(1, activityId);
			// Success does not depend on the row count: an activity with no rows still returns
			// true.
			stmt.executeUpdate();
			result = true;
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		}finally{
			closeResources(null, stmt, null, null);
		}
		return result;
	}
}
