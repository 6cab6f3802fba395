/*
 * Reads pick-list entries, users, role function groups and per-project user listings from the
 * database, either with JDBC prepared statements on a Hibernate session's connection or with
 * Hibernate native SQL queries mapped to entities. Project-scoped queries put the schema string
 * returned by describe for the project id in front of the table names. Each method opens its own
 * session and closes it in finally. Most catch the exception and print or log it, then return what
 * was built so far, so callers get empty lists, empty strings or null rather than an error.
 * getRoleFungroup is the only method that writes: it inserts a default function group when a
 * project has none.
 */
package com.norvono.dbi;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.Tx_pklist;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserScopedDao;
import com.norvono.webteller.form.TxContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 取得下拉列表及用户、权限组信息
 */
public class PickListDAO extends UserScopedDao {

	Logger logger = Logger.getLogger(PickListDAO.class);
	/**
	 * Delegates unchanged to queryAdminUsers.
	 */
	public List queryForAdminPLMemos(String fldName)
	{
		return queryAdminUsers(fldName);
	}
	
	/**
	 * 取得SYS配置信息
	 */
	public List queryAdminUsers(String fldName)
	{
		List list=new ArrayList();
		// Joins each pick list to its memo rows by plname, binds the field name as a parameter and
		// sorts by ascending tx_index.
		StringBuffer sql=new StringBuffer().append("select pm.* from tx_pklist p,tx_pklistmemo pm")
			.append(" where p.plname = pm.plname and p.fldname=? order by pm.tx_index");
		Session session=null;
		Connection con=null;
		PreparedStatement st=null;
		ResultSet rs=null;
		try{
			session=openSession();
			con=session.connection();
			st=con.prepareStatement(sql.toString());
			st.setString(1, fldName);
			rs=st.executeQuery();
			// Builds one PickListItem per memo row, reading its columns by name.
			while(rs.next()){
				PickListItem pl=new PickListItem();
				pl.setPlname(rs.getString("plname"));
				pl.setIndex(rs.getInt("tx_index"));
				pl.setValue(rs.getString("tx_value"));
				pl.setDesc(rs.getString("tx_desc"));
				pl.setDisplay(rs.getString("display"));
				pl.setPkid(rs.getInt("pk_id"));
				list.add(pl);
			}
		}catch(Exception e){
			// On any failure the list gathered so far, possibly empty, is returned.
			e.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
		return list;
	}
	
	/**
	 * Delegates unchanged to queryProjectUsers.
	 */
	public List queryForProjectPLMemos(String fldName,Integer projectId)
	{
		return queryProjectUsers( fldName,projectId);
	}
	
	/**
	 * 取得项目配置信息
	 */
	public List queryProjectUsers(String fldName,Integer projectId){
		// describe is called outside the try, so any exception it throws reaches the caller
		// instead of producing an empty list.
		String schemaName = this.describe(projectId);
		List list=new ArrayList();
		// Selects the same six columns that queryAdminUsers reads, but from the tables in the
		// project's schema.
		StringBuffer sql=new StringBuffer().append("select pm.plname,pm.tx_index,pm.tx_value,pm.tx_desc,pm.display,pm.pk_id")
			.append(" from ").append(schemaName).append(".tx_pklist p," +schemaName+".tx_pklistmemo pm")
			.append(" where p.plname = pm.plname and p.fldname=? order by pm.tx_index");
		Session session=null;
		Connection con=null;
		PreparedStatement st=null;
		ResultSet rs=null;
		try{
			session=openSession(); 
			con=session.connection();
			st=con.prepareStatement(sql.toString());
			st.setString(1, fldName);
			rs=st.executeQuery();
			while(rs.next()){
				PickListItem pl=new PickListItem(); 
				pl.setPlname(rs.getString("plname"));
				pl.setIndex(rs.getInt("tx_index"));
				pl.setValue(rs.getString("tx_value"));
				pl.setDesc(rs.getString("tx_desc"));
				pl.setDisplay(rs.getString("display"));
				pl.setPkid(rs.getInt("pk_id"));
				list.add(pl);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
		return list;
	}
	
	
	/**
	 * Works like queryProjectUsers but lets Hibernate map rows onto Tx_pklistmemo, and adds a
	 * project_Id condition whose value is written into the SQL text.
	 */
	public List queryForPLMemos1(String fldName,int projectId)
	{
		List list=new ArrayList();
		String schemaName = describe(projectId);
		StringBuffer sql=new StringBuffer();
		sql.append("select pm.* from ").append(schemaName).append(".tx_pklist p,"+schemaName+".tx_pklistmemo pm")
			.append(" where p.plname = pm.plname and p.fldname=:fldName")
			.append(" and project_Id=").append(projectId)
			.append(" order by pm.tx_index");
		Session session=null;
		try{
			session=HibernateSessionFactory.getSession();
			SQLQuery sqlq=session.createSQLQuery(sql.toString());
			sqlq.setString("fldName", fldName);
			// addEntity makes the query return Tx_pklistmemo objects, which are then copied field
			// by field into PickListItem.
			List li=sqlq.addEntity(Tx_pklistmemo.class).list();
			if(li.size()>0){
				for(int i=0;i<li.size();i++){
					PickListItem pl=new PickListItem();
					Tx_pklistmemo pm=(Tx_pklistmemo)li.get(i);
					pl.setPlname(pm.getPlname());
					pl.setIndex(pm.getIndex());
					// Concatenating with an empty string converts whatever getValue returns to its
					// string form.
					pl.setValue(pm.getValue()+"");
					pl.setDesc(pm.getDesc());
					pl.setDisplay(pm.getDisplay());
					pl.setPkid(pm.getPkid());
					list.add(pl);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
		return list;
	}
	/**
	 * Returns the trimmed type of the first tx_pklist row for the field in the project's schema,
	 * or an empty string when no row matches or the query fails.
	 */
	public String queryForPLType(String fldName,Integer projectId)
	{
		String type="";
		Session session=null;
		String schemaName = describe(projectId);
		try{
			session=HibernateSessionFactory.getSession();
			StringBuffer sql=new StringBuffer();
			sql.append("select p.* from ").append(schemaName).append(".tx_pklist p where p.fldname=:fldName");
			SQLQuery sqlq=session.createSQLQuery(sql.toString());
			sqlq.setString("fldName", fldName);
			List li=sqlq.addEntity(Tx_pklist.class).list();
			if(li.size()>0){
				Tx_pklist pm=(Tx_pklist)li.get(0);
				type=pm.getType();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
		return type.trim();
	}
	
	/**
	 * Static lookup in the default schema that returns the raw Tx_pklist entities for the field,
	 * or null if the query fails. The session is obtained before the try, so a failure there
	 * propagates to the caller.
	 */
	public static List getUpFileList(String fldName)
	{
		List list = null;
		StringBuffer sql=new StringBuffer().append("select p.* from tx_pklist p where p.fldname=:fldName");
		Session session=null;
		session=HibernateSessionFactory.getSession();
		try{
			SQLQuery sqlq=session.createSQLQuery(sql.toString());
			sqlq.setString("fldName", fldName);
			list=sqlq.addEntity(Tx_pklist.class).list();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
		return list;
	}
	
	/**
	 * 
	 * @param txc
	 * @param roleId:用户角色Id
	 */
	public String getUserByRole(TxContext txc,int roleId){
		// The project id is parsed outside the try, so a non-numeric bug_table_project_id value
		// throws NumberFormatException to the caller.
		Integer projectId = Integer.parseInt(txc.getField("bug_table_project_id").getValue());
		Session session=null;
		StringBuffer sql=new StringBuffer();
		StringBuffer userstr = new StringBuffer();
		try{
			session=HibernateSessionFactory.getSession();
			// Selects the users assigned to the project whose access_level equals the role,
			// ordered by id.
			sql.append("select u.* from user_table u inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = :projectId and u.access_level = :roleid order by u.id");
			SQLQuery sqlq=session.createSQLQuery(sql.toString());
			sqlq.addEntity("u",UserTable.class);
			sqlq.setInteger("projectId", projectId);
			sqlq.setInteger("roleid", roleId);
			List li=sqlq.list();
			// Builds "id:username;" pairs. For example, users 3 admin and 7 tester give
			// "3:admin;7:tester;", and no users give an empty string.
			for(int i =0;i<li.size();i++){
				UserTable ut = (UserTable) li.get(i);
				userstr.append(ut.getId());
				userstr.append(":");
				userstr.append(ut.getUsername());
				userstr.append(";");
				
			}
			return userstr.toString();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
		// Reached only after an exception, and returns the pairs appended before it.
		return userstr.toString();
	}
	
	
	/**
	 * 
	 * @param roleId:用户角色Id
	 * @param projectId
	 */
	public String getFungroupByRole(int roleId,int projectId){
		Session session=null;
		StringBuffer sql=new StringBuffer();
		StringBuffer userstr = new StringBuffer();
		try{
			session=HibernateSessionFactory.getSession();
			sql.append("select * from priority_table where project_id = :projectId and access_level = :roleid");
			SQLQuery sqlq=session.createSQLQuery(sql.toString());
			sqlq.addEntity("u",PriorityTable.class);
			sqlq.setInteger("projectId", projectId);
			sqlq.setInteger("roleid", roleId);
			List li=sqlq.list();
			for(int i =0;i<li.size();i++){
				PriorityTable ut = (PriorityTable) li.get(i);
				userstr.append(ut.getPkid());
				userstr.append(":");
				userstr.append(ut.getFunGroupName());
				userstr.append(";");
				
			}
			return userstr.toString();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
		return userstr.toString();
		
		
		
	}
	
	/**
	 * Groups the project's non-default function groups by the role description joined from
	 * tx_pklistmemo, returning a list of single-entry maps from description to a List of
	 * PriorityTable. If there are none, it falls back to the project's default group
	 * (is_default=1), first creating that group by copying the priority_table row with pk_id 6
	 * when it is absent. The fallback map is keyed by a fixed Chinese label.
	 */
	public List getRoleFungroup(int projectId){
		String roleid = "";
		Session session=null;
		PreparedStatement p = null;
		ResultSet rs = null;
		Connection con = null;
		List li = new ArrayList();
		try{
			session=HibernateSessionFactory.getSession();
			con = session.connection();
			// Autocommit is turned off, so the optional insert below takes effect only at the
			// commit at the end. An exception before that point skips the commit.
			con.setAutoCommit(false);
			// Rows are sorted by access_level, so rows with the same description are grouped
			// together only if they are adjacent in that order.
			String sql ="SELECT p.pk_id,p.fun_group_name,pm.tx_desc FROM priority_table p left join tx_pklistmemo pm on p.access_Level = pm.tx_index where plname = 'user_table_access_level' and p.project_id= ? and is_default=0 order by p.access_level";
			logger.info(sql);
			p = con.prepareStatement(sql);
			p.setInt(1, projectId);
			rs = p.executeQuery();
			String lastValue = null;
			Map objFungroup = null;
			List objFungroups = null;
			while(rs.next()){
				// A new map starts whenever the description differs from the previous row's. For
				// example, descriptions A, A, B give [A:[g1,g2]] and [B:[g3]], and a description
				// that appears again after another one gets a second, separate map.
				if(lastValue == null || !lastValue.equals(rs.getString(3))){
					objFungroup = new HashMap();
					objFungroups = new ArrayList();
					objFungroup.put(rs.getString(3), objFungroups);
					li.add(objFungroup);
				}else{
					// objFungroup still holds the map created for lastValue, so this row is
					// appended to the current group.
					objFungroups = (List) objFungroup.get(lastValue);
				}
				PriorityTable pf = new PriorityTable();
				pf.setPkid(rs.getInt(1));
				pf.setFunGroupName(rs.getString(2));
				objFungroups.add(pf);
				lastValue = rs.getString(3);

					
			}
			// The fallback runs only when no non-default group was found.
			if(li.size()==0){
				sql = "SELECT p.pk_id,p.fun_group_name FROM priority_table p where p.project_id= ? and is_default=1" ;
				p = con.prepareStatement(sql);
				p.setInt(1, projectId);
				rs = p.executeQuery();
				if(rs.next()){
					objFungroups = new ArrayList();
					objFungroup = new HashMap();
					PriorityTable pf = new PriorityTable();
					pf.setPkid(rs.getInt(1));
					pf.setFunGroupName(rs.getString(2));
					objFungroups.add(pf);
					objFungroup.put("默认项目经理权限", objFungroups);
					li.add(objFungroup);
				}else{
					objFungroups = new ArrayList();
					// Copies the template row into this project as a default group, passing 0 for
					// the first column, the project id for the second and 1 for the last.
					sql  = "insert into priority_table SELECT 0,?,priority_field,'默认项目经理',remark,access_level,1 FROM priority_table p where pk_id=6;";
					p = con.prepareStatement(sql);
					p.setInt(1, projectId);
					p.execute();
					// Re-reads the default group just inserted. If the copy matched no row, the
					// list stays empty.
					sql = "SELECT p.pk_id,p.fun_group_name FROM priority_table p where p.project_id= ? and is_default=1" ;
					p = con.prepareStatement(sql);
					p.setInt(1, projectId);
					rs = p.executeQuery();
					if(rs.next()){
						objFungroup = new HashMap();
						PriorityTable pf = new PriorityTable();
						pf.setPkid(rs.getInt(1));
						pf.setFunGroupName(rs.getString(2));
						objFungroups.add(pf);
						objFungroup.put("默认项目经理权限", objFungroups);
						li.add(objFungroup);
					}
				}
				
			}
			// The commit covers the insert on the fallback path and is a no-op for the plain read
			// path.
			con.commit();
			return li;
		}catch(Exception e){
			// The failure is only logged, and the list built so far is returned without a commit.
			logger.info(e.getMessage());
		}finally{
			try {
				if(rs != null){
					if(rs.next()){
						
					}
				}
				if(p != null)
					p.close();
				if(con != null)
					con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(session!=null)
				session.close();
		}
		return li;
		
	}
	
	/**
	 * Returns the user with this id, or null when there is none or the query fails.
	 */
	public UserTable getUserTableById(int id){
		UserTable ut = null;
		Session session=null;
		StringBuffer sql=new StringBuffer();
		sql.append("select u.* from user_table u where u.id=:id");
		try{
			session=HibernateSessionFactory.getSession();
			SQLQuery sqlq=session.createSQLQuery(sql.toString());
			sqlq.addEntity("u",UserTable.class);
			sqlq.setInteger("id", id);
			List li=sqlq.list();
			if(li!=null && li.size()>0){
				ut = (UserTable)li.get(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
		return ut;
	}

	/**
	 * Static method that lists each project user as a map with the keys userid, username and
	 * accesslevel, where accesslevel comes from the matching access-level memo description. Only
	 * SQLException is caught, so other exceptions reach the caller after the finally block.
	 */
	public static List getUserInfoListByProjectId(int projectId) {
		List list =null;
		String sql = "SELECT user_id 'userid',username,tx_desc 'accesslevel' FROM project_user_list_table pult " +
				"left join User_table ut on pult.user_id = ut.id  left join tx_pklistmemo pm on ut.access_level = pm.tx_index " +
				" where pult.project_id = ? and pm.plname = 'user_table_access_level'";
		PreparedStatement p = null;
		ResultSet rs = null;
		Session session=null;
		Map map = null;
		try {
			// A project id of -1 is queried as 0.
			if(projectId == -1) projectId = 0;
			session =HibernateSessionFactory.getSession();
			p = session.connection().prepareStatement(sql);
			p.setInt(1, projectId);
			rs = p.executeQuery();
			map = null;
			while(rs.next()){
				// The list is created only on the first row, so an empty result or a failed query
				// returns null rather than an empty list.
				if(list == null)
					list = new ArrayList();
				map = new HashMap();
				map.put("userid", rs.getInt(1));
				map.put("username", rs.getString(2));
				map.put("accesslevel", rs.getString(3));
				list.add(map);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if(rs != null)
					rs.close();
				if(p != null)
					p.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if(session!=null)
				session.close();
		}
		return list;
	}
}
