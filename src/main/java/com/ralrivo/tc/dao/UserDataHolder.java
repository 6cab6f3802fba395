/*
 * Receives a user name string and a UserDataCondition through two setters.
 */
package com.ralrivo.tc.dao;

import com.ixvavex.manualtest.util.UserDataCondition;

public interface UserDataHolder {
    void setUername(String s);
    void setUserDataCondition(UserDataCondition udc);
}
