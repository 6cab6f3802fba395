package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Requirement service interface
 */
public interface RequirementService {

    // ==================== Core CRUD Operations ====================

    /**
     * Query requirements list
     */
    JSONObject query(JSONObject param);

    /**
     * Create a new requirement
     */
    JSONObject create(JSONObject param);

    /**
     * Query requirements by parent
     */
    JSONObject queryByParent(JSONObject param, String parentId);

    /**
     * Execute requirement
     */
    JSONObject execute(JSONObject param, String reqId);

    /**
     * Navigate requirement
     */
    JSONObject navigate(JSONObject param);

    /**
     * Validate requirement
     */
    JSONObject validate(JSONObject param, String param2);

    /**
     * Query requirement children
     */
    JSONObject queryChildren(JSONObject param);

    /**
     * Remove requirement
     */
    JSONObject remove(JSONObject param);

    /**
     * Find requirement
     */
    JSONObject findCase(JSONObject param);

    /**
     * Count requirements
     */
    JSONObject count(JSONObject param);

    /**
     * Check if requirement is valid
     */
    JSONObject isValid(JSONObject param);

    /**
     * Fetch requirement
     */
    JSONObject fetch(JSONObject param);

    /**
     * Load requirement detail
     */
    JSONObject loadDetail(JSONObject param);

    /**
     * Save requirement item
     */
    JSONObject saveItem(JSONObject param);

    /**
     * Submit requirement
     */
    JSONObject submit(JSONObject param);

    /**
     * Filter requirements
     */
    JSONObject filter(JSONObject param);

    /**
     * Attempt requirement
     */
    JSONObject attempt(JSONObject param);

    /**
     * Otherwise handler
     */
    JSONObject otherwise(JSONObject param);

}
