package org.rennotra.engine;

/**
 * 工作流引擎尚未用流程定义文件配置（Engine.configure 未成功）时抛出
 */
public class NotConfiguredException extends Exception {
	private static final long serialVersionUID = 3390218817324542291L;

	/**
	 * A fixed message; no constructor argument is needed.
	 */
	@Override
	public String getMessage() {
		return "workflow engine has not been configured.";
	}
}
