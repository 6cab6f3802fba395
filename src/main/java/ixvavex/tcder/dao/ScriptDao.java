package ixvavex.tcder.dao;

import java.sql.SQLException;
import java.util.List;

import ixvavex.tcder.bean.TCDScriptInfo;

/**
 * 设计器读取组件与其标签(实现: scenesave/ScriptInfoProvider)。
 */
public interface ScriptDao {

	/**
	 * Unlike the other two methods, this declares no SQLException, so the implementation must
	 * handle database errors itself.
	 */
	public List findScripts(Integer projectId, Integer componentId);

	public List findSteps(Integer projectId, Integer componentId) throws SQLException;

	public TCDScriptInfo findScriptInfo(Integer projectId, Integer componentId) throws SQLException;
}
