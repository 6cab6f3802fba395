/*
 * Service locator for the test management domain that lazily creates and caches one implementation
 * per service interface and per dao2 or Excel helper class. Callers obtain the single locator
 * through getInstance and then call a getter, which builds the implementation on first use and
 * returns the same object afterwards. A block of short alias methods forwards to these getters, so
 * an alias and its getter share one instance. getRoleById keeps a one-entry cache of the last role
 * looked up.
 */
package com.ixvavex.testcenter.util;

import com.ixvavex.testcenter.service.impl.CaseExcelConverter;
import com.ixvavex.testcenter.service.impl.DataportServiceImpl;
import com.ixvavex.testcenter.service.impl.NoticeServiceImpl;
import com.ixvavex.testcenter.service.impl.RequestServiceImpl;
import com.ixvavex.testcenter.service.impl.ResourceGroupServiceImpl;
import com.ixvavex.testcenter.service.impl.RoleServiceImpl;
import com.ixvavex.testcenter.service.impl.TcSetServiceImpl;
import com.ixvavex.testcenter.service.impl.ScriptServiceImpl;
import com.ixvavex.testcenter.service.impl.TestEnvServiceImpl;
import com.ixvavex.testcenter.service.impl.TestPlanServiceImpl;
import com.ixvavex.testcenter.service.impl.svn.ComponentSvnService;
import com.ixvavex.testcenter.service.impl.svn.DictSvnService;
import com.ixvavex.testcenter.service.impl.svn.ReqSvnService;
import com.ixvavex.testcenter.service.impl.svn.ResourceSyncService;
import com.ixvavex.testcenter.service.impl.svn.SvnCaseService;
import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.service.inter.TcNoticeService;
import com.ixvavex.testcenter.service.inter.TcValueHelper;
import com.ixvavex.testcenter.service.inter.TcDependService;
import com.ixvavex.testcenter.service.inter.ComponentService;
import com.ixvavex.testcenter.service.inter.EnvironmentService;
import com.ixvavex.testcenter.service.inter.MachineService;
import com.ixvavex.testcenter.service.inter.ResourceGroupService;
import com.ixvavex.testcenter.service.inter.TcOperationService;
import com.ixvavex.testcenter.service.inter.TcKeyBuilder;
import com.ixvavex.testcenter.service.inter.TcRoleUserService;
import com.ixvavex.testcenter.service.inter.TcGridService;
import com.ixvavex.testcenter.service.inter.TcBatchService;
import com.ixvavex.testcenter.service.inter.TcRemoteItemService;
import com.ixvavex.testcenter.service.inter.TcRemoteLogService;
import com.ixvavex.testcenter.service.inter.TcTreeService;
import com.ixvavex.testcenter.dao2.CaseImporter;
import com.ixvavex.testcenter.dao2.CaseTreeDao;
import com.ixvavex.testcenter.dao2.TestCenterDao;
import com.ixvavex.testcenter.excel.CaseExcelIO;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;

/**
 * 测试管理域通用<br>
 * 统一所有服务接口
 */
public class TcServiceLocator {

	/**
	 * Set once by getInstance and kept for the life of the class.
	 */
	private static TcServiceLocator instance=null;
	
	/**
	 * Synchronized on the class, so concurrent first calls still produce only one locator.
	 */
	public synchronized static TcServiceLocator getInstance(){
		if(instance==null){
			instance=new TcServiceLocator();
		}
		return instance;
	}
	
	/**
	 * Each field starts null and is assigned only inside its own getter.
	 */
	private TcCaseService tcCaseService = null;
	private ComponentService componentService = null;
	private TcDependService tcDependService = null;
	private TcOperationService tcOperationService = null;
	private TcSetService tcSetService = null;
	private TcKeyBuilder tcKeyBuilder =null;
	private TcRoleUserService tcRoleUserService  = null;
	private TcGridService tcGridService = null;
	private TcBatchService tcBatchService = null;
	private TcRemoteItemService tcRemoteItemService = null;
	private TcRemoteLogService tcRemoteLogService = null;
	private TcNoticeService tcNoticeService = null;
	/**
	 * role and roleId form a one-entry cache used by getRoleById; roleId is meaningful only while
	 * role is non-null.
	 */
	private Role role = null;
	private int roleId;
	
