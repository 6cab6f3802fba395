/*
 * Maps service-package types to the classes that carry them, behind one shared registry from
 * getInstance. Most getters build their object on the first call, store it and return the stored
 * one afterwards, so all callers share it; getPrintService, getStatusJsonService, getReportService
 * and getProjectService build a fresh object each time instead. getMailServerManager returns the
 * very class it builds, MailServerManage. Getter names often differ from the class built
 * (getProjectService returns StatisticsHandler, for example), so go by the new expression.
 */
package com.lormeria.cbod.flex.factory;

import com.lormeria.cbod.flex.service.ArrayQueryService;
import com.lormeria.cbod.flex.service.CommandService;
import com.lormeria.cbod.flex.service.JsonConverter;
import com.lormeria.cbod.flex.service.MapJsonQuery;
import com.lormeria.cbod.flex.service.MapStringJsonQuery;
import com.lormeria.cbod.flex.service.PrintService;
import com.lormeria.cbod.flex.service.RecordService;
import com.lormeria.cbod.flex.service.ReportService;
import com.lormeria.cbod.flex.service.RoleUserService;
import com.lormeria.cbod.flex.service.StatusJsonService;
import com.lormeria.cbod.flex.service.DataQueryService;
import com.lormeria.cbod.flex.service.DetailService;
import com.lormeria.cbod.flex.service.ConfigService;
import com.lormeria.cbod.flex.service.ValueLookupService;
import com.lormeria.cbod.flex.service.TreeService;
import com.lormeria.cbod.flex.service.StatisticsService;
import com.lormeria.cbod.flex.service.SubmitService;
import com.lormeria.cbod.flex.service.LinkService;
import com.lormeria.cbod.flex.service.ChartService;
import com.lormeria.cbod.flex.service.ListService;
import com.lormeria.cbod.flex.service.PaymentService;
import com.lormeria.cbod.flex.service.CaseHandler;
import com.lormeria.cbod.flex.service.TestPlanActionApi;
import com.lormeria.cbod.flex.service.UserService;
import com.lormeria.cbod.flex.service.ProjectService;
import com.lormeria.cbod.flex.service.EmailService;
import com.lormeria.cbod.flex.service.ProjectService2;
import com.lormeria.cbod.flex.service.ExecutorService2;
import com.lormeria.cbod.flex.requirement.AttributeController;
import com.lormeria.cbod.flex.requirement.CaseConfigXml;
import com.lormeria.cbod.flex.requirement.LockManageAction;
import com.lormeria.cbod.flex.requirement.ComponentHandler;
import com.lormeria.cbod.flex.requirement.DataDicAction;
import com.lormeria.cbod.flex.requirement.RunNameCheckAction;
import com.lormeria.cbod.flex.requirement.DeleteHistoryAction;
import com.lormeria.cbod.flex.requirement.NoticeAction;
import com.lormeria.cbod.flex.requirement.PlanCycleHandler;
import com.lormeria.cbod.flex.requirement.PriorityHandler;
import com.lormeria.cbod.flex.requirement.ProjectController;
import com.lormeria.cbod.flex.requirement.RequirementAction;
import com.lormeria.cbod.flex.requirement.RequirementFileHandler;
import com.lormeria.cbod.flex.requirement.RoleUserAction;
import com.lormeria.cbod.flex.requirement.SceneHandler;
import com.lormeria.cbod.flex.requirement.StatisticsHandler;
import com.lormeria.cbod.flex.requirement.RequirementAction2;
import com.lormeria.cbod.flex.requirement.DataPortAction;
import com.lormeria.cbod.flex.requirement.ProjectAttributeService;
import com.lormeria.cbod.flex.requirement.BugCounter;
import com.lormeria.cbod.flex.requirement.CaseController;
import com.lormeria.cbod.flex.requirement.LoginHistoryAction;
import com.lormeria.cbod.flex.requirement.MailServerAction;
import com.lormeria.cbod.flex.requirement.TaskWebAction;
import com.lormeria.cbod.flex.requirement.TestPlanAction;
import com.lormeria.cbod.flex.requirement.UserController;
import com.lormeria.cbod.flex.requirement.WorkflowController;
import com.norvono.webteller.appbean.MailServerManage;

