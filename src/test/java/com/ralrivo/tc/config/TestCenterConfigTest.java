package com.ralrivo.tc.config;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import com.ralrivo.tc.lang.LanguageBundle;

/**
 * The engine settings (tc_runner.xml through StateLoader), the language bundles, and the settings
 * window TestCenterConfigPanel.main() opens on them (in its own JVM, on an Xvfb display).
 */
public class TestCenterConfigTest {

	static final String CONFIG = "src/main/webapp/WEB-INF/testcenterConfig/";

	/**
	 * The tests save into the runner file, so each one works on a temp copy and the source
	 * tc_runner.xml stays unchanged.
	 */
	static File copyOfRunnerXml() throws Exception {
		File f = File.createTempFile("tc_runner", ".xml");
		f.deleteOnExit();
		Files.copy(new File(CONFIG + "tc_runner.xml").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	@Test
	public void settingsLoadAndSaveBack() throws Exception {
		File f = copyOfRunnerXml();
		// Runners are static and add up across loads. Clearing first makes the counts depend on
		// this file alone.
		TestCenterState.clearRunners();
		StateLoader.load(f.getPath());
		assertEquals(600000L, TestCenterState.getIdleTimeout());
		assertEquals(50, TestCenterState.getMaxComsInQueue());
		assertEquals("BeanShell", TestCenterState.getRunnerById(1).getName());
		assertNull(TestCenterState.getRunnerById(1).getResourceScript());
		// a second runner with a taken id is refused; a new one is written to the file
		assertFalse(TestCenterState.addRunnerIfNew(new Runner(1, "other", "", "")));
		assertTrue(TestCenterState.addRunnerIfNew(new Runner(2, "second", "", "d")));
		// Clearing and reloading from the file shows the new runner was saved, not only kept in
		// memory.
		TestCenterState.clearRunners();
		StateLoader.load(f.getPath());
		assertEquals(2, TestCenterState.getRunners().size());
	}

	@Test
	public void runnerWithoutDescriptionIsSavedWithTheRunnersAfterIt() throws Exception {
		File f = copyOfRunnerXml();
		TestCenterState.clearRunners();
		StateLoader.load(f.getPath());
		// A runner with a null description must still be saved without stopping the runners added
		// after it.
		assertTrue(TestCenterState.addRunnerIfNew(new Runner(2, "second", "", null)));
		assertTrue(TestCenterState.addRunnerIfNew(new Runner(3, "third", "", "d")));
		TestCenterState.clearRunners();
		StateLoader.load(f.getPath());
		assertEquals(3, TestCenterState.getRunners().size());
		assertEquals("second", TestCenterState.getRunnerById(2).getName());
		assertEquals("third", TestCenterState.getRunnerById(3).getName());
	}

	@Test
	public void languageBundlesTranslateKeys() {
		LanguageBundle.setBaseDir(CONFIG);
		// Both bundles must be loaded before translate returns their text; fr_FR never is.
		LanguageBundle.loadBundle("zh_CN");
		LanguageBundle.loadBundle("en_US");
		assertEquals("星期一", LanguageBundle.translateDefault("timeUtil.monday"));
		assertEquals("Tuesday", LanguageBundle.translate("timeUtil.tuseday", "en_US"));
		// an unknown key, or a bundle never loaded, gives the key back
		assertEquals("no.such.key", LanguageBundle.translate("no.such.key", "zh_CN"));
		assertEquals("timeUtil.monday", LanguageBundle.translate("timeUtil.monday", "fr_FR"));
	}

	@Test
	public void configWindowShowsRunnersAndLimits() throws Exception {
		File f = copyOfRunnerXml();
		// Starts at display 90 and skips any number with a socket or lock file, so a running X
		// server is never taken over.
		int display = 90;
		while (new File("/tmp/.X11-unix/X" + display).exists() || new File("/tmp/.X" + display + "-lock").exists())
			display++;
		// Output is discarded, so an unread pipe can never fill up and block Xvfb.
		Process xvfb = new ProcessBuilder("Xvfb", ":" + display).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// Waits at most 100 × 100 ms = 10 s for the server's socket to appear.
			for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + display).exists(); i++)
				Thread.sleep(100);
			// The window runs in its own JVM, so its DISPLAY and its System.exit leave this JVM
			// alone.
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), Probe.class.getName(), f.getPath());
			pb.environment().put("DISPLAY", ":" + display);
			Process p = pb.redirectErrorStream(true).start();
			// Output is read to the end before waitFor, so a full pipe cannot stall the child.
			String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
			// The child's output is the failure message, so its stack trace appears in the report.
			assertEquals(out, 0, p.waitFor());
			assertTrue(out, out.contains("window 启动界面 runners BeanShell idle 600000"));
		} finally {
			// Kills Xvfb even when the child fails or an assert fails.
			xvfb.destroy();
		}
	}

	/** Started as the user starts the window: settings loaded, then TestCenterConfigPanel.main(). */
	public static class Probe {
		/**
		 * Loads the given settings file, opens the window, then prints one line for each showing
		 * JFrame.
		 */
		public static void main(String[] args) throws Exception {
			StateLoader.load(args[0]);
			TestCenterConfigPanel.main(new String[0]);
			// Gives the window 1.5 s to appear before the frames are listed.
			Thread.sleep(1500);
			for (Frame fr : Frame.getFrames()) {
				if (fr.isShowing() && fr instanceof JFrame) {
					StringBuilder sb = new StringBuilder("window ").append(fr.getTitle());
					describe(((JFrame) fr).getContentPane(), sb);
					System.out.println(sb);
				}
			}
			// The open window's AWT threads would otherwise keep the JVM alive.
			System.exit(0);
		}

		/**
		 * Depth-first walk: appends the first runner's name (row 0, column 1) from any non-empty
		 * table, and a marker for a text field holding 600000.
		 */
		static void describe(Container c, StringBuilder sb) {
			for (Component k : c.getComponents()) {
				if (k instanceof JTable && ((JTable) k).getRowCount() > 0) {
					sb.append(" runners ").append(((JTable) k).getValueAt(0, 1));
				}
				if (k instanceof JTextField && "600000".equals(((JTextField) k).getText())) {
					sb.append(" idle 600000");
				}
				if (k instanceof Container) {
					describe((Container) k, sb);
				}
			}
		}
	}
}
