/*
 * Struts action that drives a test-execution run held in the HTTP session as a RunContext under
 * the attribute ETCExecutor. prepare replaces any earlier context with a fresh one aimed at the
 * project's autoRunResult folder and returns the available runners, and start fills that context
 * from request parameters and executes it. readdata, findAvailableIps and readclientinfo poll or
 * query the context, suspend, resume, stop and cancel forward control calls, and cancel and
 * destoryEXTExecutor remove it from the session. Each method expects a session to exist already,
 * because getSession(false) returns null otherwise. start and the four control methods report flag
 * true even when no context is stored.
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.config.Runner;
import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.param.RunContext;
import com.ralrivo.tc.param.RunRecord;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.FileUtils;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.ExecutorService2;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EXTExecutorAction extends BaseAction {
    /**
     * Used only by the run-name check.
     */
    ExecutorService2 executorService2 = ServiceRegistry.getInstance().getExecutorService2();

    public ActionForward prepare(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);

        try {
            // Any earlier context is dropped from the session before a new one is built, so a
            // second prepare starts from an empty run instead of reusing the old state.
            RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");
            if (runContext != null) {
                request.getSession(false).removeAttribute("ETCExecutor");
            }
            runContext = new RunContext();

            // The client's remote address is stored as the case name; start sets it again, and
            // readdata returns it as fd_user_ip.
            runContext.setCaseName(request.getRemoteAddr());
            Integer projectID = this.getUserSummary(request).getProjectID();
            String path_ = this.getRealPath(request, "/file/");
            // For project 7 the report folder is the /file/ real path, a separator, then
            // 7/autoRunResult; when it is missing, the project folder and then autoRunResult
            // inside it are created, in that order.
            String path = path_ + File.separator + projectID + "/autoRunResult";
            if (!FileUtils.exists2(path)) {
                String userPath = this.getRealPath(request, "/file/");
                FileUtils.createDirectory(userPath, projectID + "");
                userPath += File.separator + projectID;

                FileUtils.createDirectory(userPath, "autoRunResult");
            }
            runContext.setReportPath(path);
            // The context is stored only after prepareRun succeeds; any exception removes the
            // attribute and returns flag false with no runner list.
            runContext.prepareRun();
            request.getSession(false).setAttribute("ETCExecutor", runContext);

            returnInfo.put("runerList", this.getRunnerList());
        } catch (Exception e) {
            log.error("prepare ETCExecutor failture!");
            returnInfo.put("flag", false);
            log.error(e.getMessage());
            request.getSession(false).removeAttribute("ETCExecutor");
        }

        PrintWriter pw = response.getWriter();
        pw.print(returnInfo.toString());

        return null;
    }

    /**
     * Returns an empty array instead of null when TestCenterState reports no runners, so a
     * successful prepare always includes runerList.
     */
    private JSONArray getRunnerList() {
        JSONArray runnerList = new JSONArray();
        List<Runner> pools = TestCenterState.getRunners();
        if (pools != null && pools.size() > 0) {
            int count = pools.size();
            for (int i = 0; i < count; i++) {
                Runner pool = pools.get(i);
                JSONObject pooljson = new JSONObject();
                // Each runner is reduced to label, id and resScript.
                pooljson.put("label", pool.getName());
                pooljson.put("id", pool.getId());
                pooljson.put("resScript", pool.getResourceScript());
                runnerList.add(pooljson);
            }
            return runnerList;
        } else {
            return runnerList;
        }
    }

    public ActionForward checkRunNameIsExist(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject ret = new JSONObject();
        // Only the decoded run name and the session user's project id are sent; the service
        // decides what counts as existing.
        ret.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
        ret.put("projectId", this.getUserSummary(request).getProjectID());
        writeResponse(response, executorService2.checkRunNameIsExist(ret).toString());
        return null;
    }

    public ActionForward start(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);
        System.out.println("EXTExecutorAction.start()进入ETCExecutor();");
        try {
            // Without a prior prepare the attribute is absent, nothing executes, and the reply
            // still carries flag true.
            RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");

            if (runContext != null) {
                System.out.println("EXTExecutorAction.start()继续运行ETCExecutor");
                // Request values map to setters as follows: setName becomes the config path, the
                // project id goes through setTimeout (readdata returns it as fd_project_id via
                // getTimeout), runDesc becomes the module name, runName the project name, and
                // planCycleId the status text.
                runContext.setConfigPath(Ixvavex.getUTFString(request.getParameter("setName")));
                runContext.setTimeout(this.getUserSummary(request).getProjectID());
                runContext.setModuleName(Ixvavex.getUTFString(request.getParameter("runDesc")));
                runContext.setProjectName(Ixvavex.getUTFString(request.getParameter("runName")));
                runContext.setStatusText(request.getParameter("planCycleId"));

                // The test set and runner records are built before executeRun; a runners entry
                // lacking runnerIp or runnerUser, or one with a non-numeric runnerType, makes
                // buildRunners throw, so the run is not started and the reply carries flag false.
                runContext.setTestCase(buildTestSet(request));
                // Parsed with Boolean.parseBoolean, so anything other than a case-insensitive
                // "true", including an absent parameter, gives false.
                runContext.setFinished(Boolean.parseBoolean(request.getParameter("restoreDataPool")));
                runContext.setCaseName(request.getRemoteAddr());
                runContext.setRecords(buildRunners(request));
                runContext.executeRun();
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnInfo.put("flag", false);
        }

        PrintWriter pw = response.getWriter();
        pw.print(returnInfo.toString());
        return null;
    }

    /**
     * Builds a single node of type 1 under the fixed set name allset_set; tableName fills both the
     * value and the key, and the remark holds the requesting user's name.
     */
    private TestCaseNode buildTestSet(HttpServletRequest request) {
        TestCaseNode testCaseNode = new TestCaseNode();
        testCaseNode.setName(Ixvavex.getUTFString(request.getParameter("setName")));
        testCaseNode.setValue(request.getParameter("tableName"));
        testCaseNode.setType(1);
        testCaseNode.setSetName("allset_set");
        testCaseNode.setRemark(this.getUserSummary(request).getUserName());
        testCaseNode.setKey(request.getParameter("tableName"));
        testCaseNode.clone();
        return testCaseNode;
    }

    /**
     * Turns the runners JSON array into one RunRecord per element, in the same order; for
     * [{"runnerIp":"h1","runnerUser":"u","runnerType":2}] the result is one record named h1 with
     * base name u and type 2, and an empty array gives a zero-length result.
     */
    private RunRecord[] buildRunners(HttpServletRequest request) {
        JSONArray runners = JSONArray.fromObject(request.getParameter("runners"));
        RunRecord[] records = new RunRecord[runners.size()];
        for (int i = 0; i < runners.size(); i++) {
            JSONObject runnerJson = runners.getJSONObject(i);
            RunRecord runRecord = new RunRecord();

            runRecord.setName(runnerJson.getString("runnerIp"));
            runRecord.setBaseName(runnerJson.getString("runnerUser"));
            runRecord.setType(runnerJson.getInt("runnerType"));

            records[i] = runRecord;
        }

        return records;
    }

    /**
     * Polled by the client, with ifMonitor telling it whether to keep polling; when the runner
     * reports an error message the reply has flag false but ifMonitor stays true, so polling
     * continues.
     */
    public ActionForward readdata(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        JSONObject json = null;
        returnInfo.put("flag", true);

        RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");
        if (runContext != null) {
            returnInfo.put("ifMonitor", true);

            // The status code is read once here and reused below for the stop-monitoring test.
            int exeucteState = runContext.getStatusCode();
            if (!(runContext.getRunner().getErrorMessage() == null || "".equals(runContext.getRunner().getErrorMessage()))) {
                returnInfo.put("flag", false);
                returnInfo.put("errorInfo", runContext.getRunner().getErrorMessage());
            } else {
                // Each fd_ key is paired with a fixed getter as written here, not derived from
                // anything, so renaming either side changes what the reply carries.
                returnInfo.put("fd_project_id", runContext.getTimeout());
                returnInfo.put("fd_user_name", runContext.getTestCaseName());
                returnInfo.put("fd_user_ip", runContext.getCaseName());// 机器IP

                returnInfo.put("fd_total_com", runContext.getPassedCount()); // 执行总组件
                returnInfo.put("fd_total_case", runContext.getFailedCount()); // 执行总用例
                returnInfo.put("fd_failed_com", runContext.getSkippedCount()); // 失败组件数
                returnInfo.put("fd_failed_case", runContext.getErrorCount()); // 失败总用例
                returnInfo.put("fd_success_com", runContext.getProgress()); // 成功组件数
                returnInfo.put("fd_success_case", runContext.getTotalSteps()); // 成功用例

                returnInfo.put("fd_runstarttimer", runContext.getCurrentStatus());
                returnInfo.put("fd_runtimer", runContext.getCurrentPath()); // 已运行时间
                returnInfo.put("fd_resttimer", runContext.getCurrentMessage()); // 剩余时间

                returnInfo.put("fd_exec_state", runContext.getStatusCode());  //运行器的返回值
                returnInfo.put("fd_run_record", runContext.getCurrentName()); // 执行日志

                runContext.getRunner().setErrorMessage("");


                int runStates = runContext.getEngineState();

                // Engine states 0 to 4 become the strings "1" to "5" (state plus one), so state 2
                // yields "3"; any other state leaves fd_runner_state out of the reply.
                switch (runStates) {
                    case 0:
                        returnInfo.put("fd_runner_state", "1");
                        break;
                    case 1:
                        returnInfo.put("fd_runner_state", "2");
                        break;
                    case 2:
                        returnInfo.put("fd_runner_state", "3");
                        break;
                    case 3:
                        returnInfo.put("fd_runner_state", "4");
                        break;
                    case 4:
                        returnInfo.put("fd_runner_state", "5");
                        break;
                }

                // Status codes 1 and 2 keep monitoring on; any other code, including 0, turns it
                // off.
                if( (exeucteState != 1) && (exeucteState != 2) ){
                    returnInfo.put("ifMonitor", false); // 测试完成，不再监控
                }
            }

        } else {
            System.out.println("...........error");
            returnInfo.put("ifMonitor", false);
            returnInfo.put("flag", false);
        }

        PrintWriter pw = response.getWriter();
        pw.print(returnInfo.toString());
        return null;
    }


    public ActionForward findAvailableIps(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");

        if (runContext != null) {
            // The executed list is returned as it is, under returnInfo.
            List nodes = runContext.getExecutedList();
            returnInfo.put("flag", true);
            returnInfo.put("returnInfo", nodes);
        } else {
            returnInfo.put("flag", false);
            returnInfo.put("errorInfo", "get_ip_fail");
        }

        PrintWriter pw = response.getWriter();
        pw.print(returnInfo.toString());
        return null;
    }

    public ActionForward readclientinfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnInfo = new JSONObject();
        RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");
        // A missing or non-numeric type throws NumberFormatException before any output is written,
        // and the exception propagates out of the method.
        int type = Integer.parseInt(request.getParameter("type"));
        JSONArray ips = JSONArray.fromObject(request.getParameter("ips"));
        String[] nodeIps = new String[ips.size()];
        for (int i = 0; i < ips.size(); i++) {
            JSONObject ip = ips.getJSONObject(i);
            // Dots in each ip become underscores before the lookup, so a.b.c.d is searched as
            // a_b_c_d; each element must carry an ip key.
            nodeIps[i] = ip.getString("ip").replace(".", "_");
        }

        JSONObject json = null;

        if (runContext != null) {
            Vector<RunRecord> clients = runContext.findTestCases(nodeIps);
            if (clients != null) {
                JSONArray array = new JSONArray();
                Map<String, String> filterMap = new HashMap<String, String>();
                for (int i = 0; i < clients.size(); i++) {
                    // Records are de-duplicated on name plus type, keeping the first; the key is
                    // marked as seen even when the type filter skips the record. Type 0 accepts
                    // every type, so for records (h1,2), (h1,2), (h1,3), type 0 returns two
                    // entries and type 2 returns one.
                    if (!filterMap.containsKey(clients.get(i).getName() + "_" + clients.get(i).getType())) {
                        if (type == 0 || (type == clients.get(i).getType())) {
                            JSONObject client = new JSONObject();
                            client.put("runnerIp", clients.get(i).getName());
                            client.put("runnerUser", clients.get(i).getBaseName());
                            client.put("runnerType", clients.get(i).getType());

                            array.add(client);
                        }
                        filterMap.put(clients.get(i).getName() + "_" + clients.get(i).getType(), "-1");
                    }
                }

                returnInfo.put("flag", true);
                returnInfo.put("returnInfo", array);
            } else {
                returnInfo.put("flag", false);
                returnInfo.put("errorInfo", "get_workLine_fail");
            }
        } else {
            returnInfo.put("flag", false);
            returnInfo.put("errorInfo", "get_workLine_fail");
        }

        PrintWriter pw = response.getWriter();
        pw.print(returnInfo.toString());
        return null;
    }

    /**
     * Blocks the request thread for about ten seconds: count starts at 1, each pass sleeps 1000
     * ms, and the loop stops after the pass that raises count to 11, so ten passes run. It only
     * prints context values to standard output and writes no response body.
     */
    public ActionForward refreshDatas(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        boolean flag = true;
        JSONObject returnInfo = null;

        int count = 1;
        System.out.println("enter to refreshDatas job......");
        while (flag) {

            Thread.sleep(1000);
            System.out.println("----refreshDatas----" + count + "th----");
            // The attribute is re-read on each pass, so a context replaced or removed in the
            // meantime is seen on the next pass.
            RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");

            if (runContext == null) {
                System.out.println("Session运行器ETCExecutor为" + runContext + "!!");
            } else {
                System.out.println("ProjectID     = " + runContext.getTimeout());
                System.out.println("Username      = " + runContext.getTestCaseName());
                System.out.println("UserIp        = " + runContext.getCaseName());

                System.out.println("TotalCom      = " + runContext.getPassedCount());
                System.out.println("TotalCase     = " + runContext.getFailedCount());
                System.out.println("FailedCome    = " + runContext.getSkippedCount());
                System.out.println("FailedCase    = " + runContext.getErrorCount());
                System.out.println("SuccessCom    = " + runContext.getProgress());
                System.out.println("SuccessCase   = " + runContext.getTotalSteps());

                System.out.println("RunTimer      = " + runContext.getCurrentPath());
                System.out.println("RestTimer     = " + runContext.getCurrentMessage());

                System.out.println("ExecutorState = " + runContext.getStatusCode());
                System.out.println("Log           = " + runContext.getCurrentName());
            }
            System.out.println("---over refreshDatas---" + count + "th----");
            count++;
            if (count == 11) {
                flag = false; // 10秒后返会前台
            }
        }
        System.out.println("out of refreshDatas job......");

        return null;

    }

    /**
     * 暂停调用
     */
    public ActionForward suspend(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        System.out.println("EXTExecutorAction.suspend()");
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);
        JSONObject json = null;

        RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");

        if (runContext != null) {
            // pauseRun is called only when a context exists; the reply is flag true either way.
            runContext.pauseRun();
        }

        writeResponse(response, returnInfo.toString());
        return null;
    }

    /**
     * 恢复调用
     */
    public ActionForward resume(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        System.out.println("EXTExecutorAction.resume()");
        JSONObject json = null;
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);
        RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");
        try {
            if (runContext != null) {
                // Resuming calls finishRun on the context; only an exception from that call turns
                // the flag false.
                runContext.finishRun();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnInfo.put("flag", false);
        }
        writeResponse(response, returnInfo.toString());
        return null;
    }

    /**
     * 停止调用
     */
    public ActionForward stop(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        System.out.println("EXTExecutorAction.stop()");
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);
        try {
            JSONObject json = null;

            RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");
            if (runContext != null) {
                // resetRun leaves the context in the session, so polling can continue after a
                // stop, unlike after cancel.
                runContext.resetRun();
            }

        } catch (Exception e) {
            returnInfo.put("flag", false);
        }
        writeResponse(response, returnInfo.toString());
        return null;
    }

    /**
     * 终止调用
     */
    public ActionForward cancel(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        System.out.println("EXTExecutorAction.cancel()");
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);

        JSONObject json = null;
        RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");
        if (runContext != null) {
            // The context's resume method runs before the removal; after that, readdata,
            // findAvailableIps and readclientinfo find no context and answer flag false.
            runContext.resume();
            request.getSession().removeAttribute("ETCExecutor");
        }
        writeResponse(response, returnInfo.toString());
        return null;
    }

    /**
     * 恢复弱数据调用
     * * @return ActionForward
     */
    public ActionForward restore1(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Only prints; no response body is written.
        System.out.println("resource has been restored!");
        return null;
    }

    /**
     * 销毁运行引擎调用
     */
    public ActionForward destoryEXTExecutor(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        System.out.println("EXTExecutorAction.destoryEXTExecutor()");
        JSONObject json = null;
        RunContext runContext = (RunContext) request.getSession(false).getAttribute("ETCExecutor");
        // Removes the context without calling any control method on it, and writes no response.
        if (runContext != null) {
            request.getSession().removeAttribute("ETCExecutor");
        }
        return null;
    }
}
