package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.testcase.Argument;
import com.lormeria.cbod.flex.api.DataPortDao;
import com.lormeria.cbod.flex.factory.DataServices;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Removes the rows that depend on a deleted test object: table dependencies, set records, refresh
 * markers, manual cases, uploaded files and requirement links. tablePrefix picks the family of set
 * tables and also changes the object type passed to runProjectUpdate.
 */
public class DependsCleaner  extends ComponentDao2 {
    Logger logger = Logger.getLogger(DependsCleaner.class);

    private DataPortDao dataPortDao = DataServices.getInstance().getAttachmentDao();

    /**
     * Must be set before any delete runs. A null value is appended as the text "null" and produces
     * a table name the schema does not have.
     */
    protected String tablePrefix = null;

    /**
     * delete the table of the depends on
     * @param targetObj the dependence test object
     * @param dependObj the depended test object
     * @param projectId the project identify
     * @param conn the connection of database
     * @param stmt the statement of database
     * @throws java.sql.SQLException error in sql execution
     */
    public void deleteTableDependencies(String targetObj, String dependObj, int projectId,  Connection conn, Statement stmt) throws SQLException {
        // The object name is bound as a parameter. Project id and schema are appended as text, so
        // describe(projectId) must yield a valid schema name.
        StringBuffer sql = new StringBuffer();
        sql.delete(0, sql.length());
        sql.append("delete from ").append(describe(projectId)).append(".")
           .append(tablePrefix).append(" where project_id=").append(projectId).append(" and table_name= ?");
        logger.info(sql);
        executeWithName(conn, sql, dependObj);
        
        // The set tables are cleared only after the base dependency row is gone. If the first
        // delete throws, no set rows are touched.
        deleteSetRecords(targetObj, dependObj, projectId, conn, stmt);
    }

    /**
     * delete the set records of the depended object and refresh its dependencies
     */
    public void deleteSetRecords(String targetObj, String dependObj, int projectId,  Connection conn, Statement stmt) throws SQLException {
        // Deletes in order _set_dep, _set_io, then _set: dependency rows first and the set row
        // last. Each statement runs on its own, so this method does not make the deletes atomic.
        StringBuffer sql = new StringBuffer();
        // The schema is resolved once and reused by all three deletes, so they all hit the same
        // schema.
        String testSchema = describe(projectId);
        sql.append("delete from ").append(testSchema).append(".").append(tablePrefix)
           .append("_set_dep where set_name=?")
           .append(" and project_Id = ").append(projectId);
        logger.info(sql);
        executeWithName(conn, sql, dependObj);
        
        sql.delete(0, sql.length());
        // Rows of _set_io whose type is 5 are kept. Only the other io rows for this set are
        // removed.
        sql.append("delete from ").append(testSchema).append(".").append(tablePrefix)
           .append("_set_io where type <>").append(5)
           .append(" and set_name=?").append(" and project_Id = ").append(projectId);
        logger.info(sql);
        executeWithName(conn, sql, dependObj);
        
        sql.delete(0, sql.length());
        sql.append("delete from ").append(testSchema).append(".").append(tablePrefix)
           .append("_set where set_name=?").append(" and project_Id = ").append(projectId);
        logger.info(sql);
        executeWithName(conn, sql, dependObj);
        
        // An empty string means "no filter" in updateDependsRefresh. Here only depend_obj is
        // matched, and the rows for object type 9 get update mode 2.
        updateDependsRefresh("",dependObj,"", 2,
                9,stmt,projectId);
        deleteDependsRefresh(dependObj, "", "", 4, conn,projectId);
        // For the "allset" prefix the project update is run with type 9. Every other prefix uses
        // type 4.
        if("allset".equals(tablePrefix)) {
            runProjectUpdate(targetObj, 9, conn,projectId);
        } else {
            runProjectUpdate(targetObj, 4, conn,projectId);
        }
    }

    /**
     * Binds name as the only parameter, so sql must contain exactly one "?". The statement is
     * closed even when execute throws.
     */
    private void executeWithName(Connection conn, StringBuffer sql, String name) throws SQLException {
        PreparedStatement pstmt = conn.prepareStatement(sql.toString());
        try {
            pstmt.setString(1, name);
            pstmt.execute();
        } finally {
            pstmt.close();
        }
    }

