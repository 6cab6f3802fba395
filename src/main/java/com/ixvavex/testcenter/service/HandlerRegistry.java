package com.ixvavex.testcenter.service;

import com.ralrivo.tc.config.Runner;
import java.util.List;
import java.util.Map;

/**
 * 运行机数据接口 (ServerFacade)
 */
public interface HandlerRegistry {

	public boolean addHandler(Runner handler);

	public boolean hasEntry(int handlerId);

	/**
	 * Returns a raw List, as getIndex returns a raw Map; callers cast the elements, keys and
	 * values themselves.
	 */
	public List listEntries();

	public boolean scheduleTask(long WLMaxIdle, int MaxUsesPerRole, int RunMaxComsInQueue,int FinishedComProcessorCount);

	public boolean registerHandler(int entry, Runner handler);

	public Map getIndex();

}
