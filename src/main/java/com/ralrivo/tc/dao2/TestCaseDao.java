/*
 * Reads and writes test sets, test cases, their dependency rows and their I/O rows in relational
 * tables. The top-level table named by tableName holds grouped names, and each node's set name
 * picks a detail table plus its "_dep" and "_io" companions. Methods taking a Connection do the
 * SQL. The methods without one get a connection from session, call a worker, commit or roll back
 * where they turned autocommit off, and close the connection. Every I/O rebuild goes through
 * copyIoEntries, which deletes matching type-4 rows with deleteIoByName before it inserts fresh
 * ones.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.AbstractCaseDao;
import com.ralrivo.tc.dao.TestPlanDao2;
import com.ralrivo.tc.model.MenuNode;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.norvono.webteller.appbean.IdGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

public class TestCaseDao
  extends AbstractCaseDao  implements TestPlanDao2
{
  
  
  public TestCaseDao()
  {
    // Every query built from tableName reads and writes this table. findTestCaseByPath and
    // findRequirement name allset directly instead.
    this.tableName = "allset";
  }
  
  
  /** 以预编译语句执行SQL，参数按字符串绑定
   * @param conn
   * @param sql
   * @param params
   * @return
   * @throws SQLException
   */
  private static boolean executeSql(Connection conn, String sql, Object... params) throws SQLException {
    // The statement is closed in finally even when binding or execution throws. The returned flag
    // is JDBC's execute result, which is true only when the first result is a ResultSet, so it is
    // false for insert, update and delete.
    PreparedStatement sth = conn.prepareStatement(sql);
    try {
      bindAll(sth, params);
      return sth.execute();
    } finally {
      sth.close();
    }
  }
  
  /** 按顺序以字符串绑定参数
   * @param sth
   * @param params
   * @throws SQLException
   */
  private static void bindAll(PreparedStatement sth, Object... params) throws SQLException {
    for (int i = 0; i < params.length; i++) {
      // JDBC indexes are 1-based, so params[0] goes to placeholder 1. String.valueOf turns an int
      // option of 3 into "3" for the database to convert, and it turns a null argument into the
      // four-letter text "null" rather than SQL NULL.
      sth.setString(i + 1, String.valueOf(params[i]));
    }
  }
  
  
  /** 添加用例组或用例
   * @param cname 用例名称
   * @param lineId set_name或component_name
   * @param testCase （添加时为null）
   * @param conn
   * @return
   */
  public TestCaseNode addTestCase(final String cname,
                                  String lineId,
                                  final TestCaseNode testCase,
                                  final Connection conn,
                                  final String project_id){
    PreparedStatement sth = null;
    ResultSet trs = null;
    String sql = "";

    
    // A null name returns null before any statement is prepared.
    if (cname == null) return null;
    
    TestCaseNode retrieved = null;
    if (testCase != null) {
      TestCaseNode ms = testCase;
      // A reused node loses its old children here, so the rows loaded below replace them instead
      // of adding to them.
      ms.removeAllChildren();
      retrieved = ms;
    } else {
      retrieved = new TestCaseNode();
    }
    // Any set name other than plan_set, compared case-insensitively and including null, becomes
    // allset_set. This keeps the concatenated table name at 108 and 131 to one of those two
    // tables.
    if (!"plan_set".equalsIgnoreCase(retrieved.getSetName())) {
		retrieved.setSetName("allset_set");
	}
    
    
    retrieved.setName(cname);
    retrieved.setKey(lineId);
    retrieved.setSetName(retrieved.getSetName());
    // Type 1 marks the node as a set, the same code the loader uses for child sets at case 1
    // below.
    retrieved.setType(1);
    
    
    
    try {
      
      // The lookup runs only when the node is not flagged and lineId is blank. For example, lineId
      // "" with cname "Login" makes the TABLE_NAME of the matching set row the new lineId.
      if (retrieved.isFlag() || (lineId != null && !lineId.trim().equals(""))){
    	  ;
      }else {
    	    //look up the table name of the set
            sql = "SELECT TABLE_NAME FROM "+(retrieved.getSetName())+" WHERE NAME=? and project_id=?";  
            System.out.println("sql:"+sql);
            sth = conn.prepareStatement(sql);
            bindAll(sth, cname, project_id);
            trs = sth.executeQuery();
            // If no row matches, lineId stays blank and the check at 121 returns null.
            if (trs!=null && trs.next()){
              lineId = trs.getString(1);
              
              retrieved.setValue(lineId);
              trs.close();
            }
            // The statement is closed here because sth is reassigned below, and finally only
            // closes the last statement and result set.
            sth.close();
      }
      // A blank lineId, given or left after the lookup, returns null with no children loaded.
      if (lineId == null || lineId.trim().equals("")) {
			return null;
		}

      retrieved.setValue(lineId);
        
      //pick the components in this table
      

        retrieved.removeAllChildren();
        // Sorting by case_type and then case_name puts cases (0) ahead of child sets (1), each
        // group in name order.
        sql = "SELECT project_id,case_name,case_clazz,case_type,case_role," +
            "wl_action,wl_case,description,table_name,set_Name,version FROM "+
            (retrieved.getSetName())+
            " where project_id=? and set_name=? order by case_type,case_name" ;
        System.out.println("sql:"+sql);
        sth = conn.prepareStatement(sql);
        // Filters on lineId, which is the table name found by the lookup when lineId was blank.
        bindAll(sth, project_id, lineId);
        trs = sth.executeQuery();
        TestCaseNode csr;
        while (trs!=null && trs.next()) {
          // Rows whose case_type is neither 0 nor 1 fall through the switch and are skipped.
          switch (trs.getInt("case_type")) {
            case 0: //a case
              csr = new TestCaseNode(retrieved,
              		trs.getString("case_name"),//component name
              		trs.getString("case_clazz"),
              		trs.getString("case_role"),null
                  );
              csr.setOption(trs.getInt("wl_action"));
              csr.setTagText(trs.getString("wl_case"));
              
              csr.setType(0);
              csr.setOwner(trs.getString("version"));
              csr.setSummary(trs.getString("description"));   
              csr.setValue(trs.getString("table_name"));   
              csr.setKey(trs.getString("set_name"));
              // Child cases point at allcase_set and child sets at allset_set. The methods that
              // later read getSetName, such as moveTestCase and copyIoEntries, therefore address
              // the matching table.
              csr.setSetName("allcase_set");
              retrieved.addChild(csr);
              break;
            case 1: //a set
              csr = new TestCaseNode(retrieved,
                  trs.getString("case_name"),//childset name
                  trs.getString("case_clazz"),
                  trs.getString("case_role"),null
                  );
              csr.setType(1);
              csr.setOption(trs.getInt("wl_action"));
              csr.setTagText(trs.getString("wl_case"));
              csr.setValue(trs.getString("table_name")); 
              csr.setOwner(trs.getString("version"));
              csr.setSummary(trs.getString("description"));
              csr.setKey(trs.getString("set_name"));
              csr.setSetName("allset_set");
              retrieved.addChild(csr);
                  
              break;
          }
        }
      
      
    } catch (SQLException ex1) {
      ex1.printStackTrace();
      // On an SQL error a modal Swing dialog is shown, and the node is still returned with
      // whatever children were added before the failure.
      JOptionPane.showConfirmDialog(null,
      		"Query Failed\n\n"+ex1.getLocalizedMessage(),
          "Error",JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
    }//end of try{}catch(){}
    finally {
      try {
        // If the failure came before a statement or result set existed, the NullPointerException
        // from close is swallowed here.
        trs.close();
      } catch (Exception ign){}
      try {
        sth.close();
      } catch (Exception ign){}
    }//end of try{}finally{}
    
    
    
    
    return retrieved;

  }
  
 
  
  /** 取testCase集合
   * @param conn
   * @return 将用例集与用例以一一对应的Map返回
   */
  @Override
  public Map getTestCaseMap(Connection conn, String project_id) {
	  // An empty filter makes getTestPlanEnvironments skip its LIKE clause, so every row of the
	  // project is loaded.
	  return getTestPlanEnvironments(conn,"",project_id);
  }
  
  /** 获取测试Map
   * @param filter
   * @param conn
   * @return
   */
  @Override
  public Map getTestPlanEnvironments(Connection conn,
      String filter,String project_id) {
    
    PreparedStatement sth = null;
    ResultSet trs = null;
    StringBuffer sql = new StringBuffer();
    MenuNode menu = null;
    Map cases = new LinkedHashMap();
    
    
    try {
      // Columns by index: 1 project_id, 2 group_name, 3 name, 4 table_name, 5 description. The
      // loop below reads them by these positions.
      sql.append("select project_id,group_name,name,table_name,description,version from "+tableName+" where project_id=?");
      // A non-empty filter is bound twice at 239-240 as "%filter%", so "pay" matches a group or a
      // name containing "pay".
      if (!"".equals(filter)) {
        sql.append(" and (group_name like ? or name like ?)");
      }
      sql.append(" order by group_name,name");
      sth =conn.prepareStatement(sql.toString());
      sth.setString(1,String.valueOf(project_id));
      if (!"".equals(filter)) {
      sth.setString(2,"%"+filter+"%");
          sth.setString(3,"%"+filter+"%");
      }
      System.out.println("sql:"+sql.toString());
      trs = sth.executeQuery();
      int idx = 0;
      String backName="";
      Vector v = new Vector(); //空数组
      while (trs.next()) {
    	  // Rows arrive sorted by group_name, so a new MenuNode key starts whenever the group text
    	  // changes, compared case-insensitively. Rows (A,x), (A,y), (B,z) give two keys holding
    	  // [x,y] and [z], kept in that order by the LinkedHashMap. The menu link is the
    	  // description of the group's first row.
    	  if ("".equals(backName) ||!backName.equalsIgnoreCase(trs.getString(2))) {
	            menu = new MenuNode();
	            menu.setBranchText(trs.getString(2));
	            menu.setLink(trs.getString(5));//description
	            v = new Vector();
	            cases.put(menu, v);
	            backName = trs.getString(2);//group_name
	          }

		// A row with a null or empty name only creates the group heading, so a group can map to an
		// empty Vector.
		if (trs.getString(3) == null || "".equals(trs.getString(3))) {
			continue;
		}else {
			TestCaseNode testCase = new TestCaseNode(trs.getString(2),trs.getString(3)
					,trs.getString(4));//[group_name,name,table_name]
			testCase.setSummary(trs.getString(5));
			// The project_id column is read as an int into the node's index value.
			testCase.setIndexValue(trs.getInt(1));//project_id
			testCase.setType(0);
			v.add(testCase);
			
		}
        


      }//end while

    }//end try{}

    catch (SQLException ex1) {
      ex1.printStackTrace();
    } finally {
      try {
        trs.close();
      } catch (Exception ex) {}
      try {
        sth.close();
      } catch (Exception ex) {}

    }

    return cases;
  }
	public TestCaseNode findTestCase(Connection conn,String name, String project_id){
		PreparedStatement sth = null;
		ResultSet trs = null;
		String sql="";
		TestCaseNode tc=null;
		try {
			// Matches rows whose group_name equals the given name and whose table_name is NULL.
			// The loop keeps only the last row returned, and no match leaves the result null.
			sql="select group_name,name,table_name,description,version from "+tableName+" where project_id=?" +"  and " +
					"group_name=? and table_name is null";	
	        System.out.println("sql:"+sql);
	        sth = conn.prepareStatement(sql);
	        bindAll(sth, project_id, name);
	        trs = sth.executeQuery();
	        while (trs.next()) {
	            
		        String name_1 = trs.getString(2);
		        TestCaseNode t = new TestCaseNode(trs.getString(1),name_1,trs.getString(3));
		        t.setSummary(trs.getString(4));
		        t.setKey(trs.getString(3));
		        t.setOwner(trs.getString(5));
		        tc=t;
			}
		          
		      
		    
		  
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
		      try {
		        trs.close();
		      } catch (Exception ex) {}
		      try {
		        sth.close();
		      } catch (Exception ex) {}
		    }	
		return tc;
}
	public TestCaseNode findTestCaseByPath(Connection conn,String path,String name, String project_id){
		PreparedStatement sth = null;
		ResultSet trs = null;
		String sql="";
		TestCaseNode tc=null;
		try {
			// Joins a top-level allset row to its allset_set rows through table_name = set_name.
			// The returned node carries the set name as key and the detail row's table_name as
			// value. The last joined row wins, and no match returns null.
			sql=" select b.set_name,b.table_name from allset a " +
					"inner join allset_set b on a.table_name = b.set_name " +
					" where a.table_name = ? and a.name = ? " +
					" and a.project_id=?";	
	        System.out.println("sql:"+sql);
	        sth = conn.prepareStatement(sql);
	        bindAll(sth, path, name, project_id);
	        trs = sth.executeQuery();
	        while (trs.next()) {
	         tc = new TestCaseNode();
	         tc.setKey(trs.getString(1));
	         tc.setValue(trs.getString(2));  
			}
		          
		      
		    
		  
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
		      try {
		        trs.close();
		      } catch (Exception ex) {}
		      try {
		        sth.close();
		      } catch (Exception ex) {}
		    }	
		return tc;
	}
  
  /** 插入测试计划名称
   * @param planName
   * @param connection
   * @return 
   * @throws Exception
   */
  @Override
  public boolean testPlanExists(String planName,Connection connection,String project_id) throws Exception {
    PreparedStatement sth = null;
    ResultSet trs = null;
    String sql = "";
    boolean planFound = true;
    try {
        // The positional insert assumes seven columns in table order: project id and plan name are
        // bound first, then a literal '' and four NULLs. The method returns true whenever the
        // insert does not throw, and exceptions propagate after the statement is closed.
        sql = "insert into "+tableName+" values (?,?,'',NULL,NULL,NULL,NULL)";          
        System.out.println("sql:"+sql);
        sth = connection.prepareStatement(sql);
        bindAll(sth, project_id, planName);
        sth.execute();
    }finally {
    	try{sth.close();}catch(Exception e){}
    }
    
    return planFound;
  }
  
  
  /** 添加测试计划
   * @param planName  用例名称
   * @param description 用例描述
   * @param version
   * @param conn
   * @throws Exception
   */
  @Override
  public void updateTestPlan(String planName,String description, String version,
		  Connection conn,String project_id) throws Exception {
    PreparedStatement sth = null;
    String sql = "";
    ResultSet rs = null;
    int result=1;
    try {
      IdGenerator.generateId();
      // Four bound values (project id, name, description, version) fill the first columns and
      // three NULLs the rest, again relying on column order.
      sql = "insert into "+tableName+" values (?,?,?,?,NULL,NULL,NULL)";         
      System.out.println("sql:"+sql);
      sth = conn.prepareStatement(sql);
      bindAll(sth, project_id, planName, description, version);
      sth.execute();
    } finally {
    	try{sth.close();}catch(Exception e){e.printStackTrace();}
    }
  }
  
  
  /**查询名称不在列表中的用例
   * @param planNames
   * @param conn
   * @return
   */
  @Override
  public Vector filterTestCases(Vector planNames, Connection conn, String project_id) {
    PreparedStatement sth = null;
    ResultSet trs = null;
    String sql = "";
    TestCaseNode cm = null;
    Vector v = new Vector();
    try {
      // Rows named '0' are always excluded, whatever list is passed.
      sql = "select group_name,name,table_name,description from "+tableName+" where project_id=?" +" and name<>'0'";
      String names = "";
      Vector params = new Vector();
      // Builds one placeholder per excluded name, so ["a","b"] gives " and name not in (?,?)". A
      // null or empty list adds no clause.
      if (planNames!=null && planNames.size()>0) {
        names = " and name not in (";
        Iterator iter = planNames.iterator();
        String name = null;
        int ix = 0;
        while (iter.hasNext()) {
          name = (String)iter.next();
          params.add(name);
          if (ix!=0) {
            names = names + ",?";
          } else {
            names = names + "?";
            ix = 1;
          }
        }
        names = names +")";
      }
      sql = sql + names + " order by group_name,name";
      System.out.println("sql:"+sql);
      sth = conn.prepareStatement(sql);
      int idx = 1;
      // The project id binds first and the excluded names follow in iteration order, matching the
      // placeholder order built above.
      sth.setString(idx++, String.valueOf(project_id));
      for (Iterator iter = params.iterator(); iter.hasNext();) {
        sth.setString(idx++, String.valueOf(iter.next()));
      }
      trs = sth.executeQuery();
      int ix = 0;
      while (trs.next()) {
        // Result nodes are typed 1 and keyed by their table_name.
        cm = new TestCaseNode(trs.getString(1),trs.getString(2),trs.getString(3));
        cm.setType(1);
        cm.setSummary(trs.getString(4));
        cm.setKey(trs.getString(3));
        v.add(cm);
      }
    } catch (SQLException ex1) {
      ex1.printStackTrace();
    }finally {
      try {
        trs.close();
      } catch (Exception ign) {}
      try {
        sth.close();
      } catch (Exception ign) {}
    }
    return v;
  }
  
  /** 按名称过滤查询名称不在列表中的用例
   * @param planNames
   * @param filter
   * @param conn
   * @return
   */
  @Override
  public Vector filterTestPlans(Vector planNames, String filter, Connection conn, String project_id) {
    PreparedStatement sth = null;
    ResultSet trs = null;
    StringBuffer sql = new StringBuffer();
    Vector v = new Vector();
    try {
      // Null and empty names are excluded in addition to the optional filter and name list.
      sql.append("select group_name,name,table_name,description from "+tableName+" where project_id=?" +" and name<> '' and name is not null ");
      if (!"".equals(filter)) {
        sql.append(" and name like ?");
      }
      String names = "";
      Vector params = new Vector();
      if (planNames!=null && planNames.size()>0) {
        names = " and name not in (";
        Iterator iter = planNames.iterator();
        String name = null;
        int ix = 0;
        while (iter.hasNext()) {
          name = (String)iter.next();
          params.add(name);
          if (ix!=0) {
            names = names + ",?";
          } else {
            names = names + "?";
            ix = 1;
          }
        }
        names = names +")";
      }
      // The name clause is appended twice, so two excluded names plus a filter need 1 + 1 + 4 = 6
      // parameters, which the doubled loop below supplies.
      sql.append(names).append(names + " order by group_name,name");
      sth = conn.prepareStatement(sql.toString());
      int idx = 1;
      sth.setString(idx++, String.valueOf(project_id));
      if (!"".equals(filter)) {
        // Adding the char '%' to the filter string yields text, so "pay" binds as "%pay%".
        sth.setString(idx++, '%'+filter+'%');
      }
      // the name list appears twice in the statement
      for (int rep = 0; rep < 2; rep++) {
        for (Iterator iter = params.iterator(); iter.hasNext();) {
          sth.setString(idx++, String.valueOf(iter.next()));
        }
      }
      System.out.println("sql:"+sql.toString());
      trs = sth.executeQuery();
      while (trs.next()) {
        TestCaseNode cm = new TestCaseNode(trs.getString(1),trs.getString(2),trs.getString(3));
        cm.setType(1);
        cm.setSummary(trs.getString(4));
        cm.setKey(trs.getString(3));
        v.add(cm);
      }
    } catch (SQLException ex1) {
      ex1.printStackTrace();
    }finally {
      try {
        sth.close();
      } catch (Exception ign) {}
      try {
        trs.close();
      } catch (Exception ign) {}
    }
    return v;
  }
  
  /** 过滤用例
   * @param names
   * @param project_id
   * @return
   */
  @Override
  public Vector filterTestCases(Vector names,String project_id){

    Vector v = new Vector();
    Connection conn = null;

    try {
      // If session.connection() throws, conn stays null and the NullPointerException from close is
      // swallowed, so the original exception propagates.
      conn = session.connection();
      v = filterTestCases(names,conn,project_id);
    }finally {
      try {
        conn.close();
      } catch (Exception ign) {
      }
    }

    return v;
  }

	 public void moveTestCase(TestCaseNode moving, TestCaseNode target,
	 		Connection conn,
			 		String project_id) throws Exception{
	   // The insert table and its "_dep" companion come from the moving node's set name, not the
	   // target's.
	   String table_name = moving.getSetName();
	   String depends = moving.getSetName()+"_dep";
	   PreparedStatement pstmt = null;
	   String sql = "";
	   ResultSet rs = null;
	   
	   // The target's set name is set from its type before copyIoEntries reads it: 0 gives
	   // allcase_set, 1 gives allset_set, and other types keep their current value.
	   switch (target.getType()){
	   case 0:
		   target.setSetName("allcase_set");break;
	   case 1:
		   target.setSetName("allset_set");break;
	   default: 
		   break;
	   }
	   try {//事务处理
		   // Thirteen values copy the target's fields, with the moving node's key as the last
		   // column, so the new row is filed under the moving node's set. Order is: insert the
		   // row, replace dependencies, then rebuild I/O entries.
		   sql = "insert into "+table_name+" values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		   pstmt = conn.prepareStatement(sql);
		   pstmt.setString(1, project_id);
		   pstmt.setString(2, target.getName());
		   pstmt.setString(3, target.getClazz());
		   pstmt.setInt(4, target.getType());
		   pstmt.setString(5, target.getRole());
		   pstmt.setString(6, target.getDataName());
		   pstmt.setString(7,target.getValue());
		   pstmt.setInt(8, target.getOption());
		   pstmt.setString(9, target.getTagText());
		   pstmt.setString(10,target.getOwner());
		   pstmt.setString(11,target.getDescription());
		   pstmt.setInt(12, target.getState());
		   pstmt.setString(13, moving.getKey());
		   
		   System.out.println("sql:"+sql);
		   pstmt.execute();
		   
		   List dependenceItems = target.getItems();
		   // Existing dependency rows for this project, set key and case name are deleted first,
		   // so repeated calls leave one row per current item instead of duplicates.
		   sql = "delete from "+ depends + " where project_id=?" +" and set_name=?"+
		   " and case_name = ?" ;
		   System.out.println("sql:"+sql);
		   executeSql(conn, sql, project_id, moving.getKey(), target.getName());
		   
		   
		   for (Iterator iter = dependenceItems.iterator(); iter.hasNext();){
			   TestNode t = (TestNode)iter.next();
			   // Each dependency row is project, case name, depended-on name, a literal 0 and the
			   // set key. These are the columns linkTestCase later updates as case_name, depend
			   // and set_name.
			   sql = "insert into "+ depends +" values(?,?,?,0,?)";
			   System.out.println("sql:"+sql);
			   executeSql(conn, sql, project_id, target.getName(), t.getName(), moving.getKey());
		   }
		  
		   // Runs last, so the I/O rows of the moving node's table are rebuilt from the target
		   // only after its row and dependencies are written.
		   copyIoEntries(conn,moving,target,project_id);
		   
	   }catch (Exception e){
		   e.printStackTrace();
		   try {
			// Rollback undoes the earlier statements only when the caller turned autocommit off,
			// as removeTestCase does. The exception is then rethrown.
			conn.rollback();
		} catch (Exception ign) {
		}
		   throw e;
	   }finally {
		   try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception ign) {
		}
		   try {
			pstmt.close();
		} catch (Exception ign) {
		}
	   }
	   
	 }

	/** column 为空时插入用例，否则只更新 column 指定的字段 */
	public boolean copyTestCase(TestCaseNode oldNode,TestCaseNode newNode, String column, Connection conn,String projectId)throws Exception{
	    // Autocommit is switched off below but never committed here, so the caller must commit, as
	    // canRemoveTestCase does.
	    String dependTableName = oldNode.getSetName()+"_dep";
	    String tableName = oldNode.getSetName();
	    String sql = "";
	    boolean result = true;
	    try {
	    	conn.setAutoCommit(false);
	    	if (column == null||column.trim().equals("")){
	    		// Twelve placeholders plus a literal 0 for the twelfth column. The last column
	    		// takes the old node's key as set name, unlike moveTestCase, which binds the
	    		// state.
	    		sql = "insert into "+tableName+" values (?,?,?,?,?,?,?,?,?,?,?,0,?)";          
	           System.out.println("sql:"+sql);
			executeSql(conn, sql, projectId, newNode.getName(), newNode.getClazz(),
				newNode.getType(), newNode.getRole(), newNode.getDataName(), newNode.getValue(),
				newNode.getOption(), newNode.getTagText(), newNode.getOwner(), newNode.getDescription(),
				oldNode.getKey());
			
			List dependenceItems = newNode.getItems();
			
			sql = "delete from "+ dependTableName + " where project_id=?" +" and set_name=?"+
			" and case_name = ?" ;
	        System.out.println("sql:"+sql);
			executeSql(conn, sql, projectId, oldNode.getKey(), newNode.getName());
			
			
			for (Iterator iter = dependenceItems.iterator(); iter.hasNext();){
				TestNode t = (TestNode)iter.next();
				sql = "insert into "+ dependTableName +" values(?,?,?,0,?)";
	            System.out.println("sql:"+sql);
				executeSql(conn, sql, projectId, newNode.getName(), t.getName(), oldNode.getKey());
			}
			
			return result;
	    	}else{
	    	
	     // column is matched case-insensitively. "Depends" rewrites dependency rows, and each
	     // other branch updates one column of the row matched by the new node's name and the old
	     // node's key. An unrecognised column runs no SQL and returns true.
	     if (column.equalsIgnoreCase("Depends")){
	      List dependenceItems = newNode.getItems();
	      
	      sql = "delete from "+ dependTableName + " where project_id=?" +" and set_name=?"+
	      " and case_name = ?" ;
	        System.out.println("sql:"+sql);
	      executeSql(conn, sql, projectId, oldNode.getKey(), newNode.getName());
	      
	      
	      for (Iterator iter = dependenceItems.iterator(); iter.hasNext();){
	        TestNode t = (TestNode)iter.next();
	        sql = "insert into "+ dependTableName +" values(?,?,?,0,?)";
	            System.out.println("sql:"+sql);
	        executeSql(conn, sql, projectId, newNode.getName(), t.getName(), oldNode.getKey());
	      }
	      
	      return result;
	    }else if(column.equalsIgnoreCase("Role")) {

			sql = "update "+ tableName +" set case_role = ? where project_id=?" +" and "+
			"case_name = ?"+" and set_name=?";
            System.out.println("sql:"+sql);
			executeSql(conn, sql, newNode.getRole(), projectId, newNode.getName(), oldNode.getKey());
	        
	    } else if(column.equalsIgnoreCase("Clazz")){

	    	sql = "update "+ tableName +" set case_clazz = ? where project_id=?" +" and "+
			"case_name = ?"+" and set_name=?";
            System.out.println("sql:"+sql);
			executeSql(conn, sql, newNode.getClazz(), projectId, newNode.getName(), oldNode.getKey());


	    } else if(column.equalsIgnoreCase("ProtoType")){

	    	// "ProtoType" writes the same case_clazz column from getClazz as the "Clazz" branch.
	    	sql = "update "+ tableName +" set case_clazz = ? where project_id=?" +" and "+
			" case_name = ?"+" and set_name=?";
            System.out.println("sql:"+sql);
			executeSql(conn, sql, newNode.getClazz(), projectId, newNode.getName(), oldNode.getKey());

	    	
	    } else if(column.equalsIgnoreCase("WlAction")){
	   
	    	sql = "update "+ tableName +" set wl_Action = ? where project_id=?" +" and "+
			" case_name = ?"+" and set_name=?";
            System.out.println("sql:"+sql);
			executeSql(conn, sql, newNode.getOption(), projectId, newNode.getName(), oldNode.getKey());

	    	
	    } else if(column.equalsIgnoreCase("WlCases")){

	    	sql = "update "+ tableName +" set wl_case = ? where project_id=?" +" and "+
			"case_name = ?"+" and set_name=?";
            System.out.println("sql:"+sql);
			executeSql(conn, sql, newNode.getTagText(), projectId, newNode.getName(), oldNode.getKey());

	    	
	    } else if(column.equalsIgnoreCase("Description")){
		
	    	sql = "update "+ tableName +" set description = ? where project_id=?" +" and "+
			"case_name = ?"+" and set_name=?";
            System.out.println("sql:"+sql);
			executeSql(conn, sql, newNode.getDescription(), projectId, newNode.getName(), oldNode.getKey());

	    	
	    } else if(column.equalsIgnoreCase("DataName")){

	    	// Renames the row to getDataName. The dependency and I/O tables are not touched here,
	    	// unlike the rename in linkTestCase.
	    	sql = "update "+ tableName +" set case_name = ? where project_id=?" +" and "+
			"case_name = ?"+" and set_name=?";
            System.out.println("sql:"+sql);
			executeSql(conn, sql, newNode.getDataName(), projectId, newNode.getName(), oldNode.getKey());
	    }
	    }
	    } catch (Exception ex){
	    	ex.printStackTrace();
	    	result = false;
	    	try {
				conn.rollback();
			} catch (Exception ign) {
			}
	    	throw ex;
	    }
	    return result;
	}
	
	public boolean linkTestCase(TestCaseNode comp, TestCaseNode oldNode,
		TestCaseNode newNode,Connection conn,String projectId)throws Exception {
	    
	    // Only oldNode and newNode are checked. A null comp fails at the next line with a
	    // NullPointerException before any SQL runs.
	    if (oldNode == null || newNode == null){
	      throw new Exception("New Component and oldComponent can not be null");
	    }
	    
	    String table_name =  comp.getSetName();
	    String depend_table_name = (comp.getSetName())+"_dep";
	    String io_table_name = (comp.getSetName())+"_io";
	    String sql = "";
	    boolean result= true;
	    ResultSet rs = null;
	    System.out.println("updateComponentInCase begin");
	   
	    try {
	    	conn.setAutoCommit(false);
			// The rename must run first: every later statement finds the row by newNode's name.
			// The cascade renames the main row, the dep rows' case_name, other rows' depend
			// references and the I/O names.
			if (!(oldNode.getName().equals(newNode.getName()))){
				sql = "update "+ table_name +" set " +
				"case_name = ? where project_id=?" +" and "+
				"case_name = ? and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getName(), projectId, oldNode.getName(), comp.getKey());
								
				sql = "update "+ depend_table_name+ " set " +
				"case_name = ? where project_id=?" +" and "+
			    "case_name = ? and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getName(), projectId, oldNode.getName(), comp.getKey());
				
				sql = "update "+ depend_table_name+ " set " +
				"depend = ? where project_id=?" +" and "+
				"depend = ? and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getName(), projectId, oldNode.getName(), comp.getKey());

				// Only type-4 rows prefixed by the old name and a dot are renamed. For old
				// "oldCase" and new "newCase", "oldCase.user" keeps its last dot-part via
				// SUBSTRING_INDEX(name,'.',-1) and becomes "newCase.user". A name "oldCase.a.b"
				// becomes "newCase.b".
				sql = "update "+ io_table_name + " set name=CONCAT_WS('.'," +
						"?,SUBSTRING_INDEX(name,'.', -1)) where project_id=?" +" and "+
						"name like ? and type = 4" + " and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getName(), projectId, oldNode.getName()+".%", comp.getKey());
			}
			
			// A null class, value, role or tag text on oldNode throws a NullPointerException here
			// or below, which the catch turns into a rollback and a rethrow.
			if (!(oldNode.getClazz().equals(newNode.getClazz()))){
				sql = "update "+ table_name +" set " +
				"case_clazz = ? where project_id=?" +" and "+
			    "case_name = ? and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getClazz(), projectId, newNode.getName(), comp.getKey());
				  
				//update io_table
				this.copyIoEntries(conn,comp,newNode,projectId);
				
				
			}
			

			if (!(oldNode.getValue().equals(newNode.getValue()))){
				sql = "update "+ table_name +" set " +
				"table_name = ? where project_id=?" +" and "+
			    "case_name = ? and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getValue(), projectId, newNode.getName(), comp.getKey());
			}
			// Dependencies are always deleted and rewritten from newNode's items, even when
			// nothing else changed.
			List dependenceItems = newNode.getItems();
			sql = "delete from "+ depend_table_name + " where project_id=?" +" and " +
			"case_name = ? and set_name=?";
            System.out.println("sql:"+sql);
			executeSql(conn, sql, projectId, newNode.getName(), comp.getKey());
			for (Iterator iter = dependenceItems.iterator(); iter.hasNext();){
				TestNode t = (TestNode)iter.next();
				sql = "insert into "+ depend_table_name +" values(?,?,?,0,?)";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, projectId, newNode.getName(), t.getName(), comp.getKey());
		}
	
			if (!(oldNode.getRole().equals(newNode.getRole()))){
				sql = "update "+ table_name +" set case_role = ? where project_id=?" +" and "+
				"case_name = ?"+" and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getRole(), projectId, newNode.getName(), comp.getKey());
			}
	
			// The option is compared as a number and bound as its decimal text through executeSql.
			if (!(oldNode.getOption() == newNode.getOption())){
				sql = "update "+ table_name +" set wl_Action = ? where project_id=?" +" and "+
				"case_name = ?"+" and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getOption(), projectId, newNode.getName(), comp.getKey());
			}
	
			if (!(oldNode.getTagText().equals(newNode.getTagText()))){
				sql = "update "+ table_name +" set wl_case = ? where project_id=?" +" and "+
				"case_name = ?"+" and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getTagText(), projectId, newNode.getName(), comp.getKey());
			}
			
			// A null new description skips the update, so this path cannot clear a stored
			// description.
			if ((newNode.getDescription() != null)&&!(newNode.getDescription().equals(oldNode.getDescription()))){
				sql = "update "+ table_name +" set description = ? where project_id=?" +" and "+
				"case_name = ?"+" and set_name=?";
                System.out.println("sql:"+sql);
				executeSql(conn, sql, newNode.getDescription(), projectId, newNode.getName(), comp.getKey());
			}
	
			System.out.println("updateComponentInCase end success");
		} catch (Exception ex){
			ex.printStackTrace();
			result = false;
			try {
				conn.rollback();
			} catch (Exception ign) {}
			System.out.println("updateComponentInCase end failed");
			throw ex;
		}
		    return result;
	}
  
  
  
  
  /**
   * 删除并重新拷贝用例的I/O表项
   * @param src 测试集
   * @param dst 用例
   * @param conn
   * @throws Exception
   */
  public void unlinkTestCase(TestCaseNode src, TestCaseNode dst, Connection conn,String project_id)
    throws Exception {
		  //add io_table entries
		copyIoEntries(conn,src,dst,project_id);
  }
  	
  	
	
  
	/** 拷贝I/0表
	 * @param conn 连接
	 * @param src  测试集
	 * @param dst  测试组
	 * @param project_id
	 */
	protected void copyIoEntries(Connection conn, TestCaseNode src,
			TestCaseNode dst, String project_id) throws Exception {
		PreparedStatement trs = null;
		// Rows are written to src's "_io" table. They are read from dst's "_io" table, or from
		// src's own when dst has a null or empty set name.
		String target = (src.getSetName())+"_io";
		String parent = dst.getSetName();
		String source;
		if (dst.getSetName() != null && !dst.getSetName().equals("")) {
			source = (dst.getSetName())+"_io";
		} else {
			source = target;
		}
		ResultSet rs  = null;
		String setKey = src.getKey();
		String sql;
		try {
		
			// Removes earlier derived rows named "dstName.*" first so reruns do not duplicate
			// them. A failure here is printed and returns false without stopping the insert.
			deleteIoByName(conn, src, dst.getName(), project_id);
			//from name1 to name1.%
			if (target.equals("plan_set_io")){
				// Each type-0 source row in dst's set (set_name = dst value) becomes a type-4 row:
				// project, 4, "dstName.name", -1, value, description, state, src key. A dst named
				// "login" with a row "user" yields "login.user", the prefix form that
				// deleteIoByName and linkTestCase match.
				sql = "insert into " + target
						+ " select distinct ?,4,CONCAT_WS('.',"
						+ "?,name),-1,value"
						+ ",description,state,? from " + source + " where "
						+ "project_id=? and "+"set_name=? and"
						+ " type = 0";
			}else{
			sql = "insert into " + target
			+ " select distinct ?,4,CONCAT_WS('.',"
			+ "?,name),-1,value"
			+ ",description,state,? from " + source + " where "
			+ "project_id=? and "+"set_name=? and"
			+ " type = 0";
		}
		System.out.println("sql:"+sql);
		trs = conn.prepareStatement(sql);
		// The bind order follows the placeholders: project id, prefix name and src key for the
		// inserted values, then project id and dst value for the WHERE clause.
		bindAll(trs, project_id, dst.getName(), setKey, project_id, dst.getValue());
		trs.execute();


		} finally {
			try {
				// If prepareStatement failed, trs is null and the resulting NullPointerException
				// is swallowed, so the original exception propagates.
				trs.close();
			} catch (Exception ign) {
			}
		}
	}
	
	
	 /**
	   * 
	   * @param table_name the table name
	   * @param connection
	   * @param project_id
	   * @return
	   */
	  public TestNode findRequirement(String table_name,Connection connection,String project_id) {
	    TestNode c = null;
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    // Looks up a top-level row by its table_name. Only the first match is used, and no match
	    // or an SQL error returns null.
	    String sql = "select group_name,name,table_name,description,version from allset where  project_id=? and table_Name = ?";
	    try {
	      stmt = connection.prepareStatement(sql);
	      stmt.setString(1,String.valueOf(project_id));
	      stmt.setString(2,table_name);
	      rs = stmt.executeQuery();
	      if (rs.next()) {
	        // The node is typed 1 and keyed by table_name, the same shape filterTestCases
	        // produces.
	        c = new TestCaseNode(rs.getString(1),rs.getString(2),rs.getString(3));
	        c.setType(1);
	        c.setSummary(rs.getString(4));
	        c.setKey(rs.getString(3));//setName
	        c.setOwner(rs.getString(5));
	      }
	      System.out.println("sql："+sql);
	    } catch (SQLException e) {
	      e.printStackTrace();
	    } finally {
	      try {
	        if (rs!=null) {rs.close();}
	        if (stmt!=null) {stmt.close();}
	      } catch (SQLException ex1) {
	        ex1.printStackTrace();
	      }
	    }
	    return c;
	  }

  public TestCaseNode createTestCase(String caseName, String setName,
      TestCaseNode testcase,String project_id) {

    TestCaseNode cm = null;
    Connection conn = null;
    try {
      // Wraps addTestCase with a session connection that is closed in finally. A null result
      // passes through unchanged.
      conn = this.session.connection();
      cm = addTestCase(caseName,setName,testcase,conn,project_id);
    } finally {
      try {
        conn.close();
      } catch (Exception ex) { }
    }
    return cm;
  }

  @Override
  public Map loadTestPlan(String project_id) {
    Connection conn = null;
    Map cases = null;
    try {
      // Closes the connection only when it was obtained, and returns null if getTestCaseMap was
      // never reached.
      conn = this.session.connection();
      cases = getTestCaseMap(conn,project_id);
    }finally {
      try {
    	if (conn!=null){  
        conn.close();
    	}
      } catch (Exception ign) { }
    }

    return cases;
  }

  @Override
  public boolean isTestPlanNameTaken( String planName,String project_id) throws Exception {
    Connection conn = null;
    boolean result = true;
    try {
      conn = this.session.connection();
      // Delegates to testPlanExists, so this call runs that method's insert and returns its
      // result.
      result =  testPlanExists(planName,conn,project_id);
    }
    finally {
      try {
        conn.close();
      } catch (Exception ign) { }
    }
    return result;
  }
  @Override
  public void addTestPlan( String planName,String description,String version,String project_id) throws Exception {
	    Connection conn = null;
    boolean result = true;
    try{
	    conn = this.session.connection();
	    updateTestPlan(planName,description,version,conn,project_id);
	    // Commits only after updateTestPlan succeeds. On an exception nothing is committed, and
	    // the exception propagates after close.
	    conn.commit();

    }finally{
      try{
    	  conn.close();
        }
      catch(Exception e){
      }
    }

  }


	public void removeTestCase(TestCaseNode comp, TestCaseNode dest,String project_id) throws Exception{
		Connection conn = null;
		try {

			 conn = this.session.connection();
			 // With autocommit off, moveTestCase's insert, dependency rewrite and I/O rebuild
			 // commit together here or are rolled back together.
			 conn.setAutoCommit(false);
			moveTestCase(comp,dest,conn,project_id);
	  
			conn.commit();
		}catch (Exception e){
                  e.printStackTrace();
                  try{
                    conn.rollback();
                  }catch(Exception ign){
                  }
			throw e;
		} finally {
			try {
				conn.close();
			} catch (Exception ign) {
			}
		}
}

	public boolean canRemoveTestCase(TestCaseNode comp, TestCaseNode dest,
			String column, String p_id) throws Exception{
		Connection conn = null;
		boolean result = true;
			try {
				conn = this.session.connection();
				conn.setAutoCommit(false);
				// copyTestCase leaves its statements uncommitted, so this commit applies them. On
				// failure the rollback runs, possibly a second time, and the exception is
				// rethrown.
				result= copyTestCase(comp,dest,column,conn,p_id);
				conn.commit();
			} catch (Exception ex) {
				result = false;
				try {
					conn.rollback();
				} catch (Exception ign) {
				}
				throw ex;
			}	finally {
				try {
					conn.close();
				} catch (Exception ign) {
				}
			}
			return result;
	}

	public boolean canMoveTestCase(TestCaseNode comp, TestCaseNode oldNode,
			TestCaseNode newNode, String projectId) throws Exception{
		
	    Connection conn = null;
	    boolean result = false;
	    try {
	    	conn = this.session.connection();
	    	conn.setAutoCommit(false);
	    	// linkTestCase's whole rename and update cascade commits as one unit here, or is
	    	// rolled back and rethrown.
	    	result= linkTestCase(comp, oldNode,
			 newNode,conn,projectId);
	    	conn.commit();
	    }catch (Exception ex) {
	    	result = false;
	    	try {
	    		conn.rollback();
	    	} catch (Exception ign) {}
	    	throw ex;
	    }finally {
	    	try {
	    		conn.close();
	    		} catch (Exception ign) {}
	      }    		
	      return result;
	    
	}
