/*
 * Describes one process: its id, name, application data, and maps of statuses, activities and
 * routes keyed by Integer id. The copy constructor rebuilds the status, route and activity maps by
 * calling each element's copy constructor, while the AppData reference is shared between the two
 * instances.
 */
package org.rennotra.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Workflow {
	/**
	 * process id
	 */
	private Integer id;
	
	/**
	 * process name
	 */
	private String name;
	
	/**
	 * application data mapping this process id
	 */
	private AppData appData;
	
	/**
	 * statuses in current workflow
	 */
	private Map statuses;
	
	/**
	 * activities map in this process workflow
	 */
	private Map<Integer, Activity> activities;
	
	/**
	 * routes map in this process/instance
	 */
	private Map<Integer, Route> routes;
	
	/**
	 * Leaves every field null; such an instance cannot be passed to the copy constructor until its
	 * fields are set.
	 */
	public Workflow(){
		id = null;
		name = null;
		appData = null;
		statuses = null;
		activities = null;
		routes = null;
	}
	
	
	public Workflow(Integer id,
					String name,
					AppData appData,
					Map statuses,
					Map activities,
					Map routes){
		this.id = id;
		this.name = name;
		this.appData = appData;
		this.statuses = statuses;
		this.activities = activities;
		this.routes = routes;
	}
	
	public Map<Integer, Activity> getActivities() {
		return activities;
	}
	public void setActivities(Map activities) {
		this.activities = activities;
	}
	public AppData getAppData() {
		return appData;
	}
	public void setAppData(AppData appData) {
		this.appData = appData;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Map getStatuses() {
		return statuses;
	}
	public void setStatuses(Map statuses) {
		this.statuses = statuses;
	}

	/**
	 * The source's id, name, statuses, routes and activities must all be non-null, because each is
	 * dereferenced without a check.
	 */
	public Workflow(Workflow wk){
		this.id = new Integer(wk.id.intValue());
		this.name = new String(wk.name);
		// Assigned by reference, so the copy and the source share one runtime data object.
		this.appData = wk.appData;
		this.statuses = new HashMap();
		for(Iterator it = wk.statuses.entrySet().iterator();it.hasNext();){
			Map.Entry en = (Map.Entry)it.next();
			statuses.put((Integer)en.getKey(),
						 new Status((Status)en.getValue()));
		}
		// Each map is built on its own, so a route copied here and the copy of that route reached
		// through an activity's previous activities are separate objects.
		this.routes = new HashMap();
		for(Iterator it = wk.routes.entrySet().iterator();it.hasNext();){
			Map.Entry en = (Map.Entry) it.next();
			routes.put((Integer)en.getKey(),
					new Route((Route)en.getValue()));
		}
		this.activities = new HashMap();
		// Each activity goes through the Activity copy constructor, which also copies its roles,
		// groups, statuses, transitions and previous activities.
		for(Iterator it = wk.activities.entrySet().iterator();it.hasNext();){
			Map.Entry en = (Map.Entry) it.next();
			activities.put((Integer)en.getKey(),
					new Activity((Activity)en.getValue()));
		}
	}


	/**
	 * @return Returns the routes.
	 */
	public Map<Integer, Route> getRoutes() {
		return routes;
	}


	/**
	 * @param routes The routes to set.
	 */
	public void setRoutes(Map routes) {
		this.routes = routes;
	}
	
}
