/*
 * Drives a per-session test run through a RunContext stored in the HTTP session under
 * "ETCExecutor": prepare creates or reuses it, start fills it from the JSON request body and
 * launches the run, and the other handlers poll, pause, reset or remove it. parseRunRequest reads
 * the body and the Summary, planBean and SetBean session attributes, and stores run settings in
 * instance fields that start then copies into the RunContext; start is synchronized, so parsing
 * and copying happen under one lock on this action instance. Most handlers write a small JSON
 * object, and every handler returns null so Struts does not forward. prepare must come before
 * start, because start only runs when a RunContext is already in the session.
 */
package com.ixvavex.testcenter.action;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.param.RunContext;
import com.ralrivo.tc.param.RunRecord;
import com.ralrivo.tc.tester.WorkLine;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.PlanBean;
import com.ixvavex.testcenter.FormBean.SetBean;
import com.ixvavex.testcenter.service.impl.RoleServiceImpl;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.MappingDispatchAction;
import org.hibernate.Session;

/**
 * 用来实现运行器的操作
 * 
 */
public class EXTExecutorAction extends MappingDispatchAction {

	/**
	 * Run settings written by parseRunRequest and read by start; they belong to the action
	 * instance, so they keep the values from the last parsed request.
	 */
	private String runName;
	private String runDesc;
	private String setName;
	private String clientIp;
	private String userName;
	private Integer projectId;
	private RunRecord[] runners = null; // 运行器数组
	private TestCaseNode testCaseRun;
		
	private TcSetService setService= TcServiceLocator.getInstance().getSetService();
	Logger logger= Logger.getLogger(RoleServiceImpl.class);
    private String autoRunDir="/uploadfile/autorun";
	/**
	 * Writes nothing and returns null, so the client gets an empty response.
	 */
	public ActionForward beforePrepare(ActionMapping mapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	
		return null;
	}
	
