/*
 * Struts form bean that carries one SvnInfo for the SVN action.
 */
package com.ixvavex.scm.svn.form;

import org.apache.struts.action.ActionForm;

import com.ixvavex.scm.svn.model.SvnInfo;

public class SvnActionForm extends ActionForm {
	public SvnInfo info;

	/**
	 * Creating the SvnInfo here means getInfo is non-null until setInfo replaces it.
	 */
	public SvnActionForm(){
		info = new SvnInfo();
	}
	public SvnInfo getInfo() {
		return info;
	}

	public void setInfo(SvnInfo info) {
		this.info = info;
	}
	
	
}
