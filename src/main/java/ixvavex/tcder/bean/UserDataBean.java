/*
 * Describes one data item of a script: its own timeId and the timeIds of its script and item, its
 * name, default and expected values, descriptions, input/output and input-parameter flags, and a
 * list of data timeIds. It also records how data is filled (loop or random, random by default) and
 * which data pool and column it comes from. All fields are plain mutable state with getters and
 * setters.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;
import java.util.List;

public class UserDataBean implements Cloneable,Serializable{
	private static final long serialVersionUID = 8547331018654804361L;

	/**
	 * Codes for dataFillType; the constructor picks DATAFILL_TYPE_RANDOM and setDataFillType
	 * accepts any int without checking.
	 */
	public static final int DATAFILL_TYPE_LOOP=1;
	public static final int DATAFILL_TYPE_RANDOM=2;


	/**
	 * Stays protected, so only subclasses and classes in this package can call it. The copy shares
	 * the same dataTimeIdList object with the original.
	 */
	@Override
	protected UserDataBean clone() throws CloneNotSupportedException {
		return (UserDataBean) super.clone();
	}
	
	private String timeId;		//序列号
	private String scriptTimeId; //脚本的TimeId
	private String itemTimeId;  //项的TimeId
	private String name;	  	//数据项名称
	private String defaultValue;  //数据项默认值
	
	private String describe;	//描述
	private boolean morS;		// M 输入项(Input) 或者 S 输出项    true=M，false=S

	private boolean inputParameter;			//是否为调用函数方法的入参  默认为false
	private List dataTimeIdList;		//数据列表
	
	/**
	 * stepDescribe and expectedValue start as "", while the other strings start as null.
	 */
	private String stepDescribe = "";
	
	
	private String expectedValue = "";
	
	/**
	 * 数据生成方法,包括：
	 * DATAFILL_TYPE_LOOP 
	 * DATAFILL_TYPE_RANDOM 
	 */
	private int dataFillType;
	
	/**
	 * 数据池ID
	 */
	private String dataPoolId;
	
	/**
	 * 数据池中列序号
	 */
	private int dataPoolColumnIndex;
	
	/**
	 * 数据池中导入的列名称
	 */
	private String dataPoolColumnName;
	
	/**
	 * 数据池名称
	 */
	private String dataPoolName;
	
	/**
	 * Only the fill type is set here. Both booleans start false, dataPoolColumnIndex starts at 0
	 * and dataTimeIdList starts as null.
	 */
	public UserDataBean(){
		//属性的初始化
		dataFillType=DATAFILL_TYPE_RANDOM;
	}
	
	/**
	 * 获取数据生成方法,包括：
	 * DATAFILL_TYPE_LOOP 
	 * DATAFILL_TYPE_RANDOM 
	 */
	public int getDataFillType(){
		return dataFillType;
	}
	
	public void setDataFillType(int dataFillType){
		this.dataFillType=dataFillType;
	}
	
	public void setStepDescribe(String stepDescribe){
		this.stepDescribe = stepDescribe;
	}
	
	public String getStepDescribe(){
		return this.stepDescribe;
	}
	
	public String getTimeId() {
		return timeId;
	}
	public void setTimeId(String id) {
		this.timeId = id;
	}
	public String getScriptTimeId() {
		return scriptTimeId;
	}
	public void setScriptTimeId(String scriptTimeId) {
		this.scriptTimeId = scriptTimeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String itemName) {
		this.name = itemName;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public boolean isMorS() {
		return morS;
	}
	public void setMorS(boolean morS) {
		this.morS = morS;
	}

	public boolean isInputParameter() {
		return inputParameter;
	}
	public void setInputParameter(boolean inputParameter) {
		this.inputParameter = inputParameter;
	}
	
	public List getDataTimeIdList() {
		return dataTimeIdList;
	}


	public void setDataTimeIdList(List dataTimeIdList) {
		this.dataTimeIdList = dataTimeIdList;
	}


	public String getItemTimeId() {
		return itemTimeId;
	}


	public void setItemTimeId(String itemTimeId) {
		this.itemTimeId = itemTimeId;
	}
	
	/**
	 * Returns the item name, or null when none has been set.
	 */
	@Override
	public String toString()
	{
		return this.name;
	}

	public String getDataPoolId() {
		return dataPoolId;
	}

	
	public void setDataPoolId(String dataPoolId) {
		this.dataPoolId = dataPoolId;
	}

	
	public String getDataPoolColumnName() {
		return dataPoolColumnName;
	}

	
	public void setDataPoolColumnName(String dataPoolColumnName) {
		this.dataPoolColumnName = dataPoolColumnName;
	}

	public String getExpectedValue() {
		return expectedValue;
	}

	public void setExpectedValue(String expectedValue) {
		this.expectedValue = expectedValue;
	}

	/**
	 * A bean whose index was never set reports 0.
	 */
	public int getDataPoolColumnIndex() {
		return dataPoolColumnIndex;
	}

	public void setDataPoolColumnIndex(int dataPoolColumnIndex) {
		this.dataPoolColumnIndex = dataPoolColumnIndex;
	}

	public String getDataPoolName() {
		return dataPoolName;
	}

	public void setDataPoolName(String dataPoolName) {
		this.dataPoolName = dataPoolName;
	}
	
}
