/*
 * DWR facade for the test-case tree. Most edit methods first check the edit right for the
 * casecontrol module, then forward to the shared TcCaseService with the session's project id.
 * Per-user state lives in a CaseBean stored in the session, which holds a one-shot query string, a
 * class name and a refresh flag. Refusals come back as marker strings: right for a missing edit
 * right, and audited when the case checked is audited. The calling page must test for these
 * markers before using the result.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

/**
 *测试用例管理的dwr 
 */
public class TcCaseDwr extends BaseDwr{
	
	/**
	 * The service is fetched from the locator when the instance is built and is shared by all
	 * calls. initUserInfo writes the current user into it, so it must run before service calls
	 * that rely on that user.
	 */
	private TcCaseService caseService = TcServiceLocator.getInstance().getTcCaseService();	
	
	public TcCaseDwr(){
		super();
		// Sets the module whose application entry isOwnEnditRight looks up in the role.
		moduleName = "casecontrol";
		
	}
	
	/**
	 * 取得指定文件夹下的子树结构.
	 * @param parentId 指定文件夹的id
	 * @return
	 * @throws Exception
	 */
	public List loadCaseTree(String parentId) throws Exception{
		this.initUserInfo();
		// The stored query string filters this load only: it is cleared and saved back right
		// after, so the next tree load is unfiltered unless setCaseTreeStr runs again.
		List l=caseService.loadCaseTree(parentId,loadCaseBean().getQueryStr(),getProjectId());
		CaseBean cb=loadCaseBean();
		cb.setQueryStr("");
		saveCaseBean(cb);
		return l;
	}
	/**
	 * 查询所有用例
	 * @param parentId
	 * @return
	 * @throws Exception
	 */
	public List getAllCaseForDelete(String parentId) throws Exception{
		this.initUserInfo();
		return caseService.getAllCaseForDelete(parentId,loadCaseBean().getQueryStr(),getProjectId());
	}
	
	/**
	 * 删除整个树或者从某一文件夹开始
	 * @param parentID 父节点的id
	 * @return
	 */
	public String deleteAllSelectedCase(String parentID){
		if(!this.isOwnEnditRight()){
			return "right";
		}
		String realPath=WebContextFactory.get().getHttpServletRequest().getRealPath(caseUploadDir);		
		return caseService.deleteAllSelectedCases(realPath,parentID,getProjectId());
	}

	/**
	 * 保存新增的测试用例文件夹.
	 * @param parentId 父节点的id
	 * @param id 创建文件夹的id
	 * @param text 新工件夹的名称
	 * @return
	 */
	public String[] addCaseGroup(String parentId, String id, String text) throws Exception{
		if(!this.isOwnEnditRight()){
			// Array-returning methods signal a refusal with right plus an empty string, so the
			// result still has two elements.
			return new String[]{"right",""};
		}
		this.initUserInfo();
		return caseService.addCaseGroup(parentId, id, text,getProjectId());
	}
	
	/**
	 * 删除文件夹.
	 * @param id 文件夹的id
	 * @return
	 * @throws Exception
	 */
	public String deleteCaseGroup(String id) throws Exception{
		HttpServletRequest request=WebContextFactory.get().getHttpServletRequest();
		String docId=(String)request.getSession().getAttribute("id_case");
		String filePath=request.getRealPath(caseUploadDir);
		if(!this.isOwnEnditRight()){
			return "right";
		}
		this.initUserInfo();
		return caseService.deleteCaseGroup(id, filePath,this.getProjectId());
	}
	
	/**
	 * 修改文件夹.
	 * @param id 文件夹的id
	 * @param name 要修改的名字
	 * @param good 要修改的备注
	 * @param creator
	 * @param createTime
	 * @return
	 */
	public String updateCaseGroup(String id,String name,String good,String creator, String createTime) throws Exception{
		if(!this.isOwnEnditRight()){
			return "right";
		}
		return caseService.updateCaseGroup(id, name, good, creator, createTime,this.getProjectId() );
	}

		
	/**
	 * 保存新增测试用例.
	 * @param parentId 所在文件夹的id
	 * @param id 新增用例的id
	 * @param text 新增用例名称
	 * @return
	 */
	public String addTestCase(String parentId,String id,String text){
		if(!this.isOwnEnditRight()){
			return "right";
		}
		this.initUserInfo();
		return caseService.addTestCase(parentId, id, text,this.getProjectId());
	}
	
