package com.lormeria.testcase;

import com.ralrivo.tc.lang.LanguageBundle;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * 存放AbstractTableModel子类,往页面上填充测试数据参数值信息
 */
public class TestDataTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -4312940908288060334L;
	String[] columnNames = {
			LanguageBundle.translateDefault("DataTableModel.name"),
			LanguageBundle.translateDefault("DataTableModel.value"),LanguageBundle.translateDefault("Description") };
	Vector rows = new Vector();

	/**
	 * Returns the number of rows in the model.
	 * 
	 * @return the number of rows in the model
	 * @see #getColumnCount
	 */
	public int getRowCount() {
		return this.rows.size();
	}

	public String getColumnName(int column) {
		return this.columnNames[column];
	}

	/**
	 * Returns the number of columns in the model.
	 * 
	 * @return the number of columns in the model
	 * @see #getRowCount
	 */
	public int getColumnCount() {
		return this.columnNames.length;
	}

	/**
	 * Returns the value for the cell at <code>columnindex</code> and
	 * <code>rowIndex</code>.
	 * 
	 * @param rowIndex
	 *            the row whose value is to be queried
	 * @param columnIndex
	 *            the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Throws if the row has fewer entries than the column index.
		return ((String[]) this.rows.elementAt(rowIndex))[columnIndex];
	}

	/**
	 * No cell is editable in the table.
	 * 
	 * @param rowIndex
	 *            the row whose value to be queried
	 * @param columnIndex
	 *            the column whose value to be queried
	 * @return always false
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Sets the value in the cell to <code>aValue</code>; only the
	 * description column (index 2) is changed.
	 * 
	 * @param aValue
	 *            the new value
	 * @param rowIndex
	 *            the row whose value is to be changed
	 * @param columnIndex
	 *            the column whose value is to be changed
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Only column 2 is written, and the row array is changed in place. No change event is
		// fired, so views repaint only on their own.
		if (columnIndex == 2) {
            String[] row = (String[]) this.rows.elementAt(rowIndex);
            row[2] = (String) aValue;
            this.rows.setElementAt(row, rowIndex);
		}
	}

	/**
	 * Returns the live vector. Edits made through it notify no listener.
	 */
	public Vector getRows() {
		return this.rows;
	}

	public void setRows(Vector rows) {
		this.rows = rows;
		// Listeners are told the whole table changed, so all rows are reread.
		fireTableDataChanged();
	}
}
