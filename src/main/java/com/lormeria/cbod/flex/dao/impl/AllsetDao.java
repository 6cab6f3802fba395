/*
 * Manages test sets in a project schema. The allset table holds group rows (empty name, null
 * table_name) and set rows (a generated "SetN" table_name), while allset_set, allset_set_io and
 * allset_set_dep hold each set's cases, parameter rows and dependencies, keyed by set_name. Most
 * public methods open a Hibernate session, use its JDBC connection and build SQL qualified by the
 * schema name that describe returns for the project id. They release everything through
 * closeResources in a finally block. Multi-step writes turn auto-commit off so their steps commit
 * or roll back together, and private helpers run on the caller's connection and leave the commit
 * to the caller.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.TestCenterConstants;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.excel.CaseNode;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.CaseService2.DependConstants;
import com.lormeria.cbod.flex.api.GuidelineDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 测试案例集访问类
 */
public class AllsetDao extends CaseSetDao implements
		GuidelineDao {

    /**
     * Instance logger; most methods log the SQL text at info or debug level before running it.
     */
    Logger logger = Logger.getLogger(AllsetDao.class);

	/**
	 * Every query built from this.tablePrefix goes to "allset" in the project schema. The _set,
	 * _set_io and _set_dep tables used by copySet are derived from this name.
	 */
	public AllsetDao() {
		this.tablePrefix = "allset";
	}
	
	/**
	 * 获取测试集树
	 * @param info 测试集信息
	 * @return
	 * @throws Exception 
	 */
	public JSONArray getSetTree(JSONObject info) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session=null;
		StringBuffer strSql = new StringBuffer();
		try {
            // The project id is read with getInt, so it is appended to the SQL as a number rather
            // than bound; the schema name from describe qualifies the table.
            String schemaName = describe(info.getInt("projectId"));
            session = openSession();
            conn = session.connection();
			
			String query = info.getString("qstr");
			strSql.append("select project_id,group_name,name,table_name,description,version from ")
				  .append(schemaName).append(".")
				  .append(this.tablePrefix).append(" where project_id=")
				  .append(info.getInt("projectId"));
			// An empty qstr lists every row of the project. Any other value adds two placeholders,
			// and the identical check below binds them, so the two checks must stay in step.
			if(!"".equals(query)){
				strSql.append(" and (group_name like ? or name like ?)");
			}
			strSql.append(" order by group_name,name");
			ps = conn.prepareStatement(strSql.toString());
			if(!"".equals(query)){
				// The search text is wrapped for a substring match: qstr "pay" becomes "%pay%" and
				// matches any group_name or name containing "pay".
				ps.setString(1, new StringBuilder("%").append(query).append("%").toString());
				ps.setString(2, new StringBuilder("%").append(query).append("%").toString());
			}
            logger.info(strSql);
			rs = ps.executeQuery();
			// Rows arrive sorted by group_name and name, and group holds the group currently being
			// built. Trace rows (A,''), (A,s1), (B,''), (B,s2): the first row opens node A with
			// its description; s1 matches A and becomes a child; B differs, so A is closed with
			// children [s1] and node B opens; s2 becomes B's child. The group row has name '', so
			// it sorts first within its group, and that first row supplies the node rather than a
			// child.
			String group = "";
			JSONArray ploicArr = new JSONArray();
			JSONArray subPloicArr = null;
			JSONObject tmpObj = null;
			while (rs.next()) {
				if("".equals(group)){
					subPloicArr=new JSONArray();
					group=rs.getString(2);
					tmpObj = new JSONObject();
					tmpObj.put("group", rs.getString(2));
					tmpObj.put("description", rs.getString(5));
				}else{
					// The group comparison ignores case, so "Pay" and "pay" rows that sort next to
					// each other land in one node.
					if(!group.equalsIgnoreCase(rs.getString(2))){
						tmpObj.put("children", subPloicArr);
						ploicArr.add(tmpObj);
						subPloicArr = new JSONArray();
							
						tmpObj=new JSONObject();
						group=rs.getString(2);
						
						tmpObj.put("group", group);
						tmpObj.put("description", rs.getString(5));
					}else{
						JSONObject ploicObj = new JSONObject();
                        ploicObj.put("group", rs.getString(2));
						ploicObj.put("name", rs.getString(3));
						ploicObj.put("tableName", rs.getString(4));
						ploicObj.put("description", rs.getString(5));
						subPloicArr.add(ploicObj);
					}
				}
			}
			// The loop adds a group only when the next group starts, so the last group is added
			// here. With no rows tmpObj stays null and an empty array is returned.
			if(tmpObj!=null){
				if(subPloicArr!=null){
					tmpObj.put("children", subPloicArr);
				}
				ploicArr.add(tmpObj);
			}
			return ploicArr;
		} finally {
			closeResources(rs, ps, conn, session);
		}
	}
	
	/**
	 * 根据分组名称获取组下所有测试案例
	 * @param clazz 分组名称
	 * @param projectId 项目
	 * @return
	 */
	public List findCasesByGroup(String clazz, Integer projectId)
			throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session=null;
		StringBuffer strSql = new StringBuffer();
		List<Allcase> casesList = null;
		try {
			session = this.openSession();
			conn = session.connection();
            String schema = describe(projectId);
            // The "table_Name is not null" filter drops the group row, which addGroup inserts with
            // a NULL table_name, so only the group's sets are returned.
            strSql.append("select project_id,group_name,name,table_name,description from ")
					.append(schema).append(".")
					.append(this.tablePrefix).append(" where table_Name is not null and project_id=")
					.append(projectId).append(" and group_name=?");
            logger.debug(strSql);
			ps = conn.prepareStatement(strSql.toString());
			ps.setString(1, clazz);
			rs = ps.executeQuery();
			// The list is created only when a first row exists. A group with no sets therefore
			// yields null rather than an empty list, and callers must test for it.
			if(rs.next()){
				casesList = new ArrayList<Allcase>();
				Allcase allcase = new Allcase();
				allcase.setGroupName(rs.getString("group_name"));
				allcase.setName(rs.getString("name"));
				allcase.setTableName(rs.getString("table_Name"));
				// The description column is carried in the Allcase version property; the same
				// mapping is repeated in the loop below.
				allcase.setVersion(rs.getString("description"));
				casesList.add(allcase);
			}
			while (rs.next()) {
				Allcase allcase = new Allcase();
				allcase.setGroupName(rs.getString("group_name"));
				allcase.setName(rs.getString("name"));
				allcase.setTableName(rs.getString("table_Name"));
				allcase.setVersion(rs.getString("description"));
				casesList.add(allcase);
			}
			return casesList;
		} catch (SQLException e) {
            logger.error(e.getMessage());
            throw e;
		} finally {
			closeResources(rs, ps, conn, session);
		}
	}

	/**
	 * 新建分组
	 * @param param
	 * @return
	 * @throws SQLException
	 */
	public JSONObject addGroup(JSONObject param) throws SQLException {
		JSONObject json = new JSONObject();
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		try {
            String schema = describe(param.getInt("projectId"));
            session = this.openSession();
            conn = session.connection();
			// A group is stored as an allset row with NAME '' and TABLE_NAME NULL. That pattern is
			// what the "table_name is not null" filters elsewhere use to tell groups from sets.
			// The group description goes into DESCRIPTION.
			String strSql = new StringBuilder("insert into ").append(schema)
					.append(".").append(this.tablePrefix).append(" (PROJECT_ID,GROUP_NAME,")
					.append("NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_User,created_date) values ")
					.append("(?,?,'',NULL,NULL,NULL,?,?,?)").toString();
			logger.info(strSql);
			ps = conn.prepareStatement(strSql);
			ps.setInt(1, param.getInt("projectId"));
			ps.setString(2, param.getString("group"));
			ps.setString(3, param.getString("groupDesc"));
			ps.setString(4, param.getString("userName"));
			// created_date is bound as a string from CommonUtils rather than as a timestamp.
			ps.setString(5, CommonUtils.currentDateTimeString());
			ps.execute();
			conn.commit();
		}finally {
			closeResources(null, ps, conn, session);
		}
		// The returned object is always empty; callers learn of failure only through the
		// exception.
		return json;
	}
	
	/**
	 * 修改分组名称
	 * @param group
	 * @param desc
	 * @param preGroup
	 * @param projectId
	 * @throws Exception
	 */
	public void updateGroup(String group,String desc,String preGroup,int projectId) throws Exception{
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		try{
            String schema = describe(projectId);
            session = this.openSession();
            conn = session.connection();
            // Every allset row of the project whose group_name equals preGroup is updated, the
            // group row and its set rows alike. As a result, desc also overwrites the DESCRIPTION
            // of each set in the group.
            String strSql = new StringBuilder("update ").append(schema)
					.append(".allset set group_name = ?,DESCRIPTION=? where group_name = ? and project_Id = ?").toString();
			logger.info(strSql);
			ps = conn.prepareStatement(strSql);
			ps.setString(1, group);
			ps.setString(2, desc);
			ps.setString(3, preGroup);
			ps.setInt(4,projectId);
			ps.execute();
			conn.commit();
		}finally {
			closeResources(null, ps, conn, session);
		}
	}

	/**
	 * 新建一组测试案例集合
	 * @param param
	 * @return
	 * @throws Exception 
	 */
	public JSONObject createSet(JSONObject param) throws Exception {
		JSONObject json = new JSONObject();
		Connection conn = null;
		Session session = null;
		try {
			// The id comes from the "set_allset" sequence of the project and names the set's key,
			// e.g. id 17 gives "Set17". That value is stored as table_name and later used as
			// set_name in the allset_set, _io and _dep rows.
			int setId = idGenerator.nextId("set_allset",param.getInt("projectId"));
			String setTable = new StringBuilder("Set").append(setId).toString();
			int projectId = param.getInt("projectId");

			String groupName = param.getString("group");
			String setName = param.getString("name");
			String setDesc = param.getString("setDesc");
			String createdUser = param.getString("userName");
            session = this.openSession();
            conn = session.connection();
			// insertSetRecord runs on this connection without committing, so the commit on the
			// next line makes the row visible.
			insertSetRecord(groupName, setName, setTable,setDesc,createdUser, projectId, conn);
            conn.commit();
			
			// The caller gets back the generated key, e.g. "Set17", as tableName.
			json.put("tableName", setTable);
		} finally{
			closeResources(null,null,conn,session);
		}
		return json;
	}
	
	/**
	 * 向测试案例集合表中插入一条记录
	 * @param groupName 分类名称
	 * @param setName 集合名称
	 * @param setTable 测试案例集合表
	 * @param content 内容和描述信息
	 * @param createdUser
	 * @param projectId 
	 * @throws SQLException
	 */
	private void insertSetRecord(String groupName, String setName,
			String setTable, String content, String createdUser, int projectId, Connection conn) throws SQLException{
		// Uses the caller's connection and never commits; only its own statement is closed here,
		// and the connection stays with the caller.
		PreparedStatement ps2 = null;
		try {
            String schema = describe(projectId);
            StringBuilder strSql = new StringBuilder("insert into ")
                .append(schema)
    			.append(".").append(this.tablePrefix)
    			.append(" (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_user,created_date) values ")
    			.append("(?,?,?,?,NULL,NULL,?,?,?)");
		    logger.debug(strSql);
			ps2 = conn.prepareStatement(strSql.toString());
			ps2.setInt(1, projectId);
			ps2.setString(2, groupName);
			ps2.setString(3, setName);
			ps2.setString(4, setTable);
			ps2.setString(5, content);
			ps2.setString(6, createdUser);
			// The creation date is stored as a string, matching addGroup.
			ps2.setString(7, CommonUtils.currentDateTimeString());
			ps2.execute();
		}finally {
			if(ps2!=null){
				ps2.close();
			}
		}
	}

	/**
	 * 更改测试集名称
	 * @param newName
	 * @param newDesc
	 * @param oldName
	 * @param projectId
	 * @throws Exception
	 */
	public void renameSet(String newName, String newDesc ,String oldName, int projectId) throws Exception{
		PreparedStatement ps = null;
		Connection conn = null;
		Session session = null;
		try{
            String schema = describe(projectId);
            session = this.openSession();
            conn = session.connection();
            // Rows are matched by name and project only, so sets with the same name in different
            // groups are renamed together, and all of them get newDesc.
            String strSql = new StringBuilder("update ").append(schema)
					.append(".allset set name = ?, DESCRIPTION = ? where name = ? and project_Id = ?").toString();
			logger.info(strSql);
			ps = conn.prepareStatement(strSql);
			ps.setString(1, newName);
			ps.setString(2, newDesc);
			ps.setString(3, oldName);
			ps.setInt(4,projectId);
			ps.execute();
			
			//更新测试集相应的周期的名称
			strSql = new StringBuilder("update ").append(schema)
					.append(".plan_cycle_set set name = ? where name = ? and project_id = ?").toString();
			logger.info(strSql);
			ps = conn.prepareStatement(strSql);
			ps.setString(1, newName);
			ps.setString(2, oldName);
			ps.setInt(3,projectId);
			ps.execute();
			conn.commit();
		}finally {
			closeResources(null, ps, conn, session);
		}
	}
	
	/**
	 * 删除测试集
	 * @param group
	 * @param projectId
	 * @param lang
	 * @throws SQLException
	 */
	public void deleteSet(String group,int projectId,String lang) throws SQLException{
		Statement ps=null;
		PreparedStatement pst=null;
		ResultSet rs = null;
		Connection conn = null;
        Session session = null;
		try{
            String schema = describe(projectId);
            session = this.openSession();
            conn = session.connection();

			// This plain Statement is used to reach the connection inside deleteSetData and is
			// passed to updateDependsRefresh; it runs no SQL of its own here.
			ps=conn.createStatement();
			String strSql = new StringBuilder("select name,table_Name from ")
					.append(schema).append(".allset a where project_id=")
					.append(projectId).append(" and group_name = ?").toString();
			logger.info(strSql);
			// Auto-commit is turned off before any change. The row deletions and the refresh
			// entries then commit together on success, or are rolled back in the catch block.
			conn.setAutoCommit(false);
			pst=conn.prepareStatement(strSql);
			pst.setString(1, group);
			rs=pst.executeQuery();
			List<String[]> setList=new ArrayList<String[]>();
			
			// The (name, table_name) pairs are read fully into memory first, so the result set is
			// done before the deletes below touch the same table.
			while(rs.next()){
				setList.add(new String[]{rs.getString(1),rs.getString(2)});
			}
			List<String[]> refreshDepCases=new ArrayList<String[]>();
			
			for(String[] setStr:setList){
				// The group row has a null table_name, so deleteSetData returns without doing
				// anything for it; each real set has its rows cleared.
				deleteSetData(setStr[1], ps, projectId);
				refreshDepCases.add(setStr);
			}
			// After the per-set deletions, this removes whatever allset rows of the group remain,
			// which includes the group row itself.
			strSql = new StringBuilder("delete from ").append(schema).append(".allset")
					.append(" where project_id='").append(projectId).append("' and group_name = ?").toString();
			executePrepared(conn, strSql, group);
			// The refresh id is the text that LanguageBundle returns for "setDao.testSetGroup" in
			// the caller's language, followed by the group name.
			String refreshId = new StringBuilder(String.valueOf(LanguageBundle.translate("setDao.testSetGroup",lang))).append(group).toString();
			// Code 9 is the value the allset paths in this class pass to the refresh helpers;
			// insertSetCaseNode passes 1 for a plan_set parent instead.
			insertDependRefresh(refreshId, 9, conn, projectId);
			// For each deleted set, dependents keyed by its table name are refreshed, then refresh
			// entries are recorded under both its table name and its display name.
			for(String[] setStr:refreshDepCases){
				updateDependsRefresh("",setStr[1],"",2,9,ps, projectId);
				insertDependRefresh(setStr[1],"","",4,conn,projectId);
				insertDependRefresh(setStr[0],9,conn,projectId);
			}
			conn.commit();
		}catch(SQLException e){
			// Any SQL failure undoes the whole group deletion before the exception is rethrown.
			conn.rollback();
			e.printStackTrace();
			throw e;
		}finally{
			if(pst!=null){
				try{
					pst.close();
				}catch(SQLException e){
				}
			}
			closeResources(rs,ps, conn ,session);
		}
	}
	
	private void deleteSetData(String setName,Statement ps,int projectId)
			throws SQLException{
		String strSql;
		String schema = describe(projectId);
		// A null or empty key means a group row or an unset table name, and the method returns
		// before running any delete. Note that describe has already been called above.
		if(setName==null||"".equals(setName)){
			return;
		}
		
		//删除案例集
		strSql = new StringBuilder("delete from ").append(schema).append(".allset")
				.append(" where project_id=").append(projectId).append(" and table_name= ?").toString();
		logger.info(strSql);
		// Each delete runs through executePrepared on the Statement's connection, so it joins the
		// caller's transaction.
		executePrepared(ps.getConnection(), strSql, setName);
		
		//删除案例集引用
		executePrepared(ps.getConnection(), strSql, setName);
		// The dependency, io and case rows of the set are all keyed by set_name, which holds the
		// set's table name (e.g. "Set17"), so all three tables are cleared with the same value.
		strSql = new StringBuilder()
				.append("delete from ").append(schema).append(".allset_set_dep ")
				.append("where set_name=?")
				.append(" and project_Id = ").append(projectId).toString();
		executePrepared(ps.getConnection(), strSql, setName);
		strSql = new StringBuilder()
				.append("delete from ").append(schema).append(".allset_set_io ")
				.append("where set_name=?")
				.append(" and project_Id = ").append(projectId).toString();
		executePrepared(ps.getConnection(), strSql, setName);
		
		strSql = new StringBuilder()
				.append("delete from ").append(schema).append(".allset_set ")
				.append("where set_name=?")
				.append(" and project_Id = ").append(projectId).toString();
		executePrepared(ps.getConnection(), strSql, setName);
	}

	/**
	 * Values are bound by position with setObject, starting at index 1, so params must be given in
	 * placeholder order.
	 */
	private void bindParameters(PreparedStatement pst, Object... params) throws SQLException{
		for(int i=0;i<params.length;i++){
			pst.setObject(i+1, params[i]);
		}
	}

	/**
	 * Prepares, binds and runs one statement, and closes it in finally even when execution fails.
	 * The return value is PreparedStatement.execute's: true only when a result set is produced, so
	 * it is false for the inserts and deletes passed here.
	 */
	private boolean executePrepared(Connection conn, String sql, Object... params) throws SQLException{
		PreparedStatement pst = conn.prepareStatement(sql);
		try{
			bindParameters(pst, params);
			return pst.execute();
		}finally{
			pst.close();
		}
	}
	
	/**
	 * 从测试集中移除一个测试案例
	 * @param setName
	 * @param caseName
	 * @param projectId
	 * @throws SQLException
	 */
	public void removeCaseFromSet(String setName ,String caseName,int projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		Statement ps = null;
		try {
            String schema = describe(projectId);
            session = this.openSession();
            conn = session.connection();
			// Auto-commit is turned off so the deletions and the refresh entries below are
			// committed by the single commit at the end.
			conn.setAutoCommit(false);
			ps = conn.createStatement();
	
			// deleteSetData receives caseName as the table-name key. It therefore removes the
			// allset row and any dependency, io and case rows whose set_name equals caseName.
			deleteSetData(caseName, ps, projectId);
			
			String strSql = new StringBuilder("delete from ").append(schema)
					.append(".allset where project_id='").append(projectId)
					.append("' and table_name = ?").toString();
			executePrepared(conn, strSql, caseName);
			// The owning set, identified by setName, gets its dependents refreshed and two refresh
			// entries recorded, as deleteSet does for each removed set.
			updateDependsRefresh("", setName, "", 2, 9, ps, projectId);
			insertDependRefresh(setName,"","",4,conn,projectId);
			insertDependRefresh(setName,9,conn,projectId);
			conn.commit();
		}finally {
			closeResources(null, ps, conn, session);
		}
	}

	/**
	 * 根据测试集表名称获取测试案例
	 * @param ps
	 * @param param
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray getSetCases(Statement ps,JSONObject param) throws SQLException {
        // The caller's Statement is used only to reach its connection. The caller opened that
        // connection and must close it, so this method closes just its own statement and result
        // set.
        String schema = describe(param.getInt("projectId"));
		PreparedStatement pst = null;
		ResultSet rs = null;
		JSONArray caseArr = new JSONArray();
		JSONObject json = null;
		try {
			StringBuffer strSql = new StringBuffer("SELECT case_name,case_clazz,").append(
				"aset.description,aset.table_name,aset.set_Name,aset.FLAG,"
				+ "acase.run_State FROM ");
			strSql.append(" ").append(schema)
					.append(".allset_set aset left join ").append(schema)
                    .append(".").append("allcase").append(" acase ");
            // Although written as a left join, the extra acase.project_id condition in the where
            // clause rejects rows with no matching allcase row, whose acase columns are NULL. Only
            // set cases with a case record are returned.
            strSql.append("on aset.table_name=acase.table_name and aset.project_id=acase.project_Id where aset.project_id=")
					.append(param.getInt("projectId"))
					.append(" and acase.project_id=")
					.append(param.getInt("projectId"))
					.append(" and set_name=?")
					.append(" order by wl_action");
            logger.info(strSql);
			pst = ps.getConnection().prepareStatement(strSql.toString());
			// tableName is the set's key, e.g. "Set17", matched against set_name.
			pst.setString(1, param.getString("tableName"));
			rs = pst.executeQuery();
			while (rs != null && rs.next()) {
				json = new JSONObject();
				json.put("case_name", rs.getString("case_name"));
				json.put("case_clazz", rs.getString("case_clazz"));
				json.put("tableName", rs.getString("table_name"));
				json.put("description", rs.getString("description"));
				json.put("runState", rs.getString("run_state"));
				// type 0 marks the entry as a case; getCaseDepends adds dependency fields to these
				// objects afterwards.
				json.put("type",0);
				caseArr.add(json);
			}
		} finally {
			closeResources(rs, pst, null, null);
		}
		return caseArr;
	}
	
	/**
	 * 获取一个集合下的案例
	 * @param projectId
	 * @param name
	 * @throws SQLException
	 */
	public Vector getSetCaseList(Integer projectId,String name) throws SQLException{
		ResultSet rs = null;
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		Vector list=null;
		try{
            String schema = describe(projectId);
            session = this.openSession();
            conn = session.connection();
			StringBuffer strSql = new StringBuffer("SELECT case_name,case_clazz,").append(
				"aset.description,aset.table_name,aset.FLAG,aset.case_state,acase.tier,acase.parent_id FROM ");
			strSql.append(" ").append(schema)
					.append(".allset_set aset left join ").append(schema)
                    .append(".").append("allcase").append(" acase ");
            // Unlike getSetCases, this query has no condition on acase in the where clause. Set
            // rows without a matching case are kept, with tier null and parent_id read as 0 by
            // getInt.
            strSql.append("on aset.table_name=acase.table_name and aset.project_id=acase.project_Id where aset.project_id=")
					.append(projectId)
					.append(" and set_name=?")
					.append(" order by wl_action");
            logger.info(strSql);
			ps = conn.prepareStatement(strSql.toString());
			ps.setString(1, name);
			rs = ps.executeQuery();
			while (rs.next()) {
				// The Vector is created only on the first row, so an empty set returns null.
				// loadCaseDepends also returns immediately on a null list.
				if(list==null){
					list=new Vector();
				}
				Allcase obj=new Allcase();
				obj.setCaseName(rs.getString("case_name"));
				obj.setName(rs.getString("case_clazz"));
				obj.setTableName(rs.getString("table_name"));
				obj.setDescription(rs.getString("description"));
				// The run state shown here is the set row's case_state, not the case's own
				// run_State.
				obj.setRunState(rs.getInt("case_state"));
				obj.setTier(rs.getString("tier"));
				obj.setParentId(rs.getInt("parent_id"));
				obj.setLevel(1);
				list.add(obj);
			}
			// Dependencies are loaded on the same connection before closeResources releases it in
			// finally.
			loadCaseDepends(list,name,DependConstants.DEPEND,projectId,conn);
		} catch(SQLException e){
            logger.debug(e.getMessage());
		    throw e;
        } finally {
            closeResources(rs,ps,conn,session);
		}
		return list;
	}
	
	/**
	 * 获取测试集中所有测试案例状态
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public Map getSetDependencyStates(String name,Integer projectId) throws SQLException{
		Session session=null;
		Connection conn=null;
		try{
            session = this.openSession();
            conn = session.connection();
			// Returns the refresh-state map for the set under code 9. The map is built by the
			// inherited loadDependRefresh before the connection is closed.
			return loadDependRefresh(name,9,conn,projectId);
		} finally {
            closeResources(null,null,conn,session);
		}
	}
	
	/**
	 * 向测试集加载测试案例的前置依赖
	 * @param cases
	 * @param setName
	 * @param type
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public void loadCaseDepends(List cases,String setName,DependConstants type,int projectId,Connection conn) throws SQLException{
		// A null list, as getSetCaseList returns for an empty set, needs no lookups.
		if(cases==null){
			return;
		}
		ResultSet rs = null;
		String schema = describe(projectId);
		// One statement is prepared and reused for every case, with parameters rebound and cleared
		// on each pass, so only one round of preparation is needed.
		PreparedStatement ps =conn.prepareStatement(new StringBuilder("select depend from ")
			.append(schema).append(".allset_set_dep where project_id=? and case_name = ? and set_Name = ?").toString());
		for(Allcase a:(List<Allcase>)cases){
			ps.setInt(1, projectId);
			ps.setString(2, a.getCaseName());
			ps.setString(3, setName);
			rs=ps.executeQuery();
			while(rs.next()){
				if(!"".equals(a.getCaseDepends())){
					a.setCaseDepends(",");
				}
				a.setCaseDepends(rs.getString(1));
			}
			ps.clearParameters();
		}
		if(rs!=null){
			rs.close();
		}
		if(ps!=null) ps.close();
	}
	
	/**
	 * 获取场景中指定测试案例的依赖
	 * @param param
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray getCaseDepends(JSONObject param) throws SQLException {
		Statement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session=null;
		JSONArray jsonArr = null;
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.createStatement();

			// getSetCases reuses this statement's connection; the same statement is then handed to
			// queryCaseNames for each case.
			jsonArr = getSetCases(ps, param);
			JSONObject json =null;
			//获取状态依赖
			if(jsonArr!=null){
				// The map keys are the case table name joined to the case name, e.g. table "T5"
				// and case "t_1" give "T5t_1". The same key is built below from each case object.
				Map emap  = loadDependRefresh(param.getString("tableName"),9,conn,param.getInt("projectId"));
				for(int i=0,size=jsonArr.size();i<size;i++){
					json=jsonArr.getJSONObject(i);
					json.put("case_depends", 
							queryCaseNames(json.getString("case_name"),
									param.getString("tableName"),
									DependConstants.DEPEND,ps,param.getInt("projectId")));
					String key = json.getString("tableName")+json.getString("case_name");
					if(emap.get(key)!=null){
						// The stored value is parsed as an int and used as an index into
						// DEPEND_STATE_NAMES, so a number outside the array's range throws instead
						// of being skipped.
						json.put("stateDepend",
								TestCenterConstants.DEPEND_STATE_NAMES[Integer.parseInt(emap.get(key).toString())]);
					}
				}
			}	
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 * 复制案例集,向指定集合添加此测试集下的所有测试案例
	 * @param param
	 * @return
	 * @throws SQLException
	 */
	public JSONObject copySet(JSONObject param) throws SQLException {
		JSONObject json = new JSONObject();
		JSONArray caseArr=new JSONArray();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session=null;
		Connection conn = null;
		try {
			// clazzSetName is the source set key and tableName the target key; both sets live in
			// the same project.
			String name = param.getString("clazzSetName");
			String newName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			String schema = describe(projectId);
            session = this.openSession();
            conn = session.connection();
			conn.setAutoCommit(false);
			// Table names are derived from tablePrefix: with schema "p1" this gives
			// "p1.allset_set", "p1.allset_set_io" and "p1.allset_set_dep".
			String caseSet = tablePrefix.concat("_set");
			String setTable = new StringBuilder(String.valueOf(schema)).append(".").append(caseSet).toString();
			String setIoTable = setTable.concat("_io");
			String depTable = setTable.concat("_dep");
			StringBuffer strSql = new StringBuffer();
			// The source cases are read before copying so they can be returned as returnInfo; the
			// copy itself is done by the insert-selects below.
			strSql.append(" select case_Name,table_name,case_clazz,description from ")
					.append(setTable).append(" where set_Name = ? and project_id = ?");
			ps = conn.prepareStatement(strSql.toString());
			ps.setString(1, name);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				JSONObject caseObj = new JSONObject();
				caseObj.put("name",rs.getString(1));
				caseObj.put("tableName", rs.getString(2));
				caseObj.put("clazz",rs.getString(3));
				caseObj.put("desc",rs.getString(4));
				caseArr.add(caseObj);
			}
			
			strSql.delete(0, strSql.length());
			// The select list must match the column order of allset_set. Twelve copied columns are
			// followed by the new set_name and a flag of 0, for the 14 columns that the other
			// inserts in this class fill.
			strSql.append("insert into ").append(setTable).append(" select  ")
					.append("project_id,case_Name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,?,0").append(" from ")
					.append(setTable).append(" where set_Name = ? and project_id = ?");
			ps = conn.prepareStatement(strSql.toString());
			ps.setString(1, newName);
			ps.setString(2, name);
			ps.setInt(3,projectId);
			logger.info(strSql.toString());
			ps.execute();
			
			strSql.delete(0, strSql.length());
			// Seven io columns are copied and set_name is replaced, matching the eight-column list
			// that insertSetIo writes.
			strSql.append("insert into ").append(setIoTable).append(" select  ")
					.append("project_id,type,name,assign,value,description,state,?").append(" from ")
					.append(setIoTable).append(" where set_Name = ? and project_id = ?");
			ps = conn.prepareStatement(strSql.toString());
			ps.setString(1, newName);
			ps.setString(2, name);
			ps.setInt(3,projectId);
			logger.info(strSql.toString());
			ps.execute();
			
			strSql.delete(0, strSql.length());
			// Each dependency row keeps its case_name, depend and depend_state; only set_name
			// changes, so dependencies still refer to the same case names in the target set.
			strSql.append("insert into ").append(depTable).append(" select project_id,case_name,depend,depend_state,?").append(" from ")
					.append(depTable).append(" where set_Name = ? and project_id = ?");
			ps = conn.prepareStatement(strSql.toString());
			ps.setString(1, newName);
			ps.setString(2, name);
			ps.setInt(3,projectId);
			logger.info(strSql.toString());
			ps.execute();
			// Auto-commit was turned off above, so cases, io and dependencies become visible
			// together at this commit.
			conn.commit();
			json.put("flag", true);
			json.put("returnInfo", caseArr);
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return json;
	}

	/**
	 * 向测试集加入多个测试案例
	 * @param list
	 * @param param
	 * @return
	 * @throws SQLException 
	 */
	public JSONObject saveSetCases(List list, JSONObject param) throws SQLException {
		JSONObject json=new JSONObject();
		json.put("flag", true);
		Session session=null;
		Connection conn=null;
		StringBuffer strSql=new StringBuffer();
		PreparedStatement ps=null;
		ResultSet rs=null;
		int count=0;
		try{
            String schema = describe(param.getInt("projectId"));
            session = this.openSession();
            conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sqlStr=new StringBuffer();
			// The names already in the target set are loaded so that the generated names below do
			// not collide with them.
			sqlStr.append(new StringBuilder("SELECT case_name FROM ").append(schema)
					.append(".allset_set where set_name = ?").toString())
					.append(" and project_id = ").append(param.getInt("projectId"));
			ps = conn.prepareStatement(sqlStr.toString());
			ps.setString(1, param.getString("tableName"));
			List caseNames = new ArrayList();
			rs=ps.executeQuery();
			while(rs.next()){
				caseNames.add(rs.getString(1));
			}
			
			// The scene's cases come from allcase, filtered by the fk_scene_id in param; each
			// CaseNode carries the case table in its creator field.
			List caselist=loadCasesOfScene(param, conn);
			String sceneName = param.getString("scenename");
			strSql.append(new StringBuilder("insert into ").append(schema)
					.append(".allset_set").toString())
				.append(" (PROJECT_ID, CASE_NAME, CASE_CLAZZ, CASE_TYPE, CASE_ROLE, CASE_DATA,TABLE_NAME,")
				.append("WL_ACTION, WL_CASE, VERSION, DESCRIPTION, CASE_STATE, SET_NAME, FLAG)")
				.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps=conn.prepareStatement(strSql.toString());
			for(int i=0;i<caselist.size();i++){
				CaseNode caseNode = (CaseNode)caselist.get(i);
				ps.setInt(1,param.getInt("projectId"));
				// Names are sceneName plus a counter. With scene "login" and existing {login_0,
				// login_2}, the first case skips 0 and gets login_1, and the counter moves to 2.
				// The second case skips login_2 and gets login_3. The counter only grows, so names
				// from this batch never repeat.
				while(caseNames.contains(sceneName.concat("_").concat(String.valueOf(count)))){
					count++;
				}
				ps.setString(2, sceneName.concat("_").concat(String.valueOf(count)));
				ps.setString(3, caseNode.getCaseName());
				// Fixed values for a scene case: case_type 0 and empty role and data; column 8
				// (WL_ACTION) is 1 for every row in the batch.
				ps.setInt(4,0);
				ps.setString(5, "");
				ps.setString(6, "");
				// Column 7 is TABLE_NAME. It takes the creator field, where loadCasesOfScene stores it.
				ps.setString(7,caseNode.getCreator());
				ps.setInt(8,1);
				ps.setString(9, "");
				ps.setString(10, caseNode.getVersion());
				ps.setString(11,caseNode.getDescription());
				ps.setInt(12,0);
				ps.setString(13, param.getString("tableName"));
				ps.setInt(14, 0);
				ps.addBatch();
				count++;
			}
			ps.executeBatch();
			// The io rows are inserted once, with the scene name as assign. insertSetIo commits the
			// connection, so the cases and their io are committed together.
			this.insertSetIo(conn, list, param,sceneName);
			conn.commit();
		} catch(SQLException e){
			// A failure rolls back the cases and io inserted so far before rethrowing.
			conn.rollback();
			throw e;
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return json;
	}
	
	/**
	 * The parameter named projectId is the whole request object; both projectId and fk_scene_id
	 * are read from it.
	 */
	private List loadCasesOfScene(JSONObject projectId,Connection conn) throws SQLException{
        String schema = describe(projectId.getInt("projectId"));
		List list = new ArrayList();
		PreparedStatement statement= null;
		ResultSet rs = null;
		String strSql = new StringBuilder("select * from ").append(schema)
				.append(".allcase").append(" where project_id=?")
				.append(" and fk_scene_id = ?").toString();
		try {
			statement = conn.prepareStatement(strSql);
			statement.setString(1, projectId.getString("projectId"));
			statement.setInt(2, projectId.getInt("fk_scene_id"));
			rs = statement.executeQuery();
			while(rs.next()){
				CaseNode caseNode = new CaseNode();
				caseNode.setCaseName(rs.getString("name"));
				// The case's table_name is kept in the creator field; saveSetCases reads it back
				// from there for column 7.
				caseNode.setCreator(rs.getString("table_name"));
				caseNode.setDescription(rs.getString("description"));
				list.add(caseNode);
			}
			return list;
		} finally {
			closeResources(rs, statement, null, null);
		}
	}

	public void insertSetIo(Connection conn,List list,JSONObject param,String caseName){
        String schema = describe(param.getInt("projectId"));
		PreparedStatement ps2 = null;
		StringBuffer strSql = new StringBuffer();
		strSql.delete(0, strSql.length());
		strSql.append(new StringBuilder("insert into ").append(schema)
				.append(".allset_set_io").toString())
				.append(" (PROJECT_ID, TYPE, NAME, ASSIGN, value, DESCRIPTION, STATE, SET_NAME)")
				.append("values(?,?,?,?,?,?,?,?)");
		try{
			ps2=conn.prepareStatement(strSql.toString());
			// Each list element must be a String[] of at least three values: [0] the io name, [1]
			// its value and [2] its description. Every row gets type 4, the caseName argument as
			// assign, state 0 and the set key as set_name.
			for(int i=0;i<list.size();i++){
				String[] item=(String[])list.get(i);
				ps2.setInt(1, param.getInt("projectId"));
				ps2.setInt(2, 4);
				ps2.setString(3, item[0]);
				ps2.setString(4, caseName);
				ps2.setString(5, item[1]);
				ps2.setString(6, item[2]);
				ps2.setInt(7, 0);
				ps2.setString(8, param.getString("tableName"));
				ps2.addBatch();
			}
			ps2.executeBatch();
			conn.commit();
		} catch(SQLException e){
			e.printStackTrace();
		} finally {
			try {
				ps2.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 向测试集中加测试案例
	 * @param list
	 * @param caseName
	 * @param category
	 * @param setName
	 * @param description
	 * @param projectId
	 * @param primarys
	 * @throws SQLException
	 */
	public void addCasesToSet(List list, String caseName, String category,
			String setName,String description ,Integer projectId,List primarys) throws SQLException {
		Session session=null;
		Connection conn=null;
		PreparedStatement ps = null;
		ResultSet rs=null;
		try{
            String schema = describe(projectId);
            session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// An empty category skips the inherited resetSetWith call; otherwise the set is reset
			// with a one-element category list.
			if(!"".equals(category)){
				List categories = new ArrayList(1);
				categories.add(category);
				this.resetSetWith(setName, projectId, categories, conn);
			}
			
			List caseNames = new ArrayList();
			StringBuffer sqlStr=new StringBuffer();
			sqlStr.append(new StringBuilder("SELECT case_name FROM ").append(schema)
					.append(".allset_set where set_name = ?").toString())
					.append(" and project_id = ").append(projectId);
			ps = conn.prepareStatement(sqlStr.toString());
			ps.setString(1, setName);
			rs= ps.executeQuery();
			while(rs.next()){
				caseNames.add(rs.getString(1));
			}
			
			// Each case gets caseName, or caseName plus a counter if that is taken. With caseName
			// "c" and existing {c, c_0}, the first item tries c, then c_0, and takes c_1. The
			// second item starts from c_1, finds it taken and takes c_2. Each chosen name is added
			// to caseNames so later items see it.
			String newName = caseName;
			int count=0;
			for(int i=0;i<list.size();i++){
				String[] item = (String[])list.get(i);
				while(caseNames.contains(newName)){
					newName=caseName.concat("_").concat(String.valueOf(count++));
				}
				caseNames.add(newName);
				// item[0] is the case class and item[1] its table name; primarys is passed as the
				// dependency list of every inserted case.
				insertSetCaseWithIo(newName, item[0], item[1], setName, description,primarys , projectId, conn);
				JSONObject json = new JSONObject();
				json.put("name",newName);
				json.put("clazz", item[0]);
				json.put("tableName",item[1]);
			}
			conn.commit();
		} finally {
			closeResources(rs, ps, conn, session);
		}
	}

	/**
	 * 向测试集添加一个测试案例
	 * @param caseName
	 * @param caseClazz
	 * @param caseTable
	 * @param setName
	 * @param description
	 * @param depends
	 * @param projectId
	 * @throws SQLException
	 */
	private void insertSetCaseWithIo(String caseName, String caseClazz,
			String caseTable, String setName, String description,
			List depends, int projectId,Connection conn) throws SQLException {
		String schemaName = describe(projectId);
		String setTable = new StringBuilder(String.valueOf(schemaName)).append(".")
				.append("allset_set").toString();
		String depTable=setTable.concat("_dep");
		String ioTable=setTable.concat("_io");
		String caseSetIos = "allcase_set_io";
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			int action=0;
			// The case's position is the highest wl_action among rows whose set_name equals
			// caseTable, plus one. When there are none, MAX gives NULL, getInt reads it as 0, and
			// action becomes 1.
			StringBuffer strSql = new StringBuffer("select max(wl_action) ");
			strSql.append(" FROM ").append(setTable).append(" where project_id= ? and set_name = ? ");
			ps=conn.prepareStatement(strSql.toString());
			logger.info(strSql.toString());
			ps.setInt(1,projectId);
			ps.setString(2,caseTable);
			rs = ps.executeQuery();
			while(rs.next()){
				action=rs.getInt(1);
			}
			action+=1;
			strSql = new StringBuffer()
				.append("insert into ").append(setTable).append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps = conn.prepareStatement(strSql.toString());
			ps.setInt(1, projectId);
			ps.setString(2, caseName);
			ps.setString(3, caseClazz);
			ps.setInt(4,0);
			ps.setString(5, "");
			ps.setString(6, "");
			ps.setString(7,caseTable);
			ps.setInt(8,action);
			ps.setString(9, "");
			ps.setString(10, "");
			ps.setString(11,description);
			ps.setInt(12,0);
			ps.setString(13, setName);
			ps.setInt(14, 0);
			logger.info(strSql.toString());
			ps.execute();
			
			// The case's old dependency rows in this set are deleted before the new ones are
			// inserted, so adding the same case name twice does not double its dependencies.
			strSql=new StringBuffer("delete from ").append(depTable).append(" where project_id=")
				.append(projectId).append(" and set_name=?")
				.append(" and case_name = ?");
			executePrepared(conn, strSql.toString(), setName, caseName);
			logger.info(strSql.toString());
			// Each dependency row is stored with depend_state 0. An empty depends list leaves an
			// empty batch and inserts nothing.
			strSql=new StringBuffer("insert into ").append(depTable).append(" values(?,?,?,0,?)");
			logger.info(strSql.toString());
			ps = conn.prepareStatement(strSql.toString());
			Iterator iter =  depends.iterator();
			while(iter.hasNext()){
				ps.setInt(1, projectId);
				ps.setString(2,caseName);
				ps.setString(3,(String)iter.next());
				ps.setString(4, setName);
				ps.addBatch();
			}
			ps.executeBatch();
			// The case's input parameters (type 0 rows of allcase_set_io keyed by its table) are
			// copied into the set as type 4 rows with assign -1. Each name is prefixed with the
			// case name, e.g. case "c_1" and parameter "amount" give "c_1.amount". DISTINCT drops
			// duplicate source rows.
			strSql=new StringBuffer("insert into ").append(ioTable)
				.append(" select distinct ").append(projectId).append(",")
				.append(4).append(",CONCAT_WS('.',?,name),-1,value,description,state,?")
				.append(" from ").append(caseSetIos)
				.append(" where project_id=").append(projectId)
				.append(" and set_name=?")
				.append(" and type = ").append(0);
			// The bind order must follow the placeholders: the prefix (case name), the target
			// set_name, then the source case table.
			executePrepared(conn, strSql.toString(), caseName, setName, caseTable);
			// Records a set-level refresh entry for the new case under code 9, on the caller's
			// connection.
			this.insertDependRefresh(setName,caseTable,caseName,9,conn ,Integer.valueOf(projectId));
		}finally{
			closeResources(rs, ps, null, null);
		}
	}
	
	/**
	 * 更新测试集信息和所有集合中的测试案例
	 * @param param
	 * @param primarys
	 * @throws SQLException
	 */
	public void updateSetDetail(JSONObject param,List primarys) throws SQLException{
		Statement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session=null;
		PreparedStatement ps2 = null;
		try{
			Integer projectId = param.getInt("projectId");
            String schemaName = describe(projectId);
            session = this.openSession();
            conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.createStatement();
			JSONArray newCases = param.getJSONArray("detail");
			
			// Dependencies and type -1 io rows of the primary cases are removed first, so the
			// arguments inserted below replace rather than add to them.
			this.deleteDependBatch(param.getString("tableName"),primarys,conn, projectId);
			this.deleteIoBatch(-1,param.getString("tableName"), primarys, conn, projectId);
			// The query is prepared once here and rebound by findCaseArguments for each detail
			// entry.
			ps2 = conn.prepareStatement(new StringBuilder("select name from ")
					.append(schemaName).append(".allcase_set_io where project_Id = ? and set_name = ?").toString());
			for(int i=0;i<newCases.size();i++){
				JSONObject caseJson =  newCases.getJSONObject(i);
				// Each detail entry must have caseName and tableName; the table selects the case's
				// io rows, and the name prefixes them.
				List arglist = findCaseArguments(ps2,caseJson.getString("caseName"),
						caseJson.getString("tableName"),projectId);
				if(arglist!=null){
					//保存参数
					insertArgumentsIfAny(4,
							param.getString("tableName"),
							projectId,
							conn,
							arglist);
				}
			}
			// Each primary case is refreshed with mode 0 and code 9 before the single commit,
			// which covers all the steps above.
			for(String primary:(List<String>)primarys){
				updateDependsRefresh(param.getString("tableName"),"",primary,0,9,ps, param.getInt("projectId"));
			}
			conn.commit();
		} catch(SQLException e){
			conn.rollback();
			throw e;
		} finally{
			closeResources(rs, ps, conn, session);
		}
	}
	
	/**
	 * 获取案例参数
	 * @param pst
	 * @param caseName
	 * @param caseTable
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	private List findCaseArguments(PreparedStatement pst , String caseName ,
			String caseTable , Integer projectId) throws SQLException{
		// The list is created lazily, so a case with no io rows returns null and updateSetDetail
		// skips inserting arguments for it.
		List list = null;
		pst.setInt(1, projectId);
		pst.setString(2, caseTable);
		ResultSet rs = pst.executeQuery();
		while(rs.next()){
			if(list==null){
				list = new ArrayList();
			}
			// Each parameter name gets the case prefix and a value of "-1", e.g. case "c_1" and
			// row "amount" give the argument "c_1.amount".
			list.add(new Argument(caseName.concat(".").concat(rs.getString(1)),"-1","",""));
		}
		return list;
	}
	
	/**
	 * 获取测试集中测试案例的所有参数
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getSetCaseOptions(JSONObject json) throws SQLException{
		JSONArray jsArr = new JSONArray();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session=null;
		Connection conn=null;
		try{
			Integer projectId = json.getInt("projectId");
            String schemaName = describe(projectId);
            String setIoTable = new StringBuilder(String.valueOf(schemaName)).append(".").append(this.tablePrefix.concat("_set_io")).toString();
			String name = json.getString("tableName");
			int type = json.getInt("type");
			String caseName = json.getString("case_name");
            session = this.openSession();
            conn = session.connection();
			// Lists the set's type 4 rows for one case, leaving out any row whose full name is
			// already used as assign in a row of the requested type. SUBSTRING_INDEX keeps the
			// text after the last dot, so "c_1.amount" is listed as "amount", used both as id and
			// as label.
			ps = conn.prepareStatement(new StringBuilder("select SUBSTRING_INDEX(name,'.',-1),value,description,assign from ").append(setIoTable)
					.append(" where project_Id=").append(projectId).append(" and set_Name = ?")
					.append(" and type = ").append(4)
					.append(" and name  not in (select assign from ").append(setIoTable)
					.append(" where type = ").append(type)
					.append(" and project_Id=").append(projectId)
					.append(" and set_name=?)")
					.append(" and name like ?")
					.append(" order by SUBSTRING_INDEX(name,'.',-1)").toString());
			ps.setString(1, name);
			ps.setString(2, name);
			// The pattern limits the rows to one case's prefix, e.g. case_name "c_1" gives
			// "c_1.%".
			ps.setString(3, caseName + ".%");
			rs = ps.executeQuery();
			while(rs.next()){
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("id", rs.getString(1));
				jsonobj.put("label", rs.getString(1));
				jsArr.add(jsonobj);
			}
		}finally{
			closeResources(rs, ps, conn, session);
		}
		return jsArr;
	}

	/**
	 * 移动测试集到指定分组
	 * @param groupName
	 * @param setName
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public JSONObject moveSetToGroup(String groupName, String setName,
			int projectId) throws SQLException {
		JSONObject json = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
            String schemaName = describe(projectId);
            session = this.openSession();
            conn = session.connection();
			conn.setAutoCommit(false);
			// Matches by name and project only, so every set with this name moves to groupName.
			// The returned object is always empty.
			ps = conn.prepareStatement(new StringBuilder("update ").append(schemaName)
					.append(".allset set group_name = ? where name = ? and project_id = ?").toString());
			ps.setString(1, groupName);
			ps.setString(2, setName);
			ps.setInt(3, projectId);
			ps.execute();
			conn.commit();
		} finally{
			closeResources(null, ps, conn, session);
		}
		return json;
	}

	/**
	 * 创建测试集的副本
	 * @param prefix 新测试集名称的前缀
	 * @param name
	 * @param sourceTable 被复制的测试集表
	 * @param groupName 新测试集的分组
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONObject createSetCopy(String prefix,String name,String sourceTable,String groupName,int projectId) throws SQLException {
		JSONObject json = new JSONObject();
		Session session = null;
		Connection conn = null;
		try{
			// The copy gets a fresh id. Its name is prefix + name + "_" + id, e.g. "copy_",
			// "daily" and 42 give "copy_daily_42", stored under table "Set42". String.valueOf
			// turns a null prefix into the text "null".
			int id = idGenerator.nextId("set_allset",projectId);
            session = this.openSession();
            conn = session.connection();
			conn.setAutoCommit(false);

			String setTable = new StringBuilder("Set").append(id).toString();
			String setName = new StringBuilder(String.valueOf(prefix)).append(name)
					.append("_").append(id).toString();
			// The allset row, the cases and the io are copied in that order on one connection with
			// auto-commit off, so a failure in any step is rolled back in the catch block.
			this.copyAllsetRows(groupName, setName, setTable, sourceTable,conn, projectId);

			this.copySetCases(setTable, sourceTable, conn,projectId);
			
			this.copySetIo(setTable, sourceTable, conn, projectId);
			conn.commit();
			json.put("name", setName);
			json.put("tableName", setTable);
		} catch(SQLException e){
		    conn.rollback();
			throw e;
		} finally {
			closeResources(null,null,conn,session);
		}
		return json;
	}
	
	/**
	 * @param json
	 * @return null
	 * @throws SQLException 
	 */
	public JSONObject getEmptySetInfo(JSONObject json) throws SQLException{
		// Always returns null, whatever json holds.
		return null;
	}
	
	/**
	 * 向allset插入数据
	 * @param groupName
	 * @param name
	 * @param setTable
	 * @param sourceTable
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	private void copyAllsetRows(String groupName,String name,String setTable,String sourceTable
			,Connection conn,int projectId) throws SQLException{
		String schemaName = describe(projectId);
		PreparedStatement ps = null;
		try {
			StringBuffer strSql = new StringBuffer();
			// The new row copies data_name, version and description from the source set's row and
			// replaces group, name and table. If no row has sourceTable as table_name, nothing is
			// inserted.
			strSql.append(new StringBuilder("insert into ").append(schemaName)
					.append(".allset(project_Id,group_name,name,table_name,data_name,version,description)").toString());
			strSql.append(new StringBuilder(" select project_Id,?,?,?,data_name,version,description from ")
					.append(schemaName).append(".allset s").toString());
			strSql.append(" where s.project_Id = ? and s.table_name = ? ");
			logger.info(strSql.toString());
			ps = conn.prepareStatement(strSql.toString());
			ps.setString(1, groupName);
			ps.setString(2, name);
			ps.setString(3, setTable);
			ps.setInt(4,projectId);
			ps.setString(5, sourceTable);
			ps.execute();
		} finally {
			closeResources(null, ps, null, null);
		}
	}
	
	/**
	 * 复制case
	 * @param name
	 * @param parent
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public void copySetCases(String name,String parent
			,Connection conn,int projectId) throws SQLException {
		String schemaName = describe(projectId);
		PreparedStatement ps = null;
		try{
			StringBuffer strSql = new StringBuffer();
			// The inner join with allcase copies only those case rows of the parent set that still
			// have a matching case record. Each copy is given the new set key; flag is not listed,
			// so it takes the column default.
			strSql.append(new StringBuilder("insert into ").append(schemaName)
					.append(".allSet_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,").toString());
			strSql.append(" wl_action,wl_case,version,description,case_state,set_name) ");
			strSql.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ");
			strSql.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,? ");
			strSql.append(new StringBuilder(" from ").append(schemaName).append(".allSet_set a ,")
					.append(schemaName).append(".allcase b  ").toString());
			strSql.append(" where a.table_name = b.table_name and a.project_id=b.project_id and a.project_id = ?");
			strSql.append(" and a.set_Name = ? ");
			logger.info(strSql.toString());
			ps = conn.prepareStatement(strSql.toString());
			
			ps.setString(1, name);
			ps.setInt(2, projectId);
			ps.setString(3, parent);
			ps.execute();
		} catch(SQLException e){
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(null, ps, null, null);
		}
	}
	
	/**
	 * 复制案例IO
	 * @param name
	 * @param parent
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public void copySetIo(String name,String parent
			,Connection conn,int projectId) throws SQLException {
		// Copies the source set's io rows into set "name". The join with allset is qualified with
		// the project schema.
		String schemaName = describe(projectId);
		PreparedStatement ps = null;
		try{
			StringBuffer strSql = new StringBuffer();
			strSql.append(new StringBuilder("insert into ").append(schemaName)
					.append(".allset_set_io ").toString());
			strSql.append(" (project_id,type,name,assign,value,description,state,set_name) ");
			strSql.append(new StringBuilder(" select a.project_id,a.type,a.name,a.assign,a.value,a.description,a.state,? from ").append(schemaName).append(".allset_set_io a,").append(schemaName).append(".allset b ").toString());
			// Only io of a parent key that has an allset row is copied, because a.set_name must
			// match b.table_name.
			strSql.append(" where a.project_id = b.project_id and a.set_name = b.table_name ");
			strSql.append(" and  a.project_id  = ? and a.set_name = ?  ");
			logger.info(strSql.toString());
			ps = conn.prepareStatement(strSql.toString());
			ps.setString(1, name);
			ps.setInt(2, projectId);
			ps.setString(3, parent);
			ps.execute();
		} finally {
			closeResources(null, ps, null, null);
		}
	}
	
	/**
	 * 测试集是否有运行历史
	 * @param name
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean hasPlanCycle(String name,Integer projectId) throws SQLException{
		String schema = this.describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs =null;
		try {
			// True when at least one plan cycle refers to the set table, i.e. the set has been
			// scheduled.
			String strSql =new StringBuilder("select pk_id from ")
				.append(schema).append(".plan_cycle_set where project_Id = ")
				.append("? and set_table_name = ?").toString();
			session  = this.openSession();
			conn = session .connection();
			pst = conn.prepareStatement(strSql);
			pst.setInt(1, projectId);
			pst.setString(2, name);
			rs = pst.executeQuery();
			if(rs.next()){
				return true;
			}
			else{
				return false;
			}
		} catch(SQLException e){
			conn.rollback();
			throw e;
		} finally {
			closeResources(rs, pst, conn, session);
		}
	}
	
	/**
	 * 测试集分组下是否存在运行历史
	 * @param name
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean hasPlanCycleForGroup(String name,Integer projectId) throws SQLException{
		String schema = this.describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs =null;
		try {
			// Collects the set tables of the group; the "table_name is not null" filter leaves out
			// the group row. The result is true if any of these tables appears in plan_cycle_set.
			String strSql =new StringBuilder("select pk_id from ")
				.append(schema).append(".plan_cycle_set pcs inner join (select table_Name from ")
				.append(schema).append(".allset where table_name is not null and project_Id=?")
				.append(" and group_Name =?) aset on pcs.set_table_name = aset.table_Name where project_Id = ?").toString();
			session  = this.openSession();
			conn = session .connection();
			pst = conn.prepareStatement(strSql);
			pst.setInt(1, projectId);
			pst.setString(2, name);
			pst.setInt(3, projectId);
			rs = pst.executeQuery();
			if(rs.next()){
				return true;
			}
			else{
				return false;
			}
		} catch(SQLException e){
			conn.rollback();
			throw e;
		} finally {
			closeResources(rs, pst, conn, session);
		}
	}
	
	/**
	 * 测试集名称是否已被使用
	 * @param group
	 * @param name
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean existsSetName(String group, String name,Integer projectId)throws SQLException{
		String schema;
		schema = this.describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pst=null;
		ResultSet rs = null;
		try{
			StringBuffer strSql=new StringBuffer();
			// Name clashes are checked within one group only, so the same set name in another
			// group returns false.
			strSql.append(new StringBuilder("select name from ").append(schema).append(".allSet where project_id=").toString())
					.append(projectId)
					.append(" and group_Name = ? and name = ?");
			session  = this.openSession();
			conn = session .connection();
			pst = conn.prepareStatement(strSql.toString());
			pst.setString(1, group);
			pst.setString(2, name);
			rs =pst.executeQuery();
			if(rs.next()){
				return true;
			}
			else{
				return false;
			}
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeResources(rs, pst, conn, session);
		}
	}
	
	private void insertSetRows(Vector list,String setName,int projectId,Connection conn) throws SQLException{
		String schema = describe(projectId);
		PreparedStatement ps2 = null;
		
		try{
			Allcase oobj=null;
			int sequence=1;
			// The positional values fill the 14 columns of allset_set. Only project, case name,
			// class, table, position and set key are bound, while the others are fixed, for
			// example version '1' and case_state 0.
			ps2=conn.prepareStatement(new StringBuilder("insert into ").append(schema)
					.append(".allset_set values (?,?,?,0,'','',?,?,'','1','',0,?,0)").toString());
			for(Iterator it=list.iterator();it.hasNext();){
				oobj=(Allcase)it.next();
				// Each Allcase is renamed in place to t_1, t_2 and so on, and its position is the
				// same sequence number, so the caller's objects are changed.
				oobj.setCaseName(new StringBuilder("t_").append(sequence).toString());
				ps2.setInt(1,projectId);
				ps2.setString(2, oobj.getCaseName());
				ps2.setString(3, oobj.getName());			
				ps2.setString(4, oobj.getTableName());				
				ps2.setInt(5, sequence++);
				ps2.setString(6, setName);
				ps2.addBatch();
				//批量插入，每30条执行一次
				if(sequence%30==0){
				    ps2.executeBatch();
				}
			}
			ps2.executeBatch();
		}finally{
			if(ps2!=null){
				ps2.close();
			}
		}
	}
	
	/**
	 * 获取id向量中所有id的关联案例的基本信息
	 * @param list 案例id
	 * @param projectId 项目
	 * @param conn 
	 * @throws SQLException
	 */
	private Vector loadCasesByIds(Vector list,int projectId,Connection conn) throws SQLException{
		String schema = describe(projectId);
		Vector retList = new Vector();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			int i=0;
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuilder("select name,table_Name from ")
					.append(schema).append(".allcase where project_id=? and (").toString());
			// Builds an OR list from the ids: [3, 8] becomes "(pk_Id=3 or pk_Id=8)". The first
			// pass only sets i, so " or " goes before every later id. The ids are Integers, so
			// they are appended as numbers.
			for(Integer id:(Vector<Integer>)list){
				if(i>0){
					sb.append(" or ");
				}else if(i==0)i++;
				sb.append(" pk_Id=").append(id);
			}
			sb.append(")");
			ps = conn.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			// No ORDER BY is given, so the cases come back in the order the database returns them,
			// not in the order of the id list.
			while(rs.next()){
				Allcase aobj = new Allcase();
				aobj.setName(rs.getString(1));
				aobj.setTableName(rs.getString(2));
				retList.add(aobj);
			}
		} finally {
			if(rs!=null){
				rs.close();
			}
			if(ps!=null){
				ps.close();
			}
		}
		return retList;
	}
	
	/**
	 * 向集合添加对应案例的io
	 * @param list 测试案例的属性
	 * @param setName 测试案例名称
	 * @param projectId 
	 * @param conn 
	 * @throws SQLException
	 */
	private void insertSetIoFromCases(Vector list,String setName,int projectId,Connection conn) throws SQLException{
		String schema = describe(projectId);
		PreparedStatement ps2=null;
		try{
			int i=1;
			ps2 = conn.prepareStatement(
					new StringBuilder("insert into ").append(schema)
					.append(".allset_set_io select distinct ?,?,CONCAT_WS('.',?,name),-1,value,description,state,? from ")
					.append(schema).append(".allcase_set_io where project_id=? and set_name=? and type = ?").toString());
			// For each case, its type 0 parameters are copied into the set as type 4 rows named
			// "caseName.param" with assign -1, keyed by the case table in the source.
			for(Allcase a:(Vector<Allcase>)list){
				ps2.setInt(1, projectId);
			    ps2.setInt(2, 4);
				ps2.setString(3, a.getCaseName());
				ps2.setString(4, setName);
				ps2.setInt(5,projectId);
				ps2.setString(6, a.getTableName());
				ps2.setInt(7, 0);
				ps2.addBatch();
				i++;
				// i starts at 1 and is incremented after each add, so the batch is flushed after
				// the 29th case and every 30 after that; the rest is flushed after the loop.
				if(i%30==0){
				    ps2.executeBatch();
				}
			}
			ps2.executeBatch();
		}finally{
			if(ps2!=null){
				ps2.close();
			}
		}
	}
	
	/**
	 * 向plan_cycle_set插入一条数据
	 * @param cycleId
	 * @param projectId
	 * @param createdUser
	 * @param name
	 * @param tableName
	 * @param conn
	 * @throws SQLException
	 */
	private void insertPlanCycle(int cycleId,int projectId,String createdUser,String name,String tableName,Connection conn) throws SQLException{
		String schema = describe(projectId);
		PreparedStatement ps = null;
		try{
			ps = conn.prepareStatement(
					new StringBuilder("insert into  ").append(schema)
					.append(".plan_cycle_set (cycle_id,name,set_table_name,cycle_state,created_user,created_date,project_id) values (?,?,?,?,?,?,?)").toString());
			ps.setInt(1,cycleId);
			ps.setString(2,name);
			ps.setString(3,tableName);
			ps.setInt(4, 0);
			ps.setString(5, createdUser);
			ps.setTimestamp(6, CommonUtils.nowTimestamp());
			ps.setInt(7,projectId);
			ps.execute();
		}finally{
			if(ps!=null){
				ps.close();
			}
		}
	}
	
	/**
	 * 从测试数据管理新建测试案例集
	 * @param groupName
	 * @param name
	 * @param desc
	 * @param createdUser
	 * @param list
	 * @param cycleId
	 * @param projectId
	 * @throws SQLException
	 */
	public void saveSetWithCases(String groupName,String name,String desc,
			String createdUser,Vector list,int cycleId,int projectId) throws SQLException{
		// The id is taken before the session opens, so a failure here needs no rollback.
		int setId = idGenerator.nextId("set_allset",projectId);
		Session session = null;
		String setTable ;
		Connection conn = null;
		try {
			// The schema name returned here is not used; each helper calls describe itself.
			describe(projectId);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			setTable = new StringBuilder("Set").append(setId).toString();
			this.insertSetRecord(groupName, name, setTable, desc, createdUser, projectId, conn);
			// The ids are turned into cases first. insertSetRows then renames them t_1, t_2 and so
			// on within the new set.
			this.insertSetRows(this.loadCasesByIds(list,projectId,conn), setTable,projectId,conn);
			// A cycle row is written only for a positive cycleId; zero or a negative value creates
			// the set without one.
			if(cycleId>0){
				this.insertPlanCycle(cycleId, projectId, createdUser, name, setTable, conn);
			}
			conn.commit();
		} catch(SQLException e){
			// A failed rollback is only printed, so the original exception is still the one
			// rethrown.
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw e;
		} finally {
			closeResources(null,null,conn,session);
		}
	}

	/**
	 * 更新测试案例集中测试案例之间的依赖
	 * @param name
	 * @param dep
	 * @param setName
	 * @param projectId
	 * @throws SQLException 
	 */
	public void updateSetDepends(String name,String dep,String setName,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		try {
			String schema = this.describe(projectId);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// All dependencies of the case in this set are removed first, so the list in dep
			// replaces them rather than adding to them.
			pst = conn.prepareStatement(
					new StringBuilder("delete from  ").append(schema)
					.append(".allset_set_dep where case_name = ? and project_id = ? and set_name = ?").toString());
			pst.setString(1,name);
			pst.setInt(2,projectId);
			pst.setString(3,setName);
			pst.execute();
			// split never returns null, and "" gives a single empty element, so an empty dep is
			// treated as having no dependencies.
			String[] depends = "".equals(dep) ? new String[0] : dep.split(",");
			if(depends!=null && depends.length>0){
				// depends[i] is bound as case_name and name as depend, which deletes any row in
				// which a listed case depends back on this one. For name t_2 and dep "t_1", a row
				// t_1→t_2 is deleted before t_2→t_1 is inserted.
				pst = conn.prepareStatement(
						new StringBuilder("delete from  ").append(schema)
						.append(".allset_set_dep where case_name = ? and depend = ? and project_id = ? and set_name = ?").toString());
				for(int i=0;i<depends.length ; i++){
					pst.setString(1,depends[i]);
					pst.setString(2,name);
					pst.setInt(3,projectId);
					pst.setString(4,setName);
					pst.addBatch();
				}
				pst.executeBatch();
				pst.clearParameters();
				
				pst = conn.prepareStatement(
						new StringBuilder("insert into ").append(schema)
						.append(".allset_set_dep values (?,?,?,0,?)").toString());
				// One row is inserted per listed name, with depend_state 0, so dep "t_1,t_3" gives
				// two rows for the case.
				for(int i=0;i<depends.length ; i++){
					pst.setInt(1, projectId);
					pst.setString(2,name);
					pst.setString(3,depends[i]);
					pst.setString(4,setName);
					pst.addBatch();
				}
				pst.executeBatch();
			}
			conn.commit();
		} catch(SQLException e){
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(null, pst, conn, session);
		}
	}
	
	/**
	 * 获取案例集中所有测试案例和测试案例关联的表
	 * @param name
	 * @return
	 * @throws SQLException 
	 */
	public List getSetCaseNameTables(String name,Integer projectId) throws SQLException {
		List list = null;
		Session session = null;
		Connection conn= null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			String schema = this.describe(projectId);
			session = this.openSession();
			conn = session.connection();
			pst = conn.prepareStatement(new StringBuilder("SELECT case_name,table_name FROM ").append(schema)
					.append(".allset_set where project_Id = ? and set_name = ?").toString());
			pst.setInt(1,projectId);
			pst.setString(2,name);
			rs = pst.executeQuery();
			while(rs.next()){
				if(list==null){
					list = new ArrayList();
				}
				// Each entry is a two-element array: the case name in the set, then the case table
				// it points to. An empty set yields null.
				list.add(new String[]{rs.getString(1),rs.getString(2)});
			}
		} catch(SQLException e){
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, pst, conn, session);
		}
		return list;
	}
	
	/**
	 * 获取用例参数或参数的值
	 * @param caseName
	 * @param type
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public List getCaseNames(String caseName,int type,Integer projectId) throws SQLException {
		List list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try{
			String schema = this.describe(projectId);
			session  = this.openSession();
			conn =session.connection();
			String sql = new StringBuilder("select name from ").append(schema).append(".allcase_set_io where project_id = ? and set_name = ?").toString();
			String endSql = "";
			// Type 3 asks for parameters of types 0 and 1; every other type returns only type 0
			// names. Here set_name holds the case table name.
			if(type == 3){
				endSql = sql.concat(" and (type = 0 or type = 1)");
			}else{
				endSql = sql.concat(" and type = 0");
			}
			pst = conn.prepareStatement(endSql);
			pst.setInt(1,projectId);
			pst.setString(2,caseName);
			rs=pst.executeQuery();
			while(rs.next()){
				if(list == null){
					list = new ArrayList();
				}
				list.add(rs.getString(1));
			}
		} catch(SQLException e){
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, pst, conn, session);
		}
		return list;
	}
	
	/**
	 * @param name 
	 * @param caseName
	 * @param type
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List getAssignNames(String name, String caseName ,int type,Integer projectId) throws SQLException {
		List list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try{
			String schema = this.describe(projectId);
			session  = this.openSession();
			conn = session.connection();
			// The text after the last dot of each matching assign is returned, e.g. "c_1.amount"
			// gives "amount". The caseName argument is matched against set_name, and name is the
			// assign prefix.
			pst = conn.prepareStatement(
					new StringBuilder("select  SUBSTRING_INDEX(assign,'.',-1) from ").append(schema)
					.append(".allset_set_io where type=").append(type)
					.append(" and set_name=?")
					.append(" and project_id=").append(projectId)
					.append(" and assign like ?").toString());
			pst.setString(1, caseName);
			pst.setString(2, name + ".%");
			rs=pst.executeQuery();
			while(rs.next()){
				if(list==null){
					list = new ArrayList();
				}
				list.add(rs.getString(1));
			}
		} catch(SQLException e){
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, pst, conn, session);
		}
		return list;
	}
	
	public void insertAllsetRecord(
	    TestCaseNode node,
        Connection conn,
        String projectId)throws Exception{
	    PreparedStatement ps = null;
        // projectId arrives as a string and is parsed, so a non-numeric value throws
        // NumberFormatException before any SQL runs.
        String schemaName = describe(Integer.parseInt(projectId));
        try{
            String strSql = new StringBuilder("insert into ").append(schemaName)
                    .append(".allset(project_id,group_name,name,table_name,data_name,version,description) values (")
                    .append("?,?,?,?,NULL,?,?)").toString();
            logger.info(strSql);
            ps = conn.prepareStatement(strSql);
            ps.setInt(1, Integer.valueOf(projectId));
            // The node maps onto the row as follows: nodeName to group_name, name to name, key to
            // table_name and owner to version.
            ps.setString(2, node.getNodeName());
            ps.setString(3, node.getName());
            ps.setString(4, node.getKey());
            ps.setString(5, node.getOwner());
            ps.setString(6, node.getDescription());
            ps.execute();
        }finally{
            try{
                if(ps!=null){
                    ps.close();
                }
                // The caller's connection is closed here without a commit, so the caller must not
                // use it afterwards. Errors while closing are only printed.
                if(conn!=null){
                    conn.close();
                }
            }catch(Exception e){
                e.printStackTrace(); 
            }
        }
    }
	

	/**
	 * 插入一个TestCaseNode对象
	 * @param parent
	 * @param node
	 * @param conn
	 * @param projectId
	 * @throws Exception 
	 */
	public void insertSetCaseNode(
	    TestCaseNode parent,
		TestCaseNode node,
		Connection conn,
		String projectId) throws Exception{
		
		String schemaName = describe(Integer.parseInt(projectId));
		// setName is the schema-qualified parent table, e.g. "p1.allset_set", while depTable stays
		// unqualified, e.g. "allset_set_dep".
		String setName = new StringBuilder(String.valueOf(schemaName))
				.append(".").append(parent.getSetName()).toString();
		String depTable = new StringBuilder(String.valueOf(parent.getSetName()))
				.append("_dep").toString();
		
		PreparedStatement ps = null;
		Statement statement = null;
		// A type 0 node is sourced from allcase_set and a type 1 node from allset_set; any other
		// type keeps its current set name. refreshSetDepends later appends "_io" to this value to
		// find the source io table.
		switch(node.getType()){
		case 0:
			node.setSetName("allcase_set");break;
		case 1:
			node.setSetName("allset_set");break;
		}
		
		int action=0;
		PreparedStatement ps1 = null;
		
		// The node's position is the highest wl_action under the parent key, plus one (1 when none
		// exist). This query runs before the try block, so its failure bypasses the rollback
		// below.
		StringBuffer strSql = new StringBuffer("select max(wl_action) ");
		strSql.append(" FROM ").append(setName).append(" where project_id= ? and set_name = ? ");
		ps1=conn.prepareStatement(strSql.toString());
		logger.info(strSql.toString());
		ps1.setInt(1,Integer.valueOf(projectId));
		ps1.setString(2,parent.getKey());
		ResultSet rs1 = ps1.executeQuery();
		while(rs1.next()){
			action=rs1.getInt(1);
		}
		action+=1;
		
		try{
			String strSql2 = new StringBuilder("insert into ").append(setName)
					.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			// Positional 14-column insert. The node value goes into the table_name column, the
			// parent key into set_name and the parent flag into flag.
			ps = conn.prepareStatement(strSql2);
			ps.setInt(1,Integer.valueOf(projectId));
			ps.setString(2, node.getName());
			ps.setString(3, node.getClazz());
			ps.setInt(4,node.getType());
			ps.setString(5, node.getRole());
			ps.setString(6, node.getDataName());
			ps.setString(7,node.getValue());
			ps.setInt(8,action);
			ps.setString(9, node.getTagText());
			ps.setString(10, node.getOwner());
			ps.setString(11,node.getDescription());
			ps.setInt(12,node.getState());
			ps.setString(13, parent.getKey());
			ps.setInt(14, parent.getFlag());
			logger.info(strSql2);
			ps.execute();
			
			statement = conn.createStatement();
			List items = node.getItems();
			
			// The node's old dependency rows under the parent key are removed first; then each
			// item's name is inserted as a depend with state 0.
			String strSql1 = new StringBuilder("delete from ").append(depTable)
					.append(" where project_id=").append(Integer.valueOf(projectId))
					.append(" and set_name=?")
					.append(" and case_name = ?").toString();
			logger.info(strSql1);
			executePrepared(conn, strSql1, parent.getKey(), node.getName());
			
			for(Iterator it = items.iterator();it.hasNext();){
				String strSql3 = new StringBuilder("insert into ").append(depTable)
						.append(" values(").append(Integer.valueOf(projectId)).append(",?,?,0,?)").toString();
				logger.info(strSql3);
				executePrepared(conn, strSql3, node.getName(),
						((TestNode)it.next()).getName(), parent.getKey());
			}
			// setName is schema-qualified at this point, so the bare parent table name is
			// compared instead.
			if("allset_set".equals(parent.getSetName())){
				// An allset_set parent gets a code 9 refresh entry and an inherited
				// dependency-mode update, and a plan_set parent gets code 1. Any other parent gets
				// neither.
				insertDependRefreshWithId(parent.getKey(),node.getValue(),node.getName(), 9,conn,projectId);
				this.updateDependMode("", parent.getKey(),"", 3, 1, statement , projectId);
			}
		    else if("plan_set".equals(parent.getSetName())){
				insertDependRefreshWithId(parent.getKey(),node.getValue(),node.getName(), 1,conn,projectId);
			}
			// The node's io is rebuilt in the parent, together with its clazz or name column, on
			// the same connection.
			refreshSetDepends(conn,parent,node,projectId);
		}catch(Exception e){
			logger.error(e.getMessage());
			try {
				// On any error a rollback is attempted and the original exception is rethrown.
				// Neither commit nor close happens here, because the connection stays with the
				// caller.
				conn.rollback();
			} catch (Exception e1) {
			}
			throw e;
		}finally{
			try{
				if(rs1!=null){
					rs1.close();
				}
			}catch(Exception e){
				
			}
			try{
				statement.close();
			}catch(Exception e){}
			try{
				ps.close();
			}catch(Exception e){}
		}
		
	}
	
	
	/**
	 * 删除集合中用例的io
	 * @param conn
	 * @param parent
	 * @param name
	 * @param projectId
	 * @return
	 */
	protected boolean deleteSetIoByName(Connection conn,TestCaseNode parent,
			String name, String projectId){
		PreparedStatement ps = null;

		// The io table is the parent set name plus "_io", unqualified, e.g. "allset_set_io".
		String setIoStr = new StringBuilder(String.valueOf(parent.getSetName())).append("_io").toString();
		try{
			String strSql = new StringBuilder("delete from ").append(setIoStr)
				.append(" where project_Id = ").append(Integer.valueOf(projectId))
				.append(" and set_Name = ? and type =")
				.append(4).append(" and name like ?").toString();
			logger.info(strSql);
			ps = conn.prepareStatement(strSql);
			ps.setString(1, parent.getKey());
			ps.setString(2, name + ".%");
			// For a DELETE, execute returns false, and errors are caught and also return false, so
			// the result does not tell success from failure.
			return ps.execute();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				ps.close();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * 在插入测试案例或测试集节点后刷新测试集或测试案例的io
	 * @param conn
	 * @param parent
	 * @param node
	 * @param projectId
	 * @throws Exception
	 */
	protected void refreshSetDepends(Connection conn,TestCaseNode parent,TestCaseNode node,String projectId) throws Exception{
		PreparedStatement pst = null;
		String setIoStr = new StringBuilder(String.valueOf(parent.getSetName()))
				.append("_io").toString();
		// The source io table is the node's set name plus "_io" (allcase_set_io for a case node,
		// allset_set_io for a set node). When the node has no set name, the parent's own io table
		// is used.
		String sourceSetIo = node.getSetName();
		
		if(sourceSetIo!=null && !sourceSetIo.equals("")){
			sourceSetIo = new StringBuilder(sourceSetIo).append("_io").toString();
		}else{
			sourceSetIo= setIoStr;
		}
		String strSql3 = "";
		// The bind order is fixed by the SQL below. Node t_3 with value "T9" copies the type 0
		// rows of source set "T9" into the parent key as type 4 rows named "t_3.x" with assign -1.
		Object[] args = new Object[]{projectId, node.getName(), parent.getKey(), node.getValue()};
		
		try{
			// The node's earlier rows are deleted first, so inserting the same node again does not
			// duplicate its io.
			this.deleteSetIoByName(conn,parent,node.getName(),projectId);
			if(setIoStr.equals("plan_set_io")){
				strSql3=new StringBuilder("insert into ").append(setIoStr)
				.append(" select distinct ?")
				.append(",").append(4).append(",CONCAT_WS('.',?")
				.append(",name),-1,value,description,state,?")
				.append(" from ").append(sourceSetIo)
				.append(" where project_id=").append(Integer.valueOf(projectId))
				.append(" and set_name=?")
				.append(" and type = ").append(0).toString();
			}else{
				strSql3=new StringBuilder("insert into ").append(setIoStr)
				.append(" select distinct ?")
				.append(",").append(4).append(",CONCAT_WS('.',?")
				.append(",name),-1,value,description,state,?")
				.append(" from ").append(sourceSetIo)
				.append(" where project_id=").append(Integer.valueOf(projectId))
				.append(" and set_name=?")
				.append(" and type = ").append(0).toString();
			}
			
			logger.info(strSql3);
			pst = conn.prepareStatement(strSql3);
			bindParameters(pst, args);
			pst.execute();
			// For an allset_set parent, case_clazz is refreshed from allcase. For a plan_set
			// parent, case_name is refreshed from allset. Any other parent has nothing more to
			// refresh.
			if("allset_set".equals(parent.getSetName())){
				strSql3 = new StringBuilder("update ")
				.append(parent.getSetName())
				.append(" set case_clazz = (select name from allcase where table_Name = ?")
				.append(" and project_Id=").append(Integer.valueOf(projectId))
				.append(") where table_Name = ?")
				.append(" and set_Name=?")
				.append(" and project_Id= ?").toString();
				// The node value appears twice, once to look up the case's class name in allcase
				// and once to select the set rows pointing at that case table.
				args = new Object[]{node.getValue(), node.getValue(), parent.getKey(), projectId};
					
			}else if("plan_set".equals(parent.getSetName())){
				strSql3 = new StringBuilder("update ")
				.append(parent.getSetName())
				.append(" set case_name = (select name from allset where table_Name = ?")
				.append(" and project_Id=").append(Integer.valueOf(projectId))
				.append(") where table_Name = ?")
				.append(" and set_Name=?")
				.append(" and project_Id= ?").toString();
				args = new Object[]{node.getValue(), node.getValue(), parent.getKey(), projectId};
			}else{
				// The early return still closes the first statement, through the finally block.
				return;
			}
			logger.info(strSql3);
			pst = conn.prepareStatement(strSql3);
			bindParameters(pst, args);
			pst.execute();
		}finally{
			try{
				pst.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 刷新io后关闭连接
	 * @param parent
	 * @param node
	 * @param conn
	 * @param projectId
	 * @throws Exception
	 */
	public void refreshSetDependsAndClose(TestCaseNode parent,TestCaseNode node,Connection conn,String projectId) throws Exception{
		try{
			// The connection is closed whether or not the refresh succeeds. No commit is made
			// here, and errors while closing are ignored.
			this.refreshSetDepends(conn, parent, node, projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				
			}
		}
	}

}
