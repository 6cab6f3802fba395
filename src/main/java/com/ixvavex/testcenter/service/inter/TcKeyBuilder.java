/*
 * Declares a key-building contract made of four String-returning methods that take only Strings,
 * plus accessors for a raw List of entries and a raw lookup Map.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.List;
import java.util.Map;

public interface TcKeyBuilder {
	public List listAllEntries();
	public String buildKey(String index, String fmt, String parts, String path) ;
	public String normalizeKey(String opt); 
	public String formatEntry(String token, String i, String ptr, String index, String key);
	public String composePath(String token,String value,String mode,String key);
	public Map getLookupMap();
}
