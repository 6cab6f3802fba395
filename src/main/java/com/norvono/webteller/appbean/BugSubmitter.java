/*
 * Saves a new defect report from the form data held in a TxContext and then starts a workflow for
 * it. saveBug does all the writing in one Hibernate transaction: first the text row, then the bug
 * row, then links to earlier uploaded files, then the project's custom field values. It clears the
 * form fields and returns false with reporttag set to 1 if anything throws. submitBug checks the
 * user's access level, calls saveBug, creates and opens a workflow keyed by the new bug id, and
 * submits its first activity. updateSponsorshipTotal then writes the current activity id into that
 * bug's sponsorship_total column in a separate transaction.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldStringTable;
import com.hibernate.mapping.CustomFieldStringTableId;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.form.TxContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowAlreadyOpenException;
import org.rennotra.engine.WorkflowNotOpenedException;

public class BugSubmitter{
    
    /**
     * Shared per-class source of the project-scoped number that saveBug stores in bugnewid.
     */
    private static final TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
    static Logger logger = Logger.getLogger(BugReport.class);

    //保存bug
    public static boolean saveBug(TxContext txContext) {
        // Declared outside the try so the catch can roll back and the finally can close whatever
        // was opened.
        Session session = null;
        Transaction tx = null;
        try{  	

        UserContext usercontext = (UserContext)txContext;
        HttpSession hs = usercontext.gethttpServletRequest().getSession();
        // The session attribute must hold a numeric string that fits in a short; a missing
        // attribute or non-numeric text throws before any session is opened, so nothing needs
        // rolling back.
        short projectId = Short.parseShort(((String)hs.getAttribute("currentProjectId")));
        int bugNewId = idGenerator.findRow("bug_table",projectId);
        System.out.println(".............bugNewId:.."+bugNewId);
        
        System.out.println("*********************************");
        System.out.println("..................缺陷名称："+txContext.getField("bug_table_alias").getValue());
        System.out.println("*********************************");
        
        session = HibernateSessionFactory.getSession();
        tx = session.beginTransaction();
        // Plain JDBC work on this connection runs inside the same transaction as the Hibernate
        // saves, so one rollback undoes both.
        Connection connection = session.connection();
        Statement stmt = connection.createStatement();
        //保存记录到bug_table和bug_text_table中
      	BugTextTable bugtxTable = null;
        BugTable bugTable = null;
        //保存bug_text_table表数据
        bugtxTable = new BugTextTable();
        // Each "——" in the description is replaced with "-"; the alias, summary and cc list below
        // get the same replacement.
        bugtxTable.setDescription(txContext.getField("bug_text_table_description").getValue().replaceAll("——", "-"));
        bugtxTable.setStepsToReproduce("");	
        bugtxTable.setAdditionalInformation(txContext.getField("bug_text_table_additional_information").getValue());
        session.save(bugtxTable);
        // The flush makes the text row get its generated id now, because the bug row copies that
        // id at bugTable.setBugTextId.
        session.flush();
        
        //保存bug_table表数据
        bugTable = new BugTable();
        bugTable.setProjectId(projectId);
        UserSummary reporter = (UserSummary)hs.getAttribute("Summary");
        bugTable.setReporterId(Short.parseShort(String.valueOf(reporter.getUserID())));
        bugTable.setDateSubmitted(new Date());
        bugTable.setLastUpdated(new Date());
        bugTable.setCategoryId(Integer.parseInt(txContext.getField("bug_table_category").getValue()));
        // The category id is parsed to an int before it goes into the SQL, so non-numeric input
        // throws here and rolls everything back.
        ResultSet rs = stmt.executeQuery
        ("select category from project_category_table where category_id="
        	+Integer.parseInt(txContext.getField("bug_table_category").getValue()));
        if(rs.next())
        {
        	bugTable.setCategory(rs.getString("category"));
        }else
        {
        	// No matching category row is not an error; the bug gets a fixed fallback label.
        	bugTable.setCategory("未指定");
        }
        rs.close();
        bugTable.setBugnewid(bugNewId);
        bugTable.setCaseId(Integer.parseInt(txContext.getField("fk_case_id").getValue()));
        bugTable.setPlatform(" ");
        bugTable.setBugTextId(bugtxTable.getId());
        bugTable.setReproducibility(Short.parseShort(txContext.getField("bug_table_reproducibility").getValue()));
        bugTable.setSeverity(Short.parseShort(txContext.getField("bug_table_severity").getValue()));
        bugTable.setPriority(Short.parseShort(txContext.getField("bug_table_priority").getValue()));   
        // A blank deadline leaves the bug without one; otherwise it must match yyyy-MM-dd, or
        // sdf.parse throws and the whole save rolls back.
        String deadline = txContext.getField("bug_table_deadline").getValue().trim();
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if(deadline!=null && !"".equals(deadline))
        	bugTable.setDeadline(sdf.parse(deadline));
        // An empty profile field is stored as 0; any other value must parse as an int.
        bugTable.setProfileId(
                "".equals(txContext.getField("profile").getValue())?0:Integer.parseInt(txContext.getField("profile").getValue()));
        
        //平台信息
        bugTable.setOs(txContext.getField("bug_table_os").getValue());
        bugTable.setOsBuild(txContext.getField("bug_table_os_build").getValue());
                
        //分配给
        bugTable.setHandlerId(Short.parseShort(txContext.getField("bug_table_handler_id").getValue()));
        
        //抄送
        bugTable.setCc_id(txContext.getField("bug_table_cc_id").getValue().replaceAll("——", "-"));
        
        //别名
        bugTable.setAlias(txContext.getField("bug_table_alias").getValue().replaceAll("——", "-"));
                
        //摘要
        bugTable.setSummary(txContext.getField("bug_table_summary").getValue().replaceAll("——", "-"));
        // The fields below are not on the form and get fixed starting values: resolution and
        // status 1, the rest 0.
        bugTable.setDuplicateId(0);
        bugTable.setResolution(Short.parseShort("1"));
        bugTable.setProjection(Short.parseShort("0"));
        bugTable.setEta(Short.parseShort("0"));
        bugTable.setVersion("0");
        bugTable.setFixedInVersion("0");
        bugTable.setBuild("0");
        bugTable.setViewState(Short.parseShort("0"));
        bugTable.setSponsorshipTotal(0);
        bugTable.setSticky(Byte.parseByte("0"));
        bugTable.setStatus(Short.parseShort("1"));    	
        session.save(bugTable);
        // The flush gives bugTable its generated id, which the file links and the custom field
        // rows below both need.
        session.flush();        
        //取得bugfiletable的id,在bugFileTable中添加bugId
        
        String tmp = txContext.getField("bugfiletableId").getValue();
        // The field holds file ids separated by ";" such as "4;7;9", which builds "select * from
        // bug_file_table where id in (4,7,9)"; an empty field skips linking entirely.
        if(!"".equals(tmp)){
        String[] tmpBugfileIds = tmp.split(";");
        StringBuffer   buf   =   new   StringBuffer(); 
        buf.append("select * from bug_file_table where id in (");
        for(int i=0;i<tmpBugfileIds.length;i++)
        {        	
        	//id转为数字，防止SQL注入
        	buf.append(Integer.parseInt(tmpBugfileIds[i].trim())+",");        	
        }
        // Removes the comma left after the last id before closing the list.
        buf.deleteCharAt(buf.length() - 1).append(")");
        logger.debug(buf.toString());  
        List bugFileTableList = session.createSQLQuery(buf.toString()).addEntity(BugFileTable.class).list();
        
        if(bugFileTableList != null)
        {
        	for(int i=0;i<bugFileTableList.size();i++)
            {
            	// Each selected file row is given the new bug's id and saved in the same
            	// transaction.
            	BugFileTable file=(BugFileTable) bugFileTableList.get(i);
            	file.setBugId(bugTable.getId());            	
            	session.saveOrUpdate(file);            	
            }    
        	session.flush(); 
        }        
      }
        // Clearing happens before commit, so a later failure still leaves this field empty.
        txContext.getField("bugfiletableId").setValue("");
        
        Integer currProId = Integer.parseInt((String)hs.getAttribute("currentProjectId"));//获取当前项目id
		//获取项目的自定义字段
		SQLQuery sqlquery = session.createSQLQuery("select {cft.*},{cfpt.*} from custom_field_table cft "+
				"inner join "+
				"custom_field_project_table cfpt on cft.id = cfpt.field_id  " +
				"where cfpt.project_id = :projectId order by cfpt.sequence");
		sqlquery.addEntity("cft", CustomFieldTable.class);
		sqlquery.addEntity("cfpt", CustomFieldProjectTable.class);
		sqlquery.setInteger("projectId", currProId);
		List cftList  = sqlquery.list();
		int cftListSize = cftList.size();
		//项目有自定义字段时保存其值
		if(cftListSize!=0){
			CustomFieldStringTable customFieldStringTable = new CustomFieldStringTable();
			CustomFieldStringTableId id = new CustomFieldStringTableId();
			String customFieldValue = new String();
			//保存自定义字段的数据
			PreparedStatement pstmt = connection.prepareStatement
					("insert into custom_field_string_table(field_id,bug_id,value) values(?,?,?)");
			try {
			int batch = 0;
			int currBugId = bugTable.getId();
			for(int i=1;i<=cftListSize;i++)
			{
				// Each list element is an Object[] whose slot 0 is the CustomFieldTable entity,
				// because it was registered first with addEntity.
				int currfieldId = ((CustomFieldTable)((Object[])cftList.get(i-1))[0]).getId();
				customFieldValue = txContext.getField("custom_field_"+i).getValue();
				pstmt.setInt(1, currfieldId);
				pstmt.setInt(2, currBugId);
				pstmt.setString(3, customFieldValue);
				// All values are queued and sent in one executeBatch call. The finally closes the
				// statement even if the batch fails, and the exception still reaches the outer
				// catch.
				pstmt.addBatch();
				txContext.getField("custom_field_"+i).setValue("");
			}		
			pstmt.executeBatch();	
			} finally {
				pstmt.close();
			}
		}
        stmt.close();
        tx.commit();

        // The new bug id is left in bug_table_id for submitBug to read; the other fields are reset
        // to their empty-form defaults.
        txContext.getField("bug_table_id").setValue(bugTable.getId());
        txContext.getField("reporttag").setValue(0);
        txContext.getField("bug_table_category").setValue("0");
        txContext.getField("bug_table_reproducibility").setValue(1);
        txContext.getField("bug_table_severity").setValue(1);
        txContext.getField("bug_table_priority").setValue(1);
        txContext.getField("bug_table_deadline").setValue("");
        txContext.getField("bug_table_handler_id").setValue("0");
        txContext.getField("bug_table_cc_id").setValue("");
        txContext.getField("profile").setValue("0");
        txContext.getField("bug_table_platform").setValue("");
        txContext.getField("bug_table_os").setValue("");
        txContext.getField("bug_table_os_build").setValue("");
        txContext.getField("bug_table_alias").setValue("");
        txContext.getField("bug_table_summary").setValue("");
        txContext.getField("bug_text_table_description").setValue("");
        txContext.getField("bug_text_table_steps_to_reproduce").setValue("");
        txContext.getField("bug_text_table_additional_information").setValue("");
        txContext.getField("fk_case_id").setValue(0);
        if(cftListSize!=0){
        	String customFieldValue = new String();
        	for(int i=1;i<=cftListSize;i++){
        		txContext.getField("custom_field_"+i).setValue("");
        	}
        }
        return true;
        
        }catch(Exception e){
        	// reporttag set to 1 marks the failure on the form; only the exception message is
        	// logged.
        	txContext.getField("reporttag").setValue(1);
        if(tx!=null){
        tx.rollback();
        }
        logger.error(e.getMessage());
        return false;
      } finally
      {
        if(session!=null)
        {
          session.close();
          
        }
      }
    }
    
    /**
     * 提交bug单
     * @param txContext
     * @throws SQLException 
     */
    public static synchronized void  submitBug(TxContext txContext) throws NotConfiguredException, WorkflowAlreadyOpenException, SimpleWorkflowException, NoSuchIDException, WorkflowNotOpenedException, SQLException
    {
    	UserContext userContext = (UserContext)txContext;
        HttpSession hs = userContext.gethttpServletRequest().getSession();
        //取出用户的id值(userSummary已经存放了用户id)
        UserSummary  userSumamry=(UserSummary)hs.getAttribute("Summary");
        // Users whose access level is 7 get an error message and nothing is saved.
        if(userSumamry.getAccessLevel() == 7){
        	txContext.showError("没有提交权限，测试人员、项目经理和专家可以提交");
            return;
        }     
        if(saveBug(txContext)){//保存bug单 
        	Integer workflowTmpID= Integer.parseInt(txContext.getField("workflow").getValue());
        	// bug_table_id was set by saveBug to the id of the row it just committed.
        	Integer bugId= Integer.parseInt(txContext.getField("bug_table_id").getValue());
        	System.out.println("***********************************");
        	System.out.println("....bugNewId:"+bugId);
        	System.out.println("***********************************");
	        // The success message is shown before the workflow is created, so it appears even if
	        // workflow creation later returns false or throws.
	        txContext.showError("bug 提交成功!");
	        int currentActId = 1;
	        /**提交完bug单后创建一个对应的workflow*/
	        logger.debug("workflowTmpID = "+workflowTmpID);
	        try	{
	        // A form value of 0 means no template was chosen. The session attribute "workflow" is
	        // tried next and template 1 is the last fallback; if that attribute is not numeric,
	        // the error is only logged and 0 is used.
	        if(workflowTmpID==0)
	        {
	        	String workflow = (String) hs.getAttribute("workflow");
	        	if((workflow!=null)&&(!"".equals(workflow))){
	        		workflowTmpID = Integer.parseInt(workflow); //workflowTmpID不为空，取新建公共工作流模版ID作为workflowtmpid
	        	}else
	        		workflowTmpID=1;								//使用默认的工作流模版
	        }
	        }catch(Exception e){
	        	logger.debug("workflowTmpID get failture"+e.getMessage());
	        }
	
	        //获得engine唯一实例
	        Engine engine = Engine.getInstance();
	        logger.debug("create workflow using templete ID["+workflowTmpID+"]");
	        //创建一个工作流
	        if (engine.createWorkflow(bugId,workflowTmpID,0)){
	           logger.debug("get workflow by ID["+bugId+"]");
	           SimpleWorkflow workflow = engine.getWorkflow(bugId,0);
	           logger.debug("open workflow by userID["+userSumamry.getUserID()+"]");
	           // Activity 1 is opened and then submitted by the reporting user, and the
	           // WorkflowBean records activity 1 with status 1 for this bug.
	           workflow.open(userSumamry.getUserID(), currentActId, userSumamry.getAccessLevel(), 0);
	           logger.debug("submit activity "+currentActId+" by userID["+userSumamry.getUserID()+"]");
	           workflow.submitActivity(userSumamry.getUserID(),currentActId,0);
	           
	           WorkflowBean workflowBean = new WorkflowBean();
	           workflowBean.setBugId(bugId);
	           workflowBean.setCurrentActId(1);
	           workflowBean.setCurrentStatusId(1);
	           workflowBean.saveCurrentActivityAndStatus(0);
	           
	           // These two fields are read back by updateSponsorshipTotal, so they must be set
	           // before it is called.
	           txContext.getField("curr_activity_id").setValue(Integer.toString(currentActId));
	           txContext.getField("bug_table_id").setValue(String.valueOf(bugId));
	           
	           updateSponsorshipTotal(txContext);
	
	        }//END if(engin.***)
	
        }else
		{
			txContext.showError("提交失败");
		}
    }
    /**
     * Copies the current activity id into the bug's sponsorship_total column using its own session
     * and transaction. Both ids come from form fields and are parsed to integers before being
     * built into the SQL. A parse failure in the first two lines is thrown to the caller; database
     * errors are printed, rolled back and swallowed.
     */
    public static void updateSponsorshipTotal(TxContext txContext)
    {
        Integer bugNewId= Integer.parseInt(txContext.getField("bug_table_id").getValue());
    	Integer currentActId= Integer.parseInt(txContext.getField("curr_activity_id").getValue());
    	Session session = null;
    	Transaction tx =null;
    	try
    	{
    		session = HibernateSessionFactory.getSession();
    		tx = session.beginTransaction();
    		Connection connection = session.connection();
            Statement stmt = connection.createStatement();
            String strSQL = "UPDATE bug_table SET sponsorship_total = "+currentActId;
            stmt.executeUpdate(strSQL+" WHERE id = "+bugNewId);
            stmt.close();
            tx.commit();
    	}catch(Exception e)
    	{
    		if(tx != null)
    		{
    			tx.rollback();
    		}
    		e.printStackTrace();
    	}finally
    	{
    		if(session != null)
    		{
    			session.close();
    		}
    	}
    }

}
