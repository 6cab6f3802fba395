/*
 * Stores and reads data ports in tc_dataport, the captured cell values in tc_dp_datas, the
 * bindings of ports to cases or scenes in tc_dp_req_relation, and saved external database
 * connections in tc_db_config. Most methods open a session through the parent class, take its JDBC
 * connection, run one or a few statements, commit, and hand the connection and session back
 * through closeResources. The tc_db_config methods get their schema from describe(-1), while the
 * others prefix tables with the schema field. Some methods load a driver class named in a SortRule
 * and connect straight to the database it describes, to test it, query it or run a statement. Most
 * SQL failures end in a rollback and a false or partial result rather than a thrown exception.
 */
package com.ixvavex.testcenter.biz.dao;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.ColumnDef;
import com.ralrivo.tc.model.ReportModel;
import com.ralrivo.tc.model.SortRule;
import com.ixvavex.testcenter.service.ModelService;
import com.ixvavex.testcenter.util.CommonUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class RequirementService extends UserScopedDao implements ModelService {
	/**
	 * SQL text goes to this logger at debug level in some methods and at info level in others,
	 * sometimes only after a failure.
	 */
	Logger logger4 = Logger.getLogger(RequirementService.class);
	/**
	 * Source of keys: the results of findRow and countRowsAt are used directly as pk_id values or
	 * as the first of a run of consecutive ids.
	 */
	private TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	/**
	 * Prefix put before table names in most statements here; tc_db_config methods shadow it with a
	 * local value from describe(-1).
	 */
	private String schema = "";

	/**
	 * 新增数据端口记录，返回生成的主键
	 */
	@Override
	public int countByRecord(ReportModel datamodel, int projectId)
			throws SQLException {
		Session session = null;
		Connection connection = null;

		// findRow runs before any session is opened, and its result is both bound as pk_id and
		// returned, so the caller gets the new row's key without a second query.
		int pk_id = idGenerator.findRow("tc_dataport", -1);
		String sql = "insert into " + schema
				+ ".tc_dataport(pk_id,project_id,name,remark) values(?,?,?,?)";
		PreparedStatement pstmt = null;

		try {
			session = openSession();
			connection = session.connection();
			pstmt = connection.prepareStatement(sql);

			pstmt.setInt(1, pk_id);
			pstmt.setInt(2, projectId);
			// The model's name fills name and its kind fills remark; findRecord and persistRecord
			// use the same mapping.
			pstmt.setString(3, datamodel.getName());
			pstmt.setString(4, datamodel.getKind());
			pstmt.execute();
			logger4.debug("sqlStr:" + sql);
			// The commit is explicit; on SQLException the insert is rolled back and the same
			// exception is rethrown to the caller.
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			// closeResources is passed null in its first two places, so the statement is closed on
			// its own first.
			pstmt.close();
			closeResources(null, null, connection, session);
		}

		return pk_id;
	}

	/**
	 * 判断同名数据端口是否已存在
	 */
	@Override
	public boolean isEnabled(String name) throws SQLException {
		// Returns true when at least one tc_dataport row has exactly this name; the query has no
		// project filter, so a port in any project counts.
		boolean flag = false;
		Session session = openSession();
		Connection connection = session.connection();
                /**标准sql*/
                String sql = "select * from " + schema + ".tc_dataport where name=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, name);
			rs = stmt.executeQuery();

			if (rs.next()) {
				flag = true;
			}
		} catch (SQLException e) {
			// A query failure is rolled back and not rethrown, so the method then reports false,
			// the same as no match.
			connection.rollback();
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (SQLException e) {
				//连接关闭异常处理
			}
			closeResources(null, null, connection, session);
		}

		return flag;
	}

	/**
	 * 删除数据端口及其数据和关联配置
	 */
	public boolean acquireLock(int fk_dp_id, int projectId) throws SQLException {
                // Deletes a data port, its cells in tc_dp_datas and its bindings in
                // tc_dp_req_relation, each limited to the project; the project column is projectid
                // in tc_dp_datas and project_id in the other two tables.
                boolean b = true;
		Session session = openSession();
		Connection connection = session.connection();
		PreparedStatement preStmt = null;
		/*del datap by dpID*/
		String delSql = "delete from " + schema + ".tc_dataport where pk_id="
				+ fk_dp_id + " and project_id=" + projectId + "";
		try {
		    //step1. 删除待检数据端口;
			preStmt = connection.prepareStatement(delSql);
			preStmt.execute();
			
			//step2. 删除待检数据端口关联的请求等数据
			delSql = "delete from " + schema + ".tc_dp_datas where fk_dp_id=" + fk_dp_id + " and projectid=" + projectId + "";
			preStmt = connection.prepareStatement(delSql);
			preStmt.execute();
			//step3.删除端口关联的待检结果配置
			delSql = "delete from " + schema + ".tc_dp_req_relation where fk_dp_id=" + fk_dp_id + " and project_id=" + projectId + "";
			preStmt = connection.prepareStatement(delSql);
			preStmt.execute();
			// The three deletes share this single commit, so an SQL error in any step rolls back
			// all of them and the method returns false.
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
                        b=false;
		} finally {
			preStmt.close();
			closeResources(null, null, connection, session);
		}

		return b;
	}

	/*
	 * 获取json数组数据.
	 * @param name
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray queryJsonArray(String name, String projectId) throws SQLException {
		// Lists a project's data ports as tree nodes with id, name, remark and leaf; leaf is set
		// true on every node.
		JSONArray jsonArray = new JSONArray();
		Session session = openSession();
		Connection connection = session.connection();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
                        /**所有字段写数据库对应的字段名称--sql的select语句中不要写*的方式*/
			String sqlStr = "select pk_id,name,remark from " + schema + ".tc_dataport where project_id=?";
			// This test and the one before the second bind must stay the same, so the second
			// placeholder exists exactly when it is bound; a name of "log" binds "%log%" for a
			// substring match.
			if (name != null && !name.equals("")) {
				sqlStr = sqlStr.concat(" and name like ?");
			}
			statement = connection.prepareStatement(sqlStr);
			// projectId is bound as a string even though it is compared with project_id.
			statement.setString(1, projectId);
			if (name != null && !name.equals("")) {
				statement.setString(2, "%" + name + "%");
			}
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", resultSet.getInt("pk_id"));//按字段名称写
				jsonObject.put("name", resultSet.getString("name"));//按字段名称写
				jsonObject.put("remark", resultSet.getString("remark"));
				jsonObject.put("leaf", true);
				jsonArray.add(jsonObject);
			}
		} finally {
			if (resultSet != null)
				resultSet.close();
			if (statement != null)
				statement.close();
			closeResources(null, null, connection, session);
		}
		return jsonArray;
	}

	/**
	 * 按名称和项目查询数据端口
	 */
	@Override
	public ReportModel findRecord(int id, String name, int projectId)
			throws SQLException {
		// The id argument is not part of the query; lookup is by name within the project. With no
		// match the fresh model comes back with unset fields.
		ReportModel datasModel = new ReportModel();
		Session session = openSession();
		Connection connection = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "select pk_id,name,remark from " + schema + ".tc_dataport where name=? and project_id=" +projectId+ "";

		try {
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, name);
			rs = stmt.executeQuery();

			// If several rows match, each pass overwrites the model, so the last row's values
			// remain; pk_id is kept in the model's version.
			while (rs.next()) {
				datasModel.setVersion(rs.getInt("pk_id"));
				datasModel.setName(rs.getString("name"));
				datasModel.setKind(rs.getString("remark"));
			}
		} catch (SQLException e) {
			// A failure is rolled back and not rethrown; the model is returned with whatever was
			// set before it.
			connection.rollback();
		} finally {
			stmt.close();
			closeResources(null, null, connection, session);
		}

		return datasModel;
	}

	@Override
	public boolean persistRecord(ReportModel datamodel) throws SQLException {
                /**update的单引号字段需要转义*/
		Session session = openSession();
		Connection connection = session.connection();
                boolean b = false;
		// The row is chosen by the model's version, which findRecord fills from pk_id; name and
		// kind are written back to name and remark.
		String sql = "update " + schema + ".tc_dataport set name=?,remark=? where pk_id="
				+ datamodel.getVersion();
		PreparedStatement pstmt = null;

		try {
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, datamodel.getName());
			pstmt.setString(2, datamodel.getKind());
			pstmt.execute();
			logger4.debug("sqlStr:" + sql);
			connection.commit();
                        // True is set only after the commit succeeds; any SQLException leaves it
                        // false.
                        b = true;
		} catch (SQLException e) {
			connection.rollback();
		} finally {
			pstmt.close();
			closeResources(null, null, connection, session);
		}

		return b;
	}

	/*
	 * 批量保存请求集某一列的所有真实数据，数据表为tc_dp_datas
	 * @param lstDatas
	 * @param fk_dp_id
	 * @param state
	 * @param headerAry
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean bulkSave(List lstDatas, int fk_dp_id, int state,
			String[] headerAry, int projectId) throws SQLException {
		// Each element of lstDatas must be a List of cell values for one row, with no more cells
		// than headerAry has names.
		List listObjs = null;
		boolean retFlag = true;

		/**生成tc_dp_datas表中的row_flag,以groupId方式存在，放在每条数据对应的row_flag中*/
		int row_flag = idGenerator.countRowsAt("tc_dp_datas_flag", lstDatas.size(), projectId);

		for (int i = 0, j = lstDatas.size(); i < j; i++) {
			listObjs = (List) lstDatas.get(i);
			// insertDatas is called before && tests retFlag, so a failed row does not skip the
			// remaining rows; any single failure makes the overall result false.
			retFlag = insertDatas(fk_dp_id, state, row_flag++, projectId, headerAry, listObjs) && retFlag;
		}
		return retFlag;
	}

	/**
	 * 新增请求集真实数据
	 *
	 * @param fk_dp_id
	 * @param state
	 * @param row_flag
	 * @param projectId
	 * @param headerAry
	 * @param listObjs
	 * @return
	 * @throws SQLException
	 */
	private boolean insertDatas(int fk_dp_id, int state, int row_flag, int projectId, String[] headerAry, List listObjs) throws SQLException {
		Session session = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		boolean retFlag = true;
		//批量生成id的起始值
		int datasBegin = idGenerator.countRowsAt("tc_dpdata", listObjs.size(), projectId);
		String sqlStr = "insert into " + schema + ".tc_dp_datas(pk_id,headername,datas,mark,state,fk_dp_id,projectid,row_flag) values (?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			connection = session.connection();
			pstmt = connection.prepareStatement(sqlStr);
			// One tc_dp_datas record per cell; headername comes from headerAry at the same index,
			// which pairs each value with its column.
			for (int i = 0, l = listObjs.size(); i < l; i++) {
				pstmt.setInt(1, datasBegin++);
				pstmt.setString(2, headerAry[i]);
				// A null cell is stored as an empty string and any other object as its toString
				// text.
				pstmt.setString(3, listObjs.get(i) != null?listObjs.get(i).toString():"");
				// The state argument is bound to the mark column, while the state column is
				// written as 0 for every cell.
				pstmt.setInt(4, state);
				pstmt.setInt(5, 0);
				pstmt.setInt(6, fk_dp_id);
				pstmt.setInt(7, projectId);
				pstmt.setInt(8, row_flag);
				pstmt.addBatch();
				// The batch is sent whenever i is a positive multiple of 100: at i = 100 it holds
				// cells 0 to 100, then 101 to 200 at i = 200, and so on.
				if (i > 0 && i % 100 == 0) {
					pstmt.executeBatch();
				}
			}
			// Sends the cells added since the last flush; with fewer than 101 cells this is the
			// only send.
			pstmt.executeBatch();
			connection.commit();
		} catch (SQLException e) {
                    // A failure is reported as false rather than thrown.
                    retFlag = false;
		} finally {
			pstmt.close();
			closeResources(null, null, connection, session);
		}
		return retFlag;
	}

	/**
	 * json格式输出所有请求集
	 */
	public JSONArray selectJsonRows(int fk_dp_id, int projectId) {
		ReportModel datasModel = new ReportModel();
		Session session = openSession();
		Connection connection = session.connection();

		Statement stmt = null;
		ResultSet rs = null;

		// Returns each distinct column header stored for one data port in a project, as one JSON
		// object with key header.
		String sql = "select distinct headername from " + schema + ".tc_dp_datas "
				+ "where fk_dp_id=" + fk_dp_id
				+ " and projectid=" + projectId;

		JSONArray array = new JSONArray();
		try {
			stmt = connection.createStatement();
			/**分组取第一句SQL*/
			logger4.debug("sql:" + sql);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("header", rs.getString("headername"));
				array.add(json);
			}
		} catch (SQLException e) {
			// Errors end in a rollback attempt; the array then holds the headers read so far.
			try {
				connection.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
			}
			try {
				closeResources(null, null, connection, session);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * 测试数据库连接是否可用
	 *
	 * @param rule
	 */
	public boolean removeModel(SortRule rule) throws Exception {
		// Tests a stored connection: loads and instantiates the driver class from getSource,
		// connects with getTarget as URL, getKind as user and getSubject as password, and creates
		// one statement without running anything.
		boolean b = true;

		Connection c = null;
		Statement stmt = null;

		try {
			Class.forName(rule.getSource()).newInstance();
			// Any exception, such as an unknown driver class or a refused login, sets false and
			// logs only its message.
			c = DriverManager.getConnection(rule.getTarget(), rule.getKind(), rule.getSubject());
			stmt = c.createStatement();
		} catch (Exception e) {
			b = false;
			logger4.info(e.getMessage());
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return b;
	}

	/**
	 * 获取最新生成的记录Id
	 *
	 * @param rule
	 * @return
	 */
	public JSONObject toJsonObject(SortRule rule,String lastId) throws Exception {

		JSONObject jsonObject = new JSONObject();
		//step 1.doInsert
		boolean b = true;
		Session session = null;
		Connection connection = null;
		PreparedStatement pstmt = null;

		String schema = describe(-1); // tc_db_config: shared by all projects, in the main schema
		// lastId is parsed with Integer.valueOf, so a non-numeric string throws
		// NumberFormatException before any session is opened.
		int nextId = idGenerator.findRow("tc_dbconn", Integer.valueOf(lastId).intValue());
		String sqlStr = "insert into " + schema + ".tc_db_config(pk_id,conn_name, user_name, user_psw,"
				+ "db_url,db_driver) values(?,?,?,?,?,?)";
		try {
			session = openSession();
			connection = session.connection();
			pstmt = connection.prepareStatement(sqlStr);

			pstmt.setInt(1, nextId);
			// Column mapping shared by every tc_db_config method: conn_name from getReason,
			// user_name from getKind, user_psw from getSubject, db_url from getTarget, db_driver
			// from getSource.
			pstmt.setString(2, rule.getReason());
			pstmt.setString(3, rule.getKind());
			pstmt.setString(4, rule.getSubject());
			pstmt.setString(5, rule.getTarget());
			pstmt.setString(6, rule.getSource());

			pstmt.execute();
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			b = false;
			logger4.info("sqlStr:" + sqlStr);
		} finally {
			pstmt.close();
			closeResources(null, null, connection, session);
		}

		// The id is returned even when the insert failed; flag then is false.
		jsonObject.put("flag", b);
		jsonObject.put("id", nextId);
		return jsonObject;
	}

	/**
	 * 删除tc_db_config表中目标记录
	 *
	 * @param pk_id
	 */
	public boolean releaseSlot(int pk_id) throws Exception {
		// Deletes one tc_db_config row by key; an SQL failure is rolled back and gives false, and
		// the statement is logged only after a successful commit.
		Session session = openSession();
		Connection connection = session.connection();
		boolean b = true;
		String schema = describe(-1); // tc_db_config: shared by all projects, in the main schema
		/*del tc_db_config*/
		String delSql = "delete from " + schema + ".tc_db_config where pk_id=" + pk_id + "";
		PreparedStatement preStmt = null;
		try {
			preStmt = connection.prepareStatement(delSql);
			preStmt.execute();
			connection.commit();
			logger4.info("Sql:" + delSql);
		} catch (SQLException e) {
			connection.rollback();
			b = false;
		} finally {
			preStmt.close();
			closeResources(null, null, connection, session);
		}
		return b;
	}

	/**
	 * 判断连接名是否已存在(编辑时排除当前记录)
	 *
	 * @param stateId 连接名
	 * @param pk_id 当前记录主键
	 */
	@Override
	public boolean checkState(String stateId, int pk_id) {
		// Returns true when another stored connection already uses the name stateId.
		Session session = openSession();
		Connection connection = session.connection();
		boolean b = false;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String schema = describe(-1); // tc_db_config: shared by all projects, in the main schema
		String sql = "select * from " + schema + ".tc_db_config where conn_name=?";
		//alter 
		if (pk_id > 0) {
			// With pk_id above 0 the record itself is excluded, so editing record 7 without
			// renaming adds "and pk_id<>7" and finds no clash; with 0 or less every row is
			// checked, as when creating.
			sql = sql.concat(" and pk_id<>" + pk_id);
		}

		try {
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, stateId);
			rs = stmt.executeQuery();

			if (rs.next()) {
				b = true;
			}
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			try {
				stmt.close();
			} catch (SQLException ex) {
			}
			try {
				closeResources(null, null, connection, session);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 列出DBmanage表中所有记录
	 */
	@Override
	public List listAll() {
		// Returns every stored connection, including the user_psw column in getSubject, as a
		// SortRule; on failure, the list holds the rules read so far.
		Session session = openSession();
		Connection connection = session.connection();

		Statement stmt = null;
		ResultSet rs = null;
		List tempList = new ArrayList();
		String schema = describe(-1); // tc_db_config: shared by all projects, in the main schema
		String sql = "select * from " + schema + ".tc_db_config ";

		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				SortRule rule = new SortRule();

				// pk_id goes into priority, which insertModel uses to pick the row it updates.
				rule.setPriority(rs.getInt("pk_id"));
				rule.setKind(rs.getString("user_name"));
				rule.setSubject(rs.getString("user_psw"));
				rule.setTarget(rs.getString("db_url"));
				rule.setSource(rs.getString("db_driver"));
				rule.setReason(rs.getString("conn_name"));

				tempList.add(rule);
			}
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			try {
				stmt.close();
			} catch (SQLException ex) {
			}
			try {
				closeResources(null, null, connection, session);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return tempList;
	}

	/**
	 * 编辑tc_db_config表中目标记录
	 *
	 * @param rule
	 */
	@Override
	public boolean insertModel(SortRule rule) throws Exception {
		// Updates the tc_db_config row whose pk_id equals getPriority, with the same column
		// mapping as the insert; an SQL failure is rolled back and returns false.
		Session session = openSession();
		Connection connection = session.connection();
		boolean b = true;

		String schema = describe(-1); // tc_db_config: shared by all projects, in the main schema
		String sqlStr = "update " + schema + ".tc_db_config set conn_name=?, user_name=?, user_psw=?, db_url=?,"
				+ "db_driver=? where pk_id=" + rule.getPriority();
		PreparedStatement pstmt = null;

		try {
			pstmt = connection.prepareStatement(sqlStr);
			pstmt.setString(1, rule.getReason());
			pstmt.setString(2, rule.getKind());
			pstmt.setString(3, rule.getSubject());
			pstmt.setString(4, rule.getTarget());
			pstmt.setString(5, rule.getSource());

			pstmt.execute();
			connection.commit();
			logger4.info("sqlStr:" + sqlStr);
		} catch (SQLException e) {
			connection.rollback();
			return false;
		} finally {
			pstmt.close();
			closeResources(null, null, connection, session);
		}
		return b;
	}

	/**
	 * 列出DBmanage表中一个指定的记录
	 *
	 * @param pk_id 持久化实体类的主键
	 */
	@Override
	public SortRule getModelById(int pk_id) {
		// With no matching row a new SortRule with unset fields is returned, so callers cannot
		// detect a missing record by null.
		SortRule rule = new SortRule();

		Session session = openSession();
		Connection connection = session.connection();

		List tmpList = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		String schema = describe(-1); // tc_db_config: shared by all projects, in the main schema
		/*query tc_db_config*/
		String sql = "select * from " + schema + ".tc_db_config where pk_id=" + pk_id;

		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			// Each row overwrites the same rule object, so if more than one matched, the last
			// would remain.
			while (rs.next()) {
				rule.setPriority(rs.getInt("pk_id"));
				rule.setKind(rs.getString("user_name"));
				rule.setSubject(rs.getString("user_psw"));
				rule.setTarget(rs.getString("db_url"));
				rule.setSource(rs.getString("db_driver"));
				rule.setReason(rs.getString("conn_name"));
			}
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			try {
				stmt.close();
			} catch (SQLException ex) {
			}
			try {
				closeResources(null, null, connection, session);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		return rule;
	}

	/**
	 * 在目标数据库上执行查询，每行数据以数组形式返回
	 *
	 * @param rule
	 * @param sqlStrng
	 * @param headerAry
	 * @return
	 * @throws Exception
	 */
	public JSONArray exportModel(SortRule rule, String sqlStrng, String[] headerAry) throws Exception {
		// Runs the given query text on the external database; each row becomes a JSON array of its
		// column values as strings, in column order.
		JSONArray jsonArray = new JSONArray();
		Connection connection = null;
		ResultSet rs = null;
		Statement stmt = null;

		try {
			Class.forName(rule.getSource()).newInstance();
			connection = DriverManager.getConnection(rule.getTarget(), rule.getKind(), rule.getSubject());
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sqlStrng);

			while (rs.next()) {
				JSONArray tmpList = new JSONArray();
				// JDBC column indexes start at 1, hence m + 1; SQL NULL is replaced by an empty
				// string.
				for (int m = 0; m < rs.getMetaData().getColumnCount(); m++) {
					tmpList.add(rs.getString(m + 1) == null ? "" : rs.getString(m + 1));
				}
				jsonArray.add(tmpList);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (connection != null) {
				connection.close();
			}
		}
		return jsonArray;
	}

	/**
	 * 在目标数据库上执行SQL语句
	 *
	 * @param sql
	 * @param rule
	 */
	@Override
	public boolean updateModel(String sql, SortRule rule) throws SQLException {
		// Runs statement text on the external database; any exception, including driver loading or
		// the SQL itself, returns false, and the statement is logged only when it succeeds.
		boolean b = true;
		PreparedStatement pstmt = null;
		Connection connection = null;

		try {
			Class.forName(rule.getSource()).newInstance();
			connection = DriverManager.getConnection(rule.getTarget(), rule.getKind(), rule.getSubject());
			pstmt = connection.prepareStatement(sql);

			// No commit is issued; a connection from DriverManager starts in auto-commit mode
			// under JDBC, so the statement takes effect on execute.
			pstmt.execute();
			logger4.info("sqlStr:" + sql);
		} catch (Exception e) {
			return false;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}

			if (connection != null) {
				connection.close();
			}
		}
		return b;
	}

	/**
	 * ajax判定当前请求或场景的参数是否已存在
	 *
	 * @param rule
	 */
	@Override
	public boolean insertItem(ColumnDef rule) throws SQLException {
		// Returns true when tc_dp_req_relation already holds a binding with getGroupName as
		// para_name, getSequence as fk_id and getMaxValue as project_id; SQL errors reach the
		// caller.
		boolean b = false;

		Session session = openSession();
		Connection connection = session.connection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		/*query tc_dp_req_relation*/
		String sql = "select para_name from " + schema + ".tc_dp_req_relation";
		sql = sql.concat(" where fk_id=" + rule.getSequence());
		sql = sql.concat(" and project_id=" + rule.getMaxValue());
		sql = sql.concat(" and para_name=?");

		try {
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, rule.getGroupName());
			rs = stmt.executeQuery();
			//如果rs有下一条数据是true;
			if (rs.next()) {
				b = true;
			}
		} finally {
			try {
				stmt.close();
			} catch (SQLException ex) {
			}
			closeResources(null, null, connection, session);
		}
		return b;
	}

	/**
	 * ajax新增当前请求或场景的参数
	 *
	 * @param rule
	 */
	@Override
	public boolean assignItem(ColumnDef rule, String projectId) throws Exception {

		// Binding save in one transaction: the matching old binding is deleted on the same
		// connection, a scene's requirement details are looked up when needed, then the new row is
		// inserted, so a failed insert also undoes the delete.
		boolean b = true;
		Session session = null;
		Connection connection = null;

		String sqlStr = "insert into " + schema + ".tc_dp_req_relation(pk_id,project_id,req_id,bind_desc,"
				+ "user_name,binding_date,req_name,scene_name,para_name,cols_name,"
				+ "check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			session = openSession();
			connection = session.connection();
                        
                        /**保存前先分离当前请求，存在包含则先删除*清除当前关联的功能或者场景行数据*/
                        clearReqRelations(rule, connection, projectId);
                        
			// getVisible is also written as the type column; for 1 the requirement number, name
			// and scene name from the join replace height, format and hint on the rule, so the
			// inserted row carries them.
			if (rule.getVisible() == 1) {//如果是场景，则根据场景主键取其需求编号、需求名和场景名
                                pstmt = connection.prepareStatement("select rqid,name,scene_name from " + schema + ".requirement r inner join " + schema + ".tc_req_scene trs on r.rqid = trs.fk_req_id and r.project_id=trs.project_id where trs.project_id=? and trs.pk_id=?");
                                // projectId is parsed with Integer.valueOf, so a non-numeric value
                                // throws NumberFormatException, which the SQLException handler
                                // below does not catch.
                                pstmt.setInt(1, Integer.valueOf(projectId));
                                pstmt.setInt(2, rule.getSequence());
                                rs = pstmt.executeQuery();
                                while (rs.next()) {
                                    rule.setHeight(rs.getInt("rqid"));
                                    rule.setFormat(rs.getString("name"));
                                    rule.setHint(rs.getString("scene_name"));
                                }
                                rs.close();
			}

			pstmt = connection.prepareStatement(sqlStr);
			// pk_id is bound as 0 for every insert; fk_dp_id comes from getDepth and fk_id from
			// getSequence, as in removeItem.
			pstmt.setInt(1, 0);
			pstmt.setInt(2, Integer.valueOf(projectId));
			pstmt.setInt(3, rule.getHeight());
			pstmt.setString(4, rule.getAlias());
			pstmt.setString(5, rule.getLabel());
			pstmt.setString(6, rule.getUnit());
			pstmt.setString(7, rule.getFormat());
			pstmt.setString(8, rule.getHint());
			pstmt.setString(9, rule.getGroupName());
				pstmt.setString(10, rule.getTip());
				pstmt.setInt(11, rule.getMinValue());
			pstmt.setInt(12, rule.getDepth());
			pstmt.setInt(13, rule.getSequence());	
			pstmt.setInt(14, rule.getVisible());
                        
			pstmt.execute();
			connection.commit();
		} catch (SQLException e) {
			logger4.info("sqlStr:" + sqlStr);
			connection.rollback();
			return false;
		} finally {
			pstmt.close();
			closeResources(null, null, connection, session);
		}
		return b;
	}
        /**
         * 
         * @param rule
         * @param connection
         * @param projectId 清除当前关联的功能或者场景行数据
         * @throws Exception 
         */
        private void clearReqRelations(ColumnDef rule, Connection connection, String projectId) throws Exception{
            // Runs on the caller's connection without committing, so the delete joins the caller's
            // transaction; it matches project, fk_id, para_name and type, the same key the insert
            // then writes.
            String sqlStr = "delete from " + schema + ".tc_dp_req_relation where project_id=? and fk_id=? and para_name=? and type=?";
			PreparedStatement pstmt = connection.prepareStatement(sqlStr);
			pstmt.setInt(1, Integer.parseInt(projectId));
			pstmt.setInt(2, rule.getSequence());
			pstmt.setString(3, rule.getGroupName());
			pstmt.setInt(4, rule.getVisible());
			logger4.info("sqlStr:" + sqlStr);
			pstmt.execute();
			pstmt.close();
        }

	/**
	 * 将指定行标识的数据状态重置为0
	 *
	 * @param fk_dp_id 行标识(row_flag)
	 * @param projectId
	 */
	public void createSlot(int fk_dp_id, int projectId) throws Exception {
		// The fk_dp_id argument is matched against row_flag, so every cell of one captured row,
		// which share the row_flag given in bulkSave, is set back to state 0.
		Session session = openSession();
		Connection connection = session.connection();
		// The data port column is not in the filter, only project and row_flag.
		String sqlStr = "update " + schema + ".tc_dp_datas set state=? where projectid=? and row_flag=?";
		PreparedStatement pstmt = null;
		try {
			pstmt = connection.prepareStatement(sqlStr);
			pstmt.setInt(1, 0);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3,fk_dp_id);
			pstmt.execute();
			connection.commit();
		} catch (SQLException e) {
			logger4.info("sqlStr:" + sqlStr);
			connection.rollback();
			return;
		} finally {
			pstmt.close();
			closeResources(null, null, connection, session);
		}
	}

	/**
	 * ajax更新当前请求或场景的参数绑定
	 *
	 * @param rule
	 */
	@Override
	public boolean removeItem(ColumnDef rule) throws Exception {
		// Updates bindings matched by data port (getDepth), fk_id (getSequence), project
		// (getMaxValue) and current para_name; an SQL failure is rolled back and returns false.
		Session session = openSession();
		Connection connection = session.connection();

		boolean b = true;
		StringBuffer sb = new StringBuffer();
		sb.append("update " + schema + ".tc_dp_req_relation ").append("set req_id=?, bind_desc=?,user_name=?,binding_date=?,req_name=?, ").append("scene_name=?, para_name=?, cols_name=?, check_mode=? ").append(" where fk_dp_id=? and fk_id=? and project_id=? and para_name =?");

		PreparedStatement pstmt = null;

		try {
			pstmt = connection.prepareStatement(sb.toString());
			pstmt.setInt(1, rule.getHeight());
			pstmt.setString(2, rule.getAlias());
			pstmt.setString(3, rule.getLabel());
			pstmt.setString(4, rule.getUnit());
			pstmt.setString(5, rule.getFormat());
			pstmt.setString(6, rule.getHint());
			// para_name is set to the same getGroupName it is matched on, so this update leaves
			// the parameter name unchanged.
			pstmt.setString(7, rule.getGroupName());
				pstmt.setString(8, rule.getTip());
				pstmt.setInt(9, rule.getMinValue());
			pstmt.setInt(10, rule.getDepth());
			pstmt.setInt(11, rule.getSequence());
			pstmt.setInt(12, rule.getMaxValue());
			pstmt.setString(13, rule.getGroupName());

			logger4.info("sqlStr:" + sb);

			pstmt.execute();
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			b = false;
			e.printStackTrace();
		} finally {
			pstmt.close();
			closeResources(null, null, connection, session);
		}
		return b;
	}

	/**
	 * ajax 分离或置为无业务需求
	 *
	 * @param pk_id 关联记录主键
	 * @param cols_name 非空时按列名删除
	 */
	public boolean setFlag(int pk_id, String cols_name) throws SQLException{
		// With a blank cols_name one binding is deleted by pk_id; with a non-blank one pk_id is
		// ignored and every binding with that column name is deleted, with no project filter.
		Session session = openSession();
		Connection connection = session.connection();
		boolean b = true;
		/*del datap by dpID*/
		String delSql = "delete from " + schema + ".tc_dp_req_relation where pk_id=" + pk_id + "";
		if (!CommonUtils.isBlankOrNull(cols_name)) {
			delSql = "delete from " + schema + ".tc_dp_req_relation where cols_name=?";
		}
		PreparedStatement preStmt = null;

		try {
			preStmt = connection.prepareStatement(delSql);
			// Must test the same condition as the SQL choice above, so a value is bound exactly
			// when the placeholder exists.
			if (!CommonUtils.isBlankOrNull(cols_name)) {
				preStmt.setString(1, cols_name);
			}
			preStmt.execute();
			connection.commit();

		} catch (SQLException e) {
			connection.rollback();
			b = false;
			logger4.info("Sql:" + delSql);
		} finally {
			preStmt.close();
			closeResources(null, null, connection, session);
		}

		return b;
	}

	/**
	 * ajax加载当前选中的参数
	 *
	 * @param jsonObject
	 */
	public JSONArray parseRows(JSONObject jsonObject) throws SQLException {
		// jsonObject must hold int values under dpId and projectId; bindings are collected in two
		// passes on one statement into one array.
		Session session = openSession();
		Connection connection = session.connection();
		ResultSet resultSet = null;
		Statement statement = null;
		JSONArray jsonArray = new JSONArray();
		try {
			statement = connection.createStatement();

			// Type 0 rows are joined to allcase and added first, then type 1 rows joined to
			// tc_req_scene, so case bindings come before scene bindings.
			appendReqRelations(jsonObject, 0, schema + ".allcase", jsonArray, connection, session, resultSet, statement);
			appendReqRelations(jsonObject, 1, schema + ".tc_req_scene", jsonArray, connection, session, resultSet, statement);

		} finally {
			statement.close();
			closeResources(null, null, connection, session);
		}
		return jsonArray;
	}
	
	/**
	 * The result set is opened and closed inside this method for each pass, while the shared
	 * statement stays open for the next pass.
	 */
	private JSONArray appendReqRelations(JSONObject jsonObject, int typeId, String typeTable, JSONArray jsonArray, Connection connection, Session session, ResultSet resultSet, Statement statement) throws SQLException {
		StringBuffer sqlBuffer = new StringBuffer();
		try {
			sqlBuffer.append("select dp.pk_id,req_id,fk_dp_id,req_name,dp.scene_name,para_name,").append("cols_name,check_mode,bind_desc,type,fk_id,sa.pk_id ")
					.append(" from " + schema + ".tc_dp_req_relation dp").append(" left join " + typeTable + " sa ").append(" on dp.fk_id = sa.pk_id and dp.project_id = sa.project_id")
					.append(" where fk_dp_id=" + jsonObject.getInt("dpId")).append(" and dp.project_id=" + jsonObject.getInt("projectId")).append(" and type=" + typeId);
			logger4.info(sqlBuffer.toString());
			// dpId, projectId and typeId are ints put straight into the query text.
			resultSet = statement.executeQuery(sqlBuffer.toString());
			while (resultSet.next()) {
				JSONObject json = new JSONObject();
				// Both tables have a pk_id, so the qualified labels dp.pk_id and sa.pk_id tell the
				// binding's key from the joined row's key.
				json.put("pk_id", resultSet.getInt("dp.pk_id"));
				json.put("req_id", resultSet.getInt("req_id"));
				json.put("dpId", resultSet.getInt("fk_dp_id"));
				json.put("req_name", resultSet.getString("req_name"));
				json.put("scene_name", resultSet.getString("scene_name"));
				json.put("para_name", resultSet.getString("para_name"));
				json.put("cols_name", resultSet.getString("cols_name"));
				json.put("check_mode", resultSet.getInt("check_mode"));
				json.put("desc", resultSet.getString("bind_desc"));
				json.put("type", resultSet.getInt("type"));
				json.put("fk_id", resultSet.getInt("fk_id"));
				// When the left join finds no row, sa.pk_id is SQL NULL and getInt reads it as 0.
				json.put("scene_case_id", resultSet.getInt("sa.pk_id"));
				jsonArray.add(json);
			}
		} finally {
			resultSet.close();
		}
		return jsonArray;
	}

	/**
	 * ajax加载当前数据端口的所有数据行
	 *
	 * @param jsonObject
	 */
	public JSONArray buildRows(JSONObject jsonObject){
		ReportModel datasModel = new ReportModel();
		Session session = openSession();
		Connection connection = session.connection();

		Statement stmt = null;
		ResultSet rs = null;
		// Returns every tc_dp_datas cell of one data port in a project; jsonObject must hold ints
		// under dpId and projectId.
		String sql = ("SELECT dp.headername, dp.mark,dp.datas,dp.state,dp.row_flag")
				.concat(" FROM " + schema + ".tc_dp_datas dp")
				.concat(" where dp.fk_dp_id =" + jsonObject.getInt("dpId"))
				.concat(" and dp.projectid=" + jsonObject.getInt("projectId"));
		JSONArray array = new JSONArray();
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("datas", rs.getString("dp.datas"));
				json.put("headername", rs.getString("dp.headername"));
				json.put("state", rs.getString("dp.state"));
				json.put("mark", rs.getString("dp.mark"));
				// state and rowflag are read as strings; cells with the same rowflag belong to one
				// captured row.
				json.put("rowflag", rs.getString("row_flag"));
				array.add(json);
			}
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
			}
			try {
				closeResources(null, null, connection, session);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * 按状态和/或列名删除数据端口的数据，无删除行时返回false
	 *
	 * @param header
	 * @param state
	 * @param dpId
	 */
	public boolean checkCount(String header, String state, int dpId) throws SQLException {
		// Deletes cells of one data port without a project filter, by state, by header or by both,
		// and reports whether any cell was removed.
		Session session = openSession();
		Connection connection = session.connection();
		boolean b = true;
		String delSql = "";
		// Both values blank falls into this first branch, so the blank state is bound and
		// compared.
		if (CommonUtils.isBlankOrNull(header)) {
			delSql = "delete from " + schema + ".tc_dp_datas where state=? and fk_dp_id=" + dpId + "";
		} else if(CommonUtils.isBlankOrNull(state)){
			delSql = "delete from " + schema + ".tc_dp_datas where headername=? and fk_dp_id=" + dpId + "";
		} else {
			delSql = "delete from " + schema + ".tc_dp_datas where state=? and headername=? and fk_dp_id=" + dpId + "";	
		}
		
		PreparedStatement preStmt = null;
		int countRows = 0;
		try {
			preStmt = connection.prepareStatement(delSql);
			// Must follow the same branches as the SQL choice so the count and order of bound
			// values match the placeholders.
			if (CommonUtils.isBlankOrNull(header)) {
				preStmt.setString(1, state);
			} else if (CommonUtils.isBlankOrNull(state)) {
				preStmt.setString(1, header);
			} else {
				preStmt.setString(1, state);
				preStmt.setString(2, header);
			}
			countRows = preStmt.executeUpdate();
			connection.commit();
			// The commit has already run; false here means no row matched, for example state "1"
			// when no cell has that state.
			if (countRows == 0) {
				b = false;
			}
		} catch (SQLException e) {
			logger4.info("Sql:" + delSql);
			connection.rollback();
			return false;
		} finally {
			preStmt.close();
			closeResources(null, null, connection, session);
		}

		return b;
	}

	/**
	 * 删除用例参数与数据端口的绑定关系
	 *
	 * @param jsonObject
	 */
	public void applyJson(JSONObject jsonObject) throws Exception {
		// Deletes a case binding (type 0) for one parameter; jsonObject must hold project_id,
		// caseId and paramName, and SQL errors reach the caller after the statement and session
		// are released.
		Session session = openSession();
		Connection connection = session.connection();
		PreparedStatement pstmt = null;

		try {
			String sqlStr = "delete from " + schema + ".tc_dp_req_relation "
					+ "where project_id=? and fk_id=? and para_name=? and type=0";
			pstmt = connection.prepareStatement(sqlStr);
			pstmt.setInt(1, jsonObject.getInt("project_id"));
			pstmt.setInt(2, jsonObject.getInt("caseId"));
			pstmt.setString(3, jsonObject.getString("paramName"));
			logger4.info("sqlStr:" + sqlStr);
			pstmt.execute();
			connection.commit();
		} finally {
			pstmt.close();
			closeResources(null, null, connection, session);
		}
	}

	/**
	 * Fills mapFields with the data port bound to the case parameter named by inName and returns
	 * the same map; inName must be present and non-null.
	 */
	public Map mergeFields(JSONObject jsonObject, Map mapFields) throws SQLException {
		Session session = openSession();
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet resultset = null;
		List<String> lsVal = new ArrayList<String>();

		try {
			connection = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select tcdata.name,cols_name,tcdata.pk_id from").append(" (SELECT cols_name,fk_dp_id,project_id FROM " + schema + ".tc_dp_req_relation ").
					append(" where para_name = ? and  fk_id=? and project_id = ? and type=0) tc_r").
					append(" left join " + schema + ".tc_dataport tcdata on tc_r.fk_dp_id = tcdata.pk_id and tc_r.project_id=tcdata.project_id");
			pStmt = connection.prepareStatement(sql.toString());
			// fk_case_id and project_id from jsonObject select the case; the subquery keeps only
			// type 0 bindings.
			pStmt.setString(1, mapFields.get("inName").toString());
			pStmt.setInt(2, jsonObject.getInt("fk_case_id"));
			pStmt.setInt(3, jsonObject.getInt("project_id"));
			resultset = pStmt.executeQuery();
			/**只获取第一条数据端口匹配的检查值*/
			if (resultset.next()) {
				// The value is the port name, "->" and the column, such as "port1->amount"; if the
				// port row is gone the name becomes empty, giving "->amount". No binding sets both
				// keys to empty strings.
				mapFields.put("ioDataPort", (resultset.getString(1) == null ? "" : resultset.getString(1)).concat("->").concat(resultset.getString(2)));
				mapFields.put("ioDataPortId", resultset.getString(3));
			} else {
				mapFields.put("ioDataPort", "");
				mapFields.put("ioDataPortId", "");
			}

		} finally {
			if (resultset != null) {
				resultset.close();
			}
			if (pStmt != null) {
				pStmt.close();
			}
			closeResources(null, null, connection, session);
		}
		return mapFields;
	}
}
