/*
 * Tallies successes and errors, plus counts keyed by name and by Integer id. The put methods
 * overwrite a count while the add methods sum into it, and the addAll methods merge another map
 * entry by entry through the add methods.
 */
package com.ralrivo.tc.param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsCounter {

	private int successCount;

	private int errorCount;

	private final Map labelMap = new HashMap();

	private final Map nameCounts = new HashMap();

	private final Map idCounts = new HashMap();
    private final Map indexCounts = new HashMap();


    public int getSuccessCount()
	{
		return successCount;
	}

	public int getErrorCount()
	{
		return errorCount;
	}

	/**
	 * Overwrites the total, whereas addSuccess adds to it.
	 */
	public void setSuccessCount(int successCount)
	{
		this.successCount = successCount;
	}

	public void setErrorCount(int errorCount)
	{
		this.errorCount = errorCount;
	}

	public void addSuccess(int s)
	{
		this.successCount +=s;
	}



	public void addError(int e)
	{
		this.errorCount +=e;
	}

	public void putNameCount(String name, int value) {
		nameCounts.put(name, value);
	}

	public void putIdCount(Integer id, int value) {
		idCounts.put(id, value);
	}

	public Map getNameCounts() {
		return nameCounts;
	}

	public Map getIdCounts() {
		return idCounts;
	}

	/**
	 * A missing name starts at value, otherwise the sum is stored, so adding 2 and then 3 for one
	 * name leaves 5.
	 */
	public void addNameCount(String name, int value) {
		Integer t = (Integer)nameCounts.get(name);
		if(t == null) {
			t = new Integer(value);
		} else {
			t = t + value;
		}
		nameCounts.put(name, t);
	}

	public void addAllNameCounts(Map nc) {
		Map.Entry e;
		for(Iterator i = nc.entrySet().iterator(); i.hasNext(); ) {
			e = (Map.Entry)i.next();
			// Each value must be a non-null Integer; a null fails when unboxed and any other type
			// fails the cast.
			addNameCount((String)e.getKey(), (Integer)e.getValue());
		}
	}

	public void addIdCount(Integer id, int value) {
		Integer t = (Integer)idCounts.get(id);
		if(t == null) {
			t = new Integer(value);
		} else {
			t = t + value;
		}
		idCounts.put(id, t);
	}

	public void addAllIdCounts(Map ic) {
		Map.Entry e;
		for(Iterator i = ic.entrySet().iterator(); i.hasNext(); ) {
			e = (Map.Entry)i.next();
			addIdCount((Integer)e.getKey(), (Integer)e.getValue());
		}
	}
}
