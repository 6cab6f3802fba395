/*
 * Data access for test scenes: it reads scene rows, arguments, component steps, dependencies and
 * manual steps, writes and deletes arguments and whole scenes, and copies a scene's steps,
 * arguments, dependencies and relations into the case sets of the cases built from it. Table names
 * are prefixed with the schema string that describe(projectId) returns, and rows are filtered by
 * project_id. Entry points such as queryReqScenes or saveCaseSet open a session with openSession,
 * run on its JDBC connection and release it through closeResources in a finally block. Helpers
 * that take a Connection work inside the caller's transaction and leave the commit to it. Argument
 * renames and removals in saved scenes are passed on to caseSetIo for relation names elsewhere,
 * and several list queries return null for no rows while the JSON-facing ones return empty arrays.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.factory.McBizServices;
import com.lormeria.cbod.flex.api.ArgumentService;
import com.lormeria.cbod.flex.support.CaseFolderBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Relies on the inherited openSession, closeResources, describe, listConstraints, listAllcases,
 * fillDataPortReferences and deleteCaseReferences, and implements ArgumentService.
 */
public class SceneCaseDao extends AllcaseSetIoDao implements ArgumentService {
	Logger logger = Logger.getLogger(SceneCaseDao.class);
	
	protected TableNames config = DaoFactoryImpl.getInstance().getTableNames();
	/**
	 * Helper for relation names held in other tables; its own describe(projectId) is called just
	 * before each of its relation calls in saveArguments, saveArgumentsWithMap and
	 * replaceArguments.
	 */
	protected TestDataQueryDao caseSetIo = McBizServices.getInstance().getMailHandler();

	public SceneCaseDao() {
		this.tablePrefix = "allcase";
	}
	
