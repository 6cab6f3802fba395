/*
 * Stores and reads project notices and their attached file records through plain JDBC on the
 * connection of a fresh Hibernate session per call. saveNotice creates notices, listNotices lists
 * those of recent days, and queryNoticeById and updateNotice read and change one. markRead and
 * assignNotices remove them. addNoticeFile can record files with notice id 0; hasFile then
 * attaches such files to a notice, after which listNoticeRange finds them under that notice. Every
 * writing method commits explicitly, a SQLException becomes an empty, zero or false result instead
 * of being thrown, and each finally block closes statement, connection and session.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;
import com.ixvavex.testcenter.service.NoticeService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javolution.util.FastList;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Notice データベース操作
 */
public class NoticeDao implements NoticeService {

    /**
     * Supplies new primary keys through findRow, which is called with a key name and the project
     * id before any connection is opened.
     */
    private TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
    
    Logger logger = Logger.getLogger(NoticeDao.class);
    
    private Session openSession() {
        return HibernateSessionFactory.getSession();
    }

    /**
     * Same order as in MachineDao: connection first, then session. A failure closing the
     * connection is printed and does not stop the session close.
     */
    private void closeResources(Connection conn, Session session) {
        
        if (null != conn) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (null != session) {
            session.close();
        }
    }
    
    /**
     * Returns one map per notice of the project, newest first, with keys id, title, content,
     * significance, status, createdDate and createdUser. On a SQLException the maps built so far
     * are returned instead of an error.
     */
    @Override
    public List listNotices(int projectId) throws Exception {
        
        Session session = null;
        Connection conn = null;
        List list = new FastList();
        //------１．データを取得------
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT n.pk_id,n.title,n.content,n.significance,n.status,n.created_date,n.created_user ");
        sql.append(" FROM tc_notices n where");
        sql.append(" n.project_id= "+projectId);
        // Keeps notices whose creation day is not earlier than today minus nine days, a window of
        // ten calendar days including today. Time of day plays no part because both sides are
        // compared as dates.
        sql.append(" and DATE_SUB(CURDATE(),INTERVAL 9 DAY)<= date(n.created_date)");
        sql.append(" order by created_date desc");
        Statement smt = null;
        ResultSet rs = null;
        try {
            session =openSession();
            conn = session.connection();
            smt = conn.createStatement();
            rs = smt.executeQuery(sql.toString());
            logger.debug("SQL queryNotice"+sql.toString());
            while (rs.next()) {
                Map result = new HashMap();
                result.put("id", rs.getInt("n.pk_id"));
                result.put("title", rs.getString("n.title"));
                result.put("content", rs.getString("n.content"));
                result.put("significance", rs.getInt("n.significance"));
                result.put("status", rs.getInt("n.status"));
                // Only the day survives here, formatted by java.sql.Date as yyyy-mm-dd.
                result.put("createdDate", rs.getDate("n.created_date").toString());
                result.put("createdUser", rs.getString("n.created_user"));
                list.add(result);
            }
           
        } catch (SQLException e) {
            logger.debug("SQL queryNotice"+sql.toString()+e.getMessage());
        } finally {
            // Result set and statement are closed in separate try blocks, so a failure closing one
            // cannot skip the other or the session cleanup.
            try {
                if (null != rs) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (null != smt) {
                    smt.close();
                }
            } catch (Exception e) {
            }
            closeResources(conn, session);
        }
       
        return list;
    }
    
