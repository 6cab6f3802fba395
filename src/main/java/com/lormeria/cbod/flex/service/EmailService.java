/*
 * Two methods exchange JSONObjects; sendTestMail instead takes boxed Integer project and user ids,
 * which may be null.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Email service interface
 *
 * 电子邮件发送和管理相关服务
 */
public interface EmailService {

	public abstract JSONObject updateEmail(JSONObject jo);

	public abstract JSONObject queryEmail(JSONObject jo);

	public abstract JSONObject sendTestMail(Integer projectId, Integer userId);
}
