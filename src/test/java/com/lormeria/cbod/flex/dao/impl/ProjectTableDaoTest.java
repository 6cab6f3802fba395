package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;

/** The start chain's project load (AppInitializer): every project, then those whose schema testcenter_<id> exists. */
public class ProjectTableDaoTest {

	@Test
	public void keepsOnlyProjectsWithSchema() throws Exception {
		Statement st = HibernateSessionFactory.getSession().connection().createStatement();
		try {
			// Of these two fixed ids, only 9001 gets a testcenter schema below.
			st.executeUpdate("insert into project_table (id,name) values (9001,'ptd_with'),(9002,'ptd_without')");
			st.executeUpdate("create database if not exists testcenter_9001");
			ProjectTableDao dao = new ProjectTableDao();
			List all = dao.findAllProjects();
			List<Integer> ids = new ArrayList<Integer>();
			for (Object p : all) ids.add(((ProjectTable) p).getId());
			assertTrue(ids.contains(9001) && ids.contains(9002));

			// The list passed in is changed in place; the test reads the same list again rather
			// than a returned value.
			dao.removeProjectsWithoutSchema(all);
			ids.clear();
			for (Object p : all) ids.add(((ProjectTable) p).getId());
			assertTrue(ids.contains(9001));
			assertFalse(ids.contains(9002));
		} finally {
			// Cleanup uses a fresh statement and runs even when an assertion fails, so the fixed
			// ids and the schema do not linger into the next run.
			st = HibernateSessionFactory.getSession().connection().createStatement();
			st.executeUpdate("delete from project_table where id in (9001,9002)");
			st.executeUpdate("drop database if exists testcenter_9001");
			HibernateSessionFactory.closeSession();
		}
	}
}
