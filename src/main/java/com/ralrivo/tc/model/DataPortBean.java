package com.ralrivo.tc.model;

import java.io.Serializable;
import net.sf.json.JSONObject;

public class DataPortBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private JSONObject extras;

	/**
	 * The getter returns the stored JSONObject itself, so changes made through it alter this bean.
	 */
	public JSONObject getExtras() {
		return extras;
	}

	public void setExtras(JSONObject extras) {
		this.extras = extras;
	}
}
