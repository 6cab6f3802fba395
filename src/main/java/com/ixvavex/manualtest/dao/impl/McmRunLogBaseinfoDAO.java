/*
 * Stores and queries test run-log records (McmRunLogBaseinfo) through the Hibernate session
 * provided by BaseHibernateDAO, mixing HQL, native SQL from createSQLQuery, and raw JDBC on the
 * session's connection. Most native statements name tables inside a per-project schema, taken from
 * getSchemaName(projectId) or built as "testcenter_" + projectId. The listing and counting methods
 * share one pattern: a params map with objectName, startTime and endTime (plus cycleId for the
 * cycle-joined variants) adds optional where clauses, and a parallel list collects the bound
 * values in the same order as the placeholders. Other helpers join case logs with requirement
 * mappings to count requirements touched by a run, and delete runs by id list or time range. Most
 * query methods close the session in a finally block when they finish.
 */
package com.ixvavex.manualtest.dao.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;

/**
 * Data-access methods for run-log rows; several pairs (a list query and its matching count) must
 * keep identical filter logic so page counts agree with page contents.
 */
public class McmRunLogBaseinfoDAO extends BaseHibernateDAO {
	private static final Log logger = LogFactory
			.getLog(McmRunLogBaseinfoDAO.class);
	/**
	 * HQL property names of the mapped entity, passed to findByProperty; they are entity property
	 * names, not table column names.
	 */
	public static final String RUN_PLAN_NAME = "runPlanName";
	public static final String RUN_NAME = "runName";
	public static final String RUN_LOG_STATE = "runLogState";
	public static final String RUN_OWNER_UNAME = "runOwnerUname";
	public static final String RUN_SUCCESS_NUM = "runSuccessNum";
	public static final String RUN_FAIL_NUM = "runFailNum";
	public static final String RUN_NOTEXEC_NUM = "runNotexecNum";
	/**
	 * Maps to the projectId property, so findByRunProjectId filters on the entity's project id.
	 */
	public static final String Run_PROJECT_ID = "projectId";
	/** 每页显示测试集 */
	public final int pagesize = 13;

	/**
	 * Saves through the current session; a runtime failure is logged and then rethrown so callers
	 * still see it.
	 */
	public void save(McmRunLogBaseinfo transientInstance) {
		logger.debug("saving McmRunLogBaseinfo instance");
		try {
			getSession().save(transientInstance);
			logger.debug("save successful");
		} catch (RuntimeException re) {
			logger.error("save failed", re);
			throw re;
		}
	}

	/**
	 * Deletes through the current session; failures are logged and rethrown unchanged.
	 */
	public void delete(McmRunLogBaseinfo persistentInstance) {
		logger.debug("deleting McmRunLogBaseinfo instance");
		try {
			getSession().delete(persistentInstance);
			logger.debug("delete successful");
		} catch (RuntimeException re) {
			logger.error("delete failed", re);
			throw re;
		}
	}

