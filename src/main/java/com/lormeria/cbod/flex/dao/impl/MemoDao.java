/*
 * Maintains two code lists kept in Tx_pklistmemo under the fixed plname values
 * user_table_access_level and bug_table_status, both stored with project_id -1. It also sets and
 * checks the workflow of a project. Each method gets a Hibernate session and works through plain
 * SQL on its JDBC connection. In a finally block it hands the result set, statement, connection
 * and session to closeResources. The add methods reject a duplicate description by returning 0;
 * otherwise they take the next tx_index from the current maximum and insert. Per-project tables
 * are reached through the schema name that describe(projectId) returns.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;

import com.ralrivo.tc.dao.UserScopedDao;

public class MemoDao extends UserScopedDao implements com.lormeria.cbod.flex.api.WorkflowDao
{

    /**
     * 添加一个用户权限等级
     * 
     * 生成主键，并返回
     * 
     * @param desc
     * @param remark
     * @return 如果已经存在权限等级，则会返回0
     * @throws SQLException
     */
    public synchronized int addAccessLevel(String desc, String remark) throws SQLException
    {
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // The project cleanup through ProjectTableDao runs before any memo work; an exception
            // from it propagates and nothing is inserted.
            ProjectTableDao projectTableDao = new ProjectTableDao();
            projectTableDao.removeProjectsWithoutSchema(projectTableDao.findAllProjects());

            session = openSession();
            conn = session.connection();
            
            // 检测是否已经存在
            stmt = conn.prepareStatement("select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=? limit 1");
            // The duplicate check needs plname, description and project_id -1 to match together,
            // so the same text under the other plname does not block the insert.
            stmt.setString(1, "user_table_access_level");
            stmt.setString(2, desc);
            stmt.setInt(3, -1);
            rs = stmt.executeQuery();
    
            if (rs.next()) 
            {
                // Returning 0 tells the caller the description already exists; nothing is written.
                return 0;
            }
    
            // The method is synchronized on this instance, so two calls through the same object
            // cannot both read the same maximum before either inserts.
            int index = 1;

            // 生成新Id
            stmt = conn.prepareStatement("select max(tx_index) from Tx_pklistmemo tpk where tpk.plname =? and project_id = ? order by tx_index desc");
            stmt.setString(1, "user_table_access_level");
            stmt.setInt(2, -1);
            rs = stmt.executeQuery();
    
            // An aggregate without GROUP BY yields one row even on an empty set, and getInt reads
            // SQL NULL as 0. The first level therefore gets 0+1 = 1, and with existing indexes 1
            // to 4 the new one is 5.
            if (rs.next()) 
            {
                index = rs.getInt(1);
                index++;
            }
    
            // 生成新权限等级
            stmt = conn.prepareStatement("insert into tx_pklistmemo values (?,?,?,?,?,?,?)");
            // The insert has no column list, so the seven values fill the table's columns in
            // declared order: plname, the index twice, desc, remark, project_id -1 and a trailing
            // 0.
            stmt.setString(1, "user_table_access_level");
            stmt.setInt(2, index);
            stmt.setInt(3, index);
            stmt.setString(4, desc);
            stmt.setString(5, remark);
            stmt.setInt(6, -1);
            stmt.setInt(7, 0);
            stmt.execute();
    
            conn.commit();
            return index;
        }
        finally
        {
            closeResources(rs, stmt, conn, session);
        }       
    }
    
    /**
     * 添加Bug状态
     * 
     * @param desc
     * @throws SQLException
     */
    public synchronized int addBugStatus(String desc) throws SQLException
    {
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            ProjectTableDao projectTableDao = new ProjectTableDao();
            projectTableDao.removeProjectsWithoutSchema(projectTableDao.findAllProjects());

            session = openSession();
            conn = session.connection();
            
            // 检测是否已经存在
            stmt = conn.prepareStatement("select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=? limit 1");
            // Same steps as addAccessLevel under plname bug_table_status, except that the remark
            // column is written as an empty string.
            stmt.setString(1, "bug_table_status");
            stmt.setString(2, desc);
            stmt.setInt(3, -1);
            rs = stmt.executeQuery();
    
            if (rs.next()) 
            {
                return 0;
            }
    
            int index = 1;

            // 生成新Id
            stmt = conn.prepareStatement("select max(tx_index) from Tx_pklistmemo tpk where tpk.plname =? and project_id = ? order by tx_index desc");
            stmt.setString(1, "bug_table_status");
            stmt.setInt(2, -1);
            rs = stmt.executeQuery();
    
            if (rs.next()) 
            {
                index = rs.getInt(1);
                index++;
            }
    
            // 生成新Bug状态
            stmt = conn.prepareStatement("insert into tx_pklistmemo values (?,?,?,?,?,?,?)");
            stmt.setString(1, "bug_table_status");
            stmt.setInt(2, index);
            stmt.setInt(3, index);
            stmt.setString(4, desc);
            stmt.setString(5, "");
            stmt.setInt(6, -1);
            stmt.setInt(7, 0);
            stmt.execute();
    
            conn.commit();
            return index;
        }
        finally
        {
            closeResources(rs, stmt, conn, session);
        }       
    }

    /**
     * 删除用户权限等级
     * 
     * @param id
     * @throws SQLException
     */
    public boolean deleteAccessLevel(int id)throws SQLException
    {
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        try
        {
            session = openSession();
            // The id is appended as an int. The delete removes every access-level row with that
            // tx_index, whatever its project_id.
            String hql = "delete from Tx_pklistmemo"
                    + " where plname='user_table_access_level'" 
                    + " and tx_index = "
                    + id;
            conn = session.connection();
            stmt = conn.createStatement();
            stmt.execute(hql);
            conn.commit();
        }
        finally
        {
            closeResources(null, stmt, conn, session);
        }
        // Returns true whenever no exception is thrown, even if no row matched.
        return true;
    }

    /**
     * 批量删除Bug状态
     * 
     * @param indexArr
     * @throws SQLException
     */
    public synchronized boolean deleteBugStatuses(List indexArr) throws SQLException
    {
        Session session = null;
        PreparedStatement stmt = null;
        Connection conn = null;
        
        try
        {
            session = openSession();
            conn = session.connection();
            // Autocommit is off, so the whole batch is applied by the single commit after
            // executeBatch.
            conn.setAutoCommit(false);
            
            stmt = conn.prepareStatement("delete from Tx_pklistmemo where plname='bug_table_status'" 
                    + " and tx_index = ?");
            
            for (Iterator it = indexArr.iterator(); it.hasNext();) 
            {
                // Each element must be an Integer. Another type fails the cast and a null fails
                // when unboxed for setInt, both before the batch runs. An empty list queues
                // nothing.
                Integer index = (Integer) it.next();
                stmt.setInt(1, index);
                stmt.addBatch();
            }
            stmt.executeBatch();
            conn.commit();
        }
        finally
        {
            closeResources(null, stmt, conn, session);
        }
        return true;
    }
    
    /**
     * 保存项目工作流的相关信息
     * 
     * @param projectId
     * @param workflowId
     * @throws SQLException
     */
    public boolean updateWorkflow(Integer projectId, Integer workflowId) throws SQLException
    {
        Session session = null;
        PreparedStatement st = null;
        Connection con = null;

        try
        {
            // The schema name must come back from describe before a session is taken; it is pasted
            // into the first update.
            String schema = describe(projectId);
            session = HibernateSessionFactory.getSession();
            con = session.connection();
            // The update in the project schema and the one on the unqualified project_table share
            // this transaction and are committed together.
            con.setAutoCommit(false);
            
            String projectSql = "update "+schema+".project_table set workflow = ? where id = ?";
            st = con.prepareStatement(projectSql);
  	  		st.setInt(1, workflowId);
  	  		st.setInt(2, projectId);
            st.execute();
            
            projectSql = "update project_table set workflow = ? where id = ?";
            st = con.prepareStatement(projectSql);
  	  		st.setInt(1, workflowId);
  	  		st.setInt(2, projectId);
            st.execute();
            con.commit();
        }
        finally
        {
            closeResources(null, st, con, session);
        }

        return true;
    }

    /**
     * The parameter order is workflowId then projectId, the reverse of updateWorkflow. Returns
     * true when the project schema's workflow table has at least one row whose templeteid equals
     * workflowId.
     */
    public boolean hasWorkflow(Integer workflowId, Integer projectId) throws SQLException
    {
        Session session = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;

        try
        {
            String schema = describe(projectId);
            session = HibernateSessionFactory.getSession();
            conn = session.connection();

            String sql = "SELECT count(*) count FROM "+schema+".workflow w where w.templeteid = ?";
            
            ps = conn.prepareStatement(sql);
            ps.setInt(1, workflowId);
            
            rs = ps.executeQuery();
            if (rs.next())
            {
                // count(*) returns one row, so any value above zero means a matching row exists.
                int count = rs.getInt(1);
                if (count > 0)
                {
                    return true;
                }
            }
        }
        finally
        {
            closeResources(null, ps, conn, session);
        }
        
        return false;
    }
}
