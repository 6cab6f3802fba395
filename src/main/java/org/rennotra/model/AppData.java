package org.rennotra.model;

import java.util.HashMap;

/**
 * Per-instance variable store; load, setValue and getValue have empty bodies here, so getValue
 * always returns null.
 */
public class AppData {
	/*
	 * dm(data model) variable to depot Workflow instance's runtime variable data,
	 * key:id,value:value
	 */
	private HashMap values = null;
	
	public void load(String appFile){
		
	}
	
	public void setValue(String id,String value){
		
	}
	
	public String getValue(String id){
		return null;
	}
}
