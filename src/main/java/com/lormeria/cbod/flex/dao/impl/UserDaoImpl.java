/*
 * Manages user accounts through Hibernate: counting and paging users, checking for a duplicate
 * login name, saving and updating accounts, deleting accounts, resetting a password, and listing
 * deleted users who have login history. Passwords are encrypted by CommonUtils.encrypt with the
 * user id as its second input. deleteUser and the private reloadUserDefinitions work in a session
 * handed to them; every other method opens its own session and closes it in finally. updateUser
 * also copies the account into a per-project user_table through raw JDBC and removes the user's
 * Role_Fun_Group rows for one project. Multi-user deletion goes through buildUserNames, which
 * calls deleteUser for each id.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.RoleFunGroup;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.UserTableService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;

public class UserDaoImpl extends TestDao implements UserTableService{
	
	/**
	 * Logs failure messages before insertUser and updateUser rethrow.
	 */
	Logger logger = Logger.getLogger(UserDaoImpl.class);
	/**
	 * 获取User总数（access_level为7的用户除外）
	 * @param projectId
	 */
	public Integer getUserId(int projectId)throws SQLException{
			Session session = null;
			try {
				session = HibernateSessionFactory.getSession();
				// Counts every UserTable row whose access_level is not 7; listUsers treats 7 as
				// the public level.
				return (Integer)session.createQuery("select count(*) from UserTable where access_level <>7").uniqueResult();
			} finally {
				closeSession(session);
			}
	}

	public List listUsers(int page, int pageSize, int isShowPublic) throws SQLException {
		List list = Collections.emptyList();
		Session session = null;
		try {
			session = openSession();
			// page is 1-based: page 3 with pageSize 20 gives firstPos 40, which is rows 41 to 60
			// in id order.
			int firstPos = (page - 1) * pageSize;
			int pageRecords = pageSize;
			
			String hql = "from UserTable u";
			if(isShowPublic == 1){
				hql = hql.concat(" where accessLevel <> 7");//access_level 等于7时为public，需排除掉public用户
			}else{
				hql = hql.concat(" where accessLevel = 7");
			}
			Query q = session.createQuery(hql.concat(" order by id"));
			// Only the non-public listing (isShowPublic 1) is paged. Any other value returns every
			// public user (accessLevel 7) at once and ignores page and pageSize.
			if(isShowPublic == 1){
				list = q.setFirstResult(firstPos)
					.setMaxResults(pageRecords).list();
			}else{
				list = q.list();
			}
		} finally {
			closeSession(session);
		}
		return list;
	}
	
	/**
	 * 检测是否有其他用户使用相同的登陆名
	 * @param username
	 * @param id
	 * @return 存在同名用户时返回true
	 * @throws SQLException
	 */

	public boolean checkUserPassword(String username,int id) throws SQLException {
		Session session = null;
		try {
			session = openSession();
			// Looks for other users (different id) with the same username, so a user keeping their
			// own name is not a duplicate. Returns true if any exist.
			String queryString = "from UserTable user where user.username=? and user.id<>?";
			Query queryUser = session.createQuery(queryString);
			queryUser.setString(0, username);
			queryUser.setInteger(1, id);
			if (queryUser.list().size() <= 0 ) {
				return false;
			}
		} finally {
			closeSession(session);
		}
		return true;
	}
	
	/**
	 * 保存用户信息
	 * @param user
	 * @return int
	 * @throws Exception
	 */

	public int insertUser(UserTable user) throws Exception {
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();

			// A null id marks a new user. The user is saved first so Hibernate assigns the id,
			// which encrypt needs. The encrypted password is then stored with an update in the
			// same transaction.
			if (user.getId() == null) {
				session.save(user);
				user.setPassword(CommonUtils.encrypt(user.getPassword(), user.getId()));
				session.update(user);
			} else {
				// For an existing user, only username, password, realname, email, access level and
				// last visit are copied. The given password is encrypted here on every save, so it
				// must arrive unencrypted.
				UserTable mUser = (UserTable) session.load(UserTable.class,
						user.getId());
				mUser.setUsername(user.getUsername());
				mUser.setPassword(CommonUtils.encrypt(user.getPassword(), user.getId()));
				mUser.setRealname(user.getRealname());
				mUser.setEmail(user.getEmail());
				mUser.setAccessLevel(user.getAccessLevel());
				mUser.setLastVisit(user.getLastVisit());
				session.update(mUser);
			}
			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(session);
		}
		// For a new user, this is the id that save assigned.
		return user.getId();
	}
	
	/**
	 * 修改用户信息
	 * @param user
	 * @param roleGroupProjectId
	 * @throws Exception
	 */

	public void updateUser(UserTable user,int roleGroupProjectId) throws Exception{
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();
			
			// Unlike insertUser, this path also copies enabled.
			UserTable mUser = (UserTable) session.load(UserTable.class, user.getId());
			mUser.setUsername(user.getUsername());
			mUser.setEnabled(user.getEnabled());
			mUser.setPassword(CommonUtils.encrypt(user.getPassword(), user.getId()));
			mUser.setRealname(user.getRealname());
			mUser.setEmail(user.getEmail());
			mUser.setAccessLevel(user.getAccessLevel());
			mUser.setLastVisit(user.getLastVisit());
			session.update(mUser);
			
			// 同步更新当前项目下user_table中的用户记录
			if (mUser.getCurrentProjectId() != -1) {
				String sql = "update " + describe(mUser.getCurrentProjectId()) 
					+ ".user_table set username=?,realname=?,password=?,email=?,phone=?,mobile=?,date_created=?,last_visit=?,enabled=?," 
					+ "protected=?,access_level=?,login_count=?,lost_password_request_count=?,failed_login_count=?,current_project_id=? where id=?";
				Connection con = session.connection();
				PreparedStatement pstmt = con.prepareStatement(sql);
				pstmt.setString(1, mUser.getUsername());
				pstmt.setString(2, mUser.getRealname());
				pstmt.setString(3, mUser.getPassword());
				pstmt.setString(4, mUser.getEmail());
				pstmt.setString(5, mUser.getPhone());
				pstmt.setString(6, mUser.getMobile());
				// Dates are bound as their toString text. A null creation or last-visit date
				// throws NullPointerException here, and the catch then rolls back.
				pstmt.setString(7, mUser.getDateCreated().toString());
				pstmt.setString(8, mUser.getLastVisit().toString());
				pstmt.setShort(9, mUser.getEnabled());
				pstmt.setShort(10, mUser.getProtected_());
				pstmt.setShort(11, mUser.getAccessLevel());
				pstmt.setInt(12, mUser.getLoginCount());
				pstmt.setShort(13, mUser.getLostPasswordRequestCount());
				pstmt.setShort(14, mUser.getFailedLoginCount());
				pstmt.setInt(15, mUser.getCurrentProjectId());
				pstmt.setInt(16, mUser.getId());
				pstmt.executeUpdate();
				con.commit();
			}
			
			// 更新完用户信息的同时删除用户在该项目下的所有角色
			List<RoleFunGroup> rfgList = null;
			// The username is looked up from user_table by id. Every Role_Fun_Group row for that
			// name in roleGroupProjectId is deleted through the session, so these deletes commit
			// or roll back with the Hibernate transaction.
			rfgList = session
					.createSQLQuery(
							"select * from Role_Fun_Group where project_id=? and username = (select username from user_table where id=?)")
					.addEntity(RoleFunGroup.class)
					.setInteger(0, roleGroupProjectId)
					.setInteger(1, user.getId()).list();
			for (RoleFunGroup rfg : rfgList) {
				session.delete(rfg);
			}
			
			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(session);
		}
		
	}
	
	/**
	 * Rebuilds the Engine's user list from all UserTable rows. Each row becomes a UserEntry
	 * carrying id, username and access level as roleid, and the old definitions are cleared before
	 * the import. A null access level throws NullPointerException before the engine is touched.
	 */
	private void reloadUserDefinitions(Session sess) throws SQLException {
		List<UserTable> list = null;
		Set<Engine.UserEntry> userEntrys = new HashSet<Engine.UserEntry>();
		list = (List<UserTable>)sess.createQuery("from UserTable u").list();
		Engine.UserEntry ue = null;
		for(UserTable ut:list) {
			ue = new Engine.UserEntry();
			ue.userid = ut.getId();
			ue.name = ut.getUsername();
			ue.roleid = ut.getAccessLevel().intValue();
			userEntrys.add(ue);
		}
		
		Engine engine = Engine.getInstance();
		engine.clearUserDefinitions();
		engine.ImportUserDefinitions(userEntrys);
	}
	
	/**
	 * 删除用户帐号
	 * @param id
	 * @param prefferedLang
	 * @throws Exception
	 */

	public String buildUserNames(Integer[] id, String prefferedLang)
			throws Exception {
		Session session = null;
		Transaction transaction = null;
		String re = null;
		try {
			session = HibernateSessionFactory.getSession();
			transaction = session.beginTransaction();
			// All deletions share one transaction. The first id for which deleteUser returns a
			// message stops the loop and returns that message without committing, so nothing from
			// this call is committed. Example: with ids {5, 1, 9} where 1 is the admin account, 5
			// is not committed and 9 is never reached.
			for (int i = 0; i < id.length; i++) {
				re = deleteUser(id[i].intValue(), session,prefferedLang);
				if (re != null) {
					return re;
				}
			}
			transaction.commit();
		} finally {
			closeSession(session);
		}

		return null;
	}
	
	public String deleteUser(int id, Session session,String prefferedLang) throws Exception {
		// load may return an uninitialised proxy, so reading the username fetches the row, and an
		// id with no row fails there. The account named exactly admin (case-sensitive) is refused
		// with a translated message. Any other account is deleted in the caller's session and
		// takes effect when the caller commits.
		UserTable user = (UserTable) session.load(
				UserTable.class, Integer.valueOf(id));
		if(user.getUsername().equals("admin")){
			return LanguageBundle.translate("userAccountDao.cannotDelete",prefferedLang);
		}
		session.delete(user);
		return null;
	}
	
	/**
	 * 重置密码
	 * @param id
	 */

	public void removeUser(int id) {
		Session session = null;
		Transaction tx = null;
		UserTable user;
		try {
			session = openSession();
			tx = session.beginTransaction();
			user = (UserTable) session.load(UserTable.class,
					id);
			// The password is set to a fixed default, encrypted with the user's id as for saved
			// accounts. flush writes the change before the commit.
			user.setPassword(CommonUtils.encrypt("111111", id));
			session.update(user);
			session.flush();
			tx.commit();
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * 当管理员删除用户时 判断这个用户有没有在线过，如果有，则返回content；否则，返回空。
	 */

	public String buildUserLabels(Integer[] id, String prefferedLang) throws Exception {
		String content = "";
		Session session = null;
		try {
			session = openSession();
			String sql = "select username from Login_History l where ";
			// Builds one LIKE term per id, joined by or. Example: ids {7, 12} give username like
			// '7\_%' or username like '12\_%'.
			for (int i = 0; i < id.length; i++) {
				if(i == 0){
					sql += " username like '" + id[i] + "\\_%'";
				}else{
					sql += " or username like '" + id[i] + "\\_%'";
				}
			}
			//在Login_History表中查找用户登录记录
			sql += " group by username";
			//Login_History中的username以“用户id_”开头 (the underscore escaped: user 7 is not user 70)
			List list = session.createSQLQuery(sql).list();
			if(list != null && list.size() > 0){
				sql = "select username from user_table u where ";
				int[] userIds = new int[list.size()];
				for(int i = 0;i < list.size();i ++){
					String username = list.get(i).toString();
					// The text before the first underscore is the user id, so 7_abc yields 7.
					// group by returns distinct usernames, so one id can appear more than once,
					// which only repeats an or term.
					String userId = username.split("_")[0];
					userIds[i] = Integer.parseInt(userId.trim());
					if(i == 0){
						sql += " u.id=?";
					}else{
						sql += " or u.id=?";
					}
				}
				//在user_table表中查找用户名称
				String userNameAll = "";
				// Positional parameters are bound in the same order the u.id=? terms were
				// appended.
				Query userQuery = session.createSQLQuery(sql);
				for(int i = 0;i < userIds.length;i ++){
					userQuery.setInteger(i, userIds[i]);
				}
				list = userQuery.list();
				for(int i = 0;i < list.size();i ++){
					// Names are joined as [a，b with a full-width comma; the closing bracket is
					// added with the message below.
					if(i == 0){ userNameAll +=  "[" + list.get(i); }else { userNameAll +=  "，" + list.get(i); }
				}
				String content1 = LanguageBundle.translate("userAccountDao.cannotLogin",prefferedLang);
				// the names go in after the message's first five characters ("以下用户：[a，b]已登录过系统，不能删除")
				int cut = Math.min(5, content1.length());
				content = content1.substring(0, cut) + userNameAll + "]" + content1.substring(cut);
			}
		} finally {
			closeSession(session);
		}
		return content;
	}
}
