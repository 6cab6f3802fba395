/*
 * Declares the stage, result and priority codes for the CORBA case type.
 */
package com.ralrivo.tc.tester;

/**
  任务基本信息，包括定制的测试过程、测试内容以及任务运行状态
 */
 public interface ScriptTask extends CaseOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity{
	/**
	 * Stage codes rise from 0 to 5, and STAGE_DONE is the highest.
	 */
	public static int STAGE_INIT		= 0;	
	public static int STAGE_LOAD		= 1;
	public static int STAGE_PREPARE	= 2;
	public static int STAGE_RUN			= 3;
	public static int STAGE_COLLECT	= 4;
	public static int STAGE_DONE		= 5;
	
	/**
	 * RESULT_SKIPPED has the value 3, the same value BeanShellWorkLine.executeCase returns when
	 * the script call throws.
	 */
	public static int RESULT_SUCCESS	= 0;
	public static int RESULT_FAILURE	= 1;
	public static int RESULT_TIMEOUT	= 2;
	public static int RESULT_SKIPPED	= 3;
	
	public static int PRIORITY_LOW		= 1;
	public static int PRIORITY_NORMAL	= 2;
	public static int PRIORITY_HIGH		= 3;
}
