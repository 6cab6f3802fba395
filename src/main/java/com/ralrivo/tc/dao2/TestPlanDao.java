/*
 * Copies a test plan into a manual run and removes such runs again. resolveWithConnection looks up
 * the plan's test set, expands it through plan_set and then allset_set into case tables, and reads
 * each table's cases from allcase. It then writes one run row, one row per case and one row per
 * manualcase step into the mcm_ tables. Methods without a Connection parameter borrow one from the
 * Hibernate session and close it themselves. The others use the caller's connection and leave it
 * open. SQLExceptions are mostly printed and swallowed, so callers get null, empty lists or
 * partial writes instead of exceptions.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.TestModelDao;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.Attachment;
import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.model.TestRecord;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.norvono.webteller.appbean.IdGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

public class TestPlanDao extends UserScopedDao implements TestModelDao {

	/**
	 * Source of connections for lookupName, resolveValue, resolveModel, renameEntry and moveEntry;
	 * setSession must be called before any of them.
	 */
	protected Session session = null;

	protected DataSource dataSource = null;

	public TestPlanDao() {
	}

	public void reset(String ru) {
	}

	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Returns the plan's TESTSET value using a session connection that is closed in finally, or
	 * null if the query throws.
	 */
	public String lookupName(TestCaseNode demo, String projectId) {

		Connection con = null;
		try {
			con = this.session.connection();
			String string = queryTestSet(demo, con, projectId);

			return string;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Each matching row overwrites the previous value, so with several rows the last one read
	 * wins; with no rows the result is null.
	 */
	public String queryTestSet(TestCaseNode demo, Connection con,
			String projectId) throws SQLException {

		String testSql = "select * from testplan where project_id=? and name=?";

		PreparedStatement st = null;
		ResultSet rs = null;

		st = con.prepareStatement(testSql);
		st.setString(1, projectId);
		st.setString(2, demo.getName());

		rs = st.executeQuery();

		System.out.println(testSql);

		String string = null;

		while (rs.next()) {
			string = rs.getString("TESTSET");
		}

		return string;
	}

	/**
	 * Unlike queryCases, this closes the passed connection afterwards, so the caller hands it over
	 * and must not reuse it.
	 */
	public List queryByPage(String testSet, Integer val, PageQuery re,
			String projectId, Connection con) {
		List list = new ArrayList();
		try {
			list = queryCases(testSet, val, re, con, projectId);
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * leaf 1 reads plan_set and returns one group record per row: groupName from case_name,
	 * tableName from table_name. leaf 2 reads allset_set and returns case-table records stamped
	 * with re's group name. With any other leaf value the table name stays null, the query fails,
	 * and the empty list is returned.
	 */
	public List queryCases(String testSet, Integer leaf, PageQuery re,
			Connection con, String projectId) {

		PreparedStatement st = null;
		ResultSet rs = null;
		PreparedStatement st2 = null;
		ResultSet rs2 = null;

		List groups = new ArrayList();

		String testSql = null;
		String table = null;
		String nestedSetName = null;
		String sql = null;

		if (leaf == 1) {
			table = "plan_set";
		} else if (leaf == 2) {
			table = "allset_set";
		}

		try {
			sql = "select * from " + table
					+ " where project_id=? and set_name=?";

			st = con.prepareStatement(sql);
			// the nested lookup below reads the same table with the same shape
			st2 = con.prepareStatement(sql);

			st.setString(1, projectId);
			st.setString(2, testSet);
			rs = st.executeQuery();

			System.out.println(sql);

			while (rs.next()) {

				TestRecord re1 = new TestRecord();
				// Every record carries the run id of the page query, which later becomes the run
				// id of each saved case.
				re1.setRunId(re.getRunId());

				if (leaf == 1) {
					re1.setGroupName(rs.getString("case_name"));
					re1.setTableName(rs.getString("table_name"));

					groups.add(re1);
				} else if (leaf == 2) {
					re1.setName(rs.getString("case_name"));
					re1.setGroupName(re.getGroupName());

					// case_type 1 marks a nested set whose table_name is itself a set name; it is
					// expanded exactly one level, and nested rows are not checked for case_type
					// again.
					if (rs.getInt("case_type") == 1) {

						nestedSetName = rs.getString("table_name");
						testSql = "select * from " + table
								+ " where project_id=? and set_name=?";

						st2.setString(1, projectId);
						st2.setString(2, nestedSetName);
						rs2 = st2.executeQuery();

						System.out.println(testSql);

						// Example: outer row case_name "Login", nested set with two rows gives two
						// records both named "Login", each with that nested row's table_name.
						while (rs2.next()) {
							TestRecord re2 = new TestRecord();
							re2.setRunId(re1.getRunId());
							re2.setName(re1.getName());
							re2.setGroupName(re1.getGroupName());
							re2.setTableName(rs2.getString("table_name"));

							groups.add(re2);
						}

						// Closed before the next outer row re-executes st2 with a different set
						// name.
						rs2.close();

					} else {
						re1.setTableName(rs.getString("table_name"));

						groups.add(re1);
					}
				}
			}

			return groups;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return groups;
	}

	/**
	 * Each matching case row becomes a new record with a freshly generated caseId and status 0.
	 * The group name and run id come from the bean that was passed in. The connection is left open
	 * for the caller.
	 */
	public List queryByBean(TestRecord bean, String projectId, Connection con) {
		PreparedStatement st = null;
		ResultSet rs = null;

		List list = new ArrayList();

		String sql = "select * from allcase where project_id=? and table_name=?";

		try {
			st = con.prepareStatement(sql);
			st.setString(1, projectId);
			st.setString(2, bean.getTableName());

			rs = st.executeQuery();

			System.out.println(sql);

			while (rs.next()) {

				TestRecord sb = new TestRecord();
				// A new id is generated on every call, so the same allcase row reached through two
				// case tables is saved under two different case ids.
				sb.setCaseId(IdGenerator.generateId());
				sb.setName(rs.getString("name"));
				sb.setGroupName(bean.getGroupName());
				sb.setCaseGroup(rs.getString("group_name"));
				sb.setRequirementId(rs.getInt("rqid"));
				sb.setStatus("0");
				sb.setVersion(rs.getString("version"));
				sb.setDescription(rs.getString("description"));
				sb.setRunId(bean.getRunId());

				list.add(sb);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Borrows a session connection, runs resolveWithConnection on it and closes it; any exception
	 * is printed and null is returned.
	 */
	public String resolveValue(TestCaseNode node, PageQuery rb,
			String projectId) {

		Connection con = null;

		String s = null;

		try {
			con = this.session.connection();

			s = resolveWithConnection(node, rb, con, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Returns "success", a fixed failure string when no case table was listed, or the translated
	 * "runHandle.noTestSet" text when the test set has no plan_set rows. The run row is written
	 * before any case or step row.
	 */
	public String resolveWithConnection(TestCaseNode node, PageQuery rb,
			Connection con, String projectId) {
		String testSet = null;
		// 最顶层用例集合
		List groups = null;
		// 二级组别集合
		List caseBeans;
		List caselist = null;

		String name = null;
		boolean runPending;
		boolean casesFound;

		casesFound = false;
		runPending = true;

		try {
			// If this lookup throws, testSet stays null; set_name=null matches no SQL row, so
			// groups is empty and the no-test-set message is returned.
			testSet = queryTestSet(node, con, projectId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 获取testset集合
		groups = queryCases(testSet, 1, rb, con, projectId);
		// 遍历集合
		if (groups.size() > 0) {

			for (int i = 0; i < groups.size(); i++) {
				// 取出用例集合名
				name = ((TestRecord) groups.get(i)).getTableName();

				// 取出groupname
				rb.setGroupName(((TestRecord) groups.get(i)).getGroupName());

				caselist = queryCases(name, 2, rb, con, projectId);

				// casesFound is set as soon as a case table is listed, even if allcase then yields
				// no rows for it.
				if (caselist.size() > 0) {
					// 往baseinfo表中插入数据
					casesFound = true;
					// runPending ensures the run row is inserted only once, and before the first case row
					// that refers to it.
					if (runPending) {
						insertRun(rb, projectId, con);
						runPending = false;
					}

					for (int q = 0; q < caselist.size(); q++) {

						caseBeans = queryByBean(
								(TestRecord) caselist.get(q), projectId, con);

						// Recreated for each case table, so a repeated case name is skipped only
						// within one table's result; the same name under two tables is saved
						// twice.
						List savedNames = new ArrayList();

						for (int o = 0; o < caseBeans.size(); o++) {

							if (savedNames
									.contains(((TestRecord) caseBeans.get(o))
											.getName())) {
							} else {
								// baseinfo表中插入数据
								saveBean((TestRecord) caseBeans.get(o),
										projectId, con);

								// 写入mcm_case_steps_baseinfo表
								saveAll(queryByFields(
										((TestRecord) caseBeans.get(o))
												.getCaseId(),
										((TestRecord) caseBeans.get(o))
												.getCaseGroup(),
										((TestRecord) caseBeans.get(o))
												.getName(), projectId, con),
										projectId, con);

								savedNames.add(((TestRecord) caseBeans.get(o))
										.getName());
							}
						}
					}
				}
			}

			// 如果没有成功的用例可以添加
			if (!casesFound) {
				return "没有用例可添加，执行手工失败！";
			}

			return "success";
		} else {
			// testset不存在
			return LanguageBundle.translateDefault("runHandle.noTestSet");
		}
	}

	/**
	 * Positional 13-column insert without a column list, so the parameter order must match the
	 * mcm_case_baseinfo column order; positions 2, 6, 7, 11 and 12 are written as null. Each row
	 * is committed on its own.
	 */
	public void saveBean(TestRecord bean, String projectId, Connection con) {

		String sql = "insert into mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			PreparedStatement ps = null;

			ps = con.prepareStatement(sql);

			ps.setString(1, bean.getCaseId());
			ps.setString(2, null);
			ps.setString(3, bean.getName());
			ps.setString(4, bean.getVersion());
			ps.setInt(5, bean.getRequirementId());
			ps.setDate(6, null);
			ps.setDate(7, null);
			ps.setString(8, bean.getRunId());

			// groupname
			ps.setString(9, bean.getGroupName());

			ps.setString(10, bean.getStatus());

			ps.setString(11, null);
			ps.setString(12, null);

			ps.setString(13, bean.getDescription());

			ps.execute();

			System.out.println(sql);

			con.commit();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positional 11-column insert into mcm_run_baseinfo: run id, project, plan run name, run name
	 * and creator come from rb, position 9 is 0 and position 11 an empty string.
	 */
	public void insertRun(PageQuery rb, String projectId, Connection con) {

		String sql = "insert into mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?)";
		try {
			PreparedStatement ps = null;

			ps = con.prepareStatement(sql);

			ps.setString(1, rb.getRunId());
			ps.setString(2, projectId);
			ps.setString(3, rb.getPlanRunName());

			ps.setString(4, rb.getRunName());

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-mm-dd");

			// The creation time is stored as Date.toLocaleString text, so its format follows the
			// JVM's default locale.
			ps.setString(5, new Date().toLocaleString());

			ps.setString(6, null);
			ps.setString(7, null);
			ps.setString(8, null);

			ps.setInt(9, 0);

			ps.setString(10, rb.getCreator());
			ps.setString(11, "");

			ps.execute();

			System.out.println(sql);

			con.commit();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the run id for rb's plan run name and run name via a session connection, or null if
	 * no run matches.
	 */
	public String resolveModel(PageQuery rb, String projectId) {

		Connection con = null;
		try {

			con = this.session.connection();

			String s = resolveModelInTx(rb, con, projectId);

			return s;
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first matching row is read; with duplicate names the database's row order decides
	 * which run id is returned.
	 */
	public String resolveModelInTx(PageQuery rb, Connection con, String projectId) {
		PreparedStatement st = null;
		ResultSet rs = null;

		String runname_id = null;
		String sql = "";

		try {
			sql = "select * from mcm_run_baseinfo where run_project_id=?"
					+ " and plan_run_name=? and run_name=?";

			st = con.prepareStatement(sql);
			st.setString(1, projectId);
			st.setString(2, rb.getPlanRunName());
			st.setString(3, rb.getRunName());
			rs = st.executeQuery();

			if (rs.next()) {
				runname_id = rs.getString("run_id");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return runname_id;
	}

	/**
	 * Builds one Attachment per manualcase step in seq order: title holds the given case id, label
	 * the step text from contant, and count is seq + 1, so seq 0 is stored as step 1.
	 */
	public List queryByFields(String case_id, String casesetname,
			String caseName, String projectId, Connection con) {
		PreparedStatement st = null;
		ResultSet rs = null;

		String sql = null;

		List list = new ArrayList();

		try {

			sql = "select * from manualcase where project_id=?"
					+ " and group_name=? and name=? order by seq asc";

			st = con.prepareStatement(sql);
			st.setString(1, projectId);
			st.setString(2, casesetname);
			st.setString(3, caseName);

			rs = st.executeQuery();

			while (rs.next()) {

				Attachment at = new Attachment();
				at.setTitle(case_id);
				at.setCount(rs.getInt("seq") + 1);
				at.setLabel(rs.getString("contant"));

				list.add(at);
			}

			System.out.println(sql);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Adds one batch entry per Attachment and commits once; an empty list executes an empty batch
	 * and still commits.
	 */
	public void saveAll(List list, String projectId, Connection con) {
		PreparedStatement ps;

		String ss = "insert into mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq) values(?,?,?)";

		try {
			ps = con.prepareStatement(ss);

			for (int a = 0; a < list.size(); a++) {

				ps.setString(1, ((Attachment) list.get(a)).getTitle());
				ps.setString(2, ((Attachment) list.get(a)).getLabel());
				ps.setInt(3, ((Attachment) list.get(a)).getCount());

				ps.addBatch();
			}

			ps.executeBatch();

			System.out.println(ss);

			con.commit();

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Collects the case ids of every case row whose group_run_id equals the run id.
	 */
	public List queryNames(String runname_id, Connection con, String projectId) {
		PreparedStatement st = null;
		ResultSet rs = null;

		List list = new ArrayList();
		String sql = "select case_id from mcm_case_baseinfo where group_run_id=?";

		try {
			st = con.prepareStatement(sql);
			st.setString(1, runname_id);
			rs = st.executeQuery();

			while (rs.next()) {
				list.add(rs.getString(1));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Removes only the run row; unlike the insert methods it does not call commit, so the caller's
	 * connection settings decide when the delete takes effect.
	 */
	public void deleteByName(String runname_id, Connection con, String projectId) {
		PreparedStatement st = null;
		String sql = "delete from mcm_run_baseinfo where run_id=?";
		try {
			st = con.prepareStatement(sql);
			st.setString(1, runname_id);
			st.execute();

			System.out.println(sql);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the mcm_case_baseinfo row with this case id on its own session connection.
	 */
	public void renameEntry(String string, String projectId) {

		Connection con = null;
		try {
			con = this.session.connection();
			deleteCaseRecord(string, con, projectId);
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteCaseRecord(String string, Connection con, String projectId) {
		PreparedStatement st = null;
		String sql = "delete from mcm_case_baseinfo where case_id=?";
		try {
			st = con.prepareStatement(sql);
			st.setString(1, string);
			st.execute();

			System.out.println(sql);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every mcm_case_steps_baseinfo row of this case id on its own session connection.
	 */
	public void moveEntry(String string, String projectId) {
		Connection con = null;
		try {
			con = this.session.connection();
			deleteStepRecords(string, con, projectId);
		} finally {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteStepRecords(String string, Connection con, String projectId) {
		PreparedStatement st = null;
		String sql = "delete from mcm_case_steps_baseinfo where case_id=?";
		try {
			st = con.prepareStatement(sql);
			st.setString(1, string);
			st.execute();

			System.out.println(sql);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each case id, step rows are removed before the case row, each removal on a fresh session
	 * connection, and onGroupDeleted runs after all of them.
	 */
	public void linkEntry(String set_id, String projectId) {

		List list = findGroupCaseIds(set_id, projectId);

		for (int p = 0; p < list.size(); p++) {

			moveEntry((String) list.get(p), projectId);

			renameEntry((String) list.get(p), projectId);
		}

		onGroupDeleted(set_id, projectId);
	}

	public List findGroupCaseIds(String set_id, String projectId) {
		return null;
	}

	public void onGroupDeleted(String set_id, String projectId) {

	}

	/**
	 * Removes a whole run on the caller's connection: for each case of the run, its steps and then
	 * its case row, and finally the run row, so child rows go before the rows they refer to.
	 */
	public void unlinkEntry(String string, Connection con, String projectId) {
		String s = null;
		List list = queryNames(string, con, projectId);

		for (int u = 0; u < list.size(); u++) {
			s = (String) list.get(u);

			deleteStepRecords(s, con, projectId);

			deleteCaseRecord(s, con, projectId);
		}

		deleteByName(string, con, projectId);
	}

	public void clearState(String ru) {
	}
}
