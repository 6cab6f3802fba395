/*
 * Base class for the report and upload actions: before Struts dispatches to a handler method it
 * records the project schema, and it supplies helpers that subclasses call. The export helpers
 * share one flow: fillJasperPrint turns a bean list, a template path and a parameter map into a
 * JasperPrint, then the caller sets content headers and streams the result as HTML, PDF, XLS or
 * RTF. Other helpers read the session's "Summary" user object and read raw request bodies or write
 * JSON bodies. They also check an application permission on the session role, save uploads into a
 * timestamped folder and collect request parameters into JSON.
 */
package com.ixvavex.manualtest.struts.action;

import com.upload.multipart.UploadRequest;
import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.priority.RoleNotFabricatedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class BaseAction extends DispatchAction {
	
	// 服务工厂
		public ServiceFactory serviceFactory = new ServiceFactory();
		protected String reportDir="WEB-INF/classes/ireport/";
		/**
		 * Stays null unless assigned; while it is null, isApplicationEnabled returns false.
		 */
		protected String applicationName = null;

	/**
	 * 手工测试的表在当前项目库中：请求开始时记下本线程的项目库，再按 method 分派
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// With no session summary or no project ID the schema step is skipped and dispatch still
		// happens; super.execute then invokes the method named by the request parameter configured
		// on the mapping.
		UserSummary summary = getUserSummary(request);
		if (summary != null && summary.getProjectID() != null)
			new BaseHibernateDAO().getSchemaName(summary.getProjectID());
		return super.execute(mapping, form, request, response);
	}
	/**
	 * 获取用户Session
	 * 
	 * @param request
	 * @return
	 */
	public UserSummary getUserSummary(HttpServletRequest request) {
		UserSummary userSummary = null;
		if (request == null) {
			return userSummary;
		}

		// getSession(false) never creates a session, so a null request, a missing session or a
		// missing attribute all yield null.
		HttpSession session = request.getSession(false);
		if (session != null) {
			userSummary = (UserSummary) session.getAttribute("Summary");
		}

		return userSummary;
	}
	/**
	 * 报表导出HTML
	 */
	@SuppressWarnings("deprecation")
	public void selectHtmlReport(List list,HttpServletResponse response,String reporttype,Map map){ 
		// The content type is set before the writer is obtained below, so that writer uses its
		// UTF-8 charset.
		response.setContentType("text/html;charset=utf-8");  
		// Fill failures surface as JRRuntimeException and propagate out of this method, while
		// writer and export errors further down are only printed.
		JasperPrint jasperPrint = fillJasperPrint(list,reporttype,map);
		 
         JRHtmlExporter exporter = new JRHtmlExporter();   
		PrintWriter out=null;
		try {
			out = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
         exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);  
         
         exporter.setParameter(JRExporterParameter.OUTPUT_WRITER, out);
		 exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN,Boolean.FALSE);
         // Image references in the HTML point at a servlet path relative to the page, cells are
         // laid out without spacer images, and empty gaps between rows are removed.
         exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI,"./servlets/image?image=");
         exporter.setParameter(JRHtmlExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS,Boolean.TRUE);
		
		try {
			exporter.exportReport();
		} catch (JRException e) {
			e.printStackTrace();
		}        
         
	}
	/**
	 * 报表导出PDF
	 */
	public void selectPDFReport(List list,HttpServletResponse response,String reporttype,Map map) throws IOException{ 
		response.setContentType("application/pdf");//响应内容类型
		response.setCharacterEncoding("UTF-8");
        OutputStream outputStream = null;
		// Filling happens before the stream is opened, so a missing template or a fill error
		// propagates as JRRuntimeException before any PDF bytes are sent.
		JasperPrint jasperPrint = fillJasperPrint(list,reporttype,map);
        try { 
            outputStream = response.getOutputStream();
            
            // The fixed file name is URL-encoded as UTF-8 so its non-ASCII characters survive in
            // the header.
            response.setHeader("Content-Disposition", "attachment; filename="+ URLEncoder.encode("PDF测试报表", "UTF-8") + ".pdf");
		
            JRExporter jrExporter = new JRPdfExporter();
            jrExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            jrExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
            jrExporter.exportReport();
        } catch (Exception e) { 
            // Export errors are printed and swallowed; once the stream has been opened, the
            // finally block closes it in every case.
            e.printStackTrace();
        } finally{
        	if(outputStream!=null){
        		outputStream.close();
        	}
        }
          
	}
	/**
	 * 报表导出EXCEL
	 */
	public void selectExcelReport(List list,HttpServletResponse response,String reporttype,Map map) throws IOException{ 
		response.setContentType("application/vnd.ms-excel");//响应内容类型
		response.setCharacterEncoding("UTF-8");
        OutputStream outputStream = null;
		JasperPrint jasperPrint = fillJasperPrint(list,reporttype,map);
        try { 
            outputStream = response.getOutputStream();
             
            response.setHeader("Content-Disposition", "attachment; filename="+ URLEncoder.encode("Excel测试报表", "UTF-8") + ".xls");
            JRExporter jrExporter = new JRXlsExporter();
            jrExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            jrExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
            jrExporter.exportReport();
        } catch (Exception e) { 
            e.printStackTrace();
        } finally{
        	if(outputStream!=null){
        		outputStream.close();
        	}
        }
          
	}
	/**
	 * 报表导出WORD
	 */
	public void selectWordReport(List list,HttpServletResponse response,String reporttype,Map map) throws IOException{ 
		response.setContentType("application/msword;charset=utf-8");//响应内容类型
		JasperPrint jasperPrint = fillJasperPrint(list,reporttype,map);
        OutputStream outputStream = null;  
        try { 
            outputStream = response.getOutputStream();
           
		long start = System.currentTimeMillis();
		// The download name is the current time in milliseconds plus ".doc", for example 1000.doc
		// at one second past the epoch, so requests made in different milliseconds get different
		// names.
		String fieName =   start + ".doc";
         
            response.setHeader("Content-Disposition", "attachment; filename="+ fieName );
            // The RTF exporter produces the body, while the content type and extension present it
            // as Word.
            JRExporter jrExporter = new JRRtfExporter();
            jrExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            jrExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outputStream);
            
            jrExporter.exportReport();
        } catch (Exception e) { 
            e.printStackTrace();
        } finally{
        	if(outputStream!=null){
        		outputStream.close();
        	}
        }
          
	}
	/**
	 * 填充报表数据
	 * @param list
	 * @param reporttype
	 * @param map
	 * @return
	 */
	private static JasperPrint fillJasperPrint(List list,String reporttype,Map map){
		File reportFile = new File(reporttype);
	    // The template file must exist for every type, even type 2, which never loads it.
	    if (!reportFile.exists())
	      throw new JRRuntimeException("File path "+reporttype+" not found.");
	    JasperPrint jasperPrint = null;
	    // REPORTTYPE defaults to 1 when absent; 2 uses the language-specific builders, 1 or 3 fill
	    // the compiled template, and any other number leaves the result null.
	    int reportType =  map.get("REPORTTYPE") == null ? 1 : Integer.parseInt(map.get("REPORTTYPE").toString());
	    if(reportType == 2){
	    	try {
			//判断语言参数
				if("en".equals(map.get("LANG").toString())){
					AutoReportPDF_EN auto1 = new AutoReportPDF_EN();
		            jasperPrint = auto1.preview(map,list);
				}else{
					AutoReportPDF_ZN auto2 = new AutoReportPDF_ZN();
		            jasperPrint = auto2.preview(map,list);
				}
			} catch (Exception e) {
				throw new JRRuntimeException(e);
			}
	    }
	    
	    if(reportType == 3 || reportType ==1){
	    	try {
		    	// The .jasper file is loaded as a compiled JasperReport and filled with the same
		    	// map as parameters, each list element becoming one data row.
		    	jasperPrint = JasperFillManager.fillReport((JasperReport)JRLoader.loadObject(reportFile.getPath()), map, new JRBeanCollectionDataSource(list));
			} catch (Exception e) {
				throw new JRRuntimeException(e);
			}
	    }
		return jasperPrint;
	}
	
	 protected String readRequestBody(HttpServletRequest request) throws Exception {
	       // Lines are joined without their line breaks, so a body of "a" and "b" on two lines
	       // returns "ab"; a read error is printed and whatever was read so far is returned.
	       StringBuffer param=new StringBuffer();
	       String line=null;
	      
	       try {
	           BufferedReader reader = request.getReader();
	           while ((line = reader.readLine()) != null) {
	               param.append(line);
	           }
	       } catch (Exception e) {
	           System.out.println(e.toString());
	       }
	       return param.toString();
	 }

	 protected void writeJsonResponse(HttpServletResponse response,String json) throws IOException {
	        // Encoding and type are set before getWriter so that the writer uses UTF-8.
	        response.setCharacterEncoding("UTF-8");
	        response.setContentType("application/json");
	        response.getWriter().print(json);
	 }
	
	protected  boolean  isApplicationEnabled(HttpServletRequest request){
		// The role comes from the "my_role" field of the session's "uc" UserContext, so "uc" must
		// be in the session; when the role is null it is rebuilt from the session's "level" with
		// -1 as the second argument and stored under "currentRoleMap".
		Role role = (Role)((UserContext)request.getSession().getAttribute("uc")).getField("my_role").getObjectValue();
		if (role==null) {
			int level  = Integer.parseInt(request.getSession(false).getAttribute("level").toString());
			role=new Priority().getRoleById(level, -1);
			request.getSession(false).setAttribute("currentRoleMap",role);
			}	
		
		try {
			// A null applicationName or a RoleNotFabricatedException both give false; otherwise
			// the role's entry for that application decides.
			if (applicationName==null) {
				return false;
			}
			return role.getApplication(applicationName).isEnabled();
		} catch (RoleNotFabricatedException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	public JSONObject  uploadFile(HttpServletRequest request,HttpServletResponse response, String path) throws Exception {
		getUserSummary(request);
		JSONObject jsonObject = new JSONObject();
		try {
			// 15 * 1024 * 1024 = 15,728,640 bytes is the size limit handed to UploadRequest
			// together with UTF-8.
			int totalSize = 1024 * 1024 * 15;
			long time = CommonUtils.nowTimestamp().getTime();
			// Each upload gets its own folder, named by the current timestamp in milliseconds,
			// under the real path of path; mkdirs creates any missing parents.
			String upfilePath = request.getRealPath(path) + "/"+time;
			File up = new File(upfilePath);
			if (!up.exists()) {
				up.mkdirs();
			}
			UploadRequest upload = new UploadRequest(request, upfilePath,totalSize, "UTF-8");
			try {
				Enumeration<?> files = upload.getFileNames();
				String fileName = "";
				// Only the first uploaded file's name is reported, and an empty string when none
				// was sent.
				if (files.hasMoreElements()) {
					fileName = upload.getFile((String) files.nextElement())
							.getName();
				}
				jsonObject.put("success", true);
				jsonObject.put("msg", "success");
				// filePath is returned relative, as path plus "/" plus the timestamp, not as the
				// real disk path.
				jsonObject.put("filePath", path+"/"+time);
				jsonObject.put("fileName", fileName);
			} catch (Exception e) {
				jsonObject.put("success", false);
				jsonObject.put("msg", "fail");
			}
		} catch (Exception e) {
			jsonObject.put("success", false);
			jsonObject.put("msg", "fail");
		}
		return jsonObject;
	}
	
	public String getRealPath(HttpServletRequest request,String path){
		String uploadPath = getServlet().getServletContext().getRealPath("/");
		// A blank or null path falls back to the web application's root real path.
		if(!CommonUtils.isBlankOrNull(path)){
			uploadPath = getServlet().getServletContext().getRealPath(path);
		}
		return uploadPath;  
	}
	
	protected JSONObject collectParamsJson(String[] params,HttpServletRequest request){
		JSONObject  jsonObject = new JSONObject();
		for (String param : params) {
		   // Missing parameters are stored as empty strings, so every requested key is present.
		   jsonObject.put(param, request.getParameter(param)==null?"":request.getParameter(param));
		}
		// A session "Summary" is required here; the creator and project ID are added after the
		// parameters and replace any parameters of the same name.
		jsonObject.put("created_user", getUserSummary(request).getUserName());
		jsonObject.put("project_id", getUserSummary(request).getProjectID());
		return jsonObject;
		
	}
	
	protected void fillUserInfo(HttpServletRequest request,UserDataHolder jsonObject){
		// Copies the user name and the getUction value from the session summary into the holder,
		// so that summary must be present.
		jsonObject.setUername(getUserSummary(request).getUserName());
		jsonObject.setUserDataCondition(getUserSummary(request).getUction());
	}
	
}
