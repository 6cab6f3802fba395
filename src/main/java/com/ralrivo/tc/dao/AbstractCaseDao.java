/*
 * Base data-access class that reads and writes test-case sets, their per-case io rows, their
 * dependencies and the tc_depends_refresh table over plain JDBC, building every SQL string from a
 * table name plus a project id. Group- and set-level methods use the tableName field, while
 * case-level methods derive their tables from the node's set name with the suffixes _io and _dep.
 * Methods that take a Connection do the work and leave the commit to the caller, though several of
 * them close that connection themselves. The overloads without a Connection take one from the
 * Hibernate session, often switch off auto-commit, commit, and then close it. setSession must have
 * been called, and tableName assigned, before the methods that use them.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ixvavex.manualtest.dao.module.Allcase;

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

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Subclasses implement the abstract plan and filtering methods; the concrete methods depend only
 * on tableName, the session and the table-name conventions written into their SQL.
 */
public abstract class AbstractCaseDao extends AbstractDao {


	protected DataSource dataSource = null;
	/**
	 * Hibernate session whose connection() feeds every overload without a Connection parameter. It
	 * is null until setSession is called, so those overloads throw NullPointerException before
	 * that.
	 */
	protected Session session = null;
	/**
	 * Base table that the group- and name-level methods append straight into their SQL, and the
	 * prefix for _set, _set_dep and _set_io in deleteCaseSet, caseNameExists and joinCaseNames. It
	 * starts null, and StringBuilder would then write the text null into the SQL.
	 */
	protected String tableName = null;

	Logger logger = Logger.getLogger(AbstractCaseDao.class);

	/**
	 * Taken once per instance from the factory singleton at construction. Only addRefresh and
	 * addRefreshRows use it, to obtain pk_id values for tc_depends_refresh.
	 */
	protected final TableNames idGenerator = DaoFactoryImpl
			.getInstance().getTableNames();
	public AbstractCaseDao() {

	}

	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * No-op hook with an empty body here, like onStatusUpdate below.
	 */
	public void onRefresh(String key) {
	}

	public void onStatusUpdate(String key) {

	}

	/**
	 * Binds each params entry with setString at positions 1, 2, 3 in order, so the count must
	 * equal the number of ? marks, and numeric columns such as project_id receive strings for the
	 * database to convert. For example, prepare(c, sql, "7", "login") binds "7" to the first
	 * marker and "login" to the second. The caller owns the returned statement and must close it.
	 */
	private PreparedStatement prepare(Connection connection, String sql,
			String... params) throws SQLException {
		PreparedStatement stmt = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			stmt.setString(i + 1, params[i]);
		return stmt;
	}

