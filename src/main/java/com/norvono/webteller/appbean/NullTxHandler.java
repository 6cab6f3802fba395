/*
 * Implements TxHandler with no behaviour: localBL returns true, getTxCode returns null and every
 * other hook returns false, so only the local business-logic step reports success.
 */
package com.norvono.webteller.appbean;

import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

public class NullTxHandler implements TxHandler {

	public boolean afterTx(TxContext txContext) {
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(TxContext txContext) throws Exception {
		return true;
	}

	public boolean preCheck(TxContext context) {
		return false;
	}
	public boolean postCheck(TxContext context) {
		return false;
	}

	public boolean setDef(TxContext txContext) {
		return false;
	}

	public boolean submit(TxContext txContext) {
		return false;
	}

	public boolean acceptRequest(TxContext txContext) {
		return false;
	}
}
