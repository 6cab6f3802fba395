package com.ixvavex.manualtest.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.Session;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/**
 * 手工测试DAO基类：会话取自 HibernateSessionFactory，项目的表在库 testcenter_项目id 中
 */
public class BaseHibernateDAO implements IBaseHibernateDAO {

	/** 最近一次 getSchemaName 得到的项目库名 */
	protected String schema;
	protected String schemaName;

	public Session getSession() {
		return HibernateSessionFactory.getSession();
	}

	public void closeSession() {
		HibernateSessionFactory.closeSession();
	}

	/**
	 * 关闭结果集、语句、连接，再关闭会话
	 */
	public void closeSession(ResultSet rs, Statement stmt, Connection conn) {
		try {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeSession();
	}

	/**
	 * 项目库名 testcenter_项目id，并记为当前库
	 */
	public String getSchemaName(Integer projectId) {
		schema = "testcenter_" + projectId;
		schemaName = schema;
		return schema;
	}
}
