/*
 * Callback that receives a Set of test case sets when they change.
 */
package com.ralrivo.tc.testcase;

import java.util.EventListener;
import java.util.Set;

public interface SetListener extends EventListener {
    void onSetChanged(Set testCaseSets);
}
