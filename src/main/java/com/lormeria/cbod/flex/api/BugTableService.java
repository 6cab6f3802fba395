package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Bug table operations. Some methods declare no checked exception, so callers cannot rely on a
 * uniform failure path.
 */
public interface BugTableService extends UserDataHolder {

	/**
	 * Declares Exception, and two of its parameters are Object, so implementations must check the
	 * runtime types themselves.
	 */
	JSONObject buildBugReport(BugTable bug, Integer projectId, String item_name,
	        String item_desc, Object item_attribute_relation, Object fk_user,
	        String item_attribute_id, Integer projectId_param, String col_type)
            throws Exception;

	List listBugsForUser(Integer moduleId, Integer projectId);

	void recordBugEvent(Integer fk_test_case, Integer userId)
        throws SQLException;

	List listBugEvents(Integer projectId, Integer userId);

	JSONArray getBugJson(Integer projectId) throws SQLException;

	JSONObject createBugJson(int projectId, String name, int bugModule,
	        int type, int item_id) throws SQLException;

	void deleteBugs(List items, Integer projectId) throws SQLException;

	void renameBug(String newName, Integer projectId);

	BugTable getBugTable(int projectId, int bugType);
}
