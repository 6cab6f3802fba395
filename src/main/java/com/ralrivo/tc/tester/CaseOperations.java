package com.ralrivo.tc.tester;

/**
 * Operations of the IDL interface tester::Case: the script and data of one task, read back by the
 * work line that runs it.
 */
public interface CaseOperations {
  /**
   * All three results go on the wire as wide strings (see CaseSkeleton).
   */
  String getScriptName();
  String getDataItem(String key);
  String[] getDataItemNames();
}
