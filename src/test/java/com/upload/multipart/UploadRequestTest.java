package com.upload.multipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadRequestTest {
	private static final String BOUNDARY = "----tcBoundary42";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A browser's multipart POST: a form field, a file sent with a Windows path, an empty file field. */
	private static HttpServletRequest post(String fileContent) throws IOException {
		String body = "--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"reqId\"\r\n\r\n7\r\n"
				+ "--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"upfile\"; filename=\"C:\\docs\\需求.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + fileContent + "\r\n"
				+ "--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"other\"; filename=\"\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n\r\n"
				+ "--" + BOUNDARY + "--\r\n";
		final byte[] bytes = body.getBytes("UTF-8");
		final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		final ServletInputStream sin = new ServletInputStream() {
			public int read() { return in.read(); }
			public int read(byte[] b, int off, int len) { return in.read(b, off, len); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener l) { }
		};
		return (HttpServletRequest) Proxy.newProxyInstance(UploadRequestTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getMethod": return "POST";
					case "getContentType": return "multipart/form-data; boundary=" + BOUNDARY;
					case "getContentLength": return bytes.length;
					case "getContentLengthLong": return (long) bytes.length;
					case "getCharacterEncoding": return "UTF-8";
					case "getInputStream": return sin;
					default: return null;
					}
				});
	}

	@Test
	public void savesUploadedFilesUnderTheirClientNames() throws Exception {
		UploadRequest upload = new UploadRequest(post("line one\nline two"), dir.getRoot().getPath(), 1024, "UTF-8");
		Enumeration names = upload.getFileNames();
		assertEquals("upfile", names.nextElement());
		assertEquals("other", names.nextElement());
		assertFalse(names.hasMoreElements());
		File saved = upload.getFile("upfile");
		assertEquals(new File(dir.getRoot(), "需求.txt"), saved);
		assertEquals("line one\nline two", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		assertNull(upload.getFile("other"));
	}

	/** TcCaseAction and TcComAction split the saved name "id_user_name" at its underscores. */
	@Test
	public void prefixesSavedNameWithIdAndUser() throws Exception {
		UploadRequest upload = new UploadRequest(post("x"), dir.getRoot().getPath(), 1024, "UTF-8", 1700000000000L, "admin");
		assertEquals("1700000000000_admin_需求.txt", upload.getFile("upfile").getName());
	}

	@Test
	public void refusesARequestOverTheSizeLimit() {
		try {
			new UploadRequest(post(new String(new char[2000]).replace('\0', 'a')), dir.getRoot().getPath(), 1024, "UTF-8");
			fail("a 2 KB post passed a 1 KB limit");
		} catch (IOException expected) {
		}
		assertEquals(0, dir.getRoot().list().length);
	}
}
