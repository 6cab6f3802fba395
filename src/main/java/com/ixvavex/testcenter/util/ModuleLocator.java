/*
 * Service locator that hands out one shared instance per service or DAO interface, covering both
 * the test center and the cbod flex library. Each getter creates its concrete implementation on
 * the first call and stores it in the matching field. Every later call returns that stored object,
 * so all callers of one getter share any state held in it. Callers reach the locator through
 * getInstance, which creates the single ModuleLocator lazily. Several accessors are aliases that
 * delegate to another getter and so return the same object.
 */
package com.ixvavex.testcenter.util;

import com.ixvavex.testcenter.service.EntryApplier;
import com.ixvavex.testcenter.service.CategoryService;
import com.ixvavex.testcenter.service.JsonGateway;
import com.ixvavex.testcenter.service.HandlerRegistry;
import com.ixvavex.testcenter.service.PermissionChecker;
import com.ixvavex.testcenter.service.PageService;
import com.ixvavex.testcenter.service.TableService;
import com.ixvavex.testcenter.service.NoticeService;
import com.ixvavex.testcenter.service.TestCaseService;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.service.MachineService;
import com.ixvavex.testcenter.service.RoleUserService;
import com.ixvavex.testcenter.service.RecordService;
import com.ixvavex.testcenter.service.FileService;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.service.ItemQuery;
import com.ixvavex.testcenter.service.EntryValidator;
import com.ixvavex.testcenter.service.VersionService;
import com.ixvavex.testcenter.service.ItemService;
import com.ixvavex.testcenter.service.ModelService;
import com.ixvavex.testcenter.dao.ServerFacade;
import com.lormeria.cbod.flex.api.AttributeDao;
import com.lormeria.cbod.flex.dao.impl.ReportDaoImpl;
import com.lormeria.cbod.flex.dao.impl.CustomFieldDaoImpl;
import com.lormeria.cbod.flex.service.JsonArrayQuery;
import com.lormeria.cbod.flex.service.ListQueryService;
import com.lormeria.cbod.flex.dm.dao.ReportDao;
import com.lormeria.cbod.flex.dm.dao.CategoryDao;
import com.lormeria.cbod.flex.dm.dao.DocumentDao;
import com.lormeria.cbod.flex.dm.category.service.CategoryBatchService;
import com.lormeria.cbod.flex.dm.category.service.CategoryManager;
import com.lormeria.cbod.flex.lock.dao.LockDao;
import com.lormeria.cbod.flex.lock.service.LockService;

/**
 * 按需创建并缓存共用的DAO及服务实例
 */
public class ModuleLocator {

	/**
	 * Single shared locator, created on the first getInstance call and never replaced.
	 */
	private static ModuleLocator instance;
	
	/**
	 * Synchronized on the class, so two threads making the first call cannot each construct a
	 * separate locator.
	 */
	public synchronized static ModuleLocator getInstance(){
		if(instance==null)
			instance=new ModuleLocator();
		return instance;
	}

	/**
	 * Every cached service starts null and is assigned only by its own getter below.
	 */
	private TableService tableService = null;
	private RecordService recordService = null;
	private FileService fileService = null;
	private ReportService reportService = null;
	private JsonGateway jsonGateway = null;
	private RoleUserService roleUserService=null;
	/**
	 * testCaseService and testCaseService2 are independent fields backed by different classes,
	 * AllsetDao and CaseDataAccess.
	 */
	private TestCaseService testCaseService= null;
	private TestCaseService2 testCaseService2= null;
	private HandlerRegistry handlerRegistry = null;
	private MachineService machineService = null;
	private NoticeService noticeService = null;
	private PageService pageService=null;
	private EntryApplier entryApplier = null;
	private PermissionChecker permissionChecker = null;
	private ItemQuery itemQuery = null;
	private EntryValidator entryValidator = null;
	private CategoryService categoryService = null;
	private VersionService versionService = null;
	private ItemService itemService = null;
	private ModelService modelService = null;
	private ReportDao reportDao = null;
	private CategoryBatchService categoryBatchService = null;
	private CategoryDao categoryDao = null;
	/**
	 * Fully qualified because the imported CategoryService name already refers to the test center
	 * interface.
	 */
	private com.lormeria.cbod.flex.dm.category.service.CategoryService dmCategoryService = null;
	private LockDao lockDao = null;
	private LockService lockService = null;
	private DocumentDao documentDao = null;
	private CategoryManager categoryManager = null;
	private AttributeDao attributeDao = null;
	private ListQueryService listQueryService = null;
	/**
	 * Fully qualified to keep it apart from the imported service-package ListQueryService held in
	 * listQueryService.
	 */
	private com.lormeria.cbod.flex.api.ListQueryService apiListQueryService = null;
	private JsonArrayQuery jsonArrayQuery = null;

