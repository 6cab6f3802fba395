/*
 * Declares the dependency service contract and extends UserDataHolder, so implementers also supply
 * that interface's members. Its methods take mostly String identifiers such as projectId, userId
 * and sourceCode. They return a String, a boolean, a JSONObject, or a raw List or Map whose
 * contents the caller must cast. None of them declares a checked exception, so calls need no try
 * block.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.UserDataHolder;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface TcDependService  extends UserDataHolder{
	public List listDependClasses(String projectId, String userId,String sourceType);
	public String buildDependKey(String projectId, String sourceCode);
	public boolean checkDependExists(String projectId, String userId, String sourceCode);
	public String fetchDependName(String projectId, String userId, String sourceCode);
	public String fetchDependPath(String projectId, String userId, String sourceCode);
	public List listDependByTag(String tagId);
	public List listDependByOwner(String projectId, String ownerId);
	public List listDependByScope(String projectId, String ownerId,String userId, String sourceCode);
	public List listDependByVersion(String projectId, String ownerId,String userId);
	public List listDependByLabel(String projectId, String ownerId,String userId);
	public boolean isDependValid(String projectId, String ownerId,String userId);
	public String composeDependId(String projectId, String userId, String sourceCode,String type);
	public String buildDependSpec(String contextName,String[] projectIds, String[] userIds, String sourceCode);
	public String formatDependInfo(String projectId, String userId, String sourceCode);
	public String resolveDependAlias(String projectId, String userId);
	public List listDependByType(String projectId, String userId,String sourceCode);
	public List listDependByGroup(String projectId, String userId);
	public Map mapDependFields(String ProjectId,String SourceCode,String UserId,String CodeType);
	/**
	 * writeDependRecord and writeDependLog share one parameter list, including the capitalised
	 * ProjectId and SourceCode, so the same arguments compile against either method.
	 */
	public String writeDependRecord(String ProjectId, String userId,String SourceCode,String CodeType);
	public String writeDependLog(String ProjectId, String userId,String SourceCode,String CodeType);
	/**
	 * hasDependInList takes a raw List, so a list of any element type compiles. hasDependInArray
	 * takes a String array and puts target after it.
	 */
	public boolean hasDependInList(String sourceCode, List list,String userId);
	public boolean hasDependInArray(String[] array,String target,String ownerId);
	public List listDependsAbove(String ProjectId,String userId);
	public List listDependsAcross(String projectId, String sceneType, String userId, String queryParams,String keyParams);
	public String buildDependMatrix(String[][] matrix,String index, String userId, String energyType,String condition,String type);
	public List listDependsEach(String sourceCode, String userId, String typeCode, String energyType);
	public String encodeDepend(String ProjectId, String ownerId,String userId,String energyType);
	public List listDependChildren(String sourceCode, String userId);
	/**
	 * userId and UserId are distinct parameters whose names differ only in case.
	 */
	public List listDependParents(String sourceCode, String userId,String UserId);
	public JSONObject applyDependChange(JSONObject data, String ownerId,String sourceCode);
	/**
	 * sourceCode is an int here, and userId is an int in buildDependIndexKey, while the other
	 * methods take both as Strings. Callers holding the String form must convert it, for example
	 * with Integer.parseInt.
	 */
	public JSONObject loadDependSnapshot(int sourceCode, String userId,String flag);
	public String buildDependIndexKey(String[][] data, String keyParams,int userId, String _Id);
}