	/**
	 * Lists the scenes of one requirement as JSON objects. Each row's image blob is written to
	 * disk through saveSceneImage, and its linked case count comes from countCases, both while the
	 * scene cursor is still open.
	 */
	public List queryReqScenes(int projectId,int reqid,String rootPath) throws SQLException {
		List reqScenes = new JSONArray();
		Statement stmt = null;
		PreparedStatement stmtCount = null;
		ResultSet rs = null;
		Session session = openSession();
		Connection conn = null;
		final String schema = describe(projectId);
		// Prepared once below and rebound for every scene in countCases, so a requirement with 30
		// scenes runs 30 executions of this one statement.
		final String sqlCount = "select count(*) from "+schema+".allcase " +
				" where project_id=? and fk_scene_id=?";
		try {
			conn = session.connection();
			stmtCount = conn.prepareStatement(sqlCount);
			String sql = " select pk_id,scene_name,scene_desc,scene_RBT, scene_Complexity,target_source,file_name,master," +
					"created_user,created_date,sceneimg from  "+schema+".tc_req_scene where project_id= "+projectId+" and fk_req_id="+reqid;
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				JSONObject item = new JSONObject();
				item.put("sceneId", rs.getInt("pk_id"));
				item.put("sceneName", rs.getString("scene_name"));
				item.put("sceneDesc", rs.getString("scene_desc"));
				item.put("sceneRBT", rs.getString("scene_RBT"));
				item.put("sceneComplexity", rs.getString("scene_Complexity"));
				Blob imgs = rs.getBlob("sceneimg");
				// The scene name is the image's file name stem and the folder suffix; a null blob
				// makes saveSceneImage return without writing anything.
				saveSceneImage(item.get("sceneName").toString(), imgs, rootPath,Integer.parseInt(item.get("sceneId").toString()),projectId);
				item.put("targetSource", rs.getString("target_source"));
				item.put("fileName", rs.getString("file_name"));
				item.put("master", rs.getString("master"));
				item.put("createdUser", rs.getString("created_user"));
				item.put("createdDate", rs.getDate("created_date").toString());
				// countCases binds projectId, then this pk_id, to the two placeholders of
				// sqlCount.
				item.put("caseNum", countCases(rs.getInt("pk_id"),stmtCount,projectId));
				reqScenes.add(item);
			}
			
		} catch (SQLException ex) {
			logger.error(" queryReqSceneByReqId " + ex.getMessage());
			ex.printStackTrace();
			// The error is logged and rethrown, so callers never receive a partial list.
			throw ex;
		} finally {
			// closeResources is called twice: once for the shared count statement, then for the
			// cursor, its statement, the connection and the session.
			closeResources(null, stmtCount, null, null);
			closeResources(rs, stmt, conn, session);
		}
		return reqScenes;
	}
	
	public void saveSceneImage(String filename,Blob imgs,String rootPath,int sceneId,int projectId) {
		Connection conn = openSession().connection();
		String relativeFilePath="\\uploadfile\\scene_file\\"+String.valueOf(projectId) + String.valueOf(sceneId)+filename;
		String fileFullName = filename + ".png";
		FileOutputStream fos=null;
		final String schema = describe(projectId);
		try {
			InputStream inputStream=null;
			// Scenes without an image stop here, before any folder, file or row is touched.
			if(imgs==null){return;}
			inputStream =imgs.getBinaryStream();
			File targetFile=new File(rootPath + relativeFilePath);
			File file1=new File(rootPath + relativeFilePath + "\\" + fileFullName);
			// Both the folder and the file must resolve, after canonicalisation, under the
			// project-and-scene base folder; a scene name with parent-directory steps that leads
			// elsewhere makes the method return without writing.
			String basePath = new File(rootPath + "\\uploadfile\\scene_file\\" + String.valueOf(projectId) + String.valueOf(sceneId)).getCanonicalPath();
			if(!targetFile.getCanonicalPath().startsWith(basePath) || !file1.getCanonicalPath().startsWith(basePath)){
				return;
			}
			// An existing folder counts as an image already written, so the blob is copied at most
			// once per folder, and later calls neither rewrite the file nor update the row.
			if(targetFile.exists()){
				return;//已经写入
			}
			targetFile.mkdirs();
			fos = new FileOutputStream(file1);
            // Copies in 1 KB chunks until read returns -1, then flushes and closes both streams
            // before the row is updated.
            byte[] buffer=new byte[1024];
            int len=0;
            while((len=inputStream.read(buffer))!=-1){
                fos.write(buffer,0,len);
            }
            inputStream.close();
            fos.flush();
            fos.close();
			// target_source is stored with forward slashes, e.g. /uploadfile/scene_file/341Login,
			// and file_name as Login.png; the change is committed on this method's own connection,
			// apart from the caller's.
			PreparedStatement st = conn.prepareStatement(
					"update "+schema+".tc_req_scene set target_source = ? , file_name = ? where project_id = " + projectId + " and pk_id = " + sceneId);
			st.setString(1, relativeFilePath.replace("\\", "/"));
			st.setString(2, fileFullName);
			st.executeUpdate();
			st.close();
			conn.commit();
		}catch(Exception e) {
			// Any failure, I/O or SQL, is printed and swallowed, so queryReqScenes goes on with
			// the next scene.
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 统计一个流程下面的关联用例
	 */
	public int countCases(Integer sceneId, PreparedStatement stmtCount,Integer projectId) throws SQLException {
		// Binds projectId first and sceneId second, matching the project_id=? and fk_scene_id=?
		// order of sqlCount, and returns 0 when no row comes back. The statement stays open for
		// the next call; only its result set is closed here.
		int count = 0;
		stmtCount.setInt(1, projectId);
		stmtCount.setInt(2, sceneId);
		ResultSet rs = stmtCount.executeQuery();
		if (rs.next()) {
			count = rs.getInt(1);
		}
		rs.close();
		return count;
	}
	
	/*
	 * 删除流程
	 */
	public boolean deleteScenes(int projectId, int[] sceneIds)
			throws SQLException {
		// Deletes scenes and their dependent rows as one transaction: dependencies, component
		// steps, arguments and manual steps first, then the scene rows, and finally the linked
		// cases are detached. SQL errors are printed and reported as false instead of being
		// thrown.
		boolean ok = false;
		Statement stmt = null;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			// With auto-commit off the six steps form one unit, committed only after the last one.
			conn.setAutoCommit(false);
			deleteFromTable(sceneIds, "tc_scene_set_dep", conn,projectId);
			deleteFromTable(sceneIds, "tc_scene_set", conn,projectId);
			deleteFromTable(sceneIds, "tc_scene_set_io", conn,projectId);
			deleteFromTable(sceneIds, "manualscene", conn,projectId);
			deleteReqScenes(sceneIds, conn,projectId);
			// Cases are detached, not removed: they stay in allcase with fk_scene_id set to -1.
			unlinkCasesFromScenes(sceneIds, conn,projectId);
			conn.commit();
			ok = true;
		} catch (SQLException e) {
			ok = false;
			// the deletes already sent are undone; the connection goes back to the pool with
			// auto-commit switched on, which would commit them
			conn.rollback();
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			closeResources(null, null, conn, session);
		}
		return ok;
	}

	/**
	 * Deletes rows of the named scene table by fk_scene_id and project, adding one batch entry per
	 * scene id and flushing every 100; with 250 ids the batch runs at 100, at 200 and once more at
	 * the end for the last 50.
	 */
	private void deleteFromTable(int[] sceneIds, String tableName,
			Connection conn,Integer projectId) throws SQLException {
		int i = 0;
		final String schema = describe(projectId);
		PreparedStatement stmt = conn.prepareStatement("delete from "+schema+"."+tableName+" where fk_scene_id =? " + " and project_Id=?");
		for (int id : sceneIds) {
			stmt.setInt(1, id);
			stmt.setInt(2,projectId);
			stmt.addBatch();
			i++;
			if (i % 100 == 0)
				stmt.executeBatch();
		}
		stmt.executeBatch();
		stmt.close();
	}

	/**
	 * Same batching as deleteFromTable, but keyed on the scene's own pk_id in tc_req_scene.
	 */
	private void deleteReqScenes(int[] sceneIds, Connection conn,Integer projectId)
			throws SQLException {
		int i = 0;
		final String schema = describe(projectId);
		PreparedStatement stmt = conn.prepareStatement("delete from "+schema+".tc_req_scene " +
				"where pk_id = ? and project_id = ?"); 
		for (int id : sceneIds) {
			stmt.setInt(1, id);
			stmt.setInt(2, projectId);
			stmt.addBatch();
			i++;
			if (i % 100 == 0) {
				stmt.executeBatch();
			}

		}
		stmt.executeBatch();
		stmt.close();
	}

	/**
	 * Sets fk_scene_id to -1 on every case of the given scenes, flushing every 100 ids, inside
	 * deleteScenes' transaction.
	 */
	private void unlinkCasesFromScenes(int[] sceneIds, Connection conn,Integer projectId)
			throws SQLException {
		int i = 0;
		final String schema = describe(projectId);
		PreparedStatement stmt = conn.prepareStatement("update "+schema+".allcase set fk_scene_id = -1 where fk_scene_id =? and project_id =?");
		for (int id : sceneIds) {
			stmt.setInt(1, id);
			stmt.setInt(2, projectId);
			stmt.addBatch();
			i++;
			if (i % 100 == 0) {
				stmt.executeBatch();
			}
		}
		stmt.executeBatch();
		stmt.close();
	}
	
	/**
	 * Returns at most 10 components of the project that have a module name, sorted by modulename.
	 * Only runner id, name, description, script name, version and pk_id are copied into each
	 * ComponentBean.
	 */
	public List searchComponents(String prefix,Integer projectId) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final String schema = describe(projectId);
		List components = new ArrayList();
		Session session = openSession();
		Connection conn = null;
		try {
			
			conn = session.connection();
			StringBuffer sql = new StringBuffer()
			.append("select runnerid,modulename,description,scriptname,dataname,version,pk_id from ")
		    .append(schema).append(".component where project_Id = ")
			.append(projectId).append(" and modulename IS NOT NULL");
			// The placeholder is appended and bound under the same test, keeping parameter 1 in
			// step with the SQL; a prefix of pay is bound as %pay% and also matches prepay, while
			// an empty prefix binds nothing.
			if (!"".equals(prefix))
				sql.append(" and modulename like ?");
			sql.append("  order by modulename limit 10");
			stmt = conn.prepareStatement(sql.toString());
			if (!"".equals(prefix))
				stmt.setString(1, "%" + prefix + "%");
			logger.debug("sql:" + sql.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				ComponentBean component = new ComponentBean();
				component.setRunnerId(rs.getInt(1));
				component.setDescription(rs.getString(3));
				component.setScriptName(rs.getString(4));
				component.setVersion(rs.getString(6));
				component.setName(rs.getString(2));
				component.setPkId(rs.getInt(7));
				components.add(component);
			}
		} finally {
			closeResources(rs, stmt, conn, session);
		}
		return components;
	}

	/**
	 * Loads a scene's arguments of one type. For types 0 and 5 the data-port references are filled
	 * in by fillDataPortReferences, with isMapped 0 for type 0 and 1 for type 5; a null result,
	 * meaning no arguments, skips that step.
	 */
	public List loadSceneArguments(int projectId, int sceneId, int type)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		List arguments = null;
		try {
			session = openSession();
			conn = session.connection();
			arguments = queryArguments(projectId, sceneId, type, conn);
			if ((type == 0 || type == 5) && arguments != null) {
				int isMapped = 0;
				if (type == 5)
					isMapped = 1;
				fillDataPortReferences(arguments, 1, sceneId, projectId,
						isMapped, conn);
			}
		} finally {
			closeResources(rs, stmt, conn, session);
		}

		return arguments;
	}

	/**
	 * Builds one Argument per tc_scene_set_io row of the type; the list is created on the first
	 * row, so a scene with no rows gives null rather than an empty list.
	 */
	private List queryArguments(int projectId, int sceneId, int type,
			Connection conn) throws SQLException {
		List arguments = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			final String schema = describe(projectId);
			StringBuffer sql = new StringBuffer();
			// Type 0 rows are de-duplicated with distinct over name, value, description and assign
			// and sorted by name; other types come back unsorted and may repeat.
			if (type == 0) {
				sql.append("select distinct name,value,description,assign from ")
				.append(schema).append(".tc_scene_set_io where project_id=")
				.append(projectId).append(" and fk_scene_id = ")
				.append(sceneId).append(" and type=").append(type)
				.append(" order by name");
			} else {
				sql.append("select name,assign,description,value from ")
				.append(schema).append(".tc_scene_set_io where project_id=")
				.append(projectId).append(" and fk_scene_id = ").append(sceneId)
				.append(" and type=").append(type);
			}
			logger.info(sql);
			stmt = conn.prepareStatement(sql.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (arguments == null)
					arguments = new ArrayList();
				Argument arg = new Argument(type, rs.getString("name"));
				arg.setAssign(rs.getString("assign"));
				arg.setDesc(rs.getString("description"));
				arg.setValue(rs.getString("value"));
				arguments.add(arg);
			}
		} finally {
			closeResources(rs, stmt, null, null);
		}
		return arguments;
	}

	/**
	 * Counts rows of the scene named argumentName, across all types except for type 2, which is
	 * limited to its own type. A non-empty excludedName leaves out rows with that name, so when
	 * the new name equals excludedName the two conditions cannot both hold, the count is 0 and no
	 * duplicate is reported.
	 */
	public boolean hasDuplicateArgument(int type, int projectId, int sceneId,
			String argumentName, String excludedName, Connection conn)
			throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final String schema = describe(projectId);
		try {
			StringBuffer sql = new StringBuffer()
					.append("select count(*) from ").append(schema)
					.append(".tc_scene_set_io where fk_scene_id=")
					.append(sceneId).append(" and project_id=")
					.append(projectId).append(" and name =?");
			if (type == 2) {
				sql.append(" and type=").append(type);
			}
			if (!"".equals(excludedName))
				sql.append(" and name<>?");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, argumentName);
			// Parameter 2 exists only when excludedName is non-empty, matching the clause appended
			// above.
			if (!"".equals(excludedName))
				stmt.setString(2, excludedName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) > 0)
					return true;
			}
		} finally {
			closeResources(rs, stmt, null, null);
		}
		return false;
	}

	/**
	 * Saves arguments that share the type of the first one; excludedName is the name being
	 * replaced, or empty for a new argument. The list must not be empty, because its first element
	 * is read unconditionally. Returns true, with nothing written, when a duplicate name is found.
	 */
	public boolean saveArguments(List arguments, int projectId,
			int sceneId, String excludedName) throws SQLException {
		Session session = null;
		Connection conn = null;
		boolean hasDuplicate = false;
		try {
			session = openSession();
			conn = session.connection();
			Argument arg = (Argument) arguments.get(0);
			// Types 2, 3 and 4 skip the duplicate check and always reach the write.
			if (arg.getType() != 3 && arg.getType() != 4 && arg.getType()!=2)
				hasDuplicate = hasDuplicateArgument(arg.getType(), projectId,
						sceneId, arg.getName(), excludedName, conn);
			if (!hasDuplicate) {
				// On a rename, types 3 and 5 have every listed name removed before the insert,
				// while other types drop only the row named excludedName. With no excludedName,
				// type 2 rows of the same names are removed, so the insert replaces them.
				if (!"".equals(excludedName)) {
					if (arg.getType() == 3 || arg.getType() == 5) {
						deleteArgumentsOfType(arguments, projectId, sceneId,
								conn);
					} else
						deleteArgument(excludedName, arg.getType(), projectId,
								sceneId, conn);
				}else if(arg.getType() == 2){
					deleteArgumentsByNames(arguments, arg.getType(), projectId,
							sceneId, conn);
				}
				insertArguments(arguments, projectId, sceneId, conn);
				// For a type 0 rename in a saved scene (sceneId above 0), caseSetIo renames
				// references from the old name, passing new name, old name, sceneId, 1 and 0.
				if (arg.getType() == 0 && sceneId > 0
						&& !"".equals(excludedName)) {
					this.caseSetIo.describe(projectId);
					caseSetIo.updateRelationName(arg.getName(), excludedName,
							sceneId, 1, 0, projectId, conn);
				}
			}

			// The commit also runs when a duplicate stopped the write, in which case nothing is
			// pending.
			conn.commit();
		} finally {
			closeResources(null, null, conn, session);
		}

		return hasDuplicate;
	}

	/**
	 * Replaces the listed arguments by name, then lets caseSetIo sync relation names from
	 * caseIdAndName for this scene, all on one connection committed at the end. hasDuplicate is
	 * never set, so the result is always false.
	 */
	public boolean saveArgumentsWithMap(List arguments,
			int projectId, int sceneId, Map caseIdAndName) throws SQLException {
		Session session = null;
		Connection conn = null;
		boolean hasDuplicate = false;
		try {
			session = openSession();
			conn = session.connection();
			deleteArgumentsOfType(arguments, projectId, sceneId, conn);
			insertArguments(arguments, projectId, sceneId, conn);

			this.caseSetIo.describe(projectId);
			caseSetIo.syncRelationNames(caseIdAndName, projectId, sceneId, 1,
					1, conn);

			conn.commit();
		} finally {
			closeResources(null, null, conn, session);
		}
		return hasDuplicate;
	}

	private void insertArguments(List arguments, int projectId,
			int sceneId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		final String schema = describe(projectId);
		try {
			// The insert has no column list, so the seven values must follow the table's column
			// order: project, scene, type, name, assign, value, description. value goes through
			// setObject, so its Java type picks the SQL type, and all rows are sent in one batch.
			stmt = conn.prepareStatement("insert into "+schema+".tc_scene_set_io values (?,?,?,?,?,?,?)");
			for (Argument arg : (List<Argument>) arguments) {
				stmt.setInt(1, projectId);
				stmt.setInt(2, sceneId);
				stmt.setInt(3, arg.getType());
				stmt.setString(4, arg.getName());
				stmt.setString(5, arg.getAssign());
				stmt.setObject(6, arg.getValue());
				stmt.setString(7, arg.getDesc());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} finally {
			closeResources(null, stmt, null, null);
		}
	}

	/**
	 * Removes the listed arguments by name through deleteArgumentsOfType and, for type 0 in a
	 * saved scene, deletes each name's relation through caseSetIo; it inserts nothing. The list
	 * must not be empty, because its first element's type is read.
	 */
	public void replaceArguments(List arguments, int projectId,
			int sceneId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			deleteArgumentsOfType(arguments, projectId, sceneId, conn);
			if (((Argument) arguments.get(0)).getType() == 0 && sceneId > 0) {
				for (Argument arg : (List<Argument>) arguments) {
					this.caseSetIo.describe(projectId);
					caseSetIo.deleteRelation(arg.getName(), sceneId, 1, 0,
							projectId, conn);
				}
			}

			conn.commit();
		} finally {
			closeResources(null, stmt, conn, session);
		}
	}

	/**
	 * Deletes the rows of one name and type in a scene on the caller's connection and leaves the
	 * commit to the caller.
	 */
	public void deleteArgument(String name, int argType, int projectId,
			int sceneId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		final String schema = describe(projectId);
		try {
			StringBuffer sql = new StringBuffer()
					.append("delete from ").append(schema)
					.append(".tc_scene_set_io where fk_scene_id=")
					.append(sceneId).append(" and project_id=")
					.append(projectId).append(" and type=").append(argType)
					.append(" and name = ?");
			logger.info("sql:" + sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, name);
			stmt.execute();
		} finally {
			closeResources(null, stmt, null, null);
		}
	}

	/**
	 * Batch-deletes the rows of each listed argument name, all under the argType passed in rather
	 * than each argument's own type.
	 */
	public void deleteArgumentsByNames(List arguments, int argType, int projectId,
			int sceneId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		try {
			final String schema = describe(projectId);
			StringBuffer sql = new StringBuffer()
					.append("delete from ").append(schema)
					.append(".tc_scene_set_io where fk_scene_id=")
					.append(sceneId).append(" and project_id=")
					.append(projectId).append(" and type=").append(argType)
					.append(" and name = ?");
			logger.info("sql:" + sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			for (Object obj : arguments) {
				Argument arg = (Argument)obj;
				stmt.setString(1, arg.getName());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} finally {
			closeResources(null, stmt, null, null);
		}
	}

	/**
	 * The first argument's type is written into the SQL, so every listed argument is matched
	 * against that type; for type 3 the assign column must match too, making name plus assign the
	 * key. A null or empty list does nothing.
	 */
	public void deleteArgumentsOfType(List arguments, int projectId,
			int sceneId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		try {
			final String schema = describe(projectId);
			if (arguments != null && arguments.size() > 0) {
				Argument arg = (Argument) arguments.get(0);
				StringBuffer sql = new StringBuffer()
						.append("delete from ").append(schema)
						.append(".tc_scene_set_io where fk_scene_id=")
						.append(sceneId).append(" and project_id=")
						.append(projectId).append(" and type=")
						.append(arg.getType()).append(" and name =?");
				if (arg.getType() == 3)
					sql.append(" and assign=?");
				logger.info("sql:" + sql.toString());
				stmt = conn.prepareStatement(sql.toString());
				for (Object obj:arguments) {
					Argument a = (Argument)obj;
					stmt.setString(1, a.getName());
					if (a.getType() == 3)
						stmt.setString(2, a.getAssign());
					stmt.addBatch();
				}
				stmt.executeBatch();
			}
		} finally {
			closeResources(null, stmt, null, null);
		}
	}

	/**
	 * Removes all of a scene's arguments of one type, whatever their names, and commits on its own
	 * connection.
	 */
	public void deleteArgumentsByType(int sceneId, int projectId, int argtype)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			final String schema = describe(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer()
					.append("delete from ").append(schema)
					.append(".tc_scene_set_io where fk_scene_id=")
					.append(sceneId).append(" and project_id=")
					.append(projectId).append(" and type=").append(argtype);
			stmt = conn.createStatement();
			stmt.execute(sql.toString());
			conn.commit();
		} finally {
			closeResources(null, stmt, conn, session);
		}
	}

	/**
	 * Returns the manual steps of a scene in seq order as ManualCase beans, with the name column
	 * going into step; null when the scene has none.
	 */
	public List queryManualCases(int sceneId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List mcs = null;
		final String schema = describe(projectId);
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn
					.prepareStatement("select seq,name,expected_result,description from "+schema+".manualscene where fk_scene_id = ? and project_id = ? order by seq");
			stmt.setInt(1, sceneId);
			stmt.setInt(2, projectId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (mcs == null)
					mcs = new ArrayList();
				ManualCase mc = new ManualCase();
				mc.setSequence(rs.getInt("seq"));
				mc.setStep(rs.getString("name"));
				mc.setExpectedResult(rs.getString("expected_result"));
				mc.setDescription(rs.getString("description"));
				mcs.add(mc);
			}
		} finally {
			closeResources(null, stmt, conn, session);
		}
		return mcs;
	}

	/**
	 * Returns the cases linked to a scene with their name, table name and pk_id, or null when
	 * there are none; it runs on the caller's connection.
	 */
	public List queryCasesOfScene(int sceneId, int projectId, Connection conn)
			throws SQLException {
		List cases = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		final String schema = describe(projectId);
		try {
			stmt = conn.prepareStatement("select name,table_name,pk_id from "+schema+".allcase where fk_scene_id = ? and project_id = ?");
			stmt.setInt(1, sceneId);
			stmt.setInt(2, projectId);
			result = stmt.executeQuery();
			while (result.next()) {
				if (cases == null)
					cases = new ArrayList();
				Allcase allcase = new Allcase();
				allcase.setName(result.getString("name"));
				allcase.setTableName(result.getString("table_name"));
				allcase.setPkId(Integer.valueOf(result.getInt("pk_id")));
				cases.add(allcase);
			}
		} finally {
			closeResources(result, stmt, null, null);
		}
		return cases;
	}

	/**
	 * For each linked case builds a map with case_id (the case name) and case_pk_id, then adds the
	 * case's type 5 set rows from allcase_set_io as name to value, the set being named after the
	 * case's table_name. Returns null when the scene has no cases, otherwise one map per case even
	 * when it has no set rows.
	 */
	public List queryCaseSetData(int sceneId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List setData = null;
		final String schema = describe(projectId);
		try {
			session = openSession();
			conn = session.connection();
			List cases = queryCasesOfScene(sceneId, projectId, conn);
			if (cases != null) {
				if (setData == null)
					setData = new ArrayList();
				stmt = conn.prepareStatement("select name,value from "+schema+".allcase_set_io where project_id=? and type=? and set_name=?");
				for (Iterator iter = cases.iterator(); iter.hasNext();) {
					Allcase ca = (Allcase) iter.next();
					Map map = new HashMap();
					map.put("case_id", ca.getName());
					map.put("case_pk_id", ca.getPkId().toString());
					stmt.clearParameters();
					stmt.setInt(1, projectId);
					stmt.setInt(2, 5);
					stmt.setString(3, ca.getTableName());
					rs = stmt.executeQuery();
					while (rs.next())
						map.put(rs.getString(1), rs.getString(2));
					setData.add(map);
				}
				
			}
		} finally {
			closeResources(null, stmt, conn, session);
		}
		return setData;
	}

	/**
	 * Returns the scene's requirement id and name, or null when no scene matches.
	 */
	private ReqScene queryReqScene(int sceneId, int projectId, Connection conn)
			throws SQLException {
		ReqScene scene = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		final String schema = describe(projectId);
		try {
			stmt = conn.prepareStatement("select fk_req_id,scene_Name from "+schema+".tc_req_scene where pk_id=? and project_id = ?");
			stmt.setInt(1, sceneId);
			stmt.setInt(2, projectId);
			result = stmt.executeQuery();
			if (result.next()) {
				scene = new ReqScene();
				scene.setReqId(result.getInt("fk_req_id"));
				scene.setName(result.getString("scene_Name"));
			}
		} finally {
			stmt.close();
		}
		return scene;
	}

	/**
	 * Returns the tier code of a requirement, or null when the requirement is missing or has no
	 * tier.
	 */
	private String queryRequirementTier(int rqid, int projectId,
			Connection conn) throws SQLException {
		String tier = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		final String schema = describe(projectId);
		try {
			stmt = conn.prepareStatement("select tier from "+schema+".requirement where rqid=? and project_id = ?");
			stmt.setInt(1, rqid);
			stmt.setInt(2, projectId);
			result = stmt.executeQuery();
			if (result.next())
				tier = result.getString("tier");
		} finally {
			stmt.close();
		}
		return tier;
	}

	/**
	 * Returns the names of a requirement and of all its ancestors, ordered by tier so the root
	 * comes first; a null tier gives null.
	 */
	private List queryRequirementNames(String tier, int projectId,
			Connection conn) throws SQLException {
		List requirementNames = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		final String schema = describe(projectId);
		try {
			if (tier != null) {
				requirementNames = new ArrayList();
				// 每三位为一级，依次取出所有上级需求的层级编码
				int count = tier.length() / 3;
				// For tier 001004007 the count is 3 and the prefixes are 001, 001004 and
				// 001004007; a tier of length 8 gives count 2, and its last two characters take no
				// part.
				String[] tiers2 = new String[count];
				for (int i = 0; i < tiers2.length; i++) {
					tiers2[i] = tier.substring(0, (i + 1) * 3);
				}
				StringBuffer sql = new StringBuffer();
				sql.append("select name from ").append(schema).append(".requirement where project_id = ? and (");
				// The prefixes are joined as tier='001' or tier='001004', closed inside the and (
				// ... ) group.
				for (int i = 0; i < tiers2.length; i++) {
					if (i == 0)
						sql.append("tier=").append("'").append(tiers2[i])
								.append("'");
					else
						sql.append(" or tier=").append("'").append(tiers2[i])
								.append("'");
				}
				sql.append(") order by tier");
				logger.debug(sql.toString());
				stmt = conn.prepareStatement(sql.toString());
				stmt.setInt(1, projectId);
				result = stmt.executeQuery();
				while (result.next())
					requirementNames.add(result.getString(1));
			}
		} finally {
			stmt.close();
		}
		return requirementNames;
	}

	/**
	 * Chains queryReqScene, queryRequirementTier and queryRequirementNames on one connection and
	 * appends the scene name last, e.g. Billing, Invoices, Monthly run, which buildAllcase turns
	 * into a folder path. Returns null when the requirement has no tier.
	 */
	private List queryRelatedRequirementNames(int projectId, int sceneId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		List requirementNames = null;
		try {
			session = openSession();
			conn = session.connection();
			ReqScene scene = queryReqScene(sceneId, projectId, conn);
			String tier = queryRequirementTier(scene.getReqId(), projectId,
					conn);
			if (tier != null) {
				requirementNames = queryRequirementNames(tier, projectId, conn);
				requirementNames.add(scene.getName());
			}

		} finally {
			closeResources(null, null, conn, session);
		}

		return requirementNames;
	}

	/**
	 * The case folder of a scene, under which its cases are created (SceneHandler.createCase,
	 * createHandCase): the folders named after the scene's requirement path and the scene itself,
	 * found or created in the project's allcase by userName; the deepest one, with its pk_id and
	 * tier, is returned.
	 */
	public Allcase buildAllcase(int projectId, String userName, int sceneId)
			throws Exception {
		List rqNames = queryRelatedRequirementNames(projectId, sceneId);
		// A null or empty path becomes an SQLException naming the scene and project, so
		// CaseFolderBuilder is never asked to build from nothing.
		if (rqNames == null || rqNames.isEmpty())
			throw new SQLException("scene " + sceneId + " has no requirement in project " + projectId);
		return CaseFolderBuilder.buildCaseGroup(rqNames, null, userName,
				Integer.valueOf(projectId), null, null);
	}

	/**
	 * Maps each case pk_id to the array of its name and table name, taken from listAllcases;
	 * saveCaseSetMapping reads this shape back, with values[0] as the name and values[1] as the
	 * table name. The map is empty when there are no cases.
	 */
	public Map mapCasesByPkId(int sceneId, int projectId) throws SQLException {
		Map map = new HashMap();
		List cases = listAllcases(sceneId, projectId);
		if (cases != null) {
			for (Iterator iter = cases.iterator(); iter.hasNext();) {
				Allcase allcase = (Allcase) iter.next();
				String[] array = { allcase.getName(), allcase.getTableName() };
				map.put(allcase.getPkId(), array);
			}
		}
		return map;
	}

	/**
	 * The type bound is always 5: caseType 0 deletes a case's type 5 rows, and any other caseType
	 * deletes every type but 5. Only cases with a null parentId are batched, each by its
	 * table_name as set_name.
	 */
	private void deleteCaseSetIo(List cases, int caseType, int projectId,
			Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		final String schema = describe(projectId);
		try {
			StringBuffer sql = new StringBuffer()
					.append("delete from ").append(schema)
					.append(".allcase_set_io where project_id=?");
			if (caseType == 0)
				sql.append(" and type =?");
			else
				sql.append(" and type <> ?");
			sql.append(" and set_name = ?");
			stmt = conn.prepareStatement(sql.toString());
			for (Iterator iter = cases.iterator(); iter.hasNext();) {
				Allcase ca = (Allcase) iter.next();
				if (ca.getParentId() == null) {
					stmt.setInt(1, projectId);
					stmt.setInt(2, 5);
					stmt.setString(3, ca.getTableName());
					stmt.addBatch();
				}
			}
			stmt.executeBatch();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Inserts eight positional values per argument, with 0 in the seventh column and the
	 * argument's set name in the eighth, flushing every 20 rows; 45 arguments flush at 20 and 40,
	 * and the last 5 go in the final executeBatch.
	 */
	private void insertCaseSetIo(List list, int projectId, Connection conn)
			throws SQLException {
		PreparedStatement stmt = null;
		final String schema = describe(projectId);
		try {
			stmt = conn.prepareStatement("insert into "+schema+".allcase_set_io values (?,?,?,?,?,?,?,?)");
			int i = 0;
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Argument argument = (Argument) iter.next();
				stmt.clearParameters();
				stmt.setInt(1, projectId);
				stmt.setInt(2, argument.getType());
				stmt.setString(3, argument.getName());
				stmt.setString(4, argument.getAssign());
				stmt.setObject(5, argument.getValue());
				stmt.setString(6, argument.getDesc());
				stmt.setInt(7, 0);
				stmt.setString(8, argument.getSetName());
				stmt.addBatch();
				System.out.println(argument.getName() + argument.getSetName());
				i++;
				if (i % 20 == 0)
					stmt.executeBatch();
			}
			stmt.executeBatch();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Writes each top-level case's name (null parentId) back to allcase by pk_id, flushing every
	 * 20 updates.
	 */
	private void updateCaseNames(List cases, int projectId, Connection conn)
			throws SQLException {
		PreparedStatement stmt = null;
		final String schema = describe(projectId);
		try {
			stmt = conn.prepareStatement("update "+schema+".allcase set name = ? where project_id = ? and pk_id = ?");
			int i = 0;
			for (Iterator iter = cases.iterator(); iter.hasNext();) {
				Allcase ca = (Allcase) iter.next();
				if (ca.getParentId() == null) {
					stmt.setString(1, ca.getName());
					stmt.setInt(2, projectId);
					stmt.setInt(3, ca.getPkId());
					stmt.addBatch();
					i++;
					if (i % 20 == 0)
						stmt.executeBatch();
				}
			}
			stmt.executeBatch();
		} finally {
			stmt.close();
		}
	}

	/**
	 * For each entry calls deleteCaseReferences with the name, setName, the pk_id key and the
	 * table name; the key must be an Integer and the value a String array of at least two items,
	 * as mapCasesByPkId builds. A null or empty map does nothing.
	 */
	public void saveCaseSetMapping(Map caseIdAndName, String setName,
			int projectId, Connection conn) throws SQLException {
		if (caseIdAndName != null && caseIdAndName.size() > 0) {
			for (Iterator iter = caseIdAndName.entrySet().iterator(); iter
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				String[] values = (String[]) entry.getValue();
				deleteCaseReferences(values[0], setName, (Integer) entry
						.getKey(), values[1], projectId, conn);
			}

		}
	}

	/**
	 * Saves a case set as one transaction in this order: remove the type 5 set rows of the
	 * top-level cases, handle the caseIdAndName references, save folders through
	 * CaseFolderBuilder, write the case names, then insert the new arguments. Any SQLException is
	 * rethrown after the rollback.
	 */
	public void saveCaseSet(List allcarses, List arguments, Map caseIdAndName,
			String setName, String mcId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			deleteCaseSetIo(allcarses, 0, projectId, conn);

			saveCaseSetMapping(caseIdAndName, setName, projectId, conn);

			CaseFolderBuilder.saveFolders(allcarses, mcId, Integer.valueOf(projectId), conn);

			updateCaseNames(allcarses, projectId, conn);

			insertCaseSetIo(arguments, projectId, conn);

			conn.commit();
		} catch (SQLException ex) {
			// nothing of a failed save stays (a pooled connection would commit it when it is
			// handed out again with auto-commit on)
			if (conn != null)
				conn.rollback();
			throw ex;
		} finally {
			closeResources(null, null, conn, session);
		}
	}

	/**
	 * Returns the argument rows of component key, from listConstraints, that no scene argument of
	 * argType uses yet, counting only assigns that start with setName and a dot.
	 */
	public List queryAvailableCases(int key, int sceneId, int argType,
			int projectId, String setName) throws SQLException {
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		List set = new ArrayList();
		final String schema = describe(projectId);
		try {
			conn = session.connection();
			List caseDetails = listConstraints(
					Integer.valueOf(key), Integer.valueOf(projectId), conn);
			// SUBSTRING_INDEX(assign,'.',-1) keeps the part after the last dot, so an assign of
			// orderSet.amount yields amount, which removes the row whose first item is amount.
			stmt = conn.prepareStatement("select  SUBSTRING_INDEX(assign,'.',-1) from "+schema+".tc_scene_set_io where type="
							+argType+
							" and fk_scene_id="+sceneId+" and project_id="+projectId+" and assign like ?");
			stmt.setString(1, setName + ".%");

			result = stmt.executeQuery();
			while (result.next()) {
				set.add(result.getString(1));
			}
			// 去掉已经被场景参数引用的组件参数
			for (int i = 0; i < caseDetails.size(); i++) {
				String[] c = (String[]) caseDetails.get(i);
				for (int j = 0; j < set.size(); j++) {
					if (c[0].equals(set.get(j))) {
						caseDetails.remove(i);
						// After a removal i steps back, so the element that slid into position i
						// is checked too; with rows a and b both in use, both are removed.
						i--;
						break;
					}
				}
			}
			return caseDetails;
		} finally {
			closeResources(result, stmt, conn, session);
		}
	}

	/**
	 * Builds a name-to-value map of the scene's arguments except types 3 and 4, then adds each
	 * component step's listConstraints rows, first item to second. Component rows are put later,
	 * so a component argument that shares a scene argument's name replaces its value.
	 */
	public Map querySceneArgumentMap(int projectId, int sceneId) throws SQLException {
		Map contextMap = new HashMap();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try {
			final String schema = describe(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement("select name, value from "+schema+".tc_scene_set_io " +
					"where project_id=" + projectId + " and fk_scene_id=" + sceneId+" and type !="+4+" and type !="+3);
			result = stmt.executeQuery();
			while (result.next()) {
				contextMap.put(result.getString(1), result.getString(2));
			}
			String[] dets=null;
			// queryComponentCases gives null when the scene has no matched components, and then
			// only the scene arguments are returned.
			List caseDetails = queryComponentCases(sceneId, projectId, conn);
			if (caseDetails != null) {
				for (int j = 0; j < caseDetails.size(); j++) {
					List argmentDetails = listConstraints(((Allcase) caseDetails.get(j)).getFkComId(),
							Integer.valueOf(projectId), conn);
					for (int i = 0; i < argmentDetails.size(); i++) {
						 dets= (String[]) argmentDetails.get(i);
						 contextMap.put(dets[0], dets[1]);
					}
				}
			}
		} finally {
			closeResources(result, stmt, conn, session);
		}
		return contextMap;
	}

	/**
	 * Left-joins the scene's steps to components; a step whose component is missing, or has a null
	 * module name, comes back as nousing and is skipped. Each kept step becomes an Allcase with
	 * case name and component id; the result is null if none is kept.
	 */
	private List queryComponentCases(int sceneId, int projectId,
			Connection conn) throws SQLException {
		List cases = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try {
			final String schema = describe(projectId);
			stmt = conn.prepareStatement("select case_name,fk_com_Id,case when modulename is null then 'nousing' else modulename end modulename from "+schema+".tc_scene_set t left join "+schema+
					".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id " +
					"where fk_scene_id = ? and t.project_id = ?");
			stmt.setInt(1, sceneId);
			stmt.setInt(2, projectId);
			result = stmt.executeQuery();
			while (result.next()) {
				if(result.getString("modulename").equals("nousing"))
					continue;
				Allcase a = new Allcase();
				a.setCaseName(result.getString(1));
				a.setFkComId(result.getInt(2));
				if (cases == null)
					cases = new ArrayList();
				cases.add(a);
			}
		} finally {
			closeResources(result, stmt, null, null);
		}
		return cases;
	}

	/**
	 * Calls deleteCaseReferences under setName for each top-level case of the list, with its own
	 * name, pk_id and table name: the list counterpart of saveCaseSetMapping.
	 */
	private void saveCaseSetEntries(List cases, String setName, int projectId,
			Connection conn) throws SQLException {
		for (Iterator iter = cases.iterator(); iter.hasNext();) {
			Allcase ca = (Allcase) iter.next();
			if (ca.getParentId() == null) {
				deleteCaseReferences(ca.getName(), setName, ca.getPkId()
						.intValue(), ca.getTableName(), Integer
						.valueOf(projectId), conn);
			}
		}
	}

	/**
	 * Rebuilds the case sets of cases made from a scene as one transaction. It clears the
	 * non-type-5 set rows of the top-level cases, handles references from the map and from the
	 * list, saves folders and names, then copies the scene's steps, arguments, dependencies and
	 * relations into each case's set, named after its table_name. args are inserted only when
	 * non-null, and any SQLException is rethrown after the rollback.
	 */
	public void saveSceneCaseSetFull(List cases, List args,
			Map caseIdAndName, String setName, Integer sceneId, String mcId,
			int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			deleteCaseSetIo(cases, 1, projectId, conn);
			saveCaseSetMapping(caseIdAndName, setName, projectId, conn);
			saveCaseSetEntries(cases, setName, projectId, conn);
			CaseFolderBuilder.saveFolders(cases, mcId, Integer.valueOf(projectId),
					conn);
			updateCaseNames(cases, projectId, conn);
			copyComponentCases(cases, sceneId, Integer.valueOf(projectId), conn);
			copyCaseSetIo(cases, sceneId, Integer.valueOf(projectId), conn);
			copyCaseDeps(cases, sceneId, projectId, conn);
			if (args != null)
				insertCaseSetIo(args, projectId, conn);
			copyRelations(cases, sceneId, Integer.valueOf(projectId), mcId, conn);

			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			logger.error(ex.getMessage());
			throw ex;
		} finally {
			closeResources(null, null, conn, session);
		}
	}

	/**
	 * Adds one batch entry per case, each copying every scene step whose component exists (inner
	 * join) into allcase_set, with table_name and set_name both set to the case's table name; 3
	 * cases and 4 steps give 12 rows. case_data and wl_case are left blank and case_state is 0.
	 */
	private void copyComponentCases(List cases, Integer sceneId,
			Integer projectId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		StringBuffer sql = new StringBuffer();
		final String schema = describe(projectId);
		try {
			sql.append("insert into "+schema+".allcase_set")
					.append(" (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,description,case_state,set_name,fk_com_id)")
					.append(" select t.project_id,case_name,modulename,case_type,case_role,'',?,wl_action,'',t.description,0,?,fk_com_id")
					.append(" FROM "+schema+".tc_scene_set t inner join "+schema+".component c")
					.append(" on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?");
			stmt = conn.prepareStatement(sql.toString());
			for (Iterator iter = cases.iterator(); iter.hasNext();) {
				Allcase c = (Allcase) iter.next();
				stmt.setString(1, c.getTableName());
				stmt.setString(2, c.getTableName());
				stmt.setInt(3, sceneId);
				stmt.setInt(4, projectId);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.info("...sql:" + sql.toString());
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, stmt, null, null);
		}
	}

	/**
	 * Copies the scene's arguments except types 4 and 5 into allcase_set_io for each case, with 0
	 * in the seventh column and the case's table name as the set name; type 5 rows were kept by
	 * deleteCaseSetIo with caseType 1.
	 */
	private void copyCaseSetIo(List cases, Integer sceneId, Integer projectId,
			Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		try {
			final String schema = describe(projectId);
			StringBuffer sql = new StringBuffer()
					.append("insert into "+schema+".allcase_set_io ")
					.append(" select project_id,type,name,assign,value,description,0,? from "+schema+".tc_scene_set_io" +
							" where project_id = ? and fk_scene_id = ? and type <>")
					.append(4).append(" and type <> ").append(5);
			stmt = conn.prepareStatement(sql.toString());
			for (Iterator iter = cases.iterator(); iter.hasNext();) {
				Allcase c = (Allcase) iter.next();
				stmt.setString(1, c.getTableName());
				stmt.setInt(2, projectId);
				stmt.setInt(3, sceneId);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, stmt, null, null);
		}
	}

	/**
	 * Copies the scene's step dependencies into allcase_set_dep once per case, with the case's
	 * table name as set_name.
	 */
	private void copyCaseDeps(List cases, Integer sceneId, Integer projectId,
			Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		try {
			final String schema = describe(projectId);
			StringBuffer sql = new StringBuffer()
					.append("insert into "+schema+".allcase_set_dep(project_id,case_name,depend,set_name)")
					.append(" select project_id,case_name,depend,? from "+schema+".tc_scene_set_dep" +
							" where project_id = ? and fk_scene_id = ?");
			stmt = conn.prepareStatement(sql.toString());
			for (Iterator iter = cases.iterator(); iter.hasNext();) {
				Allcase c = (Allcase) iter.next();
				stmt.setString(1, c.getTableName());
				stmt.setInt(2, projectId);
				stmt.setInt(3, sceneId);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, stmt, null, null);
		}
	}

	/**
	 * Duplicates the scene's relation rows (type 1, fk_id the scene id) as type 0 rows owned by
	 * each case (fk_id the case pk_id), stamped with the current time; the case name is appended
	 * to scene_name with no separator, so scene Pay and case Pay_01 give PayPay_01.
	 */
	private void copyRelations(List cases, Integer sceneId, Integer projectId,
			String mcId, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		try {
			final String schema = describe(projectId);
			StringBuffer sql = new StringBuffer()
					.append("insert into "+schema+".tc_dp_req_relation ")
					.append("(project_id,req_id,bind_desc,user_name,binding_date,req_name,scene_name,para_name,cols_name,check_mode,fk_dp_id,fk_id,type)")
					.append(" select project_id,req_id,bind_desc,user_name,?,req_name,concat(scene_name,?),para_name,cols_name,check_mode,fk_dp_id,?,0 from "+schema+".tc_dp_req_relation")
					.append(" where project_id = ? and type = 1 and fk_id = ?");
			stmt = conn.prepareStatement(sql.toString());
			for (Iterator iter = cases.iterator(); iter.hasNext();) {
				Allcase c = (Allcase) iter.next();
				stmt.setString(1, CommonUtils.currentDateTimeString());
				stmt.setString(2, c.getName());
				stmt.setInt(3, c.getPkId());
				stmt.setInt(4, projectId);
				stmt.setInt(5, sceneId);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, stmt, null, null);
		}
	}

	/**
	 * Uses the same join and nousing filter as queryComponentCases, but opens its own session and
	 * also stores the module name as the Allcase name; the result is null when nothing is kept.
	 */
	public List queryComponentCasesWithNames(int sceneId, int projectId)
			throws SQLException {
		List cases = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try {
			final String schema = describe(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement("select case_name,fk_com_Id,case when modulename is null then 'nousing' else modulename end modulename from "+schema+".tc_scene_set t left join "+schema+".component c " +
					"on t.fk_com_id = c.pk_id and t.project_id = c.project_id " +
					"where fk_scene_id = ? and t.project_id = ?");
			stmt.setInt(1, sceneId);
			stmt.setInt(2, projectId);
			result = stmt.executeQuery();
			while (result.next()) {
				if("nousing".equals(result.getString("modulename")))
					continue;
				if (cases == null)
					cases = new ArrayList();
				Allcase a = new Allcase();
				a.setCaseName(result.getString(1));
				a.setFkComId(result.getInt(2));
				a.setName(result.getString("modulename"));
				cases.add(a);
			}
		} finally {
			closeResources(result, stmt, conn, session);
		}
		return cases;
	}

	/**
	 * Maps each distinct component id in cases to its listConstraints rows, looking each id up
	 * once even when several steps share it. cases must not be null, because its size sets the
	 * map's capacity.
	 */
	public Map mapComponentDependencies(List cases, int projectId)
			throws SQLException {
		Map map = new HashMap(cases.size());
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			for (Iterator iter = cases.iterator(); iter.hasNext();) {
				Allcase c = (Allcase) iter.next();
				if (map.containsKey(c.getFkComId()))
					continue;
				List argsRow = listConstraints(c.getFkComId(),
						Integer.valueOf(projectId), conn);
				map.put(c.getFkComId(), argsRow);
			}
		} finally {
			closeResources(null, null, conn, session);
		}
		return map;
	}

	/**
	 * Builds one JSON row per case with case_id, case_pk_id and columns v0, v1 and so on. For each
	 * step in comCaseNames it loads the case's type 4 set values, then reads them in the order of
	 * that component's argument list from comArgMap. The counter runs on across components and
	 * restarts for each case, so component A with arguments x and y and B with z give v0=x, v1=y
	 * and v2=z; rows is null when cases is empty.
	 */
	public List buildCaseSetRows(List cases, List comCaseNames, Map comArgMap,
			Integer projectId) throws SQLException {
		List rows = null;
		Session session = null;
		Connection conn = null;
		StringBuffer stmerArgs = new StringBuffer();
		try {
			final String schema = describe(projectId);
			// Set rows are matched by set name and a name prefix, and are keyed by the part after
			// the last dot, so login.user is stored as user.
			stmerArgs.append("select SUBSTRING_INDEX(name,'.',-1),value from "+schema+".allcase_set_io")
					.append(	" where project_Id=").append(projectId)
					.append(" and set_Name = ? and name like ?")
					.append(" and type =").append(4);

			session = openSession();
			conn = session.connection();
			PreparedStatement stmt = conn.prepareStatement(stmerArgs
					.toString());
			Map cacheVals = new HashMap();
			List argsRow = null;
			int i;
			for (Iterator iter = cases.iterator(); iter.hasNext();) {
				Allcase theCase = (Allcase) iter.next();
				i = 0;
				JSONObject row = new JSONObject();
				row.put("case_id", theCase.getName());
				row.put("case_pk_id", theCase.getPkId());
				if (comCaseNames != null)
					for (Iterator iter2 = comCaseNames.iterator(); iter2
							.hasNext();) {
						Allcase c = (Allcase) iter2.next();
						fillCaseValues(stmt, theCase.getTableName(), c
								.getCaseName(), cacheVals);
						argsRow = (List) comArgMap.get(c.getFkComId());
						if (argsRow != null && argsRow.size() != 0)
							for (Iterator args = argsRow.iterator(); args
									.hasNext();) {
								String[] arg = (String[]) args.next();
								String val = (String) cacheVals.get(arg[0]);
								// A value missing from the set reaches CommonUtils.trim as null.
								row.put("v".concat(String.valueOf(i++)),CommonUtils.trim(val));
							}
					}
				if (rows == null) {
					rows = new ArrayList();
				}
				rows.add(row);
			}
		}catch(SQLException ex){
			logger.error(ex.getMessage());
			logger.error("sql:" + stmerArgs.toString());
			throw ex;
		} finally {
			closeResources(null, null, conn, session);
		}
		return rows;
	}

	/**
	 * Reloads vals with the suffix-to-value pairs of one component step in one set; vals is
	 * cleared first so values of the previous step never carry into the next. comCaseName must not
	 * be null, because concat is called on it.
	 */
	private void fillCaseValues(PreparedStatement stmt, String setName,
			String comCaseName, Map vals) throws SQLException {
		vals.clear();
		ResultSet rs = null;
		try {
			stmt.clearParameters();
			stmt.setString(1, setName);
			stmt.setString(2, comCaseName.concat("%"));
			rs = stmt.executeQuery();
			while (rs.next()) {
				vals.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			closeResources(rs, null, null, null);
		}
	}

	/**
	 * Updates each argument's value, matched on project, type, name and scene, in one batch with a
	 * single commit; the value is stored as its toString text.
	 */
	public void updateArgumentValues(List args, int sceneId, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			final String schema = describe(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement("update "+schema+".tc_scene_set_io set value = ? "+
					"where project_id = ? and type = ? and name = ? and fk_scene_id = ?");
			for (Iterator iter = args.iterator(); iter.hasNext();) {
				Argument a = (Argument) iter.next();
				stmt.setString(1, a.getValue().toString());
				stmt.setInt(2, projectId);
				stmt.setInt(3, a.getType());
				stmt.setString(4, a.getName());
				stmt.setInt(5, sceneId);
				stmt.addBatch();
			}
			stmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			logger.error(ex.getMessage());
			throw ex;
		} finally {
			closeResources(rs, stmt, conn, session);
		}
	}

	/**
	 * Lists a scene's steps ordered by wl_action, each with its component module name (null when
	 * the left join finds no component) and comDepends, the steps it depends on as a comma-joined
	 * string.
	 */
	public List querySceneSets(Integer sceneId, Integer projectId) throws SQLException {
		List caseSets = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		ResultSet rs = null;
		final String schema = describe(projectId);
		try {
			session = openSession();
			conn = session.connection();
			// stmt1 is prepared once and rebound for every step in queryDependencies.
			stmt1 = conn.prepareStatement("select depend from "+schema+".tc_scene_set_dep where project_id =? and fk_scene_id=? and case_name=?");
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT t.pk_id,case_name,modulename,fk_com_Id,case_role,t.description")
			.append(" FROM "+schema+".tc_scene_set t")
			.append(" left join "+schema+".component c")
			.append(" on t.fk_com_id = c.pk_id and t.project_id = c.project_id where t.fk_scene_id = ? and t.project_id = ? order by t.wl_action");
			
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1, sceneId);
			stmt.setInt(2, projectId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				JSONObject caseSet = new JSONObject();
				caseSet.put("pk_id", rs.getInt("pk_id"));
				caseSet.put("case_name", rs.getString("case_name"));
				caseSet.put("modulename", rs.getString("modulename"));
				caseSet.put("fk_com_Id", rs.getInt("fk_com_Id"));
				caseSet.put("case_role", rs.getString("case_role"));
				caseSet.put("description", rs.getString("description"));
				caseSet.put("comDepends", queryDependencies(sceneId,projectId,rs.getString("case_name"), stmt1));
				caseSets.add(caseSet);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, stmt, conn, session);
		}

		return caseSets;
	}

	/**
	 * Joins the depend values of one step with commas, e.g. login,query; returns an empty string
	 * when the step has none.
	 */
	private String queryDependencies(int sceneId,int projectId,String caseName, PreparedStatement stmt)
			throws SQLException {
		StringBuffer buffer = new StringBuffer();
		ResultSet rs = null;
		stmt.clearParameters();
		stmt.setInt(1, projectId);
		stmt.setInt(2, sceneId);
		stmt.setString(3, caseName);
		rs = stmt.executeQuery();
		while (rs.next()) {
			if (buffer.length() == 0)
				buffer.append(rs.getString(1));
			else
				buffer.append(",").append(rs.getString(1));
		}
		rs.close();
		return buffer.toString();
	}

	/**
	 * Returns the scene's name, description, RBT, complexity, auditing state and precondition
	 * under keys prefixed d_; the object is empty when no scene matches.
	 */
	public JSONObject getSceneDetail(Integer sceneId, Integer projectId) throws SQLException {
		JSONObject sceneDetail = new JSONObject();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			final String schema = describe(projectId);
			conn = session.connection();
			stmt = conn.prepareStatement("SELECT scene_Name,scene_desc,scene_rbt,scene_complexity,auditing_state,precondition FROM "+schema+".tc_req_scene t where pk_id=? and project_id=?");
			stmt.setInt(1, sceneId);
			stmt.setInt(2,projectId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				sceneDetail.put("d_sceneName", rs.getString("scene_Name"));
				sceneDetail.put("d_sceneDesc", rs.getString("scene_desc"));
				sceneDetail.put("d_sceneRbt", rs.getString("scene_rbt"));
				sceneDetail.put("d_sceneComplexity", rs.getString("scene_complexity"));
				sceneDetail.put("d_auditingState", rs.getString("auditing_state"));
				sceneDetail.put("d_preconDition", rs.getString("precondition"));
			}
		} finally {
			closeResources(rs, stmt, conn, session);
		}
		return sceneDetail;
	}
	
	/**
	 * Lists the project's scenes as id, label and rbt, optionally filtered by a sceneName
	 * substring and by the requirement ids in detail. SQL errors are logged and swallowed, leaving
	 * an empty or partial array.
	 */
	public JSONArray querySceneNamesByReq(JSONObject jsonUI, int projectId) throws SQLException {
		final String schema = describe(projectId);
		JSONArray reqScenes = new JSONArray();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			// params keeps the placeholders in SQL order: the name pattern first when present,
			// then one id per detail item, all bound as strings.
			List params = new ArrayList();
			StringBuffer sql = new StringBuffer();
			sql.append(" select pk_id,scene_name,scene_RBT from ")
			.append(schema).append(".requirement rq,")
			.append(schema).append(".tc_req_scene rs ");
			sql.append(" where rq.project_id = rs.project_id and rq.rqid = rs.fk_req_id ");
			sql.append(" and rq.project_id = ").append(projectId);
			if (jsonUI.get("sceneName") !=null && !"".equals(jsonUI.getString("sceneName"))) {
				String sceneName = jsonUI.getString("sceneName");
				sql.append(" and rs.scene_name like ?");
				params.add("%" + sceneName + "%");
			}
			
			if (jsonUI.get("detail") != null && !"".equals(jsonUI.getString("detail"))) {
				sql.append(" and rq.RQID in (");
				JSONArray array = JSONArray.fromObject(jsonUI.get("detail"));
				Iterator itor = array.iterator();
				while (itor.hasNext()) {
					JSONObject item = (JSONObject) itor.next();
					String id = item.getString("id");
					sql.append("?,");
					params.add(id);
				}
				// The trailing comma is removed before the list is closed, so ids 4 and 9 give in
				// (?,?).
				sql.deleteCharAt(sql.length() - 1);
				sql.append(")");
			}
			stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++)
				stmt.setString(i + 1, (String) params.get(i));
			rs = stmt.executeQuery();
			logger.info(" querySceneByReq " + sql.toString());
			while (rs.next()) {
				JSONObject item = new JSONObject();
				item.put("id", rs.getString("pk_id"));
				item.put("label", rs.getString("scene_name"));
				item.put("rbt", rs.getString("scene_RBT"));
				reqScenes.add(item);
			}
		} catch (SQLException ex) {
			logger.error(" querySceneByReq " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(null, null, conn, session);
		}

		return reqScenes;
	}

	/**
	 * Derives a query type from which of caseName, rbtTotal and coverage are present, stores it in
	 * jsonUI under type and dispatches on it; queryCasesByRbtType reads that type back, so the put
	 * must come before the call.
	 */
	public List queryCasesByFilter(JSONObject jsonUI,int projectId)throws SQLException {
		List caseList = null;
		Integer projectKey = Integer.valueOf(projectId);
		int type = 0;
		// Later tests override earlier ones: caseName alone gives 1, rbtTotal alone 2, coverage
		// alone 3 for "0" or 4 for "1", and coverage with rbtTotal 5 or 6. A coverage other than
		// "0" or "1" leaves type 0.
		if (jsonUI.get("caseName") != null &&jsonUI.get("coverage") == null && jsonUI.get("rbtTotal") == null) {
			String caseName = jsonUI.getString("caseName");
			type = 1;
		}
		
		if (jsonUI.get("coverage") == null && jsonUI.get("rbtTotal") != null) {
			String rbtTotal = jsonUI.getString("rbtTotal");
			type = 2;
		}
		
		if (jsonUI.get("coverage") != null && jsonUI.get("rbtTotal") == null) {
			String coverage = jsonUI.getString("coverage");
			if (coverage.equals("0"))
				type = 3;
			else if (coverage.equals("1")) {
				type = 4;
			}
		}
		
		if (jsonUI.get("coverage") != null && jsonUI.get("rbtTotal") != null ) {
			String rbtTotal = jsonUI.getString("rbtTotal");
			String coverage = jsonUI.getString("coverage");
			if (coverage.equals("0")) {
				type = 5;
			} else if (coverage.equals("1")) {
				type = 6;
			}
		}
		
		jsonUI.put("type", type);
		switch (type) {
		// Type 0 returns an empty JSON array without touching the database.
		case 0:
			caseList = new JSONArray();
			break;
		case 1: 
			caseList = queryCasesByRbtType(jsonUI,projectKey);
			break;
		case 2: 
			caseList = queryCasesByRbtType(jsonUI,projectKey);
			break;
		case 3:
			caseList = queryCasesByCaseName(jsonUI,projectId);
			break;
		case 4:
			caseList = queryCasesBySceneIds(jsonUI,projectId);
			break;
		case 5:
			caseList = queryCasesByRbtType(jsonUI,projectId);
			break;
		case 6:
			caseList = queryCasesByRbtType(jsonUI,projectKey);
			break;
		}
		return caseList;
	}
