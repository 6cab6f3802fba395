/*
 * Reads the tx_pklistmemo rows whose plname is user_table_access_level and returns each one as a
 * TypedValueMap, with tx_index under key 1 and tx_desc under key 2; findAll simply delegates to
 * this query. The other overrides return false, null or 0 without reading their arguments.
 */
package com.allarel.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

import com.allarel.store.TypedValueMap;

public class DefectDao extends AbstractDao {
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;

	public DefectDao(DataSource source) {
	}

	public ArrayList findAll() {
		return findAccessLevels();
	}

	public ArrayList findAccessLevels() {
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList list = new ArrayList();
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			sql.append("SELECT tx_index, tx_desc FROM ");
			sql.append("tx_pklistmemo WHERE plname = ?;");
			ps = con.prepareStatement(sql.toString());
			ps.setString(1, "user_table_access_level");
			rs = ps.executeQuery();
			// Each row becomes one map, in result-set order, so zero rows give an empty list
			// rather than null.
			while (rs.next()) {
				TypedValueMap map = new TypedValueMap();
				// 类型 4 为字符串
				map.put(1,
						4, rs.getString(1));
				map.put(2,
						4, rs.getString(2));
				list.add(map);
			}
			return list;
		} catch (SQLException ex) {
			ex.printStackTrace();
			// On any SQLException the caller gets null instead of the rows read so far, so findAll
			// callers must check for null.
			return null;
		} finally {
			// Runs on both the return and the exception path, so closeResources is called whether
			// the query succeeds or fails.
			closeResources(con, session);
		}
	}

	@Override
	public boolean insert(TypedValueMap values) {
		return false;
	}

	@Override
	public TypedValueMap findById(Serializable id) {
		return null;
	}

	public int countByName(String name) {
		return 0;
	}

	@Override
	public ArrayList findPage(int currentPage) {
		return null;
	}

	@Override
	public boolean update(TypedValueMap values) {
		return false;
	}

	@Override
	public boolean deleteAll(Serializable[] id) {
		return false;
	}

	@Override
	public boolean delete(Serializable id) {
		return false;
	}

	@Override
	public List listAll() {
		return null;
	}
}
