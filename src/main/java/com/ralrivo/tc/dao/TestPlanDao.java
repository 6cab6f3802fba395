/*
 * Stores and reads test plans through plain JDBC. Plan rows live in testplan, the links from plans
 * to runs in planlog, and per-role case selections in tc_plan_role. Methods without a Connection
 * parameter borrow the connection of the Hibernate session set by setSession, pass it to the
 * matching Connection-taking method, commit when they turned auto-commit off, and close it. Of the
 * methods here that take a Connection, only insertRunRecord calls commit, so for the rest the
 * caller owns the transaction. RunRecord carries plan rows with repurposed fields (status holds
 * pk_id, runner the description, runDate the test set name), and loadExecs, insertRunRecord and
 * deleteRunRecord all rely on that mapping.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.tester.TestRecord;
import com.ralrivo.tc.runview.RunRecord;
import com.ixvavex.testcenter.util.CommonUtils;

public class TestPlanDao extends UserScopedDao implements ExecDao {
    /**
     * Hibernate session whose JDBC connection every wrapper method borrows. It must be set before
     * any of them runs, or session.connection() fails with a NullPointerException; addRunRecord
     * prints and swallows it, and the other wrappers pass it on.
     */
    protected Session session = null;
    protected String projectId = null;
    Logger logger = Logger.getLogger(TestPlanDao.class);

    public void setSession(Session session) {
        this.session = session;
    }

    public void setCase(Integer pk_id) {

    }

    public void setProjectName(String projectName) {

    }

    public void setPlanDesc(String planDesc) {

    }

    /**
     * Reports whether a plan with exactly this name exists in the project, by looking for any
     * matching testplan row. A SQLException is printed and treated as "not found", so callers
     * can't tell a failed query from a missing plan.
     */
    public boolean checkExec(String plname, Connection con, String projectId) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql;
        try {
            sql = "select name from testplan where project_Id = ? and name = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, projectId);
            pstmt.setString(2, plname);
            logger.debug(sql);
            rs = pstmt.executeQuery();
            if (rs != null && rs.next()) {
                return true;
            }
        } catch (java.sql.SQLException se) {
            se.printStackTrace();
        } finally {
            // Each close sits in its own try, so a null handle (for example after prepareStatement
            // failed) or a failing close neither stops the other close nor replaces the value
            // being returned.
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        return false;
    }


    /**
     * Lists the project's plans as JSON objects keyed id, name, desc, envDesc, reqs and testSet,
     * with pk_id read as a string. The request object must carry projectId and name. An empty name
     * lists every plan, and any other name filters by substring. SQLExceptions reach the caller.
     */
    public JSONArray buildJsonArray(Connection con, JSONObject jsonObject)
            throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql;
        JSONArray array = new JSONArray();
        sql = "select pk_id ,name ,description ,envdesc ,reqs ,testSet from testplan where project_id = ?";

        // The filter clause and its second bind are both added under the same flag, which keeps
        // placeholders and bindings in step. Example: name "smoke" binds "%smoke%" and matches
        // "nightly smoke run"; name "" leaves a single placeholder.
        boolean byName = !"".equals(jsonObject.getString("name"));
        if (byName) {
            sql += " and name like ?";
        }
        pstmt = con.prepareStatement(sql);
        pstmt.setString(1, jsonObject.getString("projectId"));
        if (byName) {
            pstmt.setString(2, "%" + jsonObject.getString("name") + "%");
        }
        rs = pstmt.executeQuery();
        while (rs.next()) {
            JSONObject json = new JSONObject();
            json.put("id", rs.getString("pk_id"));
            json.put("name", rs.getString("name"));
            json.put("desc", rs.getString("description"));
            json.put("envDesc", rs.getString("envdesc"));
            json.put("reqs", rs.getString("reqs"));
            json.put("testSet", rs.getString("testSet"));
            array.add(json);
        }
        rs.close();
        pstmt.close();
        return array;
    }

    /**
     * Reads every plan row of the project into RunRecords, qualifying the table with the prefix
     * returned by describe for the numeric project id. The field mapping below is the one
     * insertRunRecord and deleteRunRecord read back, so changing one side means changing the
     * others.
     */
    public Vector loadExecs(Connection con, String projectId) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        Vector result = new Vector();
        try {
            // Integer.valueOf runs before any query and outside the SQLException catch, so a
            // non-numeric projectId throws NumberFormatException to the caller.
            sql.append("select pk_id,name,description,envdesc,reqs,TestSet from " + describe(Integer.valueOf(projectId)) + ".testplan where " +
                    " project_Id = ?");
            logger.debug(sql);
            pstmt = con.prepareStatement(sql.toString());
            pstmt.setString(1, projectId);
            rs = pstmt.executeQuery();
            RunRecord em = null;
            while (rs != null && rs.next()) {
                // pk_id goes into status, description into runner, envdesc into planName, reqs
                // into runName and TestSet into runDate. Callers must read the fields with that
                // meaning, not by their names.
                em = new RunRecord();
                em.setStatus(rs.getInt("pk_id"));
                em.setName(rs.getString("name"));
                em.setRunner(rs.getString("description"));
                em.setPlanName(rs.getString("envdesc"));
                em.setRunName(rs.getString("reqs"));
                em.setRunDate(rs.getString("TestSet"));
                result.add(em);
            }
        } catch (java.sql.SQLException se) {
            se.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }

            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Inserts a plan on the session connection. insertPlan commits its own insert, so the commit
     * here only matters for later work; a failed insert is printed and passed on to the caller.
     */
    public void saveRunRecord(RunRecord detail, String projectId) throws SQLException {
        Connection con = null;
        try {
            con = session.connection();
            insertRunRecord(detail, con, projectId);
            con.commit();
        } catch (java.sql.SQLException se) {
            se.printStackTrace();
            throw se;
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    public void insertRunRecordTx(RunRecord em, String projectId, Connection con, String userId) throws Exception {
    }

    /**
     * Removes a plan and everything attached to it on the caller's connection, in this order: the
     * testplan row by name; the plan_set rows of the plan's test set; every run the plan links to
     * through planlog, together with that run's rows in the allrun_* tables; the planlog links;
     * and the tc_plan_role rows of the set. Nothing is committed here, so the caller decides
     * whether the whole cascade is kept. A SQLException stops the cascade part way through.
     */
    public void deleteRunRecord(RunRecord detail, Connection con, String projectId) throws SQLException {
        PreparedStatement pstmt = null;
        String sql = null;
        ResultSet rs = null;
        PreparedStatement caserun = null;
        try {
            sql = "DELETE FROM testplan WHERE  project_Id = ? and NAME = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, projectId);
            pstmt.setString(2, detail.getName());
            logger.debug(sql);
            pstmt.execute();
            pstmt.close();

            // plan_set and tc_plan_role rows are keyed by the test set name, which RunRecord
            // carries in runDate, not by the plan name.
            sql = "delete from plan_set where project_Id = ? and set_name = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, projectId);
            pstmt.setString(2, detail.getRunDate());
            logger.debug(sql);
            pstmt.execute();
            pstmt.close();

            sql = "delete from plan_set where project_Id = ? and set_name = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, projectId);
            pstmt.setString(2, detail.getRunDate());
            logger.debug(sql);
            pstmt.execute();
            pstmt.close();


            sql = "delete from plan_set where project_Id = ? and set_name = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, projectId);
            pstmt.setString(2, detail.getRunDate());
            logger.debug(sql);
            pstmt.execute();
            pstmt.close();

            // Runs must be found through planlog before its rows are deleted further down, because
            // the planlog join is the only link from the plan name to its runs. Each row gives the
            // run name (rn) and its runtime table (rtable).
            sql = "select b.runname rn,b.runtimetable rtable from planlog a,allrun b where "
                    + "a.runid = b.runname and a.planname = ? and a.project_Id = ?";
            caserun = con.prepareStatement(sql);
            caserun.setString(1, detail.getName());
            caserun.setString(2, projectId);
            logger.debug(sql);
            rs = caserun.executeQuery();
            String table = null;
            // The per-run tables are matched with the run's runtime table name as set_name. The
            // allrun row itself is deleted by run name, which is read from the result set that is
            // still open.
            while (rs.next()) {
                table = rs.getString("rtable");
                sql = "delete from allrun_set where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();

                sql = "delete from allrun_set where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();

                sql = "delete from allrun_set_dep where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();
                sql = "delete from allrun_set_io where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();

                sql = "delete from allrun_set_err where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();

                sql = "delete from allrun_set_img where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();

                sql = "delete from allrun_roleuser where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();

                sql = "delete from allrun_caselog where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();

                sql = "delete from allrun_set_log where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();

                sql = "delete from allrun_requirementlog where project_Id = ? and set_name = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, projectId);
                pstmt.setString(2, table);
                pstmt.execute();
                pstmt.close();

                sql = "delete from allrun where runname = ? and project_Id = ?";
                logger.debug(sql);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, rs.getString("rn"));
                pstmt.setString(2, projectId);
                pstmt.execute();
                pstmt.close();
            }
            caserun.close();
            rs.close();
            // The planlog links are deleted only after the loop, once the join above has been read
            // to the end.
            sql = "DELETE FROM planlog WHERE PLANNAME = ? and project_Id = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, detail.getName());
            pstmt.setString(2, projectId);
            logger.debug(sql);
            pstmt.execute();

            sql = "delete FROM tc_plan_role where set_Name = ? and project_Id = ?";
            logger.info(sql);
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, detail.getRunDate());
            // Here projectId is bound as an int, so a non-numeric value throws
            // NumberFormatException after the earlier deletes have already run on this connection.
            pstmt.setInt(2, Integer.parseInt(projectId));
            pstmt.execute();

            // runProjectUpdate runs last, with the plan name, the flag 1 and the numeric project
            // id, after every delete above has executed on the same connection.
            runProjectUpdate(detail.getName(), 1, con, Integer.parseInt(projectId));

        } finally {
            // The three handles are closed independently, and a null handle or a failing close is
            // ignored so it can't hide an exception thrown from the body.
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                pstmt.close();
            } catch (Exception e) {
            }
            try {
                caserun.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Renames a plan in testplan and in its planlog links, so its runs stay attached under the new
     * name. Neither statement commits; renamePlan commits both together. If oldPlanName matches
     * nothing, both updates touch zero rows and no error is raised.
     */
    public void updatePlanName(String oldPlanName, String newPlanName, Connection con, String projectId) throws Exception {
        PreparedStatement pstmt = null;
        String sql = null;
        try {

            sql = "UPDATE testplan SET NAME = ? WHERE  project_Id = ? and NAME = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, newPlanName);
            pstmt.setString(2, projectId);
            pstmt.setString(3, oldPlanName);
            logger.debug(sql);
            pstmt.execute();
            pstmt.close();
            sql = "UPDATE planlog SET PLANNAME = ? WHERE  project_Id = ? and PLANNAME = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, newPlanName);
            pstmt.setString(2, projectId);
            pstmt.setString(3, oldPlanName);
            logger.debug(sql);
            pstmt.execute();
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the description of the named plan. A name that matches no row updates nothing and
     * raises no error. Commit is left to the caller, such as changePlanDescription.
     */
    public void updatePlanDescription(String planName, String planDesc, Connection con, String projectId) throws Exception {
        PreparedStatement pstmt = null;
        String sql = null;
        try {
            sql = "UPDATE testplan SET DESCRIPTION = ? WHERE  project_Id = ? " +
                    " and NAME = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, planDesc);
            pstmt.setString(2, projectId);
            pstmt.setString(3, planName);
            logger.debug(sql);
            pstmt.execute();
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same single-column update for reqs, keyed by project and plan name; changePlanReqs is the
     * wrapper that commits it.
     */
    public void updatePlanReqs(String planName, String planReqs, Connection con, String projectId) throws Exception {
        PreparedStatement pstmt = null;
        String sql = null;
        try {
            sql = "UPDATE testplan SET REQS = ? WHERE  project_Id = ? " +
                    " and NAME = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, planReqs);
            pstmt.setString(2, projectId);
            pstmt.setString(3, planName);
            logger.debug(sql);
            pstmt.execute();
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same single-column update for envdesc, keyed by project and plan name; changePlanEnvDesc is
     * the wrapper that commits it.
     */
    public void updatePlanEnvDesc(String planName, String planEnvDesc, Connection con, String projectId) throws Exception {
        PreparedStatement pstmt = null;
        String sql = null;
        try {
            sql = "UPDATE testplan SET ENVDESC = ? WHERE  project_Id = ? " +
                    " and NAME = ?";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, planEnvDesc);
            pstmt.setString(2, projectId);
            pstmt.setString(3, planName);
            logger.debug(sql);
            pstmt.execute();
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lists the runs linked to the plan, ordered by planlog id. Columns fill TestRecord by
     * position, so the select list and the index numbers must change together: sourcedb to code,
     * runtimeTable to owner, runname to summary, runner to input, start and finish to the dates,
     * state to retries and description to notes.
     */
    public Vector queryPlanRuns(RunRecord plan, Connection con, String projectId) throws Exception {
        PreparedStatement pstmt = null;
        String sql = null;
        ResultSet rs = null;
        Vector result = null;
        try {
            sql = "select b.sourcedb,b.runtimeTable,b.runname,b.runner,b.start,b.finish,b.state,b.description from planlog a,allrun b where "
                    + " a.project_Id = ? and a.runid = b.runname and a.planname = ? order by a.id";
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1, projectId);
            pstmt.setString(2, plan.getName());
            logger.debug(sql);
            rs = pstmt.executeQuery();
            TestRecord em = null;
            result = new Vector();
            while (rs.next()) {
                em = new TestRecord();
                em.setCode(rs.getString(1));
                em.setOwner(rs.getString(2));
                em.setSummary(rs.getString(3));
                em.setInput(rs.getString(4));
                em.setStartDate(rs.getDate(5));
                em.setEndDate(rs.getDate(6));
                em.setRetries(rs.getInt(7));
                em.setNotes(rs.getString(8));
                // Title and test case come from the passed plan, not from the row, so every record
                // in the result carries the same two values. The title takes the plan's runDate,
                // which holds the test set name.
                em.setTitle(plan.getRunDate());
                em.setTestCase(plan.getTestCase());
                result.add(em);
            }
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Borrows the session connection for checkExec and closes it in finally, even though the check
     * returns from inside the try.
     */
    public boolean isExec(String planName, String projectId) {
        Connection con = null;
        boolean result = false;
        try {
            con = session.connection();
            return checkExec(planName, con, projectId);
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Borrows the session connection for loadExecs and returns the Vector that loadExecs built.
     * The connection is closed afterwards.
     */
    public Vector listExecs(String projectId) {
        Connection con = null;
        Vector result = new Vector();
        try {
            con = session.connection();
            return loadExecs(con, projectId);
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts a plan row through insertRunRecord on the session connection, turning auto-commit
     * off first. A SQLException reaches the caller after the connection is closed.
     */
    public void insertRunLog(RunRecord detail, String projectId) throws SQLException {
        Connection con = null;
        try {
            con = session.connection();
            con.setAutoCommit(false);
            insertRunRecord(detail, con, projectId);
            con.commit();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Commits the testplan and planlog renames together. If either update throws, the commit is
     * skipped and the connection is closed without it.
     */
    public void renamePlan(String oldPlanName, String newPlanName, String projectId) throws Exception {
        Connection con = null;
        try {
            con = session.connection();
            con.setAutoCommit(false);
            updatePlanName(oldPlanName, newPlanName, con, projectId);
            con.commit();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wraps updatePlanDescription on the session connection with auto-commit off, committing only
     * if the update returns normally.
     */
    public void changePlanDescription(String planName, String planDesc, String projectId) throws Exception {
        Connection con = null;
        try {
            con = session.connection();
            con.setAutoCommit(false);
            updatePlanDescription(planName, planDesc, con, projectId);
            con.commit();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wraps updatePlanReqs the same way, committing only after it returns normally.
     */
    public void changePlanReqs(String planName, String planReqs, String projectId) throws Exception {
        Connection con = null;
        try {
            con = session.connection();
            con.setAutoCommit(false);
            updatePlanReqs(planName, planReqs, con, projectId);
            con.commit();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wraps updatePlanEnvDesc the same way, committing only after it returns normally.
     */
    public void changePlanEnvDesc(String planName, String planEnvDesc, String projectId) throws Exception {
        Connection con = null;
        try {
            con = session.connection();
            con.setAutoCommit(false);
            updatePlanEnvDesc(planName, planEnvDesc, con, projectId);
            con.commit();
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs queryPlanRuns on the session connection and returns its Vector. The connection is
     * closed even when the query throws.
     */
    public Vector findPlanRuns(RunRecord plan, String projectId) throws Exception {
        Connection con = null;
        PreparedStatement pstmt = null;
        String sql = null;
        ResultSet rs = null;
        Vector result = null;
        try {
            con = session.connection();
            result = new Vector();
            return queryPlanRuns(plan, con, projectId);
        } finally {
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Adds one planlog link for the plan under a freshly generated id and commits it at once. The
     * insert names no columns, so the four values bind in planlog's own column order: generated
     * id, the testcase argument, plan name, set. Any failure is rolled back, printed and
     * swallowed, so the caller gets no signal that the link was not written.
     */
    public void addRunRecord(RunRecord detail, String set, String testcase) {
        Connection con = null;
        PreparedStatement pinsert = null;
        try {
            con = session.connection();
            String logid = com.norvono.webteller.appbean.IdGenerator.generateId();
            con.setAutoCommit(false);
            String insertSql = "INSERT INTO planlog VALUES (?,?,?,?)";
            logger.debug(insertSql);
            pinsert = con.prepareStatement(insertSql);
            pinsert.setString(1, logid);
            pinsert.setString(2, testcase);
            pinsert.setString(3, detail.getName());
            pinsert.setString(4, set);
            pinsert.execute();
            con.commit();
        } catch (Exception exception) {
            if (con != null) {
                try {
                    con.rollback();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            exception.printStackTrace();
        } finally {
            try {
                pinsert.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                con.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Inserts a plan row and commits it at once, even inside the callers' transactions. pk_id
     * comes from the record's status field, and the test set name from runDate. envdesc and reqs
     * start empty, and plan_rbt starts as "0". userName comes from UserScopedDao. A SQLException
     * is printed and rethrown, so callers see a failed insert.
     */
    public void insertRunRecord(RunRecord sum, Connection con, String projectId) throws SQLException {
        PreparedStatement pstmt = null;
        String sql = null;
        try {
            con.setAutoCommit(false);
            Date nd = new Date();
            sql = "insert into testplan (" +
                    "pk_id," +
                    "project_id," +
                    "name," +
                    "description," +
                    "envdesc,reqs,testset," +
                    "created_user,created_date," +
                    "plan_rbt" +
                    ") values (?,?,?,?,'','',?,?,?,?)";
            pstmt = con.prepareStatement(sql);
            pstmt.setInt(1, sum.getStatus());
            pstmt.setString(2, projectId);
            pstmt.setString(3, sum.getName());
            pstmt.setString(4, sum.getRunner());
            pstmt.setString(5, sum.getRunDate());
            pstmt.setString(6, userName);
            pstmt.setDate(7, CommonUtils.nowSqlDate());
            pstmt.setString(8, "0");
            logger.debug(sql);
            pstmt.execute();
            con.commit();

        } catch (java.sql.SQLException se) {
            se.printStackTrace();
            throw se;
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lists the cases of a test set from plan_set as maps with "setName" (holding case_name) and
     * "tableName". It then attaches "roleArr" to each map: the comma-joined distinct role names
     * that tc_plan_role holds for that table in the set. Maps whose table has no roles get no
     * "roleArr" key. SQLExceptions reach the caller.
     */
    public List findPlansByProject(String setName, Connection con, String projectId) throws SQLException {
        List list = new ArrayList();
        ResultSet caseResult = null;
        PreparedStatement psmt = con.prepareStatement("select case_name,table_name from plan_set where set_name=? and project_id = ?");
        psmt.setString(1, setName);
        psmt.setString(2, projectId);
        caseResult = psmt.executeQuery();
        Map cases = null;
        List tableNames = new ArrayList();
        // The IN list starts with an empty-string literal, so it stays valid SQL when plan_set has
        // no rows. Zero cases give "('')"; two give "('',?,?)", with the two table names bound
        // first and setName and projectId at positions 3 and 4.
        StringBuffer casearr = new StringBuffer("(''");

        while (caseResult.next()) {
            cases = new HashMap();
            cases.put("setName", caseResult.getString(1));
            cases.put("tableName", caseResult.getString(2));
            list.add(cases);
            tableNames.add(caseResult.getString(2));
            casearr.append(",?");
        }
        casearr.append(")");

        psmt = con.prepareStatement("select distinct set_table,role_name from tc_plan_role where set_table in " +
                casearr.toString() + " and set_name = ? and project_id = ? order by set_table");
        int index = 1;
        for (Iterator ti = tableNames.iterator(); ti.hasNext(); ) {
            psmt.setString(index++, (String) ti.next());
        }
        psmt.setString(index++, setName);
        psmt.setString(index, projectId);
        ResultSet roleResult = psmt.executeQuery();
        StringBuffer roleArr = new StringBuffer();
        String tableName = null;
        // Rows arrive sorted by set_table, so roles accumulate while the table repeats and are
        // flushed when it changes. Trace for (T1,a),(T1,b),(T2,c): the buffer becomes "a," and
        // then "a,b,". At T2 the trailing comma is cut, "a,b" goes to T1's map and the buffer
        // restarts as "c,". After the loop, "c" goes to T2's map.
        while (roleResult.next()) {
            if (tableName == null || tableName.equals(roleResult.getString(1))) {
                roleArr.append(roleResult.getString(2)).append(",");
            } else if (!(tableName == null || tableName.equals(roleResult.getString(1)))) {
                if (roleArr.length() > 0) {
                    roleArr.deleteCharAt(roleArr.length() - 1);
                    for (int i = 0; i < list.size(); i++) {
                        cases = (Map) list.get(i);
                        // Only the first map with this table gets the roles. If plan_set lists the
                        // same table twice, the later maps keep no roleArr.
                        if (cases.get("tableName").equals(tableName)) {
                            cases.put("roleArr", roleArr.toString());
                            roleArr.delete(0, roleArr.length());
                            roleArr.append(roleResult.getString(2)).append(",");
                            break;
                        }
                    }
                }
            }
            tableName = roleResult.getString(1);
        }
        // The last group is never followed by a change of table, so it is flushed here after the
        // loop.
        if (roleArr.length() > 0) {
            roleArr.deleteCharAt(roleArr.length() - 1);
            for (int i = 0; i < list.size(); i++) {
                cases = (Map) list.get(i);
                if (cases.get("tableName").equals(tableName)) {
                    cases.put("roleArr", roleArr.toString());
                    break;
                }
            }
        }
        psmt.close();
        roleResult.close();
        return list;
    }


    /**
     * node为items菜单节点
     */
    public List findRuns(String node, String setTable, String setName, String roleName, Connection con, String projectId) throws SQLException {
        // With no role, lists the members of the set named in node as unchecked nodes, leaving out
        // cases already present in tc_plan_role for setTable and setName. With a role, returns the
        // checked tree from buildRoleCaseTree.
        List items = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet caseResult = null;
        PreparedStatement caserolep = null;
        if (roleName == null || "".equals(roleName)) {
            //用例集内所有用例
            ResultSet ds = null;
            Map item = null;
            //得到选中用例表名取得用例名称
            List checkedArr = queryCheckedCases(setTable, setName, roleName, con, projectId);

            // node must contain '-', or temp[1] throws ArrayIndexOutOfBoundsException. Example:
            // "login-1" reads allset_set rows for set "login" as expandable nodes, and "login-0"
            // reads allcase_set rows as leaves.
            String temp[] = node.split("-");
            String table = null;
            //用例集还是用例标记
            boolean type = false;
            //用例集
            if ("1".equals(temp[1])) {
                table = "allset_set";
                type = true;
            } else {
                table = "allcase_set";
            }
            psmt = con.prepareStatement("select case_name,table_name,case_clazz from " +
                    table + " where set_name=? and project_id = ?");
            psmt.setString(1, temp[0]);
            psmt.setString(2, projectId);
            ds = psmt.executeQuery();
            String[] es = null;
            boolean ticked = false;
            while (ds.next()) {
                ticked = false;
                // 单个用例已选中时跳过
                if (!type) {
                    // The match compares the row's table_name with case_table and its case_name
                    // with the stored case_name. Set rows never go through this check and are
                    // never skipped.
                    for (Iterator ei = checkedArr.iterator(); ei.hasNext(); ) {
                        es = (String[]) ei.next();

                        if (es[0].equals(ds.getString(2)) && es[1].equals(ds.getString(1))) {
                            ticked = true;
                            break;
                        }
                    }
                }
                if (ticked) {
                    ticked = false;
                    continue;
                }
                item = new HashMap();
                item.put("text", ds.getString(3));
                // Set node ids end in "-2" and stay expandable, while leaf ids are "table-case".
                // For table T1 and case c1 that gives "T1-c1-2" or "T1-c1"; buildRoleCaseTree uses
                // the same two id shapes.
                if (type) {
                    item.put("leaf", false);
                    item.put("id", ds.getString(2) + "-" + ds.getString(1) + "-2");
                } else {
                    item.put("leaf", true);
                    item.put("id", ds.getString(2) + "-" + ds.getString(1));
                }
                item.put("checked", false);
                items.add(item);
            }
            psmt.close();
            ds.close();
        } else {
            items = buildRoleCaseTree(setTable, setName, roleName, con, projectId);
        }
        return items;
    }


    /**
     * 查询选中得用例
     *
     * @param setTable   用例表名
     * @param setName      计划名称
     * @param projectId    项目ID
     */
    private List queryCheckedCases(String setTable, String setName,
                                   String project_card, Connection con, String projectId) throws SQLException {
        List checkedCases = new ArrayList();
        PreparedStatement psmt = null;
        ResultSet result = null;
        try {

            // Each result is a two-element array [case_table, case_name]. projectId is bound as an
            // int, so a non-numeric value throws NumberFormatException before the query runs.
            psmt = con.prepareStatement("select case_table,case_name from tc_plan_role where set_table = ? and set_name = ? and project_Id = ?");
            psmt.setString(1, setTable);
            psmt.setString(2, setName);
            psmt.setInt(3, Integer.parseInt(projectId));
            result = psmt.executeQuery();
            String[] es = null;
            while (result.next()) {
                es = new String[2];
                es[0] = result.getString(1);
                es[1] = result.getString(2);
                checkedCases.add(es);
            }
        } finally {
            if (psmt != null) {
                psmt.close();
            }
        }
        return checkedCases;
    }


    /**
     * Builds a two-level checked tree of one role's selections. Rows are ordered by case_table,
     * and each new case_table opens an expandable parent (text set_case_clazz, id
     * "case_table-set_case_name-2") whose "children" list gets one leaf per row (text com_name, id
     * "case_table-case_name"). Rows (T1,x),(T1,y),(T2,z) give parents T1 and T2 with children x,y
     * and z. No rows give an empty list.
     */
    private List buildRoleCaseTree(String setTable, String setName, String roleName, Connection con, String projectId) throws SQLException {
        PreparedStatement psmt = null;
        ResultSet result = null;
        psmt = con.prepareStatement("select case_table,com_name,set_case_name,set_case_clazz,case_name from tc_plan_role where set_table = ? and set_name = ? and project_Id = ? and role_name = ? order by case_table");
        psmt.setString(1, setTable);
        psmt.setString(2, setName);
        psmt.setInt(3, Integer.parseInt(projectId));
        psmt.setString(4, roleName);
        result = psmt.executeQuery();
        List items = new ArrayList();
        Map item = new HashMap();
        Map caseMap = null;
        String currentTable = null;
        List list = null;
        while (result.next()) {
            // A parent's text and id come from the first row of its table group; later rows in the
            // group only add children.
            if (currentTable == null || !currentTable.equals(result.getString(1))) {
                caseMap = new HashMap();
                caseMap.put("leaf", false);
                caseMap.put("text", result.getString("set_case_clazz"));
                caseMap.put("id", result.getString("case_table") + "-" + result.getString("set_case_name") + "-2");
                list = new ArrayList();
                caseMap.put("children", list);
                caseMap.put("checked", true);
                items.add(caseMap);
                currentTable = result.getString(1);
            }
            caseMap = new HashMap();
            caseMap.put("leaf", true);
            caseMap.put("text", result.getString("com_name"));
            caseMap.put("id", result.getString("case_table") + "-" + result.getString("case_name"));
            caseMap.put("checked", true);
            list.add(caseMap);
        }
        result.close();
        psmt.close();
        return items;
    }

    /**
     * Batch-inserts one tc_plan_role row per element of strs on the caller's connection, without
     * committing. Each element needs at least five entries: case_table (0), set_case_name (1),
     * case_name (2), set_case_clazz (3) and com_name (4). Several columns take parameters with
     * other names: project_id gets the parsed userId, testset_name gets project_card, role_name
     * gets set_name and set_name gets table_name.
     */
    public void importRows(String[][] strs, String project_card, String table_name, String set_name,
                                String plan_id, int version, Connection con, String userId) throws SQLException {
        PreparedStatement psmt = con.prepareStatement(
                "insert into tc_plan_role (project_id,pk_id,fk_plan_id,testset_name,role_name," +
                        "set_table,case_table,com_name,set_name,set_case_name,set_case_clazz,case_name) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?)");
        for (int i = 0; i < strs.length; i++) {
            String[] es = strs[i];
            psmt.setInt(1, Integer.parseInt(userId));
            // pk_id counts up from version, one value per row: version 10 with three rows gives
            // 10, 11 and 12. fk_plan_id is bound as 0 for every row.
            psmt.setInt(2, version++);
            psmt.setInt(3, 0);
            psmt.setString(4, project_card);
            psmt.setString(5, set_name);
            // set_table is the part of plan_id before its first '-', so "T1-login" gives "T1". A
            // plan_id without '-' makes indexOf return -1, and substring throws
            // StringIndexOutOfBoundsException before the batch is executed.
            psmt.setString(6, plan_id.substring(0, plan_id.indexOf("-")));
            psmt.setString(7, es[0]);
            psmt.setString(8, es[4]);
            psmt.setString(9, table_name);
            psmt.setString(10, es[1]);
            psmt.setString(11, es[3]);
            psmt.setString(12, es[2]);
            psmt.addBatch();
        }
        // A single executeBatch sends all the queued rows to the database together.
        psmt.executeBatch();
        psmt.close();
    }


    /**
     * Lists the distinct role names saved for one set table and set, as maps with the single key
     * "rolename". projectId must be numeric because it is bound as an int.
     */
    public List findPlanNames(String setTable, String tableName, String setName, Connection con, String projectId)
            throws SQLException {
        List list = new ArrayList();
        ResultSet result = null;
        PreparedStatement psmt = null;
        psmt = con.prepareStatement("select distinct role_name from tc_plan_role where set_table = ? and set_Name = ? and project_id = ?");
        psmt.setString(1, setTable);
        psmt.setString(2, setName);
        psmt.setInt(3, Integer.parseInt(projectId));
        result = psmt.executeQuery();
        Map item = null;
        while (result.next()) {
            item = new HashMap();
            item.put("rolename", result.getString(1));
            list.add(item);
        }
        result.close();
        psmt.close();
        return list;
    }

    /**
     * Deletes every tc_plan_role row of one role within a set table and set. Nothing is committed
     * here, and finding no matching rows is not an error.
     */
    public void removeRow(String rolename, String setTable, String setName, Connection con, String projectId)
            throws SQLException {
        List list = new ArrayList();
        ResultSet result = null;
        PreparedStatement psmt = con.prepareStatement("delete from tc_plan_role where set_table = ? and set_Name = ? and role_name = ? and project_id = ?");
        psmt.setString(1, setTable);
        psmt.setString(2, setName);
        psmt.setString(3, rolename);
        psmt.setInt(4, Integer.parseInt(projectId));
        psmt.execute();
        psmt.close();
    }
}
