/*
 * Stores and reads bug reports in per-project tables, each table name prefixed by what
 * describe(projectId) returns. Bugs are created along two paths: reportBug saves Hibernate
 * entities in one transaction, while buildBugReport runs insertBugText, insertBug,
 * insertCustomFieldValues, updateBugFileBugIds and updateSponsorshipTotal on one connection with
 * auto-commit off, then commits, mails and starts a workflow. Both paths take the project-scoped
 * bug number from the shared idGenerator before inserting, and both send the notice mail only
 * after a successful commit. The remaining methods read or change bug_file_table,
 * bug_history_remark, the status list and bug_table rows.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.BugTableService;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.mail.MailSender;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;

/**
 * 缺陷模块
 * 
 */
public class BugReportDao extends TestDao implements BugTableService{
	static Logger logger = Logger.getLogger(BugReportDao.class);
	/**
	 * Source of the project-scoped bug number: findRow("bug_table", projectId) is called once per
	 * new bug in both creation paths, and its result is stored as bugnewid.
	 */
	private final TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();

	/**
	 * 缺陷报告
	 * 
	 * @param map
	 * @return
	 * @throws SQLException
	 */
	public boolean reportBug(JSONObject map,String lang) throws SQLException {
		// Becomes true only after the commit, and decides both the return value and whether the
		// notice mail is sent.
		boolean flag = false;
		Session session = null;
		Transaction txa = null;
        Connection conn = null;
        Statement st = null;
        ResultSet rs = null;
		BugTable bugTable = new BugTable();
		// projectId, userId and userName are read before the try, so a missing key makes the JSON
		// getter throw straight to the caller rather than returning false.
		int projectId = map.getInt("projectId");
		int userId = map.getInt("userId");
		String username = map.getString("userName");
		int bugNewId = 0;
		try {
			// A failure here is caught below while txa is still null, so nothing is rolled back
			// and false is returned.
			bugNewId = this.idGenerator.findRow("bug_table",projectId);
			logger.debug(".............bugNewId:.."+bugNewId);
			logger.debug("*********************************");
			logger.debug("..................缺陷名称："+map.getString("bug_table_alias"));
			logger.debug("*********************************");
			session = this.openSession();
			txa = session.beginTransaction();
			conn = session.connection();
			st = conn.createStatement();
			rs = null;
			BugTextTable bugTextTable = new BugTextTable();
			// The text row is saved and flushed first so Hibernate has assigned its id before
			// setBugTextId reads it below; the same '——' to '-' replacement is applied to cc_id
			// and alias.
			bugTextTable.setDescription(map.getString("bug_text_table_description").replaceAll("——", "-"));
			bugTextTable.setStepsToReproduce("");
			bugTextTable.setAdditionalInformation(map.getString("bug_text_table_additional_information"));
			session.save(bugTextTable);
			session.flush();
			bugTable.setProjectId(projectId);
			bugTable.setReporterId(userId);
			bugTable.setDateSubmitted(CommonUtils.nowDate());
			bugTable.setLastUpdated(CommonUtils.nowDate());
			bugTable.setCategoryId(map.getInt("bug_table_category"));
			bugTable.setCategory(map.getString("category"));
			bugTable.setBugnewid(bugNewId);
			bugTable.setCaseId(map.getInt("fk_case_id"));
			bugTable.setPlatform(" ");
			bugTable.setBugTextId(bugTextTable.getId());
			// Reproducibility, severity, priority and handler id arrive as strings; a non-numeric
			// value throws NumberFormatException, which the catch turns into a rollback and a
			// false result.
			bugTable.setReproducibility(Short.parseShort(map.getString("bug_table_reproducibility")));
			bugTable.setSeverity(Short.parseShort(map.getString("bug_table_severity")));
			bugTable.setPriority(Short.parseShort(map.getString("bug_table_priority")));
			// The deadline is optional: an empty string leaves it null, otherwise it must match
			// yyyy-MM-dd, and a ParseException rolls the whole report back.
			String deadline = map.getString("bug_table_deadline");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			if(deadline!=null&&!"".equals(deadline)){
				bugTable.setDeadline(dateFormat.parse(deadline));
			}
			bugTable.setProfileId(map.getInt("profile"));
			bugTable.setOs("");
			bugTable.setOsBuild(map.getString("runCaseId"));
			bugTable.setHandlerId(Short.parseShort(map.getString("bug_table_handler_id")));
			bugTable.setCc_id(map.getString("bug_table_cc_id").replaceAll("——", "-"));
			bugTable.setAlias(map.getString("bug_table_alias").replaceAll("——", "-"));
			bugTable.setSummary(map.getString("bug_table_summary"));
			// Fixed starting values for a new report: resolution and status 1, the other numeric
			// state fields 0, and the version and build fields "0".
			bugTable.setDuplicateId(0);
			bugTable.setResolution(Short.parseShort("1"));
			bugTable.setProjection(Short.parseShort("0"));
			bugTable.setEta(Short.parseShort("0"));
			bugTable.setVersion("0");
			bugTable.setFixedInVersion("0");
			bugTable.setBuild("0");
			bugTable.setViewState(Short.parseShort("0"));
			bugTable.setSponsorshipTotal(0);
			bugTable.setSticky(Byte.parseByte("0"));
			bugTable.setStatus(Short.parseShort("1"));
			session.save(bugTable);
			session.flush();
			// The key assigned by the preceding flush is written into the caller's map as
			// bug_table_id.
			map.put("bug_table_id",bugTable.getId());
			//更新bug_file_table的bug_id
			Object bugfileids = map.get("bugfiletableId");
			// Attaches previously uploaded file rows to the new bug. Ids are read with getInt, so
			// only numbers enter the OR-joined WHERE clause; for [{id:3},{id:5}] the query ends in
			// "where id=3 or id=5".
			if(bugfileids!=null&&!"".equals(bugfileids)){
				JSONArray bugfileidsArray = map.getJSONArray("bugfiletableId");
				if(bugfileidsArray!=null&&bugfileidsArray.size()>0){
					StringBuffer query = new StringBuffer().append("select * from bug_file_table").append(" where");
					for(int i=0;i<bugfileidsArray.size();i++){
						JSONObject obj = bugfileidsArray.getJSONObject(i);
						if(i==0){
							query.append(" id=").append(obj.getInt("id"));
						}else{
							query.append(" or id=").append(obj.getInt("id"));
						}
					}
					// This query names bug_file_table without the describe(projectId) prefix, so
					// it resolves against the connection's current schema.
					List list = session.createSQLQuery(query.toString()).addEntity(BugFileTable.class).list();
					if(list!=null){
						for(int i=0;i<list.size();i++){
							BugFileTable bugfile = (BugFileTable)list.get(i);
							bugfile.setBugId(bugTable.getId());
							session.saveOrUpdate(bugfile);
						}
						session.flush();
					}
				}
			}
			//自定义字段查询
			StringBuilder hql = new StringBuilder();
			hql.append("select {cft.*},{cfpt.*} from ").append(describe(projectId)).append(".custom_field_table cft").append(" inner join ").append(describe(projectId)).append(".custom_field_project_table cfpt")
					.append(" on cft.id = cfpt.field_id ").append(" where cfpt.project_id = :projectId").append(" order by cfpt.sequence");
			SQLQuery query = session.createSQLQuery(hql.toString());
			query.addEntity("cft", CustomFieldTable.class);
			query.addEntity("cfpt", CustomFieldProjectTable.class);
			query.setInteger("projectId", projectId);
			st.close();
			// The statement is closed before the commit; closeResources in finally releases the
			// remaining handles whether or not the commit happened.
			txa.commit();
			flag = true;
		} catch (Exception e) {
			if (txa != null){
				txa.rollback();
			}
			logger.error(e.getMessage());
		} finally {
			closeResources(rs, st, conn, session);
		}
		// On failure the method returns before mailing, so no notice goes out for a bug that was
		// rolled back.
		if (!flag) {
			return flag;
		}

		try {
			// 发送提交缺陷邮件
			BugHistoryRemark bhr = buildHistoryRemark(bugTable, username,lang);
			// The notice goes to the reporter and the handler; a mail failure is only logged and
			// leaves the true result unchanged.
			int[] userIds = new int[] {userId, bugTable.getHandlerId()};
			MailSender.getInstance().sendBugNotice(projectId, userId, bhr, userIds, bugTable);
		} catch (Exception e) {
			logger.debug(e.getMessage());
			logger.error("缺陷邮件提交失败！");
		}
		return flag;
	}

