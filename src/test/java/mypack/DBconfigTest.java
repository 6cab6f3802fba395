package mypack;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

public class DBconfigTest {

	/** AppInitializer.initDatabase reads the shipped file; the names it builds lie under WEB-INF. */
	@Test
	public void readsShippedDatabaseChoice() {
		DBconfig.addDBConfig("src/main/webapp/WEB-INF/testcenterConfig/DB_sqlormysql.xml");
		assertEquals("mysql", DBconfig.db_name);
		assertEquals("classes/hibernate.cfg.xml", DBconfig.hibernate_name);
		assertEquals("classes/workflow.cfg.xml", DBconfig.workflow_name);
	}
}
