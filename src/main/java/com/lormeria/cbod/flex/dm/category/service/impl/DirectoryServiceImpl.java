/*
 * Implements the directory service over ReportDao, using the JDBC connection of a Hibernate
 * session. Each method that touches the database opens its own session, uses its connection and
 * closes the session at the end. Write methods turn off auto-commit, commit after the DAO calls
 * and roll back on an exception. They report through an info field of success, isExist, failer,
 * ExistFile or NotExistFile, while reads return data under jsonArr. DAO exceptions are printed,
 * not thrown, and fillDirJson turns the DirectoryNode tree into nested JSON.
 */
package com.lormeria.cbod.flex.dm.category.service.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.dm.category.service.CategoryBatchService;
import com.lormeria.cbod.flex.dm.dao.ReportDao;
import com.lormeria.cbod.flex.dm.model.DirectoryNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * <p>目录的业务实现类</p>
 *
 */
public class DirectoryServiceImpl implements CategoryBatchService {
	
	protected TableNames dbHelper = DaoFactoryImpl.getInstance().getTableNames();

	private ReportDao dirDao = ModuleLocator.getInstance().getReportDao();

	@Override
	public JSONObject listCategoryPage(JSONObject obj) {
		JSONObject resultObj = new JSONObject();
		Session sess = null;
		try {
			sess = openSession();
			Connection conn = sess.connection();
			
			// The DAO result is cast to JSONArray; if anything fails, the returned object has no
			// jsonArr key at all.
			JSONArray jsonArr = (JSONArray) this.dirDao.findReport(conn, obj);
			resultObj.put("jsonArr", jsonArr);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(sess);
		}
		return resultObj;
	}
	
	@Override
	public JSONObject deleteBatch(JSONObject obj) throws SQLException
	{		
		JSONObject resultObj = new JSONObject();
		Session sess = null;
		Connection conn = null;
		try {
			sess = openSession();
			conn = sess.connection();
			conn.setAutoCommit(false);
			obj.put("oldName", "");
			// checkReport gets an empty old name here, whereas exportCategories passes the
			// caller's oldName; oldName is also blanked in obj before obj reaches countReport.
			boolean isExist = this.dirDao.checkReport(conn, "", obj.getString("dirName"), obj.getInt("parentId"));
			
			// 目录定位器
			String tier = dirDao.buildReportKey("directoryinfo", obj.getInt("parentId"), obj.getString("parentTier"), conn);
			
			// On success the reply holds dirId (the value countReport returns), the creator, the
			// date, the tier and info success; otherwise it holds only info isExist.
			if (!isExist) {
				obj.put("tier", tier);
				resultObj.put("dirId", this.dirDao.countReport(conn, obj));
				resultObj.put("dirCreated", obj.get("dirCreated"));
				resultObj.put("dirCreateDate", obj.get("dirCreateDate"));
				resultObj.put("info", "success");
				resultObj.put("tier", tier);
			} else {
				resultObj.put("info", "isExist");
			}
			conn.commit();
		} catch (Exception e) {
			// Rollback discards what the DAO wrote in this call; if commit itself failed, keys
			// already filled in stay, but info is overwritten with failer.
			conn.rollback();
			resultObj.put("info", "failer");
			e.printStackTrace();
		}
		closeSession(sess);
		return resultObj;
	}
	