	private MachineService machineService = null;
	private ResourceGroupService resourceGroupService = null;
	private EnvironmentService environmentService = null;
	private TcTreeService tcTreeService = null;
	
	private TcValueHelper tcValueHelper = null;
	
	private TestCenterDao testCenterDao = null;
	private CaseImporter caseImporter = null;
	private CaseTreeDao caseTreeDao = null;
	private CaseExcelIO caseExcelIO = null;
	private CaseExcelConverter caseExcelConverter = null;
	
	/**
	 * DataportServiceImpl implements TcValueHelper here; getValueHelper and dataPortService return
	 * this same object.
	 */
	public TcValueHelper getTcValueHelper() {
		if(this.tcValueHelper==null){
			this.tcValueHelper = new DataportServiceImpl();
		}
		return this.tcValueHelper;
	}

	/**
	 * RequestServiceImpl serves as the tree service and is also reached through getTreeService.
	 */
	public TcTreeService getTcTreeService() {
		if(this.tcTreeService==null){
			this.tcTreeService = new RequestServiceImpl();
		}
		return this.tcTreeService;
	}

	/**
	 * Backed by SvnCaseService from the svn implementation package; getCaseService is an alias.
	 */
	public TcCaseService getTcCaseService() {
		if(this.tcCaseService==null){
			this.tcCaseService = new SvnCaseService();
		}
		return this.tcCaseService;
	}

	public ComponentService getComponentService(){
		if(this.componentService==null){
			this.componentService = new ComponentSvnService();
		}
		return this.componentService;
	}

	/**
	 * TestPlanServiceImpl backs the depend service, which getDependService also returns.
	 */
	public TcDependService getTcDependService() {
		if(this.tcDependService==null){
			this.tcDependService = new TestPlanServiceImpl();
		}
		return this.tcDependService;
	}

	/**
	 * ReqSvnService implements the operation service, which getOperationService also returns.
	 */
	public TcOperationService getTcOperationService() {
		if(this.tcOperationService==null){
			this.tcOperationService = new ReqSvnService();
		}
		return this.tcOperationService;
	}

	public TcSetService getTcSetService() {
		if(this.tcSetService==null){
			this.tcSetService = new TcSetServiceImpl();
		}
		return this.tcSetService;
	}

	/**
	 * ScriptServiceImpl implements TcKeyBuilder, which callers also reach as getSystemService.
	 */
	public TcKeyBuilder getTcKeyBuilder() {
		if(this.tcKeyBuilder==null){
			this.tcKeyBuilder = new ScriptServiceImpl();
		}
		return this.tcKeyBuilder;
	}

	public TcRoleUserService getTcRoleUserService() {
		if(this.tcRoleUserService==null){
			this.tcRoleUserService = new RoleServiceImpl();
		}
		return this.tcRoleUserService;
	}

	/**
	 * DictSvnService backs the grid service; getGridService and dataDicService both return it.
	 */
	public TcGridService getTcGridService() {
		if(this.tcGridService==null){
			this.tcGridService = new DictSvnService();
		}
		return this.tcGridService;
	}

	/**
	 * Creates the fully qualified TestCaseServiceImpl as the batch service; getBatchService
	 * forwards here.
	 */
	public TcBatchService getTcBatchService() {
		if(this.tcBatchService==null){
			this.tcBatchService = new com.ixvavex.testcenter.service.impl.TestCaseServiceImpl();
		}
		return this.tcBatchService;
	}

	public TcRemoteItemService getTcRemoteItemService() {
		if(this.tcRemoteItemService==null){
			this.tcRemoteItemService = new com.ixvavex.testcenter.service.impl.TestItemServiceImpl();
		}
		return this.tcRemoteItemService;
	}

	/**
	 * CaseQueryServiceImpl implements the remote log service and is also exposed as
	 * getRemoteLogService.
	 */
	public TcRemoteLogService getTcRemoteLogService() {
		if(this.tcRemoteLogService==null){
			this.tcRemoteLogService = new com.ixvavex.testcenter.service.impl.CaseQueryServiceImpl();
		}
		return this.tcRemoteLogService;
	}

