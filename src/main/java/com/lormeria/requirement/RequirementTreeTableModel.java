/*
 * Presents Requirement2 nodes as an eight-column tree table. Header names are translated once in
 * the default language, and each cell is derived from the node's stored codes by indexing the
 * option arrays in Requirement2. getValueAt always renders in zh_CN, while columnValue lets other
 * callers pick the language. Only the priority, type and review columns are editable.
 */
package com.lormeria.requirement;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestDataDao;
import com.ralrivo.tc.lang.LanguageBundle;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

/**
 * 
 * 树表格模型
 *
 */
public class RequirementTreeTableModel extends DefaultTreeTableModel {

	private final String columnNames[] = { 
			LanguageBundle.translateDefault("requirements"),
			LanguageBundle.translateDefault("pathCoverStatus"),
			LanguageBundle.translateDefault("requirementsID"),
			LanguageBundle.translateDefault("creator"),
			LanguageBundle.translateDefault("creatDate"),
			LanguageBundle.translateDefault("requirementProprity"),
			LanguageBundle.translateDefault("requirementType"),
			LanguageBundle.translateDefault("reviewLabel")	};

	private TestDataDao provider = null;
	public RequirementTreeTableModel(Requirement2 root) {
		super(root);
		this.provider = DaoFactoryImpl.getInstance().getTestDataDao();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}
	

	public Object columnValue(Object node, int column, String language) {
		Requirement2 nd = (Requirement2) node;
		// A code outside its array's range throws ArrayIndexOutOfBoundsException; for example
		// priority 2 becomes priorityOptions(language)[2], and requirement id 15 becomes "Rq_15".
		switch (column) {
		case 0:
			return nd.getLabel();
        case 1:
        	return Requirement2.statusOptions(language)[nd.getStatus()];
        case 2:
        	return "Rq_"+nd.getRequirementId();
        case 3:
        	return nd.getCreator();
        case 4:
        	return nd.getCreateDate();
        case 5:
        	return Requirement2.priorityOptions(language)[nd.getPriority()];
        case 6:
        	return Requirement2.typeOptions(language)[nd.getType()];
        case 7:
        	return Requirement2.reviewStatusNames[nd.getReviewStatus()];
		}
		// Columns outside 0 to 7 yield null.
		return null;
	}
	
	@Override
	public Object getValueAt(Object node, int column) {
		return columnValue(node, column, "zh_CN");
	}

    @Override
	public boolean isCellEditable(Object node, int column) {
		// Columns 5, 6 and 7 are priority, type and review status, the three values stored as
		// option codes.
		if (column == 5 || column == 6 || column == 7) {
			return true;
		}
		return false;
	}

}
