/*
 * Serves plan and case-set requests as Struts dispatch methods, each writing its reply straight
 * into the response and returning a null forward. Most methods read the user's UserSummary
 * ("Summary") and PlanBean ("planBean") from the session, pass the set or plan names and the
 * project ID to one shared TcDependService, and write the result as JSON text. Both attributes are
 * read without a null check, so they must be in the session before these calls, or a
 * NullPointerException follows. Upload and download instead move files through the tempFiles
 * folder under the web root and hand them to CaseHelper.
 */
package com.ixvavex.testcenter.action;

import com.upload.multipart.UploadRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.PlanBean;
import com.ixvavex.testcenter.casehelper.CaseHelper;
import com.ixvavex.testcenter.service.inter.TcDependService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcPlanAction extends BaseAction 
{
	/**
	 * Fetched once per action instance from the locator singleton; every query method below goes
	 * through this one service.
	 */
	private TcDependService planService = TcServiceLocator.getInstance().getDependService();
	private static final String octetStreamContentType = "application/octet-stream;charset=UTF-8";
	
	public static final String TEMPFILES="tempFiles"; 
	
	 /**
	  * 1024 * 1024 * 15 = 15,728,640 bytes, the cap handed to UploadRequest for one upload.
	  */
	 public static final int MAX_FILE_SIZE = 1024 * 1024 * 15; //文件过大会报异常

	 /**
	  * Encoding handed to the upload parser for form fields and file names.
	  */
	 public static final String PAGEENCODING="UTF-8";

	public static List list = null;
	
	public TcPlanAction() 
	{
		// Sets the inherited applicationName field for this action.
		applicationName = "plancontrol";
	}

	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse rsp) throws Exception 
	{
		// The members value is only printed; the reply below is the same fixed message whatever it
		// holds.
		System.out.print(req.getParameter("members"));
		rsp.getWriter().print("信息发送成功！");
		return null;
	}
	public ActionForward loadSetList(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse rsp) throws Exception 
	{
		JSONObject json = new JSONObject();
		String type = req.getParameter("type");
		UserSummary us = (UserSummary) req.getSession().getAttribute("Summary");
		PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
		String selectStr = planBean.getSelectStr();
		// The type parameter picks the lookup: "2" decodes the request value with
		// Ixvavex.getUTFString and lists by that tag, "3" lists by the session set name as tag,
		// and any other value lists by version or scope. A missing type throws
		// NullPointerException here.
		if(type.equals("2")) {
			String samName=req.getParameter("value");   //用例集名称
			samName = Ixvavex.getUTFString(samName);
			json.put("setList", planService.listDependByTag(samName));
		} else if(type.equals("3")) {
			String planName=planBean.getSetName();
			json.put("setList", planService.listDependByTag(planName));
		} else {
			// An empty selection string falls back to the version listing; a non-empty one is
			// passed first to the scope listing.
			if(selectStr.equals("")){
				json.put("setList", planService.listDependByVersion(planBean.getPlanName(),
						planBean.getSetName(), us.getProjectID().toString()));
			} else {
				json.put("setList", planService.listDependByScope(selectStr, planBean.getPlanName(),
						planBean.getSetName(), us.getProjectID().toString()));
			}
		}
		rsp.getWriter().write(json.toString());
		return null;
	}
	public ActionForward loadPlanSetList(ActionMapping mapping, ActionForm form,
			HttpServletRequest req,HttpServletResponse rsp) throws Exception { 
		JSONObject json = new JSONObject();
		UserSummary us = (UserSummary) req.getSession().getAttribute("Summary");
		PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
		// Listed by plan name and set name within the user's project.
		json.put("planSetList",planService.listDependByLabel(
				planBean.getPlanName(), planBean.getSetName(), us.getProjectID().toString()));
		rsp.getWriter().write(json.toString());
		return null;
	}
	public ActionForward getsetData(ActionMapping mapping, ActionForm form,
			HttpServletRequest req,HttpServletResponse rsp) throws Exception { 
		JSONObject json = new JSONObject();
		UserSummary us = (UserSummary) req.getSession().getAttribute("Summary");
		PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
		// Unlike its neighbours, this lookup uses the set-data name from the PlanBean together
		// with the set name.
		json.put("planSetData",planService.listDependByType(planBean.getSetName(),
				planBean.getSetdataName(), us.getProjectID().toString()));
		rsp.getWriter().write(json.toString());
		return null;
	}
	public ActionForward getPlanLogList(ActionMapping mapping, ActionForm form,
			HttpServletRequest req,HttpServletResponse rsp){ 
		// Every exception is caught and only printed, so on failure the client gets an empty body,
		// not an error status.
		try {
			JSONObject json = new JSONObject();
			UserSummary us = (UserSummary) req.getSession().getAttribute("Summary");
			PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
			json.put("planLogList",planService.listDependByGroup(planBean.getPlanName(), us.getProjectID().toString())); 
			rsp.getWriter().write(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public ActionForward getlogList(ActionMapping mapping, ActionForm form,
			HttpServletRequest req,HttpServletResponse rsp){	
		try {
			// Serializes the list the session holds under "logArrayList" into a JSON array.
			JSONArray jsonArray=JSONArray.fromObject((List)req.getSession().getAttribute("logArrayList"));
			System.out.println(jsonArray.toString());
			rsp.getWriter().write(jsonArray.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ActionForward upLoadDataFile(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse rsp) throws Exception {
		// Maps the tempFiles web folder to its real filesystem path, where uploads are stored and
		// later parsed.
		String tempDir=req.getRealPath(TEMPFILES+"/");
		String msg="";
		String exType="";
		try{
		// Building the request stores the upload under tempDir; any failure here, including a
		// size-limit error, lands in the catch and sends the failure message.
		UploadRequest upReq = new UploadRequest(req, tempDir, MAX_FILE_SIZE, PAGEENCODING);
		// Preset to success; the catch overwrites it, so success is sent only when every step
		// below completes.
		msg="{success:true,msg:'添加附件成功！'}";
		Enumeration files = upReq.getFileNames();
		// Only the first file field is handled; any further files are never looked at.
		if (files.hasMoreElements()){
			//用元素 1 来确定用户选择的是哪个文件
			String name1 = (String) files.nextElement();
			File temp = upReq.getFile(name1); // 获得元素 1 对应的存在服务器上的原始文件
			if (temp != null) {
				InputStream ins = new FileInputStream(temp);
				ins.close();
				String fileSystemName = upReq.getFileSystemName(name1);
				// The stored name is checked before it is joined to the folder path, so names that
				// climb out of tempFiles are refused with an IOException.
				if (!isInsideFolder(tempDir, fileSystemName)) {
					throw new IOException("Invalid file name: " + fileSystemName);
				}
				String fileAbsPath=tempDir+"/"+fileSystemName;
				//解析xcl文档
				System.out.println("开始解析.... 路径为:"+fileAbsPath);
				// The full path goes to CaseHelper.deleteCaseBean before the stored file is
				// removed, so the file must still exist at this call.
				CaseHelper.deleteCaseBean(fileAbsPath);
				// The uploaded file is deleted once parsed; the input stream opened above is already
				// closed.
				temp.delete();
			}
		}
		}catch(Exception e){
			// Like the success text, this is an object literal with unquoted keys and single
			// quotes, not strict JSON.
			msg="{success:false,msg:'添加附件失败！'}";
			System.out.println(msg);
			e.printStackTrace();
		}
		System.out.println(msg);
		rsp.getWriter().write(msg);
		return null;
	}

	/**
	 * Resolves both paths canonically, so "." and ".." parts are settled before comparing; e.g.
	 * base "/srv/tempFiles" with "../a.xls" gives "/srv/a.xls", which lacks the prefix and returns
	 * false. A null fileName makes the File constructor throw NullPointerException.
	 */
	private static boolean isInsideFolder(String baseDir, String fileName) throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(baseDir, fileName).getCanonicalPath();
		// The trailing separator stops a sibling folder from passing: "/srv/tempFiles2/a.xls"
		// starts with "/srv/tempFiles" but not with "/srv/tempFiles/".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
	public ActionForward downLoadDataFile(ActionMapping mapping, ActionForm form,HttpServletRequest req,HttpServletResponse rsp) {
		try {
            // When the check fails, the text "right" is written and no file is produced.
            if (!isApplicationEnabled(req)) {
            	rsp.getWriter().write("right");
        	   
            } else {
            	//取得要参加的工程ID
            	HttpSession session = req.getSession(false);
            	// getSession(false) returns null without a session; the resulting exception is
            	// only printed. The project ID comes from "currentProjectId", not from the
            	// UserSummary the other methods use.
            	String projectId = (String) session.getAttribute("currentProjectId");
        		PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
	        	//先将数据导出到硬盘上的临时文件
				String fileName="planData"+System.currentTimeMillis()+".xls";
				String dest=req.getRealPath(TEMPFILES+"/")+fileName;
	 			// CaseHelper must finish writing the export to dest before the file is opened
	 			// below.
	 			CaseHelper.navigateTo(projectId, planBean.getSetName(), dest);
				byte[] data=null;
				rsp.setContentType("application/x-msdownload");
			    rsp.setHeader("Content-Disposition","attachment;filename="+fileName);
			    InputStream iput=new FileInputStream(new File(dest));
			    // The buffer is sized from available() and filled by a single read call.
			    data=new byte[iput.available()];
			    iput.read(data);
			    iput.close();
			    ServletOutputStream outp=rsp.getOutputStream();
			    outp.write(data);
			    outp.flush();
			    outp.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}
	
/**
     * 设置用例集数据角色对应的列表。
     */    
    public ActionForward loadSetRoleList(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		JSONObject json = new JSONObject();
        UserSummary userSummary = (UserSummary) req.getSession().getAttribute("Summary");
        PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
        // Lists by the session set name within the user's project.
        json.put("setRoleList", planService.listDependsAbove(planBean.getSetName(),
        		userSummary.getProjectID().toString()));
		rsp.getWriter().write(json.toString());

        return null;
    }
	/**
     * 设置用例集选择的数据。
     */ 
    public ActionForward loadSetSelectedRoles(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		JSONObject json = new JSONObject();
        UserSummary userSummary = (UserSummary) req.getSession().getAttribute("Summary");
        PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
        // Table name and role come unchanged from the request and go with the set name to the
        // per-item lookup.
        String setTableName = req.getParameter("setTableName");
        String role = req.getParameter("role");
        json.put("roleList", planService.listDependsEach(setTableName, role, planBean.getSetName(),
        		userSummary.getProjectID().toString()));
		rsp.getWriter().write(json.toString());

        return null;
    }
    /**
     * 获取下一层的用例集子元素
     */ 
    public ActionForward querySetList(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		JSONObject json = new JSONObject();
        UserSummary userSummary = (UserSummary) req.getSession().getAttribute("Summary");
        PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
        json.put("objList",planService.listDependChildren(planBean.getSetName(), userSummary.getProjectID().toString()));
		rsp.getWriter().write(json.toString());
        return null;
    }  
    /**
     * 获取用例集父元素
     */ 
    public ActionForward getCaseDataByName(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		JSONObject json = new JSONObject();
        UserSummary userSummary = (UserSummary) req.getSession().getAttribute("Summary");
        PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
        String name=req.getParameter("name");
        String flag=req.getParameter("flag");
        // This lookup is keyed on the request's flag and name rather than on the session set name.
        json.put("objList",planService.listDependParents(flag, name, userSummary.getProjectID().toString()));
		rsp.getWriter().write(json.toString());
        return null;
    }
    /**
     * 输入前置或后置配置项
     */
    public ActionForward addIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse rsp) throws IOException {
    	JSONObject outJson=new JSONObject();
		JSONObject json = new JSONObject();
        UserSummary userSummary = (UserSummary) req.getSession().getAttribute("Summary");
        PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
        String dataDesc = req.getParameter("dataDesc");
        String sourceDs = req.getParameter("sourceDs");
        String targetDs = req.getParameter("targetDs");
        String isGoOn = req.getParameter("isGoOn");
        String oldName=req.getParameter("oldName");
        
        // Request values are copied into one JSON object; dataDesc is stored under the key
        // paramDesc.
        json.put("isGoOn",isGoOn);
        json.put("sourceDs",sourceDs);
        json.put("targetDs",targetDs);
        json.put("paramDesc", dataDesc);
        json.put("oldName", oldName);
        // The service result replaces the empty outJson and is written back as returned.
        outJson=planService.applyDependChange(json,planBean.getSetName(), userSummary.getProjectID().toString());
		rsp.getWriter().write(outJson.toString());
        return null;
    }
    
public ActionForward queryParams(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse rsp) throws Exception {       
        // Passed unchanged as the first argument of the snapshot load.
        int identity = 3;

        // Defaults to the empty object "{}", which is sent when the service returns null.
        String jsonString = new JSONObject().toString();
        JSONObject json = null;
        UserSummary userSummary = (UserSummary) req.getSession().getAttribute("Summary");
        PlanBean planBean = (PlanBean)req.getSession().getAttribute("planBean");
        try {
            json = new JSONObject();
            JSONObject tempJson = null;
            try {   
            	tempJson = planService.loadDependSnapshot(identity, planBean.getSetName(), userSummary.getProjectID().toString());   
                if (tempJson != null) {
                    jsonString = tempJson.toString();
                }
            } catch (Exception e) {
            	// On a service failure the fresh empty json is used, so the client still gets "{}"
            	// rather than an error.
            	jsonString = json.toString();
            }
        } catch (Exception e) {
            throw e;
        }
        // Inherited helper that writes the chosen JSON text to the response.
        writeJsonResponse(rsp, jsonString);
        return null;
    }    
}
