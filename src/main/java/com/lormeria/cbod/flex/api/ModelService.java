package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.ItemSummary;
import com.ralrivo.tc.model.ResultHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Model persistence. Some loaders declare Exception, so their callers need a broad catch.
 */
public interface ModelService extends UserDataHolder {

	boolean checkModelAccess(int typeId, int targetId, String frag,
	        String token) throws SQLException;

	/**
	 * Shares its parameters with countModels. Keep the two in step.
	 */
	void saveModels(ResultHolder folder, List models, int in)
	        throws SQLException;

	int countModels(ResultHolder folder, List models, int in)
	        throws SQLException;

	List listModelsByKeys(String filter, String targetType, String string)
	        throws Exception;

	JSONObject getModelJson(String name, String str) throws Exception;

	List listModelsByFilter(JSONObject annotationAttributeJSON)
	        throws SQLException;

	List listModelsBySort(JSONObject descJSON) throws SQLException;

	void updateModels(List targetIdList, List newParent, int partsBoardId)
	        throws SQLException;

	ItemSummary loadModelByName(int relationId, String targetId)
	        throws Exception;

	List listModelsPage(int codeId, int result_code) throws SQLException;

	ItemSummary loadModelByIndex(int assetId, int vercode) throws Exception;

	List listModelsByQuery(JSONObject invalid) throws SQLException;

	/**
	 * Takes three Maps and two Lists that the caller must keep consistent with each other.
	 */
	void mergeModels(Map folderCodeMap, List entryList, Map assetCodeMap,
	        List fileNameList, int partsBoardId) throws SQLException;

	boolean verifyModel(String lang, String guiCaseJOSON, int partsBoardId,
	        int userId) throws SQLException;

	int countModelsByNames(String cases_json, String[] nodeNames)
	        throws SQLException;

	void removeModels(List nodeList, int target_id,
					 int part_id) throws SQLException;

	ItemSummary loadModelByCode(String hierarchyId, int scriptType)
	        throws Exception;

	List listModelsWithLimit(String dt, int index, int value) throws Exception;

	List listModelsRange(int modelCode, int modelState) throws SQLException;

	void archiveModels(List caseData, int folder_id, int target_id)
	        throws SQLException;

	void bindModelNames(String[] baseForm, int setup_mode) throws SQLException;
}
