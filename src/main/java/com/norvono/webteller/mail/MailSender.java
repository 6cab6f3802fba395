/*
 * Sends HTML mail about bug status changes and user suggestions through JavaMail. Bug notices from
 * sendBugNotice go into an in-memory queue, and one background worker, started by the constructor,
 * takes them in arrival order. For each notice the worker finds the recipients with
 * queryRecipients, builds the body with buildBugBody and sends through buildProperties and
 * MailSession. sendBugMail, sendSuggestionMail and sendTestMail send at once on the caller's
 * thread instead. Bug mail uses the database-configured server, or the one given to
 * configureServer for the worker, while suggestion and test mail read theirs from mail.properties.
 */
package com.norvono.webteller.mail;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.MailServer;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.api.MailServerService;
import com.lormeria.cbod.flex.factory.DaoRegistry;
import com.norvono.webteller.form.TxContext;
import com.ixvavex.testcenter.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jfree.util.Log;

/**
 * 邮件发送类
 */
public class MailSender
{

	/**
	 * Resolved once per instance; the worker reads the mail server through this field when a task
	 * finds none configured.
	 */
	MailServerService mailServerService = DaoRegistry
			.getInstance().getReportDao();

	/** The mail server the worker sends through, set by configureServer when it is saved. */
	private volatile MailServer server = null;

	private Logger logger = Logger.getLogger(MailSender.class);

	/**
	 * Filled lazily by getInstance; instances made with new each get their own queue and worker
	 * thread.
	 */
	private static MailSender instance = null;

	/**
	 * Monitor for the worker's wait and enqueue's notifyAll; the list below is separately
	 * synchronized for each add, get and remove.
	 */
	private final Object lock = new Object();

	/**
	 * Raw list of MailTask in arrival order; the worker reads index 0 and removes it only after
	 * delivering it, so a task stays at the head while it is being sent.
	 */
	private final List queue = Collections.synchronizedList(new ArrayList());

	/**
	 * Cached thread pool whose only submitted job is the single Worker started in the constructor.
	 */
	ExecutorService executor = null;

	/**
	 * A task enqueued before the worker thread has started is not lost, because the worker checks
	 * the queue size before it first waits.
	 */
	public MailSender()
	{
		executor = Executors.newCachedThreadPool();
		Worker worker = new Worker();
		executor.execute(worker);
	}

	/**
	 * 获取邮件发送的单例
	 * 
	 * @return 唯一邮件发送单例
	 */
	public static MailSender getInstance()
	{
		// Creates the shared instance, and with it a worker thread, on the first call only.
		if (instance == null)
		{
			instance = new MailSender();
		}
		return instance;
	}

	/**
	 * A non-null value makes the worker skip the database lookup; passing null makes the next task
	 * load the server from mailServerService again.
	 */
	public void configureServer(MailServer server)
	{
		this.server = server;
	}

	/**
	 * 把邮件任务加入邮件的发送任务池，并唤醒发送线程。
	 * 
	 * @param item 邮件任务
	 */
	public void enqueue(MailTask item)
	{
		// Adding outside the lock is enough: the worker checks the size under the same lock before
		// each wait, so this notify cannot fall between its check and its wait.
		queue.add(item);

		synchronized (lock)
		{
			lock.notifyAll();
		}
	}

	/**
	 * 邮件提醒
	 * 
	 * @param bugId
	 *            bugID
	 * @param newId
	 *            工序ID
	 * @param remark
	 *            bug语法相关信息
	 * @param userIds
	 *            选择的用户信息
	 * @param table
	 *            bug信息
	 * @throws Exception 
	 */
	public synchronized void sendBugNotice(Integer bugId, Integer newId,
			BugHistoryRemark remark, int[] userIds, BugTable table) throws Exception
	{
		try
		{
			MailTask item = new MailTask();
			item.setBugId(bugId);
			item.setNewId(newId);
			item.setRemark(remark);
			item.setUserIds(userIds);
			item.setTable(table);

			// Returns as soon as the task is queued; sending and any failure happen later on the
			// worker thread, and the outcome is not reported back to this caller.
			enqueue(item);
		}
		catch (Exception e)
		{
			// Logs only the message text, then rethrows the same exception to the caller.
			logger.error(e.getMessage());
			throw e ;
		}
	}

