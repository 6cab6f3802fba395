package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.ExpressionEvaluator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class AllRunDao extends UserScopedDao implements com.ralrivo.tc.dao.TestCaseDao3 {
    Logger logger2 = Logger.getLogger(NameServicePoller.class);
    protected Session session = null;
    static Logger logger = Logger.getLogger(AllRunDao.class);

    private void fillDataPortRows(Statement stmt, com.lormeria.testcase.TestCaseNode node,
                                  Integer projectId, List rows, Map ports, Map erros)
            throws Exception {
        ResultSet rs1 = null;
        StringBuffer sqlBuf = new StringBuffer();
        String field = null;
        int portId = 0;
        int currentRow = 0;
        for (int i = 0; i < rows.size(); i++) {
            int rowFlag = 0;
            String arr[] = (String[]) rows.get(i);
            // Rows are grouped by port id in arr[2]; a new port restarts the row pointer at 0 so
            // the first match on that port may come from any row, and later columns on the same
            // port are pinned to the row found first.
            if (portId == 0 || portId != Integer.parseInt(arr[2])) {
                portId = Integer.parseInt(arr[2]);
                currentRow = 0;
            }
            // arr[3] picks the query: 1 takes only unused values (state=0), 2 prefers the least
            // used value by ordering on state. Any other value leaves the buffer empty, so the
            // statement prepared next has no text.
            switch (Integer.parseInt(arr[3])) {
                case 1:
                    sqlBuf.append("select datas,row_flag,pk_id from tc_dp_datas where fk_dp_id=").append(
                            portId).append(" and headername=?").append(" and projectid=").append(projectId).append(" and state=0");
                    // Once a row has been chosen for this port, every further column is read from
                    // the same row_flag so all values handed to the node belong to one data
                    // record.
                    if (currentRow != 0)
                        sqlBuf.append(" and row_flag=").append(currentRow);
                    sqlBuf.append(" limit 1");
                    break;
                case 2:
                    sqlBuf.append("select datas,row_flag,pk_id from tc_dp_datas where fk_dp_id=").append(portId).append(" and headername=?").append(" and projectid=").append(projectId);
                    if (currentRow != 0)
                        sqlBuf.append(" and row_flag=").append(currentRow);
                    sqlBuf.append(" order by state limit 1");
                    break;
            }
            PreparedStatement ps = stmt.getConnection().prepareStatement(sqlBuf.toString());
            try {
                ps.setString(1, arr[1]);
                rs1 = ps.executeQuery();
                // A column with no mapping in ports is skipped; the buffer is cleared first so the
                // next iteration does not append to this query.
                field = (String) ports.get(arr[0]);
                if (field == null) {
                    sqlBuf.delete(0, sqlBuf.length());
                    continue;
                }
                if (rs1.next()) {
                    node.putData(field, rs1.getString(1));
                    // Remembering row_flag here is what pins the following columns of the same
                    // port to this record.
                    currentRow = rs1.getInt(2);
                    int pkId = rs1.getInt(3);
                    sqlBuf.delete(0, sqlBuf.length());
                    // Marking the value as used bumps its state, so a later run with arr[3] = 1 no
                    // longer sees it; with arr[3] = 2 it sinks in the order by state.
                    sqlBuf.append("update tc_dp_datas set state = state+1 where pk_id =").append(pkId).append(" and projectid=").append(projectId);
                    stmt.execute(sqlBuf.toString());
                    sqlBuf.delete(0, sqlBuf.length());
                } else {
                    sqlBuf.delete(0, sqlBuf.length());
                    sqlBuf.append("select name from tc_dataport where pk_id=").
                            append(portId).append(" and project_Id=").append(projectId);
                    ResultSet rs2 = stmt.executeQuery(sqlBuf.toString());
                    if (rs2.next())
                        throw new Exception("数据池:\"" + rs2.getString(1) + "\""+"  数据列：\"" + arr[0] + "\" 已全部被使用");
                    else
                        throw new Exception( "数据池中 数据列：\""+arr[0]+"\" 已全部被使用");
                }
            } finally {
                // Closing in finally also covers the continue and throw paths above.
                ps.close();
            }
        }
    }


    /**
     * Loads the assignments of one node for a run from tableName: type 3 rows become root
     * attributes, type 0 rows become root options. A second pass then removes attributes that
     * other assignments overwrite. Errors are printed and swallowed, so the caller never sees a
     * failure.
     */
    private void syncAssignments(com.ralrivo.tc.testcase.TestNode node,
                                 Integer projectId,
                                 String runName,
                                 String tableName,
                                 Map<String,String> shortNames,
                                 Statement stmt, ResultSet rs
    ) {

        try {
            String sql = "select name,assign,value,type from " + tableName + " where "
                    + "project_id=" + projectId + " "
                    + "and runname=? "+"and assign like ? "
                    + "and (type =" + 3 + " or type=" + 0 + ")";
            logger2.info("sql:"+sql);
            PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
            ps.setString(1, runName);
            // Assignments are keyed as "<node name>.<field>", so the prefix with a trailing dot
            // matches only this node's fields, not a node whose name merely starts the same.
            ps.setString(2, node.getName() + ".%");
            rs = ps.executeQuery();

            while (rs.next()) {
                String s1 = rs.getString(1);
                String s2 = rs.getString(2);
                if (rs.getInt("type") == 3) {
                    // Dots are turned into semicolons in keys and values stored on the node, for
                    // example "a.b" becomes "a;b".
                    String varName = s1.replace(".", ";");
                    String assignKey = s2.replace(".", ";");
                    switch (node.getType()) {
                        case 2: {
                            node.putRootAttribute(assignKey, varName);
                            node.addWarning(assignKey);
                            break;
                        }
                        default:
                            node.putRootAttribute(assignKey, varName);
                            node.addWarning(assignKey);
                            break;
                    }
                } else {
                    String optionKey = s2.replace(".", ";");
                    node.putRootOption(s1, optionKey);
                    switch (node.getType()) {
                        case 2: {
                            // The short key is the last segment after the final semicolon, for
                            // example "case1;out" gives "out"; with no semicolon the whole key is
                            // kept.
                            String shortKey = optionKey.substring(optionKey.lastIndexOf(";") + 1,optionKey.length());
                            shortNames.put(s1, shortKey);
                            node.setProperty(shortKey, rs.getString(3));
                            break;
                        }

                    }
                }

            }
            ps.close();

            // drop attributes that are overwritten by other assignments of this node
            String sql2 = "select name,assign,type from " + tableName + " where "
                    + "project_id=" + projectId + " "
                    + "and runname=? " + "and ((name like ? and type = "
                    + 3 + ") or (assign like ? and type = " + 1 + "))";
            logger2.info("sql:" + sql2);
            PreparedStatement ps2 = stmt.getConnection().prepareStatement(sql2);
            ps2.setString(1, runName);
            ps2.setString(2, node.getName() + ".%");
            ps2.setString(3, node.getName() + ".%");
            ResultSet rs2 = ps2.executeQuery();
            // A type 3 row whose name is an attribute here drops that attribute. A type 1 row
            // drops its assign key and records the name as a root option in its place.
            while (rs2.next()) {
                String nameKey = rs2.getString(1).replace(".", ";");
                if (rs2.getInt("type") == 3) {
                    if (node.containsAttribute(nameKey)) {
                        switch (node.getType()) {
                            case 2:
                                node.removeAttribute(nameKey);
                                continue;
                            default:
                                node.removeAttribute(nameKey);
                                continue;
                        }
                    }
                    continue;
                }
                String assignKey = rs2.getString(2).replace(".", ";");
                if (node.containsAttribute(assignKey)) {
                    node.removeAttribute(assignKey);
                }
                node.putRootOption(nameKey, assignKey);
            }
            ps2.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Connection and statement are closed in finally even when loading fails; close errors are
     * ignored because a null stmt or conn lands there too.
     */
    public void attachReport(com.lormeria.testcase.TestCaseNode node, Integer projectId) {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = session.connection();

            stmt = conn.createStatement();
            loadComponentValues(stmt, node, projectId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            try {
                conn.close();
            } catch (Exception e) {
            }
        }

    }

    public void attachTestCase(com.ralrivo.tc.testcase.TestNode node, Integer projectId) {
        // Without a suite there is no table name to derive from, so nothing is done.
        if (node.getSuite() == null) {
            return;
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = session.connection();
            stmt = conn.createStatement();
            if (node.getParent() != null) {
                node.getSuite().getValue();
                // The io table name is derived from the suite value, for example "s1" gives
                // "s1_io".
                String ioTable = node.getSuite().getValue() + "_io";
                PreparedStatement ps = conn.prepareStatement("select assign from " + ioTable + " where type = 1 and assign like ?");
                ps.setString(1, node.getName() + ".%");
                rs = ps.executeQuery();
                while (rs.next()) {
                    String assign = rs.getString(1);
                    // split takes a regular expression, so the pattern here is "any character",
                    // not a literal dot.
                    String vals[] = assign.split(".");
                    stmt.equals("update " + ioTable + " set value = '" + node.getDataItem(vals[1]) + "' where type = 1 and assign ='" + assign + "'");
                }
                ps.close();
                ps = conn.prepareStatement("select name from " + ioTable + " where type = 3 and name like ?");
                ps.setString(1, node.getName() + ".%");
                rs = ps.executeQuery();
                while (rs.next()) {
                    String name = rs.getString(1);
                    String vals[] = name.split(".");
                    stmt.equals("update " + ioTable + " set value = '" + node.getDataItem(vals[1]) + "' where type = 3 and name ='" + name + "'");
                }
                ps.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void updateCaseState2(com.ralrivo.tc.testcase.TestNode node,int state, Integer projectId) {
        if (node.getSuite() == null) {
            return;
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = session.connection();
            // The statement is created updatable and forward only; it is reused below for the
            // plain count and select queries.
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            String tableName = node.getSuite().getSetName();
            // The case row and every row depending on this case receive the same new state.
            executeBoundUpdate(conn, "update " + tableName + " set case_state=" + state + " where case_name=?", node.getName());
            executeBoundUpdate(conn, "update " + tableName + "_dep set depend_state="+state+" where depend=?", node.getName());
            // Only states 2 and 3 copy values back to the io table; any other state stops after
            // the two updates above.
            if (state == 3 || state == 2) {
                String  ioTable = tableName + "_io";
                if (node instanceof com.lormeria.testcase.TestCaseNode) {
                    com.lormeria.testcase.TestCaseNode n1 = (com.lormeria.testcase.TestCaseNode) node;
                    if(state == 2){
                        for(Map.Entry<String,String> entry : node.getProperties().entrySet()){
                            // Each property is written to both kinds of io row that refer to it:
                            // type 1 by assign and type 3 by name, both as "<node>.<key>".
                            executeBoundUpdate(conn, "update "+ioTable+" set value = ? where (assign =? and type="+1+" ) OR (name = ? and type = "+3+")",
                                    entry.getValue(), node.getName()+"."+entry.getKey(), node.getName()+"."+entry.getKey());
                        }
                    }
                    n1.clearTestData();
                } else if (node instanceof com.ralrivo.tc.testcase.TestCaseNode) {
                    com.ralrivo.tc.testcase.TestCaseNode n1 = (com.ralrivo.tc.testcase.TestCaseNode) node;
                    String setTable = n1.getSetName();
                    String setIOTable = setTable + "_io";
                    // For every io row pointing at "<node>.<name>" whose name is a type 1 row of
                    // the set's own io table, the value is copied from that row. The exists clause
                    // leaves rows with no source untouched instead of nulling them. The node name
                    // is bound four times, once per placeholder.
                    executeBoundUpdate(conn, "update " + ioTable + " a set value=" +
                            "(select value from " + setIOTable +
                            " b where b.type=" + 1 +
                            " and ((a.assign = CONCAT_WS('.',?" +
                            ", b.name ) and a.type=" + 1 +
                            ") OR (a.name =  CONCAT_WS('.',?" +
                            ",b.name ) and a.type=" + 3 +
                            "))) where exists (select 1 from " + setIOTable + " c where c.type=" + 1 +
                            " and ((a.assign = CONCAT_WS('.',?" + ",c.name ) and a.type=" +
                            1 + ") OR (a.name =  CONCAT_WS('.',?" +
                            ",c.name) and a.type=" + 3 + ")))",
                            node.getName(), node.getName(), node.getName(), node.getName());

                    if (n1.getType() == 0) {
                        int order =0;
                        int count =0;
                        int executed=0;
                        if (state == 2) {
                            ExpressionEvaluator eval = new ExpressionEvaluator();
                            // Type 2 rows hold expressions in assign. Each is evaluated against
                            // the node, and count tracks how many evaluated false.
                            rs = stmt.executeQuery("select name,assign,value from " + setIOTable + " where type = " + 2);
                            Map<String,Boolean> expressions = new HashMap<String, Boolean>();
                            while (rs.next()) {
                                try {
                                    executed++;
                                    // executed is counted before evaluation, so an expression that
                                    // throws still counts as executed but is neither stored nor
                                    // counted as failed.
                                    boolean flag  = eval.evaluate(n1, rs.getString("assign"));
                                    if(!flag) count++;
                                    expressions.put(rs.getString(1),flag);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Results are written back as the text "true" or "false" into type 3
                            // rows named after the expression row.
                            if(!expressions.isEmpty()) {
                                for (Map.Entry<String, Boolean> entry : expressions.entrySet()) {
                                    executeBoundUpdate(conn, "update " + setIOTable + " set value = ? where type=" + 3 + " and name = ?",
                                            String.valueOf(entry.getValue()), entry.getKey());
                                }
                            }
                        }
                        n1.setOrder(executed);
                        n1.setDataCount(count);
                        // Any false expression moves the case to state 4 both in memory and in the
                        // table, overriding the state written above.
                        if(count > 0){
                            n1.setCaseState(4);
                            executeBoundUpdate(conn, "update " + tableName + " set case_state=" + 4 + " where case_name=?", node.getName());
                        }
                        deleteTestCase(conn, n1, projectId);
                    }else if(n1.getType() == 1){

                        Enumeration childrens = n1.children();
                        while(childrens.hasMoreElements()){
                            com.ralrivo.tc.testcase.TestCaseNode child = (com.ralrivo.tc.testcase.TestCaseNode) childrens.nextElement();
                            // Only children with case kind 0 are refreshed; each gets its input
                            // count from its set table and its order from the row count of its io
                            // table.
                            if(child.getCaseKind() != 0) continue;
                            String setName = child.getValue();
                            String setIO = child.getValue()+"_io";
                            rs = stmt.executeQuery("select count(*) from "+setName);
                            if(rs != null && rs.next())
                                child.resetInputCount(rs.getInt(1));
                            try{rs.close();}catch(Exception e){}
                            rs = stmt.executeQuery("select count(*) from "+setIO);
                            if(rs != null && rs.next()){
                                child.setOrder(rs.getInt(1));
                            }
                            try{rs.close();}catch(Exception e){}

                            deleteTestCase(conn, n1, projectId);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            try {
                conn.close();
            } catch (Exception e) {
            }
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens a connection from the session, delegates, and always closes the connection, even when
     * null is returned.
     */
    public com.ralrivo.tc.testcase.AllCaseSet createTask(String roleName, String userName, Integer projectId, String setName){
        Connection conn = null;
        try {
            conn = session.connection();
            return createTaskInTx(roleName,userName,setName,projectId,conn);
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public com.ralrivo.tc.testcase.AllCaseSet createTaskInTx(String roleName, String userName, String setName,Integer projectId,Connection conn) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = null;
        com.ralrivo.tc.testcase.AllCaseSet caseSet = null;
        String runTable = "allrun_roleuser";
       // A three-character prefix "lv_" or "en_" is stripped from names before they are used in
       // queries, for example "en_bob" becomes "bob".
       if (roleName.startsWith("lv_") || roleName.startsWith("en_"))
            roleName = roleName.substring(3);
        if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_")))
            userName = userName.substring(3);
        try {

            String whereUser = "";
            String whereRole = "";
            // An empty user name is treated like null: no user filter is added and no parameter is
            // bound.
            if (userName != null) {
                if (!userName.equals("")) {
                    whereUser = " and username = ?";
                }
            }
            if (roleName != null) {
                whereRole = " and rolename = ?";
            }
            String sql1 = "SELECT B.username ,A.loginname ,A.logintable FROM role A, " + runTable
                    + " B " + "WHERE A.name = B.rolename " + "AND A.project_id = B.project_id "
                    + "AND B.state = 0 AND B.argtype=? " + "AND A.project_id =?" + whereRole + whereUser + " AND B.set_Name = ?";
            stmt = conn.prepareStatement(sql1 );
            stmt.setInt(1, 2);
            stmt.setInt(2, projectId);
            // Parameters after the first two are positional and depend on which optional filters
            // were added, so binding must follow the same order as the where clauses.
            int pos = 3;
            if (roleName != null)
                stmt.setString(pos++, roleName);
            if (userName != null && !userName.equals(""))
                stmt.setString(pos++, userName);
            stmt.setString(pos, setName);
            logger.info("sql:"+sql1);
            rs = stmt.executeQuery();
                if (rs != null) {
                    // Only the first matching row is used; its user name replaces the given one
                    // for all later queries.
                    while (rs.next()) {
                        String s1 = "en_" + rs.getString(1);
                        String s2 = rs.getString(2);
                        String s3 = rs.getString(3);
                        userName = rs.getString(1);
                        caseSet = new com.ralrivo.tc.testcase.AllCaseSet(s1, s2, s3);
                        caseSet.setTestCase((com.ralrivo.tc.testcase.TestCaseNode) null);
                        caseSet.setSetName(setName);
                        caseSet.setLoginTable(s3);
                        caseSet.setUserName(userName);
                        break;
                    }
                }
                // Null means no open (state 0) task row matched.
                if(caseSet == null) return null;
                rs.close();
                stmt.close();



                sql = "select argname, argvalue from " + runTable + " where userName = ? and argtype = ? and project_id=? and set_Name = ?";
                logger.info("sql:" +sql);
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, userName);
                stmt.setInt(2, 0);
                stmt.setInt(3, projectId);
                stmt.setString(4, setName);
                rs = stmt.executeQuery();
                Vector vArgs = new Vector();
                while (rs.next()) {
                    vArgs.add(new Argument(0, rs.getString(1), rs.getString(2)));
                }

                rs.close();
                stmt.close();
                applyArguments(conn, caseSet, vArgs, projectId);


                // Claiming the task by setting State to 1 from 0 takes it out of later lookups,
                // which only select state 0.
                sql = "update " + runTable + " set State = 1" + " where State=0 and roleName = ? and userName = ? and  project_id=? and set_Name = ?";
                logger.info("sql:"+sql);
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, roleName);
                stmt.setString(2, userName);
                stmt.setInt(3, projectId);
                stmt.setString(4, setName);
                stmt.executeUpdate();
                stmt.close();
                return caseSet;

        } catch (SQLException e) {
            e.printStackTrace();
            logger.error("获取用户", e);
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error("获取用户", ex);
            return null;
        }finally{
            // rs is closed only if stmt.close succeeds; a failure in the first call skips the
            // second.
            try{
                stmt.close();
                rs.close();
            }catch(Exception ext){
                ext.printStackTrace();
            }
        }
    }

    /**
     * Binds every parameter as a string in order, so numbers must already be part of the SQL text.
     * The statement is closed even when the update fails.
     */
    private static int executeBoundUpdate(Connection conn, String sql, String... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    public void updateTaskState(String name, int state,Integer projectId) {
        Connection conn = null;
        try {
            conn = session.connection();
            updateRunState(conn, name, state, projectId);
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }
    }

}
