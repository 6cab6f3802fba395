/*
 * Carries one run-log entry: project id, set and run names, case, component and check strings, an
 * expression and its result, plus two lists of nested RunLogInfo entries. The two lists are raw
 * Lists that start null and grow only by appending through setImageInfos and setExpressInfos, so a
 * tree of entries is built one child at a time.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.ArrayList;
import java.util.List;

public class RunLogInfo {

	    private Integer projectId;
	    private String setName;
	    private String runName;
	    private String name;
	    private String case_clazz;
	    private String comName;
	    private String checkName;
	    private String express;
	    private String expressResult;
	    /**
	     * Stays null until the first setImageInfos call, so callers of getImageInfos must treat
	     * null as no entries.
	     */
	    private List imageInfos;
	    private List expressInfos;

	    public Integer getProjectId() {
	        return projectId;
	    }

	    public void setProjectId(Integer projectId) {
	        this.projectId = projectId;
	    }

	    public String getSetName() {
	        return setName;
	    }

	    public void setSetName(String setName) {
	        this.setName = setName;
	    }

	    public String getRunName() {
	        return runName;
	    }

	    public void setRunName(String runName) {
	        this.runName = runName;
	    }

	    public String getName() {
	        return name;
	    }

	    public void setName(String name) {
	        this.name = name;
	    }

	    public String getCase_clazz() {
	        return case_clazz;
	    }

	    public void setCase_clazz(String case_clazz) {
	        this.case_clazz = case_clazz;
	    }

	    public String getComName() {
	        return comName;
	    }

	    public void setComName(String comName) {
	        this.comName = comName;
	    }

	    public String getCheckName() {
	        return checkName;
	    }


	    public void setCheckName(String checkName) {
	        this.checkName = checkName;
	    }

	    public String getExpress() {
	        return express;
	    }

	    public void setExpress(String express) {
	        this.express = express;
	    }

	    public String getExpressResult() {
	        return expressResult;
	    }

	    public void setExpressResult(String expressResult) {
	        this.expressResult = expressResult;
	    }

	    /**
	     * Returns the object's own list, so changes made through the returned reference show up in
	     * this object.
	     */
	    public List getImageInfos() {
	        return imageInfos;
	    }

	    /**
	     * Each call appends one entry instead of replacing the list, so calling it with A and then
	     * B gives [A, B]. The list is created on the first call.
	     */
	    public void setImageInfos(RunLogInfo info) {
	        if (imageInfos == null) {
	            imageInfos = new ArrayList();
	        }
	        imageInfos.add(info);
	    }

	    public List getExpressInfos() {
	        return expressInfos;
	    }

	    /**
	     * Works like setImageInfos: it creates the list on the first call, then appends, keeping
	     * expression entries in insertion order.
	     */
	    public void setExpressInfos(RunLogInfo info) {
	        if (expressInfos == null) {
	            expressInfos = new ArrayList();
	        }
	        expressInfos.add(info);
	    }


}
