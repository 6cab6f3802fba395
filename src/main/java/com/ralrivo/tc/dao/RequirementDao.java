/*
 * Reads and writes a project's requirement rows, and the scene, case, component, history and
 * upload rows tied to them, using plain JDBC. Each public wrapper takes the JDBC connection of the
 * Hibernate session given to setSession, hands it to a worker method that builds SQL against the
 * schema field, and closes it afterwards. The worker methods can also be called directly with a
 * connection or Statement the caller owns. Requirements form a tree through parent_id and level,
 * which nextRecord, findMapInTx and saveList turn into linked Requirement2 nodes, while writeJson
 * removes a whole subtree together with its dependent rows and directories on disk. setSchema or
 * setProjectId has to run before any query, because the table names are built from the schema
 * field.
 */
package com.ralrivo.tc.dao;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.model.ArticleModel;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.requirement.Requirement2;
import com.lormeria.requirement.RequirementHandler;
import com.lormeria.requirement.RequirementTreeTableModel;

/**
 * Implements the RequirementHandler and TestDataDao contracts; appendUserFilter and describe, used
 * further down, come from the UserScopedDao base.
 */
public class RequirementDao extends UserScopedDao implements RequirementHandler,TestDataDao{
	
	private ReportService testCenterConfig = ModuleLocator.getInstance().getReportService();
    private DataSource dataSource = null;
    /**
     * Prefix placed before most table names as "schema.table"; setSchema and setProjectId replace
     * it, and queries built before that use the initial value.
     */
    private String schema="";
    /**
     * Created lazily by listAll and never cleared, so text lines appended by markRecord pile up
     * across calls on the same instance.
     */
    private Vector lines = null;
    /**
     * Source of the JDBC connection for every wrapper method; setSession must be called first,
     * otherwise the wrapper fails on the null session.
     */
    protected Session session = null;
   
    Logger logger = Logger.getLogger( RequirementDao.class );
    
    /**
     * Keeps the given DataSource; the methods shown here get their connections from the session
     * rather than from this field.
     */
    public RequirementDao(DataSource dataSource) {
	this.dataSource = dataSource;
    }

    public RequirementDao() {
	
    }

    public void setSchema(String schemaName){
	this.schema = schemaName;
    }
    
    public void setSession(Session session) {
	this.session = session;
    }

