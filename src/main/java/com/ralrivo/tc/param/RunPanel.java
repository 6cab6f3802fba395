package com.ralrivo.tc.param;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestModelDao;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.norvono.webteller.appbean.IdGenerator;
import com.lormeria.util.WindowUtils;

/**
 * Panel for naming, describing and starting a run of a test case.
 *
 */
public class RunPanel extends JPanel
{

    /**
     * The logger is named after RunController, so output from this panel is logged under that
     * category.
     */
    private final Logger  logger = Logger.getLogger(RunController.class);

    private JLabel testSetLabel = null;

    private JTextField idField = null;

    private JLabel runNameLabel = null;

    private JTextField runNameField = null;

    private JLabel descriptionLabel = null;

    private JTextField extraField = null;

    private JButton runButton = null;

    private JButton cancelButton = null;

    private TestCaseNode testCase = null;

    private JDialog dialog = null;

    private JPanel buttonPanel = null;

    private JTextArea descriptionArea = null;

    /**
     * The data access object is fetched when the panel is constructed, not when the run starts.
     */
    TestModelDao planService  = DaoFactoryImpl.getInstance().getTestModelDao();

    /**
     * <p>
     * Member variable containing the action to take when the
     * Run button is pressed.
     * </p>
     *
     */
    private final Action runAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent e)
        {
            startRun();
        }
    };

    /**
     * <p>
     * Member variable containing the action to take when the
     * Cancel button is pressed.
     * </p>
     *
     */
    private final Action cancelAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent e)
        {
            closeDialog();
        }
    };

    /**
     * Validates the run name, saves the run and closes the dialog. A query that resolves to an
     * existing run first asks whether to reuse it.
     */
    public void startRun() {

        //-----------------------------------------------
        //验证运行名称，保存设定，开始回归，关闭窗口
        //-----------------------------------------------
        String titleName = "";
        String runName = getRunNameField().getText();
        PageQuery query = new PageQuery();
        // equals is evaluated before the null test, and getText on a JTextField does not return
        // null, so only an empty name reaches the else branch.
        if( !runName.equals("")&&runName!=null ) {
            // Each attempt gets a new id; the query fields carry the id, run name, test case name
            // and trimmed description.
            query.setFilter(IdGenerator.generateId());
            query.setSortField(runName);
            query.setKeyword(testCase.getName());
            // Needs setTestCase to have been called earlier, or testCase.getName throws.
            query.setSortOrder(getDescriptionArea().getText().trim());

            String runGuid = planService.resolveModel(query, "1");

            // A non-null result means an earlier run was found; choosing No leaves the dialog
            // open.
            if (runGuid != null) {
                String msg = LanguageBundle.translateDefault("runHandle.recover.plandata");
                String title = LanguageBundle.translateDefault("runHandle.recover.dialoginfo.msg");
                int result = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    // The earlier run is linked before the run is resolved, and this order decides
                    // which result the message shows.
                    planService.linkEntry(runGuid, "1");
                    msg = planService.resolveValue(testCase, query, "1");
                    JOptionPane.showMessageDialog(this, msg);
                    closeDialog();
                }

            } else {
                String msg = planService.resolveValue(testCase, query, "1");
                JOptionPane.showMessageDialog(this, msg);
                closeDialog();
            }

        }  else {
            String msg = LanguageBundle.translateDefault("runHandle.error.null");
            JOptionPane.showMessageDialog(this, msg);
        }
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * <p>
     * Creates a new RunPanel instance.
     * </p>
     *
     */
    public RunPanel()
    {
        super();
        buildLayout();
    }

    /**
     * <p>
     * Build the layout.
     * </p>
     *
     */
    private void buildLayout()
    {
        setLayout(new BorderLayout());

        // This border stays when the next line swaps the layout for a grid bag.
        setBorder(new EmptyBorder(5, 5, 5, 5));

        // Replaces the BorderLayout set just above; all components are placed with grid bag
        // constraints.
        setLayout(new GridBagLayout());

        descriptionLabel = new JLabel("运行描述：");
        runNameLabel = new JLabel("运行名称：");

        add(runNameLabel, createConstraints(0, 0, 1, 1));
        add(getRunNameField(),createConstraints(1, 0, 1, 1));

        testSetLabel = new JLabel("测试集名：");
        add(testSetLabel, createConstraints(2, 0, 1, 1));
        add(getIdField(), createConstraints(3, 0, 1, 1));

        add(descriptionLabel, createConstraints(0, 1, 1, 1));
        // The description spans columns 1 to 3, the full width after its label.
        add(getDescriptionArea(),createConstraints(1, 1, 3, 1));

        // Row 2 is left empty; the buttons sit in row 3 across all four columns.
        add(buildButtons(), createConstraints(0, 3, 4, 1));
    }

    /**
     * <p>
     * Returns the GridBagConstraints for the given position.
     * </p>
     *
     * @param x the x position.
     * @param y the y position.
     * @param width the number of elements to span across.
     * @param height ignored.
     * @return the newly created GridBagConstraints.
     */
    private GridBagConstraints createConstraints(int x, int y, int width,
        int height)
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = width;
        // The height argument is never applied, so every cell spans one row.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        return constraints;
    }

    /**
     * <p>
     * Gets the text field containing the name.
     * </p>
     *
     * @return the text field containing the name.
     */
    private JTextField getRunNameField()
    {
        if (runNameField == null)
        {
            runNameField = new JTextField();
            // Both preferred and current size are set; the layout manager uses the preferred size.
            runNameField.setPreferredSize(new Dimension(160, 22));
            runNameField.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            runNameField.setSize(new Dimension(160, 22));
        }

        return runNameField;
    }

    /**
     * <p>
     * Gets the text field containing the id.
     * </p>
     *
     * @return the text field containing the id.
     */
    private JTextField getIdField()
    {
        if (idField == null)
        {
            idField = new JTextField();
            idField.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            // Read-only; filled by setTestCase with the test case name.
            idField.setEditable(false);
        }

        return idField;
    }

    /**
     * <p>
     * Gets the text field containing the extra.
     * </p>
     *
     * @return the text field containing the extra.
     */
    private JTextField getExtraField()
    {
        // Created on demand but never added to the layout.
        if (extraField == null)
        {
            extraField = new JTextField();
        }

        return extraField;
    }

    /**
     * <p>
     * Sets the test case to run.
     * </p>
     *
     * @param testNode the test.
     */
    public void setTestCase(TestCaseNode testNode)
    {
        this.testCase = testNode;
        getIdField().setText(this.testCase.getName());
    }

    /**
     * Overwrites the label text; if called before the layout is built, the label it creates is
     * replaced by buildLayout.
     */
    public void setTestSetName(String runName) {
        if(testSetLabel == null) {
            testSetLabel = new JLabel();
        }
        testSetLabel.setText(runName);
    }

    /**
     * <p>
     * Creates the modal dialog holding this panel.
     * </p>
     *
     * @param parent the component whose window owns the dialog.
     * @param s the dialog title.
     * @return the dialog.
     */
    public JDialog showDialog(Component parent, String s)
    {

        // The dialog is owned by the parent's frame or dialog when one exists and has no owner
        // otherwise.
        Window window = WindowUtils.getAncestorWindow(parent);
        if (window instanceof Frame)
        {
            dialog = new JDialog((Frame) window);
        }
        else if (window instanceof Dialog)
        {
            dialog = new JDialog((Dialog) window);
        }
        else
        {
            dialog = new JDialog((Frame) null);
        }
        dialog.setTitle(s);
        // This panel is added to the new dialog; a component has only one parent at a time.
        dialog.getContentPane().add(this);
        dialog.pack();

        dialog.setLocationRelativeTo(window);
        // The window close button does nothing, so only Run or Cancel ends the dialog.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // The dialog is modal but not shown here; the caller must make it visible.
        dialog.setModal(true);



        return dialog;
    }

    /**
     * <p>
     * Builds the buttons.
     * </p>
     *
     * @return the panel containing the buttons.
     */
    private JPanel buildButtons()
    {
        if (buttonPanel == null)
        {

            java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setHgap(20);
            flowLayout.setAlignment(java.awt.FlowLayout.CENTER);
            buttonPanel = new JPanel();
            buttonPanel.setLayout(flowLayout);
            buttonPanel.setPreferredSize(new java.awt.Dimension(200, 30));
            // The same button is added twice; adding a component again only moves it, so one Run
            // and one Cancel button appear.
            buttonPanel.add(getRunButton(), null);
            buttonPanel.add(getRunButton(), null);
            buttonPanel.add(getCancelButton(), null);
            buttonPanel.add(getCancelButton(), null);
        }

        return buttonPanel;
    }

    /**
     * <p>
     * Gets the button to run.
     * </p>
     *
     * @return the button to run.
     */
    private JButton getRunButton()
    {
        if (runButton == null)
        {

            runButton = new javax.swing.JButton();
            runButton.setPreferredSize(new java.awt.Dimension(60, 22));
            runButton.setText("运行");
            runButton.addActionListener(runAction);
        }

        return runButton;
    }

    /**
     * <p>
     * Gets the button to cancel.
     * </p>
     *
     * @return the button to cancel.
     */
    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {


            cancelButton = new javax.swing.JButton();
            cancelButton.setPreferredSize(new java.awt.Dimension(60, 22));
            cancelButton.setText("取消");
            cancelButton.addActionListener(cancelAction);
        }
        return cancelButton;
    }

    private JTextArea getDescriptionArea(){
        if(descriptionArea == null){

            descriptionArea = new javax.swing.JTextArea();
            descriptionArea.setEditable(true);
            descriptionArea.setRows(4);
            descriptionArea.setPreferredSize(new java.awt.Dimension(500, 50));
            descriptionArea.setAutoscrolls(true);
            descriptionArea.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            descriptionArea.setLineWrap(true);
        }
        return descriptionArea;
    }
}
