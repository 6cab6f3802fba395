package com.ixvavex.testcenter.service;

import com.ralrivo.tc.model.BookInfo;
import com.ralrivo.tc.model.DeviceInfo;
import com.ralrivo.tc.model.ExportConfig;
import com.ralrivo.tc.model.MemberInfo;
import com.ralrivo.tc.model.ParamBean;
import com.ralrivo.tc.model.PersonName;
import com.ralrivo.tc.model.TestCaseInfo;
import com.ralrivo.tc.model.TestRunItem;
import com.ralrivo.tc.model.TestVersionRecord;

/**
 * 信息状态数据接口 (InfoUpdateDao)
 */
public interface EntryValidator {

	public boolean checkItem(TestVersionRecord item) throws Exception;

	public boolean checkEntry(MemberInfo entry) throws Exception;

	public boolean checkNode(ExportConfig node) throws Exception;

	/**
	 * checkSlot, checkLink, checkGroup and checkRecord declare no checked exception, unlike the
	 * others, so their implementations cannot throw one.
	 */
	public boolean checkSlot(ParamBean slot);

	public boolean checkLink(DeviceInfo link);

	public boolean checkFilter(TestCaseInfo filter) throws Exception;

	public boolean checkGroup(PersonName group);

	public boolean checkToken(BookInfo token) throws Exception;

	public boolean checkRecord(TestRunItem record);

	public boolean checkKey(int theKey, String operate_state,String manage_state) throws Exception;

}
