/*
 * Loads workflow definitions from an XML document into in-memory templates, stores role, user and
 * group definitions once, and creates, loads and removes workflow instances in the database
 * through DAOs from WorkflowDAOFactory. One Engine is shared through getInstance, and a
 * configureHibernate overload must succeed first, since most database methods return false or null
 * while hibernateConfigured is false. configure parses the XML into Workflow templates keyed by
 * template id, links each activity to the activities and routes that lead into it, and sets
 * configured. createWorkflow copies a template's statuses, activities, routes and links into rows
 * on one JDBC connection, and getWorkflow rebuilds a SimpleWorkflow from those rows on top of the
 * stored template. The import and clear methods edit role and user rows separately, through either
 * a JDBC connection or a Hibernate transaction.
 */
package org.rennotra.engine;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.hibernate.HibernateException;
import org.hibernate.Transaction;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jfree.util.Log;
import org.rennotra.hibernate.dao.ActivityDAO;
import org.rennotra.hibernate.dao.ActtransitiontoDAO;
import org.rennotra.hibernate.dao.BaseDAO;
import org.rennotra.hibernate.dao.ClearDAO;
import org.rennotra.hibernate.dao.GroupDAO;
import org.rennotra.hibernate.dao.NextStatusDAO;
import org.rennotra.hibernate.dao.RoleDAO;
import org.rennotra.hibernate.dao.RouteDAO;
import org.rennotra.hibernate.dao.RtpriviousactivityDAO;
import org.rennotra.hibernate.dao.RttransitiontoDAO;
import org.rennotra.hibernate.dao.StatusDAO;
import org.rennotra.hibernate.dao.UserDAO;
import org.rennotra.hibernate.dao.UserGroupRefDAO;
import org.rennotra.hibernate.dao.WorkflowDAO;
import org.rennotra.hibernate.dao.WorkflowDAOFactory;
import org.rennotra.hibernate.mapping.Acttransitionto;
import org.rennotra.hibernate.mapping.Group;
import org.rennotra.hibernate.mapping.Nextstatus;
import org.rennotra.hibernate.mapping.Role;
import org.rennotra.hibernate.mapping.Rtpriviousactivity;
import org.rennotra.hibernate.mapping.Rttransitionto;
import org.rennotra.hibernate.mapping.User;
import org.rennotra.hibernate.mapping.Usergroupref;
import org.rennotra.hibernate.session.HibernateUtil;
import org.rennotra.model.Activity;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;
import org.rennotra.model.Workflows;
import org.rennotra.model.condition.And;
import org.rennotra.model.condition.Condition;
import org.rennotra.model.condition.Conditions;
import org.rennotra.model.condition.Or;

public class Engine
{
	/**
	 * Guards the lazy creation in getInstance so that concurrent first calls still produce one
	 * Engine; being static, it exists before any instance does.
	 */
	private static final ReentrantLock lock = new ReentrantLock();
	/**
	 * The single Engine, assigned only in getInstance and only while it is still null.
	 */
	private static Engine instance = null;
	/**
	 * Templates parsed by configure, keyed by the workflow id from the XML; createWorkflow and
	 * loadWorkflow look templates up here by template id.
	 */
	private Workflows workflows = new Workflows();
	/**
	 * SimpleWorkflow objects handed out by getWorkflow, keyed by workflow instance id;
	 * removeWorkflow drops the entry after deleting the rows.
	 */
	private HashMap loadedWorkflows = null;
	/**
	 * Set only when configure(Document) reaches its commit, and cleared by clearPersistInfo;
	 * createWorkflow and getWorkflow throw NotConfiguredException while it is false.
	 */
	private boolean configured = false;
	/**
	 * Set by any configureHibernate overload whose BaseDAO call does not throw; a failed call
	 * leaves the previous value. Most database methods check it first and return false or null
	 * when it is unset.
	 */
	private boolean hibernateConfigured = false;
	
	
	private Engine()
	{
		// Private, so instances come only from getInstance.
		loadedWorkflows = new HashMap();
	}
	
