package com.norvono.webteller.mail;

import java.security.Security;
import java.util.Properties;

import javax.mail.Session;

/**
 * 邮件服务器会话包装
 */
public class MailSession
{
	/** 会话 */
	private Session session ;
	/** 协议 */
	private String protocol ;
	
	public Session getSession()
	{
		return session ;
	}	
	
	/**
	 * 构造会话
	 * 
	 * @param props 属性
	 */
	public void configure( Properties props )
	{
		/** 协议 */
		protocol = props.getProperty( "mail.send.protocol" ) ;
		/** 是否接口登陆 */
		String bSSL = props.getProperty( "mail." + protocol + ".ssl.enable", "false") ;
		// SSL is on only when mail.<protocol>.ssl.enable equals "true",
		// ignoring case. A missing key counts as "false".
		if( bSSL.equalsIgnoreCase( "true" ) )
		{
			System.out.println( "start ssl" );
			// the JDK's own SunJSSE provider serves SSL (com.sun.net.ssl.internal.ssl.Provider is gone)
			Security.getProvider("SunJSSE");
		}
		
		/** 是否需要认证 */
		String bAuth = props.getProperty( "mail." + protocol + ".auth" ) ;
		// Unlike the SSL flag, the auth key has no default and is compared case-sensitively, so
		// the key must be present and exactly "true" to use the authenticator.
		if( "true".equals( bAuth ) )
		{
			System.out.println( ".....auth" );
			session = Session.getInstance( props, new MailAuthenticator( props.getProperty( "mail." + protocol + ".user" ), props.getProperty( "mail." + protocol + ".pass" ) ) ) ;
		}
		else
		{
			session = Session.getInstance( props ) ;
		}
	}
	
	/**
	 * 清除服务器会话
	 *
	 */
	public void clear()
	{
		// Drops the reference only; the next send needs configure again.
		session = null ;
	}
}
