/*
 * Reads run logs through one McmRunLogBaseinfoDAO, by project, by id, by filter or sorted by
 * status. The filtered list is checked again in memory against the project.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.service.inter.RunLogService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 执行的日志实现类
 * 
 *
 */
public class RunLogServiceImpl implements RunLogService {

	McmRunLogBaseinfoDAO runLogDao = new McmRunLogBaseinfoDAO();
	public RunLogServiceImpl() {
		super();

	}

	/**
	 * 获取项目相关的执行日志
	 */
	@SuppressWarnings("unchecked")
	public List listRunLogsByProject(String projectId) {
		// projectId must be numeric text. Otherwise Integer.valueOf throws NumberFormatException.
		return runLogDao.findByRunProjectId(Integer.valueOf(projectId));
	}

	/**
	 * 根据过滤参数获取执行日志
	 */
	@SuppressWarnings("unchecked")
	public List listRunLogsByFilter(Map filter, Integer projectId) {
		// Only logs whose project id equals projectId are kept, so any rows of other projects
		// returned by the DAO are dropped.
		List list = runLogDao.selectByAnyProperty(filter,projectId);
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			McmRunLogBaseinfo element = (McmRunLogBaseinfo) iter.next();
			if(element.getProjectId().equals(projectId)){
				newList.add(element);
			}
		}
		return newList;
	}

	/**
	 * 根据ID获取执行日志
	 */
	public McmRunLogBaseinfo getRunLogById(Integer id) {
		return runLogDao.findById(id,0);
	}

	@SuppressWarnings("unchecked")
	public List listRunLogsByStatus(Map map, Integer projectId) {
		return runLogDao.sortRunList(map,projectId);
	}

}
