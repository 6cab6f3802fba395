/*
 * Describes one field of a transaction layout: its name, description, length and scale, and for
 * grid fields the grid alias, column and row index. It also holds a table of string attributes
 * stored under the keys defined here. copy duplicates every field into a new instance and clones
 * the attribute table, so adding or replacing an attribute on one copy does not affect the other.
 */
package com.norvono.tft.field;

import java.util.Hashtable;

public class TftField {
	public static final String PIC_ATTR="PIC"; //picture
	public static final String OCCURS_ATTR="OCCURS";
	public static final String GRID_ATTR="GRID";
	public static final String COMPVALUE_ATTR="COMPVALUE";
	public static final String INDENT_ATTR="INDENT";
	public static final String ALIAS_ATTR="ALIAS";
	
	public static final char GRID_TYPE='g'; //网格字段
	public static final char FIELD_TYPE='f'; //普通字段
	/**
	 * Starts as FIELD_TYPE; TftTransaction switches it to GRID_TYPE for fields that have a
	 * non-empty grid child.
	 */
	public char type=FIELD_TYPE;
	public String fieldName=null;
	public String description=null;
	public String alias=null;
	public int length=0;
	public int scale=0;
	public int rowIndex=0;
	public String picture=null;
	public String column=null;
	
	private Hashtable attributes=new Hashtable();
	
	/**
	 * Returns null for an absent key. Because the table is a Hashtable, a null key or value throws
	 * NullPointerException.
	 */
	public String getAttribute(String key){
		return (String)attributes.get(key);
	}
	
	public void setAttribute(String key,String value){
		attributes.put(key,value);
	}
	/**
	 * 拷贝自身，创建一个新的TftField对象并返回
	 */
	public TftField copy(){
		TftField df=new TftField();
		df.alias=this.alias;
		df.attributes=(Hashtable)this.attributes.clone();
		df.column=this.column;
		df.picture=this.picture;
		df.description=this.description;
		df.length=this.length;
		df.fieldName=this.fieldName;
		df.rowIndex=this.rowIndex;
		df.scale=this.scale;
		df.type=this.type;
		return df;
	}
}
