/*
 * Reads and writes users, mixing Hibernate queries on mapped entities with plain JDBC against the
 * schema named by describe(projectId). listTableNames and findAllUsers build partly filled
 * UserTable objects, which listTableJson, mapTablesById and getUserNameIdMap reshape into JSON or
 * maps. saveTable persists through Hibernate and then copies the same fields into the
 * project-qualified user_table. findTableByName checks a login by comparing the stored password
 * with CommonUtils.encrypt of the given password and the user's id. Each method opens its own
 * session and closes it before returning.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.ProjectUserListTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.UserTableDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class UserDao extends TestDao implements UserTableDao {
	
	Logger logger = Logger.getLogger(UserDao.class);

	/**
	 * A native query mapped onto UserTable through the alias u. It leaves out access_level 7 and,
	 * because of the inner join, users with no membership row. With projectId -1 there is no
	 * project filter or ordering, and a user appears once per membership row.
	 */
	public List listUserTables(int projectId) throws SQLException {
		Session session = null;
		try {
			session = openSession();
			String hql = 
				"select {u.*} from user_table u" +
				" inner join project_user_list_table pult on u.id = pult.user_id" +
				" where u.access_level <>7";

			if (projectId != -1) {
				hql += " and pult.project_id = ? order by u.access_level";		
			}
			SQLQuery q = session.createSQLQuery(hql);
			q.addEntity("u", UserTable.class);
			if (projectId != -1) {
				// Hibernate positional parameters start at 0, unlike JDBC.
				q.setInteger(0, projectId);
			}
			return q.list();

		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * The access level comes from the membership table, so it is the user's level in this project;
	 * only id, username, realname and access level are set on each object.
	 */
	public List listTableNames(int projectId) throws SQLException {
		Session s = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<UserTable> users = new ArrayList<UserTable>();
		try {
			s = openSession();
			con = s.connection();
			String schema = this.describe(projectId);
			
			StringBuffer sb = new StringBuffer();
			sb.append("select id,username,realname,pult.access_level from " + schema + ".user_table u")
			.append(" inner join " + schema + ".project_user_list_table pult on u.id = pult.user_id")
			.append(" where pult.project_id = ?");
			ps = con.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				UserTable user = new UserTable();
				user.setId(rs.getInt(1));
				user.setUsername(rs.getString(2));
				user.setRealname(rs.getString(3));
				user.setAccessLevel(rs.getShort(4));
				users.add(user);
			}
		} finally {
			closeResources(rs, ps, con, s);
		}
		return users;
	}
	
	/**
	 * Has no project filter, so projectId only chooses the schema and every user row is returned
	 * with id, username and realname.
	 */
	public List findAllUsers(int projectId) throws SQLException {
		Session s = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<UserTable> users = new ArrayList<UserTable>();
		try {
			s = openSession();
			con = s.connection();
			String schema = this.describe(projectId);
			
			StringBuffer sb = new StringBuffer();
			sb.append("select id,username,realname from " + schema + ".user_table u ");
			ps = con.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				UserTable user = new UserTable();
				user.setId(rs.getInt(1));
				user.setUsername(rs.getString(2));
				user.setRealname(rs.getString(3));
				users.add(user);
			}
		} finally {
			closeResources(rs, ps, con, s);
		}
		return users;		
	}

	public JSONArray listTableJson(int projectId) throws SQLException  {
		JSONArray jsonList = new JSONArray();
		List<UserTable> list = listTableNames(projectId);
		for (UserTable ut : list) {
			JSONObject json = new JSONObject();
			json.put("id", ut.getId());
			// Builds labels such as "Ann [ann1]" from realname and username; a null realname makes
			// concat throw.
			json.put("label", ut.getRealname().concat(" [").concat(ut.getUsername()).concat("]"));
			json.put("name", ut.getUsername());
			jsonList.add(json);
		}
		return jsonList;
	}

	/**
	 * Keys are Integer ids and cover all users in the schema, not only project members.
	 */
	public Map mapTablesById(int projectId) throws SQLException {
		Map map = new HashMap();
		List<UserTable> list = findAllUsers(projectId);
		for (UserTable ut : list) {
			map.put(ut.getId(), ut.getRealname().concat(" [").concat(ut.getUsername()).concat("]"));
		}
		return map;
	}

	/**
	 * If two rows share a username, the later row's id wins.
	 */
	public Map getUserNameIdMap(int projectId) throws SQLException  {
		Map map = new HashMap();
		List<UserTable> list = findAllUsers(projectId);
		for (UserTable ut : list) {
			map.put(ut.getUsername(), ut.getId());
		}
		return map;
	}

	/**
	 * get reads the row at once, so the returned user can be used after the session is closed;
	 * it is null when no user has the id.
	 */
	public UserTable findTable(int id) {
		UserTable userTable = null;
		Session session = openSession();
		userTable = (UserTable)session.get(UserTable.class, id);
		session.close();
		return userTable;
	}

	/**
	 * The Hibernate save is committed first. The project-schema copy is then updated by id only
	 * when currentProjectId is not -1; if no row has that id, executeUpdate changes nothing.
	 */
	public void saveTable(UserTable item) throws SQLException  {
		Session session = null;
		Connection con = null;
		try {
			session = openSession();
			Transaction tx = session.beginTransaction();
			session.saveOrUpdate(item);
			session.flush();
			tx.commit();
			if (item.getCurrentProjectId() != -1) {
				String sql = "update " + this.describe(item.getCurrentProjectId()) + ".user_table " +
								"set username=?,realname=?,password=?,email=?,phone=?,mobile=?,date_created=?,last_visit=?,enabled=?," +
								"protected=?,access_level=?,login_count=?,lost_password_request_count=?,failed_login_count=?,current_project_id=? where id=?";
				con = session.connection();
				PreparedStatement ps = con.prepareStatement(sql);
				ps.setString(1, item.getUsername());
				ps.setString(2, item.getRealname());
				ps.setString(3, item.getPassword());
				ps.setString(4, item.getEmail());
				ps.setString(5, item.getPhone());
				ps.setString(6, item.getMobile());
				// Dates are written as their toString text, so both dates must be non-null here.
				ps.setString(7, item.getDateCreated().toString());
				ps.setString(8, item.getLastVisit().toString());
				ps.setShort(9, item.getEnabled());
				ps.setShort(10, item.getProtected_());
				ps.setShort(11, item.getAccessLevel());
				ps.setInt(12, item.getLoginCount());
				ps.setShort(13, item.getLostPasswordRequestCount());
				ps.setShort(14, item.getFailedLoginCount());
				ps.setInt(15, item.getCurrentProjectId());
				ps.setInt(16, item.getId());
				ps.executeUpdate();
				// Commits the JDBC update on its own, since the Hibernate transaction was already
				// committed above.
				con.commit();
			}	
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Returns the desc of the first Tx_pklistmemo matching both value and plname, or an empty
	 * string when none match; the early return still closes the session.
	 */
	public String lookupTableName(String plname, int value) throws SQLException {
		Session s = openSession();
		String text = "";
		String sql = "from Tx_pklistmemo a where a.value=" + value + " and a.plname=?";
		try {
			Query query = s.createQuery(sql);
			query.setString(0, plname);
			List list = query.list();
			if (list == null || list.size() == 0) return "";
			Tx_pklistmemo pk = (Tx_pklistmemo) list.get(0);
			text = pk.getDesc();
		} finally {
			closeSession(s);
		}
		return text;
	}

	public JSONArray listTableTree(int userId) throws SQLException {
        Session s = null;
        JSONArray jsonList = new JSONArray();
        try {
            s = openSession();
            List list = s.createQuery("from ProjectUserListTable as l where l.userId=" + userId).list();
            for (int i = 0; i < list.size(); i++) {
                ProjectUserListTable pul = (ProjectUserListTable)list.get(i);
                // The name is read inside the loop while the session is open, because load may
                // return a proxy that is only filled on access.
                ProjectTable pt = (ProjectTable)s.load(ProjectTable.class, pul.getProjectId());
                if (pt != null) {
                    JSONObject json = new JSONObject();
                    json.put("label", pt.getName());
                    jsonList.add(json);
                }
            }
        } finally {
            closeSession(s);
        }
        return jsonList;
    }

    /**
     * Only enabled users are searched. More than one match, a null stored password or any other
     * exception is logged and yields null, as does a password mismatch.
     */
    public UserTable findTableByName(String name, String pwd) {
        Session session = null;
        try {
            session = openSession();
            Query query=session.createQuery( "from UserTable nut where nut.username=? " +
                    " and nut.enabled=1");
            query.setString(0,name);
            UserTable user=(UserTable) query.uniqueResult();
            if (user != null && user.getPassword().equals(CommonUtils.encrypt(pwd, user.getId()))){
                return user;
            }else{
                return null;
            }
        } catch(Exception e){
            logger.error(e.getMessage());
            return null;
        }finally {
            closeSession(session);
        }
    }

    /**
     * Returns null when no user has the id or when the query fails, logging the failure.
     */
    public UserTable getTable(Integer id) {
        Session session = null;
        UserTable user= null;
        try {
            session = openSession();
            Query query=session.createQuery( "from UserTable nut where nut.id=?");
            query.setInteger(0, id);
            user=(UserTable) query.uniqueResult();
        } catch(Exception e){
            logger.error(e.getMessage());
        }finally {
            closeSession(session);
        }
        return user;
    }
}
