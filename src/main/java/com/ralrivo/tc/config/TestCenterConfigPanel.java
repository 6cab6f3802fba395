/*
 * Builds a three-tab Swing editor over the static TestCenterState: one tab lists runners in a
 * table and edits them through text fields, one edits four numeric run settings, and one starts or
 * stops the registration service and sets its auto-start flag. Most widgets are built lazily by
 * getters that cache them in fields, and initialize() builds the whole tree by creating the three
 * panels in tab order. A table click copies a row into the edit fields and into selectedId, which
 * the update and delete buttons then parse. After each add, update or delete, the table is rebuilt
 * from TestCenterState.getRunners(). The status tab reads service state while it is built, so an
 * auto-start set off by the checkbox getter runs before the status label and buttons take their
 * first state.
 */
package com.ralrivo.tc.config;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableModel;

import com.ralrivo.tc.lang.LanguageBundle;

/**
 * Tabbed configuration panel whose widgets write straight through to TestCenterState; it keeps no
 * copy of the settings beyond what the text fields show.
 */
public class TestCenterConfigPanel extends JTabbedPane {

	private JPanel testerPanel = null;
	private JLabel idLabel = null;
	private JTextField idField = null;
	private JLabel paramLabel = null;
	private JTextField paramField = null;
	private JLabel scriptLabel = null;
	private JTextField scriptField = null;
	private JButton browseButton = null;
	private JLabel descLabel = null;
	private JTextField descField = null;
	private JPanel runParamsPanel = null;
	private JLabel idleTimeLabel = null;
	private JTextField idleTimeField = null;
	private JLabel maxComponentsLabel = null;
	private JTextField maxComponentsField = null;
	private JLabel maxUsersLabel = null;
	private JTextField maxUsersField = null;
	private JLabel processorCountLabel = null;
	private JTextField processorCountField = null;
	private JButton changeButton = null;
	private JButton cancelButton = null;
	private JPanel statusPanel = null;
	private JLabel statusTitleLabel = null;
	private JButton startButton = null;
	private JButton stopButton = null;
	private JCheckBox autoStartCheckBox = null;
	private JLabel autoStartLabel = null;
	private JScrollPane tableScrollPane = null;
	private JTable emptyTable = null;
	private JScrollPane testerTableScrollPane = null;
	private JButton updateButton = null;
	private JLabel statusLabel = null;
	private JButton deleteButton = null;
	private JTable testerTable = null;
	/**
	 * Id of the runner last clicked in the table, kept as the table's string text; the update and
	 * delete handlers parse it as the id of the runner to replace or remove.
	 */
	private String selectedId = "";
	private JButton addButton = null;
	/**
	 * This is the default constructor
	 */
	public TestCenterConfigPanel() {
		super();
		// Field initializers such as ancestorListener have already run once super() returns, so
		// initialize() can register that listener without seeing null.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setSize(new Dimension(641, 389));
		// The three panels are built in this order, so the status tab, and any auto-start it
		// triggers, is set up last.
		this.addTab("测试器管理", this.getTesterPanel());
		this.addTab("运行参数", this.getRunParamsPanel());
		this.addTab("Agent注册服务", this.getStatusPanel());
	}

