/*
 * Declares the machine operations that implementations provide, on top of those inherited from
 * UserDataHolder; the interface holds no code of its own. Five methods declare only SQLException
 * and the two Object predicates declare no checked exception, while all the rest declare
 * Exception.
 */
package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.ItemSummary;
import com.ralrivo.tc.model.ResultHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface MachineService extends UserDataHolder {

	public ItemSummary findMachineEntity(String dictName, int projectId) throws Exception;

	public ItemSummary getMachineById(int hostid) throws Exception;

	/**
	 * The first argument is an int id, but projectId is a String here, whereas findMachineEntity
	 * takes projectId as an int, so callers must convert between the two forms.
	 */
	public ItemSummary findMachineByIdAndName(int dictId, String projectId) throws Exception;

	public List listMachinesByGroup(String status, String userId, String mach_testtask_id) throws Exception;

	public int countMachines(String lineSet, String[] psid) throws Exception;

	public int insertMachines(ResultHolder entity, List values, String projectId) throws Exception;

	public boolean updateMachines(ResultHolder entity, List values, String projectId) throws Exception;

	/**
	 * Paged listing; dictId and projectId select which rows are returned.
	 */
	public List listMachinesPage(int dictId, int projectId) throws SQLException;

	public boolean checkMachines(List details, String pid) throws Exception;

	public List listMachinesByType(int pkid) throws Exception;

	public List listMachinesByRange(String nameFilter, int dictId, int projectId) throws Exception;

	public void deleteMachines(List listItems, int dictId, int projectId) throws SQLException;

	public List listMachineRows(int itemId) throws Exception;

	public JSONObject getMachineJson(int pkid, int type) throws Exception;

	public void deleteMachine(int id) throws SQLException;

	public void updateMachineList(List list, int min, int index) throws SQLException;

	public boolean isMachineAvailable(String projectId, String name, int index, int mach_tt_id) throws Exception;

	public void removeMachines(String[] ids) throws Exception;

	public ResultHolder getMachineByPair(int itemId, int dictId) throws Exception;

	public List listDictsForExport(JSONObject json) throws Exception;

	public List listItemsForExport(JSONObject json) throws Exception;

	/**
	 * Returns nothing, so any merged result can reach the caller only through the maps and lists
	 * passed in or through stored data.
	 */
	public void mergeMachineMaps(Map firstMap, List firstList, Map secondMap, List mach_list, int index) throws Exception;

	public JSONObject getMachineJsonByName(String name, String mach_os_name_id) throws Exception;

	public List queryItemsWithValues(JSONObject context) throws Exception;

	/**
	 * Takes the JDBC Connection from the caller instead of obtaining one; no other method in this
	 * interface accepts a connection.
	 */
	public List queryAllValues(Connection conn, JSONObject json) throws Exception;

	public void deleteProjectDict(int dictId, int projectId) throws SQLException;

	public void syncMachineLists(List first, List second, int count) throws Exception;

	public boolean isMachineObject(Object value);

	public boolean isMachineValid(Object value);
}
