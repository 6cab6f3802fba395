/*
 * Reads and writes task rows and their review records through plain JDBC, using the connection of
 * a Hibernate session, with every table name prefixed by the schema string that describe returns
 * for the project. Each entry point opens its own session. Those that write, and several that only
 * read, turn off auto-commit and pass that one connection to helper methods, which never commit or
 * close it. They then commit, roll back and rethrow on SQLException, and release everything
 * through closeResources in a finally block. A task is tied to a list of requirements, cases or
 * scenes by one tc_task_links row, and its type code (2, 4 or 5) chooses which review table the
 * helpers touch. Read methods return Vectors of CaseInfo, NodeInfo, ListQuery or positional String
 * and Object arrays, which callers index by slot.
 */
package com.lormeria.cbod.flex.dao.impl;

import java.sql.Connection;
import java.sql.Date;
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

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.BugOperationService;
import com.lormeria.cbod.flex.cache.CaseInfo;
import com.lormeria.cbod.flex.cache.ListQuery;
import com.lormeria.cbod.flex.cache.NodeInfo;
import com.lormeria.requirement.Requirement2;

/**
 * Every method takes its SQL schema prefix from describe(projectId). When a method owns the
 * connection, it gets it from openSession and hands it back through closeResources.
 */
public class TestCenterDaoImpl extends UserScopedDao implements BugOperationService {

	/** 日志. */
	Logger logger=Logger.getLogger(TestCenterDaoImpl.class);

    /**
     * Fetched once when the instance is built. Its only use here is findRow in updateState, which
     * supplies the task_ID of a new task.
     */
    protected final TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();

