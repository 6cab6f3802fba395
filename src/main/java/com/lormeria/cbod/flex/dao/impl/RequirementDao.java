/*
 * Reads and writes project requirements, which form a tree stored in a per-project database
 * schema. The schema name comes from describe(projectId) in most methods; a few build it inline as
 * testcenter_ plus the id. Each requirement row carries a parent id, a child count (rq_child_no),
 * a sibling order number (rq_order_id) and a tier string whose prefix its descendants share, and
 * the insert, remove, move, indent and outdent methods keep those four in step. Public methods
 * mostly open a Hibernate session and use its JDBC connection, turning off auto-commit and
 * committing or rolling back for multi-step writes; private helpers that take a Connection run
 * inside the caller's transaction. Removal cascades from requirements to scenes, scene sets, cases
 * and attachment records, and the class also handles attribute values, locks, saved filters,
 * change history and building case trees from the requirement hierarchy.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.ArticleModel;
import com.ralrivo.tc.model.IdNameModel;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.excel.ExcelRecord;
import com.ixvavex.testcenter.excel.NodeTextBuilder;
import com.ixvavex.testcenter.excel.ResultNode;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.CaseService2;
import com.lormeria.cbod.flex.api.DataPortService;
import com.lormeria.cbod.flex.api.GuidelineDao;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.requirement.Requirement2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 需求管理数据access对象类
 */
public class RequirementDao extends  ComponentRuleDao implements DataPortService{

	/**
	 * Source of new keys. findRow is asked for one id for a table. nextId is asked for a block
	 * sized to the number of rows about to be written, and its result is used as the first id of
	 * that block, incremented per row.
	 */
	private final TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	
	/**
	 * Used only by listAllSets and importTestCaseSet, which pass it this class's open connection
	 * and the project id as text.
	 */
	private GuidelineDao testCaseDao = DataServices.getInstance().getCustomerDao();

    /**
     * Used only by importTestCaseSet, to load each selected case by key on the same connection.
     */
    private final CaseService2 testSetDao = DataServices.getInstance().getAccountDao();
    
    Logger logger = Logger.getLogger(RequirementDao.class);

    /**
     * 按父节点或名称关键字查询需求
     */
    public Vector findRequirements(int index, String keyword, Integer projectId) throws SQLException{
        // Returns Requirement beans in rq_order_id order. Any exception is only printed, so the
        // caller gets an empty or partly filled Vector instead of an error. With an empty keyword,
        // index is the parent id and only that parent's direct children are listed. With a
        // non-empty keyword, index is ignored and every requirement in the project whose name
        // contains the keyword is returned. Example: keyword "" with index 0 lists top-level
        // requirements; keyword "log" lists names matching %log% at any depth.
        Vector resultVec = new Vector();
        Session session = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        Connection con = null;
        StringBuffer caseSql = new StringBuffer();
        Requirement requirement = null;
        String schemaName = describe(projectId);

        try {
            session = openSession();
            con = session.connection();

            // keyword must not be null, because equals is called on it directly. The project id
            // and parent id are written into the SQL text, not bound.
            if (keyword.equals("")){			
	            caseSql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1 from ")
                    .append(schemaName).append(".requirement where project_id='").append(projectId).append("' and parent_Id=").append(index)
                    .append(" order by rq_order_id");
            }else{
	            caseSql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1 from ")
	                    .append(schemaName).append(".requirement where project_id='")
	                    .append(projectId).append("' and name like ?")
	                    .append(" order by rq_order_id");
            }
            logger.debug(caseSql.toString());
            st = con.prepareStatement(caseSql.toString());
            // Only the keyword branch has a placeholder, so parameter 1 is bound only in that
            // case.
            if (!keyword.equals("")){
                st.setString(1, "%" + keyword + "%");
            }
            rs = st.executeQuery();
            while (rs.next()) {
            	requirement = new Requirement();
            	requirement.setProjectId(projectId);
            	requirement.setRqid(rs.getInt("rqid"));
            	requirement.setName(rs.getString("name"));
            	requirement.setLevel(rs.getInt("level"));
            	requirement.setParentId(rs.getInt("parent_id"));
            	requirement.setRqChildNO(rs.getInt("rq_child_no"));
            	requirement.setOrderId(rs.getInt("rq_order_id"));
            	requirement.setTier(rs.getString("tier"));
            	requirement.setCreateDate(rs.getDate("created_date"));
                        requirement.setLockType(rs.getInt("rq_lock_type"));
                        requirement.setRqLockUser(rs.getString("rq_lock_user"));
                        // hasWord shows whether default1 holds data. uploadRequirementFile stores
                        // the uploaded file's bytes in default1, or NULL when the file does not
                        // exist.
                        if(rs.getObject("default1") == null){
                            requirement.setHasWord(false);
                        }else {
                            requirement.setHasWord(true);
                            }
                resultVec.add(requirement);
            }
        }catch (Exception e) {
			e.printStackTrace();
		}finally{

            closeResources(rs,st,con, session);
        }
        return resultVec;
    }

    /**
     * Inserts one requirement in a single transaction and returns its new rqid, which comes from
     * idGenerator.findRow before the connection is opened. The steps run in this order: attribute
     * values, the parent's child count, placement among siblings, a new tier from
     * nextTestcenterTierCode (given the bean's current tier), then the row itself. Because the
     * method is synchronized, calls on one instance do not interleave their order reads and
     * inserts. createDate and rqLastModifiedDate must be non-null, since their toString() is what
     * gets stored.
     */
    public synchronized int insertRequirement(Requirement requirement,Map attributes,int createType) throws Exception {
    	int idx = 0;
    	Session session =null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		 try {
			 idx = idGenerator.findRow("requirement",requirement.getProjectId());
			 requirement.setRqid(idx);
	        
	         String schemaName = describe(requirement.getProjectId());
			 session = openSession();
			 con = session.connection();
	         
	         // With auto-commit off, the attribute insert, the parent and sibling updates and the
	         // row insert all belong to one transaction, and the catch can undo them together.
	         con.setAutoCommit(false);
	         StringBuffer stringBuffer = null;
	         
	         if (attributes != null) {
	         	insertAttributeValues(attributes, requirement.getProjectId(), requirement.getRqid(), con);
	         }
	         //更新上级的孩子数 
	         if (requirement.getParentId()>0)
	         {
	        	 // Skipped for top-level requirements (parent id 0 or less), which have no parent
	        	 // row to increment.
	        	 ps = con.prepareStatement("update "+schemaName+".requirement set rq_child_no = rq_child_no+1 where project_id=? and rqid = ?");
	        	 ps.setInt(1, requirement.getProjectId());
	        	 ps.setInt(2, requirement.getParentId());
	        	 ps.execute();
	         }
	         //更新排序顺序 
	         if (createType==1){//在选定的下面
	        	 // createType 1 places the new requirement directly after the sibling whose order
	        	 // the caller passed. Every later sibling moves up by one and the new requirement
	        	 // takes the freed slot. Example: passed order 3 with siblings at 4 and 5; those
	        	 // become 5 and 6 and the new requirement gets 4.
	        	 ps = con.prepareStatement("update "+schemaName+".requirement set rq_order_id = rq_order_id+1 where rq_order_id>? and project_id=? and parent_Id=?");
		         ps.setInt(1, requirement.getOrderId());
		         ps.setInt(2, requirement.getProjectId());		         
		         ps.setInt(3, requirement.getParentId());
		         ps.execute();
		         requirement.setOrderId(requirement.getOrderId()+1);
	         } else{
	        	 // Any other createType appends at the end: the largest sibling order plus one.
	        	 // With no siblings, max() still returns one row holding NULL, which getInt reads
	        	 // as 0, so the first child gets order 1.
	        	 ps = con.prepareStatement("select max(rq_order_id) from  "+schemaName+".requirement  where project_id=? and parent_Id=?");
		         ps.setInt(1, requirement.getProjectId());
		         ps.setInt(2, requirement.getParentId());
		         rs = ps.executeQuery();
		         if (rs.next())
		        	 requirement.setOrderId(rs.getInt(1) +1);
		         else
		        	 requirement.setOrderId(0);
	         } 
	         
	         
	         // The tier is computed on this same connection, so it can see the sibling rows
	         // already changed in this transaction.
	         String tier = nextTestcenterTierCode("requirement",requirement.getTier(), con, requirement.getProjectId());	         
	         requirement.setTier(tier);
	         
	         // type and review are written as literal 0 in the VALUES list, which is why only 16
	         // of the 18 columns are placeholders.
	         ps = con.prepareStatement("insert into "+schemaName+".requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt)" +
	        		" values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?)");
	         ps.setInt(1, requirement.getRqid());
	         ps.setInt(2, requirement.getProjectId());
	         ps.setString(3, requirement.getName());
	         ps.setInt(4, requirement.getPriority());
 	         ps.setInt(5, requirement.getParentId());
	         ps.setInt(6, requirement.getLevel());
	         ps.setString(7, requirement.getRemark());
	         ps.setString(8, requirement.getCreatedUser());
	         // Both dates are bound as the text of their toString(), leaving the conversion to the
	         // database.
	         ps.setString(9, requirement.getCreateDate().toString());
	         ps.setString(10, requirement.getRqLastMender());
	         ps.setString(11, requirement.getRqLastModifiedDate().toString());
	         ps.setInt(12, requirement.getOrderId());
	         ps.setString(13, requirement.getTier());
	         ps.setInt(14, requirement.getRqState());
	         ps.setInt(15, requirement.getRqChildNO());
	         ps.setString(16, requirement.getReqRBT());
	         
	         ps.execute();
	         con.commit();

		 }catch(Exception e){
			 // Auto-commit was off, so this undoes every step done so far before rethrowing the
			 // same exception to the caller.
			 con.rollback();
			 throw e;
	     }finally{
	         closeResources(rs,ps,con, session);
	     }
		 return idx;
    }
    
