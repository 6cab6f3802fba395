/*
 * Inserts machine inventory records (base info, remote connection, hardware, IP and layer-2
 * interfaces, operating system, OS patch, software and software patch) through plain JDBC on the
 * connection of a Hibernate session. Every public method follows one path: fetch a pk_id from
 * keyGenerator.findRow by table name, open a session, bind a prepared insert from the model
 * object's getters in column order, execute and commit, and on any exception roll back and log the
 * SQL at debug level. The finally block closes the statement and passes the connection and session
 * to closeResources. The int methods return the inserted key, or 0 on failure, and the boolean
 * methods report success. Child rows carry fk_ columns such as fk_mach_id and fk_os_id, whose
 * values come from the passed object, and userName is never bound.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.BookInfo;
import com.ralrivo.tc.model.DeviceInfo;
import com.ralrivo.tc.model.ExportConfig;
import com.ralrivo.tc.model.MemberInfo;
import com.ralrivo.tc.model.ParamBean;
import com.ralrivo.tc.model.PersonName;
import com.ralrivo.tc.model.TestCaseInfo;
import com.ralrivo.tc.model.TestRunItem;
import com.ralrivo.tc.model.TestVersionRecord;
import com.ixvavex.testcenter.service.EntryApplier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class MachineInfoDao implements EntryApplier {

	/**
	 * The logger is keyed to DictionaryDao.class, so the debug SQL lines written on failure appear
	 * under that category rather than this class.
	 */
	Logger logger = Logger.getLogger(DictionaryDao.class);
	/**
	 * Shared key source: each insert asks it for the next pk_id by table name before a session is
	 * opened, so findRow is called even when the insert later fails.
	 */
	private TableNames keyGenerator = DaoFactoryImpl.getInstance().getTableNames();

	/**
	 * Each call returns a session from the shared HibernateSessionFactory; every insert closes it
	 * again through closeResources in its finally block.
	 */
	private Session getSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Closes the connection and then the session, each only when non-null; a SQLException from
	 * conn.close() is printed and swallowed, so the session is still closed. Callers close their
	 * PreparedStatement before calling this.
	 */
	private void closeResources(Connection conn, Session session) {
		if (conn != null) {
			try {
				conn.close();

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (session != null) {
			session.close();
		}

	}

	/**
	 * 增加机器基本信息
	 */
	public int countItem(TestVersionRecord group, String userName) throws Exception {
		Session session = null;
		Connection conn = null;

		PreparedStatement statement = null;
		int id = 0;
		// findRow runs outside the try, so an exception from it propagates to the caller before
		// any session exists.
		id = keyGenerator.findRow("tc_machine_baseinfo", -1);
		// Thirteen placeholders: index 1 is the generated key, 2 to 13 take the record's getters
		// in column order, and the two int columns vm_disk_space and vm_memory_space (indexes 11
		// and 12) take getVersion and getPriority through setInt.
		String sql = "insert into tc_machine_baseinfo(pk_id,mach_name,resource_group,type,operate_state,owner,manage_state,position,math_desc,vm_marking,vm_disk_space,vm_memory_space,vm_condition) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setString(2, group.getCreator());
			statement.setString(3, group.getNote());
			statement.setString(4, group.getLink());
			statement.setString(5, group.getCode());
			statement.setString(6, group.getTagText());
			statement.setString(7, group.getModifier());
			statement.setString(8, group.getLabel());
			statement.setString(9, group.getReviewer());
			statement.setString(10, group.getTitle());
			statement.setInt(11, group.getVersion());
			statement.setInt(12, group.getPriority());
			statement.setString(13, group.getAuthor());
			statement.execute();
			// The commit is explicit on this connection; if binding, execute or commit throws,
			// control moves to the catch, which rolls back.
			conn.commit();
		} catch (Exception e) {

			// If getSession or session.connection threw, conn is still null here and this line
			// throws a NullPointerException. The finally block skips statement.close() when
			// prepareStatement never ran.
			conn.rollback();
			// Resetting to 0 makes the return value the failure signal: callers get the new key on
			// success and 0 after any exception.
			id = 0;
			// Only the SQL text is logged, at debug level; the exception object is not passed to
			// the logger.
			logger.debug("sql:" + sql);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeResources(conn, session);
		}
		return id;
	}

	/**
	 * 增加远程连接信息
	 */
	public boolean applyEntry(MemberInfo memberInfo, String userName) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement statement = null;
		// Starts true and is cleared in the catch, so the result is true only when execute and
		// commit both finish without an exception.
		boolean isadd = true;
		int id = keyGenerator.findRow("tc_remote_info", -1);
		// Four columns: the generated key, rc_conn_mode from getUserName, url from getEmail, and
		// the int fk_tm_id from getLevel.
		String sql = "insert into tc_remote_conn(pk_id,rc_conn_mode,url,fk_tm_id) values(?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setString(2, memberInfo.getUserName());
			statement.setString(3, memberInfo.getEmail());
			statement.setInt(4, memberInfo.getLevel());
			statement.execute();
			conn.commit();
		} catch (Exception e) {
			isadd = false;
			conn.rollback();
			logger.debug("sql:" + sql);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeResources(conn, session);
		}
		return isadd;

	}

	/**
	 * 增加硬件信息。
	 */
	public int countNode(ExportConfig exportConfig, String userName) throws Exception {
		Session session = null;
		PreparedStatement statement = null;
		Connection conn = null;
		int id = keyGenerator.findRow("tc_hardware_info", -1);
		// Twenty-two placeholders; the int ones are memory, both disk-space columns,
		// cpu_installed_core, cpu_count, cpu_installed_silicon, clock_speed and fk_mach_id
		// (indexes 5-7, 17-19, 21 and 22), and all others are strings. fk_mach_id is taken from
		// getRowLimit, so the machine link is whatever that field holds on entry.
		String sql = "insert into tc_hardware_info(pk_id,manufacturer,model,IP,memory,disk_all_space,disk_avaliable_space,model_num,mac_address,system_truss,system_symbol,sequence,remark,cpu_processor_type,cpu_system_frame,cpu_system_frame_width,cpu_installed_core,cpu_count,cpu_installed_silicon,cpu_manufacturer,clock_speed,fk_mach_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setString(2, exportConfig.getPrefix());
			statement.setString(3, exportConfig.getSuffix());
			statement.setString(4, exportConfig.getDelimiter());
			statement.setInt(5, exportConfig.getMaxLength());
			statement.setInt(6, exportConfig.getMinLength());
			statement.setInt(7, exportConfig.getPrecision());
			statement.setString(8, exportConfig.getNullValue());
			statement.setString(9, exportConfig.getTemplate());
			statement.setString(10, exportConfig.getEncoding());
			statement.setString(11, exportConfig.getDateFormat());
			statement.setString(12, exportConfig.getDefaultValue());
			statement.setString(13, exportConfig.getComment2());
			statement.setString(14, exportConfig.getSeparator());
			statement.setString(15, exportConfig.getQuoteChar());
			statement.setString(16, exportConfig.getEscapeChar());
			statement.setInt(17, exportConfig.getStartRow2());
			statement.setInt(18, exportConfig.getEndRow());
			statement.setInt(19, exportConfig.getSkipHeader());
			statement.setString(20, exportConfig.getSheetName());
			statement.setInt(21, exportConfig.getUseHeader());
			statement.setInt(22, exportConfig.getRowLimit());
			statement.execute();
			conn.commit();
		} catch (Exception e) {
			// This insert alone also prints the stack trace before resetting the key to 0 and
			// rolling back.
			e.printStackTrace();
			id = 0;
			conn.rollback();
			logger.debug("sql:" + sql);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeResources(conn, session);
		}

		return id;
	}

	/**
	 * 增加一个IP接口
	 */
	public boolean applySlot(ParamBean paramBean, String userName) throws Exception {
		Session session = null;
		PreparedStatement statement = null;
		Connection conn = null;
		boolean isadd = true;

		int id = keyGenerator.findRow("tc_ip_interface", -1);
		// The column list holds two tab characters before L2_interface_name, which SQL treats as
		// whitespace. fk_hard_id at index 2 is the only int, taken from getPriority.
		String sql = "insert into tc_ip_interface(pk_id,fk_hard_id,IPV4_address,IPV6_address,IPV6_type,"
				+ "\t\tL2_interface_name,net_address,subnet_addresses) values(?,?,?,?,?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setInt(2, paramBean.getPriority());
			statement.setString(3, paramBean.getTitle());
			statement.setString(4, paramBean.getLevel());
			statement.setString(5, paramBean.getRemark());
			statement.setString(6, paramBean.getOwner());
			statement.setString(7, paramBean.getStatus());
			statement.setString(8, paramBean.getNote());
			statement.execute();
			conn.commit();

		} catch (Exception e) {
			isadd = false;
			conn.rollback();
			logger.debug("sql:" + sql);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeResources(conn, session);
		}

		return isadd;

	}

	/**
	 * 增加一个二层接口
	 */
	public boolean applyLink(DeviceInfo deviceInfo, String userName) throws Exception {
		Session session = null;
		PreparedStatement statement = null;
		Connection conn = null;
		boolean isadd = true;

		int id = keyGenerator.findRow("tc_remote_info", -1);
		// Six columns: the key, the int fk_hard_id from getSize, then four strings for
		// hardware_address, return_tach, MTU and speed, so MTU and speed are bound as text.
		String sql = "insert into tc_l2_interface(pk_id,fk_hard_id,hardware_address,return_tach,MTU,speed) values(?,?,?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setInt(2, deviceInfo.getSize());
			statement.setString(3, deviceInfo.getName2());
			statement.setString(4, deviceInfo.getType());
			statement.setString(5, deviceInfo.getDesc());
			statement.setString(6, deviceInfo.getTag2());
			statement.execute();
			conn.commit();

		} catch (Exception e) {
			isadd = false;
			conn.rollback();
			logger.debug("sql:" + sql);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeResources(conn, session);
		}
		return isadd;

	}

	/**
	 * 增加操作系统信息
	 */
	public int countFilter(TestCaseInfo address, String userName) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement statement = null;
		int id = keyGenerator.findRow("tc_os_info", -1);

		// Nineteen placeholders: the key, seventeen string columns from os_OStype to
		// os_versionstring, and the int fk_mach_id from getVersion at index 19.
		String sql = "insert into tc_os_info(pk_id,os_OStype,os_hostname,os_dispath,os_domainname,os_kernel,os_kernelversion,os_kernelbits,os_languqge,os_manufacturer,os_timezone,os_types,os_buildinglevel,os_level,os_mainversion,os_reviser,os_release,os_versionstring,fk_mach_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setString(2, address.getName());
			statement.setString(3, address.getCode());
			statement.setString(4, address.getTitle());
			statement.setString(5, address.getDescription());
			statement.setString(6, address.getOwner());
			statement.setString(7, address.getStatus());
			statement.setString(8, address.getPath());
			statement.setString(9, address.getUrl());
			statement.setString(10, address.getContent());
			statement.setString(11, address.getComment());
			statement.setString(12, address.getTag());
			statement.setString(13, address.getMark());
			statement.setString(14, address.getAuthor());
			statement.setString(15, address.getRegion());
			statement.setString(16, address.getType());
			statement.setString(17, address.getGroup());
			statement.setString(18, address.getLabel());
			statement.setInt(19, address.getVersion());
			statement.execute();
			conn.commit();

		} catch (Exception e) {
			id = 0;
			conn.rollback();
			logger.debug("sql:" + sql);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeResources(conn, session);
		}

		return id;

	}

	/**
	 * 增加操作系统补丁信息
	 */
	public boolean applyGroup(PersonName groupSp, String userName) throws Exception {
		Session session = null;
		PreparedStatement statement = null;
		Connection conn = null;
		boolean isadd = true;
		int id = keyGenerator.findRow("tc_patch_info", -1);
		// Ten placeholders; only fk_os_id (index 10, from getScore2) is an int, and
		// path_installdate is bound with setString like the other text columns.
		String sql = "insert into tc_patch_info(pk_id,path_installdate,patch_marking,patch_buildinglevel,patch_level,"
				+ "patch_mainversion,patch_reviser,patch_release,patch_versionstring,fk_os_id"
				+ ") values(?,?,?,?,?,?,?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setString(2, groupSp.getFirst());
			statement.setString(3, groupSp.getMiddle());
			statement.setString(4, groupSp.getLast());
			statement.setString(5, groupSp.getEmail2());
			statement.setString(6, groupSp.getPhone2());
			statement.setString(7, groupSp.getFax());
			statement.setString(8, groupSp.getWebsite());
			statement.setString(9, groupSp.getNotes());
			statement.setInt(10, groupSp.getScore2());
			statement.execute();
			// sql is cleared once execute succeeds, so a failure in commit logs "sql:null", while
			// a failure in binding or execute logs the full statement.
			sql = null;
			conn.commit();
		} catch (Exception e) {
			isadd = false;
			conn.rollback();
			logger.debug("sql:" + sql);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeResources(conn, session);
		}
		return isadd;

	}

	/**
	 * 增加软件信息
	 */
	public int countToken(BookInfo bookInfo, String userName) throws Exception {
		Session session = null;
		PreparedStatement statement = null;
		Connection conn = null;
		int id = keyGenerator.findRow("tc_software_info", -1);
		// Seventeen placeholders; si_installedate is bound with setString, and fk_machine_id
		// (index 17, from getCopies) is the only int.
		String sql = "insert into tc_software_info(pk_id,si_softwaretype,si_name,si_desc,si_exefile,si_installedate,"
				+ "si_installdirectory,si_manufacturer,si_product_marking,si_product_name,si_patch_buildinglevel,"
				+ "si_patch_level,si_patch_mainversion,si_patch_revisor,si_patch_release"
				+ ",si_patch_versionStr,fk_machine_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setString(2, (bookInfo.getTitle()));
			statement.setString(3, (bookInfo.getAuthor()));
			statement.setString(4, (bookInfo.getPublisher()));
			statement.setString(5, bookInfo.getIsbn());
			statement.setString(6, bookInfo.getEdition());
			statement.setString(7, bookInfo.getLanguage());
			statement.setString(8, bookInfo.getSummary());
			statement.setString(9, bookInfo.getShelf());
			statement.setString(10, bookInfo.getKeywords());
			statement.setString(11, bookInfo.getPublishDate());
			statement.setString(12, bookInfo.getCoverUrl());
			statement.setString(13, bookInfo.getLocation());
			statement.setString(14, bookInfo.getBarcode());
			statement.setString(15, bookInfo.getCategory());
			statement.setString(16, bookInfo.getStatus());
			statement.setInt(17, bookInfo.getCopies());
			statement.execute();
			conn.commit();
		} catch (Exception e) {
			id = 0;
			conn.rollback();
			logger.debug("sql:" + sql);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeResources(conn, session);
		}
		return id;

	}

	/**
	 * 增加软件补丁信息
	 */
	public boolean applyRecord(TestRunItem testRunItem, String userName) throws Exception {
		Session session = null;
		PreparedStatement statement = null;
		Connection conn = null;
		boolean isadd = true;

		int id = keyGenerator.findRow("tc_software_sp", -1);
		// Ten placeholders; sp_patch_date is bound as a string, and fk_soft_id (index 10, from
		// getCount) is the only int.
		String sql = "insert into tc_software_sp(pk_id,sp_patch_date,sp_patch_marking,sp_soft_buildinglevel,sp_soft_level,"
				+ "sp_soft_mainversion,sp_soft_revisor,sp_soft_release,sp_soft_versionStr,fk_soft_id) values(?,?,?,?,?,?,?,?,?,?)";
		try {
			session = getSession();
			conn = session.connection();
			statement = conn.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setString(2, testRunItem.getName());
			statement.setString(3, testRunItem.getNotes());
			statement.setString(4, testRunItem.getOwner());
			statement.setString(5, testRunItem.getContact());
			statement.setString(6, testRunItem.getCode());
			statement.setString(7, testRunItem.getLabel());
			statement.setString(8, testRunItem.getKind());
			statement.setString(9, testRunItem.getRegion());
			statement.setInt(10, testRunItem.getCount());
			statement.execute();
			conn.commit();

		} catch (Exception e) {

			isadd = false;
			conn.rollback();
			logger.debug("sql:" + sql);

		} finally {
			if (statement != null) {
				statement.close();
			}
			closeResources(conn, session);
		}

		return isadd;

	}

}
