package com.ixvavex.manualtest.dao;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.hibernate.sessionfactory.RequestSessionListener;
import com.ixvavex.manualtest.dao.impl.CaseLogBaseinfoDao;
import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;

/** The manual-test tables live in the project schema testcenter_<pid> (TC_blank.sql, the block of the manual runs). */
public class BaseHibernateDAOTest {

	private static final int PROJECT = 9072;

	private static void exec(String... sqls) throws Exception {
		Statement st = HibernateSessionFactory.getSession().connection().createStatement();
		for (String sql : sqls) {
			st.execute(sql);
		}
		st.close();
		HibernateSessionFactory.closeSession();
	}

	@BeforeClass
	public static void projectSchema() throws Exception {
		String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
		String block = blank.substring(blank.indexOf("-- manual runs, their cases"), blank.indexOf("-- Bug workflow engine"));
		exec("create database if not exists testcenter_" + PROJECT);
		Statement st = HibernateSessionFactory.getSession().connection().createStatement();
		st.execute("use testcenter_" + PROJECT);
		for (String sql : block.replaceAll("(?m)^--.*$", "").split(";")) {
			if (sql.trim().length() > 0)
				st.execute(sql);
		}
		st.execute("insert into mcm_case_log_baseinfo (log_case_name,log_case_group_name,log_state,log_run_baseinfo_id) values ('c1','g1',2,5),('c2','g2',3,5),('c3','g1',2,6)");
		st.execute("use testcenter");
		st.close();
		HibernateSessionFactory.closeSession();
	}

	@AfterClass
	public static void dropSchema() throws Exception {
		exec("drop database if exists testcenter_" + PROJECT);
	}

	/** HQL on the mapped entities reaches the project schema; other DAOs' sessions stay on testcenter. */
	@Test
	public void hqlReachesProjectSchema() throws Exception {
		CaseLogBaseinfoDao dao = new CaseLogBaseinfoDao();
		assertEquals("testcenter_" + PROJECT, dao.getSchemaName(PROJECT));
		assertEquals(2, dao.findByRunBaseinfoId(5).size());
		assertEquals(2, dao.findGroupNamesByRunId(5).size());
		assertEquals(1, dao.findByRunAndFilters("5", "", "c2", "3", PROJECT).size());
		assertEquals("testcenter", HibernateSessionFactory.getSession()
				.createSQLQuery("select database()").uniqueResult());
		HibernateSessionFactory.closeSession();
	}

	/** The project's run logs counted with no filter: those of the project only. */
	@Test
	public void runLogsOfTheProjectAreCounted() throws Exception {
		exec("insert into testcenter_" + PROJECT + ".mcm_run_log_baseinfo (run_name,project_id) values ('r1'," + PROJECT + "),('r2',1)");
		java.util.Map params = new java.util.HashMap();
		params.put("objectName", "");
		params.put("startTime", "");
		params.put("endTime", "");
		assertEquals(1, new McmRunLogBaseinfoDAO().findAll(String.valueOf(PROJECT), params));
	}

	/** A request's project schema ends with the request: the next request its pooled thread serves, with project 0, is not given that project. */
	@Test
	public void projectSchemaEndsWithTheRequest() {
		CaseLogBaseinfoDao dao = new CaseLogBaseinfoDao();
		dao.getSchemaName(PROJECT);
		new RequestSessionListener().requestDestroyed(null);
		assertEquals("testcenter_0", dao.getSchemaName(0));
	}
}
