/*
 * Writes scene case sets and their dependency lists in a project-specific schema, whose prefix
 * comes from describe(projectId), over one JDBC connection taken from a Hibernate session.
 * addScene and saveScene are the entry points. Each first runs a name check and returns true
 * without writing if the name is taken. Otherwise it inserts or updates the tc_scene_set row,
 * rewrites the tc_scene_set_dep rows, commits once and returns false. The helpers take the
 * caller's connection or Statement and never call commit, so their writes land or roll back
 * together.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.CaseService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Session;

/**
 * 场景用例集dao
 * 
 */
public class SceneSetDaoImpl extends UserScopedDao implements CaseService {
	@Override
	public boolean addScene(ReqScene scene, List dependList,
			String userName, int projectId) throws SQLException {
				
		Session session = null;
		Connection con = null;
		Statement st = null;
		try {
			session = openSession();
			con = session.connection();
			st = con.createStatement();
			
			// 判断用例名是否已存在
			if (existsCaseName(scene.getCaseName(), projectId, scene.getPkId(), st)) {
				return true;
			}
			
			// 增加新的用例
			insertSceneSet(scene, userName, projectId, con);
			
			// 增加用例依赖
			if (dependList != null) {
				insertDependencies(scene.getPkId(), scene.getCaseName(), dependList, projectId, con);
			}
			
			// A single commit comes after all writes. On SQLException the catch rolls back and
			// rethrows, so a failed dependency batch also undoes the inserted case.
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			throw e;
		} finally {
			closeResources(null, st, con, session);			
		}
		return false;
	}
	
	@Override
	public boolean saveScene(ReqScene scene, List dependList, int projectId) 
		throws SQLException {
		Session session = null;
		Connection con = null;
		Statement st = null;
		
		try {
			session = openSession();
			con = session.connection();
			st = con.createStatement();
			
			// 判断其他用例是否已使用该用例名
			if (existsCaseNameOtherThan(scene.getCaseName(), projectId, scene.getPkId(), scene.getSceneSetId(), st)) {
				return true;
			}
			
			// 更新用例
			updateSceneSet(scene, projectId, con);
			
			// 删除用例依赖
			deleteDependencies(scene.getPkId(), scene.getCaseName(), projectId, con);
			
			// 增加用例依赖
			if (dependList != null) {
				insertDependencies(scene.getPkId(), scene.getCaseName(), dependList, projectId, con);
			}
			
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			throw e;
		} finally {
			closeResources(null, st, con, session);
		}
		return false;
	}
	
