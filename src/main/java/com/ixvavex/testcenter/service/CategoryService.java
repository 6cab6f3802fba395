package com.ixvavex.testcenter.service;

import com.ralrivo.tc.model.PathEntry;
import com.ralrivo.tc.model.StyleInfo;
import java.util.List;

/**
 * 测试环境数据接口 (TestInfoDao)
 */
public interface CategoryService {

	public int countCategory(PathEntry CategoryEntry, String userName) throws Exception;

	public boolean applyBinding(StyleInfo styleInfo, String userName) throws Exception;

	public boolean isEnabledCategory(int id) throws Exception;

	public List listByCategory(int fk_en_id) throws Exception;

	/**
	 * listCategories and isValidName declare no checked exception, so implementations must report
	 * failures through the result or unchecked exceptions.
	 */
	public List listCategories();

	public boolean saveCategory(PathEntry category) throws Exception;

	public List listByPrefix(String pathCondition) throws Exception;

	public PathEntry getCategory(int id) throws Exception;

	public boolean removeCategory(int dictionaryId) throws Exception;

	public boolean isValidName(String name);

}
