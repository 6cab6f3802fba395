package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Test case service interface
 */
public interface CaseHandler {

    // ==================== CRUD Operations ====================

    /**
     * List all test cases
     */
    public JSONArray listCases(JSONObject param);

    /**
     * Get case details
     */
    public JSONObject getCase(JSONObject param);

    /**
     * List steps for a case
     */
    public JSONArray listSteps(JSONObject param);

    /**
     * Get step details
     */
    public JSONObject getStep(JSONObject param);

    /**
     * Save a test case
     */
    public JSONObject saveCase(JSONObject param);

    /**
     * Update an existing test case
     */
    public JSONObject updateCase(JSONObject param);

    /**
     * Delete a test case
     */
    public JSONObject deleteCase(JSONObject param);

    /**
     * Copy a case
     */
    public JSONObject copyCase(JSONObject param);

    /**
     * Move a case
     */
    public JSONObject moveCase(JSONObject param);

    /**
     * Export case(s)
     */
    public JSONObject exportCase(JSONObject param);

    // ==================== History & Versions ====================

    /**
     * List case history
     */
    public JSONArray listCaseHistory(JSONObject param);

    /**
     * Get case history details
     */
    public JSONObject getCaseHistory(JSONObject param);

    /**
     * List case comments
     */
    public JSONArray listCaseComments(JSONObject param);

    // ==================== Files & Attachments ====================

    /**
     * List case attachments
     */
    public JSONArray listCaseFiles(JSONObject param);

    /**
     * List case tags
     */
    public JSONArray listCaseTags(JSONObject param);

    /**
     * Add tag to case
     */
    public JSONObject addCaseTag(JSONObject param);

    // ==================== Links & Relations ====================

    /**
     * List case links
     */
    public JSONArray listCaseLinks(JSONObject param);

    /**
     * Add case link
     */
    public JSONObject addCaseLink(JSONObject param);

    /**
     * Remove case link
     */
    public JSONObject removeCaseLink(JSONObject param);

    /**
     * Get link details
     */
    public JSONObject getCaseLink(JSONObject param);

    // ==================== Execution ====================

    /**
     * List case execution history
     */
    public JSONArray listCaseResults(JSONObject param);

    /**
     * Get case execution result
     */
    public JSONObject getCaseResult(JSONObject param);

    /**
     * Save case execution result
     */
    public JSONObject saveCaseResult(JSONObject param);

    // ==================== Search & Query ====================

    /**
     * Get case by name
     */
    public JSONObject getCaseByName(JSONObject param, String name);

    /**
     * Get case summary/overview
     */
    public JSONObject getCaseSummary(JSONObject param);

    /**
     * Get case statistics
     */
    public JSONObject getCaseStats(JSONObject param);

    // ==================== Case Management ====================

    /**
     * Get case owner
     */
    public JSONObject getCaseOwner(JSONObject param);

    /**
     * Set/reassign case owner
     */
    public JSONObject setCaseOwner(JSONObject param);

    /**
     * Lock case for editing
     */
    public JSONObject lockCase(JSONObject param);

    /**
     * Unlock case
     */
    public JSONObject unlockCase(JSONObject param);

    // ==================== Case Status ====================

    /**
     * Approve case
     */
    public JSONObject approveCase(JSONObject param);

    /**
     * Reject case
     */
    public JSONObject rejectCase(JSONObject param);

    /**
     * Review case
     */
    public JSONObject reviewCase(JSONObject param);

    /**
     * Archive case
     */
    public JSONObject archiveCase(JSONObject param);

    /**
     * Restore archived case
     */
    public JSONObject restoreCase(JSONObject param);

    // ==================== Version & Compare ====================

    /**
     * Get case version
     */
    public JSONObject getCaseVersion(JSONObject param);

    /**
     * Get case versions list
     */
    public JSONObject listCaseVersions(JSONObject param);

    /**
     * Compare two cases
     */
    public JSONObject compareCases(JSONObject param);

    /**
     * Merge cases
     */
    public JSONObject mergeCases(JSONObject param);

    /**
     * Split case
     */
    public JSONObject splitCase(JSONObject param);

    // ==================== Case Operations ====================

    /**
     * Clone case steps
     */
    public JSONObject cloneCaseSteps(JSONObject param);

    /**
     * Get case template
     */
    public JSONObject getCaseTemplate(JSONObject param);

    /**
     * Apply template to case
     */
    public JSONObject applyCaseTemplate(JSONObject param);

    // ==================== Case Reports ====================

    /**
     * Get case report
     */
    public JSONObject getCaseReport(JSONObject param);

    /**
     * Get case history summary
     */
    public JSONObject getCaseHistorySummary(JSONObject param);

    /**
     * Get case trend statistics
     */
    public JSONObject getCaseTrend(JSONObject param);

}
