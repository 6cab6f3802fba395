/*
 * Signs a user in from the userName and passWd session attributes. If no matching account exists,
 * it first creates one from session data and registers it with the workflow engine. On success it
 * points the teller at the user's field context, records the login and fills the identity,
 * project, role and workflow fields. It then forwards to txinit with func_code set to "002010".
 * Any failure forwards to /index.jsp.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.appbean.Account;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.rennotra.engine.Engine;

public class TxUserLogin extends BaseService{

	@Override
	public ForwardResult doService(UserContext teller, String method) throws Exception {
		
		ForwardResult result = new ForwardResult();
		
		HttpSession session = teller.gethttpServletRequest().getSession();
		ServletContext sc = teller.getServletContext();
		
		String userName = (String) session.getAttribute("userName");
		String passWd = (String) session.getAttribute("passWd");
		String projectId = (String) session.getAttribute("currentProjectId");
		
		Account account = new Account();

		UserTable user = null;
		
			
		if (userName != null && passWd != null){
			user = account.getUserByName(userName, passWd);
			if (user == null){
	    		teller.getField("user_table_username").setValue(userName);
	    		teller.getField("user_table_realname").setValue(userName);
	    		teller.getField("user_table_email").setValue(session.getAttribute("userEmail"));
	    		// String.valueOf turns a missing jbtsPri attribute into the text "null", which the
	    		// parseInt below rejects with NumberFormatException.
	    		teller.getField("user_table_access_level").setValue(String.valueOf(session.getAttribute("jbtsPri")));
	    		teller.getField("user_table_enabled").setValue("1");
	    		teller.getField("user_table_password").setValue(passWd);
	    		//将初始用户信息加入到数据库
    			if (account.add(teller)){
    				if (!Engine.getInstance().addUserDefinition(
    						Integer.parseInt(teller.getField("user_table_id").getValue()), 
    						teller.getField("user_table_username").getValue(), 
    						Integer.parseInt(teller.getField("user_table_access_level").getValue())))
    				{
    					// If the engine refuses the new user definition, the account just added is
    					// deleted again.
    					account.mydelete(teller);
    				}
    			}
				// Looks the user up again, so a failed or rolled-back creation leaves user null
				// and leads to /index.jsp.
				user = account.getUserByName(userName, passWd);
			}

		}
		else{
			result.setForwardPath("/index.jsp");
		}

		if(user == null){
			result.setForwardPath("/index.jsp");
		}
		else{
			WorkflowBean wfBean = new WorkflowBean();
    		Integer userId = user.getId();
    		
    		// Clearing the cached context before setting the new id makes the next getField
    		// resolve the fields for this user instead of reusing an earlier context.
    		teller.resetUserDatas();
    		teller.setUserId(String.valueOf(userId));
    		
    		account.updateUserLoginDate(user);
    		
    		session.setAttribute("uname", userName);
    		session.setAttribute("upwd",passWd);
    		
    		teller.getField("user_table_username").setValue(userName);
    		
    		if (projectId == null){
        		// "-1" stands for no current project when the session carries none.
        		teller.getField("current_project_id").setValue("-1");
    		}
    		else{
        		teller.getField("current_project_id").setValue(String.valueOf(projectId));
    		}
    		
    		teller.getField("workflow").setValue("1");
    		teller.getField("myid").setValue(String.valueOf(userId));
    		wfBean.setUserId(userId);
    		session.setAttribute("wfBean", wfBean);
    		
    		// The role comes from the account's access level, with -1 as the second argument.
    		Role role = Priority.getRoleById(user.getAccessLevel().shortValue(), -1);
    		teller.getField("my_role").setValue(role);

    		String levelName = String.valueOf(new Account().getlevel(userId.intValue()));
    		teller.getField("current_role_id").setValue(levelName);
    		
    		
    		
    		sc.getServletContextName();


    		// Sets the first transaction code that txinit will open after login.
    		teller.getField("func_code").setValue("002010");
    		result.setForwardPath("/servlet/ZZMain?func=txinit");
		}
		return result;
	}

}
