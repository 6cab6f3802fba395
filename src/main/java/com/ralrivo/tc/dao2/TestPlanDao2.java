/*
 * Reads and writes test plans and their runs over JDBC, with most queries scoped by a project id
 * that callers pass in. Methods that take a Connection run the SQL and close their own statements,
 * and all of them except insertRunRecord leave commit to the caller. The methods without a
 * Connection get one from the Hibernate session given to setSession, delegate to a Connection
 * method, and close it afterwards; some of the ones that write also commit. Plans live in
 * testplan, planlog links a plan name to run names in allrun, and each run's runtime table name
 * keys the allrun_* detail tables.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.ExecDao;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.runview.RunRecord;
import com.ralrivo.tc.tester.TestRecord;
import com.norvono.webteller.appbean.IdGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestPlanDao2 extends UserScopedDao implements ExecDao {
	/**
	 * Every method that does not take a Connection calls session.connection() first, so setSession
	 * must be called before any of them; while this is null they throw a NullPointerException
	 * before any SQL runs.
	 */
	protected Session session=null;
	protected String projectId=null;
	public void setSession(Session session){this.session=session;}	
	Logger logger=Logger.getLogger(TestPlanDao2.class);
	public void onPlanSaved(String planCode) {
		
	}
	
	public void onPlanDeleted(String planCode) {
		
	}


	/**
	 * Returns true when testplan has a row in the project whose name equals runId, so the check
	 * looks for an existing plan name, not a running job. A SQLException is printed and the method
	 * then returns false, so a database error looks the same as "not found".
	 */
	@Override
	public boolean checkExec(String runId,Connection conn,String projectId) {
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		PreparedStatement ps2 = null;
		try {
			String sql = "select name from testplan where "
					+ "project_Id = ? and name = ?";
			ps2 = conn.prepareStatement(sql);
			ps2.setString(1, projectId);
			ps2.setString(2, runId);			
			System.out.println("sql:" + sql);
			rs1 = ps2.executeQuery();
			if (rs1 != null && rs1.next())
				return true;
			else
				return false;
		} catch (SQLException e) {
			e.printStackTrace();

		} finally {		
			// The result set and statement are closed in separate try blocks, so a failure closing
			// one does not stop the other from closing.
			try {
				ps2.close();
			} catch (Exception e2) {
			}
			try {
				rs1.close();
			} catch (Exception e) {
			}			
		}
		return false;
	}

	
	/**
	 * Builds one RunRecord per testplan row in the project, mapping the columns by position. Name
	 * goes to name, description to runner, envdesc to planName, reqs to runName and TestSet to
	 * runDate, so callers read a plan's test-set name through getRunDate.
	 */
	@Override
	public Vector loadExecs(Connection conn, String projectId) {
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		Vector result = new Vector();
		PreparedStatement ps2 = null;

		try {
			String sql = "select name,description,envdesc," + "reqs," + "TestSet "
					+ "from testplan where "
					+ " project_Id = ?";
			System.out.println("sql:" + sql);
			ps1 = conn.prepareStatement(sql);
			ps1.setString(1, projectId);
			rs1 = ps1.executeQuery();
			while (rs1 != null && rs1.next()) {
				RunRecord rr=new  RunRecord();
				rr.setName(rs1.getString(1));
				rr.setRunner(rs1.getString(2));
				rr.setPlanName(rs1.getString(3));
				rr.setRunName(rs1.getString(4));
				rr.setRunDate(rs1.getString(5));
				result.add(rr);
			}
			// The Vector is filled row by row, so if the third row fails to read, the fallback
			// return below hands back the two records already added. A project with no plans gives
			// an empty Vector.
			return result;
		} catch (SQLException e) {
			e.printStackTrace();

		} finally {
			try {
				rs1.close();
			} catch (Exception e) {
			}
			try {
				ps1.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Failures are printed and passed on to the caller.
	 */
	public void saveRunRecord(RunRecord plan,String projectId) throws SQLException{
		Connection con =null;
		try{
			con = session.connection();			
			// The projectId goes into insertRunRecord's third argument, which supplies the first
			// two values of the new testplan row. insertRunRecord commits on its own, and a
			// SQLException from it is printed there, printed again here and rethrown.
			insertRunRecord(plan, con,projectId);
			con.commit();
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			try {
				con.close();
			} catch (Exception e) {}		
		}
	}

	/**
	 * Deletes a plan and everything under it on the caller's connection, without committing. A
	 * SQLException stops the sequence part way and propagates, so the caller decides whether to
	 * commit or roll back.
	 */
	@Override
	public void deleteRunRecord(RunRecord plan,Connection conn,String projectId)
			throws SQLException {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		PreparedStatement pstate = null;
		ResultSet rs = null;
		String runtimeTable = null;
		try {
		
			// The plan row is matched by project and by the record's name.
			sqlstr = "DELETE FROM testplan WHERE "
					+ " project_Id = ? and"
					+ " NAME = ?";			
			pstmt = conn.prepareStatement(sqlstr);		
			pstmt.setString(1, projectId);
			pstmt.setString(2, plan.getName());		
			System.out.println("sql:" + sqlstr);			
			pstmt.execute();		
			pstmt.close();
			
			// plan_set rows are keyed by the record's runDate, which loadExecs fills from the
			// plan's TestSet column.
			sqlstr = "delete from plan_set where "
				+ "project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);		
			pstmt.setString(1, projectId);
			pstmt.setString(2, plan.getRunDate());
			System.out.println("sql:" + sqlstr);			
			pstmt.execute();		
			pstmt.close();
			sqlstr = "delete from plan_set where "
				+ "project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);		
			pstmt.setString(1, projectId);
			pstmt.setString(2, plan.getRunDate());
			System.out.println("sql:" + sqlstr);			
			pstmt.execute();		
			pstmt.close();
			sqlstr = "delete from plan_set where "
				+ "project_Id = ? and set_name=?";
			pstmt = conn.prepareStatement(sqlstr);		
			pstmt.setString(1, projectId);
			pstmt.setString(2, plan.getRunDate());
			System.out.println("sql:" + sqlstr);			
			pstmt.execute();		
			pstmt.close();
			
			// Each run of the plan is found through planlog before anything in planlog is deleted,
			// since this join is the only link from the plan name to its runs.
			sqlstr = "select b.runname rn,b.runtimetable rtable from planlog a,allrun b "
					+ "where a.runid = b.runname and a.planname = ? and a.project_Id= ?";			
			pstate = conn.prepareStatement(sqlstr);
			pstate.setString(1, plan.getName());
			pstate.setString(2, projectId);
			System.out.println("sql:" + sqlstr);		
			rs  = pstate.executeQuery();
			// remove every run of this plan together with its runtime data
			while(rs.next()){				
				// The runtime table name read from allrun is the set_name key for every allrun_*
				// detail table deleted below.
				runtimeTable = rs.getString("rtable");
				sqlstr = "delete from allrun_set where "
					+ "project_Id = ? and set_name=?";				
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();
				sqlstr = "delete from allrun_set where "
					+ "project_Id = ? and set_name=?";			
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();
				sqlstr = "delete from allrun_set_dep where "
					+ "project_Id = ? and set_name=?";	
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();
				sqlstr = "delete from allrun_set_io where "
					+ "project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();					
				sqlstr = "delete from allrun_set_err where "
					+ "project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();				
				sqlstr = "delete from allrun_set_img where "
					+ "project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();				
				sqlstr = "delete from allrun_roleuser where "
					+ "project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();				
				sqlstr = "delete from allrun_caselog where "
					+ "project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();				
				sqlstr = "delete from allrun_set_log where "
					+ "project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();				
				sqlstr = "delete from allrun_requirementlog where "
					+ "project_Id = ? and set_name=?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, projectId);
				pstmt.setString(2, runtimeTable);
				pstmt.execute();		
				pstmt.close();
				// The allrun row is removed last for each run, after its detail rows, and is
				// matched by the run name from the join.
				sqlstr = "delete from allrun where runname = ? and "
					+ "project_Id = ?";
				System.out.println("sql:" + sqlstr);
				pstmt = conn.prepareStatement(sqlstr);		
				pstmt.setString(1, rs.getString("rn"));
				pstmt.setString(2, projectId);
				pstmt.execute();		
				pstmt.close();				
			}
			pstate.close();
			rs.close();
			// planlog is cleared only after the loop, because deleting it earlier would empty the
			// join above and leave the runs and their detail rows in place.
			sqlstr = "DELETE FROM planlog WHERE PLANNAME = ? and "
				+ "project_Id = ?";
			pstmt = conn.prepareStatement(sqlstr);		
			pstmt.setString(1, plan.getName());		
			pstmt.setString(2, projectId);
			System.out.println("sql:" + sqlstr);			
			pstmt.execute();		
			
		}finally{
			try{
				rs.close();
			}catch(Exception e){}
			try{
				pstmt.close();
			}catch(Exception e){}
			try{
				pstate.close();
			}catch(Exception e){}		
		}

	}

	/**
	 * Runs two updates on the caller's connection and does not commit, so renamePlan wraps them in
	 * one transaction. The second update runs even if the first matched no rows. Renaming A to B
	 * changes only rows named A in this project.
	 */
	@Override
	public void updatePlanName(String oldName, String newName, Connection conn,String projectId) throws Exception {
		PreparedStatement pstmt2 = null;
		String sqlstr = null;
		try {
			// rename the plan in testplan as well as in planlog
			sqlstr = "UPDATE testplan SET NAME = ? WHERE  project_Id = ? and NAME = ?";
			pstmt2 = conn.prepareStatement(sqlstr);
			pstmt2.setString(1, newName);
			pstmt2.setString(2, projectId);
			pstmt2.setString(3,oldName);
			System.out.println("sql:" + sqlstr);
			pstmt2.execute();
			pstmt2.close();

			sqlstr = "UPDATE planlog SET PLANNAME = ? WHERE  project_Id = ? and PLANNAME = ?";
			pstmt2 = conn.prepareStatement(sqlstr);
			pstmt2.setString(1, newName);
			pstmt2.setString(2, projectId);
			pstmt2.setString(3,oldName);
			System.out.println("sqlstr: " + sqlstr);
			System.out.println("sql:" + sqlstr);
			pstmt2.execute();
			
		} finally {
			try {
				pstmt2.close();
			} catch (Exception e) {} 	
		}
	}
	
	/**
	 * Updates a single column of one plan. A name with no row in the project changes nothing and
	 * raises no error; the same holds for the reqs and envdesc updates below.
	 */
	@Override
	public void updatePlanDescription(String name, String describle, Connection conn,String projectId)
			throws Exception {

		PreparedStatement pstmt2 = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET DESCRIPTION = ? WHERE  project_Id = ?  and NAME = ?";
			pstmt2 = conn.prepareStatement(sqlstr);
			pstmt2.setString(1, describle);
			pstmt2.setString(2, projectId);
			pstmt2.setString(3, name);
			System.out.println("sql:" + sqlstr);
			pstmt2.execute();

		} finally {
			try {
				pstmt2.close();
			} catch (Exception e) {}
		}
	}

	@Override
	public void updatePlanReqs(String name, String reqs, Connection conn,String projectId)
			throws Exception {
		PreparedStatement pstmt2 = null;
		String sqlstr = null;
		try {
			sqlstr = "UPDATE testplan SET REQS = ? WHERE  project_Id = ?  and NAME = ?";
			pstmt2 = conn.prepareStatement(sqlstr);
			pstmt2.setString(1, reqs);
			pstmt2.setString(2, projectId);
			pstmt2.setString(3, name);
			System.out.println("sql:" + sqlstr);
			pstmt2.execute();

		} finally {
			try {
				pstmt2.close();
			} catch (Exception e) {}	
		}
	
	}

	@Override
	public void updatePlanEnvDesc(String name, String envdesc, Connection conn,String projectId)
			throws Exception {
				PreparedStatement pstmt2 = null;
				String sqlstr = null;
				try {
					sqlstr = "UPDATE testplan SET ENVDESC = ? WHERE  project_Id = ?  and NAME = ?";
					pstmt2 = conn.prepareStatement(sqlstr);
					pstmt2.setString(1, envdesc);
					pstmt2.setString(2, projectId);
					pstmt2.setString(3, name);
					System.out.println("sql:" + sqlstr);
					pstmt2.execute();

				} finally {
					try {
						pstmt2.close();;
					} catch (Exception e) {}
				}
	}

	public JSONArray buildJsonArray(Connection conn,JSONObject pa) throws Exception{
		return null;
	}

	/**
	 * Lists the runs linked to a plan through planlog, building one TestRecord per run. An empty
	 * list means the plan has no runs in planlog for this project.
	 */
	@Override
	public Vector queryPlanRuns(RunRecord plan, Connection con,String projectId)
			throws Exception {
		ResultSet rs = null;
		PreparedStatement ps1 = null;
		String sqlstr = null;
		try {
			// Rows are ordered by planlog id. Those ids come from IdGenerator.generateId() in
			// insertPlanLog, so the order follows id order, not start time.
			sqlstr = "select b.sourcedb,b.runtimeTable,b.runname,b.runner,b.start,b.finish,"
			+ "b.state,b.description "
			+ "from planlog a,allrun b "
			+ "where  a.project_Id = ? and a.runid = b.runname and a.planname = ? "
			+ "order by a.id";
			ps1 = con.prepareStatement(sqlstr);
			ps1.setString(1, projectId);
			ps1.setString(2, plan.getName());
			
			System.out.println("sql:" + sqlstr);
			rs = ps1.executeQuery();
			Vector	plans = new Vector();
			// The allrun columns map by position: sourcedb to code, runtimeTable to owner, runname
			// to summary, runner to input, and description to notes.
			while (rs.next()) {				
				TestRecord asg=new TestRecord();
				asg.setCode(rs.getString(1));
				asg.setOwner(rs.getString(2));
				asg.setSummary(rs.getString(3));
				asg.setInput(rs.getString(4));
				// getDate returns java.sql.Date values, so start and finish keep only their date
				// part.
				asg.setStartDate(rs.getDate(5));
				asg.setEndDate(rs.getDate(6));
				// The state column is read with getInt, which yields 0 for SQL NULL.
				asg.setRetries(rs.getInt(7));
				asg.setNotes(rs.getString(8));
				// Title and test case come from the plan argument, so every record in the list
				// carries the same two values.
				asg.setTitle(plan.getRunDate());
				asg.setTestCase(plan.getTestCase());
				plans.add(asg);
			}
			return plans;
		} finally {
			try {
				rs.close();
			} catch (Exception e) {}
			try {
				ps1.close();;
			} catch (Exception e) {}
		}
	}

	
	/**
	 * Opens a session connection, passes planCode to checkExec as the name to look for, and closes
	 * the connection; any SQL failure is reported as false.
	 */
	public boolean isExec(String planCode,String projectId) {

		Connection con = null;
		boolean excuting = false;
		try{
			con = session.connection();
			excuting=checkExec(planCode,con,projectId);

		 
		}finally{
		 try {
			con.close();;
		} catch (Exception e) {}
		}
		return excuting;
	 
	 
	}

	/**
	 * Delegates to loadExecs on a session connection and closes it once the Vector is built.
	 */
	@Override
	public Vector listExecs(String projectId) {
	Connection con = null;
	Vector result = new Vector();
	try{
		con = session.connection();
		return loadExecs(con,projectId);
	}finally{
		 try {
			con.close();;
		} catch (Exception e) {}
		}
	}
	
	/**
	 * Turns off auto-commit, inserts through insertRunRecord with projectId as its third argument,
	 * then commits.
	 */
	public void insertRunLog(RunRecord pi,String projectId) throws SQLException{
		Connection con = null;
		try {
			con = session.connection();
			con.setAutoCommit(false);
			insertRunRecord(pi, con, projectId);
			con.commit();
		} finally {
			try {
				con.close();;
				} catch (Exception e) {}
		}
	}

	/**
	 * Both updates in updatePlanName share this connection with auto-commit off, so the single
	 * commit applies the testplan and planlog renames together. If either update throws, commit is
	 * skipped.
	 */
	public void renamePlan(String oldCode,String newCode,String projectId) throws Exception{
		Connection con = null;
		try{
			con = session.connection();
			con.setAutoCommit(false);
			updatePlanName(oldCode,newCode, con,projectId);
			con.commit();
		}finally{
			try {
				con.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Follows the same pattern as renamePlan: auto-commit off, one update, commit, and close even
	 * when an exception skips the commit.
	 */
	public void changePlanDescription(String name,String description,String projectId) throws Exception{
		Connection con = null;
		try{
			con = session.connection();
			con.setAutoCommit(false);
			updatePlanDescription(name,description,con,projectId);
			con.commit();
		}finally{
			try {
				con.close();
			} catch (Exception e) {}
		}
	}
	
	public void changePlanReqs(String name,String reqs,String projectId) throws Exception{
		Connection con = null;
		try{
			con = session.connection();
			con.setAutoCommit(false);
			updatePlanReqs(name,reqs,con,projectId);
			con.commit();
		}finally{
			try {
				con.close();
			} catch (Exception e) {}
		}
	}
	   
	   public void changePlanEnvDesc(String name,String envdesc,String projectId) throws Exception{
			Connection con = null;
			try{
				con = session.connection();
				con.setAutoCommit(false);
				updatePlanEnvDesc(name,envdesc,con,projectId);
				con.commit();
			}finally{
				try {
					con.close();
				} catch (Exception e) {}
			}
		}

	/**
	 * Delegates to queryPlanRuns on a session connection and closes the connection after the
	 * Vector is returned.
	 */
	public Vector findPlanRuns(RunRecord plan,String projectId) throws Exception{
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement ps1 = null;
		String sqlstr = null;		
		Vector  plans = new Vector();
		try{
			con = session.connection();
			return queryPlanRuns(plan, con ,projectId);
		}finally{
			try {
				con.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Links a run to a plan by inserting a planlog row under a new IdGenerator id. The method does
	 * not call commit, so whether the row persists depends on the auto-commit state of the
	 * connection the session returns.
	 */
	public void addRunRecord(RunRecord planInfo, String projectId,String runId) throws Exception {
		Connection con = null;
		PreparedStatement ps1 = null;
		String planDate = null;
		String sqlstr = null;
		try {
			con = session.connection();
			String newid = IdGenerator.generateId();
			// The values are positional: id, run id, plan name, project id. This matches the id,
			// runid, planname and project_Id columns the other queries use on planlog.
			sqlstr = "INSERT INTO planlog VALUES (?,?,?,?)";
			System.out.println("......sqlstr:" + sqlstr);

				ps1 = con.prepareStatement(sqlstr);
			

			ps1.setString(1, newid);
			ps1.setString(2, runId);
			ps1.setString(3, planInfo.getName());
			ps1.setString(4, projectId);
			System.out.println("sql:" + sqlstr);
			boolean rt = ps1.execute();

		} finally {
			try {
				ps1.close();
			} catch (Exception e) {}
			try {
				con.close();
			} catch (Exception e) {}
	    }
	}
	/**
	 * Inserts one testplan row on the caller's connection. saveRunRecord and insertRunLog pass
	 * their projectId as the third argument.
	 */
	public void insertRunRecord(RunRecord ri, Connection con,String planname) throws SQLException{
		PreparedStatement ps1 = null;
		try {
			// This method turns auto-commit off and commits its own insert, so the insert is
			// durable before the caller's commit. A SQLException is printed and rethrown, so
			// the caller does not go on to commit.
			con.setAutoCommit(false);		
			// The third argument fills both of the first two values of the row.
			String type=planname;
			String title=planname;			
			String owner= ri.getRunner();				
			String date=ri.getRunDate();
			// Seven positional values, with the fifth and sixth fixed to empty strings. Any change
			// to the testplan column order changes where each value lands.
			String sqlstr = "insert into testplan values (?,?,?,?,'','',?)";
			ps1 = con.prepareStatement(sqlstr);
			ps1.setString(1, title);
			ps1.setString(2, type);
			ps1.setString(3, ri.getName());
			ps1.setString(4, owner);
			ps1.setString(5, date);	
			System.out.println("sql:" + sqlstr);
			boolean rt = ps1.execute();
			con.commit();

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				ps1.close();
			} catch (Exception e) {}
		}
	}

	@Override
	public void insertRunRecordTx(RunRecord plan, String runId, Connection conn,String projectId)
			throws Exception {
	}

	@Override
	public void importRows(String[][] data, String systemCode, String userId,
			String deptId, String projId, int tableId, Connection con,
			String runId) throws SQLException {
		
	}

	@Override
	public void removeRow(String systemCode, String userId, String deptId,
			Connection con, String proj) throws SQLException {
		
	}
	

	
	public List findRuns(String proName, String title1, String title2,
			String applyType, Connection con, String planName)
			throws SQLException{
      return null;
	
	}

	public List findPlansByProject(String proj, Connection con,
			String proName) throws SQLException {
		return null;
		
	}

	public List findPlanNames(String userId, String deptId, String proj,
			Connection con, String projId) throws SQLException {
		return null;
	}

	
	    
}
