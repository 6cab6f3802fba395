/*
 * Declares one getter for each data-access or service object the factory hands out, so callers get
 * implementations without naming concrete classes. getServantRegistry is the only getter that
 * takes arguments: a WorkLineListener and a String array.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.tester.WorkLineListener;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.service.TestCaseService2;

public interface DaoFactory {
	public ExecDao getExecDao();

	public TestDataDao getTestDataDao();

	public TestManageService getTestManageService();

	public ServantRegistry getServantRegistry(WorkLineListener listener, String[] plans);

	public TestCaseDao3 getTestCaseDao3();

	public TestPlanDao2 getTestPlanDao2();

	public TableNames getTableNames();

	public ReportDao getReportDao();

	public CaseRelation getCaseRelation();

	public TestCaseDao2 getTestCaseDao2();

	public ScriptRepository getScriptRepository();

	public CaseMapLoader getCaseMapLoader();
	
	public TestModelDao getTestModelDao();
	
	public TestCaseService2 getTestCaseService2();
	
	public ReportService getReportService();
	

}