public class ServiceRegistry {
	
	/**
	 * The shared registry stays null until the first getInstance call; nothing here resets it, so
	 * later calls keep returning the same object.
	 */
	private static ServiceRegistry instance = null;
	/**
	 * A null field means its caching getter has not run yet; for the four non-caching getters, the
	 * field holds only the latest object built.
	 */
	private DetailService detailService = null;
	private ReportService reportService = null;
	private ListService listService = null;
	private CaseHandler caseHandler = null;
	private ArrayQueryService arrayQueryService = null;
	private DataQueryService dataQueryService = null;
	private SubmitService submitService = null;
	private RoleUserService roleUserService = null;
	private RecordService recordService = null;
	private UserService userService = null;
	private ProjectService2 projectService2 = null;
	private TreeService treeService = null;
	private StatisticsService statisticsService = null;
	private EmailService emailService = null;
	private MapStringJsonQuery mapStringJsonQuery = null;
	private TestPlanActionApi testPlanActionApi = null;
	private ConfigService configService = null;
	private PaymentService paymentService = null;
	private MapJsonQuery mapJsonQuery = null;
	private LinkService linkService = null;
	private CommandService commandService = null;
	private ChartService chartService = null;
	private JsonConverter jsonConverter = null;
	private PrintService printService = null;
	/**
	 * MailServerManage comes from a separate appbean package and is stored as its own class type.
	 */
	private MailServerManage mailServerManager = null;
	private ExecutorService2 executorService2 = null;
	private StatusJsonService statusJsonService = null;
	private ProjectService projectService = null;
	private ValueLookupService valueLookupService = null;
	
	public static ServiceRegistry getInstance(){
		if(instance == null){
			instance = new ServiceRegistry();
		}
		return instance;
	}
	
	/**
	 * The UserController built on the first call is returned to every later caller, so any state
	 * it keeps is shared among them.
	 */
	public UserService getUserService(){
		if(userService == null){
			userService = new UserController();
		}
		return userService;
	}
	
	/**
	 * Caches a RequirementAction; getStatusJsonService builds RequirementAction2, a separate
	 * class.
	 */
	public DetailService getDetailService(){
		if(detailService == null){
			detailService = new RequirementAction();
		}
		return detailService;
	}
	
	public ListService getListService(){
		if(listService == null){
			listService = new SceneHandler();
		}
		return listService;
	}
	
	public CaseHandler getCaseHandler(){
		if(caseHandler == null){
			caseHandler = new CaseController();
		}
		return caseHandler;
	}
	
	/**
	 * Fully qualified because CaseDependencyHandler is not among the imports; the object is cached
	 * like the others.
	 */
	public ArrayQueryService getArrayQueryService(){
		if(arrayQueryService == null){
			arrayQueryService = new com.lormeria.cbod.flex.requirement.CaseDependencyHandler();
		}
		return arrayQueryService;
	}
	
	public DataQueryService getDataQueryService(){
		if(dataQueryService == null){
			dataQueryService = new DataPortAction();
		}
		return dataQueryService;
	}
	
	public SubmitService getSubmitService(){
		if(submitService == null){
			submitService = new DataDicAction();
		}
		return submitService;
	}
	
	public RoleUserService getRoleUserService(){
		if(roleUserService == null){
			roleUserService = new RoleUserAction();
		}
		return roleUserService;
	}
	
	public RecordService getRecordService(){
		if(recordService == null){
			recordService = new ComponentHandler();
		}
		return recordService;
	}
	
	public ProjectService2 getProjectService2(){
		if(projectService2 == null){
			projectService2 = new ProjectController();
		}
		return projectService2;
	}
	
	public TreeService getTreeService(){
		if(treeService == null){
			treeService = new PriorityHandler();
		}
		return treeService;
	}
	
