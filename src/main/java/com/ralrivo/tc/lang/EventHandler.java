package com.ralrivo.tc.lang;

import java.util.EventListener;

/**
 * 框架内部自定义的事件句柄。
 */
public interface EventHandler extends EventListener {

    /**
     * @param target 事件发起源(对象)
     * @param args 事件参数
     */
    public void handle(Object target, Object[] args);
}
