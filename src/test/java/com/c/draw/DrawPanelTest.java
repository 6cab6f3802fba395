package com.c.draw;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.c.io.xml.DefaultShapeFormat;
import com.c.undo.TextEdit;
import com.norvovik.Figure;

/**
 * DrawPanel shown in a frame on an Xvfb display (started here, in a second JVM that has it as
 * DISPLAY), a diagram edited, then undone and redone through the panel's control Z / control T.
 */
public class DrawPanelTest {

	@Test
	public void diagramIsEditedUndoneAndRedoneOnScreen() throws Exception {
		// Takes the first display number from 90 upward with neither a socket nor a lock file, so
		// a running X server is not reused.
		int n = 90;
		while (new File("/tmp/.X11-unix/X" + n).exists() || new File("/tmp/.X" + n + "-lock").exists())
			n++;
		Process x = new ProcessBuilder("Xvfb", ":" + n, "-screen", "0", "1280x1024x24").redirectErrorStream(true)
				.redirectOutput(new File("target/xvfb.log")).start();
		try {
			// Waits for Xvfb's socket, at most 100 × 100 ms = 10 s. After that the child runs
			// anyway and fails if no display came up.
			for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + n).exists(); i++)
				Thread.sleep(100);
			// A second JVM is needed because DISPLAY is read when AWT starts and cannot be set
			// inside the running JVM.
			ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", System.getProperty("java.class.path"), Screen.class.getName(),
					new File(getClass().getResource("/diagram/flow.vkd").toURI()).getPath());
			pb.environment().put("DISPLAY", ":" + n);
			Process p = pb.redirectErrorStream(true).start();
			// Reads all output before waitFor. The child cannot block on a full pipe, and reading
			// returns only once the child closes its output.
			String out = new String(p.getInputStream().readAllBytes());
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(out, 0, p.exitValue());
			// Five shapes shown, one removed, the removal undone, then redone. The name rename is
			// undone back to the name from the file.
			assertTrue(out, out.contains("shown 5, edited 4, undone 5, redone 4, name 登录"));
		} finally {
			// In finally, so Xvfb never outlives the test, even when the child fails.
			x.destroy();
		}
	}

	/** Runs on the Xvfb display. */
	public static class Screen {
		public static void main(String[] args) throws Exception {
			final DrawPanel panel = new DrawPanel(false);
			final JFrame frame = new JFrame("DrawPanel");
			SwingUtilities.invokeAndWait(() -> {
				frame.add(new JScrollPane(panel));
				frame.setSize(800, 600);
				frame.setVisible(true);
				panel.setShapes(new DefaultShapeFormat().readShapes(new File(args[0])));
			});
			StringBuilder r = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> {
				r.append(panel.isShowing() ? "shown " : "hidden ").append(panel.getShapes().size());
				// Records the current shapes as an undoable step before they are replaced. Without
				// it control Z would have nothing to restore.
				panel.applyCommand();
				List less = new ArrayList(panel.getShapes());
				less.remove(0);
				panel.setShapes(less);
				r.append(", edited ").append(panel.getShapes().size());
				key(panel, "control Z");
				r.append(", undone ").append(panel.getShapes().size());
				key(panel, "control T");
				r.append(", redone ").append(panel.getShapes().size());
				Figure f = (Figure) panel.getShapes().get(0);
				// The TextEdit is added before the rename, so undo returns the name held before
				// setName.
				panel.getUndoManager().addEdit(new TextEdit(panel, f));
				f.setName("改名");
				key(panel, "control Z");
				r.append(", name ").append(f.getName());
			});
			System.out.println(r);
			frame.dispose();
			// Exits explicitly because AWT threads can keep the JVM alive after the frame is
			// disposed, and the parent waits for the child to end.
			System.exit(0);
		}

		/**
		 * Fires the action bound to the keystroke in the panel's own input map, as a key press
		 * would. The action must accept a null event, and a missing binding ends in a
		 * NullPointerException.
		 */
		private static void key(DrawPanel panel, String stroke) {
			Object name = panel.getInputMap().get(KeyStroke.getKeyStroke(stroke));
			Action a = panel.getActionMap().get(name);
			a.actionPerformed(null);
		}
	}
}
