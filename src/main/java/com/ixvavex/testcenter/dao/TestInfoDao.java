/*
 * Manages categories in tc_test_info and their resource descriptions in tc_resourcedesc through
 * plain JDBC on the connection of a per-call Hibernate session. Each method opens its own session
 * and runs a single statement, so calls share no connection or transaction. Writes commit
 * explicitly and roll back in their catch blocks, returning a key or a success flag. Reads map
 * rows into PathEntry or StyleInfo objects, or into id/text/leaf maps for listByPrefix.
 * Descriptions point at a category through fk_en_id, which isEnabledCategory and listByCategory
 * filter on.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.PathEntry;
import com.ralrivo.tc.model.StyleInfo;
import com.ixvavex.testcenter.service.CategoryService;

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

public class TestInfoDao implements CategoryService {

	Logger logger = Logger.getLogger(DictionaryDao.class);
	/**
	 * Source of new pk_id values, looked up by table name in countCategory and applyBinding.
	 */
	private TableNames keyGenerator = DaoFactoryImpl.getInstance().getTableNames();

	private Session getSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Closes the connection and then the session, each if non-null; a failing conn.close() is
	 * printed and the session is still closed.
	 */
	private void closeResources(Connection conn, Session session) {
		if (conn != null) {
			try {
				conn.close();

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (session != null) {
			session.close();
		}

	}

	/**
	 * 增加目录
	 */
	public int countCategory(PathEntry CategoryEntry, String userName) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement statement = null;
		int id = 0;

		id = keyGenerator.findRow("tc_test_info", -1);
		String sql = "insert into tc_test_info(pk_id,en_name,en_desc,en_summary) values(?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setString(2, CategoryEntry.getName());
			statement.setString(3, CategoryEntry.getPath());
			statement.setString(4, CategoryEntry.getDescription());
			statement.execute();
			conn.commit();
		} catch (Exception e) {
			// id is not reset here, so the method returns the fetched key whether or not the
			// insert was committed.
			conn.rollback();
			logger.debug("sql:" + sql);
		} finally {
			closeResources(conn, session);
		}
		return id;
	}

	/**
	 * 增加资源描述
	 */
	public boolean applyBinding(StyleInfo styleInfo, String userName) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement statement = null;
		boolean isadd = true;

		int id = keyGenerator.findRow("tc_resourcedesc", -1);
		// Eleven placeholders: the key, the int rg_id from getTop, eight string columns, and the
		// int fk_en_id from getOpacity, the category key that listByCategory and isEnabledCategory
		// filter on.
		String sql = "insert into tc_resourcedesc(pk_id,rg_id,desc_name,dataName,osName,server,browser,adapter,cpu,managerProxy,fk_en_id) values(?,?,?,?,?,?,?,?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setInt(2, styleInfo.getTop());
			statement.setString(3, styleInfo.getLabel3());
			statement.setString(4, styleInfo.getUnit2());
			statement.setString(5, styleInfo.getColor());
			statement.setString(6, styleInfo.getFont());
			statement.setString(7, styleInfo.getAlign());
			statement.setString(8, styleInfo.getBgColor());
			statement.setString(9, styleInfo.getBorderStyle());
			statement.setString(10, styleInfo.getShadow());
			statement.setInt(11, styleInfo.getOpacity());
			statement.execute();
			conn.commit();
		} catch (SQLException e) {
			isadd = false;
			conn.rollback();
			logger.debug("sql:" + sql);

		} finally {
			closeResources(conn, session);
		}

		return isadd;

	}

	/**
	 * 删除某目录下的资源描述.
	 */
	public boolean isEnabledCategory(int id) throws Exception {
		// Session and connection are obtained before the try, so a failure there propagates
		// without reaching closeResources.
		Session session = getSession();
		Connection conn = session.connection();
		PreparedStatement statement = null;
		boolean flag = false;
		// Removes every description of category id; zero matching rows still commits and returns
		// true.
		String sql = "delete from tc_resourcedesc where fk_en_id=" + id;
		try {
			statement = conn.prepareStatement(sql);
			statement.execute();
			logger.debug("sql:" + sql);
			sql = null;
			conn.commit();
			flag = true;
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeResources(conn, session);

		}
		return flag;
	}

	/**
	 * 列出某目录下的资源描述，id为0时列出全部.
	 */
	public List listByCategory(int fk_en_id) throws Exception {
		Session session = getSession();
		Connection conn = session.connection();
		Statement statement = null;
		ResultSet rs = null;
		String sql = "";
		List styleInfos = null;
		try {
			statement = conn.createStatement();
			sql = "select * from tc_resourcedesc where fk_en_id=" + fk_en_id;
			// A zero id switches to the unfiltered query: 5 gives "where fk_en_id=5", while 0
			// returns every row.
			if (fk_en_id == 0)
				sql = "select * from tc_resourcedesc";
			rs = statement.executeQuery(sql);
			// The list is created only after the query succeeds, so an SQLException from
			// createStatement or executeQuery yields null, while one inside the loop yields the
			// rows read so far.
			styleInfos = new ArrayList();
			while (rs.next()) {
				StyleInfo styleInfo = new StyleInfo();
				// Columns map back to the same StyleInfo properties that applyBinding reads (rg_id
				// to top, fk_en_id to opacity, and so on), plus pk_id into left.
				styleInfo.setLeft(rs.getInt("pk_id"));
				styleInfo.setOpacity(rs.getInt("fk_en_id"));
				styleInfo.setUnit2(rs.getString("dataName"));
				styleInfo.setLabel3(rs.getString("desc_name"));
				styleInfo.setAlign(rs.getString("browser"));
				styleInfo.setBgColor(rs.getString("adapter"));
				styleInfo.setBorderStyle(rs.getString("cpu"));
				styleInfo.setFont(rs.getString("server"));
				styleInfo.setShadow(rs.getString("managerProxy"));
				styleInfo.setColor(rs.getString("osName"));
				styleInfo.setTop(rs.getInt("rg_id"));
				styleInfos.add(styleInfo);
			}
			logger.debug("sql:" + sql);
			sql = null;
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();

		} finally {
			closeResources(conn, session);
		}
		return styleInfos;
	}

	/**
	 * 列出所有的目录
	 */
	public List listCategories() {
		Session session = getSession();
		Connection con = session.connection();
		Statement statement = null;
		ResultSet rs = null;
		String sql = "";
		List entries = null;
		try {
			statement = con.createStatement();
			sql = "select * from tc_test_info";
			rs = statement.executeQuery(sql);
			// A failing query is printed, not thrown, and the method then returns null.
			entries = new ArrayList();
			while (rs.next()) {
				PathEntry CategoryEntry = new PathEntry();
				CategoryEntry.setId(rs.getInt("pk_id"));
				// en_desc feeds the path property and en_summary the description, matching the
				// columns that countCategory and saveCategory write.
				CategoryEntry.setPath(rs.getString("en_desc"));
				CategoryEntry.setName(rs.getString("en_name"));
				CategoryEntry.setDescription(rs.getString("en_summary"));
				entries.add(CategoryEntry);
			}
			logger.debug("sql:" + sql);
			sql = null;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(con, session);
		}
		return entries;
	}

	/* 保存目录 */
	public boolean saveCategory(PathEntry category) throws Exception {

		Session session = getSession();
		Connection conn = session.connection();
		PreparedStatement statement = null;
		boolean flag = false;
		// The row is chosen by category.getId() concatenated into the SQL; if no row has that id,
		// the update changes nothing and the method still returns true.
		String sql = "update tc_test_info set en_name=?,en_desc=?,en_summary=? where pk_id="
				+ category.getId();
		try {
			statement = conn.prepareStatement(sql);
			statement.setString(1, category.getName());
			statement.setString(2, category.getPath());
			statement.setString(3, category.getDescription());
			statement.execute();
			logger.debug("sql:" + sql);
			sql = null;
			conn.commit();
			flag = true;
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			// Because sql is nulled after execute, a commit failure logs "sql---:null"; here the
			// exception is passed to the logger as well.
			logger.debug("sql---:" + sql, e);
		} finally {
			closeResources(conn, session);
		}
		return flag;
	}

	/**
	 * 按名称列出目录节点，条件为root时列出全部。
	 */
	public List listByPrefix(String pathCondition) throws Exception {

		Session session = getSession();
		Connection conn = session.connection();

		String sql = "select * from  tc_test_info";
		// Only the exact string "root" lists everything; any other value, such as "net", becomes
		// the LIKE pattern "%net%". Null is not "root" and becomes "%null%", and % or _ inside the
		// argument act as wildcards.
		if (!"root".equals(pathCondition))
			sql = sql.concat(" where en_name like ?");
		PreparedStatement statement = conn.prepareStatement(sql);
		if (!"root".equals(pathCondition))
			statement.setString(1, "%" + pathCondition + "%");
		ResultSet rs = statement.executeQuery();
		List categoryEntryMap = new ArrayList();
		while (rs.next()) {
			// Each row becomes a map with keys id, text and leaf, with leaf always true; rs.getInt
			// is boxed to Integer.
			Map map = new HashMap();
			map.put("id", rs.getInt("pk_id"));
			map.put("text", rs.getString("en_name"));
			map.put("leaf", true);
			categoryEntryMap.add(map);
		}
		// Exceptions from prepare, query or the loop propagate directly to the caller before this
		// line.
		closeResources(conn, session);

		return categoryEntryMap;
	}

	/**
	 * 获取某目录的详细内容。
	 */
	public PathEntry getCategory(int id) throws Exception {
		Session session = getSession();
		Connection con = session.connection();
		Statement statement = null;
		ResultSet rs = null;
		String sql = "";
		PathEntry CategoryEntry = null;
		try {
			statement = con.createStatement();
			sql = "select * from tc_test_info where pk_id=" + id;
			rs = statement.executeQuery(sql);
			// Only the first row is read; null is returned when no row has this pk_id or when an
			// SQLException occurs.
			if (rs.next()) {
				CategoryEntry = new PathEntry();
				CategoryEntry.setId(rs.getInt("pk_id"));
				CategoryEntry.setPath(rs.getString("en_desc"));
				CategoryEntry.setName(rs.getString("en_name"));
				CategoryEntry.setDescription(rs.getString("en_summary"));
				logger.debug("sql:" + sql);
				sql = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(con, session);
		}
		return CategoryEntry;
	}

	/* 删除目录 */

	public boolean removeCategory(int dictionaryId) throws Exception {
		Session session = getSession();
		Connection conn = session.connection();
		PreparedStatement statement = null;
		boolean flag = false;
		// Only the tc_test_info row is deleted; descriptions with this fk_en_id stay unless
		// isEnabledCategory is called for the same id.
		String sql = "delete from tc_test_info where pk_id=" + dictionaryId;
		try {
			statement = conn.prepareStatement(sql);
			statement.execute();
			logger.debug("sql:" + sql);
			sql = null;
			conn.commit();
			flag = true;
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeResources(conn, session);
		}
		return flag;
	}

	/**
	 * 判断该目录下是否有子目录
	 */
	public boolean hasCategory(int id) throws Exception {
		Session session = getSession();
		Connection con = session.connection();
		Statement statement = null;
		ResultSet rs = null;
		String sql = "";
		boolean flag = false;
		try {
			statement = con.createStatement();
			// The check is on rg_id in tc_resourcedesc, not on tc_test_info; any matching row
			// gives true, and an SQLException gives false.
			sql = "select * from tc_resourcedesc where rg_id=" + id;
			rs = statement.executeQuery(sql);
			if (rs.next()) {
				flag = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(con, session);
		}
		return flag;

	}

	/**
	 * 判断目录名是否已经存在。
	 */
	public boolean isValidName(String name) {
		Session session = getSession();
		Connection con = session.connection();
		PreparedStatement statement = null;
		ResultSet rs = null;
		String sql = "";
		boolean flag = false;
		try {
			// true means a row with exactly this en_name already exists; false means none was
			// found or the query threw SQLException.
			sql = "select * from tc_test_info where en_name=?";
			statement = con.prepareStatement(sql);
			statement.setString(1, name);
			rs = statement.executeQuery();
			if (rs.next()) {
				flag = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(con, session);
		}
		return flag;
	}

}
