/*
 * Stores and manages file attachment records in the per-project file_manage and bug_file_table
 * tables. Each write method opens a session and turns off auto-commit on its JDBC connection, then
 * runs its statement and commits. On SQLException it prints the error and rolls back, and the
 * session is closed in finally. The insert methods return the database-generated key. listBugFiles
 * reads back file_manage rows as FileManage entities for one module of one project, and
 * deleteBugFiles removes such entities by id.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.BugFileService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;

public class FileManageDao extends UserScopedDao implements BugFileService {

	/**
	 * The 11 names in sb must match the 11 placeholders and the 11 set calls, in the same order.
	 * Returns the generated id, or null if the driver returns no key or the insert failed and was
	 * rolled back.
	 */
	public Integer saveFileManage(FileManage fileManage)throws SQLException {
		Integer generatedKey = null;
		Session session = null;
	    Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet tableKeys = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("ProjectId,Module_type,Module_Id,File_name,Save_path,File_type,size," +
                    "createUser,createDate,Last_modified,FileSource");
            session = openSession();
            conn = session.connection();
            // With auto-commit off, the insert becomes visible only at commit, and the rollback in
            // the catch discards it.
            conn.setAutoCommit(false);
            // insert into table 'file_manage'
            pstmt = conn.prepareStatement("insert into "
            		+ describe(fileManage.getProjectId()) + ".file_manage"
            		+ "(" + sb.toString() + ")"
					+ " values (?,?,?,?,?,?,?,?,?,?,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
            int x = 1;
            pstmt.setInt(x++,fileManage.getProjectId());
            pstmt.setInt(x++,fileManage.getModuleType());
            pstmt.setInt(x++,fileManage.getModuleId());
            pstmt.setString(x++,fileManage.getFileName());
            pstmt.setString(x++,fileManage.getSavePath());
            pstmt.setInt(x++,fileManage.getFileType());
            pstmt.setString(x++,fileManage.getSize());
            pstmt.setString(x++,fileManage.getCreateUser());
            // Both createDate and Last_modified get the same getCreateDate() value, bound as
            // java.sql.Date.
            pstmt.setDate(x++,new java.sql.Date(fileManage.getCreateDate().getTime()));
            pstmt.setDate(x++,new java.sql.Date(fileManage.getCreateDate().getTime()));
            pstmt.setString(x++,fileManage.getFileSource());
            pstmt.executeUpdate();
            // The new id is read from the first column of the first generated-key row.
            tableKeys = pstmt.getGeneratedKeys();
            if (tableKeys.next()) {
            	generatedKey = tableKeys.getInt(1);
            }

            tableKeys.close();
            pstmt.close();
            conn.commit();
		}catch (SQLException e) {
	        e.printStackTrace();
	        conn.rollback();
	    } finally {
	        closeSession(session);
	    }
		return generatedKey;
	}
	
	/**
	 * Unlike the other methods, it names the schema directly as "testcenter_" + projectId instead
	 * of calling describe. Its 10 columns line up with the 10 placeholders, with filesize bound as
	 * a long and content as raw bytes.
	 */
	public Integer saveBugFile(BugFileTable bft, int projectId) throws SQLException {
		Integer generatedKey = null;
		Session session = null;
	    Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet tableKeys = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("bug_id,title,description,diskfile,filename,folder,filesize," +
                    "file_type,date_added,content");
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            // insert into table 'bug_file_table'
            pstmt = conn.prepareStatement("insert into testcenter_"
            		+ projectId + ".bug_file_table"
            		+ "(" + sb.toString() + ")"
					+ " values (?,?,?,?,?,?,?,?,?,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
            int x = 1;
            pstmt.setInt(x++,bft.getBugId());
            pstmt.setString(x++,bft.getTitle());
            pstmt.setString(x++,bft.getDescription());
            pstmt.setString(x++,bft.getDiskfile());
            pstmt.setString(x++,bft.getFilename());
            pstmt.setString(x++,bft.getFolder());
            pstmt.setLong(x++,bft.getFilesize());
            pstmt.setString(x++,bft.getFileType());
            pstmt.setString(x++,bft.getDateAdded());
            pstmt.setBytes(x++, bft.getContent());
            pstmt.executeUpdate();
            tableKeys = pstmt.getGeneratedKeys();
            if (tableKeys.next()) {
            	generatedKey = tableKeys.getInt(1);
            }

            tableKeys.close();
            pstmt.close();
            conn.commit();
		}catch (SQLException e) {
	        e.printStackTrace();
	        conn.rollback();
	    } finally {
	        closeSession(session);
	    }
		return generatedKey;
	}
	
	/**
	 * Stores attachId in the remark column of the file_manage row with the given id. The returned
	 * value is null in every path.
	 */
	public Integer attachFile(Integer fileManageId, String attachId, Integer projectId) throws SQLException {
		Integer result = null;
		Session session = null;
	    Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            // update file_manage
            pstmt = conn.prepareStatement("update "
            		+ describe(projectId) + ".file_manage"
            		+ " set remark = ?" + " where id = ?");
            pstmt.setString(1, attachId);
            pstmt.setInt(2, fileManageId);
            pstmt.executeUpdate();

            pstmt.close();
            conn.commit();
		}catch (SQLException e) {
	        e.printStackTrace();
	        conn.rollback();
	    } finally {
	        closeSession(session);
	    }
		return result;
	}

	/**
	 * Maps each matching row to a FileManage entity through addEntity, and returns an empty list
	 * if nothing matches. Exceptions are not caught here, but the session is still closed.
	 */
	public List listBugFiles(Integer moduleId, Integer moduleType, Integer projectId) {
		Session session = null;
		List result = new ArrayList();
		try {
			session = openSession();
			result = session.createSQLQuery("select * from "
					+ describe(projectId) + ".file_manage"
					+ " where projectId = ? and Module_type = ? and Module_Id = ?")
					.addEntity(FileManage.class)
                    .setInteger(0, projectId)
                    .setInteger(1, moduleType)
                    .setInteger(2, moduleId)
                    .list();
        } finally {
            closeSession(session);
        }
		return result;
	}
	
	/**
	 * Sends one delete per entity as a single JDBC batch and commits once, so a failure rolls back
	 * the whole batch. An empty list runs an empty batch.
	 */
	public void deleteBugFiles(List fileManages, Integer projectId) throws SQLException {
		Session session = null;
	    Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            // delete file_manage
            pstmt = conn.prepareStatement("delete from "
            		+ describe(projectId) + ".file_manage"
            		+ " where id = ?");
            Iterator it = fileManages.iterator();
            FileManage fileManage = null;
            while(it.hasNext()) {
            	fileManage = (FileManage) it.next();
            	// Only the entity id is used to pick the row to delete.
            	pstmt.setInt(1, fileManage.getId());
                pstmt.addBatch();
            }

            pstmt.executeBatch();

            pstmt.close();
            conn.commit();
		}catch (SQLException e) {
	        e.printStackTrace();
	        conn.rollback();
	    } finally {
	        closeSession(session);
	    }
	}
	
}
