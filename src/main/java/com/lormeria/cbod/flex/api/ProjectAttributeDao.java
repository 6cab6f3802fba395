package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Attribute changes carry the acting userId; copyAttributes takes and returns JSON and is declared
 * to throw Exception.
 */
public interface ProjectAttributeDao extends UserDataHolder {

	List listAttributes(Integer projectId) throws SQLException;

	void insertAttribute(ProjectAttribute attr, Integer userId) throws SQLException;

	void updateAttribute(ProjectAttribute attr, Integer userId) throws SQLException;

	void deleteAttribute(Integer attributeId, Integer userId) throws SQLException;

	List listProjectAttributes(Integer projectId) throws SQLException;

	/**
	 * Declared with the broad Exception, unlike the SQLException-only methods above.
	 */
	JSONObject copyAttributes(JSONObject params, Integer userId) throws Exception;
}
