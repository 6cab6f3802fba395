package org.rennotra.model;

/**
 * One typed field of application data; its value is held as text whatever the type.
 */
public class AppDataItem {
	private String id;
	private String fieldName;
	/**
	 * C:char,N:decimal
	 */
	private String type;
	
	/**
	 * the max output length
	 */
	private Integer length;
	
	/**
	 * float scale
	 */
	private Integer scale;
	
	/**
	 * the label of the value
	 */
	private String label;
	
	/**
	 * the value this item holds
	 */
	private String value;
	
	public AppDataItem(){}
	
	public AppDataItem(String id,String fieldName,String type,Integer length,Integer scale,String label,String value){
		this.id = id;
		this.fieldName = fieldName;
		this.type = type;
		this.length = length;
		this.scale = scale;
		this.label = label;
		this.value = value;
	}
	/**
	 * @return Returns the fieldName.
	 */
	public String getFieldName() {
		return fieldName;
	}
	/**
	 * @param fieldName The fieldName to set.
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @return Returns the length.
	 */
	public Integer getLength() {
		return length;
	}
	/**
	 * @param length The length to set.
	 */
	public void setLength(Integer length) {
		this.length = length;
	}
	/**
	 * @return Returns the scale.
	 */
	public Integer getScale() {
		return scale;
	}
	/**
	 * @param scale The scale to set.
	 */
	public void setScale(Integer scale) {
		this.scale = scale;
	}
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
