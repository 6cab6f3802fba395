/*
 * Handles bug-report form transactions and reads custom-field and user data through Hibernate.
 * Each database method opens its own session from HibernateSessionFactory and closes it in
 * finally. Most of them log a failure and return a default (false, empty string, zero or an empty
 * list) instead of throwing. submit hands the "bugreport" operation to BugSubmitter, setDef resets
 * the report form, and reporttext stores the bug's text. The project-scoped custom-field query
 * takes the current project id from the HTTP session.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class BugReport implements TxHandler {

	// 同地TX处理類
	Logger logger = Logger.getLogger(BugReport.class);

	/**
	 * Does no post-transaction work and always reports false.
	 */
	public boolean afterTx(TxContext context) throws Exception {
		return false;
	}

	/**
	 * No transaction code is supplied for this handler.
	 */
	public String getTxCode() {
		return null;
	}

	public boolean localBL(TxContext context) throws Exception {
		// 同地交易处理

		return false;
	}

	/**
	 * Saves one BugTextTable row in its own transaction. Any exception rolls the transaction back
	 * and yields false, and true is returned only after the commit succeeds.
	 */
	public boolean reporttext(TxContext context) {
		Session session = null;
		Transaction tx = null;
		try {
			// 获取hibernate Session
			session = HibernateSessionFactory.getSession();

			// 获取Transaction
			tx = session.beginTransaction();

			// 持久操作
			BugTextTable bugtextinfo = new BugTextTable();
			// The text row's id is copied from the bug_table_id field rather than generated, so it
			// is keyed by the bug's own id.
			bugtextinfo.setId(context.getField("bug_table_id").getIntegerValue());
			bugtextinfo.setDescription(context.getField("bug_text_table_description").getValue());
			bugtextinfo.setStepsToReproduce(context.getField("bug_text_table_steps_to_reproduce").getValue());
			bugtextinfo.setAdditionalInformation(context.getField("bug_text_table_additional_information").getValue());
			session.save(bugtextinfo);
			// 提交Transaction
			tx.commit();
		} catch (Exception e) {
			// 当操作异常时，回滚Transaction
			if (tx != null)
				tx.rollback();
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null)
				session.close();// 关闭Session
		}
		return true;

	}

	// Integer id转换成相应的中文名称
	public String customidtoname(int id) {
		Session session = null;
		CustomFieldTable customfieldinfo = null;
		String result = "";
		try {
			// 获取hibernate Session
			session = HibernateSessionFactory.getSession();
			List list = session.createQuery("from CustomFieldTable a where a.id=" + id).list();

			if ((list == null) || (list.size() == 0)) {
				return "";
			} else {
				// Only the first row returned is used.
				customfieldinfo = ((CustomFieldTable) list.get(0));
			}
			return customfieldinfo.getName();
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();// 关闭Session
		}
		return result;
	}

	// Integer id转换成相应的权限等级
	public short customidtolevel(int id) {
		Session session = null;
		CustomFieldTable customfieldinfo = null;
		short result = 0;
		try {
			// 获取hibernate Session
			session = HibernateSessionFactory.getSession();
			List list = session.createQuery("from CustomFieldTable a where a.id=" + id).list();

			if ((list == null) || (list.size() == 0)) {
				return 0;
			} else {
				customfieldinfo = ((CustomFieldTable) list.get(0));
			}
			return customfieldinfo.getAccessLevelRw();
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();// 关闭Session
		}
		return result;
	}

	// 根据ProjectId查出自定义字段表
	public List queryCustomFieldInCurrentProject(TxContext context) {
		// This runs before the try block, so a missing or non-numeric currentProjectId attribute
		// throws NumberFormatException to the caller. A context that is not a UserContext throws
		// ClassCastException.
		Integer projectId = Integer.parseInt((String)((UserContext)context).gethttpServletRequest().getSession().getAttribute("currentProjectId"));
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// Native SQL with two entity aliases, so each list element is an Object[] pairing a
			// CustomFieldTable with its CustomFieldProjectTable link. The elements are ordered by
			// the link's sequence column.
			String querySql = "select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  where cfpt.project_id = :projectId order by cfpt.sequence";
			SQLQuery query = session.createSQLQuery(querySql);
			query.addEntity("cft", CustomFieldTable.class);
			query.addEntity("cfpt", CustomFieldProjectTable.class);
			query.setInteger("projectId", projectId);
			return query.list();
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		// Reached only after an exception, so callers get an empty list instead of null.
		return Collections.emptyList();
	}

	/**
	 * Writes the thread name and the epoch milliseconds to standard output. Only oper "bugreport"
	 * does any work; any other value returns true untouched, and a null oper throws
	 * NullPointerException.
	 */
	public boolean submit(TxContext context) throws Exception {
		System.out.println("当前线程 " + "ID 是：" + Thread.currentThread().getName() + " | " + "当前时间 " + " ID 是：" + new Date().getTime());
		String oper = context.getField("oper").getValue();
		logger.debug("oper:" + oper);
		if(oper.equals("bugreport")) {
			BugSubmitter.submitBug(context);
		}
		return true;
	}

	public boolean setDef(TxContext context) throws Exception {
		// Defaults are applied only when reporttag is 0 and profiletag is not 1. For example,
		// reporttag=0 and profiletag=0 clear the text fields, set category to "0", set
		// reproducibility, severity and priority to 1, and set profile to 1. The method returns
		// false in every case.
		int reporttag = Integer.parseInt(context.getField("reporttag").getValue());
		if ((reporttag==0) && (Integer.parseInt(context.getField("profiletag").getValue())!=1)) {
			context.getField("bug_table_category").setValue("0");
			context.getField("bug_table_reproducibility").setValue(1);
			context.getField("bug_table_severity").setValue(1);
			context.getField("bug_table_priority").setValue(1);
			context.getField("bug_table_deadline").setValue("");
			context.getField("bug_table_cc_id").setValue("");
			context.getField("bug_table_platform").setValue("");
			context.getField("bug_table_os").setValue("");
			context.getField("bug_table_os_build").setValue("");
			context.getField("bug_table_alias").setValue("");
			context.getField("bug_table_summary").setValue("");
			context.getField("bug_text_table_description").setValue("");
			context.getField("bug_text_table_steps_to_reproduce").setValue("");
			context.getField("bug_text_table_additional_information").setValue("");
			context.getField("profile").setValue(1);
		}
		return false;
	}

	/**
	 * Returns the access level of the user with this id, taken from the first row of a
	 * positional-parameter query. Only HibernateException is caught here.
	 */
	public short getReportBugLevel(int id) {
		Session session = null;
		UserTable userinfo = null;
		try {
			session = HibernateSessionFactory.getSession();
			String hql = "from UserTable user where user.id=?";
			Query query = session.createQuery(hql);
			query.setInteger(0, id);
			userinfo = (UserTable)query.list().get(0);
		} catch (HibernateException e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return userinfo.getAccessLevel();
	}
}
