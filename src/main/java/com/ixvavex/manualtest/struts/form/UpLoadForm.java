/*
 * Struts form for uploading a case log from the execution page. It carries the uploaded file along
 * with a case name, an error description and a time, all as plain bean properties.
 */
package com.ixvavex.manualtest.struts.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 案例执行页面里案例日志上传BEAN
 */
public class UpLoadForm extends ActionForm{

	/**
	 * Public key string that names the condition of an upload exceeding the maximum length.
	 */
	public static final String ERROR_PROPERTY_MAX_LENGTH_EXCEEDED = "org.apache.struts.webapp.upload.MaxLengthExceeded";

	protected FormFile theFile;
    
	private	String	caseName;
	
	private String  errorDesc;
	
	private	String	time;
	
	
	
	
	public FormFile getTheFile() {
		return theFile;
	}

	public void setTheFile(FormFile theFile) {
		this.theFile = theFile;
	}
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		// Returning null tells Struts that validation found no errors, so every submission goes on
		// to the action.
		return null;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	/**
	 * JavaBeans naming makes this property errordesc rather than errorDesc, so a request field
	 * must use that spelling to reach the field.
	 */
	public String getErrordesc() {
		return errorDesc;
	}

	public void setErrordesc(String errordesc) {
		this.errorDesc = errordesc;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	
	
}