	/**
	 * Returns WorkflowController; the StatisticsHandler class is what getProjectService builds.
	 */
	public StatisticsService getStatisticsService(){
		if(statisticsService == null){
			statisticsService = new WorkflowController();
		}
		return statisticsService;
	}
	
	public EmailService getEmailService(){
		if(emailService == null){
			emailService = new MailServerAction();
		}
		return emailService;
	}
	
	/**
	 * Backed by DeleteHistoryAction and built once; the similarly named getMapJsonQuery returns a
	 * different class, LoginHistoryAction.
	 */
	public MapStringJsonQuery getMapStringJsonQuery(){
		if(mapStringJsonQuery == null){
			mapStringJsonQuery = new DeleteHistoryAction();
		}
		return mapStringJsonQuery;
	}
	
	public TestPlanActionApi getTestPlanActionApi(){
		if(testPlanActionApi == null){
			testPlanActionApi = new TestPlanAction();
		}
		return testPlanActionApi;
	}
	
	public ConfigService getConfigService(){
		if(configService == null){
			configService = new AttributeController();
		}
		return configService;
	}
	
	/**
	 * Despite the getter name, this is backed by NoticeAction, which is cached after the first
	 * call.
	 */
	public PaymentService getPaymentService(){
		if(paymentService == null){
			paymentService = new NoticeAction();
		}
		return paymentService;
	}
	
	public MapJsonQuery getMapJsonQuery(){
		if(mapJsonQuery == null){
			mapJsonQuery = new LoginHistoryAction();
		}
		return mapJsonQuery;
	}
	
	public LinkService getLinkService(){
		if(linkService == null){
			linkService = new PlanCycleHandler();
		}
		return linkService;
	}
	
	public CommandService getCommandService(){
		if(commandService == null){
			commandService = new TaskWebAction();
		}
		return commandService;
	}
	
	public ChartService getChartService(){
		if(chartService == null){
			chartService = new LockManageAction();
		}
		return chartService;
	}
	
	/**
	 * JsonConverter is backed by BugCounter, which is created on the first call and reused
	 * afterwards.
	 */
	public JsonConverter getJsonConverter(){
		if(jsonConverter == null){
			jsonConverter = new BugCounter();
		}
		return jsonConverter;
	}
	
	/**
	 * Each call constructs a new RequirementFileHandler and overwrites printService, so two calls
	 * give two separate objects and callers cannot share one through this registry.
	 */
	public PrintService getPrintService(){
		printService = new RequirementFileHandler();
		return printService;
	}
	
	/**
	 * Created on the first call and reused afterwards; it is the only object here that is not
	 * built from the requirement package.
	 */
	public MailServerManage getMailServerManager(){
		if(mailServerManager == null){
			mailServerManager = new MailServerManage();
		}
		return mailServerManager;
	}
	
	/**
	 * Caches a RunNameCheckAction; DataServices.getPermissionDao builds RunNameChecker, a
	 * different class, on every call.
	 */
	public ExecutorService2 getExecutorService2(){
		if(executorService2 == null){
			executorService2 = new RunNameCheckAction();
		}
		return executorService2;
	}
	
	/**
	 * Not cached: each call builds a new RequirementAction2.
	 */
	public StatusJsonService getStatusJsonService(){
		statusJsonService = new RequirementAction2();
		return statusJsonService;
	}
	
	/**
	 * Builds a new CaseConfigXml per call behind the service-package ReportService, not the api
	 * ReportService that DataServices.getAddressDao returns.
	 */
	public ReportService getReportService(){
		reportService = new CaseConfigXml();
		return reportService;
	}
	
	/**
	 * A ProjectAttributeService from the requirement package serves as the ValueLookupService; it
	 * is created once and reused.
	 */
	public ValueLookupService getValueLookupService(){
		if(valueLookupService == null){
			valueLookupService = new ProjectAttributeService();
		}
		return valueLookupService;
	}
	
	/**
	 * Returns a new StatisticsHandler per call behind ProjectService; getProjectService2, by
	 * contrast, caches a ProjectController.
	 */
	public ProjectService getProjectService(){
		projectService = new StatisticsHandler();
		return projectService;
	}
}
