/*
 * Reads and writes case-set rows through JDBC. The tables are the prefixed _set, _set_dep and
 * _set_io tables plus tc_depends_refresh and allcase, each qualified by describe(projectId) and a
 * dot. Public methods that open their own Hibernate session take its JDBC connection, turn
 * auto-commit off before multi-step writes, commit at the end and release everything through
 * closeResources in a finally block. Methods that receive a Connection or Statement leave commit
 * and closing of that connection to the caller, so they can be chained inside one transaction, as
 * resetSet does through resetSetWith. Argument saves follow a delete-then-insert order, so the
 * rows of a set and type are replaced rather than merged.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.TestCaseDao2;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.api.CaseService2.DependConstants;
import com.lormeria.cbod.flex.factory.McBizServices;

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
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Set table names are built from the inherited tablePrefix on every call, for example "allset"
 * gives allset_set, allset_set_dep and allset_set_io. describe, openSession and closeResources
 * also come from DependsCleaner.
 */
public class CaseSetDao extends DependsCleaner {

	Logger log = Logger.getLogger(CaseSetDao.class);

	/**
	 * Used only by insertDependRefreshWithId, which takes its pk_id from countRows on
	 * tc_depends_refresh.
	 */
	protected final TableNames idGenerator = DaoFactoryImpl.getInstance()
			.getTableNames();

	protected final TestCaseDao2 tcService = DaoFactoryImpl.getInstance()
			.getTestCaseDao2();

	/**
	 * Gives saveArguments, saveArgumentsWithMap and updateArguments access to relation-name
	 * updates and deletes, run on the same connection as the io-row changes.
	 */
	protected TestDataQueryDao allcaseDao = McBizServices.getInstance()
			.getMailHandler();


	
	
	/**
	 * Builds a map from depend_obj concatenated directly with depend_name to update_mode, for rows
	 * matching the target, project and object type. The caller's connection stays open.
	 */
	public Map loadDependRefresh(String target_obj, int obj_type,
			Connection dbConn, int projectID) throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		Map refreshOperation = new HashMap();
		// Only rows with update_mode above 0 are read. insertDependRefresh always writes
		// update_mode 0, so its rows show up here only after updateDependMode has raised them.
		String sql = "select distinct depend_obj,update_mode,depend_name from "+this.describe(projectID)+".tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ? and update_mode>0";			
		ps = dbConn.prepareStatement(sql);
		ps.setString(1, target_obj);
		ps.setInt(2, projectID);
		ps.setInt(3, obj_type);
		rs = ps.executeQuery();
		while(rs.next()){			
			// No separator is used, so depend_obj "caseA" with depend_name "x" gives key "caseAx".
			// Any two rows producing the same key collapse into one entry, and the later row's
			// mode wins.
			refreshOperation.put(rs.getString(1).concat(rs.getString(3)), rs.getInt(2));
		}
		if (rs != null)
			rs.close();
		if (ps != null) {
			ps.close();
		}	
		
