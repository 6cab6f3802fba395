import java.io.IOException;

import jp.ne.so_net.ga2.no_ji.jcom.IDispatch;
import jp.ne.so_net.ga2.no_ji.jcom.ReleaseManager;

public class DocToPdfConverter {
	public DocToPdfConverter() {
		super();
	}

	public static void main(String[] args) throws IOException {

		try {
			convertDocToPdf(args.length > 0 ? args[0] : "test.doc", args.length > 1 ? args[1] : "test.pdf");
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static void convertDocToPdf(String filename, String outputPath)
			throws Exception {
		ReleaseManager releaseManager = null;
		IDispatch pdfMaker = null;
		try {
			releaseManager = new ReleaseManager();
			pdfMaker = new IDispatch(releaseManager,
					"PDFMakerAPI.PDFMakerApp");
			// CreatePDF receives the source and target paths as given; failures are rethrown to
			// the caller.
			pdfMaker.method("CreatePDF",new Object[] { filename ,outputPath});
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				pdfMaker = null;
				// release runs in finally, so the manager is released whether or not conversion
				// succeeded.
				releaseManager.release();
				releaseManager = null;
			} catch (Exception e) {
				throw e;
			}
		}
	}
}
