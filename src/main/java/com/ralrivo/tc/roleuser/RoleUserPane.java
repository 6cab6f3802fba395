/*
 * Splits the screen into a user form on top and a tree table of roles and their users below, both
 * built on one shared RoleUserTreeModel. Picking a user row loads that user into the form; picking
 * a role row or clearing the selection empties it. The dialog helpers read a separately stored
 * selection path: length 2 means root then role, and length 3 means root, role, user.
 */
package com.ralrivo.tc.roleuser;

import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.UserNode;
import com.lormeria.util.DateFormatUtil;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class RoleUserPane extends JSplitPane implements TreeSelectionListener {
	private Component detailComponent = null;
	private TreePath selectedPath = null;
	private JScrollPane treeScroll = null;
	private JXTreeTable treeTable = null;
	private UserFormPanel userPanel = null;
	/**
	 * One model instance is passed to both the form and the tree table, so edits made through the
	 * form show up in the table.
	 */
	private RoleUserTreeModel model = new RoleUserTreeModel();

	public RoleUserPane() {
		super();
		initLayout();
	}

	private JScrollPane getTreeScroll() {
		if (treeScroll == null) {
			treeScroll = new JScrollPane(getTreeTable());
		}
		return treeScroll;
	}

	private UserFormPanel getUserPanel() {
		if (userPanel == null) {
			userPanel = new UserFormPanel(getModel());
		}
		return userPanel;
	}

	private JXTreeTable getTreeTable() {
		if (treeTable == null) {
			treeTable = new JXTreeTable(getModel());
			treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			treeTable.setShowGrid(true);
			treeTable.setShowHorizontalLines(true);
			treeTable.setShowVerticalLines(true);
			// The listener writes to the userPanel field directly; it is already set because
			// initLayout creates the form before the scroll pane that builds this table.
			treeTable.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					if (e.getNewLeadSelectionPath() != null) {
						Object path = e.getNewLeadSelectionPath()
								.getLastPathComponent();
						// Role rows carry no account, so the form is cleared; every other row is
						// assumed to hold a UserAccount2 as its user object.
						if (path instanceof com.ralrivo.tc.roleuser.RoleNode) {
							userPanel.showUser(null);
						} else {
							UserAccount2 u = (UserAccount2) ((DefaultMutableTreeNode) path)
									.getUserObject();
							userPanel.showUser(u);
						}
					} else {
						userPanel.showUser(null);
					}
				}
			});
		}
		return treeTable;
	}

	private RoleUserTreeModel getModel() {
		if (model == null) {
			model = new RoleUserTreeModel();
		}
		return model;
	}

	private void initLayout() {
		this.setSize(427, 367);
		this.setTopComponent(getUserPanel());
		this.setOrientation(JSplitPane.VERTICAL_SPLIT);
		this.setBottomComponent(getTreeScroll());
	}

	public void valueChanged(TreeSelectionEvent e) {
		// Keeps the lead path for the role and user dialogs below; it is null when the selection
		// is cleared.
		selectedPath = e.getNewLeadSelectionPath();
	}

	private void setDetail(Component c) {
		if (detailComponent != null) {
			this.remove(2);
		}
		this.setRightComponent(c);
		this.revalidate();
		this.repaint();
	}

	private void confirmRemoveRole() {
		// Length 2 (root, role) means a role is selected; anything else, including no selection,
		// shows the not-selected error.
		if (selectedPath != null && selectedPath.getPath().length == 2) {
			JOptionPane.showConfirmDialog(this,
					LanguageBundle.translateDefault("RoleUser.ConfirmRemoveRole"),
					LanguageBundle.translateDefault("RoleUser.RemoveRole"),
					JOptionPane.YES_NO_OPTION);
		} else {
			JOptionPane.showConfirmDialog(this,
					LanguageBundle.translateDefault("RoleUser.Error.RoleNotSelected"),
					LanguageBundle.translateDefault("Error"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	}

	private void promptAddUser() {
		if (selectedPath != null && selectedPath.getPath().length == 2) {
			try {
				String userName = JOptionPane
						.showInputDialog(
								this,
								LanguageBundle.translateDefault("RoleUser.UserName"),
								LanguageBundle.translateDefault("RoleUser.NewUser"),
								JOptionPane.PLAIN_MESSAGE);

				// A null result means the input dialog was cancelled.
				if (userName == null)
					return;
				if (userName.trim().equals("")) {
					JOptionPane
							.showConfirmDialog(
									this,
									LanguageBundle.translateDefault("RoleUser.Error.UserNameInvalid"),
									LanguageBundle.translateDefault("Error"),
									JOptionPane.DEFAULT_OPTION);
					return;
				}

				// Names that fail the special-character check are dropped with no message.
				if (!DateFormatUtil.validateNoSpecialChars(userName)) {
					return;
				}
				// With a path of length 2 the last component is a child of the root, and buildTree
				// gives the root only RoleNode children.
				RoleNode r = (RoleNode) selectedPath.getLastPathComponent();

				new UserNode(r, userName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			JOptionPane
					.showConfirmDialog(this,
							LanguageBundle.translateDefault("RoleUser.Error.RoleNotSelected"),
							LanguageBundle.translateDefault("Error"), JOptionPane.DEFAULT_OPTION);
		}
	}

	private void confirmRemoveUser() {
		// Length 3 (root, role, user) means a user row is selected.
		if (selectedPath != null && selectedPath.getPath().length == 3) {
			JOptionPane.showConfirmDialog(this, LanguageBundle.translateDefault("RoleUser.ConfirmRemoveUser"),
					LanguageBundle.translateDefault("RoleUser.RemoveUser"),
					JOptionPane.YES_NO_OPTION);
		} else {
			JOptionPane
					.showConfirmDialog(this,
							LanguageBundle.translateDefault("RoleUser.Error.UserNotSelected"),
							LanguageBundle.translateDefault("Error"),
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE);
		}
	}
}
