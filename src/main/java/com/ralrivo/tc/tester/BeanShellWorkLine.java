/*
 * Runs test scripts through an embedded BeanShell interpreter, with one interpreter per work line.
 * The constructor sources the script and calls its prepareRunEnv(). Each executeCase copies the
 * task's data items into an ordered map, hands the map to the script's runTask, and keeps that
 * same map as the result properties. The running flag and startTime feed getIdleInMillis, so idle
 * time is counted from the end of the last task.
 */
package com.ralrivo.tc.tester;

import bsh.Interpreter;

import java.util.LinkedHashMap;
import java.util.Map;

public class BeanShellWorkLine extends WorkLineSkeleton {
	private int			priority		= 0;
	private String 		name		="";
	private String 		description	="";
	private long 		startTime 	= System.currentTimeMillis();
	private boolean		running 	= false;
	private  int 		state		= 0;
	public static int	STATE_IDLE 	= 0;
	public static int	STATE_RUNNING 	= 1;
	public static int	STATE_FINISHED 	= 2;	
	private String workLineName = null;	
	private final Object lock = new Object();
	private int 	maxRetries = 3;
	private Map<String,String> results;
	private Interpreter interpreter;
	/**
	 * The given name gets a "workLine:" prefix and is what getName returns. A failure in source or
	 * prepareRunEnv is only printed, so the object is still built but the script's functions may
	 * be missing.
	 */
	public BeanShellWorkLine(String lineName, String script){
		workLineName = "workLine:"+ lineName;
		interpreter = new Interpreter();

		//eval script
		try {
			interpreter.source(script);
			interpreter.eval("prepareRunEnv()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setUser(String userName,String userDesp){
		// If either argument is null, the state is reset to 0 (STATE_IDLE), but the null values
		// are still stored.
		if(userName==null||userDesp==null){
			this.setState(0);
		}
		name = userName;
		description = userDesp;
	}
	
	public String getRole(){
		return name;
	}

	public String getUser(){
		return description;
	}


	/**
	 * Synchronized, so only one task at a time uses this interpreter. The method returns 3 if the
	 * script call throws; otherwise it returns the Integer that runTask gives back. propertyNames
	 * is not read.
	 */
	public synchronized int executeCase(ScriptTask scripttask,
			String[][] propertyNames){
		running = true;
		int ret = 3;
		System.out.println("execute task");
		// SET DATA TO WORKLINE
		String[] items = scripttask.getDataItemNames();
		// LinkedHashMap keeps the task's item order. The script works on this same map, so the
		// values read back below and stored as results are the ones after the run.
		Map<String,String> data = new LinkedHashMap<>();
		System.out.println("运行前");
		for (int i = 0; i < items.length; i++) {
			String value = scripttask.getDataItem(items[i]);
			data.put(items[i], value );
			System.out.println(items[i]+"="+value);
		}
		try {
			interpreter.set("script", scripttask.getScriptName());
			interpreter.set("data",data);			
			System.out.println("##################"+scripttask.getScriptName());
			ret = (Integer) interpreter.eval("runTask(script,data)");
			//collect result
			System.out.println("运行后，回收数据");
			for (int i = 0; i < items.length; i++) {
				// If the script leaves an item null or removes it, this line throws. The exception
				// skips the assignment to results, so the previous results are kept.
				String value = data.get(items[i]).toString();
				System.out.println(items[i]+"="+value);
			}
			results = data;
		} catch (Exception e) {
			e.printStackTrace();
		}


		// This is reached after a failure too, so every call restarts the idle clock and clears
		// the running flag.
		startTime = System.currentTimeMillis();
		running = false;
		return ret;
	}

	public long getIdleInMillis(){
		// -1 signals busy, while a task runs.
		if(running==true){
			return -1;
		}
		return System.currentTimeMillis() - startTime;
	}

	public int getState(){
		return state;
	}

	public void setState(int state){
		if(this.state!=state){
			this.state	= state;
		}
	}

	public String getEnv(){
		return null;
	}

	public String getName(){
		return workLineName;
	}

	public void notifyResult(int caseResult, Map results){
		synchronized (lock) {
			lock.notify();
		}
	}

	public void reportProgress(int percent){
						
	}

	public int getType(){
		return priority;
	}
	
	public void setPriority(int p){
		priority = p;
	}

	public Map<String,String> getProperties(){
		return results;
	}
}
