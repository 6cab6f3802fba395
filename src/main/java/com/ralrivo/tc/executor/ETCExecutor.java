package com.ralrivo.tc.executor;

/**
 * 会话中 "ETCExecutor" 键下保存的运行器（param.RunContext）；退出登录时调用 resume() 放开挂起的运行。
 */
public interface ETCExecutor {
	public void resume();
}
