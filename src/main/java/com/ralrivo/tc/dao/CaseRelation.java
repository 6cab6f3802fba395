package com.ralrivo.tc.dao;

/**
 * 用例关系（依赖、参数、层级）的数据访问接口；MySQL 下由 TestCaseDao 实现，SQL Server 下由 dao2.ResultDao 实现。
 */
public interface CaseRelation {

	/**
	 * 查询依赖用例时的方式：依赖的，或不依赖的。
	 */
	public enum DependMode {
		DEPEND, NOT_DEPEND
	}
}
