/*
 * Defines the per-user transaction context that AuthChecker and TxProcessor read and write: named
 * fields, the current transaction code, the handler bean, error display and page navigation.
 */
package com.norvono.webteller.form;

import com.lormeria.cbod.bean.ForwardResult;
import com.norvono.dictinstance.DataTable;
import com.norvono.dictinstance.FieldLoader;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.transaction.TxHandler;

import java.util.Hashtable;

public interface TxContext {

	String getUserID();
	String getUserName();

	public String getTxCode6();
	public String setTxCode(String txCode6);

	public TField getField(String name);
	public DataTable getGrid(String name);
	public Hashtable getConfirm(String name);

	public FieldLoader[] getForms();
	public void setForms(FieldLoader[] arr);

	public void showError(int iRet, String info);
	public void showError(String info);

	public void setNextPage(String nextPage,boolean isMenu);
	public void pushCurrPage();

	/**
	 * runTx stores the handler here and postProcess reads it back, so runTx must come first.
	 */
	public TxHandler getTxBean();
	public void setTxBean(TxHandler _txBean);

	public ForwardResult getZZPage();

	//重置到开始状态。
	public void txclear();

    public void setAuthPage(boolean isAuth);

}
