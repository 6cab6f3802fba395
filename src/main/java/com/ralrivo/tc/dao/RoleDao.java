/*
 * Stores roles and their bound users in the role and roleuser tables through plain JDBC, using the
 * connection of a Hibernate session. Each public wrapper opens a connection from the session,
 * passes it to a helper that takes a connection, and closes it in a finally block, so setSession
 * must be called before any wrapper. A role row holds a name, a project and login and logout
 * name/table pairs. Each bound user gets roleuser rows: an argType 2 marker row, plus argType 0
 * and argType 1 argument rows copied from allcase_set_io for the login-side and logout-side sets.
 * Reads build RoleNode trees with UserNode children, while the helpers that change a role's sets
 * delete and rebuild the argument rows of every bound user.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.model.RoleNode;
import com.ralrivo.tc.model.UserNode;

public class RoleDao extends UserScopedDao implements TestManageService {
    protected DataSource dataSource = null;
    /**
     * Every wrapper takes its connection from this session, and it stays null until setSession is
     * called. Before that, session.connection() throws NullPointerException; loadPlans catches it
     * and returns an empty vector, and the other wrappers propagate it.
     */
    protected Session session = null;
    /**
     * Joined into most table names by string concatenation rather than bound as a parameter, so
     * its value becomes part of the SQL text. Statements that use testcenterSchema ignore it.
     */
    String schema = "";

    /**
     * Both loggers use the same category, so trace and error output share one logging
     * configuration.
     */
    Logger traceLogger = Logger.getLogger(RoleDao.class);
    Logger errorLogger = Logger.getLogger(RoleDao.class);

    public void setSchema(String schema) {

    }

    public void setProjectId(final String projectId) {

    }

    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Overwrites argValue on roleuser rows that already exist for one role, user, argType and
     * project, one entry at a time. Because this is an UPDATE, an entry with no matching row
     * changes nothing and creates nothing. For example, an entry [timeout, 30] sets argValue to 30
     * on the row whose argName is timeout.
     */
    protected void updateRoleArgs(Connection con, UserNode role, Vector newValues, int argType, String projectId) throws Exception {
        PreparedStatement stmt2 = null;
        String sql = "";
        try {
            sql = "update " + schema + ".roleuser set argValue = ? where roleName = ? and userName = ? and argType = ? and argName = ?" +
                    " and project_Id = ?";

            traceLogger.debug(sql);
            // Parameters 2, 3, 4 and 6 stay fixed for the whole batch and are bound once; only 1
            // and 5 are rebound for each entry.
            stmt2 = con.prepareStatement(sql);
            stmt2.setString(2, role.getRole().getName());
            stmt2.setString(3, role.getName());
            stmt2.setInt(4, argType);
            stmt2.setString(6, projectId);

            for (Iterator
                         it = newValues.iterator(); it.hasNext(); ) {
                // Each element must be a Vector with argName at index 0 and the value at index 1.
                // Any other type throws ClassCastException, and the updates that already ran stay
                // applied.
                Vector arg = (Vector) it.next();
                stmt2.setString(1, (String) arg.get(1));
                stmt2.setString(5, (String) arg.get(0));
                stmt2.execute();
            }
        } finally {
            try {
                stmt2.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the argument pairs of one user in one role for the given argType and returns a Vector
     * of String[2] holding {argName, argValue}. The vector is empty when no rows match, and row
     * order is whatever the database returns, since there is no ORDER BY.
     */
    protected Vector queryRoleArgs(Connection con, UserNode role, int argType, String projectId) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector vt = new Vector();
        try {
            String sql = "select argName,argValue from " + schema + ".roleuser where roleName = ? and userName = ? and argType = ? and project_Id = ?";
            traceLogger.debug(sql);
            stmt = con.prepareStatement(sql);
            // The role name comes from the node's parent RoleNode and the user name from the node
            // itself, so a UserNode without a role fails here.
            stmt.setString(1, role.getRole().getName());
            stmt.setString(2, role.getName());
            stmt.setInt(3, argType);
            stmt.setString(4, projectId);

            rs = stmt.executeQuery();
            while (rs.next()) {
                vt.add(new String[]{rs.getString("argName"), rs.getString("argValue")});
            }
            return vt;
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lists every role of the project with its bound users through loadRunsByType. projectId must
     * parse as an int: a non-numeric string throws NumberFormatException, which the catch below
     * turns into an empty vector.
     */
    public Vector loadPlans(String projectId) {
        Connection conn = null;
        Vector vector = new Vector();
        try {
            conn = session.connection();
            return this.loadRunsByType(conn, Integer.parseInt(projectId));
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
        return vector;
    }

    /**
     * Returns the distinct role names of the project through loadGroups. The connection is closed
     * in the finally block whether or not the query succeeds.
     */
    public Vector loadSets(String projectId) {
        Connection conn = null;
        Vector vector = new Vector();
        try {
            conn = session.connection();
            return this.loadGroups(conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Renames role planName to newName in both role and roleuser through existsCaseIn. Returns
     * false only when a SQLException occurred.
     */
    public boolean existsPlan(String planName, String newName, String projectId) {
        Connection conn = null;
        boolean retVal = true;
        try {
            conn = session.connection();
            return this.existsCaseIn(planName, newName, conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Changes the role's login name and table through existsLinked, which also rebuilds the
     * argType 0 rows of every bound user from the new login table.
     */
    public boolean addPlan(String planName, String loginName, String loginTable, String projectId) {
        Connection conn = null;
        boolean retVal = true;
        try {
            conn = session.connection();
            return this.existsLinked(planName, loginName, loginTable, conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Changes the role's logout name and table through existsStep, which also rebuilds the argType
     * 1 rows of every bound user from the new logout table.
     */
    public boolean addSet(String planName, String setName1, String setName2, String projectId) {
        Connection conn = null;
        boolean retVal = true;
        try {
            conn = session.connection();
            return this.existsStep(planName, setName1, setName2, conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Inserts a new role row through saveRun. A SQL error propagates to the caller after the
     * connection has been closed.
     */
    public void saveRecord(String planName, String loginName, String loginTable, String logoutName, String logoutTable, String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            this.saveRun(planName, loginName, loginTable, logoutName, logoutTable, conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes the role row and all of its roleuser rows through countCases. Returns true unless a
     * SQLException occurred.
     */
    public boolean existsRunFor(String planName, String projectId) {
        Connection conn = null;
        boolean retVal = true;
        try {
            conn = session.connection();
            return this.countCases(planName, conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Arguments go to matchCase by position: loginName becomes the role name, planName the user
     * name, userName the set copied into argType 0 rows, projectId the set copied into argType 1
     * rows, and projectId1 the project and schema.
     */
    public boolean existsMatch(String loginName, String planName, String userName, String projectId, String projectId1) {
        Connection conn = null;
        boolean retVal = true;
        try {
            conn = session.connection();
            this.matchCase(loginName, planName, userName, projectId, conn, projectId1);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
        // Returns true whatever matchCase reports; matchCase handles SQLException itself and only
        // signals it through its own return value.
        return true;
    }

    /**
     * Removes every roleuser row of user setName within role planName through countSteps.
     */
    public boolean existsSet(String planName, String setName, String projectId) {
        Connection conn = null;
        boolean retVal = true;
        try {
            conn = session.connection();
            return countSteps(planName, setName, conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Renames a bound user from oldName to newName within role planName through removeCase. SQL
     * errors propagate.
     */
    public void updateRun(String planName, String oldName, String newName, String projectId) throws Exception {
        Connection conn = null;
        boolean retVal = true;
        int status = 1;
        try {
            conn = session.connection();
            removeCase(planName, oldName, newName, conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the argType 0 (login-side) argument pairs of the given user in its role.
     */
    public Vector loadSetCases(UserNode setName, String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            return this.queryRoleArgs(conn, setName, 0, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Finds the role whose login or logout table equals loginName. retVal starts as projectId, but
     * it is always replaced by findCaseName's result, which is null when no role matches. If
     * findCaseName throws, the exception propagates and the initial value is never returned.
     */
    public String findSetId(String loginName, String projectId) throws Exception {
        Connection conn = null;
        String retVal = projectId;
        try {
            conn = session.connection();
            retVal = this.findCaseName(loginName, conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
        return retVal;
    }

    /**
     * Reads the argType 1 (logout-side) argument pairs of the given user in its role.
     */
    public Vector loadSetRuns(UserNode setName, String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            return this.queryRoleArgs(conn, setName, 1, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Updates existing argType 0 argument values of the given user; the entries use the Vector
     * format that updateRoleArgs expects.
     */
    public void saveSetCases(UserNode setName, Vector values, String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            this.updateRoleArgs(conn, setName, values, 0, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Updates existing argType 1 argument values of the given user; the entries use the Vector
     * format that updateRoleArgs expects.
     */
    public void bindSetCases(UserNode setName, Vector runName, String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            this.updateRoleArgs(conn, setName, runName, 1, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks whether a role named runName exists in the project. It passes an empty string as the
     * excluded old name to existsRunCase, and a SQL error there is reported as false.
     */
    public boolean existsRun(String runName, String projectId) {
        Connection conn = null;
        boolean retVal = true;
        int status = 1;
        try {
            conn = session.connection();
            return this.existsRunCase(runName, "", conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks whether user setName is bound to role runName, through existsBinding with an empty
     * excluded old name.
     */
    public boolean existsCase(String runName, String setName, String projectId) {
        Connection conn = null;
        boolean retVal = true;
        int status = 1;
        try {
            conn = session.connection();
            return this.existsBinding(runName, setName, "", conn, projectId);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Inserts one role row using positional VALUES, so the column order of the role table must be
     * name, project, login name, login table, logout name, logout table. listRolesFiltered reads
     * these same columns back.
     */
    public void saveRun(String roleName, String loginName, String loginTable, String logoutName, String logoutTable, Connection con, String projectId) throws Exception {
        PreparedStatement stmt = null;
        String sql = "";
        try {
            // testcenterSchema checks projectId before it is joined into the table name, so an id
            // with any other character throws IllegalArgumentException before a statement is
            // prepared.
            sql = "insert into " + testcenterSchema(projectId) + ".Role values (?,?,?,?,?,?)";
            traceLogger.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, roleName);
            stmt.setString(2, projectId);
            stmt.setString(3, loginName);
            stmt.setString(4, loginTable);
            stmt.setString(5, logoutName);
            stmt.setString(6, logoutTable);
            stmt.execute();
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds user loginName to role runID by inserting three groups of roleuser rows on the same
     * connection. This method rolls nothing back, so if a later insert fails, the earlier rows
     * stay.
     */
    public boolean matchCase(String runID, String loginName, String loginTable, String planID, Connection con, String projectId) {
        boolean result = true;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = "";
        try {
            // The marker row has argType 2, argName IDENTITY, a null value and state 0.
            // listRolesFiltered joins on these rows, and existsLinked and existsStep use them to
            // find which users are bound.
            sql = "insert into " + testcenterSchema(projectId) + ".roleuser VALUES (?,?,?,?,'IDENTITY',NULL,0)";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, projectId);
            stmt.setString(2, runID);
            stmt.setString(3, loginName);
            stmt.setInt(4, 2);
            traceLogger.debug(sql);
            stmt.execute();
            stmt.close();

            // Copies every distinct name/value pair of type 0 from allcase_set_io for set planID
            // as argType 1 rows. For example, three distinct pairs add three rows.
            sql = "insert into " + testcenterSchema(projectId) + ".roleuser select distinct ?,?,?,?,name,value,0 from " + testcenterSchema(projectId) + ".allcase_set_io where type=" + 0 + " and set_name = ? and project_Id=?";
            traceLogger.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, projectId);
            stmt.setString(2, runID);
            stmt.setString(3, loginName);
            stmt.setInt(4, 1);
            stmt.setString(5, planID);
            stmt.setString(6, projectId);
            stmt.execute();
            stmt.close();

            // Copies the same kind of pairs for set loginTable as argType 0 rows. The type filter
            // 0 is written into the SQL text, not bound.
            sql = "insert into " + testcenterSchema(projectId) + ".roleuser select distinct ?,?,?,?,name,value,0 from " + testcenterSchema(projectId) + ".allcase_set_io where type=" + 0 + " and set_name = ? and project_Id=?";
            traceLogger.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, projectId);
            stmt.setString(2, runID);
            stmt.setString(3, loginName);
            stmt.setInt(4, 0);
            stmt.setString(5, loginTable);
            stmt.setString(6, projectId);
            stmt.execute();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                stmt.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Collects the distinct role names of the project. A SQL error is printed and the names
     * gathered so far are returned, so the result can be partial or empty.
     */
    public Vector loadGroups(Connection con, String projectId) {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Vector vec = new Vector();
        try {
            String sql = "select distinct name from " + schema + ".role where project_Id = ?";
            traceLogger.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, projectId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String id = rs.getString(1);
                vec.add(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (Exception e1) {
            }
            try {
                rs.close();
            } catch (Exception e2) {
            }
        }
        return vec;
    }

    /**
     * Unfiltered form of listRolesFiltered.
     */
    public Vector loadRunsByType(Connection con, Integer projectId) {
        return this.listRolesFiltered(con, "", projectId);
    }

    /**
     * Builds the role tree for a project. Each role becomes one RoleNode with a UserNode child for
     * every user bound to it by an argType 2 row. Roles with no roleuser rows at all still appear,
     * with no children.
     */
    public Vector listRolesFiltered(Connection con, String filter, Integer projectId) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector retVal = new Vector();
        StringBuffer sqlText = new StringBuffer();
        try {
            // projectId is appended to the SQL text rather than bound. Because it is an Integer,
            // only its decimal form reaches the query.
            sqlText.append("SELECT A.NAME name,B.USERNAME uname,A.LOGINNAME loginName,A.loginTable loginTable,")
                    .append("A.LOGOUTNAME logoutName,A.logoutTable logoutTable,B.STATE state FROM ").append(schema).append(".role A,").append(schema)
                    .append(".roleuser B WHERE A.PROJECT_ID='").append(projectId).append("'");
            // A non-empty filter adds two LIKE placeholders, which are bound below wrapped in
            // percent signs; for example, filter adm binds %adm%.
            if (!"".equals(filter)) {
                sqlText.append(" and a.name like ? or b.uname like ?");
            }
            sqlText.append(" and B.PROJECT_ID=").append(projectId).append(" and A.NAME = B.ROLENAME AND B.ARGTYPE=?");
            // The UNION branch returns roles with no roleuser row, giving a null user name and
            // state 0. ORDER BY 1 sorts by role name, and the grouping loop below depends on that
            // order.
            sqlText.append(" UNION select NAME,NULL uname,loginName,loginTable,LOGOUTNAME,logoutTable,0 FROM ").append(schema).append(".role where PROJECT_ID=").append(projectId)
                    .append(" and not exists (select 1 from ").append(schema).append(".roleuser C WHERE NAME = C.ROLENAME and C.PROJECT_ID=").append(projectId).append(") ORDER BY 1");
            stmt = con.prepareStatement(sqlText.toString());
            // c is the index of the argType placeholder: 1 without a filter, or 3 after the two
            // LIKE values. It is bound to 2 so that only marker rows are joined.
            int c = 1;
            if (!"".equals(filter)) {
                stmt.setString(c++, '%' + filter + '%');
                stmt.setString(c++, '%' + filter + '%');
            }
            stmt.setInt(c, 2);
            traceLogger.debug(sqlText);
            rs = stmt.executeQuery();
            // Consecutive rows with the same role name, compared case-insensitively, share one
            // RoleNode. For example, rows (A,u1), (A,u2), (B,null) give role A with children u1
            // and u2, and role B with none.
            RoleNode lastGroup = null;
            while (rs != null && rs.next()) {
                if (lastGroup == null || !lastGroup.getName().equalsIgnoreCase(rs.getString(1))) {
                    lastGroup = new RoleNode();
                    lastGroup.setName(rs.getString("name"));
                    // Column mapping: description holds loginName, url holds logoutName, iconName
                    // holds loginTable and permissions holds logoutTable.
                    lastGroup.setDescription(rs.getString("loginName"));
                    lastGroup.setUrl(rs.getString("logoutName"));
                    lastGroup.setIconName(rs.getString("loginTable"));
                    lastGroup.setPermissions(rs.getString("logoutTable"));
                    retVal.add(lastGroup);
                }
                // A child is added only for a non-null, non-empty user name, which skips the UNION
                // rows. The user's rank is set from the state column.
                if (rs.getString(2) != null && !rs.getString(2).equals("")) {
                    UserNode run = new UserNode(lastGroup, rs.getString(2));
                    run.setRank(rs.getInt("state"));
                    lastGroup.add(run);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (Exception e1) {
            }

            try {
                rs.close();
            } catch (Exception e1) {
            }
        }
        return retVal;
    }

    /**
     * Counts the distinct users of role loginName in the project. The count query returns one row,
     * so the loop reads a single value, and the result stays 0 when there are no rows or an error
     * occurs.
     */
    public int countRuns(String loginName, Connection con, String projectId) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int retVal = 0;
        StringBuffer sqlText = new StringBuffer();
        try {
            sqlText.append("select count(distinct username) count from ").append(testcenterSchema(projectId)).append(".roleUser where rolename =? and project_Id = ?");
            stmt = con.prepareStatement(sqlText.toString());
            stmt.setString(1, loginName);
            stmt.setString(2, projectId);
            rs = stmt.executeQuery();
            while (rs != null && rs.next()) {
                retVal = rs.getInt("count");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }

            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return retVal;
    }

    /**
     * Returns the name of the first role whose login table or logout table equals loginName, or
     * null when none matches. With several matches, the one returned depends on database order,
     * since there is no ORDER BY. SQLException propagates.
     */
    public String findCaseName(String loginName, Connection con, String projectId) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String rc = null;
        String sql = "";
        try
        {
            sql = "select name from " + schema + ".role where (logInTable = ? or logOutTable = ?) and project_Id = ?";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, loginName);
            stmt.setString(2, loginName);
            stmt.setString(3, projectId);
            traceLogger.debug(sql);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                rc = rs.getString(1);
            }
            return rc;
        }
        finally
        {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same read as loadSetCases, but on a connection the caller supplies and keeps open.
     */
    public Vector loadSetCaseIds(UserNode setName, Connection con, String projectId) throws Exception {
        return this.queryRoleArgs(con, setName, 0, projectId);
    }

    /**
     * Same read as loadSetRuns, but on a connection the caller supplies and keeps open.
     */
    public Vector loadSetRunsWith(UserNode setName, Connection con, String projectId) throws Exception {
        return this.queryRoleArgs(con, setName, 1, projectId);
    }


    /**
     * Returns true when a role named planName exists in the project and that name differs from
     * oldPlanName, so a rename check skips the role's own current name. For example, planName A
     * with oldPlanName A gives false. A SQLException also gives false, the same as not found.
     */
    public boolean existsRunCase(String planName, String oldPlanName, Connection con, String projectId) {
        PreparedStatement sql_Stmt = null;
        ResultSet rs = null;

        boolean exist = true;
        try {
            sql_Stmt = con.prepareStatement("select * from " + testcenterSchema(projectId) + ".role " + " where  name = ? and name<>? and project_Id= ?");
            sql_Stmt.setString(1, planName);
            sql_Stmt.setString(2, oldPlanName);
            sql_Stmt.setString(3, projectId);
            rs = sql_Stmt.executeQuery();
            if (!rs.next()) {
                exist = false;
            }
        } catch (SQLException sx) {
            sx.printStackTrace();
            exist = false;
        } finally {
            try {
                rs.close();
                sql_Stmt.close();
            } catch (Exception ignore) {
            }
        }
        return exist;
    }

    /**
     * Returns true when role planName has any roleuser row, of any argType, for user setName whose
     * name differs from oldSetName. A SQLException is reported as false.
     */
    public boolean existsBinding(String planName, String setName, String oldSetName, Connection con, String projectId) {
        PreparedStatement sql_Stmt = null;
        ResultSet rs = null;

        boolean exist = true;
        try {
            sql_Stmt = con.prepareStatement("select * from " + testcenterSchema(projectId) + ".roleuser" + " where  rolename = ? and username=? and username<>? and project_Id= ?");
            sql_Stmt.setString(1, planName);
            sql_Stmt.setString(2, setName);
            sql_Stmt.setString(3, oldSetName);
            sql_Stmt.setString(4, projectId);
            rs = sql_Stmt.executeQuery();
            if (!rs.next()) {
                exist = false;
            }
        } catch (SQLException sx) {
            sx.printStackTrace();
            exist = false;
        } finally {
            try {
                rs.close();
                sql_Stmt.close();
            } catch (Exception ignore) {
            }
        }
        return exist;
    }

    /**
     * Deletes the role row first and then every roleuser row of that role. If the first delete
     * throws, the second never runs. Returns false on SQLException.
     */
    public boolean countCases(String planName, Connection con, String projectId) {
        PreparedStatement stmt = null;

        boolean result = true;
        try {
            String sql = "delete from  " + schema + ".role where name =? and project_id =?";
            traceLogger.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, planName);
            stmt.setString(2, projectId);
            stmt.execute();
            stmt.close();

            sql = "delete from " + schema + ".roleuser where rolename = ? and project_Id = ?";
            traceLogger.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, planName);
            stmt.setString(2, projectId);
            stmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                stmt.close();
            } catch (Exception e1) {
            }
        }
        return result;
    }

    /**
     * Deletes every roleuser row, across all argTypes, of user setName in role planName. Returns
     * false on SQLException.
     */
    public boolean countSteps(String planName, String setName, Connection con, String projectId) {
        PreparedStatement sql_Stmt = null;

        boolean result = true;
        try {
            String sql = "delete from  " + schema + ".roleuser where rolename = ? and username = ? and project_Id = ?";
            traceLogger.debug(sql);
            sql_Stmt = con.prepareStatement(sql);
            sql_Stmt.setString(1, planName);
            sql_Stmt.setString(2, setName);
            sql_Stmt.setString(3, projectId);
            sql_Stmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                sql_Stmt.close();
            } catch (Exception e1) {
            }
        }
        return result;
    }

    /**
     * Points a role at a new login name and table, then rebuilds the argType 0 rows of every bound
     * user from the new table. The steps are: update the role, list the bound users, delete the
     * old rows, insert the new ones.
     */
    public boolean existsLinked(String planName, String loginName, String loginTable, Connection con, String projectId) {
        PreparedStatement stmt_table = null;
        ResultSet rs = null;

        boolean result = true;
        try {
            String sql = "Update " + schema + ".role set loginName = ?," + "loginTable = ? " + "where project_Id = ? and name = ? ";
            traceLogger.debug(sql);
            stmt_table = con.prepareStatement(sql);
            stmt_table.setString(1, loginName);
            stmt_table.setString(2, loginTable);
            stmt_table.setString(3, projectId);
            stmt_table.setString(4, planName);
            stmt_table.execute();
            stmt_table.close();

            // Bound users are found through their argType 2 marker rows. The later delete removes
            // only argType 0 rows, so markers and argType 1 rows survive.
            sql = " select distinct userName from " + schema + ".roleuser where project_ID = ? and roleName = ? and argType = ? ";
            traceLogger.debug(sql);
            stmt_table = con.prepareStatement(sql);
            stmt_table.setString(1, projectId);
            stmt_table.setString(2, planName);
            stmt_table.setInt(3, 2);
            rs = stmt_table.executeQuery();
            Vector v = new Vector();
            while (rs.next()) {
                v.add(rs.getString(1));
            }
            rs.close();
            stmt_table.close();

            // Removes the old login-side argument rows of every user of the role in one statement,
            // before the per-user inserts below.
            sql = "delete from " + schema + ".roleuser where roleName = ? and argType = ? and project_Id = ?";
            traceLogger.debug(sql);
            stmt_table = con.prepareStatement(sql);
            stmt_table.setString(1, planName);
            stmt_table.setInt(2, 0);
            stmt_table.setString(3, projectId);
            stmt_table.execute();
            stmt_table.close();

            // project_Id is taken from the allcase_set_io row. One prepared statement is reused,
            // with only the user name rebound on each pass. For example, two bound users and a set
            // with three distinct pairs insert six rows.
            sql = "insert into " + schema + ".roleuser select distinct project_Id,?,?,?,name,value,0 from " + schema + ".allcase_set_io where type=" + 0 + " and project_Id = ? and set_name = ?";
            traceLogger.debug(sql);

            stmt_table = con.prepareStatement(sql);
            stmt_table.setString(1, planName);
            stmt_table.setInt(3, 0);
            stmt_table.setString(4, projectId);
            stmt_table.setString(5, loginTable);
            for (int i = 0; i < v.size(); i++) {
                stmt_table.setString(2, (String) v.get(i));
                stmt_table.execute();
            }
            traceLogger.debug(sql);
            stmt_table.close();
        } catch (SQLException e) {
            errorLogger.debug("修改进入角色用例失败:", e);
            result = false;
        } finally {
            try {
                stmt_table.close();
            } catch (Exception e1) {
            }
            try {
                rs.close();
            } catch (Exception e2) {
            }
        }
        return result;
    }

    /**
     * Mirror of existsLinked for the logout side: updates logoutName and logoutTable, then
     * rebuilds every bound user's argType 1 rows from the new logout table.
     */
    public boolean existsStep(String planName, String logoutName, String logoutTable, Connection con, String projectId) {
        PreparedStatement stmt2 = null;
        ResultSet rs = null;
        boolean result = true;
        try {
            String sql = "Update " + schema + ".role set logoutName = ?," + "logoutTable = ? " + "where name = ? and project_Id = ?";
            stmt2 = con.prepareStatement(sql);
            stmt2.setString(1, logoutName);
            stmt2.setString(2, logoutTable);
            stmt2.setString(3, planName);
            stmt2.setString(4, projectId);
            traceLogger.debug(sql);
            stmt2.execute();

            // No DISTINCT here, so a user with more than one argType 2 row appears more than once
            // in the list, and the insert loop runs once per occurrence.
            sql = " select userName from " + schema + ".roleuser where roleName = ? and argType = ? and project_Id = ?";
            traceLogger.debug(sql);
            stmt2 = con.prepareStatement(sql);
            stmt2.setString(1, planName);
            stmt2.setInt(2, 2);
            stmt2.setString(3, projectId);
            rs = stmt2.executeQuery();
            Vector v = new Vector();
            while (rs.next()) {
                v.add(rs.getString(1));
            }
            rs.close();
            stmt2.close();

            sql = "delete from " + schema + ".roleuser where roleName = ? and argType = ? and project_Id =?";

            System.out.println("sql:" + sql);
            traceLogger.debug(sql);
            stmt2 = con.prepareStatement(sql);
            stmt2.setString(1, planName);
            stmt2.setInt(2, 1);
            stmt2.setString(3, projectId);
            stmt2.execute();


            // Parameter 3 is fixed to 1 so the copied pairs become logout-side rows; parameter 2
            // is rebound to each collected user name.
            sql = "insert into " + schema + ".roleuser select distinct project_Id,?,?,?,name,value,0 from " + schema + ".allcase_set_io where type=" + 0 + " and project_Id = ? and set_Name = ?";
            traceLogger.debug(sql);
            stmt2 = con.prepareStatement(sql);
            stmt2.setString(1, planName);
            stmt2.setInt(3, 1);
            stmt2.setString(4, projectId);
            stmt2.setString(5, logoutTable);
            for (int i = 0; i < v.size(); i++) {
                stmt2.setString(2, (String) v.get(i));
                stmt2.execute();
            }
            stmt2.close();

        } catch (SQLException e) {
            errorLogger.debug("修改离开角色用例失败", e);
            e.printStackTrace();
            result = false;
        } finally {
            try {
                stmt2.close();
            } catch (Exception e1) {

            }
            try {
                rs.close();
            } catch (Exception e2) {
            }
        }
        return result;
    }

    /**
     * Renames a role by updating role.name first and then roleuser.rolename, so the bound users
     * follow the role. If the second update fails, the role row keeps the new name. Returns false
     * on SQLException.
     */
    public boolean existsCaseIn(String runName, String loginName, Connection con, String projectId) {
        PreparedStatement stmt = null;
        boolean result = true;
        try {
            String sql = "Update " + schema + ".role set name = ? " + "where project_Id = ? and name = ?";
            traceLogger.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, loginName);
            stmt.setString(2, projectId);
            stmt.setString(3, runName);
            errorLogger.debug(sql);
            stmt.execute();
            stmt.close();

            sql = "Update " + schema + ".roleuser set rolename = ? " + "where project_Id = ? and rolename = ?";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, loginName);
            stmt.setString(2, projectId);
            stmt.setString(3, runName);
            errorLogger.debug(sql);
            stmt.execute();
        } catch (SQLException e) {
            errorLogger.debug("\u4fee\u6539\u89d2\u8272\u540d\u5931\u8d041\ufffd7", e);
            result = false;
        } finally {
            try {
                stmt.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Updates existing argType 0 argument values on a connection the caller supplies.
     */
    public void saveSetCasesWith(UserNode setName, Vector newValues, Connection conn, String projectId) throws Exception {
        this.updateRoleArgs(conn, setName, newValues, 0, projectId);
    }

    /**
     * Updates existing argType 1 argument values on a connection the caller supplies.
     */
    public void bindSetCasesWith(UserNode setName, Vector newValues, Connection conn, String projectId) throws Exception {
        this.updateRoleArgs(conn, setName, newValues, 1, projectId);
    }


    /**
     * Renames a bound user from oldCase to newCase on every roleuser row of that role, across all
     * argTypes. SQL errors propagate.
     */
    public void removeCase(String planName, String oldCase, String newCase, Connection con, String projectId) throws Exception {
        PreparedStatement sql_Stmt = null;
        boolean status = true;
        try {
            String sql = "Update " + schema + ".roleuser set username = ? where username = ? and rolename = ? and project_Id= ?";
            traceLogger.debug(sql);
            sql_Stmt = con.prepareStatement(sql);
            sql_Stmt.setString(1, newCase);
            sql_Stmt.setString(2, oldCase);
            sql_Stmt.setString(3, planName);
            sql_Stmt.setString(4, projectId);
            sql_Stmt.execute();
        } finally {
            try {
                sql_Stmt.close();
            } catch (Exception e) {

            }
        }
    }

    public Vector loadCaseIds(Connection con, String loginName, String projectId) {
        return null;
    }

    public void setRoleLimit(Integer projectId) {

    }

    /**
     * Builds a per-project schema name after checking that projectId contains only letters, digits
     * or underscores. For example, p_1 gives testcenter_p_1, while p-1 throws
     * IllegalArgumentException. A null projectId throws NullPointerException when length() is
     * called.
     */
    private static String testcenterSchema(String projectId) {
        for (int i = 0; i < projectId.length(); i++) {
            char ch = projectId.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '_') {
                throw new IllegalArgumentException("Invalid project id: " + projectId);
            }
        }
        return "testcenter_" + projectId;
    }


}
