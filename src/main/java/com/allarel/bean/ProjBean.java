/*
 * Serializable holder for one project's id, name, status, enabled flag, view state and
 * description, built from a project table row by the login and project-switch actions.
 */
package com.allarel.bean;

import java.io.Serializable;

public class ProjBean implements Serializable {
	private Integer id;
	private String name;
	private Integer status;
	/**
	 * Primitive, so it reads as false until set.
	 */
	private boolean enabled;
	private Integer viewState;
	private String description;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * Read and written through get/setView_state, so bean tools see the property as view_state
	 * rather than viewState.
	 */
	public Integer getView_state() {
		return viewState;
	}
	public void setView_state(Integer viewState) {
		this.viewState = viewState;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
}