	/**
	 * 计算任务记录数.
	 * 
	 * @param filter
	 *            查询条件
	 * @param loginName
	 * @param projectId
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public Integer addBug(CaseInfo filter,String loginName,Integer projectId,String query) throws SQLException {
		// Counts active tasks (task_enable=0) of the project. query is appended as raw SQL right
		// after the base condition, and the priority of filter picks one of three extra clauses.
		// Example: priority 2 adds the creator-or-principal match plus task_id = 0, so only rows
		// that loginName created or owns with task_id 0 are counted. A priority other than 0, 1 or
		// 2 adds nothing.
		String schema = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int result = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select" + " count(*)" + " from " + schema
				+ ".tc_task where project_Id = ? and task_enable=0 ").append(
				query);
		if(filter.getPriority()==0){
			sql.append(" and task_id != 0");
		}
		if(filter.getPriority()==1){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id != 0");
		}
		if(filter.getPriority()==2){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id = 0");
		}
		try {
			session = this.openSession();
			conn =  session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			// Parameters 2 and 3 are bound only for priority 1 and 2, the only cases that appended
			// the two placeholders. query must therefore carry no placeholders of its own, since
			// nothing is bound past index 3.
			if(filter.getPriority()==1||filter.getPriority()==2){
				ps.setString(2, loginName);
				ps.setString(3, loginName);
			}
			rs = ps.executeQuery();
			// A count(*) without grouping yields exactly one row, so result stays 0 only when the
			// count itself is 0.
			if (rs.next()) {
				result = rs.getInt(1);
			}
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, ps, conn, session);
		}
		return result;
	}
	
	/**
	 * 分页查询任务记录.
	 * 
	 * @param filter
	 *            查询条件
	 * @param loginName
	 * @param projectId
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            页大小
	 * @return
	 * @throws SQLException
	 */
	public Vector findBugs(CaseInfo filter,String loginName,Integer projectId, Integer pageNo, Integer pageSize)
			throws SQLException {
		// Pages through active tasks, newest task_ID first. Unlike addBug and findBugsByKeyword,
		// it takes no extra query text. It filters by creator or principal only for priority 1 and
		// adds no task_id condition for any priority.
		String schema = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector courses = new Vector();
		StringBuffer sql = new StringBuffer();
		sql.append("select" + " *" + " from " + schema
				+ ".tc_task where project_Id = ? and task_enable=0 ");
		if(filter.getPriority()==1){
			sql.append(" and (task_creator = ? or task_principal=?)");
		}
		sql.append(" order by task_ID desc");
		// pageNo is 1-based. Example: pageNo 3 with pageSize 20 gives offset (3-1)*20 = 40 and
		// appends " limit 40,20", which returns rows 41 to 60 of the sorted result.
		sql.append(" limit ").append((pageNo - 1) * pageSize).append(",").append(
				pageSize);
		try {
			session = this.openSession();
			conn =  session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			if(filter.getPriority()==1){
				ps.setString(2, loginName);
				ps.setString(3, loginName);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// Each row becomes a CaseInfo through toTask. When nothing matches, the result is
				// an empty Vector, not null.
				courses.add(toTask(rs));
			}
			return courses;
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, ps, conn, session);
		}
	}

	/**
	 * 按条件分页查询任务记录.
	 * 
	 * @param filter
	 *            查询条件
	 * @param loginName
	 * @param projectId
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            页大小
	 * @param query
	 *            查询条件
	 * @return
	 * @throws SQLException
	 */
	public Vector findBugsByKeyword(CaseInfo filter,String loginName,Integer projectId, Integer pageNo, Integer pageSize,
			String query) throws SQLException {
		// Uses the same WHERE text as addBug, including the raw query and the three priority
		// clauses. The count from addBug with the same filter, query and loginName therefore
		// covers exactly the rows this method pages through.
		String schema = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector courses = new Vector();
		StringBuffer sql = new StringBuffer();
		sql.append("select" + " *" + " from " + schema
				+ ".tc_task where project_Id = ? and task_enable=0 ").append(query);
		if(filter.getPriority()==0){
			sql.append(" and task_id != 0");
		}
		if(filter.getPriority()==1){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id != 0");
		}
		if(filter.getPriority()==2){
			sql.append(" and (task_creator = ? or task_principal=?)");
			sql.append(" and task_id = 0");
		}
		sql.append(" order by task_ID desc");
		// The offset arithmetic matches findBugs. The limit clause comes after ORDER BY, so it
		// cuts the page from the sorted result.
		sql.append(" limit ").append((pageNo - 1) * pageSize).append(",").append(
				pageSize);
		try {
			session = this.openSession();
			conn =  session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			if(filter.getPriority()==1||filter.getPriority()==2){
				ps.setString(2, loginName);
				ps.setString(3, loginName);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				courses.add(toTask(rs));
			}
			return courses;
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, ps, conn, session);
		}
	}

	/**
	 * Maps one tc_task row onto CaseInfo fields whose names differ from the columns, so this
	 * method must stay in step with insertTask, saveBugList and insertRequirementTask. id goes to
	 * sortNo, task_ID to ownerId, task_name to ownerName, task_creator to description,
	 * task_principal to label, task_remark to tag, task_state to flag and task_type to rank.
	 * sortNo is the value that saveBugList, loadSession and deleteBugLink later match against
	 * column id.
	 */
	private CaseInfo toTask(ResultSet set) throws SQLException {
		CaseInfo obj = new CaseInfo();
		obj.setSortNo(set.getInt("id"));
		obj.setOwnerId(set.getInt("task_ID"));
		obj.setOwnerName(set.getString("task_name"));
		// The remaining columns map as follows: task_Time_limit to level, task_time_limit_type to
		// parentId, task_percent to status, task_priority to score, the three task dates to
		// startDate, endDate and dueDate, task_date_type to version, and task_date_limit to
		// updateTime.
		obj.setLevel(set.getInt("task_Time_limit"));
		obj.setParentId(set.getInt("task_time_limit_type"));
		obj.setStatus(set.getInt("task_percent"));
		obj.setScore(set.getInt("task_priority"));
		obj.setStartDate(set.getDate("task_start_date"));
		obj.setEndDate(set.getDate("task_end_date"));
		obj.setDueDate(set.getDate("task_lastDate_limit"));
		obj.setVersion(set.getInt("task_date_type"));
		obj.setUpdateTime(set.getDate("task_date_limit"));
		obj.setRank(set.getInt("task_type"));
		obj.setDescription(set.getString("task_creator"));
		obj.setLabel(set.getString("task_principal"));
		obj.setTag(set.getString("task_remark"));
		obj.setFlag(set.getInt("task_state"));
		return obj;
	}
	
	/**
	 * 新增任务.
	 * 
	 * @param filter
	 * @param projectId
	 * @throws SQLException
	 */
	public synchronized void updateState(CaseInfo filter,Integer projectId)
            throws SQLException {
		// Creates a task with its resources and predecessors in one transaction. The method is
		// synchronized on this instance, so on the same instance two threads cannot interleave the
		// findRow lookup with the insert.
		Session session = null;
		Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        
        // The task_ID from idGenerator.findRow is set on filter before the connection opens. The
        // caller's CaseInfo is therefore changed even if the insert later fails.
        filter.setOwnerId(idGenerator.findRow("tc_task", projectId));
		try {
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			// insertTask must run first, because it stores the generated key in filter's sortNo
			// and both replace helpers use that sortNo as tc_task_id. Run in any other order, they
			// would write under whatever sortNo the caller passed in.
			this.insertTask(filter, projectId, conn);
			this.replaceResources(filter.getNodes(),filter.getSortNo(), conn,projectId);
			this.replacePreceding(filter.getItems(),filter.getSortNo(), conn,projectId);
			// One commit covers the task row, the resource rows and the predecessor rows. An
			// SQLException in any of them rolls all three back.
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, st, conn, session);
		}
	}
	/**
	 * Inserts every tc_task column except id and task_enable, using the toTask field mapping. It
	 * asks the driver for generated keys so the new row's key can be read back. Works only on the
	 * caller's connection and leaves committing to the caller.
	 */
	private void insertTask(CaseInfo filter, Integer projectId,
			Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
		ResultSet rs = null;
        try {
			StringBuffer sql = new StringBuffer()
					.append("insert into ")
					.append(schema)
					.append(".tc_task ")
					.append("(task_ID,project_id,task_name,task_Time_limit,task_time_limit_type")
					.append(",task_percent,task_priority,task_start_date")
					.append(",task_end_date,task_lastDate_limit,task_date_type")
					.append(",task_date_limit,task_type,task_creator")
					.append(",task_principal,task_remark,task_state)")
					.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			logger.debug(sql.toString());
			ps = conn.prepareStatement(sql.toString(), java.sql.Statement.RETURN_GENERATED_KEYS);
            // The bind order must follow the column list exactly. i advances once per setter and
            // ends at 18 after the 17 placeholders.
            int i = 1;
            ps.setInt(i++, filter.getOwnerId());
            ps.setInt(i++, projectId);
            ps.setString(i++, filter.getOwnerName());
            ps.setInt(i++, filter.getLevel());
            ps.setInt(i++, filter.getParentId());
            ps.setInt(i++, filter.getStatus());
            ps.setInt(i++, filter.getScore());
            ps.setDate(i++, filter.getStartDate());
            ps.setDate(i++, filter.getEndDate());
            ps.setDate(i++, filter.getDueDate());
            ps.setInt(i++, filter.getVersion());
            ps.setDate(i++, filter.getUpdateTime());
            ps.setInt(i++, filter.getRank());
            ps.setString(i++, filter.getDescription());
            ps.setString(i++, filter.getLabel());
            ps.setString(i++, filter.getTag());
            ps.setInt(i++, filter.getFlag());
            ps.executeUpdate();
            // Only the first column of the first generated-key row is read. If the driver returns
            // no key, sortNo keeps the caller's value.
            rs=ps.getGeneratedKeys();
            if(rs.next()){
            	filter.setSortNo(rs.getInt(1));
            	logger.debug(filter.getSortNo());
            }
        } finally {
            if (rs != null) {rs.close();}
            if (ps != null) {ps.close();}
        }
	}

	/**
	 * Replaces a task's resource rows. It always deletes the existing rows for recordId first,
	 * then inserts one row per NodeInfo in a single batch. A null or empty nodes list therefore
	 * leaves the task with no resources rather than keeping the old ones.
	 */
	private void replaceResources(List nodes, Integer recordId,Connection conn, Integer projectId)
			throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("delete from " + schema
	    			+".tc_task_resource where tc_task_id = ?");
			ps.setInt(1, recordId);
			ps.execute();
			if(nodes==null||nodes.size()==0){return;}
	    	ps = conn.prepareStatement("insert into " + schema
	    			+".tc_task_resource (tc_task_id,tc_task_actor,tc_task_unit,tc_task_type)"
	    			+" values (?,?,?,?)");
	    	// Each NodeInfo maps name to tc_task_actor, weight to tc_task_unit and level to
	    	// tc_task_type, the reverse of listBugAttachments. nodes must hold NodeInfo elements,
	    	// or the cast in the loop throws ClassCastException.
	    	for(NodeInfo item:(List<NodeInfo>)nodes){
	    		ps.setInt(1,recordId);
	    		ps.setString(2, item.getName());
	    		ps.setInt(3, item.getWeight());
	    		ps.setInt(4, item.getLevel());
	    		ps.addBatch();
	    	}
	    	ps.executeBatch();
		} finally {
	    	if (ps != null) {ps.close();}
		}
	}
	
	/**
	 * Uses the same delete-then-batch-insert pattern for predecessors: each Integer in list
	 * becomes one tc_task_preceding row pointing from recordId to that task. Nothing here filters
	 * duplicates, so repeated integers give repeated rows.
	 */
	private void replacePreceding(List list, Integer recordId,Connection conn, Integer projectId)
			throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("delete from " + schema
	    			+".tc_task_preceding where tc_task_id = ?");
			ps.setInt(1, recordId);
			ps.execute();
			if(list==null||list.size()==0){return;}
	    	ps = conn.prepareStatement("insert into " + schema
	    			+".tc_task_preceding (tc_task_id,tc_preceding_task_id)"
	    			+" values (?,?)");
	    	for(Integer item:(List<Integer>)list){
	    		ps.setInt(1,recordId);
	    		ps.setInt(2, item);
	    		ps.addBatch();
	    	}
	    	ps.executeBatch();
		} finally {
	    	if (ps != null) {ps.close();}
		}
	}
	
	/**
	 * 载入任务数据.
	 * 
	 * @param caseId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public CaseInfo loadSession(Integer caseId, Integer projectId) throws SQLException {
		// Looks up one task by its id column (the value toTask puts in sortNo), not by task_ID,
		// and returns null when no row matches. The query filters neither by project nor by
		// task_enable, so a soft-deleted task is still returned.
		String schema = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		CaseInfo obj=null;
		StringBuffer sql = new StringBuffer();
		sql.append("select *" + " from " + schema
				+ ".tc_task where Id = ?");
		try {
			session = this.openSession();
			conn =  session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, caseId);
			rs = ps.executeQuery();
			if (rs.next()) {
				obj = toTask(rs);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, ps, conn, session);
		}
		return obj;
	}
	
	/**
	 * 更新任务数据并记录历史.
	 * 
	 * @param filter
	 * @param linkIds
	 * @param loginName
	 * @param projectId
	 * @throws SQLException
	 */
	public void saveBugList(CaseInfo filter, List linkIds,String loginName, Integer projectId) throws SQLException {
		// Updates an existing task, replaces its resources and predecessors, and appends history
		// rows, all in one transaction keyed by filter's sortNo. task_creator is not in the SET
		// list, so the creator stored at insert time never changes here.
		String schema = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer();
			sql.append("update " + schema
					+ ".tc_task set task_name=?,task_Time_limit=?,task_time_limit_type=?");
			sql.append(",task_percent=?,task_priority=?,task_start_date=?,task_end_date=?,task_lastDate_limit=?");
			sql.append(",task_date_type=?,task_date_limit=?,task_type=?,task_principal=?,task_remark=?,task_state=? where id=?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, filter.getOwnerName());
			ps.setInt(2, filter.getLevel());
			ps.setInt(3, filter.getParentId());
			ps.setInt(4, filter.getStatus());
			ps.setInt(5, filter.getScore());
			ps.setDate(6, filter.getStartDate());
			ps.setDate(7, filter.getEndDate());
			ps.setDate(8, filter.getDueDate());
			ps.setInt(9, filter.getVersion());
			ps.setDate(10, filter.getUpdateTime());
			ps.setInt(11, filter.getRank());
			ps.setString(12, filter.getLabel());
			ps.setString(13, filter.getTag());
			ps.setInt(14, filter.getFlag());
			// Parameter 15 is the row key. A sortNo that matches no row updates nothing, yet the
			// replace helpers still delete and insert child rows under that id.
			ps.setInt(15, filter.getSortNo());
			ps.execute();
			this.replaceResources(filter.getNodes(),filter.getSortNo(), conn,projectId);
			this.replacePreceding(filter.getItems(),filter.getSortNo(), conn,projectId);
			// linkIds must hold ListQuery history entries, each becoming one history row. An empty
			// list adds no history but the transaction still commits.
			this.insertTaskHistories(linkIds, loginName, conn,projectId);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(null, ps, conn, session);
		}
	}

	/**
	 * 将任务标记为已删除并记录历史.
	 * 
	 * @param caseId 
	 * @param loginName
	 * @param projectId
	 * @throws SQLException
	 */
	public void deleteBugLink(Integer caseId, String loginName,Integer projectId) throws SQLException {
		// Soft-deletes a task by setting task_enable to 1, which hides it from addBug, findBugs
		// and findBugsByKeyword. It also writes one history row of type 0 with a fixed remark, and
		// both statements commit together.
		String schema = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			
			ps = conn.prepareStatement("update " + schema
					+ ".tc_task set task_enable = 1 where id=?");
			ps.setInt(1, caseId);
			// 执行
			ps.execute();

			// caseId is the task's id column value, and the same value becomes tc_task_id of the
			// history row.
			this.insertTaskHistory(caseId, 0, loginName, "已删除 ", conn,projectId);

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(null, ps, conn, session);
		}
	}

	/**
	 * Writes a single history row on the caller's connection, stamped with
	 * CommonUtils.nowTimestamp. It leaves tc_init_value and tc_update_value unset and neither
	 * commits nor closes conn.
	 */
	public void insertTaskHistory(int caseId, int type, String loginName, String remark, Connection conn, Integer projectId)
			throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer()
					.append("insert into ").append(schema).append(
							".tc_task_history ").append(
							"(tc_task_id,tc_history_type,TC_Update_User,TC_Update_Date,tc_history_remark)").append(
							" values (?,?,?,?,?)");

			ps = conn.prepareStatement(sql.toString());
			int i = 1;
			ps.setInt(i++, caseId);
			ps.setInt(i++, type);
			ps.setString(i++, loginName);
			ps.setTimestamp(i++, CommonUtils.nowTimestamp());
			ps.setString(i++, remark);
			ps.execute();

		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Batches one history row per ListQuery and gives ListQuery's fields different meanings.
	 * pageSize is the task id, total the history type, title the old value, remark the new value
	 * and note the remark. listBugsByProject reads these columns back into total, title, remark
	 * and note.
	 */
	public void insertTaskHistories(List lists, String loginName,
			Connection conn, Integer projectId) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer()
					.append("insert into ").append(schema).append(
							".tc_task_history ").append(
							"(tc_task_id,tc_history_type,tc_init_value,tc_update_value").append(
							",TC_Update_User,TC_Update_Date,tc_history_remark)").append(
							" values (?,?,?,?,?,?,?)");
			ps = conn.prepareStatement(sql.toString());
			for (ListQuery list:(List<ListQuery>)lists) {
				ps.setInt(1, list.getPageSize());
				ps.setInt(2, list.getTotal());
				ps.setString(3, list.getTitle());
				ps.setString(4, list.getRemark());
				ps.setString(5, loginName);
				// The timestamp is taken per entry, so entries in one batch can carry slightly
				// different TC_Update_Date values.
				ps.setTimestamp(6, CommonUtils.nowTimestamp());
				ps.setString(7, list.getNote());
				ps.addBatch();
			}
			ps.executeBatch();

		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	// 取得任务的历史记录
	public Vector listBugsByProject(Integer caseId, Integer projectId) throws SQLException {
		// 获得用户区间
		String schema = describe(projectId);
		// Returns a task's history, newest tc_update_date first. Each ListQuery gets the history
		// type in total, the user in code and the date in createTime. The date is read through
		// getDate, so it arrives as a java.sql.Date.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		try {
			session = this.openSession();
			conn =  session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append(
					"SELECT tc_history_type,tc_init_value,tc_update_value,tc_update_user,tc_update_date,Tc_history_remark FROM ").append(
					schema).append(".tc_task_history t where tc_task_id = ? order by tc_update_date desc");

			ps = conn.prepareStatement(sql.toString());
			int i=1;
			ps.setInt(i++, caseId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ListQuery listquery = new ListQuery();
				listquery.setTotal(rs.getInt("tc_history_type"));
				listquery.setTitle(rs.getString("tc_init_value"));
				listquery.setRemark(rs.getString("tc_update_value"));
				listquery.setNote(rs.getString("Tc_history_remark"));
				listquery.setCode(rs.getString("tc_update_user"));
				listquery.setCreateTime(rs.getDate("tc_update_date"));
				vec.add(listquery);
			}
			return vec;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(null, ps, conn, session);
		}
	}
	
	/**
	 * 取回过滤列表.
	 * 
	 * @param ids
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugsByIds(List ids, Integer projectId) throws SQLException {
		// Builds a literal OR chain instead of bound parameters. The seed task_Id=-1 keeps the
		// parentheses valid when ids is empty, so an empty list matches only a task whose task_Id
		// is -1. Each element must be an Integer, or the cast throws ClassCastException.
		String schema = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		try {
			session = this.openSession();
			conn =  session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT task_Id,task_Name FROM ").append(
					schema).append(".tc_task t where project_Id=").append(projectId).append(" and (task_Id=-1");
			// Example: ids [5, 9] with projectId 3 give "project_Id=3 and (task_Id=-1 or task_Id=5
			// or task_Id=9)".
			Iterator it = ids.iterator();
			while(it.hasNext()){
				Integer elem = (Integer)it.next();
				sql.append(" or task_Id=").append(elem);
			}
			sql.append(")");
			logger.debug(sql.toString());
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				CaseInfo filter = new CaseInfo();
				// Only task_Id and task_Name are filled; every other CaseInfo field is left unset
				// by this method.
				filter.setOwnerId(rs.getInt("task_Id"));
				filter.setOwnerName(rs.getString("task_Name"));
				vec.add(filter);
			}
			return vec;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, ps, conn, session);
		}
	}
	
	/**
	 * 取得任务资源列表.
	 * 
	 * @param caseId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugAttachments(Integer caseId, Integer projectId) throws SQLException {
		// 获得用户区间
		String schema = describe(projectId);
		// Reads a task's resource rows into NodeInfo objects, matched by tc_task_id, which
		// replaceResources fills from the task's id column.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		try {
			session = this.openSession();
			conn =  session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append("select" + " tc_task_actor,tc_task_unit,tc_task_type"
					+ " from " + schema
					+ ".tc_task_resource where tc_task_id = ?");
			logger.debug(sql.toString());
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, caseId);
			rs = ps.executeQuery();
			while (rs.next()) {
				NodeInfo section=new NodeInfo();
				section.setName(rs.getString("tc_task_actor"));
				section.setWeight(rs.getInt("tc_task_unit"));
				section.setLevel(rs.getInt("tc_task_type"));
				vec.add(section);
			}
			return vec;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, ps, conn, session);
		}
	}
	
	/**
	 * 取得前置任务列表.
	 * 
	 * @param caseId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugHistory(Integer caseId, Integer projectId) throws SQLException {
		// 获得用户区间
		Session session = null;
		// Returns the task's predecessors. Each tc_task_preceding row for caseId is inner-joined
		// to the tc_task row of this project whose task_id equals the stored predecessor id. That
		// task's task_Id and task_Name form a two-element String array. Predecessor ids with no
		// matching task in the project are dropped by the inner join.
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		String schema = null;
		try {
			schema = this.describe(projectId);
			session = this.openSession();
			conn =  session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append(
					"SELECT task.task_Id,task.task_Name FROM ").append(schema).append(".tc_task_preceding t inner join ").append(
					schema).append(".tc_task task on t.tc_preceding_task_id = task.task_id where task.project_id = ? and t.tc_task_Id =?");
			logger.debug(sql.toString());
			// 执行
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, caseId);
			rs = ps.executeQuery();
			while (rs.next()) {
				String[] hisRecList = new String[2];
				hisRecList[0] = rs.getString(1);
				hisRecList[1] = rs.getString(2);
				vec.add(hisRecList);
			}
			return vec;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, ps, conn, session);
		}
	}
	
	/**
	 * 取得与当前检视者关联的需求数组。
	 * 
	 * @param projectId 当前项目ID
	 * @param reviewerId 当前登录用户ID
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugComments(Integer projectId, Integer reviewerId) throws SQLException {
		// Lists requirements waiting on this reviewer: only tc_req_review rows with status 0 for
		// reviewerId in the project are joined to their requirement. Each element is a five-String
		// array of rqId, name, theme, review pk_id and status, in that order. The session opens
		// before the try, so a failure there propagates with nothing to release.
		String schema = null;
		schema = this.describe(projectId);
		// session
		Session session = openSession();
		// 连接
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		// 执行语句
		StringBuffer sql = new StringBuffer();
		// 联查需求表和review关系表，找到检视者的需求列表
		sql.append("select r.rqId,r.name,r.theme,rr.pk_id,rr.status from ").append(schema).append(".requirement as r ").
		append("inner join ").append(schema).append(".tc_req_review as rr on r.rqId = rr.fk_rq_id ").
		append("where r.project_id = ? and rr.project_id = ? and rr.status=0 and rr.reviewer = ?");
		logger.debug(sql.toString());
		
		try {
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, reviewerId);
		rs = ps.executeQuery();
		// 数据访问
		while (rs.next()) {
			String[] comList = new String[5];
			comList[0] = rs.getString(1);
			comList[1] = rs.getString(2);
			comList[2] = rs.getString(3);
			comList[3] = rs.getString(4);
			comList[4] = rs.getString(5);
			vec.add(comList);
		}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return vec;
	}
	
	/**
	 * 取得需求的基本信息。
	 * 
	 * @param projectId		当前项目ID
	 * @param requirementId	被点击的需求项目的ID
	 * @param lang      当前使用语言
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugsByName(Integer projectId, Integer requirementId, String lang) throws SQLException {
		// Returns at most one Object array for the requirement, because only the first row is
		// read. An unknown requirement gives an empty Vector.
		String schema = null;
		schema = this.describe(projectId);
		// session
		Session session = openSession();
		// 连接
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		// 执行语句
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT RQID,NAME,RQ_STATE,PRIORITY,REQ_RBT,RQ_Remark,created_user,").
		append("created_date,RQ_LAST_MENDER,RQ_LAST_ModifiedDate from ").append(schema).append(".requirement where project_id= ? and RQID= ?");
		logger.debug(sql.toString());
		
		try {
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, requirementId);
		rs = ps.executeQuery();
		// 数据访问
		if (rs.next()) {
			Object[] comList = new Object[10];
			
			comList[0] = rs.getString("RQID");
			comList[1] = rs.getString("NAME");
			// The stored PRIORITY is used as an index into the label array for lang. Example:
			// PRIORITY 1 gives the second label, and a value outside the array's bounds throws
			// ArrayIndexOutOfBoundsException.
			comList[2] = Requirement2.priorityOptions(lang)[rs.getInt("PRIORITY")];
			comList[3] = rs.getString("REQ_RBT");
			// Slots 4 and 7 hold java.sql.Date objects while the other slots hold Strings, so
			// callers must not cast every slot to String.
			comList[4] = rs.getDate("created_date");
			comList[5] = rs.getString("created_user");
			comList[6] = rs.getString("RQ_LAST_MENDER");
			comList[7] = rs.getDate("RQ_LAST_ModifiedDate");
			comList[8] = rs.getString("RQ_Remark");
			comList[9] = rs.getString("RQ_STATE");
			vec.add(comList);
		}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return vec;
	}
	
	/**
	 * 取得当前需求的审阅记录，以及参与了这个需求的审阅者。
	 * 
	 * @param projectId	 当前项目ID
	 * @param requirementId  在需求列表被点击的需求的ID
	 * @param reviewerId   当前登录的用户ID（未使用）
	 * @return
	 * @throws SQLException
	 */
	public Vector countBugs(Integer projectId, Integer requirementId, Integer reviewerId) throws SQLException {
		// Lists every review row of the requirement; reviewerId takes no part in the query. The
		// two left joins keep review rows whose reviewer is missing from the project user list or
		// whose user is not enabled, and those arrays get null id and username.
		String schema = null;
		schema = this.describe(projectId);
		// session
		Session session = openSession();
		// 连接
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		// 执行语句
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.id,usr.username ,").
		append(" 0 flag FROM ").append(schema).append(".tc_req_review review ").
		append("left join ").append(schema).append(".project_user_list_table user_list on review.project_id = user_list.project_id and review.reviewer = user_list.user_id ").
		append("left join ").append(schema).append(".User_table usr on user_list.user_id = usr.id and usr.enabled = 1 ").
		append("where review.project_id = ? and review.fk_rq_id = ?");
		logger.debug(sql.toString());
		
		try {
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, requirementId);
		rs = ps.executeQuery();
		// 数据访问
		while (rs.next()) {
			
			String[] comList = new String[7];
			comList[0] = rs.getString("pk_id");
			comList[1] = rs.getString("status");
			comList[2] = rs.getString("remark");
			// A null review_datetime leaves slot 3 null instead of throwing. The flag slot always
			// carries the constant 0 from the select list.
			Date d = rs.getDate("review_datetime");
			if(d!=null){
				comList[3] = d.toString();
			}
			comList[4] = rs.getString("id");
			comList[5] = rs.getString("username");
			comList[6] = rs.getString("flag");
			vec.add(comList);
		}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return vec;
	}
	
	/**
	 * 取得需求关联的场景列表。
	 * 
	 * @param projectId	 当前项目ID
	 * @param requirementId  在需求列表被点击的需求的ID
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugTags(Integer projectId, Integer requirementId) throws SQLException {
		// Lists a requirement's scenes as ten-String arrays. sceneimg is selected but not placed
		// in the array. created_date goes through toString, so each scene row needs a non-null
		// created_date.
		String schema = null;
		schema = this.describe(projectId);
		// session
		Session session = openSession();
		// 连接
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		// 执行语句
		StringBuffer sql = new StringBuffer();
		sql.append("select pk_id,scene_name,scene_desc,scene_RBT, scene_Complexity,target_source,file_name,master,created_user,created_date,sceneimg from ").
		append(schema).append(".tc_req_scene where project_id= ? and fk_req_id = ?");
		
		try {
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, requirementId);
		rs = ps.executeQuery();
		// 数据访问
		while (rs.next()) {
			String[] comList = new String[10];
			
			comList[0] = rs.getString("pk_id");
			comList[1] = rs.getString("scene_name");
			comList[2] = rs.getString("scene_desc");
			comList[3] = rs.getString("scene_RBT");
			comList[4] = rs.getString("scene_Complexity");
			comList[5] = rs.getString("target_source");
			comList[6] = rs.getString("file_name");
			comList[7] = rs.getString("master");
			comList[8] = rs.getString("created_user");
			comList[9] = rs.getDate("created_date").toString();
			vec.add(comList);
		}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return vec;
	}
	
	/**
	 * 取得需求下各场景的用例及其缺陷数。
	 * 
	 * @param projectId 当前项目ID
	 * @param reviewerId 被点击的需求的ID
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugOwners(Integer projectId, Integer reviewerId) throws SQLException {
		// reviewerId is bound as the requirement id (fk_req_id). The scenes of that requirement
		// are inner-joined to their cases, and bc counts the project's bug_table rows that point
		// at each case. A case without bugs still appears, with bc 0. Rows come ordered by scene
		// pk_id.
		String schema = null;
		schema = this.describe(projectId);
		// session
		Session session = openSession();
		// 连接
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		// 执行语句
		StringBuffer sql = new StringBuffer();
		// 联查场景表和用例表，并统计用例的缺陷数
		sql.append("select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name,cs.name,cs.case_RBT,cs.is_Invalidation,")
				.append("cs.auditing_state,cs.description,(select count(id) from ")
				.append(schema).append(".bug_table where project_id = ? and fk_case_id = cs.pk_id) as bc from ")
				.append("(select fk_req_id,scene_name,pk_id from ")
				.append(schema).append(".tc_req_scene where project_Id = ? and fk_req_id = ? ) sc ")
				.append("inner join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from ")
				.append(schema).append(".allcase where project_Id = ? ) cs ")
				.append("on sc.pk_id = cs.fk_scene_id order by sc.pk_id");
		
		try {
		ps = con.prepareStatement(sql.toString());
		// Binding follows the placeholders in text order: the bug-count subquery's project, then
		// the scene filter's project and requirement, then the case filter's project.
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, reviewerId);
		ps.setInt(4, projectId);
		rs = ps.executeQuery();
		// 数据访问
		while (rs.next()) {
			String[] comList = new String[10];
			
			comList[0] = rs.getString("fk_req_id");
			comList[1] = rs.getString("scene_name");
			comList[2] = rs.getString("description");
			comList[3] = rs.getString("pk_id");
			// A null case name becomes an empty string, while other slots can still be null. Slots
			// 2 and 5 both receive the description column.
			comList[4] = rs.getString("name") == null?"":rs.getString("name");
			comList[5] = rs.getString("description");
			comList[6] = rs.getString("case_RBT");
			comList[7] = rs.getString("is_Invalidation");
			comList[8] = rs.getString("auditing_state");
			comList[9] = rs.getString("bc");
			vec.add(comList);
		}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return vec;
	}
	
	/**
	 * 取得需求下各场景用例的缺陷列表。
	 * 
	 * @param projectId 当前项目ID
	 * @param requirementId 需求ID
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugVersions(Integer projectId, Integer requirementId) throws SQLException {
		// Joins scenes, their cases and the bugs on those cases inside the derived table
		// scene_case. It then left-joins tx_pklistmemo rows, keyed by plname and tx_value, for
		// resolution, status, severity and priority text, and user_table for reporter and handler
		// names. A missing lookup gives null text rather than dropping the bug. Only the severity
		// lookup also requires memo_severity.project_Id = -1.
		String schema = null;
		schema = this.describe(projectId);
		// session
		Session session = openSession();
		// 连接
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		// 执行语句
		StringBuffer sql = new StringBuffer();
		// 联查场景表、用例表和缺陷表
		sql.append("select scene_case.*,")
				.append("memo_resolution.tx_desc reso_desc,")
				.append("memo_status.tx_desc status_desc,")
				.append("memo_severity.tx_desc severity_desc,")
				.append("memo_priority.tx_desc priority_desc,")
				.append("user_reporter.username reporter,")
				.append("user_handler.username handler from (select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name,")
				.append(" cs.name,bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated,bug.reporter_id,bug.handler_id")
				.append(",bug.priority,bug.severity,bug.resolution from ")
				.append(schema).append(".tc_req_scene sc,")
				.append(schema).append(".allcase cs,")
				.append(schema).append(".bug_table bug where sc.project_id = cs.project_id and sc.pk_id = cs.fk_scene_id and ")
				.append("sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case ")
				.append("left join ").append(schema).append(".tx_pklistmemo memo_resolution on ")
				.append("memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ")
				.append("left join ").append(schema).append(".tx_pklistmemo memo_status on  memo_status.tx_value = scene_case.status and memo_status.plname = ")
				.append("'bug_table_status' left join ").append(schema).append(".tx_pklistmemo memo_severity on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = ")
				.append("'bug_table_severity' and memo_severity.project_Id = -1 left join ").append(schema).append(".tx_pklistmemo memo_priority on  memo_priority.tx_value = scene_case.priority and")
				.append(" memo_priority.plname = 'bug_table_priority' left join ").append(schema).append(".user_table user_reporter on  scene_case.reporter_id = user_reporter.id ")
				.append("left join ").append(schema).append(".user_table user_handler on  scene_case.handler_id = user_handler.id where scene_case.project_id = ? and scene_case.fk_req_id = ?");
		try {
		
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, requirementId);
		rs = ps.executeQuery();
		// 数据访问
		while (rs.next()) {
			String[] comList = new String[14];
			
			comList[0] = rs.getString("scene_id");
			comList[1] = rs.getString("scene_name");
			comList[2] = rs.getString("case_id");
			comList[3] = rs.getString("name");
			comList[4] = rs.getString("id");
			comList[5] = rs.getString("alias");
			comList[6] = rs.getString("status_desc");
			comList[7] = rs.getString("reso_desc");
			comList[8] = rs.getString("severity_desc");
			comList[9] = rs.getString("priority_desc"); 
			comList[10] = rs.getString("date_submitted");
			// last_updated is read as a date and converted to text only when present, while
			// date_submitted is read directly as a String.
			Date lastUpdated = rs.getDate("last_updated");
			comList[11] = lastUpdated == null ? null : lastUpdated.toString();
			comList[12] = rs.getString("reporter");
			comList[13] = rs.getString("handler");
			vec.add(comList);
		}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return vec;
	}
	
	/**
	 * 更新需求审阅者审阅信息。
	 * 
	 * @param projectId
	 * 		项目ID
	 * @param requirementId
	 * 		在需求列表被点击的需求的ID
	 * @param reviewerId
	 * 		审阅者ID
	 * @param status
	 * 		审阅者点击选中的状态
	 * @param remark
	 * 		审阅者填写的备注
	 * @throws SQLException
	 */
	public void updateBugField(Integer projectId, Integer requirementId, Integer reviewerId, Integer status,
			String remark) throws SQLException {
		// Records one reviewer's decision on a requirement by setting status, remark and
		// review_datetime on every tc_req_review row matching the project, reviewer and
		// requirement. The time is a string from CommonUtils.currentDateTimeString, not a
		// timestamp. On failure the method rolls back and rethrows without logging.
		String schema = null;
		schema = this.describe(projectId);
		// session
		Session session = openSession();
		// 连接
		Connection con = session.connection();
		PreparedStatement ps = null;
		// 执行语句
		String sql = null;
		sql = "update " + schema
					+ ".tc_req_review set status = ? ,review_datetime =?, remark = ? " +
							"where project_id = ? and reviewer = ? and fk_rq_id = ? ";
		try {
			con.setAutoCommit(false);
			ps = con.prepareStatement(sql);
			ps.setInt(1, status);
			ps.setString(2, CommonUtils.currentDateTimeString());
			ps.setString(3, remark);
			ps.setInt(4, projectId);
			ps.setInt(5, reviewerId);
			ps.setInt(6, requirementId);
			ps.executeUpdate();
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			throw e;
		} finally {
			this.closeResources(null, ps, con, session);
		}
	}
	
	/**
	 * 取得当前检视者待审阅的用例数组。
	 * 
	 * @param projectId
	 *            当前项目ID
	 * @param reviewerId
	 *            审阅者ID
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugReviews(Integer projectId, Integer reviewerId) throws SQLException {
		// Case counterpart of listBugComments: pending (status 0) tc_allcase_review rows for the
		// reviewer, joined to their case. Each element is a five-String array of case pk_id,
		// table_name, name, review pk_id and status.
		String schema = null;
		schema = this.describe(projectId);
		// session
		Session session = openSession();
		// 连接
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		// 执行语句
		StringBuffer sql = new StringBuffer();
		// 待审阅的用例
		sql.append(
				"select c.pk_id,c.table_name,c.name,cr.pk_id,cr.status from ").append(
				schema).append(".allcase c ").append("inner join ").append(
				schema).append(".tc_allcase_review cr on c.project_id = cr.project_id and c.pk_id = cr.fk_case_id ").append(
				"where cr.status = 0 and c.project_id = ? and cr.reviewer = ?");
		
		try {
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, reviewerId);
		rs = ps.executeQuery();
		// 数据访问
		while (rs.next()) {
			String[] comList = new String[5];
			comList[0] = rs.getString(1);
			comList[1] = rs.getString(2);
			comList[2] = rs.getString(3);
			comList[3] = rs.getString(4);
			comList[4] = rs.getString(5);
			vec.add(comList);
		}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return vec;
	}
	
	/**
	 * 取得指派给处理人的缺陷列表。
	 * 
	 * @param projectId
	 *            当前项目ID
	 * @param handlerId
	 *            处理人ID
	 * @return
	 * @throws SQLException
	 */
	public Vector listBugLinks(Integer projectId, Integer handlerId) throws SQLException {
		// Lists the project's bugs assigned to handlerId, with the same tx_pklistmemo and
		// user_table left joins as listBugVersions, except that the severity lookup has no project
		// restriction. Unmatched lookups give null descriptions.
		String schema = null;
		schema = this.describe(projectId);
		// session
		Session session = openSession();
		// 连接
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		// 执行语句
		StringBuffer sql = new StringBuffer();
		sql.append("select bug.id,bug.bug_new_id,bug.alias,")
				.append(
						"bug.summary,bug.reproducibility,bug.category,bug.deadline,bug.fk_case_id")
				.append(
						",bug.status,bug.date_submitted,bug.last_updated,bug.reporter_id,bug.handler_id")
				.append(
						",bug.priority,bug.severity,bug.resolution,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc")
				.append(
						",memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc,user_reporter.username reporter,user_handler.username handler ")
				.append("from ").append(schema).append(".bug_table bug ")
				.append("left join ").append(schema).append(
						".tx_pklistmemo memo_resolution on ").append(
						" memo_resolution.tx_value = bug.resolution and memo_resolution.plname = 'bug_table_resolution' ")
				.append("left join ").append(schema).append(
						".tx_pklistmemo memo_status on  memo_status.tx_value = bug.status and memo_status.plname = 'bug_table_status' ")
				.append("left join ").append(schema).append(
						".tx_pklistmemo memo_severity on  memo_severity.tx_value = bug.severity and memo_severity.plname = 'bug_table_severity' ")
				.append("left join ").append(schema).append(
						".tx_pklistmemo memo_priority on  memo_priority.tx_value = bug.priority and memo_priority.plname = 'bug_table_priority' ")
				.append("left join ").append(schema).append(
						".user_table user_reporter on  bug.reporter_id = user_reporter.id ")
				.append("left join ").append(schema).append(
						".user_table user_handler on  bug.handler_id = user_handler.id ")
				.append("where bug.project_id = ? and bug.handler_id = ?");
		
		try {
		ps = con.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, handlerId);
		rs = ps.executeQuery();
		// 数据访问
		while (rs.next()) {
			String[] comList = new String[16];
			// Columns are fetched by table-qualified labels such as bug.id. Slots 4 to 7 carry the
			// looked-up descriptions and the reporter name; the other slots carry raw bug columns.
			comList[0] = rs.getString("bug.id");
			comList[1] = rs.getString("bug.bug_new_id");
			comList[2] = rs.getString("bug.alias");
			comList[3] = rs.getString("bug.summary");
			comList[4] = rs.getString("severity_desc");
			comList[5] = rs.getString("reso_desc");
			comList[6] = rs.getString("status_desc");
			comList[7] = rs.getString("reporter");
			comList[8] = rs.getString("bug.date_submitted");
			comList[9] = rs.getString("bug.priority");
			comList[10] = rs.getString("bug.severity");
			comList[11] = rs.getString("bug.reproducibility");
			comList[12] = rs.getString("bug.category");
			comList[13] = rs.getString("bug.deadline");
			comList[14] = rs.getString("bug.last_updated");
			comList[15] = rs.getString("bug.fk_case_id");
			vec.add(comList);
		}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return vec;
	}

	/**
	 * 记录检出对象.
	 * 
	 * @param projectId
	 * @param operation 1:新建任务 2:使用已有任务
	 * @param taskId 任务ID
	 * @param principal 任务名称
	 * @param version  任务类型
	 * @param note  创建人
	 * @param startDate  预期开始时间
	 * @param endDate  预期结束时间
	 * @param flag 任务状态 
	 * @param remark 任务描述
	 * @param linkIds 关联ID列表
	 * @param checkers  检视人列表
	 * @return
	 * @throws SQLException
	 */
	public int createBugRecord(int operation, int taskId, int projectId,
			String principal, int version, String note, String startDate,
			String endDate, int flag, String remark, List linkIds,
			List checkers) throws SQLException {
		// Creates or reuses a task and attaches review work to it in one transaction. Operation 1
		// inserts a new tc_task row with task_ID 0 through insertRequirementTask and takes its
		// generated key. Operation 2 adopts taskId as the key, and any other value inserts no
		// task. The value returned is whatever filter's sortNo holds at the end.
		Session session = null;
		Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        
        CaseInfo filter=new CaseInfo();
		try {
			this.describe(projectId);
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			
			if(operation==1){
				//新建检出
				filter.setOwnerId(0);
				// The parameters map onto the row as follows: principal fills ownerName
				// (task_name), note fills description (task_creator), remark fills tag
				// (task_remark), version fills rank (Task_Type) and flag fills Task_State.
				filter.setOwnerName(principal);
				filter.setDescription(note);
				// Date.valueOf accepts only hyphen-separated year-month-day text and otherwise
				// throws IllegalArgumentException. That exception is not an SQLException, so it
				// skips the catch block and reaches the finally block with nothing committed.
				filter.setStartDate(Date.valueOf(startDate));
	            filter.setEndDate(Date.valueOf(endDate));

	            filter.setFlag(flag);
	            filter.setTag(remark);
	            filter.setRank(version);
	            
				//创建一条任务记录，返回ID
				this.insertRequirementTask(filter, projectId, conn);
			}
			if(operation==2){
				//任务ID
				filter.setSortNo(taskId);
			}
			// linkIds must not be null. When it is empty, only the task row from operation 1 is
			// committed. Otherwise one tc_task_links row stores all ids joined by commas, with
			// version as its link type.
			if (linkIds.size() > 0) {
				//创建任务关联记录
				this.insertTaskLinks(filter.getSortNo(),linkIds,version,conn, projectId);
				//创建检视记录
				switch (version) {
				// version chooses the review table: 2 for tc_req_review, 4 for tc_allcase_review,
				// 5 for tc_scene_review. Any other version keeps the link row but creates no
				// review rows.
				case 2:this.insertRequirementReviews(projectId,checkers,linkIds,conn);break;
				case 4:this.insertCaseReviews(projectId,checkers,linkIds,conn);break;
				case 5:this.insertSceneReviews(projectId,checkers,linkIds,conn);break;
				}
			}

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			
			this.closeResources(rs, st, conn, session);
		}
		return filter.getSortNo();
	}

	/**
	 * Inserts a reduced tc_task row (name, creator, remark, dates, state, type) on the caller's
	 * connection. Like insertTask, it writes the first generated key into filter's sortNo; the
	 * columns it leaves out get the table's defaults.
	 */
	public void insertRequirementTask(CaseInfo filter, Integer projectId,Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
		ResultSet rs = null;
        try {
			StringBuffer sql = new StringBuffer()
					.append("insert into ")
					.append(schema)
					.append(".tc_task ")
					.append("(task_ID,project_id,task_name,task_creator")
					.append(",task_remark,Task_Start_Date,Task_End_Date,Task_State,Task_Type)")
					.append(" values (?,?,?,?,?,?,?,?,?)");
			logger.debug(sql.toString());
			ps = conn.prepareStatement(sql.toString(), java.sql.Statement.RETURN_GENERATED_KEYS);
            int i = 1;
            ps.setInt(i++, filter.getOwnerId());
            ps.setInt(i++, projectId);
            ps.setString(i++, filter.getOwnerName());
            ps.setString(i++, filter.getDescription());
            ps.setString(i++, filter.getTag());
            ps.setDate(i++, filter.getStartDate());
            ps.setDate(i++, filter.getEndDate());
            ps.setInt(i++, filter.getFlag());
            ps.setInt(i++, filter.getRank());
            ps.executeUpdate();
            rs=ps.getGeneratedKeys();
            if(rs.next()){
            	filter.setSortNo(rs.getInt(1));
            	logger.debug(filter.getSortNo());
            }
        } finally {
            if (rs != null) {rs.close();}
            if (ps != null) {ps.close();}
        }
	}
	
	/**
	 * Stores the whole id list in one tc_task_links row as comma-joined text. Example: ids [3, 7,
	 * 12] give "3,7,12", which getBugSummary, getBugStatistics, listBugFlags and the update and
	 * reset methods later split on commas. principal is the task key and version is the link type.
	 */
	public void insertTaskLinks(int principal, List ids, int version,Connection conn, Integer projectId) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
		int size=ids.size();
		StringBuffer sb=new StringBuffer();
	    for(int i=0;i<size;i++){
			if(i!=0){sb.append(",");}
			sb.append(ids.get(i));
		}
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"insert into ").append(schema).append(".tc_task_links")
	    		.append(" (TC_TASK_ID,TC_LINK_TYPE,TC_LINK_ID)")
	    		.append(" values(?,?,?)").toString());
            int i=1;
            ps.setInt(i++, principal);
            ps.setInt(i++, version);
            ps.setString(i++, sb.toString());
            ps.execute();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}
	
	/**
	 * Adds a pending review row (status 0) for every reviewer and requirement pair not already in
	 * tc_req_review for the project. The existing pairs come from listRequirementReviewers and are
	 * read once before the loops. Pairs inserted during this call are not checked against each
	 * other, so a reviewer listed twice gets two rows.
	 */
	public void insertRequirementReviews(int projectId,List reviewers,List modules, Connection conn) throws SQLException {
		String schema = describe(projectId);
		List mods=this.listRequirementReviewers(projectId,conn);
		
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"insert into ").append(schema).append(".tc_req_review")
	    		.append(" (PROJECT_ID,reviewer,status,fk_rq_id)")
	    		.append(" values(?,?,?,?)").toString());
            int i;
            int size3=modules.size();
            // The outer loop runs per module and the inner loop per reviewer, and the batch
            // executes after each module. Example: reviewers [4, 6], modules [10] and an existing
            // row for user 4 on module 10 give a batch holding only (6, 10).
            for(int x=0;x<size3;x++){
            	int size1=reviewers.size();
            	for(int y=0;y<size1;y++){
            		i=1;
            		// Entries are parsed through toString, so reviewers and modules may hold
            		// Integers or numeric Strings. Anything else throws NumberFormatException.
            		int reviewer=Integer.parseInt(reviewers.get(y).toString());
            		int module=Integer.parseInt(modules.get(x).toString());
            		int size2=mods.size();
        			boolean tag=false;
        			for(int j=0;j<size2;j++){
        				if(reviewer==Integer.parseInt(((Map)mods.get(j)).get("userId").toString())&&module==Integer.parseInt(((Map)mods.get(j)).get("moduleId").toString())){
        					tag=true;
        					break;
        				}
        			}
        			if(!tag){
                		ps.setInt(i++, projectId);
                		ps.setInt(i++, reviewer);
                		ps.setInt(i++, 0);
                        ps.setInt(i++, module);
                        ps.addBatch();
        			}
            	}            	
                ps.executeBatch();
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}

	/**
	 * Applies the same pairing and skip logic as insertRequirementReviews to tc_allcase_review,
	 * with case ids as modules and existing pairs from listCaseReviewers.
	 */
	public void insertCaseReviews(int projectId,List reviewers,List modules,Connection conn) throws SQLException {
		String schema = describe(projectId);
		List mods=this.listCaseReviewers(projectId,conn);
		
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"insert into ").append(schema).append(".tc_allcase_review")
	    		.append(" (PROJECT_ID,reviewer,status,fk_case_id)")
	    		.append(" values(?,?,?,?)").toString());
            int i;
            int size3=modules.size();
            for(int x=0;x<size3;x++){
            	int size1=reviewers.size();
            	for(int y=0;y<size1;y++){
            		i=1;
            		int reviewer=Integer.parseInt(reviewers.get(y).toString());
            		int module=Integer.parseInt(modules.get(x).toString());
            		int size2=mods.size();
        			boolean tag=false;
        			for(int j=0;j<size2;j++){
        				if(reviewer==Integer.parseInt(((Map)mods.get(j)).get("userId").toString())&&module==Integer.parseInt(((Map)mods.get(j)).get("moduleId").toString())){
        					tag=true;
        					break;
        				}
        			}
        			if(!tag){
                		ps.setInt(i++, projectId);
                		ps.setInt(i++, reviewer);
                		ps.setInt(i++, 0);
                        ps.setInt(i++, module);
                        ps.addBatch();
        			}
            	}            	
                ps.executeBatch();
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}

	/**
	 * Reads every scene review pair of the project as maps holding Integer userId and moduleId,
	 * the shape that insertSceneReviews scans. The result set and statement are closed before
	 * returning; the connection stays with the caller.
	 */
	public List listSceneReviewers(int projectId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
		List list=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    ps = conn.prepareStatement(new StringBuffer(
    		"select reviewer,fk_scene_id from ").append(schema)
    		.append(".tc_scene_review where project_id = ?").toString());
	    ps.setInt(1, projectId);
	    rs=ps.executeQuery();
	    Map mp=null;
	    while(rs.next()){
	    	mp = new HashMap();
	    	mp.put("userId", rs.getInt(1));
	    	mp.put("moduleId", rs.getInt(2));
	    	list.add(mp);
	    }
	    rs.close();
	    ps.close();
		return list;
	}

	/**
	 * Scene version of the review insert: the same skip logic against listSceneReviewers, writing
	 * tc_scene_review rows.
	 */
	public void insertSceneReviews(int projectId,List reviewers,List modules,Connection conn) throws SQLException {
		String schema = describe(projectId);
		List mods=this.listSceneReviewers(projectId,conn);
		
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"insert into ").append(schema).append(".tc_scene_review")
	    		.append(" (PROJECT_ID,reviewer,status,fk_scene_id)")
	    		.append(" values(?,?,?,?)").toString());
            int i;
            int size3=modules.size();
            for(int x=0;x<size3;x++){
            	int size1=reviewers.size();
            	for(int y=0;y<size1;y++){
            		i=1;
            		int reviewer=Integer.parseInt(reviewers.get(y).toString());
            		int module=Integer.parseInt(modules.get(x).toString());
            		int size2=mods.size();
        			boolean tag=false;
        			for(int j=0;j<size2;j++){
        				// Unlike the other two insert methods, it casts map values straight to
        				// Integer, which matches what listSceneReviewers stores.
        				if(reviewer==Integer.parseInt(((Integer)((Map)mods.get(j)).get("userId")).toString())&&module==Integer.parseInt(((Integer)((Map)mods.get(j)).get("moduleId")).toString())){
        					tag=true;
        					break;
        				}
        			}
        			if(!tag){
                		ps.setInt(i++, projectId);
                		ps.setInt(i++, reviewer);
                		ps.setInt(i++, 0);
                        ps.setInt(i++, module);
                        ps.addBatch();
        			}
            	}            	
                ps.executeBatch();
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}
	
	/**
	 * Updates the remark, dates and state of one task by project and id on the caller's
	 * connection. The date strings follow the same Date.valueOf format rule as in createBugRecord.
	 */
	public void updateTaskDetails(int projectId, int recordId,String startDate,String endDate,int flag,String remark, Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer()
            .append("update ").append(schema).append(".tc_task set task_remark = ?")
            .append(",Task_Start_Date = ?,Task_End_Date = ?,Task_State = ? where project_id = ? and id = ?").toString());
            int i=1;
            ps.setString(i++, remark);
            ps.setDate(i++, Date.valueOf(startDate));
            ps.setDate(i++, Date.valueOf(endDate));
            ps.setInt(i++, flag);
            ps.setInt(i++, projectId);
            ps.setInt(i++, recordId);
            ps.execute();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}

	/**
	 * Builds a review overview for a task. loadTaskLinks supplies id, taskId, linkType and linkId,
	 * and the link type picks the loader. The result is that link map plus key obj, which holds
	 * the loader's map, or an empty map when no loader ran.
	 */
	public Map getBugSummary(int projectId, int recordId) throws SQLException {
		this.describe(projectId);
		Map reviews=new HashMap();
		
		Session session = null;
		Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        Map map=new HashMap();
		try {
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			
			map=this.loadTaskLinks(recordId,conn,projectId);
			
			String[] linkId=null;
			// linkId stays null when the task has no link row, and then no loader runs. Example:
			// linkId "3,7" splits into ["3", "7"], which the loader pastes into its in-list.
			if(map.get("linkId")!=null){
				linkId=map.get("linkId").toString().split(",");
			}
			if(linkId!=null&&linkId.length>0){
				// Link types other than 2, 4 and 5 leave reviews empty.
				switch (Integer.parseInt(map.get("linkType").toString())) {
				case 2:
					reviews=this.loadRequirementLinkedReviews(projectId,linkId,conn);
					break;
				case 4:
					reviews=this.loadCaseLinkedReviews(projectId,linkId,conn);
					break;
				case 5:
					reviews=this.loadSceneLinkedReviews(projectId,linkId,conn);
					break;
				}
			}
			// The connection was switched to manual commit, so this commit ends the transaction
			// opened by the reads before closeResources runs.
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, st, conn, session);
		}
		map.put("obj", reviews);
		return map;
	}
	
	/**
	 * Reads the task's tc_task_links row into a flat map. If several rows share the task id, each
	 * loop pass overwrites the keys, so the map holds the last row returned. When there is no row,
	 * the map is empty.
	 */
	public Map loadTaskLinks(int recordId,Connection conn, Integer projectId) throws SQLException {
		String schema=this.describe(projectId);
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    Map map = new HashMap();
	    ps = conn.prepareStatement(new StringBuffer(
    		"select ID,TC_TASK_ID,TC_LINK_TYPE,TC_LINK_ID from ").append(schema)
    		.append(".tc_task_links where tc_task_id = ?").toString());
	    ps.setInt(1, recordId);
	    rs=ps.executeQuery();
	    while(rs.next()){
	    	map.put("id", rs.getInt(1));
	    	map.put("taskId", rs.getInt(2));
	    	map.put("linkType", rs.getInt(3));
	    	map.put("linkId", rs.getString(4));
	    }
	    rs.close();
	    ps.close();
	    return map;
	}
	
    /**
     * Returns the project's existing (reviewer, requirement) pairs as maps with Integer userId and
     * moduleId. insertRequirementReviews uses them to skip pairs already present.
     */
    public List listRequirementReviewers(int projectId,Connection conn) throws SQLException {
    	String schema=this.describe(projectId);
		List list=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    ps = conn.prepareStatement(new StringBuffer(
    		"select reviewer,fk_rq_id from ").append(schema)
    		.append(".tc_req_review where project_id = ?").toString());
	    ps.setInt(1, projectId);
	    rs=ps.executeQuery();
	    Map mp=null;
	    while(rs.next()){
	    	mp = new HashMap();
	    	mp.put("userId", rs.getInt(1));
	    	mp.put("moduleId", rs.getInt(2));
	    	list.add(mp);
	    }
	    rs.close();
	    ps.close();
		return list;
	}

 	/**
 	 * Builds three views of the reviews on the given requirements: moduleInfo maps rqId to name,
 	 * userInfo uses reviewers as keys so each appears once, and reviewInfo lists every review
 	 * pk_id. The ids are pasted into the in-list as text, so each must be numeric for the SQL to
 	 * parse.
 	 */
 	public Map loadRequirementLinkedReviews(int projectId,String[] requirementId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
        Map map=new HashMap();
        
		Map moduleInfo=new HashMap();
		Map userInfo=new HashMap();
		List reviewInfo=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    
	    StringBuffer sb=new StringBuffer()
		.append("SELECT r.rqId,r.name,re.pk_id,re.reviewer FROM ").append(schema).append(".requirement as r " )
		.append("inner join ").append(schema).append(".tc_req_review as re on r.rqid = re.fk_rq_id");
	    sb.append(" where r.project_id = ? and re.project_id = ? and r.rqid in (");
		// Example: ids ["3", "7"] give "r.rqid in (3,7)". Two reviewers on requirement 3 then
		// yield one moduleInfo entry, two reviewInfo ids and two userInfo keys.
		int length=requirementId.length;
	    for(int i=0;i<length;i++){
			if(i!=0){sb.append(",");}
			sb.append(requirementId[i]);
		}
	    sb.append(")");
	    ps = conn.prepareStatement(sb.toString());
	    ps.setInt(1, projectId);
	    ps.setInt(2, projectId);
	    rs=ps.executeQuery();
	    while(rs.next()){
	    	moduleInfo.put(rs.getInt(1),rs.getString(2));
	    	reviewInfo.add(rs.getInt(3));
	    	userInfo.put(rs.getString(4),"");
	    }
	    map.put("moduleInfo", moduleInfo);
	    map.put("userInfo", userInfo);
	    map.put("reviewInfo", reviewInfo);
	    rs.close();
	    ps.close();
		return map;
	}
 	
	/**
	 * Case counterpart of listRequirementReviewers, reading tc_allcase_review pairs for
	 * insertCaseReviews.
	 */
	public List listCaseReviewers(int projectId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
		List list=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    ps = conn.prepareStatement(new StringBuffer(
    		"select reviewer,fk_case_id from ").append(schema)
    		.append(".tc_allcase_review where project_id = ?").toString());
	    ps.setInt(1, projectId);
	    rs=ps.executeQuery();
	    Map mp=null;
	    while(rs.next()){
	    	mp = new HashMap();
	    	mp.put("userId", rs.getInt(1));
	    	mp.put("moduleId", rs.getInt(2));
	    	list.add(mp);
	    }
	    rs.close();
	    ps.close();
		return list;
	}
 	
	/**
	 * Case counterpart of loadRequirementLinkedReviews, joining allcase to tc_allcase_review by
	 * case pk_id.
	 */
	public Map loadCaseLinkedReviews(int projectId,String[] caseId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
		Map map=new HashMap();
        
		Map moduleInfo=new HashMap();
		Map userInfo=new HashMap();
		List reviewInfo=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    
	    StringBuffer sb=new StringBuffer()
		.append("SELECT r.pk_id,r.name,re.pk_id,re.reviewer FROM ").append(schema).append(".allcase as r " )
		.append("inner join ").append(schema).append(".tc_allcase_review as re on r.pk_id = re.fk_case_id");
	    sb.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
		int length=caseId.length;
	    for(int i=0;i<length;i++){
			if(i!=0){sb.append(",");}
			sb.append(caseId[i]);
		}
	    sb.append(")");
	    ps = conn.prepareStatement(sb.toString());
	    ps.setInt(1, projectId);
	    ps.setInt(2, projectId);
	    rs=ps.executeQuery();
	    while(rs.next()){
	    	moduleInfo.put(rs.getInt(1),rs.getString(2));
	    	reviewInfo.add(rs.getInt(3));
	    	userInfo.put(rs.getString(4),"");
	    }
	    map.put("moduleInfo", moduleInfo);
	    map.put("userInfo", userInfo);
	    map.put("reviewInfo", reviewInfo);
	    rs.close();
	    ps.close();
		return map;
	}
	
	/**
	 * Scene counterpart, which takes names from testPlan rows joined to tc_scene_review by pk_id.
	 */
	public Map loadSceneLinkedReviews(int projectId,String[] sceneId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
		Map map=new HashMap();
        
		Map moduleInfo=new HashMap();
		Map userInfo=new HashMap();
		List reviewInfo=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    
	    StringBuffer sb=new StringBuffer()
		.append("SELECT r.pk_id,r.name,re.pk_id,re.reviewer FROM ").append(schema).append(".testPlan as r " )
		.append("inner join ").append(schema).append(".tc_scene_review as re on r.pk_id = re.fk_scene_id");
	    sb.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
		int length=sceneId.length;
	    for(int i=0;i<length;i++){
			if(i!=0){sb.append(",");}
			sb.append(sceneId[i]);
		}
	    sb.append(")");
	    ps = conn.prepareStatement(sb.toString());
	    ps.setInt(1, projectId);
	    ps.setInt(2, projectId);
	    rs=ps.executeQuery();
	    while(rs.next()){
	    	moduleInfo.put(rs.getInt(1),rs.getString(2));
	    	reviewInfo.add(rs.getInt(3));
	    	userInfo.put(rs.getString(4),"");
	    }
	    map.put("moduleInfo", moduleInfo);
	    map.put("userInfo", userInfo);
	    map.put("reviewInfo", reviewInfo);
	    rs.close();
	    ps.close();
		return map;
	}
	
	/**
	 * Uses the same link lookup and type dispatch as getBugSummary, but puts under obj a list of
	 * this user's own review rows instead of an overview map. A task with no link, or with an
	 * unknown type, gives an empty list.
	 */
	public Map getBugStatistics(int projectId, int recordId,int userId) throws SQLException {
		this.describe(projectId);
		List reviews=new ArrayList();
		
		Session session = null;
		Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        Map map=new HashMap();
		try {
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			
			map=this.loadTaskLinks(recordId,conn,projectId);
			
			String[] linkId=null;
			if(map.get("linkId")!=null){
				linkId=map.get("linkId").toString().split(",");
			}
			if(linkId!=null&&linkId.length>0){
				switch (Integer.parseInt(map.get("linkType").toString())) {
				case 2:
					reviews=this.loadRequirementLinkedReviewStatus(projectId,linkId,userId,conn);
					break;
				case 4:
					reviews=this.loadCaseLinkedReviewStatus(projectId,linkId,userId,conn);
					break;
				case 5:
					reviews=this.loadSceneLinkedReviewStatus(projectId,linkId,userId,conn);
					break;
				}
			}
			
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, st, conn, session);
		}
		map.put("obj", reviews);
		return map;
	}
	
	/**
	 * Produces one map per review that userId holds on the listed requirements, with moduleId,
	 * moduleName, status and remark as Strings.
	 */
	public List loadRequirementLinkedReviewStatus(int projectId,String[] moduleId,int userId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
        List info=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    
	    StringBuffer sb=new StringBuffer()
		.append("SELECT r.rqId,r.name,re.status,re.remark FROM ").append(schema).append(".requirement as r " )
		.append("inner join ").append(schema).append(".tc_req_review as re on r.rqid = re.fk_rq_id");
	    sb.append(" where r.project_id = ? and re.project_id = ? and re.reviewer = ? and r.rqid in (");
		int length=moduleId.length;
	    for(int i=0;i<length;i++){
			if(i!=0){sb.append(",");}
			sb.append(moduleId[i]);
		}
	    sb.append(")");
	    ps = conn.prepareStatement(sb.toString());
	    ps.setInt(1, projectId);
	    ps.setInt(2, projectId);
	    ps.setInt(3, userId);
	    rs=ps.executeQuery();
	    Map map=null;
	    while(rs.next()){
	    	map=new HashMap();
	    	
	    	map.put("moduleId", rs.getString(1));
	    	map.put("moduleName",rs.getString(2));
	    	map.put("status", rs.getString(3));
	    	// A null remark is replaced by an empty string, so callers never see null under
	    	// remark.
	    	map.put("remark", rs.getString(4)==null||rs.getString(4).isEmpty()?"":rs.getString(4));
	    	info.add(map);
	    }
	    rs.close();
	    ps.close();
		return info;
	}
	
	/**
	 * Case counterpart, joining allcase to tc_allcase_review and filtering by reviewer.
	 */
	public List loadCaseLinkedReviewStatus(int projectId,String[] moduleId,int userId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
        List info=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    
	    StringBuffer sb=new StringBuffer()
		.append("SELECT r.pk_id,r.name,re.status,re.remark FROM ").append(schema).append(".allcase as r " )
		.append("inner join ").append(schema).append(".tc_allcase_review as re on r.pk_id = re.fk_case_id");
	    sb.append(" where r.project_id = ? and re.project_id = ? and re.reviewer = ? and r.pk_id in (");
		int length=moduleId.length;
	    for(int i=0;i<length;i++){
			if(i!=0){sb.append(",");}
			sb.append(moduleId[i]);
		}
	    sb.append(")");
	    ps = conn.prepareStatement(sb.toString());
	    ps.setInt(1, projectId);
	    ps.setInt(2, projectId);
	    ps.setInt(3, userId);
	    rs=ps.executeQuery();
	    Map map=null;
	    while(rs.next()){
	    	map=new HashMap();
	    	
	    	map.put("moduleId", rs.getString(1));
	    	map.put("moduleName",rs.getString(2));
	    	map.put("status", rs.getString(3));
	    	map.put("remark", rs.getString(4)==null||rs.getString(4).isEmpty()?"":rs.getString(4));
	    	info.add(map);
	    }
	    rs.close();
	    ps.close();
		return info;
	}
	
	/**
	 * Scene counterpart, joining testplan to tc_scene_review and filtering by reviewer.
	 */
	public List loadSceneLinkedReviewStatus(int projectId,String[] moduleId,int userId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
        List info=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    
	    StringBuffer sb=new StringBuffer()
		.append("SELECT r.pk_id,r.name,re.status,re.remark FROM ").append(schema).append(".testplan as r " )
		.append("inner join ").append(schema).append(".tc_scene_review as re on r.pk_id = re.fk_scene_id");
	    sb.append(" where r.project_id = ? and re.project_id = ? and re.reviewer = ? and r.pk_id in (");
		int length=moduleId.length;
	    for(int i=0;i<length;i++){
			if(i!=0){sb.append(",");}
			sb.append(moduleId[i]);
		}
	    sb.append(")");
	    ps = conn.prepareStatement(sb.toString());
	    ps.setInt(1, projectId);
	    ps.setInt(2, projectId);
	    ps.setInt(3, userId);
	    rs=ps.executeQuery();
	    Map map=null;
	    while(rs.next()){
	    	map=new HashMap();
	    	
	    	map.put("moduleId", rs.getString(1));
	    	map.put("moduleName",rs.getString(2));
	    	map.put("status", rs.getString(3));
	    	map.put("remark", rs.getString(4)==null||rs.getString(4).isEmpty()?"":rs.getString(4));
	    	info.add(map);
	    }
	    rs.close();
	    ps.close();
		return info;
	}
	
	/**
	 * Rewrites a task's details and link set in one transaction. It reads the old link ids before
	 * overwriting the link row, deletes the review rows of those old ids, then inserts pending
	 * reviews for linkNames (the reviewers) across links (the new ids). Because deletion comes
	 * first, a reviewer who keeps a module loses the earlier status and remark and starts again at
	 * status 0.
	 */
	public void updateBugRecord(int projectId, int relId, int version, int recordId, String startDate, String endDate, int flag, String remark, List links, List linkNames) throws SQLException {
		this.describe(projectId);
		Session session = null;
		Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        Map map=new HashMap();
		try {
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			
			this.updateTaskDetails(projectId,recordId,startDate,endDate,flag,remark,conn);
			map=this.loadTaskLinks(recordId,conn,projectId);
			// The task must already have a link row. Without one, map.get returns null and
			// toString throws NullPointerException, which the SQLException catch does not handle.
			String[] linkId=map.get("linkId").toString().split(",");
			
			this.updateTaskLinkIds(relId, links, conn, projectId);

			// Reading the old ids must happen before updateTaskLinkIds, which replaces them.
			// Versions other than 2, 4 and 5 change the link ids but leave review rows as they
			// were.
			switch (version) {
			case 2:
				this.deleteRequirementReviews(projectId,linkId,conn);
				this.insertRequirementReviews(projectId,linkNames,links,conn);
				break;
			case 4:
				this.deleteCaseReviews(projectId,linkId,conn);
				this.insertCaseReviews(projectId,linkNames,links,conn);
				break;
			case 5:
				this.deleteSceneReviews(projectId,linkId,conn);
				this.insertSceneReviews(projectId,linkNames,links,conn);
				break;
			}
			
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, st, conn, session);
		}
	}
	
	/**
	 * Overwrites tc_link_id of link row relId with the new comma-joined ids, in the format
	 * insertTaskLinks writes, and leaves the link type unchanged.
	 */
	public void updateTaskLinkIds(int relId, List links, Connection conn, Integer projectId) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
		int size=links.size();
		StringBuffer sb=new StringBuffer();
	    for(int i=0;i<size;i++){
			if(i!=0){sb.append(",");}
			sb.append(links.get(i));
		}
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"update ").append(schema).append(".tc_task_links")
	    		.append(" set tc_link_id = ?")
	    		.append(" where id = ?").toString());
            int i=1;
            ps.setString(i++, sb.toString());
            ps.setInt(i++, relId);
            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}
	
	/**
	 * Updates the task's details, then drops its link row and its review rows while keeping the
	 * task itself. The old link ids are read before the link row is deleted so the review deletes
	 * still know which ids to remove.
	 */
	public void updateBugSimple(int projectId, int relId, int version, int recordId, String startDate, String endDate,int flag,String remark) throws SQLException {
		Session session = null;
		Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        Map map=new HashMap();
		try {
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			
			this.updateTaskDetails(projectId,recordId,startDate,endDate,flag,remark,conn);
			map=this.loadTaskLinks(recordId,conn,projectId);
			
			String[] linkId=map.get("linkId").toString().split(",");
			
			this.deleteTaskLink(relId, conn,projectId);

			// Only versions 2 and 4 delete review rows. For any other version, including 5, review
			// rows stay in place.
			switch (version) {
			case 2:this.deleteRequirementReviews(projectId,linkId,conn);break;
			case 4:this.deleteCaseReviews(projectId,linkId,conn);break;
			}
			
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, st, conn, session);
		}
	}
	
	/**
	 * Physically deletes a tc_task row by project and id, whereas deleteBugLink only sets
	 * task_enable.
	 */
	public void deleteTaskRecord(int projectId,int recordId,Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"delete from ").append(schema).append(".tc_task where project_id = ? and id = ?").toString());
            ps.setInt(1, projectId);
            ps.setInt(2, recordId);
            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}

	/**
	 * Removes one tc_task_links row by its own id, the value loadTaskLinks returns under key id.
	 */
	public void deleteTaskLink(int relId,Connection conn, Integer projectId) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"delete from ").append(schema).append(".tc_task_links where id = ?").toString());
            ps.setInt(1, relId);
            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}
	
	/**
	 * Batches one delete per linked id, removing every reviewer's row for each requirement. Each
	 * id must be numeric text, or Integer.parseInt throws NumberFormatException before the batch
	 * runs.
	 */
	public void deleteRequirementReviews(int projectId, String[] linkId,Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"delete from ").append(schema).append(".tc_req_review where project_id = ? and fk_rq_id = ?").toString());
            int size=linkId.length;
            for(int i=0;i<size;i++){
            	ps.setInt(1, projectId);
                ps.setInt(2, Integer.parseInt(linkId[i].toString()));
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}

	/**
	 * Case counterpart, deleting tc_allcase_review rows for each linked case id.
	 */
	public void deleteCaseReviews(int projectId, String[] linkId,Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"delete from ").append(schema).append(".tc_allcase_review where project_id = ? and fk_case_id = ?").toString());
            int size=linkId.length;
            for(int i=0;i<size;i++){
            	ps.setInt(1, projectId);
                ps.setInt(2, Integer.parseInt(linkId[i].toString()));
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}
	
	/**
	 * Scene counterpart, deleting tc_scene_review rows for each linked scene id.
	 */
	public void deleteSceneReviews(int projectId, String[] linkId,Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"delete from ").append(schema).append(".tc_scene_review where project_id = ? and fk_scene_id = ?").toString());
            int size=linkId.length;
            for(int i=0;i<size;i++){
            	ps.setInt(1, projectId);
                ps.setInt(2, Integer.parseInt(linkId[i].toString()));
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}

	/**
	 * Applies one reviewer's (rev) decisions in one transaction. version picks the review table as
	 * in createBugRecord; any other value changes nothing but still commits.
	 */
	public void assignBugs(int projectId, int rev, int version,
			List reviews) throws SQLException {
		
		Session session = null;
		Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        
		try {
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			
			switch (version) {
			case 2:this.updateRequirementReviews(projectId,rev,reviews,conn);break;
			case 4:this.updateCaseReviews(projectId,rev,reviews,conn);break;
			case 5:this.updateSceneReviews(projectId,rev,reviews,conn);break;
			}
			
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, st, conn, session);
		}
	}
	
	/**
	 * Each list element is turned into text and parsed as a JSON object with keys status, desc and
	 * moduleId. Example: {"status":1,"desc":"ok","moduleId":42} sets status 1 and remark ok on
	 * requirement 42's row for reviewer rev.
	 */
	public void updateRequirementReviews(int projectId, int rev, List modules, Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"update ").append(schema).append(".tc_req_review set status = ?,remark = ? where project_id = ? and fk_rq_id = ? and reviewer = ?").toString());
            int size=modules.size();
            JSONObject content=null;
            for(int i=0;i<size;i++){
            	// A missing key makes json-lib's getInt or getString throw a JSONException, which
            	// is not an SQLException, so the caller's catch block skips its rollback.
            	content=JSONObject.fromObject(modules.get(i).toString());
            	ps.setInt(1, content.getInt("status"));
                ps.setString(2, content.getString("desc"));
                ps.setInt(3, projectId);
                ps.setInt(4, content.getInt("moduleId"));
                ps.setInt(5, rev);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}
	
	/**
	 * Case counterpart, using the same JSON keys against tc_allcase_review rows.
	 */
	public void updateCaseReviews(int projectId, int rev, List modules, Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"update ").append(schema).append(".tc_allcase_review set status = ?,remark = ? where project_id = ? and fk_case_id = ? and reviewer = ?").toString());
            int size=modules.size();
            JSONObject content=null;
            for(int i=0;i<size;i++){
            	content=JSONObject.fromObject(modules.get(i).toString());
            	ps.setInt(1, content.getInt("status"));
                ps.setString(2, content.getString("desc"));
                ps.setInt(3, projectId);
                ps.setInt(4, content.getInt("moduleId"));
                ps.setInt(5, rev);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}
	
	/**
	 * Scene counterpart, using the same JSON keys against tc_scene_review rows.
	 */
	public void updateSceneReviews(int projectId, int rev, List modules, Connection conn) throws SQLException {
		String schema = describe(projectId);
		PreparedStatement ps = null;
	    try {
            ps = conn.prepareStatement(new StringBuffer(
	    		"update ").append(schema).append(".tc_scene_review set status = ?,remark = ? where project_id = ? and fk_scene_id = ? and reviewer = ?").toString());
            int size=modules.size();
            JSONObject content=null;
            for(int i=0;i<size;i++){
            	content=JSONObject.fromObject(modules.get(i).toString());
            	ps.setInt(1, content.getInt("status"));
                ps.setString(2, content.getString("desc"));
                ps.setInt(3, projectId);
                ps.setInt(4, content.getInt("moduleId"));
                ps.setInt(5, rev);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
	}
	
	/**
	 * Removes a task together with whatever links it. If a link row exists, the review rows for
	 * its ids (link types 2 and 4 only) and the link row go first, then the tc_task row itself,
	 * all in one commit. A task without a link row simply loses its task row.
	 */
	public void resetBugState(int projectId,int taskId) throws SQLException {
		Session session = null;
		Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
		try {
			this.describe(projectId);
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			
			Map map=this.loadTaskLinks(taskId,conn,projectId);
			if(map!=null&&map.size()>0){
				int linkType=Integer.parseInt(map.get("linkType").toString());
				String[] linkId=map.get("linkId").toString().split(",");
				switch (linkType) {
				case 2:this.deleteRequirementReviews(projectId,linkId,conn);break;
				case 4:this.deleteCaseReviews(projectId,linkId,conn);break;
				}
				// The link row is deleted by the id stored in it, not by the task id.
				this.deleteTaskLink(Integer.parseInt(map.get("id").toString()),conn,projectId);
			}
			
			this.deleteTaskRecord(projectId,taskId,conn);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, st, conn, session);
		}
	}
	
	/**
	 * Uses the same dispatch as getBugSummary but returns a flat list of every reviewer's rows,
	 * each map holding status, remark, userId, moduleId and moduleName. No link, or an unknown
	 * type, gives an empty list.
	 */
	public List listBugFlags(int projectId,int taskId) throws SQLException {
		Session session = null;
		Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
        
        List list=new ArrayList();
		Map map=new HashMap();
		try {
			this.describe(projectId);
			session = this.openSession();
			conn =  session.connection();
			conn.setAutoCommit(false);
			
			map=this.loadTaskLinks(taskId,conn,projectId);
			String[] linkId=null;
			if(map.get("linkId")!=null){
				linkId=map.get("linkId").toString().split(",");
			}
			if(linkId!=null&&linkId.length>0){
				switch (Integer.parseInt(map.get("linkType").toString())) {
				case 2:
					list=this.listRequirementLinkedItems(projectId,linkId,conn);
					break;
				case 4:
					list=this.listCaseLinkedItems(projectId,linkId,conn);
					break;
				case 5:
					list=this.listSceneLinkedItems(projectId,linkId,conn);
					break;
				}
			}
			
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			this.closeResources(rs, st, conn, session);
		}
		return list;
	}
	
	/**
	 * Unlike loadRequirementLinkedReviewStatus, it does not filter by reviewer, so a requirement
	 * with three reviewers yields three maps. A null remark becomes an empty string.
	 */
	public List listRequirementLinkedItems(int projectId,String[] moduleId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
		List list=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    
	    StringBuffer sb=new StringBuffer()
	    .append("SELECT re.status,re.remark,re.reviewer,r.rqid,r.name FROM ").append(schema).append(".requirement as r ")
	    .append("inner join ").append(schema).append(".tc_req_review as re on r.rqid = re.fk_rq_id");
	    sb.append(" where r.project_id = ? and re.project_id = ? and r.rqid in (");
	    int length=moduleId.length;
	    for(int i=0;i<length;i++){
	    	if(i!=0){sb.append(",");}
	    	sb.append(moduleId[i]);
	    }
	    sb.append(")");
	    ps = conn.prepareStatement(sb.toString());
	    ps.setInt(1, projectId);
	    ps.setInt(2, projectId);
	    
	    rs=ps.executeQuery();
	    Map map=null;
	    while(rs.next()){
	    	map=new HashMap();
	    	map.put("status", rs.getString(1));
	    	map.put("remark", rs.getString(2)==null||rs.getString(2).isEmpty()?"":rs.getString(2));
	    	map.put("userId", rs.getString(3));
	    	map.put("moduleId", rs.getString(4));
	    	map.put("moduleName", rs.getString(5));
	    	list.add(map);
	    }
	    rs.close();
	    ps.close();
	    return list;
	}
	
	/**
	 * Case counterpart, joining allcase to tc_allcase_review for every reviewer.
	 */
	public List listCaseLinkedItems(int projectId,String[] caseId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
		List list=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    
	    StringBuffer sb=new StringBuffer()
	    .append("SELECT re.status,re.remark,re.reviewer,r.pk_id,r.name FROM ").append(schema).append(".allcase as r ")
	    .append("inner join ").append(schema).append(".tc_allcase_review as re on r.pk_id = re.fk_case_id");
	    sb.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
	    int length=caseId.length;
	    for(int i=0;i<length;i++){
	    	if(i!=0){sb.append(",");}
	    	sb.append(caseId[i]);
	    }
	    sb.append(")");
	    ps = conn.prepareStatement(sb.toString());
	    ps.setInt(1, projectId);
	    ps.setInt(2, projectId);
	    
	    rs=ps.executeQuery();
	    Map map=null;
	    while(rs.next()){
	    	map=new HashMap();
	    	map.put("status", rs.getString(1));
	    	map.put("remark", rs.getString(2)==null||rs.getString(2).isEmpty()?"":rs.getString(2));
	    	map.put("userId", rs.getString(3));
	    	map.put("moduleId", rs.getString(4));
	    	map.put("moduleName", rs.getString(5));
	    	list.add(map);
	    }
	    rs.close();
	    ps.close();
	    return list;
	}
	
	/**
	 * Scene counterpart, joining testPlan to tc_scene_review for every reviewer.
	 */
	public List listSceneLinkedItems(int projectId,String[] sceneId,Connection conn) throws SQLException {
		String schema=this.describe(projectId);
		List list=new ArrayList();
		PreparedStatement ps = null;
	    ResultSet rs=null;
	    
	    StringBuffer sb=new StringBuffer()
	    .append("SELECT re.status,re.remark,re.reviewer,r.pk_id,r.name FROM ").append(schema).append(".testPlan as r ")
	    .append("inner join ").append(schema).append(".tc_scene_review as re on r.pk_id = re.fk_scene_id");
	    sb.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
	    int length=sceneId.length;
	    for(int i=0;i<length;i++){
	    	if(i!=0){sb.append(",");}
	    	sb.append(sceneId[i]);
	    }
	    sb.append(")");
	    ps = conn.prepareStatement(sb.toString());
	    ps.setInt(1, projectId);
	    ps.setInt(2, projectId);
	    
	    rs=ps.executeQuery();
	    Map map=null;
	    while(rs.next()){
	    	map=new HashMap();
	    	map.put("status", rs.getString(1));
	    	map.put("remark", rs.getString(2)==null||rs.getString(2).isEmpty()?"":rs.getString(2));
	    	map.put("userId", rs.getString(3));
	    	map.put("moduleId", rs.getString(4));
	    	map.put("moduleName", rs.getString(5));
	    	list.add(map);
	    }
	    rs.close();
	    ps.close();
	    return list;
	}
	
}
