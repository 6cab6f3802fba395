/*
 * Manages priority groups in testcenter_<projectId>.priority_table, where the schema name is built
 * by appending the numeric project id, and reads that project's application_table. Rows travel as
 * PriorityTable and ApplicationTable objects. addPriority and updatePriority first look for
 * another row with the same FUN_GROUP_NAME and return 0 instead of writing when they find one.
 * copyDefaultPriorities fills a project from the project_id -1 rows of the shared
 * testcenter.priority_table, skipping names the project already has. Each method takes a Hibernate
 * session, works on its JDBC connection directly and releases it through closeSession or
 * closeResources in a finally block.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class PriorityDao extends BaseDao implements com.lormeria.cbod.flex.api.PriorityDao
{
	

    /**
     * 列出优先级列表
     * 
     * @param projectId
     * @throws SQLException
     */
    public List listPriorities(int projectId) throws SQLException
    {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rst = null;
        Session session = null;
        List list = new ArrayList();
        try
        {
            // Returns this project's own non-default rows plus every project_id 0 row except pk_id
            // 1. For projectId 7, a row (project 7, is_default 0) is listed, (project 7,
            // is_default 1) is not, (project 0, pk 3) is and (project 0, pk 1) is not. With
            // projectId 0 the first branch cannot match, so only the second applies.
            String hql = "select pk_id,project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT from testcenter_"
                    + projectId
                    + ".priority_table "
                    + "where (project_id=? and is_default <> 1 and project_id <> 0) "
                    + "or (project_id=0 and pk_id != 1)";
            PriorityTable priority;
            session = openSession();
            con = session.connection();
            st = con.prepareStatement(hql);
            // Only the first branch of the WHERE clause uses the bound parameter; the project_id=0
            // branch has none.
            st.setInt(1, projectId);
            rst = st.executeQuery();
            while (rst.next())
            {
                priority = new PriorityTable();
                priority.setPkid(rst.getInt("pk_id"));
                priority.setProjectId(rst.getInt("project_id"));
                priority.setPriority_field(rst.getString("priority_field"));
                priority.setFunGroupName(rst.getString("FUN_GROUP_NAME"));
                priority.setRemark(rst.getString("REMARK"));
                priority.setAccess_level(rst.getInt("ACCESS_LEVEL"));
                priority.setIsDefault(rst.getInt("IS_DEFAULT"));
                list.add(priority);
            }
            // Result set, statement and connection are closed here on the success path; the
            // finally block closes only the session.
            rst.close();
            st.close();
            con.close();
        }
        finally
        {
            closeSession(session);
        }
        return list;
    }

    /**
     * 列出应用及优先级关联的列表
     * 
     * @param projectId
     * @throws SQLException
     */
    public List listApplications(Integer projectId) throws SQLException
    {
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rst = null;
        Session session = null;

        try
        {
            // Reads every row of the project's application_table with no filter, so the list holds
            // all applications in that schema.
            String hql = "select appNo,appName,priorityNo,appLevel,appGroupNo,appDesc,flag,belong_module from testcenter_"
                    + projectId + ".application_table";
            ApplicationTable application;
            
            session = openSession();
            conn = session.connection();
            st = conn.prepareStatement(hql);
            rst = st.executeQuery();
            List list = new ArrayList();
            
            while (rst.next())
            {
                application = new ApplicationTable();
                application.setAppNo(rst.getInt("appNo"));
                application.setAppName(rst.getString("appName"));
                application.setPriorityNo(rst.getInt("priorityNo"));
                application.setAppLevel(rst.getInt("appLevel"));
                application.setAppGroupNo(rst.getInt("appGroupNo"));
                application.setAppDesc(rst.getString("appDesc"));
                application.setFlag(rst.getString("flag"));
                application.setBelongModule(rst.getInt("belong_module"));

                list.add(application);
            }
            rst.close();
            st.close();
            conn.close();
            return list;
        }
        catch (HibernateException ex)
        {
            // A HibernateException returns null instead of a list, while an SQLException passes to
            // the caller. Callers may therefore see a list, null or an exception.
            ex.printStackTrace();
            return null;
        }
        finally
        {
            closeSession(session);
        }
    }

    /**
     * 添加优先级
     * 
     * @param funGroupName
     * @param priorityField
     * @param accessLevel
     * @param projectId
     */
    public int addPriority(String funGroupName, String priorityField, int accessLevel, int projectId)
    {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        PriorityTable priority = new PriorityTable();

        try
        {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            
            // The name clash is checked only among rows with this exact project_id, so project_id
            // 0 rows are not considered.
            String hql = "select pk_id from testcenter_"
                    + projectId
                    + ".priority_table where FUN_GROUP_NAME = ? and project_id = ?";
            ps = conn.prepareStatement(hql);
            ps.setString(1, funGroupName);
            ps.setInt(2, projectId);
            rs = ps.executeQuery();
            if (rs.next())
            {
                // 0 signals a duplicate name, and nothing is inserted.
                return 0;
            }
            rs.close();
            ps.close();

            // The PriorityTable object only gathers values for the insert. Its remark is never
            // set, so the column gets whatever getRemark returns for a new object.
            priority.setAccess_level(accessLevel);
            priority.setFunGroupName(funGroupName);
            priority.setProjectId(projectId);
            priority.setIsDefault(0);
            priority.setPriority_field(priorityField);

            hql = "insert into testcenter_"
                    + projectId
                    + ".priority_table(project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT) "
                    + "values(?,?,?,?,?,?)";
            // pk_id is left out of the column list, and the new key is read back through
            // getGeneratedKeys.
            ps = conn.prepareStatement(hql, java.sql.Statement.RETURN_GENERATED_KEYS);

            int index = 1;
            ps.setInt(index++, priority.getProjectId());
            ps.setString(index++, priority.getPriority_field());
            ps.setString(index++, priority.getFunGroupName());
            ps.setString(index++, priority.getRemark());
            ps.setInt(index++, priority.getAccess_level());
            ps.setInt(index++, priority.getIsDefault());

            ps.executeUpdate();
            
            ResultSet generatedKey = ps.getGeneratedKeys();
            if (generatedKey.next())
            {
                // If the driver returns no generated key, pkid stays as the new object holds it.
                priority.setPkid(generatedKey.getInt(1));
            }

            conn.commit();
            
            generatedKey.close();
            ps.close();
            conn.close();
            session.flush();
        }
        catch (SQLException ex)
        {
            // SQL failures are rolled back and printed, not rethrown. The method then returns
            // getPkid() as it stands, which holds a real key only if the failure came after the
            // key was read.
            try
            {
                conn.rollback();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            
            ex.printStackTrace();
        }
        finally
        {
            closeSession(session);
        }
        return priority.getPkid();
    }

    /**
     * 更改优先组的优先级
     * 
     * @param funGroupName
     * @param pkId
     * @param priorityField
     * @param accessLevel
     * @param projectId
     * @throws SQLException 
     */
    public int updatePriority(String funGroupName, int pkId, String priorityField, int accessLevel, int projectId) throws SQLException
    {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        
        try
        {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            // pk_id <> ? excludes the row being edited, so keeping its current name is not a
            // clash. A clash with another row returns 0 without updating.
            String hql = "select pk_id from testcenter_"
                    + projectId
                    + ".priority_table where FUN_GROUP_NAME = ? and project_id = ? and pk_id <> ?";
            ps = conn.prepareStatement(hql);
            ps.setString(1, funGroupName);
            ps.setInt(2, projectId);
            ps.setInt(3, pkId);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                return 0;
            }
            rs.close();
            ps.close();
            
            hql = "update testcenter_"
                    + projectId
                    + ".priority_table set priority_field = ?, FUN_GROUP_NAME = ?, ACCESS_LEVEL = ? where pk_id = ?";
            // The update matches on pk_id alone; projectId only chooses the schema.
            ps = conn.prepareStatement(hql);
            ps.setString(1, priorityField);
            ps.setString(2, funGroupName);
            ps.setInt(3, accessLevel);
            ps.setInt(4, pkId);
            ps.executeUpdate();
            
            conn.commit();
            
            ps.close();
            conn.close();
            session.flush();
        }
        catch (Exception e)
        {
            // Errors are rolled back, printed and passed on to the caller as an SQLException.
            conn.rollback();
            e.printStackTrace();
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        }
        finally
        {
            closeSession(session);
        }
        // On success the unchanged pkId is returned.
        return pkId;
    }

    /**
     * 删除优先级
     * 
     * @param ids
     * @param projectId
     * @throws SQLException 
     */
    public boolean deletePriorities(int[] ids, int projectId) throws SQLException
    {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            session = HibernateSessionFactory.getSession();
            conn = session.connection();
            conn.setAutoCommit(false);

            StringBuffer tbsql = new StringBuffer();
            // The IN list starts with -1 so the SQL stays valid for an empty array. For example,
            // ids {3,5} with projectId 7 give delete from testcenter_7.priority_table where pk_id
            // in (-1,3,5) and project_Id = 7.
            tbsql.append("delete from testcenter_" + projectId
                    + ".priority_table where pk_id in (-1");
            for (int k = 0; k < ids.length; k++)
            {
                tbsql.append(",").append(ids[k]);
            }
            tbsql.append(")");
            // The project_Id condition leaves rows with other project ids in place, such as the
            // project_id 0 rows that listPriorities shows.
            tbsql.append(" and project_Id = "+projectId);
            
            String sql = tbsql.toString();
            ps = conn.prepareStatement(sql);
            ps.execute();

            conn.commit();
            // true is returned once the commit succeeds, even if no row matched; any exception
            // propagates instead.
            flag = true;
        }
        finally
        {
            closeResources(null, ps, conn, session);
        }
        return flag;
    }

    
    /**
     * 复制项目默认优先级至项目优先级表中
     * @param projectId
     * @throws SQLException
     */
    public String copyDefaultPriorities(int projectId) throws SQLException
    {
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rst = null;
        Session session = null;
        StringBuffer result = new StringBuffer();
        try
        {
            session = HibernateSessionFactory.getSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            
            // The default groups the project already has are skipped; their names are returned.
            st = conn.prepareStatement("select fun_group_name from testcenter.priority_table where project_id = -1 and pk_id != 1 "
                    + "and fun_group_name in (select fun_group_name from testcenter_" + projectId + ".priority_table)");
            rst = st.executeQuery();
            while (rst.next())
            {
                // Names are joined with commas, such as A,B for two skipped groups, and the string
                // stays empty when none clash.
                if (result.length() > 0)
                    result.append(",");
                result.append(rst.getString(1));
            }
            rst.close();
            st.close();

            // The insert copies every default (project_id -1, pk_id not 1) whose name the project
            // lacks. It writes 0 into the first column, projectId as the second and 0 as the
            // seventh, in the table's declared column order.
            String sql = "insert into testcenter_" + projectId
                    + ".priority_table select 0," + projectId + ",priority_field,fun_group_name,remark,access_level,0 "
                    + "from testcenter.priority_table where project_id = -1 "
                    + "and pk_id != 1 "
                    + "and fun_group_name not in "
                    + "(select fun_group_name from testcenter_" + projectId + ".priority_table)";
            
            st = conn.prepareStatement(sql);
            st.executeUpdate();
            
            // The read of skipped names and the insert share one transaction, committed here.
            conn.commit();
            st.close();
            conn.close();
        }
        finally
        {
            closeResources(rst, st, conn, session);
        }
        
        // The caller gets the names of defaults the project already had and that were therefore
        // not copied.
        return result.toString();
    }
}
