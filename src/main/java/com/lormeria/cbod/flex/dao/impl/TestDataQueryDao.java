/*
 * Reads and maintains data-port test data that is tied to runs through a project's
 * tc_dp_req_relation table. queryReportData finds the relation columns bound to a run and groups
 * them by data port. For each port it calls queryDataValues to fetch the value rows of one run
 * case, then packs headers and rows into JSON. The other methods insert, rename, delete and
 * resynchronise relation rows, all on a connection from the caller, and none of them commits.
 */
package com.lormeria.cbod.flex.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.ColumnDef;

public class TestDataQueryDao extends UserScopedDao{
	Logger log = Logger.getLogger(TestDataQueryDao.class);
	
	/**
	 * Returns one JSON object per data port, holding a headArr of {colName, columnSeq} and a
	 * dataArr of rows keyed by column sequence. It returns null when the run has no bound columns,
	 * and leaves out ports whose value query finds nothing.
	 */
	public JSONArray queryReportData(int projectId, int runId, String runCaseId, Connection connect) throws SQLException{
		JSONArray dataPortR = new JSONArray();
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		try {
			// ColumnDef serves as a holder here: depth carries fk_dp_id, order carries column_seq
			// and groupName carries para_name.
			Map<Integer,List<ColumnDef>> r_col_Map = new HashMap<Integer,List<ColumnDef>>();
			StringBuffer sql = new StringBuffer();
			
			// Only relation rows with check_mode 1, type 0 and fk_id equal to the run id count.
			// The join maps each row's cols_name to a column_seq of the same port.
			sql.append("SELECT tdc.fk_dp_id,column_seq,para_name FROM testcenter_"+projectId+".tc_dp_columns tdc inner join")
			   .append(" (SELECT fk_dp_id,cols_name,para_name,project_id FROM testcenter_"+projectId+".tc_dp_req_relation t where ")
			   .append(" check_mode = 1 and type = 0 and project_id=? and fk_id = ?")
			   .append(") tdrr on tdc.fk_dp_id = tdrr.fk_dp_id and tdc.column_name = tdrr.cols_name and tdc.projectId = tdrr.project_Id where tdc.projectId = ?");
			prepStmt = connect.prepareStatement(sql.toString());
			prepStmt.setInt(1, projectId);
			prepStmt.setInt(2, runId);
			prepStmt.setInt(3, projectId);
			
			rs = prepStmt.executeQuery();	
			List<ColumnDef> colList = null;
			// r_dp_id keeps port ids in first-seen order, which the HashMap does not. For example,
			// rows (7,3,amount), (7,1,id), (9,2,code) give [7, 9], with port 7 holding amount and
			// then id.
			List<Integer> r_dp_id = null;
			while(rs.next()){
				ColumnDef cd = new ColumnDef();
				cd.setDepth(rs.getInt(1));
				cd.setOrder(rs.getInt(2));
				cd.setGroupName(rs.getString(3));
				
				if(r_col_Map.containsKey(cd.getDepth())){
					colList = r_col_Map.get(cd.getDepth());
				}else{
					colList = new ArrayList<ColumnDef>();
					r_col_Map.put(cd.getDepth(), colList);
					if(r_dp_id == null){
						r_dp_id = new ArrayList<Integer>();
					}
					r_dp_id.add(cd.getDepth());
				}
				
				colList.add(cd);
			}
			if (r_dp_id == null || r_dp_id.size() == 0)
				return null;
			for (Integer dpId : r_dp_id) {
				JSONObject jsb = new JSONObject();
				List<ColumnDef> colDefs = r_col_Map.get(dpId);
				JSONArray header = new JSONArray();
				int size = colDefs.size();
				for(int i=0; i<size;i++){
					JSONObject h = new JSONObject();
					h.put("colName", colDefs.get(i).getGroupName());
					h.put("columnSeq", colDefs.get(i).getOrder());
					header.add(h);
				}
				jsb.put("headArr", header);
				// Each returned row lists the values in colDefs order followed by pk_id. The loop
				// below stops at size, so pk_id stays out of the JSON.
				List queRows = queryDataValues(runCaseId, dpId, projectId, colDefs, connect);
				
				if(queRows != null && queRows.size()>0){
					JSONArray data = new JSONArray();
					Iterator it = queRows.iterator();
					while(it.hasNext()){
						JSONObject j = new JSONObject();
						List st = (List) it.next();
						for(int i=0; i<size; i++){
							// Continuing the example, port 7's rows become {3: value3, 1: value1},
							// keyed by column_seq rather than by position.
							j.put(colDefs.get(i).getOrder(), st.get(i));
						}
						data.add(j);
					}
					jsb.put("dataArr", data);
					dataPortR.add(jsb);
					
				}
			}
			return dataPortR;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			// Unlike the other methods, this one passes the caller's connection to closeResources
			// along with the statement and result set.
			closeResources(rs, prepStmt, connect, null);
		}

	}
	
