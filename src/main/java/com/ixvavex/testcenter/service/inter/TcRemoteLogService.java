/*
 * Declares eight remote log operations, each returning a JSONObject and declaring
 * TestCenterException. Five take an int translatorType after a String id. sendRemoteLog and
 * checkRemoteLog take a JSONObject with userId, and listRemoteLogs takes userId alone.
 */
package com.ixvavex.testcenter.service.inter;

import com.ixvavex.testcenter.exception.TestCenterException;

import net.sf.json.JSONObject;

public interface TcRemoteLogService {	

	public JSONObject loadRemoteLog(String projectId,int translatorType) throws TestCenterException;
	public JSONObject saveRemoteLog(String projectId,int translatorType) throws TestCenterException;
	public JSONObject queryRemoteLog(String projectId,int translatorType) throws TestCenterException;	
	public JSONObject listRemoteLogs(String userId) throws TestCenterException;
	public JSONObject deleteRemoteLog(String userId,int translatorType) throws TestCenterException;
	public JSONObject sendRemoteLog(JSONObject logData, String userId) throws TestCenterException;
	public JSONObject trackRemoteLog(String userId,int translatorType,String sceneId) throws TestCenterException;
	public JSONObject checkRemoteLog(JSONObject log, String userId) throws TestCenterException;
	
}
