/*
 * Category list, add, update and delete run over the JDBC connection of a Hibernate session opened
 * per call, with SQL delegated to CategoryDao. Each method opens the session, does its work and
 * closes it in finally. The three write methods turn auto-commit off, run a check and then an
 * action in one transaction, and commit. On any exception they roll back and set info to "failer",
 * so callers read the outcome from the info key.
 */
package com.lormeria.cbod.flex.dm.category.service.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.dm.category.service.CategoryService;
import com.lormeria.cbod.flex.dm.dao.CategoryDao;
import com.lormeria.cbod.flex.dm.model.DirectoryRecord;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 分类服务实现，通过 {@link CategoryDao} 在 Hibernate 会话的 JDBC 连接上操作。
 */
public class CategoryServiceImpl implements CategoryService {

	/**
	 * Resolved once per instance from the ModuleLocator singleton and shared by all four methods.
	 */
	private CategoryDao categoryDao = ModuleLocator.getInstance().getCategoryDao();

	/**
	 * On an exception the error is printed and the returned object has no jsonArr key.
	 */
	public JSONObject listCategories(JSONObject jsonObject) {
		Session session = null;
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			session = getSession();
			Connection conn = session.connection();
			List lists = categoryDao.findAll(conn, null);
			for (int i = 0; i < lists.size(); i++) {
				DirectoryRecord cate = (DirectoryRecord) lists.get(i);
				JSONObject json = new JSONObject();
				json.put("cateId", cate.getId());
				json.put("cateName", cate.getName());
				// Client keys map oddly: cateCreated carries the parent id and cateCreateDate the
				// tier; addCategory reads them back the same way.
				json.put("cateCreated", cate.getParentId());
				json.put("cateCreateDate", cate.getTier());
				jsonArray.add(json);
			}
			jsonObj.put("jsonArr", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(session);
		}
		return jsonObj;
	}

	public JSONObject addCategory(JSONObject jsonObject) throws SQLException {
		JSONObject jsonObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = getSession();
			conn = session.connection();
			// The existence check and the insert then commit or roll back together.
			conn.setAutoCommit(false);
			// A duplicate name gives info "isExist"; nothing is inserted, yet the transaction
			// still commits.
			if (!categoryDao.existsByName(conn, "", jsonObject
					.getString("cateName"))) {
				DirectoryRecord category = new DirectoryRecord();
				category.setName(jsonObject.getString("cateName"));
				category.setParentId(jsonObject.getString("cateCreated"));
				category.setTier(jsonObject.getString("cateCreateDate"));
				category.setDisk(jsonObject.getString("description"));
				jsonObj.put("cateId", categoryDao.insert(conn, category));
				jsonObj.put("cateCreated", jsonObject.get("cateCreated"));
				jsonObj.put("cateCreateDate", jsonObject.get("cateCreateDate"));
				jsonObj.put("info", "success");
			} else {
				jsonObj.put("info", "isExist");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			// Overwrites any "success" set before the failure.
			jsonObj.put("info", "failer");
		} finally {
			closeSession(session);
		}
		return jsonObj;
	}

	public JSONObject updateCategory(JSONObject jsonObject) throws SQLException {
		JSONObject jsonObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Both the previous and the new name go to the check; when it returns true the update
			// is skipped.
			if (!categoryDao.existsByName(conn, jsonObject
					.getString("oldCateName"), jsonObject
					.getString("cateName"))) {
				DirectoryRecord category = new DirectoryRecord();
				// A missing or non-numeric cateId makes getInt throw, which takes the rollback
				// path.
				category.setId(jsonObject.getInt("cateId"));
				category.setName(jsonObject.getString("cateName"));
				// Only id, name and description are set; the parent id and tier are left unset on
				// this record.
				category.setDisk(jsonObject.getString("description"));
				categoryDao.update(conn, category);
				jsonObj.put("info", "success");
			} else {
				jsonObj.put("info", "isExist");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			jsonObj.put("info", "failer");
			e.printStackTrace();
		} finally {
			closeSession(session);
		}
		return jsonObj;
	}

	public JSONObject deleteCategory(JSONObject jsonObject) throws SQLException {
		JSONObject jsonObj = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			session = getSession();
			conn = session.connection();
			// hasDocuments takes an array of ids, so the single id is wrapped in a one-element
			// array.
			JSONArray docIds = new JSONArray();
			docIds.add(Integer.valueOf(jsonObject.getInt("cateId")));
			conn.setAutoCommit(false);
			// Deletion happens only when no documents are found; otherwise info is "ExistFile" and
			// nothing is removed.
			if (!categoryDao.hasDocuments(conn, docIds)) {
				categoryDao.delete(conn, jsonObject.getInt("cateId"));
				jsonObj.put("info", "success");
			} else {
				jsonObj.put("info", "ExistFile");
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			jsonObj.put("info", "failer");
			e.printStackTrace();
		} finally {
			closeSession(session);
		}
		return jsonObj;
	}

	/** 获取 Hibernate Session。 */
	protected Session getSession() {
		return HibernateSessionFactory.getSession();
	}

	/** 关闭仍处于打开状态的 Session；允许传入 null。 */
	protected void closeSession(Session session) {
		// Session is null when getSession failed, and the isOpen check avoids closing a session
		// twice.
		if (session != null && session.isOpen()) {
			session.close();
		}
	}
}
