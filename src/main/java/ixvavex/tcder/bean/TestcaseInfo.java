/*
 * Describes one test combination: selection and insert flags, a type code, a display and a final
 * relative variation value, and an ordered list of data-bean timeIds. New instances start
 * unselected with both variation values at 1 and an empty list.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestcaseInfo implements Serializable{
	/**
	 * Codes for which combinations to generate; this class stores none of them itself.
	 */
	public static final int  CREATE_TYPE_ALL=0;			//所有测试组合都生成
	public static final int  CREATE_TYPE_POSITIVE=1;	//所有正测试组合都生成
	public static final int  CREATE_TYPE_NEGATIVE=2;	//仅所有反测试组合都生成

	/**
	 * Values for the type field; an instance that never calls setType reports 0, which is
	 * TYPE_POSITIVE_TESTCASE.
	 */
	public static final int TYPE_POSITIVE_TESTCASE=0;//正测试组合
	public static final int TYPE_NEGATIVE_TESTCASE=1;//反测试组合
	public static final int TYPE_OTHER_TESTCASE=2;//不常用测试组合
	
	
	public static final int TO_NULL=0;//不保存	TestcaseInfo.Insert=false
	public static final int TO_TC=1;  //保存到TC	但是TestcaseInfo.Insert=false
	public static final int TO_QC=2; //保存到QC	但是TestcaseInfo.Insert=true
	
	
	private static final long serialVersionUID = -4170358413944761655L;
	private boolean select=false;
	private boolean insert=false;
	
	private String timeId;
	
	private String testcaseName;
	/**
	 * 正测试组合0，反测试组合1，不常用测试组合2
	 */
	private int type;
	
	/**
	 * 用于显示的相对变异量，为1
	 */
	private float rbtvTmp;
	/**
	 * 实际使用的相对变异量,为1/fullFactor或者用户指定,如果为0,将被剔除不被生成,只在UI上决定是否选中
	 */
	private float rbtvFinal;
	
	/**
	 * UserDataBean.TimeId的list
	 */
	private List dataBeanTimeIdVList;
	
	public TestcaseInfo(){
		this.select=false;
		this.rbtvTmp=1;//默认变异量为1
		this.rbtvFinal=1;
		this.dataBeanTimeIdVList=new ArrayList();
	}
	
	
	/**
	 * Copies select, both variation values and a new list holding the same timeIds, so later list
	 * edits don't reach the source. timeId, testcaseName, type and insert are not copied and keep
	 * their defaults (null, null, 0, false).
	 */
	public TestcaseInfo(TestcaseInfo t){
		this.select=t.isSelect();
		this.rbtvTmp=t.getRbtv_tmp();
		this.rbtvFinal=t.getRbtv_final();
		this.dataBeanTimeIdVList=new ArrayList(t.getDataBeanTimeIdVList());
	}
	
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public List getDataBeanTimeIdVList() {
		return dataBeanTimeIdVList;
	}
	public void setDataBeanTimeIdVList(List dataBeanTimeIdVList) {
		this.dataBeanTimeIdVList = dataBeanTimeIdVList;
	}

	public String getTestcaseName() {
		return testcaseName;
	}
	public void setTestcaseName(String testcaseName) {
		this.testcaseName = testcaseName;
	}


	public float getRbtv_tmp() {
		return rbtvTmp;
	}


	public void setRbtv_tmp(float rbtvTmp) {
		this.rbtvTmp = rbtvTmp;
	}


	public float getRbtv_final() {
		return rbtvFinal;
	}


	public void setRbtv_final(float rbtvFinal) {
		this.rbtvFinal = rbtvFinal;
	}


	public String getTimeId() {
		return timeId;
	}


	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}


	public boolean isInsert() {
		return insert;
	}


	public void setInsert(boolean insert) {
		this.insert = insert;
	}
	
	/**
	 * Compares element by element only up to this list's length. An empty list here returns true,
	 * a longer other list whose first entries match also returns true (this [a,b] vs other
	 * [a,b,c]), and a shorter other list throws IndexOutOfBoundsException.
	 */
	public boolean isSameDataBeanList(TestcaseInfo other)
	{
		boolean res=true;
		for(int i=0;i<this.dataBeanTimeIdVList.size();i++)
		{
			res=((String)dataBeanTimeIdVList.get(i)).equals(other.getDataBeanTimeIdVList().get(i));
			if(!res)
				return false;
		}
		return res;
	}
	
}
