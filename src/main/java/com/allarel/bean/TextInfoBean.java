package com.allarel.bean;

/**
 * Five string fields with no checks. The fields are package-private, so classes in this package
 * can read or write them without the setters.
 */
public class TextInfoBean {
	String code;
	String label;
	String remark;
	String path;
	String type;
	/**
	 * get the type value
	 * @return
	 */
	public String getType() {
		return type;
	}
	/**
	 * set the type value to t
	 * @param t
	 */
	public void setType(String t){
		type = t;
	}
	/**
	 * Every getter returns null until its setter has been called.
	 */
	public String getCode(){
		return code;
	}
	/**
	 * set the code value to i
	 * @param i
	 */
	public void setCode(String i){
		code = i;
	}
	/**
	 * get the label value
	 * @return
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * set the label value to l
	 * @param l
	 */
	public void setLabel(String l) {
		label = l;
	}
	/**
	 * get the remark value
	 * @return
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * set the remark value to r
	 * @param r
	 */
	public void setRemark(String r) {
		remark = r;
	}
	/**
	 * get the path value
	 * @return
	 */
	public String getPath() {
		return path;
	}
	/**
	 * set the path value to p
	 * @param p
	 */
	public void setPath(String p) {
		path = p;
	}

}
