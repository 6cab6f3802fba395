/*
 * Declares the bug operations of a project: CaseInfo-filtered searches and updates that return
 * Vector pages, lookups by case, requirement, reviewer or handler id, and a record API. Every
 * method may throw SQLException. The CaseInfo methods and the Vector lookups take boxed Integer
 * ids. The methods from createBugRecord through listBugFlags take primitive ints, so null cannot
 * reach them.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.lormeria.cbod.flex.cache.CaseInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract interface BugOperationService extends UserDataHolder{
	void updateState(CaseInfo filter, Integer projectId) throws SQLException;
	/**
	 * pageNo and pageSize are boxed Integers. findBugsByKeyword repeats the same paging parameters
	 * and adds a query string after them.
	 */
	Vector findBugs(CaseInfo filter, String loginName, Integer projectId, Integer pageNo, Integer pageSize) throws SQLException;
	Vector findBugsByKeyword(CaseInfo filter, String loginName, Integer projectId, Integer pageNo, Integer pageSize, String query) throws SQLException;
	Integer addBug(CaseInfo filter, String loginName, Integer projectId, String query) throws SQLException;
	void deleteBugLink(Integer caseId, String loginName, Integer projectId) throws SQLException;
	CaseInfo loadSession(Integer caseId, Integer projectId) throws SQLException;
	/**
	 * linkIds is a raw List, so the types of its elements are not checked at compile time.
	 */
	void saveBugList(CaseInfo filter, List linkIds, String loginName, Integer projectId) throws SQLException;
	
	Vector listBugsByProject(Integer caseId, Integer projectId) throws SQLException;
    Vector listBugsByIds(List ids, Integer projectId) throws SQLException;
    Vector listBugHistory(Integer caseId, Integer projectId) throws SQLException;
    Vector listBugAttachments(Integer caseId, Integer projectId) throws SQLException;
    /**
     * The order of parameters differs across these lookups. listBugComments takes (projectId,
     * reviewerId) while listBugsByProject takes (caseId, projectId), so positional Integer
     * arguments are easy to swap without a compile error.
     */
    Vector listBugComments(Integer projectId, Integer reviewerId) throws SQLException;
    Vector listBugsByName(Integer projectId, Integer requirementId, String lang) throws SQLException;
    /**
     * Returns a Vector rather than a number, so callers read the result from its elements.
     */
    Vector countBugs(Integer projectId, Integer requirementId, Integer reviewerId) throws SQLException;
    Vector listBugTags(Integer projectId, Integer requirementId) throws SQLException;
    Vector listBugOwners(Integer projectId, Integer reviewerId) throws SQLException;
    Vector listBugVersions(Integer projectId, Integer requirementId) throws SQLException;
    void updateBugField(Integer projectId, Integer requirementId, Integer reviewerId, Integer status, String remark) throws SQLException;
    Vector listBugReviews(Integer projectId, Integer reviewerId) throws SQLException;
    Vector listBugLinks(Integer projectId, Integer handlerId) throws SQLException;

    /**
     * Twelve positional parameters, several of the same type: the ints operation, taskId,
     * projectId, version and flag, and the Strings principal, note, startDate, endDate and remark.
     * An argument swap therefore compiles silently, and the dates travel as strings rather than
     * date types.
     */
    int createBugRecord(
    		int operation,
    		int taskId, 
    		int projectId,
    		String principal,
    		int version,
    		String note,
    		String startDate,
    		String endDate,
    		int flag,
    		String remark,
    		List linkIds,
    		List checkers) throws SQLException;

    Map getBugSummary(int projectId, int recordId)
        throws SQLException;

    /**
     * Differs from updateBugSimple only by the links and linkNames lists. Changes to the shared
     * fields belong in both.
     */
    void updateBugRecord(int projectId, int relId, int version,
    		int recordId, String startDate, String endDate, 
    		int flag, String remark, List links, List linkNames)
        throws SQLException;

    void updateBugSimple(int projectId, int relId, int version,
    		int recordId, String startDate, String endDate, 
    		int flag, String remark)
        throws SQLException;

    Map getBugStatistics(int projectId, int recordId, int userId)
        throws SQLException;

    /**
     * rev and version are adjacent ints, so they can be transposed without a compile error.
     */
    void assignBugs(int projectId, int rev, int version, List reviews)
        throws SQLException;  

    void resetBugState(int projectId, int taskId) throws SQLException;
    List listBugFlags(int projectId, int taskId)throws SQLException;
}
