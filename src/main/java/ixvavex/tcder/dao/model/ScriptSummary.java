package ixvavex.tcder.dao.model;

/**
 * 组件的附加信息: 序号、名称、取值、所属
 */
public class ScriptSummary {
	/**
	 * Plain holder: sort reads 0 until set, and no setter checks its input.
	 */
	private int sort;
	private String code;
	private String label;
	private String owner;

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
