package com.ralrivo.tc.tester;

/**
 * Receives the free work lines found in the naming service.
 */
public interface WorkLineListener {
  /**
   * The argument is a remote reference, so every call on it goes through the ORB.
   */
  void onWorkLine(WorkLine workLine);
  void onMessage(String message);
}
