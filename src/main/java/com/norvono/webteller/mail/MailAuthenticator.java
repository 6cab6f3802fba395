/*
 * Gives JavaMail the user name and password it was built with whenever a session created with it
 * asks for authentication.
 */
package com.norvono.webteller.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件认证信息
 */
public class MailAuthenticator extends Authenticator
{

	private String user;
	private String password;
	
	public MailAuthenticator(String name,String password)
	{
		this.user = name;
		this.password = password;
	}
	
	@Override
	public PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(user,password);
	}

}
