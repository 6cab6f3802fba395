package ixvavex.tcder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.TCDCsvBean;
import ixvavex.tcder.bean.image.TCDImageBean;
import ixvavex.tcder.factory.DataAccessProvider;
import ixvavex.tcder.store.ObjectFileStore;
import ixvavex.tcder.store.SpreadsheetAccess;

/**
 * The designer's storage, at the layer the destinations call: the binding file written and
 * read back through XMLEncoder, and a component's CSV script exported and imported.
 */
public class StorageTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void bindingFileRoundTrip() throws Exception {
		ObjectFileStore store = DataAccessProvider.getInstance().getFileStore();
		ScriptBandingInfo info = new ScriptBandingInfo();
		info.setProjectId(7);
		TCDImageBean image = new TCDImageBean();
		image.setTimeId("42");
		info.getAddTCDImageBeanMap().put("42", image);
		File f = new File(dir.getRoot(), "scriptBandInfo.xml");

		assertTrue(store.saveObject(f.getPath(), info));
		ScriptBandingInfo back = (ScriptBandingInfo) store.loadObject(f.getPath());
		assertEquals(7, back.getProjectId());
		assertEquals("42", back.getAddTCDImageBeanMap().get("42").getTimeId());
	}

	/** Each CSV line is name,value,description; lines without a comma are skipped on import. */
	@Test
	public void csvScriptExportAndImport() throws Exception {
		SpreadsheetAccess csv = DataAccessProvider.getInstance().getSheetAccess();
		TCDCsvBean b = new TCDCsvBean();
		b.setLabelName("user");
		b.setLabelValue("admin");
		b.setDescription("login name");
		File f = new File(dir.getRoot(), "script.csv");
		assertTrue(csv.writeCsvList(f.getPath(), Arrays.asList(b)));
		java.nio.file.Files.write(f.toPath(), "no comma here\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);

		List back = csv.readCsvList(f);
		assertEquals(1, back.size());
		TCDCsvBean r = (TCDCsvBean) back.get(0);
		assertEquals("user", r.getLabelName());
		assertEquals("admin", r.getLabelValue());
		assertEquals("login name", r.getDescription());
	}
}
