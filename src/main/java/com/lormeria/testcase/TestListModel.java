/*
 * List model of script names: the constructor reloads the named script, then takes the
 * repository's script-name list. A null list reads as empty.
 */
package com.lormeria.testcase;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.ScriptRepository;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class TestListModel extends AbstractListModel{
	 Vector items = new Vector();
	private String name=null;
	public TestListModel(String name){
		this.name=name;
		ScriptRepository s=DaoFactoryImpl.getInstance().getScriptRepository();
		s.reloadScript(name);
		items=s.listScriptNames();
	} 
	
	public int getSize() {
		if (items!=null)
			return items.size();
		return 0;
	}

	public Object getElementAt(int index) {
		// If listScriptNames returned null, every index yields null here and getSize reports 0.
		if (items!=null)
			return items.elementAt(index);
		return null;
	}

}