	/**
	 * 找到该项目需要接受bug提醒的邮件地址
	 * 
	 * @param projectId
	 *            项目ID
	 * @param userId
	 *            用户ID
	 * @param userIds
	 *            选择的用户信息
	 * @return 发送者和接受者地址
	 */
	private String[] queryRecipients(int projectId, Integer userId,
			int[] userIds)
	{
		// Returns {sender, recipients}. Slot 0 gets the email of the row whose id equals userId.
		// Slot 1 joins the emails of rows with is_book_mail = 1, for example "a@x,b@y". A slot
		// stays null when no row matches; the result is null when the query fails.
		String dutyMail = "";
		StringBuffer paramMail = new StringBuffer();
		/* 发送者,接受者 */
		String[] recipient = new String[2];
		Session session = null;
		try
		{
			session = HibernateSessionFactory.getSession();
			/* sql语句 */
			StringBuffer sql = new StringBuffer();

			// For userIds {3, 7} the loop writes "3,7," and deleteCharAt removes the trailing
			// comma, giving in(3,7).
			if (userIds != null)
			{
				sql.append("select id,email,is_book_mail from user_table a inner join project_user_list_table b on a.id = b.user_id  ");
				sql.append("where b.project_id =  " + projectId
						+ " and b.user_id in(");
				for (int i = 0, len = userIds.length; i < len; i++)
				{
					sql.append(userIds[i] + ",");
				}
				sql.deleteCharAt(sql.length() - 1);
				sql.append(")");
			}

			// Each row comes back as an Object[] of id, email and is_book_mail, in select order.
			List list = session.createSQLQuery(sql.toString()).list();
			if (list != null)
			{
				Object[] obj = null;
				for (int i = 0; i < list.size(); i++)
				{
					obj = (Object[]) list.get(i);
					//负责人
					if (userId.toString().equals(obj[0].toString()))
					{
						// Comparing toString forms lets an Integer userId match the row id
						// whatever numeric class the query returns; a null userId throws here once
						// a row exists, and the catch then returns null.
						dutyMail = obj[1].toString();
						recipient[0] = dutyMail;
					}
					//预定人
					if (1 == Integer.parseInt(obj[2].toString()))
						paramMail.append(obj[1].toString() + ",");
				}
				// Callers treat a null or empty slot 1 as nobody to mail and send nothing.
				if (paramMail.length() > 0)
					recipient[1] = paramMail.deleteCharAt(paramMail.length() - 1)
							.toString();
				return recipient;
			}
		}
		catch (Exception e)
		{
			// Any failure of the query or of the row handling yields null, and both callers then
			// return false.
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Runs on every path, including both returns above.
			if (session != null)
				session.close();
		}
		return recipient;
	}

	public BugTable findBugTable(Integer bugId, Session session)
	{
		// Loads the bug row by primary key through the caller's session, which the caller keeps
		// and closes; Hibernate's get returns null when no row has that id.
		return (BugTable) session.get(BugTable.class, bugId);
	}

	
	public static boolean sendNoticeStub(TxContext ctx, BugHistoryRemark remark, int[] userIds) throws Exception
	{
		// 经配置的邮件服务器发送；remark 为空时发测试邮件给服务器帐号
		String pid = ctx.getField("current_project_id").getValue();
		// Sends at once through the singleton rather than the queue and returns its result. An
		// empty or missing current_project_id becomes project 0, myid is parsed only when a remark
		// is given, and non-numeric ids throw NumberFormatException before any mail work.
		return getInstance().sendBugMail(pid == null || "".equals(pid) ? 0 : Integer.parseInt(pid),
				remark == null ? -1 : Integer.parseInt(ctx.getField("myid").getValue()), remark, userIds);
	}

