/*
 * Reads test plans, requirement attributes, requirements, test cases, bugs and users from a
 * per-project database and returns them as JSON arrays and maps for reporting. Every public method
 * follows the same path: it gets a schema name from describe(projectId) and opens a Hibernate
 * session. It then runs one prepared query on that session's JDBC connection, turns the rows into
 * JSONObject entries, and hands the result set, statement, connection and session to
 * closeResources in a finally block. The methods that return void instead write counts or values
 * into JSON the caller passes in, matching entries by their "value" or "id". Column names supplied
 * by callers pass through column() before being spliced into SQL, while values are bound as
 * parameters. Most methods taking a versionId treat -1 as "all versions".
 */
package com.lormeria.cbod.flex.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.JsonDataService;

/**
 * The class has no fields, so calls share no state. describe, openSession and closeResources come
 * from UserScopedDao.
 */
public class RequirementReportDao extends UserScopedDao implements JsonDataService {
	
	/**
	 * Returns the project's test plans whose planType is 1, one flat row per plan, in database
	 * order because there is no order by.
	 */
	@Override
	public JSONArray getRootItems(Integer projectId) throws SQLException {
		
		// The returned name is spliced in as a schema qualifier, as in name + ".testplan", so
		// every table the query touches is read from the schema it names.
		String dbName = describe(projectId);
		
		JSONArray result = new JSONArray();
			
		// The session is opened before the try block, so a failure in openSession leaves nothing
		// to release. Anything acquired after this point is released by the finally block even
		// when the query throws.
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			String sql = "select pk_id,name,Estimate_StartDate,Estimate_EndDate,Fact_StartDate,Fact_EndDate,Description,created_User,created_Date,tier,planType" + 
					     " from " + dbName + ".testplan where project_id = ? and planType = 1";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				// Every column is read with getString, so dates, ids and tier reach the JSON in
				// the driver's text form.
				row.put("id", rs.getString("pk_id"));
				row.put("name", rs.getString("name"));
				row.put("estimate_startDate", rs.getString("Estimate_StartDate"));
				row.put("estimate_endDate", rs.getString("Estimate_EndDate"));
				row.put("fact_StartDate", rs.getString("Fact_StartDate"));
				row.put("fact_endDate", rs.getString("Fact_EndDate"));
				row.put("desc", rs.getString("Description"));
				row.put("created_user", rs.getString("created_User"));
				row.put("created_date", rs.getString("created_Date"));
				row.put("tier", rs.getString("tier"));
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONArray getChildItems(Integer projectId) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Joins each project attribute to its definition and keeps only those with module_type
			// 2 and show_type 2. column_seq is turned into a value-column name below.
			String sql = "SELECT ap.column_seq,a.id,a.ab_name,a.defaultvalue FROM " + dbName + ".attributeproject as ap " + 
						 "inner join " + dbName + ".attribute as a on ap.Fk_Attribute_Id = a.id " + 
						 "where ap.projectId = ? and a.module_type = 2 and a.show_type = 2";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString(2));
				row.put("name", rs.getString(3));
				// Builds the name of the attribute value column: column_seq 7 gives "value7". That
				// is one of the value1 to value50 columns that buildItem, queryItems, patchItem
				// and queryNodes expose through their derived requirement table.
				row.put("columnName", "value" + rs.getString(1));
				row.put("propertyType", "2");
				String valueArr = rs.getString(4);
				// defaultvalue is a semicolon-separated list, so "High;Low" yields two entries,
				// each with name and value equal to the token and count "0". String.split keeps
				// empty tokens between doubled semicolons but drops trailing ones.
				String[] valArr = valueArr.split(";");
				if(valArr != null){
					JSONArray array = new JSONArray();
					JSONObject valMap = null;
					for(int j = 0; j < valArr.length; j++){
						valMap = new JSONObject();
						valMap.put("name", valArr[j]);
						valMap.put("value", valArr[j]);
						valMap.put("count", "0");
						array.add(valMap);
					}
					row.put("valueArr", array);
				} else {
					row.put("valueArr", "");
				}
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public JSONObject buildItem(Integer projectId, Integer versionId, String columnName, JSONArray propertyValArr) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
		
		String reqProperty = "";
		// Produces ",ra.value1,ra.value2,...,ra.value50": the fifty attribute columns added to the
		// derived table, so that outer clauses can name them as r.valueN next to the requirement's
		// own columns.
		for(int i = 1; i <= 50; i++){
			reqProperty = reqProperty + ",ra.value" + i;
		}
		
