/*
 * Wraps the page DAO for remote test items, converting string ids to ints and DAO outcomes to
 * JSON. Queries put the DAO list under "objList"; writes report info "success" or "fail". Delete
 * and sync both depend on batchCheck returning true, and delete then also needs updateJson to
 * succeed. Exceptions inside the try blocks are logged and become "fail" or an empty result.
 */
package com.ixvavex.testcenter.service.impl;

import com.ixvavex.testcenter.service.PageService;
import com.ixvavex.testcenter.service.inter.TcRemoteItemService;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.exception.TestCenterException;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TestItemServiceImpl implements TcRemoteItemService{

	protected PageService     testItemDao = ModuleLocator.getInstance().getPageService();
	private Logger logger = Logger.getLogger(TestItemServiceImpl.class);
	
	@Override
	public JSONObject queryRemoteItem(String projectId,String id) throws TestCenterException {
		
		JSONObject result = new JSONObject();
		// Both ids are parsed before the try block, so non-numeric input throws to the caller; a
		// DAO failure instead leaves "objList" absent.
		int pageNo      = Integer.valueOf(projectId);
		int tc_auth_id  = Integer.valueOf(id);
		
		try {
			result.put("objList", testItemDao.listPage(pageNo, tc_auth_id));
		} catch (Exception e) {
			String strError = "queryTestItem is fail " + e.getMessage();
			logger.error(strError);
		}
		return result;
	}
	
	@Override
	public JSONObject saveRemoteItem(JSONObject json,String id) throws TestCenterException {
		
		JSONObject result = new JSONObject();
		
		try {
			int tc_auth_id  = Integer.valueOf(id);
			// The boolean from verifyJson alone decides between "success" and "fail".
			if( testItemDao.verifyJson(json,tc_auth_id)){
				result.put("info","success");
			}
			else {
				result.put("info", "fail");
			}
		}catch (Exception e) {
			result.put("info", "fail");
			String strError = "addTestItem is fail " + e.getMessage();
			logger.error(strError);
		}
		return result;
	}
	
	@Override
	public JSONObject deleteRemoteItem(JSONObject json,String id) throws TestCenterException {
		
		JSONObject result = new JSONObject();
		
		try {
			int system_id   = Integer.valueOf(id);
			// The second id comes from the request's "reqId" key; if it is missing or not numeric
			// the result is "fail".
			int tc_auth_id  = Integer.valueOf(json.getString("reqId"));
			
			// batchCheck is called with a null list here; only when it returns true is updateJson
			// tried.
			if( testItemDao.batchCheck(system_id,tc_auth_id,null) ){
				if( testItemDao.updateJson(json, system_id)){
					result.put("info","success");
				}
				else {
					result.put("info", "fail");
				}
			}
			else {
				result.put("info", "fail");
			}
		}catch (Exception e) {
			result.put("info", "fail");
			String strError = "updateTestItem is fail " + e.getMessage();
			logger.error(strError);
		}
		return result;
	}
	
	
	@Override
	public JSONObject syncRemoteItems(String projectId,String id,List result) throws TestCenterException {
		
		JSONObject ret = new JSONObject();
		
		try {
			int system_id   = Integer.valueOf(projectId);
			int tc_auth_id  = Integer.valueOf(id);
			
			// Unlike the delete path, the caller's list is passed to batchCheck, and its result
			// alone decides the reply.
			if( testItemDao.batchCheck(system_id,tc_auth_id,result) ){
				ret.put("info","success");
			}
			else {
				ret.put("info", "fail");
			}
		}catch (Exception e) {
			ret.put("info", "fail");
			String strError = "deleteTestItem is fail " + e.getMessage();
			logger.error(strError);
		}
		return ret;
	}
 
}
