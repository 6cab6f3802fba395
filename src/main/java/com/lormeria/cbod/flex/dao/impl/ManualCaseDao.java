/*
 * Imports test cases into a project. Cases without a pk_id are new and receive ids and table
 * names; cases with a pk_id have their stored manual steps replaced. deleteByKey splits the input
 * and calls importCases, which allocates ids and then inserts and updates on one connection with
 * auto-commit off, either committing once or rolling back. Steps are written to manualcase in
 * batches, linked to their case by table name and numbered from 1 within each case. buildMap reads
 * the children of given parent ids as name lookups.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.api.MapListService;
import com.lormeria.cbod.flex.support.CaseFolderBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ManualCaseDao extends UserScopedDao implements MapListService {

	Logger logger = Logger.getLogger(ManualCaseDao.class);

	/**
	 * Hands out starting ids for allcase and set_allcase; it is set once in the constructor from
	 * the factory.
	 */
	protected TableNames idGenerator = null;

	public ManualCaseDao() {
		this.idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	}

	public void deleteByKey(List updateCaseList, String userName, Integer projectId) throws SQLException {
		List<CaseBean> updateList = null;

		// 避免遍历数据是修改集合, 这里将更新的先取出来
		for (int i = 0; i < updateCaseList.size(); i++) {
			CaseBean caseBean = (CaseBean) updateCaseList.get(i);
			// Cases that already have a pk_id are moved out of the input list, so the caller sees
			// that list shrink; remove(i--) keeps the index on the element that slides into the
			// freed slot. For [A, B(pk 5), C], B is removed at i=1 and C is checked next, also at
			// i=1.
			if (caseBean.getPkId() != null) {
				if (updateList == null) {
					updateList = new ArrayList<CaseBean>();
				}
				updateList.add(caseBean);
				updateCaseList.remove(i--);
			}
		}

		// updateList is null when no case had a pk_id, and importCases skips the update step in
		// that case.
		importCases(updateCaseList, updateList, userName, projectId);
	}

	/**
	 * 导入测试用例: 新用例直接插入, 已存在的用例先删除原有手工步骤再重新插入.
	 * 
	 * @param caseList
	 *            所有的新导入的测试用例集合
	 * @param updateCaseList
	 *            所有存在项目中的导入的测试用例,需要更新
	 * @param userName
	 *            用户名
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 *             sql异常
	 */
	@SuppressWarnings("unchecked")
	public void importCases(List caseList, List<CaseBean> updateCaseList, String userName, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection connection = null;
		try {
			// 分配allcase,set_allcase表中的ID主键
			assignIds(caseList, projectId);
			session = this.openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			// 导入
			if (caseList.size() > 0) {
				logger.info("\u5bfc\u5165\u7cfb\u7edf\u4e0d\u5b58\u5728\u7684\u7528\u4f8b");
				insertCases(caseList, userName, projectId, connection);
			}
			if (updateCaseList != null && updateCaseList.size() > 0) {
				logger.info("\u4fee\u6539\u7cfb\u7edf\u5b58\u5728\u7684\u7528\u4f8b");
				updateCases(updateCaseList, userName, projectId, connection);
			}
			connection.commit();
		} catch (Exception e) {
			// The rollback undoes both the inserts and the updates; the original exception is
			// rethrown, and checked exceptions other than SQLException are wrapped in one.
			connection.rollback();
			e.printStackTrace();
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new SQLException(e);
		} finally {
			closeResources(null, null, connection, session);
		}
	}

	/**
	 * 插入新导入测试用例的手工步骤, 每30条执行一次批处理.
	 * 
	 * @param caseList
	 *            所有的待插入的case数据
	 * @param userName
	 *            用户名(测试信息)
	 * @param projectId
	 *            项目ID
	 * @param connection
	 *            连接对象
	 * @throws SQLException
	 */
	public void insertCases(List caseList, String userName, Integer projectId, Connection connection) throws SQLException {
		PreparedStatement pStatement = null;
		// CaseFolderBuilder runs first, on the same connection and therefore inside the same
		// transaction.
		CaseFolderBuilder.buildFolders(caseList, userName, projectId, connection, describe(projectId));
		pStatement = connection
				.prepareStatement("insert into "
						+ describe(projectId)
						+ ".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)");
		CaseBean caseBean = null;
		ManualCase mc = null;
		int config = 0;

		for (Object bean : caseList) {
			caseBean = (CaseBean) bean;

			if (caseBean.getSteps() == null) {
				continue; // 该用例没有任何手工测试用例
			}

			// seq restarts at 1 for each case, so steps are numbered within their table name.
			int seq = 1;
			for (Object step : caseBean.getSteps()) {
				mc = (ManualCase) step;
				pStatement.setInt(1, seq++);
				pStatement.setString(2, mc.getStep());
				pStatement.setInt(3, projectId);
				pStatement.setString(4, caseBean.getTableName());
				pStatement.setString(5, mc.getExpectedResult());
				pStatement.setString(6, mc.getDescription());
				pStatement.addBatch();
				config++;
				// config counts steps across all cases, so a batch runs every 30 rows; for
				// example, 65 steps run as 30, then 30, then 5 in the final call below.
				if (config % 30 == 0) {
					pStatement.executeBatch();
				}
			}
		}
		// Flushes the remainder; with no steps at all, it executes an empty batch.
		pStatement.executeBatch();
	}

	/**
	 * 插入时重新生成
	 * 
	 * @param updateCaseList
	 * @param userName
	 * @param projectId
	 * @param connection
	 * @throws SQLException
	 */
	public void updateCases(List updateCaseList, String userName, Integer projectId, Connection connection)
			throws SQLException {
		PreparedStatement pStatement = null;
		try {
			// Folders are rebuilt before the steps are replaced, on the same connection.
			CaseFolderBuilder.rebuildFolders(updateCaseList, projectId, connection, describe(projectId));
			int config = 0;
			// 重点: 重新将存在在开发项目中的测试用例迭代导入
			pStatement = connection.prepareStatement("delete " + describe(projectId) + ".tmp from "
					+ describe(projectId) + ".manualcase tmp, " + describe(projectId)
					+ ".allcase ac where tmp.table_name = ac.table_name "
					+ "and tmp.project_id = ac.project_id and ac.project_id = ? " + "and ac.pk_id = ?");
			for (Object bean : updateCaseList) {
				CaseBean caseBean = (CaseBean) bean;
				pStatement.setInt(1, projectId);
				pStatement.setInt(2, caseBean.getPkId());
				pStatement.addBatch();
				config++;
				if (config % 30 == 0) {
					pStatement.executeBatch();
				}
			}
			pStatement.executeBatch();

			if (updateCaseList != null && updateCaseList.size() > 0) {
				// The steps are then inserted again exactly as insertCases does, so an updated
				// case ends up with only its imported steps.
				pStatement = connection
						.prepareStatement("insert into "
								+ describe(projectId)
								+ ".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)");
				CaseBean bean = null;
				ManualCase mc = null;
				config = 0;

				for (Object bean2 : updateCaseList) {
					bean = (CaseBean) bean2;
					if (bean.getSteps() == null) {
						continue; // 该测试用例没有任何手工测试用例
					}

					int seq = 1;
					for (Object step : bean.getSteps()) {
						mc = (ManualCase) step;
						pStatement.setInt(1, seq++);
						pStatement.setString(2, mc.getStep());
						pStatement.setInt(3, projectId);
						pStatement.setString(4, bean.getTableName());
						pStatement.setString(5, mc.getExpectedResult());
						pStatement.setString(6, mc.getDescription());
						pStatement.addBatch();
						config++;
						if (config % 30 == 0) {
							pStatement.executeBatch();
						}
					}
				}
				pStatement.executeBatch();
			}
		} finally {
			pStatement.close();
		}
	}


	/**
	 * 该方法,完成主键的分配工作. 从allcase表分配pk_id, 从set_allcase表分配"Set"开头的表名
	 * 
	 * @param caseList
	 *            新导入的测试用例
	 */
	private void assignIds(List caseList, Integer projectId) {
		// 获取表的未使用主键ID
		int length = caseList.size();
		// Each allocateIds result is used as the first of length consecutive values; for length 3
		// with results 100 and 7, the cases get pk_ids 100 to 102 and table names Set7, Set8 and
		// Set9.
		int newCaseId = idGenerator.allocateIds("allcase", length, projectId);
		int newSetId = idGenerator.allocateIds("set_allcase", length, projectId);
		CaseBean cb = null;

		for (Iterator it = caseList.iterator(); it.hasNext();) {
			cb = (CaseBean) it.next();
			cb.setPkId(newCaseId++);
			cb.setTableName("Set" + newSetId++);
		}
	}

	/**
	 * Returns, for each parent id that has children, a map from child name to {pk_id, table_name};
	 * parents without children are left out, and null comes back when no parent has any.
	 */
	@SuppressWarnings("unchecked")
	public Map buildMap(List dataList, Integer projectId) throws SQLException {
		Map set = null;
		Session session = null;
		Connection connection = null;
		PreparedStatement pStatement = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			connection = session.connection();
			pStatement = connection.prepareStatement("select pk_id,name,table_name from " + describe(projectId)
					+ ".allcase where project_id = ? and parent_id = ?");
			for (Object obj : dataList) {
				Integer key = (Integer) obj;
				pStatement.setInt(1, projectId);
				pStatement.setInt(2, key);

				// The same statement is reused with new parameters for each parent id.
				rSet = pStatement.executeQuery();

				Map map = null;
				// The first row creates the inner map, so an empty result leaves map null; later
				// rows with the same name overwrite earlier ones.
				if (rSet.next()) {
					map = new HashMap();
					map.put(rSet.getString("name"), new Object[] { rSet.getInt("pk_id"), rSet.getString("table_name") });
				}

				while (rSet.next()) {
					map.put(rSet.getString("name"), new Object[] { rSet.getInt("pk_id"), rSet.getString("table_name") });
				}

				if (map != null) {
					if (set == null) {
						set = new HashMap();
					}

					set.put(key, map);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new SQLException(e);
		} finally {
			closeResources(rSet, pStatement, connection, session);
		}
		return set;
	}

}
