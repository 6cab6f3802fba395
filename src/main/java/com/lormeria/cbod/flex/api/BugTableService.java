/*
 * Declares bug report, event and JSON operations for a project. listBugsForUser, listBugEvents,
 * renameBug and getBugTable declare no checked exception. buildBugReport may throw any Exception,
 * and the remaining methods may throw SQLException.
 */
package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface BugTableService extends UserDataHolder {

	/**
	 * customObj and reportfilesObj are typed as Object, so the compiler does not enforce what a
	 * caller passes there. Nine positional parameters also make adjacent Strings easy to swap.
	 */
	JSONObject buildBugReport(BugTable bugTable, Integer workFlowTmpId, String description,
	        String additionalInfo, Object customObj, Object reportfilesObj,
	        String userName, Integer projectManagerId, String lang)
            throws Exception;

	List listBugsForUser(Integer bugId, Integer projectId);

	void recordBugEvent(Integer fileId, Integer projectId)
        throws SQLException;

	List listBugEvents(Integer bugId, Integer projectId);

	JSONArray getBugJson(Integer projectId) throws SQLException;

	/**
	 * fk_cycle_id, minNum and maxNum are adjacent ints, so their order is not checked by the
	 * compiler.
	 */
	JSONObject createBugJson(int projectId, String state, int fk_cycle_id,
	        int minNum, int maxNum) throws SQLException;

	void deleteBugs(List bugFiles, Integer projectId) throws SQLException;

	void renameBug(String folder, Integer projectId);

	BugTable getBugTable(int projectId, int newBugId);
}
