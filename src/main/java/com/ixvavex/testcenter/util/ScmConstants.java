package com.ixvavex.testcenter.util;

/**
 * 版本管理常量
 */
public class ScmConstants {
	/** 版本管理本地工作目录 (相对 web 根目录) */
	public static final String scmDir = "/scm";
}