	/**
	 * 使用指定的邮件服务器发送邮件
	 * 
	 * @param projectId
	 * @param userId
	 * @param remark
	 * @param userIds
	 * @return 成功与否
	 * @throws Exception
	 */
	public boolean sendBugMail(int projectId, int userId,
			BugHistoryRemark remark, int[] userIds) throws Exception
	{
		// Becomes true after Transport.send returns; the early return for an empty subscriber list
		// also yields true.
		boolean successed = false;
		// Read again on every call; this method never consults the cached server field.
		MailServerService mailServerService = DaoRegistry
				.getInstance().getReportDao();

		Session session = null;
		String[] recipient = null;//收件地址 
		BugTable table = null;

		try
		{
			// The exception thrown below for a missing server is caught by the generic catch, so
			// the caller gets false, not the exception.
			MailServer mailServer = mailServerService.getMailServer();
			if (mailServer == null)
			{
				throw new Exception("邮件服务器没有配置或则配置不正确！");
			}
			System.out.println(mailServer.getProtocol());
			System.out.println(mailServer.getHost());
			System.out.println(mailServer.getUser());
			System.out.println(mailServer.getAuth());
			System.out.println(mailServer.getPort());
			session = HibernateSessionFactory.getSession();
			if(remark==null){
				remark = new BugHistoryRemark();
				remark.setBugId(-1);
				remark.setUsername("test");
				remark.setDateModified(new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date()));
				remark.setNewStatus("测试状态");
				remark.setRemark("邮件测试！");				
				table = new BugTable();
				table.setAlias("测试bug");
				table.setBugnewid(-1);
				// Test mail goes from and to the server's own account.
				recipient = new String[2];
				recipient[0] = mailServer.getUser();
				recipient[1] = mailServer.getUser();
			}else{
				recipient = queryRecipients(projectId, Integer.valueOf(userId),
						userIds);
				// queryRecipients closed this thread's session, the one taken above
				session = HibernateSessionFactory.getSession();
				if (recipient == null)
					return successed;
				// The bug row is read from the database by the remark's bug id, whereas the worker
				// uses the table carried in the task.
				table = findBugTable(Integer.valueOf(remark.getBugId()),
						session);
			}
			// buildProperties throws NullPointerException if a server getter returns null, and the
			// generic catch below turns that into false.
			Properties props = buildProperties(mailServer);

			MailSession ms = new MailSession();
			ms.configure(props);

			MimeMessage message = new MimeMessage(ms.getSession());
			// No subscribers counts as success: nothing is sent, true is returned, and finally
			// still closes the session.
			if (recipient[1] == null || "".equals(recipient[1]))
			{
				Log.error("收件人都没有接受邮件的权限！");
				return true;
			}
			InternetAddress[] address = InternetAddress.parse(recipient[1]);
			message.setRecipients(Message.RecipientType.TO, address);
			// The sender is the responsible user's address from slot 0, while the worker always
			// sends from the server account.
			InternetAddress fromAddress = new InternetAddress(recipient[0]);

			message.setFrom(fromAddress);
			message.setSubject("最新bug状态改变通知");
			message.setSentDate(CommonUtils.nowTimestamp());
			StringBuffer buf = buildBugBody(table, remark, mailServer);
			// 向multipart对象中添加邮件的各个部分内容
			Multipart multipart = new MimeMultipart();

			// 邮件的文本内容
			BodyPart contentPart = new MimeBodyPart();
			contentPart.setContent(buf.toString(), "text/html; charset=gb2312");

			multipart.addBodyPart(contentPart);
			message.setContent(multipart);

			 // Blocks until the SMTP exchange ends; a refused message or connection raises
			 // MessagingException, caught below.
			 Transport.send(message);
			System.out.println("sent ....");
			// Only reached after a successful send; the exception paths leave the wrapper's
			// session reference in place.
			ms.clear();
			successed = true;

		}
		catch (MessagingException e)
		{
			// AddressException from parse or the InternetAddress constructor is a
			// MessagingException, so malformed addresses end here as well.
			System.out.println("邮件发送失败");
			e.printStackTrace();
			String result = e.getLocalizedMessage();
			System.out.println(result);
			successed = false;
		}catch (Exception e)
		{
			// Reached for non-mail failures such as a missing server, a null property value or a
			// database error; the exception itself is not printed.
			System.out.println("*********************************");
			System.out.println("收件人email地址不正确");
			System.out.println("*********************************");
			successed = false;
		}
		finally
		{
			if (session != null)
				session.close();
		}

