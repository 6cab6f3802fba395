/*
 * Holds edition data for subclasses: the edition type codes and a map from EditionKeys
 * license-type strings to display names, filled in the constructor and looked up by
 * SessionLimitController.getEditionName.
 */
package com.allarel.struts.controller;

import com.lormeria.cbod.flex.dao.impl.BaseDao;

import java.util.HashMap;
import java.util.Map;

public class EditionConfig extends BaseDao {

	public final String[] typeNames = { "EXPERIENCE_TYPE", "STUDENT_TYPE",
			"ENTERPRISE_TYPE", "STAND_TYPE","FREE_TYPE"};

	protected final Map editionDisplayNames = new HashMap();

	public static final String VERSION = "版本5.0";

	public EditionConfig() {
		super();
		editionDisplayNames
				.put(EditionKeys.enterpriseEdition, "企业版");
		editionDisplayNames.put(EditionKeys.professionalEdition, "专业版");
		editionDisplayNames.put(EditionKeys.freeEdition, "免费版");
	}
}
