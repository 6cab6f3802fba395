/*
 * Lazily creates one shared holder, which in turn lazily creates and caches one WorkflowDeal; both
 * getters are synchronized, so concurrent first calls cannot build two.
 */
package com.lormeria.cbod.holder;

import com.norvono.webteller.appbean.BugSubmitter;
import com.lormeria.cbod.bean.WorkflowDeal;

public class ServiceHolder {
	
	private static ServiceHolder instance = null;
	
	private BugSubmitter appBean = null;
	private WorkflowDeal bean = null;
	
	public static synchronized ServiceHolder getInstance() 
	{
		if (instance == null) {
			instance = new ServiceHolder(); 
		}
		
		return instance; 
	}
	
	public synchronized WorkflowDeal getBean() {
		if(this.bean == null) {
			this.bean = new WorkflowDeal();
		}
		return this.bean;
	}
}
