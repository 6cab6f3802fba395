/*
 * Lazily creates one shared holder, and on the first getProject call one Project that every later
 * call returns.
 */
package com.norvono.webteller.appbean;

public class ProjectHolder {

	private static ProjectHolder instance = null;
	private Project project = null;
	
	public static ProjectHolder getInstance() {
		if (instance == null) {
			instance = new ProjectHolder();
		}
		
		return instance;
	}
	
	public Project getProject() {
		if (this.project == null) {
			this.project = new Project();
		}
		
		return this.project;
	}
}
