/*
 * Struts action for three mail-server operations (updating the settings, reading them and sending
 * a test mail), each delegating to the registry's EmailService and writing back the JSON it
 * returns.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.EmailService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EmailManageAction extends BaseAction {

    EmailService emailService = ServiceRegistry.getInstance().getEmailService();

    /**
     * 修改邮箱服务器 type 邮箱服务器类型(126sina) host 邮箱服务器地址 port 邮箱服务器端口 name 邮箱管理员 password 邮箱管理员密码 auth 是否启用认证
     * url 邮箱主页地址(邮箱服务器对应的主页)
     */
    public ActionForward updateEmail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject mapJson = new JSONObject();
        // All seven settings are forwarded as raw request strings; port and auth are still
        // unconverted strings at this point, so any parsing or checking happens in the service.
        mapJson.put("type", request.getParameter("type"));
        mapJson.put("host", request.getParameter("host"));
        mapJson.put("name", request.getParameter("name"));
        mapJson.put("password", request.getParameter("password"));
        mapJson.put("auth", request.getParameter("auth"));
        mapJson.put("port", request.getParameter("port"));
        mapJson.put("url", request.getParameter("url"));
        writeResponse(response, emailService.updateEmail(mapJson).toString());
        return null;
    }

    /**
     * 查询邮箱服务器信息
     */
    public ActionForward queryMial(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject mapJson = new JSONObject();
        // An empty parameter object is passed, so the query takes nothing from the request.
        writeResponse(response, emailService.queryEmail(mapJson).toString());
        return null;
    }

    /**
     * 测试邮件服务器
     */
    public ActionForward sendMailTest(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        // The session user's project id and user id are the only inputs the service receives for
        // the test mail.
        writeResponse(response, emailService.sendTestMail(this.getUserSummary(request).getProjectID(), this.getUserSummary(request).getUserID()).toString());
        return null;
    }

}
