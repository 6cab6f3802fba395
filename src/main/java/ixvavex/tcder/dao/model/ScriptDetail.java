package ixvavex.tcder.dao.model;

import java.util.List;

/**
 * 导入的一条用例: 编号、名称、正负类型、RBT值、用例集表名、状态与步骤
 */
public class ScriptDetail {
	/**
	 * Boxed, so it can be null, unlike type and status, which read 0 until set.
	 */
	private Integer scriptId;
	private String action;
	private int type;
	private String description;
	private String remark;
	private int status;
	private List steps;

	public Integer getScriptId() {
		return scriptId;
	}

	public void setScriptId(Integer scriptId) {
		this.scriptId = scriptId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the held list itself, and it is null until setSteps is called.
	 */
	public List getSteps() {
		return steps;
	}

	public void setSteps(List steps) {
		this.steps = steps;
	}
}