	/**
	 * Creates an OrderDao the first time and returns that same object as the ItemService
	 * afterwards.
	 */
	public ItemService getItemService() {
		if (this.itemService == null)
			this.itemService = new com.ixvavex.testcenter.dao.OrderDao();
		return itemService;
	}

	/**
	 * The getters from here on follow the same check-then-create pattern. Each binds its interface
	 * to the concrete class named in its new expression; for example, VersionService is bound to
	 * ResourceGroupDao.
	 */
	public CategoryService getCategoryService() {
	if (this.categoryService == null)
		this.categoryService = new com.ixvavex.testcenter.dao.TestInfoDao();
		return categoryService;
	}

	public VersionService getVersionService() {
	if (this.versionService == null)
		this.versionService = new com.ixvavex.testcenter.dao.ResourceGroupDao();
		return versionService;
	}

	public EntryApplier getEntryApplier() {
	if (this.entryApplier == null)
		this.entryApplier = new com.ixvavex.testcenter.dao.MachineInfoDao();
		return entryApplier;
	}

	public PermissionChecker getPermissionChecker() {
	if (this.permissionChecker == null)
		this.permissionChecker = new com.ixvavex.testcenter.dao.MachineDao();
		return permissionChecker;
	}

	public ItemQuery getItemQuery() {
	if (this.itemQuery == null)
		this.itemQuery = new com.ixvavex.testcenter.dao.InventoryDao();
		return itemQuery;
	}

	public EntryValidator getEntryValidator() {
	if (this.entryValidator == null)
		this.entryValidator = new com.ixvavex.testcenter.dao.InfoUpdateDao();
		return entryValidator;
	}

	public TableService getTableService() {
	if (this.tableService == null)
		this.tableService = new com.ixvavex.testcenter.dao.ComponentDao();
		return tableService;
	}

	public RecordService getRecordService() {
	if (this.recordService == null)
		this.recordService = new com.ixvavex.testcenter.dao.PlanSetManager();
		return recordService;
	}

	/**
	 * Backed by the dao-package RequirementService class, typed here as FileService.
	 */
	public FileService getFileService() {
	if (this.fileService == null)
		this.fileService = new com.ixvavex.testcenter.dao.RequirementService();
		return fileService;
	}

	public ReportService getReportService() {
	if (this.reportService == null)
		this.reportService = new com.ixvavex.testcenter.dao.SceneDao();
		return reportService;
	}

	/**
	 * SceneRunDao serves as the JsonGateway; it is created once and then reused.
	 */
	public JsonGateway getJsonGateway() {
	if (this.jsonGateway == null)
		this.jsonGateway = new com.ixvavex.testcenter.dao.SceneRunDao();
		return jsonGateway;
	}

	public MachineService getMachineService() {
	if (this.machineService == null)
		this.machineService = new com.ixvavex.testcenter.dao.DictionaryDao();
		return machineService;
	}
	
	/**
	 * Built from the dao-package class that shares this interface's simple name.
	 */
	public RoleUserService getRoleUserService(){
		if(this.roleUserService==null)
			this.roleUserService = new com.ixvavex.testcenter.dao.RoleUserService();
		return roleUserService;
	}

	public TestCaseService getTestCaseService(){
		if(this.testCaseService==null)
			this.testCaseService=new com.ixvavex.testcenter.dao.AllsetDao();
		return testCaseService;
	}
	
	/**
	 * Single CaseDataAccess instance; getTestCaseManager, getPlanParamService and
	 * getCaseLookupService all forward here, so they share it and any state it holds.
	 */
	public TestCaseService2 getTestCaseService2(){
		if(this.testCaseService2==null)
			this.testCaseService2=new com.ixvavex.testcenter.dao.impl.CaseDataAccess();
		return testCaseService2;
	}
	
	/** 用例设计/测试计划/测试集依赖: 同一用例数据访问 (CaseDataAccess) */
	public TestCaseService2 getTestCaseManager(){
		return getTestCaseService2();
	}

	public TestCaseService2 getPlanParamService(){
		return getTestCaseService2();
	}

	public TestCaseService2 getCaseLookupService(){
		return getTestCaseService2();
	}

	/**
	 * ServerFacade, from the dao package, serves as the HandlerRegistry implementation.
	 */
	public HandlerRegistry getHandlerRegistry(){
		if(this.handlerRegistry==null)
			this.handlerRegistry = new ServerFacade();
		return handlerRegistry;
	}