	//对事件响应
	public ActionForward prepare(ActionMapping mapping ,
			ActionForm actionForm ,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception{
		//返回标志符，用来表示“后台运行器”是否建立
	
		JSONObject jo = new JSONObject();
		// On the normal path the reply keeps this string "0"; the catch below replaces it with
		// boolean false.
		jo.put("success", "0");
		
		//这里创建和会话相关的“后台运行器”
    	try{
        	String clientIp = request.getRemoteAddr();    	
    		// If the request has no session, getSession(false) returns null and this line throws;
    		// the catch then reports false, and no RunContext is created.
    		RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");    		
    		if(para != null){ //用户已经建立了“后台运行器”
    			para.setCaseName(clientIp);
    			// An existing RunContext is reused and only refreshed with the client address and
    			// prepareRun, so a session keeps a single RunContext under this key.
    			para.prepareRun();
    		 }
    		else{ //用户尚未建立
    			para = new RunContext();
    			para.setCaseName(clientIp);
    			para.prepareRun();    			
    			request.getSession(true).setAttribute("ETCExecutor", para);
    			
    		}
    	}catch(Exception ex){
    		logger.error("prepare ETCExecutor failture!");
    		jo.put("success", false);
    		logger.error(ex.getMessage());
    	}  
    	
		response.getWriter().print(jo.toString());
		
		return null;		
	}
	//对事件响应
	public synchronized ActionForward start(ActionMapping mapping ,
            ActionForm actionForm ,
            HttpServletRequest request ,
            HttpServletResponse response ) throws Exception{
		JSONObject jo = new JSONObject();
		jo.put("success", true);
		System.out.println("EXTExecutorAction.start()进入ETCExecutor();");
		// parseRunRequest both fills the instance fields and may set success to false on jo.
		// Exceptions inside it are logged and also set success to false.
		parseRunRequest(request,jo);
		// Replies with the flag as parsing left it: success false, plus error_msg when the runner
		// list was empty.
		if(!jo.getBoolean("success")){
			response.getWriter().print(jo.toString());
			return null;
		}
		RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");  
		// A failed parse returns above, so testCaseRun is the one built for this request.
		if(para != null&&testCaseRun !=null) {  
			System.out.println("EXTExecutorAction.start()继续运行ETCExecutor"); 
			// The values go into setters whose names differ from their content, for example
			// projectId into setTimeout and the run description into setModuleName; readdata reads
			// them back through the matching getters, such as getTimeout for the project id.
			para.setConfigPath(setName);
			para.setTimeout(projectId);
			para.setModuleName(runDesc);
			para.setProjectName(runName);
			para.setTestCase(testCaseRun);
			para.setCaseName(clientIp);
			para.setRecords(runners);
			para.executeRun(); // 运行用例
		}		
		// Without a RunContext or test case nothing runs, but the reply still reports success
		// true.
		response.getWriter().print(jo.toString());
		return null;
	}
	//功能函数
		/*
		 * 从请求体中解析运行参数、用例集和执行器列表。
		 */
		private String parseRunRequest(HttpServletRequest request, JSONObject jo)
		{
			// Reads the whole body line by line into one string; line breaks are dropped before
			// the JSON is parsed.
			StringBuffer actionBody = new StringBuffer();
			String line = null;
			String flag ="";
			try {
				// 从Request中获取到actionBody
				BufferedReader reader = request.getReader();

				while ((line = reader.readLine()) != null) // 此处可能抛出IOException
					actionBody.append(line);
				JSONObject json = JSONObject.fromObject(actionBody.toString());
				// getString throws when flag, runName or runDesc is missing; the catch then sets
				// success false, and the method returns the flag read so far, or "" if none was
				// read.
				flag=json.getString("flag");
				runName=json.getString("runName");
				runDesc=json.getString("runDesc");
				clientIp=request.getRemoteAddr();
				// The Summary attribute must be present; if it is null, the next line throws and
				// parsing reports failure.
				UserSummary user = (UserSummary) request.getSession()
						.getAttribute("Summary");
				userName = user.getUserName();
				projectId = user.getProjectID();
				PlanBean planBean = (PlanBean) request.getSession().getAttribute("planBean");
				SetBean setBean = (SetBean) request.getSession().getAttribute("SetBean");
				// A flag of "2" runs the set stored in the session (setName_set and SetBean); any
				// other value, blank included, runs the plan from planBean. Example: with flag
				// "1", setName becomes planBean.getPlanName(), and planBean.getSetName() is used
				// as both value and key.
				if(!CommonUtils.isBlankOrNull(flag)&& flag.equals("2"))
				{
					String setN = (String) request.getSession().getAttribute("setName_set");
					setName=setN;
					testCaseRun = new TestCaseNode();
					testCaseRun.setName(setN);
					testCaseRun.setValue(setBean.getId());
					testCaseRun.setType(1);
					testCaseRun.setSetName("allset_set");
					testCaseRun.setRemark(userName);
					testCaseRun.setKey(setBean.getId());
				}
				else{
					setName=planBean.getPlanName();
					testCaseRun = new TestCaseNode();
					testCaseRun.setName(setName);
					testCaseRun.setValue(planBean.getSetName());
					testCaseRun.setType(1);
					testCaseRun.setSetName("plan_set");
					testCaseRun.setRemark(userName);
					testCaseRun.setKey(planBean.getSetName());
				}
				//拼runners
				JSONArray jsonArray = json.getJSONArray("runners");
				
				// The array is sized from the JSON list, and each entry fills index i in order; a
				// runner missing runnerIp, runnerUser or runnerType throws, and parsing reports
				// failure.
				runners=new RunRecord[jsonArray.size()];
				int i=0;
					for (Iterator it = jsonArray.iterator(); it.hasNext();) {
	
							 JSONObject temp = (JSONObject) it.next();
								RunRecord r=new RunRecord();
								r.setName(temp.getString("runnerIp"));
								r.setBaseName(temp.getString("runnerUser"));
								r.setType(temp.getInt("runnerType"));
								runners[i] = r;
							
							i++;		
					}
					// An empty runners list also gives the client success false from parsing.
					if(runners.length==0){
						jo.put("success", false);
						jo.put("error_msg", "没有选择执行器");	
					}
			} catch (java.io.IOException ex) {
				logger.error(ex.getMessage());
				jo.put("success", false);
			} catch (Exception e)
			{
				logger.error(e.getMessage());
				jo.put("success", false);
			}
			
			return flag;
		}
		public ActionForward readdata(ActionMapping mapping ,
				ActionForm actionForm ,
				HttpServletRequest request ,
				HttpServletResponse response) throws Exception{

			// Waits one second before reading, so each poll takes at least that long.
			Thread.sleep(1000);
			JSONObject jo = new JSONObject();
			RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");
			boolean ifMonitor =false;
			// A status code of 1 is the only value that sets ifMonitor true; with no RunContext it
			// is 0.
			int monitorFlag = para != null ? para.getStatusCode() : 0;
			if(para != null){
				jo.put("fd_project_id", para.getTimeout());					//项目ID：
				jo.put("fd_user_name", para.getTestCaseName());				//执行用户：
				jo.put("fd_user_ip", para.getCaseName());					//执行用户IP：
				jo.put("fd_total_com", para.getPassedCount());
				jo.put("fd_total_case", para.getFailedCount());
				jo.put("fd_failed_com", para.getSkippedCount());			//失败模块数：
				jo.put("fd_failed_case", para.getErrorCount());				//失败的用例数：
				jo.put("fd_success_com", para.getProgress());				//成功模块数：
				jo.put("fd_success_case", para.getTotalSteps());			//成功的用例数：
				jo.put("fd_runstarttimer", para.getCurrentStatus());		//开始运行时间：
				jo.put("fd_runtimer", para.getCurrentPath());				//已经运行时间：
				jo.put("fd_resttimer", para.getCurrentMessage());			//剩余时间：
				jo.put("fd_exec_state", para.getStatusCode());				//执行器当前状态： 
				jo.put("fd_run_record", para.getCurrentName());				//log文件：
				// The error message is read and then cleared, so each message reaches one poll
				// only.
				jo.put("errorInfo", para.getRunner().getErrorMessage());       //客户端错误信息
				para.getRunner().setErrorMessage("");
				//执行器的状态码  
				int stateCode = para.getEngineState();	
				//将状态码转换为fd_runner_state的取值，仅0-4有对应值。
				switch(stateCode){
					// Each engine state from 0 to 4 maps to the string one higher, for example 2
					// gives "3"; any other state leaves fd_runner_state out of the reply.
					case 0:jo.put("fd_runner_state", "1");break;
					case 1:jo.put("fd_runner_state", "2");break;
					case 2:jo.put("fd_runner_state", "3");break;
					case 3:jo.put("fd_runner_state", "4");break;
					case 4:jo.put("fd_runner_state", "5");break;
                    default :;
				}
				if (monitorFlag ==1)
				{
					ifMonitor =true;
			    }
			    else
			    {
			    	ifMonitor =false;
			    }
				jo.put("ifMonitor", ifMonitor);	
				jo.put("success", true);
			}else{
				// Without a RunContext the reply carries only success false and ifMonitor false,
				// with no status fields.
				jo.put("ifMonitor", false);
				jo.put("success", false);
			}
						
			response.getWriter().print(jo.toString());
			
			return null;
			
		}
		public ActionForward readclientinfo(ActionMapping mapping ,
				ActionForm actionForm ,
				HttpServletRequest request ,
				HttpServletResponse response) throws Exception{
			JSONObject jo = new JSONObject();
			// When no RunContext exists, nothing is written and the response body stays empty.
			RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");
			List<Map<String, Object>> resultList = null;
			 Vector<RunRecord> v = null;
			if(para != null){
				// Executed names are joined with commas, dots become underscores, and the string
				// is split again; ["a.b","c"] becomes ["a_b","c"] before the lookup.
				v = para.findTestCases(org.apache.commons.lang.StringUtils.join(para.getExecutedList(), ",").replace('.', '_').split(","));
				for(RunRecord rr:v){
					System.out.println("ip:"+rr.getName()+"  type:"+rr.getType());
					// An error reading a record's WorkLine is printed and skipped, so one bad
					// record does not stop the listing.
					try{
					WorkLine wl = rr.getContext();
					if(wl!=null){
					logger.info("......................state:"+wl.getState());
					}
					}catch (Exception e) {
					e.printStackTrace();
				}
				}
			 resultList = new ArrayList<Map<String,Object>>();
			 Map<String,String> temp = new HashMap<String,String>();

				// temp holds the name_type keys already emitted, so records sharing both name and
				// type give one entry; two records hostA/1 and one record hostA/2 yield two
				// entries.
				for (int i=0;i<v.size();i++) {
					if(((temp.get(v.get(i).getName()+"_"+v.get(i).getType()))==null)){
						Map<String,Object> runner=new HashMap<String,Object>();
						runner.put("runnerIp", v.get(i).getName());
						runner.put("runnerUser", v.get(i).getBaseName());
						runner.put("runnerType", v.get(i).getType());
						resultList.add(runner);
						temp.put(v.get(i).getName()+"_"+v.get(i).getType(), "-1");
					}
				}
				jo.put("json_logList", resultList);
				response.getWriter().print(jo.toString());	    	
		}
		return null;
			
		}

	public ActionForward refreshDatas(ActionMapping mapping ,
			ActionForm actionForm ,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception{
		
		
		// Loops ten times as k runs from 1 to 10, sleeping one second per pass and printing the
		// session's RunContext fields to standard output; nothing is written to the response.
		int index=1;
		int k=1;
		 System.out.println("enter to refreshDatas job......");
		while(index!=0){
			Thread.sleep(1000);
			System.out.println("----refreshDatas----"+k+"th----");
	    	RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");
			
			if(para == null){
				System.out.println("Session运行器ETCExecutor为"+para+"!!");
			}else{
				System.out.println("ProjectID     = " + para.getTimeout());
				System.out.println("Username      = " + para.getTestCaseName());	
				System.out.println("UserIp        = " + para.getCaseName()); 	
				System.out.println("TotalCom      = " + para.getPassedCount());
				System.out.println("TotalCase     = " + para.getFailedCount());
				System.out.println("FailedCome    = " + para.getSkippedCount());
				System.out.println("FailedCase    = " + para.getErrorCount());
				System.out.println("SuccessCom    = " + para.getProgress());
				System.out.println("SuccessCase   = " + para.getTotalSteps());
				System.out.println("RunTimer      = " + para.getCurrentPath());
				System.out.println("RestTimer     = " + para.getCurrentMessage());
				System.out.println("ExecutorState = " + para.getStatusCode());
				System.out.println("Log           = " + para.getCurrentName());
			}
			System.out.println("---over refreshDatas---"+k+"th----");
			k++;
			if(k==11){
				index=0;
			}
		}
		System.out.println("out of refreshDatas job......");
		return null;
	}
	
	//对事件响应
	public ActionForward suspend(ActionMapping mapping ,
			ActionForm actionForm ,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception{
		System.out.println("EXTExecutorAction.suspend()");
		
		RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");
		if(para != null){
			// Writes no response body, unlike resume.
			para.pauseRun(); // 暂停运行
		}
	
		return null;
	}
	
	//对事件响应
	public ActionForward resume(ActionMapping mapping ,
			ActionForm actionForm ,
			HttpServletRequest request ,
			HttpServletResponse response) throws Exception{
		System.out.println("EXTExecutorAction.resume()");
		
		JSONObject jo = new JSONObject();
		jo.put("success", true);
		
		RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");
		if(para != null){
			// Calls finishRun on the RunContext, and the reply reports success true whether or not
			// a RunContext exists.
			para.finishRun(); // 继续运行		
		}
				
		response.getWriter().print(jo.toString());
		return null;
	}
	//对事件响应
		public ActionForward stop(ActionMapping mapping ,
				ActionForm actionForm ,
				HttpServletRequest request ,
				HttpServletResponse response) throws Exception{
			
			System.out.println("EXTExecutorAction.stop()");
		
			RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");
			if(para != null){
				// Writes no response body; the RunContext stays in the session for a later start.
				para.resetRun(); // 重置运行状态
			}
		
			return null;
		}
		public ActionForward cancel(ActionMapping mapping ,
				ActionForm actionForm ,
				HttpServletRequest request ,
				HttpServletResponse response) throws Exception{
			System.out.println("EXTExecutorAction.cancel()");
			RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");
			if(para != null){
				// Calls resume on the RunContext before removing it from the session, so the next
				// prepare builds a new one.
				para.resume();
			   request.getSession().removeAttribute("ETCExecutor");
			}
			return null;
		}
		public ActionForward restore(ActionMapping mapping ,
				ActionForm actionForm ,
				HttpServletRequest request ,
				HttpServletResponse response) throws Exception{
			// Only prints a message; no session or run state is touched.
			System.out.println("resource has been restored!");
		    return null;
		  }
		
		public ActionForward destoryEXTExecutor(ActionMapping mapping ,
				ActionForm actionForm ,
				HttpServletRequest request ,
				HttpServletResponse response) throws Exception {
				System.out.println("EXTExecutorAction.destoryEXTExecutor()");
				RunContext para = (RunContext)request.getSession(false).getAttribute("ETCExecutor");
				if(para != null){	
					 // Removes the RunContext without calling any method on it, unlike cancel.
					 request.getSession().removeAttribute("ETCExecutor");
				}
				return null;
		}
		
		/**
		 * Synchronized like start, so this read takes the same lock as the field writes made
		 * during start; getProjectID works the same way.
		 */
		public synchronized String getUserName() {
			return userName;
		}
		
		public synchronized Integer getProjectID() {
			return projectId;
		}
	
		/**
		 * The caller receives the Session that HibernateSessionFactory.getSession returns and
		 * releases it through closeSession; passing null to closeSession throws.
		 */
		public Session openSession() {
			return HibernateSessionFactory.getSession();
		}

		public void closeSession(Session session) {
			session.close();
		}
}
