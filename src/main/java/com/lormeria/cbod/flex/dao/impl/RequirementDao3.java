/*
 * Reads and writes requirement rows in a per-project schema whose prefix comes from
 * describe(projectId), running raw SQL on the JDBC connection of a Hibernate session opened for
 * each call. Query methods rebuild requirement trees from rows ordered by parent_id. They store
 * columns in ResultNode fields as they stand: rqid in lineNo, name in uniqueKey, parent_id in
 * endRow. Extended attributes come from requirement_attribute_value columns named value plus a
 * column_seq number. The save methods insert new rows or update child counts in batches flushed
 * every 50 rows under one commit, and document methods move default1 contents between the database
 * and temp .doc files. Every method that opens a session releases its result set, statement,
 * connection and session through closeResources in a finally block.
 */
package com.lormeria.cbod.flex.dao.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.hibernate.Session;
import org.jfree.util.Log;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.testcenter.excel.ResultNode;
import com.lormeria.cbod.flex.api.RequirementDao;
import com.lormeria.cbod.flex.word.WordConverter;
import com.lormeria.cbod.flex.word.model.AttachmentContext;
import com.lormeria.cbod.rptdata.ChartData;

/**
 * Implements RequirementDao on UserScopedDao, whose openSession, describe and closeResources give
 * each data-access method here its Hibernate session, its schema prefix and its cleanup.
 */
public class RequirementDao3 extends UserScopedDao implements RequirementDao {
	/**
	 * 查找文档需求的上层路径
	 * */
	public String getParentPath(List parentTiers,Integer projectId) throws SQLException {
		// Returns the names of the rows whose tier equals any of parentTiers, joined by "/" in
		// tier order. For tiers "01" and "0102" with names "Sys" and "Login" the result is
		// "Sys/Login"; with no matching rows it is the empty string.
		StringBuffer parentPath=new StringBuffer();
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try{
			String tablePrefix = describe(projectId);
			StringBuffer sql=new StringBuffer();
			// The OR list gets one "tier = ?" term per element of parentTiers, so the second loop
			// over the same list must bind exactly as many values in the same order.
			sql.append("select name from "+tablePrefix+".requirement where project_id = ? and (");
			int i=0;
			for(Object tierObj:parentTiers){
				if(i>0)
					sql.append(" or");
				sql.append(" tier = ?");
				i++;
			}
			sql.append(") order by tier");
			Log.debug("...getReqParentPath...sql:"+sql.toString());
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(sql.toString());
			// Parameter 1 is the project; the tier values take indexes 2 onward, so three tiers
			// use indexes 2, 3 and 4.
			statement.setInt(1, projectId);
			int paramIndex=2;
			for(Object tierObj:parentTiers){
				// Each element is cast to String, so the list must hold only strings or a
				// ClassCastException stops the query before it runs.
				statement.setString(paramIndex++, (String)tierObj);
			}
			set = statement.executeQuery();
			while (set.next()) {
				parentPath.append(set.getString(1)).append("/");
			}
			// Drops the trailing "/" left by the loop; the guard keeps an empty result from
			// calling deleteCharAt on index -1.
			if(parentPath.length()>0)
				parentPath.deleteCharAt(parentPath.length()-1);
		} catch (SQLException e) {
			Log.error(e.getMessage());
			// The exception is logged and rethrown so callers see the failure, while the finally
			// block still releases the session resources.
			throw e;
		} finally {
			closeResources(set, statement, connection, session);
		}
		return parentPath.toString();
	}
	
