/*
 * Holds one requirement scene record: its own id, project and requirement ids, name, author, two
 * free-form string attributes and an integer scene type. No equals is overridden, so instances
 * compare by identity.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;

/**
 * 需求场景记录
 */
public class TCReqSceneInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized forms readable across compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int projectID;
	private int requirementID;
	private String sceneName;
	private String authorName;
	private String sceneRBT;
	private String sceneComplex;
	private int sceneType;
	
	public int getProjectID() {
		return projectID;
	}
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	public int getRequirementID() {
		return requirementID;
	}
	public void setRequirementID(int requirementID) {
		this.requirementID = requirementID;
	}
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public String getSceneRBT() {
		return sceneRBT;
	}
	public void setSceneRBT(String sceneRBT) {
		this.sceneRBT = sceneRBT;
	}
	public String getSceneComplex() {
		return sceneComplex;
	}
	public void setSceneComplex(String sceneComplex) {
		this.sceneComplex = sceneComplex;
	}
	/**
	 * Shows just the scene name, for example in list or combo display, and returns null when no
	 * name has been set.
	 */
	@Override
	public String toString() {
		return sceneName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public int getSceneType() {
		return sceneType;
	}
	public void setSceneType(int sceneType) {
		this.sceneType = sceneType;
	}
}