	/**
	 * 对测试用例进行修改.
	 * @param id
	 * @param name
	 * @param attributes
	 * @param bak
	 * @param result
	 * @param comData
	 * @return
	 * @throws Exception
	 */
	public String updateTestCaseLeaf(String id,String name,String attributes,String bak,String result,String comData) throws Exception{
		HttpServletRequest request=WebContextFactory.get().getHttpServletRequest();
		String docId=(String)request.getSession().getAttribute("id_case");
		if(!this.isOwnEnditRight()){
			return "right";
		}else if("1".equals(caseService.caseIsAudited(docId,getProjectId()))){
			return "audited";
		}
		return caseService.updateTestCaseLeaf(id, name, attributes, bak, result,comData,this.getProjectId());
	}
	
	

	/**
	 * 删除某个用例.
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String deleteCase(String creator, String id)throws Exception{
		HttpServletRequest request=WebContextFactory.get().getHttpServletRequest();
		String docId=(String)request.getSession().getAttribute("id_case");
		if(!this.isOwnEnditRight()){
			return "right";
		}else if("1".equals(caseService.caseIsAudited(docId,getProjectId()))){
			return "audited";
		}
		this.initUserInfo();
		String filePath=request.getRealPath(caseUploadDir);
		return caseService.deleteCase(filePath,id,this.getProjectId());
	}

	/**
	 * 提交用户到审核.
	 *uid 审核人id
	 *flag 审核功能标志 0是案例审核 1是场景审核
	 */
	public String addUserToAuditing(String uid,String flag){	
		HttpSession session= WebContextFactory.get().getHttpServletRequest().getSession();
		if(!this.isOwnEnditRight()){
			return "right";
		}
		// The project id string must parse as an integer here, or parseInt throws
		// NumberFormatException.
		return caseService.addUserToAuditing(uid, flag,this.getUserId(),Integer.parseInt(this.getProjectId()));
	}
	
	
	/**将文件角色粘贴为同级目录.
	 * @param id 要粘贴的id
	 * @param targetId 目标id
	 * @param text 备用
	 * @param creator 用户名
	 * @param operator
	 * @return
	 * @throws Exception
	 */
	public String[] pasteCase(String id, String targetId, String text ,String creator,String operator) throws Exception{
		if(!this.isOwnEnditRight()){
			return new String[]{"right",""};
		}
		return caseService.pasteCase(id, targetId, text, creator, operator,this.getProjectId());
	}
	
	/**
	 * 将文件夹剪切为同级目录,空目录和非空目录均可.
	 * @param sourceId 要剪切的id
	 * @param targetId 目标id
	 * @param creator 用户名
	 * @param createTime 创建时间
	 * @return
	 * @throws Exception
	 */
	public String[] cutCase(String sourceId,String targetId,String creator,String createTime) throws Exception{
		if(!this.isOwnEnditRight()){
			return new String[]{"right",""};
		}
		return caseService.cutCase(sourceId, targetId, creator, createTime,this.getProjectId());
	}
	
	/**
	 * 修改组建数据.
	 * @param id
	 * @param name
	 * @param bak
	 * @return
	 */
	public String updateComponentData(String id,String name,String bak){
		HttpServletRequest request=WebContextFactory.get().getHttpServletRequest();
		HttpSession session= request.getSession();
		String filePath=request.getRealPath("/uploadfile/com_manage");
		if(!this.isOwnEnditRight()){
			return "right";
		}else if("1".equals(caseService.caseIsAudited(bak,getProjectId()))){
			return "audited";
		}
		CaseBean cb=loadCaseBean();
		// Setting the refresh flag to 1 lets getIsReflesh report the change once.
		cb.setIsReflesh("1");
		saveCaseBean(cb);
		return caseService.updateComponentData(id, name, bak,filePath,this.getProjectId());
	}
	
