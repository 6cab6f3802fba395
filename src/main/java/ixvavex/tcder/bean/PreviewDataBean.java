/*
 * Holds preview rows with a column count; dataList stays null until setDataList is called.
 */
package ixvavex.tcder.bean;

import java.util.List;

public class PreviewDataBean {
	private int columnNum;
	private List dataList;
	public int getColumnNum() {
		return columnNum;
	}
	public void setColumnNum(int columnNum) {
		this.columnNum = columnNum;
	}
	public List getDataList() {
		return dataList;
	}
	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

}
