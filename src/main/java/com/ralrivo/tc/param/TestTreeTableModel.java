/*
 * Tree table model with one root child per runner and, under each runner, the RunRecords whose
 * type equals that runner's id. Runner nodes are fixed when the model is built, while records are
 * added, removed or cleared later. Each change calls nodeStructureChanged on the affected runner
 * node. Two columns are defined, and only a record's name in the second column has text.
 */
package com.ralrivo.tc.param;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import com.ralrivo.tc.model.TreeNodeTableModel;

import com.ralrivo.tc.config.Runner;
import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.roleuser.RoleNode;

public class TestTreeTableModel extends TreeNodeTableModel
{

    private Vector columnNames = null;
    private DefaultMutableTreeNode rootNode = null;

    private RoleNode[] testItemEntries = null;

    public TestTreeTableModel()
    {
        super();
        buildColumns();
        buildTree();
    }

    private void buildTree()
    {
        rootNode = new DefaultMutableTreeNode();
        DefaultMutableTreeNode entryNode = null;
        // Runners are read only once, here; a runner that appears later gets no node, so its
        // records can't be attached.
        List runners = TestCenterState.getRunners();

        for (int i = 0; i < runners.size(); i++)
        {
            entryNode = new DefaultMutableTreeNode(runners.get(i));
            rootNode.add(entryNode);
        }

        setRoot(rootNode);
    }

    private void buildColumns()
    {
        String[] names = { "测试工具" ,"IP地址"};
        columnNames = new Vector();
        for (int i = 0; i < names.length; i++)
        {
            columnNames.add(names[i]);
        }
    }

    public int getColumnCount()
    {
        return columnNames.size();
    }

    public String getColumnName(int index)
    {
        return (String) columnNames.get(index);
    }

    /**
     * Runner rows and column 0 are always blank, so a record named "R1" shows "" in column 0 and
     * "R1" in column 1.
     */
    public Object getValueAt(Object node, int index)
    {
        if(!(node instanceof DefaultMutableTreeNode ))
            return "";
        Object objNode =((DefaultMutableTreeNode)node ).getUserObject();

        if (objNode instanceof Runner)
        {
            return "";
        } else  if (objNode instanceof RunRecord)
        {
            RunRecord testNode =(RunRecord) objNode;
            if (index == 1){
               return testNode.getName();
            }

            return "";

        }

        return "";
    }

    public void removeItemNode(RunRecord record) {
        Enumeration enumeration = rootNode.children();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode type = (DefaultMutableTreeNode) enumeration.nextElement();
            // buildTree puts a Runner in every root child, and this cast relies on that.
            final int tid = ((Runner)type.getUserObject()).getId();
            if (tid == record.getType()) {
                Enumeration items = type.children();
                while (items.hasMoreElements()) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) items.nextElement();
                    // Records are matched by identity, not by equals, so an equal but distinct
                    // record is not removed.
                    if (node.getUserObject() == record) {
                        type.remove(node);
                        this.nodeStructureChanged(type);
                        // Leaving right after the removal means the enumeration is never advanced
                        // over the changed child list.
                        break;
                    }
                }
                // Only the first runner with a matching id is searched; if none matches, the call
                // does nothing.
                break;
            }
        }
    }

    public void addItemNode(RunRecord record) {
        Enumeration enumeration = rootNode.children();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode type = (DefaultMutableTreeNode) enumeration.nextElement();
            final int tid = ((Runner)type.getUserObject()).getId();
            if (tid == record.getType()) {
                Enumeration items = type.children();
                boolean has = false;
                while (items.hasMoreElements()) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) items.nextElement();

                    if (node.getUserObject() == record) {
                        has = true;
                        break;
                    }
                }
                // A record already present by identity is not added twice, and one whose type
                // matches no runner is dropped without notice.
                if(!has) {
                    type.add(new DefaultMutableTreeNode(record));
                    this.nodeStructureChanged(type);
                }
                break;
            }
        }
    }

    public void clearAllNodes() {
        Enumeration enumeration = rootNode.children();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode type = (DefaultMutableTreeNode) enumeration.nextElement();
            // Runner nodes stay; only the records under them are removed.
            type.removeAllChildren();
            this.nodeStructureChanged(type);
        }
    }
}
