package com.allarel.struts.forms;

import org.apache.struts.action.ActionForm;

/**
 * 切换当前项目表单
 */
public class CurrentProjectForm extends ActionForm {
	private static final long serialVersionUID = 1L;

	/**
	 * Held as the submitted string; parse it to a number where it is used.
	 */
	private String currentProjectId;

	public String getCurrentProjectId() {
		return currentProjectId;
	}

	public void setCurrentProjectId(String currentProjectId) {
		this.currentProjectId = currentProjectId;
	}
}
