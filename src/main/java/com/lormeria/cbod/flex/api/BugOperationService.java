package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.lormeria.cbod.flex.cache.CaseInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Bug operations on the data layer. Every member declares SQLException, so callers must handle
 * database failures. The interface also carries the UserDataHolder contract.
 */
public abstract interface BugOperationService extends UserDataHolder{
	void updateState(CaseInfo bug, Integer userId) throws SQLException;
	/**
	 * Same parameters as findBugsByKeyword without the trailing name. The two must be kept in step
	 * when the filter parameters change.
	 */
	Vector findBugs(CaseInfo bug, String moduleRef, Integer bugId, Integer userId, Integer strict) throws SQLException;
	Vector findBugsByKeyword(CaseInfo bug, String moduleRef, Integer bugId, Integer userId, Integer strict, String name) throws SQLException;
	Integer addBug(CaseInfo bug, String title, Integer userId, String priority) throws SQLException;
	void deleteBugLink(Integer bugId, String title, Integer userId) throws SQLException;
	CaseInfo loadSession(Integer userId, Integer projectId) throws SQLException;
	/**
	 * The raw List gives no element type, so implementations must check or cast each entry
	 * themselves.
	 */
	void saveBugList(CaseInfo bug, List bugs, String formType, Integer userId) throws SQLException;
	
	Vector listBugsByProject(Integer projectId, Integer userId) throws SQLException;
    Vector listBugsByIds(List ids, Integer userId) throws SQLException;
    Vector listBugHistory(Integer bugId, Integer userId) throws SQLException;
    Vector listBugAttachments(Integer bugId, Integer userId) throws SQLException;
    Vector listBugComments(Integer bugId, Integer userId) throws SQLException;
    Vector listBugsByName(Integer userId, Integer moduleId, String title) throws SQLException;
    Vector countBugs(Integer projectId, Integer userId, Integer flag) throws SQLException;
    Vector listBugTags(Integer projectId, Integer userId) throws SQLException;
    Vector listBugOwners(Integer projectId, Integer userId) throws SQLException;
    Vector listBugVersions(Integer projectId, Integer userId) throws SQLException;
    void updateBugField(Integer userId, Integer bugId, Integer fieldId, Integer priority, String remark) throws SQLException;
    Vector listBugReviews(Integer projectId, Integer userId) throws SQLException;
    Vector listBugLinks(Integer projectId, Integer userId) throws SQLException;

    /**
     * Takes primitive ints, so no id can be null here, unlike the Integer-based methods above.
     */
    int createBugRecord(
    		int moduleId,
    		int projectId, 
    		int userId,
    		String title,
    		int bugState,
    		String actual,
    		String expect,
    		String description,
    		int customize,
    		String accessory,
    		List tag,
    		List attachment) throws SQLException;

    Map getBugSummary(int bugId, int projectId)
        throws SQLException;

    /**
     * Differs from updateBugSimple only by the tag and attachment lists. Changes to the shared
     * fields belong in both.
     */
    void updateBugRecord(int bugId, int projectId, int userId,
    		int bugState, String title, String description, 
    		int customize, String accessory, List tag, List attachment)
        throws SQLException;

    void updateBugSimple(int bugId, int projectId, int userId,
    		int bugState, String title, String description, 
    		int customize, String accessory)
        throws SQLException;

    Map getBugStatistics(int projectId, int userId, int bugState)
        throws SQLException;

    void assignBugs(int projectId, int userId, int attributeId, List bugs)
        throws SQLException;  

    void resetBugState(int bugId, int userId) throws SQLException;
    List listBugFlags(int bugId, int userId)throws SQLException;
}
