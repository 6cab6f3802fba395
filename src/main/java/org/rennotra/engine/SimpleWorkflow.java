/*
 * Runs one instance of a workflow model against stored activity rows. The actions are listing the
 * start activities a user may begin, opening the instance, stepping into activities, abandoning or
 * submitting them, and choosing next statuses. Each state-changing call works on a JDBC connection
 * taken from a DAO and loads the stored activity row. It writes the change, mirrors it on the
 * in-memory Activity, then commits, and it rolls back when a check or update fails. The opened
 * flag orders the calls: getBeginActivityIds and open work only while it is false, and the
 * activity actions work only once it is true. Activities that claim a user through another
 * activity are resolved by following activity references until one holds a user id.
 */
package org.rennotra.engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import org.hibernate.Transaction;
import org.rennotra.hibernate.dao.ActivityDAO;
import org.rennotra.hibernate.dao.NextStatusDAO;
import org.rennotra.hibernate.dao.RoleDAO;
import org.rennotra.hibernate.dao.WorkflowDAOFactory;
import org.rennotra.hibernate.mapping.Group;
import org.rennotra.hibernate.mapping.Nextstatus;
import org.rennotra.hibernate.mapping.Role;
import org.rennotra.hibernate.mapping.Status;
import org.rennotra.hibernate.session.HibernateUtil;
import org.rennotra.model.Activity;
import org.rennotra.model.AppDataItem;
import org.rennotra.model.Route;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

/**
 * Each state-changing method writes the stored activity row first and changes the in-memory
 * Activity only after that update reports success.
 */
public class SimpleWorkflow {

	public static final char ACCESS_ID_TYPE_ROLEID = 'r';
	public static final char ACCESS_ID_TYPE_GROUPID = 'g';
	
	/**
	 * Values for stepIntoActivity's type argument. 'u' means referenceId is a user id, stored with
	 * reference type 0. 'a' means it is the id of another activity whose user is taken over,
	 * stored with reference type 1.
	 */
	public static final char STEPINTO_ID_TYPE_USERID = 'u';
	public static final char STEPINTO_ID_USERREF_ACTIVITYID = 'a';
	
	/**
	 * Private copy of the model given to the constructor; its activity map is read and changed by
	 * every action below.
	 */
	private Workflow workflow = null;
	/**
	 * Gate for the call order: false until open succeeds or a loaded head activity already has a
	 * user reference.
	 */
	private boolean opened = false;
	
	/**
	 * opened is derived from the argument's head activities. If any head already carries a user
	 * reference, the instance counts as started, so getBeginActivityIds and open will refuse it.
	 */
	public SimpleWorkflow(Workflow workflow){
		//build a new one so that the referencing var won't change 
		this.workflow = new Workflow(workflow);

		Iterator<Activity> it = workflow.getActivities().values().iterator();
		while(it.hasNext()){
			Activity a = it.next();
			if(a.isHead() && a.getUserRef()!=null)
				opened = true;
		}
	}

	public void importAppData(AppDataItem[] appDataItems){
	}
	
