/*
 * Creates, updates and removes projects, their members, categories and workflows, keeping a
 * per-project database schema named "testcenter_" plus the project id alongside the shared
 * "testcenter" schema. Hibernate sessions supply both HQL queries and, through
 * session.connection(), the JDBC connection that most of the SQL runs on; many writes go to the
 * same table in both schemas so the two copies stay aligned. createProject inserts the project
 * row, then initProjectSchema builds the project's schema and fills it from the shared tables,
 * then projectEventSender receives a JSON message with the new id, and only then is the connection
 * committed. updateProjectAndSchema rewrites both project_table copies and replaces the manager
 * and test-manager links and roles. The helpers that take a Connection do not commit it; their
 * callers do.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.api.JsonImportService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ProjectDao extends UserScopedDao implements	com.lormeria.cbod.flex.api.ProjectDao {
	Logger logger = Logger.getLogger(ProjectDao.class);
	/**
	 * Fetched once when the DAO is built; addProject and createProject hand it a JSON object
	 * holding the new project id together with the connection they are about to commit.
	 */
	private JsonImportService projectEventSender = DataServices.getInstance().getMessageDao();

	public ProjectTable getProject(Integer id) {
		Session session = null;
		try {
			// A null id is looked up as 0; when no row has the id, or a HibernateException is
			// printed, the method returns null, and any entity returned is detached because the
			// session is closed in finally.
			int pid = id == null ? 0 : id.intValue();
			session = HibernateSessionFactory.getSession();
			return (ProjectTable) session.get(ProjectTable.class, pid);
		} catch (HibernateException e) {
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return null;
	}

	public Integer getProjectUserAccessLevel(Integer projectId, Integer userId) {
		int level = 0;
		Session session = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// projectId must not be null: it names the schema here and is unboxed into the first
		// parameter below.
		String schema = "testcenter_" + projectId;
		try {
			session = openSession();
			connection = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT access_level FROM "
					+ schema
					+ ".project_user_list_table where project_id = ? and user_id = ?");
			logger.debug(sql.toString());
			pstmt = connection.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rs = pstmt.executeQuery();
			// Only the first matching row is read; with no row, or after a printed SQLException,
			// the level stays 0.
			if (rs.next()) {
				level = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(session);
		}
		return level;
	}

	public List listProjects(int currentPage, int npp, int projectid)
			throws SQLException {
		Session session = null;
		List list = Collections.emptyList();
		String sql = "";
		try {
			session = openSession();
			Connection connection = null;
			// -1 pages through all projects: currentPage 3 with npp 10 gives first result 20 and
			// at most 10 rows. Any other value returns just that project, and paging is ignored.
			if (projectid == -1)
				list = session.createQuery("from ProjectTable p ").setFirstResult((currentPage - 1) * npp).setMaxResults(npp).list();
			else
				list = session.createQuery("from ProjectTable p where id = ? ").setInteger(0, projectid).list();
		} finally {
			closeSession(session);
		}
		return list;
	}

	public Integer countProjects() throws SQLException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// The count comes back from a single HQL aggregate query on ProjectTable and is cast
			// to Integer.
			return (Integer) session
					.createQuery("select count(*) from ProjectTable")
					.uniqueResult();
		} finally {
			closeSession(session);
		}
	}

	public Integer addProject(ProjectTable project) throws SQLException {
		Session session = null;
		Connection connection = null;
		try {
			session = openSession();
			Transaction tx = session.beginTransaction();
			List list = session.createQuery("from ProjectTable where name =?")
					.setString(0, project.getName()).list();
			// An exact-name clash returns 0 instead of an id, and nothing is saved.
			if (list != null && list.size() > 0)
				return 0;
			else {
				session.save(project);
				// The flush writes the project row and assigns its id before initProjectSchema
				// runs on the same connection, where copyProjectTable selects that row from
				// testcenter.project_table by id.
				session.flush();
				// the project's schema testcenter_<id>, its maker as its manager, as createProject makes it
				initProjectSchema(session.connection(), project.getId(), new String[] { project.getPro_pm(), null },
						SessionConfigListener.realPath);

				JSONObject json = new JSONObject();
				json.put("projectId", project.getId());

				// The message is sent on the session's connection before commit, so it belongs to
				// the same unit of work as the project row.
				projectEventSender.exportJson(json, session.connection());
				tx.commit();
				return project.getId();
			}
		} finally {
			closeSession(session);
		}
	}
	
	public Integer updateProject(ProjectTable project,int userId) throws SQLException {
		Session session = null;
		Connection connection = null;
		try {
			session = openSession();
			Transaction tx = session.beginTransaction();
			// id<>? leaves the project itself out, so keeping its own name is not treated as a
			// duplicate.
			List list = session
					.createQuery("from ProjectTable where id<>? and name =?")
					.setInteger(0, project.getId()).setString(1,
							project.getName()).list();
			if (list != null && list.size() > 0)
				return 0;
			else {
				// load returns a persistent instance; the copied name, enabled, description and
				// status are written by update and the commit below.
				ProjectTable p = (ProjectTable) session.load(ProjectTable.class,
						project.getId());
				p.setName(project.getName());
				p.setEnabled(project.getEnabled());
				p.setDescription(project.getDescription());
				p.setStatus(project.getStatus());

				session.update(p);
				// getEnabled() must not be null. When it is 2, every user whose currentProjectId
				// points at this project is moved to -1 in the same transaction.
				if (project.getEnabled().shortValue()==2) {
					Query  query = session.createQuery("update UserTable u set u.currentProjectId=-1 where u.currentProjectId=:currentProjectId");
					query.setParameter("currentProjectId", project.getId());
					query.executeUpdate();
				}
				
				tx.commit();
			}
		} finally {
			closeSession(session);
		}
		return 1;
	}

	/**
	 * 查找不在当前project中的user
	 * 
	 * @param pid
	 * @return
	 * @throws SQLException
	 */
	public List listUsersNotInProject(int pid) throws SQLException {
		Session session = null;
		List result = null;
		try {
			session = openSession();
			// The table names carry no schema prefix, so they resolve against the connection's
			// default schema, unlike listProjectUsers, which reads testcenter_<pid>. The result
			// holds enabled users, other than those with access level 7, who have no link row for
			// the project; addEntity maps the {u.*} columns onto UserTable.
			SQLQuery qry = session
					.createSQLQuery("select {u.*} from user_table u "
							+ "where u.enabled = 1"
							+ " and u.access_level != 7"
							+ " and u.id not in (select pult.user_id from project_user_list_table pult "
							+ "where pult.project_id = :projectId" + ")");
			qry
					.addEntity("u", UserTable.class);
			qry.setInteger("projectId", pid);
			result = qry.list();
		} finally {
			closeSession(session);
		}
		return result;
	}

	/**
	 * 获取 project 绑定的 用户list
	 * 
	 * @param pid
	 * @return
	 * @throws SQLException
	 */
	public List listProjectUsers(int pid) throws SQLException {
		Session session = null;
		Connection connection = null;
		Statement stmt = null;
		PreparedStatement ps = null;
		List result = new ArrayList();
		try {
			session = openSession();
			connection = session.connection();
			StringBuffer sql = new StringBuffer();
			// One row per user and role group: the case turns a missing group name into an empty
			// string, and the join on id = tmp.username works because role_fun_group stores the
			// user id as text in its username column (addProjectMembers writes
			// String.valueOf(userid)).
			sql.append("select u.id,u.username,u.realname,u.email,u.access_level,pult.is_book_mail,case when tmp.fun_group_name is null then '' else tmp.fun_group_name end fun_group_name,pult.access_level,tmp.is_default"
					+ " from testcenter_" + pid + ".user_table u");
			sql.append(" inner join testcenter_" + pid
					+ ".project_user_list_table pult" + " on u.id = pult.user_id");
			sql.append(" left join (select username,fun_group_name,pt.is_default from testcenter_"
					+ pid
					+ ".role_fun_group rfg,testcenter_"
					+ pid
					+ ".priority_table pt"
					+ " where rfg.project_id = pt.project_Id and rfg.fk_priority_id = pt.pk_Id and rfg.project_Id = "
					+ pid + ")");
			sql.append(" tmp on id = tmp.username" + " where pult.project_id = "
					+ pid + " and u.enabled = 1 order by tmp.is_default desc,tmp.username");
			// pid is an int concatenated into the text, so the statement has no parameters to
			// bind.
			ps = connection.prepareStatement(sql.toString());
			
			ResultSet rs = ps.executeQuery();
			UserTable user = null;
			Map accessLevelValues = new HashMap();
			while (rs.next()) {
				// The first row for a username builds the UserTable. A later row for the same
				// username only overwrites the group name on user, the object made most recently,
				// so each user's rows must arrive one after another.
				if(!accessLevelValues.containsKey(rs.getString(2))){
					user = new UserTable();
					user.setId(rs.getInt(1));
					user.setUsername(rs.getString(2));
					user.setRealname(rs.getString(3));
					user.setEmail(rs.getString(4));
					// access_level is read as text and parsed, so a null value raises
					// NumberFormatException.
					user.setAccessLevel(Short.parseShort((rs.getString(5))));
					user.setIsBookMail(rs.getInt(6));
					user.setAccessLevelValue(rs.getString(7));
					user.setProjectRole(rs.getInt(8));
					user.setDefaultPM(rs.getInt(9));
					result.add(user);
					// The map is used only as a set of usernames already seen; its values are
					// empty strings.
					accessLevelValues.put(rs.getString(2), "");
				}else{
					user.setAccessLevelValue(rs.getString(7));
				}
			}
		} finally {
			closeSession(session);
		}
		return result;
	}

	public List getPriorityGroups(int pid,String language) throws SQLException {
		String sql = "";
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Map priorityGroup = null;
		List groups = new ArrayList();
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			// Auto-commit is off so that the default row inserted below becomes permanent only at
			// the commit at the end.
			conn.setAutoCommit(false);
			// Non-default priority rows are joined to the pick-list entries for
			// 'user_table_access_level' on access level, and ordered by access level so rows with
			// the same description tend to be adjacent.
			sql = "SELECT p.pk_id,p.fun_group_name,pm.tx_desc FROM testcenter_"
					+ pid
					+ ".priority_table p "
					+ "left join testcenter_"
					+ pid
					+ ".tx_pklistmemo pm on p.access_Level = pm.tx_index where plname = 'user_table_access_level' and p.project_id= ? and is_default=0 order by p.access_level";
			logger.info(sql);
			ps = conn.prepareStatement(sql);
			ps.setInt(1, pid);
			rs = ps.executeQuery();
			
			String preGroupName = null;
			List priorityTableList = null;
			PriorityTable priority = null;
			while (rs.next()) {
				
				// Consecutive rows with the same description join one list, while a change starts
				// a new single-key map. For descriptions A, A, B, A the result is [{A:[r1,r2]},
				// {B:[r3]}, {A:[r4]}], and each entry keeps only pk_id and fun_group_name.
				if(preGroupName != null && preGroupName.equals(rs.getString(3))){
					priorityTableList = (List)priorityGroup.get(preGroupName);
				}else{
					priorityGroup = new HashMap();
					priorityTableList = new ArrayList();
					priorityGroup.put(rs.getString(3), priorityTableList);
					groups.add(priorityGroup);
				}
				
				priority = new PriorityTable();
				priority.setPkid(rs.getInt(1));
				priority.setFunGroupName(rs.getString(2));
				priorityTableList.add(priority);
				preGroupName = rs.getString(3);
			}
			// With no non-default rows, the group list is built instead from the project's
			// is_default=1 row, under the translated role label.
			if(groups.size() == 0){
				//查询默认权限
				sql = "SELECT p.pk_id,p.fun_group_name FROM testcenter_"
						+ pid
						+ ".priority_table p where p.project_id= ? and is_default=1";
				ps = conn.prepareStatement(sql);
				ps.setInt(1, pid);
				rs = ps.executeQuery();
				//如果默认权限存在取出，否则新建默认权限后重新读取。
				if(rs.next()){
					priorityTableList = new ArrayList();
					priorityGroup = new HashMap();
					priority = new PriorityTable();
					priority.setPkid(rs.getInt(1));
					priority.setFunGroupName(rs.getString(2));
					priorityTableList.add(priority);
					priorityGroup.put(LanguageBundle.translate("projectDao.defaultManagerRole",language), priorityTableList);
					groups.add(priorityGroup);
				}else{
					String defaultName = LanguageBundle.translate("projectDao.defaultManager",language);
					priorityTableList = new ArrayList();
					// The default row is copied from the shared priority_table row with pk_id 6,
					// with this project's id, the translated name as fun_group_name and is_default
					// set to 1. Because the name is placed in the SQL text, it must not contain a
					// single quote.
					sql = "insert into testcenter_"+pid+".priority_table SELECT 0,?,priority_field,'"+defaultName+"',remark,access_level,1 FROM priority_table p where pk_id=6;";
					ps = conn.prepareStatement(sql);
					ps.setInt(1, pid);
					ps.execute();
					// The row is read back so that its generated pk_id reaches the caller.
					sql = "SELECT p.pk_id,p.fun_group_name FROM testcenter_"
						+ pid
						+ ".priority_table p where p.project_id= ? and is_default=1";
					ps = conn.prepareStatement(sql);
					ps.setInt(1, pid);
					rs = ps.executeQuery();
					if(rs.next()){
						priorityGroup = new HashMap();
						priority = new PriorityTable();
						priority.setPkid(rs.getInt(1));
						priority.setFunGroupName(rs.getString(2));
						priorityTableList.add(priority);
						priorityGroup.put(LanguageBundle.translate("projectDao.defaultManagerRole",language), priorityTableList);
						groups.add(priorityGroup);
					}
				}
			}
			conn.commit();
		} finally {
			// The last statement and result set are closed here together with the connection and
			// the session; the earlier statements are not closed.
			closeResources(rs, ps, conn, session);
		}
		return groups;
	}

	public boolean addProjectMembers(int[] userIDS, int[] roles, int level,
			int pid) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			StringBuffer sql = new StringBuffer();
			sql.append("insert into " + "testcenter_" + pid
					+ ".project_user_list_table values(?,?,?,?)");
			conn = session.connection();
			// Auto-commit is off, so the user copies, links and role rows in both schemas commit
			// together, or are all rolled back by the catch below.
			conn.setAutoCommit(false);
			// User rows must exist in the project schema before links point at them; ids already
			// there are skipped by the helper.
			copyUsersToProjectSchema(conn, pid, userIDS);
			
			ps = conn.prepareStatement(sql.toString());
			int i = 0;
			for (int id : userIDS) {
				ps.setInt(1, pid);
				ps.setInt(2, id);
				ps.setInt(3, level);
				ps.setInt(4, 0);
				ps.addBatch();
				// Pending rows are sent every 20 additions, and the first send happens after the
				// first row because i starts at 0. i is not reset before the second loop, so those
				// sends fall wherever the running count is a multiple of 20.
				if ((i % 20) == 0) {
					ps.executeBatch();
				}
				i++;
			}
			// Sends whatever is left after the last multiple of 20.
			ps.executeBatch();
			ps.close();
			ps = conn
					.prepareStatement("insert into testcenter.project_user_list_table values(?,?,?,?)");
			for (int id : userIDS) {
				ps.setInt(1, pid);
				ps.setInt(2, id);
				ps.setInt(3, level);
				ps.setInt(4, 0);
				ps.addBatch();
				if ((i % 20) == 0) {
					ps.executeBatch();
				}
				i++;
			}
			ps.executeBatch();
			ps.close();

			sql.delete(0, sql.length());
			sql
					.append("insert into "
							+ "testcenter_"
							+ pid
							+ ".role_fun_group (project_id,fk_priority_id,username) values (?,?,?)");
			ps = conn.prepareStatement(sql.toString());
			for (int userid : userIDS) {
				// One row per user per role: 2 users with 3 roles give 6 rows in each schema, and
				// the user id goes into username as text.
				for (int i1 = 0; i1 < roles.length; i1++) {
					ps.setInt(1, pid);
					ps.setInt(2, roles[i1]);
					ps.setString(3, String.valueOf(userid));
					ps.addBatch();
				}
			}
			ps.executeBatch();
			ps.close();
			ps = conn.prepareStatement(
					"insert into testcenter.role_fun_group (project_id,fk_priority_id,username) values (?,?,?)");
			for (int userid : userIDS) {
				for (int i1 = 0; i1 < roles.length; i1++) {
					ps.setInt(1, pid);
					ps.setInt(2, roles[i1]);
					ps.setString(3, String.valueOf(userid));
					ps.addBatch();
				}
			}
			ps.executeBatch();
			ps.close();
			sql.delete(0, sql.length());
			conn.commit();
		} catch (SQLException sqle) {
			// The rollback discards every insert made since auto-commit was turned off, and the
			// exception is logged and rethrown, so true is returned only after a commit.
			conn.rollback();
			sqle.printStackTrace();
			logger.error(sqle.getMessage());
			throw sqle;
		} finally {
			closeResources(null, ps, conn, session);
		}
		return true;
	}

	public void copyUsersToProjectSchema(Connection conn, Integer projectId, int[] userIDS) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			List<Integer> userids = new ArrayList<Integer>(userIDS.length);
			List<Integer> mergeuserids = new ArrayList<Integer>();
			StringBuffer sql = new StringBuffer();

			String schema = "testcenter_" + projectId;
			// copy users
			sql.append("select id from " + schema + ".user_table");
			ps = conn.prepareStatement(sql.toString());
			// Ids already in the project's user_table are collected first, so they are not copied
			// a second time.
			rs = ps.executeQuery();
			while (rs.next()) {
				mergeuserids.add(rs.getInt("id"));
			}
			rs.close();
			ps.close();
			for (int i = 0; i < userIDS.length; i++) {
				// contains compares boxed Integers by value. An id given twice is kept twice: the
				// OR filter below selects its row once, while the batch further down adds one row
				// per entry.
				if (!mergeuserids.contains(userIDS[i]))
					userids.add(userIDS[i]);
			}
			// When every requested user already exists in the schema, nothing is inserted and
			// neither user table changes.
			if(userids.size()==0)
				return;
			
			StringBuffer useridListBuf=new StringBuffer();
			for (int i1=0;i1<userids.size();i1++) {
				if(i1>0)
					useridListBuf.append(" or");
				// Builds the row filter: ids 4 and 9 give " id = 4 or id = 9".
				useridListBuf.append( (" id = "+userids.get(i1)+"" ));
			}
			
			String fields = ("id,username,realname,password,email,phone,mobile,date_created,last_visit");
			fields += ",enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
			sql.delete(0, sql.length());
			sql.append("insert into " + schema + ".user_table (" + fields + ",current_project_id)");
			// Each copied user gets current_project_id set to this project's id.
			sql.append( " select " + fields + "," + projectId + " from testcenter.user_table where " + useridListBuf );
			
			ps = conn.prepareStatement(sql.toString());
			ps.executeUpdate();
			ps.close();
			sql.delete(0, sql.length());

			sql.append("insert into " + schema + ".user");
			// Each newly copied user also gets an (id, username, access_level) row in the schema's
			// user table, read from the User_Table named by describe(projectId).
			sql.append(" select id,username,access_level FROM " + describe(projectId) + ".User_Table where id = ?");
			ps = conn.prepareStatement(sql.toString());

			for (int userid : userids) {
				ps.setInt(1, userid);
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			// Only the last statement and result set are closed; the caller's connection stays
			// open and uncommitted.
			closeResources(rs, ps, null, null);
		}
	}

	public void removeProjectUsers(int[] ids, int pid) throws SQLException {
		PreparedStatement ps = null;
		Session session = null;
		Connection conn = null;
		String sql = "";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Finds the users whose role points at a priority row with access level 5. If several
			// exist, the loop keeps the last one read, and only that id is spared below.
			sql = "select r.username from testcenter_" + pid +
					".role_fun_group as r inner join " +
					"testcenter_" + pid + ".priority_table as p on " +
							" r.fk_PRIORITY_ID = p.pk_id " +
							"where p.ACCESS_LEVEL = 5";
			ps = conn.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();
			int managerId = 0;
			 while(rs.next()) {
				 managerId = rs.getInt(1);
			}
			rs.close();
			ps.close();
			StringBuffer buf = new StringBuffer();

			for (int id : ids) {
				// the project manager is never removed
				if (managerId != id) {
					if (buf.length() == 0) {
						buf.append(id);
					} else {
						buf.append(',').append(id);
					}
				}
			}
			if (buf.length() == 0) {
				// nothing left to remove
				return;
			}
			sql = "delete from testcenter_" + pid
					+ ".project_user_list_table where project_id = ? and user_id in (" + buf.toString() + ")";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, pid);
			ps.execute();
			ps = conn.prepareStatement(
					"delete from testcenter.project_user_list_table where project_id = ? and user_id in (" + buf.toString() + ")");
			ps.setInt(1, pid);
			ps.execute();

			sql = "delete from testcenter_" + pid
					+ ".role_fun_group where project_id=? and username in (" + buf.toString() + ")";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, pid);
			ps.execute();
			ps = conn.prepareStatement(
					"delete from testcenter.role_fun_group where project_id=? and username in (" + buf.toString() + ")");
			ps.setInt(1, pid);
			ps.execute();

			// All four deletes commit together; a failure rolls all of them back and rethrows.
			conn.commit();
		} catch (SQLException sqle) {
			conn.rollback();
			throw sqle;
		} finally {
			closeResources(null, ps, conn, session);
		}
	}

	public boolean updateBookMail(int pid, int[] ids, int sign)	throws SQLException {
		int err = 0;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		String sql = "";
		StringBuffer buf = new StringBuffer();
		// sign is written as is_book_mail for every listed user. For pid 7, ids {3,5} and sign 1
		// the statement reads "update testcenter_7.project_user_list_table set is_book_mail=1
		// where project_id=7 and user_id in (3,5)".
		buf.append("update testcenter_" + pid + ".project_user_list_table set is_book_mail=" + String.valueOf(sign));
		buf.append(" where project_id=" + pid + " and user_id in (");
		// ids must hold at least one id: an empty array leaves "in ()" in the SQL, which MySQL
		// rejects.
		for (int i = 0; i < ids.length; i++) {
			if (i == 0) {
				buf.append(ids[i]);
			} else {
				buf.append(",").append(ids[i]);
			}
		}
		buf.append(")");
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			stmt.execute(buf.toString());
			conn.commit();
		} finally {
			closeResources(null, stmt, conn, session);
		}

		return true;
	}

	public int addProjectCategory(String category, int pid) {

		Session session = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int result = 0;
		String sql = "";
		try {
			// Category names are matched exactly. An existing name returns 0, and so does a
			// printed SQLException.
			sql = "select project_id, category_id,user_id,category from testcenter_" + pid
					+ ".project_category_table where category = ?";
			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, category);
			rs = pstmt.executeQuery();
			if (rs.next()) {

				return result;
			} else {
				rs.close();
				pstmt.close();
				// The generated category_id is returned once the insert is committed, or 0 if the
				// driver gives no key back.
				PreparedStatement pstmt1 = connection.prepareStatement("insert into  testcenter_" + pid
						+ ".project_category_table(project_id,category) values(?,?)", Statement.RETURN_GENERATED_KEYS);
				pstmt1.setInt(1, pid);
				pstmt1.setString(2, category);
				pstmt1.executeUpdate();
				ResultSet rs1 = pstmt1.getGeneratedKeys();
				if (rs1.next()) {
					result = rs1.getInt(1);
				}
				connection.commit();
				rs1.close();
				pstmt1.close();
				connection.close();
				return result;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			if (session != null)
				session.close();
		}
		return result;
	}

	public boolean deleteCategories(int[] categoryIds, int pid)	throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		String sql = "";
		StringBuffer buf1 = new StringBuffer();
		try {
			session = openSession();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < categoryIds.length; i++) {
				if (i == 0)
					buf.append(categoryIds[i]);
				else
					buf.append(",").append(categoryIds[i]);
			}
			// The same comma-joined id list drives both the check and the delete. If any bug still
			// refers to one of the categories, false is returned and none of them is deleted.
			buf1.append("select * from testcenter_" + pid + ".bug_table where category_id in (" 	+ buf + ")");
			List bugResult = session.createSQLQuery(buf1.toString()).list();
			if (bugResult != null && bugResult.size() > 0)
				return false;
			buf1.delete(0, buf1.length());
			buf1.append("delete from testcenter_" + pid + ".project_category_table where category_id in (" + buf.toString() + ")");
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			stmt.execute(buf1.toString());
			conn.commit();
		} finally {
			closeResources(null, stmt, conn, session);
		}
		
		return true;
	}

	public boolean deleteProject(int pid) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = HibernateSessionFactory.getSession();
			Transaction tx = session.beginTransaction();
			// Only the row in the default schema's project_table is removed; the project's own
			// schema and the shared link and role rows are not touched.
			String sql = "delete from project_table where id=" + pid;
			conn = session.connection();
			stmt = conn.createStatement();
			stmt.execute(sql);
			stmt.close();
			conn.close();
			tx.commit();
		} finally {
			closeSession(session);
		}
		return true;
	}

	public void updateWorkflowOfProjects(int workflow, List pids) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Every project currently on this workflow is first moved back to workflow 1. Then
			// each listed id gets the workflow, so for workflow 4 and pids [2,5] only projects 2
			// and 5 end up on 4. Both steps commit together.
			String sql = "update project_table set workflow = 1 where workflow =?";
			ps1 = conn.prepareStatement(sql);
			ps1.setInt(1, workflow);
			ps1.execute();
			sql = "update project_table set workflow = ? where id=?";
			ps = conn.prepareStatement(sql);
			// The list is cast element by element, so it must hold Integers.
			for (Integer pid : (List<Integer>) pids) {
				ps.setInt(1, workflow);
				ps.setInt(2, pid);
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException sqle) {
			logger.error(sqle.getMessage());
			throw sqle;
		} finally {
			closeSession(session);
		}
	}

	public Vector listDistinctProjectIds(int source) throws SQLException {
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		Vector ids = new Vector();
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = "";
			// source 1 lists the distinct templeteid values of workflow; any other value lists the
			// distinct project ids in bug_table.
			if (source == 1) {
				sql = "SELECT distinct templeteid FROM workflow w";
			} else {
				sql = "select distinct project_id from bug_table";
			}
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
		} finally {
			closeResources(rs, stmt, conn, session);
		}
		return ids;
	}

	public Integer createProject(ProjectTable project, String contextPath) throws SQLException {
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		Integer projectId = null;
		// The session is opened before the try, so a failure here reaches the caller without the
		// rollback and cleanup below.
		session = openSession();
		try {
			// A project whose name or pro_code is already taken makes the method return 0, before
			// any connection work.
			Query query = session.createQuery("from ProjectTable where name =? or pro_code = ?");
			query.setString(0, project.getName());
			query.setString(1, project.getPro_code());
			List list = query.list();
			if (list != null && list.size() > 0)
				return 0;
			else {
				connection = session.connection();
				connection.setAutoCommit(false);
				// The id is left to the database as default; the setters below must keep the
				// column order that copyProjectTable lists, and getCreateDate() must be a
				// Timestamp or null for the cast.
				String sql = "insert into testcenter.project_table values(default,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				
				statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				int index = 1;
				statement.setString(index++, project.getName());
				statement.setShort(index++, project.getStatus());
				statement.setShort(index++, project.getEnabled());
				statement.setShort(index++, project.getViewState());
				statement.setShort(index++, project.getAccessMin());
				statement.setString(index++, project.getDescription());
				statement.setObject(index++, (Timestamp)project.getCreateDate());
				statement.setInt(index++, project.getWorkflow());
				statement.setString(index++, project.getPro_code());
				statement.setString(index++, project.getPro_info());
				statement.setInt(index++, project.getPro_type());
				statement.setInt(index++, project.getPro_scope());
				statement.setInt(index++, project.getPro_parent_system());
				statement.setString(index++, project.getPro_pm());
				statement.setString(index++, project.getPro_pm_phone());
				statement.setInt(index++, project.getPro_test_type());
				statement.setString(index++, project.getPro_planBeginTime());
				statement.setString(index++, project.getPro_planEndTime());
				statement.setString(index++, project.getPro_testResouce());
				statement.setString(index++, project.getPro_testManager());
				statement.setString(index++, project.getPro_tm_phone());
				statement.setString(index++, project.getPro_beginTime());
				statement.setString(index++, project.getPro_endTime());
				statement.setInt(index++, project.getPro_person_number());
				statement.setString(index++, project.getPro_req_code());
			
				statement.executeUpdate();
				rs = statement.getGeneratedKeys();
				// The generated key becomes the project id, and that id names the schema
				// testcenter_<id>.
				if (rs.next()) {
					project.setId(rs.getInt(1));
				}
				rs.close();
				statement.close();
				
				JSONObject json = new JSONObject();
				json.put("projectId", project.getId());

				projectId = project.getId();
				// users holds the project manager and the test manager, in that order; the test
				// manager may be null or empty.
				initProjectSchema(connection, projectId, 
						new String[]{project.getPro_pm(),project.getPro_testManager()}, 
										contextPath);
				projectEventSender.exportJson(json, connection);
				connection.commit();
				return project.getId();
			}
		} catch (Exception e) {
			// Rollback removes the uncommitted project row, but the schema was created, and its
			// script loaded by a separate mysql process, so dropProjectSchema removes the schema
			// and the shared row explicitly before a commit; the cause is wrapped in an
			// SQLException.
			if (connection != null)
				connection.rollback();
			dropProjectSchema(connection, projectId);
			connection.commit();
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		} finally {
			closeResources(null, null, connection, session);
		}
	}
	
	/**
	 * Runs the steps in the order they depend on: the script must create the tables before any
	 * rows are copied; copyPriorityRows returns the keys that addRoleFunGroups pairs with users;
	 * copyRolesAndUsers reads the pick lists and user rows copied earlier. users[0] must be
	 * non-null, and any failure is rethrown as an SQLException wrapping its cause.
	 */
	public void initProjectSchema(Connection connection, Integer projectId, 
								String[] users, String contextPath) throws SQLException {
		try {
			//导入数据库脚本
			importSchemaFromSql(connection, projectId, contextPath);
			//project_table与testcenter.project_table保持一致
			copyProjectTable(connection, projectId);
			//copy所选的项目成员，包括项目经理，项目管理员到项目中
			copyUserRows(connection, projectId, users);
			//把项目成员复制到project_user_list_table
			addProjectUserLinks(connection, projectId, users);
			//首先复制管理员的权限，然后根据选择的用户创建相应权限
			String[] priorityIds = null;
			// Index 0 holds the key of the copied manager priority; index 1 stays null unless
			// users[1] is present and differs from users[0].
			priorityIds = copyPriorityRows(connection, projectId, users);
			//选择的用户与权限做关联
			addRoleFunGroups(connection, projectId, priorityIds, users);
			//复制通用配置表到项目配置表中
			copyTxPickLists(connection, projectId);
			//copy roles and users into the project schema
			copyRolesAndUsers(connection, projectId);
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}
	
	public void dropProjectSchema(Connection connection, Integer projectId) throws SQLException {
		Statement statement = connection.createStatement();
		String schemaName = "testcenter_" + projectId;
		// Drops the whole project schema if it exists and then deletes the project's row from
		// testcenter.project_table, using the caller's connection without committing.
		statement.executeUpdate("drop database if exists " + schemaName);
		statement.close();
		deleteProjectRecord(connection, projectId);
	}
	
	public void deleteProjectRecord(Connection connection, Integer projectId) throws SQLException {
		Statement statement = connection.createStatement();
		statement.executeUpdate("delete from testcenter.project_table where id = " + projectId);
		statement.close();
	}
	
	public void importSchemaFromSql(Connection connection, Integer projectId, String contextPath) throws Exception {
		Statement statement = connection.createStatement();
		String schemaName = "testcenter_" + projectId;
		StringBuffer command = new StringBuffer();
		try {	
			// An existing schema with the same name is dropped first, so the import always starts
			// from empty tables.
			statement.execute("DROP DATABASE IF EXISTS "+schemaName);
			statement.executeUpdate("CREATE DATABASE IF NOT EXISTS " + schemaName + " CHARSET=gb2312;");
			statement.close();
			System.out.println("数据库创建完成!");
			// config is read as host, user and password, in that order.
			String[] config = getDbConnectionInfo();
			String host = config[0];
			String user = config[1];
			String password = config[2];
			// contextPath is the web application's root, with or without a closing separator
			// (Tomcat's getRealPath("/") ends with one, Jetty's does not).
			String sqlPath = new File(contextPath, "TC_blank.sql").getPath();
			
			File sqlFile = new File(sqlPath);
			
			
			if(!sqlFile.exists())
				throw new Exception("未找到数据文件");
			
			command.append("mysql");
			// config[0] is host:port
			String[] hostPort = host.split(":");
			command.append(" -h" + hostPort[0]);
			if (hostPort.length > 1)
				command.append(" -P" + hostPort[1]);
			command.append(" -u" + user);
			command.append(" -p" + password);
			// The input redirect "<" only works inside a shell, so the whole mysql command is
			// passed to the shell as a single argument.
			command.append(" "+schemaName+"<");
			command.append("\"" + sqlPath + "\"");			
			
			// The mysql command-line client loads the script through the command shell named by
			// the hibernate.cfg.xml property "sql.import.shell" (default "cmd /c").
			String shell = HibernateSessionFactory.getConfiguration().getProperties()
					.getProperty("sql.import.shell", "cmd /c");
			// The shell setting is split on whitespace: "cmd /c" gives ["cmd", "/c", command] and
			// "/bin/sh -c" gives ["/bin/sh", "-c", command].
			List<String> shellCommand = new ArrayList<String>(Arrays.asList(shell.trim().split("\\s+")));
			shellCommand.add(command.toString());
			Process process = Runtime.getRuntime().exec(shellCommand.toArray(new String[0]));
			
			System.out.println("数据导入中......");
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String temp = null;
			// Any line on the client's error stream, a warning included, is thrown as the failure;
			// standard output is not read, and the exit code is not checked after waitFor.
			if((temp = br.readLine()) != null) {
				throw new Exception(temp);
			}
			process.waitFor();
			System.out.println("数据导入完成!");
		} catch(Exception e) {
			System.out.println("数据库创建失败!");
			// the password is masked before the command is printed
			System.out.println(command.toString().replaceAll(" -p\\S*", " -p******"));
			throw e;
		} finally {
			closeResources(null, statement, null, null);
		}
	}
	
	public String[] readDatabaseConfig(String contextPath) throws Exception {
		String[] databaseConfig = new String[3];
		// The configuration is read from WEB-INF/classes under the given root.
		String filePath = new File(contextPath, "WEB-INF/classes/hibernate.cfg.xml").getPath();
		SAXBuilder sb = new SAXBuilder();
		try {
			Document doc = sb.build(new File(filePath));
			Element root = doc.getRootElement();
			Element session = root.getChild("session-factory");
			List propertyElements = session.getChildren();
			for(Element pro : (List<Element>) propertyElements) {
				if(pro.getAttribute("name") != null 
						&& "connection.url".equals(pro.getAttribute("name").getValue())) {
					databaseConfig[0] = pro.getTextTrim().split("/")[2].trim();
				}
				
				if(pro.getAttribute("name") != null 
						&& "connection.username".equals(pro.getAttribute("name").getValue())) {
					databaseConfig[1] = pro.getTextTrim();
				}
				
				if(pro.getAttribute("name") != null 
						&& "connection.password".equals(pro.getAttribute("name").getValue())) {
					databaseConfig[2] = pro.getTextTrim();
				}
			}
			
			
		} catch (Exception e) {
			throw e;
		}
		return databaseConfig;
	}
	
	//测试
	public static void main(String[] args) {
		// Prints the host and port part found in the configuration under the given root.
		ProjectDao dao = new ProjectDao();
		try {
		   // the web application's root (ending with a separator): the first argument, else the working directory
		   String[] cn = dao.readDatabaseConfig(args.length > 0 ? args[0] : "./");
		   if(cn != null)
			   System.out.println(cn[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void copyProjectTable(Connection connection, Integer projectId) throws SQLException {
		Statement statement = connection.createStatement();
		String target = "testcenter_" + projectId + ".project_table";
		String source = "testcenter.project_table";
		
		StringBuffer fields = new StringBuffer("id,name,status,enabled,view_state,access_min,description,createDate,workflow,");
		fields.append("pro_code,pro_info,pro_type,pro_scope,pro_parent_system,pro_pm,");
		fields.append("pro_pm_phone,pro_test_type,pro_planBeginTime,pro_planEndTime,");
		fields.append("pro_testResouce,pro_testManager,pro_tm_phone,pro_beginTime,pro_endTime,");
		fields.append("pro_person_number,pro_req_code");
		
		StringBuffer insertSql = new StringBuffer("insert into " + target + "(");
		insertSql.append(fields);
		
		// Copies the single row with this id from the shared project_table into the project
		// schema, using the same column list on both sides so positions line up.
		insertSql.append(") select " + fields + " from " + source + " where id = " + projectId);
		
		statement.execute(insertSql.toString());
		statement.close();
	}
	
	public void copyUserRows(Connection connection, Integer projectId, String[] users) throws SQLException {
		String schemaName = "testcenter_" + projectId;
		//copy the project manager and test manager to project
		String fields = "id,username,realname,password,email,phone,mobile,date_created,last_visit";
		fields += ",enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
		
		// Each copied user gets current_project_id set to this project. The ids arrive as strings
		// and are compared with the numeric id column.
		PreparedStatement statement = connection.prepareStatement("insert into " + schemaName + ".user_table(" + fields + ",current_project_id" + ")" +
							" select " + fields + "," + projectId + " from testcenter.user_table where id = ?");
		statement.setString(1, users[0]);
		statement.execute();
		
		// The test manager is copied only when given, non-empty and different from the manager.
		// users[0] must not be null, because equals is called on it.
		if(users[1] != null && !"".equals(users[1]) && !users[0].equals(users[1])) {
			statement.setString(1, users[1]);
			statement.execute();
		}
		statement.close();
	}
	
	public void addProjectUserLinks(Connection connection, Integer projectId, String[] users) throws SQLException {
		String schemaName = "testcenter_" + projectId;
		//add link for project manager and test manager
		PreparedStatement statement = connection.prepareStatement("insert into " + schemaName + ".project_user_list_table(project_id,user_id,access_level,is_book_mail) " +
							"value(" + projectId + ",?,?,0)");
		PreparedStatement statement1 = connection.prepareStatement("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail) " +
				"value(" + projectId + ",?,?,0)");
		
		statement.setString(1, users[0]);
		statement.setInt(2, 5);
		statement.execute();
		statement1.setString(1, users[0]);
		statement1.setInt(2, 5);
		statement1.execute();
		
		if(users[1] != null && !"".equals(users[1]) && !users[0].equals(users[1])) {
			statement.setString(1, users[1]);
			statement.setInt(2, 2);
			statement.execute();
			statement1.setString(1, users[1]);
			statement1.setInt(2, 2);
			statement1.execute();
		}
		
		statement.close();
		statement1.close();
	}
	
	public String[] copyPriorityRows(Connection connection, Integer projectId, String[] users) throws SQLException {
		String[] returnStrs = new String[2];
		Statement statement = connection.createStatement();
		String schemaName = "testcenter_" + projectId;
		//复制一条管理员权限
		statement.executeUpdate("insert into " + schemaName + ".priority_table"+
				" SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,"+
				"access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6", Statement.RETURN_GENERATED_KEYS);
		ResultSet rs = statement.getGeneratedKeys();
		if(rs.next())
			returnStrs[0] = rs.getObject(1).toString();
		
		// The same row is also added to the shared table under this project's id; its key is not
		// kept, so addRoleFunGroups uses the project-schema keys in both schemas.
		statement.executeUpdate("insert into testcenter.priority_table" +
				" SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,"+
		"access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6");
		
		if(users[1] != null && !"".equals(users[1]) && !users[0].equals(users[1])) {
			// For a distinct test manager the shared row with pk_id 3 is copied the same way, and
			// its project-schema key goes into index 1.
			statement.executeUpdate("insert into " + schemaName + ".priority_table"+
					" SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,"+
					"access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=3", Statement.RETURN_GENERATED_KEYS);
			rs = statement.getGeneratedKeys();
			if(rs.next())
				returnStrs[1] = rs.getObject(1).toString();
			
			statement.executeUpdate("insert into testcenter.priority_table" +
					" SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,"+
			"access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=3");
		}
		
		statement.close();
		
		
		return returnStrs;
	}
	
	public void addRoleFunGroups(Connection connection, Integer projectId, String[] priorityIds, 
							 String[] users) throws SQLException {
		String schemaName = "testcenter_" + projectId;
		PreparedStatement statement = connection.prepareStatement("insert into " + schemaName + ".role_fun_group (project_id,fk_priority_id,username) " +
							"values (" + projectId + ",?,?)");
		PreparedStatement statement1 = connection.prepareStatement("insert into testcenter.role_fun_group (project_id,fk_priority_id,username) " +
				"values (" + projectId + ",?,?)");
		// users[i] is paired with priorityIds[i]. The condition below matches copyPriorityRows, so
		// priorityIds[1] is set whenever it is used.
		statement.setString(1, priorityIds[0]);
		statement.setString(2, users[0]);
		statement.execute();
		statement1.setString(1, priorityIds[0]);
		statement1.setString(2, users[0]);
		statement1.execute();
		
		if(users[1] != null && !"".equals(users[1]) && !users[0].equals(users[1])) {
			statement.setString(1, priorityIds[1]);
			statement.setString(2, users[1]);
			statement.execute();
			statement1.setString(1, priorityIds[1]);
			statement1.setString(2, users[1]);
			statement1.execute();
		}
		statement.close();
		statement1.close();
	}
	
	public void copyTxPickLists(Connection connection, Integer projectId) throws SQLException {
		Statement statement = connection.createStatement();
		String schemaName = "testcenter_" + projectId;
		// Copies all rows of both shared pick-list tables into the project schema; the memo rows
		// keep their pk_id and project_id values.
		statement.execute("insert into " + schemaName + ".tx_pklist (txcode,fldname,plname,type)" +
							" select txcode,fldname,plname,type from testcenter.tx_pklist");
		
		String fields = "plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		statement.execute("insert into " + schemaName + ".tx_pklistmemo (" + fields + ") select " + fields + 
							" from testcenter.tx_pklistmemo");
		statement.close();
	}
	
	public void copyRolesAndUsers(Connection connection, Integer projectId) throws SQLException{
		
		Statement statement = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			statement = connection.createStatement();
			String fromTableName = null;
			//copy roles and users into the project's schema
			String schemaName = "testcenter_"+projectId;
			
			// Roles are the memo entries listed under 'user_table_access_level' (index and
			// description), and the user rows are id, username and access level from the schema's
			// User_Table, so copyTxPickLists and copyUserRows must run first.
			statement.execute("insert into " + schemaName + ".sw_role " +
					"select tx_index,tx_desc FROM "+schemaName+".tx_pklistmemo pk where pk.plname = 'user_table_access_level'");
			statement.execute("insert into " + schemaName + ".user select id,username,access_level FROM "+schemaName+".User_Table");
			statement.close();
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * 
	 * @param contextPath
	 *            : String,项目的根路径
	 * @return list of maps with the keys name, value and data
	 * @throws Exception
	 */
	public List readProjectDatabaseModules(String contextPath) throws Exception {
		// A missing file raises an Exception with no message.
		String path = new File(contextPath, "WEB-INF/project/project_database_module.xml").getPath();
		if (!new File(path).exists()) {
			throw new Exception();
		}
		List modules = new ArrayList();
		SAXBuilder builder = new SAXBuilder();
		Document doc = builder.build(path);
		Element root = doc.getRootElement();
		List moduleList = root.getChildren();
		int size = 0;
		if (moduleList != null) {
			size = moduleList.size();
		}
		for (int i = 0; i < size; i++) {
			Element module = (Element) moduleList.get(i);
			Map map = new HashMap();
			map.put("name", module.getAttributeValue("name"));
			// Each child of the root becomes a map, so each module must have a column child;
			// getChild returns null otherwise and the call fails.
			map.put("value", module.getChild("column").getText());
			Element data = module.getChild("data");
			if (data != null) {
				map.put("data", data.getText());
			} else {
				// the config of a module may not include <data> element
				map.put("data", "");
			}
			modules.add(map);
		}
		return modules;
	}

	public Integer updateProjectAndSchema(ProjectTable project, Integer projectId) throws SQLException {
		Session session = null;
		Connection connection = null;
		PreparedStatement stmt = null;
		Integer[] oldManager = new Integer[2];//旧的管理者
		Integer[] newManager = new Integer[2];
		try {
			session = openSession();
			List list = session
					.createQuery(
							"from ProjectTable where id<>? and name =?").setInteger(0, project.getId()).setString(1, project.getName())
									.list();
			// Another project with the same name makes the method return 0 and nothing is changed.
			if (list != null && list.size() > 0) {
				return 0;
			} else {
				ProjectTable p = (ProjectTable) session.load(ProjectTable.class, project.getId());
					//old manager
				oldManager[0] = Integer.parseInt(p.getPro_pm());
				if(p.getPro_testManager() != null && !"".equals(p.getPro_testManager()))
					oldManager[1] = Integer.parseInt(p.getPro_testManager());
				
				p.setName(project.getName());
				p.setEnabled(project.getEnabled());
				p.setDescription(project.getDescription());
				p.setStatus(project.getStatus());
				p.setPro_code(project.getPro_code());
				p.setPro_info(project.getPro_info());
				p.setPro_type(project.getPro_type());
				p.setPro_scope(project.getPro_scope());
				p.setPro_parent_system(project.getPro_parent_system());
				p.setPro_pm(project.getPro_pm());
				p.setPro_pm_phone(project.getPro_pm_phone());
				p.setPro_test_type(project.getPro_test_type());
				p.setPro_planBeginTime(project.getPro_planBeginTime());
				p.setPro_planEndTime(project.getPro_planEndTime());
				p.setPro_testResouce(project.getPro_testResouce());
				p.setPro_testManager(project.getPro_testManager());

				p.setPro_tm_phone(project.getPro_tm_phone());
				p.setPro_beginTime(project.getPro_beginTime());
				p.setPro_endTime(project.getPro_endTime());
				p.setPro_person_number(project.getPro_person_number());
				p.setPro_req_code(project.getPro_req_code());
				
				//new manager 
				newManager[0] = Integer.parseInt(project.getPro_pm());
				if(project.getPro_testManager() != null && !"".equals(project.getPro_testManager()))
					newManager[1] = Integer.parseInt(project.getPro_testManager());
				
				// The setters above only fill p; the values written come from p through the two
				// JDBC updates below, which share one uncommitted connection.
				connection = session.connection();
				connection.setAutoCommit(false);
				String sql = "update project_table set name = ?,enabled = ?,description = ?,"
						+ "status = ?,pro_code = ?,pro_info = ?,pro_type = ?,pro_scope = ?,"
						+ "pro_parent_system = ?,pro_pm = ?,pro_pm_phone = ?,pro_test_type = ?,"
						+ "pro_planBeginTime = ?,pro_planEndTime = ?,pro_testResouce = ?,"
						+ "pro_testManager = ?,pro_tm_phone = ?,pro_beginTime = ?,"
						+ "pro_endTime = ?,pro_person_number = ?,pro_req_code = ? where id = ?";
				stmt = connection.prepareStatement(sql);
				
				int index = 1;
				stmt.setString(index++, p.getName());
				stmt.setInt(index++, p.getEnabled().shortValue());
				stmt.setString(index++, p.getDescription());
				stmt.setInt(index++, p.getStatus().shortValue());
				stmt.setString(index++, p.getPro_code());
				stmt.setString(index++, p.getPro_info());
				stmt.setInt(index++, p.getPro_type());
				stmt.setInt(index++, p.getPro_scope());
				stmt.setInt(index++, p.getPro_parent_system());
				stmt.setString(index++, p.getPro_pm());
				stmt.setString(index++, p.getPro_pm_phone());
				stmt.setInt(index++, p.getPro_test_type());
				stmt.setString(index++, p.getPro_planBeginTime());
				stmt.setString(index++, p.getPro_planEndTime());
				stmt.setString(index++, p.getPro_testResouce());
				stmt.setString(index++, p.getPro_testManager());
				stmt.setString(index++, p.getPro_tm_phone());
				stmt.setString(index++, p.getPro_beginTime());
				stmt.setString(index++, p.getPro_endTime());
				stmt.setInt(index++, p.getPro_person_number());
				stmt.setString(index++, p.getPro_req_code());
				stmt.setInt(index++, p.getId());
				
				stmt.executeUpdate();
				
				//project schema update
				stmt = connection.prepareStatement("update testcenter_"+projectId+".project_table set name = ?,enabled = ?,description = ?,"
						+ "status = ?,pro_code = ?,pro_info = ?,pro_type = ?,pro_scope = ?,"
						+ "pro_parent_system = ?,pro_pm = ?,pro_pm_phone = ?,pro_test_type = ?,"
						+ "pro_planBeginTime = ?,pro_planEndTime = ?,pro_testResouce = ?,"
						+ "pro_testManager = ?,pro_tm_phone = ?,pro_beginTime = ?,"
						+ "pro_endTime = ?,pro_person_number = ?,pro_req_code = ?");
				
				int index1 = 1;
				stmt.setString(index1++, p.getName());
				stmt.setInt(index1++, p.getEnabled().shortValue());
				stmt.setString(index1++, p.getDescription());
				stmt.setInt(index1++, p.getStatus().shortValue());
				stmt.setString(index1++, p.getPro_code());
				stmt.setString(index1++, p.getPro_info());
				stmt.setInt(index1++, p.getPro_type());
				stmt.setInt(index1++, p.getPro_scope());
				stmt.setInt(index1++, p.getPro_parent_system());
				stmt.setString(index1++, p.getPro_pm());
				stmt.setString(index1++, p.getPro_pm_phone());
				stmt.setInt(index1++, p.getPro_test_type());
				stmt.setString(index1++, p.getPro_planBeginTime());
				stmt.setString(index1++, p.getPro_planEndTime());
				stmt.setString(index1++, p.getPro_testResouce());
				stmt.setString(index1++, p.getPro_testManager());
				stmt.setString(index1++, p.getPro_tm_phone());
				stmt.setString(index1++, p.getPro_beginTime());
				stmt.setString(index1++, p.getPro_endTime());
				stmt.setInt(index1++, p.getPro_person_number());
				stmt.setString(index1++, p.getPro_req_code());
				
				stmt.executeUpdate();
				
				// Enabled value 2 moves users whose current project is this one to -1, in both
				// user tables.
				if(project.getEnabled().shortValue()==2) {
					resetCurrentProject(connection, projectId);
				}
				//如果新的管理者不再项目当中就添加到项目中
				addMissingUsers(connection, projectId, newManager);
				//移除旧的项目成员 
				deleteProjectUserLinks(connection, projectId, oldManager, newManager);
				//移除旧的管理权限
				deleteRoleFunGroups(connection, projectId, oldManager, newManager);
				//建立和新用户之间的关系
				insertProjectUsers(connection, projectId, newManager);
				//建立权限
				insertRoleFunGroups(connection, projectId, newManager);
				
				connection.commit();
			}
		} catch (Exception e) {
			if (connection != null)
				connection.rollback();
			e.printStackTrace(); 
			throw new SQLException();
		}finally {
			if(connection != null) {
				connection.close();
			}
			closeSession(session);
		}
		return 1;
	}
	
	public void resetCurrentProject(Connection connection, Integer projectId) throws SQLException {
		// The table name has no prefix, so this update runs against the connection's default
		// schema before the project's own user_table.
		PreparedStatement ps = connection.prepareStatement("update user_table set current_project_id = -1 where current_project_id = ?");
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
		ps = connection.prepareStatement("update testcenter_"+projectId+".user_table set current_project_id = -1 where current_project_id = ?");
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
	}
	
	public void addMissingUsers(Connection connection, Integer projectId, Integer[] users) throws SQLException {
		List<Integer> totalUserIds = new ArrayList<Integer>();
		totalUserIds.add(users[0]);//project manager
		// Lists the manager and, when distinct, the test manager. A null test manager puts "id =
		// null" into the filter below, which matches no row.
		if(users[1] != null && !users[1].equals(users[0]))
			totalUserIds.add(users[1]);//test manager
		String schemaName = "testcenter_" + projectId;
		PreparedStatement ps = connection.prepareStatement("select id from " + schemaName + ".user_table where id = " +
					users[0] + " or id = " + users[1]);
		ResultSet rs = ps.executeQuery();
		
		List<Integer> userIds = new ArrayList<Integer>();
		while(rs.next()) {
			for(Integer i : totalUserIds) {
				// Both sides compare by value: getInt returns an int and i is unboxed.
				if(rs.getInt(1) == i)
					userIds.add(i);
			}
		}
		
		for(Integer i : userIds) {
			// i is an Integer, so remove(Object) drops that id rather than the element at index i.
			// With users {4, 9} and 4 already in the schema, only 9 is inserted.
			totalUserIds.remove(i);
		}
		
		if(totalUserIds.size() > 0) {
			String fields = "id,username,realname,password,email,phone,mobile,date_created,last_visit";
			fields += ",enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
			
			ps = connection.prepareStatement("insert into " + schemaName + ".user_table(" + fields + ",current_project_id" + ")" +
											" select " + fields + "," + projectId + " from testcenter.user_table where id = ?");
			
			for(Integer i : totalUserIds) {
				ps.setInt(1, i);
				ps.addBatch();
			}
			
			ps.executeBatch();
		}
		
		
	}
	
	public void deleteProjectUserLinks(Connection connection, Integer projectId, Integer[] oldManager, 
							Integer[] newManager) throws SQLException {
		// Up to four ids, old and new manager and test manager; a repeated id simply deletes
		// again. The project schema deletes by user alone, while the shared table also filters on
		// the project.
		List<Integer> users = new ArrayList<Integer>(4);
		users.add(oldManager[0]);
		if(oldManager[1] != null) {
			users.add(oldManager[1]);
		}
		users.add(newManager[0]);
		if(newManager[1] != null)
			users.add(newManager[1]);
		
		PreparedStatement ps = null;
		ps = connection.prepareStatement("delete from testcenter_" + projectId + ".project_user_list_table " +
										 "where user_id = ?");
		for(Integer i : users) {
			ps.setInt(1, i);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		
		ps = connection.prepareStatement("delete from testcenter.project_user_list_table " +
										 "where user_id = ? and project_id = ?");
		for(Integer i : users) {
			ps.setInt(1, i);
			ps.setInt(2, projectId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	
	public void deleteRoleFunGroups(Connection connection, Integer projectId, Integer[] oldManager,
									Integer[] newManager) throws SQLException {
		// Same id list as deleteProjectUserLinks; the userName column is matched against the
		// numeric user id.
		List<Integer> users = new ArrayList<Integer>(4);
		users.add(oldManager[0]);
		if(oldManager[1] != null) {
			users.add(oldManager[1]);
		}
		users.add(newManager[0]);
		if(newManager[1] != null)
			users.add(newManager[1]);
		
		PreparedStatement ps = null;
		ps = connection.prepareStatement("delete from testcenter_" + projectId + ".role_fun_group " +
										 "where userName = ?");
		for(Integer i : users) {
			ps.setInt(1, i);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		
		ps = connection.prepareStatement("delete from testcenter.role_fun_group " +
										 "where userName = ? and project_id = ?");
		for(Integer i : users) {
			ps.setInt(1, i);
			ps.setInt(2, projectId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	
	public void insertProjectUsers(Connection connection, Integer projectId, Integer[] users) throws SQLException {
		PreparedStatement ps = null;
		// The manager gets access level 5 and the test manager 2; only the manager is inserted
		// when there is no distinct test manager. Values go in column order: project, user, level,
		// is_book_mail 0.
		Integer[] levels = {5, 2};
		int numTotalUsers = 2;
		if(users[1] == null || users[0].equals(users[1]))
			numTotalUsers = 1;
		ps = connection.prepareStatement("insert into testcenter_" + projectId + 
										 ".project_user_list_table values(?,?,?,?)");
		for(int i = 0; i < numTotalUsers; i++) {
			ps.setInt(1, projectId);
			ps.setInt(2, users[i]);
			ps.setInt(3, levels[i]);
			ps.setInt(4, 0);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		
		ps = connection.prepareStatement("insert into testcenter.project_user_list_table values(?,?,?,?)");
		for(int i = 0; i < numTotalUsers; i++) {
			ps.setInt(1, projectId);
			ps.setInt(2, users[i]);
			ps.setInt(3, levels[i]);
			ps.setInt(4, 0);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	
	public void insertRoleFunGroups(Connection connection, Integer projectId, 
			   Integer[] users) throws SQLException {
		PreparedStatement ps = null;
		// Priority id 1 goes to users[0] and 2 to users[1]; the first column takes its default.
		int[] priorityIds = {1, 2};
		int numTotalUsers = 2;
		if(users[1] == null || users[0].equals(users[1]))
			numTotalUsers = 1;
		ps = connection.prepareStatement("insert into testcenter_" + projectId + 
				".role_fun_group values(default,?,?,?)");
		for(int i = 0; i < numTotalUsers; i++) {
			ps.setInt(1, projectId);
			ps.setInt(2, priorityIds[i]);
			ps.setInt(3, users[i]);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		
		ps = connection.prepareStatement("insert into testcenter.role_fun_group values(default,?,?,?)");
		for(int i = 0; i < numTotalUsers; i++) {
			ps.setInt(1, projectId);
			ps.setInt(2, priorityIds[i]);
			ps.setInt(3, users[i]);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	
	/**
	 * 判断项目编码是否重复
	 * @param project_code
	 * @return true为存在，false为不存在
	 */
	public boolean isProjectCodeExists(String project_code) {
		// Compares pro_code exactly through HQL; true as soon as any project carries the code.
		String q="FROM ProjectTable p WHERE p.pro_code=?";
		Session session = null;
		try {
			 session = openSession();
			List list=session.createQuery(q).setString(0, project_code).list();
			if(list!=null&&list.size()>0)return true;
			return false;
		}finally{
			closeSession(session);
		}
	}
	
	public ProjectTable loadProject(Integer projectId,String language){
		Session session = null;
		ProjectTable project = null;
		 try {
			 session = openSession();
			 // Returns null when no project has the id, and also after a printed exception.
			 project = (ProjectTable)session.get(ProjectTable.class, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(session);
		}
		return project;
	}

	/**
	 * 设置项目的流程表
	 * @param projectId
	 * @param workflowId
	 * @throws SQLException
	 */
	public void setWorkflow(Integer projectId,Integer workflowId) throws SQLException {
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		String schemaName = describe(projectId);
		try {
			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			// The default schema's project_table and the one named by describe(projectId) are
			// updated together and commit or roll back as one.
			statement = connection.prepareStatement("update project_table set workflow = ? where id = ?");
			statement.setInt(1, workflowId);
			statement.setInt(2, projectId);
			statement.execute();
			statement = connection.prepareStatement("update "+schemaName+".project_table set workflow = ? where id = ?");
			statement.setInt(1, workflowId);
			statement.setInt(2, projectId);
			statement.execute();
			connection.commit();
		}catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			closeResources(null, statement, connection, session);
		}
	}
	
	public void copyTxTables(Session session, Integer projectId) throws SQLException {
		Connection connection = session.connection();
		Statement statement = connection.createStatement();
		String schemaName = "testcenter_" + projectId;
		// Same copy as copyTxPickLists, but it takes a Session and closes the session's connection
		// at the end, so the caller must not use that connection afterwards.
		statement.execute("insert into " + schemaName + ".tx_pklist (txcode,fldname,plname,type)" +
				" select txcode,fldname,plname,type from testcenter.tx_pklist");

		String fields = "plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		statement.execute("insert into " + schemaName + ".tx_pklistmemo (" + fields + ") select " + fields + 
				" from testcenter.tx_pklistmemo");
		statement.close();
		connection.close();
	}
}
