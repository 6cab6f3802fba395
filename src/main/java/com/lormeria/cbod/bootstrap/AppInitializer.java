/*
 * Boots the web application from its deployment root path, with a native license check gating all
 * other setup. After the check passes, it sets up log4j, language files, module control, the
 * tester server address, runner state, SCM settings, the Hibernate database and the workflow
 * engine, in that order, mostly from files under WEB-INF. Most steps write into static fields of
 * other classes, so later steps rely on earlier ones. Once the workflow engine is configured, it
 * loads all projects and, per project schema, empties and refills the user and sw_role tables from
 * that schema's own user and access-level tables.
 */
package com.lormeria.cbod.bootstrap;

import com.allarel.struts.controller.EditionConfig;
import com.allarel.struts.controller.EncodingActionServlet;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.config.StateLoader;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.tester.ServerAddress;
import com.ralrivo.tc.tester.TesterLocator;
import com.ixvavex.license.NativeLicense;
import com.ixvavex.scm.svn.Impl.SVNClientUtils;
import com.ixvavex.scm.svn.SVNClientImpl;
import com.ixvavex.testcenter.service.impl.svn.ReqSvnService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.TcConfigLoader;
import com.lormeria.cbod.flex.dao.impl.ProjectTableDao;
import com.lormeria.cbod.initializer.Initializer;
import com.norvono.webteller.appbean.LoginHistoryManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import mypack.DBconfig;

import org.apache.log4j.PropertyConfigurator;
import org.hibernate.Session;
import org.rennotra.engine.Engine;

public class AppInitializer extends EditionConfig implements Initializer
{
	/**
	 * Relative to the web root; checkLicense prepends realPath to this path before handing it to
	 * NativeLicense.
	 */
	String licenseFile = "/WEB-INF/lisr/TestCenter.dll";

	public boolean initialize(String realPath)
	{
		// Every setup step is skipped when the license check fails; initDatabase must precede
		// initWorkflow, which reads DBconfig.workflow_name after DBconfig.addDBConfig has been
		// given the database config file.
		if (checkLicense(realPath))
		{
			ReqSvnService.clearScmDir(realPath);

			initLog4j(realPath);

			loadI18n(realPath);

			initTcModuleControl(realPath);

			loadTesterProperties(realPath);

			loadTestCenterConfig(realPath);

			loadScmConfig(realPath);

			initDatabase(realPath);

			initWorkflow(realPath);
			//测试中心流程初始化

			return true;
		}

		return true;
	}

	/**
	 * Succeeds only when checkValid returns 1 and the license type is either the literal
	 * free-edition string or a key in the inherited editionDisplayNames map; any other checkValid
	 * result fails and is printed as the error type.
	 */
	private boolean checkLicense(String realPath)
	{
		System.out.println("初始化注册");
		System.out.println("*     加载服务配置      *");
		String licenseFile = realPath.concat(this.licenseFile);
		System.out.println("**********************");
		NativeLicense nativeLicense = new NativeLicense(licenseFile);
		System.out.println("*     加载license服务配置      *");
		System.out.println("*     加载服务配置      *");
		System.out.println("**********************");
		int licenseType = nativeLicense.checkValid();
		System.out.println("......licenseType:" + licenseType);

		// The servlet's shared static list is replaced on every check, before the outcome is
		// known, so it is reset even when the license fails.
		EncodingActionServlet.list = new ArrayList();

		if (licenseType == 1) {
			if ("".equals(nativeLicense.getLicenseType())) {
				System.out.println("..............is null");
			}
			// The free edition passes without needing its own editionDisplayNames entry; otherwise
			// the display-name lookup below would decide it.
			if ("TestCenter:Free;".equals(nativeLicense.getLicenseType()))
			{
				String licenseType1 = nativeLicense.getLicenseType();
				System.out.println("**********************" + licenseType1 + "........count:" + nativeLicense.getLicenseCount());

				System.out.println((String)editionDisplayNames.get(nativeLicense.getLicenseType()) + "_license服务配置成功！      *");
				System.out.println(".................licenseType：" + nativeLicense.checkValid());
				return true;
			}

			String licenseType1 = nativeLicense.getLicenseType();
			System.out.println("**********************" + licenseType1 + "........count:" + nativeLicense.getLicenseCount());
			// Other editions are accepted only when their type string has a display name, so a
			// valid license of an unlisted type still fails.
			if (editionDisplayNames.get(nativeLicense.getLicenseType()) != null)
			{
				System.out.println((String)editionDisplayNames.get(nativeLicense.getLicenseType()) + "_license服务配置成功！      *");
				System.out.println("**********************");
				System.out.println("版本" + "5.0");
				System.out.println("**********************");
				return true;
			}
			System.out.println("license服务配置失败！      *");
			System.out.println("**********************");
			return false;
		}

		System.out.println((String)editionDisplayNames.get(nativeLicense.getLicenseType()) + "license服务配置失败！错误类型 ：" + licenseType);
		System.out.println("**********************");
		return false;
	}

