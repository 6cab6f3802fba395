/*
 * Handles the screen that maintains function-permission groups stored in priority_table. submit
 * reads the "oper" field, dispatches to update, add, delete, template import or batch delete,
 * reports the result through showError and forwards back to the ZZMain init page. Single-row
 * changes go through Hibernate sessions and transactions. Import and batch delete run SQL on the
 * session's JDBC connection with autocommit off. The current project ID is read from the HTTP
 * session attribute "currentProjectId", and setDef seeds current_role_id before the page is shown.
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Holds no fields, so every method works only from the TxContext it is given.
 */
public class ManagePriority implements TxHandler
{


	public ManagePriority()
	{

	}

	/**
	 * Makes two passes over the role's applications. The first zeroes each value and sets flag "1"
	 * when a request parameter named after the app exists, else "0", marking isChange only when
	 * the flag differs. The second copies parameter values in. Example: appA=["3"] gives flag "1"
	 * and value 3, while an absent appB gives flag "0" and value 0. It always returns true.
	 */
	public boolean updatePriority(TxContext cxt)
	{
		HttpServletRequest request = ((UserContext) cxt).gethttpServletRequest();
		
		//得到当前要修改权限的功能分组ID
		String funId =request.getParameter("current_role_id");
		// A missing or non-numeric current_role_id throws NumberFormatException, which is not
		// caught here.
		int commond_id =Integer.parseInt(funId);
		
		Role role = Priority.getRoleById(commond_id,-1); 
		role.fabricate(-1);
		
		Map paramMap = request.getParameterMap();
		
		HashMap appMap = role.getApplicationsByName();
		
		Iterator parIt = appMap.values().iterator();	
		
		while(parIt.hasNext()){
			Application app = (Application)parIt.next();
			// Zeroing first means apps with no matching parameter end at 0, because the second
			// loop touches only names present in the request.
			app.setPriorityValue(0);
			String flag ="";
			if(request.getParameter(app.getAppName())==null){
				flag = "0";
			}else{
				flag = "1";
			}
			if(!flag.equals(app.getFlag())){
				app.setIsChange(1);
				app.setFlag(flag);
			}
		}	

		for (Iterator iterator = paramMap.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry entry = (Map.Entry)iterator.next();
			String name = (String)entry.getKey();
			Object value = entry.getValue();
			String param = "0";
			// Servlet parameter maps hold String[] values, so only the first value of a repeated
			// parameter is used. Any other type leaves the default "0".
			if(value instanceof String[]){
				param=((String[])value)[0];
			}
			else if(value instanceof String){
				param=(String)value;
			}
			
			if(appMap.containsKey(name)){
				Application app=(Application)appMap.get(name);
				// A non-numeric parameter value throws NumberFormatException and stops the loop
				// part way.
				app.setPriorityValue(Integer.parseInt(param));
				appMap.put(name,app);
			}
		}		
		return true;
	}
	
	/**
	 * 功能权限分组的修改
	 * @param cxt
	 * @return true 修改失败
	 */
	private boolean updateFunGroup(TxContext cxt) {
		// Returns true on failure, so callers treat false as success.
		boolean rlt = false;
		Session session = null;
		Transaction tx = null;
		PriorityTable pt = null;
		try{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			//得到当前要修改权限的功能分组ID
			String cid = cxt.getField("fun_group_pk_id").getValue();
			
			// Hibernate load may hand back an uninitialised proxy, so a missing row shows up as a
			// HibernateException when the setters run, and the catch handles it.
			pt = (PriorityTable)session.load(PriorityTable.class, Integer.parseInt(cid));
			if(pt != null){
				String funId =cxt.getField("current_role_id").getValue();
				pt.setFunGroupName(cxt.getField("fun_group_name").getValue());
				// The selected role ID is stored as the group's access_level.
				pt.setAccess_level(Integer.parseInt(funId));
				pt.setPriority_field(cxt.getField("priority_field").getValue());
				session.update(pt);
			}
			tx.commit();		
		} catch (HibernateException e) {
			rlt = true;
			if(tx != null)
				tx.rollback();
			e.printStackTrace();
		} finally {
			//关闭hibernate session
			if(session != null && session.isOpen()){
				session.close();
				session = null;
			}
		}
		return rlt;
	}

	
	/**
	 * 新增一个功能分组名称
	 * @param cxt
	 * @return 0:成功
	 * 		   1:失败
	 * 		   2:功能分组名称已存在
	 */
	private int addFunGroup(TxContext cxt) {
		// Returns 0 on success, 1 on a Hibernate error and 2 when the name already exists in the
		// current project.
		Session session = null;
		Transaction tx = null;
		PriorityTable pt = null;
		try{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			pt = new PriorityTable();
			String funId =cxt.getField("current_role_id").getValue();
			String funName =cxt.getField("fun_group_name").getValue();
			
			//------------从Session中得到当前的服务ID----------------
			HttpSession hSession = ((UserContext)cxt).gethttpServletRequest().getSession();
			String projectId = (String)hSession.getAttribute("currentProjectId");
			// The duplicate check covers only the same name within the current project. A null or
			// non-numeric projectId makes parseInt throw before any insert.
			List funGroupNameList = session.createQuery("from PriorityTable where funGroupName=? and projectId=?").
						setString(0, funName).setInteger(1, Integer.parseInt(projectId)).list();
			//判断功能组名称是否已存在
			if(funGroupNameList != null && funGroupNameList.size() > 0)
				return 2;
			
			
			pt.setAccess_level(Integer.parseInt(funId));
			pt.setFunGroupName(funName);
			pt.setProjectId(Integer.parseInt(projectId));
			pt.setIsDefault(0);
			pt.setPriority_field(cxt.getField("priority_field").getValue());
			session.save(pt);
			session.flush();
			tx.commit();
			
			// The generated key is written back so submit can put it in the forward URL after an
			// add.
			cxt.getField("fun_group_pk_id").setValue(pt.getPkid());
		} catch (HibernateException e) {
			if(tx != null)
				tx.rollback();
			e.printStackTrace();
			return 1;
		} finally {
			//关闭hibernate session
			if(session != null && session.isOpen()){
				session.close();
				session = null;
			}
		}
		return 0;
	}

