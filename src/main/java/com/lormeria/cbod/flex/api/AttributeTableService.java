package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.AttriButeTable;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Attribute table access together with the UserDataHolder contract.
 */
public interface AttributeTableService extends UserDataHolder {

	List listAttributes(int projectId) throws SQLException;

	Integer saveAttribute(AttriButeTable attribute, Integer intTime) throws SQLException;

	JSONObject loadAttributeJson(JSONObject jsonObject, Integer intTime) throws SQLException;

	Integer countAttributes(Integer[] tmpArray, Integer userId) throws SQLException;

	/**
	 * Declares no checked exception and compares two Integer arrays. Either array may be null
	 * unless callers prevent it.
	 */
	Integer compareAttributes(Integer[] tmpArray, Integer[] tmpArray2);

	Integer sumAttributes(List itemList) throws SQLException;

	List listAttributesByType(Integer userId) throws SQLException;

	boolean isAttributeListValid(List itemList, Integer userId) throws SQLException;

	List listAttributesPage(int max, int gridSize) throws SQLException;

	List listAttributeRange(int current, int next) throws SQLException;
	
	/**
	 * The only listing method here that declares no SQLException.
	 */
	List listAttributeMatches(int s, int technician_id, int t);

	boolean hasAttribute(AttriButeTable attribute, Integer userId) throws SQLException;

	boolean removeAttributes(List attributeList, Integer userId) throws SQLException;

	/** The values of one module record (moduleId) of a module type in the project. */
	default List listAttributeValues(int projectId, int moduleType, int moduleId) {
		return listAttributeMatches(moduleId, moduleType, projectId);
	}
}
