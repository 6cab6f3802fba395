/*
 * Manages roles, their member users and per-user permission rows in the role and roleuser tables
 * through plain JDBC, using a Connection taken from the Hibernate Session. Each public wrapper
 * gets a connection from the session set by setSession, hands it to a helper that takes a
 * Connection, and closes it in a finally block; loadPlans is the exception and closes it only on
 * failure. In roleuser, argType 2 marks a user's membership in a role. Types 0 and 1 hold
 * argName/argValue pairs copied from allcase_set_io for the role's case set and step set. Helpers
 * report SQL failure either by throwing, or by printing the stack trace and returning false or a
 * partial Vector.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.TestManageService;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.RoleNode;
import com.ralrivo.tc.model.UserNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * <p>Title: 权限管理</p>
 * <p>Description: Manage users and theirs role</p>
 */

public class RoleDao extends UserScopedDao implements TestManageService {
	protected DataSource dataSource = null;
	/**
	 * Source of every JDBC connection used below; until setSession runs it is null, so most
	 * wrappers throw NullPointerException, while loadPlans catches it and returns an empty Vector.
	 */
	protected Session session = null;
	/**
	 * Concatenated, followed by a dot, in front of the table names in the SQL strings this class
	 * builds, and read at each call.
	 */
	private String schema = "";
	Logger logger = Logger.getLogger(RoleDao.class);

	public void onRoleStart(String projectId) {
	}

	public void onRoleEnd(String projectId) {
	}

	// 设置session
	public void setSession(Session session) {
		this.session = session;
	}

	// 保存权限设置
	protected void updateRoleArgs(Connection con, UserNode role, Vector roles,
			int argType, String projectId) throws Exception {
		PreparedStatement st = null;
		try {
			// The update only changes rows that already exist for this role, user, argType,
			// argName and project; an element with no matching row updates nothing and no row is
			// added.
			String sqlstr = "update "
					+ schema
					+ ".roleuser set argValue = ? where roleName = ? and userName = ? and argType = ? and argName = ? and project_Id = ?";
			System.out.println("sql:" + sqlstr);
			st = con.prepareStatement(sqlstr);
			// Role name comes from the UserNode's parent role and user name from the node itself;
			// parameters 2, 3, 4 and 6 stay bound across the loop, so only 1 and 5 change per
			// element.
			st.setString(2, role.getRole().getName());
			st.setString(3, role.getName());
			st.setInt(4, argType);
			st.setString(6, projectId);
			// Each element must be a Vector holding two Strings; any other element type throws
			// ClassCastException, which propagates after the finally closes the statement, and an
			// empty Vector executes nothing.
			for (Enumeration en = roles.elements(); en.hasMoreElements();) {
				// argValue argName
				Vector roleInfo = (Vector) en.nextElement();
				// roleInfo.get(0)是argName,roleInfo.get(1)是argValue
				st.setString(1, (String) roleInfo.get(1));
				st.setString(5, (String) roleInfo.get(0));
				st.execute();

			}

		} finally {
			try {
				// If prepareStatement failed, st is still null and the resulting
				// NullPointerException is swallowed here, so the caller sees the original
				// exception.
				st.close();
			} catch (Exception ex) {
			}
		}

	}

	// 取角色权限设置信息 argType:0/1
	protected Vector getRoleArgs(Connection con, UserNode role, int argType,
			String projectId) throws Exception {
		PreparedStatement st = null;
		ResultSet rs = null;
		Vector roles = new Vector();

		try {
			// Reads every argName/argValue pair of one user in one role for one argType and
			// project; the wrappers below pass 0 for case set rows and 1 for step set rows.
			String sqlstr = "select argName,argValue from "
					+ schema
					+ ".roleuser where roleName = ? and userName = ? and argType = ? and project_Id = ?";
			System.out.println("sql:" + sqlstr);
			st = con.prepareStatement(sqlstr);
			st.setString(1, role.getRole().getName());// role:UserNode
			st.setString(2, role.getName());
			st.setInt(3, argType);
			st.setString(4, projectId);
			rs = st.executeQuery();
			// Each row becomes a two-element String array {argName, argValue}; no rows gives an
			// empty Vector, not null.
			while (rs.next()) {
				roles.add(new String[] { rs.getString("argName"),
						rs.getString("argValue") });
			}
			return roles;

		} finally {
			try {
				// Under JDBC, closing the statement also closes its ResultSet; each close has its
				// own try, so one failing close does not skip the other.
				st.close();
			} catch (Exception ex) {
			}
			try {
				rs.close();
			} catch (Exception ex) {
			}
		}

	}