	/**
	 * Returns the ids of head activities the user may start, as an empty array when none qualify.
	 * It throws if the instance is already open.
	 */
	public Integer[] getBeginActivityIds(Integer userid, Integer roleid, Integer tenantid) throws WorkflowAlreadyOpenException, SQLException{	
		if(opened)
			throw new WorkflowAlreadyOpenException(workflow.getName());
		
		List<Activity> beginActivityList = new ArrayList<Activity>(workflow.getActivities().values());
		
		// Removals are gathered first and applied after the loop, because removing from a list
		// inside its for-each loop throws ConcurrentModificationException.
		List<Activity> removalList = new ArrayList<Activity>();
		for(Activity a : beginActivityList){
			if(!a.isHead())
				removalList.add(a);
		}
		
		beginActivityList.removeAll(removalList);
		// The same removal list is reused for the permission pass below, so it must be empty here.
		removalList.clear();
		
		//get the group referencing the user
		RoleDAO roleDAO = WorkflowDAOFactory.getInstance().getRoleDAO();
		Connection conn = roleDAO.getConnection();
		try{
			// Role and groups are read on the same connection, which is committed before the
			// return and always closed in the finally block.
			Role r = roleDAO.getRoleByUserId(userid, roleid, tenantid, conn);

			List<Group> activeGrouplist = WorkflowDAOFactory.getInstance().getUserGroupRefDAO().getGroupByUserId(userid, tenantid, conn);
			
			//filter out activityies
			for(Activity a : beginActivityList){
				// The role is taken from the stored user-role lookup, not from roleid directly; if
				// that lookup returns null only the groups are checked.
				if(r==null || !a.getRoles().containsKey(r.getRoleid())){
					// Example: an activity allows role 3 and group 7, and the user's role is 5
					// with groups {7}. The role test misses, group 7 is found, and the activity
					// stays.
					boolean found = false;
					for(Group g : activeGrouplist){
						if(a.getGroups().containsKey(g.getGroupid())){
							found = true;
							break;
						}
					}
					
					if(!found)
						removalList.add(a);
				}
			}
			
			beginActivityList.removeAll(removalList);
			
			
			// The array is sized only after both removal passes, so it holds exactly the surviving
			// ids in list order.
			Integer[] beginActivityIds = new Integer[beginActivityList.size()];
			
			int i = 0;
			for(Activity a : beginActivityList){
				beginActivityIds[i++] = a.getId();
			}
			
			conn.commit();
			
			return beginActivityIds;
		}finally{
			roleDAO.closeConnection(conn);
		}
		
	}

	/**
	 * opened is set before the step, because stepIntoActivity refuses to run on an instance that
	 * is not open. Checked exceptions are printed, not rethrown, and the finally block turns
	 * opened back to false when the step did not return true. Callers learn the outcome only
	 * through isOpen().
	 */
	public void open(Integer userid, Integer beginActivityId, Integer roleid, Integer tenantid) throws WorkflowAlreadyOpenException{
		if(opened)
			throw new WorkflowAlreadyOpenException(workflow.getName());
		
		opened = true;
		
		boolean stepResult = false;
		
		try{
			stepResult = stepIntoActivity(userid, STEPINTO_ID_TYPE_USERID, beginActivityId, roleid, tenantid);
		}catch(WorkflowNotOpenedException e){
			e.printStackTrace();
		}catch(NoSuchIDException e){
			e.printStackTrace();
		}catch(SimpleWorkflowException e){
			e.printStackTrace();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(stepResult == false)
				opened = false;
		}
	}
	
	//clear the passed state of every activity reachable from the given one
	private void resetSubsequentActivities(Integer activityId, ActivityDAO actDAO, Integer tenantid, Connection conn){
		Vector<Integer> routeTargetIds = new Vector<Integer>();
		Vector<Integer> activityTargetIds = new Vector<Integer>();
		
		// activityId must be a key of the activity map; an unknown id makes get return null and
		// the call fails.
		Iterator<Transition> it = workflow.getActivities().get(activityId).getTransitions().iterator();
		while(it.hasNext()){
			Transition t = it.next();
			// Transition targets of 'a' name activities and 'r' name routes; any other target kind
			// is ignored.
			if(t.getTarget()=='a')
				activityTargetIds.add(t.getTargetId());
			else if(t.getTarget()=='r')
				routeTargetIds.add(t.getTargetId());
		}
		
		collectTargetIds(routeTargetIds, activityTargetIds);
		
		Iterator<Integer> it2 = activityTargetIds.iterator();
		while(it2.hasNext()){
			Activity a = workflow.getActivities().get(it2.next());
			actDAO.clearIsPassed(a.getId(), workflow.getId(), tenantid, conn);
			a.setUserRef(null);
			a.setUserRefType(false);
			a.setIsPassed(false);
		}
	}
	
