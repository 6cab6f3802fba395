/*
 * Function classes implement this to handle a user context plus a string and return a
 * ForwardResult.
 */
package com.lormeria.cbod.bean;

public abstract interface BeanService {
	public abstract ForwardResult doService(UserContext uc,String lang) throws Exception;
}
