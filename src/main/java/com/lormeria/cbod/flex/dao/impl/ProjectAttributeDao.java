/*
 * Manages extra attributes for projects. Attribute definitions live in porject_attribute, their
 * links to a project and a column slot live in project_attribute_relation, and a per-project row
 * lives in project_table_value. Most statements name these tables without a schema, so they act on
 * the connection's default schema; only copyAttributes qualifies them with testcenter_ and a
 * project id. insertAttribute stores a definition and, in the same transaction, links it to the
 * lowest free slot from 1 to 30 and makes sure a table-value row exists. copyAttributes empties
 * all three tables, then refills definitions and links from another project's schema.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserScopedDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class ProjectAttributeDao extends UserScopedDao implements
		com.lormeria.cbod.flex.api.ProjectAttributeDao {

	/**
	 * Returns every definition, whatever the projectId, and numbers the rows 1, 2, 3… in the order
	 * the database returns them.
	 */
	@Override
	public List listAttributes(Integer projectId) throws SQLException {
		String sql = "SELECT id,name,`type`,defaultValue,description FROM porject_attribute p;";
		Session sess = null;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		ProjectAttribute pa = null;
		int index=0;
		try{
			sess = openSession();
			con = sess.connection();
			PreparedStatement _ps = con.prepareStatement(sql);
			ResultSet _rs = _ps.executeQuery();
			while(_rs.next()){
				pa = new ProjectAttribute();
				index++;
				pa.setIndex(index);
				pa.setId(_rs.getInt("id"));
				pa.setName(_rs.getString("name"));
				pa.setDefaultValue(_rs.getString("defaultValue"));
				pa.setDescription(_rs.getString("description"));
				pa.setType(_rs.getInt("type"));
				list.add(pa);
			}
		}finally{
			closeSession(sess);
		}
		return list;
	}

	@Override
	public void insertAttribute(ProjectAttribute attribute,Integer projectId)
			throws SQLException {
		// The params array below follows the order of the placeholders.
		String sql = "INSERT INTO porject_attribute (name,`type`,defaultValue,description) VALUES (?,?,?,?);";
		Object[] params = new Object[] { attribute.getName(),
				attribute.getType(), attribute.getDefaultValue(),
				attribute.getDescription() };

		Session sess = null;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int pk_id = 0;
		try {
			sess = openSession();
			con = sess.connection();
			// Autocommit is off, so the definition, its link and the table-value row are committed
			// together.
			con.setAutoCommit(false);
			stmt = con.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
			setParameters(stmt, params);
			stmt.executeUpdate();
			rs = stmt.getGeneratedKeys();
			if (rs.next()) {
				// pk_id stays 0 when the driver returns no generated key.
				pk_id = rs.getInt(1);
			}
			// A link and a table-value row are created only when describe(projectId) gives a
			// non-empty string; otherwise only the definition is stored.
			if (describe(projectId) != null && describe(projectId).length() > 0) {
				insertAttributeRelation(con, pk_id, projectId);
				ensureTableValue(con, projectId);
			}
			con.commit();
		} finally {
			closeResources(null, stmt, con, sess);
		}
	}

	// 对于新项目 或 新功能 需求 建立附加属性与项目的对应关系
	public void insertAttributeRelation(Connection con, Integer pk_id,
			Integer projectId) throws SQLException {
		// Looks at every column_seq in the relation table, for all projects, and removes each used
		// number from the pool 1 to 30. Example: used 1, 2 and 4 leave 3 as the slot. Numbers
		// outside 1–30 are ignored, and repeated numbers remove their slot only once.
		String preparedsql = "select column_seq from project_attribute_relation";
		PreparedStatement pre = null;
		ResultSet rs = null;
		pre = con.prepareStatement(preparedsql);
		rs = pre.executeQuery();
		List indexList = new ArrayList();
		for (int i = 1; i <= 30; i++) {
			indexList.add(i);
		}
		boolean have = false;
		while (rs.next()) {
			have = true;
			int p_index = rs.getInt(1);
			int len = indexList.size();
			for (int i = 0; i < len; i++) {
				// The cast unboxes the Integer, so == compares values; remove(i) with an int
				// argument removes by position.
				if (p_index == (Integer) indexList.get(i)) {
					indexList.remove(i);
					break;
				}
			}
		}
		rs.close();
		pre.close();
		rs = null;
		pre = null;
		// When all 30 slots are taken, it throws an SQLException with no message, and nothing is
		// inserted.
		if (have && indexList.size() == 0) {
			throw new SQLException();
		}
		// With an empty table the pool is still full and its first entry is 1, so the slot is 1 in
		// that case as well.
		Integer column_seq = 1;
		if (indexList.size() > 0) {
			column_seq = (Integer) indexList.get(0);
		}
		preparedsql = "insert into project_attribute_relation (projectId,attributeid,column_seq,orderId) values(?,?,?,?)";
		pre = con.prepareStatement(preparedsql);
		pre.setInt(1, projectId);
		pre.setInt(2, pk_id);
		pre.setInt(3, column_seq);
		pre.setInt(4, 0);
		pre.executeUpdate();
		pre.close();
		pre = null;
	}

	// 确保有值存在
	public void ensureTableValue(Connection con, Integer projectId)
			throws SQLException {
		// Checks whether project_table_value holds any row at all, for any project; only an empty
		// table gets a row for projectId. Example: if a row for project 7 exists, a call for
		// project 9 inserts nothing.
		String preparedsql = "select projectId from project_table_value";
		PreparedStatement pre = null;
		ResultSet rs = null;
		pre = con.prepareStatement(preparedsql);
		rs = pre.executeQuery();
		boolean have = false;
		while (rs.next()) {
			have = true;
			break;
		}
		pre.close();
		rs = null;
		pre = null;
		if (!have) {
			preparedsql = "insert into project_table_value (projectId) values(?)";
			pre = con.prepareStatement(preparedsql);
			pre.setInt(1, projectId);
			pre.executeUpdate();
			pre.close();
			pre = null;
		}
	}

	private void setParameters(PreparedStatement preStmt, Object[] values)
			throws SQLException {
		// A null or empty array binds nothing; JDBC parameter positions start at 1, hence i + 1.
		if (values != null && values.length != 0) {
			for (int i = 0; i < values.length; ++i) {
				preStmt.setObject(i + 1, values[i]);
			}
		}

	}

	/**
	 * Runs one parameterised statement in its own transaction on a fresh session, committing
	 * before the resources are closed.
	 */
	private void runUpdate(String sql, Object[] params) throws SQLException {
		Session sess = null;
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			sess = openSession();
			con = sess.connection();
			con.setAutoCommit(false);
			stmt = con.prepareStatement(sql);
			setParameters(stmt, params);
			stmt.executeUpdate();
			con.commit();
		} finally {
			closeResources(null, stmt, con, sess);
		}
	}

	/**
	 * Removes the attribute's links first, then the definition itself.
	 */
	@Override
	public void deleteAttribute(Integer attributeId,Integer projectId) throws SQLException {
		String sql = "DELETE FROM project_attribute_relation WHERE attributeid = ?;";
		String sql1 = "DELETE FROM porject_attribute WHERE id = ? ;";
		Session sess = null;
		Connection con = null;
		PreparedStatement stmt = null;
		try{
			sess = openSession();
			con = sess.connection();
			stmt = con.prepareStatement(sql);
			stmt.setObject(1, attributeId);
			int num = stmt.executeUpdate();
			stmt = con.prepareStatement(sql1);
			stmt.setObject(1, attributeId);
			int num1 = stmt.executeUpdate();
			sess.beginTransaction().commit();
		}finally{
			closeResources(null, stmt, con, sess);
		}
	}

	@Override
	public void updateAttribute(ProjectAttribute attribute,Integer projectId)
			throws SQLException {
		// The id goes last, to match the placeholder in the where clause.
		String sql = "UPDATE porject_attribute set name = ?, `type`=?,defaultValue=?,description=? where id =?;";
		runUpdate(
				sql,
				new Object[] { attribute.getName(), attribute.getType(), attribute.getDefaultValue(), attribute.getDescription(),attribute.getId()});
	}
	
	//查询项目下的附加属性
	public List listAttributesByProject(Integer projectId) throws SQLException{
		// The subquery picks attributes linked to the project, and r.projectId limits the joined
		// link rows to that same project. The outer query has no ORDER BY, so the index numbers
		// follow the order the database returns.
		String sql = "SELECT p.id,p.name,p.type,p.defaultValue,p.description,r.orderId,r.column_seq FROM porject_attribute p INNER JOIN project_attribute_relation r ON p.id = r.attributeid WHERE p.id IN " +
					 "(SELECT cr.attributeid FROM project_attribute_relation cr WHERE cr.projectId = ? ORDER BY cr.orderid ASC) and r.projectId=?;";
		Session sess = null;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		ProjectAttribute pa = null;
		int index=0;
		try{
			sess = openSession();
			con = sess.connection();
			stmt = con.prepareStatement(sql);
			stmt.setObject(1,projectId);
			stmt.setObject(2, projectId);
			rs = stmt.executeQuery();
			while(rs.next()){
				pa = new ProjectAttribute();
				index++;
				pa.setIndex(index);
				pa.setId(rs.getInt("id"));
				pa.setName(rs.getString("name"));
				pa.setDefaultValue(rs.getString("defaultValue"));
				pa.setDescription(rs.getString("description"));
				pa.setType(rs.getInt("type"));
				pa.setOrderId(rs.getInt("orderId"));
				pa.setColumn_seq(rs.getInt("column_seq"));
				list.add(pa);
			}
		}finally{
			closeSession(sess);
		}
		return list;
	}

	/**
	 * Reads currentProjectId and tageterProjectId from the JSON object. It empties the three
	 * tables of the default schema, copies the definitions from the tageterProjectId schema into
	 * the currentProjectId schema, and links every id now in porject_attribute to currentProjectId
	 * with slots 1..n and orderId 0. Example: three ids get slots 1, 2 and 3. The JSON object it
	 * returns stays empty.
	 */
	public JSONObject copyAttributes(JSONObject jo, Integer projectId)
			throws Exception {
		JSONObject result = new JSONObject();
		Session sess = openSession();
		Connection con = sess.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con.setAutoCommit(false);
			int currentProjectId = jo.getInt("currentProjectId");
			int tageterProjectId = jo.getInt("tageterProjectId");
			// 删除所有的附加属性
			clearAttributeTables(con, projectId);
			//添加附加属性基本数据
			StringBuffer sb = new StringBuffer();
			sb.append("insert into testcenter_").append(currentProjectId).append(".porject_attribute (name,type,defaultValue,description) ");
			sb.append("select name,type,defaultValue,description from testcenter_").append(tageterProjectId).append(".porject_attribute");
			stmt = con.prepareStatement(sb.toString());
			stmt.executeUpdate();
			stmt.close();
			//查出最新的所有附加属性的id
			stmt = con.prepareStatement("select id from porject_attribute");
			rs = stmt.executeQuery();
			List attr = new ArrayList();
			while(rs.next()){
				attr.add(rs.getInt(1));
			}
			rs.close();
			stmt.close();
			rs = null;
			stmt = null;
			
			//建立当前项目与所有的附加属性之间的关系
			String preparedsql = "insert into testcenter_"+ currentProjectId+ ".project_attribute_relation (projectId,attributeid,column_seq,orderId) values (?,?,?,?)";
			stmt = con.prepareStatement(preparedsql);
			int len = attr.size();
			for(int i = 0;i<len;i++){
				stmt.setInt(1, currentProjectId);
				stmt.setInt(2, (Integer)attr.get(i));
				stmt.setInt(3, i+1);
				stmt.setInt(4, 0);
				stmt.addBatch();
			}
			// All links go in one batch, within the transaction opened above.
			stmt.executeBatch();
			stmt.close();
			stmt = null;
			
			con.commit();
			closeSession(sess);
		} catch (Exception e) {
			// On failure the session is closed here before the exception is rethrown; on success
			// it is closed right after the commit.
			con.rollback();
			e.printStackTrace();
			closeSession(sess);
			throw e;
		}
		return result;
	}

	/*移除表模块内所有的有关附加属性，移除表模块内所有的新增行值，移除属性与项目进行关联关系*/
	public void clearAttributeTables(Connection con,Integer projectId) throws SQLException{
		//清空表值
		PreparedStatement ps = con.prepareStatement("delete from project_table_value");
		// Deletes every row from the three tables, without filtering by projectId: first table
		// values, then links, and definitions last, so the rows that point at definitions are gone
		// before the definitions themselves.
		ps.executeUpdate();
		ps.close();
		ps = null;
		
		//清空关联关系
		ps = con.prepareStatement("delete from project_attribute_relation");
		ps.executeUpdate();
		ps.close();
		ps = null;
		
		//清空属性
		ps = con.prepareStatement("delete from porject_attribute");
		ps.executeUpdate();
		ps.close();
		ps = null;
	}
}
