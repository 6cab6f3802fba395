/*
 * Counts one project's requirement rows in that project's schema, using a JDBC connection taken
 * from a Hibernate session.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.UserScopedDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class RequirementDao4 extends UserScopedDao {

	private static final Log log = LogFactory.getLog(RequirementDao4.class);

	/**
	 * Every exception, SQLException included, is logged and swallowed, so a return of 0 can mean
	 * either no rows or a failed query.
	 */
	public int countRunCases(Integer projectId) throws SQLException {

		Session sess = null;
		Connection con = null;
		PreparedStatement pstm = null;
		int count = 0;
		ResultSet rs = null;
		try {
			// describe runs before the session is opened, so an error there leaves nothing open to
			// close.
			String scheme = this.describe(projectId);
			sess = this.openSession();
			con = sess.connection();

			StringBuilder sb = new StringBuilder();
			sb.append("select count(*) count from ").append(scheme);
			sb.append(".requirement where project_Id = ?");

			pstm = con.prepareStatement(sb.toString());
			pstm.setInt(1, projectId);
			rs = pstm.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			this.closeResources(rs, pstm, con, sess);
		}
		return count;
	}
}
