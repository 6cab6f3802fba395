package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.AllCaseSet;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseItem;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class AllRunDao extends UserScopedDao implements TestCaseDao3 {
    Logger logger2 = Logger.getLogger(NameServicePoller.class);
    protected Session session = null;

    public Vector claimReadyCases(TestCaseNode dbNode, Integer projectId) {
        Connection connection = null;
        PreparedStatement ps = null;
        PreparedStatement updatePs = null;
        ResultSet rs = null;
        Vector claimList = new Vector();
        try {
            connection = this.session.connection();
            String setName = dbNode.getValue();
            // Waiting cases of type 0 or 1 whose dependencies are all in state 2
            StringBuffer readyListSql = new StringBuffer();
            // The set table name comes from the node value and its dependency table is that name
            // plus "_dep"; only the three values below are bound, so the table names are spliced
            // into the text.
            readyListSql.append("select a.case_name from ").append(dbNode.getValue()).append(" a where case_state='0' and a.case_type in (?,?) and NOT EXISTS (select 1 from ").append(dbNode.getValue()).append("_dep b where b.depend_state != ? and b.case_Name = a.case_name)");
            ps = connection.prepareStatement(readyListSql.toString());
            int index = 1;
            // The bind order must follow the placeholders: two case types (0 and 1) first, then
            // the required dependency state 2.
            ps.setInt(index++, 0);
            ps.setInt(index++, 1);
            ps.setInt(index++, 2);
            rs = ps.executeQuery();
            // Each ready case is claimed by moving it to state 1, so a later call does not select
            // it again.
            updatePs = connection.prepareStatement("update " + setName + " set case_state = " + 1 + " where case_name = ?");
            while(rs.next()) {
                String caseName = rs.getString(1);
                // The database row is matched to the in-memory child by name, and the table and
                // the node are both set to state 1 so they agree.
                TestCaseItem caseNode = dbNode.findChild(caseName);
                updatePs.setString(1, caseNode.getName());
                updatePs.execute();
                caseNode.setState(1);
                claimList.add(caseNode);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On a database error the result is null rather than an empty vector, so callers can
            // tell a failure from "nothing ready".
            claimList = null;
        } finally {
            // Each close has its own try, so a null or failing resource does not stop the
            // connection from being closed.
            try {
                ps.close();
            } catch (Exception e) {
            }

            try {
                rs.close();
            } catch (Exception e) {
            }

            try {
                updatePs.close();
            } catch (Exception e) {
            }

            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }

        }

        return claimList;
    }

    /**
     * Opens a session connection for one job creation and always closes it; any failure gives
     * null.
     */
    public AllCaseSet createJob(String userName, String argType, Integer projectId, String runName) {
        Connection connection = null;
        AllCaseSet newRun = null;

        try {
            connection = this.session.connection();
            newRun = this.createJobInTx(userName, argType, runName, projectId, connection);
        } catch (Exception e) {
            e.printStackTrace();
            newRun = null;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }

        }

        return newRun;
    }

    /**
     * Looks up the account row for the role and user, then loads the global arguments for that
     * user into the new run. Returns null when no account matches or a query fails.
     */
    public AllCaseSet createJobInTx(String userName, String argType, String runName, Integer projectId, Connection connection) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        AllCaseSet newRun = null;
        // A leading "lv_" or "en_" is dropped, e.g. "lv_alice" becomes "alice"; other values pass
        // through unchanged.
        if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_"))) {
            userName = userName.substring(3);
        }

        if (argType != null && (argType.startsWith("lv_") || argType.startsWith("en_"))) {
            argType = argType.substring(3);
        }

        try {
            String roleTable = "role";
            String roluserTable = "roleuser";
            String addin = "";
            String roleAddin = "";
            if (argType != null) {
                addin = " and username = ?";
            }

            if (userName != null) {
                roleAddin = " and rolename = ?";
            }

            StringBuffer accountSql = new StringBuffer();
            // The role filter is appended before the user filter, and the binds below follow that
            // same order: rolename (userName) before username (argType).
            accountSql.append("SELECT B.username uname ,A.logoutname ,A.logouttable FROM ").append(roleTable).append(" A,").append(roluserTable).append(" B WHERE A.name = B.rolename ").append("AND A.project_id = B.project_id ").append("AND B.argtype=? ").append("AND A.project_id = ? ").append(roleAddin).append(addin);
            this.logger2.info(accountSql.toString());
            ps = connection.prepareStatement(accountSql.toString());
            int index = 1;
            // Account rows are those with argtype 2; the argument query below uses argtype 1.
            ps.setInt(index++, 2);
            ps.setInt(index++, projectId);
            if (userName != null) {
                ps.setString(index++, userName);
            }

            if (argType != null) {
                ps.setString(index++, argType);
            }

            rs = ps.executeQuery();
            // Only the first matching row is used; any further matches are ignored.
            if (rs != null && rs.next()) {
                String lvUserId = "lv_" + rs.getString(1);
                String accountName = rs.getString(2);
                String accountTable = rs.getString(3);
                // From here on argType holds the account user name from the row, which keys the
                // argument query.
                argType = rs.getString(1);
                newRun = new AllCaseSet(lvUserId, accountName, accountTable);
                newRun.setParentNode((TestCaseNode)null);
                newRun.setRunName(runName);
                newRun.setTableName(rs.getString(3));
                newRun.setUserName(rs.getString(1));
                // The role name is the incoming userName after its prefix is stripped.
                newRun.setRoleName(userName);
            }

            if (newRun == null) {
                return null;
            }

            rs.close();
            ps.close();
            StringBuffer argSql = new StringBuffer();
            argSql.append("select argname, argvalue from ").append(roluserTable).append(" where username = ? and argtype = ? ").append("and project_id = ?");
            this.logger2.info(argSql.toString());
            ps = connection.prepareStatement(argSql.toString());
            ps.setString(1, argType);
            ps.setInt(2, 1);
            ps.setInt(3, projectId);
            rs = ps.executeQuery();
            Vector globalArgs = new Vector();

            while(rs.next()) {
                // Each global argument is created with id 0, a name and a value, in row order.
                Argument arg = new Argument(0, rs.getString(1), rs.getString(2));
                globalArgs.add(arg);
            }

            rs.close();
            ps.close();
            // Arguments are applied while the connection is still open, before the run is
            // returned.
            this.applyGlobalArgs(connection, newRun, globalArgs, projectId);
            return newRun;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                ps.close();
                rs.close();
            } catch (Exception e) {
            }
        }
    }

    public int countRuns(String username, Integer projectId) {
        return 0;
    }

    public TestCaseNode findTestCaseByName(String caseName, TestCaseNode runNode, Integer projectId) throws Exception {
        Connection connection = null;

        try {
            connection = this.session.connection();
            this.loadSetCases(connection, caseName, runNode, projectId);
            return runNode;
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Rebuilds the case tree from the log and derives its overall run state. The given connection
     * is closed before this returns.
     */
    public TestCaseNode findTestCase(String setName, TestCaseNode testCase, Connection connection, Integer projectId) throws Exception {
        boolean running = true;
        boolean success = true;

        try {
            // A fresh node with only run name, case name and type is passed to the loader, so
            // children already on testCase are not merged in.
            TestCaseNode pNode = new TestCaseNode();
            pNode.setRunName(testCase.getRunName());
            pNode.setCaseName(testCase.getCaseName());
            pNode.setCaseType(testCase.getCaseType());
            testCase = this.loadCaseLog(connection, setName, pNode, projectId);
            testCase.setTotalCount(testCase.getChildCount());
            Enumeration caseList = testCase.children();

            // Roll-up: any child in state 0, 1 or 5 gives 0; otherwise any child in state 3 or 4
            // gives 3; otherwise 2. A node with no children ends in 2. For example, children {2,3}
            // give 3, and {2,1} give 0.
            while(true) {
                if (!caseList.hasMoreElements()) {
                    if (!running) {
                        testCase.setRunState(0);
                    } else if (!success) {
                        testCase.setRunState(3);
                    } else {
                        testCase.setRunState(2);
                    }
                    break;
                }

                TestCaseNode caseNode = (TestCaseNode)caseList.nextElement();
                switch(caseNode.getRunState()) {
                    case 0:
                    case 1:
                    case 5:
                        testCase.setReadyCount(testCase.getReadyCount() + 1);
                        caseNode.setReadyCount(1);
                        success = false;
                        running = false;
                        break;
                    case 2:
                        testCase.setSuccessCount(testCase.getSuccessCount() + 1);
                        break;
                    case 3:
                        testCase.setFailedCount(testCase.getFailedCount() + 1);
                        caseNode.setFailedCount(1);
                        success = false;
                        break;
                    case 4:
                        testCase.setCheckFailedCount(testCase.getCheckFailedCount() + 1);
                        caseNode.setCheckFailedCount(1);
                        success = false;
                }
            }
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }

        }

        return testCase;
    }

    public TestCaseNode loadCaseLog(Connection connection, String setName, TestCaseNode testCase, Integer projectId) {
        int caseType = 0;
        PreparedStatement selectStatement = null;
        ResultSet rs = null;

        try {
            // Maps the node case type to the log type: -1 to 1, 0 to 2, 1 to 0. Any other type
            // keeps 0.
            switch(testCase.getCaseType()) {
                case -1:
                    caseType = 1;
                    break;
                case 0:
                    caseType = 2;
                    break;
                case 1:
                    caseType = 0;
            }

            StringBuffer sqlStr = new StringBuffer();
            sqlStr.append("select * from allrun_caselog where project_id='").append(projectId).append("' ").append("and runname=? ").append("and set_name=? and type=").append(caseType)
                    .append(" and case_name like ?");
            selectStatement = connection.prepareStatement(sqlStr.toString());
            selectStatement.setString(1, testCase.getRunName());
            selectStatement.setString(2, setName);
            // Matches log rows whose name starts with the case name and a semicolon, e.g. "login"
            // matches "login;1".
            selectStatement.setString(3, testCase.getCaseName() + ";%");
            rs = selectStatement.executeQuery();

            while(rs.next()) {
                int type = rs.getInt("type");
                int state = rs.getInt("state");
                // Log type 2 rows are leaves and carry no counts. Other rows carry counts and are
                // loaded recursively using their own value as the set name.
                if (type == 2) {
                    com.lormeria.testcase.TestCaseNode newCase = new com.lormeria.testcase.TestCaseNode();
                    newCase.setCaseName(rs.getString("case_name"));
                    newCase.setCaseType(type);
                    newCase.setCaseClass(rs.getString("case_clazz"));
                    newCase.setSetName(rs.getString("set_Name"));
                    newCase.setRun(rs.getString("runname"));
                    newCase.setState(state);
                    newCase.setRunState(state);
                    testCase.addChild(newCase);
                } else {
                    TestCaseNode newCase = new TestCaseNode();
                    newCase.setCaseName(rs.getString("case_name"));
                    newCase.setCaseType(type);
                    newCase.setCaseClass(rs.getString("case_clazz"));
                    newCase.setTableName(rs.getString("table_name"));
                    newCase.setTotalCount(rs.getInt("total"));
                    newCase.setReadyCount(rs.getInt("ready"));
                    newCase.setSuccessCount(rs.getInt("success"));
                    newCase.setFailedCount(rs.getInt("failed"));
                    newCase.setCheckFailedCount(rs.getInt("checkfailed"));
                    newCase.setRunState(state);
                    newCase.setState(state);
                    newCase.setSetName(rs.getString("set_Name"));
                    newCase.setRunName(rs.getString("runname"));
                    testCase.addChild(newCase);
                    this.loadCaseLog(connection, newCase.getValue(), newCase, projectId);
                }
            }
        } catch (SQLException e) {
            // Errors are printed and the partly filled node is still returned.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                selectStatement.close();
            } catch (Exception e) {
            }

            try {
                rs.close();
            } catch (Exception e) {
            }

        }

        return testCase;
    }

    /**
     * Adds the set's rows as children, counts them by state and may raise the parent state.
     * Children are loaded recursively only when their state is not 0.
     */
    public TestCaseNode loadSetCases(Connection connection, String setName, TestCaseNode parentCase, Integer projectId) throws Exception {
        PreparedStatement selectStatement = null;
        ResultSet rs = null;

        try {
            StringBuffer sqlStr = new StringBuffer();
            sqlStr.append("select case_name,case_clazz,case_type,table_name,case_state,set_name,runname from allrun_set where project_Id = '").append(projectId).append("' ").append("and runname=? ").append("and set_name = ?");
            int successCount = 0;
            int notFinished = 0;
            int successCountx = 0;
            int failedCountx = 0;
            int checkFailedCount = 0;
            selectStatement = connection.prepareStatement(sqlStr.toString());
            selectStatement.setString(1, parentCase.getRunName());
            selectStatement.setString(2, parentCase.getValue());
            rs = selectStatement.executeQuery();

            while(rs.next()) {
                int type = rs.getInt("case_type");
                int state = rs.getInt("case_state");
                if (type == 2) {
                    com.lormeria.testcase.TestCaseNode newCase = new com.lormeria.testcase.TestCaseNode();
                    newCase.setCaseName(rs.getString("case_name"));
                    newCase.setCaseType(rs.getInt("case_type"));
                    newCase.setCaseClass(rs.getString("case_clazz"));
                    newCase.setSetName(rs.getString("set_Name"));
                    // A type 2 case in state 1 is shown as 0, and the switch below then counts it
                    // as ready rather than running.
                    if (state == 1) {
                        state = 0;
                    }

                    newCase.setState(state);
                    parentCase.addChild(newCase);
                } else {
                    TestCaseNode newCase = new TestCaseNode();
                    newCase.setCaseName(rs.getString("case_name"));
                    newCase.setCaseType(rs.getInt("case_type"));
                    newCase.setCaseClass(rs.getString("case_clazz"));
                    newCase.setTableName(rs.getString("table_name"));
                    newCase.setState(state);
                    newCase.setSetName(rs.getString("set_Name"));
                    newCase.setRunName(rs.getString("runname"));
                    parentCase.addChild(newCase);
                    if (state != 0) {
                        this.loadSetCases(connection, newCase.getValue(), newCase, projectId);
                    }
                }

                // States: 0 ready, 1 running, 2 success, 3 failed, 4 check failed. Other values
                // are not counted.
                switch(state) {
                    case 0:
                        ++successCount;
                        break;
                    case 1:
                        ++notFinished;
                        break;
                    case 2:
                        ++successCountx;
                        break;
                    case 3:
                        ++failedCountx;
                        break;
                    case 4:
                        ++checkFailedCount;
                }
            }

            parentCase.setReadyNum(successCount);
            parentCase.setSuccessNum(successCountx);
            parentCase.setFailedNum(failedCountx);
            parentCase.setCheckFailedNum(checkFailedCount);
            parentCase.setRunningNum(notFinished);
            // Check failures take precedence over failures. With neither, the parent's state is
            // left as it was.
            if (checkFailedCount > 0) {
                parentCase.setState(4);
                return parentCase;
            }

            if (failedCountx > 0) {
                parentCase.setState(3);
            }

            return parentCase;
        } finally {
            try {
                selectStatement.close();
            } catch (Exception e) {
            }

            try {
                rs.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Writes a new log row with all counts zero and requirement id -1. The 15 values are
     * positional, so their order must match the column order of allrun_caselog.
     */
    public void insertCaseRecord(Connection connection, com.lormeria.testcase.TestCaseNode testCase, Integer projectId) throws Exception {
        PreparedStatement ps = null;
        StringBuffer sqlStr = null;

        try {
            String tableName = "allrun_caselog";
            connection.createStatement();
            int reqid = -1;
            sqlStr = new StringBuffer();
            sqlStr.append("insert into ").append(tableName).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ps = connection.prepareStatement(sqlStr.toString());
            int index = 1;
            ps.setInt(index++, projectId);
            ps.setInt(index++, reqid);
            ps.setString(index++, testCase.getCaseName());
            ps.setString(index++, testCase.getCaseClass());
            ps.setInt(index++, testCase.getCaseType());
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, testCase.getState());
            ps.setString(index++, testCase.getTableName());
            // For this node type the run comes from getRun, and the last column is left null.
            ps.setString(index++, testCase.getRun());
            ps.setString(index++, null);
            ps.execute();
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Writes a log row holding the node's counts. For type 0 cases the requirement id is taken
     * from the first matching requirement_case row, otherwise it stays -1.
     */
    public void deleteTestCase(Connection connection, TestCaseNode testCase, Integer projectId) throws Exception {
        PreparedStatement ps = null;
        StringBuffer sqlStr = null;

        try {
            String reqTbl = "allrun_caselog";
            int reqid = -1;
            if (testCase.getCaseType() == 0) {
                String sql = " SELECT r.reqid FROM requirement_case r inner join allcase a " + " on r.projectid = a.project_id and  r.caseTableName = a.table_name ";
                PreparedStatement reqStatement = connection.prepareStatement(sql + " and a.name = ?");
                reqStatement.setString(1, testCase.getCaseClass());
                ResultSet cateSet = reqStatement.executeQuery();
                if (cateSet != null && cateSet.next()) {
                    reqid = cateSet.getInt(1);
                }
            }

            sqlStr = new StringBuffer();
            sqlStr.append("insert into ").append(reqTbl).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ps = connection.prepareStatement(sqlStr.toString());
            int index = 1;
            ps.setInt(index++, projectId);
            ps.setInt(index++, reqid);
            ps.setString(index++, testCase.getCaseName());
            ps.setString(index++, testCase.getCaseClass());
            ps.setInt(index++, testCase.getCaseType());
            // The total is ready + failed + success + running, e.g. 3 + 1 + 5 + 0 = 9. Error and
            // check-failed counts are stored on their own and are not included in it.
            ps.setInt(index++, testCase.getReadyCount() + testCase.getFailedCount() + testCase.getSuccessCount() + testCase.getRunningCount());
            ps.setInt(index++, testCase.getReadyCount());
            ps.setInt(index++, testCase.getSuccessCount());
            ps.setInt(index++, testCase.getFailedCount());
            ps.setInt(index++, testCase.getErrorCount());
            ps.setInt(index++, testCase.getCheckFailedCount());
            ps.setInt(index++, testCase.getState());
            ps.setString(index++, testCase.getTableName());
            ps.setString(index++, testCase.getRunName());
            // The last column gets the node value, where insertCaseRecord stores null.
            ps.setString(index++, testCase.getValue());
            ps.execute();
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }

        }
    }
}
