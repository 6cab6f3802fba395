/*
 * Configures and tests the outgoing mail server from JSON requests. updateEmail checks a new
 * setting before applying it to MailSender, queryEmail returns the stored setting, and
 * sendTestMail triggers one send. Responses carry flag, plus errorInfo when an update or query
 * fails.
 */
package com.lormeria.cbod.flex.requirement;

import com.lormeria.cbod.flex.action.BaseAction;
import com.hibernate.mapping.MailServer;
import com.lormeria.cbod.flex.api.MailServerService;
import com.lormeria.cbod.flex.factory.DaoRegistry;
import com.lormeria.cbod.flex.service.EmailService;
import com.norvono.webteller.mail.MailSender;

import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class MailServerAction extends BaseAction implements EmailService {

	private MailServerService mailServerService = DaoRegistry.getInstance().getReportDao();
	
	public MailServerAction() {
	}
	
	public JSONObject updateEmail(JSONObject jo){
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			MailServer mailServer = new MailServer();
			// Every update uses id 1.
			mailServer.setId(1);
			mailServer.setProtocol(jo.getString("type"));
			mailServer.setHost(jo.getString("host"));
			mailServer.setUser(jo.getString("name"));
			mailServer.setPassword(jo.getString("password"));
			mailServer.setAuth(jo.getString("auth"));
			mailServer.setPort(jo.getString("port"));
			mailServer.setUrl(jo.getString("url"));
			// The setting reaches MailSender only after testMailServer accepts it; a rejected test
			// returns early with the failure info.
			if(!mailServerService.testMailServer(mailServer)){
				result.put("flag", false);
				result.put("errorInfo", "update_mail_fail");
				return result;
			}
			MailSender.getInstance().configureServer(mailServer);
		}catch(SQLException e) {
			result.put("flag", false);
			result.put("errorInfo", "update_mail_fail");
			Log.debug(e.getMessage());
		}catch(Exception e){
			result.put("flag", false);
			result.put("errorInfo", "update_mail_fail");
			Log.debug(e.getMessage());
		}
		return result;
	}
	
	public JSONObject queryEmail(JSONObject jo){
		JSONObject result = new JSONObject();
		result.put("flag", true);
		
			try {
				// A null from getMailServer throws on the next line, and the catch turns that into
				// query_mail_fail.
				MailServer ms = mailServerService.getMailServer();
				result.put("type", ms.getProtocol());
				result.put("host", ms.getHost());
				result.put("user", ms.getUser());
				result.put("password", ms.getPassword());
				result.put("port", ms.getPort());
				result.put("url", ms.getUrl());
				result.put("auth", ms.getAuth());
			} catch (Exception e) {
				result.put("flag", false);
				result.put("errorInfo", "query_mail_fail");
			}
		return result;
	}
	
	public JSONObject sendTestMail(Integer projectId, Integer userId){
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			// A new MailSender is built for this send, with nulls as the last two arguments. A
			// null projectId or userId fails at intValue and is caught as flag false.
			if(!new MailSender().sendBugMail(projectId.intValue(), userId.intValue(), null, null)){
				result.put("flag", false);
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			result.put("flag", false);
		}
		
		return result;
	}
	
}
