package com.ixvavex.scm.svn.Impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.tmatesoft.svn.core.io.SVNRepository;

/** Requirement history and restore rest on these: versions kept per file, restore commits an old text. */
public class SVNClientUtilsTest {

	private final String programCfg = SVNClientUtils.DEFAULT_CFG_DIR;

	/** The program's SCM settings back for the tests that follow. */
	@After
	public void restoreSettings() throws Exception {
		SVNClientUtils.DEFAULT_CFG_DIR = programCfg;
		SVNClientUtils.loadSVNProperty();
	}

	@Test
	public void restoreCommitsTheOldRevisionAgain() throws Exception {
		File dir = Files.createTempDirectory(new File("target").toPath(), "svn").toFile().getAbsoluteFile();
		// Needs svnadmin on the PATH. A non-zero exit fails here, before any client call.
		assertEquals(0, new ProcessBuilder("svnadmin", "create", new File(dir, "repo").getPath()).inheritIO().start().waitFor());
		File cfg = new File(dir, "scm_config.properties");
		FileWriter w = new FileWriter(cfg);
		// With an empty repository root, the paths below are relative to the repository itself.
		w.write("scm.url=file://" + dir.getPath() + "/repo\nscm.repository.root=\n");
		w.close();
		SVNClientUtils.DEFAULT_CFG_DIR = cfg.getPath();
		SVNClientUtils.loadSVNProperty();
		File xls = new File(dir, "5.xls");
		Files.write(xls.toPath(), "v1".getBytes());

		// The directory is given with backslashes here and with slashes below, and both reach the
		// same folder.
		SVNClientUtils.addAllDir("mkdir", "p\\reqManage\\d");
		SVNRepository rep = SVNClientUtils.createSVNRepository("p\\reqManage\\d");
		SVNClientUtils.addFile(rep, "add", "5.xls", xls);
		SVNClientUtils.modifyFile(rep, "edit", "5.xls", null, new ByteArrayInputStream("v2".getBytes()));
		SVNClientUtils.close(rep);
		SVNRepository file = SVNClientUtils.createSVNRepository("p/reqManage/d/5.xls");
		// mkdir, add and edit make revisions 1 to 3. Head 3 minus 1 is revision 2, which holds
		// "v1".
		long first = SVNClientUtils.getCurrentVersion(file).longValue() - 1;

		SVNClientUtils.rollBackHistory("p/reqManage/d/5.xls", first, "restore", new File(dir, "out").getPath());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// -1 reads the head revision.
		SVNClientUtils.getFile(file, "", out, -1);
		assertEquals("v1", out.toString());
		assertEquals("v1", new String(Files.readAllBytes(new File(dir, "out/5.xls").toPath())));
		// The file has three revisions: add, edit and the restore commit.
		assertEquals(3, SVNClientUtils.getHistoryVersion(file, 0, -1).size());
		SVNClientUtils.close(file);
	}
}
