/*
 * Declares a single method taking and returning a net.sf.json JSONObject.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * 执行器操作接口
 */
public interface ExecutorService2 {

	public abstract JSONObject checkRunNameIsExist(JSONObject jo);
}
