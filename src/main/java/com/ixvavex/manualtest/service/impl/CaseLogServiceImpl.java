/*
 * Reads case log records for run queries through one CaseLogBaseinfoDao. Three methods pass their
 * arguments straight to DAO finders. listRunsByQuery filters its results in memory.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.dao.impl.CaseLogBaseinfoDao;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.service.inter.RunQueryService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 关于案例处理日志的实现类
 * 
 *
 */
public class CaseLogServiceImpl implements RunQueryService {

	CaseLogBaseinfoDao logDao = new CaseLogBaseinfoDao();
	public CaseLogServiceImpl() {
		super();
	}

	public List listRunsWithFilter(Integer projectId, Map qpara) {
		return logDao.findByConditionsAndRunId(qpara,projectId);
	}

	@SuppressWarnings("unchecked")
	public List listRunsByProject(Integer projectId) {
		return logDao.findByRunBaseinfoId(projectId);
	}

	@SuppressWarnings("unchecked")
	public List listRunsByCase(Integer runId) {
		return logDao.findGroupNamesByRunId(runId);
	}

	@SuppressWarnings("unchecked")
	public List listRunsByQuery(Map queryParas, Integer projectId) {
		// Only records whose log run id equals the given projectId are kept, using Integer.equals.
		// An empty DAO result gives an empty list.
		List list = logDao.findByConditions(queryParas);
		List returnList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			McmCaseLogBaseinfo element = (McmCaseLogBaseinfo) iter.next();
			if(element.getLogRunBaseinfoId().equals(projectId)){
				returnList.add(element);
			}
		}
		return returnList;
	}

}