	public String setCaseTreeStr(String str){
		CaseBean cb=loadCaseBean();
		if(cb==null){
			cb=new CaseBean();
		}
		cb.setQueryStr(str);		
		saveCaseBean(cb);	
		return "success";
	}
	/**
	 * 检查要下载的文件是否存在
	 * 用例和场景的存储路径不同
	 * @param fileInfo
	 * @return
	 */
	public String isFileExit(String[] fileInfo){
		String absPath ="";
		String relulit ="none";
		// 如果预览的不为 null也不为空
		if(fileInfo[1] != null && fileInfo[1].length()>0){
		    HttpServletRequest  httpRequest  = WebContextFactory.get().getHttpServletRequest();	    	
		    if("0".equals(fileInfo[0])){// 表示用例	
		    	absPath = "/uploadfile/case_manage/"+fileInfo[2]+"/"+fileInfo[1];
		    	absPath = httpRequest .getRealPath(absPath);
		    }else{//表示场景库 表示从场景树中进入
		    	absPath = "/uploadfile/scene_manage/"+fileInfo[2]+"/"+fileInfo[1];
		    	absPath = httpRequest .getRealPath(absPath);		    	
			}
	     	//判断你要下载的文件在本地存不存
			if(new File(absPath).exists()){
				 relulit = "exist";
			}		 		    
		}
		return relulit;
		
	}
	
	public String setClazzName(String name){
		CaseBean cb=loadCaseBean();
		if(cb==null){
			cb=new CaseBean();
		}
		cb.setClazz(name);
		saveCaseBean(cb);
		return "success";
	}
		
	public String AuditingCase(String flag){
		 HttpServletRequest request  = WebContextFactory.get().getHttpServletRequest();
		 HttpSession session = request.getSession();
		 String nodeId = (String)session.getAttribute("id_case");	
		 // Passes the flag together with the current user name and the case id stored in the
		 // session under id_case.
		 return caseService.AuditingCase(flag, getUserSummary().getUserName(), nodeId, getProjectId());
	}
	
	private void initUserInfo(){
		caseService.setUername(this.getUserSummary().getUserName());
		caseService.setUserDataCondition(this.getUserSummary().getUction());
	}
	/**
	 * 读取刷新标志, 若为1则重置为0
	 * @return
	 */
	public String getIsReflesh(){
		String result;
		CaseBean cb=loadCaseBean();
		result=cb.getIsReflesh();
	    // Read-and-reset: a 1 is returned once and stored back as 0, so repeated polls see the
	    // change only on the first call.
	    if("1".equals(result)){
		    cb.setIsReflesh("0");
		    saveCaseBean(cb);
	    }
		return result;
	}
	
	/**
	 * 将CaseBean保存到session中.
	 * @param caseBean
	 */
	private void saveCaseBean(CaseBean caseBean){
		HttpServletRequest request= WebContextFactory.get().getHttpServletRequest();
		HttpSession session= request.getSession();
		// The bean is kept under the CaseBean key. Because loadCaseBean may return a new unsaved
		// bean, changes persist only after this call.
		session.setAttribute("CaseBean", caseBean);		
	}
	
	/**
	 * 从session中读取CaseBean.
	 * @return
	 */
	private CaseBean loadCaseBean(){
		CaseBean cb=null;
		HttpServletRequest request= WebContextFactory.get().getHttpServletRequest();
		HttpSession session= request.getSession();
		cb=(CaseBean)session.getAttribute("CaseBean");
		// Never returns null: a missing bean yields a fresh one, which is not stored until
		// saveCaseBean runs.
		if(cb==null){
			cb=new CaseBean();
		}
		return cb;
	}
	
	
	

}
