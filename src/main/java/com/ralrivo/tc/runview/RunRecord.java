package com.ralrivo.tc.runview;

import com.ralrivo.tc.testcase.TestCaseNode;

/**
 * 
 * 测试用例运行结果记录项
 *
 */
public class RunRecord {
	private int status ;
	
	private String name ;
	private String runner ;
	private String planName ;
	private TestCaseNode testCase ;
	private String runDate ;
	private String runName ;
	
	/**
	 * Get the value of planName .
	 *
	 * @return Returns the planName.
	 * @uml.property name="planName"
	 */
	public String getPlanName() {
		return planName;
	}


	/**
	 * Set the value of planName.
	 *
	 * @param planName The planName to set.
	 * @uml.property name="planName"
	 */
	public void setPlanName(String planName) {
		this.planName = planName;
	}


	/**
	 * Get the value of runName .
	 *
	 * @return Returns the runName.
	 * @uml.property name="runName"
	 */
	public String getRunName() {
		return runName;
	}
	
	/**
	 * Set the value of runName.
	 *
	 * @param runName The runName to set.
	 * @uml.property name="runName"
	 */
	public void setRunName(String runName) {
		this.runName = runName;
	}	
	/**
	 * Get the value of testCase .
	 *
	 * @return Returns the testCase.
	 * @uml.property name="testCase"
	 */
	public TestCaseNode getTestCase() {
		return testCase;
	}
	/**
	 * Set the value of testCase.
	 *
	 * @param testCase The testCase to set.
	 * @uml.property name="testCase"
	 */
	public void setTestCase(TestCaseNode testCase) {
		this.testCase = testCase;
	}
	/**
	 * Get the value of runner .
	 *
	 * @return Returns the runner.
	 * @uml.property name="runner"
	 */
	public String getRunner() {
		return runner;
	}
	/**
	 * Set the value of runner.
	 *
	 * @param runner The runner to set.
	 * @uml.property name="runner"
	 */
	public void setRunner(String runner) {
		this.runner = runner;
	}
	/**
	 * Get the value of name .
	 *
	 * @return Returns the name.
	 * @uml.property name="name"
	 */
	public String getName() {
		return name;
	}
	/**
	 * Set the value of name.
	 *
	 * @param name The name to set.
	 * @uml.property name="name"
	 */
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString(){
		// Returns an empty string rather than null, so list or tree renderers can show a nameless
		// record as a blank entry.
		if(name==null) return "" ;
		return name ;
	}
	
	public String getRunDate() {
		return runDate;
	}
	public void setRunDate(String runDate) {
		this.runDate = runDate;
	}
	public int getStatus() {
		return status;
	}
	/**
	 * The status is stored unchecked; this class gives no meaning to its values.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	

}
