/*
 * Stores values under int keys, with a type code checked only when writing, and reads them back
 * through typed getters. put casts the value to the class that matches the code, so a mismatched
 * value throws ClassCastException; the code itself is not stored.
 */
package com.allarel.store;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TypedValueMap {
	private Map values = null;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_LONG = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_STRING = 4;
	public static final int TYPE_FLOAT = 5;
	public static final int TYPE_DOUBLE = 6;
	public static final int TYPE_BOOLEAN = 7;
	public static final int TYPE_OBJECT = 8;
	
	public TypedValueMap() {
		values = new HashMap();
	}
	
	/**
	 * TYPE_OBJECT and any unknown code store the value unchanged; null passes every cast, and a
	 * repeated key replaces its earlier value.
	 */
	public void put(int key, int type, Object value) {
		switch(type) {
		case TYPE_INTEGER:
			values.put(key, (Integer)value);
			break;
		case TYPE_LONG:
			values.put(key, (Long)value);
			break;
		case TYPE_DATE:
			values.put(key, (Date)value);
			break;
		case TYPE_STRING:
			values.put(key, (String)value);
			break;
		case TYPE_FLOAT:
			values.put(key, (Float)value);
			break;
		case TYPE_DOUBLE:
			values.put(key, (Double)value);
			break;
		case TYPE_BOOLEAN:
			values.put(key, (Boolean)value);
			break;
		default:
			values.put(key, value);
		}
	}
	
	public int size() {
		return values.size();
	}
	
	/**
	 * A missing key yields null; reading with the wrong getter throws ClassCastException, for
	 * example getInteger after put(5, TYPE_LONG, 7L).
	 */
	public Integer getInteger(int key) {
		return (Integer)values.get(key);
	}
	
	public Long getLong(int key) {
		return (Long)values.get(key);
	}
	
	public Date getDate(int key) {
		return (Date)values.get(key);
	}
	
	public String getString(int key) {
		return (String)values.get(key);
	}
	
	public Float getFloat(int key) {
		return (Float)values.get(key);
	}
	
	public Double getDouble(int key) {
		return (Double)values.get(key);
	}
	
	public Boolean getBoolean(int key) {
		return (Boolean)values.get(key);
	}
	
	public Object getObject(int key) {
		return values.get(key);
	}
}
