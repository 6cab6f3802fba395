/*
 * Reads and writes test-case sets, their steps, argument ("io") rows and dependencies in
 * relational tables over plain JDBC, with a project id bound into each statement. Worker methods
 * take the caller's Connection and run SQL whose table names are built from the tableName field,
 * or from caseModel.getSetName() plus suffixes such as "_io" and "_dep". Wrapper methods get a
 * Connection, mostly from the Hibernate session field, delegate to a worker and close the
 * connection in finally; those that switch off auto-commit commit once the worker returns.
 * setSession must run before any wrapper, and a subclass must set tableName and implement the
 * abstract lookups. Many workers log their SQL to standard output and print SQL errors instead of
 * rethrowing them, returning empty or false results.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.CaseDao2;
import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import org.hibernate.Session;

/**
 * Subclasses supply the value of tableName and the abstract map and plan lookups. All shared SQL
 * in this class reads that field or derives table names from the set name of the TestCaseNode it
 * is given.
 */
public abstract class CaseDao extends UserScopedDao implements CaseDao2 {
    protected DataSource dataSource = null;

    /**
     * Source of the JDBC connection for every wrapper that calls session.connection(). It stays
     * null until setSession runs, so a wrapper called earlier throws NullPointerException from
     * inside its try block.
     */
    protected Session session = null;

    /**
     * Main case table for the group and name methods. Every query string concatenates it, so while
     * it is null the SQL names a table called "null".
     */
    protected String tableName = null;

    /**
     * Empty hook. Nothing in this class calls it, and a subclass may override it.
     */
    public void beforeOperation(String method) {

    }

    public void afterOperation(String method) {

    }

