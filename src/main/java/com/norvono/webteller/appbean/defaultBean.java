/*
 * Accepts every transaction step without doing anything: each boolean method returns true and
 * getTxCode returns null.
 */
package com.norvono.webteller.appbean;

import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

public class defaultBean implements TxHandler {
	public boolean submit(TxContext ctx) {
		return true;
	}

	public boolean afterTx(TxContext ctx) {
		return true;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(TxContext ctx) throws Exception {
		return true;
	}

	public boolean pack(TxContext ctx) {
		return true;
	}

	public boolean posttx(TxContext ctx) {
		return true;
	}

	public boolean preSubmit(TxContext ctx) {
		return true;
	}

	public boolean setDef(TxContext ctx) {
		return true;
	}


}