	private void initLog4j(String realPath)
	{
		String log4jCfgFile = realPath + "/WEB-INF/classes/log4j.properties";
		configureLog4j(log4jCfgFile, realPath);
	}

	/**
	 * Both SVN classes get the same config path through static fields, assigned before
	 * loadSVNProperty is called.
	 */
	private void loadScmConfig(String realPath) {
		System.out.println("加载版本管理的配置");
		String scm_config = realPath + "/WEB-INF/classes/scm_config.properties";
		SVNClientImpl.DEFAULT_CFG_DIR = scm_config;
		SVNClientUtils.DEFAULT_CFG_DIR = scm_config;
		SVNClientUtils.loadSVNProperty();
	}

	private void loadTestCenterConfig(String realPath) {
		System.out.println("加载测试管理系统配置设置");
		StateLoader.load(realPath + "/WEB-INF/testcenterConfig/tc_runner.xml");
	}

	/**
	 * Reads tnameserv_ip and tnameserv_port into a shared ServerAddress on TesterLocator; a
	 * missing key arrives as null, and if the file is missing or unreadable the stack trace is
	 * printed and TesterLocator.serverAddress is not assigned here.
	 */
	private void loadTesterProperties(String realPath)
	{
		String tester_name = realPath + "/WEB-INF/testcenterConfig/tester.properties";
		System.out.println("**********************");
		FileInputStream trInput = null;
		Properties trProp = null;
		try {
			trInput = new FileInputStream(tester_name);
			trProp = new Properties();
			trProp.load(trInput);
			ServerAddress serverAddress = new ServerAddress(trProp.getProperty("tnameserv_ip"), trProp.getProperty("tnameserv_port"));
			TesterLocator.serverAddress = serverAddress;
			System.out.println("加载tnameserv服务器IP、端口设置");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initTcModuleControl(String realPath) {
		TcConfigLoader.getInstance();
		String TcMudleControl_path = realPath + "/WEB-INF/TcMudleControl.xml";
		TcConfigLoader.getInstance().load(TcMudleControl_path);
	}

	/**
	 * The Hibernate file name comes from DBconfig.hibernate_name, read after addDBConfig; the
	 * session factory is rebuilt only if that file exists and is otherwise left untouched.
	 */
	private void initDatabase(String realPath) {
		String databaseCfgFile = realPath + "/WEB-INF/testcenterConfig/DB_sqlormysql.xml";
		System.out.println("加载数据库配置文件");
		DBconfig.addDBConfig(databaseCfgFile);

		System.out.println("***************************");
		System.out.println("您当前选中的数据库链接为：" + DBconfig.db_name);
		System.out.println("***************************");
		System.out.println("初始化系统数据");

		String hibConfig = realPath + "/WEB-INF/" + DBconfig.hibernate_name;
		File f = new File(hibConfig);
		if (f.exists()) {
			HibernateSessionFactory.setConfigFile(f);
			HibernateSessionFactory.rebuildSessionFactory();
		}
		System.out.println("***************************");
	}

	private void loadI18n(String realPath) {
		System.out.println("加载多国语言配置");
		LanguageBundle.setBaseDir(realPath + "/WEB-INF/testcenterConfig");
	}

	/**
	 * Three nested gates must all pass: the file named by DBconfig.workflow_name must exist, the
	 * engine must report Hibernate configured, and WEB-INF/BugWorkflow must exist; if any fails,
	 * no project maintenance happens.
	 */
	private void initWorkflow(String realPath) {
		System.out.println("初始化工作流");
		String cfg = realPath + "/WEB-INF/" + DBconfig.workflow_name;

		File cfgFile = new File(cfg);
		if (cfgFile.exists()) {
			Engine sw = Engine.getInstance();
			sw.configureHibernate(cfgFile);
			System.out.println("***************************");
			if (sw.isHibernateConfigured()) {
				String workdir = realPath + "/WEB-INF/BugWorkflow";
				File fworkdir = new File(workdir);
				if (fworkdir.exists()) {
					// only the result of the last workflow file decides success
					boolean okay = false;
					File[] files;
					int j = (files = fworkdir.listFiles()).length; 
					// Every entry of BugWorkflow is passed to the engine in listFiles order, which
					// is not guaranteed to be sorted, so which file counts as last depends on the
					// file system.
					for (int i = 0; i < j; i++) { 
						File file = files[i];
						okay = sw.configure(file);
					}
					if (okay){
						ProjectTableDao projectTableDao = new ProjectTableDao();
						System.out.println("工作流simpleworkflow配置完毕");
						System.out.println("获取所有项目信息");
						List<ProjectTable> ptlists = projectTableDao.findAllProjects();
						System.out.println("***************************");
						// Deleting must come before importing: deleteProjectUsers empties each
						// schema's user and sw_role tables and importProjectUsers refills them, so
						// importing alone would stack rows on top of existing ones.
						projectTableDao.removeProjectsWithoutSchema(ptlists);
						System.out.println("删除不存在项目的数据库 ");
						System.out.println("***************************");
						deleteProjectUsers(ptlists);
						System.out.println("删除项目用户角色完毕");
						System.out.println("***************************");
						importProjectUsers(ptlists);
						System.out.println("导入jbts用户完毕");
						System.out.println("***************************");
						LoginHistoryManage loginHistoryManage=new LoginHistoryManage();
						loginHistoryManage.outAbnormity();
						System.out.println("检查是否存在异常退出！");
						System.out.println("***************************");
					}else{
						System.out.println("工作流simpleworkflow配置失败");
					}
				}
			}
		}
	}

	/**
	 * Only the log.File appender path is overridden in the loaded properties, with a name built
	 * from CommonUtils.currentDateString(); a missing or unreadable properties file prints the
	 * stack trace and leaves log4j unconfigured by this call.
	 */
	private void configureLog4j(String fileName, String webRootDir)
	{
		Properties props = new Properties();
		try {
			FileInputStream istream = new FileInputStream(fileName);
			props.load(istream);
			istream.close();

			// Logs go to the parent of the web root. For example, "/srv/tc/web" gives
			// "/srv/tc/logs/TestLabLog_<date>.log".
			String outDir = new File(webRootDir).getAbsoluteFile().getParent() + File.separator;
			String output = outDir.concat("logs" + File.separator + "TestLabLog_").concat(CommonUtils.currentDateString()).concat(".log");

			props.setProperty("log4j.appender.log.File", output);

			PropertyConfigurator.configure(props);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns every Tx_pklistmemo row whose plname is user_table_access_level into an engine role
	 * (value as roleid, desc as name) and hands the whole set to the engine in one call; errors
	 * are printed and the session is still closed.
	 */
	private void importRoles() {
		Session session = null;
		
		try {
			session = HibernateSessionFactory.getSession();

			String sql = "select * from Tx_pklistmemo pk where ";
			sql = sql + "pk.plname = 'user_table_access_level'";

			List<Tx_pklistmemo> tlist = session.createSQLQuery(sql).addEntity(Tx_pklistmemo.class).list();

			Set rlist = new HashSet();

			Iterator i = tlist.iterator();
			while (i.hasNext()) {
				Tx_pklistmemo tx_pkl = (Tx_pklistmemo)i.next();

				Engine.RoleEntry re = new Engine.RoleEntry();
				re.roleid = tx_pkl.getValue();
				re.name = tx_pkl.getDesc();
				rlist.add(re);
			}
			Engine.getInstance().ImportRoleDefinitions(rlist);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * Maps every UserTable row to an engine user whose roleid is the unboxed access level; a null
	 * access level throws inside the loop, so the catch prints it and the import call is never
	 * reached.
	 */
	private void importUsers() {
		Session session = null;
		
		try {
			session = HibernateSessionFactory.getSession();

			List<UserTable> tlist = session.createQuery("from UserTable u").list();
			Set rlist = new HashSet();

			Iterator i = tlist.iterator();
			while (i.hasNext()) {
				UserTable u = (UserTable)i.next();

				Engine.UserEntry ue = new Engine.UserEntry();
				ue.userid = u.getId();
				ue.name = u.getUsername();
				ue.roleid = u.getAccessLevel().intValue();

				rlist.add(ue);
			}

			Engine.getInstance().ImportUserDefinitions(rlist);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * Each project's tables live in a schema named testcenter_ plus its id, so id 7 gives
	 * testcenter_7.user and testcenter_7.sw_role; all deletes share one transaction committed
	 * after the loop.
	 */
	public boolean deleteProjectUsers(List<ProjectTable> ptlists)
	{
		Session session = null;
		Connection conn = null;
		Statement sta = null;
		try
		{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sta = conn.createStatement();
			System.out.println("删除用户...删除角色");
			for (int i = 0; i < ptlists.size(); i++) {
				ProjectTable pt = ptlists.get(i);
				String datasoure = "testcenter_" + pt.getId();
				System.out.println(datasoure);

				try
				{
					sta.execute("delete from " + datasoure + ".user");
					sta.execute("delete from " + datasoure + ".sw_role");

				}
				catch (SQLException e)
				{
					// A failing delete is reported as a missing database for that project and the
					// loop continues, so one absent schema does not stop the rest.
					System.out.println(".......项目：" + pt.getName() + " Id:" + pt.getId() + " 对应数据库不存在");
				}
			}
			// False is returned only when opening the connection, turning off autocommit, creating
			// the statement or committing throws.
			conn.commit();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				closeResources(null, sta, conn, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Per project schema, copies access-level rows (tx_index, tx_desc) into sw_role and User_Table
	 * rows (id, username, access_level) into user; with no per-project catch, the first failing
	 * schema ends the loop, skips the commit and returns false.
	 */
	public boolean importProjectUsers(List<ProjectTable> ptlists) {
		Session session = null;
		Connection conn = null;
		Statement sta = null;
		try
		{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sta = conn.createStatement();
			for (ProjectTable pt : ptlists) {
				String datasoure = "testcenter_" + pt.getId();
				System.out.println(datasoure);
				sta.execute("insert into " + datasoure + ".sw_role select tx_index,tx_desc FROM " + datasoure + ".tx_pklistmemo pk where pk.plname = 'user_table_access_level'");

				sta.execute("insert into " + datasoure + ".user select id,username,access_level FROM " + datasoure + ".User_Table");
			}

			conn.commit();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				closeResources(null, sta, conn, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
