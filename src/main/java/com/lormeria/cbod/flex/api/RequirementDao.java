/*
 * Declares requirement storage per project: finding a requirement by tier, attribute column
 * lookups, parent paths, document export and update, listing requirements by parent or tier, and
 * saving imported requirements in three variants. The defaults after the abstract methods each
 * forward unchanged to one abstract method under another name. listRequirementsByTier,
 * insertRequirements and listChildRequirements have no alias.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.testcenter.excel.ResultNode;
import com.lormeria.cbod.flex.word.model.AttachmentContext;
import com.lormeria.cbod.rptdata.ChartData;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface RequirementDao extends UserDataHolder {

	ResultNode findRequirementByTier(String tier, Integer projectId) throws SQLException;

	List getColumnSeqs(Integer projectId,Integer module_type,String ids) throws SQLException;

	/**
	 * Takes a JSONObject of parameters and returns a plain Object; findRequirement forwards here.
	 */
	Object getDocument(JSONObject param) throws SQLException;

	String getParentPath(List parentTiers,Integer projectId) throws SQLException;

	/**
	 * Returns a File for the tier; findWordFile forwards here.
	 */
	File exportDocument(String reqTier,Integer projectId) throws SQLException;

	/**
	 * The only attribute lookup that declares no checked exception.
	 */
	Map getAttributeColumnsByName(Integer projectId,Integer moduleType,Integer projectKeyId);

	/**
	 * Returns the concrete HashMap type; getPropertyIndexMap forwards here.
	 */
	HashMap getAttributeColumns(int projectId, int moduleCode) throws SQLException;

	HashMap getRequirementPathMap(int projectId) throws Exception;

	void insertRequirements(List list, Integer projectId) throws SQLException;

	List listChildRequirements(Integer projectId, Integer parentId) throws SQLException;

	List listRequirementsByTier(String reqTier,Integer projectId, String rootName) throws SQLException;

	List listRequirementsWithDocs(String reqTier,Integer projectId, String rootName) throws SQLException;

	void loadAttributeValues(List columnSeqs,List allReqs, Integer projectId) throws SQLException;

	/**
	 * Three save variants share req, projectId, userName and currentTime; this one adds column
	 * sequences, the next a ChartData and column definitions, the last a temp directory, an
	 * AttachmentContext and a root path.
	 */
	void saveRequirements(List req,Integer projectId,String userName,Timestamp currentTime,List columnSeqs) throws SQLException;

	void saveRequirementsWithAttributes(List req,Integer projectId,String userName,Timestamp currentTime,ChartData chartData,Map columnDefs) throws SQLException;

	void saveRequirementsWithFiles(List req,Integer projectId,String userName,Timestamp currentTime, String tmpDir,AttachmentContext ctx,String rootPath) throws SQLException;

	/**
	 * The only method here that also declares IOException.
	 */
	void updateDocument(String tier,Integer projectId,String docPath) throws SQLException,IOException;


	// the names the callers use

	default ResultNode findByTier(String tier, Integer projectId) throws SQLException {
		return findRequirementByTier(tier, projectId);
	}

	default List findFieldIds(Integer projectId,Integer module_type,String ids) throws SQLException {
		return getColumnSeqs(projectId, module_type, ids);
	}

	default Object findRequirement(JSONObject param) throws SQLException {
		return getDocument(param);
	}

	/**
	 * Forwards to getParentPath and returns its String.
	 */
	default String findStartTier(List parentTiers,Integer projectId) throws SQLException {
		return getParentPath(parentTiers, projectId);
	}

	default File findWordFile(String reqTier,Integer projectId) throws SQLException {
		return exportDocument(reqTier, projectId);
	}

	/**
	 * Forwards the three Integers in the same order to getAttributeColumnsByName.
	 */
	default Map getPropertyIdsByName(Integer projectId,Integer moduleType,Integer projectKeyId) {
		return getAttributeColumnsByName(projectId, moduleType, projectKeyId);
	}

	default HashMap getPropertyIndexMap(int projectId, int moduleCode) throws SQLException {
		return getAttributeColumns(projectId, moduleCode);
	}

	default HashMap getRequirementsByPath(int projectId) throws Exception {
		return getRequirementPathMap(projectId);
	}

	/**
	 * Forwards to listRequirementsWithDocs, not to listRequirementsByTier.
	 */
	default List listWordRequirementsByTier(String reqTier,Integer projectId, String rootName) throws SQLException {
		return listRequirementsWithDocs(reqTier, projectId, rootName);
	}

	/**
	 * Forwards the same three arguments to loadAttributeValues.
	 */
	default void loadPropertyValues(List columnSeqs,List allReqs, Integer projectId) throws SQLException {
		loadAttributeValues(columnSeqs, allReqs, projectId);
	}

	default void saveImportedRequirements(List req,Integer projectId,String userName,Timestamp currentTime,List columnSeqs) throws SQLException {
		saveRequirements(req, projectId, userName, currentTime, columnSeqs);
	}

	default void saveModelRequirements(List req,Integer projectId,String userName,Timestamp currentTime,ChartData chartData,Map columnDefs) throws SQLException {
		saveRequirementsWithAttributes(req, projectId, userName, currentTime, chartData, columnDefs);
	}

	/**
	 * Forwards all seven values in order to saveRequirementsWithFiles.
	 */
	default void saveWordRequirements(List req,Integer projectId,String userName,Timestamp currentTime, String tmpDir,AttachmentContext ctx,String rootPath) throws SQLException {
		saveRequirementsWithFiles(req, projectId, userName, currentTime, tmpDir, ctx, rootPath);
	}

	default void updateWordFile(String tier,Integer projectId,String docPath) throws SQLException,IOException {
		updateDocument(tier, projectId, docPath);
	}
}
