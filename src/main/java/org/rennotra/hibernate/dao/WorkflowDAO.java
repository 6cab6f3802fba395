/*
 * Reads and writes workflow rows in two ways: through Hibernate sessions this class opens and
 * closes itself, and through plain JDBC on a Connection that the caller supplies and keeps open.
 * Methods taking a versionid prefix table names with the database name that getDatabase(versionid)
 * returns. Caught SQL and Hibernate exceptions are printed and turned into a false, null or empty
 * result instead of being thrown. deleteWorkflowItems clears everything tied to one workflow in
 * dependency order, ending with the workflow row.
 */
package org.rennotra.hibernate.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.hibernate.mapping.Status;
import org.rennotra.hibernate.mapping.Workflow;

public class WorkflowDAO extends BaseDAO{


	public WorkflowDAO(){	
	}

	/**
	 * Inserts one row with positional values, so the table's columns must be workflowid, name and
	 * templeteid in that order. Only the statement goes to closeResources; the connection stays
	 * with the caller.
	 */
	public boolean addWorkflow(Workflow wf, Integer versionid, Connection con){
		PreparedStatement pstmt = null;
		try{	
			pstmt = con.prepareStatement(new StringBuilder().append("insert into ").append(getDatabase(versionid)).append(".Workflow values (?,?,?)").toString());
			pstmt.setInt(1, wf.getWorkflowid());
			pstmt.setString(2, wf.getName());
			pstmt.setInt(3, wf.getTempleteid());
			pstmt.execute();
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			closeResources(null, pstmt, null, null);
		}
		return true;
	}	
	
