/*
 * Read-only view of a run node: its test node, latest record, run count and status. Status codes
 * run from -1 for unknown to 8 for timeout.
 */
package com.ralrivo.tc.param;

import com.ralrivo.tc.testcase.TestNode;

public  interface RunNodeInfo {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_READY = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_SKIPPED = 6;
    public static final int STATUS_ERROR = 7;
    public static final int STATUS_TIMEOUT = 8;
    /**
     * RunNode starts at this value, and getTestCase returns null for every code other than
     * STATUS_NONE and STATUS_READY, this one included.
     */
    public static final int STATUS_UNKNOWN = -1;	
    /**
     * 获取测试用例
     * 状态不是 0 或 1 时返回 null
     * @return TestNodeInfo
     */
    public TestNode getTestCase();
    /**
     * 获得执行记录信息
     * @return RunRecord
     */
    public RunRecord getRecord();
    /**
     * 获取执行次数
     * @return int
     */
    public int getCount();
    /**
     * 获得执行状态
     * @return int
     */
    public int getStatus();

}
