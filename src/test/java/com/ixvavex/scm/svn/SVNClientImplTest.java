package com.ixvavex.scm.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * SCMClientFactory -> SVNClientImpl against a repository made with svnadmin and served by
 * svnserve on localhost.
 */
public class SVNClientImplTest {

	private static Process svnserve;
	private static String url;
	private static File work;
	/**
	 * Read at class load, before serve replaces the static, so stop can put the program's path
	 * back.
	 */
	private static String programCfg = SVNClientImpl.DEFAULT_CFG_DIR;

	@BeforeClass
	public static void serve() throws Exception {
		work = new File("target/svn-test").getAbsoluteFile();
		// Each run starts from a new repository, so nothing committed by an earlier run remains.
		org.apache.commons.io.FileUtils.deleteDirectory(work);
		File repo = new File(work, "repo");
		work.mkdirs();
		assertEquals(0, new ProcessBuilder("svnadmin", "create", repo.getPath()).inheritIO().start().waitFor());
		// Write access for anonymous users lets the client commit without a users file on the
		// server.
		Files.write(new File(repo, "conf/svnserve.conf").toPath(),
				"[general]\nanon-access = write\nauth-access = write\n".getBytes("UTF-8"));
		int port;
		// Port 0 asks the OS for a free port. The socket is closed so svnserve can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		svnserve = new ProcessBuilder("svnserve", "--foreground", "-d", "--listen-host", "127.0.0.1",
				"--listen-port", String.valueOf(port), "-r", repo.getPath()).start();
		url = "svn://127.0.0.1:" + port;
		// Waits at most 50 × 100 ms = 5 s for svnserve to accept. If it never does, the loop ends
		// quietly and the tests fail on their first call.
		for (int i = 0; i < 50; i++) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		File cfg = new File(work, "scm_config.properties");
		try (FileWriter w = new FileWriter(cfg)) {
			// scm.repository.root is the folder doMakeDir("") creates. Every client path lands
			// under it, as in project/req/a.txt.
			w.write("scm.url=" + url + "\nscm.username=tc\nscm.password=tc\nscm.repository.root=project\n");
		}
		SVNClientImpl.DEFAULT_CFG_DIR = cfg.getPath();
	}

	@AfterClass
	public static void stop() {
		SVNClientImpl.DEFAULT_CFG_DIR = programCfg; // the program's settings for the tests that follow
		if (svnserve != null) {
			// Only the server is stopped. The repository under target/svn-test is removed at the
			// start of the next run.
			svnserve.destroy();
		}
	}

	private static SVNNodeKind kind(String path) throws Exception {
		SVNRepository r = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));
		// -1 checks the path at the head revision.
		return r.checkPath(path, -1);
	}

	@Test
	public void makeDirImportAddAndCheckout() throws Exception {
		ISCMClient client = SCMClientFactory.getSVNClientImpl();
		client.setSVNClientManager();
		// An empty name creates the repository root folder itself.
		client.doMakeDir("");
		assertEquals(SVNNodeKind.DIR, kind("project"));

		client.doImport(new File(work, "import").getPath());
		assertEquals(SVNNodeKind.FILE, kind("project/importFile.txt"));

		client.init();
		client.doAdd("req", "req/a.txt", new ByteArrayInputStream("hello".getBytes("UTF-8")));
		assertEquals(SVNNodeKind.FILE, kind("project/req/a.txt"));

		File wc = new File(work, "wc");
		client.doCheckout(wc.getPath());
		assertTrue(new File(wc, "req/a.txt").isFile());
		assertEquals("hello", new String(Files.readAllBytes(new File(wc, "req/a.txt").toPath()), "UTF-8"));
	}
}
