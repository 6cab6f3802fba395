package com.ixvavex.testcenter.service;

import com.ralrivo.tc.model.ReportRecord;
import com.ralrivo.tc.model.TestCaseDetail;
import java.sql.SQLException;
import java.util.List;

/**
 * 申请单数据接口 (OrderDao)
 */
public interface ItemService {

	/**
	 * addItem and attachItem both take userId as a String, while item keys are ints.
	 */
	public int addItem(TestCaseDetail tcDetail, String userId) throws Exception;

	public boolean attachItem(ReportRecord obj, String userId) throws Exception;

	public boolean isAllowed(int pk) throws Exception;

	public List listItemRange(int pk, int ord) throws Exception;

	public boolean removeItem(int pk) throws Exception;

	/**
	 * listItems declares no checked exception, and listPendingItems declares only SQLException;
	 * the other methods throw Exception.
	 */
	public List listItems();

	public boolean updateItem(TestCaseDetail cObj) throws Exception;

	public List listByName(String orderNo) throws Exception;

	public TestCaseDetail getItem(int pk) throws Exception;

	public boolean hasItem(int pk) throws Exception;

	public List listPendingItems() throws SQLException;

}