	/**
	 * Same expansion as resetSubsequentActivities without changing anything. An activity reached
	 * by several paths appears once per path, so callers may see duplicate ids.
	 */
	private Vector<Integer> collectReachableActivityIds(Integer activityId){
		Vector<Integer> routeTargetIds = new Vector<Integer>();
		Vector<Integer> activityTargetIds = new Vector<Integer>();
		
		Activity a = workflow.getActivities().get(activityId);
		
		Iterator<Transition> it = a.getTransitions().iterator();
		while(it.hasNext()){
			Transition t = it.next();
			if(t.getTarget()=='a')
				activityTargetIds.add(t.getTargetId());
			else if(t.getTarget()=='r')
				routeTargetIds.add(t.getTargetId());
		}

		collectTargetIds(routeTargetIds, activityTargetIds);
		
		return activityTargetIds;
	}
	
	/**
	 * Appends to activityTargetIds in place and recurses for routes that lead to further routes.
	 * Example: route 4 leads to activity 9 and route 6, and route 6 leads to activity 11.
	 * Processing {4} adds 9, recurses with {6}, and adds 11.
	 */
	private void collectTargetIds(Vector<Integer> routeTargetIds, Vector<Integer> activityTargetIds){
		Vector<Integer> rtids = new Vector<Integer>();
		
		// Base case of the recursion: no routes left to expand.
		if(routeTargetIds.size()==0)
			return;
		
		Iterator<Integer> it = routeTargetIds.iterator();
		while(it.hasNext()){
			// Every route id must exist in the route map; a missing one makes targetRoute null and
			// the call fails.
			Route targetRoute = workflow.getRoutes().get(it.next());
			Iterator<Transition> tit = targetRoute.getTransitions().iterator();
			while(tit.hasNext()){
				Transition t = tit.next();
				if(t.getTarget()=='a')
					activityTargetIds.add(t.getTargetId());
				else if(t.getTarget()=='r')
					rtids.add(t.getTargetId());
			}
			
			collectTargetIds(rtids, activityTargetIds);
		}
	}
	
	/**
	 * Returns the ids reachable from activityId that the user may step into now. To qualify, an
	 * activity must be neither passed nor claimed, and every previous activity must be passed or
	 * be a route whose condition holds. The user must also match it by roleid or by group.
	 */
	public Integer[] getAccessableActivityIds(Integer userid, Integer roleid, Integer activityId, Integer tenantid) throws WorkflowNotOpenedException, SQLException{
		if(!opened)
			throw new WorkflowNotOpenedException(workflow.getName());
		
		List<Activity> activityList = new ArrayList<Activity>();
		
		//collect out all next activities
		Vector<Integer> targetIds = collectReachableActivityIds(activityId);
		Iterator<Integer> it = targetIds.iterator();
		while(it.hasNext()){
			Activity a = workflow.getActivities().get(it.next());
			activityList.add(a);
		}
		
		List<Activity> removalList = new ArrayList<Activity>();
		
		//remove out activies that have been already stepped into
		for(Activity a : activityList){
			if(a.getIsPassed())
				removalList.add(a);
			else if(a.getUserRef()!=null)
				removalList.add(a);
		}
		
		activityList.removeAll(removalList);
		removalList.clear();
		
		//remove out activies that has been 'locked by the ahead ones'
		for(Activity a : activityList){
			List<Activity> prevActivityList = new ArrayList<Activity>(a.getPriviousActivities().values());
			boolean prerequisitesMet = true;
			// An activity with no previous activities is never offered here. This can happen after
			// setNextStatus has removed its only predecessor.
			if(prevActivityList.size()==0)
				prerequisitesMet = false;
			
			for(Activity pa : prevActivityList){
				// Routes sit among previous activities; for them the route condition counts
				// instead of a passed flag.
				if(pa instanceof Route){
					if(!((Route)pa).evaluateCondition())
						prerequisitesMet = false;
				}else if(!pa.getIsPassed())
					prerequisitesMet = false;
			}
			
			if(!prerequisitesMet)
				removalList.add(a);
			
		}
		
		activityList.removeAll(removalList);
		removalList.clear();
		
		//get the group referencing the user
		RoleDAO roleDAO = WorkflowDAOFactory.getInstance().getRoleDAO();
		Connection conn = roleDAO.getConnection();
		try{
			List<Group> activeGrouplist = WorkflowDAOFactory.getInstance().getUserGroupRefDAO().getGroupByUserId(userid, tenantid, conn);
			
			//filter out activityies
			for(Activity a : activityList){
				// An activity whose role map is null is dropped outright, even if one of its
				// groups would match.
				if(a.getRoles()!=null){
					// Unlike getBeginActivityIds, the roleid argument is matched as given, without
					// a stored lookup.
					if(!a.getRoles().containsKey(roleid)){
						boolean found = false;
						for(Group g : activeGrouplist){
							if(a.getGroups().containsKey(g.getGroupid())){
								found = true;
								break;
							}
						}
						
						if(!found)
							removalList.add(a);
					}
				}else
					removalList.add(a);
			}
			
			activityList.removeAll(removalList);
			
			Integer[] activityIds = new Integer[activityList.size()];
			
			int i = 0;
			for(Activity a : activityList){
				activityIds[i++] = a.getId();
			}
			
			conn.commit();
			
			return activityIds;
		}finally{
			roleDAO.closeConnection(conn);
		}
	}
	
