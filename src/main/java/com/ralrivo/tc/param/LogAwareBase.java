/*
 * Adds a log4j logger to TestCaseStatusHelper for classes in this package.
 */
package com.ralrivo.tc.param;

import org.apache.log4j.Logger;

public class LogAwareBase  extends TestCaseStatusHelper
{

    Logger logger = Logger.getLogger(LogAwareBase.class);

}
