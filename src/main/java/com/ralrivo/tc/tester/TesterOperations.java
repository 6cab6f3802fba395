package com.ralrivo.tc.tester;

/**
 * Operations of the IDL interface tester::ITester: a tester machine handing out its free work
 * lines.
 */
public interface TesterOperations {
  /**
   * A null result makes the skeleton throw NullPointerException while writing the reply.
   */
  WorkLine[] getEmptyWorkLines();
}
