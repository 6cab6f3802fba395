package com.hibernate.sessionfactory;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Test;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.UserTable;
import com.norvono.webteller.appbean.DownLoadBugFile;

/** The com.hibernate.mapping tables on the local MariaDB, through HibernateSessionFactory. */
public class HibernateSessionFactoryTest {

	private static final String NAME = "hsf_test_user";

	@After
	public void cleanUp() throws Exception {
		Connection c = HibernateSessionFactory.getSession().connection();
		Statement st = c.createStatement();
		st.executeUpdate("delete from user_table where username='" + NAME + "'");
		st.executeUpdate("delete from bug_file_table where title='hsf_test'");
		st.executeUpdate("delete from bug_text_table where description='hsf_test'");
		st.executeUpdate("delete from bug_table where summary='hsf_test'");
		st.close();
		HibernateSessionFactory.closeSession();
	}

	/** The lookup behind login (Account.getUserByName): name, password and enabled. */
	@Test
	public void loginLookupByNameAndPassword() throws Exception {
		Session s = HibernateSessionFactory.getSession();
		// the row as DatabaseSeeder writes it, positionally
		s.connection().createStatement().executeUpdate("insert into user_table values (0,'" + NAME
				+ "','Test','pw1','t@localhost','','','2010-08-06 10:35:45','2010-08-06 11:21:32',1,0,1,0,0,0,-1)");
		String hql = "from UserTable ut where ut.username=? and ut.password=? and ut.enabled=1";
		List found = s.createQuery(hql).setString(0, NAME).setString(1, "pw1").list();
		assertEquals(1, found.size());
		UserTable u = (UserTable) found.get(0);
		assertEquals(Short.valueOf((short) 1), u.getAccessLevel());
		assertEquals(Integer.valueOf(-1), u.getCurrentProjectId());
		// A wrong password finds nothing, so the lookup also checks the password.
		assertTrue(s.createQuery(hql).setString(0, NAME).setString(1, "wrong").list().isEmpty());
	}

	/** A bug written by the JDBC code's positional inserts, read back with its text and files. */
	@Test
	public void readsBugWithTextAndFiles() throws Exception {
		Session s = HibernateSessionFactory.getSession();
		Connection c = s.connection();
		// BugReportDao.insertBugText
		PreparedStatement ps = c.prepareStatement("insert into bug_text_table values (0,?, '',?)", Statement.RETURN_GENERATED_KEYS);
		ps.setString(1, "hsf_test");
		ps.setString(2, "more");
		ps.execute();
		int textId = key(ps);
		ps = c.prepareStatement("insert into bug_table (project_id,reporter_id,summary,bug_text_id,status) values (1,2,'hsf_test',?,10)",
				Statement.RETURN_GENERATED_KEYS);
		ps.setInt(1, textId);
		ps.execute();
		int bugId = key(ps);
		File dir = new File(System.getProperty("java.io.tmpdir"));
		// The stored file must exist in the folder given to isBugFileExist. Only its name goes
		// into the row's folder column.
		File f = File.createTempFile("hsf", ".txt", dir);
		f.deleteOnExit();
		// BugAction's insert of an uploaded file
		ps = c.prepareStatement("insert into bug_file_table (bug_id,title,description,filename,folder,filesize,file_type,date_added)"
				+ " values (?,'hsf_test','d','a.txt',?,3,'txt',now())", Statement.RETURN_GENERATED_KEYS);
		ps.setInt(1, bugId);
		ps.setString(2, f.getName());
		ps.execute();
		int fileId = key(ps);

		BugTable bug = (BugTable) s.get(BugTable.class, bugId);
		assertEquals("hsf_test", bug.getSummary());
		assertEquals(10, bug.getStatus());
		BugTextTable text = (BugTextTable) s.get(BugTextTable.class, bug.getBugTextId());
		assertEquals("more", text.getAdditionalInformation());
		// BugView's query of a bug's files
		List files = s.createQuery("from BugFileTable bf where bf.bugId=?").setInteger(0, bugId).list();
		assertEquals(1, files.size());
		assertEquals("a.txt", ((BugFileTable) files.get(0)).getFilename());
		assertTrue(new DownLoadBugFile().isBugFileExist(fileId, dir.getPath() + File.separator));
	}

	@Test
	public void getSessionReopensAfterCallerClosedIt() {
		Session first = HibernateSessionFactory.getSession();
		// Within one thread the same session is handed out until it is closed.
		assertSame(first, HibernateSessionFactory.getSession());
		// Closed by the caller rather than through closeSession. getSession must still notice and
		// open a new one.
		first.close();
		Session second = HibernateSessionFactory.getSession();
		assertNotSame(first, second);
		assertNotNull(second.createQuery("select count(*) from ProjectTable").uniqueResult());
	}

	/**
	 * Takes the first generated key. Each statement here inserts exactly one row.
	 */
	private static int key(PreparedStatement ps) throws Exception {
		ResultSet rs = ps.getGeneratedKeys();
		rs.next();
		return rs.getInt(1);
	}
}