	/**
	 * Selects pk_id plus one valueN column per definition, where N is its order, keeping only
	 * value rows linked to the given run case. With orders 3 and 1 the columns are pk_id, value3,
	 * value1. It returns null, not an empty list, when nothing matches.
	 */
	public List queryDataValues(String runCaseId, int fkdpId, int projectId, List<ColumnDef> cds, Connection connect) throws SQLException{
		List queryRows = null;
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		String schema = describe(projectId);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT tdv.pk_id");
		int index = 0;
		int size = cds.size();
		for(ColumnDef cd : cds){
			sql.append(",value").append(cd.getOrder());
		}
		// The values table is taken from the describe(projectId) schema, while the join table uses
		// the testcenter_ prefix directly.
		sql.append(" FROM "+schema+".tc_dp_values tdv inner join testcenter_"+projectId+".tc_dp_values_cases tdvc")
		   .append(" on tdv.pk_id = tdvc.fk_dp_value_id where tdv.fk_dp_id = ? and tdv.projectId = ? and tdvc.run_caseId = ?");
		try {
			prepstmt = connect.prepareStatement(sql.toString());
			prepstmt.setInt(1, fkdpId);
			prepstmt.setInt(2, projectId);
			prepstmt.setString(3, runCaseId);
			rs = prepstmt.executeQuery();
			
			List rows = null;
			while(rs.next()){
				rows = new ArrayList();
				for(int i=1; i<=size; i++){
					rows.add(rs.getString("value"+cds.get(i-1).getOrder()));
				}
				
				// pk_id is appended after the values, so each row has cds.size() + 1 entries.
				rows.add(rs.getString("pk_id"));
				
				if(queryRows == null)
					queryRows = new ArrayList();
				queryRows.add(rows);
			}
		} catch (SQLException e) {
			this.log.info("Sql:" + sql.toString());
			throw e;
		} finally {
		   closeResources(rs, prepstmt, null, null);
		}
		
		return queryRows;
	}
	
	/**
	 * Sets para_name to paraName on relation rows whose para_name equals column_name, for the
	 * given check mode, type, project and fk_id.
	 */
	public void updateRelationName(String paraName, String column_name, int fk_id, int type, int check_mode, int projectId, Connection connect) throws SQLException{
		String schema = describe(projectId);
		PreparedStatement prepStmt = null;
		StringBuffer sql = new StringBuffer();
		sql.append("update "+schema+".tc_dp_req_relation set para_name = ? where ")
		   .append("check_mode = ? and type = ? and para_name=? and project_id = ? and fk_id = ?");
		
		try {
			prepStmt = connect.prepareStatement(sql.toString());
			prepStmt.setString(1, paraName);
			prepStmt.setInt(2, check_mode);
			prepStmt.setInt(3, type);
			prepStmt.setString(4, column_name);
			prepStmt.setInt(5, projectId);
			prepStmt.setInt(6, fk_id);
			prepStmt.execute();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			closeResources(null, prepStmt, null, null);
		}
		
	}
	
	/**
	 * Deletes the relation rows for one para_name under the given check mode, type, project and
	 * fk_id. If no row matches, nothing is deleted and no error is raised.
	 */
	public void deleteRelation(String paraName, int fk_id, int type, int check_mode, int projectId, Connection connect) throws SQLException{
		String schema = this.describe(projectId);
		PreparedStatement prepStmt = null;
		StringBuffer sql = new StringBuffer();
		sql.append("delete from "+schema+".tc_dp_req_relation where para_name =? and check_mode = ? and type = ? and project_id = ? and fk_id = ?");
		
		try {
			prepStmt = connect.prepareStatement(sql.toString());
			prepStmt.setString(1, paraName);
			prepStmt.setInt(2, check_mode);
			prepStmt.setInt(3, type);
			prepStmt.setInt(4, projectId);
			prepStmt.setInt(5, fk_id);
			prepStmt.execute();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			closeResources(null, prepStmt, null, null);
		}
		
	}
	
