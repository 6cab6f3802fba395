package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Email service interface
 *
 * 电子邮件发送和管理相关服务
 */
public interface EmailService {

    /** 发送邮件 */
    JSONObject sendEmail(JSONObject param);

    /** 重新发送邮件 */
    JSONObject resendEmail(JSONObject param);

    /** 获取邮件数量 */
    JSONObject getEmailCount(Integer day, Integer month);

}
