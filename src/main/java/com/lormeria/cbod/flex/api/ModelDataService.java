/*
 * Declares record and entry persistence for a project, working with ColumnDef entries, ReportModel
 * records and raw lists of ids, and every method may throw SQLException. Most calls take a
 * primitive int projectId. saveEntry, listEntriesByUser, deleteEntries, hasRecord and
 * updateRecords take an Integer one, and listRecordsByKey takes no projectId.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.ColumnDef;
import com.ralrivo.tc.model.ReportModel;

import java.sql.SQLException;
import java.util.List;

public interface ModelDataService extends UserDataHolder {

	/**
	 * id, recordCount and projectId are three adjacent ints, so a swap compiles silently.
	 */
	void storeRecords(int id, int recordCount, int projectId,
	        List items) throws SQLException;

	void removeRecords(int id, int projectId, List items)
	        throws SQLException;

	List listRecords(int id, int projectId) throws SQLException;

	void saveEntry(ColumnDef columnDef, Integer projectId) throws SQLException;

	int countByName(String relation, int projectId) throws SQLException;

	boolean hasEntry(ColumnDef columnDef, int projectId) throws SQLException;

	List listEntriesByUser(Integer projectId, int deviceId)
	        throws SQLException;

	/**
	 * caseId is a String here, while the other ids in this call are ints.
	 */
	List queryEntries(int projectId, int id, String caseId, int set,
	        int index) throws SQLException;

	void deleteEntries(List ids, Integer projectId) throws SQLException;

	List listEntriesRange(int id, int projectId) throws SQLException;

	List filterEntries(int vistsed, int id, int projectId, List dports)
	        throws SQLException;

	List searchEntries(String key, int projectId, int isUsed, List dports)
	        throws SQLException;

	int countEntries(int projectId, int id, String field) throws SQLException;

	void assignEntries(int projectId, int id, List value)
	        throws SQLException;

	void resetEntries(int id, int projectId) throws SQLException;

	void clearEntries(int id, int projectId) throws SQLException;

	int saveRecord(ReportModel model, int projectId) throws SQLException;

	List listRecordsByName(String name, int projectId) throws SQLException;

	boolean hasRecord(ReportModel model, Integer projectId) throws SQLException;

	void updateRecords(List ids, Integer projectId) throws SQLException;

	/**
	 * Takes no projectId, unlike every other method in this interface.
	 */
	List listRecordsByKey(String caseId, int id) throws SQLException;

	void removeRecordsByKey(List ids, String caseId, int projectId)
	        throws SQLException;
}
