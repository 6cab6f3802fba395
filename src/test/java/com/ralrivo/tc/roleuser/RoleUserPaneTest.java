package com.ralrivo.tc.roleuser;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.Test;

/**
 * The role/user tool: its tree table (SwingX 1.6.1) shows the users of sysuser under their roles;
 * a user added through the model gets the id the database gave it, and removing it deletes the row.
 */
public class RoleUserPaneTest {

	/**
	 * Depth-first search for the first JXTreeTable in a component tree; returns null if there is
	 * none.
	 */
	static JXTreeTable treeOf(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JXTreeTable) {
				return (JXTreeTable) k;
			}
			if (k instanceof Container && treeOf((Container) k) != null) {
				return treeOf((Container) k);
			}
		}
		return null;
	}

	/**
	 * Expands every role first, since users under a collapsed role have no row. Returns -1 when no
	 * row holds the email in column 1.
	 */
	static int rowOf(JXTreeTable t, String email) {
		t.expandAll();
		for (int r = 0; r < t.getRowCount(); r++) {
			if (email.equals(t.getValueAt(r, 1))) {
				return r;
			}
		}
		return -1;
	}

	/**
	 * Deletes or counts the sysuser rows of h13b_user. It is used to start clean and to check that
	 * removal reached the database.
	 */
	static int count(boolean delete) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter")) {
			java.sql.PreparedStatement ps = c.prepareStatement(delete ? "DELETE FROM sysuser WHERE username = ?"
					: "SELECT count(*) FROM sysuser WHERE username = ?");
			ps.setString(1, "h13b_user");
			if (delete) {
				return ps.executeUpdate();
			}
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void paneShowsUsersUnderTheirRoles() throws Exception {
		testcenter.harness.AppServer.start();
		// Removes a user left by an earlier failed run, so addUser starts from none.
		count(true);
		RoleUserTreeModel model = (RoleUserTreeModel) treeOf(new RoleUserPane()).getTreeTableModel();
		UserAccount2 u = new UserAccount2();
		u.setRoleId(1);
		u.setUserName("h13b_user");
		u.setPassword("pw");
		u.setEmail("h13b@localhost");
		model.addUser(u);
		// addUser writes the row and sets the id the database gave it on the object.
		assertNotNull(u.getId());

		// a new pane loads it from the database, under the role "测试经理"
		JXTreeTable t = treeOf(new RoleUserPane());
		int row = rowOf(t, "h13b@localhost");
		// A user row always follows its role's row, so it is above 0.
		assertTrue(row > 0);
		assertEquals("测试经理", t.getPathForRow(row).getParentPath().getLastPathComponent().toString());

		// Removal must reach the database: the count drops to 0 and a fresh pane no longer finds
		// the user.
		model.removeUser(u);
		assertEquals(0, count(false));
		assertEquals(-1, rowOf(treeOf(new RoleUserPane()), "h13b@localhost"));
	}

	/** Each user's row names the user in the tree's column, under its role ("BA"). */
	@Test
	public void userRowsShowTheirNames() throws Exception {
		testcenter.harness.AppServer.start();
		RoleUserTreeModel model = (RoleUserTreeModel) treeOf(new RoleUserPane()).getTreeTableModel();
		UserAccount2[] users = new UserAccount2[2];
		String[] names = { "h21_测试员甲", "h21_测试员乙" };
		// Names with non-ASCII text must come back unchanged from the database into the tree
		// column.
		for (int i = 0; i < 2; i++) {
			users[i] = new UserAccount2();
			users[i].setRoleId(2);
			users[i].setUserName(names[i]);
			users[i].setPassword("pw");
			users[i].setEmail("h21_" + i + "@localhost");
			model.addUser(users[i]);
		}
		// Both users are removed even when an assert fails, so later runs start without them.
		try {
			JXTreeTable t = treeOf(new RoleUserPane());
			for (int i = 0; i < 2; i++) {
				int row = rowOf(t, "h21_" + i + "@localhost");
				assertEquals(names[i], t.getValueAt(row, 0));
				assertEquals("BA", t.getPathForRow(row).getParentPath().getLastPathComponent().toString());
			}
		} finally {
			for (UserAccount2 u : users)
				model.removeUser(u);
		}
	}
}
