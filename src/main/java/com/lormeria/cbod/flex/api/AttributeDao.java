package com.lormeria.cbod.flex.api;

import com.ixvavex.testcenter.FormBean.Fields;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 自定属性的数据库操作类
 */
public interface AttributeDao extends com.ralrivo.tc.dao.UserDataHolder {

	/**
	 * 列出自定属性
	 * @param projectId 项目ID
	 */
	List listAttributes(Integer projectId) throws SQLException;

	/**
	 * 根据项目ID查找自定属性的ID列表
	 * @param projectId 项目ID
	 * @return 自定属性的ID列表
	 */
	List listAttributeIds(int projectId) throws SQLException;

	/**
	 * 获取自定义属性的列索引值
	 * @param ff 表单字段集合
	 * @param projectId 项目ID
	 * @return 列索引值
	 */
	int saveFormFields(Fields ff,Integer projectId) throws SQLException;

	/**
	 * 根据json对象创建属性
	 * @param attributeObject json对象
	 * @param currentProjectId 当前项目ID
	 */
	void importFromJson(JSONObject attributeObject,Integer currentProjectId) throws SQLException;

	/**
	 * 更新属性
	 * @param ff 表单字段集合
	 * @param projectId 项目ID
	 */
	void updateFormFields(Fields ff,Integer projectId) throws SQLException;

	/**
	 * 删除指定项目的属性字段
	 * @param attributeId 属性ID
	 * @param projectId 项目ID
	 */
	void deleteByKey(Object attributeId,Integer projectId) throws SQLException;

	/**
	 * 判断属性是否有效
	 * @param attributeId 属性ID
	 * @param projectId 项目ID
	 * @return 属性是否有效
	 */
	boolean isValid(Object attributeId,Integer projectId) throws SQLException;

	/**
	 * 返回属性表中的数据
	 * @return 属性表中的数据列表
	 */
	List listAll() throws SQLException;

	/**
	 * 清除属性
	 * @param attributeId 属性ID
	 * @param projectId 项目ID
	 */
	void clearValues(Object attributeId,Integer projectId) throws SQLException;

	/**
	 * 删除测试计划或者需求的自定义属性
	 * @param bt 测试计划或者需求的bean
	 * @param projectId 项目ID
	 */
	void removeRecord(Object bt,Integer projectId) throws SQLException;

	/**
	 * 根据种类获取属性列表
	 * @param projectId 项目ID
	 */
	List listByNames(Integer projectId,String fieldId, String userLang) throws SQLException;

	/**
	 * 导出表单字段的属性集合到json对象
	 * @param root json对象
	 * @param projectId 项目ID
	 */
	JSONObject exportToJson(JSONObject root,Integer projectId) throws SQLException;

	/**
	 * 列出指定项目的属性
	 * @param projectId 项目ID
	 * @return 返回JSON数组对象
	 */
	JSONArray listAsJsonArray(Integer projectId) throws SQLException;

	/**
	 * 获取形成json树的列表
	 * @param projectId 项目ID
	 * @return 返回JSON数组对象
	 */
	JSONArray listTreeNodes(Integer projectId) throws SQLException;

	/**
	 * 解析字段属性集合对应的JSON对象
	 * @param root JSON对象
	 * @param projectId 项目ID
	 * @return JSON数组对象
	 */
	JSONArray parseJsonArray(JSONObject root, Integer projectId) throws SQLException;

	/**
	 * 返回表单字段属性的集合
	 * @param attrs 表单字段属性的集合
	 * @param projectId 项目ID
	 * @return JSON数组对象
	 */
	JSONArray loadJsonArray(JSONObject attrs,Integer projectId) throws SQLException;

	/**
	 * 获取由类型拼装成的json串
	 * @param projectId 项目ID
	 * @return JSON数组对象
	 */
	JSONArray buildJsonByName(Integer projectId, String fieldColumn, List tempAry) throws SQLException;

	/**
	 * 获取json列
	 * @param projectId 项目ID
	 */
	JSONObject buildJsonSummary(Integer projectId, List rowAry, List tempAry, List categoryAry) throws SQLException;

	/**
	 *  获取json串列名
	 * @param projectId 项目ID
	 * @return JSON数组对象
	 */
	JSONArray buildJsonColumns(Integer projectId, List cycleAry,List tempAry) throws SQLException;

	/**
	 * 根据项目ID映射相关的属性字段
	 * @param projectId 项目ID
	 * @return 属性字段的键值对
	 */
	Map mapById(int projectId) throws SQLException;

	/**
	 * 获取指定项目属性名的对应JSON对象
	 * @param projectId 项目ID
	 * @param moduleType 属性对应模块类型
	 * @return JSON数组对象
	 */
	JSONArray listJsonByName(int projectId, String moduleType) throws SQLException;

	/**
	 * 合并表单字段属性的JSON布局
	 * @return JSON对象数组
	 */
	JSONArray mergeJsonLayouts(int projectId,JSONObject json,String layoutColumns,String sqlwhere,JSONArray forDisplay,JSONArray xAxisNameAry) throws SQLException;

	/** 从模版文件中创建导入报告，以json数组形式返回
	 */
	JSONArray generateJsonReport(String sql, String column, int projectId, JSONObject json) throws SQLException;

	/** 把导入的文件对象转化并封装成Json对象
	 */
	JSONArray toJsonArray(List objList) throws SQLException;

	/** 根据结果，将文件导入到系统
	 */
	void writeOutputFiles(int projectId,List dateAry,String column,String sql) throws Exception;

	/** 导入前更新列值
	 */
	void updateRange(List fields,int bugId,int projectId) throws SQLException;

	/**
	 *  导出工作项目或需求到文本文件
	 * @param projectId 项目ID
	 * @param directory 目录名
	 * @param filename 文件名
	 * @param importFormat 导入格式
	 */
	void exportToFiles(int projectId,String directory,String filename,String importFormat,List module) throws Exception;

}
