/*
 * Builds the choice lists for turning a test case into a bug, and creates that bug. fillCaseBugs
 * saves the bug text first, because its id links the bug row. It then fills a bug row numbered one
 * past the project's highest bug and reads the case id from the project's allcase table by plain
 * JDBC. After saving the row it copies the case's attachments as bug file rows. Last, it starts
 * the bug's workflow and sets its sponsorship total through updateSponsorshipTotal. Every method
 * uses the one caseDao held by the instance.
 */
package com.ixvavex.manualtest.service.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDao;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.form.CaseBugForm;
import com.ixvavex.manualtest.service.inter.CaseBugService;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.bean.UserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;

/**
 * 测试案例与Bug转换的实现类
 * 
 *
 */
public class CaseBugServiceImpl implements CaseBugService {

	/**
	 * One DAO per service instance, shared by the form lookup and the bug creation.
	 */
	McmCaseBaseinfoDao caseDao = new McmCaseBaseinfoDao();
	public CaseBugServiceImpl() {
		super();
	}

	@Override
	public CaseBugForm getCaseBugForm(String projectId) {
		CaseBugForm caseBugForm = new CaseBugForm();
		// Priority, reproducibility and severity lists are read from memo lookups and do not
		// depend on the project. Category, profile and user lists below are per project.
		List priorityList = caseDao.findProjectMemos("bug_table_priority",-1);
		List reproducibilityList = caseDao.findProjectMemos("bug_table_reproducibility",-1);
		// Integer.parseInt("-1") gives -1, the same argument as the two lookups above.
		List severityList = caseDao.findProjectMemos("bug_table_severity",Integer.parseInt("-1"));
		List categoryList = caseDao.findProjectCategories(projectId);
		List profileList = caseDao.findProjectProfiles(projectId);
		List userTableList = caseDao.findUsersByProject(projectId);
		caseBugForm.setCategory(categoryList);
		caseBugForm.setProfile(profileList);
		caseBugForm.setPriority(priorityList);
		caseBugForm.setUserTable(userTableList);
		caseBugForm.setSeverity(severityList);
		caseBugForm.setReproducibility(reproducibilityList);
		
		
		return caseBugForm;
	}

