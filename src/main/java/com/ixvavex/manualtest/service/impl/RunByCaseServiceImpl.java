/*
 * Collects a run's figures into a RunByCaseForm. These are its start time, the number of case
 * groups and cases, and the blocked, not-run and passed counts. Each figure comes from a separate
 * RunBaseinfoDao query.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.dao.impl.RunBaseinfoDao;
import com.ixvavex.manualtest.form.RunByCaseForm;
import com.ixvavex.manualtest.service.inter.RunByCaseService;

/**
 * 控制案例成功与失败的统计实现类
 * 
 *
 */
public class RunByCaseServiceImpl implements RunByCaseService {

	private RunBaseinfoDao runDao = new RunBaseinfoDao();
	public RunByCaseServiceImpl() {
		super();
	}

	public RunByCaseForm getRunByCaseForm(String runId) {

		RunByCaseForm form = new RunByCaseForm();
		form.setRunTime(runDao.getRunStartTime(runId));
		form.setCaseGroupG(runDao.countCaseGroups(runId));
		form.setCaseG(runDao.countCases(runId));
		form.setFailCaseG(runDao.countBlockedCases(runId));
		form.setNoCaseG(runDao.countNotRunCases(runId));
		form.setSucessCaseG(runDao.countPassedCases(runId));
		return form;
	}

}
