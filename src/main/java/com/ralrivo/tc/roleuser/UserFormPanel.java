/*
 * Edits one account at a time for the role and user table. showUser either fills six inputs from
 * an account or clears them, and switches the buttons between add mode (only add enabled) and edit
 * mode (modify and delete enabled). Each button reads the inputs into a fresh UserAccount2 with
 * readForm and hands it to the shared RoleUserTreeModel, which stores it through the DAO and
 * updates the tree. currentUser is the account that removeUser deletes and modifyUser overwrites.
 * Exceptions from the model are printed and shown in a dialog with their message.
 */
package com.ralrivo.tc.roleuser;

import com.ralrivo.tc.lang.LanguageBundle;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UserFormPanel extends JPanel {
	private JLabel groupLabel = null;
	private JLabel nameLabel = null;
	private JLabel passwordLabel = null;
	private JLabel emailLabel = null;
	private JLabel phoneLabel = null;
	private JLabel mobileLabel = null;
	private JComboBox groupCombo = null;
	private JTextField nameField = null;
	private JPasswordField passwordField = null;
	private JTextField emailField = null;
	private JTextField phoneField = null;
	private JTextField mobileField = null;
	private JPanel buttonPanel = null;
	private JButton addButton = null;
	private JButton modifyButton = null;
	private JButton deleteButton = null;
	/**
	 * The account shown in the form, or null after clearing. It is the same object the tree node
	 * holds, so updateUser changes it in place.
	 */
	private UserAccount2 currentUser = null;
	/**
	 * Shared with the tree table in RoleUserPane, so changes made here appear there.
	 */
	private RoleUserTreeModel model = null;
	
	/**
	 * The three actions only forward to the public addUser, modifyUser and removeUser, so the
	 * buttons and direct calls follow one path.
	 */
	private Action addAction = new AbstractAction("添加") {
		public void actionPerformed(ActionEvent e) {
			addUser();
		}
	};
	private Action modifyAction = new AbstractAction("修改") {
		public void actionPerformed(ActionEvent e){
			modifyUser();
		}
	};
	private Action deleteAction = new AbstractAction("删除") {
		public void actionPerformed(ActionEvent e) {
			removeUser();
		}
	};

	public UserFormPanel(RoleUserTreeModel model) {
		super();
		this.model = model;
		initComponents();
	}

	/**
	 * Lays out a four-column grid with two label and input pairs per row: row 0 is group and name,
	 * row 1 is password and email, row 2 is phone and mobile, and row 3 holds the buttons across
	 * all four columns. Inputs stretch with weightx 1, while labels stay right-aligned.
	 */
	private void initComponents() {
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.weightx = 1.0D;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.anchor = GridBagConstraints.EAST;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.gridx = 3;
		gridBagConstraints4.weightx = 1.0D;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridy = 1;
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.anchor = GridBagConstraints.EAST;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.gridy = 1;
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.weightx = 1.0D;
		gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridy = 1;
		gridBagConstraints7.gridx = 2;
		gridBagConstraints7.anchor = GridBagConstraints.EAST;
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.fill = GridBagConstraints.BOTH;
		gridBagConstraints8.gridy = 1;
		gridBagConstraints8.gridx = 3;
		gridBagConstraints8.weightx = 1.0D;
		gridBagConstraints8.insets = new Insets(2, 2, 2, 2);
		gridBagConstraints8.gridwidth = 1;
		gridBagConstraints8.anchor = GridBagConstraints.WEST;
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridy = 2;
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.anchor = GridBagConstraints.EAST;
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.fill = GridBagConstraints.BOTH;
		gridBagConstraints10.gridy = 2;
		gridBagConstraints10.gridx = 1;
		gridBagConstraints10.weightx = 1.0D;
		gridBagConstraints10.insets = new Insets(2, 2, 2, 2);
		gridBagConstraints10.anchor = GridBagConstraints.WEST;
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridy = 2;
		gridBagConstraints11.gridx = 2;
		gridBagConstraints11.anchor = GridBagConstraints.EAST;
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridy = 2;
		gridBagConstraints12.gridx = 3;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridy = 3;
		gridBagConstraints13.gridx = 0;
		gridBagConstraints13.gridwidth = 4;
		groupLabel = new JLabel();
		groupLabel.setText("用户组：");
		nameLabel = new JLabel();
		nameLabel.setText("姓名：");
		passwordLabel = new JLabel();
		passwordLabel.setText("密码：");
		emailLabel = new JLabel();
		emailLabel.setText("电子邮箱：");
		phoneLabel = new JLabel();
		phoneLabel.setText("固定电话：");
		mobileLabel = new JLabel();
		mobileLabel.setText("移动电话：");
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.setLayout(new GridBagLayout());
		this.add(groupLabel, gridBagConstraints1);
		this.add(getGroupCombo(), gridBagConstraints2);
		this.add(nameLabel, gridBagConstraints3);
		this.add(getNameField(), gridBagConstraints4);
		this.add(passwordLabel, gridBagConstraints5);
		this.add(getPasswordField(), gridBagConstraints6);
		this.add(emailLabel, gridBagConstraints7);
		this.add(getEmailField(), gridBagConstraints8);
		this.add(phoneLabel, gridBagConstraints9);
		this.add(getPhoneField(), gridBagConstraints10);
		this.add(mobileLabel, gridBagConstraints11);
		this.add(getMobileField(), gridBagConstraints12);
		this.add(getButtonPanel(), gridBagConstraints13);
		// Starts with no group chosen, so a new account needs one picked.
		getGroupCombo().setSelectedIndex(-1);
	}

	private JComboBox getGroupCombo() {
		if (groupCombo == null) {
			// This order must match the role names in RoleUserTreeModel.buildTree, because the
			// selected index is used as roleId in both directions.
			groupCombo = new JComboBox(new String[] { "系统管理员", "测试经理", "BA",
					"Viewer" });
		}
		return groupCombo;
	}

	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
		}
		return passwordField;
	}

	private JTextField getEmailField() {
		if (emailField == null) {
			emailField = new JTextField();
		}
		return emailField;
	}

	private JTextField getMobileField() {
		if (mobileField == null) {
			mobileField = new JTextField();
		}
		return mobileField;
	}

	private JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField();
		}
		return nameField;
	}

	private JTextField getPhoneField() {
		if (phoneField == null) {
			phoneField = new JTextField();
		}
		return phoneField;
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			FlowLayout f = new FlowLayout();
			f.setHgap(40);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(f);
			buttonPanel.add(getAddButton(), null);
			buttonPanel.add(getModifyButton(), null);
			buttonPanel.add(getDeleteButton(), null);
		}
		return buttonPanel;
	}

	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton(addAction);
		}
		return addButton;
	}

	private JButton getModifyButton() {
		if (modifyButton == null) {
			modifyButton = new JButton(modifyAction);
		}
		return modifyButton;
	}

	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton(deleteAction);
		}
		return deleteButton;
	}

	/**
	 * Relies on initComponents having created every input; the combo throws
	 * IllegalArgumentException for a roleId below -1 or above 3.
	 */
	public void showUser(UserAccount2 user) {
		currentUser = user;
		if (user != null) {
			// 显示用户信息
			groupCombo.setSelectedIndex(user.getRoleId());
			nameField.setText(user.getUserName());
			// The stored password is put back into the field, so saving with modify keeps it
			// unless it is edited.
			passwordField.setText(user.getPassword());
			emailField.setText(user.getEmail());
			phoneField.setText(user.getPhone());
			mobileField.setText(user.getMobile());
			setEditMode();
		} else {
			// 清空
			groupCombo.setSelectedIndex(-1);
			nameField.setText("");
			passwordField.setText("");
			emailField.setText("");
			phoneField.setText("");
			mobileField.setText("");
			setAddMode();
		}
	}

	public UserAccount2 readForm() {
		UserAccount2 user = new UserAccount2();
		// With no selection this gives -1, which makes model.addUser skip the account.
		user.setRoleId(groupCombo.getSelectedIndex());
		user.setUserName(nameField.getText());
		// The id stays unset here; modifyUser copies it in, and addUser gets it through the model.
		user.setPassword(new String(passwordField.getPassword()));
		user.setEmail(emailField.getText());
		user.setPhone(phoneField.getText());
		user.setMobile(mobileField.getText());
		return user;
	}

	public void addUser() {
		try {
			UserAccount2 user = readForm();
			// Only the user name is checked; an empty password or empty contact fields pass
			// through.
			if (user.getUserName() == null
					|| user.getUserName().trim().equals("")) {
				JOptionPane.showConfirmDialog(this, LanguageBundle
								.translateDefault("SysUser.Error.AddUser")
								+ ": " + "请输入用户名", LanguageBundle
								.translateDefault("Error"),
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				return;
			}
			model.addUser(user);
			// currentUser now refers to the added account, though the buttons stay in add mode.
			currentUser = user;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showConfirmDialog(this,
					LanguageBundle.translateDefault("SysUser.Error.AddUser") + ": "
							+ e.getMessage(),
					LanguageBundle.translateDefault("Error"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	}

	public void removeUser() {
		try {
			UserAccount2 user = currentUser;
			// OK_OPTION and YES_OPTION are both 0 in JOptionPane, so choosing Yes confirms the
			// delete.
			if (JOptionPane.showConfirmDialog(this, LanguageBundle
					.translateDefault("TestSet.Warn.ConfirmRemoveSysUser"),
					LanguageBundle.translateDefault("Warning"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
				// With no currentUser, the model returns early and only the form is cleared.
				model.removeUser(user);
				showUser(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showConfirmDialog(this,
					LanguageBundle.translateDefault("SysUser.Error.RemoveUser")
							+ ": " + e.getMessage(),
					LanguageBundle.translateDefault("Error"),
					JOptionPane.DEFAULT_OPTION);
		}
	}

	public void modifyUser() {
		try {
			// Without a shown account the call does nothing and shows no message.
			if (currentUser == null)
				return;
			UserAccount2 user = readForm();
			// Copying the id makes the DAO update target the same record as the account being
			// shown.
			user.setId(currentUser.getId());
			model.updateUser(currentUser, user);
			// The form is cleared after the update, so nothing is shown and add mode is back on.
			showUser(null);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showConfirmDialog(this,
					LanguageBundle.translateDefault("SysUser.Error.ModifyUser")
							+ ": " + e.getMessage(),
					LanguageBundle.translateDefault("Error"),
					JOptionPane.DEFAULT_OPTION);
		}
	}

	/**
	 * Add mode: only add is enabled, since no account is shown to modify or delete.
	 */
	public void setAddMode() {
		getAddButton().setEnabled(true);
		getModifyButton().setEnabled(false);
		getDeleteButton().setEnabled(false);
	}

	/**
	 * Edit mode: add is off, while modify and delete act on currentUser.
	 */
	public void setEditMode() {
		getAddButton().setEnabled(false);
		getModifyButton().setEnabled(true);
		getDeleteButton().setEnabled(true);
	}
}