    /**
     * update the record of the depends refresh table
     * @param projectId the project identify
     * @param stmt the statement of database
     * @param updateMode the update mode
     * @param objType the object type
     * @param dependName the id of the depended object
     * @param dependObj  the name of the depended object
     * @param targetObj the name of the dependence test object
     * @throws java.sql.SQLException error in sql execution
     */
    public void updateDependsRefresh(String targetObj, String dependObj, String dependName, int updateMode, int objType,
                                      Statement stmt, int projectId) throws SQLException {
        // Builds the WHERE clause only from the arguments that are not empty. With all three
        // empty, every row of the project and object type is updated. A null argument is not equal
        // to "" and is bound as a SQL null.
        StringBuffer sql = new StringBuffer();
        sql.append("update ").append(describe(projectId)).append(".tc_depends_refresh set update_mode =")
            .append(updateMode).append(" where project_Id =").append(projectId)
            .append(" and obj_type=").append(objType);
        // values keeps the same order as the appended "?" markers, so index i binds parameter i+1.
        List<String> values = new ArrayList<String>();
        if(!"".equals(targetObj)) {
            sql.append(" and target_obj=?");
            values.add(targetObj);
        }
        if(!"".equals(dependObj)) {
            sql.append(" and depend_obj=?");
            values.add(dependObj);
        }
        if(!"".equals(dependName)) {
            sql.append(" and depend_name=?");
            values.add(dependName);
        }
        logger.info(sql);
        // Prepares on the statement's own connection so the update joins whatever transaction the
        // caller holds.
        PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql.toString());
        try {
            for (int i = 0; i < values.size(); ++i) {
                pstmt.setString(i + 1, values.get(i));
            }
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    /**
     * delete the record of the depends refresh table
     * @param projectId the project identify
     * @param conn the connection of database
     * @param dependName the name of the depend
     * @param targetObj the name of the dependence test object
     * @param objType the object type
     * @param dependObj  the name of the depended object
     * @throws java.sql.SQLException error in sql execution
     */
    public void deleteDependsRefresh(String targetObj, String dependObj, String dependName, int objType, Connection conn,
                                      int projectId) throws SQLException {
        // The first three parameters are always target_obj, project_id and obj_type, in that
        // order. Optional filters follow at positions 4 and 5.
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer();
        sql.append("delete from ").append(describe(projectId)).append(".tc_depends_refresh where target_obj = ? " +
                "and project_id = ? and obj_type = ?");
        if (!"".equals(dependObj)) {
            sql.append(" and depend_obj=?");
        }
        if (!"".equals(dependName)) {
            sql.append(" and depend_name = ?");
        }
        logger.info(sql);
        // x is the next free parameter index and is advanced after each bind.
        int x = 1;
        pstatement = conn.prepareStatement(sql.toString());
        pstatement.setString(x++, targetObj);
        pstatement.setInt(x++, projectId);
        pstatement.setInt(x++, objType);
        if (!"".equals(dependObj)) {
            pstatement.setString(x++, dependObj);
        }
        if (!"".equals(dependName)) {
            pstatement.setString(x++, dependName);
        }
        pstatement.execute();
        // Unlike the other helpers, this close is not in a finally block, so a failing execute
        // leaves the statement open.
        pstatement.close();
    }

    /**
     * delete the manual test case
     * @param tableName the name of the delete test object
     * @param projectId the project identify
     * @param stmt the statement of the database
     * @throws java.sql.SQLException error in sql execution
     */
    public void deleteManualCases(String tableName, Integer projectId, Statement stmt) throws SQLException {
        // The table name is bound as a parameter. Project id and schema are concatenated as text.
        String sql;
        sql = "DELETE FROM " + describe(projectId) + ".manualcase WHERE table_name=?"
                + " AND project_id=" + projectId ;
        logger.debug(sql);
        PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
        try {
            pstmt.setString(1, tableName);
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    /**
     * Delete the record which depend on the test object.
     * @param targetObj the test object being deleted
     * @param setName The case set name which may be depended
     * @param caseId The case id which may be depended
     * @param tableName the table which stored the test object
     * @param projectId the project identify
     * @param conn Database connection instance
     * @throws java.sql.SQLException error in sql execution
     */
    public void deleteCaseReferences(String targetObj, String setName, int caseId, String tableName, Integer projectId, Connection conn) throws SQLException {
        // delete case dependencies
        // delete file(attachment) dependencies
        // delete requirement dependencies
        Statement stmt = null;
        // One Statement is shared by all the helpers and closed in finally, even when a step
        // throws.
        try {
            stmt = conn.createStatement();
            deleteTableDependencies(targetObj, tableName, projectId, conn, stmt);
            // delete manual test case
            deleteManualCases(tableName, projectId, stmt);
            // sb carries a raw SQL condition, not a value. With caseId 42 it reads "fk_id = 42",
            // and the helpers splice it into their queries as is.
            StringBuffer sb = new StringBuffer().append("fk_id = ").append(caseId);
            deleteUploadedFiles(setName, sb, stmt, projectId);
            deleteRequirementRelations(setName, sb, stmt, projectId);
        } finally {
            if(stmt != null)stmt.close();
        }

    }

    /**
     * delete all sub-objects.
     * @param setName the set being deleted.
     * @param dependName the base directory of the uploaded files.
     * @param stepId the step id being deleted.
     * @param method the name of the depended set object being deleted.
     * @param projectId the project identify.
     * @param conn Database connection instance
     * @throws java.sql.SQLException error in sql execution
     */
    public void deleteAllReferences(String setName, String dependName, int stepId, String method, Integer projectId, Connection conn) throws SQLException {
        // Same cleanup as deleteCaseReferences, but starts at the set records and skips the table
        // dependency and manual case deletes.
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // setName is the target object and method is the depended set name passed on to
            // deleteSetRecords.
            deleteSetRecords(setName, method, projectId, conn, stmt);

            StringBuffer sb = new StringBuffer();

            sb.append("fk_id = ").append(stepId);
            deleteUploadedFiles(dependName, sb, stmt, projectId);
            deleteRequirementRelations(dependName, sb, stmt, projectId);
        } finally {
            if(stmt != null)stmt.close();
        }

    }

    /**
     * delete the uploaded files related the test object.
     * @param dependName the base directory of the uploaded files
     * @param sb the string buffer which contained the fk id of the test object
     * @param stmt the statement of database
     * @param projectId the project identify
     * @return always false
     * @throws java.sql.SQLException error in sql execution
     */
    protected boolean deleteUploadedFiles(String dependName, StringBuffer sb, Statement stmt, Integer projectId) throws SQLException {
        StringBuffer sql = new StringBuffer();
        ResultSet rs = null;
        List<String[]> list = new ArrayList<String[]>();
        try {
            String testSchema = describe(projectId);
            // Only file_type 0 rows are read. sb is inserted inside the parentheses as a raw
            // condition.
            sql.append("SELECT filepath,filepath2,filepath3 FROM ").append(testSchema).append(".allupload_file where project_id =").append(projectId)
               .append(" and (").append(sb.toString()).append(") and file_type=").append(0);
            logger.info("sql:" + sql.toString());
            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                String[] arr = new String[3];
                // Null and empty path columns are both left as null in arr, so the later loop only
                // has to check for null.
                if (rs.getString(1) != null && !"".equals(rs.getString(1))) {
                    arr[0] = rs.getString(1);
                }
                if (rs.getString(2) != null && !"".equals(rs.getString(2))) {
                    arr[1] = rs.getString(2);
                }
                if (rs.getString(3) != null && !"".equals(rs.getString(3))) {
                    arr[2] = rs.getString(3);
                }
                list.add(arr);
            }
            
            sql.delete(0, sql.length());
            // the rows just read: in the project's schema, sb being a condition ("fk_id = 42"), not a list
            sql.append("delete from ").append(testSchema).append(".allupload_file where project_id =").append(projectId).append(" and (")
                .append(sb.toString()).append(") and file_type=").append(0);
            stmt.execute(sql.toString());

            // The database rows are removed before the disk is touched. A failure while deleting
            // files leaves no row pointing at them.
            if (list.size() > 0) {
                for (String[] files : list) {
                    String fileName = null;
                    // The last non-null of the three paths wins: filepath3 over filepath2 over
                    // filepath.
                    for (int k = 0; k < 3; ++k) {
                        if (files[k] != null) {
                            fileName = files[k];
                        }
                    }
                    if (fileName != null) {
                        // The directory is the file name up to the first "_". For "12_report.txt"
                        // under base "/up" that is "/up/12". A name without "_" makes indexOf
                        // return -1 and substring throw.
                        String dirPath = dependName + "/" + fileName.substring(0, fileName.indexOf("_"));
                        File file = new File(dirPath);
                        if (file.exists()) {
                            // Only plain files directly inside the directory are deleted. A
                            // subdirectory stays, and then the parent directory delete fails
                            // without an error.
                            File[] files2 = file.listFiles();
                            for (int k = 0; k < files2.length; ++k) {
                                files2[k].delete();
                            }
                            file.delete();
                        }
                    }
                }
            }
            // Always returns false, whether or not anything was deleted.
            return false;
        } finally {
            closeResources(rs, null, null, null);
        }
    }

    /**
     * Delete the relationship between the requirement and the system object.
     * @param dependName The test object which depend on the requirement
     * @param sb The string buffer which contained the fk id of the test object
     * @param stmt the statement of database
     * @param projectId the project identify
     * @throws java.sql.SQLException error in sql execution
     */
    protected void deleteRequirementRelations(String dependName, StringBuffer sb, Statement stmt, Integer projectId) throws SQLException {
        String testSchema = describe(projectId);
        StringBuffer sql = new StringBuffer();
        // Only type 0 relations are removed. sb is a raw SQL condition ("fk_id = 42").
        sql.append("delete from ").append(testSchema).append(".tc_dp_req_relation where project_id = ").append(projectId)
           .append(" and type = 0 and (").append(sb).append(")");
        logger.info("sql:" + sql.toString());
        stmt.execute(sql.toString());
    }

    /**
     * Fill the name of the data pool and the parameter
     * @param dbArgumentList the argument (parameter) list which need be filled name
     * @param type the test object type
     * @param fk_id the step id
     * @param pid the projcet identify
     * @param type_input the check mode
     * @param conn Database connection instance
     * @throws java.sql.SQLException the sql is error
     */
    public void fillDataPortReferences(List dbArgumentList, int type, int fk_id, int pid, int type_input, Connection conn) throws SQLException {

        PreparedStatement pstmt =null;
        ResultSet rs = null;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            // Looks up the data pool relation for one parameter and joins the data pool name. The
            // left join keeps a relation even when its data pool row is missing.
            stringBuffer.append("select tcdata.name,cols_name,tc_r.pk_id from")
                    .append(" (SELECT pk_id,cols_name,fk_dp_id,project_id FROM tc_dp_req_relation ")
                    .append(" where para_name = ? and ")
                    .append(" fk_id=? and project_id = ? and type=? and check_mode = ?) tc_r")
                    .append(" left join tc_dataport tcdata on tc_r.fk_dp_id = tcdata.pk_id and tc_r.project_id=tcdata.project_id");

            // Prepared once and re-bound for each argument.
            pstmt = conn.prepareStatement(stringBuffer.toString());

            Iterator it = dbArgumentList.iterator();
            while(it.hasNext()){
                Argument arg = (Argument)it.next();
                pstmt.setString(1,arg.getName());
                pstmt.setInt(2,fk_id);
                pstmt.setInt(3,pid);
                pstmt.setInt(4,type);
                pstmt.setInt(5,type_input);
                // Each new executeQuery closes the previous ResultSet of this statement, so only
                // the last one is closed in finally.
                rs = pstmt.executeQuery();
                // Only the first matching row is used. Without a match both fields are set to "",
                // not null.
                if(rs.next()){
                    arg.setDataPortId(rs.getString(3));
                    // Value reads "poolName->column". If the join found no data pool, an empty
                    // pool name is used.
                    String poolName = rs.getString(1) == null ? "" : rs.getString(1);
                    arg.setDataportValue(poolName.concat("->").concat(rs.getString(2)));
                }else{
                    arg.setDataPortId("");
                    arg.setDataportValue("");
                }
            }
        } finally {
            closeResources(rs, pstmt, null, null);
        }
    }

    /**
     * Obtain the collection of parameter
     * @param projectId the projcet identify
     * @throws java.sql.SQLException the sql is error
     * @return parameter list
     */
    public Vector listDataPorts(Integer projectId) throws SQLException {
        // The session and its connection are closed in finally once the list is returned.
        Session ss = openSession();
        try {
            Connection conn = ss.connection();
            return dataPortDao.listDataPorts(conn, "", projectId);
        } finally {
            closeSession(ss);
        }
    }
}
