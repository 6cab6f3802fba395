/*
 * Acts as the main lookup point for data-layer objects: callers get the shared registry from
 * getInstance, then ask it for a type, and each getter decides which concrete class from dao.impl
 * or requirement stands behind that type. Cached getters test their field for null, build on the
 * first call and return the stored object afterwards, so every caller of the registry sees one
 * object. Getter names follow a generic pattern that does not describe the classes returned, so
 * read the return type and the new expression instead.
 */
package com.lormeria.cbod.flex.factory;

import com.lormeria.cbod.flex.api.CaseService;
import com.lormeria.cbod.flex.api.GuidelineDao;
import com.lormeria.cbod.flex.api.JsonDataService;
import com.lormeria.cbod.flex.api.JsonImportService;
import com.lormeria.cbod.flex.service.JsonMappingService;
import com.lormeria.cbod.flex.api.ListService;
import com.lormeria.cbod.flex.api.ProjectAttributeDao;
import com.lormeria.cbod.flex.api.ReportService;
import com.lormeria.cbod.flex.api.DataAccess;
import com.lormeria.cbod.flex.api.DataPortService;
import com.lormeria.cbod.flex.api.ProjectDao;
import com.lormeria.cbod.flex.api.ComponentService;
import com.lormeria.cbod.flex.api.ReviewDao;
import com.lormeria.cbod.flex.api.RequirementVersionDao;
import com.lormeria.cbod.flex.api.ArgumentService;
import com.lormeria.cbod.flex.api.AllcaseDao;
import com.lormeria.cbod.flex.api.RequirementDao;
import com.lormeria.cbod.flex.api.PriorityDao;
import com.lormeria.cbod.flex.api.BugOperationService;
import com.lormeria.cbod.flex.api.UserTableService;
import com.lormeria.cbod.flex.api.AttributeTableService;
import com.lormeria.cbod.flex.api.QueryService;
import com.lormeria.cbod.flex.api.ResultService;
import com.lormeria.cbod.flex.api.BugFileService;
import com.lormeria.cbod.flex.api.TestPlanService;
import com.lormeria.cbod.flex.api.CaseService2;
import com.lormeria.cbod.flex.api.ModelDataService;
import com.lormeria.cbod.flex.api.MapListService;
import com.lormeria.cbod.flex.api.PermissionService;
import com.lormeria.cbod.flex.api.CallbackService;
import com.lormeria.cbod.flex.dao.impl.AllCaseDao;
import com.lormeria.cbod.flex.dao.impl.DataPortDao;
import com.lormeria.cbod.flex.dao.impl.FileManageDao;
import com.lormeria.cbod.flex.dao.impl.ManualCaseDao;
import com.lormeria.cbod.flex.dao.impl.PlanVersionReqDao;
import com.lormeria.cbod.flex.dao.impl.ProjectReportDao;
import com.lormeria.cbod.flex.dao.impl.ProjectTableValueDao;
import com.lormeria.cbod.flex.dao.impl.CaseDataAccess;
import com.lormeria.cbod.flex.dao.impl.RequirementDao3;
import com.lormeria.cbod.flex.dao.impl.RequirementReportDao;
import com.lormeria.cbod.flex.requirement.RequirementVersionHandler;
import com.lormeria.cbod.flex.dao.impl.RoleUserDao;
import com.lormeria.cbod.flex.dao.impl.RunNameChecker;
import com.lormeria.cbod.flex.dao.impl.SceneCaseDao;
import com.lormeria.cbod.flex.dao.impl.AttributeDaoImpl;
import com.lormeria.cbod.flex.dao.impl.SceneSetDaoImpl;
import com.lormeria.cbod.flex.dao.impl.TestCenterDaoImpl;
import com.lormeria.cbod.flex.dao.impl.TestPlanCaseDao;
import com.lormeria.cbod.flex.dao.impl.TestPlanDao;
import com.lormeria.cbod.flex.dao.impl.UserDaoImpl;
import com.lormeria.cbod.flex.dao.impl.ProjectAttributeRelationDao;
import com.lormeria.cbod.flex.dao.impl.ComponentDao;
import com.lormeria.cbod.flex.dao.impl.LockManagerDaoImpl;
import com.lormeria.cbod.flex.dao.impl.AllcaseDaoImpl;
import com.lormeria.cbod.flex.dao.impl.AllsetDao;
import com.lormeria.cbod.flex.dao.impl.BugQueryDao;
import com.lormeria.cbod.flex.service.ChartService;
import com.lormeria.cbod.flex.api.ComponentService2;
import com.lormeria.cbod.flex.requirement.LockManageAction;
import com.lormeria.cbod.flex.dao.impl.ComponentDao3;

