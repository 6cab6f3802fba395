/*
 * Handles the form for adding, viewing, changing and deleting platform profiles (os, os build,
 * platform, description) tied to a project. submit, the TxHandler entry point, chooses an action
 * from the "oper" field. setDef fills the form from user_profile_table_id when the page is first
 * shown. listProfileOptions also writes one Tx_pklistmemo pick-list row per profile under the name
 * user_profile_table_id, and afterTx deletes those rows through clearProfileOptions. Every method
 * opens its own Hibernate session and closes it in a finally, so entities returned to callers are
 * already detached.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.ProjectProfileTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Name: 项目平台信息管理
 * Description: 项目平台添加、查询、更新、删除
 */

public class ProjectProfileManager implements TxHandler
{

    /**
     * Synchronized on this instance. Any exception, including a non-numeric project_table_id,
     * rolls back and returns false instead of propagating.
     */
    public synchronized boolean addProfile(TxContext txContext){
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            ProjectProfileTable ppTable  = new ProjectProfileTable();
            ppTable.setProjectId(Integer.parseInt(txContext.getField("project_table_id").getValue()));
            ppTable.setOsBuild(txContext.getField("user_profile_table_os_build").getValue());
            
            ppTable.setPlatform(txContext.getField("user_profile_table_platform").getValue());
            ppTable.setOs(txContext.getField("user_profile_table_os").getValue());
            ppTable.setDescription(txContext.getField("user_profile_table_description").getValue());
            
            //保存平台信息
            session.save(ppTable);
            
            tx.commit();
            return true;
        }catch(Exception e)
        {
            if(tx!=null)
            {
                tx.rollback();
                
            }
            e.printStackTrace();
            return false;
        }finally
        {
            if(session!=null)
            {
                session.close();
                
            }
        }
        
    }

    public List listProfiles(){
        // On error the caller gets this immutable empty list instead of null.
        List listProfiles = Collections.emptyList();
        Session session = null;
        try
        {
            session = HibernateSessionFactory.getSession();
            listProfiles = session.createQuery("from ProjectProfileTable").list();
            return listProfiles;
        }catch(Exception e)
        {
            e.printStackTrace();
            return listProfiles;
        }finally
        {
            if(session!=null)
            {
                session.close();
                
            }
            
        }
    }
        
    /**
     * Only HibernateException is caught and turned into an empty list; a null projectId throws
     * NullPointerException out of the method.
     */
    public List listProfilesByProject(Integer projectId){
        Session session = null;
        try
        {
            session = HibernateSessionFactory.getSession();
            Query q = session.createQuery("from ProjectProfileTable up where up.projectId = :projectId");
            q.setInteger("projectId",projectId.intValue());
            return q.list();
            
        }catch(HibernateException he)
        {
            he.printStackTrace();
            
        }finally
        {
            if(session!=null)
            {
                session.close();
                
            }
            
        }
        return Collections.emptyList();
    }

    /**
     * Returns null both when no profile has that id and when the query fails.
     */
    public ProjectProfileTable getProfile(Integer profilesId){
        Session session = null;
        try
        {
            session = HibernateSessionFactory.getSession();
            Query q = session.createQuery("from ProjectProfileTable up where up.id = :profileId");
            q.setInteger("profileId",profilesId.intValue());
            return (ProjectProfileTable)q.uniqueResult();
            
        }catch(HibernateException he)
        {
            he.printStackTrace();
            return null;
        }finally
        {
            if(session!=null)
            {
                session.close();
                
            }
            
        }
        
    }

    
    /**
     * Returns false with an error message for an empty id, and returns false after blanking the
     * four form fields when no profile has that id. A non-numeric id throws NumberFormatException,
     * which is not caught here.
     */
    public boolean loadProfileIntoForm(TxContext txContext){
        Session session = null;
        try
        {
            TField profileField = txContext.getField("user_profile_table_id");
            if(profileField.getValue()==null || profileField.getValue().length()==0)
            {
                txContext.showError("没有得到平台编号id号！");
                return false;
            }
            session = HibernateSessionFactory.getSession();

            ProjectProfileTable uprofile = new ProjectProfileTable();
            uprofile = (ProjectProfileTable)session.get
                    (ProjectProfileTable.class,Integer.valueOf(Integer.parseInt(profileField.getValue())));
	        if (uprofile==null)
	        {
	
	         txContext.getField("user_profile_table_platform").setValue("");
	         txContext.getField("user_profile_table_os").setValue("");
	         txContext.getField("user_profile_table_os_build").setValue("");
	         txContext.getField("user_profile_table_description").setValue("");
	          return false;
	        }        
	        txContext.getField("user_profile_table_platform").setValue(uprofile.getPlatform());
	        txContext.getField("user_profile_table_os").setValue(uprofile.getOs());
	        txContext.getField("user_profile_table_os_build").setValue(uprofile.getOsBuild());
	        txContext.getField("user_profile_table_description").setValue(uprofile.getDescription());
	
        // Detaches the loaded profile before the session closes.
        session.evict(uprofile);
        }catch(HibernateException he)
        {
            he.printStackTrace();
            return false;
        }finally
        {
            if(session!=null)
            {
                session.close();
                
            }
        }
        
        return true;
    }

    /**
     * load returns a proxy without checking that the row exists. A missing id surfaces as a
     * HibernateException when the first setter touches it, which rolls back and returns false.
     */
    public boolean updateProfile(TxContext txContext){
        Session session = null;
        Transaction tx = null;
        try
        {
            
            session = HibernateSessionFactory.getSession();
            tx= session.beginTransaction();
            
            ProjectProfileTable uprofile = (ProjectProfileTable)session.
            										load(ProjectProfileTable.class,Integer.valueOf(Integer.parseInt(txContext.
            										getField("user_profile_table_id").getValue())));
            uprofile.setOs(txContext.getField("user_profile_table_os").getValue());
            uprofile.setOsBuild(txContext.getField("user_profile_table_os_build").getValue());
            uprofile.setPlatform(txContext.getField("user_profile_table_platform").getValue());
            uprofile.setDescription(txContext.getField("user_profile_table_description").getValue());
            session.update(uprofile);
            // The flush writes the update before the profile is evicted, so the changes are not
            // lost when the entity leaves the session.
            session.flush();
            session.evict(uprofile);
            tx.commit();
        }catch(HibernateException he)
        {
            if(tx!=null)
            {
                tx.rollback();
                
            }
            he.printStackTrace();
            return false;
        }finally
        {
            if(session!=null)
            {
                session.close();
                
            }
        }
        
        return true;
    }

    /**
     * Returns every profile and also saves one Tx_pklistmemo row per profile, with index and value
     * set to the profile id and the display text built as os, os build and platform joined by
     * spaces. Calling it again before clearProfileOptions adds another set of rows.
     */
    public List listProfileOptions(){
        List profileList = Collections.emptyList();
        Session session = null;
        try
        {
            session = HibernateSessionFactory.getSession();
            Transaction tx = session.beginTransaction();
            profileList = session.createQuery("from ProjectProfileTable").list();
            for(int i=0;i<profileList.size();i++)
            {
            	ProjectProfileTable uprofile = (ProjectProfileTable)profileList.get(i);
                Tx_pklistmemo memo = new Tx_pklistmemo();
                memo.setIndex(uprofile.getId());
                memo.setValue(uprofile.getId());
                memo.setPlname("user_profile_table_id");
                memo.setDisplay(new StringBuilder().append(uprofile.getOs()).append(" ").append(uprofile.getOsBuild()).append(" ").append(uprofile.getPlatform()).toString());
                session.save(memo);
            }
            tx.commit();
            return profileList;
            
        }catch(HibernateException he)
        {
            he.printStackTrace();
            return profileList;
            
        }finally{
            if(session!=null)
            {
                session.close();
                
            }
        }
        
    }

    /**
     * 根据项目信息id删除项目信息
     * @param txContext
     * @return
     */
    public boolean deleteProfile(TxContext txContext){
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            // load fills this fresh instance with the row for the given id; a missing id throws a
            // HibernateException, and the method returns false.
            ProjectProfileTable  profile = new ProjectProfileTable();
            session.load	(profile	, 
            									 Integer.valueOf(Integer.parseInt(txContext.
															getField
																("user_profile_table_id").getValue())));
            session.delete(profile);
            tx.commit();
        }catch(HibernateException he){
            if(tx!=null){
            	tx.rollback();
            }
            he.printStackTrace();
            return false;
        }finally{
            if(session!=null){
                session.close();
                }
            }
        return true;
    }

    /**
     * Deletes every pick-list row that listProfileOptions created, meaning all Tx_pklistmemo rows
     * whose plname is user_profile_table_id, in one transaction; returns false on a Hibernate
     * error.
     */
    public boolean clearProfileOptions()
    {
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            UserTable user = new UserTable();
             session.delete("from Tx_pklistmemo t where t.plname='user_profile_table_id'");
             tx.commit();
            return true;
        }catch(HibernateException he)
        {
            if(tx!=null)
                tx.rollback();
            he.printStackTrace();
            return false;
        }finally
        {
            if(session!=null)
                session.close();
        }
    }

    public boolean verifyProfile(int currentAssignId, String currentAssignTo){
        Session session = null;
        Transaction tx = null;
        try
        {	 
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            Query query = session.createQuery("from ProjectProfileTable");
            tx.commit();
            return true;
        }catch(HibernateException he){
            if(tx!=null)
                tx.rollback();
            he.printStackTrace();
            return false;
        }finally{
            if(session!=null)
                session.close();
        }
    }

	/**
	 * Runs after each transaction so the pick-list rows made for this page do not pile up.
	 */
	public boolean afterTx(TxContext txContext) throws Exception {
		clearProfileOptions();
		return true;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(TxContext txContext) throws Exception {
		return false;
	}

	/**
	 * 交易点初始化时执行
	 * @see com.norvono.webteller.transaction.TxHandler#setDef(com.norvono.webteller.form.TxContext)
	 */
	public boolean setDef(TxContext txContext) throws Exception {
		// The result is ignored, so a missing or unknown profile id still lets initialization
		// succeed.
		this.loadProfileIntoForm(txContext);
		System.out.println("..．．---------------->");
		return true;
	}

	/**
	 * add, delete, update and query each call the matching method and show an error if it returns
	 * false. Delete and update then redirect to the transaction page whatever the outcome. Any
	 * other oper value does nothing, and the method always returns true.
	 */
	public boolean submit(TxContext txContext) throws Exception {
		String flag = txContext.getField("oper").getValue();
		System.out.println("oper:"+flag);
		//如果flag等于add就添加一组平台信息
		if(flag.equals("add")){
			if(!this.addProfile(txContext)){
				txContext.showError("add failed!");
			}
		//如果flag等于delete
		}else if(flag.equals("delete")){
			if(!this.deleteProfile(txContext)){
				txContext.showError("delete failed!");
			}
			txContext.getZZPage().redirect("/servlet/ZZMain?func=txinit&func_code=008031");
		
		//如果flag等于update
		}else if(flag.equals("update")){
			if(!this.updateProfile(txContext)){
				txContext.showError("update failed!");
			}
			txContext.getZZPage().redirect("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if(flag.equals("query")){
			if(!this.loadProfileIntoForm(txContext)){
				txContext.showError("changed failed!");
			}
		}
		return true;
	}

}
