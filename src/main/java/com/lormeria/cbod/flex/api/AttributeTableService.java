/*
 * Declares the project-scoped attribute operations a service must provide, plus one default
 * method. Most methods may throw SQLException; compareAttributes, listAttributeMatches and the
 * default listAttributeValues declare no checked exception. Implementations also take on the
 * UserDataHolder contract.
 */
package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.AttriButeTable;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

public interface AttributeTableService extends UserDataHolder {

	List listAttributes(int projectId) throws SQLException;

	Integer saveAttribute(AttriButeTable attribute, Integer projectId) throws SQLException;

	JSONObject loadAttributeJson(JSONObject jsonObject, Integer projectId) throws SQLException;

	Integer countAttributes(Integer[] attrIds, Integer projectId) throws SQLException;

	Integer compareAttributes(Integer[] projectIds, Integer[] attrIds);

	Integer sumAttributes(List itemList) throws SQLException;

	List listAttributesByType(Integer projectId) throws SQLException;

	boolean isAttributeListValid(List itemList, Integer projectId) throws SQLException;

	List listAttributesPage(int projectId, int moduleType) throws SQLException;

	List listAttributeRange(int projectId, int moduleType) throws SQLException;
	
	/**
	 * Parameters come in the order moduleId, moduleType, projectId, which is the reverse of
	 * listAttributeValues, the method that forwards to this one.
	 */
	List listAttributeMatches(int moduleId, int moduleType, int projectId);

	boolean hasAttribute(AttriButeTable attribute, Integer projectId) throws SQLException;

	boolean removeAttributes(List attributeList, Integer projectId) throws SQLException;

	/** The values of one module record (moduleId) of a module type in the project. */
	default List listAttributeValues(int projectId, int moduleType, int moduleId) {
		// The default reorders its arguments for listAttributeMatches. Because all three are ints,
		// passing them in the wrong order here would compile silently and query the wrong record.
		return listAttributeMatches(moduleId, moduleType, projectId);
	}
}
