/*
 * Reads and writes manual test cases and the rows around them: run records, steps, log records and
 * log steps, attached files, bugs and requirement links. Most queries are native SQL against a
 * per-project schema, named either by getSchemaName(projectId) or by "testcenter_" plus the
 * project id. Rows come back as mapped entities through addEntity, or as objects filled column by
 * column from a JDBC ResultSet on the session's connection. Methods close the session before
 * returning, so related data a caller needs, such as a case's run and steps, is fetched and set on
 * the entity inside the same call. Most writes begin a transaction on the session and commit it or
 * roll back; many methods report failure by printing the stack trace and returning null, false or
 * an empty list, while others such as findAll and mergeBaseinfo log and rethrow.
 */
package com.ixvavex.manualtest.dao.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.ProjectProfileTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseLogStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;

public class McmCaseBaseinfoDao extends BaseHibernateDAO {
	private static final Log LOG = LogFactory.getLog(McmCaseBaseinfoDao.class);
	
	/**
	 * Property names for findByProperty, which turns each into a column name by putting an
	 * underscore before every capital that follows a lowercase letter; for example "caseUserName"
	 * becomes "case_User_Name" and "demandId" becomes "demand_Id".
	 */
	public static final String CASE_USER_NAME = "caseUserName";
	public static final String CASE_NAME = "caseName";
	public static final String CASE_VERSION = "caseVersion";
	public static final String CASE_STATE = "caseState";
	public static final String GROUP_NAME = "groupName";
	public static final String DEMAND_ID = "demandId";
	public static final String CASE_ERROR_DESC = "caseErrorDesc";
	public static final String CASE_ERROR_FILE = "caseErrorFile";

	/**
	 * Saves with no transaction begun or committed here, unlike the other writes in this class; a
	 * RuntimeException is logged and rethrown after the session is closed.
	 */
	public void saveBaseinfo(McmCaseBaseinfo transientInstance) {
		LOG.debug("saving McmCaseBaseinfo instance");
		try {
			getSession().save(transientInstance);
			LOG.debug("save successful");
		} catch (RuntimeException re) {
			LOG.error("save failed", re);
			throw re;
		} finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
	}

