/*
 * Declares a dictionary service whose put and set methods take a start and a target time string.
 * Its getters return the contents as maps, arrays and a count with no project argument, so those
 * reads depend on state held by the implementation. Only setOption may throw SQLException.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.HashMap;

public interface DictionaryService extends UserDataHolder {

	void setOption(int projectId, String startTime, String targetTime)
			throws SQLException;

	void putConfigEntry(String startTime, String targetTime);

	void putSettingEntry(String startTime, String targetTime);

	void putDefaultEntry(String startTime, String targetTime);

	String getLabel(int projectId);

	int compareKeys(String startTime, String targetTime);

	void resetItem(int dayCount);

	HashMap getNameMap();

	HashMap getValueMap();

	int getCount();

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
