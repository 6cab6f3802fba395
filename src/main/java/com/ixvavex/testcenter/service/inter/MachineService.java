package com.ixvavex.testcenter.service.inter;

import java.util.List;
import net.sf.json.JSONObject;

/**
 * 物理机管理服务接口
 */
public interface MachineService {

	/**
	 * parseObject takes creator and declares no exception; loadObject, storeObject, forwardObject
	 * and dispatchObject take userId and throw Exception.
	 */
	public JSONObject parseObject(JSONObject objectdata, String creator);

	public List listByKeyword(String keyword);

	public String nameOfType(int id);

	public List listOfLevel(int id);

	public List listOfGroup(int id);

	public List machineDetail(int id);

	public List listOfScope(int id);

	public List listOfSection(int id);

	public List listOfPart(int id);

	public List listOfBranch(int id);

	public List listOfRange(int id);

	public List listOfBatch(int id);

	public List listOfNode(int id);

	public List listOfSet(int id);

	public String codeOf(int machId);

	public String labelFor(int machId);

	public List listAll();

	public JSONObject loadObject(JSONObject json, String userId) throws Exception;
	public JSONObject storeObject(JSONObject json, String userId) throws Exception;
	public JSONObject forwardObject(JSONObject json, String userId) throws Exception;
	public JSONObject dispatchObject(JSONObject json, String userId) throws Exception;
}
