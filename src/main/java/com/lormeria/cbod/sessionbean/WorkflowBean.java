/*
 * Holds one user's position in a bug's workflow and pushes it to the workflow engine and the bug
 * table. Setters record the user, the bug (which doubles as the workflow id), the activity being
 * stepped into and the target activity. saveCurrentActivityAndStatus writes currentActId and
 * currentStatusId onto the bug row in one Hibernate transaction. abandonSteppedActivity asks the
 * engine to abandon targetActId while a step is pending. The stepped flag follows steppedActId
 * through setSteppedActId and clearStepState, and userId, bugId and targetActId must be set before
 * abandoning.
 */
package com.lormeria.cbod.sessionbean;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserScopedDao;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;

/**
 * 与session相关的工作流信息封装bean
 */
public class WorkflowBean extends UserScopedDao {
	
	private Integer userId = null;
	private Integer bugId = null;
	private Integer workflowId = null;
	/**
	 * bug最新通过阶段
	 */
	private Integer currentActId = null;
	/**
	 * 当前是否已开始了新阶段
	 */
	private boolean isStepped = false;
	/**
	 * 新开始的中间阶段id
	 */
	private Integer steppedActId = null;
	/**
	 * 当前正在开始(进行中)或下一个待执行阶段的key
	 */
	private Integer targetActId = null;
	/**
	 * 当前状态id
	 */
	private Integer currentStatusId = null;
	
	/**
	 * Starts as an empty insertion-ordered map, so getMap_acts returns a usable map until
	 * setMap_acts replaces it; nothing in this class adds entries.
	 */
	private LinkedHashMap map_acts = new LinkedHashMap();
	
	public Integer getCurrentActId() {
		return currentActId;
	}

	public void setCurrentActId(Integer currentActId) {
		this.currentActId = currentActId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	/**
	 * 设置bug id，工作流id与之相同
	 */
	public void setBugId(Integer bugId) {
		this.bugId = bugId;
		// Engine lookups use workflowId, so setting the bug is the only way this class points at a
		// workflow; a null bug id leaves workflowId null too.
		workflowId = this.bugId;
	}	
	
	public Integer getBugId() {
		return bugId;
	}
	
	public void setSteppedActId(Integer steppedActId) {
		this.steppedActId = steppedActId;
		// The flag is derived from the id rather than set on its own, so passing null both clears
		// the id and marks no step in progress.
		if (this.steppedActId == null) {
			isStepped = false;
		} else {
			isStepped = true;
		}
	}		
	
	public void clearStepState() {
		this.steppedActId = null;
		isStepped = false;
	}		

	public Integer getSteppedActId() {
		return steppedActId;
	}

	public Integer getTargetActId() {
		return targetActId;
	}

	public void setTargetActId(Integer targetActId) {
		this.targetActId = targetActId;
	}

	public boolean getIsStepped() {
		return isStepped;
	}
	
	public LinkedHashMap getMap_acts() {
		return map_acts;
	}

	public void setMap_acts(LinkedHashMap map_acts) {
		this.map_acts = map_acts;
	}

	public Integer getWorkflowId() {
		
		return workflowId;
	}

	/**
	 * 给定项目id，保存当前已通过阶段及所处状态
	 **/
	public void saveCurrentActivityAndStatus(Integer prjId) {
		
		Session session = null;
		Transaction tx = null;
		
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
		    Statement statement = session.connection().createStatement();
			// currentActId and bugId are unboxed here, so either being null throws before the
			// update runs and the whole transaction is rolled back.
			// 项目0为主库（与工作流引擎的库名规则相同），其余为 testcenter_<id>
			String schema = prjId.intValue() == 0 ? session.connection().getCatalog() : describe(prjId.intValue());
			String sql = "UPDATE " + schema + ".bug_table SET sponsorship_total = " + currentActId.intValue();
			// currentStatusId is concatenated as an object, so a null status is written as the SQL
			// literal null instead of failing; with currentActId 3, status 5 and bugId 12 the
			// statement ends "SET sponsorship_total = 3,status = 5 WHERE id = 12".
			sql += ",status = " + currentStatusId;
			sql += " WHERE id = " + bugId.intValue();
			
			statement.executeUpdate(sql);
			statement.close();

			tx.commit();
		} catch (Exception e) {
    		// Any failure, including a null prjId, is printed and swallowed after rollback, so the
    		// caller gets no signal that the row was left unchanged.
    		if (tx != null) {
    			tx.rollback();
    		}
    		e.printStackTrace();
    	} finally {
    		if (session != null) {
    			session.close();
    		}
    	}
	}
	
	/**
	 * 给定项目id，放弃当前正在处理的阶段(新开始的阶段可以终止)
	 **/
	public void abandonSteppedActivity(Integer prjId) {
		
		// With no pending step there is nothing to abandon, so the engine is never contacted.
		if (!this.getIsStepped()) {
			return;
		}
		
		Engine en = Engine.getInstance();
        try {
			SimpleWorkflow simpworkflow = en.getWorkflow(workflowId, prjId);
			
			// A target the engine already marks as passed is left alone; either way the step is
			// then treated as ended.
			if (!simpworkflow.getActivityCopy(targetActId).getIsPassed()) {
				// 当前下一阶段未通过，抛弃
		        simpworkflow.abandonActivity(userId, targetActId, prjId);
			}
			// Only the flag is reset, and steppedActId keeps its value; if any engine call throws
			// first, the flag stays true.
			isStepped = false;
		} catch (NotConfiguredException nce) {
        	nce.printStackTrace();
        } catch (WorkflowNotOpenedException wnoe) {
        	wnoe.printStackTrace();
        } catch (NoSuchIDException nsee) {
        	nsee.printStackTrace();
        } catch (SimpleWorkflowException swe) {
        	swe.printStackTrace();
        } catch (SQLException se) {
        	se.printStackTrace();
        }		
	}

	public Integer getCurrentStatusId() {
		return currentStatusId;
	}

	public void setCurrentStatusId(Integer currentStatusId) {
		this.currentStatusId = currentStatusId;
	}
}