	// 连接只在出错时关闭
	public Vector loadPlans(String projectId) {
		Connection con = null;
		Vector roles = new Vector();
		try {
			// queryRoles catches its own exceptions, so this catch mostly sees failure to obtain
			// the connection, for example a null session, and then answers with the empty roles
			// Vector.
			con = this.session.connection();
			return queryRoles(con, projectId);
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (con != null)
					con.close();
			} catch (Exception ex1) {
			}
			return roles;
		}

	}

	public Vector loadSets(String projectId) {
		Connection connection = null;
		Vector some = new Vector();

		try {
			// loadGroups prints and swallows SQL errors, so a failed query yields an empty or
			// partial list of distinct role names instead of an exception.
			connection = session.connection();
			return loadGroups(connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	// 修改角色名
	public boolean existsPlan(String name, String name1, String projectId) {

		Connection connection = null;
		boolean none = true;

		try {
			connection = session.connection();
			// existsRunCase renames role name to name1 in both role and roleuser; true means both
			// updates ran without SQLException, not that something exists.
			return existsRunCase(name, name1, connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public boolean addPlan(String name, String desc, String info,
			String projectId) {
		Connection connection = null;
		boolean none = true;

		try {
			connection = session.connection();
			// existsLinked stores desc and info as the role's loginName and loginTable, then
			// rebuilds every member's argType 0 rows from the allcase_set_io set named info; it
			// returns false on any SQLException.
			return existsLinked(name, desc, info, connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public boolean addSet(String name, String desc, String info, String projectId) {
		Connection connection = null;
		boolean none = true;

		try {
			connection = session.connection();
			// existsStep does the same with logoutName, logoutTable and argType 1 rows, using the
			// set named info.
			return existsStep(name, desc, info, connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public void saveRecord(String no, String name, String case_set,
			String account, String run_set, String projectId) throws Exception {
		Connection connection = null;
		try {
			connection = session.connection();
			// Inserts one role row, bound by position as (no, projectId, name, case_set, account,
			// run_set); any SQL error propagates after the connection is closed.
			saveRun(no, name, case_set, account, run_set, connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public boolean existsRunFor(String roley, String projectId) {
		// 删除角色及其用户
		Connection connection = null;
		boolean none = true;

		try {
			connection = session.connection();
			// countCases deletes the role row and then all of its roleuser rows for the project;
			// the result is false only when a SQLException occurred.
			return countCases(roley, connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	// 为角色添加用户及默认权限,总是返回true
	public boolean existsMatch(String roley, String projectId,
			String sets, String steps, String opertor) {
		Connection connection = null;
		boolean none = true;

		try {
			connection = session.connection();
			// matchCase prints and swallows its own SQL errors, so a failed insert shows only on
			// standard error and not in the value returned here.
			matchCase(roley, projectId, sets, steps, connection,
					opertor);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}
		return none;
	}

	public boolean existsSet(String name, String description, String projectId) {
		Connection connection = null;
		boolean none = true;

		try {
			connection = session.connection();
			// countSteps deletes every roleuser row of this user in this role, the membership row
			// and all permission rows alike, whatever their argType.
			return countSteps(name, description, connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public void updateRun(String roley, String username, String projectId,
			String operator) throws Exception {
		Connection connection = null;
		boolean none = true;
		try {
			connection = session.connection();
			// removeCase rewrites the username column of the matching roleuser rows; its SQL
			// errors propagate to the caller after the connection is closed.
			removeCase(roley, username, projectId, connection, operator);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public Vector loadSetCases(UserNode role, String projectId)
			throws Exception {
		Connection connection = null;

		try {
			connection = session.connection();
			// The Vector is fully built before the connection closes, so the caller needs no open
			// connection to read the returned pairs.
			return getRoleArgs(connection, role, 0, projectId);// 0:用例集权限管理
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public String findSetId(String loginName, String projectId)
			throws Exception {
		Connection connection = null;

		try {
			connection = session.connection();
			// Looks up the role whose loginname or logoutname equals loginName, and returns null
			// when none match.
			return findCaseName(loginName, connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public Vector loadSetRuns(UserNode role, String projectId) throws Exception {
		Connection connection = null;

		try {
			connection = session.connection();
			return getRoleArgs(connection, role, 1, projectId);// 1:步骤集权限管理
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	// 保存权限
	public void saveSetCases(UserNode runsUser, Vector roles, String projectId)
			throws Exception {
		Connection connection = null;

		try {
			connection = session.connection();
			// roles must hold two-element Vectors (argName, argValue), not the String[] pairs
			// loadSetCases returns; only existing argType 0 rows are updated.
			updateRoleArgs(connection, runsUser, roles, 0, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public void bindSetCases(UserNode role, Vector roley, String projectId)
			throws Exception {

		Connection connection = null;

		try {
			connection = session.connection();
			// Same update as saveSetCases, applied to the user's argType 1 rows.
			updateRoleArgs(connection, role, roley, 1, projectId);// bind set
																	// runs
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	public boolean existsRun(String name, String projectId) {
		// 校验角色名是否已存在
		Connection connection = null;
		boolean none = true;

		try {
			connection = session.connection();
			// existsCaseIn is true if the project has a role with this name other than one named
			// by its second argument, here the empty string; an SQL error yields false.
			return existsCaseIn(name, "", connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	// 校验角色下用户是否已存在
	public boolean existsCase(String name, String name1, String projectId) {
		Connection connection = null;
		boolean none = true;

		try {
			connection = session.connection();
			// Checks whether user name1 is already bound in role name, with the empty string as
			// the excluded username; an SQL error yields false.
			return existsBinding(name, name1, "", connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception ex) {
			}
		}

	}

	// 插入Role,角色编号,角色描述,用例集,用户名称,步骤集数据
	public void saveRun(String name_, String description, String data,
			String security, String security1, Connection connection,
			String projectId) throws Exception {
		PreparedStatement statement = null;

		try {
			// The six values go in by position (name_, projectId, description, data, security,
			// security1), so they must follow the column order of the role table.
			String sql = "insert into " + schema
					+ ".Role values (?,?,?,?,?,?)";
			System.out.println("sql:" + sql);
			statement = connection.prepareStatement(sql);
			statement.setString(1, name_);
			statement.setString(2, projectId);
			statement.setString(3, description);
			statement.setString(4, data);
			statement.setString(5, security);
			statement.setString(6, security1);
			statement.execute();

		} finally {
			try {
				statement.close();
			} catch (Exception ex) {
			}
		}

	}

	// 插入默认权限用例集和步骤集
	public boolean matchCase(String role_name, String account_code,
			String case_set, String run_set, Connection connection,
			String projectId) {
		PreparedStatement statement = null;
		boolean none = true;

		try {
			// 添加角色=用户
			String sql = "insert into "
					+ schema
					+ ".roleuser VALUES (?,?,?,?,'IDENTITY',NULL,0)";
			statement = connection.prepareStatement(sql);
			statement.setString(1, projectId);
			statement.setString(2, role_name);
			statement.setString(3, account_code);
			statement.setInt(4, 2);
			System.out.println("sql:" + sql);
			statement.execute();
			statement.close();

			// 添加角色=用例集
			String insertsql = "insert into "
					+ schema
					+ ".roleuser select distinct ?,?,?,?,name,value,0 from "
					+ schema
					+ ".allcase_set_io where type="
					+ 0
					+ " and set_name = ? and project_Id=?";
			System.out.println("sql:" + insertsql);
			statement = connection.prepareStatement(insertsql);
			statement.setString(1, projectId);
			statement.setString(2, role_name);
			statement.setString(3, account_code);
			statement.setInt(4, 1);
			statement.setString(5, run_set);
			statement.setString(6, projectId);
			statement.execute();
			statement.close();

			// 添加角色=用例
			insertsql = "insert into "
					+ schema
					+ ".roleuser select distinct ?,?,?,?,name,value,0 from "
					+ schema
					+ ".allcase_set_io where type="
					+ 0
					+ " and set_name = ? and project_Id=?";
			System.out.println("sql:" + insertsql);
			statement = connection.prepareStatement(insertsql);
			statement.setString(1, projectId);
			statement.setString(2, role_name);
			statement.setString(3, account_code);
			statement.setInt(4, 0);
			statement.setString(5, case_set);
			statement.setString(6, projectId);
			statement.execute();
			statement.close();

		} catch (SQLException ex) {
			ex.printStackTrace();
			// Only SQLException is caught; statements that already ran stay in effect, since this
			// method issues no rollback, and the result becomes false.
			none = false;
		} finally {
			try {
				// Each statement was already closed after its step; closing again is a no-op under
				// JDBC and covers a statement left open when a step fails.
				statement.close();
			} catch (Exception ex) {
			}
		}

		return none;
	}

	/**
	 * 取所有的角色名称, return Vector(name)
	 */
	public Vector loadGroups(Connection connection, String projectId) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		Vector data = new Vector();

		try {
			// distinct collapses a role stored more than once for the project into one name; rows
			// come back in database order.
			String sql = "select distinct name from " + schema
					+ ".role where project_Id = ?";
			System.out.println("sql:" + sql);
			statement = connection.prepareStatement(sql);
			statement.setString(1, projectId);
			rs = statement.executeQuery();
			while (rs.next()) {
				data.add(rs.getString(1));
			}
		} catch (SQLException ex) {
			// The error is printed and the names read so far are returned, so callers can't tell a
			// failure from a project with no roles.
			ex.printStackTrace();
		} finally {
			try {
				statement.close();
			} catch (Exception ex) {
			}
			try {
				rs.close();
			} catch (Exception ex) {
			}
		}
		return data;
	}

	/**
	 * 角色列表
	 */
	public Vector queryRoles(Connection connection, String projectId) {

		// An empty name_ leaves out the name filter, so every role of the project is listed.
		return loadCaseIds(connection, "", projectId);

	}

	public Vector loadCaseIds(Connection connection, String name_,
			String projectId) {

		PreparedStatement statement = null;
		ResultSet rs = null;
		Vector data = new Vector();
		StringBuffer query_sql = new StringBuffer();
		try {
			// The first branch joins each role with its member rows (argType 2); the UNION branch
			// adds roles with no roleuser rows at all, with a null uname and state 0, so empty
			// roles still appear. ORDER BY NAME,uname keeps a role's rows adjacent, which the
			// grouping loop relies on.
			query_sql
					.append("SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,A.loginTable loginTable,A.LOGOUTNAME logoutName,A.logoutTable logoutTable,B.STATE state FROM "
							+ schema + ".role A,roleuser B WHERE A.PROJECT_ID=?");
			
			// 查询角色野
			if (!"".equals(name_))
				query_sql.append(" and a.name like ? or b.uname like ?");

			query_sql.append(" and B.PROJECT_ID=? and A.NAME = B.ROLENAME AND B.ARGTYPE=?");

			query_sql
					.append(" UNION select NAME,NULL uname,loginName,loginTable,LOGOUTNAME,logoutTable,0 FROM "
							+ schema + ".role where PROJECT_ID=? and not exists (select 1 from "+schema+".roleuser C WHERE NAME = C.ROLENAME and C.PROJECT_ID=?) ORDER BY NAME,uname");
			statement = connection.prepareStatement(query_sql.toString());
			// argType serves only as the running parameter index: with no filter it binds 1 to 5
			// as (project, project, 2, project, project); with name_ "ab" it binds 1 to 7, putting
			// "%ab%" at 2 and 3.
			int argType = 1;
			statement.setString(argType++, projectId);
			if (!"".equals(name_)) {
				statement.setString(argType++, '%' + name_ + '%');
				statement.setString(argType++, '%' + name_ + '%');
			}
			statement.setString(argType++, projectId);
			statement.setInt(argType++, 2);
			statement.setString(argType++, projectId);
			statement.setString(argType, projectId);
			System.out.println("sql:" + query_sql.toString());
			rs = statement.executeQuery();
			RoleNode roleNode = null;
			while (rs != null && rs.next()) {
				// A new RoleNode starts whenever the name differs, ignoring case, from the
				// previous row's; for example rows (R1,u1), (R1,u2), (R2,null) give R1 with two
				// users and R2 with none.
				if (roleNode == null
						|| !roleNode.getName().equalsIgnoreCase(rs.getString(1))) {
					roleNode = new RoleNode();
					roleNode.setName(rs.getString("name"));
					// Column-to-field mapping: loginName goes to description, logoutName to url,
					// loginTable to iconName and logoutTable to permissions.
					roleNode.setDescription(rs.getString("loginName"));
					roleNode.setUrl(rs.getString("logoutName"));
					roleNode.setIconName(rs.getString("loginTable"));
					roleNode.setPermissions(rs.getString("logoutTable"));
					data.add(roleNode);
				}

				// UNION rows carry a null uname, so they add a role without adding a user.
				if (rs.getString(2) != null && !rs.getString(2).equals("")) {
					UserNode userNode = new UserNode(roleNode, rs.getString(2));
					userNode.setRank(rs.getInt("state"));
					roleNode.add(userNode);
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				statement.close();
			} catch (Exception ex) {
			}
			try {
				rs.close();
			} catch (Exception ex) {
			}
		}
		return data;
	}

	public String findCaseName(String loginName, Connection connection,
			String projectId) throws Exception {
		// 按进入或离开用例名查找角色名
		PreparedStatement statement = null;
		ResultSet rs = null;
		String name = null;
		try {
			// If several roles match, the first row returned is used; the query has no ORDER BY,
			// so the database decides which one that is.
			String sql = "select name from " + schema
					+ ".role where (loginname = ? or logoutname = ?) and project_Id = ?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, loginName);
			statement.setString(2, loginName);
			statement.setString(3, projectId);
			System.out.println("sql:" + sql);
			rs = statement.executeQuery();
			if (!rs.next())
				return null;
			name = rs.getString(1);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (Exception ex) {
			}
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
			}
		}

		return name;
	}

	public Vector loadSetCaseIds(UserNode roleNode, Connection connection,
			String projectId) throws Exception {
		// Uses the caller's connection, which the caller must close; 0 selects the case set rows.
		return getRoleArgs(connection, roleNode,
				0, projectId);
	}

	public Vector loadSetRunsWith(UserNode roleNode, Connection connection,
			String projectId) throws Exception {
		// Same as loadSetCaseIds on the caller's connection, but 1 selects the step set rows.
		return getRoleArgs(connection, roleNode, 1,
				projectId);
	}

	// rolename、re_rolename
	public boolean existsCaseIn(String name, String name_,
			Connection connection, String projectId) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		boolean exists = true;

		try {
			// name<>? excludes one name from the check; when both arguments are equal the query
			// can match nothing, so existsCaseIn("X","X",...) is always false.
			statement = connection.prepareStatement("select * from " + schema
					+ ".role  where  name = ? and name<>? and project_Id= ?");
			statement.setString(1, name);
			statement.setString(2, name_);
			statement.setString(3, projectId);
			rs = statement.executeQuery();
			if (!rs.next()) {
				exists = false;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			// An SQL error is reported as "does not exist", the same answer as no matching row.
			exists = false;
		} finally {
			try {
				rs.close();
				statement.close();
			} catch (Exception se) {
			}
		}
		return exists;
	}

	// rolename、username、re_username
	public boolean existsBinding(String name, String name_,
			String re_username, Connection connection, String projectId) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		boolean exists = true;

		try {
			statement = connection.prepareStatement("select * from " + schema
					+ ".roleuser where  rolename = ? and username=? and username<>? and project_Id= ?");
			statement.setString(1, name);
			statement.setString(2, name_);
			statement.setString(3, re_username);
			statement.setString(4, projectId);
			rs = statement.executeQuery();
			if (!rs.next()) {
				exists = false;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			exists = false;
		} finally {
			try {
				rs.close();
				statement.close();
			} catch (Exception se) {
			}
		}
		return exists;
	}

	// 删除角色信息和权限
	public boolean countCases(String roley,
			Connection connection, String operator) {
		PreparedStatement statement = null;
		boolean none = true;

		try {

			// Deletes the role first, then its roleuser rows; if the second delete fails, the role
			// is already gone, since nothing here rolls back.
			String sql3 = "delete from  " + schema
					+ ".role where name =? and project_id =?";
			System.out.println("sql:" + sql3);
			statement = connection.prepareStatement(sql3);
			statement.setString(1, roley);
			statement.setString(2, operator);

			statement.execute();
			statement.close();
			// 删除roleUsers表中该角色的信息
			String sql = "delete from " + schema
					+ ".roleuser where rolename = ? and project_Id = ?";
			System.out.println("sql:" + sql);
			statement = connection.prepareStatement(sql);
			statement.setString(1, roley);
			statement.setString(2, operator);
			statement.execute();
		} catch (SQLException ex) {
			ex.printStackTrace();
			none = false;
		} finally {
			try {
				statement.close();
			} catch (Exception se) {
			}
		}
		return none;

	}

	// 从角色中移除用户
	public boolean countSteps(String name,
			String description, Connection connection, String projectId) {
		PreparedStatement statement = null;
		boolean none = true;
		try {

			String delsql = "delete from  " + schema
					+ ".roleuser where rolename = ? and username = ? and project_Id = ?";
			System.out.println("sql:" + delsql);
			statement = connection.prepareStatement(delsql);
			statement.setString(1, name);
			statement.setString(2, description);
			statement.setString(3, projectId);
			statement.execute();

		} catch (SQLException ex) {
			ex.printStackTrace();
			none = false;
		} finally {
			try {
				statement.close();
			} catch (Exception se) {
			}
		}
		return none;

	}

	// 修改角色的进入用例并重建其用户的用例权限
	public boolean existsLinked(String name, String description, String data,
			Connection connection, String projectId) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		boolean none = true;
		try {

			// Step 1 of 4: store the new entry case name and table on the role.
			String sql = "Update " + schema
					+ ".role set loginName = ?,loginTable = ? "
					+ "where project_Id = ? and name = ? ";
			System.out.println("sql:" + sql);
			statement = connection.prepareStatement(sql);
			statement.setString(1, description);
			statement.setString(2, data);
			statement.setString(3, projectId);
			statement.setString(4, name);
			statement.execute();
			statement.close();

			// Step 2: collect the role's members from their argType 2 rows; these are not touched
			// by the delete in step 3.
			String set_sql = " select distinct userName from " + schema
					+ ".roleuser where project_ID = ? and roleName = ? and argType = ? ";
			System.out.println("sql:" + set_sql);
			statement = connection.prepareStatement(set_sql);
			statement.setString(1, projectId);
			statement.setString(2, name);
			statement.setInt(3, 2);
			rs = statement.executeQuery();
			Vector users = new Vector();
			while (rs.next()) {
				users.add(rs.getString(1));
			}
			rs.close();
			statement.close();
			// Step 3: drop every user's argType 0 rows for the role, so step 4 replaces them
			// instead of duplicating them.
			String delsql = "delete from " + schema
					+ ".roleuser where roleName = ? and argType = ? "
					+ "and project_Id = ?";

			System.out.println("sql:" + delsql);
			statement = connection.prepareStatement(delsql);
			statement.setString(1, name);
			statement.setInt(2, 0);
			statement.setString(3, projectId);
			statement.execute();
			statement.close();

			// Step 4: the insert-select takes project_Id from allcase_set_io itself; parameters 1,
			// 3, 4 and 5 are bound once, and only the username (2) changes per member.
			String sqlstr = "insert into "
					+ schema
					+ ".roleuser select distinct project_Id,?,?,?,name,value,0 from "
					+ schema + ".allcase_set_io where type="
					+ 0 + " and project_Id = ? and set_name =?";
			System.out.println("sql:" + sqlstr);
			statement = connection.prepareStatement(sqlstr);
			statement.setString(1, name);// roleName
			statement.setInt(3, 0);
			statement.setString(4, projectId);
			statement.setString(5, data);

			// With no members the loop runs zero times, so the role is left with no argType 0 rows
			// at all.
			for (int i = 0; i < users.size(); i++) {
				statement.setString(2, ((String) users.get(i)));
				statement.execute();

			}
			System.out.println(".......sqlstr:" + sqlstr);
			statement.close();

		} catch (SQLException ex) {
			// The failure is logged at debug level only and reported as false; steps already
			// executed are not undone here.
			logger.debug("修改进入角色用例失败:", ex);
			none = false;
		} finally {
			try {
				statement.close();
			} catch (Exception se) {
			}
			try {
				rs.close();
			} catch (Exception se1) {
			}
		}
		return none;

	}

	// 修改角色的离开用例并重建其用户的步骤权限
	public boolean existsStep(String name, String description, String data,
			Connection connection, String projectId) {
		PreparedStatement statement = null;
		ResultSet rs = null;
		boolean none = true;
		try {
			// Same four steps as existsLinked, applied to logoutName/logoutTable and the argType 1
			// rows.
			String sql = "Update " + schema
					+ ".role set logoutName = ?,logoutTable = ? "
					+ "where name = ? and project_Id = ?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, description);
			statement.setString(2, data);
			statement.setString(3, name);
			statement.setString(4, projectId);
			System.out.println("sql:" + sql);
			statement.execute();
			String run_sql = " select userName from " + schema
					+ ".roleuser where roleName = ? and argType = ? and "
					+ "project_Id = ?";
			System.out.println("sql:" + run_sql);
			statement = connection.prepareStatement(run_sql);
			statement.setString(1, name);
			statement.setInt(2, 2);
			statement.setString(3, projectId);
			rs = statement.executeQuery();
			Vector users = new Vector();
			while (rs.next()) {
				users.add(rs.getString(1));
			}
			rs.close();
			statement.close();
			String delsql = "delete from " + schema
					+ ".roleuser where roleName = ? and argType = ? "
					+ "and project_Id =?";
			System.out.println("sql:" + delsql);
			statement = connection.prepareStatement(delsql);
			statement.setString(1, name);
			statement.setInt(2, 1);
			statement.setString(3, projectId);
			statement.execute();

			// Each member gets the type 0 allcase_set_io rows of set data, stored as argType 1
			// rows.
			String sqlstr = "insert into "
					+ schema
					+ ".roleuser select distinct project_Id,?,?,?,name,value,0 from "
					+ schema + ".allcase_set_io where type="
					+ 0 + " and project_Id = ? and set_Name = ?";
			System.out.println("sql:" + sqlstr);
			statement = connection.prepareStatement(sqlstr);
			statement.setString(1, name);// roleName
			statement.setInt(3, 1);
			statement.setString(4, projectId);
			statement.setString(5, data);

			for (int i = 0; i < users.size(); i++) {
				statement.setString(2, ((String) users.get(i)));
				statement.execute();

			}

			statement.close();

		} catch (SQLException ex) {
			logger.debug("修改离开角色用例失败", ex);
			ex.printStackTrace();
			none = false;
		} finally {
			try {
				statement.close();
			} catch (Exception se) {
			}
			try {
				rs.close();
			} catch (Exception se) {
			}
		}
		return none;

	}

	// 修改角色名
	public boolean existsRunCase(String name, String name_,
			Connection connection, String projectId) {
		PreparedStatement statement = null;
		boolean none = true;
		try {
			// Renames the role row first, then its roleuser rows, so membership and permissions
			// follow the new name; name_ is the new name and name the old one.
			String sql = "Update " + schema
					+ ".role set name = ? where project_Id = ? and name = ?";
			System.out.println("sql:" + sql);
			statement = connection.prepareStatement(sql);
			statement.setString(1, name_);
			statement.setString(2, projectId);
			statement.setString(3, name);
			logger.debug(sql);
			statement.execute();
			statement.close();

			String sql_ = "Update " + schema
					+ ".roleuser set rolename = ? where project_Id = ? and rolename = ?";

			statement = connection.prepareStatement(sql_);
			statement.setString(1, name_);
			statement.setString(2, projectId);
			statement.setString(3, name);
			logger.debug(sql_);
			statement.execute();
		} catch (SQLException ex) {
			logger.debug("修改角色名失\u8d041\ufffd7", ex);
			none = false;
		} finally {
			try {
				statement.close();
			} catch (Exception se) {
			}
		}
		return none;

	}

	public void saveSetCasesWith(UserNode role, Vector roleInfos,
			Connection connection, String projectId) throws Exception {
		// Caller-connection forms of saveSetCases and bindSetCases; the caller owns the connection
		// and must close it.
		updateRoleArgs(connection, role, roleInfos, 0,
				projectId);
	}

	public void bindSetCasesWith(UserNode role, Vector roleInfos,
			Connection connection, String projectId) throws Exception {
		updateRoleArgs(connection, role, roleInfos, 1,
				projectId);
	}

	public void removeCase(String name, String username,
			String newUsername, Connection connection, String projectId)
			throws Exception {
		PreparedStatement statement = null;
		boolean none = true;

		try {
			// Every roleuser row of this user in this role, whatever its argType, is given
			// newUsername; the caller must close the connection.
			String sql = "Update " + schema
					+ ".roleuser set username = ? where username = ? and rolename = ? and project_Id= ?";

			System.out.println("sql:" + sql);
			statement = connection.prepareStatement(sql);
			statement.setString(1, newUsername);
			statement.setString(2, username);
			statement.setString(3, name);
			statement.setString(4, projectId);
			statement.execute();

		} finally {
			try {
				statement.close();
			} catch (Exception se) {
			}
		}
	}

	public Vector loadRunsByType(Connection con, Integer type) {
		return null;
	}

	public int countRuns(String name,
			Connection connection, String projectId) {
		return 0;
	}

    public void setRoleLimit(Integer projectId) {
    }
}
