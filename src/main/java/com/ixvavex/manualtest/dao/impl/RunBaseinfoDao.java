/*
 * Reads and updates test-run rows in mcm_run_baseinfo and their cases in mcm_case_baseinfo, using
 * a mix of HQL, native SQL through Hibernate, and raw JDBC on the session's connection. Each
 * public method does one whole unit of work and closes the session in finally. Because a method
 * calls getSession() several times, it relies on getting the same open session within one call.
 * Failures are printed and turned into results such as null, "" or 0 rather than thrown, so an
 * error and an empty answer can look alike. Project-scoped queries prefix table names with the
 * schema from getSchemaName(projectId).
 */
package com.ixvavex.manualtest.dao.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;

import flex.messaging.io.ArrayList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * A data access object (DAO) providing persistence and search support for
 * McmRunBaseinfo entities.
 */
public class RunBaseinfoDao extends
		BaseHibernateDAO {
	private static final Log log = LogFactory.getLog(RunBaseinfoDao.class);

	public void deleteRun(McmRunBaseinfo mcmRunBaseinfo) {
		// The transaction object is taken before beginTransaction; commit and rollback are then
		// called on it, and the session is closed either way.
		Transaction tx = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			getSession().delete(mcmRunBaseinfo);
			tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			tx.rollback();
		}
		finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}
	
	public String getRunStartTime(String runId){
		try {
			String sql = "select RUN_PERFORM_STARTTIME from mcm_run_baseinfo where RUN_ID=?";
			List list = getSession().createSQLQuery(sql).setString(0, runId).list();
			if(list.size()<=0){
				return "";
			}else{
				Object obj = list.get(0);
				// String.valueOf turns a SQL NULL into the text "null", so an unset start time
				// returns the not-yet-started message; no row at all returns an empty string.
				if(String.valueOf(obj).equals(null+"")){
					return "未开始执行";
				}else{
					return String.valueOf(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}finally{
			if(getSession()!=null){
				getSession().close();
			}
		}
	}
	
	public int countCases(String runId) {
		try {
			String sql = "select * from mcm_case_baseinfo where GROUP_RUN_ID=?";
			// Counts by fetching every matching row and taking the list size; 0 means either no
			// cases or a failed query.
			return getSession().createSQLQuery(sql).setString(0, runId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}
	
	public int countCaseGroups(String runId){
		try {
			// Grouping by GROUP_NAME leaves one row per distinct group name, so the size is the
			// number of groups in the run.
			String sql = "select * from mcm_case_baseinfo where GROUP_RUN_ID=? group by GROUP_NAME";
			return getSession().createSQLQuery(sql).setString(0, runId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}
	
	public int countNotRunCases(String runId){
		try {
			// This count and the next three differ only in the CASE_STATE value they filter on: 0,
			// 1, 2 and 3.
			String sql = "select * from mcm_case_baseinfo where GROUP_RUN_ID=? and CASE_STATE=0";
			return getSession().createSQLQuery(sql).setString(0, runId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}
	
	public int countPassedCases(String runId){
		try {
			String sql = "select * from mcm_case_baseinfo where GROUP_RUN_ID=? and CASE_STATE=1";
			return getSession().createSQLQuery(sql).setString(0, runId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}
	
	public int countFailedCases(String runId){
		try {
			String sql = "select * from mcm_case_baseinfo where GROUP_RUN_ID=? and CASE_STATE=2";
			return getSession().createSQLQuery(sql).setString(0, runId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}
	
	public int countBlockedCases(String runId){
		try {
			String sql = "select * from mcm_case_baseinfo where GROUP_RUN_ID=? and CASE_STATE=3";
			return getSession().createSQLQuery(sql).setString(0, runId).list().size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}
	
	/**
	 * 根据productId查询Runs
	 * 
	 * @param productId
	 * @return
	 */
	public List findRunsByProjectId(String productId) {
		try {
			String queryString = "from McmRunBaseinfo as m where m.runProjectId=?";
			Query queryObject = getSession().createQuery(queryString);
			queryObject.setString(0, productId);
			// The session closes before the caller gets the list, so any lazy associations on the
			// returned runs cannot be loaded afterwards.
			return queryObject.list();
		} catch (Exception re) {
			re.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}
	
	/**
	 * 综合查询方式
	 * @param runName		run名
	 * @param planRunName	run计划执行名称
	 * @param addTime		run创建日期
	 * @param planState		run计划状态
	 * @return list
	 */
	public List searchRuns(Integer projectId,String runName,String planRunName,String addTime,String planState){
		
		 Connection conn = null; 
		 PreparedStatement pstmt = null; 
		 ResultSet rs = null;
		 List list = null;
		 List params = new ArrayList();
		 
		 try {

			 StringBuffer ss = new StringBuffer()
				 .append("select run_id,")				//run_id
				 .append("run_name,")					//run计划名
				 .append("plan_run_name,")				//run计划执行名称
				 .append("run_add_time,")				//run创建时间
				 .append("plan_state,")					//run计划状态
				 .append("run_desc,")					//run备注
				 .append("cycle_set_id")				//run循环选择
				 .append(" from mcm_run_baseinfo as m where run_project_id=")
				 .append(projectId);
			// Only an empty string skips a filter, so callers pass "" for unused criteria; each
			// placeholder added to the SQL has its value appended to params in the same order.
			if(!"".equals(runName)){
				ss.append(" and run_name like ?");
				params.add("%" + runName + "%");
			}
			if (!"".equals(planRunName)) {
				ss.append(" and plan_run_name like ?");
				params.add("%" + planRunName + "%");
			}
			// Both bounds are exclusive: with addTime "D", a run must sort after "D" and before "D
			// 23:59:59".
			if (!"".equals(addTime)) {
				ss.append(" and (run_add_time > ? and run_add_time < ?)");
				params.add(addTime);
				params.add(addTime.concat(" 23:59:59"));
			}
			if(!"".equals(planState)){
				// planState is parsed to an int before it is appended, so a non-numeric value
				// throws and the method returns null.
				ss.append(" and plan_state = " + Integer.parseInt(planState));
			}
			
			 conn = getSession().connection();
			 pstmt = conn.prepareStatement(ss.toString());

			 // JDBC parameters are 1-based, and every value is bound as a string.
			 int i = 1;
			 for (Object param : params) {
				 pstmt.setString(i++, (String) param);
			 }
			 log.info(ss.toString());
			 rs = pstmt.executeQuery();
			 while(rs.next()){
				 // The list is created only on the first row, so a search with no matches returns
				 // null, the same as a failure.
				 if(list==null){
					 list = new ArrayList();
				 }
				 McmRunBaseinfo run = new McmRunBaseinfo();
				 run.setRunId(rs.getString("run_id"));
				 run.setRunName(rs.getString("run_name"));
				 run.setPlanRunName(rs.getString("plan_run_name"));
				 run.setRunAddTime(rs.getDate("run_add_time"));
				 run.setPlanState(rs.getInt("plan_state"));
				 run.setRunDesc(rs.getString("run_desc"));
				 run.setPlanCycleSetId(rs.getInt("cycle_set_id"));
				 list.add(run);
			 }
			 return list;
		 } catch (Exception e) {
			e.printStackTrace();
		 	return null;
		 }finally{
		    // Closes the result set, the statement and the connection in that order, ignoring
		    // close errors, then closes the session.
		    try {
			    if(rs != null)
			     rs.close();
		    } catch (SQLException e) {
	    }
	
	    try {
	    	if(pstmt != null)
	     		pstmt.close();
	    } catch (SQLException e) {
	    }
	
	    try {
	    	if(conn != null)
	    		conn.close();	
		    } catch (SQLException e) {
		    }
	    if(getSession()!=null)	
			getSession().close();
		}
	}

	/**
	 * 列出项目下的所有Run
	 * 
	 * @param projectId
	 *            项目id
	 * @return Runs的列表
	 */
	public List listRunsByProjectId(String projectId) {
		try {
			String sql = "from McmRunBaseinfo as m where m.runProjectId=?";
			Query queryObject = getSession().createQuery(sql);
			queryObject.setString(0, projectId);
			// Runs the same query as findRunsByProjectId.
			return queryObject.list();
		} catch (Exception re) {
			re.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}

	public List queryRuns(Map hqlMap,Integer projectId) {
		try {
			String schemaName = this.getSchemaName(projectId);
			StringBuffer sb = new StringBuffer();
			// The text that MakeHql builds from hqlMap and this prefix runs as native SQL, and
			// each row is mapped onto McmRunBaseinfo.
			sb.append("select * from "+schemaName+".mcm_run_baseinfo");
			String baseHql = MakeHql.makeStringHql(hqlMap, sb);
			return getSession().createSQLQuery(baseHql).addEntity(McmRunBaseinfo.class).list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}

	public McmRunBaseinfo findRunById(String runId,Integer projectId) {
		McmRunBaseinfo run=null;
		try {
			String schemaName = this.getSchemaName(projectId);
			String sql = "select * from "+schemaName+".mcm_run_baseinfo as m where m.run_id=?";
			List list = getSession().createSQLQuery(sql)
					.addEntity(McmRunBaseinfo.class).setString(0, runId).list();
			// When the run exists, a second query on the same schema loads its cases by
			// group_run_id and attaches them to it; with no row, run stays null.
			if(list!=null&&list.size()>0){
				run = (McmRunBaseinfo) list.get(0);
				sql = "select * from "+schemaName+".mcm_Case_Baseinfo where group_run_id=?";
				run.setMcmCaseBaseinfos(getSession().createSQLQuery(sql).addEntity(McmCaseBaseinfo.class)
						.setString(0, run.getRunId()).list());	
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
		return run;
	}

	public void updateRun(McmRunBaseinfo run, Integer projectId) {
		String scheName = this.getSchemaName(projectId);
		Session sess = getSession();
		Connection conn = sess.connection();
		try {
			sess.beginTransaction();
			List params = new ArrayList();
			String sql = "update "+scheName+".mcm_run_baseinfo set ";
			// Only fields that are non-null and non-empty are set. plan_run_name is written
			// without a leading comma and the others with one, so when it is absent the clause
			// starts with "set ,", which the replace below repairs. For example, runName and
			// runDesc alone give "set ,run_name=? ,RUN_DESC=?", which becomes "set run_name=?
			// ,RUN_DESC=?".
			if(run.getPlanRunName()!=null&&!run.getPlanRunName().equals("")){
				sql = sql + "plan_run_name=? ";
				params.add(run.getPlanRunName());
			}
			if(run.getRunName()!=null&&!run.getRunName().equals("")){
				sql = sql + ",run_name=? ";
				params.add(run.getRunName());
			}
			if(run.getRunAddTime()!=null&&!run.getRunAddTime().equals("")){
				sql = sql + ",RUN_ADD_TIME=? ";
				params.add(run.getRunAddTime());
			}
			if(run.getRunPerformStarttime()!=null&&!run.getRunPerformStarttime().equals("")){
				sql = sql + ",RUN_PERFORM_STARTTIME=? ";
				params.add(run.getRunPerformStarttime());
			}
			if(run.getRunPerformEndtime()!=null&&!run.getRunPerformEndtime().equals("")){
				sql = sql + ",RUN_PERFORM_ENDTIME=?";
				params.add(run.getRunPerformEndtime());
			}
			if(run.getRunPerformUname()!=null&&!run.getRunPerformUname().equals("")){
				sql = sql + ",RUN_PERFORM_UNAME=?";
				params.add(run.getRunPerformUname());
			}
			if(run.getPlanState()!=null&&!run.getPlanState().equals("")){
				sql = sql + ",PLAN_STATE=?";
				params.add(run.getPlanState());
			}
			if(run.getRunDesc()!=null&&!run.getRunDesc().equals("")){
				sql = sql + ",RUN_DESC=?";
				params.add(run.getRunDesc());
			}
			if(run.getRunRemarks()!=null&&!run.getRunRemarks().equals("")){
				sql = sql + ",RUN_REMARKS=?";
				params.add(run.getRunRemarks());
			}
			if(run.getPlanCycleSetId()!=null&&!run.getPlanCycleSetId().equals("")){
				sql = sql + ",CYCLE_SET_ID=?";
				params.add(run.getPlanCycleSetId());
			}
			sql = sql.replace("set ,", "set ");
			// run_id is added last to match the final placeholder; with no field set the SET list
			// is empty, the update throws and the catch rolls back.
			sql = sql + " where run_id=?";
			params.add(run.getRunId());
			PreparedStatement pstmt = conn.prepareStatement(sql);
			// 时间按时间戳绑定，其余按字符串绑定
			for (int i = 0; i < params.size(); i++) {
				// Dates are bound as SQL timestamps so their time of day survives; every other
				// value, numbers included, is bound as its string form.
				pstmt.setObject(i + 1, params.get(i) instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) params.get(i)).getTime()) : String.valueOf(params.get(i)));
			}
			pstmt.executeUpdate();
			// The transaction was begun through the session but is committed or rolled back
			// directly on its JDBC connection.
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}

	public Integer saveRunLog(McmRunLogBaseinfo mcmRunLogBaseinfo) {
		Transaction tx = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			getSession().save(mcmRunLogBaseinfo);
			tx.commit();
			// save has assigned the identifier, which is returned after commit; 0 signals a failed
			// insert that was rolled back.
			return mcmRunLogBaseinfo.getRunLogId();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return 0;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}

	public List queryRunsByProject(Map hqlMap, String projectId) {
		try {
			// Adds the project id to the caller's map, changing that map, before the map is handed
			// to MakeHql.
			hqlMap.put("String-runProjectId", projectId);
			StringBuffer sb = new StringBuffer();
			// Integer.valueOf throws on a non-numeric projectId, which makes the method return
			// null.
			this.getSchemaName(Integer.valueOf(projectId));
			sb.append("from McmRunBaseinfo");
			String baseHql = MakeHql.makeStringHql(hqlMap, sb);
			return getSession().createQuery(baseHql).list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null)	
				getSession().close();
		}
	}
}
