package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * 执行器操作接口
 */
public interface ExecutorService2 {

    /**
     * All inputs and the result travel as one untyped JSONObject.
     */
    public JSONObject execute(JSONObject param);

}
