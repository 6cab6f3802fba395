package org.rennotra.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A numbered group of users, keyed by an Integer id.
 */
public class Group {
	private Integer id;
	private Map users;
	
	public Group(){}
	
	public Group(Integer id,Map users){
		this.id = id;
		this.users = users;
	}
	
	/**
	 * The source's users map must not be null, because it is iterated without a check; each user
	 * is copied.
	 */
	public Group(Group acc){
		this.id = acc.id == null? null:new Integer(acc.id.intValue());
		this.users = new HashMap();
		for(Iterator it = acc.users.entrySet().iterator();it.hasNext();){
			Map.Entry en = (Map.Entry)it.next();
			users.put((Integer)en.getKey(),new User((User)en.getValue()));
		}
	}
	
	/**
	 * @return Returns the id.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param roles The id to set.
	 */
	public void setId(Integer roles) {
		this.id = roles;
	}
	
	/**
	 * @return Returns the users.
	 */
	public Map getUsers() {
		return users;
	}

	/**
	 * @param users The users to set.
	 */
	public void setUsers(Map users) {
		this.users = users;
	}

}
