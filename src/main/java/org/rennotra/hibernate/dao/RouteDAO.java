/*
 * Stores and reads workflow routes. Single saves go through the Hibernate session and are flushed
 * at once. Batch inserts and the keyed lookup run as JDBC on a connection the caller owns, and a
 * native query returns mapped Route entities for one workflow. The keyed lookup builds Route
 * objects by hand from column names instead of through the Hibernate mapping.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Route;

public class RouteDAO extends BaseDAO {


	public void addRoute(Route route) {
		Session session = null;
		try {
			session = getSession();
			session.save(route);
			session.flush();
		} catch (HibernateException e) {
			e.printStackTrace();
		}

	}

	public boolean addRouteSet(Route[] route, int batchSize,
			Integer databaseType, Connection connection) {
		PreparedStatement stmt = null;
		boolean flag = true;
		try {
			stmt = connection.prepareStatement("insert into " + getDatabase(databaseType.intValue()) 
					+ ".route(id,name,workflowid) values(?,?,?)");
			for (int i = 0; i < route.length; i++) {
				stmt.setInt(1, route[i].getId());
				stmt.setString(2, route[i].getName());
				// Each route must carry a workflow, because its workflowid fills the third column.
				stmt.setInt(3, route[i].getWorkflow().getWorkflowid());
				stmt.addBatch();
				// A send happens at each nonzero multiple of batchSize, and the call after the
				// loop sends the rest.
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
	 * 根据工作流编号获得路线集合
	 * 
	 * @param workflowId
	 * @return
	 */
	public List getRouteByWorkflowId(Integer workflowId, Integer databaseType) {
		Session session = null;
		try {
			session = getSession();
			// This query names Route with no getDatabase prefix, so databaseType does not change
			// which table is read.
			String hql = "select * from Route where workflowId = ?";
			Query query = session.createSQLQuery(hql).addEntity(Route.class);
			query.setInteger(0, workflowId.intValue());
			return query.list();
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

	/**
	 * get Route Map by workflow ID.
	 * 
	 * @param workflowId
	 * @param databaseType
	 * @return
	 */
	public Map getRouteMapByWorkflowId(Integer workflowId, Integer databaseType,Connection connection) {
		ResultSet rst  = null;
		PreparedStatement stmt = null;
		try {
			 stmt = connection.prepareStatement("select * from " +getDatabase(databaseType.intValue()) 
					+ ".Route where workflowId = ?");			
			stmt.setInt(1, workflowId);
			rst = stmt.executeQuery();
			Map result = new HashMap();
			while (rst.next()) {
				Route route = new Route();
				route.setRouteid(rst.getInt("routeid"));
				route.setId(rst.getInt("id"));
				route.setName(rst.getString("name"));
				route.setWorkflowId(rst.getInt("workflowid"));
				// The map is keyed by the id column, not routeid, so two rows sharing an id leave
				// only the later one. The workflow is stored as a plain id through setWorkflowId.
				result.put(route.getId(), route);
			}
			// The statement is closed below, which also closes its result set. The connection
			// belongs to the caller.
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(null, stmt, null, null);
		}
		// An empty, immutable map comes back on SQLException, so callers cannot tell a failure
		// from a workflow with no routes.
		return Collections.emptyMap();
	}
}
