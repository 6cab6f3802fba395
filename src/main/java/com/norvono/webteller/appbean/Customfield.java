/*
 * Manages custom field definitions: create, load into the form, update, delete one or many, page
 * through the list and count them. submit routes on the "oper" form field to one of the write or
 * load methods. It then posts a message with showError and forwards to a ZZMain txinit page
 * selected by function code. Form fields named custom_field_table_* carry values between the page
 * and the CustomFieldTable entity. Each method opens its own Hibernate session and closes it in
 * finally, and each write runs in a transaction that is rolled back on exception, with false
 * returned.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class Customfield implements TxHandler {

	// 同地TX处理類
	Logger logger = Logger.getLogger(Customfield.class);

	public boolean afterTx(TxContext context) throws Exception {
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(TxContext context) throws Exception {
		// 同地交易处理
		return false;
	}

	/**
	 * Loads the field named by custom_field_table_id into the form first. For function code 008051
	 * it then blanks the editable fields so that page starts empty; the type field keeps whatever
	 * query left in it.
	 */
	public boolean setDef(TxContext context) throws Exception {
		query(context);
		if(context.getField("func_code").getValue().equals("008051")) {
			context.getField("custom_field_table_name").setValue("");
			context.getField("custom_field_table_possible_values").setValue("");
			context.getField("custom_field_table_default_value").setValue("");
			context.getField("custom_field_table_valid_regexp").setValue("");
			context.getField("custom_field_table_access_level_rw").setValue("");
			context.getField("custom_field_table_length_min").setValue("");
			context.getField("custom_field_table_length_max").setValue("");
			
		}
		
		return true;
	}

	// 自定字段添加
	public synchronized boolean add(TxContext context) {
		Session session = null;
		Transaction tx = null;
		try {
			// 获取hibernate Session
			session = HibernateSessionFactory.getSession();

			// 获取Transaction
			tx = session.beginTransaction();

			// 持久操作
			CustomFieldTable customfieldinfo = new CustomFieldTable();
			customfieldinfo.setName(context.getField("custom_field_table_name").getValue());
			customfieldinfo.setType(Short.parseShort(context.getField("custom_field_table_type").getValue()));
			customfieldinfo.setPossibleValues(context.getField("custom_field_table_possible_values").getValue());
			customfieldinfo.setDefaultValue(context.getField("custom_field_table_default_value").getValue());
			customfieldinfo.setValidRegexp(context.getField("custom_field_table_valid_regexp").getValue());
			// The read level is fixed at 1 and every require and display flag is set to 1,
			// whatever the form holds.
			customfieldinfo.setAccessLevelR(Short.parseShort("1"));
			customfieldinfo.setAccessLevelRw(Short.parseShort(context.getField("custom_field_table_access_level_rw").getValue()));
			customfieldinfo.setAccessLevelRw(Short.parseShort(context.getField("custom_field_table_access_level_rw").getValue()));
			// An empty or non-numeric length, level or type field makes a parse throw, so the
			// catch rolls back and add returns false.
			customfieldinfo.setLengthMin(Integer.parseInt(context.getField("custom_field_table_length_min").getValue()));
			customfieldinfo.setLengthMax(Integer.parseInt(context.getField("custom_field_table_length_max").getValue()));
			customfieldinfo.setRequireClosed(Byte.parseByte("1"));
			customfieldinfo.setRequireReport(Byte.parseByte("1"));
			customfieldinfo.setRequireResolved(Byte.parseByte("1"));
			customfieldinfo.setRequireUpdate(Byte.parseByte("1"));
			customfieldinfo.setDisplayClosed(Byte.parseByte("1"));
			customfieldinfo.setDisplayReport(Byte.parseByte("1"));
			customfieldinfo.setDisplayResolved(Byte.parseByte("1"));
			customfieldinfo.setDisplayUpdate(Byte.parseByte("1"));

			// The exact-name check runs inside the same transaction before the save. If a row with
			// that name already exists, false is returned and nothing is saved.
			String hql = "from CustomFieldTable cft where cft.name=?";
			String name = context.getField("custom_field_table_name").getValue();
			Query query = session.createQuery(hql);
			query.setString(0, name);
			if (query.list().size() > 0) {
				return false; // 自定义字段已经存在，返回false
			}
			session.save(customfieldinfo);

			// 提交Transaction
			tx.commit();
		} catch (Exception e) {
			// 当操作异常时，回滚Transaction
			if (tx != null)
				tx.rollback();
			logger.error(e.getMessage() + "ddddd");
			return false;
		} finally {
			if (session != null) {
				session.close();// 关闭Session
			}
		}
		return true;
	}

	/**
	 * Copies one stored field into the form and returns true when it is found. A null or empty id
	 * is replaced with "0" and returns false without querying. An id with no row blanks the
	 * editable fields and returns false.
	 */
	public boolean query(TxContext context) {
		Session session = null;
		try {
			// 获取hibernate Session
			session = HibernateSessionFactory.getSession();
			

			// 查询操作
			TField custom_field_table_id = context.getField("custom_field_table_id");
			if (custom_field_table_id.getValue() == null || custom_field_table_id.getValue().length()==0) {
				custom_field_table_id.setValue("0");
				return false;
			}

			CustomFieldTable customfieldinfo = null;

			// session.get returns null rather than throwing when no row has this id, which is what
			// the null branch below handles.
			customfieldinfo = (CustomFieldTable)session.get(CustomFieldTable.class, Integer.parseInt(custom_field_table_id.getValue()));
			if (customfieldinfo == null) {
				context.getField("custom_field_table_name").setValue("");
				context.getField("custom_field_table_possible_values").setValue("");
				context.getField("custom_field_table_default_value").setValue("");
				context.getField("custom_field_table_valid_regexp").setValue("");
				context.getField("custom_field_table_access_level_rw").setValue("");
				context.getField("custom_field_table_length_min").setValue("");
				context.getField("custom_field_table_length_max").setValue("");
				return false;
			} else {
				context.getField("custom_field_table_name").setValue(customfieldinfo.getName());
				context.getField("custom_field_table_type").setValue(customfieldinfo.getType());
				context.getField("custom_field_table_possible_values").setValue(customfieldinfo.getPossibleValues());
				context.getField("custom_field_table_default_value").setValue(customfieldinfo.getDefaultValue());
				context.getField("custom_field_table_valid_regexp").setValue(customfieldinfo.getValidRegexp());
				context.getField("custom_field_table_access_level_rw").setValue(customfieldinfo.getAccessLevelRw());
				context.getField("custom_field_table_length_min").setValue(customfieldinfo.getLengthMin());
				context.getField("custom_field_table_length_max").setValue(customfieldinfo.getLengthMax());
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.close();// 关闭Session
			}
		}
		return true;
	}

	// 修改自定字段
	public boolean myupdate(TxContext context) {
		Session session = null;
		Transaction tx = null;
		try {
			// 获取hibernate Session
			session = HibernateSessionFactory.getSession();

			// 获取Transaction
			tx = session.beginTransaction();

			// 持久操作
			CustomFieldTable customfieldinfo = (CustomFieldTable)session.load(CustomFieldTable.class, Integer.parseInt(context.getField("custom_field_table_id").getValue()));
			customfieldinfo.setName(context.getField("custom_field_table_name").getValue());
			customfieldinfo.setType(Short.parseShort(context.getField("custom_field_table_type").getValue()));
			customfieldinfo.setPossibleValues(context.getField("custom_field_table_possible_values").getValue());
			customfieldinfo.setDefaultValue(context.getField("custom_field_table_default_value").getValue());
			customfieldinfo.setValidRegexp(context.getField("custom_field_table_valid_regexp").getValue());
			customfieldinfo.setAccessLevelR(Short.parseShort("1"));
			customfieldinfo.setAccessLevelRw(Short.parseShort((context.getField("custom_field_table_access_level_rw").getValue())));
			customfieldinfo.setLengthMin(Integer.parseInt(context.getField("custom_field_table_length_min").getValue()));
			customfieldinfo.setLengthMax(Integer.parseInt(context.getField("custom_field_table_length_max").getValue()));
			customfieldinfo.setAdvanced(Byte.parseByte("1"));
			customfieldinfo.setDisplayReport(Byte.parseByte("1"));
			customfieldinfo.setDisplayUpdate(Byte.parseByte("1"));
			customfieldinfo.setDisplayClosed(Byte.parseByte("1"));
			customfieldinfo.setDisplayResolved(Byte.parseByte("1"));
			customfieldinfo.setRequireReport(Byte.parseByte("1"));
			customfieldinfo.setRequireUpdate(Byte.parseByte("1"));
			customfieldinfo.setDisplayResolved(Byte.parseByte("1"));
			customfieldinfo.setRequireClosed(Byte.parseByte("1"));

			session.update(customfieldinfo);

			// 提交Transaction
			tx.commit();
		} catch (Exception e) {
			// 当操作异常时，回滚Transaction
			if (tx != null)
				tx.rollback();
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.close();// 关闭Session
			}
		}
		return true;
	}

	// 单个删除自定义字段
	public boolean mydelete(TxContext context) {
		Session session = null;
		Transaction tx = null;
		try {
			// 获取hibernate Session
			session = HibernateSessionFactory.getSession();

			// 获取Transaction
			tx = session.beginTransaction();

			// 持久操作

			String hql = "delete from CustomFieldTable cft where cft.id =?";
			Query query = session.createQuery(hql);
			query.setInteger(0, Integer.parseInt(context.getField("custom_field_table_id").getValue()));
			query.executeUpdate();

			// 提交Transaction
			tx.commit();
		} catch (Exception e) {
			// 当操作异常时，回滚Transaction
			if (tx != null)
				tx.rollback();
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.close();// 关闭Session
			}
		}
		return true;
	}

	// 批量删除自定义信息
	public boolean allMyDelete(TxContext context) {
		Session session = null;
		Transaction tx = null;
		try {
			// 获取hibernate Session
			session = HibernateSessionFactory.getSession();

			// 获取Transaction
			tx = session.beginTransaction();

			// 持久操作

			String hql = "delete from CustomFieldTable cft where cft.id =?";
			String[] customArr = context.getField("custom_field_50").getValue().split(",");
			if (customArr.length > 0) {
				for (int i = 0; i < customArr.length; i++) {
					Query query = session.createQuery(hql);
					query.setInteger(0, Integer.parseInt(customArr[i]));
					query.executeUpdate();
				}
			}

			// 提交Transaction
			tx.commit();
		} catch (Exception e) {
			// 当操作异常时，回滚Transaction
			if (tx != null)
				tx.rollback();
			logger.error(e.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.close();// 关闭Session
			}
		}
		return true;
	}

	/**
	 * Each recognised oper calls its method, shows a success or failure message and forwards to
	 * the page for its function code. An unrecognised oper does nothing, and true is returned in
	 * every case.
	 */
	public boolean submit(TxContext context) throws Exception {
		String oper = context.getField("oper").getValue();
		logger.debug("oper:" + oper);
		if (oper.equals("add")) {
			if (!add(context)) {
				context.showError("添加自定义失败,已经含有该自定义名称!");
			} else {
				context.showError("添加自定义成功!");
			}
			context.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008051");
		} else if (oper.equals("query")) {
			if (!query(context)) {
				context.showError("changed failed!");
			}
			context.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008050");

		} else if (oper.equals("update")) {
			if (!myupdate(context)) {
				context.showError("修改自定义失败!");
			} else {
				context.showError("修改自定义成功!");
			}
			context.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008052");

		} else if (oper.equals("delete")) {
			if (!mydelete(context)) {
				context.showError("删除自定义失败!");
			} else {
				context.showError("删除自定义成功!");
			}
			context.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008050");

		} else if (oper.equals("allDelete")) {
			if (!allMyDelete(context)) {
				context.showError("删除自定义失败!");
			} else {
				context.showError("删除自定义成功!");
			}
			// This branch passes its function code through the form field instead of the URL,
			// unlike the other branches.
			context.getField("func_code").setValue("008050");
			context.getZZPage().forward("/servlet/ZZMain?func=txinit");

		}
		return true;
	}

	// 显示一個自定義信息
	public List fieldall(int id) {
		Session session = null;
		List customfield = Collections.emptyList();
		try {
			session = HibernateSessionFactory.getSession();
			String hql = "from CustomFieldTable c where c.id=:fieldid";
			Query query = session.createQuery(hql);
			query.setInteger("fieldid", id);
			customfield = query.list();
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return customfield;
	}

	// 分页显示自定义信息
	public List customfield(TxContext context) {
		Session session = null;
		List customfield = Collections.emptyList();
		try {
			session = HibernateSessionFactory.getSession();
			Query sumQuery = session.createQuery("select count(*) from CustomFieldTable");
			Integer sum = (Integer) sumQuery.uniqueResult();// 总记录数
			Integer index = context.getField("pageIndex").getIntegerValue();// 第几页
			// A missing page index defaults to the first page.
			if (index == null) {
				index = 1; // 设定默认值
				context.getField("pageIndex").setIntegerValue(index);
			}

			Integer pageSize = 10;// 每页显示的记录数
			int countX = sum.intValue() / pageSize.intValue();// 算出总页数
			if (sum.intValue() % pageSize.intValue() > 0) {
				countX++;// 加上不满页的剩余记录
			}
			context.getField("pageCount").setIntegerValue(countX);
			// head is 1 on the first page; an index below 1 only raises the pageIndex field by
			// one.
			if (index <= 1) { // 表明已经是第一页了
				context.getField("head").setIntegerValue(1);
				if (index < 1) {
					context.getField("pageIndex").setIntegerValue(index + 1);
				}
			} else {
				context.getField("head").setIntegerValue(0);
			}
			// tail is 1 on the last page; an index past the last page only lowers the pageIndex
			// field by one.
			if (index >= countX) { // 表明已经是最后一页了
				context.getField("tail").setIntegerValue(1);
				if (index > countX) {
					context.getField("pageIndex").setIntegerValue(index - 1);
				}
			} else {
				context.getField("tail").setIntegerValue(0);
			}
			// The offset is computed from index as read, not from the pageIndex value adjusted
			// above.
			int firstResult = (index - 1) * pageSize;// 起始条目
			int maxResults = pageSize;// 最大条目数
			String hql = "from CustomFieldTable";
			Query query = session.createQuery(hql).setFirstResult(firstResult).setMaxResults(maxResults);
			customfield = query.list();

		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return customfield;
	}

	// 计算自定义字段的数量
	public int countCustom() {
		Session session = null;
		int countCustom = 0;
		try {
			// 获取hibernate Session
			session = HibernateSessionFactory.getSession();
			Query sumQuery = session.createQuery("select count(*) from CustomFieldTable");// 自定义总数
			Integer count = (Integer) sumQuery.uniqueResult();// 总记录数
			countCustom = count.intValue();
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (session != null)
				session.close();// 关闭Session
		}
		return countCustom;
	}

}
