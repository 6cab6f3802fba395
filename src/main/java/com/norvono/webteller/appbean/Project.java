/*
 * Reads and writes project records and the data linked to them: categories, severity and role
 * pick-list entries, custom-field links, member users, platform profiles and parent-child links.
 * It works through Hibernate sessions and, in several places, through plain JDBC on the session's
 * own connection. submit is the entry point for form posts: it dispatches on the oper field to one
 * operation, turns the boolean result into a message through showError, and hands the page object
 * a follow-up path. Each method that gets a session from HibernateSessionFactory closes it in
 * finally, so no database state carries over between calls. Inputs come from named TxContext
 * fields or HTTP request parameters, and the paging readers write pageCount, head, tail and
 * pageIndex back into the context for the page.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldProjectTableId;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.ProjectHierarchyTableId;
import com.hibernate.mapping.ProjectProfileTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.ProjectUserListTable;
import com.hibernate.mapping.Tx_pklistmemo;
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
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class Project implements TxHandler {
  /**
   * This logger is the only instance field. Operations keep all their database state in locals,
   * and the synchronized methods lock on this instance.
   */
  Logger log = org.apache.log4j.Logger.getLogger(Project.class);

  /**
   * Looks up one project by primary key. A null id is replaced by 0 before the lookup. Session.get
   * returns null when no row has that key, and a HibernateException is printed and also gives
   * null. The session is closed before returning, so the entity reaches the caller detached.
   */
  public ProjectTable queryProjectById(Integer id) {
    Session session = null;
    try {
      if (id == null) {
        id = 0;
      }
      session = HibernateSessionFactory.getSession();
      return (ProjectTable) session.get(ProjectTable.class, id);
    }
    catch (HibernateException e) {
      e.printStackTrace();
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return null;
  }

  /**
   * Returns every ProjectTable row, whether enabled or not. On a HibernateException it logs the
   * error and returns a new empty list rather than null.
   */
  public List queryAllProjects() {
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      return session.createQuery("from ProjectTable").list();
    }
    catch (HibernateException e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return new ArrayList();
  }

  /**
   * Lists the enabled projects (enabled=1) that a user belongs to, by joining membership rows on
   * project id. The {p.*} placeholder together with addEntity lets Hibernate map the native
   * columns onto ProjectTable. Errors give an empty list.
   */
  public List queryProjectByUserId(Integer userId) {
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      SQLQuery sqlquery = session
          .createSQLQuery("select {p.*} from project_table p inner join project_user_list_table pu on p.id = pu.project_id where p.enabled=1 and pu.user_id = ?");
      sqlquery.addEntity("p", ProjectTable.class);
      // Positional parameters of this native query start at 0, so index 0 binds the single ? to
      // userId.
      sqlquery.setInteger(0, userId);

      return sqlquery.list();
    }
    catch (HibernateException e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return new ArrayList();
  }

  /**
   * Copies one project's fields into the context for display and returns whether a project could
   * be shown.
   */
  public boolean query(TxContext txContext) {
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      ProjectTable pt = new ProjectTable();

      System.err.println("prjid:" + txContext.getField("project_table_id").value);
      String projId = txContext.getField("project_table_id").getValue();
      // With a blank or missing id, pt stays the newly built ProjectTable, the fields below are
      // filled from its unset values, and the method still returns true. With an id that matches
      // no row, the fields are blanked and the method returns false.
      if (projId != null && !projId.equals("")) {
        pt = (ProjectTable) session.get(ProjectTable.class, Integer.valueOf(txContext
            .getField("project_table_id").getValue()));
        if (pt == null) {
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
    catch (Exception e) {
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Inserts a new project from the form fields in one transaction. Access minimum and view state
   * start at 0, and the creation date is the current time.
   */
  public boolean add(TxContext txContext) {
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      ProjectTable pt = new ProjectTable();
      pt.setName(txContext.getField("project_table_name").getValue());
      // Short.parseShort throws NumberFormatException on a blank or non-numeric field. The catch
      // then rolls back and returns false, which submit shows as a failed add.
      pt.setStatus(Short.parseShort(txContext.getField("project_table_status").getValue()));
      pt.setEnabled(Short.parseShort(txContext.getField("project_table_enabled").getValue()));
      pt.setDescription(txContext.getField("project_table_description").getValue());
      pt.setAccessMin(Short.valueOf("0"));
      pt.setViewState(Short.valueOf("0"));
      pt.setCreateDate(new Date());
      session.save(pt);
      ts.commit();
    }
    catch (Exception e) {

      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Updates the name, status, enabled flag and description of an existing project. The id and the
   * enabled flag are parsed before the try, so a non-numeric value in either throws out of the
   * method instead of returning false.
   */
  public boolean update(TxContext txContext) {
    Session session = null;
    Transaction ts = null;
    Integer projectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    short enabled = Short.parseShort(txContext.getField("project_table_enabled").getValue());
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      ProjectTable pt = new ProjectTable();
      // Loads the persistent row. If no row has this id, pt is null, the next setter throws, and
      // the catch rolls back.
      pt = (ProjectTable) session.get(ProjectTable.class, projectId);
      pt.setName(txContext.getField("project_table_name").getValue());
      pt.setStatus(Short.parseShort(txContext.getField("project_table_status").getValue()));
      pt.setEnabled(enabled);
      pt.setDescription(txContext.getField("project_table_description").getValue());
      // pt was loaded in this same session, so its changes are flushed when the transaction
      // commits.
      session.update(pt);
      // An enabled value of 2 also clears the current-project choice of every user who points at
      // this project, setting it to -1 in the same transaction. Example: saving project 8 with
      // enabled=2 changes every user whose currentProjectId is 8 to -1. Both writes commit or roll
      // back together.
      if (enabled == 2) {
        Query query = session
            .createQuery("update UserTable u set u.currentProjectId=-1 where u.currentProjectId=:currentProjectId");
        query.setParameter("currentProjectId", projectId);
        query.executeUpdate();
      }
      ts.commit();
    }
    catch (Exception e) {
      e.printStackTrace();
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }

    return true;

  }

  /**
   * Deletes each project whose id appears, comma-separated, in custom_field_50. For each one it
   * writes the id into project_table_id and calls projDelete, so every deletion runs in its own
   * transaction. projDelete's result is not checked, so true means only that no exception escaped
   * the loop. Example: "3,7" deletes 3, then 7, and leaves project_table_id set to "7".
   */
  private boolean deleteAllProjects(TxContext txContext) {
    try {
      String[] projectIdArray = txContext.getField("custom_field_50").getValue().split(",");
      for (int i = 0; i < projectIdArray.length; i++) {
        txContext.getField("project_table_id").setValue(projectIdArray[i]);
        projDelete(txContext);
      }
      return true;
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    return false;
  }

  /**
   * Deletes one project by id inside a transaction. The entity is loaded first because
   * Session.delete takes an object, not a bare key.
   */
  public boolean projDelete(TxContext txContext) {
    Session session = null;
    Transaction ts = null;
    Integer projectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      ProjectHierarchyTableId phid = null;

      ProjectTable pt = (ProjectTable) session.get(ProjectTable.class, projectId);
      session.delete(pt);
      ts.commit();
    }
    catch (Exception e) {
      ts.rollback();
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Records a parent-child link between two projects by saving a ProjectHierarchyTableId built
   * from the child and parent id fields. The method is synchronized on this instance, so two calls
   * on the same Project object never save at the same time.
   */
  public synchronized boolean subprojAdd(TxContext txContext) {
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();

      ProjectHierarchyTableId phid = new ProjectHierarchyTableId();
      phid.setChildId(Integer.parseInt(txContext.getField("project_hierarchy_table_child_id")
          .getValue()));
      phid.setParentId(Integer.parseInt(txContext.getField("project_hierarchy_table_parent_id")
          .getValue()));
      session.save(phid);
      ts.commit();
    }

    catch (Exception e) {
      ts.rollback();
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Adds a named category to a project unless the project already has a category with exactly that
   * name. A duplicate rolls back and returns false, and submit reports that as an existing name.
   */
  public boolean add_category_proj(TxContext txContext) {
    ((UserContext) txContext).gethttpServletRequest().getSession();
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());

    String categoryName = txContext.getField("project_category_table_category").getValue();
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      ProjectCategoryTable pct = new ProjectCategoryTable();
      pct.setProjectId(selectId);
      pct.setCategory(categoryName);

      String category = txContext.getField("project_category_table_category").getValue();
      // The duplicate check runs inside the same transaction as the save and before it.
      Query query = session
          .createQuery("from ProjectCategoryTable pct where pct.category=? and projectId=?");
      query.setString(0, category);
      query.setInteger(1, selectId);
      if (query.list().size() > 0) {
        ts.rollback();
        return false;
      }
      session.save(pct);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }

    return true;
  }

  /**
   * Appends a severity pick-list entry (plname bug_table_severity) for a project. A row with the
   * same description in that project makes the method return false. Otherwise the new entry takes
   * the next index and value after the highest-index row. Example: if the top row has index 4 and
   * value 4, the new one gets 5 and 5; with no rows yet, both are 1.
   */
  public boolean add_Ponderance_proj(TxContext txContext) {
    ((UserContext) txContext).gethttpServletRequest().getSession();
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());

    String Ponderance = txContext.getField("bug_table_severity").getValue();
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      Tx_pklistmemo tx_plm = new Tx_pklistmemo();
      SQLQuery query1 = session
          .createSQLQuery("select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=?");
      query1.addEntity(Tx_pklistmemo.class);
      query1.setString(0, "bug_table_severity");
      query1.setString(1, Ponderance);
      query1.setInteger(2, selectId);
      if (query1.list().size() > 0) {
        return false;
      }
      // Ordering by index descending with a limit of one fetches only the row with the highest
      // index.
      String query$ = "from Tx_pklistmemo tpk where tpk.plname =? and projectId=? order by index desc";
      Query query = session.createQuery(query$);
      query.setString(0, "bug_table_severity");
      query.setInteger(1, selectId);
      query.setMaxResults(1);
      List plmList = query.list();
      if (plmList != null && plmList.size() > 0) {
        Tx_pklistmemo pck = (Tx_pklistmemo) plmList.get(0);
        tx_plm.setIndex(pck.getIndex() + 1);
        tx_plm.setValue(pck.getValue() + 1);
        tx_plm.setDesc(Ponderance);
      }
      else {
        tx_plm.setIndex(1);
        tx_plm.setValue(1);
        tx_plm.setDesc(Ponderance);
      }
      tx_plm.setProjectId(selectId);
      // Severity entries added this way always get empty display text.
      tx_plm.setDisplay("");
      tx_plm.setPlname("bug_table_severity");
      session.save(tx_plm);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      e.printStackTrace();
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }

    return true;
  }

  /**
   * Copies every severity entry of project -1 into the selected project, continuing the project's
   * index numbering. Before copying, it returns false through showError if any template
   * description already exists in the project.
   */
  public boolean importPonderance(TxContext txContext) {
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Session session = null;
    Transaction ts = null;

    Connection con = null;
    PreparedStatement ps = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      {
        SQLQuery sqlqueryTmp = session
            .createSQLQuery("SELECT * FROM tx_pklistmemo t where project_Id = ? and plname = 'bug_table_severity'  and tx_desc in (select tx_desc from tx_pklistmemo where project_id = -1 and plname = 'bug_table_severity')");
        sqlqueryTmp.addEntity(Tx_pklistmemo.class);
        sqlqueryTmp.setInteger(0, selectId);
        List listTmp = sqlqueryTmp.list();
        // All clashing descriptions are gathered into one message before returning, so the user
        // sees every conflict at once.
        if (listTmp != null && listTmp.size() > 0) {
          StringBuffer errStrBuf = new StringBuffer();
          errStrBuf.append("特性名称已存在： ");
          for (int i = 0; i < listTmp.size(); i++) {
            Tx_pklistmemo pbmCheck = (Tx_pklistmemo) listTmp.get(i);
            errStrBuf.append(" ").append(pbmCheck.getDesc()).append(" ;");
          }
          txContext.showError(errStrBuf.toString());
          return false;
        }
      }
      // index starts at the project's highest existing index, or at 0 when the project has none.
      int index = 0;
      String query$ = "from Tx_pklistmemo tpk where tpk.plname =? and projectId=? order by index desc";
      Query query = session.createQuery(query$);
      query.setString(0, "bug_table_severity");
      query.setInteger(1, selectId);
      query.setMaxResults(1);
      List plmList = query.list();
      if (plmList != null && plmList.size() > 0) {
        index = ((Tx_pklistmemo) plmList.get(0)).getIndex();
      }
      {
        // A fresh query is created so the one-row limit set above does not apply. All template
        // rows are read, highest index first.
        query = session.createQuery(query$);
        query.setString(0, "bug_table_severity");
        query.setInteger(1, -1);
        plmList = query.list();

        if (plmList != null && plmList.size() > 0) {
          con = session.connection();
          // The insert runs on the session's JDBC connection, so it is part of the transaction
          // that ts commits. The values follow the table's column order: list name, index, value,
          // description, display text, project id and a trailing 0.
          ps = con.prepareStatement("insert into Tx_pklistmemo values ('bug_table_severity',?,?,?,?,?,0)");
          for (int i = 0; i < plmList.size(); i++) {
            Tx_pklistmemo pkt = (Tx_pklistmemo) plmList.get(i);
            // Index and value get the same pre-incremented number. Example: with a project maximum
            // index of 3 and template rows read as indices 3, 2, 1, the copies get new indices 4,
            // 5 and 6 in that order. Each copy keeps its template's description and display text.
            ps.setInt(1, ++index);
            ps.setInt(2, index);
            ps.setString(3, pkt.getDesc());
            ps.setString(4, pkt.getDisplay());
            ps.setInt(5, selectId);
            ps.addBatch();
          }
          ps.executeBatch();
        }
      }
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      e.printStackTrace();
      log.error(e.getMessage());
      return false;
    }
    finally {
      try {
        if (ps != null) {
          ps.close();
        }
        if (con != null) {
          con.close();
        }
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Adds a role as an access-level pick-list entry (plname user_table_access_level) stored under
   * project -1, with role_remark as its display text. A role name that already exists returns
   * false. Otherwise index and value follow the highest-index entry, as in add_Ponderance_proj,
   * starting at 1 when no entries exist.
   */
  public boolean addRole(TxContext txContext) {
    ((UserContext) txContext).gethttpServletRequest().getSession();
    String roleName = txContext.getField("role_name").getValue();
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      Tx_pklistmemo tx_plm = new Tx_pklistmemo();
      SQLQuery query1 = session
          .createSQLQuery("select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=?");
      query1.addEntity(Tx_pklistmemo.class);
      query1.setString(0, "user_table_access_level");
      query1.setString(1, roleName);
      query1.setInteger(2, -1);
      // Duplicate role names are checked only among the project -1 entries of this list.
      if (query1.list().size() > 0) {
        return false;
      }
      String query$ = "from Tx_pklistmemo tpk where tpk.plname =? and projectId=? order by index desc";
      Query query = session.createQuery(query$);
      query.setString(0, "user_table_access_level");
      query.setInteger(1, -1);
      query.setMaxResults(1);
      List plmList = query.list();
      if (plmList != null && plmList.size() > 0) {
        Tx_pklistmemo pck = (Tx_pklistmemo) plmList.get(0);
        tx_plm.setIndex(pck.getIndex() + 1);
        tx_plm.setValue(pck.getValue() + 1);
        tx_plm.setDesc(roleName);
      }
      else {
        tx_plm.setIndex(1);
        tx_plm.setValue(1);
        tx_plm.setDesc(roleName);
      }
      tx_plm.setProjectId(-1);
      tx_plm.setDisplay(txContext.getField("role_remark").getValue());
      tx_plm.setPlname("user_table_access_level");
      session.save(tx_plm);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      e.printStackTrace();
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }

    return true;
  }

  /**
   * Deletes a project category whose id comes from the request parameter category_id_to_delete. If
   * any bug still references the category, the method calls showError with the marker "used" and
   * returns false. submit compares getErrorMsg with that marker to pick its message.
   */
  public boolean delete_category_proj(TxContext txContext) {
    Integer selectId = Integer.parseInt(((UserContext) txContext).gethttpServletRequest()
        .getParameter("category_id_to_delete"));
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      {
        // selectId is parsed to an Integer, so only a number is concatenated into this SQL. limit
        // 1 asks only whether any referencing bug exists.
        SQLQuery sqlqueryTmp = session
            .createSQLQuery("select * from bug_table where category_id = " + selectId
                + " limit 1");
        List listTmp = sqlqueryTmp.list();
        if (listTmp != null && listTmp.size() > 0) {
          txContext.showError("used");
          return false;
        }
      }
      String sql = "delete from project_category_table where category_id = " + selectId;
      // The delete runs as plain JDBC on the session's connection, inside the transaction started
      // above.
      session.connection().createStatement().execute(sql);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }

    return true;
  }

  /**
   * Deletes a severity entry by the pk_id taken from the request parameter bug_table_severity. A
   * bug whose severity equals the entry's index blocks the delete with the "used" marker.
   */
  public boolean delete_ponderance_proj(TxContext txContext) {
    Integer selectId = Integer.parseInt(((UserContext) txContext).gethttpServletRequest()
        .getParameter("bug_table_severity"));
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      {
        // The subquery turns pk_id into the entry's tx_index, which is the value compared with
        // bug_table.severity.
        SQLQuery sqlqueryTmp = session
            .createSQLQuery("select * from bug_table where severity = (select tx_index from tx_pklistmemo where pk_id = " + selectId + ") limit 1");
        List listTmp = sqlqueryTmp.list();
        if (listTmp != null && listTmp.size() > 0) {
          txContext.showError("used");
          return false;
        }
      }
      // The delete also requires plname bug_table_severity, so a pk_id from another list deletes
      // nothing and the method still returns true.
      String sql = "delete from Tx_pklistmemo where pk_id = " + selectId + " and plname='bug_table_severity'";
      session.connection().createStatement().execute(sql);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }

    return true;
  }

  /**
   * Deletes a role entry by the pk_id taken from the role_name request parameter. Both usage
   * checks run before either result is tested. A row in sw_role whose roleId equals the entry's
   * index blocks the delete with the "used" marker, and so does a user whose access_level equals
   * it.
   */
  public boolean deleteRole(TxContext txContext) {
    Integer selectId = Integer.parseInt(((UserContext) txContext).gethttpServletRequest()
        .getParameter("role_name"));
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      {
        SQLQuery sqlqueryTmp = session
            .createSQLQuery("select * from sw_role where roleId = (select tx_index from tx_pklistmemo where pk_id = " + selectId + ") limit 1");
        List sqlTmpList = sqlqueryTmp.list();
        sqlqueryTmp = session
            .createSQLQuery("select * from user_table where access_level = (select tx_index from tx_pklistmemo where pk_id = " + selectId + ") limit 1");
        List userTmpList = sqlqueryTmp.list();
        if (sqlTmpList != null && sqlTmpList.size() > 0) {
          txContext.showError("used");
          return false;
        }
        else if (userTmpList != null && userTmpList.size() > 0) {
          txContext.showError("used");
          return false;
        }

      }

      // This delete has no plname filter, so any pick-list row with this pk_id is removed.
      String sql = "delete from Tx_pklistmemo where pk_id = " + selectId;
      Connection conn = session.connection();
      Statement stat = conn.createStatement();
      stat.execute(sql);
      stat.close();
      conn.close();
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }

    return true;
  }

  /**
   * Replaces a project's req_avaliable_level setting with the single value from the form. It works
   * on the session's JDBC connection with auto-commit off, so the delete and the insert commit
   * together. Example: project 5 ends up with exactly one row for this list, with index 1, value
   * 1, the submitted level as its description and empty display text.
   */
  public boolean endit_Req_level(TxContext txContext) {
    String sql = "";
    String req_level = txContext.getField("req_avaliable_level").getValue();
    Integer projectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Session session = null;
    Connection con = null;
    PreparedStatement ps = null;
    try {
      session = HibernateSessionFactory.getSession();
      con = session.connection();
      con.setAutoCommit(false);

      sql = "delete from Tx_pklistmemo where plname = 'req_avaliable_level' and project_Id = " + projectId;
      ps = con.prepareStatement(sql);
      ps.execute();

      // The insert names no columns, so it relies on the table's column order: list name, index 1,
      // value 1, description, empty display text, project id and a trailing 0.
      sql = "insert into Tx_pklistmemo values ('req_avaliable_level',1,1,?,'',?,0)";
      ps = con.prepareStatement(sql);
      ps.setString(1, req_level);
      ps.setInt(2, projectId);
      ps.execute();
      con.commit();
    }
    catch (Exception e) {
      log.error(e.getMessage());
      return false;
    }
    finally {
      try {
        if (ps != null) {
          ps.close();
        }
        if (con != null) {
          con.close();
        }
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Lists the categories of the project in project_table_id. Errors return the shared immutable
   * empty list, so callers must not add to the result.
   */
  public List queryCategoryInCurrentProject(TxContext txContext) {
    Integer currentProjectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Session session = null;
    Query query = null;
    try {
      session = HibernateSessionFactory.getSession();
      String query$ = "from ProjectCategoryTable pct where pct.projectId=:projectId";
      query = session.createQuery(query$);
      query.setInteger("projectId", currentProjectId);
      return query.list();
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return Collections.EMPTY_LIST;

  }

  /**
   * Returns every UserTable row. list starts as the immutable empty list and is returned only when
   * the query fails.
   */
  public List users() {
    Session session = null;
    List list = Collections.EMPTY_LIST;
    try {
      session = HibernateSessionFactory.getSession();
      return session.createQuery("from UserTable").list();
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return list;
  }

  /**
   * Returns one page of projects and writes the paging state back into the context. pageCount is
   * the row count divided by the page size, rounded up; head is 1 on the first page and tail is 1
   * on the last. Example: 12 rows with pageSize 5 give 2 remainder 2, so 3 pages, and pageIndex 3
   * sets head 0 and tail 1 and returns the 2 rows from offset 10.
   */
  public List projects(TxContext txContext) {
    Session session = null;
    List list = Collections.EMPTY_LIST;
    try {
      session = HibernateSessionFactory.getSession();
      Integer rows = (Integer) session.createQuery("select count(*) from ProjectTable")
          .uniqueResult();
      Integer pageIndex = txContext.getField("pageIndex").getIntegerValue();
      // A missing pageIndex defaults to 1 and is stored back into the context. A missing pageSize
      // defaults to 5 but is not stored.
      if (pageIndex == null) {
        pageIndex = 1;
        txContext.getField("pageIndex").setIntegerValue(pageIndex);
      }
      Integer pageSize = txContext.getField("pageSize").getIntegerValue();
      if (pageSize == null) {
        pageSize = 5;
      }

      // A pageSize of 0 throws ArithmeticException here. The catch logs it and the empty list is
      // returned.
      int pageCount = rows / pageSize;
      if (rows % pageSize > 0) {
        pageCount++;
      }
      txContext.getField("pageCount").setIntegerValue(pageCount);
      if (pageIndex <= 1) {
        txContext.getField("head").setIntegerValue(1);
        // A pageIndex outside 1..pageCount only moves the stored field one step toward the range.
        // The offset computed below still uses the value that was read.
        if (pageIndex < 1) {
          txContext.getField("pageIndex").setIntegerValue(pageIndex + 1);
        }
      }
      else {
        txContext.getField("head").setIntegerValue(0);
      }

      if (pageIndex >= pageCount) {
        txContext.getField("tail").setIntegerValue(1);
        if (pageIndex > pageCount) {
          txContext.getField("pageIndex").setIntegerValue(pageIndex - 1);
        }
      }
      else {
        txContext.getField("tail").setIntegerValue(0);
      }

      // first is the zero-based row offset, so page 2 with a size of 5 starts at row 5.
      int first = (pageIndex - 1) * pageSize;
      int max = pageSize;
      list = session.createQuery("from ProjectTable").setFirstResult(first).setMaxResults(max)
          .list();

    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return list;
  }

  /**
   * Pages the users of one project with the same arithmetic as projects. Both the count and the
   * fetch join users to their project_user_list association and filter on its id. currentProjectId
   * is an int, so only a number is concatenated into the HQL. Only HibernateException is caught,
   * so an ArithmeticException from a zero pageSize reaches the caller.
   */
  public List projusers(int currentProjectId, TxContext txContext) {
    List list = Collections.EMPTY_LIST;
    Session session = null;
    Query query = null;
    try {
      session = HibernateSessionFactory.getSession();
      query = session
          .createQuery("select count(u.id) from UserTable u left join u.project_user_list q where q.id="
              + currentProjectId);

      Integer rows = (Integer) query.uniqueResult();
      Integer pageIndex = txContext.getField("pageIndex").getIntegerValue();
      if (pageIndex == null) {
        pageIndex = 1;
        txContext.getField("pageIndex").setIntegerValue(pageIndex);
      }
      Integer pageSize = txContext.getField("pageSize").getIntegerValue();
      if (pageSize == null) {
        pageSize = 5;
      }

      int pageCount = rows / pageSize;
      if (rows % pageSize > 0) {
        pageCount++;
      }
      txContext.getField("pageCount").setIntegerValue(pageCount);
      if (pageIndex <= 1) {
        txContext.getField("head").setIntegerValue(1);
        if (pageIndex < 1) {
          txContext.getField("pageIndex").setIntegerValue(pageIndex + 1);
        }
      }
      else {
        txContext.getField("head").setIntegerValue(0);
      }

      if (pageIndex >= pageCount) {
        txContext.getField("tail").setIntegerValue(1);
        if (pageIndex > pageCount) {
          txContext.getField("pageIndex").setIntegerValue(pageIndex - 1);
        }
      }
      else {
        txContext.getField("tail").setIntegerValue(0);
      }

      int first = (pageIndex - 1) * pageSize;
      int max = pageSize;
      // join fetch loads the association together with each user. The page bounds come from first
      // and max computed above.
      query = session
          .createQuery("from UserTable u left join fetch u.project_user_list q where q.id="
              + currentProjectId);
      query
          .setFirstResult(first)
          .setMaxResults(max);
      list = query.list();

    }
    catch (HibernateException e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return list;
  }

  /**
   * Adds every user id in the allusers array field to the project, using the access level from
   * project_user_list_table_access_level, with each row ending in 0. Rows are batched on the
   * session connection inside the transaction, and the final executeBatch sends whatever is still
   * queued. A non-numeric id throws, which rolls back every row.
   */
  public synchronized boolean addusers(TxContext txContext) {
    Session session = null;
    Transaction ts = null;
    try {
      TField pro_id = txContext.getField("project_table_id");
      TField user_ids = txContext.getField("allusers");
      TField acc_level = txContext.getField("project_user_list_table_access_level");

      session = HibernateSessionFactory.getSession();
      Connection conn = session.connection();
      ts = session.beginTransaction();

      PreparedStatement ps_pul = conn.prepareStatement("insert into project_user_list_table values(?,?,?,0)");
      int bacthnum = 0;
      int executesize = 20;
      // The project id and access level are parsed again for each user, so every row gets the same
      // two values.
      for (String user_id : user_ids.getArrayValue()) {
        ps_pul.setInt(1, Integer.parseInt(pro_id.getValue()));
        ps_pul.setInt(2, Integer.parseInt(user_id));
        ps_pul.setInt(3, Integer.parseInt(acc_level.getValue()));
        ps_pul.addBatch();
        if (bacthnum > 0 && bacthnum % executesize == 0) {
          ps_pul.executeBatch();
        }
      }
      ps_pul.executeBatch();
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Pages projects like projects does, but with a fixed page size of 10 and an order by clause
   * built from field and type.
   */
  public List allProj(TxContext txContext, String field, String type) {
    Session session = null;
    List list = Collections.EMPTY_LIST;
    try {
      session = HibernateSessionFactory.getSession();
      Integer rows = (Integer) session.createQuery("select count(*) from ProjectTable")
          .uniqueResult();
      Integer pageIndex = txContext.getField("pageIndex").getIntegerValue();
      if (pageIndex == null) {
        pageIndex = 1;
        txContext.getField("pageIndex").setIntegerValue(pageIndex);
      }
      Integer pageSize = (Integer) 10;

      int pageCount = rows / pageSize;
      if (rows % pageSize > 0) {
        pageCount++;
      }
      txContext.getField("pageCount").setIntegerValue(pageCount);
      if (pageIndex <= 1) {
        txContext.getField("head").setIntegerValue(1);
        if (pageIndex < 1) {
          txContext.getField("pageIndex").setIntegerValue(pageIndex + 1);
        }
      }
      else {
        txContext.getField("head").setIntegerValue(0);
      }

      if (pageIndex >= pageCount) {
        txContext.getField("tail").setIntegerValue(1);
        if (pageIndex > pageCount) {
          txContext.getField("pageIndex").setIntegerValue(pageIndex - 1);
        }
      }
      else {
        txContext.getField("tail").setIntegerValue(0);
      }

      int first = (pageIndex - 1) * pageSize;
      int max = pageSize;
      // orderByClause throws HibernateException for a rejected field or direction, and the catch
      // below turns that into an empty list.
      list = session.createQuery("from ProjectTable p" + orderByClause(field, type)).setFirstResult(first).setMaxResults(max)
          .list();
    }
    catch (HibernateException e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return list;
  }

  /**
   * Returns all projects, unpaged, sorted by the validated field and direction. A rejected sort
   * gives an empty list.
   */
  public List allProj(String field, String type) {
    Session session = null;
    List list = Collections.EMPTY_LIST;
    try {
      session = HibernateSessionFactory.getSession();
      Query query;
      query = session.createQuery("from ProjectTable p" + orderByClause(field, type));
      list = query.list();
    }
    catch (HibernateException e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return list;
  }

  /**
   * Works like allProj(field, type) but returns only projects with enabled = 1.
   */
  public List allEnabledProj(String field, String type) {
    Session session = null;
    List list = Collections.EMPTY_LIST;
    try {
      session = HibernateSessionFactory.getSession();
      Query query;
      query = session.createQuery("from ProjectTable p where p.enabled = 1" + orderByClause(field, type));
      list = query.list();
    }
    catch (HibernateException e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return list;
  }

  /**
   * Builds the ORDER BY suffix from caller-supplied text. The field must start with a letter and
   * contain only letters, digits, underscores and single dots. The direction must be blank, asc or
   * desc, in any case. Example: field "name" with type " DESC " gives " order by p.name DESC",
   * while "1name" throws.
   */
  private String orderByClause(String field, String type) {
    if (field == null || field.length() == 0 || !Character.isLetter(field.charAt(0)) || type == null) {
      throw new HibernateException("invalid order by: " + field + " " + type);
    }
    for (int i = 0; i < field.length(); i++) {
      char c = field.charAt(i);
      // A dot is allowed only after the first character and never right after another dot, so
      // "owner.name" passes and "owner..name" fails.
      if (!(Character.isLetterOrDigit(c) || c == '_' || (c == '.' && i > 0 && field.charAt(i - 1) != '.'))) {
        throw new HibernateException("invalid order by field: " + field);
      }
    }
    // The trimmed direction is what gets appended. A blank type leaves the direction out, so SQL's
    // default ascending order applies.
    String direction = type.trim();
    if (direction.length() > 0 && !"asc".equalsIgnoreCase(direction) && !"desc".equalsIgnoreCase(direction)) {
      throw new HibernateException("invalid order by direction: " + type);
    }
    return " order by p." + field + " " + direction;
  }

  /**
   * Links a custom field to a project by saving a join entity whose composite key is the field id
   * and project id, with sequence 0.
   */
  public boolean add_customfield_proj(TxContext txContext) {
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Integer customfieldId = Integer.parseInt(txContext.getField("custom_field_table_id")
        .getValue());

    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      CustomFieldProjectTableId compkid = new CustomFieldProjectTableId();

      compkid.setFieldId(customfieldId);
      compkid.setProjectId(selectId);
      CustomFieldProjectTable cfpt = new CustomFieldProjectTable();
      cfpt.setId(compkid);
      cfpt.setSequence(Short.valueOf("0"));
      session.save(cfpt);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Unlinks a custom field whose id comes from the selected_customfield_id request parameter. A
   * new object carrying only the composite key is passed to delete, and Hibernate resolves it by
   * that key.
   */
  public boolean delete_customfield_proj(TxContext txContext) {
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Integer customfieldId = Integer.parseInt(((UserContext) txContext).gethttpServletRequest()
        .getParameter("selected_customfield_id"));
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      CustomFieldProjectTableId compkid = new CustomFieldProjectTableId();

      compkid.setFieldId(customfieldId);
      compkid.setProjectId(selectId);
      CustomFieldProjectTable cfpt = new CustomFieldProjectTable();
      cfpt.setId(compkid);
      session.delete(cfpt);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Sets a linked custom field's sequence from request parameters. The object passed to update is
   * built from scratch with only the composite key and the sequence set, so its other mapped
   * properties hold whatever a new CustomFieldProjectTable holds.
   */
  public boolean update_customfield_sequence(TxContext txContext) {
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Integer customfieldId = Integer.parseInt(((UserContext) txContext).gethttpServletRequest()
        .getParameter("selected_customfield_id"));
    Short sequence = Short.parseShort(((UserContext) txContext).gethttpServletRequest()
        .getParameter("sequence"));
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      CustomFieldProjectTableId compkid = new CustomFieldProjectTableId();

      compkid.setFieldId(customfieldId);
      compkid.setProjectId(selectId);
      CustomFieldProjectTable cfpt = new CustomFieldProjectTable();
      cfpt.setId(compkid);
      cfpt.setSequence(sequence);
      session.update(cfpt);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Adds the users checked in selected_user_ids to the project with both extra columns set to 0.
   * It then grants each of those users every function group listed, semicolon-separated, in
   * fun_group_ids. All inserts run on the session's JDBC connection in one transaction, and a
   * missing selected_user_ids counts as an empty selection.
   */
  public boolean add_users_proj(TxContext txContext) {

    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    String[] userIds = ((UserContext) txContext).gethttpServletRequest().getParameterValues(
        "selected_user_ids");
    String[] funGroupIds = txContext.getField("fun_group_ids").getValue().split(";");
    if (null == userIds) {
      userIds = new String[0];
    }
    Session session = null;
    Transaction ts = null;
    ResultSet rs = null;
    Connection con = null;
    PreparedStatement ps = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      int count = 0;
      StringBuffer sb = new StringBuffer();
      sb.append("insert into project_user_list_table values(?,?,?,?)");
      con = session.connection();
      ps = con.prepareStatement(sb.toString());
      for (String userId : userIds) { {
          ps.setInt(1, selectId);
          ps.setInt(2, Integer.parseInt(userId));
          ps.setInt(3, 0);
          ps.setInt(4, 0);
          ps.addBatch();
          if (count % 20 == 0) {
            ps.executeBatch();
          }
          count++;
        }
      }
      ps.executeBatch();
      {
        sb.delete(0, sb.length());
        List userNames = new ArrayList();
        // The IN list starts with -1 so it is never empty: ids 4 and 9 give "in (-1,4,9)", and no
        // selection gives "in (-1)". Each id passes through parseInt, so only numbers are
        // appended.
        sb.append("select username from User_table where id in (-1");
        for (String userId : userIds) {
          sb.append(",").append(Integer.parseInt(userId));
        }
        sb.append(")");
        ps = con.prepareStatement(sb.toString());
        rs = ps.executeQuery();
        while (rs.next()) {
          userNames.add(rs.getString(1));
        }
        sb.delete(0, sb.length());
        sb.append("insert into role_fun_group values (0,?,?,?)");
        ps = con.prepareStatement(sb.toString());
        // Inserts one role_fun_group row per username and group, each carrying the project id, so
        // 2 users and 3 groups give 6 rows. When any username was found, an empty fun_group_ids
        // splits into one empty string, its parseInt fails, and the whole method rolls back.
        for (Object object : userNames) {
          for (int j = 0; j < funGroupIds.length; j++) {
            ps.setInt(1, selectId);
            ps.setInt(2, Integer.parseInt(funGroupIds[j]));
            ps.setString(3, (String) object);
            ps.addBatch();
          }
        }
        ps.executeBatch();
      }
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (ps != null) {
          ps.close();
        }
        if (con != null) {
          con.close();
        }
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Removes one user from the project: first the membership row, then that user's role_fun_group
   * rows for the project, matched through the username. Auto-commit is turned off on the session
   * connection so the two deletes commit together.
   */
  public boolean delete_users_proj(TxContext txContext) {
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Integer userId = Integer.parseInt(((UserContext) txContext).gethttpServletRequest()
        .getParameter("user_to_delete"));
    PreparedStatement ps = null;
    Session session = null;
    Transaction ts = null;

    try {
      session = HibernateSessionFactory.getSession();
      String sql = "delete from project_user_list_table where project_id = ? and user_id=?";
      Connection conn = session.connection();
      conn.setAutoCommit(false);
      ps = conn.prepareStatement(sql);
      ps.setInt(1, selectId);
      ps.setInt(2, userId);
      ps.execute();
      // This delete matches by username through a subquery on user_table, so it finds the user's
      // rows only while that user row exists.
      ps = conn.prepareStatement("delete from role_fun_group where project_id=? and username in (select username from user_table where id = ?)");
      ps.setInt(1, selectId);
      ps.setInt(2, userId);
      ps.execute();
      conn.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (ps != null) {
        try {
          ps.close();
        }
        catch (SQLException e) {
          log.error(e.getMessage());
        }
      }
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Removes every membership row of the project with one JDBC statement inside the transaction.
   * role_fun_group rows are not touched here.
   */
  public boolean delete_all_users_proj(TxContext txContext) {
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Session session = null;
    Transaction ts = null;

    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      ProjectUserListTable pul = new ProjectUserListTable();
      String sql = "delete from project_user_list_table  where project_id = " + selectId;
      session.connection().createStatement().executeUpdate(sql);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Handles form posts by dispatching on the oper field. It shows a result message with showError
   * and passes the page object a follow-up path whose func_code picks the screen to return to. It
   * always returns true, so a failure shows up only as a message. oper must be non-null because
   * equals is called on it, and an oper that matches no branch does nothing.
   */
  public boolean submit(TxContext txContext) {

    String oper = txContext.getField("oper").getValue();
    if (oper.equals("add")) {
      if (!add(txContext)) {
        txContext.showError("新增项目工程失败,可能产生的原因是已经含有该工程名或数据库操作失败!");
      }
      else {
        txContext.showError("新增工程项目成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008032");
    }
    else if (oper.equals("update")) {
      if (!update(txContext)) {
        txContext.showError("更新项目工程失败,可能产生的原因是数据库操作失败!");
      }
      else {
        txContext.showError("更新项目工程成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008031");
    }
    else if (oper.equals("delete")) {
      if (!projDelete(txContext)) {
        txContext.showError("删除项目工程失败,可能产生的原因是数据库操作失败!");
      }
      else {
        txContext.showError("删除项目工程成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008030");
    }
    else if (oper.equals("allDelete")) {
      if (deleteAllProjects(txContext)) {
        txContext.showError("删除所有项目成功");
      }
      else {
        txContext.showError("删除所有项目失败!");
      }
      // For allDelete, the screen code goes into the func_code field instead of into the path.
      txContext.getField("func_code").setValue("008030");
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit");
    }
    else if (oper.equals("addcustomfield")) {
      // The custom-field link is attempted only when an id was chosen; an empty choice skips it
      // without a message.
      if (null != txContext.getField("custom_field_table_id").getValue() &&
          txContext.getField("custom_field_table_id").getValue().length() > 0) {
        if (!add_customfield_proj(txContext)) {
          txContext.showError("add customfield to current project failed!");
        }

      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008035");
    }
    else if (oper.equals("deletecustomfield")) {
      if (!delete_customfield_proj(txContext)) {
        txContext.showError("删除自定义数据失败!");
      }
      else {
        txContext.showError("删除自定义数据成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008035");
    }
    else if (oper.equals("updatesequence")) {
      if (!update_customfield_sequence(txContext)) {
        txContext.showError("修改自定义数据的顺序失败!");
      }
      else {
        txContext.showError("修改自定义数据的顺序成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008035");
    }
    else if (oper.equals("adduser")) {
      if (!add_users_proj(txContext)) {
        txContext.showError("添加用户失败!");
      }
      else {
        txContext.showError("添加用户成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008034");
    }
    else if (oper.equals("deleteuser")) {
      if (!delete_users_proj(txContext)) {
        txContext.showError("删除用户失败!");
      }
      else {
        txContext.showError("删除用户成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008034");
    }
    else if (oper.equals("deletealluser")) {
      if (!delete_all_users_proj(txContext)) {
        txContext.showError("删除所有用户失败!");
      }
      else {
        txContext.showError("删除所有用户成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008034");
    }
    else if (oper.equals("updatac")) {
      // updatac adds the link without checking the id and sets no follow-up path.
      if (!add_customfield_proj(txContext)) {
        txContext.showError("add customfield failed!");
      }
    }
    else if (oper.equals("addcategory")) {
      if (!add_category_proj(txContext)) {
        txContext.showError("添加分类失败,已经含有该分类名!");
      }
      else {
        txContext.showError("添加分类成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008033");
    }
    else if (oper.equals("deletecategory")) {
      if (!delete_category_proj(txContext)) {
        // "used" is the marker the delete methods pass to showError when rows still reference the
        // entry.
        if ("used".equals(((UserContext) txContext).getErrorMsg())) {
          txContext.showError("删除分类失败！该分类已被使用！");
        }
        else {
          txContext.showError("删除分类失败!");
        }
      }
      else {
        txContext.showError("删除分类成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008033");
    }
    else if (oper.equals("addponderance")) {
      if (!add_Ponderance_proj(txContext)) {
        txContext.showError("添加特性失败,已经含有该特性名!");
      }
      else {
        txContext.showError("添加特性成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008033");
    }
    else if (oper.equals("deleteponderance")) {
      if (!delete_ponderance_proj(txContext)) {
        if ("used".equals(((UserContext) txContext).getErrorMsg())) {
          txContext.showError("删除特性失败！该特性已被使用！");
        }
        else {
          txContext.showError("删除特性失败!");
        }
      }
      else {
        txContext.showError("删除特性成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008033");
    }else if (oper.equals("importponderance")) {
      // Only success is reported here. On a clash, importPonderance has already called showError
      // with the list of clashing names.
      if (importPonderance(txContext)) {
        txContext.showError("导入特性成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008033");
    }
    else if (oper.equals("deleteRole")) {
      if (!deleteRole(txContext)) {
        if ("used".equals(((UserContext) txContext).getErrorMsg())) {
          txContext.showError("删除角色失败！该角色已被使用！");
        }
        else {
          txContext.showError("删除角色失败!");
        }
      }
      else {
        txContext.showError("删除角色成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008036");
    }
    else if (oper.equals("addRole")) {
      if (!addRole(txContext)) {
        txContext.showError("添加角色失败!");
      }
      else {
        txContext.showError("添加角色成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008036");
    }
    else if ("editReqLevel".equals(oper)) {
      if (!endit_Req_level(txContext)) {
        txContext.showError("保存需求有效性查询失败!");
      }
      else {
        txContext.showError("保存成功!");
      }
      txContext.getZZPage().if__3("/servlet/ZZMain?func=txinit&func_code=008033");
    }
    return true;
  }

  /**
   * Lists enabled users who are not yet in the project, leaving out users whose access_level is 7.
   * The subquery excludes everyone who has a membership row for the project.
   */
  public List queryUserNotInCurrentProject(TxContext txContext) {
    Integer projectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      SQLQuery sqlquery = session
          .createSQLQuery("select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (select pult.user_id from project_user_list_table pult where pult.project_id = :projectId)");
      sqlquery.addEntity("u", UserTable.class);
      sqlquery.setInteger("projectId", projectId);
      return sqlquery.list();
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return Collections.EMPTY_LIST;

  }

  /**
   * Lists enabled users who have a membership row in the project.
   */
  public List queryUserInCurrentProject(TxContext txContext) {
    Integer projectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      SQLQuery sqlquery = session
          .createSQLQuery("select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = :projectId  and u.enabled = 1");
      sqlquery.addEntity("u", UserTable.class);
      sqlquery.setInteger("projectId", projectId);
      return sqlquery.list();
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return Collections.EMPTY_LIST;

  }

  /**
   * Lists the custom fields not yet linked to the project.
   */
  public List queryCustomFieldNotInCurrentProject(TxContext txContext) {
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      SQLQuery sqlquery = session
          .createSQLQuery("select {cft.*} from custom_field_table cft where cft.id not in (select cfpt.field_id from custom_field_project_table cfpt where cfpt.project_id = :projectId)");
      sqlquery.addEntity("cft", CustomFieldTable.class);
      sqlquery.setInteger("projectId", selectId);
      return sqlquery.list();
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Returns the linked custom fields together with their link rows. With two addEntity calls, each
   * list element is an Object[] holding a CustomFieldTable and its CustomFieldProjectTable.
   */
  public List queryCustomFieldInCurrentProject(TxContext txContext) {
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      SQLQuery sqlquery = session
          .createSQLQuery("select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  where cfpt.project_id = :projectId");
      sqlquery.addEntity("cft", CustomFieldTable.class);
      sqlquery.addEntity("cfpt", CustomFieldProjectTable.class);
      sqlquery.setInteger("projectId", selectId);
      return sqlquery.list();
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * Adds a platform profile to the project whose id is stored as a String in the HTTP session
   * attribute currentProjectId. The duplicate check matches platform, os and os build without
   * filtering on project, so the combination must be new across every project's profiles. A match
   * rolls back and returns false.
   */
  public synchronized boolean profadd(TxContext txContext) {
    Session session = null;
    Transaction ts = null;

    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      ProjectProfileTable ppt = new ProjectProfileTable();
      // A missing attribute makes parseInt throw NumberFormatException, which rolls back and
      // returns false.
      ppt.setProjectId(Integer.parseInt((String) (((UserContext) txContext).gethttpServletRequest()
          .getSession().getAttribute("currentProjectId"))));
      ppt.setOsBuild(txContext.getField("user_profile_table_os_build").getValue());
      ppt.setPlatform(txContext.getField("user_profile_table_platform").getValue());
      ppt.setOs(txContext.getField("user_profile_table_os").getValue());
      ppt.setDescription(txContext.getField("user_profile_table_description").getValue());
      String query = "from ProjectProfileTable ppt where ppt.platform=? and ppt.os=? and ppt.osBuild=?";
      Query query2 = session.createQuery(query);
      query2.setString(0, txContext.getField("user_profile_table_platform").getValue());
      query2.setString(1, txContext.getField("user_profile_table_os").getValue());
      query2.setString(2, txContext.getField("user_profile_table_os_build").getValue());
      if (query2.list().size() > 0) {
        ts.rollback();
        return false;
      }
      session.save(ppt);
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;

  }

  /**
   * Deletes one profile, by the id in user_profile_table_id, with an HQL bulk delete. An id that
   * matches nothing deletes nothing and still returns true.
   */
  public boolean delete_profile_proj(TxContext txContext) {
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();
      ProjectProfileTable ppt = new ProjectProfileTable();
      String query = "delete from ProjectProfileTable ppt where ppt.id=?";
      Query query2 = session.createQuery(query);
      query2.setInteger(0, Integer.parseInt(txContext.getField("user_profile_table_id")
          .getValue()));
      query2.executeUpdate();
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;
  }

  /**
   * Deletes every profile of the project with one HQL bulk delete.
   */
  public boolean delete_all_profile_proj(TxContext txContext) {
    Integer selectId = Integer.parseInt(txContext.getField("project_table_id").getValue());
    Session session = null;
    Transaction ts = null;
    try {
      session = HibernateSessionFactory.getSession();
      ts = session.beginTransaction();

      String query = "delete from ProjectProfileTable ppt where ppt.projectId =?";
      Query query2 = session.createQuery(query);
      query2.setInteger(0, selectId);
      query2.executeUpdate();
      ts.commit();
    }
    catch (Exception e) {
      if (ts != null) {
        ts.rollback();
      }
      log.error(e.getMessage());
      return false;
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return true;

  }

  /**
   * Maps an id in the project table to the name of its linked project_table row through
   * jbts_Project_Id. No match, or an error, returns an empty string.
   */
  public String queryByProjectId(String _id) {
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      String sql = "SELECT p.name FROM project_table p,project a where a.id=?"
          + " and p.id=a.jbts_Project_Id";
      SQLQuery sqlquery = session.createSQLQuery(sql);
      sqlquery.setString(0, _id);
      List lsts = sqlquery.list();
      if (lsts != null && lsts.size() > 0) {
        return (String) lsts.get(0);
      }
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return "";
  }

  /**
   * Uses the same join as queryByProjectId but returns the linked id: the id when found, -1 when
   * no row matches, and 0 when the query throws.
   */
  public int queryByProject(String _id) {
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      String sql = "SELECT p.id FROM project_table p,project a where a.id=?"
          + " and p.id=a.jbts_Project_Id";
      SQLQuery sqlquery = session.createSQLQuery(sql);
      sqlquery.setString(0, _id);
      List lsts = sqlquery.list();
      if (lsts != null && lsts.size() > 0) {
        return (Integer) lsts.get(0);
      }
      // no matching project
      return -1;
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
    return 0;
  }

  /**
   * TxHandler hook; it does nothing and returns false.
   */
  public boolean afterTx(TxContext txContext) throws Exception {
    return false;
  }

  /**
   * Returns null; no transaction code is set for this handler.
   */
  public String getTxCode() {
    return null;

  }

  /**
   * TxHandler hook; it does nothing and returns false.
   */
  public boolean localBL(TxContext txContext) throws Exception {

    return false;
  }

  /**
   * Blanks the seven project display fields, so a later fill starts from empty values.
   */
  public void refresh(TxContext txContext) {
    txContext.getField("project_table_name").setValue("");
    txContext.getField("project_table_status").setValue("");
    txContext.getField("project_table_enabled").setValue("");
    txContext.getField("project_table_view_state").setValue("");
    txContext.getField("project_table_access_min").setValue("");
    txContext.getField("project_table_file_path").setValue("");
    txContext.getField("project_table_description").setValue("");
  }

  /**
   * Clears the display fields, then fills them from the project in project_table_id, converting
   * numeric columns with String.valueOf. If no row matches, pt is null and the first getter
   * throws. The exception is logged and the fields stay blank.
   */
  public void queryOne(TxContext txContext) {
    refresh(txContext);
    Session session = null;
    try {
      session = HibernateSessionFactory.getSession();
      ProjectTable pt = new ProjectTable();

      String projId = txContext.getField("project_table_id").getValue();
      if (projId != null && !projId.equals("")) {
        pt = (ProjectTable) session.get(ProjectTable.class, Integer.valueOf(txContext
            .getField("project_table_id").getValue()));
        txContext.getField("project_table_name").setValue(pt.getName());
        txContext.getField("project_table_status").setValue(String.valueOf(pt.getStatus()));
        txContext.getField("project_table_enabled").setValue(String.valueOf(pt.getEnabled()));
        txContext.getField("project_table_view_state")
            .setValue(String.valueOf(pt.getViewState()));
        txContext.getField("project_table_access_min")
            .setValue(String.valueOf(pt.getAccessMin()));
        txContext.getField("project_table_description").setValue(pt.getDescription());
      }
    }
    catch (Exception e) {
      log.error(e.getMessage());
    }
    finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * Prepares a screen by its func_code: only 008031 loads a project into the fields, while 008030
   * and 008032 need no setup. It always returns true, and a null func_code throws
   * NullPointerException.
   */
  public boolean setDef(TxContext txContext) throws Exception {
    String _def = txContext.getField("func_code").getValue();
    if (_def.equals("008030")) {
    }
    else if (_def.equals("008031")) {
      queryOne(txContext);
    }
    else if (_def.equals("008032")) { 
    }
    return true;
  }
}