	/**
	 * This method initializes testerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getTesterPanel() {
		// Grid rows on this tab: 0 holds the ID and parameter label/field pairs across columns 0
		// to 3, 1 the script field and browse button, 2 the description field spanning three
		// columns, 3 the add, update and delete buttons, and 4 the table.
		if (testerPanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.gridy = 3;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.gridy = 3;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 3;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints7.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints7.gridy = 3;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 3;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 3;
			// Only the constraints actually passed to add() below affect the layout; of those, the
			// table's gridBagConstraints21 is the only one with weighty, so the table takes all
			// spare vertical space.
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.gridwidth = 4;
			gridBagConstraints3.gridx = 0;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.BOTH;
			gridBagConstraints21.gridy = 4;
			gridBagConstraints21.weightx = 1.0;
			gridBagConstraints21.weighty = 1.0;
			gridBagConstraints21.gridwidth = 4;
			gridBagConstraints21.gridx = 0;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.BOTH;
			gridBagConstraints13.gridy = 2;
			gridBagConstraints13.weightx = 1.0;
			// The description field spans columns 1 to 3, so it lines up with both the ID field
			// and the parameter field above it.
			gridBagConstraints13.gridwidth = 3;
			gridBagConstraints13.gridx = 1;
			gridBagConstraints13.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints12.gridy = 2;
			descLabel = new JLabel();
			descLabel.setText("测试器描述：");
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 2;
			gridBagConstraints22.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints22.gridy = 1;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints10.gridy = 1;
			scriptLabel = new JLabel();
			scriptLabel.setText("执行脚本：");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints6.gridx = 3;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 0;
			paramLabel = new JLabel();
			paramLabel.setText("测试参数：");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints.gridy = 0;
			idLabel = new JLabel();
			idLabel.setText("测试器ID：");
			testerPanel = new JPanel();
			testerPanel.setLayout(new GridBagLayout());
			testerPanel.add(idLabel, gridBagConstraints);
			testerPanel.add(getIdField(), gridBagConstraints1);
			testerPanel.add(paramLabel, gridBagConstraints2);
			testerPanel.add(getParamField(), gridBagConstraints6);
			testerPanel.add(scriptLabel, gridBagConstraints10);
			testerPanel.add(getScriptField(), gridBagConstraints11);
			testerPanel.add(getBrowseButton(), gridBagConstraints22);
			testerPanel.add(descLabel, gridBagConstraints12);
			testerPanel.add(getDescField(), gridBagConstraints13);
			testerPanel.add(getTableScrollPane(), gridBagConstraints21);
			testerPanel.add(getUpdateButton(), gridBagConstraints9);
			testerPanel.add(getDeleteButton(), gridBagConstraints8);
			// Add, update and delete sit in row 3 at columns 0, 1 and 2, directly above the table
			// in row 4.
			testerPanel.add(getAddButton(), gridBagConstraints5);
			// Registered on the tabbed pane itself rather than on testerPanel.
			addAncestorListener(ancestorListener);
		}
		return testerPanel;
	}

	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText("添加");
			addButton
					.addActionListener(new java.awt.event.ActionListener() {

						// Reads the four edit fields, builds a Runner from them and hands it to
						// TestCenterState, then rebuilds the table so the list shows the stored
						// state.
						public void actionPerformed(java.awt.event.ActionEvent e) {
							try {
								// The ID is parsed first, so text such as "12a" throws before any
								// Runner is built and nothing is added; "12" gives id 12.
								int id = Integer.parseInt(getIdField().getText());
								String name = getParamField().getText();
								String resourceScript = getScriptField()
										.getText();
								String description = getDescField().getText();
								// The parameter field's text becomes the Runner's name, which the
								// table later shows in its second column.
								TestCenterState.addRunnerIfNew(new Runner(id, name,
										resourceScript, description));
								refreshTable(testerTable);
							} catch (NumberFormatException e2) {
								// Reached only when the ID text is not an integer.
								JOptionPane.showMessageDialog(null, "ID只能是数字!");
							}

						}
					});
		}
		return addButton;
	}

	/**
	 * This method initializes updateButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getUpdateButton() {
		if (updateButton == null) {
			updateButton = new JButton();
			updateButton.setText("修改");
			updateButton
					.addActionListener(new java.awt.event.ActionListener() {

						// Asks for confirmation first; only a YES answer reads the fields, and NO
						// or closing the dialog leaves the runner list alone.
						public void actionPerformed(java.awt.event.ActionEvent e) {
							try {
								int i = JOptionPane
										.showConfirmDialog(
												new JDialog(),
												LanguageBundle
														.translateDefault("SystemConfig.confupdate"),
												LanguageBundle
														.translateDefault("SystemConfig.updateshowMessage"),
												JOptionPane.YES_NO_OPTION);
								if (i == JOptionPane.YES_OPTION) {
									int id = Integer.parseInt(getIdField().getText());
									String name = getParamField().getText();
									String resourceScript = getScriptField()
											.getText();
									String description = getDescField().getText();
									// The runner to replace is found by selectedId, the row last
									// clicked, while the new Runner takes its id from the ID
									// field, so editing the ID field changes the runner's id.
									TestCenterState.replaceRunner(Integer
											.parseInt(selectedId), new Runner(id,
											name, resourceScript, description));
									refreshTable(testerTable);
								}
							} catch (NumberFormatException e2) {
								// Both the ID field and selectedId are parsed inside this try, so
								// a non-integer in either one ends here with no replacement.
								JOptionPane.showMessageDialog(null, "ID只能是数字!");
							}

						}
					});
		}
		return updateButton;
	}

	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setText("删除");
			deleteButton
					.addActionListener(new java.awt.event.ActionListener() {

						// Deletes the runner whose id is selectedId, the last clicked row, not
						// whatever the ID field currently holds.
						public void actionPerformed(java.awt.event.ActionEvent e) {
							try {
								int i = JOptionPane
										.showConfirmDialog(
												new JDialog(),
												LanguageBundle
														.translateDefault("SystemConfig.confdelete"),
												LanguageBundle
														.translateDefault("SystemConfig.deleteshowMessage"),
												JOptionPane.YES_NO_OPTION);
								if (i == JOptionPane.YES_OPTION) {
									// Parsing selectedId can throw NumberFormatException; the
									// catch below then shows a message instead of removing
									// anything.
									TestCenterState.removeRunnerById(Integer
											.parseInt(selectedId));
									refreshTable(testerTable);
								}
							} catch (NumberFormatException e2) {
								// Shown when selectedId does not parse as an integer.
								JOptionPane.showMessageDialog(null, "您没有\ufffd选\ufffd择!");
							}
						}

					});
		}
		return deleteButton;
	}

	/**
	 * This method initializes idField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getIdField() {
		if (idField == null) {
			idField = new JTextField();
		}
		return idField;
	}

	/**
	 * This method initializes paramField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getParamField() {
		if (paramField == null) {
			paramField = new JTextField();
		}
		return paramField;
	}

	/**
	 * This method initializes scriptField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getScriptField() {
		if (scriptField == null) {
			scriptField = new JTextField();
		}
		return scriptField;
	}

	/**
	 * This method initializes browseButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton();
			browseButton.setText("浏览...");
			browseButton
					.addActionListener(new java.awt.event.ActionListener() {

						public void actionPerformed(java.awt.event.ActionEvent e) {
							try {
								JFrame frame = new JFrame();
								JFileChooser d = new JFileChooser();
								// The return value of showOpenDialog is not checked; the selected
								// file is read whatever the user answered.
								d.showOpenDialog(frame);
								// When no file is selected, getSelectedFile() returns null and the
								// chained call throws; the empty catch below absorbs that and the
								// script field keeps its old text.
								String fileName = d.getSelectedFile()
										.getAbsoluteFile().toString();
								getScriptField().setText(fileName);
							} catch (Exception e2) {
							}
						}
					});
		}
		return browseButton;
	}

	/**
	 * This method initializes descField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getDescField() {
		if (descField == null) {
			descField = new JTextField();
		}
		return descField;
	}

	/**
	 * This method initializes runParamsPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getRunParamsPanel() {
		if (runParamsPanel == null) {
			GridBagConstraints gridBagConstraints65 = new GridBagConstraints();
			gridBagConstraints65.gridx = 2;
			gridBagConstraints65.gridheight = 2;
			gridBagConstraints65.insets = new Insets(2, 2, 2, 2);
			// The cancel button spans two rows and is anchored west, so it sits just right of the
			// change button in column 1.
			gridBagConstraints65.anchor = GridBagConstraints.WEST;
			gridBagConstraints65.gridy = 5;
			GridBagConstraints gridBagConstraints64 = new GridBagConstraints();
			gridBagConstraints64.gridx = 1;
			gridBagConstraints64.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints64.gridy = 5;
			GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
			gridBagConstraints52.fill = GridBagConstraints.BOTH;
			gridBagConstraints52.gridy = 4;
			gridBagConstraints52.weightx = 1.0;
			gridBagConstraints52.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints52.gridwidth = 2;
			gridBagConstraints52.gridx = 1;
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.gridx = 0;
			gridBagConstraints51.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints51.anchor = GridBagConstraints.EAST;
			gridBagConstraints51.gridy = 4;
			processorCountLabel = new JLabel();
			processorCountLabel.setText("处理器个数");
			GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
			gridBagConstraints42.fill = GridBagConstraints.BOTH;
			gridBagConstraints42.gridy = 3;
			gridBagConstraints42.weightx = 1.0;
			gridBagConstraints42.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints42.gridwidth = 2;
			gridBagConstraints42.gridx = 1;
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 0;
			gridBagConstraints41.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints41.anchor = GridBagConstraints.EAST;
			gridBagConstraints41.gridy = 3;
			maxUsersLabel = new JLabel();
			maxUsersLabel.setText("每个角色最大用户数");
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.fill = GridBagConstraints.BOTH;
			gridBagConstraints32.gridy = 1;
			gridBagConstraints32.weightx = 1.0;
			gridBagConstraints32.gridwidth = 2;
			gridBagConstraints32.gridx = 1;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints31.anchor = GridBagConstraints.EAST;
			gridBagConstraints31.gridy = 1;
			maxComponentsLabel = new JLabel();
			maxComponentsLabel.setText("运行组件最大个数");
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints23.gridy = 0;
			gridBagConstraints23.weightx = 1.0;
			gridBagConstraints23.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints23.gridwidth = 2;
			gridBagConstraints23.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.gridy = 0;
			// Right-aligned inside its cell as well, matching the east anchor used for the other
			// labels.
			idleTimeLabel = new JLabel("最大空闲时间", SwingConstants.RIGHT);

			runParamsPanel = new JPanel();
			runParamsPanel.setLayout(new GridBagLayout());
			runParamsPanel.add(idleTimeLabel, gridBagConstraints);
			runParamsPanel.add(getIdleTimeField(), gridBagConstraints23);
			runParamsPanel.add(maxComponentsLabel, gridBagConstraints31);
			runParamsPanel.add(getMaxComponentsField(), gridBagConstraints32);
			runParamsPanel.add(maxUsersLabel, gridBagConstraints41);
			runParamsPanel.add(getMaxUsersField(), gridBagConstraints42);
			runParamsPanel.add(processorCountLabel, gridBagConstraints51);
			runParamsPanel.add(getProcessorCountField(), gridBagConstraints52);
			runParamsPanel.add(getChangeButton(), gridBagConstraints64);
			runParamsPanel.add(getCancelButton(), gridBagConstraints65);
		}
		return runParamsPanel;
	}

	/**
	 * The four settings getters load their field from TestCenterState only when the field is first
	 * built; afterwards only the cancel button reloads them.
	 */
	private JTextField getIdleTimeField() {
		if (idleTimeField == null) {
			idleTimeField = new JTextField();
			// Concatenating with "" turns the numeric value into the field's text, for example 300
			// becomes "300".
			idleTimeField.setText(TestCenterState.getIdleTimeout() + "");
		}
		return idleTimeField;
	}

