/*
 * Holds the tree behind the role and user table: an unnamed root, four fixed role nodes, and under
 * each role one node per account loaded from the DAO. A user's roleId is the index of its role
 * node, so valid ids run from 0 to 3 and follow the group combo order in UserFormPanel. Add,
 * remove and update write to the DAO first, then change the tree and fire nodeStructureChanged on
 * the role involved.
 */
package com.ralrivo.tc.roleuser;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.ReportDao;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import com.ralrivo.tc.model.TreeNodeTableModel;

public class RoleUserTreeModel extends TreeNodeTableModel {
	private Vector columnNames = null;
	private MutableTreeNode rootNode = null;
	private RoleNode[] roleNodes = null;
	private ReportDao userDao = DaoFactoryImpl.getInstance().getReportDao();

	public RoleUserTreeModel() {
		super();
		// The session is set before buildTree runs, because loadUsers queries the DAO.
		userDao.setSession(com.hibernate.sessionfactory.HibernateSessionFactory.getSession());
		initColumns();
		buildTree();
	}

	private void buildTree() {
		rootNode = new DefaultMutableTreeNode();
		String[] roleNames = { "系统管理员", "测试经理", "BA", "Viewer" };
		roleNodes = new RoleNode[roleNames.length];
		for (int i = 0; i < roleNames.length; i++) {
			roleNodes[i] = new RoleNode();
			roleNodes[i].setName(roleNames[i]);
			((DefaultMutableTreeNode) rootNode).add(roleNodes[i]);
		}
		
		// 为roleNodes节点添加用户
		loadUsers();
		
		setRoot(rootNode);
	}

	private void initColumns() {
		columnNames = new Vector();
		// 设定列的名称
		String[] colNames = { "用户组", "电子邮箱", "固定电话", "移动电话" };
		for (int i = 0; i < colNames.length; i++) {
			columnNames.add(colNames[i]);
		}
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(int col) {
		return (String) columnNames.get(col);
	}

	public Object getValueAt(Object node, int col) {
		Object value = "";
		// RoleNode extends DefaultMutableTreeNode, so this test must come before the general one;
		// role rows show only their name, in column 0.
		if (node instanceof RoleNode) {
			if (col == 0) {
				value = ((RoleNode) node).getName();
			} else {
				value = "";
			}
			return value;
		}

		// Any other node is treated as a user row: columns 0 to 3 give name, email, phone and
		// mobile, and any other column gives an empty string.
		if (node instanceof DefaultMutableTreeNode) {
			UserAccount2 user = (UserAccount2) ((DefaultMutableTreeNode) node).getUserObject();
			if (col == 0) {
				value = user.getUserName();
			} else if (col == 1) {
				value = user.getEmail();
			} else if (col == 2) {
				value = user.getPhone();
			} else if (col == 3) {
				value = user.getMobile(); // 手机
			}
		} else if (node instanceof DefaultMutableTreeNode) {
			value = "";
		}
		return value;
	}

	public void loadUsers() {
		Vector rp = userDao.listReports();
		for(int i=0;i<rp.size();i++){
			UserAccount2 u = (UserAccount2) rp.get(i);
			// Users whose roleId is outside 0 to 3, for example 4 or -1, are skipped and not
			// shown.
			if(u.getRoleId()>=0 && u.getRoleId()<roleNodes.length){
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(u);
				roleNodes[u.getRoleId()].add(node);
			}
		}
	}

	public void addUser(UserAccount2 user) throws Exception {
		if (user.getRoleId() < 0)
			return;

		
		userDao.addUser(user);
		// load userId
		UserAccount2 u = userDao.authenticate(user.getUserName(), user.getPassword().toCharArray());
		user.setId(u.getId());
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(user);
		roleNodes[user.getRoleId()].add(node);
		this.nodeStructureChanged(roleNodes[user.getRoleId()]);
	}

	public void removeUser(UserAccount2 user) throws Exception {
		if (user == null || user.getRoleId() < 0)
			return;
		userDao.deleteReport(user.getId());
		int index = 0;
		// Scans the role's children for the one whose user id is == to this user's. If none
		// matches, index ends equal to the child count (for example 3 of 3), and nothing is
		// removed.
		Enumeration enu = roleNodes[user.getRoleId()].children();
		while (enu.hasMoreElements()) {
			Object obj = enu.nextElement();
			if (((UserAccount2) ((DefaultMutableTreeNode) obj).getUserObject()).getId() == user.getId()) {
				break;
			}
			index++;
		}
		if (index < roleNodes[user.getRoleId()].getChildCount()) {
			roleNodes[user.getRoleId()].remove(index);
			this.nodeStructureChanged(roleNodes[user.getRoleId()]);
		}
	}

	public void updateUser(UserAccount2 originalUser, UserAccount2 modifiedUser)
			throws Exception {
		if (originalUser == null || modifiedUser == null
				|| originalUser.getRoleId() < 0 || modifiedUser.getRoleId() < 0)
			return;
		userDao.updateUser(modifiedUser);
		// Copies the new values onto the object the tree node already holds, so the existing row
		// shows them without being replaced.
		originalUser.setUserName(modifiedUser.getUserName());
		originalUser.setPassword(modifiedUser.getPassword());
		originalUser.setEmail(modifiedUser.getEmail());
		originalUser.setMobile(modifiedUser.getMobile());
		originalUser.setPhone(modifiedUser.getPhone());

		// On a role change, the old node leaves its role and a new node holding modifiedUser joins
		// the new one; for example, moving from index 1 to 2 updates both role 1 and role 2.
		if (modifiedUser.getRoleId() != originalUser.getRoleId()) {
			int index = 0;
			Enumeration enu = roleNodes[originalUser.getRoleId()].children();
			while (enu.hasMoreElements()) {
				Object obj = enu.nextElement();
				if (((UserAccount2) ((DefaultMutableTreeNode) obj).getUserObject())
						.getId() == originalUser.getId()) {
					break;
				}
				index++;
			}
			if (index < roleNodes[originalUser.getRoleId()].getChildCount()) {
				roleNodes[originalUser.getRoleId()].remove(index);
				this.nodeStructureChanged(roleNodes[originalUser.getRoleId()]);
			}

			originalUser.setRoleId(modifiedUser.getRoleId());
			roleNodes[modifiedUser.getRoleId()].add(new DefaultMutableTreeNode(
					modifiedUser));
			this.nodeStructureChanged(roleNodes[modifiedUser.getRoleId()]);
		} else {
			originalUser.setRoleId(modifiedUser.getRoleId());
			this.nodeStructureChanged(roleNodes[originalUser.getRoleId()]);
		}
	}
}
