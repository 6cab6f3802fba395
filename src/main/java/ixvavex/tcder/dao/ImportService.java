package ixvavex.tcder.dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 把场景与用例导入项目库(实现: scenesave/SceneImporter)。
 */
public interface ImportService {

	public boolean validate(String sceneName, Integer projectId, Integer reqId) throws SQLException;

	/**
	 * All lists are raw, so their element types are fixed by SceneImporter and callers must match
	 * them.
	 */
	public void importData(Map map, List exectionRecords, List parameterRelations, List dbConfigs, List cases,
			List industrys, List machines, List scriptQuerys, List folders) throws Exception;
}
