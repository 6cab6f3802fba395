/*
 * Defines script access by name: listing names, fetching text, data and paths, printing a data row
 * and reloading the backing script.
 */
package com.ralrivo.tc.dao;

import java.util.Vector;

public interface ScriptRepository {
	public Vector listScriptNames();
	public String getScript2(String groovyName);
	public Vector getData2(String groovyName);
	public String getScriptPath2();
	public void printRow(String cardName, Vector rowData);
	public void reloadScript(String string);
	public String getScriptFullPath2(String name);
	public String getScriptRelativePath2(String name);


}
