/*
 * Answers whether a run name exists for a project: it opens its own Hibernate session, queries the
 * project's allrun table by name and project id, and returns true when any row matches.
 */
package com.lormeria.cbod.flex.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Session;

import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.PermissionService;

public class RunNameChecker extends UserScopedDao implements PermissionService{

	public boolean hasPermission(int projectId, String visitedRunName) throws SQLException{
		boolean status = false;
		Session session = null;
		Connection connection = null;
		ResultSet rs = null;
		PreparedStatement prepstmt = null;
		try {
			session = openSession();
			connection = session.connection();
			prepstmt = connection.prepareStatement(new StringBuilder("select runname from ").append(describe(projectId)).append(".allrun where runName = ? and project_id = ?").toString());
			prepstmt.setString(1, visitedRunName);
			prepstmt.setInt(2, projectId);
			rs = prepstmt.executeQuery();
			// One matching row is enough to return true, and no row leaves the result false.
			if(rs.next()){
				status = true;
			}
		} finally{
			closeResources(rs, prepstmt, connection, session);
		}
		return status;
	}
}