	private JTextField getMaxComponentsField() {
		if (maxComponentsField == null) {
			maxComponentsField = new JTextField();
			maxComponentsField
					.setText(TestCenterState.getMaxComsInQueue() + "");
		}
		return maxComponentsField;
	}

	private JTextField getMaxUsersField() {
		if (maxUsersField == null) {
			maxUsersField = new JTextField();
			maxUsersField.setText(TestCenterState.getMaxUsesPerRole() + "");
		}
		return maxUsersField;
	}

	private JTextField getProcessorCountField() {
		if (processorCountField == null) {
			processorCountField = new JTextField();
			processorCountField.setText(TestCenterState
					.getFinishedComProcessorCount()
					+ "");
		}
		return processorCountField;
	}

	/**
	 * This method initializes changeButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getChangeButton() {
		if (changeButton == null) {
			changeButton = new JButton();
			changeButton.setText("更改");
			changeButton
					.addActionListener(new java.awt.event.ActionListener() {

						// Parses all four fields before calling TestCenterState, so one bad entry
						// means none of the four settings is saved.
						public void actionPerformed(java.awt.event.ActionEvent e) {
							try {
								// Idle time is parsed as a long and the other three as int; for
								// example "600", "10", "5", "2" leads to setAllSettings(600L, 10,
								// 5, 2).
								long idleTime = Long.parseLong(getIdleTimeField()
										.getText());
								int maxComponents = Integer
										.parseInt(getMaxComponentsField()
												.getText());
								int maxUsers = Integer.parseInt(getMaxUsersField()
										.getText());
								int processors = Integer
										.parseInt(getProcessorCountField()
												.getText());
								TestCenterState.setAllSettings(idleTime,
										maxComponents, maxUsers, processors);
							} catch (NumberFormatException e2) {
								// Any field that is empty or not a whole number lands here.
								JOptionPane.showMessageDialog(null, "输入只能是数字!");
							}
						}
					});
		}
		return changeButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("取消");
			cancelButton.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			cancelButton
					.addActionListener(new java.awt.event.ActionListener() {

						// Discards unsaved edits by reloading all four fields from
						// TestCenterState's current values.
						public void actionPerformed(java.awt.event.ActionEvent e) {
							getIdleTimeField().setText(
									TestCenterState.getIdleTimeout() + "");
							getMaxComponentsField().setText(
									TestCenterState.getMaxComsInQueue() + "");
							getMaxUsersField().setText(
									TestCenterState.getMaxUsesPerRole() + "");
							getProcessorCountField().setText(
									TestCenterState
											.getFinishedComProcessorCount()
											+ "");
						}
					});
		}
		return cancelButton;
	}

	/**
	 * This method initializes statusPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getStatusPanel() {
		// Rows on this tab: 0 holds the title and the status label, 4 the start and stop buttons,
		// and 6 the auto-start checkbox with its caption.
		if (statusPanel == null) {
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 2;
			gridBagConstraints17.fill = GridBagConstraints.BOTH;
			gridBagConstraints17.gridy = 0;
			statusLabel = new JLabel();
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.gridwidth = 2;
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints8.gridy = 6;
			autoStartLabel = new JLabel();
			autoStartLabel.setText("随testcenter一起启动");
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints7.anchor = GridBagConstraints.EAST;
			gridBagConstraints7.gridy = 6;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 2;
			gridBagConstraints5.gridheight = 2;
			gridBagConstraints5.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints5.gridy = 4;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridy = 4;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridy = 0;
			statusTitleLabel = new JLabel();
			statusTitleLabel.setText("目前Agent注册服务的状态：");
			statusPanel = new JPanel();
			statusPanel.setLayout(new GridBagLayout());
			// The checkbox is built before the status is read below, so an auto-start it triggers
			// is already reflected in the label text and colour.
			statusPanel.add(getAutoStartCheckBox(), gridBagConstraints7);
			statusPanel.add(statusTitleLabel, gridBagConstraints1);
			// The start and stop buttons are also built after the checkbox, so their initial
			// enabled state sees any auto-start.
			statusPanel.add(getStartButton(), gridBagConstraints4);
			statusPanel.add(getStopButton(), gridBagConstraints5);
			statusPanel.add(autoStartLabel, gridBagConstraints8);
			statusPanel.add(statusLabel, gridBagConstraints17);
			statusLabel.setFont(new java.awt.Font("Dialog",
					java.awt.Font.BOLD | java.awt.Font.ITALIC, 14));
			// VK_UNDEFINED leaves the label with no mnemonic key.
			statusLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			String flag = TestCenterState.getStatus();
			// The colour depends on the status string: green only for "running", red for "stop" or
			// any other value.
			if (flag.equals("running"))
				statusLabel.setForeground(Color.green);
			else
				statusLabel.setForeground(Color.red);
			String statusTip = null;
			if (flag.equals("stop"))
				statusTip = "已经停止";
			else if (flag.equals("running"))
				statusTip = "正在运行";
			else
				statusTip = "未知";
			// The text that is displayed comes from isNameServerRunning(), so text and colour come
			// from two different status sources.
			if (!TestCenterState.isNameServerRunning())
				statusTip = "已经停止";
			else
				statusTip = "正在运行";
			statusLabel.setText(statusTip);
		}
		return statusPanel;
	}

	/**
	 * This method initializes startButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getStartButton() {
		if (startButton == null) {
			startButton = new JButton();
			startButton.setText("启动服务");
			// Disabled only when the status is "running"; any other status leaves it enabled.
			if (TestCenterState.getStatus().equals("running"))
				startButton.setEnabled(false);
			startButton
					.addActionListener(new java.awt.event.ActionListener() {

						// Asks TestCenterState to start the service, then reads the status back to
						// decide what to show.
						public void actionPerformed(java.awt.event.ActionEvent e) {
							TestCenterState.setServerRunning(true);
							String flag = TestCenterState.getStatus();
							String statusTip = null;
							if (flag.equals("stop"))
								statusTip = "已经停止";
							else if (flag.equals("running"))
								statusTip = "正在运行";
							else
								statusTip = "未知";
							// The buttons are swapped only when the reported status is anything
							// other than "stop"; on "stop" both keep their current enabled state.
							if (flag.equals("stop"))
								statusTip = "已经停止";
							else {
								startButton.setEnabled(false);
								stopButton.setEnabled(true);
								statusTip = "正在运行";
							}
							statusLabel.setText(statusTip);
							// The label turns green on every click, in both branches above.
							statusLabel.setForeground(Color.green);
						}
					});
		}
		return startButton;
	}

	/**
	 * This method initializes stopButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getStopButton() {
		if (stopButton == null) {
			stopButton = new JButton();
			stopButton.setText("停止服务");
			// Disabled only when the status is "stop", so with an unknown status both start and
			// stop stay enabled.
			if (TestCenterState.getStatus().equals("stop"))
				stopButton.setEnabled(false);
			stopButton
					.addActionListener(new java.awt.event.ActionListener() {

						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Unlike the start handler, this swaps the buttons without waiting for
							// the status read-back.
							TestCenterState.setServerRunning(false);
							startButton.setEnabled(true);
							stopButton.setEnabled(false);
							String flag = TestCenterState.getStatus();
							String statusTip = null;
							if (flag.equals("stop"))
								statusTip = "已经停止";
							else if (flag.equals("running"))
								statusTip = "正在运行";
							else
								statusTip = "未知";
							// Any status other than "stop" is shown as running, while the colour
							// below is always red.
							if (flag.equals("stop"))
								statusTip = "已经停止";
							else
								statusTip = "正在运行";
							statusLabel.setText(statusTip);
							statusLabel.setForeground(Color.red);
						}

					});
		}
		return stopButton;
	}

	/**
	 * This method initializes autoStartCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getAutoStartCheckBox() {
		if (autoStartCheckBox == null) {
			autoStartCheckBox = new JCheckBox();
			// Ticked when the stored auto-start value equals "yes"; any other value leaves it
			// unticked.
			autoStartCheckBox.setSelected(TestCenterState
					.getAutoStartValue().equals("yes"));
			if (autoStartCheckBox.isSelected()) {
				// Auto-start happens here, as a side effect of building the checkbox when the
				// status tab is created.
				TestCenterState.startNameServer();
			}
			autoStartCheckBox
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Each click saves the new ticked state to TestCenterState at once;
							// there is no separate save step.
							TestCenterState.setAutoStart(autoStartCheckBox
									.isSelected());
						}

					});
		}
		return autoStartCheckBox;
	}

	/**
	 * This method initializes tableScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTableScrollPane() {
		if (tableScrollPane == null) {
			// The scroll pane is built around emptyTable, but the next line replaces its viewport
			// with the tester table's own scroll pane.
			tableScrollPane = new JScrollPane(getEmptyTable());
			tableScrollPane.setViewportView(getTesterTableScrollPane());
		}
		return tableScrollPane;
	}

	/**
	 * This method initializes emptyTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getEmptyTable() {
		if (emptyTable == null) {
			emptyTable = new JTable();
		}
		return emptyTable;
	}

	/**
	 * This method initializes testerTableScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTesterTableScrollPane() {
		// The scroll pane is cached, but each call builds a new testerTable with its own model and
		// mouse listener; only getTableScrollPane calls this, and that call is guarded.
		if (testerTableScrollPane == null) {
			testerTableScrollPane = new JScrollPane();
		}
		testerTable = new JTable();

		testerTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] {}, new String[] { "ID", "测试器名", "资源脚本", "描述" }) {
			Class[] columnTypes = new Class[] { java.lang.String.class,
					java.lang.String.class, java.lang.String.class,
					java.lang.String.class };

			// No cell is editable, so a click selects a row instead of starting an edit; changes
			// go through the edit fields and buttons only.
			boolean[] editable = new boolean[] { false, false, false, false };

			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return editable[columnIndex];
			}
		});
		testerTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		testerTableScrollPane.setViewportView(testerTable);
		// The table is filled as soon as it is built, so the first tab shows the current runners
		// when opened.
		refreshTable(testerTable);
		testerTable.addMouseListener(new java.awt.event.MouseAdapter() {

			public void mouseClicked(java.awt.event.MouseEvent e) {
				// rowAtPoint maps the click position to a model row index, which is then used to
				// read the row's four cells.
				int rowIndex = testerTable.rowAtPoint(e.getPoint());
				// This id is what the update and delete buttons parse later; the following calls
				// copy the same row into the four edit fields.
				selectedId = testerTable.getValueAt(rowIndex, 0).toString();
				getIdField()
						.setText(testerTable.getValueAt(rowIndex, 0).toString());
				getParamField().setText(
						testerTable.getValueAt(rowIndex, 1).toString());
				getScriptField().setText(
						testerTable.getValueAt(rowIndex, 2).toString());
				getDescField().setText(
						testerTable.getValueAt(rowIndex, 3).toString());
			}
		});

		return testerTableScrollPane;
	}

	/**
	 * Rebuilds the model from scratch so the table mirrors TestCenterState.getRunners() in list
	 * order.
	 */
	private void refreshTable(JTable table) {
		Vector columnName = new Vector(1, 1);
		DefaultTableModel comTableModel = (DefaultTableModel) table.getModel();
		// The count is taken before the loop, and each removal shifts the remaining rows up, so
		// removing row 0 that many times empties the model; with 3 rows, removeRow(0) runs three
		// times.
		int rowCount = comTableModel.getRowCount();
		for (int i = 0; i < rowCount; i++)
			comTableModel.removeRow(0);
		// The list is untyped, so each element is cast to Runner; any other element type would
		// throw ClassCastException.
		List components = TestCenterState.getRunners();
		for (int i = 0; i < components.size(); i++) {
			Runner component = (Runner) components.get(i);
			String[] rowValues = new String[4];
			Vector rowVector = new Vector(1, 1);
			// Prefixing with "" turns each field into a string, and a null field shows up as the
			// text "null".
			rowVector.add("" + component.getId());
			rowVector.add("" + component.getName());
			rowVector.add("" + component.getResourceScript());
			rowVector.add("" + component.getDescription());
			comTableModel.addRow(rowVector);
		}

	}

	private AncestorListener ancestorListener = new AncestorListener() {

		public void ancestorAdded(AncestorEvent e) {
		}

		public void ancestorMoved(AncestorEvent e) {

		}

		public void ancestorRemoved(AncestorEvent e) {

		}

	};

	/**
	 * Opens the panel on its own in a frame for manual testing.
	 */
	public static void main(String arr[]) {

		// The system look and feel must be set before any component is created, otherwise the
		// components keep the default look; if it fails, the default stays.
		try { // Set System L&F
			UIManager
					.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		TestCenterConfigPanel d = new TestCenterConfigPanel();
		JFrame frame = new JFrame("启动界面");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The frame is shown first; then the content pane is set and pack() resizes the frame to
		// the panel's preferred size.
		frame.setVisible(true);
		frame.setContentPane(d);
		frame.pack();

	}
}