	/**
	 * 刪除一个功能分组名称
	 * @param cxt
	 * @return true 删除失败
	 */
	private boolean removeFunGroup(TxContext cxt) {
		// Returns true on failure, the same convention as updateFunGroup.
		boolean rlt = false;
		Session session = null;
		Transaction tx = null;
		PriorityTable pt = null;
		try{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			//得到当前要修改权限的功能分组ID
			String cid = cxt.getField("fun_group_pk_id").getValue();
			pt = (PriorityTable)session.load(PriorityTable.class, Integer.parseInt(cid));
			if(pt != null)
				session.delete(pt);
			tx.commit();
			// The name and key fields are cleared only after commit, so the form stops showing a
			// group that no longer exists.
			cxt.getField("fun_group_name").setValue("");
			cxt.getField("fun_group_pk_id").setValue("");
		} catch (HibernateException e) {
			rlt = true;
			if(tx != null)
				tx.rollback();
			e.printStackTrace();
		} finally {
			//关闭hibernate session
			if(session != null && session.isOpen()){
				session.close();
				session = null;
			}
		}
		return rlt;
	}
	
	/**
	 * 导入功能分组模板,如有相同的功能分组名称则不导入，并将相同的名称打印出来
	 * @param cxt
	 * @return false 导入成功
	 * 		   true 导入失败
	 */
	private boolean importFunGroupTemplate(TxContext cxt) {
		// Template rows are those with project_id = -1, excluding pk_id 1. If any template name
		// already exists in the current project, nothing is copied.
		boolean rlt = false;
		Session session = null;
		Connection con = null;
		PreparedStatement pst = null;
		PriorityTable pt = null;
		try{
			session = HibernateSessionFactory.getSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			HttpSession hSession = ((UserContext)cxt).gethttpServletRequest().getSession();
			String projectId = (String)hSession.getAttribute("currentProjectId");
			//判断环境变量中的服务Id是否存在，如不存在则返回失败
			if(projectId == null || "".equals(projectId))
				return true;
			
			//判断是否存在相同的功能组名称
			String sql = "select fun_group_name from priority_table where fun_group_name in " +
							"(select fun_group_name from priority_table where project_id = ? and pk_id != 1) " +
							"and project_id = -1";
			// The query lists template names that match a group name already in the current
			// project.
			pst = con.prepareStatement(sql);
			pst.setInt(1, Integer.parseInt(projectId));
			
			ResultSet rs = pst.executeQuery();
			StringBuffer sb = new StringBuffer();
			// The first name is prefixed with the message and every name is followed by ";". The
			// trailing ";" is then removed, so names A and B give "功能名称已存在:A;B".
			if(rs.next())
				sb.append("功能名称已存在:").append(rs.getString(1)).append(";");
			
			while(rs.next())
				sb.append(rs.getString(1)).append(";");
			
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length() -1 );
				cxt.showError(sb.toString());
				// The conflict message is already set, so submit sees a non-empty error message
				// and skips its generic failure text.
				return true;
			}
			
			// Copies every template row into the current project, writing 0 into the first and
			// last selected columns.
			sql = "insert into priority_table " +
					"select 0,?,priority_field,fun_group_name,remark," +
					"access_level,0 from priority_table " +
					"where project_id = -1 and pk_id != 1";
			pst = con.prepareStatement(sql);
			pst.setInt(1, Integer.parseInt(projectId));
			pst.execute();
			
