/*
 * Declares the test-case service contract, which also inherits every member of UserDataHolder, so
 * an implementation must supply both sets. Its methods take String ids, keys, String arrays or
 * String grids, and return Strings, raw Lists, JSONObjects or a TestCaseNode. The seven JSONObject
 * methods declare TestCenterException, six others declare the broader Exception, and the rest
 * declare no checked exception.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.exception.TestCenterException;
import com.lormeria.testcase.TestCaseNode;

import java.util.List;

import net.sf.json.JSONObject;

public interface TestCaseService extends UserDataHolder {

	/**
	 * The only method that accepts a form object, a ComBean, alongside two Strings.
	 */
	public List queryByCombo(String bean, ComBean comBean,String id);

	public String findValue(String first, String second);

	public String buildRecord(String first, String second, int index, String third);

	public String lookupText(String first, String second);

	public String renderSummary(String first, String second, int index, String third);

	public List queryList(String first, String second, String third);

	/**
	 * exportTable and exportGrid are the two methods that take a two-dimensional String array;
	 * they differ in where that array sits among the String arguments.
	 */
	public String exportTable(String first, String[][] rows, String second);

	public String exportRows(String[] values, String first, String second, String third);

	public List listByName(String case_name);

	public List fetchRows(String result, String path, String map) throws Exception;

	public List listPairs(String first, String second);

	public String joinValues(String[] values, String first, String second);

	public List queryTable(String first, String second, String third);

	public boolean isMatched(String first, String second);

	public String resolveCode(String first, String second, int index);

	public List listAnswers(String first, String second);

	public String buildQuery(String id, String proid, String pname);

	public String exportGrid(String first, String second, String[][] rows, String third);

	public String mergeValues(String[] arrid, String string) throws Exception;

	public String generateCode(String prefix, String suffix, String caseType) throws Exception;

	public String formatItems(String[] sourceArr, String char1) throws Exception;

	public List listRecent(String page, String pageSize) throws Exception;

	/**
	 * The page number arrives already parsed as an int while the page size stays a String, unlike
	 * listRecent, which takes both as Strings.
	 */
	public List listByPage(int parseInt, String perpage) throws Exception;

	public JSONObject applyPatch(JSONObject data, String key) throws TestCenterException;

	public JSONObject mergeField(JSONObject data, String key) throws TestCenterException;

	public JSONObject fillDefaults(JSONObject data, String key) throws TestCenterException;

	public JSONObject updateNode(JSONObject data, String key) throws TestCenterException;

	public JSONObject removeNode(JSONObject data, String key) throws TestCenterException;

	/**
	 * normalizeJson is the only JSONObject method without a key argument.
	 */
	public JSONObject normalizeJson(JSONObject data) throws TestCenterException;

	public JSONObject clearNode(JSONObject data, String key) throws TestCenterException;

	/**
	 * Returns a TestCaseNode rather than JSON or a List, looked up by two String ids.
	 */
	public TestCaseNode loadDetail(String proId, String id);

	public String listGridBySort(String[] tmp0, String tmp1);

	public String findTitle(String tmp0);

	public List listHistory(String tmp1,String second);

	/**
	 * saveEntry is the only void method and declares no checked exception, so a caller gets no
	 * result back from it.
	 */
	public void saveEntry(String tmp1,String second);


}
