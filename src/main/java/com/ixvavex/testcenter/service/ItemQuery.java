package com.ixvavex.testcenter.service;

import com.ralrivo.tc.model.TestVersionRecord;
import java.util.List;

/**
 * 机器清单数据接口 (InventoryDao)
 */
public interface ItemQuery {

	/**
	 * listAll, isKnown, listByKeyword, getItem, listByName and listHistory throw checked
	 * Exception; the other lookups declare none.
	 */
	public List listAll() throws Exception;

	/**
	 * All list lookups return raw Lists, so the caller must cast each element.
	 */
	public List listByType(int machId);

	public List listByRange(int hardId);

	public List listByGroup(int hardId);

	public List listByStatus(int machId);

	public List listByProject(int machineId);

	public boolean isKnown(String name) throws Exception;

	public List listByKeyword(String keyword) throws Exception;

	public List listByCode(int machineId);

	public TestVersionRecord getItem(int id) throws Exception;

	public List listByName(String name) throws Exception;

	public List listByLevel(int machId);
	public List listByOwner(int osId);
	public List listByTag(int softId);
	public List listRecent(int machId);
	public List listHistory(int machId) throws Exception;
	public List listPending(int id);
	public List listArchived(int id);
}
