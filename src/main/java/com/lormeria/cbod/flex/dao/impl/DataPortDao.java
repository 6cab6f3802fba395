/*
 * Reads and writes data-port tables in a per-project schema through plain JDBC, on connections
 * taken from Hibernate sessions. The tables are a tc_dataport header row, its columns in
 * tc_dp_columns, value rows in tc_dp_values with one valueN column per column sequence, bindings
 * in tc_dp_req_relation, and links from value rows to run cases in tc_dp_values_cases. Each table
 * name is prefixed with the schema that describe returns for the project. Public methods open
 * their own session and close it through closeResources in finally, and most writers commit once
 * at the end. Private helpers take the caller's connection or statement, so their work joins the
 * caller's transaction.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.model.ColumnDef;
import com.ralrivo.tc.model.ReportModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.DataPortValue;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.lormeria.cbod.flex.api.ModelDataService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jfree.util.Log;

public class DataPortDao extends TestDataQueryDao implements ModelDataService {
	/**
	 * Most error paths log through this logger. storeRecords, insertValues and removeRecords log
	 * through the static Log helper instead.
	 */
	Logger logger = Logger.getLogger(DataPortDao.class);

	/**
	 * Replaces the unused rows of data port id with items in one transaction. Rows with is_used 0
	 * are deleted first, then items are inserted. Rows already marked used stay in place.
	 * recordCount is passed on but insertValues does not read it.
	 */
	public void storeRecords(int id, int recordCount, int projectId, List items) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();

			// Auto-commit is off so the delete and the insert commit together. Nothing here rolls
			// back on failure.
			conn.setAutoCommit(false);
			deleteValues(projectId, id, 0, conn);
			insertValues(id, recordCount, projectId, items, conn);
			conn.commit();
		} catch (SQLException se) {
			Log.error(se.getMessage());
			throw se;
		} finally {
			closeResources(null, null, conn, session);
		}
	}

	/**
	 * Builds one parameterised insert from the first row and reuses it for every row, so every row
	 * must hold the same number of DataPortValue objects in the same column order. For example, a
	 * first row with column sequences 1 and 3 gives "insert into S.tc_dp_values
	 * (fk_dp_id,projectId,row_index,is_used,value1,value3) values (?,?,?,?,?,?)". An empty or null
	 * list returns before anything is prepared.
	 */
	private void insertValues(int id, int recordCount, int projectId, List items, Connection conn) throws SQLException {
		if (items == null || items.size() == 0)
			return;

		String schema = describe(projectId);
		PreparedStatement pstmt = null;
		try {
			int i = 0;
			// Only the first row decides the valueN column list. A later row holding more values
			// than that would bind parameters past the end of the statement.
			List item = (List) items.get(0);

			StringBuffer sql = new StringBuffer();

			sql.append(new StringBuilder().append("insert into ").append(schema).append(
					".tc_dp_values (fk_dp_id,projectId,row_index,is_used").toString());

			StringBuffer value = new StringBuffer().append("?,?,?,?");
			for (DataPortValue dp : (List<DataPortValue>) item) {
				sql.append(",value").append(dp.getColumnSeq());
				value.append(",?");
			}
			sql.append(") values (").append(value).append(")");
			pstmt = conn.prepareStatement(sql.toString());

			for (List list : (List<List>) items) {
				int index = 1;
				pstmt.setInt(index++, id);
				pstmt.setInt(index++, projectId);
				// row_index and is_used are both written as 0, so each new row starts as unused.
				pstmt.setInt(index++, 0);
				pstmt.setInt(index++, 0);

				for (int idx = 0; idx < list.size(); ++idx) {
					DataPortValue dp = (DataPortValue) list.get(idx);
					pstmt.setString(index++, dp.getValue());
				}

				pstmt.addBatch();
				++i;
				// Flushes every 30 rows to bound the batch size. With 65 rows, batches run at 30
				// and 60, and the final executeBatch sends the remaining 5.
				if (i % 30 == 0)
					pstmt.executeBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, null, null);
		}
	}

	/**
	 * Deletes the value rows of one data port whose is_used equals isUsed exactly, on the caller's
	 * connection. It does not commit, so the caller decides when the delete takes effect.
	 */
	private void deleteValues(int projectId, int id, int isUsed, Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(new StringBuilder().append("delete from ").append(schema).append(
					".tc_dp_values where fk_dp_id = ? and projectId=? and is_used=?").toString());

			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, isUsed);
			pstmt.execute();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, null, null);
		}
	}

	/**
	 * Runs deleteValues in its own transaction for one is_used state. For example, isUsed 0
	 * removes only the rows that no case has taken yet.
	 */
	public void removeValues(int projectId, int id, int isUsed) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			deleteValues(projectId, id, isUsed, conn);
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, stmt, conn, session);
		}
	}

	/**
	 * Appends items as new unused rows without deleting any existing rows. It commits only if the
	 * whole batch succeeds.
	 */
	public void removeRecords(int id, int projectId, List items) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();

			conn.setAutoCommit(false);
			insertValues(id, 1, projectId, items, conn);
			conn.commit();
		} catch (SQLException se) {
			Log.error(se.getMessage());
			throw se;
		} finally {
			closeResources(null, null, conn, session);
		}
	}

	/**
	 * Returns the binding rows of data port id as maps. Case bindings (type 0, joined to allcase)
	 * come first, then scene bindings (type 1, joined to tc_req_scene). Both queries share one
	 * Statement.
	 */
	public List listRecords(int id, int projectId) throws SQLException {
		List result = new ArrayList();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			String schema = describe(projectId);

			session = openSession();
			conn = session.connection();

			stmt = conn.createStatement();
			queryRelationRows(0, id, projectId, new StringBuilder().append(schema).append(".allcase").toString(),
					result, stmt);
			queryRelationRows(1, id, projectId, new StringBuilder().append(schema).append(".tc_req_scene")
					.toString(), result, stmt);
		} finally {
			closeResources(null, stmt, conn, session);
		}

		return result;
	}

	/**
	 * Lists the tc_dp_req_relation rows of one binding type for a data port, left-joined to
	 * foreignTable on fk_id and project. Because of the left join, a binding with no matching
	 * target still appears. JDBC getInt turns the missing sa.pk_id into 0 under scene_case_id.
	 */
	private void queryRelationRows(int type, int id, int projectId, String foreignTable, List result, Statement stmt)
			throws SQLException {
		String schemaName = describe(projectId);
		StringBuffer sql = new StringBuffer();
		ResultSet rs = null;
		try {
			sql.append(new StringBuilder().append("select dp.pk_id,req_id,fk_dp_id,req_name,dp.scene_name,")
					.append("para_name,cols_name,check_mode,bind_desc,type,fk_id,sa.pk_id ").toString());
			sql.append(new StringBuilder().append(" from ").append(schemaName).append(".tc_dp_req_relation dp")
					.toString());
			sql.append(new StringBuilder().append(" left join ").append(foreignTable).append(" sa ").toString());

			sql.append(" on dp.fk_id = sa.pk_id and dp.project_id = sa.project_id");
			// id, projectId and type are ints concatenated into the text, so no parameters are
			// bound.
			sql.append(" where fk_dp_id=").append(id);
			sql.append(" and dp.project_id=").append(projectId);
			sql.append(new StringBuilder().append(" and type=").append(type).toString());

			logger.info(sql.toString());
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				// The map keys differ from the column names in places: fk_dp_id becomes dpId,
				// bind_desc becomes desc, and sa.pk_id becomes scene_case_id.
				Map m = new HashMap(12);
				m.put("pk_id", Integer.valueOf(rs.getInt("dp.pk_id")));
				m.put("req_id", Integer.valueOf(rs.getInt("req_id")));
				m.put("dpId", Integer.valueOf(rs.getInt("fk_dp_id")));
				m.put("req_name", rs.getString("req_name"));
				m.put("scene_name", rs.getString("scene_name"));
				m.put("para_name", rs.getString("para_name"));
				m.put("cols_name", rs.getString("cols_name"));
				m.put("check_mode", Integer.valueOf(rs.getInt("check_mode")));
				m.put("desc", rs.getString("bind_desc"));
				m.put("type", Integer.valueOf(rs.getInt("type")));
				m.put("fk_id", Integer.valueOf(rs.getInt("fk_id")));
				m.put("scene_case_id", Integer.valueOf(rs.getInt("sa.pk_id")));
				result.add(m);
			}
		} finally {
			rs.close();
		}
	}

	/**
	 * Updates one binding row with values taken from ColumnDef fields. The mapping is alias to
	 * bind_desc, label to user_name, unit to binding_date, tip to cols_name, minValue to
	 * check_mode, and width selects the row by pk_id.
	 */
	public void saveEntry(ColumnDef columnDef, Integer projectId) throws SQLException {
		String schema = describe(projectId);

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();

			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder().append("update ").append(schema).append(".tc_dp_req_relation").toString());

			sql.append(" set bind_desc=?,user_name=?,binding_date=?,");
			sql.append(" cols_name=?, check_mode=?");
			sql.append(" where pk_id =?");
			pstmt = conn.prepareStatement(sql.toString());

			pstmt.setString(1, columnDef.getAlias());
			pstmt.setString(2, columnDef.getLabel());
			pstmt.setString(3, columnDef.getUnit());
			pstmt.setString(4, columnDef.getTip());
			pstmt.setInt(5, columnDef.getMinValue());
			pstmt.setInt(6, columnDef.getWidth());

			logger.info(new StringBuilder().append("sqlStr:").append(sql).toString());
			pstmt.execute();

			conn.commit();
		} catch (SQLException se) {
			// conn is still null if openSession or connection() failed, so this rollback assumes
			// the connection was obtained.
			conn.rollback();
			se.printStackTrace();
			throw se;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
	}

	/**
	 * Returns the pk_id of the allcase row whose table_name equals relation, not a count. When no
	 * row matches it returns 0. If several rows match, only the first row the database returns is
	 * used.
	 */
	public int countByName(String relation, int projectId) throws SQLException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;
		try {
			String schema = describe(projectId);
			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder().append("select a.pk_id from ").append(schema).append(
					".allcase as a  where a.PROJECT_ID=").append(projectId).append(" and a.table_name=?").toString();

			logger.info(sql);
			st = conn.prepareStatement(sql);
			st.setString(1, relation);
			rs = st.executeQuery();

			int i = 0;

			if (rs.next()) {
				i = rs.getInt(1);
			}

			return i;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(rs, st, conn, session);
		}
	}

	/**
	 * Returns true without writing anything when relationExists finds the same binding. Otherwise
	 * it inserts the binding through insertRelations on the same connection, commits and returns
	 * false. When visible is 1, the requirement id and name of the scene whose pk_id equals the
	 * sequence are first copied into the ColumnDef's height and format, so the inserted relation
	 * carries them.
	 */
	public boolean hasEntry(ColumnDef columnDef, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String schema = describe(projectId);
			session = openSession();
			conn = session.connection();

			boolean repeat = relationExists(columnDef, conn, Integer.valueOf(projectId));
			if (repeat) {
				return repeat;
			}

			if (columnDef.getVisible() == 1) {
				ps = conn.prepareStatement(new StringBuilder()
						.append("select rqid,name,scene_name from ")
						.append(schema)
						.append(".requirement r inner join ")
						.append(schema)
						.append(
								".tc_req_scene trs on r.rqid = trs.fk_req_id and r.project_id=trs.project_id where trs.project_id=? and trs.pk_id=?")
						.toString());

				ps.setInt(1, projectId);
				ps.setInt(2, columnDef.getSequence());

				rs = ps.executeQuery();
				// If the join yields several rows, the last row's values are the ones kept.
				while (rs.next()) {
					columnDef.setHeight(rs.getInt("rqid"));
					columnDef.setFormat(rs.getString("name"));
				}
			}

			List datePorts = new ArrayList(1);
			datePorts.add(columnDef);
			insertRelations(datePorts, projectId, conn);
			conn.commit();
		} catch (SQLException se) {
			logger.error(se.getMessage());
			conn.rollback();
			throw se;
		} finally {
			closeResources(rs, ps, conn, session);
		}

		return false;
	}

	/**
	 * Checks for a duplicate binding by fk_id (sequence), project_id (maxValue), check_mode
	 * (minValue) and para_name (groupName). The projectId argument only selects the schema,
	 * because the project filter comes from maxValue. It runs on the caller's connection and
	 * leaves that connection open.
	 */
	public boolean relationExists(ColumnDef columnDef, Connection conn, Integer projectId) throws SQLException {
		boolean repeat = false;
		PreparedStatement st = null;
		ResultSet rs = null;
		String schema = describe(projectId);
		StringBuffer sql = new StringBuffer()
				.append(new StringBuilder().append("select pk_Id from ").append(schema)
						.append(".tc_dp_req_relation").toString()).append(" where fk_id=").append(
						columnDef.getSequence()).append(" and project_id=").append(columnDef.getMaxValue()).append(
						" and check_mode=").append(columnDef.getMinValue()).append(" and para_name=?");
		try {
			st = conn.prepareStatement(sql.toString());
			st.setString(1, columnDef.getGroupName());
			rs = st.executeQuery();
			if (rs.next()) {
				repeat = true;
			}
		} finally {
			closeResources(rs, st, null, null);
		}
		return repeat;
	}

	/**
	 * Lists the scenes of requirement reqId as ReqScene objects holding pk_id and scene_name. It
	 * returns an empty list, never null, when there are none.
	 */
	public List listEntriesByUser(Integer projectId, int reqId) throws SQLException {
		Session session = null;
		Connection conn = null;
		String schema = describe(projectId);
		List result = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();

			ps = conn.prepareStatement(new StringBuilder().append("select pk_id,scene_name from ").append(schema)
					.append(".tc_req_scene where project_id= ? and fk_req_id=?").toString());
			ps.setInt(1, projectId.intValue());
			ps.setInt(2, reqId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ReqScene scene = new ReqScene();
				scene.setPkId(rs.getInt(1));
				scene.setName(rs.getString(2));
				result.add(scene);
			}
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return result;
	}

	/**
	 * index 0 reads case parameters from allcase_set_io, matching set_name to caseId. Any other
	 * index reads scene parameters from tc_scene_set_io, matching fk_scene_id to id, and caseId is
	 * then not bound. set filters on type and also becomes each Argument's first constructor
	 * value. The result is null, not empty, when no row matches.
	 */
	public List queryEntries(int projectId, int id, String caseId, int set, int index) throws SQLException {
		List result = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String schema = describe(projectId);
			session = openSession();
			conn = session.connection();
			String tableName = null;
			if (index == 0)
				tableName = new StringBuilder().append(schema).append(".allcase_set_io").toString();
			else {
				tableName = new StringBuilder().append(schema).append(".tc_scene_set_io").toString();
			}
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder().append("select distinct name,value,description,assign from ").append(
					tableName).toString());

			sql.append(" where project_id=").append(projectId).append(" and type=").append(set);
			if (index == 0) {
				sql.append(" and set_name = ?");
			} else {
				sql.append(" and fk_scene_id = ").append(id);
			}
			logger.info(sql);
			ps = conn.prepareStatement(sql.toString());
			if (index == 0) {
				ps.setString(1, caseId);
			}
			rs = ps.executeQuery();

			while (rs.next()) {
				if (result == null) {
					result = new ArrayList();
				}

				Argument argument = new Argument(set, rs.getString("name"));
				argument.setAssign(rs.getString("assign"));
				argument.setDesc(rs.getString("description"));
				argument.setValue(rs.getString("value"));
				result.add(argument);
			}
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return result;
	}

	/**
	 * Deletes binding rows by primary key in a single batch and commits. On failure it rolls back,
	 * logs the SQL and rethrows.
	 */
	public void deleteEntries(List ids, Integer projectId) throws SQLException {
		String schema = describe(projectId);

		Session session = null;
		Connection conn = null;
		String sqlStr = new StringBuilder().append("delete from ").append(schema).append(
				".tc_dp_req_relation where pk_id=?").toString();

		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();

			ps = conn.prepareStatement(sqlStr);
			for (Integer id : (List<Integer>) ids) {
				ps.setInt(1, id.intValue());
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException se) {
			conn.rollback();
			logger.info(new StringBuilder().append("Sql:").append(sqlStr).toString());
			throw se;
		} finally {
			closeResources(null, ps, conn, session);
		}
	}

	/**
	 * vistsed 0 keeps only unused rows and 1 keeps only rows used at least once. Any other value
	 * adds no is_used filter, and the trailing "and" is added only in the first two cases, so the
	 * where clause stays valid. Each result row is a list of strings: the valueN columns in dports
	 * order, then pk_id, then is_used. For dports with sequences 2 and 5 a row is [value2, value5,
	 * pk_id, is_used]. The result is null when nothing matches.
	 */
	public List filterEntries(int vistsed, int id, int projectId, List dports) throws SQLException {
		String schema = describe(projectId);
		List result = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT pk_id,is_used");

		int i = 0;
		int size = dports.size();
		for (DataPortColumn dp : (List<DataPortColumn>) dports) {
			sql.append(",value").append(dp.getColumnSeq());
		}
		sql.append(new StringBuilder().append(" FROM ").append(schema).append(".tc_dp_values where").toString());

		if (vistsed == 0)
			sql.append(" is_used = 0 and");
		else if (vistsed == 1) {
			sql.append("  is_used > 0 and");
		}
		sql.append(" projectId = ? and fk_dp_Id = ?");
		try {
			session = openSession();
			conn = session.connection();

			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, id);
			rs = ps.executeQuery();
			while (rs.next()) {
				List items = new ArrayList();
				for (i = 1; i <= size; ++i) {
					// The column label is rebuilt from the same DataPortColumn sequence used in
					// the select list, so the order always matches dports.
					items.add(rs.getString(
							new StringBuilder().append("value").append(((DataPortColumn) dports.get(i - 1))
									.getColumnSeq()).toString()));
				}

				items.add(rs.getString("pk_id"));
				items.add(rs.getString("is_used"));
				if (result == null) {
					result = new ArrayList();
				}
				result.add(items);
			}
		} catch (SQLException se) {
			logger.info(new StringBuilder().append("Sql:").append(sql.toString()).toString());
			throw se;
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return result;
	}

	/**
	 * Delegates the search to queryDataValues on a fresh connection and casts its result to List.
	 * Exceptions pass through unchanged.
	 */
	public List searchEntries(String key, int projectId, int isUsed, List dports) throws SQLException {
		Object result = null;
		Session session = null;
		Connection conn = null;

		try {
			session = openSession();
			conn = session.connection();

			result = queryDataValues(key, projectId, isUsed, dports, conn);
		} catch (SQLException se) {
			throw se;
		} finally {
			closeResources(null, null, conn, session);
		}

		return (List) result;
	}

	/**
	 * Lists the columns of a data port as DataPortColumn objects holding name and sequence. The
	 * result is null, not empty, when the port has no columns, and no order is requested from the
	 * database.
	 */
	public List listEntriesRange(int id, int projectId) throws SQLException {
		String schema = describe(projectId);

		List dports = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder().append("SELECT column_Seq,column_name FROM ").append(schema).append(
				".tc_dp_columns where projectId = ? and fk_dp_Id = ?").toString();

		try {
			session = openSession();
			conn = session.connection();

			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, id);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (dports == null) {
					dports = new ArrayList();
				}
				DataPortColumn dp = new DataPortColumn();
				dp.setColumnName(rs.getString(2));
				dp.setColumnSeq(rs.getInt(1));
				dports.add(dp);
			}
		} catch (SQLException se) {
			logger.info(new StringBuilder().append("Sql:").append(sql).toString());
			throw se;
		} finally {
			closeResources(rs, ps, conn, session);
		}

		return dports;
	}

	/**
	 * Returns the sequence of the column named field, creating the column first if it does not
	 * exist. synchronized serialises callers on this instance between reading the used sequences
	 * and inserting the new one, so two calls here cannot pick the same free number.
	 */
	public synchronized int countEntries(int projectId, int id, String field) throws SQLException {
		String schema = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int i = 1;
		String sql = new StringBuilder().append("SELECT column_Seq,column_name FROM ").append(schema).append(
				".tc_dp_columns where projectId = ? and fk_dp_Id = ?").toString();

		try {
			session = openSession();
			conn = session.connection();

			List items = new ArrayList();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, id);
			rs = ps.executeQuery();
			// an existing column with this name keeps its sequence
			while (rs.next()) {
				items.add(Integer.valueOf(rs.getInt(1)));
				if (field.equals(rs.getString(2)))
					return rs.getInt(1);
			}
			// otherwise the lowest free sequence is taken for the new column
			while (items.contains(Integer.valueOf(i)))
				++i;

			sql = new StringBuilder().append("insert into ").append(schema).append(
					".tc_dp_columns (fk_dp_Id,projectId,column_Name,column_Seq) values (?,?,?,?)").toString();

			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, projectId);
			ps.setString(3, field);
			ps.setInt(4, i);
			ps.execute();
			conn.commit();
		} catch (SQLException se) {
			conn.rollback();
			logger.info(new StringBuilder().append("Sql:").append(sql).toString());
			throw se;
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return i;
	}

	/**
	 * Removes the columns whose sequences are listed in value, in one transaction. It first
	 * collects their names, then deletes the columns, then clears the matching valueN columns or
	 * the value rows, and finally deletes the bindings that refer to the removed columns by
	 * cols_name. For value [2, 5] the filters read "column_Seq=2 or column_Seq=5".
	 */
	public void assignEntries(int projectId, int id, List value) throws SQLException {
		String schema = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List columns = new ArrayList();
		StringBuffer sql = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			sql.append(new StringBuilder().append("select pk_id,column_name from ").append(schema).append(
					".tc_dp_columns where (").toString());
			for (int i = 0; i < value.size(); ++i) {
				if (i > 0) {
					sql.append(" or");
				}
				sql.append(" column_Seq=").append(value.get(i));
			}
			sql.append(") and projectId = ? and fk_dp_Id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, id);
			rs = ps.executeQuery();
			while (rs.next()) {
				// The names must be read before the delete below, because bindings are matched by
				// column name and not by sequence.
				columns.add(rs.getString(2));
			}
			rs.close();
			ps.close();
			sql.delete(0, sql.length());
			sql.append(new StringBuilder().append("delete from ").append(schema)
					.append(".tc_dp_columns where (").toString());
			for (int i = 0; i < value.size(); ++i) {
				if (i > 0) {
					sql.append(" or");
				}
				sql.append(" column_Seq=").append(value.get(i));
			}
			sql.append(") and projectId = ? and fk_dp_Id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, id);
			ps.execute();
			ps.close();

			// with columns left only the removed value columns are cleared, otherwise all rows go
			boolean flag = true;
			sql.delete(0, sql.length());
			sql.append(new StringBuilder().append("select count(*) from  ").append(schema).append(
					".tc_dp_columns where projectId = ? and fk_dp_Id = ?").toString());

			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, id);
			rs = ps.executeQuery();
			// If the count query returns no row, flag stays true and the update branch runs.
			if ((rs.next()) && (rs.getInt(1) == 0)) {
				flag = false;
			}
			sql.delete(0, sql.length());
			if (flag) {
				sql.append(new StringBuilder().append("update ").append(schema)
						.append(".tc_dp_values set ").toString());
				for (int i = 0; i < value.size(); ++i) {
					if (i > 0) {
						sql.append(",");
					}
					// For value [2, 5] this builds "set value2 = null,value5 = null", keeping the
					// rows for the columns that remain.
					sql.append("value").append(value.get(i)).append(" = null");
				}
				sql.append(" where projectId = ? and fk_dp_Id = ?");
				ps = conn.prepareStatement(sql.toString());
				ps.setInt(1, projectId);
				ps.setInt(2, id);
				ps.execute();
				ps.close();
			} else {
				sql.append(new StringBuilder().append("delete from ").append(schema)
						.append(".tc_dp_values where projectId = ? and fk_dp_Id = ?").toString());

				ps = conn.prepareStatement(sql.toString());
				ps.setInt(1, projectId);
				ps.setInt(2, id);
				ps.execute();
				ps.close();
			}

			sql.delete(0, sql.length());
			sql
					.append(new StringBuilder()
							.append("delete from ")
							.append(schema)
							.append(
									".tc_dp_req_relation where project_id = ? and fk_dp_id = ? and cols_name = ?")
							.toString());

			ps = conn.prepareStatement(sql.toString());

			for (String column : (List<String>) columns) {
				ps.setInt(1, projectId);
				ps.setInt(2, id);
				ps.setString(3, column);
				ps.addBatch();
			}
			// The batch runs only when at least one removed column had a name. The statement is
			// still closed when the list is empty.
			if ((columns != null) && (columns.size() > 0)) {
				ps.executeBatch();
			}
			ps.close();
			conn.commit();
		} catch (SQLException se) {
			conn.rollback();
			logger.info(new StringBuilder().append("Sql:").append(sql.toString()).toString());
			throw se;
		} finally {
			closeResources(rs, ps, conn, session);
		}
	}

	/**
	 * Deletes a data port completely in one transaction: its child rows through
	 * deleteDataPortRows, then its tc_dataport header row. On failure it rolls back and throws a
	 * new SQLException that does not carry the original message.
	 */
	public void clearEntries(int id, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			String schema = describe(projectId);

			session = openSession();
			conn = session.connection();

			conn.setAutoCommit(false);

			stmt = conn.createStatement();
			deleteDataPortRows(id, projectId, stmt);

			stmt.execute(new StringBuilder().append("delete from ").append(schema).append(
					".tc_dataport where pk_id=").append(id).append(" and project_id=").append(projectId).toString());

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw new SQLException();
		} finally {
			closeResources(null, stmt, conn, session);
		}
	}

	/**
	 * Runs four deletes on the caller's statement without committing. The link rows in
	 * tc_dp_values_cases go first, because they are found by joining to tc_dp_values and cannot be
	 * matched once the value rows are gone. The value rows, the columns and the bindings follow.
	 */
	private void deleteDataPortRows(int id, int projectId, Statement stmt) throws SQLException {
		String schema = describe(projectId);

		// This multi-table "delete alias from" form filters on fk_dp_Id only, and the other three
		// deletes also filter on project.
		stmt.execute(new StringBuilder().append("delete tdvc from ").append(schema)
				.append(".tc_dp_values_cases tdvc ,").append(schema).append(".tc_dp_values tdv where tdvc.fk_dp_value_id = tdv.pk_id and fk_dp_Id = ")
						.append(id).toString());
		stmt.execute(new StringBuilder().append("delete from ").append(schema).append(".tc_dp_values where fk_dp_Id=")
				.append(id).append(" and projectId=").append(projectId).toString());
		stmt.execute(new StringBuilder().append("delete from ").append(schema).append(".tc_dp_columns where fk_dp_Id=")
				.append(id).append(" and projectId=").append(projectId).toString());
		stmt.execute(new StringBuilder().append("delete from ").append(schema).append(
				".tc_dp_req_relation where fk_dp_id=").append(id).append(" and project_id=").append(projectId)
				.toString());
	}

	/**
	 * Clears a data port's values, columns, bindings and case links but keeps its tc_dataport row.
	 * A SQLException is rolled back and is not rethrown, so the caller sees a normal return.
	 */
	public void resetEntries(int id, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();

			conn.setAutoCommit(false);

			stmt = conn.createStatement();
			deleteDataPortRows(id, projectId, stmt);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
		} finally {
			closeResources(null, stmt, conn, session);
		}
	}

	/**
	 * Creates a tc_dataport row and returns its generated key. It returns -1 when the project
	 * already has a data port with this name, and 0 when no key comes back or the insert fails,
	 * because that path rolls back and returns instead of throwing. kind is stored as remark and
	 * count as useType.
	 */
	public int saveRecord(ReportModel model, int projectId) throws SQLException {
		int result = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		try {
			String schemaName = describe(projectId);
			session = openSession();
			conn = session.connection();

			conn.setAutoCommit(false);

			sql = new StringBuilder().append("SELECT name FROM ").append(schemaName).append(
					".tc_dataport where name = ? and project_id = ?").toString();

			ps = conn.prepareStatement(sql);
			ps.setString(1, model.getName());
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			if (rs.next()) {
				// Returning here still runs finally, so the open transaction is closed without a
				// commit.
				return -1;
			}
			sql = new StringBuilder().append("insert into ").append(schemaName).append(
					".tc_dataport(project_id,name,remark,useType) values(?,?,?,?)").toString();

			// RETURN_GENERATED_KEYS is required for getGeneratedKeys below.
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, projectId);
			ps.setString(2, model.getName());
			ps.setString(3, model.getKind());
			ps.setInt(4, model.getCount());
			ps.execute();
			rs = ps.getGeneratedKeys();
			if (rs.next()) {
				result = rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(new StringBuilder().append("sqlStr:").append(sql).toString());
			return result;
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return result;
	}

	/**
	 * Lists the project's data ports as ReportModel objects, with pk_id held in version. A null or
	 * empty name lists them all, and otherwise name matches as a substring through "%name%". The
	 * result is null when nothing matches.
	 */
	public List listRecordsByName(String name, int projectId) throws SQLException {
		List result = null;
		String schemaName = describe(projectId);

		// The session and connection are opened before the try, so a failure here skips
		// closeResources.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = new StringBuilder().append("select pk_id,name,remark,useType from ").append(schemaName)
					.append(".tc_dataport where project_id=".concat(String.valueOf(projectId))).toString();
			if ((name != null) && (!name.equals(""))) {
				sql = sql.concat(" and name like ?");
			}
			ps = conn.prepareStatement(sql);
			if ((name != null) && (!name.equals(""))) {
				ps.setString(1, new StringBuilder().append("%").append(name).append("%").toString());
			}
			rs = ps.executeQuery();

			while (rs.next()) {
				ReportModel dp = new ReportModel();
				dp.setVersion(rs.getInt("pk_id"));
				dp.setName(rs.getString("name"));
				dp.setKind(rs.getString("remark"));
				dp.setCount(Integer.valueOf(rs.getInt("useType")));
				if (result == null) {
					result = new ArrayList();
				}
				result.add(dp);
			}
		} finally {
			closeResources(rs, ps, conn, session);
		}

		return result;
	}

	/**
	 * Renames or updates data port model.getVersion(). It returns false without writing when
	 * another row of the project already uses the name. It returns true after the update, and also
	 * after a failed update that was rolled back.
	 */
	public boolean hasRecord(ReportModel model, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		try {
			String schemaName = describe(projectId);
			session = openSession();
			conn = session.connection();

			sql = new StringBuilder().append("select pk_Id from ").append(schemaName).append(
					".tc_dataport where project_id = ? and name = ?").toString();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId.intValue());
			ps.setString(2, model.getName());
			rs = ps.executeQuery();
			if (rs.next()) {
				// A row with the same name and the same pk_id is the record itself, so the update
				// goes ahead.
				if (model.getVersion() != rs.getInt(1)) {
					return false;
				}
			}
			sql = new StringBuilder().append("update ").append(schemaName).append(
					".tc_dataport set name=?,remark=?,useType=? where pk_id=").append(model.getVersion()).toString();
			ps = conn.prepareStatement(sql);
			ps.setString(1, model.getName());
			ps.setString(2, model.getKind());
			ps.setInt(3, model.getCount());
			ps.execute();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(new StringBuilder().append("sqlStr:").append(sql).toString());
			return true;
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return true;
	}

	/**
	 * Deletes tc_dp_values rows by primary key in one batch. A failure is rolled back and logged
	 * but not rethrown.
	 */
	public void updateRecords(List ids, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		try {
			String schemaName = describe(projectId);
			session = openSession();
			conn = session.connection();
			sql = new StringBuilder().append("delete from ").append(schemaName).append(
					".tc_dp_values where pk_id = ?").toString();
			ps = conn.prepareStatement(sql);
			for (int index = 0; index < ids.size(); ++index) {
				ps.setInt(1, ((Integer) ids.get(index)).intValue());
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(new StringBuilder().append("sqlStr:").append(sql).toString());
		} finally {
			closeResources(null, ps, conn, session);
		}
	}

	/**
	 * Finds the allcase row whose table_name is caseId and returns an empty list if none exists.
	 * Otherwise it collects the data ports whose bindings (check_mode 1, type 0, fk_id equal to
	 * that row) match a parameter name of that case, with one ColumnDef per bound column. Here id
	 * is the project id.
	 */
	public List listRecordsByKey(String caseId, int id) throws SQLException {
		List ports = new ArrayList();
		String schemaName = describe(id);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = new StringBuilder().append("select pk_id from ").append(schemaName).append(
				".allcase where project_id = ? and table_name = ?").toString();
		StringBuffer tmp = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();

			int pkId = 0;
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.setString(2, caseId);
			rs = ps.executeQuery();

			if (rs.next()) {
				pkId = rs.getInt(1);
			}
			if (pkId <= 0)
				return ports;
			ps.clearParameters();
			tmp.append("select tdrr.*,td.useType,td.name dpName,tdc.column_seq from")
					.append(" (")
					.append(" select * from ")
					.append(
							new StringBuilder().append(" (select name from ").append(schemaName).append(
									".allcase_set_io where project_id = ? and type=? and set_name = ?) param")
									.toString())
					.append(" inner join")
					.append(
							new StringBuilder()
									.append(" (SELECT cols_name,fk_dp_id,para_name FROM ")
									.append(schemaName)
									.append(
											".tc_dp_req_relation where project_id = ? and check_mode = 1 and type = 0 and fk_id = ?) tdrr")
									.toString())
					.append(" on param.name = tdrr.para_name")
					.append(") tdrr")
					.append(" inner join")
					.append(
							new StringBuilder().append(" ").append(schemaName).append(".tc_dataport td on tdrr.fk_dp_id = td.pk_id")
									.toString())
					.append(" inner join")
					.append(
							new StringBuilder()
									.append(" ")
									.append(schemaName)
									.append(
											".tc_dp_columns tdc on tdrr.cols_name = tdc.column_name and tdrr.fk_dp_id = tdc.fk_dp_id")
									.toString())
					.append(" where td.project_id = ? and tdc.projectId = ? order by fk_dp_id,tdrr.cols_name");
			ps = conn.prepareStatement(tmp.toString());
			ps.setInt(1, id);
			// The second placeholder is the type filter on allcase_set_io, fixed at 5. The
			// placeholders are bound in the order they appear in the text: project, type,
			// set_name, project, fk_id, then project twice.
			ps.setInt(2, 5);
			ps.setString(3, caseId);
			ps.setInt(4, id);
			ps.setInt(5, pkId);
			ps.setInt(6, id);
			ps.setInt(7, id);
			rs = ps.executeQuery();
			ReportModel port = null;

			// rows are ordered by data port, so a new port starts whenever fk_dp_id changes
			while (rs.next()) {
				if ((port == null) || (port.getVersion() != rs.getInt("fk_dp_id"))) {
					port = new ReportModel();
					port.setVersion(rs.getInt("fk_dp_id"));
					port.setName(rs.getString("dpName"));
					port.setCount(Integer.valueOf(rs.getInt("useType")));
					ports.add(port);
				}
				// groupName holds the parameter name, tip the column name, depth the data port id
				// and order the column sequence, which says which valueN column holds the data.
				ColumnDef columnDef = new ColumnDef();
				columnDef.setGroupName(rs.getString("name"));
				columnDef.setTip(rs.getString("cols_name"));
				columnDef.setDepth(rs.getInt("fk_dp_id"));
				columnDef.setOrder(rs.getInt("column_seq"));
				port.addItem(columnDef);
			}
		} catch (SQLException se) {
			logger.info(new StringBuilder().append("Sql:").append(tmp.toString()).toString());
			throw se;
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return ports;
	}

	/**
	 * Marks value rows as used by a case and links them to it, in one transaction. is_used is
	 * incremented once per id, the case's case_source_id is looked up by case_id (0 when missing
	 * or null), and one tc_dp_values_cases row per id records the link.
	 */
	public void removeRecordsByKey(List ids, String caseId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String schemaName = describe(projectId);
			session = openSession();
			conn = session.connection();

			// count is not reset between the two loops, so the second loop flushes when the
			// combined count reaches a multiple of 50. With 30 ids, the first loop sends all 30 at
			// its final executeBatch, and the second loop flushes at its 20th insert and again at
			// the end.
			int count = 0;
			ps = conn.prepareStatement(new StringBuilder().append("update ").append(schemaName).append(
					".tc_dp_values set is_used = is_used+1 where pk_id = ?").toString());

			for (Integer id : (List<Integer>) ids) {
				ps.setInt(1, id.intValue());
				ps.addBatch();
				++count;

				if (count % 50 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();

			int caseID = 0;

			ps = conn.prepareStatement(new StringBuilder().append("SELECT case_source_id FROM ").append(schemaName)
					.append(".mcm_case_baseinfo where case_id = ?").toString());

			ps.setString(1, caseId);
			rs = ps.executeQuery();
			if ((rs.next()) && (rs.getObject(1) != null)) {
				caseID = rs.getInt(1);
			}
			// The earlier statements and result set are replaced without being closed, and only
			// the last ps is passed to closeResources.
			ps = conn.prepareStatement(new StringBuilder().append("insert into ").append(schemaName).append(
					".tc_dp_values_cases (fk_dp_value_id,fk_case_id,run_caseId,projectId ) values (?,?,?,?)")
					.toString());

			for (Integer value : (List<Integer>) ids) {
				ps.setInt(1, value.intValue());
				ps.setInt(2, caseID);
				ps.setString(3, caseId);
				ps.setInt(4, projectId);
				ps.addBatch();
				++count;
				if (count % 50 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, ps, conn, session);
		}
	}
}
