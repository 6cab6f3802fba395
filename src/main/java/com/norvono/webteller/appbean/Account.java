/*
 * Handles user-account transactions for the web teller framework as a TxHandler. submit reads the
 * "oper" form field from the TxContext and dispatches to add, query, update, single delete, bulk
 * delete or self-service update, and the other public methods also serve direct lookups. Each
 * method opens its own Hibernate session and closes it in finally; writes commit or roll back
 * their own transaction. On failure they log the message and return false, an empty list, "", 0 or
 * null rather than throw. Creations, edits and deletions are mirrored into the Engine's user
 * definitions, and an Engine refusal rolls the database change back. Paging keeps one piece of
 * state, the static firstPage flag, which all instances share.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.ProjectUserListTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.CommonUtils;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.rennotra.engine.Engine;

/**
 * The three TxHandler callbacks afterTx, localBL and getTxCode return fixed values; setDef and
 * submit carry the real hooks.
 */
public class Account implements TxHandler {
	// While set, the next paged listing starts again at page 1
	static int firstPage = 1;
	Logger logger = Logger.getLogger(Account.class);

	/**
	 * Synchronized on this instance, so two add calls on the same Account cannot both pass the
	 * duplicate-username check before either saves. Calls on different Account objects are not
	 * held back by this lock.
	 */
	public synchronized boolean add(TxContext ctx) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			UserTable user = new UserTable();

			TField field_username = ctx.getField("user_table_username");
			user.setUsername(field_username.getValue());

			TField realname = ctx.getField("user_table_realname");
			user.setRealname(realname.getValue());

			TField email = ctx.getField("user_table_email");
			user.setEmail(email.getValue());

			TField accesslevel = ctx.getField("user_table_access_level");
			// Access level and enabled flag must parse as shorts; a blank or non-numeric field
			// throws NumberFormatException, which the catch turns into false.
			user.setAccessLevel(Short.parseShort(accesslevel.getValue()));

			TField user_table_enabled = ctx.getField("user_table_enabled");
			user.setEnabled(Short.parseShort(user_table_enabled.getValue()));

			user.setProtected_(Short.parseShort("1"));

			user.setDateCreated(new Date());
			user.setLastVisit(new Date());
			TField field_password = ctx.getField("user_table_password");
			String password = field_password.getValue();
			// The password is stored exactly as submitted, whereas userupdate stores the result of
			// CommonUtils.encrypt.
			user.setPassword(password);

			user.setLoginCount(0);
			user.setFailedLoginCount((short) 0);
			user.setLostPasswordRequestCount((short) 0);

			// The duplicate check runs inside the same transaction before save; an existing row
			// with this username rolls back and returns false, which submit reports as the user
			// already existing.
			String username = field_username.getValue();
			Query query = session
					.createQuery("from UserTable user where user.username=?");
			query.setString(0, username);
			List loglist = query.list();
			if (loglist.size() > 0) {
				tx.rollback();
				return false;
			}

			session.save(user);
			tx.commit();
			// Read back the generated id of the new row
			Statement stmt = session.connection().createStatement();
			ResultSet rs = stmt.executeQuery("select last_insert_id()");

			Integer id = null;
			if (rs.next()) {
				id = rs.getInt(1);
			}
			// submit later reads this field to register the new user with the Engine. If no row
			// came back, id stays null and the field becomes the text "null".
			ctx.getField("user_table_id").setValue(String.valueOf(id));

		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * Points the user's current project at projectId. An unknown id makes session.get return null,
	 * and the resulting exception is caught and turned into false.
	 */
	public boolean updateCurrentProject(int id, int projectId) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			UserTable user = (UserTable) session
					.get(UserTable.class, new Integer(id));
			user.setCurrentProjectId(projectId);

