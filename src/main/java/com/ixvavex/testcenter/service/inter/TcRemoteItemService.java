/*
 * Declares four remote item operations, each scoped by a String projectId and declaring
 * TestCenterException. One looks up by itemId, two take a JSONObject item, and one takes a
 * sceneType with a raw List.
 */
package com.ixvavex.testcenter.service.inter;

import com.ixvavex.testcenter.exception.TestCenterException;

import java.util.List;

import net.sf.json.JSONObject;

public interface TcRemoteItemService {
	
	public JSONObject queryRemoteItem(String itemId, String projectId) throws TestCenterException;
	public JSONObject saveRemoteItem(JSONObject item, String projectId) throws TestCenterException;
	public JSONObject deleteRemoteItem(JSONObject item, String projectId) throws TestCenterException;	
	public JSONObject syncRemoteItems(String sceneType, String projectId, List remoteItems) throws TestCenterException;

}