	/**
	 * Configures the DAO layer from its default source. A HibernateException is printed rather
	 * than thrown, so callers learn of a failure only through isHibernateConfigured.
	 */
	public void configureHibernate()
	{
		try
		{
			BaseDAO.configure();
			this.hibernateConfigured = true;
		} catch (HibernateException e)
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Same as the no-argument overload, with the configuration read from the given path.
	 */
	public void configureHibernate(String path)
	{
		try
		{
			BaseDAO.configure(path);
			this.hibernateConfigured = true;
		} catch (HibernateException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the no-argument overload, with the configuration read from the given URL.
	 */
	public void configureHibernate(URL url)
	{
		try
		{
			BaseDAO.configure(url);
			this.hibernateConfigured = true;
		} catch (HibernateException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the no-argument overload, with the configuration read from the given File.
	 */
	public void configureHibernate(File file)
	{
		try
		{
			BaseDAO.configure(file);
			this.hibernateConfigured = true;
		} catch (HibernateException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the shared Engine, creating it on first use. The null check and the creation both
	 * run while the lock is held, so two threads cannot both see null and build two engines.
	 */
	public static Engine getInstance()
	{
		lock.lock();
		if (instance == null)
		{
			instance = new Engine();
		}
		lock.unlock();
		return instance;
	}
	
	/**
	 * Plain holder read by ImportRoleDefinitions; the id starts at 0 and the name empty until the
	 * caller fills them.
	 */
	public static class RoleEntry
	{
		public Integer roleid = 0;
		public String name = "";
	};
	
	/**
	 * Plain holder read by ImportUserDefinitions; roleid links the user to a role by id alone.
	 */
	public static class UserEntry
	{
		public Integer userid = 0;
		public String name = "";
		public Integer roleid = 0;
	};
	
	/**
	 * Parses the XML at the given system id with SAXBuilder and hands the tree to
	 * configure(Document). Parse, I/O and SQL failures are printed and reported as false, as is a
	 * false result from the inner call.
	 */
	public synchronized boolean configure(String wFFilePath)
	{
		SAXBuilder sb = new SAXBuilder();
		Document doc = null;
		try
		{
			doc = sb.build(wFFilePath);
			if (!this.configure(doc))
				return false;
			return true;
		} catch (JDOMException e)
		{
			e.printStackTrace();
			return false;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		} catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Same as the path overload, but reads the XML from a File.
	 */
	public synchronized boolean configure(File wFFile)
	{
		SAXBuilder sb = new SAXBuilder();
		Document doc = null;
		try
		{
			doc = sb.build(wFFile);
			if (!this.configure(doc))
				return false;
			return true;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		} catch (JDOMException e)
		{
			e.printStackTrace();
			return false;
		} catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Turns the parsed document into workflow templates and, on the first run only, stores its
	 * roles, users and groups. Returns false at once when Hibernate is not configured. Role, user
	 * and group rows go through one JDBC connection taken from RoleDAO and shared by every batch
	 * call here, so a later failure rolls back earlier batches too. Any exception, including a
	 * missing element or a non-numeric id, is printed and becomes false, and finally closes the
	 * connection.
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean configure(Document doc) throws SQLException
	{
	    if (!hibernateConfigured)
	        return false;
	    
		Element root = doc.getRootElement();
		
		//////////////////////////////////////////////////////////////////////////////////
		// start parse xml					
		RoleDAO roleDAO = WorkflowDAOFactory.getInstance().getRoleDAO();
		// Opened before the try, so a SQLException from getConnection escapes to the caller
		// instead of becoming false; configure(String) and configure(File) catch it.
		Connection connection = roleDAO.getConnection();
		try{
			// definitions already persisted are not imported again
			boolean isPersistensed = isPersistensed() ;
			
			{
				// import roles			
				List list = root.getChild("role-set").getChildren();	
				
				// Roles are deleted and re-added only on the first import. A document without a
				// role-set element throws on the lookup above and ends in the catch even when the
				// data is already persisted.
				if(!isPersistensed)
				{
					roleDAO.deleteAllRole();
					Role[] roleArray = new Role[list.size()];
					int index = 0;
					for (Iterator it = list.iterator(); it.hasNext();)
					{
						Role role = new Role();
						Element eRole = (Element) it.next();
						// Integer.parseInt throws NumberFormatException on a missing or
						// non-numeric id, which the outer catch turns into false.
						role.setRoleid(Integer.parseInt(eRole.getAttributeValue("id")));
						role.setName(eRole.getAttributeValue("name"));
						
						roleArray[index++] = role;	
					}
					// A failed batch rolls back the shared connection, undoing the role delete
					// above as well.
					if (!roleDAO.addRoleSet(roleArray, 20,connection))
					{
						connection.rollback();
						roleDAO.closeConnection(connection);
						return false;
					}
				}
				
			}
			
			{	
			    // import users
			    List list = root.getChildren("user-define");	
			    // Every user-define element directly under the root is read. Unlike roles,
			    // existing users are not deleted before the insert.
			    UserDAO userDAO = WorkflowDAOFactory.getInstance().getUserDAO();
			    		
	            if(!isPersistensed)
	            {
	                User[] userArray = new User[list.size()];
	                int index = 0;
	                for (Iterator it = list.iterator(); it.hasNext();)
	                {
	                    User user = new User();
	                    Element eUser = (Element) it.next();
	                    user.setUserid(Integer.parseInt(eUser.getAttributeValue("id")));
	                    user.setName(eUser.getAttributeValue("name"));
	                    // The user's Role carries only the role-id attribute, linking the two by
	                    // id alone.
	                    Role role = new Role();
	                    role.setRoleid(Integer.parseInt(eUser.getAttributeValue("role-id")));
	                    user.setRole(role);
	                    
	                    userArray[index++] = user;
	                }
	                // A failure here also undoes the roles written earlier on the same connection.
	                if (!userDAO.addUserSet(userArray, 20,connection))
	                {
						connection.rollback();
						roleDAO.closeConnection(connection);
						return false;
	                }
	            }			
			}

			{	
				// import groups	
				List list = root.getChildren("group-define");		
				GroupDAO groupDAO = null;
				UserGroupRefDAO usergrouprefDAO = null;
				groupDAO = WorkflowDAOFactory.getInstance().getGroupDAO();
				usergrouprefDAO = WorkflowDAOFactory.getInstance().getUserGroupRefDAO();
					
				if(!isPersistensed)
				{
					// Groups and memberships are collected in one pass: each group-user child of a
					// group adds a Usergroupref whose user and group hold only ids.
					Group[] groupArray = new Group[list.size()];
					List<Usergroupref> usergrouprefList = new ArrayList<Usergroupref>();
						
					int index = 0;
					for (Iterator it = list.iterator(); it.hasNext();)
					{
						Group group = new Group();
					Element eGroup = (Element) it.next();
					group.setGroupid(Integer.parseInt(eGroup.getAttributeValue("id")));
					group.setName(eGroup.getAttributeValue("name"));
					
					groupArray[index++] = group;
					
					List subList = eGroup.getChildren("group-user");
					for (Iterator subIt = subList.iterator(); subIt.hasNext();)
					{
					    Element eUser = (Element) subIt.next();
						Usergroupref newUgRef = new Usergroupref();
						User refUser = new User();
						Group refGroup = new Group();
						refUser.setUserid(Integer.parseInt(eUser.getAttributeValue("user-id")));
						// The group id is read again from the parent element, giving each
						// reference its own Group object instead of sharing the one built above.
						refGroup.setGroupid(Integer.parseInt(eGroup.getAttributeValue("id")));
						newUgRef.setUser(refUser);
						newUgRef.setGroup(refGroup);
						usergrouprefList.add(newUgRef);
					}
					
					}

					// Groups are stored before the membership rows that point at them.
					if (!groupDAO.addGroupSet(groupArray, 20, 0, connection))
					{
						connection.rollback();
						roleDAO.closeConnection(connection);
						return false;
					}
					// A document whose groups have no group-user children still makes this call,
					// with a zero-length array.
					if (!usergrouprefDAO.addUsergrouprefSet(usergrouprefList.toArray(new Usergroupref[usergrouprefList.size()]), 20,connection))
					{
						connection.rollback();
						roleDAO.closeConnection(connection);
						return false;
					}
				}
			}	
			
			{
				// import workflow definition
				List list = root.getChildren("workflow");	
				// Templates from earlier configure calls stay in this map unless this document
				// redefines their ids.
				Map templateMap = workflows.getWorkflows();
				if(templateMap == null)
					templateMap = new HashMap();
					
				// First pass: create an empty Workflow for every workflow element, so each
				// template exists before its contents are filled in. When two elements share an
				// id, the later one replaces the earlier Workflow object.
				for (Iterator it = list.iterator(); it.hasNext();)
				{
					Element outerRoot = (Element) it.next();
					Workflow wf = new Workflow();
					wf.setId(Integer.parseInt(outerRoot.getAttributeValue("id")));
					wf.setName(outerRoot.getChildText("workflow-name"));
					
					// Removing and then putting has the same effect as a plain put: the new
					// Workflow replaces any template with that id.
					if(templateMap.containsKey(wf.getId()))
						templateMap.remove(wf.getId());
					templateMap.put(wf.getId(),wf);
				}
				
					
				// Second pass: fill statuses, activities and routes into the Workflow created
				// above for the same id. Activities are set on the workflow before routes are
				// built, because route previous-activities and conditions look activities up
				// through wf.getActivities().
				for (Iterator itt = list.iterator(); itt.hasNext();)
				{
				    Element outerRoot = (Element) itt.next();
					int templateid = Integer.parseInt(outerRoot.getAttributeValue("id"));			
				
					// status-define-set, activity-set and route-set are required; a missing one
					// gives null and the next getChildren call throws.
					Element statuses = outerRoot.getChild("status-define-set");
					Workflow wf = (Workflow) templateMap.get(templateid);
					
					List statusesList = statuses.getChildren("status-define");
					// Keyed by status id, so a repeated id keeps only the last status-define.
					Map<Integer, Status> statusesMap = new HashMap<Integer, Status>();
					for (Iterator it = statusesList.iterator(); it.hasNext();)
					{
						Status status = new Status();
						Element statusRoot = (Element) it.next();
						status.setId(Integer.parseInt(statusRoot.getAttributeValue("id")));
						status.setName(statusRoot.getAttributeValue("name"));
						statusesMap.put(status.getId(), status);
					}
					wf.setStatuses(statusesMap);
					
					Element activities = outerRoot.getChild("activity-set");
					List activitiesList = activities.getChildren("activity");
					Map<Integer, Activity> activityMap = new HashMap<Integer, Activity>();
					for (Iterator it = activitiesList.iterator(); it.hasNext();)
					{
						Activity activity = new Activity();
						Element activityRoot = (Element) it.next();
						activity.setId(Integer.parseInt(activityRoot.getAttributeValue("id")));
						activity.setName(activityRoot.getChildText("activity-name"));
						
						// The if-head element is required, or getChild returns null and this
						// throws. Trimmed text other than true or false leaves the head flag as
						// the Activity constructor set it.
						if(activityRoot.getChild("if-head").getTextTrim().equals("true"))
						{
							activity.setHead(true);
						}
						else if(activityRoot.getChild("if-head").getTextTrim().equals("false"))
						{
							activity.setHead(false);
							
						}
						
						
						// The activity's status and its next statuses are stubs holding only an
						// id; names live in the workflow's status map.
						activity.setIsPassed(false);
				        Status currentStatus = new Status();
				        currentStatus.setId(Integer.parseInt(activityRoot.getChild("status").getAttributeValue("status-id")));
				        activity.setStatus(currentStatus);
						
						// Next statuses are keyed by id, so listing the same status twice gives
						// one entry.
						List nextStatusesList = activityRoot.getChildren("next-status");
						Map<Integer, Status> nextStatusesMap = new HashMap<Integer, Status>();
					
						for (Iterator itNs = nextStatusesList.iterator(); itNs.hasNext();)
						{
						    Element nextStatuseRoot = (Element) itNs.next();
						    Status status = new Status();
						    status.setId(Integer.parseInt(nextStatuseRoot.getAttributeValue("status-id")));
				            nextStatusesMap.put(status.getId(), status);
						}
	                    activity.setNextStatus(nextStatusesMap);
	                   
	                    // The actor element is optional; without it setRoles and setGroups are not
	                    // called, leaving whatever the Activity constructor provides.
	                    Element eActor = activityRoot.getChild("actor"); 
	                    if(eActor != null)
	                    {
	                        List ActorRolesList = eActor.getChildren("role");
	                        Map<Integer, org.rennotra.model.Role> ActorRolesMap = new HashMap<Integer, org.rennotra.model.Role>();
	                        for (Iterator itR = ActorRolesList.iterator(); itR.hasNext();)
	                        {
	                            Element eRole = (Element) itR.next();
	                            org.rennotra.model.Role roleTemp = new org.rennotra.model.Role();
	                            roleTemp.setId(Integer.parseInt(eRole.getAttributeValue("role-id")));
	                            ActorRolesMap.put(roleTemp.getId(), roleTemp);
	                        }
	                        activity.setRoles(ActorRolesMap);
	                        
	                        List ActorGroupsList = eActor.getChildren("group");
	                        Map<Integer, org.rennotra.model.Group> ActorGroupsMap = new HashMap<Integer, org.rennotra.model.Group>();
	                        for (Iterator itG = ActorGroupsList.iterator(); itG.hasNext();)
	                        {
	                            Element eGroup = (Element) itG.next();
	                            org.rennotra.model.Group groupTemp = new org.rennotra.model.Group();
	                            groupTemp.setId(Integer.parseInt(eGroup.getAttributeValue("group-id")));
	                            ActorGroupsMap.put(groupTemp.getId(), groupTemp);
	                        }
	                        activity.setGroups(ActorGroupsMap);
	                    }
				        
						List transitionsList = activityRoot.getChildren("transition-to");
						Set transitionsSet = new HashSet();
						for (Iterator itT = transitionsList.iterator(); itT.hasNext();)
						{
						    Element transition = (Element) itT.next();
						    
						    Transition trans = new Transition();
						    trans.setTargetId(Integer.parseInt(transition.getAttributeValue("target-id")));
						    // Only a target attribute equal to route, ignoring case, marks a route
						    // target: Route gives 'r', while activity or any other value gives
						    // 'a'. A missing target attribute throws.
						    if( transition.getAttributeValue("target").compareToIgnoreCase("route")==0)
						    {
						    	trans.setTarget('r');
						    }
						    else
						    {
						    	trans.setTarget('a');
						    }
						    transitionsSet.add(trans);
						}
					
						activity.setTransitions(transitionsSet);
						// Starts empty; the linking pass after all templates are parsed fills it.
						activity.setPriviousActivities(new HashMap());
						activityMap.put(activity.getId(), activity);
					
					}
					wf.setActivities(activityMap);
				
					Element routes = outerRoot.getChild("route-set");
					List routesList = routes.getChildren("route");
					Map<Integer, Route> routeMap = new HashMap<Integer, Route>();
					for (Iterator it = routesList.iterator(); it.hasNext();)
					{
						Route route = new Route();
					    Element routeRoot = (Element) it.next();
						route.setId(Integer.parseInt(routeRoot.getAttributeValue("id")));
						route.setName(routeRoot.getChildText("route-name"));
						
						// Route transitions follow the same target rule as activity transitions.
						List transitionsList = routeRoot.getChildren("transition-to");
						Set transitionsSet = new HashSet();
						for (Iterator itT = transitionsList.iterator(); itT.hasNext();)
						{
						    Element transition = (Element) itT.next();
						    
						    Transition trans = new Transition();
						    trans.setTargetId(Integer.parseInt(transition.getAttributeValue("target-id")));
						    if( transition.getAttributeValue("target").compareToIgnoreCase("route")==0)
						    {
						    	trans.setTarget('r');
						    }
						    else
						    {
						    	trans.setTarget('a');
						    }
						    transitionsSet.add(trans);
						}
						route.setTransitions(transitionsSet);
						
						// Each previous activity is looked up by activity-id among this workflow's
						// activities only; the route keeps a new Activity built from the found
						// one, keyed by its id.
						List priviousActivityList = routeRoot.getChildren("privious-activity");
						Map<Integer, Activity> priviousActivityMap = new HashMap<Integer, Activity>();
						for (Iterator itPa = priviousActivityList.iterator(); itPa.hasNext();)
						{
						    Element pActivity = (Element) itPa.next();
						    Activity activityTemp = wf.getActivities().get(Integer.parseInt(pActivity.getAttributeValue("activity-id")));
				            Activity newActivity = new Activity(activityTemp);
				            priviousActivityMap.put(newActivity.getId(), newActivity);
						}
						route.setPriviousActivities(priviousActivityMap);
						
						// A route needs a conditions child: buildConditions reads from it
						// directly, so a missing one throws.
						Element conditions = routeRoot.getChild("conditions");
						route.setConditions(buildConditions(conditions, wf));
						
						routeMap.put(route.getId(), route);
					}
					wf.setRoutes(routeMap);
				} 
				
				// Third pass over every template in the map, including ones kept from earlier
				// calls, linking each activity to the activities and routes that lead into it.
				List wfList = new ArrayList(templateMap.values());
				
				for (int index = 0; index < wfList.size(); index++)
				{
				    Workflow wf = (Workflow) wfList.get(index);
				    
				    for (Iterator itAc = wf.getActivities().values().iterator(); itAc.hasNext();)
					{
					    Activity acTemp = (Activity) itAc.next();
					    
					    // For example, if activity 1 lists next-status 5 and has a transition to
					    // activity 2 whose status is 5, activity 2's previous map gains the entry
					    // 1 → activity 1; had activity 2's status been 6, nothing would be added.
					    Set transSet = acTemp.getTransitions();
					    if(transSet == null)
					        continue;
					    for (Iterator itTr = transSet.iterator(); itTr.hasNext();)
						{
					        Transition traTemp = (Transition) itTr.next();
					        // Transitions into routes are skipped here; a route's previous
					        // activities come from its privious-activity elements instead.
					        if(traTemp.getTarget() == 'r')
					            continue;
					        Activity targetActivity = wf.getActivities().get(traTemp.getTargetId());
					        // A source activity is recorded only when its next-status map holds a
					        // key equal to the target activity's status id. A target id with no
					        // matching activity gives a null targetActivity and throws.
					        if(acTemp.getNextStatus().containsKey(targetActivity.getStatus().getId()))
					            targetActivity.getPriviousActivities().put(acTemp.getId(), acTemp);
						}
					}
					
					for (Iterator itRo = wf.getRoutes().values().iterator(); itRo.hasNext();)
					{
					    Route roTemp = (Route) itRo.next();
					    
					    Set transSet = roTemp.getTransitions();
					    if(transSet == null)
					        continue;
					    for (Iterator itTr = transSet.iterator(); itTr.hasNext();)
						{
					        Transition traTemp = (Transition) itTr.next();
					        if(traTemp.getTarget() == 'r')
					            continue;
					        Activity targetActivity = wf.getActivities().get(traTemp.getTargetId());
					        // Routes go into the same previous-activity map as activities, keyed
					        // by the route object itself, so a route and an activity that share an
					        // id do not overwrite each other in this map.
					        targetActivity.getPriviousActivities().put(roTemp, roTemp);
						}
					}
				}
						
				// Stores the map, whether taken from workflows or newly created, back into
				// workflows.
				this.workflows.setWorkflows(templateMap);
				
				
			}
			
			// persistence			
			if(!isPersistensed)
			{
	            // The persisted flag is written through the Hibernate session, so it is committed
	            // on its own, before the imported rows.
	            if(!WorkflowDAOFactory.getInstance().getPersistensedDAO().setPersistenseInfo(true))
	            {
	                connection.rollback();
	                roleDAO.closeConnection(connection);
	                return false;
	            }
			}
			
			// When the data was already persisted, only the in-memory templates were rebuilt, and
			// this commit has no rows from this call to save.
			configured = true;
			connection.commit();
			return true;
			
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    return false;
		}
		finally
		{
			roleDAO.closeConnection(connection);
		}
		
		// end parse xml		
		//////////////////////////////////////////////////////////////////////////////////
		
	}
	
	/**
	 * Builds a condition tree from a conditions element recursively. An and child becomes an And
	 * and an xor child becomes an Or, each built from the first two conditions elements inside it;
	 * further ones are ignored and fewer than two throws IndexOutOfBoundsException. and is checked
	 * first, so an element holding both yields And. Otherwise the element is a leaf read from
	 * activity-id, attribute-name and attribute-value. For example, an and holding leaves on
	 * activities 3 and 4 gives And(Condition(activity 3, ...), Condition(activity 4, ...)).
	 */
	private Conditions buildConditions(Element conditions, Workflow wf)
	{
		if(conditions.getChild("and") != null)
		{
			List list = conditions.getChild("and").getChildren("conditions");
			Conditions left = buildConditions((Element)list.get(0),wf);
			Conditions right = buildConditions((Element)list.get(1),wf);	
			return new And(left,right);
		}
		else if(conditions.getChild("xor") != null)
		{
			List list = conditions.getChild("xor").getChildren("conditions");
			Conditions left = buildConditions((Element)list.get(0),wf);
			Conditions right = buildConditions((Element)list.get(1),wf);	
			return new Or(left, right);
		}
		else
		{
			Integer targetActivity = Integer.parseInt(conditions.getChildText("activity-id"));
			String attribute = conditions.getChildText("attribute-name");
			String value = conditions.getChildText("attribute-value");
			// The activity comes from wf, so wf's activities must be set before routes are built;
			// an unknown id puts a null activity into the Condition.
			Activity condiActivity = wf.getActivities().get(targetActivity);
			return new Condition(condiActivity, attribute, value);
		}
	}
	
	/**
	 * Creates a workflow instance from template templateId, owned by creatorId, writing it and all
	 * its links on one connection that is committed only at the end. Returns false when the
	 * instance already exists, when any batch fails (after a rollback), or on any exception, which
	 * is printed and logged. Throws NotConfiguredException until configure has succeeded.
	 */
	public synchronized boolean createWorkflow(Integer workflowId, Integer templateId, Integer creatorId) throws NotConfiguredException
	{
		if(!isConfigured())
			throw new NotConfiguredException();
		
		Connection connection = null;
		WorkflowDAO workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
		try
		{
			connection = workflowDAO.getConnection();
			// check if workflow already existed
			if(workflowDAO.getWorkflowById(workflowId, creatorId, connection) != null)
			{
                connection.rollback();
                workflowDAO.closeConnection(connection);
				return false;
			}
			
			// An unknown templateId gives null and a NullPointerException on the next line, which
			// the catch turns into false. setId changes the Workflow object returned from the
			// template map, so that object carries the id last given to it.
			Workflow workflow = (Workflow) this.workflows.getWorkflows().get(templateId);
			workflow.setId(workflowId);
			
			// workflow
			org.rennotra.hibernate.mapping.Workflow mWorkflow = new org.rennotra.hibernate.mapping.Workflow();
			mWorkflow.setWorkflowid(workflow.getId());
			mWorkflow.setName(workflow.getName());
			// The template id is stored with the row so loadWorkflow can find the template again.
			mWorkflow.setTempleteid(templateId);
			if(!workflowDAO.addWorkflow(mWorkflow, creatorId, connection))
			{
				connection.rollback();
				workflowDAO.closeConnection(connection);
			
				return false;
			}
			
			// workflow status
			StatusDAO statusDAO = WorkflowDAOFactory.getInstance().getStatusDAO();
			// Statuses go in first, because the activities written next refer to them by database
			// status id.
			org.rennotra.hibernate.mapping.Status[] MSArray = new org.rennotra.hibernate.mapping.Status[workflow.getStatuses().size()];
			int index = 0;
			for (Iterator it = workflow.getStatuses().values().iterator(); it.hasNext();)
			{
				Status status = (Status) it.next();
				
				org.rennotra.hibernate.mapping.Status MStatus = new org.rennotra.hibernate.mapping.Status();
				MStatus.setId(status.getId());
				MStatus.setName(status.getName());
				org.rennotra.hibernate.mapping.Workflow wf1 = new org.rennotra.hibernate.mapping.Workflow();
				wf1.setWorkflowid(workflow.getId());
				MStatus.setWorkflow(wf1);
				
				MSArray[index++] = MStatus;
			}
			if(!statusDAO.addStatusSet(MSArray, 20, creatorId,connection))
			{
				connection.rollback();
				workflowDAO.closeConnection(connection);
				
				return false;
			}
			
			// activity
			ActivityDAO activityDAO = WorkflowDAOFactory.getInstance().getActivityDAO();
			org.rennotra.hibernate.mapping.Activity[] MAArray = new org.rennotra.hibernate.mapping.Activity[workflow.getActivities().size()];
			// Reads the statuses back keyed by template status id to get each database statusid.
			// For example, a template activity whose status id is 5 is stored with
			// MsMap.get(5).getStatusid(); a status id missing from the map throws and ends in
			// false.
			Map MsMap = statusDAO.getStatusMapByWorkflowId(workflowId,creatorId,connection);
			index = 0;
			for (Iterator it = workflow.getActivities().values().iterator(); it.hasNext();)
			{
				Activity activity = (Activity) it.next();
				
				org.rennotra.hibernate.mapping.Activity MActivity = new org.rennotra.hibernate.mapping.Activity();
				MActivity.setId(activity.getId());
				MActivity.setName(activity.getName());
				MActivity.setStatus(((org.rennotra.hibernate.mapping.Status)MsMap.get(activity.getStatus().getId())).getStatusid());
				// A new instance starts with no user reference, user reference type 0 and not
				// passed; loadWorkflow turns these bytes back into booleans.
				MActivity.setUserref(null);
				MActivity.setUserreftype(Byte.valueOf("0"));
			    MActivity.setIspassed(Byte.valueOf("0"));
			    
			    org.rennotra.hibernate.mapping.Workflow wf2 = new org.rennotra.hibernate.mapping.Workflow();
				wf2.setWorkflowid(workflow.getId());
				MActivity.setWorkflow(wf2);
				
			    MAArray[index++] = MActivity;
			}
			if(!activityDAO.addActivitySet(MAArray,20,creatorId,connection))
			{
				connection.rollback();
				workflowDAO.closeConnection(connection);
				
				return false;
			}
			
			// route
			RouteDAO routeDAO = WorkflowDAOFactory.getInstance().getRouteDAO();
			org.rennotra.hibernate.mapping.Route[] RArray = new org.rennotra.hibernate.mapping.Route[workflow.getRoutes().size()];
			index = 0;
			for (Iterator it = workflow.getRoutes().values().iterator(); it.hasNext();)
			{
				Route route = (Route) it.next();
				
				org.rennotra.hibernate.mapping.Route MRoute = new org.rennotra.hibernate.mapping.Route();
				MRoute.setId(route.getId());
				MRoute.setName(route.getName());
				
				org.rennotra.hibernate.mapping.Workflow wf3 = new org.rennotra.hibernate.mapping.Workflow();
				wf3.setWorkflowid(workflow.getId());
				MRoute.setWorkflow(wf3);
				
				RArray[index++] = MRoute;
			}
			if(!routeDAO.addRouteSet(RArray,20,creatorId,connection))
			{
				connection.rollback();
				workflowDAO.closeConnection(connection);
				
				return false;
			}
			
			// Activities and routes are read back only after both are written, so transitions
			// between them can be stored with database ids. Both maps are keyed by template id and
			// give rows carrying activityid and routeid.
			Map MAaMap = activityDAO.getActivityMapByWorkflowId(workflow.getId(),creatorId,connection);
			Map MRaMap = routeDAO.getRouteMapByWorkflowId(workflow.getId(),creatorId,connection);
			
			// nextstatus
			for (Iterator it = workflow.getActivities().values().iterator(); it.hasNext();)
			{
				Activity activity = (Activity) it.next();
				
				// Next-status and transition rows are written as separate batches for each
				// activity.
				NextStatusDAO nextstatusDAO = WorkflowDAOFactory.getInstance().getNextStatusDAO();
				Nextstatus[] NArray = new Nextstatus[activity.getNextStatus().size()];
				index = 0;
				for (Iterator itNs = activity.getNextStatus().values().iterator(); itNs.hasNext();)
				{
				    Status status = (Status) itNs.next();
					
					Nextstatus MNextStatus = new Nextstatus();
					
					org.rennotra.hibernate.mapping.Activity MActivity2 = new org.rennotra.hibernate.mapping.Activity();
					org.rennotra.hibernate.mapping.Status MStatus2 = new org.rennotra.hibernate.mapping.Status();
					
					MActivity2.setActivityid(((org.rennotra.hibernate.mapping.Activity)MAaMap.get(activity.getId())).getActivityid());
					MNextStatus.setActivity(MActivity2);		

					MStatus2.setStatusid(((org.rennotra.hibernate.mapping.Status)MsMap.get(status.getId())).getStatusid());
					MNextStatus.setStatus(MStatus2);

					NArray[index++] = MNextStatus;
				}
				if(!nextstatusDAO.addNextstatusSet(NArray,20,creatorId,connection))
				{
					connection.rollback();
					workflowDAO.closeConnection(connection);
					
					return false;
				}
			
				// acttransto
				ActtransitiontoDAO acttransitiontoDAO = WorkflowDAOFactory.getInstance().getActtransitiontoDAO();
				Acttransitionto[] TArray = new Acttransitionto[activity.getTransitions().size()];
				index = 0;
				for (Iterator itAt = activity.getTransitions().iterator(); itAt.hasNext();)
				{
				    Transition trans = (Transition) itAt.next();
					
					Acttransitionto MTransition = new Acttransitionto();
					
					org.rennotra.hibernate.mapping.Activity activity2 = new org.rennotra.hibernate.mapping.Activity();
					activity2.setActivityid(((org.rennotra.hibernate.mapping.Activity)MAaMap.get(activity.getId())).getActivityid());
					MTransition.setActivity(activity2);		

					// Target byte 0 marks an activity and 1 a route; targetid is the database id
					// found in MAaMap or MRaMap for the template target id, and a target with no
					// row throws here.
					if(trans.getTarget() == 'a')
					{
					    MTransition.setTarget(Byte.valueOf("0"));
					    MTransition.setTargetid(((org.rennotra.hibernate.mapping.Activity)MAaMap.get(trans.getTargetId())).getActivityid());
					}
					else if(trans.getTarget() == 'r')
					{
					    MTransition.setTarget(Byte.valueOf("1"));
					    MTransition.setTargetid(((org.rennotra.hibernate.mapping.Route)MRaMap.get(trans.getTargetId())).getRouteid());
					}
									
					TArray[index++] = MTransition;
				}
				if(!acttransitiontoDAO.addActtransitiontoSet(TArray,20,creatorId,connection))
				{
					connection.rollback();
					workflowDAO.closeConnection(connection);
					
					return false;
				}
			}
			
			// Route transitions use the same byte encoding, then each route's previous activities
			// are stored.
			for (Iterator it = workflow.getRoutes().values().iterator(); it.hasNext();)
			{
			    Route route = (Route) it.next();
				// route transitions
				RttransitiontoDAO rttransitiontoDAO = WorkflowDAOFactory.getInstance().getRttransitiontoDAO();
				Rttransitionto[] TArray = new Rttransitionto[route.getTransitions().size()];
				index = 0;
				for (Iterator itAt = route.getTransitions().iterator(); itAt.hasNext();)
				{
				    Transition trans = (Transition) itAt.next();
					
					Rttransitionto MTransition = new Rttransitionto();
					
					org.rennotra.hibernate.mapping.Route route2 = new org.rennotra.hibernate.mapping.Route();
					route2.setRouteid(((org.rennotra.hibernate.mapping.Route)MRaMap.get(route.getId())).getRouteid());
					MTransition.setRoute(route2);		

					if(trans.getTarget() == 'a')
					{
					    MTransition.setTarget(Byte.valueOf("0"));
					    MTransition.setTargetid(((org.rennotra.hibernate.mapping.Activity)MAaMap.get(trans.getTargetId())).getActivityid());
					}
					else if(trans.getTarget() == 'r')
					{
					    MTransition.setTarget(Byte.valueOf("1"));
					    MTransition.setTargetid(((org.rennotra.hibernate.mapping.Route)MRaMap.get(trans.getTargetId())).getRouteid());
					}
									
					TArray[index++] = MTransition;
				}
				
				if(!rttransitiontoDAO.addRttransitiontoSet(TArray,20,creatorId,connection))
				{
					connection.rollback();
					workflowDAO.closeConnection(connection);
					
					return false;
				}
				
				// route privious activity
				RtpriviousactivityDAO rtpriviousactivityDAO = WorkflowDAOFactory.getInstance().getRtpriviousactivityDAO();
				Rtpriviousactivity[] PArray = new Rtpriviousactivity[route.getPriviousActivities().size()];
				index = 0;
				for (Iterator itAt = route.getPriviousActivities().values().iterator(); itAt.hasNext();)
				{
				    Activity activity = (Activity) itAt.next();
					
					Rtpriviousactivity MActivity = new Rtpriviousactivity();
					
					org.rennotra.hibernate.mapping.Route route2 = new org.rennotra.hibernate.mapping.Route();
					route2.setRouteid(((org.rennotra.hibernate.mapping.Route)MRaMap.get(route.getId())).getRouteid());
					MActivity.setRoute(route2);		

					// Unlike the stubs above, the activity set here is the row object read back
					// from the database.
					MActivity.setActivity(((org.rennotra.hibernate.mapping.Activity)MAaMap.get(activity.getId())));

					PArray[index++] = MActivity;
				}
				if(!rtpriviousactivityDAO.addRtpriviousactivitySet(PArray,20,creatorId,connection))
				{
					connection.rollback();
					workflowDAO.closeConnection(connection);
					
					return false;
				}
			}
			// This commit covers every row written since the existence check; any earlier failure
			// rolled all of them back.
			connection.commit();
			return true;
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    Log.error(".....createWorkflow:"+e.getMessage());
		    return false;
		}
		finally
		{
			workflowDAO.closeConnection(connection);
		}
	}
	/**
	 * Deletes all rows of a workflow instance on one connection and drops it from loadedWorkflows
	 * before committing; unlike createWorkflow and getWorkflow it is not synchronized. Returns
	 * false when Hibernate is not configured, the delete fails or an exception occurs, while a
	 * SQLException from getConnection, opened before the try, reaches the caller.
	 */
	public boolean removeWorkflow(Integer workflowId) throws SQLException
	{
	    if(!hibernateConfigured)
	        return false;
		WorkflowDAO workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
		Connection connection = workflowDAO.getConnection();
		try
		{
			if(!workflowDAO.deleteWorkflowItems(workflowId,connection))
			{
				connection.rollback();
				
				workflowDAO.closeConnection(connection);			
				return false;
			}
			if(loadedWorkflows.containsKey(workflowId))
				loadedWorkflows.remove(workflowId);
			
			connection.commit();
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    return false;
		}
		finally
		{
			workflowDAO.closeConnection(connection);
		}
		return true;
	}
	
	/**
	 * Rebuilds the instance from the database on every call, then stores it in loadedWorkflows
	 * under workflowId; a null result from loadWorkflow is stored too, replacing any earlier
	 * entry.
	 */
	public synchronized SimpleWorkflow getWorkflow(Integer workflowId, Integer ownerId) throws NotConfiguredException, SQLException
	{
		if(!isConfigured())
			throw new NotConfiguredException();
				
		SimpleWorkflow workflow = this.loadWorkflow(workflowId,ownerId);
		loadedWorkflows.put(workflowId, workflow);
		
		return workflow;
	}
	
	/**
	 * Assembles a SimpleWorkflow by laying the instance's stored activity state over its template.
	 * Returns null when Hibernate is not configured, no row exists for workflowId and ownerId, or
	 * the stored template id has no template. There is no catch, so a runtime exception, such as a
	 * stored activity id the template lacks, propagates after finally closes the connection.
	 */
	private SimpleWorkflow loadWorkflow(Integer workflowId, Integer ownerId) throws NotConfiguredException, SQLException
	{
		if(!isConfigured())
			throw new NotConfiguredException();
		if(!hibernateConfigured)
			return null;
		WorkflowDAO workflowDAO = WorkflowDAOFactory.getInstance().getWorkflowDAO();
		Connection connection = workflowDAO.getConnection();
		try
		{
			// 1. load workflow
			org.rennotra.hibernate.mapping.Workflow MWorkflow = workflowDAO.getWorkflowById(workflowId, ownerId,connection);	
			if(MWorkflow == null)
			{
                workflowDAO.closeConnection(connection);
				return null;
			}
				
			Workflow template = (Workflow) workflows.getWorkflows().get(MWorkflow.getTempleteid());
			if(template == null)
			{
                workflowDAO.closeConnection(connection);
				return null;
			}
			// The template object is changed here and below, so it reflects the last instance
			// loaded from it.
			template.setId(workflowId);
			
			// 2. load activities
			ActivityDAO activityDAO = WorkflowDAOFactory.getInstance().getActivityDAO();
			// Activity rows are fetched without the shared connection; the next-status rows below
			// use it.
			List MActivityList = activityDAO.getActivityByWorkflowId(workflowId, ownerId);
			
			Map allNextstatusMap = workflowDAO.getALLNextstatusMap(workflowId, ownerId, connection);
			
			Map map = new HashMap();
			for (Iterator it = MActivityList.iterator(); it.hasNext();)
			{
				org.rennotra.hibernate.mapping.Activity MActivity = (org.rennotra.hibernate.mapping.Activity) it
						.next();
				Activity activity = template.getActivities().get(MActivity.getId());
				activity.setId(MActivity.getId());
				activity.setName(MActivity.getName());
				// Stored bytes map to booleans: 0 is false and any other value true.
				activity.setIsPassed(MActivity.getIspassed().byteValue()==0?false:true);
				activity.setUserRef(MActivity.getUserref());
				activity.setUserRefType(MActivity.getUserreftype().byteValue()==0?false:true);
				
				// Next statuses come from the stored rows, not from the template; an activity with
				// none gets an empty map.
				Set set = (Set) allNextstatusMap.get(MActivity.getId());
				Map statusMap = new HashMap();
				if(set != null)
				{
					for (Iterator itNs = set.iterator(); itNs.hasNext();)
					{
					    org.rennotra.hibernate.mapping.Status MStatus = (org.rennotra.hibernate.mapping.Status) itNs.next();
					    Status status = new Status();
					    status.setId(MStatus.getId());
					    status.setName(MStatus.getName());
						statusMap.put(status.getId(), status);
					}
					activity.setNextStatus(statusMap);
				}
				else
				{
				    activity.setNextStatus(new HashMap());
				}
				
				map.put(activity.getId(), activity);
			}
			// Replaces the template's activity map, so only activities that have a stored row
			// remain.
			template.setActivities(map);		
			
			// update activity's previous activity information
			for (Iterator it = map.values().iterator(); it.hasNext();)
			{
				// Copies isPassed and userRef from each freshly loaded activity onto the matching
				// entries in other activities' previous maps, skipping the routes that configure
				// also placed there.
				Activity ca = (Activity) it.next();
				Collection piviousActivitySet = ca.getPriviousActivities().values();
				if (piviousActivitySet.isEmpty())
					continue;

				for (Iterator pit = piviousActivitySet.iterator(); pit.hasNext();)
				{
				    Activity pActivity = (Activity) pit.next();
				    if(pActivity instanceof Route)
				        continue;
					Activity orgnazationActivity = (Activity) map.get(pActivity.getId());
					pActivity.setIsPassed(orgnazationActivity.getIsPassed());
					pActivity.setUserRef(orgnazationActivity.getUserRef());
				}
			}
			
			// routes previous activity information
			for (Iterator it = template.getRoutes().values().iterator(); it.hasNext();)
			{
			    Route ca = (Route) it.next();
				Collection piviousActivitySet = ca.getPriviousActivities().values();
				if (piviousActivitySet.isEmpty())
					continue;

				for (Iterator pit = piviousActivitySet.iterator(); pit.hasNext();)
				{
				    Activity pActivity = (Activity) pit.next();
				    if(pActivity instanceof Activity)
				        continue;
					Activity orgnazationActivity = (Activity) map.get(pActivity.getId());
					pActivity.setIsPassed(orgnazationActivity.getIsPassed());
					pActivity.setUserRef(orgnazationActivity.getUserRef());
				}
			}	
			
			return new SimpleWorkflow(template);
		}
		finally
		{
			workflowDAO.closeConnection(connection);
		}
	}
	
	/**
	 * Returns the template map held in workflows, keyed by template id.
	 */
	public Map getWorkFlow()
	{
		return this.workflows.getWorkflows();
	}
	
	/**
	 * Adds the given UserEntry objects as users on one connection and commits. Each element must
	 * be a UserEntry or the cast throws. There is no catch, so exceptions reach the caller after
	 * finally closes the connection; a false from addUserSet rolls back and returns false.
	 */
	public boolean ImportUserDefinitions(Set entries) throws SQLException
	{
	    if(!hibernateConfigured)
	        return false;
		UserDAO userDAO = WorkflowDAOFactory.getInstance().getUserDAO();
		Connection connection = userDAO.getConnection();
		try
		{
			User[] userArray = new User[entries.size()];
			int index = 0;
			for (Iterator it = entries.iterator(); it.hasNext();)
			{
			    UserEntry userEntry = (UserEntry) it.next();
				User user = new User();
				user.setUserid(userEntry.userid);
				user.setName(userEntry.name);
				Role role = new Role();
				role.setRoleid(userEntry.roleid);
				user.setRole(role);
				
				userArray[index++] = user;
			}
			if (!userDAO.addUserSet(userArray, 20,connection))
			{
				connection.rollback();
				userDAO.closeConnection(connection);
			
				return false;
			}
			connection.commit();
		}
		finally
		{
			userDAO.closeConnection(connection);
		}
		return true;
	}
	
	/**
	 * Deletes every user inside a Hibernate transaction, unlike the import methods, which use a
	 * JDBC connection; HibernateUtil.close in finally ends the session on every path.
	 */
	public boolean clearUserDefinitions()
	{
	    if(!hibernateConfigured)
	        return false;
		try
		{
			UserDAO userDAO = WorkflowDAOFactory.getInstance().getUserDAO();
			Transaction trans = userDAO.beginTransaction();
			if (!userDAO.deleteAllUser())
			{
				trans.rollback();
				HibernateUtil.close();
				return false;
			}
			trans.commit();
		}
		finally
		{
			HibernateUtil.close();
		}
		return true;
	}
	
	/**
	 * Role counterpart of ImportUserDefinitions: elements must be RoleEntry objects, and the same
	 * commit, rollback and exception rules apply. Existing roles are not deleted first, unlike in
	 * configure.
	 */
	public boolean ImportRoleDefinitions(Set entries) throws SQLException
	{
	    if(!hibernateConfigured)
	        return false;
		RoleDAO roleDAO = WorkflowDAOFactory.getInstance().getRoleDAO();
		Connection connection = roleDAO.getConnection();
		try
		{
			Role[] roleArray = new Role[entries.size()];
			int index = 0;
			for (Iterator it = entries.iterator(); it.hasNext();)
			{
			    RoleEntry roleEntry = (RoleEntry) it.next();
				Role role = new Role();
				role.setRoleid(roleEntry.roleid);
				role.setName(roleEntry.name);
				
				roleArray[index++] = role;
			}

			if (!roleDAO.addRoleSet(roleArray, 20,connection))
			{
				connection.rollback();
				roleDAO.closeConnection(connection);
				return false;
			}
			connection.commit();
		}
		finally
		{
			roleDAO.closeConnection(connection);
		}
		return true;
	}
	
	/**
	 * Role counterpart of clearUserDefinitions.
	 */
	public boolean clearRoleDefinitions()
	{
	    if(!hibernateConfigured)
	        return false;
		try
		{
			RoleDAO roleDAO = WorkflowDAOFactory.getInstance().getRoleDAO();
			Transaction trans = roleDAO.beginTransaction();
			if (!roleDAO.deleteAllRole())
			{
				trans.rollback();
				HibernateUtil.close();
				return false;
			}
			trans.commit();
		}
		finally
		{
			HibernateUtil.close();
		}
		return true;
	}
	
	/**
	 * Deletes all users and then all roles in one transaction, with no hibernateConfigured check.
	 * If the user delete fails, short-circuit || skips the role delete and the transaction is
	 * rolled back; the result is true only when both succeed and commit.
	 */
	public boolean clearRoleAndUser()
	{
	    try
	    {
	        RoleDAO roleDAO = WorkflowDAOFactory.getInstance().getRoleDAO();
	        UserDAO userDAO = WorkflowDAOFactory.getInstance().getUserDAO();	
	        Transaction trans = roleDAO.beginTransaction();
	        if (!userDAO.deleteAllUser() || !roleDAO.deleteAllRole())
	        {
	            trans.rollback();
	        }
	        else
	        {
	            trans.commit();
	            HibernateUtil.close();
	            return true;
	        }
	    }
	    finally
	    {
	        HibernateUtil.close();
	    }
	    return false;
	}
	
	/**
	 * Adds one user, whose role is a Role holding only roleId, inside a Hibernate transaction.
	 */
	public boolean addUserDefinition(Integer userId, String name, Integer roleId)
	{
	    if(!hibernateConfigured)
	        return false;
		try
		{
			UserDAO userDAO = WorkflowDAOFactory.getInstance().getUserDAO();
			Transaction trans = userDAO.beginTransaction();
			User user = new User();
			user.setUserid(userId);
			user.setName(name);
			Role role = new Role();
			role.setRoleid(roleId);
			user.setRole(role);
		
			if (!userDAO.addUser(user))
			{
				trans.rollback();
				HibernateUtil.close();
				return false;
			}
			trans.commit();
		}
		finally
		{
			HibernateUtil.close();
		}
		return true;
	}
	/**
	 * Loads the user and the role by id and saves the new name and role. If queryUserById returns
	 * null, the next line throws and the exception reaches the caller after finally closes the
	 * session.
	 */
	public boolean updateUserDefinition(Integer userId, String name, Integer roleId)
	{
	    if(!hibernateConfigured)
	        return false;
		try
		{
			UserDAO userDAO = WorkflowDAOFactory.getInstance().getUserDAO();
			Transaction trans = userDAO.beginTransaction();
			User user = userDAO.queryUserById(userId);
			user.setUserid(userId);
			user.setName(name);
			Role role = WorkflowDAOFactory.getInstance().getRoleDAO().getRoleById(roleId);
			user.setRole(role);
		
			if (!userDAO.updateUser(user))
			{
				trans.rollback();
				HibernateUtil.close();
				return false;
			}
			trans.commit();
		}
		finally
		{
			HibernateUtil.close();
		}
		return true;
	}
	
	/**
	 * Deletes a user given only its id; no transaction is begun here, and the session is closed in
	 * finally.
	 */
	public boolean removeUserDefinition(Integer id)
	{
	    if(!hibernateConfigured)
	        return false;
		try
		{
			UserDAO pDao = WorkflowDAOFactory.getInstance().getUserDAO();
			User user = new User();
			user.setUserid(id);
		
			if (!pDao.deleteUser(user))
				return false;
		}
		finally
		{
			HibernateUtil.close();
		}
		return true;
	}
	
	public boolean isConfigured()
	{
		return configured;
	}
	
	/**
	 * Reports whether configure has already stored its roles, users and groups. False when
	 * Hibernate is not configured or the query throws, and either case makes configure import
	 * again.
	 */
	public boolean isPersistensed()
	{
	    if(!hibernateConfigured)
	        return false;
	    try
	    {
	        return WorkflowDAOFactory.getInstance().getPersistensedDAO().IfPersistensed();		        
		} catch (Exception e)
		{
		    e.printStackTrace();
		}
		return false;
	}
	
	public boolean isHibernateConfigured()
	{
		return hibernateConfigured;
	}
	
	/**
	 * Clears stored data through ClearDAO in one transaction and sets configured to false before
	 * committing, so createWorkflow and getWorkflow throw NotConfiguredException until configure
	 * succeeds again. A failed clear rolls back and leaves configured unchanged.
	 */
	public boolean clearPersistInfo()
	{
	    if(!hibernateConfigured)
	        return false;
		try
		{
			ClearDAO clearDAO = WorkflowDAOFactory.getInstance().getClearDAO();
			Transaction trans = clearDAO.beginTransaction();
			if (!clearDAO.clearAllData())
			{
				trans.rollback();
				HibernateUtil.close();
				return false;
			}
			this.configured = false;
			trans.commit();
		}
		finally
		{
			HibernateUtil.close();
		}
		return true;
	}
}
