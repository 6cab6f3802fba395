/*
 * Moves a bug through one workflow step for the session's WorkflowBean. processWorkflow fetches
 * the workflow from the engine and then, depending on oper, enters a target activity, submits it
 * or abandons it. A submit first saves the edited bug and custom fields through updateBug. It then
 * writes a history remark, links uploaded files and mails participants through saveBugRemark, and
 * finally advances the bean's current activity and status. A failure detected in processWorkflow
 * shows a translated error and returns early. The method is static synchronized, so all requests
 * share one lock on the class.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.mail.MailSender;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;

public class WorkflowDeal extends BaseService {
	// ZZMain func=workflow：oper 为 stepinto、submit 或 abandon
	public ForwardResult doService(UserContext uc,String oper) throws Exception {
		return processWorkflow(uc, oper, (String)uc.gethttpServletRequest().getSession().getAttribute("language"));
	}

	/**
	 * Every path returns the same ForwardResult pointing at the txinit page, and outcomes are
	 * reported only through context.showError. func_code is set to 002011 before any check, so it
	 * is set even when the workflow lookup fails.
	 */
	public static synchronized ForwardResult processWorkflow(UserContext context,String oper,String language) throws NotConfiguredException,SimpleWorkflowException,NoSuchIDException,WorkflowNotOpenedException,SQLException {
		int flag=0;
		com.hibernate.mapping.UserTable ur=null;
		StringBuffer sbuffer = new StringBuffer();
		ForwardResult fr = new ForwardResult();
		String fucCode = "002011";
		context.getField("func_code").setValue(fucCode);
		fr.setUrl("/servlet/ZZMain?func=txinit&sys_ifsave=no");
		Integer ownerId = Integer.valueOf(0);
		HttpSession session = context.gethttpServletRequest().getSession();
		
		// A WorkflowBean must already be in the session. Without one, wb is null and getWorkflowId
		// throws NullPointerException.
		WorkflowBean wb = (WorkflowBean)session.getAttribute("wfBean");
		SimpleWorkflow wf = Engine.getInstance().getWorkflow(wb.getWorkflowId(), 0);
		if (wf == null){
			String text1 = LanguageBundle.translate("workflowDeal.getWorkFlowFails",language);
			context.showError(text1 + wb.getWorkflowId());
			return fr;
		}
		
		// oper is trimmed before each comparison, so surrounding spaces are accepted, but a null
		// oper throws.
		if (oper.trim().equals("stepinto")){
			// The target id is parsed outside the try. A non-numeric tar_activity_id therefore
			// throws NumberFormatException out of this method instead of showing the step-into
			// error.
			wb.setTargetActId(Integer.parseInt(context.getField("tar_activity_id").getValue()));

			try{
				// 以当前用户及角色进入目标活动，成功则 flag 为 1
				flag = wf.stepIntoActivity(wb.getUserId(), SimpleWorkflow.STEPINTO_ID_TYPE_USERID, wb.getTargetActId(),
						Integer.valueOf(context.getField("current_role_id").getValue()), ownerId) ? 1 : 0;
				if (flag == 0){
					String text1 = LanguageBundle.translate("workflowDeal.intofailsActivityId",language);
					sbuffer.append(text1 + wb.getCurrentActId() + " \n");
					text1 = LanguageBundle.translate("workflowDeal.inotfailsTargetId",language);
					sbuffer.append(text1 + wb.getTargetActId().intValue());
					context.showError(sbuffer.toString());
					return fr;
				}
				
			}
			catch (Exception e){
				e.printStackTrace();
				String text1 = LanguageBundle.translate("workflowDeal.intofailsActivityId",language);
				sbuffer.append(text1 + wb.getCurrentActId() + " <br/>" + e.getMessage());
				text1 = LanguageBundle.translate("workflowDeal.inotfailsTargetId",language);
				sbuffer.append(text1 + wb.getTargetActId());
				context.showError(sbuffer.toString());
				
				return fr;
			}
			
			// steppedActId records the entered activity. Submit later copies it into currentActId,
			// and abandon passes it to abandonActivity.
			wb.setSteppedActId(wb.getTargetActId());
			
		}
		
		else if (oper.trim().equals("submit")){
			
			// Submit works on targetActId, so it relies on targetActId still holding the activity
			// set by the earlier stepinto.
			if (wf.submitActivity(wb.getUserId(), wb.getTargetActId(), ownerId) == false){
				String text1 = LanguageBundle.translate("workflowDeal.commitFailsActivityId",language);
				sbuffer.append(text1 + wb.getTargetActId() + "\n");
				text1 = LanguageBundle.translate("workflowDeal.commitFailsUserId",language);
				sbuffer.append(text1 + wb.getUserId());
				context.showError(sbuffer.toString());
				return fr;
			}
			
			wf.getActivityCopy(wb.getTargetActId()).getStatus();
			
			// updateBug catches and prints its own exceptions. The remark, mail and activity
			// advance below therefore run even if the bug update rolled back.
			updateBug(wb.getBugId(), context);
			// saveBugRemark also ends normally after showing its error, so the activity still
			// advances.
			saveBugRemark(wb.getBugId(), context, wb.getUserId().intValue(), wb.getTargetActId().intValue());
			
			// 更新最新活动
			wb.setCurrentActId(wb.getSteppedActId());
			
			// The status id is read from the workflow's copy of the new current activity.
			// saveCurrentActivityAndStatus(0) then persists both, and clearStepState resets the
			// step data.
			wb.setCurrentStatusId(wf.getActivityCopy(wb.getCurrentActId()).getStatus().getId());
			wb.saveCurrentActivityAndStatus(0);
			wb.clearStepState();
		}
		
		else if (oper.trim().equals("abandon")){
			boolean redoFlag = wf.abandonActivity(wb.getUserId(), wb.getSteppedActId(), ownerId);
			// The remark field is cleared before the result is checked, so the typed steps are
			// discarded even when abandon fails.
			context.getField("bug_text_table_steps_to_reproduce").setValue("");
			if (redoFlag == false){
				String text1 = LanguageBundle.translate("workflowDeal.redoFailsActivityId",language);
				sbuffer.append(text1 + wb.getSteppedActId() + "\n");
				text1 = LanguageBundle.translate("workflowDeal.redoFailsUserId",language);
				sbuffer.append(text1 + wb.getUserId());
				context.showError(sbuffer.toString());
				return fr;
			}
			wb.clearStepState();
		}else
			System.out.println("oper = " + oper + "，不合法。需为stepinto，submit或abandon");
		
		// This is reached after a successful stepinto, submit or abandon, and after an
		// unrecognised oper. Error paths return before it.
		session.setAttribute("wfBean", wb);
		
		return fr;
	}
	
	/**
	 * Saves a history remark for the bug, links any uploaded files to it, touches lastUpdated and
	 * then mails the participants. On any failure the transaction rolls back, the error is shown
	 * and no mail is sent.
	 */
	private static void saveBugRemark(Integer bugId,TxContext fc,int userId,int activityid){
		Session session = null;
		Transaction transaction = null;
		BugHistoryRemark bhr = null;
		BugTable bugTable = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		UserContext context = (UserContext)fc;
		HttpSession session2 = context.gethttpServletRequest().getSession();
		// currentProjectId must be a numeric string in the session. parseInt below throws on null
		// or text, and that rolls the transaction back.
		String projectid = (String)session2.getAttribute("currentProjectId");
		
		try {
			session = HibernateSessionFactory.getSession();
			transaction = session.beginTransaction();
			
			UserTable user = (UserTable)session.get(UserTable.class, userId);
			
			List lasts = session.createSQLQuery("select * from status where id=" + activityid + " and workflowid=" + bugId).list();
			bhr=new BugHistoryRemark();
			bhr.setBugId(bugId);
			// The time part is unpadded, so 9:05:02 is written as 9:5:2 after the yyyy-MM-dd date.
			bhr.setDateModified(sdf.format(date)+" "+date.getHours()+":"+date.getMinutes()+":"+date.getSeconds());
			bhr.setProjectId(Integer.parseInt(projectid));
			bhr.setRemark(fc.getField("bug_text_table_steps_to_reproduce").getValue());
			bhr.setUsername(user.getUsername());
			// newStatus takes the third column of the first status row matched above, or an empty
			// string when no row matches.
			bhr.setNewStatus(lasts == null || lasts.isEmpty() ? "" : ((Object[])lasts.get(0))[2].toString());
			
			session.save(bhr);
			
			bugTable = (BugTable)session.get(BugTable.class, bugId);
			bugTable.setLastUpdated(new Date());
			session.update(bugTable);
			
			// Flushing sends the remark and the bug update before the file query runs in the same
			// transaction.
			session.flush();
			
			String bugfileSql = fc.getField("bugfiletableId").getValue();
			if (!"".equals(bugfileSql)){
				// bugfiletableId holds semicolon-separated ids. A non-numeric piece throws
				// NumberFormatException and rolls back the remark as well.
				String array[] = bugfileSql.split(";");
				StringBuffer sbf = new StringBuffer();
				sbf.append("select * from bug_file_table where id in (");
				for (int i=0;i<array.length;i++){
					// ids come from the request, so only numbers go into the query
					sbf.append(Integer.parseInt(array[i].trim()) + ",");
				}
				// The trailing comma is removed before the bracket closes, so "4; 7" becomes
				// "where id in (4,7)".
				sbf.deleteCharAt(sbf.length()-1).append(")");
				System.out.println("...............bugfileSql:" + sbf.toString());
				
				List<BugFileTable> list = session.createSQLQuery(sbf.toString()).addEntity(BugFileTable.class).list();
				if (list != null){
					for (int i=0;i<list.size();i++){
						BugFileTable frt = list.get(i);
						// Each listed file is set to this bug's id, so a file already attached to
						// another bug moves here.
						frt.setBugId(bugTable.getId());
						session.saveOrUpdate(frt);
					}
					session.flush();
				}
			}
			
			transaction.commit();
			// The fields are reset only after commit, so a failed save keeps the typed remark and
			// file ids for another try.
			fc.getField("bug_text_table_steps_to_reproduce").setValue("");
			fc.getField("bugfiletableId").setValue("-1");
	
		} catch (Exception e) {
		
			if(transaction!=null){
				transaction.rollback();
			}	
			e.printStackTrace();
			
			context.showError("保存缺陷备注失败：" + e.getMessage());
			return;
		}finally{
			
			if(session!=null){
				session.close();
			}
		}
		
		// These are read after the session closes. A non-numeric handler or myid value throws out
		// of this method, unlike mail errors, which are only printed.
		int receiveid1 = Integer.parseInt(fc.getField("bug_table_handler_id").getValue());
		int receiveid2 = Integer.parseInt(fc.getField("myid").getValue());
		// bugTable is always loaded here, because any failure returns from the catch above.
		int receiveid3 = bugTable.getReporterId();
		
		// The recipients are the current user, then the handler, then the reporter. The array is
		// passed as built, so the same id can appear more than once.
		int receiver[] = {receiveid2,receiveid1,receiveid3};
		
		try {
			MailSender.sendNoticeStub(fc,bhr,receiver);
		} catch (Exception e1) {
			System.out.println("收件人地址不正确！error in workflowFunction");
		}
	}
	
	/**
	 * Copies the edited form fields onto the bug row and its text row in one transaction, then
	 * rewrites custom field values through saveCustomFields in the same session. Any exception
	 * rolls everything back and is only printed, for example a non-numeric severity or a deadline
	 * not in yyyy-MM-dd. The loaded BugTable is returned either way, or null when the id has no
	 * row.
	 */
	private static BugTable updateBug(Integer bugId, TxContext fc){
		
		Session session = null;
		Transaction transaction = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		BugTable bugTable = null;
		
		try {
			session = HibernateSessionFactory.getSession();
			transaction = session.beginTransaction();
			
			bugTable = (BugTable)session.get(BugTable.class, bugId);
			BugTextTable bugTextTable = null;
			// When the bug is missing, bugTextTable stays null and both updates are skipped.
			// saveCustomFields then reads the project id from a null bugTable and throws, which
			// rolls back.
			if (bugTable != null){
				bugTextTable = (BugTextTable)session.get(BugTextTable.class, Integer.valueOf(bugTable.getBugTextId()));
			
				bugTable.setCategoryId(Integer.parseInt(fc.getField("bug_table_category").getValue()));
				bugTable.setSeverity(Short.parseShort(fc.getField("bug_table_severity").getValue()));
				bugTable.setReproducibility(Short.parseShort(fc.getField("bug_table_reproducibility").getValue()));
				// An empty deadline stores null. Any other value must parse as yyyy-MM-dd.
				if(!"".equals(fc.getField("bug_table_deadline").getValue())){
					bugTable.setDeadline(sdf.parse(fc.getField("bug_table_deadline").getValue()));
				}else{
					bugTable.setDeadline(null);
				}
				
				bugTable.setHandlerId(Integer.parseInt(fc.getField("bug_table_handler_id").getValue()));
				
				bugTable.setCc_id(fc.getField("bug_table_cc_id").getValue());
				
				bugTable.setPriority(Short.parseShort(fc.getField("bug_table_priority").getValue()));
				bugTable.setPlatform(fc.getField("bug_table_platform").getValue());
				bugTable.setOs(fc.getField("bug_table_os").getValue());
				bugTable.setOsBuild(fc.getField("bug_table_os_build").getValue());
				bugTable.setEta(Short.parseShort(fc.getField("bug_table_eta").getValue()));
				bugTable.setFixedInVersion(fc.getField("bug_table_fixed_in_version").getValue());
				bugTable.setAlias(fc.getField("bug_table_alias").getValue());
				bugTable.setSummary(fc.getField("bug_table_summary").getValue());
				session.update(bugTable);
			}
			
			if (bugTextTable != null){
				bugTextTable.setDescription(fc.getField("bug_text_table_description").getValue());
				
				bugTextTable.setAdditionalInformation(fc.getField("bug_text_table_additional_information").getValue());
				session.update(bugTextTable);
			}
			
			saveCustomFields(session, fc,bugTable);
			
			transaction.commit();
		}
		catch (Exception e)
		{
			if (transaction != null){
				transaction.rollback();
			}
			e.printStackTrace();
			return bugTable;
		}
		finally{
			if (session != null)
				session.close();
		}
		
		return bugTable;
	}
	
	/**
	 * Form fields custom_field_1, custom_field_2 and so on are matched by position to the
	 * project's custom fields in cfpt.sequence order. Each UPDATE changes only an existing row for
	 * that field and bug, and no row is inserted. The batch runs on the session's JDBC connection,
	 * so it commits or rolls back with the caller's transaction.
	 */
	private static void saveCustomFields(Session session,TxContext txContext,BugTable bugTable)
    	throws SQLException
    	{
    		String sql = "update custom_field_string_table set value = ? where field_id =? and bug_id =?";
    		java.sql.PreparedStatement ps = null;
    		java.sql.Connection con = null;
    		try
    		{
    			SQLQuery query = session.createSQLQuery("select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  where cfpt.project_id = :projectId order by cfpt.sequence");
    			query.addEntity("cft",CustomFieldTable.class);
    			query.addEntity("cfpt",CustomFieldProjectTable.class);
    			
    			query.setInteger("projectId", bugTable.getProjectId());
    			
    			List result = query.list();
    			int size = result.size();
    			con = session.connection();
    			ps = con.prepareStatement(sql);
    			for(int i=0; i<size; i++)
    			{
    				Object [] objs = (Object[]) result.get(i);
    				
    				int fieldId = ((CustomFieldTable)objs[0]).getId();
    				// The form field name uses i+1, so a project with three custom fields reads
    				// custom_field_1 to custom_field_3.
    				ps.setString(1, txContext.getField("custom_field_"+(i+1)).getValue());
    				ps.setInt(2, fieldId);
    				ps.setInt(3, bugTable.getId());
    				ps.addBatch();
    			}
    			ps.executeBatch();
    		}	
    		finally
    		{
    			if(ps!=null)
    				ps.close();
    			// 连接属于 Hibernate 会话，由调用者提交后随会话关闭
    		}		
    	}
}
