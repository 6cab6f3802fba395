/*
 * Reads and writes categories in categoryinfo over plain JDBC, and touches documentinfo to keep
 * its copied category names in step and to look for documents under given categories. Each method
 * closes the statements it runs but never commits or closes the caller's Connection, so the caller
 * owns the transaction. The model fields id, name, parentId, tier and disk map to cateId,
 * cateName, cateCreated, cateCreateDate and description.
 */
package com.lormeria.cbod.flex.dm.dao2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import com.lormeria.cbod.flex.dm.dao.CategoryDao;
import com.lormeria.cbod.flex.dm.model.DirectoryRecord;

public class CategoryDaoImpl implements CategoryDao {

	/**
	 * Returns every categoryinfo row; the dirs argument is not read, and with no order by the row
	 * order is up to the database.
	 */
	@Override
	public List findAll(Connection connection, Object dirs)
			throws SQLException {
		List categories = new ArrayList();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		StringBuilder sql = new StringBuilder()
			.append("select cateId, cateName, cateCreated, cateCreateDate, description from categoryinfo");
		preparedStatement = connection.prepareStatement(sql.toString());
		resultSet = preparedStatement.executeQuery();
		DirectoryRecord category = null;
		
		while (resultSet.next()) {
			category = new DirectoryRecord();
			category.setId(resultSet.getInt("cateId"));
			category.setName(resultSet.getString("cateName"));
			category.setParentId(resultSet.getString("cateCreated"));
			category.setTier(resultSet.getString("cateCreateDate"));
			category.setDisk(resultSet.getString("description"));
			categories.add(category);
		}
		
		resultSet.close();
		preparedStatement.close();
		
		return categories;
	}

	@Override
	public int insert(Connection connection, DirectoryRecord category)
			throws SQLException {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		int result = -1;
		StringBuilder sql = new StringBuilder()
			.append("insert into categoryinfo(cateName, cateCreated, cateCreateDate, description) values(?,?,?,?)");
		preparedStatement = connection.prepareStatement(sql.toString(), java.sql.Statement.RETURN_GENERATED_KEYS);
		int i = 1;
		preparedStatement.setString(i++, category.getName());
		preparedStatement.setString(i++, category.getParentId());
		preparedStatement.setString(i++, category.getTier());
		preparedStatement.setString(i++, category.getDisk());
		preparedStatement.executeUpdate();
		
		resultSet = preparedStatement.getGeneratedKeys();
		
		// The result stays -1 when no generated key row comes back; going through toString accepts
		// whatever numeric type the driver uses, and a key beyond int range makes parseInt throw.
		if (resultSet.next()) {
			result = Integer.parseInt(resultSet.getObject(1).toString());
		}
		
		resultSet.close();
		preparedStatement.close();
		
		return result;
	}

	/**
	 * Only name and description change; parentId and tier keep their stored values.
	 */
	@Override
	public void update(Connection connection, DirectoryRecord category)
			throws SQLException {
		PreparedStatement preparedStatement = null;
		StringBuilder sql = new StringBuilder();
		sql = new StringBuilder();
		sql.append("update categoryinfo set cateName = ?, description = ? where cateId = ?");
		preparedStatement = connection.prepareStatement(sql.toString());
		int i = 1;
		preparedStatement.setString(i++, category.getName());
		preparedStatement.setString(i++, category.getDisk());
		preparedStatement.setInt(i++, category.getId());
		preparedStatement.executeUpdate();
		preparedStatement.close();
		preparedStatement = null;
		// 更新该分类下的文档列表中的分类名称
		sql = new StringBuilder("update documentinfo set cateName = ? where cateId = ?");
		// Both statements share the connection with no commit between them, so the category rename
		// and the document rename land together only with auto-commit off.
		i = 1;
		preparedStatement = connection.prepareStatement(sql.toString());
		preparedStatement.setString(i++, category.getName());
		preparedStatement.setInt(i++, category.getId());
		preparedStatement.executeUpdate();
		preparedStatement.close();
	}

	/**
	 * Removes just the category row; documentinfo rows carrying this cateId are not touched here.
	 */
	@Override
	public void delete(Connection connection, int cateId) throws SQLException {
		PreparedStatement preparedStatement = null;
		String sql = "delete from categoryinfo where cateId = ?";
		preparedStatement = connection.prepareStatement(sql);
		preparedStatement.setInt(1, cateId);
		preparedStatement.executeUpdate();
		preparedStatement.close();
	}

	/**
	 * True when a category other than the one named sourceName already has destName: renaming A to
	 * B while B exists gives true, and keeping A as A gives false because the != clause drops it.
	 */
	@Override
	public boolean existsByName(Connection connection, String sourceName,
			String destName) throws Exception {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		boolean flag = false;
		String sql = "select cateId from categoryinfo where cateName != ? and cateName = ?";
		preparedStatement = connection.prepareStatement(sql);
		preparedStatement.setString(1, sourceName);
		preparedStatement.setString(2, destName);
		resultSet = preparedStatement.executeQuery();
		while (resultSet.next()) {
			flag = true;
			break;
		}
		resultSet.close();
		preparedStatement.close();
		return flag;
	}
	
	/**
	 * Casts ids to a JSONArray of category ids and ORs one equality per id; [3, 7] yields select
	 * docId from documentinfo where cateId = 3 or cateId = 7, and true comes back when any row
	 * exists.
	 */
	@Override
	public boolean hasDocuments(Connection connection, Object ids)
			throws Exception {
		JSONArray cateIdArr = (JSONArray)ids;
		Statement stmt = null;
		ResultSet rs = null;
		boolean flag = false;
		
		StringBuilder sb = new StringBuilder();
		sb.append("select docId from documentinfo");
		// An empty array returns false before querying, so the bare select matching every document
		// is never sent.
		if (cateIdArr.size() == 0) {
			return flag;
		}
		for (int i = 0; i < cateIdArr.size(); i++) {
			if (i == 0) {
				sb.append(" where").append(" cateId = ").append(cateIdArr.getInt(i));
			}else {
				sb.append(" or").append(" cateId = ").append(cateIdArr.getInt(i));
			}
		}
		
		stmt = connection.createStatement();
		rs = stmt.executeQuery(sb.toString());
		
		while (rs.next()) {
			flag = true;
			break;
		}
		rs.close();
		stmt.close();
		
		return flag;
	}

}