	/**
	 * Claims targetActivity for a user or for another activity's user. It returns false for an
	 * unknown type or a failed row update and throws for every other refusal. The resolved user
	 * must match by roleid or group, and every previous activity must be satisfied, before the row
	 * is written.
	 */
	public boolean stepIntoActivity(Integer referenceId, char type, Integer targetActivityId, Integer roleid, Integer tenantid) throws WorkflowNotOpenedException, NoSuchIDException, SimpleWorkflowException, SQLException{
		if(!opened)
			throw new WorkflowNotOpenedException(workflow.getName());
		
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		if(targetActivity==null)
			throw new NoSuchIDException("activity");
		
		//quick check
		if(targetActivity.getUserRef()!=null)
			throw new SimpleWorkflowException("somebody has already stepped into activity "+targetActivity.getName()+".");
			
		RoleDAO roleDAO = WorkflowDAOFactory.getInstance().getRoleDAO();
		Connection conn = roleDAO.getConnection();
		try{

			Integer userRef = null;
			switch(type){
			case STEPINTO_ID_TYPE_USERID:
				userRef = referenceId;
				break;
			case STEPINTO_ID_USERREF_ACTIVITYID:
				Activity ra = workflow.getActivities().get(referenceId);
				if(ra==null)
					throw new NoSuchIDException("activity");
				
				// A chain of activity-typed references is followed until an activity holding a
				// user id directly; a missing link or a missing user in the chain is refused,
				// and a cycle never ends.
				while(ra.getUserRefType()){
					Integer rid1 = ra.getUserRef();
					ra = workflow.getActivities().get(rid1);
					if(ra==null)
						throw new NoSuchIDException("activity");
				}
				userRef = ra.getUserRef();
				if(userRef==null)
					throw new SimpleWorkflowException("nobody has already stepped into activity "+ra.getName()+".");
				break;
			// An unknown type returns false; the finally block still closes the connection opened
			// above.
			default:
				return false;
			}
			
			//validation for user reference
			List<Group> userGroupList = WorkflowDAOFactory.getInstance().getUserGroupRefDAO().getGroupByUserId(userRef, tenantid, conn);
			
			//check out if the role and group info has match the targetActivity
			boolean validUser = false;
			// roleid is matched as given; null skips straight to the group test.
			if(roleid!=null){
				if(targetActivity.getRoles().containsKey(roleid)){
					validUser = true;
				}
			}
			
			if(!validUser){
				for(Group g : userGroupList){
					if(targetActivity.getGroups().containsKey(g.getGroupid())){
						validUser = true;
						break;
					}
				}
			}
			
			// Rolling back before throwing keeps nothing of this call on the connection.
			if(!validUser){
				conn.rollback();
				roleDAO.closeConnection(conn);
				throw new SimpleWorkflowException("The user who attempt to step into activity "+targetActivity.getName()+" is invalid.");
			}

			//check prerequisite
			Map<Integer, Activity> previousActivityMap = targetActivity.getPriviousActivities();
			Collection<Activity> previousActivities = previousActivityMap.values();
			Iterator<Activity> it = previousActivities.iterator();
			int satisfiedConditionCount = 0;
			while(it.hasNext()){
				Activity pa = it.next();
				if(pa instanceof Route){
					if(((Route)pa).evaluateCondition())
						satisfiedConditionCount++;
				}else if(pa.getIsPassed())
					satisfiedConditionCount++;
			}
			
			// Every previous activity must count. Example: a route whose condition is true and an
			// activity not yet passed give 1 of 2, so the step is refused. An empty previous map
			// gives 0 of 0 and passes, unlike in getAccessableActivityIds.
			if(satisfiedConditionCount!=previousActivityMap.size()){
				conn.rollback();
				roleDAO.closeConnection(conn);
				throw new SimpleWorkflowException("The condition to step into activity "+targetActivity.getName()+" is not satisfied.");
			}
				
			//start to persistence info in table
			ActivityDAO actDAO = WorkflowDAOFactory.getInstance().getActivityDAO();
			
			// The stored row is found by the in-workflow id plus the workflow id within the
			// tenant.
			org.rennotra.hibernate.mapping.Activity activity = actDAO.getActivityByIdAndWorkflowId(targetActivity.getId(), workflow.getId(), tenantid, conn);
			if(activity==null){
				conn.rollback();
				roleDAO.closeConnection(conn);
				throw new SimpleWorkflowException("There are no persistenced info of activity "+targetActivity.getName()+".");
			}
			
			// The raw referenceId is stored, not the resolved user. An activity-typed claim
			// therefore keeps pointing at the other activity and is resolved again on each later
			// check.
			activity.setUserref(referenceId);
			switch(type){
			case STEPINTO_ID_TYPE_USERID:
				activity.setUserreftype(Byte.valueOf("0"));
				break;
			case STEPINTO_ID_USERREF_ACTIVITYID:
				activity.setUserreftype(Byte.valueOf("1"));
				break;
			default:
				break;
			}
			
			boolean updateResult = 	actDAO.updateActivity(activity, tenantid, conn);
			if(!updateResult){
				conn.rollback();
				roleDAO.closeConnection(conn);
				return false;
			}
			
			// The in-memory type flag mirrors the stored byte: false for 0 (user id), true for 1
			// (activity id).
			switch(type){
			case STEPINTO_ID_TYPE_USERID:
				targetActivity.setUserRefType(false);
				break;
			case STEPINTO_ID_USERREF_ACTIVITYID:
				targetActivity.setUserRefType(true);
				break;
			default:
				break;
			}
			// Memory changes only after the update returned true, just before the commit.
			targetActivity.setUserRef(referenceId);
			conn.commit();
		}finally{
			roleDAO.closeConnection(conn);
		}
		
		return true;
	}
	
