/*
 * Carries out one workflow action on the bug held in the session's "wfBean": "stepinto", "submit"
 * or "abandon". The action runs against the engine workflow found by the bean's workflow id.
 * Step-into records the target activity from the form and marks it as stepped. Submit commits that
 * activity, writes the form back to the bug, its text and custom fields, stores a history remark,
 * and moves the bean to the new activity and status. Abandon drops the stepped activity. The bean
 * carries target and stepped ids between requests, so submit and abandon depend on an earlier
 * step-into.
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;

public class WorkflowFunction extends BaseService {
  /**
   * The oper value is trimmed before each comparison, so surrounding spaces are accepted; every
   * return hands back the same ForwardResult and reports failures through context.showError.
   */
  public ForwardResult doService(UserContext context, String oper,
      String language) throws Exception {
    int isStepped = 0;
    StringBuffer messageBuffer = new StringBuffer();
    ForwardResult result = new ForwardResult();

    HttpSession session = context.gethttpServletRequest().getSession();
    WorkflowBean bean = (WorkflowBean)session.getAttribute("wfBean");

    // Set before any check, so the function code is already in place even when a later step
    // returns early with an error.
    context.getField("func_code").setValue("002011");

    // The forward path is fixed here, so success and every error return lead to the same page.
    result.setPath("/servlet/ZZMain?func=txinit&sys_ifsave=no");
    Engine workflowEngine = Engine.getInstance();
    // The second argument is 0; a null workflow ends the call with a translated error followed by
    // the workflow id.
    SimpleWorkflow workflow = workflowEngine.getWorkflow(bean.getWorkflowId(), 0);
    if (workflow == null) {
      String message = LanguageBundle.translate(
          "workflowFunction.getWorkFlowFails", language);
      context.showError(message + bean.getWorkflowId());
      return result;
    }
    if (oper.trim().equals("stepinto")) {
      // The target id comes from the form field "tar_activity_id"; a non-numeric value throws
      // NumberFormatException out of doService.
      bean.setTargetActId(
          Integer.parseInt(
          context.getField("tar_activity_id").getValue()));

      // The current user and role step into the target activity; isStepped is 1 when it succeeds.
      isStepped = workflow.stepIntoActivity(bean.getUserId(), SimpleWorkflow.STEPINTO_ID_TYPE_USERID,
          bean.getTargetActId(), Integer.valueOf(context.getField("current_role_id").getValue()), 0) ? 1 : 0;
      // The error text has two translated lines: the first ends with the current activity id and
      // the second with the target id.
      if (isStepped == 0) {
        String message = LanguageBundle.translate(
            "workflowFunction.intofailsActivityId", language);
        messageBuffer.append(message + bean.getCurrentActId() + " \n");
        message = LanguageBundle.translate("workflowFunction.inotfailsTargetId",
            language);
        messageBuffer.append(message + bean.getTargetActId());

        context.showError(messageBuffer.toString());
        return result;
      }
      // After a successful step the target becomes the stepped activity, which submit later makes
      // current and abandon releases.
      bean.setSteppedActId(bean.getTargetActId());
    }
    else if (oper.trim().equals("submit")) {
      // Submit acts on the target id left in the bean by the earlier step-into in the same
      // session.
      if (workflow.submitActivity(bean.getUserId(), bean.getTargetActId(),
                                  0) == false) {
        String message = LanguageBundle.translate(
            "workflowFunction.commitFailsActivityId", language);
        messageBuffer.append(message + bean.getTargetActId() + "\n");

        message = LanguageBundle.translate(
            "workflowFunction.commitFailsUserId", language);
        messageBuffer.append(bean.getUserId().intValue());

        context.showError(messageBuffer.toString());
        return result;
      }
      workflow.getActivityCopy(bean.getTargetActId()).getStatus();
      // updateBugFromForm and recordBugHistory each open and commit their own transaction, so a
      // failure in the second does not undo the first; both catch their exceptions, so neither
      // failure stops the bean update below.
      updateBugFromForm(bean.getBugId(),context);
      recordBugHistory(bean.getBugId(),context, bean.getUserId().intValue(),bean.getTargetActId().intValue());
      bean.setCurrentActId(bean.getSteppedActId());
      // The new status id is read from the workflow's copy of the activity that has just become
      // current.
      bean.setCurrentStatusId(workflow.getActivityCopy(bean.getCurrentActId()).getStatus().getId());
      bean.saveCurrentActivityAndStatus(0);
      bean.clearStepState();
    }

    else if (oper.trim().equals("abandon")) {
      // Abandon releases the stepped activity, not the target.
      boolean result1 = workflow.abandonActivity(bean.getUserId(),
                                                 bean.getSteppedActId(), 0);
      context.getField("bug_text_table_steps_to_reproduce").setValue(""); //放弃后不保存当前工作步骤描述
      if (result1 == false) {
        String message = LanguageBundle.translate(
            "workflowFunction.redoFailsActivityId", language);
        messageBuffer.append(message + bean.getSteppedActId() + "\n");

        message = LanguageBundle.translate("workflowFunction.redoFailsUserId",
                                           language);
        messageBuffer.append(bean.getUserId().intValue());

        context.showError(messageBuffer.toString());
        return result;
      }
      bean.clearStepState();
    }
    else {
      // An unknown oper only prints to standard output; no error is shown and the bean is still
      // stored.
      System.out.println(new StringBuilder("oper = ").append(oper).append("，不合法。需为stepinto，submit或abandon").toString());
    }
    // The bean is stored again under "wfBean", so the next request sees the ids set here.
    session.setAttribute("wfBean", bean);
    return result;
  }

  /**
   * ①保存一条BugHistoryRemark记录，记录修改备注和历史。
   * ②更新bug_table表中的最近更新时间
   * @param bugId
   * @param txContext
   * @param oper
   * @param tarId
   */
  private void recordBugHistory(Integer bugId,TxContext txContext ,int oper,int tarId){
    // Despite its name, oper receives the user id from doService and is used to load the UserTable
    // row; tarId is the submitted target activity id.
    Session s = null;
    Transaction tx = null;
    BugTable bug = null;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date();

    HttpSession session = ((UserContext)txContext).gethttpServletRequest().getSession();
    // Parsed as an int at the remark step; a missing or non-numeric project id throws inside the
    // try and rolls the remark back.
    String projectId = (String)session.getAttribute("currentProjectId");

    try{
      s = HibernateSessionFactory.getSession();
      tx = s.beginTransaction();

      UserTable user = (UserTable) s.get(UserTable.class, oper);
      // The status row is matched on id equal to tarId and workflowid equal to bugId; column index
      // 2 of its first row becomes the remark's new status text.
      List list = s.createSQLQuery("select * from status where id="+tarId+" and workflowid="+bugId).list();

      BugHistoryRemark remark = new BugHistoryRemark();
      remark.setBugId(bugId);
      // Hours, minutes and seconds are not zero-padded, so 09:05:03 is written after the date as
      // "9:5:3".
      remark.setDateModified(simpleDateFormat.format(date)+" "+date.getHours()+":"+date.getMinutes()+":"+date.getSeconds());
      remark.setProjectId(Integer.parseInt(projectId));
      remark.setRemark(txContext.getField("bug_text_table_steps_to_reproduce").getValue());
      remark.setUsername(user.getUsername());
      remark.setNewStatus(list==null?"":((Object[])list.get(0))[2].toString());
      s.save(remark);

      bug = (BugTable)s.get(BugTable.class, bugId);
      bug.setLastUpdated(new Date());
      s.update(bug);
      // The flush writes the remark and the last-updated time before the file query runs in the
      // same session.
      s.flush();

      // The field holds file ids separated by semicolons, e.g. "12; 15", which becomes "select *
      // from bug_file_table where id in (12,15)"; an empty string skips this step.
      String bugfiles_id=txContext.getField("bugfiletableId").getValue();
      if(!"".equals(bugfiles_id)){
        String[] bugfileIds= bugfiles_id.split(";");
        StringBuffer sbf=new StringBuffer();
        sbf.append("select * from bug_file_table where id in (");
        for (int i = 0; i < bugfileIds.length; i++) {
          // only numeric ids may enter the query
          sbf.append(Integer.parseInt(bugfileIds[i].trim())+",");
        }
        // Removes the trailing comma left by the loop before the closing parenthesis is added.
        sbf.deleteCharAt(sbf.length()-1).append(")");
        System.out.println("...............bugfileSql:"+sbf.toString());
        List bufList =s.createSQLQuery(sbf.toString()).addEntity(BugFileTable.class).list();
        if(bufList!=null){
          for (int i = 0; i < bufList.size(); i++) {
            BugFileTable bft=(BugFileTable)bufList.get(i);
            // Each listed file row is linked to this bug and then saved.
            bft.setBugId(bug.getId());
            s.saveOrUpdate(bft);
          }
          s.flush();
        }
      }
      // The remark, the timestamp and the file links commit together; any exception rolls all of
      // them back and is only printed.
      tx.commit();
      txContext.getField("bug_text_table_steps_to_reproduce").setValue(""); //保存后不缓存当前工作步骤描述
      // The form fields are reset only after a successful commit; because "-1" is not empty, a
      // later call queries for id -1.
      txContext.getField("bugfiletableId").setValue("-1");
    }catch(Exception ex) {
      if(tx != null) {
        tx.rollback();
      }
      ex.printStackTrace();
    }finally {
      if(s != null) {
        s.close();
      }
    }

    // This runs after the finally block; if the bug was never loaded, there is nothing more to do.
    if (bug == null) {
      return;
    }
    // These parses run outside the try block, so a non-numeric handler or own-id field throws out
    // to doService's caller.
    int handlerId=Integer.parseInt(txContext.getField("bug_table_handler_id").getValue());
    int myId=Integer.parseInt(txContext.getField("myid").getValue());
    int reporterId=bug.getReporterId();
    int[] recipients={myId,handlerId,reporterId};
  }

  /**
   * 更新bug_table中的相关字段的值
   * @param bugId
   */
  private BugTable updateBugFromForm(Integer bugId,TxContext txContext){
    // Returns the bug loaded by id, or null if none exists; the value is returned even when the
    // transaction was rolled back.
    Session s = null;
    Transaction tx = null;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    BugTable bug = null;
    try{
      s = HibernateSessionFactory.getSession();
      tx = s.beginTransaction();

      bug = (BugTable)s.get(BugTable.class, bugId);
      BugTextTable bugText=null;
      if(bug != null) {
        // The bug text row is found through the bug's bugTextId and gets the description fields
        // below.
        bugText = (BugTextTable) s.get(BugTextTable.class,Integer.valueOf(bug.getBugTextId()));

        // Each numeric form field is parsed here; a bad value throws, which rolls back every
        // change in this transaction.
        bug.setCategoryId(Integer.parseInt(txContext.getField("bug_table_category").getValue()));
        bug.setSeverity(Short.parseShort(txContext.getField("bug_table_severity").getValue()));
        bug.setReproducibility(Short.parseShort(txContext.getField("bug_table_reproducibility").getValue()));
        // An empty deadline clears the date; any other value must parse as yyyy-MM-dd, or the
        // whole update is rolled back.
        if (!"".equals(txContext.getField("bug_table_deadline").getValue())) {
          bug.setDeadline(simpleDateFormat.parse(txContext.getField("bug_table_deadline").getValue()));
        }else{
          bug.setDeadline(null);
        }
        bug.setHandlerId(Integer.parseInt(txContext.getField("bug_table_handler_id").getValue()));
        bug.setCc_id(txContext.getField("bug_table_cc_id").getValue());

        bug.setPriority(Short.parseShort(txContext.getField("bug_table_priority").getValue()));
        bug.setPlatform(txContext.getField("bug_table_platform").getValue());
        bug.setOs(txContext.getField("bug_table_os").getValue());
        bug.setOsBuild(txContext.getField("bug_table_os_build").getValue());
        bug.setEta(Short.parseShort(txContext.getField("bug_table_eta").getValue()));
        bug.setFixedInVersion(txContext.getField("bug_table_fixed_in_version").getValue());

        bug.setAlias(txContext.getField("bug_table_alias").getValue());
        bug.setSummary(txContext.getField("bug_table_summary").getValue());
        s.update(bug);
      }
      if(bugText!=null){
        bugText.setDescription(txContext.getField("bug_text_table_description").getValue());
        bugText.setAdditionalInformation(txContext.getField("bug_text_table_additional_information").getValue());
        s.update(bugText);
      }
      // Custom fields are written on this same session before commit, so a failure there also
      // rolls back the bug and text changes.
      saveCustomFields(s, txContext, bug);
      tx.commit();
    }catch(Exception ex) {
      if(tx != null) {
        tx.rollback();
      }
      ex.printStackTrace();
    }finally {
      if(s != null) {
        s.close();
      }
    }
    return bug;
  }

  /**
   * 保存自定义字段
   * @param s Session
   * @param txContext TxContext
   * @param bugTable BugTable
   * @throws SQLException
   */
  private void saveCustomFields(Session s, TxContext txContext,
                                BugTable bugTable) throws SQLException {
    Connection con = null;
    PreparedStatement pst = null;
    try {
      // Rows come from the bug's project in sequence order, and row x fills form field
      // "custom_field_(x+1)"; for example, the third row reads "custom_field_3". The form's
      // numbering must therefore follow the same order.
      SQLQuery query = s.createSQLQuery(
          "select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt " +
          "on cft.id = cfpt.field_id  where cfpt.project_id = :projectId order by cfpt.sequence");
      query.addEntity("cft", CustomFieldTable.class);
      query.addEntity("cfpt", CustomFieldProjectTable.class);
      query.setInteger("projectId", bugTable.getProjectId());
      List list = query.list();

      int size = list.size();
      // Only existing rows are updated; a field with no stored value for this bug gets nothing
      // written.
      String sql = "update custom_field_string_table set value = ? where field_id =? and bug_id =?";

      con = s.connection();
      pst = con.prepareStatement(sql);
      for (int x = 0; x < size; x++) {
        CustomFieldTable cft = (CustomFieldTable) ( (Object[]) list.get(x))[0];
        pst.setString(1, txContext.getField("custom_field_" + (x + 1)).getValue());
        pst.setInt(2, cft.getId());
        pst.setInt(3, bugTable.getId());
        // Each field's update is queued and all of them run together after the loop.
        pst.addBatch();
      }
      pst.executeBatch();
    }finally {
      // The statement is closed before the connection it came from.
      if(pst!=null){
        pst.close();
      }
      if(con!=null){
        con.close();
      }
    }
  }

  /**
   * Prints today's date, then the date and time in the same unpadded format recordBugHistory
   * stores.
   */
  public static void main(String[] args) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date();
    System.out.println(simpleDateFormat.format(date));
    System.out.println(simpleDateFormat.format(date)+" "+date.getHours()+":"+date.getMinutes()+":"+date.getSeconds());
  }
}