			session.update(user);
			tx.commit();

		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * Fills the form from one user row. Function code 009010 takes the id from "myid" (the
	 * logged-in user's own record); every other code takes it from "user_table_id".
	 */
	public boolean query(TxContext ctx) {
		Session session = null;
		try {
			TField accountField = ctx.getField("user_table_id");
			TField f = null;
			if (ctx.getField("func_code").getValue().equals("009010")) {
				f = ctx.getField("myid");

			} else {
				f = ctx.getField("user_table_id");
			}

			// A missing or empty id shows an empty error message and stops before any session is
			// opened.
			if (f.getValue() == null || f.getValue().length() == 0) {
				ctx.showError("");
				return false;
			}
			session = HibernateSessionFactory.getSession();
			UserTable user = (UserTable) session.get(UserTable.class,
					Integer.parseInt(f.getValue()));
			// An unknown id blanks all six display fields so values from an earlier record do not
			// stay on the form.
			if (user == null) {
				ctx.getField("user_table_username").setValue("");
				ctx.getField("user_table_realname").setValue("");
				ctx.getField("user_table_email").setValue("");
				ctx.getField("user_table_enabled").setValue("");
				ctx.getField("user_table_protected").setValue("");
				ctx.getField("user_table_access_level").setValue("");

				return false;
			}
			ctx.getField("user_table_username").setValue(user.getUsername());
			ctx.getField("user_table_realname").setValue(user.getRealname());
			ctx.getField("user_table_email").setValue(user.getEmail());
			ctx.getField("user_table_enabled").setValue(user.getEnabled());
			ctx.getField("user_table_protected")
					.setValue(user.getProtected_());
			ctx.getField("user_table_access_level").setValue(
					String.valueOf(user.getAccessLevel()));

		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * Saves the edited fields, then asks the Engine to update its copy of the user. Commit happens
	 * only after the Engine accepts, so a refusal leaves the table row unchanged.
	 */
	public boolean myupdate(TxContext ctx) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			Engine engine = Engine.getInstance();

			// session.load gives a proxy without checking the row exists; a missing id surfaces as
			// an exception later in this block and returns false.
			UserTable user = (UserTable) session.load(UserTable.class, Integer
					.parseInt(ctx.getField("user_table_id").getValue()));
			user.setUsername(ctx.getField("user_table_username").getValue());
			user.setRealname(ctx.getField("user_table_realname").getValue());
			user.setEmail(ctx.getField("user_table_email").getValue());
			user.setAccessLevel(Short.parseShort(ctx.getField(
					"user_table_access_level").getValue()));
			user.setEnabled(Short.parseShort(ctx.getField("user_table_enabled")
					.getValue()));

			session.update(user);

			if (!engine.updateUserDefinition(user.getId(), ctx.getField(
					"user_table_username").getValue(),
					Integer.parseInt(ctx.getField("user_table_access_level")
							.getValue()))) {
				tx.rollback();
				return false;
			}

			tx.commit();

		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * Bulk delete driven by "custom_field_50", a comma-separated id list. For "3,7", users 3 and 7
	 * are deleted and removed from the Engine in one transaction. An Engine refusal on any id
	 * rolls back every database delete in the batch.
	 */
	private boolean deleteUsers(TxContext ctx) {
		int nDeleted = 0;
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			String strOids = ctx.getField("custom_field_50").getValue();

			// An empty field splits to one empty string, so parseInt throws, and the method
			// returns false with nothing deleted.
			String[] arrayOids = strOids.split(",");

			for (int i = 0; i < arrayOids.length; i++) {
				Engine engine = Engine.getInstance();

				Object user = session.load(UserTable.class, Integer
						.parseInt(arrayOids[i]));

				session.delete(user);

				if (!engine.removeUserDefinition(Integer
						.parseInt(arrayOids[i]))) {
					tx.rollback();
					return false;
				}

			}
			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}

		return true;
	}

	/**
	 * Deletes the user named by "user_table_id" and its Engine definition. submit also calls it to
	 * undo a fresh add that the Engine refused.
	 */
	public boolean mydelete(TxContext ctx) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			Engine engine = Engine.getInstance();

			UserTable user = new UserTable();
			// Loads the row into the new instance by id, so user.getId() below holds the deleted
			// user's id for the Engine call.
			session.load(user, Integer.parseInt(ctx
					.getField("user_table_id").getValue()));
			session.delete(user);
			if (!engine.removeUserDefinition(user.getId())) {
				tx.rollback();
				return false;
			}

			tx.commit();

		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

	/**
	 * Returns one page of ten users and sets the form's paging fields. firstPage forces page 1 on
	 * the first call after it is set; this method then clears it, and because it is static that
	 * affects every Account instance.
	 */
	public List alluser(TxContext ctx, String orderType, String descOrAsc) {
		List result = Collections.emptyList();
		Session session = HibernateSessionFactory.getSession();
		try {

			Query query = session
					.createQuery("select count(*) from UserTable");
			Integer count = (Integer) query.uniqueResult();
			Integer index = ctx.getField("pageIndex").getIntegerValue();
			if (index == null) {
				index = 1;
				ctx.getField("pageIndex").setIntegerValue(index);
			}
			if (firstPage == 1) {
				index = 1;
				ctx.getField("pageIndex").setIntegerValue(index);
			}
			firstPage = 0;
			Integer pageSize = 10;
			// Rounds up. For example, 23 users give 23/10 = 2 plus 1 for the remainder of 3, so
			// pageCount is 3.
			int pageCount = count.intValue() / pageSize.intValue();
			if (count.intValue() % pageSize.intValue() > 0) {
				pageCount += 1;
			}
			ctx.getField("pageCount").setIntegerValue(pageCount);
			// head=1 and tail=1 flag the first and last page. An index outside 1..pageCount is
			// nudged by one step in the stored pageIndex, but firstResult below still uses the
			// unadjusted index.
			if (index.intValue() <= 1) {
				ctx.getField("head").setIntegerValue(1);
				if (index.intValue() < 1) {
					ctx.getField("pageIndex").setIntegerValue(index + 1);
				}
			} else {
				ctx.getField("head").setIntegerValue(0);
			}
			if (index.intValue() >= pageCount) {
				ctx.getField("tail").setIntegerValue(1);
				if (index.intValue() > pageCount) {
					ctx.getField("pageIndex").setIntegerValue(index - 1);
				}
			} else {
				ctx.getField("tail").setIntegerValue(0);
			}
			// For page 2: firstResult = (2-1)*10 = 10 and maxResult = 10, so rows 11 to 20 of the
			// sorted list are returned.
			int firstResult = (index - 1) * pageSize;
			int maxResult = pageSize;

			// Only a property name and a sort direction may go into the order clause
			if (orderType == null
					|| !orderType.matches("[A-Za-z_][A-Za-z0-9_.]*")
					|| descOrAsc == null
					|| !descOrAsc.matches("(?i)(asc|desc)?")) {
				return result;
			}

			StringBuilder sl = new StringBuilder();
			sl.append("from UserTable u order by u.").append(orderType).append(
					" ").append(descOrAsc);
			query = session.createQuery(sl.toString());
			query.setFirstResult(firstResult);
			query.setMaxResults(maxResult);
			result = query.list();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return result;
		} finally {
			if (session != null)
				session.close();
		}
		return result;
	}

	/**
	 * Every user ordered by username; a Hibernate error gives an empty list.
	 */
	public List alluser() {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			Query query = session
					.createQuery("from UserTable u order by u.username");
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
	 * Returns a list of zero or one user with that id, or an empty list on any error.
	 */
	public List serchuserByid(int id) {
		Session session = HibernateSessionFactory.getSession();
		Query query;
		List result = Collections.emptyList();
		try {

			query = session.createQuery("from UserTable u where u.id=:userId");
			query.setInteger("userId", id);
			result = query.list();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return result;
		} finally {
			if (session != null)
				session.close();
		}
		return result;
	}

	/**
	 * Native SQL join returning the members of the given project whose access level is not 7.
	 * addEntity maps the {u.*} columns back onto UserTable objects.
	 */
	public List selectEnjAndMang(int projectId) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			SQLQuery q = session
					.createSQLQuery(
							"select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = ? and u.access_level <>7")

			;
			q.addEntity("u", UserTable.class);
			q.setInteger(0, projectId);

			List result = q.list();

			return result;
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return Collections.emptyList();
	}

	/**
	 * Returns the id of the user with this username, or 0 when none exists. More than one match
	 * makes uniqueResult throw; that is caught, logged and also gives 0.
	 */
	public int isLogin(String username) throws HibernateException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			Criteria criteria = session.createCriteria(UserTable.class);
			criteria.add(Restrictions.eq("username", username));
			UserTable user = (UserTable) criteria.uniqueResult();
			if (user == null)
				return 0;
			return user.getId();
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return 0;

	}

	/**
	 * Deletes one user row with no Engine update and no result. Errors are only logged, so the
	 * caller cannot tell success from failure.
	 */
	public void deluser(int id) {

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			UserTable user = new UserTable();
			session.load(user, new Integer(id));
			session.delete(user);
			tx.commit();
		} catch (HibernateException e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}

	}

