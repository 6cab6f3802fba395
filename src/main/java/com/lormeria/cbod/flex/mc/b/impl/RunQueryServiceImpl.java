/*
 * Reads the run results of one project through Hibernate sessions and plain JDBC, and turns the
 * rows into entities, maps, string arrays or RunLogInfo objects. Each method asks
 * describe(projectId) for a schema name, which it prefixes to every table, and opens a session of
 * its own. Its finally block hands the session, and for JDBC the connection, statement and result
 * set, to closeSession or closeResources. The class keeps no fields of its own besides the logger,
 * so calls share no state. Filter strings are bound as parameters, while the schema, projectId in
 * some queries and int filters are written into the SQL text.
 */
package com.lormeria.cbod.flex.mc.b.impl;

import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.lormeria.cbod.flex.dao.impl.RequirementDao4;
import com.lormeria.cbod.flex.mc.api.RunQueryService;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class RunQueryServiceImpl extends RequirementDao4 implements RunQueryService {
    /**
     * Used by getImage, getCasePk, listSetCases and listSetParams; the other methods print stack
     * traces or pass errors on without logging.
     */
    Logger logger = Logger.getLogger(RunQueryServiceImpl.class);

    /**
     * Returns one page of the project's allrun rows as Allrun entities, newest start first. list()
     * reads the page before finally closes the session.
     */
    public List listRuns(int page, int rows, int projectId, Map paramMap) {
        Session sess = null;
        try {

            String schema = describe(projectId);

            sess = openSession();

            StringBuffer buffer = new StringBuffer();
            // Optional filters are appended in the fixed order runner, startTime, endTime, and the
            // binding below follows the same order. countRuns repeats this pattern and must stay
            // in step, so its totals match these pages.
            buffer.append("select r.* from ").append(schema).append(".allrun as r where  r.PROJECT_ID=?");
            if (paramMap.containsKey("runner"))
                buffer.append(" and r.runner like ?");
            if (paramMap.containsKey("startTime"))
                buffer.append(" and r.start >=?");
            if (paramMap.containsKey("endTime"))
                buffer.append(" and r.finish <=?");

            buffer.append(" order by r.start desc");
            // Hibernate positions count from 0, so projectId takes 0 and the optional values start
            // at 1.
            Query query = sess.createSQLQuery(buffer.toString()).addEntity(Allrun.class).setInteger(0, projectId);
            int index = 1;
            if (paramMap.containsKey("runner")) {
                // The runner value becomes a substring match: "ab" turns into "%ab%", and an empty
                // runner gives "%%", which matches every non-null runner.
                query.setString(index++, "%".concat((String) paramMap.get("runner")).concat("%"));
            }
            if (paramMap.containsKey("startTime")) {
                query.setString(index++, (String) paramMap.get("startTime"));
            }
            if (paramMap.containsKey("endTime")) {
                query.setString(index++, (String) paramMap.get("endTime"));
            }

            // Example: page 3 with rows 20 skips 40 rows and returns at most 20.
            query.setFirstResult((page - 1) * rows)
                    .setMaxResults(rows);
            return query.list();
        } finally {
            closeSession(sess);
        }
    }

    /**
     * Counts the allrun rows that listRuns would page through for the same projectId and paramMap;
     * returns 0 if the query yields no row.
     */
    public int countRuns(int projectId, Map paramMap) throws SQLException {

        Session session = null;
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        Integer count = 0;
        try {

            String schema = describe(projectId);

            session = openSession();
            con = session.connection();

            StringBuffer buffer = new StringBuffer();
            buffer.append("select count(*) num from ").append(schema).append(".allrun as r where  r.PROJECT_ID=?");

            if (paramMap.containsKey("runner"))
                buffer.append(" and r.runner like ?");
            if (paramMap.containsKey("startTime"))
                buffer.append(" and r.start >=?");
            if (paramMap.containsKey("endTime"))
                buffer.append(" and r.finish <=?");
            pst = con.prepareStatement(buffer.toString());
            pst.setInt(1, projectId);
            // JDBC positions count from 1, so projectId is 1 and the optional values start at 2,
            // unlike the 0-based Hibernate binding in listRuns.
            int index = 2;
            if (paramMap.containsKey("runner")) {
                pst.setString(index++, "%".concat((String) paramMap.get("runner")).concat("%"));
            }
            if (paramMap.containsKey("startTime")) {
                pst.setString(index++, (String) paramMap.get("startTime"));
            }
            if (paramMap.containsKey("endTime")) {
                pst.setString(index++, (String) paramMap.get("endTime"));
            }
            rs = pst.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } finally {
            closeResources(rs, pst, con, session);
        }
        return count;

    }

    /**
     * Returns every allrun_caselog row of the project and run as AllrunCaselog entities. Any
     * exception is printed, and the method then returns null instead of a list.
     */
    public List listCaseLogs(int projectId, String runName) {
        Session session = null;
        try {

            String schema = describe(projectId);

            session = openSession();

            StringBuilder SQL = new StringBuilder("select * from ");
            SQL.append(schema).append(".allrun_caselog as a where a.PROJECT_ID=? and a.RUNNAME=?");

            SQLQuery sqlQuery = session.createSQLQuery(SQL.toString());
            return sqlQuery.addEntity(AllrunCaselog.class).setInteger(0, projectId).setString(1, runName).list();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSession(session);
        }
        return null;
    }

    /**
     * Lists the requirement scenes linked to type-0 case logs of the run, one map per joined row,
     * with keys runReqId, runReqName and runCaseState. The session is opened before the try, so a
     * failure there reaches the caller. A failure inside the try is printed, and the rows gathered
     * so far are returned.
     */
    public List listRunReqScenes(int projectId, String runName) {
        Session session = openSession();
        Connection con = session.connection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        List result = new ArrayList();
        try {
            String schema = describe(projectId);
            pst = con.prepareStatement(
                    new StringBuffer()
                            .append("SELECT r.req_id,r.reqName,c.state FROM ")
                            .append(schema)
                            .append(".allrun_caselog as c inner join ")
                            .append(schema).append(".allrun_req_scene as r on c.table_name = r.case_table_name ")
                            .append("where c.type = 0 and c.runName =? and r.runname = ?")
                            .append(" and c.project_id = ").append(projectId)
                            .append(" and r.project_id = ").append(projectId).toString()
            );
            pst.setString(1, runName);
            pst.setString(2, runName);
            rs = pst.executeQuery();
            while (rs.next()) {
                Map map = new HashMap();
                map.put("runReqId", rs.getString("r.req_id"));
                map.put("runReqName", rs.getString("r.reqName"));
                map.put("runCaseState", rs.getString("c.state"));
                result.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeResources(rs, pst, con, session);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Lists distinct pk_id and name pairs from allcase whose table has a type-0, state-3 log in
     * the run, as maps with keys runCaseId and runCaseName. Errors are printed and the list built
     * so far is returned, so an empty list can mean either no match or a failure.
     */
    public List listRunCases(int projectId, String runName) {
        Session session = openSession();
        Connection con = session.connection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        List result = new ArrayList();
        try {
            String schema = describe(projectId);
            pst = con.prepareStatement(
                    new StringBuffer()
                            .append("SELECT distinct c.pk_id,c.name FROM ")
                            .append(schema)
                            .append(".allrun_caselog as rc inner join ")
                            .append(schema).append(".allcase as c on rc.table_name = c.table_name ")
                            .append("where rc.runName = ?")
                            .append(" and rc.type = 0 and rc.state = 3 and rc.project_id = ").append(projectId)
                            .append(" and c.project_id = ").append(projectId).toString()
            );
            pst.setString(1, runName);
            rs = pst.executeQuery();
            while (rs.next()) {
                Map map = new HashMap();
                map.put("runCaseId", rs.getString("c.pk_id"));
                map.put("runCaseName", rs.getString("c.name"));
                result.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeResources(rs, pst, con, session);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Groups the run's case_table_name values by req_id. Example: rows (5,t_a), (5,t_b), (7,t_c)
     * give {5=[t_a, t_b], 7=[t_c]}. Each list keeps the row order, but the HashMap keeps no key
     * order. With no rows, the map is empty.
     */
    public Map mapReqScenes(String runName, Integer projectId) throws SQLException {
        Map res = new HashMap();
        Session session = null;
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        StringBuffer buffer = new StringBuffer();
        try {
            String schema = describe(projectId);

            session = openSession();
            con = session.connection();

            buffer.append("select req_id,case_table_name from ").append(schema)
                    .append(".allrun_req_scene where ")
                    .append("project_id = ")
                    .append(projectId)
                    .append(" and ")
                    .append("runname=?").append(" order by req_id");
            statement = con.prepareStatement(buffer.toString());
            statement.setString(1, runName);
            rs = statement.executeQuery();
            while (rs.next()) {
                // req_id is the first selected column, so getInt(1) and getInt("req_id") read the
                // same value. getInt returns 0 for SQL NULL, so rows with a null req_id land under
                // key 0.
                if (res.containsKey(rs.getInt("req_id"))) {
                    List list = (List) res.get(rs.getInt("req_id"));
                    list.add(rs.getString(2));
                } else {
                    List list = new ArrayList();
                    list.add(rs.getString(2));
                    res.put(rs.getInt(1), list);
                }
            }
        } finally {
            closeResources(rs, statement, con, session);
        }
        return res;
    }

    /**
     * The page argument only switches a filter: any value other than -1 keeps only type 0 rows,
     * and a state other than -1 keeps only rows with that state. Example: page 2 with state -1
     * gives every type-0 log of the run. Exceptions are printed and rethrown.
     */
    public List listCaseLogsByRun(int projectId, int page, String runName, int state) throws Exception {
        Session session = null;
        List list = null;
        try {
            String schema = describe(projectId);

            session = openSession();

            StringBuffer buffer = new StringBuffer();
            buffer.append("select * from ").append(schema).append(".allrun_caselog as a where PROJECT_ID=").append(projectId).append(" and a.RUNNAME=?");
            if (page != -1)
                buffer.append(" and type =0");
            if (state != -1)
                buffer.append(" and state=").append(state);
            SQLQuery sqlQuery = session.createSQLQuery(buffer.toString());
            // runName is the only bound value; projectId and state are ints written into the SQL
            // text.
            list = sqlQuery.addEntity(AllrunCaselog.class).setString(0, runName).list();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeSession(session);
        }
        return list;
    }

    /**
     * Collects image details and expression details for one component of a set in a run into a
     * single RunLogInfo. That object is returned even when neither query finds a row, and any
     * SQLException goes to the caller.
     */
    public RunLogInfo getRunLogInfo(Integer projectId, String setName, String runName, String comName) throws SQLException {
        Session session = null;
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        RunLogInfo log = new RunLogInfo();
        RunLogInfo info = null;
        try {
            String schema = describe(projectId);
            session = openSession();
            con = session.connection();
            StringBuffer SQL = new StringBuffer();
            // Image rows are joined to allrun_set on project, run and comName = case_name, keeping
            // case_type 2 so that case_clazz can be read.
            SQL.append("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from ").append(schema).append(".allrun_set_img a inner join ").append(schema).append(".allrun_set b on a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name where a.PROJECT_ID=").append(projectId);
            SQL.append(" and a.SET_NAME=? and a.RUNNAME=? and a.COMNAME = ? and b.case_type =2");
            statement = con.prepareStatement(SQL.toString());
            statement.setString(1, setName);
            statement.setString(2, runName);
            statement.setString(3, comName);
            rs = statement.executeQuery();
            while (rs.next()) {
                info = new RunLogInfo();
                info.setProjectId(rs.getInt(1));
                info.setComName(rs.getString(2));
                info.setCase_clazz(rs.getString(3));
                info.setName(rs.getString(4));
                info.setSetName(rs.getString(5));
                info.setRunName(rs.getString(6));
                log.setImageInfos(info);
            }
            // The first result set and statement are closed here because the variables are reused
            // for the second query, and finally only closes the last ones.
            rs.close();
            RunLogInfo expressInfo = null;
            String sql = new StringBuffer().append("select name,assign,value from ").append(schema).append(".allrun_set_io where PROJECT_ID=")
                    .append(projectId).append(" and SET_NAME=? and RUNNAME=? and name like ?").append(" and type = 2").toString();
            statement.close();
            statement = con.prepareStatement(sql);
            statement.setString(1, setName);
            statement.setString(2, runName);
            // Matches io names that start with comName followed by a dot, so "c1" matches "c1.x".
            statement.setString(3, comName + ".%");
            rs = statement.executeQuery();
            while (rs.next()) {
                expressInfo = new RunLogInfo();
                String name = rs.getString(1);
                // Keeps the text after the last ';': "a;b;out" gives "out". A name without ';' is
                // kept whole, since lastIndexOf returns -1. The value column becomes the express
                // and the assign column the express result.
                expressInfo.setName(name.substring(name.lastIndexOf(";") + 1));
                expressInfo.setExpress(rs.getString(3));
                expressInfo.setExpressResult(rs.getString(2));
                log.setExpressInfos(expressInfo);
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            closeResources(rs, statement, con, session);
        }
        return log;
    }

    /**
     * Works like getRunLogInfo but matches comName as a prefix and reads every type-2 io row of
     * the set and run. It returns null when both queries find nothing, or when a SQLException
     * occurs, which is printed rather than rethrown.
     */
    public RunLogInfo getRunLogInfoByComName(int projectId, String setName, String runName, String comName) throws SQLException {

        Connection con = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        Session session = null;
        RunLogInfo log = null;
        RunLogInfo info = null;
        RunLogInfo expressInfo = null;
        try {

            String schema = describe(projectId);
            session = openSession();
            con = session.connection();
            StringBuilder SQL = new StringBuilder();
            SQL.append("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from ").append(schema).append(".allrun_set_img a inner join ").append(schema).append(".allrun_set b on a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name where a.PROJECT_ID=").append(projectId);
            SQL.append(" and a.SET_NAME=? and a.RUNNAME=? and a.COMNAME like ? and b.case_type =2");
            statement = con.prepareStatement(SQL.toString());
            statement.setString(1, setName);
            statement.setString(2, runName);
            // comName + "%" matches any comName that starts with the argument, with no separator
            // required.
            statement.setString(3, comName + "%");
            rs = statement.executeQuery();
            while (rs.next()) {
                info = new RunLogInfo();
                info.setProjectId(rs.getInt(1));
                info.setComName(rs.getString(2));
                info.setCase_clazz(rs.getString(3));
                info.setName(rs.getString(4));
                info.setSetName(rs.getString(5));
                info.setRunName(rs.getString(6));
                // log is created only on the first row, which is why an empty result returns null.
                if (log == null) {
                    log = new RunLogInfo();
                }
                log.setImageInfos(info);
            }
            rs.close();
            String sql = new StringBuilder().append("select name,assign,value from ").append(schema).append(".allrun_set_io where PROJECT_ID=")
                    .append(projectId).append(" and SET_NAME=? and RUNNAME=? and type = 2").toString();
            statement.close();
            statement = con.prepareStatement(sql);
            statement.setString(1, setName);
            statement.setString(2, runName);
            rs = statement.executeQuery();
            while (rs.next()) {
                expressInfo = new RunLogInfo();
                String name = rs.getString(1);
                // ignore a trailing ';' before taking the last segment
                String assign = rs.getString(2);
                // Example: "x=1;y=2;" ends with ';' at index 7, so it is cut to "x=1;y=2", and the
                // new index 3 gives the express "y=2". "x=1;y=2" gives the same result, and text
                // with no ';' is kept whole.
                int index = assign.lastIndexOf(";");
                if (index == assign.length() - 1) {
                    assign = assign.substring(0, index);
                    index = assign.lastIndexOf(";");
                }
                name = name.substring(name.lastIndexOf(";") + 1);
                expressInfo.setName(name);
                expressInfo.setExpress(assign.substring(index + 1));
                // Here the value column becomes the express result and the express comes from
                // assign, the reverse of the column pairing in getRunLogInfo.
                String assign2 = rs.getString(3);
                expressInfo.setExpressResult(assign2);
                if (log == null) {
                    log = new RunLogInfo();
                }
                log.setExpressInfos(expressInfo);
            }
        } catch (SQLException e) {
            log = null;
            e.printStackTrace();
        } finally {
            closeResources(rs, statement, con, session);
        }
        return log;
    }

    /**
     * Returns the image blob stored for one name and comName in a set of a run as a byte array, or
     * null when no row matches. If several rows match, the last one's bytes are returned.
     */
    public byte[] getImage(int projectId, String setName, String runName, String name, String comName) throws IOException, SQLException {
        Session session = null;
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        byte[] buffer = null;
        InputStream is = null;
        try {

            String schema = describe(projectId);
            session = openSession();
            con = session.connection();
            StringBuffer SQL = new StringBuffer();
            SQL.append("select image from ").append(schema).append(".allrun_set_img where PROJECT_ID=")
                    .append(projectId).append(" and SET_NAME=? and RUNNAME=?")
                    .append(" and NAME = ?")
                    .append(" and comName = ?");
            // The logged text holds the schema and projectId but none of the bound values.
            logger.debug(SQL.toString());
            statement = con.prepareStatement(SQL.toString());
            statement.setString(1, setName);
            statement.setString(2, runName);
            statement.setString(3, name);
            statement.setString(4, comName);
            rs = statement.executeQuery();
            while (rs.next()) {
                Blob blob = rs.getBlob("image");
                is = blob.getBinaryStream();
                // The blob length is cast to int, and the whole image is held in this one array.
                buffer = new byte[(int) blob.length()];
                // The buffer is read in full, as a single read may fill less of it.
                new java.io.DataInputStream(is).readFully(buffer);
                is.close();
            }
        } catch (IOException e) {
            logger.error("获取图片数据失败,原因:" + e.getMessage());
        } catch (SQLException e) {
            logger.error("SQL:" + e.getMessage());
            throw e;
        } finally {
            // Closes the stream again for the case where reading failed before the close inside
            // the loop.
            if (is != null) {
                is.close();
            }
            closeResources(rs, statement, con, session);
        }
        return buffer;
    }

    /**
     * Returns the pk_Id of the project's allcase row with this table name, the first if several
     * match, or 0 when none does. SQL errors are logged and rethrown.
     */
    public int getCasePk(int projectId, String tableName) throws SQLException {
        Session session = null;
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        int pk = 0;
        try {
            String schema = describe(projectId);
            session = openSession();
            con = session.connection();
            StringBuilder SQL = new StringBuilder();
            SQL.append("select pk_Id from ").append(schema).append(".allcase where project_id = ? and table_name =?");
            pst = con.prepareStatement(SQL.toString().toString());
            pst.setInt(1, projectId);
            pst.setString(2, tableName);
            rs = pst.executeQuery();
            if (rs.next()) {
                pk = rs.getInt(1);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
            throw e;
        } finally {
            closeResources(rs, pst, con, session);
        }
        return pk;
    }

    /**
     * Returns the case_type 2 rows of allrun_set whose case_name starts with caseName followed by
     * ';'. Each row is a String array of case_name, case_clazz, case_state and table_name, and the
     * result is null, not an empty list, when nothing matches.
     */
    public List listSetCases(String caseName, String runName, String setName, int projectId) throws SQLException {
        List list = null;
        Session session = null;
        PreparedStatement pst = null;
        Connection con = null;
        ResultSet rs = null;
        try {
            String schema = describe(projectId);
            session = openSession();
            con = session.connection();
            StringBuilder SQL = new StringBuilder();
            SQL.append("SELECT case_name,case_clazz,case_state,table_name FROM ").append(schema).append(".allrun_set where case_type = ").append(2).append(" and case_name like ? and project_id = ? and set_name=? and runname = ?");
            pst = con.prepareStatement(SQL.toString());
            // Example: caseName "login" becomes the pattern "login;%", which matches "login;step1"
            // but not "login2" or "login" itself.
            pst.setString(1, caseName.concat(";%"));
            pst.setInt(2, projectId);
            pst.setString(3, setName);
            pst.setString(4, runName);
            rs = pst.executeQuery();
            while (rs.next()) {
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
            throw e;
        } finally {
            closeResources(rs, pst, con, session);
        }
        return list;
    }

    /**
     * Returns type-4 io rows whose name starts with caseName and a dot, as String arrays of the
     * name's last dot-separated part and its value, or null when nothing matches. The setName
     * argument is bound to the runname column.
     */
    public List listSetParams(Integer projectId, String setName, String caseName) throws SQLException {
        List list = null;
        Session session = null;
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            String schema = describe(projectId);
            session = openSession();
            con = session.connection();
            StringBuffer SQL = new StringBuffer();
            // SUBSTRING_INDEX with -1 keeps the text after the last '.': "login.timeout" yields
            // "timeout".
            SQL.append("SELECT SUBSTRING_INDEX(name,'.',-1),value FROM ").append(schema).append(".allrun_set_io where type = 4 and name like ? and runname = ? and project_id = ?");
            pst = con.prepareStatement(SQL.toString());
            pst.setString(1, caseName.concat(".%"));
            pst.setString(2, setName);
            pst.setInt(3, projectId);
            rs = pst.executeQuery();

            while (rs.next()) {
                if (list == null) {
                    list = new ArrayList();
                }
                list.add(new String[]{rs.getString(1), rs.getString(2)});
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
            throw e;
        } finally {
            closeResources(rs, pst, con, session);
        }
        return list;
    }


}