	/**
	 * 根据Tier前缀获取需求
	 * */
	public List listRequirementsByTier(String reqTier,Integer projectId, String rootName) throws SQLException{
		// Loads every requirement of the project whose tier starts with reqTier and returns only
		// the top-level nodes, with the rest hung under them as children. Each node's content
		// holds the slash path of its ancestors, starting at rootName.
		List result = new ArrayList();
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		new File(System.nanoTime()+File.separator).mkdir();
		try{
			String tablePrefix = describe(projectId);
			// Maps each row's rqid (as returned by getLineNo) to its node, so a later row can find
			// its parent by parent_id.
			Map treeNodes = new HashMap();
			StringBuffer sql = new StringBuffer();
			sql.append("select rqid,name,priority,type,rq_state,parent_id,rq_order_id,RQ_Remark,description,");
			sql.append("created_user,created_date from ");
			// The LIKE pattern selects the whole subtree of reqTier; ordering by parent_id decides
			// which rows are already in treeNodes when a child arrives.
			sql.append(tablePrefix+".requirement where project_id = ? and tier like ? order by parent_id");
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(sql.toString());
			statement.setInt(1, projectId);
			// A trailing % makes reqTier a prefix, so "0102" matches both "0102" and "010205"; a
			// null reqTier throws NullPointerException here.
			statement.setString(2, reqTier.concat("%"));
			set = statement.executeQuery();
			while (set.next()) {
				ResultNode req = new ResultNode();
				// Columns go into ResultNode fields as they stand: rqid in lineNo, name in
				// uniqueKey, parent_id in endRow, rq_order_id in startRow, priority in failCount,
				// rq_state in duration and type in totalCount.
				req.setLineNo(set.getInt("rqid"));
				req.setUniqueKey(set.getString("name"));
				req.setEndRow(set.getInt("parent_id"));
				req.setStartRow(set.getInt("rq_order_id"));
				req.appendText(set.getString("RQ_Remark"));
				req.setTitle(set.getString("description"));
				req.setFailCount(set.getInt("priority"));
				req.setDuration(set.getInt("rq_state"));
				req.setTotalCount(set.getInt("type"));
				req.setMessage(set.getString("created_User"));
				req.setCreatedAt(set.getDate("created_date"));
				// A row whose parent has not been read yet becomes a top-level result entry with
				// content rootName. Otherwise it becomes a child and extends the parent's content:
				// with rootName "Root", a parent with content "Root" and name "Login" gives the
				// child "Root/Login".
				if (!treeNodes.containsKey(req.getEndRow())) {
					req.setContent(rootName);
					result.add(req);
				} else {
					ResultNode node = (ResultNode) treeNodes.get(req
							.getEndRow());
					if (node != null) {
						req.setContent(node.getContent().concat("/")
								.concat(node.getUniqueKey()));
						node.addChild(req);
					}
				}
				// Registered after linking so rows read later can attach under this one; a
				// duplicate rqid replaces the earlier entry for later lookups.
				treeNodes.put(req.getLineNo(), req);
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			closeResources(set, statement, connection, session);
		}
		return result;
	}
	
	/**
	 * 根据Tier前缀获取需求，包括需求文档
	 * */
	public List listRequirementsWithDocs(String reqTier,Integer projectId, String rootName) throws SQLException{
		// Builds the same tree as listRequirementsByTier, without the description column. It also
		// writes each row's default1 binary content to its own .doc file under a new temp
		// directory and stores that file's absolute path in the node's name.
		List result = new ArrayList();
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		// The directory name is System.nanoTime() and the path is relative, so it is created under
		// the process's working directory.
		File tmpDir = new File(System.nanoTime()+File.separator);
		tmpDir.mkdir();
		try{
			String tablePrefix = describe(projectId);
			Map treeNodes = new HashMap();
			StringBuffer sql = new StringBuffer();
			sql.append("select rqid,name,priority,type,rq_state,parent_id,rq_order_id,RQ_Remark,");
			sql.append("created_user,created_date");
			sql.append(",default1");
			sql.append(" from ");
			sql.append(tablePrefix+".requirement where project_id = ? and tier like ? order by parent_id");
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(sql.toString());
			statement.setInt(1, projectId);
			statement.setString(2, reqTier.concat("%"));
			set = statement.executeQuery();
			while (set.next()) {
				ResultNode req = new ResultNode();
				req.setLineNo(set.getInt("rqid"));
				req.setUniqueKey(set.getString("name"));
				req.setEndRow(set.getInt("parent_id"));
				req.setStartRow(set.getInt("rq_order_id"));
				req.appendText(set.getString("RQ_Remark"));
				req.setFailCount(set.getInt("priority"));
				req.setDuration(set.getInt("rq_state"));
				req.setTotalCount(set.getInt("type"));
				req.setMessage(set.getString("created_User"));
				req.setCreatedAt(set.getDate("created_date"));
				//定义文件引用,需求文档
				try {
					// Each file name is a fresh nanoTime value, which keeps the files of different
					// rows apart within the directory.
					File tmpFile= new File(tmpDir.getAbsolutePath().concat(File.separator).concat(System.nanoTime()+".doc"));
					// The path is recorded before content is checked, so a row whose default1 is
					// null still carries a path to a file that was not written.
					req.setName(tmpFile.getAbsolutePath());
					InputStream fileIn = set.getBinaryStream("default1");
					if (fileIn != null) {
						FileOutputStream fo = new FileOutputStream(tmpFile);
						byte[] bytes = new byte[8192];
						int len;
						// Copies in 8192-byte chunks until read returns -1, so content of any size
						// is written without holding it whole in memory.
						while ((len = fileIn.read(bytes)) != -1) {
							fo.write(bytes, 0, len);
						}
						fileIn.close();
						fo.flush();
						fo.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!treeNodes.containsKey(req.getEndRow())) {
					req.setContent(rootName);
					result.add(req);
				} else {
					ResultNode node = (ResultNode) treeNodes.get(req.getEndRow());
					if (node != null) {
						req.setContent(node.getContent().concat("/").concat(node.getUniqueKey()));
						node.addChild(req);
					}
				}
				treeNodes.put(req.getLineNo(), req);
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			closeResources(set, statement, connection, session);
		}
		return result;
	}

	/**
	 * 根据tier导出需求文档对象
	 * */
	public File exportDocument(String reqTier,Integer projectId) throws SQLException{
		// Writes the default1 content of the row whose tier equals reqTier exactly into a new .doc
		// file under a nanoTime-named temp directory and returns that file; returns null when no
		// row matches.
		File result =null;
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		File tmpDir = new File(System.nanoTime()+File.separator);
		tmpDir.mkdir();
		try{
			String tablePrefix = describe(projectId);
			StringBuffer sql = new StringBuffer();
			sql.append("select rqid,name,priority,type,rq_state,parent_id,rq_order_id,RQ_Remark,");
			sql.append("created_user,created_date");
			sql.append(",default1");
			sql.append(" from ");
			sql.append(tablePrefix+".requirement where project_id = ? and tier = ? order by parent_id");
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(sql.toString());
			statement.setInt(1, projectId);
			statement.setString(2, reqTier);
			set = statement.executeQuery();
			// Only the first matching row is used, even if several rows share the tier.
			if (set.next()) {
				//定义文件引用,需求文档
				try {
					// The File is assigned before the stream is checked for null, so a row with
					// empty default1 returns a path to a file that was not created.
					result=new File(tmpDir.getAbsolutePath().concat(File.separator).concat(System.nanoTime()+".doc"));
					System.out.println("临时文件路径："+result.getAbsolutePath());
					InputStream fileIn = set.getBinaryStream("default1");
					if (fileIn != null) {
						FileOutputStream fo = new FileOutputStream(result);
						byte[] bytes = new byte[fileIn.available()];
						fileIn.read(bytes);
						fo.write(bytes);
						fileIn.close();
						fo.flush();
						fo.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
			throw e;
		} finally{
			closeResources(set, statement, connection, session);
		}
		return result;
	}

	/**
	 * 查询所有子节点需求
	 * @param parentId	父节点
	 * */
	public List listChildRequirements(Integer projectId, Integer parentId)
			throws SQLException {
		// Returns the direct children of parentId ordered by rq_order_id, or null rather than an
		// empty list when there are none, since the list is only created on the first row.
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		List result = null;
		try {
			String tablePrefix = describe(projectId);
			StringBuffer sql = new StringBuffer("select rqid,name,tier,rq_order_id,rq_child_no from ");
			sql.append(tablePrefix+".requirement where project_id = ? and parent_id = ? order by rq_order_id");
			Log.debug("..sql:"+sql.toString());
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(sql.toString());
			statement.setInt(1, projectId);
			statement.setInt(2, parentId);
			set = statement.executeQuery();
			while (set.next()) {
				if (result == null) {
					result = new ArrayList();
				}
				ResultNode node = new ResultNode();
				node.setLineNo(set.getInt("rqid"));
				node.setUniqueKey(set.getString("name"));
				node.setStartRow(set.getInt("rq_order_id"));
				// rq_child_no is recorded through addSuccess and tier in sheetName, the same
				// fields the save methods read back with getSuccessCount and getSheetName.
				node.addSuccess(set.getInt("rq_child_no"));
				node.setSheetName(set.getString("tier"));
				result.add(node);
			}
		} catch (SQLException e) {
			Log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			Log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeResources(set, statement, connection, session);
		}
		return result;
	}

	/**
	 * 导入需求
	 * */
	public void saveRequirements(List req,Integer projectId,String userName,Timestamp currentTime,List columnSeqs) throws SQLException {
		// Imports a list of ResultNode in one transaction. Nodes whose isSuccess is true are
		// inserted as new requirement rows with their extended attribute values; the others only
		// have rq_child_no updated. Batches are flushed every 50 counted rows and committed once
		// at the end.
		String tablePrefix=describe(projectId);
		Session session = null;
		Connection connection = null;
		PreparedStatement createPreparedStatement = null;
		PreparedStatement updateChildrenStatement = null;
		PreparedStatement createAttributeValueStatement = null;
		StringBuffer insertAttributeValuesSql = new StringBuffer();
		// The attribute insert lists RQID, project_id, then one value<n> column per entry of
		// columnSeqs, taking n from the first element of each String[]. Entries {"3"} and {"5"}
		// give "(RQID ,project_id ,value3,value5) VALUES(?,?,?,?)".
		insertAttributeValuesSql.append("INSERT INTO ").append(tablePrefix).append(".requirement_attribute_value (RQID ,project_id ");
		String questionmarksSql="";
		for(Object colObj:columnSeqs){
			String[] columnSeq=(String[])colObj;
			insertAttributeValuesSql.append(",value").append(columnSeq[0]);
			questionmarksSql+=",?";
		}
		ResultSet set=null;
		insertAttributeValuesSql.append(") VALUES(?,?").append(questionmarksSql).append(")");
		try {
			session = openSession();
			connection = session.connection();
			// With auto-commit off, none of the batched inserts or updates become permanent until
			// the commit after the final flush; a SQLException skips that commit.
			connection.setAutoCommit(false);
			StringBuffer insertSql = new StringBuffer();
			insertSql.append("insert into ").append(tablePrefix).append(".requirement ");
			insertSql.append("(rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,");
			insertSql.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt) ");
			// There are 15 placeholders. type and review are fixed at 0 and req_rbt at '0', while
			// both the created and the last-modified user and time take userName and currentTime.
			insertSql.append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,'0')");
			Log.debug("..sql:"+insertSql.toString());
			String updateChildrenSql=new StringBuilder("update ").append(tablePrefix).append(".requirement set rq_child_no=? where project_Id=? and rqid=?").toString();
			updateChildrenStatement = connection.prepareStatement(updateChildrenSql);
			int reqSize = 0;
			createPreparedStatement = connection.prepareStatement(insertSql.toString());
			createAttributeValueStatement=connection.prepareStatement(insertAttributeValuesSql.toString());
			int size = req.size();
			for (int i = 0; i < size; i++) {
				ResultNode data = (ResultNode) req.get(i);
				Log.debug(new StringBuilder("...index:").append(i)
						.append("..id:").append(data.getLineNo())
						.append("..name:").append(data.getUniqueKey())
						.append("..tier:").append(data.getSheetName())
						.append("..parentId:").append(data.getEndRow())
						.append("..orderId:").append(data.getStartRow())
						.append("..rq_child_no:").append(data.getSuccessCount())
						.append("..isNew:").append(data.isSuccess()).toString());
				// isSuccess selects insert versus update. priority comes from getFailCount,
				// parent_id from getEndRow, level from getIndex, RQ_Remark from getBufferedText,
				// rq_order_id from getStartRow, tier from getSheetName, rq_state from getDuration
				// and rq_child_no from getSuccessCount.
				if (data.isSuccess()) {
					createPreparedStatement.setInt(1, data.getLineNo());
					createPreparedStatement.setInt(2, projectId);
					createPreparedStatement.setString(3, data.getUniqueKey());
					createPreparedStatement.setInt(4, data.getFailCount());
					createPreparedStatement.setInt(5, data.getEndRow());
					createPreparedStatement.setInt(6, data.getIndex());
					createPreparedStatement.setString(7, data.getBufferedText());
					createPreparedStatement.setString(8,userName);
					createPreparedStatement.setTimestamp(9,currentTime);
					createPreparedStatement.setString(10,userName);
					createPreparedStatement.setTimestamp(11,currentTime);
					createPreparedStatement.setInt(12, data.getStartRow());
					createPreparedStatement.setString(13,data.getSheetName());
					createPreparedStatement.setInt(14, data.getDuration());
					createPreparedStatement.setInt(15,data.getSuccessCount());
					createPreparedStatement.addBatch();
					reqSize += 1;
					// reqSize counts inserts and updates together, so a flush only runs the batch
					// of the branch that reached the multiple of 50. After 49 inserts and one
					// update, reqSize 50 executes the update batch while the 49 inserts wait for
					// the final flush.
					if ((reqSize % 50) == 0) {
						createPreparedStatement.executeBatch();
					}
					//扩展属性值
					if(data.getStepsById()!=null){
						// The attribute row shares reqSize with the insert just counted, so at a
						// multiple of 50 the requirement batch is executed first and its attribute
						// batch right after.
						createAttributeValueStatement.setInt(1, data.getLineNo());
						createAttributeValueStatement.setInt(2, projectId);
						// Values are bound from index 3 in the key-set order of getStepsById. That
						// map must have as many entries as columnSeqs and iterate in the same
						// column order for each value to land in its value<n> column.
						Set sets=data.getStepsById().keySet();
						int k=3;
						for(Object setObj:sets){
							Integer c_seq=(Integer)setObj;
							String vaule=(String) data.getStepsById().get(c_seq);
							createAttributeValueStatement.setString(k++, vaule);
						}
						createAttributeValueStatement.addBatch();
						if ((reqSize % 50) == 0) {
							createAttributeValueStatement.executeBatch();
						}
					}
				} else {
					updateChildrenStatement.setInt(1, data.getSuccessCount());
					updateChildrenStatement.setInt(2, projectId);
					updateChildrenStatement.setInt(3, data.getLineNo());
					updateChildrenStatement.addBatch();
					reqSize += 1;
					if ((reqSize % 50) == 0) {
						updateChildrenStatement.executeBatch();
					}
				}
			}
			// The final flushes send whatever is left in each batch after the last multiple of 50:
			// inserts first, then attribute rows and updates. One commit then covers everything.
			createPreparedStatement.executeBatch();
			createAttributeValueStatement.executeBatch();
			updateChildrenStatement.executeBatch();
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			throw e;
		} finally {
			// Each statement is closed separately, and only the last call also releases the
			// connection and session; set stays null throughout this method.
			closeResources(set, createAttributeValueStatement,null,null);
			closeResources(set, updateChildrenStatement,null,null);
			closeResources(set, createPreparedStatement, connection, session);
		}
	}
	
	/**
	 * 导入需求
	 * */
	public void saveRequirementsWithAttributes(List req,Integer projectId,String userName,Timestamp currentTime,ChartData chartData,Map columnDefs) throws SQLException {
		// Same import as saveRequirements, but it also writes the node's title to Description and
		// takes the attribute columns from the keys of columnDefs. Any column a node has no step
		// value for is bound as null.
		String tablePrefix=describe(projectId);
		Session session = null;
		Connection connection = null;
		PreparedStatement createPreparedStatement = null;
		PreparedStatement updateChildrenStatement = null;
		PreparedStatement createAttributeValueStatement = null;
		StringBuffer insertAttributeValuesSql = new StringBuffer();
		StringBuffer questionmarks=new StringBuffer();
		insertAttributeValuesSql.append("INSERT INTO ").append(tablePrefix).append(".requirement_attribute_value (RQID ,project_id ");
		// This loop and the keySet loop below both walk the same unchanged map, so column names
		// and bound values stay in matching order. A null columnDefs leaves only RQID and
		// project_id, and no attribute rows are added.
		if(columnDefs!=null){
			Iterator it=columnDefs.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry entry=(Map.Entry)it.next();
				insertAttributeValuesSql.append(",value").append(entry.getKey());
				questionmarks.append(",?");
			}	
		}
		ResultSet set=null;
		insertAttributeValuesSql.append(") VALUES(?,?").append(questionmarks.toString()).append(")");
		try {
			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			StringBuffer insertSql = new StringBuffer();
			insertSql.append("insert into ").append(tablePrefix).append(".requirement ");
			// Description is the ninth column, which shifts every later parameter index by one
			// compared with saveRequirements and gives 16 placeholders.
			insertSql.append("(rqid,project_id,name,priority,type,review,parent_id,level,Description,RQ_Remark,created_user,created_date,");
			insertSql.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt) ");
			insertSql.append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,'0')");
			Log.debug("..sql:"+insertSql.toString());
			String updateChildrenSql=new StringBuilder("update ").append(tablePrefix).append(".requirement set rq_child_no=? where project_Id=? and rqid=?").toString();
			updateChildrenStatement = connection.prepareStatement(updateChildrenSql);
			int reqSize = 0;
			createPreparedStatement = connection.prepareStatement(insertSql.toString());
			createAttributeValueStatement=connection.prepareStatement(insertAttributeValuesSql.toString());
			int size = req.size();
			for (int i = 0; i < size; i++) {
				ResultNode data = (ResultNode) req.get(i);
				Log.debug(new StringBuilder("...index:").append(i)
						.append("..id:").append(data.getLineNo())
						.append("..name:").append(data.getUniqueKey())
						.append("..tier:").append(data.getSheetName())
						.append("..parentId:").append(data.getEndRow())
						.append("..orderId:").append(data.getStartRow())
						.append("..rq_child_no:").append(data.getSuccessCount())
						.append("..isNew:").append(data.isSuccess()).toString());
				if (data.isSuccess()) {
					createPreparedStatement.setInt(1, data.getLineNo());
					createPreparedStatement.setInt(2, projectId);
					createPreparedStatement.setString(3, data.getUniqueKey());
					createPreparedStatement.setInt(4, data.getFailCount());
					createPreparedStatement.setInt(5, data.getEndRow());
					createPreparedStatement.setInt(6, data.getIndex());
					createPreparedStatement.setString(7, data.getTitle());
					createPreparedStatement.setString(8, data.getBufferedText());
					createPreparedStatement.setString(9,userName);
					createPreparedStatement.setTimestamp(10,currentTime);
					createPreparedStatement.setString(11,userName);
					createPreparedStatement.setTimestamp(12,currentTime);
					createPreparedStatement.setInt(13, data.getStartRow());
					createPreparedStatement.setString(14,data.getSheetName());
					createPreparedStatement.setInt(15, data.getDuration());
					createPreparedStatement.setInt(16,data.getSuccessCount());
					createPreparedStatement.addBatch();
					reqSize += 1;
					if ((reqSize % 50) == 0) {
						createPreparedStatement.executeBatch();
					}
					//扩展属性值
					if(columnDefs!=null){
						createAttributeValueStatement.setInt(1, data.getLineNo());
						createAttributeValueStatement.setInt(2, projectId);
						Set set1=columnDefs.keySet();
						int k=3;
						for(Object setObj:set1){
							Integer c_seq=(Integer)setObj;
							String value=null;
							if(data.getStepsById()==null)
								value=null;
							else
								value=(String)data.getStepsById().get(c_seq);
							// setObject with null binds SQL NULL when getStepsById is null or
							// lacks the key, so every new node gets one value per column in
							// columnDefs.
							createAttributeValueStatement.setObject(k++, value);
						}
						createAttributeValueStatement.addBatch();
						if ((reqSize % 50) == 0) {
							createAttributeValueStatement.executeBatch();
						}
					}
				} else {
					updateChildrenStatement.setInt(1, data.getSuccessCount());
					updateChildrenStatement.setInt(2, projectId);
					updateChildrenStatement.setInt(3, data.getLineNo());
					updateChildrenStatement.addBatch();
					reqSize += 1;
					if ((reqSize % 50) == 0) {
						updateChildrenStatement.executeBatch();
					}
				}
			}
			createPreparedStatement.executeBatch();
			createAttributeValueStatement.executeBatch();
			updateChildrenStatement.executeBatch();
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			throw e;
		} finally {
			closeResources(set, createAttributeValueStatement,null,null);
			closeResources(set, updateChildrenStatement,null,null);
			closeResources(set, createPreparedStatement, connection, session);
		}
	}
	
	/**
	 * 选择性录入需求和需求附属文档对象和模型
	 * */
	public void saveRequirementsWithFiles(List req,Integer projectId,String userName,Timestamp currentTime,
			String tmpDir,AttachmentContext ctx,String rootPath) throws SQLException {
		// Imports nodes like saveRequirements and also stores each new row's file (from
		// getFileName) in default1. Every node's file goes to WordConverter.convertToHtml with the
		// project, rqid, tmpDir, ctx and rootPath. After the commit the streams are closed and the
		// files deleted.
		String tablePrefix=describe(projectId);
		Session session = null;
		Connection connection = null;
		PreparedStatement createPreparedStatement = null;
		PreparedStatement updateChildrenStatement = null;
		PreparedStatement createAttributeValueStatement = null;
		StringBuffer insertAttributeValuesSql = new StringBuffer();
		WordConverter wordCvtr = new WordConverter();
		insertAttributeValuesSql.append("INSERT INTO ").append(tablePrefix).append(".requirement_attribute_value (RQID ,project_id ");
		ResultSet set=null;
		insertAttributeValuesSql.append(") VALUES(?,?").append(")");
		try {
			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			StringBuffer insertSql = new StringBuffer();
			insertSql.append("insert into ").append(tablePrefix).append(".requirement ");
			insertSql.append("(rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,");
			insertSql.append("Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,default1) ");
			// default1 is bound as parameter 16, after the 15 used by saveRequirements.
			insertSql.append("values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,'0',?)");
			Log.debug("..sql:"+insertSql.toString());
			String updateChildrenSql=new StringBuilder("update ").append(tablePrefix).append(".requirement set rq_child_no=? where project_Id=? and rqid=?").toString();
			updateChildrenStatement = connection.prepareStatement(updateChildrenSql);
			int reqSize = 0;
			createPreparedStatement = connection.prepareStatement(insertSql.toString());
			createAttributeValueStatement=connection.prepareStatement(insertAttributeValuesSql.toString());
			int size = req.size();
			// Opened file streams are kept here because a batched statement may read them only
			// when the batch executes, so they are closed after the commit instead of right after
			// binding.
			List inputStreamCache = new ArrayList();
			for (int i = 0; i < size; i++) {
				ResultNode data = (ResultNode) req.get(i);
				File tempFile = new File(data.getFileName());
				Log.debug(new StringBuilder("...index:").append(i)
						.append("..id:").append(data.getLineNo())
						.append("..name:").append(data.getUniqueKey())
						.append("..tier:").append(data.getSheetName())
						.append("..parentId:").append(data.getEndRow())
						.append("..orderId:").append(data.getStartRow())
						.append("..rq_child_no:").append(data.getSuccessCount())
						.append("..isNew:").append(data.isSuccess()).toString());
				if (data.isSuccess()) {
					createPreparedStatement.setInt(1, data.getLineNo());
					createPreparedStatement.setInt(2, projectId);
					createPreparedStatement.setString(3, data.getUniqueKey());
					createPreparedStatement.setInt(4, data.getFailCount());
					createPreparedStatement.setInt(5, data.getEndRow());
					createPreparedStatement.setInt(6, data.getIndex());
					createPreparedStatement.setString(7, data.getBufferedText());
					createPreparedStatement.setString(8,userName);
					createPreparedStatement.setTimestamp(9,currentTime);
					createPreparedStatement.setString(10,userName);
					createPreparedStatement.setTimestamp(11,currentTime);
					createPreparedStatement.setInt(12, data.getStartRow());
					createPreparedStatement.setString(13,data.getSheetName());
					createPreparedStatement.setInt(14, data.getDuration());
					createPreparedStatement.setInt(15,data.getSuccessCount());
					// default1 gets the file's bytes when a file name is set and the file exists;
					// otherwise it is bound as a null stream of length 0.
					if (data.getFileName() != null) {
						InputStream fileIn = null;
						if (tempFile.exists()) {
							try {
								fileIn = openFileStream(data.getFileName());
								inputStreamCache.add(fileIn);
								// The length given to the driver is the stream's available() count
								// when the file is opened.
								createPreparedStatement.setBinaryStream(16, fileIn, fileIn.available());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								createPreparedStatement.setBinaryStream(16, null, 0);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							createPreparedStatement.setBinaryStream(16, null, 0);
						}
					} else {
						createPreparedStatement.setBinaryStream(16, null, 0);
					}
					createPreparedStatement.addBatch();
					reqSize += 1;
					if ((reqSize % 50) == 0) {
						createPreparedStatement.executeBatch();
					}
					//扩展属性值
					if(data.getStepsById()!=null){
						createAttributeValueStatement.setInt(1, data.getLineNo());
						createAttributeValueStatement.setInt(2, projectId);
						Set sets=data.getStepsById().keySet();
						int k=3;
						for(Object setObj:sets){
							Integer c_seq=(Integer)setObj;
							String vaule=(String) data.getStepsById().get(c_seq);
							createAttributeValueStatement.setString(k++, vaule);
						}
						createAttributeValueStatement.addBatch();
						if ((reqSize % 50) == 0) {
							createAttributeValueStatement.executeBatch();
						}
					}
				} else {
					updateChildrenStatement.setInt(1, data.getSuccessCount());
					updateChildrenStatement.setInt(2, projectId);
					updateChildrenStatement.setInt(3, data.getLineNo());
					updateChildrenStatement.addBatch();
					reqSize += 1;
					if ((reqSize % 50) == 0) {
						updateChildrenStatement.executeBatch();
					}
				}
				// Conversion runs for every node in the list, inserted or updated, before any
				// batch is committed.
				wordCvtr.convertToHtml(tempFile, projectId, data.getLineNo(),
						tmpDir, ctx, rootPath);
			}
			createPreparedStatement.executeBatch();
			createAttributeValueStatement.executeBatch();
			updateChildrenStatement.executeBatch();
			connection.commit();
			// Streams are matched to nodes by list position and closed, then each node's file is
			// deleted if it still exists.
			for (int i = 0; i < size; i++) {
				ResultNode data = (ResultNode) req.get(i);
				if ((inputStreamCache.size() - 1 >= i)
						&& inputStreamCache.get(i) != null) {
					try {
						((InputStream) inputStreamCache.get(i)).close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				System.gc();
				File tmpFile = new File(data.getFileName());
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			throw e;
		} finally {
			closeResources(set, createAttributeValueStatement,null,null);
			closeResources(set, updateChildrenStatement,null,null);
			closeResources(set, createPreparedStatement, connection, session);
			// quitWord runs in finally, so the converter is shut down whether the import commits
			// or fails.
			wordCvtr.quitWord();
		}
	}

	/**
	 * Builds a comma-separated run of count question marks for an IN clause: 3 gives "?,?,?" and 0
	 * gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				marks.append(",");
			marks.append("?");
		}
		return marks.toString();
	}

	/**
	 * Wraps the file in a buffered stream; the caller owns it and must close it.
	 */
	private InputStream openFileStream(String fileName)
			throws FileNotFoundException {
		InputStream fileIn = null;
		fileIn = new BufferedInputStream(new FileInputStream(fileName));
		return fileIn;
	}

	/**
	 * 获得项目ColumnSeqs
	 * */
	public List getColumnSeqs(Integer projectId,Integer module_type,String ids) throws SQLException {
		// Returns the column_seq numbers of the attributes whose ids appear in the comma-separated
		// ids, for one project and module type, ordered by AP_Order_Id.
		String tablePrefix=describe(projectId);
		List columns = new ArrayList();
		// "4, 9" splits into "4" and " 9"; each is trimmed and bound as a string, one per
		// placeholder. projectId and module_type then follow at the next two indexes, 3 and 4
		// here.
		String[] idList = ids.split(",");
		String sql=new StringBuilder("SELECT column_seq FROM ").append(tablePrefix)
						.append(".attributeproject a WHERE Fk_Attribute_Id in (")
						.append(placeholders(idList.length)).append(") AND projectId = ? AND AP_ModuleType= ? ORDER BY AP_Order_Id;")
						.toString();
		PreparedStatement statement=null;
		Session session = null;
		Connection connection = null;
		ResultSet set=null;
		try{
			session = openSession();
			connection = session.connection();
			statement=connection.prepareStatement(sql);
			int index = 1;
			for (String id : idList) {
				statement.setString(index++, id.trim());
			}
			statement.setInt(index++, projectId);
			statement.setInt(index, module_type);
			set=statement.executeQuery();
			while(set.next()){
				columns.add(set.getInt("column_seq"));
			}
			set.close();
		}catch(SQLException e){
			Log.error(e.getMessage());
			throw e;
		} finally{
			closeResources(set,statement, connection, session);
		}
		return columns;
	}
	
	/**
	 *获取属性名称列表
	 * */
	public List getAttributeNames(String attributes,Integer module_type,Integer projectId_db, Integer projectId) throws SQLException {
		// Returns the Ab_Name of each attribute whose id appears in the comma-separated attributes
		// and whose Module_type matches. There is no ORDER BY, so the order is whatever the
		// database returns.
		String tablePrefix=describe(projectId);
		List result = new ArrayList();
		String[] attributeList = attributes.split(",");
		String sql=new StringBuilder("SELECT Ab_Name FROM ").append(tablePrefix)
						.append(".attribute a WHERE id in (")
						.append(placeholders(attributeList.length)).append(") AND Module_type = ? ;")
						.toString();
		PreparedStatement statement=null;
		Session session = null;
		Connection connection = null;
		ResultSet set=null;
		try{
			session = openSession();
			connection = session.connection();
			statement=connection.prepareStatement(sql);
			int index = 1;
			for (String attribute : attributeList) {
				statement.setString(index++, attribute.trim());
			}
			// module_type takes the index right after the last id, so two ids put it at index 3.
			statement.setInt(index, module_type);
			set=statement.executeQuery();
			while(set.next()){
				result.add(set.getString("Ab_Name"));
			}
		}catch(SQLException e){
			Log.error(e.getMessage());
			throw e;
		} finally{
			closeResources(set,statement, connection, session);
		}
		return result;
	}
	
	/**
	 * 获取属性值列表
	 * */
	public List getAttributeValues(String ids,Integer rqid,Integer projectId) throws SQLException{
		// Reads one requirement's extended attribute values for the columns named in ids, such as
		// "value3,value5", and returns them in that order. An empty ids returns an empty list
		// without querying.
		String tablePrefix=describe(projectId);
		List result = new ArrayList();
		if (ids.length() > 0) {
			// ids goes into the select list as text, while rqid and projectId are bound as
			// parameters.
			String sql = new StringBuilder(" SELECT ")
							.append(ids)
							.append(" FROM ")
							.append(tablePrefix)
							.append(".requirement_attribute_value r WHERE RQID = ? AND project_id = ? ")
							.toString();
			PreparedStatement statement = null;
			Session session = null;
			Connection connection = null;
			ResultSet set = null;
			try {
				session = openSession();
				connection = session.connection();
				statement = connection.prepareStatement(sql);
				statement.setInt(1, rqid);
				statement.setInt(2, projectId);
				set = statement.executeQuery();
				// Only the first matching row is read; each comma-separated name in ids is then
				// used as the column label for its value.
				if (set.next()) {
					String[] arrids= ids.split(",");
					for(String id:arrids){
						result.add(set.getString(id));
					}
				}
			} catch (SQLException e) {
				Log.error(e.getMessage());
				throw e;
			} finally{
				closeResources(set, statement, connection, session);
			}
		}
		return result;
	}

	/**
	 * 递归allReqs树，加载属性值
	 * */
	public void loadAttributeValues(List columnSeqs,List allReqs,
			Integer projectId)  throws SQLException{
		// Fills every node of the allReqs tree, children included, with its value<n> attribute
		// columns through putStep. Returns at once when columnSeqs is null or empty, leaving the
		// nodes untouched.
		if(columnSeqs==null||columnSeqs.size()==0)
			return;
		String tablePrefix=describe(projectId);
		StringBuffer columns=new StringBuffer();
		for(Object columnObj:columnSeqs){
			Integer column_seq=(Integer)columnObj;
			if(columns.length()>0)
				columns.append(",");
			columns.append("value").append(column_seq);
		}
		// For column_seq values 3 and 5 the query text is "select value3,value5 FROM
		// <prefix>.requirement_attribute_value r WHERE RQID = ? AND project_id = ?".
		StringBuffer querySql=new StringBuffer();
		querySql.append("select").append(" ").append(columns.toString()).append(new StringBuilder(
					" FROM ").append(tablePrefix).append(".requirement_attribute_value r WHERE RQID = ? AND project_id = ?").toString());	
		PreparedStatement statement=null;
		Session session = null;
		Connection connection = null;
		try{
			session = openSession();
			connection = session.connection();
			statement=connection.prepareStatement(querySql.toString());
			// One prepared statement serves the whole recursive walk and is re-executed once per
			// node.
			fillAttributeValues(allReqs,columnSeqs,projectId,statement);
		}catch(SQLException e){
			Log.error(e.getMessage());
			throw e;
		} finally{
			closeResources(null,statement, connection, session);
		}	
	}
	
	
	/**
	 * Walks the nodes depth-first, querying each by its rqid and putting the value<n> column under
	 * key n for every column_seq; children are visited right after their parent.
	 */
	private void fillAttributeValues(List allReqs,List columnSeqs,Integer projectId,PreparedStatement statement) throws SQLException {
		if(allReqs==null)
			return;
		statement.clearParameters();
		ResultSet set=null;
		for(Object object:allReqs){
			ResultNode requirement=(ResultNode) object;
			statement.setInt(1, requirement.getLineNo());
			statement.setInt(2, projectId);
			// Re-executing the statement closes the ResultSet of the previous node, which is why
			// only the last one is closed explicitly after the loop.
			set=statement.executeQuery();
			while(set.next()){
				for(Object columnObj:columnSeqs){
					Integer column_seq=(Integer)columnObj;
					// Each matching row calls putStep once per column; with no matching row the
					// node gets no values from this query.
					requirement.putStep(column_seq,set.getString("value"+column_seq));
				}
			}
			if(requirement.getChildren()!=null&&requirement.getChildren().size()>0)
				fillAttributeValues(requirement.getChildren(),columnSeqs,projectId,statement);
		}
		if(set!=null)
			set.close();
	}

	/**
	 * 根据列名获取列号
	 * */
	public Map getAttributeColumnsByName(Integer projectId,Integer moduleType,Integer projectKeyId) {
		// Returns a map from attribute name to its column_seq for one module type and project, in
		// result-set order. Errors are printed and the method returns whatever entries were read,
		// possibly none.
		Map attributeColumns=new LinkedHashMap();
		String tablePrefix = describe(projectId);	
		String sql = new StringBuilder("select column_seq,ab_name from ").append(tablePrefix)
		.append(".attributeproject ap inner join ").append("attribute a on ap.fk_attribute_id = a.id where ")
		.append(" a.module_type =? and projectid = ?;").toString();
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;       
		ResultSet set=null;
		try {
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(sql);
			statement.setObject(1, moduleType);
			statement.setObject(2, projectId);
			set = statement.executeQuery();
			while(set.next()){
				// A repeated name keeps its first position in the LinkedHashMap but takes the
				// later column_seq.
				attributeColumns.put(set.getString("AB_Name"), set.getInt("column_seq"));
			}		
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			try {
				closeResources(set, statement, connection, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}		
		}
		return attributeColumns;
	}
	
	/**
	 * Builds a BasicDataSource whose url, username and password come from the connection.*
	 * properties of the Hibernate configuration, with the MySQL driver class name.
	 */
	private DataSource createDataSource() throws Exception {
		BasicDataSource dataSource = new BasicDataSource();
		Properties properties = new Properties();
		properties.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		// 最大活动的数据库连接实例数量
		properties.setProperty("maxActive", "10");
		// 最大空闲连接数
		properties.setProperty("maxIdle", "20");
		// 最小空闲连接数
		properties.setProperty("minIdle","5");
		// 初始化连接数
		properties.setProperty("initialSize","10");
		// 从连接池获取连接的最长等待时长
		properties.setProperty("maxWait", "-1");
		properties.setProperty("url", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperties().getProperty("connection.url"));
		properties.setProperty("username", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperties().getProperty("connection.username"));
		properties.setProperty("password", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperties().getProperty("connection.password"));
		BasicDataSourceFactory.createDataSource(properties);
		// Only driver class, username, password and url are set on the returned data source.
		dataSource.setDriverClassName(properties.getProperty("driverClassName"));
		dataSource.setUsername(properties.getProperty("username"));
		dataSource.setPassword(properties.getProperty("password"));
		dataSource.setUrl(properties.getProperty("url"));
		return dataSource;
	}
	/**
	 * 初始化需求路径Map
	 */
	public HashMap getRequirementPathMap(int projectId) throws Exception {		
		// Maps each requirement's path "dir/name" to a map holding reqId (as a string), reqName,
		// tier and dir, where dir is the slash path of its ancestors' names.
		HashMap reqMap=new HashMap();
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set=null;
		try {
			String tablePrefix=describe(projectId);
			// hsMap keeps every row read so far by rqid, so a child can look up its parent's dir
			// and name.
			HashMap hsMap=new HashMap();
			session = openSession();
			connection = session.connection();
			StringBuffer sql = new StringBuffer("SELECT rqid,name,tier,parent_id FROM ");
			sql.append(tablePrefix).append(".requirement WHERE PROJECT_ID = ? order by parent_id");
			statement = connection.prepareStatement(sql.toString());
			statement.setInt(1, projectId);
			set = statement.executeQuery();
			HashMap hsMap1=null;	
			while(set.next()) {
				hsMap1=new HashMap();
				hsMap1.put("reqId", set.getString("rqId"));
				hsMap1.put("reqName", set.getString("name"));			
				hsMap1.put("tier", set.getString("tier"));
				int parentId =set.getInt("parent_id");			
				// parent_id 0 marks a root with an empty dir. Root "Sys" gets key "/Sys", and its
				// child "Login" gets dir "/Sys" and key "/Sys/Login".
				if(parentId==0){
					hsMap1.put("dir", "");
				}else{
					// The parent must already be in hsMap; a row whose parent has not been read
					// yet makes get return null, and this line throws NullPointerException.
					hsMap1.put("dir", (String)((HashMap)hsMap.get(parentId)).get("dir")+"/"+(String)((HashMap)hsMap.get(parentId)).get("reqName"));
				}
				hsMap.put(set.getInt("rqId"), hsMap1);
				// Two requirements with the same path leave only the later one in reqMap.
				reqMap.put((String)hsMap1.get("dir")+"/"+(String)hsMap1.get("reqName"), hsMap1);
			}	
		} finally {
			closeResources(set,statement, connection, session);
		}	
		return reqMap;
	}	
	/*
	 * 查找项目的需求单以及属性的匹配关系
	 */
	public HashMap getAttributeColumns(int projectId, int moduleCode) throws SQLException{
		// Returns a map from fk_attribute_id to column_seq, both as strings, for the attributes
		// configured on one project and module code.
		HashMap hsMap=new HashMap();
		Session session = null;
		Connection connection = null;
		PreparedStatement statement=null;
		ResultSet set=null;
		try {
			String tablePrefix=this.describe(projectId);
			StringBuffer querySql = new StringBuffer("select fk_attribute_id,column_seq,ap_order_Id from ");
			// projectId and moduleCode are ints written into the query text, not bound as
			// parameters.
			querySql.append(tablePrefix).append(".attributeproject where projectId = "+projectId+"");
			querySql.append(" and ap_moduletype = "+moduleCode+"");
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(querySql.toString());
			set = statement.executeQuery();	
			while(set.next()) {
				hsMap.put(set.getString("fk_attribute_id"),set.getString("column_seq"));   //fk_attribute_id||column_seq
			}
			connection.commit();
		}finally {
			closeResources(null,statement, connection, session);
		}
		return hsMap;    //  key:Fk_Attribute_Id(属性)||value:列号
	}	

	/**
	 * 插入需求记录
	 */
	public void insertRequirements(List list, Integer projectId) throws SQLException{
		// Inserts every map in list as one batch and commits once. Each value is read from the map
		// by key and bound as a string, and project_id comes from the map's "projectId" entry; the
		// projectId argument only selects the schema prefix.
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		try  {
			String tablePrefix = describe(projectId);
			StringBuffer requirementSql = new StringBuffer("insert into ");
			requirementSql.append(tablePrefix).append(".requirement ");
			requirementSql.append("(project_id,rqid,name,priority,rq_state,parent_id,rq_remark)");
			requirementSql.append("values (?,?,?,?,?,?,?)");
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(requirementSql.toString());
			int index = 1;
			for (Iterator it = list.iterator(); it.hasNext();) {
				HashMap hs = (HashMap) it.next();
				int index1 = 1;				      
				// Each value must be a String or null; any other type throws ClassCastException
				// before the batch runs.
				statement.setString(index1++, (String)hs.get("projectId"));
				statement.setString(index1++, (String)hs.get("reqId"));
				statement.setString(index1++, (String)hs.get("reqName"));
				statement.setString(index1++, (String)hs.get("reqPriority"));
				statement.setString(index1++, (String)hs.get("reqStatus"));
				statement.setString(index1++, (String)hs.get("reqParentId"));
				statement.setString(index1++, (String)hs.get("reqRemarks"));
				statement.addBatch();
			}
			statement.executeBatch();
			connection.commit();

		} finally {
			closeResources(null, statement, connection, session);
		}		
	}	

	/**
	 * 准备需求扩展属性的插入语句
	 */
	public void prepareAttributeInsert(List list, Integer projectId) throws SQLException {
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		try  {
			String tablePrefix = describe(projectId);
			String attrColumns="";
			for(Iterator it=list.iterator();it.hasNext();) {
				HashMap hs = (HashMap) it.next();
			}
			StringBuffer requirementSql = new StringBuffer("insert into ");
			requirementSql.append(tablePrefix).append(".requirement_attribute_value (rqId,projectId)");
			requirementSql.append("attributeproject");
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(requirementSql.toString());
		} finally {
			closeResources(null, statement, connection, session);
		}		
	}
	/**
	 * 修改文档
	 * */
	public void updateDocument(String tier,Integer projectId,String docPath) throws SQLException,IOException{
		// Replaces default1 of the rows matching tier in the project with the bytes of the file at
		// docPath and commits. A missing file throws FileNotFoundException, which leaves through
		// the declared IOException.
		String tablePrefix = describe(projectId);
		String updateSql=new StringBuilder("update ").append(tablePrefix)
												.append(".requirement set default1 = ? where project_id = ? and tier = ?")
												.toString();
		Session session=null;
		Connection connection=null;
		PreparedStatement statement=null;
		try{
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(updateSql);
			InputStream fileIn=null;
			File doc=new File(docPath);
			fileIn = new BufferedInputStream(new FileInputStream(doc));
			if (fileIn == null) {
				return;
			}
			// The length given to the driver is the stream's available() count when the file is
			// opened.
			statement.setBinaryStream(1, fileIn, fileIn.available());
			statement.setObject(2, projectId);
			statement.setObject(3, tier);
			statement.executeUpdate();
			connection.commit();
		}finally {
			closeResources(null, statement, connection, session);
		}		
	}
	
	/** 根据tier获取需求 **/
	public ResultNode findRequirementByTier(String tier, Integer projectId) throws SQLException{
		// Returns a ResultNode holding only the name and RQID of the first row with the given
		// tier, or null when none matches.
		String tablePrefix = describe(projectId);
		String sql = new StringBuilder("select * from ").append(tablePrefix)
											.append(".requirement where project_id = ? and tier = ?").toString();
		Session session = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		ResultNode req = null;
		try {
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(sql);
			statement.setObject(1, projectId);
			statement.setObject(2, tier);
			set = statement.executeQuery();
			if(set.next()) {
				req = new ResultNode();
				req.setUniqueKey(set.getString("name"));
				req.setLineNo(set.getInt("RQID"));
			}
		} finally {
			closeResources(set, statement, connection, session);
		}
		return req;
	}
	
	/** 获取需求文档 **/
	@SuppressWarnings("unchecked")
	public Object getDocument(JSONObject param) throws SQLException
	{
		// param must hold id, projectId and tier; a missing key makes the JSONObject getter throw
		// before any query runs.
		int reqId = param.getInt("id");
		int projectId = param.getInt("projectId");
		String tier = param.getString("tier");

		String tablePrefix = describe(projectId);
		String sql = new StringBuilder("SELECT default1 FROM ").append(tablePrefix).append(".requirement r WHERE PROJECT_ID = ? AND RQID = ? AND tier = ?;")
						.toString();
		Session session = null;
		Connection connection = null;
		ResultSet set = null;
		Object result = null;
		PreparedStatement statement = null;
		try {
			session = openSession();
			connection = session.connection();
			statement = connection.prepareStatement(sql);
			statement.setObject(1, projectId);
			statement.setObject(2, reqId);
			statement.setObject(3, tier);
			set = statement.executeQuery();
			// Returns default1 of the matching row as whatever Java object the driver gives for
			// that column, or null when no row matches or the column is null.
			if(set.next())
				result = set.getObject(1);
		} finally {
			closeResources(set, statement, connection, session);
		}
		return result;
	}
}
