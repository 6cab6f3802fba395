/*
 * Handles a role-permission screen as a TxHandler. setDef resets the selected role to 1 unless the
 * request carries changerole=1. submit, for oper "updatepriority", writes the role id and priority
 * field through a Hibernate session, shows a message and forwards back to the init page.
 * updatePriorities turns request parameters into flags and priority values on the role's
 * applications.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Application;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class PriorityBean implements TxHandler{
	
	
	/**
	* <b>方法描述</b>
	* <li>功能描述：根据角色id进行权限更新操作</li>
	* <li>使用说明：先删除后添加</li>
	*/
	
	public boolean updatePriorities(TxContext ctx){
		UserContext uc = (UserContext)ctx;
		HttpServletRequest request= uc.gethttpServletRequest();
		// Throws NumberFormatException if current_role_id is absent or not an integer.
		int role_id = Integer.parseInt(request.getParameter("current_role_id"));
		Role role = Priority.getRoleById(role_id,-1);
		role.fabricate(-1);
		Map requestMap = request.getParameterMap();

		/**
		 * 
		 *流程 
		1：先去掉勾选所有先前的权限
		2：用parameterMap找到优先等级更新那里
		 */
		HashMap infos = role.getApplicationsByName();
		Iterator it = infos.values().iterator();
		
		while(it.hasNext()){
		  Application info = (Application)it.next();
		 
		  // Every priority is zeroed first, so an application with no matching request parameter
		  // stays at zero after the second loop.
		  info.setPriorityValue(0);
		  // A parameter named after the application gives flag "1" and its absence gives "0";
		  // isChange is set only when this differs from the stored flag.
		  String infoFlag = (request.getParameter(info.getAppName())==null)?"0":"1";
		  if(!(infoFlag.equals(info.getFlag()))){
			  info.setIsChange(1);
			  info.setFlag(infoFlag);
		  }

		}
		 
		String v = "";
		Iterator infoIt = requestMap.entrySet().iterator();
		while(infoIt.hasNext()){
			Map.Entry en = (Map.Entry)infoIt.next();
		 	Object key = en.getKey();
		 	Object value = en.getValue();
		 	v = "0";
		 
		 	// The servlet API maps each name to a String array, so only the first value is used;
		 	// for example, a parameter appName=3 gives priority 3.
		 	if(value instanceof String[]){			 
		 		v = ((String[])value)[0];		 		
			}else if(value instanceof String){			
				v = (String)value;
		 }
		 
	
		 // Only parameter names that match an application name in the map change a priority; all
		 // other parameters are ignored.
		 if(infos.containsKey(key)){
			 Application info = (Application)infos.get(key);
			 // A non-numeric value here makes parseInt throw.
			 info.setPriorityValue(Integer.parseInt(v));
			 infos.put((String)key,info);
			
		 }
		 
	 }
	 
	 System.out.println("123");
	 
	 return true;
	}
	
	
	// 返回true表示更新失败
	private boolean savePriority(TxContext ctx){
		boolean flag = false;
		Session session  = null;
		Transaction tx = null;
		try{
			session= HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			PriorityTable priority = new PriorityTable();
			// A new entity is filled from the form fields and passed to update, not save, so it is
			// treated as an already stored row.
			priority.setAccess_level(Integer.parseInt(ctx.getField("current_role_id").getValue()));
			priority.setPriority_field(ctx.getField("priority_field").getValue());
			session.update(priority);
			tx.commit();
			
		}catch(HibernateException e){
			// Any HibernateException marks failure and rolls back a started transaction; the
			// finally block closes the session in every case.
			flag = true;
			if(tx!=null){
				tx.rollback();
			}
			e.printStackTrace();
			
		}finally{
			if(session!=null){
				session.close();
			}
		}
		
		return flag;
	}
	
	/**
	 * Both the post-transaction hook and the local business-logic hook do nothing and return
	 * false.
	 */
	public boolean afterTx(TxContext ctx) throws Exception {
		return false;
	}

	
	public String getTxCode() {
		return null;
	}

	
	public boolean localBL(TxContext ctx) throws Exception {
		return false;
	}

	
	public boolean setDef(TxContext ctx) throws Exception {
		
		UserContext uc = (UserContext)ctx;
		HttpServletRequest request = uc.gethttpServletRequest();

	    String oper= request.getParameter("changerole");
	
			// Without changerole=1 in the request, the role selection goes back to role 1.
			if(oper==null||!oper.equals("1")){
			    ctx.getField("current_role_id").setValue("1");
			}
			
		return true;
	}

	public boolean submit(TxContext ctx) throws Exception {
		String oper = ctx.getField("oper").getValue(); 
		
		System.out.println("oper:"+oper);
		
		// Saving runs only when oper equals "updatepriority"; savePriority returns false on
		// success.
		if(!oper.equals("changerole") && oper.equals("updatepriority")){
		    	if(!savePriority(ctx))
		        {
			       ctx.showError("权限更新成功!");
		         }else{
		        	ctx.showError("权限更新失败!");
		         }	   		
		}
		
	     // Every submit forwards with changerole=1, so the following setDef keeps the chosen role.
	     ctx.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=002001&changerole=1");
         
		return true;
	}

}
