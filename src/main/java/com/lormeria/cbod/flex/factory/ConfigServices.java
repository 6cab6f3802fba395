/*
 * Supplies one lazily built UserAction as the JsonActionService: getInstance creates the shared
 * registry on its first call, getConfigStore creates the store on its first call, and both return
 * the stored objects after that.
 */
package com.lormeria.cbod.flex.factory;

import com.lormeria.cbod.flex.service.JsonActionService;
import com.lormeria.cbod.flex.requirement.UserAction;

public class ConfigServices {
	
	private static ConfigServices instance = null;
	private JsonActionService configStore = null;
	
	public static ConfigServices getInstance(){
		if(instance == null){
			instance = new ConfigServices();
		}
		return instance;
	}
	
	public JsonActionService getConfigStore(){
		if(configStore == null){
			configStore = new UserAction();
		}
		return configStore;
	}
}
