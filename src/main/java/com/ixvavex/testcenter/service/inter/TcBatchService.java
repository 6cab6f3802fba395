/*
 * Declares the batch service contract as a flat set of operations. Most of them take a JSONObject
 * request and return a JSONObject, so what goes in and out is fixed only by the keys that callers
 * and implementers agree on. The first six methods, enqueueBatch and applyBatchFilter declare
 * throws Exception, so callers must catch it or declare it themselves; the others declare no
 * checked exception.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface TcBatchService {
	/**
	 * projectId is an int here but a String in saveBatchData and queryBatchRecord, so a caller
	 * moving between these methods must convert it. startBatch likewise takes userId as an int
	 * while batchId and jsonId are Strings.
	 */
	public JSONObject loadBatchData(String pyType, int projectId, String pyMethod) throws Exception;
	public JSONObject saveBatchData(JSONObject json, String projectId) throws Exception;
	public JSONObject queryBatchRecord(JSONObject batchJson,String projectId) throws Exception;
	public JSONObject listBatchItems(JSONObject currentUser) throws Exception;
	public JSONObject cancelBatch(JSONObject params) throws Exception;
	public JSONObject startBatch(String batchId, int userId, String jsonId) throws Exception;
	public JSONObject createBatch(JSONObject json);
	public JSONObject confirmBatch(JSONObject json);
	public JSONObject reviewBatch(JSONObject json);
	/**
	 * Returns a raw List, so each element reaches the caller as Object and must be cast;
	 * listBatchSummary below works the same way.
	 */
	public List listBatchErrors(JSONObject env);
	public JSONObject exportBatch(JSONObject json);
	public JSONObject importBatch(JSONObject json);
	public JSONObject archiveBatch(JSONObject json);
	public JSONObject purgeBatch(JSONObject json);
	public JSONObject closeBatch(JSONObject json);
	public JSONObject resumeBatch(JSONObject json);
	public JSONObject pauseBatch(JSONObject json);
	public JSONObject retryBatch(JSONObject json);
	public JSONObject scheduleBatch(JSONObject json);
	public JSONObject mergeBatch(JSONObject json);
	public JSONObject splitBatch(JSONObject json);
	public JSONObject validateBatch(JSONObject json);
	public JSONObject queryBatchStatus(JSONObject json);
	public JSONObject rollbackBatch(JSONObject json);
	public JSONObject lockBatch(JSONObject json);
	public String serializeBatch(JSONObject json);
	public List listBatchSummary(JSONObject json);
	public JSONObject getBatchDetail(JSONObject json);
	public JSONObject dispatchBatch(JSONObject json);
	public JSONObject finishBatch(JSONObject json);
	public JSONObject suspendBatch(JSONObject json);
	public JSONObject enqueueBatch(JSONObject json) throws Exception;
	public String hashBatch(JSONObject json);
	/**
	 * The raw Map and HashMap parameters accept any keys and values. isBatchValid returns a
	 * primitive boolean, which cannot be null. buildBatchResult needs the concrete HashMap type,
	 * so a caller holding another kind of Map must copy it into a HashMap first.
	 */
	public void applyBatchFilter(Map env) throws Exception;
	public boolean isBatchValid(Map env);
	public JSONObject buildBatchResult(HashMap env);
	
}
