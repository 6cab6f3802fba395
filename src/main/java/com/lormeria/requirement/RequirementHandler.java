package com.lormeria.requirement;

import java.util.Vector;

/**
 * 定义作为需求管理的 action 需要实现的接口。
 *
 */
public interface RequirementHandler {
	
	/**
	 * 设置需求的属性信息。
	 * @param r 需求实体类
	 * @param actionName 操作功能标识
	 * @param currectpath 现在的节点路径
	 */
	public void setRequirementProperty(Requirement2 r, String actionName, String currectpath);

	
	/**
	 * column uses the same numbering as RequirementTreeTableModel.
	 */
	public void setCellValue(int column, Requirement2 r, Object value, String refreshType);
	
	public void setStatusLabel(int status, String value);
	
	/**
	 * 加载树表格模型
	 * @param projectid 项目id
	 */
	public RequirementTreeTableModel loadTreeModel(String projectid) throws Exception;
	
	/**
	 * 设置需求某一列的值
	 * @param r 需求实体类
	 * @param column  列号
	 * @param label   新值
	 * @param actionName  处理行为标识
	 */
	public void setRequirementField(Requirement2 r, int column, String label, String actionName);
	
	/**
	 * Returns a raw Vector; element type is not fixed by this interface.
	 */
	public Vector listChildren(Requirement2 requirement2, String string);

}
