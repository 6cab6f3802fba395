/*
 * Stores the verification items of one requirement in a project as rows of tc_req_testitem, keyed
 * by project_id and fk_req_id, and moves them to and from JSON. Each public method opens its own
 * Hibernate session, runs plain JDBC on that session's connection, and closes both in a finally
 * block through closeQuietly. listPage reads the items. verifyJson replaces the whole set in one
 * transaction. updateJson rewrites item content and batchCheck deletes items. Only SQLException is
 * turned into a false result or a partial list; other exceptions reach the caller after the
 * resources are closed.
 */
package com.ixvavex.testcenter.dao;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.testcenter.service.PageService;
import com.ixvavex.testcenter.util.CommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * RequirementTestItemDao
 * 需求验证点
 */
public class RequirementTestItemDao extends UserScopedDao implements PageService {

    /**
     * Shared id source. verifyJson asks it for a block sized to the item count, then numbers the
     * new rows upward from the value it returns.
     */
    private TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	Logger log = Logger.getLogger(RequirementTestItemDao.class);
	
    /**
     * Prefixed to every table name in the SQL of this class, followed by a dot.
     */
    private String schemaName = "";

    /**
     * 关闭Connection, Session
     */
    private void closeQuietly(Connection connection, Session session) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (session != null) {
            session.close();
        }
    }

    /**
     * 查询某需求的验证点.
	 * @see com.ixvavex.testcenter.service.PageService#
	 * listPage(int,int)
	 */
	public List listPage(int projectId,int rqId) throws Exception{
		Session session =null;
        Connection conn = null;
        List  resultJSONArray = new JSONArray();
        
        StringBuffer querySQL=new StringBuffer();
        querySQL.append(" SELECT item.pk_id,item.content ");
        querySQL.append(" FROM "+this.schemaName+".tc_req_testitem item  ");
        querySQL.append(" where item.project_id =  "+projectId );
        querySQL.append(" and item.fk_req_id =  "+rqId );
        Statement st =null;
        ResultSet rs =null;
        try {
            session= this.openSession();
            conn = session.connection();
            st = conn.createStatement();
            rs= st.executeQuery(querySQL.toString());
            log.debug("SQL queryTestItem"+querySQL.toString());
            while (rs.next()) {
            	JSONObject item=new JSONObject();
            	item.put("itemId", rs.getInt("item.pk_id"));
            	String content=rs.getString("item.content");
            	
            	// Blank or null content leaves out the "content" key rather than storing an empty
            	// value.
            	if(!CommonUtils.isBlankOrNull(content)){
            		item.put("content",content.replaceAll("<br>", "\r\n"));
            	}
            	
            	resultJSONArray.add(item);
            }
        } catch (SQLException e) {
            log.debug("SQL queryTestItem" + querySQL.toString() +
                          e.getMessage());
            return resultJSONArray;
        } finally {
        	// Each close has its own try, so a failure to close the result set doesn't stop the
        	// statement and connection from being closed.
        	try{
        		if(rs!=null){
        			rs.close();
        		}
        	}catch(Exception  ex){
        		
        	}
        	
        	try{
        		if(st!=null){
        			st.close();
        		}
        	}catch(Exception  ex){
        		
        	}       	
        	closeQuietly(conn,session);
        }
        
        return resultJSONArray;			
	}

	/**
	 * 一次插入或更新多个验证点.
	 * @see com.ixvavex.testcenter.service.PageService#verifyJson(net.sf.json.JSONObject, int)
	 */
	public boolean verifyJson(JSONObject params,int projectId) throws Exception{
		boolean result=false;
        
        PreparedStatement ps = null;
        Session session = null;
        Connection connection = null;
        StringBuffer sql = new StringBuffer();
        // Read before the try, so a missing or non-numeric reqId goes to the caller as an
        // exception instead of returning false.
        int rqId=params.getInt("reqId");//需求ID
                

        
        try {     
        	
        	if(params.get("detail")==null){
        		return result;
        	}
            // fromObject accepts either a JSON array or its string form.
            JSONArray attrArr = JSONArray.fromObject(params.get("detail"));
            //一次性生成需要的ID的数量 (before the session opens: the id generator closes this thread's session)
            int pkId = attrArr.size()==0 ? 0 : idGenerator.countRowsAt("TestItem", attrArr.size(),projectId);
            session = this.openSession();
            connection = session.connection();
            // The delete and the inserts commit together; a failed insert rolls the delete back.
            connection.setAutoCommit(false);
            //先删除ID
            Statement del = connection.createStatement();
            try {
                del.executeUpdate(" delete from "+this.schemaName+".tc_req_testitem where project_id= "+projectId+" and fk_req_id= "+rqId);
            } finally {
                del.close();
            }
            
            // Nothing to insert, so only the delete is committed.
            if(attrArr.size()==0){
            	connection.commit();
            	return result;
            }
            
            //追加插入语句
            sql.append(" insert into "+this.schemaName+".tc_req_testitem(pk_id,fk_req_id,content,project_id) ");
            sql.append(" value(?,?,?,?)");
            log.debug(sql.toString());
            ps = connection.prepareStatement(sql.toString());
            //批量执行每一个验证点
            for (Iterator it = attrArr.iterator(); it.hasNext(); ) {
            	JSONObject item = (JSONObject)it.next();
                String content=item.getString("content");//验证点
                // pkId++ gives each batched row the next id in the reserved block.
                ps.setInt(1, pkId++);
                ps.setInt(2, rqId);
                ps.setString(3,content);    
                ps.setInt(4, projectId);
                ps.addBatch();
            }
            ps.executeBatch();	           
            result = true;
            connection.commit();
            return result;
        } catch (SQLException e) {
            result = false;
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e2) {
                    e2.printStackTrace();
                }
            }
            e.printStackTrace();
            return result;
        } finally {
        	try {
				if(ps!=null){
					ps.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
            closeQuietly(connection, session);	           
        }   
	}

	/**
	 * 批量更新验证点内容.
	 * 
	 * @param params
	 *            包含需求ID和多个验证点信息的Json
	 */
	public boolean updateJson(JSONObject params,int projectId) throws Exception{
		boolean result=false;
        
        PreparedStatement ps = null;
        // Opened outside the try, so a failure to open the session goes to the caller, not to the
        // false path.
        Session session = this.openSession();
        Connection connection = null;
        StringBuffer sql = new StringBuffer();
        int rqId=params.getInt("reqId");//需求ID
        
        try {     
            connection = session.connection();
            sql.append(" update "+this.schemaName+".tc_req_testitem set ");
            sql.append(" content=?");
            sql.append(" where project_id = "+projectId);
            sql.append(" and fk_req_id =  "+rqId );
            sql.append(" and pk_id = ? ");
            
            log.debug(sql.toString());
            
            ps = connection.prepareStatement(sql.toString());            
            //批量执行每一个验证点
        	if(params.get("detail")!=null){
        		JSONArray attrArr = JSONArray.fromObject(params.get("detail"));
        		
        		for (Iterator it = attrArr.iterator(); it.hasNext(); ) {
                	JSONObject item = (JSONObject)it.next();
                    String content=item.getString("content");//验证点
                    int itemId= item.getInt("itemId");//验证点的ID
                    ps.setString(1,content);    
                    ps.setInt(2, itemId);
                    ps.addBatch();

                }                   
        	}

            ps.executeBatch();	           
            result = true;
            connection.commit();
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            return result;
        } finally {
        	try {
				if(ps!=null){
					ps.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
            closeQuietly(connection, session);	           
        }
        return result;   
	}

	
	@Override
	public boolean batchCheck(int projectId,int rqId,List itemIdList) throws Exception {
		boolean result=false;
        
        Statement st = null;
        Session session = this.openSession();
        Connection connection = null;
        
        try {
        	StringBuffer sql = new StringBuffer();
            connection = session.connection();
            sql.append(" delete from "+this.schemaName+".tc_req_testitem ");
            sql.append(" where project_id= "+projectId);
            sql.append(" and fk_req_id= "+rqId);
            
            log.debug(sql.toString());
            
            if(itemIdList!=null&& itemIdList.size()>0){
            	sql.append(" and pk_id in( ");
                for(Iterator it=itemIdList.iterator();it.hasNext();){
                	// Each element must be an Integer; any other type throws ClassCastException.
                	Integer itemId=(Integer)it.next();
                	sql.append(itemId +",");                	
                }
                // Removes the trailing comma: [4, 7] gives "pk_id in( 4,7)".
                sql.deleteCharAt(sql.length() - 1);
                sql.append(")");
            }
            st = connection.createStatement();
            
	        if (st.executeUpdate(sql.toString()) > 0) {
	            result = true;
	        }

            connection.commit();
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            return result;
        } finally {
        	try {
				if(st!=null){
					st.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			closeQuietly(connection, session);
        }
        return result;   
	}


		
}
