/*
 * Reads and writes custom field definitions, their links to projects, and per-bug custom values in
 * the schema returned by describe(projectId), and builds JSON data for bug filters and bug-count
 * reports. Definitions live in custom_field_table. custom_field_project_table links a field to a
 * project and gives it a column number from 1 to 50. custom_field_value_table holds one valueN
 * column per number, so many methods turn a column number into the column name "value" + N.
 * Methods that reach the database without being handed a Connection open a Hibernate session, take
 * its JDBC connection, and pass their resources to closeResources when done. Helpers that take a
 * Connection run on the caller's connection, so their writes belong to the caller's commit.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ixvavex.testcenter.FormBean.Fields;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.api.AttributeDao;

public class CustomFieldDaoImpl extends UserScopedDao implements AttributeDao {
	
	/**
	 * Shared log4j logger; each catch block in this class logs only the exception message and then
	 * rethrows the same exception.
	 */
	Logger logger = Logger.getLogger(CustomFieldDaoImpl.class);
	/**
	 * 检索自定义字段数据
	 */
	public List listAttributes(Integer projectId) throws SQLException {
		// Loads every row of custom_field_table in the schema, with no project filter, copying
		// each column into a new Fields bean; an empty table gives an empty list. Unlike
		// listAttributeIds, column_seq is not selected, so it is not set here.
		List<Fields> list = new ArrayList<Fields>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Fields fields = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuilder sql = new StringBuilder();
			sql.append("select id,name,type,possible_values,default_value,valid_regexp,access_level_r,access_level_rw,");
			sql.append("length_min,length_max,advanced,require_report,require_update,display_report,display_update,");
			sql.append("require_resolved,display_resolved,display_closed,require_closed");
			// The schema prefix is concatenated into the text because a prepared statement can
			// bind only values, not identifiers.
			sql.append(" from ").append(this.describe(projectId)).append(".custom_field_table");
			pstmt = conn.prepareStatement(sql.toString());
			rs = pstmt.executeQuery();
			fields = null;
			while (rs.next()){
				fields = new Fields();
				fields.setId(rs.getInt("id"));
				fields.setName(rs.getString("name"));
				fields.setType(rs.getString("type"));
				fields.setPossible_values(rs.getString("possible_values"));
				fields.setDefault_value(rs.getString("default_value"));
				fields.setValidator_regexp(rs.getString("valid_regexp"));
				fields.setAccess_level_r(rs.getInt("access_level_r"));
				fields.setAccess_level_rw(rs.getInt("access_level_rw"));
				fields.setLength_min(rs.getInt("length_min"));
				fields.setLength_max(rs.getInt("length_max"));
				fields.setAdvanced(rs.getInt("advanced"));
				fields.setRequire_report(rs.getInt("require_report"));
				fields.setRequire_update(rs.getInt("require_update"));
				fields.setRequire_closed(rs.getInt("require_closed"));
				fields.setRequire_resolved(rs.getInt("require_resolved"));
				fields.setDisplay_report(rs.getInt("display_report"));
				fields.setDisplay_update(rs.getInt("display_update"));
				fields.setDisplay_closed(rs.getInt("display_closed"));
				fields.setDisplay_resolved(rs.getInt("display_resolved"));
				list.add(fields);
			}
			return list;
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			// Runs whether the query returned or threw, so the session and connection are handed
			// back either way.
			this.closeResources(rs, pstmt, conn,session);
		}
	}
	
	public List listAttributeIds(int projectId) throws SQLException {
		// Same mapping as listAttributes, but limited to fields linked to projectId through the
		// link table. Each bean also gets its column_seq, the N of the valueN column that holds
		// the field's per-bug values. A field with two link rows for the project would appear
		// twice.
		List<Fields> list = new ArrayList<Fields>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Fields fields = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuilder sql = new StringBuilder();
			sql.append("select id,name,type,possible_values,default_value,valid_regexp,access_level_r,access_level_rw,");
			sql.append("length_min,length_max,advanced,require_report,require_update,display_report,display_update,");
			sql.append("require_resolved,display_resolved,display_closed,require_closed,column_seq");
			sql.append(" from ").append(this.describe(projectId)).append(".custom_field_table cf inner join ").append(this.describe(projectId)).append(".custom_field_project_table fp");
			sql.append(" on cf.id = field_id").append(" where project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			// projectId both picks the schema above and fills this bound project filter.
			pstmt.setInt(1, projectId);
			rs = pstmt.executeQuery();
			fields = null;
			while (rs.next()){
				fields = new Fields();
				fields.setId(rs.getInt("id"));
				fields.setName(rs.getString("name"));
				fields.setType(rs.getString("type"));
				fields.setPossible_values(rs.getString("possible_values"));
				fields.setDefault_value(rs.getString("default_value"));
				fields.setValidator_regexp(rs.getString("valid_regexp"));
				fields.setAccess_level_r(rs.getInt("access_level_r"));
				fields.setAccess_level_rw(rs.getInt("access_level_rw"));
				fields.setLength_min(rs.getInt("length_min"));
				fields.setLength_max(rs.getInt("length_max"));
				fields.setAdvanced(rs.getInt("advanced"));
				fields.setRequire_report(rs.getInt("require_report"));
				fields.setRequire_update(rs.getInt("require_update"));
				fields.setRequire_closed(rs.getInt("require_closed"));
				fields.setRequire_resolved(rs.getInt("require_resolved"));
				fields.setDisplay_report(rs.getInt("display_report"));
				fields.setDisplay_update(rs.getInt("display_update"));
				fields.setDisplay_closed(rs.getInt("display_closed"));
				fields.setDisplay_resolved(rs.getInt("display_resolved"));
				fields.setColumn_seq(rs.getInt("column_seq"));
				list.add(fields);
			}
			return list;
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, conn,session);
		}
	}
	/**
	 * 添加自定义字段数据
	 */
	public int saveFormFields(Fields fields,Integer projectId) throws SQLException{
		// Inserts the definition, reads back its generated key, then links it to projectId at the
		// first free column found by nextColumnSeq, committing both inserts together. id stays -1
		// if the driver returns no key. If all 50 columns are taken, nextColumnSeq throws, and the
		// catch calls rollback and rethrows.
		int id = -1;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		StringBuilder sql = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			sql = new StringBuilder();
			sql.append("insert into ").append(this.describe(projectId)).append(".custom_field_table (name,type,possible_values,")
			   .append("default_value,valid_regexp,access_level_r,access_level_rw,length_min,").append("length_max,advanced,require_report,require_update,display_report,").append("display_update,require_resolved,display_resolved,display_closed,")
			   .append("require_closed) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			int n = 1;
			// RETURN_GENERATED_KEYS makes the driver expose the new row's key to getGeneratedKeys
			// below.
			pstmt = conn.prepareStatement(sql.toString(), java.sql.Statement.RETURN_GENERATED_KEYS);
			// Values are bound in the same order as the column list of the insert; n tracks the
			// placeholder position, so a new column needs a setter call at the matching place.
			pstmt.setString(n++, fields.getName());
			pstmt.setString(n++, fields.getType());
			pstmt.setString(n++, fields.getPossible_values());
			pstmt.setString(n++, fields.getDefault_value());
			pstmt.setString(n++, fields.getValidator_regexp());
			pstmt.setInt(n++, fields.getAccess_level_r());
			pstmt.setInt(n++, fields.getAccess_level_rw());
			pstmt.setInt(n++, fields.getLength_min());
			pstmt.setInt(n++, fields.getLength_max());
			pstmt.setInt(n++, fields.getAdvanced());
			pstmt.setInt(n++, fields.getRequire_report());
			pstmt.setInt(n++, fields.getRequire_update());
			pstmt.setInt(n++, fields.getDisplay_report());
			pstmt.setInt(n++, fields.getDisplay_update());
			pstmt.setInt(n++, fields.getRequire_resolved());
			pstmt.setInt(n++, fields.getDisplay_resolved());
			pstmt.setInt(n++, fields.getDisplay_closed());
			pstmt.setInt(n++, fields.getRequire_closed());
			pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys(); 
			if (rs.next()){
				id = rs.getInt(1);
			}
			// Closed here because rs and pstmt are reused for the link insert, and only the last
			// objects they hold reach closeResources.
			rs.close();
			pstmt.close();
			n = 1;
			// Called before the link row is written, so only existing links count. Example: a
			// project using columns 1, 2 and 4 gives the new field column 3.
			int column_seq = nextColumnSeq(conn, projectId);
			pstmt = conn.prepareStatement("insert into "+this.describe(projectId)+".custom_field_project_table(field_id,project_id,sequence,column_seq) values (?,?,?,?)");
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
			// sequence is always written as 0 here, as it is in importFromJson and clearValues.
			pstmt.setInt(3, 0);
			pstmt.setInt(4, column_seq);
			pstmt.executeUpdate();
			pstmt.close();
			// One commit covers both the definition insert and the link insert.
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, conn,session);
		}
		return id;
	}
	/**
	 * Replaces every custom field in the schema with a copy of the definitions in the schema named
	 * testcenter_ followed by tageterProjectId. It then links each field now present to
	 * currentProjectId, with column numbers 1, 2, 3 and so on in the order the id query returns
	 * them. Both project numbers are read from json before the session is opened. Auto-commit is
	 * turned off so the delete, the copy and the link inserts commit or roll back as one unit.
	 */
	public void importFromJson(JSONObject json,Integer projectId) throws SQLException{
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		StringBuilder sql = null;
		Session session = null;
		int currentProjectId = json.getInt("currentProjectId");
		int tageterProjectId = json.getInt("tageterProjectId");
		List<Integer> fieldIds = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Emptying values, links and definitions first means the id query below sees only the
			// copied rows.
			deleteAllFieldData(conn,projectId);
			sql = new StringBuilder();
			sql.append("name,type,possible_values,default_value,valid_regexp,access_level_r,access_level_rw,length_min,length_max,");
			sql.append("advanced,require_report,require_update,display_report,display_update,require_resolved,display_resolved,display_closed,require_closed");
			// INSERT ... SELECT copies every definition column except id, so the copies get new
			// ids. The source schema name is built from tageterProjectId directly, not through
			// describe.
			pstmt = conn.prepareStatement("insert into "+this.describe(projectId)+
											".custom_field_table ("+sql.toString()+
											") select "+sql.toString()+" from testcenter_"+tageterProjectId+
											".custom_field_table ");
			pstmt.executeUpdate();
			
			pstmt.close();
			// Because the table was emptied above, every id read here belongs to a freshly copied
			// field.
			pstmt = conn.prepareStatement("select id from "+this.describe(projectId)+".custom_field_table");
			rs = pstmt.executeQuery();
			fieldIds = new ArrayList<Integer>();
			while(rs.next()){
				fieldIds.add(rs.getInt(1));
			}
			pstmt.close();
			pstmt = conn.prepareStatement("insert into "+this.describe(projectId)+".custom_field_project_table(field_id,project_id,sequence,column_seq) values (?,?,?,?)");
			// i+1 numbers the columns from 1. With three copied fields, they get value1, value2
			// and value3.
			for(int i=0,num=fieldIds.size();i<num;i++){ 
				pstmt.setInt(1, fieldIds.get(i));
				pstmt.setInt(2, currentProjectId);
				pstmt.setInt(3, 0);
				pstmt.setInt(4, i+1);
				pstmt.addBatch();
			}
			// All link inserts run as one batch inside the transaction opened above.
			pstmt.executeBatch();
			pstmt.close();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, conn,session);
		}
		
	}
	/**
	 * 删除自定义字段表所有数据
	 */
	public void deleteAllFieldData(Connection conn,Integer projectId) throws SQLException{
		// Deletes the whole schema's per-bug values, then links, then definitions, so rows that
		// refer to a field go before the field itself. Uses the caller's connection and does not
		// commit; importFromJson runs it inside its own transaction.
		PreparedStatement pstmt = null;
		pstmt = conn.prepareStatement("delete from "+this.describe(projectId)+".custom_field_value_table");
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = conn.prepareStatement("delete from "+this.describe(projectId)+".custom_field_project_table");
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = conn.prepareStatement("delete from "+this.describe(projectId)+".custom_field_table");
		pstmt.executeUpdate();
		pstmt.close();
		
	}
	/**
	 * 修改自定义字段数据
	 */
	public void updateFormFields(Fields fields,Integer projectId) throws SQLException{
		// Overwrites every editable column of the row whose id is fields.getId(). An id with no
		// matching row updates nothing and still reaches the commit. Parameters follow the SET
		// list, and the id is bound last.
		PreparedStatement pstmt = null;
		Connection conn = null;
		StringBuilder sql = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			sql = new StringBuilder();
			sql.append("update ").append(this.describe(projectId)).append(".custom_field_table set name = ?,type = ?,possible_values = ?,")
			   .append("default_value = ?,valid_regexp = ?,access_level_r = ?,access_level_rw = ?,length_min = ?,").append("length_max = ?,advanced = ?,require_report = ?,require_update = ?,display_report = ?,")
			   .append("display_update = ?,require_resolved = ?,display_resolved = ?,display_closed = ?,")
			   .append("require_closed = ? where id = ?");
			int n = 1;
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(n++, fields.getName());
			pstmt.setString(n++, fields.getType());
			pstmt.setString(n++, fields.getPossible_values());
			pstmt.setString(n++, fields.getDefault_value());
			pstmt.setString(n++, fields.getValidator_regexp());
			pstmt.setInt(n++, fields.getAccess_level_r());
			pstmt.setInt(n++, fields.getAccess_level_rw());
			pstmt.setInt(n++, fields.getLength_min());
			pstmt.setInt(n++, fields.getLength_max());
			pstmt.setInt(n++, fields.getAdvanced());
			pstmt.setInt(n++, fields.getRequire_report());
			pstmt.setInt(n++, fields.getRequire_update());
			pstmt.setInt(n++, fields.getDisplay_report());
			pstmt.setInt(n++, fields.getDisplay_update());
			pstmt.setInt(n++, fields.getRequire_resolved());
			pstmt.setInt(n++, fields.getDisplay_resolved());
			pstmt.setInt(n++, fields.getDisplay_closed());
			pstmt.setInt(n++, fields.getRequire_closed());
			pstmt.setInt(n++, fields.getId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			// No result set was opened, so null is passed in its place.
			this.closeResources(null, pstmt, conn,session);
		}
	}
	/**
	 * key must be a JSONObject whose "ids" array holds custom field ids. Value columns are blanked
	 * first, because clearLinkedValues finds each field's column through the link rows. The link
	 * rows are removed next. Finally one batched delete per id removes the definitions, and a
	 * single commit covers all of it.
	 */
	public void deleteByKey(Object key,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			JSONObject json = (JSONObject)key;
			JSONArray array = json.getJSONArray("ids");
			//清理自定义字段旧的数据
			clearLinkedValues(conn,array,projectId);
			//清理项目管理字段数据
			deleteFieldProjectLinks(conn,array,projectId);
			pstmt = conn.prepareStatement("delete from "+this.describe(projectId)+".custom_field_table where id = ?");
			for (int i = 0; i < array.size(); i++) {
				pstmt.setInt(1, array.getInt(i));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(null, pstmt, conn,session);
		}
	}
	/**
	 * Scans every link row and keeps those whose field_id is in array, grouping their column
	 * numbers by project. Example: field 9 linked to project 2 at column 5 and to project 3 at
	 * column 12 gives {2:[5], 3:[12]}. That produces "set value5 = '' where project_id = 2" and
	 * "set value12 = '' where project_id = 3". Values become the empty string, not null.
	 */
	private void clearLinkedValues(Connection conn,JSONArray array,Integer projectId) throws SQLException{
		PreparedStatement pstmt = conn.prepareStatement("select field_id,project_id,column_seq from "+this.describe(projectId)+".custom_field_project_table");
		ResultSet rs = pstmt.executeQuery();
		Map<Integer,List> byProject = new HashMap<Integer,List>();
		while(rs.next()){
			for(int i=0,num=array.size();i<num;i++){
				if(array.getInt(i)==rs.getInt("field_id")){
					if(byProject.get(rs.getInt("project_id"))==null){
						byProject.put(rs.getInt("project_id"), new ArrayList());
					}
					byProject.get(rs.getInt("project_id")).add(rs.getInt("column_seq"));
					// break stops at the first matching id, so a repeated id in array adds a link
					// row's column only once.
					break;
				}
			}
		}
		rs.close();
		pstmt.close();
		for(Map.Entry<Integer,List> e : byProject.entrySet()){
			// One UPDATE per project, with that project's columns joined by commas.
			String sql = "update "+this.describe(projectId)+".custom_field_value_table set ";
			for(int i=0;i<e.getValue().size();i++){
				sql+= (i==0?"":" ,")+" value"+e.getValue().get(i)+" = ''";
			}
			pstmt = conn.prepareStatement(sql+" where project_id = ?");
			pstmt.setInt(1, e.getKey());
			pstmt.executeUpdate();
			pstmt.close();
		}
	}
	/**
	 * Deletes the link rows of every id in array across all projects in a single statement. Ids
	 * are read as ints and written into the text; for example, [4,7] gives "where field_id = 4 or
	 * field_id = 7". Committing is left to the caller.
	 */
	public void deleteFieldProjectLinks(Connection conn,JSONArray array,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		String sql = "delete from "+this.describe(projectId)+".custom_field_project_table where ";
		for (int i = 0; i < array.size(); i++) {
			if(i==0){
				sql+= " field_id = "+array.getInt(i);
			}else{
				sql+= " or ";
				sql+= " field_id = "+array.getInt(i);
			}
		}
		pstmt = conn.prepareStatement(sql);
		pstmt.executeUpdate();
		pstmt.close();
	}
	/**
	 * Blanks the given valueN columns in every row of custom_field_value_table, with no project or
	 * bug filter. idList holds column numbers; for example, [3,8] gives "set value3 = '' ,value8 =
	 * ''". Uses the caller's connection.
	 */
	public void clearFieldValues(Connection conn,List idList,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		String sql = "update "+this.describe(projectId)+".custom_field_value_table set ";
		for (int i = 0; i < idList.size(); i++) {
			if(i==0){
				sql+= " value"+idList.get(i) + " = ''";
			}else{
				sql+= " ,value"+idList.get(i) + " = ''";
			}
		}
		pstmt = conn.prepareStatement(sql);
		pstmt.executeUpdate();
		pstmt.close();
	}
	/**
	 * 加载删除项目自定义字段所在的列号
	 */
	public List listColumnSeqs(Connection conn,JSONArray array,Integer projectId) throws SQLException{
		// Returns the column number of every link row, in any project, whose field_id is in array;
		// break adds each row once even if its id repeats in array. Reads only and changes
		// nothing.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List columnSeqs = new ArrayList();
		pstmt = conn.prepareStatement("select field_id,project_id,column_seq from "+this.describe(projectId)+".custom_field_project_table");
		rs = pstmt.executeQuery();
		while(rs.next()){
			for(int i=0,num=array.size();i<num;i++){
				if(array.getInt(i)==rs.getInt("field_id")){
					columnSeqs.add(rs.getInt("column_seq"));
					break;
				}
			}
		}
		rs.close();
		pstmt.close();
		return columnSeqs;
	}
	
	/**
	 * Collects the columns of all links of projectId, plus the columns of the listed fields' links
	 * in any project, then sets those valueN columns to SQL NULL in projectId's rows. Example:
	 * project 2 uses columns 1 and 4, and field 9 sits at column 7 in project 3, so value1, value4
	 * and value7 become null for project 2. Field ids are written into the SQL through their
	 * string form.
	 */
	public void clearProjectColumnValues(int projectId,JSONArray array,Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer("select column_seq from "+this.describe(projectId)+".custom_field_project_table where project_id = ?");
		for (Object fieldId : array) {
			sql.append(" or field_id = "+fieldId);	
		}
		pstmt = conn.prepareStatement(sql.toString());
		pstmt.setInt(1, projectId);
		rs = pstmt.executeQuery();
		List<Integer> idList  = new ArrayList<Integer>();
		while(rs.next()){
			idList.add(rs.getInt("column_seq"));
		}
		rs.close();
		pstmt.close();
		sql = new StringBuffer("update "+this.describe(projectId)+".custom_field_value_table set");
		int n = 0;
		for(Integer columnSeq : idList){
			// n++ > 0 puts a comma before each column except the first.
			if(n++>0){
				sql.append(",");
			}
			sql.append(" value"+columnSeq+" = null");
		}
		sql.append(" where project_id = ?");
		pstmt = conn.prepareStatement(sql.toString());
		pstmt.setInt(1,projectId);
		pstmt.executeUpdate();
		pstmt.close();
	}
	public boolean validateValue(String value, String patter) {
		return false;
	}
	
	/**
	 * 查询自定义字段是否在当前项目分配
	 */
	public boolean isValid(Object key, Integer projectId) throws SQLException{
		// Reports whether at least one id in key's "ids" array has a link row in any project. An
		// empty array returns false before any SQL is built. One placeholder is emitted per id;
		// for example, three ids give "where field_id = ? or field_id = ? or field_id = ?".
		boolean bln = false;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		StringBuilder sql = null;
		try {
			session = openSession();
			conn = session.connection();
			JSONObject json = (JSONObject)key;
			JSONArray array = json.getJSONArray("ids");
			if (array.size()==0) {
				return false;
			}
			sql = new StringBuilder();
			sql.append("select project_id from ").append(this.describe(projectId)).append(".custom_field_project_table");
			sql.append(" where field_id = ?");
			
			for ( int i=1;i<array.size();i++) {
				sql.append(" or field_id = ?");
			}
			pstmt = conn.prepareStatement(sql.toString());
			
			for ( int i=0;i<array.size();i++) {
				pstmt.setInt(i+1, array.getInt(i));
			}
			rs = pstmt.executeQuery();

			// Only whether a first row exists matters; bln stays false when nothing matches.
			if(rs.next()){
				return true;
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, conn,session);
		}
		return bln;
	}
	/**
	 * 项目列表
	 */
	public List listAll() throws SQLException{
		// Lists every row of project_table, with no schema prefix, as maps keyed by column name.
		// Each value is read with getString, so id and the numeric flags come back as strings.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		List list = new ArrayList();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement("select id, name, status, enabled, view_state, access_min, description, createDate from project_table");
			rs = pstmt.executeQuery();
			Map map = null;
			while(rs.next()){
				map = new HashMap();
				map.put("id",rs.getString("id"));
				map.put("name",rs.getString("name"));
				map.put("status",rs.getString("status"));
				map.put("enabled",rs.getString("enabled"));
				map.put("view_state",rs.getString("view_state"));
				map.put("access_min",rs.getString("access_min"));
				map.put("description",rs.getString("description"));
				map.put("createDate",rs.getString("createDate"));
				list.add(map);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, conn,session);
		}
		return list;
	}
	
	/**
	 * 移除已配置到项目的字段项
	 */
	public void removeExistingLinks(Connection conn,JSONArray array,Integer projectId) throws SQLException{
		// Walks every link row and removes from array each {fieldId, proId} entry that already has
		// a link, so the caller inserts only new pairs. The array is changed in place: after
		// remove(i), i-- makes the loop look next at the element that moved into slot i. Only the
		// statement and result set are passed for closing, since the connection belongs to the
		// caller.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("select field_id,project_id,sequence from "+this.describe(projectId)+".custom_field_project_table");
			rs = pstmt.executeQuery();
			while(rs.next()){
				for(int i=0;i<array.size();i++){
					JSONObject json = array.getJSONObject(i);
					if(json.getInt("fieldId") == rs.getInt("field_id") && json.getInt("proId")== rs.getInt("project_id")){
						array.remove(i);
						i--;
						continue;
					}
				}
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, null,null);
		}
	}
	/**
	 * 获取项目自定义字段模块列号 
	 * @return 列号
	 */
	public synchronized Integer nextColumnSeq(Connection conn,Integer projectId) throws SQLException{
		// Finds the lowest column number from 1 to 50 that no link of projectId uses. Example:
		// used columns 1, 2 and 4 leave [3, 5, ..., 50], so 3 is returned; if all 50 are used, it
		// throws SQLException. synchronized serializes calls on this DAO instance. The number is
		// only read here; the caller writes the link row afterwards.
		Integer column_seq = 1;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("select column_seq from "+this.describe(projectId)+".custom_field_project_table where project_id = ? order by project_id");
			pstmt.setInt(1, projectId);
			rs = pstmt.executeQuery();
			List list = new ArrayList();
			for (int i = 1; i <=50; i++) {
				list.add(i);
			}
			while(rs.next()){
				int column_seq_rs = rs.getInt(1);
				// Passing an Integer object removes by value; remove(int) would remove by index
				// instead.
				if(list.contains(column_seq_rs))
					list.remove(new Integer(column_seq_rs));
			}
			if(list.size()>0){
				column_seq = (Integer)list.get(0);
			}else{
				throw new SQLException("no free custom field column");
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, null,null);
		}
		return column_seq;
	}
	/**
	 * 获取每个项目可用的列号 
	 * @return 列号
	 */
	public HashMap mapColumnSeqsByProject(Connection conn,JSONArray jsonArray,Integer projectId) throws SQLException{
		// Builds a map from project_id to that project's free column numbers. The first row seen
		// for a project seeds its list from allColumnSeqs, and each row removes its own column.
		// Example: project 5 using columns 2 and 3 maps to [1, 4, 5, ..., 50]. Projects with no
		// links are absent from the map.
		HashMap map = new HashMap();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("select field_id,project_id,column_seq from "+this.describe(projectId)+".custom_field_project_table order by project_id");
			rs = pstmt.executeQuery();
			while(rs.next()){
				if(map.get(rs.getInt("project_id")) != null){
					List list = (List)map.get(rs.getInt("project_id"));
					for(int i=0;i<list.size();i++){
						if(((Integer)list.get(i)).intValue() == rs.getInt("column_seq")){
							list.remove(i);
						}
					}
				}else{
					List list = allColumnSeqs();
					for(int i=0;i<list.size();i++){
						if(((Integer)list.get(i)).intValue() == rs.getInt("column_seq")){
							list.remove(i);
						}
					}
					map.put(rs.getInt("project_id"), list);
				}
			}
			
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, null,null);
		}
		return map;
	}
	/**
	 * 每个项目已配置的字段数
	 */
	public HashMap countFieldsByProject(Connection conn,JSONArray proIds,Integer projectIds) throws SQLException{
		// Maps each project_id to its number of link rows across the whole table; projectIds only
		// picks the schema.
		HashMap map = new HashMap();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("select project_id, count(project_id) from "+this.describe(projectIds)+".custom_field_project_table group by project_id");
			rs = pstmt.executeQuery();
			while(rs.next()){
				map.put(rs.getInt("project_id"), rs.getInt(2));
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, null,null);
		}
		return map;
		
	}
	/**
	 * Builds a fresh list 1..50 on each call, so callers can remove from it freely. The upper
	 * bound matches the 50 used in nextColumnSeq and clearValues.
	 */
	public List allColumnSeqs(){
		List list = new ArrayList();
		for(int i=1;i<=50;i++){
			list.add(i);
		}
		return list;
	}
	
	/**
	 * 配置字段到项目
	 */
	public synchronized void clearValues(Object obj,Integer projectId) throws SQLException{
		// Links each field in obj's "fieldArr" to each project in "proejctArr", giving every new
		// pair the next free column of that project. First, projects that have links but too few
		// free columns for all the fields are dropped from proejctArr. Pairs that are already
		// linked are filtered out, and the rest go in as one batch with one commit. synchronized
		// serializes calls on this instance, which read free columns and then assign them.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		StringBuilder sql = null;
		try {
			session = openSession();
			conn = session.connection();
			JSONObject json = (JSONObject)obj;
			JSONArray fieldArr = json.getJSONArray("fieldArr");
			JSONArray proejctArr = json.getJSONArray("proejctArr");
			
			// 检测每个项目的字段
			HashMap map = countFieldsByProject(conn,proejctArr,projectId);
			
			for (int i = 0; i < proejctArr.size(); i++) {
				// A null entry, or a project missing from the count map because it has no links
				// yet, skips the room check.
				if(proejctArr.get(i) == null || map.get(Integer.parseInt(proejctArr.get(i).toString())) ==null){
					continue;
				}
				// 50 minus the current link count is the room left. Example: 48 links and 3 fields
				// gives 3 > 2, so the project is removed and i-- revisits the slot the next
				// project moved into.
				if(fieldArr.size()> (50 - ((Integer)map.get(Integer.parseInt(proejctArr.get(i).toString()))))){
					proejctArr.remove(i);
					i--;
				}
			}
			HashMap columnMap = mapColumnSeqsByProject(conn,proejctArr,projectId);
			
			JSONArray arry = new JSONArray();
			for (int i = 0; i < proejctArr.size(); i++) {
				for (int j = 0; j < fieldArr.size(); j++) {
					JSONObject jso = new JSONObject();
					jso.put("proId", proejctArr.getInt(i));
					jso.put("fieldId", fieldArr.getInt(j));
					// Each pair takes the head of its project's free list and removes it, so the
					// next field gets the next number. Example: free [3, 4, ...] with fields 10
					// and 11 gives (10,3) and (11,4). A project missing from columnMap gets a new
					// full list, stored for its later fields.
					if(columnMap.get(proejctArr.getInt(i)) != null){
						List list = (List)columnMap.get(proejctArr.getInt(i));
						jso.put("pfcId", list.get(0));
						list.remove(0);
					}else{
						List list = allColumnSeqs();
						jso.put("pfcId", list.get(0));
						list.remove(0);
						columnMap.put(proejctArr.getInt(i), list);
					}
					arry.add(jso);
				}
			}
			
			//过滤已配置到项目的字段
			removeExistingLinks(conn,arry,projectId);
			
			sql = null;
			sql = new StringBuilder();
			sql.append("insert into ").append(this.describe(projectId)).append(".custom_field_project_table(field_id,project_id,sequence,column_seq) values (?,?,?,?)");
			pstmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < arry.size(); i++) {
				JSONObject js = arry.getJSONObject(i);
				pstmt.setInt(1, js.getInt("fieldId"));
				pstmt.setInt(2, js.getInt("proId"));
				pstmt.setInt(3, 0);
				pstmt.setInt(4, js.getInt("pfcId"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, conn,session);
		}
	}
	/**
	 * 从工程删除字段
	 */
	public void removeRecord(Object obj,Integer projectId) throws SQLException {
		// Unlinks each field in obj's "fieldsProjectArr" from the project named by obj's
		// "projectId", after blanking that project's value columns for those fields. The projectId
		// parameter only picks the schema; the project filter comes from the JSON. The column
		// lookup must run before the delete, because it reads the link rows being removed. Null
		// entries are skipped, and entries use the key "fieldsId".
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Session session = null;
		StringBuilder sql = null;
		try {
			session = openSession();
			conn = session.connection();
			JSONObject json = (JSONObject)obj;
			JSONArray fieldsProjectArr = json.getJSONArray("fieldsProjectArr");
			sql = null;
			sql = new StringBuilder();
			sql.append("delete from ").append(this.describe(projectId)).append(".custom_field_project_table where field_id = ? and project_id = ?");
			List columnList = listProjectColumnSeqs(conn,fieldsProjectArr,json.getInt("projectId"));
			clearProjectValues(conn,columnList,json.getInt("projectId"));
			pstmt = conn.prepareStatement(sql.toString());
			for(int i=0,num = fieldsProjectArr.size();i<num;i++){
				JSONObject fieldPro = fieldsProjectArr.getJSONObject(i);
				if(!fieldPro.isNullObject()){
					pstmt.setInt(1, fieldPro.getInt("fieldsId"));
					pstmt.setInt(2, json.getInt("projectId"));
					pstmt.addBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
	    	throw e;
		}finally{
			this.closeResources(rs, pstmt, conn,session);
		}
	}
	
	/**
	 * Sets the listed valueN columns to '' in projectId's rows. Example: list [3,8] and project 2
	 * give "set value3 = '' ,value8 = '' where project_id = 2".
	 */
	public void clearProjectValues(Connection conn,List list,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		String sql = "update "+this.describe(projectId)+".custom_field_value_table set ";
		for(int i=0,num=list.size();i<num;i++){
			if(i==0){
				sql+=" value"+list.get(i)+ " = ''";
			}else{
				sql+=" ,value"+list.get(i)+ " = ''";
			}
		}
		pstmt = conn.prepareStatement(sql + " where project_id = ?");
		pstmt.setInt(1, projectId);
		pstmt.executeUpdate();
		pstmt.close();
	}
	/**
	 * Returns the columns of projectId's links whose field matches an entry's "fieldsId"; JSON
	 * null entries are skipped. There is no break, so an id repeated in array adds its column once
	 * per repeat.
	 */
	public List listProjectColumnSeqs(Connection conn,JSONArray array,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List columnSeqs = new ArrayList();
		pstmt = conn.prepareStatement("select field_id,project_id,column_seq from "+this.describe(projectId)+".custom_field_project_table where project_id = ?");
		pstmt.setInt(1, projectId);
		rs = pstmt.executeQuery();
		while(rs.next()){
			for(int i=0,num=array.size();i<num;i++){
				JSONObject json = array.getJSONObject(i);
				if((!json.isNullObject()) && json.getInt("fieldsId") == rs.getInt("field_id")){
					columnSeqs.add(rs.getInt("column_seq"));
				}
			}
		}
		rs.close();
		pstmt.close();
		return columnSeqs;
	}
	
	/**
	 * Ids of all bugs in bug_table for projectId, in the order the query returns them.
	 */
	public List listBugIds(Connection conn,int projectId) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List list = new ArrayList();
		pstmt = conn.prepareStatement("select id from "+this.describe(projectId)+".bug_table where project_id = ? ");
		pstmt.setInt(1, projectId);
		rs = pstmt.executeQuery();
		while(rs.next()){
			list.add(rs.getInt("id"));
		}
		rs.close();
		pstmt.close();
		return list;
	}
	/**
	 * Queues one delete per (field, bug) pair; for example, 2 non-null fields and 3 bug ids queue
	 * 6 deletes. They run as one batch on the caller's connection.
	 */
	public void deleteStringValues(Connection conn,JSONArray fieldsProjectArr,List bugIds,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		pstmt = conn.prepareStatement("delete from "+this.describe(projectId)+".custom_field_string_table where field_id = ? and bug_id = ?");
		for(int i=0,num = fieldsProjectArr.size();i<num;i++){
			JSONObject fieldPro = fieldsProjectArr.getJSONObject(i);
			if(!fieldPro.isNullObject()){
				pstmt.setInt(1, fieldPro.getInt("fieldsId"));
				for (Iterator it = bugIds.iterator(); it.hasNext();) {
					Integer bugId = (Integer)it.next();
					pstmt.setInt(2, bugId);
					pstmt.addBatch();
				}
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}
	/**
	 * 读取缺陷的自定义字段值到字段对象
	 */
	public void updateRange(List fields,int bugId,int projectId) throws SQLException{
		// Fills each Fields bean's value from the bug's row in custom_field_value_table, reading
		// the valueN column named by the bean's column_seq. A null or empty list returns before a
		// session opens, since the select would have no columns. If the bug has no row, the beans
		// are left untouched.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if(fields==null || fields.size()==0){
			return;
		}
		try {
			session = openSession();
			conn = session.connection();
			Fields f = null;
			StringBuffer sql = new StringBuffer();
			int n = 0;
			sql.append("select ");
			// n is raised only on the first field, so after the loop it equals 1 and serves as the
			// first result index. Example: columns 3 and 8 give "select value3,value8", read back
			// with getString(1) and getString(2) in list order.
			for (Iterator<Fields> it = fields.iterator(); it.hasNext();) {
				f = it.next();
				if(n>0){
					sql.append(",");
				}else
					n++;
				sql.append("value").append(f.getColumn_seq());
			}
			sql.append(" from ").append(this.describe(projectId)).append(".custom_field_value_table where bug_id = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, bugId);
			pstmt.setInt(2, projectId);
			rs = pstmt.executeQuery();
			if(rs.next()){
				for (Iterator<Fields> it = fields.iterator(); it.hasNext();) {
					f = it.next();
					f.setValue(rs.getString(n++));
				}
			}
		} finally{
			this.closeResources(rs, pstmt, conn, session);
		}
	}
	/**
	 * 封装成json格式供客户端调用
	 */
	public JSONObject exportToJson(JSONObject key,Integer projectId) throws SQLException{
		// For key's bugId and projectId, returns a JSON object keyed by column number, holding the
		// bug's value in each of the project's custom columns. SQL nulls become "". Example:
		// columns [3,7] give {3: value3, 7: value7}. With no linked fields or no value row, the
		// object is empty.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject json = new JSONObject();
		List columnSeqs = new ArrayList();
		try {
			pstmt = conn.prepareStatement("SELECT p.column_seq FROM "+this.describe(projectId)+".custom_field_table as f inner join "+this.describe(projectId)+".custom_field_project_table as p on f.id = p.field_id where p.project_id = ?");
			// The filter uses key's "projectId"; the projectId parameter only picks the schema.
			pstmt.setInt(1, key.getInt("projectId"));
			rs = pstmt.executeQuery();
			while(rs.next()){
				columnSeqs.add(rs.getInt(1));
			}
			if(columnSeqs != null && columnSeqs.size()>0){
				StringBuffer sql = new StringBuffer();
				sql.append("select ");
				int n = 0;
				for (Iterator it = columnSeqs.iterator(); it.hasNext();) {
					Integer columnSeq = (Integer)it.next();
					if(n>0){
						sql.append(",");
					}else
						n++;
					sql.append("value").append(columnSeq);
				}
				sql.append(" from ").append(this.describe(projectId)).append(".custom_field_value_table where bug_id = ? and project_id = ?");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, key.getInt("bugId"));
				pstmt.setInt(2, key.getInt("projectId"));
				rs = pstmt.executeQuery();
				if(rs.next()){
					// n3 walks the result columns from 1 in step with n2 over columnSeqs, because
					// the select listed the columns in that same order.
					int n3 = 1;
					for(int n2=0,num=columnSeqs.size();n2<num;n2++){
						if(rs.getString(n3)==null){
							json.put(columnSeqs.get(n2), "");
						}else {
							json.put(columnSeqs.get(n2), rs.getString(n3));
						}
						n3++;
					}
				}
			}
			return json;
		} finally{
			this.closeResources(rs, pstmt, conn, session);
		}
	}
	/**
	 * 读取缺陷的自定义字段值，按列号存放
	 */
	public HashMap loadValueMap(Connection conn,JSONObject key,Integer projectId) throws SQLException{
		// Runs select * and reads result positions 2 through 51 into keys 1 through 50, so key k
		// holds the column at position k+1 and the first column is skipped. The map stays empty if
		// the bug has no row.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		HashMap map = new HashMap();
		pstmt = conn.prepareStatement("select * from "+this.describe(projectId)+".custom_field_value_table where project_id = ? and bug_id = ?");
		pstmt.setInt(1, key.getInt("projectId"));
		pstmt.setInt(2, key.getInt("bugId"));
		rs = pstmt.executeQuery();
		if(rs.next()){
			for(int i=2;i<=51;i++){
				map.put(i-1, rs.getString(i));
			}
		}
		return map;
	}
	/**
	 * Inserts one custom_field_string_table row per entry of json's "customfield" array, all for
	 * the bug id in "bug_table_id", using each entry's "fieldId" and "fieldValue". Runs as one
	 * batch on the caller's connection.
	 */
	public void insertStringValues(Connection conn,JSONObject json,Integer projectId)throws SQLException{
		PreparedStatement pstmt = null;
		JSONArray array = json.getJSONArray("customfield");
		pstmt = conn.prepareStatement("insert into "+this.describe(projectId)+".custom_field_string_table(field_id,bug_id,value) values(?,?,?)");
		if(array.isArray()){
			for(int i=0;i<array.size();i++){
				JSONObject fieldObj = array.getJSONObject(i);
				pstmt.setInt(1, fieldObj.getInt("fieldId"));
				pstmt.setInt(2, json.getInt("bug_table_id"));
				pstmt.setString(3, fieldObj.getString("fieldValue"));
				pstmt.addBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}
	public List loadHistory(String text,String language) throws SQLException{
		return null;
	}
	
	
	
	
	public JSONArray listJsonByName(int projectId,String userLang) throws SQLException {
		// Builds the bug filter descriptors. Each has a translated "name", a "type" code, a
		// "value" list of options and the bug_table "column_name" it filters. Type "2" marks the
		// submission date, "3" marks option lists, and the number 4 (not a string) marks the test
		// plan tree.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		JSONArray canFields = new JSONArray();
		JSONObject filterFields = new JSONObject();
		JSONArray values = new JSONArray();
		// The date filter has no options, so its value array stays empty.
		filterFields.put("name",LanguageBundle.translate("customizeFieldsDaoImpl.createData", userLang));
		filterFields.put("type","2");
		filterFields.put("value", values);
		filterFields.put("column_name", "date_submitted");
		canFields.add(filterFields);
		//严重等级
		filterFields = new JSONObject();
		sql = null;
		values = new JSONArray();
		// Severity options come from the tx_pklistmemo rows for 'bug_table_severity', with tx_desc
		// as the shown key and tx_value as the stored value. Priority and status below repeat this
		// pattern with their own plname.
		sql = "SELECT plname,tx_value,tx_desc from "+this.describe(projectId)+".tx_pklistmemo where plname = 'bug_table_severity'";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		filterFields.put("name",LanguageBundle.translate("customizeFieldsDaoImpl.ponderance", userLang));
		filterFields.put("type", "3");
		while (rs.next()) {
			JSONObject value = new JSONObject();
			value.put("key", rs.getString("tx_desc"));
			value.put("value", rs.getString("tx_value"));
			values.add(value);
		}
		filterFields.put("value", values);
		filterFields.put("column_name", "severity");
		canFields.add(filterFields);
		stmt.close();
		rs.close();
		//优先级
		filterFields = new JSONObject();
		sql = null;
		values = new JSONArray();
		sql = "SELECT plname,tx_value,tx_desc from "+this.describe(projectId)+".tx_pklistmemo where plname = 'bug_table_priority'";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		filterFields.put("name",LanguageBundle.translate("customizeFieldsDaoImpl.priority", userLang));
		filterFields.put("type", "3");
		while (rs.next()) {
			JSONObject value = new JSONObject();
			value.put("key", rs.getString("tx_desc"));
			value.put("value", rs.getString("tx_value"));
			values.add(value);
		}
		filterFields.put("value", values);
		filterFields.put("column_name", "priority");
		canFields.add(filterFields);
		stmt.close();
		rs.close();
		//状态
		filterFields = new JSONObject();
		sql = null;
		values = new JSONArray();
		sql = "SELECT plname,tx_value,tx_desc from "+this.describe(projectId)+".tx_pklistmemo where plname = 'bug_table_status'";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		filterFields.put("name",LanguageBundle.translate("customizeFieldsDaoImpl.state", userLang));
		filterFields.put("type", "3");
		while (rs.next()) {
			JSONObject value = new JSONObject();
			value.put("key", rs.getString("tx_desc"));
			value.put("value", rs.getString("tx_value"));
			values.add(value);
		}
		filterFields.put("value", values);
		filterFields.put("column_name", "status");
		canFields.add(filterFields);
		stmt.close();
		rs.close();
		//类别
		filterFields = new JSONObject();
		JSONObject notChoose = new JSONObject();
		values = new JSONArray();
		sql ="select category_id, user_id, category from "+this.describe(projectId)+".project_category_table where project_id = ?" ;
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, projectId);
		rs = stmt.executeQuery();
		filterFields.put("name", LanguageBundle.translate("customizeFieldsDaoImpl.classify", userLang));
		filterFields.put("type", "3");
		notChoose.put("key", LanguageBundle.translate("customizeFieldsDaoImpl.notChoose", userLang));
		notChoose.put("value", LanguageBundle.translate("customizeFieldsDaoImpl.notChoose", userLang));
		// A translated "not chosen" option goes first, using the same text as key and value; each
		// category then uses its name for both.
		values.add(notChoose);
		while (rs.next()) {
			JSONObject value = new JSONObject();
			value.put("key", rs.getString("category"));
			value.put("value", rs.getString("category"));
			values.add(value);
		}
		filterFields.put("value", values);
		filterFields.put("column_name", "category");
		canFields.add(filterFields);
		stmt.close();
		rs.close();
		//提报人
		filterFields = new JSONObject();
		sql = null;
		values = new JSONArray();
		// Reporters are the users listed for projectId in project_user_list_table; username is the
		// key and id is the value.
		sql = 	"select u.id,u.username from "+this.describe(projectId)+".user_table as u " +
				"inner join "+this.describe(projectId)+".project_user_list_table as p on u.id = p.user_id " +
				"where p.project_id = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, projectId);
		rs = stmt.executeQuery();
		filterFields.put("name",LanguageBundle.translate("customizeFieldsDaoImpl.speaker", userLang));
		filterFields.put("type", "3");
		while (rs.next()) {
			JSONObject value = new JSONObject();
			value.put("key", rs.getString("u.username"));
			value.put("value", rs.getString("u.id"));
			values.add(value);
		}
		filterFields.put("value", values);
		filterFields.put("column_name", "reporter_id");
		canFields.add(filterFields);
		JSONArray jsona = new JSONArray();
		JSONObject obj1 = new JSONObject();
		obj1.put("name", LanguageBundle.translate("customizefieldsDaoImpl.cycle", userLang));
		obj1.put("type", 4);
		// Builds a three-level tree under "children": planType=1 plans marked -1, their planType=2
		// children marked 0, and each child's plan_cycle rows marked 1.
		sql = "select t1.pk_id,t1.name,t1.tier from "+this.describe(projectId)+".testPlan t1 where t1.planType=1 and project_id="+projectId;
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		String name = null;
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			
			obj.put("id", rs.getInt(1));
			obj.put("name", rs.getString(2));
			obj.put("planType", -1);
			name = rs.getString(3);
			sql = "select t1.pk_id,t1.name from "+this.describe(projectId)+".testPlan t1 where t1.planType=2 "
					+ "and t1.tier like ? and t1.project_id="+projectId;
			stmt = conn.prepareStatement(sql);
			// The three underscores are LIKE single-character wildcards, so a child matches when
			// its tier is the parent's tier followed by exactly three characters. Example: parent
			// tier "001" matches "001002".
			stmt.setString(1, name+"___");
			ResultSet rs1 = stmt.executeQuery();
			JSONArray jsonarr = new JSONArray();
			while (rs1.next()) {
				JSONObject obj2 = new JSONObject();
				obj2.put("id", rs1.getInt(1));
				obj2.put("name", rs1.getString(2));
				obj2.put("planType", 0);
				sql = "select t1.pk_id,t1.name from "+this.describe(projectId)+".plan_cycle t1 where t1.Plan_Id="+rs1.getInt(1);
				stmt = conn.prepareStatement(sql);
				ResultSet rs2 = stmt.executeQuery();
				JSONArray jsonarr1 = new JSONArray();
				while (rs2.next()) {
					JSONObject obj3 = new JSONObject();
					obj3.put("id", rs2.getInt(1));
					obj3.put("name", rs2.getString(2));
					obj3.put("planType", 1);
					jsonarr1.add(obj3);
				}
				obj2.put("children", jsonarr1);
				jsonarr.add(obj2);
			}
			obj.put("children", jsonarr);
			jsona.add(obj);
		}
		obj1.put("value", jsona);
		obj1.put("column_name", "fk_cycle_id");
		canFields.add(obj1);
		// The loops replace stmt and rs as they go; only the last ones are passed here together
		// with the connection and session.
		this.closeResources(rs, stmt, conn, session);
		return canFields;
	}
	public JSONArray listAsJsonArray(Integer projectId)throws SQLException{
		// Returns the custom fields linked to projectId, each with its id, name, type, options,
		// column number and valueN column name; "fieldWay" is "2" on every entry.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		JSONArray canFields = new JSONArray();
		sql = "SELECT f.id,f.name,f.type,f.default_value,p.column_seq FROM "+this.describe(projectId)+".custom_field_table as f " +
				"inner join "+this.describe(projectId)+".custom_field_project_table as p on f.id = p.field_id " +
				"where p.project_id = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, projectId);
		rs = stmt.executeQuery();
		while(rs.next()){
			JSONObject dataObj = new JSONObject();
			dataObj.put("fieldId", rs.getInt(1));
			dataObj.put("fieldName", rs.getString(2));
			dataObj.put("fieldType", rs.getString(3));
			// Options come from default_value split on ';' by splitOptions.
			dataObj.put("fieldValue", splitOptions(rs.getString(4)));
			dataObj.put("fieldCol", rs.getInt(5));
			dataObj.put("column_name", "value"+rs.getInt(5));
			dataObj.put("fieldWay", "2");
			canFields.add(dataObj);
		}
		stmt.close();
		rs.close();
		this.closeResources(rs, stmt, conn, session);
		return canFields;
	}

	/**
	 * Splits on ';' and uses each piece as both key and value; "high;low" gives
	 * [{key:high,value:high},{key:low,value:low}]. optionStr must not be null, since split on null
	 * throws NullPointerException.
	 */
	public JSONArray splitOptions(String optionStr){
		JSONArray values = new JSONArray();
		String[] spValue = optionStr.split(";");
		for (String str : spValue) {
			JSONObject value = new JSONObject();
			value.put("key", str);
			value.put("value",str);
			values.add(value);
		}
		return values;
	}
	public JSONArray listTreeNodes(Integer projectId) throws SQLException {
		// Returns type 3 custom fields linked to projectId with their default_value and column. It
		// then appends one category entry with fieldId and fieldCol -1, whose "fieldDValue" is the
		// project's category names joined by commas, such as "UI,DB"; with no categories it is "".
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		JSONArray canFields = new JSONArray();
		sql = "SELECT f.id,f.name,f.default_value,p.column_seq FROM "+this.describe(projectId)+".custom_field_table as f " +
				"inner join "+this.describe(projectId)+".custom_field_project_table as p on f.id = p.field_id " +
				"where f.type = 3 and p.project_id = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, projectId);
		rs = stmt.executeQuery();
		while(rs.next()){
			JSONObject dataObj = new JSONObject();
			dataObj.put("fieldId", rs.getInt(1));
			dataObj.put("fieldName", rs.getString(2));
			dataObj.put("fieldDValue", rs.getString(3));
			dataObj.put("fieldCol", rs.getInt(4));
			canFields.add(dataObj);
		}
		stmt.close();
		rs.close();
		sql ="select category_id, user_id, category from "+this.describe(projectId)+".project_category_table where project_id = ?" ;
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, projectId);
		rs = stmt.executeQuery();
		String category = "";
		JSONObject categoryObj = new JSONObject();
		categoryObj.put("fieldId", -1);
		categoryObj.put("fieldName", "分类");
		categoryObj.put("fieldCol", -1);
		boolean flag = false;
		while (rs.next()) {
			// flag records that the first name is taken, so commas go only between names.
			if(!flag){
				category = rs.getString("category");
				flag = true;
				continue;
			}
			category += ","+rs.getString("category");
		}
		categoryObj.put("fieldDValue", category);
		canFields.add(categoryObj);
		this.closeResources(rs, stmt, conn, session);
		return canFields;
	}
	public JSONArray parseJsonArray(JSONObject json,Integer projectId) throws SQLException{
		// Counts bugs for each distinct non-empty value of json's field column, optionally bounded
		// by date. It then adds a zero-count entry for each comma-separated value in "fieldDValue"
		// that no row matched. Example: "A,B,C" with only A found in 4 bugs gives
		// [{A,4},{B,0},{C,0}]. The match trims both sides.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		JSONArray array = new JSONArray();
		String[] characters = json.getString("fieldDValue").split(",");
		List<String> unset = new ArrayList<String>();
		for(int i=0;i<characters.length;i++){
			unset.add(characters[i]);
		}
		String fieldCol = "value"+json.getInt("fieldCol");
		String time = "and b.date_submitted > ? and b.date_submitted < ?";
		sql = "SELECT  "+fieldCol+",count( "+fieldCol+") FROM "+this.describe(projectId)+".custom_field_value_table as f " +
				"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
				"where f.project_id = ? and b.project_id = ? ";
		// Date bounds apply only when startTime and endTime are both non-empty. Both bounds are
		// strict, and the end gets " 23:59:59" appended so bugs from the end day before that
		// second are included.
		boolean hasTime = !json.getString("startTime").equals("")&&!json.getString("endTime").equals("");
		if(hasTime){
			sql += time;
		}
		// having <> '' drops blank values, which are what the clearing methods write.
		sql += " group by "+fieldCol+" having  "+fieldCol+" <> ''";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, json.getInt("projectId"));
		stmt.setInt(2, json.getInt("projectId"));
		if(hasTime){
			stmt.setString(3, json.getString("startTime"));
			stmt.setString(4, json.getString("endTime")+" 23:59:59");
		}
		rs = stmt.executeQuery();
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			obj.put("fieldValue", rs.getString(1));
			obj.put("bugCount", rs.getInt(2));
			array.add(obj);
			for(int i=0;i<unset.size();i++){
				if(obj.getString("fieldValue").trim().equals(unset.get(i).toString().trim()))
					unset.remove(i);
			}
		}
		for(int i=0;i<unset.size();i++){
			JSONObject obj = new JSONObject();
			obj.put("fieldValue", unset.get(i).toString());
			obj.put("bugCount", 0);
			array.add(obj);
		}
		this.closeResources(rs, stmt, conn, session);
		return array;
	}
	/**
	 * Counts bugs per category for json's projectId, with the same optional date bounds as
	 * parseJsonArray, grouping by category_id and labelling each group with the category name.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray loadJsonArray(JSONObject json, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		JSONArray array = new JSONArray();
		String time = "and date_submitted > ? and date_submitted < ?";
		sql = "SELECT category,count(category_id) FROM "+this.describe(projectId)+".bug_table where project_id = ? ";
		boolean hasTime = !json.getString("startTime").equals("")&&!json.getString("endTime").equals("");
		if(hasTime){
			sql += time;
		}
		sql += " group by category_id";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, json.getInt("projectId"));
		if(hasTime){
			stmt.setString(2, json.getString("startTime"));
			stmt.setString(3, json.getString("endTime")+" 23:59:59");
		}
		rs = stmt.executeQuery();
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			obj.put("fieldValue", rs.getString(1));
			obj.put("bugCount", rs.getInt(2));
			array.add(obj);
		}
		this.closeResources(rs, stmt, conn, session);
		return array;
	}
	/**
	 * Counts bugs for each non-empty value of value<fieldColumn> in projectId. Each string in
	 * tempAry becomes an extra condition; for example, tempAry [X, Y] adds "and (X) and (Y)".
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public JSONArray buildJsonByName(Integer projectId, String fieldColumn,
			List tempAry) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		JSONArray jsArray = new JSONArray();
		sql = "SELECT value"+fieldColumn+",count(value"+fieldColumn+") FROM "+this.describe(projectId)+".custom_field_value_table as f " +
				"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
				"where f.project_id = ? and b.project_id = ?";
		for(int i=0,n=tempAry.size();i<n;i++){
			String temp = (String)tempAry.get(i);
			sql += " and ("+temp+")";
		}
		sql += " group by value"+fieldColumn+" having value"+fieldColumn+" <> ''";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, projectId);
		stmt.setInt(2, projectId);
		rs = stmt.executeQuery();
		while(rs.next()){
			JSONObject json = new JSONObject();
			json.put("name", rs.getString(1));
			json.put("count", rs.getInt(2));
			jsArray.add(json);
		}
		this.closeResources(rs, stmt, conn, session);
		return jsArray;
	}
	/**
	 * 获取字段的可选值，字段号小于0时为缺陷表的固定字段
	 */
	public List listByNames(Integer projectId, String fieldId, String userLang) throws SQLException{
		// Returns the options of a field. Negative ids are fixed bug columns: -1 gives categories
		// with a translated "not chosen" option keyed "0" first; -2 gives users whose current
		// project is projectId; -3, -4 and -5 pair fixed keys 1–8, 1–8 and 1–6 with a translated
		// comma list. These entries are String[3] {fieldId, key, name}. A non-negative id gives
		// String[2] {column number, value} for each comma-separated piece of its default_value.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		List list = new ArrayList();
		if(Integer.parseInt(fieldId)<0){
			String[] keys = null;
			String[] names = null;
			if(Integer.parseInt(fieldId)==-1){
				sql = "select category_id, user_id, category from "+this.describe(projectId)+".project_category_table where project_id = ?";
				stmt = conn.prepareStatement(sql);
				stmt.setInt(1, projectId);
				rs = stmt.executeQuery();
				String ids = "";
				String categories = "";
				boolean flag = false;
				while (rs.next()) {
					if(!flag){
						ids = rs.getString("category_id");
						categories = rs.getString("category");
						flag = true;
						continue;
					}
					ids += ","+rs.getString("category_id");
					categories += ","+rs.getString("category");
				}
				// "0" and the translated label are put first, so the first option stands for no
				// category.
				ids = "0,"+ids;
				String notChoose = LanguageBundle.translate("customizeFieldsDaoImpl.notChoose", userLang);
				categories = notChoose+","+categories;
				keys = ids.split(",");
				names = categories.split(",");
			}
			if(Integer.parseInt(fieldId)==-2){
				sql = "select id, username from "+this.describe(projectId)+".user_table where current_project_id = ?";
				stmt = conn.prepareStatement(sql);
				stmt.setInt(1, projectId);
				rs = stmt.executeQuery();
				String ids = "";
				String userNames = "";
				boolean flag = false;
				while (rs.next()) {
					if(!flag){
						ids = rs.getString("id");
						userNames = rs.getString("username");
						flag = true;
						continue;
					}
					ids += ","+rs.getString("id");
					userNames += ","+rs.getString("username");
				}
				keys = ids.split(",");
				names = userNames.split(",");
			}
			if(Integer.parseInt(fieldId)==-3){
				keys = "1,2,3,4,5,6,7,8".split(",");
				names = LanguageBundle.translate("customizefieldsDaoImpl.bugType", userLang).split(",");
			}
			if(Integer.parseInt(fieldId)==-4){
				keys = "1,2,3,4,5,6,7,8".split(",");
				names = LanguageBundle.translate("customizefieldsDaoImpl.bugState", userLang).split(",");
			}
			if(Integer.parseInt(fieldId)==-5){
				keys = "1,2,3,4,5,6".split(",");
				names = LanguageBundle.translate("customizefieldsDaoImpl.bugPriority", userLang).split(",");
			}
			// keys and names are paired by index, so each translated list must supply at least as
			// many comma-separated names as there are keys.
			for(int i=0,num=keys.length;i<num;i++){
				String[] option = new String[3];
				option[0] = fieldId;
				option[1] = keys[i];
				option[2] = names[i];
				list.add(option);
			}
		}else{
			sql = "SELECT f.default_value,p.column_seq FROM "+this.describe(projectId)+".custom_field_table as f " +
					"inner join "+this.describe(projectId)+".custom_field_project_table as p on f.id = p.field_id " +
					"where p.project_id = ? and f.id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			// fieldId is bound as a string. The row's default_value must not be null for the split
			// below.
			stmt.setString(2, fieldId);
			rs = stmt.executeQuery();
			if(rs.next()){
				String columnSeq = rs.getString("p.column_seq");
				String[] defaultValues = rs.getString("f.default_value").split(",");
				for(int i=0,num=defaultValues.length;i<num;i++){
					String[] option = new String[2];
					option[0] = columnSeq;
					option[1] = defaultValues[i];
					list.add(option);
				}
			}
		}
		this.closeResources(rs, stmt, conn, session);
		return list;
	}
	/**
	 * 按字段值统计缺陷数，字段号小于0时为缺陷表的固定字段
	 */
	public Map countBugsByGroup(Connection conn,Integer projectId,String fieldColumn) throws SQLException{
		// Maps each non-empty value of one column to its bug count, as strings. A positive
		// fieldColumn N groups valueN. A negative one picks a bug column: -1 category, -2
		// handler_id, -3 severity, -4 status, -5 priority.
		String specialColumns[] = {"category","handler_id","severity","status","priority"};
		Map specialColumnsTempMap = new HashMap();
		for(int k=0;k<specialColumns.length;k++){
			specialColumnsTempMap.put(-(k+1), specialColumns[k]);
		}
		Map counts = new HashMap();
		String sql = null;
		if(Integer.parseInt(fieldColumn)>0){
			sql = "SELECT value"+fieldColumn+",count(value"+fieldColumn+") FROM "+this.describe(projectId)+".custom_field_value_table as f " +
					"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
					"where f.project_id = ? and b.project_id = ?";
			// Blank values are excluded from the groups.
			sql += " group by value"+fieldColumn+" having value"+fieldColumn+" <> ''";
		}else{
			sql = "SELECT "+specialColumnsTempMap.get(Integer.parseInt(fieldColumn))+",count("+specialColumnsTempMap.get(Integer.parseInt(fieldColumn))+") FROM "+this.describe(projectId)+".custom_field_value_table as f " +
					"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
					"where f.project_id = ? and b.project_id = ?";
			sql += " group by "+specialColumnsTempMap.get(Integer.parseInt(fieldColumn))+" having "+specialColumnsTempMap.get(Integer.parseInt(fieldColumn))+" <> ''";
		}
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setInt(1, projectId);
		stmt.setInt(2, projectId);
		ResultSet rs = stmt.executeQuery();
		while(rs.next()){
			counts.put(rs.getString(1), rs.getString(2));
		}
		return counts;
	}
	/**
	 * Builds a cross table: one entry per rowAry option, with its total and, for each column spec
	 * in tempAry, the summed bug count among bugs whose row field equals that option. Row options
	 * are String[] from listByNames, with the field in element 0 (negative for fixed columns) and
	 * the stored value in element 1. Column specs hold a field in element 0 and a label in element
	 * 1. categoryAry strings become extra "and (...)" conditions. The result holds "report_data"
	 * and "horizontalAxis", the column labels in order.
	 */
	public JSONObject buildJsonSummary(Integer projectId, List rowAry,List tempAry, List categoryAry) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		String specialColumns[] = {"category","handler_id","severity","status","priority"};//严重度优先级等
		Map specialColumnsTempMap = new HashMap();
		for(int k=0;k<specialColumns.length;k++){
			specialColumnsTempMap.put(-(k+1), specialColumns[k]);
		}
		// Totals are computed once, for the field of the first row, so all rows are expected to
		// share that field.
		Map counts = countBugsByGroup(conn,projectId,((String[])rowAry.get(0))[0]);
		JSONObject jsSummary = new JSONObject();
		JSONArray jsArray = new JSONArray();
		int i=0,n=rowAry.size();
		JSONObject json;
		String temp[];
		JSONArray TemArray = null;
		int columnNum = 0;
		for(;i<n;i++){//行
			temp = (String[])rowAry.get(i);
			columnNum = tempAry.size();//列
			json = new JSONObject();
			// Fixed-column options carry a display name in element 2; custom options show the
			// stored value itself.
			if(Integer.parseInt(temp[0])<0){
				json.put("name", temp[2]);
			}else{
				json.put("name", temp[1]);
			}
			// The total is looked up by the stored value in element 1.
			json.put("count", counts.get(temp[1]));
			String[] tempArray;
			for(int j=0;j<columnNum;j++){//列
				TemArray = new JSONArray();
				sql = "";
				tempArray = (String[])tempAry.get(j);
				if(Integer.parseInt(tempArray[0])>0){
					sql = "SELECT value"+tempArray[0]+",count(value"+tempArray[0]+") FROM "+this.describe(projectId)+".custom_field_value_table as f " +
							"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
							"where f.project_id = ? and b.project_id = ?";
				}else{
					sql = "SELECT "+specialColumnsTempMap.get(Integer.parseInt(tempArray[0]))+",count("+specialColumnsTempMap.get(Integer.parseInt(tempArray[0]))+") FROM "+this.describe(projectId)+".custom_field_value_table as f " +
					"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
					"where f.project_id = ? and b.project_id = ?";
				}
				
				// The row filter uses valueN when the row field is a custom column, or the mapped
				// bug column when it is negative; its value is bound as parameter 3.
				if(Integer.parseInt(temp[0])>0){
					sql += " and value"+temp[0]+" = ?";
				}else{
					sql += " and "+specialColumnsTempMap.get(Integer.parseInt(temp[0]))+" = ?";
				}
				for(int k=0,n2=categoryAry.size();k<n2;k++){
					String temp2 = (String)categoryAry.get(k);
					sql += " and ("+temp2+")";
				}
				if(Integer.parseInt(tempArray[0])>0){
					sql += " group by value"+tempArray[0]+" having value"+tempArray[0]+" <> ''";
				}else{
					sql += " group by "+specialColumnsTempMap.get(Integer.parseInt(tempArray[0]))+" having "+specialColumnsTempMap.get(Integer.parseInt(tempArray[0]))+" <> ''";
				}
				stmt = conn.prepareStatement(sql);
				stmt.setInt(1, projectId);
				stmt.setInt(2, projectId);
				stmt.setString(3, temp[1]);
				rs = stmt.executeQuery();
				JSONObject subj;
				int num = 0;
				while(rs.next()){
					subj = new JSONObject();
					subj.put("name", rs.getString(1));
					subj.put("count", rs.getInt(2));
					num += rs.getInt(2);
					TemArray.add(subj);
				}
				// Only the sum per column is kept. Example: group counts 2 and 3 under a label
				// "Open" give json["Open"] = 5.
				json.put(tempArray[1], num);
			}
			jsArray.add(json);
		}
		JSONArray lineNameArray = new JSONArray();
		for(int k=0;k<tempAry.size();k++){
			String[] tt = (String[])tempAry.get(k);
			lineNameArray.add(tt[1]);
		}
		jsSummary.put("report_data", jsArray);
		jsSummary.put("horizontalAxis", lineNameArray);
		this.closeResources(rs, stmt, conn, session);
		return jsSummary;
	}
	/**
	 * For each [start, end] pair in cycleAry, counts bugs with value rows submitted strictly
	 * between the two, filtered by the tempAry conditions, and labels the count "start < bug_time
	 * < end".
	 */
	public JSONArray buildJsonColumns(Integer projectId,List cycleAry, List tempAry)throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int i=0;
		JSONArray jsArray = new JSONArray();
		for(int n=cycleAry.size();i<n;i++){
			String[] temp = (String[])cycleAry.get(i);
			String sql = "SELECT count(*) FROM "+this.describe(projectId)+".custom_field_value_table as f " +
					"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
					"where f.project_id = ? and b.project_id = ?";
			sql += " and b.date_submitted > ?";
			sql += " and b.date_submitted < ?";
			for(int j=0,size=tempAry.size();j<size;j++){
				String temp2 = (String)tempAry.get(j);
				sql += " and ("+temp2+")";
			}
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setInt(2, projectId);
			stmt.setString(3, temp[0]);
			stmt.setString(4, temp[1]);
			rs = stmt.executeQuery();
			if(rs.next()){
				JSONObject temObj = new JSONObject();
				temObj.put("name", temp[0]+" < bug_time < "+temp[1]);
				temObj.put("count", rs.getInt(1));
				jsArray.add(temObj);
			}
			rs.close();
			stmt.close();
		}
		this.closeResources(rs, stmt, conn, session);
		return jsArray;	
	}
	public Map mapById(int projectId)throws SQLException{
		// Maps usernames to ids for users whose current project is projectId; a repeated username
		// keeps the last id read.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		Map nameMap = new HashMap();
		sql = "select id,username from "+this.describe(projectId)+".user_table where current_project_id = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, projectId);
		rs = stmt.executeQuery();
		while(rs.next()){
			nameMap.put(rs.getString("username"), rs.getInt("id"));
		}
		this.closeResources(rs, stmt, conn, session);
		return nameMap;
	}
	/**
	 * Works in two passes. The first builds one grouped query per x-axis item of ary and appends
	 * the item's name to xAxisNameAry for the caller. The second runs each query with the item's
	 * value bound to layoutColumns. Each output object starts every category of
	 * group_field_value_arr at 0 and sets counts for rows whose value maps to a category; "count"
	 * sums only those matched rows. Example: category {value "1", name "Low"} with rows ("1",4)
	 * and ("9",2) gives Low 4 and count 4.
	 */
	public JSONArray mergeJsonLayouts(int projectId,JSONObject json,String layoutColumns,String sqlwhere,JSONArray ary,JSONArray xAxisNameAry)throws SQLException{
		List qryList = new ArrayList();
		for(int i=0,num=ary.size();i<num;i++){
			JSONObject xobj = ary.getJSONObject(i);
			xAxisNameAry.add(""+xobj.getString("name"));
			String column = "";
			String sql = "SELECT "+json.getString("group_field_coumn")+", count("+json.getString("group_field_coumn")+") FROM "+this.describe(projectId)+".custom_field_value_table as f " +
			"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
			"where f.project_id = "+projectId+" and b.project_id = "+projectId;
			// sqlwhere is appended as raw SQL text after this bound condition.
			sql +=" and "+layoutColumns+" = ?";
			if(!sqlwhere.equals(""))
				sql +=sqlwhere;
			sql+=" group by "+json.getString("group_field_coumn")+" having "+json.getString("group_field_coumn")+" <> ''";
			Map gMap = new HashMap();
			gMap.put("x_field_name", xobj.getString("name"));
			gMap.put("y_field_name", json.getJSONArray("group_field_value_arr"));
			gMap.put("sql", sql);
			gMap.put("value", xobj.getString("value"));
			qryList.add(gMap);
		}
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JSONArray jsArray = new JSONArray();
		Map map = null;
		for(int i=0,num=qryList.size();i<num;i++){
			map = (Map)qryList.get(i);
			String xAxisName = (String)map.get("x_field_name");
			JSONArray ylist = (JSONArray)map.get("y_field_name");
			stmt = conn.prepareStatement((String)map.get("sql"));
			stmt.setString(1, (String)map.get("value"));
			rs = stmt.executeQuery();
			JSONObject jso = new JSONObject();
			jso.put("name", xAxisName);
			int n1=0,n2=ylist.size();
			JSONObject js = new JSONObject();
			for(;n1<n2;n1++){
				JSONObject yobj = ylist.getJSONObject(n1);
				jso.put(yobj.getString("name"), 0);
				js.put(yobj.getString("value"), yobj.getString("name"));
			}
			int count = 0;
			while(rs.next()){
				if(js.get(rs.getString(1))!=null){
					jso.put(js.get(rs.getString(1)), rs.getInt(2));
					count+=rs.getInt(2);
				}
			}
			jso.put("count", count);
			jsArray.add(jso);
		}
		this.closeResources(null, null, conn, session);
		return jsArray;
	}
	/**
	 * 封装报表成json格式
	 */
	public JSONArray generateJsonReport(String sql,String column,int projectId,JSONObject json) throws SQLException{
		// Counts bugs per non-empty value of column, appending sql as extra conditions, and labels
		// each value by using it as a key into json; counts are stored as strings.
		String sqlstr = "SELECT "+column+", count("+column+") FROM "+this.describe(projectId)+".custom_field_value_table as f " +
				"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
				"where f.project_id = "+projectId+" and b.project_id = "+projectId;
		if(!sql.equals(""))
			sqlstr +=sql;
		sqlstr+=" group by "+column+" having "+column+" <> ''";
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JSONArray jsArray = new JSONArray();
		stmt = conn.prepareStatement(sqlstr);
		rs = stmt.executeQuery();
		while(rs.next()){
			JSONObject data = new JSONObject();
			data.put("name", json.getString(rs.getString(1)));
			data.put("count", rs.getString(2));
			jsArray.add(data);
		}
		this.closeResources(rs, stmt, conn, session);
		return jsArray;
	}
	/**
	 * For each bug row, adds one to the "count" of every field entry in dateAry whose "value"
	 * equals the bug's value and whose begin_time to end_time range contains the submission date.
	 * Counts are kept as strings inside dateAry's maps, which change in place. Dates are parsed
	 * with the default-locale date format.
	 */
	public void writeOutputFiles(int projectId,List dateAry,String column,String sql) throws Exception{
		String qry = "SELECT date_submitted, "+column+" as field FROM "+this.describe(projectId)+".custom_field_value_table as f " +
				"inner join "+this.describe(projectId)+".bug_table as b on f.bug_id = b.id " +
				"where f.project_id = "+projectId+" and b.project_id = "+projectId+sql;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JSONArray jsArray = new JSONArray();
		JSONObject jso = null;
		java.util.Date begin_time = null,end_time = null,time = null;
		Integer count = 0;
		String value = "";
		DateFormat df = DateFormat.getDateInstance();
		stmt = conn.prepareStatement(qry);
		rs = stmt.executeQuery();
		while(rs.next()){
			jso = new JSONObject();
			begin_time = end_time = time = null;
			count = 0;
			value = "";
			time = rs.getDate("date_submitted");
			value = rs.getString("field");
			for(int i=0;i<dateAry.size();i++){
				Map map = (Map)dateAry.get(i);
				begin_time = df.parse(map.get("begin_time").toString());
				end_time = df.parse(map.get("end_time").toString());
				List fieldList = (List)map.get("field");
				for(int j=0,num=fieldList.size();j<num;j++){
					Map fieldMap = (Map)fieldList.get(j);
					String originalValue = (String)fieldMap.get("value");
					// Worked cases: begin before time before end gives -1 < 1; time equal to begin
					// gives 0 < 1; time equal to end gives -1 < 0. So both ends are included when
					// begin is before end.
					if(begin_time.compareTo(time)<end_time.compareTo(time) && originalValue.equals(value)){
						fieldMap.put("count", Integer.valueOf(Integer.parseInt(((String)fieldMap.get("count")).toString())+1).toString());
					}
					// When begin, end and time are the same date, the first test gives 0 < 0 and
					// fails, so that case is counted here.
					if(begin_time.compareTo(time)==0 && end_time.compareTo(time)==0 && begin_time.compareTo(end_time)==0 && originalValue.equals(value)){
						fieldMap.put("count", Integer.valueOf(Integer.parseInt(((String)fieldMap.get("count")).toString())+1).toString());
					}
				}
			}
			jsArray.add(jso);
		}
		this.closeResources(rs, stmt, conn, session);
	}
	@SuppressWarnings("unchecked")
	public void exportToFiles(int projectId,String startTime,String endTime,String sql,List submittedDates)throws Exception{
		// Adds to submittedDates the date_submitted string of each bug from startTime inclusive up
		// to, but not including, endTime at 23:59:59, with sql appended as extra conditions.
		String querySql = "select date_submitted from "+this.describe(projectId)+".bug_table where project_id = ? and date_submitted >= ? and ? > date_submitted "+ sql;
        StringBuffer queryAll = new StringBuffer(querySql);
        Session session = openSession();
        Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		stmt = conn.prepareStatement(queryAll.toString());
		stmt.setInt(1, projectId);
		stmt.setString(2, startTime);
		stmt.setString(3, endTime+" 23:59:59");
		rs = stmt.executeQuery();
		while(rs.next()){
			submittedDates.add(rs.getString(1));
		}
		this.closeResources(rs, stmt, conn, session);
	}
	/**
	 * Each list item is a map with "sql" and "name"; the first column of the query's first row is
	 * stored under that name, and an empty result leaves only the name.
	 */
	public JSONArray toJsonArray(List list)throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JSONArray jsArray = new JSONArray();
		Map map = null;
		for(int i=0,num=list.size();i<num;i++){
			map = (Map)list.get(i);
			stmt = conn.prepareStatement((String)map.get("sql"));

			rs = stmt.executeQuery();
			JSONObject jso = new JSONObject();
			jso.put("name", map.get("name"));
			if(rs.next()){
				jso.put(map.get("name"), rs.getInt(1));
			}
			jsArray.add(jso);
		}
		this.closeResources(null, null, conn, session);
		return jsArray;
	}
	public JSONArray listSummaries(int projectId)throws SQLException{
		return null;
	}
	

}
