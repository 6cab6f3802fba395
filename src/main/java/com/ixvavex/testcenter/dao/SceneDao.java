package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.TestCaseDao2;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javolution.util.FastList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Tables are addressed in one of three ways: with the qualifier returned by describe(projectId),
 * with a prefix built from the project id, or by bare name.
 */
public class SceneDao extends UserScopedDao implements ReportService{

	/**
	 * Used only by filterReport, which calls describe(projectId) on it and then
	 * loadArgumentMapByConn to read one case's argument values keyed by argument name.
	 */
	private final CaseRelation caseHelper = DaoFactoryImpl.getInstance().getCaseRelation();
	/**
	 * Supplies a component's argument rows: each use calls describe(projectId) first and then
	 * listByIndex(componentId, conn, projectId), which returns a Vector of String arrays whose
	 * element 0 is read as the argument name, element 1 as its value and element 3 as its
	 * description.
	 */
	protected final TestCaseDao2 ioHelper = DaoFactoryImpl.getInstance().getTestCaseDao2();
	Logger logger = Logger.getLogger(SceneDao.class);
	/**
	 * Hands out primary keys: findRow gives a single id for a table, and callers treat the result
	 * of countRowsAt(table, n, projectId) as the first of n consecutive ids, incrementing it once
	 * per inserted row.
	 */
	protected TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	private String schemaName = null;

	/** 从HibernateSessionFactory中获取session. */
	@Override
	protected Session openSession() {
		// Delegates to the base class; callers take session.connection() from the result and
		// release both through closeConnection.
		return super.openSession();
	}

	/**
	 * Closes the JDBC connection before the session; a failure while closing the connection is
	 * printed and does not stop the session from being closed. Either argument may be null.
	 */
	protected void closeConnection (Connection connection, Session session) {
		if (connection != null) try { connection.close(); } catch (SQLException e) {e.printStackTrace();}
		if (session != null) session.close();
	}


