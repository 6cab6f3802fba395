/*
 * Runs JDBC statements against the sysuser and testplan tables through the connection of a
 * Hibernate Session, which setSession must supply first. Without it, each method fails with a
 * NullPointerException at session.connection(). Each method gets a connection, prepares one
 * parameterized statement, runs it, then closes the statement, result set and connection in a
 * finally block. hasReport and listReports catch SQLException and fall back to false or a partial
 * list, while the other methods let SQL errors reach the caller. Each statement's SQL text is
 * printed to standard output before it runs, with placeholders rather than values.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.roleuser.UserAccount2;
import com.norvono.webteller.appbean.IdGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.DataSource;

import org.hibernate.Session;

public class TestDataDao extends UserScopedDao implements com.ralrivo.tc.dao.ReportDao {

	/**
	 * Connections in this class come from session, not from this field.
	 */
	protected DataSource dataSource = null;
	protected String schemaName = null;

	// Set the dao session
	public void setSession(Session session) {
		// Must run before any other method, because each one calls session.connection() on this
		// field.
		this.session = session;
	}

	protected Session session = null;

	/**
	 * Returns true when at least one sysuser row has a username equal to task; only the first row
	 * is checked, so duplicates do not change the result. A SQLException prints its trace and
	 * yields false, so false covers both no match and a failed query.
	 */
	public boolean hasReport(String task) {
		Connection c = null;
		PreparedStatement pStatement = null;
		ResultSet rs = null;

		boolean ret = false;

		try {

			c = session.connection();
			String tsql = "select name from sysuser where username = ?";

			pStatement = c.prepareStatement(tsql);
			pStatement.setString(1, task);

			System.out.println("sql:" + tsql);

			rs = pStatement.executeQuery();

			if (rs != null && rs.next()) {
				ret = true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a null statement or result set left by an early
			// failure does not stop the connection from being closed.
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}

	/**
	 * Reads every sysuser row, sorted by type and then username, into UserAccount2 objects. On a
	 * SQLException the trace is printed and the rows read so far are returned, so an empty Vector
	 * can mean no users or an early failure.
	 */
	public Vector listReports() {
		Connection c = null;
		PreparedStatement pStatement = null;
		ResultSet rs = null;

		Vector ret = new Vector();

		try {
			c = session.connection();
			String tsql = "select type,username,passwd,email,phone,mobile,privilege,id from sysuser order by type,username";

			pStatement = c.prepareStatement(tsql);

			System.out.println("sql:" + tsql);

			rs = pStatement.executeQuery();

			while (rs != null && rs.next()) {

				// Column positions follow the select list: type becomes the role id, privilege
				// goes into the remark, and the id column is read as a string.
				UserAccount2 ua = new UserAccount2();
				ua.setRoleId(rs.getInt(1));
				ua.setUserName(rs.getString(2));
				ua.setPassword(rs.getString(3));
				ua.setEmail(rs.getString(4));
				ua.setPhone(rs.getString(5));
				ua.setMobile(rs.getString(6));
				ua.setRemark(rs.getString(7));
				ua.setId(rs.getString(8));

				ret.add(ua);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}

		}

		return ret;
	}

	/**
	 * Inserts one sysuser row with a fresh id from IdGenerator; the caller's account id is not
	 * used. SQL errors propagate after the finally block closes the statement and connection.
	 */
	public void addUser(UserAccount2 ua) throws Exception {
		Connection c = null;
		PreparedStatement pStatement = null;

		try {
			c = session.connection();
			// The insert has no column list, so values bind by the table's column order. The first
			// column gets NULL, the second the generated id, then role id, user name, password,
			// email, phone, mobile and remark in that order. Adding or reordering table columns
			// breaks this mapping.
			String tsql = "insert into sysuser values (NULL,?,?,?,?,?,?,?,?)";

			pStatement = c.prepareStatement(tsql);
			pStatement.setString(1, IdGenerator.generateId());
			pStatement.setInt(2, ua.getRoleId());
			pStatement.setString(3, ua.getUserName());
			pStatement.setString(4, ua.getPassword());
			pStatement.setString(5, ua.getEmail());
			pStatement.setString(6, ua.getPhone());
			pStatement.setString(7, ua.getMobile());
			pStatement.setString(8, ua.getRemark());

			System.out.println("sql:" + tsql);

			pStatement.execute();

		} finally {
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Deletes the sysuser row whose ID equals reportKey. A key that matches no row deletes nothing
	 * and raises no error.
	 */
	public void deleteReport(String reportKey) throws SQLException {
		Connection c = null;
		PreparedStatement pStatement = null;

		try {
			c = session.connection();
			String tsql = "DELETE FROM sysuser WHERE ID = ?";

			pStatement = c.prepareStatement(tsql);
			pStatement.setString(1, reportKey);

			System.out.println("sql:" + tsql);
			pStatement.execute();

		} finally {
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Renames every testplan row named oldName, so duplicate names are all renamed. If no row
	 * matches, nothing changes and no error is raised.
	 */
	public void renameTestPlan(String oldName, String newName) throws Exception {
		Connection c = null;
		PreparedStatement pStatement = null;

		try {
			c = session.connection();
			String tsql = "UPDATE testplan SET NAME = ? WHERE NAME = ?";

			pStatement = c.prepareStatement(tsql);
			pStatement.setString(1, newName);
			pStatement.setString(2, oldName);

			// Prints only the statement text, so the bound names do not appear in the output.
			System.out.println("sql:" + tsql);
			pStatement.execute();

		} finally {
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * platkey is matched against the NAME column, the same column renameTestPlan changes, so after
	 * a rename later calls must use the new name.
	 */
	public void setTestPlanDescription(String platkey, String newDesc)
			throws Exception {
		Connection c = null;
		PreparedStatement pStatement = null;

		try {
			c = session.connection();
			String tsql = "UPDATE testplan SET DESCRIPTION = ? WHERE NAME = ?";

			pStatement = c.prepareStatement(tsql);
			pStatement.setString(1, newDesc);
			pStatement.setString(2, platkey);

			System.out.println("sql:" + tsql);
			pStatement.execute();

		} finally {
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Looks up a sysuser row whose USERNAME and PASSWD both equal the arguments, comparing the
	 * password as plain text in SQL after turning the char array into a String. Returns a filled
	 * account for the first match, or null when no row matches.
	 */
	public UserAccount2 authenticate(String userKey, char[] password)
			throws Exception {
		Connection c = null;
		PreparedStatement pStatement = null;
		ResultSet rs = null;

		try {
			c = session.connection();
			String tsql = "select * from sysuser WHERE USERNAME = ? AND PASSWD= ?";

			pStatement = c.prepareStatement(tsql);
			pStatement.setString(1, userKey);
			pStatement.setString(2, new String(password));

			System.out.println("sql:" + tsql);
			rs = pStatement.executeQuery();

			// The return inside the try still runs the finally block, so resources are closed on
			// success as well.
			if (rs != null && rs.next()) {

				UserAccount2 lastFoundPlan = new UserAccount2();
				// Columns are read by label here, unlike in listReports, so the column order of
				// the table does not matter.
				lastFoundPlan.setRoleId(rs.getInt("TYPE"));
				lastFoundPlan.setId(rs.getString("ID"));

				// password, mobile and phone get fixed text instead of the stored values
				lastFoundPlan.setPassword("passwd");
				lastFoundPlan.setUserName(rs.getString("USERNAME"));
				lastFoundPlan.setEmail(rs.getString("EMAIL"));
				lastFoundPlan.setMobile("MOBILE");
				lastFoundPlan.setPhone("PHONE");

				return lastFoundPlan;

			}

		} finally {
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}

		}
		return null;
	}

	/**
	 * Replaces the REQS column of every plan with this name, storing the value as given, including
	 * null.
	 */
	public void setTestPlanReqs(String planName, String virtualReqs)
			throws Exception {
		Connection c = null;
		PreparedStatement pStatement = null;

		try {
			c = session.connection();
			String tsql = "UPDATE testplan SET REQS = ? WHERE NAME = ?";

			pStatement = c.prepareStatement(tsql);
			pStatement.setString(1, virtualReqs);
			pStatement.setString(2, planName);

			System.out.println("sql:" + tsql);
			pStatement.execute();

		} finally {
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Follows the same steps as setTestPlanReqs, but for the ENVDESC column.
	 */
	public void setTestPlanEnvDesc(String planName, String envDesc)
			throws Exception {
		Connection c = null;
		PreparedStatement pStatement = null;

		try {
			c = session.connection();
			String tsql = "UPDATE testplan SET ENVDESC = ? WHERE NAME = ?";

			pStatement = c.prepareStatement(tsql);
			pStatement.setString(1, envDesc);
			pStatement.setString(2, planName);

			System.out.println("sql:" + tsql);
			pStatement.execute();

		} finally {
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Rewrites type, user name, password, email, phone and mobile of the sysuser row with the
	 * account's id. The privilege column is left alone, because the remark is not bound.
	 */
	public void updateUser(UserAccount2 ua) throws Exception {
		Connection c = null;
		PreparedStatement pStatement = null;

		try {
			c = session.connection();
			// Auto-commit is switched off, so the change takes effect only at the commit below. If
			// execute throws, commit is skipped and the finally block closes the connection.
			c.setAutoCommit(false);
			String tsql = "UPDATE sysuser SET TYPE = ?, USERNAME = ?,PASSWD = ?,EMAIL = ?,PHONE = ?,MOBILE = ? WHERE ID = ?";

			pStatement = c.prepareStatement(tsql);
			pStatement.setInt(1, ua.getRoleId());
			pStatement.setString(2, ua.getUserName());
			pStatement.setString(3, ua.getPassword());
			pStatement.setString(4, ua.getEmail());
			pStatement.setString(5, ua.getPhone());
			pStatement.setString(6, ua.getMobile());
			pStatement.setString(7, ua.getId());

			System.out.println("sql:" + tsql);
			pStatement.execute();
			c.commit();

		} finally {
			try {
				pStatement.close();
			} catch (Exception ignore) {
			}
			try {
				c.close();
			} catch (Exception e) {
			}

		}
	}
}
