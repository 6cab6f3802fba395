/*
 * Reads machine inventory from relational tables, working on the JDBC connection under a Hibernate
 * session rather than on mapped entities. Each method opens its own session, takes its connection,
 * runs one select and copies the rows into model objects or string-keyed HashMaps. It then passes
 * the connection and session to closeResources before returning. Child tables are looked up by
 * parent ids: machine ids reach hardware, OS, software and remote-connection rows; hardware ids
 * reach interface rows; OS ids reach patches; software ids reach service packs. Calls share no
 * per-call state, only the logger and the table settings taken at construction.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.BookInfo;
import com.ralrivo.tc.model.ExportConfig;
import com.ralrivo.tc.model.TestCaseInfo;
import com.ralrivo.tc.model.TestVersionRecord;
import com.ixvavex.testcenter.service.ItemQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class InventoryDao implements ItemQuery{
	/**
	 * Shared by all queries to log the SQL text at debug level; the text is logged without any
	 * bound parameter values.
	 */
	Logger log = Logger.getLogger(InventoryDao.class);
	/**
	 * Resolved once, when the instance is built, from the DaoFactoryImpl singleton, so building an
	 * InventoryDao needs that factory to be usable at that moment.
	 */
	private TableNames settings = DaoFactoryImpl.getInstance().getTableNames();
	
	/**
	 * Only listByProject and listByCode go through this wrapper; the other methods call
	 * HibernateSessionFactory.getSession directly, which gives the same kind of session.
	 */
	private Session getSession(){
		return HibernateSessionFactory.getSession();
	}
	
	/**
	 * Closes the connection first and the session second. A SQLException from closing the
	 * connection is printed and swallowed, so the session is still closed. Either argument may be
	 * null and is then skipped.
	 */
	private void closeResources(Connection conn, Session session){
		if(conn!= null){
			try{
				conn.close();
			} catch (SQLException e){
				e.printStackTrace();
			}
		}
		
		if(session != null){
			session.close();
		}
	}

	/**
	 * Lists machines whose operate_state is not 2, one TestVersionRecord per row. Columns go into
	 * fields with unrelated names, for example mach_name into title, owner into author and
	 * vm_disk_space into version. Any SQLException reaches the caller. On success, closeResources
	 * runs only after every row has been copied, so the list is complete before the connection
	 * closes.
	 */
	public List listAll() throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		// In SQL a NULL operate_state makes the comparison unknown rather than true, so machines
		// with no state stored are left out along with those in state 2.
		String sql = "select * from tc_machine_baseinfo where operate_state<>2";
		ResultSet result = stmt.executeQuery(sql);
		List<TestVersionRecord> records = new ArrayList<TestVersionRecord>();
		while(result.next()){
			TestVersionRecord r = new TestVersionRecord();
			r.setId(result.getInt("pk_id"));
			r.setTitle(result.getString("mach_name"));
			r.setNote(result.getString("resource_group"));
			r.setLink(result.getString("type"));
			// getInt returns 0 for a SQL NULL, so a missing number shows up as 0 in priority,
			// version and revision.
			r.setPriority(result.getInt("operate_state"));
			r.setAuthor(result.getString("owner"));
			r.setModifier(result.getString("manage_state"));
			r.setLabel(result.getString("position"));
			r.setReviewer(result.getString("math_desc"));
			r.setTagText(result.getString("vm_marking"));
			r.setVersion(result.getInt("vm_disk_space"));
			r.setRevision(result.getInt("vm_memory_space"));
			r.setCode(result.getString("vm_condition"));
			records.add(r);
		}
		this.closeResources(conn, session);
		log.debug("sql:" + sql);
		return records;
	}

	/**
	 * Lists the remote connections of one machine as maps with the keys ID, remoteType and URL. If
	 * creating or running the statement throws, the list is still null and null is returned. A
	 * failure while reading rows returns the rows read so far. Callers must therefore handle null
	 * as well as an empty list.
	 */
	public List listByLevel(int machId) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_remote_conn where fk_tm_id="+machId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("ID", result.getInt("pk_id"));
				map.put("remoteType", result.getString("rc_conn_mode"));
				map.put("URL", result.getString("url"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Lists a machine's hardware rows as ExportConfig objects with the same null-or-partial result
	 * on SQLException as listByLevel. Columns land in fields with unrelated names, for example
	 * memory in maxLength, disk_all_space in minLength and mac_address in template.
	 */
	public List listByType(int machId) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_hardware_info where fk_mach_id="+machId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			ExportConfig ec = null;
			while(result.next()){
				ec = new ExportConfig();
				ec.setId(result.getInt("pk_id"));
				ec.setManufacturer(result.getString("manufacturer"));
				ec.setSuffix(result.getString("model"));
				ec.setIp(result.getString("IP"));
				ec.setMaxLength(result.getInt("memory"));
				ec.setMinLength(result.getInt("disk_all_space"));
				ec.setPrecision(result.getInt("disk_avaliable_space"));
				ec.setTemplate(result.getString("mac_address"));
				ec.setDateFormat(result.getString("system_truss"));
				ec.setPrefix(result.getString("system_symbol"));
				ec.setEncoding(result.getString("model_num"));
				ec.setSkipHeader(result.getInt("sequence"));
				ec.setComment2(result.getString("remark"));
				ec.setCpuProcessorType(result.getString("cpu_processor_type"));
				ec.setQuoteChar(result.getString("cpu_system_frame"));
				ec.setDefaultValue(result.getString("cpu_system_frame_width"));
				ec.setCpuInstalledCore(result.getInt("cpu_installed_core"));
				ec.setCpuCount(result.getInt("cpu_count"));
				ec.setCpuInstalledSilicon(result.getInt("cpu_installed_silicon"));
				ec.setCpuManufacturer(result.getString("cpu_manufacturer"));
				ec.setClockSpeed(result.getInt("clock_speed"));
				// The machine id given by the caller is stored in every object, so a result keeps
				// its parent id even though no column carries it.
				ec.setRowLimit(machId);
				list.add(ec);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Lists layer-2 interfaces of one hardware row; hardId is the pk_id that listByType or
	 * listHistory return for that hardware. On SQLException it returns null or a partial list, as
	 * listByLevel does.
	 */
	public List listByRange(int hardId) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_l2_interface where fk_hard_id="+hardId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("Id", result.getInt("pk_id"));
				map.put("hardwareAddr", result.getString("hardware_address"));
				map.put("returnTach", result.getString("return_tach"));
				map.put("MTU", result.getString("MTU"));
				map.put("speed", result.getString("speed"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Lists IP interfaces of one hardware row as maps. On failure it prints the stack trace, then
	 * returns null or the rows read so far.
	 */
	public List listByGroup(int hardId) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_ip_interface where fk_hard_id="+hardId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("Id", result.getInt("pk_id"));
				map.put("ipv4Addr", result.getString("IPV4_address"));
				map.put("ipv6Addr", result.getString("IPV6_address"));
				map.put("ipv6Type", result.getString("IPV6_type"));
				map.put("l2InterfaceAddr", result.getString("L2_interface_name"));
				map.put("netAddr", result.getString("net_address"));
				map.put("subnetAddr", result.getString("subnet_addresses"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Lists a machine's OS rows as TestCaseInfo objects; each object also gets the requested
	 * machId through setMachId. The OS columns land in fields with unrelated names, for example
	 * os_OStype in status and os_hostname in mark.
	 */
	public List listByStatus(int machId) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_os_info where fk_mach_id="+machId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			TestCaseInfo tc = null;
			while(result.next()){
				tc = new TestCaseInfo();
				tc.setId(result.getInt("pk_id"));
				tc.setStatus(result.getString("os_OStype"));
				tc.setMark(result.getString("os_hostname"));
				tc.setRegion(result.getString("os_dispath"));
				tc.setDescription(result.getString("os_domainname"));
				tc.setTag(result.getString("os_kernel"));
				tc.setCoreVersion(result.getString("os_kernelversion"));
				tc.setPath(result.getString("os_kernelbits"));
				tc.setUrl(result.getString("os_languqge"));
				tc.setContent(result.getString("os_manufacturer"));
				tc.setComment(result.getString("os_timezone"));
				tc.setType(result.getString("os_types"));
				tc.setTitle(result.getString("os_buildinglevel"));
				tc.setCode(result.getString("os_mainversion"));
				tc.setGroup(result.getString("os_level"));
				tc.setAuthor(result.getString("os_reviser"));
				tc.setRelease(result.getString("os_release"));
				tc.setLabel(result.getString("os_versionstring"));
				tc.setMachId(machId);
				list.add(tc);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Lists the patches of one OS; osId is the pk_id that listRecent returns under osId or that
	 * listByStatus returns as id. Every column except pk_id, including the install date, is read
	 * as a string. On failure it returns null or a partial list.
	 */
	public List listByOwner(int osId) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_patch_info where fk_os_id="+osId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("Id", result.getInt("pk_id"));
				map.put("osPatchMark", result.getString("patch_marking"));
				map.put("installDate", result.getString("path_installdate"));
				map.put("buildingLevel", result.getString("patch_buildinglevel"));
				map.put("osPatchLevel", result.getString("patch_level"));
				map.put("patchMainVersion", result.getString("patch_mainversion"));
				map.put("patchRevisor", result.getString("patch_reviser"));
				map.put("patchPublish", result.getString("patch_release"));
				map.put("versionStr", result.getString("patch_versionstring"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Lists a machine's software as BookInfo objects with the requested machineId copied into
	 * each. si_patch_level is read with getInt here, so a NULL becomes 0, while listArchived reads
	 * the same column as a string.
	 */
	public List listByProject(int machineId) {
		Session session = getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_software_info where fk_machine_id="+machineId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			BookInfo bi = null;
			while(result.next()){
				bi = new BookInfo();
				bi.setId(result.getInt("pk_id"));
				bi.setType(result.getString("si_softwaretype"));
				bi.setTitle(result.getString("si_name"));
				bi.setSummary(result.getString("si_desc"));
				bi.setCode(result.getString("si_exefile"));
				bi.setShelf(result.getString("si_installedate"));
				bi.setLocation(result.getString("si_installdirectory"));
				bi.setPublisher(result.getString("si_manufacturer"));
				bi.setEdition(result.getString("si_product_marking"));
				bi.setStatus(result.getString("si_product_name"));
				bi.setPublishDate(result.getString("si_patch_buildinglevel"));
				bi.setVersion(result.getInt("si_patch_level"));
				bi.setCategory(result.getString("si_patch_mainversion"));
				bi.setBarcode(result.getString("si_patch_revisor"));
				bi.setCoverUrl(result.getString("si_patch_release"));
				bi.setKeywords(result.getString("si_patch_versionStr"));
				bi.setMachineId(machineId);
				list.add(bi);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Lists service packs of one software row; softId is the value listByCode returns under
	 * softId. Each map renames its columns, for example sp_patch_date to spDate.
	 */
	public List listByTag(int softId) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_software_sp where fk_soft_id="+softId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("Id", result.getInt("pk_id"));
				map.put("spDate", result.getString("sp_patch_date"));
				map.put("spMark", result.getString("sp_patch_marking"));
				map.put("spCreatedLevel", result.getString("sp_soft_buildinglevel"));
				map.put("spLevel", result.getString("sp_soft_level"));
				map.put("mainVersion", result.getString("sp_soft_mainversion"));
				map.put("spRevisor", result.getString("sp_soft_revisor"));
				map.put("spPublish", result.getString("sp_soft_release"));
				map.put("spVersionStr", result.getString("sp_soft_versionStr"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Returns true when at least one machine has exactly this name, so duplicate names still give
	 * true. The name is bound as a parameter. The connection and session are closed on both return
	 * paths before the method returns.
	 */
	public boolean isKnown(String name) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		String sql = "select * from tc_machine_baseinfo where mach_name=?";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, name);
		log.debug("sql:"+sql);
		ResultSet rs = stmt.executeQuery();
		if(rs.next()){
			this.closeResources(conn, session);
			return true;
		}
		this.closeResources(conn, session);
		return false;
	}

	/**
	 * Builds tree-node maps with id, text and leaf set to true, for machines whose name contains
	 * the keyword. Only pk_id and mach_name are selected, so nothing else may be read from the
	 * result.
	 */
	public List listByKeyword(String keyword) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		String sql = "select pk_id,mach_name from tc_machine_baseinfo";
		// "root" lists every machine
		boolean filtered = !"root".equals(keyword);
		// Example: keyword web binds %web% and matches web01 and myweb. A null keyword is not
		// equal to root, so it is filtered and Java turns the pattern into %null%.
		if(filtered){
			sql = sql.concat(" where mach_name like ?");
		}
		// The placeholder exists only in the filtered SQL, so the bind below must be guarded by
		// the same flag; binding index 1 on the unfiltered query would fail.
		PreparedStatement stmt = conn.prepareStatement(sql);
		if(filtered){
			stmt.setString(1, "%"+keyword+"%");
		}
		
		ResultSet result = stmt.executeQuery();
		List rst = new ArrayList();
		while(result.next()){
			Map m = new HashMap();
			m.put("id", result.getInt("pk_id"));
			m.put("text", result.getString("mach_name"));
			m.put("leaf", true);
			rst.add(m);
		}
		log.debug("sql:" + sql);
		this.closeResources(conn, session);
		return rst;
	}

	/**
	 * Reads the same rows as listByProject but keeps only the id and name, under softId and
	 * softName. It gives the ids that listByTag and listArchived take.
	 */
	public List listByCode(int machineId) {
		Session session = getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_software_info where fk_machine_id="+machineId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("softId", result.getInt("pk_id"));
				map.put("softName", result.getString("si_name"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Reads the same OS rows as listByStatus but keeps only the id and type, under osId and
	 * osType. The osId it returns is what listByOwner and listPending take.
	 */
	public List listRecent(int machId) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_os_info where fk_mach_id="+machId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("osId", result.getInt("pk_id"));
				map.put("osType", result.getString("os_OStype"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}
	
	/**
	 * Fetches one machine by pk_id and returns null when no row matches. The loop stops after the
	 * first row. Its column-to-field mapping differs from listAll: mach_name goes into creator,
	 * operate_state into code as a string and vm_marking into title, and the id is never set. So a
	 * record from here and one from listAll hold the same column in different fields.
	 */
	public TestVersionRecord getItem(int id) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		String sql = "select * from tc_machine_baseinfo where pk_id="+id;
		ResultSet result = stmt.executeQuery(sql);
		TestVersionRecord r = null;
		while(result.next()){
			r = new TestVersionRecord();
			r.setCreator(result.getString("mach_name"));
			r.setNote(result.getString("resource_group"));
			r.setLink(result.getString("type"));
			r.setCode(result.getString("operate_state"));
			r.setTagText(result.getString("owner"));
			r.setModifier(result.getString("manage_state"));
			r.setLabel(result.getString("position"));
			r.setReviewer(result.getString("math_desc"));
			r.setTitle(result.getString("vm_marking"));
			r.setVersion(result.getInt("vm_disk_space"));
			r.setPriority(result.getInt("vm_memory_space"));
			r.setAuthor(result.getString("vm_condition"));
			break;
		}
		log.debug("sql:"+sql);
		this.closeResources(conn , session);
		return r;
	}
	
	/**
	 * Same mapping as listAll, but it matches names containing the argument and does not exclude
	 * operate_state 2. For example, name 01 binds %01% and returns web01 whatever its state.
	 */
	public List listByName(String name) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		String sql = "select * from tc_machine_baseinfo where mach_name like ?";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, "%"+name+"%");
		ResultSet result = stmt.executeQuery();
		List<TestVersionRecord> records = new ArrayList<TestVersionRecord>();
		while(result.next()){
			TestVersionRecord r = new TestVersionRecord();
			r.setId(result.getInt("pk_id"));
			r.setTitle(result.getString("mach_name"));
			r.setNote(result.getString("resource_group"));
			r.setLink(result.getString("type"));
			r.setPriority(result.getInt("operate_state"));
			r.setAuthor(result.getString("owner"));
			r.setModifier(result.getString("manage_state"));
			r.setLabel(result.getString("position"));
			r.setReviewer(result.getString("math_desc"));
			r.setTagText(result.getString("vm_marking"));
			r.setVersion(result.getInt("vm_disk_space"));
			r.setRevision(result.getInt("vm_memory_space"));
			r.setCode(result.getString("vm_condition"));
			records.add(r);
		}
		log.debug("sql:" + sql);
		this.closeResources(conn, session);
		return records;
	}
	
	/**
	 * Reads the same hardware rows as listByType but returns maps keyed by the column names, with
	 * pk_id under hwId. sequence is read as a string here, while listByType reads it as an int. A
	 * SQLException is caught here and does not reach the caller.
	 */
	public List listHistory(int machId) throws Exception {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_hardware_info where fk_mach_id="+machId;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("hwId", result.getInt("pk_id"));
				map.put("manufacturer", result.getString("manufacturer"));
				map.put("model", result.getString("model"));
				map.put("IP", result.getString("IP"));
				map.put("memory", result.getInt("memory"));
				map.put("disk_all_space", result.getInt("disk_all_space"));
				map.put("disk_avaliable_space", result.getInt("disk_avaliable_space"));
				map.put("mac_address", result.getString("mac_address"));
				map.put("system_truss", result.getString("system_truss"));
				map.put("system_symbol", result.getString("system_symbol"));
				map.put("model_num", result.getString("model_num"));
				map.put("sequence", result.getString("sequence"));
				map.put("remark", result.getString("remark"));
				map.put("cpu_processor_type", result.getString("cpu_processor_type"));
				map.put("cpu_system_frame", result.getString("cpu_system_frame"));
				map.put("cpu_system_frame_width", result.getString("cpu_system_frame_width"));
				map.put("cpu_installed_core", result.getInt("cpu_installed_core"));
				map.put("cpu_count", result.getInt("cpu_count"));
				map.put("cpu_installed_silicon", result.getInt("cpu_installed_silicon"));
				map.put("cpu_manufacturer", result.getString("cpu_manufacturer"));
				map.put("clock_speed", result.getInt("clock_speed"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Looks up OS rows by their own pk_id rather than by machine, returning maps under renamed
	 * keys, for example os_kernel as innerCore and os_kernelbits as coreWidth. It prints the stack
	 * trace on failure, then returns null or the rows read so far.
	 */
	public List listPending(int id) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_os_info where pk_id="+id;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("OStype", result.getString("os_OStype"));
				map.put("hostname", result.getString("os_hostname"));
				map.put("dispatch", result.getString("os_dispath"));
				map.put("domainName", result.getString("os_domainname"));
				map.put("innerCore", result.getString("os_kernel"));
				map.put("coreVersion", result.getString("os_kernelversion"));
				map.put("coreWidth", result.getString("os_kernelbits"));
				map.put("language", result.getString("os_languqge"));
				map.put("osManufacturer", result.getString("os_manufacturer"));
				map.put("timezone", result.getString("os_timezone"));
				map.put("types", result.getString("os_types"));
				map.put("osCreatedLevel", result.getString("os_buildinglevel"));
				map.put("oslevel", result.getString("os_level"));
				map.put("osMainVersion", result.getString("os_mainversion"));
				map.put("osReviser", result.getString("os_reviser"));
				map.put("release", result.getString("os_release"));
				map.put("versionStr", result.getString("os_versionstring"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			e.printStackTrace();
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}

	/**
	 * Looks up software rows by their own pk_id and returns every column as a string under renamed
	 * keys, so si_patch_level keeps a NULL as null instead of the 0 that listByProject produces.
	 */
	public List listArchived(int id) {
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		List list = null;
		try{
			Statement stmt = conn.createStatement();
			String sql = "select * from tc_software_info where pk_id="+id;
			ResultSet result = stmt.executeQuery(sql);
			list = new ArrayList();
			Map map = null;
			while(result.next()){
				map = new HashMap();
				map.put("softType", result.getString("si_softwaretype"));
				map.put("softname", result.getString("si_name"));
				map.put("softDesc", result.getString("si_desc"));
				map.put("excuteFile", result.getString("si_exefile"));
				map.put("softDate", result.getString("si_installedate"));
				map.put("softPath", result.getString("si_installdirectory"));
				map.put("softManufacturer", result.getString("si_manufacturer"));
				map.put("productMark", result.getString("si_product_marking"));
				map.put("productName", result.getString("si_product_name"));
				map.put("soft_buildingLevel", result.getString("si_patch_buildinglevel"));
				map.put("soft_level", result.getString("si_patch_level"));
				map.put("soft_mainversion", result.getString("si_patch_mainversion"));
				map.put("soft_reviser", result.getString("si_patch_revisor"));
				map.put("soft_release", result.getString("si_patch_release"));
				map.put("soft_versionStr", result.getString("si_patch_versionStr"));
				list.add(map);
			}
			log.debug("sql:" + sql);
		}catch (SQLException e) {
			
		}finally{
			this.closeResources(conn, session);
		}
		return list;
	}
}
