/*
 * Hands out data-access and service objects from one process-wide instance, picking between two
 * sets of classes by the static DBconfig.db_name value "mysql" or "sqlserver". Most getters build
 * their object on the first call and keep it in a field, so later calls return the same instance.
 * getTestCaseDao3, getTestCaseDao2 and getCaseMapLoader instead build a new object on each call.
 * Getters with a try block catch any Exception, print its stack trace and return null. An
 * unrecognised db_name yields null from most getters.
 */
package com.ralrivo.tc.dao;

import java.util.Properties;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import mypack.DBconfig;

import org.apache.commons.dbcp.BasicDataSource;

import com.ralrivo.tc.tester.WorkLineListener;
import com.ixvavex.testcenter.service.FileService;
import com.ixvavex.testcenter.service.RecordService;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.service.TableService;
import com.ixvavex.testcenter.service.TestCaseService;
import com.ixvavex.testcenter.service.TestCaseService2;

/**
 * getTestCaseService, getRecordService, getFileService and getTableService are public here but not
 * declared by DaoFactory. Because getInstance returns DaoFactory, callers must cast to reach them.
 */
public class DaoFactoryImpl implements DaoFactory {
	/**
	 * The private constructor and getInstance together keep this the only instance.
	 */
	private static DaoFactoryImpl instance = null;

	public static String dataSourceName = null;

	/**
	 * Public and static, so it can be written directly as well as through setDataSourceId. The
	 * value is shared by every caller in the process.
	 */
	public static String dataSourceId = null;

	private ExecDao execDao = null;

	private TestDataDao testDataDao = null;

	private TestManageService testManageService = null;

	private ServantRegistry servantRegistry = null;

	private TestCaseDao3 testCaseDao3 = null;

	private CaseMapLoader caseMapLoader = null;

	private TestPlanDao2 testPlanDao2 = null;

	private TableNames tableNames = null;

	private ReportDao reportDao = null;

	private CaseRelation caseRelation = null;

	private TestCaseDao2 testCaseDao2 = null;
	
	private TestModelDao testModelDao = null;

	private ScriptRepository scriptRepository = null;

	private TestCaseService2 testCaseService2 = null;

	private TestCaseService testCaseService = null;

	private RecordService recordService = null;

	private FileService fileService = null;

	private TableService tableService = null;

	private DaoFactoryImpl() {
	}

	/**
	 * synchronized makes the null check and the construction one step, so two threads making their
	 * first call at once still get the same object.
	 */
	public static synchronized DaoFactory getInstance() {
		if (DaoFactoryImpl.instance == null) {
			DaoFactoryImpl.instance = new DaoFactoryImpl();
		}
		return DaoFactoryImpl.instance;
	}

	/**
	 * The returned pool takes the driver, url and account from the properties below; it opens no
	 * connection until one is borrowed.
	 */
	private DataSource createDataSource() throws Exception {
		BasicDataSource bds = new BasicDataSource();
		Properties properties = new Properties();
		properties.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		properties.setProperty("maxActive", "10");
		properties.setProperty("maxIdle", "20");
		properties.setProperty("minIdle", "5");
		properties.setProperty("initialSize", "10");
		properties.setProperty("maxWait", "-1");
		// 连接地址与账号取自 hibernate.cfg.xml
		org.hibernate.cfg.Configuration cfg = com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration();
		// The three connection values come from Hibernate's configuration. If one is missing,
		// Properties.setProperty receives null and throws NullPointerException, which propagates
		// out of createDataSource.
		properties.setProperty("url", cfg.getProperty("connection.url"));
		properties.setProperty("username", cfg.getProperty("connection.username"));
		properties.setProperty("password", cfg.getProperty("connection.password"));

		bds.setDriverClassName(properties.getProperty("driverClassName"));
		bds.setUsername(properties.getProperty("username"));
		bds.setPassword(properties.getProperty("password"));
		bds.setUrl(properties.getProperty("url"));
		return bds;
	}

