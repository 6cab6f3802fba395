/*
 * Serializable record of one manual test step: sequence number, step text, description, expected
 * result, designer and auditor names with their dates, and a precondition. Accessors store and
 * return values unchanged, except getCreatedDate, which returns text.
 */
package com.ixvavex.testcenter.FormBean;

import java.io.Serializable;
import java.sql.Date;

/**
 * 手工用例实现bean
 *
 */ 
public class ManualCase implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across recompiles as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int sequence;//序号
	private String step;//步骤
	private String description;//说明
	private String expectedResult;//期望结果
	private String designer;//设计者
	private Date createdDate;//创建日期
	private String auditor;//审核者
	private Date auditedDate;//审核日期
	private String precondition;//先决条件
	
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}	
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getExpectedResult() {
		return expectedResult;
	}
	public void setExpectedResult(String expectedResult) {
		this.expectedResult = expectedResult;
	}	
	public String getDesigner() {
		return designer;
	}
	public void setDesigner(String designer) {
		this.designer = designer;
	}
	/**
	 * Returns the date as text through java.sql.Date.toString, in yyyy-mm-dd form. It throws
	 * NullPointerException if createdDate was never set, while getAuditedDate returns the Date
	 * object or null.
	 */
	public String getCreatedDate() {
		return createdDate.toString();
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}	
	public String getAuditor() {
		return auditor;
	}
	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}	
	public Date getAuditedDate() {
		return auditedDate;
	}
	public void setAuditedDate(Date auditedDate) {
		this.auditedDate = auditedDate;
	}
	public String getPrecondition() {
		return precondition;
	}
	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}
	
}
