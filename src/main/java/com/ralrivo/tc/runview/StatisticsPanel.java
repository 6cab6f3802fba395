/*
 * Shows the counters of one test run as twelve read-only text fields in three grid sections:
 * cases, checkpoints and components. The constructor builds the labels and fields once through
 * lazily created getters, places them with createConstraints and makes every field non-editable.
 * showStatistics asks the DAO for a RunStatistics built from the given TestRecord and writes each
 * counter as decimal text, while a null record goes to clearFields. RunDetailPanel calls
 * showStatistics after showing a record, with null included.
 */
package com.ralrivo.tc.runview;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.tester.TestRecord;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class StatisticsPanel extends JPanel {
	/**
	 * Used in showStatistics, at debug level, when building the summary fails.
	 */
	private Logger logger = Logger.getLogger(StatisticsPanel.class);
	private JTextField totalCaseField = null;
	private JTextField pendingCaseField = null;
	private JTextField successCaseField = null;
	private JTextField failedCaseField = null;
	private JTextField checkFailedCaseField = null;
	private JTextField checkpointTotalField = null;
	private JTextField checkpointSuccessField = null;
	private JTextField checkpointFailedField = null;
	private JTextField componentTotalField = null;
	private JTextField componentPendingField = null;
	private JTextField componentSuccessField = null;
	private JTextField componentFailedField = null;
	/**
	 * The last record passed to showStatistics, null included; it is assigned before the null
	 * check, so it mirrors the latest call.
	 */
	private TestRecord statistics = null ;
	/**
	 * Replaced on each call that gets past the DAO; a call where buildSummary throws leaves it
	 * unchanged.
	 */
	private RunStatistics runStatistics = null;
	/**
	 * DAO taken from the factory singleton at construction; it produces the RunStatistics shown
	 * here.
	 */
	private TestCaseDao3 config = DaoFactoryImpl.getInstance().getTestCaseDao3();
	/**
	 * This is the default constructor
	 */
	public StatisticsPanel() {
		super();
		// Builds the layout right away, so every field exists before showStatistics or clearFields
		// runs.
		buildLayout();
	}
	public void buildLayout(){
		JLabel lblTitle = new JLabel("用例统计数据");
		JLabel lblTotalCase = new  JLabel("总用例个数");	
		JLabel lblPendingCase = new  JLabel("未执行个数");
		JLabel lblSuccessCase = new  JLabel("成功个数");
		JLabel lblFailedCase = new  JLabel("失败个数");
		JLabel lblCheckFailedCase = new  JLabel("校验失败个数");
		
		JLabel lblCheckpointTitle = new JLabel("校验点统计数量");
		JLabel lblCheckpointTotal = new  JLabel("总校验点个数");
		JLabel lblCheckpointSuccess = new  JLabel("校验点成功个数");
		JLabel lblCheckpointFailed = new  JLabel("校验点失败个数");	
		
		JLabel lblComponentTitle = new JLabel("组件统计数据");
		JLabel lblComponentTotal = new  JLabel("总组件个数");
		JLabel lblComponentPending = new  JLabel("未执行组件个数");
		JLabel lblComponentSuccess = new  JLabel("成功个数");
		JLabel lblComponentFailed = new  JLabel("失败个数");
		
		
		// Every cell gets width 1 and fill 1 from createConstraints; 1 is GridBagConstraints.BOTH,
		// so labels and fields stretch to fill their cells.
		this.setLayout(new GridBagLayout());
		
		//用例统计维护
		this.add(lblTitle, createConstraints(0,0,1,1));
		// In the case section the title is on row 0, the five labels on row 1 and the matching
		// fields on row 2, in the same columns 0 to 4, so each field sits under its label.
		this.add(lblTotalCase, createConstraints(0,1,1,1));
		this.add(lblPendingCase, createConstraints(1,1,1,1));
		this.add(lblSuccessCase, createConstraints(2,1,1,1));
		this.add(lblFailedCase, createConstraints(3,1,1,1));
		this.add(lblCheckFailedCase, createConstraints(4,1,1,1));
		
		this.add(this.getTotalCaseField(), createConstraints(0,2,1,1));
		this.add(this.getPendingCaseField(), createConstraints(1,2,1,1));
		this.add(this.getSuccessCaseField(), createConstraints(2,2,1,1));
		this.add(this.getFailedCaseField(), createConstraints(3,2,1,1));
		this.add(this.getCheckFailedCaseField(), createConstraints(4,2,1,1));
		
		//校验点统计维护
		this.add(lblCheckpointTitle, createConstraints(0,3,1,1));
		// The checkpoint section uses rows 3 to 5 and only columns 0 to 2.
		this.add(lblCheckpointTotal, createConstraints(0,4,1,1));
		this.add(lblCheckpointSuccess, createConstraints(1,4,1,1));
		this.add(lblCheckpointFailed, createConstraints(2,4,1,1));
		
		this.add(this.getCheckpointTotalField(), createConstraints(0,5,1,1));
		this.add(this.getCheckpointSuccessField(), createConstraints(1,5,1,1));
		this.add(this.getCheckpointFailedField(), createConstraints(2,5,1,1));
		
		//组件统计
		this.add(lblComponentTitle, createConstraints(0,6,1,1));
		// The component section uses rows 6 to 8 and columns 0 to 3, so column 4 stays empty here
		// and in the checkpoint rows.
		this.add(lblComponentTotal, createConstraints(0,7,1,1));
		this.add(lblComponentPending, createConstraints(1,7,1,1));
		this.add(lblComponentSuccess, createConstraints(2,7,1,1));
		this.add(lblComponentFailed, createConstraints(3,7,1,1));
		
		this.add(this.getComponentTotalField(), createConstraints(0,8,1,1));
		this.add(this.getComponentPendingField(), createConstraints(1,8,1,1));
		this.add(this.getComponentSuccessField(), createConstraints(2,8,1,1));
		this.add(this.getComponentFailedField(), createConstraints(3,8,1,1));
		
		// The fields are display-only; their values arrive through showStatistics.
		this.setFieldsEditable(false);
	}
	
	/**
	 * This method initializes checkFailedCaseField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getCheckFailedCaseField() {
		if(checkFailedCaseField==null){
			checkFailedCaseField = new JTextField();
		}
		return checkFailedCaseField;
	}
	/**
	 * This method initializes failedCaseField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getFailedCaseField() {
		if(failedCaseField==null){
			failedCaseField = new JTextField();
		}
		return failedCaseField;
	}
	/**
	 * This method initializes pendingCaseField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getPendingCaseField() {
		if(pendingCaseField==null){
			pendingCaseField = new JTextField();
		}
		return pendingCaseField;
	}
	/**
	 * This method initializes successCaseField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSuccessCaseField() {
		if(successCaseField==null){
			successCaseField = new JTextField();
		}
		return successCaseField;
	}
	/**
	 * This method initializes totalCaseField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTotalCaseField() {
		if(totalCaseField==null){
			totalCaseField = new JTextField();
		}
		return totalCaseField;
	}
	/**
	 * This method initializes checkpointTotalField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getCheckpointTotalField() {
		if(checkpointTotalField==null){
			checkpointTotalField = new JTextField();
		}
		return checkpointTotalField;
	}

	/**
	 * This method initializes checkpointSuccessField
	 *
	 * @return javax.swing.JTextField
	 */
	public JTextField getCheckpointSuccessField() {
		if(this.checkpointSuccessField==null){
			checkpointSuccessField = new JTextField();
		}
		return checkpointSuccessField;
	}

	/**
	 * This method initializes checkpointFailedField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getCheckpointFailedField() {
		if(checkpointFailedField==null){
			checkpointFailedField = new JTextField();
		}
		return checkpointFailedField;
	}
	/**
	 * This method initializes componentFailedField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getComponentFailedField() {
		if(componentFailedField==null){
			componentFailedField = new JTextField();
		}
		return componentFailedField;
	}
	/**
	 * This method initializes componentPendingField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getComponentPendingField() {
		if(componentPendingField==null){
			componentPendingField = new JTextField();
		}
		return componentPendingField;
	}
	/**
	 * This method initializes componentSuccessField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getComponentSuccessField() {
		if(componentSuccessField==null){
			componentSuccessField = new JTextField();
		}
		return componentSuccessField;
	}
	/**
	 * This method initializes componentTotalField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getComponentTotalField() {
		if(componentTotalField==null){
			componentTotalField = new JTextField();
		}
		return componentTotalField;
	}
	/**
	 * The parameter named fill goes straight into GridBagConstraints.fill, so it must be one of
	 * that class's fill constants; every caller here passes 1, which is BOTH.
	 */
	private GridBagConstraints createConstraints(int gridx,int gridy,int gridwidth,int fill) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = fill;
		constraints.gridy = gridy;
		// Weight 1.0 on both axes for every cell spreads extra width and height evenly over all
		// rows and columns instead of leaving it at the edges.
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridwidth = gridwidth;
		constraints.gridx = gridx;
        // Two pixels of padding on each side of every cell.
        constraints.insets = new Insets(2, 2, 2,2);
		return constraints;
	}
	/**
	 * Empties all twelve fields; showStatistics calls it for a null record.
	 */
	public void clearFields(){
		this.getTotalCaseField().setText("");
		this.getPendingCaseField().setText("");
		this.getSuccessCaseField().setText("");
		this.getFailedCaseField().setText("");
		this.getCheckFailedCaseField().setText("");
		this.getCheckpointTotalField().setText("");
		this.getCheckpointSuccessField().setText("");
		this.getCheckpointFailedField().setText("");
		this.getComponentTotalField().setText("");
		this.getComponentPendingField().setText("");
		this.getComponentSuccessField().setText("");
		this.getComponentFailedField().setText("");
	}
	/**
	 * Applies one editable flag to all twelve fields; buildLayout passes false.
	 */
	public void setFieldsEditable(boolean editable){
		this.getTotalCaseField().setEditable(editable);
		this.getPendingCaseField().setEditable(editable);
		this.getSuccessCaseField().setEditable(editable);
		this.getFailedCaseField().setEditable(editable);
		this.getCheckFailedCaseField().setEditable(editable);
		this.getCheckpointTotalField().setEditable(editable);
		this.getCheckpointSuccessField().setEditable(editable);
		this.getCheckpointFailedField().setEditable(editable);
		this.getComponentTotalField().setEditable(editable);
		this.getComponentPendingField().setEditable(editable);
		this.getComponentSuccessField().setEditable(editable);
		this.getComponentFailedField().setEditable(editable);
	}
	public void showStatistics(TestRecord record){
		this.statistics = record ;
		// A null record returns right after clearing, without calling the DAO.
		if(record==null){
			this.clearFields();
			return;
		}
		try {
			// The record and 1 go to the DAO, which returns the counts. Only twelve of the
			// RunStatistics counters are shown; the skipped, unknown, error and elapsed-time
			// values are not displayed.
			runStatistics = config.buildSummary(record,1);
			// Integer.toString gives plain decimal text, so 12 cases shows as "12" and zero shows
			// as "0" rather than an empty field.
			this.getTotalCaseField().setText(Integer.toString(runStatistics.getTotalCases()));
			this.getPendingCaseField().setText(Integer.toString(runStatistics.getPendingCases()));
			this.getSuccessCaseField().setText(Integer.toString(runStatistics.getSuccessCases()));
			this.getFailedCaseField().setText(Integer.toString(runStatistics.getFailedCases()));
			this.getCheckFailedCaseField().setText(Integer.toString(runStatistics.getCheckFailedCases()));
			this.getCheckpointTotalField().setText(Integer.toString(runStatistics.getCheckpointTotal()));
			this.getCheckpointSuccessField().setText(Integer.toString(runStatistics.getCheckpointSuccess()));
			this.getCheckpointFailedField().setText(Integer.toString(runStatistics.getCheckpointFailed()));
			this.getComponentTotalField().setText(Integer.toString(runStatistics.getComponentTotal()));
			this.getComponentPendingField().setText(Integer.toString(runStatistics.getComponentPending()));
			this.getComponentSuccessField().setText(Integer.toString(runStatistics.getComponentSuccess()));
			this.getComponentFailedField().setText(Integer.toString(runStatistics.getComponentFailed()));
		} catch (Exception e) {
			// If buildSummary throws or returns null, the exception comes before any setText, so
			// all twelve fields keep the previous record's numbers. The error is logged at debug
			// level and printed.
			logger.debug("",e);
			e.printStackTrace();
		}
	}
}
