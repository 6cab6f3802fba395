package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Dictionary data plus the UserDataHolder contract. Only setOption declares SQLException; the put
 * and get methods declare no checked exception.
 */
public interface DictionaryService extends UserDataHolder {

	void setOption(int caseId, String option, String testStatus)
			throws SQLException;

	void putConfigEntry(String label, String sysVal);

	void putSettingEntry(String key, String value);

	void putDefaultEntry(String label, String definedName);

	String getLabel(int caseId);

	int compareKeys(String endIndex, String labelStr);

	void resetItem(int caseId);

	HashMap getNameMap();

	HashMap getValueMap();

	int getCount();

	/**
	 * The array getters appear parallel to getCount. Check that the lengths match before indexing
	 * them together.
	 */
	String[] getNames();

	String[] getCodes();

	int[] getIndexes();

	String[] getLabels();

	int[] getFlags();

	int[] getLevels();

	int[] getOrders();

	int[] getWeights();

	boolean isEnabled();
}
