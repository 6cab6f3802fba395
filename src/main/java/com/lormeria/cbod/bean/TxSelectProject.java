/*
 * Converts the current_project_id field from text to an integer value in place and forwards to
 * txinit. Non-numeric text throws NumberFormatException.
 */
package com.lormeria.cbod.bean;

public class TxSelectProject extends BaseService{

	@Override
	public ForwardResult doService(UserContext teller, String method) throws Exception {
		teller.getField("current_project_id").setIntegerValue(Integer.parseInt(teller.getField("current_project_id").getValue()));
		
		ForwardResult zzpage = teller.getZZPage();
		zzpage.setForwardPath("/servlet/ZZMain?func=txinit");
		
		return zzpage;
	}

}