	/**
	 * Fills cn, or a new node when cn is null, with the cases of one set. It names the node,
	 * resolves the set table when setValue is blank, then adds one child per row of case_type 0 or
	 * 1 in case_type, case_name order. It returns null for a null node or an unresolvable set, and
	 * the filled node on success. On a SQLException it shows a modal error dialog and returns the
	 * node with whatever children were added before the failure.
	 */
	protected TestCaseNode findCaseSet(String node, String setValue,
			TestCaseNode cn, Connection connection,String projectId) {
		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		TestCaseNode ltcn = null;
		// Checked before cn is touched, so a null node leaves the caller's node unchanged.
		if(node==null)
			return null;
		if(cn!=null){
			ltcn = cn;
		}
		else{
			ltcn = new TestCaseNode();
		}
		// The rename happens before the lookup, so when the method later returns null, a passed-in
		// cn keeps the new name.
		ltcn.setName(node);
		try {
			
			// Only a blank setValue triggers the lookup in tableName by project and NAME. The
			// first matching row's TABLE_NAME becomes both the set table and the node's value.
			if (setValue == null || setValue.trim().equals("")) {
				sql =  "SELECT TABLE_NAME" +
						" FROM "+ this.tableName + "  WHERE project_id=? and NAME=?";
				logger.info(sql);
				stmt = prepare(connection, sql, projectId, node);
				rs = stmt.executeQuery();
				if (rs != null && rs.next()) {
					setValue = rs.getString(1);
					ltcn.setValue(setValue);
					// The result set is closed here only when a row was found; the finally block
					// closes it again and ignores any exception from the repeated close.
					rs.close();
				}
				stmt.close();
			}
			// Still blank means no row named the set, so there is no table to read.
			if (setValue == null || setValue.trim().equals(""))
				return null;
			ltcn.setValue(setValue);
			// Clearing the children makes a reused cn show only the rows of this query, not those
			// of an earlier call.
			ltcn.removeAllChildren();
			// The resolved set name is used directly as the table in FROM, so it must be an
			// existing table with these ten columns and a project_id column.
			sql = "SELECT case_name,case_clazz,case_type,case_role,wl_action,wl_case,description,case_data,version,table_name"+
					" FROM " + setValue + " where  project_id=?" +
							" order by case_type,case_name";
			logger.info(sql);
			stmt = prepare(connection, sql, projectId);
			rs = stmt.executeQuery();
			while (rs != null && rs.next()) {
				// Rows with any case_type other than 0 or 1 are skipped. Both branches map columns
				// the same way: version to owner, wl_action to option, wl_case to tag text,
				// case_data to description, description to summary, and table_name to both value
				// and key. They differ only in setType(0) and in the set name, allcase_set versus
				// allset_set.
				switch (rs.getInt("case_type")) {
				
				case 0:
					TestCaseNode yw = new TestCaseNode(ltcn, rs.getString("case_name"), rs.getString("case_clazz"), rs.getString("case_role"), null);
					yw.setType(0);
					yw.setOwner(rs.getString("version"));
					yw.setOption(rs.getInt("wl_action"));
					yw.setTagText(rs.getString("wl_case"));
					yw.setDescription(rs.getString("case_data"));
					yw.setSummary(rs.getString("description"));
					yw.setValue(rs.getString("table_name"));
					// Value and key hold the same table_name for these children, so for nodes
					// built here the methods that filter io rows by getValue and those that filter
					// by getKey reach the same rows.
					yw.setKey(rs.getString("table_name"));
					yw.setSetName("allcase_set");
					ltcn.addChild(yw);
					break;
				case 1:
					TestCaseNode fw = new TestCaseNode(ltcn, rs.getString("case_name"), rs.getString("case_clazz"), rs.getString("case_role"), null);
					fw.setOwner(rs.getString("version"));
					fw.setOption(rs.getInt("wl_action"));
					fw.setTagText(rs.getString("wl_case"));
					fw.setDescription(rs.getString("case_data"));
					fw.setSummary(rs.getString("description"));
					fw.setValue(rs.getString("table_name"));
					fw.setKey(rs.getString("table_name"));
					fw.setSetName("allset_set");
					ltcn.addChild(fw);
					break;
				}
			}
			return ltcn;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// The stack trace is printed first; showConfirmDialog then blocks the calling thread
			// until the user dismisses it.
			JOptionPane.showConfirmDialog(
					null,
					new StringBuilder()
							.append("Query Failed\n\n")
							.append(sqle.getLocalizedMessage()).toString(),
					"Error", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE);
			return ltcn;
		} finally {
			// Either reference may be null or already closed at this point. Each close has its own
			// try, so a failure on one does not skip the other.
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the children of tcn named by the query that type selects. For DEPEND these are the
	 * depend values recorded in <set>_dep for case value and set key. For NOT_DEPEND they are the
	 * set's cases that the case does not depend on, excluding the case itself. The labeled block
	 * lets both the early exit for a missing node or set name and the normal path jump to the
	 * single return of l.
	 */
	public List queryDependCases(TestCaseNode tcn, String value,CaseRelation.DependMode type, Connection connection,String projectId) {
		java.util.List l = new java.util.ArrayList();
		break_every_record: {

			PreparedStatement stmt = null;
			ResultSet rs = null;
			String sql = null;
			// Empty by default, so the unfiltered NOT_DEPEND listing, which has no markers, binds
			// nothing.
			String[] params = new String[0];
			if (tcn == null || tcn.getSetName() == null)
				break break_every_record;
			try {
				switch (type) {
				case DEPEND:
					// projectId is parsed and concatenated as a number. A non-numeric value throws
					// NumberFormatException, which the SQLException handler below does not catch,
					// so it reaches the caller.
					sql = new StringBuilder()
							.append("select depend from ")
							.append(tcn.getSetName()).append("_dep where project_id=")
							.append(Integer.parseInt(projectId))
							.append(" and case_name = ?")
							.append(" and set_Name = ?").toString();
					params = new String[] { value, tcn.getKey() };
					break;
				case NOT_DEPEND:
					// A blank value has no case to exclude, so the query falls back to every
					// case_name of the project in the set table.
					if (value != null && !value.trim().equals("")) {
						sql = new StringBuilder()
								.append("select case_name from ")
								.append(tcn.getSetName())
								.append(" a where not exists (select 1 from ")
								.append(tcn.getSetName())
								.append("_dep b where  project_id=")
								.append(Integer.parseInt(projectId))
								.append(" and a.case_name =")
								.append(" b.depend and b.case_name = ?")
								.append(" and set_Name=?")
								.append(") and a.case_name != ?")
								.append(" and a.set_Name=?")
								.toString();
						// Bound in marker order: the case name and key for the subquery on b, then
						// the same pair for the self-exclusion and the set filter on a. Example:
						// value A returns every case in the set except A itself and the cases that
						// A's dep rows list as depend.
						params = new String[] { value, tcn.getKey(), value,
								tcn.getKey() };
					} else {
						sql = new StringBuilder().append("select case_name from ")
								.append(tcn.getSetName())
								.append(" where project_id=").append(Integer.parseInt(projectId)).toString();
					}
					break;
				}
				logger.info(sql);
				stmt = prepare(connection, sql, params);
				rs = stmt.executeQuery();
				while (rs.next()) {
					// Each name is resolved against tcn's children ignoring case. The list
					// therefore keeps the row order of the query, and its elements are whatever
					// findChildIgnoreCase returns.
					TestCaseNode md = (TestCaseNode) tcn.findChildIgnoreCase(rs.getString(1));
					l.add(md);
				}
				break break_every_record;
			} catch (SQLException sqlex) {
				// SQL errors are only logged, and the list built so far is still returned.
				logger.info(sqlex.getMessage());
			} finally {
				try {
					if (rs != null)
						rs.close();
				} catch (Exception ex) {
				}
				try {
					if (stmt != null)
						stmt.close();
				} catch (Exception ex) {
				}
			}
		}
		return l;
	}

	/**
	 * Reads the io rows of the case set and closes the given connection.
	 */
	public Vector getTestCaseSteps(TestCaseNode tcn, int type, Connection connection,String projectId) {
		// Delegates to queryIoRows. The close sits in finally, so it runs on every path, and
		// errors from close are ignored.
		try {
			return queryIoRows(connection, tcn, type,projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Reads the io rows of one type whose set_Name equals tcn.getValue() into String[4] entries
	 * ordered by name. For type 0 the columns are name, description, value, assign; for any other
	 * type they are name, assign, description, value. Indexes 1 and 3 therefore mean different
	 * things depending on type.
	 */
	protected Vector queryIoRows(Connection connection, TestCaseNode tcn,
			int type,String projectId) {
		String sql = null;
		// The io table is the node's set name with _io appended; for example, allcase_set becomes
		// allcase_set_io.
		String strTable = new StringBuilder().append(tcn.getSetName()).append("_io").toString();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		String[] st = null;
		try {
			if (type == 0)
				sql = new StringBuilder()
						.append("select distinct name,description,value,assign from ")
						.append(strTable).append(" where project_id=?")
						.append(" and set_Name = ?")
						.append(" and type=").append(type).append(" order by name")
						.toString();
			else
				sql = new StringBuilder()
						.append("select name,assign,description,value from ")
						.append(strTable).append(" where project_id=?")
						.append(" and set_Name = ?")
						.append("  and type=").append(type).append(" order by name")
						.toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId, tcn.getValue());
			rs = stmt.executeQuery();
			String bef = null;
			while (rs.next()) {
				// Rows arrive ordered by name, so rows sharing a name are adjacent and comparing
				// with the previous name catches all of them. Example: (a,d,v,x), (a,d,v,y) and
				// (b,e,w,z) become [a,d,v,x；y] and [b,e,w,z]. The merged array is the one already
				// in the vector and is changed in place, so it is not added twice.
				if (type == 0) {
					// rows of the same name are merged into one entry
					if (bef != null && bef.equals(rs.getString(1))) {
						st[3] = st[3].concat("；").concat(rs.getString(4));
					} else {
						st = new String[] { rs.getString(1), rs.getString(2),
								rs.getString(3), rs.getString(4) };
						bef = rs.getString(1);
						vector.add(st);
					}
				} else {
					st = new String[] { rs.getString(1), rs.getString(2),
							rs.getString(3), rs.getString(4) };
					vector.add(st);
				}
			}
			return vector;
		} catch (SQLException e) {
			// On error the stack trace is printed and the rows read so far are returned.
			e.printStackTrace();
			return vector;
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Flattens io rows into a Vector of plain strings, three per row, reading the rows whose
	 * set_Name equals tcn.getKey() rather than getValue(). Type 0 contributes name, description,
	 * value; any other type contributes name, assign, description, and its fourth column is read
	 * but not appended. Callers find row i at 3i, 3i+1 and 3i+2, so two rows give six elements.
	 */
	public Vector loadStepsByIndex(TestCaseNode tcn, int type,
			Connection connection,String projectId) {
		String sql = null;
		String strTable = new StringBuilder().append(tcn.getSetName())
				.append("_io").toString();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		String[] st = null;
		try {
			if (type == 0)
				sql = new StringBuilder().append(
						"select distinct name,description,value from ")
						.append(strTable).append(" where project_id=?")
						.append(" and set_Name = ?")
						.append(" and type=").append(type).append(" order by name")
						.toString();
			else
				sql = new StringBuilder()
						.append("select name,assign,description,value from ")
						.append(strTable).append(" where project_id=?")
						.append(" and set_Name=?")
						.append(" and type=")
						.append(type).append(" order by name").toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId, tcn.getKey());
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (type == 0) {
					st = new String[] { rs.getString(1), rs.getString(2),
							rs.getString(3) };
				} else
					st = new String[] { rs.getString(1), rs.getString(2),
							rs.getString(3), rs.getString(4) };
				vector.add(st[0]);
				vector.add(st[1]);
				vector.add(st[2]);
			}
			return vector;
		} catch (SQLException e) {
			e.printStackTrace();
			return vector;
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns name and description pairs from rows of the given type whose assign is NULL. The
	 * filter has no set_Name condition, so the project's rows of every set in the io table are
	 * included. The vector alternates name and description, putting row i at 2i and 2i+1. SQL
	 * errors are logged and the pairs read so far are returned.
	 */
	public Vector loadIoDescriptions(TestCaseNode tcn, int type,
			Connection connection,String projectId) {
		String stbl = new StringBuilder().append(tcn.getSetName())
				.append("_io").toString();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vct = new Vector();
		String sql = null;
		try {
			sql = new StringBuilder()
					.append("select name,description from ").append(stbl)
					.append(" where project_id=?")
					.append(" and type=").append(type)
					          .append(" and assign IS NULL order by name").toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				vct.add(rs.getString(1));
				vct.add(rs.getString(2));
			}
		} catch (SQLException sqlx) {
			logger.info(sql);
			logger.info(sqlx.getMessage());
		} finally {
			try {
				rs.close();
			} catch (Exception ex) {
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return vct;
	}

	/**
	 * Writes one type 4 io row per property of tn, named <tn name>.<property key>, with the
	 * property value and a null assign and description. Example: tn login with property timeout=30
	 * gives name login.timeout and value 30. Keys and values are cast to String, so non-String
	 * entries throw ClassCastException. Rows written before a failure stay unless the caller rolls
	 * back.
	 */
	public void saveGroupArgs(TestCaseNode tcn, TestNode tn,
			Connection connection,String projectId) throws Exception {
		Iterator it = tn.getProperties().entrySet().iterator();
		Map.Entry mdentry = null;
		String name = null;
		String value = null;
		while (it.hasNext()) {
			mdentry = (Map.Entry) it.next();
			name = new StringBuilder().append(tn.getName()).append(".")
					.append((String) mdentry.getKey()).toString();
			value = (String) mdentry.getValue();
			insertIoRow(connection, tcn, 4, name, null, null, value,projectId);
		}
	}

	/**
	 * Writes the same rows as saveGroupArgs. updateGroupArgs and updateGroupArgsTx call it after
	 * clearing the old prefixed rows, so the properties are not stored twice.
	 */
	protected void insertGroupArgs(Connection connection, TestCaseNode tcn,
			TestNode testNode,String projectId) throws Exception {
		Iterator it = testNode.getProperties().entrySet().iterator();
		Map.Entry mapEntry = null;
		String name = null;
		String value = null;
		while (it.hasNext()) {
			mapEntry = (Map.Entry) it.next();
			name = new StringBuilder().append(testNode.getName()).append(".")
					.append((String) mapEntry.getKey()).toString();
			value = (String) mapEntry.getValue();
			insertIoRow(connection, tcn, 4, name, null, null, value,projectId);
		}
	}

	/**
	 * Stores each Argument as a type 4 row with both name and assign prefixed by name and a dot.
	 * StringBuilder appends a null assign as the text null, so it is stored as <name>.null rather
	 * than as SQL NULL.
	 */
	protected void insertArgumentsByName(TestCaseNode tcn, String name,
			Vector vector_arg, Connection connection,String projectId) throws Exception {
		int i = 0;
		Argument map = null;
		String value = null;
		String name_nd = null;
		String assign_nd = null;
		String description = null;
		while (i < vector_arg.size()) {
			map = (Argument) vector_arg.elementAt(i++);
			name_nd = new StringBuilder().append(name).append(".")
					.append(map.getName()).toString();
			assign_nd = new StringBuilder().append(name).append(".")
					.append(map.getAssign()).toString();
			description = map.getDescription();
			value = (String) map.getValue();
			insertIoRow(connection, tcn, 4, name_nd, assign_nd, description,
					value,projectId);
		}
	}

	/**
	 * Writes the same row shape as insertArgumentsByName, with group_name as the prefix.
	 * attachTestCases uses it after deleting the old rows of that group.
	 */
	protected void insertArgumentsByValue(Connection connection,
			TestCaseNode tcn, String group_name, Vector vector_arg,String projectId)
			throws Exception {
		int i = 0;
		Argument map = null;
		String value = null;
		String name_nd = null;
		String assign_nd = null;
		String description = null;
		while (i < vector_arg.size()) {
			map = (Argument) vector_arg.elementAt(i++);
			name_nd = new StringBuilder().append(group_name).append(".")
					.append(map.getName()).toString();
			assign_nd = new StringBuilder().append(group_name).append(".")
					.append(map.getAssign()).toString();
			description = map.getDescription();
			value = (String) map.getValue();
			insertIoRow(connection, tcn, 4, name_nd, assign_nd, description,
					value,projectId);
		}
	}

	/**
	 * Takes the prefix from each Argument's getDesc() instead of one shared group, so one vector
	 * can span several groups. loadArgumentDetails sets desc to the stored name up to its first
	 * dot and name to the part after its last dot. A stored login.timeout therefore comes back as
	 * desc login and name timeout, and is rebuilt here as login.timeout.
	 */
	protected void insertDescribedArguments(Connection conn, TestCaseNode tcn,
			Vector vector, String projectId) throws Exception {
		Argument map = null;
		String value = null;
		String name = null;
		String assign = null;
		String description = null;
		for (int i = 0; i < vector.size(); i++) {
			map = (Argument) vector.elementAt(i);
			name = new StringBuilder().append(map.getDesc()).append(".")
					.append(map.getName()).toString();
			assign = new StringBuilder().append(map.getDesc()).append(".")
					.append(map.getAssign()).toString();
			description = map.getDescription();
			value = (String) map.getValue();
			insertIoRow(conn, tcn, 4, name, assign, description, value,projectId);
		}

	}

	/**
	 * Removes the group's type 4 rows through deleteIoByName; any exception is printed and
	 * reported as false.
	 */
	public boolean deleteArguments(TestCaseNode tcn, String caseName,
			Connection connection,String projectId) {
		try {
			return deleteIoByName(connection, tcn, caseName ,projectId);
		} catch (Exception exs) {
			exs.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Deletes every type 4 row of the project whose name starts with <tn name>., with no set_name
	 * filter, so matching rows of every set in this io table are removed. LIKE also treats _ and %
	 * inside the group name as wildcards. The result is Statement.execute's flag, which is true
	 * only when the statement produces a ResultSet.
	 */
	protected boolean deleteGroupArgs(Connection connection,TestCaseNode tcn,TestNode tn,String projectId){
		PreparedStatement stmt = null;
		String sql = null;
		try {
			sql = new StringBuilder()
					.append("delete from ").append(tcn.getSetName())
					.append("_io where project_id=?")
					.append(" and type = ").append(4)
					.append(" and name like ?").toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId, tn.getName() + ".%");
			return stmt.execute();
		} catch (Exception ex) {
			logger.info(sql);
			logger.info(ex.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception exx) {
			}
		}
		return false;
		
	}

	/**
	 * Deletes, then inserts, in that order, so re-saving the properties does not duplicate rows.
	 * Both steps run on the given connection under its current commit mode.
	 */
	public void updateGroupArgs(TestCaseNode tcn, String caseName,
			TestNode testNode, Connection connection,String projectId)
			throws Exception {
		deleteIoByName(connection, tcn, caseName,projectId);
		insertGroupArgs(connection, tcn, testNode,projectId);
	}

	/**
	 * For each argument, removes the type 4 row whose name equals the argument's name and inserts
	 * it again without a prefix, with the assign stored as <assign> followed by a dot. Example:
	 * argument timeout with assign t becomes name timeout and assign t. and the other type 4 rows
	 * of the set stay.
	 */
	protected void replaceArguments(Connection connection, TestCaseNode tcn,
			String caseName, Vector vector, String projectId) throws Exception {
		Argument map = null;
		for (int i = 0; i < vector.size(); i++) {
			map = (Argument) vector.elementAt(i);
			deleteArgument(connection, tcn, caseName, map,projectId);
			insertIoRow(connection, tcn, 4, map.getName(), new StringBuilder()
					.append(map.getAssign()).append(".").toString(), map
					.getDescription(), (String) map.getValue(),projectId);
		}
	}
	
	/**
	 * For set plan_set, each argument's row is replaced one at a time and rows not in the vector
	 * are kept. For any other set, all type 4 rows under <caseName>. are deleted and the vector is
	 * written back with that prefix.
	 */
	public void attachTestCases(TestCaseNode tcn, String caseName,
			Vector vector, Connection connection, String projectId) throws Exception {
		if (tcn.getSetName().equals("plan_set"))
			replaceArguments(connection, tcn, caseName, vector,projectId);
		else {
			deleteIoByName(connection, tcn, caseName,projectId);
			insertArgumentsByValue(connection, tcn, caseName, vector,projectId);
		}
	}

	/**
	 * Deletes rows of every type except 4 whose name or assign starts with <caseName>. in the set
	 * given by tcn.getValue(). Any exception, including NumberFormatException from a non-numeric
	 * projectId, is logged and gives false.
	 */
	public boolean deleteNonTypeArgs(TestCaseNode tcn, String caseName,
			Connection connection, String projectId) throws Exception {
		PreparedStatement stmt = null;
		String sql = null;
		String stbl = new StringBuilder().append(tcn.getSetName()).append("_io")
				.toString();
		try {
			sql = new StringBuilder().append("delete from ").append(stbl)
					.append(" where project_id=").append(Integer.parseInt(projectId))
					.append(" and type <>").append(4).append(" and (name like ?")
					.append(" or assign like ?")
					.append(") and set_name=?").toString();
			logger.info(sql);
			stmt = prepare(connection, sql, caseName + ".%", caseName + ".%",
					tcn.getValue());
			return stmt.execute();
		} catch (Exception ex) {
			logger.info(sql);
			logger.info(ex.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception sqe) {
			}
		}
		return false;
	}

	/**
	 * Clears every type 4 row of the set, then writes vct back with each argument's own desc
	 * prefix, so the stored argument list ends up exactly as vct describes.
	 */
	public void rewriteArguments(TestCaseNode tcn, Vector vct,
			Connection connection,String projectId) throws Exception {
		deleteIoBySet(connection, tcn,projectId);
		insertDescribedArguments(connection, tcn, vct,projectId);
	}

	/**
	 * Matches the argument's full name exactly, not as a prefix, in the set given by
	 * tcn.getValue(). A failure is logged and returns false.
	 */
	protected boolean deleteArgument(Connection conn, TestCaseNode tcn,
			String group_name, Argument map,String projectId) {
		PreparedStatement stmt = null;
		String ssql = null;
		String stbl = new StringBuilder().append(tcn.getSetName()).append("_io")
				.toString();
		try {
			ssql = new StringBuilder().append("delete from ").append(stbl)
					.append(" where project_id=?")
					.append(" and type =").append(4).append(" and name =?")
					.append(" and set_name=?").toString();
			logger.info(ssql);
			stmt = prepare(conn, ssql, projectId, map.getName(), tcn.getValue());
			return stmt.execute();
		} catch (Exception exs) {
			logger.info(ssql);
			logger.info(exs.getMessage());
			return false;
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Deletes the type 4 rows under a group prefix in the set given by tcn.getValue(). With
	 * group_name login, the pattern login.% removes login.user and login.timeout but not login
	 * itself or loginx.user. projectId is parsed into the SQL text, so a non-numeric value is
	 * caught here and returns false.
	 */
	protected boolean deleteIoByName(Connection conn, TestCaseNode tcn,
			String group_name, String projectId) {
		PreparedStatement ownership = null;
		String ssql = null;
		String stbl = new StringBuilder().append(tcn.getSetName()).append("_io")
				.toString();
		try {
			ssql = new StringBuilder().append("delete from ").append(stbl)
					.append(" where project_id=").append(Integer.parseInt(projectId))
					.append(" and type =").append(4).append(" and name like ?")
					.append(" and set_name=?").toString();
			logger.info(ssql);
			ownership = prepare(conn, ssql, group_name + ".%", tcn.getValue());
			return ownership.execute();
		} catch (Exception exs) {
			logger.info(ssql);
			logger.info(exs.getMessage());
			return false;
		} finally {
			try {
				ownership.close();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Deletes every type 4 row of the set given by tcn.getValue(), whatever its name.
	 */
	protected boolean deleteIoBySet(Connection conn,TestCaseNode tcn,String projectId){
		PreparedStatement stmt = null;
		String sql = null;
		String stbl = new StringBuilder().append(tcn.getSetName())
				.append("_io").toString();
		try {
			sql = new StringBuilder()
					.append("delete from ").append(stbl)
					.append(" where project_id=?")
					.append(" and type =").append(4)
					.append(" and set_name=?").toString();
			logger.info(sql);
			stmt = prepare(conn, sql, projectId, tcn.getValue());
			return stmt.execute();
		} catch (Exception ex) {
			logger.info(sql);
			logger.info(ex.getMessage());
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * Writes each argument with its own type, name and assign exactly as given, without a prefix,
	 * one insert per argument on the same connection.
	 */
	public void addArguments(TestCaseNode tcn, Vector vct,
			Connection connection,String projectId) throws Exception {
		Argument map = null;
		for (int i = 0; i < vct.size(); i++) {
			map = (Argument) vct.elementAt(i);
			addIoRowWithValue(tcn, map.getType(), map.getName(), map.getAssign(), map
					.getDescription(), (String) map.getValue(), connection,projectId);
		}

	}
	/**
	 * Reads the type 4 rows of set tcn.getKey(). Each Argument is built from type 4, the text
	 * after the last dot and the value, and then receives the description and, as its assign, the
	 * full stored name; login.timeout thus yields timeout with assign login.timeout. The
	 * connection is closed in finally, so callers cannot reuse it. SQL errors are logged and the
	 * arguments read so far are returned.
	 */
	public Vector loadGroupArguments(TestCaseNode tcn, String throwable, Connection connection, String projectId)
		throws Exception {
	
		String stbl = new StringBuilder().append(tcn.getSetName())
				.append("_io").toString();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		Vector v = new Vector();
		try {
			sql = new StringBuilder()
					.append("select SUBSTRING_INDEX(name,'.',-1),value,description,name from ")
					.append(stbl).append(" where project_Id=?")
					.append(" and set_Name = ?")
					.append(" and type = ").append(4).toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId, tcn.getKey());
			for (rs = stmt.executeQuery(); rs.next();) {
				Argument map = new Argument(4, rs.getString(1), rs.getString(2));
				map.setDescription(rs.getString(3));
				map.setAssign(rs.getString(4));
				v.add(map);
			}

		} catch (SQLException sqe) {
			logger.info(sql);
			logger.info(sqe.getMessage());
		} finally {
			try {
				rs.close();
			} catch (Exception exe) {
			}
			try {
				stmt.close();
			} catch (Exception s) {
			}
			try {
				if (connection != null)
					connection.close();
			} catch (Exception exe) {
			}
		}
		return v;
		}
		
		/**
		 * Returns the type 4 rows under <key>. in set tcn.getKey() whose full name is not used as
		 * an assign by any row of type tcn.getType() in the same set, ordered by the text after
		 * the last dot. A null value is replaced by an empty string. Under SQL NOT IN rules, a
		 * NULL assign among those rows makes the condition unknown for every candidate, and the
		 * result is then empty. The connection is closed before returning.
		 */
		public Vector loadArgumentsNotInRef(Connection con, TestCaseNode tcn,
			String key,String projectId) throws Exception {
		String ssql = null;
		String stbl = new StringBuilder().append(tcn.getSetName())
				.append("_io").toString();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector v = new Vector();
		try {
			ssql = new StringBuilder()
					.append("select SUBSTRING_INDEX(name,'.',-1),value,description,assign from ")
					.append(stbl).append(" where project_Id=?")
					.append(" and set_Name = ?")
					.append(" and type = ").append(4)
					.append(" and name  not in (select assign from ")
					.append(stbl).append(" where type = ").append(
							tcn.getType()).append(" and project_Id=?")
					.append(" and set_name=?")
					.append(")").append(" and name like ?")
					.append(" order by SUBSTRING_INDEX(name,'.',-1)")
					.toString();
			logger.info(ssql);
			// Five markers in order: the project and set for the outer rows, the project and set
			// for the subquery, then the name prefix.
			stmt = prepare(con, ssql, projectId, tcn.getKey(), projectId,
					tcn.getKey(), key + ".%");
			rs = stmt.executeQuery();
			while (rs.next()) {
				String value = rs.getString(2) == null ? "" : rs.getString(2);
				Argument map = new Argument(4, rs.getString(1), value);
				map.setDescription(rs.getString(3));
				map.setAssign(rs.getString(4));
				v.add(map);
			}
		} catch (SQLException sqe) {

			logger.info(ssql);
			logger.info(sqe.getMessage());
		} finally {
			try {
				rs.close();
			} catch (Exception exe) {
			}
			try {
				stmt.close();
			} catch (Exception s) {
			}
			try {
				if (con != null)
					con.close();
			} catch (Exception exe) {
			}
		}
		return v;
		}
		
		/**
		 * Works like loadGroupArguments, except that assign keeps the stored assign column and
		 * desc receives the name up to its first dot, the form insertDescribedArguments expects.
		 * For a.b.c the name is c and desc is a. The connection is closed before returning.
		 */
		public Vector loadArgumentDetails(Connection con, TestCaseNode tcn,String projectId) throws Exception {
		String ssql = null;
		String stbl = new StringBuilder().append(tcn.getSetName())
				.append("_io").toString();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector v = new Vector();
		try {
			ssql = new StringBuilder()
					.append("select SUBSTRING_INDEX(name,'.',-1),value,description,assign,SUBSTRING_INDEX(name,'.',1) from ")
					.append(stbl).append(" where project_Id=?")
					.append(" and set_Name = ?")
					.append(" and type = ").append(4).toString();

			stmt = prepare(con, ssql, projectId, tcn.getKey());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Argument map = new Argument(4, rs.getString(1), rs.getString(2));
				map.setDescription(rs.getString(3));
				map.setAssign(rs.getString(4));
				map.setDesc(rs.getString(5));
				v.add(map);
			}
			System.out.println("");
		} catch (SQLException sqe) {

			logger.info(ssql);
			logger.info(sqe.getMessage());
		} finally {
			try {
				rs.close();
			} catch (Exception exe) {
			}
			try {
				stmt.close();
			} catch (Exception s) {
			}
			try {
				if (con != null)
					con.close();
			} catch (Exception exe) {
			}
		}
		return v;
		}
		
		/**
		 * Uses stmt only to reach its connection and runs a new query on the fixed table
		 * allcase_set_io, whatever tableName is. The name pattern is key followed by % with no
		 * dot, so key log also matches login.timeout. The map goes from the text after the last
		 * dot to the value, and a later row with the same last segment overwrites an earlier one.
		 * The given statement stays open; closing the new statement also closes its result set.
		 */
		public Map loadArgumentMap(PreparedStatement stmt, String set_Name,
			String key,int project_id) throws Exception {
		ResultSet rs = null;
		Map map = new HashMap();
		String sql = null;
		sql = new StringBuilder()
				.append(
						"select SUBSTRING_INDEX(name,'.',-1),value")
				.append(" from allcase_set_io where project_Id=")
				.append(project_id).append(" and set_Name = ?")
				.append(" and name like ?").append(
						" and type = ").append(4).toString();
		logger.info("sql:" + sql);
		PreparedStatement query = prepare(stmt.getConnection(), sql, set_Name,
				key + "%");
		try {
			rs = query.executeQuery();
			while (rs.next()) {
				map.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			query.close();
		}
		return map;
		}

		/**
		 * Runs the same query and builds the same map as loadArgumentMap, over a given connection.
		 * The connection stays open; only the statement is closed.
		 */
		public Map loadArgumentMapByConn(Connection conn, String set_Name,
			String key,int project_id)
			throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map map = new HashMap();
		String sql = null;
		try {
			sql = new StringBuilder().append(
					"select SUBSTRING_INDEX(name,'.',-1),value")
					.append(" from allcase_set_io where project_Id=").append(
							project_id).append(" and set_Name = ?")
					.append(" and name like ?").append(" and type = ").append(4).toString();
			logger.info("sql:" + sql);
			stmt = prepare(conn, sql, set_Name, key + "%");
			rs = stmt.executeQuery();
			while (rs.next()) {
				map.put(rs.getString(1), rs.getString(2));
			}
			return map;
		} finally {
			if (stmt != null)
				stmt.close();
		}
		}

	
    /**
     * Form without a value: passes null as the value through addIoRowWithValue to the protected
     * insert.
     */
    public void insertIoRow(TestCaseNode tcn, int type, String name,
            String assign, String description, Connection cnn, String projectId)
            throws Exception {
        addIoRowWithValue(tcn, type, name, assign, description, null, cnn,projectId);
    }

    /**
     * Reorders the arguments for the protected insertIoRow; addArguments uses this path for each
     * row.
     */
    public void addIoRowWithValue(TestCaseNode tcn, int type, String name,
            String assign, String description, String value,
            Connection connection, String projectId) throws Exception {
        insertIoRow(connection, tcn, type, name, assign, description, value,projectId);
    }
    
    /**
     * Inserts one io row as eight positional values with no column list, so the binding order must
     * match the table's column order: project_id, type, name, assign, value, description, a
     * constant 0, and set_name taken from tcn.getKey(). Exceptions propagate to the caller after
     * the statement is closed.
     */
    protected void insertIoRow(Connection connection, TestCaseNode tcn,
            int type, String name, String assign, String description,
            String value, String projectId) throws Exception {
        String setName = tcn.getSetName();
        String stbl = new StringBuilder().append(setName).append("_io").toString();
        PreparedStatement stmt = null;
        String sql = null;
        try {
            int k = 1;
            sql = new StringBuilder().append("insert into ").append(stbl)
                    .append(" values (?,?,?,?,?,?,?,?)").toString();
            stmt = connection.prepareStatement(sql);
            // A non-numeric projectId throws NumberFormatException here, after the statement is
            // prepared; the finally block still closes it.
            stmt.setInt(k++, Integer.parseInt(projectId));//project_id
            stmt.setInt(k++, type);    //type
            stmt.setString(k++, name);  //name
            stmt.setString(k++, assign);  //assign

            stmt.setString(k++, value);
            stmt.setString(k++, description);
            stmt.setInt(k++, 0);
            // set_name comes from the key, while several delete methods match it against
            // tcn.getValue(). For nodes built by findCaseSet, both hold the same table_name.
            stmt.setString(k++, tcn.getKey());    //set_name
            logger.info(sql);
            stmt.execute();
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
    }

	
	/**
	 * Returns the assign values of rows with exactly this name and type in set tcn.getKey(). The
	 * connection stays open. SQL errors are printed and the values read so far are returned.
	 */
	public Vector queryAssignsByName(TestCaseNode tn,int type,String caseName, Connection connection, String projectId) {
		String stbl = new StringBuilder().append(tn.getSetName()).append("_io").toString();
		PreparedStatement stmt = null;
		String sql = null;
		ResultSet rs = null;
		Vector vector_rt = new Vector();

		try {
			sql = new StringBuilder()
					.append("select assign from ").append(stbl)
					.append(" where project_id=").append(Integer.parseInt(projectId))
					.append(" and type=").append(type)
					.append(" and name = ?")
					.append(" and set_Name = ?")
					.append(" order by name").toString();
			logger.info(sql);
			stmt = prepare(connection, sql, caseName, tn.getKey());
			rs = stmt.executeQuery();
			while (rs.next()) {
				vector_rt.add(rs.getString(1));
			}
			return vector_rt;
		} catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			return vector_rt;
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Deletes rows of one type in set tcn.getKey(). For type 4 only the type and set filters
	 * apply, so every type 4 row of the set is removed. For other types, a non-blank name and a
	 * non-blank assign each add an equality filter. The same blank checks decide the bindings, so
	 * markers and values stay aligned: type 0 with name x and a blank assign binds the key, then
	 * x.
	 */
	public boolean deleteIoRows(TestCaseNode tn, int type, String name, String assign,
			Connection connection,String projectId) throws Exception {
		String sql = null;
		String stbl = new StringBuilder().append(tn.getSetName()).append(
				"_io").toString();
		PreparedStatement stmt = null;
		try {
			int k = 0;
			sql = new StringBuilder().append("delete from ").append(stbl)
					.append(" where project_id=").append(Integer.parseInt(projectId))
					.append(" and type = ").append(type)
					.append(" and set_Name =?").toString();
			if (type != 4) {
				if (name != null && !name.trim().equals(""))
					sql = new StringBuilder().append(sql).append(" and name = ?")
							.toString();
				if (assign != null && !assign.trim().equals(""))
					sql = new StringBuilder().append(sql).append(
							" and assign = ?").toString();
				stmt = connection.prepareStatement(sql);
				k = 1;
				stmt.setString(k++, tn.getKey());
				if (name != null && !name.trim().equals(""))
					stmt.setString(k++, name);
				if (assign != null && !assign.trim().equals(""))
					stmt.setString(k++, assign);
			} else {
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, tn.getKey());
			}
			logger.info(sql);
			return stmt.execute();
		}finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
	
	}
	
	public abstract Map getTestCaseMap(Connection connection,String projectId) throws Exception;

	public abstract Vector filterTestCases(Vector vectorInformation, Connection connection,String projectId);

	public abstract boolean testPlanExists(String testPlanName, Connection connection,String projectId)
			throws Exception;

	public abstract Map getTestPlanEnvironments(Connection connection, String name,String projectId)
			throws Exception;

	/**
	 * Reports whether tableName has a row in the project whose group_name (targetType 1) or name
	 * (targetType 2) equals targetName. SQL errors are printed and give false.
	 */
	public boolean isStepValid(String targetName, int targetType, Connection connection,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		try {
			if (targetType == 1) {
				sql = new StringBuilder().append("select group_name from ")
						.append(tableName).append(" where project_id=").append(
								Integer.parseInt(projectId)).append(
								" and group_name = ?").toString();
			} else if (targetType == 2) {
				sql = new StringBuilder().append("select name from ").append(
						tableName).append(" where project_id=").append(
						Integer.parseInt(projectId)).append(" and name = ?")
						.toString();
			}
			logger.info(sql);
			stmt = prepare(connection, sql, targetName);
			rs = stmt.executeQuery();
			if (rs != null && rs.next())
				return true;
		} catch (SQLException sqex) {
			sqex.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * True when a row named name exists and name differs from termNode. Both conditions test the
	 * same column, so passing the same string twice always yields false. Example: name A with
	 * termNode B finds any row named A; name A with termNode A finds nothing. A non-empty tag is
	 * parsed as an int and limits the search to that parent_id.
	 */
	public boolean existsOtherName(String tag, String name, String termNode,
			int targetType, Connection connection,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		try {
			if (targetType == 1) {
				sql = new StringBuilder().append("select group_name from ")
						.append(tableName).append(" where project_id=").append(
								Integer.parseInt(projectId)).append(
								" and name = ?").append(
								" and name <> ?")
						.toString();
			} else if (targetType == 2) {
				sql = new StringBuilder().append("select name from ").append(
						tableName).append(" where project_id=").append(
						Integer.parseInt(projectId)).append(" and name = ?")
						.append(" and name <> ?").toString();
			}
			// Only the empty string skips the parent filter. A null tag reaches Integer.parseInt
			// and throws NumberFormatException, which is not caught here.
			if (!"".equals(tag)) {
				sql = new StringBuilder().append(sql)
						.append(" and parent_id=").append(Integer.parseInt(tag))
						.toString();
			}
			logger.info(sql);
			stmt = prepare(connection, sql, name, termNode);
			rs = stmt.executeQuery();
			if (rs != null && rs.next())
				return true;
		} catch (SQLException sqex) {
			sqex.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Runs the same check within one group, split by row kind. Type 1 looks only at rows without a
	 * table_name, the same rows listTestPlans lists as groups; type 2 looks only at rows that have
	 * one. Markers bind the project, group, name and excluded name in that order. The result is
	 * true when any row matches.
	 */
	public boolean existsNamedEntry(String groupName, String targetName,
			String repeatedName, int type, Connection connection,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		boolean ex = false;
		try {
			if (type == 1) {
				sql = new StringBuilder()
						.append("select group_name from ").append(tableName)
						.append(" where table_name is null and project_id=?")
						.append(" and group_name = ?")
						.append(" and name = ?")
						.append(" and name <> ?").toString();
			} else if (type == 2) {
				sql = new StringBuilder()
						.append("select name from ").append(tableName)
						.append(" where table_name is not null and project_id=?")
						.append(" and group_name = ?")
						.append(" and name = ?")
						.append(" and name <> ?").toString();
			}
			logger.info(sql);
			stmt = prepare(connection, sql, projectId, groupName, targetName,
					repeatedName);
			rs = stmt.executeQuery();
			if (rs != null && rs.next())
				ex = true;
		} catch (SQLException sqex) {
			sqex.printStackTrace();
		} finally {
			try {
				if(rs!=null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if(stmt!=null)
					stmt.close();
			} catch (Exception e) {
			}
		}
		return ex;
	}
	
	/**
	 * Deletes each set of the group through deleteCaseSet while iterating the group's names, then
	 * every row of the group in tableName. It then calls runProjectUpdate with the group name
	 * behind a fixed label and code 9. Results from deleteCaseSet are not checked: a failing set
	 * rolls back the connection's open work inside that call, returns false, and the loop goes on.
	 * Only a SQLException here returns false.
	 */
	public boolean deleteGroup(String groupName, Connection connection,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		boolean flag = true;
		try {
			sql = new StringBuilder().append("select name from ").append(
					tableName).append(" a where project_id=?")
					.append(" and group_name = ?").toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId, groupName);
			rs = stmt.executeQuery();
			while (rs.next()) {
		 		deleteCaseSet(groupName, rs.getString(1),connection,projectId);
			}
			// Closing the query statement also closes its result set, which the loop has already
			// consumed.
			stmt.close();
			sql = new StringBuilder().append("delete from ").append(tableName)
					.append(" where project_id=?").append(
							" and group_name = ?").toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId, groupName);
			stmt.execute();
			runProjectUpdate(new StringBuilder("测试集组：").append(groupName)
					.toString(), 9, connection,Integer.parseInt(projectId));
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				rs.close();
			} catch (Exception ex) {
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return flag;
	}

	/**
	 * Moves every row of the group, the group row and its members alike, to the new group name. A
	 * SQLException gives false.
	 */
	public boolean renameGroup(String oldGroupName, String newGroupName,
			Connection connection,String projectId) {
		PreparedStatement stmt = null;
		String ssql = null;
		boolean flag = true;
		try {
			ssql = new StringBuilder()
					.append("update ")
					.append(tableName)
					.append(" set group_name = ?")
					.append(" where project_id=?")
					.append(" and group_name = ?").toString();
			logger.info(ssql);
			stmt = prepare(connection, ssql, newGroupName, projectId, oldGroupName);
			stmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return flag;
	}

	public abstract void updateTestPlan(String s, String s1, String s2,
			Connection connection,String projectId) throws Exception;

	/**
	 * Deletes one set and everything stored under its table name. With a group, the table name is
	 * looked up from the group's row of that name, skipping rows referenced as loginname or
	 * logoutname in role, and the method returns false if none qualifies. Without a group,
	 * targetName is taken as the table name, and its row's name is kept for the final update call.
	 * The set row is deleted first, then the _set_dep, _set_io and _set rows carrying that set
	 * name.
	 */
	public boolean deleteCaseSet(String groupName, String targetName,
			Connection connection,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		boolean flag = true;
		String pid = "";
		String usrStr = targetName;
		try {
			if (groupName != null) {
				sql = new StringBuilder().append("select table_name from ").append(tableName).append(" a where project_id=")
						.append(Integer.parseInt(projectId)).append(
								" and group_name = ?").append(
								" and name = ?").append(
								" and table_name is not null and not exists (select 1 from role b where (a.name = b.loginname or a.name = b.logoutname) and b.project_Id=?)").toString();
				logger.info(sql);
				stmt = prepare(connection, sql, groupName, targetName, projectId);
				rs = stmt.executeQuery();
				// Returning here deletes nothing; the finally block still closes the statement and
				// the result set.
				if (rs == null || !rs.next()) {
					return false;
				}
				// Trimmed so that trailing spaces in the stored table_name do not break the exact
				// set_name matches below.
				usrStr = rs.getString(1).trim();
			} else {
				sql = new StringBuilder().append("select name from ").append(
						tableName)
						.append(" a where project_id=").append(Integer.parseInt(projectId)).append(
								" and table_name = ?").toString();
				logger.info(sql);
				stmt = prepare(connection, sql, usrStr);
				rs = stmt.executeQuery();
				if (rs.next()) {
					pid = rs.getString(1);
				}
			}
			stmt.close();
			sql = new StringBuilder().append("delete from ").append(tableName)
					.append(" where project_id=").append(Integer.parseInt(projectId)).append(" and table_name= ?")
					.toString();
			logger.info(sql);
			stmt = prepare(connection, sql, usrStr);

			stmt.execute();

			logger.info(sql);
			stmt.execute();
			stmt.close();

			// The dependent tables share tableName as their prefix; for example, allset gives
			// allset_set_dep, allset_set_io and allset_set. Each delete uses the table name as
			// set_name.
			sql = new StringBuilder().append("delete from ").append(tableName)
					.append("_set_dep").append(" where set_name=?")
					.append(" and project_Id = ")
					.append(Integer.parseInt(projectId)).toString();
			logger.info(sql);
			stmt = prepare(connection, sql, usrStr);
			stmt.execute();
			stmt.close();

			sql = new StringBuilder().append("delete from ").append(tableName)
					.append("_set_io").append(" where set_name=?")
					.append(" and project_Id = ")
					.append(Integer.parseInt(projectId)).toString();
			logger.info(sql);
			stmt = prepare(connection, sql, usrStr);
			stmt.execute();
			stmt.close();

			sql = new StringBuilder().append("delete from ").append(tableName)
					.append("_set").append(" where set_name=?")
					.append(" and project_Id = ").append(Integer.parseInt(projectId)).toString();
			logger.info(sql);
			stmt = prepare(connection, sql, usrStr);
			stmt.execute();

			
			// stmt is still open here, and deleteRefreshRows only borrows its connection. That
			// call sets update mode 2 on obj_type 9 refresh rows whose depend_obj is this table
			// name; deleteRefresh then removes the obj_type 4 rows whose target is this table
			// name.
			deleteRefreshRows("", usrStr, "",
					2,
					9, stmt,projectId);
			deleteRefresh(usrStr, "", "", 4, connection,projectId);
			// For tableName allset, the update call gets targetName and code 9. For any other
			// table it gets pid and code 4, and pid stays empty when the set was found through its
			// group.
			if ("allset".equals(tableName))
				runProjectUpdate(targetName,
						9, connection,Integer.parseInt(projectId));
			else
				runProjectUpdate(pid,
						4, connection,Integer.parseInt(projectId));
		} catch (SQLException sqle) {
			// The rollback undoes all uncommitted work on the connection, including work a caller
			// did earlier in the same transaction.
			sqle.printStackTrace();
			try {
				connection.rollback();
			} catch (Exception rle) {
			}
			return false;
		} finally {
			try {
				rs.close();
			} catch (Exception ex) {
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return flag;
	}

	/**
	 * Renames the group's rows named oldName to newName. The flag never changes, so the method
	 * returns true whenever the update does not throw; SQL errors propagate.
	 */
	public boolean isTestCaseLinked(String groupName, String oldName, String newName,
			Connection connection,String projectId) throws Exception {
		boolean flag = true;
		PreparedStatement stmt = null;

		String sql = null;
		try {
			sql = new StringBuilder().append("update ").append(
					tableName).append(" set name = ?").append(
					" where project_id=?")
					.append(" and group_name = ?").append(
							" and name = ?")
					.toString();
			logger.info(sql);
			stmt = prepare(connection, sql, newName, projectId, groupName, oldName);
			stmt.execute();
			
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return flag;
	}

	/**
	 * Runs the same update as renameGroup, but SQL errors propagate instead of turning into false.
	 */
	public boolean moveCasesToGroup(String oldName, String newName,
			Connection connection,String projectId) throws Exception {
		boolean flag = true;

		PreparedStatement stmt = null;
		String sql = null;
		try {
			sql = new StringBuilder().append("update ").append(tableName)
					.append(" set group_name  = ?").append(
							" where project_id=?")
					.append(" and group_name = ?")
					.toString();
			logger.info(sql);
			stmt = prepare(connection, sql, newName, projectId, oldName);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return flag;
	}

	/**
	 * Changes the description of the group row only, the row without a table_name; member rows
	 * keep theirs. Returns true unless the update throws.
	 */
	public boolean updateGroupDescription(String groupName, String description,
			Connection connection,String projectId) throws Exception {
		boolean isErrorOccured = true;

		PreparedStatement pstmt = null;
		String sql = null;
		try {
			sql = new StringBuilder().append("update ").append(tableName).append(" set description =? where project_id=? and group_name = ? and table_name is NULL").toString();
			logger.info(sql);
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, description);
			pstmt.setString(2, projectId);
			pstmt.setString(3, groupName);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ex) {
			}
		}
		
		return isErrorOccured;
	}

	/**
	 * Renames the group and sets its description on every row of the group, members included,
	 * because there is no table_name filter.
	 */
	public boolean updateGroupAndDescription(String oldName, String newName,
			String description, Connection connection, String projectId) throws Exception {
		boolean isErrorOccured = true;
		PreparedStatement pstmt = null;
		String sql = null;

		try {

			sql = new StringBuilder().append("update ").append(tableName)
					.append(" set group_name = ? , description =? where project_id=?")
					.append(" and group_name = ? ").toString();
			logger.info(sql);
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, newName);
			pstmt.setString(2, description);
			pstmt.setString(3, projectId);
			pstmt.setString(4, oldName);
			pstmt.execute();

		} finally {
			try {
				pstmt.close();
			} catch (Exception ex) {
			}
		}
		return isErrorOccured;
	}

	/**
	 * Sets the description of the named row or rows in the group. Returns true unless the update
	 * throws.
	 */
	public boolean isRequirementLinked(String groupName,
			String targetName, String description, Connection connection,String projectId)
			throws Exception {
		boolean isErrorOccured = true;
		PreparedStatement stmt = null;
		String sql = null;
		try {
			sql = new StringBuilder().append("update ").append(tableName)
					.append(" set description = ? where project_id=? and group_name = ? and name = ?")
					.toString();

			stmt = connection.prepareStatement(sql);
			stmt.setString(1, description);
			stmt.setString(2, projectId);
			stmt.setString(3, groupName);
			stmt.setString(4, targetName);

			logger.info(sql);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return isErrorOccured;
	}

	/**
	 * Binds newGroup to version, oldName to group_name and newName to name, so the columns do not
	 * follow the parameter names: oldName selects the group and newName the row. Errors from the
	 * update propagate; a failed close is only printed.
	 */
	public boolean isSuiteEmpty(String oldName, String newName, String newGroup,
			Connection connection,String projectId) throws Exception {
				PreparedStatement stmt = null;
		String sql = null;
		boolean falg = true;
		try {
			sql = new StringBuilder().append("update ").append(tableName)
					.append(" set version = ?").append(
							" where project_id=?").append(" and group_name = ?")
					.append(" and name = ?").toString();
			logger.info(sql);
			stmt = prepare(connection, sql, newGroup, projectId, oldName, newName);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return falg;
	}

	/**
	 * o selects the group and n the row whose table_name is replaced. SQL errors give false.
	 */
	public boolean updateTableName(String o, String n, String table_name,
			Connection connection,String projectId) {
		PreparedStatement stmt = null;
		String ssql = null;
		boolean flag = true;
		try {
			ssql = new StringBuilder().append("update ").append(tableName)
					.append(" set table_name = ?").append(
							" where project_id=?").append(" and group_name = ?")
					.append(" and name = ?")
					.toString();
			logger.info(ssql);
			stmt = prepare(connection, ssql, table_name, projectId, o, n);
			stmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return flag;
	}

	/**
	 * Sizes the array from a count of named rows, then fills it from a second query, so both
	 * queries must see the same rows. If the second query returns more rows than were counted, the
	 * index overruns and an ArrayIndexOutOfBoundsException escapes the SQLException handler.
	 */
	public  String[]  listNames(Connection connection,String projectId){
		PreparedStatement stmt = null;
		String sql = null;
		String[] arrs = new String[]{};
		ResultSet rs = null;
		try {
			sql = new StringBuilder().append("select count(*) from ").append(
					tableName).append(" where project_id=? and name is not null")
					.toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				arrs = new String[rs.getInt(1)];
			}
			// Closing the first statement closes its result set before rs is reassigned.
			stmt.close();
			sql = new StringBuilder().append("select name from ").append(
					tableName).append(" where project_id=? and name is not null")
					.toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId);
			rs = stmt.executeQuery();
			int k = 0;
			while (rs.next()) {
				arrs[k++] = rs.getString(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception ex) {

			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return arrs;
	}

	/**
	 * Lists the group names, taken from rows without a table_name, in group_name order. SQL errors
	 * propagate.
	 */
	public Vector listTestPlans(Connection connection,String projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStr = null;
		Vector loader = new Vector();
		try {
			sqlStr = new StringBuilder().append("select group_name from ").append(
					tableName).append(" where project_id=? and table_name is NULL order by group_name").toString();
			logger.info(sqlStr);
			stmt = prepare(connection, sqlStr, projectId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				loader.add(rs.getString(1));
			}
		} finally {
			try {
				rs.close();
			} catch (Exception ex) {
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return loader;
	}
	/**
	 * True when any row of the project has this name, in any group.
	 */
	public boolean hasRequirement(String targetName, Connection connection,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		try {
			sql = new StringBuilder().append("select name from ").append(
					tableName).append(" where project_id=? and name = ?").toString();
			logger.info(sql);
			stmt = prepare(connection, sql, projectId, targetName);
			rs = stmt.executeQuery();
			if (rs != null && rs.next())
				return true;
		} catch (SQLException sqex) {
			sqex.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * Deletes the dep rows in set tcn.getKey() where tn is the dependency, then hands over to
	 * deleteDependsFor, which removes the case itself. The returned flag comes from that first
	 * execute. Errors in the first delete propagate, while deleteDependsFor handles its own.
	 */
	public boolean assignRequirement(TestCaseNode tcn, TestNode tn,
			Connection connection,String projectId) throws SQLException {
		boolean result = false;
		String setName = tcn.getSetName();
		String depend_set = new StringBuilder().append(setName).append("_dep")
				.toString();

		PreparedStatement stmt = null;

		String sql = new StringBuilder().append("delete from ").append(
				depend_set).append(" where project_id=?")
				.append(" and depend =? and set_name = ?").toString();
		stmt = connection.prepareStatement(sql);
		stmt.setString(1, projectId);
		stmt.setString(2, tn.getName());
		stmt.setString(3, tcn.getKey());

		logger.info(sql);
		result = stmt.execute();
		stmt.close();
		deleteDependsFor(tcn, tn, connection,projectId);
		return result;
	}

	
	/**
	 * Deletes the case from its set together with its dependencies, its
	 * arguments and the refresh rows that refer to it.
	 */
	public boolean deleteDependsFor(TestCaseNode tcn, TestNode tn,
			Connection connection,String projectId) {
		// Runs in a fixed order: record the case's row, delete it, delete its dep rows in both
		// directions, delete its io rows, drop type 2 rows whose reference no longer matches a
		// remaining name, and finally clean the refresh rows for the set kind. Any exception rolls
		// back the connection and leaves result at the value of the last execute.
		String setName = tcn.getSetName();
		String depend_set = new StringBuilder().append(setName).append("_dep")
				.toString();
		String setName_pc = tcn.getSetName();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String[] root = null;
		String sql = null;
		boolean result = false;
		String parent_set = new StringBuilder().append(setName_pc).append(
				"_io").toString();
		// Holds the case_name, case_clazz and table_name of the case. With several matching rows
		// the last one wins; with none, all three stay null for the refresh cleanup.
		root = new String[3];
		try {
			sql = new StringBuilder().append(
					"select case_name,case_clazz,table_name").append(" from ")
					.append(setName_pc).append(" where project_id=? and case_name=? ")
					.append("and set_Name = ?").toString();
			stmt = prepare(connection, sql, projectId, tn.getName(), tcn.getKey());
			rs = stmt.executeQuery();
			// 依据NODE的值获得相应的根值

			while (rs.next()) {
				root[0] = rs.getString(1);
				root[1] = rs.getString(2);
				root[2] = rs.getString(3);

			}

			sql = new StringBuilder().append("delete from ").append(
					setName_pc).append(" where project_id=? and case_name=? ").append(
					"and set_Name = ?")
					.toString();
			stmt = prepare(connection, sql, projectId, tn.getName(), tcn.getKey());
			logger.info(sql);
			result = stmt.execute();
			stmt.close();
			// Removes dep rows where the case depends on something and where something depends on
			// the case.
			sql = new StringBuilder().append("delete from ").append(depend_set)
					.append(" where project_id=? and (case_name=? or depend = ?) ")
					.append("and set_name = ?").toString();// case_name,depend,set_name

			stmt = prepare(connection, sql, projectId, tn.getName(), tn.getName(),
					tcn.getKey());
			logger.info(sql);
			result = stmt.execute();
			stmt.close();

			// Type 4 rows under <case>. go first; the next delete then removes rows of any type
			// whose name or assign starts with that prefix.
			sql = new StringBuilder().append("delete from ").append(parent_set)
					.append(" where project_id=? and type=? and name like ? ").append(
							"and set_name = ?").toString();
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setInt(2, 4);
			stmt
					.setString(3, new StringBuilder().append(tn.getName())
							.append(".%").toString());
			stmt.setString(4, tcn.getKey());
			logger.info(sql);
			result = stmt.execute();
			stmt.close();

			sql = new StringBuilder().append("delete from ").append(parent_set)
					.append(" where project_id=? and (assign like ? or name like ?) ")
					.append("and set_name = ?").toString();
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, new StringBuilder().append(tn.getName())
					.append(".%").toString());
			stmt.setString(3, new StringBuilder().append(tn.getName())
					.append(".%").toString());
			stmt.setString(4, tcn.getKey());
			logger.info(sql);
			result = stmt.execute();
			stmt.close();

			List namO = new ArrayList();
			List namIn = new ArrayList();
			// Scans the remaining io rows of types 4, 2, 1 and 0, ordered by type descending so
			// all type 4 rows come first. Column 2 is the name after its last dot. Column 3 is the
			// value after its last = and before the next dot, so p=login.timeout gives login.
			stmt = connection
					.prepareStatement(new StringBuilder()
							.append(
									"select type,SUBSTRING_INDEX(name,'.',-1),SUBSTRING_INDEX(SUBSTRING_INDEX(value,'=',-1),'.',1) from ")
							.append(parent_set).append(" where project_id=?")
							.append(" and set_name = ?")
							.append(" and type in (")
							.append(4).append(",").append(
									2)
							.append(",").append(0).append(
									",").append(1)
							.append(") order by type desc").toString());
			stmt.setString(1, projectId);
			stmt.setString(2, tcn.getKey());
			rs = stmt.executeQuery();

			while (rs.next()) {
				// Types other than 2 add their last name segment to namO. A type 2 row whose
				// reference is already in namO is skipped. At that point namO holds only type 4
				// names, because types 1 and 0 are read later, so the loop below checks again
				// against the full list.
				switch (rs.getInt(1)) {
				case 2:
					if (namO.contains(rs.getString(3).trim()))
						continue;
					namIn.add(new String[] { rs.getString(3).trim(),
							rs.getString(2).trim() });
					break;
				default:
					namO.add(rs.getString(2).trim());
					break;
				}
			}
			StringBuffer sb = new StringBuffer();
			List inNames = new ArrayList();
			for (Iterator p = namO.iterator(); p.hasNext();) {
				String def = (String) p.next();
				System.out.println(def);
			}
			System.out.println("***********");
			for (Iterator p = namIn.iterator(); p.hasNext();) {
				String[] def = (String[]) p.next();
				System.out.println(def[0]);
				// A queued type 2 row is dropped from the delete if its reference matches any
				// remaining name. Example: namO holds timeout and the row's value is
				// p=login.timeout, so the reference login is absent and the row's last name
				// segment is queued.
				if (namO.contains(def[0]))
					continue;
				// The list opens with the literal '' so that each name can add ,? without special
				// handling of the first comma. Two names give '',?,? and bind the project, the two
				// names and the set key.
				if (sb.length() == 0)
					sb.append("''");
				sb.append(",?");
				inNames.add(def[1]);
			}

			// With no queued names, no delete is issued.
			if (sb.length() > 0) {
				String sql1 = new StringBuilder().append("delete from ")
						.append(parent_set).append(" where project_id=? and name in (").append(
								sb.toString()).append(") ").append(
								"and set_name = ?")
						.append(" and type = ").append(2)
						.append("").toString();
				stmt = connection.prepareStatement(sql1);
				int k = 1;
				stmt.setString(k++, projectId);
				for (Iterator p = inNames.iterator(); p.hasNext();)
					stmt.setString(k++, (String) p.next());
				stmt.setString(k++, tcn.getKey());
				System.out.println(new StringBuilder().append("sql:")
						.append(sql1).toString());
				result = stmt.execute();
			}

			// The refresh cleanup depends on the set kind; note that deleteRefresh takes
			// dependName before dependObj. For allcase_set it removes obj_type 4 rows matching
			// this set, the case name and the case_clazz, then marks obj_type 9 rows depending on
			// the set with mode 3. For allset_set it matches the case name and table_name with
			// obj_type 9, then marks obj_type 1 rows. For plan_set it removes obj_type 1 rows with
			// that table_name. Other set names leave the refresh table alone.
			if ("allcase_set".equals(setName)) {

				deleteRefresh(tcn.getKey(), root[0], root[1],
						4, connection ,projectId);
				// stmt is the last statement opened above and is still open; only its connection
				// is used.
				deleteRefreshRows("", tcn.getKey(), "",
						3,
						9, stmt,projectId);
			} else if ("allset_set".equals(setName)) {
				deleteRefresh(tcn.getKey(), root[0], root[2],
						9, connection,projectId);
				deleteRefreshRows("", tcn.getKey(), "",
						3,
						1, stmt, projectId);
			} else if ("plan_set".equals(setName)) {

				deleteRefresh(tcn.getKey(), "", root[2],
						1, connection, projectId);
			}

		} catch (Exception eex) {
			eex.printStackTrace();
			try {
				connection.rollback();
			} catch (Exception e) {
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return result;

	}

	/**
	 * Updates the role, the description or the name of a case, chosen by field.
	 */
	public boolean updateCaseField(TestCaseNode tcn, String caseName, String field,
			String value, Connection connection, String projectId) throws Exception {
		// A blank field does nothing and returns false.
		if (field == null || field.trim().equals(""))
			return false;
		String setName = tcn.getSetName();
		PreparedStatement stmt = null;
		String sql = null;
		boolean flag = true;
		try {
			// Field names match ignoring case: Role sets case_role, Description sets description,
			// and DataName renames case_name. Any other field runs no statement and still returns
			// true. Each update filters on project and case_name only, so every row with that case
			// name in the set table changes, whatever its set_Name.
			if (field.equalsIgnoreCase("Role")) {
				sql = new StringBuilder().append("update ").append(setName)
						.append(" set case_role = ?")
						.append(" where project_id=?")
						.append(" and case_name = ?").toString();
				stmt = prepare(connection, sql, value, projectId, caseName);
				stmt.execute();
			} else if (field.equalsIgnoreCase("Description")) {
				sql = new StringBuilder().append("update ").append(setName)
						.append(" set description = ?")
						.append(" where project_id=?")
						.append(" and case_name = ?").toString();
				stmt = prepare(connection, sql, value, projectId, caseName);
				stmt.execute();
			} else if (field.equalsIgnoreCase("DataName")) {
				sql = new StringBuilder().append("update ").append(setName)
						.append(" set case_name = ?")
						.append(" where project_id=?")
						.append(" and case_name = ?").toString();
				stmt = prepare(connection, sql, value, projectId, caseName);
				stmt.execute();
			}
			logger.info(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// The connection is closed here on every path, before the statement, so the caller
			// cannot use it after this call.
			try {
				connection.close();
			} catch (Exception ex) {
			}
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return flag;
	}

	/**
	 * Returns the assign values of type 0 rows in <setTable>_io for one set name. SQL errors are
	 * printed and the values read so far are returned.
	 */
	public Vector queryInputAssigns(String setTable, String setName,
			Connection connection, String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		try {
			String sql = new StringBuilder().append("select assign from ").append(setTable)
					.append("_io where project_id=?")
					.append(" and type=0 and set_name=?").toString();
			stmt = prepare(connection, sql, projectId, setName);
			rs = stmt.executeQuery();
			vector = new Vector();
			while (rs.next()) {
				vector.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return vector;
	}

	/**
	 * Session form: borrows a connection from the session, runs the lookup, and closes the
	 * connection even when the inner call has shown an error dialog.
	 */
	protected TestCaseNode findCaseSet(String node, String setValue,
			TestCaseNode cn, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return findCaseSet(node, setValue, cn, connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Session form of queryDependCases; the connection is closed afterwards.
	 */
	public List findDependCases(TestCaseNode tcn, String value,
			CaseRelation.DependMode type, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return queryDependCases(tcn, value, type, connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * getTestCaseSteps already closes the connection, so this is a second close. JDBC treats
	 * closing a closed connection as a no-op, and any exception is ignored in any case.
	 */
	public Vector getStepsForTestCase(TestCaseNode tcn, int type, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return getTestCaseSteps(tcn, type, connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Session form of loadStepsByIndex; the connection is closed afterwards.
	 */
	public Vector loadIoValues(TestCaseNode tcn, int type, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return loadStepsByIndex(tcn, type, connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Session form of loadIoDescriptions; the connection is closed afterwards.
	 */
	public Vector loadIoNames(TestCaseNode tcn, int type, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return loadIoDescriptions(tcn, type, connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Inserts all property rows in one transaction: auto-commit goes off, and the commit follows
	 * the last row. On an exception there is no commit or rollback here, and JDBC leaves the
	 * outcome of closing a connection with an open transaction to the driver.
	 */
	public void saveGroupArgsTx(TestCaseNode tcn, TestNode tn, String projectId)
			throws Exception {
		Connection connection = null;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			saveGroupArgs(tcn, tn, connection, projectId);
			connection.commit();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Wraps the connection form of insertArgumentsByName in the same transaction pattern as
	 * saveGroupArgsTx.
	 */
	protected void insertArgumentsByName(TestCaseNode tcn, String name,
			Vector vector_arg, String projectId) throws Exception {
		Connection connection = null;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			insertArgumentsByName(tcn, name, vector_arg, connection, projectId);
			connection.commit();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Session form of deleteArguments, with the same false result on any exception.
	 */
	public boolean deleteArguments(TestCaseNode tcn, String caseName, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return deleteIoByName(connection, tcn, caseName, projectId);
		} catch (Exception exs) {
			exs.printStackTrace();
			return false;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unlike the other Tx methods, this one leaves auto-commit as the session's connection has it.
	 * The delete and the inserts therefore commit together only if that connection is already in
	 * manual mode.
	 */
	public void updateGroupArgsTx(TestCaseNode tcn, String caseName,
			TestNode testNode, String projectId) throws Exception {
		Connection connection = null;
		try {
			connection = session.connection();
			deleteIoByName(connection, tcn, caseName, projectId);
			insertGroupArgs(connection, tcn, testNode, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Always deletes the group's type 4 rows and re-inserts them with the prefix; unlike the
	 * connection form, it has no plan_set branch.
	 */
	public void attachTestCases(TestCaseNode tcn, String caseName,
			Vector vector, String projectId) throws Exception {
		Connection connection = null;
		try {
			connection = session.connection();
			deleteIoByName(connection, tcn, caseName, projectId);
			insertArgumentsByValue(connection, tcn, caseName, vector, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	public void attachCaseVectorTx(TestCaseNode tcn, Vector vct, String projectId)
			throws Exception {
		// Each argument goes through the session form of addIoRowWithValue, which takes and closes
		// its own connection. Rows are thus written one connection at a time, and rows written
		// before a failure are not undone here.
		for (Argument map : (Vector<Argument>) vct) {
			addIoRowWithValue(tcn, map.getType(), map.getName(), map.getAssign(),
					map.getDescription(), (String) map.getValue(), projectId);
		}
	}

	/**
	 * loadArgumentsNotInRef already closes the connection, so the close here is a second one and
	 * its errors are ignored.
	 */
	public Vector loadArgumentsTx(TestCaseNode tcn, String key,
			String projectId) throws Exception {
		Connection connection = null;
		try {
			connection = session.connection();
			return loadArgumentsNotInRef(connection, tcn, key, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses the session passed in rather than the field. A SQLException leaves the empty vector as
	 * the result.
	 */
	public Vector loadArgumentsNotInRef(Session session, TestCaseNode tcn,
			String key, String projectId) throws Exception {
		Vector v = new Vector();
		Connection connection = session.connection();
		try {
			v = loadArgumentsNotInRef(connection, tcn, key, projectId);
		} catch (SQLException sqe) {
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
		return v;
	}

	public void insertIoTx(TestCaseNode tcn, int type, String name,
			String assign, String description, String projectId) throws Exception {
	}

	/**
	 * Session form: one connection per row, with no change to auto-commit.
	 */
	public void addIoRowWithValue(TestCaseNode tcn, int type, String name,
			String assign, String description, String value, String projectId)
			throws Exception {
		Connection connection = null;
		try {
			connection = session.connection();
			insertIoRow(connection, tcn, type, name, assign, description, value, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Session form of queryAssignsByName; the connection is closed afterwards.
	 */
	public Vector queryAssignsTx(TestCaseNode tn, int type,
			String caseName, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return queryAssignsByName(tn, type, caseName, connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs the delete with auto-commit off, then commits. If the delete throws, nothing is
	 * committed here and the exception propagates after the close.
	 */
	public boolean deleteIoRows(TestCaseNode tn, int type, String name,
			String assign, String projectId) throws Exception {
		Connection connection = null;
		boolean result;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			result = deleteIoRows(tn, type, name, assign, connection, projectId);
			connection.commit();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public abstract Map loadTestPlan(String projectId) throws Exception;

	public abstract Vector filterTestCases(Vector vectorInformation, String projectId);

	public abstract Vector filterTestPlans(Vector vectorInformation, String key,
			Connection connection, String projectId);

	public abstract boolean isTestPlanNameTaken(String testPlanName, String projectId)
			throws Exception;

	/**
	 * Checks the group name through isStepValid with targetType 1.
	 */
	public boolean isGroupValid(String groupName, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return isStepValid(groupName, 1, connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A SQLException from switching auto-commit or committing gives false. Failures inside
	 * deleteGroup are already reflected in its own result.
	 */
	public boolean deleteGroup(String groupName, String projectId) {
		Connection connection = null;
		boolean flag;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = deleteGroup(groupName, connection, projectId);
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Transaction form of renameGroup; a SQLException from switching auto-commit or committing
	 * gives false.
	 */
	public boolean renameGroupTx(String oldName, String newName,
			String projectId) {
		Connection connection = null;
		boolean flag;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = this.renameGroup(oldName, newName, connection, projectId);
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	public abstract void addTestPlan(String s, String s1, String s2,
			String projectId) throws Exception;

	/**
	 * A SQLException from switching auto-commit or committing rolls back before the close. A false
	 * result from deleteCaseSet is still followed by the commit.
	 */
	public boolean deleteCaseSetTx(String groupName, String targetName,
			String projectId) {
		Connection connection = null;
		boolean flag;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = deleteCaseSet(groupName, targetName, connection, projectId);
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
			try {
				connection.rollback();
			} catch (Exception rle) {
			}
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * The inner result is ignored, and true is returned unless an exception propagates.
	 */
	public boolean isTestCaseLinked(String groupName, String oldName,
			String newName, String projectId) throws Exception {
		Connection connection = null;
		boolean flag = true;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			isTestCaseLinked(groupName, oldName, newName, connection, projectId);
			connection.commit();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Transaction form of moveCasesToGroup. On an exception nothing is committed here and the
	 * exception propagates.
	 */
	public boolean moveCasesTx(String oldName, String newName,
			String projectId) throws Exception {
		Connection connection = null;
		boolean flag;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = moveCasesToGroup(oldName, newName, connection, projectId);
			connection.commit();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Transaction form of updateGroupDescription; exceptions propagate after the close.
	 */
	public boolean updateGroupDescriptionTx(String groupName, String description,
			String projectId) throws Exception {
		Connection connection = null;
		boolean flag;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = updateGroupDescription(groupName, description, connection, projectId);
			connection.commit();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Transaction form of isRequirementLinked; exceptions propagate after the close.
	 */
	public boolean isRequirementLinked(String groupName, String targetName,
			String description, String projectId) throws Exception {
		Connection connection = null;
		boolean flag;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = isRequirementLinked(groupName, targetName, description, connection, projectId);
			connection.commit();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Transaction form of isSuiteEmpty, with the same mapping of names to group and row. A failed
	 * close is printed.
	 */
	public boolean isSuiteEmpty(String oldName, String newName, String newGroup,
			String projectId) throws Exception {
		Connection connection = null;
		boolean flag;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = isSuiteEmpty(oldName, newName, newGroup, connection, projectId);
			connection.commit();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Transaction form of updateTableName; a SQLException from switching auto-commit or committing
	 * gives false.
	 */
	public boolean updateTableNameTx(String o, String n, String table_name,
			String projectId) {
		Connection connection = null;
		boolean flag;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = updateTableName(o, n, table_name, connection, projectId);
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Session form of listNames; the connection is closed afterwards.
	 */
	public String[] queryNames(String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return listNames(connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Session form of listTestPlans; the connection is closed only if it was obtained.
	 */
	public Vector listTestPlans(String projectId) throws Exception {
		Connection connection = null;
		try {
			connection = session.connection();
			return listTestPlans(connection, projectId);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Session form of hasRequirement; the connection is closed afterwards.
	 */
	public boolean hasRequirement(String targetName, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return hasRequirement(targetName, connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * deleteDependsFor catches its own exceptions and rolls back, so the commit here normally runs
	 * even after a failed delete. Only exceptions from the connection calls made here reach this
	 * rollback.
	 */
	public boolean deleteDependsFor(TestCaseNode tcn, TestNode tn, String projectId) {
		Connection connection = null;
		boolean result = false;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			result = deleteDependsFor(tcn, tn, connection, projectId);
			connection.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (Exception rle) {
			}
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Rolls back and rethrows on any exception. updateCaseField closes the connection itself, so
	 * the close here is a second one.
	 */
	public boolean updateCaseField(TestCaseNode tcn, String caseName, String field,
			String value, String projectId) throws Exception {
		Connection connection = null;
		boolean result;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			result = updateCaseField(tcn, caseName, field, value, connection, projectId);
			connection.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (Exception rle) {
			}
			throw e;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Session form of queryInputAssigns; the Vector is returned as a List.
	 */
	public List queryAssignList(String setTable, String setName, String projectId) {
		Connection connection = null;
		try {
			connection = session.connection();
			return queryInputAssigns(setTable, setName, connection, projectId);
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean caseNameExists(TestCaseNode tcn, String caseName, String oldName,
			Connection connection, String projectId) throws Exception {
		// Uses tableName with _set appended, not the node's set name. True when another case of
		// set tcn.getKey() already has caseName; when caseName equals oldName the query can find
		// nothing.
		String setTable = new StringBuilder().append(tableName).append("_set").toString();
		String sql = new StringBuilder().append("select * from ").append(setTable)
				.append(" where case_Name=? and case_Name<>? and project_Id = ? and set_Name=?").toString();
		PreparedStatement stmt = connection.prepareStatement(sql);
		stmt.setString(1, caseName);
		stmt.setString(2, oldName);
		stmt.setString(3, projectId);
		stmt.setString(4, tcn.getKey());
		logger.info(sql);
		if (!stmt.executeQuery().next())
			return false;
		return true;
	}

	/**
	 * Lists the case names of the first set that also occur in the second set,
	 * separated by '、'.
	 */
	public String joinCaseNames(String setName, String otherSetName,
			Connection connection, String projectId) throws Exception {
		// The outer query takes rows of otherSetName and keeps those whose name also appears in
		// setName, so a name listed twice in otherSetName is joined twice. Example: if set one
		// holds A and B and set two holds B and C, the result is B. The trailing separator is
		// removed, and no match gives an empty string.
		StringBuffer names = new StringBuffer();
		String setTable = new StringBuilder().append(tableName).append("_set").toString();
		StringBuffer sql = new StringBuffer();
		sql.append("select case_name from ").append(setTable)
				.append(" where case_Name in (select case_Name from ")
				.append(setTable).append(" where  project_Id = ? and set_Name=?)")
				.append(" and project_Id = ? and set_Name=?");
		PreparedStatement stmt = connection.prepareStatement(sql.toString());
		stmt.setString(1, projectId);
		stmt.setString(2, setName);
		stmt.setString(3, projectId);
		stmt.setString(4, otherSetName);
		logger.info(sql.toString());
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
			names.append(rs.getString(1)).append("、");
		}
		if (names.length() > 0) {
			names.deleteCharAt(names.length() - 1);
		}
		return names.toString();
	}

	/**
	 * For type 3 both names have the form name*assign.
	 */
	public boolean ioNameExists(TestCaseNode tcn, String name, String oldName,
			int type, Connection connection, String projectId) throws Exception {
		// For types 0 and 1 the check covers both types, so the two share one name space here.
		// Every other type except 3 is checked against type 2 rows only. Each form excludes rows
		// named oldName.
		String stbl = new StringBuilder().append(tcn.getSetName()).append("_io").toString();
		ResultSet rs;
		if (3 != type) {
			String sql;
			if (type != 0 && 1 != type) {
				sql = new StringBuilder().append("select name from ").append(stbl)
						.append(" where name=? and type=").append(2)
						.append(" and project_Id = ? and set_Name=?  and name<>?").toString();
			} else {
				sql = new StringBuilder().append("select name from ").append(stbl)
						.append(" where name=? and type in (").append(0).append(",").append(1)
						.append(") and project_Id = ? and set_Name=?  and name<>?").toString();
			}
			PreparedStatement stmt = connection.prepareStatement(sql);
			stmt.setString(1, name);
			stmt.setString(2, projectId);
			stmt.setString(3, tcn.getKey());
			stmt.setString(4, oldName);
			logger.info(sql);
			rs = stmt.executeQuery();
		} else {
			// A blank oldName leaves both old parts empty, so only rows with an empty name or
			// assign are excluded. Example: x*y splits into name x and assign y, and a row counts
			// only if both its parts differ from the old ones. A name without * makes substring
			// throw StringIndexOutOfBoundsException.
			String oldPart = "";
			String oldAssign = "";
			if (oldName != null && !"".equals(oldName)) {
				oldPart = oldName.substring(0, oldName.indexOf("*"));
				oldAssign = oldName.substring(oldName.indexOf("*") + 1, oldName.length());
			}
			String sql = new StringBuilder().append("select name from ").append(stbl)
					.append(" where name=? and assign=? and type=? and project_Id = ? and set_Name=?  and name<>? and assign<>?")
					.toString();
			PreparedStatement stmt = connection.prepareStatement(sql);
			stmt.setString(1, name.substring(0, name.indexOf("*")));
			stmt.setString(2, name.substring(name.indexOf("*") + 1, name.length()));
			stmt.setInt(3, type);
			stmt.setString(4, projectId);
			stmt.setString(5, tcn.getKey());
			stmt.setString(6, oldPart);
			stmt.setString(7, oldAssign);
			logger.info(sql);
			rs = stmt.executeQuery();
		}
		if (!rs.next())
			return false;
		return true;
	}

	/**
	 * Returns the table_Name of the first row matching the group and name, or null when none
	 * matches. The connection stays open.
	 */
	public String queryTableName(String groupName, String name,
			Connection connection, String projectId) throws SQLException {
		String sql = new StringBuilder().append("select table_Name from ").append(tableName)
				.append(" where group_Name = ?")
				.append(" and name = ?")
				.append(" and project_id = ?").toString();
		ResultSet rs = null;
		PreparedStatement stmt = prepare(connection, sql, groupName, name, projectId);
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			return rs.getString(1);
		} finally {
			rs.close();
			stmt.close();
		}
	}

	/**
	 * Lists the case names of set tcn.getKey() from the node's set table, in the order the
	 * database returns them. The connection stays open.
	 */
	public List listCaseNames(TestCaseNode tcn, Connection connection,
			String projectId) throws SQLException {
		List list = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String setName = tcn.getSetName();
			String sql = new StringBuilder().append("select case_name from ").append(setName)
					.append(" where project_Id=?")
					.append(" and set_Name=?").toString();
			stmt = prepare(connection, sql, projectId, tcn.getKey());
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		} finally {
			rs.close();
			stmt.close();
		}
	}

	/**
	 * Deletes the dependencies on the given cases, whose names are separated
	 * by '~', and then the cases themselves.
	 */
	public void deleteDependsByNames(TestCaseNode tcn, String names,
			Connection connection, String projectId) throws SQLException {
		// One marker per name keeps the IN list and the bindings the same length. Example: a~b
		// gives depend in (?,?) and binds the project, a, b and the key. String.split drops
		// trailing empty parts, so a~b~ still gives two names. Each name then goes through
		// deleteDependsFor on a fresh node, which rolls back the connection if its own deletes
		// fail.
		String depend_set = new StringBuilder().append(tcn.getSetName()).append("_dep").toString();
		StringBuffer sb = new StringBuffer();
		String[] nameArray = names.split("~");
		List nodes = new ArrayList();
		sb.append("delete from ").append(depend_set).append(" where project_id=?")
				.append(" and depend in (");
		for (int i = 0; i < nameArray.length; i++) {
			if (i == nameArray.length - 1)
				sb.append("?");
			else
				sb.append("?,");
		}
		sb.append(") and set_name = ?");
		PreparedStatement stmt = connection.prepareStatement(sb.toString());
		stmt.setString(1, projectId);
		for (int i = 0; i < nameArray.length; i++) {
			stmt.setString(i + 2, nameArray[i]);
			TestNode node = new TestCaseNode();
			node.setName(nameArray[i]);
			nodes.add(node);
		}
		stmt.setString(nameArray.length + 2, tcn.getKey());
		logger.info(sb);
		stmt.execute();
		stmt.close();
		for (TestNode node : (List<TestNode>) nodes) {
			deleteDependsFor(tcn, node, connection, projectId);
		}
	}

	public void addRefresh(String target, String dependObj, String dependName,
			int objType, Connection connection, String projectId) throws SQLException {
		// pk_id comes from idGenerator for this table and project. Rows start with update_mode 0,
		// and loadRefreshModes reads only rows above 0, so a new row stays out of that map until
		// deleteRefreshRows raises its mode.
		int pkId = idGenerator.countRows("tc_depends_refresh", projectId, connection);
		String sql = "insert into tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,?,?)";
		logger.info(sql);
		PreparedStatement stmt = connection.prepareStatement(sql);
		stmt.setInt(1, pkId);
		stmt.setInt(2, Integer.parseInt(projectId));
		stmt.setString(3, target);
		stmt.setString(4, dependObj);
		stmt.setInt(5, objType);
		stmt.setInt(6, 0);
		stmt.setString(7, dependName);
		stmt.execute();
		stmt.close();
	}

	public void addRefreshRows(String target, List cases, int objType,
			Connection connection, int projectId) throws SQLException {
		PreparedStatement stmt = null;
		// One id is obtained for the whole batch from the case count, and each row takes the next
		// number: pkId, pkId+1 and so on. Each list element must be an Allcase; its table name
		// becomes depend_obj and its case name becomes depend_name.
		int pkId = idGenerator.findRowAt("tc_depends_refresh", cases.size(), projectId, connection);
		try {
			String sql = "insert into tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,?,?)";
			logger.debug(sql);
			int count = 0;
			stmt = connection.prepareStatement(sql);
			for (Allcase allcase : (List<Allcase>) cases) {
				stmt.setInt(1, pkId++);
				stmt.setInt(2, projectId);
				stmt.setString(3, target);
				stmt.setString(4, allcase.getTableName());
				stmt.setInt(5, objType);
				stmt.setInt(6, 0);
				stmt.setString(7, allcase.getCaseName());
				stmt.addBatch();
				count++;
				// the batch is sent every 30 rows
				if (count % 30 == 0)
					stmt.executeBatch();
			}
			// Sends the rows left after the last full group of 30: 65 cases go out as 30, 30 and
			// 5, and with an exact multiple this final batch is empty.
			stmt.executeBatch();
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Sets the update mode of the refresh rows; empty filters are left out.
	 */
	public void deleteRefreshRows(String target, String dependObj, String dependName,
			int updateMode, int objType, Statement stmt, String projectId) throws SQLException {
		// Only stmt's connection is used. Markers are added in the same order as params, so the
		// bindings follow whichever filters were kept. Example: an empty target, dependObj T and
		// an empty dependName give one marker bound to T. A null filter is not the empty string,
		// so it adds a condition bound to SQL NULL, which matches no row.
		StringBuffer sb = new StringBuffer();
		List<String> params = new ArrayList<String>();
		sb.append("update tc_depends_refresh set update_mode =").append(updateMode)
				.append(" where project_Id =").append(Integer.parseInt(projectId))
				.append(" and obj_type=").append(objType);
		if (!"".equals(target)) {
			sb.append(" and target_obj=?");
			params.add(target);
		}
		if (!"".equals(dependObj)) {
			sb.append(" and depend_obj=?");
			params.add(dependObj);
		}
		if (!"".equals(dependName)) {
			sb.append(" and depend_name=?");
			params.add(dependName);
		}
		logger.info(sb);
		PreparedStatement update = prepare(stmt.getConnection(), sb.toString(),
				params.toArray(new String[params.size()]));
		try {
			update.executeUpdate();
		} finally {
			update.close();
		}
	}

	public void deleteRefresh(String target, String dependName, String dependObj,
			int objType, Connection connection, String projectId) throws SQLException {
		StringBuffer sb = new StringBuffer();
		// Parameters arrive as dependName, then dependObj, but the SQL adds depend_obj first, and
		// the bindings follow the SQL order. Example: deleteRefresh(t, "", o, 4, c, p) binds t, p,
		// 4 and o. An empty string skips its filter.
		sb.append("delete from tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ?");
		if (!"".equals(dependObj))
			sb.append(" and depend_obj=?");
		if (!"".equals(dependName))
			sb.append(" and depend_name = ?");
		logger.info(sb);
		int k = 1;
		PreparedStatement stmt = connection.prepareStatement(sb.toString());
		stmt.setString(k++, target);
		stmt.setInt(k++, Integer.parseInt(projectId));
		stmt.setInt(k++, objType);
		if (!"".equals(dependObj))
			stmt.setString(k++, dependObj);
		if (!"".equals(dependName))
			stmt.setString(k++, dependName);
		stmt.execute();
		stmt.close();
	}

	/**
	 * Maps depend_obj followed by depend_name to the pending update mode.
	 */
	public Map loadRefreshModes(String target, int objType, Connection connection,
			String projectId) throws SQLException {
		// Only rows with update_mode above 0 count. The key joins depend_obj and depend_name with
		// no separator, so ab plus c and a plus bc both give abc, and the later row wins. A null
		// in either column makes concat throw NullPointerException. Values are the mode as an
		// Integer.
		Map map = new HashMap();
		PreparedStatement stmt = connection.prepareStatement("select distinct depend_obj,update_mode,depend_name from tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ? and update_mode>0");
		stmt.setString(1, target);
		stmt.setInt(2, Integer.parseInt(projectId));
		stmt.setInt(3, objType);
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
			map.put(rs.getString(1).concat(rs.getString(3)), rs.getInt(2));
		}
		rs.close();
		stmt.close();
		return map;
	}
}
