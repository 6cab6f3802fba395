/*
 * Maintains function-control records, which are FuncCtl rows keyed by func_code, from a
 * transaction form. The submit hook reads the "oper" field and dispatches to add, update, delete
 * or query. Each of these opens its own Hibernate session, closes it in finally and returns false
 * instead of throwing. Query copies a stored record into the form fields. The other three read
 * every field from the form and commit inside a transaction that is rolled back on any exception.
 * The remaining hooks accept every request without doing any work.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.FuncCtl;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class FuncCtlHandler implements TxHandler {

	@Override
	public boolean afterTx(TxContext txContext) {
		return true;
	}

	@Override
	public String getTxCode() {
		return null;
	}

	@Override
	public boolean localBL(TxContext txContext) throws Exception {
		return true;
	}

	@Override
	public boolean setDef(TxContext txContext) {
		return true;
	}

	/**
	 * Always returns true, so failures surface only through showError; an oper value other than
	 * the four known ones does nothing.
	 */
	@Override
	public boolean submit(TxContext txContext) {
		String oper = txContext.getField("oper").getValue();
		System.out.println("oper:"+oper);
		if(oper.equals("add")){
			if(!add(txContext)) txContext.showError("add failed!");
		}else if(oper.equals("update")){
			if(!update(txContext)) txContext.showError("update failed!");
			
		}else if(oper.equals("delete")){
			if(!delete(txContext)) txContext.showError("delete failed!");
			
		}else if(oper.equals("query")){
			if(!query(txContext)) txContext.showError("changed failed!");
		}
		return true;
	}
	
	/**
	 * Looks the record up by primary key. An empty func_code shows its own error and returns
	 * false, and submit then adds a second message.
	 */
	public boolean query(TxContext txContext){
		boolean rtn = true;
		Session session = null;
		try{
			TField func_code = txContext.getField("func_code");
			if(func_code.getValue()==null||func_code.getValue().length()==0){
				txContext.showError("没有输入功能号！");
				rtn = false;
				return rtn;
			}
			session = HibernateSessionFactory.getSession();
			FuncCtl funcCtl = new FuncCtl();
			
			funcCtl = (FuncCtl)session.get(FuncCtl.class, func_code.getValue());
			// When no record exists, every shown field is cleared so that values from an earlier
			// lookup do not stay on the form.
			if(funcCtl==null){
				rtn = false;
				txContext.getField("input_pagename").setValue("");
				txContext.getField("system_id").setValue("");
				txContext.getField("subsystem_id").setValue("");
				txContext.getField("is_local").setValue("");
				txContext.getField("bean_name").setValue("");
				txContext.getField("auth").setValue("");
				txContext.getField("func_name").setValue("");
				return rtn;
			}
			txContext.getField("func_name").setValue(funcCtl.getFunc_name());
			txContext.getField("input_pagename").setValue(funcCtl.getInput_pagename());
			txContext.getField("system_id").setValue(funcCtl.getSystem_id());
			txContext.getField("subsystem_id").setValue(funcCtl.getSubsystem_id());
			txContext.getField("is_local").setValue(funcCtl.getIs_local());
			txContext.getField("bean_name").setValue(funcCtl.getBean_name());
			txContext.getField("auth").setValue(funcCtl.getAuth());
		
			session.evict(funcCtl);
		}catch(Exception e){
			e.printStackTrace();
			rtn = false;
		}finally{
			if(session!=null){
				session.close();
			}
		}
		return rtn;
	}
	
	/**
	 * Synchronized on this handler instance, so concurrent adds through the same instance run one
	 * at a time. Any exception, including one raised at commit, is rolled back and returns false.
	 */
	public synchronized boolean add(TxContext txContext ){
		boolean rtn = true;
		Session session = null;
		Transaction tran = null;
		try{
			
			session = HibernateSessionFactory.getSession();
			tran = session.beginTransaction();
			FuncCtl funcCtl = new FuncCtl();
			
			funcCtl.setAuth(txContext.getField("auth").getValue());
			funcCtl.setBean_name(txContext.getField("bean_name").getValue());
			funcCtl.setFunc_code(txContext.getField("func_code").getValue());
			funcCtl.setFunc_name(txContext.getField("func_name").getValue());
			funcCtl.setInput_pagename(txContext.getField("input_pagename").getValue());
			funcCtl.setIs_local(txContext.getField("is_local").getValue());
			funcCtl.setSubsystem_id(txContext.getField("subsystem_id").getValue());
			funcCtl.setSystem_id(txContext.getField("system_id").getValue());
			session.save(funcCtl);
			tran.commit();
		}catch(Exception e){
			if(tran!=null){
				tran.rollback();
			}
			e.printStackTrace();
			rtn = false;
		}finally{
			if(session!=null){
				session.close();
			}
		}
		return rtn;
	}
	
	public boolean update(TxContext txContext ){
		boolean rtn = true;
		Session session = null;
		Transaction tran = null;
		try{
			session = HibernateSessionFactory.getSession();
			tran = session.beginTransaction();
			// load may return an uninitialized proxy; if no row has this func_code, the first
			// setter access throws, and the exception is caught and rolled back.
			FuncCtl funcCtl = (FuncCtl)session.load(FuncCtl.class, txContext.getField("func_code").getValue());
			funcCtl.setAuth(txContext.getField("auth").getValue());
			funcCtl.setBean_name(txContext.getField("bean_name").getValue());
			funcCtl.setFunc_code(txContext.getField("func_code").getValue());
			funcCtl.setFunc_name(txContext.getField("func_name").getValue());
			funcCtl.setInput_pagename(txContext.getField("input_pagename").getValue());
			funcCtl.setIs_local(txContext.getField("is_local").getValue());
			funcCtl.setSubsystem_id(txContext.getField("subsystem_id").getValue());
			funcCtl.setSystem_id(txContext.getField("system_id").getValue());
			session.update(funcCtl);
			// Flushing sends the UPDATE before evict detaches the entity; evicting first would
			// drop the pending change, and the commit would then write nothing.
			session.flush();
			session.evict(funcCtl);
			tran.commit();
		}catch(Exception e){
			if(tran!=null){
				tran.rollback();
			}
			e.printStackTrace();
			rtn = false;
		}finally{
			if(session!=null){
				session.close();
			}
		}
		return rtn;
	}
	
	public boolean delete(TxContext txContext){
		boolean rtn = true;
		Session session = null;
		Transaction tran = null;
		try{
			session = HibernateSessionFactory.getSession();
			tran = session.beginTransaction();
			FuncCtl funcCtl = new FuncCtl();
			// Fills the fresh instance from the row with this func_code so that delete removes
			// that row; a missing row throws and the transaction is rolled back.
			session.load(funcCtl,txContext.getField("func_code").getValue());
			session.delete(funcCtl);
			tran.commit();
		}catch(Exception e){
			if(tran!=null){
				tran.rollback();
			}
			e.printStackTrace();
			rtn = false;
		}finally{
			if(session!=null){
				session.close();
			}
		}
		return rtn;
	}

}
