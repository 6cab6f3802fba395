/*
 * Hands out two import-related objects through one lazily created shared instance. getProcessor
 * builds its BugFileImporter on the first call and reuses it afterwards, while getService builds a
 * new BugAction on every call.
 */
package com.lormeria.cbod.flex.factory;

import com.lormeria.cbod.flex.service.KeyLookupService;
import com.lormeria.cbod.flex.service.ImportService;
import com.lormeria.cbod.flex.requirement.BugAction;
import com.lormeria.cbod.flex.requirement.BugFileImporter;

public class ClientServices {
	
	private static ClientServices instance = null;
	private ImportService service = null;
	private KeyLookupService processor = null;
	
	public static ClientServices getInstance(){
		if(instance == null){
			instance = new ClientServices();
		}
		return instance;
	}
	
	public ImportService getService(){
		// The field is overwritten on each call, so two calls return two separate BugAction
		// objects and callers never share one.
		service = new BugAction();
		return service;
	}
	
	public KeyLookupService getProcessor(){
		if(processor == null){
			processor = new BugFileImporter();
		}
		return processor;
	}
}
