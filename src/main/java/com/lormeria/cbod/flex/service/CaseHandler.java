/*
 * Defines a JSON-in, JSON-out contract: every method takes a net.sf.json JSONObject and returns
 * either a JSONObject or a JSONArray, and none declares a checked exception. Because arguments and
 * results are untyped JSON, the keys each call reads and writes are fixed by the implementing
 * class rather than by this interface. The interface holds no state and imposes no order of calls.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Test cases (CaseController): tree, dependencies, manual steps, in/out arguments, reviews, groups,
 * copy and move, statistics, Excel import and export, under the names TcCaseAction calls.
 */
public interface CaseHandler {

	/**
	 * Returns a JSONArray rather than an object, so the whole result is a bare list with no
	 * enclosing object; the same holds for the other array-returning queries here.
	 */
	public abstract JSONArray loadCaseTree(JSONObject jason);

	public abstract JSONObject getChildrenByParentId(JSONObject jason);

	public abstract JSONArray queryTestCaseDepend(JSONObject jason);

	public abstract JSONObject addDependCom(JSONObject jason);

	public abstract JSONObject deleteDependCom(JSONObject jason);

	public abstract JSONObject refreshDependCom(JSONObject jason);

	public abstract JSONObject addManualCase(JSONObject jason);

	public abstract JSONObject queryCaseDesignInfo(JSONObject jason);

	public abstract JSONObject queryAttributeValue(JSONObject jason);

	public abstract JSONObject addIOArg(JSONObject jason);

	public abstract JSONObject removeIOArg(JSONObject jason);

	public abstract JSONArray getIOArg(JSONObject jason);

	public abstract JSONArray queryComList(JSONObject jason);

	public abstract JSONArray queryDependComData(JSONObject jason);

	/**
	 * This read returns a JSONArray while updateCaseAllData returns a JSONObject, so the two
	 * results have different top-level shapes.
	 */
	public abstract JSONArray getCaseAllData(JSONObject jason);

	public abstract JSONObject updateCaseAllData(JSONObject jason);

	public abstract JSONArray queryReviewer(JSONObject param);

	public abstract JSONObject addReviewer(JSONObject jason);

	public abstract JSONObject reviewItems(JSONObject param);

	public abstract JSONObject deleteReview(JSONObject param);

	public abstract JSONArray queryRereviewItem(JSONObject param);

	public abstract JSONObject clearAllReview(JSONObject jason);

	public abstract JSONObject addCaseGroup(JSONObject jason);

	/**
	 * The only method in this interface with a second parameter; status travels as a separate
	 * String rather than as a key inside the JSON object.
	 */
	public abstract JSONObject deleteCaseGroup(JSONObject jason,String status);

	public abstract JSONObject addCase(JSONObject jason);

	public abstract JSONObject saveCaseAttributeInfo(JSONObject jason);

	public abstract JSONObject deleteCase(JSONObject jason);

	public abstract JSONObject pasteCase(JSONObject jason);

	public abstract JSONObject cutCase(JSONObject jason);

	public abstract JSONObject addCaseToReq(JSONObject jason);

	public abstract JSONObject exportCaseData(JSONObject jason);

	public abstract JSONObject exportQCCase(JSONObject jason);

	public abstract JSONObject getCaseStatistics(JSONObject jason);

	public abstract JSONObject caseStatisticsQuery(JSONObject jason);

	public abstract JSONObject queryCaseAttribute(JSONObject jason);

	public abstract JSONObject importSceneSteps(JSONObject jason);

	public abstract JSONObject clearReqImpact(JSONObject jason);

	public abstract JSONObject getBugCaseInfo(JSONObject jason);

	public abstract JSONObject addCaseToBug(JSONObject jason);

	public abstract JSONObject saveCaseData(JSONObject jason);

	public abstract JSONObject addCaseToScene(JSONObject jason);

	public abstract JSONObject updateCheckPointValue(JSONObject jason);

	public abstract JSONObject getCaseById(JSONObject jason);

	public abstract JSONObject checkTier(JSONObject jason);

	public abstract JSONObject getCaseByOrName(JSONObject jason);

	public abstract JSONObject saveCaseImportConfig(JSONObject jason);

	public abstract JSONObject getCaseImportConfig(JSONObject jason);

	/**
	 * Like every method here, it can report failure only through the returned JSONObject or an
	 * unchecked exception, since no throws clause is declared.
	 */
	public abstract JSONObject importCase(JSONObject jason);
}
