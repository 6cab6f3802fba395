/*
 * Lazily builds and caches twelve data-access objects, each declared as a type from the api
 * package, behind one shared registry obtained with getInstance. Every getter follows the same
 * pattern: on the first call the field is null, so a concrete class from dao.impl is created and
 * stored; later calls return that stored object, so all callers share it and whatever state it
 * keeps. Getter and field names do not match the classes built, so rely on the return type and the
 * new expression. Seven of these getters build the same classes as DataServices, but each registry
 * creates and keeps its own copy.
 */
package com.lormeria.cbod.flex.factory;

import com.lormeria.cbod.flex.api.DeleteHistoryService;
import com.lormeria.cbod.flex.api.GuidelineDao;
import com.lormeria.cbod.flex.api.ProjectDao;
import com.lormeria.cbod.flex.api.WorkflowDao;
import com.lormeria.cbod.flex.api.ReviewDao;
import com.lormeria.cbod.flex.api.PriorityDao;
import com.lormeria.cbod.flex.api.NoticeService;
import com.lormeria.cbod.flex.api.MailServerService;
import com.lormeria.cbod.flex.api.UserTableService;
import com.lormeria.cbod.flex.api.AttributeTableService;
import com.lormeria.cbod.flex.api.MapQueryService;
import com.lormeria.cbod.flex.api.CaseService2;
import com.lormeria.cbod.flex.dao.impl.AllCaseDao;
import com.lormeria.cbod.flex.dao.impl.AttributeDaoImpl;
import com.lormeria.cbod.flex.dao.impl.DeleteHistoryDao;
import com.lormeria.cbod.flex.dao.impl.LoginHistoryDao;
import com.lormeria.cbod.flex.dao.impl.NoticeDao;
import com.lormeria.cbod.flex.dao.impl.UserDaoImpl;
import com.lormeria.cbod.flex.dao.impl.AllsetDao;
import com.lormeria.cbod.flex.dao.impl.MemoDao;
import com.lormeria.cbod.flex.dao.impl.MailServerDao;

public class DaoRegistry {
	
	private static DaoRegistry instance = null;

	private CaseService2 accountDao = null;
	private ReviewDao orderDao = null;
	private GuidelineDao customerDao = null;
	private UserTableService productDao = null;
	private ProjectDao invoiceDao = null;
	private WorkflowDao paymentDao = null;
	private MailServerService reportDao = null;
	private DeleteHistoryService logDao = null;
	private PriorityDao userDao = null;
	private AttributeTableService roleDao = null;
	private NoticeService settingDao = null;
	private MapQueryService auditDao = null;
	
	public static DaoRegistry getInstance(){
		if(instance == null){
			instance = new DaoRegistry();
		}
		return instance;
	}
	
	public CaseService2 getAccountDao(){
		if(accountDao == null){
			accountDao = new AllCaseDao();
		}
		return accountDao;
	}
	
	public ReviewDao getOrderDao(){
		if(orderDao == null){
			// The impl class is written fully qualified because the simple name ReviewDao already
			// refers to the imported api type; the ProjectDao and PriorityDao getters below do the
			// same for their dao.impl classes.
			orderDao = new com.lormeria.cbod.flex.dao.impl.ReviewDao();
		}
		return orderDao;
	}
	
	public GuidelineDao getCustomerDao(){
		if(customerDao == null){
			customerDao = new AllsetDao();
		}
		return customerDao;
	}
	
	public UserTableService getProductDao(){
		if(productDao == null){
			productDao = new UserDaoImpl();
		}
		return productDao;
	}
	
	public ProjectDao getInvoiceDao(){
		if(invoiceDao == null){
			invoiceDao = new com.lormeria.cbod.flex.dao.impl.ProjectDao();
		}
		return invoiceDao;
	}
	
	public WorkflowDao getPaymentDao(){
		if(paymentDao == null){
			paymentDao = new MemoDao();
		}
		return paymentDao;
	}
	
	public MailServerService getReportDao(){
		if(reportDao == null){
			reportDao = new MailServerDao();
		}
		return reportDao;
	}
	
	public DeleteHistoryService getLogDao(){
		if(logDao == null){
			logDao = new DeleteHistoryDao();
		}
		return logDao;
	}
	
	/**
	 * Despite the getter name, this returns the dao.impl PriorityDao; the UserDaoImpl object comes
	 * from getProductDao instead.
	 */
	public PriorityDao getUserDao(){
		if(userDao == null){
			userDao = new com.lormeria.cbod.flex.dao.impl.PriorityDao();
		}
		return userDao;
	}
	
	public AttributeTableService getRoleDao(){
		if(roleDao == null){
			roleDao = new AttributeDaoImpl();
		}
		return roleDao;
	}
	
	public NoticeService getSettingDao(){
		if(settingDao == null){
			settingDao = new NoticeDao();
		}
		return settingDao;
	}
	
	public MapQueryService getAuditDao(){
		if(auditDao == null){
			auditDao = new LoginHistoryDao();
		}
		return auditDao;
	}
}