	public NoticeService getNoticeService(){
		if(this.noticeService==null)
			this.noticeService = new com.ixvavex.testcenter.dao.NoticeDao();
		return noticeService;
	}
	
	public PageService getPageService(){
		if(this.pageService == null)
			this.pageService = new com.ixvavex.testcenter.dao.RequirementTestItemDao();
		return pageService;
	}
	
	/**
	 * Uses the RequirementService class from the biz.dao package, which is distinct from the
	 * dao-package RequirementService that getFileService creates.
	 */
	public ModelService getModelService(){
		if(this.modelService == null)
			this.modelService = new com.ixvavex.testcenter.biz.dao.RequirementService();
		return modelService;
	}

	/**
	 * From here the getters bind cbod flex interfaces to their implementations, mostly in the dao2
	 * and impl packages, with the same lazy caching.
	 */
	public ReportDao getReportDao() {
		if(this.reportDao==null){
			this.reportDao=new com.lormeria.cbod.flex.dm.dao2.DirectoryDao();
		}
		return this.reportDao;
	}

	public CategoryBatchService getCategoryBatchService(){
		if(this.categoryBatchService==null){
			this.categoryBatchService=new com.lormeria.cbod.flex.dm.category.service.impl.DirectoryServiceImpl();
		}
		return this.categoryBatchService;
	}
	
	public CategoryDao getCategoryDao(){
		if(this.categoryDao==null){
			this.categoryDao=new com.lormeria.cbod.flex.dm.dao2.CategoryDaoImpl();
		}
		return this.categoryDao;
	}
	/**
	 * Returns the flex category service, not the test center CategoryService returned by
	 * getCategoryService.
	 */
	public com.lormeria.cbod.flex.dm.category.service.CategoryService getDmCategoryService() {
		if(this.dmCategoryService==null){
			this.dmCategoryService=new com.lormeria.cbod.flex.dm.category.service.impl.CategoryServiceImpl();
		}
		return this.dmCategoryService;
	}
	public LockDao getLockDao() {
		if(this.lockDao==null){
			this.lockDao=new com.lormeria.cbod.flex.lock.dao.impl.LockDaoImpl();
		}
		return this.lockDao;
	}

	/**
	 * LockServiceImpl is built with no arguments; the LockDao cached above is not passed to it
	 * here.
	 */
	public LockService getLockService() {
		if(this.lockService==null){
			this.lockService=new com.lormeria.cbod.flex.lock.service.impl.LockServiceImpl();
		}
		return this.lockService;
	}

	public DocumentDao getDocumentDao() {
		if(this.documentDao==null){
			this.documentDao=new com.lormeria.cbod.flex.dm.dao2.DocumentDaoImpl();
		}
		return this.documentDao;
	}

	public CategoryManager getCategoryManager() {
		if(this.categoryManager==null){
			this.categoryManager=new com.lormeria.cbod.flex.dm.category.service.impl.DocServiceImpl();
		}
		return this.categoryManager;
	}
	
	/**
	 * CustomFieldDaoImpl is imported directly and cached as the AttributeDao.
	 */
	public AttributeDao getAttributeDao(){
		if(this.attributeDao==null){
			this.attributeDao=new CustomFieldDaoImpl();
		}
		return this.attributeDao;
	}

	/**
	 * Backed by the CustomFieldAction class from the flex requirement package.
	 */
	public ListQueryService getListQueryService() {
		if(this.listQueryService==null){
			this.listQueryService=new com.lormeria.cbod.flex.requirement.CustomFieldAction();
		}
		return this.listQueryService;
	}

	/**
	 * Despite the name, this returns the api ListQueryService built from ReportDaoImpl, not
	 * the service ListQueryService.
	 */
	public com.lormeria.cbod.flex.api.ListQueryService getApiListQueryService() {
		if(this.apiListQueryService==null){
			this.apiListQueryService=new ReportDaoImpl();
		}
		return this.apiListQueryService;
	}

	/**
	 * Backed by the flex requirement ReportService class and cached like the others.
	 */
	public JsonArrayQuery getJsonArrayQuery() {
		if(this.jsonArrayQuery==null){
			this.jsonArrayQuery=new com.lormeria.cbod.flex.requirement.ReportService();
		}
		return this.jsonArrayQuery;
	}

	/**
	 * Only asks the JVM to run garbage collection; cached services stay referenced by this locator
	 * and are not released.
	 */
	public void gc() {
		System.gc();
	}
	
}
