/*
 * Declares a tree contract. Two methods take a JSONObject context and return a JSONObject,
 * serializeTree takes a JSONArray and returns a String, and the remaining methods return raw Lists
 * or, for treeNameAt, a String.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TcTreeService {

	public JSONObject loadTreeNode(JSONObject context, String rootName);
	public JSONObject saveTreeNode(JSONObject context, String name);
	public String serializeTree(JSONArray nodes, int type, String delimiter);
	public List listTreeLevel(int level);
	public List listTreeByRoot(String rootLabel);
	public List listAllTrees();
	public List listTreesByName(String name);
	public String treeNameAt(int index);
	public List listTreeRoots();
	
}
