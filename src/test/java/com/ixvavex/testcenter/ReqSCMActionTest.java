package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.Statement;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.scm.svn.Impl.SVNClientUtils;

import testcenter.harness.AppServer;

/** Requirements, their scenes and components as .xls files into the Subversion repository that scripts/svn.sh serves (scm_config.properties). */
public class ReqSCMActionTest {
	private static AppServer.Client c;

	@BeforeClass
	public static void serve() throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "scripts/svn.sh").inheritIO().start().waitFor());
		c = TestCenterFixture.session();
	}

	/** A requirement is added, then shows one revision in its history. */
	@Test
	public void requirementIsAddedAndItsHistoryRead() throws Exception {
		String dir = "d" + System.currentTimeMillis();
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "doAdd", "reqId", "7", "reqName", "h9_req", "nodePath", dir, "model", "0", "remarks", "h9 add"));
		String history = c.post("/reqSCM.do", "method", "getReqHistory", "reqId", "7", "svnDirPath", dir);
		assertTrue(history, history.contains("\"message\":\"h9 add\"") && history.contains("\"info\":\"success\""));
	}

	/** The workbook the repository holds at path. */
	static HSSFWorkbook svnWorkbook(String path) throws Exception {
		SVNClientUtils.loadSVNProperty();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SVNClientUtils.getFile(SVNClientUtils.createSVNRepository(""), path, out, -1);
		return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
	}

	/** A requirement's scene goes with it, on the workbook's REQ-SCENCE sheet; a component and its rule go as COM_<name>.xls. */
	@Test
	public void sceneAndComponentAreAdded() throws Exception {
		String dir = "h10" + System.currentTimeMillis(), p = "testcenter_" + TestCenterFixture.PROJECT;
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + p + ".requirement (rqid,project_id,name,parent_id,level,tier,author,description,theme,created_user,created_date)"
					+ " VALUES (9410," + TestCenterFixture.PROJECT + ",'h10_req',0,1,'002','h10','r','t','h10','2026-01-01')");
			st.execute("INSERT INTO " + p + ".tc_req_scene (pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_rbt,scene_complexity,source_type,target_source,file_name,master,created_user,created_date)"
					+ " VALUES (9410," + TestCenterFixture.PROJECT + ",9410,'h10_scene','d',1,2,0,'src','f.txt','m','h10','2026-01-01')");
			st.execute("INSERT INTO " + p + ".component (pk_id,project_id,modulename,groupname,rootname,description,scriptname,dataname,version,runnerid,extend_com_id)"
					+ " VALUES (9410," + TestCenterFixture.PROJECT + ",'h10_com','h10g','r','d','s.js','dn','1',1,0)");
			st.execute("INSERT INTO " + p + ".tc_constraints_rule (pk_id,project_id,fk_com_id,target_field,con_value,res_value) VALUES (9410," + TestCenterFixture.PROJECT + ",9410,'f','a','b')");
		}
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "doAdd", "reqId", "9410", "reqName", "h10_req", "nodePath", dir, "model", "0", "remarks", "h10"));
		assertEquals("h10_scene", svnWorkbook("h9_proj/reqManage/" + dir + "/9410.xls").getSheet("REQ-SCENCE").getRow(1).getCell(3).getStringCellValue());
		// the component tree sends the component's id as comName ("Not": a component, not a group)
		assertEquals("{\"info\":\"success\"}", c.post("/comSCM.do", "method", "doAdd", "comName", "9410", "nodePath", dir, "isPNode", "Not", "model", "component"));
		HSSFWorkbook com = svnWorkbook("h9_proj/component/" + dir + "/h10_com/COM_h10_com.xls");
		assertEquals("h10_com", com.getSheet("组件").getRow(1).getCell(5).getStringCellValue());
		assertEquals("a", com.getSheet("约束规则").getRow(1).getCell(5).getStringCellValue());
		// a group ("Yes"): each of its components, by the group's name
		assertEquals("{\"info\":\"success\"}", c.post("/comSCM.do", "method", "doAdd", "comName", "h10g", "nodePath", dir + "g", "isPNode", "Yes", "model", "component"));
		assertEquals("h10_com", svnWorkbook("h9_proj/component/" + dir + "g/h10_com/COM_h10_com.xls").getSheet("组件").getRow(1).getCell(5).getStringCellValue());
	}
}
