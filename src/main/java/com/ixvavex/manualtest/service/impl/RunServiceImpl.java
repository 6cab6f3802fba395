/*
 * Queries the runs of a project through one RunBaseinfoDao: all runs, runs matching a map, or runs
 * matching a filter. The map query is filtered again in memory by project id.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.dao.impl.RunBaseinfoDao;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.service.inter.ProjectQueryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 关于执行查询的实现类
 * 
 *
 */

public class RunServiceImpl implements ProjectQueryService {

	private RunBaseinfoDao runDao = new RunBaseinfoDao();
	public RunServiceImpl() {
		super();
	}
	@SuppressWarnings("unchecked")
	public List listProjectQueries(String projectId) {
		return runDao.findRunsByProjectId(projectId);
	}
	@SuppressWarnings("unchecked")
	public List listProjectQueriesByMap(HashMap map, String projectId) {
		// projectId is parsed as an int for the DAO query. A run is then kept only when
		// getRunProjectId() equals the projectId string itself.
		List list = runDao.queryRuns(map,Integer.parseInt(projectId));
		List returnList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			McmRunBaseinfo element = (McmRunBaseinfo) iter.next();
			if(element.getRunProjectId().equals(projectId)){
				returnList.add(element);
			}
		}
		return returnList;
	}
	@SuppressWarnings("unchecked")
	public List listProjectQueriesByFilter(Map filter, String projectId) {
		
		return runDao.queryRunsByProject(filter,projectId);
	}
}
