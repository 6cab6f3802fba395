/*
 * Declares listing, adding, updating and deleting review items, with default aliases that forward
 * unchanged to them.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ReviewDao extends UserDataHolder {

	/**
	 * Only the query may throw any Exception; the JSON-based methods declare SQLException.
	 */
	List queryReviewItems(int fkId, int projectId, Integer userId, int type) throws Exception;

	JSONArray addReviewItems(JSONObject req) throws SQLException;

	void updateReviewItem(JSONObject req) throws SQLException;

	void deleteReviewItems(JSONObject req) throws SQLException;

	// the names the callers use

	default List findReviewItems(int fkId, int projectId, Integer userId, int type) throws Exception {
		return queryReviewItems(fkId, projectId, userId, type);
	}

	/**
	 * Forwards to addReviewItems and returns its JSONArray.
	 */
	default JSONArray listReviewItems(JSONObject req) throws SQLException {
		return addReviewItems(req);
	}

	/**
	 * Forwards the request to updateReviewItem.
	 */
	default void saveReview(JSONObject req) throws SQLException {
		updateReviewItem(req);
	}

	default void deleteReview(JSONObject req) throws SQLException {
		deleteReviewItems(req);
	}
}
