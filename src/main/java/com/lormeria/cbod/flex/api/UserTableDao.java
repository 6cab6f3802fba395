package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.UserTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 自定义表模块的数据库操作类
 */
public interface UserTableDao {

	/**
	 * 列出自定义表对象
	 * @param projectId 项目ID
	 * @return  自定义表对象列表
	 * @throws SQLException
	 */
	List listUserTables(int projectId) throws SQLException;

	/**
	 * 根据项目ID列出自定义表名称
	 * @param projectId 项目ID
	 * @return  自定义表名称列表
	 * @throws SQLException
	 */
	List listTableNames(int projectId) throws SQLException;

	/**
	 * 根据项目ID列出自定义表名称
	 * @param projectId 项目ID
	 * @return  JSON数组对象
	 * @throws SQLException
	 */
	JSONArray listTableJson(int projectId) throws SQLException;

	/**
	 * 保存自定义表对象
	 * @param usertable 自定义表对象
	 * @throws SQLException
	 */
	void saveTable(UserTable usertable) throws SQLException;

	/**
	 * 根据自定义表ID查找自定义表对象
	 * @param userTableId 自定义表ID
	 * @return 自定义表对象
	 */
	UserTable findTable(int userTableId);

	/**
	 * 根据名称在指定项目中获取测试结果过滤条件用户自定义表名的别名
	 * @param filter 过滤条件
	 * @param projectId 项目ID
	 * @return 自定义表别名
	 * @throws SQLException
	 */
	String lookupTableName(String filter, int projectId) throws SQLException;

	/**
	 * 根据项目ID构造自定义表JSON的关系树
	 * @param projectId 项目ID
	 * @return JSON数组对象
	 * @throws SQLException
	 */
	JSONArray listTableTree(int projectId) throws SQLException;

	/**
	 * 根据项目ID映射自定义表对象
	 * @param projectId 项目ID
	 * @return 自定义表对象的键值对Map对象
	 * @throws SQLException
	 */
	Map mapTablesById(int projectId) throws SQLException;

	/**
	 * 根据项目ID查找相关自定义表到映射中
	 * @param projectId 项目ID
	 * @return 自定义表的键值对Map对象
	 * @throws SQLException
	 */
	Map getUserNameIdMap(int projectId) throws SQLException;

	/**
	 * 根据名称查找自定义表对象
	 * @param name 名称
	 * @param loginName 登录名
	 * @return 自定义表对象
	 */
	UserTable findTableByName(String name, String loginName);

	/**
	 * 根据自定义表ID获取自定义表对象
	 * @param userTableId 自定义表ID
	 * @return 自定义表对象
	 */
	UserTable getTable(Integer userTableId);

}
