package com.brarozo.export;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.norvovik.Figure;
import com.norvovik.export.ImageExporter;

import ixvavex.tcder.bean.image.TCDImageBean;

/**
 * Diagram import as RequirementOperBizImpl.bindUsecaseFile runs it: loadDiagram, isNameUnique,
 * buildImageBean (which exports the PNGs).
 */
public class VisioImageExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ImageExporter exporter = new VisioImageExporter();

	/**
	 * Copies the resource into the temporary folder so the exporter works on a file of its own.
	 * The resource must sit on the file system, since toURI of a jar entry cannot become a File.
	 */
	private File flow() throws Exception {
		URL u = getClass().getResource("/diagram/flow.vkd");
		File f = tmp.newFile("flow.vkd");
		Files.copy(new File(u.toURI()).toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	@Test
	public void vkdDiagramIsImportedWithItsPathAndImages() throws Exception {
		List figures = exporter.loadDiagram(flow());
		// flow.vkd holds five figures. Each becomes one image item of the bean.
		assertEquals(5, figures.size());
		assertTrue(exporter.isNameUnique(figures));
		File dir = tmp.newFolder("images");
		TCDImageBean bean = exporter.buildImageBean(figures, "flow.vkd", dir, "zh");
		assertNotNull(bean);
		assertEquals(5, bean.getAllImageItemMap().size());
		assertEquals("one path from start to end", 1, bean.getAllImagePathList().size());
		// The image path is relative to the export directory.
		assertTrue(new File(dir, bean.getImagePath()).length() > 0);
		assertEquals("the original and the path image", 2, dir.list().length);
	}

	@Test
	public void invalidDiagramsAreRefused() throws Exception {
		// A missing file gives null, not an exception.
		assertNull("missing file", exporter.loadDiagram(new File(tmp.getRoot(), "none.vkd")));
		List figures = exporter.loadDiagram(flow());
		// the state takes the start's name: object names must be unique
		((Figure) figures.get(1)).setName(" 开始 ");
		((Figure) figures.get(0)).setName("开始");
		((Figure) figures.get(0)).setPriority(2);
		assertFalse(exporter.isNameUnique(figures));
		// no start node left: no bean, nothing exported
		File dir = tmp.newFolder("images");
		assertNull(exporter.buildImageBean(figures, "flow.vkd", dir, "zh"));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void visioFilesNeedTheVisioComHost() throws Exception {
		// Runs only headless, where the Visio error dialog throws HeadlessException. On a display
		// the dialog would open instead.
		assumeTrue(GraphicsEnvironment.isHeadless());
		File vsd = tmp.newFile("flow.vsd");
		// JCom cannot create Visio.Application here; the error dialog then has no screen
		try {
			exporter.loadDiagram(vsd);
			fail();
		} catch (HeadlessException expected) {
		}
		try {
			((VisioImageExporter) exporter).saveAsVisio(exporter.readShapes(flow()), vsd);
			fail();
		} catch (HeadlessException expected) {
		}
	}
}
