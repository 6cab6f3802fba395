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
 * 机器信息数据接口 (MachineInfoDao)
 */
public interface EntryApplier {

	/**
	 * Every method takes the acting userName and declares Exception. Count methods return int and
	 * apply methods return boolean; their meaning is left to implementations.
	 */
	public int countItem(TestVersionRecord group, String userName) throws Exception;

	public boolean applyEntry(MemberInfo memberInfo, String userName) throws Exception;

	public int countNode(ExportConfig exportConfig, String userName) throws Exception;

	public boolean applySlot(ParamBean paramBean, String userName) throws Exception;

	public boolean applyLink(DeviceInfo deviceInfo, String userName) throws Exception;

	public int countToken(BookInfo bookInfo, String userName) throws Exception;

	public boolean applyRecord(TestRunItem testRunItem, String userName) throws Exception;

	public int countFilter(TestCaseInfo address, String userName) throws Exception;

	public boolean applyGroup(PersonName groupSp, String userName) throws Exception;
}
