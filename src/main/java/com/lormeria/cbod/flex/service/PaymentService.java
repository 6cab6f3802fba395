/*
 * Declares four operations, each taking and returning a JSONObject and each declaring
 * SQLException, so every caller must catch or propagate it.
 */
package com.lormeria.cbod.flex.service;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface PaymentService {

	public abstract JSONObject queryAll(JSONObject jsonParam) throws SQLException;

	public abstract JSONObject deleteNotice(JSONObject jsonParam) throws SQLException;

	public abstract JSONObject editNotice(JSONObject jsonParam) throws SQLException;

	public abstract JSONObject addNotice(JSONObject jsonParam) throws SQLException;
}
