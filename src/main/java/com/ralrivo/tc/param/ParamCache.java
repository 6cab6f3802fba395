/*
 * Keeps string parameters in one static HashMap behind a single eagerly built instance, so every
 * caller of getInstance shares the same entries. The key "restTime" is reserved: it has its own
 * setter and getter, and getLastValue skips it.
 */
package com.ralrivo.tc.param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 存储参数
 *
 */
public class ParamCache {
	private static ParamCache instance = new ParamCache();
	private static Map params = new HashMap();

	private ParamCache() {

	}

	public static ParamCache getInstance() {
		return instance;
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void setRestTime(String restTime) {
		params.put("restTime", restTime);
	}

	/**
	 * A key stored with a null value counts as absent, because only the result of get is checked.
	 */
	public boolean contains(String key) {
		return params.get(key) != null;
	}

	public void remove(String key) {
		params.remove(key);
	}

	public void clear() {
		if(params.size() == 0){
			return;
		}
		params.clear();
		for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			params.remove(element.getKey().toString());
		}
	}

	public boolean hasMultiple() {
		return params.size() > 1;
	}

	/**
	 * Returns the value of the last non-restTime entry seen during iteration. HashMap does not
	 * keep insertion order, so with several entries this need not be the value put last. With no
	 * such entry it returns null.
	 */
	public String getLastValue() {
		String value = null;
		for (Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			if (!element.getKey().equals("restTime")) {
				value = element.getValue().toString();
			}
		}
		return value;
	}

	public String getRestTime() {
		return params.get("restTime") == null ? "" : params.get("restTime")
				.toString();
	}
}