/**
 * Main factory for data-layer interfaces. Most getters cache their first object, but getBatchDao,
 * getMessageDao, getDeviceDao, getPermissionDao, getTemplateDao, getTransactionDao
 * and getAccessDao build a new one on every call. Keep that split in mind before switching a
 * getter between modes.
 */
public class DataServices {
	
	/**
	 * The shared registry; it stays null until the first getInstance call, and nothing here resets
	 * it, so later calls keep returning the same object.
	 */
	private static DataServices instance = null;
	/**
	 * Each field holds the object its matching getter returns. A null value means a caching getter
	 * has not run yet; for the non-caching getters the field only holds the latest object built.
	 */
	private CaseService2 accountDao = null;
	private ReviewDao orderDao = null;
	private GuidelineDao customerDao = null;
	private UserTableService productDao = null;
	private ProjectDao invoiceDao = null;
	private PriorityDao paymentDao = null;
	private AttributeTableService reportDao = null;
	private ComponentService taskDao = null;
	private DataPortService logDao = null;
	private TestPlanService userDao = null;
	private ArgumentService roleDao = null;
	private CaseService settingDao = null;
	private BugFileService auditDao = null;
	private DataAccess batchDao = null;
	private BugOperationService queryDao = null;
	private RequirementVersionDao fileDao = null;
	private JsonMappingService noticeDao = null;
	private JsonImportService messageDao = null;
	private RequirementDao deviceDao = null;
	private AllcaseDao sessionDao = null;
	private ComponentService2 contactDao = null;
	private ModelDataService menuDao = null;
	private ChartService departmentDao = null;
	private PermissionService permissionDao = null;
	private ListService templateDao = null;
	/**
	 * Spelled out in full because the simple name DataPortDao is taken by the imported dao.impl
	 * class that getMenuDao builds.
	 */
	private com.lormeria.cbod.flex.api.DataPortDao attachmentDao = null;
	private ReportService addressDao = null;
	private MapListService transactionDao = null;
	private ProjectAttributeDao accessDao = null;
	private QueryService statisticsDao = null;
	private JsonDataService authDao = null;
	private CallbackService syncDao = null;
	private ResultService historyDao = null;
	
	public static DataServices getInstance(){
		if(instance == null){
			instance = new DataServices();
		}
		return instance;
	}
	
	/**
	 * Builds AllCaseDao once; DaoRegistry.getAccountDao builds its own, so the two registries
	 * return different AllCaseDao objects.
	 */
	public CaseService2 getAccountDao(){
		if(accountDao == null){
			accountDao = new AllCaseDao();
		}
		return accountDao;
	}
	
