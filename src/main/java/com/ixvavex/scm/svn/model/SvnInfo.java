/*
 * Plain holder for three SVN string values: label, path and version. Each has a getter and setter,
 * and each starts null.
 */
package com.ixvavex.scm.svn.model;

public class SvnInfo {
	private String label;
	
	private String path;
	
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	
}
