package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.testcase.ExpressionEvaluator;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.lormeria.model.TestCaseLeaf;

public class AllRunDao extends UserScopedDao implements TestCaseDao3{
	protected Session session=null;
	static Logger logger=Logger.getLogger(AllRunDao.class);

	/**
	 * 统计集合中不同用例的数量
	 */
	public int countcountcount(String setName, String setType, Integer projectId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			conn = session.connection();
			String sql = "";
			// For "plan_set" the set name is looked up in plan_set, and cases are counted across
			// every set listed under it. Any other type counts the named set directly.
			if (setType.equalsIgnoreCase("plan_set")) {// 计划集和包含了计划集里面的所有用例
				sql = "select count(distinct CASE_NAME) from allset_set where project_id='"
						+ projectId
						+ "' and set_name in (select TABLE_NAME from plan_set where set_name=?"
						+ " and project_id='" + projectId + "')";
			} else {// 针对集合
				sql = "select count(distinct CASE_NAME) from allset_set where set_Name=?"
						+ " and project_id='" + projectId + "'";
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, setName);
			rs = stmt.executeQuery();
			// Only the last row is kept; a count query returns a single row. Failures are printed
			// and the result is 0.
			while (rs.next()) {
				count = rs.getInt(1);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return count;
	}
	
	/**
	 * 统计集合中用例类的数量
	 */
	public int countByPair(String setName, String setType, Integer projectId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			conn = session.connection();
			String sql = "";
			if (setType.equalsIgnoreCase("plan_set")) {// 计划集和包含了计划集里面的所有用例
				// This counts rows with a non-null CASE_CLAZZ, duplicates included;
				// countcountcount counts distinct CASE_NAME instead.
				sql = "select count(CASE_CLAZZ) from allset_set where project_id='"
						+ projectId
						+ "' and set_name in (select TABLE_NAME from plan_set where set_name=?"
						+ " and project_id='" + projectId + "')";
			} else {// 针对集合
				sql = "select count(CASE_CLAZZ) from allset_set where set_Name=?"
						+ " and project_id='" + projectId + "'";
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, setName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				count = rs.getInt(1);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return count;
	}

	@Override
	public boolean hasAccess(TestCaseNode suite, TestNode res, int prev_state,
			Integer prjId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			// The trailing semicolon is sent as part of the statement text. A SQLException rolls
			// back and is rethrown as a plain Exception. Other exceptions skip the rollback.
			String sql = "update allrun_set_dep set depend_state="
					+ prev_state + " where"
							+ " project_id='" + prjId + "' and depend=?"
							+ " and set_name=? and runname=?;";
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, String.valueOf(res.getName()));
			stmt.setString(2, suite.getValue());
			stmt.setString(3, suite.getDatasource());
			stmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new Exception("初始化测试集失败:" + e.getLocalizedMessage());
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void touchTestCase(TestCaseNode suite, Integer prjId) {
		// The array returned here is not used, so this call only walks the tree before the
		// database work.
		countStatistics(suite, prjId);
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			updateChildren(conn, suite, prjId);
			// The deletes and inserts from the whole tree walk are committed together or rolled
			// back together.
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
		} finally {
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}

	private void updateChildren(Connection conn, TestCaseNode suite,
			Integer prjId) throws Exception {
		// Stops the recursion for a null suite; a node with no children adds nothing.
		if (suite == null)
			return;
		Enumeration it = suite.children();
		while (it.hasMoreElements()) {

			TestNode n = (TestNode) it.nextElement();
			// Types 0 and 1 delete their own record and then recurse; type 2 leaves insert a case
			// record. Other types, and their subtrees, are skipped.
			switch (n.getType()) {
			case 0:
				deleteTestCase(conn, (TestCaseNode) n, prjId);
				updateChildren(conn, (TestCaseNode) n, prjId);
				break;
			case 1:
				deleteTestCase(conn, (TestCaseNode) n, prjId);
				updateChildren(conn, (TestCaseNode) n, prjId);
				break;
			case 2:
				insertCaseRecord(conn, (TestCaseLeaf) n, prjId);
				break;
			}
		}
	}

	/**
	 * Returns 12 sums. Slots 0-5 add up input, hand data, output, checkpoint, exchange and data
	 * counts of type-1 children; slots 6-11 add up the same six counts of type-0 children. Deeper
	 * levels are added slot by slot.
	 */
	private int[] countStatistics(TestNode suite, Integer prjId) {
		int[] counts = new int[12];
		if (suite == null)
			return counts;

		int d = suite.getChildCount();
		if (d == 0)
			return counts;

		for (int i = 0; i < d; i++) {
			TestCaseNode n = null;
			TestNode c = (TestNode) suite.getChildAt(i);
			switch (c.getType()) {
			case 0: {
				n = (TestCaseNode) c;
				counts[6] += n.getInputCount();
				counts[7] += n.getHandDataCount();
				counts[8] += n.getOutputCount();
				counts[9] += n.getCheckpointCount();
				counts[10] += n.getExchangeCount();
				counts[11] += n.getDataCount();

				// The recursive result adds into all 12 slots. Type-0 and type-1 counts stay apart
				// at every depth because each node only ever writes to its own half.
				int[] ts = countStatistics(n, prjId);
				counts[0] += ts[0];
				counts[1] += ts[1];
				counts[2] += ts[2];
				counts[3] += ts[3];
				counts[4] += ts[4];
				counts[5] += ts[5];
				counts[6] += ts[6];
				counts[7] += ts[7];
				counts[8] += ts[8];
				counts[9] += ts[9];
				counts[10] += ts[10];
				counts[11] += ts[11];
				break;
			}
			case 1:
				n = (TestCaseNode) c;
				counts[0] += n.getInputCount();
				counts[1] += n.getHandDataCount();
				counts[2] += n.getOutputCount();
				counts[3] += n.getCheckpointCount();
				counts[4] += n.getExchangeCount();
				counts[5] += n.getDataCount();

				for (int j = 0, size = n.getChildCount(); j < size; j++) {
					TestNode depend = (TestNode) n.getChildAt(j);
					// Each type-1 child takes one off a type-1 slot, chosen by its state:
					// 0->input, 1->output, 2->checkpoint, 3->exchange, 4->data, 5->hand data.
					// Other states change nothing. A slot can go below zero if a node has more
					// such children than its own count.
					if (depend.getType() == 1) {
						switch (depend.getState()) {
						case 0:
							counts[0]--;
							break;
						case 1:
							counts[2]--;
							break;
						case 2:
							counts[3]--;
							break;
						case 3:
							counts[4]--;
							break;
						case 4:
							counts[5]--;
							break;
						case 5:
							counts[1]--;
							break;
						default:
							break;
						}
					}
				}

				int[] ts = countStatistics(n, prjId);
				counts[0] += ts[0];
				counts[1] += ts[1];
				counts[2] += ts[2];
				counts[3] += ts[3];
				counts[4] += ts[4];
				counts[5] += ts[5];
				counts[6] += ts[6];
				counts[7] += ts[7];
				counts[8] += ts[8];
				counts[9] += ts[9];
				counts[10] += ts[10];
				counts[11] += ts[11];
				break;
			default:
				break;
			}
		}
		return counts;
	}

	/**
	 * SQL errors are printed and swallowed, so callers go on and can still commit.
	 */
	private void updateCaseState(Connection conn, TestNode suite,
			String runName, String setName, int state, Integer prjId) {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("update allrun_set set case_state=" + state
					+ " where project_id=" + prjId + " and runname=?"
					+ " and set_name=? and case_type="
					+ suite.getType() + " and case_name=? ");
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			stmt.setString(3, String.valueOf(suite.getName()));
			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets depend_state on every allrun_set_dep row that names this node as its dependency within
	 * the given run and set.
	 */
	private void updateDependRecord(Connection conn, TestNode suite,
			String runName, String setName, int state, Integer prjId) {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("update allrun_set_dep set " + "depend_state=" + state
					+ " where project_id=" + prjId + " and runname=?"
					+ " and set_name=? " + "and depend=?");
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			stmt.setString(3, String.valueOf(suite.getName()));
			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void updateOption(TestNode testCase, String runName, String setName,
			int state, Integer prjId) {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			// Autocommit is off and neither helper throws, so the catch never sees their SQL
			// errors.
			updateCaseState(conn, testCase, runName, setName, state, prjId);
			updateDependRecord(conn, testCase, runName, setName, state, prjId);
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
					conn.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void detachFile(TestCaseLeaf suite, Integer prjId) {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			loadRunIo(conn, suite.getRunName(), suite.getParentSuite().getValue(), suite.getOwnerCase(),
					prjId);
			suite.refreshState();
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
					conn.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void attachFile(TestCaseLeaf suite, Integer prjId) {
		// A node with no parent suite has no set name, so nothing is done.
		if (suite.getParentSuite() == null)
			return;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String runName = suite.getRunName();
		String setName = suite.getParentSuite().getValue();
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement("update allrun_set_io set value = ? where "
							+ "project_id=" + prjId + " "
							+ "and runname=? "
							+ "and set_name=? "
							+ "and ((assign =? "
							+ "and type=" + 1
							+ ") "
							+ "or (name=? " + "and type = "
							+ 3 + ")) ", ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_UPDATABLE);
			// Attached values are written only when the leaf is in state 2. loadRunIo,
			// refreshState and the state updates below run for every state.
			if (suite.getState() == 2) {
				for (Map.Entry entry : (Set<Map.Entry>) suite.getAttachedValues()
						.entrySet()) {
					// Each key is stored as "<leaf name>.<key>". That string must match assign on
					// type-1 rows or name on type-3 rows.
					String objectName = suite.getName() + "." + (String) entry.getKey();
					stmt.setString(1, String.valueOf(entry.getValue()));
					stmt.setString(2, runName);
					stmt.setString(3, setName);
					stmt.setString(4, objectName);
					stmt.setString(5, objectName);
					stmt.executeUpdate();
				}
			}
			loadRunIo(conn, runName, setName, suite.getOwnerCase(), prjId);
			// The state read just after this refresh is the one written to allrun_set and
			// allrun_set_dep, so the refresh must come first.
			suite.refreshState();
			updateCaseState(conn, suite, runName, setName, suite.getState(),
					prjId);
			updateDependRecord(conn, suite, runName, setName,
					suite.getState(), prjId);
			// One commit covers the value, case-state and dependency updates together. Autocommit
			// is off, so any exception rolls all of them back.
			conn.commit();
		} catch (Exception e) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (rs != null)
					rs.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void detachTestCase(TestCaseNode suite, Integer prjId) {
		// A node with no parent suite has no set name, so nothing is done.
		if (suite.getParentSuite() == null)
			return;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// For this node the run name comes from getDatasource and the state from getSequence.
		String runName = suite.getDatasource();
		String suiteName = suite.getParentSuite().getValue();
		String caseName = suite.getValue();
		int state = suite.getSequence();
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			// Only state 2 copies values and checks checkpoints. Any other state goes straight to
			// the case and dependency updates with the sequence value unchanged.
			if (state == 2) {
				// Self-join on allrun_set_io. Type-1 rows match on assign and type-3 rows match on
				// name; either must equal "<node name>.<b.name>". concat_ws('.', ...) is a MySQL
				// function.
				String sql = "update allrun_set_io a,allrun_set_io b set a.value = b.value "
						+ "where a.project_id="
						+ prjId
						+ " "
						+ "and a.runname=? "
						+ "and a.set_name=? "
						+ "and ((a.assign=concat_ws('.',?,b.name) and a.type="
						+ 1
						+ ") "
						+ "or (a.name=concat_ws('.',?,b.name) and a.type="
						+ 3
						+ ")) ";
				stmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_UPDATABLE);
				stmt.setString(1, runName);
				stmt.setString(2, suiteName);
				stmt.setString(3, String.valueOf(suite.getName()));
				stmt.setString(4, String.valueOf(suite.getName()));
				stmt.executeUpdate();

				// 校验点验证
				if (suite.getType() == 0) {
					// The values loaded here are the variables the checkpoint expressions below
					// are evaluated against.
					Map map = loadRunIo(conn, runName, caseName, suite, prjId);
					int checkCount = 0;// 校验点数量
					int failCount = 0;// 校验失败数量
					ExpressionEvaluator eval = new ExpressionEvaluator();
					String sq = "select name,assign,value from allrun_set_io where project_id="
							+ prjId
							+ " "
							+ "and runname=? "
							+ "and set_name=? "
							+ "and name like ? "
							+ "and type = "
							+ 2
							+ " ";
					stmt.close();
					stmt = conn.prepareStatement(sq, ResultSet.TYPE_FORWARD_ONLY,
							ResultSet.CONCUR_UPDATABLE);
					stmt.setString(1, runName);
					stmt.setString(2, caseName);
					// A prefix match: any type-2 row whose name starts with the node name is
					// picked up, including names that only share that prefix.
					stmt.setString(3, suite.getName() + "%");
					rs = stmt.executeQuery();
					Map<String, Boolean> map_ = new HashMap<String, Boolean>();
					while (rs.next()) {
						try {
							String object_name = rs.getString(1);
							String assign_data = rs.getString(2);
							// Only the expression after the last semicolon is evaluated; one
							// trailing semicolon is dropped first. For "a=1;b>0;" the text becomes
							// "a=1;b>0" and "b>0" is evaluated. With no semicolon, lastIndexOf
							// gives -1 and the whole string is used.
							int d_ = assign_data.lastIndexOf(";");
							if (d_ == assign_data.length() - 1) {
								assign_data = assign_data.substring(0,
										d_);
								d_ = assign_data.lastIndexOf(";");
							}
							// 取最后一个分号之后的表达式
							assign_data = assign_data
									.substring(d_ + 1);
							checkCount++;
							boolean f1;
							// An expression that fails to evaluate counts as a failed checkpoint
							// and is logged at debug level only.
							try {
								f1 = eval.evaluateWithParams(
										suite, assign_data,
										map);
							} catch (Exception e) {
								logger.debug("校验点验证错误:"
										+ assign_data);
								logger.debug(e.getMessage());
								f1 = false;
							}

							if (f1 == false) {
								failCount++;
							}
							map_.put(object_name, f1);

						} catch (SQLException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!map_.isEmpty()) {
						stmt.close();
						stmt = conn.prepareStatement("update allrun_set_io set value = ? "
								+ "where " + "project_id="
								+ prjId + " " + "and runname=? "
								+ "and set_name=? "
								+ "and type=" + 2
								+ " " + "and name = ?", ResultSet.TYPE_FORWARD_ONLY,
								ResultSet.CONCUR_UPDATABLE);
						for (Map.Entry<String, Boolean> entry : map_
								.entrySet()) {
							String key = (String) entry.getKey();
							boolean value = (Boolean) entry.getValue();
							// The check result is stored as the text "true" or "false".
							stmt.setString(1, String.valueOf(value));
							stmt.setString(2, runName);
							stmt.setString(3, caseName);
							stmt.setString(4, key);
							stmt.execute();
						}
					}
					suite.setCheckTotal(checkCount);
					// One failed checkpoint is enough to set the state to 4. That value goes into
					// both tables and onto the node.
					if (failCount > 0) {
						state = 4;
					}
				}
			}
			updateCaseState(conn, suite, runName, suiteName, state,
					prjId);
			updateDependRecord(conn, suite, runName, suiteName, state,
					prjId);
			addRequirementRelation(conn, suite, runName, suiteName, prjId);
			suite.setState(state);
			conn.commit();
		} catch (Exception e) {
			try {
				if (conn != null)
					conn.rollback();// 是回滚
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (rs != null)
					rs.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	


}
