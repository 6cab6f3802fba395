/*
 * Declares a contract in which most methods take a single json-lib JSONObject and return a
 * JSONObject or a JSONArray. listRequirements, getRequirementGroups and getReqContent take plain
 * ids instead. No method declares a checked exception. Nothing in the interface fixes an order
 * among getReqLock, checkLock and upLock; that order is left to implementations and callers.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Requirements (requirement.RequirementAction): tree, detail, reviews, locks, history, filters and
 * moves, under the names action.RequirementAction calls. The calls taking a String also take the
 * language.
 */
public interface DetailService {

	/**
	 * Mixes a primitive int project id with a boxed Integer version id, so versionId may be passed
	 * as null while projectId may not.
	 */
	public abstract JSONArray listRequirements(int projectId,String projectName,Integer versionId);

	public abstract JSONObject addRequirement(JSONObject baseObject);

	public abstract JSONObject addRequirementAttribute(JSONObject reqObject);

	public abstract JSONObject getAttributeByReqId(JSONObject projectObject);

	public abstract JSONObject getReqLock(JSONObject reqObject);

	public abstract JSONObject deleteRequirement(JSONObject deleteObject , String language);

	public abstract JSONObject saveRequirementInfo(JSONObject requirementObject, String language);

	public abstract JSONObject saveRequirementAttributeInfo(JSONObject reqObject, String language);

	/**
	 * Takes a boxed Integer, so a null project id compiles.
	 */
	public abstract JSONArray getRequirementGroups(Integer projectId);

	public abstract JSONObject getRequirementsByVersionId(JSONObject projectObject);

	/**
	 * getSceneByReqIds, queryCaseByScene, queryTestItem, queryReviewer, queryRereviewItem,
	 * querySceneCase and loadHistoryInfo return arrays from a JSONObject argument. The other
	 * JSON-taking methods return a single object.
	 */
	public abstract JSONArray getSceneByReqIds(JSONObject attributeObject);

	public abstract JSONArray queryCaseByScene(JSONObject attributeObject);

	public abstract JSONObject createGuid(JSONObject testSetObject);

	public abstract JSONObject saveTestItem(JSONObject pageObject);

	public abstract JSONArray queryTestItem(JSONObject pageObject);

	public abstract JSONArray queryReviewer(JSONObject param);

	public abstract JSONObject addReviewer(JSONObject reportObject ,String language);

	public abstract JSONObject reviewItems(JSONObject param);

	public abstract JSONObject deleteReview(JSONObject param);

	public abstract JSONArray queryRereviewItem(JSONObject param);

	public abstract JSONObject clearAllReview(JSONObject reportObject,String language);

	public abstract JSONArray querySceneCase(JSONObject caseObject);

	public abstract JSONObject unbindCase(JSONObject relationObject);

	public abstract JSONObject cancelCaseImpact(JSONObject impactObject);

	public abstract JSONArray loadHistoryInfo(JSONObject reqObject);

	public abstract JSONObject deleteHistory(JSONObject reqHistoryObject);

	public abstract JSONObject queryReqAttribute(JSONObject reqObject);

	public abstract JSONObject copyReqPathToCase(JSONObject rqInfo);

	public abstract JSONObject queryReqBugList(JSONObject bugInfo);

	public abstract JSONObject saveReqContent(JSONObject rqInfo);

	public abstract JSONObject saveWordReqContent(JSONObject rqInfo);

	/**
	 * Both ids are boxed Integers, unlike the primitive int projectId of listRequirements.
	 */
	public abstract JSONObject getReqContent(Integer reqId, Integer projectId);

	public abstract JSONObject checkLock(JSONObject reqObject,String language);

	public abstract JSONObject upLock(JSONObject reqObject,String language);

	public abstract JSONObject addReqFilter(JSONObject filterObject);

	public abstract JSONObject deleteReqFilter(JSONObject filterObject);

	public abstract JSONObject loadReqFilter(JSONObject filterObject);

	public abstract JSONObject loadReqFilterCondition(JSONObject filterObject);

	public abstract JSONObject queryReqByFilterId(JSONObject treeObject);

	public abstract JSONObject getProperty(JSONObject json);

	public abstract JSONObject checkSetNameIsExist(JSONObject setObject);

	public abstract JSONObject getRequirementById(JSONObject reqObject);

	/**
	 * The four move methods share one signature, so a caller can switch among them by direction
	 * without changing how the argument is built.
	 */
	public abstract JSONObject reqMoveUp(JSONObject relationInfo);

	public abstract JSONObject reqMoveDown(JSONObject relationInfo);

	public abstract JSONObject reqMoveLeft(JSONObject relationInfo);

	public abstract JSONObject reqMoveRight(JSONObject relationInfo);
}
