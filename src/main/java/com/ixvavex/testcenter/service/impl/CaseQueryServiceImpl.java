/*
 * Exposes case, requirement and notice queries and batch reviews as JSON by delegating each call
 * to one of three services fetched from ModuleLocator in the constructor and shared by every
 * method. Query methods put the service result under "objList", and the two review methods set
 * "info" to "success" or "fail". A failure inside the delegated call is logged and swallowed, so
 * the caller gets an object without "objList", or with "fail", instead of an exception. Where a
 * string argument is parsed before the try, a non-numeric value still throws NumberFormatException
 * to the caller.
 */
package com.ixvavex.testcenter.service.impl;

import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.exception.TestCenterException;
import com.ixvavex.testcenter.service.inter.TcRemoteLogService;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 测试用例与需求的审核及查询服务
 */
public class CaseQueryServiceImpl implements TcRemoteLogService {
	protected com.ixvavex.testcenter.service.FileService rqmDao;
	protected com.ixvavex.testcenter.service.TestCaseService2 caseDao;
	protected com.ixvavex.testcenter.service.NoticeService noticeDao;

	private Logger logger = Logger.getLogger(CaseQueryServiceImpl.class);
	
	public CaseQueryServiceImpl() {
		rqmDao = ModuleLocator.getInstance().getFileService();
		caseDao = ModuleLocator.getInstance().getTestCaseService2();
		noticeDao = ModuleLocator.getInstance().getNoticeService();
	}

	/**
	 * 查询测试用例信息
	 * 
	 * @throws TestCenterException
	 */
	public JSONObject deleteRemoteLog(String typeDesc, int logId) throws TestCenterException {
		JSONObject jsonObj = new JSONObject();
		try {
			// If queryCaseInfo throws, "objList" is never put, so the caller receives an empty
			// JSON object.
			jsonObj.put("objList", caseDao.queryCaseInfo(logId, typeDesc));
		} catch (Exception e) {
			String errInfo = "queryCaseInfo is fail " + e.getMessage();
			logger.error(errInfo);
		}
		return jsonObj;
	}

	/**
	 * 批量审核测试用例
	 * 
	 * @throws TestCenterException
	 */
	public JSONObject sendRemoteLog(JSONObject Json, String ip) throws TestCenterException {
		JSONObject result = new JSONObject();
		try {
			// The ip argument is parsed as the reviewer index inside the try, so a value such as
			// "abc" makes Integer.valueOf throw and the result becomes "fail" rather than an
			// exception.
			int idx = Integer.valueOf(ip);
			caseDao.batchReviewCase(Json, idx);
			result.put("info", "success");
		} catch (Exception e) {
			String errInfo = "batchReviewCase is fail " + e.getMessage();
			result.put("info", "fail");
			logger.error(errInfo);
		}
		return result;
	}

	/**
	 * 批量审核需求
	 * 
	 * @throws TestCenterException
	 */
	public JSONObject checkRemoteLog(JSONObject Json, String ip) throws TestCenterException {
		JSONObject result = new JSONObject();
		try {
			int idx = Integer.valueOf(ip);
			// Same flow as sendRemoteLog, but the batch review goes to rqmDao instead of caseDao.
			rqmDao.batchReviewRqm(Json, idx);
			result.put("info", "success");
		} catch (Exception e) {
			String errInfo = "batchReviewRQM is fail " + e.getMessage();
			result.put("info", "fail");
			logger.error(errInfo);
		}
		return result;
	}

	/**
	 * 查询需求信息
	 * 
	 * @throws TestCenterException
	 */
	public JSONObject trackRemoteLog(String rTypes, int rqmId, String ITypes) throws TestCenterException {
		JSONObject jsonObj = new JSONObject();
		try {
			// The id comes first here, then both type strings, in the order queryRqmInfo takes
			// them.
			jsonObj.put("objList", rqmDao.queryRqmInfo(rqmId, rTypes, ITypes));
		} catch (Exception e) {
			String errInfo = "queryRQMInfo is fail " + e.getMessage();
			logger.error(errInfo);
		}
		return jsonObj;
	}

	/**
	 * 查询需求任务信息
	 * 
	 * @throws TestCenterException
	 */
	public JSONObject loadRemoteLog(String typeDesc, int logId) throws TestCenterException {
		JSONObject jsonObj = new JSONObject();
		// Parsed outside the try, so a non-numeric typeDesc such as "x1" throws
		// NumberFormatException instead of returning an empty object.
		int compId = Integer.valueOf(typeDesc);
		try {
			jsonObj.put("objList", rqmDao.queryRqmTask(compId, logId));
		} catch (Exception e) {
			String errInfo = "queryRQMTask is fail " + e.getMessage();
			logger.error(errInfo);
		}
		return jsonObj;
	}

	/**
	 * 查询测试用例任务信息
	 * 
	 * @throws TestCenterException
	 */
	public JSONObject saveRemoteLog(String typeDesc, int logId) throws TestCenterException {
		JSONObject jsonObj = new JSONObject();
		// As in loadRemoteLog, this parse runs before the try and can throw to the caller.
		int compId = Integer.valueOf(typeDesc);
		try {
			jsonObj.put("objList", caseDao.queryCaseTask(compId, logId));
		} catch (Exception e) {
			String errInfo = "queryCaseTask is fail " + e.getMessage();
			logger.error(errInfo);
		}
		return jsonObj;
	}

	/**
	 * 通过需求数据查询任务信息
	 * 
	 * @throws TestCenterException
	 */
	public JSONObject queryRemoteLog(String typeDesc, int logId) throws TestCenterException {
		JSONObject jsonObj = new JSONObject();
		int compId = Integer.valueOf(typeDesc);
		try {
			jsonObj.put("objList", rqmDao.queryRqmCaseTask(compId, logId));
		} catch (Exception e) {
			String errInfo = "queryCaseTask is fail " + e.getMessage();
			logger.error(errInfo);
		}
		return jsonObj;
	}

	/**
	 * 查询Notice信息
	 * 
	 * @throws TestCenterException
	 */
	public JSONObject listRemoteLogs(String userId) throws TestCenterException {
		JSONObject jsonObj = new JSONObject();
		// userId is parsed before the try, so a non-numeric id propagates as
		// NumberFormatException, while a listNotices failure only leaves "objList" unset.
		int idx = Integer.valueOf(userId);
		try {
			jsonObj.put("objList", noticeDao.listNotices(idx));
		} catch (Exception e) {
			String errInfo = "queryNotice is fail " + e.getMessage();
			logger.error(errInfo);
		}
		return jsonObj;
	}
}