	/**
	 * Self-service edit of the user in "myid": real name, email and password. The new password
	 * comes from "user_table_password2", encrypted with the user's id as a second argument.
	 */
	public boolean userupdate(TxContext ctx) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			Query query = session
					.createQuery("from UserTable u where u.id=:userId");
			query.setInteger("userId", Integer.parseInt(ctx.getField("myid")
					.getValue()));

			// Expects the row to exist. An empty result throws IndexOutOfBoundsException, which
			// the HibernateException catch below does not handle, so it reaches the caller.
			UserTable user = (UserTable) query.list().get(0);
			user.setRealname(ctx.getField("user_table_realname").getValue());
			user.setEmail(ctx.getField("user_table_email").getValue());
			user.setPassword(CommonUtils.encrypt(ctx.getField(
					"user_table_password2").getValue(), user.getId()));

			session.update(user);

			// flush sends the UPDATE now, and evict then detaches the object before commit, so
			// nothing else on it is tracked by this session.
			session.flush();

			session.evict(user);
			tx.commit();
		} catch (HibernateException e) {
			if (tx != null) {
				tx.rollback();
			}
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
	 * Login lookup: username and password must match the stored values exactly and enabled must be
	 * 1. Returns the first match, or null when none matches or an error occurs.
	 */
	public UserTable getUserByName(String username, String password) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			Query query = session
					.createQuery("from UserTable ut where ut.username=? and ut.password=? and ut.enabled=1");
			query.setString(0, username);
			query.setString(1, password);
			List result = query.list();
			UserTable user = null;
			if (result.size() > 0) {
				user = (UserTable) result.get(0);
			}
			return user;
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return null;
	}

	/**
	 * lastVisit is set on the caller's object before the session opens; update reattaches that
	 * detached instance and writes every mapped column from it, not just the date.
	 */
	public void updateUserLoginDate(UserTable user) {
		Session session = null;
		Transaction tx = null;
		try {
			user.setLastVisit(new java.util.Date());
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			session.update(user);
			tx.commit();
		} catch (HibernateException e) {
			if (tx != null) {
				tx.rollback();
			}
			logger.error(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Returns the user in "user_table_id" and copies its access level into the form. Like
	 * userupdate, an id with no row fails at get(0) outside the HibernateException catch.
	 */
	public List userByid(TxContext ctx) {
		Session session = null;
		List result = Collections.emptyList();
		try {
			session = HibernateSessionFactory.getSession();
			Query query = session
					.createQuery("from UserTable u where u.id=:userId");
			query.setInteger("userId", Integer.parseInt(ctx.getField(
					"user_table_id").getValue()));
			result = query.list();
			short level = ((UserTable) result.get(0)).getAccessLevel();
			String mylevel = String.valueOf(level);
			ctx.getField("user_table_access_level").setValue(mylevel);

		} catch (HibernateException e) {
			logger.error(e.getMessage());
			return result;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return result;
	}

	/**
	 * Username for an id, or "" when the id has no row or the query fails. The int is inlined into
	 * the HQL text.
	 */
	public String myname(int id) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			StringBuilder sb = new StringBuilder();
			sb.append("from UserTable u where u.id =").append(id);
			String hql = sb.toString();
			Query query = session.createQuery(hql);
			List list = query.list();
			if (list == null || list.size() == 0)
				return "";
			UserTable user = (UserTable) list.get(0);
			return user.getUsername();
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();
		}
		return "";
	}

	/**
	 * Comma-separated names of the projects the user belongs to. For memberships in projects "A"
	 * and "B", addProjectStrccc yields "A,B," and the trailing comma is removed, giving "A,B". No
	 * memberships give "".
	 */
	public String projects(int user_id) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			StringBuilder sb = new StringBuilder();
			sb.append("from ProjectUserListTable as l where l.userId=").append(
					user_id);
			String hql = sb.toString();
			Query query = session.createQuery(hql);
			List rollset = query.list();
			List disrollset = null;
			StringBuffer sbf = new StringBuffer();

			sbf = addProjectStrccc(rollset);

			int lenx = sbf.length();
			if (lenx == 0)
				return "";

			// Drop the trailing comma
			sbf.delete(lenx - 1, lenx);

			return sbf.toString();
		} catch (HibernateException e) {
			logger.error(e.getMessage());
			return "";
		} finally {
			// isOpen is checked here, unlike the other methods, before closing.
			if (session != null && session.isOpen())
				session.close();
		}
	}

	/**
	 * Opens a separate session and runs one query per membership row to fetch that project's name.
	 * Rows whose project id finds no project are skipped. Any exception returns null instead of a
	 * partial buffer.
	 */
	public StringBuffer addProjectStrccc(List projectlist) {
		Session session = null;
		StringBuffer sbf = new StringBuffer();
		try {
			session = HibernateSessionFactory.getSession();
			if (projectlist.size() > 0)
				for (int i = 0; i < projectlist.size(); i++) {
					ProjectUserListTable pr = (ProjectUserListTable) projectlist
							.get(i);

					Query query = session
							.createQuery("from ProjectTable as p where p.id="
									+ pr.getProjectId());
					List projectlist1 = query.list();
					if (projectlist1 == null || projectlist1.size() <= 0)
						continue;
					ProjectTable tablep = (ProjectTable) projectlist1.get(0);
					String name = tablep.getName();
					sbf.append(name);
					sbf.append(",");
				}
			return sbf;
		} catch (Exception e) {
			logger.error(e.getMessage());

			return null;
		} finally {
			if (session != null)
				session.close();
		}

	}

	/**
	 * Looks up the description text of a pick-list entry by list name and numeric value. Only the
	 * name is bound as a parameter; the int is inlined. Returns "" when nothing matches or on
	 * error.
	 */
	public String valuetodesc(String PlistName, int value) {
		Session session = HibernateSessionFactory.getSession();
		StringBuilder sb = new StringBuilder();

		sb.append("from Tx_pklistmemo a where a.value=").append(value).append(
				" and a.plname=:plname");

		String hql = sb.toString();
		try {
			Query query = session.createQuery(hql);
			query.setString("plname", PlistName);
			List list = query.list();
			if (list == null || list.size() == 0)
				return "";
			Tx_pklistmemo table = (Tx_pklistmemo) list.get(0);
			return table.getDesc();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "";
		} finally {
			if (session != null)
				session.close();
		}

	}

	/**
	 * Access level of a user, or 0 when the id has no row or the query fails, so 0 cannot be told
	 * apart from a real level of 0.
	 */
	public int getlevel(int uid) {
		Session session = HibernateSessionFactory.getSession();
		StringBuilder sb = new StringBuilder();

		sb.append("from UserTable a where a.id=").append(uid);

		String hql = sb.toString();
		try {
			Query query = session.createQuery(hql);
			List list = query.list();
			if (list == null || list.size() == 0)
				return 0;
			UserTable table = (UserTable) list.get(0);
			return table.getAccessLevel();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return 0;
		} finally {
			if (session != null)
				session.close();
		}

	}

	/**
	 * Always returns false; no post-transaction work is done.
	 */
	public boolean afterTx(TxContext ctx) throws Exception {
		return false;
	}

	/**
	 * Always null; this handler supplies no transaction code of its own.
	 */
	public String getTxCode() {
		return null;
	}

	public boolean localBL(TxContext ctx) throws Exception {
		return false;
	}

	/**
	 * Pre-fills the form before display. For 009010 the user's own id is copied from "myid" into
	 * "user_table_id". For 008020 no lookup runs and false is returned. For any other code the
	 * record is loaded, and true is returned only when that lookup fails.
	 */
	public boolean setDef(TxContext ctx) throws Exception {
		if (ctx.getField("func_code").getValue().equals("009010")) {
			TField accountField = ctx.getField("user_table_id");
			TField f = ctx.getField("myid");
			accountField.setValue(f.getValue());
		}
		if (ctx.getField("func_code").getValue().equals("008020")) {
			return false;
		} else if (!query(ctx))
			return true;
		return false;
	}

	/**
	 * Dispatches on "oper" and always returns true; outcomes are reported only through showError
	 * messages and redirects. An unknown oper value does nothing.
	 */
	public boolean submit(TxContext ctx) throws Exception {
		String oper = ctx.getField("oper").getValue();
		if (oper.equals("add")) {
			if (!add(ctx)) {
				ctx.showError("添加帐户失败,原因是已经含有该用户!");
			} else {
				ctx.showError("添加帐户成功!");
				// Engine registration runs only after the database insert has committed. If the
				// Engine refuses, mydelete removes the new row, using the id that add stored in
				// "user_table_id".
				Engine engine = Engine.getInstance();
				if (!engine.addUserDefinition(Integer.parseInt(ctx.getField(
						"user_table_id").getValue()), ctx.getField(
						"user_table_username").getValue(), Integer
						.parseInt(ctx.getField("user_table_access_level")
								.getValue()))) {
					mydelete(ctx);
				}

			}
			// This redirect happens whether the add succeeded or failed; the update branch behaves
			// the same way.
			ctx.getZZPage().redirect("/servlet/ZZMain?func=txinit&func_code=008021");
		} else if (oper.equals("query")) {
			if (!query(ctx)) {
				ctx.showError("changed failed!");
			}

		} else if (oper.equals("update")) {
			if (!myupdate(ctx)) {
				ctx.showError("更新帐户失败,可能已存在该用户名!");
			} else {
				ctx.showError("更新帐户成功!");
			}
			ctx.getZZPage().redirect("/servlet/ZZMain?func=txinit&func_code=008022");
		} else if (oper.equals("delete")) {
			// Only a successful delete redirects; a failure stays on the current page with the
			// error.
			if (!mydelete(ctx)) {
				ctx.showError("删除帐户失败!");
			} else {
				ctx.showError("删除帐户成功!");
				ctx.getZZPage().redirect("/servlet/ZZMain?func=txinit&func_code=008020");
			}

		} else if (oper.equals("allDelete")) {
			if (!deleteUsers(ctx)) {
				ctx.showError("删除选中帐户信息失败！！！");
			} else {
				ctx.showError("删除帐户信息成功!");
				// Function code 008020 is set on the context before redirecting after a successful
				// bulk delete, matching the code used after a single delete.
				ctx.getField("func_code").setValue("008020");
				ctx.getZZPage().redirect("/servlet/ZZMain?func=txinit&sys_ifsave=no");
			}

		} else if (oper.equals("userupdate")) {
			if (!userupdate(ctx)) {
				ctx.showError("用户更新帐户失败!");
			} else {
				ctx.showError("用户更新帐户成功!");
			}
		}
		return true;
	}
}
