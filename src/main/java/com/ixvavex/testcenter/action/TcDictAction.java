/*
 * Serves data-dictionary rows as JSON, takes an uploaded file that the grid service checks for
 * data, and sends a generated .xls file back as a download. A DataDicBean kept in the HTTP session
 * under "dataDicBean" links these steps: getAllDataItems stores the requested dictName there, and
 * the upload and download handlers read it back. If no bean has been saved yet, they get a new
 * one. Each handler writes its reply straight to the response and returns null, so Struts follows
 * no forward.
 */
package com.ixvavex.testcenter.action;

import com.upload.multipart.UploadRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.DataDicBean;
import com.ixvavex.testcenter.service.inter.TcGridService;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcDictAction extends BaseAction {
    /**
     * Fetched from the locator once, when the action instance is built, and shared by all handlers
     * below.
     */
    protected TcGridService dictService = TcServiceLocator.getInstance().getGridService(); // dict服务接口
    private static final String contentType = "application/octet-stream;charset=UTF-8"; // 下载文件类型
    public static final String TEMPFILES = "tempFiles"; // 附件上传临时存放路径
    /**
     * 1024 * 1024 * 15 = 15,728,640 bytes, passed to UploadRequest as its size limit.
     */
    public static final int MAX_FILE_SIZE = 1024 * 1024 * 15; // 最大上传文件限制
    public static final String PAGEENCODING = "UTF-8"; // 页面编码
    public TcDictAction(){
        this.applicationName = "comcontrol";
    }
    public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        // Runs fillUserInfo with the machine service on every call, before the base class execute
        // takes over.
        fillUserInfo(request, ModuleLocator.getInstance().getMachineService()); // the dictionary's tables in the project's schema
        return super.execute(mapping, form, request, response);
    }
    public ActionForward getAllDataItems(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        UserSummary user=getUserSummary(request);
        String dictName=request.getParameter("dictName");
        String itemsName=request.getParameter("itemsName");
        DataDicBean dataDicBean=getDataDicBean(request);
        dataDicBean.setDictName(dictName);
        // The bean is written back even when it was just created and dictName is null, so later
        // uploads and downloads in the same session use this dictionary name.
        saveDataDicBean(dataDicBean,request);
        // The service is queried when at least one parameter is present; with both absent the
        // reply is an empty JSON object "{}".
        if(dictName!=null||itemsName!=null){
            List datalist=dictService.listRowsByKey(dictName,itemsName,user.getProjectID().toString());
            jsonObj.put("dataList", datalist);
        }
        response.getWriter().write(jsonObj.toString());
        return null;
    }
    
    /**
     * 上传文件
     */
    public ActionForward upLoadDataFile(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        // Precondition: a session must already exist and hold currentProjectId, because
        // getSession(false) does not create one.
        HttpSession session=request.getSession(false);
        String projectId=(String)session.getAttribute("currentProjectId");
        // Maps the web-app relative tempFiles folder to a filesystem directory where UploadRequest
        // saves incoming files.
        String path=request.getRealPath(TEMPFILES + "/");
        DataDicBean dataDicBean=getDataDicBean(request);
        String dirName = "";
        String itemName = "";
        // Default reply, kept when the upload has no file field or its file is null, as well as
        // when the service finds data.
        String responseMsg="{success:true,msg:'添加附件成功！'}";
        try {
            // Any exception while parsing the multipart request or handling the file lands in the
            // outer catch and switches the reply to the failure message.
            UploadRequest upReq = new UploadRequest(request, path,MAX_FILE_SIZE, PAGEENCODING);
            Enumeration files = upReq.getFileNames();
            // Only the first file field is processed.
            if (files.hasMoreElements()){
                // 得到上传的文件
                String elementName = (String) files.nextElement();
                File file = upReq.getFile(elementName);
                if (file != null){
                    try {
                        // Opening and closing a stream throws if the saved file cannot be read,
                        // which skips the service call and, after the finally block, reaches the
                        // failure message.
                        new FileInputStream(file).close();
                        // 获取文件存储路径
                        String filePath = path +File.separator+ upReq.getFilesystemName(elementName);
                        System.out.println("开始解析.... 路径为:"+filePath);
                        // A false result keeps success true but replaces the message with the
                        // no-data notice.
                        if (!dictService.containsRow(dataDicBean.getDictName(),filePath,projectId)){
                            responseMsg="{success:true,msg:'文件中没有数据，请重新选择导入！'}";
                        }
                    } finally {
                        // Deletes the temporary upload whether the service call returned or threw.
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            responseMsg="{success:false,msg:'添加附件失败！'}";
            e.printStackTrace();
        }
        response.getWriter().write(responseMsg);
        return null;
    }
    
    
    
    
    /**
     * 下载文件
     */
    public ActionForward downLoadDataFile(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        HttpSession session=request.getSession(false);
        String projectId=(String)session.getAttribute("currentProjectId");
        DataDicBean dataDicBean=getDataDicBean(request);
        
        // The millisecond timestamp keeps file names apart for requests made in different
        // milliseconds.
        String fileName = "Dict_Data" + System.currentTimeMillis() + ".xls";
        String filePath = request.getRealPath(TEMPFILES + "\\" + fileName);
        File files = new File(request.getRealPath(TEMPFILES+"\\")); // 临时文件目录
        // Creates the temp directory on first use so the service has somewhere to write.
        if (!files.exists()){
            files.mkdirs();
        }
        try {
            // The file at filePath is read straight after this call, so the call is expected to
            // create it there for this project and the session's dictionary.
            dictService.listGridRows(projectId,dataDicBean.getDictName(),filePath);
            byte[] buf = (byte[]) null;
            // 设置下载响应头
            response.setContentType("application/x-msdownload");
            response.setHeader("Content-Disposition", "attachment;filename="+ fileName);
            InputStream input = new FileInputStream(new File(filePath));
            // The whole file is held in one buffer sized from available() and filled by a single
            // read.
            byte[] mybyte =new byte[input.available()];
            input.read(mybyte);
            input.close();
            
            ServletOutputStream outputStream = response.getOutputStream();
            outputStream.write(mybyte);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Removes the generated file on both the success and the exception path.
            new File(filePath).delete();
        }
        return null;
    }
    
    
    
    
    
    
    public ActionForward loadDataItemsList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        UserSummary user=getUserSummary(request);
        String itemName=request.getParameter("itemsName");
        // Without itemsName the reply is "{}".
        if(itemName!=null){
            List datalist=dictService.listGridCells(itemName,user.getProjectID().toString());
            jsonObj.put("dataList", datalist);
        }
        response.getWriter().write(jsonObj.toString());
        return null;
    }
    public ActionForward loadDataItemsValue(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        String itemsId=request.getParameter("itemsId");
        if(itemsId!=null){
            // itemsId must be a decimal integer; otherwise Integer.valueOf throws
            // NumberFormatException out of this method.
            List valuelist=dictService.listGridByIndex(Integer.valueOf(itemsId).intValue());
            jsonObj.put("valueList", valuelist);
        }
        response.getWriter().write(jsonObj.toString());
        return null;
    }
    
    private void saveDataDicBean(DataDicBean dataDicBean,HttpServletRequest request) {
        HttpSession session = request.getSession();
        session.setAttribute("dataDicBean", dataDicBean);
    }
    private DataDicBean getDataDicBean(HttpServletRequest request) {
        HttpSession session = request.getSession();
        // A new bean is returned but not stored; only saveDataDicBean puts it in the session.
        DataDicBean dataDicBean = (DataDicBean)session.getAttribute("dataDicBean");
        if(dataDicBean==null){
            dataDicBean = new DataDicBean();
        }
            
        return dataDicBean;
    }
}