	/**
	 * NoticeServiceImpl backs both getTcNoticeService and its alias getNoticeService.
	 */
	public TcNoticeService getTcNoticeService() {
		if(this.tcNoticeService==null){
			this.tcNoticeService = new NoticeServiceImpl();
		}
		return this.tcNoticeService;
	}

	/* 调用方使用的服务名 */
	public TcCaseService getCaseService() { return getTcCaseService(); }
	/**
	 * Each alias here only forwards to a lazy getter, so two names for one service always yield
	 * the same instance.
	 */
	public TcSetService getSetService() { return getTcSetService(); }
	public TcOperationService getOperationService() { return getTcOperationService(); }
	public TcGridService getGridService() { return getTcGridService(); }
	public TcValueHelper getValueHelper() { return getTcValueHelper(); }
	public TcDependService getDependService() { return getTcDependService(); }
	public TcBatchService getBatchService() { return getTcBatchService(); }
	public TcRoleUserService getRoleUserService() { return getTcRoleUserService(); }
	public TcNoticeService getNoticeService() { return getTcNoticeService(); }
	public TcRemoteLogService getRemoteLogService() { return getTcRemoteLogService(); }
	public TcTreeService getTreeService() { return getTcTreeService(); }
	public TcKeyBuilder getSystemService() { return getTcKeyBuilder(); }
	public ComponentService componentService() { return getComponentService(); }
	/**
	 * Returns the same object as getGridService, under a second name.
	 */
	public TcGridService dataDicService() { return getTcGridService(); }
	public TcValueHelper dataPortService() { return getTcValueHelper(); }
	/**
	 * Forwards to getMachineService, which is declared further down.
	 */
	public MachineService machineService() { return getMachineService(); }
	public EnvironmentService environmentService() { return getEnvironmentService(); }

	/**获取角色（按角色id缓存，id相同时直接返回缓存的角色）*/
	public Role getRoleById(int roleid) {
		// Fetches again when nothing is cached or the id differs. For example, calling
		// getRoleById(3) twice looks up role 3 once, and a following getRoleById(5) replaces the
		// cache with role 5. If the lookup yields null, role stays null and the next call fetches
		// again.
		if(role==null || roleId!=roleid){
			Priority dataProcess=new Priority();
			role = dataProcess.getRoleById(roleid, -1);
			roleId = roleid;
			return role;
		} else {
			return this.role;
		}
	}
	/**物理机管理*/
	public MachineService getMachineService() {
		if(this.machineService==null){
			this.machineService = new ResourceSyncService();
		}
		return this.machineService;
	}

	/**资源分组*/
	public ResourceGroupService getResourceGroupService() {
		if(this.resourceGroupService==null){
			this.resourceGroupService = new ResourceGroupServiceImpl();
		}
		return this.resourceGroupService;
	}

	/**测试环境服务*/
	public EnvironmentService getEnvironmentService() {
		if(this.environmentService==null){
			this.environmentService = new TestEnvServiceImpl();
		}
		return this.environmentService;
	}

	/**测试中心域服务*/
	public TestCenterDao getTestCenterDao() {
		if(this.testCenterDao==null){
			this.testCenterDao = new TestCenterDao();
		}
		return this.testCenterDao;
	}

	/**测试案例导入服务*/
	public CaseImporter getCaseImporter() {
		if(this.caseImporter==null){
			this.caseImporter=new CaseImporter();
		}
		return this.caseImporter;
	}

	/**测试案例树服务*/
	public CaseTreeDao getCaseTreeDao() {
		if(this.caseTreeDao==null){
			this.caseTreeDao=new CaseTreeDao();
		}
		return this.caseTreeDao;
	}

	/**测试案例Excel解析器*/
	public CaseExcelIO getCaseExcelIO() {
		if(this.caseExcelIO==null){
			this.caseExcelIO=new CaseExcelIO();
		}
		return this.caseExcelIO;
	}

	/**测试案例业务转换类*/
	public CaseExcelConverter getCaseExcelConverter() {
		if(this.caseExcelConverter==null){
			this.caseExcelConverter=new CaseExcelConverter();
		}
		return this.caseExcelConverter;
	}
	
	/**
	 * Requests garbage collection from the JVM; the cached services remain referenced and are not
	 * freed.
	 */
	public void gc(){
		System.gc();
	}
}