	/**
	 * Opens its own session and sends the inserts through that session's JDBC connection, filling
	 * only workflowid and name. batchSize must be positive: with zero, i % batchSize throws
	 * ArithmeticException at the second element, and no catch block here handles it.
	 */
	public boolean addWorkflowSet(Workflow[] wfs, int batchSize, Integer versionid){
		Session sess = null;
		PreparedStatement pstmt = null;
    	Connection connection = null;
		try{
			sess = openSession();
    		connection = sess.connection();
    		pstmt = connection.prepareStatement(new StringBuilder().append("insert into ").append(getDatabase(versionid)).append(".workflow").append("(workflowid,name) values(?,?)").toString());
			for(int i = 0; i < wfs.length; i++){
				pstmt.setInt(1, wfs[i].getWorkflowid());
				pstmt.setString(2, wfs[i].getName());
				pstmt.addBatch();
				// Flushes happen at i = batchSize, 2*batchSize and so on, so the first batch holds
				// batchSize + 1 rows; with batchSize 3 and 8 workflows the batches are 4 rows, 3
				// rows, then 1 row after the loop.
				if((i > 0) && ((i % batchSize) == 0)){
					pstmt.executeBatch();
				}
			}
			// Sends whatever the loop left queued, which is the whole array when it is no longer
			// than batchSize.
			pstmt.executeBatch();
		}catch(HibernateException e){
			e.printStackTrace();
			return false;
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			// The statement is closed before its connection, and both are closed before the
			// session they came from.
			try {
				if(pstmt != null){
					pstmt.close();
				}
				if(connection != null){
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(sess);
		}
		return true;
	}
	
	/**
	 * Deletes by identifier alone through a new Workflow that carries only the id. The key must be
	 * an Integer, or the cast throws ClassCastException, which is not caught.
	 */
	public boolean deleteWorkflow(Serializable key){
		Session sess = null;
		try{
			sess = openSession();
			Workflow wf = new Workflow();
			wf.setWorkflowid((Integer)key);
			Transaction tx = sess.beginTransaction();
			sess.delete(wf);
			tx.commit();
		}catch(HibernateException e){
			e.printStackTrace();
			return false;
		}finally{
			closeSession(sess);
		}
		return true;
	}
	
	/**
	 * All keys go into one batch sent at the end, and each key must be an Integer. The table name
	 * has no database prefix, so it resolves against the connection's current database.
	 */
	public boolean deleteWorkflowSet(Serializable []keys, Connection con){
    	PreparedStatement pstmt = null;
    	try{
    		pstmt = con.prepareStatement("delete from workflow where workflowid = ?");
    		for(int i = 0; i < keys.length; i++){
    			pstmt.setInt(1, (Integer)keys[i]);
    			pstmt.addBatch();
    		}
    		pstmt.executeBatch();
    	}catch(SQLException e){
    		e.printStackTrace();
    		return false;
    	}finally{
    		closeResources(null, pstmt, null, null);
    	}
		return true;
	}	
	
	/**
	 * Uses multi-table DELETE statements to remove a workflow and every row reaching it through
	 * activity, route or status. Link tables go first, then activity, route, status and appdata,
	 * and the workflow row last. Nothing is committed or rolled back here, so an SQLException
	 * part-way leaves the earlier deletes to the caller's connection.
	 */
	public boolean deleteWorkflowItems(Integer id, Connection con){
    	PreparedStatement pstmt = null;
    	try{
    		List<String> listStmt = new ArrayList<String>();
    		listStmt.add("delete at from acttransitionto at,activity a where at.activityid = a.activityid and a.workflowid = ?");
    		listStmt.add("delete rt from rttransitionto rt,route r where rt.routeid = r.routeid and r.workflowid = ?");
    		listStmt.add("delete at from attachment at,activity a where at.activityid = a.activityid and a.workflowid = ?");
    		listStmt.add("delete h from history h,activity a where h.activityid = a.activityid and a.workflowid = ?");
    		// Rows go when either their source activity or their target activity belongs to the
    		// workflow, which is why there are two statements.
    		listStmt.add("delete ap from actpriviousactivity ap,activity a where ap.srcactivityid = a.activityid and a.workflowid = ?");
    		listStmt.add("delete ap from actpriviousactivity ap,activity a where ap.taractivityid = a.activityid and a.workflowid = ?");
    		listStmt.add("delete ns from nextstatus ns,activity a where ns.activityid = a.activityid and a.workflowid = ?");
    		// Also removes nextstatus rows that point at one of this workflow's statuses, even
    		// when their activity is elsewhere.
    		listStmt.add("delete ns from nextstatus ns,status s where ns.nextstatusid = s.statusid and s.workflowid = ?");
    		listStmt.add("delete rta from rtpriviousactivity rta,activity a where rta.activityid = a.activityid and a.workflowid = ?");
    		listStmt.add("delete rta from rtpriviousactivity rta,route r where rta.routeid = r.routeid and r.workflowid = ?");
    		listStmt.add("delete a from activity a where a.workflowid = ?");
    		listStmt.add("delete r from route r where r.workflowid = ?");
    		listStmt.add("delete s from status s where s.workflowid = ?");
    		listStmt.add("delete a from appdata a where a.workflowid = ?");
    		listStmt.add("delete w from workflow w where w.workflowid = ?");
    		for(String stmt : listStmt){
    			// The previous statement is closed before the next is prepared; the last one
    			// reaches closeResources in finally.
    			closeResources(null, pstmt, null, null);
    			pstmt = con.prepareStatement(stmt);
    			pstmt.setInt(1, id);
    			pstmt.executeUpdate();
    		}
    	}catch(HibernateException e){
    		e.printStackTrace();
    		return false;
    	}catch(SQLException e){
    		e.printStackTrace();
    		return false;
    	}finally{
    		closeResources(null, pstmt, null, null);
    	}
		return true;
	}	
	
	/**
	 * Session.get returns null when no row has this key. The session closes before the caller
	 * receives the entity.
	 */
	public Workflow getWorkflowById(Serializable key){
		Session sess = null;
		try{
			sess = openSession();
			return (Workflow)sess.get(Workflow.class, key);
		}catch(HibernateException e){
			e.printStackTrace();
		}finally{
			closeSession(sess);
		}
		return null;
	}
	
	/**
	 * Fills only workflowid and templeteid, from columns 1 and 3, so name stays null. The key is
	 * concatenated into the SQL text. Returns null when no row matches.
	 */
	public Workflow getWorkflowById(Integer key, Integer versionid, Connection con){
		ResultSet rs = null;
		Statement stmt = null;
		Workflow wf = null;
		try{
			stmt = con.createStatement();
			rs = stmt.executeQuery(new StringBuilder("select * from ").append(getDatabase(versionid)).append(".workflow").append(" where workflowid = ").append(key).toString());
			if(rs.next()){
				wf = new Workflow();
				wf.setWorkflowid(rs.getInt(1));
				wf.setTempleteid(rs.getInt(3));
			}
		}catch(SQLException e){
			e.printStackTrace();
			return wf;
		}finally{
			closeResources(rs, stmt, null, null);
		}
		return wf;
	}	

	/**
	 * update attaches the detached wf to the new session, and its state is written at commit.
	 */
	public boolean updateWorkflow(Workflow wf){
		Session sess = null;
		try{
			sess = openSession();
			Transaction tx = sess.beginTransaction();
			sess.update(wf);
			tx.commit();
		}catch(HibernateException e){
			e.printStackTrace();
			return false;
		}finally{
			closeSession(sess);
		}
		return true;
	}
	
	public List getAllWorkflow(){
		Session sess = null;
		try{
			sess = openSession();
			// The HQL list is returned directly; on failure the method returns an immutable empty
			// list instead.
			return sess.createQuery("from Workflow w").list();
		}catch(HibernateException e){
			e.printStackTrace();
		}finally{
			closeSession(sess);
		}
		return Collections.emptyList();
	}	
	
	/**
	 * Maps each activity to the Statuses it can move to, each Status holding only its id. For
	 * example, rows (5,10), (5,11) and (7,10) give {5: {10, 11}, 7: {10}}. Returns an immutable
	 * empty map on SQLException.
	 */
	public Map getALLNextstatusMap(Integer workflowid, Integer versionid, Connection con){
		Statement stmt = null;
		ResultSet rs = null;
		try{
			stmt = con.createStatement();
			Map<Integer, Set> map = new HashMap<Integer, Set>();
			StringBuffer sb = new StringBuffer();
			// Map keys come from the activity's id column, while the join matches on activityid.
			sb.append("select a.id activityid,s.id statusid from ").append(getDatabase(versionid)).append(".nextstatus n").append(" left join ");
			sb.append(getDatabase(versionid)).append(".activity a on n.activityid = a.activityid ").append(" inner join ").append(getDatabase(versionid)).append(".status s on n.nextstatusid = s.statusid");
			sb.append(" where a.workflowid = ").append(workflowid);
			rs =stmt.executeQuery(sb.toString());
			while(rs.next()){
				Integer activityid = rs.getInt("activityid");
				Status s = new Status();
				s.setId(rs.getInt("statusid"));
				if(map.containsKey(activityid)){
					((Set<Status>)map.get(activityid)).add(s);
				}else{
					Set<Status> set = new HashSet<Status>(0);
					set.add(s);
					map.put(activityid, set);
				}
			}
			return map;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeResources(rs, stmt, null, null);
		}
		
		return Collections.emptyMap();
	}
	
	/**
	 * Closes a session opened by this class, if any.
	 */
	private void closeSession(Session sess) {
		// Errors from close are printed and swallowed, so they cannot replace the caller's result
		// or exception.
		if(sess != null){
			try{
				sess.close();
			}catch(HibernateException e){
				e.printStackTrace();
			}
		}
	}	

}
