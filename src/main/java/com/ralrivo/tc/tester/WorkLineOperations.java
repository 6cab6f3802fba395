package com.ralrivo.tc.tester;

/**
 * Operations of the IDL interface tester::WorkLine: one execution line of a tester.
 */
public interface WorkLineOperations {
  String getName();
  int getType();
  int getState();
  void setState(int state);
  void setUser(String userName, String userDesp);
  /**
   * scripttask is a remote Case reference; propertyNames travels as a two-level string array.
   */
  int executeCase(ScriptTask scripttask, String[][] propertyNames);
}
