/*
 * Reads and writes directory rows in the directoryinfo table through a Connection the caller
 * supplies, and reads the documentinfo table to check for documents. Most inputs come in as
 * net.sf.json JSONObject or JSONArray, and results go back as JSON, generated keys, flags, path
 * strings or a DirectoryNode tree. No state is kept between calls. Each method prepares and closes
 * its own statements, and none of them commits or closes the connection. The tree and path
 * builders read every row ordered by parentId and link each child to a parent read earlier.
 */
package com.lormeria.cbod.flex.dm.dao2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.dm.dao.ReportDao;
import com.lormeria.cbod.flex.dm.model.DirectoryNode;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DirectoryDao implements ReportDao {

	/**
	 * 查询指定父分类下的子分类
	 * 
	 * @param conn
	 * @param item
	 * @return
	 * @throws Exception
	 */
	public Object findReport(Connection conn, Object item) throws Exception {

		JSONObject jsonObj = (JSONObject) item;
		JSONArray jsonArray = new JSONArray();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sql = "select dirId, dirName, dirCreated, dirCreateDate, description, parentId, tier, disk ,service "
				+ "from directoryinfo where parentId = ?";

		try {
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, jsonObj.getInt("parentId"));
			rs = stmt.executeQuery();
			while (rs.next()) {
				JSONObject obj = new JSONObject();
				obj.put("id", rs.getInt("dirId"));
				obj.put("name", rs.getString("dirName"));
				obj.put("created", rs.getString("dirCreated"));
				obj.put("createData", CommonUtils
						.formatDateTime(rs.getTimestamp("dirCreateDate")));
				obj.put("desc", rs.getString("description"));
				obj.put("parentId", rs.getString("parentId"));
				obj.put("tier", rs.getString("tier"));
				obj.put("tier", rs.getString("tier"));
				jsonArray.add(obj);
			}

			return jsonArray;
		} finally {
			rs.close();
			stmt.close();
		}
	}

	/**
	 * 加入新的分类
	 * 
	 * @param conn
	 * @param item
	 * @return
	 * @throws Exception
	 */
	public int countReport(Connection conn, Object item) throws Exception {

		int id = -1;
		JSONObject jsonObj = (JSONObject) item;

		ResultSet rs = null;
		PreparedStatement stmt = null;
		String sql = "insert into directoryinfo(dirName, dirCreated, dirCreateDate, description, parentId, tier, disk, service) values(?,?,?,?,?,?,NULL,?)";
		stmt = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		int index = 1;
		stmt.setString(index++, jsonObj.getString("dirName"));
		stmt.setString(index++, jsonObj.getString("dirCreated"));
		stmt.setString(index++, jsonObj.getString("dirCreateDate"));
		stmt.setString(index++, jsonObj.getString("description"));
		stmt.setString(index++, jsonObj.getString("parentId"));
		stmt.setString(index++, jsonObj.getString("tier"));
		stmt.setString(index++, jsonObj.getString("service"));

		stmt.executeUpdate();
		rs = stmt.getGeneratedKeys();
		if (rs.next()) {
			id = Integer.parseInt(rs.getObject(1).toString());
		}
		rs.close();
		stmt.close();

		return id;
	}

	/**
	 * 修改分类
	 * 
	 * @param conn
	 * @param item
	 * @throws Exception
	 */
	public void saveReport(Connection conn, Object item) throws Exception {

		JSONObject jsonObj = (JSONObject) item;

		PreparedStatement stmt = null;

		String sql = "update directoryinfo set dirName = ?, description = ? where dirId = ?";
		stmt = conn.prepareStatement(sql);
		int index = 1;
		stmt.setString(index++, jsonObj.getString("dirName"));
		stmt.setString(index++, jsonObj.getString("description"));
		stmt.setInt(index++, jsonObj.getInt("dirId"));
		stmt.executeUpdate();
		stmt.close();
	}

	/**
	 * 删除分类
	 * 
	 * @param conn
	 * @param item
	 * @throws Exception
	 */
	public void updateReport(Connection conn, Object item) throws Exception {
		PreparedStatement stmt = null;
		JSONArray jsArray = (JSONArray) item;

		stmt = conn.prepareStatement("delete from directoryinfo where dirId = ?");
		for (int i = 0; i < jsArray.size(); i++) {
			stmt.setInt(1, jsArray.getInt(i));
			stmt.addBatch();
		}

		stmt.executeBatch();
		stmt.close();
	}

	/**
	 * 判断分类下是否还有文档
	 * 
	 * @param conn
	 * @param item
	 * @return
	 * @throws Exception
	 */
	public boolean deleteReport(Connection conn, Object item) throws Exception {

		JSONArray jsArray = (JSONArray) item;
		boolean flag = false;
		ResultSet rs = null;
		String sql = "select docId from documentinfo";
		// Without this check the unfiltered query would look at every document, so an empty array
		// returns false at once.
		if (jsArray.size() == 0)
			return flag;

		for (int i = 0; i < jsArray.size(); i++) {
			if (i == 0) {
				sql += " where dirId = " + jsArray.getInt(i);
			} else {
				sql += " or dirId = " + jsArray.getInt(i);
			}
		}
		Statement st = conn.createStatement();
		rs = st.executeQuery(sql);
		if (rs.next()) {
			flag = true;
		}
		rs.close();
		st.close();

		return flag;
	}

	/**
	 * 检查目录名称是否重复
	 * 
	 * @param conn
	 * @param oldName
	 * @param newName
	 * @param parentId
	 * @return
	 * @throws Exception
	 */
	public boolean checkReport(Connection conn, String oldName, String newName,
			int parentId) throws Exception {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		boolean flag = false;
		String sql = "select dirId from directoryinfo where dirName != ? and dirName = ? and parentId = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, oldName);
		stmt.setString(2, newName);
		stmt.setInt(3, parentId);
		rs = stmt.executeQuery();
		if (rs.next()) {
			flag = true;
		}

		rs.close();
		stmt.close();

		return flag;
	}

	/**
	 * 生成下一个未被占用的三位层级编码，超过999时返回"-1"
	 */
	public String buildReportKey(String table, Integer parentId, String tier,
			Connection conn) throws SQLException {
		String levelId = "";

		ResultSet rs = null;
		PreparedStatement stmt = null;
		List level = null;
		String sql = "select distinct tier from " + table + " where parentId = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, parentId);
		rs = stmt.executeQuery();
		// The list is created only when the first row exists, so null means the parent has no
		// children yet.
		if (rs.next()) {
			level = new ArrayList();
			level.add(rs.getString(1));
		}
		while (rs.next()) {
			level.add(rs.getString(1));
		}
		rs.close();
		stmt.close();
		if (level == null) {
			levelId = tier.concat("001");
			return levelId;
		} else {
			// Tries tier+"001", tier+"002" and so on, padding to three digits. With tier "001" and
			// existing {"001001", "001002"}, i reaches 3 and the method returns "001003". Once i
			// reaches 1000, all 999 codes are taken and it returns "-1".
			int i = 1;
			levelId = tier.concat("001");
			for (; level.contains(levelId);) {
				i++;
				if (i < 10) {
					levelId = tier.concat("00") + i;
				} else if (i < 100) {
					levelId = tier.concat("0") + i;
				} else if (i < 1000) {
					levelId = tier + i;
				} else {
					levelId = "-1";
					return levelId;
				}
			}
			return levelId;
		}
	}

	/**
	 * 构建目录树，返回根节点列表
	 */
	public List listReports(Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		Map map = new HashMap();
		List roots = null;
		String sql = "select dirId, dirName,dirCreated,dirCreateDate,description, parentId, tier ,disk ,service from directoryinfo order by parentId";
		DirectoryNode tmp = null;
		List rootId = new ArrayList();
		try {
			roots = new ArrayList();
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DirectoryNode dn = new DirectoryNode();
				dn.setId(rs.getInt("dirId"));
				dn.setName(rs.getString("dirName"));
				dn.setCreated(rs.getString("dirCreated"));
				dn.setCreateDate(CommonUtils.formatDateTime(
						rs.getTimestamp("dirCreateDate")));
				dn.setDescription(rs.getString("description"));
				dn.setParentId(rs.getString("parentId"));
				dn.setTier(rs.getString("tier"));
				dn.setDisk(rs.getString("disk"));
				dn.setService(rs.getString("service"));

				if (Integer.parseInt(dn.getParentId()) == 0) {
					map.put(new Integer(dn.getId()), dn);
					rootId.add(new Integer(dn.getId()));
				} else {
					tmp = (DirectoryNode) map.get(new Integer(dn.getParentId()));
					tmp.addChild(dn);
					map.put(new Integer(dn.getId()), dn);
				}
			}
		} finally {
			rs.close();
			stmt.close();
		}
		// Roots come back in the order they were read, which is the order of rootIds.
		for (int i = 0; i < rootId.size(); i++)
			roots.add((DirectoryNode) map.get(rootId.get(i)));
		return roots;
	}

	/**
	 * Returns the node's full path: the names from its root down to it, joined by a backslash,
	 * such as "Root\Sub\Leaf". Paths are built in one pass over all rows, so each child takes its
	 * parent's finished path, under the same ordering rule as listReports.
	 */
	public String formatItem(Connection conn, DirectoryNode node)
			throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map map = new HashMap();

		String sql = "select dirId, dirName,dirCreated,dirCreateDate,description, parentId, tier ,disk ,service from directoryinfo order by parentId";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		while (rs.next()) {
			Map tmpMap = new HashMap();
			tmpMap.put("dirId", rs.getString("dirId"));
			tmpMap.put("dirName", rs.getString("dirName"));
			tmpMap.put("parentId", rs.getString("parentId"));
			if (Integer.parseInt((String) tmpMap.get("parentId")) == 0) {
				tmpMap.put("path", (String) tmpMap.get("dirName"));
				map.put(Integer.parseInt((String) tmpMap.get("dirId")),
						tmpMap);
			} else {
				Map parent = (Map) map.get(Integer
						.parseInt((String) tmpMap.get("parentId")));
				String parentPath = (String) parent.get("path");
				String temp_path = (String) tmpMap.get("dirName");
				tmpMap.put("path", parentPath + "\\" + temp_path);
				map.put(Integer.parseInt((String) tmpMap.get("dirId")),
						tmpMap);
			}
		}
		Map resultMap = (Map) map.get(node.getId());

		/**
		 * 关闭本次使用的DAO资源
		 */
		rs.close();
		stmt.close();

		return (String) resultMap.get("path");
	}

	/**
	 * Appends the children of parentId to the caller's array instead of returning a new one. Each
	 * entry carries only dirId and dirName, with nodeType "1" and an empty children array.
	 */
	public void fillItems(Connection conn, JSONArray jsonArray, int parentId)
			throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sql = "select dirId, dirName, dirCreated, dirCreateDate, description, parentId, tier, disk ,service "
				+ "from directoryinfo where parentId = ?";

		try {
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, parentId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				JSONObject obj = new JSONObject();
				obj.put("dirId", rs.getInt("dirId"));
				obj.put("dirName", rs.getString("dirName"));

				obj.put("nodeType", "1");
				obj.put("children", new JSONArray());

				jsonArray.add(obj);
			}
		} finally {
			rs.close();
			stmt.close();
		}
	}
}