	/**
	 * Returns true when at least one tc_scene_set row in the project and scene already has
	 * caseName. The Statement is used only for its connection, which prepares a parameterised
	 * query.
	 */
	public boolean existsCaseName(String caseName, int projectId, int pkid, Statement st) throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			ps = st.getConnection().prepareStatement("select CASE_NAME from "
					+ describe(projectId)
					+ ".tc_scene_set where CASE_NAME = ? and project_id = ? and FK_SCENE_ID = ?");
			ps.setString(1, caseName);
			ps.setInt(2, projectId);
			ps.setInt(3, pkid);
			rs = ps.executeQuery();
			if (rs.next()) {
				result = true;
			}
		} finally {
			closeResources(rs, ps, null, null);
		}
		return result;
	}
	
	/**
	 * Looks only at the first row matching caseName in the project and scene, and reports a
	 * conflict if its pk_Id differs from otherSceneId. Example: when editing set 12 named A, a
	 * match on row 12 gives false, a match on row 15 gives true, and no match gives false.
	 */
	public boolean existsCaseNameOtherThan(String caseName, int projectId, 
			int fkSecnId, int otherSceneId, Statement st) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			ps = st.getConnection().prepareStatement("select pk_Id from " 
				+ describe(projectId)
				+ ".tc_scene_set where CASE_NAME = ? and project_id = ? and FK_SCENE_ID = ?");
			ps.setString(1, caseName);
			ps.setInt(2, projectId);
			ps.setInt(3, fkSecnId);
			rs = ps.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) != otherSceneId) {
					result = true;
				}
			}
		} finally {
			closeResources(rs, ps, null, null);
		}
		return result;
	}
	
	public void insertSceneSet(ReqScene scene, String userName, int projectId, 
			Connection con) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// wl_action gives each new case the next position in its scene, so a current max of 4
			// yields 5. With no rows, MAX returns SQL NULL, which getInt reads as 0, so the first
			// case gets 1.
			int wlCase = 0;
			ps = con.prepareStatement("select max(wl_action) from "
					+ describe(projectId)
					+ ".tc_scene_set where project_Id = ? and fk_scene_id = ?", java.sql.Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, projectId);
			ps.setInt(2, scene.getPkId());
			rs = ps.executeQuery();
			if (rs.next()) {
				wlCase = rs.getInt(1);
				wlCase += 1;
			}
			
			ps = con
					.prepareStatement(
							"insert into "
									+ describe(projectId)
									+ ".tc_scene_set (PROJECT_ID,FK_SCENE_ID,CASE_NAME,FK_COM_ID,CASE_TYPE,CASE_ROLE,wl_action,DESCRIPTION,CREATED_USER,CREATED_DATE) values (?,?,?,?,?,?,?,?,?,?)",
							Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, projectId);
			ps.setInt(2, scene.getPkId());
			ps.setString(3, scene.getCaseName());
			ps.setInt(4, scene.getFkComId());
			// CASE_TYPE固定为2
			ps.setInt(5, 2);
			ps.setString(6, scene.getCaseRole());
			ps.setInt(7, wlCase);
			ps.setString(8, scene.getDescription());
			ps.setString(9, userName);
			ps.setString(10, CommonUtils.currentDateTimeString());
			ps.execute();

			// The generated key is written back into scene so that callers can read the new set's
			// id after addScene returns.
			rs = ps.getGeneratedKeys();
			if (rs.next()) {
				scene.setSceneSetId(rs.getInt(1));
			}
		} finally {
			closeResources(rs, ps, null, null);
		}
	}
	
	/**
	 * Changes only the name, component, role and description of the row identified by sceneSetId
	 * and project. Scene, type, wl_action and creator fields keep their inserted values.
	 */
	public void updateSceneSet(ReqScene scene, int projectId,
			Connection con) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con
					.prepareStatement("update " + describe(projectId)
							+ ".tc_scene_set set case_name = ?,FK_COM_ID=?,case_role=?,DESCRIPTION=? where pk_id=? and project_id=?");
			ps.setString(1, scene.getCaseName());
			ps.setInt(2, scene.getFkComId());
			ps.setString(3, scene.getCaseRole());
			ps.setString(4, scene.getDescription());
			ps.setInt(5, scene.getSceneSetId());
			ps.setInt(6, projectId);
			ps.execute();
		} finally {
			closeResources(rs, ps, null, null);
		}
	}
	
	public void insertDependencies(int fkSceneId, String caseName, List dependList, 
			int projectId, Connection con) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The insert lists no columns, so the bound values must follow tc_scene_set_dep's
			// column order: project, scene, case name, dependency.
			ps = con.prepareStatement("insert into " + describe(projectId)
					+ ".tc_scene_set_dep values (?,?,?,?)");
			// dependList is read as a list of strings, and any other element type fails with
			// ClassCastException. All rows go in one batch, so an empty list sends an empty batch.
			for (String depend : (List<String>) dependList) {
				ps.setInt(1, projectId);
				ps.setInt(2, fkSceneId);
				ps.setString(3, caseName);
				ps.setString(4, depend);
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			closeResources(rs, ps, null, null);
		}
	}
	
	public void deleteDependencies(int fkSceneId, String caseName, int projectId,
			Connection con) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement("delete from " + describe(projectId)
					+ ".tc_scene_set_dep where (case_name=? or depend=?) and project_id=? and fk_scene_id =?");
			ps.setString(1, caseName);
			ps.setString(2, caseName);
			ps.setInt(3, projectId);
			ps.setInt(4, fkSceneId);
			ps.execute();
		} finally {
			closeResources(rs, ps, null, null);
		}
	}
}
