package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.Contact;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.lormeria.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import ixvavex.tcder.bean.TCDDataDict;

/**
 * Component tree operations keyed by requirementId and taskId; the early methods declare no
 * checked exception while later ones throw SQLException or Exception.
 */
public interface ComponentService extends UserDataHolder {

	List listByParent(Integer taskId, Integer requirementId);

	/**
	 * userId is a String here, while most other methods take it as an int or Integer.
	 */
	List listByName(String userId, Integer taskId);

	Integer saveComponent(ComponentBean componentBean);

	void removeComponent(Integer requirementId, Integer taskId);

	void updateComponent(ComponentBean componentBean);

	/**
	 * saveWithChildren, saveWithRows and saveWithOwner differ only in how child data is supplied:
	 * List, Vector, or List with a task.
	 */
	Integer saveWithChildren(ComponentBean componentBean, List list) throws Exception;

	Integer saveWithRows(ComponentBean componentBean, Vector vector) throws Exception;

	List listByCode(String remark, int requirementId) throws Exception;

	Integer saveWithOwner(ComponentBean componentBean, List list, Integer taskId) throws Exception;

	boolean checkRange(String keyword, int userId, int pageNo, int taskId);

	/**
	 * Same shape as checkRange but with shift and mask in place of userId.
	 */
	boolean checkRangeWithStep(String keyword, int shift, int mask, int pageNo, int taskId);

	Map getComponentMap(Integer requirementId);

	boolean existsAll(List list, Integer taskId) throws SQLException;

	ComponentBean findComponent(Integer requirementId, Integer taskId);

	boolean canDelete(ComponentBean componentBean, Integer taskId) throws SQLException;

	/**
	 * Moving children is declared to throw the broad Exception.
	 */
	void moveChildren(ComponentBean componentBean, List list, Integer userId) throws Exception;

	List parseJsonList(JSONObject json) throws Exception;

	List convertList(Object object) throws Exception;

	ComponentBean getComponent(Integer requirementId, Integer taskId);

	List listByRoot(int requirementId, int projectId, String label) throws SQLException;

	List listTree(int requirementId, int projectId) throws SQLException;

	boolean checkName(int requirementId, int taskId, String userId, String spec) throws SQLException;

	boolean isContactValid(Contact contact, Integer taskId) throws SQLException;

	boolean saveContact(Contact contact, int requirementId) throws Exception;

	List listContacts(int requirementId, int taskId) throws SQLException;

	void writeData(Integer requirementId, String[][] userIds, Integer taskId) throws Exception;

	void insertList(List list, Integer taskId) throws SQLException;

	/**
	 * taskId and projectId are Strings here, while ids are a raw List.
	 */
	List queryItems(int pageNo, String taskId, List ids, String projectId) throws SQLException;

	void removeList(List list, Integer taskId) throws SQLException;

	List listByUser(int userId, Integer projectId) throws SQLException;

	List listAll(int userId) throws SQLException;

	List listChildren(int pageNo, Integer userId) throws SQLException;

	TCDDataDict getDataDict(int userId, int pageNo) throws SQLException;

	List listByDictName(String name, int taskId) throws SQLException;

	List listPageItems(int pageNo, int rows) throws SQLException;

	void processBatch(List list, int flag, int parentId) throws Exception;

	/**
	 * Runs on a caller-supplied Connection and declares no checked exception, so failures must
	 * surface some other way.
	 */
	boolean checkConnection(String projectId, String name, int flag, Connection conn, Integer userId);

	TestCaseNode findCase(String name, Connection conn, Integer flag);

	/**
	 * maxResults caps the rows returned for one page on the given connection.
	 */
	List queryPage(Connection conn, int pageNo, int maxResults) throws SQLException;
}
