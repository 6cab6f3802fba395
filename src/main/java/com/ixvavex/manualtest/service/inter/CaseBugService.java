/*
 * Declares the service contract for case-linked bugs: getting one bug's form by its ID, and
 * filling a map of a case's bugs for a given user.
 */
package com.ixvavex.manualtest.service.inter;

import com.ixvavex.manualtest.form.CaseBugForm;
import com.ixvavex.manualtest.util.UserSummary;

import java.util.Map;

public interface CaseBugService {
    public CaseBugForm getCaseBugForm(String bugID);
    
    /**
     * @param bugs 关联Case的Bugs
     */
    public void fillCaseBugs(Map<String, Object> bugs, UserSummary userSummary);

}
