package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

/**
 * A project of project_table.
 */
public class ProjectTable implements Serializable {

	/**
	 * Integer, not int, so a project not yet saved has a null id. Compare ids with equals, because
	 * == on two Integer objects compares identity outside the small cached range of -128 to 127.
	 */
	private Integer id;
	private String name;
	/**
	 * status, enabled, viewState and accessMin are Short wrappers and may be null. Unboxing a null
	 * into a short throws NullPointerException.
	 */
	private Short status;
	private Short enabled;
	private Short viewState;
	private Short accessMin;
	private String description;
	/**
	 * createDate is a Date, while the planned and actual begin and end times below are text. The
	 * two kinds cannot be compared without parsing.
	 */
	private Date createDate;
	/**
	 * workflow is an Integer and may be null, unlike the primitive pro_ integers.
	 */
	private Integer workflow;
	private String pro_code;
	private String pro_info;
	/**
	 * The pro_ integer fields are primitives: unset they read 0, and Hibernate cannot load a NULL
	 * column into them.
	 */
	private int pro_type;
	private int pro_scope;
	private int pro_parent_system;
	private String pro_pm;
	private String pro_pm_phone;
	private int pro_test_type;
	/**
	 * The plan and actual times are text, so their ordering follows characters and not dates.
	 */
	private String pro_planBeginTime;
	private String pro_planEndTime;
	/**
	 * The property is spelled pro_testResouce, and references to it must keep that spelling.
	 */
	private String pro_testResouce;
	private String pro_testManager;
	private String pro_tm_phone;
	private String pro_beginTime;
	private String pro_endTime;
	private int pro_person_number;
	private String pro_req_code;

	public ProjectTable() {
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Short getStatus() {
		return this.status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public Short getEnabled() {
		return this.enabled;
	}

	public void setEnabled(Short enabled) {
		this.enabled = enabled;
	}

	public Short getViewState() {
		return this.viewState;
	}

	public void setViewState(Short viewState) {
		this.viewState = viewState;
	}

	public Short getAccessMin() {
		return this.accessMin;
	}

	public void setAccessMin(Short accessMin) {
		this.accessMin = accessMin;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getWorkflow() {
		return this.workflow;
	}

	public void setWorkflow(Integer workflow) {
		this.workflow = workflow;
	}

	public String getPro_code() {
		return this.pro_code;
	}

	public void setPro_code(String pro_code) {
		this.pro_code = pro_code;
	}

	public String getPro_info() {
		return this.pro_info;
	}

	public void setPro_info(String pro_info) {
		this.pro_info = pro_info;
	}

	public int getPro_type() {
		return this.pro_type;
	}

	public void setPro_type(int pro_type) {
		this.pro_type = pro_type;
	}

	public int getPro_scope() {
		return this.pro_scope;
	}

	public void setPro_scope(int pro_scope) {
		this.pro_scope = pro_scope;
	}

	public int getPro_parent_system() {
		return this.pro_parent_system;
	}

	public void setPro_parent_system(int pro_parent_system) {
		this.pro_parent_system = pro_parent_system;
	}

	public String getPro_pm() {
		return this.pro_pm;
	}

	public void setPro_pm(String pro_pm) {
		this.pro_pm = pro_pm;
	}

	public String getPro_pm_phone() {
		return this.pro_pm_phone;
	}

	public void setPro_pm_phone(String pro_pm_phone) {
		this.pro_pm_phone = pro_pm_phone;
	}

	public int getPro_test_type() {
		return this.pro_test_type;
	}

	public void setPro_test_type(int pro_test_type) {
		this.pro_test_type = pro_test_type;
	}

	public String getPro_planBeginTime() {
		return this.pro_planBeginTime;
	}

	public void setPro_planBeginTime(String pro_planBeginTime) {
		this.pro_planBeginTime = pro_planBeginTime;
	}

	public String getPro_planEndTime() {
		return this.pro_planEndTime;
	}

	public void setPro_planEndTime(String pro_planEndTime) {
		this.pro_planEndTime = pro_planEndTime;
	}

	public String getPro_testResouce() {
		return this.pro_testResouce;
	}

	public void setPro_testResouce(String pro_testResouce) {
		this.pro_testResouce = pro_testResouce;
	}

	public String getPro_testManager() {
		return this.pro_testManager;
	}

	public void setPro_testManager(String pro_testManager) {
		this.pro_testManager = pro_testManager;
	}

	public String getPro_tm_phone() {
		return this.pro_tm_phone;
	}

	public void setPro_tm_phone(String pro_tm_phone) {
		this.pro_tm_phone = pro_tm_phone;
	}

	public String getPro_beginTime() {
		return this.pro_beginTime;
	}

	public void setPro_beginTime(String pro_beginTime) {
		this.pro_beginTime = pro_beginTime;
	}

	public String getPro_endTime() {
		return this.pro_endTime;
	}

	public void setPro_endTime(String pro_endTime) {
		this.pro_endTime = pro_endTime;
	}

	public int getPro_person_number() {
		return this.pro_person_number;
	}

	public void setPro_person_number(int pro_person_number) {
		this.pro_person_number = pro_person_number;
	}

	public String getPro_req_code() {
		return this.pro_req_code;
	}

	public void setPro_req_code(String pro_req_code) {
		this.pro_req_code = pro_req_code;
	}
}
