package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.param.StatisticsCounter;
import com.ralrivo.tc.param.SuiteNode;
import com.ralrivo.tc.param.TestDataSet;
import com.ralrivo.tc.tester.TestRecord;
import com.ralrivo.tc.runview.RunStatistics;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;

public class AllRunDao extends AbstractDao implements TestCaseDao3{
	private String setName;
	protected Session session = null;
	static Logger logger = Logger.getLogger(AllRunDao.class);
	
	protected int aggregateRequirementLog(Connection connection,String runOwner,String runName,Integer projectId) throws SQLException,
			Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int level = -1;
		int maxLevel = -1;
		try {
			String caseLogTableName = "allrun_CaseLog";
			String requirementLogTableName = "allrun_RequirementLog";
			String requirementTableName = "requirement";
			
			//统计本次测试的需求覆盖率
			executeUpdateForRun(connection, "insert into "+requirementLogTableName+" select "+
					" project_Id, 0,rqid,count(*),0,0,0,sum(checkfailed),sum(checkTotal),0,sum(total),sum(ready),sum(success),sum(failed),? run_name "+
					"from "+caseLogTableName+" where type="+0+" and project_Id= '"+projectId+"' and set_name=? group by rqid order by rqid", runName);
			//更新字段待执行用例数
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set readyCase=" +
					"(select count(*) from "+caseLogTableName+" b where a.rqid = b.rqid and project_Id= '"+projectId+"' and set_name=? " +
						"and b.state = "+0+" and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? "+
						"and exists (select 1 from "+caseLogTableName+" c where project_Id= '"+projectId+"' and set_name=? "+
							"and c.state = "+0+" and c.rqid = a.rqid and c.type = "+0+")", runName);
			//更新字段用例成功数
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set successCase=" +
					"(select count(*) from "+caseLogTableName+" b where project_Id= '"+projectId+"' and set_name=? "+
						"and  a.rqid = b.rqid and b.state = "+2+" and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? "+
						"and exists (select 1 from "+caseLogTableName+" c where project_Id= '"+projectId+"' and set_name=? "+
							"and c.state = "+2+" and c.rqid = a.rqid and c.type = "+0+")", runName);
			//更新字段用例失败数			
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set failedCase=" +
					"(select count(*) from "+caseLogTableName+" b where project_Id= '"+projectId+"' and set_name=? "+
						"and a.rqid = b.rqid and b.state in ( "+3+","+(0 + 1)+") and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? "+
						"and exists (select 1 from "+caseLogTableName+" c where project_Id= '"+projectId+"' and set_name=? "+
							"and c.state in ("+3+","+(0 + 1)+") and c.rqid = a.rqid and c.type = "+0+")", runName);
			//更新字段检查点失败用例数			
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set checkfailedCase=" +
					"(select count(*) from "+caseLogTableName+" b where project_Id= '"+projectId+"' and set_name=? "+
						"and a.rqid = b.rqid and b.state = "+4+" and b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? "+
						"and exists (select 1 from "+caseLogTableName+" c where project_Id= '"+projectId+"' and set_name=? "+
							"and c.state = "+4+" and c.rqid = a.rqid and c.type = "+0+")", runName);
			//根据用例需求表更新需求级别
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set level = (select level from "+requirementTableName+" b where project_Id= '"+projectId+"' and  set_name=? "+
										"and a.rqid = b.rqid) where project_Id= '"+projectId+"' and set_name=? "+
										"and exists (select 1 from "+requirementTableName+" c where project_Id= '"+projectId+"' and  set_name=? and c.rqid = a.rqid)", runName);
			//维护上层需求数据
			statement = connection.prepareStatement("select max(level) from "+requirementLogTableName+" where project_Id= '"+projectId+"' and set_name=?");
			statement.setString(1, runName);
			resultSet = statement.executeQuery();
			if(resultSet != null && resultSet.next())
				level = resultSet.getInt(1);
			if(level <= 0)
				return -1;
			maxLevel = level;
			
			String insertSQL = "";
			do{
				if(level > 0){
					insertSQL = "insert into "+ requirementLogTableName +" "
					+ "select a.project_Id,"+(level-1)+" level,b.parent_id rqid,sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),"+
					"sum(checkfailedCase),sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),? set_name "+
					" from "+requirementLogTableName+" a,"+requirementTableName+" b "+
					"where a.project_id= '"+projectId+"' and a.set_name=? and a.level = "+level+" and  a.rqid = b.rqid "+
					"group by level,rqid order by level,rqid";
				}else{
					insertSQL = "insert into "+ requirementLogTableName +" " +
					"select a.project_Id,-1 level,0 rqid,"+
					"sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),"+
					"sum(checkfailedCase),sum(checkTotal),sum(checkFailed),sum(totalCom),"+
					"sum(readyCom),sum(successCom),sum(failedCom),? set_name "+
					" from "+requirementLogTableName+" a "+
					"where a.project_Id= '"+projectId+"' and a.set_name=? and a.level = "+level+" "+
					"group by level order by level";
				}
				executeUpdateForRun(connection, insertSQL, runName);
			}while(level-- > 0);
		}finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
			try {
				resultSet.close();
			} catch (Exception e) {
			}
		}
		return maxLevel;
	}
	
	private static int executeUpdateForRun(Connection connection, String sql, String runName) throws SQLException {
		PreparedStatement update = connection.prepareStatement(sql);
		try {
			int index = 1;
			for (int i = 0; i < sql.length(); i++) {
				if (sql.charAt(i) == '?') {
					update.setString(index++, runName);
				}
			}
			return update.executeUpdate();
		} finally {
			update.close();
		}
	}
	
	public Vector queryRequirementLevel(String runOwner,String runName,int level,Integer projectId) throws Exception {
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		
		try {
			String requirementLogTableName = runName + "" + ".requirementLog";
			statement = connection.createStatement();
			resultSet = statement
			.executeQuery("select rqid,totalCase caseTotal,totalCase- readyCase caseRuned,caseRuned / caseTotal,totalCom comTotal,totalCom - readyCom comRunned,comRunned / totalCom from "+requirementLogTableName+" where level = "+level);
			while(resultSet.next()){
			}
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
			try {
				resultSet.close();
			} catch (Exception e) {
			}
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	private void saveComResult(Connection conn,String current,String setName,TestDataSet dataSet,Integer projectId) {
		PreparedStatement imgStatement = null;
		if (dataSet == null) {
			return;
		}
		try {
			Date nowDate = new Date(
					System.currentTimeMillis());

			String owner = dataSet.getOwner().getName();
			String[] vals = dataSet.getErrors();

			PreparedStatement errStatement = conn
					.prepareStatement("insert into allrun_set_err values (?,?,?,?,?,?)");
			for (int i = 0; vals != null && i < vals.length; i++) {
				errStatement.setInt(1, projectId);
				errStatement.setString(2, owner);
				errStatement.setDate(3, nowDate);
				errStatement.setString(4, vals[i]);
				errStatement.setString(5, setName);
				errStatement.setString(6, current);
				errStatement.execute();
			}
			errStatement.close();

			vals = dataSet.getLogs();
			PreparedStatement logStatement = conn.prepareStatement("insert into allrun_set_log values (?,?,?,?,?,?)");
			for (int i = 0; vals != null && i < vals.length; i++) {
				logStatement.setInt(1, projectId);
				logStatement.setString(2, owner);
				logStatement.setDate(3, nowDate);
				logStatement.setString(4, vals[i]);
				logStatement.setString(5, setName);
				logStatement.setString(6, current);
				logStatement.execute();
			}
			logStatement.close();

			vals = dataSet.getImageNames();
			byte[][] bytes = dataSet.getImages();
			imgStatement = conn.prepareStatement("insert into allrun_set_img values (?,?,?,?,?,?,?)");
			for (int i = 0; vals != null && i < vals.length; i++) {
				imgStatement.setInt(1, projectId);
				imgStatement.setString(2, owner);
				imgStatement.setDate(3, nowDate);
				imgStatement.setString(4, vals[i]);
				imgStatement.setBytes(5, bytes[i]);
				imgStatement.setString(6, setName);
				imgStatement.setString(7, current);
				imgStatement.execute();
			}
			imgStatement.close();
		} catch (Exception e) {
			logger.error("log com result failed", e);
		}
	}
	
	public void setCounter(String role,String userName,int state,Integer projectId){
		Connection conn =null;
		PreparedStatement statement = null;
		
		if(role.startsWith("lv_") || role.startsWith("en_"))
			role = role.substring(3);
		if(userName != null && (userName.startsWith("lv_") || userName.startsWith("en_")))
			userName = userName.substring(3);
		
		try{
			conn = session.connection();
			
			String sql = "update allrun_roleuser set state = ? where roleName = ? and userName = ? and project_id= ? ";
			logger.debug("sql:"+ sql);
			statement = conn.prepareStatement(sql);
			statement.setInt(1, state);
			statement.setString(2, role);
			statement.setString(3, userName);
			statement.setInt(4, projectId);
			statement.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
			statement.close();
			}catch(Exception e){e.printStackTrace();}
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	public RunStatistics buildReportInTx(TestRecord record,
			Connection conn, Integer projectId) throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		RunStatistics report = new RunStatistics(record);
		try {
			String sql = "select state,count(case_name) case_count from allrun_caselog " +
			"where project_id='"+projectId+"' " +
			"and runname=? " +
			"and type="+0+" "
			+"group by state";
			int val;
			report.setTotalCases(0);
			report.setPendingCases(0);
			report.setSuccessCases(0);
			report.setFailedCases(0);
			report.setCheckFailedCases(0);
			statement = conn.prepareStatement(sql);
			statement.setString(1, record.getOwner());
			resultSet = statement.executeQuery();
			while(resultSet.next()){
				switch (resultSet.getInt("state")) {
				case 0:
				case 1:
				case 5:
					val = resultSet.getInt("case_count");
					report.setPendingCases(
							report.getPendingCases() + val);
					break;
				case 2:
					val = resultSet.getInt("case_count");
					report.setSuccessCases(
							report.getSuccessCases() + val);
					break;
				case 3:
					val = resultSet.getInt("case_count");
					report.setFailedCases(
							report.getFailedCases() + val);
					break;
				case 4:
					val = resultSet.getInt("case_count");
					report.setCheckFailedCases(
							report.getCheckFailedCases() + val);
					break;
				default:
					break;
				}
				val = resultSet.getInt("case_count");
				report.setTotalCases(report.getTotalCases() + val);
			}
			resultSet.close();

			//checkpoint
			sql = "select sum(checkfailed) check_failed, sum(checktotal) check_total from allrun_caselog " +
			"where project_id='"+projectId+"' " +
			"and runname=? ";
			statement.close();
			statement = conn.prepareStatement(sql);
			statement.setString(1, record.getOwner());
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				report.setCheckpointFailed(resultSet.getInt("check_failed"));
				report.setCheckpointTotal(resultSet.getInt("check_total"));
				report.setCheckpointSuccess(report.getCheckpointTotal() - report.getCheckpointFailed());
			}
			resultSet.close();

			//component
			sql = "select state,count(case_name) case_count from allrun_caselog " +
			"where project_id='"+projectId+"' " +
			"and runname=? " +
			"and type="+2+" "
			+"group by state";
			report.setComponentTotal(0);
			report.setComponentPending(0);
			report.setComponentSuccess(0);
			report.setComponentFailed(0);
			statement.close();
			statement = conn.prepareStatement(sql);
			statement.setString(1, record.getOwner());
			resultSet = statement.executeQuery();
			while(resultSet.next()){
				switch (resultSet.getInt("state")) {
				case 0:
				case 1:
				case 5:
					val = resultSet.getInt("case_count");
					report.setComponentPending(
							report.getComponentPending() + val);
					break;
				case 2:
					val = resultSet.getInt("case_count");
					report.setComponentSuccess(
							report.getComponentSuccess() + val);
					break;
				case 3:
					val = resultSet.getInt("case_count");
					report.setComponentFailed(
							report.getComponentFailed() + val);
					break;
				default:
					break;
				}
				val = resultSet.getInt("case_count");
				report.setComponentTotal(report.getComponentTotal() + val);
			}
			resultSet.close();
		}finally{
			try{statement.close();}catch(Exception e){}
		}
		return report;
	}
	
	public RunStatistics buildSummary(TestRecord record,Integer projectId) throws Exception {
		Connection conn = null;
		
		try {
			conn = session.connection();
			return buildReportInTx(record,conn,projectId);
		} finally {
			if (conn != null)
				conn.close();
		}
	}
	
	public RunStatistics buildReport(TestRecord record, Integer projectId) throws Exception{
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		RunStatistics report = new RunStatistics(record);
		try{
			conn = session.connection();
			String schema = record.getOwner();
			String requirementLogTableName = schema + "".concat(".requirementlog");
			statement = conn.prepareStatement("select * from "+requirementLogTableName+" where level = -1");
			resultSet = statement.executeQuery();
			if(resultSet.next()){
				report.setTotalCases(resultSet.getInt(3));
				report.setPendingCases(resultSet.getInt(4));
				report.setSuccessCases(resultSet.getInt(5));
				report.setFailedCases(resultSet.getInt(6));
				report.setCheckFailedCases(resultSet.getInt(7));
				report.setCheckpointTotal(resultSet.getInt(8));
				report.setCheckpointSuccess(resultSet.getInt(9));
				report.setCheckpointFailed(report.getCheckpointTotal()-report.getCheckpointSuccess());
				report.setComponentTotal(resultSet.getInt(10));
				report.setComponentPending(resultSet.getInt(11));
				report.setComponentSuccess(resultSet.getInt(12));
				report.setComponentFailed(resultSet.getInt(13));
			}else{
				resultSet.close();
				statement = conn.prepareStatement("select * from "+requirementLogTableName+" where level = 0 and rqid = -1");
				resultSet = statement.executeQuery();
				if(resultSet.next()){
					report.setTotalCases(resultSet.getInt(3));
					report.setPendingCases(resultSet.getInt(4));
					report.setSuccessCases(resultSet.getInt(5));
					report.setFailedCases(resultSet.getInt(6));
					report.setCheckFailedCases(resultSet.getInt(7));
					report.setCheckpointTotal(resultSet.getInt(8));
					report.setCheckpointSuccess(resultSet.getInt(9));
					report.setCheckpointFailed(report.getCheckpointTotal()-report.getCheckpointSuccess());
					report.setComponentTotal(resultSet.getInt(10));
					report.setComponentPending(resultSet.getInt(11));
					report.setComponentSuccess(resultSet.getInt(12));
					report.setComponentFailed(resultSet.getInt(13));
				}
			}
		}finally{
			try{statement.close();}catch(Exception e){}
			try{conn.close();}catch(Exception e){}
			try{resultSet.close();}catch(Exception e){}
		}
		
		return report;
	}
	
	public void saveList(List args,Integer projectId) throws Exception {
		Connection conn = null;
		try { 
			conn = session.connection();
			conn.setAutoCommit(false);
			recordUnexecutedCases(conn,args,projectId);
		} catch (SQLException e) {
			e.printStackTrace();
			try{conn.rollback();}catch(Exception ex){}
			throw new Exception("记录未执行用例数失败："+e.getMessage());
		} finally {
			try{conn.close();}catch(Exception e){}
		}
	}
	
	protected void recordUnexecutedCases(Connection conn,List args,Integer projectId) throws Exception {
		Iterator iterator = args.iterator();
		List pList = new ArrayList();
		while (iterator.hasNext()) {
			TestCaseNode child = (TestCaseNode) iterator.next();
			Enumeration e2 = child.children();
			while (e2.hasMoreElements()) {
				TestNode node = (TestNode) e2.nextElement();
				if (node.getType() == 2) {
					continue;
				}
				if (node.getType() == 0) {
					TestCaseNode caseNode = (TestCaseNode) node;
					if (!caseNode.getValue().startsWith(setName)
							|| (!args.contains(caseNode)
									&& caseNode.getState() != 2 && caseNode
									.getState() != 3)) {

						deleteTestCase(conn, caseNode,projectId);
					}
				} else {
					TestCaseNode node2 = (TestCaseNode) node;
					if (node2.isFailed()) {
						if (!args.contains(node2)) {
							pList.add(node);
						}
					} else {
						insertRunSet(conn, node2, null, projectId);
						pList.add(node);
					}
				}
			}
			deleteTestCase(conn, child, projectId);
		}
		if (pList.size() > 0) {
			recordUnexecutedCases(conn, pList,projectId);
		}
	}
	
	private StatisticsCounter loadCaseTree(Statement stmt, TestCaseNode parent,
			Map components, Integer projectId) throws Exception {
		String tableName = null;
		ResultSet resultSet = null;
		PreparedStatement query = null;
		try {
			tableName = parent.getSetName();
			query = stmt.getConnection().prepareStatement("select case_type,case_role,table_name,case_clazz,set_Name from "
				+ tableName + " "
				+ "where project_Id= "+ projectId +" "
				+"and set_Name = ?");
			query.setString(1, parent.getValue());
			resultSet = query.executeQuery();
			Vector v = new Vector();
			int caseCount = 0;
			int setCount = 0;
			StatisticsCounter counter = new StatisticsCounter();
			while (resultSet != null && resultSet.next()) {
				int case_type = resultSet.getInt(1);
				String case_role = resultSet.getString(2);
				String case_name = resultSet.getString(3);
				String case_clazz = resultSet.getString(4);
				String case_set = resultSet.getString(5);
				if (case_type == 2) {
					setCount++;
					//count role
					if(case_role!=null && !case_role.trim().equals("")){
						counter.addRole(case_role, 1);
					}
					SuiteNode node = (SuiteNode) components.get(case_clazz);
					//count component of suite
					counter.addComponent(Integer.valueOf(
							node.getKind()), 1);
				} else if (case_type == 0) {
					caseCount++;
					TestCaseNode c = new TestCaseNode();
					c.setValue(case_name);
					c.setKey(case_set);
					c.setSetName("allcase_set");
					v.add(c);
				} else {
					TestCaseNode c = new TestCaseNode();
					c.setValue(case_name);
					c.setKey(case_set);
					c.setSetName("allset_set");
					v.add(c);
				}
			}
			resultSet.close();

			int i = 0;
			StatisticsCounter subCounter = null;
			for (i = 0; i < v.size(); i++) {
				subCounter = new StatisticsCounter();
				subCounter = loadCaseTree(stmt, (TestCaseNode) v.get(i),
						components,projectId);

				caseCount += subCounter.getCaseCount();
				setCount += subCounter.getSetCount();
				counter.addRoleCounts(subCounter.getRoleCounts());
				counter.addComponentCounts(subCounter.getComponentCounts());
			}
			counter.setCaseCount(caseCount);
			counter.setSetCount(setCount);
			return counter;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		} finally {
			try {
				if (query != null)
					query.close();
			} catch (Exception e) {
			}
		}

	}
	
	public Map mapByKeyInTx(Integer projectId,Connection conn) throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Map map = new HashMap();
		try{
			String sql = "select pk_id,MODULENAME,SCRIPTNAME,RUNNERID,DATANAME from component where project_Id="+projectId+" and level=1 and MODULENAME IS NOT NULL";
			statement = conn.prepareStatement(sql);
			resultSet = statement.executeQuery();
			while(resultSet.next()){
				SuiteNode node = new SuiteNode();
				String tableName = resultSet.getString(2);
				String funcName = resultSet.getString(4);
				node.setTitle(tableName.concat("_").concat(funcName));
				int kind = resultSet.getInt(3);
				node.setKind(kind);
				map.put(resultSet.getInt(1), node);
			}
		}finally{
			try{statement.close();}catch(Exception e){}try{resultSet.close();}catch(Exception e){}
		}
			return (Map)map;
	}
}
