/*
 * Stores and reads the statuses of a workflow in the status table of the schema getDatabase picks.
 * The batch insert and the map lookup use a JDBC connection the caller owns, while the list lookup
 * returns Hibernate-mapped Status entities from a native query. Errors are printed and turned into
 * false or an empty collection.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Status;

public class StatusDAO extends BaseDAO {

	/**
	 * 批量添加状态
	 * 
	 * @param status
	 * @param batchSize
	 * @param databaseType
	 * @param connection
	 */

	public boolean addStatusSet(Status[] status, int batchSize,
			Integer databaseType, Connection connection) {
		PreparedStatement stmt = null;
		boolean flag = true;
		try {
			stmt = connection.prepareStatement("insert into " + getDatabase(databaseType.intValue())
					+ ".status(id,name,workflowid) values(?,?,?)");
			for (int i = 0; i < status.length; i++) {
				stmt.setInt(1, status[i].getId());
				// A missing name is bound with setNull and the VARCHAR type, so the column
				// receives SQL NULL.
				if (status[i].getName() == null) {
					stmt.setNull(2, Types.VARCHAR);
				} else {
					stmt.setString(2, status[i].getName());
				}				
				stmt.setInt(3, status[i].getWorkflow().getWorkflowid());
				stmt.addBatch();
				// The batch is sent at each nonzero multiple of batchSize, with a final send after
				// the loop for the rest.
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
	 * 根据工作流编号查找
	 * 
	 * @param workflowId
	 * @return
	 */
	public List getStatusByWorkflowId(Integer workflowId, Integer databaseType) {
		Session session = null;
		try {
			session = getSession();
			String hql = "select * from " + getDatabase(databaseType.intValue())
					+ ".Status where workflowId = ?";
			return session.createSQLQuery(hql).addEntity(Status.class)
					.setInteger(0, workflowId.intValue()).list();
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

	/**
	 * get status Map by WorkflowId.
	 * 
	 * @param workflowId
	 * @param databaseType
	 * @param connection
	 * @return
	 */
	public Map getStatusMapByWorkflowId(Integer workflowId,
			Integer databaseType, Connection connection) {
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement("select * from "
					+ getDatabase(databaseType.intValue())
					+ ".Status where workflowid = ?");			
			stmt.setInt(1, workflowId);
			rst = stmt.executeQuery();
			Map result = new HashMap();
			while (rst.next()) {
				Status status = new Status();
				status.setStatusid(rst.getInt("statusid"));
				status.setId(rst.getInt("id"));
				status.setName(rst.getString("name"));
				// The map is keyed by the id column, and statusid is kept on each value.
				// workflowid is not copied into the Status objects, and a repeated id keeps only
				// the later row.
				result.put(status.getId(), status);
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				// The result set is closed before the statement. If closing it fails, the error is
				// printed and the statement is still closed.
				if (rst != null)
					rst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(null, stmt, null, null);
		}
		// An empty, immutable map is returned on SQLException, which looks the same to callers as
		// a workflow with no statuses.
		return Collections.emptyMap();
	}

}
