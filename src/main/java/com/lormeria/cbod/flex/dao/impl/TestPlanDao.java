/*
 * Reads and writes test plans, their cycles, the test sets attached to cycles, run results, custom
 * attribute values and defect links, using plain JDBC on the connection of a Hibernate session.
 * Most methods first resolve a per-project schema with describe(projectId) and splice it into the
 * SQL as a table prefix. They then bind parameters and map rows to TestPlan, TestPlanCycle or
 * TestPlanCycleSet objects, maps, arrays or JSON, and release the result set, statement,
 * connection and session afterwards. Plans form a tree through their tier string: a descendant's
 * tier begins with its ancestor's tier, and a three-character tier marks a top-level (version)
 * plan. Cycles form a two-level tree through parentId, where 0 marks a top-level cycle.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.TestPlanService;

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
 * Has no state of its own apart from the logger. Schema lookup, session opening, tier numbering
 * and resource closing come from UserScopedDao, so the synchronized methods only serialize callers
 * against each other on this one instance.
 */
public class TestPlanDao extends UserScopedDao implements
		TestPlanService {

	/**
	 * Receives each generated SQL string at debug level and exception messages at error level.
	 */
	Logger logger = Logger.getLogger(TestPlanDao.class);

	/**
	 * Returns only root plans, with their descendants attached via setChild. It relies on "order
	 * by tier" so that every descendant row comes directly after its root row.
	 */
	public List listPlansByProject(Integer projectId) throws SQLException {

		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Holds only root plans; child rows are attached to a root and never added here.
		List tcPlans = new ArrayList();

		try {
			//session&connection
			String schema = describe(projectId);
			// The JDBC connection is borrowed from this session, and both are handed back together
			// through closeResources in the finally block.
			session = openSession();
			con = session.connection();
			// sql
			String sql = new StringBuilder(
					"SELECT pk_id,name,estimate_startDate,estimate_endDate,")
					.append("fact_startDate,fact_endDate,description,tier,default1,default2,default3 from ")
					.append(schema).append(".testplan where project_Id =? order by tier")
					.toString();

			logger.debug(sql);
			// Last root plan added; children found later are attached to it.
			TestPlan tp = null;
			// Tier of the last root. It starts empty so that the first row always becomes a root,
			// whatever its tier.
			String temp = "";
			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			// 执行查询语句，返回ResultSet
			rs = ps.executeQuery();
			// Example: tiers "001", "001001", "001002", "002" yield two roots, and "001" gets two
			// children.
			while (rs.next()) {
				// Column 8 is tier, the key for deciding root versus child.
				String tier = rs.getString(8);
				// 判断是否是子节点
				if (!"".equals(temp) && tier.startsWith(temp)) {
					TestPlan tpChild = new TestPlan();

					tpChild.setPkId(rs.getInt(1));
					tpChild.setPlanName(rs.getString(2));
					tpChild.setEstiStartDate(rs.getTimestamp(3));
					tpChild.setEstiEndDate(rs.getTimestamp(4));
					tpChild.setFactStartDate(rs.getTimestamp(5));
					tpChild.setFactEndDate(rs.getTimestamp(6));
					tpChild.setDesc(rs.getString(7));
					tpChild.setTier(rs.getString(8));
					tpChild.setMp(rs.getString(9));
					tpChild.setCr(rs.getString(10));
					tpChild.setHj(rs.getString(11));

					// Every descendant at any depth is attached to the same root, because temp is
					// only ever a root's tier. For example, "001001003" also goes under "001".
					tp.setChild(tpChild);// 将子节点加入到父节点
					// Skips the root handling below, so temp keeps the root's tier and deeper rows
					// still compare against it.
					continue;
				}

				tp = new TestPlan();
				tp.setPkId(rs.getInt(1));
				tp.setPlanName(rs.getString(2));
				tp.setEstiStartDate(rs.getTimestamp(3));
				tp.setEstiEndDate(rs.getTimestamp(4));
				tp.setFactStartDate(rs.getTimestamp(5));
				tp.setFactEndDate(rs.getTimestamp(6));
				tp.setDesc(rs.getString(7));
				tp.setTier(rs.getString(8));
				tp.setMp(rs.getString(9));
				tp.setCr(rs.getString(10));
				tp.setHj(rs.getString(11));

				tcPlans.add(tp);
				// Later rows whose tier starts with this value count as this plan's descendants.
				temp = tier;
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return tcPlans;
	}

	/**
	 * Builds a two-level cycle tree for one plan, and the returned list holds only top-level
	 * cycles. Because rows are ordered by parentId, every parentId-0 row is read, and put into
	 * tpcMap, before any child row looks its parent up.
	 */
	public List listPlanCyclesByPlan(Integer plan_id, Integer projectId) throws SQLException {

		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List plan_cycles = new ArrayList();

		try {
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();

			TestPlanCycle tpc = null;
			// Maps the pk_id of each top-level cycle to its object so that child rows can find
			// their parent.
			Map<Integer, TestPlanCycle> tpcMap = new HashMap();
			// sql
			String sql = new StringBuilder(
					"SELECT pk_id,name,startDate,endDate,Description,cycle_type,cycle_state,parentId,default1,default2,default3 FROM ")
					.append(schema).append(".plan_cycle where plan_id =? order by parentId")
					.toString();
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, plan_id);
			// 执行查询语句，返回ResultSet
			rs = ps.executeQuery();
			// Example: rows (pk 5, parent 0), (pk 7, parent 0), (pk 9, parent 5) return [5, 7],
			// and 9 becomes a child of 5.
			while (rs.next()) {
				tpc = new TestPlanCycle();
				tpc.setPkId(rs.getInt(1));
				tpc.setName(rs.getString(2));
				tpc.setStartDate(rs.getTimestamp(3));
				tpc.setEndDate(rs.getTimestamp(4));
				tpc.setDescription(rs.getString(5));
				tpc.setCycleType(rs.getInt(6));
				tpc.setCycleState(rs.getInt(7));
				tpc.setParentId(rs.getInt(8));

				// 如果是父节点，put进map，并且加到plan_cycle进行返回
				if (rs.getInt("parentId") == 0) {
					tpcMap.put(tpc.getPkId(), tpc);
					plan_cycles.add(tpc);
				}
				// 否则作为子节点加入父节点
				else {
					// Only top-level cycles are in the map, so a child can attach only to a
					// parentId-0 cycle; the tree has at most two levels.
					tpcMap.get(tpc.getParentId()).addChild(tpc);
				}
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return plan_cycles;
	}

	/**
	 * 列出当前项目下的顶层计划（tier长度为3）
	 * @return List<TestPlan>
	 * @throws SQLException 
	 */
	public List listPlansByUser(Integer projectId) throws SQLException {
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List tcPlans = new ArrayList();

		try {
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			// sql
			String sql = new StringBuilder(
					"SELECT pk_id,name,estimate_startDate,estimate_endDate,")
					.append("fact_startDate,fact_endDate,description,tier from ")
					.append(schema).append(".testplan where project_Id =? order by tier")
					.toString();

			logger.debug(sql);
			TestPlan tp = null;
			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			// 执行查询语句，返回ResultSet
			rs = ps.executeQuery();
			while (rs.next()) {
				// The top-level filter runs in Java on the tier length. Only pk_id and name are
				// filled in on the returned plans.
				if(rs.getString("tier").length()==3){
					tp = new TestPlan();
					tp.setPkId(rs.getInt("pk_id"));
					tp.setPlanName(rs.getString("name"));
					tcPlans.add(tp);
				}
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return tcPlans;
	}

	/**
	 * Returns null when no plan of planType 2 has this pk_id in the project. Tier is not read into
	 * the result.
	 */
	public TestPlan getTestPlan(Integer projectId, Integer pk_id) throws SQLException {
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		TestPlan tp = null;

		try {
			//session&connection
			String schema = describe(projectId);
			
			session = openSession();
			con = session.connection();

			String sql = new StringBuilder(
					"SELECT pk_id,name,estimate_startDate,estimate_endDate,")
					.append("fact_startDate,fact_endDate,description,default1,default2,default3 from ")
					.append(schema).append(".testplan where project_Id =? and pk_id = ? and planType = 2 order by tier").toString();

			logger.debug(sql);

			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, pk_id);
			rs = ps.executeQuery();

			if (rs.next()) {
				tp = new TestPlan();
				tp.setPkId(rs.getInt("pk_id"));
				tp.setPlanName(rs.getString("name"));
				tp.setEstiStartDate(rs.getTimestamp("estimate_startDate"));
				tp.setEstiEndDate(rs.getTimestamp("estimate_endDate"));
				tp.setFactStartDate(rs.getTimestamp("fact_startDate"));
				tp.setFactEndDate(rs.getTimestamp("fact_endDate"));
				tp.setDesc(rs.getString("description"));
				tp.setMp(rs.getString("default1"));
				tp.setCr(rs.getString("default2"));
				tp.setHj(rs.getString("default3"));
			}

		} finally {
			closeResources(rs, ps, con, session);
		}
		return tp;
	}

	/**
	 * Returns true when another plan with the same name exists among the direct children of the
	 * given tier. Pass the plan's own pk_id so that a match on the plan itself does not count.
	 */
	public boolean checkPlanName(String name, Integer pk_id, String tier, Integer projectId)throws SQLException {
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean b = false;

		try {
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			// sql
			String sql = new StringBuilder("select pk_Id from ")
					.append(schema)
					.append(".testplan where project_Id =? and name = ? and tier like ?")
					.toString();
			logger.debug(sql);

			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, name);
			// Each "_" in LIKE matches exactly one character, so this matches tiers exactly three
			// characters longer than the given one. For example, "001" gives "001___", which
			// matches "001002" but not "001" or "001002003". An empty tier gives "___", which
			// matches the top-level plans.
			ps.setString(3, tier.concat("___"));
			rs = ps.executeQuery();
			// Only the first matching row is compared with pk_id.
			if (rs.next()) {
				if (pk_id.intValue() != rs.getInt(1)) {
					b = true;
				}
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return b;
	}

	/**
	 * Returns true when another cycle of the same plan and type already has this name. For type 2,
	 * the check is limited to cycles with the same parentId. The same lookup is repeated in
	 * saveCycle to find a new cycle's id.
	 */
	public boolean checkPlanSchedule(String name, Integer planId,Integer cycleId,Integer parentId,Integer cycle_type, Integer projectId)throws SQLException {
	    Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			// sql
			StringBuffer sb = new StringBuffer();
			String s = new StringBuilder(
					"SELECT pk_id FROM ").append(schema)
					.append(".plan_cycle where plan_id = ? and name = ? and cycle_type=?")
					.toString();
			sb.append(s);
			// The optional parentId condition becomes placeholder 4; the binding below follows the
			// same cycle_type test so that the counts match.
			if(cycle_type==2){
				sb.append(" and parentId=?");
			}
			logger.debug(sb.toString());

			ps = con.prepareStatement(sb.toString());
			ps.setInt(1, planId);
			ps.setString(2, name);
			ps.setInt(3, cycle_type);
			if(cycle_type==2){
				ps.setInt(4, parentId);
			}
			rs = ps.executeQuery();
			if (rs.next()) {
				// cycleId is unboxed for the comparison. A new cycle can pass an id that no row
				// has, so any name match counts as a conflict.
				if (cycleId!=rs.getInt(1)) {
					return true;
				}
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return false;
	}

	// 保存计划
	public synchronized Integer savePlan(TestPlan tp, Integer projectId) throws SQLException {
		// Synchronized, so on this instance the tier allocation and the insert run without
		// interleaving with another savePlan call.
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Stays -1 when the driver returns no generated key.
		int rtn = -1;
		try {
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			// Manual commit puts the tier allocation and the insert in one transaction on this
			// connection.
			con.setAutoCommit(false);
			
			// 获取tier编号规则并保存
			String tier = "000";
			// Plans of type 1 take the next tier at the top level, with an empty parent tier. Any
			// other type takes it under tp.getTier(), which on input must hold the parent's tier
			// and is then replaced with the new one.
			if(tp.getPlanType() == 1){
				tier = nextTestcenterTierCode("TestPlan", "", con, projectId);   
			}else{
				tier = nextTestcenterTierCode("TestPlan", tp.getTier(), con, projectId);   
			}
			tp.setTier(tier);

			// sql
			String sql = new StringBuilder(
					"insert into ")
					.append(schema)
					.append(".testplan ")
					.append("(project_id,name,estimate_startDate,estimate_endDate,Description,created_User,created_Date,tier,planType,default1,default2,default3) ")
					.append("values (?,?,?,?,?,?,?,?,?,?,?,?)").toString();

			logger.debug(sql);
			// The new pk_id is read back from the generated keys rather than by a follow-up query.
			ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, projectId);
			ps.setString(2, tp.getPlanName());
			ps.setTimestamp(3, tp.getEstiStartDate());
			ps.setTimestamp(4, tp.getEstiEndDate());
			ps.setString(5, tp.getDesc());
			ps.setString(6, tp.getCreatedUser());
			ps.setTimestamp(7, tp.getCreatedDate());
			ps.setString(8, tier);
			ps.setInt(9, tp.getPlanType());
			ps.setString(10, tp.getMp());
			ps.setString(11, tp.getCr());
			ps.setString(12, tp.getHj());

			ps.execute();
			
			rs=ps.getGeneratedKeys();
			if(rs.next()){
				rtn = rs.getInt(1);
			}
			
			con.commit();
		} catch (SQLException se) {
			// Logs the error and rethrows it unchanged to the caller.
			logger.error(se.getMessage());
			throw se;
		} finally {
			closeResources(rs, ps, con, session);
		}
		return rtn;
	}

	// 更新计划
	public void updatePlan(TestPlan tp, Integer projectId) throws SQLException{
		// Updates the editable columns of one plan by pk_id, then copies the new name into
		// plan_version_req. Both changes commit in one transaction.
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		PreparedStatement pp = null;
		ResultSet rs = null;
		try {
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			// sql
			String sql = new StringBuilder(
					"update ")
					.append(schema)
					.append(".testplan ")
					.append("set name=?,estimate_startDate=?,estimate_endDate=?,fact_startDate=?,Fact_EndDate=?,Description=?,default1=?,default2=?,default3=? ")
					.append("where pk_id = ?").toString();

			logger.debug(sql);
			ps = con.prepareStatement(sql);
			
			ps.setString(1, tp.getPlanName());
			ps.setTimestamp(2, tp.getEstiStartDate());
			ps.setTimestamp(3, tp.getEstiEndDate());
			ps.setTimestamp(4, tp.getFactStartDate());
			ps.setTimestamp(5, tp.getFactEndDate());
			ps.setString(6, tp.getDesc());
			ps.setString(7, tp.getMp());
			ps.setString(8, tp.getCr());
			ps.setString(9, tp.getHj());
			ps.setInt(10, tp.getPkId());

			ps.executeUpdate();
			
			// Rows in plan_version_req whose version_id equals this plan's pk_id keep version_name
			// in step with the plan name.
			pp = con.prepareStatement(new StringBuilder("update ").append(schema).append(".plan_version_req ").append("set version_name = ? where version_id = ?").toString());
			pp.setString(1, tp.getPlanName());
			pp.setInt(2, tp.getPkId());
			pp.executeUpdate();
			
			con.commit();
		} finally {
			closeResources(rs, ps, con, session);
		}
	}
	
	// 删除计划
	public void deletePlan(Integer planId, Integer projectId) throws SQLException {
		// Deletes a plan in dependency order: its cycle sets, then its cycles, its requirement
		// links, and finally the plan with all its tier descendants. Everything commits together.
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			// All four deletes commit together, or none of them are committed.
			con.setAutoCommit(false);
			
			//1.删除相归属于这个测试计划的cycleset
			String sql = new StringBuilder("delete ")
					.append("tmp from ").append(schema)
					.append(".plan_cycle_set tmp inner join ")
					.append(schema)
					.append(".plan_cycle cycle on tmp.cycle_Id = cycle.pk_id where tmp.project_Id = ? and  cycle.plan_id = ?")
					.toString();
			// Cycle sets are found through a join on plan_cycle, so they must be deleted before
			// the plan_cycle rows that the join needs.
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, planId);
			ps.execute();
			
			//2.删除测试计划所属的循环
			sql = new StringBuilder(
					"delete from ")
					.append(schema)
					.append(".plan_cycle where plan_id = ?")
					.toString();
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, planId);
			ps.execute();			
			
			//3.删除这个测试计划归属的requirement
			sql = new StringBuilder("delete from ").append(schema).append(".plan_version_req where project_id = ? and version_id = ?").toString();
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, planId);
			ps.execute();			

			// 4.删除测试计划
			String tier = null;
			// The tier is read so that the final delete can also remove every descendant plan.
			sql = new StringBuilder("select tier from ").append(schema).append(".testPlan where pk_id = ?").toString();
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			if(rs.next()){
				tier = rs.getString(1);
			}
			// When the plan id is unknown, tier stays null and no plan rows are deleted, but the
			// earlier deletes still commit.
			if(tier != null){
				sql = new StringBuilder("delete from ")
						.append(schema)
						.append(".TestPlan where tier like ? and project_Id = ?")
						.toString();
				logger.debug(sql);
				ps = con.prepareStatement(sql);
				// The pattern tier + "%" matches the plan itself and every plan whose tier starts
				// with it. For example, "001" also matches "001002" and "001002003".
				ps.setString(1, tier + "%");
				ps.setInt(2, projectId);
				ps.execute();
			}
			
			con.commit();
		} finally {
			closeResources(rs, ps, con, session);
		}
	}

	/**
	 * 判断该计划下的循环是否关联了测试集
	 * @param planId
	 * @param projectId
	 * @return boolean,如果关联，返回为true，否则为false
	 * @throws SQLException 
	 */
	public boolean isPlanClosed(Integer planId,Integer projectId) throws SQLException {
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			// Counts test sets attached to any cycle of the plan. Any count above zero makes the
			// method return true.
			String sql = new StringBuilder("select count(*) count from ").append(schema)
					.append(".plan_cycle_set tmp inner join ")
					.append(schema)
					.append(".plan_cycle cycle on tmp.cycle_Id = cycle.pk_id where tmp.project_Id = ? and  cycle.plan_id = ?")
					.toString();
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, planId);
			rs = ps.executeQuery();
			if(rs.next()){
				// Returning inside try still runs the finally block, so resources are released on
				// this path as well.
				if(rs.getInt(1)>0) return true;
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return false;
	}
	
	/**
	 * Removes one cycle's test sets and then the cycle row, in a single commit.
	 */
	public void deleteCycle(Integer cycleId,Integer projectId) throws SQLException{
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			// The two deletes commit together, with the sets deleted before the cycle they
			// reference.
			con.setAutoCommit(false);
			
			//1.删除这个循环下的cycleset
			String sql = new StringBuilder("delete from ").append(schema)
					.append(".plan_cycle_set where project_Id = ? and  cycle_id = ?").toString();
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			ps.execute();
			
			//2.删除循环
			sql = new StringBuilder(
					"delete from ")
					.append(schema)
					.append(".plan_cycle where pk_id = ?")
					.toString();
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, cycleId);
			ps.execute();		
			
			con.commit();
		} finally {
			closeResources(rs, ps, con, session);
		}	
	}
	
	
	/**
	 * Returns true when at least one test set is attached to the given cycle in the project.
	 */
	public boolean isPlanRunnable(Integer cycle_id,Integer projectId)
			throws SQLException {
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			String sql = new StringBuilder("select count(*) from ").append(schema)
					.append(".plan_cycle_set tmp where tmp.project_Id = ? and  cycle_id = ?")
					.toString();
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, cycle_id);
			rs = ps.executeQuery();
			if(rs.next()){
				if(rs.getInt(1)>0) return true;
			}
		} catch (SQLException se) {
			// Logs and rethrows; the finally block still closes resources.
			logger.error(se.getMessage());
			throw se;
		} finally {
			closeResources(rs, ps, con, session);
		}		
		return false;
	}	

	/**
	 * 为计划增加一个循环周期
	 * @param tpc循环周期对象
	 * @throws SQLException 
	 */
	public Integer saveCycle(TestPlanCycle tpc, Integer projectId) throws SQLException {		
		// Inserts one cycle and returns its pk_id, or -1 if the lookup after the insert finds no
		// row.
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int rtn = -1;
		try {
			
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			// sql
			String sql = new StringBuilder(
					"insert into ")
					.append(schema)
					.append(".plan_cycle ")
					.append("(plan_Id,name,startDate,endDate,description,cycle_type,cycle_state,created_user,created_date,parentId) ")
					.append("values (?,?,?,?,?,?,?,?,?,?)").toString();

			logger.debug(sql);
			// No generated keys are requested, so the id is found afterwards by plan, name and
			// type (plus parentId for type 2), the same key that checkPlanSchedule treats as
			// unique.
			ps = con.prepareStatement(sql);
			ps.setInt(1, tpc.getPlanId());
			ps.setString(2, tpc.getName());
			ps.setTimestamp(3, tpc.getStartDate());
			ps.setTimestamp(4, tpc.getEndDate());
			ps.setString(5, tpc.getDescription());
			ps.setInt(6, tpc.getCycleType());
			ps.setInt(7, tpc.getCycleState());
			ps.setString(8, tpc.getCreatedUser());
			ps.setTimestamp(9, tpc.getCreatedDate());
			ps.setInt(10, tpc.getParentId());
			ps.execute();

			// The insert is committed before the lookup, which then runs on the same connection.
			con.commit();
			
			
			sql = new StringBuilder("select pk_id from ")
					.append(schema)
					.append(".plan_cycle where plan_id =? and name = ? and cycle_type = ?").toString();
			if(tpc.getCycleType()==2){
				sql = sql+" and parentId=?";
			}
			ps = con.prepareStatement(sql);
			ps.setInt(1, tpc.getPlanId());
			ps.setString(2, tpc.getName());
			ps.setInt(3, tpc.getCycleType());
			if(tpc.getCycleType()==2){
				ps.setInt(4, tpc.getParentId());
			}
			rs = ps.executeQuery();
			if(rs.next()){
				// If several cycles share this key, the first row returned is taken.
				rtn = rs.getInt(1);
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return rtn;

	}
	
	//更新循环
	public synchronized void updateCycle(TestPlanCycle tpc, Integer projectId) throws SQLException{

		// Only name, dates and description change; plan, type, state and parentId stay as stored.
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			// sql
			String sql = new StringBuilder(
					"update ")
					.append(schema)
					.append(".plan_cycle ")
					.append("set name=?,startDate=?,endDate=?,description=? ")
					.append("where pk_id = ?").toString();

			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setString(1, tpc.getName());
			ps.setTimestamp(2, tpc.getStartDate());
			ps.setTimestamp(3, tpc.getEndDate());
			ps.setString(4, tpc.getDescription());

			ps.setInt(5, tpc.getPkId());

			ps.executeUpdate();

			con.commit();
		} finally {
			closeResources(rs, ps, con, session);
		}
	}
	
	/**
	 * Returns up to 20 project sets with a table name that are not yet attached to the cycle.
	 * Optionally it keeps only sets whose name contains the given text.
	 */
	public List listCyclesByName(Integer projectId, String name, Integer cycle_id) throws SQLException {
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List allSets = new ArrayList();

		try {
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();

			TestPlanCycleSet c = null;

			StringBuffer sb = new StringBuffer();
			// The left join keeps every set in a; the "set_table_name is null" test at the end
			// keeps only those with no plan_cycle_set row for this cycle.
			sb.append("select a.* from")
					.append(" (select name,table_Name from ").append(schema)
					.append(".allset where table_name is not null and project_id = ?) a")
					.append(" left join")
					.append(" (SELECT name,set_table_name FROM ")
					.append(schema)
					.append(".plan_cycle_set where cycle_id = ?) b")
					.append(" on a.table_name = b.set_table_name where ");
			// A null or empty name skips the filter, so it adds no placeholder.
			boolean hasName = name != null && !"".equals(name);
			if (hasName) {
				sb.append(" a.name like ? and ");
			}
			sb.append("set_table_name is null  limit 20");

			ps = con.prepareStatement(sb.toString());
			// Placeholders 1 and 2 come from the subqueries and the name placeholder, when
			// present, is 3, matching the order in the SQL text.
			ps.setInt(1, projectId);
			ps.setInt(2, cycle_id);
			if (hasName) {
				// The text is wrapped in "%", so any "%" or "_" it contains also acts as a LIKE
				// wildcard.
				ps.setString(3, "%" + name + "%");
			}
			// 执行查询语句，返回ResultSet
			rs = ps.executeQuery();
			while (rs.next()) {
				c = new TestPlanCycleSet();
				c.setSet_Name(rs.getString(1));
				c.setTableName(rs.getString(2));
				allSets.add(c);
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return allSets;
	}	
	
	/**
	 * Lists every test set attached to the given cycle with its id, name, table name and state.
	 * projectId only selects the schema.
	 */
	public List listCasesByPlan(Integer cycle_id, Integer projectId) throws SQLException {
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List cycle_case_sets = new ArrayList();

		try {
			
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();

			// sql
			StringBuffer sb = new StringBuffer();
			String s = new StringBuilder(
					"SELECT pk_id,name,set_table_name,cycle_state FROM ")
					.append(schema).append(".plan_cycle_set where cycle_id = ?")
					.toString();
			sb.append(s);

			ps = con.prepareStatement(sb.toString());
			ps.setInt(1, cycle_id);
			// 执行查询语句，返回ResultSet
			rs = ps.executeQuery();
			TestPlanCycleSet c = null;
			while (rs.next()) {
				c = new TestPlanCycleSet();
				c.setPkId(rs.getInt(1));
				c.setSet_Name(rs.getString(2));
				c.setTableName(rs.getString(3));
				c.setCycleState(rs.getInt(4));

				cycle_case_sets.add(c);
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return cycle_case_sets;
	}	
	
	
	/**
	 * Attaches the given sets to their cycle with state 0, the given user and the current time,
	 * then returns the new pk_ids in input order. The list must not be empty and its elements
	 * should share one cycle, since the id lookup uses only the first element's cycle id.
	 */
	public synchronized List filterCycles(List cycle_sets, String user,Integer projectId) throws SQLException {
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Integer> newIds = new ArrayList();
		try {
			
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			// 插入记录
			String sql = new StringBuilder(
					"insert into ").append(schema)
					.append(".plan_cycle_set (cycle_id,name,set_table_name,cycle_state,created_user,created_date,project_id) ")
					.append("values (?,?,?,?,?,?,?)").toString();
	
			// One prepared statement is reused for every insert. The inserts are executed one by
			// one, and a single commit follows the loop.
			ps = con.prepareStatement(sql);
			for (Iterator iterator = cycle_sets.iterator(); iterator
					.hasNext();) {
				TestPlanCycleSet t = (TestPlanCycleSet) iterator.next();
				ps.setInt(1, t.getCycleId());
				ps.setString(2, t.getSet_Name());
				ps.setString(3, t.getTableName());
				ps.setInt(4, 0);
				ps.setString(5, user);
				ps.setTimestamp(6, CommonUtils.nowTimestamp());
				ps.setInt(7, projectId);
				ps.execute();
			}

			con.commit();
			// Maps set_table_name to pk_id. If the cycle holds more than one row for a table, the
			// last row read wins.
			Map<String,Integer> insertedIds = new HashMap<String, Integer>();
			// 再将新插入记录的id取出返回
			sql = new StringBuilder("select pk_Id,set_table_name from ")
					.append(schema)
					.append(".plan_cycle_set where cycle_id = ?").toString();
			ps = con.prepareStatement(sql);
			// Reads back every set of the first element's cycle, including sets that were attached
			// earlier.
			ps.setInt(1, ((TestPlanCycleSet)cycle_sets.get(0)).getCycleId());
			rs = ps.executeQuery();
			while (rs.next()) {
				insertedIds.put(rs.getString(2), rs.getInt(1));
			}
			
			for (Iterator iterator = cycle_sets.iterator(); iterator
					.hasNext();) {
				TestPlanCycleSet t = (TestPlanCycleSet) iterator.next();
				
				Integer recordId = insertedIds.get(t.getTableName());
				// Elements whose table name is not found are skipped, so the result can be shorter
				// than the input.
				if(recordId != null) newIds.add(recordId);
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return newIds;
	}	
	
	/**
	 * Deletes the plan_cycle_set rows whose pk_ids the given objects carry. The deletes run as one
	 * batch with a single commit.
	 */
	public synchronized void assignCases(List tplList, Integer projectId) throws SQLException{
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			con.setAutoCommit(false);
			// 删除记录
			String sql = new StringBuilder(
					"delete from ").append(schema)
					.append(".plan_cycle_set where pk_id = ?").toString();
	
			ps = con.prepareStatement(sql);
			for (Iterator iterator = tplList.iterator(); iterator
					.hasNext();) {
				TestPlanCycleSet t = (TestPlanCycleSet) iterator.next();
				ps.setInt(1, t.getPkId());
				ps.addBatch();
			}
			ps.executeBatch();

			con.commit();
		} catch(SQLException se){
			logger.error(se.getMessage());
			throw se;
		}finally {
			closeResources(rs, ps, con, session);
		}
	}
	
	/**
	 * Returns the run_id of the first run recorded for this project and cycle set id, or "" when
	 * there is none. cycleId is compared with CYCLE_SET_ID.
	 */
	public String getPlanStatus(Integer projectId, Integer cycleId) throws SQLException{
		String schema = describe(projectId);
		Session session=openSession();
		Connection con = session.connection();
		ResultSet rs = null;
		PreparedStatement ps = null;
		String runId = "";
		ps = con.prepareStatement(new StringBuilder("select run_id from ").append(schema).append(".mcm_run_baseinfo where RUN_PROJECT_ID = ? and CYCLE_SET_ID = ?").toString());
		
		ps.setInt(1, projectId);
		ps.setInt(2, cycleId);
		rs = ps.executeQuery();
		if(rs.next()){
			runId = rs.getString("run_id");
		}
		
		closeResources(rs, ps, con, session);
		return runId;
	}
	
	/**
	 * Returns one Object[6] per case of each run started from the cycle's sets: run_id, run_name,
	 * plan_run_name, case_state, case_User_name and case_startTime as a java.sql.Date.
	 */
	public List listPlanResults(Integer run_project_id, Integer planId,Integer project_id) throws SQLException{
		List results = new ArrayList();
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			//session&connection
			String schema = describe(project_id);
			session = openSession();
			con = session.connection();
			
			StringBuffer sc = new StringBuffer();
			sc.append("\tselect run.*,mcb.case_state,mcb.case_User_name,mcb.case_startTime from")
			.append(" (")
			.append(" SELECT run_id,plan_run_name,run_name,pcs.name,run_perform_starttime FROM ")
			.append(schema)
			.append(".plan_cycle_set pcs inner join ")
			.append(schema)
			.append(".mcm_run_baseinfo mrb on pcs.project_id = mrb.run_project_id and pcs.pk_id = mrb.cycle_set_id ")
			.append(" where pcs.project_id = ? and pcs.cycle_id = ?")
			.append(" ) run")
			.append(" inner join")
			.append(" ")
			.append(schema)
			.append(".mcm_case_baseinfo mcb on run.run_id = mcb.group_run_id");
			
			ps = con.prepareStatement(sc.toString());
			// run_project_id is bound to pcs.project_id and planId to pcs.cycle_id; project_id is
			// used only to choose the schema.
			ps.setInt(1, run_project_id);
			ps.setInt(2, planId);
			rs = ps.executeQuery();
			while(rs.next()){
				Object[] tmp = new Object[6];
				// Column 1 of run.* is run_id.
				tmp[0] = rs.getString(1);
				tmp[1] = rs.getString("run_name");
				tmp[2] = rs.getString("plan_run_name");
				tmp[3] = rs.getString("case_state");
				tmp[4] = rs.getString("case_User_name");
				tmp[5] = rs.getDate("case_startTime");
				results.add(tmp);
			}
		}catch(SQLException se){
			logger.error(se.getMessage());
			throw se;
		}finally{
			closeResources(rs, ps, con, session);
		}
		
		return results;
	}

	//查询循环下测试集的运行记录
	public List listPlansPage(int projectId, int cycleId) throws SQLException {
		// Lists the run log records of every set in the cycle. Each record is a map keyed setName,
		// runName, executeName, startTime, endTime and runLogId, with the times read as strings.
		List planList = new ArrayList();
		
		String schema = describe(projectId);
		
		Session session=openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		StringBuffer sb = new StringBuffer("SELECT lr.run_plan_name,lr.run_name,lr.run_owner_uname,lr.run_starttime,lr.run_endtime,lr.run_log_id FROM ");
		sb.append(schema).append(".plan_cycle_set as cs");
		sb.append(" inner join ").append(schema).append(".mcm_run_log_baseinfo as lr on cs.pk_id = lr.cycle_set_id");
		sb.append(" where cs.project_id = ? and lr.project_id = ? and cs.cycle_Id = ?");
		ps = con.prepareStatement(sb.toString());
		ps.setInt(1, projectId);
		// The same project id filters both the sets and the run logs.
		ps.setInt(2, projectId);
		ps.setInt(3, cycleId);
		rs = ps.executeQuery();
		
		while(rs.next()){
			Map map = new HashMap();
			map.put("setName", rs.getString(1));
			map.put("runName", rs.getString(2));
			map.put("executeName", rs.getString(3));
			map.put("startTime", rs.getString(4));
			map.put("endTime", rs.getString(5));
			map.put("runLogId", rs.getString(6));
			planList.add(map);
		}
		
		this.closeResources(rs, ps, con, session);
		return planList;
	}
	
	/**
	 * Returns planName, cycleName, planTier and versionName for a cycle, where the version is the
	 * plan whose tier is the first three characters of this plan's tier. Any exception makes the
	 * method return null.
	 */
	public Map getPlanSummary(Integer cycleId, Integer projectId) {
		Map result = new HashMap();
		Session session=openSession();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			StringBuffer sb = new StringBuffer();
			
			String schema = describe(projectId);
			
			//1.根据cycleId检索计划信息和计划循环信息
			sb.append("SELECT p.name,c.name,p.tier FROM ");
			sb.append(schema).append(".plan_cycle as c inner join ").append(schema).append(".testplan as p on c.plan_id = p.pk_id where p.project_id = ? and c.pk_id = ?");
			
			con = session.connection();
			ps = con.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			if(rs.next()){
				result.put("planName", rs.getString(1));
				result.put("cycleName", rs.getString(2));
				result.put("planTier", rs.getString(3));
			}
			
			// The first query's result set and statement are closed here so that they can be
			// reassigned. The finally block then sees only the second pair.
			rs.close();
			ps.close();
			
			//2.根据项目id和计划tier的前三位获取版本名称
			sb = new StringBuffer();
			
			// Example: a plan tier of "001004" looks up the version plan with tier "001". When no
			// cycle matches, planTier is absent, the call throws, and the method returns null.
			String versionTire = ((String) result.get("planTier")).substring(0, 3);
			sb.append("select name from ").append(schema).append(".testplan where project_id = ? and tier = ?");
			ps = con.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			ps.setString(2, versionTire);
			rs = ps.executeQuery();
			if(rs.next()){
				result.put("versionName", rs.getString(1));
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			try {
				closeResources(rs, ps, con, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
		// The cast holds because result was created as a HashMap.
		return (HashMap) result;
	}
	
	/**
	 * 根据实例Id查看用例运行结果
	 * @param projectId
	 * @param runLogIds , 要查询的实例id
	 * @param language
	 * @throws SQLException
	 */
	public List queryPlans(int projectId, List runLogIds,String language) throws SQLException {
		// Returns one map per case run under the given run logs, ordered by case id. Each map is
		// then given the id and name of the requirement linked to its case's scene.
		List planList = new ArrayList();
		
		
		String schema = describe(projectId);
		
		Session session=openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String strRunIds = "";
		//拼字符串
		for(int i = 0,j=runLogIds.size();i<j;i++){
			// Builds " and (lc.log_run_baseinfo_id = ? or ... = ?)" with one placeholder per id.
			// For example, three ids give three placeholders joined by "or".
			if(i==0){
				strRunIds = strRunIds + " and (lc.log_run_baseinfo_id = ?";
			}else{
				strRunIds = strRunIds + " or lc.log_run_baseinfo_id = ?";
			}
		}
		// The closing parenthesis is added even when the list is empty, but then the string is not
		// used.
		strRunIds = strRunIds + ")";
		
		StringBuffer sb = new StringBuffer("SELECT c.pk_id,c.name,c.run_state,lc.case_error_desc,c.fk_scene_id,lr.run_name FROM  ");
		sb.append(schema).append(".mcm_run_log_baseinfo as lr ");
		sb.append("inner join ").append(schema).append(".mcm_case_log_baseinfo as lc on lr.run_log_id = lc.log_run_baseinfo_id ");
		sb.append("inner join ").append(schema).append(".allcase as c on lc.log_source_id = c.pk_id ");
		// projectId is an int, so it is written into the SQL as a number rather than bound.
		sb.append("where c.project_id = ").append(projectId).append(" ");
		if(runLogIds.size()>0)
			sb.append(strRunIds);
		sb.append(" order by c.pk_id");
		
		ps = con.prepareStatement(sb.toString());
		for(int i = 0,j=runLogIds.size();i<j;i++){
			// Ids are bound as strings, in list order, to the placeholders built above.
			ps.setString(i + 1, runLogIds.get(i).toString());
		}
		rs = ps.executeQuery();
		
		// Placeholder clause for the requirement query, built while the case rows are read.
		String sceneIds = "";
		int count = 0;
		List<String> sceneIdValues = new ArrayList<String>();
		//拼接sceneids
		sceneIds = sceneIds + " and (";
		while(rs.next()){
			Map map = new HashMap();
			map.put("caseId", rs.getString(1));
			map.put("caseName", rs.getString(2));
			map.put("caseState", rs.getString(3));
			// Only states 0, 2 and 3 get a translated caseStateStr; for other states the key is
			// left out.
			if(0==rs.getInt(3)) map.put("caseStateStr", LanguageBundle.translate("tcPlanDao.notRun",language));
			if(2==rs.getInt(3)) map.put("caseStateStr", LanguageBundle.translate("tcPlanDao.success",language));
			if(3==rs.getInt(3)) map.put("caseStateStr", LanguageBundle.translate("tcPlanDao.fails",language));
			
			// Empty defaults, filled later when a requirement row matches the case's scene.
			map.put("reqId", "");
			map.put("reqName", "");
				
			map.put("caseError", rs.getString(4)==null?"":rs.getString(4));
			map.put("sceneId", rs.getString(5)==null?"":rs.getString(5));
			map.put("runName", rs.getString(6));
			planList.add(map);
			
			// Adds one placeholder per case row, in row order. Repeated or null scene ids each get
			// their own placeholder and value.
			if(count==0){
				sceneIds = sceneIds + " s.pk_id = ?";
				count ++;
			}else{
				sceneIds = sceneIds + " or s.pk_id = ?";
			}
			sceneIdValues.add(rs.getString(5));
		}
		
		sceneIds = sceneIds + ")";
		rs.close();
		ps.close();
		
		//查询需求
		StringBuffer st = new StringBuffer("SELECT s.pk_id,r.rqId,r.name FROM ");
		st.append(schema).append(".tc_req_scene as s inner join ").append(schema).append(".requirement as r on s.fk_req_id = r.rqid ");
		st.append("where s.project_id = ").append(projectId).append(" ");
		st.append("and r.project_id = ").append(projectId).append(" ");
		// With no case rows, the scene clause is left out and the query reads every
		// scene-requirement pair of the project, though no map exists to receive them.
		if(planList.size()>0)
			st.append(sceneIds);
		
		ps = con.prepareStatement(st.toString());
		if(planList.size()>0){
			for(int i = 0,j=sceneIdValues.size();i<j;i++){
				ps.setString(i + 1, sceneIdValues.get(i));
			}
		}
		rs = ps.executeQuery();
		while(rs.next()){
			// Each requirement row is copied into every case map with the same sceneId. If a scene
			// has several requirements, the last row read wins.
			for(Iterator it = planList.iterator();it.hasNext();){
				Map scene = (Map) it.next();
				if(rs.getString(1).equals(scene.get("sceneId"))){
					scene.put("reqId", rs.getString(2));
					scene.put("reqName", rs.getString(3));
				}
			}
		}
		this.closeResources(rs, ps, con, session);
		return planList;
	}
	
	/**
	 * Returns the number of requirement rows for the project.
	 */
	public int countPlans(int projectId) throws SQLException {
		int planCount = 0;
		
		String schema = describe(projectId);
		
		Session session=openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		StringBuffer sb = new StringBuffer("SELECT count(rqid) FROM ");
		sb.append(schema).append(".requirement where project_id = ?");
		ps = con.prepareStatement(sb.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		if(rs.next()){
			planCount = rs.getInt(1);
		}
		this.closeResources(rs, ps, con, session);
		
		return planCount;
	}
	
	/**
	 * Lists every descendant plan of the plan whose tier is given in obj["tier"], with its id,
	 * name and estimated dates as strings. The query filters on tier only.
	 */
	public JSONArray exportPlanStats(JSONObject obj,Integer projectId) throws SQLException {
		String schema = describe(projectId);
		Session session=openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray objArray = new JSONArray();
		try{
			String tier = obj.getString("tier");
			
			//获取子计划
			ps = con.prepareStatement(new StringBuilder("select pk_id,name,Estimate_StartDate,Estimate_EndDate from ").append(schema).append(".testplan where tier like ? and tier != ?").toString());
			// The pattern tier + "%" combined with "tier != tier" selects descendants at any depth
			// but not the plan itself. For example, "001" matches "001002" and "001002003".
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			rs = ps.executeQuery();
			JSONObject temp = null;
			
			while(rs.next()){
				temp = new JSONObject();
				temp.put("planId", rs.getInt(1));
				temp.put("planName", rs.getString(2));
				temp.put("planStartTime", rs.getString(3));
				temp.put("planEndTime", rs.getString(4));
				objArray.add(temp);
			}
			
			rs.close();
			ps.close();
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			// Only the session is closed here; the result set and statement are closed inside try
			// on the normal path.
			closeSession(session);
		}
		return objArray;
	}
	
	/**
	 * Returns case execution records for the cycles of every descendant plan of obj["tier"],
	 * tagged with the descendant plan's id. The chain is descendant plans, their cycles, those
	 * cycles' sets, the sets' run logs, and the run logs' case logs.
	 */
	public JSONArray exportPlanCases(JSONObject obj,Integer projectId) throws SQLException {
		String schema = describe(projectId);
		Session session=openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray objArray = new JSONArray();
		try{
			String tier = obj.getString("tier");
			
			//获取子计划下循环的用例执行记录
			ps = con.prepareStatement(new StringBuilder("select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.planId as planId from ")
																						.append("(select rl.run_log_id as runLogId,cs.planId as planId from ")
																						.append("(select cs.pk_id as planCycleId,c.planId from ").append(schema).append(".plan_cycle_set as cs ")
																						.append("inner join ")
																						.append("(SELECT c.pk_id as id,c.plan_id as planId FROM ")
																						.append(schema).append(".testplan as p inner join ").append(schema).append(".plan_cycle as c on p.pk_id = c.plan_id where tier like ? and tier != ?) as c ")
																						.append("on cs.cycle_id = c.id) as cs inner join ")
																						.append(schema).append(".mcm_run_log_baseinfo as rl ")
																						.append("on rl.cycle_set_id = cs.planCycleId) as r inner join ")
																						.append(schema).append(".mcm_case_log_baseinfo as cl ")
																						.append("on r.runLogId = cl.log_run_baseinfo_id").toString());
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			rs = ps.executeQuery();
			JSONObject temp = null;
			
			while(rs.next()){
				temp = new JSONObject();
				temp.put("planId", rs.getString("planId"));
				temp.put("caseName", rs.getString("name"));
				temp.put("caseState", rs.getString("run_state"));
				objArray.add(temp);
			}
			
			rs.close();
			ps.close();
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return objArray;
	}
	
	/**
	 * Returns the requirements linked to the descendant plans of obj["tier"], one row per
	 * requirement and plan. The chain is cycles, attached sets, allset_set (matched by set name),
	 * allcase (by table name), the case's scene in tc_req_scene, and requirement.
	 */
	public JSONArray exportPlanResults(JSONObject obj,Integer projectId) throws SQLException {
		String schema = describe(projectId);
		Session session=openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray objArray = new JSONArray();
		try{
			String tier = obj.getString("tier");
			
			//获取子计划关联的需求
			ps = con.prepareStatement(new StringBuilder("select name,planId,rq_state from ").append(schema).append(".requirement as r inner join ")
																						.append("(select distinct(fk_req_id) as reqId,planId from ").append(schema).append(".tc_req_scene as rs inner join ")
																						.append("(select pk_id,NAME,run_state,planId,fk_scene_id as sceneId from ").append(schema).append(".allcase as c inner join ")
																						.append("(select distinct(TABLE_NAME),planId from ").append(schema).append(".allset_set as ss inner join ")
																						.append("(select Set_Table_Name as set_name,planId from ").append(schema).append(".plan_cycle_set as cs inner join ")
																						.append("(SELECT c.pk_id as id,c.plan_id as planId FROM ").append(schema).append(".testplan as p inner join ").append(schema).append(".plan_cycle as c on p.pk_id = c.plan_id where tier like ? and tier != ?) as c ")
																						.append("on cs.cycle_Id = c.id) as s ")
																						.append("on ss.set_name = s.set_name) as s ")
																						.append("on c.TABLE_NAME = s.TABLE_NAME) as c ")
																						.append("on rs.pk_id = c.sceneId) as s ")
																						.append("on r.rqid = s.reqId").toString());
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			rs = ps.executeQuery();
			JSONObject temp = null;
			
			while(rs.next()){
				temp = new JSONObject();
				temp.put("planId", rs.getString("planId"));
				temp.put("reqName", rs.getString("name"));
				temp.put("reqState", rs.getString("rq_state"));
				objArray.add(temp);
			}
			
			rs.close();
			ps.close();
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return objArray;
	}

	/**
	 * Despite the name, returns the cycles of plan obj["planId"] with their id, name and dates as
	 * strings.
	 */
	public JSONArray exportPlanDefects(JSONObject obj,Integer projectId) throws SQLException {
		String schema = describe(projectId);
		Session session=openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray objArray = new JSONArray();
		try{
			int planId = obj.getInt("planId");
			
			//获取计划下的循环
			ps = con.prepareStatement(new StringBuilder("select pk_id,name,StartDate,EndDate from ").append(schema).append(".plan_cycle where plan_id = ?").toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject temp = null;
			
			while(rs.next()){
				temp = new JSONObject();
				temp.put("cycleId", rs.getInt(1));
				temp.put("cycleName", rs.getString(2));
				temp.put("startDate", rs.getString(3));
				temp.put("endDate", rs.getString(4));
				objArray.add(temp);
			}
			
			rs.close();
			ps.close();
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return objArray;
	}

	/**
	 * Returns case execution records for every cycle of plan obj["planId"], tagged with the cycle
	 * id. The chain is cycle sets, run logs and case logs.
	 */
	public JSONArray exportPlanCycles(JSONObject obj,Integer projectId) throws SQLException {
		String schema = describe(projectId);
		Session session=openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray objArray = new JSONArray();
		try{
			int planId = obj.getInt("planId");
			
			//获取计划下循环的用例执行记录
			ps = con.prepareStatement(new StringBuilder("select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.cycleId as cycleId from ")
																						.append("(select rl.run_log_id as runLogId,cs.cycleId from ")
																						.append("(select cs.cycle_Id as cycleId,cs.pk_id as planCycleId from ").append(schema).append(".plan_cycle_set as cs ")
																						.append("inner join ").append(schema).append(".plan_cycle as c on cs.cycle_Id = c.pk_id where plan_id = ?) as cs ")
																						.append("inner join ").append(schema).append(".mcm_run_log_baseinfo as rl ")
																						.append("on rl.cycle_set_id = cs.planCycleId) as r inner join ")
																						.append(schema).append(".mcm_case_log_baseinfo as cl ")
																						.append("on r.runLogId = cl.log_run_baseinfo_id").toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject temp = null;
			
			while(rs.next()){
				temp = new JSONObject();
				temp.put("cycleId", rs.getString("cycleId"));
				temp.put("caseName", rs.getString("name"));
				temp.put("caseState", rs.getString("run_state"));
				objArray.add(temp);
			}
			
			rs.close();
			ps.close();
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return objArray;
	}

	/**
	 * Returns the requirements linked to each cycle of plan obj["planId"], one row per requirement
	 * and cycle. It follows the same set, case and scene chain as exportPlanResults.
	 */
	public JSONArray exportPlanSummary(JSONObject obj,Integer projectId) throws SQLException {
		String schema = describe(projectId);
		Session session=openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray objArray = new JSONArray();
		try{
			int planId = obj.getInt("planId");
			
			//获取计划下循环关联的需求
			ps = con.prepareStatement(new StringBuilder("select name,cycleId,rq_state from ").append(schema).append(".requirement as r inner join ")
																						.append("(select distinct(fk_req_id) as reqId,cycleId from ").append(schema).append(".tc_req_scene as rs inner join ")
																						.append("(select pk_id,name,run_state,cycleId,fk_scene_id as sceneId from ").append(schema).append(".allcase as c inner join (select distinct(TABLE_NAME),cycleId from ").append(schema).append(".allset_set as ss inner join ")
																						.append("(select cs.Set_Table_Name as set_name,c.pk_id as cycleId from ").append(schema).append(".plan_cycle_set as cs inner join ").append(schema).append(".plan_cycle as c on cs.cycle_Id = c.pk_id where c.plan_id = ?) as s ")
																						.append("on ss.set_name = s.set_name) as s on c.TABLE_NAME = s.TABLE_NAME) as c ")
																						.append("on rs.pk_id = c.sceneId) as s ")
																						.append("on r.rqid = s.reqId").toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject temp = null;
			
			while(rs.next()){
				temp = new JSONObject();
				temp.put("cycleId", rs.getString("cycleId"));
				temp.put("reqName", rs.getString("name"));
				temp.put("reqState", rs.getString("rq_state"));
				objArray.add(temp);
			}
			
			rs.close();
			ps.close();
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return objArray;
	}
	
	//获取项目的自定义属性列
	public Map getPlanCounters(int projectId, Integer moduleType) throws SQLException {
		// Stays null when the project has no attribute columns for the module type. Otherwise it
		// maps column_seq to an AttriButeProject.
		Map result = null;
		Session session = null;
		Connection con =null;
		Statement st = null;
		ResultSet rs = null;
		try{
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			st = con.createStatement();
			// moduleType and projectId are written into the SQL text directly. The left join
			// leaves ab_name null for attributes without a matching row.
			rs = st.executeQuery(new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM ").append(schema).append(".AttriButeProject ap left join ").append(schema).append(".attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =").append(moduleType).append(" and projectId =").append(projectId).toString());
			// The first row is handled apart so that the map is created only when at least one row
			// exists; the loop below continues from the second row.
			if(rs.next()){
				result = new HashMap();
				AttriButeProject temp = new AttriButeProject();
				temp.setAppName(rs.getString("ab_name"));
				temp.setColumIndex(rs.getInt("column_seq"));
				temp.setAttributeId(rs.getInt("fk_attribute_id"));
				// A repeated column_seq replaces the earlier entry.
				result.put(rs.getInt("column_seq"), temp);
			}
			while(rs.next()){
				AttriButeProject temp = new AttriButeProject();
				temp.setAppName(rs.getString("ab_name"));
				temp.setColumIndex(rs.getInt("column_seq"));
				temp.setAttributeId(rs.getInt("fk_attribute_id"));
				result.put(rs.getInt("column_seq"), temp);
			}
		}catch(SQLException se){
			throw se;
		}finally{
			this.closeResources(rs, st, con, session);
		}

		return result;
	}

	/**
	 * Fills the value of each AttriButeProject in the caller's map, keyed by column number, from
	 * the plan_attribute_value row of this rqid and project.
	 */
	public void applyPlanCounters(Map apContainer, int rqid, int projectId)
			throws SQLException {
		Session session = null;
		Connection con =null;
		Statement st = null;
		ResultSet rs = null;
		try{
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			st = con.createStatement();
			StringBuffer sb = new StringBuffer();
			for(Iterator<Map.Entry<Integer, AttriButeProject>> it = apContainer.entrySet().iterator(); it.hasNext();){
				Map.Entry<Integer, AttriButeProject> temp = it.next();
				// Builds the select list from the map keys. For example, keys 1 and 3 give "select
				// value1,value3".
				if(sb.length() == 0){
					sb.append("select value").append(temp.getKey());
				}else{
					sb.append(",value").append(temp.getKey());
				}
			}
			// An empty map builds no SQL and leaves everything unchanged.
			if(sb.length()>0){
				sb.append(new StringBuilder(" from ").append(schema).append(".plan_attribute_value where RQID=").toString()).append(rqid).append(" and project_Id=").append(projectId);
				logger.debug(sb.toString());
				rs=st.executeQuery(sb.toString());
				// Only the first row is read. When no row exists, the values already in the map
				// are left as they are.
				if(rs.next()){
					for(Iterator<Map.Entry<Integer, AttriButeProject>> it = apContainer.entrySet().iterator(); it.hasNext();){
						Map.Entry<Integer, AttriButeProject> temp = it.next();
						temp.getValue().setValue(rs.getString(new StringBuilder("value").append(temp.getKey()).toString()));
					}
				}
			}
		}catch(SQLException se){
			throw se;
		}finally{
			this.closeResources(rs, st, con, session);
		}
	}

	public void recordPlanCounters(Map apContainer, int rqid, Integer projectId)
			throws SQLException {
		// Writes the map's attribute values for one rqid and project, updating when exactly one
		// row exists and inserting otherwise, all in one commit.
		boolean existAttributeValue = false;
		PreparedStatement ps = null;
		ResultSet  rs = null;
		String schema = describe(projectId);
		Session session=openSession();
		Connection con=session.connection();
		try {
		con.setAutoCommit(false);
		//1.判断是否已存在某个attribute_values 
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder("select count(*) from ").append(schema).append(".plan_attribute_value where RQID=? and project_Id = ?").toString());
		ps = con.prepareStatement(sb.toString());
		ps.setInt(1, rqid);
		ps.setInt(2, projectId);
		rs = ps.executeQuery();
		// Only a count of exactly one selects the update; any other count, zero included, leads to
		// an insert.
		if(rs.next()&&rs.getInt(1)==1){
			existAttributeValue = true;
		}
		//2.如果存在，执行更新
		if(existAttributeValue){
			Iterator it = apContainer.entrySet().iterator();
			sb.delete(0, sb.length());
			while(it.hasNext()){
				Map.Entry en = (Map.Entry) it.next();
				AttriButeProject temp = (AttriButeProject) en.getValue();
				if(sb.length()>0){
					sb.append(",");
				}
				// Example: keys 2 and 5 give "set value2=?,value5=? where RQID=? and project_Id =
				// ?".
				sb.append("value").append(en.getKey()).append("=?");
			}
			if(sb.length()>0){
				sb.append(" where RQID=? and project_Id = ?");
				String sql = new StringBuilder("update ").append(schema).append(".plan_attribute_value set ".concat(sb.toString())).toString();
				logger.debug(sql);
				ps = con.prepareStatement(sql);
				int index = 1;
				// A second iteration of the same unmodified map visits entries in the same order,
				// so the values line up with the columns built above. rqid and projectId take the
				// last two indexes.
				for(Iterator<Map.Entry<Integer, AttriButeProject>> it1 = apContainer.entrySet().iterator(); it1.hasNext();){
					Map.Entry<Integer, AttriButeProject> en = it1.next();
					AttriButeProject temp = en.getValue();
					ps.setString(index++, temp.getValue());
				}
				ps.setInt(index++, rqid);
				ps.setInt(index++, projectId);
				ps.execute();
			}
		}else{
			// The insert uses this connection and does not commit, so the commit below covers it.
			insertAttributeValues(apContainer, projectId, rqid,con);
		}
		con.commit();
		} finally {
			closeResources(rs, ps, con, session);
		}
	}
	
	/**
	 * Inserts one plan_attribute_value row on the caller's connection without committing, and
	 * closes only its own statement.
	 */
	private void insertAttributeValues(Map apContainer, int projectId, int rqid, Connection con) throws SQLException{
		String schema = describe(projectId);
		PreparedStatement ps = null;
		// The column list always starts with RQID and project_ID, so the length check below is
		// always true. With an empty map, only those two columns are inserted.
		StringBuffer sb  = new StringBuffer().append("RQID,project_ID");
		StringBuffer ss = new StringBuffer().append("?,?");
		for(Iterator<Map.Entry<Integer, AttriButeProject>> it1 = apContainer.entrySet().iterator(); it1.hasNext();){
			Map.Entry<Integer, AttriButeProject> en = it1.next();
			// Example: keys 2 and 5 give "(RQID,project_ID,value2,value5) values (?,?,?,?)".
			sb.append(",value").append(en.getKey());
			ss.append(",?");
		}
		if(sb.length()>0){
			Iterator it = apContainer.entrySet().iterator();
			String sql = new StringBuilder("insert ").append(schema).append(".plan_attribute_value (" .concat(sb.toString()).concat(") values (").concat(ss.toString()).concat(")")).toString();
			logger.debug(sql);

			ps = con.prepareStatement(sql);
			ps.setInt(1, rqid);
			ps.setInt(2,projectId);
			int index = 3;
			// A fresh iterator over the same map binds the values from index 3, in the order used
			// for the column names.
			while(it.hasNext()){
				Map.Entry en = (Map.Entry) it.next();
				AttriButeProject temp = (AttriButeProject) en.getValue();
				ps.setString(index++, temp.getValue());
			}
			ps.execute();
		}
		if(ps!=null){
			ps.close();
		}
	}
	
	/**
	 * 以json的格式返回与循环关联（或未关联）的缺陷
	 * @param planIds，循环id的集合
	 * @param projectId
	 * @param isOffline,为1时查询已关联该循环的缺陷，否则查询未关联的缺陷
	 * @throws SQLException 
	 */
	public JSONArray buildPlanJson(List planIds, int projectId, int isOffline)
			throws SQLException {
		// Tables here are qualified as "testcenter_" followed by projectId rather than by the
		// describe result. Each element of planIds must be a String cycle id.
		JSONArray objArray = new JSONArray();
		
		Session session = null;
		Connection con =null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject temp = null;
		try {
			String schema = describe(projectId);			
			session = openSession();
			con = session.connection();
			String drs = "";
			for(Iterator it = planIds.iterator();it.hasNext();){
				String id = (String) it.next();
				
				// Joins the cycle to its plan (planType 2) and that plan's version (planType 1,
				// tier equal to the plan tier's first three characters). Only the cycle name is
				// read from the result.
				ps = con.prepareStatement(new StringBuilder("select t3.name,t2.name,t1.name,t1.pk_id from  testcenter_").append(projectId).append(".plan_cycle t1 ")
						.append(" inner join  testcenter_").append(projectId).append(".testplan t2 on t1.plan_id=t2.pk_id and t2.project_Id=").append(projectId).append(" and t2.planType=2 ")
						.append(" inner join  testcenter_").append(projectId).append(".testplan t3 on substring(t2.tier,1,3)=t3.tier and t3.planType=1 and t3.project_Id=").append(projectId).append(" where t1.pk_id=?").toString());
				ps.setString(1, id);
				
				rs = ps.executeQuery();
				String planName = "";
				String cycleName = "";
				if(rs.next()){
					cycleName = rs.getString(3);
				}
				String sql = "";
				//首先查询算出所有符合条件的工单的状态
				if(isOffline==1){
					sql = new StringBuilder("select b1.alias,b1.id,b1.reporter_id,b1.severity,b1.priority,b1.`status` from testcenter_").append(projectId).append(".bug_table b1 where b1.fk_cycle_id like ? and b1.project_id=").append(projectId).toString();
				}else{
					sql = new StringBuilder("select b1.alias,b1.id,b1.reporter_id,b1.severity,b1.priority,b1.`status` from testcenter_").append(projectId).append(".bug_table b1 where b1.fk_cycle_id not like ? and b1.project_id=").append(projectId).toString();
				}
				ps = con.prepareStatement(sql);
				// fk_cycle_id holds cycle ids wrapped in "#", so "%#12#%" matches "#3#12#" but not
				// "#123#". isOffline 1 selects bugs linked to the cycle, and any other value
				// selects the rest.
				ps.setString(1, "%#" + id + "#%");
				rs = ps.executeQuery();
				while(rs.next()){
					temp = new JSONObject();
					temp.put("cycleId", id);
					temp.put("reporter", rs.getInt(3));
					temp.put("severity", rs.getInt(4));
					temp.put("priority", rs.getInt(5));
					temp.put("status", rs.getInt(6));
					temp.put("bugName", rs.getString(1));
					temp.put("bugId", rs.getInt(2));
					temp.put("cycleName",cycleName);
					objArray.add(temp);
				}
			}
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so the caller gets whatever entries were
			// added before the failure.
			e.printStackTrace();
		}finally{
			closeResources(rs, ps, con, session);
		}
		
		return objArray;
	}

	/**
	 * Runs the complete statement supplied by the caller as is, with no schema or parameters
	 * added, and collects column 1 of each row as a string. Exceptions are printed and the rows
	 * read so far are returned.
	 */
	public List listPlansByTag(String sql) throws SQLException {
		List planIds = new ArrayList();
		Session session = null;
		Connection con =null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			con = session.connection();
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				planIds.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeResources(rs, ps, con, session);
		}
		return planIds;
	}
	
	/**
	 * Links each bug in obj["bugIds"] to cycle obj["id"] by appending the cycle id and "#" to
	 * fk_cycle_id. Provided the stored value ends with "#", "#3#" becomes "#3#12#", which
	 * buildPlanJson's "%#id#%" pattern then matches.
	 */
	public void importPlanJson(JSONObject obj) throws SQLException {
		int projectId = obj.getInt("projectId");
		int cycleId =obj.getInt("id");
		JSONArray arr = obj.getJSONArray("bugIds");
		Session session = null;
		Connection con =null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			con = session.connection();
			for(Iterator it = arr.iterator();it.hasNext();){
				JSONObject temp = JSONObject.fromObject(it.next());
				// The cycle id, bug id and project id are numbers read from JSON and written into
				// the SQL text directly.
				ps = con.prepareStatement(new StringBuilder("update testcenter_").append(projectId).append(".bug_table t1 set t1.fk_cycle_id=concat(t1.fk_cycle_id,'")
						.append(cycleId).append("#') where t1.id=").append(temp.getInt("bugId")).append(" and t1.project_id=").append(projectId).toString());
				ps.executeUpdate();
			}
			con.commit();
		} catch (Exception e) {
			// A failure on any bug rolls back the updates made before it, then is rethrown as a
			// SQLException that wraps the cause.
			con.rollback();
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		}finally{
			closeResources(null, ps, con, session);
		}
	}

	/**
	 * 判断与该计划同一版本（tier前三位相同）的计划下是否存在循环测试集
	 * @param cycleId
	 * @param projectId
	 * @throws SQLException 
	 */
	public boolean isPlanAllowed(Integer cycleId, Integer projectId) throws SQLException {
		Connection con = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			//session&connection
			String schema = describe(projectId);
			session = openSession();
			con = session.connection();
			// The second parameter is matched against testplan.pk_id. The count covers the sets of
			// every plan whose tier shares its first three characters with that plan; for example,
			// a plan with tier "002005" counts sets under every plan whose tier starts with "002".
			String sql = new StringBuilder("select count(*) count from ").append(schema)
					.append(".plan_cycle_set tmp ").append("inner join ")
					.append(schema)
					.append(".plan_cycle cycle on tmp.cycle_Id = cycle.pk_id where tmp.project_Id = ? and  cycle.plan_id in (")
					.append("select t1.pk_id from ").append(schema).append(".testplan t1 where substring(t1.tier,1,3)=").append("(SELECT substring(t.tier,1,3) FROM ").append(schema).append(".testplan t where t.pk_id=?)) ")
					.toString();
			logger.debug(sql);
			ps = con.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			if(rs.next()){
				// Returns true as soon as the count is positive; the finally block still releases
				// the resources.
				if(rs.getInt(1)>0) return true;
			}
		} finally {
			closeResources(rs, ps, con, session);
		}
		return false;
	}

}
