/*
 * Models a route as an Activity subclass that adds an optional Conditions gate; evaluateCondition
 * passes when no conditions are set and otherwise defers to the conditions' own result. The copy
 * constructor duplicates the id, name, previous activities and transitions, copying nested entries
 * recursively, while the Conditions object is carried over as the same reference.
 */
package org.rennotra.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.rennotra.model.condition.Conditions;

public class Route extends Activity {
	
	private Conditions conditions = null;
	
	/**
	 * Starts with an empty previous-activity map, so entries can be added without a null check.
	 */
	public Route(){
		previousActivities = new HashMap();
	}
	
	public Route(Route route){
		this.id = route.id;
		this.name = route.name;
		
		previousActivities = new HashMap();
		if(route.previousActivities!=null)for(Iterator it = route.previousActivities.entrySet().iterator();it.hasNext();){
			Map.Entry en = (Map.Entry)it.next();
			// The Route test must come first because a Route is also an Activity and would
			// otherwise be copied as a plain activity without its conditions.
			if(en.getValue() instanceof Route)previousActivities.put((Integer)en.getKey(),
					new Route((Route)en.getValue()));
			else previousActivities.put((Integer)en.getKey(),
					new Activity((Activity)en.getValue()));
		}
		
		transitions = new HashSet();
		if(route.transitions!=null)for(Iterator it = route.transitions.iterator();it.hasNext();){
			transitions.add(new Transition((Transition)it.next()));
		}
		// Assigned by reference, so the copy and the source evaluate the same Conditions object.
		this.conditions = route.conditions;
	}
	
	/**
	 * The given map is stored as it is, not copied.
	 */
	public Route(Map previousActivities){
		this.previousActivities = previousActivities;
	}
	
	@Override
	public Map getPriviousActivities(){
		return super.getPriviousActivities();
	}
	
	@Override
	public void setPriviousActivities(Map activities){
		super.setPriviousActivities(activities);
	}
	@Override
	public Set getTransitions() {
		return super.getTransitions();
	}
	@Override
	public void setTransitions(Set transitions) {
		super.setTransitions(transitions);
	}
	@Override
	public Integer getId() {
		return super.getId();
	}
	@Override
	public void setId(Integer id) {
		super.setId(id);
	}
	@Override
	public String getName() {
		return super.getName();
	}
	@Override
	public void setName(String name) {
		super.setName(name);
	}
	public Conditions getConditions() {
		return conditions;
	}
	public void setConditions(Conditions conditions) {
		this.conditions = conditions;
	}
	
	public boolean evaluateCondition(){
		// A route with no conditions always evaluates to true.
		if(conditions == null)return true;
		return conditions.evaluate();
	}
}
