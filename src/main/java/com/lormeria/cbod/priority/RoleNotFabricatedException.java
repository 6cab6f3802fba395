/*
 * Checked exception thrown when a Role is queried by name before fabricate has built its
 * application map.
 */
package com.lormeria.cbod.priority;

/**
 * Role对象未被填充
 */
public class RoleNotFabricatedException extends Exception{

	private static final long serialVersionUID = -8217805418604850963L;

	@Override
	public String getMessage() {
		return "role has not been fabricated.";
	}
}
