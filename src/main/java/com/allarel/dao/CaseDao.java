/*
 * Reads and writes rows of the arcore_user table with plain JDBC, taking each Connection from a
 * Hibernate Session. Each method that queries opens its own session, runs one statement or one
 * batch, and passes the connection and session to closeResources in a finally block, so no
 * connection is kept between calls. Rows go in and out as TypedValueMap instances keyed by the
 * COLUMN_ constants, except in login, which fills a UserInfoBean. findPage is the one method that
 * keeps state: it calls countUsers, passes the total to computePaging, and stores the results in
 * inherited paging fields.
 */
package com.allarel.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

import com.allarel.bean.UserInfoBean;
import com.allarel.store.TypedValueMap;

/**
 * Builds on AbstractDao, which supplies openSession, closeResources, computePaging and the paging
 * fields that findPage writes.
 */
public class CaseDao extends AbstractDao implements IUserDao {

	/**
	 * These are keys for TypedValueMap entries. Values 1 to 7 also match the result-set column
	 * that findAll, findPage and findById read for each key; for example, COLUMN_EMAIL (4) holds
	 * rs.getString(4).
	 */
	public static final int COLUMN_ID = 1;
	public static final int COLUMN_USERNAME = 2;
	public static final int COLUMN_PASSWD = 3;
	public static final int COLUMN_EMAIL = 4;
	public static final int COLUMN_PHONE = 5;
	public static final int COLUMN_MOBILE = 6;
	public static final int COLUMN_JBTSPRI = 7;
	public static final int COLUMN_EXTRA = 8;

	public CaseDao(DataSource source) {
	}
	
	/**根据用户名和密码进行查询
	 * 
	 * @param userName 用户名
	 * @param passWd 用户密码
	 * @return 返回一个UserInfoBean的实例保存用户信息
	 */
	public UserInfoBean findUser(String userName, String passWd) {
		// Passes its arguments unchanged to login, so both methods give the same result.
		return login(userName, passWd);
	}

