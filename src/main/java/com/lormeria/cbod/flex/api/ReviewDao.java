package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Review listing and JSON-driven submit and approve operations.
 */
public interface ReviewDao extends UserDataHolder {

	/**
	 * totalRows is boxed and may be null; declared with the broad Exception.
	 */
	List listReviews(int pageNo, int userId, Integer totalRows, int status) throws Exception;

	JSONArray queryReviews(JSONObject json) throws SQLException;

	void submitReview(JSONObject json) throws SQLException;

	void approveReview(JSONObject json) throws SQLException;
}
