/*
 * Hands out one shared factory through getInstance and, from it, one instance of each DAO type.
 * Each DAO is created on its getter's first call and reused afterwards. getInstance is
 * synchronized, so concurrent first calls still build a single factory. The DAO getters are not
 * synchronized.
 */
package org.rennotra.hibernate.dao;

public class WorkflowDAOFactory {

	/**
	 * Null until the first getInstance call, then the factory that every later call returns.
	 */
	private static WorkflowDAOFactory workflowDAOFactory = null;
	
	/**
	 * This field and the DAO fields below stay null until their getter first runs, then keep that
	 * one instance.
	 */
	private ActivityDAO activityDAO = null;
	
	private ActpriviousactivityDAO actpriviousactivityDAO = null;
	
	private ActtransitiontoDAO acttransitiontoDAO = null;
	
	private ClearDAO clearDAO = null;
	
	private GroupDAO groupDAO = null;
	
	private NextStatusDAO nextStatusDAO = null;
	
	private PersistensedDAO persistensedDAO = null;
	
	private RoleDAO roleDAO = null;
	
	private RouteDAO routeDAO = null;
	
	private RtpriviousactivityDAO rtpriviousactivityDAO = null;
	
	private RttransitiontoDAO rttransitiontoDAO = null;
	
	private StatusDAO statusDAO = null;
	
	private UserDAO userDAO = null;
	
	private UserGroupRefDAO userGroupRefDAO = null;
	
	private WorkflowDAO workflowDAO = null;
	
	/**
	 * Locks on the class, so the null check and the assignment happen together for all callers.
	 */
	public static synchronized WorkflowDAOFactory getInstance(){
		if(workflowDAOFactory == null){
			workflowDAOFactory = new WorkflowDAOFactory();
		}
		return workflowDAOFactory;
	}
	
	public ActivityDAO getActivityDAO(){
		if(this.activityDAO == null){
			this.activityDAO = new ActivityDAO();
		}
		return this.activityDAO;
	}
	
	public ActpriviousactivityDAO getActpriviousactivityDAO(){
		if(this.actpriviousactivityDAO == null){
			this.actpriviousactivityDAO = new ActpriviousactivityDAO();
		}
		return this.actpriviousactivityDAO;
	}
	
	public ActtransitiontoDAO getActtransitiontoDAO(){
		if(this.acttransitiontoDAO == null){
			this.acttransitiontoDAO = new ActtransitiontoDAO();
		}
		return this.acttransitiontoDAO;
	}
	
	public ClearDAO getClearDAO(){
		if(this.clearDAO == null){
			this.clearDAO = new ClearDAO();
		}
		return this.clearDAO;
	}
	
	public GroupDAO getGroupDAO(){
		if(this.groupDAO == null){
			this.groupDAO = new GroupDAO();
		}
		return this.groupDAO;
	}
	
	public NextStatusDAO getNextStatusDAO(){
		if(this.nextStatusDAO == null){
			this.nextStatusDAO = new NextStatusDAO();
		}
		return this.nextStatusDAO;
	}
	
	public PersistensedDAO getPersistensedDAO(){
		if(this.persistensedDAO == null){
			this.persistensedDAO = new PersistensedDAO();
		}
		return this.persistensedDAO;
	}
	
	public RoleDAO getRoleDAO(){
		if(this.roleDAO == null){
			this.roleDAO = new RoleDAO();
		}
		return this.roleDAO;
	}
	
	public RouteDAO getRouteDAO(){
		if(this.routeDAO == null){
			this.routeDAO = new RouteDAO();
		}
		return this.routeDAO;
	}
	
	public RtpriviousactivityDAO getRtpriviousactivityDAO(){
		if(this.rtpriviousactivityDAO == null){
			this.rtpriviousactivityDAO = new RtpriviousactivityDAO();
		}
		return this.rtpriviousactivityDAO;
	}
	
	public RttransitiontoDAO getRttransitiontoDAO(){
		if(this.rttransitiontoDAO == null){
			this.rttransitiontoDAO = new RttransitiontoDAO();
		}
		return this.rttransitiontoDAO;
	}
	
	public StatusDAO getStatusDAO(){
		if(this.statusDAO == null){
			this.statusDAO = new StatusDAO();
		}
		return this.statusDAO;
	}
	
	public UserDAO getUserDAO(){
		if(this.userDAO == null){
			this.userDAO = new UserDAO();
		}
		return this.userDAO;
	}
	
	public UserGroupRefDAO getUserGroupRefDAO(){
		if(this.userGroupRefDAO == null){
			this.userGroupRefDAO = new UserGroupRefDAO();
		}
		return this.userGroupRefDAO;
	}
	
	/**
	 * Callers share this one WorkflowDAO, which keeps no per-call state in fields.
	 */
	public WorkflowDAO getWorkflowDAO(){
		if(this.workflowDAO == null){
			this.workflowDAO = new WorkflowDAO();
		}
		return this.workflowDAO;
	}

}
