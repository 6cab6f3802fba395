/*
 * Implements DaoFactory as a lazily created singleton whose every getter returns null, so code
 * holding it receives no DAO, service, registry or loader from it.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.tester.WorkLineListener;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.service.TestCaseService2;

public class NullDataProvider implements DaoFactory {

	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static NullDataProvider _this = null;
	
	private NullDataProvider() {
	}
	
	/**
	 * Synchronized so two threads making the first call cannot each create an instance; with the
	 * constructor private, this is the only way to get one.
	 */
	synchronized static public DaoFactory getInstance() {
		if(_this==null)
			_this = new NullDataProvider();
		return _this;
	}
	
	public TestDataDao getRequirementService(int r) {
		return null;
	}

	public ExecDao getExecDao() {
		return null;
	}

	public TestManageService getTestManageService() {
		return null;
	}

	/**
	 * The listener and arguments are ignored.
	 */
	public ServantRegistry getServantRegistry(WorkLineListener listener, String[] args) {
		return null;
	}

	public TestCaseDao3 getTestCaseDao3() {
		return null;
	}

	public TestPlanDao2 getTestPlanDao2() {
		return null;
	}

	public TableNames getTableNames() {
		return null;
	}

	public ReportDao getReportDao() {
		return null;
	}

	public CaseRelation getCaseRelation() {
		return null;
	}

	public TestDataDao getTestDataDao() {
		return null;
	}
	
	public ScriptRepository getScriptRepository() {
		return null;
	}

	public TestCaseDao2 getTestCaseDao2() {
		return null;
	}
	
	public TestModelDao getTestModelDao() {
		return null;
	}

	public TestCaseService2 getTestCaseService2() {
		return null;
	}
	
	public ReportService getReportService() {
		return null;
	}
	
	public CaseMapLoader getCaseMapLoader() {
		return null;
	}

}