public void swapTestCases(TestCaseNode src, TestCaseNode tgt,String pr) throws Exception {
	
	Connection conn = null;
	try {
  conn = this.session.connection();
  // No commit or autocommit change is made here, so whether the rebuilt I/O rows persist depends
  // on the connection's autocommit setting.
  copyIoEntries(conn,src,tgt,pr);
} finally {
  try {conn.close();} catch (Exception ign) {}
}

}

public TestNode getComponent(String table_name, String project_id) {
// The connection is acquired before the try, so a failure there propagates without reaching the
// close in finally.
Connection conn=session.connection();
try{
return findRequirement(table_name,conn,project_id);
}finally{
	try {
		if (conn!=null){
			conn.close();
		}
	} catch (SQLException e) {
	}
}
}

public boolean planExists(String s, Connection c, String pr) throws Exception {
	return false;
}

public Map getTestPlanRequirements(Connection c, String pr, String ca) throws Exception {
	return null;
}

public Map queryChildCases(String s, String c, Connection cc, String p) {
	return null;
}

public boolean copySetCases(String newName, String oldName, Connection conn,
		String projectId) throws Exception {
	return false;
}

public boolean copySetIo(String s, String c, Connection cc, String p) throws Exception {
	return false;
}

public void addTestPlan(String setName, String setDescription, String p_id,
		String projectId, Connection conn, String id) throws Exception {
	
}

