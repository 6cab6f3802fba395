/*
 * Streams downloads to the HTTP response for three cases: an Excel bug report built for the
 * session's UserContext, a named file from the web app's tempFiles folder, and a stored bug
 * attachment found by id through Hibernate. Each reads the file into one byte array sized by
 * available(), writes it with an attachment Content-Disposition header, and closes the streams.
 * The report and the temp file are deleted after sending; the attachment is kept and the Hibernate
 * session closed. OutDataServlet chooses the method from the request's flag parameter.
 */
package com.lormeria.cbod.servlet;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.webteller.appbean.BugExcelExporter;
import com.norvono.webteller.appbean.DownLoadBugFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.Query;

public class OutDataService {
	private int expireMinutes = 30;
	/**
	 * Folder under the web app root, resolved with getRealPath, from which downloadTempFile reads.
	 */
	public static final String TEMPFILES = "tempFiles";
	/**
	 * Logs under the DownLoadBugFile category rather than this class's name.
	 */
	private Logger logger = Logger.getLogger(DownLoadBugFile.class);
	
	//导出报表
	protected void downloadExcelReport(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// getSession() creates a session when none exists, and then uc is null.
		HttpSession session =  request.getSession();
		String contextPath = request.getContextPath();
		UserContext uc = (UserContext)session.getAttribute("uc");
		String fileName = "";
		BugExcelExporter bee = new BugExcelExporter();
		// exportBugs returns the base name of the sheet under EXPORT_DIR; an empty name ends the
		// request with no body.
		fileName = bee.exportBugs(uc, contextPath);
		if("".equals(fileName)){
			return;
		}
		OutputStream os = null;
		FileInputStream fis = null;
		response.setContentType("application/octet-stream;charset=UTF-8");
		if(uc == null){
			return;
		}
		if(fileName != null){
			// The path is EXPORT_DIR + name + ".xls", so EXPORT_DIR must end with a separator for
			// the file to be found.
			File file = new File(BugExcelExporter.EXPORT_DIR+fileName + ".xls");
			// A missing file leaves the response with only its content type set.
			if (file.exists()) {
				long fileLength = 0;
				response.setHeader("Content-Disposition",
						"attachment;filename=" + fileName +".xls");
				try {
					os = response.getOutputStream();
					fis = new FileInputStream(file);
					
					// The whole file is held in memory at once, in a buffer sized by available()
					// and filled by a single read call.
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer, 0, buffer.length);
					os.write(buffer);
					os.flush();
				} catch (IOException e) {
					// I/O errors while sending are only printed; the method still returns normally
					// after cleanup.
					e.printStackTrace();
				} finally {
					try {
						if (fis != null)
							fis.close();
						if (os != null)
							os.close();
						// The exported file is removed once sent, so each request builds a new
						// report; delete runs only if both closes succeed.
						file.delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	//导出文件
	protected void downloadTempFile(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		OutputStream os = null;
		FileInputStream fis = null;
		File file = null;
		try {
			// A missing generateFile parameter leaves fileName null, so the contains check throws
			// NullPointerException, which the catch below prints.
			String fileName = request.getParameter("generateFile");
			// only plain file names inside the temp folder are served
			if (fileName.contains("..") || fileName.contains("/") || fileName.contains("\\")) {
				throw new IOException("invalid file name");
			}
			// For generateFile=scene.xls this reads <web root>/tempFiles/scene.xls.
			String filePath = request.getRealPath(TEMPFILES).concat("/").concat(fileName);
			response.setContentType("application/octet-stream;charset=UTF-8");
			response.setHeader("Content-Disposition",
					"attachment;filename=" + fileName);
			file = new File(filePath);
			fis = new FileInputStream(file);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer, 0, buffer.length);
			os = response.getOutputStream();
			os.write(buffer);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (os != null)
					os.close();
				// The temp file is deleted whenever it was resolved, even if reading it failed.
				if (file != null)
					file.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	public void doDetaiBugFileService(HttpServletRequest request,  HttpServletResponse response) 
				throws IOException{
		
		// A missing or non-numeric bfid throws NumberFormatException here, before the try, so no
		// Hibernate session is used.
		int bugFileId = Integer.parseInt(request.getParameter("bfid"));
		String queryStr = "from BugFileTable bft where bft.id=?";
		BugFileTable bug=null;
		OutputStream os = null;
		FileInputStream fis = null;
		File file = null;
		response.setContentType("application/force-download;charset=UTF-8");  
		try{
			// Index 0 binds the parsed id to the HQL ? placeholder.
			Query query = HibernateSessionFactory.getSession().createQuery(queryStr);
			query.setInteger(0, bugFileId);
            List list = query.list();
            // Only the first matching row is used; no row leaves the response with only its
            // content type.
            if (list.size()>0)
            {
            	bug = new BugFileTable();
            	bug=(BugFileTable) list.get(0);
				// The stored folder value names the file itself under <web root>/file/handfile/.
				file = new File(request.getRealPath("/")+"/file/handfile/"+bug.getFolder());
				if(!file.exists()){
					throw new IOException("down bug file not exist");
				}
				os = response.getOutputStream();
				String sfileName = bug.getFilename();
				// URL-encoding the stored name keeps it ASCII in the header; for example "bug
				// log.txt" becomes "bug+log.txt".
				sfileName = URLEncoder.encode(sfileName, "UTF-8");
				response.setHeader("Content-Disposition", "attachment;filename=" + sfileName);
				fis = new FileInputStream(file);
        		byte[] buffer = new byte[fis.available()];
        		fis.read(buffer, 0, buffer.length);
        		os.write(buffer);
        		os.flush();
            }
		}catch(IOException e){
			logger.error("down bug image error");
			throw new IOException("down bug image error");
		}finally{
			if(os != null)
				os.close();
			if (fis != null)
				fis.close();
			// The thread's Hibernate session is closed after the download, whether it succeeded or
			// failed.
			HibernateSessionFactory.closeSession();
		}
		
	}
	
}
