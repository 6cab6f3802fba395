/*
 * Handles user-account work for a web page through the TxHandler callbacks: submit reads the
 * "oper" field and routes to add, query, update, delete, bulk delete, self-service update or
 * password reset, and setDef prepares the form for a func_code. Each method opens its own
 * Hibernate session from HibernateSessionFactory and closes it in finally, so entities returned by
 * one method are detached when another uses them. Writes run in a transaction, and add, myupdate,
 * mydelete and userupdate then rebuild the engine's user list from the whole user table. The
 * static pageInit flag is shared by every instance and affects only the first paged listing.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.RoleFunGroup;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.util.UserDataCondition;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.rennotra.engine.Engine;

/**
 * Request data enters and leaves only through TxContext fields, and errors are mostly logged by
 * message and turned into false, null, 0 or an empty result rather than thrown.
 */
@SuppressWarnings("unchecked")
public class UserAccount implements TxHandler {
	
	///是否第一次访问该页面
	static int pageInit = 1;

	/**
	 * One logger per instance; most catch blocks log only the exception message, so stack traces
	 * are lost except where printStackTrace is called.
	 */
	Logger logger = Logger.getLogger(UserAccount.class);

	public UserAccount() {

	}

	/**
	 * 同步用户信息到引擎
	 * 
	 */
	private void syncUsersToEngine(Session session) {
		Engine engine = null;
		try {
			// The session argument is replaced here by a fresh session, so the caller's session is
			// neither read nor closed by this method; only the new one is closed in finally.
			session = HibernateSessionFactory.getSession();
			// 注意：所有用户都同步到引擎，
			// 以避免因引擎存在的角色在此并不存在，
			// 而导致引擎不能正常工作
			List<UserTable> users = session.createQuery("from UserTable u")
					.list();
			HashSet<Engine.UserEntry> userSet = new HashSet<Engine.UserEntry>();
			for (UserTable user : users) {
				Engine.UserEntry ue = new Engine.UserEntry();
				ue.userid = user.getId();
				ue.name = user.getUsername();
				// getAccessLevel() is unboxed, so a user row with a null level throws here, before
				// the engine is cleared, and the engine keeps its previous definitions.
				ue.roleid = user.getAccessLevel().intValue();
				userSet.add(ue);
			}

			engine = Engine.getInstance();
			// Clearing before the import makes this a full replacement, so users removed from the
			// table also vanish from the engine.
			engine.clearUserDefinitions(); // clear all saved user definitions
			engine.ImportUserDefinitions((Set<Engine.UserEntry>) userSet);
		} catch (Exception e) {
			// By the time this runs the caller has already committed, so a sync failure is only
			// logged and does not undo the database change.
			logger.error(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Returns false both when the username already exists and when any step throws; synchronized
	 * serialises concurrent adds only on the same UserTable instance, which narrows the gap
	 * between the duplicate check and the save.
	 */
	public synchronized boolean add(TxContext context) {// 添加用户功能的数据处理
		Session session = null;
		Transaction trans = null;
		try {
			session = HibernateSessionFactory.getSession();
			trans = session.beginTransaction();
			UserTable user = new UserTable();
			user.setUsername(context.getField("user_table_username")
					.getValue());
			user.setRealname(context.getField("user_table_realname").getValue());
			user.setEmail(context.getField("user_table_email").getValue());
			user.setAccessLevel(Short.parseShort(context.getField(
					"user_table_access_level").getValue()));
			user.setEnabled(Short.parseShort(context.getField(
					"user_table_enabled").getValue()));
			// New accounts always start with the protected flag set to 1, whatever the form says.
			user.setProtected_(Short.parseShort("1"));
			user.setDateCreated(new Date());
			user.setLastVisit(new Date());
			// A fixed placeholder is stored first because the real hash needs the generated id,
			// which exists only after save; it is replaced before commit.
			user.setPassword("111111");
			user.setLoginCount(0);
			user.setFailedLoginCount((short) 0);
			user.setLostPasswordRequestCount((short) 0);
			// -1 marks "no current project", the same value myupdate uses when the HTTP session
			// has no currentProjectId.
			user.setCurrentProjectId(-1);
			String username=context.getField("user_table_username").getValue();

			// Exact, case-as-stored match on username; any existing row makes the add fail.
			org.hibernate.Query query = session.createQuery("from UserTable user where user.username=?");
			query.setString(0, username);
			if(query.list().size()>0){
				// Returning inside try still runs finally, which closes the session; nothing has
				// been saved yet at this point.
				return false;
			}
			// save assigns the id that the password hash below depends on.
			session.save(user); // 保存用户

			// The stored password is CommonUtils.encrypt(plain, id); getUserByName recomputes it
			// the same way, so changing the id or the key argument breaks every login.
			user.setPassword(CommonUtils.encrypt(context.getField(
					"user_table_password").getValue(), user.getId()));
			session.update(user); // 更新密码

			// Committing before the sync lets the separate session opened in syncUsersToEngine
			// read the new row.
			trans.commit(); // 提交事务

			//
			// 同步用户信息到引擎
			//
			syncUsersToEngine(session);
		} catch (Exception e) {
			if (trans != null) {
				trans.rollback(); // 回滚事务
			}
			logger.error(e.getMessage());
			return false;
		} finally {
			// isOpen is checked because the session may already be closed by the time finally
			// runs.
			if (session != null && session.isOpen()) {
				session.close();
			}
		}
		return true;
	}

	public boolean query(TxContext context) {// 查询用户信息功能的数据处理
		Session session = null;
		try {
			// The password page reads its id from "myid" instead of "user_table_id"; the func_code
			// test picks which field supplies the id.
			TField id = context.getField("user_table_id");
			// 修改密码页面(009010)使用 myid 字段
			id = (context.getField("func_code").getValue()
					.equals("009010")) ? context
					.getField("myid") : context.getField("user_table_id");

			// An empty or null id shows an empty error message and stops before any session is
			// opened.
			if ((id.getValue() == null) || (id.getValue().length() == 0)) {
				context.showError("");
				return false;
			}
			session = HibernateSessionFactory.getSession();
			// A non-numeric id throws NumberFormatException, caught below and reported as false.
			UserTable user = (UserTable) session.get(UserTable.class, Integer
					.parseInt(id.getValue()));
			// A missing user clears the same six fields that refresh clears, so stale values from
			// a previous query are not shown.
			if (user == null) {// 没找到，设置空
				context.getField("user_table_username").setValue("");
				context.getField("user_table_realname").setValue("");
				context.getField("user_table_email").setValue("");
				context.getField("user_table_enabled").setValue("");
				context.getField("user_table_protected").setValue("");
				context.getField("user_table_access_level").setValue("");
				return false;
			}
			context.getField("user_table_username").setValue(
					user.getUsername());
			context.getField("user_table_realname").setValue(
					user.getRealname());
			context.getField("user_table_email").setValue(user.getEmail());
			context.getField("user_table_enabled").setValue(user.getEnabled());
			context.getField("user_table_protected").setValue(
					user.getProtected_());
			context.getField("user_table_access_level").setValue(
					String.valueOf(user.getAccessLevel()));
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return true;
	}

	/**
	 * The user is read by serchuserByid in its own, already closed session, so it arrives detached
	 * and update reattaches it to the session opened here. An empty result makes get(0) throw,
	 * which ends in false.
	 */
	public boolean myupdate(TxContext context) {// 更新用户信息功能的数据处理
		Session session = null;
		Transaction trans = null;

		try {
			Engine engine = Engine.getInstance();
			int userid = Integer.parseInt(context.getField("user_table_id")
					.getValue());

			UserTable user = (UserTable) (serchuserByid(userid).get(0));

			session = HibernateSessionFactory.getSession();
			trans = session.beginTransaction();
			user.setUsername(context.getField("user_table_username").getValue());
			user.setRealname(context.getField("user_table_realname")
					.getValue());
			user.setEmail(context.getField("user_table_email").getValue());
			user.setAccessLevel(Short.parseShort(context.getField(
					"user_table_access_level").getValue()));
			user.setEnabled(Short.parseShort(context.getField(
					"user_table_enabled").getValue()));

			session.update(user);// 更新基本信息

			// 删除用户在当前项目下的功能
			String cpid = (String) (((UserContext) context)
					.gethttpServletRequest().getSession()
					.getAttribute("currentProjectId"));
			// With no project in the HTTP session, -1 is used, so the delete below only matches
			// rows stored with project_id -1.
			int cp_id = (cpid == null) ? -1 : Integer.parseInt(cpid);
			// Removes every RoleFunGroup row of this user in the current project, matched through
			// the username currently stored in user_table for the given id.
			Query query = session
					.createSQLQuery(
							"select * from Role_Fun_Group where project_id=? and username = (select username from user_table where id=?)")
					.addEntity(RoleFunGroup.class).setInteger(0, cp_id)
					.setInteger(1, userid);
			List<RoleFunGroup> rfps = query.list();
			for (RoleFunGroup rfp : rfps)
				session.delete(rfp);

			// The engine is updated before commit; if it refuses, the database transaction is
			// rolled back so the table and engine stay aligned.
			if (!engine
					.updateUserDefinition(user.getId(), user.getUsername(),
							Integer.parseInt(context.getField(
									"user_table_access_level").getValue()))) {
				trans.rollback();
				return false;
			}

			trans.commit(); // 提交事务

			//
			// 同步用户信息到引擎
			//
			syncUsersToEngine(session);

		} catch (Exception he) {
			he.printStackTrace();
			if (trans != null) {
				trans.rollback(); // 回滚事务
			}
			logger.error(he.getMessage());
			return false;
		} finally {
			if (session != null && session.isOpen()) {
				session.close();
			}
		}
		return true;
	}

	/***
	 * 删除被选的用户名
	 */
	private boolean deleteSelected(TxContext context) {
		// Ids arrive as one comma-separated string, e.g. "3,,7" splits to ["3","","7"] and the
		// empty middle entry is skipped.
		boolean result = false;
		String[] userId = null;
		try {
			// 被选用户的id以逗号分隔
			userId = context.getField("custom_field_50").getValue().split(",");

			for (int i = 0; i < userId.length; i++) {
				Engine engine = Engine.getInstance();
				String uid = userId[i];
				if (uid != null && !uid.equals("")) {
					// 删除用户基本信息，当不满足删除条件时(登录过，或者管理员账号时)，退出
					try {
						// deluser commits each id in its own transaction, so with "3,7" where 7
						// has logged in, user 3 stays deleted and 7 stays.
						deluser(Integer.parseInt(uid));
					} catch (Exception e) {
						// Returns true after showing the message; submit then sees a non-empty
						// error message and skips its success text, and later ids are left
						// untouched.
						context.showError(e.getMessage());
						// 显示错误后退出
						return true;
					}

					// The engine entry is removed only after the database delete succeeds; its
					// boolean result is ignored here.
					engine.removeUserDefinition(Integer.parseInt(userId[i]));
				}// 列表为可能为空
			}
			result = true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			result = false;
		}
		return result;
	}

	public boolean mydelete(TxContext context) {// 删除用户功能的数据处理
		Session session = null;
		Transaction trans = null;
		try {
			session = HibernateSessionFactory.getSession();
			trans = session.beginTransaction();

			Engine engine = Engine.getInstance();
			UserTable user = new UserTable();
			// load fills the given instance with the row for the id; the admin and login-history
			// checks below must pass before anything is deleted.
			session.load(user, Integer.parseInt(context.getField(
					"user_table_id").getValue()));
			if(user.getUsername().equals("admin")){
				context.showError("管理员账号不能删除!");
				// Returns true with an error shown instead of false, so submit redirects and keeps
				// this message rather than showing a generic failure.
				return true;
			}
			// 首先判断是否登录过，如果已经登录过，禁用。
			String hql = "from LoginHistory where username = ?";
			List list = session.createQuery(hql)
					.setString(0, user.getUsername()).list();
			// Any LoginHistory row for the username blocks deletion; the account can only be
			// disabled instead.
			if (list != null && list.size() > 0) {
				context.showError("待删除账号已经登录过系统，为保证数据不丢失，只能限用该账号!");
				return true;
			}

			session.delete(user);// 删除基本信息
			// The engine removal happens before commit; a false result rolls back the row delete.
			if (!engine.removeUserDefinition(user.getId())) {
				trans.rollback();
				return false;
			}

			trans.commit(); // 提交事务

			//
			// 同步用户信息到引擎
			//
			syncUsersToEngine(session);
		} catch (Exception he) {
			if (trans != null)
				trans.rollback(); // 回滚事务
			logger.error(he.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * 查询全部用户 根据排序方式
	 */
	public List alluser(TxContext context,String ordername,String direct) {
		List<UserTable> users = Collections.emptyList();
		// Starts at 1 so the page count stays defined even if counting throws.
		int pagecount = 1;
		Session session = HibernateSessionFactory.getSession();
		try {

			// The total row count drives the page maths below.
			Integer num = (Integer) session.createQuery(
					"select count(*) from UserTable").uniqueResult();
			// 获取当前页编号
			Integer pageIndex = context.getField("pageIndex")
					.getIntegerValue();
			if (pageIndex == null) {
				pageIndex = 1;// 默认为第一页
				context.getField("pageIndex").setIntegerValue(pageIndex);
			}
			// 如果是第一次访问该页面，则强制设置为用户帐号表的第一页
			if (pageInit == 1) {
				pageIndex = 1;// 默认为第一页
				context.getField("pageIndex").setIntegerValue(pageIndex);
			}
			pageInit = 0;
			Integer pagesize = 10;
			// Ceiling division with page size 10: num 23 gives 23/10 = 2, remainder 3 adds one, so
			// pageCount is 3.
			pagecount = num / pagesize;

			if ((num % pagesize) > 0) { // 判断是否整除
				pagecount++;
			}

			context.getField("pageCount").setIntegerValue(pagecount);// 设置最大页面数量

			// head flags the first page; an index below 1 is written back one step higher to the
			// field, while the local pageIndex used for the offset is left as read.
			if (pageIndex <= 1) {
				context.getField("head").setIntegerValue(1);

				if (pageIndex < 1) {
					context.getField("pageIndex").setIntegerValue(pageIndex + 1);
				}
			} else {
				context.getField("head").setIntegerValue(0);
			}

			// tail flags the last page; with zero users pagecount is 0, so page 1 sets tail to 1
			// and writes 0 back to pageIndex.
			if (pageIndex >= pagecount) {
				context.getField("tail").setIntegerValue(1);

				if (pageIndex > pagecount) {
					context.getField("pageIndex").setIntegerValue(pageIndex - 1);
				}
			} else {
				context.getField("tail").setIntegerValue(0);
			}

			// For pageIndex 2: first 10, max 20, so rows 10 to 19 (ten rows) are fetched.
			int first = (pageIndex - 1) * pagesize;// 当前页的页头
			int max = (pageIndex) * pagesize;// 当前页的页尾
			
			// ordername must be a UserTable property and direct an HQL direction such as asc or
			// desc, because both are concatenated straight into the query.
			String hql = "from UserTable u order by u."+ordername+" "+direct;
			users = session.createQuery(hql).setFirstResult(first)
					.setMaxResults(max - first).list();

		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return users;
	}

	/***************************************************************************
	 * 查询全部用户
	 */
	public List alluser() {
		// Ordered by username; a HibernateException yields an empty, immutable list.
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// 按用户名排序
			String hql = "from UserTable u order by u.username";
			return session.createQuery(hql).list();
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return Collections.emptyList();
	}

	/**
	 * Returns zero or one user; the session is closed before the caller sees the list, so the
	 * entity is detached and callers such as myupdate and reset reattach it with update.
	 */
	public List serchuserByid(int usrid) {
		Session session = HibernateSessionFactory.getSession();
		List<UserTable> users = Collections.emptyList();

		try {
			org.hibernate.Query query = session
					.createQuery("from UserTable u where u.id=:userId");
			query.setInteger("userId", usrid);
			users = query.list();
			return users;
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return users;
	}

	/**
	 * 查询某个项目下访问级别为3、4、5的用户
	 * 
	 * @param projectId
	 *            项目id
	 */
	public List selectEnjAndMang(int projectId) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// The {u.*} placeholder is expanded by Hibernate from the "u" alias registered with
			// addEntity, mapping each row to UserTable.
			SQLQuery query=session
					.createSQLQuery("select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = ? and u.access_level in (3,4,5)");
			query.addEntity("u", UserTable.class);
			query.setInteger(0, projectId);
			return query.list();
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return Collections.emptyList();
	}

	/**
	 * Returns the user's id, or 0 when no user matches or a HibernateException occurs, including
	 * uniqueResult finding more than one row.
	 */
	public int isLogin(String name) throws HibernateException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			UserTable user = (UserTable) session.createCriteria(
					UserTable.class).add(Restrictions.eq("username", name))
					.uniqueResult();
			return (user == null) ? 0 : user.getId();
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return 0;
	}

	/**
	 * Guard failures throw a plain Exception, which the catch below does not take, so it reaches
	 * the caller with its message while finally rolls back the still-active transaction.
	 */
	public void deluser(int id) throws Exception {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			UserTable user = new UserTable();
			session.load(user, id);

			if(user.getUsername().equals("admin")){
				throw new Exception("管理员账号不能被删除!");
			}
			// 首先判断是否登录过，如果已经登录过，禁用。
			String hql = "from LoginHistory where username = ?";
			List list = session.createQuery(hql)
					.setString(0, user.getUsername()).list();
			if (list != null && list.size() > 0) {
				throw new Exception("待删除账号已经登录过系统，为保证数据不丢失，只能限用该账号!");
			}
			session.delete(user);

			tx.commit();
		} catch (HibernateException e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
			throw e;
		} finally {
			// Runs after a commit too; isActive is false then, so only an uncommitted transaction
			// is rolled back.
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Only HibernateException is caught; a non-numeric "myid" or other runtime error propagates
	 * out of submit.
	 */
	public boolean userupdate(TxContext tx) {// 更新用户信息功能的数据处理
		Session session = null;
		Transaction trans = null;
		try {

			session = HibernateSessionFactory.getSession();
			trans = session.beginTransaction();

			// The id is taken from the field's value member through toString rather than getValue.
			UserTable dstUser = (UserTable) session.load(UserTable.class, Integer
					.parseInt((tx.getField("myid").value.toString())));

			dstUser.setRealname(tx.getField("user_table_realname").getValue());
			dstUser.setEmail(tx.getField("user_table_email").getValue());
			dstUser.setPassword(CommonUtils.encrypt(tx.getField(
					"user_table_password2").getValue(), dstUser.getId()));

			session.update(dstUser); // 更新密码

			// flush writes the change now and evict detaches the object before the sync; here the
			// sync runs before commit, unlike add, myupdate and mydelete.
			session.flush(); // 从缓存中将对象信息更新到数据库中

			// 因为需要立即刷新对象
			// 所以在执行update操作后需要执行flush与evict操作
			session.evict(dstUser);
			syncUsersToEngine(session);
			trans.commit(); // 提交事务
		} catch (HibernateException he) {
			if (trans != null)
				trans.rollback(); // 回滚事务
			logger.error(he.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * Returns the user only when exactly one enabled account has the name and the stored hash
	 * equals encrypt(password, id); a wrong password, missing or disabled user, or query error all
	 * give null.
	 */
	public UserTable getUserByName(String username, String password) {// 用户登录时，检查用户名密码是否正确
		Session session = null;
		try {
			// 添加查询范围,处理禁用的用户
			String hql = "from UserTable nut where nut.username=?  and nut.enabled=1";
			session = HibernateSessionFactory.getSession();
			Query query = session.createQuery(hql);
			query.setString(0, username);
			UserTable user = (UserTable) query.uniqueResult();
			if (user != null)
				if (user.getPassword().equals(
						CommonUtils.encrypt(password, user.getId())))// 检查密码
					return user;
				else
					return null;
			else
				return null;
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return null;
	}

	public void updateUserLoginDate(UserTable user) {// 用户登陆成功后更新最后一次访问日期
		Session session = null;
		Transaction trans = null;
		try {
			// The date is set on the caller's object before the session opens, so it changes in
			// memory even if the database update fails.
			user.setLastVisit(new Date());
			session = HibernateSessionFactory.getSession();
			trans = session.beginTransaction();
			session.update(user);
			trans.commit();
		} catch (HibernateException e) {
			if (trans != null)
				trans.rollback(); // 回滚事务
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
	}

	public void updateUserLastDate(Integer id, Integer projectId) {// 用户登陆成功后更新某项目最后一次访问日期
		Session session = null;
		Transaction trans = null;
		try {
			session = HibernateSessionFactory.getSession();
			// load returns a proxy; a missing id surfaces as an exception when the proxy is first
			// touched, caught as a HibernateException below.
			UserTable user = (UserTable) session.load(UserTable.class, id);
			trans = session.beginTransaction();
			if (user != null) {
				user.setLastVisit(new Date());
				user.setCurrentProjectId(projectId);
				session.update(user);
			}
			trans.commit();
		} catch (HibernateException e) {
			if (trans != null)
				trans.rollback(); // 回滚事务
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * Copies the found user's access level into the form and returns the list; an empty result
	 * makes get(0) throw IndexOutOfBoundsException, which is not caught here and reaches the
	 * caller.
	 */
	public List userByid(TxContext tx) {
		Session session = null;
		List list = Collections.emptyList();
		try {
			session = HibernateSessionFactory.getSession();
			org.hibernate.Query query = session
					.createQuery("from UserTable u where u.id=:userId");
			query.setInteger("userId", Integer.parseInt(tx.getField(
					"user_table_id").getValue()));
			list = query.list();
			short level = ((UserTable) list.get(0)).getAccessLevel();
			tx.getField("user_table_access_level")
					.setValue(String.valueOf(level));
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return list;
	}

	// 根据用户id得到用户名
	public String myname(int id) {
		Session session = null;
		String str = "";
		try {
			session = HibernateSessionFactory.getSession();
			// The int id is appended directly to the HQL text; no match returns the empty string.
			List user = session.createQuery(
					"from UserTable u where u.id =" + id).list();
			if (user == null || user.size() == 0)
				return str;
			return ((UserTable) (user.get(0))).getUsername();
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return str;
	}

	// 得到用户所属项目的名称，以逗号分隔
	public String projects(int id) {
		Session session = null;
		String str = "";
		try {
			session = HibernateSessionFactory.getSession();
			// Selects every project linked to the given user id through the fetched user
			// association.
			List proj = session.createQuery(
					"from ProjectTable u left join fetch u.user m where m.id ="
							+ id).list();
			StringBuffer sb = new StringBuffer();
			int size = proj.size();
			for (int i = 0; i < size; i++) {
				sb.append(((ProjectTable) proj.get(i)).getName());
				sb.append(",");
			}
			int len = sb.length();
			if (len == 0)
				return str;
			// Drops the trailing comma: names A and B build "A,B," and return "A,B"; no projects
			// return the empty string.
			sb.delete(len - 1, len);
			return sb.toString();
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return str;
	}

	// 根据类型和值得到对应的描述
	public String valuetodesc(String type, int value) {
		Session session = HibernateSessionFactory.getSession();
		String desc = "";
		// Returns the description of the first row whose value and plname both match, or the empty
		// string.
		String hql = "from Tx_pklistmemo a where a.value=" + value
				+ " and a.plname=?";
		try {
			List list = session.createQuery(hql).setString(0, type).list();
			if (list == null || list.size() == 0)
				return desc;
			return ((Tx_pklistmemo) list.get(0)).getDesc();
		} catch (Exception e) {
			logger.error(e.getMessage());

		} finally {
			if (session != null) {
				session.close();
			}
		}

		return desc;
	}

	// 实现对象持久化
	public boolean saveDataFileter(UserDataCondition data) {
		boolean result = false;
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet res = null;
		boolean existed = false;
		Connection conn = null;
		Session session = HibernateSessionFactory.getSession();
		// Works on the session's raw JDBC connection with manual commit, outside any Hibernate
		// transaction.
		Connection connection = session.connection();
		conn = connection;
		try {
			// 启动事务
			conn.setAutoCommit(false);
			stmt = conn
					.prepareStatement("select * from user_data_condition where username = ? and project_Id=?");
			stmt.setString(1, data.getUsername());
			stmt.setInt(2, data.getProjectId());
			res = stmt.executeQuery();
			// A row for this username and project switches the write from insert to update, giving
			// one row per pair.
			if (res.next()) {
				existed = true;
			}
			res.close();
			// 更新对象
			if (existed) {
				stmt = conn
						.prepareStatement("update user_data_condition set module_field = ?,start=?,end=? where project_Id=? and username=?");
				stmt.setString(1, data.getMudleField());
				stmt.setString(2, data.getStart());
				stmt.setString(3, data.getEnd());
				stmt.setInt(4, data.getProjectId());
				stmt.setString(5, data.getUsername());
				stmt.execute();
			}
			// 插入对象
			else {
				stmt = conn
						.prepareStatement("insert into user_data_condition values (?,?,?,?,?)");
				stmt.setInt(1, data.getProjectId());
				stmt.setString(2, data.getUsername());
				stmt.setString(3, data.getMudleField());
				stmt.setString(4, data.getStart());
				stmt.setString(5, data.getEnd());
				stmt.execute();
			}
			// 提交事务
			conn.commit();
			result = true;

		} catch (SQLException e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

				// The connection is closed before the session that provided it.
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (SQLException se) {
				se.printStackTrace();
			}
			if (session != null) {
				session.close();
			}
		}
		return result;
	}

	public UserDataCondition getUserDataFileter(String username, int projectId) {
		Session session = null;
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet res = null;
		Connection conn = null;
		session = HibernateSessionFactory.getSession();
		Connection connection = session.connection();
		conn = connection;
		try {
			// 启动事务
			conn.setAutoCommit(false);
			stmt = conn
					.prepareStatement("select * from user_data_condition where username = ? and project_Id=?");
			stmt.setString(1, username);
			stmt.setInt(2, projectId);
			res = stmt.executeQuery();
			UserDataCondition userData = new UserDataCondition();
			if (res.next()) {
				userData.setProjectId(projectId);
				userData.setUsername(username);
				userData.setStart(res.getString("start"));
				userData.setEnd(res.getString("end"));
				userData.setMudleField(res.getString("module_field"));
			} else {
				userData.setProjectId(projectId);
				userData.setUsername(username);
				userData.setStart("");
				userData.setEnd("");
				userData.setMudleField("000000");
			}
			return userData;
		} catch (Exception e) {
			logger.info(e.getMessage());
		} finally {
			try {
				if (res != null) {
					res.close();
					res = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (SQLException se) {
				se.printStackTrace();
			}
			if (session != null) {
				session.close();
			}
		}
		return null;
	}

	/**
	 * 根据用户id得到级别 换id进行查找
	 * 
	 * @return 注意，若返回值为0 则说明未找到该用户或查询出错
	 */
	public int getlevel(int id) {
		// Returns the access level widened to int, or 0 when the user is missing or the query
		// fails.
		Session session = HibernateSessionFactory.getSession();
		short level = 0;
		String hql = "from UserTable a where a.id=" + id;
		try {
			List list = session.createQuery(hql).list();
			if (list == null || list.size() == 0)
				return 0;
			return ((UserTable) list.get(0)).getAccessLevel();
		} catch (Exception e) {
			logger.error(e.getMessage());

		} finally {
			if (session != null) {
				session.close();
			}
		}

		return level;
	}

	/**
	 * 将用户的密码	通过uerid重置密码为 111111
	 */
	public boolean reset(TxContext context) {
		Session session = null;
		Transaction trans = null;
		try {

			// The user is loaded detached through serchuserByid, then every editable field is
			// overwritten from the form along with the password, so a reset also saves any other
			// form edits.
			UserTable user = (UserTable) (serchuserByid(Integer.parseInt(context
					.getField("user_table_id").getValue())).get(0));

			session = HibernateSessionFactory.getSession();
			trans = session.beginTransaction();
			user.setUsername(context.getField("user_table_username").getValue());
			user.setRealname(context.getField("user_table_realname").getValue());
			user.setEmail(context.getField("user_table_email").getValue());
			user.setAccessLevel(Short.parseShort(context.getField(
					"user_table_access_level").getValue()));
			user.setEnabled(Short.parseShort(context.getField(
					"user_table_enabled").getValue()));
			// The fixed default password is hashed with the user's id, the same scheme add and
			// getUserByName use; the engine is not synced here.
			user.setPassword(CommonUtils.encrypt("111111",
						user.getId()));

			session.update(user);// 更新基本信息

			trans.commit(); // 提交事务

		} catch (Exception e) {
			if (trans != null) {
				trans.rollback(); // 回滚事务
			}
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null && session.isOpen()) {
				session.close();
			}
		}
		return true;
	}

	/**
	 * The three TxHandler callbacks afterTx, getTxCode and localBL have no work here and return
	 * fixed values.
	 */
	public boolean afterTx(TxContext txContext) throws Exception {
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(TxContext txContext) throws Exception {

		return false;
	}

	public void refresh(TxContext context) {
		// Clears the six display fields so a page starts empty; setDef calls this first.
		context.getField("user_table_username").setValue("");
		context.getField("user_table_realname").setValue("");
		context.getField("user_table_email").setValue("");
		context.getField("user_table_enabled").setValue("");
		context.getField("user_table_protected").setValue("");
		context.getField("user_table_access_level").setValue("");

	}

	public void queryOne(TxContext txContext) {
		TField tmpField = txContext.getField("user_table_id");
		// Parsing happens outside the try, so a missing or non-numeric id throws to the caller
		// (setDef) instead of being logged.
		Integer userId = Integer.parseInt(tmpField.getValue());
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			UserTable user = (UserTable) session.get(UserTable.class, userId);
			if (user != null) {
				txContext.getField("user_table_username").setValue(
						user.getUsername());
				txContext.getField("user_table_realname").setValue(
						user.getRealname());
				txContext.getField("user_table_email").setValue(
						user.getEmail());
				// Numeric columns are converted with String.valueOf before being stored in the
				// form fields.
				txContext.getField("user_table_enabled").setValue(
						String.valueOf(user.getEnabled()));
				txContext.getField("user_table_protected").setValue(
						String.valueOf(user.getProtected_()));
				txContext.getField("user_table_access_level").setValue(
						String.valueOf(user.getAccessLevel()));
			}
		} catch (Exception e) {
			logger.error(e.getMessage());

		} finally {
			if (session != null)
				session.close();

		}
	}

	public boolean setDef(TxContext txContext) throws Exception {
		refresh(txContext);
		String func_code = txContext.getField("func_code").getValue();
		// Known func_codes return true and keep the cleared form; only "008022" also loads the
		// user named by user_table_id. Any other code returns false.
		if (txContext.getField("func_code").getValue().equals("009010"))// 修改密码用
			return true;
		else if (func_code.equals("008020"))
			return true;
		else if (func_code.equals("008021"))
			return true;
		else if (func_code.equals("008022")) {
			queryOne(txContext);
			return true;
		} else
			return false;
	}

	public boolean submit(TxContext txContext) throws Exception {
		// Always returns true; success and failure are both reported through showError, and an
		// unknown oper does nothing.
		String oper = txContext.getField("oper").getValue();
		if (oper.equals("add")) {
			if (!add(txContext)) {// 添加账户
				txContext.showError("添加帐户失败,原因是已经含有该用户!");
			} else {
				txContext.showError("添加帐户成功!");
			}
			// The add page is reloaded whether the add succeeded or not.
			txContext.getZZPage().redirect(
					"/servlet/ZZMain?func=txinit&func_code=008021");
		} else if (oper.equals("query")) {// 更新账户时，根据已查到的用户名字查询该用户得其他属性，以便更新

			if (!query(txContext))
				txContext.showError("changed failed!");
		} else if (oper.equals("update")) {
			if (!myupdate(txContext)) {
				txContext.showError("更新帐户失败,可能已存在该用户名!");
			} else {
				txContext.showError("更新帐户成功!");
			}
			txContext.getZZPage().redirect(
					"/servlet/ZZMain?func=txinit&func_code=008022");
		} else if (oper.equals("delete")) {
			if (!mydelete(txContext)) {
				txContext.showError("删除帐户失败!");
			} else {
				// mydelete may already have shown a guard message while returning true; the
				// success text is shown only when no message is pending.
				String errmsg = ((UserContext) txContext).getErrorMsg();
				if (errmsg == null || errmsg.equals("")) {
					txContext.showError("删除帐户成功!");
				}
				txContext.getZZPage().redirect(
						"/servlet/ZZMain?func=txinit&func_code=008020");
			}

		} else if (oper.equals("allDelete")) {// 删除被选的用户列表
			if (!deleteSelected(txContext)) {
				txContext.showError("删除选中帐户失败!");
			} else {
				String errmsg = ((UserContext) txContext).getErrorMsg();
				if (errmsg == null || errmsg.equals("")) {
					txContext.showError("删除帐户成功!");
				}
				// func_code is set in the context before redirecting, since this redirect URL
				// carries no func_code of its own.
				txContext.getField("func_code").setValue("008020");
				txContext.getZZPage().redirect(
						"/servlet/ZZMain?func=txinit&sys_ifsave=no");
			}
		} else if (oper.equals("userupdate")) {// 修改个人帐户密码
			if (!userupdate(txContext))
				txContext.showError("用户更新帐户失败!");
			else
				txContext.showError("用户更新帐户成功!");
		} 
		else if (oper.equals("reset")) {// 重置密码
			// Reset always redirects to the account list afterwards, whatever the outcome.
			if (!reset(txContext))
				txContext.showError("重置密码失败!");
			else
				txContext.showError("重置密码成功!");
			txContext.getZZPage().redirect(
					"/servlet/ZZMain?func=txinit&func_code=008020");
		}

		return true;
	}

}
