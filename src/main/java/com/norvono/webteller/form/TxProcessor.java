/*
 * Starts and finishes a transaction for a user context. runTx clears the function-control fields,
 * fills them from the FuncCtl record for the transaction code, instantiates the named handler
 * class, and stores it with the code in the context. It then lets the handler set defaults and
 * moves to the input page. postProcess later takes that stored handler, submits it and runs its
 * local processing when the transaction is marked local; both return 0 on success and -1 on
 * failure.
 */
package com.norvono.webteller.form;

import com.hibernate.mapping.FuncCtl;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.ConfigLoader;
import com.lormeria.cbod.servlet.ZZMain;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.transaction.TxHandler;
import com.norvono.webteller.util.Log2;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TxProcessor {

	static Logger log = Logger.getLogger(ZZMain.class);

	/**
	 * Blanks every field loadFuncCtl fills, so a failed lookup does not leave the previous
	 * transaction's values in the context.
	 */
	private static void resetFields(TxContext uc)
	{
		TField tf = null;
		tf = uc.getField("func_code");			tf.setValue("");
		tf = uc.getField("func_name");			tf.setValue("");
		tf = uc.getField("system_id"); 			tf.setValue("");
		tf = uc.getField("subsystem_id"); 		tf.setValue("");
		tf = uc.getField("auth"); 				tf.setValue("");
		tf = uc.getField("input_pagename"); 	tf.setValue("");
		tf = uc.getField("is_local"); 			tf.setValue("");
		tf = uc.getField("bean_name"); 			tf.setValue("");
		tf = uc.getField("bug_text_table_steps_to_reproduce"); 		tf.setValue("");
	}

	/**
	 * 加载功能控制项到context里的field中。
	 */
	public static synchronized int loadFuncCtl(String txCode, TxContext uc)
	throws Exception
	{
			Session session   = null;
			try {
				session   = HibernateSessionFactory.getSession();

				// session.get returns null when no FuncCtl row has this key; the first getter call
				// then throws after func_code is already set, and the catch turns that into -1.
				FuncCtl funcCtl = (FuncCtl)session.get(FuncCtl.class, txCode);

				TField tf = null;
				tf = uc.getField("func_code");			tf.setValue(txCode);
				tf = uc.getField("func_name");			tf.setValue(funcCtl.getFunc_name() );
				tf = uc.getField("input_pagename"); 	tf.setValue(funcCtl.getInput_pagename() );
				tf = uc.getField("system_id"); 			tf.setValue(funcCtl.getSystem_id() );
				tf = uc.getField("subsystem_id"); 		tf.setValue(funcCtl.getSubsystem_id() );
				tf = uc.getField("is_local"); 			tf.setValue(funcCtl.getIs_local() );
				tf = uc.getField("bean_name"); 			tf.setValue(funcCtl.getBean_name() );
				tf = uc.getField("auth"); 				tf.setValue(funcCtl.getAuth() );

			}catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			finally {
				if (session != null) {
					session.close();
				}
			}
			return 0;
	}

	/**
	 * 加载交易控制信息，实例化交易bean，设置缺省值及下一页。
	 */
	public static int runTx(String txCode, TxContext uc)
	throws Exception
	{
		//清除
		resetFields(uc);

		int stat = loadFuncCtl(txCode, uc);
		if (stat != 0)
			return -1;

		TxHandler txBean = null;

		try {
			String className = uc.getField("bean_name").getValue();
			if( className==null) className = "";
			// A blank bean_name means the transaction runs without a handler; a name with no dot
			// gets the txbean.package prefix, adding a dot only when the package lacks one, e.g.
			// "SaveBean" with "com.app.beans" becomes "com.app.beans.SaveBean".
			if( className.length()==0 )
				txBean = null;
			else{
				// 无包名时加上缺省包名
				if(className.indexOf(".")==-1){
					String packageName = ConfigLoader.getProperty("txbean.package");
					if(packageName.endsWith(".")){
						className = packageName + className;
					}else{
						className = packageName + "." + className;
					}
				}
				log.debug(className);
				// The class needs a public no-argument constructor and must implement TxHandler.
				txBean = (TxHandler)Class.forName( className).newInstance();
			}
		}
		catch(java.lang.NoClassDefFoundError e){
			// A NoClassDefFoundError falls back to defaultBean in the same package, while other
			// failures leave txBean null and the transaction continues without a handler.
			txBean = (TxHandler)Class.forName( ConfigLoader.getProperty("txbean.package") + "." +
					"defaultBean").newInstance();
			e.printStackTrace();
		}
		catch (java.lang.ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (java.lang.Exception e) {
			e.printStackTrace();
		}


		// The handler and code are placed in the context before setDef runs.
		uc.setTxBean(txBean);
		uc.setTxCode(txCode);
		log.debug("uc.txcode:" + uc.getTxCode6() );

		Log2.warn("交易前权限检查开始...");

		//调用交易缺省值程序
		Log2.warn("调用设置交易缺省值程序...");
		if (txBean != null)
			txBean.setDef(uc);

		String nextPage = uc.getField("input_pagename").getValue();

		// A blank input page leaves the current next page unchanged.
		if (nextPage==null||nextPage.trim().length() == 0) {
		} else {
			uc.setNextPage(nextPage, false);
		}

		return 0;
	}
	public static int postProcess(String txCode, TxContext uc)
	throws Exception	{
		TxHandler txBean = uc.getTxBean();

		// If runTx stored no handler, txBean is null and the resulting NullPointerException is
		// caught below, giving -1.
		try {
			Log2.warn("正在进行交易后处理 ...");
			// A false submit ends processing with -1 before any local processing.
			if (!txBean.submit(uc)) //相当于放弃。
				return -1;

			String isLocal = uc.getField("is_local").getValue();
			// A blank is_local counts as "Y", so local processing runs unless the flag holds
			// another value; the comparison ignores case.
			if (isLocal==null || isLocal.trim().length() ==0 )
				isLocal = "Y";

			if( isLocal.equalsIgnoreCase("Y"))
			{
				txBean.localBL(uc);
			}
			Log2.warn("");
		}catch (Exception e) {
				e.printStackTrace();
			return -1;
		}

		return 0;
	}
}
