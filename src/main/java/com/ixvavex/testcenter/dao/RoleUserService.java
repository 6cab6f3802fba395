/*
 * Connects role and user nodes to test-case relations by passing the JDBC connection of a
 * Hibernate session into shared DAOs obtained from two factories. Each public method opens a
 * session through the inherited openSession, hands its connection to one or more DAO calls and
 * closes both in closeResources. The one exception is moveRoleNode, which uses the caller's
 * connection. Methods that write switch auto-commit off, so several DAO steps commit or roll back
 * together. listRoleUserArray turns role nodes and their user children into a JSON tree. It uses
 * an id format that the same method later reads back as rootName.
 */
package com.ixvavex.testcenter.dao;

import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestManageService;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.RoleNode;
import com.ralrivo.tc.model.UserNode;
import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 角色用户关联管理
 * 
 */
public class RoleUserService extends UserScopedDao implements
		com.ixvavex.testcenter.service.RoleUserService {

	/**
	 * DAO references are taken once per instance from their factory singletons and are shared by
	 * all of its methods.
	 */
	private final TestManageService roleDao = DaoFactoryImpl.getInstance()
			.getTestManageService();
	private final CaseRelation treeDao = DaoFactoryImpl.getInstance()
			.getCaseRelation();
	private final com.lormeria.cbod.flex.api.DataPortDao resourceDao = com.lormeria.cbod.flex.factory.DataServices
			.getInstance().getAttachmentDao();
	private final com.lormeria.cbod.flex.api.CaseService2 roleTreeDao = com.lormeria.cbod.flex.factory.DataServices
			.getInstance().getAccountDao();

	/*
	 * 保存角色用户关系记录
	 */
	public void saveRoleUser(String adpName, String adpOwner,
			String hostAddress, String label, String caseType, String userId)
			throws Exception {
		Session sess = this.openSession();
		Connection conn = null;
		try {
			conn = sess.connection();
			// With auto-commit off, whatever saveRun writes is kept only by the commit below, and
			// is undone by the rollback if saveRun throws.
			conn.setAutoCommit(false);
			roleDao.saveRun(adpName , 
					adpOwner, hostAddress, label , caseType, conn,userId);
			conn.commit();

		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(conn,sess);
		}

	}

	/*
	 * 判断重复标记
	 */
	public boolean createRoleUser(String adpName, String adpOwner,
			String hostAddress, String label, String caseType) {
		Session sess = this.openSession();
		Connection conn = null;
		boolean createFlag = false;
		try {
			conn = sess.connection();
			conn.setAutoCommit(false);
			// false is returned both when matchCase returns false and when it throws. In the
			// second case the work is rolled back and the error is only printed.
			createFlag = roleDao.matchCase(adpName, adpOwner,
					hostAddress, label,
					conn, caseType);
			conn.commit();

		} catch (Exception e) {
			createFlag = false;
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeResources(conn,sess);
		}
		return createFlag;

	}

	/*
	 * 过滤
	 */
	public Vector filterRoleUsers(String rootName, Vector relationSet,
			String userId) {
		Vector relations = new Vector();
		Session sess = this.openSession();
		Connection conn = sess.connection();

		// relationSet is not passed on, and filterTestPlans receives null as its first argument.
		relations = treeDao.filterTestPlans(null, rootName, conn,
				userId);

		closeResources(conn,sess);
		return relations;
	}

	/*
	 * 加载角色树
	 */
	public Vector toRoleUserVector(Object rolenode) {
		Object tree = null;
		Session sess = this.openSession();
		Connection conn = sess.connection();

		tree = roleTreeDao.loadRoleTree(conn, rolenode);

		closeResources(conn,sess);
		// The cast assumes loadRoleTree returns a Vector, and any other type throws
		// ClassCastException.
		return (Vector) tree;
	}

	/*
	 * 角色用户转换成树结构
	 */
	public JSONArray listRoleUserArray(String rootName, String adpName,
			String userId) {

		JSONArray array = new JSONArray();

		/**
		 * 访问数据库
		 */
		Session sess = this.openSession();
		Connection conn = sess.connection();
		// Unless it is "*", rootName must contain ';', because only the text before the first ';'
		// is kept. For example, "QA;desc;icon;url;perm;3" becomes "QA". Without a ';', indexOf
		// returns -1 and substring throws.
		if (!"*".equals(rootName)) {
			rootName = rootName.substring(0, rootName.indexOf(";"));
		}
		Vector reports = resourceDao.loadRoleNodes(conn, adpName, userId);
		
		// name is only ever null here, so every role node creates a new parent entry and the skip
		// at the name check below is never taken.
		String name = null ;
		// There are three modes. A non-empty adpName, including null, makes each role a non-leaf
		// node with its users as leaf children. An empty adpName with rootName "*" lists the roles
		// only. Otherwise the users of the single role named rootName are listed as top-level
		// leaves.
		for (RoleNode roleNode : (Vector<RoleNode>) reports) {
			if (!"".equals(adpName)) {
				List someList = null;
				if (name == null || !name.equals(roleNode.getName())) {
					JSONObject obj = new JSONObject();
					// The id joins name, description, iconName, url, permissions and childCount
					// with ';'. When such an id is sent back as rootName, the cut above reduces it
					// to the role name.
					obj.put(
							"id",
							String.valueOf(roleNode.getName()).concat(";")
									+ roleNode.getDescription()
									+ ";"
									+ roleNode.getIconName()
									+ ";"
									+ roleNode.getUrl()
									+ ";"
									+ roleNode.getPermissions()
									+ ";"
									+ roleNode.getChildCount());
					obj.put("text", roleNode.getName());
					obj.put("leaf", false);
					// A fresh children list is attached to each parent object before that role's
					// users are added to it.
					someList = new ArrayList();
					obj.put("children", someList);

					array.add(obj);
				}

				Enumeration enu = roleNode.children();
				while (enu.hasMoreElements()) {
					Map group = new HashMap();
					UserNode userItem = (UserNode) enu.nextElement();
					// A user leaf's id is "roleName;userName", so it carries the parent role with
					// it.
					group.put(
							"id",
							String.valueOf(userItem.getRole().getName()).concat(
									";")
									+ userItem.getName());
					group.put("text", userItem.getName());
					group.put("leaf", true);

					someList.add(group);
				}
			} else {
				if ("*".equals(rootName)) {
					if (name != null && name.equals(roleNode.getName())) {
						continue;
					}
					Map<String, Object> item = new HashMap<String, Object>();
					item.put(
							"id",
							String.valueOf(roleNode.getName()).concat(";")
									+ roleNode.getDescription()
									+ ";"
									+ roleNode.getIconName()
									+ ";"
									+ roleNode.getUrl()
									+ ";"
									+ roleNode.getPermissions()
									+ ";"
									+ roleNode.getChildCount());
					item.put("text", roleNode.getName());
					item.put("leaf", false);
					array.add(item);
				} else {
					if (rootName.equals(roleNode.getName())) {
						Enumeration enu = roleNode.children();
						while (enu.hasMoreElements()) {
							Map<String, Object> item = new HashMap<String, Object>();
							UserNode userItem = (UserNode) enu.nextElement();
							item.put(
									"id",
									String.valueOf(
											userItem.getRole().getName()).concat(
											";")
											+ userItem.getName());
							item.put("text", userItem.getName());
							item.put("leaf", true);

							array.add(item);
						}
						// The loop stops after the first role whose name matches, so later roles
						// with the same name are not read.
						break;
					}
				}
			}

		}

		closeResources(conn,sess);
		return array;
	}

	/*
	 * 找到包含此计划的用例节点
	 */
	public Vector listRoleUsersByName(String rootName, String userName,
			String userId) throws Exception {
		Vector runNames = null;
		Object task = null;

		Session sess = this.openSession();
		// Closes the first session before opening a second one in its place.
		sess.close();
		sess = this.openSession();
		Connection conn = sess.connection();

		// The DAO reads on a connection that is neither committed nor rolled back here, and any
		// exception reaches the caller.
		runNames = treeDao.loadRunnerIds(rootName, userName,
				conn, userId);

		closeResources(conn,sess);
		return runNames;
	}

	/**
	 * 根据角色及用户获取选择的用例关系集合
	 * 
	 * @param node
	 * @param userId
	 * @return caseNames Vector
	 * @throws Exception
	 */
	public Vector listRoleUsersByProject(UserNode node, String userId)
			throws Exception {
		Vector caseNames = null;
		Object task = null;

		Session sess = this.openSession();
		Connection conn = sess.connection();

		caseNames = roleDao.loadSetCaseIds(
				node, conn, userId);

		closeResources(conn,sess);
		return caseNames;
	}

	/*
	 * 找到包含此计划的用例节点
	 */
	public Vector listRoleUsersForNode(UserNode node, String userId)
			throws Exception {
		Vector runNames = null;
		Object task = null;

		Session sess = this.openSession();
		Connection conn = sess.connection();
		runNames = roleDao.loadSetRunsWith(node, conn, userId);

		closeResources(conn,sess);
		return runNames;
	}

	/*
	 * 查看此规则是否还有其它关系
	 */
	public boolean hasRoleUser(String ruleName, String propName, String userId)
			throws SQLException {
		int result = 0;
		boolean v = false;
		Session sess = this.openSession();
		Connection conn = null;

		try {
			conn = sess.connection();
			// false is returned both for a negative countSteps result and for any failure.
			// Auto-commit is not switched off here, so the commit runs in whatever mode the
			// connection already has.
			v = roleDao.countSteps(ruleName, 
					propName, conn, userId);

			conn.commit();
		} catch (Exception e) {
			v = false;
			conn.rollback();
			e.printStackTrace();

		} finally {
			closeResources(conn,sess);
		}
		return v;
	}

	// 更新一对多关系记录
	public Boolean compareRoleUsers(RoleUserBean vi, RoleUserBean oldVi,
			String userId) throws SQLException {
		Session sess = this.openSession();
		Connection conn = null;
		boolean scenFlag = false;
		String oldRole = "";
		try {
			conn = sess.connection();
			conn.setAutoCommit(false);

			// When the role changes, isCaseIn checks old against new, the case roles are renamed,
			// and oldVi is updated in place. The two checks that follow then use the new name. For
			// example, going from "A" to "B" calls isCaseIn("A","B"), renameCaseRole("B","A"), and
			// then isLinked and isStepPresent with "B".
			if (!vi.getRole().equals(oldVi.getRole())) {
				scenFlag = isCaseIn(oldVi.getRole(), 
						vi.getRole(), conn, userId);

				oldRole = oldVi.getRole();
				oldVi.setRole(vi.getRole());

				treeDao.renameCaseRole(vi.getRole(), 
						oldRole, conn, userId);
			}
			scenFlag = isLinked(oldVi.getRole(), vi.getEnterName(),
					vi.getEnterTable(), conn, userId);
			// Only this last check decides the return value, because it overwrites the results of
			// isCaseIn and isLinked.
			scenFlag = isStepPresent(oldVi.getRole(), vi.getOutName(), vi
					.getOutTable(), conn, userId);

			conn.commit();
		} catch (Exception e) {
			// The update is rolled back and the failure passed on to the caller.
			conn.rollback();
			throw new SQLException(e);
		} finally {
			closeResources(conn,sess);
		}

		return scenFlag;
	}

	// 更新规则名称
	public void moveRoleNode(String oldName, String newName, Connection conn,
			String userId) throws Exception {
		// This method runs on the caller's connection and neither commits nor closes it, so the
		// caller owns the transaction.
		treeDao.updateCaseRole(oldName, newName, conn, userId);

	}

	/**
	 * isLinked, isStepPresent and isCaseIn only pass the caller's open connection through to the
	 * DAO, so they run inside the transaction that compareRoleUsers controls.
	 */
	private boolean isLinked(String ruleName, String relName, String relType,
			Connection conn, String userId) throws SQLException {
		boolean v = false;
		v = roleDao.existsLinked(ruleName, relName, relType,
				conn, userId);

		return v;
	}

	private boolean isStepPresent(String ruleName, String relName,
			String relType, Connection conn, String userId) throws SQLException {

		boolean v = false;
		v = roleDao.existsStep(ruleName, relName, relType,
				conn, userId);

		return v;
	}

	private boolean isCaseIn(String rules, String sets, Connection conn,
			String userId) {

		boolean v = false;
		v = roleDao.existsCaseIn(rules, sets, conn, userId);

		return v;
	}

	/*
	 * 删除此角色组中的用户
	 */
	public void assignRoleUser(String ruleName, String relObject,
			String propName, String userId) throws SQLException {
		Session sess = this.openSession();
		Connection conn = null;

		try {
			conn = sess.connection();
			conn.setAutoCommit(false);
			// userId must be a decimal integer string. Otherwise parseInt throws, the removal is
			// rolled back, and the error is passed on to the caller.
			roleDao.setRoleLimit(Integer
					.parseInt(userId));
			// removeCase receives ruleName, relObject and propName in that order. This order
			// differs from the one used in the parameter list.
			roleDao.removeCase(ruleName, relObject,
					propName, conn, userId);

			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			throw new SQLException(e);
		} finally {
			closeResources(conn,sess);
		}
	}

	/*
	 * 校验关系对象与配置文件的一致性
	 */
	public boolean checkRoleUser(String scriptName, String dataName,
			String userId) {
		boolean v = false;
		Session sess = this.openSession();
		Connection conn = sess.connection();
		// userId must be a decimal integer string. Here the parse is outside any try, so a
		// NumberFormatException goes straight to the caller.
		roleDao.setRoleLimit(Integer.parseInt(userId));
		v = roleDao.existsRunCase(scriptName, dataName,
				conn, userId);

		closeResources(conn,sess);
		return v;
	}

	/*
	 * 判断删除此条关系的记录子系统是否还有其它关系
	 */

	public boolean removeRoleUser(String ruleName, String propName,
			String relObject, String userId) {
		boolean v = false;
		Session sess = this.openSession();
		Connection conn = sess.connection();
		// The result is existsBinding's answer, read on a connection that this method neither
		// commits nor rolls back.
		v = roleDao.existsBinding(ruleName, propName, relObject,
				conn, userId);

		closeResources(conn,sess);
		return v;
	}

	/* 确定有相同属性规则的个数,确定相同规则的属性值是否存在 */
	public boolean existsRoleUser(String ruleName, String userName)
			throws SQLException {
		boolean exists = false;
		Session sess = this.openSession();
		Connection conn = null;

		try {
			conn = sess.connection();
			conn.setAutoCommit(false);
			// userName is passed in the position where other methods pass userId. Any failure is
			// rolled back silently and returns false.
			exists = roleDao.countCases(ruleName, conn, userName);

			conn.commit();
		} catch (Exception e) {
			conn.rollback();

		} finally {
			closeResources(conn,sess);
		}
		return exists;
	}

	/*
	 * 找到父亲节点是规则模板，孩子节点是组名或用例名的所有对象
	 */
	public Vector listRoleUsersByPage(String ruleName, String userName,
			int pageNum, String userId) throws Exception {
		Vector runNames = null;
		Object task = null;
		RoleNode role = new RoleNode();
		role.setName(ruleName);

		UserNode roleNode = new UserNode(role, userName);

		Connection conn = null;
		Session sess = this.openSession();
		try {
			conn = sess.connection();

			// A pageNum of 0 loads the case ids for the role and user pair. Any other value loads
			// the runs instead. There is no catch, so DAO errors reach the caller after the
			// resources are closed.
			if (pageNum == 0) {
				runNames = roleDao.loadSetCaseIds(roleNode,
						conn, userId);
			} else {
				runNames = roleDao.loadSetRunsWith(roleNode,
						conn, userId);
			}
		} finally {
			closeResources(conn,sess);
		}
		return runNames;
	}

	/*
	 * 修改角色名称，用户名称，同时修改关系中的相关数据，同时更新角色用户关联列表
	 */
	public void syncRoleUsers(String ruleName, String relObject,
			String oldUserName, Vector caseSet, Vector groupNames, int pageNum,
			String userId) throws Exception {
		Connection conn = null;
		Session sess = this.openSession();
		RoleNode roleName = new RoleNode();
		roleName.setName(ruleName);
		UserNode role = new UserNode(roleName,
				relObject);
		UserNode oldRole = new UserNode(roleName, oldUserName);

		try {
			conn = sess.connection();
			conn.setAutoCommit(false);
			// When the user name has changed, the old relation is removed first. Case and group
			// bindings are then written under the new name, and all three steps commit or roll
			// back together.
			if (!relObject.equals(oldUserName)) {
				// 修改关系名称，相同角色则修改关联对象名称
				roleDao.removeCase(ruleName, oldUserName,
						relObject, conn, userId);
			}
			// 更新计划用例关联
			roleDao.bindSetCasesWith(role, caseSet, conn, userId);
			// 更新组名关联
			roleDao.saveSetCasesWith(role, groupNames, conn, userId);

			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn,sess);
		}
	}

	/* 统计计划用例对应的组名,用例名称或步骤 */
	public int countRoleUsers(String caseName, String userId)
			throws SQLException {
		Connection conn = null;

		Session sess = this.openSession();

		int result = 0;
		try {
			conn = sess.connection();
			// Any failure is rolled back and 0 is returned, so a count of 0 can also mean that the
			// lookup failed.
			result = roleDao.countRuns(caseName, conn, userId);
		} catch (Exception e) {
			conn.rollback();

		} finally {
			closeResources(conn,sess);
		}
		return result;
	}

	// 关闭数据库连接
	private void closeResources(Connection conn, Session sess) {
		// This is the same closing order as in OrderDao: the connection first, then the session. A
		// connection close failure is only printed.
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (sess != null) {
			sess.close();
		}
	}
}
