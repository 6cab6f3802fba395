/*
 * Reads components and their constraint rules for a project from tables qualified by
 * describe(projectId). listComponents maps rows onto ComponentBean through a Hibernate native
 * query. listConstraints reads rows into string arrays through a JDBC connection that the caller
 * supplies. buildArguments opens its own session, passes that session's connection to
 * listConstraints and turns each constraint row into an Argument named after the given prefix.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.testcenter.util.CommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class ComponentDao2 extends UserScopedDao {
	Logger logger = Logger.getLogger(ComponentDao2.class);

	@SuppressWarnings("unchecked")
	public List listComponents(Integer parentId, Integer projectId) {
		Session session = null;
		List componentList = Collections.emptyList();
		String sql = "";
		try {
			session = this.openSession();
			// Only the ids are bound as parameters; the same projectId both picks the table
			// qualifier and filters the rows.
			sql = "select * from " + describe(projectId) + ".component p where p.parent_Id = ? and p.project_Id = ?";
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity(ComponentBean.class);
			query.setInteger(0, parentId);
			query.setInteger(1, projectId);
			componentList = query.list();
		} finally {
			closeSession(session);
		}
		return componentList;
	}

	/**
	 * The connection belongs to the caller and is not closed here; the finally block releases only
	 * the result set and the statement.
	 */
	public List listConstraints(Integer componentId, Integer projectId, Connection connection) throws SQLException {
		PreparedStatement pStatement = null;
		ResultSet rSet = null;
		List constraintList = new ArrayList();
		try {
			String str = "select pk_id ,target_field,paramValue,read_only_marking,description ";
			pStatement = connection.prepareStatement(str.concat("from " + describe(projectId)
					+ ".tc_constraints_rule where project_Id = ? and fk_com_id = ?"));
			pStatement.setInt(1, projectId);
			pStatement.setInt(2, componentId);
			rSet = pStatement.executeQuery();
			String[] constraint = null;
			while (rSet.next()) {
				// Rows with a blank or null target_field are dropped, so the list can be shorter
				// than the row count and is empty, not null, when no row qualifies.
				if (CommonUtils.isBlankOrNull(rSet.getString("target_field"))) {
					continue;
				}
				// Slots 0 to 4 hold target_field, paramValue, read_only_marking, description and
				// pk_id as text; the other slots stay null.
				constraint = new String[10];
				constraint[0] = rSet.getString("target_field");
				constraint[1] = rSet.getString("paramValue");
				constraint[2] = rSet.getString("read_only_marking");
				constraint[3] = rSet.getString("description");
				constraint[4] = String.valueOf(rSet.getInt("pk_id"));
				constraintList.add(constraint);
			}
		} finally {
			closeResources(rSet, pStatement, null, null);
		}
		return constraintList;
	}

	public List buildArguments(String name, int componentId, int projectId) throws SQLException {
		Session session = null;
		Connection connection = null;
		List argumentList = null;
		try {
			session = this.openSession();
			connection = session.connection();
			List dataList = listConstraints(componentId, projectId, connection);
			// Returns null rather than an empty list when no usable constraint exists; the finally
			// block still closes the connection and the session.
			if (dataList == null || dataList.size() <= 0) {
				return null;
			}
			argumentList = new ArrayList();
			Argument argument = null;
			for (Iterator i = dataList.iterator(); i.hasNext();) {
				String[] cons = (String[]) i.next();
				// For name "login" and target_field "user", the argument is named "login.user" and
				// its assign is "login.null"; read_only_marking and pk_id are not used.
				argument = new Argument(4, name.concat(".").concat(cons[0]));
				argument.setValue(cons[1]);
				argument.setAssign(name.concat(".").concat("null"));
				argument.setDesc(cons[3]);
				argumentList.add(argument);
			}
		} finally {
			closeResources(null, null, connection, session);
		}
		return argumentList;
	}
}