	public ReviewDao getOrderDao(){
		if(orderDao == null){
			// Fully qualified because ReviewDao alone names the imported api type; getInvoiceDao,
			// getPaymentDao, getLogDao and getAccessDao spell out their dao.impl classes for the
			// same reason.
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
	
	public PriorityDao getPaymentDao(){
		if(paymentDao == null){
			paymentDao = new com.lormeria.cbod.flex.dao.impl.PriorityDao();
		}
		return paymentDao;
	}
	
	public AttributeTableService getReportDao(){
		if(reportDao == null){
			reportDao = new AttributeDaoImpl();
		}
		return reportDao;
	}
	
	/**
	 * Returns the dao.impl RequirementDao behind DataPortService, while getDeviceDao returns
	 * RequirementDao3 behind the api RequirementDao type; they are different classes, and only
	 * this one is cached.
	 */
	public DataPortService getLogDao(){
		if(logDao == null){
			logDao = new com.lormeria.cbod.flex.dao.impl.RequirementDao();
		}
		return logDao;
	}
	
	public TestPlanService getUserDao(){
		if(userDao == null){
			userDao = new TestPlanDao();
		}
		return userDao;
	}
	
	public ArgumentService getRoleDao(){
		if(roleDao == null){
			roleDao = new SceneCaseDao();
		}
		return roleDao;
	}
	
	public CaseService getSettingDao(){
		if(settingDao == null){
			settingDao = new SceneSetDaoImpl();
		}
		return settingDao;
	}
	
	public BugFileService getAuditDao(){
		if(auditDao == null){
			auditDao = new FileManageDao();
		}
		return auditDao;
	}
	
	public ComponentService getTaskDao(){
		if(taskDao == null){
			taskDao = new ComponentDao();
		}
		return taskDao;
	}
	
	/**
	 * Since a new TestPlanCaseDao is made per call, state held by one returned object is not
	 * visible through the object a later call returns.
	 */
	public DataAccess getBatchDao(){
		batchDao = new TestPlanCaseDao();
		return batchDao;
	}
	
	public BugOperationService getQueryDao(){
		if(queryDao == null){
			queryDao = new TestCenterDaoImpl();
		}
		return queryDao;
	}
	
	public RequirementVersionDao getFileDao(){
		if(fileDao == null){
			fileDao = new PlanVersionReqDao();
		}
		return fileDao;
	}
	
	/**
	 * Returns a RequirementVersionHandler from the requirement package rather than a dao.impl
	 * class, behind the service-package JsonMappingService type.
	 */
	public JsonMappingService getNoticeDao(){
		if(noticeDao == null){
			noticeDao = new RequirementVersionHandler();
		}
		return noticeDao;
	}
	
	/**
	 * Builds a LockManagerDaoImpl behind JsonImportService; it is a different class from the
	 * LockManageAction that getDepartmentDao caches.
	 */
	public JsonImportService getMessageDao(){
		messageDao = new LockManagerDaoImpl();
		return messageDao;
	}
	
	public RequirementDao getDeviceDao(){
		deviceDao = new RequirementDao3();
		return deviceDao;
	}
	
	public AllcaseDao getSessionDao(){
		if(sessionDao == null){
			sessionDao = new AllcaseDaoImpl();
		}
		return sessionDao;
	}
	
	public ComponentService2 getContactDao(){
		if(contactDao == null){
			contactDao = new ComponentDao3();
		}
		return contactDao;
	}
	
	/**
	 * The DataPortDao built here is the dao.impl class; the api type with the same simple name is
	 * what getAttachmentDao returns, backed by RoleUserDao.
	 */
	public ModelDataService getMenuDao(){
		if(menuDao == null){
			menuDao = new DataPortDao();
		}
		return menuDao;
	}
	
	/**
	 * Caches its own LockManageAction (the ChartService), separate from the one ServiceRegistry.getChartService
	 * keeps.
	 */
	public ChartService getDepartmentDao(){
		if(departmentDao == null){
			departmentDao = new LockManageAction();
		}
		return departmentDao;
	}
	
	/**
	 * Each call creates a RunNameChecker; ServiceRegistry.getExecutorService2 caches a different
	 * class, RunNameCheckAction.
	 */
	public PermissionService getPermissionDao(){
		permissionDao = new RunNameChecker();
		return permissionDao;
	}
	
	/**
	 * Returns a CaseDataAccess behind the api ListService, which is a different type from the
	 * service ListService that ServiceRegistry.getListService returns.
	 */
	public ListService getTemplateDao(){
		templateDao = new CaseDataAccess();
		return templateDao;
	}
	
	public com.lormeria.cbod.flex.api.DataPortDao getAttachmentDao(){
		if(attachmentDao == null){
			attachmentDao = new RoleUserDao();
		}
		return attachmentDao;
	}
	
	/**
	 * Returns a ProjectReportDao behind the api ReportService, not the service-package
	 * ReportService that ServiceRegistry.getReportService builds.
	 */
	public ReportService getAddressDao(){
		if(addressDao == null){
			addressDao = new ProjectReportDao();
		}
		return addressDao;
	}
	
	/**
	 * Each call yields a new ManualCaseDao, so keeping the returned reference is the only way for
	 * a caller to reuse one.
	 */
	public MapListService getTransactionDao(){
		transactionDao = new ManualCaseDao();
		return transactionDao;
	}
	
	/**
	 * The result is a fresh dao.impl ProjectAttributeDao on every call, whereas getHistoryDao
	 * caches a ProjectAttributeRelationDao.
	 */
	public ProjectAttributeDao getAccessDao(){
		accessDao = new com.lormeria.cbod.flex.dao.impl.ProjectAttributeDao();
		return accessDao;
	}
	
	public QueryService getStatisticsDao(){
		if(statisticsDao == null){
			statisticsDao = new BugQueryDao();
		}
		return statisticsDao;
	}
	
	public JsonDataService getAuthDao(){
		if(authDao == null){
			authDao = new RequirementReportDao();
		}
		return authDao;
	}
	
	public CallbackService getSyncDao(){
		if(syncDao == null){
			syncDao = new ProjectTableValueDao();
		}
		return syncDao;
	}
	
	/**
	 * Uses the same class as DataLookups.getResultService, but each registry builds and caches its
	 * own ProjectAttributeRelationDao.
	 */
	public ResultService getHistoryDao(){
		if(historyDao == null){
			historyDao = new ProjectAttributeRelationDao();
		}
		return historyDao;
	}
}
