/*
 * Mutable row of the test case design screen. It holds an id, name, type, two float weights, an
 * integer index, select and insert flags, and a list of per-column data. The constructor starts
 * that list empty, and index starts at -1 rather than null.
 */
package ixvavex.tcder.bean.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试用例设计界面的数据VO
 * */
public class TestcaseInfoVo {
	/**
	 * The CREATE_TYPE_* values 0 to 2 are a separate set from the TYPE_*_TESTCASE values 0 to 2.
	 * The same numbers mean different things, so the two sets must not be mixed.
	 */
	public final static int CREATE_TYPE_ALL = 0;
	
	public final static int CREATE_TYPE_POSITIVE = 1;
	
	public final static  int CREATE_TYPE_NEGATIVE = 2;
	
	/**正例*/
	public final static int TYPE_POSITIVE_TESTCASE = 0;
	
	/**逆例*/
	public final static int TYPE_NEGATIVE_TESTCASE = 1;
	
	/**
	 * A third value beside positive (0) and negative (1). type is a plain int, so nothing limits
	 * it to these three.
	 */
	public final static int TYPE_OTHER_TESTCASE = 2;
	
	
	private boolean select = false;
	
	private boolean insert = false;
	
	private String timeId;
	
	private String testcaseName;
	
	/**正例还是逆例*/
	private int type;
	
	/**最终的权重值*/
	private float rbtvFinal;
	
	/**动态的权重值*/
	private float rbtvTmp;
	
	/**此条测试用例每列的数据信息*/
	private List dataBeanVoList;
	
	
	/**测试用例的整数编号*/
	private Integer index = -1;
	
	/**
	 * Creating the list here makes getDataBeanVoList non-null until a setter stores null.
	 */
	public TestcaseInfoVo() {
		dataBeanVoList = new ArrayList();
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	
	public boolean isInsert() {
		return insert;
	}
	public void setInsert(boolean insert) {
		this.insert = insert;
	}
	public String getTimeId() {
		return timeId;
	}
	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
	public String getTestcaseName() {
		return testcaseName;
	}
	public void setTestcaseName(String testcaseName) {
		this.testcaseName = testcaseName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Accessors use underscore names such as getRbtv_final while the fields are camel case, so
	 * bean property names follow the accessors.
	 */
	public float getRbtv_final() {
		return rbtvFinal;
	}
	public void setRbtv_final(float rbtvFinal) {
		this.rbtvFinal = rbtvFinal;
	}
	public List getDataBeanVoList() {
		return dataBeanVoList;
	}
	public void setDataBeanVoList(List dataBeanVoList) {
		this.dataBeanVoList = dataBeanVoList;
	}
	public Integer getIndex() {
		return index;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	public float getRbtv_tmp() {
		return rbtvTmp;
	}
	public void setRbtv_tmp(float rbtvTmp) {
		this.rbtvTmp = rbtvTmp;
	}
	
}
