package ixvavex.tcder.dao.model;

/**
 * 组件参数: 序号、名称、取值、说明
 */
public class ScriptParameter {
	/**
	 * Reads 0 until set. value and unit are kept as strings with no conversion.
	 */
	private int sequence;
	private String name;
	private String value;
	private String unit;

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