public void deleteTestCase(TestCaseNode testCase, Connection conn, String projectId) throws Exception {
	
}

public boolean runNameExists(String newPackageId, String oldPackageId, Connection conn) throws Exception {
	return false;
}

public void resetTestPlan(String projectId, String _set, Connection conn, String setId)
		throws Exception {
	
}

public void removeCases(String[] strDelete, String projectId, Connection conn, String dataName) throws SQLException {
	
}


@Override
protected boolean deleteIoByName(Connection conn, TestCaseNode src,
		String name, String project_id) {
	PreparedStatement sth = null;
	ResultSet trs = null;

	String parent = src.getSetName();
	String target = parent + "_io";

	// Deletes type-4 rows in src's "_io" table under src's key whose name starts with name plus a
	// dot. "login" removes "login.user" but not "loginX.user". Because the name goes into a LIKE
	// pattern, an underscore in it matches any single character.
	String sql = "delete from " + target + " where project_id = ? and set_Name = ?"
			+ " and type =4 and name like ?";
	try {
		sth = conn.prepareStatement(sql);
		bindAll(sth, project_id, src.getKey(), name + ".%");
		System.out.println("sql:"+sql);
		// For a DELETE, execute returns false, as do errors, which are printed and not rethrown.
		return sth.execute();
	} catch (Exception err) {
		err.printStackTrace();

		return false;

	} finally {
		try {
			sth.close();
		} catch (Exception e) {
		}
	}
}

@Override
public void onStatusUpdate(String key_id) {
	
}

@Override
public void onRefresh(String key_id) {
	
}

	public void setProjectId(Integer projectId) {
	}
}
