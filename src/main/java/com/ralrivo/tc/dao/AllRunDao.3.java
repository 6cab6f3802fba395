package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.lormeria.component.ComponentNode;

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
import java.util.Vector;

import org.apache.log4j.Logger;

public class AllRunDao extends AbstractDao implements TestCaseDao3 {
	private String setName;
	Logger logger2 = Logger.getLogger(NameServicePoller.class);
	static Logger logger = Logger.getLogger(AllRunDao.class);

	public void loadRunSet(Connection conn, TestCaseNode cNode, Vector argList, Integer projectId) throws SQLException {
		ResultSet rs = null;
		Statement stmt = null;
		PreparedStatement pStmt = null;
		try {
			String setName = cNode.getSetName();
			String caseTable = setName;
			String caseDepTable = setName + "_dep";
			String caseIOTable = setName + "_io";

			String allCaseTable = "allrun_set";
			String allCaseDepTable = "allrun_set_dep";
			String allCaseIOTable = "allrun_set_io";
			StringBuffer sb = new StringBuffer();
			stmt = conn.createStatement();
			//复制用例集用例数据
			StringBuffer sb2 = new StringBuffer();
			appendItemName(cNode, sb2);
			sb.append("insert into " + allCaseTable + " select project_Id,concat(?"
					+ ",case_name),case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,"
					+ "?,Flag from " + caseTable + " where set_name=?"
					+ " and project_Id='" + projectId + "'");
			pStmt = conn.prepareStatement(sb.toString());
			pStmt.setString(1, sb2.toString());
			pStmt.setString(2, cNode.getDatasource());
			pStmt.setString(3, cNode.getValue());
			pStmt.execute();
			pStmt.close();

			Vector inputVec = new Vector();
			//复制依赖关系
			pStmt = conn.prepareStatement(new StringBuilder("insert into " + allCaseDepTable + " select project_id,concat(?")
					.append(",case_name),concat(?").append(",depend),depend_state,set_name,?")
					.append(" from ").append(caseDepTable)
					.append(" where set_name = ?").append(" and project_Id='").append(projectId)
					.append("'").toString());
			pStmt.setString(1, sb2.toString());
			pStmt.setString(2, sb2.toString());
			pStmt.setString(3, cNode.getDatasource());
			pStmt.setString(4, cNode.getValue());
			pStmt.execute();
			pStmt.close();

			inputVec.removeAllElements();
			//复制用例集输入输出数据
			String ioSql = new StringBuilder("insert into ").append(allCaseIOTable).append(" select project_id,type,concat(?")
					.append(",name),concat(?").append(",assign),value,description,state,set_name,?")
					.append(" from ").append(caseIOTable).append(" where set_name=?")
					.append(" and project_Id='").append(projectId).append("'").toString();
			logger.debug("sql:" + ioSql);
			pStmt = conn.prepareStatement(ioSql);
			pStmt.setString(1, sb2.toString());
			pStmt.setString(2, sb2.toString());
			pStmt.setString(3, cNode.getDatasource());
			pStmt.setString(4, cNode.getValue());
			pStmt.execute();
			pStmt.close();
			cNode.removeAllChildren();
			TestCaseNode suite = cNode.getSuite();
			if (suite == null) {//如果不是任务集，则提供参数值；如果是任务集，则从任务集取相应数据到allrun_set_io表中
				if ((argList != null) && (argList.size() > 0)) {//如果用户给了参数值，则将参数列表覆盖allrun_set_io中的输入值
					if (sb.length() > 0)
						sb.delete(0, sb.length());
					sb.append("update ").append(allCaseIOTable).append(" set value = ? where runname = ?"
							+ " and set_name=?").append(" and name = ? and type = ? and project_Id='" + projectId + "'");
					pStmt = conn.prepareStatement(sb.toString());
					for (Iterator citer = argList.iterator(); citer.hasNext();) {
						Argument arg = (Argument) citer.next();
						pStmt.setString(1, (String) arg.getValue());
						pStmt.setString(2, cNode.getDatasource());
						pStmt.setString(3, cNode.getValue());
						pStmt.setString(4, sb2.toString() + arg.getName());
						pStmt.setInt(5, 0);
						pStmt.execute();
					}
					pStmt.close();
				}
			} else {//如果子用例属于任务集时，需用任务集_io表中的值修改allrun_set_io表中的部分数据
				//首先，修改allrun_set_io表的变量1值
				String suiteIOTable = suite.getSetName() + "_io";
				if (sb.length() > 0)
					sb.delete(0, sb.length());
				sb.append("update ").append(allCaseIOTable).append(" a set value = ").append("(select value from ")
						.append(suiteIOTable).append(" b where  project_Id = '").append(projectId).append("' and set_Name = ?").append(" and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) where project_Id = '").append(projectId).append("' and set_Name = ?").append(" and a.type = ?").append(" and exists ( select 1 from ")
						.append(suiteIOTable).append(" c where  project_Id = '").append(projectId).append("' and set_name = ?").append(" and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)");

				pStmt = conn.prepareStatement(sb.toString());
				pStmt.setString(1, suite.getValue());
				pStmt.setString(2, cNode.getName());
				pStmt.setInt(3, 4);
				pStmt.setInt(4, 0);
				pStmt.setString(5, suite.getValue());
				pStmt.setInt(6, 0);
				pStmt.setString(7, suite.getValue());
				pStmt.setString(8, cNode.getName());
				pStmt.setInt(9, 4);
				pStmt.setInt(10, 0);
				pStmt.execute();
				pStmt.close();
				//其次，修改allrun_set_io表的变量2值
				if (sb.length() > 0)
					sb.delete(0, sb.length());
				sb.append("update ").append(allCaseIOTable).append(" a set value = ").append("(select value from ")
						.append(suiteIOTable).append(" b where  project_Id = '").append(projectId).append("' and set_name = ?").append(" and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) where project_Id = '").append(projectId).append("' and set_name = ?").append(" and a.type = ? and exists ( select 1 from ")
						.append(suiteIOTable).append(" c where  project_Id = '").append(projectId).append("' and set_name = ?").append(" and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)");
				pStmt = conn.prepareStatement(sb.toString());
				pStmt.setString(1, suite.getValue());
				pStmt.setString(2, cNode.getName());
				pStmt.setInt(3, 0);
				pStmt.setInt(4, 3);
				pStmt.setInt(5, 0);
				pStmt.setString(6, suite.getValue());
				pStmt.setInt(7, 0);
				pStmt.setString(8, suite.getValue());
				pStmt.setString(9, cNode.getName());
				pStmt.setInt(10, 0);
				pStmt.setInt(11, 3);
				pStmt.setInt(12, 0);
				pStmt.execute();
				pStmt.close();
			}

			if (sb.length() > 0)
				sb.delete(0, sb.length());
			sb
					.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from ")
					.append(allCaseTable).append(" where runname = ? and set_name=?").append(" and case_state=")
					.append(0).append(" and case_Name like ? and project_id='").append(projectId)
					.append("' order by flag asc,wL_action asc");
			logger2.info("logstr:" + sb.toString());
			pStmt = conn.prepareStatement(sb.toString());
			pStmt.setString(1, cNode.getDatasource());
			pStmt.setString(2, cNode.getValue());
			pStmt.setString(3, cNode.getName() + ";%");
			rs = pStmt.executeQuery();
			int found = 0;
			while ((rs != null) && (rs.next())) {
				found++;
				String caseName = rs.getString(1);
				String clazz = rs.getString(2);
				int caseType = rs.getInt(3);
				String caseRole = rs.getString(4);
				String caseData = rs.getString(5);
				String table = rs.getString(6);
				int option = rs.getInt(7);
				String tagText = rs.getString(8);
				String set_name = rs.getString(9);
				String runname = rs.getString(10);
				TestCaseNode aNode = null;
				TestNode targetNode = null;
				if (caseType == 2) {
					targetNode = new ComponentNode(caseName);
				} else {
					targetNode = new TestCaseNode(cNode, caseName, clazz, caseRole, caseData);
					((TestCaseNode) targetNode).setValue(table);
					((TestCaseNode) targetNode).setDatasource(runname);
					if (caseType == 0)
						((TestCaseNode) targetNode).setSetName("allcase_set");
					else if (caseType == 1) {
						((TestCaseNode) targetNode).setSetName("allset_set");
					}
				}
				targetNode.setType(caseType);
				targetNode.setCategory(clazz);
				targetNode.setComment(caseRole);
				targetNode.setDescription(caseData);
				targetNode.setResult(caseData);
				targetNode.setOption(option);
				targetNode.setTagText(tagText);
				targetNode.setKey(set_name);
				cNode.addChild(targetNode);
			}
			cNode.resetInputCount(found);
			cNode.setFailed(true);
			if (sb.length() > 0)
				sb.delete(0, sb.length());
			conn.commit();
		} finally {

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception localException) {
				localException.printStackTrace();
			}

			try {
				if (rs != null)
					rs.close();
			} catch (Exception localException1) {
				localException1.printStackTrace();
			}

			try {
				if (pStmt != null)
					pStmt.close();
			} catch (Exception localException2) {
				localException2.printStackTrace();
			}

		}
	}

	private void createRunTables(Connection conn, TestCaseNode cNode, Vector argList, Integer projectId)
			throws SQLException {
		Statement stmt = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			String setName = cNode.getValue();
			String caseTable = setName;
			String caseDepTable = setName + "_dep";
			String caseIOTable = setName + "_io";

			String runTableName = setName + "_" + countRuns(setName, projectId);
			String runCaseTable = this.setName + "." + runTableName;
			String runCaseDepTable = this.setName + "." + runTableName + "_dep";
			String runCaseIOTable = this.setName + "." + runTableName + "_io";
			String runCaseErrTable = this.setName + "." + runTableName + "_err";
			String runCaseLogTable = this.setName + "." + runTableName + "_log";
			String runCaseImgTable = this.setName + "." + runTableName + "_img";
			stmt = conn.createStatement();
			stmt.execute("drop table if exists " + runCaseTable);
			stmt.execute("create table " + runCaseTable + " like " + caseTable);
			stmt.execute("insert into " + runCaseTable + " select * from " + caseTable);
			stmt.execute("update " + runCaseTable + " set case_state = 0");
			stmt.execute("drop table if exists " + runCaseDepTable);
			stmt.execute("create table " + runCaseDepTable + " like " + caseDepTable);
			stmt.execute("insert into " + runCaseDepTable + " select * from " + caseDepTable);
			stmt.execute("update " + runCaseDepTable + " set depend_state = 0 ");
			stmt.execute("drop table if exists " + runCaseIOTable);
			stmt.execute("create table " + runCaseIOTable + " like " + caseIOTable);
			stmt.execute("insert into " + runCaseIOTable + " select * from " + caseIOTable);
			stmt.execute("drop table if exists " + runCaseErrTable);
			stmt.execute("drop table if exists " + runCaseLogTable);
			stmt.execute("drop table if exists " + runCaseImgTable);
			stmt.execute("create table " + runCaseErrTable + " like RUNSETERRMODULE");
			stmt.execute("create table " + runCaseLogTable + " like RUNSETLOGMODULE");
			stmt.execute("create table " + runCaseImgTable + " like RUNSETIMGMODULE");
			cNode.setValue(runCaseTable);
			cNode.removeAllChildren();
			TestCaseNode suite = cNode.getSuite();
			if (suite == null) {
				if ((argList != null) && (argList.size() > 0)) {
					for (Iterator citer = argList.iterator(); citer.hasNext();) {
						Argument arg = (Argument) citer.next();
						pStmt = conn.prepareStatement("update " + runCaseIOTable
								+ " set value = ? where name = ? and type = ? ");
						pStmt.setString(1, (String) arg.getValue());
						pStmt.setString(2, arg.getName());
						pStmt.setInt(3, 0);
						pStmt.execute();
						pStmt.close();
					}
				}
			} else {
				String suiteIOTable = suite.getValue() + "_io";
				pStmt = conn.prepareStatement("update "
						+ runCaseIOTable
						+ " a set value = (select value from "
						+ suiteIOTable
						+ " b where  b.name = CONCAT_WS('.',?"
						+ ",a.name) and b.type = "
						+ 4
						+ " and a.type = "
						+ 0
						+ " ) where a.type = "
						+ 0
						+ " and exists ( select 1 from "
						+ suiteIOTable
						+ " c where  c.name = CONCAT_WS('.',?"
						+ ",a.name) and c.type = "
						+ 4
						+ " and a.type = "
						+ 0
						+ ")");
				pStmt.setString(1, cNode.getName());
				pStmt.setString(2, cNode.getName());
				pStmt.execute();
				pStmt.close();

				pStmt = conn.prepareStatement("update "
						+ runCaseIOTable
						+ " a set value = (select value from "
						+ suiteIOTable
						+ " b where  b.assign = CONCAT_WS('.',?"
						+ ",a.name) and b.type in ( "
						+ 0
						+ ","
						+ 3
						+ ") and a.type = "
						+ 0
						+ " ) where a.type = "
						+ 0
						+ " and exists ( select 1 from "
						+ suiteIOTable
						+ " c where  c.assign = CONCAT_WS('.',?"
						+ ",a.name) and c.type in ( "
						+ 0
						+ ","
						+ 3
						+ ") and a.type = "
						+ 0
						+ ")");
				pStmt.setString(1, cNode.getName());
				pStmt.setString(2, cNode.getName());
				pStmt.execute();
				pStmt.close();
				pStmt = conn.prepareStatement("update " + suite.getValue() + " set table_name = ?"
						+ " where case_name = ?");
				pStmt.setString(1, runCaseTable + " ");
				pStmt.setString(2, cNode.getName());
				pStmt.execute();
				pStmt.close();
			}
			rs = stmt
					.executeQuery("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case from "
							+ runCaseTable);
			int found = 0;
			while ((rs != null) && (rs.next())) {
				found++;
				String caseName = rs.getString(1);
				String clazz = rs.getString(2);
				int caseType = rs.getInt(3);
				String caseRole = rs.getString(4);
				String caseData = rs.getString(5);
				String table = rs.getString(6);
				int option = rs.getInt(7);
				String tagText = rs.getString(8);
				TestCaseNode aNode = null;
				TestNode targetNode = null;
				if (caseType == 2) {
					targetNode = new ComponentNode(caseName);
				} else {
					targetNode = new TestCaseNode(cNode, caseName, clazz, caseRole, caseData);
					((TestCaseNode) targetNode).setValue(table);
				}
				targetNode.setType(caseType);
				targetNode.setCategory(clazz);
				targetNode.setComment(caseRole);
				targetNode.setDescription(caseData);
				targetNode.setResult(caseData);
				targetNode.setOption(option);
				targetNode.setTagText(tagText);
				cNode.addChild(targetNode);
			}
			cNode.resetInputCount(found);
		} finally {
			try {
				stmt.close();
			} catch (Exception localException) {
			}
			try {
				rs.close();
			} catch (Exception localException1) {
			}
			try {
				pStmt.close();
			} catch (Exception localException2) {
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void loadComponentValues(Statement stmt, ComponentNode c, Integer projectId)
			throws Exception {
		logger2.info("*************************comp.getName:" + c.getName()
				+ "\n*****************");
		ResultSet params = null;
		PreparedStatement query = null;
		try {
			Map assigns = new HashMap();

			TestCaseNode suite = c.getSuite();
			String endTime = c.getEndTimeText();
			String ioTableName = "allrun_set_io";

			query = stmt.getConnection().prepareStatement("select SUBSTRING_INDEX(name,'.',-1),value from " + ioTableName + " where " + "project_id=" + projectId + " " + "and runname=? " + "and name like ? "
					+ "and type=" + 4 + " ");
			query.setString(1, endTime);
			query.setString(2, c.getName() + ".%");
			params = query.executeQuery();
			while (params.next()) {
				c.setProperty(params.getString(1), params.getString(2));
			}
			params.close();
			query.close();
			syncAssignments(c, projectId, endTime, ioTableName, assigns, stmt, params);
			suite = c.getSuite();
			while (suite != null) {
				String suiteName = suite.getName();
				String sql = "select name, assign,value,type from " + ioTableName + " where " + "project_id=" + projectId + " " + "and runname=? " + "and assign like ? "
						+ "and type in (" + 0 + "," + 3 + ") " + "";
				logger2.info("sql:" + sql);
				query = stmt.getConnection().prepareStatement(sql);
				query.setString(1, endTime);
				query.setString(2, suiteName + ".%");
				params = query.executeQuery();
				while (params.next()) {
					String name = params.getString(1);
					String assign = params.getString(2);
					String resolved = null;
					String tmp1 = assign.replace(".", ";");
					String tmp2 = name;
					assigns.put(tmp2, tmp1);
					// follow the assignment chain to its last target
					while (assigns.get(tmp1) != null) {
						resolved = (String) assigns.get(tmp1);
						tmp1 = resolved;
					}
					String value = params.getString(3);
					if (resolved != null) {
						c.setProperty(resolved, value);
					}

				}

				sql = "select SUBSTRING_INDEX(name,'.',1), SUBSTRING_INDEX(name,'.',-1),value from " + ioTableName + " where " + "project_id=" + projectId + " " + "and runname=? "
						+ "and name like ? " + "and type in (" + 4 + ") " + "";
				logger2.info("sql:" + sql);
				query.close();
				query = stmt.getConnection().prepareStatement(sql);
				query.setString(1, endTime);
				query.setString(2, suiteName + ".%");
				params = query.executeQuery();
				while (params.next()) {
					String param = params.getString(1);
					String mapParam = param.concat(";").concat(params.getString(2));
					String resolved = null;

					assigns.put(param, mapParam);
					while (assigns.get(mapParam) != null) {
						resolved = (String) assigns.get(mapParam);
						mapParam = resolved;
					}
					String value = params.getString(3);
					if (resolved != null) {
						c.setProperty(resolved, value);
					}

				}

				syncAssignments(suite, projectId, endTime, ioTableName, assigns, stmt, params);
				query.close();
				suite = suite.getSuite();
			}

			loadRequirementRelations(stmt, c, assigns, projectId);
		} finally {
			try {
				params.close();
			} catch (Exception localException7) {
			}
			try {
				if (query != null)
					query.close();
			} catch (Exception localException8) {
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public void loadRequirementRelations(Statement stmt, ComponentNode c, Map assigns,
			Integer projectId) throws Exception {
		ResultSet params;
		List list = null;
		TestCaseNode suite = c.getSuite();
		String endTime = c.getEndTimeText();
		String ioTableName =  "allrun_set_io";

		list = new ArrayList();

		int pk = 0;int dp = 0;int depend = 0;
		PreparedStatement query = stmt.getConnection().prepareStatement("select pk_id from allcase where project_id =" + projectId + " and table_name =?");
		try {
			query.setString(1, suite.getValue());
			params = query.executeQuery();
			if(params.next()){
				pk = params.getInt(1);
			}
			params.close();
		} finally {
			query.close();
		}

		params = stmt
				.executeQuery("SELECT para_name,cols_name,fk_dp_id,check_mode FROM tc_dp_req_relation where fk_id ="
						+ pk + " and type=" + 0 + " and project_id = "+projectId+" order by fk_dp_id");
		while (params.next()) {
			list.add(new String[] { params.getString(1), params.getString(2),params.getString(3),params.getString(4) });
		}
		params.close();

		Map m1 = new HashMap();
		if (list.size() > 0) {
			String q = "select name,assign,value,type from " + ioTableName + " where " + "project_id=" + projectId
					+ " " + "and runname=? " + "and assign like ? " + "and type="
					+ 0 + "";
			System.out.println("数据池—sql:" + q);
			query = stmt.getConnection().prepareStatement(q);
			try {
				query.setString(1, endTime);
				query.setString(2, c.getName() + ".%");
				params = query.executeQuery();
				while (params.next()) {
					String nameStr = params.getString(1).replace(".", ";");
					String value = params.getString(2).replace(".", ";");
					m1.put(nameStr.substring(nameStr.lastIndexOf(";")+1), value.substring(value.lastIndexOf(";")+1));
				}
				params.close();
			} finally {
				query.close();
			}
			if (m1.size() > 0) {
				fillDataPortRows(stmt, c, projectId, list, m1, assigns);
			}
		}

	}

	
}