		return successed;
	}
	/**
	 * 发送建议邮件
	 * 
	 * @return 成功与否
	 */
	public synchronized boolean sendSuggestionMail(String user,String ip, String subject, String text)
	{
		boolean result=false;
		try
		{
			// The server is read from mail.properties on every call; a missing file or key ends in
			// the generic catch with false.
			MailServer mailServer=createDefaultServer();
			/** 协议 */
			System.out.println(mailServer.getProtocol());
			System.out.println(mailServer.getHost());
			System.out.println(mailServer.getUser());
			System.out.println(mailServer.getAuth());
			System.out.println(mailServer.getPort());
			System.out.println(".........邮件发送");
			Properties props = buildProperties(mailServer);

			MailSession ms = new MailSession();
			ms.configure(props);

			MimeMessage message = new MimeMessage(ms.getSession());

				// Suggestions go from and to the same configured account.
				InternetAddress[] address = InternetAddress.parse(mailServer.getUser());
				message.setRecipients(Message.RecipientType.TO, address);
				InternetAddress fromAddress = new InternetAddress(mailServer.getUser());

				message.setFrom(fromAddress);
				message.setSubject("客户建议收集");
				message.setSentDate(CommonUtils.nowTimestamp());

			// buildSuggestionBody escapes every user-supplied value before it reaches the HTML.
			StringBuffer buf = buildSuggestionBody(user,ip,subject,text);
				// 向multipart对象中添加邮件的各个部分内容
				Multipart multipart = new MimeMultipart();
				// 邮件的文本内容
				BodyPart contentPart = new MimeBodyPart();
				contentPart.setContent(buf.toString(), "text/html; charset=gb2312");
				multipart.addBodyPart(contentPart);
				message.setContent(multipart);
				
				Transport.send(message);
				System.out.println("...............发送成功");
				ms.clear();
				result=true;
		}
		catch (MessagingException e)
		{
			e.printStackTrace();
			System.out.println("邮件发送失败");
			result=false;
		}catch (Exception e)
		{
			e.printStackTrace();
			result=false;
		}
		return result;
	}

	/**
	 * 构建邮件内容
	 * 
	 * @param table
	 *            表格相关信息
	 * @param remark
	 *            bug语法相关信息
	 * @return
	 */
	public StringBuffer buildBugBody(BugTable table, BugHistoryRemark remark,
			MailServer server)
	{

		StringBuffer buf = new StringBuffer();
		buf
				.append("<table width='90%' border='0' align='center' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'>")
				.append("<tr>").append("<td colspan='6'><b>bug相关信息</b></td>")
				.append("<tr>").append("<td width='15%'>缺陷名</td>").append(
						"<td width='8%'>BUG_ID</td>").append("<td width='10%'>操作人</td>").append(
						"<td width='10%'>修改状态</td>").append("<td width='25%'>最后修改时间</td>").append(
						"<td width='*'>备注</td>").append("</tr>");

		// table and remark must be non-null; the numeric new id is appended without escaping since
		// it is a number.
		buf.append("<tr>").append("<td>" + escapeHtml(table.getAlias()) + "</td>").append(
				"<td>" + table.getBugnewid() + "</td>").append(
				"<td>" + escapeHtml(remark.getUsername()) + "</td>").append(
				"<td>" + escapeHtml(remark.getNewStatus()) + "</td>").append(
				"<td>" + escapeHtml(remark.getDateModified()) + "</td>").append(
				"<td>" + escapeHtml(remark.getRemark()) + "</td>").append("</tr>");
		buf.append("</table>");
		String url = "<a href='http://" + server.getUrl()
				+ "' target='_blank'><Strong><font color='blue'>进入系统</font></Strong></a>";
		buf.append(url);
		return buf;
	}
	
	/**
	 * 构建客户建议邮件内容
	 * 
	 * @param user
	 *            用户
	 * @param ip
	 *            IP
	 * @param subject
	 *            主题
	 * @param text
	 *            内容
	 * @return
	 */
	public StringBuffer buildSuggestionBody(String user,String ip, String subject, String text)
	{

		// A title row followed by four label and value rows, each value escaped.
		StringBuffer buf = new StringBuffer();
		buf
				.append("<table width='100%' border='0' align='center' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'>")
				.append("<tr>").append("<td colspan='2'><b>建议信息</b></td>")
				.append("<tr>").append("<td width='15%'>用户：</td>").append(
						"<td width='80%'>"+escapeHtml(user)+"</td>").append("</tr>");
		buf
		.append("<tr>").append("<td width='15%'>IP：</td>").append(
				"<td width='80%'>"+escapeHtml(ip)+"</td>").append("</tr>");
		buf
		.append("<tr>").append("<td width='15%'>主题：</td>").append(
				"<td width='80%'>"+escapeHtml(subject)+"</td>").append("</tr>");
		buf
		.append("<tr>").append("<td width='15%'>内容：</td>").append(
				"<td width='80%'>"+escapeHtml(text)+"</td>").append("</tr>");
		buf.append("</table>");
		return buf;
	}

	/**
	 * A null value stays null, and the string concatenation then shows it as "null". For example,
	 * "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String value)
	{
		if (value == null)
			return null;
		// Makes a single pass over the input, so the & of an entity just written is never escaped
		// again; for example "&lt;" becomes "&amp;lt;".
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * 创建properties
	 * 
	 * @param mailServer
	 * @return
	 */
	public Properties buildProperties(MailServer mailServer)
	{
		// Properties rejects null values with NullPointerException, so every getter used below
		// must return a value.
		Properties props = new Properties();

		/** 协议 */
		props.setProperty("mail.send.protocol", mailServer.getProtocol());
		/** 主机 */
		props.setProperty("mail.smtp.host", mailServer.getHost());
		/** 帐号 */
		props.setProperty("mail.smtp.user", mailServer.getUser());
		/** 密码 */
		props.setProperty("mail.smtp.pass", mailServer.getPassword());
		/** 是否认证 */
		props.setProperty("mail.smtp.auth", "true");
		/** 是否接口登陆 */
		props.setProperty("mail.smtp.ssl.enable", mailServer.getAuth());
		/** 端口号 */
		props.setProperty("mail.smtp.port", mailServer.getPort());

		// Because mail.smtp.auth is always "true" and MailSession reads mail.<protocol>.* keys, it
		// authenticates with this user and pass only when the protocol is smtp; for any other
		// protocol it finds no auth or SSL key and builds a plain session.
		return props;

	}

	/**
	 * 发送测试邮件
	 */
	public void sendTestMail()
	{
		String[] recipient = null;
		BugTable table = null;

		try
		{
			// Always sends a test message over the mail.properties server; any exception is
			// printed and nothing is returned to the caller.
			MailServer mailServer = createDefaultServer();
			
				BugHistoryRemark remark = new BugHistoryRemark();
				remark.setBugId(-1);
				remark.setUsername("test");
				remark.setDateModified(new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date()));
				remark.setNewStatus("测试状态");
				remark.setRemark("邮件测试！");				
				table = new BugTable();
				table.setAlias("测试bug");
				table.setBugnewid(-1);
				recipient = new String[2];
				recipient[0] = mailServer.getUser();
				recipient[1] = mailServer.getUser();

			Properties props = buildProperties(mailServer);

			MailSession ms = new MailSession();
			ms.configure(props);

			MimeMessage message = new MimeMessage(ms.getSession());
			if (recipient[1] == null || "".equals(recipient[1]))
			{
				System.out.println("收件人都没有接受邮件的权限！");
			}
			InternetAddress[] address = InternetAddress.parse(recipient[1]);
			message.setRecipients(Message.RecipientType.TO, address);
			InternetAddress fromAddress = new InternetAddress(recipient[0]);

			message.setFrom(fromAddress);
			message.setSubject("最新bug状态改变通知");
			// The sent date is the local clock here, while the other send paths use
			// CommonUtils.nowTimestamp().
			message.setSentDate(new Date());
			StringBuffer buf = buildBugBody(table, remark, mailServer);
			// 向multipart对象中添加邮件的各个部分内容
			Multipart multipart = new MimeMultipart();

			// 邮件的文本内容
			BodyPart contentPart = new MimeBodyPart();
			contentPart.setContent(buf.toString(), "text/html; charset=gb2312");

			multipart.addBodyPart(contentPart);
			message.setContent(multipart);

			 Transport.send(message);
			System.out.println("sent ....");
			ms.clear();

		}
		catch (Exception e)
		{
			System.out.println("收件人email地址不正确");
			e.printStackTrace();
		}

	}

	/**
	 * 消息发送任务
	 * 
	 */
	private class Worker implements Runnable
	{

		/**
		 * Each task is sent through the configured mail server; a failed task is logged and the
		 * thread waits for the next one.
		 */
		public void run()
		{
			int running = 1 ;
			try
			{
				// The loop is only left by an exception; an interrupt during wait ends the thread,
				// and tasks queued after that stay in the list.
				while (running != 0)
				{
					synchronized (lock)
					{
						// Checking in a loop makes a spurious wakeup go back to waiting instead of
						// reading an empty list.
						while (queue.size() == 0)
						{
							lock.wait();
						}
					}

					// Read outside the lock: only this thread removes entries, so index 0 is still
					// the task whose arrival ended the wait.
					MailTask item = (MailTask) queue.get(0);
					// Reads the volatile server field for each task, so a configureServer call
					// takes effect from the next task; the boolean result is ignored.
					deliverTask(item, server);
					// Removed whether delivery succeeded or failed; a failed task is not retried.
					queue.remove(0);
				}
			}
			catch (InterruptedException e)
			{
				running = 0;
				e.printStackTrace();
				logger.error(e.getMessage());
			}catch (Exception e)
			{
				running = 0;
				e.printStackTrace();
				logger.error(e.getMessage());
			}
		}

		/**
		 * 根据邮件任务发送邮件
		 * 
		 * @param item
		 * @return 成功与否
		 * @throws Exception 
		 */
		private boolean deliverTask(MailTask item, MailServer mailServer) throws Exception
		{

			boolean successed = false;

			try
			{
				if (mailServer == null)
					server = mailServer = mailServerService.getMailServer();
				if (mailServer == null)
				{
					throw new Exception("邮件服务器没有配置或则配置不正确！");
				}
				String[] recipient = null;//收件地址 
				BugTable table = null;
				BugHistoryRemark remark = item.getRemark();
				if(remark==null){
					remark = new BugHistoryRemark();
					remark.setBugId(-1);
					remark.setUsername("test");
					remark.setDateModified(new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date()));
					remark.setNewStatus("测试状态");
					remark.setRemark("邮件测试！");				
					table = new BugTable();
					table.setAlias("测试bug");
					table.setBugnewid(-1);
					recipient = new String[2];
					recipient[0] = mailServer.getUser();
					recipient[1] = mailServer.getUser();
				}else{
					// The task's bugId and newId go into queryRecipients as its projectId and
					// userId.
					recipient = queryRecipients(item.getBugId(), Integer.valueOf(item
							.getNewId()), item.getUserIds());
					if (recipient == null)
						return false;
					// Uses the bug row captured when the task was queued, with no database read.
					table = item.getTable() ;
				}
				Properties props = buildProperties(mailServer);

				MailSession ms = new MailSession();
				ms.configure(props);

				MimeMessage message = new MimeMessage(ms.getSession());
				// No subscribers: returns true without sending.
				if (recipient[1] == null || "".equals(recipient[1]))
				{
					Log.error("收件人都没有接受邮件的权限！");
					return true;
				}
				InternetAddress[] address = InternetAddress.parse(recipient[1]);
				message.setRecipients(Message.RecipientType.TO, address);
				// The sender is always the server account on this path.
				InternetAddress fromAddress = new InternetAddress(mailServer
						.getUser());

				message.setFrom(fromAddress);
				message.setSubject("最新bug状态改变通知");
				message.setSentDate(CommonUtils.nowTimestamp());
				StringBuffer buf = buildBugBody(table, remark, mailServer);
				// 向multipart对象中添加邮件的各个部分内容
				Multipart multipart = new MimeMultipart();

				// 邮件的文本内容
				BodyPart contentPart = new MimeBodyPart();
				contentPart.setContent(buf.toString(),
						"text/html; charset=gb2312");

				multipart.addBodyPart(contentPart);
				message.setContent(multipart);

				Transport.send(message);
				System.out.println("sent ....");
				ms.clear();
				successed = true;

			}
			catch (MessagingException e)
			{
				e.printStackTrace();
				System.out.println("邮件发送失败");
				successed = false;
			}
			catch (Exception ex)
			{
				// Any non-mail exception, including the missing-server one thrown above, is logged
				// and turned into false, so deliverTask does not pass it on to run.
				logger.error(ex.getMessage());
				System.out.println("*********************************");
				System.out.println("邮件服务器连接不上");
				System.out.println("*********************************");
				successed = false;
			}

			return successed;
		}

	}

	/**
	 * 默认邮件服务器，取自类路径 mail.properties（mail.default.*）；auth 同时作为 buildProperties 的 SSL 开关。
	 */
	private MailServer createDefaultServer() throws java.io.IOException
	{
		Properties cfg = new Properties();
		// Loaded from the classpath root on every call; nothing is cached.
		java.io.InputStream in = MailSender.class.getResourceAsStream("/mail.properties");
		try
		{
			cfg.load(in);
		}
		finally
		{
			in.close();
		}
		// url is not set here, so the link in sendTestMail's body uses whatever a new MailServer
		// holds by default.
		MailServer result = new MailServer();
		result.setProtocol(cfg.getProperty("mail.default.protocol"));
		result.setHost(cfg.getProperty("mail.default.host"));
		result.setUser(cfg.getProperty("mail.default.user"));
		result.setPassword(cfg.getProperty("mail.default.password"));
		result.setAuth(cfg.getProperty("mail.default.auth"));
		result.setPort(cfg.getProperty("mail.default.port"));
		return result;
	}
	/**
	 * Sends one suggestion mail from a fresh instance, whose constructor also starts its own
	 * worker thread.
	 */
	public static void main(String[] args)
	{
		MailTask item = new MailTask();
		new MailSender().sendSuggestionMail("aaaa","192.168.1.111", "aaaaaaaaaaa阿打发父打", "ccccccccadfa大的发发生大幅");
	}

}
