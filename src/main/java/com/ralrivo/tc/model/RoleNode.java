package com.ralrivo.tc.model;

/**
 * A role read from the role tables, with its users (UserNode) as tree children.
 */
public class RoleNode extends com.ralrivo.tc.roleuser.RoleNode {

	/**
	 * This class shares the simple name of its superclass in com.ralrivo.tc.roleuser, so code
	 * using both must qualify one of them.
	 */
	private static final long serialVersionUID = 1L;

	private String description;
	private String iconName;
	private String url;
	/**
	 * permissions is kept as a single String, and nothing here splits or checks it.
	 */
	private String permissions;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}
}
