/*
 * Handles project administration: reading, creating, updating and deleting project records,
 * together with each project's categories, custom-field links, user memberships and platform
 * profiles, plus paged and sorted project listings. Each database method opens its own Hibernate
 * session from HibernateSessionFactory and closes it in a finally block, so no session state is
 * shared between calls and any returned entities are already detached. Most writes run inside one
 * Hibernate transaction that is rolled back on failure, and they report the outcome as a boolean.
 * Input comes from named TxContext fields, HTTP request parameters or the currentProjectId session
 * attribute. submit picks a write method from the oper field, shows a message and forwards to a
 * follow-up page, while setDef fills the form by running query and then profquery.
 */
package com.norvono.webteller.appbean;

import com.allarel.struts.controller.EncodingActionServlet;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldProjectTableId;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.ProjectHierarchyTableId;
import com.hibernate.mapping.ProjectProfileTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.ProjectUserListTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.metadata.ClassMetadata;

/**
 * Implements the TxHandler hooks. submit does the work for posted forms and setDef pre-fills
 * fields, while afterTx and localBL always return false and getTxCode returns null.
 */
public class ManageProj implements TxHandler{
	
	/**
	 * Used to log the SQL text built in queryUserInCurrentProject; no other method writes to it.
	 */
	Logger logger = Logger.getLogger(ManageProj.class);
	
	/*
	 * 查询项目工程信息
	 */
	public boolean query(TxContext txContext)
	{
		// When project_table_id is blank, no lookup happens and the fields are filled from a
		// freshly constructed ProjectTable. When the id is numeric but has no row, the fields are
		// cleared and false is returned. A non-numeric id throws NumberFormatException, which is
		// caught and also yields false.
		Session session=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			ProjectTable pt=new ProjectTable();
			System.err.println("prjid:"+txContext.getField("project_table_id").value);
			String prjID=txContext.getField("project_table_id").getValue();
			
			if(prjID!=null && !prjID.equals(""))
			{
				// session.get returns null for a missing row rather than throwing, which is what
				// makes the null branch below reachable.
				pt=(ProjectTable)session.get(ProjectTable.class, Integer.parseInt(txContext.getField("project_table_id").getValue()));
				if(pt==null)
				{
					// project_table_file_path is cleared here but never set on the success path
					// below.
					txContext.getField("project_table_name").setValue("");
	 				txContext.getField("project_table_status").setValue("");
					txContext.getField("project_table_enabled").setValue("");
					txContext.getField("project_table_view_state").setValue("");
					txContext.getField("project_table_access_min").setValue("");
					txContext.getField("project_table_file_path").setValue("");
					txContext.getField("project_table_description").setValue("");
					return false;
				}
			}
			txContext.getField("project_table_name").setValue(pt.getName());
			txContext.getField("project_table_status").setValue(pt.getStatus());
			txContext.getField("project_table_enabled").setValue(pt.getEnabled());
			txContext.getField("project_table_view_state").setValue(pt.getViewState());
			txContext.getField("project_table_access_min").setValue(pt.getAccessMin());
			txContext.getField("project_table_description").setValue(pt.getDescription());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}
	
	/*
	 * 添加项目工程信息
	 */
	public boolean add(TxContext txContext)
	{
		// The duplicate-name check and the insert share one transaction, so the check only sees
		// rows that were committed before this call.
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			ProjectTable pt=new ProjectTable();

			pt.setName(txContext.getField("project_table_name").getValue());
			// Status and enabled must parse as short (-32768..32767). Blank or out-of-range text
			// throws, the transaction rolls back and the method returns false.
			pt.setStatus(Short.parseShort(txContext.getField("project_table_status").getValue()));
			pt.setEnabled(Short.parseShort(txContext.getField("project_table_enabled").getValue()));
			pt.setDescription(txContext.getField("project_table_description").getValue());
			Query q=session.createQuery("from ProjectTable pt where pt.name=?");
			q.setString(0, txContext.getField("project_table_name").getValue());
			// Any existing project with exactly this name aborts the insert. submit turns the
			// false result into its "name may already exist" message.
			if(q.list().size()>0)
			{
				//插入前检查是否已有同名的项目
				tx.rollback();
				return false;
			}
			session.save(pt);
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;

	}
	
	/*
	 * 修改项目工程信息
	 */
	public boolean update(TxContext txContext)
	{
		// session.load can hand back an uninitialized proxy. If the id has no row, Hibernate
		// throws when the first setter initializes it; that exception is caught here, rolled back
		// and turned into false.
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			ProjectTable pt=new ProjectTable();
			pt=(ProjectTable)session.load(ProjectTable.class, Integer.parseInt(txContext.getField("project_table_id").getValue()));
			pt.setName(txContext.getField("project_table_name").getValue());
			pt.setStatus(Short.parseShort(txContext.getField("project_table_status").getValue()));
			pt.setEnabled(Short.parseShort(txContext.getField("project_table_enabled").getValue()));
			pt.setDescription(txContext.getField("project_table_description").getValue());
			// pt is already persistent in this session, so the commit would flush the changed
			// properties even without this explicit update call.
			session.update(pt);
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;

	}
	
