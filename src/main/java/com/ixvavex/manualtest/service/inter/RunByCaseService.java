/*
 * Declares a single lookup that builds the run-by-case form for a run ID.
 */
package com.ixvavex.manualtest.service.inter;

import com.ixvavex.manualtest.form.RunByCaseForm;

public interface RunByCaseService {
    public RunByCaseForm getRunByCaseForm(String runID);

}
