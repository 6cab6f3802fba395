/*
 * Declares model and dictionary operations for a project, with projectId sometimes an int and
 * sometimes a String. Three JSONObject-driven queries take no projectId at all. Most methods may
 * throw SQLException. listModelsByKeys, getModelJson, the three loadModelBy methods and
 * listModelsWithLimit may throw any Exception.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.ItemSummary;
import com.ralrivo.tc.model.ResultHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface ModelService extends UserDataHolder {

	boolean checkModelAccess(int projectId, int dictId, String name,
	        String oldName) throws SQLException;

	void saveModels(ResultHolder resultHolder, List list, int projectId)
	        throws SQLException;

	int countModels(ResultHolder resultHolder, List list, int projectId)
	        throws SQLException;

	/**
	 * projectId and parentId are Strings here, so callers that hold ints must convert them first.
	 */
	List listModelsByKeys(String keyName, String parentId, String projectId)
	        throws Exception;

	JSONObject getModelJson(String keyName, String projectId) throws Exception;

	List listModelsByFilter(JSONObject paramJO)
	        throws SQLException;

	List listModelsBySort(JSONObject paramJO) throws SQLException;

	void updateModels(List mapList, List itemList, int projectId)
	        throws SQLException;

	ItemSummary loadModelByName(int id, String projectId)
	        throws Exception;

	List listModelsPage(int valuesId, int projectId) throws SQLException;

	/**
	 * Takes an int projectId, while loadModelByName takes a String one, although both take an int
	 * id.
	 */
	ItemSummary loadModelByIndex(int id, int projectId) throws Exception;

	List listModelsByQuery(JSONObject itemOJ) throws SQLException;

	void mergeModels(Map dictMap, List dicts, Map itemMap,
	        List itemKeys, int projectId) throws SQLException;

	boolean verifyModel(String nameTemp, String dictName, int parentId,
	        int projectId) throws SQLException;

	int countModelsByNames(String projectId, String[] dictSet)
	        throws SQLException;

	void removeModels(List removeList, int dicId,
					 int projectId) throws SQLException;

	ItemSummary loadModelByCode(String name, int projectId)
	        throws Exception;

	List listModelsWithLimit(String dictName, int dictId, int projectId) throws Exception;

	List listModelsRange(int itemId, int projectId) throws SQLException;

	/**
	 * Shares its parameter list with removeModels, so the two are told apart only by name.
	 */
	void archiveModels(List removeList, int dicId, int projectId)
	        throws SQLException;

	void bindModelNames(String[] dictList, int projectId) throws SQLException;
}
