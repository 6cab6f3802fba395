/*
 * Imports a scene and its test cases into project-scoped tables inside one JDBC transaction.
 * importData first numbers the incoming cases. For a new scene it also obtains a scene id and a
 * case group, and stores them in the shared string map. Each insert helper then reads its project
 * id and other values from that map and writes through the same connection with auto-commit off,
 * so the whole import commits or rolls back together. validate stands apart and only reports
 * whether a scene with a given name already exists for a project and requirement.
 */
package ixvavex.tcder.scenesave;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.support.CaseFolderBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import ixvavex.tcder.bean.TCParameterRelation;
import ixvavex.tcder.dao.ImportService;
import ixvavex.tcder.dao.model.ExecutionRecord;
import ixvavex.tcder.dao.model.ScriptDetail;
import ixvavex.tcder.dao.model.ScriptQuery;
import ixvavex.tcder.dao.model.ServerConfig;

public class SceneImporter extends UserScopedDao implements ImportService {
	private static final Logger log = Logger.getLogger(SceneImporter.class);
	/**
	 * Id source for assignSceneIds: findRow supplies a new scene's id and nextId supplies the
	 * starting value for the case and set numbering.
	 */
	protected TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	
	/**
	 * Returns true as soon as any tc_req_scene row in the project's schema matches all three of
	 * name, project and requirement; a missing match yields false.
	 */
	public boolean validate(String scenename,Integer projectId,Integer reqId) throws SQLException {
		boolean exist = false;
		Session session = openSession();
		Connection conn = session.connection();
		String schema = describe(projectId);
		// The schema name from describe(projectId) is concatenated into the SQL, while the three
		// filter values are bound as parameters in the order scene name, project, requirement.
		String sqlStr = "SELECT * FROM "+schema+".tc_req_scene t where scene_Name = ? and project_id = ?"+" and fk_req_id= ?";
		PreparedStatement psmt = conn.prepareStatement(sqlStr);
		setParams(new Object[] { scenename,projectId,reqId }, psmt);
		ResultSet rs = psmt.executeQuery();
		if(rs.next()){
			exist = true;
		}
		closeResources(rs, psmt, conn, session);
		return exist;
	}
	
	/**
	 * Binds params positionally, mapping array index 0 to JDBC parameter 1; a null or empty array
	 * binds nothing and leaves the statement unchanged.
	 */
	private void setParams(Object[] params, PreparedStatement psmt) throws SQLException {
		if (params != null && params.length > 0) {
			int i = 0;
			for (; i < params.length; i++) {
				psmt.setObject(i + 1, params[i]);
			}
		}
	}
	
	
	/**
	 * The map must hold string values: "isNew" and "isAuto" are parsed with Boolean.parseBoolean,
	 * so a missing or non-"true" value means false. Lists are index-aligned with cases where
	 * helpers pair them: dbConfigs and machines hold one list per case.
	 */
	public void importData(Map map, List exectionRecords, List parameterRelations, List dbConfigs, List cases,List industrys,List machines,List scriptQuerys,List folders) throws Exception {
		Session s = null;
		Connection conn = null;
		try {
			// Runs before the session opens, so ids and the case group are obtained outside the
			// JDBC transaction below, and every later step can rely on sceneId, caseGroupId and
			// the per-case remarks being present.
			assignSceneIds(cases,map,folders);
			
			s = openSession();
			conn = s.connection();
			// Turning auto-commit off makes every batch below part of one transaction, finished by
			// the single commit or rollback.
			conn.setAutoCommit(false);
			
			boolean isNew =Boolean.parseBoolean((String) map.get("isNew"));
			boolean isAuto =Boolean.parseBoolean((String) map.get("isAuto"));
			// Scene-level rows are written only for a new scene. Otherwise the caller's map must
			// already carry sceneId, caseGroupId and caseGroupTier, because the case inserts below
			// parse them.
			if(isNew){
				insertScene(conn,map);
				if(isAuto){
					insertSceneSets(conn,exectionRecords,map);
				}
				if(isAuto){
					insertParamIo(conn,parameterRelations,map);
				}
				if(isAuto){
					insertRelations(conn,scriptQuerys,0,map);
				}
				
				insertManualScenes(conn,industrys,map);
				// The first element of dbConfigs, a list of ServerConfig, also serves as the
				// scene's own IO list here.
				insertSceneSetIo(conn,(List)dbConfigs.get(0),map);
				// Scene relations are written in two passes: check mode 0 only for automated
				// imports, and check mode 1 always.
				insertRelations(conn,scriptQuerys,1,map);
			}
			insertAllcases(conn,cases,map);
			if(isAuto){
				insertAllcaseSets(conn,exectionRecords,cases,map);
			}
			if(isAuto){
				insertAllcaseSetIoFromParams(conn,parameterRelations,cases,map);
			}
			if(isAuto){
				insertAllcaseSetIoFromFields(conn,dbConfigs,cases,map);
			}
			if(isAuto){
				insertCaseRelations(conn,cases,scriptQuerys,0,map);
			}
			insertManualCases(conn,machines,cases,map);
			insertAllcaseSetIo(conn,dbConfigs,cases,map);
			insertCaseRelations(conn,cases,scriptQuerys,1,map);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			conn.rollback();
			// The rethrown exception carries the original message and keeps the original as its
			// cause.
			e = new Exception(e.getMessage(), e);
			throw e;
		} finally {
			closeResources(null, null, conn, s);
		}
	}
	
