/*
 * Holder for one scene's test case table: the column titles, the list of test case rows and the
 * scene name. All three stay null until set.
 */
package ixvavex.tcder.bean.vo;

import java.util.List;

public class TCDTestcaseVo {
	private List columsNames; //列的标题
	/**
	 * Raw list, so elements are untyped and callers must cast them.
	 */
	private List testcaseInfoVoList;
	private String sceneName;
	
	public List getColumsNames() {
		return columsNames;
	}
	public void setColumsNames(List columsNames) {
		this.columsNames = columsNames;
	}
	public List getTestcaseInfoVoList() {
		return testcaseInfoVoList;
	}
	public void setTestcaseInfoVoList(List testcaseInfoVoList) {
		this.testcaseInfoVoList = testcaseInfoVoList;
	}
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
}
