/*
 * Reads and writes the activity rows of workflows. Single saves, deletes and HQL lookups go
 * through the Hibernate session from BaseDAO, while batch inserts, updates and raw reads use plain
 * JDBC on a Connection passed in by the caller. Methods taking ChildDBName qualify the table name
 * through getDatabase, so one DAO can address different databases. Failures are printed and turned
 * into false, null or an empty collection instead of being thrown, so callers must check return
 * values. The HQL lookups filter on userreftype, using 0 for the by-user queries and 1 for the
 * by-activity queries.
 */
package org.rennotra.hibernate.dao;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Activity;
import org.rennotra.hibernate.session.HibernateUtil;

public class ActivityDAO extends BaseDAO {
	/**
	 * 添加一个节点
	 * 
	 * @param activity
	 * @param conn
	 */
	public void addActivity(Activity activity, Connection conn) {
		Session session = null;
		try {
			session = getSession();
			// Flushing right after save pushes the insert to the database now rather than at
			// commit; a HibernateException is only printed, so the caller gets no sign that the
			// save did not happen.
			session.save(activity);
			session.flush();
		} catch (HibernateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量添加活动节点
	 * 
	 * @param conn
	 *            - java.sql.Connection 数据库连接句柄
	 * @param activityArray
	 *            - activity对象数组
	 * @param batchNum
	 *            - int 一个批处理里的sql语句的数量
	 * 
	 */
	public boolean addActivitySet(Activity[] activityArray, int batchNum,
			Integer ChildDBName, Connection conn) {
		PreparedStatement pst = null;
		try {
			// All rows share one prepared statement; the seven column names here must stay in the
			// same order as the setter indices 1 to 7 below.
			pst = conn.prepareStatement("insert into "
					+ getDatabase(ChildDBName) + ".activity("
					+ "id,name,status,userref,userreftype,ispassed,workflowid"
					+ ") values"
					+ "(?,?,?,?,?,?,?)");

			for (int i = 0; i < activityArray.length; i++) {
				pst.setInt(1, activityArray[i].getId());
				pst.setString(2, activityArray[i].getName());
				pst.setInt(3, activityArray[i].getStatus());
				// Null userref and userreftype are written as SQL NULL, because unboxing a null
				// Integer or Byte into setInt or setByte would throw a NullPointerException.
				if (activityArray[i].getUserref() == null) {
					pst.setNull(4, Types.INTEGER);
				} else {
					pst.setInt(4, activityArray[i].getUserref());
				}

				if (activityArray[i].getUserreftype() == null) {
					pst.setNull(5, Types.BIT);
				} else {
					pst.setByte(5, activityArray[i].getUserreftype());
				}
				pst.setByte(6, activityArray[i].getIspassed());
				pst.setInt(7, activityArray[i].getWorkflow().getWorkflowid());
				pst.addBatch();
				// The batch is sent when i is a positive multiple of batchNum: with batchNum 3,
				// rows 0 to 3 go out together at i = 3, rows 4 to 6 at i = 6, and the final
				// executeBatch sends the rest. batchNum must be positive, since i % 0 throws an
				// ArithmeticException that is not caught here.
				if (i > 0 && i % batchNum == 0) {
					pst.executeBatch();
				}
			}
			pst.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Only the statement is closed, and the connection stays open for the caller.
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除一个节点
	 * 
	 * @param activityId
	 *            is the primary key
	 * @param conn
	 */
	public boolean deleteActivity(Serializable activityId, Connection conn) {
		Session s = null;
		try {
			s = getSession();
			// The delete uses a transient Activity that carries only the primary key. activityId
			// must be an Integer, or the cast throws a ClassCastException, which is not caught.
			Activity activity = new Activity();
			activity.setActivityid((Integer) activityId);
			s.delete(activity);
			return true;
		} catch (HibernateException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 批量删除活动节点
	 * 
	 * @param conn
	 *            - java.sql.Connection 数据库连接句柄
	 * @param activityIdArray
	 *            - 活动节点id数组
	 */
	public boolean deleteActivitySet(Serializable[] activityIdArray,
			Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// This table name has no getDatabase prefix, so the delete runs against the
			// connection's current database.
			pstmt = conn.prepareStatement("delete from activity where activityid = ?");

			for (int i = 0; i < activityIdArray.length; i++) {
				pstmt.setInt(1, (Integer) activityIdArray[i]);
				pstmt.addBatch();
			}

			// Every id goes out in one batch, with no batchNum split.
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeAll(null, pstmt, null, null);
		}

	}

	/**
	 * 根据流程节点主键id(记录的唯一性的id)从数据库获得他的hibernate实例
	 * 
	 * @param activityId
	 * @param conn
	 * @return
	 */
	public Activity getActivityByActivityId(Serializable activityId,
			Connection conn) {
		Session session = null;
		try {
			session = getSession();
			return (Activity) session.get(
					"org.rennotra.hibernate.mapping.Activity", activityId);
		} catch (HibernateException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据流程id和流程中活动节点的id，从数据库中找到活动节点的hibernate的实例
	 * 
	 * @param id
	 *            - 流程中的活动节点的id（这个id不是主键activityid）
	 * @param workflowid
	 *            - 流程实例id
	 * @param conn
	 * @return 返回 Activity 的hibernate实例对象
	 */
	public Activity getActivityByIdAndWorkflowId(Integer id,
			Integer workflowid, Integer ChildDBName, Connection conn) {

		Statement stmt = null;
		ResultSet rs = null;
		// If no row matches, this empty Activity is returned instead of null; null is returned
		// only after an SQLException.
		Activity activity = new Activity();
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from " + getDatabase(ChildDBName)
					+ ".activity where `id` = " + id
					+ " and workflowid = " + workflowid);
			if (rs.next()) {
				// Columns are read by position, so this depends on the table order activityid, id,
				// name, status, userref, userreftype, ispassed, workflowid.
				activity.setActivityid(rs.getInt(1));
				activity.setId(rs.getInt(2));
				activity.setName(rs.getString(3));
				activity.setStatus(rs.getInt(4));
				// getInt and getByte return 0 for SQL NULL, so a cleared userref comes back as 0,
				// not null.
				activity.setUserref(rs.getInt(5));
				activity.setUserreftype(rs.getByte(6));
				activity.setIspassed(rs.getByte(7));
				activity.setWorkflowid(rs.getInt(8));
			}
			return activity;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeAll(rs, stmt, null, null);
		}
	}

	/**
	 * 根据用户id取得激活的任务
	 * 
	 * @param userrefs
	 *            - java.lang.Integer[]
	 * @return - java.util.List<Activity> 激活的任务
	 */
	public List getActivityByRefUser(Integer[] userrefs) {
		Session s = null;
		try {
			s = getSession();
			// Returns early on an empty array, because the IN list built below needs at least one
			// element.
			if (userrefs.length == 0) {
				return Collections.emptyList();
			}
			// The IN list joins the ids with commas. For {4, 7}, the query ends with userref in
			// (4,7).
			String hql = "from Activity a where a.userreftype=0 and a.userref in ("
					+ userrefs[0];
			for (int i = 1; i < userrefs.length; i++) {
				hql += "," + userrefs[i];
			}
			hql = hql + ")";
			return s.createQuery(hql).list();

		} catch (HibernateException e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * 获得用户已经通过的节点
	 * 
	 * @param userrefs
	 *            - java.lang.Integer[]
	 * @param workflowid
	 *            - java.lang.Integer
	 * @return - java.util.List<Activity>
	 */
	public List getPassedActivityByRefUser(Integer[] userrefs, Integer workflowid) {
		Session s = null;
		try {
			s = getSession();
			if (userrefs.length == 0) {
				return Collections.emptyList();
			}
			// The fetch join loads each activity's workflow in the same query, so the w.workflowid
			// filter can apply. ispassed = 1 keeps only passed activities referenced by users.
			String hql = "from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=0 and a.userref in ("
					+ userrefs[0];
			for (int i = 1; i < userrefs.length; i++) {
				hql += "," + userrefs[i];
			}
			hql += ")";
			Query query = s.createQuery(hql + " and w.workflowid = :workflowId");
			query.setInteger("workflowId", workflowid);

			return query.list();

		} catch (HibernateException e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * 获得以活动节点为主体，被激活的活动节点
	 * 
	 * @param activityrefs
	 *            - 以活动节点做主体的活动节点id数组
	 * @param workflowid
	 *            - 流程id
	 * @return
	 */
	public List getPassedActivityByRefActivity(Integer[] activityrefs, Integer workflowid) {
		Session s = null;
		try {
			s = getSession();
			if (activityrefs.length == 0) {
				return Collections.emptyList();
			}
			// The query has the same shape as the by-user lookup, but userreftype=1 selects rows
			// whose userref points at the given activity references.
			String hql = "from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=1 and a.userref in ("
					+ activityrefs[0];
			for (int i = 1; i < activityrefs.length; i++) {
				hql += "," + activityrefs[i];
			}
			hql += ")";
			Query query = s.createQuery(hql + " and w.workflowid = :workflowId");
			query.setInteger("workflowId", workflowid);

			return query.list();

		} catch (HibernateException e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * 根据用户id取得没有被激活的虚拟节点
	 * 
	 * @param userrefs
	 *            - java.lang.Integer[]参与者的id数组
	 * @param workflowid
	 * @return - java.util.List<Activity>
	 */
	public List getNotPassedActivityByRefUser(Integer[] userrefs, Integer workflowid) {
		Session s = null;
		try {
			s = getSession();
			if (userrefs.length == 0) {
				return Collections.emptyList();
			}
			// ispassed = 0 keeps only activities not yet passed whose userref matches one of the
			// given user ids with type 0.
			String hql = "from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=0 and a.userref in ("
					+ userrefs[0];
			for (int i = 1; i < userrefs.length; i++) {
				hql += "," + userrefs[i];
			}
			hql += ")";
			Query query = s.createQuery(hql + " and w.workflowid = :workflowId");
			query.setInteger("workflowId", workflowid);

			return query.list();

		} catch (HibernateException e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * 获得以活动节点为主体，没有被激活的活动节点
	 * @param activityrefs
	 * @param workflowid
	 * @return
	 */
	public List getNotPassedActivityByRefActivity(Integer[] activityrefs,
			Integer workflowid, Integer ChildDBName) {
		Session s = null;
		try {
			s = getSession();
			if (activityrefs.length == 0) {
				return Collections.emptyList();
			}
			// Matches type-1 references that are not yet passed, limited to the workflow bound
			// below.
			String hql = "from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=1 and a.userref in ("
					+ activityrefs[0];
			for (int i = 1; i < activityrefs.length; i++) {
				hql += "," + activityrefs[i];
			}
			hql += ")";
			Query query = s.createQuery(hql + " and w.workflowid = :workflowId");
			query.setInteger("workflowId", workflowid);

			return query.list();

		} catch (HibernateException e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * Updates userref, userreftype and ispassed on the row matched by in-workflow id and workflow
	 * id. setObject lets a null userref be stored as NULL, but userreftype, ispassed, id and
	 * workflowid must be non-null, or unboxing throws. The method returns true even when no row
	 * matched, because the update count is ignored.
	 */
	public boolean updateActivity(Activity activity,
			Integer ChildDBName, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("update "
					+ getDatabase(ChildDBName)
					+ ".activity set  userref=?, userreftype=?,ispassed=? where `id`=? and workflowid=?");
			pstmt.setObject(1, activity.getUserref());
			pstmt.setByte(2, activity.getUserreftype());
			pstmt.setByte(3, activity.getIspassed());
			pstmt.setInt(4, activity.getId());
			pstmt.setInt(5, activity.getWorkflowid());
			pstmt.executeUpdate();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeAll(null, pstmt, null, null);
		}
	}

	/**
	 * 清除一个activity的参与者
	 * 
	 * @param id
	 * @param workflowId
	 * @param ChildDBName
	 * @param conn
	 */
	public void clearIsPassed(Integer id, Integer workflowId,
			Integer ChildDBName, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// Resets the participant: userref becomes NULL, and userreftype and ispassed become
			// zero through the bit-value literals b'0'. Errors are printed only, and the method
			// has no return value.
			String aql = "update " + getDatabase(ChildDBName)
					+ ".activity set userref=null, userreftype=b'0', ispassed=b'0' ";
			pstmt = conn.prepareStatement(aql
					+ "where `id`=? and workflowid=?");
			pstmt.setInt(1, id);
			pstmt.setInt(2, workflowId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeAll(null, pstmt, null, null);
		}
	}

	public List getActivityByWorkflowId(Integer workflowid, Integer ChildDBName) {
		// 根据一个流程的id找到他所有的活动节点
		Session s = null;
		try {
			s = getSession();
			// A native query with addEntity lets getDatabase qualify the table while still
			// returning mapped Activity entities.
			SQLQuery query = s.createSQLQuery(
					"select * from "
							+ getDatabase(ChildDBName) + ".Activity where workflowId = ?")
					.addEntity(Activity.class);
			query.setInteger(0, workflowid);
			return query.list();
		} catch (HibernateException e) {
			e.printStackTrace();
			return Collections.<Object> emptyList();
		}
	}

	/**
	 * Builds a map from each activity's in-workflow id to an Activity filled from its row. If two
	 * rows share an id, the later row replaces the earlier one.
	 */
	public Map getActivityMapByWorkflowId(Integer workflowid,
			Integer ChildDBName, Connection conn) {
		// 根据一个流程的id找到他所有的活动节点的一个map
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn
					.prepareStatement("select * from "
							+ getDatabase(ChildDBName)
							+ ".Activity where workflowId = ?");
			pstmt.setInt(1, workflowid);
			rs = pstmt.executeQuery();
			Map map = new HashMap();
			while (rs.next()) {
				Activity activity = new Activity();
				activity.setActivityid(rs.getInt("activityid"));
				activity.setId(rs.getInt("id"));
				activity.setName(rs.getString("name"));
				// A NULL userref reads as 0 here.
				activity.setUserref(rs.getInt("userref"));
				activity.setUserreftype(rs.getByte("userreftype"));
				activity.setIspassed(rs.getByte("ispassed"));
				activity.setWorkflowid(rs.getInt("workflowid"));
				map.put(activity.getId(), activity);
			}
			return map;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeAll(rs, pstmt, null, null);
		}
		// Reached only after an SQLException, because the try block returns the map otherwise; the
		// empty map is immutable.
		return Collections.emptyMap();
	}

	/**
	 * Configures Hibernate from WebContent/WEB-INF/workflow_hiber.cfg.xml under the working
	 * directory, if that file exists, and then only constructs a DAO.
	 */
	public static void main(String args[]) {
		String path = System.getProperty("user.dir");
		File file = new File(path + File.separator
				+ "WebContent/WEB-INF/workflow_hiber.cfg.xml");
		if (file.exists()) {
			HibernateUtil.configure(file);
			new ActivityDAO();
		}
	}

}