    /**
     * 检查需求名称是否可用，已存在时返回false
     * 
     * @param name
     * @param projectId
     * @return
     */
    public boolean checkExists(String name, String projectId) {
	Connection connection = null;
	// Starts as true, so a failure before the lookup completes still reports the name as
	// available.
	boolean flag = true;
        try {
            connection = session.connection();
            // isPresent returns false when a row with this exact name already exists in the
            // project.
            flag = isPresent(name, connection,projectId);
    	}catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
        	    connection.close();
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        }
	return flag;

    }

    /**
     * 获取指定需求的下一层级
     * 
     * @param county
     * @param projectId
     * @return
     */
    public int countRows(int county, String projectId) {
	Connection connection = null;
	// Stays 0 when the lookup fails, the same value countInTx returns for a missing row.
	int flag = 0;
        try {
            connection = session.connection();
            // The result is the stored LEVEL of the given row plus one, the level a new child of
            // that row would get.
            flag = countInTx(county, connection,projectId);
    	}catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
        	    connection.close();
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        }
	return flag;
    }


    /**
     * 根据主键获取其它字段内容
     * 
     * @param primaryKey
     * @param projectId
     * @return
     */
    public List listByKey(int primaryKey, String projectId,String lang) {
	Connection connection = null;
	try {
            connection = session.connection();
            // Returns the nine-value field list built by listInTx; null comes back on any error.
            return listInTx(primaryKey, connection,projectId,lang);
    	}catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
        	    connection.close();
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        }
	return null;
    }

    /**
     * 插入新的需求节点
     * 
     * @param node
     * @param projectId
     * @param name
     */
    public void setRequirementProperty(Requirement2 node, String projectId, String name) {
	Connection connection = null;
	try {
            connection = session.connection();
            // Auto-commit is turned off so that the insert and its commit form one unit; a
            // SQLException then rolls back what was written on this connection.
            connection.setAutoCommit(false);
            // saveItemInTx commits on its own as well, so the commit that follows finds no pending
            // work.
            saveItemInTx(node, connection,projectId,name);
            connection.commit();
    	}catch (SQLException e) {
    		try{
                connection.rollback();
    		}catch (SQLException e1) {
        	    e1.printStackTrace();
    		}
    	    e.printStackTrace();
        }catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
        		// Unlike most wrappers here, this one checks for null, so a failure in
        		// session.connection() does not trigger a second exception while closing.
        		if(connection!=null)
        			connection.close();
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        }
    }

    public void setCellValue(int pk, Requirement2 node, Object value, String projectId) {
	Connection connection = null;
	try {
            connection = session.connection();
            // The pk and value arguments do not take part; the update is built entirely from the
            // node's fields by saveItemIfAbsent.
            saveItemIfAbsent(node, connection,projectId);
    	}catch (Exception e) {
    	    	e.printStackTrace();
        }finally{
        	try{
        	    connection.close();
        	}catch (Exception e) {
        	}
        }
    }

    public void setStatusLabel(int changedValue, String projectId) {
	Connection connection = null;
	try {
            connection = session.connection();
            connection.setAutoCommit(false);
            JSONObject json = new JSONObject();
            connection.commit();
    	}catch (Exception e) {
    	    	e.printStackTrace();
        }finally{
        	try{
        	    connection.close();
        	}catch (Exception e) {
        	}
        }
    }

    public RequirementTreeTableModel loadTreeModel(String projectId) throws Exception {
	Connection connection = null;
    	try{
    	    connection = session.connection();
    	    // Exceptions from tree loading reach the caller here, whereas most other wrappers
    	    // print and swallow them.
    	    return nextRecord(connection,projectId);
    	}finally{
    		try{
    		    connection.close();
    		}catch (Exception e) {
    		}
    	}
    }

    public Map findMap(int parentRequirementId, String name, String projectId) throws Exception {
	Connection connection = null;
    	try{
    	    connection = session.connection();
    	    // Like loadTreeModel, any error propagates; findMapInTx itself catches its own
    	    // failures and returns whatever map it built so far.
    	    return findMapInTx(parentRequirementId,name,connection,projectId);
    	}finally{
    		try{
    		    connection.close();
    		}catch (Exception e) {
    		}
    	}
    }
    
    public void removeRecord(String projectId) {
	Connection connection = null;
	try {
            connection = session.connection();
        	// Fills the shared lines vector through markRecord rather than deleting anything.
        	markRecord(connection,projectId);
    	}catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
        	    connection.close();
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        }
    }

    /**
     * 根据条件设置节点的属性
     * 
     * @param node
     * @param column
     * @param value
     * @param projectId
     */
    public void setRequirementField(Requirement2 node, int column, String value, String projectId) {
	Connection connection = null;
	try {
            connection = session.connection();
            insertRowInTx(node, column, connection,value,projectId);
            connection.commit();
    	}catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
        	    connection.close();
        	}catch (Exception e) {
        	}
        }
    }

    public Vector listChildren(Requirement2 node, String projectId) {
	Connection connection = null;
	try{
    	    connection = session.connection();
    	    // Passing null as the date returns every history entry of the node; on error the
    	    // caller gets null instead of an empty Vector.
    	    return queryItemsInTx(node, connection,projectId,null);
    	}catch (Exception e) {
    	    e.printStackTrace();
            return null;
        }finally{
    		try{
    		    connection.close();
    		}catch (Exception e) {
    		}
    	}
    }

    public void updateItem(Requirement2 node, String projectId,String name) {
    	Connection connection = null;
    	try{
            connection = session.connection();
    	}catch (Exception e) {
    	    	e.printStackTrace();
        }finally{
    		try{
    		    connection.close();
    		}catch (Exception e) {
    		}
        }
    }

    /**
     * 更新需求描述
     * 
     * @param row
     * @param value
     * @param projectId
     */
    public void updateField(int row, String value, String projectId) {	
	Connection connection = null;
    	try{
            connection = session.connection();
            // The value becomes the requirement's description column; updateFieldInTx catches
            // SQLExceptions itself, so the commit still runs after a failed update.
            updateFieldInTx(row,value,connection,projectId);
            connection.commit();
    	}catch (SQLException e) {
    	    e.printStackTrace();
        }catch (Exception e) {
    	    e.printStackTrace();
        }finally{
    		try{
    		    connection.close();
    		}catch (Exception e) {
    		}
        }	 
    }

    public void storeStream(int primaryKey, InputStream value, String type, int length, String projectId) {
    	Connection connection = null;
	try{
            connection = session.connection();
            // Both column updates in storeStreamInTx run inside this one transaction and are
            // committed together.
            connection.setAutoCommit(false);
            storeStreamInTx(primaryKey,value,type,length,connection,projectId);
            connection.commit();
    	}catch (Exception e) {
    	    try{
                connection.rollback();
    		}catch (SQLException e1) {
        	    e1.printStackTrace();
    		}
    	    e.printStackTrace();
        }finally{
    		try{
    		    connection.close();
    		}catch (Exception e) {
    		}
        }
    }

    public void deleteEntry(int row, String projectId) {
	Connection connection = null;
    	try{
            connection = session.connection();
            // Clears the attachment markers of the row; the changes are not committed here, so
            // they depend on the connection's auto-commit mode.
            deleteEntryInTx(row,connection,projectId);
    	}catch (Exception e) {
    	    	e.printStackTrace();
        }finally{
    		try{
    		    connection.close();
    		}catch (Exception e) {
    		}
        }
    }

    public Blob getAccessory(Requirement2 node, String projectId) {
	Connection connection = null;
	try {
            connection = session.connection();
            // Returns the accessory Blob of the node's row, or null when the row is missing or the
            // query fails.
            return getAccessoryBlob(node, connection,projectId);
    	}catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
        	    connection.close();
        	}catch (Exception e) {
        	}
        }
	return null;
    }
    
    public void setDefaultSchema(String schemaName){
    }

    public Vector listAll() {
	// Lazy creation means the first caller, whether markRecord or an outside reader, shares the
	// same Vector with all later callers.
	if( lines == null ) {
	    lines = new Vector();
	}
	return lines; 
    }
    
    public void writeJson(JSONObject jsonObject, List projectName,Statement stmt) throws Exception{
    	ResultSet rs=null;
    	Requirement2 result=null;
    	Vector v = new Vector();    	
    	try{
 			// The row is read before it is deleted so that its label can still be reported through
 			// projectName; getItemByStatement returns null for a missing row.
 			result = getItemByStatement(jsonObject.getInt("rid"), stmt,jsonObject.getInt("pid"));
    		// The requirement row itself goes first; children are found by parent_id, so deleting
    		// the parent does not hide them from the query below.
    		String deletesql = "delete from "+schema+".requirement where PROJECT_ID="+jsonObject.getInt("pid")+" and rqid="+jsonObject.getInt("rid");
    		logger.info(deletesql);
    		stmt.execute(deletesql);
   	    	if(result!=null){
   	    	    // Labels are added in pre-order: for rid 5 with children 6 and 7, projectName
   	    	    // receives label 5, then all of 6's subtree, then 7's.
   	    	    projectName.add(result.getLabel());
   	    	}
   	    	// Passing null as the date removes every history entry of this requirement, not just
   	    	// one day's.
   	    	bindItem(result, stmt, null, jsonObject.getInt("pid"));
   	    	deleteAttributeValues(result, stmt, jsonObject.getInt("pid"));
   	    	// Scenes, cases, upload rows and their directories under the given project path are
   	    	// removed before the children are visited.
   	    	deleteRequirementAssets(jsonObject.getInt("rid"), stmt, jsonObject.getInt("pid"), jsonObject.getString("path")); 
   	    	String sql = "SELECT rqid FROM "+schema+".requirement where  parent_id ="+jsonObject.getInt("rid")+" and project_id="+jsonObject.getInt("pid");
   	    	logger.info(sql);
   	    	rs = stmt.executeQuery(sql);
   	    	// Child ids are copied into a Vector first, because each recursive call runs new
   	    	// queries on the same Statement, and in JDBC a new execute on a Statement closes its
   	    	// open ResultSet.
   	    	while(rs.next()){
   	    	    Integer	id =new Integer(rs.getInt("rqid"));
   	    	    v.add(id);
   		 }
   	    	Enumeration ec = v.elements();
   	    	while(ec.hasMoreElements()){
   	    	    Integer id =(Integer)ec.nextElement();
   	    	    JSONObject  jsonObject2=new JSONObject();
   	    	    jsonObject2.put("rid", id);
   	    	    jsonObject2.put("pid", jsonObject.getInt("pid"));
   	    	    jsonObject2.put("path", jsonObject.getString("path"));
   	    	    // Each child gets a fresh JSON object carrying the same pid and path, so the
   	    	    // recursion walks the whole subtree depth first.
   	    	    writeJson(jsonObject2,projectName,stmt);
   	    	}
    	}finally{
    		try{
    		    if(rs!=null){
    			rs.close();
    		    }
    		}catch (Exception e) {
    		}
    	}
    }
    
    private void deleteRequirementAssets(int rid, Statement stmt, int pid, String projectPath) throws SQLException {
	ResultSet rs = null;
	ResultSet rs0 = null;
	// Only non-empty target_source values are kept; each is a path relative to the project
	// directory that is deleted below.
	rs = stmt.executeQuery("select target_source from "+schema+".tc_req_scene where project_id ="+pid+" and fk_req_id ="+rid);
	List result = new ArrayList();
	while(rs.next()){
	    if(rs.getString("target_source")!=null && !"".equals(rs.getString("target_source"))){
		result.add(rs.getString("target_source"));
	    }
	}
	rs.close();
	// Upload records of the requirement's scenes carry up to three file paths each; all three are
	// collected, including nulls, which the second loop skips.
	rs0 = stmt.executeQuery("select filepath,filepath2,filepath3 from "+schema+".allupload_file where project_id ="+pid+" and fk_id in (select pk_id from "+schema+".tc_req_scene where project_id ="+pid+" and fk_req_id ="+rid+")");
	List result2 = new ArrayList();//record scene_* dir.
	while(rs0.next()){
	    result2.add(rs0.getString("filepath"));
	    result2.add(rs0.getString("filepath2"));
	    result2.add(rs0.getString("filepath3"));
	}
	rs0.close();
	Iterator it = result.iterator();
	File dir=null;
	String fileName=null;
	while(it.hasNext()){
	    dir=null;
	    fileName=(String)it.next();
	    // Forward slashes become backslashes before the relative path is appended, so "/a/b" under
	    // project path P becomes P followed by "\a\b".
	    dir=new File(projectPath+fileName.replace("/", "\\"));
	    // listFiles returns null for a path that does not exist or is not a directory, which is
	    // why the null check guards the loop.
	    File[] filesInside=dir.listFiles();
	    if(filesInside!=null){
		for(File dirInside : filesInside){
		    // Only direct entries are removed; File.delete fails on a non-empty directory, so
		    // nested content keeps both that entry and the outer directory in place.
		    dirInside.delete();
		}
	    }
	    dir.delete();
	}
	//delete scene_* dir.
	it = result2.iterator();
	while(it.hasNext()){
	    dir=null;
	    fileName=(String)it.next();
	    // Null or empty upload paths are skipped, since the query above adds all three columns of
	    // each row.
	    if(fileName==null || "".equals(fileName)){
		continue;
	    }
	    // Only the part before the first underscore names the directory: "123_report.doc" maps to
	    // the folder "123" under uploadfile\scene_manage.
	    fileName=fileName.split("_")[0];
	    dir=new File(projectPath+"\\uploadfile\\scene_manage\\"+fileName);
	    File[] filesInside=dir.listFiles();
	    if(filesInside!=null){
		for(File dirInside : filesInside){
		    dirInside.delete();
		}
	    }
	    dir.delete();
	}
	//delete manualcase & allcase & allcase_set & allcase_set_dep & allcase_set_io
	stmt.execute("delete m from "+schema+".manualcase m,allcase a,tc_req_scene t where a.fk_scene_id = t.pk_id and m.table_name = a.table_name and a.project_id = t.project_id and m.project_id = a.project_id and t.fk_req_id ="+rid+" and t.project_id ="+pid);
	stmt.execute("delete af from "+schema+".allupload_file af,allcase a,tc_req_scene t where a.fk_scene_id = t.pk_id and af.fk_id = a.pk_id and a.project_id = t.project_id and af.project_id = a.project_id and t.fk_req_id ="+rid+" and t.project_id ="+pid);
	// Case child tables are keyed by set_name equal to the case's table_name and are emptied
	// before the allcase rows that provide that link.
	String[] whichTable = {"allcase_set","allcase_set_dep","allcase_set_io"};
	for(String table : whichTable){
	    deleteCaseChildren(rid, table, stmt, pid);
	}
	// allcase rows go only after everything joined through them has been deleted.
	deleteSceneChildren(rid, "allcase", stmt, pid);
	// Upload records attached directly to scenes, rather than to cases, are removed here.
	stmt.execute("delete af from "+schema+".allupload_file af,tc_req_scene t where af.fk_id = t.pk_id and af.project_id = t.project_id and t.fk_req_id ="+rid+" and t.project_id ="+pid);
	deleteSceneChildren(rid, "tc_scene_set_dep", stmt, pid);
	deleteSceneChildren(rid, "tc_scene_set", stmt, pid);
	deleteSceneChildren(rid, "tc_scene_set_io", stmt, pid);
	deleteSceneChildren(rid, "manualscene", stmt, pid);
	// tc_req_scene is cleared after all tables that reach the requirement through it, followed by
	// the tables keyed straight on the requirement id.
	deleteByColumn(rid, "tc_req_scene", "fk_req_id", stmt, pid);
	deleteByColumn(rid, "tc_req_testitem", "fk_req_id", stmt, pid);
	deleteByColumn(rid, "tc_req_review", "fk_rq_id", stmt, pid);
    }
    
    private void deleteSceneChildren(int rid, String table, Statement stmt, int pid) throws SQLException {
	// Placeholders are positional: %1$s schema, %2$s table, %3$d requirement id, %4$d project id;
	// with table manualscene, rid 7 and pid 2 the statement ends "t.fk_req_id =7 and
	// t.project_id=2".
	Object[] args = new Object[]{schema,table,rid,pid};
	StringBuilder sb = new StringBuilder();
	sb.append("delete tmp from %1$s.%2$s tmp,tc_req_scene t ")
	.append("where tmp.fk_scene_id = t.pk_id and tmp.project_id = t.project_id ")
	.append("and t.fk_req_id =%3$d and t.project_id=%4$d");
	String sql = String.format(sb.toString(),args);
	logger.debug("sql:"+sql.toString());
	stmt.execute(sql); 
    }

    private void deleteCaseChildren(int rid, String table, Statement stmt, int pid) throws SQLException {
	// Same argument order as deleteSceneChildren, but the target rows are reached through allcase,
	// by set_name equal to the case's table_name.
	Object[] caseSetArgs = new Object[]{schema,table,rid,pid};
	StringBuilder caseSetSb = new StringBuilder();
	caseSetSb.append("delete achild from %1$s.%2$s achild,allcase a,tc_req_scene t ")
	.append("where a.fk_scene_id = t.pk_id and achild.set_name = a.table_name ")
	.append("and a.project_id = t.project_id and achild.project_id = a.project_id ")
	.append("and t.fk_req_id =%3$d and t.project_id =%4$d");
	String caseSetSql = String.format(caseSetSb.toString(),caseSetArgs);
	logger.info("sql:"+caseSetSql.toString());
	stmt.execute(caseSetSql);
    }

    private void deleteByColumn(int rid, String table, String column, Statement stmt, int pid) throws SQLException {
	// For example table tc_req_review, column fk_rq_id, rid 7 and pid 2 give "delete from
	// schema.tc_req_review where fk_rq_id = 7 and project_id=2".
	String sql = "delete from "+schema+"."+table+" where "+column+" = "+rid+" and project_id="+pid;
	logger.debug("sql:"+sql);
	stmt.execute(sql);
    }

    public void bindItem(Requirement2 node, Statement stmt, String updateDate, Integer pid) throws Exception {
    	String deleteHistoryFromDB="";
    	// A non-null updateDate limits the delete to history rows of that exact update_date; null
    	// removes the requirement's whole history.
    	if(updateDate!=null){//针对某天进行删除
    		deleteHistoryFromDB=" delete from "+schema+".tc_req_history where PROJECT_ID="+pid+" and fk_req_id = "+"'"+node.getRequirementId()+"'" +
    				" and update_date = " + "'"+updateDate+"'";
    	}else{
    		deleteHistoryFromDB=" delete from "+schema+".tc_req_history where PROJECT_ID="+pid+" and fk_req_id = "+"'"+node.getRequirementId()+"'";
    	}
    	try {
    	    // A failing delete is logged and printed but not rethrown, so writeJson carries on
    	    // with the next cleanup step.
    	    stmt.execute(deleteHistoryFromDB);
    	} catch (SQLException e) {
    	    logger.error("deleteHistoryFromDB error "+deleteHistoryFromDB);
    	    e.printStackTrace();
    	}
    }
    
    public void deleteAttributeValues(Requirement2 node, Statement stmt, Integer pid) throws Exception{
    	// Attribute values are matched through fk_module_id against the requirement id; errors are
    	// logged and swallowed as in bindItem.
    	String deleteHistoryFromDB = "delete FROM "+schema+".attributevalue   where fk_module_id = "+node.getRequirementId() +" and projectId ="+pid;
        try {
            stmt.execute(deleteHistoryFromDB);
        } catch (SQLException e) {
            logger.error("deleteReqAttribute error "+deleteHistoryFromDB);
            e.printStackTrace();
        }
    }
    
    public void deleteEntryInTx(int row, Connection connection, String projectId) throws Exception {
	Statement stmt = null;
	try{
	    stmt = connection.createStatement();
	    // The attachment is reset by writing the text 'null' and the filename 'no accessory', the
	    // same filename a freshly created root receives in nextRecord.
	    stmt.executeUpdate("update "+schema+".requirement set accessory = 'null'  where PROJECT_ID='"+projectId+"' and rqid = "+row+"");
	    String sb="update "+schema+".requirement set filename ='no accessory'  where PROJECT_ID='"+projectId+"' and rqid = "+row+"";
	    logger.info(sb);
	    stmt.executeUpdate(sb);
    	}catch (Exception e) {
    	    e.printStackTrace();
        }finally{
    		try{
    		   stmt.close();
    		}catch (Exception e) {
    	
    		}
    	}
    }

    public void markRecord(Connection connection, String projectId) throws Exception {
	Statement stmt = null;
	ResultSet rs = null;
	Requirement2 tempNode;
	try {
	    stmt = connection.createStatement();	
	    StringBuffer sb = new StringBuffer();
	    // Ordering by level returns parents before their children, so the text lines come out top
	    // level first.
	    sb.append("select * from "+schema+".requirement where project_id='"+projectId+"' order by level");
	    logger.info(sb);
	    rs = stmt.executeQuery(sb.toString());
	    while (rs.next()) {
		tempNode = new Requirement2();
		tempNode.setRequirementId(rs.getInt("rqid"));
		tempNode.setLabel(rs.getString("name"));
		tempNode.setRemark( rs.getString("theme") );
		// Each line has the form label_id->remark, for example "Login_12->auth" for label Login,
		// id 12 and theme auth.
		listAll().add(tempNode.getLabel()+"_"+tempNode.getRequirementId()+"->"+tempNode.getRemark());
	    }
    	}catch (SQLException e) {
    	}finally{
    		try{
    		    rs.close();
    		}catch (Exception e) {
    		    e.printStackTrace();
    		}	
    		try{
    		    stmt.close();
    		}catch (Exception e) {
    		    e.printStackTrace();
    		}
        }
    }

    public Vector queryItemsInTx(Requirement2 node, Connection connection, String projectId,String updateDate) throws Exception {
	StringBuffer sb = new StringBuffer();
	Vector v = new Vector();
	Statement stmt = null;
	ResultSet rs = null;
	try {
	    stmt = connection.createStatement();
	    sb.append(" select update_field,initial_value,update_value,update_date,update_author from "+schema+".tc_req_history where");
	    // The date filter is added only for a non-empty updateDate and is compared through the
	    // database's TIMESTAMP function.
	    if(updateDate!=null && !"".equals(updateDate)){
	    	sb.append(" update_date=TIMESTAMP('" + updateDate +"') and ");
	    }
	    sb.append(" PROJECT_ID='"+projectId+"' and fk_req_id = "+node.getRequirementId());
	    logger.info(sb);
	    rs = stmt.executeQuery(sb.toString());
	    while(rs.next()){
		String field = rs.getString("update_field");
		String initialValue = rs.getString("initial_value");
		String updateValue = rs.getString("update_value");
		String updateAuthor = rs.getString("update_author");
		Date  updateDate1=rs.getDate("update_date");
		// Each entry is a five-element array: field, initial value, new value, author and the date
		// rendered by java.sql.Date.toString as yyyy-mm-dd.
		v.add(new String[]{field,initialValue,updateValue, updateAuthor,updateDate1.toString()});
	    }
    	}catch (SQLException e) {
    	    e.printStackTrace();
    	    logger.error("getHistoryUpdate error "+e);
        }finally{
    		try{
    		    rs.close();
    		}catch (Exception e) {
    		}	
    		try{
    		    stmt.close();
    		}catch (Exception e) {
    		}
        }
	return v;
    }
    
    
    

    public List listInTx(int primaryKey, Connection connection,String projectId,String lang) throws Exception {
	Statement stmt = null;
	ResultSet rs = null;
	try{
	    StringBuffer sb = new StringBuffer();
	    sb.append("select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from "+schema+".requirement where project_id='"+projectId+"' and RQID="+primaryKey+"");
	    stmt = connection.createStatement();
	    ArrayList result = new ArrayList();
	    rs = stmt.executeQuery(sb.toString());
	    // When no row matches, the list comes back empty rather than null; null is returned only
	    // after an exception.
	    if(rs.next()){
		result.add(rs.getString("NAME"));
		result.add(rs.getString("THEME"));
		// Stored integers are turned into display labels by indexing the Requirement2 arrays; a
		// value outside an array's range raises an exception, so the method returns null.
		result.add(Requirement2.statusNames[rs.getInt("COVERED")]);
		result.add(Requirement2.priorityOptions(lang)[rs.getInt("PRIORITY")]);
		result.add(Requirement2.typeOptions(lang)[rs.getInt("TYPE")]);
		result.add(Requirement2.reviewStatusNames[rs.getInt("REVIEW")]);
		
		// A null or empty REQ_RBT is reported as "0", so callers always get a number-like string
		// in that position.
		String reqRbt = rs.getString("REQ_RBT") == null ? "0" : rs.getString("REQ_RBT");
		result.add("".equals(reqRbt)?"0":reqRbt);
		result.add(rs.getString("DESCRIPTION"));
		// The raw review code is appended after the description as a ninth element, next to its
		// display label in the sixth position.
		result.add(rs.getInt("REVIEW"));
	    }
	    return  result;
    	} catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
        	    rs.close();
        	    stmt.close();
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        }
	return null;
    }

    public Blob getAccessoryBlob(Requirement2 node, Connection connection, String projectId) throws Exception {
	Statement stmt = null;
	ResultSet rs = null;
	Blob blob = null;
	try {
	    stmt = connection.createStatement();
	    String sb="select accessory from "+schema+".requirement where PROJECT_ID='"+projectId+"' and rqid = "+node.getRequirementId();
	    logger.info(sb);
	    rs = stmt.executeQuery(sb);
	    // Only the first matching row is read; without a match the Blob stays null.
	    if(rs.next()){
		blob = rs.getBlob(1);
	    }
    	}catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{                            
        	    rs.close();
        	}catch (Exception e) {
        	}
        	try{
        	    stmt.close();
        	}catch (Exception e) {
        	}
        }
	return blob;
    }

    public Map findMapInTx(int parentRequirementId, String name, Connection connection,String projectId) {
    	Map nodes = new HashMap();
    	Requirement2 tempNode;
    	PreparedStatement stmt = null;
    	PreparedStatement countStmt = null;
    	ResultSet rs = null;
    	StringBuffer sb = new StringBuffer();
    	Vector idVector = new Vector();
    	try{
    	    // A null name raises an exception on this call, which is caught below, so the caller
    	    // receives an empty map.
    	    if(name.equals("")){//名字为空，按照parentRequirementId搜索
    		sb.append("select rqid,name,covered,author,created_date,priority,type,review,level,parent_id,rq_remark,theme from "+schema+".requirement where project_id=? and parent_Id="+parentRequirementId+"");
    	    }else{//按照名字搜索
    		sb.append("select rqid,name,covered,author,created_date,priority,type,review,level,parent_id,rq_remark,theme from "+schema+".requirement where project_id=? and name like ?");
    	    }
    	    // A name search adds group by name, collapsing rows that share a name to one entry per
    	    // name.
    	    if("".equals(name)){
    	    	sb.append(" order by level");
    	    }else{
    	    	sb.append(" group by name order by level");
    	    }
    	    logger.info(sb.toString());
    	    stmt = connection.prepareStatement(sb.toString());
    	    stmt.setString(1, projectId);
    	    if(!name.equals("")){
    		// The name is wrapped in % on both sides, so "log" matches "Login" and "Catalog".
    		stmt.setString(2, "%"+name+"%");
    	    }
    	    rs = stmt.executeQuery();
    	    tempNode = new Requirement2();
    	    while(rs.next()){
    		tempNode = new Requirement2();
    		tempNode.setRequirementId(rs.getInt("rqid"));
    		tempNode.setLabel(rs.getString("name"));
    		tempNode.setStatus(rs.getInt("covered"));
    		tempNode.setCreator(rs.getString("author"));
    		tempNode.setCreateDate(rs.getDate("created_date"));
    		tempNode.setPriority(rs.getInt("priority"));
    		tempNode.setType(rs.getInt("type"));
    		tempNode.setReviewStatus(rs.getInt("review"));
    		tempNode.setLevel(rs.getInt("level"));
    		// parent_id is stored in the node's order index, the same field saveItemInTx writes
    		// back into parent_id.
    		tempNode.setOrderIndex(rs.getInt("parent_id"));
    		tempNode.setDescription(rs.getString("rq_remark"));
    		tempNode.setRemark(rs.getString("theme"));
    		// Every node is first keyed "0_" plus its id; the loop below moves nodes that have
    		// children to a "1_" key when searching by parent.
    		nodes.put("0_"+tempNode.getRequirementId(), tempNode);
    		idVector.add(tempNode.getRequirementId());
    	    }
    	    if(idVector!=null && idVector.size()>0){
    	    	for(int i=0;i<idVector.size();i++){
    	    		StringBuffer sb2 = new StringBuffer();
    	    		// Grouping by parent_Id gives one row when the node has children and no row at
    	    		// all when it has none.
    	    		sb2.append("select count(*),parent_Id from "+schema+".requirement where parent_Id = ? and project_Id = ? group by parent_Id");
    	    		logger.info(sb2.toString());
    	    		// The previous count statement is closed before a new one is prepared, so only
    	    		// one is open at a time.
    	    		if(countStmt!=null){
    	    			countStmt.close();
    	    		}
    	    		countStmt = connection.prepareStatement(sb2.toString());
    	    		countStmt.setObject(1, idVector.get(i));
    	    		countStmt.setString(2, projectId);
    	    		rs = countStmt.executeQuery();
    	    		if(rs.next()){
    	    			String count = rs.getString(1);
        	    		String parentId = rs.getString(2);
        	    		// Example: searching under parent 5 with children 8, which has children,
        	    		// and 9, which has none, yields keys "1_8" and "0_9"; in a name search
        	    		// both stay under "0_".
        	    		if(count!=null && Integer.parseInt(count)>0){
        	    			//有子节点的需求重新放入map，按父节点搜索时键前缀改为1
        	    			Requirement2 tempNode2 = (Requirement2) nodes.get("0"+"_"+parentId);
        	    			nodes.remove("0"+"_"+parentId);
        	    			if(name.equals("")){
        	    				nodes.put("1"+"_"+parentId, tempNode2);
        	    			}else{
        	    				nodes.put("0"+"_"+parentId, tempNode2);
        	    			}
        	    		}
    	    		}
    	    	}
    	    }
    	} catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
            	    rs.close();
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        	try{
            	    stmt.close();
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        	try{
        	    if(countStmt!=null){
        		countStmt.close();
        	    }
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        }
    	return nodes;
    }

    public Map findMapOrNull(int parentRequirementId, String name, Connection connection,String projectId) throws SQLException {
	Map nodes = new HashMap();
	Requirement2 tempNode;
	PreparedStatement stmt=null;
	ResultSet rs = null;
	StringBuffer sb = new StringBuffer();
	try {
		if(name.equals("")){
	    	    sb.append("select * from " +schema+".requirement where project_id=? and parent_Id="+parentRequirementId+"");
		}else{
		    sb.append("select * from "+schema+".requirement where project_id=? and name like ?");
		}
	    	// The UserScopedDao base gets to extend the WHERE part here, before ordering and
	    	// grouping are appended; its parameters would follow the project id.
	    	appendUserFilter(sb, 1);
		if("".equals(name)){
		    sb.append(" order by level");
		}else{
		    sb.append(" group by name order by level");
		}
		logger.info(sb.toString());
		stmt = connection.prepareStatement(sb.toString());
		stmt.setString(1, projectId);
		if(!name.equals("")){
		    stmt.setString(2, "%"+name+"%");
		}
		rs = stmt.executeQuery();
		tempNode = new Requirement2();
		while(rs.next()){
		    tempNode = new Requirement2();
		    tempNode.setRequirementId(rs.getInt("rqid"));
		    tempNode.setLabel(rs.getString("name"));
		    tempNode.setStatus(rs.getInt("covered"));
		    tempNode.setCreator(rs.getString("author"));
		    tempNode.setCreateDate(rs.getDate("created_date"));
		    tempNode.setPriority(rs.getInt("priority"));
		    tempNode.setType(rs.getInt("type"));
		    tempNode.setReviewStatus(rs.getInt("review"));
		    tempNode.setLevel(rs.getInt("level"));
		    tempNode.setOrderIndex(rs.getInt("parent_id"));
		    tempNode.setDescription( rs.getString("description") );
		    tempNode.setTypeName(rs.getString("filename"));
		    tempNode.setRemark( rs.getString("theme") );
		    // All requirement nodes are keyed with the "1_" prefix, unlike findMapInTx, which
		    // checks for children first.
		    nodes.put("1"+"_"+String.valueOf(tempNode.getRequirementId()), tempNode);
		}                          
		// Only when the parent has no child requirements does the map fall back to the parent's
		// scenes, keyed "0_" plus the scene's pk_id.
		if(nodes.isEmpty()){
		    sb.delete(0, sb.length());
		    sb.append("select pk_id,scene_name from "+schema+".tc_req_scene where fk_req_id=? and project_id=?");
		    stmt = connection.prepareStatement(sb.toString());
		    stmt.setInt(1, parentRequirementId);
		    // projectId must be numeric here; a non-numeric value throws NumberFormatException,
		    // which reaches the caller.
		    stmt.setInt(2, Integer.parseInt(projectId));
		    rs = stmt.executeQuery();
	            while(rs.next()){
	        	tempNode = new Requirement2();
	        	tempNode.setRequirementId(rs.getInt("pk_id"));
	        	tempNode.setLabel(rs.getString("scene_name"));
	                nodes.put("0"+"_"+String.valueOf(tempNode.getRequirementId()), tempNode);
	            }
		}
        	}finally{
            		try{
                	    rs.close();
            		}catch (Exception e) {
                	    e.printStackTrace();
            		}
            		try{
                	    stmt.close();
            		}catch (Exception e) {
                	    e.printStackTrace();
            		}
        	}
	
	return nodes;
    }
    public RequirementTreeTableModel nextRecord(Connection connection,String projectId) throws Exception {
	// levelMap holds the nodes of the previous level, keyed by requirement id, and lastLevelMap
	// collects those of the level being read.
	Map levelMap = new HashMap();
	Map lastLevelMap = new HashMap();
	Requirement2 itemNode = new Requirement2();
	Requirement2 tempNode = new Requirement2();//根节点
	Statement stmt = null;
	ResultSet rs = null;
	int currentLevel = 0;
	try {
    	    	stmt = connection.createStatement();
	    	String sql = "select * from "+schema+".requirement where project_id='"+projectId+"' order by level";
	    	logger.info(sql);
	    	rs = stmt.executeQuery(sql);
	    	while(rs.next()){
	    	    itemNode = new Requirement2();
	    	    itemNode.setRequirementId( rs.getInt("rqid"));
	    	    itemNode.setLabel( rs.getString("name") );
	    	    itemNode.setStatus( rs.getInt("covered") );
	    	    itemNode.setCreator( rs.getString("author") );
	    	    itemNode.setCreateDate( rs.getDate("created_date") );
	    	    itemNode.setPriority( rs.getInt("priority") );
	    	    itemNode.setType( rs.getInt("type") );
	    	    itemNode.setReviewStatus( rs.getInt("review") );
	    	    itemNode.setLevel( rs.getInt("level") );
	    	    itemNode.setOrderIndex(rs.getInt("parent_id"));
	    	    itemNode.setDescription( rs.getString("description") );
	    	    itemNode.setTypeName(rs.getString("filename"));
	    	    itemNode.setRemark( rs.getString("theme") );
		    // Rows come sorted by level, so a level change means the previous level is complete:
		    // it becomes the parent lookup and a fresh map starts for the new level.
		    if(currentLevel != rs.getInt("level")){
			levelMap = new HashMap();
			levelMap = lastLevelMap;
			lastLevelMap = new HashMap();
			currentLevel = rs.getInt("level");
		    }
    		    if(rs.getInt("level") != 0){
    			// A parent is looked up only among the nodes of the level directly before; a row
    			// whose parent_id is not found there is left out of the tree.
    			Requirement2 parentNode = (Requirement2) levelMap.get(rs.getInt("parent_id"));
    			if(parentNode!=null){
    			    parentNode.add(itemNode);
    			}
    		    }else{
    			// A level-0 row becomes the root; if several exist, the last one read wins.
    			tempNode=itemNode;
    		    }
    		    // Trace: rows 1 (level 0), 2 and 3 (level 1, parent 1), 4 (level 2, parent 2) give
    		    // root 1 with children 2 and 3, and 4 under 2.
    		    lastLevelMap.put(itemNode.getRequirementId(), itemNode);
	    	}
	    	//mark:在数据库中自动创建一个根
	    	if(tempNode.getLabel()==null||tempNode.getLabel().trim().equals("")){
	    		System.err.println("to start1");
	    		// rqid and parent_id are left out of the column list, so the database supplies
	    		// their values for the new root row.
	    		String sql2 = "insert into "+schema+".requirement(project_id,name,covered,author,"
	    			+"created_date,priority,type,review,level,"
	    			+"description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?)";
	    		PreparedStatement prepareStatement = connection.prepareStatement(sql2);
	    		prepareStatement.setString(1, projectId);
	    		prepareStatement.setString(2, "\u9ed8\u8ba4\u9700\u6c42");
	    		prepareStatement.setInt(3, 3);
	    		prepareStatement.setString(4, "admin");
	    		prepareStatement.setDate(5,new Date(System.currentTimeMillis())  );
	    		prepareStatement.setInt(6, 3);
	    		prepareStatement.setInt(7, 0);
	    		prepareStatement.setInt(8, 0);
	    		prepareStatement.setInt(9, 0);
	    		prepareStatement.setString(10, "it is the root");
	    		prepareStatement.setString(11, "all the theme");
	    		prepareStatement.setString(12, "no accessory");
	    		logger.info(sql2);
	    		prepareStatement.execute();
	    		prepareStatement.close();
	    		//重新赋值
	    		tempNode = new Requirement2();
	    		// This query has no ordering, and the root is taken from whichever row it returns
	    		// first; running it on stmt also closes the earlier result set.
	    		sql =  "select * from "+schema+".requirement where project_id='"+projectId+"'";
	    		logger.info(sql);
	    		rs = stmt.executeQuery(sql);
	    		rs.next();
	    		    
	    		tempNode.setRequirementId( rs.getInt("rqid"));
	    		tempNode.setLabel( rs.getString("name") );
	    		tempNode.setStatus( rs.getInt("covered") );
	    		tempNode.setCreator( rs.getString("author") );
	    		tempNode.setCreateDate( rs.getDate("created_date") );
	    		tempNode.setPriority( rs.getInt("priority") );
	    		tempNode.setType( rs.getInt("type") );
	    		tempNode.setReviewStatus( rs.getInt("review") );
	    		tempNode.setLevel( rs.getInt("level") );
	    		tempNode.setOrderIndex(rs.getInt("parent_id"));
	    		tempNode.setDescription( rs.getString("description") );
	    		tempNode.setTypeName(rs.getString("filename"));
	    		tempNode.setRemark( rs.getString("theme") );
	    	}
	    	
	} finally {
		try{
    	    	    rs.close();
    		}catch (Exception e) {
    		}
    		try{
    	    	    stmt.close();
    		}catch (Exception e) {
    		}
    	}
	// The model wraps only the root; every other node reaches it through the parentNode.add calls
	// above.
	return new RequirementTreeTableModel(tempNode);//动态将根节点传回
    }
    
    

    public int countInTx(int primaryKey, Connection connection,String projectId) throws Exception {
	Statement stmt = null;
	ResultSet rs = null;
	int count = 1;
	int level=0;
	try {
	    StringBuffer sb = new StringBuffer();
	    sb.append("select * from "+schema+".requirement where project_id='"+projectId+"' and RQID="+primaryKey+"");
	    stmt = connection.createStatement();
	    rs =  stmt.executeQuery(sb.toString());
	    if(rs.next()){
		// Example: a row stored with LEVEL 2 gives 3; a missing row or an error leaves 0.
		level = rs.getInt("LEVEL") + 1;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}finally{
    		try{
    		    rs.close();
		    stmt.close();
		}catch (Exception e) {
		    e.printStackTrace();
		}
	}
	return level;
    }

    public boolean isPresent(String name, Connection connection,String projectId) throws Exception {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean flag = true;
	try{
	    StringBuffer sb = new StringBuffer();
	    sb.append("select * from "+schema+".requirement where project_id=? and name=?");
	    stmt = connection.prepareStatement(sb.toString());
	    stmt.setString(1, projectId);
	    stmt.setString(2, name);
	    rs = stmt.executeQuery();
	    // Any matching row marks the name as taken; on error the flag stays true.
	    if(rs.next()){
		flag = false;
	    }
    	} catch (Exception e) {
    	    e.printStackTrace();
        }finally{
        	try{
        	    rs.close();
        	    stmt.close();
        	}catch (Exception e) {
        	    e.printStackTrace();
        	}
        }
	return flag;
    }

    public void updateFieldInTx(int primaryKey, String fieldName, Connection connection,String projectId) throws Exception {
	PreparedStatement ps = null;
	ResultSet rs = null;
	try {
	    StringBuffer sb = new StringBuffer();
	    // The string passed as fieldName is the new description text, bound as a parameter rather
	    // than spliced into the SQL.
	    sb.append("update "+schema+".requirement set description=");
	    sb.append("?");
	    sb.append(" where PROJECT_ID=? and rqid="+primaryKey+"");
	    logger.info(sb);
	    ps = connection.prepareStatement(sb.toString());
	    ps.setString(1, fieldName);
	    ps.setString(2, projectId);
	    ps.executeUpdate();
    	} catch (SQLException e) {
    	    e.printStackTrace();
        }finally{
    		try{
    		    rs.close();
    		}catch (Exception e) {
    		}	
    		try{
    		    ps.close();
    		}catch (Exception e) {
    		}
        }
    }
    public void insertRowInTx(Requirement2 node, int key, Connection connection, String value,String projectId) throws Exception {
	
    }
    /**
     * 批量插入需求历史记录
     * @param connection
     * @param list
     * @throws SQLException 
     */
    public void batchInsert(Connection connection,List list) throws SQLException{
	PreparedStatement ps = null;
	ArticleModel requirementHistory = null;
	try{
	    // One timestamp is taken before the loop, so every row in the batch gets the same time.
	    String now = CommonUtils.currentDateTimeString();
	    int index = 0;
	    String insertSql = new StringBuilder("insert into ")
								.append(schema)
								.append(".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)")
								.toString();
	    logger.info("addReqHistory: "+insertSql);
	    ps = connection.prepareStatement(insertSql);
	    for(Object obj:list){
		// The index restarts at 1 for each model, because every addBatch reuses the same statement
		// parameters.
		index = 1;
		requirementHistory = (ArticleModel) obj;
		ps.setInt(index++, requirementHistory.getPkId());
		ps.setInt(index++, requirementHistory.getProjectId());
		ps.setString(index++, requirementHistory.getTitle());
		ps.setString(index++, requirementHistory.getContent());
		ps.setString(index++, requirementHistory.getAuthor());
		ps.setString(index++, requirementHistory.getUserName());
		ps.setString(index++, now);
		ps.setInt(index++, requirementHistory.getSequence());
		ps.addBatch();
	    }
	    ps.executeBatch();
	}finally{
	    try{
		ps.close();
	    }catch(Exception e){
		e.printStackTrace();
	    }
	}
    }
    
    public void storeStreamInTx(int primaryKey, InputStream value, String type,  int length, Connection connection,String projectId) throws Exception {
	PreparedStatement ps = null;
	try{
	    StringBuffer sb = new StringBuffer();
	    sb.append("update "+schema+".requirement set accessory = ?");
	    sb.append(" where PROJECT_ID='"+projectId+"' and rqid= " + primaryKey);
	    logger.info(sb);
	    PreparedStatement ADD_STREAM = connection.prepareStatement(sb.toString());
	    // Exactly length bytes are read from the stream into the accessory column.
	    ADD_STREAM.setBinaryStream(1,value,length);
	    ADD_STREAM.executeUpdate();
	    ADD_STREAM.close();
	    sb=new StringBuffer();
	    // The second update records the type string as the filename column, which other methods
	    // read back as the node's type name.
	    sb.append("update "+schema+".requirement set filename =");
	    sb.append("?");
	    sb.append(" where PROJECT_ID='"+projectId+"' and rqid= " + primaryKey);
	    logger.info(sb.toString());
	    ps = connection.prepareStatement(sb.toString());
	    ps.setString(1, type);
	    ps.executeUpdate();
    	} catch (Exception e) {
    	    e.printStackTrace();
        }finally{
    		try{
    		   ps.close();
    		}catch (Exception e) {	
    		}
    	}
    }
    
    public int nextRequirementId(Connection connection,String projectId) {
	int id = 0;
	ResultSet rs = null;
	PreparedStatement prepareStatement = null;
	try{
	    prepareStatement = connection.prepareStatement("select max(RQID) from "+schema+".requirement where project_id='"+projectId+"'");
	    rs = prepareStatement.executeQuery(); 
	    String sql = "select max(RQID) from "+schema+".requirement where project_id='"+projectId+"'";
	    // max() over an empty project gives SQL NULL, which getInt reads as 0, so the first id is
	    // 1; after a SQLException the method returns 0.
	    if(rs.next()){
		id = rs.getInt(1);
	    }
	    logger.info(sql);
	    id++;
	} catch (SQLException e) {
	    logger.info(e.getMessage());
	}
	return id;
    }
    
    //关闭结果集、语句和连接
    public void closeResources(ResultSet rs, Connection connection, PreparedStatement ps){
	// Each resource is closed in its own try block, so a failure closing one does not stop the
	// others, and null arguments are skipped.
	try{
	    if(rs!=null )
		rs.close();
	}catch (Exception e) {
            e.printStackTrace();
        }
		
	try{
	    if(ps!=null)
		ps.close();
	}catch (Exception e) {
            e.printStackTrace();
        }
	try{
	    if(connection!=null){connection.close();}
	}catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void saveItemInTx(Requirement2 node, Connection connection,String projectId,String createdUser) throws Exception {
	PreparedStatement ps = null;
	ResultSet rs = null;
	try{
	    ps = null;
	    String sql = "insert into "+schema+".requirement(rqid,project_id,name,covered,author,"
				+"created_date,created_user,priority,type,review,parent_id,level,"
				+"description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	    ps = connection.prepareStatement(sql);
	    ps.setInt(1, node.getRequirementId());
	    ps.setString(2, projectId);
	    ps.setString(3, node.getLabel());
	    ps.setInt(4, node.getStatus());
	    // The creating user fills both author and created_user.
	    ps.setString(5, createdUser);
	    ps.setDate(6, node.getCreateDate());
	    ps.setString(7, createdUser);
	    ps.setInt(8,node.getPriority());
	    ps.setInt(9,node.getType());
	    ps.setInt(10, node.getReviewStatus());
	    // The node's order index holds the parent id, as loaded in nextRecord and findMapInTx.
	    ps.setInt(11,node.getOrderIndex());
	    ps.setInt(12, node.getLevel());
	    ps.setString(13, node.getDescription());
	    ps.setString(14, node.getRemark());
	    ps.setString(15, node.getTypeName());
            logger.info(sql);
            ps.execute();
	    // The insert is committed here on the caller's connection, so under manual commit mode it
	    // becomes durable before the caller's own commit.
	    connection.commit();
    	}catch (SQLException e) {
    	    e.printStackTrace();
    	    throw e;
        }finally{
            closeResources(rs,null,ps); // the caller's connection, which it commits and closes
        }
    }
    //查询需求的附件和文件名，查询后关闭连接
    public List queryList(int key, Connection connection,String projectId){
	Statement stmt = null;
	ResultSet rs = null;
	Blob blob = null;
	String fileName;
	List result = new ArrayList();
	try{
	    stmt = connection.createStatement();
	    String sql = "select accessory,FILENAME from "+schema+".requirement where PROJECT_ID='"+projectId+"' and rqid = "+key;
            logger.info(sql);
            rs = stmt.executeQuery(sql);
                
            // With no matching row, reading the Blob fails and the method returns null after the
            // connection is closed.
            rs.next();
            blob = rs.getBlob(1);
	    fileName = rs.getString(2);
	    result.add(blob);
	    result.add(fileName);
	    return result;
	}catch (Exception e) {
            e.printStackTrace();
        }finally{
            try{
                connection.close();
            }catch (Exception e) {
    	    
        	}
        }
	return null;
    }
    
    public void showDialog(Component parent, Requirement2 node, Connection connection,String projectId) throws Exception {

    }
    
    public void saveItemIfAbsent(Requirement2 node, Connection connection,String projectId) throws Exception  {
	PreparedStatement ps = null;
	ResultSet rs = null;
	// Holds the stored req_RBT before the update; a null or empty value counts as "0".
	String assignee = "";
	StringBuffer sb = new StringBuffer();
	sb.append("update "+schema+".requirement set name=? ");
	sb.append(" , covered=?");
	sb.append(" , priority=?");
	sb.append(" , type=?");
	sb.append(" , review=?");
	sb.append(" , theme=?");
	sb.append(" , req_RBT=?");
	sb.append(" , description=?");
	sb.append(" where project_id=? and rqid=? ");
    	try{
    	    logger.info(sb.toString());
    	  //需求工时发生改变，改变用例设计中的工时
    	     ps=connection.prepareStatement("select req_RBT from "+schema+".requirement where project_id=? and rqid=?");
    	     ps.setInt(1, Integer.parseInt(projectId));
    	     ps.setInt(2,node.getRequirementId());
    	     rs=ps.executeQuery();
    	     if(rs.next()){
    		assignee = rs.getString(1)==null?"0":rs.getString(1);
    		assignee = "".equals(assignee)?"0":assignee;
    	    }
    	     // Scene values are rescaled only when the previous value was not "0", which also
    	     // avoids dividing by zero.
    	     if(!"0".equals(assignee)){
    		List result=new ArrayList();
    		String sql = "select pk_id,scene_RBT from "+schema+".tc_req_scene where project_id=? and fk_req_id=?";
    		ps = connection.prepareStatement(sql);
    		ps.setInt(1, Integer.parseInt(projectId));
    		ps.setInt(2,node.getRequirementId());
    		rs=ps.executeQuery();
    		String[]reqRbts = null;
    		while(rs.next()){
    		    reqRbts=new String[]{String.valueOf(rs.getInt(1)),rs.getString(2)};
    		    result.add(reqRbts);
    		}
    		if(result.size()>0){
    		    float reqRbt = 0.0f;
    		    float sceneRbt = 0.0f;
    		    // An empty new value is stored as "0" so that Float.parseFloat below accepts it.
    		    if("".equals(node.getAssignee())){
    			node.setAssignee("0");
    		    }
    		    sql="update "+schema+".tc_req_scene set scene_RBT=? where project_id=? and pk_id=?";
    		    ps=connection.prepareStatement(sql);
    		    for(String[]sceneReqRbts:(List<String[]>)result){
    			// Scenes holding "0" or an empty value are skipped and keep what they have.
    			if(!"0".equals(sceneReqRbts[1]) && !"".equals(sceneReqRbts[1])){
    			    reqRbt = Float.parseFloat(node.getAssignee());
    			    sceneRbt = Float.parseFloat(sceneReqRbts[1]);
    			    // Each scene keeps its share: old 10, new 15 and scene 4 give 15 / 10 * 4 =
    			    // 6.0.
    			    float resultRbt = reqRbt / Float.parseFloat(assignee) * sceneRbt;
    			    // The value is cut to two decimals with ROUND_DOWN rather than rounded: old 3,
    			    // new 2 and scene 5 give 3.333… and store 3.33.
    			    ps.setString(1, String.valueOf((new BigDecimal(resultRbt).setScale(2, BigDecimal.ROUND_DOWN).floatValue())));
    			    ps.setInt(2, Integer.parseInt(projectId));
    			    ps.setInt(3, Integer.parseInt(sceneReqRbts[0]));
    			    ps.addBatch();
    			}
    		    }
    		    ps.executeBatch();
    		}
    		logger.info(sql);
    	    }
    	    ps = connection.prepareStatement(sb.toString());
	    ps.setString(1, node.getLabel());
	    ps.setInt(2, node.getStatus());
	    ps.setInt(3, node.getPriority());
	    ps.setInt(4, node.getType());
	    ps.setInt(5, node.getReviewStatus());
	    ps.setString(6, node.getRemark());
	    // req_RBT receives the node's assignee value, the same value used as the new total in the
	    // scaling above.
	    ps.setString(7, node.getAssignee());
	    ps.setString(8, node.getDescription());
	    ps.setString(9, projectId);
	    ps.setInt(10, node.getRequirementId());
    	    ps.execute();
    	}catch (SQLException e) {
	    logger.info("update requirement fail"+e);
	    throw e;
        }finally{
        	try{
        	    if(ps!=null){ps.close();}
        	}catch (Exception e) {
        	}
        }
    }
    
    /**
     * 根据字段标记更新需求的优先级、类型或评审状态
     */
    public void removeItem(int whichFlag, Requirement2 node, Connection connection) throws Exception {
		Statement statement = null;
		StringBuffer sb = new StringBuffer();
		sb.append(" update "+schema+".requirement set ");
		// Flags 3, 4 and 5 choose the priority, type or review column; the value is taken from the
		// matching node field.
		switch (whichFlag) {
		case 3:
			sb.append(" priority = " + node.getPriority());
			break;
		case 4:
			sb.append(" type = " + node.getType());
			break;
		case 5:
			sb.append(" review = " + node.getReviewStatus());
			break;
		}
		
		// The project_id filter uses the node's getCoverageStatus value.
		sb.append(" where project_id="+"'"+node.getCoverageStatus());
		sb.append("' and rqid ="+node.getRequirementId());
		try {
			logger.info(sb.toString());
			statement = connection.createStatement();	    
			statement.execute(sb.toString());
		} catch (SQLException e) {
			logger.info("update "+schema+".requirement status fail"+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
			    if(statement != null )
				statement.close();
			}catch (Exception e) {
			}	    
		}
    }

    public void insertValueInTx(int key, Requirement2 node, Object value, Connection connection,String projectId) throws Exception {
	
    }
    
    public Requirement2 getItemByStatement(int rid, Statement stmt,Integer pid) throws Exception {
    	ResultSet rs=null;
    	Requirement2 result=null;
    	// The statement belongs to the caller; only the result set opened here is closed below.
    	String sql ="select * from " + schema +".requirement where project_id="+pid+" and rqid="+rid;
    	System.out.println(sql);
    	logger.info(sql);
    	rs = stmt.executeQuery(sql);
    	if(rs.next()){
    	    result = new Requirement2();
    	    result.setRequirementId( rs.getInt("rqid"));
    	    result.setLabel( rs.getString("name") );
    	    result.setStatus( rs.getInt("covered") );
    	    result.setCreator( rs.getString("author") );
    	    result.setCreateDate( rs.getDate("created_date") );
    	    result.setPriority( rs.getInt("priority") );
    	    result.setType( rs.getInt("type") );
    	    result.setReviewStatus( rs.getInt("review") );
    	    result.setLevel( rs.getInt("level") );
    	    result.setOrderIndex(rs.getInt("parent_id"));
    	    result.setDescription( rs.getString("description") );
    	    result.setTypeName(rs.getString("filename"));
        	result.setRemark( rs.getString("theme") );
     	}
    	rs.close();
    	return result;
      }
    
    public String newestValue(int lid, Connection connection, String projectId) throws SQLException {
		StringBuffer sb = new StringBuffer();
		Statement stmt = null;
		ResultSet rs = null;
		try{
		    stmt = connection.createStatement();
		    String sql = "select caseName from "+schema+".requirement_Case where projectid='"+projectId+"' and reqid ="+lid+" group by caseName";
	            logger.info(sql);
	            rs = stmt.executeQuery(sql);
	            // Case names are joined with " ; ": names A and B build "A ; B ; ", and deleting
	            // the last character leaves "A ; B ;".
	            while(rs.next()){
	        	sb.append(rs.getString("caseName")+" ; ");
	            }
	    	if(sb.length()>0){
	        	sb.deleteCharAt(sb.length()-1);
	    	}else{
	        	sb.append("");	
	    	}
		}finally{
			try{
				rs.close();
				stmt.close();
			}catch (Exception e) {
			}
		}
		return sb.toString();
    }
    
    //将该节点的子节点递归加入树中，并把名称依次存入到列表中
    public void saveList(Requirement2 node,List list,Connection connection,String projectId) throws SQLException {
	PreparedStatement ps = null;
	ResultSet rs = null;
	try{
	    ps = connection.prepareStatement("select rqid,name from "+schema+".requirement where project_id='"+projectId+"' and parent_Id ="+node.getRequirementId());
	    rs = ps.executeQuery();
	    Requirement2 tempNode = null;
	    // Each child gets only its id and label; its name goes into the list as it is attached to
	    // the node.
	    while(rs.next()){
	        tempNode = new Requirement2();
	        tempNode.setRequirementId(rs.getInt(1));
	        tempNode.setLabel(rs.getString(2));
	        list.add(rs.getString(2));
	        node.add(tempNode); 
	    }
	    // The result set and statement are closed before recursing, so open statements do not pile
	    // up with tree depth.
	    rs.close();
	    ps.close(); 
	    // Children are loaded one level per call and then descended in order: for root R with
	    // children A and B, where A has A1, the list becomes A, B, A1.
	    for(int i=0; i<node.getChildCount();i++){
	        Requirement2 childNode = (Requirement2)node.getChildAt(i);
	        saveList(childNode,list, connection,projectId);
	    }
    	}finally{
            try{
        	    rs.close();
        	    ps.close(); 
            }catch (Exception e) {
        	}
        }
    }
    /**
     * 将列表中的用例批量关联到场景
     * @param lockedlist
     * @param id
     * @param connection
     * @param id2
     */
    public void storeBatch(List lockedlist, Integer id, Connection connection, Integer id2){
	PreparedStatement stmt = null;
	String addCaseSceneSql = null;
	try{
	    // The scene id is written into the SQL once, and each batch entry binds one case pk_id
	    // together with the project id.
	    addCaseSceneSql =  "update " + schema + ".allcase set fk_scene_id = " + id +" where pk_id = ? and project_id = ?";
	    stmt = connection.prepareStatement(addCaseSceneSql);
	    for (int i = 0; i < lockedlist.size(); i++) {
		// List entries must be Strings; each one becomes the pk_id of a case moved to this scene.
		stmt.setString(1, (String) lockedlist.get(i)); 
		stmt.setInt(2, id2);
		stmt.addBatch();
	    }
	    stmt.executeBatch();
	    logger.info(addCaseSceneSql.toString());
	}catch(Exception e){
	    logger.error("addCaseBySceneId 新增场景关联用例" + e.getMessage());
	    e.printStackTrace();
	}finally{
	    try{
		if(stmt!=null)
		    stmt.close();
	    }catch(Exception e){
		e.printStackTrace();
	    }
	}
    }

    /**
     * 获取场景绑定的组件ID列表
     * @param con
     * @param sceneId
     * @param projectId
     * @return
     */
    public List listCompleted(Connection con, Integer sceneId, Integer projectId) {
		List resultList = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Each tc_scene_set row of the scene contributes one component id, so repeats stay in the
		// list.
		String checkBindSet = "SELECT fk_com_id FROM "+schema+".tc_scene_set where project_id=? and fk_scene_id=?";
		try{
		    ps = con.prepareStatement(checkBindSet);
		    ps.setInt(1, projectId);
		    ps.setInt(2, sceneId);
		    rs = ps.executeQuery();
		    while(rs.next()){
		    	resultList.add(rs.getInt("fk_com_id"));
		    }
		}catch(SQLException e){
		    logger.error("checkSceneBCom  检查场景是否绑定组件" + e.getMessage());
		}finally{
		    try{
			if(ps!=null){
			    ps.close();
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}
		return resultList;
	}
    
    /**
     * 获取用例绑定的组件ID列表
     * @param con
     * @param caseId
     * @param projectId
     * @return
     */
	public List listPending(Connection con, Integer caseId, Integer projectId){
		PreparedStatement ps = null;
		ResultSet rs = null;
		List resultList = new ArrayList();
		// The case's table_name acts as the set_name key that links allcase_set rows to the case.
		String checkBindCom = "select fk_com_id from "
				+ schema+".allcase_set where set_name in (select table_name from "+schema+".allcase where pk_id=? and project_id= ?) and project_id= ?";
		try {
		    ps = con.prepareStatement(checkBindCom);
		    ps.setInt(1, caseId);
		    ps.setInt(2, projectId);
		    ps.setInt(3, projectId);
		    rs = ps.executeQuery();
		    while (rs.next()) {
		    	resultList.add(rs.getInt("fk_com_id"));
		    }
		} catch (SQLException e) {
		    logger.error("checkAllCaseSetByCaseId 检查用例组件是否存在"+ e.getMessage());
		} finally{
		    try{
			if(ps!=null){
			    ps.close();
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}
		return resultList;
	}
    /**
     * 检查用例组件是否存在
     * @param con
     * @param caseId
     * @param projectId
     * @return
     */
	public boolean isReady(Connection con, Integer caseId, Integer projectId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Boolean flag = false;
		// Uses "=" with the subquery, which expects at most one allcase row for the id and
		// project; true when at least one component row exists.
		String checkBindCom = "select count(case_name) from "
				+ schema+".allcase_set where set_name = (select table_name from "+schema+".allcase where pk_id=? and project_id= ?) and project_id= ?";
		try {
			ps = con.prepareStatement(checkBindCom);
			ps.setInt(1, caseId);
			ps.setInt(2, projectId);
			ps.setInt(3, projectId);
			rs = ps.executeQuery();
			int result=0;
			if (rs.next()) {
				result = rs.getInt(1);
			}
			if(result>0){
				flag = true;
			}
		} catch (SQLException e) {
		    logger.error("checkAllCaseSetByCaseId 检查用例组件是否存在"
					+ e.getMessage());
			e.printStackTrace();
		} finally{
		    try{
			if(ps!=null){
			    ps.close();
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}
		return flag;
	}
    /**
     * 检测场景和用例依赖组件是否相同
     * @param con
     * @param sceneId
     * @param cId
     * @param projectId
     * @return
     */
	public boolean checkRange(Connection con, Integer sceneId, Integer cId, Integer projectId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean flag = false;
		// True when the scene and the case share at least one component id; the scene rows are
		// filtered by scene only, the case side by project.
		String checkBindSet = "SELECT count(pk_id) FROM "+schema+".tc_scene_set "
				+ "where fk_scene_id=? and fk_com_id in ("
				+ "select fk_com_id from "+schema+".allcase_set "
				+ "where set_name in ("
				+ "select table_name from "+schema+".allcase "
				+ "where pk_id=? and project_Id=?) and project_Id=?)";
		try {
			ps = con.prepareStatement(checkBindSet);
			ps.setInt(1, sceneId);
			ps.setInt(2, cId);
			ps.setInt(3, projectId);
			ps.setInt(4, projectId);
			rs = ps.executeQuery();
			int result =0;
			if (rs.next()) {
				result = rs.getInt(1);
			}
			if(result>0){
				flag = true;
			}
		} catch (SQLException e) {
		    logger.error("checkAllcaseAndRequirment 检测场景和用例依赖组件是否相同"
					+ e.getMessage());
			e.printStackTrace();
		} finally{
		    try{
			if(ps!=null){
			    ps.close();
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}
		return flag;
	}

    /**
     * checkSceneBAllCase  检测场景是否绑定用例
     * @param con
     * @param sceneId
     * @param projectId
     * @return
     */
	public boolean isLocked(Connection con, Integer sceneId, Integer projectId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean flag = false;
		// True when any case in allcase points at this scene through fk_scene_id.
		String checkCase =  "select count(pk_id) from " + schema + ".allcase where fk_scene_id=? and project_id=?";
		try {
			ps = con.prepareStatement(checkCase);
			ps.setInt(1, sceneId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			int result = 0;
			if (rs.next()) {
				result = rs.getInt(1);
			}
			if(result>0){
				flag = true;
			}
		} catch (SQLException e) {
		    logger.error("checkSceneBAllCase  检测场景是否绑定用例" + e.getMessage());
			e.printStackTrace();
		} finally{
		    try{
			if(ps!=null){
			    ps.close();
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}
		return flag;
	}
    /**
     * 检查场景是否绑定组件
     * @param con
     * @param sceneId
     * @param projectId
     * @return
     */
	public boolean isEnabled(Connection con, Integer sceneId, Integer projectId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean flag = false;
		// Gives the same answer as checking that listCompleted returns a non-empty list for the
		// scene.
		String checkBindSet = "SELECT count(pk_id) FROM "+schema+".tc_scene_set where project_id=? and fk_scene_id=?";
		try {
			ps = con.prepareStatement(checkBindSet);
			ps.setInt(1, projectId);
			ps.setInt(2, sceneId);
			rs = ps.executeQuery();
			int result = 0;
			if (rs.next()) {
				result = rs.getInt(1);
			}
			if(result>0){
				flag = true;
			}
		} catch (SQLException e) {
		    logger.error("checkSceneBCom  检查场景是否绑定组件" + e.getMessage());
			e.printStackTrace();
		} finally{
		    try{
			if(ps!=null){
			    ps.close();
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}
		return flag;
	}
    /**
     * 清除场景和用例的依赖关系
     * @param con
     * @param sceneId
     * @param projectId
     */
	public void resetState(Connection con, Integer sceneId, Integer projectId) {
		PreparedStatement ps = null;
		// -1 is the fk_scene_id marking a case as not bound to any scene, the inverse of
		// storeBatch.
		String delCase = "update " + schema+".allcase set fk_scene_id=-1 where fk_scene_id=? and project_id=?";
		try {
			ps = con.prepareStatement(delCase);
			ps.setInt(1, sceneId);
			ps.setInt(2, projectId);
			ps.executeUpdate();
		} catch (SQLException e) {
		    logger.error("deleteSceneCase  清除场景原有的用例" + e.getMessage());
			e.printStackTrace();
		} finally{
		    try{
			if(ps!=null){
			    ps.close();
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}
	}
    /**
     * 新增一条场景关联用例记录
     * @param sceneId
     * @param caseName
     * @param caseId
     * @param connection
     * @param projectId
     */
    public void updateStatusFlag(String sceneId,String caseName,Integer caseId, Connection connection, Integer projectId) {
	PreparedStatement stmt = null;
	try{
	    StringBuffer sb = new StringBuffer();
	    sb.append("insert into "+schema+".tc_scene_case( project_id,scene_id,case_id,case_name)");
	    // Project, case and scene ids are written into the SQL text, while the case name is bound
	    // as a parameter.
	    sb.append(" values ("+projectId);
	    sb.append(","+caseId);
	    sb.append(","+ sceneId);
	    sb.append(",?)");
	    stmt = connection.prepareStatement(sb.toString());
	    stmt.setString(1, caseName);
	    stmt.executeUpdate();
	    logger.info(sb.toString());
	}catch(Exception e){
	    logger.error("addCaseBySceneId 新增场景关联用例"+e.getMessage());
	    e.printStackTrace();
	}finally{
	    try{
		if(stmt != null )
		    stmt.close();
	    }catch (Exception e) {
	    }
	}
    }
    
    public boolean hasPending(Connection con, Integer sceneId,Integer projectId) {
    	PreparedStatement updateStatement=null;
    	int result=0;
    	boolean flag = false;
    	try {
    		StringBuffer sb = new StringBuffer();
    		// Sets covered to 1 on the requirement that owns the given scene; the result is true
    		// when at least one row changed and false on error.
    		sb.append(" update "+schema+".requirement set covered = ? where project_id = ? and rqId in  ");
    		sb.append(" ( select fk_req_id from "+schema+".tc_req_scene where project_id =? and pk_id =?)  ");
    		updateStatement = con.prepareStatement(sb.toString());
    		updateStatement.setInt(1, 1);
    		updateStatement.setInt(2, projectId);
    		updateStatement.setInt(3, projectId);
    		updateStatement.setInt(4, sceneId);
    		result=updateStatement.executeUpdate();
    		if(result>0){
    			flag = true;
    		}
    	} catch (Exception e) {
    	    logger.error("updateReqCoverage 修改覆盖度" +e.getMessage());
    		e.printStackTrace();
    		return false;
    	} finally {
    		try{
    			if(updateStatement!=null)
    			    updateStatement.close();
    		}catch(Exception e){
    		}
    	}
    	return flag;
    }
    
    public boolean isMatch(String caseName, Integer projectId, Integer sceneId, Connection connection) {
		Statement st = null;
		boolean flag = false;
		try {
		    st = connection.createStatement();
		    String sql = "delete from "+schema+".tc_scene_case where project_id="+projectId+" and scene_id="+sceneId;
		    // A null or blank caseName removes every case link of the scene; otherwise only links
		    // whose case_id equals that value.
		    if (!CommonUtils.isBlankOrNull(caseName)) {
				sql = sql + " and case_id=" + caseName;
		    }
		    logger.info(sql);
		    int result = st.executeUpdate(sql);
		    if(result>0){
				flag = true;
		    }
		} catch (Exception e) {
		    logger.error("deleteCaseByRq 删除场景关联用例"+e.getMessage());
			e.printStackTrace();
			flag = false;
		}finally{
		    try{
			if(st != null )
			    st.close();
		    }catch (Exception e) {
		    }
		}
		return flag;
	}
    
    /**
     * 获取allcase关联组件
     * @param connection
     * @param id
     * @return
     */
	public List listByName(Connection connection, String id, String projectId) {
		PreparedStatement ps =null;
		ResultSet rs =null;
		List list = new ArrayList();
		// Map keys are the column names that saveBatch reads back when copying these rows into
		// tc_scene_set.
		String sql = "select case_name,fk_com_id,case_type,case_role,wl_action from "+schema+".allcase_set where project_id = ? and set_name in (select table_name from "+schema+".allcase where project_id =? and fk_scene_id = ?)";
		try{
			ps = connection.prepareStatement(sql);
			ps.setString(1, projectId);
			ps.setString(2, projectId);
			ps.setString(3, id);
			rs = ps.executeQuery();
			while(rs.next()){
				Map map = new HashMap();
				map.put("case_name", rs.getString("case_name"));			
				map.put("fk_com_id", rs.getString("fk_com_id"));
				map.put("case_type", rs.getString("case_type"));
				map.put("case_role", rs.getString("case_role"));
				map.put("wl_action", rs.getString("wl_action"));
				list.add(map);
			}
		}catch (Exception e) {
    	    	e.printStackTrace();
		}finally{
		    try{
		        if(ps!=null){
		    	ps.close();
		        }
		    }catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
		return list;
	}
    
    /**
     * 获取allcase依赖关系
     * @param connection
     * @param id
     * @return
     */
	public List listByType(Connection connection, String id, String projectId) {
		PreparedStatement ps =null;
		ResultSet rs =null;
		List list = new ArrayList();
		String sql = "select case_name,depend from "+schema+".allcase_set_dep where project_id = ? and set_name in (select table_name from "+schema+".allcase where project_id = ? and fk_scene_id = ?)";
		try{
			ps = connection.prepareStatement(sql);
			// Both ids are parsed as integers here, so a non-numeric value ends in an empty list
			// after the exception is printed.
			ps.setInt(1, Integer.parseInt(projectId));
			ps.setInt(2, Integer.parseInt(projectId));
			ps.setInt(3, Integer.parseInt(id));
			rs = ps.executeQuery();
			while(rs.next()){
				Map map = new HashMap();
				map.put("case_name", rs.getString("case_name"));
				map.put("depend", rs.getString("depend"));
				list.add(map);
			}
		}catch (Exception e) {
	    	e.printStackTrace();
		}finally{
		    try{
		        if(ps!=null){
		    	ps.close();
		        }
		    }catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
		return list;
	}
    
    /**
     * 获取allcase输入输出量
     * @param connection
     * @param id
     * @return
     */
	public List listByOwner(Connection connection, String id, String projectId) {
		PreparedStatement ps =null;
		ResultSet rs =null;
		List list = new ArrayList();
		// Returns input and output rows of all cases bound to the scene, keyed the way replaceAll
		// reads them.
		String sql = "select type,name,assign,value,description from "+schema+".allcase_set_io where project_id = ? and set_name in (select table_name from "+schema+".allcase where project_id =? and fk_scene_id = ?)";
		try{
			ps = connection.prepareStatement(sql);
			ps.setInt(1, Integer.parseInt(projectId));
			ps.setInt(2, Integer.parseInt(projectId));
			ps.setInt(3, Integer.parseInt(id));
			rs = ps.executeQuery();
			while(rs.next()){
				Map map = new HashMap();
				map.put("type", rs.getString("type"));
				map.put("name", rs.getString("name"));
				map.put("assign", rs.getString("assign"));
				map.put("value", rs.getString("value"));
				map.put("description", rs.getString("description"));
				list.add(map);
			}
		}catch (Exception e) {
	    	e.printStackTrace();
		}finally{
		    try{
		        if(ps!=null){
		    	ps.close();
		        }
		    }catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
		return list;
	}
    
    //保存场景中包含的所有用例组件
    public void saveBatch(Connection con, String csId, String projectId, List list, int pkId) {
    	PreparedStatement ps=null;
    	// pk_id is supplied by the caller rather than generated, so pkId must be the first of a
    	// free run of ids.
    	String sql = "insert into " +schema+".tc_scene_set(project_Id,fk_scene_id,case_name,fk_com_id,case_type,case_role,wl_action,pk_id) values(?,?,?,?,?,?,?,?)";
    	try{
    	    ps = con.prepareStatement(sql);
    	    for(Object obj : list){
        		Map map = (Map)obj;
        		ps.setString(1, projectId);
        		ps.setString(2, csId);
        		// case_name is required; a null value fails with an exception before executeBatch,
        		// so none of the list's rows are inserted.
        		ps.setString(3, map.get("case_name").toString());
        		if(map.get("fk_com_id")!=null){
        		    ps.setString(4, map.get("fk_com_id").toString());
        		}else{
        		    ps.setString(4, null);
        		}
        		if(map.get("case_type")!=null){
        		    ps.setString(5, map.get("case_type").toString());
        		}else{
        		    ps.setString(5, null);
        		}
        		if(map.get("case_role")!=null){
        		    ps.setString(6,map.get("case_role").toString());
        		}else{
        		    ps.setString(6, null);
        		}
        		if(map.get("wl_action")!=null){
        		    ps.setString(7,map.get("wl_action").toString());
        		}else{
        		    ps.setString(7, null);
        		}
        		// Ids are handed out in list order: pkId 100 with three maps gives 100, 101 and
        		// 102.
        		ps.setInt(8, pkId++);
        		ps.addBatch();
    	    }
    	    ps.executeBatch();
    	}catch (Exception e) {
    	    e.printStackTrace();
        }finally{
		try{
		    if(ps!=null){
			ps.close();
		    }
		}catch (Exception e) {
		    e.printStackTrace();
		}
		}
	}

	public void saveAll(Connection con,String caId, String projectId, List list) {
		PreparedStatement ps=null;
		String sql = "insert into " +schema+".tc_scene_set_dep(project_Id,fk_scene_id,case_name,depend) values(?,?,?,?)";
		try{
		    	ps = con.prepareStatement(sql);
		    	for(Object obj : list){
		            Map map = (Map)obj;
		            ps.setString(1, projectId);
		            ps.setString(2, caId);
		            ps.setString(3, map.get("case_name").toString());
		            // Both case_name and depend must be present in each map, as in the rows
		            // listByType produces.
		            ps.setString(4, map.get("depend").toString());
		            ps.addBatch();
		    	}
		    	ps.executeBatch();
		}catch (Exception e) {
		    e.printStackTrace();
		}finally{
		try{
		    if(ps!=null){
			ps.close();
		    }
		}catch (Exception e) {
		    e.printStackTrace();
		}
		}
	}

	public void replaceAll(Connection con,String csId, String projectId, List list) {
		PreparedStatement ps=null;
		// type and name are required for every map, while assign, value and description may be
		// null and are then stored as SQL NULL.
		String sql = "insert into tc_scene_set_io(project_Id,fk_scene_id,type,name,assign,value,description) values(?,?,?,?,?,?,?)";
		try{
		    	ps = con.prepareStatement(sql);
		    	for(Object obj : list){
		            Map map = (Map)obj;
		            ps.setString(1, projectId);
		            ps.setString(2, csId);
		            ps.setString(3, map.get("type").toString());
		            ps.setString(4, map.get("name").toString());
		            if(map.get("assign")!=null){
		            	ps.setString(5, map.get("assign").toString());
		            }else{
		            	ps.setString(5, null);
		            }
		            if(map.get("value")!=null){
		            	ps.setString(6, map.get("value").toString());
		            }else{
		            	ps.setString(6, null);
		            }
		            if(map.get("description")!=null){
		            	ps.setString(7, map.get("description").toString());
		            }else{
		            	ps.setString(7, null);
		            }
		            ps.addBatch();
		    	}
		    	ps.executeBatch();
		}catch (Exception e) {
		    e.printStackTrace();
		}finally{
		try{
		    if(ps!=null){
			ps.close();
		    }
		}catch (Exception e) {
		    e.printStackTrace();
		}
		}
	}

	public void setProjectId(Integer projectId) {
		// The schema becomes whatever the base class's describe returns for the project id, and
		// every query built afterwards uses it.
		setSchema(describe(projectId));
	}
}
