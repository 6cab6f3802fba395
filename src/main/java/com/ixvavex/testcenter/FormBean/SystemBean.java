package com.ixvavex.testcenter.FormBean;

/**
 * 系统设置实现bean
 *
 */
public class SystemBean {
}
