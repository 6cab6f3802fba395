/*
 * Session storage contract: implementations store and fetch objects under the int key constants
 * below.
 */
package ixvavex.tcder.biz;

/**
 * SessionAttributes描述信息： Session接口
 */
public interface SessionAttributes {
    // 会话属性中测试对象结合的key
    public static final int SESSION_KEY_1 = 1;
    // 会话属性中当前测试对象的key
    public static final int SESSION_KEY_2 = 2;
    // 会话属性中所有业务流程的key
    public static final int SESSION_KEY_3 = 3;
    // 会话属性中当前选择的业务流程的key
    public static final int SESSION_KEY_4 = 4;
    // 会话属性中当前选择的imageBean的key
    public static final int SESSION_KEY_5 = 5;
    // 会话属性API
    public static final int SESSION_KEY_6 = 6;
    // 会话属性API
    public static final int SESSION_KEY_7 = 7;
    // 会话属性API
    public static final int SESSION_KEY_9 = 9;
    // 会话属性API
    public static final int SESSION_KEY_10 = 10;
    // 会话属性API
    public static final int SESSION_KEY_11 = 11;

    public static final String SESSION_NAME = "tcd_session";

    /**
     * Takes any int key; constants exist for 1 to 7 and 9 to 11, and none for 8.
     */
    public void setSessionAttr(int key, Object obj);

    /**
     * Returns Object, so callers must cast to the type stored under that key.
     */
    public Object getSessionAttr(int key);

}
