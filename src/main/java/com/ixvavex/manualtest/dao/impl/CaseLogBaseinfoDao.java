package com.ixvavex.manualtest.dao.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;

/**
 * 手工测试用例执行日志 mcm_case_log_baseinfo 的查询
 */
public class CaseLogBaseinfoDao extends BaseHibernateDAO {

	/** 按页面条件查询（MakeHql 的键格式） */
	public List findByConditions(Map queryParas) {
		try {
			String hql = MakeHql.makeStringHql(queryParas, new StringBuffer("from McmCaseLogBaseinfo"));
			return getSession().createQuery(hql).list();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		} finally {
			// Every query closes the session. The thread's next getSession opens a new one.
			closeSession();
		}
	}

	/** 一次执行日志中按页面条件查询用例 */
	public List findByConditionsAndRunId(Map queryParas, Integer runId) {
		// Copied, so the run id key is not added to the caller's map.
		Map map = new HashMap(queryParas);
		map.put("Integer-logRunBaseinfoId", runId);
		return findByConditions(map);
	}

	/** 一次执行日志的全部用例 */
	public List findByRunBaseinfoId(Integer runId) {
		try {
			// Hibernate positional parameters count from 0, unlike JDBC.
			return getSession().createQuery("from McmCaseLogBaseinfo as m where m.logRunBaseinfoId=?")
					.setInteger(0, runId).list();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		} finally {
			closeSession();
		}
	}

	/** 一次执行日志中的用例组名 */
	public List findGroupNamesByRunId(Integer runId) {
		try {
			return getSession().createQuery("select distinct m.logCaseGroupName from McmCaseLogBaseinfo as m where m.logRunBaseinfoId=?")
					.setInteger(0, runId).list();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		} finally {
			closeSession();
		}
	}

	/** 项目库中一次执行日志的用例，按执行人、用例名、状态过滤（空值不限） */
	public List findByRunAndFilters(String runId, String userName, String caseName, String state, Integer projectId) {
		return findByRunAndFiltersWithSuffix(runId, userName, caseName, state, "", projectId);
	}

	/** 同上，末尾附加排序等子句 */
	public List findByRunAndFiltersWithSuffix(String runId, String userName, String caseName, String state,
			String condition, Integer projectId) {
		try {
			// Also makes this project the thread's current schema. A projectId of 0 reuses the
			// current one when there is one.
			StringBuffer sql = new StringBuffer("select * from ").append(getSchemaName(projectId))
					.append(".mcm_case_log_baseinfo where log_run_baseinfo_id=?");
			List<Object> params = new ArrayList<Object>();
			params.add(runId);
			if (userName != null && !userName.equals("")) {
				sql.append(" and log_user_name like ?");
				params.add("%" + userName + "%");
			}
			if (caseName != null && !caseName.equals("")) {
				sql.append(" and log_case_name like ?");
				params.add("%" + caseName + "%");
			}
			// -1, like null or empty, means any state.
			if (state != null && !state.equals("") && !state.equals("-1")) {
				sql.append(" and log_state=?");
				params.add(state);
			}
			// Appended unchanged after the filters, e.g. "order by log_case_name". An empty string
			// adds only a space.
			if (condition != null) {
				sql.append(" ").append(condition);
			}
			// Each row is mapped to McmCaseLogBaseinfo, so select * must return its mapped
			// columns.
			SQLQuery query = getSession().createSQLQuery(sql.toString()).addEntity(McmCaseLogBaseinfo.class);
			for (int i = 0; i < params.size(); i++) {
				query.setParameter(i, params.get(i));
			}
			return query.list();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		} finally {
			closeSession();
		}
	}
}
