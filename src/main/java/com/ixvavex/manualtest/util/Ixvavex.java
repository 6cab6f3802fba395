package com.ixvavex.manualtest.util;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 手工测试公用方法
 */
public class Ixvavex {

	/**
	 * 请求参数已按 UTF-8 解码（EncodingActionServlet 及各 servlet 的 setCharacterEncoding），原样返回
	 */
	public static String getUTFString(String str) {
		// This returns the same reference, so null in gives null out.
		return str;
	}

	/**
	 * 将列表中编号为 caseId 的用例状态改为 caseState，返回该列表
	 */
	public static List changeCaseState(int caseState, List cases, String caseId) {
		try {
			for (Iterator it = cases.iterator(); it.hasNext();) {
				Object c = it.next();
				// A null caseId or any property error is only printed. The loop stops at that
				// point and keeps the changes already made.
				if (caseId.equals(PropertyUtils.getProperty(c, "caseId"))) {
					PropertyUtils.setProperty(c, "caseState", Integer.valueOf(caseState));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cases;
	}
}
