/*
 * Accumulates run statistics: integer counters that only grow through the add methods, per-name
 * and per-id counts, and RunRecord lists grouped by record type. reset zeroes every counter and
 * empties all three maps in place.
 */
package com.ralrivo.tc.param;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CounterSet {
    private int total;
    private int runCount;
    private int passCount;
    private int skipCount;
    private int caseCount;
    private int warnCount;
    private int stepCount;
    private int errors;
    private Map nameCountMap = new HashMap();
    private Map idCountMap = new HashMap();
    private Map groupMap = new HashMap();

    public int getWarnCount() {
        return warnCount;
    }

    public void addWarnCount(int warnCount) {
        this.warnCount += warnCount;
    }

    public int getPassCount() {
        return passCount;
    }

    public void addPassCount(int passCount) {
        this.passCount += passCount;
    }

    /**
     * The first call stores 1; later calls parse the stored value's text and add one, so a key
     * seen three times holds 3.
     */
    public void incrementNameCount(String key) {
        Object obj = nameCountMap.get(key);
        if(obj == null) {
            nameCountMap.put(key, 1);
        } else {
            int i = Integer.parseInt(obj.toString());
            i++;
            nameCountMap.put(key, i);
        }
    }

    public Map getNameCountMap() {
        return nameCountMap;
    }

    /**
     * A snapshot of the keys in HashMap order, which is unspecified; later map changes don't
     * affect the returned array.
     */
    public String[] getNames() {
        Set keys = nameCountMap.keySet();
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    /**
     * A missing key counts as 0, so addNameCount("a", 4) on an empty map stores 4 and a second
     * such call stores 8.
     */
    public void addNameCount(String key, int value) {
        Integer o = (Integer)nameCountMap.get(key);
        if(o == null) {
            o = new Integer(0);
        }
        o = o + value;
        nameCountMap.put(key, o);
    }

    public void addIdCount(String key, int value) {
        Integer o = (Integer)idCountMap.get(key);
        if(o == null) {
            o = new Integer(0);
        }
        o = o + value;
        idCountMap.put(key, o);
    }

    /**
     * The given map is used directly, not copied, so a later reset also clears the caller's map.
     */
    public void setNameCountMap(Map nameCountMap) {
        this.nameCountMap = nameCountMap;
    }

    public int getErrors() {
        return errors;
    }

    public void addErrors(int errors) {
        this.errors += errors;
    }

    public int getCaseCount() {
        return caseCount;
    }

    public void addCases(int caseCount) {
        this.caseCount += caseCount;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void addSteps(int stepCount) {
        this.stepCount += stepCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void addSkips(int skipCount) {
        this.skipCount += skipCount;
    }

    public int getRunCount() {
        return runCount;
    }

    /**
     * Sum of steps, warnings and errors; for example 10 steps, 2 warnings and 1 error give 13.
     */
    public int getTotalEvents() {
        return stepCount + warnCount + errors;
    }

    public int getOtherTotal() {
        return skipCount + passCount + caseCount;
    }

    public void addRunCount(int runCount) {
        this.runCount += runCount;
    }

    public int getTotal() {
        return total;
    }

    public void addTotal(int total) {
        this.total += total;
    }

    public Map getIdCountMap() {
        return idCountMap;
    }

    public void setIdCountMap(Map idCountMap) {
        this.idCountMap = idCountMap;
    }

    public Map getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(Map groupMap) {
        this.groupMap = groupMap;
    }

    /**
     * Records with the same type share one Vector, created when the first record of that type
     * arrives.
     */
    public void addGroupItem(RunRecord item) {
        Vector temp = (Vector)groupMap.get(item.getType());
        if(temp == null) {
            temp = new Vector();
            groupMap.put(item.getType(), temp);
        }
        temp.add(item);
    }

    /**
     * Replaces any list already stored under id with an empty one.
     */
    public void putEmptyGroup(int id) {
        groupMap.put(id, new Vector());
    }

    public void reset() {
        total = 0;
        runCount = 0;
        passCount = 0;
        skipCount = 0;
        caseCount = 0;
        warnCount = 0;
        stepCount = 0;
        errors = 0;
        // The maps are cleared rather than replaced, so references handed out by the getters also
        // see them empty.
        nameCountMap.clear();
        idCountMap.clear();
        groupMap.clear();
    }
}