	/**
	 * Binds both arguments as parameters and copies columns 1 to 8 of the first matching row into
	 * a UserInfoBean. It returns null both when no row matches and when a SQLException occurs, so
	 * callers cannot tell the two cases apart.
	 */
	public UserInfoBean login(String userName, String passWd) {
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			sql.append("SELECT * FROM ");
			sql.append("`arcore_user` WHERE username=? AND passwd=?;");
			ps = con.prepareStatement(sql.toString());
			ps.setString(1, userName);
			ps.setString(2, passWd);
			rs = ps.executeQuery();
			if (rs.next()) {
				UserInfoBean bean = new UserInfoBean();
				bean.setUserName(rs.getString(1));
				bean.setProject(rs.getString(2));
				bean.setPassWd(rs.getString(3));
				bean.setEmail(rs.getString(4));
				bean.setPhone(rs.getString(5));
				bean.setMobile(rs.getString(6));
				bean.setJbtsPri(rs.getInt(7));
				bean.setTcPri(rs.getInt(8));
				return bean;
			} else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every exit, including the returns inside try, so the session and
			// connection are released after each call.
			closeResources(con, session);
		}
	}
	
	@Override
	public List listAll() {
		return null;
	}

	@Override
	public boolean insert(TypedValueMap values) {
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			sql.append("INSERT INTO ");
			sql.append("`arcore_user`(`id`,username,passwd,email,phone,mobile,jbtspri) " +
					"VALUES(?,?,?,?,?,?,?);");
			ps = con.prepareStatement(sql.toString());
			ps.setString(1, values.getString(COLUMN_ID));
			ps.setString(2, values.getString(COLUMN_USERNAME));
			ps.setString(3, values.getString(COLUMN_PASSWD));
			ps.setString(4, values.getString(COLUMN_EMAIL));
			ps.setString(5, values.getString(COLUMN_PHONE));
			ps.setString(6, values.getString(COLUMN_MOBILE));
			ps.setInt(7, values.getInteger(COLUMN_JBTSPRI));
			// The result is true only when the driver reports at least one inserted row. A
			// SQLException, for example from a duplicate key, is printed and turned into false.
			int updatedRows = ps.executeUpdate();
			if (updatedRows > 0) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeResources(con, session);
		}
	}

	@Override
	public boolean update(TypedValueMap values) {
		StringBuffer update = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		int updatedRows = 0;
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			update.append("UPDATE ");
			update.append("`arcore_user` SET ");
			update.append("`id` = ?,");
			update.append("username = ?,");
			update.append("passwd = ?,");
			update.append("email = ?,");
			update.append("phone = ?,");
			update.append("mobile = ?,");
			update.append("jbtspri = ? where");
			// 求证对象的id
			update.append("`id` = ?");
			System.out.println(update.toString());
			ps = con.prepareStatement(update.toString());
			ps.setString(1, values.getString(COLUMN_USERNAME));
			ps.setString(2, values.getString(COLUMN_USERNAME));
			ps.setString(3, values.getString(COLUMN_PASSWD));
			ps.setString(4, values.getString(COLUMN_EMAIL));
			ps.setString(5, values.getString(COLUMN_PHONE));
			ps.setString(6, values.getString(COLUMN_MOBILE));
			ps.setInt(7, values.getInteger(COLUMN_JBTSPRI));
			ps.setString(8, values.getString(COLUMN_ID));
			// The result is true when at least one row matched the WHERE clause. Exceptions are
			// printed and reported as false.
			return ps.executeUpdate() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeResources(con, session);
		}

	}

	@Override
	public boolean delete(Serializable id) {
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			sql.append("DELETE FROM ");
			sql.append("`arcore_user` WHERE `id` = ?;");
			ps = con.prepareStatement(sql.toString());
			// String.valueOf turns any Serializable id into text, so a null id becomes the string
			// "null". That matches no row, and the method returns false.
			ps.setString(1, String.valueOf(id));
			int updatedRows = ps.executeUpdate();
			if (updatedRows > 0) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeResources(con, session);
		}
	}

	@Override
	public boolean deleteAll(Serializable[] id) {
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			sql.append("DELETE FROM ");
			sql.append("`arcore_user` WHERE `id` = ?;");
			// One prepared statement is reused: each id is bound and queued with addBatch, then
			// executeBatch sends them together and returns one update count per id.
			ps = con.prepareStatement(sql.toString());
			for (int i = 0; i < id.length; i++) {
				ps.setString(1, String.valueOf(id[i]));
				ps.addBatch();
			}
			int[] results = ps.executeBatch();
			int count = 0;
			// Only a count of exactly 0 marks a failed delete, so a Statement.SUCCESS_NO_INFO (-2)
			// count is treated as success. For example, counts {1,0,1} give count 1, and the
			// method returns false even though two deletes matched.
			for (int i = 0; i < results.length; i++) {
				if (results[i] == 0) {
					count++;
				}
			}
			if (count > 0) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeResources(con, session);
		}
	}

	/**
	 * 所有用户，字段同 findPage
	 */
	public ArrayList findAll() {
		ArrayList list = new ArrayList();
		Connection con = null;
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			// Unlike findPage, this reads the whole table in one query, with no counting or
			// paging. On SQLException the rows gathered so far are still returned.
			ResultSet rs = con.createStatement().executeQuery("SELECT * FROM `arcore_user`;");
			while (rs.next()) {
				TypedValueMap map = new TypedValueMap();
				map.put(COLUMN_ID, 4, rs.getString(1));
				map.put(COLUMN_USERNAME, 4, rs.getString(2));
				map.put(COLUMN_PASSWD, 4, rs.getString(3));
				map.put(COLUMN_EMAIL, 4, rs.getString(4));
				map.put(COLUMN_PHONE, 4, rs.getString(5));
				map.put(COLUMN_MOBILE, 4, rs.getString(6));
				map.put(COLUMN_JBTSPRI, 1, rs.getInt(7));
				list.add(map);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(con, session);
		}
		return list;
	}

	public ArrayList findAccessLevels() {
		return null;
	}

	private int countUsers() {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			Statement st = con.createStatement();
			rs = st.executeQuery("SELECT COUNT(*) FROM `arcore_user`;");
			// COUNT(*) yields one row, so next() is called without checking its result. A
			// SQLException gives 0, which findPage treats as an empty table.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		} finally {
			closeResources(con, session);
		}
	}

	@Override
	public ArrayList findPage(int currentPage) {
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		ArrayList list = new ArrayList();
		this.currentPage = currentPage;
		// The total is counted before paging so that computePaging receives it. When it is 0 the
		// method returns early, and firstRow, pageRowCount and pageCount keep their earlier
		// values.
		totalRows = countUsers();
		if (totalRows == 0) {
			return list;
		}

		// The array is read by position: indexes 0 to 3 go into firstRow, pageRowCount, pageCount
		// and currentPage, so computePaging's page number replaces the argument stored above.
		Integer[] paging = computePaging(currentPage, totalRows);
		firstRow = paging[0];
		pageRowCount = paging[1];
		pageCount = paging[2];
		this.currentPage = paging[3];
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			st = con.createStatement();
			// This is MySQL's LIMIT offset,count form. If paging[0] is 20 and paging[1] is 10, the
			// query returns the 21st through 30th rows.
			rs = st.executeQuery("SELECT * FROM `arcore_user` limit "
					+ paging[0] + "," + paging[1] + ";");
			while (rs.next()) {
				TypedValueMap map = new TypedValueMap();
				// 类型 4 为字符串, 1 为整数
				map.put(COLUMN_ID, 4, rs.getString(1));
				map.put(COLUMN_USERNAME, 4,
						rs.getString(2));
				map.put(COLUMN_PASSWD, 4,
						rs.getString(3));
				map.put(COLUMN_EMAIL, 4, rs.getString(4));
				map.put(COLUMN_PHONE, 4, rs.getString(5));
				map.put(COLUMN_MOBILE, 4,
						rs.getString(6));
				map.put(COLUMN_JBTSPRI, 1,
						rs.getInt(7));
				list.add(map);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		} finally {
			closeResources(con, session);
		}
	}

	@Override
	public TypedValueMap findById(Serializable id) {
		// The map is created before the query, so a missing id and a SQLException both return an
		// empty map, never null. Callers must check for entries rather than for null.
		TypedValueMap map = new TypedValueMap();
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			sql.append("SELECT * FROM ");
			sql.append("`arcore_user` WHERE `id` = ?;");
			ps = con.prepareStatement(sql.toString());
			ps.setString(1, String.valueOf(id));
			rs = ps.executeQuery();
			if (rs.next()) {
				// 类型 4 为字符串, 1 为整数
				map.put(COLUMN_ID, 4, rs.getString(1));
				map.put(COLUMN_USERNAME, 4,
						rs.getString(2));
				map.put(COLUMN_PASSWD, 4,
						rs.getString(3));
				map.put(COLUMN_EMAIL, 4, rs.getString(4));
				map.put(COLUMN_PHONE, 4, rs.getString(5));
				map.put(COLUMN_MOBILE, 4,
						rs.getString(6));
				map.put(COLUMN_JBTSPRI, 1,
						rs.getInt(7));
				return map;
			} else {
				return map;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return map;
		} finally {
			closeResources(con, session);
		}
	}

	public int countByName(String name) {
		return 0;
	}

}
