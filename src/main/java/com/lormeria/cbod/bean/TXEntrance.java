/*
 * Starts the transaction named by the teller's func_code field through TxProcessor and returns the
 * teller's current page.
 */
package com.lormeria.cbod.bean;

import com.norvono.webteller.form.TxProcessor;

public class TXEntrance extends BaseService{


	@Override
	public ForwardResult doService(UserContext teller,String method) throws Exception { 
		System.out.println("TXEntance");
		TxProcessor.runTx(teller.getField("func_code").getValue(),teller);
		return teller.getZZPage();
	}
}