	/* 
	 * 批量删除所选的项目工程,id以逗号分隔
	 */
	private boolean deleteAllProjects(TxContext txContext)
	{
		// Deletes every project listed in custom_field_50 inside a single transaction. For
		// example, "3,7,12" loads and deletes ids 3, 7 and 12, and if any one of them fails, none
		// are removed.
		Session session=null;
		Transaction tx=null;
		ProjectTable pt;
		try
		{
			
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			String strIDs=txContext.getField("custom_field_50").getValue();
			// split does not trim, so "3, 7" yields " 7", which parseInt rejects. The batch then
			// fails as a whole.
			String[] strID=strIDs.split(",");
			for(int i=0;i<strID.length;i++)
			{
				pt=null;
				pt=(ProjectTable)session.load(ProjectTable.class, Integer.parseInt(strID[i]));
				session.delete(pt);
			}
			tx.commit();
		}
		catch(Exception e)
		{
			tx.rollback();
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;

	}
	
	/*
	 * 删除项目工程
	 */
	public boolean projDelete(TxContext txContext)
	{
		// Deletes the single project named by project_table_id. A missing or non-numeric id
		// surfaces as an exception, which is rolled back and reported as false.
		Session session=null;
		Transaction tx=null;
		ProjectTable pt;
		try
		{
			
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			pt=null;
			pt=(ProjectTable)session.load(ProjectTable.class, Integer.parseInt(txContext.getField("project_table_id").getValue()));
			session.delete(pt);
			tx.commit();
		}
		catch(Exception e)
		{
			tx.rollback();
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;

	}
	

	/*
	 * 添加子项目关系
	 */
	public synchronized boolean subprojAdd(TxContext txContext)
	{
		// Saves a parent/child link built from two numeric fields in its own transaction. The
		// method is synchronized on this handler instance, so concurrent calls on the same
		// instance run one at a time.
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			ProjectHierarchyTableId phtId=new ProjectHierarchyTableId();
			phtId.setChildId(Integer.parseInt(txContext.getField("project_hierarchy_table_child_id").getValue()));
			phtId.setParentId(Integer.parseInt(txContext.getField("project_hierarchy_table_parent_id").getValue()));
			session.save(phtId);
			tx.commit();
		}
		catch(Exception e)
		{
			tx.rollback();
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}
	
	
	/*
	 * category add
	 */
	
	public boolean add_category_proj(TxContext txContext)
	{
		// Parsed before the try block, so a missing or non-numeric currentProjectId session
		// attribute throws out of the method instead of returning false.
		Integer currentproject=Integer.parseInt((String)((UserContext)txContext).gethttpServletRequest().getSession().getAttribute("currentProjectId"));
		String category=txContext.getField("project_category_table_category").getValue();
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			ProjectCategoryTable pct=new ProjectCategoryTable();
			pct.setProjectId(currentproject);
			pct.setCategory(category);
			String cat=txContext.getField("project_category_table_category").getValue();
			// The duplicate check is scoped to the current project, so two projects may each have
			// a category with the same name.
			Query q=session.createQuery("from ProjectCategoryTable pct where pct.category=? and pct.projectId=?");
			q.setString(0, cat);
			q.setInteger(1, currentproject);
			if(q.list().size()>0)
			{
				//插入前检查是否已有同名的分类
				tx.rollback();
				return false;
			}
			session.save(pct);
			tx.commit();
 

		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;


	}
	/*
	 * category delete
	 */
	public boolean delete_category_proj(TxContext txContext)
	{
		// The parameter is parsed to an Integer before the statement is built, so only a number
		// can reach the SQL text. A missing or non-numeric parameter throws before any session is
		// opened.
		Integer categoryId=Integer.parseInt(((UserContext)txContext).gethttpServletRequest().getParameter("category_id_to_delete"));
		
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			
			
			String sql="delete from project_category_table where category_id = " + categoryId;
			// The JDBC statement runs on the connection behind this Hibernate session, so
			// tx.commit and tx.rollback also cover this delete.
			Statement st=session.connection().createStatement();
			st.execute(sql);
			tx.commit();

		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;


	}
	/*
	 * 返回某项目的用户的分类
	 */
	public List queryCategoryInCurrentProject(TxContext txContext)
	{
		// Lists the category rows whose projectId equals project_table_id. On a query failure it
		// falls through to an empty, immutable list.
		Integer projectid= Integer.parseInt(txContext.getField("project_table_id").getValue());
		Session session=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			Query q=session.createQuery("from ProjectCategoryTable pct where pct.projectId=:projectId");
			q.setInteger("projectId", projectid);
			return q.list();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return Collections.emptyList();
	}	
	
	/*
	 * All users
	 */
	public List users()
	{
		Session session=null;
		// Starts as the immutable empty list, so a failed query still returns a non-null list that
		// callers must not modify.
		List<UserTable> l=Collections.emptyList();
		try
		{
			session=HibernateSessionFactory.getSession();
			l=session.createQuery("from UserTable").list();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return l;
	}

	/*
	 * All projects
	 */
	public List projects(TxContext txContext)
	{
		// Pages through every project with a default page size of 5 and writes the paging state
		// back into the pageIndex, pageCount, head and tail fields. For example, 23 rows at size 5
		// give 23/5 = 4 plus one for the remainder of 3, so 5 pages, and pageIndex 2 reads rows
		// 5..9.
		Session session=null;
		List<ProjectTable> l=Collections.emptyList();
		try
		{
			session=HibernateSessionFactory.getSession();
			Integer rowCount=(Integer)session.createQuery("select count(*) from ProjectTable").uniqueResult();
				
			Integer pageIndex=txContext.getField("pageIndex").getIntegerValue();
			if(pageIndex==null)
			{
				pageIndex=1;
				txContext.getField("pageIndex").setIntegerValue(pageIndex);
			}
			Integer pageSize=txContext.getField("pageSize").getIntegerValue();
			if(pageSize==null)
			{
				pageSize=5;
			}
			//计算总页数
			int pageCount=rowCount/pageSize;
			// The remainder check rounds up, so any partial last page counts as a page. With zero
			// rows, pageCount is 0, pageIndex 1 sets both head and tail to 1, and 0 is written
			// back to pageIndex.
			if(rowCount%pageSize>0)
			{
				pageCount++;
			}
			txContext.getField("pageCount").setIntegerValue(pageCount);
			//判断是否到达了首页
			if(pageIndex<=1)
			{
				txContext.getField("head").setIntegerValue(1);
				if(pageIndex<1)
				{
					// Only the pageIndex field is nudged one step back into range here. The local
					// pageIndex used to compute the offset below keeps the value it was given.
					txContext.getField("pageIndex").setIntegerValue(pageIndex+1);
				}

			}
			else
			{
				txContext.getField("head").setIntegerValue(0);
			}
			//判断是否到达了尾页
			if(pageIndex>=pageCount)
			{
				txContext.getField("tail").setIntegerValue(1);
				if(pageIndex>pageCount)
				{
					txContext.getField("pageIndex").setIntegerValue(pageIndex-1);
				}
			}
			else
			{
				txContext.getField("tail").setIntegerValue(0);
			}
			// The offset is zero-based, so page 1 starts at row 0. Any exception, including
			// division by a zero pageSize, is caught and leaves the empty list.
			int pageiIndex=(pageIndex-1)*pageSize;
			int pageSiz=pageSize;
			l=session.createQuery("from ProjectTable").setFirstResult(pageiIndex).setMaxResults(pageSiz).list();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return l;
	}
	
	/**
	 * 根据项目ID取项目用户
	 * @param pname  项目ID
	 * @param txContext  上下文
	 * @return 项目用户列表
	 */
	public List projusers(int pname,TxContext txContext)
	{
		// Pages through the users whose project_user_list entry has id pname, using the same
		// pageIndex and pageSize rules as projects. Because pname is an int, only digits are
		// concatenated into the HQL.
		Session session=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			Integer rowCount=(Integer)session.createQuery("select count(u.id) from UserTable u left join u.project_user_list q where q.id="+pname).uniqueResult();
			Integer pageIndex=txContext.getField("pageIndex").getIntegerValue();
			if(pageIndex==null)
			{
				pageIndex=1;
				txContext.getField("pageIndex").setIntegerValue(pageIndex);
			}
			Integer pageSize=txContext.getField("pageSize").getIntegerValue();
			if(pageSize==null)
			{
				pageSize=5;
			}
			//计算总页数
			int pageCount=rowCount/pageSize;
			if(rowCount%pageSize>0)
			{
				pageCount++;
			}
			txContext.getField("pageCount").setIntegerValue(pageCount);
			//判断是否到达了首页
			if(pageIndex<=1)
			{
				txContext.getField("head").setIntegerValue(1);
				if(pageIndex<1)
				{
					txContext.getField("pageIndex").setIntegerValue(pageIndex+1);
				}

			}
			else
			{
				txContext.getField("head").setIntegerValue(0);
			}
			//判断是否到达了尾页
			if(pageIndex>=pageCount)
			{
				txContext.getField("tail").setIntegerValue(1);
				if(pageIndex>pageCount)
				{
					txContext.getField("pageIndex").setIntegerValue(pageIndex-1);
				}
			}
			else
			{
				txContext.getField("tail").setIntegerValue(0);
			}
			int pageiIndex=(pageIndex-1)*pageSize;
			int pageSiz=pageSize;
			String hql="from UserTable u left join fetch u.project_user_list q where q.id="+pname;
			Query q=null;
			// The fetch join initializes project_user_list before the session closes, so that
			// collection stays readable on the detached rows. Only HibernateException is caught
			// here, so other runtime errors reach the caller.
			return  session.createQuery(hql).setFirstResult(pageiIndex).setMaxResults(pageSiz).list();
		}
		catch (HibernateException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}

		return Collections.emptyList();

	}
	
	/**
	 * add users for the selected project
	 */
	public synchronized boolean addusers(TxContext txContext)
	{
		Session session=null;
		Transaction tx=null;
		try
	 	{
			// Inserts one membership row for each value in the allusers array field, all sharing
			// the same project_table_id and project_user_list_table_access_level.
			TField pname=txContext.getField("project_table_id");
			TField alluser=txContext.getField("allusers");
			TField accessLevel=txContext.getField("project_user_list_table_access_level");
			session=HibernateSessionFactory.getSession();
			// The JDBC connection belongs to the Hibernate session and the transaction is begun on
			// it, so the rollback in the catch block undoes any rows already sent by executeBatch.
			Connection conn=session.connection();
			tx=session.beginTransaction();
			PreparedStatement pst=conn.prepareStatement("insert into project_user_list_table(project_id,user_id,access_level) values(?,?,?)");
			int i=0, batchSize = 20;
			for(String str:alluser.getArrayValue()){
				pst.setInt(1, Integer.parseInt(pname.getValue()));
				pst.setInt(2, Integer.parseInt(str));
				pst.setInt(3, Integer.parseInt(accessLevel.getValue()));
				pst.addBatch();
				if ( i > 0 && i % batchSize == 0) {
					pst.executeBatch();
				}
			}
			// Sends whatever rows are still queued in the batch before committing. An empty
			// allusers array commits nothing and returns true.
			pst.executeBatch();
			tx.commit();
	 	}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;

	}
	
	
	/**
	 * 分页查询项目,current_project_id为-1时查询所有项目
	 */
	public List allProj(TxContext txContext,String orderby,String isASC)
	{
		// Pages through either all projects (current_project_id of -1) or the one project with
		// that id, ten rows per page and sorted by projectOrderClause. For a single id, rowCount
		// is 0 or 1, giving at most one page.
		Session session=null;
		List l=Collections.emptyList();
		String body="";
		try {
			session=HibernateSessionFactory.getSession();
			int current_proj_id=Integer.parseInt(txContext.getField("current_project_id").getValue());
			Query qCurrProjID=null;
			if(current_proj_id==-1)
			{
				qCurrProjID=session.createQuery("select count(*) from ProjectTable");
			}
			else
			{
				qCurrProjID=session.createQuery("select count(*) from ProjectTable where id = ?");
				qCurrProjID.setInteger(0, current_proj_id);
			}
			// The count uses the same filter as the row query below, so pageCount matches what is
			// listed.
			Integer rowCount=(Integer)qCurrProjID.uniqueResult();
			Integer pageIndex=txContext.getField("pageIndex").getIntegerValue();
			if(pageIndex==null)
			{
				pageIndex=1;
				txContext.getField("pageIndex").setIntegerValue(pageIndex);
			}
			Integer pageSize=10;//每页显示的行数
			int pageCount=rowCount/pageSize;//计算总页数
			if(rowCount%pageSize>0)
			{
				pageCount++;
			}
			txContext.getField("pageCount").setIntegerValue(pageCount);
			if(pageIndex<=1)//判断是否到达了首页
			{
				txContext.getField("head").setIntegerValue(1);
				if(pageIndex<1)
				{
					txContext.getField("pageIndex").setIntegerValue(pageIndex+1);
				}
			}
			else
			{
				txContext.getField("head").setIntegerValue(0);
			}
			if(pageIndex>=pageCount)//判断是否到达了尾页
			{
				txContext.getField("tail").setIntegerValue(1);
				if(pageIndex>pageCount)
				{
					txContext.getField("pageIndex").setIntegerValue(pageIndex-1);
				}
			}
			else
			{
				txContext.getField("tail").setIntegerValue(0);
			}
			int pageiIndex=(pageIndex-1)*pageSize;
			int pageSiz=pageSize;
			Query q=null;
			if(current_proj_id==-1)
			{
				// projectOrderClause throws HibernateException for an unknown column or direction.
				// The catch below turns that into an empty list. Only HibernateException is
				// caught, so a non-numeric current_project_id propagates to the caller.
				q=session.createQuery("from ProjectTable p"+projectOrderClause(session,orderby,isASC));
			}
			else
			{
				q=session.createQuery("from ProjectTable p where id = ?"+projectOrderClause(session,orderby,isASC));
				q.setInteger(0, current_proj_id);
			}
			l=q.setFirstResult(pageiIndex).setMaxResults(pageSiz).list();
		}
		catch(HibernateException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return l;

	}
	
	/**
	 * 所有的项目
	 */
	public List allProj(String orderby,String isASC)
	{
		// Returns every project without paging, ordered by the validated clause. An invalid order
		// leaves the empty list.
		Session session=null;
		List l=Collections.emptyList();
		try {
			session=HibernateSessionFactory.getSession();
			Query q=session.createQuery("from ProjectTable p"+projectOrderClause(session,orderby,isASC));
			l=q.list();
		}
		catch(HibernateException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return l;

	
	}
	
	/**
	 * 所有使能的项目
	 */
	public List allEnabledProj(String orderby,String isASC)
	{
		Session session=null;
		List l=Collections.emptyList();
		try {
			session=HibernateSessionFactory.getSession();
			// Same as the unpaged allProj but keeps only rows whose enabled property equals 1.
			Query q=session.createQuery("from ProjectTable p where p.enabled = 1"+projectOrderClause(session,orderby,isASC));
			l=q.list();
		}
		catch(HibernateException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return l;

	
	}
	
	/**
	 * 生成项目查询的排序子句,排序字段须为ProjectTable的映射属性
	 */
	private String projectOrderClause(Session session,String orderby,String isASC)
	{
		// Accepts orderby only when it equals the mapped identifier property or one of the mapped
		// property names of ProjectTable, so the text appended to the query is always a real
		// property. A null orderby is never accepted.
		ClassMetadata meta=session.getSessionFactory().getClassMetadata(ProjectTable.class);
		boolean known=orderby!=null && orderby.equals(meta.getIdentifierPropertyName());
		if(!known && orderby!=null)
		{
			for(String name:meta.getPropertyNames())
			{
				if(name.equals(orderby))
				{
					known=true;
					break;
				}
			}
		}
		// isASC is trimmed and matched case-insensitively against asc and desc, and blank or null
		// means no direction. For example, orderby "name" with " DESC " yields " order by p.name
		// DESC", while "name" with null yields " order by p.name " using the default order.
		String dir=isASC==null?"":isASC.trim();
		if(!known || !(dir.length()==0 || dir.equalsIgnoreCase("asc") || dir.equalsIgnoreCase("desc")))
		{
			throw new HibernateException("invalid order: "+orderby+" "+isASC);
		}
		return " order by p."+orderby+" "+dir;
	}
	
	public boolean add_customfield_proj(TxContext txContext)
	{
		// Both ids are parsed before the try block, so a blank or non-numeric field throws to the
		// caller. submit checks custom_field_table_id for emptiness before calling this method for
		// addcustomfield, but not for updatac.
		Integer currentproject=Integer.parseInt(txContext.getField("project_table_id").getValue());
		Integer customfield=Integer.parseInt(txContext.getField("custom_field_table_id").getValue());
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			CustomFieldProjectTableId cftId=new CustomFieldProjectTableId();
			cftId.setFieldId(customfield);
			cftId.setProjectId(currentproject);
			CustomFieldProjectTable cft=new CustomFieldProjectTable();
			cft.setId(cftId);
			// A new link always starts at sequence 0. update_customfield_sequence changes the
			// sequence later.
			cft.setSequence(Short.valueOf("0"));
			// The row is keyed by the (fieldId, projectId) pair, so adding a field already linked
			// to the project fails on save or commit, rolls back and returns false.
			session.save(cft);
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}
	
	public boolean delete_customfield_proj(TxContext txContext)
	{
		Integer currentproject=Integer.parseInt(txContext.getField("project_table_id").getValue());
		// selected_customfield_id comes straight from the request, not from a TxContext field, and
		// is parsed outside the try block.
		Integer customfield=Integer.parseInt(((UserContext)txContext).gethttpServletRequest().getParameter("selected_customfield_id"));
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			CustomFieldProjectTableId cftId=new CustomFieldProjectTableId();
			cftId.setFieldId(customfield);
			cftId.setProjectId(currentproject);
			CustomFieldProjectTable cft=new CustomFieldProjectTable();
			cft.setId(cftId);
			// Deletes by identifier using a new instance that carries only the composite key, so
			// no prior load of the row is needed.
			session.delete(cft);
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}

	public boolean update_customfield_sequence(TxContext txContext)
	{
		Integer currentproject=Integer.parseInt(txContext.getField("project_table_id").getValue());
		Integer customfield=Integer.parseInt(((UserContext)txContext).gethttpServletRequest().getParameter("selected_customfield_id"));
		// Short.valueOf accepts only -32768..32767. Anything else, or a missing parameter, throws
		// before the session is opened.
		Short sequence=Short.valueOf(((UserContext)txContext).gethttpServletRequest().getParameter("sequence"));
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			CustomFieldProjectTableId cftId=new CustomFieldProjectTableId();
			cftId.setFieldId(customfield);
			cftId.setProjectId(currentproject);
			CustomFieldProjectTable cft=new CustomFieldProjectTable();
			cft.setId(cftId);
			cft.setSequence(sequence);
			// Updates the row for the composite key from a detached instance that sets only the id
			// and sequence, so the resulting update writes this object's state for that key.
			session.update(cft);
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}

	/**
	 * Adds each user id from the selected_user_ids request parameter to the project with access
	 * level 0. If no ids are sent, the array is replaced by an empty one, so nothing is inserted
	 * and true is returned.
	 */
	public boolean add_users_proj(TxContext txContext)
	{
		Integer currentproject=Integer.parseInt(txContext.getField("project_table_id").getValue());
		String sids[]=((UserContext)txContext).gethttpServletRequest().getParameterValues("selected_user_ids");
		if(sids==null){
			sids=new String[0];
		}
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			Connection conn=session.connection();
			PreparedStatement pst=conn.prepareStatement("insert into project_user_list_table(project_id,user_id,access_level) values(?,?,?)");
			int i=0;
			for(String str:sids)
			{
				pst.setInt(1, currentproject);
				pst.setInt(2, Integer.parseInt(str));
				pst.setInt(3, 0);
				pst.addBatch();
				// The counter is tested before it is incremented, so the batch is sent at indices
				// 0, 20, 40 and so on, and the executeBatch after the loop sends the remainder.
				// All of it stays inside the Hibernate transaction, so it commits or rolls back as
				// a whole.
				if(i%20==0){
					pst.executeBatch();
				}
				i++;
			}
			pst.executeBatch();
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}
	
	/**
	 * Removes a single user from the project, with the user id taken from the user_to_delete
	 * request parameter and parsed outside the try block.
	 */
	public boolean delete_users_proj(TxContext txContext)
	{
		Integer currentproject=Integer.parseInt(txContext.getField("project_table_id").getValue());
		Integer user=Integer.parseInt(((UserContext)txContext).gethttpServletRequest().getParameter("user_to_delete"));
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();

			ProjectUserListTable pult=new ProjectUserListTable();
			pult.setProjectId(currentproject);
			pult.setUserId(user);
			// Deletes by the key set on a transient ProjectUserListTable built from the project
			// and user ids, so no query is issued first.
			session.delete(pult);
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}
	
	public boolean delete_all_users_proj(TxContext txContext)
	{
		// Removes every membership row of the project in one SQL delete. currentproject is an
		// Integer, so only digits are concatenated. A project with no members still commits and
		// returns true.
		Integer currentproject=Integer.parseInt(txContext.getField("project_table_id").getValue());
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			ProjectUserListTable pult=new ProjectUserListTable();
			String sql="delete from project_user_list_table  where project_id = " + currentproject ;
			session.connection().createStatement().executeUpdate(sql);
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}
	

	/**
	 * Dispatches on the oper field. Each branch runs one operation, reports through showError for
	 * both success and failure, and mostly forwards to ZZMain with a function code. A null oper
	 * throws at the first equals call, an unknown oper does nothing, and the method always returns
	 * true.
	 */
	public boolean submit(TxContext txContext){

		//根据oper执行相应的操作
		String func=txContext.getField("oper").getValue();
		System.out.println(">>>>>>>>>>>>>>>>>");
		System.out.println("oper:::"+func);
		if(func.equals("add")){
			if(!add(txContext)){
				txContext.showError("新增项目工程失败,可能产生的原因是已经含有该工程名或数据库操作失败!");
			}else{
				txContext.showError("新增工程项目成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008032");
		}else if(func.equals("update")){
			if(!update(txContext)){
				txContext.showError("更新项目工程失败,可能产生的原因是数据库操作失败!");
			}else{
				txContext.showError("更新项目工程成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(func.equals("delete")){
			if(!projDelete(txContext)){
				txContext.showError("删除项目工程失败,可能产生的原因是数据库操作失败!");
			}else{
				txContext.showError("删除项目工程成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008030");
		}else if(func.equals("allDelete")){
			if (deleteAllProjects(txContext))
			{
				txContext.showError("删除所有项目成功");
			}
			else
			{
				txContext.showError("删除所有项目失败!");
			}
			// allDelete passes its function code through the func_code field instead of the
			// forward URL used by the other branches.
			txContext.getField("func_code").setValue("008030");
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit");
		}else if(func.equals("addcustomfield")){
			// When no custom field is chosen, the add is skipped and the page is simply forwarded.
			// A successful add shows no message.
			if((txContext.getField("custom_field_table_id").getValue()!=null) && (txContext.getField("custom_field_table_id").getValue().length()>0))
			{
				if(!add_customfield_proj(txContext)){
					txContext.showError("add customfield to current project failed!");
				}
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(func.equals("deletecustomfield")){
			if(!delete_customfield_proj(txContext)){
				txContext.showError("删除自定义数据失败!");
			}else{
				txContext.showError("删除自定义数据成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(func.equals("updatesequence")){
			if(!update_customfield_sequence(txContext)){
				txContext.showError("修改自定义数据的顺序失败!");
			}else{
				txContext.showError("修改自定义数据的顺序成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(func.equals("adduser")){
			if(!add_users_proj(txContext)){
				txContext.showError("添加用户失败!");
			}else{
				txContext.showError("添加用户成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(func.equals("deleteuser")){
			if(!delete_users_proj(txContext)){
				txContext.showError("删除用户失败!");
			}else{
				txContext.showError("删除用户成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(func.equals("deletealluser")){
			if(!delete_all_users_proj(txContext)){
				txContext.showError("删除所有用户失败!");
			}else{
				txContext.showError("删除所有用户成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		
	
		}else if(func.equals("updatac")){
			if(!add_customfield_proj(txContext)){
				txContext.showError("add customfield failed!");
			}
		
		}else if(func.equals("addcategory")){
			if(!add_category_proj(txContext)){
				txContext.showError("添加分类失败,已经含有该分类名!");
			}else
			{
				txContext.showError("添加分类成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(func.equals("deletecategory")){
			if(!delete_category_proj(txContext)){
				txContext.showError("删除分类失败!S");
			}else{
				txContext.showError("删除分类成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");

		
		}else if(func.equals("profadd")){
			if(!profadd(txContext)){
				txContext.showError("添加平台配置信息失败,已经含有该配置信息!");
			}else{
				txContext.showError("添加平台配置信息成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(func.equals("profquery")){
			if(!profquery(txContext)){
				txContext.showError("query profile failed!");
			}

		}else if(func.equals("deleteallprof")){
			if(!delete_all_profile_proj(txContext)){
				txContext.showError("删除所有平台配置信息失败!");
			}else{
				txContext.showError("删除所有平台配置信息成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(func.equals("deleteprof")){
			if(!delete_profile_proj(txContext)){
				txContext.showError("删除平台配置信息失败!");
			}else{
				txContext.showError("删除平台配置信息成功!");
			}
			txContext.getZZPage().forward("/servlet/ZZMain?func=txinit&func_code=008031");
		}
		return true;
	}


	public List queryUserNotInCurrentProject(TxContext txContext)
	{
		// Lists enabled users whose access_level is not 7 and who are not yet members of the
		// project. The addEntity call maps each row to a UserTable entity.
		Integer projectid= Integer.parseInt(txContext.getField("project_table_id").getValue());
		Session session=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			SQLQuery q=session.createSQLQuery("select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (select pult.user_id from project_user_list_table pult where pult.project_id = :projectId)");
			q.addEntity("u", UserTable.class);
			q.setInteger("projectId", projectid);
			return q.list();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return Collections.emptyList();
	}

	public List queryUserInCurrentProject(TxContext txContext)
	{
		// Builds each member's UserTable by hand from a raw SQL join. The left join to the
		// role/priority subquery adds the user's function-group name, or an empty string when
		// there is none.
		Integer projectid= Integer.parseInt(txContext.getField("project_table_id").getValue());
		Session session=null;
		List rl=null;
		PreparedStatement st=null;
		Connection c=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			c=session.connection();
			
			StringBuffer s=new StringBuffer();
			s.append("select u.id,u.username,u.email,u.access_level,pult.is_book_mail,case when tmp.fun_group_name is null then '' else tmp.fun_group_name end fun_group_name");
			s.append(" from user_table u");
			s.append(" inner join project_user_list_table pult");
			s.append(" on u.id = pult.user_id");
			// projectid is an Integer, so only digits are concatenated into both parts of the SQL
			// text. The PreparedStatement is run without parameters.
			s.append(" left join (select username,fun_group_name from role_fun_group rfg,priority_table pt where rfg.project_id = pt.project_Id and rfg.fk_priority_id = pt.pk_Id and rfg.project_Id = "+projectid+") tmp");
			s.append(" on u.username = tmp.username");
			s.append(" where pult.project_id = "+projectid);
			// Ordering by tmp.username keeps all of a user's rows adjacent. The else branch below
			// relies on this, because it updates the most recently created userTable instead of
			// looking the user up by name. A member with no group matches no subquery row and gets
			// exactly one row.
			s.append("  and u.enabled = 1 order by tmp.username");

			logger.info(s.toString());
			st=c.prepareStatement(s.toString());
			ResultSet rs=st.executeQuery();
			rl = new ArrayList();
			UserTable userTable = null;
			Map map = new HashMap();
			//同一用户有多行时只保留一条,功能组取最后一行的值
			while(rs.next()){
				// The map is keyed by username and only records that the user has been seen. For
				// example, two rows for alice with groups G1 then G2 produce one UserTable whose
				// accessLevelValue ends as G2.
				if(map.get(rs.getString(2))==null){
					userTable = new UserTable();
					userTable.setId(rs.getInt(1));
					userTable.setUsername(rs.getString(2));
					userTable.setEmail(rs.getString(3));
					userTable.setAccessLevel(Short.parseShort(String.valueOf(rs.getInt(4))));
					userTable.setIsBookMail(rs.getInt(5));
					// protected_ receives the project id narrowed to a short, and accessLevelValue
					// receives the function-group name rather than the numeric access level.
					userTable.setProtected_(projectid.shortValue());
					userTable.setAccessLevelValue(rs.getString(6));

					rl.add(userTable);
					map.put(rs.getString(2), "");
				}else{
					userTable.setAccessLevelValue(rs.getString(6));
				}
			}
			return rl;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return Collections.emptyList();
	}
	
	public List queryCustomFieldNotInCurrentProject(TxContext txContext)
	{
		// Lists custom fields not yet linked to the project, which lets the screen offer only
		// fields that add_customfield_proj can still add.
		Integer projectid= Integer.parseInt(txContext.getField("project_table_id").getValue());
		Session session=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			SQLQuery q=session.createSQLQuery("select {cft.*} from custom_field_table cft where cft.id not in (select cfpt.field_id from custom_field_project_table cfpt where cfpt.project_id = :projectId)");
			q.addEntity("cft", CustomFieldTable.class);
			q.setInteger("projectId", projectid);
			return q.list();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return Collections.emptyList();
	}	

	public List queryCustomFieldInCurrentProject(TxContext txContext)
	{
		Integer projectid= Integer.parseInt(txContext.getField("project_table_id").getValue());
		Session session=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			// With two addEntity calls, Hibernate returns each row as an Object array holding the
			// CustomFieldTable first and the CustomFieldProjectTable second.
			SQLQuery q=session.createSQLQuery("select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  where cfpt.project_id = :projectId");
			q.addEntity("cft", CustomFieldTable.class);
			q.addEntity("cfpt", CustomFieldProjectTable.class);
			q.setInteger("projectId", projectid);
			return q.list();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return Collections.emptyList();
	}

	//添加平台配置信息
	public synchronized boolean profadd(TxContext txContext)
	{
		// Adds a platform profile to the project stored in the currentProjectId session attribute.
		// A missing or non-numeric attribute throws inside the try block, which rolls back and
		// returns false.
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();

			HttpSession httpSession=((UserContext)txContext).gethttpServletRequest().getSession();
			tx=session.beginTransaction();
			ProjectProfileTable up=new ProjectProfileTable();


			up.setProjectId(Integer.parseInt((String)httpSession.getAttribute("currentProjectId")));
			up.setOsBuild(txContext.getField("user_profile_table_os_build").getValue());
			up.setPlatform(txContext.getField("user_profile_table_platform").getValue());
			up.setOs(txContext.getField("user_profile_table_os").getValue());
			up.setDescription(txContext.getField("user_profile_table_description").getValue());
			// A profile counts as a duplicate only when platform, os, osBuild and project all
			// match. Any exact match aborts the insert, and submit reports it as an existing
			// profile.
			Query q=session.createQuery("from ProjectProfileTable ppt where ppt.platform=? and ppt.os=? and ppt.osBuild=? and ppt.projectId=?");
			q.setString(0, txContext.getField("user_profile_table_platform").getValue());
			q.setString(1, txContext.getField("user_profile_table_os").getValue());
			q.setString(2, txContext.getField("user_profile_table_os_build").getValue());
			q.setInteger(3, Integer.parseInt((String)httpSession.getAttribute("currentProjectId")));
			
			if(q.list().size()>0)
			{
				//插入前检查是否已有相同的配置信息
				tx.rollback();
				return false;
			}
			session.save(up);
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;

	}

	//删除平台配置信息
	public boolean delete_profile_proj(TxContext txContext)
	{
		Session session=null;
		Transaction tx=null;
		ProjectProfileTable up;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			up=new ProjectProfileTable();
			// This bulk HQL delete bypasses the session cache. If no row has that id it deletes
			// nothing but still commits and returns true.
			Query q=session.createQuery("delete from ProjectProfileTable ppt where ppt.id=?");
			q.setInteger(0,Integer.parseInt(txContext.getField("user_profile_table_id").getValue()));
			q.executeUpdate();
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}

	//删除项目的所有平台配置信息
	public boolean delete_all_profile_proj(TxContext txContext)
	{
		// Deletes all profiles of the project in one bulk HQL statement. A project with none still
		// returns true.
		Integer projectid= Integer.parseInt(txContext.getField("project_table_id").getValue());
		Session session=null;
		Transaction tx=null;
		try
		{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			Query q=session.createQuery("delete from ProjectProfileTable ppt where ppt.projectId =?");
			q.setInteger(0, projectid);
			q.executeUpdate();
			tx.commit();
		}
		catch(Exception e)
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}

	public boolean profquery(TxContext txContext)
	{
		Session session=null;
		try
		{
			TField field=txContext.getField("user_profile_table_id");
			// A blank id is replaced with "0" and false is returned. Because setDef requires both
			// query and profquery to succeed, a form with no profile selected makes setDef return
			// false.
			if(field.getValue()==null||field.getValue().length()==0){
				txContext.getField("user_profile_table_id").setValue("0");
				return false;
			}
			session=HibernateSessionFactory.getSession();
			ProjectProfileTable ppt=new ProjectProfileTable();
			ppt=(ProjectProfileTable)session.get(ProjectProfileTable.class, Integer.parseInt(field.getValue()));
			if(ppt==null)
			{
				txContext.getField("user_profile_table_platform").setValue("");
	 			txContext.getField("user_profile_table_os").setValue("");
				txContext.getField("user_profile_table_os_build").setValue("");
				txContext.getField("user_profile_table_description").setValue("");
				return false;
			}
			txContext.getField("user_profile_table_platform").setValue(ppt.getPlatform());
			txContext.getField("user_profile_table_os").setValue(ppt.getOs());
			txContext.getField("user_profile_table_os_build").setValue(ppt.getOsBuild());
			txContext.getField("user_profile_table_description").setValue(ppt.getDescription());
			// Detaches the loaded profile before the session closes. The form fields already hold
			// copies of its values.
			session.evict(ppt);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return true;
	}

	
	/**
	 * 根据项目Id查找项目名称
	 */
	public String queryByProjectId(String jbpmId)
	{
		// Resolves a row in the project table to its linked project_table name through
		// jbts_Project_Id. It returns the first name found, or an empty string both when nothing
		// matches and when the query fails.
		Session session=null;
		
		try
		{
			session=HibernateSessionFactory.getSession();
			SQLQuery q=session.createSQLQuery("SELECT p.name FROM project_table p,project a where a.id=?" +
					" and p.id=a.jbts_Project_Id");
			q.setString(0, jbpmId);
			List lst= q.list();
			if(lst!=null && lst.size()>0)
			{
				return (String)lst.get(0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return "";
	}
	/**
	 * 根据项目Id查找项目工程的id
	 * @return 项目工程的id,未找到时为-1,出错时为0
	 */
	public int queryByProject(String jbpmId)
	{
		Session session=null;
		
		try
		{
			session=HibernateSessionFactory.getSession();
			SQLQuery q=session.createSQLQuery("SELECT p.id FROM project_table p,project a where a.id=?" +
					" and p.id=a.jbts_Project_Id");
			// Binds jbpmId as a string, so the database compares it with a.id using its own
			// conversion rules.
			q.setString(0, jbpmId);
			List lst= q.list();
			if(lst!=null && lst.size()>0)
			{
				// The cast assumes the driver returns the id as an Integer. If it does not, the
				// ClassCastException is caught like any other error and the method returns 0.
				return (Integer)lst.get(0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		finally
		{
			if(session!=null)
			{
				session.close();
			}
		}
		return -1;
	}
	
	/**
	 * Sets is_book_mail for one membership row using plain JDBC on the session's connection,
	 * committing directly on that connection rather than through a Hibernate transaction. It
	 * returns true once the statement runs, even if no row matched, and false on any exception.
	 */
	public boolean isBookMail(int projectID,int userID,int isBookMail)
	{
		boolean result=false;
		Session session=null;
		Connection conn=null;
		Statement sta=null;
		try
		{
			// All three values are ints, so only numbers are concatenated into the SQL text.
			String sql="update project_user_list_table set is_book_mail="+isBookMail+" where project_id="+projectID+" and user_id="+userID;
			session=HibernateSessionFactory.getSession();
			conn=session.connection();
			sta=conn.createStatement();
			sta.execute(sql);
			conn.commit();
			result=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The statement and connection are closed before the session. A SQLException while
			// closing is only printed and does not change the result.
			try{
				if(sta!=null){
					sta.close();
				}
				if(conn!=null){
					conn.close();
				}
			}catch(SQLException ex){
				ex.printStackTrace();
			}
			if(session!=null)
			{
				session.close();
			}
		}
		return result;
	}
	
	/**
	 * 得到当前在线的人数
	 */
	public static int getCurrentOnLine()
	{
		// Counts the entries in the static EncodingActionServlet.list, and returns 0 while that
		// list is null.
		return EncodingActionServlet.list==null?0:EncodingActionServlet.list.size();
	}
	
	public boolean afterTx(TxContext txContext) throws Exception {
		return false;
	}

	public boolean localBL(TxContext txContext) throws Exception {
		return false;
	}

	public boolean setDef(TxContext txContext) throws Exception {
		// The && short-circuits, so profquery runs only when query succeeded. Both must return
		// true for the form defaults to count as set.
		if(query(txContext)&&profquery(txContext))
		{
			return true;
		}
		return false;
		
	}
	public String getTxCode() {
		return null;
	}

}