	/**
	 * Returns ids of not-passed activities claimed by any of userIds, directly or through chains
	 * of activity references. It uses a Hibernate transaction rather than the JDBC connections of
	 * the other actions and does not check opened. The results are the mapping's activityid
	 * values, while the reference seeds use its id values.
	 */
	public Integer[] getSteppedIntoActivityIdsByUserref(Integer[] userIds, Integer tenantId){
		try{
			ActivityDAO actDAO = WorkflowDAOFactory.getInstance().getActivityDAO();
			Transaction tx = actDAO.beginTransaction();
			
			//firtstly, find any activity that referenced by user
			List<org.rennotra.hibernate.mapping.Activity> activitiesReferencedByUser = actDAO.getNotPassedActivityByRefUser(userIds,
					workflow.getId());
			// The first round looks for passed activities that one of the given users stepped into;
			// their in-workflow ids, which activity-typed references hold, seed the nested search.
			List<org.rennotra.hibernate.mapping.Activity> passedList = actDAO.getPassedActivityByRefUser(userIds, workflow.getId());
			
			Integer[] arefIds = new Integer[passedList.size()];
			int i = 0;
			Iterator<org.rennotra.hibernate.mapping.Activity> it = passedList.iterator();
			while(it.hasNext()){
				org.rennotra.hibernate.mapping.Activity a  = it.next();
				arefIds[i++] = a.getId();
			}
			
			//then start to find out nested activities
			while(true){
				activitiesReferencedByUser.addAll(actDAO.getNotPassedActivityByRefActivity(arefIds, workflow.getId(), tenantId));
				
				passedList = actDAO.getPassedActivityByRefActivity(arefIds, workflow.getId());
				if(passedList.size()==0)
					break;
				
				arefIds = new Integer[passedList.size()];
				i = 0;
				it = passedList.iterator();
				while(it.hasNext()){
					org.rennotra.hibernate.mapping.Activity a = it.next();
					arefIds[i++] = a.getId();
				}
			}
			
			
			// Sized after all rounds, so it covers direct and nested matches in the order they
			// were added.
			Integer[] activityIds = new Integer[activitiesReferencedByUser.size()];

			i = 0;
			it = activitiesReferencedByUser.iterator();
			while(it.hasNext()){
				org.rennotra.hibernate.mapping.Activity a = it.next();
				activityIds[i++] = a.getActivityid();
			}
			
			tx.commit();
			
			return activityIds;
		}finally{
			HibernateUtil.close();
		}
	}