	/** 查询场景.  */
	public List queryReport(int projectId, int reqId,String baseDir) {
		// Lists every scene of one requirement as JSON rows, and on the way writes each scene's
		// stored image to disk through saveSceneImage. SQL errors are logged and the rows gathered
		// before the failure are returned.
		JSONObject row = null;
		List objList = new JSONArray();
		Statement st = null;
		ResultSet rs = null;
		Blob sceneImage = null;
		Session session = openSession();
		Connection conn = null;			try {

			conn = session.connection();
			// The project id appears twice, once through describe to pick the table's qualifier
			// and once as a filter on project_id; reqId filters on fk_req_id.
			String selectStr = " select pk_id,scene_name,scene_desc,scene_RBT, scene_Complexity,target_source,file_name,master,created_user,created_date,sceneimg from  " +
			         describe(projectId) + ".tc_req_scene where project_id= "+projectId+" and fk_req_id="+reqId;
			st = conn.createStatement();
			rs = st.executeQuery(selectStr);
			while (rs.next()) {
				row = new JSONObject();
				row.put("sceneId", rs.getString("pk_id"));
				row.put("sceneName", rs.getString("scene_name"));
				row.put("sceneDesc", rs.getString("scene_desc"));
				row.put("sceneRBT", rs.getString("scene_RBT"));
				row.put("sceneComplexity", rs.getString("scene_Complexity"));
				// The image is handled per row, between reading the descriptive columns and the
				// file columns; saveSceneImage opens its own session and connection for each row.
				sceneImage = rs.getBlob("sceneimg");
				// sceneId is parsed back from the pk_id string, so the scene key must be numeric
				// text for Integer.parseInt.
				this.saveSceneImage(row.get("sceneName").toString(),sceneImage,baseDir,Integer.parseInt(row.get("sceneId").toString()),projectId);
				row.put("targetSource", rs.getString("target_source"));
				row.put("fileName", rs.getString("file_name"));
				row.put("master", rs.getString("master"));
				row.put("createdUser", rs.getString("created_user"));
				row.put("createdDate", rs.getDate("created_date").toString());
				objList.add(row);
			}
		} catch (SQLException e) {
			// After a SQLException the partly filled list is still returned, so the caller sees
			// fewer scenes rather than an error.
			logger.error(" queryReqSceneByReqId "+e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Result set and statement are closed before the connection and session.
			this.closeConnection(conn, session);
		}
		return objList;
	}





	/** 保存场景图片到文件，并更新场景的文件路径. */
	public void saveSceneImage(String sceneName, Blob sceneImage,String baseDir,int scenceId,int projectId) {
		// Writes one scene image blob into a per-scene folder under baseDir and records the
		// relative path and file name on the scene row, using a session of its own, separate from
		// the caller's.
		Session session = openSession();
		Connection con = session.connection();
		String path = "\\uploadfile\\scene_file\\"+String.valueOf(projectId)+String.valueOf(scenceId)+sceneName;
		String fileName = sceneName+".png";
		try {
			InputStream imageData = null;
			// With no blob there is nothing to write, and the scene row is left unchanged.
			if(sceneImage==null){
				return;
			}
			imageData = sceneImage.getBinaryStream();
			File dirFile = new File(baseDir+path);
			// An existing folder is taken to mean the image was already written, so each folder is
			// filled once and later calls return without rewriting the file or the row.
			if(dirFile.exists()){
				return;
			}
			dirFile.mkdirs();
			// The file is named after the scene plus .png, inside that folder.
			File sceneImgFile = new File(baseDir+path+"\\"+fileName);
			FileOutputStream out = new FileOutputStream(sceneImgFile);
	        byte[] buf = new byte[1024];
	        int len=0;
	        // Copies the blob in 1 KB chunks until read returns -1.
	        while ((len = imageData.read(buf)) != -1) {
	            out.write(buf, 0, len);
	        }
	        imageData.close();
	        out.flush();
	        // The stored path uses forward slashes, e.g. /uploadfile/scene_file/312Login, and the
	        // update is committed on this method's own connection.
	        PreparedStatement pstmt = con.prepareStatement("update "+describe(projectId)+".tc_req_scene set target_source = '"+path.replace("\\","/")+"' , file_name = '"+fileName+"' where project_id = "+projectId+" and pk_id = "+scenceId);
			pstmt.executeUpdate();
			con.commit();
			pstmt.close();
		} catch(Exception e){
			// Any exception, I/O errors included, is printed and swallowed, so the caller carries
			// on with the next scene.
			e.printStackTrace();
		}
	}



	/**
	 * Returns true when another scene with the same name already exists under the same requirement
	 * and project, making this a duplicate-name check; false on no match and on SQL errors.
	 */
	public Boolean isReady(JSONObject reqSceneEntity) {
		Statement st = null;
		ResultSet rs = null;
		boolean flag = false;
		Session session = openSession();
		Connection conn = null;
		try {
			String primaryKey = describe(reqSceneEntity.getInt("projectId"));
			    conn = session.connection();
			StringBuffer selectStr = new StringBuffer();
			selectStr.append(" select count(*) flag from "+primaryKey+".tc_req_scene ");
			selectStr.append(" where project_id= "+reqSceneEntity.getInt("projectId"));
			selectStr.append(" and fk_req_id = "+reqSceneEntity.getInt("reqId"));
			// When the request carries a non-empty sceneId, as when editing, that row is excluded
			// so a scene does not clash with its own name.
			if(reqSceneEntity.get("sceneId")!=null&&!"".equals(reqSceneEntity.get("sceneId"))){
				selectStr.append(" and pk_id != "+reqSceneEntity.getInt("sceneId"));
			}
			// The name is escaped before being placed inside the quoted literal.
			selectStr.append(" and scene_name = '"+escapeSql(reqSceneEntity.get("sceneName"))+"'");
			st = conn.createStatement();
			rs = st.executeQuery(selectStr.toString());
			// count(*) is aliased as flag so it can be read by that label.
			if (rs.next()&&rs.getInt("flag")>0) flag = true;
		} catch (SQLException e) {
			logger.error(" querySceneName "+e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			this.closeConnection(conn, session);
		}
		return flag;

	}
	/** 查询场景.
	 * @param reqSceneEntity: sceneName, detail
	 */
	public JSONArray buildReportRows(JSONObject reqSceneEntity,int projectId) {
		// Lists scenes of a project as {id, label, rbt} rows, optionally narrowed by a substring
		// of the scene name and by a set of requirement ids. The join with requirement keeps only
		// scenes whose fk_req_id matches a requirement row of the same project.
		JSONArray arr = new JSONArray();
		Statement st = null;
		ResultSet rs = null;
		StringBuilder selectStr = null;
		Session session = openSession();

		Connection conn = null;			try {
			conn = session.connection();
			selectStr = new StringBuilder();
			selectStr.append(" select pk_id,scene_name,scene_RBT from ").append(describe(projectId)).append(".requirement rq,").append(describe(projectId)).append(".tc_req_scene rs ");
            selectStr.append(" where rq.project_id = rs.project_id and rq.rqid = rs.fk_req_id ");
			selectStr.append(" and rq.project_id = " + projectId);
			if(reqSceneEntity.get("sceneName")!=null){
				String sceneName = reqSceneEntity.getString("sceneName");
				selectStr.append(" and rs.scene_name like '%" + escapeSql(sceneName) + "%'");
			}
			JSONObject objData = null;
			JSONArray demands = null;
			// detail is an array of objects with an id field; [{id:5},{id:8}] appends rq.RQID in
			// ('5','8').
			if(reqSceneEntity.get("detail")!=null){
				selectStr.append(" and rq.RQID in (");
			    demands = JSONArray.fromObject(reqSceneEntity.get("detail"));
				for(Iterator it = demands.iterator();it.hasNext();){
					objData = (JSONObject)it.next();
					String reqID  = objData.getString("id");
		            selectStr.append("'"+escapeSql(reqID)+"'"+",");
				}
				// Drops the comma left after the last id before the list is closed.
				selectStr.deleteCharAt(selectStr.length()-1);
				selectStr.append(")");
			}
			st = conn.createStatement();
			rs = st.executeQuery(selectStr.toString());
			this.logger.info(" querySceneByReq "+selectStr.toString());
			JSONObject row = null;
			while (rs.next()) {
				row = new JSONObject();
				row.put("id", rs.getString("pk_id"));
				row.put("label", rs.getString("scene_name"));
				row.put("rbt", rs.getString("scene_RBT"));
				arr.add(row);
			}
		} catch (SQLException e) {
			logger.error(" querySceneByReq "+e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			this.closeConnection(conn, session);
		}
		return arr;
	}
	public List collectRows(JSONObject reqSceneEntity,int projectId) {
		// Picks cases for the selected scenes according to the type that scanRows wrote into the
		// request, and returns them as maps with caseId, tblName, caseName and caseRBT. Types 1
		// and 2 end with one query over all scenes; types 5 and 6 end with a union of per-scene
		// queries built by buildCaseUnionSql.
		List caseArr = new JSONArray();
		Statement st = null;
		ResultSet rs = null;
		StringBuilder selectStr = null;
		Session session = openSession();

		// caseSetsMap has two roles. For types 5 and 6 it maps a scene id to how many top cases to
		// take from that scene; for types 1 and 2 it only holds the marker key -1. The final query
		// runs only when the map is non-empty.
		Connection conn = null;			Map<Integer,Integer> caseSetsMap = new HashMap<Integer,Integer>();
			try {
				conn = session.connection();
				JSONArray demands = null;
				// Without sceneDetail there is nothing to select from, so an empty list is
				// returned at once; the finally block still closes the session.
				if(reqSceneEntity.get("sceneDetail")!=null){
				 demands = JSONArray.fromObject(reqSceneEntity.get("sceneDetail"));
				}else{
					return caseArr;
				}

				switch (reqSceneEntity.getInt("type")) {
				// Type 1 takes every case in the chosen scenes whose name contains caseName, with
				// no limit.
				case 1:
					selectStr = new StringBuilder();
					selectStr.append("select  pk_id,name,table_name,fk_scene_id,case_rbt from ").append(describe(projectId)).append(".allcase where project_id =");
					selectStr.append(projectId);
					selectStr.append(" and name like '%").append(escapeSql(reqSceneEntity.get("caseName"))).append("%' and fk_scene_id in (");
					for(Iterator it = demands.iterator();it.hasNext();){
						JSONObject objData = (JSONObject)it.next();
						int sceneId  = objData.getInt("sceneId");
						selectStr.append(sceneId+",");
					}
					selectStr.deleteCharAt(selectStr.length()-1);
					selectStr.append(")");
					caseSetsMap.put(-1,1);
					break;
				// Type 2 takes the highest-RBT share of all cases across the chosen scenes: a
				// first query counts the cases, then the count is scaled by rbtTotal.
				case 2:
					StringBuffer sceneStr = new StringBuffer();
					selectStr = new StringBuilder();
					selectStr.append("select count(*) count from ").append(describe(projectId)).append(".allcase where project_id =");
					String caseName  = null;
					selectStr.append(projectId);
					selectStr.append(" and fk_scene_id in (");
					for(Iterator it = demands.iterator();it.hasNext();){
						JSONObject objData = (JSONObject)it.next();
						int sceneId  = objData.getInt("sceneId");
						sceneStr.append(sceneId+",");
					}
					sceneStr.deleteCharAt(sceneStr.length()-1);
					selectStr.append(sceneStr).append(")");
					this.logger.info(" queryCaseCountByScene "+selectStr.toString());
					st = conn.createStatement();
					rs = st.executeQuery(selectStr.toString());
					int count = 0;
					// The count is rbtTotal times the total number of cases, truncated toward
					// zero: rbtTotal 0.3 with 25 cases gives 7.5, which becomes 7.
					if (rs.next()){
						//向下取整
						count = new BigDecimal(reqSceneEntity.getDouble("rbtTotal")*rs.getInt(1)).setScale(0,BigDecimal.ROUND_DOWN).intValue();
					}
					//至少取一条用例
					if(count==0){
						// Truncation can give 0, for example 0.3 of 3 cases is 0.9, and in that
						// case one case is still taken.
						count=1;
					}
					selectStr = new StringBuilder();
					// The case query reuses the same scene list and adds the optional name filter.
					selectStr.append("select pk_id,name,table_name,fk_scene_id,case_rbt from ").append(describe(projectId)).append(".allcase where project_id=").append(projectId).append("  and fk_scene_id in (").append(sceneStr.toString()).append(")");
					if(reqSceneEntity.get("caseName")!=null){
						 caseName  = reqSceneEntity.getString("caseName");
						selectStr.append(" and name like '%" + escapeSql(caseName) + "%'");
					}
					// Highest case_RBT comes first, cut off at the computed count.
					selectStr.append(" order by case_RBT desc limit "+count);
					caseSetsMap.put(-1,count);
					break;
				// Type 5 takes one case per scene, the one with the highest case_RBT, because each
				// scene is mapped to a limit of 1.
				case 5:
					for(Iterator it = demands.iterator();it.hasNext();){
						JSONObject objData = (JSONObject)it.next();
						int sceneId  = objData.getInt("sceneId");
						caseSetsMap.put(sceneId,1);
					}
					selectStr = new StringBuilder();
					selectStr.append(buildCaseUnionSql(caseSetsMap,reqSceneEntity.get("caseName"),projectId));
					break;
				// Type 6 works like type 2 but per scene: the count is grouped by fk_scene_id so
				// each scene gets its own limit.
				case 6:
					StringBuffer sceneStr2 = new StringBuffer();
					selectStr = new StringBuilder();
					selectStr.append("select count(*) count,fk_scene_id from ").append(describe(projectId)).append(".allcase where project_id =");
					selectStr.append(projectId);
					selectStr.append(" and fk_scene_id in (");
					for(Iterator it = demands.iterator();it.hasNext();){
						JSONObject objData = (JSONObject)it.next();
						int sceneId  = objData.getInt("sceneId");
						sceneStr2.append(sceneId+",");
					}
					sceneStr2.deleteCharAt(sceneStr2.length()-1);
					selectStr.append(sceneStr2).append(")").append(" group by fk_scene_id");
					this.logger.info(" queryCaseCountByScene "+selectStr.toString());
					st = conn.createStatement();
					rs = st.executeQuery(selectStr.toString());
					int count2 = 0;
					while(rs.next()){
						// Only scenes present in the grouped result, that is scenes that have
						// cases, get an entry; if none has cases the map stays empty and the final
						// query is skipped.
						if(rs.getInt(1)>0){
							//向下取整
							count2 = new BigDecimal(reqSceneEntity.getDouble("rbtTotal")*rs.getInt(1)).setScale(0,BigDecimal.ROUND_DOWN).intValue();
						//至少取一条用例
						if(count2==0){
							// Same floor-then-at-least-one rule as type 2: rbtTotal 0.5 on a scene
							// with 1 case gives 0, which is raised to 1.
							count2=1;
						}
							caseSetsMap.put(rs.getInt(2),count2);
						}
					}
					selectStr = new StringBuilder();
					selectStr.append(buildCaseUnionSql(caseSetsMap,reqSceneEntity.get("caseName"),projectId));
					break;
				}
				// A type other than 1, 2, 5 or 6 leaves the map empty, and so does the result.
				if(caseSetsMap.size()>0){
				this.logger.info(" queryCaseByScene "+selectStr.toString());
				st = conn.createStatement();
				rs = st.executeQuery(selectStr.toString());
				Map caseMap = null;
				while (rs.next()) {
					caseMap = new HashMap();
					caseMap.put("caseId", rs.getInt("pk_id"));
					caseMap.put("tblName", rs.getString("table_name"));
					caseMap.put("caseName", rs.getString("name"));
					caseMap.put("caseRBT", rs.getString("case_RBT"));
					caseArr.add(caseMap);
				}
				}
			} catch (SQLException e) {
				// SQL errors are logged, and the cases read before the failure are returned.
				logger.error(" queryCaseByScene "+e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					if (rs != null) rs.close();
					if (st != null) st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				this.closeConnection(conn, session);
			}
		return caseArr;
	}

	/** 过滤方式拉取用例
	 * @param reqSceneEntity
	 * @return
	 */
	public List scanRows(JSONObject reqSceneEntity,int projectId){
		// Works out a filter mode from which of caseName, coverage and rbtTotal are present and
		// routes to the matching query. Coverage 0 or 1 without rbtTotal goes to the join-based
		// queries; every other mode except 0 goes through collectRows.
		List caseArr = null;
		int intProjectId = Integer.valueOf(projectId);
		String rbtTotal = null;
		String caseName = null;
		String coverage = null;
		int mode = 0;
		//0:无过滤条件
		//1:按用例名称
		//2:RBT
		//3:覆盖方式0
		//4:覆盖方式1
		//5:覆盖方式0+RBT
		//6:覆盖方式1+RBT
		if(reqSceneEntity.get("caseName")!=null&&reqSceneEntity.get("coverage")==null&&reqSceneEntity.get("rbtTotal")==null){
			// A name alone gives mode 1. Once rbtTotal or coverage is present, caseName no longer
			// picks the mode, but the called query still reads it as a filter.
			caseName  = reqSceneEntity.getString("caseName");
			mode = 1;
		}else if(reqSceneEntity.get("coverage")==null&&reqSceneEntity.get("rbtTotal")!=null){
			// rbtTotal without coverage gives mode 2, an overall RBT share.
			rbtTotal  = reqSceneEntity.getString("rbtTotal");
			mode = 2;
		}else if(reqSceneEntity.get("coverage")!=null&&reqSceneEntity.get("rbtTotal")==null){
			// Coverage alone gives mode 3 for "0" and mode 4 for "1"; any other value leaves mode
			// 0.
			coverage  = reqSceneEntity.getString("coverage");
			if(coverage.equals("0"))
				mode = 3;
			else if(coverage.equals("1"))
				mode = 4;
		}else if(reqSceneEntity.get("coverage")!=null&&reqSceneEntity.get("rbtTotal")!=null){
			// Coverage plus rbtTotal gives mode 5 (top case per scene) for "0" and mode 6 (RBT
			// share per scene) for "1"; other values leave mode 0.
			rbtTotal  = reqSceneEntity.getString("rbtTotal");
			coverage  = reqSceneEntity.getString("coverage");
			if(coverage.equals("0"))
				mode = 5;
			else if(coverage.equals("1"))
				mode = 6;
		}
		// collectRows reads the mode back from the request as type, so this put must come before
		// the calls below; the queries used for modes 3 and 4 do not read it.
		reqSceneEntity.put("type", mode);
		switch (mode) {
		// Mode 0 returns an empty list without touching the database.
		case 0:
			caseArr = new JSONArray();
			break;
		case 1:
			caseArr = collectRows(reqSceneEntity, intProjectId);
			break;
		case 2:
			caseArr = collectRows(reqSceneEntity, intProjectId);
			break;
		case 3:
			caseArr = queryCasesOfScenes(reqSceneEntity, projectId);
			break;
		case 4:
			caseArr = queryCasesOfSceneSet(reqSceneEntity, projectId);
			break;
		case 5:
			caseArr = collectRows(reqSceneEntity, projectId);
			break;
		case 6:
			caseArr = collectRows(reqSceneEntity, intProjectId);
			break;
		}
		return caseArr;
	}
	public List queryCasesOfScenes(JSONObject reqSceneEntity,int projectId) {
		// Returns cases linked to the chosen scenes through tc_scene_case, optionally narrowed by
		// a substring of the case name. Unlike collectRows, sceneDetail is optional: without it
		// every linked case of the project comes back. Rows have the same four keys as in
		// collectRows.
		JSONArray caseArr = new JSONArray();
		StringBuffer selectStr = new StringBuffer();
        JSONArray demands = null;
        Statement st = null;
        ResultSet rs = null;
        Session session = openSession();
        Connection conn = null;			try {
        	conn = session.connection();
        selectStr.append(" select pk_id,name,table_name,case_RBT from ").append(describe(projectId)).append(".allcase cs,tc_scene_case sc ");
        selectStr.append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
		selectStr.append(" and cs.project_id = " + projectId);
		if(reqSceneEntity.get("caseName")!=null){
			String caseName  = reqSceneEntity.getString("caseName");
			selectStr.append(" and cs.name like '%" + escapeSql(caseName) + "%'");
		}

		// Each sceneId is parsed with Integer.valueOf, so only integers reach the IN list.
		if(reqSceneEntity.get("sceneDetail")!=null){
			selectStr.append(" and sc.scene_id in (");
		    demands = JSONArray.fromObject(reqSceneEntity.get("sceneDetail"));
			for(Iterator it = demands.iterator();it.hasNext();){
				JSONObject objData = (JSONObject)it.next();
				String sceneId  = objData.getString("sceneId");
	            selectStr.append(Integer.valueOf(sceneId)+",");
			}
			selectStr.deleteCharAt(selectStr.length()-1);
			selectStr.append(")");
		}
		st = conn.createStatement();
		rs = st.executeQuery(selectStr.toString());
		this.logger.info(" queryCaseByScene "+selectStr.toString());
		Map caseMap = null;
		while (rs.next()) {
			caseMap = new HashMap();
			caseMap.put("caseId", rs.getInt("pk_id"));
			caseMap.put("tblName", rs.getString("table_name"));
			caseMap.put("caseName", rs.getString("name"));
			caseMap.put("caseRBT", rs.getString("case_RBT"));
			caseArr.add(caseMap);
		}
        } catch (SQLException e) {
			// SQL errors are logged, and the rows read so far are returned.
			logger.error(" queryCaseByScene "+e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();

			} catch (SQLException e) {
				e.printStackTrace();
			}
			this.closeConnection(conn, session);
		}
		return caseArr;
	}

	public List queryCasesOfSceneSet(JSONObject reqSceneEntity,int projectId) {
		// Same query, filters and row shape as queryCasesOfScenes; scanRows calls it for coverage
		// "1" without rbtTotal.
		JSONArray caseArr = new JSONArray();
		StringBuffer selectStr = new StringBuffer();
        JSONArray demands = null;
        Statement st = null;
        ResultSet rs = null;
        Session session = openSession();
        Connection conn = null;			try {
        	conn = session.connection();
        selectStr.append(" select pk_id,name,table_name,case_RBT from ").append(describe(projectId)).append(".allcase cs,tc_scene_case sc ");
        selectStr.append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
		selectStr.append(" and cs.project_id = " + projectId);
		if(reqSceneEntity.get("caseName")!=null){
			String caseName  = reqSceneEntity.getString("caseName");
			selectStr.append(" and cs.name like '%" + escapeSql(caseName) + "%'");
		}

		if(reqSceneEntity.get("sceneDetail")!=null){
			selectStr.append(" and sc.scene_id in (");
		    demands = JSONArray.fromObject(reqSceneEntity.get("sceneDetail"));
			for(Iterator it = demands.iterator();it.hasNext();){
				JSONObject objData = (JSONObject)it.next();
				String sceneId  = objData.getString("sceneId");
	            selectStr.append(Integer.valueOf(sceneId)+",");
			}
			selectStr.deleteCharAt(selectStr.length()-1);
			selectStr.append(")");
		}
		st = conn.createStatement();
		rs = st.executeQuery(selectStr.toString());
		this.logger.info(" queryCaseByScene "+selectStr.toString());
		Map caseMap = null;
		while (rs.next()) {
			caseMap = new HashMap();
			caseMap.put("caseId", rs.getInt("pk_id"));
			caseMap.put("tblName", rs.getString("table_name"));
			caseMap.put("caseName", rs.getString("name"));
			caseMap.put("caseRBT", rs.getString("case_RBT"));
			caseArr.add(caseMap);
		}
        } catch (SQLException e) {
			logger.error(" queryCaseByScene "+e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			this.closeConnection(conn, session);
		}
		return caseArr;
	}


	/**
	 * Builds a case query over allcase from the name filter and scene list; when rbtTotal is
	 * present it also adds a summed RBT column and a group-by with a having clause on that total.
	 * It returns SQL text only and runs nothing.
	 */
	private String buildCaseQuery(JSONObject reqSceneEntity,int projectId) {
		String caseName = null;
		JSONArray demands = null;
		StringBuffer selectStr = new StringBuffer();
		selectStr.append(" select ");
		if(reqSceneEntity.get("rbtTotal")!=null){
			selectStr.append(" sum(case_RBT) totalRBT, ");
		}
		selectStr.append(" pk_id,name,table_name,case_RBT from ").append(describe(projectId)).append(".allcase cs ");
		if(reqSceneEntity.get("caseName")!=null){
			caseName  = reqSceneEntity.getString("caseName");
			selectStr.append(" where cs.name like '%" + caseName + "%'");
		}
		if(reqSceneEntity.get("sceneDetail")!=null){
			// Scene ids are parsed as integers before they are joined into the list.
			selectStr.append(" and fk_scene_id in (");
		    demands = JSONArray.fromObject(reqSceneEntity.get("sceneDetail"));
			for(Iterator it = demands.iterator();it.hasNext();){
				JSONObject objData = (JSONObject)it.next();
				String sceneId  = objData.getString("sceneId");
				selectStr.append(Integer.valueOf(sceneId)+",");
			}
			selectStr.deleteCharAt(selectStr.length()-1);
			selectStr.append(")");
		}
		if(reqSceneEntity.get("rbtTotal")!=null){
			String rbtTotal  = reqSceneEntity.getString("rbtTotal");
	     selectStr.append(" group by sc.scene_id having totalRBT >= "+rbtTotal);
		}
		return selectStr.toString();
	}

	/** 按场景分别取前N条用例，用union拼接. */
	private String buildCaseUnionSql(Map map, Object caseName,int projectId) {
		// Builds one select per map entry, taking the top entry-value cases of the entry-key scene
		// by case_RBT, and joins them with union. {3=2, 5=1} gives two wrapped subqueries, the
		// first limited to 2 cases of scene 3 and the second to 1 case of scene 5.
		StringBuffer selectStr = new StringBuffer();
		Iterator entries = map.entrySet().iterator();
	    Map.Entry entry = null;
	    while (entries.hasNext()) {
	    	// The separator goes before every subquery except the first.
	    	if(selectStr.length()>0){
	    		selectStr.append(" union ");
	    	}
	        entry = (Map.Entry) entries.next();
	        // Each limited subquery is wrapped as a derived table aliased tab, so its own order by
	        // and limit apply before the union.
	        selectStr.append("select * from (select pk_id,name,table_name,fk_scene_id,case_rbt from ").append(describe(projectId)).append(".allcase where project_id=");
	        selectStr.append(projectId);
	        if(caseName!=null){
	            selectStr.append(" and name like '%" + escapeSql(caseName) + "%'");
	        }
	        selectStr.append(" and fk_scene_id =").append(entry.getKey());
	        selectStr.append( " order by case_RBT desc limit ").append(entry.getValue()).append(") tab");
	    }
	    return selectStr.toString();
	}
	/** 添加新场景. （需求查询）.
	 * @param reqScene : projectId, reqId, sceneName, sceneDesc, sceneRBT, sceneCom, filePath, fileName, sceneMaster, userName
	 */
	public boolean isValid(JSONObject reqScene) {
		// Inserts a new scene under a requirement and returns true when a row was written. Every
		// listed key must be present, since getString and getInt throw on missing keys, and
		// sceneRBT must parse as a number.
		int projectId = reqScene.getInt("projectId");
		String reqId = reqScene.getString("reqId");
		String sceneName = reqScene.getString("sceneName");
		String sceneDesc = reqScene.getString("sceneDesc");
		String sceneCom = reqScene.getString("sceneCom");
		String filePath = reqScene.getString("filePath");
		String fileName = reqScene.getString("fileName");
		String sceneMaster = reqScene.getString("sceneMaster");
		String userName = reqScene.getString("userName");
		java.sql.Date date = CommonUtils.nowSqlDate();
		// sceneRBT is parsed to a double and stored as that double's string form, so "1" is stored
		// as 1.0 and "0.5" as 0.5.
		Double sceneRBT = Double.parseDouble(reqScene.getString("sceneRBT"));
		boolean flag = false;
		PreparedStatement sceneStmt = null;
		Session session = null;
		Connection conn = null;		StringBuffer sqlSb = new StringBuffer();
		try {
            // The new key comes from idGenerator before the session is opened and is written back
            // into the request as sceneId, so the caller can read the created scene's id after the
            // call.
            Integer pkId = idGenerator.findRow("tc_req_scene",projectId);
            reqScene.put("sceneId", pkId);
            String primaryKey = describe(projectId);
			session = openSession();
			conn = session.connection();
			sqlSb.append(" insert into "+primaryKey+".tc_req_scene(pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ");
			sqlSb.append(" scene_complexity,target_source,file_name,master,created_date,created_user,source_type) ");
			sqlSb.append(" value(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			logger.debug(sqlSb.toString());
			sceneStmt = conn.prepareStatement(sqlSb.toString());
			sceneStmt.setInt(1, pkId);
			sceneStmt.setInt(2, projectId);
			sceneStmt.setInt(3, Integer.valueOf(reqId));
			sceneStmt.setString(4, sceneName);
			sceneStmt.setString(5, sceneDesc);
			sceneStmt.setString(6, String.valueOf(sceneRBT));
			sceneStmt.setString(7, sceneCom);
			sceneStmt.setString(8, filePath);
			sceneStmt.setString(9, fileName);
			sceneStmt.setString(10, sceneMaster);
			sceneStmt.setDate(11, date);
			sceneStmt.setString(12, userName);
			// source_type is always 0 for scenes created here.
			sceneStmt.setInt(13, 0);
			int sceneRow = sceneStmt.executeUpdate();

			// The commit follows the insert; on SQLException the flag is set back to false.
			if (sceneRow > 0) flag = true;
			conn.commit();
		} catch (SQLException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			try {
				if (sceneStmt != null) sceneStmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			this.closeConnection(conn, session);
		}
		return flag;
	}

	/** 删除需求场景. (删除场景，删除场景关联表数据，删除绑定用例，删除用例关联表数据。)
	 * @param projectId, reqId, int[]{String_sceneId}
	 */
	public boolean checkSlots(int projectId, int reqId, int[] sceneIds) {
		 // Deletes the given scenes of one requirement together with what hangs off them: steps,
		 // their IO and dependencies, manual steps, the scenes' cases and their per-case copies,
		 // manual cases and attachments, all in one commit. Returns true when at least one scene
		 // row was deleted; the cleanup runs either way.
		 PreparedStatement pStmt = null;
		    ResultSet pRs = null;
		    Statement st = null;
		    boolean flag = false;
		    Session session = openSession();
		    Connection conn = null;			try {
		      conn = session.connection();
		      // The list starts with 0 so the IN clause is never empty: ids {4,7} give "0,4,7" and
		      // an empty array gives "0".
		      StringBuffer sceneList = new StringBuffer("0");
		      String delSql = null;
		      for(int i=0; sceneIds.length>i; i++) {
		        sceneList.append(",").append(sceneIds[i]);
		      }
		      // Scene rows are also filtered by reqId, while the related-table deletes below use
		      // only the scene ids and project.
		      delSql =  " delete from "+describe(projectId)+".tc_req_scene where " +
		          " project_id=" + projectId +
		          " and fk_req_id=" + reqId +
		          " and pk_id in (" + sceneList.toString() + ")";
		      st = conn.createStatement();
		      int sceneRow = st.executeUpdate(delSql);
		      if(sceneRow > 0) flag = true;

            // 1.删除组件单个用例信息 tc_scene_set_dep、tc_scene_set、tc_scene_set_io、manualscene(手动添加用例)
			deleteSceneRelated(reqId, "tc_scene_set_dep", sceneList, conn, projectId);
			// Scene-level tables keyed by fk_scene_id are cleared through deleteSceneRelated on
			// this same connection.
			deleteSceneRelated(reqId, "tc_scene_set", sceneList, conn, projectId);
			deleteSceneRelated(reqId, "tc_scene_set_io", sceneList, conn, projectId);
			deleteSceneRelated(reqId, "manualscene", sceneList, conn, projectId);

            // 2.删除单个用例信息 allcase_set_dep、allcase_set、allcase_set_io、manualcase(手动创建的用例)、allcase(拉取的用例)
			pStmt = null;
			pRs = null;
			String tblNames =  "";
			// The table names of the scenes' cases must be read before allcase rows are deleted,
			// because manualcase and the per-case set tables below are keyed by these names.
			pStmt = conn.prepareStatement("select table_name from "+describe(projectId)+".allcase where project_id = "+projectId +" and fk_scene_id in(" + sceneList.toString() + ")");
			pRs = pStmt.executeQuery();
			int n = 0;
			while(pRs.next()) {
				// Builds a quoted, comma-separated list such as 'Set7','Set8'.
				if(n == 0) {
					n++;
					tblNames += "'"+pRs.getString("table_name")+"'";
				} else {
					tblNames += ",'"+pRs.getString("table_name")+"'";
				}
			}
			pRs.close();
			pStmt.close();
			// Only now are the cases themselves removed.
			deleteSceneRelated(reqId, "allcase", sceneList, conn, projectId);

			// 删除附件信息
		   String delSql2 =  "delete from "+  describe(projectId) + ".allupload_file" + " where fk_id in (" + sceneList.toString() +") and project_Id="+projectId;
		   pStmt = conn.prepareStatement(delSql2.toString());
		   pStmt.executeUpdate();
		   pStmt.close();

		   // With no cases there are no table names, and the name-keyed deletes are skipped.
		   if(!tblNames.equals("")) {

			    //删除手工创建用例信息
			    pStmt = conn.prepareStatement("delete from " + describe(projectId) + ".manualcase where project_id = " + projectId + " and table_name in ("+tblNames+")");
				pStmt.executeUpdate();
				pStmt.close();

				String[] userSceneSets = {"allcase_set", "allcase_set_dep", "allcase_set_io"};
				for(String userSceneTab : userSceneSets) {
					 //删除用户组件单个用例信息
					pStmt = conn.prepareStatement("delete from " + describe(projectId) + "." + userSceneTab+ " where project_id = " + projectId + " and set_name in ("+tblNames+")");
					pStmt.executeUpdate();
					pStmt.close();
				}
			}
			  conn.commit();
	    } catch (SQLException e) {
	      // Any SQL failure reports false, and the commit is skipped.
	      flag = false;
	      e.printStackTrace();
	    } finally {
	      try {
	        if (st != null) st.close();
	      } catch (SQLException e) {
	        e.printStackTrace();
	      }
	      this.closeConnection(conn, session);
	    }
	    return flag;
	}



		/**
	     * 删除关联表中属于给定场景的记录.
	     * @param tbl 关联表名
	     * @param chains 场景id列表
	     * @param conn
	     * @param projectId
	     * @throws SQLException
	     */
	    private void deleteSceneRelated(int reqId, String tbl, StringBuffer chains, Connection conn, int projectId) throws SQLException {
	        // Deletes rows of the named table whose fk_scene_id is in the pre-built id list, for
	        // example "0,4,7", within one project. It runs on the caller's connection and leaves
	        // the commit to the caller; tbl is placed into the SQL as the table name.
	        PreparedStatement pStmt = null;
	    	StringBuffer sbs = new StringBuffer()
	    	.append("delete from ").append(describe(projectId)).append(".").append(tbl)
	    	.append(" where fk_scene_id in (")
	    	.append(chains.toString())
	    	.append(") and project_Id=?");
	        this.logger.info("sql:"+sbs.toString());
	        pStmt = conn.prepareStatement(sbs.toString());
	        pStmt.setInt(1, projectId);
	        pStmt.execute();
	        pStmt.close();
	        sbs.delete(0, sbs.length());
	    }

		/** 场景基本信息修改. （产品需求）
		 */
        public boolean isEnabledReport(JSONObject reqScene) {
			// Updates a scene's name, RBT, owner, complexity, file fields and description, and
			// returns true when the row matching project, requirement and scene id was changed.
			Integer projectId = reqScene.getInt("projectId");
			Integer reqId = reqScene.getInt("reqId");
			Integer sceneId = reqScene.getInt("sceneId");
			// RBT is written unquoted as a parsed double, so a non-numeric value fails here with
			// NumberFormatException before any SQL runs.
			Double sceneRBT = Double.parseDouble(reqScene.getString("sceneRBT"));
			boolean flag = false;
			Statement sceneStmt = null;
			Session session = null;
			Connection conn = null;			StringBuffer updateSql = new StringBuffer();
			try {
				String primaryKey = describe(projectId);
				session = openSession();
				conn = session.connection();
				updateSql.append(" update ").append(primaryKey).append(".tc_req_scene set ");
				updateSql.append(" scene_name = '").append(escapeSql(reqScene.getString("sceneName")));
				updateSql.append("',scene_RBT =  ").append(sceneRBT);
				updateSql.append(",master =  '").append(escapeSql(reqScene.getString("sceneMaster")));
				updateSql.append("',scene_Complexity =  '").append(escapeSql(reqScene.getString("sceneCom")));
				updateSql.append("',target_Source =  '").append(escapeSql(reqScene.getString("filePath")));
				updateSql.append("',file_name =  '").append(escapeSql(reqScene.getString("fileName")));
				updateSql.append("',scene_Desc =  '").append(escapeSql(reqScene.getString("sceneDesc")));
				updateSql.append("' where  project_id=").append(projectId);
				updateSql.append(" and fk_req_id=").append(reqId);
				updateSql.append(" and pk_id=").append(sceneId);
				logger.debug(updateSql.toString());
				sceneStmt = conn.createStatement();
				int sceneRow = sceneStmt.executeUpdate(updateSql.toString());
				conn.commit();
				if (sceneRow > 0) flag = true;
			} catch (SQLException e) {
				flag = false;
				e.printStackTrace();
			} finally {
				try {
					if (sceneStmt != null) sceneStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				this.closeConnection(conn, session);
			}
			return flag;
		}

	/** 打开场景表单
	 * @param reqScene : project_id, fk_scene_id
	 */
	public JSONObject loadReport(JSONObject reqScene) throws SQLException {
		// Reads one scene's form fields into keys prefixed with d_.
		JSONObject result = new JSONObject();
		Session session = openSession();
		Connection conn = null;		try {
			conn = session.connection();
			// queryRows binds fk_scene_id to pk_id=? and project_id to project_id=?, reading both
			// from the request by lower-case key. get(0) on an empty result throws
			// IndexOutOfBoundsException, so an unknown scene id ends in an exception rather than
			// an empty object.
			Map map=(Map)queryRows(reqScene, new String[]{"scene_Name","scene_desc","scene_rbt","scene_complexity","auditing_state","precondition"}, new String[][]{{"fk_scene_id","2"},{"project_id","2"}}
			, "SELECT scene_Name,scene_desc,scene_rbt,scene_complexity,auditing_state,precondition FROM "+describe(reqScene.getInt("project_id"))+".tc_req_scene t where pk_id=? and project_id=?"
			,conn).get(0);
		   if(map!=null){
			result.put("d_sceneName", map.get("scene_Name"));
			result.put("d_sceneDesc", map.get("scene_desc"));
			result.put("d_sceneRbt", map.get("scene_rbt"));
			result.put("d_sceneComplexity", map.get("scene_complexity"));
			result.put("d_auditingState", map.get("auditing_state"));
			result.put("d_preconDition", map.get("precondition"));
		   }

		}finally{
			closeConnection(conn, session);
		}
		return result;
	}
	/** 保存组件用例（old_com_name非空时修改，否则新增）. */
	public JSONObject prepareReport(JSONObject reqCase) throws SQLException {
		// Saves one step of a scene, a tc_scene_set row, with its dependency list. A non-empty
		// old_com_name means edit: the row with pk_id is updated and its dependencies rewritten.
		// Otherwise a new row is inserted unless a step with the same name already exists in the
		// scene. The result carries flag and, for new rows, pk_id.
		JSONObject reqCaseEntity = null;
		Session session = null;
		Connection conn = null;		Statement st = null;
		try {
			if(!"".equals(reqCase.getString("old_com_name"))){
				 session = openSession();
				 conn = session.connection();
				 st = conn.createStatement();
				// Placeholders are filled in array order; values are looked up under lower-cased
				// names, so the request must hold case_name, fk_com_id, case_role, description,
				// pk_id and project_id.
				executeInsert(reqCase, new String[][]{{"CASE_NAME","1"},{"FK_COM_ID","2"},
						{"CASE_ROLE","1"},{"DESCRIPTION","1"},{"pk_id","2"},{"PROJECT_ID","2"}}
						,"update "+describe(reqCase.getInt("project_id"))+".tc_scene_set set case_name = ?,FK_COM_ID=?,case_role=?,DESCRIPTION=? where pk_id=? and project_id=?"
						,conn);
				// Removes every dependency in which this step appears on either side, so the list
				// inserted below replaces the old one.
				executeSql("delete from "+describe(reqCase.getInt("project_id"))+".tc_scene_set_dep where fk_scene_id = "+reqCase.getInt("fk_scene_id")+" and project_id="+reqCase.getInt("project_id")+" and (case_name='"+escapeSql(reqCase.getString("case_name"))+"' or depend='"+escapeSql(reqCase.getString("case_name"))+"')",st);
				String dependCase  = reqCase.getString("dependCase");
				// dependCase is a comma list of step names; "a,b" adds the rows (project, scene,
				// this step, a) and (project, scene, this step, b).
				if(!"".equals(dependCase)){
					String[] pks = dependCase.split(",");
					String sql = new StringBuffer().append("insert into ").append(describe(reqCase.getInt("project_id"))).append(".tc_scene_set_dep values (")
					.append(reqCase.getInt("project_id")).append(",").append(reqCase.getInt("fk_scene_id")).append(",")
					.append("'").append(escapeSql(reqCase.getString("case_name"))).append("',")
					.append("?)").toString();
					List values = new ArrayList();
					for(int j=0;j<pks.length;j++){
						values.add(new String[]{pks[j]});
					}
					batchInsertStrings(reqCase, sql, values,conn);
				}
				conn.commit();
				 reqCaseEntity = new JSONObject();
				reqCaseEntity.put("flag", true);
				return reqCaseEntity;
			}else{
				// The id is taken before the duplicate check, so a rejected duplicate still uses
				// up one id.
				Integer pkId = idGenerator.findRow("tc_scene_set",reqCase.getInt("project_id"));
				session = openSession();
				conn = session.connection();
				st = conn.createStatement();
				// The first pair names the selected column only; the remaining pairs are the
				// conditions case_name, fk_scene_id and project_id.
				if(existsRecord(reqCase, new String[][]{{"CASE_NAME","1"},{"CASE_NAME","1"},{"FK_SCENE_ID","2"},{"project_id","2"}},"tc_scene_set",conn)){
					reqCaseEntity = new JSONObject();
					reqCaseEntity.put("flag", false);
					reqCaseEntity.put("errorInfo", "exist");
					return reqCaseEntity;
				}
				reqCase.put("pk_id", pkId);
				// created_date is stored as the timestamp's string form, which type 3 below writes
				// as a quoted value.
				reqCase.put("created_date", CommonUtils.nowTimestamp().toString());
				insertRecord(reqCase, new String[][]{{"pk_id","2"},{"PROJECT_ID","2"},{"FK_SCENE_ID","2"},
						{"CASE_NAME","1"},{"FK_COM_ID","2"},{"CASE_TYPE","2"},
						{"CASE_ROLE","1"},{"DESCRIPTION","1"},
						{"CREATED_USER","1"},{"CREATED_DATE","3"}}
						,"tc_scene_set",conn);
				String dependCase  = reqCase.getString("dependCase");
				if(!"".equals(dependCase)){
					String[] pks = dependCase.split(",");
					String sql = new StringBuffer().append("insert into ").append(describe(reqCase.getInt("project_id"))).append(".tc_scene_set_dep values (")
					.append(reqCase.getInt("project_id")).append(",").append(reqCase.getInt("fk_scene_id")).append(",")
					.append("'").append(escapeSql(reqCase.getString("case_name"))).append("',")
					.append("?)").toString();
					List values = new ArrayList();
					for(int j=0;j<pks.length;j++){
						values.add(new String[]{pks[j]});
					}
					batchInsertStrings(reqCase, sql, values,conn);
				}
				reqCaseEntity = new JSONObject();
				reqCaseEntity.put("flag", true);
				reqCaseEntity.put("pk_id", pkId);
				conn.commit();
			}
		}finally{
			st.close();
			closeConnection(conn, session);
		}
		return reqCaseEntity;
	}

	/** 删除组件用例.
	 * @param reqCase : project_id, fk_scene_id, pk_ids
	 */
	public JSONObject summarizeReport(JSONObject reqCase) throws SQLException {
		// Deletes the steps listed in pk_ids, ids separated by ~ as in "12~15", from one scene
		// together with their IO and dependency rows, in one commit. It always returns null.
		JSONObject reqCaseEntity = null;
		Session session = null;
		Connection conn = null;		try {
			session = openSession();
			conn = session.connection();
			String[] pks = reqCase.getString("pk_ids").split("~");
			// Order matters: deleteCaseRelations reads the steps' names from tc_scene_set, which
			// deleteSceneSetRecords then removes.
			deleteCaseRelations(reqCase,conn);
			deleteSceneSetRecords(reqCase, "tc_scene_set",conn);
			conn.commit();
		}finally{
			closeConnection(conn, session);
		}
		return reqCaseEntity;
	}
	private void deleteCaseRelations(JSONObject reqCase,Connection conn) throws SQLException {
		// Looks up the names of the listed steps and deletes, per name, the scene's IO rows whose
		// name or assign starts with that name and a dot, and its dependency rows that have the
		// name on either side. Runs on the caller's connection without committing.
		int projectId = reqCase.getInt("project_id");
		List indices = new ArrayList();
		Statement st = conn.createStatement();
		// -1 opens the id list so each parsed id can be appended after a comma.
		StringBuffer idBuffer = new StringBuffer("select case_name from testcenter_"+projectId+".tc_scene_set where ")
			.append(" project_id = ").append(reqCase.getInt("project_id")).append(" and pk_id in (-1");
		String[] pks = reqCase.getString("pk_ids").split("~");
		for(int i=0;i<pks.length;i++){
			idBuffer.append(",").append(Integer.parseInt(pks[i]));
		}
		idBuffer.append(")");
		ResultSet rs = st.executeQuery(idBuffer.toString());
		while (rs.next()) {
			indices.add(rs.getString(1));
		}
		rs.close();
		Iterator<String> iter = indices.iterator();
		//清除IO和依赖
		while(iter.hasNext()){
			String name = iter.next();
			// A prefix match: for step login, IO rows named login.user or login.pwd are removed.
			executeSql("delete from testcenter_"+projectId+".tc_scene_set_io where name like '"+escapeSql(name)+".%' and project_id = "
					+projectId+" and fk_scene_id ="+reqCase.getInt("fk_scene_id"), st);
			executeSql("delete from  testcenter_"+projectId+".tc_scene_set_io where assign like '"+escapeSql(name)+".%' and project_id = "
					+projectId+" and fk_scene_id ="+reqCase.getInt("fk_scene_id"), st);
			executeSql("delete from testcenter_"+projectId+".tc_scene_set_dep where  project_id = "+projectId+" and fk_scene_id ="+reqCase.getInt("fk_scene_id")+" and (case_name = '"
					+escapeSql(name)+"' or depend = '"+escapeSql(name)+"')", st);
			
		}
		st.close();
	}
	/** 打开组件列表.
	 * @param reqSceneEntity : project_id, fk_scene_id
	 */
	public JSONObject listTotals(JSONObject reqSceneEntity) throws Exception {
		// Lists the scene's steps in wl_action order with their component's modulename, and adds
		// comDepends to each, the comma-joined names the step depends on.
		JSONObject returnEntity = new JSONObject();
		Session session = openSession();
		Connection conn = null;
		Statement st = null;
		try {
			String schema = describe(reqSceneEntity.getInt("project_id"));
			conn = session.connection();
			st = conn.createStatement();
			String[] fields = {"pk_id","case_name","modulename","fk_com_Id","case_role","description"};
			String[][] ordinals = {{"fk_scene_id","2"},{"project_id","2"}};
			StringBuffer sqlStr = new StringBuffer();
			sqlStr.append("SELECT t.pk_id,case_name,modulename,fk_com_Id,case_role,t.description")
			.append(" FROM ").append(schema).append(".tc_scene_set t")
			.append(" left join ").append(schema).append(".component c")
			.append(" on t.fk_com_id = c.pk_id and t.project_id = c.project_id where t.fk_scene_id = ? and t.project_id = ? order by t.wl_action");
			logger.info(sqlStr.toString());
			List queryResult =  queryRows(reqSceneEntity, fields,ordinals, sqlStr.toString(), conn);
			Map map ;
			for(Iterator it = queryResult.iterator();it.hasNext();){
				map = (Map)it.next();
				// Dependencies are read per step on the shared Statement st; queryCaseDependencies
				// closes its result set before the next step's query reuses the statement.
				map.put("comDepends", queryCaseDependencies(reqSceneEntity.getInt("fk_scene_id"),reqSceneEntity.getInt("project_id"),map.get("case_name").toString(),st));
			}
			returnEntity.put("objList", queryResult);
			return returnEntity;
		}finally{
			st.close();
			closeConnection(conn, session);
		}
	}
	private String queryCaseDependencies(int sceneId, int projectId, String caseName, Statement st) throws SQLException {
		// Joins a step's depend values with commas: rows a and b give "a,b", and no rows give an
		// empty string.
		StringBuffer vs = new StringBuffer();
		ResultSet rs = st.executeQuery("select depend from "+describe(projectId)+".tc_scene_set_dep where project_id ="+projectId+" and fk_scene_id="+sceneId+" and case_name='"+caseName+"'");
		while (rs.next()) {
			if(vs.length()==0){
				vs.append(rs.getString(1));
			}else{
				vs.append(",").append(rs.getString(1));
			}
		}
		rs.close();
		return vs.toString();
	}
	/** 组件用例的IO数据.
	 * [组件]
	 */
	public List listSummary(JSONObject reqCase) throws SQLException{
		// Returns one Vector per step that has a component, holding the component's argument rows
		// with the step's ref string appended as the last element, followed by a final Map from
		// ref to module name. Callers have to treat the last list element differently from the
		// rest.
		List vs = new ArrayList();
		Session session = openSession();
		Connection conn = null;		PreparedStatement stmt = null;
		ResultSet rs = null;
		List components = null;
		// components and refs point to the same list.
		List refs = components = new ArrayList();
		try{
			conn = session.connection();
			// Steps without a component get modulename 'nousing' and are skipped below.
			stmt = conn.prepareStatement("select fk_com_Id,case_name,case when modulename is null then 'nousing' else modulename end modulename from "+describe(reqCase.getInt("project_id"))+".tc_scene_set t left join component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?");
			stmt.setInt(1, reqCase.getInt("fk_scene_id"));
			stmt.setInt(2, reqCase.getInt("project_id"));
			rs = stmt.executeQuery();
			while (rs.next()){
				components.add(new String[]{rs.getString(1),rs.getString(2),rs.getString(3)});
			}
			// dataMap is filled in the loop and added as the very last element of the result,
			// after every argument vector.
			Map dataMap = new HashMap();
			for(int i=0;i<components.size();i++){
				String[] component = (String[])components.get(i);
				if(!"nousing".equals(component[2])){
					// ref joins the component id and step name with ~, e.g. "12~login";
					// filterReport looks up its names map in the same format.
					String ref = component[0].concat("~").concat(component[1]);
					dataMap.put(ref, component[2]);
					ioHelper.describe(reqCase.getInt("project_id"));
					Vector args = ioHelper.listByIndex(Integer.parseInt(component[0]),conn, reqCase.getInt("project_id"));
						// Appending the ref string puts a String after the argument arrays in the
						// same Vector, so readers must tell the last element apart by position.
						args.add(ref);
						vs.add(args);
				}
			}
			//添加组件名称映射
			vs.add(dataMap);
		}finally{
			closeConnection(conn, session);
		}
		return vs;
	}
	/** 保存场景的前置条件和手工步骤. */
	public JSONObject mergeReport(JSONObject reqSceneEntity, List cases) throws SQLException {
		// Saves the scene's precondition and replaces its manual steps with the given ManualCase
		// list, in one commit.
		JSONObject returnEntity = new JSONObject();
		Session session = openSession();
		Connection conn = null;		Statement st = null;
		PreparedStatement pStmt = null;
		try {
			String schema = describe(reqSceneEntity.getInt("project_id"));
			conn = session.connection();
			st = conn.createStatement();
        //1. 修改scene表，scene对应的 precondition 前置条件保存
          String[][] ordinals =  {{"precondition","1"},{"pk_id","2"},{"project_id","2"}};
          String sqlUpdate = "update " + schema + ".tc_req_scene set precondition = ? where pk_id = ? and project_id=?";
          // executeInsert looks up pk_id in the request, so the scene id is copied there from
          // fk_scene_id.
          reqSceneEntity.put("pk_id", reqSceneEntity.getInt("fk_scene_id"));
          executeInsert(reqSceneEntity, ordinals, sqlUpdate, conn);

          //2. manualscene 人工用例 对应数据
			String sql = "delete from " + schema + "." + "manualscene where fk_scene_id = " + reqSceneEntity.getInt("fk_scene_id") + " and project_Id = " + reqSceneEntity.getInt("project_id");
			System.out.println(sql);
			executeSql(sql, st);
			sql = "insert into " + schema + "." + "manualscene values (?,?,?,?,?,?,?,?)";
			pStmt = conn.prepareStatement(sql);
			for (int i = 0; i < cases.size(); i++) {
				int j = 1;
				ManualCase entity = (ManualCase)cases.get(i);
				// seq is the 1-based position in the submitted list: three steps get 1, 2 and 3.
				pStmt.setInt(j++, i+1);
				pStmt.setInt(j++, reqSceneEntity.getInt("project_id"));
				pStmt.setInt(j++, reqSceneEntity.getInt("fk_scene_id"));
				pStmt.setString(j++, entity.getStep());
				pStmt.setString(j++, entity.getExpectedResult());
				pStmt.setString(j++, reqSceneEntity.getString("created_user"));
				pStmt.setDate(j++, CommonUtils.nowSqlDate());
				pStmt.setString(j++, entity.getDescription());
				pStmt.addBatch();
			}
			pStmt.executeBatch();
			conn.commit();
			return returnEntity;
		} finally {
			st.close();
			pStmt.close();
			closeConnection(conn, session);
		}
	}
	/** 打开用例列表.
	 *
	 */
	public List listMetrics(JSONObject reqCase) throws SQLException {
		// Reads a scene's manual steps as maps with seq, name and expected_result; null columns
		// come back as empty strings through queryRows.
		List caseEntity = new ArrayList();
		Session session = openSession();
		Connection conn = null;		try {
			conn = session.connection();
			String[] fields = {"seq","name","expected_result"};
			String[][] ordinals = {{"fk_scene_id","2"},{"project_id","2"}};
			caseEntity = queryRows(reqCase, fields, ordinals, "select seq,name,expected_result from "+describe(reqCase.getInt("project_id"))+".manualscene where fk_scene_id = ? and project_id = ?", conn);
		}finally{
			closeConnection(conn, session);
		}
		return caseEntity;
	}
	/** 添加列表.
	 * @param reqSceneEntity : project_id, fk_scene_id, fk_com_Id, com_name, type
	 */
	public List listCandidates(JSONObject reqSceneEntity) throws NumberFormatException, SQLException {

		// Returns the component's argument rows that are not yet assigned in this scene: an
		// argument is removed when its name equals the part after the last dot of an assign value
		// that starts with com_name and a dot.
		Session session = openSession();
		Connection conn = null;		PreparedStatement stmt = null;
		List values = null;
		// values keeps this new list and collects the assigned names; needFounds is replaced below
		// by the component's arguments.
		List needFounds = values = new ArrayList();
		try {
			conn = session.connection();
			ioHelper.describe(reqSceneEntity.getInt("project_id"));
			needFounds = ioHelper.listByIndex(Integer.parseInt(reqSceneEntity.get("fk_com_Id").toString()),conn,reqSceneEntity.getInt("project_id"));
			// SUBSTRING_INDEX(assign,'.',-1) keeps the text after the last dot, so "login.user"
			// gives "user".
			stmt = conn.prepareStatement("select " +
					" SUBSTRING_INDEX(assign,'.',-1) from "+describe(reqSceneEntity.getInt("project_id"))+".tc_scene_set_io" +
					" where type="+reqSceneEntity.getInt("type")+
					" and fk_scene_id="+reqSceneEntity.getInt("fk_scene_id")
					+" and project_id="+reqSceneEntity.getInt("project_id")+" and assign like '"+escapeSql(reqSceneEntity.getString("com_name"))+".%'");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) values.add(rs.getString(1));
			for(int i=0;i<needFounds.size();i++){
				String[] needFound = (String[])needFounds.get(i);
				for(int j=0;j<values.size();j++){
					if(needFound[0].equals(values.get(j))){
						// After index i is removed, the next row shifts into i, so i is stepped
						// back to check that row too.
						needFounds.remove(i);
						i--;
						break;
					}
				}
			}
		}finally{
			if(stmt!=null) stmt.close();
			closeConnection(conn, session);
		}
		return needFounds;
	}
	/** 保存组件的IO数据，oldName非空时先删除旧参数.
	 * @param reqSceneEntity : project_id, fk_scene_id, oldName
	 */
	public JSONObject attachRows(JSONObject reqSceneEntity,List imdrows) throws SQLException {
		// Writes the given Argument rows into the scene's IO table. When oldName is non-empty, the
		// rows named oldName with the request's type are deleted first, which turns the save into
		// a replace. Always returns null.
		JSONObject returnEntity = null;
		Session session = openSession();
		Connection conn = null;		PreparedStatement pStmt = null;
		String sqlStr = "insert into " + describe(reqSceneEntity.getInt("project_id")) + ".tc_scene_set_io values (?,?,?,?,?,?,?)";
		try {
			conn = session.connection();
			if(!"".equals(reqSceneEntity.getString("oldName"))){
				// deleteIoByParam reads paramName and type from the request, so oldName is copied
				// under paramName; the request keeps that change.
				reqSceneEntity.put("paramName", reqSceneEntity.getString("oldName"));
				deleteIoByParam(reqSceneEntity,conn);
			}
			pStmt = conn.prepareStatement(sqlStr);
			// Column order is project, scene, type, name, assign, value, description.
			for (Argument argument : (List<Argument>)imdrows) {
				pStmt.setInt(1, reqSceneEntity.getInt("project_id"));
				pStmt.setInt(2, reqSceneEntity.getInt("fk_scene_id"));
				pStmt.setInt(3, argument.getType());
				pStmt.setString(4, argument.getName());
				pStmt.setString(5, argument.getAssign());
				pStmt.setObject(6, argument.getValue());
				pStmt.setString(7, argument.getDesc());
				pStmt.addBatch();
			}
			pStmt.executeBatch();
			conn.commit();
		}finally{
			pStmt.close();
			closeConnection(conn, session);
		}
		return returnEntity;
	}
	public void saveArguments(List vars,String label, int projectId, int sceneId) throws SQLException{
		// Inserts argument rows for one scene through insertArguments and commits on its own
		// session.
		Session session = openSession();
		Connection conn = null;		try{
			conn = session.connection();
			insertArguments(vars, projectId, sceneId, conn);
			conn.commit();
		}finally{
			closeConnection(conn, session);
		}
	}
	public void insertArguments(List arguments,int projectId ,int sceneId,Connection conn)throws SQLException{
		// Batch-inserts Argument rows in the same column order as attachRows, on the caller's
		// connection; the caller commits.
		PreparedStatement pStmt = null;
		try{
			pStmt = conn.prepareStatement("insert into "+describe(projectId)+".tc_scene_set_io values (?,?,?,?,?,?,?)");
			for (Argument argument : (List<Argument>)arguments) {
				pStmt.setInt(1, projectId);
				pStmt.setInt(2, sceneId);
				pStmt.setInt(3, argument.getType());
				pStmt.setString(4, argument.getName());
				pStmt.setString(5, argument.getAssign());
				pStmt.setObject(6, argument.getValue());
				pStmt.setString(7, argument.getDesc());
				pStmt.addBatch();
			}
			pStmt.executeBatch();
		}finally{
			closeResources(null, pStmt, null, null);
		}
	}
	/** 查询组件的IO数据（扣除filter）.
	 * @param comCaseIo : project_id, fk_scene_id, type
	 */
	public List listColumns(JSONObject comCaseIo) throws SQLException {
		// Reads the scene's IO rows of one type. For type 0 the rows come sorted by name, and rows
		// sharing a name are folded into one, with their assign values joined by a full-width
		// semicolon. Other types return every row, with columns in a different order: name,
		// assign, description, value.
		Session session = openSession();
		Connection conn = null;		PreparedStatement stmt = null;
		ResultSet rs = null;
		String[] cells = null;
		List cols = new ArrayList();
		try {
			conn = session.connection();
			String sqlStr = null;
			int type = comCaseIo.getInt("type");
			if(type==0){
			 sqlStr = "select distinct name,value,description,assign"
					+" from "+"tc_scene_set_io"+" where project_id="+String.valueOf(comCaseIo.getInt("project_id"))+" and fk_scene_id = "+comCaseIo.getInt("fk_scene_id")+" and type="+type + " order by name";
			} else {
				sqlStr = "select name,assign,description,value"
					+" from "+"tc_scene_set_io"+" where project_id="+String.valueOf(comCaseIo.getInt("project_id"))+" and fk_scene_id = "+comCaseIo.getInt("fk_scene_id")+" and type="+type;
			}
			logger.info(sqlStr);
			stmt = conn.prepareStatement(sqlStr);
			rs = stmt.executeQuery(sqlStr);
			String old = null;
			while (rs.next()) {
				if(type==0){
				// Rows (p1, ..., login.user) and (p1, ..., query.user) become one row whose fourth
				// cell is "login.user；query.user"; this depends on order by name placing equal
				// names next to each other.
				if(old!=null&&old.equals(rs.getString(1))){
					cells[3] = cells[3].concat("；").concat(rs.getString(4));
				}else{
				cells = new String[]{rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4)};
				old = rs.getString(1);
				cols.add(cells);
				}
				}else{
					cells = new String[]{rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4)};
					cols.add(cells);
				}
			}
		} finally {
			rs.close();
			stmt.close();
			closeConnection(conn, session);
		}
		return cols;
	}
	public void writeRows(JSONObject comCaseIo ,JSONArray arr) throws SQLException {
		// For each IO entry in arr, finds its data-port binding (type 1 in tc_dp_req_relation) by
		// name and scene and writes ioDataPort and ioDataPortId into the entry. Entries are
		// changed in place and nothing is returned.
		Session session = openSession();
		Connection conn = null;		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List cols = new ArrayList();
		try {
			conn = session.connection();
			StringBuffer sqlStr = new StringBuffer();
			sqlStr.append("select tcdata.name,cols_name,tcdata.pk_id from")
			.append(" (SELECT cols_name,fk_dp_id,project_id FROM tc_dp_req_relation ").append(" where para_name = ? and ")
			.append(" fk_id=? and project_id = ? and type=1) tc_r left join tc_dataport tcdata ")
			.append("on tc_r.fk_dp_id = tcdata.pk_id and tc_r.project_id=tcdata.project_id");
			pStmt = conn.prepareStatement(sqlStr.toString());
			for (int i=0;i<arr.size();i++) {
			   JSONObject demand = arr.getJSONObject(i);
			   pStmt.setString(1, demand.getString("ioName"));
			   pStmt.setInt(2, comCaseIo.getInt("fk_scene_id"));
			   pStmt.setInt(3, comCaseIo.getInt("project_id"));
			   rs = pStmt.executeQuery();
			   if (rs.next()) {
				// The label is port name, arrow, column: port orders with column amount gives
				// "orders->amount", and a port row missing from the left join gives "->amount".
				demand.put("ioDataPort", (rs.getString(1) == null ? "" : rs.getString(1)).concat("->").concat(rs.getString(2)));
				demand.put("ioDataPortId", rs.getString(3));
			   } else {
				 // Unbound parameters get empty strings, so every entry carries both keys.
				 demand.put("ioDataPort", "");
	             demand.put("ioDataPortId", "");
			  }
			}
		} finally {
			closeConnection(conn, session);
		}
	}
	/**
     * 删除参数与数据端口的绑定关系
     * @param comCaseEntity
     * @throws Exception
     */
	public void sendReport(JSONObject comCaseEntity) throws Exception {
		// Removes the type 1 data-port binding of one parameter of a scene and commits.
		PreparedStatement comCaseStmt = null;
		Session session = openSession();
		Connection conn = session.connection();
		try{
			String delStr = "delete from tc_dp_req_relation where project_id=? and fk_id=? and para_name=? and type=1";
			comCaseStmt = conn.prepareStatement(delStr);
			comCaseStmt.setInt(1, comCaseEntity.getInt("project_id"));
			comCaseStmt.setInt(2, comCaseEntity.getInt("fk_scene_id"));
			comCaseStmt.setString(3, comCaseEntity.getString("paramName"));
			logger.info("sqlStr:"+delStr);
			comCaseStmt.execute();
			conn.commit();
		}finally{
			comCaseStmt.close();
			closeConnection(conn, session);
		}
	}
	/** 组件的IO数据（扣除filter）.
	 * @param comCase : project_id, fk_scene_id, type, paramName
	 */
	public List listFilters(JSONObject comCase) throws SQLException {
		// Returns the assign values of IO rows matching scene, type and parameter name, each
		// wrapped as {caseArgument: value}.
		Session session = openSession();
		Connection conn = null;		PreparedStatement stmt = null;
		ResultSet rs = null;
		JSONObject reqEntity = null;
		List reqList = new ArrayList();
		try {
			conn = session.connection();
			String sqlStr = null;
			int type = comCase.getInt("type");
		    sqlStr = "select assign from tc_scene_set_io"
					+" where project_id="+String.valueOf(comCase.getInt("project_id"))+" and fk_scene_id = "+comCase.getInt("fk_scene_id")+" and type="+type + " and name='"+escapeSql(comCase.getString("paramName"))+"'";
			logger.info(sqlStr);
			stmt = conn.prepareStatement(sqlStr);
			rs = stmt.executeQuery(sqlStr);
			while (rs.next()) {
				reqEntity = new JSONObject();
				reqEntity.put("caseArgument", rs.getString(1));
				reqList.add(reqEntity);
			}
		} finally {
			rs.close();
			stmt.close();
			closeConnection(conn, session);
		}
		return reqList;
	}
	/** 删除组件的IO数据.
	 * @param comCase : project_id, fk_scene_id, type, paramName
	 */
	public boolean isArchived(JSONObject comCase) throws SQLException {
		// Deletes the IO rows of one parameter and commits; returns true unless an exception is
		// thrown.
		Session session = openSession();
		Connection conn = null;		try {
			conn = session.connection();
			deleteIoByParam(comCase, conn);
			conn.commit();
		} finally {
			closeConnection(conn, session);
		}
		return true;
	}
	private void deleteIoByParam(JSONObject comCase,Connection conn) throws SQLException {
		// Deletes IO rows of one type and parameter within a scene, on the caller's connection.
		int type = comCase.getInt("type");
		String paramName = comCase.getString("paramName");
		int sceneId = comCase.getInt("fk_scene_id");
		int projectId = comCase.getInt("project_id");
		StringBuffer sqlStr = new StringBuffer().append("delete from ").append("tc_scene_set_io").append(" where fk_scene_id=").append(sceneId)
			.append(" and project_id=").append(projectId).append(" and type=").append(type);
		if(type!=3){
		sqlStr.append(" and name ='").append(escapeSql(paramName)).append("'");
		}else{
			// type为3时paramName格式为 name~assign
			String[] nameAndAssignes = paramName.split("~");
			sqlStr.append(" and name ='").append(escapeSql(nameAndAssignes[0])).append("' and assign='").append(escapeSql(nameAndAssignes[1])).append("'");
		}
		logger.info("sql:"+sqlStr.toString());
		Statement st = conn.createStatement();
		st.execute(sqlStr.toString());
		st.close();
	}
	/**
	 * Returns true when the scene already has an IO row named paramName, across all types.
	 */
	public boolean isFinalized(JSONObject comCase) throws SQLException {
		Session session = openSession();
		Connection conn = null;		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			String sqlStr = null;
			int type = comCase.getInt("type");
			String paramName = comCase.getString("paramName");
			String oldName = comCase.getString("oldName");
			int sceneId = comCase.getInt("fk_scene_id");
			int projectId = comCase.getInt("project_id");
			StringBuffer sb = new StringBuffer();
			sqlStr = sb.append("select count(*) from ").append("tc_scene_set_io").append(" where fk_scene_id=").append(sceneId)
					.append(" and project_id=").append(projectId).append(" and name ='").append(escapeSql(paramName)).append("'").toString();
			// When renaming, oldName is excluded; because the filter already requires name =
			// paramName, this only changes the result when paramName equals oldName, which then
			// counts as no clash.
			if(!"".equals(oldName)){
				sqlStr+=" and name<>'"+escapeSql(oldName)+"'";
			}
			stmt = conn.prepareStatement(sqlStr);
			rs = stmt.executeQuery();
			if(rs.next()){
				if(rs.getInt(1)>0){
					return true;
				}
			} 
			return false;
		} finally {
			rs.close();
			stmt.close();
			closeConnection(conn, session);
		}
	}
	
	/**
	 * Returns the scene's steps with their component id and module name; steps without a component
	 * carry 'nousing' and are dropped by queryRows, so only component-backed steps come back,
	 * keyed fk_com_Id, case_name and modulename.
	 */
	private List querySceneCaseComponents(JSONObject sceneCase,Connection conn) throws SQLException {
		String[] comNameCns = {"fk_com_Id","case_name","modulename"};
		String[][] ordinals = {{"fk_scene_id","2"},{"project_id","2"}};
		String sqlStr = "select case_name,fk_com_Id,case when modulename is null then 'nousing' else modulename end modulename from tc_scene_set t left join component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?";
		return queryRows(sceneCase, comNameCns, ordinals, sqlStr, conn);
	}
	/** 查询用例的组件参数数据.
	 * @param caseFilter : project_id, fk_scene_id, isDefault
	 */
	public List filterReport(JSONObject caseFilter,Map names) throws Exception {
		// Builds table rows of argument values for a scene. With isDefault true it returns a
		// single row of the components' default values; otherwise one row per case in allcase,
		// holding that case's stored argument values. Values go under keys v0, v1, and so on, in
		// step order.
		List objList = new JSONArray();
		Session session = openSession();
		Connection conn = null;		try {
			List objs = null;
			conn = session.connection();
			PreparedStatement stmt = conn.prepareStatement("select case_name,fk_com_Id from tc_scene_set where fk_scene_id = ? and project_id = ?");
			stmt.setInt(1, caseFilter.getInt("fk_scene_id"));
			stmt.setInt(2, caseFilter.getInt("project_id"));
			ResultSet rset = stmt.executeQuery();
			while (rset.next()) {
				// objs stays null when the scene has no steps.
				if(objs==null){
					objs = new ArrayList();
				}
				objs.add(new String[]{rset.getString(1),rset.getString(2)});
			}
			int n = 0;
			// isDefault must be present as a Boolean; a missing key gives null, and unboxing it
			// throws.
			if((Boolean)caseFilter.get("isDefault")){
				JSONObject comRow = new JSONObject();
				if(objs!=null){
					for(int i=0; i<objs.size(); i++) {
						String[] _args = (String[])objs.get(i);
						ioHelper.describe(caseFilter.getInt("project_id"));
						Vector filterVs = ioHelper.listByIndex(Integer.parseInt(_args[1]),conn, caseFilter.getInt("project_id"));
						comRow.put("case_id", "默认组件数据");
						for (int j = 0; j < filterVs.size(); j++) {
							String[] cells = (String[])filterVs.get(j);
							// n keeps counting across components: two components with 2 and 3
							// arguments fill v0 to v4.
							comRow.put("v".concat(String.valueOf(n++)), cells[1]);
						}
					}
				}else{
					comRow.put("case_id", "默认组件数据");
				}
				// case_pk_id 0 marks the default row; prepareCaseBinding, used by exportReport,
				// treats 0 as a case not yet in allcase.
				comRow.put("case_pk_id", 0);
				objList.add(comRow);
			}else{
			List objs2 = new ArrayList();
			PreparedStatement stmt2 = conn.prepareStatement("select name,table_name,pk_id from allcase where fk_scene_id = ? and project_id = ?");
			stmt2.setInt(1, caseFilter.getInt("fk_scene_id"));
			stmt2.setInt(2, caseFilter.getInt("project_id"));
			ResultSet rset2 = stmt2.executeQuery();
			while (rset2.next()) {
				objs2.add(new String[]{rset2.getString(1),rset2.getString(2),rset2.getString(3)});
			}
			for(int i=0;i < objs2.size();i++){
				 // The counter restarts for each case, so every row starts at v0.
				 n = 0;
				String[] objs2Value=(String[])objs2.get(i);
				JSONObject caseRow = new JSONObject();
				 caseRow.put("case_id", objs2Value[0]);
				 if(objs!=null){
				for (int j=0;j<objs.size();j++) {
					String[] _args = (String[])objs.get(j);
					caseHelper.describe(caseFilter.getInt("project_id"));
					Map arguments = caseHelper.loadArgumentMapByConn(conn, objs2Value[1], _args[0],caseFilter.getInt("project_id"));
					// names is keyed by component id and step name joined with ~, the same ref
					// format listSummary builds; steps without an entry add no columns.
					List _names = (List)names.get(_args[1].concat("~").concat(_args[0]));
					if(_names!=null){
					for(int k=0;k<_names.size();k++){
						// Arguments missing from the case's stored map become empty strings.
						String argumentValue = arguments.get(_names.get(k))==null?"":arguments.get(_names.get(k)).toString();
						caseRow.put("v".concat(String.valueOf(n++)), argumentValue);
					}
					}
				}
				 }
				// The allcase pk_id is returned so a later save can tell existing cases from new
				// ones.
				caseRow.put("case_pk_id", objs2Value[2]);
				objList.add(caseRow);
			}
			}
		} finally {
			closeConnection(conn, session);
		}
		return objList;
	}


	/** ordinals[0]为查询列，其余为条件列；类型 1:字符串 2:整数. */
	public boolean existsRecord(JSONObject reqEntity,String[][] ordinals,String tblName,Connection conn)throws SQLException {
		// Returns true when tblName has at least one row matching the condition pairs. ordinals[0]
		// names the selected column only; the pairs from index 1 on are conditions, their values
		// read from reqEntity under the lower-cased column name. Type 1 compares as an escaped
		// quoted string, type 2 as an integer with a missing or empty value taken as 0, and type 3
		// adds nothing.
		boolean exist = false;
		PreparedStatement st = null;
		StringBuffer sqlStr = new StringBuffer();
		ResultSet rs = null;
		sqlStr.append("select ").append(ordinals[0][0]).append(" from ").append(tblName).append(" where ");
		for(int j=1;j<ordinals.length;j++){
			String contract = reqEntity.get(ordinals[j][0].toLowerCase())==null?"":reqEntity.get(ordinals[j][0].toLowerCase()).toString();
			// The first condition is written without a leading and.
			if(j==1){
				switch(Integer.parseInt(ordinals[j][1])){
				case 1:
					sqlStr.append(ordinals[j][0]).append("=").append("'").append(escapeSql(contract)).append("'");
					break;
				case 2:
					int seq = "".equals(contract)?0:Integer.parseInt(contract);
					sqlStr.append(ordinals[j][0]).append("=").append(seq);
					break;
				case 3:
					break;
				}
			}else{
				switch(Integer.parseInt(ordinals[j][1])){
				case 1:
					sqlStr.append(" and ").append(ordinals[j][0]).append("=").append("'").append(escapeSql(contract)).append("'");
					break;
				case 2:
					int seq = "".equals(contract)?0:Integer.parseInt(contract);
					sqlStr.append(" and ").append(ordinals[j][0]).append("=").append(seq);
					break;
				case 3:
					break;
				}
			}
		}
		st = conn.prepareStatement(sqlStr.toString());
		rs = st.executeQuery();
		if(rs.next())  exist = true;
		rs.close();
		st.close();
		return exist;
	}

	/**
	 * Deletes the listed steps of one scene from tblName after removing the dependency rows that
	 * name them on either side. Names are looked up first because the dependency table is keyed by
	 * name, not id. Runs on the caller's connection without committing.
	 */
	public void deleteSceneSetRecords(JSONObject reqEntity,String tblName,Connection conn)throws SQLException {
		PreparedStatement pStmt = null;
		StringBuffer tails = null;
		ResultSet rs = null;
		int projectId = reqEntity.getInt("project_id");
		String[] pks= reqEntity.getString("pk_ids").split("~");
		List caseNames = new ArrayList();
		tails = new StringBuffer();
		// -1 starts the id list, and each id from pk_ids is parsed as an integer.
		tails.append("select case_name from testcenter_"+projectId).append(".tc_scene_set where project_id=")
		.append(reqEntity.getInt("project_id")).append(" and fk_scene_id=? and pk_id in(-1");
		for (String pvalue: pks) {
			tails.append(",").append(Integer.parseInt(pvalue));
		}
		tails.append(")");
		pStmt = conn.prepareStatement(tails.toString());
		pStmt.setInt(1, reqEntity.getInt("fk_scene_id"));
		rs = pStmt.executeQuery();
		while (rs.next()) {
			caseNames.add(rs.getString(1));
		}
		rs.next();
		pStmt.close();
		tails = new StringBuffer();
		// One batch entry is added per step name found.
		tails.append("delete from ").append(" testcenter_"+projectId).append(".tc_scene_set_dep ").append(" where project_id=")
		.append(projectId).append(" and (case_name=? or depend=?)").append(" and fk_scene_id=?");
		pStmt = conn.prepareStatement(tails.toString());
		for(String name:(List<String>)caseNames){
			pStmt.setString(1, name);
			pStmt.setString(2, name);
			pStmt.setInt(3, reqEntity.getInt("fk_scene_id"));
			pStmt.addBatch();
		}
		pStmt.executeBatch();
		pStmt.close();
		tails = new StringBuffer();
		// The rows themselves are removed by pk_id within the project.
		tails.append("delete from ").append(" testcenter_"+projectId).append(".").append(tblName)
		.append(" where project_id=").append(reqEntity.getInt("project_id"))
		.append(" and pk_id=?");
		pStmt = conn.prepareStatement(tails.toString());
		for (String pvalue: pks) {
			pStmt.setInt(1, Integer.parseInt(pvalue));
			pStmt.addBatch();
		}
		pStmt.executeBatch();
		pStmt.close();
	}

	/**
	 * Runs one SQL string on the caller's statement and leaves the statement open for reuse.
	 */
	public void executeSql(String sql,Statement st)throws SQLException {
		st.execute(sql);
	}

	/** 转义SQL字符串字面量中的反斜杠和单引号. */
	private static String escapeSql(Object value) {
		// Null passes through as null.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: O'Brien becomes O\'Brien, and a\b becomes a\\b.
		return value.toString().replace("\\", "\\\\").replace("'", "\\'");
	}



	public List queryRows(JSONObject reqTestOject, String[] testFieldCns,
			String[][] ordinalEns, String string, Connection conn) throws SQLException{
		// Runs a query with positional parameters and returns one Map per row, keyed by the
		// testFieldCns names. ordinalEns gives, in placeholder order, the request key and its
		// type: 1 string, 2 integer with a missing or empty value as 0, 3 skipped without using a
		// placeholder. Null columns become empty strings, and a row with any field equal to
		// 'nousing' is left out.
		List objList = new ArrayList();
		Map map = null;
		// j counts only the placeholders actually bound, so type 3 entries do not shift the ones
		// after them.
		int j = 0;
		PreparedStatement pStmt = conn.prepareStatement(string);
		for(int j2=0;j2<ordinalEns.length;j2++){
			String contract = reqTestOject.get(ordinalEns[j2][0].toLowerCase())==null?"":reqTestOject.get(ordinalEns[j2][0].toLowerCase()).toString();
			switch(Integer.parseInt(ordinalEns[j2][1])){
			case 1:
				pStmt.setString(++j, contract);
				break;
			case 2:
				int seq = "".equals(contract)?0:Integer.parseInt(contract);
				pStmt.setInt(++j, seq);
				break;
			case 3:
				break;
			}
		}
		ResultSet rs = pStmt.executeQuery();
		boolean hidden = false;
		while (rs.next()) {
			hidden = false;
			map = new HashMap();
			for(String fieldName: testFieldCns){
				//过滤掉未关联组件（nousing）的记录
				if("nousing".equals(rs.getString(fieldName))){
					hidden = true;
				}
				 map.put(fieldName, rs.getObject(fieldName)==null?"":rs.getObject(fieldName).toString());
			}
			if(!hidden){
				objList.add(map);
			}
		}
		rs.close();
		pStmt.close();
		return objList;
	}


	private void insertRecord(JSONObject reqEntity, String[][] ordinals,
			String tblName, Connection conn) throws SQLException {
		// Builds an insert with the values written inline instead of bound: type 1 escaped and
		// quoted, type 2 as an integer with empty as 0, and type 3 quoted like type 1 in every
		// column except the first, where it adds no value.
		PreparedStatement pStmt = null;
		StringBuffer sqlStr = new StringBuffer();
		StringBuffer vStr = new StringBuffer("(");
		sqlStr.append("insert into ").append(tblName).append(" (");
		for(int j=0;j<ordinals.length;j++){
			String contract = reqEntity.get(ordinals[j][0].toLowerCase())==null?"":reqEntity.get(ordinals[j][0].toLowerCase()).toString();
			if(j==0){
				sqlStr.append(ordinals[j][0]);
				switch(Integer.parseInt(ordinals[j][1])){
				case 1:
					vStr.append("'").append(escapeSql(contract)).append("'");
					break;
				case 2:
					int seq = "".equals(contract)?0:Integer.parseInt(contract);
					vStr.append(seq);
					break;
				case 3:
					break;
				}
			}else{
				sqlStr.append(",").append(ordinals[j][0]);
				switch(Integer.parseInt(ordinals[j][1])){
				case 1:
					vStr.append(",'").append(escapeSql(contract)).append("'");
					break;
				case 2:
					int seq = "".equals(contract)?0:Integer.parseInt(contract);
					vStr.append(",").append(seq);
					break;
				case 3:
					vStr.append(",'").append(escapeSql(contract)).append("'");
					break;
				}
			}
		}
		sqlStr.append(") values ").append(vStr).append(")");
		logger.info("insert:"+sqlStr.toString());
		pStmt = conn.prepareStatement(sqlStr.toString());
		pStmt.execute();
		pStmt.close();
	}

	private void batchInsert(String[][] ordinals ,String string, List rows,
			Connection conn) throws SQLException{
		// Inserts each JSONObject in rows into the named table, binding one placeholder per
		// ordinals column read by lower-cased name. Type 2 values go through Integer.parseInt, so
		// they must be present and numeric; types 1 and 3 bind as strings. No commit.
		StringBuffer sqlStr = new StringBuffer();
		StringBuffer vStr = new StringBuffer("(");
		sqlStr.append("insert into ").append(string).append(" (");
		for(int t=0;t<ordinals.length;t++){
			if(t==0){
				sqlStr.append(ordinals[t][0]);
				vStr.append("?");
			}else{
				sqlStr.append(",").append(ordinals[t][0]);
				vStr.append(",?");
			}
		}
		sqlStr.append(") values ").append(vStr).append(")");
		logger.info("insert:"+sqlStr.toString());
		PreparedStatement pStmt = conn.prepareStatement(sqlStr.toString());
		for(int j=0;j<rows.size();j++){
			JSONObject unit = (JSONObject)rows.get(j);
			for(int k=0;k<ordinals.length;k++){
				String contract = unit.get(ordinals[k][0].toLowerCase())==null?"":unit.get(ordinals[k][0].toLowerCase()).toString();
				switch(Integer.parseInt(ordinals[k][1])){
				case 1:
					pStmt.setString(k+1, contract);
					break;
				case 2:
					System.out.println("...."+contract);
					pStmt.setInt(k+1, Integer.parseInt(contract));
					break;
				case 3:
					pStmt.setString(k+1, contract);
					break;
				}
			}
			pStmt.addBatch();
			// The batch is flushed when j is a positive multiple of 100 after the row is added,
			// that is after rows 101, 201 and so on, and once more at the end.
			if((j>0)&&(j%100==0)) pStmt.executeBatch();
		}
		pStmt.executeBatch();
		pStmt.close();
	}

	private void batchInsertStrings(JSONObject reqEntity ,String sqlStr, List rows,
			Connection conn) throws SQLException{
		// Runs sqlStr once per String array in rows, binding its cells in order as strings.
		logger.info("insert:"+sqlStr);
		int j = 0;
		PreparedStatement pStmt = conn.prepareStatement(sqlStr);
		for(Iterator iter=rows.iterator();iter.hasNext();){
			String[] cells = (String[])iter.next();
			for(int j2=0;j2<cells.length;j2++){
				// Empty cells are bound as SQL null, and the change is written back into the
				// caller's array.
				if(cells[j2].equals("")){
					cells[j2] = null;
				}
				pStmt.setString(j2+1, cells[j2]);
			}
			pStmt.addBatch();
			// j counts rows added, so the batch is flushed after rows 100, 200 and so on, and the
			// rest at the end.
			if((++j>1)&&(j%100==0)) pStmt.executeBatch();
		}
		pStmt.executeBatch();
		pStmt.close();
	}
	private void executeInsert(JSONObject reqEntity ,String[][] ordinals, String sqlStr,
			Connection conn) throws SQLException{
		// Runs one statement whose placeholders are filled from reqEntity in ordinals order: type
		// 1 as a string, type 2 through Integer.parseInt, so a missing value throws; type 3 binds
		// nothing at its position.
		logger.info("insert:"+sqlStr);
		PreparedStatement pStmt = conn.prepareStatement(sqlStr);
		for(int j2=0;j2<ordinals.length;j2++){
			String contract = reqEntity.get(ordinals[j2][0].toLowerCase())==null?"":reqEntity.get(ordinals[j2][0].toLowerCase()).toString();
			switch(Integer.parseInt(ordinals[j2][1])){
			case 1:
				pStmt.setString(j2+1, contract);
				break;
			case 2:
				pStmt.setInt(j2+1, Integer.parseInt(contract));
				break;
			case 3:
				break;
			}
		}
		pStmt.execute();
		pStmt.close();
	}

	private void batchInsertObjects(String[][] ordinals ,String sqlStr, List rows,
			Connection conn) throws SQLException{
		// Batch form of executeInsert over a list of JSONObjects, flushed after rows 101, 201 and
		// so on, and at the end.
		logger.info("insert:"+sqlStr);
		JSONObject reqEntity = null;
		int j = 0;
		int size = rows.size();
		PreparedStatement pStmt = conn.prepareStatement(sqlStr);
		for(int i=0;i<size;i++){
			reqEntity = (JSONObject)rows.get(i);
			for(int j2=0;j2<ordinals.length;j2++){
				String contract = reqEntity.get(ordinals[j2][0].toLowerCase())==null?"":reqEntity.get(ordinals[j2][0].toLowerCase()).toString();
				switch(Integer.parseInt(ordinals[j2][1])){
				case 1:
					pStmt.setString(j2+1, contract);
					break;
				case 2:
					pStmt.setInt(j2+1, Integer.parseInt(contract));
					break;
				case 3:
					break;
				}
			}
			pStmt.addBatch();
			if((i>0)&&(i%100==0)) pStmt.executeBatch();
		}
		pStmt.executeBatch();
		pStmt.close();
	}


	/** 根据场景及提交的数据生成用例.
	 * @param sceneRequest : project_id, fk_scene_id, created_user, data
	 * @return
	 * @throws SQLException
	 */
	public JSONObject exportReport(JSONObject sceneRequest) throws SQLException {
		// Generates or refreshes the scene's cases from the submitted data, an array of objects
		// with case_id (the case name), case_pk_id and values v0, v1, and so on. Reads and id
		// reservations run first on their own sessions; one connection with auto-commit off then
		// makes every write, ending in a single commit. Returns returnInfo, the new cases' names
		// and ids.
		JSONObject sceneEntity = new JSONObject();
		Session session = null;
		Connection conn = null;		try {
			Integer pk_id = sceneRequest.getInt("fk_scene_id");
			Integer project_id = sceneRequest.getInt("project_id");
			// varnames[0] holds the parent id and tier the cases go under; varnames[1], when not
			// null, holds tree nodes to insert first.
			List varnames = prepareCaseTree(project_id, pk_id);
			Map parentInfo = (Map)varnames.get(0);
			sceneRequest.put("parent_id", parentInfo.get("parentId"));
			sceneRequest.put("tier", parentInfo.get("tier"));
			sceneRequest.put("rqid", -1);
			sceneRequest.put("auditing_state", 0);
			sceneRequest.put("level", 1);
			sceneRequest.put("created_date", CommonUtils.currentDateTimeString());
			// Splits the scene's current cases into those still submitted, which are kept, and
			// those to drop.
			List caseNaming = prepareCaseBinding(sceneRequest);
			Map preparedCase = (Map)caseNaming.get(0);
			//提交的用例个数
			int caseCount = (Integer)caseNaming.get(4);
			int maxAllCasePkId = 0;
			int maxAllCaseSetPkId = 0;
			int maxUploadFilePkId = 0;
			// 分配用例
			int newCaseCount = caseCount - preparedCase.size(); //新用例的个数
			// Kept cases reuse their rows, so only the rest need ids: 5 submitted with 3 kept
			// reserves 2 allcase ids and 2 set ids.
			if(newCaseCount > 0) {			
					maxAllCasePkId = idGenerator.countRowsAt("allcase", newCaseCount, sceneRequest.getInt("project_id"));
				    maxAllCaseSetPkId = idGenerator.countRowsAt("set_allcase", newCaseCount, sceneRequest.getInt("project_id"));			
			}
			// 查询场景绑定的参数
			List<Map> dps = queryDataPortBindings(sceneRequest.getString("project_id"), sceneRequest.getString("fk_scene_id"));
			// There is one binding row per submitted case per bound parameter, so caseCount times
			// the binding count ids are reserved: 4 cases and 3 bindings need 12.
			if(dps != null){
			    maxUploadFilePkId =  idGenerator.countRowsAt("allupload_file", caseCount * dps.size(), sceneRequest.getInt("project_id"));
			}
				
			session = openSession();
			conn = session.connection();
			// Auto-commit is off so that all writes below land in the one commit.
			conn.setAutoCommit(false);
			Statement st = conn.createStatement();
			// Tree nodes go first so the cases saved later can hang under the deepest of them.
			if(varnames.get(1)!=null){
				insertAllcases((List<Allcase>)varnames.get(1),conn,sceneRequest.getString("created_user"),project_id);
			}
			// Deletes dropped cases, then clears the per-case set copies of every current case;
			// the save steps below recreate them for all submitted cases.
			deleteOldCases(sceneRequest, caseNaming, st);//不属于本次的用例，执行删除操作
			// nameVals maps each submitted case name to its table name, existing or newly
			// assigned, and every later save step depends on it.
			Map nameVals = saveAllcases(sceneRequest, preparedCase, maxAllCasePkId ,maxAllCaseSetPkId,conn);//处理旧用例和增加新用例
			saveSceneSetIoDefaults(sceneRequest,nameVals,conn);//组件级数据IO
			saveSceneSetIos(sceneRequest, nameVals, conn);//IO级用例
			saveSceneSetCases(sceneRequest, nameVals, conn);//组件步骤
			saveSceneSetDeps(sceneRequest, nameVals, conn);//依赖关系
			// Bindings are cleared for every submitted case_pk_id before new ones are written, so
			// a resubmit does not duplicate them.
			deleteDataPortRelations(sceneRequest, conn);//清空用例绑定的参数
			if(maxUploadFilePkId > 0) {
			    insertDataPortBindings(sceneRequest, dps,maxUploadFilePkId,conn);
			}
			conn.commit();
			sceneEntity.put("returnInfo",sceneRequest.get("returnInfo"));
		} finally {
			closeConnection(conn, session);
		}
		return sceneEntity;
	}

	/**
	 * Inserts the tree nodes planned by prepareCaseTree as allcase rows with rqid -1, an empty
	 * group_name and auditing_state 0; no commit.
	 */
	private void insertAllcases(List<Allcase> cases,Connection conn,String createUser,Integer projectId) throws SQLException {
		PreparedStatement pStmt = null;
		StringBuffer siStr = new StringBuffer();
		java.sql.Date createDate = CommonUtils.nowSqlDate();
		siStr.append("insert into allcase (").append("pk_Id,PROJECT_ID,rqid,group_name,name")
		.append(",auditing_state,CREATED_USER,CREATED_DATE,parent_id,tier)")
		.append(" values (?,?,-1,'',?,0,?,?,?,?)");
		pStmt = conn.prepareStatement(siStr.toString());
		for(Allcase allcase:cases){
			pStmt.setInt(1, allcase.getPkId());
			pStmt.setInt(2, projectId);
			pStmt.setString(3, allcase.getName());
			pStmt.setString(4, createUser);
			pStmt.setDate(5, createDate);
			pStmt.setInt(6, allcase.getParentId());
			pStmt.setString(7, allcase.getTier());
			pStmt.addBatch();
		}
		pStmt.executeBatch();
	}

	/**
	 * Copies every dependency row of the scene to every submitted case: d dependencies and c cases
	 * give d times c rows in allcase_set_dep, with set_name telling the case.
	 */
	public void saveSceneSetDeps(JSONObject sceneRequest,Map nameVals, Connection conn) throws SQLException{
		String data = sceneRequest.getString("data");
		JSONArray demands = JSONArray.fromObject(data);
         List values = new ArrayList();
         List deps = queryRows(sceneRequest, new String[]{"case_name","depend"}, new String[][]{{"fk_scene_id","2"},{"project_id","2"}}
			, "SELECT case_name,depend FROM tc_scene_set_dep where fk_scene_id = ? and project_id = ?", conn);
		for(int i=0; i<demands.size(); i++) {
			JSONObject demand = demands.getJSONObject(i);
			String nameVal = nameVals.get(demand.get("case_id")).toString();
				Map map;
				for(int k=0;k<deps.size();k++){
					map = (Map)deps.get(k);
					values.add(new String[]{map.get("case_name").toString(),map.get("depend").toString(),nameVal});
				}
		}
		if(values.size()>0)
		batchInsertStrings(sceneRequest, "insert into allcase_set_dep(project_id,case_name,depend,set_name) values (".concat(sceneRequest.getString("project_id")).concat(",?,?,?)"), values, conn);
	}
	/**
	 * Copies every scene step to each submitted case in allcase_set, writing the case's table name
	 * into both table_name and set_name.
	 */
	public void saveSceneSetCases(JSONObject sceneRequest,Map nameVals, Connection conn) throws SQLException{
		String data = sceneRequest.getString("data");
		JSONArray demands = JSONArray.fromObject(data);
		List values = new ArrayList();
         List cases = queryRows(sceneRequest, new String[]{"case_name","case_type","case_role","wl_action","fk_com_id","modulename"}, new String[][]{{"fk_scene_id","2"},{"project_id","2"}}
			, "SELECT case_name,case_type,case_role,wl_action,fk_com_id,case when modulename is null then 'nousing' else modulename end modulename FROM tc_scene_set t left join component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?", conn);
		Map map;
		for(int i=0; i<demands.size(); i++) {
			JSONObject demand = demands.getJSONObject(i);
			String nameVal = nameVals.get(demand.get("case_id")).toString();
				for(int k=0;k<cases.size();k++){
					map = (Map)cases.get(k);
					values.add(new String[]{map.get("case_name").toString(),map.get("modulename").toString(),map.get("case_type").toString(),map.get("case_role").toString(),nameVal,map.get("wl_action").toString(),nameVal,map.get("fk_com_id").toString()});
				}
		}
		if(values.size()>0)
		batchInsertStrings(sceneRequest, "insert into allcase_set (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,description,case_state,set_name,fk_com_id".concat(") values (").concat(sceneRequest.getString("project_id")).concat(",?,?,?,?,'',?,?,'','',0,?,?)"), values, conn);
	}

	/**
	 * Copies the scene's IO rows, except types 4 and 5, to each submitted case in allcase_set_io.
	 */
	private void saveSceneSetIos(JSONObject sceneRequest,Map nameVals,Connection conn) throws SQLException {
		String data = sceneRequest.getString("data");
		JSONArray demands = JSONArray.fromObject(data);
		List values = new ArrayList();
         List inputOuts = queryRows(sceneRequest, new String[]{"type","name","assign","value","description"}, new String[][]{{"fk_scene_id","2"},{"project_id","2"}}
			, "SELECT type,name,assign,value,description FROM tc_scene_set_io where fk_scene_id = ? and project_id = ? and type <>4 and type <> 5", conn);
		if(inputOuts.size()>0){
		for(int i=0; i<demands.size(); i++) {
			JSONObject demand = demands.getJSONObject(i);
			String nameVal = nameVals.get(demand.get("case_id")).toString();
			Map map;
				for(int k=0;k<inputOuts.size();k++){
					map = (Map)inputOuts.get(k);
					values.add(new String[]{map.get("type").toString(),map.get("name").toString(),map.get("assign").toString(),map.get("value").toString(),map.get("description").toString(),nameVal});
				}
		}
		if(values.size()>0)
		batchInsertStrings(sceneRequest, "insert into allcase_set_io values (".concat(sceneRequest.getString("project_id")).concat(",?,?,?,?,?,0,?)"), values, conn);
		}
	}


	/**
	 * Writes one type-4 IO row per case per component argument, named step.argument with assign
	 * step.null, taking the values from the case's v0, v1, and so on in the order components and
	 * their arguments are visited.
	 */
	private void saveSceneSetIoDefaults(JSONObject sceneRequest,Map nameVals,Connection conn) throws SQLException {
		String data = sceneRequest.getString("data");
		JSONArray demands = JSONArray.fromObject(data);
		List values = new ArrayList();			List components = querySceneCaseComponents(sceneRequest, conn);
		JSONObject demand ;
		Map component;
         List cases = queryRows(sceneRequest, new String[]{"case_name"}, new String[][]{{"fk_scene_id","2"},{"project_id","2"}}
			, "SELECT case_name FROM tc_scene_set where fk_scene_id = ? and project_id = ?", conn);
		for(int j=0; j<demands.size(); j++) {
			demand = demands.getJSONObject(j);
			String nameVal = nameVals.get(demand.get("case_id")).toString();
			int paramCount = 0;
			for(int i=0;i<components.size();i++){
				component = (Map)components.get(i);
				String case_name = component.get("case_name").toString();
				ioHelper.describe(sceneRequest.getInt("project_id"));
				Vector args = ioHelper.listByIndex(Integer.parseInt(component.get("fk_com_Id").toString()),conn,sceneRequest.getInt("project_id"));
				for(int k=0;k<args.size();k++){
					String[] arg = (String[])args.get(k);
					// paramCount restarts at 0 for each case: with steps login (2 arguments) and
					// query (1 argument), v0 and v1 go to login and v2 to query. A missing vN key
					// throws from getString.
					values.add(new String[]{case_name.concat(".").concat(((String[])args.get(k))[0]),case_name.concat(".null"),demand.getString("v".concat(String.valueOf(paramCount++))),nameVal });
				}
			}
		}
		if(values.size()>0)
		batchInsertStrings(sceneRequest, "insert into allcase_set_io values (".concat(sceneRequest.getString("project_id")).concat(",4,?,?,?,NULL,0,?)"), values, conn);
	}
	/**
	 * Runs the deletes for one export on the shared statement.
	 */
	private Map deleteOldCases(JSONObject sceneRequest,List caseNaming, Statement st) throws SQLException {
		Map preparedCase = (Map)caseNaming.get(0);
		StringBuffer keptPkIds = (StringBuffer)caseNaming.get(1);
		List names = (List)caseNaming.get(2);
		StringBuffer namings = (StringBuffer)caseNaming.get(3);
		StringBuffer setNames  = null;
		// Quotes every current table name, kept or dropped, as in 'Set7','Set8'; setNames stays
		// null when the scene has no cases.
		for(int i=0;i<names.size();i++){
			if(i!=0){
				setNames.append(",");
			}else{
				setNames = new StringBuffer();
			}
			setNames.append("'").append(names.get(i)).append("'");
		}
		// keptPkIds starts with 0, so with no kept cases every case of the scene is deleted.
		executeSql("delete from allcase where fk_scene_id =" + sceneRequest.getInt("fk_scene_id") + " and project_id = " + sceneRequest.getInt("project_id") + " and pk_id not in (" + keptPkIds.toString() + ")" ,st);
		// droppedTableNames starts with '-1', so the list is valid SQL even when nothing is
		// dropped.
		executeSql("delete from manualcase where project_id = "+sceneRequest.getInt("project_id")+" and table_name in ("+namings.toString()+")",st);

		// Set copies are cleared for all current cases, kept ones included; saveSceneSetCases and
		// the other save steps rebuild them.
		if(setNames!=null){
			executeSql("delete from allcase_set where project_id = "+sceneRequest.getInt("project_id")+" and set_name in("+setNames.toString()+")",st);
			executeSql("delete from allcase_set_dep where project_id = "+sceneRequest.getInt("project_id")+" and set_name in("+setNames.toString()+")",st);
			executeSql("delete from allcase_set_io where project_id = "+sceneRequest.getInt("project_id")+" and set_name in("+setNames.toString()+")",st);
		}
		return preparedCase;
	}

	/** 返回: [保留的用例(pk_id->table_name), 保留的pk_id列表, 全部table_name, 待删除的table_name列表, 提交的用例个数]. */
	private List prepareCaseBinding(JSONObject sceneRequest) throws SQLException {
		// Splits the scene's existing cases into those whose pk_id appears in the submitted data
		// and those that do not, on a session of its own. Any exception is only logged, leaving
		// the returned list possibly shorter than five entries.
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;		List caseNaming = new ArrayList();
		try {
			session = openSession();
			conn = session.connection();
			Map newCases = new HashMap();
			StringBuffer keptPkIds = new StringBuffer().append(0);
			JSONArray demands = JSONArray.fromObject(sceneRequest.getString("data"));
			Map demandMap = new HashMap();
			for(int i=0; i<demands.size(); i++) {
			JSONObject demand = demands.getJSONObject(i);
			// case_pk_id 0 marks a new case, so it never matches an existing row.
			if(demand.getInt("case_pk_id")!=0){
				demandMap.put(demand.getInt("case_pk_id"), 0);
			}
			}
			// Placeholder 1 is project_id and 2 is fk_scene_id; they are set in reverse order
			// below but bound to the right positions.
			pStmt = conn.prepareStatement("select table_name,pk_id from allcase where project_id = ? and fk_scene_id = ?");
			pStmt.setInt(2, sceneRequest.getInt("fk_scene_id"));
			pStmt.setInt(1, sceneRequest.getInt("project_id"));
			rs = pStmt.executeQuery();
			List namings = new ArrayList();
			StringBuffer droppedTableNames = new StringBuffer().append("'-1'");
			while (rs.next()){
				if(demandMap.get(rs.getInt("pk_id"))!=null){
				    newCases.put(rs.getInt("pk_id"), rs.getString("table_name"));
					keptPkIds.append(",").append(rs.getInt("pk_id"));
				}else{
				    droppedTableNames.append(",").append("'").append(rs.getString("table_name")).append("'");
				}
				namings.add(rs.getString("table_name"));
			}
			caseNaming.add(newCases);
			caseNaming.add(keptPkIds);
			caseNaming.add(namings);
			caseNaming.add(droppedTableNames);
			caseNaming.add(demands.size());
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (rs != null) rs.close();
			if (pStmt != null) pStmt.close();
			closeConnection(conn, session);
		}
		return caseNaming;
	}
	/** 保存用例：已有用例更新名称，新用例插入allcase.
	 * @return 用例名称到table_name的映射
	 * @throws SQLException
	 */
	private Map saveAllcases(JSONObject sceneRequest, Map newCases, int maxPkId,int maxSetPkid, Connection conn) throws SQLException {
		// Existing cases get their name updated; new ones get consecutive allcase ids from maxPkId
		// and table names Set plus a number from maxSetPkid. With maxPkId 40, maxSetPkid 7 and new
		// cases c1 and c2, they get ids 40 and 41 and tables Set7 and Set8.
		Map nameVals = new HashMap();
		JSONArray memberShips = new JSONArray();
		JSONArray demands = JSONArray.fromObject(sceneRequest.getString("data"));
		List updates = null;
		List newInserts = null;
		String[][] ordinals = new String[][]{{"pk_id","2"},{"PROJECT_ID","2"},{"fk_scene_id","2"},{"rqid","2"},{"group_name","1"},{"name","1"},{"TABLE_NAME","1"},{"VERSION","1"},{"DESCRIPTION","1"},
				{"auditing_state","2"},{"CREATED_USER","1"},{"CREATED_DATE","3"},{"parent_id","2"},{"level","2"},{"tier","1"}};
		// Constant columns for new rows, read by selectFields under their lower-case names.
		sceneRequest.put("version", "");
		sceneRequest.put("description", "");
		sceneRequest.put("level", "1");
		String sqlUndecided = "update allcase set name = ? where pk_id = ? and project_id=?";
		String[][] ordinalUndecided = new String[][]{{"name","1"},{"pk_id","2"},{"project_id","2"}};
        int i =0;
		// New cases sit one level below the parent tier: parent tier 001002 gives 001002000.
		String tier = sceneRequest.getString("tier").concat("000");
		int project_id = sceneRequest.getInt("project_id");
		for(i=0; i<demands.size(); i++) {
			JSONObject demand = demands.getJSONObject(i);
			if(newCases.get(demand.getInt("case_pk_id"))!=null) {
				nameVals.put(demand.getString("case_id"), (String)newCases.get(demand.getInt("case_pk_id")));
				// sceneRequest serves as a scratch record: each case's values are written into it
				// and copied out by selectFields, so afterwards the request keeps the last case's
				// values.
				sceneRequest.put("pk_id", demand.getInt("case_pk_id"));
				sceneRequest.put("name", demand.getString("case_id"));
				if(updates==null){
					updates = new ArrayList();
				}
				updates.add(selectFields(sceneRequest, ordinalUndecided));
			} else {
				JSONObject memberShip = new JSONObject();
				memberShip.put("name", demand.getString("case_id"));
				memberShip.put("pk_id", maxPkId);
				memberShips.add(memberShip);
				// nameVals must get the same Set number that is stored as table_name below, before
				// maxSetPkid advances.
				nameVals.put(demand.getString("case_id"), "Set".concat(String.valueOf(maxSetPkid)));
				sceneRequest.put("group_name", "");
				sceneRequest.put("name", demand.getString("case_id"));
				sceneRequest.put("pk_id", maxPkId++);
				sceneRequest.put("table_name","Set".concat(String.valueOf(maxSetPkid++)));
				sceneRequest.put("tier",tier);
				 if(newInserts == null){
					 newInserts = new ArrayList();
				 }
				 newInserts.add(selectFields(sceneRequest, ordinals));
			}
		}
		if(updates!=null){
			   batchInsertObjects(ordinalUndecided, sqlUndecided, updates, conn);
		}
		if(newInserts!=null){
			   batchInsert(ordinals,"allcase", newInserts, conn);
		}
		// returnInfo lists the new cases' names and ids; insertDataPortBindings uses it to find
		// each new case's id.
		sceneRequest.put("returnInfo", memberShips);
		return nameVals;
	}
	/**
	 * 设置树结构，包含设置allcase的tier和parent_id等信息
	 * @throws SQLException
	 */
	private List prepareCaseTree(int projectId, int pk_id) throws SQLException{
		// Finds or plans the allcase folder path for a scene: the requirement's ancestor names
		// from the root down, then the scene name. Existing level-0 nodes are followed from parent
		// 0 by name; the first missing level and all below it become new Allcase objects. Returns
		// [parentInfo, newCases], or an empty list when the requirement has no tier.
		Map parentInfo = null;
		PreparedStatement st = null;
		ResultSet rt = null;
		Session session = null;
		Connection conn = null;		List newCases = null;
		List varNames = new ArrayList();
		try {
			//获取场景
			String sceneName = null;
			Integer parent_id = null;
			String parentTier = null;
			session = openSession();
			conn = session.connection();
			// The scene's requirement id is the parent id used in the tier lookup.
			st = conn.prepareStatement("select fk_req_id,scene_Name from tc_req_scene where pk_id=? and project_id = ?");
			st.setInt(1, pk_id);
			st.setInt(2, projectId);
			rt = st.executeQuery();
			if(rt.next()){
				sceneName = rt.getString("scene_Name");
				parent_id = rt.getInt("fk_req_id");
			}
			st.clearParameters();
			st = conn.prepareStatement("select tier from requirement where rqid=? and project_id = ?");
			st.setInt(1, parent_id);
			st.setInt(2, projectId);
			rt = st.executeQuery();
			if(rt.next()){
				parentTier = rt.getString("tier");
			}

			if(parentTier!=null){
				StringBuffer sqlStr = null;
				List values = new ArrayList();
				//parentTier从左往右，每三个为一层。
				//layers[k]为前k+1层的tier
				String[] layers = new String[parentTier.length()/3];
				// A tier holds three characters per level: 001002005 gives layers 001, 001002 and
				// 001002005, the requirement and its ancestors.
				for(int k=0;k<layers.length;k++){
					layers[k] = parentTier.substring(0, (k+1)*3);
				}
				st.clearParameters();
				// 按tier顺序取出各层需求名称
				sqlStr = new StringBuffer();
	           
				sqlStr.append("select name from requirement where project_id = ? and (");
				for(int k=0;k<layers.length;k++){
					if(k==0){
						sqlStr.append("tier='").append(layers[k]).append("'");
					}else{
						sqlStr.append(" or tier='").append(layers[k]).append("'");
					}
				}
				// Ordering by tier lists names from the root down, because a shorter prefix sorts
				// before its extensions.
				sqlStr.append(")").append(" order by tier");
				logger.debug(sqlStr.toString());
				st = conn.prepareStatement(sqlStr.toString());
				st.setInt(1, projectId);
				rt = st.executeQuery();
				while(rt.next()){
					values.add(rt.getString(1));
				}
				// The scene becomes the deepest level of the path.
				values.add(sceneName);
				st.clearParameters();
				//逐层查找allcase中已存在的节点，记录最后找到的pk_id和tier
				parent_id = 0;
				parentTier = "";
				int p=0;
				String judgeStr = "select pk_id,tier from allcase where parent_id = ? and level=0 and name=? and project_id=?";
				st = conn.prepareStatement(judgeStr);
				int valueSize = values.size();
				// Stops at the first name without a matching node under the current parent; p is
				// then the number of levels already present.
				for(;p<valueSize;p++){
					st.setInt(1, parent_id);
					st.setString(2, (String) values.get(p));
					st.setInt(3, projectId);
					 rt = st.executeQuery();
					 if(rt.next()){
						parent_id = rt.getInt("pk_id");
						parentTier = rt.getString("tier");
					}else{
						break;
					}
				}
				//p为请求定位到的位置，剩下的层需要接着p继续往下走
				if(p<values.size()){
				// With path A, B, scene and only A present, p is 1 and two new nodes are planned,
				// B under A and the scene under B, with consecutive ids from idGenerator.
				newCases = new ArrayList(values.size()-p);
				Integer pk_id2 = idGenerator.countRowsAt("allcase", values.size()-p,projectId);
				if(!session.isOpen()){
					session = openSession();
					conn = session.connection();
				}
				for(;p<values.size();p++){
					Allcase allcase = new Allcase();
					allcase.setPkId(pk_id2);
					// Each new node is stored with the current parent id and the tier string held
					// at that point; it then becomes the parent, and 001 is appended for the level
					// below.
					allcase.setParentId(parent_id);
					allcase.setTier(parentTier);
					allcase.setName((String) values.get(p));
					newCases.add(allcase);
					parent_id = pk_id2++;
					parentTier = parentTier.concat("001");
				}
				}
				// parentInfo carries the deepest node's id and tier; newCases stays null when the
				// whole path already exists.
				parentInfo = new HashMap();
				parentInfo.put("parentId", String.valueOf(parent_id));
				parentInfo.put("tier", parentTier);
				varNames.add(parentInfo);
				varNames.add(newCases);
				return varNames;
			}
		}finally{
			closeConnection(conn, session);
		}
		return varNames;
	}

	/**
	 * Walks a scene's requirement chain upward through requirement.parent_id, collecting names
	 * from the scene up, then matches the chain in allcase by group_name and name from the top,
	 * and plans insert records for the levels not found. Returns [insert records, ordinals], or
	 * null when nothing is planned.
	 */
	private List prepareRequirementTree(JSONObject sceneRequest) throws SQLException{
		List inserts = null;
		Map caseEntry = null;
		List resultList = new ArrayList();
		Session session = null;
		Connection conn = null;		List options = null;
		List newCases = null;
		List objList = options = null;
		try {
			Integer projectId = sceneRequest.getInt("project_id");
			session = openSession();
			conn = session.connection();
			String[] fieldCols = new String[]{"fk_req_id","scene_Name"};
			String[][] ordinals = new String[][]{{"pk_id","2"},{"project_id","2"}};
	        String queryFields = "select fk_req_id,scene_Name from tc_req_scene where pk_id=? and project_id = ?";
			sceneRequest.put("pk_id", sceneRequest.getInt("fk_scene_id"));
			objList = queryRows(sceneRequest, fieldCols, ordinals,queryFields, conn);
			caseEntry = (Map)objList.get(0);
			// resultList[0] is the scene name; each loop step adds a parent's name, so the last
			// entry is the top requirement.
			resultList.add(caseEntry.get("scene_Name"));
			sceneRequest.put("scene_Name", caseEntry.get("scene_Name"));
			sceneRequest.put("rqid", caseEntry.get("fk_req_id"));//父id，也是Parent_id
			fieldCols[0] = "name";
			fieldCols[1] = "parent_id";
			ordinals[0][0]= "rqid";
			ordinals[0][1]= "2";
			queryFields = "select parent_id,name from requirement where rqid=? and project_id = ?";
			objList = queryRows(sceneRequest, fieldCols, ordinals,queryFields, conn);
			//沿requirement从下往上逐层查找父需求，名称依次放入resultList
			while(objList.size()>0){
				caseEntry = (Map)objList.get(0);
				resultList.add(caseEntry.get("name"));
				sceneRequest.put("rqid", caseEntry.get("parent_id"));
				objList = queryRows(sceneRequest, fieldCols, ordinals,queryFields, conn);
			}
			int parentId = 0;
			int index = resultList.size()-1;
			fieldCols[0] = "pk_id";
			fieldCols[1] = "name";
			String[][] ordinalEns = new String[][]{{"group_name","1"},{"name","1"},{"project_id","2"}};
			queryFields = "select pk_id,name from allcase where group_name=? and name=? and project_id=?";
			// From the top down, each level is matched by its name plus its parent's name in
			// group_name, with -1 at the top; the first miss stops the walk at that index.
			for(;index>=0;index--){
				if(index==resultList.size()-1){
					sceneRequest.put("group_name", -1);
				}else{
					sceneRequest.put("group_name", resultList.get(index+1));
				}

				sceneRequest.put("name", resultList.get(index));
				options = queryRows(sceneRequest, fieldCols,ordinalEns, queryFields, conn);
				if(options.size()==0){
					  break;
					}else{
					 caseEntry = (Map)options.get(0);
					 parentId = Integer.parseInt(String.valueOf(caseEntry.get("pk_id")));
				}
			}
			//需要插入到allcase的用例从index开始。
				 ordinals = new String[][]{{"pk_id","2"},{"PROJECT_ID","2"},{"rqid","2"},{"group_name","1"},{"name","1"},{"auditing_state","2"},
						{"CREATED_USER","1"},{"CREATED_DATE","3"},{"parent_id","2"},{"tier","1"}};
				 //给需要插入allcase表的项分配id
				int allcaseLevel = (resultList.size()-1) - ((resultList.size()-1) - index) + 1;
				// allcaseLevel reduces to index + 1, the number of levels from the first miss down
				// to the scene: index 2 reserves 3 ids.
				Integer maxAllPkId = 0;
				if(allcaseLevel>=0)
				maxAllPkId = idGenerator.countRowsAt("allcase", allcaseLevel, sceneRequest.getInt("project_id"));
				if(!session.isOpen()){
					session = openSession();
					conn = session.connection();
				}
				sceneRequest.put("created_date", CommonUtils.nowTimestamp().toString());
				sceneRequest.put("auditing_state", 0);
				sceneRequest.put("rqid", -1);
				String tier ="";
				boolean needDigit999 = false;
				for(;index>=0;index--){
					if(index==resultList.size()-1){
						sceneRequest.put("group_name", -1);
					}else{
						sceneRequest.put("group_name", resultList.get(index+1));
					}
				     sceneRequest.put("pk_id", maxAllPkId++);
				     sceneRequest.put("name", resultList.get(index));
				     // Each planned row's parent is the row planned just before it, starting from
				     // the last node found.
				     sceneRequest.put("parent_id", parentId);
					if(needDigit999){
						tier = tier.concat("001");
					}else{
						String num = null;
					if(!"".equals(tier)&&"001".equals(num)){
						needDigit999 = true;
						tier =tier.concat("001");
					}else{
						tier = num;
					}
					}
					if(inserts==null){
						inserts = new ArrayList();
					}
					sceneRequest.put("tier", tier);
					 inserts.add(selectFields(sceneRequest, ordinals));
					// 当前插入的这条项的parent_id就是下一个待插入项的父亲id
					parentId = maxAllPkId-1;
			}
			if(inserts!=null&&inserts.size()>0){
			 newCases = new ArrayList();
			 newCases.add(inserts);
			 newCases.add(ordinals);
			}
			sceneRequest.put("parent_id", parentId);
			sceneRequest.put("tier", tier);
		}finally{
			closeConnection(conn, session);
		}
		return newCases;
	}

	/**
	 * Copies the listed columns from sceneRequest into a new object under lower-cased names, so
	 * PROJECT_ID becomes project_id; absent keys are copied as null. Returns null for a null
	 * request.
	 */
	public JSONObject selectFields(JSONObject sceneRequest,String[][] ordinals){
		if(sceneRequest==null){
			return null;
		}
		JSONObject selectSceneRequest = new JSONObject();
		int len = ordinals.length;
		for(int i=0;i<len;i++){
			selectSceneRequest.put(ordinals[i][0].toLowerCase(), sceneRequest.get(ordinals[i][0].toLowerCase()));
		}
		return selectSceneRequest;
	}
	public Map mapFields(JSONObject sceneRequest) throws SQLException {
		// Builds a name-to-value map for the scene: IO rows of types other than 3 and 4 first,
		// then component argument defaults, which overwrite an IO entry of the same name.
		Map values = new HashMap();
		Session session = openSession();
		Connection conn = null;		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try{
			conn = session.connection();
			pStmt = conn.prepareStatement("select name, value from tc_scene_set_io where "
					+ "project_id="+sceneRequest.getInt("project_id")+" and fk_scene_id="+sceneRequest.getInt("fk_scene_id")+" and type !="+4
					+" and type !="+3);
			rs = pStmt.executeQuery();
			while (rs.next()) {
				values.put(rs.getString(1), rs.getString(2));
			}
			List comps = querySceneCaseComponents(sceneRequest, conn);
			Map map = null;
			 for(int i=0;i<comps.size();i++){
				 map = (Map)comps.get(i);
				 ioHelper.describe(sceneRequest.getInt("project_id"));
				 Vector args = ioHelper.listByIndex(Integer.parseInt(map.get("fk_com_Id").toString()),conn,sceneRequest.getInt("project_id"));
				 for(int j=0;j<args.size();j++){
					 String[] arg = (String[])args.get(j);
					 values.put(arg[0], arg[1]);
				 }
			 }
		}finally{
			if(rs!=null){
				rs.close();
			}
			if(pStmt!=null){
				pStmt.close();
			}
			closeConnection(conn, session);
		}
		return values;
	}

	
    /*提交评审
     */
	public void resetReport(JSONObject sceneRequest) throws SQLException {
		// Submits a scene for review: one tc_scene_review row per non-empty reviewer id in users
		// (ids separated by ~), then auditing_state 1 on the scene, in one commit. It needs
		// project_id for the id reservation and projectId, sceneId and username for the rows.
		Connection conn = null;
		PreparedStatement sceneMdStmt = null;
		Session session = null;
 		try{
  		// Formatting and reparsing the current time drops milliseconds; the value is then stored
  		// as a java.sql.Date.
  		SimpleDateFormat  sdf   =   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  reviewDeadlineStr   =  sdf.format(new  java.util.Date());
		java.util.Date reviewDeadlineUtilDate = sdf.parse(reviewDeadlineStr);
		sceneRequest.put("date", reviewDeadlineUtilDate);
		String[] reviewer = sceneRequest.getString("users").split("~");//将评审人字符串转成数组
		Date reviewDeadline = new java.sql.Date(reviewDeadlineUtilDate.getTime());
		// Ids are reserved for every entry of the split list, empty ones included, but only
		// non-empty entries use them.
		int primaryKey= idGenerator.countRowsAt("tc_scene_review",reviewer.length, sceneRequest.getInt("project_id"));
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		StringBuffer sqlSb = new StringBuffer();
		sqlSb.append("insert into tc_scene_review (pk_id,fk_scene_id,project_id,reviewer,status,review_deadline,create_user) values (?,?,?,?,?,?,?)");
		sceneMdStmt = conn.prepareStatement(sqlSb.toString());
			for(int i=0;i<reviewer.length;i++){
				if(!"".equals(reviewer[i])){
					sceneMdStmt.setInt(1, primaryKey++);
					sceneMdStmt.setInt(2,sceneRequest.getInt("sceneId"));
					sceneMdStmt.setInt(3, sceneRequest.getInt("projectId"));
					sceneMdStmt.setInt(4,Integer.parseInt(reviewer[i]));//添加评审人
					sceneMdStmt.setInt(5, 0);
					sceneMdStmt.setDate(6, reviewDeadline);
					sceneMdStmt.setString(7, sceneRequest.getString("username"));
					sceneMdStmt.addBatch();
				}
			}
		sceneMdStmt.executeBatch();
		sqlSb.setLength(0);//清空stringBuffer的命令
		sqlSb.append("update tc_req_scene set AUDITING_STATE = ? where pk_id = ? and project_id = ?");
		sceneMdStmt = conn.prepareStatement(sqlSb.toString());
			sceneMdStmt.setInt(1, 1);
			sceneMdStmt.setInt(2, sceneRequest.getInt("sceneId"));
			sceneMdStmt.setString(3, String.valueOf(sceneRequest.getInt("projectId")));
			sceneMdStmt.execute();
			conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			// Every failure, parse errors included, is rethrown as SQLException with the cause
			// kept.
			throw new SQLException(e.getMessage(), e);
		}
		finally{
			if (conn != null) conn.close();
			closeConnection(conn, session);
		}
	}
	/*读取场景的评审人
	 */
	public Map readOptions(JSONObject readOption) {
		// Collects the distinct usernames of a scene's reviewers as keys of a map whose values are
		// empty strings.
		Session session = this.openSession();
		Connection conn = session.connection();
		Map reviewer = new HashMap();
		String sqlStr = "SELECT distinct username FROM tc_scene_review t left join user_table u on t.reviewer = u.id where t.fk_scene_id = ? and project_id = ?";
		ResultSet rs = null;
		try {
			PreparedStatement pstmt= conn.prepareStatement(sqlStr);
			pstmt.setInt(1, readOption.getInt("sceneId"));
			pstmt.setInt(2, readOption.getInt("projectId"));
			rs = pstmt.executeQuery();
			while(rs.next()){
				String key=rs.getString(1);
			    	reviewer.put(key, "");
			}
			rs.close();
			pstmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeConnection(conn, session);
		}
		return reviewer;
	}
	/*查询评审
	 */
	public List listGroups(JSONObject reqSceneEntity) {
		Session session = null;
		// Lists a scene's review items with status, remark, date and reviewer name; flag is 1 on
		// items whose reviewer equals userId, and 0 everywhere when there is no userId. Errors are
		// logged at debug level, and the rows read so far are returned.
		Connection conn = null;		List objList = new FastList();
		Statement st = null;
		ResultSet rs = null;
		StringBuffer sqlStr = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			st = conn.createStatement();
			sqlStr.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.username ");
			if(reqSceneEntity.get("userId") != null){
			sqlStr.append(", if(review.reviewer=").append(reqSceneEntity.getInt("userId")).append(",1,0) flag ");
			}else{
			sqlStr.append(", 0 flag ");
			}
			sqlStr.append(" FROM tc_scene_review review ");
			sqlStr.append(" left join User_table usr on review.reviewer = usr.id");
			sqlStr.append(" where review.project_id = ").append(reqSceneEntity.get("projectId"));
			sqlStr.append(" and review.fk_scene_id =").append(reqSceneEntity.get("sceneId"));
			rs = st.executeQuery(sqlStr.toString());
			logger.debug("SQL queryReqReviewItems"+sqlStr.toString());
			while (rs.next()) {
				Map aRow = new HashMap();
				aRow.put("itemId", rs.getInt("pk_id"));
				aRow.put("status", rs.getString("status"));
				aRow.put("remark", rs.getString("remark"));
				Date reviewTime = rs.getDate("review_datetime");
				// When review_datetime is null, the row has no reviewTime key.
				if(reviewTime!=null)
				aRow.put("reviewTime", reviewTime.toString());
				aRow.put("reviewer", rs.getString("username"));
				aRow.put("flag", rs.getInt("flag"));
				objList.add(aRow);
			}
		} catch (SQLException e) {
			logger.debug("SQL queryReqReviewItems"+sqlStr.toString()+e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (st != null)
					st.close();
			} catch (Exception e) {
			}
			this.closeConnection(conn, session);
		}
		return objList;
	}
	/*查询评审
	 */
	public List listSections(JSONObject reqSceneEntity) {
		Session session = null;
		// Same review listing as listGroups, reading projectId and sceneId with getInt.
		Connection conn = null;		List objList = new FastList();
		Statement st = null;
		ResultSet rs = null;
		StringBuffer sqlStr = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			st = conn.createStatement();
			sqlStr.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.username ");
			if(reqSceneEntity.get("userId") != null){
			sqlStr.append(", if(review.reviewer=").append(reqSceneEntity.getInt("userId")).append(",1,0) flag ");
			}else{
			sqlStr.append(", 0 flag ");
			}
			sqlStr.append(" FROM tc_scene_review review ");
			sqlStr.append(" left join User_table usr on review.reviewer = usr.id");
			sqlStr.append(" where review.project_id = ").append(reqSceneEntity.getInt("projectId"));
			sqlStr.append(" and review.fk_scene_id =").append(reqSceneEntity.getInt("sceneId"));
			rs = st.executeQuery(sqlStr.toString());
			logger.debug("SQL queryReqReviewItems"+sqlStr.toString());
			while (rs.next()) {
				HashMap aRow = new HashMap();
				aRow.put("itemId", rs.getInt("pk_id"));
				aRow.put("status", rs.getString("status"));
				aRow.put("remark", rs.getString("remark"));
				Date reviewTime = rs.getDate("review_datetime");
				if(reviewTime!=null)
					aRow.put("reviewTime", reviewTime.toString());
					aRow.put("reviewer", rs.getString("username"));
					aRow.put("flag", rs.getInt("flag"));
					objList.add(aRow);
			}
		} catch (SQLException e) {
			logger.debug("SQL queryReqReviewItems"+sqlStr.toString()+e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (st != null)
					st.close();
			} catch (Exception e) {
			}
			this.closeConnection(conn, session);
		}
		return objList;
	}


	/** 评审场景.
	 */
	public void notifyReport(JSONObject reqItemEntity) throws Exception {
		// Records one reviewer's status and remark with today's date, then sets the scene's
		// auditing_state to 2 once none of its review items has status 0 or 2. Commits, and
		// rethrows any failure after logging it.
		int itemId = reqItemEntity.getInt("reviewId");
		int status = reqItemEntity.getInt("status");
		String remark = reqItemEntity.getString("remark");
		java.sql.Date reviewDatetime = CommonUtils.nowSqlDate();
		Session session = null;
		Connection conn = null;		Statement st = null;
		try {
			session = openSession();
			conn = session.connection();
			st = conn.createStatement();
			StringBuffer updateStr = new StringBuffer();
			updateStr.append(" update tc_scene_review set ");
			updateStr.append(" status = ").append(status);
			updateStr.append(", remark = '").append(escapeSql(remark));
			updateStr.append("', review_datetime ='").append(reviewDatetime);
			updateStr.append("' where project_id = ").append(reqItemEntity.getInt("projectId"));
			updateStr.append(" and pk_id =  ").append(itemId);
			st.executeUpdate(updateStr.toString());
			// 没有未通过的评审时，更新场景审核状态
			StringBuffer open = new StringBuffer();
			// limit 1 is enough, since only whether such a row exists matters.
			open.append("select * from tc_scene_review where fk_scene_id = ").append(reqItemEntity.getInt("sceneId"))
			.append( " and project_Id = ").append(reqItemEntity.getString("projectId")).append(" and status in (0,2) limit 1");
			ResultSet rs = st.executeQuery(open.toString());
			if(!rs.next()){
				st.executeUpdate("update tc_req_scene set AUDITING_STATE = 2 where pk_id="+reqItemEntity.getInt("sceneId")+" and project_Id = '"+escapeSql(reqItemEntity.getString("projectId"))+"'");
			}
			logger.debug(updateStr.toString());
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("reviewReqItems 评审场景"+e.getMessage());
			throw e;
		}finally {
			try {
				if (st != null) st.close();
			} catch (Exception e) {}
			this.closeConnection(conn, session);
		}
	}


	/**
	 * Deletes review items of a scene. With reviewId, only that item is removed, and only while
	 * its status is 0; without it, every item matching project, scene and the optional creator is
	 * removed and the scene's auditing_state goes back to 0.
	 */
	public void lockReport(JSONObject reqItemEntity) throws Exception{
		Date reviewDatetime = CommonUtils.nowSqlDate();
		Session session = null;
		Connection conn = null;		Statement st = null;
		PreparedStatement sceneMdStmt = null;
		try {
			session = openSession();
			conn = session.connection();
			st = conn.createStatement();
			StringBuffer sqlSb = new StringBuffer();
			sqlSb.append(" delete from tc_scene_review");
			sqlSb.append(" where project_id = ").append(reqItemEntity.getString("projectId"));
			sqlSb.append(" and fk_scene_id = ").append(reqItemEntity.getInt("sceneId"));
			if(reqItemEntity.get("reviewId")!=null){
				int pk_id = reqItemEntity.getInt("reviewId");
				sqlSb.append(" and status = 0");
				sqlSb.append(" and pk_id = ").append(pk_id);
			}
			if(reqItemEntity.get("creator")!=null){
				int creator = reqItemEntity.getInt("creator");
				// creator is read as an integer and compared as a quoted string with create_user.
				sqlSb.append(" and create_user = ").append("'").append(creator).append("'");
			}
			st.execute(sqlSb.toString());
			if(reqItemEntity.get("reviewId")==null){
			sceneMdStmt = conn.prepareStatement("update tc_req_scene set auditing_state = ? where pk_id = ? and project_Id = ?");
			sceneMdStmt.setInt(1, 0);
			sceneMdStmt.setInt(2, reqItemEntity.getInt("sceneId"));
			sceneMdStmt.setString(3, reqItemEntity.getString("projectId"));
			sceneMdStmt.execute();
			}
			logger.debug(sqlSb.toString());
			conn.commit();
		} catch (Exception e) {
			logger.error("reviewReqItems 删除 场景评审"+e.getMessage());
			throw e;
		}finally {
			try {
				if (st != null) st.close();
				if (sceneMdStmt != null) sceneMdStmt.close();
			} catch (Exception e) {}
			this.closeConnection(conn, session);
		}
	}
	/** 删除附件 */
	public void flushRows(List files) throws SQLException {
		// Deletes file_type 0 attachments by project and id, one batch entry per map, then commits
		// and closes the connection.
		Connection conn = this.openSession().connection();
		PreparedStatement stmt = null;
		stmt = conn.prepareStatement("delete from allupload_file where project_id = ? and pk_id = ? and file_type = 0");
		int i = 1;
		Map<String,String> fileMap;
		for(Iterator it = files.iterator();it.hasNext();){
			fileMap = (Map)it.next();
			stmt.setString(i++, fileMap.get("project_id").toString());
			stmt.setString(i++, fileMap.get("id").toString());
			stmt.addBatch();
			// The parameter index goes back to 1 for the next entry.
			i = 1;
			}
		stmt.executeBatch();
		conn.commit();
		conn.close();
	}
	/** 查询附件
	 */
	public List mapToList(Map sceneEntity) throws SQLException {
		// Lists the attachments of all cases in the given scene, checking the project on all three
		// tables; each map holds id, project_id and three file paths.
		List list = new ArrayList();
		Connection conn = this.openSession().connection();
		ResultSet rs = null;
		PreparedStatement stmt = conn.prepareStatement("select f.pk_id , f.project_id , f.filepath , f.filepath2 , f.filepath3 from allupload_file f inner join allcase c on f.fk_id = c.pk_id inner join tc_req_scene s on c.fk_scene_id = s.pk_id where s.pk_id = ? and  f.project_id =? and c.project_id = ? and s.project_id =?");
		int i = 1;
		stmt.setString(i++, sceneEntity.get("id").toString());
		stmt.setString(i++, sceneEntity.get("projectId").toString());
		stmt.setString(i++, sceneEntity.get("projectId").toString());
		stmt.setString(i++, sceneEntity.get("projectId").toString());
		rs = stmt.executeQuery();
		Map map = null;
			while(rs.next()){
				map = new HashMap();
				map.put("id", rs.getString("f.pk_id"));
				map.put("project_id", rs.getString("f.project_id"));
				map.put("filePath", rs.getString("f.filepath"));
				map.put("filePath2", rs.getString("f.filepath2"));
				map.put("filePath3", rs.getString("f.filepath3"));
				list.add(map);
			}
		conn.close();
		return list;
	}

    /**根据场景id获取当前selected scene下所有case的集合
     *
     */
    public List listRange(int pk_id, int projectId) {
        // Returns the pk_id of every case in the scene as strings; errors are logged and whatever
        // was read is returned.
        List casesList = new ArrayList();
        Connection con = this.openSession().connection();
        try {
              String sql = "select pk_id from allcase where fk_scene_id = ? and project_id = ?";
              PreparedStatement stmt = con.prepareStatement(sql);
              stmt.setInt(1, pk_id);
              stmt.setInt(2, projectId);
              ResultSet resultSet = stmt.executeQuery();

              while (resultSet.next())
                  casesList.add(resultSet.getString("pk_id"));
          } catch (Exception ex) {
              ex.printStackTrace();
              logger.info(ex.getMessage());
          }finally{
              try {
                  con.close();
              } catch (SQLException e) {
                  e.printStackTrace();
              }
          }
        return casesList;
    }

	/** 查询附件 */
	public Map normalizeMap(Map sceneEntity) throws SQLException {
		// Returns the first attachment whose fk_id equals the given sceneId; with none, the path
		// and file keys are set to empty strings and id and projectId are left out.
		Map map = new HashMap();
		Connection conn = this.openSession().connection();
		ResultSet rs = null;
		PreparedStatement stmt = conn.prepareStatement("select pk_id , project_id , filepath , filepath2 , filepath3 , file1 , file2 ,file3 from allupload_file where project_id = ? and fk_id = ?");
		int i = 1;
		stmt.setString(i++, (String) sceneEntity.get("projectId"));
		stmt.setString(i++, (String) sceneEntity.get("sceneId"));
		rs = stmt.executeQuery();
		if(rs.next()){
				map.put("id", rs.getString("pk_id"));
				map.put("projectId", rs.getString("project_id"));
				map.put("filePath", rs.getString("filepath"));
				map.put("filePath2", rs.getString("filepath2"));
				map.put("filePath3", rs.getString("filepath3"));
				map.put("file1", rs.getString("file1"));
				map.put("file2", rs.getString("file2"));
				map.put("file3", rs.getString("file3"));
		}else{
				map.put("filePath", "");
				map.put("filePath2", "");
				map.put("filePath3", "");
				map.put("file1", "");
				map.put("file2", "");
				map.put("file3", "");
		}
		conn.close();
		return map;
	}


	/** 保存附件 */
	public void saveRows(List files) throws SQLException {
		// Inserts attachment maps with consecutive ids reserved for the whole list, using the
		// first map's project for the reservation. Null or empty input returns at once.
		Connection conn = null;
		PreparedStatement stmt = null;
		try{
		if (files==null||files.size()==0) return;
		int projectId = Integer.parseInt(((String) ((Map)files.get(0)).get("projectId")).toString());
		int pk_id= idGenerator.countRowsAt("allupload_file", files.size(), projectId);
		conn = this.openSession().connection();
		stmt = conn.prepareStatement("insert into allupload_file (pk_id , project_id , file_type , filepath , filepath2 , filepath3 , file1 , file2 , file3 , fk_id) values(?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		Map fileMap;
		for(Iterator it = files.iterator();it.hasNext();){
				fileMap = (Map)it.next();
				stmt.setInt(i++, pk_id++);
				stmt.setString(i++, (String) fileMap.get("projectId"));
				stmt.setString(i++, (String) fileMap.get("fileType"));
				stmt.setString(i++, (String) fileMap.get("filepath"));
				stmt.setString(i++, (String) fileMap.get("filepath2"));
				stmt.setString(i++, (String) fileMap.get("filepath3"));
				stmt.setString(i++, (String) fileMap.get("file1"));
				stmt.setString(i++, (String) fileMap.get("file2"));
				stmt.setString(i++, (String) fileMap.get("file3"));
				stmt.setString(i++, (String) fileMap.get("fk_id"));
				stmt.addBatch();
				i = 1;
			}
		stmt.executeBatch();
		conn.commit();
	  }catch(Exception e){
		e.printStackTrace();
	  }
	conn.close();
	}
	
	/**删除用例绑定的数据端口关系
     */	
	public void deleteDataPortRelations(JSONObject sceneRequest,Connection con)throws SQLException {
		// Deletes type 0 data-port bindings for each submitted case_pk_id, where new cases carry 0
		// and so target fk_id 0. Runs on the caller's connection without committing.
		JSONObject demand ;
		StringBuffer sBuffer = new StringBuffer();
		PreparedStatement pStmt = null;
		sBuffer.append("delete from tc_dp_req_relation where project_id = ? and type = 0 and fk_id =?");
		pStmt = con.prepareStatement(sBuffer.toString());
		JSONArray demands = JSONArray.fromObject(sceneRequest.getString("data"));
		for(int i=0; i<demands.size(); i++) {
            demand = demands.getJSONObject(i);
			pStmt.setInt(1, sceneRequest.getInt("project_id"));
			pStmt.setInt(2, demand.getInt("case_pk_id"));
			pStmt.addBatch();
		}
		pStmt.executeBatch();
		pStmt.close();
	}
	
	/**获取所有已经绑定的参数
     *@param projectId
     *@param sceneId
     *@throws SQLException
     */
	public List queryDataPortBindings(String projectId, String sceneId) throws SQLException{
		// Reads the scene's own data-port bindings (fk_id equal to the scene id) as maps of
		// bind_desc, para_name, cols_name, check_mode and fk_dp_id; exportReport copies these to
		// every case.
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;		List caseNaming = null;
		try {
			session = openSession();
			conn = session.connection();
			caseNaming = new ArrayList();
			pStmt = conn.prepareStatement("select project_id,req_id,bind_desc,user_name,binding_date,req_name,scene_name,para_name,cols_name," +
					"check_mode,fk_dp_id,fk_id,type,default1,default2,default3,default4,default5 from tc_dp_req_relation where project_id = ? and fk_id = ?");
			pStmt.setString(1, projectId);
			pStmt.setString(2, sceneId);
			rs = pStmt.executeQuery();
		  while (rs.next()){
			Map  binding = new HashMap();
			binding.put("bind_desc", rs.getString("bind_desc"));
			binding.put("para_name", rs.getString("para_name"));
			binding.put("cols_name", rs.getString("cols_name"));
			binding.put("check_mode", rs.getString("check_mode"));
			binding.put("fk_dp_id", rs.getString("fk_dp_id"));
			caseNaming.add(binding);
		 }
	    } finally {
		 if (rs != null) rs.close();
		 if (pStmt != null) pStmt.close();
		 this.closeConnection(conn, session);
	    }
		return caseNaming;
	}
	
	/**为用例写入参数与数据端口的绑定关系
     *@param sceneRequest
     *@param con
     *@throws SQLException
     */
	public void insertDataPortBindings(JSONObject sceneRequest, List caseNaming,int maxAllUpLoadFilePkId, Connection con) throws SQLException {
		// Writes one type 0 binding per submitted case per scene binding, with consecutive ids
		// from maxAllUpLoadFilePkId and req_id 0; the case name goes into scene_name.
		PreparedStatement pStmt = null;
		StringBuffer sqlSb = new StringBuffer();
		String data = sceneRequest.getString("data");
		JSONArray demands = JSONArray.fromObject(data);
		JSONObject demand ;
		Map caseMap;
		int entryCount = 0;
		sqlSb.append("insert into tc_dp_req_relation(pk_id , project_id , req_id , bind_desc , user_name, scene_name,para_name , cols_name , check_mode , fk_dp_id , fk_id , type) values(?,?,?,?,?,?,?,?,?,?,?,?)");
		pStmt = con.prepareStatement(sqlSb.toString());
		// 新用例(case_pk_id为0)取saveAllcases分配的pk_id(returnInfo)
		Map newCaseIds = new HashMap();
		// returnInfo must already have been set by saveAllcases, since getJSONArray throws when it
		// is missing.
		JSONArray newCases = sceneRequest.getJSONArray("returnInfo");
		for(int i=0; i<newCases.size(); i++) {
			newCaseIds.put(newCases.getJSONObject(i).getString("name"), newCases.getJSONObject(i).get("pk_id"));
		}
		for(int i=0; i<demands.size(); i++) {
            demand = demands.getJSONObject(i);
			for(int p=0;p<caseNaming.size();p++){
				entryCount = 1;
				caseMap=(Map)caseNaming.get(p);
				pStmt.setInt(entryCount++, maxAllUpLoadFilePkId++);
				pStmt.setInt(entryCount++,sceneRequest.getInt("project_id"));
				pStmt.setInt(entryCount++, 0);
				pStmt.setString(entryCount++,(String)caseMap.get("bind_desc"));
				pStmt.setString(entryCount++,sceneRequest.getString("created_user"));
				pStmt.setString(entryCount++, demand.getString("case_id"));
				pStmt.setString(entryCount++,(String)caseMap.get("para_name"));
				pStmt.setString(entryCount++,(String)caseMap.get("cols_name"));
				pStmt.setString(entryCount++,(String)caseMap.get("check_mode"));
				pStmt.setInt(entryCount++, Integer.parseInt((String)caseMap.get("fk_dp_id")));
				Object newCaseId = newCaseIds.get(demand.getString("case_id"));
				// New cases are matched by name to the id saveAllcases gave them; kept cases use
				// their submitted case_pk_id.
				pStmt.setInt(entryCount++, newCaseId != null ? ((Number)newCaseId).intValue() : demand.getInt("case_pk_id"));
				pStmt.setInt(entryCount++, 0);
				pStmt.addBatch();
			}
		}
		pStmt.executeBatch();
		pStmt.close();
	}
	/**
     * 解除用例与场景的关联
     * @param sceneRequest
     * @throws SQLException
     */
	public void deleteReport(JSONObject sceneRequest) throws SQLException {
		// Detaches the given cases from their scene by clearing fk_scene_id and setting case_RBT
		// to 0, in one commit.
		Session session = openSession();
		Connection conn = session.connection();
		conn.setAutoCommit(false);
		String sqlStr = null;
		PreparedStatement pStmt = null;
		// caseIds is a comma list: "4, 9" yields two placeholders, and trim allows the spaces.
		String[] caseIds = String.valueOf(sceneRequest.get("caseIds")).split(",");
		StringBuffer marks = new StringBuffer();
		for(int i=0;i<caseIds.length;i++){
			marks.append(i==0?"?":",?");
		}
		 sqlStr = "update allcase set fk_scene_id = null,case_RBT=0.0 where project_id = ? and pk_id in("+marks.toString()+")";
		pStmt = conn.prepareStatement(sqlStr);
		// Placeholder 1 is the project; case ids fill placeholder 2 onward.
		pStmt.setString(1, String.valueOf(sceneRequest.get("projectId")));
		for(int i=0;i<caseIds.length;i++){
			pStmt.setInt(i+2, Integer.parseInt(caseIds[i].trim()));
		}
		pStmt.executeUpdate();
		conn.commit();
		pStmt.close();
		closeConnection(conn, session);
	}

	/**
     * 查询场景的数据表：field为组件字段，head为用例名称，data为各用例的取值
     * @param sceneRequest
     * @throws SQLException
     */
	public JSONObject copyReport(JSONObject sceneRequest) throws SQLException {
		// Builds the scene's data table: field lists every component argument, head lists case
		// names, and data holds, per case, the type-4 IO values of its steps. renderReport stores
		// this table as a run.
		JSONObject reqOutPut = new JSONObject();
		JSONObject reqOutPut1;
		JSONArray dataJson = new JSONArray();
		JSONArray caseHead = new JSONArray();
		Session session = openSession();
		Connection conn = null;
		List comps = new ArrayList();
		try{
			conn = session.connection();
			PreparedStatement stmt = conn.prepareStatement("select fk_com_Id,case_name,case when modulename is null then 'nousing' else modulename end modulename from tc_scene_set t left join component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?");
			stmt.setInt(1, sceneRequest.getInt("fk_scene_id"));
			stmt.setInt(2, sceneRequest.getInt("project_id"));
			ResultSet rset = stmt.executeQuery();
			while (rset.next()) {
				if(comps==null){
					comps = new ArrayList();
				}
				comps.add(new String[]{rset.getString(1),rset.getString(2),rset.getString(3)});
			}
			Map comps2 = new HashMap();
		 for(int i=0;i<comps.size();i++){
			 reqOutPut1 = new JSONObject();
			 String[] _args = (String[])comps.get(i);
			 // Steps without a component add no fields but are still visited when case data is
			 // read below.
			 if(!"nousing".equals(_args[2])){
			 String ref = _args[0].concat("~").concat(_args[1]);
			 reqOutPut1.put("name",_args[2]+"_"+_args[1]);
					ioHelper.describe(sceneRequest.getInt("project_id"));
					Vector filterVs = ioHelper.listByIndex(Integer.parseInt(_args[0]),conn, sceneRequest.getInt("project_id"));
						JSONArray arrRefs = new JSONArray();
						for (int j = 0; j < filterVs.size(); j++) {
							String[] cells = (String[])filterVs.get(j);
							reqOutPut1.put("description", cells[3]);
							reqOutPut1.put("field", cells[0]);
							dataJson.add(reqOutPut1);
							// After a component's first argument, each next field object starts
							// with an empty name, so only the first field shows module_step, such
							// as user_login.
							reqOutPut1 = new JSONObject();
							reqOutPut1.put("name","");
						}
			 }
		 }
		 reqOutPut.put("field", dataJson);
		 List caseIds = new ArrayList();
		 PreparedStatement stmt2 = conn.prepareStatement("select name,table_name,pk_id from allcase where fk_scene_id = ? and project_id = ?");
		 stmt2.setInt(1, sceneRequest.getInt("fk_scene_id"));
		 stmt2.setInt(2, sceneRequest.getInt("project_id"));

		 ResultSet rset2 = stmt2.executeQuery();
		 while (rset2.next()) {
			 caseIds.add(new String[]{rset2.getString(1),rset2.getString(2),rset2.getString(3)});
		 }
		 JSONArray reqOutPut2 = new JSONArray();
		 JSONArray reqOutPut3 = new JSONArray();
		 for(int i=0;i<caseIds.size();i++){
			 reqOutPut2  = new JSONArray();
			 String[] objs2Value=(String[])caseIds.get(i);
			 caseHead.add(objs2Value[0]);
		   for(int j=0;j<comps.size();j++){
			   reqOutPut1 = new JSONObject();
			   String[] _args = (String[])comps.get(j);
			 // Values are matched by step-name prefix, and only the value column is kept.
			 PreparedStatement caseDataSt = conn.prepareStatement("select SUBSTRING_INDEX(name,'.',-1),value from allcase_set_io where project_Id="+sceneRequest.getInt("project_id")+" and set_Name = '"+objs2Value[1]+"' and name like '"+_args[1]+"%' and type = "+4);
			 ResultSet caseDataRs = caseDataSt.executeQuery();
			 while (caseDataRs.next()) {
				 reqOutPut1 = new JSONObject();
				 reqOutPut1.put("info", caseDataRs.getString(2));
				 reqOutPut2.add(reqOutPut1);
			 }
		   }
		   reqOutPut3.add(reqOutPut2);
		 }
		 reqOutPut.put("data", reqOutPut3);
		 reqOutPut.put("head", caseHead);
}finally{
	closeConnection(conn, session);
}
		return reqOutPut;
	}
	/**
     * 执行用例
     * @param runRequest
     * @throws Exception
     */
	public JSONObject renderReport(JSONObject runRequest) throws Exception{
		// Records a run of the scene: a tc_scene_run row, one field row per copyReport field and
		// one data row per case per column, all in one transaction that is rolled back on any
		// exception.
		JSONObject runInfoPut = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt=null;
		PreparedStatement pstmt2=null;
		PreparedStatement pstmt3=null;
		try{
			JSONObject reqOutPut = copyReport(runRequest);	
			JSONArray feildData = (JSONArray) reqOutPut.get("field");//场景数据端口，field分别放在第一列
			JSONArray reqHead = (JSONArray) reqOutPut.get("head");//用例名称
			JSONArray reqData = (JSONArray) reqOutPut.get("data");//数据,具体行上的值
			 // The column count comes from the first case's data row, so the scene must have at
			 // least one case.
			 JSONArray reqData2 = (JSONArray) reqData.get(0);
			int row=reqData.size();//行
			int col = reqData2.size();//列
			int projectId = runRequest.getInt("project_id");//项目Id
			// Ids for the run, its fields and its data cells are reserved before the session
			// opens: 3 cases with 4 values each reserve 12 data ids.
			int MaxRunId = idGenerator.findRow("tc_scene_run", projectId);
			int MaxRunFieldId = idGenerator.countRowsAt("tc_scene_run_field", col, projectId);
			int MaxRunDataId = idGenerator.countRowsAt("`tc_scene_run_data", row*col, projectId);
			
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//入库执行记录
			String sqlStr1 = "insert into tc_scene_run (pk_id,project_id,runName,reqId,reqName,sceneName,state,start_date,username) values (?,?,?,?,?,?,?,?,?)";
			logger.info(sqlStr1);
			pstmt = conn.prepareStatement(sqlStr1);
			pstmt.setInt(1, MaxRunId);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, runRequest.getString("runName"));
			pstmt.setInt(4, runRequest.getInt("reqId"));
			pstmt.setString(5, runRequest.getString("reqName"));
			pstmt.setString(6, runRequest.getString("sceneName"));
			pstmt.setInt(7, 0);
			pstmt.setString(8, CommonUtils.currentDateTimeString());
			pstmt.setString(9, runRequest.getString("userName"));
			pstmt.execute();
			//入库端口
			String sqlStr2 = "insert into tc_scene_run_field (pk_id,project_id,fk_scene_run_id,f_index,f_field,description,comName) values (?,?,?,?,?,?,?)";
			pstmt2 = conn.prepareStatement(sqlStr2);
			for(int i=0; i<feildData.size(); i++) {
				JSONObject feildObject = feildData.getJSONObject(i);
				pstmt2.setInt(1, MaxRunFieldId++);
				pstmt2.setInt(2, projectId);
				pstmt2.setInt(3, MaxRunId);
				pstmt2.setInt(4, i);
				pstmt2.setString(5, feildObject.getString("field"));
				pstmt2.setString(6, feildObject.getString("description"));
				pstmt2.setString(7, feildObject.getString("name"));
				pstmt2.addBatch();
				// Field inserts are flushed after rows 101, 201 and so on.
				if((i>0)&&(i%100==0)) pstmt2.executeBatch();
			}
			pstmt2.executeBatch();
			//入库执行结果
			String sqlStr3 = "insert into tc_scene_run_data (pk_id,project_id,fk_scene_run_id,d_index,d_value,state,caseName) values (?,?,?,?,?,?,?)";
			pstmt3 = conn.prepareStatement(sqlStr3);
			for(int i=0; i<row; i++) {
				JSONArray demands = (JSONArray) reqData.get(i);
				for(int j=0; j<col; j++) {
					JSONObject demand = demands.getJSONObject(j);
					pstmt3.setInt(1, MaxRunDataId++);	
					pstmt3.setInt(2, projectId);
					pstmt3.setInt(3, MaxRunId);
					pstmt3.setInt(4, j);
					pstmt3.setString(5, demand.getString("info"));
					pstmt3.setInt(6, 0);
					pstmt3.setString(7, reqHead.getString(i));//用例名称
					pstmt3.addBatch();
				}
				// Data inserts are flushed after cases 11, 21 and so on, and the rest at the end.
				if((i>0)&&(i%10==0)) pstmt3.executeBatch();
			}
			pstmt3.executeBatch();
			runInfoPut.put("flag", true);
			conn.commit();	
		}
		catch(Exception e){
			if(conn!=null){
				conn.rollback();
			}
			throw e;
		}
		finally{
			if (pstmt != null) pstmt.close();
			this.closeConnection(conn, session);
		}
		return runInfoPut;
	}

	/**
	 * Shows that ROUND_DOWN at scale 0 truncates, printing 5 for 5.95; collectRows rounds case
	 * counts the same way.
	 */
	public static void roundingDemo(String[] args) {
	    BigDecimal b = new BigDecimal("5.95");
	    int i = b.setScale(0,BigDecimal.ROUND_DOWN).intValue();
	    System.out.println(i);
	   }



}
