/*
 * Holds a pkid, project id, fkpriorityId and username as a serializable bean; with no constructor
 * declared, the implicit one leaves the ints at 0 and username null until the setters run.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class RoleFunGroup  implements Serializable{
	
	private int pkid;
	private int projectId;
	private int fkpriorityId;
	public int getFkpriorityId() {
		return fkpriorityId;
	}

	public void setFkpriorityId(int fkpriorityId) {
		this.fkpriorityId = fkpriorityId;
	}

	private String username;

	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

		
	
}
