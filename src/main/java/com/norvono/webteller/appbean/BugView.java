/*
 * Loads one bug record into form fields for its detail page, and applies the page's posted actions
 * to the bug tables and to the workflow engine. setDef fills the form and builds the lookup maps
 * the page reads, and submit routes the posted "oper" value to one update method. Form values
 * travel through TxContext fields, and the code casts TxContext to UserContext to reach the HTTP
 * request. The WorkflowBean in the HTTP session carries the current activity, bug id, status and
 * reachable activities from query to loadActivityMap. Most database methods open their own
 * Hibernate session, close it in finally, and log failures instead of throwing.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugMonitorTable;
import com.hibernate.mapping.BugMonitorTableId;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.BugnoteTable;
import com.hibernate.mapping.BugnoteTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldStringTable;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.FuncCtl;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;

/**
 * 
 * 功能|说明：
 * 缺陷信息业务处理逻辑类
 */
public class BugView  implements TxHandler{
	/**
	 * 状态id与名称的map
	 */
  private static HashMap statusNames = new HashMap();
  Logger logger =  Logger.getLogger(BugView.class);
  /**
   * Fills the id-to-label map that loadActivityMap uses to name each reachable activity; it covers
   * only ids 1 through 8, so any other id the engine returns gets a null label.
   */
  static
  {
    statusNames.put(1, "新建");
    statusNames.put(2, "确认");
    statusNames.put(3, "分配");
    statusNames.put(4, "修改");
    statusNames.put(5, "已修改");
    statusNames.put(6, "驳回");
    statusNames.put(7, "重开");
    statusNames.put(8, "关闭");
  }
  /**
   * 查询缺陷详细信息,加载到表单字段中
   * @param ic
   * @return
   */
  public boolean query(TxContext ic)
  {
    // Precondition: the session must already hold a WorkflowBean under "wfBean", because its
    // setters are called without a null check; otherwise the exception is caught and query returns
    // false.
    HttpSession sess = ((UserContext)ic).gethttpServletRequest().getSession();
    int project_id = sess.getAttribute("currentProjectId") == null? 0: Integer.parseInt(sess.getAttribute("currentProjectId").toString());
    WorkflowBean wfBean = (WorkflowBean)sess.getAttribute("wfBean");
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      String txtBugId = ic.getField("bug_table_id").getValue();
      // The bug id field must parse as an int and name an existing row; any exception raised while
      // reading the bug ends in the catch block, and query returns false.
      BugTable bug = (BugTable)session.get(BugTable.class, Integer.parseInt(txtBugId));
      //bugfiletableId不为-1时只设置当前状态并返回
      if(!"-1".equals(ic.getField("bugfiletableId").getValue()))
      {
        // When the field is not "-1", the attachment fields were already filled by an earlier full
        // load, so only the current activity is refreshed. The current activity is kept in the
        // sponsorship-total column.
        ic.getField("curr_activity_id").setValue(String.valueOf(bug.getSponsorshipTotal()));
        return true;
      }
      // The deadline is optional and shows as an empty string when it is null; submission and
      // update times are always formatted.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      String deadline = "";
      if(bug.getDeadline() != null)
        deadline = sdf.format(bug.getDeadline());
      // The same formatter is switched to a timestamp pattern, so the deadline must be formatted
      // before this line to keep its date-only form.
      sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
      String dateSubmitted = sdf.format(bug.getDateSubmitted());
      String lastUpdated = sdf.format(bug.getLastUpdated());
      if(bug != null)
      {
        // Copies each column into its form field; later steps read bug_table_id, bug_table_status,
        // curr_activity_id and bug_table_bug_text_id back from these fields.
        ic.getField("bug_new_id").setValue(String.valueOf(bug.getBugnewid()));
        ic.getField("bug_table_id").setValue(String.valueOf(bug.getId()));
        ic.getField("bug_table_project_id").setValue(String.valueOf(bug.getProjectId()));
        ic.getField("bug_table_category").setValue(String.valueOf(bug.getCategoryId()));
        ic.getField("bug_table_severity").setValue(String.valueOf(bug.getSeverity()));
        ic.getField("bug_table_reproducibility").setValue(String.valueOf(bug.getReproducibility()));
        ic.getField("bug_table_date_submitted").setValue(dateSubmitted);
        ic.getField("bug_table_last_updated").setValue(lastUpdated);
        ic.getField("bug_table_reporter_id").setValue(String.valueOf(bug.getReporterId()));
        ic.getField("bug_table_deadline").setValue(deadline);
        ic.getField("bug_table_handler_id").setValue(String.valueOf(bug.getHandlerId()));
        ic.getField("bug_table_cc_id").setValue(bug.getCc_id());
        ic.getField("bug_table_priority").setValue(String.valueOf(bug.getPriority()));
        ic.getField("bug_table_platform").setValue(bug.getPlatform());
        ic.getField("bug_table_status").setValue(String.valueOf(bug.getStatus()));
        ic.getField("bug_table_os").setValue(bug.getOs());
        ic.getField("bug_table_os_build").setValue(bug.getOsBuild());
        ic.getField("bug_table_eta").setValue(bug.getEta());
        ic.getField("bug_table_fixed_in_version").setValue(bug.getFixedInVersion());
        ic.getField("bug_table_alias").setValue(bug.getAlias());
        ic.getField("bug_table_summary").setValue(bug.getSummary());
        ic.getField("fk_case_id").setValue(bug.getCaseId());
        ic.getField("curr_activity_id").setValue(String.valueOf(bug.getSponsorshipTotal()));
        //将当前状态存入session中的wfBean
        wfBean.setCurrentActId(Integer.parseInt(ic.getField("curr_activity_id").getValue()));
        wfBean.setBugId(Integer.parseInt(ic.getField("bug_table_id").getValue()));
        wfBean.setCurrentStatusId(Integer.parseInt(ic.getField("bug_table_status").getValue()));
        // Stores the bean again under the same key so the session entry reflects the new values.
        sess.setAttribute("wfBean", wfBean);
        ic.getField("bug_table_bug_text_id").setValue(bug.getBugTextId());
        // Detaches the bug so this session no longer tracks it; bug.getId() is still read from the
        // detached object at the attachment query.
        session.evict(bug);
      }
      // The description lives in a separate text table, reached through the text id that was
      // copied into the form just above.
      BugTextTable bugText = (BugTextTable)session.get(BugTextTable.class, Integer.parseInt(ic.getField("bug_table_bug_text_id").getValue()));
      if(bugText != null)
      {
        ic.getField("bug_text_table_description").setValue(bugText.getDescription());
      }
      //查询附件
      StringBuffer files = new StringBuffer();
      String hql = "from BugFileTable bf where bf.bugId=?";
      // The field is cleared before the attachment query, so from here on it is no longer "-1",
      // and later calls to query take the short path at the top, even if the query below fails.
      ic.getField("bugfiletableId").setValue("");
      Query query = session.createQuery(hql);
      query.setInteger(0, bug.getId());
      List list = query.list();
      ic.getField("bug_text_table_additional_information").setValue("");
      StringBuffer fileIds = new StringBuffer();
      int size = list.size();
      for(int i = 0; i < size; i++)
      {
        BugFileTable file = (BugFileTable)list.get(i);
        // Builds two parallel strings. For files in folders a and b with ids 3 and 7, the
        // additional-information field gets "a:3;b:7;" and the id field gets "3;7".
        files.append(String.valueOf(file.getFolder()) + ":" + file.getId() + ";");
        fileIds.append(String.valueOf(file.getId()) + ";");
      }
      // Only the id list loses its trailing ';'. The size check keeps deleteCharAt from using
      // index -1 when there are no attachments.
      if(size > 0)
        fileIds.deleteCharAt(fileIds.length() - 1);
      ic.getField("bug_text_table_additional_information").setValue(files.toString());
      ic.getField("bugfiletableId").setValue(fileIds.toString());
      return true;
    } catch (Exception e) {
      logger.error(e.getMessage());
      return false;
    } finally {
      if(session!=null)
        session.close();
    }
  }
  /**
   * 获取当前用户可到达的过程状态,存入session中的wfBean
   */
  private void loadActivityMap(TxContext ic)
  {
    LinkedHashMap map = new LinkedHashMap();
    HttpSession session = ((UserContext)ic).gethttpServletRequest().getSession();
    WorkflowBean wfBean = (WorkflowBean)session.getAttribute("wfBean");

    String txtBugStatusId = ic.getField("curr_activity_id").getValue();
    // A null field counts as activity 0. A non-numeric value throws here, before the try block, so
    // the exception reaches setDef's caller.
    Integer currentAct = txtBugStatusId==null? 0: Integer.parseInt(txtBugStatusId==null? "0": txtBugStatusId);
    try {
    	//调用流程引擎,传入userId和当前状态,返回可到达状态
      Integer[] acts = Engine.getInstance().getWorkflow(wfBean.getWorkflowId(), 0).getAccessableActivityIds(wfBean.getUserId(),0, currentAct, 0);
      for (Integer act : acts)
      {
        // The LinkedHashMap keeps the engine's order of ids, so the page can list the choices in
        // that order.
        map.put(act, (String)statusNames.get(act));
      }
      wfBean.setMap_acts(map);
      //将map存入session
      session.setAttribute("wfBean", wfBean);
    } catch (Exception e) {
     logger.error(e.getMessage());
    }
  }
  /**
   * 加载下拉列表,将信息存入request中
   * @param txContext
   */
  private void loadPickListMaps(TxContext txContext)
  {
    HttpServletRequest req = ((UserContext)txContext).gethttpServletRequest();
	  new BugView();
    PickListDAO dao = new PickListDAO();
    // Precondition: the session's currentProjectId must be a String that holds an integer. Nothing
    // in this method catches the ClassCastException or NumberFormatException that a bad value
    // raises.
    String project_id = (String)req.getSession().getAttribute("currentProjectId");
    
    // The five pick lists are built the same way. Each item is keyed by its index as a Short, so
    // index 3 becomes Short 3, and pages can look items up with short column values such as
    // severity. An index outside the short range would throw.
    List<PickListItem> severities = dao.queryForProjectPLMemos("bug_table_severity",Integer.parseInt(project_id));
    HashMap severitieMap = new HashMap();
    
    for (PickListItem mi : severities)
    {
      severitieMap.put(new Short(Integer.toString(mi.getIndex())), mi);
    }
    
    List<PickListItem> reproducibilities = dao.queryForProjectPLMemos("bug_table_reproducibility",Integer.parseInt(project_id));
    HashMap reproducibilitieMap = new HashMap();
    
    for (PickListItem mi : reproducibilities)
    {
    	reproducibilitieMap.put(new Short(Integer.toString(mi.getIndex())), mi);
    }
    
    List<PickListItem> priorities = dao.queryForProjectPLMemos("bug_table_priority",Integer.parseInt(project_id));
    HashMap priorityMap = new HashMap();
    
    for (PickListItem mi : priorities)
    {
    	priorityMap.put(new Short(Integer.toString(mi.getIndex())), mi);
    }
    
    List<PickListItem> status = dao.queryForProjectPLMemos("bug_table_status",Integer.parseInt(project_id));
    HashMap statusMap = new HashMap();
    
    for (PickListItem mi : status)
    {
    	statusMap.put(new Short(Integer.toString(mi.getIndex())), mi);
    }
    
    List<PickListItem> resolutions = dao.queryForProjectPLMemos("bug_table_resolution",Integer.parseInt(project_id));
    HashMap resolutionMap = new HashMap();
    
    for (PickListItem mi : resolutions)
    {
    	resolutionMap.put(new Short(Integer.toString(mi.getIndex())), mi);
    }
    //加载用户集合
    Account bal = new Account();
    
    // Users are keyed by their id, so pages can turn reporter and handler ids into user records.
    List<UserTable> users = bal.alluser();
    
    HashMap userMap = new HashMap();
    
    for (UserTable mi : users)
    {
      userMap.put(mi.getId(), mi);
    }
    
    // All six maps are stored in request scope, so they last only for the current request and must
    // be rebuilt on each page load.
    req.setAttribute("severity_map", severitieMap);
    req.setAttribute("reproducibility_map", reproducibilitieMap);
    req.setAttribute("priority_map", priorityMap);
    req.setAttribute("status_map", statusMap);
    req.setAttribute("resolution_map", resolutionMap);
    req.setAttribute("user_map", userMap);
  }
  /**
   * category加载到request
   * @param txContext
   */
  private void loadCategoryMap(TxContext txContext)
  {
	  HttpServletRequest req = ((UserContext)txContext).gethttpServletRequest();
	  // Reads the project id that query copied into the form. It is parsed outside the try block,
	  // so an empty field throws to the caller.
	  Integer projectId = Integer.parseInt(txContext.getField("bug_table_project_id").getValue());
	  LinkedHashMap categoryMap = new LinkedHashMap();
	  Session session = null;
	 
    try {
      session = HibernateSessionFactory.getSession();
      //定义hsql
      String hql = "from ProjectCategoryTable pct where pct.projectId = :projectId order by pct.categoryId";
      
      Query query = session.createQuery(hql);
      query.setInteger("projectId", projectId);
      //执行查询
      List<ProjectCategoryTable> list = query.list();
      //返回map
      for(ProjectCategoryTable pct : list)
      {
    	  // Categories arrive ordered by category id, and the LinkedHashMap keeps that order for
    	  // the drop-down.
    	  categoryMap.put(pct.getCategoryId(), pct.getCategory());
      }
    }catch(Exception e)
    {
      logger.error(e.getMessage());
    } finally {
      if(session!=null)
        session.close();
      // The map is stored in finally, so the page always receives a category map, which may be
      // empty or partial after an error.
      req.setAttribute("category_map", categoryMap);
    }
  }
  /**
   * 加载项目集合
   * @param txContext
   */
  private void loadProjectMap(TxContext txContext)
  {
	  HttpServletRequest req = ((UserContext)txContext).gethttpServletRequest();
	  LinkedHashMap projectMap = new LinkedHashMap();
	  Session session = null;
	 
    try {
      session = HibernateSessionFactory.getSession();
      //定义hsql
      String hql = "from ProjectTable pt order by pt.id";
      Query query = session.createQuery(hql);
      
      List<ProjectTable> list = query.list();
      //返回map
      for(ProjectTable pt : list)
      {
    	  projectMap.put(pt.getId(), pt.getName());
      }
      
    }catch(Exception e)
    {
     logger.error(e.getMessage());
    } finally {
      if(session!=null)
        session.close();
      // As with categories, the request always gets a project map, ordered by project id, even
      // when the query fails.
      req.setAttribute("project_map", projectMap);
    }
  }
  /**
   * 空处理逻辑,此处无需实现
   * @param ic
   */
  private void doNothing(TxContext ic)
  {
    ;
  }
  /**
   * 空实现
   * @param actId 当前状态
   * @param bugId bug id
   */
  public void updateSteppedActId(Integer actId, Integer bugId)
  {
    
  }
  /**
   * 分配缺陷，设置处理人员id，并update到数据库，此方法在设定到标签handto中
   */
  public boolean handto(TxContext txContext)
  {
    Session session = null;
    Transaction tx = null;
    try {
      session = HibernateSessionFactory.getSession();

      tx = session.beginTransaction();
      //load标签的id
      BugTable mapping = (BugTable)session.load(BugTable.class, Integer.parseInt(txContext.getField("bug_table_id").getValue()));
      //handlerId 设置为标签 handto里的值
      mapping.setHandlerId(Integer.parseInt(txContext.getField("handto").getValue()));
      //执行update
      session.update(mapping);
      session.flush();
      // flush has already sent the UPDATE, so detaching the entity before commit does not lose the
      // change.
      session.evict(mapping);
      tx.commit();
    } catch (Exception e) {
      if(tx!=null)
        tx.rollback();
      logger.error(e.getMessage());
     return false;
    } finally {
      if(session!=null)
        session.close();
    }
    return true;
  }
  /**
   * 将当前状态转变为存在的一个状态，，，，在标签中，详细查看页面
   * @param txContext
   * @return
   */
  public boolean activity(TxContext txContext)
  {
    Session session = null;
    Transaction tx = null;
    
    try {
      int bugId = Integer.parseInt(txContext.getField("bug_table_id").getValue());
      //校验myid和statusto
      Integer.parseInt(txContext.getField("myid").getValue());
      Integer.parseInt(txContext.getField("statusto").getValue());
      session = HibernateSessionFactory.getSession();
      tx = session.beginTransaction();
      //load标签id
      BugTable bug = (BugTable)session.load(BugTable.class, Integer.parseInt(txContext.getField("bug_table_id").getValue()));
      //改变状态，set为标签statusto值
      bug.setStatus(Short.parseShort(txContext.getField("statusto").getValue()));
      //设置为相同的值
      txContext.getField("bug_table_status").setValue(txContext.getField("statusto").getValue());
      //执行更新
      session.update(bug);
      session.flush();
       
      session.evict(bug);
      tx.commit();
      Engine engine = Engine.getInstance();
      engine.getWorkflow(bugId, 0);
    } catch (Exception e) {
      if(tx!=null)
        tx.rollback();
      logger.error(e.getMessage());
      return false;
    } finally {
      if(session!=null)
        session.close();
    }
    return true;
  }
  /**
   * 订阅
   * @param txContext
   * @return
   */
  public boolean monitor(TxContext txContext)
  {
    Session session = null;
    Transaction tx = null;
    try {
      int bugId = Integer.parseInt(txContext.getField("bug_table_id").getValue());
      int userId =  Integer.parseInt(txContext.getField("myid").getValue());
      session = HibernateSessionFactory.getSession();
      tx = session.beginTransaction();
      //创建新的对象 BugMonitorTable
      BugMonitorTable mapping = new BugMonitorTable();
      //设置对象主键
      BugMonitorTableId id = new BugMonitorTableId();
      id.setBugId(bugId);
      id.setUserId(userId);
      mapping.setId(id);
      
      session.save(mapping);
      tx.commit();
    } catch (Exception e) {
      if(tx!=null)
        tx.rollback();
      logger.error(e.getMessage());
      return false;
    } finally {
      if(session!=null)
        session.close();
    }
    return true;
  }
  /**
   * 取消订阅
   * @param txc
   * @return
   */
  public boolean cancelMonitor(TxContext txc)
  {
    Session session = null;
    Transaction tx = null;
    try {
      int bugId = Integer.parseInt(txc.getField("bug_table_id").getValue());
      int userId =  Integer.parseInt(txc.getField("myid").getValue());
      session = HibernateSessionFactory.getSession();
      tx = session.beginTransaction();
      //执行删除
      String deleteSql = "delete from bug_monitor_table where user_id="+userId+" and bug_id =" + bugId;
      Statement statement = session.connection().createStatement();
      statement.executeUpdate(deleteSql);
      tx.commit();
    } catch (Exception e) {
      if(tx!=null)
        tx.rollback();
      logger.error(e.getMessage());
      return false;
    } finally {
      if(session!=null)
        session.close();
    }
    return true;
  }
  /**
   * 添加备注
   * @param txc
   * @return
   */
  public synchronized boolean addnote(TxContext txc)
  {
    Session session = null;
    Transaction tx = null;
    
    try {
      session = HibernateSessionFactory.getSession();
      tx = session.beginTransaction();
      // The statement is created on the session's connection, so last_insert_id() below sees the
      // insert this session just made.
      Statement statement = session.connection().createStatement();  
      BugnoteTextTable bnt = new BugnoteTextTable();
      bnt.setNote(txc.getField("bugnote_text_table_note").getValue());
      session.save(bnt);
      // The flush is required: it sends the note text INSERT so that MySQL's last_insert_id()
      // returns its generated key on this connection.
      session.flush();
      //获取刚插入的备注内容id
      ResultSet rs = statement.executeQuery("select last_insert_id()");
      Integer id = null;
      if(rs.next())
      {
        // If no row comes back, id stays null and the intValue() call below throws, which rolls
        // back the note text as well.
        id =rs.getInt(1);
      }
      rs.close();
      BugnoteTable mapping = new BugnoteTable();
      mapping.setBugId(Integer.parseInt(txc.getField("bug_table_id").getValue()));
      mapping.setReporterId(Integer.parseInt(txc.getField("myid").getValue()));
      // Links the note to its text row through the id just read; the method is synchronized on
      // this instance, so two notes through the same BugView run one after the other.
      mapping.setBugnoteTextId(id.intValue());
      mapping.setViewState(Short.parseShort("0"));
      mapping.setDateSubmitted(new Date());
      mapping.setLastModified(new Date());
      // The note type comes from the posted activity field and must parse as an int.
      mapping.setNoteType(Integer.parseInt(txc.getField("activity").getValue()));
      session.save(mapping);
      tx.commit();
    } catch (Exception e) {
      if(tx!=null)
        tx.rollback();
      logger.error(e.getMessage());
      return false;
    } finally {
      if(session!=null)
        session.close();
    }
    return true;
  }
  /**
   * 通过id获取catetory
   * @param categoryId
   * @return
   */
  public String getcatogery(int categoryId)
  {
    Session session = null;
    ProjectCategoryTable mapping = null;
    String cat = "";
    try {
      session = HibernateSessionFactory.getSession();
      mapping = new ProjectCategoryTable();
      // get returns null for an unknown id, and in that case the method returns an empty string.
      mapping = (ProjectCategoryTable)session.get(ProjectCategoryTable.class, categoryId);
      if(mapping!=null)
    cat = mapping.getCategory();
      else
        cat="";
      session.evict(mapping);
       
    } catch (Exception e) {
      logger.error(e.getMessage());
      // On any error the method returns whatever cat held at that point, which is "" unless the
      // lookup had already succeeded.
      return cat;
    } finally {
      if(session!=null)
        session.close();
    }
    return cat;
  }

  /**
   * 列出相关项目自定义数据备注等信息
   * @param ic
   * @return
   */
  public List queryCustomFieldInCurrentProject(TxContext ic)
  {
    // Both fields are parsed outside the try block, so a non-numeric project or bug id throws to
    // the caller instead of producing an empty list.
    Integer projectId = Integer.parseInt(ic.getField("bug_table_project_id").getValue());
    //校验bug id
    Integer.parseInt(ic.getField("bug_table_id").getValue());
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      // Hibernate expands the {cft.*} and {cfpt.*} placeholders for the two entities added below.
      // Each result element is an Object[] holding a CustomFieldTable and a
      // CustomFieldProjectTable, in project sequence order.
      String sql = "select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  where cfpt.project_id = :projectId order by cfpt.sequence";
      SQLQuery query = session.createSQLQuery(sql);
      query.addEntity("cft", CustomFieldTable.class);
      query.addEntity("cfpt", CustomFieldProjectTable.class);
      query.setInteger("projectId", projectId);
      // The list is returned before finally closes the session, so the caller receives detached
      // entities.
      return query.list();
    } catch(Exception e)
    {
      logger.error(e.getMessage());
    } finally {
      if(session!=null)
        session.close();
    }
    // Reached only after an exception; callers get an empty immutable list instead of null.
    return Collections.EMPTY_LIST;
  }
  /**
   * 通过字段id,bugid获取value
   * @param fieldId
   * @param bugId
   * @return
   */
  public String customidtostring(int fieldId,int bugId)
  {
    Session session = null;

    String reg = "";
    try {
      session = HibernateSessionFactory.getSession();
      //通过字段和bugId 获取值
      String regSql = "from CustomFieldStringTable a where a.id.fieldId="+fieldId +"and a.id.bugId="+bugId;
      Query regQuery = session.createQuery(regSql);
      List regList = regQuery.list();
      if(regList==null||regList.size()==0)
        return "";
      // Only the first matching row's value is returned; no row gives "".
      reg = ((CustomFieldStringTable)regList.get(0)).getValue();
    }catch(Exception e)
    {
      logger.error(e.getMessage());
      return "";
    } finally {
      if(session!=null)
        session.close();
    }

    return reg;
  }
  /**
   * 是否已订阅
   * @param userId 登录用户id
   * @param bugId 功能主键id
   * @return
   */
  public boolean isMonitor(int userId,int bugId)
  {
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      //userId,bugId获取数据
      String regSql = "from BugMonitorTable a where a.id.userId="+userId +"and a.id.bugId="+bugId;
      Query regQuery = session.createQuery(regSql);
      List regList = regQuery.list();
      // The user counts as subscribed when at least one monitor row matches the pair.
      if(regList==null||regList.size()==0)
        return false;
    }catch(Exception e)
    {
      logger.error(e.getMessage());
      return true;
    } finally {
      if(session!=null)
        session.close();
    }
    return true;
  }
  /**
   * 变化历史查询
   * @param bugId
   * @return
   */
  public List getBugModifyHistory(String bugId)
  {
    List bugModifyHistory = null;
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      // A null bug id is queried as id 0.
      int id = 0;
      if(bugId ==null)
        id =0;
      else
        id = Integer.parseInt(bugId);
      // Rows are mapped to BugHistoryRemark, newest first by modification date.
      String regSql = "select * from Bug_History_Remark a where a.bug_Id="+id + " order by date_modified desc";
      bugModifyHistory = session.createSQLQuery(regSql).addEntity(BugHistoryRemark.class).list();
      return bugModifyHistory;
    }catch(Exception e)
    {
      logger.error(e.getMessage());
      // Unlike the custom-field query, failure returns null, so callers must check for null and
      // not just for an empty list.
      return null;
    } finally {
      if(session!=null)
        session.close();
    }
  }
  /**
   * activity 页面如果当前状态和目标状态相同则放弃此活动
   */
  public boolean afterTx(TxContext txc)throws Exception
  {
    int bugId = Integer.parseInt(txc.getField("bug_table_id").getValue());
    Engine eg = Engine.getInstance();
    SimpleWorkflow wf = eg.getWorkflow(bugId, 0);
    // Abandons the activity only when the posted activity equals the bug's status. With status 5,
    // activity 5 abandons it and activity 6 leaves it alone. Parse errors propagate, since this
    // method declares Exception.
    if(Integer.parseInt(txc.getField("bug_table_status").getValue())==Integer.parseInt(txc.getField("activity").getValue()))
    {
      wf.abandonActivity(Integer.parseInt(txc.getField("myid").getValue()), Integer.parseInt(txc.getField("bug_table_id").getValue()),0);
    }
    return false;
  }

  /**
   * 详细查看页面：判断是否可以重复发起,按bugnewid和项目id查询是否存在
   * @param ic 电子表单处理器所需的TxContext对象
   * @param wfKey 工作流主键
   * @return 不存在时返回当前电子表单所需的process page,存在时返回null
   */
  public String isBugExit(TxContext ic,String wfKey)
  {
    Session session = null;
    String pageName = null;
    try {
      session = HibernateSessionFactory.getSession();
      HttpSession sess = ((UserContext)ic).gethttpServletRequest().getSession();
      //查询当前项目id
      int project_id = sess.getAttribute("currentProjectId") == null? 0: Integer.parseInt(sess.getAttribute("currentProjectId").toString());
      //documented当前交流主键id,看其是否已存在业务表mapping中
      int bug_newid = 0;
      String documented = ic.getField("bug_new_id").getValue();
      if(documented != null)
      {
        try{
          // A missing or non-numeric bug_new_id falls back to 0, and the existence check then runs
          // with 0.
          bug_newid = Integer.parseInt(documented);
        }catch(Exception e)
        {
          bug_newid = 0;
        }
      }
      //按bugnewid和projectid查询是否已存在
      String mysql = "select * from Bug_Table where bug_new_id="+bug_newid+" and project_Id="+project_id;
      List existing = session.createSQLQuery(mysql).list();
      if(existing != null && existing.size() != 0)
      {
        //已存在则设置bug_table_id,返回null
        ic.getField("bug_table_id").setValue(((Object[])existing.get(0))[0]+"");
      }
      else
      {
        //不存在则返回输入页面
        FuncCtl mapping = (FuncCtl)session.get(FuncCtl.class,wfKey);
        pageName = mapping.getInput_pagename();
      }

    } catch (Exception e) {
      logger.error(e.getMessage());
      return pageName;
    } finally {

      if(session!=null)
        session.close();
    }

    return pageName;
  }
  
  
	/**
	 * 是否已存在该缺陷
	 * @param bug_newid
	 * @param project_id
	 * @return
	 */
	public boolean isBugExist(int bug_newid,int project_id)
	{
		Session session = null;
		boolean result = false;
		List list = null;
		try
		{
			session = HibernateSessionFactory.getSession();
			String mysql = "select * from Bug_Table where bug_new_id="+bug_newid+" and project_Id="+project_id;
		    list = session.createSQLQuery(mysql).list();
		    // True when one or more rows match; with no catch block, query errors propagate to the
		    // caller after the session is closed.
		    if(list != null && list.size()>0)
		    {
		    	result = true;
		    }
		    
		}
		finally
		{
			if(session != null)
				session.close();

		}
		
		return result;
	}
	/*
	 * 此处无需实现
	 */
	public String getTxCode(){
		return null;
	}
	/*
	 * 此处无需实现
	 */
	public boolean localBL(TxContext ic)throws Exception{
		return false;
	}
	/*
	 * 加载页面默认数据
	 */
	public boolean setDef(TxContext ic) throws Exception
    {
      // The order matters. query fills bug_table_project_id and curr_activity_id, which
      // loadActivityMap and loadCategoryMap read. query's result is ignored, so after a failure
      // the later loaders use whatever the fields already held.
      query(ic);
      loadActivityMap(ic);
      this.loadPickListMaps(ic);
      this.loadCategoryMap(ic);
      this.loadProjectMap(ic);
      this.doNothing(ic);
      return false;
    }
	/**
	 * 根据oper执行相应的操作
	 */
	public boolean submit(TxContext txc) throws Exception
    {
     //通过流程id获取流程对象
      Engine engine = Engine.getInstance();
      // The workflow is fetched before dispatch, although only the addnote branch uses it. A
      // non-numeric bug id throws out of submit before any operation runs.
      SimpleWorkflow wf = engine.getWorkflow(Integer.parseInt(txc.getField("bug_table_id").getValue()), 0);
      //oper为公有处理程序
      String oper = txc.getField("oper").getValue();
      logger.debug("oper:"+oper);
      if(oper.equals("handto"))
      {
        if(!handto(txc))
        {
          txc.showError("hand to failed!");
        }
      }
      else if(oper.equals("activity"))
      {
       if(!activity(txc))
       {
         txc.showError("activity failed!");
      }
      }
      else if(oper.equals("monitor"))
      {
       if(!monitor(txc))
       {
         txc.showError("monitor failed!");
       }
      }
      else if(oper.equals("cancelmonitor"))
      {
        if(!cancelMonitor(txc))
        {
          txc.showError("cancelmonitor failed!");
        }
      }
      else if(oper.equals("addnote"))
      {
        if(!addnote(txc))
        {
          txc.showError("addnote failed!");
          // A failed note abandons the user's workflow activity for this bug; a saved note submits
          // it, and only this branch advances the workflow.
          wf.abandonActivity(Integer.parseInt(txc.getField("myid").getValue()), Integer.parseInt(txc.getField("bug_table_id").getValue()), 0);
        }
        else
        {
          
          wf.submitActivity(Integer.parseInt(txc.getField("myid").getValue()),Integer.parseInt(txc.getField("bug_table_id").getValue()), 0); 
        }
      }
      
			// After an activity posted from function code 002011, the next page is set to function
			// code 002012; other functions and operations keep the default next page.
			if(txc.getField("func_code").getValue().equals("002011") && oper.equals("activity"))
				txc.getZZPage().setNextUrl("/servlet/ZZMain?func=txinit&func_code=002012");
      return false;
    }
  
  
  

}
