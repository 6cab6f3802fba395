/*
 * Saves one bug attachment row built from TxContext form fields. The framework calls submit, which
 * runs saveBugFile only when the oper field equals "save". saveBugFile opens its own Hibernate
 * session and transaction, copies the fields into a BugFileTable, saves and commits. It reports
 * the outcome as a boolean, and submit turns false into an error message.
 */
package com.norvono.webteller.appbean;

import com.hibernate.dao.UploadBugFile;
import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class BugFileSaveBean implements TxHandler{
	
	
	/**
	* <b>方法描述</b>
	* <li>功能描述：用于将上传的文件保存到表中</li>
	*/
	
	public boolean saveBugFile(TxContext ctx){
		
		// Any failure lands in the catch, including a NumberFormatException from either parseInt.
		// The catch rolls back when a transaction was begun and returns false, and the finally
		// closes the session on both paths.
		Session session = null;
		Transaction tx = null;
		try{
		  session = HibernateSessionFactory.getSession();
		  tx = session.beginTransaction();
	      BugFileTable bug_file_table = new BugFileTable();
	      
	      bug_file_table.setId(0);
	      bug_file_table.setBugId(Integer.parseInt(ctx.getField("bug_file_table_bug_id").getValue()));
	      bug_file_table.setTitle(ctx.getField("bug_file_table_title").getValue());
	      bug_file_table.setDescription(ctx.getField("bug_file_table_description").getValue());
	      bug_file_table.setDiskfile(ctx.getField("bug_file_table_diskfile").getValue()) ;
	      bug_file_table.setFilename(ctx.getField("bug_file_table_filename").getValue());
	      bug_file_table.setFolder(ctx.getField("bug_file_table_folder").getValue());
	      bug_file_table.setFilesize(Integer.parseInt(ctx.getField("bug_file_table_filesize").getValue()));
	      bug_file_table.setFileType(ctx.getField("bug_file_table_file_type").getValue());
	      // The added date is stamped from the current time through UploadBugFile.getFormatDate,
	      // not taken from the form.
	      bug_file_table.setDateAdded(UploadBugFile.getFormatDate(new Date()));
	      // getBytes() with no charset encodes the text with the platform default charset.
	      bug_file_table.setContent(ctx.getField("bug_file_table_content").getValue().getBytes());

	  
	      session.save(bug_file_table);
	      tx.commit();
	    
		}catch(Exception e){
			if(tx!=null){
				tx.rollback();
			}
			e.printStackTrace();
			return false;
		}
		
		finally{
			if(session!=null){
				session.close();
			}
		}
		return true;
	}
	
	
	public boolean afterTx(TxContext ctx) throws Exception {
		// Returns false; this handler does its work only in submit.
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
		// The oper field must be present with a non-null value, since equals is called on it; any
		// value other than "save" skips saving.
		String oper = ctx.getField("oper").getValue();
		
		if(oper.equals("save")){
			if(!saveBugFile(ctx)){
				ctx.showError("save failed!");
			}		
		}
		// Returns true even when saving failed; the failure shows only through showError.
		return true;
	}

}
