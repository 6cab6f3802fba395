/*
 * Reads and writes resource groups in tc_resource_group and the machine rows linked to them in
 * tc_rg_detail, and also lists the id and name of each project_table row. Each method opens a
 * Hibernate session, takes its JDBC connection, runs hand-written SQL on it and passes both to
 * closeQuietly when done. Writes commit on the connection themselves and roll back when a
 * statement fails. Inserts take their primary key from the shared idGenerator before the statement
 * runs. Calls are independent: the logger and idGenerator are the only state kept between them.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.RequestTarget;
import com.ralrivo.tc.model.TaskInfo;
import com.ixvavex.testcenter.service.VersionService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ResourceGroupDao implements VersionService {
	/**
	 * Messages are logged under the DictionaryDao category, so log filters for this class's output
	 * have to use that name.
	 */
	Logger logger = Logger.getLogger(DictionaryDao.class);
	/**
	 * Supplies the primary keys for saveVersion and grantAccess through findRow; it is fetched
	 * once from the DaoFactoryImpl singleton when the DAO is built.
	 */
	private TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	
	private Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Closes the connection before the session. A SQLException from the connection is printed
	 * rather than thrown, so the session is still closed, and either argument may be null.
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
	 * Reads every project row; pkid is not used by the query, and the session and connection are
	 * closed before returning.
	 */
	public List listVersions(int pkid) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			Statement stmt = conn.createStatement();
			String sql = "SELECT id,name FROM project_table";
			ResultSet set = stmt.executeQuery(sql);
			List list = new ArrayList();
			while (set.next()) {
				// One map per row with keys id and name; an empty table yields an empty list.
				Map map = new HashMap();
				map.put("id",set.getInt("id"));
				map.put("name",set.getString("name"));
				list.add(map);
			}		
			return list;
		} finally {
			closeQuietly(conn, session);
		}
	}
	
	public int saveVersion(TaskInfo taskInfo, String hostId) throws Exception{
		String sql = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		// The id is taken before the insert; if the insert fails it is rolled back and the
		// exception is rethrown.
		int id = idGenerator.findRow("tc_resource_group",-1);
		// The seven placeholders are bound below in column order: the generated rg_id first, then
		// the TaskInfo fields, with both dates written as strings.
		sql = "insert into tc_resource_group(rg_id,rg_startdate,rg_deadline,rg_teamarea,rg_expired,rg_name,rg_DESC) "
				+ "values(?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			pstmt.setString(2, taskInfo.getBeginDate());
			pstmt.setString(3, taskInfo.getDeadline());
			pstmt.setInt(4, taskInfo.getTeamId());
			pstmt.setString(5, taskInfo.getIsExperied());
			pstmt.setString(6, taskInfo.getName());
			pstmt.setString(7, taskInfo.getDescription());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			// The failure is logged at debug level and passed on to the caller.
			conn.rollback();
			logger.debug("sql:"+sql);
			throw e;
		} finally {
			closeQuietly(conn, session);
		}
		// Reached only after a successful commit, so the value returned is the rg_id of the row
		// just stored.
		return id;
	}
	
	/**
	 * Updates the group whose rg_id equals taskInfo.getId(); returns false if the update
	 * throws.
	 */
	public boolean addVersion(TaskInfo taskInfo) throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		boolean rtn = false;
		// Only the six SET columns are placeholders; rg_id is appended to the SQL text, so an id
		// of 7 gives "where rg_id=7".
		String sql = "update tc_resource_group set rg_startdate=?,rg_deadline=?,rg_teamarea=?,rg_expired=?,rg_name=?,rg_DESC=? where rg_id="
				+ taskInfo.getId();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, taskInfo.getBeginDate());
			pstmt.setString(2, taskInfo.getDeadline());
			pstmt.setInt(3, taskInfo.getTeamId());
			pstmt.setString(4, taskInfo.getIsExperied());
			pstmt.setString(5, taskInfo.getName());
			pstmt.setString(6, taskInfo.getDescription());
			pstmt.execute();
			logger.debug("sql:"+sql);			
			// Cleared after execute, so if commit then fails, the catch below logs "sql---:null"
			// instead of the statement text.
			sql = null;			
			conn.commit();
			rtn = true;			
		} catch (Exception e) {
			conn.rollback();	
			e.printStackTrace();
			logger.debug("sql---:"+sql,e);
		} finally {
			closeQuietly(conn, session);
		}						
		return rtn;
	}
	
	public TaskInfo getVersion(int id) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		// The id is appended to the SQL text, so 3 gives "where rg_id=3".
		String sql = "select * from tc_resource_group where rg_id=" + id;
		ResultSet set = stmt.executeQuery(sql);
		List list = new ArrayList();
		TaskInfo taskInfo = null;
		// Only the first matching row is read, and with no match the method returns null; rg_id
		// itself is not copied into the TaskInfo.
		if (set.next()) {
			taskInfo = new TaskInfo();
			taskInfo.setName(set.getString("rg_name"));
			taskInfo.setBeginDate(set.getString("rg_startdate"));
			taskInfo.setDeadline(set.getString("rg_deadline"));			
			taskInfo.setTeamId(set.getInt("rg_teamarea"));
			taskInfo.setDescription(set.getString("rg_DESC"));
			taskInfo.setIsExperied(set.getString("rg_expired"));
		}
		closeQuietly(conn, session);
		return taskInfo;
	}
	
	public List listByName(String tc_case_type_name) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		String sql = "select * from  tc_resource_group";
		PreparedStatement pstmt;
		// The literal name root lists every group. Any other value, null included, is matched as a
		// substring: smoke becomes the pattern %smoke% and null becomes %null%.
		if ("root".equals(tc_case_type_name)) {
			pstmt = conn.prepareStatement(sql);
		} else {
			pstmt = conn.prepareStatement(sql.concat(" where rg_name like ?"));
			pstmt.setString(1, "%" + tc_case_type_name + "%");
		}
		ResultSet set = pstmt.executeQuery();
		List list = new ArrayList();
		while (set.next()) {
			// Rows become tree node maps with keys id, text and leaf, and leaf is always true.
			Map map = new HashMap();
			map.put("id", set.getInt("rg_id"));
			map.put("text", set.getString("rg_name"));
			map.put("leaf", true);
			list.add(map);
		}
		closeQuietly(conn, session);
		return list;
	}
	public List listAllVersions() throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		String sql = "select rg_id,rg_name from  tc_resource_group";
		ResultSet set = stmt.executeQuery(sql);
		List list = new ArrayList();
		Object select = null;
		while (set.next()) {
			// The keys here are rgId and rgName, unlike the id and text keys that listByName uses
			// for the same columns.
			Map map = new HashMap();
			map.put("rgId",set.getInt("rg_id"));
			map.put("rgName", set.getString("rg_name"));
			list.add(map);
		}		
		closeQuietly(conn, session);		
		return list;
	}

	/**
	 * Adds a machine row to a group. The groupId parameter is not bound; rg_id comes from
	 * requestTarget.getRgId().
	 */
	public boolean grantAccess(RequestTarget requestTarget, int groupId,String owner) throws Exception {
		String sql = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Starts true and is set false only in the catch, so a failed insert is rolled back and
		// reported through the return value rather than as an exception.
		boolean rtn = true;
		int id = idGenerator.findRow("tc_resource_machine",-1);
		sql = "insert into tc_rg_detail(pk_id,rg_id,test_machine_id,mach_name,rg_operateState,mach_os_name,manu_type,owner) "
				+ "values(?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			pstmt.setInt(2, requestTarget.getRgId());
			pstmt.setInt(3, requestTarget.getMachId());
			pstmt.setString(4, requestTarget.getMachName());
			pstmt.setString(5, requestTarget.getOperateState());
			pstmt.setString(6, requestTarget.getOsType());
			pstmt.setString(7, requestTarget.getManuType());
			pstmt.setString(8, requestTarget.getOwner());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			rtn = false;
			conn.rollback();
			logger.debug("sql:"+sql);
		} finally {
			closeQuietly(conn, session);
		}
		return rtn;
	}
	
	public List listByGroup(int groupId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		List list = null;
		try {
			Statement stmt = conn.createStatement();
			String sql = "select * from  tc_rg_detail";
			// A groupId of 0 lists the machine rows of every group; any other value is appended as
			// a filter, so 5 gives "where rg_id=5".
			sql = groupId==0?sql:sql.concat(" where rg_id=" + groupId);
			ResultSet set = stmt.executeQuery(sql);
			list = new ArrayList();		
			while (set.next()) {
				Map map = new HashMap();
				map.put("machId",set.getInt("test_machine_id"));
				map.put("machName", set.getString("mach_name"));
				map.put("ostype",set.getString("mach_os_name"));	
				map.put("manu_type",set.getString("manu_type"));
				map.put("rg_operateState", set.getString("rg_operateState"));
				map.put("owner", set.getString("owner"));				
				list.add(map);
			}			
			return list;
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeQuietly(conn, session);
		}
		return list;
	}
	
	/**
	 * Returns true when at least one tc_rg_detail row has a mach_name equal to the argument; a
	 * SQLException gives false.
	 */
	public boolean existsName(String user_name)throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		boolean rtn = false;		
		try {
			String sql = "select * from  tc_rg_detail where mach_name=?";
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, user_name);
			ResultSet set = pstmt.executeQuery();
			if(set.next()){
				rtn = true;
			}		
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeQuietly(conn, session);
		}		
		return rtn;
	}
	/**
	 * Removes every tc_rg_detail machine row of the group with this rg_id, while the group row
	 * itself stays. It returns true after the commit even when no row matched.
	 */
	public boolean deleteVersion(int id) throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		boolean rtn = false;
		String sql = "delete from tc_rg_detail" + " where rg_id="
				+ id;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.execute();
			logger.debug("sql:"+sql);			
			pstmt = null;							
			conn.commit();
			rtn = true;
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeQuietly(conn, session);
		}		
		return rtn;
	}
	
	/**
	 * Deletes the tc_resource_group row with this rg_id without reading anything first; the
	 * group's tc_rg_detail rows are left for deleteVersion to remove. It returns true after the
	 * commit and false if the delete or commit throws.
	 */
	public boolean isActive(int id)throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		boolean rtn = false;
		String sql = "delete from tc_resource_group" + " where rg_id="
				+ id;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.execute();
			logger.debug("sql:"+sql);			
			pstmt = null;							
			conn.commit();
			rtn = true;
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeQuietly(conn, session);
		}		
		return rtn;		
	}
}