			con.commit();
		} catch (HibernateException e) {
			rlt = true;
			e.printStackTrace();
		} catch (SQLException e) {
			rlt = true;
			e.printStackTrace();
		} finally {
			//关闭数据库连接及声明
			try{
				if(pst != null)
					pst.close();
				
				if(con != null)
					con.close();
			}catch (SQLException e) {
				e.printStackTrace();
			}
			//关闭hibernate session
			if(session != null && session.isOpen()){
				session.close();
				session = null;
			}
		}
		return rlt;
	}
	
	/**
	 * 功能组批量删除
	 * @param cxt
	 * @return true 删除失败或未选择功能组
	 */
	public boolean deleteSelectedFunGroup(TxContext cxt) {
		// Returns false, which submit reports as success, even when no project ID is in the
		// session. It returns true on SQL or Hibernate errors.
		boolean rlt = false;
		Session session = null;
		Connection con = null;
		PreparedStatement pst = null;
		try{
			session = HibernateSessionFactory.getSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			HttpSession hSession = ((UserContext)cxt).gethttpServletRequest().getSession();
			String projectId = (String)hSession.getAttribute("currentProjectId");
			//判断环境变量中的服务Id是否存在,如不存在则直接返回
			if(projectId == null || "".equals(projectId))
				return false;
			
			// The field holds group keys joined by ";".
			String pkIds = cxt.getField("fun_group_pk_id").getValue();
			// split never returns null. An empty field yields one empty element, which parseInt
			// rejects with an uncaught NumberFormatException.
			String[] pkId = pkIds.split(";");
			if(pkId != null && pkId.length > 0){
				//构造sql
				StringBuffer sb = new StringBuffer();
				// The leading -1 keeps the IN list non-empty and lets each key prepend its comma.
				// For example, "5;9" in project 12 builds "... pk_id in (-1,5,9) and project_Id =
				// 12". Keys pass through parseInt, so only integers enter the SQL text.
				sb.append("delete from priority_table where pk_id in (-1");
				for(int i = 0; i < pkId.length; i++)
					sb.append(",").append(Integer.parseInt(pkId[i]));
				sb.append(") and project_Id = ").append(projectId);
				pst = con.prepareStatement(sb.toString());
				pst.execute();
				con.commit();
			}else
				return true;
		} catch (HibernateException e) {
			rlt = true;
			e.printStackTrace();
		} catch (SQLException e) {
			rlt = true;
			e.printStackTrace();
		} finally {
			//关闭数据库连接及声明
			try{
				if(pst != null)
					pst.close();
				
				if(con != null)
					con.close();
			}catch (SQLException e) {
				e.printStackTrace();
			}
			//关闭hibernate session
			if(session != null && session.isOpen()){
				session.close();
				session = null;
			}
		}
		return rlt;
	}

	public boolean afterTx(TxContext cxt) throws Exception
	{
		return false;
	}

	public String getTxCode()
	{
		return null;
	}

	public boolean localBL(TxContext cxt) throws Exception
	{
		return false;
	}
	
	public boolean setDef(TxContext cxt) throws Exception
	{		
		// Unless the request flags a role change with "1", the role resets to "8". A role switch
		// therefore keeps the chosen ID on redisplay.
		String chanageRole = ((UserContext)cxt).gethttpServletRequest().getParameter("changerole");	
		
		if(chanageRole ==null ||!chanageRole.equals("1")){
			cxt.getField("current_role_id").setValue("8");
		}

		return true;
	}

	public boolean submit(TxContext cxt) throws Exception
	{		
		// The oper value "changerole" skips every action and only forwards back, so the page
		// reloads with the newly chosen role.
		String oper = cxt.getField("oper").getValue();
		
		if(!oper.equals("changerole")){
			
			if (oper.equals("updatepriority")) {
				if(!updateFunGroup(cxt)){
					// Success messages also go through showError, the screen's single message
					// channel.
					cxt.showError("功能更新成功!");
				}else{
					cxt.showError("功能更新失败!");
				}					
			}else if("addpriority".equals(oper)){
				switch (addFunGroup(cxt)) {
				case 0:
					cxt.showError("功能添加成功!");
					break;
				case 1:
					cxt.showError("功能添加失败!");
					break;
				case 2:
					cxt.showError("功能名称已存在!");
					break;
				}
				
				// The add path forwards with the group key and returns early, so the generic
				// forward below is not reached.
				cxt.getZZPage().forward("/servlet/ZZMain?func=txinit&sys_ifsave=1&fun_group_pk_id=" + cxt.getField("fun_group_pk_id").getValue());
				return true;
			}
			else if("delpriority".equals(oper)){
				if(!removeFunGroup(cxt)){
					cxt.showError("功能删除成功!");
				}else{
					cxt.showError("功能删除失败!");
				}					
			}else if("importPriority".equals(oper)){
				if(!importFunGroupTemplate(cxt))
					cxt.showError("功能模板导入成功!");
				else if("".equals(((UserContext)cxt).getErrorMsg()))
					cxt.showError("功能模板导入失败!");
			}else if("deleteSelectedFunGroup".equals(oper)){
				if(!deleteSelectedFunGroup(cxt))
					cxt.showError("功能删除成功!");
				else
					cxt.showError("功能删除失败!");
			}
		}
		
		cxt.getZZPage().forward("/servlet/ZZMain?func=txinit&sys_ifsave=1");
		return true;
	}
	
}
