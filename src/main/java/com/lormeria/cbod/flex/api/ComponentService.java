/*
 * Declares component, constraint-rule and data-dictionary operations for a project: looking up,
 * listing and searching components, saving and updating them with attributes or rules, cascading
 * deletes, name checks, and reads of data dictionaries, data items and data pools. The top half is
 * abstract; the bottom half is default methods that each forward their arguments unchanged to one
 * abstract method, several sharing a target. Exception clauses differ, with some methods declaring
 * none and others SQLException or Exception. Overloads share names (getComponent, insertComponent,
 * listDataItems), so which method runs depends on the argument types.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.Contact;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.lormeria.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import ixvavex.tcder.bean.TCDDataDict;

public interface ComponentService extends UserDataHolder {

	/**
	 * Has the same parameters as getComponent below, but the two are separate abstract methods.
	 */
	ComponentBean findComponent(Integer componentId, Integer projectId);

	List listComponents(Integer parentId, Integer projectId);

	ComponentBean getComponent(Integer componentId, Integer projectId);

	/**
	 * Works on a Connection supplied by the caller and returns a TestCaseNode rather than a
	 * ComponentBean.
	 */
	TestCaseNode loadComponentBean(String componentId, Connection conn, Integer projectId);

	Map mapComponentsByProject(Integer projectId);

	/**
	 * Takes the whole list of components and returns one boolean for the batch.
	 */
	boolean deleteComponentsCascade(List components, Integer projectId) throws SQLException;

	boolean removeComponentCascade(ComponentBean comp, Integer projectId) throws SQLException;

	void deleteDictRelationsByPk(List pkIds,Integer projectId) throws SQLException;

	/**
	 * Rule ids come as a list together with their component id, and any Exception may be thrown.
	 */
	void deleteConstraintRulesByIds(List pkList, int componentId, int projectId) throws Exception;

	List syncConstraintRules(JSONObject json) throws SQLException;

	List searchComponentsByJson(Object json) throws Exception;

	boolean saveConstraintRule(Contact rule, Integer projectId) throws SQLException;

	boolean updateConstraintRule(Contact rule, int projectId) throws Exception;

	Integer saveComponentWithAttributes(ComponentBean cBean, List attributes) throws Exception;

	Integer saveComponentWithRules(ComponentBean cBean, Vector comRules) throws Exception;

	/**
	 * Declares no checked exception, unlike the two save variants above.
	 */
	Integer saveComponent(ComponentBean cBean);

	void updateComponentInfo(ComponentBean componentBean);

	boolean constraintNameExists(int projectId, int comId, String oName, String checkName) throws SQLException;

	boolean groupNameExists(String groupName, int parentId, int projectId, int pkId);

	/**
	 * Scoped by pkId, projectId, modulePkId and level; these four ints are easy to pass in the
	 * wrong order.
	 */
	boolean moduleNameExists(String componentName, int pkId, int projectId, int modulePkId, int level);

	List listConstraintRules(int projectId, int componentId) throws SQLException;

	List loadRuleDetails(int componentId, int projectId,String lang) throws SQLException;

	List listTopLevelComponents(String moduleName, int projectId) throws Exception;

	List searchComponents(String comName, Integer projectId);

	List listManualComponents(int componentId,int projectId) throws SQLException;

	void updateRuleDescriptions(List modelsList, Integer projectId) throws SQLException;

	/**
	 * Takes the rows as a two-dimensional String array.
	 */
	void saveManualComponents(Integer componentId, String[][] rows, Integer projectId) throws Exception;

	void updateComponentAndAttributes(ComponentBean componentBean, List attributes, Integer projectId) throws Exception;

	/**
	 * Unlike updateComponentAndAttributes above, this variant returns an Integer.
	 */
	Integer updateComponent(ComponentBean componentBean, List attributes, Integer projectId) throws Exception;

	void deleteComponent(Integer componentId, Integer projectId);

	List listDataValues(int pk, Integer projectId) throws SQLException;

	TCDDataDict findDataDict(int projectId, int dicId) throws SQLException;

	List listDataDictTree(int projectId) throws SQLException;

	/**
	 * Two-argument overload; the three-argument listDataItems default below forwards to
	 * loadRuleDetails instead, so the argument count decides which method runs.
	 */
	List listDataItems(int dictId, Integer projectId) throws SQLException;

	List listDataPortColumns(int dataPortId,int projectId) throws SQLException;

	List listDataPools(String name, int projectId) throws SQLException;

	List listRestrictionBeans(int projectId, String componentId, List moduleTimeIds,String lang) throws SQLException;


	// the names the callers use

	default List listByParent(Integer parentId, Integer projectId) {
		// Forwards to listComponents; findComponents does exactly the same.
		return listComponents(parentId, projectId);
	}

	default List findComponents(Integer parentId, Integer projectId) {
		return listComponents(parentId, projectId);
	}

	/**
	 * Returns getComponent(Integer, Integer); findComponent is a separate method with the same
	 * parameters.
	 */
	default ComponentBean getComponentBean(Integer componentId, Integer projectId) {
		return getComponent(componentId, projectId);
	}

	/**
	 * Overload of getComponent picked when a String id and a Connection are passed; it forwards to
	 * loadComponentBean.
	 */
	default TestCaseNode getComponent(String componentId, Connection conn, Integer projectId) {
		return loadComponentBean(componentId, conn, projectId);
	}

	default Map getComponentMap(Integer projectId) {
		return mapComponentsByProject(projectId);
	}

	/**
	 * Forwards to deleteComponentsCascade and returns its boolean; no other method is called.
	 */
	default boolean fillChildren(List components, Integer projectId) throws SQLException {
		return deleteComponentsCascade(components, projectId);
	}

	/**
	 * Forwards the same component to removeComponentCascade.
	 */
	default boolean deleteGroup(ComponentBean comp, Integer projectId) throws SQLException {
		return removeComponentCascade(comp, projectId);
	}

	/**
	 * Forwards the id list to deleteDictRelationsByPk.
	 */
	default void deleteByIds(List pkIds,Integer projectId) throws SQLException {
		deleteDictRelationsByPk(pkIds, projectId);
	}

	/**
	 * Forwards to deleteConstraintRulesByIds, keeping componentId before projectId.
	 */
	default void deleteConditions(List pkList, int componentId, int projectId) throws Exception {
		deleteConstraintRulesByIds(pkList, componentId, projectId);
	}

	/**
	 * Forwards the JSON to syncConstraintRules and returns its list; this default itself writes
	 * nothing.
	 */
	default List createScriptFile(JSONObject json) throws SQLException {
		return syncConstraintRules(json);
	}

	/**
	 * Accepts any Object and forwards it to searchComponentsByJson.
	 */
	default List listByJson(Object json) throws Exception {
		return searchComponentsByJson(json);
	}

	/**
	 * insertCheckItem and updateCheckItem forward a Contact to saveConstraintRule and
	 * updateConstraintRule; the update takes an int project id and may throw any Exception.
	 */
	default boolean insertCheckItem(Contact rule, Integer projectId) throws SQLException {
		return saveConstraintRule(rule, projectId);
	}

	default boolean updateCheckItem(Contact rule, int projectId) throws Exception {
		return updateConstraintRule(rule, projectId);
	}

	/**
	 * Chosen when the second argument's static type is List; a Vector held in a List variable
	 * still lands here, not in the Vector overload.
	 */
	default Integer insertComponent(ComponentBean cBean, List attributes) throws Exception {
		return saveComponentWithAttributes(cBean, attributes);
	}

	/**
	 * Chosen when the argument's static type is Vector, since Vector is the more specific type;
	 * forwards to saveComponentWithRules.
	 */
	default Integer insertComponent(ComponentBean cBean, Vector comRules) throws Exception {
		return saveComponentWithRules(cBean, comRules);
	}

	/**
	 * Forwards to saveComponent and returns its Integer.
	 */
	default Integer insertGroup(ComponentBean cBean) {
		return saveComponent(cBean);
	}

	default void updateGroup(ComponentBean componentBean) {
		updateComponentInfo(componentBean);
	}

	default boolean isFieldDuplicate(int projectId, int comId, String oName, String checkName) throws SQLException {
		return constraintNameExists(projectId, comId, oName, checkName);
	}

	/**
	 * Forwards the four values in the same order to groupNameExists.
	 */
	default boolean isGroupNameTaken(String groupName, int parentId, int projectId, int pkId) {
		return groupNameExists(groupName, parentId, projectId, pkId);
	}

	default boolean isNameTaken(String componentName, int pkId, int projectId, int modulePkId, int level) {
		return moduleNameExists(componentName, pkId, projectId, modulePkId, level);
	}

	/**
	 * listCheckItems, findByStatus and findByOwner all forward the same two ints to
	 * listConstraintRules, so they return the same result for the same ids.
	 */
	default List listCheckItems(int projectId, int componentId) throws SQLException {
		return listConstraintRules(projectId, componentId);
	}

	default List findByStatus(int projectId, int componentId) throws SQLException {
		return listConstraintRules(projectId, componentId);
	}

	default List findByOwner(int projectId, int componentId) throws SQLException {
		return listConstraintRules(projectId, componentId);
	}

	/**
	 * Three-argument overload of listDataItems; it forwards to loadRuleDetails, not to the
	 * abstract two-argument listDataItems.
	 */
	default List listDataItems(int componentId, int projectId,String lang) throws SQLException {
		return loadRuleDetails(componentId, projectId, lang);
	}

	/**
	 * Makes the same call as the three-argument listDataItems.
	 */
	default List findLabels(int componentId, int projectId,String lang) throws SQLException {
		return loadRuleDetails(componentId, projectId, lang);
	}

	default List listExtendComs(String moduleName, int projectId) throws Exception {
		return listTopLevelComponents(moduleName, projectId);
	}

	default List queryByName(String comName, Integer projectId) {
		return searchComponents(comName, projectId);
	}

	/**
	 * Forwards to listManualComponents with componentId first.
	 */
	default List listParams(int componentId,int projectId) throws SQLException {
		return listManualComponents(componentId, projectId);
	}

	/**
	 * Forwards the list to updateRuleDescriptions.
	 */
	default void saveDataItems(List modelsList, Integer projectId) throws SQLException {
		updateRuleDescriptions(modelsList, projectId);
	}

	/**
	 * Forwards the String[][] rows to saveManualComponents unchanged.
	 */
	default void saveParameters(Integer componentId, String[][] rows, Integer projectId) throws Exception {
		saveManualComponents(componentId, rows, projectId);
	}

	default void updateScriptComponent(ComponentBean componentBean, List attributes, Integer projectId) throws Exception {
		updateComponentAndAttributes(componentBean, attributes, projectId);
	}

	default List queryDataBeans(int pk, Integer projectId) throws SQLException {
		return listDataValues(pk, projectId);
	}

	default TCDDataDict queryDataDict(int projectId, int dicId) throws SQLException {
		return findDataDict(projectId, dicId);
	}

	/**
	 * queryDataDicts and findAll both return listDataDictTree for the project.
	 */
	default List queryDataDicts(int projectId) throws SQLException {
		return listDataDictTree(projectId);
	}

	default List findAll(int projectId) throws SQLException {
		return listDataDictTree(projectId);
	}

	/**
	 * Resolves to the abstract two-argument listDataItems, because projectId is an Integer and no
	 * lang is passed.
	 */
	default List queryDataItems(int dictId, Integer projectId) throws SQLException {
		return listDataItems(dictId, projectId);
	}

	default List queryDataPoolColumns(int dataPortId,int projectId) throws SQLException {
		return listDataPortColumns(dataPortId, projectId);
	}

	default List queryDataPools(String name, int projectId) throws SQLException {
		return listDataPools(name, projectId);
	}

	/**
	 * queryRestrictions and findByNames forward the same four values to listRestrictionBeans.
	 */
	default List queryRestrictions(int projectId, String componentId, List moduleTimeIds,String lang) throws SQLException {
		return listRestrictionBeans(projectId, componentId, moduleTimeIds, lang);
	}

	default List findByNames(int projectId, String componentId, List moduleTimeIds,String lang) throws SQLException {
		return listRestrictionBeans(projectId, componentId, moduleTimeIds, lang);
	}
}
