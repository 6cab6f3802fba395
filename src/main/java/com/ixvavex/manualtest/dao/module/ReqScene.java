/*
 * Holds one scene record: integer ids linking it to a requirement, to fkComId and to a scene set,
 * plus name, description, caseRole and caseName strings. It has only plain getters and setters
 * with no checks, so each field stays null until its setter is called.
 */
package com.ixvavex.manualtest.dao.module;

public class ReqScene {

	private Integer pkId;
	private String name;
	private Integer reqId;
	private Integer fkComId;
	private Integer sceneSetId;
	private String description;
	private String caseRole;
	private String caseName;

	/**
	 * The no-argument constructor leaves every field null, so callers fill the object through the
	 * setters one at a time.
	 */
	public ReqScene() {
	}

	public Integer getPkId() {
		return pkId;
	}

	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getReqId() {
		return reqId;
	}

	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}

	public Integer getSceneSetId() {
		return sceneSetId;
	}

	public void setSceneSetId(Integer sceneSetId) {
		this.sceneSetId = sceneSetId;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public Integer getFkComId() {
		return fkComId;
	}

	public void setFkComId(Integer fkComId) {
		this.fkComId = fkComId;
	}

	public String getCaseRole() {
		return caseRole;
	}

	public void setCaseRole(String caseRole) {
		this.caseRole = caseRole;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
