package com.ixvavex.testcenter.service;

import com.ralrivo.tc.model.TestVersionRecord;
import java.util.List;

/**
 * 机器清单数据接口 (InventoryDao)
 */
public interface ItemQuery {

	public List listAll() throws Exception;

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

}
