package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.testcase.TestNode;
import com.ralrivo.tc.testcase.TestSuite;
import com.lormeria.component.ComponentCase;

public class AllRunDao extends UserScopedDao implements TestCaseDao3 {
	
	private String runName ;
	private String setName ;
	private final Map cache = new HashMap();

	private final SimpleDateFormat timeFormat = new SimpleDateFormat(
	"yyyy-MM-dd HH:mm:ss");
	protected Session session = null;
	
	/**
	 * States 3 and 4 also clear the cache and aggregate the requirement log, which uses the
	 * runName and setName fields rather than the name argument. Any other state stores maxReqLevel
	 * as -1.
	 */
	protected void updateRunState(Connection conn, String name, int state, Integer projectId) {
		PreparedStatement stmt =  null;
		try{
			int maxReqLevel = -1;
			if(state == 4 || state == 3){
				cache.clear();
				maxReqLevel = aggregateRequirementLog(conn,this.runName,this.setName,projectId);
			}
			stmt = conn.prepareStatement("update allrun set state = ?,maxReqLevel = ?,finish = ? where project_Id = ? and runName=?");
			// The finish time is stored as text in "yyyy-MM-dd HH:mm:ss" form, taken when this
			// update runs.
			String ct = this.timeFormat.format(new Date(System.currentTimeMillis()));
			stmt.setInt(1, state);
			stmt.setInt(2, maxReqLevel);
			stmt.setString(3, ct);
			stmt.setString(4, String.valueOf(projectId));
			stmt.setString(5, name);
			stmt.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{stmt.close();}catch(Exception ee){}
		}
	}
	/**
	 * 找出所有的可执行用例
	 */
	public Vector takeReadyCases(TestSuite root,int[] types, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector retval = null;
		try {
			conn = session.connection();
			String tableName = "allrun_set";

			String typeCond = "";
			if(types != null && types.length > 0){
				typeCond = " and case_type in(";
				for(int i=0;i<types.length;i++){
					typeCond +=types[i];
					if(i<types.length-1){
						typeCond +=",";
					}
					
				}
					typeCond +=") ";
			}
			// A case is ready when its case_state is 0 and no row in the matching _dep table for
			// it has a depend_state other than 2. The type filter is left out when types is null
			// or empty.
			ps = conn.prepareStatement("select a.case_name, a.table_name from "
					+ tableName
					+"  a where case_state=? "
					+ typeCond
					+"and project_id='"+projectId+"' and set_name=? "
					+ "and NOT EXISTS (select 1 from "
					+ tableName
					+ "_dep b where "
					+ "b.depend_state != ? and b.case_Name = a.case_Name and project_id='"+projectId+"' and runname=? and set_name=?)");

			// Parameter order follows the placeholders: ready state 0, set name, dependency-done
			// state 2, run name, then the suite key as set_name in the subquery.
			ps.setInt(1, 0);
			ps.setString(2, root.getDatasource());
			ps.setInt(3, 2);
			ps.setString(4, root.getDatasource());
			ps.setString(5, root.getKey());
			rs = ps.executeQuery();
			Vector vct = new Vector();
			while (rs.next()) {
				TestNode tmp = root.findChild(rs.getString(1));
				// The in-memory state is set to 5, while the database row is set to 1 by the
				// update below.
				tmp.setState(5);
				if(tmp instanceof TestSuite){
					((TestSuite) tmp).setDatasource(root.getDatasource());
					((TestSuite) tmp).setKey(rs.getString(2));
					((TestSuite) tmp).setType(0);
				}
				vct.add(tmp);
			}
			ps.close();
			// This builds one placeholder per claimed case. For example, with 3 cases the list is
			// "?,?,?": names bind to 2..4 and the set name binds to 5.
			if (vct.size() > 0) {
				StringBuffer buff = new StringBuffer();
				for (int i = 0; i < vct.size(); i++) {
					buff.append('?');
					if (i < vct.size() - 1) {
						buff.append(',');
					}
				}
				String sql = "update " + tableName + " set "
				+ "case_state = ? where case_name in ("
				+ buff.toString() + ") and project_id="+projectId+" and " + "set_name=?";
				ps = conn.prepareStatement(sql);
				// Parameter 1 is the new case_state of 1, so these cases are not returned as ready
				// again.
				ps.setInt(1, 1);
				for (int i = 0; i < vct.size(); i++) {
					ps.setString(i + 2,
							((TestNode) vct.get(i)).getName());
				}
				ps.setString(vct.size() + 2, root.getDatasource());
				ps.execute();
				for (int i = 0; i < vct.size(); i++) {
					TestNode tmp = (TestNode) vct.get(i);
					if (tmp instanceof ComponentCase) {
						((ComponentCase) tmp).setEndTimeText(root.getDatasource());
						loadComponentValues(ps,((ComponentCase) tmp),projectId);
					}
				}
			}
			retval = vct;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Only exceptions that are not SQLExceptions roll back and propagate. A SQLException
			// is printed, and the method returns null.
			conn.rollback();
			throw e;
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return retval;
	}
	/**
	 * Lists the suite's children so that each case comes after the cases it depends on.
	 */
	public Vector listAssigned(Connection conn, TestSuite root, int[] caseTypes, Integer projectId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector<TestNode> retval = new Vector();
		Vector<TestNode> noDepCases = new Vector();
		try{
			// This maps each case name to the names it still depends on. Only dependency rows with
			// depend_state 0 count here.
			Map depMap = new HashMap();
			ps = conn.prepareStatement("select case_Name,depend from allrun_set_dep where project_id=? and runname=? and set_name=? and depend_state=?");
			ps.setInt(1, projectId);
			ps.setString(2, root.getDatasource());
			ps.setString(3, root.getValue());
			ps.setInt(4, 0);
			rs = ps.executeQuery();
			while(rs.next()){
				Vector deps = (Vector) depMap.get(rs.getString(1));
				if(deps == null){
					deps = new Vector();
					depMap.put(rs.getString(1),deps);
				}
				deps.add(rs.getString(2));
			}
			final Map docket = new HashMap();
			final List nodes = new ArrayList();
			Enumeration enu = root.children();
			while(enu.hasMoreElements()){
				TestNode tc = (TestNode) enu.nextElement();
				if(tc instanceof ComponentCase){
					System.out.println("..................ac.getName："+tc.getName());
					((ComponentCase) tc).setEndTimeText(root.getDatasource());
					loadComponentValues(ps,(ComponentCase) tc,projectId);
				}
				// Cases with open dependencies go to nodes so their dependencies can be placed
				// first. The others are kept aside and appended at the end.
				if(depMap.get(tc.getName()) == null){
					if(docket.get(tc.getName()) == null){
						noDepCases.add(tc);
					}else{
						nodes.add(tc);
					}
				}else{
					nodes.add(tc);
				}
			}
			
			Iterator enu2 = nodes.iterator();
			while(enu2.hasNext()){
				TestNode tc = (TestNode) enu2.next();
				// Dependencies are added before the case itself. docket records every name already
				// placed, so no case appears twice.
				addDependenciesRecursive(tc.getName(),root,retval,depMap,tc,docket,ps, projectId);
				if(docket.get(tc.getName()) == null){
					docket.put(tc.getName(),tc.getName());
					retval.add(tc);
				}
			}
			
			// This drops independent cases already placed as someone's dependency. The index steps
			// back after a removal so the next element is not skipped.
			for(int i=0;i<noDepCases.size();i++){
				TestNode tc = (TestNode) noDepCases.get(i);
				if(docket.get(tc.getName()) != null){
					noDepCases.remove(i);
					i--;
				}
			}
			if(noDepCases.size() > 0){
				retval.addAll(noDepCases);
			}
		}finally{
			try{
				ps.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				rs.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return retval;
	}
	
	private void addDependencies(String tcname,TestSuite root,Vector container,Map depMap,TestNode tc,Map docket,PreparedStatement ps) throws Exception{
		if(depMap.get(tc.getName()) == null){
			return;
		}
		Vector deps = (Vector) depMap.get(tc.getName());
	}
	
	/**
	 * Depth-first: each dependency's own dependencies are added before it. The result puts every
	 * dependency ahead of the case that needs it.
	 */
	private void addDependenciesRecursive(String tcname,TestSuite root,Vector container,Map depMap,TestNode tc,Map docket,PreparedStatement ps, Integer projectId) throws Exception{
		if(depMap.get(tc.getName()) == null){
			return;
		}

		Vector deps = (Vector) depMap.get(tc.getName());
		Iterator it = deps.iterator();
		while(it.hasNext()){
			String depname = (String) it.next();
			TestNode tc2 = root.findChild(depname);
			// Recursion stops when a dependency points back to the case the walk started from,
			// tcname.
			if(!tcname.equals(tc2.getName())){
				addDependenciesRecursive(tcname,root,container,depMap,tc2,docket,ps, projectId);
			}
	
			if(docket.get(depname) == null){
				container.add(tc2);
				docket.put(depname,depname);
			}
		}
	}
	
	public Vector listByIds(TestSuite root,int[] types, Integer projectId){
		Connection conn = null;
		Vector retval = null;
		
		try{
			conn = session.connection();
			// Auto-commit is switched off so the select and the claiming update run in one
			// transaction. It is committed here, or rolled back on SQLException.
			conn.setAutoCommit(false);
			retval = listByIdsInTx(root,types,projectId,conn);
			conn.commit();
		}catch(SQLException sqle){
			if(conn != null){
				try{
					conn.rollback();
				}catch(SQLException sq){
					sq.printStackTrace();
				}
			}
			sqle.printStackTrace();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			
		}finally{
			try{
				if(conn != null){
					conn.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return retval;
	}
	public Vector listByIdsInTx(TestSuite root,int[] types, Integer projectId, Connection conn) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector retval = new Vector();
		try{
			String typeCond = "";
			if(types != null && types.length > 0){
				typeCond = " and case_type in(";
				for(int i=0;i<types.length;i++){
					typeCond +=types[i];
					if(i<types.length-1){
						typeCond +=",";
					}
				}
				typeCond +=") ";
			}
			ps = conn
					.prepareStatement(
							"select distinct a.case_name, a.table_name from allrun_set a "
									+ "where a.case_state=? and a.project_id=? and a.runname=? and a.set_name=? "
									+ "and not exists (select 1 from allrun_set_dep b where b.case_name=a.case_name "
									+ "and b.project_id=a.project_id and b.set_name=a.set_name and b.runname=a.runname and b.depend_state not in (?,?,?))");
			ps.setInt(1, 0);
			ps.setInt(2, projectId);
			ps.setString(3, root.getDatasource());
			ps.setString(4, root.getValue());
			
			ps.setInt(5, 2);
			ps.setInt(6, 3);
			ps.setInt(7, 4);
			rs = ps.executeQuery();
			while (rs.next()) {
				retval.add(root.findChild(rs.getString(1)));
			}
			if(retval.size() > 0){
				StringBuffer buff = new StringBuffer();
				for(int i=0;i<retval.size();i++){
					buff.append('?');
					if(i<retval.size()-1){
						buff.append(',');
					}
				}
				// Placeholders are laid out like the one in takeReadyCases. For N cases, names
				// bind to 2..N+1, the run name to N+2 and the set name to N+3.
				String sql = "update allrun_set set case_state = ? where case_name in ("+buff.toString()+") and project_id='"+projectId+"' and runname=? and set_name=?";
				ps = conn.prepareStatement(sql);
				ps.setInt(1,1);
				for(int i=0;i<retval.size();i++){
					ps.setString(i+2,((TestNode)retval.get(i)).getName());
				}
				ps.setString(retval.size()+2, root.getDatasource());
				ps.setString(retval.size()+3, root.getValue());
				ps.execute();
				for(Iterator it = retval.iterator();it.hasNext();){
					TestNode tc = (TestNode) it.next();
					if(tc instanceof ComponentCase){
						((ComponentCase) tc).setEndTimeText(root.getDatasource());
						loadComponentValues(ps,(ComponentCase) tc,projectId);
					}
				}
			}
			// This commits even when it is called through listByIds, which commits again
			// afterwards.
			conn.commit();
		}catch(SQLException sqle){
			if(conn != null){
				try{
					conn.rollback();
				}catch(SQLException sq){
					sq.printStackTrace();
				}
			}
			sqle.printStackTrace();
			// On SQLException the work is rolled back and null is returned instead of an empty
			// Vector.
			return null;
		}finally{
			try{
				ps.close();
				rs.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return retval;
	}
	public ComponentCase claimRunnableComponent(TestSuite root, int type,boolean isAll,List qRoles,Integer projectId){
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ComponentCase retval = null;
		try {
			logger.debug("查找用例["+root.getName()+"]可运行组件：WLType:"+type);
			if(qRoles != null){
				logger.debug("\u97041\ufffd7\u8981\u7684\u89d2\u8272: ");
				for(int m = 0; m<qRoles.size(); m++){
					logger.debug(qRoles.get(m));
				}
			}else{
				logger.debug("\u4e0d\u9700\u8981\u89d2\u82441\ufffd7");
			}
			conn = session.connection();
			String table2 = root.getValue();
			StringBuffer noRoleCond = new StringBuffer();
			// role values bound after the third query parameter
			List roleParams = new ArrayList();
			boolean hasRole = false;
			// The role list becomes bound parameters. isAll selects "in", otherwise "not in".
			if(qRoles != null && qRoles.size() > 0){		//有角色条件检查
				if(isAll){
					noRoleCond.append("and a.case_role in (");
				}else{
					noRoleCond.append("and a.case_role not in (");
				}
				Iterator it = qRoles.iterator();
				String tmp = (String)it.next();
				tmp = tmp.trim();
				noRoleCond.append("?");
				roleParams.add(tmp);
				if(!tmp.equals("")){
					hasRole = true;
				}
				while(it.hasNext()){
					tmp = (String) it.next();
					tmp = tmp.trim();
					if(!tmp.equals("")){
						hasRole = true;
					}
					noRoleCond.append(",?");
					roleParams.add(tmp);
				}
				noRoleCond.append(") ");
			}
			// If every role is blank or none was given, the list filter is replaced. isAll then
			// matches only cases with no role, otherwise only cases that have one.
			if(!hasRole){
				noRoleCond = new StringBuffer();
				roleParams.clear();
				if(isAll){
					noRoleCond.append("and (a.case_role is NULL or a.case_role = '' )");
				}else{
					noRoleCond.append("and a.case_role is not NULL and a.case_role != ''");
				}
			}
			ps = conn
					.prepareStatement("select a.case_name,b.runnerid rid,b.scriptname script from "
									+ table2
									+ "  a,component b where a.case_clazz = b.modulename and b.runnerid = ? and case_state=? and case_type = ? "
									+ noRoleCond.toString()
									+ " and NOT EXISTS (select 1 from "
									+ table2
									+ "_dep b where b.depend_state != ? and b.case_Name = a.case_Name)");
			// Fixed parameters: runner id 1, ready state 0, case type 2. Role values follow from
			// index 4, and the dependency-done state 2 comes last. For example, with 2 roles they
			// bind to 4 and 5, and the state binds to 6.
			ps.setInt(1,type);
			ps.setInt(2, 0);
			ps.setInt(3, 2);
			for(int m = 0; m < roleParams.size(); m++){
				ps.setString(4 + m, (String) roleParams.get(m));
			}
			ps.setInt(4 + roleParams.size(), 2);
			rs = ps.executeQuery();
			// Only the first matching row is claimed, and the remaining rows are ignored.
			if(rs != null && rs.next()){
				String runName = rs.getString(1);
				String caseClazz = null;
				TestNode node = root.findChild(runName);
				// The matched child is cast to ComponentCase. The cast throws ClassCastException
				// if it is of another type, and that exception is not caught by the SQLException
				// handler.
				ComponentCase tc = (ComponentCase )node;
				tc.setRunnerId(rs.getInt("rid"));
				// The runner id is also stored as the position.
				tc.setPosition(rs.getInt("rid"));
				tc.setResult(rs.getString("script"));
				rs.close();
				ps.close();
				// Marking the case as state 1 keeps the next call from claiming it again.
				ps = conn.prepareStatement("update " + table2 + " set "
						+ "case_state = 1 where case_name = ?");
				ps.setString(1, tc.getName());
				ps.execute();
				tc.setState(1);
				retval = tc;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return retval;
	}
	/*
	 * Takes the first ready case whose dependencies have all run and marks it running.
	 */
	public TestNode claimNextCase(TestSuite root, Integer projectId){
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		TestNode tc = null;
		try {
			conn = session.connection();
			String table2 = root.getValue();
			ps = conn
					.prepareStatement("select a.case_name from "
									+ root.getValue()
									+ " a where case_state='0' and a.case_type in (?,?) "
									+ "and NOT EXISTS (select 1 from "
									+ root.getValue()
									+ "_dep b where "
									+ "b.depend_state != ? and b.case_Name = a.case_name)");
			// Only case types 0 and 1 are considered. A case is blocked while any of its
			// dependencies has a depend_state other than 2.
			ps.setInt(1, 0);
			ps.setInt(2, 1);
			ps.setInt(3, 2);
			rs = ps.executeQuery();
			if (rs != null && rs.next()) {
				String name = rs.getString(1);
				String type = null,table = null;
				TestNode tmp = root.findChild(name);
				rs.close();
				ps.close();
				ps = conn.prepareStatement("update " + table2 + " set "
						+ "case_state = 1 where case_name = ?");
				ps.setString(1, tmp.getName());
				ps.execute();
				// The in-memory node is set to state 1 to match the row just updated.
				tmp.setState(1);
				tc = tmp;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return tc;
	}

	static Logger logger = Logger.getLogger(AllRunDao.class);

	
}
