/*
 * Builds, for a test-case set node, a nested map from each linked case table name to its
 * dataports' parameters and their column positions, using plain JDBC against the per-project
 * schema that describe returns. loadCaseMap reads the set's table names from allset_set and passes
 * them, with a Statement it owns, to loadParamMap. loadParamMap joins request relations, cases and
 * dataports and groups the rows by table. It then calls loadColumnIds to turn each dataport id and
 * column name into a column sequence number. SQL failures in the two public loaders are logged and
 * give a null map rather than an exception.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.param.RunSummary;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class DataportParamDao extends UserScopedDao implements CaseMapLoader {

    Logger logger3 = org.apache.log4j.Logger.getLogger(DataportParamDao.class);

    public void resetCaseMap(Integer projectId) {
    }

    /**
     * Returns null when the set lookup fails or loadParamMap gives null. The project id is
     * concatenated into the SQL text, while the set name, String.valueOf(node.getValue()), is
     * bound as a parameter.
     */
    public Map loadCaseMap(TestCaseNode node, Integer projectId,
                           Connection conn) throws SQLException {
        Map map = null;
        Statement stmt = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        try {

            String db = describe(projectId);
            List linkageTblNames = null;

            stmt = conn.createStatement();

            sql.append("select table_name from ").append(db).append(
                    ".allset_set where project_Id= ").append(
                    projectId).append(" and set_Name = ?");
            PreparedStatement query = conn.prepareStatement(sql.toString());
            query.setString(1, String.valueOf(node.getValue()));
            rs = query.executeQuery();
            while (rs.next()) {
                if (linkageTblNames == null) {
                    linkageTblNames = new ArrayList();
                }
                linkageTblNames.add(rs.getString(1));
            }
            // The lookup cursor and prepared statement are closed before stmt is used, so only rs,
            // stmt and conn are left for the finally block.
            rs.close();
            query.close();
            // stmt is created above on the same connection and is owned here. loadParamMap runs
            // both of its queries on it but leaves closing it to this method.
            map = loadParamMap(stmt, projectId.intValue(), linkageTblNames);

        } catch (SQLException e) {
            // On SQL failure the SQL text and the message are logged, and map stays null.
            logger3.error(new StringBuilder("sql").append(sql.toString())
                    .toString());
            logger3.error(e.getMessage());
        } finally {
            // rs, stmt and the caller's conn all go to closeResources on every exit path, success
            // or failure.
            closeResources(rs, stmt, conn, null);
        }
        return map;
    }

    /**
     * Maps each table name to its parameters' column indexes, grouped by
     * dataport id; each group also holds its "useType" value.
     */
    public Map loadParamMap(Statement stmt, int projectId, List refTblNames)
            throws SQLException {
        Map map = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        try {
            Map tblName2Params = null;
            String db = describe(projectId);
            List dpPkIdLists = new ArrayList();
            // The inner select keeps relation rows with check_mode 0 and type 0 whose case belongs
            // to one of the given tables. The outer join adds each dataport's useType, and order
            // by fk_dp_id returns a dataport's parameters together.
            sql
                    .append(
                            "select tc.para_name,tc.cols_name,tc.fk_dp_id,tc.table_Name,d.useType from (selECT")
                    .append(" para_name,cols_name,fk_dp_id,ac.table_Name FROM ").append(
                            db).append(".tc_dp_req_relation tdrr").append(
                            " inner join ").append(db).append(".allcase ac")
                    .append(" on tdrr.fk_id=ac.pk_Id and")
                    .append(" tdrr.project_id = ac.project_Id").append(
                            " where ").append(
                            " tdrr.check_mode = 0 and tdrr.type=0").append(
                            " and tdrr.project_id =");
            sql.append(projectId).append(" and (");
            // The table names become an OR chain: for [A, B] this gives "and ( ac.table_name = 'A'
            // or ac.table_name = 'B'))".
            for (int i = 0; i < refTblNames.size(); i++) {
                if (i > 0) {
                    sql.append(" or");
                }
                sql.append(" ac.table_name = '").append((String) refTblNames
                        .get(i)).append("'");
            }
            sql.append(")) tc inner join ").append(db).append(".tc_dataport d").append(" on tc.fk_dp_id = d.pk_id").append(" where").append(
                    " d.project_id = ").append(projectId).append(
                    " order by fk_dp_id");

            logger3.info(sql.toString());
            rs = stmt.executeQuery(sql.toString());

            while (rs.next()) {
                if (tblName2Params == null) {
                    tblName2Params = new HashMap();
                }
                List params = null;
                if (tblName2Params.containsKey(rs.getString("table_name"))) {
                    params = (List) tblName2Params
                            .get(rs.getString("table_name"));
                } else {
                    params = new ArrayList();
                    tblName2Params.put(rs.getString("table_name"), params);
                }
                // Each row is held in a RunSummary: totalCount holds fk_dp_id, name the parameter,
                // failCount the useType, and description the key <dpId>_<cols_name>, e.g.
                // 7_amount. That is the same key form loadColumnIds builds.
                RunSummary param = new RunSummary();
                param.setTotalCount(Integer.valueOf(rs.getInt("fk_dp_id")));
                param.setName(rs.getString("para_name"));
                param.setFailCount(rs.getInt("useType"));
                param.setDescription(new StringBuilder(String.valueOf(param
                        .getTotalCount())).append("_").append(
                        rs.getString("cols_name")).toString());

                params.add(param);
                // Collects each dataport id once; contains compares the boxed Integers by value.
                if (!dpPkIdLists.contains(rs.getInt("fk_dp_id"))) {
                    dpPkIdLists.add(rs.getInt("fk_dp_id"));
                }
            }
            if (dpPkIdLists == null) {
                return null;
            }
            // Runs on the same stmt, so it must come after the row loop: a new execute on a
            // Statement closes that Statement's open ResultSet.
            Map param2ColIds = loadColumnIds(dpPkIdLists, projectId, stmt);
            // Null from either side gives a null result instead of a partial map.
            if (tblName2Params == null || param2ColIds == null) {
                return null;
            }
            map = new HashMap();
            // Builds table name -> (dataport id -> {useType, parameter name -> column_seq}). For
            // example, a row for table T, dataport 7 and parameter p1 on column amount with
            // useType 1, plus a column row (7, amount, 3), gives {T: {7: {useType: 1, p1: 3}}}. A
            // parameter with no matching column row maps to null.
            Iterator i = tblName2Params.entrySet().iterator();
            while (i.hasNext()) {
                Map allParamInfos = new HashMap();
                Map paramInfo = null;
                Map.Entry e = (Map.Entry) i.next();
                Iterator j = ((List) e.getValue()).iterator();
                while (j.hasNext()) {
                    RunSummary param = (RunSummary) j.next();
                    // The first parameter seen for a dataport creates its inner map and records
                    // that row's useType.
                    if (allParamInfos.containsKey(param.getTotalCount())) {
                        paramInfo = (Map) allParamInfos.get(param
                                .getTotalCount());
                    } else {
                        paramInfo = new HashMap();
                        paramInfo.put("useType", param.getFailCount());
                        allParamInfos.put(param.getTotalCount(), paramInfo);
                    }
                    paramInfo.put(param.getName(), (Integer) param2ColIds
                            .get(param.getDescription()));
                }
                map.put((String) e.getKey(), allParamInfos);
            }
            tblName2Params.clear();
            return map;
        } catch (SQLException e) {
            logger3.error(new StringBuilder("sql").append(sql.toString())
                    .toString());
            logger3.error(e.getMessage());
        } catch (Exception e) {
            logger3.error(e.getMessage());
        } finally {
            // Only rs is closed here; stmt belongs to the caller.
            if (rs != null) {
                rs.close();
            }
        }
        return map;
    }

    /**
     * Returns a map from <fk_dp_id>_<column_name> to column_seq for the given dataport ids, read
     * from tc_dp_columns in the project's schema. SQL errors are not caught here and reach the
     * caller.
     */
    private Map loadColumnIds(List dpPkIdLists, int projectId, Statement stmt)
            throws SQLException {
        ResultSet rs = null;
        Map col2Index = new HashMap();
        try {

            String db = describe(projectId);
            StringBuffer sql = new StringBuffer();

            sql.append(new StringBuilder(
                    "SELECT fk_dp_id,column_name,column_seq FROM ").append(db)
                    .append(".tc_dp_columns where").append(" projectId = ")
                    .toString()).append(projectId).append(" and (");

            // k only moves from 0 to 1, so " or" goes before every id but the first: ids [7, 9]
            // give "( fk_dp_id = 7 or fk_dp_id = 9)".
            int k = 0;
            Iterator j = dpPkIdLists.iterator();
            while (j.hasNext()) {
                if (k > 0) {
                    sql.append(" or");
                } else {
                    k++;
                }
                sql.append(" fk_dp_id = ").append((Integer) (j.next()));
            }
            sql.append(")");
            rs = stmt.executeQuery(sql.toString());
            // If two rows share a dataport id and column name, the later row's column_seq replaces
            // the earlier one.
            while (rs.next()) {
                col2Index.put(new StringBuilder(String
                        .valueOf(rs.getInt(1))).append("_").append(
                        rs.getString(2)).toString(), Integer.valueOf(rs
                        .getInt(3)));
            }

        } finally {
            closeResources(rs, null, null, null);
        }

        return col2Index;
    }

    /**
     * Ignores the given session and only prints two separator lines; this DAO works through the
     * Connection and Statement its callers pass in.
     */
    @Override
    public void setSession(Session session) {
        System.out.println("+++++++++++++++++++++++++++");
        System.out.println("+++++++++++++++++++++++++++");
    }

}