	public ExecDao getExecDao() {
		try {
			if (execDao == null) {
				// equals is called on db_name, so a null db_name throws NullPointerException. The
				// catch below turns that into a printed trace and a null result.
				if (DBconfig.db_name.equals("mysql")) {
					execDao = new TestPlanDao();
				} else if (DBconfig.db_name.equals("sqlserver")) {
					execDao = new com.ralrivo.tc.dao2.TestPlanDao2();
				} else {
					// Nothing is cached here, so every call made with an unknown db_name checks
					// again and returns null again.
					return null;
				}
			}
			return execDao;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public TestDataDao getTestDataDao() {
		try {
			if (testDataDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					testDataDao = new RequirementDao();
				} else if (DBconfig.db_name.equals("sqlserver")) {
					testDataDao = new com.ralrivo.tc.dao2.NoOpDataAccess();
				} else {
					// An unrecognised db_name gets a fresh RequirementDao on every call and leaves
					// the field null, unlike the two named cases, which are cached.
					return new RequirementDao();
				}
			}
			return testDataDao;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public TestManageService getTestManageService() {
		try {
			if (testManageService == null) {
				if (DBconfig.db_name.equals("mysql")) {
					testManageService = new RoleDao();
				} else if (DBconfig.db_name.equals("sqlserver")) {
					testManageService = new com.ralrivo.tc.dao2.RoleDao();
				}
			}
			return testManageService;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The arguments are used only on the first call that builds the registry. Later calls return
	 * the cached one and ignore any new listener or array.
	 */
	public ServantRegistry getServantRegistry(WorkLineListener companyModelNode,
			String[] testEmail) {
		try {
			if (servantRegistry == null) {
				if (DBconfig.db_name.equals("mysql")) {
					servantRegistry = new NameServicePoller(companyModelNode, testEmail);
				} else if (DBconfig.db_name.equals("sqlserver")) {
					servantRegistry = new com.ralrivo.tc.dao2.NamingServiceMonitor(companyModelNode, testEmail);
				}
			}
			return servantRegistry;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public TestCaseDao3 getTestCaseDao3() {
		try {
			// Not cached: each call constructs a new object.
			if (DBconfig.db_name.equals("mysql")) {
				return new RunDao();
			} else if (DBconfig.db_name.equals("sqlserver")) {
				return new com.ralrivo.tc.dao2.TestCaseService();
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public CaseMapLoader getCaseMapLoader() {
		try {
			// If createDataSource throws, for example on a missing connection property, the catch
			// returns null and no loader is built. Both named db_name values get the same
			// DataportParamDao class.
			createDataSource();
			if (DBconfig.db_name.equals("mysql")) {
				return new DataportParamDao();
			} else if (DBconfig.db_name.equals("sqlserver")) {
				return new DataportParamDao();
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public TestPlanDao2 getTestPlanDao2() {
		try {
			if (testPlanDao2 == null) {
				if (DBconfig.db_name.equals("mysql")) {
					testPlanDao2 = new JdbcTestSetDao();
				} else if (DBconfig.db_name.equals("sqlserver")) {
					testPlanDao2 = new com.ralrivo.tc.dao2.TestCaseDao();
				}
			}
			return testPlanDao2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public TableNames getTableNames() {
		try {
			if (tableNames == null) {
				if (DBconfig.db_name.equals("mysql")) {
					tableNames = new IndexSequenceDao();
				} else if (DBconfig.db_name.equals("sqlserver")) {
					tableNames = new com.ralrivo.tc.dao2.IndexDao();
				}
			}
			return tableNames;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ReportDao getReportDao() {
		try {
			if (reportDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					reportDao = new UserDao();
				} else if (DBconfig.db_name.equals("sqlserver")) {
					reportDao = new com.ralrivo.tc.dao2.TestDataDao();
				}
			}
			return reportDao;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public CaseRelation getCaseRelation() {
		try {
			if (caseRelation == null) {
				if (DBconfig.db_name.equals("mysql")) {
					caseRelation =  new TestCaseDao();
				} else if (DBconfig.db_name.equals("sqlserver")) {
					caseRelation = new com.ralrivo.tc.dao2.ResultDao();
				}
			}
			return caseRelation;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ScriptRepository getScriptRepository() {
		if (scriptRepository == null) {
			try {
				scriptRepository = new BshScriptRepository();
			} catch (Exception e) {
				// On failure a modal error dialog is shown and the field stays null. This call
				// returns null, and the next call tries to build the repository again.
				JOptionPane.showConfirmDialog(null,
						"Setup ARConsole Data Source Failed\n\n" + e.getLocalizedMessage(),
						"Fatal", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			}
		}
		return scriptRepository;
	}

	public TestCaseDao2 getTestCaseDao2() {
		try {
			// The field is overwritten rather than checked, so each call with a known db_name
			// yields a new instance. With an unknown db_name the call returns whatever the last
			// call stored, or null if none has.
			if (DBconfig.db_name.equals("mysql")) {
				testCaseDao2 = new ComponentDao();
			} else if (DBconfig.db_name.equals("sqlserver")) {
				testCaseDao2 = new com.ralrivo.tc.dao2.ComponentDao();
			}
			return testCaseDao2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public TestModelDao getTestModelDao(){
		try{
			if (testModelDao == null) {
				if (DBconfig.db_name.equals("mysql")) {
					testModelDao = new CaseDao();
				} else if (DBconfig.db_name.equals("sqlserver")) {
					testModelDao = new com.ralrivo.tc.dao2.TestPlanDao();
				}
			}
			return testModelDao;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public TestCaseService2 getTestCaseService2(){
		try{
			if (testCaseService2 == null) {
				// Built the same way whatever db_name holds, and cached after the first call.
				testCaseService2 = new com.ixvavex.testcenter.dao.impl.CaseDataAccess(); 
			}
			return testCaseService2;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public TestCaseService getTestCaseService(){
		try{
			if (testCaseService == null) {
				testCaseService = new com.ixvavex.testcenter.dao.AllsetDao(); 
			}
			return testCaseService;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public RecordService getRecordService(){
		try{
			if (recordService == null) {
				recordService = new com.ixvavex.testcenter.dao.PlanSetManager(); 
			}
			return recordService;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public FileService getFileService(){
		try{
			if (fileService == null) {
				fileService = new com.ixvavex.testcenter.dao.RequirementService(); 
			}
			return fileService;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public TableService getTableService (){
		try{
			if (tableService == null) {
				tableService = new com.ixvavex.testcenter.dao.ComponentDao(); 
			}
			return tableService;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static void setDataSourceId(String dataSourceId) {
		DaoFactoryImpl.dataSourceId = dataSourceId;
	}

	@Override
	public ReportService getReportService() {
		// Always returns null, so a report service cannot be obtained from this factory.
		return null;
	}
}
