/*
 * Declares no members of its own and only extends UserDataHolder.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

public interface BaseService extends UserDataHolder {
}
