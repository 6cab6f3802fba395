package com.lormeria.requirement;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.AfterClass;
import org.junit.Test;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestDataDao;

/**
 * A project's requirements in the SwingX tree table: the model RequirementDao.loadTreeModel builds
 * from testcenter_<pid>.requirement (the schema handed on by setProjectId). An empty project gets
 * its root requirement created; rows below it hang under their parent with their columns shown.
 */
public class RequirementTreeTableModelTest {

	/**
	 * Project id; its requirements live in their own schema testcenter_94950, which drop()
	 * removes.
	 */
	static final int PROJECT = 94950;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	/**
	 * Runs after the class as well as at the start of the test, so a schema left by an earlier run
	 * never carries rows into this one.
	 */
	@AfterClass
	public static void drop() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS testcenter_" + PROJECT);
		}
	}

	/**
	 * Builds the tree table the way the view does: session and project id are set before
	 * loadTreeModel. The root is shown and every level expanded, so getRowCount counts every
	 * requirement.
	 */
	static JXTreeTable show(String projectId) throws Exception {
		TestDataDao dao = DaoFactoryImpl.getInstance().getTestDataDao();
		dao.setSession(HibernateSessionFactory.getSession());
		dao.setProjectId(Integer.valueOf(projectId));
		JXTreeTable t = new JXTreeTable(dao.loadTreeModel(projectId));
		t.setRootVisible(true);
		t.expandAll();
		// Putting the frame on screen needs a display; headless runs check the model only.
		if (!GraphicsEnvironment.isHeadless()) {
			JFrame f = new JFrame();
			f.add(new JScrollPane(t));
			f.pack();
			f.setVisible(true);
			f.dispose();
		}
		return t;
	}

	@Test
	public void treeTableShowsTheProjectsRequirementsUnderTheirRoot() throws Exception {
		testcenter.harness.AppServer.start();
		drop();
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("CREATE DATABASE testcenter_" + PROJECT);
			st.execute("USE testcenter_" + PROJECT);
			String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
			// Line comments are stripped before splitting on ';', so a semicolon inside a comment
			// cannot cut a statement. Blank pieces between statements are skipped.
			for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
		}
		// no requirement yet: the root "默认需求" is written and shown alone
		JXTreeTable t = show("" + PROJECT);
		assertEquals(1, t.getRowCount());
		assertEquals("\u9ed8\u8ba4\u9700\u6c42", t.getValueAt(0, 0));
		// The root's id is known only once loadTreeModel has written it; its display id is "Rq_"
		// plus that id.
		int root = ((Requirement2) t.getPathForRow(0).getLastPathComponent()).getRequirementId();
		assertEquals("Rq_" + root, t.getValueAt(0, 2));

		// The child row goes straight into the schema, so the next show() must read it back from
		// the database.
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO testcenter_" + PROJECT + ".requirement (project_id,name,parent_id,level,covered,author,priority,type,review)"
					+ " VALUES (" + PROJECT + ",'h8c_login'," + root + ",1,1,'h8c',2,1,2)");
		}
		t = show("" + PROJECT);
		assertEquals(2, t.getRowCount());
		assertEquals("h8c_login", t.getPathForRow(1).getLastPathComponent().toString());
		assertEquals(root, ((Requirement2) t.getPathForRow(1).getParentPath().getLastPathComponent()).getRequirementId());
		assertEquals("h8c_login", t.getValueAt(1, 0));
		// The inserted codes (covered 1, priority 2, type 1, review 2) come back as the zh_CN
		// option texts at those indexes.
		assertEquals(Requirement2.statusOptions("zh_CN")[1], t.getValueAt(1, 1));
		assertEquals("h8c", t.getValueAt(1, 3));
		assertEquals(Requirement2.priorityOptions("zh_CN")[2], t.getValueAt(1, 5));
		assertEquals(Requirement2.typeOptions("zh_CN")[1], t.getValueAt(1, 6));
		assertEquals(Requirement2.reviewStatusNames[2], t.getValueAt(1, 7));
		// Priority takes edits in the table; the author column does not.
		assertTrue(t.isCellEditable(1, 5));
		assertFalse(t.isCellEditable(1, 3));
	}
}
