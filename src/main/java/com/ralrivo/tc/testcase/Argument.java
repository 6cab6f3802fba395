/*
 * Named test-case variable that carries a value, a type code and a state code. The TYPE_ constants
 * classify the argument (input, output, checkpoint, exchange, data, hand input) and the STATE_
 * constants give ready, failed and success. Each constructor fills a different subset of fields,
 * and the fields it skips keep their defaults. Two description fields coexist: getDescription
 * reads the private description field, and getDesc reads the public desc field.
 */
package com.ralrivo.tc.testcase;

import java.io.Serializable;

public class Argument implements Serializable {
	private String name; //变量名称
	private Object value; //变量值
	/**
	 * Only setDescription writes this field; constructors that take a description store it in desc
	 * instead, so the two can differ.
	 */
	private String description; //变量描述
	private String assign;
	/**
	 * Constructors that do not set a type leave 0 here, which equals TYPE_INPUT.
	 */
	private int type;
	
	private String dataPortId; //数据源标识ID
	private String dataportValue; //数据源标识值
	public final static int TYPE_INPUT = 0; // 输入
	public final static int TYPE_OUTPUT = 1; // 输出
	public final static int TYPE_CHECKPOINT = 2; // 检查点
	public final static int TYPE_EXCHANGE  = 3 ;// 接口
	public final static int TYPE_DATA  = 4 ;
	public final static int TYPE_HAND_DATA  = 5 ;// 手工输入参数
	
	public final static int STATE_READY  = 0 ;// 准备
	public final static int STATE_FAILED  = 1 ;// 失败
	public final static int STATE_SUCCESS  = 2 ;// 成功
	
	public String desc;
	/**
	 * Boxed, so it stays null until setState is called, even though the STATE_ codes start at 0.
	 */
	public Integer state;
	public String expression;
	public String datasource;
	public String setName;
	/**
	 * The pid argument is stored as the value, and desc receives the description.
	 */
	public Argument(Integer type ,String name , String desc, String pid, String setName) {
		this.type = type;
		this.name = name;
		this.desc = desc;
		this.value = pid;
		this.setName = setName;
	}
	/**
	 * Leaves type at 0, assign null and setName null.
	 */
	public Argument(String keyName, String description, String value) {
		super();
		this.name = keyName;
		this.desc = description;
		this.value = value;
	}
	public Argument(String name, String assign, String description, String value) {
		super();
		this.name = name;
		this.desc = description;
		this.value = value;
		this.assign = assign;
	}
	public Argument(int type, String name) {
        // The value is null, as with setValue(null).
        this(type, name, null);
    }
	public Argument(int type, String name, String value) {
        setType(type);
        setName(name);
        setValue(value);
    }
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Returns the variable Name.
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the variable name.
	 * @param name The variable name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the value.
	 * @return Object
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 * @param value The value to set
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Yields null when no name was set.
		return this.getName();
	}
	public String getAssign() {
		return assign;
	}
	public void setAssign(String assign) {
		this.assign = assign;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public String getDatasource() {
		return datasource;
	}
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
	public String getSetName() {
		return setName;
	}
	public void setSetName(String set) {
		this.setName = set;
	}
	public String getDataPortId() {
		return dataPortId;
	}
	public void setDataPortId(String dataPortId) {
		this.dataPortId = dataPortId;
	}
	public String getDataportValue() {
		return dataportValue;
	}
	public void setDataportValue(String dataportValue) {
		this.dataportValue = dataportValue;
	}
	
}