		return refreshOperation;		
	}
	
	/**
	 * Returns the first column of the chosen query as one comma-separated string. The result is ""
	 * when no rows match. Only the connection behind st is used, and st itself is left open.
	 */
	public String queryCaseNames(String caseName, String setName,
			DependConstants queryMode, Statement st, int projectID)
			throws SQLException {
		StringBuffer sb = new StringBuffer();
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sql = null;
		List params = new ArrayList();
		String prefix = tablePrefix;
		String depedTable = prefix.concat("_set_dep");
		String caseSetTable = prefix.concat("_set");
		try {
			// DEPEND lists what caseName depends on inside setName. NOT_DEPEND lists the
			// candidates it could still depend on.
			switch (queryMode) {
			case DEPEND: {
				sql = "select depend from "+this.describe(projectID)+"."
						+ depedTable + " where project_id=" + projectID
						+ " and case_name = ? and set_Name = ?";
				params.add(caseName);
				params.add(setName);
			}
				break;
			case NOT_DEPEND:
				// A blank or null caseName lists every case name of the project in the set table,
				// with no set filter and no bound parameters.
				if (caseName == null || caseName.trim().equals("")) {
					sql = "select case_name from "+this.describe(projectID)+"."
							+ caseSetTable + " where project_id=" + projectID;
				} else {
					// NOT EXISTS drops names already recorded as a depend of caseName, and
					// a.case_name != ? drops the case itself. The four placeholders are bound in
					// the order caseName, setName, caseName, setName.
					sql = "select case_name from "+this.describe(projectID)+"."
							+ caseSetTable + " a where not exists " + "(select 1 from "+this.describe(projectID)+"."
							+ depedTable + " b where  project_id=" + projectID + " and a.case_name = b.depend "
							+ "and b.case_name = ? and set_Name=?) " + "and a.case_name != ? and a.set_Name=?";
					params.add(caseName);
					params.add(setName);
					params.add(caseName);
					params.add(setName);
				}
			}
			log.info(sql);
			// names are bound as parameters instead of being spliced into the SQL
			ps = st.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, (String) params.get(i));
			}
			rs = ps.executeQuery();
			// Rows "c1" then "c2" produce "c1,c2". The comma is added only before entries after
			// the first.
			while (rs.next()) {
				if (sb.length() == 0) {
					sb.append(rs.getString(1));
				} else {
					sb.append(",").append(rs.getString(1));
				}
			}

		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
		return sb.toString();
	}

	/**
	 * For each case name, one batched delete removes io rows of the set whose name starts with
	 * "caseName.". For example, "login" becomes the pattern "login.%". An empty list runs an empty
	 * batch.
	 */
	protected void deleteIoBatch( int type,String setName,
			List caseNames, Connection dbConn,int prjId) throws SQLException {
		PreparedStatement pstmt = null;
		String sql = null;
		String prefix = tablePrefix;
		String caseSetIoTable = prefix
				.concat("_set_io");
		try {
            // type -1 matches on either name or assign and ignores type. Any other value restricts
            // the delete to rows of that type.
            if(type==-1){
                sql = "delete from "+this.describe(prjId)+"." + caseSetIoTable.concat(" where project_Id = ? and set_Name = ? and " +
                        "(name like ? or assign like ?)");
            }else{
                sql = "delete from "+this.describe(prjId)+"." + caseSetIoTable.concat(" where project_Id = ? and set_Name = ? and type" +
                        " =? and name like ?");
            }
			log.info(sql);
			pstmt = dbConn.prepareStatement(sql);
			for (Iterator it = caseNames.iterator(); it.hasNext();) {
                String caseName = (String) it.next();
				pstmt.setInt(1, prjId);
				pstmt.setString(2, setName);
                // Placeholder 3 holds the pattern in the -1 form and the type in the other form.
                // Placeholder 4 is the name pattern in both.
                if(type==-1){
                    pstmt.setString(3, caseName.concat(".%"));
                }else{
                    pstmt.setInt(3, type);
                }
				pstmt.setString(4, caseName.concat(".%"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Deletes the single io row of one type whose name equals paraName exactly, with no prefix
	 * matching.
	 */
	private void deleteIo(int type, String setName, String paraName,
			Connection dbConn, int prjId) throws SQLException {
		PreparedStatement pstmt = null;
		String sql = null;
		String prefix = tablePrefix;
		String caseSetIoTable = prefix
				.concat("_set_io");
		try {
			sql = "delete from "+this.describe(prjId)+"." + caseSetIoTable.concat(" where project_Id = ? and set_Name " +
                    "= ? and type =? and name = ?");
			log.info(sql);
			pstmt = dbConn.prepareStatement(sql);
			pstmt.setInt(1, prjId);
			pstmt.setString(2, setName);
			pstmt.setInt(3, type);
			pstmt.setString(4, paraName);
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}
	
	/**
	 * Deletes, in one batch, the type 2 rows named after each Argument. The type is fixed at 2
	 * whatever each Argument reports, which matches its use by saveArguments when argType is 2.
	 */
	private void deleteArgumentIo(String setName,List paras,
			Connection dbConn, int prjId) throws SQLException {
		PreparedStatement pstmt = null;
		String sql = null;
		String prefix = tablePrefix;
		String caseSetIoTable = prefix
				.concat("_set_io");
		try {
			sql = "delete from "+this.describe(prjId)+"." + caseSetIoTable.concat(" where project_Id = ? and set_Name" +
                    " = ? and type =? and name = ?");
			log.info(sql);
			pstmt = dbConn.prepareStatement(sql);
			for (int i = 0; i < paras.size(); i++) {
				Argument arg = (Argument)paras.get(i);
				pstmt.setInt(1, prjId);
				pstmt.setString(2, setName);
				pstmt.setInt(3, 2);
				pstmt.setString(4, arg.getName());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Removes each case's dependency rows in both directions: rows where it depends on another
	 * case and rows where another case depends on it.
	 */
	public void deleteDependBatch(String setName, List cases,
			Connection dbConn, int prjId) throws SQLException {
		PreparedStatement pstmt = null;
		String sql = null;
		String prefix = tablePrefix;
		String depedTable = prefix.concat("_set_dep");
		try {
			sql = "delete from "+this.describe(prjId)+"." + depedTable.concat(" where project_Id = ? and set_Name = ? " +
                    " and (case_name =? or depend=?)");
			log.info(sql);
			pstmt = dbConn.prepareStatement(sql);
			for (Iterator it = cases.iterator(); it.hasNext();) {
                String caseName = (String) it.next();
				pstmt.setInt(1, prjId);
				pstmt.setString(2, setName);
				pstmt.setString(3, caseName);
				pstmt.setString(4, caseName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Removes each listed case's membership row from the set table, matching by exact case name.
	 */
	public void deleteCaseBatch(String setName, List cases,
			Connection dbConn, int prjId) throws SQLException {
		PreparedStatement pstmt = null;
		String sql = null;
		String prefix = tablePrefix;
		String caseSetTable = prefix
				.concat("_set");
		try {
			sql = "delete from "+this.describe(prjId)+"." + caseSetTable.concat(" where project_Id = ? and set_Name " +
                    "= ?  and case_name =?");
			log.info(sql);
			pstmt = dbConn.prepareStatement(sql);
			for (Iterator it = cases.iterator(); it.hasNext();) {
				String caseName = (String) it.next();
				pstmt.setInt(1, prjId);
				pstmt.setString(2, setName);
				pstmt.setString(3, caseName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
            pstmt.close();
		}
	}

	/**
	 * Runs the whole reset on one session connection with auto-commit off. The commit is reached
	 * only when resetSetWith completes, so an exception skips it before the finally block releases
	 * the session.
	 */
	public void resetSet(String oldSetName, Integer projectId, List cases)
			throws SQLException
	{
		Session session = null;
		Connection dbConn = null;
		Statement st = null;
		try {
			session = openSession();
			dbConn = session.connection();
			dbConn.setAutoCommit(false);
			resetSetWith(oldSetName, projectId, cases, dbConn);
			dbConn.commit();
		} finally {
			this.closeResources(null, st, dbConn, session);
		}
	}

	/**
	 * The caller's connection is not committed or closed here. Only the Statement created for the
	 * refresh update is closed.
	 */
	protected void resetSetWith(String oldSetName, Integer projectId,
			List cases, Connection dbConn) throws SQLException {
		Statement st = null;
		try {
			st = dbConn.createStatement();
            // Dependency rows go first, then every io row named or assigned under each case (type
            // -1), then the case rows themselves.
            this.deleteDependBatch(oldSetName, cases, dbConn,projectId);
			this.deleteIoBatch(-1,oldSetName, cases, dbConn,projectId);
			this.deleteCaseBatch(oldSetName, cases, dbConn,projectId);
			// With the "allset" prefix, each removed case gets an obj_type 9 refresh row with
			// oldSetName as target and the case as depend_obj. Any other prefix gets the
			// updateDependsRefresh call followed by an obj_type 4 row.
			if(tablePrefix.equals("allset")){
				
				for(Iterator it = cases.iterator();it.hasNext();){
					String colName=(String)it.next();
					this.insertDependRefresh(oldSetName, colName, "", 9,dbConn, projectId);	
				}
				
			}else{
				for(Iterator it = cases.iterator();it.hasNext();){
					String colName=(String)it.next();
					this.updateDependsRefresh("",oldSetName,"",3,9,st,projectId);
					this.insertDependRefresh(oldSetName, colName, "", 4,dbConn, projectId);
				}
			}
		} finally {
			this.closeResources(null, st, null, null);
		}
	}

	/**
	 * Inserts one dependency row per name in depends. The project, dependent case and set name are
	 * read from tgt's projectId, case_name and tableName keys.
	 */
	protected void insertDepends(Connection dbConn, JSONObject tgt,
			List depends) throws SQLException {
		PreparedStatement pstmt = null;
		String sql = null;
		String prefix = tablePrefix;
		String depedTable = prefix.concat("_set_dep");
		try {
			// The int is boxed and later parsed back from its string form, which yields the same
			// number for describe.
			Object prjId = tgt.getInt("projectId");
			// The columns are positional: project, case, depend name, a constant 0, and the set
			// name taken from tableName.
			sql = "insert into "+this.describe(Integer.parseInt(prjId.toString()))+"." + depedTable
					+ " values(?,?,?,0,?)";
			log.info(sql);
			pstmt = dbConn.prepareStatement(sql);
			for (Iterator it = depends.iterator(); it.hasNext();) {
				String name = (String) it.next();
				pstmt.setInt(1, tgt.getInt("projectId"));
				pstmt.setString(2, tgt.getString("case_name"));
				pstmt.setString(3, name);
				pstmt.setString(4, tgt.getString("tableName"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * Same insert as insertDepends, but the case, set and project come from explicit parameters
	 * instead of a JSON object.
	 */
	protected void insertDependsBatch(String caseName, String tableName,
			int prjId, Connection dbConn, List depends)
			throws SQLException {
		PreparedStatement pstmt = null;
		String sql = null;
		String prefix = tablePrefix;
		String depedTable = prefix.concat("_set_dep");
		try {
			sql = "insert into "+this.describe(prjId)+"." + depedTable
					+ " values(?,?,?,0,?)";
			log.info(sql);
			pstmt = dbConn.prepareStatement(sql);
			for (Iterator it = depends.iterator(); it.hasNext();) {
				String field = (String)it.next();
				pstmt.setInt(1, prjId);
				pstmt.setString(2, caseName);
				pstmt.setString(3, field);
				pstmt.setString(4, tableName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * Batches one io row per Argument. Column 2 takes each Argument's own type, while the method's
	 * type parameter goes into column 7. A null list returns at once, and an empty list runs an
	 * empty batch.
	 */
	protected void insertArguments(int type,String tableName, int prjId,
			List args, Connection conn) throws SQLException {
		if(args==null) return;
		PreparedStatement stmt = null;
		String prefix = tablePrefix;
		String globalTable = prefix.concat("_set_io");
		String sql = "insert into "+this.describe(prjId)+"." + globalTable
				+ " values (?,?,?,?,?,?,?,?)";
		log.info(sql);
		try {
			stmt = conn.prepareStatement(sql);
			for (Iterator it = args.iterator(); it.hasNext();) {
				// index restarts at 1 for each Argument, so every batch entry fills all eight
				// placeholders from the start.
				int index = 1;
				Argument arg = (Argument) it.next();
				stmt.setInt(index++, prjId);
				stmt.setInt(index++, arg.getType());
				stmt.setString(index++, arg.getName());
				stmt.setString(index++, arg.getAssign());
				stmt.setObject(index++, arg.getValue());
				stmt.setString(index++, arg.getDesc());
				stmt.setInt(index++, type);
				stmt.setString(index++, tableName);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}
	
	/**
	 * Same rows as insertArguments. An empty list also returns early, so no statement is prepared
	 * or executed.
	 */
	protected void insertArgumentsIfAny(int type,String tableName, int prjId, Connection conn,List args) throws SQLException {
		if(args==null || args.size()==0)
			return;
		PreparedStatement stmt = null;
		String prefix = tablePrefix;
		String globalTable = prefix.concat("_set_io");
		String sql = "insert into "+this.describe(prjId)+"." + globalTable
				+ " values (?,?,?,?,?,?,?,?)";
		log.info(sql);
		try {
			stmt = conn.prepareStatement(sql);
			for (Iterator it = args.iterator(); it.hasNext();) {
				int index = 1;
				Argument arg = (Argument) it.next();
				stmt.setInt(index++, prjId);
				stmt.setInt(index++, arg.getType());
				stmt.setString(index++, arg.getName());
				stmt.setString(index++, arg.getAssign());
				stmt.setObject(index++, arg.getValue());
				stmt.setString(index++, arg.getDesc());
				stmt.setInt(index++, type);
				stmt.setString(index++, tableName);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Returns true when set returnTableName already holds a case named returnCaseName other than
	 * caseName. When returnCaseName equals caseName the two conditions contradict, so the result
	 * is false.
	 */
	public boolean caseExistsInSet(String returnTableName, String returnCaseName, String caseName,
            int proid) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			con = session.connection();
			String prefix = tablePrefix;
			String table = prefix.concat("_set");
			String sql = "select case_Name from "+this.describe(proid)+"." + table
					+ " where case_Name=? and case_Name<>? " + "and project_Id = ? and set_Name=?";
			ps = con.prepareStatement(sql);
			ps.setString(1, returnCaseName);
			ps.setString(2, caseName);
			ps.setInt(3, proid);
			ps.setString(4, returnTableName);
			log.info(sql);
			rs = ps.executeQuery();
			if (rs.next()) {
				return true;
			}
		} finally {
			this.closeResources(rs, ps, con, session);
		}
		return false;
	}

	/**
	 * Replaces the io rows of one type for a set and updates a relation name, all in one
	 * transaction committed at the end.
	 */
	public JSONObject saveArguments(List args, int argType, int projectId,
			String tableName, int argNameId, String argName) throws SQLException {
		JSONObject result = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			this.allcaseDao.describe(projectId);
			// argType 5 clears every type 5 row of the set. argType 2 clears the rows named after
			// each new argument. Any other type clears only the single row named argName.
			if (argType == 5) {
				this.deleteIoByType(tableName, argType, projectId, conn);
			} else if (argType == 2) {
				this.deleteArgumentIo(tableName, args, conn, projectId);
			} else {
				this.deleteIo(argType, tableName, argName, conn, projectId);
			}
			this.insertArgumentsIfAny(argType, tableName, projectId, conn,args);
			// For type 0 with a positive argNameId and non-empty argName, the first argument's
			// name is passed to updateRelationName. args must therefore hold at least one element
			// here.
			if (argType == 0 && argNameId > 0 && !"".equals(argName)) {
				Argument arg = (Argument) args.get(0);
				this.allcaseDao.updateRelationName(arg.getName(), argName,
						argNameId, 0, 0, projectId, conn);
			}
			conn.commit();
		} finally {
			this.closeResources(null, null, conn, session);
		}
		return result;
	}
	
	
	
	/**
	 * Replaces every io row of argType for the set with args, then passes args_map to
	 * syncRelationNames on the same connection before one commit.
	 */
	public JSONObject saveArgumentsWithMap(List args, 
			int argType, int projectId,
			String tableName, int argNameId, Map args_map) throws SQLException {
		JSONObject result = null;
		Session session = null;
		Connection conn = null;
		
		try {
			this.allcaseDao.describe(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The delete runs even when args is empty, so an empty list leaves the set with no
			// rows of that type.
			this.deleteIoByType(tableName, argType, projectId, conn);		
	
			this.insertArgumentsIfAny(argType, tableName, projectId, conn,args);
			
			allcaseDao.syncRelationNames(args_map, projectId, 
					argNameId, 0, 1, conn);
			
			conn.commit();
		} finally {
			this.closeResources(null, null, conn, session);
		}
		return result;
	}
	
	/**
	 * Does nothing for null or empty args. Otherwise it deletes the matching io rows and, for type
	 * 0 with a positive id, each argument's relation, then commits.
	 */
	public void updateArguments(List args, String table, int type,
			int id,int projectId) throws SQLException {
		if(args==null || args.size()==0)
			return;
		Session session = null;
		Connection conn = null;
		Statement st = null;
		try {
			this.allcaseDao.describe(projectId);
			session = openSession();
			conn = session.connection();
			this.replaceArguments(args, table, type, projectId, conn);
			if (type == 0 && id > 0) {
				for (int i = 0; i < args.size(); i++) {
					Argument arg = (Argument)args.get(i);
					this.allcaseDao.deleteRelation(arg.getName(), id, 0, 0,
							projectId, conn);
				}
			}
			conn.commit();
		} finally {
			this.closeResources(null, st, conn, session);
		}
	}

	/**
	 * Deletes, in one batch, the rows of the set and type whose name equals each argument's name.
	 * The connection is left open.
	 */
	public void replaceArguments(List args, String table, int type,
			int projectId, Connection conn) throws SQLException {
		if(args==null || args.size()==0)
			return;
		PreparedStatement ps = null;
		try {
			String prefix = tablePrefix;
			String globalTable = prefix.concat("_set_io");
			StringBuffer sbf1 = new StringBuffer().append(
					"delete from "+this.describe(projectId)+".").append(globalTable).append(
					" where set_name=?").append(
					" and project_id=").append(projectId).append(
					" and type=").append(type).append(" and name =?");
			// Only type 3 adds a third placeholder, which is filled from the argument's assign
			// value.
			if (type == 3) {
				sbf1.append(" and assign=?");
			}
			log.info("sql:" + sbf1.toString());
			ps = conn.prepareStatement(sbf1.toString());
			for (int i = 0; i < args.size(); i++) {
				Argument arg = (Argument) args.get(i);
				ps.setString(1, table);
				ps.setString(2, arg.getName());
				if (arg.getType() == 3) {
					ps.setString(3, arg.getAssign());
				}
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			this.closeResources(null, ps, null, null);
		}
	}

	/**
	 * Deletes every io row of the given type for the set and project. Commit and closing are left
	 * to the caller.
	 */
	public void deleteIoByType(String table, int type, int projectId,
			Connection conn) throws SQLException {
		PreparedStatement ps = null;
		try {
			String prefix = tablePrefix;
			String globalTable = prefix.concat("_set_io");
			StringBuffer sbf1 = new StringBuffer().append(
					"delete from "+this.describe(projectId)+".").append(globalTable).append(
					" where set_name=?").append(
					" and project_id=").append(projectId).append(
					" and type=").append(type);
			log.info("sql:" + sbf1.toString());
			ps = conn.prepareStatement(sbf1.toString());
			ps.setString(1, table);
			ps.execute();
		} finally {
			this.closeResources(null, ps, null, null);
		}
	}

	/**
	 * Returns true if the set already has an io row named paramName. Only types 2 and 5 narrow the
	 * check to their own type; other types check across all types.
	 */
	public boolean paramNameExists(JSONObject json) throws SQLException {
		Session session = null;
		Connection cnCenter = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String prefix = tablePrefix;
			String globalTable = prefix
					.concat("_set_io");
			session = openSession();
			cnCenter = session.connection();
			int type = json.getInt("type");
			String paraName = json.getString("paramName");
			String oldName = json.getString("oldName");
			String tableName = json.getString("tableName");
			Object projectId = json.getInt("projectId");
			StringBuffer sbf1 = new StringBuffer().append(
					"select count(*) from "+this.describe(Integer.parseInt(projectId.toString()))+".").append(globalTable).append(
					" where set_name=?");
			if (type == 2 || type == 5) {
				sbf1.append(" and type =").append(type);
			}
			sbf1.append(" and project_id=").append(projectId).append(" and name =?");
			// A non-empty oldName excludes rows bearing that name, so keeping a name during a
			// rename finds nothing. For example, paramName "p" with oldName "p" gives count 0 and
			// false.
			if (!"".equals(oldName)) {
				sbf1.append(" and name<>?");
			}
			
			
			ps = cnCenter.prepareStatement(sbf1.toString());
			ps.setString(1, tableName);
			ps.setString(2, paraName);
			if (!"".equals(oldName)) {
				ps.setString(3, oldName);
			}
			rs = ps.executeQuery();
			if (rs.next() && rs.getInt(1) > 0) {
				return true;
			}
		} finally {
			this.closeResources(rs, ps, cnCenter, session);
		}
		return false;
	}
	
	/**
	 * Returns null, not an empty list, when no row matches, because the list is created on the
	 * first row. Type 0 reads distinct rows ordered by name, while other types are unordered.
	 */
	public List queryArguments(String tableName, int argType, int projectId)
			throws SQLException {
		List args = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String prefix = tablePrefix;
			String globalTable = prefix.concat("_set_io");
			session = openSession();
			conn = session.connection();
			StringBuffer sbf = new StringBuffer();
			if (argType == 0) {
				sbf
						.append(
								"select distinct name,assign,value,description from "+this.describe(projectId)+".")
						.append(globalTable).append(" where project_id=")
						.append(projectId).append(
								new StringBuilder(" and type=").append(argType)
										.toString()).append(" and set_name = ? order by name");
			} else {
				sbf.append(
						"select name,assign,value,description from "+this.describe(projectId)+".").append(
						globalTable).append(
						" where project_id=").append(projectId)
						.append(" and set_name = ?")
						.append(
								new StringBuilder(" and type=")
										.append(argType).toString());
			}
			log.info(sbf);
			ps = conn.prepareStatement(sbf.toString());
			ps.setString(1, tableName);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Each Argument gets argType and the name, then assign, value and description from
				// columns 2 to 4.
				if (args == null) {
					args = new ArrayList();
				}
				Argument arg = new Argument(argType, rs.getString(1));
				arg.setAssign(rs.getString(2));
				arg.setValue(rs.getString(3));
				arg.setDescription(rs.getString(4));
				
				args.add(arg);
			}
			// For types 0 and 5, the allcase row whose table_name is the set name supplies the pk
			// for fillDataPortReferences. The role is 0 for type 0 and 1 for type 5, and the step
			// is skipped when no allcase row exists.
			if ((argType == 0 || argType == 5) && args !=null) {
				Allcase caseSet = this.queryAllcase(tableName, projectId ,conn);
				int argRole = 0;
				if(argType==5) argRole =1;
				if (caseSet != null)
					this.fillDataPortReferences(args, 0, caseSet.getPkId(), projectId, argRole, conn);
			}
			return args;
		} finally {
			this.closeResources(rs, ps, conn, session);
		}
	}
	
	/**
	 * Looks up the allcase row whose table_name equals caseCode and returns null if there is none.
	 * The passed connection is left open for the caller.
	 */
	public Allcase queryAllcase(String caseCode,Integer projectId,Connection dbConn) throws SQLException{
		PreparedStatement stamt = null;
		ResultSet rs = null;
		Session session = null;
		Allcase obj = null;
		
		try {
			String ss = 
				"SELECT pk_Id FROM "+this.describe(projectId)+".allcase where project_id=? and table_name = ?";
			stamt = dbConn.prepareStatement(ss);
			stamt.setInt(1, projectId);
			stamt.setString(2, caseCode);
			rs = stamt.executeQuery();
			// Only the first matching row is used, and Allcase carries just pkId and projectId.
			if(rs.next()){
				if (obj==null)obj = new Allcase();
				obj.setPkId(rs.getInt(1));
				obj.setProjectId(projectId);
			}
		} finally {
			closeResources(rs, stamt,null,session);
		}
		return obj;
	}

	/**
	 * Returns the parameter names assigned under "com_name." in type 4 rows that do not appear in
	 * rows of the requested type. The result is null when the first query finds nothing.
	 */
	public List queryUnusedNames(JSONObject json)
			throws NumberFormatException, SQLException {
		List result = null;
		Session session = this.openSession();
		Connection cnCenter = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List namesInCase = new ArrayList();
		try {
			String prefix = tablePrefix;
			String globalTable = prefix.concat("_set_io");
			cnCenter = session.connection();
			Object projectId = json.getInt("projectId");
			// The SQL function SUBSTRING_INDEX(x,'.',-1) keeps the text after the last dot, so
			// "login.user" yields "user".
			ps = cnCenter
					.prepareStatement("select SUBSTRING_INDEX(name,'.',-1),value from "+this.describe(Integer.parseInt(projectId.toString()))+"."
							+ globalTable
							+ " where type=4 and set_name=? and project_id=? and assign like ?");
			ps.setString(1, json.getString("tableName"));
			ps.setInt(2, Integer.parseInt(projectId.toString()));
			ps.setString(3, json.getString("com_name").concat(".%"));
			rs = ps.executeQuery();
			while (rs.next()) {
				if (result == null) {
					result = new ArrayList();
				}
				result.add(rs.getString(1));
			}
			// Collects the last segment of assign for rows of json's type under the same
			// "com_name." prefix; these names count as used.
			ps = cnCenter
			.prepareStatement("select  SUBSTRING_INDEX(assign,'.',-1) from "+this.describe(Integer.parseInt(projectId.toString()))+"."
					+ globalTable
					+ " where type=? and set_name=? and project_Id=? and assign like ?");
			ps.setInt(1, json.getInt("type"));
			ps.setString(2, json.getString("tableName"));
			ps.setInt(3, json.getInt("projectId"));
			ps.setString(4, json.getString("com_name").concat(".%"));
			rs = ps.executeQuery();
			while (rs.next()) {
				namesInCase.add(rs.getString(1));
			}
			// Each name from the first list found among the used names is removed.
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					String param = (String) result.get(i);
					for (int j = 0; j < namesInCase.size(); j++) {
						String str = (String) namesInCase.get(j);
						if (param.equals(str)) {
							// Decrementing i after removal keeps the next element, which shifts
							// into slot i, from being skipped. For example, removing index 1 of
							// [a,b,c] makes the loop examine c at index 1.
							result.remove(i--);
							break;
						}
					}
				}
			}
			return result;
		} finally {
			this.closeResources(rs, ps, cnCenter, session);
		}
	}

	/**
	 * Returns one JSON object per type 4 row of the set, each paired with an expected value from
	 * the type 2 row of the same full name.
	 */
	public JSONArray queryDetails(String tableName, int projectID)
			throws SQLException {
		JSONArray jArray = new JSONArray();
		String prefix = tablePrefix;
		String caseSetTable = prefix.concat("_set_io");
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sbf = new StringBuffer();
		try {
			session = openSession();
			con = session.connection();
			Map expectMap = new HashMap();
			// The expected values always come from allcase_set_io, whatever the prefix, keyed by
			// the full name.
			sbf.append(
					"select name,value from "+this.describe(projectID)+".allcase_set_io where project_id = ? and type = ? and set_name = ?");
			ps = con.prepareStatement(sbf.toString());
			ps.setInt(1, projectID);
			ps.setInt(2, 2);
			ps.setString(3, tableName);
			rs = ps.executeQuery();
			while(rs.next()){
				expectMap.put(rs.getString(1), rs.getString(2));
			}
			// The buffer is emptied and reused for the second query.
			sbf.delete(0, sbf.length());
			sbf
					.append(
							"select name,SUBSTRING_INDEX(name,'.',-1) sourceName,value,description,assign,SUBSTRING_INDEX(name,'.',1) caseName from "+this.describe(projectID)+".")
					.append(caseSetTable).append(" where project_Id=").append(
							projectID).append(" and set_Name = ?").append(" and type = ").append(4);
			// The first result set and statement are closed here because the variables are
			// reassigned next; only the second pair reaches closeResources.
			rs.close();
			ps.close();
			ps = con.prepareStatement(sbf.toString());
			ps.setString(1, tableName);
			rs = ps.executeQuery();
			// For a stored name "login.user", caseName is "login" (before the first dot), name is
			// "user" (after the last dot), and expectValue is the type 2 value stored for
			// "login.user", or "" if there is none.
			while (rs.next()) {
				JSONObject j = new JSONObject();
				j.put("caseName", rs.getString("caseName"));
				j.put("name", rs.getString("sourceName"));
				j.put("value", rs.getString("value"));
				j.put("description", rs.getString("description"));
				if(expectMap.containsKey(rs.getString("name"))){
					j.put("expectValue", expectMap.get(rs.getString("name")));
				}else{
					j.put("expectValue", "");
				}
				jArray.add(j);
			}
		} finally {
			this.closeResources(rs, ps, con, session);
		}
		return jArray;
	}
	/**
	 * Replaces all type 4 rows of the set with the entries of json's "detail" array in one
	 * transaction. This is the form queryDetails reads back.
	 */
	public void saveDetails(JSONObject json) throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String prefix = tablePrefix;
		String caseSetIoTable = prefix
				.concat("_set_io");
		try {
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			Object projectID = json.getInt("projectId");
			ps = con
					.prepareStatement("delete from "+this.describe(Integer.parseInt(projectID.toString()))+"." + caseSetIoTable
							+ " where project_id=" + projectID + " and type ="
							+ 4
							+ " and set_name=?");
			ps.setString(1, json.getString("tableName"));
			ps.execute();
			ps = con.prepareStatement("insert into "+this.describe(Integer.parseInt(projectID.toString()))+"."
					+ caseSetIoTable + " values (?,?,?,?,?,?,?,?)");
			// json-lib's fromObject accepts either an array value or its JSON string.
			JSONArray jArr = JSONArray.fromObject(json.get("detail"));
			for (int i = 0; i < jArr.size(); i++) {
				JSONObject j = jArr.getJSONObject(i);
				int index = 1;
				ps.setInt(index++, Integer.parseInt(projectID.toString()));
				ps.setInt(index++,
						4);
				// The name is stored as caseName + "." + name. For example, caseName "login" with
				// name "user" gives "login.user", which queryDetails splits again.
				ps.setString(index++, j.getString("caseName").concat(".").concat(
						j.getString("name")));
				// assign holds the case name followed by the literal text ".null". The description
				// is stored empty and column 7 as 0.
				ps.setString(index++, j.getString("caseName").concat(".").concat(
						"null"));
				ps.setString(index++, j.getString("value"));
				ps.setString(index++, "");
				ps.setInt(index++, 0);
				ps.setString(index++, json.getString("tableName"));
				ps.addBatch();
			}
			ps.executeBatch();
			con.commit();
		} finally {
			this.closeResources(rs, ps, con, session);
		}
	}
	

	/**
	 * Returns true when another row in the table named by tablePrefix, under the same project,
	 * already carries groupName. Type 1 compares group_name and type 2 compares name.
	 */
	public boolean existsName(int pk, String groupName, String oldName,
			int type, int projectId) throws SQLException {
		PreparedStatement ss = null;
		ResultSet rs = null;
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			if (type == 1) {
				sb.append("select group_name from "+this.describe(projectId)+".").append(
						this.tablePrefix).append(" where project_id=")
						.append(projectId).append(
								" and group_name = ? and group_name <> ?");
			} else if (type == 2) {
				sb.append("select name from "+this.describe(projectId)+".").append(
						this.tablePrefix).append(" where project_id=")
						.append(projectId).append(
								" and name = ? and name <> ?");
			}
			// -1 means no parent restriction; any other pk limits the check to children of that
			// parent_id.
			if (pk != -1) {
				sb.append(" and parent_id=").append(pk);
			}
			log.info(sb);
			ss = conn.prepareStatement(sb.toString());
			ss.setString(1, groupName);
			ss.setString(2, oldName);
			rs = ss.executeQuery();
			if (rs != null && rs.next()) {
				return true;
			}
		} finally {
			this.closeResources(rs, ss, conn, session);
		}

		return false;
	}
	/**
	 * A refresh row for targetObj alone (no depended object or name).
	 */
	public void insertDependRefresh(String targetObj, int objType, Connection dbConnection, Integer projectId)
			throws SQLException {
		insertDependRefresh(targetObj, "", "", objType, dbConnection, projectId);
	}

	/**
	 * Writes one refresh row with pk_id 0 and update_mode 0. loadDependRefresh ignores the row
	 * until updateDependMode sets a mode above 0.
	 */
	public void insertDependRefresh(String targetObj, String dependObj,
			String dependName, int objType, Connection dbConnection,Integer projectId)
			throws SQLException {

		PreparedStatement ps = null;
		String ss = "insert into "+this.describe(projectId)+".tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name)"
				+ " values (?,?,?,?,?,?,?)";
		log.info(ss);
		ps = dbConnection.prepareStatement(ss);
		ps.setInt(1, 0);
		ps.setInt(2, projectId);
		ps.setString(3, targetObj);
		ps.setString(4, dependObj);
		ps.setInt(5, objType);
		ps.setInt(6, 0);
		ps.setString(7, dependName);
		ps.execute();
		ps.close();
	}

	/**
	 * Returns the group names sorted alphabetically, taken from rows of the tablePrefix table that
	 * have no table_name. prjId must parse as an int for describe.
	 */
	public Vector queryGroupNames(Connection conn, String prjId)
			throws Exception {
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		Vector vec = new Vector();
		try {
			st = conn.createStatement();			
			
			sql = "select group_name from "+this.describe(Integer.parseInt(prjId))+"." + this.tablePrefix
					+ " where project_id='" + prjId
					+ "' and table_name is NULL order by group_name";
			log.info(sql);
			rs = st.executeQuery(sql);
			while (rs.next())
				vec.add(rs.getString(1));
		} finally {
			// Close failures are swallowed, including when rs or st was never assigned. An
			// exception from the query itself therefore still reaches the caller.
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				st.close();
			} catch (Exception e) {
			}
		}
		return vec;
	}

	/**
	 * Same insert as insertDependRefresh, except that pk_id comes from idGenerator.countRows on
	 * tc_depends_refresh for the project, using the same connection.
	 */
	public void insertDependRefreshWithId(String targetObj, String dependObj,
			String dependName, int objType, Connection dbConnection,String prjId)
			throws SQLException {

		PreparedStatement ps = null;
		int pkId = idGenerator.countRows(
				"tc_depends_refresh", prjId, dbConnection);
		String ss = "insert into "+this.describe(Integer.parseInt(prjId))+".tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name)"
				+ " values (?,?,?,?,?,?,?)";
		log.info(ss);
		ps = dbConnection.prepareStatement(ss);
		ps.setInt(1, pkId);
		ps.setInt(2, Integer.parseInt(prjId));
		ps.setString(3, targetObj);
		ps.setString(4, dependObj);
		ps.setInt(5, objType);
		ps.setInt(6, 0);
		ps.setString(7, dependName);
		ps.execute();
		ps.close();
	}
	/**
	 * Sets update_mode on the refresh rows of one project and obj_type. Each of targetObj,
	 * dependObj and dependName adds a filter only when it is not "".
	 */
	public void updateDependMode(String targetObj, String dependObj,
			String dependName, int updateMode, int objType, Statement st,String projectId)
			throws SQLException {
		StringBuffer sb = new StringBuffer();
		List params = new ArrayList();
		sb.append("update  ").append(this.describe(Integer.parseInt(projectId))).append(".tc_depends_refresh set update_mode =").append(
				updateMode).append(" where project_Id =").append(
				Integer.parseInt(projectId)).append(" and obj_type=").append(objType);
		// With all three empty, every row of that obj_type in the project is updated. A null value
		// is not equal to "", so it adds a filter bound to null; in SQL, = NULL matches no rows.
		if (!"".equals(targetObj)) {
			sb.append(" and target_obj=?");
			params.add(targetObj);
		}
		if (!"".equals(dependObj)) {
			sb.append(" and depend_obj=?");
			params.add(dependObj);
		}
		if (!"".equals(dependName)) {
			sb.append(" and depend_name=?");
			params.add(dependName);
		}
		log.info(sb);
		// the filter values are bound as parameters on the statement's connection
		PreparedStatement ps = st.getConnection().prepareStatement(sb.toString());
		try {
			for (int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, (String) params.get(i));
			}
			// Only the prepared statement is closed here; st and its connection stay with the
			// caller.
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