	/**
	 * Withdraws a claim on an activity that is not yet passed. Only the user the claim resolves to
	 * may do this. Only the user reference is cleared; the stored and in-memory reference type are
	 * left as they were.
	 */
	public boolean abandonActivity(Integer userid, Integer targetActivityId, Integer tenantid) throws WorkflowNotOpenedException, NoSuchIDException, SimpleWorkflowException, SQLException{
		if(!opened)
			throw new WorkflowNotOpenedException(workflow.getName());
		
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		
		if(targetActivity==null)
			throw new NoSuchIDException("activity");
		
		//quick check
		if(targetActivity.getUserRef()==null)
			throw new SimpleWorkflowException("nobody has already stepped into activity "+targetActivity.getName()+".");

		Integer rid = null;
		// The reference chain is followed as in stepIntoActivity, but a missing user at its end is
		// not refused here; the comparison below then decides.
		if(targetActivity.getUserRefType()){
			Activity ra = workflow.getActivities().get(targetActivity.getUserRef());
			if(ra==null)
				throw new NoSuchIDException("activity");
			while(ra.getUserRefType()){
				Integer rid1 = ra.getUserRef();
				ra = workflow.getActivities().get(rid1);
				if(ra==null)
					throw new NoSuchIDException("activity");
			}
			rid = ra.getUserRef();
			if(rid==null)
				rid = ra.getUserRef();
		}else
			rid = targetActivity.getUserRef();
		
		// Objects.equals compares boxed ids by value and does not throw when either side is null.
		if(!Objects.equals(userid, rid))
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+targetActivity.getName()+".");
		
		// The passed check comes after the owner check, so a stranger gets the owner error even
		// for a passed activity.
		if(targetActivity.getIsPassed())
			throw new SimpleWorkflowException("The target Activity "+targetActivity.getName()+" has already passed.");
		
		ActivityDAO actDAO = WorkflowDAOFactory.getInstance().getActivityDAO();
		Connection conn = actDAO.getConnection();
		
		try{
			org.rennotra.hibernate.mapping.Activity activity = actDAO.getActivityByIdAndWorkflowId(targetActivity.getId(), workflow.getId(), tenantid, conn);
			if(activity==null){
				conn.rollback();
				actDAO.closeConnection(conn);
				throw new SimpleWorkflowException("There are no persistenced info of activity "+targetActivity.getName()+".");
			}
			
			activity.setUserref(null);
			
			boolean updateResult = 	actDAO.updateActivity(activity, tenantid, conn);
			if(!updateResult){
				conn.rollback();
				actDAO.closeConnection(conn);

				return false;
			}
			
			targetActivity.setUserRef(null);
			conn.commit();
		}finally{
			actDAO.closeConnection(conn);
		}
		