	/**
	 * Inserts the bug_text_table row on the caller's connection and returns its generated key, or
	 * 0 when the driver returns none. Values bind by position: 0 for the id column, the
	 * description, an empty steps field, then the additional information, so the table's column
	 * order must match.
	 */
	private int insertBugText(Connection conn,Integer projectId,String description,String additionalInfo) throws SQLException{
		String sql = null;
		int bugTextId = 0;
		PreparedStatement ps = null;
		try {
			sql = "insert into " + describe(projectId) + ".bug_text_table values (0,?, '',?)";
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, description);
			ps.setString(2, additionalInfo);
			ps.execute();

			ResultSet rs = ps.getGeneratedKeys();
			if (rs.next()) {
				bugTextId = rs.getInt(1);
			}
		} catch (SQLException e) {
			throw e;
		}

		return bugTextId;
	}

	/**
	 * Inserts the bug with 34 positional parameters that must follow bug_table's column order
	 * exactly; adding a column means adding a placeholder and a setter at the same position. The
	 * generated key is stored through bugTable.setId, which the later steps read; the returned
	 * flag stays false. Statement and result set are closed here, the connection is left to the
	 * caller's transaction.
	 */
	@SuppressWarnings("unchecked")
	public boolean insertBug(BugTable bugTable,Connection conn,Integer projectId) throws Exception{
			boolean flag = false;
			String sql = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			int i = 1;
			try {
				logger.debug(".............bugNewId:.."+bugTable.getBugnewid());
				logger.debug("*********************************");
				logger.debug("..................缺陷名称："+bugTable.getAlias());
				logger.debug("*********************************");
				sql = "insert into " + describe(projectId) + ".bug_table values ("
						+ "?,?,?,?,?,?,?,?,?,?"
						+ ",?,?,?,?,?,?,?,?,?,?"
						+ ",?,?,?,?,?,?,?,?,?,?"
						+ ",?,?,?,?)";
				ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

				ps.setInt(i++, 0);
				ps.setInt(i++,bugTable.getProjectId());
				ps.setInt(i++, bugTable.getReporterId());
				ps.setInt(i++, bugTable.getHandlerId());
				ps.setInt(i++, bugTable.getDuplicateId());
				ps.setShort(i++, bugTable.getPriority());
				ps.setShort(i++, bugTable.getSeverity());
				ps.setShort(i++, bugTable.getReproducibility());
				ps.setShort(i++, bugTable.getStatus());
				ps.setShort(i++, bugTable.getResolution());
				ps.setShort(i++, bugTable.getProjection());
				ps.setString(i++,bugTable.getCategory());
				// Submission and last-update times both take the current time at insert; any dates
				// already set on the entity are not used.
				ps.setTimestamp(i++, CommonUtils.nowTimestamp());
				ps.setTimestamp(i++, CommonUtils.nowTimestamp());
				ps.setShort(i++, bugTable.getEta());
				ps.setInt(i++, bugTable.getBugTextId());
				ps.setString(i++, bugTable.getOs());
				ps.setString(i++, bugTable.getOsBuild());
				ps.setString(i++, bugTable.getPlatform());
				ps.setString(i++, bugTable.getVersion());
				ps.setString(i++, bugTable.getFixedInVersion());
				ps.setString(i++, bugTable.getBuild());
				ps.setInt(i++, bugTable.getProfileId());
				ps.setShort(i++, bugTable.getViewState());
				ps.setString(i++, bugTable.getSummary());
				ps.setInt(i++, bugTable.getSponsorshipTotal());
				ps.setShort(i++, bugTable.getSticky());
				ps.setString(i++, bugTable.getCc_id());
				// A null deadline binds SQL NULL; otherwise the date passes through
				// CommonUtils.parseSqlDate.
				if (bugTable.getDeadline() != null && !"".equals(bugTable.getDeadline())) {
					ps.setObject(i++, CommonUtils.parseSqlDate(bugTable.getDeadline().toString()));
				} else {
					ps.setObject(i++, null);
				}

				ps.setString(i++, bugTable.getAlias());
				ps.setInt(i++, bugTable.getCategoryId());
				ps.setInt(i++, bugTable.getBugnewid());
				ps.setInt(i++, bugTable.getCaseId());
				// The cycle id is stored wrapped in hash marks, e.g. cycle 7 becomes "#7#".
				ps.setString(i++, new StringBuilder("#").append(bugTable.getCycleId()).append("#").toString());

				ps.execute();
				rs = ps.getGeneratedKeys();
				if (rs.next()) {
					bugTable.setId(rs.getInt(1));
				}

			} catch (Exception e) {
				// Errors are logged and rethrown so the caller's catch can roll back the shared
				// connection.
				logger.error(e.getMessage());
				throw e;
			} finally {
				closeResources(rs, ps, null, null);
			}
			return flag;
		}

	/**
	 * Points existing bug_file_table rows at bugId in one batch. obj is parsed with
	 * JSONArray.fromObject and every element must carry an integer "id"; for [{id:3},{id:5}] two
	 * updates set bug_id on rows 3 and 5. A null, empty-string or empty-array input prepares no
	 * statement.
	 */
	public void updateBugFileBugIds(int bugId,Connection conn,Object obj,Integer projectId) throws SQLException{
		PreparedStatement ps = null;
		try {
			if(obj!=null&&!"".equals(obj)){
				JSONArray reportfiles = JSONArray.fromObject(obj);
				if(reportfiles!=null&&reportfiles.size()>0){
						ps = conn.prepareStatement(new StringBuilder().append("update ").append(describe(projectId)).append(".bug_file_table set bug_id = ? where id = ?").toString().toString());
						for(int i=0;i<reportfiles.size();i++){
							JSONObject filejson = reportfiles.getJSONObject(i);
							ps.setInt(1, bugId);
							ps.setInt(2, filejson.getInt("id"));
							ps.addBatch();
						}
						ps.executeBatch();
				}
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, ps, null, null);
		}
	}

	/**
	 * 插入缺陷自定义字段
	 * @param conn
	 * @param bugId
	 * @param customJson
	 * @param projectId
	 * @throws SQLException
	 */
	public void insertCustomFieldValues(Connection conn,int bugId,Object customJson,Integer projectId) throws SQLException{
		PreparedStatement ps = null;
		try {
			if(customJson!=null&&!"".equals(customJson)){
				JSONArray customJsonArray  = JSONArray.fromObject(customJson);
				HashMap customColumns = loadCustomFieldColumns(conn, customJsonArray, projectId);
				// Builds one insert covering bug_id, project_id and the fixed slots value1 to
				// value50, 52 placeholders in all, so each bug gets a single row.
				StringBuilder sql = new StringBuilder();
				sql.append("insert into ").append(describe(projectId)).append(".custom_field_value_table(bug_id,project_id");
				for(int i=1;i<=50;i++){
					sql.append(",value").append(i);
				}
				sql.append(") values(?,?");
				for(int i=0;i<50;i++){
					sql.append(",?");
				}
				sql.append(")");
				ps = conn.prepareStatement(sql.toString());
				int index = 1;
				//字段遍历
				if(customJsonArray.isArray()){
					ps.setInt(index++,bugId);
					ps.setInt(index++,projectId);
					// Slot n receives the value whose field maps to column_seq n; slots without a
					// mapped field bind NULL. Example: field 12 with column_seq 3 and value "high"
					// fills value3 only. Column sequences outside 1 to 50 are never read.
					for(int i=0;i<50;i++){
						ps.setString(index++,(String)customColumns.get(i+1));
					}
				}
				ps.executeUpdate();
			}
		} finally{
			if(ps!=null){
				ps.close();
			}
		}

	}

	/**
	 * 返回自定义字段值列表
	 * @param conn
	 * @param customJsonArray
	 * @param projectId
	 * @return HashMap<列序号,值>
	 * @throws SQLException
	 */
	public HashMap loadCustomFieldColumns(Connection conn,JSONArray customJsonArray,Integer projectId) throws SQLException{
		// Reads the project's field-to-column mapping and, for each mapping row, scans the
		// submitted array for entries with the same fieldId, storing matches as column_seq to
		// fieldValue. Submitted fields with no mapping row are ignored, and when one fieldId
		// appears twice the later entry wins.
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap customColumns = new HashMap();
		try {
			ps = conn.prepareStatement(new StringBuilder().append("select field_id,project_id,column_seq from ").append(describe(projectId)).append(".custom_field_project_table where project_id = ?").toString());
			ps.setInt(1,projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				for (int i = 0; i < customJsonArray.size(); i++) {
					JSONObject customJson = customJsonArray.getJSONObject(i);
					if(customJson.getInt("fieldId") == rs.getInt("field_id")){
						customColumns.put(rs.getInt("column_seq"), customJson.getString("fieldValue"));
					}
				}
			}
		} finally {
			rs.close();
			ps.close();
		}
		return customColumns;
	}

	//启动workflow
	private void startWorkflow(Integer userId,Integer workflowTmpID,Integer bugId,Integer projectOwnerId,Integer projectManagerId) throws Exception{
		logger.debug("workflowTmpID = "+workflowTmpID);
		try{
			// A template id of 0 falls back to template 1; both inner branches assign 1.
			if(workflowTmpID==0){
				String temID = workflowTmpID.toString();
				if(temID!= null && !"".equals(temID)){
					workflowTmpID = 1;
				}else{
					workflowTmpID = 1;
				}
			}
			Engine engine = Engine.getInstance();
		    logger.info("create workflow using templete ID["+workflowTmpID+"]");   
		    // Only when the engine creates a workflow for this bug is it opened and activity 1
		    // submitted by the reporting user; the resulting state, activity 1 and status 1, is
		    // then saved through WorkflowBean. If creation returns false nothing further happens
		    // and no error is raised.
		    if(engine.createWorkflow(bugId, workflowTmpID,projectManagerId)){     	  
		    	  logger.debug("get workflow by ID["+bugId+"]");
		    	  SimpleWorkflow workflow = engine.getWorkflow(bugId,projectManagerId);	    	      
		    	  logger.info("open workflow by userID["+projectManagerId+"]");
		    	  workflow.open(userId, 1,projectOwnerId,projectManagerId);		          
		    	  logger.info("submit activity 1 by userID["+userId+"]");
		    	  workflow.submitActivity(userId, 1,projectManagerId);
		    	  WorkflowBean workflowBean = new WorkflowBean();
		    	  workflowBean.setBugId(bugId);
		    	  workflowBean.setCurrentActId(1);
		    	  workflowBean.setCurrentStatusId(1);
		    	  workflowBean.saveCurrentActivityAndStatus(projectManagerId);
		      }
		}catch(Exception e){
			throw e;
		}
	}

	/**
	 * Same notice as at the end of reportBug, but the reporter is read from bugTable;
	 * buildBugReport calls it only after its commit, and any failure is logged without changing
	 * the result.
	 */
	private void sendBugMail(String username,BugTable bugTable,String lang){
		try {
			// 发送提交缺陷邮件
			BugHistoryRemark bhr = buildHistoryRemark(bugTable, username, lang);
			int[] userIds = new int[] {bugTable.getReporterId(), bugTable.getHandlerId()};
			MailSender.getInstance().sendBugNotice(bugTable.getProjectId(), bugTable.getReporterId(), bhr, userIds, bugTable);
		} catch (Exception e) {
			logger.debug(e.getMessage());
			logger.error("缺陷邮件提交失败！");
		}
	}

	/**
	 * The method is synchronized, so report creation is serialized on this DAO instance.
	 * customObj holds the custom field values ([{fieldId, fieldValue}]), reportfilesObj the
	 * bug_file_table rows already uploaded for the bug ([{id}]), in the order BugAction passes them.
	 */
	@SuppressWarnings("unchecked")
	public synchronized JSONObject buildBugReport(BugTable bugTable,Integer workFlowTmpId,String description,String additionalInfo,Object customObj,Object reportfilesObj,String userName,Integer projectManagerId,String lang) throws Exception{
		// The result starts as success; the catch below switches flag to false and adds errorInfo.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		Session session = null;
		Connection conn = null;
		// The bug number is taken before the try, so a failure here propagates to the caller
		// instead of producing a flag=false result.
		bugTable.setBugnewid(idGenerator.findRow("bug_table",bugTable.getProjectId()));
		try{
			session = openSession();
			conn = session.connection();
			// With auto-commit off, every helper below shares one transaction, committed only
			// after the sponsorship total is set; an SQLException or RuntimeException from any of
			// them rolls back all rows.
			conn.setAutoCommit(false);
			describe(bugTable.getProjectId());
			// Order matters: insertBug needs the text row's key, and insertBug sets the bug id
			// that the custom field, file and sponsorship steps use.
			int bugTextTableId = insertBugText(conn,bugTable.getProjectId(), description, additionalInfo);
			bugTable.setBugTextId(bugTextTableId);
			insertBug(bugTable, conn,bugTable.getProjectId());
			//保存自定义字段
			if(customObj!=null&&!"".equals(customObj)){
				insertCustomFieldValues(conn, bugTable.getId(), customObj, bugTable.getProjectId());
			}
			//测试报告文件
			if(reportfilesObj!=null&&!"".equals(reportfilesObj)){
				updateBugFileBugIds(bugTable.getId(),conn,reportfilesObj,bugTable.getProjectId());
			}
			//更新bug_table中的sponsorship_total
			updateSponsorshipTotal(bugTable.getId(), 1,bugTable.getProjectId(),conn);
			conn.commit();
			// bug_table_id is put only after the commit has succeeded.
			json.put("bug_table_id", bugTable.getId());
			//发送缺陷邮件
			sendBugMail(userName,bugTable,lang);
		}catch(SQLException | RuntimeException e){
			// a malformed custom field or file list (JSONException) undoes the bug as an SQL error does
			conn.rollback();
			e.printStackTrace();
			json.put("flag", false);
			json.put("errorInfo", "bug_report_error!");
		}finally{
			closeResources(null, null, conn, session);
		}
		// a bug that was not saved gets no workflow
		if(!json.getBoolean("flag")){
			return json;
		}
		//启用workflow
		startWorkflow(Integer.valueOf(bugTable.getReporterId()),workFlowTmpId,Integer.valueOf(bugTable.getId()),projectManagerId,Integer.valueOf(bugTable.getProjectId()));
		return json;
	}


	/**
	 * 构建缺陷历史记录对象
	 * 
	 * @param bugTable
	 * @param userName
	 * @param lang
	 * @return
	 */
	private BugHistoryRemark buildHistoryRemark(BugTable bugTable, String userName,String lang) {
		// Must run after the bug has its id, since bugId is copied from the entity; the new status
		// text is the translation of bugreportDao.new for lang, and the remark is the bug alias.
		BugHistoryRemark bhr = new BugHistoryRemark();
		bhr.setBugId(bugTable.getId());
		bhr.setUsername(userName);
		bhr.setDateModified(CommonUtils.currentDateTimeString());
		bhr.setNewStatus(LanguageBundle.translate("bugreportDao.new", lang));
		bhr.setRemark(bugTable.getAlias());
		return bhr;
	}

	/**
	 * Set the sponsorship total for a bug.
	 * @param p_bug_id The bug id.
	 * @param p_amount The new total.
	 */
	public void updateSponsorshipTotal(int p_bug_id, int p_amount,Integer projectId,Connection cn) throws SQLException {
		// Both values are ints and are concatenated into the statement; for bug 42 and amount 1 it
		// reads UPDATE <prefix>.bug_table SET sponsorship_total = 1 WHERE id = 42. It runs on the
		// caller's connection and closes only its Statement, leaving the commit to the caller.
		Statement st = null;
		try {
			st = cn.createStatement();
			String sql = "UPDATE "+describe(projectId)+".bug_table SET sponsorship_total = " + p_amount;
			st.executeUpdate(sql + " WHERE id = " + p_bug_id);
		} finally {
			closeResources(null, st, null, null);
		}
	}

	@Override
	public List listBugsForUser(Integer bugId,Integer projectId) {
		// Returns the bug_file_table rows attached to bugId as BugFileTable entities; list() loads
		// them before the session is closed, so they come back detached.
		String sql = "select * from "+describe(projectId)+".bug_file_table where bug_id = ?";
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			return session.createSQLQuery(sql).addEntity(BugFileTable.class).setInteger(0, bugId).list();
		} finally {
			closeSession(session);
		}
	}
	
	public void renameBug(String folder,Integer projectId){
		Session session = null;
		PreparedStatement ps = null;
		String sql = null;
		try {
			// Selects the folder's file rows not yet attached to a bug (bug_id = 0) and commits;
			// no rows are changed, and SQL errors are printed rather than thrown.
			sql = "select * from "+describe(projectId)+".bug_file_table where folder = ? and bug_id = 0";
			session = openSession();
			Connection cn = session.connection();
			cn.setAutoCommit(false);
			ps = cn.prepareStatement(sql);
			ps.setString(1, folder);
			ps.execute();
			cn.commit();
		} catch ( SQLException e ) {
			e.printStackTrace();
		} finally {
			closeSession(session);
		}
		return ;
	}

	public List listBugEvents(Integer bugId,Integer projectId) {
		StringBuilder sql = null;
		List result = null;
		Session session = null;
		try {
			// Returns the bug's history remarks newest first by date_modified; on any error it
			// logs and returns null rather than an empty list.
			session = HibernateSessionFactory.getSession();
			sql = new StringBuilder();
			sql.append("select * from ").append(describe(projectId)).append(".Bug_History_Remark a where a.bug_Id=").append(bugId);
			sql.append(" order by date_modified desc");
			result = session.createSQLQuery(sql.toString()).addEntity(BugHistoryRemark.class).list();
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		} finally {
			closeSession(session);
		}
		return result;
	}
	

	
	public void recordBugEvent(Integer fileId,Integer projectId)throws SQLException{
		Session session = null;
		Connection cn = null;
		PreparedStatement ps = null;
		try {
			session = HibernateSessionFactory.getSession();
			cn = session.connection();
			// Deletes one bug_file_table row by id in its own transaction; errors propagate after
			// the resources are closed.
			cn.setAutoCommit(false);
			StringBuilder sql = new StringBuilder();
			sql.append("delete FROM ").append(describe(projectId)).append(".bug_file_table");
			sql.append(" where id = ?");
			ps = cn.prepareStatement(sql.toString());
			ps.setInt(1,fileId);
			ps.execute();
			cn.commit();
		} finally {
			closeResources(null, ps, cn, session);
		}
	}
	
	public JSONArray getBugJson(Integer projectId)throws SQLException{
		JSONArray jsonArr = new JSONArray();
		Session session = null;
		Connection cn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			cn = session.connection();
			//取出缺陷状态
			ps = cn.prepareStatement(new StringBuilder().append("SELECT tx_desc FROM ").append(describe(projectId)).append(".tx_pklistmemo where plname = 'bug_table_status'").toString());
			rs = ps.executeQuery();
			JSONObject aa = null;
			while(rs.next()){
				aa = new JSONObject();
				aa.put("name",rs.getString("tx_desc"));
				jsonArr.add(aa);
			}
		} finally {
			closeResources(rs, ps, cn, session);
		}
		return jsonArr;
	}
	
	public JSONObject createBugJson(int projectId, String state, int fk_cycle_id, int minNum, int maxNum) throws SQLException {
		// Finds bugs whose history holds between minNum and maxNum remarks with new_status equal
		// to state, both bounds inclusive: min 2 and max 3 keeps a bug with two or three such
		// remarks and drops one with four. The result carries those bugs under repetition_bug_arr
		// and the project's total bug count under bugNum.
		JSONObject result = new JSONObject();
		JSONArray repetitionBugArr = new JSONArray();
		Session session = null;
		Connection cn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			cn = session.connection();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT b.id,b.bug_new_id,b.alias,bh.new_status,b.priority,b.severity,b.category");
			sql.append(",b.reproducibility,b.handler_id,b.date_submitted,b.last_updated,b.status,b.sponsorship_total");
			// Because the query groups by b.id, count(b.id) is the number of matching history rows
			// for each bug.
			sql.append(",b.fk_case_id,b.summary,b.deadline,b.bug_text_id,b.reporter_id,b.status,count(b.id) from ").append(describe(projectId)).append(".bug_table as b");
			sql.append(" inner join ").append(describe(projectId)).append(".bug_history_remark as bh on b.id = bh.bug_id");
			sql.append(" where b.project_id = ?").append(" and bh.project_id = ?");
			sql.append(" and bh.new_status = ?");
			sql.append(" group by b.id having ? <= count(b.id) and count(b.id) <= ?");
			ps = cn.prepareStatement(sql.toString());
			int i = 1;
			ps.setInt(i++, projectId);
			ps.setInt(i++, projectId);
			ps.setString(i++, state);
			ps.setInt(i++, minNum);
			ps.setInt(i++, maxNum);
			rs = ps.executeQuery();
			JSONObject revBugObj = null;
			while(rs.next()){
				revBugObj = new JSONObject();
				revBugObj.put("id", rs.getString(1));
				revBugObj.put("bugnewid", rs.getString(2));
				revBugObj.put("alias", rs.getString(3));
				revBugObj.put("statusStr", rs.getString(4));
				revBugObj.put("priority", rs.getString(5));
				revBugObj.put("severity", rs.getString(6));
				revBugObj.put("category", rs.getString(7));
				revBugObj.put("reproducibility", rs.getString(8));
				revBugObj.put("handleId", rs.getString(9));
				revBugObj.put("dateSubmitted",CommonUtils.formatDateTime(rs.getDate(10)));
				revBugObj.put("lastUpdated",CommonUtils.formatDateTime(rs.getDate(11)));
				revBugObj.put("status", rs.getString(12));
				// Column 13 is sponsorship_total, exposed under the key activityId.
				revBugObj.put("activityId", rs.getString(13));
				revBugObj.put("fk_case_id", rs.getString(14));
				revBugObj.put("summary", rs.getString(15));
				revBugObj.put("deadLine", CommonUtils.formatDate(rs.getDate(16)));
				revBugObj.put("bugTextId", rs.getString(17));
				revBugObj.put("reportId", rs.getString(18));
				// handerId repeats handleId, and status is set again from column 19, which also
				// selects b.status.
				revBugObj.put("handerId", revBugObj.get("handleId"));
				revBugObj.put("status", rs.getString(19));
				revBugObj.put("num", rs.getString(20));
				repetitionBugArr.add(revBugObj);
			}
			result.put("repetition_bug_arr", repetitionBugArr);
			// Second query on the same connection: the project's total bug count, stored only when
			// a row comes back.
			sql = new StringBuilder();
			sql.append("SELECT count(id) FROM ").append(describe(projectId)).append(".bug_table where project_id = ?");
			ps = cn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			if(rs.next()){
				result.put("bugNum", rs.getInt(1));
			}
		} finally{
			closeResources(rs, ps, cn, session);
		}
		return result;
	}
	
	public void deleteBugs(List bugFiles,Integer projectId) throws SQLException {
		Session session = null;
		Connection cn = null;
		PreparedStatement ps = null;
		BugFileTable bugFileTable = null;
		try {
			session = openSession();
			cn = session.connection();
			// Inserts one bug_file_table row per BugFileTable in the list, sent as a single batch
			// with date_added set to now; the id column is left to the database, and an empty list
			// sends an empty batch.
			StringBuilder tmpApr = new StringBuilder();
			tmpApr.append("insert into ").append(describe(projectId)).append(".bug_file_table (bug_id,title,description,filename,folder,filesize,file_type,date_added )");
			tmpApr.append(" values (?,?,?,?,?,?,?,?)");
			ps = cn.prepareStatement(tmpApr.toString());
			Iterator it = bugFiles.iterator();
			while(it.hasNext()){
				bugFileTable = (BugFileTable)it.next();
				ps.setInt(1,bugFileTable.getBugId());
				ps.setString(2,bugFileTable.getTitle());
				ps.setString(3,bugFileTable.getDescription());
				ps.setString(4,bugFileTable.getFilename());
				ps.setString(5,bugFileTable.getFolder());
				ps.setLong(6,bugFileTable.getFilesize());
				ps.setString(7,bugFileTable.getFileType());
				ps.setTimestamp(8,CommonUtils.nowTimestamp());
				ps.addBatch();
			}
			ps.executeBatch();
			cn.commit();
		} finally {
			closeResources(null, ps, cn, session);
		}

	}

	public BugTable getBugTable(int projectId,int newBugId) {
		// Looks a bug up by its project-scoped bug_new_id rather than its primary key;
		// uniqueResult gives null when none matches and throws when several rows match.
		String hql = "select * from "+describe(projectId)+".bug_table where project_id = ? and bug_new_id = ?";
		Session session = null;
		BugTable bugTable = null;
		try {
			session = this.openSession();
			bugTable = (BugTable)session.createSQLQuery(hql).addEntity(BugTable.class).setInteger(0, projectId).setInteger(1,newBugId).uniqueResult();
		} finally {
			closeSession(session);
		}
		return bugTable;
	}
		

}
