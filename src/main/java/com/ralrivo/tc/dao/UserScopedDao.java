/*
 * Base for DAOs that need the current user and project. It keeps a user name and a
 * UserDataCondition set by callers and maps a project id to its schema name. It points each opened
 * Hibernate session at that schema and appends created-by-user and date-range filters to SQL.
 * Project updates, deletes and list saves are passed, with the user name, to the object returned
 * by DaoFactoryImpl.getInstance().getTableNames(). loadTiers reads distinct tier values with JDBC.
 */
package com.ralrivo.tc.dao;

import com.ixvavex.manualtest.util.UserDataCondition;
import com.lormeria.cbod.flex.dao.impl.BaseDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class UserScopedDao extends BaseDao {

	/**
	 * While this is null, openSession keeps the session's default catalog and appendUserFilter
	 * adds nothing.
	 */
	protected UserDataCondition userDataCondition = null;

	/**
	 * appendUserFilter also needs this to be non-null; the value is written into the SQL as
	 * created_user.
	 */
	protected String userName = null;

	public void setUername(String name) {
		this.userName = name;
	}

	public void setUserDataCondition(UserDataCondition dataCondition) {
		this.userDataCondition = dataCondition;
	}

	public String getUserName() {

		return userName;
	}

	public UserDataCondition getUserDataCondition() {

		return userDataCondition;
	}

	/**
	 * Any negative id selects the shared schema, and zero or more gives testcenter_ plus the id:
	 * 12 gives testcenter_12.
	 */
	public String describe(int projectId) {
		// project -1: the tables every project shares, in the main schema (findRow(name, -1))
		return projectId < 0 ? "testcenter" : "testcenter_".concat(String.valueOf(projectId));
	}

	/**
	 * The session's connection reads the schema of the project setBaseInfo handed on (user name and
	 * project id in the data condition) as its default database, as the unqualified table names of
	 * the case, set, plan and component SQL expect.
	 */
	protected Session openSession() {
		Session session = super.openSession();
		try {
			if (userDataCondition != null)
				session.connection().setCatalog(describe(userDataCondition.getProjectId()));
		} catch (SQLException e) {
			// The SQLException from setting the catalog is rethrown unchecked as a
			// HibernateException, so openSession keeps the signature it overrides.
			throw new HibernateException(e);
		}
		return session;
	}

	/**
	 * Escapes a value for a single-quoted SQL literal by doubling backslashes and single quotes:
	 * O'Brien becomes O''Brien and a\b becomes a\\b.
	 */
	private static String quoteLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	// 是否过滤自己创建数据
	public void appendUserFilter(StringBuffer sql, int mudleAdd) {

		// Each clause begins with " and", so sql must already end inside a WHERE condition.
		// Nothing is added unless the user name and data condition are both set and
		// isMudleAddFiltered accepts mudleAdd.
		if (this.userName != null && userDataCondition != null) {

			if(userDataCondition.isMudleAddFiltered(mudleAdd)){
				
				sql.append(" and created_user ='").append(quoteLiteral(this.userName)).append("'");

				// A null or empty start or end leaves that side of the created_date range open.
				if (userDataCondition.getStart() != null && !"".equals(userDataCondition.getStart())) {
					sql.append(" and created_date >='").append(quoteLiteral(String.valueOf(userDataCondition.getStart()))).append("'");
				}
				if (userDataCondition.getEnd() != null && !"".equals(userDataCondition.getEnd())) {
					sql.append(" and created_date <='").append(quoteLiteral(String.valueOf(userDataCondition.getEnd()))).append("'");
				}
			}
		}
	}

	/**
	 * Runs a general project based update with an open connection.
	 */
	public void runProjectUpdate(String sql, int projectId, Connection conn, int mudleAdd) throws SQLException {

		// This method and the three below only pass their arguments, plus this DAO's userName, on
		// to the object getTableNames returns.
		DaoFactoryImpl.getInstance().getTableNames().saveHistory(this.userName, sql, projectId, conn, mudleAdd);
	}

	/**
	 * Runs a general project based delete.
	 */
	public void runProjectDelete(String sql, int projectId, int mudleAdd) throws SQLException {

		DaoFactoryImpl.getInstance().getTableNames().logHistory(this.userName, sql, projectId, mudleAdd);
	}

	public void saveAllByProject(int projectId, List allToSave, int mudleAdd) throws SQLException {

		DaoFactoryImpl.getInstance().getTableNames().saveListHistory(this.userName, projectId, allToSave, mudleAdd);
	}

	public void saveAllWithConnection(Connection conn, int projectId, List allToSave, int mudleAdd) throws SQLException {

		DaoFactoryImpl.getInstance().getTableNames().saveListHistoryTx(conn, this.userName, projectId, allToSave, mudleAdd);
	}

	/**
	 * Returns the distinct tier values, as strings, of rows in tableName whose parent_id equals
	 * the tier argument. projectId both names the schema and is bound to project_id, so neither it
	 * nor tier may be null.
	 */
	public List loadTiers(String tableName, Integer tier, Connection con, Integer projectId) throws SQLException {

		List tiers = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		StringBuilder sql = new StringBuilder("select distinct");
		sql.append(" tier from ").append(describe(projectId)).append(".").append(tableName).append(" where project_id = ? and parent_id = ?");

		stmt = con.prepareStatement(sql.toString());
		stmt.setInt(1, projectId);
		stmt.setInt(2, tier);
		rs = stmt.executeQuery();

		// The first row creates the list, so an empty result returns null rather than an empty
		// list.
		if (rs.next()) {
			tiers = new ArrayList();
			tiers.add(rs.getString(1));
		}

		while (rs.next()) {
			tiers.add(rs.getString(1));
		}

		stmt.close();
		rs.close();

		return tiers;
	}

}