		return true;
	}
	
	/**
	 * Marks a claimed activity as passed for the user the claim resolves to, then resets the
	 * activities that follow it. Unlike abandonActivity, an activity that is already passed is not
	 * refused.
	 */
	public boolean submitActivity(Integer userid, Integer targetActivityId, Integer tenantid) throws SimpleWorkflowException, NoSuchIDException, WorkflowNotOpenedException, SQLException{
		if(!opened)
			throw new WorkflowNotOpenedException(workflow.getName());
		
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		
		if(targetActivity==null)
			throw new NoSuchIDException("activity");
		
		//quick check
		if(targetActivity.getUserRef()==null)
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+targetActivity.getName()+".");
		
		Integer rid = null;
		if(targetActivity.getUserRefType()){
			Activity ra = workflow.getActivities().get(targetActivity.getUserRef());
			if(ra==null)
				throw new NoSuchIDException("activity");
			
			while(ra.getUserRefType()){
				Integer rid1 = ra.getUserRef();
				ra = workflow.getActivities().get(rid1);
				if(ra==null)
					throw new NoSuchIDException("activity");
			}
			rid = ra.getUserRef();
			if(rid==null)
				rid = ra.getUserRef();
		}else
			rid = targetActivity.getUserRef();
		
		if(!Objects.equals(userid, rid))
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+targetActivity.getName()+".");
		
		ActivityDAO actDAO = WorkflowDAOFactory.getInstance().getActivityDAO();
		Connection conn = actDAO.getConnection();
		
		try{
			org.rennotra.hibernate.mapping.Activity activity = actDAO.getActivityByIdAndWorkflowId(targetActivity.getId(), workflow.getId(), tenantid, conn);
			activity.setIspassed(Byte.valueOf("1"));
			
			boolean updateResult = 	actDAO.updateActivity(activity, tenantid, conn);
			if(!updateResult){
				conn.rollback();
				actDAO.closeConnection(conn);
				
				return false;
			}
			
			targetActivity.setIsPassed(true);

			// Runs on the same connection before the commit. Example: A leads through route R to B
			// and C, so submitting A clears B's and C's stored passed flags and their in-memory
			// claims, and B and C must be stepped into again.
			resetSubsequentActivities(targetActivityId, actDAO, tenantid, conn);
			
			conn.commit();
		}finally{
			actDAO.closeConnection(conn);
		}

		return true;
	}
	
	/**
	 * Replaces the chosen next statuses of a claimed activity, both stored and in memory, and
	 * rewires the previous-activity maps of its direct follower activities to match. Only the user
	 * the claim resolves to may do this.
	 */
	public boolean setNextStatus(Integer userid, Integer targetActivityId, Integer[] statusIds, Integer tenantid) throws SimpleWorkflowException, NoSuchIDException, WorkflowNotOpenedException, SQLException{
		if(!opened)
			throw new WorkflowNotOpenedException(workflow.getName());
		
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		
		if(targetActivity==null)
			throw new NoSuchIDException("activity");
		
		//quich check
		if(targetActivity.getUserRef()==null)
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+targetActivity.getName()+".");
		
		Integer rid = null;
		if(targetActivity.getUserRefType()){
			Activity ra = workflow.getActivities().get(targetActivity.getUserRef());
			if(ra==null)
				throw new NoSuchIDException("activity");
			
			while(ra.getUserRefType()){
				Integer rid1 = ra.getUserRef();
				ra = workflow.getActivities().get(rid1);
				if(ra==null)
					throw new NoSuchIDException("activity");
			}
			rid = ra.getUserRef();
			if(rid==null)
				rid = ra.getUserRef();
		}else
			rid = targetActivity.getUserRef();
		
		if(!Objects.equals(userid, rid))
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+targetActivity.getName()+".");
		
		NextStatusDAO nextStatusDAO = WorkflowDAOFactory.getInstance().getNextStatusDAO();
		Connection conn = nextStatusDAO.getConnection();
		
		try{
			org.rennotra.hibernate.mapping.Activity storedActivity = WorkflowDAOFactory.getInstance().getActivityDAO().getActivityByIdAndWorkflowId(targetActivity.getId(), workflow.getId(), tenantid, conn);
			// Removal and the new rows use the stored row's activityid, not the in-workflow id.
			boolean removeStatusResult = nextStatusDAO.removeNextStatusByActivityId(storedActivity.getActivityid(), tenantid, conn);
			
			if(!removeStatusResult){
				conn.rollback();
				nextStatusDAO.closeConnection(conn);
				
				return false;
			}
			
			Map<Integer, Status> statusMap = WorkflowDAOFactory.getInstance().getStatusDAO().getStatusMapByWorkflowId(workflow.getId(), tenantid, conn);
			
			// An empty statusIds gives an empty array, so the activity ends up with no next
			// statuses.
			Nextstatus[] nls = new Nextstatus[statusIds.length];
			int i = 0;
			for(Integer sid : statusIds){
				Nextstatus ns = new Nextstatus();
				org.rennotra.hibernate.mapping.Activity a = new org.rennotra.hibernate.mapping.Activity();
				a.setActivityid(storedActivity.getActivityid());
				Status s = new Status();
				// Each requested status id must exist for this workflow; an unknown id makes
				// statusMap.get return null and the call fails before anything is added.
				s.setStatusid(statusMap.get(sid).getStatusid());
				ns.setActivity(a);
				ns.setStatus(s);
				
				nls[i++] = ns;
			}
			
			boolean addResult = nextStatusDAO.addNextstatusSet(nls, 20, tenantid, conn);
			if(!addResult){
				conn.rollback();
				nextStatusDAO.closeConnection(conn);
				
				return false;
			}
			
			
			// The in-memory statuses carry only their ids.
			Map<Integer, org.rennotra.model.Status> nextStatusMap = new HashMap<Integer, org.rennotra.model.Status>();
			for(Integer statusId : statusIds){
				org.rennotra.model.Status s = new org.rennotra.model.Status();
				s.setId(statusId);
				nextStatusMap.put(s.getId(), s);
			}
			targetActivity.setNextStatus(nextStatusMap);
			
			// Only transitions to activities are rewired here; route targets are left unchanged.
			// Example: next statuses {2,3}, follower X with status 4, follower Y with status 2. X
			// drops this activity and Y gets it back. If X had no other predecessor,
			// getAccessableActivityIds stops offering it, while stepIntoActivity's 0-of-0 check
			// still lets it through.
			Iterator<Transition> it = targetActivity.getTransitions().iterator();
			while(it.hasNext()){
				Transition nt = it.next();
				if(nt.getTarget()=='a'){
					Activity a = workflow.getActivities().get(nt.getTargetId());
					
					// A following activity whose status is not among the chosen next statuses
					// drops this activity from its previous activities, so its prerequisite check
					// no longer waits on it; one whose status is among them waits on it again.
					if(!targetActivity.getNextStatus().containsKey(a.getStatus().getId()))
						a.getPriviousActivities().remove(targetActivity.getId());
					else
						a.getPriviousActivities().put(targetActivity.getId(), targetActivity);
				}
			}

			conn.commit();
		}finally{
			nextStatusDAO.closeConnection(conn);
		}
		
		return true;
	}
	
	/**
	 * Returns a new Activity built by the copy constructor rather than the map entry itself.
	 */
	public Activity getActivityCopy(Integer activityId){
		return new Activity(workflow.getActivities().get(activityId));
	}
	
	/**
	 * True only when the id maps to a non-null activity.
	 */
	public boolean isActivityExist(Integer id){
		return (workflow.getActivities().get(id)!=null);
	}
	
	public String getWorkflowName(){
		return workflow.getName();
	}
	
	/**
	 * Also false again after an open call whose step did not succeed.
	 */
	public boolean isOpen(){
		return opened;
	}
	
}
