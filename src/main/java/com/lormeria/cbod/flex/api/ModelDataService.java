package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.ColumnDef;
import com.ralrivo.tc.model.ReportModel;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores model records and entries together with the UserDataHolder contract.
 */
public interface ModelDataService extends UserDataHolder {

	/**
	 * Pairs with removeRecords for the same target.
	 */
	void storeRecords(int tar_id, int role_id, int partsBoardId,
	        List partArrayList) throws SQLException;

	void removeRecords(int tar_id, int part_id, List partIds)
	        throws SQLException;

	List listRecords(int targetId, int part_id) throws SQLException;

	void saveEntry(ColumnDef c, Integer folderId) throws SQLException;

	int countByName(String fieldName, int dataRef) throws SQLException;

	boolean hasEntry(ColumnDef column, int partsBoardId) throws SQLException;

	List listEntriesByUser(Integer fixer_id, int partsBoardId)
	        throws SQLException;

	List queryEntries(int targetId, int part_id, String hid, int pattern_id,
	        int fixer_id) throws SQLException;

	void deleteEntries(List models, Integer parent_id) throws SQLException;

	List listEntriesRange(int ptype, int xidx) throws SQLException;

	List filterEntries(int pid, int targetId, int partsBoardId, List c)
	        throws SQLException;

	List searchEntries(String filter, int caseId, int targetId, List begin)
	        throws SQLException;

	int countEntries(int caseId, int ptype, String hid) throws SQLException;

	void assignEntries(int pid, int targetId, List dataRef)
	        throws SQLException;

	void resetEntries(int caseId, int logicLength) throws SQLException;

	void clearEntries(int pid, int targetId) throws SQLException;

	/**
	 * Returns an int from the save.
	 */
	int saveRecord(ReportModel r, int targetId) throws SQLException;

	List listRecordsByName(String name, int textType) throws SQLException;

	boolean hasRecord(ReportModel r, Integer execRow) throws SQLException;

	void updateRecords(List l, Integer execset_id) throws SQLException;

	List listRecordsByKey(String string, int mode) throws SQLException;

	void removeRecordsByKey(List column, String key, int isLinux)
	        throws SQLException;
}