	/**
	 * Any exception before the bug row is saved, including a missing parameter key or an
	 * unparsable number, is printed and rethrown unchecked, so the caller learns the bug was not
	 * created; one after it (its attachments, its workflow) is only printed, and the bug stays.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void fillCaseBugs(Map<String, Object> parameters,UserSummary userSummary) {
		
			BugTable bugTable = null;
			try {
				//Bug文本表
				BugTextTable bugText = new BugTextTable();

				bugText.setDescription(parameters.get("errorDesc").toString());
				bugText.setStepsToReproduce("");
				bugText.setAdditionalInformation("");
				caseDao.getSchemaName(userSummary.getProjectID()); // the bug rows go to the project's schema, where the bug number is read
				caseDao.saveBugText(bugText);
				//Bug表
				bugTable = new BugTable();
				// The new bug number is the project's current maximum plus one. For example, a
				// maximum of 41 gives 42.
				bugTable.setBugnewid(caseDao.findMaxBugId(userSummary.getProjectID().toString()) + 1);
				bugTable.setProjectId(userSummary.getProjectID());
				// The reporter id must fit a short. A larger value throws before the bug is saved,
				// so the caller gets the exception.
				bugTable.setReporterId(Short.parseShort(userSummary.getUserORadmin()));//报告人
				bugTable.setDateSubmitted(new Date());
				bugTable.setLastUpdated(new Date());
				// The keys are read exactly as spelled. A missing key makes toString throw a
				// NullPointerException, which is rethrown because nothing is saved yet.
				bugTable.setCategoryId(Integer.parseInt(parameters.get("casegoryId").toString()));
				bugTable.setCategory(parameters.get("casegory").toString());//属性名
				// The reproducibility value goes through Ixvavex.getUTFString before it is parsed
				// as a short.
				bugTable.setReproducibility(Short.parseShort(Ixvavex.getUTFString(parameters.get("reproducibility").toString())));//重复性
				bugTable.setSeverity(Short.parseShort(parameters.get("severity").toString()));
				bugTable.setPriority(Short.parseShort(parameters.get("priority").toString()));
				String endTime=parameters.get("endTime").toString().trim();
				// A blank or all-space end time gives a deadline of now. Otherwise the text must
				// parse as yyyy-MM-dd, or the ParseException is rethrown.
				if(endTime.equals("")){
					bugTable.setDeadline(new Date());
				}else{
					SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");  
					bugTable.setDeadline(formatter.parse(endTime));
				}
				
				bugTable.setProfileId(0);
				Connection conn = null;
				Connection conn1 = null;
				// The case lookup runs on the JDBC connection of a Hibernate session, inside the
				// transaction begun here.
				Session session = HibernateSessionFactory.getSession();
				session.beginTransaction();
			    conn = session.connection();  
			    conn.createStatement();
			    // Looks up the case row (in the project's schema) by table name and project; if none matches, the case id
			    // stays 0.
			    String sql="select pk_id,GROUP_NAME,TABLE_NAME from "+caseDao.getSchemaName(userSummary.getProjectID())+".allcase where table_name=? and PROJECT_ID=?";
			    PreparedStatement stmta = conn.prepareStatement(sql);
			    Statement stmt = null;
			    ResultSet rs = null;
			    stmta.setString(1, parameters.get("tableName").toString());
			    stmta.setString(2, String.valueOf(bugTable.getProjectId()));
				rs=stmta.executeQuery();
				// The default of 0 is set before the lookup. When several rows match, only the
				// first one read is used.
				bugTable.setCaseId(0);
				if(rs.next()){
					bugTable.setCaseId(rs.getInt("PK_ID"));
				}
				rs.close();
				session.getTransaction().commit(); // the lookup's transaction ends here, so its locks do not outlive the request
				bugTable.setPlatform("");
				bugTable.setOs("");
				bugTable.setOsBuild("");
				// The handler is the user chosen under the "assigned" key.
				bugTable.setHandlerId(Short.parseShort(parameters.get("assigned").toString()));//分配给
				bugTable.setCc_id(parameters.get("ccid").toString());
				// The alias is "Case：" followed by the case name, with a full-width colon.
				bugTable.setAlias("Case："+parameters.get("caseName").toString());
				bugTable.setSummary("");
				// This is the id given by saveBugText above, so the text must be saved before this
				// line.
				bugTable.setBugTextId(bugText.getId());
				bugTable.setDuplicateId(0);
				bugTable.setResolution(Short.parseShort("1"));
				bugTable.setProjection(Short.parseShort("0"));
				bugTable.setEta(Short.parseShort("0"));
				bugTable.setVersion("");
				bugTable.setFixedInVersion("0");
				bugTable.setBuild("0");
				bugTable.setViewState(Short.parseShort("0"));
				bugTable.setSponsorshipTotal(0);
				bugTable.setSticky(Byte.parseByte("0"));
				bugTable.setStatus(Short.parseShort("1"));//状态
				
				// After this save the bug has its id. The catch block uses that id to tell whether
				// the bug exists, and the attachment rows below point to it.
				caseDao.saveBug(bugTable);
				// Attachments are found by the "caseId" parameter, not by the case id read from
				// allcase.
				List<McmCaseFile> list = caseDao.findFilesByCaseId(parameters.get("caseId").toString(),userSummary.getProjectID());
				for (McmCaseFile caseFile : list) {
					BugFileTable bugFile = new BugFileTable();
					bugFile.setBugId(bugTable.getId());
					bugFile.setFilename(caseFile.getFileStr());
					bugFile.setFolder(caseFile.getServerStr());
					// No file bytes are copied. The bug file row only names the case attachment's
					// file and its server folder.
					bugFile.setContent(new byte[0]);
					bugFile.setDateAdded(CommonUtils.currentDateTimeString());
					bugFile.setDescription("");
					bugFile.setDiskfile("");
					bugFile.setFilesize(Long.parseLong("11"));
					bugFile.setFileType("");
					bugFile.setTitle("手工附件"+caseFile.getFileStr());
					caseDao.saveBugFile(bugFile);
				}

				Engine engine = Engine.getInstance();

				// When createWorkflow returns false, the workflow is not opened or submitted and
				// the sponsorship total is not updated.
				if(engine.createWorkflow(bugTable.getId(), 1, bugTable.getProjectId())){
					// 初始化该工作流
					new UserContext();
					System.out.println("get workflow by ID[" + bugTable.getId()
							+ "]");
					SimpleWorkflow simpleWorkflow = engine.getWorkflow(bugTable
							.getId(),bugTable.getProjectId());
					System.out.println("open workflow by userID["
							+ bugTable.getId() + "]");
					// The workflow is opened as the reporter with the current user's access level.
					// Then activity 1 is submitted.
					simpleWorkflow.open(bugTable.getReporterId(), 1, userSummary.getAccessLevel(), bugTable.getProjectId());
					System.out.println("submit activity 1 by userID["
							+ bugTable.getId() + "]");
					simpleWorkflow.submitActivity(bugTable.getReporterId(),
							1, bugTable.getProjectId());
					// Sets the new bug's sponsorship total to 1 in the project's schema, in a
					// separate session.
					updateSponsorshipTotal(bugTable.getId(), 1, caseDao.getSchemaName(bugTable.getProjectId()));

				}
			} catch (Exception e) {
				e.printStackTrace();
				// An id of 0 means saveBug did not complete, so the failure is rethrown. Otherwise
				// it is only printed.
				if (bugTable == null || bugTable.getId() == 0)
					throw new RuntimeException(e);
			}
		
	}
	
	/**
	 * Runs in its own session and transaction, rolled back on failure; the project's schema and the
	 * values are concatenated into the SQL, and both values are ints here.
	 */
	public static void updateSponsorshipTotal(int id,int sponsor,String schema) {
		Session session = null;
		Transaction tx = null;
		try{
			// The session is closed in finally, whether the update commits or rolls back.
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
		    Statement stmt=session.connection().createStatement();
		    // With schema s, sponsor 1 and id 42, the statement is "UPDATE s.bug_table SET
		    // sponsorship_total = 1 WHERE id = 42".
		    String sql="UPDATE "+schema+".bug_table SET sponsorship_total = "+sponsor;
		    stmt.executeUpdate(sql+" WHERE id = "+id);
		    stmt.close();
		    tx.commit(); 
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();//执行失败则会事务回滚
			}
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
	
	}

}
