/*
 * Shows one test run in a read-only view: a header of five text fields sits above two tabs, one
 * holding the StatisticsPanel counts and one a tree table of the run's test case. The constructor
 * builds everything through lazily created getters, so every field and the table exist before
 * showRecord is first called. showRecord copies the record's text into the header and sets a state
 * on a clone of the record's test case. It then hands that clone to the DAO, makes it the tree
 * model's root and has the statistics tab refresh itself from the same record. showInDialog wraps
 * the panel in a modal dialog that the caller still has to make visible.
 */
package com.ralrivo.tc.runview;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.RunTreeTableModel;
import com.ralrivo.tc.param.RunTreeCellRenderer;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ralrivo.tc.tester.TestRecord;
import com.lormeria.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class RunDetailPanel extends JPanel {

	private JPanel infoPanel = null;
	private JLabel runDateLabel = null;
	private JTextField runDateField = null;
	private JLabel planNameLabel = null;
	private JTextField planNameField = null;
	private JLabel runnerLabel = null;
	private JTextField runnerField = null;
	private JLabel runNameLabel = null;
	private JTextField runNameField = null;
	private JLabel descriptionLabel = null;
	private JTextField descriptionField = null;
	private JScrollPane tableScroll = null;
	/**
	 * Package-visible and built by getResultTable during construction; showRecord relies on it
	 * being non-null when it toggles root visibility.
	 */
	JXTreeTable resultTable = null;
	/**
	 * Working copy of the displayed run's test case: set from clone() by showRecord, and null
	 * after showRecord(null).
	 */
	private TestCaseNode currentCase = null;
	private TestCaseNode rootCase = null;
	/**
	 * One model shared by the table and showRecord; showRecord swaps its root instead of creating
	 * a new model, so the column setup done in getResultTable survives each record change.
	 */
	RunTreeTableModel treeModel = new RunTreeTableModel();
	private JTabbedPane tabbedPane = null;
	private StatisticsPanel statisticsPanel = null;
	/**
	 * Pattern for the run date field: four-digit year, month and day, then 24-hour time to the
	 * second.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
	/**
	 * Replaced on each showInDialog call, so it holds only the most recent dialog.
	 */
	private JDialog dialog;
	/**
	 * DAO taken from the factory singleton when the panel is built; showRecord passes the cloned
	 * case to it.
	 */
	private TestCaseDao3 configService = DaoFactoryImpl.getInstance().getTestCaseDao3();
	/**
	 * This is the default constructor
	 */
	public RunDetailPanel() {
		super();
		// Builds the whole component tree at once, which also creates resultTable through
		// getTabbedPane, getTableScroll and getResultTable.
		layoutComponents();
	}

	public void layoutComponents(){
		setLayout(new BorderLayout());
		// The header goes NORTH at its 100-pixel preferred height, and the tabs take all remaining
		// space.
		add(getInfoPanel(),BorderLayout.NORTH);
		add(getTabbedPane(),BorderLayout.CENTER);
	}
	/**
	 * This method initializes infoPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getInfoPanel() {
		if(infoPanel == null){
			planNameLabel = new JLabel();
			planNameLabel.setPreferredSize(new Dimension(70, 22));
			planNameLabel.setLocation(new Point(10, 10));
			planNameLabel.setSize(new Dimension(70, 22));
			planNameLabel.setText("计划名称：");
			runNameLabel = new JLabel();
			runNameLabel.setText("运行名称：");
			runNameLabel.setSize(new Dimension(100, 22));
			runNameLabel.setPreferredSize(new Dimension(100, 22));
			runNameLabel.setLocation(new Point(235, 10));
			runnerLabel = new JLabel();
			runnerLabel.setText("运行人：");
			runnerLabel.setSize(new Dimension(70, 22));
			runnerLabel.setPreferredSize(new Dimension(70, 22));
			runnerLabel.setLocation(new Point(10, 40));
			runDateLabel = new JLabel();
			runDateLabel.setPreferredSize(new Dimension(100, 22));
			runDateLabel.setLocation(new Point(235, 40));
			runDateLabel.setSize(new Dimension(100, 22));
			runDateLabel.setText("运行日期：");
			descriptionLabel = new JLabel();
			descriptionLabel.setText("描述:");
			descriptionLabel.setLocation(new Point(10, 70));
			descriptionLabel.setPreferredSize(new Dimension(70, 22));
			descriptionLabel.setSize(new Dimension(70, 22));
			infoPanel = new JPanel();
			// With a null layout, positions come only from the setLocation and setSize calls.
			// Labels sit at x 10 and 235 and fields at x 90 and 320, on rows y 10, 40 and 70, and
			// moving one component does not shift the others.
			infoPanel.setLayout(null);
			// Needed because a null layout reports no preferred size of its own; the 100-pixel
			// height fixes how much room BorderLayout.NORTH gives the header.
			infoPanel.setPreferredSize(new Dimension(360, 100));
			infoPanel.add(runDateLabel, null);
			infoPanel.add(getRunDateField(), null);
			infoPanel.add(planNameLabel, null);
			infoPanel.add(getPlanNameField(), null);
			infoPanel.add(runnerLabel, null);
			infoPanel.add(getRunnerField(), null);
			infoPanel.add(runNameLabel, null);
			infoPanel.add(getRunNameField(), null);
			infoPanel.add(descriptionLabel, null);
			infoPanel.add(getDescriptionField(), null);
		}
		return infoPanel;
	}
	/**
	 * This method initializes runDateField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getRunDateField() {
		if(runDateField == null){
			runDateField = new JTextField();
			runDateField.setEditable(false);
			runDateField.setSize(new Dimension(140, 22));
			runDateField.setPreferredSize(new Dimension(140, 22));
			runDateField.setLocation(new Point(320, 40));
		}
		return runDateField;
	}
	/**
	 * This method initializes planNameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getPlanNameField() {
		if(planNameField == null){
			planNameField = new JTextField();
			planNameField.setEditable(false);
			planNameField.setSize(new Dimension(100, 22));
			planNameField.setPreferredSize(new Dimension(100, 22));
			planNameField.setLocation(new Point(90, 10));
		}
		return planNameField;
	}
	/**
	 * This method initializes runnerField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getRunnerField() {
		if(runnerField==null){
			runnerField = new JTextField();
			runnerField.setPreferredSize(new Dimension(100, 22));
			runnerField.setSize(new Dimension(100, 22));
			runnerField.setEditable(false);
			runnerField.setLocation(new Point(90, 40));
		}
		return runnerField;
	}
	/**
	 * This method initializes runNameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getRunNameField() {
		if(runNameField == null){
			runNameField = new JTextField();
			runNameField.setLocation(new Point(320, 10));
			runNameField.setPreferredSize(new Dimension(120, 22));
			runNameField.setEditable(false);
			runNameField.setSize(new Dimension(120, 22));
		}
		return runNameField;
	}
	/**
	 * This method initializes descriptionField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getDescriptionField() {
		if(descriptionField==null){
			descriptionField = new JTextField();
			descriptionField.setEditable(false);
			descriptionField.setLocation(new Point(90, 70));
			// Only setSize counts under the null layout, so this field spans x 90 to 462, across
			// both columns.
			descriptionField.setSize(new Dimension(372, 22));
		}
		return descriptionField;
	}
	
	/**
	 * This method initializes tableScroll	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getTableScroll() {
		if(tableScroll == null){
			tableScroll = new JScrollPane();
			tableScroll.setViewportView(getResultTable());
		}
		return tableScroll;
	}
	/**
	 * This method initializes resultTable	
	 * 	
	 * @return org.jdesktop.swingx.JXTreeTable	
	 */
	private JXTreeTable getResultTable() {
		if(resultTable==null){
			resultTable = new JXTreeTable();
			// With single selection, adding a row interval in the mouse handler replaces the
			// previous selection instead of extending it.
			resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
			resultTable.setTreeCellRenderer(new RunTreeCellRenderer());
			// Hidden until showRecord installs a real case; showRecord sets this again for each
			// record.
			resultTable.setRootVisible(false);
			resultTable.setTreeTableModel(treeModel);
			// One centered renderer shared by the five count columns.
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
			// Columns are looked up by their translated header text, and JTable.getColumn throws
			// IllegalArgumentException when no column has that identifier. These keys must
			// therefore match the headers RunTreeTableModel reports.
			resultTable.getColumn(LanguageBundle.translateDefault("TestCase.Name")).setPreferredWidth(150);
			resultTable.getColumn(LanguageBundle.translateDefault("Run.State.Total")).setCellRenderer(renderer);
			resultTable.getColumn(LanguageBundle.translateDefault("Run.State.ReadyCount")).setCellRenderer(renderer);
			resultTable.getColumn(LanguageBundle.translateDefault("Run.State.SuccessCount")).setCellRenderer(renderer);
			resultTable.getColumn(LanguageBundle.translateDefault("Run.State.FailedCount")).setCellRenderer(renderer);
			resultTable.getColumn(LanguageBundle.translateDefault("Run.State.CheckFailedCount")).setCellRenderer(renderer);
			// The size the scroll pane asks for, which drives the dialog size after pack().
			resultTable.setPreferredScrollableViewportSize(new Dimension(680, 300));
			resultTable.addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent event) {
					int button = event.getButton() ;
					// Double clicks do nothing; only a single right click is handled.
					if(event.getClickCount()>1){
						//双击操作
					}else{
						//单击操作
						if(event.getButton()==MouseEvent.BUTTON3){
							//单击右键
							int x = event.getX() ;
							int y = event.getY() ;
							Point point = event.getPoint() ;
							// rowAtPoint gives -1 when the click lands below the last row. The
							// selection step is then skipped, and the null path check below stops
							// the rest.
							int selectedRow = resultTable.rowAtPoint(point) ;
							if(selectedRow>=0){
								resultTable.addRowSelectionInterval(selectedRow, selectedRow) ;
							}
							TreePath path = resultTable.getPathForRow(selectedRow) ;
							if(path!=null){
								TestNode node = (TestNode)path.getLastPathComponent() ;
								// Only nodes of type 0 are cast to TestCaseNode and passed on;
								// other node types are left alone.
								if(node.getType()==0){
									onCaseSelected((TestCaseNode)node) ;
								}
							}
						}
					}
				}

				public void mousePressed(MouseEvent arg0) {}

				public void mouseReleased(MouseEvent arg0) {}

				public void mouseEntered(MouseEvent arg0) {}

				public void mouseExited(MouseEvent arg0) {}
				
			});
		}
		return resultTable;
	}
	
	public void showRecord(TestRecord record){
		try{
			// A null record clears the header, installs an empty TestCaseNode as a hidden root and
			// drops currentCase; showStatistics(null) below then empties the counters too.
			if(record==null){
				this.getDescriptionField().setText("");
				this.getPlanNameField().setText("");
				this.getRunDateField().setText("");
				this.getRunnerField().setText("");
				this.getRunNameField().setText("");
				treeModel.setRoot(new TestCaseNode());
				resultTable.setRootVisible(false);
				this.currentCase= null ;
			}else{
				// From here on the code works on the object clone() returns, not on the reference
				// from getTestCase().
				currentCase = (TestCaseNode)record.getTestCase().clone() ;
				this.getDescriptionField().setText(record.getNotes());
				// The plan name field shows the cloned case's name, the runner field shows the
				// record's input and the run name field shows its summary.
				this.getPlanNameField().setText(currentCase.getName());
				
				new SimpleDateFormat();
				this.getRunDateField().setText(dateFormat.format(record.getStartDate()));
				this.getRunnerField().setText(record.getInput());
				this.getRunNameField().setText(record.getSummary());  //这里以概述作为命名
				// The retry count picks the state: exactly 3 gives STATE_PASSED, exactly 4 gives
				// STATE_FAILED, and anything else, including 0, gives STATE_READY.
				if(record.getRetries()==3){
					currentCase.setState(TestNode.STATE_PASSED);
				}else if(record.getRetries()==4){
					currentCase.setState(TestNode.STATE_FAILED);
				}else{
					currentCase.setState(TestNode.STATE_READY);
				}
				currentCase.setNodeName(null);
				currentCase.setDatasource(record.getOwner());
				// This runs before setRoot. If the DAO call throws, the catch below leaves the old
				// tree and old statistics in place, while the header fields already show the new
				// record.
				this.configService.findTestCaseByName(currentCase.getValue(),currentCase,Integer.valueOf(1));
				treeModel.setRoot(currentCase);
				resultTable.setRootVisible(true);
			}
			//刷新统计信息
			this.getStatisticsPanel().showStatistics(record);
			
		}catch(Exception exp){
			// Exceptions are printed and not rethrown, so callers cannot tell whether the display
			// was fully updated.
			exp.printStackTrace() ;
		}
	}
	private void onCaseSelected(TestCaseNode currentCase){
		
	}
	public void onTreeNodeSelected(TestNode selectedNode) {
	}
	public void onNodeAction(TestNode actionNode) {
	}
	public void clearDetails() {
	}
	public void onUpdate(Object component, Object data[]) {
	}
	
	
	
	/**
	 * This method initializes tabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getTabbedPane() {
		if(tabbedPane == null){
			tabbedPane = new JTabbedPane();
			tabbedPane.add("统计信息", this.getStatisticsPanel());
			tabbedPane.add("执行日志", this.getTableScroll());
		}
		return tabbedPane;
	}
	/**
	 * This method initializes statisticsPanel	
	 * 	
	 * @return com.ralrivo.tc.runview.StatisticsPanel	
	 */
	private StatisticsPanel getStatisticsPanel() {
		if(statisticsPanel == null){
			statisticsPanel = new StatisticsPanel();
		}
		return statisticsPanel;
	}
	public JDialog showInDialog(Component parent,String title){
		// JDialog needs a Frame or Dialog owner, so the ancestor window's type picks the
		// constructor; when it is neither, a null Frame owner is used.
		Window window = WindowUtils.getAncestorWindow(parent);
		if (window instanceof Frame) {
			dialog = new JDialog((Frame)window);
		}
		else if (window instanceof Dialog) {
			dialog = new JDialog((Dialog)window);
		}
		else {
			dialog = new JDialog((Frame)null);
		}
		dialog.setTitle(title);
		// A Swing component has one parent, so adding the panel here removes it from any earlier
		// dialog.
		dialog.getContentPane().add(this);
		dialog.pack();
		// Centers over the owner window, or on screen when window is null.
		dialog.setLocationRelativeTo(window);
		// The dialog is modal but not shown: the caller must call setVisible(true), which then
		// blocks until the dialog closes.
		dialog.setModal(true);
		return dialog;
	}

}
