/*
 * Stores and reads the single mail server configuration row, which this class always keys as id 1.
 * submit copies the mail_* fields from the TxContext into that row, inserting it the first time
 * and updating it afterwards, and reports failure through showError. getMailServer reads the same
 * row back, giving null if it was never saved or the read fails.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.MailServer;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 类名：MailServerManage <br>
 * 说明：邮件发送服务器配置管理
 */
public class MailServerManage implements TxHandler {
	
	Logger logger = Logger.getLogger(MailServerManage.class);
	
	/**
	 * 功能描述：保存邮件配置信息
	 * @param tx
	 * @return true 保存成功<br>
	 * 		   false 保存失败
	 */
	private boolean saveMailConfig(TxContext tx) {
		// Load, field copy and write run in one transaction. Any exception rolls it back and
		// returns commitFlag, which stays false, so the only true result is the return right after
		// commit.
		Session session = null;
		Transaction tc = null;
		boolean insertFlag = false;
		boolean commitFlag=false;
		try {
			session = HibernateSessionFactory.getSession();
			tc = session.beginTransaction();
			// The fixed id means this class keeps at most one configuration row.
			MailServer ms = (MailServer) session.get(MailServer.class, 1);
			if (ms == null) {
				//未初始化保存信息
				ms = new MailServer();
				ms.setId(1);
				insertFlag = true;
			}
			// If any getField or getValue call throws, the catch rolls back and none of the fields
			// are saved.
			ms.setProtocol(tx.getField("mail_protocol").getValue());
			ms.setHost(tx.getField("mail_host").getValue());
			ms.setUser(tx.getField("mail_user").getValue());
			ms.setPassword(tx.getField("mail_password").getValue());
			ms.setPort(tx.getField("mail_port").getValue());
			ms.setAuth(tx.getField("mail_auth").getValue());
			ms.setUrl(tx.getField("mail_url").getValue());
			// A newly built object goes through save; a loaded one goes through update.
			if(insertFlag) {
				session.save(ms);
			} else {
				session.update(ms);
			}
			tc.commit();
			return true;
		}catch(Exception e) {
			if(tc != null) {
				tc.rollback();
			}
			e.printStackTrace();
		}finally {
			if (session!=null)
				session.close();
		}
		return commitFlag;
	}
	
	/**
	 * 功能描述：开启并提交一个空事务
     * @param tx
     * 
     */
	private boolean testMailServer(TxContext tx) {
		// Returns true only if the session opens and the empty transaction commits. The MailServer
		// built here is discarded and never saved.
		boolean commitFlag = false;
		Session session = null;
		Transaction tc = null;
		try {
			session = HibernateSessionFactory.getSession();
			tc = session.beginTransaction();
			new MailServer();
			tc.commit();
			commitFlag = true;
		}catch(Exception e) {
			if(tc != null) {
				tc.rollback();
			}
			e.printStackTrace();
		}finally {
			if (session!=null)
				session.close();
		}
		return commitFlag;
	}
	
	/**
	 * 取得邮件配置信息
	 * 
	 * @return
	 */
	public MailServer getMailServer() {
		// Returns null both when no row with id 1 exists and when the read throws.
		MailServer ms = null;
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			ms = (MailServer) session.get(MailServer.class, 1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session!=null)
				session.close();
		}
		return ms;
	}
	public boolean setDef(TxContext tx) throws Exception {
		return false;
	}
	public boolean submit(TxContext tx) throws Exception {
		// Returns true even when the save failed; failure is surfaced only through showError.
		logger.debug("......................MailServerManage");
		//保存数据
		if(!saveMailConfig(tx)) {
			tx.showError("update failed");
		}
		return true;
	}
	public boolean afterTx(TxContext tx) throws Exception {
		return false;
	}
	public boolean localBL(TxContext tx) throws Exception {
		return false;
	}
	public String getTxCode() {
		return null;
	}
}