		String filterBy = "";
		List<String> filterValues = new ArrayList<String>();
		// A null propertyValArr counts as empty. filterBy then stays blank and the count is
		// narrowed only by project and version.
		int propertyCount = propertyValArr != null ? propertyValArr.size() : 0;
		JSONObject propertyValMap = null;
		for(int i = 0; i < propertyCount; i++){
			propertyValMap = propertyValArr.getJSONObject(i);
			String propertyName = propertyValMap.getString("columnName");
			JSONArray valArr = propertyValMap.getJSONArray("valueArr");
			int valCount = valArr.size();
			// A property with an empty valueArr adds no condition, so it does not narrow the
			// count.
			if(valCount > 0){
				// Each property adds one IN clause with one placeholder per value. {columnName:
				// "value3", valueArr: ["A","B"]} appends " and r.value3 in (?,? )" and queues "A"
				// and "B" for binding. The column name goes through column() because it is spliced
				// into the SQL, not bound.
				filterBy = filterBy + " and r." + column(propertyName) + " in (";
				for(int j = 0; j < valCount; j++){
					if(j > 0){
						filterBy = filterBy + ",";
					}
					filterBy = filterBy + "?";
					filterValues.add(valArr.getString(j));
				}
				filterBy = filterBy + " )";
			}
		}
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// The grouping column is spliced into both the select list and the group by, so it is
			// validated first. An invalid name throws SQLException before any statement is
			// prepared.
			columnName = column(columnName);
			// The derived table r is requirement left-joined to its attribute values, so
			// requirements without a value row still appear, with null valueN columns. Joining it
			// to plan_version_req keeps only requirements listed in a plan version of the same
			// project.
			String sql = "SELECT r." + columnName + ",count(r." + columnName + ") FROM " + dbName + ".plan_version_req as v " + 
				    	 "inner join " + 
						 "(SELECT r.*" + reqProperty + " " + 
						 "FROM " + dbName + ".requirement as r " + 
						 "left join " + dbName + ".requirement_attribute_value as ra " + 
						 "on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r " + 
						 "on (v.req_id = r.rqid and v.project_id = r.project_id) " + 
						 "where r.project_id = ? " + filterBy;
			// -1 means all versions; any other id is appended as a literal. Because it adds no
			// placeholder, it does not shift the parameter positions. With -1, a requirement
			// listed under several versions is joined once per listing and counted that many
			// times.
			if(versionId != -1){
				sql = sql + " and v.version_id = " + versionId;
			}
			sql = sql + " group by r." + columnName;
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			// Placeholders are numbered in SQL order. The project id comes first, then the filter
			// values in the order filterBy added them, e.g. indices 2 and 3 for "A" and "B".
			pstmt.setInt(index++, projectId);
			for(String filterValue : filterValues){
				pstmt.setString(index++, filterValue);
			}
			rs = pstmt.executeQuery();
			while(rs.next()) {
				// Each group becomes one entry mapping the column value to its count, both as
				// strings, e.g. {"High":"4","Low":"1"} when grouping on value3.
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONArray queryItems(Integer projectId, Integer versionId, String columnName, String columnVal) throws SQLException {
	
		String dbName = describe(projectId);
	
		String reqProperty = "";
		for(int i = 1; i <= 50; i++){
			reqProperty = reqProperty + ",ra.value" + i;
		}
		
		JSONArray result = new JSONArray();
		
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Returns the id and name of each requirement in the project whose named column equals
			// columnVal, optionally within one plan version. With versionId -1, a requirement in
			// several versions appears once per version.
			String sql = "SELECT r.RQID,r.NAME FROM " + dbName + ".plan_version_req as v " + 
				    	 "inner join " + 
						 "(SELECT r.*" + reqProperty + " " + 
						 "FROM " + dbName + ".requirement as r " + 
						 "left join " + dbName + ".requirement_attribute_value as ra " + 
						 "on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r " + 
						 "on (v.req_id = r.rqid and v.project_id = r.project_id) " + 
						 "where r.project_id = ? ";
			if(versionId != -1){
				sql = sql + " and v.version_id = " + versionId;
			}
			// The column is validated and spliced into the SQL, while the compared value is bound,
			// so columnVal is matched as a plain string.
			sql = sql + " and r." + column(columnName) + " = ?";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			// There are two placeholders, in SQL order: project id, then columnVal. The literal
			// version clause between them adds none.
			pstmt.setInt(index++, projectId);
			pstmt.setString(index++, columnVal);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString(1));
				row.put("name", rs.getString(2));
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONArray filterItems(Integer projectId, JSONArray propertyValArr) throws SQLException {
		String dbName = describe(projectId);

		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// This is an inner join, so requirements with no attribute-value row are left out. The
			// project id is bound twice, once for each table.
			String sql = "SELECT r.RQID,r.NAME,ra.* FROM " + dbName + ".requirement as r " + 
						 "inner join " + dbName + ".requirement_attribute_value as ra on r.rqId = ra.rqid " + 
						 "where r.project_id = ? and ra.project_id = ?";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("r.RQID"));
				row.put("name", rs.getString("r.NAME"));
				// Each propertyValArr entry copies the ra column named by its columnName into the
				// row under that same key, so "value3" reads ra.value3. A null array adds only id
				// and name.
				int propertyCount = propertyValArr != null ? propertyValArr.size() : 0;
				JSONObject propertyValMap = null;
				for(int i = 0; i < propertyCount; i++){
					propertyValMap = propertyValArr.getJSONObject(i);
					row.put(propertyValMap.getString("columnName"), rs.getString("ra." + propertyValMap.getString("columnName")));
				}
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public void syncItems(Integer projectId, JSONArray acceptArr, JSONArray requirementArr) throws SQLException {
	
		String dbName = describe(projectId);
	
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Runs the same query as filterItems but returns nothing. Its effect is on the
			// caller's requirementArr, whose entries are changed in place.
			String sql = "SELECT r.RQID,r.NAME,ra.* FROM " + dbName + ".requirement as r " + 
						 "inner join " + dbName + ".requirement_attribute_value as ra on r.rqId = ra.rqid " + 
						 "where r.project_id = ? and ra.project_id = ?";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				// RQID is read as an int so it can be compared with each requirement entry's
				// integer id.
				int id = rs.getInt("r.RQID");
				int requirementCount = requirementArr != null ? requirementArr.size() : 0;
				JSONObject requirementMap = null;
				for(int i = 0; i < requirementCount; i++){
					requirementMap = requirementArr.getJSONObject(i);
					// Only the first entry with this id is updated; the break skips later
					// duplicates. Database rows with no matching entry are ignored.
					if(id == requirementMap.getInt("id")){
						int acceptCount = acceptArr != null ? acceptArr.size() : 0;
						JSONObject acceptMap = null;
						for(int j = 0; j < acceptCount; j++){
							acceptMap = acceptArr.getJSONObject(j);
							// Every accept column is copied from ra into the matched entry under
							// its own columnName. A null acceptArr copies nothing.
							requirementMap.put(acceptMap.getString("columnName"), rs.getString("ra." + acceptMap.getString("columnName")));
						}
						break;
					}
				}
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
	}
	
	@Override
	public JSONArray selectItems(Integer projectId, Integer versionId, JSONArray acceptArr) throws SQLException {
	
		String dbName = describe(projectId);

		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Lists requirements linked to a plan version of the project. Being a plain inner
			// join, it yields one row per version listing when versionId is -1.
			String sql = "SELECT r.* FROM " + dbName + ".requirement as r " + 
					 	 "inner join " + dbName + ".plan_version_req as vr on r.rqId = vr.req_id " + 
					 	 "where r.project_id = ? and vr.project_id = ?";
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("r.rqId"));
				row.put("name", rs.getString("r.name"));
				// acceptArr supplies the extra requirement columns to return. Each is read as
				// r.<columnName> and stored under the bare columnName.
				int acceptCount = acceptArr.size();
				JSONObject acceptMap = null;
				for(int i = 0; i < acceptCount; i++){
					acceptMap = acceptArr.getJSONObject(i);
					row.put(acceptMap.getString("columnName"), rs.getString("r." + acceptMap.getString("columnName")));
				}
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public JSONObject getItem(Integer projectId) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
		
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Counts, per requirement, the joined scene and case rows. A requirement with two
			// scenes holding three and two cases maps to "5".
			String sql = "SELECT rs.fk_req_id,count(rs.fk_req_id) FROM " + dbName + ".tc_req_scene as rs " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where rs.project_id = ? and a.project_id = ? " + 
						 "group by rs.fk_req_id";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public JSONObject getItemDetail(Integer projectId) throws SQLException {

		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
		
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Adding bug_table makes this a per-requirement bug count. A case with two bugs adds
			// 2, and a case with no bugs adds nothing because the join is inner.
			String sql = "SELECT rs.fk_req_id,count(rs.fk_req_id) FROM " + dbName + ".tc_req_scene as rs " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where rs.project_id = ? and a.project_id = ? and b.project_id = ? " + 
						 "group by rs.fk_req_id";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONArray getItemList(Integer projectId) throws SQLException {
		
		String dbName = describe(projectId);
	
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = session.connection();
			// Returns one row per case, with its scene and requirement ids, for cases whose scene
			// belongs to the project.
			String sql = "SELECT rs.pk_id,rs.fk_req_id,a.pk_id FROM " + dbName + ".tc_req_scene as rs " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where rs.project_id = ? and a.project_id = ?";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				// rs.pk_id and a.pk_id share the column name pk_id, so the table-qualified label
				// is what tells them apart.
				row.put("sceneId", rs.getString("rs.pk_id"));
				row.put("reqId", rs.getString("rs.fk_req_id"));
				row.put("caseId", rs.getString("a.pk_id"));
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public JSONArray getItemChildren(Integer projectId) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Gives the same triples as getItemList, but only for cases with at least one bug. A
			// case repeats once per bug, because bug_table is inner-joined without grouping.
			String sql = "SELECT rs.pk_id,rs.fk_req_id,a.pk_id FROM " + dbName + ".tc_req_scene as rs " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where rs.project_id = ? and a.project_id = ? and b.project_id = ?";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("sceneId", rs.getString("rs.pk_id"));
				row.put("reqId", rs.getString("rs.fk_req_id"));
				row.put("caseId", rs.getString("a.pk_id"));
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONObject updateItem(Integer projectId, JSONObject criteriaMap) throws SQLException {
		String dbName = describe(projectId);
	
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Counts cases per run_state through plan-version requirements and their scenes. The
			// fixed "where 1 = 1" lets every criterion below begin with " and".
			String sql = "select a.run_state,count(a.run_state) from " + dbName + ".plan_version_req as v " + 
						 "inner join " + dbName + ".requirement as r on v.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as s on r.rqid = s.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on s.pk_id = a.fk_scene_id " + 
						 "where 1 = 1 ";
		
			// type selects the filter. Type 1 limits to one requirement by rqId, type 2 to one
			// version unless versionId is -1, and type 3 to a version plus cases created by
			// userName. Any other type adds no filter.
			int type = criteriaMap.getInt("type");
			String userName = null;
			if(type == 1){
				int id = criteriaMap.getInt("rqId");
				sql = sql + " and r.rqid = " + id;
			}
			if(type == 2){
				if(criteriaMap.getInt("versionId") != -1){
					int versionId = criteriaMap.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId;
				}
			}
			if(type == 3){
				if(criteriaMap.getInt("versionId") != -1){
					int versionId = criteriaMap.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId;
				}
				userName = criteriaMap.getString("userName");
				sql = sql + " and a.created_user = ?";
			}
			sql = sql + " group by a.run_state";
			pstmt = conn.prepareStatement(sql);
			// Only type 3 adds a placeholder, so it is the sole parameter, at index 1; the rqId
			// and versionId filters are inlined as integers.
			if(type == 3){
				pstmt.setString(1, userName);
			}
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public JSONObject findItem(Integer projectId, Integer versionId, Integer reqNo, String userName) throws SQLException {
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// The inner select keeps distinct (pk_id, run_state, name) rows, so a case reached by
			// several join paths is counted once by the outer group by. Several version listings
			// or base-info rows are examples of such paths.
			String sql = "select run_state,count(run_state) from (select  distinct(a.pk_id),a.run_state,a.name from " + dbName + ".plan_version_req as vr " +
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id " +
						 "where mc.case_user_name = ?";
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			sql = sql + " ) as c group by run_state";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			// case_user_name is matched against a composed key: reqNo 12 and userName "tester"
			// give "No.12_tester".
			pstmt.setString(index++, "No." + reqNo + "_" + userName);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONObject patchItem(Integer projectId, Integer versionId, Object userName, JSONObject criteriaMap) throws SQLException {
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Builds the same fifty-column list as buildItem, so the property criteria can name
			// any r.valueN column.
			String reqProperty = "";
			for(int i = 1; i <= 50; i++){
				reqProperty = reqProperty + ",ra.value" + i;
			}
			String sql = "SELECT a.run_state,count(a.run_state) FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + 
						 "(SELECT r.*" + reqProperty + " " + 
						 "FROM " + dbName + ".requirement as r " + 
						 "left join " + dbName + ".requirement_attribute_value as ra " + 
						 "on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r " + 
						 "on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".requirement_attribute_value as ra on r.rqid = ra.rqid " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where 1 = 1 ";
			// Collects bound string values in the exact order their placeholders are appended. The
			// version placeholder is bound separately as an int, because when present it always
			// comes first.
			List<String> params = new ArrayList<String>();
			if(versionId != -1){
				sql = sql + " and vr.version_id = ?";
			}
			// A present "id" key limits the count to that requirement; its value is bound as a
			// string.
			if(criteriaMap.get("id") != null){
				sql = sql + " and r.rqid = ?";
				params.add(criteriaMap.getString("id"));
			}
			JSONArray propertyValArr = null;
			if(criteriaMap.get("propertyValueArr") != null){
				propertyValArr = criteriaMap.getJSONArray("propertyValueArr");
			}
			int propertyCount = propertyValArr != null ? propertyValArr.size() : 0;
			JSONObject propertyValMap = null;
			for(int i = 0; i < propertyCount; i++){
				propertyValMap = propertyValArr.getJSONObject(i);
				JSONArray valArr = propertyValMap.getJSONArray("valueArr");
				// A property without values adds no IN clause. Otherwise each value list becomes "
				// and r.valueN in (?,...)", with the column name validated by column().
				if(valArr != null){
					int valCount = valArr.size();
					if(valCount > 0){
						sql = sql + " and r." + column(propertyValMap.getString("columnName")) + " in (";
						for(int j = 0; j < valCount; j++){
							sql = sql + (j == 0 ? "" : ",");
							sql = sql + "?";
							params.add(valArr.getString(j));
						}
						sql = sql + ")";
					}
				}
			}
			// userName may be any object and is bound through toString. A null skips the creator
			// filter.
			if(userName != null){
				sql = sql + " and a.created_user = ?";
				params.add(userName.toString());
			}
			sql = sql + " group by a.run_state";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			// Example: versionId 5, id "9", value3 in [A,B] and userName "tester" bind 5 at index
			// 1, "9" at 2, "A" and "B" at 3 and 4, and "tester" at 5.
			if(versionId != -1){
				pstmt.setInt(index++, versionId);
			}
			for(String param : params){
				pstmt.setString(index++, param);
			}
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONArray listItemsByParent(Integer projectId, Integer versionId, JSONObject requirementMeta) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Lists cases in a given run state, reached through requirements and scenes. The same
			// type switch as updateItem narrows by requirement, version or creator.
			String sql = "SELECT a.* FROM " + dbName + ".plan_version_req as v " + 
						 "inner join " + dbName + ".requirement as r on v.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where a.run_state = ?";
		
			int type = requirementMeta.getInt("type");
			String userName = null;
			if(type == 1){
				int id = requirementMeta.getInt("rqId");
				sql = sql + " and r.rqid = " + id;
			}
			if(type == 2){
				if(requirementMeta.getInt("versionId") != -1){
					int versionId2 = requirementMeta.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId2;
				}
			}
			if(type == 3){
				if(requirementMeta.getInt("versionId") != -1){
					int versionId2 = requirementMeta.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId2;
				}
				userName = requirementMeta.getString("userName");
				sql = sql + " and a.created_user = ?";
			}
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, versionId);
			if(type == 3){
				pstmt.setString(index++, userName);
			}
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("a.pk_id"));
				row.put("name", rs.getString("a.name"));
				// bug_count starts as the string "0" in every row. bindItems writes real counts
				// into entries whose id reads as an integer.
				row.put("bug_count", "0");
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONArray searchItems(Integer projectId, Integer versionId, String queryCondition, JSONObject requirementMeta) throws SQLException {
	
		String dbName = describe(projectId);

		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			String sql = "SELECT a.* FROM " + dbName + ".plan_version_req as v " + 
						 "inner join " + dbName + ".requirement as r on v.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where a.run_state = ?";
		
			int type = requirementMeta.getInt("type");
			String userName = null;
			if(type == 1){
				int id = requirementMeta.getInt("rqId");
				sql = sql + " and r.rqid = " + id;
			}
			if(type == 2){
				if(requirementMeta.getInt("versionId") != -1){
					int versionId2 = requirementMeta.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId2;
				}
			}
			if(type == 3){
				if(requirementMeta.getInt("versionId") != -1){
					int versionId2 = requirementMeta.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId2;
				}
				userName = requirementMeta.getString("userName");
				sql = sql + " and a.created_user = ?";
			}
			// The name filter is always added, so an empty queryCondition gives the pattern "%%",
			// which matches every non-null name.
			sql = sql + " and a.name like ?";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, versionId);
			if(type == 3){
				pstmt.setString(index++, userName);
			}
			// The pattern is bound last, after the run state and, for type 3, the user name,
			// matching the placeholder order in the SQL.
			pstmt.setString(index++, "%" + queryCondition + "%");
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("a.pk_id"));
				row.put("name", rs.getString("a.name"));
				row.put("bug_count", "0");
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}

		return result;
	}
	
	@Override
	public JSONObject saveItemDetail(Integer projectId, Integer versionId, JSONObject requirementMeta) throws SQLException {
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Joining bug_table and grouping by case gives, for each case in the run state, how
			// many bugs it has. Cases with no bugs produce no entry.
			String sql = "SELECT a.pk_id,count(a.pk_id) FROM " + dbName + ".plan_version_req as v " + 
						 "inner join " + dbName + ".requirement as r on v.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where a.run_state = ?";
		
			int type = requirementMeta.getInt("type");
			String userName = null;
			if(type == 1){
				int id = requirementMeta.getInt("rqId");
				sql = sql + " and r.rqid = " + id;
			}
			if(type == 2){
				if(requirementMeta.getInt("versionId") != -1){
					int versionId2 = requirementMeta.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId2;
				}
			}
			if(type == 3){
				if(requirementMeta.getInt("versionId") != -1){
					int versionId2 = requirementMeta.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId2;
				}
				userName = requirementMeta.getString("userName");
				sql = sql + " and a.created_user = ?";
			}
			sql = sql + " group by a.pk_id";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, versionId);
			if(type == 3){
				pstmt.setString(index++, userName);
			}
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public void replaceItem(Integer projectId, JSONObject propertyMeta, JSONObject report) throws SQLException {
		
		String dbName = describe(projectId);
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			String propertyName = propertyMeta.getString("columnName");
		
			propertyName = column(propertyName);
			// Counts bugs per value of the bug column named by propertyMeta.columnName, over bugs
			// linked to plan-version requirements. The column is validated before it is spliced
			// into both select and group by.
			String sql = "SELECT b." + propertyName + ",count(b." + propertyName + ") FROM " + dbName + ".plan_version_req as v " + 
						 "inner join " + dbName + ".requirement as r on v.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where 1 = 1";
		
			// report.type picks the scope. Type 1 is one requirement and type 2 one version unless
			// -1. Type 3 is bugs reported by userId, which is bound, and type 4 is one case whose
			// integer id is inlined as a quoted literal. Other types count every linked bug.
			int type = report.getInt("type");
			String userId = null;
			if(type == 1){
				int id = report.getInt("rqId");
				sql = sql + " and r.rqid = " + id;
			}
			if(type == 2){
				if(report.getInt("versionId") != -1){
					int versionId = report.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId;
				}
			}
			if(type == 3){
				userId = report.getString("userId");
				sql = sql + " and b.reporter_id = ?";
			}
			if(type == 4){
				int caseId = report.getInt("caseId");
				sql = sql + " and a.pk_id = '" + caseId + "'";
			}
			sql = sql + " group by b." + propertyName;
			pstmt = conn.prepareStatement(sql);
			if(type == 3){
				pstmt.setString(1, userId);
			}
			rs = pstmt.executeQuery();
		
			// Counts go into the caller's valueArr entries whose "value" equals the group value. A
			// group "2" with 7 bugs sets count "7" on the entry with value "2". Entries with no
			// bugs keep their prior count, and groups with no entry are dropped.
			JSONArray valArr = propertyMeta.getJSONArray("valueArr");
			int valCount = valArr.size();
			JSONObject valMap = null;
			while(rs.next()) {
				String value = rs.getString(1);
				for(int i = 0; i < valCount; i++){
					valMap = valArr.getJSONObject(i);
					if(value.equals(valMap.getString("value"))){
						valMap.put("count", rs.getString(2));
						break;
					}
				}
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
	}
	
	@Override
	public void saveItemList(Integer projectId, Integer versionId, JSONArray statisticsArr) throws SQLException {
		String dbName = describe(projectId);
		
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			// Counts cases per run_state, narrowed only by the optional version.
			String sql = "SELECT a.run_state,count(a.run_state) FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where 1 = 1 ";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			sql = sql + " group by a.run_state";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				// run_state is read as an int and compared with each statistics entry's integer
				// "value". Only the first matching entry receives the count, and states with no
				// entry are ignored.
				int value = rs.getInt(1);
				int statisticsCount = statisticsArr.size();
				JSONObject statisticsMap = null;
				for(int i = 0; i < statisticsCount; i++){
					statisticsMap = statisticsArr.getJSONObject(i);
					if(value == statisticsMap.getInt("value")){
						statisticsMap.put("count", rs.getString(2));
						break;
					}
				}
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
	}

	@Override
	public JSONArray listItemsInRange(Integer projectId, Integer versionId, Integer excuteStatus) throws SQLException {
		String dbName = describe(projectId);
		
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Lists the cases in one run state, optionally within one version. With versionId -1,
			// a case appears once per plan-version row of its requirement.
			String sql = "SELECT a.* FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where a.run_state = ?";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, excuteStatus);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("a.pk_id"));
				row.put("name", rs.getString("a.name"));
				row.put("bug_count", "0");
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}

