/*
 * Saves edits to a bug, records each edit as a history remark and then sends a notice mail.
 * recordActivity does everything on one JDBC connection with auto-commit off. It loads the current
 * row through loadBugTable, updates bug_table and bug_text_table, rewrites custom field values
 * through updateCustomFields, and calls saveHistoryRemark, which inserts the remark and links
 * uploaded files, all before a single commit. updateBugTable2 and recordBugHistory do the same
 * work in Hibernate sessions on table names with no schema prefix: the first writes the fields and
 * the second writes the remark and files and sends the mail. In the JDBC paths, each table name is
 * prefixed with the string returned by describe(projectId).
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.ActivityService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class BugDao extends TestDao implements ActivityService{

	Logger logger = Logger.getLogger(BugDao.class);
	//BugTable:bug的主要表，记录bug的基本信息，除了备注、描述、文件以外；
	//CustomFieldValueTable：与bug自定义字段相关，扁平化bug_id.属于哪个自定义字段，就给它插入自定义字段的值。
	//BugTextTable:主要与bug的附加信息和描述相关
	//BugFileTable:与它还有相关联系，记录bug的附件
	//BugHistoryRemark:bug修改记录相关
	
	
	
	
	//加载BugTable信息
		private BugTable loadBugTable(Integer bugTableId, Connection con, Integer projectId) throws SQLException{
			// Reads only the nine selected columns, so deadline and the other bean fields keep
			// their defaults; when no row has this id the empty object is returned as is, with
			// neither id nor projectId set.
			BugTable bugTable = new BugTable();
			PreparedStatement pstm = null;
			ResultSet rs = null;
			
			StringBuilder sb = new StringBuilder();
			sb.append("select category_id,severity,priority,handler_id,reproducibility," 
					+ "bug_text_id,summary,alias,reporter_id from ").append(this.describe(projectId.intValue()));
			sb.append(".bug_table where id = ?");
			
			try {
			pstm = con.prepareStatement(sb.toString());
			pstm.setInt(1, bugTableId);
			rs = pstm.executeQuery();
			if(rs.next()){
				bugTable.setId(bugTableId);
				bugTable.setCategoryId(rs.getInt("category_id"));
				bugTable.setSeverity(rs.getShort("severity"));
				bugTable.setPriority(rs.getShort("priority"));
				bugTable.setHandlerId(rs.getInt("handler_id"));
				bugTable.setReproducibility(rs.getShort("reproducibility"));
				bugTable.setBugTextId(rs.getInt("bug_text_id"));
				bugTable.setSummary(rs.getString("summary"));
				bugTable.setAlias(rs.getString("alias"));
				bugTable.setReporterId(rs.getInt("reporter_id"));
				bugTable.setProjectId(projectId);
			}
			} finally {
				// Only the result set and statement are closed here; the connection belongs to the
				// caller's transaction and stays open.
				this.closeResources(rs, pstm, null, null);
			}
			return bugTable;
		}
		
		
		//修改BugTable信息，支持连接数据库，支持修改自定义字段的值；备注的修改
		public BugTable recordActivity(Integer bugTableId, Integer projectId, Integer userId, JSONObject bugTable) throws Exception{
			// Every write goes through the one connection taken from the session, so the bug row,
			// description, custom fields, history remark and file links are committed together by
			// the single commit, or not at all if an exception is thrown first.
			Session sess = null;
			Connection con = null;
			PreparedStatement pstm = null;
			BugTable bt = null;
			
			try {
				sess = this.openSession();
				con = sess.connection();
				
				con.setAutoCommit(false);
				
				// The load must come first: the update's where clause uses the loaded id, the
				// description update uses its bug_text_id, and the mail later takes the reporter
				// from this snapshot, which is never refreshed, so the returned object holds the
				// values from before the update.
				bt = loadBugTable(bugTableId, con, projectId);
				
				StringBuilder sb = new StringBuilder();
				
				sb.append("update ").append(this.describe(projectId.intValue())).append(".bug_Table set category_id = ?,severity = ?,priority = ?,handler_id = ?,reproducibility = ?,summary = ?,alias = ?,deadline = ?,last_updated=?");
				sb.append(" where id = ?");
				
				pstm = con.prepareStatement(sb.toString());
				
				try {
				// Severity, priority and reproducibility arrive as strings and go through
				// Short.parseShort, so a value such as "40000" (above 32767) or a non-number
				// throws NumberFormatException before executeUpdate, and nothing is committed.
				pstm.setInt(1, bugTable.getInt("bug_table_category"));
				pstm.setShort(2, Short.parseShort(bugTable.getString("bug_table_severity")));
				pstm.setShort(3, Short.parseShort(bugTable.getString("bug_table_priority")));
				pstm.setInt(4, bugTable.getInt("bug_table_handler_id"));
				pstm.setShort(5, Short.parseShort(bugTable.getString("bug_table_reproducibility")));
				pstm.setString(6, bugTable.getString("bug_table_summary"));
				pstm.setString(7, bugTable.getString("bug_table_alias"));
				
				// An empty deadline string writes SQL NULL; any other text is converted by
				// CommonUtils.parseSqlDate.
				if(!("".equals(bugTable.getString("bug_table_deadline")))) {
					pstm.setObject(8, CommonUtils.parseSqlDate(bugTable.getString("bug_table_deadline")));
				}else {
					pstm.setObject(8, null);
				}
				// last_updated is stamped with the current time on every save, whether or not any
				// field changed.
				pstm.setTimestamp(9, CommonUtils.nowTimestamp());
				pstm.setInt(10, bt.getId());
				
				pstm.executeUpdate();
				} finally {
					// The statement is closed as soon as it has run, because the same connection
					// goes on to prepare several more statements.
					this.closeResources(null, pstm, null, null);
				}
				
				// The description row is found through the bug_text_id taken from the loaded bug,
				// not through a value in the request.
				PreparedStatement pstm2 = con.prepareStatement("update " + describe(projectId.intValue()) + ".bug_text_table set description = ? where id = ?");
				try {
					pstm2.setString(1, bugTable.getString("bug_text_table_description"));
					pstm2.setInt(2, bt.getBugTextId());
					pstm2.executeUpdate();
				} finally {
					this.closeResources(null, pstm2, null, null);
				}
					
				// Runs inside the same transaction; with no "field" entries it returns without
				// touching the database.
				updateCustomFields(bugTable, bt, con);
				
				//记录bug修改历史
				BugHistoryRemark bhr = saveHistoryRemark(bugTableId, bugTable, bugTable.getString("userName"), userId.intValue(), con);
				
				
				// The commit comes before the mail, so recipients are told only about changes that
				// were actually stored.
				con.commit();
				
				// The recipients are the "userId" from the JSON (which may differ from the userId
				// parameter used for the history row), the new handler, and the reporter from
				// before the update.
				int xiuGaiRenId = bugTable.getInt("bug_table_handler_id");//获取修改后处理者的id
				int currentUserId = bugTable.getInt("userId");
				int reporterId = bt.getReporterId();
				
				//发送邮件
				try {
					// A mail failure is only logged, so it can never undo the committed changes or
					// reach the caller.
					com.norvono.webteller.mail.MailSender.getInstance().sendBugNotice(projectId, Integer.valueOf(bugTable.getInt("userId")), bhr, new int[]{currentUserId, xiuGaiRenId, reporterId}, bt);
				} catch (Exception e) {
					logger.error("邮件接收失败："+e.getMessage());
				}
				
			} finally {
				if (sess != null) {
					sess.close();
				}
			}
			return bt;
		}
		
		//数据库修改操作－－－修改自定义字段
		private void updateCustomFields(JSONObject bugTable, BugTable bt, Connection conn) throws SQLException {
			// Builds one UPDATE with a column named value plus the fieldId for each array entry;
			// for example, entries with fieldId 3 and 7 give "set value3=?,value7=? where bug_id=?
			// and project_id = ?".
			PreparedStatement pstm = null;
			JSONArray jo = bugTable.getJSONArray("field");
			if(jo == null || jo.size() == 0){
				return;
			}
			try {

				StringBuffer sb = new StringBuffer().append("update ").append(this.describe(bt.getProjectId())).append(".custom_field_value_table set ");
				JSONObject j = null;
				for(int i=0; i<jo.size(); i++){
					j = jo.getJSONObject(i);
					// The comma goes only before the second and later entries, so there is no
					// stray leading or trailing separator.
					if(i>0)
						sb.append(",");
					sb.append("value").append(j.getInt("fieldId")).append("=?");
				}
				sb.append(" where bug_id=? and project_id = ?");

				logger.info(sb.toString());

				pstm = conn.prepareStatement(sb.toString());
				for(int i=0; i<jo.size(); i++){
					pstm.setString(i + 1, jo.getJSONObject(i).getString("fieldValue"));
				}
				// After the n field values come the bug id at position n+1 and the project id at
				// n+2; with two fields these are positions 3 and 4.
				pstm.setInt(jo.size() + 1, bt.getId());
				pstm.setInt(jo.size() + 2, bt.getProjectId());
				pstm.execute();

			} finally {
				this.closeResources(null, pstm, null, null);
			}
		}

		//保存bug修改记录，并把关联附件的bug_id更新为当前bug
		public BugHistoryRemark saveHistoryRemark(Integer bugTableId,
				JSONObject bugTable, String userName, int userId, Connection conn) throws Exception {
			// Works on the caller's connection and never commits; in recordActivity the commit
			// happens after this returns.
			BugHistoryRemark bhr = null;
			PreparedStatement pstm = null;
			ResultSet rs = null;
			
			// The project id comes from the JSON "projectId" key, not from the loaded bug.
			int projectId = bugTable.getInt("projectId");
			
			
			try {
				//查找用户的状态
				String statusStr = "";
				// The status name is looked up by id equal to the userId parameter and by
				// workflowid equal to the bug id; if no row matches, the empty string is stored as
				// the new status.
				String statusSql = "select name from " + describe(projectId) + ".status where id=" + userId + " and workflowid=" + bugTableId;
				pstm = conn.prepareStatement(statusSql);
				rs = pstm.executeQuery();
				if(rs.next()){
					statusStr = rs.getString(1);
				}
				
				//保存修改记录表BugHistoryRemark
				String sqlBHR = "insert into " + describe(projectId) + ".bug_history_remark values(?,?,?,?,?,?,?)";
				// The lookup's result set and statement are closed before pstm is reused for the
				// insert.
				this.closeResources(rs, pstm, null, null);
				pstm = conn.prepareStatement(sqlBHR);
				// The insert has no column list, so the seven values must follow the table's
				// column order; the first is bound to 0.
				pstm.setInt(1, 0);
				pstm.setString(2, userName);
				pstm.setInt(3, bugTableId);
				pstm.setTimestamp(4, CommonUtils.nowTimestamp());

				pstm.setString(5, statusStr);
				
				pstm.setString(6, bugTable.getString("bug_text_table_remark"));
				pstm.setInt(7, projectId);
				pstm.execute();
				
				bhr = new BugHistoryRemark();
				bhr.setBugId(bugTableId);
				// The returned remark mirrors the inserted row for the mail, but its date is a
				// string from CommonUtils taken a moment after the stored timestamp.
				bhr.setDateModified(CommonUtils.currentDateTimeString());
				bhr.setProjectId(projectId);
				bhr.setRemark(bugTable.getString("bug_text_table_remark"));
				bhr.setUsername(userName);
				bhr.setNewStatus(statusStr);
				
				//修改bug_file_table表
				String ids = bugTable.getString("bugfiletableId");
				// bugfiletableId is a semicolon-separated list of file ids; for example, "12; 15"
				// gives "where id in (?,?)", with the bug id bound first and 12 and 15 after
				// trimming.
				if(!("" .equals(ids))){
					String[] bfIds = ids.split(";");
					
					StringBuffer sqlBF = new StringBuffer();
					
					sqlBF.append("update ").append(describe(projectId)).append(".bug_file_table set bug_id = ? where id in (");
					for (int i = 0; i < bfIds.length; i++) {
						sqlBF.append("?,");
					}
					// Removes the comma left after the last placeholder before the list is closed.
					sqlBF.deleteCharAt(sqlBF.length() - 1).append(")");
					System.out.println("...............bugfileSql:"+sqlBF.toString());
					
					this.closeResources(null, pstm, null, null);
					pstm = conn.prepareStatement(sqlBF.toString());
					pstm.setInt(1, bugTableId);
					for (int i = 0; i < bfIds.length; i++) {
						// Index i+2 is needed because position 1 holds the bug id. String.split
						// drops a trailing empty piece, so "12;" works, but "12;;15" yields an
						// empty piece and parseInt throws.
						pstm.setInt(i + 2, Integer.parseInt(bfIds[i].trim()));
					}
					pstm.execute();
				}
				
				
				
			} catch (Exception e) {
				// The exception is rethrown unchanged, so the caller's transaction decides what
				// happens; the finally block still closes the statement.
				throw e;
			} finally {
				this.closeResources(rs,pstm, null, null);
			}
			return bhr;
		}

		
		public BugTable updateBugTable2(Integer bugTableId, JSONObject bugTable) {
			// Uses a fresh Hibernate session. It copies the editable fields from the JSON, resets
			// cc id, platform, os, os build, eta and fixed-in version to fixed values, updates the
			// text row's description, clears its additional information, and then writes custom
			// fields through the session's connection.
			Session sess = null;
			BugTable bt = null;
			BugTextTable btt = null;
			Transaction tx=null;
			

			try {
				sess = HibernateSessionFactory.getSession();
				tx=sess.beginTransaction();

				bt = (BugTable) sess.get(BugTable.class, bugTableId);
				try {
					if (bt != null) {
						btt = (BugTextTable) sess.get(BugTextTable.class, Integer.valueOf(bt.getBugTextId()));
						bt.setCategoryId(bugTable.getInt("bug_table_category"));
						bt.setSeverity(Short.parseShort(bugTable.getString("bug_table_severity")));
						bt.setReproducibility(Short.parseShort(bugTable.getString("bug_table_reproducibility")));// 复现次数
						if (!("".equals(bugTable.getString("bug_table_deadline")))) {
							bt.setDeadline(CommonUtils.parseSqlDate(bugTable.getString("bug_table_deadline")));
						} else
							bt.setDeadline(null);

						bt.setHandlerId(bugTable.getInt("bug_table_handler_id"));
						bt.setCc_id("0");
						bt.setPriority(Short.parseShort(bugTable.getString("bug_table_priority")));// 优先级
						bt.setPlatform("");
						bt.setOs("");
						bt.setOsBuild("");
						// eta is always reset to 0, whatever the bug held before.
						bt.setEta(Short.parseShort("0"));
						bt.setFixedInVersion("");
						bt.setAlias(bugTable.getString("bug_table_alias"));
						bt.setSummary(bugTable.getString("bug_table_summary"));
						sess.update(bt);
					}

					if (btt != null) {
						btt.setDescription(bugTable
								.getString("bug_text_table_description"));
						btt.setAdditionalInformation("");
						sess.update(btt);
					}
					updateCustomFieldsInSession(sess, bugTable, bt);
				} catch (SQLException e) {
					// Only an SQLException triggers rollback; a ParseException from the deadline
					// is only logged.
					tx.rollback();
					logger.error("保存历史记录失败："+e.getMessage());
				} catch (ParseException e) {
					logger.error("时间转换失败："+e.getMessage());
				}
				tx.commit();
			
			} finally {
				if (sess != null) {
					sess.close();
				}
			}
			return bt;
		}

		public void recordBugHistory(Integer bugTId, JSONObject bugTable,
				int userId, int statusId) {
			// Writes a history remark for statusId, sets the bug's last-updated time and links the
			// listed files in one transaction, then sends the mail after the session is closed.
			Session sess = null;
			Transaction tx = null;
			BugHistoryRemark bhr = null;
			BugTable bt = null;

			int projectId = bugTable.getInt("projectId");

			try {
				sess = HibernateSessionFactory.getSession();
				tx = sess.beginTransaction();

					UserTable ut = (UserTable) sess.get(UserTable.class, Integer.valueOf(userId));
					// The native query returns whole status rows as Object arrays; the third
					// column (index 2) becomes the new status, or the empty string when no row
					// matches.
					List list = sess.createSQLQuery(
							"select * from status where id=" + statusId
									+ " and workflowid=" + bugTId).list();

					bhr = new BugHistoryRemark();
					bhr.setBugId(bugTId);
					bhr.setDateModified(CommonUtils.currentDateTimeString());
					bhr.setProjectId(projectId);

					bhr.setRemark(bugTable.getString("bug_text_table_remark"));
					// The username comes from the user row loaded by userId, not from the JSON.
					bhr.setUsername(ut.getUsername());
					bhr.setNewStatus((list == null || list.isEmpty()) ? "" : ((Object[]) list
							.get(0))[2].toString());

					sess.save(bhr);
				bt=(BugTable)sess.get(BugTable.class, bugTId);
				bt.setLastUpdated(new Date());
				sess.update(bt);
				// Flushes the pending save and update before the native file query runs in the
				// same session.
				sess.flush();

					// 修改bug_file_table表
					String ids = bugTable.getString("bugfiletableId");
					if (!("".equals(ids))) {
						String[] bfIds = ids.split(";");

						StringBuffer sqlBF = new StringBuffer();

						sqlBF.append("select * from bug_file_table where id in (");
						for (int i = 0; i < bfIds.length; i++) {
							sqlBF.append("?,");
						}
						sqlBF.deleteCharAt(sqlBF.length() - 1).append(")");
						System.out.println("...............bugfileSql:"
								+ sqlBF.toString());

						// addEntity maps each row to BugFileTable. Hibernate positional parameters
						// start at 0, so "4;9" binds 4 at index 0 and 9 at index 1.
						SQLQuery bfQuery = sess.createSQLQuery(sqlBF.toString());
						bfQuery.addEntity(BugFileTable.class);
						for (int i = 0; i < bfIds.length; i++) {
							bfQuery.setInteger(i, Integer.parseInt(bfIds[i].trim()));
						}
						List bfList = bfQuery.list();
						if (bfList != null) {
							for (int i = 0; i < bfList.size(); i++) {

								BugFileTable bft = (BugFileTable) bfList.get(i);
								// Each file found gets this bug's id; listed ids with no matching
								// row are skipped without error.
								bft.setBugId(bt.getId());
								sess.saveOrUpdate(bft);
							}
							sess.flush();
						}
					}
					// On an exception everything is rolled back, but the mail step below still
					// runs if the bug was loaded.
					tx.commit();

				} catch (Exception e) {
					// tx is still null if getting the session or beginning the transaction failed.
					if (tx != null) {
						tx.rollback();
					}
					e.printStackTrace();
				} finally {
					if (sess != null) {
						sess.close();
					}
				}

				// bt is null when the failure came before the bug was loaded; no mail is sent
				// then.
				if (bt == null) {
					return;
				}
				int xiuGaiRenId = bugTable.getInt("bug_table_handler_id");// 获取修改后处理者的id
				int currentUserId = bugTable.getInt("userId");
				int reporterId = bt.getReporterId();

				try {
					// As in recordActivity, a mail error is only logged.
					com.norvono.webteller.mail.MailSender.getInstance().sendBugNotice(
							Integer.valueOf(projectId), Integer.valueOf(userId), bhr,
							new int[] { currentUserId, xiuGaiRenId, reporterId },
							bt);
				} catch (Exception e) {
					logger.error("邮件接收失败：" + e.getMessage());
				}

			}

		private void updateCustomFieldsInSession(Session sess, JSONObject bugTable, BugTable bt) throws SQLException {
			// Issues the same SQL as updateCustomFields, but on custom_field_value_table with no
			// schema prefix and on the connection taken from the given session.
			Connection con=null;
			PreparedStatement pstm = null;
			JSONArray jo = bugTable.getJSONArray("field");
			if(jo == null || jo.size() == 0){
				return;
			}
			
			try {
				con=sess.connection();
				StringBuffer sb = new StringBuffer().append("update custom_field_value_table set ");
				JSONObject j = null;
				for(int i=0; i<jo.size(); i++){
					j = jo.getJSONObject(i);
					if(i>0)
						sb.append(",");
					sb.append("value").append(j.getInt("fieldId")).append("=?");
				}
				sb.append(" where bug_id=? and project_id = ?");
				
				logger.info(sb.toString());
				
				pstm = con.prepareStatement(sb.toString());
				for(int i=0; i<jo.size(); i++){
					pstm.setString(i + 1, jo.getJSONObject(i).getString("fieldValue"));
				}
				pstm.setInt(jo.size() + 1, bt.getId());
				pstm.setInt(jo.size() + 2, bt.getProjectId());
				pstm.execute();
				
			} finally{
				if(pstm!=null)
					pstm.close();
				// The finally block closes the statement and then the connection it obtained from
				// sess.
				if(con!=null)
					con.close();
			}
		}
}