	/**
	 * Batch-inserts one relation row per ColumnDef, reusing its fields for relation columns:
	 * height as req_id, alias as bind_desc, label as user_name, unit as binding_date, format as
	 * req_name, hint as scene_name, groupName as para_name, tip as cols_name, minValue as
	 * check_mode, depth as fk_dp_id, sequence as fk_id and visible as type.
	 */
	public void insertRelations(List needBatchReqCDs, int projectId, Connection connect) throws SQLException{
		String schema = describe(projectId);
		PreparedStatement prepstmt = null;
		try {
			 prepstmt = connect.prepareStatement(new StringBuffer()
				.append("insert into "+schema+".tc_dp_req_relation(")
				.append("pk_id,project_id,req_id,bind_desc,user_name,binding_date,req_name,")
				.append("scene_name,para_name,cols_name,check_mode,fk_dp_id,fk_id,type)")
				.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString());
				
				 for (Iterator it = needBatchReqCDs.iterator(); it.hasNext();) {
					ColumnDef cd = (ColumnDef)it.next();
					// pk_id is bound as 0 for every row.
					prepstmt.setInt(1, 0);
					prepstmt.setInt(2, projectId);
					prepstmt.setInt(3, cd.getHeight());
					prepstmt.setString(4, cd.getAlias());
					prepstmt.setString(5, cd.getLabel());
					prepstmt.setString(6, cd.getUnit());
					prepstmt.setString(7, cd.getFormat());
					prepstmt.setString(8, cd.getHint());
					prepstmt.setString(9, cd.getGroupName());
					prepstmt.setString(10, cd.getTip());
					prepstmt.setInt(11, cd.getMinValue());
					prepstmt.setInt(12, cd.getDepth());
					prepstmt.setInt(13, cd.getSequence());
					prepstmt.setInt(14, cd.getVisible());

					prepstmt.addBatch();
				}
				 prepstmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			prepstmt.close();
		}
		
	}
	
	/**
	 * Reconciles relation rows for one check mode, type and fk_id (the depth argument) against a
	 * map keyed by para_name concatenated with cols_name. Rows found in the map get their
	 * para_name set to the map's value, and all others are deleted. For example, with map
	 * {amtAMOUNT: amount2}, row 5 (amt, AMOUNT) is renamed amount2 and row 6 (x, Y) is deleted.
	 */
	public void syncRelationNames(Map columnNames, int projectId, int depth, int type, int mode, Connection connect) throws SQLException{
		String schema = describe(projectId);
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		try {
			List batchUpdateNames = null;
			List batchDeleteIds = null;
			// This select has no project_id condition, so every row in the schema's table with
			// this mode, type and fk_id takes part.
			prepstmt = connect.prepareStatement(new StringBuilder("select pk_id, para_name,cols_name from ").append(schema).append(".tc_dp_req_relation where check_mode = ? and type =? and fk_id = ?").toString());
			prepstmt.setInt(1, mode);
			prepstmt.setInt(2, type);
			prepstmt.setInt(3, depth);
			rs = prepstmt.executeQuery();
			while(rs.next()){
				if(columnNames.containsKey(rs.getString("para_name").concat(rs.getString("cols_name")))){
					if (batchUpdateNames == null) {
						batchUpdateNames = new ArrayList();
					}
				    batchUpdateNames.add(new Object[]{ rs.getInt(1),columnNames.get(rs.getString("para_name").concat(rs.getString("cols_name")))});
				}else{
					if(batchDeleteIds == null){
						batchDeleteIds = new ArrayList();
					}
					batchDeleteIds.add(rs.getInt(1));
				}
			}
			
			// The result set and select statement are closed before prepstmt is reassigned to the
			// update and delete statements.
			closeResources(rs, prepstmt, null, null);
			if(batchUpdateNames != null){
				prepstmt = connect.prepareStatement(new StringBuilder("update ").append(schema).append(".tc_dp_req_relation set para_name = ? where pk_id = ?").toString());
				for (Iterator it = batchUpdateNames.iterator(); it.hasNext();) {
					Object[] os = (Object[]) it.next();
					// os[0] holds the Integer pk_id and os[1] the new name, both read through
					// toString.
					prepstmt.setString(1, os[1].toString());
					prepstmt.setInt(2, Integer.parseInt(os[0].toString()));
					prepstmt.addBatch();
				}
				prepstmt.executeBatch();
			}
			
			// Deletes run after updates, and the two batches act on disjoint pk_ids collected from
			// the same select.
			if(batchDeleteIds != null){
				prepstmt.close();
				prepstmt = connect.prepareStatement(new StringBuilder("delete from ").append(schema).append(".tc_dp_req_relation where pk_id = ?").toString());
				for (Iterator it = batchDeleteIds.iterator(); it.hasNext();) {
					Integer id = (Integer) it.next();
					prepstmt.setInt(1, id);
					prepstmt.addBatch();
				}
				prepstmt.executeBatch();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally{
			prepstmt.close();
		}
		
	}

}
