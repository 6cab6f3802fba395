package org.rennotra.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A workflow step; Route extends it so both kinds can sit together in previousActivities.
 */
public class Activity implements Cloneable {
	/**
	 * Values for userRefType: false means userRef names a user directly, true means it points to
	 * the user of another activity.
	 */
	public final static boolean ID_TYPE_USERID = false;
	public final static boolean ID_TYPE_USERREF_ACTIVITYID = true;
	 
	/**
	 * the "normal" activity unique id in process instance level(just one
	 * one-process-instance)
	 */
	protected Integer id;
	
	/**
	 * the "normal" activity's name in process level(one class one process)
	 */
	protected String name;
	
	private boolean head;
	
	/**
	 * to determine is all the in-previous-activities are all past. if having just one+
	 * not-past-activities, isPassed is false.
	 */
	private Boolean isPassed;
	
	/**
	 * hashmap of all the roles, key=id,value=Role
	 */
	private Map roles;
	
	private Map groups;

	private Status status;
	//next activity-step suppose status
	private Map nextStatus;
	
	private Integer userRef;
	
	/**
	 * if userRefType is <code>Activity.ID_TYPE_USERREF_ACTIVITYID</code>, which means 
	 * assign the doing activity-step to a userId, which is most same as that assigned by
	 * activityId in the same Workflow instance, this userRef type should be use highly.
	 * <br>if the UserRefType is <code>Activity.ID_TYPE_USERID</code>, which means
	 * assigning the activity step to a predefined userId.
	 */
	private boolean userRefType;
	
	/**
	 * the out side routes
	 */
	protected Set transitions;
	
	/**
	 * key:ids of Activities, or the Routes themselves, values:Activities or Routes
	 */
	protected Map previousActivities = new HashMap();
	
	public Activity() {
		
	}
	
	/**
	 * Stores the given maps and set as they are, so the caller's collections stay shared with this
	 * activity; the accesses argument becomes groups.
	 */
	public Activity(Integer id,
					String name,
					Boolean isPassed,
					Map roles,
					Map accesses,
					Status status,
					Map nextStatus,
					Integer userRef,
					boolean userRefType,
					Set transitions){
		this.id = id;
		this.name = name;
		this.isPassed = isPassed;
		this.roles = roles;
		this.groups = accesses;
		this.status = status;
		this.nextStatus = nextStatus;
		this.userRef = userRef;
		this.userRefType = userRefType;
		this.transitions = transitions;
	}
	
	/**
	 * perform some initializations
	 *
	 */
	public void init(){}
	
	/**
	 * perform the pre-Activity's mechanism
	 * @param groupClass anonymous generation group class
	 */
	public void perform(Class groupClass){}
	
	/**
	 * step into next activity or Route.
	 * @param assignTo assign this activity step to assignTo
	 * @param performerRole assign this activity step to performerRole
	 * @return whether the step succeeded
	 */
	public boolean stepInto(String assignTo,char performerRole){
		return false;
	}
	
	/**
	 * performer completes this activity and submits it into the next activity/route.
	 * @return whether the submit succeeded
	 */
	public boolean submit(){
		return false;
	}
	
	public Set getActivitiesByNextStatuses(){
		return null;
	}
	
	public boolean isAccessed(){
		return false;
	}
	
	/**
	 * e.g. : judge route1 is linked to this activity
	 * @param routeName
	 * @return
	 */
	public boolean isLinkedByTransition(String routeName){
		return false;
	}
	
	public boolean isNextActivityAllPassed(){
		return false;
	}
	
	public Route getRounteBetweenActivities(String routeName){
		return null;
	}
	
	public void addAttachment(String attachment){}
	
	/**
	 * @return Returns the groups.
	 */
	public Map getGroups() {
		return groups;
	}
	/**
	 * @param accesses The groups to set.
	 */
	public void setGroups(Map accesses) {
		this.groups = accesses;
	}
	
