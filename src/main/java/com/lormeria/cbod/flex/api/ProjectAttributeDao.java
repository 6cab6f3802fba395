/*
 * Declares listing, inserting, updating, deleting and copying project attributes, with default
 * aliases only for the list and insert methods.
 */
package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

public interface ProjectAttributeDao extends UserDataHolder {

	List listAttributes(Integer projectId) throws SQLException;

	/**
	 * Kept separate from listAttributes, though both take only a project id.
	 */
	List listAttributesByProject(Integer projectId) throws SQLException;

	void insertAttribute(ProjectAttribute attribute,Integer projectId) throws SQLException;

	void updateAttribute(ProjectAttribute attribute,Integer projectId) throws SQLException;

	void deleteAttribute(Integer attributeId,Integer projectId) throws SQLException;

	/**
	 * Copy takes and returns a JSONObject and may throw any Exception.
	 */
	JSONObject copyAttributes(JSONObject jo, Integer projectId) throws Exception;

	// the names the callers use

	default List findAllAttributes(Integer projectId) throws SQLException {
		return listAttributes(projectId);
	}

	default List findAttributesByProject(Integer projectId) throws SQLException {
		return listAttributesByProject(projectId);
	}

	/**
	 * Forwards to insertAttribute; updateAttribute and deleteAttribute have no alias.
	 */
	default void addAttribute(ProjectAttribute attribute,Integer projectId) throws SQLException {
		insertAttribute(attribute, projectId);
	}
}
