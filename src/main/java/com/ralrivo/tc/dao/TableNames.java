/*
 * Names database tables as String constants and declares row counting, history logging and
 * per-project row lookups. The default methods nextId, reserveIds and allocateIds are built on
 * findRow and findRowAt. The three-argument nextId wraps findRowAt in its own Hibernate session
 * and transaction and returns -1 on SQLException. reserveIds and allocateIds both delegate to that
 * three-argument form.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 数据表名称
 * 
 */
public interface TableNames extends SessionAware {
	
	
	/**
	 * Interface constants are implicitly public static final compile-time constants, inlined into
	 * the code that uses them. Changing a value therefore needs those users recompiled.
	 */
	public static final String TC_ALLCASE_REVIEW = "tc_allcase_review";	//测试用例审核记录表
	public static final String TC_SCENE_REVIEW = "tc_scene_review";		//测试场景审核记录表	
	public static final String TC_PLAN_ROLE = "tc_plan_role";			//测试计划关联角色表
	
	public static final String TC_MACHINE_BASEINFO="tc_machine_baseinfo";    //机器基本信息
	public static final String TC_REMOTE_INFO="tc_remote_info";    //机器远程信息
	public static final String TC_HARDWARE_INFO="tc_hardware_info";    //硬件信息
	public static final String TC_L2_INTERFACE="tc_l2_interface";    //L2接口信息
	public static final String TC_IP_INTERFACE="tc_ip_interface";    //IP接口信息
	public static final String TC_OS_INFO="tc_os_info";    //OS信息
	public static final String TC_PATCH_INFO="tc_patch_info";    //补丁信息
	public static final String TC_SOFTWARE_INFO="tc_software_info";    //软件信息
	public static final String TC_SOFTWARE_SP="tc_software_sp";    //软件分片信息
	public static final String TC_RESOURCE_GROUP="tc_resource_group";    //资源组
	public static final String TC_RESOURCE_MACHINE="tc_resource_machine";    //资源机器
	public static final String TC_DEPENDS_REFRESH="tc_depends_refresh";    //依赖刷新表
	public static final String TC_TEST_INFO="tc_test_info";    // 测试信息
	public static final String TC_RESOURCEDESC="tc_resourcedesc";    //资源描述
	public static final String TC_ORDER_RESOURCE="tc_order_resource";    //订单资源
	public static final String TC_ORDER_DESC="tc_order_desc";    //订单描述
	public static final String TC_DATA_VALUE="tc_data_value";    //数据值
	public static final String TC_DELETE_HISTORY="tc_delete_history";  //删除日志表
	public static final String TC_DATA_DICT="tc_data_dict";//数据字典维护表
	public static final String TC_DATA_ITEMS="tc_data_items";//数据项维护表
	public static final String TC_COM_CHECKS="tc_com_checks";//校验维护表
	public static final String COM_DICT_RELATION="com_dict_relation";//字典与字典及数据项关联表

    public static final String ALLCASE = "allcase";

    public static final String TC_TASK = "tc_task";

    public static final String SET_ALLCASE = "set_allcase";

    public static final String SET_ALLSET = "set_allset";

    public static final String SET_PLANSET = "set_planset";

    public static final String REQUIREMENT = "requirement";

    public static final String REQHIS = "reqhis";

    public static final String REQREVIEW = "reqreview";

    public static final String TESTPLAN = "testplan";
    public static final String TC_DATAPORT="tc_dataport";//数据重用接口表
    
    public static final String TC_DPDATA="tc_dpdata"; //数据重用数据记录表
    
    public static final String TC_DP_DATAS_FLAG="tc_dp_datas_flag"; //数据池取数标识表
    
    public static final String TC_DBCONN="tc_dbconn";// dbconn
    
    public static final String TC_DP_REQ_RELATION="tc_dp_req_relation";  //需求跟数据重用的关联表

    public static final String ALLUPLOAD_FILE = "allupload_file";   //附件文件表

    public static final String COMPONENT="component"; //组件表

    /**
     * Unlike the other names this value is mixed case, so it must be used exactly as written.
     */
    public static final String TEST_ITEM="TestItem";//测试项目表

    public static final String TC_NOTICE_FILE = "tc_notice_file";

    public static final String BUG_TABLE = "bug_table";     //bug表

    public static final String TC_REQ_SCENE = "tc_req_scene"; //需求与测试场景关系表
    public static final String TC_SCENE_SET = "tc_scene_set";  //测试场景库
    public static final String NOTICE = "notice";  //需求通知表

    public static final String TC_SCENE_RUN = "tc_scene_run"; //场景执行表
    public static final String TC_SCENE_RUN_FIELD = "tc_scene_run_field"; //场景参数值描述表
    public static final String TC_SCENE_RUN_DATA = "tc_scene_run_data";  //场景参数值表

    /**
     * Takes a Connection but declares no exception, so a failure can reach the caller only as an
     * unchecked exception or through the returned int.
     */
    public int countRows(final String tableName, final String opt, final Connection conn);
	
	public void logHistory(final String userName, final String tableName, final int loginScope
			, final int actionCode)throws SQLException;
	
	/**
	 * saveHistory adds a Connection and a cnn_type to what logHistory takes. Likewise
	 * saveListHistoryTx is saveListHistory with a Connection added as its first parameter.
	 */
	public void saveHistory(final String userName, final String tableName, final int daoLogScope
			, final Connection conn, final int cnn_type)throws SQLException;
			
	public void saveListHistory(final String userName, final int daoLogScope, final List beans
			, final int cnn_type)throws SQLException;
	
	public void saveListHistoryTx(final Connection conn, final String userName, final int daoLogScope
			, final List beans, final int cnn_type)throws SQLException;

	public int findRow(final String name, final int projectId);

	public int countRowsAt(final String name, final int step, final int projectId);

	public int findRowAt(final String name, final int step, final int projectId,final Connection conn);

	
	

	// the id calls of the flex DAOs (com.lormeria.cbod.flex.dao.impl)
	/** Next id of the named sequence of the project (findRow). */
	default int nextId(final String name, final int projectId) {
		// Delegates straight to findRow with no session or transaction of its own.
		return findRow(name, projectId);
	}

	/** Takes count ids of the named sequence in one transaction and returns the first (findRowAt). */
	default int nextId(final String name, final int count, final int projectId) {
		// Each call opens its own Hibernate session and closes it in the finally block, so a
		// caller's connection is never used here.
		org.hibernate.Session session = com.hibernate.sessionfactory.HibernateSessionFactory.getSession();
		try {
			Connection conn = session.connection();
			// With autocommit off, findRowAt's work becomes visible only at the commit. If
			// findRowAt throws SQLException, the commit never runs and the method returns -1.
			conn.setAutoCommit(false);
			int first = findRowAt(name, count, projectId, conn);
			conn.commit();
			return first;
		} catch (SQLException e) {
			// -1 is the failure value. Only SQLException is caught, so any other exception
			// propagates after the finally block closes the session.
			return -1;
		} finally {
			// Runs on every path, including the -1 return. The connection from
			// session.connection() is not closed separately.
			session.close();
		}
	}

	/**
	 * reserveIds and allocateIds are the same call under other names. For example, reserveIds("x",
	 * 5, 1) goes to nextId("x", 5, 1), which passes 5 to findRowAt as its step.
	 */
	default int reserveIds(final String name, final int count, final int projectId) {
		return nextId(name, count, projectId);
	}

	default int allocateIds(final String name, final int count, final int projectId) {
		return nextId(name, count, projectId);
	}
}