	/**
	 * Runs a native query in the project's schema and maps rows onto the entity; gives the first
	 * row, or null when nothing matches or any exception occurs, since exceptions are printed
	 * rather than rethrown.
	 */
	public McmRunLogBaseinfo findById(java.lang.Integer id, Integer projectId) {
		McmRunLogBaseinfo result = null;
		try {
			String schemaName = getSchemaName(projectId);
			List list = getSession().createSQLQuery("select * from " + schemaName + ".Mcm_Run_Log_Baseinfo as "
					+ "c where c.run_log_id=" + id + "").addEntity(McmRunLogBaseinfo.class).list();
			if (list != null && list.size() > 0) {
				result = (McmRunLogBaseinfo) list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The session is closed after every lookup, whether it succeeded or not.
			if (getSession() != null)
				getSession().close();
		}
		return result;
	}

	/**
	 * Hibernate's Example builds the match from the instance's property values, leaving
	 * null-valued properties out of the criteria.
	 */
	public List findByExample(McmRunLogBaseinfo instance) {
		logger.debug("finding McmRunLogBaseinfo instance by example");
		try {
			List results = getSession()
					.createCriteria("com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo")
					.add(Example.create(instance)).list();
			logger.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			logger.error("find by example failed", re);
			throw re;
		}
	}

	/**
	 * The property name is spliced into the HQL text while the value is bound as positional
	 * parameter 0, so the name must be a mapped property such as one of the constants above.
	 */
	public List findByProperty(String propertyName, Object value) {
		logger.debug("finding McmRunLogBaseinfo instance with property: "
				+ propertyName + ", value: " + value);
		try {
			String queryString = "from McmRunLogBaseinfo as model where model."
					+ propertyName + "= ?";
			Query queryObject = getSession().createQuery(queryString);
			queryObject.setParameter(0, value);
			return queryObject.list();
		} catch (RuntimeException re) {
			logger.error("find by property name failed", re);
			throw re;
		}
	}

	/**
	 * Each of these wrappers just feeds one constant property name into findByProperty.
	 */
	public List findByRunPlanName(Object runPlanName) {
		return findByProperty(RUN_PLAN_NAME, runPlanName);
	}

	public List findByRunName(Object runName) {
		return findByProperty(RUN_NAME, runName);
	}

	public List findByRunLogState(Object runLogState) {
		return findByProperty(RUN_LOG_STATE, runLogState);
	}
	
	public List findByRunProjectId(Object projectId) {
		return findByProperty(Run_PROJECT_ID, projectId);
	}

	public List findByRunOwnerUname(Object runOwnerUname) {
		return findByProperty(RUN_OWNER_UNAME, runOwnerUname);
	}

	public List findByRunSuccessNum(Object runSuccessNum) {
		return findByProperty(RUN_SUCCESS_NUM, runSuccessNum);
	}

	public List findByRunFailNum(Object runFailNum) {
		return findByProperty(RUN_FAIL_NUM, runFailNum);
	}

	public List findByRunNotexecNum(Object runNotexecNum) {
		return findByProperty(RUN_NOTEXEC_NUM, runNotexecNum);
	}

	/**
	 * Uses a schemaName field not declared in this class, so it reads the inherited value rather
	 * than a per-project lookup.
	 */
	public List findAll() {
		logger.debug("finding all McmRunLogBaseinfo instances");
		try {
			String queryString = "select * from " + schemaName + ".Mcm_Run_Log_Baseinfo";
			Query query = getSession().createSQLQuery(queryString).addEntity(McmRunLogBaseinfo.class);
			return query.list();
		} catch (RuntimeException re) {
			logger.error("find all failed", re);
			throw re;
		} finally {
			getSession().close();
		}
	}
	
	/**
	 * Gets the number of matching rows by loading them all and taking the list size. Callers must
	 * supply objectName, startTime and endTime; only an empty string skips a filter, because a
	 * missing key yields null, which does not equal "".
	 */
	public int findAll(String projectId,Map params) {
		logger.debug("finding all McmRunLogBaseinfo instances");
		List list = null;
		try {
			// Only all-digit project ids pass, since the id goes into the schema name text; a
			// non-numeric id throws IllegalArgumentException, which the catch below logs and
			// rethrows.
			if (!projectId.matches("\\d+")) {
				throw new IllegalArgumentException("invalid projectId: " + projectId);
			}
			StringBuffer stringbuffer = new StringBuffer();
			List filterValues = new ArrayList();

			stringbuffer.append("select * from testcenter_" + projectId + ".Mcm_Run_Log_Baseinfo as m where m.project_id = ? ");
			
			if (!"".equals(params.get("objectName"))) {
				stringbuffer.append("and m.RUN_OWNER_UNAME like ? ");
				// The wildcard is put only in front, so the LIKE matches names ending with the
				// text: objectName "bob" becomes "%bob", matching "alice_bob" but not "bobby".
				filterValues.add("%" + params.get("objectName"));
			}

			if (!"".equals(params.get("startTime"))) {
				stringbuffer.append("and m.RUN_STARTTIME >= ? ");
				filterValues.add(String.valueOf(params.get("startTime")));
			}

			if (!"".equals(params.get("endTime"))) {
				stringbuffer.append("and m.RUN_ENDTIME <= ? ");
				filterValues.add(String.valueOf(params.get("endTime")));
			}
			
			// Positional parameter 0 is the project id; the filter values follow from index 1 in
			// the order their clauses were appended.
			Query query = getSession().createSQLQuery(stringbuffer.toString()).setString(0, projectId);
			for (int i = 0; i < filterValues.size(); i++) {
				query.setString(i + 1, (String) filterValues.get(i));
			}
			list = query.list();

			
			return list == null ? 0 : list.size();	
		} catch (RuntimeException re) {
			logger.error("find all failed", re);
			throw re;
		} finally {
			getSession().close();
		}
	}

	/**
	 * Paged form of the count above, newest start time first. Page is 1-based and the page size is
	 * the fixed pagesize field (13): page 1 reads rows 0 to 12, page 3 starts at offset 26.
	 */
	public List findAll(int page,String projectId,Map params) {
		logger.debug("finding all McmRunLogBaseinfo instances");
		List list = null;
		try {
			if (!projectId.matches("\\d+")) {
				throw new IllegalArgumentException("invalid projectId: " + projectId);
			}
			StringBuffer stringbuffer = new StringBuffer();
			List filterValues = new ArrayList();

			stringbuffer.append("select * from testcenter_" + projectId + ".Mcm_Run_Log_Baseinfo as m where m.project_id = ? ");
			
			if (!"".equals(params.get("objectName"))) {
				stringbuffer.append(" and m.RUN_OWNER_UNAME like ?");
				filterValues.add("%" + params.get("objectName"));
			}

			if (!"".equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_STARTTIME >= ?");
				filterValues.add(String.valueOf(params.get("startTime")));
			}

			// The end-time filter is left out when endTime equals startTime, so the same value in
			// both keeps only the lower bound.
			if (!"".equals(params.get("endTime"))&&!params.get("endTime").equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_ENDTIME <= ?");
				filterValues.add(String.valueOf(params.get("endTime")));
			}
			
			stringbuffer.append(" order by m.RUN_STARTTIME desc");
			
			Query query = getSession().createSQLQuery(stringbuffer.toString()).setString(0, projectId);
			for (int i = 0; i < filterValues.size(); i++) {
				query.setString(i + 1, (String) filterValues.get(i));
			}
			// Offset is (page - 1) * pagesize; with page 2 the query skips 13 rows and returns at
			// most 13.
			list = query.setFirstResult((page - 1) * pagesize).setMaxResults(pagesize).list();
			
			return list;
		} catch (RuntimeException re) {
			logger.error("find all failed", re);
			throw re;
		} finally {
			getSession().close();
		}
	}
	
	/**
	 * Lists runs of one test cycle through plain JDBC, joining plan_cycle_set so only runs whose
	 * cycle set belongs to params.cycleId are returned. Rows are copied by hand into new entities;
	 * on any exception the error is logged and the list gathered so far is returned.
	 */
	public List findAll(int page,int pageSize,int projectId,Map params) {
		logger.debug("finding all McmRunLogBaseinfo instances");
		Session session = getSession();
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection conn = null;
		List list = new ArrayList();
		try {
			String schemaName = getSchemaName(projectId);
			
			StringBuffer stringbuffer = new StringBuffer();
			List filterValues = new ArrayList();
			
			stringbuffer.append("select m.* from "+schemaName+".mcm_run_log_baseinfo as m ");
			// JDBC placeholders are 1-based: 1 is the project id, 2 is the cycle id, and the
			// optional filters follow from 3.
			stringbuffer.append("inner join "+schemaName+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
			
			if (!"".equals(params.get("objectName"))) {
				stringbuffer.append(" and m.RUN_OWNER_UNAME like ?");
				filterValues.add("%" + params.get("objectName"));
			}

			if (!"".equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_STARTTIME >= ?");
				filterValues.add(String.valueOf(params.get("startTime")));
			}

			if (!"".equals(params.get("endTime"))&&!params.get("endTime").equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_ENDTIME <= ?");
				// Appending " 23:59:59" makes an end value such as D include the whole day: the
				// bound becomes "D 23:59:59".
				filterValues.add(params.get("endTime")+" 23:59:59");
			}
			stringbuffer.append(" order by RUN_STARTTIME desc");
			conn = session.connection();
			ps = conn.prepareStatement(stringbuffer.toString());
			ps.setInt(1, projectId);
			// cycleId is required; a missing key or a non-numeric value fails here and falls into
			// the catch, giving an empty list.
			ps.setInt(2, Integer.parseInt(params.get("cycleId").toString()));
			for (int i = 0; i < filterValues.size(); i++) {
				ps.setString(i + 3, (String) filterValues.get(i));
			}
			rs = ps.executeQuery();
			// Each column is read by its "m."-qualified label, matching the alias used in the
			// select.
			while(rs.next()){
				McmRunLogBaseinfo runLogBase = new McmRunLogBaseinfo();
				runLogBase.setRunLogId(rs.getInt("m.RUN_LOG_ID"));
				runLogBase.setRunPlanName(rs.getString("m.RUN_PLAN_NAME"));
				runLogBase.setRunName(rs.getString("m.RUN_NAME"));
				runLogBase.setRunLogState(rs.getInt("m.RUN_LOG_STATE"));
				runLogBase.setRunOwnerUname(rs.getString("m.RUN_OWNER_UNAME"));
				runLogBase.setRunStarttime(rs.getDate("m.RUN_STARTTIME"));
				runLogBase.setRunEndtime(rs.getDate("m.RUN_ENDTIME"));
				runLogBase.setRunSuccessNum(rs.getInt("m.RUN_SUCCESS_NUM"));
				runLogBase.setRunFailNum(rs.getInt("m.RUN_FAIL_NUM"));
				runLogBase.setRunNotexecNum(rs.getInt("m.RUN_NOTEXEC_NUM"));
				runLogBase.setRunDesc(rs.getString("m.RUN_DESC"));
				runLogBase.setRunRemarks(rs.getString("m.RUN_REMARKS"));
				runLogBase.setPlanCycleSetId(rs.getInt("m.CYCLE_SET_ID"));
				list.add(runLogBase);
			}
			rs.close();
			ps.close();
			conn.close();
			return list;
		} catch (Exception re) {
			logger.error("find all failed", re);
		} finally {
			getSession().close();
		}
		return list;
	}
	
	/**
	 * Counts the rows the cycle-joined listing would return, using the same join and filters;
	 * gives 0 when no row comes back or when any exception is caught and logged.
	 */
	public Integer findAllCount(int projectId,Map params) {
		logger.debug("finding all McmRunLogBaseinfo instances");
		Session session = getSession();
		ResultSet rs = null;
		PreparedStatement ps = null;
		Integer result = 0;
		try {
			String schemaName = getSchemaName(projectId);
			
			StringBuffer stringbuffer = new StringBuffer();
			List filterValues = new ArrayList();
			
			stringbuffer.append("select count(RUN_LOG_ID) from "+schemaName+".mcm_run_log_baseinfo as m ");
			stringbuffer.append("inner join "+schemaName+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
			
			if (!"".equals(params.get("objectName"))) {
				stringbuffer.append(" and m.RUN_OWNER_UNAME like ?");
				filterValues.add("%" + params.get("objectName"));
			}

			if (!"".equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_STARTTIME >= ?");
				filterValues.add(" " + params.get("startTime"));
			}

			if (!"".equals(params.get("endTime"))&&!params.get("endTime").equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_ENDTIME <= ?");
				filterValues.add(params.get("endTime")+" 23:59:59");
			}
			
			stringbuffer.append(" order by RUN_STARTTIME desc");
			
			ps = session.connection().prepareStatement(stringbuffer.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, Integer.parseInt(params.get("cycleId").toString()));
			for (int i = 0; i < filterValues.size(); i++) {
				ps.setString(i + 3, (String) filterValues.get(i));
			}
			rs = ps.executeQuery();
			// A count query yields one row, so only the first row's first column is read.
			if(rs.next()){
				result = rs.getInt(1);
			}
			
			return result;
		} catch (Exception re) {
			logger.error("find all failed", re);
		} finally {
			getSession().close();
		}
		return result;
	}
	
	/**
	 * Hibernate-paged version of the cycle-joined listing that also accepts an extra SQL fragment.
	 * The fragment is appended directly after the cycle condition, so it must start with its own
	 * connector, for example " and m.RUN_LOG_STATE = 1".
	 */
	public List findAllByField(int page, int pageSize,int projectId, Map params,String field) {
		logger.debug("finding all McmRunLogBaseinfo instances");
		try {
			String schemaName = getSchemaName(projectId);
			
			StringBuffer stringbuffer = new StringBuffer();
			List filterValues = new ArrayList();
			
			stringbuffer.append("select * from "+schemaName+".mcm_run_log_baseinfo as m ");
			stringbuffer.append("inner join "+schemaName+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? "+field);
			
			if (!"".equals(params.get("objectName"))) {
				stringbuffer.append(" and m.RUN_OWNER_UNAME like ?");
				filterValues.add("%" + params.get("objectName"));
			}

			if (!"".equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_STARTTIME >= ?");
				filterValues.add(String.valueOf(params.get("startTime")));
			}

			if (!"".equals(params.get("endTime"))&&!params.get("endTime").equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_ENDTIME <= ?");
				filterValues.add(params.get("endTime")+" 23:59:59");
			}
			
			stringbuffer.append(" order by RUN_STARTTIME desc");
			
			// Hibernate positional parameters are 0-based here: 0 is the project id, 1 the cycle
			// id, so the filters start at 2, unlike the JDBC methods that start at 3.
			Query query = getSession().createSQLQuery(stringbuffer.toString())
				.addEntity(McmRunLogBaseinfo.class).setInteger(0, projectId).setInteger(1, Integer.parseInt(params.get("cycleId").toString()));
			for (int i = 0; i < filterValues.size(); i++) {
				query.setString(i + 2, (String) filterValues.get(i));
			}
			// Offset is (page - 1) * pageSize; with page 4 and pageSize 10 the query skips 30
			// rows.
			return query.setFirstResult((page - 1) * pageSize).setMaxResults(pageSize).list();
		} catch (RuntimeException re) {
			logger.error("find all failed", re);
			throw re;
		} finally {
			getSession().close();
		}
	}
	
	/**
	 * Count counterpart of findAllCountByField's paged twin, with the same join, fragment and
	 * filters. Runtime failures are rethrown, while an SQLException is printed and the count stays
	 * 0.
	 */
	public Integer findAllCountByField(int projectId,Map params,String field) {
		logger.debug("finding all McmRunLogBaseinfo instances");
		Session session = getSession();
		ResultSet rs = null;
		PreparedStatement ps = null;
		Integer result = 0;
		try {
			String schemaName = getSchemaName(projectId);
			
			StringBuffer stringbuffer = new StringBuffer();
			List filterValues = new ArrayList();
			
			stringbuffer.append("select count(m.RUN_LOG_ID) from "+schemaName+".mcm_run_log_baseinfo as m ");
			stringbuffer.append("inner join "+schemaName+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? "+field);
			
			
			if (!"".equals(params.get("objectName"))) {
				stringbuffer.append(" and m.RUN_OWNER_UNAME like ?");
				filterValues.add("%" + params.get("objectName"));
			}

			if (!"".equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_STARTTIME >= ?");
				filterValues.add(String.valueOf(params.get("startTime")));
			}

			if (!"".equals(params.get("endTime"))&&!params.get("endTime").equals(params.get("startTime"))) {
				stringbuffer.append(" and m.RUN_ENDTIME <= ?");
				filterValues.add(params.get("endTime")+" 23:59:59");
			}
			
			stringbuffer.append(" order by RUN_STARTTIME desc");
			
			ps = session.connection().prepareStatement(stringbuffer.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, Integer.parseInt(params.get("cycleId").toString()));
			for (int i = 0; i < filterValues.size(); i++) {
				ps.setString(i + 3, (String) filterValues.get(i));
			}
			rs = ps.executeQuery();
			if(rs.next()){
				result = rs.getInt(1);
			}
		
			return result;
		} catch (RuntimeException re) {
			logger.error("find all failed", re);
			throw re;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			getSession().close();
		}
		return result;
	}

	/**
	 * Hibernate merge copies the detached object's state onto a persistent instance and returns
	 * that instance; callers should keep using the returned object.
	 */
	public McmRunLogBaseinfo merge(McmRunLogBaseinfo detachedInstance) {
		logger.debug("merging McmRunLogBaseinfo instance");
		try {
			McmRunLogBaseinfo result = (McmRunLogBaseinfo) getSession().merge(
					detachedInstance);
			logger.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			logger.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * saveOrUpdate inserts or updates depending on whether the instance looks new, and attaches it
	 * to the session.
	 */
	public void attachDirty(McmRunLogBaseinfo instance) {
		logger.debug("attaching dirty McmRunLogBaseinfo instance");
		try {
			getSession().saveOrUpdate(instance);
			logger.debug("attach successful");
		} catch (RuntimeException re) {
			logger.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * Locking with LockMode.NONE reattaches the instance to the session without a version check
	 * and without writing anything.
	 */
	public void attachClean(McmRunLogBaseinfo instance) {
		logger.debug("attaching clean McmRunLogBaseinfo instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			logger.debug("attach successful");
		} catch (RuntimeException re) {
			logger.error("attach failed", re);
			throw re;
		}
	}
	/**
	 * Passes the condition map and the base select to MakeHql.makeStringHql and runs the returned
	 * string as native SQL; with no entity attached, each row comes back as raw column values.
	 * Gives null on any exception.
	 */
	public List  selectByAnyProperty(Map conditionMap,Integer projectId) {
		try {
			String schemaName = getSchemaName(projectId);
			StringBuffer stringbuffer = new StringBuffer();
			stringbuffer.append("select * from "+schemaName+".mcm_run_log_baseinfo");
			String hql = MakeHql.makeStringHql(conditionMap,stringbuffer);
			Query query = getSession().createSQLQuery(hql);
			return query.list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
	}
	/**
	 * Same as selectByAnyProperty but first always adds the project id under the key
	 * "String-projectId".
	 */
	public List  sortRunList(Map conditionMap,Integer projectId) {
		try {
			String schemaName = getSchemaName(projectId);
			// This writes into the caller's map, so the key stays there after the call.
			conditionMap.put("String-projectId", projectId);
			StringBuffer stringbuffer = new StringBuffer();
			stringbuffer.append("select * from "+schemaName+".mcm_run_log_baseinfo");
			String hql = MakeHql.makeStringHql(conditionMap,stringbuffer);
			Query query = getSession().createSQLQuery(hql);
			return query.list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
	}
	/**
	 * Counts Requirement entities of the project with rqid above 0 by loading them and taking the
	 * list size; gives 0 on any exception.
	 */
	public int getDemTotal(Integer projectId){
		try {
			return getSession().createQuery("from Requirement as r where r.rqid>0 and r.projectId="+projectId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
	}
	
	/**
	 * Gets case logs of a run with logState 2, grouped by table name so each case table appears
	 * once.
	 */
	public List getSuccessDem(String logRunBaseinfoId,String projectId){
		try {
			return getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId=? and r.logState=2 group by r.tableName").setString(0, logRunBaseinfoId).list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
		
	}
	
	public int successDem(List list){
		int count=0;
		String[] tableNames = null;
		if(list!=null && list.size()>0){
			tableNames = new String[list.size()];
			for(int i=0;i<list.size();i++){
				McmCaseLogBaseinfo  caseLog =(McmCaseLogBaseinfo)list.get(i);
				tableNames[i] = caseLog.getTableName();
			}
		}
		if(tableNames!=null){
			for(int i=0;i<tableNames.length;i++){
				String tableName = tableNames[i];
			}
		}
		
		return count;
	}
	/**
	 * Groups the case table names of a run log by requirement id.
	 * 
	 * @param logRunBaseinfoId
	 * @param projectId
	 * @return
	 */
	public Map getCaseByReq(Integer logRunBaseinfoId,Integer projectId){
		// Result maps each req_id to a Vector of case table names; null is returned instead if the
		// query fails.
		Map casebyReq = new HashMap();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer buffer = new StringBuffer();
			conn = getSession().connection();
			stmt = conn.createStatement();
			// -1 marks that no row has been read yet; the first row always starts a new group.
			int reqId = -1;
			Vector caseTN = new Vector();
			buffer.append("select req_id,case_table_name from " + getSchemaName(projectId) + ".mcm_case_req_scene where project_id = ");
			buffer.append(projectId).append(" and log_Run_Baseinfo_Id=");
			// Ordering by req_id is required: grouping only compares each row with the previous
			// one, so equal ids must be adjacent.
			buffer.append(logRunBaseinfoId).append(" order by req_id");
			
			rs = stmt.executeQuery(buffer.toString());
			while (rs.next()) {
				if(reqId==-1){
					reqId = rs.getInt(1);
					caseTN.add(rs.getString(2));
					casebyReq.put(reqId, caseTN);
					continue;
				}
				// A new req_id starts a fresh Vector; otherwise the name is added to the current
				// group. Rows (5,A), (5,B), (7,C) give {5=[A, B], 7=[C]}.
				if(reqId!=rs.getInt(1)){
					reqId = rs.getInt(1);
					caseTN = new Vector();
					caseTN.add(rs.getString(2));
					casebyReq.put(reqId, caseTN);
				}else{
					caseTN.add(rs.getString(2));
				}
			}
		
			return casebyReq;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeSession(rs, stmt, conn);
		}
	}
	
	
	/**
	 * Gets case logs of a run whose logState is 3 or 0, grouped by table name so each case table
	 * appears once.
	 */
	public List getFailDem(Integer logRunBaseinfoId,Integer projectId){
		try {
			return getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId="+logRunBaseinfoId+" and (r.logState = 3 or r.logState = 0) group by r.tableName").list();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return null;
		} finally {
			closeSession();
		}
	}

	/**
	 * Counts the requirements (map entries) that have at least one case table among the given case
	 * logs' table names. The list must be non-null whenever the map has entries.
	 */
	public int getFailDem(Map map,List list){
		int count=0;
		boolean flag=false;
		if(map!=null && map.size()>0){
			int length = list.size();
			Iterator iter = map.entrySet().iterator();
			while(iter.hasNext()){
				Entry entry = (Entry)iter.next();
				// An entry whose key equals the empty string is skipped and never counted.
				if(entry.getKey().equals("")){
					continue;
				}
				Vector  vector = (Vector)entry.getValue();
				for (int i=0;i<vector.size();i++) {
					String caseTableName = (String)vector.get(i);
					for(int j=0;j<length;j++){
						McmCaseLogBaseinfo caseLog=(McmCaseLogBaseinfo)list.get(j);
						if(caseTableName.equals(caseLog.getTableName())){
							flag = true;
							count +=1;
							break;
						}
					}
					// After the first match the requirement is counted and its remaining tables
					// are skipped, so each entry adds at most 1. With {5=[A, B], 7=[C]} and logs
					// for tables B and C, the count is 2.
					if(flag){
						break;
					}
				}
				// The flag is reset so the next requirement starts unmatched.
				flag=false;
			}
		}
		
		return count;
	}
	
	/**
	 * Counts Allcase entities of the project by loading them; 0 on any exception.
	 */
	public int getCaseTotal(String projectId){
		try {
			return  getSession().createQuery("from Allcase as r where r.projectId=?").setString(0, projectId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if (getSession() != null)
				getSession().close();
		}
	}
	
	/**
	 * Counts every case-log row recorded for the run; 0 on any exception.
	 */
	public int getLogCase(Integer logRunBaseinfoId){
		try {
			return  getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId='"+logRunBaseinfoId+"'").list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if (getSession() != null)
				getSession().close();
		}
	}
	
	/**
	 * Counts distinct requirements linked to the case tables a run logged, in two steps: read the
	 * distinct table names from the project's case-log table, then count distinct reqid in
	 * requirement_case for those names. Any exception is logged and 0 is returned.
	 */
	public int getLogDem(Integer logRunBaseinfoId,Integer projectId){
		int count=0;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Vector caseTableName=new Vector();
		try {
			StringBuffer buffer = new StringBuffer();
			conn = getSession().connection();
			stmt = conn.createStatement();
			buffer.append("select distinct log_table_NAME from " + getSchemaName(projectId) + ".mcm_case_log_baseinfo where log_Run_Baseinfo_Id=").append(logRunBaseinfoId);
			rs = stmt.executeQuery(buffer.toString());
			while (rs.next()) {
				caseTableName.add(rs.getString(1));
			}
			
			// The first statement is closed here because the variable is reused for the second
			// statement.
			rs.close();
			stmt.close();
			
			buffer.delete(0, buffer.length());
			// With no logged tables the second query is skipped and the count stays 0.
			if(caseTableName.size()>0){
				// requirement_case is used without a schema prefix, unlike the first query in this
				// method.
				buffer.append("select count(distinct reqid) from requirement_case where projectid = '").append(projectId).append("' and caseTableName in( ");
				for (int i = 0; i < caseTableName.size(); i++) {
					buffer.append("?").append(",");
				}
				// One placeholder per table name, then the trailing comma is removed: three names
				// give "in( ?,?,?)".
				buffer.deleteCharAt(buffer.length()-1);
				buffer.append(")");
				PreparedStatement pstmt = conn.prepareStatement(buffer.toString());
				// Storing the prepared statement in stmt lets the finally block close it along
				// with the result set and connection.
				stmt = pstmt;
				for (int i = 0; i < caseTableName.size(); i++) {
					pstmt.setString(i + 1, (String) caseTableName.get(i));
				}
				
				rs = pstmt.executeQuery();
				if(rs.next()){
					count = rs.getInt(1);
				}
			}
			return count;
		} catch (Exception e) {
			logger.error(e.getMessage());
			return count;
		} finally {
			closeSession(rs, stmt, conn);
		}
		
	}
	
	public int getFailLogDem(String logRunBaseinfoId){
		try {
			return  getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId=? and r.logState=3 and r.logReqId>0 group by logReqId").setString(0, logRunBaseinfoId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if (getSession() != null)
				getSession().close();
		}
		
	}
	
	public int getSuccessLogDem(String logRunBaseinfoId){
		try {
			return  getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId=? and r.logReqId>0  group by logReqId").setString(0, logRunBaseinfoId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if (getSession() != null)
				getSession().close();
		}
		
	}
	/**
	 * Deletes the project's run logs whose ids appear in a comma-separated string. Returns false
	 * when no row was deleted or any exception was caught, true otherwise.
	 */
	public boolean deleteRunLog(String projectId, String caseLogIds)throws java.sql.SQLException{
		
		StringBuffer sbsql = new StringBuffer();
		sbsql.append(" delete from  mcm_run_log_baseinfo  ");
		sbsql.append(" where project_id = ?");
		sbsql.append(" and run_log_id  in (");
		
		
		// Each comma-separated piece gets its own placeholder: "4,9" produces "in (?,?)". An empty
		// string still yields one empty piece and one placeholder.
		String[] _caseLogId = caseLogIds.split(",");
		for (int i = 0; i < _caseLogId.length; i++) {
			sbsql.append("?");
			if (i + 1 < _caseLogId.length)
				sbsql.append(",");
		}
		sbsql.append(")");

		System.out.println((sbsql.toString()));
		Connection connection = null;
		PreparedStatement st = null;
		int row = 0;
		try {
			connection = getSession().connection();
			st = connection.prepareStatement(sbsql.toString());
			st.setString(1, projectId);
			for (int i = 0; i < _caseLogId.length; i++) {
				// Ids are bound from index 2 because index 1 holds the project id.
				st.setString(i + 2, _caseLogId[i]);
			}
			row = st.executeUpdate();
			if(row <= 0){
				 return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.debug("deleteRunLog fail");
			return false;
		}finally{
			try {
				if(st != null){
					st.close();
				}
				if(connection != null){
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}

	/**
	 * Deletes the project's run logs inside a time window within a Hibernate transaction; null or
	 * empty bounds are omitted, so both empty deletes every run of the project.
	 */
	public boolean deleteRunLog(String projectId, String startTime,String endTime)throws java.sql.SQLException{
		
		boolean hasStartTime = startTime != null && !"".equals(startTime);
		boolean hasEndTime = endTime != null && !"".equals(endTime);
		StringBuffer sbsql = new StringBuffer();
		sbsql.append(" delete from  mcm_run_log_baseinfo  ");
		sbsql.append(" where project_id = ?");
		if(hasStartTime)
			sbsql.append(" and RUN_STARTTIME  >= ?");
		if(hasEndTime)
			sbsql.append(" and RUN_ENDTIME  <= ?");

		System.out.println((sbsql.toString()));
		Connection connection = null;
		PreparedStatement st = null;
		int row = 0;
		Transaction trn = getSession().getTransaction();
		try {
			trn.begin();
			connection = getSession().connection();
			st = connection.prepareStatement(sbsql.toString());
			// The index follows the placeholders actually added: with only endTime given, it is
			// bound at position 2.
			int index = 1;
			st.setString(index++, projectId);
			if(hasStartTime)
				st.setString(index++, startTime);
			if(hasEndTime)
				st.setString(index++, endTime);
			row = st.executeUpdate();
			// The commit happens before the row check, so a delete that matched nothing is still
			// committed and then reports false.
			trn.commit();	
			if(row <= 0){
				 return false;
			}
		}catch (Exception ex) {
			// Any failure rolls back the transaction before returning false.
			trn.rollback();
			ex.printStackTrace();
			logger.debug("deleteRunLog fail");
			return false;
		}finally{
			try {
				if(st != null){
					st.close();
				}
				if(connection != null){
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Builds a JSON filter descriptor listing the project's users: fixed name and type entries, a
	 * value array of key/value pairs, and the column it applies to. SQL errors propagate to the
	 * caller.
	 */
	public JSONObject getAlluser(int projectId)throws java.sql.SQLException{
		Connection connection = getSession().connection();
		PreparedStatement ps = null;
        ResultSet rs = null;
        String schemaName = getSchemaName(projectId);
        
        JSONObject json = new JSONObject();
        JSONObject jsontemp = null;
        JSONArray jsonArray = new JSONArray();
        
        String sql = "select u.id,u.username from "+schemaName+".user_table as u inner join "+schemaName+".project_user_list_table as p on u.id = p.user_id where p.project_id = ?";
        ps = connection.prepareStatement(sql);
        ps.setInt(1, projectId);
        rs = ps.executeQuery();
        
    	json.put("name", "发起执行者");
		json.put("type", "3");
        
        while(rs.next()){
        	jsontemp = new JSONObject();
        	// Key and value are both the username, because the filter compares against the stored
        	// owner name.
        	jsontemp.put("key", rs.getString("u.username"));
        	jsontemp.put("value", rs.getString("u.username"));
        	jsonArray.add(jsontemp);
        }
        json.put("value", jsonArray);
        // RUN_OWNER_UNAME is the column the objectName filter in the listing methods matches with
        // LIKE.
        json.put("column_name", "RUN_OWNER_UNAME");
    	closeSession(rs, ps, connection);
        
    	return json;
	}

	/**
	 * Looks up the cycle name and a version name for a plan-cycle-set id (the first parameter is a
	 * cycle-set id). Gives an empty map when no row matches and null on any exception.
	 */
	public Map getPlanAndCycleByRunLogId(Integer cycleSetId,Integer projectId){
		Map<String, String> returnMap = new HashMap<String, String>();
		Connection connection = null;
		PreparedStatement ps = null;
        ResultSet rs = null;
        try{
        	StringBuffer buffer = new StringBuffer();
        	connection = getSession().connection();
        	buffer.append("SELECT pc.name as cycleName,(select tv.name from ").append(getSchemaName(projectId.intValue()));
        	// The version name comes from the testplan whose tier equals the first three
        	// characters of the tier of the cycle's plan with planType 2.
        	buffer.append(".testplan tv where tv.tier=substr((select tp.tier from ").append(getSchemaName(projectId.intValue()));
        	buffer.append(".testplan tp where tp.pk_id=pc.plan_id and tp.planType=2),1,3)) ");
        	buffer.append(" as versionName FROM ").append(getSchemaName(projectId.intValue())).append(".plan_cycle_set pcs,");
        	buffer.append(getSchemaName(projectId.intValue())).append(".plan_cycle pc where pcs.pk_id=? and pcs.cycle_id=pc.pk_id ");
        	ps = connection.prepareStatement(buffer.toString());
        	ps.setInt(1, cycleSetId);
        	rs = ps.executeQuery();
        	// If several rows come back, each overwrites the previous one, so the last row's
        	// values are kept.
        	while(rs.next()){
        		returnMap.put("cycleName", rs.getString(1));
        		returnMap.put("versionName", rs.getString(2));
        	}
        	rs.close();
        	ps.close();
        }catch(Exception e){
        	e.printStackTrace();
        	return null;
        }finally{
        	closeSession(rs, ps, connection);
        }
        return returnMap;
	}
	
	/**
	 * Standalone demonstration that strips single quotes and percent signs from a string;
	 * "abcd'123'%'13123213" prints as "abcd12313123213".
	 */
	public static void main(String[] args) {
		
		String str = "abcd'123'%'13123213";
		System.out.println(".......str:"+str);
		String[] patternStr =  new String[]{"'","%"};
		for(int i=0;i<patternStr.length;i++){
			// replaceAll takes a regular expression, and neither character is special in one, so
			// each is removed literally.
			str = str.replaceAll(patternStr[i], "");
		}
		System.out.println(".......str:"+str);
	}
}