    /**
     * Inserts a notice under the key from findRow and returns that key. created_date is the
     * current time and created_user the model's user name. Returns 0 if a SQLException arises in
     * the key lookup or the insert.
     */
    @Override
    public int saveNotice(NoticeModel notice) throws Exception {
        int projectId = notice.getProjectId();
        PreparedStatement smt = null;
        Session session = null;
        Connection conn = null;
        StringBuffer sql = new StringBuffer();
        int id = 0;
        try {
            // The key is fetched before the session opens. If findRow throws, the finally block
            // sees null conn and session, which closeResources accepts.
            id = idGenerator.findRow("notice", projectId);

            session = openSession();
            conn = session.connection();
            sql.append(" insert into tc_notices(pk_id,title,content,significance,status,created_user,created_date,project_id) ");
            sql.append(" value(?,?,?,?,?,?,?,?)");
            logger.debug(sql.toString());

            smt = conn.prepareStatement(sql.toString());
            smt.setInt(1, id);
            smt.setString(2, notice.getTitle());
            smt.setString(3, notice.getContent());
            smt.setInt(4, notice.getSignificance());
            smt.setInt(5, notice.getStatus());
            smt.setString(6, notice.getUserName());
            smt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
            smt.setInt(8, projectId);
            smt.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;

        } finally {
            try {
                if (null != smt) {
                    smt.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeResources(conn, session);
        }
        return id;
    }
    
    /**
     * Removes the notice row identified by project and pk_id rather than flagging it; the result
     * is true only when at least one row was deleted.
     */
    @Override
    public boolean markRead(int projectId, int pkId) throws Exception {

        boolean result = false;
        Statement st = null;
        Session session = openSession();
        Connection conn = null;
        try {
            conn = session.connection();
            String sql = " delete from tc_notices where  project_id=" + projectId + " and pk_id=" + pkId;

            st = conn.createStatement();
            int r = st.executeUpdate(sql);
            if (r > 0) {
                result = true;
            }
            // Commits even when nothing matched. A SQLException from the commit turns result back
            // to false.
            conn.commit();
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();

        } finally {
            try {
                if (null != st) {
                    st.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeResources(conn, session);
        }
        return result;
    }
    
    /**
     * Always returns a NoticeModel, never null. If no row matches or the query fails, the caller
     * gets the freshly constructed model with none of the row's values set.
     */
    @Override
    public NoticeModel queryNoticeById(int projectId, int pkId) throws Exception {
        Session session = null;
        Connection conn = null;
        //------１．データを取得------
        NoticeModel notice = new NoticeModel();
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT n.pk_id,n.title,n.content,n.significance,n.status,n.created_date ");
        sql.append(" FROM tc_notices n  ");
        sql.append(" where n.project_id =  "+projectId);
        sql.append(" and n.pk_id =  "+pkId);
        Statement smt = null;
        ResultSet rs = null;
        try {
            session =openSession();
            conn = session.connection();
            smt = conn.createStatement();
            rs = smt.executeQuery(sql.toString());
            logger.debug("SQL queryNotice"+sql.toString());
            // Only the first matching row is copied into the model.
            if (rs.next()) {
                notice.setPkId(rs.getInt("n.pk_id"));
                notice.setTitle(rs.getString("n.title"));
                notice.setStatus(rs.getInt("n.status"));
                notice.setSignificance(rs.getInt("n.significance"));
                notice.setContent(rs.getString("n.content"));
            }
        } catch (SQLException e) {
            logger.debug("SQL queryNotice"+sql.toString()+e.getMessage());
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (null != smt) {
                    smt.close();
                }
            } catch (Exception e) {
            }
            closeResources(conn, session);
        }
        return notice;
    }
    
    /**
     * Deletes notices of the project. A non-empty list limits the delete to those ids, e.g. [3, 7]
     * adds " and pk_id in( 3,7)". A null or empty list leaves out the IN clause, so every notice
     * of the project is deleted. True when at least one row went.
     */
    @Override
    public boolean assignNotices(int projectId, List noticeId) throws Exception {
        boolean result = false;
        Statement st = null;
        Session session = openSession();
        Connection conn = null;
        try {
            conn = session.connection();
            StringBuffer sql = new StringBuffer();
            conn = session.connection();
            sql.append(" delete from tc_notices ");
            sql.append(" where project_id= "+projectId);
            // Logged before the IN clause is appended, so the log shows only the project
            // condition.
            logger.debug(sql.toString());
            if (noticeId!=null&&noticeId.size()>0) {
                sql.append(" and pk_id in( ");
                for (Iterator it = noticeId.iterator(); it.hasNext(); ) { 
                    // Each element must be an Integer; any other type throws ClassCastException,
                    // which the SQLException handler does not catch.
                    Integer id = (Integer) it.next(); 
                 sql.append(id+",");
                }
                // Drops the comma left after the last id.
                sql.deleteCharAt(sql.length()-1);
                sql.append(")");
            }
            st = conn.createStatement();
            int r = st.executeUpdate(sql.toString());
            if (r > 0) {
                result = true;
            }
            conn.commit();
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();

        } finally {
            try {
                if (null != st) {
                    st.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeResources(conn, session);
        }
        return result;
    }
    
    /**
     * Overwrites title, content, significance, status, modifying user and modification time of the
     * notice matched by the model's project id and pk_id. True when a row was updated.
     */
    @Override
    public boolean updateNotice(NoticeModel notice) throws Exception {
        boolean result = false;
        PreparedStatement smt = null;
        Session session = openSession();
        Connection conn = null;
        StringBuffer sql = new StringBuffer();
        try {
            conn = session.connection();
            conn = session.connection();

            sql.append(" update tc_notices set title=?,content=?,significance=?,status=?,modifed_user=?,modified_date=?");
            sql.append(" where project_id=? and pk_id = ?");
            logger.debug(sql.toString());

            smt = conn.prepareStatement(sql.toString());
            smt.setString(1, notice.getTitle());
            smt.setString(2, notice.getContent());
            smt.setInt(3, notice.getSignificance());
            smt.setInt(4, notice.getStatus());
            smt.setString(5, notice.getUserName());
            smt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
            smt.setInt(7, notice.getProjectId());
            smt.setInt(8, notice.getPkId());
            // The commit runs before the count is checked, so zero matched rows still commits and
            // simply returns false.
            int r = smt.executeUpdate();
            conn.commit();
            if (r > 0) {
                result = true;
            }
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();

        } finally {
            try {
                if (null != smt) {
                    smt.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeResources(conn, session);
        }
        return result;
    }
    
    /**
     * Executes the SQL text held under "sql" in the JSON. The integer "id" is bound to the first
     * placeholder and "projectId" to the second, so the text must take exactly these two
     * parameters in that order. Returns true after the commit and false on a SQLException.
     */
    @Override
    public boolean importNotice(JSONObject notice) {
        int id = 0;
        PreparedStatement smt = null;
        Session session = openSession();
        Connection conn = null;
        boolean result;
        try {
            conn = session.connection();
            // JSONの"sql"を、id・projectIdをパラメータとして実行する
            logger.debug(notice.getString("sql"));
            smt = conn.prepareStatement(notice.getString("sql"));
            smt.setInt(1, notice.getInt("id"));
            smt.setInt(2, notice.getInt("projectId"));
            smt.execute();
            result = true;
            conn.commit();
        } catch (SQLException e) {
            return false;

        } finally {
            try {
                if (null != smt) {
                    smt.close();
                }
            } catch (SQLException e) {
            }
            closeResources(conn, session);
        }
        return result;
    }
    
    /**
     * Lists the file rows recorded for one notice of a project as NoticeFileModel objects, with
     * folder mapped to filePath. With noticeId 0 it returns the project's files that are not yet
     * attached, the ones hasFile would link. A SQLException yields the objects built so far.
     */
    @Override
    public List listNoticeRange(int noticeId, int projectId) {
        List list = new ArrayList();
        StringBuffer sql = new StringBuffer();
        Session session = null;
        Connection conn = null;
        sql.append(" SELECT f.id,f.tc_notice_id,f.project_id,f.filename,f.folder ");
        sql.append(" FROM tc_notice_file f  ");
        sql.append(" where f.project_id="+projectId);
        sql.append(" and f.tc_notice_id="+noticeId);
        Statement smt = null;
        ResultSet rs = null;
        try {
            session =openSession();
            conn = session.connection();
            smt = conn.createStatement();
            rs = smt.executeQuery(sql.toString());
            logger.debug("SQL queryNotice"+sql.toString());
            while (rs.next()) {
                NoticeFileModel noticeFile = new NoticeFileModel();
                noticeFile.setFileId(rs.getInt("f.id"));
                noticeFile.setNoticeId(rs.getInt("f.tc_notice_id"));
                noticeFile.setProjectId(rs.getInt("f.project_id"));
                noticeFile.setFilename(rs.getString("f.filename"));
                noticeFile.setFilePath(rs.getString("f.folder"));
                list.add(noticeFile);
            }
        } catch (SQLException e) {
            logger.debug("SQL queryNotice"+sql.toString()+e.getMessage());
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != smt) {
                    smt.close();
                }
            } catch (Exception e) {
            }
            closeResources(conn, session);
        }
        
        return list;
    }
    
    /**
     * Records an uploaded file under a key that findRow returns for "allupload_file" and returns
     * that key, or 0 on SQLException. The notice id is stored as given, so 0 leaves the file
     * unattached until hasFile runs.
     */
    @Override
    public int addNoticeFile(NoticeFileModel noticeFile) {
        PreparedStatement smt = null;
        Session session = null;
        Connection conn = null;
        StringBuffer sql = new StringBuffer();
        int id = 0;
        try {
            id = idGenerator.findRow("allupload_file", noticeFile.getProjectId());

            session = openSession();
            conn = session.connection();
            sql.append(" insert into tc_notice_file(id,tc_notice_id,project_id,filename,folder)");
            sql.append(" value(?,?,?,?,?)");
            logger.debug(sql.toString());

            smt = conn.prepareStatement(sql.toString());
            smt.setInt(1, id);
            smt.setInt(2, noticeFile.getNoticeId());
            smt.setInt(3, noticeFile.getProjectId());
            smt.setString(4, noticeFile.getFilename());
            smt.setString(5, noticeFile.getFilePath());
            smt.execute();
            conn.commit();
        } catch (SQLException e) {

            return 0;

        } finally {
            try {
                if (null != smt) {
                    smt.close();
                }
            } catch (SQLException e) {
            }
            closeResources(conn, session);
        }
        return id;
    }

    /**
     * One update attaches every file of the project that still carries notice id 0 to the model's
     * notice id. Files already attached elsewhere stay untouched. The result is the flag returned
     * by execute, or false on SQLException.
     */
    @Override
    public boolean hasFile(NoticeFileModel notice) {
        int id = 0;
        PreparedStatement smt = null;
        Session session = openSession();
        Connection conn = null;
        boolean result;
        try {
            conn = session.connection();
            // 未紐付け(tc_notice_id=0)のファイルを指定のお知らせに紐付ける
            smt = conn.prepareStatement("update tc_notice_file set tc_notice_id=? where tc_notice_id=0 and project_id=?");
            smt.setInt(1, notice.getNoticeId());
            smt.setInt(2, notice.getProjectId());
            result = smt.execute();
            conn.commit();
        } catch (SQLException e) {
            return false;

        } finally {
            try {
                if (null != smt) {
                    smt.close();
                }
            } catch (SQLException e) {
            }
            closeResources(conn, session);
        }
        return result;
    }
}