	@Override
	public JSONObject exportCategories(JSONObject obj) throws SQLException
	{
		JSONObject resultObj = new JSONObject();
		Session sess = null;
		Connection conn = null;
		try {
			sess = openSession();
			conn = sess.connection();
			conn.setAutoCommit(false);

			// Unlike deleteBatch, the check uses the caller's oldName, so obj must carry oldName,
			// dirName and parentId.
			boolean isExist = this.dirDao.checkReport(conn, obj.getString("oldName"), obj.getString("dirName"), obj.getInt("parentId"));
			if (!isExist) {
				this.dirDao.saveReport(conn, obj);
				resultObj.put("info", "success");
			} else {
				resultObj.put("info", "isExist");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			resultObj.put("info", "failer");
			e.printStackTrace();
		}
		closeSession(sess);
		return resultObj;
	}
	
	@Override
	public JSONObject deleteByIds(JSONArray dirIdArr) throws SQLException 
	{
		JSONObject resultObj = new JSONObject();
		Session sess = null;
		Connection conn = null;
		try {
			sess = openSession();
			conn = sess.connection();
			conn.setAutoCommit(false);
	
			this.dirDao.updateReport(conn, dirIdArr);
	
			conn.commit();
			// info is set only after commit returns, so success means the update was committed.
			resultObj.put("info", "success");
		} catch (Exception e) {
			conn.rollback();
			resultObj.put("info", "failer");
			e.printStackTrace();
		}
		closeSession(sess);
		return resultObj;
	}

	@Override
	public JSONObject countAll() throws SQLException
	{
		Session sess = null;
		Connection conn = null;
		JSONObject jsonArrObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			sess = openSession();
			conn = sess.connection();
			List<DirectoryNode> list = this.dirDao.listReports(conn);
			
			// Null entries are skipped; if conversion fails midway the reply still has jsonArr,
			// holding the nodes converted so far.
			for (int i = 0; i < list.size(); i++) {
				DirectoryNode dirNode = list.get(i);
				JSONObject dirObj = new JSONObject();
				if (null != dirNode) {
					this.fillDirJson(dirNode, dirObj);
					jsonArr.add(dirObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(sess);
		}
		jsonArrObj.put("jsonArr", jsonArr);
		return jsonArrObj;
	}
	
	/**
	 * Fills dirObj in place and returns it, recursing into children; every node gets a children
	 * array, so a root with two leaf children yields two objects whose own children are empty
	 * arrays.
	 */
	public JSONObject fillDirJson(DirectoryNode dirNode, JSONObject dirObj)
	{
		dirObj.put("dirId", dirNode.getId());
		dirObj.put("dirName", dirNode.getName());
		dirObj.put("dirCreated", dirNode.getCreated());
		dirObj.put("dirCreateDate", dirNode.getCreateDate());
		dirObj.put("description", dirNode.getDescription());
		dirObj.put("parentId", dirNode.getParentId());
		dirObj.put("tier", dirNode.getTier());
		dirObj.put("disk", dirNode.getDisk());
		dirObj.put("service", dirNode.getService());
		JSONArray childrenArr = new JSONArray();
		if (null != dirNode.getChildren() && dirNode.getChildren().size() > 0) {
			for (int j = 0; j < dirNode.getChildren().size(); j++) {
				DirectoryNode dirTempNode = (DirectoryNode) dirNode.getChildren().get(j);
				JSONObject obj = new JSONObject();
				obj = fillDirJson(dirTempNode, obj);
				childrenArr.add(obj);
			}
		}
		dirObj.put("children", childrenArr);
		return dirObj;
	}
	
	/**
	 * Builds a node with only id and name for ReportDao.formatItem and returns its string, or null
	 * if anything fails.
	 */
	public String buildReport(JSONObject obj) throws SQLException
	{
		String dirUrl = null;
		Connection conn = null;
		Session sess = null;
		try {
			sess = openSession();
			conn = sess.connection();
			DirectoryNode dirNode = new DirectoryNode();
			dirNode.setId(obj.getInt("dirId"));
			dirNode.setName(obj.getString("dirName"));
			dirUrl = this.dirDao.formatItem(conn, dirNode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(sess);
		}
		return dirUrl;
	}
	
	@Override
	public JSONObject importCategories(JSONObject obj) throws SQLException
	{
		JSONObject resultObj = new JSONObject();
		Session sess = null;
		Connection conn = null;
		try {
			sess = openSession();
			conn = sess.connection();
			conn.setAutoCommit(false);

			JSONArray jsonArr = obj.getJSONArray("dirIdArr");
			// deleteReport's boolean decides the reply: false gives NotExistFile and true gives
			// ExistFile, and the work is committed in both cases.
			boolean isExist = this.dirDao.deleteReport(conn, jsonArr);
			if (isExist == false) {
				resultObj.put("info", "NotExistFile");
			} else {
				resultObj.put("info", "ExistFile");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			resultObj.put("info", "failer");
			e.printStackTrace();
		}
		closeSession(sess);
		return resultObj;
	}

	protected Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Accepts a null or already closed session, so it can run even when openSession failed.
	 */
	protected void closeSession(Session sess) {
		if (null != sess && sess.isOpen()) {
			sess.close();
		}
	}
	
}
