package com.ixvavex.testcenter.service.inter;

import java.util.List;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 资源分组服务接口
 */
public interface ResourceGroupService {

	public List listByName(String conditionName);

	public List listByPosition(int pidx);

	public JSONObject transformObject(JSONObject Json, String ip);

	public List listById(int rgId);

	public List listBySection(String conditionName);

	/**
	 * machId is a JSONArray, not an int, and ip is passed as a String, as in transformObject and
	 * readObject.
	 */
	public String readElement(JSONArray machId, int rgId, String ip);

	public List listForRow(int rgId);

	public JSONObject readObject(JSONObject json, String ip);

	public String textOf(int idx);

}
