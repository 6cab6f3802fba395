/*
 * Handles the sign-on transaction. setDef records the transaction code from the DESK_TXCODE field
 * so getTxCode can return it, and localBL marks the DESK_TELLERID field with setAlways(true). The
 * other steps accept without checks.
 */
package com.norvono.webteller.appbean;

import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

public class SignOnBean implements TxHandler {

	/**
	 * Stays null until setDef has run on this instance.
	 */
	String txCode = null ;
	
	public boolean setDef(TxContext ctx)
	{
		txCode = ctx.getField("DESK_TXCODE").getValue() ;

		return true;
	}

	public boolean submit(TxContext ctx)
	{

		return true;
	}

	public boolean afterTx(TxContext ctx)
	{

		return true;
	}

	public synchronized boolean localBL(TxContext tc) throws Exception{
		System.out.println("LocalBL") ;

		tc.getField("DESK_TELLERID");
		tc.getField("DESK_TELLERPSWD");
		System.out.println("signon.localBL") ;
		
		SignOnBean.setTellerIdAlways(tc) ;
		
		return true;
	}



	public String getTxCode()
	{
		return txCode;
	}

	public boolean checkGoto(TxContext ctx)
	{

		return true;
	}

	public boolean checkChar(TxContext ctx)
	{

		return true;
	}

	/**
	 * Static, so it needs no SignOnBean instance; localBL reaches the field through it.
	 */
	public static void setTellerIdAlways(TxContext tc)
	{
		tc.getField("DESK_TELLERID").setAlways(true) ;
	}
	

}
