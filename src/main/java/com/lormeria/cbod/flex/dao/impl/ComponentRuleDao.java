/*
 * Keeps no state and adds two rule operations to ComponentDao2 by forwarding calls to
 * DaoFactoryImpl's shared instance.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.DaoFactoryImpl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Rule operations that hand off to the object returned by getTableNames().
 */
public class ComponentRuleDao extends ComponentDao2 {
	
	public void batchInsertRules(Connection con, String scheme, int projectId, List vector, int componentId) throws SQLException {
		DaoFactoryImpl.getInstance().getTableNames().saveListHistoryTx(con, scheme, projectId, vector, componentId);
	}
	
	public void updateRule(Connection con, String scheme, int projectId, String targetField, int ruleId) throws SQLException {
		// con is not used; scheme, targetField, projectId and ruleId are passed to logHistory in
		// an order different from this method's parameter list.
		DaoFactoryImpl.getInstance().getTableNames().logHistory(scheme, targetField, projectId, ruleId);
	}
}
