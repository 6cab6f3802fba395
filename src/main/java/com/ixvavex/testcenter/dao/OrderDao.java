/*
 * Stores and reads order records in tc_order_resource, their detail rows in tc_order_desc, entries
 * from tc_test_info and user names from user_table, using plain JDBC on the connection of a
 * Hibernate session. Each method opens its own session, takes its connection, runs one statement
 * and closes both through closeResources, so no connection or transaction state is shared between
 * calls. Writes commit or roll back on that connection. Inserts draw pk_id values from the shared
 * idGenerator. Each bean field maps to a fixed column, and the read methods use the same mapping
 * as the writes, so a column change must be made in every method that touches that table.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.PathEntry;
import com.ralrivo.tc.model.ReportRecord;
import com.ralrivo.tc.model.TestCaseDetail;
import com.ixvavex.testcenter.service.ItemService;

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

public class OrderDao implements ItemService{
	
	/**
	 * Each executed SQL string is written to this logger at debug level, and on failure only the
	 * statement text is logged.
	 */
	Logger log = Logger.getLogger(OrderDao.class);
	/**
	 * Supplies pk_id values for tc_order_resource and tc_order_desc through findRow with the table
	 * name and -1, before each insert runs.
	 */
	private TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();

	// 打开session
	private Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	// 关闭数据库连接
	private void closeResources(Connection conn, Session sess) {
		// The connection is closed before the session. A close failure is only printed, so the
		// session is still closed.
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (sess != null) {
			sess.close();
		}
	}
	
	/**
	 * Writes name, description, precondition, expected, steps, remark, input, output, priority and
	 * tags into order_title through order_comment in that order. getItem and listByName read them
	 * back with the same mapping. userId is not used.
	 */
	@Override
	public int addItem(TestCaseDetail tcDetail, String userId) throws Exception {
		
		Session sess = null;
		Connection conn = null;
		PreparedStatement pst = null;
		// The primary key is taken from the id generator before the insert. It is returned only if
		// the insert succeeds; a failed insert is thrown to the caller.
		int pk = idGenerator.findRow("tc_order_resource", -1);
		String sql = "insert into tc_order_resource(pk_id, order_title, order_creator, order_state, order_priority, order_appoint_status, order_response_time, order_desc, order_start_date, order_end_date, order_comment) values(?,?,?,?,?,?,?,?,?,?,?)";

		try {
			sess = this.openSession();
			conn = sess.connection();

			pst = conn.prepareStatement(sql);

			pst.setInt(1, pk);

			pst.setString(2, tcDetail.getName());

			pst.setString(3, tcDetail.getDescription());

			pst.setString(4, tcDetail.getPrecondition());

			pst.setString(5, tcDetail.getExpected());

			pst.setString(6, tcDetail.getSteps());

			pst.setString(7, tcDetail.getRemark());

			pst.setString(8, tcDetail.getInput());

			pst.setString(9, tcDetail.getOutput());

			pst.setString(10, tcDetail.getPriority());
			
			pst.setString(11, tcDetail.getTags());

			pst.execute();

			conn.commit();

		} catch (Exception e) {
			// The rollback undoes this insert only. The exception is then rethrown, so the caller
			// gets the failure rather than a key.
			conn.rollback();
			log.debug("sql:" + sql);
			throw e;
		} finally {
			closeResources(conn, sess);
		}

		return pk;
	}

	/**
	 * Unlike addItem, a failure is not thrown: the insert is rolled back and false is returned.
	 * version goes to rg_id and sequence to fk_req_id, which are the two columns that
	 * listItemRange and removeItem filter on.
	 */
	@Override
	public boolean attachItem(ReportRecord obj, String userId) throws Exception {
		
		Session sess = null;
		Connection conn = null;
		PreparedStatement pst = null;

		boolean flag = true;
		int pk = idGenerator.findRow("tc_order_desc", -1);
		String sql = "insert into tc_order_desc(pk_id, rg_id, desc_name,dataName, osName, server, browser, adapter, cpu, managerProxy, fk_req_id) values(?,?,?,?,?,?,?,?,?,?,?)";

		try {
			sess = this.openSession();
			conn = sess.connection();

			pst = conn.prepareStatement(sql);

			pst.setInt(1, pk);

			pst.setInt(2, obj.getVersion());

			pst.setString(3, obj.getName());

			pst.setString(4, obj.getOwner());

			pst.setString(5, obj.getRemark());

			pst.setString(6, obj.getCategory());

			pst.setString(7, obj.getTag());

			pst.setString(8, obj.getGroup());

			pst.setString(9, obj.getLabel());

			pst.setString(10, obj.getType());
			
			pst.setInt(11, obj.getSequence());

			pst.execute();

			conn.commit();

		} catch (Exception e) {
			flag = false;
			conn.rollback();
			log.debug("sql:" + sql);
		} finally {
			closeResources(conn, sess);
		}

		return flag;
	}

	/**
	 * Deletes every tc_order_desc row whose fk_req_id equals pk. It returns true once the commit
	 * succeeds, even if no row matched, and false if the delete or the commit fails.
	 */
	@Override
	public boolean isAllowed(int pk) throws Exception {
		
		PreparedStatement sta = null;
		Session sess = this.openSession();
		Connection conn = sess.connection();
		String sql = null;
		boolean flag = false;
		sql = "delete from tc_order_desc where fk_req_id=" + pk;
		try {
			sta = conn.prepareStatement(sql);
			sta.execute();
			log.debug("sql:" + sql);
			sql = null;

			conn.commit();
			flag = true;
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeResources(conn, sess);
		}
		return flag;
	}

	/**
	 * The filter is chosen by precedence. A non-zero pk filters on fk_req_id, otherwise a non-zero
	 * ord filters on rg_id, and if both are zero all rows are returned. For example, pk=5 and
	 * ord=3 selects fk_req_id=5 and ignores ord.
	 */
	@Override
	public List listItemRange(int pk, int ord) throws Exception {
		
		Session sess = this.openSession();
		Connection conn = sess.connection();
		Statement stat = null;
		ResultSet result = null;
		List records = null;
		try {
			stat = conn.createStatement();
			String sql = "select * from tc_order_desc";
			if (pk != 0) {
				sql = "select * from tc_order_desc where fk_req_id=" + pk;
			} else if (ord != 0) {
				sql = "select * from tc_order_desc where rg_id=" + ord;
			}

			result = stat.executeQuery(sql);
			records = new ArrayList();
			while (result.next()) {
				ReportRecord obj = new ReportRecord();
				// These setters undo the column mapping that attachItem writes, and they also fill
				// id from pk_id, which attachItem generates itself.
				obj.setId(result.getInt("pk_id"));
				obj.setVersion(result.getInt("rg_id"));
				obj.setOwner(result.getString("dataName"));
				obj.setName(result.getString("desc_name"));
				obj.setTag(result.getString("browser"));
				obj.setGroup(result.getString("adapter"));
				obj.setLabel(result.getString("cpu"));
				obj.setCategory(result.getString("server"));
				obj.setType(result.getString("managerProxy"));
				obj.setRemark(result.getString("osName"));
				obj.setSequence(result.getInt("fk_req_id"));
				records.add(obj);
			}

			log.debug("sql:" + sql);
			conn.commit();

		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, sess);
		}
		// The list is never null when the method returns.
		return records;
	}

	/**
	 * Nothing is deleted here. The method returns true if at least one tc_order_desc row has rg_id
	 * equal to pk, and false otherwise.
	 */
	@Override
	public boolean removeItem(int pk) throws Exception {
		
		Session sess = this.openSession();
		Connection conn = sess.connection();
		Statement stat = null;
		ResultSet result = null;
		boolean exists = false;
		try {
			stat = conn.createStatement();
			String sql = "select * from tc_order_desc where rg_id=" + pk;

			result = stat.executeQuery(sql);
			if (result.next()) {
				exists = true;
			}

			log.debug("sql:" + sql);
			conn.commit();

		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, sess);
		}
		return exists;
	}

	/**
	 * Each tc_test_info row becomes a PathEntry. A SQLException is wrapped in a RuntimeException,
	 * so callers see no checked exception.
	 */
	@Override
	public List listItems() {
		
		Session sess = this.openSession();
		Connection conn = sess.connection();
		Statement stat = null;
		ResultSet result = null;
		List records = null;
		try {
			stat = conn.createStatement();
			// The connection and session opened in this method are closed before it returns.
			String sql = "select * from tc_test_info";

			result = stat.executeQuery(sql);
			records = new ArrayList();
			while (result.next()) {
				PathEntry obj = new PathEntry();
				obj.setId(result.getInt("pk_id"));
				obj.setPath(result.getString("en_name"));
				obj.setName(result.getString("en_desc"));
				obj.setDescription(result.getString("en_summary"));
				records.add(obj);
			}

			log.debug("sql:" + sql);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeResources(conn, sess);
		}
		// The list is never null when the method returns.
		return records;

	}

	/**
	 * The row is chosen by cObj.getOrdinal(), which is concatenated into the SQL text. The other
	 * ten fields are bound in the same order that addItem uses. It returns true after the commit,
	 * even if no row had that pk_id, and false after a rollback.
	 */
	@Override
	public boolean updateItem(TestCaseDetail cObj) throws Exception {
		
		Session sess = this.openSession();
		Connection conn = sess.connection();
		PreparedStatement sta = null;
		boolean flag = false;
		String sql = "update tc_order_resource set order_title=?,order_creator=?, order_state=?, order_priority=?, order_appoint_status=?, order_response_time=?, order_desc=?, order_start_date=?, order_end_date=?, order_comment=? where pk_id="
					+ cObj.getOrdinal();
			try {
				sta = conn.prepareStatement(sql);
				sta.setString(1, cObj.getName());
				sta.setString(2, cObj.getDescription());
				sta.setString(3, cObj.getPrecondition());
				sta.setString(4, cObj.getExpected());
				sta.setString(5, cObj.getSteps());
				sta.setString(6, cObj.getRemark());
				sta.setString(7, cObj.getInput());
				sta.setString(8, cObj.getOutput());
				sta.setString(9, cObj.getPriority());
				sta.setString(10, cObj.getTags());
				sta.execute();
				log.debug("sql:" + sql);
				// The SQL is cleared only after execute succeeds. The debug log in the catch
				// therefore shows the full statement when prepare or execute fails, and null when
				// only the commit fails.
				sql = null;
				conn.commit();
				flag =  true;
			} catch (Exception e) {
				conn.rollback();
				e.printStackTrace();
				log.debug("sql---:" + sql, e);
			} finally {
				closeResources(conn, sess);
			}
			return flag;
	}

	/**
	 * The value "root" returns every order. Any other value is matched as a substring of
	 * order_title: "abc" is bound as "%abc%", and a null orderNo becomes "%null%" by string
	 * concatenation.
	 */
	@Override
	public List listByName(String orderNo) throws Exception {
		
		PreparedStatement sta = null;
		ResultSet rs = null;
		Session sess = this.openSession();
		Connection conn = sess.connection();

		String sql = "select * from  tc_order_resource";
		if(!"root".equals(orderNo)){
			sql = sql.concat(" where order_title like ?");
		}
		sta = conn.prepareStatement(sql);
		if(!"root".equals(orderNo)){
			sta.setString(1, "%" + orderNo + "%");
		}
		
		rs = sta.executeQuery();
		List items = new ArrayList();
		while(rs.next()){
			TestCaseDetail cObj = new TestCaseDetail();
			// ordinal is filled from pk_id, so an item from this list can be passed straight to
			// updateItem, which uses ordinal as its key.
			cObj.setOrdinal(rs.getInt("pk_id"));
			cObj.setName(rs.getString("order_title"));
			cObj.setRemark(rs.getString("order_response_time"));
			cObj.setName(rs.getString("order_title"));
			cObj.setDescription(rs.getString("order_creator"));
			cObj.setPrecondition(rs.getString("order_state"));
			cObj.setExpected(rs.getString("order_priority"));
			cObj.setSteps(rs.getString("order_appoint_status"));
			cObj.setRemark(rs.getString("order_response_time"));
			cObj.setInput(rs.getString("order_desc"));
			cObj.setOutput(rs.getString("order_start_date"));
			cObj.setPriority(rs.getString("order_end_date"));
			cObj.setTags(rs.getString("order_comment"));
			items.add(cObj);
		}
		closeResources(conn, sess);
		return items;
	}

	/**
	 * A TestCaseDetail is always returned. If no row has this pk_id, its fields stay unset. Unlike
	 * listByName, ordinal is never filled from pk_id here.
	 */
	@Override
	public TestCaseDetail getItem(int pk) throws Exception {
		
		Session sess = this.openSession();
		Connection conn = sess.connection();
		Statement stat = null;
		ResultSet result = null;
		TestCaseDetail cObj = new TestCaseDetail();
		try {
			stat = conn.createStatement();
			String sql = "select * from tc_order_resource where pk_id=" + pk;

			result = stat.executeQuery(sql);
			if (result.next()) {
				cObj.setName(result.getString("order_title"));
				cObj.setDescription(result.getString("order_creator"));
				cObj.setPrecondition(result.getString("order_state"));
				cObj.setExpected(result.getString("order_priority"));
				cObj.setSteps(result.getString("order_appoint_status"));
				cObj.setRemark(result.getString("order_response_time"));
				cObj.setInput(result.getString("order_desc"));
				cObj.setOutput(result.getString("order_start_date"));
				cObj.setPriority(result.getString("order_end_date"));
				cObj.setTags(result.getString("order_comment"));
				log.debug("sql:" + sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(conn, sess);
		}
		return cObj;
	}

	/**
	 * Deletes the tc_order_resource row with this pk_id. Detail rows linked through fk_req_id are
	 * removed separately by isAllowed. It returns true after the commit and false after a
	 * rollback.
	 */
	@Override
	public boolean hasItem(int pk) throws Exception {
		
		PreparedStatement sta = null;
		Session sess = this.openSession();
		Connection conn = sess.connection();
		String sql = null;
		boolean flag = false;
		sql = "delete from tc_order_resource where pk_id=" + pk;
		try {
			sta = conn.prepareStatement(sql);
			sta.execute();
			log.debug("sql:" + sql);
			sql = null;

			conn.commit();
			flag =  true;
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeResources(conn, sess);
		}
		return flag;
	}

	/**
	 * The query skips the user named 'admin'. Each row becomes a map with "userid" as an Integer
	 * and "username" as a String.
	 */
	public List listPendingItems() throws SQLException {
		List result = null;
		PreparedStatement testQuery = null;
		ResultSet resultSet = null;
		Session sess = HibernateSessionFactory.getSession();
		Connection conn = sess.connection();
		try {
			String proc = "SELECT id ,username FROM user_table where userName <> 'admin'";
			testQuery = conn.prepareStatement(proc);
			resultSet = testQuery.executeQuery();
			Map map = null;
			while (resultSet.next()) {
				// The list is created only when the first row arrives, so the method returns null,
				// not an empty list, when no user matches.
				if (result == null) {
					result = new ArrayList();
				}
				map = new HashMap();
				map.put("userid", resultSet.getInt(1));
				map.put("username", resultSet.getString(2));
				result.add(map);
			}
		} finally {
			// The result set and statement are closed before the session, and a failure while
			// closing them is ignored so that the session is still closed.
			try {
				if (resultSet != null) {
					resultSet.close();
				}

				if (testQuery != null) {
					testQuery.close();
				}
			} catch (SQLException ex) {
			}
			if (sess != null) {
				sess.close();
			}
		}
		return result;
	}

}
