/*
 * Handles review records of two kinds, chosen by an int type. Type 1 uses table tc_req_review
 * keyed by fk_rq_id, and type 2 uses tc_allcase_review keyed by fk_case_id; both tables sit in the
 * schema that describe(projectId) returns. Requests arrive as JSON objects, and lists come back as
 * JSON arrays. Each method builds its SQL text, opens a session, runs the statement on the
 * session's connection, commits that connection directly when it writes, and closes everything
 * through the local closeResources. New review ids come from the shared TableNames generator, one
 * block per insert call.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ReviewDao extends UserScopedDao implements com.lormeria.cbod.flex.api.ReviewDao {

	Logger logger = Logger.getLogger(com.ixvavex.testcenter.dao.RequirementService.class);
	// 获取全局id
	private final TableNames idGenerator = DaoFactoryImpl.getInstance()
			.getTableNames();

	@Override
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Closes the result set, statement, connection and session in that order and skips nulls; the
	 * closes run one after another with no finally between them.
	 */
	@Override
	public void closeResources(ResultSet rs, Statement st, Connection conn,
			Session session) throws SQLException {

		if (rs != null)
			rs.close();
		if (st != null)
			st.close();
		if (conn != null)
			conn.close();
		if (session != null)
			session.close();
	}

	/**
	 * 查询需求信息 type为操作类型：1,为需求评审；2,为用例评审
	 * 
	 * @param fkId
	 * @param projectId
	 * @param userId
	 * @param type
	 * @throws Exception
	 */
	public List queryReviewItems(int fkId, int projectId, Integer userId,
			int type) throws Exception {
		String schema = describe(projectId);
		Session session = null;
		Statement st = null;
		Connection conn = null;
		ResultSet rs = null;

		// results is a JSONArray used as a List. Each row becomes a JSONObject with itemId,
		// status, remark, an optional reviewTime, userid, username and flag.
		List results = new JSONArray();
		StringBuffer sb = new StringBuffer();
		String tableName = tableNameForType(type);
		sb.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.id,usr.username ");
		// flag is 1 on rows whose reviewer equals userId and 0 otherwise; with no userId every row
		// gets 0. The left joins keep a review row even when its reviewer is not on the project's
		// user list or is disabled. In that case id reads as 0 through getInt and username reads
		// as null.
		if (userId != null) {
			sb.append(", if(review.reviewer=" + userId + ",1,0) flag ");
		} else {
			sb.append(", 0 flag ");
		}
		sb.append(" FROM " + schema + "." + tableName);
		sb.append(" review ");
		sb.append(" left join " + schema + ".project_user_list_table user_list ");
		sb.append(" on review.project_id = user_list.project_id and review.reviewer = user_list.user_id ");
		sb.append(" left join " + schema + ".User_table usr ");
		sb.append("  on user_list.user_id = usr.id and usr.enabled=1 ");
		sb.append(" where review.project_id = " + projectId);
		// A foreign-key filter is added only for types 1 and 2; for any other type
		// tableNameForType returns null and no filter is added.
		if (type == 1) {

			sb.append(" and review.fk_rq_id =  " + fkId);

		} else if (type == 2) {
			sb.append(" and review.fk_Case_id =  " + fkId);
		}
		try {

			session = this.openSession();
			conn = session.connection();
			st = conn.createStatement();
			rs = st.executeQuery(sb.toString());
			logger.debug("SQL queryReqReviewItems" + sb.toString());
			while (rs.next()) {
				JSONObject result = new JSONObject();
				result.put("itemId", rs.getInt("pk_id"));
				result.put("status", rs.getString("status"));
				result.put("remark", rs.getString("remark"));
				// getDate keeps only the date part, so java.sql.Date.toString gives reviewTime in
				// yyyy-mm-dd form; a NULL column leaves the reviewTime key absent.
				Date date = rs.getDate("review_datetime");
				if (date != null) {
					result.put("reviewTime", date.toString());
				}

				result.put("userid", rs.getInt("id"));
				result.put("username", rs.getString("username"));
				result.put("flag", rs.getInt("flag"));

				results.add(result);
			}

		} catch (SQLException e) {
			logger.debug("SQL queryReqReviewItems" + sb.toString()
					+ e.getMessage());
		} finally {
			this.closeResources(rs, st, conn, session);
		}

		return results;

	}

	/**
	 * 新增需求项评审信息 type:1为需求评审；2为用例评审
	 * 
	 * @param req
	 * @throws SQLException
	 */
	public JSONArray addReviewItems(JSONObject req) throws SQLException {
		// The request must carry fkid, userId, projectId and type. detail is optional and holds an
		// array of objects, each with a reviewer id.
		int fkId = req.getInt("fkid");
		String userId = req.getString("userId");
		int projectId = req.getInt("projectId");
		String TableName = tableNameForType(req.getInt("type"));
		String schema = describe(projectId);

		JSONArray results = new JSONArray();
		StringBuffer sb = new StringBuffer();
		Timestamp defaultTime = com.ixvavex.testcenter.util.CommonUtils
				.nowTimestamp();
		Session session = null;

		PreparedStatement ps = null;
		Connection conn = null;

		try {
			if (req.get("detail") != null) {
				JSONArray jsonArray = JSONArray.fromObject(req.get("detail"));
				// Reserves jsonArray.size() ids from the generator under the "requirement" key in
				// one call, then uses the returned start id and the ids after it, one per detail
				// row. Example: three reviewers and a start id of 40 give rows 40, 41 and 42.
				int reviewStartId = idGenerator.allocateIds("requirement",
						jsonArray.size(), projectId);

				session = this.openSession();

				conn = session.connection();

				sb.append("insert into " + schema + ".");
				sb.append(TableName);
				// Type 1 ends the column list with fk_rq_id and type 2 with fk_case_id. The seven
				// placeholders match pk_id, project_id, reviewer, status, review_deadline,
				// default1 and the foreign key; MySQL accepts VALUE as a synonym for VALUES.
				sb.append(" (pk_id,project_id,reviewer,status,review_deadline,default1");
				if (req.getInt("type") == 1) {
					sb.append(",fk_rq_id)");
				} else if (req.getInt("type") == 2) {
					sb.append(",fk_case_id)");
				}
				sb.append(" value (?,?,?,?,?,?,?)");

				logger.info(sb.toString());
				ps = conn.prepareStatement(sb.toString());
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					int reviewer = jsonItem.getInt("reviewer");
					ps.setInt(1, reviewStartId);
					ps.setInt(2, projectId);
					ps.setInt(3, reviewer);
					// Every new review starts with status 0, the current timestamp in
					// review_deadline and the requester's userId in default1. deleteReviewItems
					// later filters on that status and on default1.
					ps.setInt(4, 0);
					ps.setTimestamp(5, defaultTime);
					ps.setString(6, userId);
					ps.setInt(7, fkId);
					ps.addBatch();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("itemId", reviewStartId++);
					jsonObject.put("reviewer", reviewer);
					// flag marks the row whose reviewer is the requester, matching the flag that
					// queryReviewItems computes; userId must parse as an int or
					// NumberFormatException is thrown.
					if (reviewer == Integer.parseInt(userId)) {
						jsonObject.put("flag", 1);
					} else {
						jsonObject.put("flag", 0);
					}
					results.add(jsonObject);
				}
			}
			ps.executeBatch();
			conn.commit();
		} finally {
			this.closeResources(null, ps, conn, session);
		}

		return results;
	}

	/**
	 * 更新需求项评审信息 type为1则为需求评审；type为2则为用例评审
	 * 
	 * @param req
	 * @throws SQLException
	 */
	public void updateReviewItem(JSONObject req) throws SQLException {
		// The int fields status, projectId, fkid and reviewId go into the SQL text. reviewDate
		// reaches the database as a plain string, so it must be in a form the review_datetime
		// column accepts.
		int fKId = req.getInt("fkid");
		int reviewId = req.getInt("reviewId");
		int status = req.getInt("status");
		String remark = req.getString("remark");
		int projectId = req.getInt("projectId");
		int type = req.getInt("type");
		String TableName = tableNameForType(type);
		String time = req.getString("reviewDate");
		Session session = null;
		PreparedStatement st = null;
		Connection conn = null;
		try {
			String schema = describe(projectId);
			session = this.openSession();

			conn = session.connection();

			StringBuffer sb = new StringBuffer();
			sb.append(" update " + schema + ".");
			sb.append(TableName);
			sb.append(" set");
			sb.append(" status = " + status);
			sb.append(", remark = ?");
			sb.append(", review_datetime = ?");
			sb.append(" where project_id = " + projectId);
			if (type == 1) {
				sb.append(" and fk_rq_id = " + fKId);
			} else if (type == 2) {
				sb.append(" and fk_case_id = " + fKId);
			}
			// pk_id narrows the update to one review, but the project and foreign-key conditions
			// must match too, or no row changes.
			sb.append(" and pk_id =  " + reviewId);

			logger.info(sb.toString());

			// remark and review date are bound as parameters
			st = conn.prepareStatement(sb.toString());
			st.setString(1, remark);
			st.setString(2, time);
			st.executeUpdate();
			conn.commit();

		} finally {
			this.closeResources(null, st, conn, session);
		}
	}

	/**
	 * 删除评审项 type为1则为需求评审；type为2则为用例评审
	 * 
	 * @param req
	 * @throws SQLException
	 */
	public void deleteReviewItems(JSONObject req) throws SQLException {
		int fKId = req.getInt("fkid");
		int projectId = req.getInt("projectId");
		int type = req.getInt("type");
		String TableName = tableNameForType(type);
		StringBuffer sb = new StringBuffer();

		Session session = null;
		Statement st = null;
		Connection conn = null;
		try {
			String schema = describe(projectId);
			session = this.openSession();

			conn = session.connection();

			st = conn.createStatement();

			sb.append("delete from " + schema + ".");
			sb.append(TableName);
			sb.append(" where ");
			sb.append(" project_id = " + projectId);
			if (type == 1) {
				sb.append(" and fk_rq_id = " + fKId);
			} else if (type == 2) {
				sb.append(" and fk_case_id = " + fKId);
			}

			// reviewId is a semicolon-separated list; for example "12;15" yields "pk_id in
			// (0,12,15)". The leading 0 keeps the list non-empty even before any id is added, and
			// each id passes through Integer.parseInt. Only reviews still at status 0 are deleted.
			// Without reviewId, every review of the item is removed, whatever its status.
			if (req.get("reviewId") != null) {
				String[] reviewIds = req.getString("reviewId").split(";");
				sb.append(" and status = 0");
				sb.append(" and pk_id in " + "(0");
				for (String id : reviewIds) {
					sb.append("," + Integer.parseInt(id));
				}
				sb.append(")");
			}
			// creator is compared with default1, the column addReviewItems fills with setString,
			// which is why the value is quoted here.
			if (req.get("creator") != null) {
				int creator = req.getInt("creator");
				sb.append(" and default1 = '" + creator + "'");
			}

			// The SQL is logged only after it runs, so a delete that throws is not logged here.
			st.executeUpdate(sb.toString());
			logger.info(sb.toString());

			conn.commit();
		} finally {
			this.closeResources(null, st, conn, session);
		}
	}

	/**
	 * Any type other than 1 or 2 yields null.
	 */
	private String tableNameForType(int type) {
		String tableName = null;
		if (type == 1) {
			tableName = "tc_req_review";
		} else if (type == 2) {
			tableName = "tc_allcase_review";
		}
		return tableName;
	}
}
