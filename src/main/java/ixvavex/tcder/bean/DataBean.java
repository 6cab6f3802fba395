/*
 * Holds one test data value as a string with its value type, and maps that type to a fixed RBT
 * weight through getRBVByType. The three weights are parsed once, when the class loads, from the
 * string constants beside them. The type constants 0 to 2 choose among those weights, and an
 * instance prints as its data value.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;

/**
 * 数据项：保存真实值及其类型，并按类型给出对应的RBT。
 */
public class DataBean implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;
	public static final String INNERRBT="0.3";//内点RBT
	public static final String BORDERRBT="8";//边界值RBT
	public static final String INVALIDATIONRBT="5";//无效等价类RBT
	
	/**
	 * Labels are ordered so that each index equals the matching RBT_*_TYPE constant.
	 */
	public static final String[] VALUETYPES=new String[]{"内点","边界值","无效等价类"};
	public static final String[] VALUEFROM=new String[]{"数据库","手动添加","批量添加","随机产生","CSV"};
	
	/**
	 * Parsed at class load; getRBVByType reads these float fields, not the strings, so assigning
	 * one of them changes every later lookup.
	 */
	public static float RBT_INNER_VALUE=Float.parseFloat(INNERRBT);
	public static float RBT_BORDER_VALUE=Float.parseFloat(BORDERRBT);
	public static float RBT_INVALIDATION_VALUE=Float.parseFloat(INVALIDATIONRBT);
	
	/**
	 * Object.clone copies the fields one by one; every field is a String or a primitive, so the
	 * copy shares only immutable strings.
	 */
	protected DataBean clone() throws CloneNotSupportedException{
		return (DataBean)super.clone();
	}
	
	public final static int RBT_INNER_TYPE=0;//内点类型
	public final static int RBT_BORDER_TYPE=1;//边界值类型
	public final static int RBT_INVALIDATION_TYPE=2;//无效等价类
	
	private String timeId;
	//默认就是'无意义'
	private String userDataBeanTimeId="无意义";
	//默认就是'无意义'
	private String dataValue="无意义";
	private int dataValueType=0;
	//是否自动引用了一个UserDataBean
	private boolean autoQuoteDataBean=false;
	
	public DataBean(){
		timeId="无意义";
	}
	
	public String getTimeId(){
		return timeId;
	}
	public void setTimeId(String timeId){
		this.timeId=timeId;
	}
	public String getDataValue(){
		return dataValue;
	}
	public void setDataValue(String dataValue){
		this.dataValue=dataValue;
	}
	public int getDataValueType(){
		return dataValueType;
	}
	public void setDataValueType(int dataValueType){
		this.dataValueType=dataValueType;
	}
	/**
	 * Switches on dataValueType: 0 gives 0.3, 1 gives 8.0 and 2 gives 5.0; any other type falls to
	 * the default and returns -1, e.g. type 7 returns -1.0.
	 */
	public float getRBVByType(){
		float returnRBV=-1;
		switch(dataValueType){
		case RBT_INNER_TYPE:
			returnRBV=RBT_INNER_VALUE;
			break;
		case RBT_BORDER_TYPE:
			returnRBV=RBT_BORDER_VALUE;
			break;
		case RBT_INVALIDATION_TYPE:
			returnRBV=RBT_INVALIDATION_VALUE;
			break;
		default:
			break;
			
		}
		return returnRBV;
	}
	public String getUserDataBeanTimeId() {
		return userDataBeanTimeId;
	}
	public void setUserDataBeanTimeId(String userDataBeanTimeId) {
		this.userDataBeanTimeId = userDataBeanTimeId;
	}

	public String toString(){
		return dataValue;
	}

	public boolean isAutoQuoteDataBean() {
		return autoQuoteDataBean;
	}

	public void setAutoQuoteDataBean(boolean isAutoQuoteDataBean) {
		this.autoQuoteDataBean = isAutoQuoteDataBean;
	}
}
