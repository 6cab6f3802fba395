/*
 * Applies an edit form to an existing bug. On oper "bugupdate", submit calls updateBug, which
 * loads the BugTable row and the BugTextTable row that share the id in bug_table_id. updateBug
 * overwrites their columns from TxContext fields and commits both in one transaction, creating the
 * text row with that id when it is missing. Failure comes back as false, which submit turns into
 * an error message.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class BugUpdateBean implements TxHandler{

	
	
	
	/**
	* <b>方法描述</b>
	* <li>功能描述：更新缺陷表</li>
	*/
	
	public boolean updateBug(TxContext ctx){
		// Any exception rolls back the whole transaction, so neither table changes, and returns
		// false. Causes include a missing BugTable row, which leaves bug_table null, or a field
		// that fails to parse.
		Session session = null;
		Transaction tx = null;
		
		try{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			BugTable bug_table = (BugTable)session.get(BugTable.class, Integer.parseInt((ctx.getField("bug_table_id").getValue())));
			
			// The text row is looked up by the bug's own id, so here the two tables share a key.
			BugTextTable bug_text_table = (BugTextTable)session.get(BugTextTable.class, Integer.parseInt((ctx.getField("bug_table_id").getValue())));
			boolean isBugTextExist = true;
			if(bug_text_table==null){
				bug_text_table = new BugTextTable();
				bug_text_table.setId(Integer.parseInt((ctx.getField("bug_table_id").getValue())));
				// This flag lets the write step below choose save for a new row and update for a
				// loaded one.
				isBugTextExist =false;
				
			}
			/*
			 * 需要对这些持久化对象进行更改
			 */
			bug_table.setVersion(ctx.getField("bug_table_version").getValue());
			// Short.parseShort accepts only -32768 to 32767, so a numeric field that is out of
			// that range or not numeric fails the whole update.
			bug_table.setProjectId(Short.parseShort(ctx.getField("bug_table_project_id").getValue()));
			bug_table.setReporterId(Short.parseShort(ctx.getField("bug_table_reporter_id").getValue()));
			bug_table.setHandlerId(Short.parseShort(ctx.getField("bug_table_handler_id").getValue()));
			// This and the other fixed values below are reset on every update rather than taken
			// from the form.
			bug_table.setDuplicateId(0);
			bug_table.setPriority(Short.parseShort(ctx.getField("bug_table_priority").getValue()));
			bug_table.setSeverity(Short.parseShort(ctx.getField("bug_table_severity").getValue()));
			bug_table.setReproducibility(Short.parseShort(ctx.getField("bug_table_reproducibility").getValue()));
			bug_table.setStatus(Short.parseShort(ctx.getField("bug_table_status").getValue()));
			bug_table.setResolution(Short.parseShort(ctx.getField("bug_table_resolution").getValue()));
			bug_table.setProjection(Short.parseShort(ctx.getField("bug_table_projection").getValue()));
			bug_table.setCategory(ctx.getField("bug_table_category").getValue());
			bug_table.setLastUpdated(new Date());
			bug_table.setEta(Short.parseShort(ctx.getField("bug_table_eta").getValue()));
			bug_table.setBugTextId(Short.parseShort(ctx.getField("bug_table_bug_text_id").getValue()));
			bug_table.setOs(ctx.getField("bug_table_os").getValue());
			bug_table.setOsBuild(ctx.getField("bug_table_os_build").getValue());
			bug_table.setPlatform(ctx.getField("bug_table_platform").getValue());
			bug_table.setFixedInVersion(ctx.getField("bug_table_fixed_in_version").getValue());
			bug_table.setBuild(ctx.getField("bug_table_build").getValue());
			bug_table.setProfileId(Integer.parseInt(ctx.getField("bug_table_profile_id").getValue()));
			bug_table.setViewState(Short.parseShort(ctx.getField("bug_table_view_state").getValue()));
			bug_table.setSummary(ctx.getField("bug_table_summary").getValue());
			bug_table.setSponsorshipTotal(0);
			bug_table.setSticky(Byte.parseByte("0"));
			bug_table.setCc_id("");
			// An existing deadline is kept; only a missing one is filled with the current time.
			if(bug_table.getDeadline()==null)
				bug_table.setDeadline(new Date());
			bug_table.setAlias(null);
			
			bug_text_table.setDescription(ctx.getField("bug_text_table_description").getValue());
			bug_text_table.setStepsToReproduce(ctx.getField("bug_text_table_steps_to_reproduce").getValue());
			bug_text_table.setAdditionalInformation(ctx.getField("bug_text_table_additional_information").getValue());
            
			
			
			
			
			session.update(bug_table);// 更新bug_table表；
			if(!isBugTextExist)
			   session.save(bug_text_table);// 新增bug_text_table记录；
			else
			   session.update(bug_text_table);// 更新bug_text_table表；
			// flush sends the pending update and insert to the database before commit.
			session.flush();
			tx.commit();
		}catch(Exception e){
			 if(tx!=null){
				 tx.rollback();
			 }
			 e.printStackTrace();
			 return false;
		}finally{
			 if(session!=null){
				 session.close();
			 }
		}
		
		return true;
	}
	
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
		return false;
	}

	public boolean submit(TxContext ctx) throws Exception {
		String oper = ctx.getField("oper").getValue();
		// The operation code is echoed to standard output on each submit.
		System.out.println("oper:"+oper);
		if(oper.equals("bugupdate")){
			if(!updateBug(ctx)){
				ctx.showError("report failed!");
				
			}
		}
		// Returns true whether or not the update succeeded.
		return true;
	}

}