	public void deleteBaseinfo(McmCaseBaseinfo persistentInstance) {
		// The transaction reference is taken before beginTransaction, and commit and rollback
		// later go through it; the exception is printed and rethrown, so callers see the failure.
		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
			this.getSession().delete(persistentInstance);
			tx.commit();
		} catch (RuntimeException e) {
			tx.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/**
	 * Loads one case from the project's schema, then runs two more queries to attach its run
	 * (matched on groupRunId) and its step list before the session closes. If several rows share
	 * the case id, the first is used. The result is null when no row matches or when any exception
	 * occurs, because the catch prints it and falls through to the final return.
	 */
	public McmCaseBaseinfo findByCaseId(String caseid,Integer poject_id) {
		LOG.debug("getting McmCaseBaseinfo instance with id: " + caseid);
		try {
			String schema=this.getSchemaName(poject_id);
			McmCaseBaseinfo instance =null;
			// Despite the variable name this is native SQL: the schema is concatenated into the
			// text and the case id is bound to the single placeholder.
			String hql = "select * from "+schema+".mcm_case_baseinfo as m where m.case_Id=?";
			List result= getSession().createSQLQuery(hql).addEntity(McmCaseBaseinfo.class).setString(0, caseid).list();
			
			if (null!=result&&result.size()>0) {
				instance= (McmCaseBaseinfo) result.get(0);
				String sql ="select * from "+schema+".mcm_run_baseinfo where run_id=?";
				// uniqueResult gives null when no run row matches, so the case is returned with no
				// run; a second matching row makes Hibernate throw, which ends in a null result
				// for the whole call.
				instance.setMcmRunBaseinfo((McmRunBaseinfo)this.getSession().createSQLQuery(sql).addEntity(McmRunBaseinfo.class).setString(0, instance.getGroupRunId()).uniqueResult());
				
				sql="select * from "+schema+".mcm_case_steps_baseinfo where case_id=?";
				List stepList= this.getSession().createSQLQuery(sql).addEntity(McmCaseStepsBaseinfo.class).setString(0, instance.getCaseId()).list();
				instance.setMcmCaseStepsBaseinfos(stepList);
				
			}
			
			return instance;
		} catch (Exception re) {
			re.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return null;
	}

	/**
	 * Builds a case view from a log record in the schema returned by getSchemaName(0), copying
	 * name, group, description, error description, start time, case id, user and state; run and
	 * steps stay unset. When no log row matches, the new empty instance is returned rather than
	 * null; null comes back only after an exception.
	 */
	public McmCaseBaseinfo findFromLogById(String caseid){
		LOG.debug("getting McmCaseBaseinfo instance with id: " + caseid);
		try {
			McmCaseBaseinfo instance = new McmCaseBaseinfo();
			String sql = "select * from "+getSchemaName(0)+".mcm_case_log_baseinfo as m where m.log_Id=?";
			List list= getSession().createSQLQuery(sql).addEntity(McmCaseLogBaseinfo.class).setString(0, caseid).list();
			if (null!=list&&list.size()>0) {
				McmCaseLogBaseinfo logBaseinfo= (McmCaseLogBaseinfo) list.get(0);
				instance.setCaseName(logBaseinfo.getLogCaseName());
				instance.setGroupName(logBaseinfo.getLogCaseGroupName());
				instance.setCaseDesc(logBaseinfo.getCaseDesc());
				instance.setCaseErrorDesc(logBaseinfo.getCaseErrorDesc());
				instance.setCaseStarttime(logBaseinfo.getLogCaseStarttime());
				instance.setCaseId(logBaseinfo.getLogCaseId());
				instance.setCaseUserName(logBaseinfo.getLogUserName());
				instance.setCaseState(logBaseinfo.getLogState());
			}
			return instance;
		} catch (Exception re) {
			re.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return null;
	}
	
	/**
	 * Criteria is created by entity name, not by class; Example.create by default leaves out
	 * null-valued properties, so only the fields set on the probe instance narrow the search.
	 */
	@SuppressWarnings("rawtypes")
	public List findByExample(McmCaseBaseinfo instance) {
		LOG.debug("finding McmCaseBaseinfo instance by example");
		try {
			List results = getSession().createCriteria(
					"com.ixvavex.manualtest.dao.config.McmCaseBaseinfo").add(
					Example.create(instance)).list();
			LOG.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			LOG.error("find by example failed", re);
			throw re;
		} finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/**
	 * The property name goes into the SQL text after the camelCase-to-underscore rewrite, and the
	 * value is bound. No addEntity is called, so the list holds raw column values per row rather
	 * than McmCaseBaseinfo objects.
	 */
	@SuppressWarnings("rawtypes")
	public List findByProperty(String propertyName, Object value) {
		LOG.debug("finding McmCaseBaseinfo instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// For propertyName "caseState" the text becomes "... where model.case_State= ?", with
			// value bound as parameter 0.
			String sql = "select * from "+schema+".mcm_case_baseinfo as model where model."
					+ propertyName.replaceAll("([a-z])([A-Z])", "$1_$2") + "= ?";
			Query query = getSession().createSQLQuery(sql);
			query.setParameter(0, value);
			return query.list();
		} catch (RuntimeException re) {
			LOG.error("find by property name failed", re);
			throw re;
		} finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/**
	 * Returns every case of one run, each with its run and steps attached, at the cost of two
	 * extra queries per case. An empty list means no cases; null means an exception was caught.
	 */
	public List findByGroupRunId(String runId,Integer poject_id) {
		List list=new ArrayList();
		String schema=this.getSchemaName(poject_id);

		try {
			String hql = "select * from "+schema+".mcm_case_baseinfo"+"  where GROUP_RUN_ID=?";
			list = getSession().createSQLQuery(hql).addEntity(McmCaseBaseinfo.class).setString(0, runId).list();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				McmCaseBaseinfo mcmCaseBaseinfo = (McmCaseBaseinfo) iterator.next();
				
				// The run lookup uses each case's groupRunId, which equals runId for every row
				// matched here, so the same run row is fetched once per case.
				String sql = "SELECT * FROM "+schema+".mcm_run_baseinfo m where run_id = ?" ;
				SQLQuery query = getSession().createSQLQuery(sql);
				mcmCaseBaseinfo.setMcmRunBaseinfo((McmRunBaseinfo)query.addEntity(McmRunBaseinfo.class).setString(0, mcmCaseBaseinfo.getGroupRunId()).uniqueResult());
				
				sql = "select * from "+schema +".Mcm_Case_Steps_Baseinfo m where m.case_id" +"=?";
				query = getSession().createSQLQuery(sql);
				mcmCaseBaseinfo.setMcmCaseStepsBaseinfos(query.addEntity(McmCaseStepsBaseinfo.class).setString(0, mcmCaseBaseinfo.getCaseId()).list());
				
			}
					
		} catch (Exception re) {
			re.printStackTrace();
			return null;
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}

		return list;
	
	}

	/**
	 * Filters the cases of one run, skipping a filter only when its argument equals the empty
	 * string; a null argument is not skipped, so a null userName becomes the pattern "%null%".
	 * Each case then gets its run and steps attached as in findByGroupRunId. Null is returned on
	 * any exception, including a non-numeric caseState.
	 */
	public List findByConditions( String RunId, String userName, String caseName, String caseState, String startTime, String endTime,Integer poject_id) {
		List list=new ArrayList();
		
		try {
			String schema=this.getSchemaName(poject_id);
			StringBuffer buf= new StringBuffer();
			// bound values, in the order of their placeholders
			List params = new ArrayList();
			buf.append("select * from "+schema+".mcm_case_baseinfo  where GROUP_RUN_ID =?");
			// Placeholder positions follow params: with userName and startTime set, params is
			// [RunId, "%user%", startTime] and the loop binds indices 0, 1 and 2.
			params.add(RunId);
			if(!"".equals(userName)){
				buf.append(" and case_user_name" +" like ?");
				params.add("%"+userName+"%");
			}
			if(!"".equals(caseName)){
				buf.append(" and case_name" +" like ?");
				params.add("%"+caseName+"%");
			}
			if(!"".equals(caseState)){
				// caseState is parsed to an int and written into the text rather than bound; "abc"
				// throws NumberFormatException, which the catch turns into a null result.
				buf.append(" and case_state"+" = "+Integer.parseInt(caseState));
			}
			if(!"".equals(startTime)){
				buf.append(" and case_starttime"+" >= ?");
				params.add(startTime);
			}
			if(!"".equals(endTime)){
				buf.append(" and case_starttime"+" < ?");
				// The end date gets " 23:59:59" appended and is compared with a strict "<", so for
				// end date D the last row matched is one starting before D 23:59:59, and a start
				// time of exactly that second is excluded.
				params.add(endTime.concat(" 23:59:59"));
			}
			SQLQuery conditionQuery = getSession().createSQLQuery(buf.toString());
			for (int i = 0; i < params.size(); i++) {
				conditionQuery.setParameter(i, params.get(i));
			}
			list = conditionQuery.addEntity(McmCaseBaseinfo.class).list();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				McmCaseBaseinfo mcmCaseBaseinfo = (McmCaseBaseinfo) iterator.next();
				
				String sql = "SELECT * FROM "+schema+".mcm_run_baseinfo m where run_id = ?" ;
				SQLQuery query = getSession().createSQLQuery(sql);
				mcmCaseBaseinfo.setMcmRunBaseinfo((McmRunBaseinfo)query.addEntity(McmRunBaseinfo.class).setString(0, mcmCaseBaseinfo.getGroupRunId()).uniqueResult());
				
				sql = "select * from "+schema +".Mcm_Case_Steps_Baseinfo m where m.case_id" +"=?";
				query = getSession().createSQLQuery(sql);
				mcmCaseBaseinfo.setMcmCaseStepsBaseinfos(query.addEntity(McmCaseStepsBaseinfo.class).setString(0, mcmCaseBaseinfo.getCaseId()).list());
				
			}
					
		} catch (Exception re) {
			re.printStackTrace();
			return null;
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}

		return list;
	
	}

	/**
	 * Applies the same filters as findByConditions, then appends orderType to the SQL after a
	 * space. It attaches neither run nor steps. list starts as null, so null is returned after any
	 * exception.
	 */
	public List findByConditionsWithClause(String RunId, String userName, String caseName, String caseState, String startTime, String endTime, String orderType, Integer projectId) {
		List list=null;
		
		try {
			String schema=this.getSchemaName(projectId);
			StringBuffer buf= new StringBuffer();
			// bound values, in the order of their placeholders
			List params = new ArrayList();
			buf.append("select * from "+schema+".mcm_case_baseinfo  where GROUP_RUN_ID =?");
			params.add(RunId);
			if(!"".equals(userName)){
				buf.append(" and case_user_name" +" like ?");
				params.add("%"+userName+"%");
			}
			if(!"".equals(caseName)){
				buf.append(" and case_name" +" like ?");
				params.add("%"+caseName+"%");
			}
			if(!"".equals(caseState)){
				buf.append(" and case_state"+" = "+Integer.parseInt(caseState));
			}
			if(!"".equals(startTime)){
				buf.append(" and case_starttime"+" >= ?");
				params.add(startTime);
			}
			if(!"".equals(endTime)){
				buf.append(" and case_starttime"+" < ?");
				params.add(endTime.concat(" 23:59:59"));
			}
			// orderType goes into the text as given, for example "order by case_name", and must be
			// valid SQL that can follow the WHERE clause; an empty string adds only a space.
			buf.append(" ").append(orderType);
			SQLQuery query = getSession().createSQLQuery(buf.toString());
			for (int i = 0; i < params.size(); i++) {
				query.setParameter(i, params.get(i));
			}
			list = query.addEntity(McmCaseBaseinfo.class).list();
				
		} catch (Exception re) {
			re.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}

		return list;
	
	}

	/**
	 * Joins cases to their runs and to plan_cycle_set rows for one cycle and set table within the
	 * project, then maps rows by hand over JDBC instead of through addEntity. Each case gets a new
	 * run object holding only runId. Null is returned on any exception.
	 */
	public List findByCycleSet(String setTableName, String cycleId, Integer projectId) {
		List  list=null;
		try {
			String  schema=this.getSchemaName(projectId);
			StringBuffer sql= new StringBuffer();
			sql.append("select * from ");
			sql.append(schema).append(".mcm_case_baseinfo as c inner join ").append(schema).append(".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID ");
			// projectId is written into the text twice, for the run's project and the cycle set's
			// project; cycleId and setTableName are bound as parameters 1 and 2.
			sql.append("inner join ").append(schema).append(".plan_cycle_set as pc on r.CYCLE_SET_ID = pc.pk_id where r.RUN_PROJECT_ID = ").append(projectId);
			sql.append(" and pc.cycle_id = ?");
			sql.append(" and pc.Set_Table_Name = ? and pc.project_Id = ").append(projectId);
			PreparedStatement statement = this.getSession().connection().prepareStatement(sql.toString());
			statement.setString(1, cycleId);
			statement.setString(2, setTableName);
			ResultSet result = statement.executeQuery();
			list= new ArrayList();
			McmCaseBaseinfo mcb = null;
			while (result.next()) {
				mcb = new McmCaseBaseinfo();
				mcb.setCaseId(result.getString("c.CASE_ID"));
				mcb.setCaseUserName(result.getString("c.CASE_USER_NAME"));
				mcb.setCaseName(result.getString("c.CASE_NAME"));
				mcb.setCaseVersion(result.getString("c.CASE_VERSION"));
				// getInt returns 0 for a SQL NULL, so a missing state or source id reads as 0
				// rather than null.
				mcb.setCaseState(result.getInt("c.CASE_STATE"));
				mcb.setCaseStarttime(result.getDate("c.CASE_STARTTIME"));
				mcb.setCaseEndtime(result.getDate("c.CASE_ENDTIME"));
				mcb.setGroupName(result.getString("c.GROUP_NAME"));
				mcb.setDemandId(result.getString("c.demand_id"));
				mcb.setCaseErrorDesc(result.getString("c.CASE_ERROR_DESC"));
				mcb.setCaseErrorFile(result.getString("c.CASE_ERROR_FILE"));
				mcb.setCaseDesc(result.getString("c.CASE_DESC"));
				mcb.setCasePrecondition(result.getString("c.case_precondition"));
				mcb.setCaseSourceId(result.getInt("case_source_Id"));
				McmRunBaseinfo mrb = new McmRunBaseinfo();
				mrb.setRunId(result.getString("r.RUN_ID"));
				mcb.setMcmRunBaseinfo(mrb);
				list.add(mcb);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		
		return list;
	}

	/**
	 * Returns one page of a user's cases with the run name attached. pageNum counts from 1:
	 * pageNum 3 and pageSize 20 give "limit 40,20", rows 41 to 60. On any exception, including a
	 * null pageNum or pageSize failing to unbox, an empty list comes back, not null.
	 */
	public List findByUserPaged(Integer project_id, String userName, Integer pageNum, Integer pageSize) {
		
		List list=new ArrayList();
		Connection conn=null;
		PreparedStatement statement=null;
		ResultSet result =null;
		String selectSql=null;
		try {
			// The schema name returned here is not used; the query names its schema as
			// "testcenter_" plus project_id.
			this.getSchemaName(project_id);
			selectSql="select * from testcenter_"+project_id+".mcm_case_baseinfo as c "+"inner join testcenter_" +project_id +".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID " +
					"where r.RUN_PROJECT_ID = "+ project_id+" and c.case_user_name =? limit "+((pageNum-1)*pageSize)+","+ pageSize;
			conn=getSession().connection();
			statement=conn.prepareStatement(selectSql);
			statement.setString(1, userName);
			result=statement.executeQuery();
			McmCaseBaseinfo mcb = null;
			while (result.next()) {
				mcb = new McmCaseBaseinfo();
				mcb.setCaseId(result.getString("c.CASE_ID"));
				mcb.setCaseUserName(result.getString("c.CASE_USER_NAME"));
				mcb.setCaseName(result.getString("c.CASE_NAME"));
				mcb.setCaseVersion(result.getString("c.CASE_VERSION"));
				mcb.setCaseState(result.getInt("c.CASE_STATE"));
				mcb.setCaseStarttime(result.getDate("c.CASE_STARTTIME"));
				mcb.setCaseEndtime(result.getDate("c.CASE_ENDTIME"));
				mcb.setGroupName(result.getString("c.GROUP_NAME"));
				mcb.setDemandId(result.getString("c.demand_id"));
				mcb.setCaseDesc(result.getString("c.CASE_DESC"));
				mcb.setCaseErrorDesc(result.getString("c.CASE_ERROR_DESC"));
				mcb.setCaseErrorFile(result.getString("c.CASE_ERROR_FILE"));
				mcb.setCasePrecondition(result.getString("c.case_precondition"));
				mcb.setCaseSourceId(result.getInt("c.case_source_Id"));
				mcb.setGroupRunId(result.getString("c.group_run_id"));
				mcb.setMcmRunBaseinfo(new McmRunBaseinfo());
				mcb.getMcmRunBaseinfo().setRunName(result.getString("r.RUN_NAME"));
				list.add(mcb);
			}
			
			// Result set, statement and connection are closed here only when the loop finishes
			// without an exception.
			result.close();
			statement.close();
			conn.close();
		} catch (Exception re) {
			re.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		
		return list;
		
	}

	/**
	 * Counts the rows that findByUserPaged pages through, using the same join and filters, so
	 * callers can work out the number of pages; for example 45 rows with pageSize 20 need 3 pages.
	 * Null is returned on failure.
	 */
	public Integer countByUser(Integer project_id, String userName) {
		Integer number=0;
		try {
			StringBuffer sql=new StringBuffer();
			sql.append("select count(c.CASE_ID) as c ").append("from testcenter_"+project_id+".mcm_case_baseinfo as c ")
			.append("inner join testcenter_" +project_id+".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID ").append("where r.RUN_PROJECT_ID = ")
			.append(project_id).append(" and c.case_user_name =?");
			// The count column is aliased "c" and declared as a Hibernate INTEGER scalar so the
			// result casts to Integer.
			number=(Integer) getSession().createSQLQuery(sql.toString()).addScalar("c", Hibernate.INTEGER).setParameter(0, userName).uniqueResult();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return number;
	}

	/**
	 * Runs an HQL query over the mapped entity, with the text produced by MakeHql.makeStringHql
	 * from the map and the "from McmCaseBaseinfo " prefix; the text is printed to standard output
	 * before it runs. Returns mapped entities, or null after an exception.
	 */
	public List findByMap(Map hqlMap) {
		Session s = null;
		try {
			s = getSession();
			StringBuffer hql = new StringBuffer();
			hql.append("from McmCaseBaseinfo ");
			String hqlText = MakeHql.makeStringHql(hqlMap, hql);
			System.out.println("condition sql:" + hqlText);
			Query query = s.createQuery(hqlText);
			return query.list();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (s != null) {
				s.close();
			}
		}
		return null;
	}

	/**
	 * Lists the distinct group names of one run; the table has no schema prefix, so it resolves in
	 * the connection's default schema. The list holds single column values, and it is null after
	 * an exception.
	 */
	public List findGroupNames(String groupRunId) {
		try {
			String hql = "select GROUP_NAME from mcm_case_baseinfo where GROUP_RUN_ID=? group by GROUP_NAME";
			return getSession().createSQLQuery(hql).setString(0, groupRunId).list();
		}  catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return null;
	}

    /**
     * Each wrapper in this group passes one property constant to findByProperty; for example
     * findByCaseState(2) matches column case_State against 2 and returns raw rows.
     */
    public List findByCaseUserName(Object caseUserName) {
		return findByProperty(CASE_USER_NAME, caseUserName);
	}

	public List findByCaseName(Object caseName) {
		return findByProperty(CASE_NAME, caseName);
	}

	public List findByCaseVersion(Object caseVersion) {
		return findByProperty(CASE_VERSION, caseVersion);
	}

	public List findByCaseState(Object caseState) {
		return findByProperty(CASE_STATE, caseState);
	}

	public List findByGroupName(Object groupName) {
		return findByProperty(GROUP_NAME, groupName);
	}

	public List findByDemandId(Object demandId) {
		return findByProperty(DEMAND_ID, demandId);
	}

	public List findByCaseErrorDesc(Object caseErrorDesc) {
		return findByProperty(CASE_ERROR_DESC, caseErrorDesc);
	}

	public List findByCaseErrorFile(Object caseErrorFile) {
		return findByProperty(CASE_ERROR_FILE, caseErrorFile);
	}

	@SuppressWarnings("rawtypes")
	public List findAll() {
		LOG.debug("finding all McmCaseBaseinfo instances");
		try {
			String queryString = "from McmCaseBaseinfo";
			return getSession().createQuery(queryString).list();
		} catch (RuntimeException re) {
			LOG.error("find all failed", re);
			throw re;
		} finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/**
	 * merge copies the state of the detached argument onto a persistent instance and returns that
	 * instance; the argument itself stays detached, so callers should use the returned object.
	 */
	public McmCaseBaseinfo mergeBaseinfo(McmCaseBaseinfo detachedInstance) {
		LOG.debug("merging McmCaseBaseinfo instance");
		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
			McmCaseBaseinfo result = (McmCaseBaseinfo) getSession().merge(detachedInstance);
			tx.commit();
			LOG.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			LOG.error("merge failed", re);
			tx.rollback();
			throw re;
		} finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/**
	 * saveOrUpdate inside a committed transaction either inserts or updates, depending on whether
	 * Hibernate treats the instance as unsaved; failures roll back and are rethrown.
	 */
	public void attachDirty(McmCaseBaseinfo instance) {
		LOG.debug("attaching dirty McmCaseBaseinfo instance");
		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
			this.getSession().saveOrUpdate(instance);
			tx.commit();
			LOG.debug("attach successful");
		} catch (RuntimeException re) {
			LOG.error("attach failed", re);
			tx.rollback();
			throw re;
		} finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/**
	 * Lock with LockMode.NONE associates the instance with the session without a version check or
	 * a database lock; failures are logged and rethrown.
	 */
	public void attachClean(McmCaseBaseinfo instance) {
		LOG.debug("attaching clean McmCaseBaseinfo instance");
		try {
			getSession().lock(instance, LockMode.NONE);
			LOG.debug("attach successful");
		} catch (RuntimeException re) {
			LOG.error("attach failed", re);
			throw re;
		} finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
	}

	/**
	 * Parsing projectId both checks that it is numeric and forms the schema name; a non-numeric
	 * value throws NumberFormatException and the method returns null. user_table has no schema
	 * prefix and is read from the default schema, while the project id is also bound as a string
	 * for the filter.
	 */
	public List findUsersByProject(String projectId) {
		try {
			String hql = "select u.* from testcenter_" + Integer.parseInt(projectId)
					+ ".project_user_list_table as p,user_table as u "
					+ "where p.user_id=u.id and p.project_id=?";
			return getSession().createSQLQuery(hql).addEntity(
					UserTable.class).setString(0, projectId).list();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return null;
	}

	/**
	 * Returns the steps of a case that have non-empty text, in CASE_STEPS_SEQ order, with the
	 * parent case loaded once and set on every step. An empty list means no steps and no parent
	 * query; null means an exception was caught.
	 */
	public List findStepsByCaseId(String caseId,Integer poject_id) {
		List list= new ArrayList();
		try {
			String schema=this.getSchemaName(poject_id);
			String sql="select * from "+schema+".mcm_case_steps_baseinfo "+"where CASE_ID=? and case_steps is not null and case_steps <>'' order by CASE_STEPS_SEQ";
			 list= this.getSession().createSQLQuery(sql).addEntity(McmCaseStepsBaseinfo.class).setString(0, caseId).list();
			 //相互引用必须至少得挂上一个
			 if (list.size()!=0) {
				 String hql = "select * from "+schema+".mcm_case_baseinfo where case_id=?";
					
				// The parent is looked up by the first step's case id, which equals caseId because
				// every step was selected by it.
				McmCaseBaseinfo base= (McmCaseBaseinfo) this.getSession().createSQLQuery(hql).addEntity(McmCaseBaseinfo.class).setString(0, ((McmCaseStepsBaseinfo)list.get(0)).getCaseId()).uniqueResult();

				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					McmCaseStepsBaseinfo mcmCaseStepsBaseinfo = (McmCaseStepsBaseinfo) iterator.next();
					mcmCaseStepsBaseinfo.setMcmCaseBaseinfo(base);
						
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}

		 
		 
		return list;
	}

	/**
	 * Same filter and order as findStepsByCaseId but over the log steps table, with no parent
	 * attached; null after an exception.
	 */
	public List findLogStepsByCaseId(String caseId, Integer projectId) {
		 try {
			String schema=this.getSchemaName(projectId);
			String sql="select * from "+schema+".mcm_case_log_steps_baseinfo "+"where CASE_ID=? and case_steps is not null and case_steps <>'' order by CASE_STEPS_SEQ";
			return this.getSession().createSQLQuery(sql).addEntity(McmCaseLogStepsBaseinfo.class).setString(0, caseId).list();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return null;

	}

	/**
	 * Returns all file records of a case from the project schema, or null after an exception.
	 */
	public List findFilesByCaseId(String caseId, Integer projectId) {
		 try {
		String schema=this.getSchemaName(projectId);
		String sql="select * from "+schema+".mcm_case_file "+"where case_id=?";
		return this.getSession().createSQLQuery(sql).addEntity(McmCaseFile.class).setString(0, caseId).list();
		} catch (Exception e) {
			e.printStackTrace();
			
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return null;
	}

	/**
	 * fileId is parsed to an int and written into the text. A non-numeric id or no matching row,
	 * where get(0) throws, both end in the catch, so null means either case.
	 */
	public McmCaseFile findFileById(String fileId) {
		try {
			String sql = "select * from "+getSchemaName(0)+".mcm_case_file where file_id="
					+ Integer.parseInt(fileId);
			return (McmCaseFile) this.getSession().createSQLQuery(sql).addEntity(
					McmCaseFile.class).list().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return null;
	}

	/**
	 * Returns the first column of the first matching row as text, "" when no requirement has that
	 * id, and null after an exception.
	 */
	public String findRequirementName(int requirementId) {
		 try {
			String sql ="select name from "+getSchemaName(0)+".requirement where RQID="+requirementId;
			List list =this.getSession().createSQLQuery(sql).list();
			if(list.size()>0)
				return list.get(0).toString();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return null;

	}

	/**
	 * Finds the requirement names linked through tc_req_scene to the scene of the allcase row for
	 * caseTableName and joins them with semicolons: rows "A" and "B" give "A;B". The subquery is
	 * compared with "=", so it must yield at most one scene id. Returns "" for no match and null
	 * after an exception.
	 */
	public String findRequirementNames(String caseTableName, int projectId) {
		 StringBuffer buf= new StringBuffer();
		 try {
			String sql ="select name from testcenter_"+projectId+".requirement a inner join testcenter_"+projectId+".tc_req_scene b on a.rqid = b.fk_req_id and a.project_id=b.project_id "+
			 "where  b.project_id = "+projectId+" and b.pk_id =(select fk_scene_id from testcenter_"+projectId+".allcase c where c.table_name=? and c.project_id="+projectId+")";
			 
			List list = this.getSession().createSQLQuery(sql).setString(0, caseTableName).list();
			if(list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					buf.append(list.get(i).toString()).append(";");
				}
				if(buf.length()>0){
					// Every name was followed by ';', so removing the last character drops only
					// the trailing separator.
					buf.deleteCharAt(buf.length()-1);
				}
				return buf.toString();
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		 return null;
	}

	/**
	 * Unlike the other writes, this one ends with closeSession(). Rollback runs only when
	 * beginTransaction returned, which is why tx is checked for null.
	 */
	public boolean saveFile(McmCaseFile mcmCaseFile) {
		 Transaction tx = null;
		try {
			Session session = this.getSession();
			tx = session.beginTransaction();  
			session.save(mcmCaseFile);
			tx.commit();
		} catch (Exception e) {
			if (tx != null) tx.rollback(); 
			e.printStackTrace();
			return false;
		}finally {
			this.closeSession();
		}
		return true;
	}

	/**
	 * Deletes the file record by id in a transaction, and after the commit removes the stored file
	 * at webPath + "/" + serverStr when it exists. The boolean result of File.delete is not
	 * checked, so true is returned even if the file stays on disk. An exception before the commit
	 * leaves both record and file in place.
	 */
	public boolean deleteFileById(String webPath, int fileId) {
		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
			McmCaseFile mcmCaseFile = (McmCaseFile)this.getSession().load(McmCaseFile.class, fileId);
			this.getSession().delete(mcmCaseFile);
			tx.commit();
			//尝试删除文件
			File file = new File(webPath + "/" + mcmCaseFile.getServerStr());
			if(file.exists())
				file.delete();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return false;
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		
		return true;
	}

	/**
	 * Deletes the given file entity in a transaction; returns false after rollback on failure.
	 */
	public boolean deleteFileEntity(McmCaseFile mcmCaseFile) {
		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
			this.getSession().delete(mcmCaseFile);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return false;
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return true;
	}

	/**
	 * Rewrites every column of one case row with plain JDBC on the session's connection and
	 * commits through the connection rather than the Hibernate transaction. Returns false after a
	 * connection rollback on any failure.
	 */
	public boolean updateBaseinfo(
			McmCaseBaseinfo mcmCaseBaseinfo,Integer project_id) {
		PreparedStatement ps  =null;
		Connection connection=null;
		String schema=this.getSchemaName(project_id);
		Session session = this.getSession();
		session.getTransaction();
		connection=session.connection();
		try {
			session.beginTransaction();
			StringBuffer sql = new StringBuffer();
			// bound values, in the order of their placeholders
			List params = new ArrayList();
			sql.append("update ");
			sql.append(schema).append(".mcm_case_baseinfo set ");
			sql.append("CASE_USER_NAME=?,");
			params.add(mcmCaseBaseinfo.getCaseUserName());
			sql.append("CASE_NAME=?,");
			params.add(mcmCaseBaseinfo.getCaseName());
			sql.append("CASE_VERSION=?,");
			params.add(mcmCaseBaseinfo.getCaseVersion());
			// State and source id are written into the text from their getters; the other values
			// are bound through params.
			sql.append("CASE_STATE=").append(mcmCaseBaseinfo.getCaseState()).append(",");
			sql.append("CASE_STARTTIME=?,");
			// Dates are turned into java.sql.Timestamp so the time of day is kept; a null date is
			// bound as null, which clears the column.
			params.add(mcmCaseBaseinfo.getCaseStarttime() == null ? null : new java.sql.Timestamp(mcmCaseBaseinfo.getCaseStarttime().getTime()));
			sql.append("CASE_ENDTIME=?,");
			params.add(mcmCaseBaseinfo.getCaseEndtime() == null ? null : new java.sql.Timestamp(mcmCaseBaseinfo.getCaseEndtime().getTime()));
			sql.append("GROUP_RUN_ID=?,");
			params.add(mcmCaseBaseinfo.getGroupRunId());
			sql.append("GROUP_NAME=?,");
			params.add(mcmCaseBaseinfo.getGroupName());
			sql.append("demand_id=?,");
			params.add(mcmCaseBaseinfo.getDemandId());
			sql.append("CASE_ERROR_DESC=?,");
			params.add(mcmCaseBaseinfo.getCaseErrorDesc());
			sql.append("CASE_ERROR_FILE=?,");
			params.add(mcmCaseBaseinfo.getCaseErrorFile());
			sql.append("CASE_DESC=?,");
			params.add(mcmCaseBaseinfo.getCaseDesc());
			sql.append("case_precondition=?,");
			params.add(mcmCaseBaseinfo.getCasePrecondition());
			sql.append("case_source_Id=").append(mcmCaseBaseinfo.getCaseSourceId()).append(" ");
			sql.append("where CASE_ID=?");
			// String.valueOf turns a null case id into the text "null", so no row with a real id
			// would match.
			params.add(String.valueOf(mcmCaseBaseinfo.getCaseId()));
			 
			ps  = connection.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++) {
				// params holds 13 values and JDBC indices start at 1, so list index 0 binds to
				// placeholder 1 and the case id at index 12 binds to placeholder 13.
				ps.setObject(i + 1, params.get(i));
			}
			ps.executeUpdate();
			connection.commit();
		} catch (Exception e) {
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	
		return true;
	}

	/**
	 * Returns memo rows named memo for the project; the project_id filter keeps the given number
	 * even when it is negative, so -1 yields "project_id=-1" in the main schema. Null after an
	 * exception.
	 */
	public List findProjectMemos(String memo, int projectId) {

		try {

				String sql="select * from "+(projectId < 0 ? "testcenter" : "testcenter_"+projectId)+".tx_pklistmemo where plname=? and project_id="+projectId; // -1: the shared lists of the main schema

				return this.getSession().createSQLQuery(sql).addEntity(Tx_pklistmemo.class).setString(0, memo).list();
				}
		  catch (Exception e) 

		{
			e.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return null;


	
	}

	/**
	 * The parsed number is used both for the schema and for the filter, so a non-numeric id fails
	 * early and returns null.
	 */
	public List findProjectCategories(String project_id) {
		try {
				int projectNumber = Integer.parseInt(project_id);
				String sql="select * from "+"testcenter_"+projectNumber+".project_category_table "+"where project_id="+projectNumber;

				
				return this.getSession().createSQLQuery(sql).addEntity(ProjectCategoryTable.class).list();
				}
		  catch (Exception e) 

		{
			e.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return null;

    
	}
	

	/**
	 * Same pattern as findProjectCategories, over project_profile_table.
	 */
	public List findProjectProfiles(String project_id) {
		try {
				int projectNumber = Integer.parseInt(project_id);
				String sql="select * from "+"testcenter_"+projectNumber+".project_profile_table "+"where project_id="+projectNumber;

				
				return this.getSession().createSQLQuery(sql).addEntity(ProjectProfileTable.class).list();

				}
		  catch (Exception e)
 {
			e.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		return null;
	}

	/**
	 * Saves the bug row in a transaction; returns false after rollback on failure.
	 */
	public boolean saveBug(BugTable bugTable) {
		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
            this.getSession().save(bugTable);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return false;
		} finally {
			if (getSession() != null) {
				this.getSession().close();
			}
		}
		return true;
		
	}

	/**
	 * Returns the highest bug_new_id in the project, or 0 when there are no rows, since max over
	 * no rows is NULL and getInt maps that to 0, and also 0 after an exception. The id is parsed
	 * for the schema name but bound as a string for the filter.
	 */
	public int findMaxBugId(String project_id) {
		ResultSet result=null;
		PreparedStatement statement=null;
		int max_bug_new_id=0;
		try {

			String sql ="select max(bug_new_id) from testcenter_"+Integer.parseInt(project_id)+".bug_table where project_id = ?";
			statement = this.getSession().connection().prepareStatement(sql);
			statement.setString(1, project_id);
		    result=statement.executeQuery();
			if(result.next())
		       max_bug_new_id=result.getInt(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
        finally {
			try {
				if (result != null)
					result.close();
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (getSession() != null) {
				this.getSession().close();
			}
		}
		return max_bug_new_id;

	}

	/**
	 * The log row is committed before the requirement links are written, so a failure in
	 * addRequirementRelation returns false although the log row is already saved.
	 */
	public boolean saveLogBaseinfo(McmCaseLogBaseinfo logbase,Integer project_id) {

		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
            this.getSession().save(logbase);
			tx.commit();
			
			//添加日志与需求的关系
			Connection conn = this.getSession().connection();
			addRequirementRelation(conn, logbase.getTableName(), String.valueOf(logbase.getRunid()), project_id);
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return false;
		} finally{
			if (this.getSession() != null) {
				this.getSession().close();
			}
		}
		return true;

		
		
	}
	/**
	 * 将日志中执行产生的软件需求版本的关系保存下来
	 */
	private void addRequirementRelation(Connection conn,String caseTableName,String runId,Integer projectId) throws SQLException{
		// Builds one INSERT ... SELECT that copies every requirement and scene linked through
		// allcase to the given case table, tagging each copied row with that table name and the
		// run id. Placeholders 1 and 3 both take the table name and placeholder 2 takes the run
		// id. The connection is committed here, separately from any Hibernate transaction.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("insert into testcenter_"+projectId+".mcm_case_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,log_run_baseinfo_id)");
		strBuf.append(" select ").append(projectId).append(",r.rqid,r.name,?").append(",a.case_RBT,t.pk_id,scene_Name,a.is_Invalidation").append(",?")
			.append(" from testcenter_"+projectId+".requirement r inner join testcenter_"+projectId+".tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id")
			.append(" inner join testcenter_"+projectId+".allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id")
			.append(" where a.table_name=? and a.project_id =").append(projectId);
		LOG.info("add relation req:" + strBuf.toString());
		PreparedStatement stmt = conn.prepareStatement(strBuf.toString());
		stmt.setString(1, caseTableName);
		stmt.setString(2, runId);
		stmt.setString(3, caseTableName);
		stmt.execute();
		stmt.close();
		conn.commit();
	}

	/**
	 * Deletes one step row in a transaction; returns false after rollback on failure.
	 */
	public boolean deleteStep(McmCaseStepsBaseinfo baseinfo) {
		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
			this.getSession().delete(baseinfo);
			tx.commit();
		} catch (Exception e) {

			tx.rollback();
			e.printStackTrace();
			return false;
		}finally {
			if (getSession() != null) {
				this.getSession().close();
			}
		}
		return true;
	}

	/**
	 * Saves one log step row in a transaction; returns false after rollback on failure.
	 */
	public boolean saveLogStep(McmCaseLogStepsBaseinfo baseinfo) {
		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
			this.getSession().save(baseinfo);
			tx.commit();
		} catch (Exception e) {

			tx.rollback();
			e.printStackTrace();
			return false;
		}finally {
			if (getSession() != null) {
				this.getSession().close();
			}
		}
		return true;

		
		
	}

	/**
	 * Same query building as findByMap without printing the text; list stays null after an
	 * exception.
	 */
	public List findByHqlMap(Map hqlMap) {
		List list=null;
		try {
			StringBuffer hql = new StringBuffer();
			hql.append("from McmCaseBaseinfo");
			String hqlText = MakeHql.makeStringHql(hqlMap, hql);
			Query query = this.getSession().createQuery(hqlText);
			list = query.list();
		} catch (Exception e) {

			e.printStackTrace();
		}finally {
			if(getSession() != null) {
				this.getSession().close();
			}
		}
		
		return list;
	}

	/**
	 * Saves the bug text row in a transaction; returns false after rollback on failure.
	 */
	public boolean saveBugText(BugTextTable bug) {
		Transaction tx = this.getSession().getTransaction();
		try {
			this.getSession().beginTransaction();
			this.getSession().save(bug);
			tx.commit();
		} catch (Exception e) {

			tx.rollback();
			e.printStackTrace();
			return false;
		}finally {
			if (getSession() != null) {
				this.getSession().close();
			}
		}
		return true;
	}

	/**
	 * Saves the bug file row in a transaction; returns false after rollback on failure.
	 */
	public boolean saveBugFile(BugFileTable bug) {
		Transaction tx = this.getSession().getTransaction();

		try {
			this.getSession().beginTransaction();
            this.getSession().save(bug);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return false;

		} finally {
			if (getSession() != null) {
				this.getSession().close();
			}
		}
		return true;
	}

	/**
	 * Reads the name and value pairs of type 5 for one set from allcase_set_io and wraps each in
	 * an Argument of type 5. The list is created on the first row, so the result is null rather
	 * than empty when nothing matches. SQLException is not caught; the finally block closes the
	 * result, the statement and the session either way.
	 */
	public List findArguments(String set_name, int projectId) throws SQLException{
		PreparedStatement statement=null;
		ResultSet result=null;
		Connection conn=null;
		List list=null;
		try {
			conn = this.getSession().connection();
			StringBuffer strBuf=new StringBuffer();
			strBuf.append("select ac_io.name,ac_io.value").
			       append(" from  testcenter_").append(projectId).append(".allcase_set_io ac_io ").
			       append("where ac_io.project_id =").append(projectId).
			       append(" and ac_io.type=").append(5).append(" and ac_io.set_Name =?");
			LOG.info(strBuf.toString());
			statement = conn.prepareStatement(strBuf.toString());
			statement.setString(1, set_name);
			result = statement.executeQuery();
			Argument arg = null;
			while (result.next()) {
				if(list==null)
					list = new ArrayList();
				arg = new Argument(5,result.getString(1));
				arg.setValue(result.getString(2));
				
				list.add(arg);
			}
		} finally {
			if (result!=null) {
				result.close();			
			}
			if (statement!=null) {
				statement.close();				
			}
			this.getSession().close();
		}
		return list;
	}

	/**
	 * Returns the cycle id of the cycle set that a run belongs to. No row gives a SQLException
	 * naming the run, and a RuntimeException such as a non-unique result is rethrown; the session
	 * is closed before each exit.
	 */
	public int findCycleId(String run_id, int projectId)
			throws SQLException {
		String sql="select pcs.cycle_id from testcenter_"+projectId+".mcm_run_baseinfo mrb,testcenter_"+projectId+".plan_cycle_set pcs where mrb.cycle_set_id=pcs.pk_id and run_id=?";
		Integer id;
		try {
			id=(Integer)this.getSession().createSQLQuery(sql).setString(0, run_id).uniqueResult();
		} catch (RuntimeException e) {
			this.getSession().close();
			throw e;
		}
		if (id == null) {
			this.getSession().close();
			throw new SQLException("no cycle set found for run " + run_id);
		}
		
		this.getSession().close();
		
		return id;
	}
}