    @Override
    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Binds each value to the 1-based placeholder matching its position. For example,
     * bindStrings(st, "p1", "A") sets ?1 to "p1" and ?2 to "A". Callers must therefore pass values
     * in the exact order their placeholders appear in the SQL, which is why update methods pass
     * the new value before the project id.
     */
    private static void bindStrings(PreparedStatement st, String... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            st.setString(i + 1, values[i]);
        }
    }

    /**
     * Fills a TestCaseNode with one child per row of the set table for the project and returns it.
     * It returns null if name is null, or if no set name is given and none can be found. A
     * non-null caseModel is reused in place rather than copied.
     */
    protected TestCaseNode loadCase(String name, String setName, TestCaseNode caseModel, Connection conn,String projectId) {
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        if (name == null) {
            return null;
        }

        TestCaseNode testCase = null;

        // Reusing the caller's node means its name, value and children are overwritten. Everything
        // the caller holds onto is updated too.
        if (caseModel != null) {

            testCase = caseModel;
        } else {

            testCase = new TestCaseNode();
        }
        testCase.setName(name);

        try {

               //获取该节点所在的集名称
                if (setName == null || setName.trim().equals("")) {
                    // With no set name supplied, the TABLE_NAME column of the main table is looked
                    // up by project and case name. Only the first matching row is used, and it
                    // also becomes the node's value.
                    sql = "SELECT TABLE_NAME FROM " + tableName
                            + "  WHERE project_id=? and NAME=?";
                    System.out.println("sql:" + sql);
                    st = conn.prepareStatement(sql);
                    bindStrings(st, projectId, name);
                    rs = st.executeQuery();
                    if (rs != null && rs.next()) {

                        setName = rs.getString(1);
                        testCase.setValue(setName);
                        rs.close();
                    }
                }

                //根据集名称获取参数列表
               if (setName != null && !setName.trim().equals("")) {
                    // Runs again here so a set name passed in by the caller, and not found by the
                    // lookup above, is also stored as the node's value.
                    testCase.setValue(setName);
                    // Clearing first keeps a reload from appending a second copy of every child.
                    testCase.removeAllChildren();
                    // The set name is used directly as the table name. Rows are ordered by
                    // case_type and then case_name, so all type 0 children come before type 1
                    // children.
                    sql = "SELECT case_name,case_clazz,case_type,case_role,wl_action,wl_case,description,version,table_name,case_data FROM "
                            + setName + " where  project_id=? order by case_type,case_name";
                    System.out.println("sql:" + sql);
                    // The statement from the lookup branch is closed before the variable is
                    // reused. Otherwise it would stay open, because finally only closes the last
                    // one.
                    if (st != null) {
                        st.close();
                    }
                    st = conn.prepareStatement(sql);
                    bindStrings(st, projectId);
                    rs = st.executeQuery();
                    TestCaseNode child = null;
                    while (rs != null && rs.next()) {
                        // Only case_type 0 and 1 produce children; rows with any other value are
                        // skipped. Type 0 children get setType(0) and the set name "allcase_set".
                        // Type 1 children keep the TestCaseNode default type and get "allset_set".
                        switch (rs.getInt("case_type")) {
                        case 0:
                            child = new TestCaseNode(testCase,
                                    rs.getString("case_name"), rs
                                            .getString("case_clazz"), rs
                                            .getString("case_role"), null);
                            child.setType(0);
                            // Column mapping: version goes to owner, wl_action to option, wl_case
                            // to tagText, case_data to description, description to summary, and
                            // table_name to both value and key.
                            child.setOwner(rs.getString("version"));
                            child.setOption(rs.getInt("wl_action"));
                            child.setTagText(rs.getString("wl_case"));
                            child.setDescription(rs.getString("case_data"));
                            child.setSummary(rs.getString("description"));
                            child.setValue(rs.getString("table_name"));
                            child.setKey(rs.getString("table_name"));
                            child.setSetName("allcase_set");
                            testCase.addChild(child);
                            break;
                        case 1:
                            child = new TestCaseNode(testCase,
                                    rs.getString("case_name"), rs
                                            .getString("case_clazz"), rs
                                            .getString("case_role"), null);

                            child.setOwner(rs.getString("version"));
                            child.setOption(rs.getInt("wl_action"));
                            child.setTagText(rs.getString("wl_case"));
                            child.setDescription(rs.getString("case_data"));
                            child.setSummary(rs.getString("description"));
                            child.setValue(rs.getString("table_name"));
                            child.setKey(rs.getString("table_name"));
                            child.setSetName("allset_set");
                            testCase.addChild(child);
                            break;
                        }
                    }
                }else{
                	// A still-empty set name yields null even when the caller passed a caseModel.
                	// The caller's node has been renamed by then but keeps its old children.
                	testCase = null;
                }


        } catch (SQLException ex) {
            // On a query failure the stack trace is printed and a modal Swing error dialog blocks
            // the calling thread until it is dismissed. The node as built so far is then returned.
            ex.printStackTrace();
            JOptionPane.showConfirmDialog(null, "Query Failed\n\n"
                    + ex.getLocalizedMessage(), "Error",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        } finally {
            // rs or st may still be null if an earlier step failed. Each close has its own try, so
            // one failure does not stop the other close.
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return testCase;
    }

    /**
     * Resolves case names to children of caseModel according to mode. DEPEND returns the cases
     * listed in "<set>_dep" as dependencies of label. NOT_DEPEND returns every case in the set
     * when label is blank. Otherwise NOT_DEPEND returns the cases that label does not depend on,
     * leaving out label itself. Example: set cases A, B and C with one dep row A→B and label "A"
     * gives only C.
     */
    @Override
    public List queryDependCases(TestCaseNode caseModel, String label, CaseRelation.DependMode mode,
            Connection con,String projectId) {
        List depends = new ArrayList();
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        // With no model or no set name, nothing is queried and an empty list is returned.
        if (caseModel != null && caseModel.getSetName() != null) {
            try {
                switch (mode) {
                case DEPEND:
                    sql = "select depend from " + caseModel.getSetName() + "_dep where project_id=? "
                            + "and case_name = ?";
                    st = con.prepareStatement(sql);
                    bindStrings(st, projectId, label);
                    break;
                case NOT_DEPEND:
                    if (label == null || label.trim().equals("")) {
                        sql = "select case_name from " + caseModel.getSetName()+ " where project_id=?";
                        st = con.prepareStatement(sql);
                        bindStrings(st, projectId);
                    } else {
                        sql = "select case_name from "
                                + caseModel.getSetName()
                                + " a where a.project_id=? and not exists (select 1 from "
                                + caseModel.getSetName() + "_dep b where  project_id=? "
                                + "and a.case_name = b.depend and b.case_name = ?"
                                + ") and a.case_name != ?";
                        st = con.prepareStatement(sql);
                        // The project id appears twice, once for the outer table and once for the
                        // _dep subquery. The label is also bound twice, for the subquery's
                        // b.case_name and for the final a.case_name != ? exclusion.
                        bindStrings(st, projectId, projectId, label, label);
                    }
                    break;
                }
                System.out.println("sql:" + sql);
                rs = st.executeQuery();

                while (rs.next()) {

                    // Each returned name is matched to a child node by findChildIgnoreCase, and
                    // the list keeps whatever that lookup returns, in row order.
                    depends.add(caseModel.findChildIgnoreCase(rs.getString(1)));
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    st.close();
                } catch (Exception e) {
                }
            }
        }
        return depends;
    }

    /**
     * Runs queryIoRows on the given connection and then closes that connection. The caller cannot
     * use it again after this returns.
     */
    public Vector loadStepRows(TestCaseNode caseModel, int tag, Connection conn,String projectId) {
        try {
            return queryIoRows(conn, caseModel, tag,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns one String[] per "<set>_io" row of the given type whose set_name equals
     * caseModel.getValue(). Type 0 gives distinct {name, description, value} triples. Any other
     * type gives {name, assign, description, value}. The type is written into the SQL as an
     * integer literal.
     */
    protected Vector queryIoRows(Connection con, TestCaseNode caseModel,
            int type,String projectId) {
        String tableName = caseModel.getSetName() + "_io";
        String sql = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        Vector vr = new Vector();
        String io[] = null;
        try {
            if (type == 0) {
                sql = "select distinct name,description,value from "
                        + tableName + " where project_id=? and set_Name = ?"
                        + " and type=" + type + " order by name";
            } else {
                sql = "select name,assign,description,value from "
                        + tableName + " where project_id=? and set_Name = ? "
                        + " and type=" + type + " order by name";
            }
            System.out.println("sql:" + sql);
            st = con.prepareStatement(sql);
            // String.valueOf turns a null value into the text "null", so a node without a value
            // matches rows whose set_name is literally "null".
            bindStrings(st, projectId, String.valueOf(caseModel.getValue()));
            rs = st.executeQuery();
            while (rs.next()) {
                io = null;
                if (type == 0) {
                    io = new String[] { rs.getString(1), rs.getString(2),
                            rs.getString(3) };
                } else {
                    io = new String[] { rs.getString(1), rs.getString(2),
                            rs.getString(3), rs.getString(4) };
                }

                vr.add(io);
            }

        } catch (SQLException ex) {
            
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return vr;
    }

    /**
     * Same query as queryIoRows, but keyed by caseModel.getKey() and flattened into a single
     * Vector of strings. Each row adds exactly three elements, so row k sits at indexes 3k to
     * 3k+2. For types other than 0 those are name, assign and description. Example: a type 1 row
     * (n, a, d, v) adds n, a and d.
     */
    public Vector loadStepsByIndex(TestCaseNode caseModel, int type, Connection conn,String projectId) {
        String tableName = caseModel.getSetName() + "_io";
        String sql = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        Vector vr = new Vector();
        try {
            if (type == 0) {
                sql = "select distinct name,description,value from "
                        + tableName + " where project_id=? and set_Name = ?"
                        + " and type=" + type + " order by name";
            } else {
                sql = "select name,assign,description,value from "
                        + tableName + " where project_id=? and set_Name=? " + "and type="
                        + type + " order by name";
            }
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, caseModel.getKey());
            rs = st.executeQuery();
            String io[] = null;
            int i = 0;
            while (rs.next()) {
                io = null;
                if (type == 0) {
                    io = new String[] { rs.getString(1), rs.getString(2),
                            rs.getString(3) };
                } else {
                    io = new String[] { rs.getString(1), rs.getString(2),
                            rs.getString(3), rs.getString(4) };
                }
                // Only the first three entries of io are appended. For non-zero types the fourth
                // column, value, is read but not included in the result.
                vr.add(io[0]);
                vr.add(io[1]);
                vr.add(io[2]);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return vr;
    }

    /**
     * Returns name and description pairs, flattened two per row, for io rows of type tag that have
     * no assign. The query has no set_name condition, so rows from every set in the project's
     * "<set>_io" table are included, sorted by name.
     */
    public Vector loadIoDescriptions(TestCaseNode caseModel, int tag, Connection conn,String projectId) {
        String tableName = caseModel.getSetName() + "_io";
        String sql = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        Vector vr = new Vector();
        try {
            sql = "select name,description from " + tableName+ " where project_id=? and type=" + tag
                    + " and assign IS NULL order by name";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId);
            rs = st.executeQuery();

            while (rs.next()) {
                vr.add(rs.getString(1));
                vr.add(rs.getString(2));
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return vr;
    }

    /**
     * Writes one type 4 io row per group property, named "<group>.<key>" and holding the property
     * value, with assign and description null. Example: group "login" with property user=admin
     * stores name "login.user" and value "admin". Keys and values are cast to String, so other
     * types throw ClassCastException.
     */
    public void saveGroupArgs(TestCaseNode caseModel, TestNode group,
            Connection conn,String projectId) throws Exception {

        Iterator it = group.getProperties().entrySet().iterator();
        Entry entry = null;
        while (it.hasNext()) {
            entry = (Entry) it.next();
            executeInsertIo(conn, caseModel, 4, group
                    .getName()
                    + "." + (String) entry.getKey(), null, null, (String) entry
                    .getValue(),projectId);
        }
    }

    /**
     * Same row layout as saveGroupArgs, with the connection as first parameter. Each insert runs
     * on the caller's connection, and whether it commits depends on that connection's auto-commit
     * state.
     */
    protected void insertGroupIo(Connection conn, TestCaseNode caseModel,
            TestNode group,String projectId) throws Exception {

        Iterator it = group.getProperties().entrySet().iterator();
        Entry entry = null;
        while (it.hasNext()) {
            entry = (Entry) it.next();
            executeInsertIo(conn, caseModel, 4, group
                    .getName()
                    + "." + (String) entry.getKey(), null, null, (String) entry
                    .getValue(),projectId);
        }
    }

    /**
     * Writes one type 4 row per Argument, prefixing both name and assign with the label. Example:
     * label "A" with argument name "x" and assign "y" stores name "A.x" and assign "A.y". A null
     * assign is concatenated as the text "null".
     */
    protected void insertArguments(TestCaseNode caseModel, String label,
            Vector arguments, Connection conn,String projectId) throws Exception {
        Argument ag = null;
        for (Iterator it = arguments.iterator(); it.hasNext();) {
            ag = (Argument) it.next();
            executeInsertIo(conn, caseModel, 4, label + "."
                    + ag.getName(), label + "." + ag.getAssign(), ag
                    .getDescription(), (String) ag.getValue(),projectId);
        }
    }

    /**
     * Same prefixed row layout as insertArguments, with the connection first. attachCaseItems and
     * attachCaseItemsTx use it after clearing the label's old rows.
     */
    protected void insertArgumentIos(Connection conn, TestCaseNode caseModel,
            String label, Vector arguments,String projectId) throws Exception {
        Argument ag = null;
        for (Iterator it = arguments.iterator(); it.hasNext();) {
            ag = (Argument) it.next();
            executeInsertIo(conn, caseModel, 4, label + "."
                    + ag.getName(), label + "." + ag.getAssign(), ag
                    .getDescription(), (String) ag.getValue(),projectId);
        }
    }

    /**
     * Returns false, instead of throwing, when deleteCaseIos raises any exception.
     */
    public boolean deleteCaseIo(TestCaseNode caseModel, String label,
            Connection conn,String projectId) {
        try {
            return deleteCaseIos(conn, caseModel, label,projectId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes every type 4 io row whose name starts with "<group>." in the project, with no
     * set_name condition. LIKE treats % and _ inside the group name as wildcards. The result is
     * Statement.execute's flag, which is false when the statement yields an update count rather
     * than a result set, as a DELETE does.
     */
    protected boolean deleteGroupIo(Connection con, TestCaseNode caseModel,
            TestNode group,String projectId) {
        PreparedStatement st = null;
        String sql = null;
        try {
            sql = "delete from " + caseModel.getSetName()
                    + "_io where project_id=? " + "and type = "
                    + 4 + " and name like ?";
            System.out.println("sql:" + sql);
            st = con.prepareStatement(sql);
            bindStrings(st, projectId, group.getName() + ".%");
            return st.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes the old group's prefixed rows and then inserts the new group's properties. The
     * delete matches set_name against caseModel.getValue(), while executeInsertIo stores
     * caseModel.getKey().
     */
    public void updateGroupArgs(TestCaseNode caseModel, String oldGroup,
            TestNode group, Connection conn,String projectId) throws Exception {
        deleteCaseIos(conn, caseModel, oldGroup,projectId);
        insertGroupIo(conn, caseModel, group,projectId);
    }

    /**
     * For each argument, deletes the type 4 row with exactly that name and then inserts it again.
     * The name gets no label prefix, and the assign becomes the argument's assign plus a trailing
     * dot. This runs only for plan_set, where executeInsertIo stores "-1" as assign whatever is
     * passed.
     */
    protected void replaceArgumentIos(Connection conn, TestCaseNode caseModel,
            String label, Vector arguments,String projectId) throws Exception {
        Argument ag = null;
        for (Iterator it = arguments.iterator(); it.hasNext();) {
            ag = (Argument) it.next();
            deleteArgumentIo(conn, caseModel, label, ag,projectId);
            executeInsertIo(conn, caseModel, 4, ag
                    .getName(), ag.getAssign() + ".", ag.getDescription(),
                    (String) ag.getValue(),projectId);
        }

    }

    /**
     * Set "plan_set" replaces arguments one by one. Any other set first drops all rows under
     * "<label>." and then inserts the arguments with the label prefix. A null set name throws
     * NullPointerException at equals.
     */
    public void attachCaseItems(TestCaseNode caseModel, String label,
            Vector arguments, Connection conn,String projectId) throws Exception {
        if (caseModel.getSetName().equals("plan_set")) {
            replaceArgumentIos(conn, caseModel, label, arguments,projectId);
        } else {
            deleteCaseIos(conn, caseModel, label,projectId);
            insertArgumentIos(conn, caseModel, label, arguments,projectId);
        }
    }

    /**
     * Deletes type 4 rows matching the argument's exact name and the node's value as set_name.
     * Only that single name is removed, unlike the prefix delete in deleteCaseIos.
     */
    protected boolean deleteArgumentIo(Connection con, TestCaseNode caseModel,
            String label, Argument ag,String projectId) {
        PreparedStatement st = null;
        String sql = null;
        String tableName = caseModel.getSetName() + "_io";
        try {
            sql = "delete from " + tableName + " where project_id=? and " + "type ="
                    + 4 + " and name =?"
                    + " and set_name=?";
            System.out.println("sql:" + sql);
            st = con.prepareStatement(sql);
            bindStrings(st, projectId, ag.getName(), String.valueOf(caseModel.getValue()));
            return st.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes type 4 rows under the "<label>." prefix for set_name equal to
     * String.valueOf(caseModel.getValue()). Example: label "A" removes "A.x" and "A.y" but keeps
     * "AB.x", because the dot is part of the pattern.
     */
    protected boolean deleteCaseIos(Connection con, TestCaseNode caseModel,
            String label,String projectId) {
        PreparedStatement st = null;
        String sql = null;
        String tableName = caseModel.getSetName() + "_io";
        try {
            sql = "delete from " + tableName
                    + " where project_id=? and " + "type =" + 4 + " and name like ?"
                    + " and set_name=?";
            System.out.println("sql:" + sql);
            st = con.prepareStatement(sql);
            bindStrings(st, projectId, label + ".%", String.valueOf(caseModel.getValue()));
            return st.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts each argument with its own type, name and assign, adding no label prefix. All
     * inserts use the caller's connection and transaction.
     */
    public void attachCaseVector(TestCaseNode caseModel, Vector arguments,
            Connection conn,String projectId) throws Exception {

        Argument ag = null;
        for (Iterator it = arguments.iterator(); it.hasNext();) {
            ag = (Argument) it.next();
            insertIoRowWithValue(caseModel, ag.getType(), ag.getName(), ag.getAssign(), ag
                    .getDescription(), (String) ag.getValue(), conn,projectId);
        }
    }

    /**
     * Loads every type 4 row of the set identified by caseModel.getKey() as an Argument. MySQL's
     * SUBSTRING_INDEX(name,'.',-1) keeps the text after the last dot, so "login.user" becomes the
     * short name "user". The full name is stored as the Argument's assign. The caller's connection
     * is closed before returning.
     */
    public Vector loadGroupArguments(TestCaseNode caseModel, String label,
            Connection conn,String projectId) throws Exception {
        String tableName = caseModel.getSetName() + "_io";
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        int type = 1;

        Vector vr = new Vector();

        try {
            sql = "select SUBSTRING_INDEX(name,'.',-1),value,description,name from "
                    + tableName
                    + " where project_Id=? and set_Name = ?"
                    + " " + "and type = " + 4;

            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, caseModel.getKey());
            rs = st.executeQuery();
            Argument ag;
            while (rs.next()) {
                ag = new Argument(4,rs
                        .getString(1), rs.getString(2));
                ag.setDescription(rs.getString(3));
                ag.setAssign(rs.getString(4));
                vr.add(ag);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
        return vr;
    }

    /**
     * Returns the type 4 arguments under "<label>." that no type 0 row of the same set references
     * in its assign column, sorted by short name. Example: rows A.x and A.y, plus a type 0 row
     * assigned "A.x", give only y. Here the assign field holds the real assign column. The
     * connection is closed on return.
     */
    public Vector loadUnassignedArgs(Connection con,TestCaseNode caseModel,
            String label,String projectId) throws Exception {
        String tableName = caseModel.getSetName() + "_io";
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        int type = 1;

        Vector vr = new Vector();

        try {
            sql = "select SUBSTRING_INDEX(name,'.',-1),value,description,assign from "
                    + tableName
                    + " where project_Id=? and set_Name = ?"
                    + " and type = " + 4
                    + " and name  not in (select assign from " + tableName
                    + " where type = " + 0 + " and project_Id=? and set_name=?"
                    + ")" + " and name like ?"
                    + " order by SUBSTRING_INDEX(name,'.',-1)";

            System.out.println("sql:" + sql);
            st = con.prepareStatement(sql);
            // Placeholder order: project and set key for the outer query, project and set key
            // again for the subquery, then the name prefix.
            bindStrings(st, projectId, caseModel.getKey(), projectId,
                    caseModel.getKey(), label + ".%");
            rs = st.executeQuery();
            Argument ag;
            while (rs.next()) {
                ag = new Argument(4, rs
                        .getString(1), rs.getString(2));
                ag.setDescription(rs.getString(3));
                ag.setAssign(rs.getString(4));
                vr.add(ag);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
            try {
                if(con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return vr;
    }

    /**
     * Convenience form that inserts with a null value.
     */
    public void insertIoRow(TestCaseNode caseModel, int type, String name,
            String assign, String description, Connection conn,String projectId)
            throws Exception {
        insertIoRowWithValue(caseModel, type, name, assign, description, null,
                conn,projectId);
    }

    /**
     * Passes straight through to executeInsertIo on the caller's connection. It neither commits
     * nor closes the connection.
     */
    public void insertIoRowWithValue(TestCaseNode caseModel, int type, String name,
                String assign, String description, String value, Connection conn,
                String projectId)
        throws Exception {
    	executeInsertIo(conn, caseModel, type, name, assign, description,
                        value,projectId);
        }
    
    
    /**
     * Inserts one row into "<set>_io" by column position, so the table's physical column order
     * must be: project, type, name, assign, value, description, an integer stored as 0, and set
     * key. Exceptions propagate to the caller; only the statement is closed here.
     */
    protected void executeInsertIo(Connection con, TestCaseNode caseModel,
            int type, String name, String assign, String description,
            String value,String projectId) throws Exception {
        String tableName = caseModel.getSetName() + "_io";
        String sql = null;
        PreparedStatement st = null;
        // Running placeholder index. Each set call advances it, so the eight binds fill positions
        // 1 to 8 in order.
        int i = 1;
        try {

            if (tableName.equals("plan_set_io")) {
                sql = "insert into " + tableName
                        + " values (?,?,?,?,?,?,?,?)";
            } else {
                sql = "insert into " + tableName
                        + " values (?,?,?,?,?,?,?,?)";
            }
            st = con.prepareStatement(sql);
            st.setString(i++, projectId);
            st.setInt(i++, type);
            st.setString(i++, name);// 参数名称
            // For plan_set_io the assign column always receives "-1", and the caller's assign is
            // ignored.
            if (tableName.equals("plan_set_io")) {
                st.setString(i++, "-1");
            } else {
                st.setString(i++, assign);
            }
            st.setString(i++, value);// 参数默认值
            st.setString(i++, description);// 参数描述
            st.setInt(i++, 0);
            // The set column takes the node's key, not its value, which is what the key-based
            // readers such as loadGroupArguments match on.
            st.setString(i++, caseModel.getKey());
            System.out.println("sql:" + sql);
            st.execute();
        } finally {
            try {
                st.close();
            } catch (Exception ex) {
            }
            
        }
    }

    /**
     * Returns the assign column of rows with the given type, in the set identified by
     * caseModel.getKey(). The parameter called assign is bound to the name column, so rows are
     * matched by exact name.
     */
    public Vector queryAssignNames(TestCaseNode caseModel, int type,
            String assign, Connection conn,String projectId) {
        String tableName = caseModel.getSetName() + "_io";
        String sql = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        Vector vr = new Vector();
        int i = 0;
        try {

            sql = "select assign from "
                    + tableName
                    + " where project_id=? and type="
                    + type
                    + " and name = ?"
                    + " and set_Name = ?"
                    + " order by name";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, assign, caseModel.getKey());
            rs = st.executeQuery();

            while (rs.next()) {
                vr.add(rs.getString(1));
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
                st.close();
            } catch (Exception e) {
            }
        }

        return vr;
    }

    /**
     * Deletes io rows of type tag for the set key. For any tag other than 4, non-blank name and
     * value add exact name and assign filters. For tag 4 both are ignored and every type 4 row of
     * the set is deleted. Example: tag 0, name "A" and a blank value add only "and name = ?",
     * binding project, key and "A".
     */
    public boolean deleteIoRows(TestCaseNode caseModel, int tag, String name,
            String value, Connection conn,String projectId) throws Exception {

        String tableName = caseModel.getSetName() + "_io";
        String sql = null;
        PreparedStatement st = null;
        String[] param = new String[0];

        int i = 0;

        try {
            sql = "delete from " + tableName;
            sql = sql+" where project_id=? and type = " + tag;
            sql = sql + " and set_Name =?";
            if (tag != 4) {
                if (name != null && !name.trim().equals("")) {
                    sql = sql + " and name = ?";
                }
                if (value != null && !value.trim().equals("")) {
                    sql = sql + " and assign = ?";
                }
                st = conn.prepareStatement(sql);
                st.setString(1, projectId);
                st.setString(2, caseModel.getKey());
                // Optional values start at placeholder 3 because project and set key always take 1
                // and 2. The conditions checked here mirror the ones that built the SQL, so the
                // counts match.
                i = 3;
                if (name != null && !name.trim().equals("")) {
                    st.setString(i++, name);
                }
                if (value != null && !value.trim().equals("")) {
                    st.setString(i++, value);
                }
            } else {
                st = conn.prepareStatement(sql);
                st.setString(1, projectId);
                st.setString(2, caseModel.getKey());
            }

            System.out.println("sql:" + sql);
            return st.execute();
        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Implemented by subclasses. Like the workers here, it takes an explicit connection and
     * project id.
     */
    public abstract Map loadCaseMap(Connection con,String projectId) throws Exception;
    
    public abstract Vector queryByVector(Vector v, Connection con,String projectId);
    
    public abstract boolean planExists(String name,Connection con,String projectId) throws Exception;
    
    public abstract Map loadMapByName(Connection con, String caseName,String projectId)
        throws Exception ;
    
    /**
     * Reports whether the main table has a row for the project where group_name (nodeType 1) or
     * name (nodeType 2) equals the given name. An SQLException is printed and read as false, the
     * same as not found.
     */
    public boolean isNameExist(String name, int nodeType, Connection conn,String projectId) {
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        int index = 1;
        try {
            if (nodeType == 1) {
                sql = "select group_name from " + tableName
                        + " where project_id=? and group_name = ?";
            } else if(nodeType == 2){
                sql = "select name from " + tableName
                        + " where project_id=? and name = ?";
            }
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, name);
            rs = st.executeQuery();
            if (rs == null || !rs.next()) {
                return false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Like isNameExist, but also requires the match to differ from oldName. Renaming to the same
     * value therefore reports no clash: with name "G" and oldName "G", the two conditions can
     * never both hold.
     */
    public boolean isNameExistExcept(String name, String oldName,int nodeType, Connection conn,String projectId) {
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        int index = 1;
        try {
            if (nodeType == 1) {
                sql = "select group_name from " + tableName
                        + " where project_id=? and group_name = ?"
                        + " and group_name <> ?";
            } else if (nodeType == 2) {
                sql = "select name from " + tableName
                        + " where project_id=? and name = ?" + " and name <> ?";
            }
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, name, oldName);
            rs = st.executeQuery();

            if (rs == null || !rs.next()) {
                return false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Deletes a group's cases together with their set tables' rows, and then the group's own rows
     * in the main table. Any row whose name is a login or logout name in the role table for the
     * project is kept. The result is false only if an SQLException reaches this method.
     */
    public boolean deleteGroup(String groupName, Connection conn,String projectId) {

        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        boolean result = true;
        try {
            sql = "select name from " + tableName + " a where project_id=?"
                    + " and group_name = ?"
                   
                    // check if the case is referenced by another tables
                    + " and not exists (select 1 from role b where (a.name = b.loginname"
                    + " or a.name = b.logoutname) and b.project_Id = ?)";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, groupName, projectId);
            rs = st.executeQuery();

            // Each case still referenced by a role is skipped. deleteCaseSet's own boolean result
            // is ignored, so a case it declines to delete does not change this method's result.
            while (rs.next()) {
                deleteCaseSet(groupName, rs.getString(1), conn,projectId);
            }
            // This second delete also removes the group rows with no table_name, which
            // deleteCaseSet never touches because it only handles rows whose table_name is not
            // null.
            sql = "delete from " + tableName + " where project_id=?"
                    + " and group_name = ?"
                    + " and not EXISTS (select name from role b where ("
                    + tableName + ".name = b.loginname or " + tableName
                    + ".name = b.logoutname) and b.project_Id = ?)";
            System.out.println("sql:" + sql);
            st.close();
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, groupName, projectId);
            st.execute();

        } catch (SQLException ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Renames a group in the main table. Returns true even if no row matched, and false only on
     * SQLException. The new name is bound first because its placeholder comes first in the SQL.
     */
    public boolean renameGroup(String groupName, String tag, Connection conn,String projectId) {
        PreparedStatement st = null;
        String sql = null;
        boolean result = true;
        try {
            sql = "update " + tableName + " set group_name = ?"
                    + " where project_id=? and group_name = ?";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, tag, projectId, groupName);
            st.execute();

        } catch (SQLException ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public abstract void updateCaseGroup(String caseName, String groupName, String projectId,Connection conn,String projectId2) throws Exception;
    
    /**
     * Turns off auto-commit on the caller's connection, finds the case's set name, then deletes
     * the case row and the set's rows from the "_set_dep", "_set_io" and "_set" tables derived
     * from tableName. It never commits; deleteCaseSetTx does. If the case has no table_name or is
     * referenced by a role, nothing is deleted and the result is false.
     */
    public boolean deleteCaseSet(String groupName, String caseName, Connection conn,String projectId) {

        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        String setName = null;
        boolean result = true;
        try {
            conn.setAutoCommit(false);
            sql = "select table_name from " + tableName + " a"
                    +" where project_id=?"
                    + " and group_name = ?"
                    + " and name = ?"
                    + " and table_name is not null"
                    // check if the case is referenced by another tables
                    + " and not exists (select 1 from role b where (a.name = b.loginname"
                    + " or a.name = b.logoutname) and b.project_Id=?)";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, groupName, caseName, projectId);
            rs = st.executeQuery();

            if (rs != null && rs.next()) {
                // The set name is trimmed before use because it is bound again as a value in each
                // of the deletes that follow.
                setName = rs.getString(1).trim();

            } else {
                return false;
            }

            sql = "delete from " + tableName + " where project_id=? and table_name= ?"
                    + " and group_name = ?"
                    + " and name = ?";
            System.out.println("sql:" + sql);
            st.close();
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, setName, groupName, caseName);
            st.execute();

            sql = "delete from " + tableName + " where project_id=? and table_name= ?"
                    + " and group_name = ?"
                    + " and name = ?";
            System.out.println(sql);
            st.close();
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, setName, groupName, caseName);
            st.execute();

            // Derived tables take tableName plus a suffix. For a main table "t" these are
            // "t_set_dep", "t_set_io" and "t_set", each matched on set_name and project.
            sql = "delete from " + tableName + "_set_dep where set_name=?"
                    + " and project_Id = ?";
            System.out.println("sql:" + sql);
            st.close();
            st = conn.prepareStatement(sql);
            bindStrings(st, setName, projectId);
            st.execute();

            sql = "delete from " + tableName + "_set_io where set_name=?"
                    + " and project_Id = ?";
            System.out.println("sql:" + sql);
            st.close();
            st = conn.prepareStatement(sql);
            bindStrings(st, setName, projectId);
            st.execute();

            sql = "delete from " + tableName + "_set where set_name=?"
                    + " and project_Id = ?";
            System.out.println("sql:" + sql);
            st.close();
            st = conn.prepareStatement(sql);
            bindStrings(st, setName, projectId);
            st.execute();

        } catch (SQLException ex) {
            ex.printStackTrace();
            result = false;
            // Rollback only affects the statements issued here because auto-commit was switched
            // off at the start of this method.
            try {
                    conn.rollback();
            } catch (Exception e) {

            }

        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Renames the case both in the main table and in the manualcase table for the same project,
     * group and old name, on one connection. Exceptions propagate, and the result is always true
     * when it returns.
     */
    public boolean renameCase(String groupName, String oldName, String newName, Connection conn,String projectId)
            throws Exception {
        PreparedStatement st = null;
        String sql = null;
        boolean result = true;
        try {
            sql = "update " + tableName + " set name = ?"
                    + " where project_id=? and group_name = ?"
                    + " and name = ?";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, newName, projectId, groupName, oldName);
            st.execute();
            st.close();
            sql = "update manualcase set name = ? where project_id=? and group_name = ?"
                    + " and name = ?";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, newName, projectId, groupName, oldName);
            st.execute();

        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Moves every case of groupName into tag by rewriting group_name on all of the group's rows.
     * Unlike renameGroup, SQL errors propagate instead of becoming false.
     */
    public boolean moveCasesToGroup(String groupName, String tag, Connection conn,String projectId)
            throws Exception {
        PreparedStatement st = null;
        String sql = null;
        boolean result = true;
        try {
            sql = "update " + tableName + " set group_name  = ?"
                    + " where project_id=? and group_name = ?";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, tag, projectId, groupName);
            st.execute();

        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Changes the description only on the group's rows with a null table_name, leaving the case
     * rows' descriptions as they are.
     */
    public boolean updateGroupDescription(String groupName, String description, Connection conn,String projectId)
            throws Exception {
        PreparedStatement st = null;
        String sql = null;
        boolean result = true;
        try {
            sql = "update " + tableName + " set description =?"
                    +" where project_id=?"
                    + " and group_name = ? and table_name is NULL";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            st.setString(1, description);
            st.setString(2, projectId);
            st.setString(3, groupName);
            st.execute();

        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Renames the group and sets the same description on every row of the group, including the
     * case rows. This differs from updateGroupDescription, which only touches rows with a null
     * table_name.
     */
    public boolean updateGroupAndDescription(String groupName, String tag,
            String description, Connection conn,String projectId) throws Exception {
        PreparedStatement st = null;
        String sql = null;
        boolean result = true;
        try {
            sql = "update " + tableName
                    + " set group_name = ? , description =?"
                    + " where project_id=? and group_name = ? ";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            st.setString(1, tag);
            st.setString(2, description);
            st.setString(3, projectId);
            st.setString(4, groupName);
            st.execute();

        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Sets the description of a single case, identified by group and name within the project.
     */
    public boolean updateDescriptionByName(String groupName, String caseName,
            String newValue, Connection conn,String projectId) throws Exception {
        PreparedStatement st = null;
        String sql = null;
        boolean result = true;
        try {
            sql = "update " + tableName + " set description = ?"
                    +" where project_id=?"
                    + " and group_name = ? and name = ?";
            st = conn.prepareStatement(sql);
            st.setString(1, newValue);
            st.setString(2, projectId);
            st.setString(3, groupName);
            st.setString(4, caseName);
            System.out.println("sql:" + sql);
            st.execute();

        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Sets the version column of a single case. A failure while closing the statement is printed
     * rather than ignored.
     */
    public boolean updateVersion(String groupName, String caseName,
            String newValue, Connection conn, String projectId)
            throws Exception {
        PreparedStatement st = null;
        String sql = null;
        boolean result = true;
        try {
            sql = "update " + tableName + " set version = ?"
                    + " where project_id=? and group_name = ?"
                    + " and name = ?";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, newValue, projectId, groupName, caseName);
            st.execute();

        } finally {
            try {
                st.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sets table_name for a single case. That column holds the case's set name, so loadCase and
     * deleteCaseSet then use the new set.
     */
    public boolean updateTableName(String groupName, String caseName,
            String newValue, Connection conn,String projectId) {
        PreparedStatement st = null;
        String sql = null;
        boolean result = true;
        try {

            sql = "update " + tableName + " set table_name = ?"
                    + " where project_id=? and group_name = ?"
                    + " and name = ?";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, newValue, projectId, groupName, caseName);
            st.execute();

        } catch (SQLException ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            try {
                st.close();
            } catch (Exception e) {

            }
        }
        return result;
    }
    
    /**
     * Counts the non-null names first so the result array can be sized before it is filled. Both
     * queries use the same filter, so the count and the rows line up. On SQLException it returns
     * whatever was built up to that point, which is an empty array if the count query failed.
     */
    public String[] listNames(Connection conn,String projectId) {
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        String result[] = new String[0];
        try {
            sql = "select count(*) from " + tableName
                    + " where project_id=? and name is not null";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId);
            rs = st.executeQuery();
            if (rs.next()) {
                result = new String[rs.getInt(1)];
            }

            sql = "select name from " + tableName + " where project_id=? and name is not null";
            System.out.println("sql:" + sql);
            st.close();
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId);
            rs = st.executeQuery();
            int i = 0;
            while (rs.next()) {
                result[i++] = rs.getString(1);
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns group_name from rows with a null table_name, sorted. These are the group rows that
     * updateGroupDescription edits. Exceptions propagate.
     */
    public Vector listTestPlans(Connection conn,String projectId) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        Vector result = new Vector();
        try {

            sql = "select group_name from " + tableName
                    + " where project_id=?"
                    + " and table_name is NULL order by group_name";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId);
            rs = st.executeQuery();
            while (rs.next()) {
                result.add(rs.getString(1));
            }

        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * True when the project has a row in the main table with exactly this name; false on no match
     * or on SQLException.
     */
    public boolean nameExists(String caseName, Connection conn,String projectId) {
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = null;
        try {
            sql = "select name from " + tableName + " where project_id=? and name = ?";
            System.out.println("sql:" + sql);
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, caseName);
            rs = st.executeQuery();
            if (rs == null || !rs.next()) {
                return false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Removes a case from the set in four steps. First its row in the set table, then its rows in
     * "<set>_dep", then its type 4 io rows under "<case>.", then any io row of any type whose
     * assign starts with "<case>.". The result is the execute flag of the last statement to run.
     */
    public boolean deleteCaseDependencies(TestCaseNode caseModel,
            TestNode node, Connection conn,String projectId) {
        String caseDepTable = caseModel.getSetName() + "_dep";
        String caseSetTable = caseModel.getSetName();
        PreparedStatement st = null;
        String caseIoTable = caseSetTable + "_io";
        boolean result = false;
        try {

            String sql = "delete from " + caseSetTable + " where project_id=? and case_name=?"
                    + " and set_Name = ?";
            st = conn.prepareStatement(sql);
            st.setString(1, projectId);
            st.setString(2, node.getName());
            st.setString(3, caseModel.getKey());
            System.out.println("sql:" + sql);
            result = st.execute();
            st.close();

            sql = "delete from " + caseDepTable + " where project_id=? and case_name=?"
                    + " and set_name = ?";
            st = conn.prepareStatement(sql);
            st.setString(1, projectId);
            st.setString(2, node.getName());
            st.setString(3, caseModel.getKey());
            System.out.println("sql:" + sql);
            result = st.execute();
            st.close();

            sql = "delete from " + caseIoTable
                    + " where project_id=? and type=? and name like ?" + " and set_name = ?";
            st = conn.prepareStatement(sql);
            st.setString(1, projectId);
            st.setInt(2, 4);
            // Example: for node "A" this removes "A.x" and "A.y", and the next statement removes
            // every row whose assign is "A.x" or "A.y".
            st.setString(3, node.getName() + ".%");
            st.setString(4, caseModel.getKey());
            System.out.println("sql:" + sql);
            result = st.execute();
            st.close();
            
            sql = "delete from " + caseIoTable
            + " where project_id=? and assign like ?"
            +" and set_name = ?";
                st = conn.prepareStatement(sql);
                st.setString(1, projectId);
                st.setString(2, node.getName()+".%");
                st.setString(3, caseModel.getKey());
                System.out.println("sql:" + sql);
                result = st.execute();
                st.close();

        } catch (Exception ex) {
            ex.printStackTrace();

            // This rollback only undoes the earlier deletes when auto-commit is off, as
            // deleteCaseDependenciesTx sets it.
            try {
                conn.rollback();
            } catch (Exception e) {
            }

        
        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * paramField, matched case-insensitively, selects the column: Role updates case_role,
     * Description updates description, DataName updates case_name. A blank paramField returns
     * false. Any other field runs nothing and returns true. The update covers every row of the set
     * table with that case name in the project.
     */
    public boolean updateCaseField(TestCaseNode caseModel, String caseName,
            String paramField, String newValue, Connection conn,String projectId)
            throws Exception {
        if (paramField == null || paramField.trim().equals("")) {
            return false;
        }
        String caseDepTable = caseModel.getSetName() + "_dep";
        String caseSetTable = caseModel.getSetName();
        PreparedStatement st = null;
        String sql = null;
        boolean result = true;
        try {
            if (paramField.equalsIgnoreCase("Role")) {
                sql = "update " + caseSetTable + " set case_role = ?"
                        + " where project_id=? and case_name = ?";
                System.out.println("sql:" + sql);
                st = conn.prepareStatement(sql);
                bindStrings(st, newValue, projectId, caseName);
                st.execute();
            } else if (paramField.equalsIgnoreCase("Description")) {
                sql = "update " + caseSetTable + " set description = ?"
                        + " where project_id=? and case_name = ?";
                System.out.println("sql:" + sql);
                st = conn.prepareStatement(sql);
                bindStrings(st, newValue, projectId, caseName);
                st.execute();
            } else if (paramField.equalsIgnoreCase("DataName")) {
                sql = "update " + caseSetTable + " set case_name = ?"
                        + " where project_id=? and case_name = ?";
                System.out.println("sql:" + sql);
                st = conn.prepareStatement(sql);
                bindStrings(st, newValue, projectId, caseName);
                st.execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
            // The error is printed here and then rethrown, so updateCaseFieldTx can roll back.
            throw ex;
        } finally {
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns the assign column of type 0 rows in "<tableName>_io" for the given set name. The
     * tableName parameter hides the field of the same name here. An SQL failure gives an empty
     * Vector.
     */
    public Vector queryAssigns(String tableName, String label, Connection conn,String projectId) {
        PreparedStatement st = null;
        ResultSet rs = null;
        Vector vr = new Vector();
        String sql = null;
        try {
            sql = "select assign from " + tableName
                    +"_io where project_id=?"
                    + " and type=0" + " and set_name=?";
            st = conn.prepareStatement(sql);
            bindStrings(st, projectId, label);
            rs = st.executeQuery();
            vr = new Vector();
            while (rs.next()) {
                vr.add(rs.getString(1));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (st != null) {
                    st.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return vr;
    }
    
    /**
     * Runs loadCase on a connection from the session and always closes that connection afterwards.
     */
    protected TestCaseNode findCase(String name, String setName, TestCaseNode caseModel,String projectId) {
        
        Connection conn = null;
        try {
            conn = session.connection();
            return loadCase(name, setName, caseModel, conn,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }
    
    public List findDependCases(TestCaseNode caseModel, String label, CaseRelation.DependMode mode,String projectId) {
        List depends = new ArrayList();
        Connection conn = null;
        try {
            conn = session.connection();
            return queryDependCases(caseModel, label, mode, conn,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * loadStepRows has already closed the connection, and Connection.close on a closed connection
     * is a no-op under JDBC.
     */
    public Vector getStepsForTestCase(TestCaseNode caseModel, int tag,String projectId) {
        Connection conn = null;
        try {
            conn = session.connection();
            return loadStepRows(caseModel, tag, conn,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Session-backed form of loadStepsByIndex; the returned Vector is flattened into three strings
     * per row.
     */
    public Vector loadIoValues(TestCaseNode caseModel, int tag,String projectId) {
        Connection conn = null;
        Vector vr = new Vector();
        try {
            conn = session.connection();
            return loadStepsByIndex(caseModel, tag, conn,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Session-backed form of loadIoDescriptions, returning name and description pairs.
     */
    public Vector loadIoNames(TestCaseNode caseModel, int tag,String projectId) {
        Connection conn = null;
        Vector vr = new Vector();
        try {
            conn = session.connection();
            return loadIoDescriptions(caseModel, tag, conn,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Inserts all of the group's properties in one transaction. If any insert throws, commit is
     * skipped and the exception propagates after the connection is closed.
     */
    public void saveGroupArgsTx(TestCaseNode caseModel, TestNode group,String projectId)
            throws Exception {
        Connection conn = null;

        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            saveGroupArgs(caseModel, group, conn,projectId);
            conn.commit();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same single-transaction pattern as saveGroupArgsTx, but for label-prefixed arguments through
     * insertArguments.
     */
    protected void saveArgumentIos(TestCaseNode caseModel, String label,
            Vector arguments,String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            insertArguments(caseModel, label, arguments, conn,projectId);
            conn.commit();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Deletes the label's rows under the connection's current auto-commit setting. Any exception
     * is printed and returned as false.
     */
    public boolean removeCaseIo(TestCaseNode caseModel, String label,String projectId) {
        Connection conn = null;
        try {
            conn = session.connection();
            return deleteCaseIos(conn, caseModel, label,projectId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    
    /**
     * Auto-commit is left unchanged, so whether the delete and the inserts are committed together
     * depends on how the session's connection is configured.
     */
    public void updateGroupArgsTx(TestCaseNode caseModel, String oldGroup,
            TestNode group,String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            deleteCaseIos(conn, caseModel, oldGroup,projectId);
            insertGroupIo(conn, caseModel, group,projectId);

        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Always takes the delete-then-insert path, with no plan_set branch, and uses oldCase as the
     * label for both steps.
     */
    public void attachCaseItemsTx(TestCaseNode caseModel, String oldCase,
            Vector arguments,String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            deleteCaseIos(conn, caseModel, oldCase,projectId);
            insertArgumentIos(conn, caseModel, oldCase, arguments,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Each argument goes through insertIoRowKeyed, which opens and closes its own connection. The
     * rows are written as separate operations, and a failure partway leaves the earlier rows in
     * place.
     */
    public void attachCaseVectorTx(TestCaseNode caseModel, Vector arguments,String projectId)
            throws Exception {
        Argument ag = null;
        for (Iterator it = arguments.iterator(); it.hasNext();) {
            ag = (Argument) it.next();
            insertIoRowKeyed(caseModel, ag.getType(), ag.getName(), ag.getAssign(), ag
                    .getDescription(), (String) ag.getValue(),projectId);
        }
    }

    /**
     * loadUnassignedArgs closes the connection itself; the null check and the swallowed exception
     * make the second close harmless.
     */
    public Vector loadArgumentsTx(TestCaseNode caseModel, String label,String projectId)
            throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            return loadUnassignedArgs(conn, caseModel, label,projectId);
        } finally {
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the Session passed in, which hides the session field, so it works without setSession.
     * An SQLException from the lookup leaves the empty Vector as the result.
     */
    public Vector findUnassignedArgumentsBySession(Session session, TestCaseNode caseModel, String label,String projectId) throws Exception {
    Vector arguments = new Vector();
    Connection conn = session.connection();

    try {
            arguments = loadUnassignedArgs(conn, caseModel, label,projectId);
    } catch (SQLException ex) {

    } finally {
        try {
            if(conn != null) {
                conn.close();
            }
        } catch (Exception e) {
        }
    }

    return arguments;
    }

    /**
     * Has no body; calling it writes nothing.
     */
    public void insertIoTx(TestCaseNode caseModel, int type, String name,
            String assign, String description, String value) throws Exception {

    }
    
    /**
     * Opens a session connection for this single insert and closes it afterwards. Nothing here
     * changes auto-commit or commits.
     */
    public void insertIoRowKeyed(TestCaseNode caseModel, int type, String name,
            String assign, String description, String value,String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            executeInsertIo(conn, caseModel, type, name, assign, description,
                    value,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }

    }

    
    public Vector queryAssignsTx(TestCaseNode caseModel, int type, String assign,String projectId) {
        Connection conn = null;
        Vector vr = new Vector();
        try {
            conn = session.connection();
            return queryAssignNames(caseModel, type, assign, conn,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Runs deleteIoRows in one transaction. The returned value is deleteIoRows' execute flag,
     * despite the variable's name.
     */
    public boolean deleteIoRowsTx(TestCaseNode caseModel, int tag, String name,
            String value,String projectId) throws Exception {
        Connection conn = null;
        boolean error = false;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            error = deleteIoRows(caseModel, tag, name, value, conn,projectId);
            conn.commit();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return error;
    }

    public abstract Map getCaseMapByName(String projectId) throws Exception ;
    
    public abstract Vector filterTestCases(Vector vr, String projectId);
    
    public abstract boolean isTestPlanNameTaken(String groupName,String projectId) throws Exception;
    
    /**
     * Calls isNameExist with nodeType 1, so it checks the group_name column, not case names.
     */
    public boolean isNameExistInProject(String name,String projectId) {
        
        Connection conn = null;
        int index = 1;
        try {
            conn = session.connection();
            return isNameExist(name, 1, conn,projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns deleteGroup's result, which is true on success. An SQLException from getting the
     * connection, changing auto-commit or committing is printed and leaves the last assigned
     * value, which is false if deleteGroup never ran.
     */
    public boolean removeGroupTx(String groupName, String projectId) {
        Connection conn = null;
        int index = 1;
        boolean error = false;
        try {
            try {
                conn = session.connection();
                conn.setAutoCommit(false);
                error = deleteGroup(groupName, conn,projectId);
                conn.commit();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return error;
    }

    /**
     * Runs renameGroup in one transaction. A failure while committing is printed and turns the
     * result into false.
     */
    public boolean renameGroupTx(String groupName, String tag, String projectId) {
        Connection conn = null;
        int index = 1;
        boolean result = false;
        try {
            try {
                conn = session.connection();
                conn.setAutoCommit(false);
                result = renameGroup(groupName, tag, conn, projectId);
                conn.commit();
            } catch (SQLException ex) {
                ex.printStackTrace();
                result = false;
            }
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public abstract void updateCaseGroupTx(String caseName, String groupName, String projectId, String projectId2) throws Exception;

    /**
     * Commits deleteCaseSet's deletes, or rolls them back if an SQLException escapes, for example
     * from commit.
     */
    public boolean deleteCaseSetTx(String groupName, String caseName, String projectId) {
        Connection conn = null;
        int index = 1;
        boolean result = false;
        try {
            try {
                conn = session.connection();
                conn.setAutoCommit(false);
                result = deleteCaseSet(groupName, caseName, conn, projectId);
                conn.commit();
            } catch (SQLException ex) {
                ex.printStackTrace();
                result = false;
                try {
                    conn.rollback();
                } catch (Exception e) {
                }
            }
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Commits both name updates of renameCase together. The result is always true when no
     * exception is thrown.
     */
    public boolean renameCaseTx(String groupName, String oldName, String newName, String projectId)
            throws Exception {
        Connection conn = null;
        boolean result = true;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            renameCase(groupName, oldName, newName, conn, projectId);
            conn.commit();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Runs moveCasesToGroup in one transaction; exceptions propagate after the connection is
     * closed.
     */
    public boolean moveCasesTx(String groupName, String tag, String projectId) throws Exception {
        Connection conn = null;
        int index = 1;
        boolean result;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            result = moveCasesToGroup(groupName, tag, conn, projectId);
            conn.commit();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public boolean updateGroupDescriptionTx(String groupName, String description, String projectId) throws Exception {
        Connection conn = null;
        int index = 1;
        boolean result;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            result = updateGroupDescription(groupName, description, conn, projectId);
            conn.commit();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public boolean updateDescriptionByNameTx(String groupName, String caseName,
            String newValue, String projectId) throws Exception {
        Connection conn = null;
        int index = 1;
        boolean result;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            result = updateDescriptionByName(groupName, caseName, newValue, conn, projectId);
            conn.commit();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public boolean updateVersionTx(String groupName, String caseName,
            String newValue, String projectId) throws Exception {
        Connection conn = null;
        int index = 1;
        boolean result;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            result = updateVersion(groupName, caseName, newValue, conn, projectId);
            conn.commit();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Runs updateTableName in one transaction. An SQLException from the connection or the commit
     * is printed and gives false.
     */
    public boolean updateTableNameTx(String groupName, String caseName,
            String newValue, String projectId) {
        Connection conn = null;
        int index = 1;
        boolean result = false;
        try {
            try {
                conn = session.connection();
                conn.setAutoCommit(false);
                result = updateTableName(groupName, caseName, newValue, conn, projectId);
                conn.commit();
            } catch (SQLException ex) {
                ex.printStackTrace();
                result = false;
            }
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns listNames' result, which is an empty array on failure.
     */
    public String[] queryNames(String projectId) {
        Connection conn = null;
        try {
            conn = session.connection();
            return listNames(conn, projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Despite its name, it returns the group names from listTestPlans, which are the rows with a
     * null table_name.
     */
    public Vector listTestCases(String projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            return listTestPlans(conn, projectId);
        } finally {
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean isNameReserved(String caseName, String projectId) {
        Connection conn = null;
        try {
            conn = session.connection();
            return nameExists(caseName, conn, projectId);
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * deleteCaseDependencies rolls back its own failures. The catch here handles errors from
     * getting the connection, switching auto-commit or committing, and rolls back whatever is
     * still pending.
     */
    public boolean deleteCaseDependenciesTx(TestCaseNode caseModel, TestNode node,String projectId) {
        Connection conn = null;
        boolean error = false;
        try {
            try {
                conn = session.connection();
                conn.setAutoCommit(false);
                error = deleteCaseDependencies(caseModel, node, conn,projectId);
                conn.commit();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    conn.rollback();
                } catch (Exception ex) {
                }
            }
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return error;
    }

    /**
     * Commits the field update or rolls it back and rethrows. The returned flag is
     * updateCaseField's: false for a blank field, true otherwise.
     */
    public boolean updateCaseFieldTx(TestCaseNode caseModel, String caseName,
            String paramField, String newValue,String projectId) throws Exception {
        Connection conn = null;
        boolean error = true;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            error = updateCaseField(caseModel, caseName, paramField, newValue,
                    conn,projectId);
            conn.commit();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                conn.rollback();
            } catch (Exception ex) {
            }
            throw e;
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return error;
    }

    /**
     * Returns queryAssigns' Vector through its List interface, after closing the connection.
     */
    public List queryAssignList(String tableName, String setName,String projectId) {
        Connection conn = null;
        Object lists = null;

        try {
            conn = session.connection();
            return queryAssigns(tableName, setName, conn,projectId);
        } finally {
            try {
                conn.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    
    /**
     * True when "<tableName>_set" has a row for the node's key whose case name equals newName and
     * differs from oldName. Equal names therefore never count as attached. Exceptions are rethrown
     * as they are.
     */
    public boolean isCaseAttached(TestCaseNode caseModel, String newName,
            String oldName, Connection conn,String projectId) throws Exception {
        Statement st = null;
        ResultSet rs = null;

        try {
            System.out.println(".......................isDepNameExist");
            String sql = "select * from " + tableName + "_set"
                + " where case_Name=?"
                    + " and case_Name<>? and project_Id = ? and set_Name=?";

            PreparedStatement st2 = conn.prepareStatement(sql);
            st2.setString(1, newName);
            st2.setString(2, oldName);
            st2.setString(3, projectId);
            st2.setString(4, caseModel.getKey());
            System.out.println("sql:" + sql);

            rs = st2.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Checks "<tableName>_set_io" for another row that would clash with newName. For any type
     * other than 3 it matches name and type, excluding oldName. For type 3 both names are
     * "name*assign" pairs. Example: newName "a*b" and oldName "c*d" look for name "a" and assign
     * "b" where name is not "c" and assign is not "d".
     */
    public boolean isIoDuplicate(TestCaseNode caseModel, String newName,
            String oldName, int type, Connection conn,String projectId) throws Exception {
        Statement st = null;
        ResultSet rs = null;
        try {
            String sql = "select * from " + tableName + "_set_io";

            if (3 != type) {
                sql += " where name=? and type=?"
                        + " and project_Id = ? and set_Name=? ";
                sql += " and name<>?";

                PreparedStatement st2 = conn.prepareStatement(sql);
                st2.setString(1, newName);

                st2.setInt(2, type);

                st2.setString(3, projectId);
                st2.setString(4, caseModel.getKey());

                st2.setString(5, oldName);

                System.out.println("sql:" + sql);
                rs = st2.executeQuery();

            } else {
                // A null or empty oldName leaves both old parts empty, so the exclusion conditions
                // compare against empty strings.
                String oldvalue1 = "";
                String oldvalue2 = "";
                if (oldName != null && !"".equals(oldName)) {
                    oldvalue1 = oldName.substring(0, oldName.indexOf("*"));
                    oldvalue2 = oldName
                            .substring(oldName.indexOf("*") + 1, oldName
                                    .length());
                }
                sql += " where name=? and assign=? and type=?"
                        + " and project_Id = ? and set_Name=? ";
                sql += " and name<>? and assign<>?";

                PreparedStatement st2 = conn.prepareStatement(sql);
                // newName must contain '*' here, and so must a non-empty oldName. Without it
                // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
                st2.setString(1, newName.substring(0, newName.indexOf("*")));
                st2
                        .setString(2, newName.substring(newName.indexOf("*")
                                + 1, newName.length()));
                st2.setInt(3, type);

                st2.setString(4, projectId);
                st2.setString(5, caseModel.getKey());

                st2.setString(6, oldvalue1);
                st2.setString(7, oldvalue2);

                System.out.println("sql:" + sql);
                rs = st2.executeQuery();
            }

            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw e;
        }
    }
}