	/**
	 * For 3 cases, with nextId returning 100 for allcase and 40 for set_allcase, the cases get
	 * script ids 100, 101, 102 and remarks "Set40", "Set41", "Set42". The remark is later used as
	 * the table_name key that ties manual, set and IO rows to each case.
	 */
	private void assignSceneIds(List cases,Map map,List folders) throws Exception{
		boolean isNew =Boolean.parseBoolean((String) map.get("isNew"));
		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		if(isNew){
			Integer id  = idGenerator.findRow("tc_req_scene", projectId);
			map.put("sceneId",id.toString());
			
			// Builds the case group from the folders for the creating user. Its primary key and
			// tier become the parent of every case saved in insertAllcases.
			Allcase allcase = CaseFolderBuilder.buildCaseGroup(folders,null,(String)map.get("createdUser"),projectId,null,null);
			map.put("caseGroupId", allcase.getPkId().toString());
			map.put("caseGroupTier", allcase.getTier());
		}
		Integer allCaseId = idGenerator.nextId("allcase", cases.size(),projectId);
		Integer setId = idGenerator.nextId("set_allcase",cases.size(),projectId);
		for(Iterator it= cases.iterator();it.hasNext();){
			ScriptDetail detail = (ScriptDetail) it.next();
			detail.setScriptId(allCaseId++);
			detail.setRemark(new StringBuilder("Set").append(setId++).toString());
		}
	}
	
	
	/**
	 * Writes the single tc_req_scene row using values from the map, with empty strings for the
	 * description, target source, file name and master columns, and source type 1.
	 */
	private void insertScene(Connection conn, Map map) throws Exception {

		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		Integer sceneId = Integer.parseInt((String) map.get("sceneId"));
		String reqId = (String) map.get("reqId");
		String sceneName = (String) map.get("sceneName");
		String RBT = (String) map.get("sceneRBT");
		String sceneComplexity =(String)map.get("sceneComplexity");
		String userName = (String) map.get("userName");
		// The RBT text is round-tripped through Double, so "3" is stored as "3.0". A missing or
		// non-numeric value throws here, before any SQL runs.
		Double rbtD= Double.parseDouble(RBT);
		StringBuffer sb = new StringBuffer();
		PreparedStatement psmt = null;
		String schema = describe(projectId);
		
		sb.append(" insert into ").append(schema)
		.append(".tc_req_scene(pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ");
		sb.append(" scene_complexity,target_source,file_name,master,created_date,created_user,source_type) ");
		sb.append(" value(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		psmt = conn.prepareStatement(sb.toString());
		psmt.setInt(1, sceneId);
		psmt.setInt(2, projectId);
		psmt.setInt(3, Integer.valueOf(reqId));
		psmt.setString(4, sceneName);
		psmt.setString(5, "");
		psmt.setString(6, String.valueOf(rbtD));
		psmt.setString(7, sceneComplexity);
		psmt.setString(8, "");
		psmt.setString(9, "");
		
		psmt.setString(10, "");
		psmt.setTimestamp(11, CommonUtils.nowTimestamp());
		psmt.setString(12, userName);
		psmt.setInt(13, 1);
		
		psmt.execute();		
		psmt.close();
		
	}
	
	
	/**
	 * Each entry of data is a String[] whose first two elements fill the fourth and fifth columns.
	 * The first column is the 1-based position in the list, so three entries get 1, 2, 3.
	 */
	private void insertManualScenes(Connection conn, List data, Map map) throws Exception {
		PreparedStatement psmt = null;
		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		Integer sceneId = Integer.parseInt((String) map.get("sceneId"));
		String userName = (String) map.get("userName");
		String schema = describe(projectId);
		
		psmt = conn.prepareStatement("insert into "+schema+".manualscene values (?,?,?,?,?,?,?,?)");
		
		for(int i=0;i<data.size();i++){
			String[] d = (String[])data.get(i);
			int j = 1;
			psmt.setInt(j++, i+1);
			psmt.setInt(j++, projectId);
			psmt.setInt(j++, sceneId);
			psmt.setString(j++, d[0]);
			psmt.setString(j++, d[1]);
			psmt.setString(j++, userName);
			psmt.setString(j++, null);
			psmt.setString(j++, null);
			
			psmt.addBatch();
		}
		
		psmt.executeBatch();		
		psmt.close();
	}
	
	
	/**
	 * Adds one tc_dp_req_relation row per ScriptQuery, bound to the requirement and the new scene
	 * (fk_id = sceneId, type 1). The type argument is stored as check_mode.
	 */
	private void insertRelations(Connection conn, List data, int type, Map map) throws SQLException {
		Integer projectId = Integer.parseInt((String) map.get("projectId"));

		PreparedStatement psmt = null;
		String schema = describe(projectId);

		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(schema).append(".tc_dp_req_relation(project_id,req_id,bind_desc,");
		sb.append("user_name,binding_date,req_name,scene_name,para_name,cols_name,");
		sb.append("check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");

		psmt = conn.prepareStatement(sb.toString());
		// One timestamp string is taken before the loop, so all rows of a call share the same
		// binding date.
		String date = CommonUtils.currentDateTimeString();
		
		for (Iterator it=data.iterator();it.hasNext();) {
			int i = 1;
			ScriptQuery query = (ScriptQuery) it.next();
			
			psmt.setInt(i++, projectId);
			psmt.setInt(i++, Integer.parseInt((String) map.get("reqId")));
			psmt.setString(i++, "");
			psmt.setString(i++, (String) map.get("userName"));
			psmt.setString(i++, date);
			psmt.setString(i++, (String) map.get("lastReqName"));
			psmt.setString(i++, (String) map.get("sceneFullPath"));
			psmt.setString(i++, query.getName());
			psmt.setString(i++, query.getPath());
			psmt.setInt(i++, type);
			psmt.setInt(i++, query.getIndex());
			psmt.setInt(i++, Integer.parseInt((String) map.get("sceneId")));
			psmt.setInt(i++, 1);
			psmt.addBatch();
		}

		psmt.executeBatch();
		psmt.close();
	}

	/**
	 * Adds one tc_scene_set_io row per ServerConfig with IO type 5, the host, a fixed "-1", the
	 * database name and an empty last column.
	 */
	private void insertSceneSetIo(Connection conn, List data, Map map) throws SQLException {
		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		Integer sceneId = Integer.parseInt((String) map.get("sceneId"));

		String schema = describe(projectId);
		String sql = "insert into " + schema + ".tc_scene_set_io values (?,?,?,?,?,?,?)";
		int j = 0;
		PreparedStatement psmt = null;

		psmt = conn.prepareStatement(sql);
		for (Iterator iterator = data.iterator(); iterator.hasNext();) {

			j++;
			ServerConfig config = (ServerConfig) iterator.next();
			psmt.setInt(1, projectId);
			psmt.setInt(2, sceneId);
			psmt.setInt(3, 5);
			psmt.setString(4, config.getHost());
			psmt.setString(5, "-1");
			psmt.setString(6, config.getDatabase());
			psmt.setString(7, "");
			psmt.addBatch();
			// Sends the pending batch after every 255 rows to bound its size. The executeBatch
			// after the loop sends the remainder, for example 45 rows out of 300.
			if (j > 0 && j % 255 == 0) {
				psmt.executeBatch();
			}
		}

		psmt.executeBatch();
		if (psmt != null)
			psmt.close();
	}

	/**
	 * Adds one tc_scene_set row per execution record: case_name takes the record's start time,
	 * fk_com_id takes its run id, case_type is fixed at 2, and wL_action is a 1-based ordinal.
	 */
	private void insertSceneSets(Connection conn, List data, Map map) throws SQLException {
		PreparedStatement psmt = null;
		int j = 0;
		
		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		Integer sceneId = Integer.parseInt((String) map.get("sceneId"));
		String createdUser = (String) map.get("userName");
		
		String schema = describe(projectId);
		String sql = "insert into " + schema + ".tc_scene_set"
				+ " (PROJECT_ID, FK_SCENE_ID, CASE_NAME, FK_COM_ID, CASE_TYPE,"
				+ "wL_action, CREATED_USER, CREATED_DATE)" + " values(?,?,?,?,?,?,?,?)";

		psmt = conn.prepareStatement(sql);
		int index = 1;
		for (Iterator it=data.iterator(); it.hasNext();) {
			ExecutionRecord record = (ExecutionRecord) it.next();
			psmt.setInt(1, projectId);
			psmt.setInt(2, sceneId);
			psmt.setString(3, record.getStartTime());
			psmt.setInt(4, record.getRunId());
			psmt.setInt(5, 2);
			psmt.setInt(6, index++);
			psmt.setString(7, createdUser);
			psmt.setTimestamp(8, CommonUtils.nowTimestamp());
			psmt.addBatch();
			j++;
			if (j > 1 && j % 10 == 0) {
				psmt.executeBatch();
			}
		}

		psmt.executeBatch();
		if (psmt != null)
			psmt.close();
	}

	/**
	 * Adds scene IO rows from parameter relations using the relation's own type. When isAuto is
	 * false, only type-4 relations are kept, and they are stored as type 5.
	 */
	private void insertParamIo(Connection conn, List data,Map map) throws SQLException {

		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		Integer sceneId = Integer.parseInt((String) map.get("sceneId"));
		boolean isAuto=Boolean.parseBoolean((String) map.get("isAuto"));
		String schema = describe(projectId);
		String sql = "insert into " + schema + ".tc_scene_set_io values (?,?,?,?,?,?,?)";
		int j = 0;
		PreparedStatement psmt = null;

		psmt = conn.prepareStatement(sql);
		for (Iterator iterator = data.iterator(); iterator.hasNext();) {
			TCParameterRelation r = (TCParameterRelation) iterator.next();
			int type = r.getType();
			if(!isAuto){
				if (type != 4) {
					continue;
				} else {
					type = 5;
				}
			}
			j++;			
			psmt.setInt(1, projectId);
			psmt.setInt(2, sceneId);
			psmt.setInt(3, type);
			psmt.setString(4, r.getName());
			psmt.setString(5, r.getAssign());
			psmt.setString(6, r.getValue());
			psmt.setString(7, r.getDesc());
			psmt.addBatch();
			if (j > 0 && j % 255 == 0) {
				psmt.executeBatch();
			}
		}

		psmt.executeBatch();
		if (psmt != null)
			psmt.close();
	
	}

	/**
	 * Turns each ScriptDetail into an Allcase under the case group and saves them through
	 * CaseFolderBuilder on this transaction's connection. The pk is the script id from
	 * assignSceneIds, the name is the action, the table name is the "SetN" remark, and the RBT is
	 * the description.
	 */
	private void insertAllcases(Connection conn, List data, Map map) throws SQLException{

		List cases = new ArrayList(data.size());
		
		Integer sceneId = Integer.parseInt((String) map.get("sceneId"));
		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		String createUser = (String) map.get("userName");
		Integer parentId = Integer.parseInt((String)map.get("caseGroupId"));
		String parentTier = (String) map.get("caseGroupTier");
		
		for(Iterator it = data.iterator(); it.hasNext();){
			ScriptDetail detail = (ScriptDetail)it.next();
			Allcase c = new Allcase();
			
			c.setPkId(detail.getScriptId());
			c.setSceneId(sceneId);
			c.setProjectId(projectId);
			c.setName(detail.getAction());
			c.setTableName(detail.getRemark());
			c.setIs_Invalidation(detail.getType());
			c.setRbt(detail.getDescription()); 
		    c.setParentId(parentId);
		    // A case's tier is its parent's tier plus "000", so a group tier "001002" gives
		    // "001002000". A missing caseGroupTier fails here.
		    c.setTier(parentTier.concat("000"));
			
			cases.add(c);
		}
		CaseFolderBuilder.saveCases(cases, createUser, projectId, conn);
	}
	
	
	/**
	 * data must have at least cases.size() entries, each a list of String[] check points for the
	 * case at the same index. The seq column restarts at 1 for each case, and table_name links the
	 * rows to that case's remark.
	 */
	private void insertManualCases(Connection conn, List data, List cases, Map map) throws SQLException{
		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		PreparedStatement psmt = null;

		String schema = describe(projectId);

		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(schema).append(".manualcase (seq,contant,project_id,table_name,expected_result,created_date,designer) values (?,?,?,?,?,?,?)");
		psmt = conn.prepareStatement(sb.toString());
		
		for (int i = 0; i < cases.size(); i++) {
			List machineCheckPoints = (List)data.get(i);
			for(int j=0;j<machineCheckPoints.size();j++){
				String[] mc = (String[])machineCheckPoints.get(j);
				int k = 1;
				psmt.setInt(k++, j+1);
				psmt.setString(k++, mc[0]);
				psmt.setInt(k++, projectId);
				psmt.setString(k++, ((ScriptDetail)cases.get(i)).getRemark());
				psmt.setString(k++, mc[1]);
				psmt.setDate(k++, null);
				psmt.setString(k++, "");
				psmt.addBatch();
			}
			// The batch is sent once per case, after all of that case's check points have been
			// added.
			psmt.executeBatch();
		}
	}
	
	
	

	/**
	 * Loops over data.size(), pairing the IO list at index i with the case at index i, so cases
	 * needs at least as many entries as data. Each ServerConfig becomes an IO-type-5 row keyed by
	 * the case's remark, with the batch sent every 100 rows.
	 */
	private void insertAllcaseSetIo(Connection conn, List data, List cases, Map map) throws SQLException{

		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		PreparedStatement psmt = null;
		int j = 0;
		String schema = describe(projectId);
		psmt = conn.prepareStatement("insert into " + schema + ".allcase_set_io values (?,?,?,?,?,?,?,?)");
		for (int i = 0; i < data.size(); i++) {
			ScriptDetail script = (ScriptDetail) cases.get(i);
			List ios = (List) data.get(i);
			for (Iterator iterator = ios.iterator(); iterator.hasNext();) {
				ServerConfig scf = (ServerConfig) iterator.next();

				int k = 1;
				psmt.setInt(k++, projectId);
				psmt.setInt(k++, 5);
				psmt.setString(k++, scf.getHost());
				psmt.setString(k++, "-1");
				psmt.setString(k++, scf.getDatabase());
				psmt.setString(k++, "");
				psmt.setInt(k++, 0);
				psmt.setString(k++, script.getRemark());

				psmt.addBatch();
				j++;
				if (j % 100 == 0) {
					psmt.executeBatch();
				}

			}
		}

		psmt.executeBatch();
		psmt.close();
	}

	
	/**
	 * Writes the cross product of cases and queries: with 4 cases and 5 queries that is 20 rows.
	 * Each row carries requirement id 0, an empty requirement name, fk_id set to the case's script
	 * id, and type 0.
	 */
	private void insertCaseRelations(Connection conn, List cases, List data,int type, Map map) throws SQLException{
		
		PreparedStatement psmt;
		
		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		
		String userName = (String)map.get("userName");
		String date = CommonUtils.currentDateTimeString();
		String sceneFullPath = (String)map.get("sceneFullPath");
		
		String schema = describe(projectId);
		
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(schema).append(".tc_dp_req_relation(project_id,req_id,bind_desc,");
		sb.append("user_name,binding_date,req_name,scene_name,para_name,cols_name,");
		sb.append("check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
		psmt = conn.prepareStatement(sb.toString());
		int k = 0;
		
		for (Iterator it = cases.iterator(); it.hasNext();) {
			ScriptDetail script = (ScriptDetail) it.next();
			for (Iterator iterator = data.iterator(); iterator.hasNext();) {
				ScriptQuery sq = (ScriptQuery)iterator.next();

				int i = 1;
				psmt.setInt(i++, projectId);
				psmt.setInt(i++, 0);
				psmt.setString(i++, "");
				psmt.setString(i++, userName);
				psmt.setString(i++, date);
				psmt.setString(i++, "");
				// The scene name column holds the case's path, for example "a/b" plus action
				// "login" gives "a/b/login". It fails if sceneFullPath is absent.
				psmt.setString(i++, sceneFullPath.concat("/").concat(script.getAction()));
				psmt.setString(i++, sq.getName());
				psmt.setString(i++, sq.getPath());
				psmt.setInt(i++, type);
				psmt.setInt(i++, sq.getIndex());
				psmt.setInt(i++, script.getScriptId());
				psmt.setInt(i++, 0);
				
				psmt.addBatch();
				k++;
				if(k%30==0){
					psmt.executeBatch();
				}
			}
		}
		
		psmt.executeBatch();
		
	}
	

	/**
	 * Writes one allcase_set row per (case, execution record) pair. The remark fills both set-name
	 * positions, and the two literal zeros in the SQL occupy the twelfth and fourteenth columns.
	 */
	private void insertAllcaseSets(Connection conn, List data, List cases, Map map) throws SQLException{
		
		Integer projectId = Integer.parseInt((String) map.get("projectId"));

		PreparedStatement psmt = null;
		int j = 0;

		String schema = describe(projectId);

		String sql = "insert into " + schema + ".allcase_set values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)";
		psmt = conn.prepareStatement(sql);

		for (Iterator it = cases.iterator(); it.hasNext();) {

			ScriptDetail script = (ScriptDetail) it.next();
			
			int i = 1;
			for (Iterator iterator = data.iterator(); iterator.hasNext();) {
				ExecutionRecord record = (ExecutionRecord) iterator.next();
				int n = 1;
				psmt.setInt(n++, projectId);
				psmt.setString(n++, record.getStartTime());
				psmt.setString(n++, record.getRunName());
				psmt.setInt(n++, 2);
				psmt.setString(n++, "");
				psmt.setString(n++, "");
				psmt.setString(n++, script.getRemark());
				// This ordinal restarts at 1 for each case, because i is reset before the inner
				// loop.
				psmt.setInt(n++, i++);  
				psmt.setString(n++, "");
				psmt.setString(n++, "");
				psmt.setString(n++, "");
				psmt.setString(n++, script.getRemark());
				psmt.setInt(n++, record.getRunId());

				psmt.addBatch();
				j++;
			}

			// The running total is checked only after a whole case. With 3 records per case it
			// reaches 300 after the hundredth case and flushes there, and the final executeBatch
			// sends whatever remains.
			if (j % 100 == 0) {
				psmt.executeBatch();
			}
			

		}
		psmt.executeBatch();
		psmt.close();

	}

	/**
	 * Copies every parameter relation onto every case as an allcase_set_io row. It keeps the
	 * relation's type, name, assign and description, and fixes the fifth column to "1".
	 */
	private void insertAllcaseSetIoFromParams(Connection conn, List data, List cases, Map map) throws SQLException { 

		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		PreparedStatement psmt = null;
		int j = 0;
		String schema = describe(projectId);
		String sql = "insert into " + schema + ".allcase_set_io values (?,?,?,?,?,?,?,?)";
		psmt = conn.prepareStatement(sql);

		for (Iterator iterator = cases.iterator(); iterator.hasNext();) {

			ScriptDetail script = (ScriptDetail) iterator.next();
			for (int k = 0; k < data.size(); k++) {
				int i = 1;
				TCParameterRelation r = (TCParameterRelation) data.get(k);

				psmt.setInt(i++, projectId);
				psmt.setInt(i++, r.getType());
				psmt.setString(i++, r.getName());
				psmt.setString(i++, r.getAssign());
				psmt.setString(i++, "1");
				psmt.setString(i++, r.getDesc());
				psmt.setInt(i++, 0);
				psmt.setString(i++, script.getRemark());

				psmt.addBatch();
				j++;
			}
			// As in insertAllcaseSets, the flush test runs once per case, so it fires only when a
			// case ends exactly on a multiple of 100 rows.
			if (j % 100 == 0) {
				psmt.executeBatch();
			}
		}

		psmt.executeBatch();
		psmt.close();
	}

	/**
	 * data is index-aligned with cases, one list of ServerConfig per case. Each entry becomes an
	 * IO-type-4 row carrying the config's user, password and database, keyed by the case's remark,
	 * with the batch sent every 100 rows.
	 */
	private void insertAllcaseSetIoFromFields(Connection conn, List data, List cases, Map map) throws SQLException {   

		Integer projectId = Integer.parseInt((String) map.get("projectId"));
		PreparedStatement psmt = null;
		int j = 0;
		
		String schema = describe(projectId);
		String sql = "insert into " + schema + ".allcase_set_io values (?,?,?,?,?,?,?,?)";
		psmt = conn.prepareStatement(sql);

		for (int k = 0; k < data.size(); k++) {

			ScriptDetail script = (ScriptDetail) cases.get(k);
			List ioList = (List) data.get(k);
			for (Iterator iterator = ioList.iterator(); iterator.hasNext();) {

				int i = 1;
				ServerConfig config = (ServerConfig) iterator.next();

				psmt.setInt(i++, projectId);
				psmt.setInt(i++, 4);  
				psmt.setString(i++, config.getUser());
				psmt.setString(i++, config.getPassword());
				psmt.setString(i++, config.getDatabase());
				psmt.setString(i++, "");
				psmt.setInt(i++, 0);
				psmt.setString(i++, script.getRemark());

				psmt.addBatch();
				j++;
				if (j % 100 == 0)
					psmt.executeBatch();
			}
		}

		psmt.executeBatch();
		psmt.close();

	}

	
	
}
