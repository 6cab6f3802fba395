package com.allarel.struts.forms;

import org.apache.struts.action.ActionForm;

/**
 * 项目维护表单
 */
public class ProjectForm extends ActionForm {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * The property name is file_path as written, so the request parameter must be file_path too.
	 */
	private String file_path;
	private String desc;
	private String jbtsName_Id;
	/**
	 * Holds every value of a repeated parameter, such as several ticked checkboxes; null when none
	 * was sent.
	 */
	private String[] ids;
	/**
	 * Integer rather than int, so it can hold null.
	 */
	private Integer pageIndex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getJbtsName_Id() {
		return jbtsName_Id;
	}

	public void setJbtsName_Id(String jbtsName_Id) {
		this.jbtsName_Id = jbtsName_Id;
	}

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}
}
