/*
 * Writes edits from model objects back to the machine, remote-connection, hardware, OS and
 * software tables, one parameterized UPDATE keyed by pk_id per method. Each database-backed method
 * opens its own Hibernate session and borrows its JDBC connection. It binds the model's getter
 * values by position into the SET list, commits, and returns true. If preparing, binding or
 * executing throws, it rolls back, prints the stack trace and returns false. The statement,
 * connection and session are then closed. checkSlot, checkLink, checkGroup and checkRecord return
 * true without touching the database.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.BookInfo;
import com.ralrivo.tc.model.ParamBean;
import com.ralrivo.tc.model.TestCaseInfo;
import com.ralrivo.tc.model.TestRunItem;
import com.ralrivo.tc.model.MemberInfo;
import com.ralrivo.tc.model.TestVersionRecord;
import com.ralrivo.tc.model.PersonName;
import com.ralrivo.tc.model.DeviceInfo;
import com.ralrivo.tc.model.ExportConfig;
import com.ixvavex.testcenter.service.EntryValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class InfoUpdateDao  implements EntryValidator{
	/**
	 * SQL debug output is logged under the category of DictionaryDao, not of this class.
	 */
	Logger logger = Logger.getLogger(DictionaryDao.class);
	private TableNames config = DaoFactoryImpl.getInstance().getTableNames(); 
	
	/**
	 * Every update method calls this once and passes the session to closeResources in its finally
	 * block, so no session is shared between calls.
	 */
	private Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	
	/**
	 * Closes the connection before the session. A SQLException from closing the connection is
	 * printed and swallowed, so the session is still closed.
	 */
	private void closeResources(Connection conn,Session session){
		if(conn != null)
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		if(session != null)
			session.close();
	}

	@Override
	public boolean checkItem(TestVersionRecord item) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		PreparedStatement pstm = null;
		StringBuilder sql = null;

		sql = new StringBuilder("update ").append("tc_machine_baseinfo ")
		
		.append(" set ")
		.append("mach_name=?,resource_group=?,type=?,operate_state=?,owner=?,manage_state=?,position=?,math_desc=?,vm_marking=?,vm_disk_space=?,vm_memory_space=?,vm_condition=?") 
		
		.append(" where pk_id=?")
		;
		// Only exceptions from this try block lead to rollback and a false result. Exceptions
		// thrown by rollback itself or by the closing calls in finally leave the method.
		try {
			pstm = conn.prepareStatement(sql.toString());
			 pstm.setString(1,item.getCreator());//机器名称
			  pstm.setString(2,item.getNote());//资源组
			  pstm.setString(3,item.getLink());//类型
			  pstm.setString(4,item.getCode());//操作状态
			  pstm.setString(5,item.getTagText());//管理员
			  pstm.setString(6,item.getModifier());//管理状态
			  pstm.setString(7,item.getLabel());//放置点
			  pstm.setString(8,item.getReviewer());//数学物理环境描述
			  pstm.setString(9,item.getTitle());//vm标记位
			  pstm.setInt(10,item.getVersion());//vm磁盘空间
			  pstm.setInt(11,item.getPriority());//vm内存空间
			  pstm.setString(12,item.getAuthor());//vm状态
			  pstm.setObject(13,item.getRevision());
			logger.debug("sql:"+sql.toString());
			pstm.execute();
			conn.commit();
			// The flag is raised only after commit returns, so true means the update was
			// committed.
			flag = true;		
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
			pstm.close();
			closeResources(conn, session);
		}
		return flag;
	}

	@Override
	public boolean checkEntry(MemberInfo entry) throws Exception {
		Session session = openSession();
		boolean flag = false;
		Connection conn = session.connection();
		PreparedStatement pstm = null;
		StringBuilder sql = null;

		sql = new StringBuilder("update ").append("tc_remote_conn")
		.append(" set ")
		.append("rc_conn_mode=?,url=?")
		.append(" where pk_id = ?")
		;
		
		try {
			pstm = conn.prepareStatement(sql.toString());
			pstm.setString(1,entry.getUserName());//连接方式
			pstm.setString(2,entry.getEmail());//URL
			pstm.setObject(3,entry.getUserId());
			logger.debug("sql:"+sql.toString());
			pstm.execute();
			conn.commit();
			flag = true;	
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
			pstm.close();
			closeResources(conn, session);
		}
		return flag;
	}

	@Override
	public boolean checkNode(ExportConfig node) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		PreparedStatement pstm = null;
		StringBuilder sql = null;

		sql = new StringBuilder("update ").append("tc_hardware_info")
		
		.append(" set ")
		.append("manufacturer=?,model=?,IP=?,memory=?,disk_all_space=?,disk_avaliable_space=?,model_num=?,mac_address=?,system_truss=?,system_symbol=?,sequence=?,remark=?,cpu_processor_type=?,cpu_system_frame=?,cpu_system_frame_width=?,cpu_installed_core=?,cpu_count=?,cpu_installed_silicon=?,cpu_manufacturer=?,clock_speed=?") 
		
		.append(" where pk_id=?")
		;
		try {
			pstm = conn.prepareStatement(sql.toString());
			  pstm.setString(1,node.getPrefix());//厂商
			  pstm.setString(2,node.getSuffix());//型号
			  pstm.setString(3,node.getDelimiter());//IP
			  pstm.setInt(4,node.getMaxLength());//内存
			  pstm.setInt(5,node.getMinLength());//硬盘总量
			  pstm.setInt(6,node.getPrecision());//硬盘可用量
			  pstm.setString(7,node.getNullValue());//型号
			  pstm.setString(8,node.getTemplate());//Mac地址
			  pstm.setString(9,node.getEncoding());//系统架构
			  pstm.setString(10,node.getDateFormat());//系统符号
			  pstm.setString(11,node.getDefaultValue());//序列号
			  pstm.setString(12,node.getComment2());//备注
			  pstm.setString(13,node.getSeparator());//处理器类型
			  pstm.setString(14,node.getQuoteChar());//系统架构
			  pstm.setString(15,node.getEscapeChar());//系统架构宽度
			  pstm.setInt(16,node.getStartRow2());//安装的核数
			  pstm.setInt(17,node.getEndRow());//核心数
			  pstm.setInt(18,node.getSkipHeader());//安装的硅片
			  pstm.setString(19,node.getSheetName());//制造商
			  pstm.setInt(20,node.getUseHeader());//时钟速度
			  pstm.setObject(21,node.getMode());
			logger.debug("sql:"+sql.toString());
			// The affected-row count is discarded, so a pk_id that matches no row still gives
			// true.
			pstm.executeUpdate();
			conn.commit();
			flag = true;		
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
			pstm.close();
			closeResources(conn, session);
		}
		return flag;
	}

	@Override
	public boolean checkSlot(ParamBean slot) {
		return true;
	}

	@Override
	public boolean checkLink(DeviceInfo link) {
		return true;
	}

	@Override
	public boolean checkFilter(TestCaseInfo filter) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstm = null;
		StringBuilder sql = null;

		sql = new StringBuilder("update ").append("tc_os_info")
		
		.append(" set ")
		.append("os_OStype=?,os_hostname=?,os_dispath=?,os_domainname=?,os_kernel=?,os_kernelversion=?,os_kernelbits=?,os_languqge=?,os_manufacturer=?,os_timezone=?,os_types=?,os_buildinglevel=?,os_level=?,os_mainversion=?,os_reviser=?,os_release=?,os_versionstring=?") 
		
		.append(" where pk_id = ?")
		;
		try {
			pstm = conn.prepareStatement(sql.toString());
			  pstm.setString(1,filter.getName());//操作系统
			  pstm.setString(2,filter.getCode());//主机名
			  pstm.setString(3,filter.getTitle());//命名服务
			  pstm.setString(4,filter.getDescription());//域名
			  pstm.setString(5,filter.getOwner());//内核
			  pstm.setString(6,filter.getStatus());//内核版本
			  pstm.setString(7,filter.getPath());//内核位数
			  pstm.setString(8,filter.getUrl());//语言
			  pstm.setString(9,filter.getContent());//制造商
			  pstm.setString(10,filter.getComment());//时区
			  pstm.setString(11,filter.getTag());//类型
			  pstm.setString(12,filter.getMark());//建筑级别
			  pstm.setString(13,filter.getAuthor());//级别
			  pstm.setString(14,filter.getRegion());//主版本
			  pstm.setString(15,filter.getType());//修订者
			  pstm.setString(16,filter.getGroup());//发行
			  pstm.setString(17,filter.getLabel());//版本字符串
			  pstm.setObject(18,filter.getId());
			logger.debug("sql:"+sql.toString());
			pstm.execute();
			flag = true;	
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
			pstm.close();
			closeResources(conn, session);
		}
		return flag;
	}

	@Override
	public boolean checkGroup(PersonName group) {
		return true;
	}

	@Override
	public boolean checkToken(BookInfo token) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		PreparedStatement pstm = null;
		StringBuilder sql = null;

		sql = new StringBuilder("update ").append("tc_software_info")
		
		.append(" set ")
		.append("si_softwaretype=?,si_name=?,si_desc=?,si_exefile=?,si_installedate=?,si_installdirectory=?,si_manufacturer=?,si_product_marking=?,si_product_name=?,si_patch_buildinglevel=?,si_patch_level=?,si_patch_mainversion=?,si_patch_revisor=?,si_patch_release=?,si_patch_versionStr=?") 
		
		.append(" where pk_id=?")
		;
		try {
			pstm = conn.prepareStatement(sql.toString());
			  pstm.setString(1,token.getTitle());//软件类型
			  pstm.setString(2,token.getAuthor());//名称
			  pstm.setString(3,token.getPublisher());//描述
			  pstm.setString(4,token.getIsbn());//可执行文件
			  pstm.setString(5,token.getEdition());//安装日期
			  pstm.setString(6,token.getLanguage());//安装目录
			  pstm.setString(7,token.getShelf());//制造商
			  pstm.setString(8,token.getCategory());//productMarking
			  pstm.setString(9,token.getKeywords());//productName
			  pstm.setString(10,token.getPublishDate());//补丁建筑级别
			  pstm.setString(11,token.getCoverUrl());//补丁级别
			  pstm.setString(12,token.getLocation());//补丁主版本
			  pstm.setString(13,token.getBarcode());//补丁修订者
			  pstm.setString(14,token.getSummary());//补丁发行
			  pstm.setString(15,token.getStatus());//补丁版本字符串
			  pstm.setObject(16,token.getVersion());
			logger.debug("sql:"+sql.toString());
			pstm.execute();
			flag = true;	
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
			pstm.close();
			closeResources(conn, session);
		}
		return flag;
	}

	@Override
	public boolean checkRecord(TestRunItem record) {
		return true;
	}

	@Override
	public boolean checkKey(int theKey, String operate_state,String manage_state) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		PreparedStatement pstm = null;
		StringBuilder sql = null;

		sql = new StringBuilder("update ").append("tc_machine_baseinfo ").append(" set ")
		.append("operate_state=?,manage_state=?") 
		.append(" where pk_id=?");
		try {
			pstm = conn.prepareStatement(sql.toString());
			  pstm.setString(1,operate_state);//操作状态
			  pstm.setString(2,manage_state);//管理状态
			  pstm.setInt(3,theKey);
			logger.debug("sql:"+sql.toString());
			pstm.execute();
			conn.commit();
			flag = true;		
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
			pstm.close();
			closeResources(conn, session);
		}
		return flag;
	}

}
