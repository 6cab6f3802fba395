/*
 * Holds settings for one scene: a column length, a scene id, an existing-column string, a JSON
 * result, and default data of any type. The three-argument constructor sets only the string
 * fields; result and defaultData stay null until their setters run.
 */
package com.ixvavex.testcenter.FormBean;

import net.sf.json.JSONObject;

/**
 * 常用重复操作实现bean
 *
 */
public class SceneBean {
	private String columnlen;
	public SceneBean() {
	}
	/**
	 * The fk_scene_id argument is stored in fkSceneId, which is read back through getFk_scene_id.
	 */
	public SceneBean(String columnlen, String fk_scene_id, String comExistColumn) {
		super();
		this.columnlen = columnlen;
		this.fkSceneId = fk_scene_id;
		this.comExistColumn = comExistColumn;
	}
	private String comExistColumn;
	private String fkSceneId;
	private JSONObject result;
	private Object defaultData;
	
	public Object getDefaultData() {
		return defaultData;
	}
	public void setDefaultData(Object defaultData) {
		this.defaultData = defaultData;
	}
	public JSONObject getResult() {
		return result;
	}
	public void setResult(JSONObject result) {
		this.result = result;
	}
	public String getColumnlen() {
		return columnlen;
	}
	public void setColumnlen(String columnlen) {
		this.columnlen = columnlen;
	}
	public String getComExistColumn() {
		return comExistColumn;
	}
	public void setComExistColumn(String comExistColumn) {
		this.comExistColumn = comExistColumn;
	}
	
	public String getFk_scene_id() {
		return fkSceneId;
	}
	public void setFk_scene_id(String fkSceneId) {
		this.fkSceneId = fkSceneId;
	}

}