/**
 * 按用例名称、RBT比例和场景查询用例
 * @param jsonUI
 * @param projectId
 * @return
 * @throws SQLException 
 */
	public List queryCasesByRbtType(JSONObject jsonUI,int projectId) throws SQLException{
		// Picks cases from the scenes in sceneDetail according to jsonUI's type. The list stays
		// empty when sceneDetail is missing or the type is not 1, 2, 5 or 6, and SQL errors are
		// logged and swallowed.
		final String schema = describe(projectId);
		List caseList = new JSONArray();
		Statement stmt = null;
		PreparedStatement stmt1 = null;
		ResultSet rs = null;
		Session session = openSession();
		Connection conn = null;
		Map map = new HashMap();
		List likeParams = new ArrayList();
		try {
			conn = session.connection();
			String sql = null;
			if (jsonUI.get("sceneDetail") != null) {
				JSONArray array = JSONArray.fromObject(jsonUI.get("sceneDetail"));
				switch(jsonUI.getInt("type")){
					case 1:
						StringBuffer sql_sceneIds = new StringBuffer();
						sql_sceneIds.append("select  pk_id,name,table_name,fk_scene_id,case_rbt from ").append(schema).append(".allcase where project_id =").append(projectId);
						sql_sceneIds.append(" and name like ? and fk_scene_id in (");
						likeParams.add("%" + jsonUI.get("caseName") + "%");
						Iterator itor = array.iterator();
						while (itor.hasNext()) {
							JSONObject item = (JSONObject) itor.next();
							int sceneId = item.getInt("sceneId");
							sql_sceneIds.append(sceneId+",");
						}
						sql_sceneIds.deleteCharAt(sql_sceneIds.length() - 1);
						sql_sceneIds.append(")");
						sql = sql_sceneIds.toString();
						// The -1 key only makes map non-empty so the final query runs; type 1
						// returns every case of the listed scenes whose name contains caseName.
						map.put(-1, 1);
						break;
					case 2:
						StringBuffer sql_caseCount = new StringBuffer();
						StringBuffer sql_sceneId = new StringBuffer();
						sql_caseCount.append("select count(*) count from ").append(schema).append(".allcase where project_id =").append(projectId);
						sql_caseCount.append(" and fk_scene_id in (");
						Iterator itor1 = array.iterator();
						while (itor1.hasNext()) {
							JSONObject item = (JSONObject) itor1.next();
							int sceneId = item.getInt("sceneId");
							sql_sceneId.append(sceneId+",");
						}
						sql_sceneId.deleteCharAt(sql_sceneId.length() - 1);
						sql_caseCount.append(sql_sceneId).append(")");
						logger.info(" queryCaseCountByScene " + sql_caseCount.toString());
						stmt = conn.createStatement();
						rs = stmt.executeQuery(sql_caseCount.toString());
						int caseCount = 0;
						if (rs.next()) {
							// The limit is rbtTotal times the total case count, rounded down: 0.3
							// of 17 cases is 5.1, giving 5. A result of 0, e.g. 0.02 of 17, is
							// raised to 1 so at least one case is returned.
							caseCount = (new BigDecimal(jsonUI.getDouble("rbtTotal")*rs.getInt(1)).setScale(0,BigDecimal.ROUND_DOWN).intValue());
						}
						if (caseCount == 0) {
							caseCount = 1;
						}
						StringBuffer sql_sceneIds2 = new StringBuffer();
						sql_sceneIds2.append("select pk_id,name,table_name,fk_scene_id,case_rbt from ").append(schema).append(".allcase where project_id=").append(projectId);
						sql_sceneIds2.append("  and fk_scene_id in (").append(sql_sceneId).append(")");
						if (jsonUI.get("caseName") != null) {
							sql_sceneIds2.append(" and name like ?");
							likeParams.add("%" + jsonUI.getString("caseName") + "%");
						}
						// Cases of all listed scenes are ranked together by case_RBT, and only the
						// top caseCount are kept.
						sql_sceneIds2.append(" order by case_RBT desc limit ").append(caseCount);
						sql = sql_sceneIds2.toString();
						map.put(-1, caseCount);
						break;
					case 5:
						Iterator itor2 = array.iterator();
						while (itor2.hasNext()) {
							JSONObject item = (JSONObject) itor2.next();
							// Every scene gets limit 1, so type 5 keeps the single highest-RBT
							// case of each scene.
							map.put(item.getInt("sceneId"),1);
						}
						sql = this.buildCaseUnionSql(map,jsonUI.get("caseName"),projectId);
						// Each union part carries its own name placeholder, so the pattern is
						// added once per map entry.
						if (jsonUI.get("caseName") != null)
							for (int k = 0; k < map.size(); k++)
								likeParams.add("%" + jsonUI.get("caseName") + "%");
						break;
					case 6:
						StringBuffer sql_caseCount2 = new StringBuffer();
						sql_caseCount2.append("select count(*) count,fk_scene_id from ").append(schema).append(".allcase where project_id =").append(projectId);
						sql_caseCount2.append(" and fk_scene_id in (");
						Iterator itor_rbt = array.iterator();
						while (itor_rbt.hasNext()) {
							JSONObject item = (JSONObject) itor_rbt.next();
							int sceneId = item.getInt("sceneId");
							sql_caseCount2.append(sceneId+",");
						}
						sql_caseCount2.deleteCharAt(sql_caseCount2.length() - 1);
						sql_caseCount2.append(") group by fk_scene_id");
						logger.info(" queryCaseCountByScene " + sql_caseCount2.toString());
						stmt = conn.createStatement();
						rs = stmt.executeQuery(sql_caseCount2.toString());
						while(rs.next()){
							if (rs.getInt(1) > 0) {
								// Each scene gets its own limit, rbtTotal times that scene's case
								// count rounded down and raised to 1 when 0; with rbtTotal 0.5,
								// scenes of 7 cases and 1 case get 3 and 1.
								int caseCount_rbt = (new BigDecimal(jsonUI.getDouble("rbtTotal")*rs.getInt(1)).setScale(0,BigDecimal.ROUND_DOWN).intValue());
								if (caseCount_rbt == 0) {
									caseCount_rbt = 1;
								}
								map.put(rs.getInt(2), caseCount_rbt);
							}
						}
						sql = this.buildCaseUnionSql(map,jsonUI.get("caseName"),projectId);
						if (jsonUI.get("caseName") != null)
							for (int k = 0; k < map.size(); k++)
								likeParams.add("%" + jsonUI.get("caseName") + "%");
						break;
				}
			}
			
			// map is empty when sceneDetail was absent or the type had no branch, and then no
			// query runs.
			if (map.size() > 0) {
				logger.info(" queryCaseByScene " + sql);
				stmt1 = conn.prepareStatement(sql);
				for (int k = 0; k < likeParams.size(); k++)
					stmt1.setString(k + 1, (String) likeParams.get(k));
				rs = stmt1.executeQuery();
				while (rs.next()) {
					Map caseMap = new HashMap();
					caseMap.put("caseId", rs.getInt("pk_id"));
					caseMap.put("tblName", rs.getString("table_name"));
					caseMap.put("caseName", rs.getString("name"));
					caseMap.put("caseRBT", rs.getString("case_RBT"));
					caseList.add(caseMap);
				}
			}
		} catch (SQLException ex) {
			logger.error(" queryCaseByScene " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (stmt1 != null)
					stmt1.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(null, null, conn, session);
		}
		return caseList;
	}
	
	/*
	 * 按场景分别取RBT最高的若干用例，用union拼接；用例名称条件以参数占位
	 */
	private String buildCaseUnionSql(Map sceneIdAndCount,Object caseName,int projectId) {
		final String schema = describe(projectId);
		StringBuffer sql = new StringBuffer();
		Iterator it = sceneIdAndCount.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry=(Map.Entry) it.next();
			if(sql.length()>0)
				sql.append(" union ");
			sql.append("select * from (").append("select pk_id,name,table_name,fk_scene_id,case_rbt from ").append(schema).append(".allcase where project_id=").append(projectId);
			if(caseName!=null)
				sql.append(" and name like ?");
			sql.append(" and fk_scene_id =").append(entry.getKey());
			// Each part is wrapped as select * from (...) tab, so its own order by and limit apply
			// to that scene alone before the union.
			sql.append(" order by case_RBT desc limit ").append(entry.getValue()).append(") tab");
		}
		return sql.toString();
	}
	
	/**
	 * Joins allcase with tc_scene_case on project and case id, filtered by an optional name
	 * substring and by the sceneDetail scene ids; each match becomes a map of caseId, tblName,
	 * caseName and caseRBT. SQL errors are logged and swallowed.
	 */
	public List queryCasesByCaseName(JSONObject jsonUI, int projectId) throws SQLException  {
		final String schema = describe(projectId);
		List caseList = new JSONArray();
		StringBuffer sql = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Session session = openSession();
		Connection conn = null;
		
		try {
			conn = session.connection();
			String caseName = null;
			sql.append(" select pk_id,name,table_name,case_RBT from ").append(schema).append(".allcase cs,tc_scene_case sc ");
			sql.append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
			sql.append(" and cs.project_id = ").append(projectId);
			if (jsonUI.get("caseName") != null) {
				caseName = jsonUI.getString("caseName");
				sql.append(" and cs.name like ?");
			}
			
			if (jsonUI.get("sceneDetail") != null) {
				sql.append(" and sc.scene_id in (");
				JSONArray array = JSONArray.fromObject(jsonUI.get("sceneDetail"));
				Iterator itor = array.iterator();
				while (itor.hasNext()) {
					JSONObject item = (JSONObject) itor.next();
					String sceneId = item.getString("sceneId");
					// Each scene id passes through Integer.valueOf, so a non-numeric id throws
					// NumberFormatException before any SQL runs.
					sql.append(Integer.valueOf(sceneId) + ",");
				}
				sql.deleteCharAt(sql.length() - 1);
				sql.append(")");
			}
			stmt = conn.prepareStatement(sql.toString());
			if (caseName != null)
				stmt.setString(1, "%" + caseName + "%");
			rs = stmt.executeQuery();
			logger.info(" queryCaseByScene " + sql.toString());
			while (rs.next()) {
				Map map = new HashMap();
				map.put("caseId", rs.getInt("pk_id"));
				map.put("tblName", rs.getString("table_name"));
				map.put("caseName", rs.getString("name"));
				map.put("caseRBT", rs.getString("case_RBT"));
				caseList.add(map);
			}
		} catch (SQLException ex) {
			logger.error(" queryCaseByScene " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(null, null, conn, session);
		}

		return caseList;
	}
	

		/**
		 * Runs the same query and builds the same maps as queryCasesByCaseName, with both filters
		 * optional.
		 */
		public List queryCasesBySceneIds(JSONObject jsonUI, int projectId) throws SQLException {
			final String schema = describe(projectId);
			List caseList = new JSONArray();
			StringBuffer sql = new StringBuffer();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			Session session = openSession();
			Connection conn = null;
			
			try {
				conn = session.connection();
				String caseName = null;
				sql.append(" select pk_id,name,table_name,case_RBT from ").append(schema).append(".allcase cs,tc_scene_case sc ");
				sql.append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
				sql.append(" and cs.project_id = ").append(projectId);
				if (jsonUI.get("caseName") != null) {
					caseName = jsonUI.getString("caseName");
					sql.append(" and cs.name like ?");
				}
				
				if (jsonUI.get("sceneDetail") != null) {
					sql.append(" and sc.scene_id in (");
					JSONArray array = JSONArray.fromObject(jsonUI.get("sceneDetail"));
					Iterator itor = array.iterator();
					while (itor.hasNext()) {
						JSONObject item = (JSONObject) itor.next();
						String sceneId = item.getString("sceneId");
						sql.append(Integer.valueOf(sceneId) + ",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(")");
				}
				stmt = conn.prepareStatement(sql.toString());
				if (caseName != null)
					stmt.setString(1, "%" + caseName + "%");
				rs = stmt.executeQuery();
				logger.info(" queryCaseByScene " + sql.toString());
				while (rs.next()) {
					Map map = new HashMap();
					map.put("caseId", rs.getInt("pk_id"));
					map.put("tblName", rs.getString("table_name"));
					map.put("caseName", rs.getString("name"));
					map.put("caseRBT", rs.getString("case_RBT"));
					caseList.add(map);
				}
			} catch (SQLException ex) {
				logger.error(" queryCaseByScene " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				try {
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				closeResources(null, null, conn, session);
			}

			return caseList;
		}
		/**
		 * Detaches the listed cases from their scene by setting fk_scene_id to null and case_RBT
		 * to 0.0, committing at once; projectId is parsed from jsonUI's string value.
		 */
		public void clearSceneCases(JSONObject jsonUI) throws SQLException  {
			Session session = openSession();
			Connection conn = session.connection();
			conn.setAutoCommit(false);
			PreparedStatement stmt = null;
			int projectId = Integer.parseInt(jsonUI.getString("projectId"));
			// 用例编号列表只保留数字、负号和逗号
			String caseIds = String.valueOf(jsonUI.get("caseIds")).replaceAll("[^0-9,-]", "");
			// A caseIds array printed as [12, 15] is reduced to 12,15 and placed in the in list.
			stmt = conn.prepareStatement("update "+describe(projectId)+
					".allcase set fk_scene_id = null,case_RBT=0.0"+
					" where project_id = "+projectId+" and pk_id in("+caseIds+")");
			stmt.executeUpdate();
			conn.commit();
			stmt.close();
			closeResources(null, null, conn, session);
		}
}
