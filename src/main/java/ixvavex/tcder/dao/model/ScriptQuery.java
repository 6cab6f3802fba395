package ixvavex.tcder.dao.model;

/**
 * 数据池引用: 数据池编号、列名、参数名
 */
public class ScriptQuery {
	/**
	 * index reads 0 until set; path and name read null.
	 */
	private int index;
	private String path;
	private String name;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