	/**
	 * Inserts one requirement_attribute_value row on the caller's connection, without committing.
	 * There is one column per map entry, named value plus the entry key, holding that entry's
	 * AttriButeProject value. Example: keys 3 and 7 give columns RQID,project_ID,value3,value7 and
	 * placeholders ?,?,?,?. The map is walked twice, once for column names and once for values.
	 * The two passes line up because an unchanged map returns its entries in the same order each
	 * time.
	 */
	private void insertAttributeValues(Map attributes, int projectId, int RQID, Connection connection) throws SQLException{
		PreparedStatement ps = null;
		String schemaName = describe(projectId);
		StringBuffer sbFields = new StringBuffer().append("RQID,project_ID");
		StringBuffer sbedValues = new StringBuffer().append("?,?");

		for (Map.Entry entry : (Set<Map.Entry>) attributes.entrySet()) {
			sbFields.append(",value").append(entry.getKey());
			sbedValues.append(",?");
		}
		if (sbFields.length() > 0) {
			Iterator iterator = attributes.entrySet().iterator();
			String sql = "insert "+schemaName+".requirement_attribute_value (" + sbFields.toString()
					+ ") values (" + sbedValues.toString() + ")";
			logger.debug(sql);
			ps = connection.prepareStatement(sql);
			ps.setInt(1, RQID);
			ps.setInt(2, projectId);
			// Parameters 1 and 2 hold the requirement and project ids, so attribute values start
			// at index 3 in map order.
			int idx = 3;
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				AttriButeProject attriButeProject = (AttriButeProject) entry.getValue();
				ps.setString(idx++, attriButeProject.getValue());
			}
			ps.execute();
		}
		if(ps!=null) ps.close();
	}
    
    /**
     * Updates a requirement's editable columns, appends the supplied history entries, saves
     * attribute values and, when reqImpact is positive, flags linked cases. All of this is one
     * transaction that is rolled back and rethrown on SQLException. It then copies the new name
     * into the plan_version_req rows that reference the requirement. requirementHistorys and
     * getReqImpact() must not be null.
     */
    public void updateRequirement(Requirement requirement,Map attributes,Vector requirementHistorys) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		 try {
			 // The history count sets the size of the id block requested; the ids are handed out
			 // one by one in the loop below.
			 int historyId = idGenerator.nextId("reqhis", requirementHistorys.size(), requirement.getProjectId());
			 String schemaName = describe(requirement.getProjectId());
			 session = openSession();
			 con = session.connection();
			 con.setAutoCommit(false);
			 StringBuffer stringBuffer;
			 ps = con.prepareStatement("update "+schemaName+".requirement set name = ?,RQ_Remark = ?,req_Rbt=?,rq_state=?,priority=?,rq_last_mender=?,rq_last_modifiedDate=? where rqId = ? and project_Id = ?");
	         ps.setString(1, requirement.getName());
	         ps.setString(2, requirement.getRemark());
	         ps.setString(3, requirement.getReqRBT());
	         ps.setInt(4, requirement.getRqState());
	         ps.setInt(5, requirement.getPriority());
	         ps.setString(6, requirement.getRqLastMender());
	         ps.setString(7, requirement.getRqLastModifiedDate().toString());
	         ps.setInt(8, requirement.getRqid());
	         ps.setInt(9, requirement.getProjectId());
	         ps.execute();
	         
	         int idx=1;
	         // Positional insert with seven bound values, three NULL columns and the requirement
	         // sequence last. insertRequirementHistories uses the same layout.
	         ps = con.prepareStatement("insert into "+schemaName+".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)");
	         for(Iterator it=requirementHistorys.iterator();it.hasNext();)
	         {
	        	  int j = 1;
	        	  ArticleModel articleModel = (ArticleModel)it.next();
		          // historyId++ gives each entry the next id of the reserved block. Example: a
		          // block starting at 40 with three entries yields 40, 41 and 42.
		          ps.setInt(j++, historyId++);
		          ps.setInt(j++, articleModel.getProjectId());
		          ps.setString(j++, articleModel.getTitle());
		          ps.setString(j++, articleModel.getContent());
		          ps.setString(j++, articleModel.getAuthor());
		          ps.setString(j++, articleModel.getUserName());
		          ps.setTimestamp(j++, articleModel.getCreatedDate());
		          ps.setInt(j++, articleModel.getSequence());
		          ps.addBatch();
	         }	 
	         ps.executeBatch();
	         
	         if (attributes != null) {
	         	
	         	int hasValue = 0;
			 StringBuffer stringBuffer1 = new  StringBuffer();
				stringBuffer1.append("select count(*) from "+schemaName+".requirement_attribute_value where RQID=? and project_Id = ?");
				ps = con.prepareStatement(stringBuffer1.toString());
				ps.setInt(1, requirement.getRqid());
				ps.setInt(2, requirement.getProjectId());
				ResultSet result = ps.executeQuery();
				// An existing attribute row is recognised only when the count is exactly 1. A
				// count of 0, or any other count, takes the insert branch instead.
				if(result.next() && result.getInt(1) == 1){
					hasValue = 1;
				}

				if(hasValue != 0){
					Iterator iterator = attributes.entrySet().iterator();
					stringBuffer1.delete(0 ,stringBuffer1.length());
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						AttriButeProject attriButeProject = (AttriButeProject) entry.getValue();
						if (stringBuffer1.length() > 0) {
							stringBuffer1.append(",");
						}
						// Builds value<key>=? pairs; keys 2 and 5 give value2=?,value5=?. The
						// values are then bound in the same entry order, followed by RQID and the
						// project id.
						stringBuffer1.append("value").append(entry.getKey()).append("=?");
					}
					if (stringBuffer1.length() > 0) {
						stringBuffer1
								.append(" where RQID=? and project_Id = ?");
						String sql =  "update "+ schemaName
								+ ".requirement_attribute_value set " + stringBuffer1.toString();
						logger.debug(sql);
						ps = con.prepareStatement(sql);
						idx = 1;

						for (Map.Entry entry : (Set<Map.Entry>) attributes
								.entrySet()) {
							AttriButeProject attriButeProject = (AttriButeProject) entry
									.getValue();
							ps.setString(idx++, attriButeProject.getValue());
						}
						ps.setInt(idx++, requirement.getRqid());
						ps.setInt(idx++, requirement.getProjectId());
						ps.execute();
					}
					
				}else{
					insertAttributeValues(attributes, requirement.getProjectId(), requirement.getRqid(), con);	
				}
	         }
	         
	         ps.executeBatch();
	         //标注受影响的用例
	         if (requirement.getReqImpact().intValue()>0){
	        	 List attrCaseIds = new ArrayList(1) ;
	        	 attrCaseIds.add(requirement.getRqid());
	        	 markCaseImpact(attrCaseIds,requirement.getProjectId(),con);
	         }
	        //更新plan_version_req信息
           ps = con.prepareStatement("update "+schemaName+".plan_version_req set req_name = ? where project_id = ? and req_id = ?");
           ps.setString(1, requirement.getName());
           ps.setInt(2, requirement.getProjectId());
           ps.setInt(3, requirement.getRqid());
           ps.execute();
	         con.commit();

		 } catch (SQLException e) {
			 con.rollback();
			 throw e;
	     }finally{
	     	closeResources(null, ps, con, session);
	     }
    }

	/**
	 *  标注需求影响了那些用例
	 */
	private void markCaseImpact(List attrCaseIds,Integer projectId,Connection con) throws SQLException{
		// Joins allcase to tc_req_scene and sets case_req_impact = 1 on each case whose scene's
		// fk_req_id is one of the given ids. The ids are run as a batch, flushed every 100 entries
		// and once more at the end. It uses the caller's connection and commits nothing; SQL
		// errors are logged and rethrown.
		PreparedStatement ps = null;
		try {
			String schemaName = describe(projectId);
			StringBuffer sql = new StringBuffer();
			sql.append("update "+schemaName+".allcase ac,"+schemaName+".tc_req_scene trs set case_req_impact = 1 where ac.fk_scene_Id = trs.pk_id and ac.project_Id = trs.project_id and trs.project_id = ")
			.append(projectId).append(" and trs.fk_req_id = ?");
			logger.debug(sql.toString());
			int idx = 0;
			ps = con.prepareStatement(sql.toString());
			for (Iterator it=attrCaseIds.iterator();it.hasNext();) {
				ps.setInt(1,(Integer)it.next());
				ps.addBatch();
				idx++;
				if (idx%100==0) ps.executeBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		}
	}
    
    /**
     * HQL query on the mapped AttriButeValue entity with positional parameters 0 and 1. list()
     * runs before the session is closed in finally, so the returned list is already loaded.
     */
    public List findAttributeValues(int moduleId, int projectId) {
    	Session session = null;
    	try {
			session = openSession();
			return session.createQuery("from AttriButeValue where moduleId = ? and projectId = ?")
				   .setInteger(0, moduleId)
				   .setInteger(1, projectId)
				   .list();
    	}finally{
    		closeSession(session);
    	}
    }

    /** 装载需求属性
     */
	public Map findRequirementAttributes(int RQID, int projectId) throws SQLException{
		// Returns a map from column number 1..50 to the text in value1..value50 of the
		// requirement's attribute row, or null when there is no row. The fixed range means the
		// table must expose all fifty valueN columns; a missing one makes getString throw.
		Map result = null;
		Session session = null;
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		String schemaName = describe(projectId);
		try {
			session = openSession();
    		con = session.connection();
    		st = con.createStatement();
	    	rs = st.executeQuery("SELECT * FROM "+schemaName+".requirement_attribute_value r where RQID="+ RQID+" and project_Id="+projectId);
			if (rs.next()){
				result = new HashMap(50);
				for (int i=1;i<=50;i++){
					result.put(i,rs.getString("value"+i));
				}
				return result;
	    	}
    	}catch(SQLException e){
    		throw e;
    	}finally{
    		closeResources(rs, st, con, session);
    	}
		return result;
	}
    
    /**
     * Maps column_seq to an AttriButeProject holding the attribute name, column sequence and
     * attribute id for the module type. It returns null when there are no rows. The first row is
     * read separately so the map is created only when data exists, and the while loop then
     * continues from the second row. A later row with the same column_seq replaces the earlier
     * one. Unlike most methods here, the schema is written as testcenter_ plus the project id.
     */
    public Map findProjectAttributes(int projectId,int moduleType) throws SQLException{
    	Map result = null;
		Session session = null;
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
    	try {
			session = openSession();
    		con = session.connection();
    		st = con.createStatement();
    		
    		rs = st.executeQuery("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM testcenter_"+projectId+".AttriButeProject ap "
    				+"left join testcenter_"+projectId+".attribute a "
    				+"on ap.fk_attribute_id = a.id "
    				+"where ap.ap_moduleType ="+moduleType+" and projectId ="+projectId);
    		if(rs.next()){
    			result = new HashMap();
    			AttriButeProject attriButeProject = new AttriButeProject();
    			attriButeProject.setAppName(rs.getString("ab_name"));
    			attriButeProject.setColumIndex(rs.getInt("column_seq"));
    			attriButeProject.setAttributeId(rs.getInt("fk_attribute_id"));
    			result.put(rs.getInt("column_seq"), attriButeProject);
    		}
    		
    		while(rs.next()){
    			AttriButeProject attriButeProject = new AttriButeProject();
    			attriButeProject.setAppName(rs.getString("ab_name"));
    			attriButeProject.setColumIndex(rs.getInt("column_seq"));
    			attriButeProject.setAttributeId(rs.getInt("fk_attribute_id"));
    			result.put(rs.getInt("column_seq"), attriButeProject);
    		}
    	}catch(SQLException e){
    		throw e;
    	}finally{
    		closeResources(rs, st, con, session);
    	}
		return result;
    }
    
    /**
     * Same query as findProjectAttributes, but it uses describe's schema and keys the map by
     * attribute id rather than column sequence. It returns null when there are no rows, and the
     * map is created lazily on the first row.
     */
    public Map findModuleAttributes(int projectId,int moduleType) throws SQLException{
    	Map result = null;
		Session session = null;
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		
		String schemaName = describe(projectId);
    	try {
			session = openSession();
    		con = session.connection();
    		st = con.createStatement();
    		
    		rs = st.executeQuery("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM "+schemaName+".AttriButeProject ap "
    				+"left join "+schemaName+".attribute a "
    				+"on ap.fk_attribute_id = a.id "
    				+"where ap.ap_moduleType ="+moduleType+" and projectId ="+projectId);
    		while(rs.next()){
    			if(result==null){
    				result = new HashMap();
    			}
    			AttriButeProject attriButeProject = new AttriButeProject();
    			attriButeProject.setAppName(rs.getString("ab_name"));
    			attriButeProject.setColumIndex(rs.getInt("column_seq"));
    			attriButeProject.setAttributeId(rs.getInt("fk_attribute_id"));
    			result.put(attriButeProject.getAttributeId(), attriButeProject);
    		}
    	}catch(SQLException e){
    		throw e;
    	}finally{
    		closeResources(rs, st, con, session);
    	}
		return result;
    }
    
    /**
     * Fills the value of each AttriButeProject in the map from the requirement's attribute row,
     * treating each key as a valueN column number. Example: keys 1 and 4 produce select
     * value1,value4 from ... where RQID=... . An empty map issues no query. When the requirement
     * has no row, the objects keep the values they already had.
     */
    public void loadAttributeValues(Map attributes, Integer RQID, Integer projectId) throws SQLException {
		Session session = null;
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		String schemaName = describe(projectId);
		try {
    		session = openSession();
    		con = session.connection();
    		st = con.createStatement();
    		StringBuffer stringBuffer = new StringBuffer();
    		
    		for (Map.Entry entry : (Set<Map.Entry>)attributes.entrySet()){
    			if (stringBuffer.length()==0){
    				stringBuffer.append("select value").append(entry.getKey());
    			}else{
    				stringBuffer.append(",value").append(entry.getKey());
    			}
    		}
    		
    		if (stringBuffer.length()>0){
    			stringBuffer.append(" from "+schemaName+".requirement_attribute_value where RQID=").append(RQID).append(" and project_Id=").append(projectId);
    			logger.debug(stringBuffer.toString());
	    		rs = st.executeQuery(stringBuffer.toString());
				if (rs.next()){
					for (Map.Entry entry : (Set<Map.Entry>)attributes.entrySet()){
						AttriButeProject attriButeProject =(AttriButeProject)entry.getValue();
						attriButeProject.setValue(rs.getString("value"+entry.getKey()));
					}
	    		}
    		}
    	}catch(SQLException e){
    		throw e;
    	}finally{
    		closeResources(rs, st, con, session);
    	}
    }

    /**
     * addEntity maps the row onto the Requirement entity. uniqueResult returns null when nothing
     * matches; outdentRequirement checks for this when it looks up the parent of a top-level
     * requirement.
     */
    public Requirement findRequirement(int projectId, int requirementId)throws SQLException{
		Session session = null;
		try {
			session = openSession();
			return (Requirement)session.createSQLQuery("select * from testcenter_"+projectId+".requirement where RQID = ? and PROJECT_ID = ?")
						.addEntity(Requirement.class)
						.setInteger(0, requirementId)
						.setInteger(1, projectId)
						.uniqueResult();
		}finally{
			closeSession(session);
		}
    }

    /**
     * 按需求编号（纯数字）或名称模糊查询需求
     */
    public Vector searchRequirements(int projectId, String name)throws SQLException{
    	// Searches by id when name is a number, otherwise by name substring, and returns the
    	// mapped entities in a new Vector.
    	Session session = null;
    	Vector requirements = new Vector();
    	String schemaName = describe(projectId);
    	try {
    		session = openSession();
    		String sql = "select * from "+schemaName+".requirement where PROJECT_ID = ?";
    		// The pattern accepts digit strings with at least one non-zero digit. "12" and "007"
    		// match and search rqid 12 and 7. "0", "a1" and "" fall back to a LIKE search, and ""
    		// then matches every name. A digit string beyond int range makes parseInt throw
    		// NumberFormatException.
    		if (name.matches("^[0-9]*[1-9][0-9]*$"))
    			sql+=" and rqid = ?";
    		else
    			sql+=" and name like ?";
    		    		
    		    		
			Query query = session.createSQLQuery(sql)
										.addEntity(Requirement.class);

			query.setInteger(0, projectId);
			if (name.matches("^[0-9]*[1-9][0-9]*$"))
				query.setInteger(1, Integer.parseInt(name));
			else
				query.setString(1, "%"+name+"%");

			List list = query.list();
    		for (Requirement requirement : (List<Requirement>)list)
				requirements.add(requirement);
    		return requirements;
    	}finally{
    		closeSession(session);
    	}
    }
    /**
     * Exact name match within the project. No match gives null; two requirements with the same
     * name make uniqueResult throw NonUniqueResultException.
     */
    public Requirement findRequirementByName(String name, int projectId) throws SQLException {
		Session session = null;
		String schemaName = describe(projectId);
    	try {
    		session = openSession();
    		return (Requirement)session.createSQLQuery("select * from "+schemaName+".requirement where name = ? and PROJECT_ID = ?")
										.addEntity(Requirement.class)
										.setString(0, name)
										.setInteger(1, projectId)										
										.uniqueResult();
    	}finally{
    		closeSession(session);
    	}
	}

    /**
     * Deletes a requirement and its whole subtree in one transaction. It returns the FileManage
     * records (id, file name, save path) of the attachment rows it removed. The subtree comes from
     * loadRequirementTree. collectCases throws if any node in it has a positive review value; that
     * is rethrown as SQLException, so everything rolls back. An unknown id skips all deletion and
     * just commits. Unlike removeRequirement, this method does no lock check, leaves sibling order
     * and the parent's child count as they are, and does not touch plan_version_req.
     */
    public synchronized List deleteRequirementTree(int requirementId, int projectId, String operator)throws SQLException{
		Session session = null;
		Connection con = null;
		Statement st = null;
    	List attachments = new ArrayList();
		try {
			session = openSession();
			con = session.connection();
    		con.setAutoCommit(false);
    		st = con.createStatement();
			Map requirementTree = loadRequirementTree(st, projectId);
			
			ResultNode resultNode = (ResultNode) requirementTree.get(requirementId);
			if (resultNode!=null){
				List requirements = new ArrayList();
				try{
					// Any reviewed node aborts the walk. Its message, the requirement names,
					// becomes the SQLException text.
					collectCases(resultNode , requirements);
				}catch(Exception e){
					System.out.println(e.getMessage());
					e.printStackTrace();
					throw new SQLException(e.getMessage());
				}
				// Scene ids are read before the requirement rows go, because they are selected by
				// fk_req_id.
				List casesList = loadSceneIds(st, requirements, projectId);
				
				if (requirements.size()>0){
					List requirementIds  = toIdList(requirements);
					
					// Attachments are selected with module_type 2 for requirements and 8 for
					// scenes, before any row is deleted, so the returned list still describes
					// them.
					attachments.addAll(loadFileManages(st, requirementIds, 2, projectId));

					// Rows that refer to requirement ids are removed first: history, attribute
					// values, test items and review records, then the requirement rows themselves.
					deleteRequirementHistory(con, requirementIds, projectId);	
                    deleteAttributeValues(con,requirementIds,projectId);
					deleteTestItems(con, requirementIds,projectId);
					deleteReviews(con, requirementIds, projectId);
					deleteRequirementRows(con, requirementIds,projectId);
				}
				
				if (casesList.size()>0){
					List caseIds = toSceneIds(casesList);

					attachments.addAll(loadFileManages(st, caseIds, 8, projectId));
					
					// Scene-level cleanup: scene set IO, scene sets, scene set dependencies,
					// manual scenes, then the tc_req_scene rows. Cases in allcase are kept and
					// only detached from the removed scenes.
					deleteSceneSetIo(con, caseIds,projectId);
					deleteSceneSets(con, caseIds,projectId);
					deleteSceneSetDeps(con, caseIds,projectId);
					deleteManualScenes(con, caseIds,projectId);
					deleteSceneCases(con, caseIds,projectId);
					unlinkCases(con, caseIds, projectId);
				}

				if (attachments.size()>0) deleteFileManages(con, attachments, projectId);
				
				// Passes the collected requirement names, the operator and the module code 2 to
				// batchInsertRules on the same connection, so that call is part of this
				// transaction.
				batchInsertRules(con, operator, 2, toNameList(requirements),projectId);
			}
			
			con.commit();
			
		} catch (SQLException e) {	
			con.rollback();
			throw e;	
					
		} finally {
			closeResources(null, st, con, session);
		}
    	return attachments;
    }
    
    /** 删除需求对象
     */
    public synchronized String removeRequirement(int RQID, String tier, int projectId,List fileManages,String currentUSer,String language,List deletedTiers) throws Exception 
    {
    	// Deletes the requirement with the given tier and every requirement whose tier starts with
    	// it. It returns null on success, or a message naming up to ten blocking requirements
    	// followed by a translated suffix. The ids of all matched requirements are added as
    	// strings to deletedTiers, and their attachment records to fileManages; both lists belong
    	// to the caller. deletedTiers is filled even when a message is returned. An early return
    	// comes before any write, so nothing needs to be rolled back.
    	Session session =null;
		Connection con = null;
		Statement st=null;
		String illegelName=null;
		 try {
			 String schemaName = describe(projectId);
			 session = openSession();
			 con = session.connection();
			 con.setAutoCommit(false);
			 st = con.createStatement();
			 
			 // The LIKE prefix match includes the requirement itself, so its node is in the list
			 // and can be found by RQID further down.
			 List nodes = loadChildRequirements(st, tier, projectId, deletedTiers);
			 if (nodes!=null){
				 String reviewSittingSheets = buildReviewingMessage(nodes);
				 // The first blocking check: any matched requirement with a positive review value
				 // stops the removal.
				 if (!"".equals(reviewSittingSheets)){
					 return reviewSittingSheets.concat(LanguageBundle.translate("tcRequirementDao.review", language));
				 }
				 
				//需求锁检查
					JSONObject lockJSON = queryLockInfo(projectId, RQID, 2, con);
					// The second check applies only when lock_manage enables locking for module 2
					// and this requirement's lock type is 1. In that case, any matched requirement
					// locked by a user other than currentUSer blocks removal.
					if(lockJSON.getInt("isEnableLock") == 1 && lockJSON.getInt("rqLockType") == 1){
						String reqSittingSheets = buildLockedMessage(nodes, currentUSer);
						if (!"".equals(reqSittingSheets)){
							return reqSittingSheets.concat(LanguageBundle.translate("tcRequirementDao.lock", language));
						}
					}

				 List casesList = loadSceneIds(st, nodes, projectId);

				 if (nodes.size()>0){
					 List requirementIds  = toIdList(nodes);
					 fileManages.addAll(loadFileManages(st, requirementIds, 2, projectId));

					 deleteRequirementHistory(con, requirementIds,projectId);	
                       deleteAttributeValues(con,requirementIds,projectId);
					 deleteTestItems(con, requirementIds,projectId);
					 deleteReviews(con, requirementIds, projectId);
					 deleteRequirementRows(con, requirementIds,projectId);  
					 // Unlike deleteRequirementTree, plan links to the removed requirements are
					 // also dropped here.
					 deletePlanVersionReqs(con, requirementIds,projectId);//删除计划关联需求
				 }

				 if (casesList.size()>0){
					 List caseIds = toSceneIds(casesList);

					 fileManages.addAll(loadFileManages(st, caseIds, 8, projectId));

					 deleteSceneSetIo(con, caseIds,projectId);
					 deleteSceneSets(con, caseIds,projectId);
					 deleteSceneSetDeps(con, caseIds,projectId);
					 deleteManualScenes(con, caseIds,projectId);
					 deleteSceneCases(con, caseIds,projectId);
					 unlinkCases(con, caseIds, projectId);
				 }

				 if (fileManages.size()>0) deleteFileManages(con, fileManages, projectId);
				
				// Records the removed names through batchInsertRules with currentUSer and module
				// code 2, inside this transaction.
				batchInsertRules(con, currentUSer, 2, toNameList(nodes),projectId);
			 }
			 // The removed requirement's node supplies its old order (startRow) and parent id
			 // (endRow), which are needed to close the gap among its siblings.
			 ResultNode currentNode = null;
			 for (ResultNode node:(List<ResultNode>)nodes){
				 if (node.getLineNo()==RQID){
					 currentNode = node;
					 break;
				 }
			 }
			
			if (currentNode!=null){
				// Later siblings move up one slot. Example: it had order 3 under parent 12;
				// siblings at 4 and 5 become 3 and 4, and requirement 12's rq_child_no then drops
				// by one.
				st.execute("update "+schemaName+".requirement set rq_order_id=rq_order_id-1 where rq_order_id>"+currentNode.getStartRow()+" and project_id ="+projectId+" and parent_id = "+currentNode.getEndRow());
				// Top-level requirements (parent 0) have no parent row whose child count needs
				// decrementing.
				if (currentNode.getEndRow()!=0)					
					st.execute("update "+schemaName+".requirement set rq_child_no = rq_child_no-1 where rqid="+currentNode.getEndRow()+" and project_id = "+projectId);
			}
			
			con.commit();

		 }catch(SQLException e){
			 con.rollback();
			 throw e;
	     }finally{
	         closeResources(null,st,con, session);
	     }
		 return null;
    }
    
    /**
     * Deletes the requirement rows for the given Integer ids on the caller's connection. The batch
     * is flushed every 20 entries and once more at the end, so 45 ids run as 20, 20 and 5.
     */
    private void deleteRequirementRows(Connection con, List requirements, int projectId) throws SQLException {
    	String schemaName = describe(projectId);
    	PreparedStatement ps = con.prepareStatement("delete from "+schemaName+".requirement where rqId = ? and project_Id =?");
    	
    	int idx =0;
    	for (Iterator it=requirements.iterator();it.hasNext();)
    	{
    		ps.setInt(1, (Integer)it.next());
    		ps.setInt(2, projectId);
    		ps.addBatch();
    		idx++;
    		if(idx%20==0) ps.executeBatch();
    	}
    	ps.executeBatch();
    	ps.close();
    }
    
    /**
     * Deletes file_manage rows by id alone; the project is fixed only by the schema name. Entries
     * must be FileManage objects, such as those returned by loadFileManages.
     */
    private void deleteFileManages(Connection con, List fileManages,Integer projectId) throws SQLException {
    	String schemaName = describe(projectId);
    	PreparedStatement ps = con.prepareStatement("delete FROM "+schemaName+".file_manage  where  id = ?");
    	int idx = 0;
    	for (Iterator it=fileManages.iterator();it.hasNext();)
    	{
    		FileManage fileManage = (FileManage) it.next();
            ps.setInt(1, fileManage.getId());
    		ps.addBatch();
    		idx ++;
    		if (idx%20==0) ps.executeBatch();
    	}
    	ps.executeBatch();    	
    	ps.close();
    }
    
    /**
     * Removes tc_req_review rows for each requirement id, flushing every 20 entries, on the
     * caller's transaction.
     */
    private void deleteReviews(Connection con, List requirements, int projectId) throws SQLException {
    	PreparedStatement ps;
    	int idx=0;
    	String schemaName = describe(projectId);
    	ps = con.prepareStatement("delete from "+schemaName+".tc_req_review where fk_rq_id = ? and project_id=?");
    	for (Iterator it=requirements.iterator();it.hasNext();)
    	{
	    		ps.setInt(1,(Integer)it.next());
	    		ps.setInt(2, projectId);
	    		ps.addBatch();
	    		idx++;
	    		if(idx%20==0) ps.executeBatch();
    	}
    	ps.executeBatch();
    	ps.close();
		
	}

	/**
	 * Removes tc_req_testitem rows linked by fk_req_id, flushing every 20 entries, on the caller's
	 * transaction.
	 */
	private void deleteTestItems(Connection con, List requirements, int projectId) throws SQLException {

    	PreparedStatement ps;
    	int idx=0;
    	String schemaName = describe(projectId);
    	ps = con.prepareStatement("delete from "+schemaName+".tc_req_testitem where fk_req_id = ? and project_id=?");
    	for (Iterator it=requirements.iterator();it.hasNext();)
    	{
	    		ps.setInt(1, (Integer)it.next());
	    		ps.setInt(2, projectId);
	    		ps.addBatch();
	    		idx++;
	    		if(idx%20==0) ps.executeBatch();
    	}
    	ps.executeBatch();
    	ps.close();
		
	}

    /**
     * cases holds Integer tc_req_scene pk_ids, as produced by toSceneIds. The rows are deleted in
     * batches of 20 on the given connection, without committing.
     */
    public void deleteSceneCases(Connection connection, List cases,int projectId)
            throws SQLException
    {
		PreparedStatement ps; 
		int idx = 0;
		String schemaName = describe(projectId);
				
		ps= connection.prepareStatement("delete from "+schemaName+".tc_req_scene where pk_id =? and project_Id = ?");
    	for (Iterator it=cases.iterator();it.hasNext();){
    		ps.setInt(1, ((Integer)it.next()).intValue());
    		ps.setInt(2, projectId);
    		ps.addBatch();
    		idx++;
    		if(idx%20==0) ps.executeBatch();    
    	}
    	ps.executeBatch();    					
    	ps.close();    	
    }

    /**
     * Removes scene set IO rows for the given scene ids; one of the scene cleanup steps that run
     * before the scene rows themselves are deleted.
     */
    private void deleteSceneSetIo(Connection connection, List cases,int projectId)
            throws SQLException
    {
		PreparedStatement ps; 
		int idx = 0;
		String schemaName = describe(projectId);
    	ps= connection.prepareStatement("delete from "+schemaName+".tc_scene_set_io where fk_scene_id =? and project_id=?");
    	for (Iterator it=cases.iterator();it.hasNext();){
    		ps.setInt(1, ((Integer)it.next()).intValue());
    		ps.setInt(2, projectId);
    		ps.addBatch();
    		idx++;
    		if(idx%20==0) ps.executeBatch();    
    	}
    ps.executeBatch();
	ps.close();
    }

    /**
     * Removes tc_scene_set rows for the given scene ids, in batches of 20.
     */
    private void deleteSceneSets(Connection connection, List cases,int projectId)
            throws SQLException
    {
    	PreparedStatement ps; 
    	int idx = 0;
    	String schemaName = describe(projectId);
        ps= connection.prepareStatement("delete from "+schemaName+".tc_scene_set where fk_scene_id =? and project_id=?");
    	for (Iterator it=cases.iterator();it.hasNext();){
    		ps.setInt(1, ((Integer)it.next()).intValue());
    		ps.setInt(2, projectId);
    		ps.addBatch();
    		idx++;
    		if(idx%20==0) ps.executeBatch();    		
    	}
    	ps.executeBatch();    					
    	ps.close();
    }

    /**
     * Removes tc_scene_set_dep rows for the given scene ids, in batches of 20.
     */
    private void deleteSceneSetDeps(Connection connection, List cases,int projectId)
            throws SQLException
    {
		PreparedStatement ps; 
		int idx = 0;
		String schemaName = describe(projectId);
		ps= connection.prepareStatement("delete from "+schemaName+".tc_scene_set_dep where fk_scene_id =? and project_id=?");
    	for (Iterator it=cases.iterator();it.hasNext();){
    		ps.setInt(1, ((Integer)it.next()).intValue());
    		ps.setInt(2,projectId);
    		ps.addBatch();
    		idx++;
    		if(idx%20==0) ps.executeBatch();    
    	}
    ps.executeBatch();   					
	ps.close();
    }

    /**
     * Removes manualscene rows for the given scene ids, in batches of 20.
     */
    private void deleteManualScenes(Connection connection, List cases,int projectId)
            throws SQLException
    {
    	PreparedStatement ps; 
    	int idx = 0;
    	String schemaName = describe(projectId);
		ps= connection.prepareStatement("delete from "+schemaName+".manualscene where fk_scene_id =? and project_id=?");
    	for (Iterator it=cases.iterator();it.hasNext();){
    		ps.setInt(1, ((Integer)it.next()).intValue());
    		ps.setInt(2, projectId);
    		ps.addBatch();
    		idx++;
    		if(idx%20==0) ps.executeBatch();    		
    	}
    	ps.executeBatch();    					
    	ps.close();		
    }
    
    /**
     * Cases are not deleted. allcase rows that point at one of the scenes get fk_scene_id -1, so
     * they no longer reference the removed scenes.
     */
    private void unlinkCases(Connection connection, List scences,int projectId) throws SQLException
    {
    	PreparedStatement ps; 
    	int idx = 0;
    	String schemaName = describe(projectId);
		ps = connection.prepareStatement("update "+schemaName+".allcase set fk_scene_id = -1 where fk_scene_id =? and project_id = ?");
        for (Iterator it=scences.iterator();it.hasNext();){
        	ps.setInt(1,((Integer)it.next()).intValue());
        	ps.setInt(2, projectId);
        	ps.addBatch();
        	idx++;
        	if(idx%20==0) ps.executeBatch();  
        }
        ps.executeBatch();
        ps.close();        
    }
    
    /**
     * Deletes all tc_req_history rows of each requirement; here the project id is parameter 1 and
     * the requirement id parameter 2.
     */
    private void deleteRequirementHistory(Connection con, List requirements, int projectId) throws SQLException {
    	PreparedStatement ps;
    	int idx=0;
    	String schemaName = describe(projectId);
    	ps = con.prepareStatement(" delete from "+schemaName+".tc_req_history where PROJECT_ID=? and fk_req_id = ?");
    	for (Iterator it=requirements.iterator();it.hasNext();)
    	{
    		ps.setInt(1, projectId);
    		ps.setInt(2, ((Integer)it.next()).intValue());
    		ps.addBatch();
    		idx++;
    		if(idx%20==0) ps.executeBatch();
    	}
    	ps.executeBatch();
    	ps.close();
    }
    
    /**
     * Callers pass requirement ids, which are matched against fk_module_id of the attributevalue
     * table. The batch is flushed every 20 entries.
     */
    public void deleteAttributeValues(Connection con, List attributeValues, Integer projectId) throws SQLException {
       	String schemaName = describe(projectId);
        PreparedStatement ps = con.prepareStatement("delete FROM "+schemaName+".attributevalue where projectId =? and  fk_module_id = ?");
    	int idx = 0;
    	for (Iterator it=attributeValues.iterator();it.hasNext();)
    	{
        Integer id = (Integer) it.next();
            ps.setInt(1, projectId);
            ps.setInt(2, id.intValue());
    		ps.addBatch();
    		idx ++;
    		if (idx%20==0) ps.executeBatch();
    	}
    	ps.executeBatch();    	
    	ps.close();
    }


    /**
     * 删除计划关联需求
     */
    public void deletePlanVersionReqs(Connection con, List ids, Integer projectId) throws SQLException {
        // Removes plan_version_req links for each requirement id, as one batch with no
        // intermediate flushes. It switches the given connection to manual commit, which
        // removeRequirement has already done, and leaves committing to the caller.
        String schemaName = describe(projectId);
        Integer id = null;
        con.setAutoCommit(false);
        PreparedStatement ps = con.prepareStatement("delete from "+schemaName+".plan_version_req where project_id = ? and req_id = ?");
    	for (int i=0;i<ids.size();i++)
    	{
            id = (Integer) ids.get(i);
            ps.setInt(1, projectId);
            ps.setInt(2, id.intValue());
    		ps.addBatch();
    	}	
        ps.executeBatch();       		
    }

    /**
     * Joins the names of nodes whose review value (held in count) is positive, each followed by "
     * ; ", and stops after the tenth. An empty result means nothing blocks. Example: A (review 1),
     * B (0) and C (2) give "A ; C ; ".
     */
    private String buildReviewingMessage(List sittingSheets) {
    	StringBuffer reqSittingSheets = new StringBuffer();
    	int idx=0;
		for (Iterator it=sittingSheets.iterator();it.hasNext();){
			ResultNode resultNode = (ResultNode)it.next();
			if (resultNode.getCount() <=0) continue;
			idx++;
			reqSittingSheets.append(resultNode.getUniqueKey()).append(" ; ");
			if (idx % 10 == 0) break;
		}
		return reqSittingSheets.toString();
	}
    
    /**
     * Same format, listing nodes whose lock type (held in pageNo) is positive and whose lock user
     * (held in fileName) differs from currentUser. currentUser must not be null, because equals is
     * called on it.
     */
    private String buildLockedMessage(List sittingSheets,String currentUser) {
    	StringBuffer reqSittingSheets = new StringBuffer();
    	int idx=0;
		for (Iterator it=sittingSheets.iterator();it.hasNext();){
			ResultNode resultNode = (ResultNode)it.next();
			// 跳过未锁定或由当前用户锁定的需求
			if (resultNode.getPageNo() <=0 || currentUser.equals(resultNode.getFileName())) continue;
			idx++;
			reqSittingSheets.append(resultNode.getUniqueKey()).append(" ; ");
			if (idx % 10 == 0) break;
		}
		return reqSittingSheets.toString();
	}    
    
	/**
	 * Walks the subtree depth first and adds each node whose review value is zero or less. A node
	 * with a positive value is not added; after its children are visited, an Exception carrying
	 * its name is thrown. The exception propagates through every caller frame, so the first
	 * reviewed node met in post-order ends the whole walk.
	 */
	private void collectCases(ResultNode resultNode, List requirements) throws Exception {
		StringBuffer message = new StringBuffer();
		boolean canCollect=true;
		if (resultNode.getCount() >0) {
			message.append(resultNode.getUniqueKey()).append(" ; ");
			canCollect=false;
		}
		 
		if (canCollect)requirements.add(resultNode);
		List children = resultNode.getChildren();
		if (children!=null){
			for (Iterator cit=children.iterator();cit.hasNext();)
				collectCases((ResultNode)cit.next(), requirements);
		}

		if (message.length()>0)throw new Exception(message.toString());
	}
	
	/**
	 * Builds an index from rqId to ResultNode for the whole project. lineNo holds the rqId,
	 * uniqueKey the name and count the review value. Rows arrive sorted by parent_Id, and a row is
	 * attached only if its parent was indexed earlier; otherwise it is left out. Example: rows (5,
	 * parent 0) and then (9, parent 5) make node 9 a child of node 5. The result set is closed
	 * because the same Statement is reused by loadSceneIds and loadFileManages.
	 */
	private Map loadRequirementTree(Statement st, int projectId) throws SQLException {
		Map index = new HashMap();
		ResultNode resultNode = null;
		
		ResultSet rs = null;
		String schemaName = describe(projectId);
		rs = st.executeQuery("SELECT rqId,name,parent_Id,review FROM "+schemaName+".requirement where project_id = "+projectId+" order by parent_Id");
		while (rs.next ()){
			if (rs.getInt("parent_Id") == 0){
				resultNode = new ResultNode();
				resultNode.setLineNo(rs.getInt("rqId"));
				resultNode.setUniqueKey(rs.getString("name"));
				resultNode.setCount(rs.getInt("review"));
				index.put(resultNode.getLineNo(), resultNode);
			}else{
				ResultNode parentNode = (ResultNode)index.get(rs.getInt("parent_Id"));
				if (parentNode!=null){
					ResultNode childNode = new ResultNode();
					childNode.setLineNo(rs.getInt("rqId"));
					childNode.setUniqueKey(rs.getString("name"));
					childNode.setCount(rs.getInt("review"));
					parentNode.addChild(childNode);
					index.put(childNode.getLineNo(), childNode);
				}
			}
		}
		rs.close();
		return index;

	}
	
	/**
	 * Loads every requirement whose tier starts with the given prefix, including the one with that
	 * exact tier, and appends each id as a string to deleteIds. Fields are reused: startRow holds
	 * rq_order_id, endRow parent_Id, pageNo rq_lock_type, fileName rq_lock_user and count the
	 * review value.
	 */
	private List loadChildRequirements(Statement st, String selectedNodeTier, int projectId,List deleteIds) throws SQLException {
		String schemaName = describe(projectId);
		List sittingSheets = new ArrayList();
		ResultNode resultNode = null;
		ResultSet rs = null;
		PreparedStatement ps = st.getConnection().prepareStatement("SELECT rqId,name,parent_Id,rq_order_id,review,parent_id,rq_lock_type,rq_lock_user FROM "+schemaName+".requirement where tier like ? and project_id = "+projectId);
		ps.setString(1, selectedNodeTier + "%");
		rs = ps.executeQuery();
		while (rs.next ()){
			resultNode = new ResultNode();
			resultNode.setLineNo(rs.getInt("rqId"));
			resultNode.setUniqueKey(rs.getString("name"));
			resultNode.setCount(rs.getInt("review"));
			resultNode.setStartRow(rs.getInt("rq_order_id"));
			resultNode.setEndRow(rs.getInt("parent_Id"));
			resultNode.setPageNo(rs.getInt("rq_lock_type"));
			resultNode.setFileName(rs.getString("rq_lock_user"));
			sittingSheets.add(resultNode);
			deleteIds.add(new StringBuilder().append(resultNode.getLineNo()).toString());
		}
		rs.close();
		ps.close();
		return sittingSheets;
		
	}
	
	/**
	 * Returns one ExcelRecord per tc_req_scene row linked to the nodes, with the scene pk_id in
	 * index. The IN list starts with 0, so an empty node list still gives valid SQL, "in (0)";
	 * nodes 4 and 7 give "in (0,4,7)".
	 */
	private List loadSceneIds(Statement st, List requirements, int projectId)throws SQLException {
		String schemaName = describe(projectId);
		List resultList = new ArrayList();
		ExcelRecord record =null;
		ResultSet rs = null;
		StringBuffer stringBuffer = new StringBuffer().append("SELECT pk_Id"+" FROM "+schemaName+".tc_req_scene t where project_id = "+projectId+" and fk_req_id in (").append(0);
		
		for (Iterator iterator = requirements.iterator();iterator.hasNext();)
			stringBuffer.append(",").append(((ResultNode)iterator.next()).getLineNo());
		
		stringBuffer.append(")");
		logger.debug(stringBuffer.toString());
		rs = st.executeQuery(stringBuffer.toString());
		while (rs.next()){
			record=new ExcelRecord();
			record.setIndex(rs.getInt(1));
			resultList.add(record);
		}
		rs.close();
		return resultList;
	}

	/**
	 * Returns the file_manage rows whose module_Id is one of the ids, for the given module_type.
	 * It uses the same leading 0 in the IN list, so an empty id list still forms a valid query.
	 */
	private List loadFileManages(Statement st, List ids,int moduleType, int projectId)throws SQLException {	
    	String schemaName = describe(projectId);
		List resultList = new ArrayList();
		ResultSet rs = null;
        StringBuffer stringBuffer = new StringBuffer().append("SELECT id,file_name,save_path FROM "+schemaName+".file_manage where projectId="+projectId+" and module_type="+moduleType+" and module_Id in (").append(0);
		for (Iterator iterator = ids.iterator();iterator.hasNext();){
			 stringBuffer.append(",").append((Integer)iterator.next());
		}
		stringBuffer.append(")");
		
		rs=st.executeQuery(stringBuffer.toString());
		while (rs.next()) {
			FileManage fileManage=new FileManage();
            fileManage.setId(rs.getInt("id"));
			fileManage.setFileName(rs.getString("file_name"));
			fileManage.setSavePath(rs.getString("save_path"));
			resultList.add(fileManage);
		}
		rs.close();
		return resultList;
	}
    
    /**
     * Extracts the rqid held in each node's lineNo, in list order.
     */
    private List toIdList(List sittingSheets) {
    	List result = new ArrayList();
    	for (Iterator iterator = sittingSheets.iterator();iterator.hasNext();)
    		result.add(((ResultNode)iterator.next()).getLineNo());
    	return result;
	}
	
	/**
	 * Extracts each node's name (uniqueKey), in list order.
	 */
	private List toNameList(List nodes) {
    	List result = new ArrayList();
    	for (Iterator iterator = nodes.iterator();iterator.hasNext();)
    		result.add(((ResultNode)iterator.next()).getUniqueKey());
    	return result;
	}
    
    /**
     * Extracts the scene pk_id held in each ExcelRecord's index.
     */
    private List toSceneIds(List scenes){
    	List requirementList = new ArrayList();
    	for (Iterator it=scenes.iterator();it.hasNext();){
    		requirementList.add(((ExcelRecord)it.next()).getIndex());
    	}
    	return requirementList;
    }	
    
    /**
     * 重构或构建用例树
     */
    public synchronized void rebuildCases(int RQID,int projectId)throws SQLException{
    	// Creates allcase rows that mirror the requirement hierarchy of RQID. buildCaseTree
    	// returns the nodes with no matching case yet, and countCases totals them together with
    	// their descendants. A block of that many ids is requested, assignCaseIds numbers the
    	// nodes depth first into Allcase beans, and insertCases writes them. Example: one missing
    	// node with two children counts 3, and with a block start of 100 they get 100, 101 and
    	// 102. buildCaseTree must succeed; on error it logs and returns null.
    	List nodes = buildCaseTree(RQID, projectId);
    	Integer count =Integer.valueOf(0); 
    	for (Iterator it=nodes.iterator();it.hasNext();)
    	{
    		count = countCases((NodeTextBuilder)it.next(), count);
    	}
    	
		if (count.intValue()>0)
    	{
            int pkid = idGenerator.nextId("allcase",count, projectId);
    		logger.debug("...........count:"+count);
    		List treeList= new ArrayList();
    		for (Iterator it=nodes.iterator();it.hasNext();){
    			// Each top-level node continues from the id that the previous node's subtree left
    			// free.
    			pkid = assignCaseIds((NodeTextBuilder)it.next(), Integer.valueOf(pkid), Integer.valueOf(0),treeList);
    		}
    		// Prints each prepared case's id, name, parent and tier to standard output before the
    		// insert.
    		for (Iterator it=treeList.iterator();it.hasNext();){
                Allcase allcase = (Allcase) it.next();
                System.out.println("..pkId:"+allcase.getPkId()+"......name:"+allcase.getName()+".....parentId:"+allcase.getParentId()+"....tier:"+allcase.getTier());
    		}
    		insertCases(treeList,projectId);
    	}
	}

    /**
     * Inserts the prepared cases in its own transaction. Fixed values: RQID -1, empty group name
     * and description, created_User "test", level 0, NULL table name and version, and the current
     * time. Batches are flushed every 100 rows and once at the end; the connection is handed to
     * closeResources without a rollback.
     */
    private void insertCases(List treeList,Integer projectId) throws SQLException {
    	Session session = null;
	    Connection con = null;
	    PreparedStatement ps = null;
    	try {
			String schemaName = describe(projectId);
    		session = openSession();
    		con = session.connection();
    		con.setAutoCommit(false);
    		String sql = "insert into "+schemaName+".allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level,tier) values (?,?,?,?,?,NULL,NULL,?,?,?,?,0,?)";
    		logger.debug(sql);

    		int idx = 0;
    		ps = con.prepareStatement(sql);
    		for (Iterator it=treeList.iterator();it.hasNext();){
    			int i = 1;
                Allcase allcase = (Allcase)it.next();
    			ps.setInt(i++, allcase.getPkId());
    			ps.setInt(i++, projectId);
    			ps.setInt(i++, -1);
    			ps.setString(i++, "");
    			ps.setString(i++, allcase.getName());
    			ps.setString(i++, "");
 
                ps.setString(i++, "test");
                Timestamp nowTimestamp = CommonUtils.nowTimestamp();
                ps.setTimestamp(i++, nowTimestamp);
                ps.setInt(i++, allcase.getParentId());
 
    			ps.setString(i++, allcase.getTier());

    			ps.addBatch();
    			
    			idx++;
    			if ((idx%100)==0) ps.executeBatch();
    		}			
    		ps.executeBatch();
    		con.commit();
    	}finally{
    		closeResources(null, ps, con, session);
    	}
    }
	
	/**
	 * Gives node the id count, records it as an Allcase, and recurses into its children; returns
	 * the next unused id. A node's parent is its endRow when collectLeafCases set a non-zero one,
	 * otherwise the parentId passed in. Each child's tier is the node's tier plus its position:
	 * with parent tier 002, the 1st child is 002001, the 12th 002012 and the 105th 002105. From
	 * the 1000th child on, the position adds four digits. Children must be NodeTextBuilder
	 * instances, because they are cast to one.
	 */
	private Integer assignCaseIds(NodeTextBuilder node, Integer count,Integer parentId,List resultList) {
		if (node.getEndRow()==null || node.getEndRow().intValue()==0) node.setEndRow(parentId);
		
		Integer caseId = Integer.valueOf(count.intValue()+1);
		
		// lineNo is overwritten with the new case id, so the children receive the case id, not the
		// requirement id, as their parent.
		node.setLineNo(count);
		Allcase allcase = new Allcase();
		allcase.setPkId(node.getLineNo());
		allcase.setName(node.getUniqueKey());
		allcase.setParentId(node.getEndRow());
		allcase.setTier(node.getSheetName());
		resultList.add(allcase) ;
		if (node.getChildren()!=null){
	    		int idx = 1;
	    		String tier="";
	    		for (Iterator it=node.getChildren().iterator();it.hasNext();){
	    			if (idx<10)
	    				tier=node.getSheetName().concat("00"+idx++);
	    			else if (idx<100)
	    				tier=node.getSheetName().concat("0"+idx++);
	    			else
	    				tier=node.getSheetName()+(idx++);
	    			
	    			ResultNode childNode = (ResultNode) it.next();
	    			childNode.setSheetName(tier);
	    			caseId = assignCaseIds((NodeTextBuilder)childNode, caseId, Integer.valueOf(node.getLineNo()),resultList);
	    		}
	    		return caseId;
		}

		return caseId;		
	}
	
	/**
	 * Returns count plus the number of nodes in this subtree. Example: count 0 and a node with two
	 * leaf children gives 3.
	 */
	private Integer countCases(NodeTextBuilder nodeTextBuilder, Integer count) {
		Integer caseCount = Integer.valueOf(count.intValue()+1);
		
		if (nodeTextBuilder.getChildren()!=null)
			for (Iterator it=nodeTextBuilder.getChildren().iterator();it.hasNext();)
	    		caseCount = countCases((NodeTextBuilder)it.next(), caseCount);
		
		return caseCount;
	}
	
    /**
     * Builds the chain from the top ancestor down to requirement RQID, with RQID's full subtree
     * below it. It returns the nodes of that structure that have no allcase counterpart yet.
     * Ancestors are fetched one by one through parent_id, each new one becoming the parent of the
     * previous. The subtree is loaded by loadChildren, and loadCaseTree matches nodes against
     * allcase by name and parent case id from the root down. Any exception is logged and null is
     * returned; findRequirement must find RQID, because getRqid is called on its result.
     */
    public List buildCaseTree(int RQID,int projectId)throws SQLException{
        Session session = null;
        ResultSet rs = null;
        Connection con = null;
        PreparedStatement ps = null;
        try {
        	List  result = new ArrayList();
        	
    		Requirement requirement = findRequirement(projectId, RQID);
    		
    		ResultNode requirementNode = new NodeTextBuilder();
    		
    		requirementNode.setLineNo(requirement.getRqid());
    		requirementNode.setUniqueKey(requirement.getName());
    		result.add(requirementNode);

    		String schemaName = describe(projectId);

    		session = openSession();
    		con = session.connection();

            String sql = null;

            ResultNode parentNode = null;
            if (requirement.getParentId()!=0){
            	int rqid = requirement.getParentId();
            	sql="select name,parent_id from "+schemaName+".requirement where rqId=? and project_id=?";
            	ps = con.prepareStatement(sql);            	
    		int idx = 0;
            	// The walk ends at a parent id of 0 or a missing row. The idx%30 test also stops
            	// it after 30 ancestors.
            	while (true){
            		if (rqid==0) break;
            		ps.setInt(1, rqid);
            		ps.setInt(2, projectId);
    			rs  = ps.executeQuery();
            		if (!rs.next()) break;           		
    			
    			ResultNode parent = new NodeTextBuilder();
    			parent.setUniqueKey(rs.getString(1));
    			
    			if (parentNode==null)
    			{
    				parentNode = parent;
    				parent.addChild(requirementNode);
    			}
    			else{
    				parent.addChild(parentNode);
    				parentNode = parent;
                }
                rqid = rs.getInt(2);
                idx++;
                if (idx%30 == 0) break;
            }
            } //构造父
            else{
            	// A top-level requirement is its own root, so matching starts at the requirement
            	// node.
            	parentNode = (NodeTextBuilder)requirementNode;
            }
		
    		// A single prepared statement serves every level of the recursive child load.
    		sql="select rqid,name from "+schemaName+".requirement where project_id=? and parent_id = ?";
    		ps = con.prepareStatement(sql);
    		loadChildren(ps, requirementNode,Integer.valueOf(projectId));

            // Bound in updateCaseRef as project id, node name and parent case id.
            sql = "select pk_id,tier from "+schemaName+".allcase where project_Id=? and name=? and parent_Id=?";
    		ps = con.prepareStatement(sql);
    		return loadCaseTree(ps,(NodeTextBuilder)parentNode,Integer.valueOf(projectId), con);
    		
        }catch(Exception e){
        	logger.error(e.getMessage());
        	
        } finally {
            closeResources(rs,ps,con, session);
        }
        return null;
    }
    
    /**
     * Loads the requirement subtree depth first. Each child becomes a NodeTextBuilder with its
     * rqid in lineNo and its name in uniqueKey. The result set is closed before recursing, because
     * the same statement is executed again for each child.
     */
    private void loadChildren(PreparedStatement ps, ResultNode requirementNode,Integer projectId) throws SQLException {
    	ps.setInt(1, projectId);
    	ps.setInt(2, requirementNode.getLineNo());
    	
    	ResultSet rs = ps.executeQuery();
    	while (rs.next()){
    		ResultNode node = new NodeTextBuilder();
    		node.setUniqueKey(rs.getString(2));
    		node.setLineNo(rs.getInt(1));
    		requirementNode.addChild(node);
    	}
    	rs.close();
    	
    	if (requirementNode.getChildren()!=null)
    		for (Iterator it=requirementNode.getChildren().iterator();it.hasNext();)
    			loadChildren(ps,(ResultNode)it.next(),projectId);
	}

    /**
     * Matching starts at the root with an empty tier prefix and parent case id 0; only the
     * unmatched nodes are returned.
     */
    private List loadCaseTree(PreparedStatement ps, NodeTextBuilder platformNode, Integer projectId, Connection con) throws SQLException {
    	List caseList = new ArrayList();
		collectLeafCases(ps, platformNode, projectId, "", 0, caseList, con);
		
    	return caseList;
	}

    /**
     * Appends one Allcase per node, name only. While isRequirement is true every node gets parent
     * 0; a node visited with false takes its endRow as parent, and its children are then visited
     * with the flag set to true.
     */
    private void flattenCases(NodeTextBuilder nodeTextBuilder, List result,boolean isRequirement) {
    	Allcase allcase = new Allcase();
        allcase.setName(nodeTextBuilder.getUniqueKey());
    	if (isRequirement){
            allcase.setParentId(0);
    	}
    	else{
    		allcase.setParentId(nodeTextBuilder.getEndRow());
    		isRequirement = !isRequirement;
    	}
    	result.add(allcase);
    	
    	if (nodeTextBuilder.getChildren()!=null)
    		for (Iterator it=nodeTextBuilder.getChildren().iterator();it.hasNext();){
    			flattenCases((NodeTextBuilder)it.next(), result,isRequirement);
    		}
	}
    
    /**
     * When the node matches an existing case, its children are matched with that case's pk_id as
     * parent and its tier as prefix. When it does not match, it gets the parent case id in endRow
     * and a tier from nextTierCode for that parent and prefix. It is then added to cases with its
     * children still attached, so assignCaseIds later creates it and its whole subtree. A matched
     * node with no children adds nothing.
     */
    private void collectLeafCases(PreparedStatement ps, NodeTextBuilder node, Integer projectId,
    		String tier, int parentId, List cases, Connection con) throws SQLException {
		int pkid = -1;
		String schemaName = describe(projectId);

		if ((pkid = updateCaseRef(ps, node, projectId,parentId))>0){
			if (node.getChildren()!=null && node.getChildren().size()>0)
			{
				for (Iterator it=node.getChildren().iterator();it.hasNext();){
					collectLeafCases(ps,(NodeTextBuilder)it.next(),projectId,node.getSheetName(),node.getLineNo(),cases,con);
				}
			}
		}
		else{
			node.setEndRow(parentId);
            node.setSheetName(nextTierCode(schemaName + ".allcase", Integer.valueOf(parentId), tier, con, projectId));
			cases.add(node);
		}
	}

	/**
	 * Returns the pk_id of the allcase row with the node's name under parentId, or 0 when there is
	 * none. On a match it also copies pk_id into lineNo and the tier into sheetName. If several
	 * rows match, the first row returned is used.
	 */
	private int updateCaseRef(PreparedStatement prepareStatement, ResultNode node, Integer projectId,int parentId) throws SQLException {
        int pkid = 0;
        prepareStatement.setInt(1, projectId);
		prepareStatement.setString(2, node.getUniqueKey());
		prepareStatement.setInt(3, parentId);
		
		ResultSet rs =  prepareStatement.executeQuery();
		if (rs.next()) {
			node.setLineNo(rs.getInt(1));
			node.setSheetName(rs.getString(2));
			pkid = rs.getInt(1);
		}
		rs.close();    
		return pkid;
	}    
	
	/**
	 * Counts the cases linked to the requirement's scenes by run_state. Slot 0 sums states 0 and
	 * 1, slot 1 holds state 2, slot 2 holds state 3, and other states are ignored. Example:
	 * grouped rows (5, state 0), (3, state 1) and (2, state 2) give [8, 2, 0]. group by yields
	 * each state at most once, so assigning slots 1 and 2 gives the same result as adding. The
	 * schema is written as testcenter_ plus the project id.
	 */
	public int[] countSceneRunStates(int requirementId, int projectId) throws Exception {
    	Session session =null;
    	Connection con =null;
    	PreparedStatement ps = null;
		ResultSet rs = null;
		int [] runState = new int[3];
		try {
		    	session = openSession();
		    	con = session.connection();
		    	ps = con.prepareStatement("select count(ac.run_state),ac.run_state from "+"testcenter_"+projectId+".tc_req_scene trs " 
		    							+"inner join "+"testcenter_"+projectId+".allcase ac " 
		    							+"on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id "
		    							+"where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? "
		    							+"group by ac.run_state");
		    	ps.setInt(1, projectId);
		    	ps.setInt(2, projectId);
		    	ps.setInt(3, requirementId);
		    	rs = ps.executeQuery();
		    	while (rs.next()){
		    		switch (rs.getInt(2)) {
					case 0:
					case 1:
						runState[0] += rs.getInt(1);						
						break;
					case 2:
						runState[1] = rs.getInt(1);						
						break;
					case 3:
						runState[2] = rs.getInt(1);						
						break;
					}
		    	}
		    	
		} catch (Exception e) {
			throw e;
		}finally{
			closeSession(session);
		}
		return runState;
	}    
	/**
	 * Same counting as countSceneRunStates, except that the schema name comes from describe.
	 */
	public int[] countSceneRunStatesByDb(int requirementId, int projectId) throws Exception {
    	Session session =null;
    	Connection con =null;
    	PreparedStatement ps = null;
		ResultSet rs = null;
		int [] runState = new int[3];
		try {
		    	String schemaName = describe(projectId);
		    	session = openSession();
		    	con = session.connection();
		    	ps = con.prepareStatement("select count(ac.run_state),ac.run_state from "+schemaName+".tc_req_scene trs " 
		    							+"inner join "+schemaName+".allcase ac " 
		    							+"on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id "
		    							+"where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? "
		    							+"group by ac.run_state");
		    	ps.setInt(1, projectId);
		    	ps.setInt(2, projectId);
		    	ps.setInt(3, requirementId);
		    	rs = ps.executeQuery();
		    	while (rs.next()){
		    		switch (rs.getInt(2)) {
					case 0:
					case 1:
						runState[0] += rs.getInt(1);						
						break;
					case 2:
						 runState[1]= rs.getInt(1);						
						break;
					case 3:
						runState[2] = rs.getInt(1);						
						break;
					}
		    	}
		    	
		} catch (Exception e) {
			throw e;
		}finally{
			closeSession(session);
		}
		return runState;
	}    	
	
	/**
	 * impact must not be null. A positive impact flags linked cases in the same transaction as the
	 * description update, and both are committed together.
	 */
	public void updateRequirementDescription(Integer RQID, Integer impact, Integer projectId, String description) throws Exception {
    	Session session =null;
    	Connection con =null;
    	PreparedStatement ps = null;
		try {			
			String schemaName = describe(projectId);
			session = openSession();
	    	con = session.connection();
	    	con.setAutoCommit(false);
	    	
	    	ps = con.prepareStatement("update "+schemaName+".requirement set description=? where rqid=? and project_Id=?"); 
	    	ps.setString(1, description);
	    	ps.setInt(2, RQID);
	    	ps.setInt(3, projectId);
	    	ps.execute();
			if (impact.intValue()>0){
				List attrCaseIds = new ArrayList(1) ;
				attrCaseIds.add(RQID);
				markCaseImpact(attrCaseIds, projectId, con);
			}
	    	con.commit();
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(null, ps, con, session);
		}
	}
	
	/**
	 * Stores the file content in default1, which findRequirements reports as hasWord. The stream
	 * length is taken from available() on the buffered file stream. A file that does not exist
	 * stores SQL NULL. A positive impact also flags linked cases, and both writes commit together.
	 */
	public void uploadRequirementFile(Integer RQID, Integer impact, Integer projectId, File requirementFile) throws Exception {
    	Session session =null;
    	Connection con =null;
    	PreparedStatement ps = null;
		try {
			String schemaName = describe(projectId);
			session = openSession();
	    	con = session.connection();
	    	con.setAutoCommit(false);
	    	String sql=new StringBuffer().append("update "+schemaName+".requirement set default1=?")
											 .append(" where rqid=? and project_Id=?")
											 .toString();
	    	ps = con.prepareStatement(sql);
	    	InputStream is = null;
	    	if(requirementFile.exists()){
	        	try {
	        		is = new BufferedInputStream(new FileInputStream(requirementFile));
	        		ps.setBinaryStream(1, is, is.available());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ps.setBinaryStream(1, null, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}else{
	    		ps.setBinaryStream(1, null, 0);
	    	}
	    	ps.setInt(2, RQID);
	    	ps.setInt(3, projectId);
	    	ps.execute();
			if (impact.intValue()>0){
				List attrCaseIds = new ArrayList(1) ;
				attrCaseIds.add(RQID);
				markCaseImpact(attrCaseIds,projectId,con);
			}
            con.commit();
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(null, ps, con, session);
		}		
	}
	
	public String getRequirementDescription(Integer RQID, Integer projectId) throws Exception {
		Session session =null;
    	Connection con =null;
    	PreparedStatement ps = null;
		ResultSet rs = null;
		String description = null;
		try {
			String schemaName = describe(projectId);
			session = openSession();
	    	con = session.connection();
	    	ps = con.prepareStatement("select description from "+schemaName+".requirement where rqid=? and project_Id=?");
	    	ps.setInt(1, RQID);
	    	ps.setInt(2, projectId);
	    	rs = ps.executeQuery();
	    	if (rs.next()){
	    		description = rs.getString(1);
	    	}
		} catch (Exception e) {
			throw e;
		}finally {
			closeResources(rs, ps, con, session);
		}
		return description==null?"" : description;
	}

	
    
    /**datasource
     */
    private DataSource createDataSource() throws Exception {
        // Builds a BasicDataSource that uses the MySQL JDBC driver and copies the connection url,
        // user name and password from the Hibernate configuration properties. Driver, url,
        // username and password are set on the returned object.
        BasicDataSource basicDS = new BasicDataSource();
        Properties props = new Properties();
        props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
        props.setProperty("maxActive", "10");
        props.setProperty("maxIdle", "20");
        props.setProperty("minIdle", "5");
        props.setProperty("initialSize", "10");
        props.setProperty("maxWait", "-1");
        props.setProperty("url", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperties().getProperty("connection.url"));
        props.setProperty("username", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperties().getProperty("connection.username"));
        props.setProperty("password", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperties().getProperty("connection.password"));
        BasicDataSourceFactory.createDataSource(props);
        basicDS.setDriverClassName(props.getProperty("driverClassName"));
        basicDS.setUsername(props.getProperty("username"));
        basicDS.setPassword(props.getProperty("password"));
        basicDS.setUrl(props.getProperty("url"));
        return basicDS;
    }
    
    /**
     * 查询需求锁信息
     */
    public JSONObject getRequirementLock(JSONObject resultJsonObject) throws SQLException {
    	
    	// Reads projectId, RQID and moduleId from the JSON request, runs queryLockInfo on a fresh
    	// connection, and returns its result.
    	int projectId = resultJsonObject.getInt("projectId");
    	int RQID = resultJsonObject.getInt("RQID");
    	int moduleId = resultJsonObject.getInt("moduleId");
    	Session session = null;
		Connection con = null;
		session = openSession();
		con = session.connection();
    	
    	JSONObject lockJSON = queryLockInfo(projectId, RQID, moduleId, con);
		closeResources(null, null, con, session);
    	
    	return lockJSON;
    }   

    /**
     * Joins the requirement row with the lock_manage row for the module. It returns rqLockType,
     * rqLockUser (an empty string for NULL) and isEnableLock as strings; when no row matches, the
     * object is empty. The caller's connection is left open, since only the result set and
     * statement are passed to closeResources.
     */
    public JSONObject queryLockInfo(int projectId,int RQID,int moduleId,Connection connection) throws SQLException{
    	String schemaName = describe(projectId);
		PreparedStatement ps = null; 
		ResultSet rs = null;
    	ps = connection.prepareStatement("SELECT r.RQ_LOCK_Type,r.RQ_LOCK_USER,l.isEnableLock FROM "+schemaName+".requirement as r,"+schemaName+".lock_manage as l where r.PROJECT_ID = ? and r.RQID = ? and l.project_id = ? and l.module_id = ?");
    	ps.setInt(1, projectId);
    	ps.setInt(2, RQID);
    	ps.setInt(3, projectId);
    	ps.setInt(4, moduleId);
    	rs = ps.executeQuery();
    	JSONObject lockJSONObject = new JSONObject();
    	if(rs.next()){
    		lockJSONObject.put("rqLockType", rs.getString(1));
    		lockJSONObject.put("rqLockUser", rs.getString(2) == null?"":rs.getString(2));
    		lockJSONObject.put("isEnableLock", rs.getString(3));
    	}
        closeResources(rs, ps, null, null);
    	return lockJSONObject;
    }
    
    /**
     * Writes the lock type and lock user from the JSON onto the requirement, binding both as
     * strings, and commits.
     */
    public synchronized void updateLock(JSONObject resultJsonObject) throws Exception
    {
    	Session session =null;
		Connection con = null;
		PreparedStatement ps = null;
		int projectId = resultJsonObject.getInt("projectId");
    	 try {
    		 String schemaName = describe(projectId);
    		 session = openSession();
    		 con = session.connection();
    		 con.setAutoCommit(false);
    		  		 
    		 //更新需求锁字段
    		 ps = con.prepareStatement("update "+schemaName+".requirement set RQ_LOCK_TYPE = ?, RQ_LOCK_USER = ? where rqid=? and project_Id=?");
	         ps.setString(1, resultJsonObject.getString("rqLockType"));
	         ps.setString(2, resultJsonObject.getString("rqLockUser"));
	         ps.setInt(3, resultJsonObject.getInt("RQID"));
	         ps.setInt(4, resultJsonObject.getInt("projectId"));
	         ps.executeUpdate();
	         
	         con.commit();

		 } catch (SQLException e) {
			 throw e;
	     }finally{
	     	closeResources(null, ps, con, session);
	     }
    }
    
    /**
     * Returns rqLockType and rqLockUser (empty string for NULL) for the requirement, or an empty
     * object when it does not exist. The schema is written inline as testcenter_ plus the project
     * id.
     */
    public JSONObject queryLock(JSONObject jsonObject) throws SQLException {
        PreparedStatement ps = null; 
        Session session =null;
        Connection con =null;
        ResultSet rs = null;
        JSONObject resultJSON = new JSONObject();
        try {
            session = openSession();
            con = session.connection();
            ps = con.prepareStatement("SELECT RQ_LOCK_Type,RQ_LOCK_USER FROM "+"testcenter_"+jsonObject.getInt("projectId") +".requirement where PROJECT_ID = ? and RQID = ?");			
        	ps.setInt(1, jsonObject.getInt("projectId"));
        	ps.setInt(2, jsonObject.getInt("RQID"));
        	rs = ps.executeQuery();
        	if(rs.next()){
        		resultJSON.put("rqLockType", rs.getString(1));
        		resultJSON.put("rqLockUser", rs.getString(2) == null?"":rs.getString(2));
        	}
        }finally{
            closeResources(rs,ps,con, session);
        }
        return resultJSON;
    }
    /**
     * 保存过滤器
     */
    public synchronized Integer saveFilter(ReqFilter reqFilter, List conditions) throws SQLException{  	
    	// Saves a filter and its conditions in one transaction and returns the filter id. An id
    	// above 0 renames the existing filter; otherwise a new row is inserted and its id is taken
    	// from the generated keys. If no key comes back, the id stays 0. Conditions are always
    	// inserted as new rows, so a filter's earlier conditions remain unless deleteFilters
    	// removed them. reqFilter.getId() must not be null.
    	Session session =null;
	    Connection con = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    Integer filterId=Integer.valueOf(0);
	    try {
	    	String schemaName = describe(reqFilter.getProjectId());
	        session = openSession();
	        con = session.connection();
	        con.setAutoCommit(false);
	        
	        ps=null;
	        if (reqFilter.getId().intValue()>0){
           
				ps = con.prepareStatement("update "+schemaName+".requirement_filter set filter_Name = ? where id=?");
				ps.setString(1, reqFilter.getFilterName());
				ps.setInt(2, reqFilter.getId().intValue());
				ps.executeUpdate();
				filterId = reqFilter.getId();
	        }else{
	        	ps = con.prepareStatement("insert into "+schemaName+".requirement_filter (project_Id,filter_Name,userId) values (?,?,?)",
				                                        Statement.RETURN_GENERATED_KEYS);
	        	
	        	ps.setInt(1, reqFilter.getProjectId());
	        	ps.setString(2, reqFilter.getFilterName());
	        	ps.setInt(3, reqFilter.getUserId());
	        	ps.execute();
	
	        	rs = ps.getGeneratedKeys();
	        	if (rs.next())filterId = Integer.valueOf(rs.getInt(1));
	        } 
	        
        	logger.debug("...........filterId:"+filterId);
			ps = con.prepareStatement("insert into "+schemaName+".requirement_filter_condition (rq_filter_id,column_name,column_index,filterType,filterValue,filterFlag,showFlag) values (?,?,?,?,?,?,?)");
			ReqFilterCondition reqFilterCondition=null;
			for (Iterator it=conditions.iterator();it.hasNext();){
				reqFilterCondition=(ReqFilterCondition)it.next();
				ps.setInt(1, filterId.intValue());
				ps.setString(2, reqFilterCondition.getColumnName());
				ps.setInt(3, reqFilterCondition.getColumnIndex());
				ps.setString(4, reqFilterCondition.getFilterType());
				ps.setString(5, reqFilterCondition.getFilterValue());
				ps.setInt(6, reqFilterCondition.getFilterFlag());
				ps.setInt(7, reqFilterCondition.getShowFlag());
				ps.addBatch();
			}
			ps.executeBatch();
	        con.commit();
	        
	    }catch(SQLException e){
	    	logger.error(e.getMessage());
	        throw e;
	    }finally{
	        closeResources(rs,ps,con,session);
	    }
	    
	    return filterId;
    }
    
    /**
     * Deletes the conditions of every listed filter. When requirementId is 0, it also deletes the
     * filter rows themselves; any other value keeps the filters with no conditions. Both batches
     * share one transaction.
     */
    public synchronized void deleteFilters(List filters, int requirementId,Integer projectId) throws SQLException{  	 
	    Session session =null;
	    Integer filterId=Integer.valueOf(0);
	    Connection con = null;
	    PreparedStatement ps = null;
	    try {
	    	String schemaName = describe(projectId);
	        session = openSession();
	        con = session.connection();
	        con.setAutoCommit(false);
	        
			ps = con.prepareStatement("delete from "+schemaName+".requirement_filter_condition where rq_filter_id = ?");
			ReqFilter reqFilter = null;
			for (Iterator it=filters.iterator();it.hasNext();){
				reqFilter =(ReqFilter)it.next();
				ps.setInt(1, reqFilter.getId());
				ps.addBatch();
			}
			ps.executeBatch();

	        if (requirementId==0){
	        	ps = con.prepareStatement("delete from "+schemaName+".requirement_filter where id = ?");
       
				reqFilter = null;
				for (Iterator it=filters.iterator();it.hasNext();){
					reqFilter =(ReqFilter)it.next();
					ps.setInt(1, reqFilter.getId());
					ps.addBatch();
				}
				ps.executeBatch();
	        }   
	        con.commit();
	    }catch(SQLException e){
	    	logger.error(e.getMessage());
	        throw e;
	    }finally{
	        closeResources(null,ps,con,session);
	    }
    }
    /**
     * 列出所有过滤器
     * @param userId 用户id
     */
    public Vector listFilters(Integer projectId,Integer userId) throws SQLException{
    
	    // Returns the id and name of each filter the user owns in the project, or null when there
	    // are none.
	    Session session =null;
	    Connection con = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    Vector filters = null;
	    try {
	    	String schemaName = describe(projectId);
	        session = openSession();
	        con = session.connection();
			ps = con.prepareStatement("select id,filter_Name from "+schemaName+".requirement_filter where project_Id = ? and userId = ?");
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			
			rs = ps.executeQuery();
			ReqFilter reqFilter=null;
			while (rs.next()) {
				if (filters == null) filters=new Vector();
				reqFilter=new ReqFilter();
				reqFilter.setId(rs.getInt(1));
				reqFilter.setFilterName(rs.getString(2));
				filters.add(reqFilter);
			}
	    }catch(SQLException e){
	    	logger.error(e.getMessage());
	        throw e;
	    }finally{
	        closeResources(rs,ps,con,session);
	    }
	    return filters;
    }
    
    
    /**
     * 列出过滤器的所有过滤条件
     */
    public Vector listFilterConditions(Integer filterId,Integer projectId) throws SQLException{
	    // Returns the filter's conditions in a Vector, or null when it has none.
	    Session session =null;
	    Connection con = null;

	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    
	    Vector fitlerConditions = null;
	    try {
	    	String schemaName = describe(projectId);
	        session = openSession();
	        con = session.connection();
			ps = con.prepareStatement("select column_name,column_index,filterType,filterValue,filterFlag,showFlag from "+schemaName+".requirement_filter_condition where rq_filter_id = ?");
			ps.setInt(1, filterId);
			
			rs = ps.executeQuery();
			ReqFilterCondition reqFilterCondition=null;
			while (rs.next()) {
				if (fitlerConditions == null) fitlerConditions=new Vector();
				reqFilterCondition=new ReqFilterCondition();
				reqFilterCondition.setColumnName(rs.getString(1));
				reqFilterCondition.setColumnIndex(rs.getInt(2));
				reqFilterCondition.setFilterType(rs.getString(3));
				reqFilterCondition.setFilterValue(rs.getString(4));
				reqFilterCondition.setFilterFlag(rs.getInt(5));
				reqFilterCondition.setShowFlag(rs.getInt(6));
				fitlerConditions.add(reqFilterCondition);
			}
	    }catch(SQLException e){
	    	logger.error(e.getMessage());
	        throw e;
	    }finally{
	        closeResources(rs,ps,con,session);
	    }
	    return fitlerConditions;
    }
    /**
     * 根据搜索条件取需求
     */
    public Vector searchRequirementsByFilter(String [] conditionSQLs,Integer projectId) throws SQLException{
    	// Returns requirements ordered by tier as ResultNode beans: lineNo holds the rqid, index
    	// the level, endRow the parent, rowNo the child count, startRow the order, sheetName the
    	// tier, pageNo the lock type and fileName the lock user. Exceptions are only printed, so
    	// an error yields an empty or partial Vector.
    	Vector resultVec = new Vector();
        Session session = null;
        Statement st = null;
        ResultSet rs = null;
        Connection con = null;
        StringBuffer caseSql = new StringBuffer();
        StringBuffer sqlRequirement = new StringBuffer();
        StringBuffer sqlAtrribute = new StringBuffer();
        StringBuffer requirementSql = new StringBuffer();

        try {
        	String schemaName = describe(projectId);
        	session = openSession();
        	   con = session.connection();
               st = con.createStatement();
                      
               caseSql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user from ")
               .append(schemaName+".requirement where project_id=").append(projectId);
               
               // conditionSQLs needs at least two non-null entries. Each is appended as raw SQL
               // after a project_id condition, so a non-empty one must begin with a connective
               // such as " and ". Example: [" and priority=1", " and value3='x'"] keeps
               // requirements with priority 1 that also have an attribute row with value3 = 'x'.
               if(conditionSQLs[0].length() > 0){
                   caseSql.append(conditionSQLs[0]);
               }
               
               if(conditionSQLs[1].length() > 0){
                   sqlAtrribute.append("SELECT  RQID FROM ")
                   .append(schemaName+".requirement_attribute_value where project_Id = ").append(projectId)
                   .append(conditionSQLs[1]);
               }
               
               requirementSql.append("select a.* from (").append(caseSql).append(") a");
               
               // The inner join keeps only requirements that have an attribute row passing the
               // second condition; with no attribute condition, no join is added.
               if(sqlAtrribute.length() > 0){
            	   requirementSql.append(" inner join (").append(sqlAtrribute).append(") b on a.rqid = b.RQID");
               }
               
               requirementSql.append(" order by tier");
               
               logger.debug(requirementSql.toString());
               
               rs = st.executeQuery(requirementSql.toString());
               ResultNode resultNode = null;
               Requirement2 reqInfo =new Requirement2();
               while (rs.next ())
               {
                        resultNode = new ResultNode();
                        
                        resultNode.setLineNo(rs.getInt("rqid"));
                        resultNode.setUniqueKey(rs.getString("name"));
                        resultNode.setIndex(rs.getInt("level"));
                        resultNode.setEndRow(rs.getInt("parent_id"));
                        resultNode.setRowNo(rs.getInt("rq_child_no"));
                        resultNode.setStartRow(rs.getInt("rq_order_id"));
                        resultNode.setSheetName(rs.getString("tier"));
                        resultNode.setCreatedAt(rs.getDate("created_date"));
                        resultNode.setPageNo(rs.getInt("rq_lock_type"));
                        resultNode.setFileName(rs.getString("rq_lock_user"));
                        resultVec.add(resultNode);   
                       
               }
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
               closeResources(rs,st,con, session);
        }
	    return resultVec;
    }
    
    /**
     * 需求按tier取需求
     */
    public Vector loadRequirementsByTiers(List tiers, Integer projectId) throws SQLException{
	    // Loads the requirements with the listed tiers and groups them one level deep. Rows are
	    // read in parent_id order. A row whose parent is already a top-level result is attached to
	    // it; any other row becomes top-level itself. Only top-level rows are registered, so a
	    // grandchild whose parent was attached as a child also ends up top-level.
	    Session session =null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    Connection con = null;

    	Vector resultVec = new Vector();
        Map partMap = new HashMap();
        ResultNode resultNode = null;
        
        try {
        	String schemaName = describe(projectId);
    	    session = openSession();
    	    con = session.connection();
	        StringBuffer stringBuffer = new StringBuffer().append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date from ")
	        .append(schemaName+".requirement where project_id=?");
	        
	        int size = tiers.size();
	        // Builds an OR group with one placeholder per tier. Three tiers give " and (tier = ?
	        // or tier = ? or tier = ?)", bound from parameter 2 on. An empty list adds no tier
	        // clause and selects the whole project.
	        for(int i=0;i<=size-1;i++){
		        if(i == 0){
		        	stringBuffer.append(" and (tier = ?");
		        }else{
		        	stringBuffer.append(" or tier = ?");
		        }
		        if(i == size-1){
		        	stringBuffer.append(")");
		        }
	        }
	        stringBuffer.append(" order by parent_id");
	        logger.debug(new StringBuilder().append(".....sql:").append(stringBuffer.toString()).toString());
	        ps = con.prepareStatement(stringBuffer.toString());
	        ps.setInt(1, projectId);
	        for(int i=0;i<size;i++){
	        	ps.setString(i+2, (String)tiers.get(i));
	        }

	        rs = ps.executeQuery();
	        while (rs.next ())
	        {
	        	resultNode = new ResultNode();
	            
	        	resultNode.setLineNo(rs.getInt("rqid"));
	        	resultNode.setUniqueKey(rs.getString("name"));
	        	resultNode.setIndex(rs.getInt("level"));
	        	resultNode.setEndRow(rs.getInt("parent_id"));
	        	resultNode.setRowNo(rs.getInt("rq_child_no"));
	        	resultNode.setStartRow(rs.getInt("rq_order_id"));
	        	resultNode.setSheetName(rs.getString("tier"));
	        	resultNode.setCreatedAt(rs.getDate("created_date"));
	                            
	            // The map is keyed by rqid, so endRow (the parent id) is looked up among the
	            // top-level rows seen so far.
	            if(!partMap.containsKey(resultNode.getEndRow())){
	           	 partMap.put(resultNode.getLineNo(), resultNode);
	                resultVec.add(resultNode);  
	            }else{
	           	 ResultNode parentNode = (ResultNode)partMap.get(resultNode.getEndRow());
	           	 if(parentNode != null){
	           		 parentNode.addChild(resultNode);
	           	 }
	            }
	        }
	        partMap.clear();
	        partMap = null;
        }catch(SQLException e){
        	logger.error(e.getMessage());
            throw e;
        }finally{
            closeResources(rs,ps,con, session);
        }
    	return resultVec;
    }
    
    /**
     * 构造需求每个节点父构成map
     */
    public void buildAncestorMap(List tiers, Map partAncestorMap, Integer projectId) throws SQLException{
	    // For each node in tiers, it either links the node under a parent already in
	    // partAncestorMap and removes it from the list, or fetches its ancestors one by one up to
	    // the top level. Fetched ancestors are registered in the map and chained parent to child.
	    // The starting node itself is not registered. The list and map are changed in place;
	    // exceptions are printed and not rethrown.
	    Session session =null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    Connection con = null;

	    ResultNode resultNode = null;
        ResultNode childNode = null;
        ResultNode temNode =null;
        try {
	        String schemaName = describe(projectId);
		    session = openSession();
		    con = session.connection();
	        StringBuffer stringBuffer = new StringBuffer().append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date from ")
	        .append(schemaName+".requirement where project_id=? and rqId = ?");
	        ps = con.prepareStatement(stringBuffer.toString());
	        
	        for(int i = 0;i<tiers.size();i++){
	        	resultNode = (ResultNode)tiers.get(i);
	        	
                if(!partAncestorMap.containsKey(resultNode.getEndRow())){
            		//依次获取父节点，构建整个树结构
		                temNode = resultNode;
		                while(temNode.getEndRow().intValue()>0){
		            		childNode = temNode;
		                    temNode = loadRequirementById(temNode.getEndRow(),projectId,ps);
		                    partAncestorMap.put(temNode.getLineNo(), temNode);
		                    temNode.addChild(childNode);
		                }
            }else{	     
                ResultNode parentNode = (ResultNode)partAncestorMap.get(resultNode.getEndRow());
                parentNode.addChild(resultNode);
                // After the removal, i-- makes the loop read the element that moved into the freed
                // position.
                tiers.remove(i--);
            }
	    }

        }catch(Exception e){
        	e.printStackTrace();
        }finally{
            closeResources(rs,ps,con, session);
        }
    }

    /**
     * Reuses the caller's statement. The requirement must exist, because the first row is read
     * without checking next().
     */
    private ResultNode loadRequirementById(Integer RQID, Integer projectId, PreparedStatement ps) throws SQLException {
        ps.setInt(1, projectId);
        ps.setInt(2, RQID);
        ResultSet rs = ps.executeQuery();
        rs.next();
        ResultNode resultNode = new ResultNode();
        resultNode.setLineNo(rs.getInt("rqid"));
        resultNode.setUniqueKey(rs.getString("name"));
        resultNode.setIndex(rs.getInt("level"));
        resultNode.setEndRow(rs.getInt("parent_id"));
        resultNode.setRowNo(rs.getInt("rq_child_no"));
        resultNode.setStartRow(rs.getInt("rq_order_id"));
        resultNode.setSheetName(rs.getString("tier"));
        resultNode.setCreatedAt(rs.getDate("created_date"));
        rs.close();
        return resultNode;
    }
	

    public static void main(String[] args) {
        // Runs rebuildCases for requirement 11 in project 1 and prints any SQLException.
        RequirementDao requirementDao = new RequirementDao();
        try {
            requirementDao.rebuildCases(11, 1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 在创建/修改需求时，判断需求名称是否重复,是确定在公共父节点下判断名称是否唯一
     */
    
    public boolean existsRequirementName(String name,Integer parentId,Integer projectId) throws SQLException{
    	// Checks uniqueness only among siblings: true when another requirement under the same
    	// parent already has this exact name.
    	Session session = null;
    	Connection con =null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	boolean exists = false;
    	try {
    		String schemaName = describe(projectId);
    		session = openSession();
    		con = session.connection();
    		ps = con.prepareStatement("SELECT name FROM "+schemaName+".requirement r where project_Id=? and parent_Id=? and name=?");
    		ps.setInt(1, projectId);
    		ps.setInt(2, parentId);
    		ps.setString(3, name);
    		rs = ps.executeQuery();
    		if (rs.next()) exists=true;
    	}finally{
    		closeResources(rs, ps, con, session);
    	}
    	return exists;
    }
    
    public List listLatestPlanRequirements(Integer projectId,Integer id) throws SQLException{
    	// Returns Object[]{req_id, req_name} pairs for the plan version, or null when there are
    	// none. The inner query sorts rows by req_version_number in descending order, and the
    	// outer query groups them to one row per req_id.
    	List reqVersionList = null;
    	Session session =null;
    	Connection con = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try {
        	String schemaName = describe(projectId);
        	session = openSession();
        	con = session.connection();
        	
	        String sql = "select * from (SELECT req_id,req_name,req_version_number FROM "+schemaName+".plan_version_req a "+
	        		"where project_id = ? and version_id = ? order by req_version_number desc) tmp group by req_id;";
			
	    	ps = con.prepareStatement(sql);
	    	ps.setInt(1, projectId);
	    	ps.setInt(2, id);
	    	rs = ps.executeQuery();
	    	while (rs.next()) {
				if (reqVersionList == null) reqVersionList=new ArrayList();
				reqVersionList.add(new Object[]{rs.getInt(1),rs.getString(2)});
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
            throw e;
        } finally {
        	closeResources(rs, ps, con, session);
        }
        return reqVersionList;
    }
    
    public void moveRequirementUp(JSONObject resultJSONObject) throws SQLException
    {
    	// Swaps rq_order_id with the previous sibling in rq_order_id order, in one transaction.
    	// The requirement must have a preceding sibling, because get(i-1) is called when it is
    	// found. Example: orders 2 and 5 for the previous sibling and this one become 5 and 2.
    	Session session =null;
		Connection con = null;
		Statement st=null;
		Requirement requir = null;
		Requirement prevRequir = null;
		int projectId=resultJSONObject.getInt("projectId");
		try {
			requir = findRequirement(projectId, resultJSONObject.getInt("id"));
			Vector requirements = findRequirements(requir.getParentId(),"" , Integer.valueOf(projectId));			
			for(int i=0;i<requirements.size();i++)
			{
				if(((Requirement)requirements.get(i)).getRqid().intValue() == requir.getRqid().intValue())
				{
					prevRequir = (Requirement)requirements.get(i-1);//获取前一个同级需求
					break;
				}
			}
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			// Both updates use the order values read before either write, so the second one is not
			// affected by the first.
			updateRequirementOrder(resultJSONObject.getInt("id"),projectId,con,prevRequir.getOrderId());
			updateRequirementOrder(prevRequir.getRqid(),projectId,con,requir.getOrderId());
			
			con.commit();
		}catch(SQLException e){
			con.rollback();
			throw e;
		}finally{
			closeResources(null,st,con, session);
		}
		
    }
    public void moveRequirementDown(JSONObject resultJSONObject) throws SQLException
    {
    	// Mirror of moveRequirementUp, swapping with the next sibling. The requirement must not be
    	// the last sibling, because get(i+1) is called.
    	Session session =null;
		Connection con = null;
		Statement st=null;
		Requirement requir = null;
		Requirement nextRequir = null;
		int projectId=resultJSONObject.getInt("projectId");
		try {
			requir = findRequirement(projectId, resultJSONObject.getInt("id"));
			Vector requirements = findRequirements(requir.getParentId(), "", Integer.valueOf(projectId));			
			for(int i=0;i<requirements.size();i++)
			{
				if(((Requirement)requirements.get(i)).getRqid().intValue() == requir.getRqid().intValue())
				{
					nextRequir = (Requirement)requirements.get(i+1);//获取后一个同级需求
					break;
				}
			}
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			updateRequirementOrder(requir.getRqid(),projectId,con,nextRequir.getOrderId());
			updateRequirementOrder(nextRequir.getRqid(),projectId,con,requir.getOrderId());
			
			con.commit();
		}catch(SQLException e){
			con.rollback();
			throw e;
		}finally{
			closeResources(null,st,con, session);
		}
		
    }
    /**
     * Sets one requirement's rq_order_id on the caller's connection and transaction.
     */
    private void updateRequirementOrder(int rqId,int projectId,Connection con,int order_id) throws SQLException
    {
    	String schemaName = describe(projectId);
    	PreparedStatement ps = con.prepareStatement("update "+schemaName+".requirement set rq_order_id = ? where rqid=? and project_id=?");
    	ps.setInt(1, order_id);
    	ps.setInt(2, rqId);
    	ps.setInt(3, projectId);
		ps.executeUpdate();
    }
    public JSONObject outdentRequirement(JSONObject resultJSONObject) throws SQLException{
		// Moves a requirement up one level, placing it right after its old parent under the
		// grandparent, and returns an empty JSON object. The requirement must have a parent, since
		// perParent is used without a null check. For a parent at top level, the grandparent
		// lookup with id 0 gives null, and the new tier is then computed from an empty prefix. All
		// updates share one transaction.
		int projectId=resultJSONObject.getInt("projectId");
		JSONObject requirementsJson = new JSONObject();
        Requirement requir = null;
        String oldTier = "";
        String newTier = "";
		Session session =null;
		Connection con = null;
		PreparedStatement ps = null;
		try{
			String schemaName = describe(projectId);
			requir = findRequirement(projectId, resultJSONObject.getInt("id"));//要执行升级操作的需求
			// Descendants are read by tier prefix before anything changes, so their old tiers can
			// be rewritten afterwards.
			Vector parentEvents= loadRequirementsUnderTier(requir.getTier(),projectId);
			Requirement perParent = findRequirement(projectId, requir.getParentId());
			Requirement prentOfperParent = findRequirement(projectId, perParent.getParentId());//需求requirement父节点的父节点
			
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			newTier = nextTestcenterTierCode("requirement", prentOfperParent==null?"":prentOfperParent.getTier(), con, new Integer(projectId));
			
			ps = executeUpdateSql("update "+schemaName+".requirement set rq_child_no = rq_child_no-1 "+
					"where rqid = "+perParent.getRqid()+" and project_id="+projectId, con);
			if(prentOfperParent != null){
				executeUpdateSql("update "+schemaName+".requirement set rq_child_no = rq_child_no+1 " +
						"where rqid = "+prentOfperParent.getRqid()+" and project_id="+projectId, con);
			}
	        // The moved requirement takes order old-parent order plus one. Example: old parent at
	        // order 2 gives order 3, and the later update shifts the grandparent's other children
	        // above 2 by one to make room.
	        executeTierUpdate("update "+schemaName+".requirement set rq_order_id="+(perParent.getOrderId()+1)+"," +
	        		"tier=?,parent_id="+perParent.getParentId()+" " +
	        		"where rqid="+requir.getRqid()+" and project_id="+projectId, newTier, con);
	        for(Iterator it=parentEvents.iterator();it.hasNext();)
	        {
	        	Requirement rq = (Requirement) it.next();
	        	
	        	// Rewrites a descendant's tier by replacing its old prefix with the new one.
	        	// Example: old tier 001002, new tier 003 and descendant 001002005 give 003 + 005 =
	        	// 003005.
	        	int length = requir.getTier().length();
	        	String sameLvTier = rq.getTier().substring(0, length);
	        	sameLvTier = sameLvTier.replace(requir.getTier(),newTier);
	
	            oldTier = rq.getTier().substring(length);
	        	String tier = sameLvTier+oldTier;
	        	
	        	executeTierUpdate("update "+schemaName+".requirement set tier=? where rqid="+rq.getRqid()+" and project_id="+projectId, tier, con);
	        }
	        // Closes the gap among the siblings left behind under the old parent.
	        executeUpdateSql("update "+schemaName+".requirement set rq_order_id=rq_order_id-1 where " +
	        		"parent_id="+requir.getParentId()+" and rq_order_id>"+requir.getOrderId()+" " +
	        		"and project_id="+projectId, con);
	        executeUpdateSql("update "+schemaName+".requirement set rq_order_id=rq_order_id+1 " +
	        		"where rqid<>"+requir.getRqid()+" and parent_id="+perParent.getParentId()+" " +
	        		"and rq_order_id>"+perParent.getOrderId()+" and project_id="+projectId, con);
	        
			con.commit();
		}catch(SQLException e){
			con.rollback();
			throw e;
		}finally{
			closeResources(null,ps,con, session);
		}
        
        return requirementsJson;
    }
    /**
     * Runs a fully built UPDATE on the caller's connection and returns the statement.
     */
    private PreparedStatement executeUpdateSql(String sql,Connection con) throws SQLException
    {
    	PreparedStatement ps = con.prepareStatement(sql);
    	ps.executeUpdate();
    	return ps;
    }
    /**
     * Same as executeUpdateSql, with the tier bound as parameter 1.
     */
    private PreparedStatement executeTierUpdate(String sql,String tier,Connection con) throws SQLException
    {
    	PreparedStatement ps = con.prepareStatement(sql);
    	ps.setString(1, tier);
    	ps.executeUpdate();
    	return ps;
    }
    /**
     * Moves a requirement one level down, under its previous sibling, and returns an empty JSON
     * object. The requirement must not be the first sibling: num stays -1 for the first one, and
     * get(-1) throws. The new tier comes from nextTestcenterTierCode with the previous sibling's
     * tier. Descendant tiers are rewritten the same way as in outdentRequirement, in one
     * transaction.
     */
    public JSONObject indentRequirement(JSONObject resultJSONObject) throws SQLException{
        int projectId=resultJSONObject.getInt("projectId");
        JSONObject requirementsJson = new JSONObject();
        Requirement requir = null;
        String oldTier = "";
        String newTier = "";
		Session session =null;
		Connection con = null;
	    Statement st = null;
		try{
			String schemaName = describe(projectId);
			requir = findRequirement(projectId, resultJSONObject.getInt("id"));//要执行缩进操作的需求
			Vector parentEvents= loadRequirementsUnderTier(requir.getTier(),projectId);
			Vector requirements = findRequirements(requir.getParentId(),"" , Integer.valueOf(projectId));//取得与需求requirement同级的需求
			int num = -1;
			for(int i=0;i<requirements.size();i++)
			{
				if(((Requirement)requirements.get(i)).getRqid().intValue() == requir.getRqid().intValue())
				{
					num = i-1;//获取当前需求前一个需求的序号
	    			break;
	    		}    		
			}
			Requirement prevRequir = (Requirement)requirements.get(num);//与当前需求同级且在它之前的需求
			Vector prevChildren = findRequirements(prevRequir.getRqid(),"" , Integer.valueOf(projectId));//取得需求prevRequir的子需求
			
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			newTier = nextTestcenterTierCode("requirement",
			         prevRequir.getTier(),con, new Integer(projectId));

			  // A top-level requirement has no parent row to decrement.
			  if(requir.getParentId() != 0){
			           PreparedStatement ps =executeUpdateSql("update "+schemaName+".requirement set rq_child_no = rq_child_no-1 "+
							"where rqid = "+requir.getParentId()+" and project_id="+projectId, con);
			  }

			  	PreparedStatement ps = executeUpdateSql("update "+schemaName+".requirement set rq_child_no = rq_child_no+1 " +
			           "where rqid = "+prevRequir.getRqid()+" and project_id="+projectId, con);
			  	ps = executeUpdateSql("update "+schemaName+".requirement set rq_order_id = rq_order_id-1 " +
			           "where parent_id = "+requir.getParentId()+" and rq_order_id>"+requir.getOrderId()+" " +
			           "and project_id="+projectId, con);
			  	// The requirement becomes the last child of its new parent. Example: the previous
			  	// sibling already has 3 children, so it gets order 4.
			  	ps = executeTierUpdate("update "+schemaName+".requirement set rq_order_id="+(prevChildren.size()+1)+"," +
			           "tier=?,parent_id="+prevRequir.getRqid()+" " +
			           "where rqid="+requir.getRqid()+" and project_id="+projectId, newTier, con);

	        for(Iterator it=parentEvents.iterator();it.hasNext();)
	        {
	        	Requirement rq = (Requirement) it.next();
	        	
	        	int length = requir.getTier().length();
	        	String sameLvTier = rq.getTier().substring(0, length);
	        	sameLvTier = sameLvTier.replace(requir.getTier(),newTier);
	
	            oldTier = rq.getTier().substring(length);
	        	String tier = sameLvTier+oldTier;
	        	
	        	ps = executeTierUpdate("update "+schemaName+".requirement set tier=? where rqid="+rq.getRqid()+" and project_id="+projectId, tier, con);
	        }
			con.commit();
		}catch(SQLException e){
			con.rollback();
			throw e;
		}finally{
			closeResources(null,st,con, session);
		}
        return requirementsJson;
    }
    /**
     * Returns the rqid and tier of every requirement whose tier extends the given one by at least
     * three characters, which excludes the requirement itself. Example: prefix 001002 matches
     * 001002003 but not 001002. It uses its own session, separate from the caller's transaction.
     */
    private Vector loadRequirementsUnderTier(String tier,int projectId) throws SQLException
    {
		Session session =null;
		Connection con = null;
		PreparedStatement ps = null;
       Vector requirements =new Vector();
        ResultSet rs = null;
     	String sql = null;
        String schemaName = describe(projectId);
        
        session = openSession();
        con = session.connection();
        
        con.setAutoCommit(false);
        ps = con.prepareStatement("select rqid,tier from "+schemaName+".requirement where tier like ? and project_id="+projectId+
        " order by rq_order_id asc");
        ps.setString(1, tier + "___%");
        rs = ps.executeQuery();
        while(rs.next())
        {
             Requirement reqrt = new Requirement();
             reqrt.setTier(rs.getString("tier"));
             reqrt.setRqid(rs.getInt("rqid"));
          
             requirements.add(reqrt);
        }
		closeResources(rs,ps,con, session);
        return requirements;
    }

	/**
	 * Returns true when the requirement has no review records with status 0 or 2. In that case it
	 * also sets the requirement's review column to 2 and writes a history row with fixed Chinese
	 * labels. The history id comes from idGenerator.findRow, and the update goes through
	 * updateRequirementField with the project id carried in coverageStatus.
	 */
	public boolean submitForReview(int RQID, int projectId) throws Exception {
		boolean checkReviewStatus = true;
		Session session =null;
		Connection con = null;
        StringBuffer sbSql = new StringBuffer();
        String schemaName = describe(projectId);
        sbSql.append(" select count(review.status) num from  ").append(schemaName+".tc_req_review review");
        sbSql.append(" where review.project_id = ").append(projectId);
        sbSql.append(" and review.fk_rq_id =  ").append(RQID);
        sbSql.append(" and review.status in (0,2)");

		Statement st = null;
		ResultSet rs = null;
        try {
    		int pkId = idGenerator.findRow("reqhis",projectId);
			session = openSession();
			con = session.connection();
			st = con.createStatement();
        	rs = st.executeQuery(sbSql.toString());
        	logger.debug("SQL checkReviewStatus"+sbSql.toString());
            if (rs.next()){
				int reviewNum = rs.getInt("num");
				// Any matching review row keeps the requirement in its current state and skips the
				// update and history insert.
				checkReviewStatus = !(reviewNum>0);
            }
            if(checkReviewStatus){//如果是评审完毕，更新评审状态
                Requirement2 reqInfo = new Requirement2();
                reqInfo.setRequirementId(RQID);
                reqInfo.setCoverageStatus(String.valueOf(projectId));
                reqInfo.setReviewStatus(2);
                updateRequirementField(5,reqInfo,con);
            	Timestamp stampDateCreated= CommonUtils.nowTimestamp();
            	sbSql = new StringBuffer();
            	sbSql.append(" insert into ").append(schemaName+".tc_req_history (pk_id,project_id,update_field,initial_value,update_value,update_author,update_date,fk_req_id)");
            	sbSql.append(" values(?,?,?,?,?,?,?,?)");
            	logger.info("addReqHistory "+sbSql.toString());
            	PreparedStatement hps = con.prepareStatement(sbSql.toString());
            	try {
            		hps.setInt(1, pkId);
            		hps.setInt(2, projectId);
            		hps.setString(3, "评审");
            		hps.setString(4, "评审中");
            		hps.setString(5, "已评审");
            		hps.setString(6, String.valueOf(userName));
            		hps.setString(7, String.valueOf(stampDateCreated));
            		hps.setInt(8, RQID);
            		hps.execute();
            	} finally {
            		hps.close();
            	}
            }
            con.commit();
        }catch (SQLException e){
        	logger.error("SQL checkReviewStatus"+sbSql.toString()+e.getMessage());
        	throw e;
		}finally{
            try {
                    if (rs != null) rs.close();
             } catch (Exception e) {
            }
            try {
              if (st != null) st.close();
            } catch (Exception e) {
            }
        	closeResources(rs,st,con, session);
        }
        return checkReviewStatus;

		
	}
	/**
	 * Updates one requirement column chosen by type: 3 priority, 4 type, 5 review. The project id
	 * is read from coverageStatus, which callers fill with the project id as text. It runs on the
	 * caller's connection; errors are logged, printed and rethrown.
	 */
	public void updateRequirementField(int type,Requirement2 requirementInfo,Connection con)throws Exception{
		Statement st = null;
		String schemaName = describe(Integer.parseInt(requirementInfo.getCoverageStatus()));
		StringBuffer sbSql = new StringBuffer();
        sbSql.append(" update ").append(schemaName+".requirement set ");
		switch(type){
	        case 3://更新优先级
	        	sbSql.append(" priority = ").append(requirementInfo.getPriority());
	        	break;
	        case 4://更新类别
	        	sbSql.append(" type = ").append(requirementInfo.getType());
	        	break;
	        case 5://更新评审状态
	        	sbSql.append(" review = ").append(requirementInfo.getReviewStatus());
	        	break;
	        default:
	        	break;
		}
		sbSql.append(" where project_id='").append(requirementInfo.getCoverageStatus());
		sbSql.append("' and rqid =").append(requirementInfo.getRequirementId());
		logger.info(sbSql.toString());
		try {			
			st = con.createStatement();
			st.execute(sbSql.toString());
		}catch (SQLException e) {
			logger.info("update "+schemaName+".requirement status fail"+e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (st != null)
					st.close();
			} catch (Exception e) {
			}
		}	
	}
	/**
	 * @description 更新需求及需求历史记录表
	 */
	public boolean saveRequirementWithHistory(Requirement2 requirement,Vector vecHis)throws Exception{
		// Updates the requirement and writes one history row per entry in vecHis, in one
		// transaction; it returns true when it completes. An empty or null vecHis does nothing.
		// The project id comes from coverageStatus. History ids come from a block reserved with
		// nextId and are handed out in order.
		boolean bFlag = true;
		Session session =null;
		Connection con = null;
		String projectId=requirement.getCoverageStatus();
		try {
			if ((vecHis!=null && vecHis.size()>0))
		      {
	        int nextId = idGenerator.nextId("reqhis",vecHis.size(),Integer.parseInt(projectId));

				session = openSession();
				con = session.connection();
				
				con.setAutoCommit(false);
				updateRequirementRecord(requirement, con,projectId);

				List allHis = new ArrayList();
				   for (int i=0;i<vecHis.size();i++)
				   {
				     IdNameModel idNameModel1=(IdNameModel)vecHis.get(i);
				     allHis.add(buildHistory(requirement, nextId++, idNameModel1));					
				   }			
				   insertRequirementHistories(con, allHis,Integer.parseInt(projectId));
			
				con.commit();
		     }
		} catch (Exception e) {		
			con.rollback();
			throw e;
			
		} finally {
			 closeResources(null, null, con, session);
			}
		return bFlag;
	}

/**
 * Saves the edited fields of a Requirement2 on the caller's connection. If the stored req_RBT is
 * not "0" (NULL or empty count as "0"), each linked scene's scene_RBT is first rescaled to the new
 * value held in assignee. Field mapping: label to name, status to covered, remark to theme,
 * assignee to req_RBT.
 */
public void updateRequirementRecord(Requirement2 requirement,Connection con,String projectId) throws Exception{
  	PreparedStatement ps = null;
	ResultSet rs = null;
	String sql = null;
	String req_RBT = "";
	String schemaName = describe(Integer.parseInt(projectId));
	StringBuffer sbSql = new StringBuffer();
    sbSql.append("update ").append(schemaName+".requirement set name=? ");
	sbSql.append(" , covered=?");
	sbSql.append(" , priority=?");
	sbSql.append(" , type=?");
	sbSql.append(" , review=?");
	sbSql.append(" , theme=?");
	sbSql.append(" , req_RBT=?");
	sbSql.append(" , description=?");
    sbSql.append(" where project_id=? and rqid=? ");
	try {
		logger.info(sbSql.toString());
		ps = con.prepareStatement("select req_RBT from "+
				schemaName+".requirement where project_id=? and rqid=?");
		ps.setInt(1, Integer.parseInt(projectId));					
		ps.setInt(2, requirement.getRequirementId());
		rs = ps.executeQuery();
		if (rs.next()){
			req_RBT = rs.getString(1) == null?"0":rs.getString(1);
			req_RBT = req_RBT.equals("")?"0":req_RBT;
		}

		if(!"0".equals(req_RBT))
		{
			List caseIds = new ArrayList();
			sql = "select pk_id,scene_RBT from "+
			      schemaName+".tc_req_scene where project_id=? and fk_req_id=?";
			ps = con.prepareStatement(sql);
			ps.setInt(1, Integer.parseInt(projectId));
			ps.setInt(2, requirement.getRequirementId());
			rs = ps.executeQuery();
			String[] caseIdPoint = null;
			while(rs.next())
			{
				caseIdPoint = new String[2];
				caseIdPoint[0] = String.valueOf(rs.getInt(1));
				caseIdPoint[1] = rs.getString(2);
				caseIds.add(caseIdPoint);
			}
			if(caseIds.size()>0)
			{
				// An empty assignee is treated as "0"; non-numeric text makes parseFloat throw.
				if("".equals(requirement.getAssignee()))
					requirement.setAssignee("0");
				sql = "update "+
				      schemaName+".tc_req_scene set scene_RBT=? where project_id=? and pk_id=?";
				ps = con.prepareStatement(sql);
				for(Iterator it=caseIds.iterator();it.hasNext();)
				{
					float per = 0.00f;
					caseIdPoint = (String[])it.next();
					// Scenes with an RBT of "0" or "" are left as they are.
					if("0".equals(caseIdPoint[1])||"".equals(caseIdPoint[1]))
						continue;
					// New scene value = assignee / stored req_RBT * scene_RBT, truncated to two
					// decimals. Example: assignee 6, stored 4 and scene 3 give 4.5; assignee 1,
					// stored 3 and scene 1 give 0.33.
					per = (Float.parseFloat(requirement.getAssignee())/Float.parseFloat(req_RBT))*Float.parseFloat(caseIdPoint[1]);
					ps.setString(1, String.valueOf(new BigDecimal(per).setScale(2, BigDecimal.ROUND_DOWN).floatValue()));
					ps.setInt(2, Integer.parseInt(projectId));
					ps.setInt(3, Integer.parseInt(caseIdPoint[0]));
					ps.addBatch();
				}
				ps.executeBatch();
			}
			logger.info(sql);			
		}
		ps = con.prepareStatement(sbSql.toString());
		ps.setString(1, requirement.getLabel());
		ps.setInt(2, requirement.getStatus());
		ps.setInt(3, requirement.getPriority());
		ps.setInt(4, requirement.getType());
		ps.setInt(5, requirement.getReviewStatus());
		ps.setString(6, requirement.getRemark());
		ps.setString(7, requirement.getAssignee());
		ps.setString(8, requirement.getDescription());
		ps.setString(9, projectId);
		ps.setInt(10, requirement.getRequirementId());
		ps.execute();
	}catch (SQLException e) {
		logger.info("update requirement fail"+e);
		throw e;
	} finally {
		try {
			if (ps != null)
				ps.close();
		} catch (Exception e) {
		}
	}	
}
/**
 * batch insert reqhistory
 */
	public void insertRequirementHistories(Connection con, List allHis,int projectId) throws SQLException {
		// Batch-inserts ArticleModel history rows on the caller's connection. Every row gets the
		// same timestamp text, taken once before the loop. Column order matches the positional
		// insert in updateRequirement.
		PreparedStatement ps = null;
        String schemaName = describe(projectId);
		try {
			String stampDateCreated= CommonUtils.currentDateTimeString();
			String sql = "insert into "+schemaName+".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
			logger.info("addReqHistory: "+sql );
			ps = con.prepareStatement(sql);
			for (Iterator iter = allHis.iterator(); iter.hasNext();) {
				int index = 1;
				ArticleModel articleModel = (ArticleModel) iter.next();
				ps.setInt(index++, articleModel.getPkId());
				ps.setInt(index++, articleModel.getProjectId());
				ps.setString(index++, articleModel.getTitle());
				ps.setString(index++, articleModel.getContent());
				ps.setString(index++, articleModel.getAuthor());
				ps.setString(index++, articleModel.getUserName());
				ps.setString(index++, stampDateCreated);
				ps.setInt(index++, articleModel.getSequence());
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns one changed-field entry into a history row. The requirement id becomes the sequence,
	 * the project id is parsed from coverageStatus, the user name comes from priorityName, and
	 * content and author come from the entry's name and description. Ids 0 to 8 select a fixed
	 * Chinese field label; id 8 also replaces content and author with a fixed text, and any other
	 * id leaves the title unset.
	 */
	private ArticleModel buildHistory(Requirement2 requirement, int pkId,
			IdNameModel idNameModel) {
		ArticleModel articleModel = new ArticleModel();
		articleModel.setSequence(requirement.getRequirementId());
		articleModel.setProjectId(Integer.valueOf(requirement.getCoverageStatus()));
		articleModel.setUserName(requirement.getPriorityName());
		articleModel.setPkId(pkId);
		articleModel.setContent(idNameModel.getName());
		articleModel.setAuthor(idNameModel.getDescription());
		
		switch (idNameModel.getId()) {
        case 0://名字
            articleModel.setTitle("需求名称");
            break;
        case 1://主题
            articleModel.setTitle("主题");
            break;
        case 2://覆盖度
            articleModel.setTitle("覆盖度");
            break;
        case 3://优先级
            articleModel.setTitle("优先级");
            break;
        case 4://类型
            articleModel.setTitle("类型");
            break;
        case 5://评审
            articleModel.setTitle("评审");
            break;
        case 6://文件
            articleModel.setTitle("文件");
            break;
        case 7://RBT需求风险值
            articleModel.setTitle("RBT 需求风险值");
            break;
        case 8://描述
            articleModel.setTitle("描述");
            articleModel.setContent("描述修改");
            articleModel.setAuthor("描述修改");
            break;
        }
		
		return articleModel;
	}

/**
 * Checks name uniqueness across the whole project, not only among siblings.
 */
public boolean isNameUnique(String name,String projectId) throws Exception{
	Session session = null;
	Connection con = null;
	try{
		session = openSession();
		con = session.connection();
		return checkNameUnique(name,con,projectId);
	}finally{
		closeResources(null, null, con, session);
	}
}
/**
 * Returns false when any requirement in the project has this exact name. If an exception occurs,
 * it is printed and the method still returns true.
 */
public boolean checkNameUnique(String name,Connection con,String projectId) throws Exception{
	String schemaName = describe(Integer.parseInt(projectId));
	PreparedStatement st = null;
	ResultSet rs =null;
	String sql = null;
	boolean isUnique = true;
	try{
		sql = "select * from "+schemaName+".requirement where project_id='"+projectId+"' and name=?";
		st = con.prepareStatement(sql);
		st.setString(1, name);
		rs = st.executeQuery();
		if(rs.next())
			isUnique = false;
	}catch(Exception ex){
		ex.printStackTrace();
	}finally{
		try{
		rs.close();
		st.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	return isUnique;
}
/**
 * Inserts a new requirement through insertRequirementRecord, with the id from findRow. On failure
 * it rolls back and logs; only SQLExceptions are rethrown, and other exceptions end the call
 * silently.
 */
public synchronized void addRequirement(Requirement2 requirement,String projectId, String userName) throws SQLException {
		Session session =null;
		Connection con = null;
		try {
			requirement.setRequirementId(idGenerator.findRow("requirement", Integer.parseInt(projectId)));
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			insertRequirementRecord(requirement, con, projectId, userName);
			
			con.commit();
	     }catch(Exception e){
		   con.rollback();
		   logger.error(e.getMessage());
		   if (e instanceof SQLException) throw (SQLException) e;
	     }finally{
			 closeResources(null, null, con, session);
	     }
}
	/**
	 * Maps Requirement2 onto the row: label to name, status to covered, remark to theme, typeName
	 * to filename, orderIndex to parent_id, and userName to both author and created_user. It
	 * commits on the given connection itself.
	 */
	public void insertRequirementRecord(Requirement2 requirement,Connection con, String projectId, String userName) throws Exception {
		String schemaName = describe(Integer.parseInt(projectId));
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = null;
			String sql = "insert into "
					+ schemaName
					+ ".requirement(rqid,project_id,name,covered,author,"
					+ "created_date,created_user,priority,type,review,parent_id,level,"
					+ "description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = con.prepareStatement(sql);
			ps.setInt(1, requirement.getRequirementId());
			ps.setString(2, projectId);
			ps.setString(3, requirement.getLabel());
			ps.setInt(4, requirement.getStatus());
			ps.setString(5, userName);
			ps.setDate(6, requirement.getCreateDate());
			ps.setString(7, userName);
			ps.setInt(8, requirement.getPriority());
			ps.setInt(9, requirement.getType());
			ps.setInt(10, requirement.getReviewStatus());
			ps.setInt(11, requirement.getOrderIndex());
			ps.setInt(12, requirement.getLevel());
			ps.setString(13, requirement.getDescription());
			ps.setString(14, requirement.getRemark());
			ps.setString(15, requirement.getTypeName());
			logger.info(sql);
			ps.execute();
			con.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(rs, ps, null, null);
		}
	}
	/**
	 * 列出所有测试集
	 */
	
	public Vector listAllSets(String projectId) throws Exception
	{
		// Returns the test sets listed by testCaseDao for the project, using a fresh connection.
		Session session =null;
		Connection con = null;
				
		session = openSession();
		con = session.connection();
		Vector vector = testCaseDao.queryTestSets(con,projectId);
		closeResources(null, null, con, session);
		return vector;
	}

	/**
	 * Creates a new test set with key "Set" plus the next set id and name "allset_set", then
	 * copies the selected cases into it in one transaction. Each copy keeps its original name as
	 * category, gets the list index appended to its name and type 0. Example: "Login" at index 2
	 * becomes "Login2" with category "Login". Any exception rolls back and returns false.
	 */
	public boolean importTestCaseSet(TestCaseNode node, Vector keys, String projectId) {
		Session session =null;
		Connection con = null;
		
		try{
			int nextSetId = idGenerator.findRow("set_allset",Integer.parseInt(projectId));
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			node.setKey("Set" + nextSetId);
			node.setSetName("allset_set");
			testCaseDao.insertTestSet(node, con,projectId);
			
			List cases = new ArrayList();
			for (int i = 0; i < keys.size(); i++) {
				cases.add(testSetDao.loadTestCase((String)keys.get(i), con,projectId));
			}

			if (cases != null && cases.size() > 0) {
				int size = cases.size();
				for (int i = 0; i < size; i++) {
				TestCaseNode nd = (TestCaseNode) cases.get(i);
					nd.setCategory(nd.getName());
					nd.setName(nd.getName()+i);
					nd.setType(0);
					testCaseDao.insertTestCase(node, nd, con,projectId);
					testCaseDao.insertTestCaseItems(node, nd, con,projectId);					
				}
			}
			con.commit();
		}catch(Exception e){
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally{
			try {
				closeResources(null, null, con, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Lists the requirement's scenes with their cases as JSON objects, ordered by scene id. The
	 * left join keeps scenes that have no case; those give caseName "" and caseId 0. SQL errors
	 * are logged, and whatever was collected is returned.
	 */
	public List querySceneCases(String requirementId, String projectId) throws Exception{
		Session session = null;
		Connection con =null;
		List sceneCases = new JSONArray();
		JSONObject sc = null;
		Statement st = null;
		ResultSet rs =null;
		StringBuffer sbSql = new StringBuffer();
		String schemaName = describe(Integer.parseInt(projectId));
	  	sbSql.append("select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name, ");
	  	sbSql.append(" cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description");
	  	sbSql.append(" from (select fk_req_id,scene_name,pk_id from "+schemaName+".tc_req_scene where project_Id = ");
	  	sbSql.append(Integer.parseInt(projectId)).append(" and fk_req_id = ").append(Integer.parseInt(requirementId));
	  	sbSql.append(") sc");
	  	sbSql.append(" left join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from ").append(schemaName+".allcase where project_Id =").append(projectId).append(") cs on sc.pk_id = cs.fk_scene_id");
	  	sbSql.append(" order by sc.pk_id");
    	try{
	    	session = openSession();
	    	con = session.connection();
	    	st = con.createStatement();
	    	rs=st.executeQuery(sbSql.toString());
	    	logger.info("SQL querySceneCase"+sbSql.toString());
	        while (rs.next()){
	        	sc= new JSONObject();
	        	sc.put("reqId", rs.getInt("fk_req_id"));
	        	sc.put("sceneName", rs.getString("scene_name"));        	
	        	sc.put("caseId", rs.getInt("pk_id"));
	        	sc.put("caseName", rs.getString("name")==null?"":rs.getString("name"));
	        	sc.put("caseDesc", rs.getString("description"));
	        	sc.put("caseRBT", rs.getString("case_RBT"));
	        	sc.put("isInvalidate", rs.getInt("is_Invalidation"));
	        	sc.put("audState", rs.getString("auditing_state"));
	        	sceneCases.add(sc);
	        }    	
    	}catch (SQLException e){
    		logger.error("SQL querySceneCase"+sbSql.toString()+e.getMessage());
    	}finally{
            try {
                if (rs != null) rs.close();
            }catch (Exception e){
        }
            try {
                if (st != null) st.close();
            }catch (Exception e){
        }
            closeResources(null, null, con, session);
        }
        return sceneCases;
	}

	 
	/**
	 * 查询历史
	 */
	public Vector getHistory(int RQID, String projectId,String updateTime) throws Exception{
		// Loads the history of one requirement on a fresh connection; updateTime optionally
		// restricts it to one exact timestamp.
		Vector vec=null;
		Session session =null;
		Connection con = null;
		try {
			session = openSession();
			con = session.connection();
			Requirement2 requirement = new Requirement2();
			
			requirement.setRequirementId(RQID);
			vec = queryHistoryRecords(requirement,con,projectId,updateTime);
		}finally{
			 closeResources(null, null, con, session);
		}
	    return vec;
	}
	//读取tc_req_history历史表
	public Vector queryHistoryRecords(Requirement2 requirement,Connection con,String projectId,String updateTime) throws Exception{
		// Returns String[]{field, initial value, new value, author, date} per history row. A
		// non-empty updateTime adds an exact match through TIMESTAMP(?). getDate keeps only the
		// date part, so the last element reads like 2019-03-05 with no time. SQL errors are
		// printed and logged, and the partial list is returned.
		String schemaName = describe(Integer.parseInt(projectId));
		StringBuffer sbSql = new StringBuffer();
		Vector vecHis=new Vector();
		PreparedStatement st = null;
		ResultSet rs =null;
		try{
		      boolean hasUpdateTime = updateTime!=null&&!"".equals(updateTime);
		      sbSql.append(" select update_field,initial_value,update_value,update_date,update_author from ").append(schemaName+".tc_req_history where");
			  if(hasUpdateTime)
			  {
			   sbSql.append(" update_date=TIMESTAMP(?) and ");
			  }
			  sbSql.append(" PROJECT_ID=?");
			  sbSql.append(" and fk_req_id = ?");
			  logger.info(sbSql);
			  st = con.prepareStatement(sbSql.toString());
			  int idx = 1;
			  if(hasUpdateTime)
			  {
			   st.setString(idx++, updateTime);
			  }
			  st.setString(idx++, projectId);
			  st.setInt(idx++, requirement.getRequirementId());
			  rs = st.executeQuery();
			  while(rs.next()){
	
				  String initialValue = rs.getString("initial_value");
				  String updateValue = rs.getString("update_value");
				  String userName = rs.getString("update_author");
				  String stampDate;
				  Date defaultDate = rs.getDate("update_date");
				  stampDate=defaultDate.toString();  

				  String type =rs.getString("update_field");
				  vecHis.add(new String[]{type,initialValue,updateValue,userName,stampDate});			  
			  }
		}catch (SQLException e) {
	   	    e.printStackTrace();
			logger.error("getHistoryUpdate error "+e);
		}finally{
	         try{
	             rs.close();
	         }catch(Exception ex){}
	         try{
	             st.close();
	         }catch(Exception ex){}
		}
		return vecHis;
	}
	
	/**
	 * 删除历史
	 */
	public boolean deleteHistory(int RQID, String projectId,String updateTime)
	{	
		// Deletes history rows through deleteHistoryRecords and returns true unless an exception
		// reaches this method. The statement prepared on "" only serves to carry the connection.
		// SQL errors are caught and logged inside deleteHistoryRecords, so they do not make this
		// method return false.
		Session session =null;
		Connection con = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			con = session.connection();
			Requirement2 requirement = new Requirement2();
			requirement.setRequirementId(RQID);
			ps = con.prepareStatement("");
			deleteHistoryRecords(requirement,ps,updateTime,Integer.parseInt(projectId));
	        con.commit();
		} catch (Exception e){
			e.printStackTrace();
	        return false;
		} finally {
			try {
                ps.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
			try{
			    closeResources(null, null, con, session);
			}catch (SQLException e) {
                e.printStackTrace();
            }
		}
        return true;
	}
	
	/**
	 * A null updateTime deletes the requirement's entire history, while a non-null one deletes
	 * only rows with that update_date. It uses the connection of the given statement.
	 */
	public void deleteHistoryRecords(Requirement2 requirement,Statement st,String updateTime,Integer projectId) throws Exception{
		String schemaName = describe(projectId);
		String sql = "";
		
		if(updateTime!=null){
			sql = " delete from "+schemaName+".tc_req_history where PROJECT_ID=? and fk_req_id = ? and update_date = ?";
		}else{
			sql = " delete from "+schemaName+".tc_req_history where PROJECT_ID=? and fk_req_id = ?";
		}  
		try{
			PreparedStatement ps = st.getConnection().prepareStatement(sql);
			try{
				ps.setInt(1, projectId);
				ps.setInt(2, requirement.getRequirementId());
				if(updateTime!=null){
					ps.setString(3, updateTime);
				}
				ps.execute();
			}finally{
				ps.close();
			}
		} catch (SQLException e) {
				logger.error("deleteHistoryFromDB error "+sql);
				e.printStackTrace();
		}
	}
	/**
	 * 逐项更新需求字段并写入历史记录
	 */
	public void saveHistoryRecords(Requirement2 requirement,Vector vecHis)throws Exception{
		// Applies each changed field through updateRequirementField and records one history row
		// per entry, with ids from a reserved block, in one transaction. Errors are rolled back
		// and printed, not rethrown.
		Session session =null;
		Connection con = null;
		String projectId=requirement.getCoverageStatus();
		try {
			if ((vecHis!=null && vecHis.size()>0))
		      {
	        int nextId = idGenerator.nextId("reqhis",vecHis.size(),Integer.parseInt(projectId));
				List allHis = new ArrayList();
				session = openSession();
				con = session.connection();
				con.setAutoCommit(false);
				   for (int i=0;i<vecHis.size();i++)
				   {
				     IdNameModel idNameModel1=(IdNameModel)vecHis.get(i);
				     updateRequirementField(idNameModel1.getId(),requirement,con);
				     allHis.add(buildHistory(requirement, nextId++, idNameModel1));					
				   }			
				   insertRequirementHistories(con, allHis,Integer.parseInt(projectId));
			
				con.commit();
		     }
		} catch (Exception e) {		
			con.rollback();
			e.printStackTrace();
		} finally {
			 closeResources(null, null, con, session);
			}
	}
	/**获取需求编辑信息
	 */
	public List loadRequirementFields(int requirementId, String projectId,String language)	throws Exception {
		// Wraps loadRequirementFieldValues with its own session and connection.
		Session session =null;
		Connection con = null;
		try {
			session = openSession();
			con = session.connection();
			return loadRequirementFieldValues(requirementId,con, projectId,language);
		}finally{
			 closeResources(null, null, con, session);
		}
	}	
	/**获取需求编辑信息
	 */
	public List loadRequirementFieldValues(int RQID, Connection con,String projectId, String language) throws Exception {	
		// Returns, in order: name, theme, coverage label, priority label, type label, review
		// label, RBT ("0" for NULL or empty), description, and the raw review number. The stored
		// numbers index the label arrays of Requirement2. It returns an empty list when the
		// requirement does not exist, and null after any exception.
		String schemaName = describe(Integer.parseInt(projectId));
		Statement stmt=null;
		ResultSet rs =null;
		String sql = "";
		try {
			sql = "select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from "+
			      schemaName+".requirement where project_id='"+projectId+"' and RQID="+RQID;
			stmt=con.createStatement();
			ArrayList list = new ArrayList();
			rs=stmt.executeQuery(sql);
			if(rs.next()){
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				list.add(Requirement2.statusNames[rs.getInt("COVERED")]);
				list.add(Requirement2.priorityOptions(language)[rs.getInt("PRIORITY")]);
				list.add(Requirement2.typeOptions(language)[rs.getInt("TYPE")]);
				list.add(Requirement2.reviewStatusNames[rs.getInt("REVIEW")]);
				String rbt = rs.getString("REQ_RBT") == null?"0":rs.getString("REQ_RBT");
				list.add(rbt.equals("")?"0":rbt);
				list.add(rs.getString("DESCRIPTION"));
				list.add(rs.getInt("REVIEW"));
			}
			return list;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}finally{
            try {
                rs.close();
                stmt.close();
            } catch (Exception e) {
        		e.printStackTrace();
            }
    	}
	}
	/**获取需求或场景下用例被提交的bug
	 * @param reqOrCaseOrScene 1：按场景查询 其他：按需求查询
	 */
	public List querySceneCaseBugs(int reqOrCaseOrScene, int reqOrCaseOrSceneId, int projectId) throws Exception{
		// Lists bugs raised on cases of a scene (reqOrCaseOrScene 1) or of a requirement (any
		// other value), each with status, resolution, severity and priority text from
		// tx_pklistmemo and the reporter and handler names. Severity text is joined only from memo
		// rows with project_Id -1. Bug dates are reduced to their date part, and SQL errors are
		// logged at debug level.
		String schemaName = describe(projectId);
		Session session = null;
		Connection con =null;
		List sceneCaseBugs = new JSONArray();
		JSONObject scb = null;
		Statement st = null;
		ResultSet rs =null;
		StringBuffer sbSql = new StringBuffer();
		
		sbSql.append(" select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc, ");
		sbSql.append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc, ");
		sbSql.append(" user_reporter.username reporter,user_handler.username handler from ");
		sbSql.append(" (select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name, cs.name, ");
		sbSql.append(" bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated, ");
		sbSql.append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution ");
		sbSql.append(" from ").append(schemaName+".tc_req_scene sc,").append(schemaName+".allcase cs,").append(schemaName+".bug_table bug ");
		sbSql.append(" where sc.project_id = cs.project_id and sc.pk_id = cs.fk_scene_id ");
		sbSql.append(" and sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case ");
		sbSql.append(" left join ").append(schemaName+".tx_pklistmemo memo_resolution ");
		sbSql.append(" on  memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ");
		sbSql.append(" left join ").append(schemaName+".tx_pklistmemo memo_status ");
		sbSql.append(" on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' ");
		sbSql.append(" left join ").append(schemaName+".tx_pklistmemo memo_severity ");
		sbSql.append(" on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and memo_severity.project_Id=").append(-1);
		sbSql.append(" left join ").append(schemaName+".tx_pklistmemo memo_priority ");
		sbSql.append(" on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' ");
		sbSql.append(" left join  ").append(schemaName+".user_table user_reporter ");
		sbSql.append(" on  scene_case.reporter_id = user_reporter.id ");
		sbSql.append(" left join  ").append(schemaName+".user_table user_handler ");
		sbSql.append(" on  scene_case.handler_id = user_handler.id ");
		sbSql.append(" where scene_case.project_id = '").append(projectId);
		if(reqOrCaseOrScene == 1){//按场景过滤
			sbSql.append("' and scene_case.scene_id = ").append(reqOrCaseOrSceneId);
		}else{
			sbSql.append("' and scene_case.fk_req_id = ").append(reqOrCaseOrSceneId);
		}
		try{
	    	session = openSession();
	    	con = session.connection();
	    	st = con.createStatement();
	    	rs=st.executeQuery(sbSql.toString());
	    	logger.debug("SQL querySceneCaseBug"+sbSql.toString());
	        while (rs.next()){
	        	scb= new JSONObject();
	        	scb.put("sceneId", rs.getInt("scene_id"));
	        	scb.put("sceneName", rs.getString("scene_name"));
	        	scb.put("caseId", rs.getInt("case_id"));
	        	scb.put("caseName", rs.getString("name"));
	        	
	        	scb.put("bugId", rs.getString("bug_new_id"));
	        	scb.put("bugAlias", rs.getString("alias"));
	        	scb.put("statusDesc", rs.getString("status_desc"));
	        	scb.put("resoDesc", rs.getString("reso_desc"));
	        	scb.put("severityDesc", rs.getString("severity_desc"));
	        	scb.put("priorityDesc", rs.getString("priority_desc"));
	        	scb.put("dateSubmitted", rs.getDate("date_submitted").toString());
	        	scb.put("lastUpdated", rs.getDate("last_updated").toString());
	        	scb.put("reporter", rs.getString("reporter"));
	        	scb.put("handler", rs.getString("handler"));
	        	sceneCaseBugs.add(scb);
	        }    	
    	}catch (SQLException e){
    		logger.debug("SQL querySceneCaseBug"+sbSql.toString());
    	}finally{
            try {
                if (rs != null) rs.close();
            }catch (Exception e){
        }
            try {
                if (st != null) st.close();
            }catch (Exception e){
        }
            closeResources(null, null, con, session);
        }
        return sceneCaseBugs;
	}
}
