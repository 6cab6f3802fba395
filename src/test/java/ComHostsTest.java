import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two COM tools run up to their COM server, which needs Windows: Acrobat's PDFMaker over JCom
 * (no jcom here) and QuickTest over jacob (no jacob native library here).
 */
public class ComHostsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void docToPdfStopsAtThePdfMakerComServer() throws Exception {
		File doc = tmp.newFile("a.doc"), pdf = new File(tmp.getRoot(), "a.pdf");
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// The converter reports the missing COM server on stderr instead of throwing, so stderr is
		// captured. It is restored in finally for later tests.
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			DocToPdfConverter.main(new String[] { doc.getPath(), pdf.getPath() });
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString("UTF-8"), err.toString("UTF-8").contains("COM server PDFMakerAPI.PDFMakerApp is not available"));
		// A failed conversion must leave no output file.
		assertFalse(pdf.exists());
	}

	@Test
	public void quickTestStopsAtTheQuickTestComServer() {
		try {
			// fail() throws AssertionError, which the catch below does not take, so the test
			// passes only on the missing jacob library.
			QuickTestRunner.main(new String[] { tmp.getRoot().getPath(), tmp.getRoot().getPath() });
			fail();
		} catch (UnsatisfiedLinkError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("jacob"));
		}
	}
}
