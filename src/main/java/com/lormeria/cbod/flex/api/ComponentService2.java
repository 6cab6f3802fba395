/*
 * Declares deletion and validation of a ComponentBean. Unlike most sibling services, it does not
 * extend UserDataHolder.
 */
package com.lormeria.cbod.flex.api;

import com.ixvavex.manualtest.dao.module.ComponentBean;

import java.sql.SQLException;
import java.util.Vector;

public interface ComponentService2 {
    boolean deleteComponent(ComponentBean component) throws SQLException;

    boolean validateComponent(ComponentBean component, Vector params) throws SQLException;
}
