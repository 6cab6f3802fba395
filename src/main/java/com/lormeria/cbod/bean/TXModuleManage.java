/*
 * Creates, reads, updates and deletes FuncCtl records through Hibernate, copying eight teller
 * fields to and from each entity, with func_code as the identifier. doService dispatches on the
 * method name and always forwards to /txmng.jsp, whatever the outcome. query swallows its
 * exceptions. add, myupdate and mydelete roll back their transaction, then rethrow.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.FuncCtl;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.ContextRegistry;
import com.norvono.dictinstance.TField;
import com.norvono.dictinstance.TxContext;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class TXModuleManage extends BaseService {
    private Context       jndiContext2   = null; 
	private DataSource    dataSource2    = null;
    private TxContext     dictInstance   = null;
    private UserContext   userContext    = null;
    
    /**
     * The JNDI lookup runs on every construction, so a missing "java:comp/env/jdbc/cbod" binding
     * makes the constructor throw.
     */
    public TXModuleManage() throws Exception 
    {  
        jndiContext2  =  new InitialContext();
        dataSource2    =  (DataSource) jndiContext2.lookup("java:comp/env/jdbc/cbod");
    }
    
    public void query(UserContext teller) throws Exception{
    	
    	Session session = null;
    	try{
    		TField field = teller.getField("func_code");
    	// A blank or null code leaves all fields untouched and opens no session.
    	if (field.getValue()==null || field.getValue().length()==0)
    	{
    		return;
    	}   			
    	
		session = HibernateSessionFactory.getSession();

		FuncCtl f = new FuncCtl();
		
		// Fills the supplied instance with the row for this code. A lookup failure is caught
		// below, printed and not rethrown, so the fields keep their previous values.
		session.load(f,field.getValue());
		teller.getField("func_name").setValue(f.getFunc_name());
		teller.getField("input_pagename").setValue(f.getInput_pagename());
		teller.getField("system_id").setValue(f.getSystem_id());
		teller.getField("subsystem_id").setValue(f.getSubsystem_id());
		teller.getField("is_local").setValue(f.getIs_local());
		teller.getField("bean_name").setValue(f.getBean_name());
		teller.getField("auth").setValue(f.getAuth());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		finally{
			// The session is closed on every path, including the early return, where it is still
			// null.
			if (session != null){
				session.close();
			}
		}
    }
    
    public void add(UserContext teller) throws Exception{    	
    	Transaction tx = null;
    	Session session = null;
    	try{  
    		session = HibernateSessionFactory.getSession();	
    		tx = session.beginTransaction();

    		FuncCtl f = new FuncCtl();
    		f.setAuth(teller.getField("auth").getValue());
    		f.setBean_name(teller.getField("bean_name").getValue());
    		f.setFunc_code(teller.getField("func_code").getValue());
    		f.setFunc_name(teller.getField("func_name").getValue());
    		f.setInput_pagename(teller.getField("input_pagename").getValue());
    		f.setIs_local(teller.getField("is_local").getValue());
    		f.setSubsystem_id(teller.getField("subsystem_id").getValue());
    		f.setSystem_id(teller.getField("system_id").getValue());
    		// Insert and commit happen in one transaction. On failure, the rollback runs before
    		// the exception is rethrown.
    		session.save(f);
    		
    		tx.commit();
    	}catch(Exception e){
    		if (tx != null){
    			tx.rollback();
    		}
    		e.printStackTrace();  
    		throw e;
    	}finally{
    		if (session != null){
    			session.close();
    		}
    	}
    }
    
    public void myupdate(UserContext teller) throws Exception{    	
    	Transaction tx = null;
    	Session session = null;
    	try{  
    		session = HibernateSessionFactory.getSession();	
    		tx = session.beginTransaction();

    		FuncCtl f = new FuncCtl();
    		f.setAuth(teller.getField("auth").getValue());
    		f.setBean_name(teller.getField("bean_name").getValue());
    		f.setFunc_code(teller.getField("func_code").getValue());
    		f.setFunc_name(teller.getField("func_name").getValue());
    		f.setInput_pagename(teller.getField("input_pagename").getValue());
    		f.setIs_local(teller.getField("is_local").getValue());
    		f.setSubsystem_id(teller.getField("subsystem_id").getValue());
    		f.setSystem_id(teller.getField("system_id").getValue());
    		// The entity is built from the form without reading the stored row first. Each column
    		// therefore takes the form's value, including any field left empty.
    		session.update(f);
    		
    		tx.commit();
    	}catch(Exception e){
    		if (tx != null){
    			tx.rollback();
    		}
    		e.printStackTrace();  
    		throw e;
    	}finally{
    		if (session != null){
    			session.close();
    		}
    	}
    }

    public void mydelete(UserContext teller) throws Exception{    	
    	Transaction tx = null;
    	Session session = null;
    	try{  
    		session = HibernateSessionFactory.getSession();	
    		tx = session.beginTransaction();

    		FuncCtl f = new FuncCtl();
    		// Loads the row first so that delete acts on a persistent instance. An unknown code
    		// fails and triggers the rollback path.
    		session.load(f, teller.getField("func_code").getValue());
    		session.delete(f);
    		
    		tx.commit();
    	}catch(Exception e){
    		if (tx != null){
    			tx.rollback();
    		}
    		e.printStackTrace();  
    		throw e;
    	}finally{
    		if (session != null){
    			session.close();
    		}
    	}
    }

	@Override
	public ForwardResult doService(UserContext teller, String method) throws Exception {
		// Runs before any action so that userContext and dictInstance match this teller.
		this.setUserContext(teller);
		if(method.equals("query")){
			query(teller);
		}
		else if(method.equals("add")){
			System.out.println("add one");
			add(teller);
		}
		else if(method.equals("myupdate")){
			System.out.println("update one");
			myupdate(teller);
		}
		else if(method.equals("mydelete")){
			System.out.println("delete one");
			mydelete(teller);
		}
		
		ForwardResult result = new ForwardResult();
		result.setForwardPath("/txmng.jsp");
		
		return result;	
	}

	public void setUserContext(UserContext teller)
	{
		this.userContext = teller;
    	// The dictionary context is resolved from ContextRegistry by the teller's user id.
    	this.dictInstance  =  ContextRegistry.getInstance().getContext(teller.getUserId());
	}
	
	
	
}