		return result;
	}

	@Override
	public JSONArray listItemsByLevel(Integer projectId, Integer versionId, Integer excuteStatus) throws SQLException {

		String dbName = describe(projectId);
	
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Uses the same query, binding and row shape as listItemsInRange.
			String sql = "SELECT a.* FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where a.run_state = ?";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, excuteStatus);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("a.pk_id"));
				row.put("name", rs.getString("a.name"));
				row.put("bug_count", "0");
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}

		return result;
	}

	@Override
	public void bindItems(Integer projectId, Integer versionId, Integer excuteStatus, JSONArray caseArr) throws SQLException {
		String dbName = describe(projectId);
	
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Counts bugs per case for cases in the given run state. Cases without bugs drop out
			// of the inner join and keep whatever bug_count caseArr already holds.
			String sql = "SELECT a.pk_id,count(a.pk_id) FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where a.run_state = ?";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			sql = sql + " group by a.pk_id";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, excuteStatus);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				int id = rs.getInt(1);
				int count = rs.getInt(2);
				int caseCount = caseArr.size();
				JSONObject caseMap = null;
				for(int i = 0; i < caseCount; i++){
					caseMap = caseArr.getJSONObject(i);
					if(id == caseMap.getInt("id")){
						// The count is stored as an integer, unlike the "0" strings written by the
						// list methods. Only the first entry with this id is updated.
						caseMap.put("bug_count", count);
						break;
					}
				}
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
	}
	
	@Override
	public void removeItems(JSONArray deleteArr, Integer projectId) throws SQLException {
		String dbName = describe(projectId);
		
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// In LIKE each _ is a one-character wildcard, so this can return more names than the
			// literal prefix. The exact equals check below decides which rows are used, and rows
			// are processed in plname order.
			String sql = "SELECT * FROM " + dbName + ".tx_pklistmemo where plname like 'bug_table_%' order by plname";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			int deleteCount = deleteArr.size();
			while(rs.next()) {
				String name = rs.getString("plname");
				for(int i = 0; i < deleteCount; i++){
					JSONObject deleteMap = deleteArr.getJSONObject(i);
					// A memo row named "bug_table_" + columnName supplies one selectable value for
					// that property. For example, plname "bug_table_severity" adds an entry to the
					// deleteArr item whose columnName is "severity". Entries are appended to the
					// existing valueArr, so a second call adds them again.
					if(name.equals("bug_table_" + deleteMap.getString("columnName"))){
						JSONObject valMap = new JSONObject();
						valMap.put("propertyName", deleteMap.getString("columnName"));
						valMap.put("name", rs.getString("tx_desc"));
						valMap.put("value", rs.getString("tx_value"));
						valMap.put("count", "0");
						deleteMap.getJSONArray("valueArr").add(valMap);
					}
				}
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
	}
	
	@Override
	public JSONObject getItemSummary(Integer projectId) throws SQLException {

		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();

		// Builds a descriptor for the bug category_id column in the shape the per-value count
		// methods fill: a columnName plus a valueArr of {propertyName, name, value, count}.
		result.put("name", "");
		result.put("columnName", "category_id");
		result.put("propertyType", 1);
		
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			String sql = "SELECT * FROM " + dbName + ".project_category_table where project_id = ?";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			JSONArray valArr = new JSONArray();
			JSONObject valMap = null;
			while(rs.next()) {
				valMap = new JSONObject();
				valMap.put("propertyName", "category_id");
				valMap.put("name", rs.getString("category"));
				valMap.put("value", rs.getString("category_id"));
				valMap.put("count", "0");
				valArr.add(valMap);
			}
			// A fixed entry with value "0" is always appended after the project's categories, so
			// valueArr has at least one element even when the project has none.
			valMap = new JSONObject();
			valMap.put("propertyName", "category_id");
			valMap.put("name", "未选择");
			valMap.put("value", "0");
			valMap.put("count", "0");
			valArr.add(valMap);
			result.put("valueArr", valArr);
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public void storeItem(Integer projectId, Integer versionId, JSONObject propertyMeta) throws SQLException {
		
		String dbName = describe(projectId);
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			String propertyName = propertyMeta.getString("columnName");
		
			propertyName = column(propertyName);
			// Gives the same per-value bug count as replaceItem, scoped only by the optional
			// version.
			String sql = "SELECT b." + propertyName + ",count(b." + propertyName + ") FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where 1 = 1";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			sql = sql + " group by b." + propertyName;
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
		
			JSONArray valArr = propertyMeta.getJSONArray("valueArr");
			int valCount = valArr.size();
			JSONObject valMap = null;
			while(rs.next()) {
				String value = rs.getString(1);
				for(int i = 0; i < valCount; i++){
					valMap = valArr.getJSONObject(i);
					// As in replaceItem, a matching group overwrites the entry's count and groups
					// without an entry are discarded.
					if(value.equals(valMap.getString("value"))){
						valMap.put("count", rs.getString(2));
						break;
					}
				}
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
	}

	@Override
	public JSONArray collectItems(Integer projectId, String propertyName, JSONArray categoryArr, JSONObject propertyMeta) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			String sql = "SELECT b.* FROM " + dbName + ".plan_version_req as v " + 
						 "inner join " + dbName + ".requirement as r on v.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where 1 = 1";
			// A non-empty categoryArr restricts bugs to those whose propertyName column holds one
			// of its values, with one placeholder each. Null or empty means no restriction.
			if(categoryArr != null && categoryArr.size() > 0){
				sql = sql + " and b." + column(propertyName) + " in (";
				int size = categoryArr.size();
				for(int i = 0; i < size; i++){
					if(i > 0){
						sql = sql + ",";
					}
					sql = sql + "?";
				}
				sql = sql + ")";
			}
			// Uses the same four scope types as replaceItem, read from propertyMeta.
			int type = propertyMeta.getInt("type");
			String userId = null;
			if(type == 1){
				int rqId = propertyMeta.getInt("rqId");
				sql = sql + " and r.rqid = " + rqId;
			}
			if(type == 2){
				if(propertyMeta.getInt("versionId") != -1){
					int versionId = propertyMeta.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId;
				}
			}
			if(type == 3){
				userId = propertyMeta.getString("userId");
				sql = sql + " and b.reporter_id = ?";
			}
			if(type == 4){
				int caseId = propertyMeta.getInt("caseId");
				sql = sql + " and a.pk_id = '" + caseId + "'";
			}
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			// Parameters are bound in SQL order: the category values first, then the reporter id
			// for type 3.
			if(categoryArr != null && categoryArr.size() > 0){
				for(int i = 0; i < categoryArr.size(); i++){
					pstmt.setString(index++, categoryArr.getString(i));
				}
			}
			if(type == 3){
				pstmt.setString(index++, userId);
			}
			rs = pstmt.executeQuery();
			JSONObject bugMap = null;
			while(rs.next()) {
				bugMap = new JSONObject();
				bugMap.put("id", rs.getString("b.id"));
				bugMap.put("name", rs.getString("b.alias"));
				bugMap.put("priority", rs.getString("b.priority"));
				bugMap.put("severity", rs.getString("b.severity"));
				bugMap.put("reproducibility", rs.getString("b.reproducibility"));
				bugMap.put("category", rs.getString("b.category"));
				bugMap.put("summary", rs.getString("b.summary"));
				bugMap.put("deadline", rs.getString("b.deadline"));
				bugMap.put("bugNewId", rs.getString("b.bug_new_id"));
				bugMap.put("caseId", rs.getString("b.fk_case_id"));
				bugMap.put("status", rs.getString("b.status"));
				// Output keys are fixed, and some differ from their columns, such as name from
				// alias and bugNewId from bug_new_id.
				bugMap.put("activityId", rs.getString("b.sponsorship_total"));
				bugMap.put("create_date", rs.getString("b.date_submitted"));
				bugMap.put("last_update_date", rs.getString("b.last_updated"));
				result.add(bugMap);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONArray queryNodesWithFilter(Integer projectId, String propertyName, JSONArray categoryArr, JSONObject propertyMeta,
			String queryCondition) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			String sql = "SELECT b.* FROM " + dbName + ".plan_version_req as v " + 
					"inner join " + dbName + ".requirement as r on v.req_id = r.rqId " + 
					"inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
					"inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
					"inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
					"where 1 = 1 ";
			if(categoryArr != null && categoryArr.size() > 0){
				sql = sql + " and b." + column(propertyName) + " in (";
				int size = categoryArr.size();
				for(int i = 0; i < size; i++){
					if(i > 0){
						sql = sql + ",";
					}
					sql = sql + "?";
				}
				sql = sql + ")";
			}
			int type = propertyMeta.getInt("type");
			String userId = null;
			if(type == 1){
				int rqId = propertyMeta.getInt("rqId");
				sql = sql + " and r.rqid = " + rqId;
			}
			if(type == 2){
				if(propertyMeta.getInt("versionId") != -1){
					int versionId = propertyMeta.getInt("versionId");
					sql = sql + " and v.version_id = " + versionId;
				}
			}
			if(type == 3){
				userId = propertyMeta.getString("userId");
				sql = sql + " and b.reporter_id = ?";
			}
			if(type == 4){
				int caseId = propertyMeta.getInt("caseId");
				sql = sql + " and a.pk_id = '" + caseId + "'";
			}
			// An empty queryCondition skips the alias filter. Any other value is matched as a
			// substring of alias.
			if(!"".equals(queryCondition)){
				sql = sql + " and b.alias like ?";
			}
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			if(categoryArr != null && categoryArr.size() > 0){
				for(int i = 0; i < categoryArr.size(); i++){
					pstmt.setString(index++, categoryArr.getString(i));
				}
			}
			if(type == 3){
				pstmt.setString(index++, userId);
			}
			// Parameters are bound in SQL order: categories, then the reporter id, then the alias
			// pattern.
			if(!"".equals(queryCondition)){
				pstmt.setString(index++, "%" + queryCondition + "%");
			}
			rs = pstmt.executeQuery();
			JSONObject bugMap = null;
			while(rs.next()) {
				bugMap = new JSONObject();
				bugMap.put("id", rs.getString("b.id"));
				bugMap.put("name", rs.getString("b.alias"));
				bugMap.put("priority", rs.getString("b.priority"));
				bugMap.put("severity", rs.getString("b.severity"));
				bugMap.put("reproducibility", rs.getString("b.reproducibility"));
				bugMap.put("category", rs.getString("b.category"));
				bugMap.put("summary", rs.getString("b.summary"));
				bugMap.put("deadline", rs.getString("b.deadline"));
				bugMap.put("bugNewId", rs.getString("b.bug_new_id"));
				bugMap.put("caseId", rs.getString("b.fk_case_id"));
				bugMap.put("status", rs.getString("b.status"));
				bugMap.put("activityId", rs.getString("b.sponsorship_total"));
				bugMap.put("create_date", rs.getString("b.date_submitted"));
				bugMap.put("last_update_date", rs.getString("b.last_updated"));
				result.add(bugMap);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public JSONObject getNodeInfo(Integer projectId, Integer versionId) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			// Counts bugs per reporter_id for requirements in plan versions. With versionId -1, a
			// bug is counted once per version listing of its requirement.
			String sql = "SELECT b.reporter_id,count(b.reporter_id) FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where 1 = 1";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			sql = sql + " group by b.reporter_id";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public JSONObject getLinkInfo(Integer projectId, Integer versionId) throws SQLException {
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			// Counts cases per owner in mcm_case_baseinfo, skipping rows with an empty owner name.
			// A case with several base-info rows is counted once per row, since nothing here
			// deduplicates.
			String sql = "SELECT mc.case_user_name,count(a.pk_id) FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id " +
						 "where mc.case_user_name != ''";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			// Groups by the case owner, so each key is a user name holding that user's count.
			sql = sql + " group by mc.case_user_name";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}

		return result;
	}

	@Override
	public JSONObject getOwnerInfo(Integer projectId, Integer versionId) throws SQLException {
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			// Counts cases per creator. The count is of joined rows, so repeats through several
			// version listings add up.
			String sql = "SELECT a.created_user,count(a.created_user) FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where 1 = 1";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			sql = sql + " group by a.created_user";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}

		return result;
	}
	
	@Override
	public JSONArray getItemTree(Integer projectId) throws SQLException {
		String dbName = describe(projectId);
		
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Users are chosen by their current project id. The three count fields are seeded with
			// "0".
			String sql = "select id,userName,realName from " + dbName + ".user_table where current_project_id = ?";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("id"));
				row.put("name", rs.getString("userName"));
				row.put("realName", rs.getString("realName"));
				row.put("bug_count", "0");
				row.put("case_count", "0");
				row.put("run_case_count", "0");
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public void updateNode(Integer projectId, Integer versionId, Integer userId, JSONObject propertyMeta) throws SQLException {
		
		String dbName = describe(projectId);
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			String propertyName = propertyMeta.getString("columnName");
		
			propertyName = column(propertyName);
			// Gives per-value bug counts limited to bugs reported by userId, which is bound as an
			// int at the only placeholder.
			String sql = "SELECT b." + propertyName + ",count(b." + propertyName + ") FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where b.reporter_id = ?";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			sql = sql + " group by b." + propertyName;
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, userId);
			rs = pstmt.executeQuery();
		
			JSONArray valArr = propertyMeta.getJSONArray("valueArr");
			int valCount = valArr.size();
			JSONObject valMap = null;
			while(rs.next()) {
				String value = rs.getString(1);
				for(int i = 0; i < valCount; i++){
					valMap = valArr.getJSONObject(i);
					if(value.equals(valMap.getString("value"))){
						valMap.put("count", rs.getString(2));
						break;
					}
				}
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
	}

	@Override
	public JSONArray listNodesByName(Integer projectId, Integer versionId, String queryCondition) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			// queryCondition is compared for equality with created_user, not used as a pattern.
			String sql = "SELECT a.* FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "where a.created_user = ?";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, queryCondition);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("a.pk_id"));
				row.put("name", rs.getString("a.name"));
				row.put("bug_count", "0");
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}

		return result;
	}

	@Override
	public JSONObject createNode(Integer projectId, Integer versionId, String queryCondition) throws SQLException {
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			String sql = "SELECT a.pk_id,count(a.pk_id) FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".bug_table as b on a.pk_id = b.fk_case_id " + 
						 "where a.created_user = ?";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
		
			sql = sql + " group by a.pk_id";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, queryCondition);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				// Keys and values are read as ints, so each entry maps a case id to its bug count.
				// Cases without bugs do not appear.
				result.put(rs.getInt(1), rs.getInt(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public JSONArray listNodesByType(Integer projectId, Integer versionId, Integer reqId, String queryCondition)
			throws SQLException {

		String dbName = describe(projectId);

		JSONArray result = new JSONArray();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
		
			// distinct applies to the whole selected row, so identical rows for one case are
			// merged. Such rows arise from several version listings or base-info rows.
			String sql = "SELECT distinct(a.pk_id), a.* FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id " +
						 "where mc.case_user_name = ?";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			// Uses the same composed owner key as findItem: reqId 3 and queryCondition "tester"
			// give "No.3_tester".
			pstmt.setString(index++, "No." + reqId + "_" + queryCondition);
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("a.pk_id"));
				row.put("name", rs.getString("a.name"));
				row.put("bug_count", "0");
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}

		return result;
	}

	@Override
	public JSONObject findNode(Integer projectId, Integer versionId, Integer reqId, String queryCondition) throws SQLException {
		
		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			String sql = "SELECT a.pk_id,count(a.pk_id) FROM " + dbName + ".plan_version_req as vr " + 
						 "inner join " + dbName + ".requirement as r on vr.req_id = r.rqId " + 
						 "inner join " + dbName + ".tc_req_scene as rs on r.rqid = rs.fk_req_id " + 
						 "inner join " + dbName + ".allcase as a on rs.pk_id = a.fk_scene_id " + 
						 "inner join " + dbName + ".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id " +
						 "where mc.case_user_name = ? ";
		
			if(versionId != -1){
				sql = sql + " and vr.version_id = " + versionId;
			}
		
			// Grouping by case counts, for each case, the join rows that reached it through
			// base-info rows and version listings.
			sql = sql + " group by (a.pk_id)";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, "No." + reqId + "_" + queryCondition);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}
	
	@Override
	public JSONObject getNodeMeta(Integer projectId, Integer rqId) throws SQLException {

		String dbName = describe(projectId);
		
		JSONObject result = new JSONObject();
			
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = session.connection();
			String sql = "select * from " + dbName + ".requirement where project_id = ? and rqId = ?";
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			pstmt.setInt(index++, rqId);
			rs = pstmt.executeQuery();
			// Each matching row overwrites the same keys. If several rows match, the last one
			// wins; if none match, the object stays empty.
			while(rs.next()) {
				result.put("id", rs.getInt("rqid"));
				result.put("label", rs.getString("name"));
				result.put("level", rs.getInt("level"));
				result.put("parentId", rs.getInt("parent_id"));
				result.put("orderId", rs.getInt("rq_order_id"));
				result.put("rqChildNo", rs.getInt("rq_child_no"));
				result.put("tier", rs.getString("tier"));
				// created_date is read as a java.sql.Date and handed to CommonUtils.formatDateTime
				// for the text stored here.
				result.put("createDate", CommonUtils.formatDateTime(rs.getDate("created_date")));
				result.put("lockType", rs.getInt("rq_lock_type"));
				result.put("lockUser", rs.getString("rq_lock_user"));
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	@Override
	public JSONObject loadNodeConfig(int rqId, int projectId) throws Exception {
		
		String dbName = describe(projectId);
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		JSONObject statisticsMap = new JSONObject();
		
		try {
			// The session is opened inside the try here. If opening fails, closeResources in
			// finally receives a null session and connection.
			session = openSession();
			conn = session.connection();
			// Counts this requirement's cases by run_state, joining scene and case on both id and
			// project_id.
			String sql = "select count(ac.run_state),ac.run_state from " + dbName + ".tc_req_scene trs inner join " + dbName + ".allcase ac on " + 
						 "trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id where trs.fk_req_id = ? group by ac.run_state";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, rqId);
			rs = pstmt.executeQuery();
			while(rs.next()){
				// States 0 and 1 are both stored under "1", and their counts are added together.
				// Other states are ignored.
				switch (rs.getInt(2)) {
				case 0:
				case 1:
					// optInt gives 0 when "1" is absent, so state 0 with 5 cases and state 1 with
					// 3 cases give "1": 8 in either row order.
					statisticsMap.put("1", statisticsMap.optInt("1") + rs.getInt(1));
					break;
				case 2:
					statisticsMap.put("2", rs.getInt(1));
					break;
				case 3:
					statisticsMap.put("3", rs.getInt(1));
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return statisticsMap;
	}

	@Override
	public JSONArray queryNodes(Integer projectId, Integer versionId, String columnName, String columnVal, String queryCondition) throws SQLException {
	
		String dbName = describe(projectId);
	
		String reqProperty = "";
		for(int i = 1; i <= 50; i++){
			reqProperty = reqProperty + ",ra.value" + i;
		}
		
		JSONArray result = new JSONArray();
		
		Session session = openSession();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			conn = session.connection();
			// Uses the same derived requirement table and column equality as queryItems, plus an
			// optional name substring filter.
			String sql = "SELECT r.RQID,r.NAME FROM " + dbName + ".plan_version_req as v " + 
				    	 "inner join " + 
						 "(SELECT r.*" + reqProperty + " " + 
						 "FROM " + dbName + ".requirement as r " + 
						 "left join " + dbName + ".requirement_attribute_value as ra " + 
						 "on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r " + 
						 "on (v.req_id = r.rqid and v.project_id = r.project_id) " + 
						 "where r.project_id = ? ";
			if(versionId != -1){
				sql = sql + " and v.version_id = " + versionId;
			}
			sql = sql + " and r." + column(columnName) + " = ?";
			if(!"".equals(queryCondition)){
				sql = sql + " and r.name like ?";
			}
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setInt(index++, projectId);
			pstmt.setString(index++, columnVal);
			// Parameters are bound in order: project id, columnVal, then the name pattern when
			// queryCondition is not empty.
			if(!"".equals(queryCondition)){
				pstmt.setString(index++, "%" + queryCondition + "%");
			}
			rs = pstmt.executeQuery();
			JSONObject row = null;
			while(rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString(1));
				row.put("name", rs.getString(2));
				result.add(row);
			}
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		
		return result;
	}

	/**
	 * Guards every caller-supplied name spliced into SQL text. Only one or more letters, digits or
	 * underscores pass, so "value3" is returned as is, while "r.value3", "" or null throw
	 * SQLException.
	 */
	private static String column(String name) throws SQLException {
		if (name == null || !name.matches("\\w+")) {
			throw new SQLException("Invalid column name: " + name);
		}
		return name;
	}
}
