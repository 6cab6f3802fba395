/*
 * Runs TxProcessor's post-processing for the teller's func_code transaction and returns the
 * teller's current page.
 */
package com.lormeria.cbod.bean;

import com.norvono.webteller.form.TxProcessor;

public class TXSubmit extends BaseService{

	@Override
	public ForwardResult doService(UserContext teller,String method) throws Exception { 
		System.out.println("TXSubmit");
		TxProcessor.postProcess(teller.getField("func_code").getValue(),teller);
		return teller.getZZPage();
	}
}