	/**
	 * @return Returns the id.
	 */
	public Integer getId() {
		return id;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * @return Returns the isPassed flag.
	 */
	public Boolean getIsPassed() {
		return isPassed;
	}
	/**
	 * @param isPassed The isPassed flag to set.
	 */
	public void setIsPassed(Boolean isPassed) {
		this.isPassed = isPassed;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the NextStatus.
	 */
	public Map getNextStatus() {
		return nextStatus;
	}
	/**
	 * @param nextStatus The nextStatus to set.
	 */
	public void setNextStatus(Map nextStatus) {
		this.nextStatus = nextStatus;
	}
	/**
	 * @return Returns the roles.
	 */
	public Map getRoles() {
		return roles;
	}
	/**
	 * @param roles The roles to set.
	 */
	public void setRoles(Map roles) {
		this.roles = roles;
	}
	
	/**
	 * @return Returns the status.
	 */
	public Status getStatus() {
		return status;
	}
	/**
	 * @param status The status to set.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}
	/**
	 * @return Returns the transitions.
	 */
	public Set<Transition> getTransitions() {
		return transitions;
	}
	/**
	 * @param transitions The transitions to set.
	 */
	public void setTransitions(Set transitions) {
		this.transitions = transitions;
	}
	/**
	 * @return Returns the userRef.
	 */
	public Integer getUserRef() {
		return userRef;
	}
	/**
	 * @param userRef The userRef to set.
	 */
	public void setUserRef(Integer userRef) {
		this.userRef = userRef;
	}
	/**
	 * Copy constructor: builds new maps and sets and copies each element, so changes to the copy's
	 * collections do not reach the source.
	 */
	public Activity(Activity ac){
		this.id = ac.id == null? null:new Integer(ac.id.intValue());
		this.name = ac.name == null?null:new String(ac.name);
		this.head = ac.head;
		this.isPassed =ac.isPassed == null?null:new Boolean(ac.isPassed.booleanValue()) ;
		// A null source collection becomes an empty one in the copy, never null.
		this.roles = new HashMap();
		if(ac.roles!=null)for(Iterator it = ac.roles.entrySet().iterator();it.hasNext();){
			Map.Entry en = (Map.Entry)it.next();
			// Keys are cast to Integer, so a map with keys of any other type fails here with
			// ClassCastException.
			roles.put(((Integer)en.getKey()),new Role((Role)en.getValue()));
		}
		this.groups = new HashMap();
		if(ac.groups!=null)for(Iterator it = ac.groups.entrySet().iterator();it.hasNext();){
			Map.Entry en = (Map.Entry)it.next();
			groups.put(((Integer)en.getKey()),new Group((Group)en.getValue()));
		}
		this.status = ac.status==null?null:new Status(ac.status);
		this.nextStatus = new HashMap();
		if(ac.nextStatus!=null)for(Iterator it = ac.nextStatus.entrySet().iterator();it.hasNext();){
			Map.Entry en = (Map.Entry)it.next();
			nextStatus.put(((Integer)en.getKey()),new Status((Status)en.getValue()));
		}
		this.userRef = ac.userRef==null?null:new Integer(ac.userRef.intValue());
		this.userRefType = ac.userRefType;
		this.transitions = new HashSet();
		if(ac.transitions!=null)for(Iterator it = ac.transitions.iterator();it.hasNext();){
			transitions.add(new Transition((Transition)it.next()));
		}
		this.previousActivities = new HashMap();
		// Entries are copied recursively; a cycle among previous activities would recurse without
		// end.
		if(ac.previousActivities!=null)for(Iterator it = ac.previousActivities.entrySet().iterator();it.hasNext();){
			Map.Entry en = (Map.Entry)it.next();
			// Route must be checked first because a Route is also an Activity; otherwise a route
			// would be copied as a plain activity and lose its conditions.
			// A route entry is keyed by the route object itself (see Engine.configure), so its key
			// is kept as it is.
			if(en.getValue() instanceof Route)previousActivities.put(en.getKey(),
					new Route((Route)en.getValue()));
			else previousActivities.put((Integer)en.getKey(),
					new Activity((Activity)en.getValue()));
		}
	}

	public boolean getUserRefType() {
		return userRefType;
	}

	public void setUserRefType(boolean userRefType) {
		this.userRefType = userRefType;
	}
	public boolean isHead() {
		return head;
	}

	public void setHead(boolean head) {
		this.head = head;
	}

	/**
	 * The method name is spelled this way, and Route overrides it with the same spelling.
	 */
	public Map getPriviousActivities() {
		return previousActivities;
	}

	public void setPriviousActivities(Map previousActivities) {
		this.previousActivities = previousActivities;
	}
}
