/*
 * Reads and writes a project's data dictionaries over raw JDBC: dictionary rows in tc_data_dict,
 * their items in tc_data_items, each item's values in tc_data_value, and the quote links to items
 * in com_dict_relation. Most entry points open their own Hibernate session, take its connection,
 * run their statements and release both through closeResources. The helpers that take a Connection
 * argument leave commit and closing to their caller. Items travel as ResultHolder (startIndex is
 * the item id, pageSize the dictionary id, nameFilter the name, tagFilter the description,
 * flagCount the type, getItems the values), and values travel as PageEntry (sequence is the value
 * id, id the owning item id). New primary keys are requested from idGenerator before any insert
 * runs, and several multi-table writes commit or roll back as one transaction.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.ItemSummary;
import com.ralrivo.tc.model.PageEntry;
import com.ralrivo.tc.model.ResultHolder;
import com.ixvavex.testcenter.service.MachineService;
import com.ixvavex.testcenter.util.CommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 自定义数据管理数据访问类
 * 
 */
public class DictionaryDao extends UserScopedDao implements MachineService{
	Logger logger=Logger.getLogger(DictionaryDao.class);
	/**
	 * Asked for starting primary keys before rows are inserted; the returned int is used as the
	 * first pk_id and later rows count up from it.
	 */
	private TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	/**
	 * Qualifies the table names in most statements; the methods that look up a project's schema
	 * use describe(projectId) instead.
	 */
	private String schemaName = "";

	/**
	 * Each call opens a new session; callers pass it, with the connection taken from it, to
	 * closeResources when they are done.
	 */
	private Session getSession(){
		return openSession();
	}
	@Override
	public List listMachinesByGroup(String parentName,String parentId,
			String projectId)throws Exception {
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		// projectId must parse as an int, or a NumberFormatException is thrown after the session
		// has already been opened.
		String dictName = describe(Integer.parseInt(projectId));
		String sql = "select pk_id,data_dicti_name,data_dict_desc,level from "+dictName+".tc_data_dict where project_id = "+ projectId +" and parentId = ?";
		// A null or empty parentName adds no name condition, so the like placeholder and its
		// binding at index 2 are added only together.
		boolean hasName = parentName!=null && !"".equals(parentName);
		if (hasName) {
			sql = sql.concat(" and data_dicti_name like ?");
		}
		sql = sql.concat(" order by data_dicti_name");
		logger.debug("sql:"+sql);
		stmt=con.prepareStatement(sql);
		// parentId is bound as a string, even though other methods treat the parentId column as an
		// int.
		stmt.setString(1, parentId);
		if (hasName) {
			stmt.setString(2, "%"+parentName+"%");
		}
		rs=stmt.executeQuery();
		List r=new ArrayList();
		while(rs.next())
		{
			// Each row becomes a map with keys id, name, desc and level, in name order.
			Map map=new HashMap();
			map.put("id", rs.getInt("pk_id"));
			map.put("name", rs.getString("data_dicti_name"));
			map.put("desc", rs.getString("data_dict_desc"));
			map.put("level", rs.getString("level"));
			r.add(map);
		}
		rs.close();
		stmt.close();
		closeResources(null, null, con, session);
		return r;
	}
	
	
	/**
	 * Returns {"jsonArr": [...]} with every dictionary of the project, or only those whose name
	 * contains item. Each element carries id, name, desc and level, and no ordering is applied.
	 */
	@Override
	public JSONObject getMachineJsonByName(String item,String projectId) throws Exception{
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		String dictName = describe(Integer.parseInt(projectId));
		String sql = "select pk_id,data_dicti_name,data_dict_desc,level from "+dictName+".tc_data_dict where project_id = "+ projectId ;
		boolean hasItem = item!=null && !"".equals(item);
		if (hasItem) {
			sql = sql.concat(" and data_dicti_name like ?");
		}
		logger.debug("sql:"+sql);
		stmt=con.prepareStatement(sql);
		if (hasItem) {
			stmt.setString(1, "%"+item+"%");
		}
		rs=stmt.executeQuery();
		JSONArray array = new JSONArray();
		JSONObject obj = null;
		while(rs.next())
		{
			obj = new JSONObject();
			obj.put("id", rs.getInt("pk_id"));
			obj.put("name", rs.getString("data_dicti_name"));
			obj.put("desc", rs.getString("data_dict_desc"));
			obj.put("level", rs.getString("level"));
			array.add(obj);
		}
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("jsonArr", array);
		rs.close();
		stmt.close();
		closeResources(null, null, con, session);
		return jsonObj;
	}

	/**
	 * Deletes items by the pk_id held in getStartIndex. The batch is flushed at i = 0, 10, 20 and
	 * so on, so 25 items run as batches of 1, 10, 10 and the final 4.
	 */
	private void deleteItemsBatch(List<ResultHolder> listItems, Connection con) throws SQLException{
		PreparedStatement st = null;
		
		String sql = "delete from "+schemaName+".tc_data_items where pk_id=?";
		try{
			st = con.prepareStatement(sql);
			for(int i = 0; i < listItems.size(); i++){
				st.setInt(1, listItems.get(i).getStartIndex());
				st.addBatch();
				//动态执行事物
				if(i % 10 == 0){
					st.executeBatch();
				}
			}
			st.executeBatch();
		}finally{
			st.close();
		}
	}
	
	/**
	 * Removes only relations with checkMode 'quote' for the listed item ids in this project, and
	 * flushes the batch at the same points as deleteItemsBatch.
	 */
	private void deleteRelationsBatch(List<ResultHolder> listItems, Connection con, int projectId) throws SQLException{
		PreparedStatement st = null;
		
		String sql = "delete from "+schemaName+".com_dict_relation where dict_itemsId=? and checkMode='quote' and project_id = "+projectId;
		try{
			st = con.prepareStatement(sql);
			for(int i = 0; i < listItems.size(); i++){
				st.setInt(1, listItems.get(i).getStartIndex());
				st.addBatch();
				//动态执行事物
				if(i % 10 == 0){
					st.executeBatch();
				}
			}
			st.executeBatch();
		}finally{
			st.close();
		}
	}

	/**
	 * Lists every item of dictionary parentId across all projects, converting each row into a
	 * ResultHolder.
	 */
	@Override
	public List listMachinesByType(int parentId) throws Exception {
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		Statement stmt=con.createStatement();
		ResultSet rs=null;
		String sql = "select pk_id,fk_dict_id, data_items_name,data_items_desc,data_items_type ";
		sql += "from "+schemaName+".tc_data_items where fk_dict_id="+parentId;
		logger.debug("sql:"+sql);
		rs=stmt.executeQuery(sql);
		List r=new ArrayList();
		while(rs.next())
		{
			ResultHolder entity = new ResultHolder();
			
			entity.setStartIndex(rs.getInt("pk_id"));
			entity.setPageSize(rs.getInt("fk_dict_id"));
			entity.setNameFilter(rs.getString("data_items_name"));
			entity.setTagFilter(rs.getString("data_items_desc"));
			entity.setFlagCount(rs.getInt("data_items_type"));
			r.add(entity);
		}
		rs.close();
		stmt.close();
		closeResources(null, null, con, session);
		return r;
	}
	
	/**
	 * A dictId of 0 lists every item of the project; any other value restricts the list to that
	 * dictionary.
	 */
	@Override
	public List listMachinesPage(int dictId, int projectId) throws SQLException {
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		Statement stmt=con.createStatement();
		ResultSet rs=null;
		String sql = "select pk_id, fk_dict_id,data_items_name,data_items_desc,data_items_type ";
		sql += "from "+schemaName+".tc_data_items where project_id = "+projectId;
		if(dictId != 0){
			sql = sql.concat(" and fk_dict_id="+dictId);
		}
		logger.debug("sql:"+sql);
		rs=stmt.executeQuery(sql);
		List r=new ArrayList();
		while(rs.next())
		{
			ResultHolder entity = new ResultHolder();
			
			entity.setStartIndex(rs.getInt("pk_id"));
			entity.setPageSize(rs.getInt("fk_dict_id"));
			entity.setNameFilter(rs.getString("data_items_name"));
			entity.setTagFilter(rs.getString("data_items_desc"));
			entity.setFlagCount(rs.getInt("data_items_type"));
			r.add(entity);
		}
		closeResources(null, null, con, session);
		return r;
	}

	//新增含有子项的父项
	@Override
	public boolean checkMachines(List listItems, String dictName)
			throws SQLException {
		// Inserts every item in listItems together with its values in one transaction, and returns
		// false after a rollback. resultTotal sums the value counts, so items with 3 and 2 values
		// request 5 value ids.
		boolean flag = true;
		Session session = null;
		Connection con = null;
		try {
				            
				int resultTotal = 0;
				for(int i = 0; i < listItems.size(); i++){
					resultTotal += ((ResultHolder)listItems.get(i)).getItems().size();
				}
				
				int restItems = idGenerator.countRowsAt("tc_data_items", listItems.size(), -1);
                int restValues = idGenerator.countRowsAt("tc_data_value", resultTotal, -1);
                
                session=getSession();
    			con=session.connection();
                con.setAutoCommit(false);
				// Item k gets id restItems + k. Value ids continue from restValues, which advances
				// by each item's value count: with a start of 40 and the 3/2 example, the first
				// item's values take 40–42 and the second's take 43–44.
				for(int i = 0; i < listItems.size(); i++){
					ResultHolder entity = (ResultHolder)listItems.get(i);
					
					// dictName is parsed as an int and passed as the project id, which insertItem
					// uses both for the schema lookup and for the project_id column.
					insertItem(entity, restItems + i, Integer.parseInt(dictName), con);
					insertValues(entity.getItems(), restValues, restItems + i, dictName, con);
					restValues += entity.getItems().size();
				}
				
            con.commit();
		} catch (SQLException e) {
			flag = false;
			con.rollback();
		} finally {
			closeResources(null, null, con, session);
		}
		return flag;
	}

	/**
	 * Inserts one item, including locked_state from getRowIndex, combination_type from
	 * getLevelCount and check_value from getLabel2, and returns the id it was given. The single
	 * row runs as a one-element batch.
	 */
	private int insertItem(ResultHolder entity, int restItems, int projectId, Connection con) throws SQLException {
		PreparedStatement st = null;
		String dictName = describe(projectId);
		String sql = "insert into "+dictName+".tc_data_items(pk_id,fk_dict_id,data_items_name,data_items_desc,";
		sql = sql.concat("data_items_type,locked_state,combination_type,check_value,project_id)");
		sql = sql.concat(" values(?,?,?,?,?,?,?,?,?)");
		try{
			st = con.prepareStatement(sql);
			st.setInt(1, restItems);
			st.setInt(2, entity.getPageSize());
			st.setString(3, entity.getNameFilter());
			st.setString(4, entity.getTagFilter());
			st.setInt(5, entity.getFlagCount());
			st.setInt(6, entity.getRowIndex());
			st.setInt(7, entity.getLevelCount());
			st.setString(8, entity.getLabel2());
			st.setInt(9, projectId);
			st.addBatch();
			st.executeBatch();
		}finally{
			st.close();
		}
		return restItems;
	}
	
	/**
	 * Fills only fk_dict_id, description, type and check_value. The id and name are not copied
	 * into the returned holder.
	 */
	@Override
	public ResultHolder getMachineByPair(int itemId, int dictId) throws Exception {
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		Statement stmt=con.createStatement();
		ResultSet rs=null;
		String sql = null;
		ResultHolder entity = new ResultHolder();
		sql="select fk_dict_id,data_items_desc,data_items_type,check_value" +
			" from "+schemaName+".tc_data_items where pk_id="+itemId;
		// A dictId of 0 skips the fk_dict_id filter. When no row matches, an empty
		// ResultHolder is returned rather than null.
		if(dictId != 0){
			sql = sql.concat(" and fk_dict_id="+dictId);
		}
		logger.debug("sql:"+sql);
		rs=stmt.executeQuery(sql);
		List r=new ArrayList();
		
		// pk_id selects at most one row; if several rows came back, the last one read would win.
		while(rs.next())
		{
			entity.setPageSize(rs.getInt("fk_dict_id"));
			entity.setTagFilter(rs.getString("data_items_desc"));
			entity.setFlagCount(rs.getInt("data_items_type"));
			entity.setLabel2(rs.getString("check_value"));
		}
		rs.close();
		stmt.close();
		closeResources(null, null, con, session);
		return entity;
		
	}

	/**
	 * Inserts one dictionary row: values[0] is the name, values[1] the description, values[2] the
	 * parentId and values[3] the level, and all four are required. It returns the pk_id obtained
	 * from findRow. An SQLException is rolled back and printed rather than rethrown.
	 */
	@Override
	public int countMachines(String projectId, String[] values)
			throws SQLException {
		Session session=null;
		Connection con=null;
		PreparedStatement st = null;
		String dictName = describe(Integer.parseInt(projectId));
		String sql = "insert into "+dictName+".tc_data_dict(pk_id,data_dicti_name,data_dict_desc,project_id,parentId,level) values(?,?,?,?,?,?)";
		int restCount = 0;
		try {
			restCount = idGenerator.findRow("tc_data_dict", Integer.parseInt(projectId));
            
            session=getSession();
			con=session.connection();
			
			st = con.prepareStatement(sql);
			st.setInt(1, restCount);
			st.setString(2, values[0]);
			st.setString(3, values[1]);
			st.setInt(4, Integer.parseInt(projectId));
			st.setInt(5, Integer.valueOf(values[2]));
			st.setInt(6, Integer.valueOf(values[3]));
			
			
			logger.debug("sql:"+sql);
			st.execute();
			ResultSet rs=null;
            con.commit();
		} catch (SQLException e) {
			con.rollback();
			e.printStackTrace();
		} finally {
			st.close();
			closeResources(null, null, con, session);
		}
		return restCount;
	}
	
	/**
	 * Inserts one item and its values, and returns the new item id, or -2 when an SQLException was
	 * rolled back. Every value row points at the new item id.
	 */
	@Override
	public int insertMachines(ResultHolder entity, List values, String projectId) throws SQLException {
		int flag = -2;
		Session session=null;
		Connection con=null;
		try {
            int restItems = idGenerator.findRow("tc_data_items", -1);
            int restValues = idGenerator.countRowsAt("tc_data_value", values.size(), -1);
            
            session=getSession();
			con=session.connection();
			insertItemRow(entity, restItems, projectId, con);
			insertValues(values, restValues, restItems, projectId, con);
            con.commit();
            flag = restItems;
		} catch (SQLException e) {
			con.rollback();
			e.printStackTrace();
		} finally {
			closeResources(null, null, con, session);
		}
		return flag;
	}
	
	/**
	 * Writes only the six basic item columns, without locked_state, combination_type or
	 * check_value. The id comes from the caller, and the caller's connection is left open.
	 */
	private int insertItemRow(ResultHolder entity, int items, String projectId, Connection con) throws SQLException{
		PreparedStatement st = null;
		String sql = "insert into "+schemaName+".tc_data_items(pk_id,fk_dict_id,data_items_name,";
		sql = sql.concat("data_items_desc,data_items_type,project_id) values(?,?,?,?,?,?)");
		try{
			st = con.prepareStatement(sql);
			st.setInt(1, items);
			st.setInt(2, entity.getPageSize());
			st.setString(3, entity.getNameFilter());
			st.setString(4, entity.getTagFilter());
			st.setInt(5, entity.getFlagCount());
			st.setInt(6, Integer.parseInt(projectId));
			logger.debug("sql:"+sql);
			st.execute();
		}finally{
			st.close();
		}
		return items;
	}

	/**
	 * Updates the item, copies its new name into relations, deletes all of its stored values and
	 * inserts values in their place with fresh ids. A null or empty list therefore leaves the item
	 * with no values.
	 */
	@Override
	public boolean updateMachines(ResultHolder entity, List values, String projectId) throws SQLException {
		boolean flag = true;
		Session session=null;
		Connection con=null;
		try {
			// Value ids are requested before the connection is opened, even when the list turns
			// out to be empty.
			int restValues = idGenerator.countRowsAt("tc_data_value", values.size(), -1);
            
            session=getSession();
			con=session.connection();
            con.setAutoCommit(false);
			updateItemRow(entity, con);
			// Keeps dict_itemsName in com_dict_relation in step with the renamed item, matched by
			// project and item id.
			updateRelationName(con, entity, Integer.parseInt(projectId));
			// deleteValuesByItems works on a list, so the single entity is wrapped in one.
			List r=new ArrayList();
			r.add(entity);
			deleteValuesByItems(r, con);
			if (values != null && values.size()>0) {
				insertValues(values, restValues, entity.getStartIndex(), projectId, con);
			}
            con.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			con.rollback();
			flag = false;
		} finally {
			closeResources(null, null, con, session);
		}
		return flag;
	}
	
	/**
	 * Matches the row by getStartIndex and changes only name, description and type; the dictionary
	 * and project stay the same.
	 */
	private void updateItemRow(ResultHolder entity, Connection con) throws SQLException {
		PreparedStatement st = null;
		String sql = "update "+schemaName+".tc_data_items set data_items_name=?,data_items_desc=?,";
		sql = sql.concat("data_items_type=?  where pk_id=?");
		try{
			st = con.prepareStatement(sql);
			st.setString(1, entity.getNameFilter());
			st.setString(2, entity.getTagFilter());
			st.setInt(3, entity.getFlagCount());
			st.setInt(4, entity.getStartIndex());
			st.execute();
		}finally{
			st.close();
		}
	}
	
	private void updateRelationName(Connection con, ResultHolder entity, int projectId) throws SQLException{
		PreparedStatement st = null;
		String sql = "update "+schemaName+".com_dict_relation set dict_itemsName = ? where project_id = ? and dict_itemsId = ?";
		try{
			st = con.prepareStatement(sql);
			st.setString(1, entity.getNameFilter());
			st.setInt(2, projectId);
			st.setInt(3, entity.getStartIndex());
			st.executeUpdate();
		}finally{
			st.close();
		}
	}

	/**
	 * Looks up a dictionary by exact name within the project. The ItemSummary gets count from
	 * pk_id and code from data_dict_ascript. If nothing matches, or an SQLException is rolled
	 * back, the summary is returned empty.
	 */
	@Override
	public ItemSummary findMachineEntity(String dictName, int projectId)
			throws Exception {
		ItemSummary entity = new ItemSummary();
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		String sql=null;
		sql="select pk_id,data_dicti_name,data_dict_desc,data_dict_ascript from "+schemaName+".tc_data_dict where data_dicti_name=? and project_id="+projectId;
		try {
			stmt=con.prepareStatement(sql);
			stmt.setString(1, dictName);
			logger.debug("sql:"+sql);
			rs=stmt.executeQuery();while(rs.next())
			{
				entity.setCount(rs.getInt("pk_id"));
				entity.setName(rs.getString("data_dicti_name"));
				entity.setDescription(rs.getString("data_dict_desc"));
				entity.setCode(rs.getString("data_dict_ascript"));
			}
		}catch (SQLException e) {
			con.rollback();
		}finally{
			stmt.close();
			closeResources(null, null, con, session);
		}
		return entity;
	}

	/**
	 * Looks up one dictionary by id within a project, with the project bound as a string, and also
	 * stores project_id through setId. The result is an empty summary if nothing matches.
	 */
	@Override
	public ItemSummary findMachineByIdAndName(int dictId, String projectId)
			throws Exception {
		ItemSummary entity = new ItemSummary();
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		String table = "";
		String sql=null;
		sql="select pk_id,data_dicti_name,data_dict_desc, data_dict_ascript,project_id "+
				"from "+schemaName+".tc_data_dict where pk_id="+ dictId;
		sql = sql.concat(" and project_id = ?");
		try {
			stmt=con.prepareStatement(sql);
			stmt.setString(1, projectId);
			logger.debug("sql:"+ sql);
			rs=stmt.executeQuery();while(rs.next())
			{
				entity.setCount(rs.getInt("pk_id"));
				entity.setName(rs.getString("data_dicti_name"));
				entity.setDescription(rs.getString("data_dict_desc"));
				entity.setCode(rs.getString("data_dict_ascript"));
				entity.setId(rs.getInt("project_id"));
			}
		}catch (SQLException e) {
			con.rollback();
		}finally{
			stmt.close();
			closeResources(null, null, con, session);
		}
		return entity;
	}

	@Override
	public List listMachinesByRange(String nameFilter, int dictId, int projectId)
			throws Exception {
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		String sql = "select pk_id ,fk_dict_id ,data_items_name,data_items_desc,data_items_type";
		sql = sql.concat(" from "+schemaName+".tc_data_items where "+" project_id = "+projectId);
		// A blank or null nameFilter means no name filter. A dictId of 0 or less means no dictionary
		// filter.
		boolean hasRange = !CommonUtils.isBlankOrNull(nameFilter) && !nameFilter.equals("");
		if (hasRange) {
			sql = sql.concat(" and data_items_name like ?");
		}
		if(dictId > 0){
			sql = sql.concat(" and fk_dict_id="+dictId);
		}
		logger.debug("sql:"+sql);
		stmt=con.prepareStatement(sql);
		// The name pattern is the only placeholder, so it is bound at index 1 only when hasRange
		// added it.
		if (hasRange) {
			stmt.setString(1, "%"+nameFilter+"%");
		}
		rs=stmt.executeQuery();
		con.commit();
		List r=new ArrayList();
		while(rs.next())
		{
			ResultHolder entity = new ResultHolder();
			
			entity.setStartIndex(rs.getInt("pk_id"));
			entity.setPageSize(rs.getInt("fk_dict_id"));
			entity.setNameFilter(rs.getString("data_items_name"));
			entity.setTagFilter(rs.getString("data_items_desc"));
			entity.setFlagCount(rs.getInt("data_items_type"));
			r.add(entity);
		}
		closeResources(null, null, con, session);
		return r;
	}

	/**
	 * The third argument supplies the value pk_ids, incremented per row, and the fourth is the
	 * item id that every row points to, so callers pass (values, firstValueId, itemId). The batch
	 * is flushed at i = 10, 20 and so on, so 25 values run as batches of 11, 10 and 4.
	 */
	private void insertValues(List values, int restItems, int restValues, String projectId, Connection con) throws SQLException {
		PreparedStatement st = null;
		String sql = "insert into "+schemaName+".tc_data_value(pk_id,value_type,items_value,value_desc,fk_items_id) values (?,?,?,?,?)";
		try{
			st = con.prepareStatement(sql);
			for(int i = 0; i < values.size(); i++){
				st.setInt(1, restItems++);
				// value_type takes getContent, items_value takes getTitle and value_desc takes
				// getUrl.
				st.setString(2, ((PageEntry)values.get(i)).getContent());
				st.setString(3, ((PageEntry)values.get(i)).getTitle());
				st.setString(4, ((PageEntry)values.get(i)).getUrl());
				st.setInt(5, restValues);
				
				st.addBatch();
				if(i > 0 && i % 10 == 0){
					st.executeBatch();
				}
			}
			st.executeBatch();
		}finally{
			st.close();
		}
	}
	
	/**
	 * Deletes every value of each listed item by fk_items_id, flushing the batch at i = 10, 20 and
	 * so on, on the caller's connection.
	 */
	private void deleteValuesByItems(List listItems, Connection con) throws SQLException{
		PreparedStatement st = null;
		String sql = "delete from "+schemaName+".tc_data_value where fk_items_id=?";
		try{
			st = con.prepareStatement(sql);
			for(int i = 0; i < listItems.size(); i++){
				st.setInt(1, ((ResultHolder)listItems.get(i)).getStartIndex());
				st.addBatch();
				if(i > 0 && i % 10 == 0){
					st.executeBatch();
				}
			}
			st.executeBatch();
		}finally{
			st.close();
		}
	}

	/**
	 * Deletes values, then relations, then items, and commits once. An SQLException rolls
	 * everything back and is printed, not rethrown.
	 */
	@Override
	public void deleteMachines(List listItems, int dictId, int projectId) throws SQLException {
		Session session=getSession();
		Connection con=session.connection();
		try {
			//delete value
			deleteValuesByItems(listItems, con);
			//delete relation
			deleteRelationsBatch(listItems, con, projectId);
			
			//delete item
			if(dictId == 0){
				deleteItemsBatch(listItems, con);
			}else{
				// This delete runs on the same connection, as part of the transaction committed below.
				deleteDictItems(dictId, con);
			}
            con.commit();
		} catch (SQLException e) {
			con.rollback();
			e.printStackTrace();
		} finally {
			closeResources(null, null, con, session);
		}
	}
	
	/**
	 * Returns the values of one item as maps with keys valueType, value and valueDesc.
	 */
	@Override
	public List listMachineRows(int itemId) throws SQLException {
		Session session=getSession();
		Connection con=session.connection();
		List rows = new ArrayList();
		Statement st = null;
		ResultSet rs = null;
		try{
			st = con.createStatement();
			String sql = "select selectedValue, value_type,items_value,value_desc ";
			sql = sql.concat("from "+schemaName+".tc_data_value where fk_items_id="+itemId);
			logger.debug("sql:"+sql);
			rs = st.executeQuery(sql);
			
			while(rs.next()){
				Map map = new HashMap();
				map.put("valueType", rs.getString("value_type"));
				map.put("value", rs.getString("items_value"));
				map.put("valueDesc", rs.getString("value_desc"));
				
				rows.add(map);
			}
		}finally{
			if(rs != null){
				rs.close();
			}
			if(st != null){
				st.close();
			}
			closeResources(null, null, con, session);
		}
		
		return rows;
	}

	/**
	 * Builds {"itemsList": [...], "valueList": [...]} for the items of dictionary typeId. Any
	 * exception is rolled back and printed, and the JSON filled so far is still returned.
	 */
	@Override
	public JSONObject getMachineJson(int nodeId, int typeId) throws Exception {
		JSONObject json = new JSONObject();
		Connection con=null;
		Statement st = null;
		ResultSet rs = null;
		Session session=null;
		try{
			session=getSession();
			con=session.connection();
			StringBuffer sqlItem=new StringBuffer();
			sqlItem.append("SELECT pk_id, fk_dict_id, data_items_name, data_items_desc, data_items_type, ");
			sqlItem.append("locked_state,read_only_marking,combination_type, check_value FROM  "+ schemaName +".tc_data_items ");
			sqlItem.append(" WHERE  fk_dict_id = "+ typeId);
			st=con.createStatement();
			rs=st.executeQuery(sqlItem.toString());
			List dictItems = new FastList();
			// Every matching item is read, and values are fetched for each of them.
			while(rs.next()){
				Map map = new FastMap();
				map.put("pk_id", rs.getInt("pk_id"));
				map.put("fk_dict_id", rs.getString("fk_dict_id"));
				map.put("data_items_name", rs.getString("data_items_name"));
				map.put("data_items_desc", rs.getString("data_items_desc"));
				map.put("data_items_type", rs.getInt("data_items_type"));
				map.put("locked_state", rs.getString("locked_state"));
				map.put("read_only_marking", rs.getString("read_only_marking"));
				map.put("combination_type", rs.getString("combination_type"));
				map.put("check_value", rs.getString("check_value"));
				dictItems.add(map);
			}
			json.put("itemsList", dictItems);

			List dictValue=queryValuesForItems(dictItems, con);
			
			json.put("valueList", dictValue);
		}catch (Exception e) {
			con.rollback();
			e.printStackTrace();
		}finally{
			if(rs != null){
				rs.close();
			}
			if(st != null){
				st.close();
			}
			closeResources(null, null, con, session);
		}
		
		return json;
	}

	/**
	 * Runs one query per item, so n items cost n round trips. Reusing the single Statement works
	 * because JDBC closes the previous ResultSet on the next execute, and each result is read to
	 * the end first.
	 */
	private List queryValuesForItems(List r, Connection con) throws Exception{
		Statement st = con.createStatement();
		ResultSet rs = null;
		List dictValue = new ArrayList();
		for(int i = 0; i < r.size(); i++){
			// Item ids come back from the map as Objects, so they are converted through toString.
			int intemId = Integer.valueOf(((Map)r.get(i)).get("pk_id").toString());
			String sql = "select pk_id,fk_items_id,selectedValue,value_type,items_value from "+schemaName+".tc_data_value where fk_items_id="+intemId;
			logger.debug("sql:"+sql);
			rs = st.executeQuery(sql);
			while(rs.next()){
				Map map = new HashMap();
				map.put("pk_id", rs.getInt("pk_id"));
				map.put("fk_items_id", rs.getInt("fk_items_id"));
				map.put("selectedValue", rs.getString("selectedValue"));
				map.put("value_type", rs.getString("value_type"));
				map.put("items_value", rs.getString("items_value"));
				
				dictValue.add(map);
			}
		}
		return dictValue;
	}

	/**
	 * itemId is the dictionary's pk_id. The method deletes that dictionary row, the values and
	 * relations of the listed items, and then every item of the dictionary, all on one connection
	 * that is committed once.
	 */
	@Override
	public void updateMachineList(List itemList, int itemId, int projectId) throws SQLException {
		Connection con=null;
		PreparedStatement st = null;
		Session session = null;
		String sql = "";
		try {
			 
			session = getSession();
			con = session.connection();
			
			sql = "delete from "+schemaName+".tc_data_dict where pk_id=" + itemId;
			st = con.prepareStatement(sql);
			st.execute();
			
			//delete item_value
			deleteValuesByItems(itemList, con);
			//delete relation
			deleteRelationsBatch(itemList, con, projectId);
			//delete item
			deleteDictItems(itemId, con);
			
            con.commit();
		} finally {
			st.close();
			closeResources(null, null, con, session);
		}

	}
	
	/**
	 * Deletes every item of one dictionary on the caller's connection, without committing.
	 */
	public void deleteDictItems(int dictId, Connection con) throws SQLException{
		PreparedStatement st = null;
		String sql = "delete from "+schemaName+".tc_data_items where fk_dict_id="+dictId;
		try{
			st = con.prepareStatement(sql);
			st.execute();
		}finally{
			st.close();
		}
	}

	/**
	 * Returns true when the project has a dictionary named newName whose name differs from
	 * oldName. A parentId of 0 searches all parents. If newName equals oldName, no row can satisfy
	 * both conditions and the result is false.
	 */
	@Override
	public boolean isMachineAvailable(String oldName, String newName,
			int parentId, int projectId) throws SQLException {
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		PreparedStatement stmt=null;
		boolean flag = false;
		ResultSet rs=null;
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("SELECT * FROM "+schemaName+".tc_data_dict where data_dicti_name != ? and data_dicti_name = ? and project_Id = "+projectId);
			if (parentId != 0) {
				sb.append(" and parentId ="+parentId);
			}
			stmt=con.prepareStatement(sb.toString());
			stmt.setString(1, oldName);
			stmt.setString(2, newName);
			rs=stmt.executeQuery();
			if (rs.next()) {
				flag = true;
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			closeResources(null, null, con, session);
		}
		return flag;
	}

	/**
	 * params[0] is the dictionary id, params[1] the new name and params[2] the new description. An
	 * SQLException is rolled back and swallowed.
	 */
	@Override
	public void removeMachines(String[] params) throws SQLException {
		Session session = getSession();
		Connection con = session.connection();
		PreparedStatement st = null;
		String sql = "update "+schemaName+".tc_data_dict set data_dicti_name=?,data_dict_desc=? where pk_id = " + Integer.valueOf(params[0]);
		try{
			st = con.prepareStatement(sql);
			st.setString(1,params[1]);
			st.setString(2,params[2]);
			st.execute();
            con.commit();
		}catch (SQLException e) {
			if (con != null) {
				con.rollback();
			}
		} finally {
			st.close();
			closeResources(null, null, con, session);
		}
		
	}

	/**
	 * Looks up one dictionary by pk_id alone; the summary stays empty when no row matches.
	 */
	@Override
	public ItemSummary getMachineById(int pk_id) throws Exception {
		ItemSummary entity = new ItemSummary();
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		Statement stmt=null;
		ResultSet rs=null;
		String sql="select pk_id,data_dicti_name ,data_dict_desc,data_dict_ascript ";
		sql = sql.concat("from "+schemaName+".tc_data_dict where pk_id="+pk_id);
		try {
			stmt=con.createStatement();
			logger.debug("sql:"+sql);
			rs=stmt.executeQuery(sql);
			while(rs.next())
			{
				entity.setCount(rs.getInt("pk_id"));
				entity.setName(rs.getString("data_dicti_name"));
				entity.setDescription(rs.getString("data_dict_desc"));
				entity.setCode(rs.getString("data_dict_ascript"));
			}
		}catch (SQLException e) {
			con.rollback();
			e.printStackTrace();
		}finally{
			stmt.close();
			closeResources(null,null, con, session);
		}
		return entity;
	}

	/**
	 * Deletes all items of dictionary pk_id. The dictionary row and the items' values stay in
	 * place.
	 */
	@Override
	public void deleteMachine(int pk_id) throws SQLException {
		Session session=getSession();
		Connection con=session.connection();
		PreparedStatement st=null;
		String sql = "delete from "+schemaName+".tc_data_items where fk_dict_id="+pk_id;
		try {
			st=con.prepareStatement(sql);
			st.execute();
		} finally {
			st.close();
			closeResources(null, null, con, session);
		}
		
	}
	
	/** 删除项目下的一个数据字典 */
	public void deleteProjectDict(int dictId, int projectId) throws SQLException{
		// Removes only the dictionary row, matched by id and project. Its items, values and
		// relations are left in place.
		Session session = getSession();
		Connection con = session.connection();
		PreparedStatement st = con.prepareStatement("delete from "+schemaName+".tc_data_dict where pk_id = ? and project_id = ?");
		try{
			st.setInt(1, dictId);
			st.setInt(2, projectId);
			st.execute();
		}finally{
			st.close();
			closeResources(null, null, con, session);
		}
	}

	/**
	 * Removes every item of the dictionary; the dictionary row and the values stay.
	 */
	public void clearDictItems(int dictId) throws SQLException{
		Session session = getSession();
		Connection con = session.connection();
		PreparedStatement st = null;
		String sql = "delete from "+schemaName+".tc_data_items where fk_dict_id="+dictId;
		try{
			st = con.prepareStatement(sql);
			st.execute();
		}finally{
			st.close();
			closeResources(null, null, con, session);
		}
	}
	
	/**
	 * jsonObj must contain an int projectId. parentId and level are read as strings, and path
	 * starts empty for the caller to fill.
	 */
	@Override
	public List listDictsForExport(JSONObject jsonObj) throws SQLException{
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		Statement stmt=con.createStatement();
		ResultSet rs=null;
		String sql = "select pk_id,data_dicti_name,parentId,level from "+schemaName+".tc_data_dict where project_id = "+jsonObj.getInt("projectId");
		logger.debug("sql:"+sql);
		rs=stmt.executeQuery(sql);
		List r=new ArrayList();
		while(rs.next())
		{
			Map dict = new HashMap();
			
			dict.put("id", rs.getInt("pk_id"));
			dict.put("name", rs.getString("data_dicti_name"));
			dict.put("parentId", rs.getString("parentId"));
			dict.put("level", rs.getString("level"));
			dict.put("path", "");
			
			r.add(dict);
		}
		rs.close();
		stmt.close();
		closeResources(null, null, con, session);
		return r;
	}
	
	/**
	 * Lists every item of the project with its id, dictionary id and name; path starts empty like
	 * the dictionary list.
	 */
	@Override
	public List listItemsForExport(JSONObject jsonObj) throws SQLException{
		Session session=getSession();
		Connection con=null;
		con=session.connection();
		Statement stmt=con.createStatement();
		ResultSet rs=null;
		String sql = "select pk_id,fk_dict_id,data_items_name from "+schemaName+".tc_data_items where project_id = "+jsonObj.getInt("projectId");
		logger.debug("sql:"+sql);
		rs=stmt.executeQuery(sql);
		List r=new ArrayList();
		while(rs.next())
		{
			Map item = new HashMap();
			item.put("id", rs.getInt("pk_id"));
			item.put("dictId", rs.getInt("fk_dict_id"));
			item.put("name", rs.getString("data_items_name"));
			item.put("path", "");
			
			r.add(item);
		}
		rs.close();
		stmt.close();
		closeResources(null, null, con, session);
		return r;
	}

	@Override
	public void mergeMachineMaps(Map dictMap, List current, Map map, List keysList, int projectId) throws SQLException {
		// dictMap is looked up by dictionary path, through parentName values and item key
		// prefixes. Every entry gets a new id in iteration order, starting from the value
		// countRowsAt returns, so 3 entries with a start of 50 get 50, 51 and 52.
		int restDicts = dictMap.size();
		//nextId
        int rest = idGenerator.countRowsAt("tc_data_dict", restDicts, -1);
        //dicts
        for(Object obj : dictMap.entrySet()){
    		((Map)((Map.Entry)obj).getValue()).put("id", rest);
    		rest++;
    	}
		// Ids are assigned in the first pass so this pass can resolve a parent defined anywhere in
		// dictMap.
		for(Object obj : dictMap.entrySet()){
			Map oldDict = (Map)((Map.Entry)obj).getValue();
			
			//parent
    		if("".equals(oldDict.get("parentName").toString())){
        		oldDict.put("parentId", 0);
        	}else{
        		Map tempMap = (Map)dictMap.get(oldDict.get("parentName").toString());
        		if(tempMap == null){//table exist
        			for(int i = 0; i < current.size(); i++){
         				if(oldDict.get("parentName").toString().equals(((Map)current.get(i)).get("path").toString())){
         					oldDict.put("parentId", ((Map)current.get(i)).get("id"));
         					break;
         				}
         			}
        		}else{
        			oldDict.put("parentId", tempMap.get("id"));
        		}
        		
        	}
    	}
		//items
		List items = new ArrayList();
		List values = new ArrayList();
		//nextId
		int restItems = map.size();
        int restId = idGenerator.countRowsAt("tc_data_items", restItems, -1);
        int contentSize = 0;
        for(int i = 0; i < keysList.size(); i++){
        	contentSize += ((ResultHolder)map.get(keysList.get(i))).getItems().size();
        }
        int restContents = idGenerator.countRowsAt("tc_data_value", contentSize, -1);
		//loop
		for(int i = 0; i < keysList.size(); i++){
			String key = (String)keysList.get(i);
		
			ResultHolder items_bean = (ResultHolder)map.get(key);
			// Everything before the last "/" is the dictionary path, so "root/colors/red" gives
			// "root/colors". Keys must contain "/", because lastIndexOf returns -1 otherwise and
			// substring throws.
			String path = key.substring(0, key.lastIndexOf("/"));
			Map tempDict = (Map)dictMap.get(path);
			// The item's id goes in startIndex and its dictionary id in pageSize. A dictionary
			// from this import is used when present; otherwise the existing one with the same path
			// in current is used.
			items_bean.setStartIndex(restId);
			if(tempDict == null){//table
				for(int j = 0; j < current.size(); j++){
    				if(path.equals(((Map)current.get(j)).get("path").toString())){
    					items_bean.setPageSize(Integer.parseInt(((Map)current.get(j)).get("id").toString()));
    					break;
    				}
    			}
        	}else{
        		items_bean.setPageSize(Integer.parseInt(tempDict.get("id").toString()));
        	}
			
			items.add(items_bean);
			List temp = null;
			// Each value gets the next value id and the item's id as its owner. With restContents
			// at 200, an item with two values takes 200 and 201, and the next item continues at
			// 202.
			for(int j = 0; j < items_bean.getItems().size(); j++){
				PageEntry entry = (PageEntry)items_bean.getItems().get(j);
				
				entry.setSequence(restContents);
				entry.setId(items_bean.getStartIndex());
				values.add(entry);
				//row id +1
				restContents++;
			}
			//Items id +1
			restId++;
		}
		//insert
		Session session = getSession();
		Connection con = session.connection();
		// All three inserts commit together. A failure rolls them all back and is rethrown.
		try{
			con.setAutoCommit(false);
			insertDicts(con, dictMap, projectId);
			insertItems(con, items, projectId);
			insertValueRows(con, values, projectId);
		
			con.commit();
		}catch(SQLException e){
			con.rollback();
			throw e;
		}finally{
			closeResources(null, null, con, session);
		}
	}
	
	/**
	 * Each map needs id, name, parentId and level, all bound as strings through toString. index is
	 * reset after every row so each row binds positions 1 to 5, and a single executeBatch sends
	 * all rows.
	 */
	public void insertDicts(Connection con, Map dictMap, int projectId) throws SQLException{
		PreparedStatement st = con.prepareStatement("insert into "+schemaName+".tc_data_dict(pk_id,data_dicti_name,parentId,level,project_id) values(?,?,?,?,?)");
		int index = 1;
		for(Object obj : dictMap.entrySet()){
    		Map oldDict = (Map)((Map.Entry)obj).getValue();
    		st.setString(index++, oldDict.get("id").toString());
    		st.setString(index++, oldDict.get("name").toString());
    		st.setString(index++, oldDict.get("parentId").toString());
    		st.setString(index++, oldDict.get("level").toString());
    		st.setInt(index, projectId);
    		st.addBatch();
    		
    		index = 1;
    	}
		st.executeBatch();
		st.close();
	}
	
	/**
	 * Binds the item id, dictionary id, name, description and type from the ResultHolder, plus the
	 * project, and sends all rows in one batch.
	 */
	public void insertItems(Connection con, List items, int projectId) throws SQLException{
		PreparedStatement st = con.prepareStatement("insert into "+schemaName+".tc_data_items(pk_id,fk_dict_id,data_items_name,data_items_desc,data_items_type,project_id) values(?,?,?,?,?,?)");
		ResultHolder bean = null;
		int index = 1;
		for(int i = 0; i < items.size(); i++){
			bean = (ResultHolder)items.get(i);
			
			st.setInt(index++, bean.getStartIndex());
			st.setInt(index++, bean.getPageSize());
			st.setString(index++, bean.getNameFilter());
			st.setString(index++, bean.getTagFilter());
			st.setInt(index++, bean.getFlagCount());
			st.setInt(index, projectId);
			st.addBatch();
			
			index = 1;
		}
		st.executeBatch();
		st.close();
	}
	
	/**
	 * This column list puts fk_items_id fourth and value_desc fifth, unlike insertValues, and the
	 * bindings follow this order.
	 */
	public void insertValueRows(Connection con, List values, int projectId) throws SQLException{
		PreparedStatement st = con.prepareStatement("insert into "+schemaName+".tc_data_value(pk_id,value_type,items_value,fk_items_id,value_desc) values(?,?,?,?,?)");
		PageEntry bean = null;
		int index = 1;
		for(int i = 0; i < values.size(); i++){
			bean = (PageEntry)values.get(i);
			
			st.setInt(index++, bean.getSequence());
			st.setString(index++, bean.getContent());
			st.setString(index++, bean.getTitle());
			st.setInt(index++, bean.getId());
			st.setString(index++, bean.getUrl());
			st.addBatch();
			
			index = 1;
		}
		st.executeBatch();
		st.close();
	}
	
	/**
	 * jsonObj needs projectId and a dictList of maps with "id". Each item comes back with its
	 * values attached through getItems.
	 */
	@Override
	public List queryItemsWithValues(JSONObject jsonObj) throws SQLException{
		Session session = getSession();
		Connection con = session.connection();
		List items = new ArrayList();
		ResultHolder bean = null;
		List values = null;
		PageEntry value = null;
		String sql = "select pk_id,fk_dict_id,data_items_name,data_items_desc,data_items_type from "+schemaName+".tc_data_items where project_id = "+jsonObj.getInt("projectId");
		List dictList = (List)jsonObj.get("dictList");
		
		// One placeholder is added per dictionary, so three dictionaries give "in(?,?,?)". An
		// empty dictList adds no filter and returns every item of the project.
		if(dictList.size() > 0){
			sql = sql.concat(" and fk_dict_id in(");
			String temp = null;
			for(int i = 0; i < dictList.size(); i++ ){
				if(i == 0){
					sql = sql.concat("?");
				}else{
					sql = sql.concat(",");
					sql = sql.concat("?");
				}
			}
			sql = sql.concat(")");
		}
		PreparedStatement st = con.prepareStatement(sql);
		for(int i = 0; i < dictList.size(); i++ ){
			Map map = (Map)dictList.get(i);
			st.setInt(i + 1, Integer.parseInt(map.get("id").toString()));
		}
		ResultSet rs = st.executeQuery();
		Object dictItemsId = null;
		while(rs.next()){
			bean = new ResultHolder();
			
			bean.setStartIndex(rs.getInt("pk_id"));
			bean.setPageSize(rs.getInt("fk_dict_id"));
			bean.setNameFilter(rs.getString("data_items_name"));
			bean.setTagFilter(rs.getString("data_items_desc"));
			bean.setFlagCount(rs.getInt("data_items_type"));
			items.add(bean);
		}
		rs.close();
		st.close();
		
		// Reads the whole value table on the same connection before the session is closed; the
		// matching below runs in memory.
		values = queryAllValues(con, jsonObj);
		
		closeResources(null, null, con, session);
		
		String key;
		for(int i = 0; i < items.size(); i++){
			bean = (ResultHolder)items.get(i);
			
			// A matched value is removed so later items scan fewer rows. For example, with [v0 of
			// item 5, v1 of item 7], item 5 takes v0, j drops to -1 and then returns to 0, so v1
			// is still checked.
			for(int j = 0; j < values.size(); j++){
				value = (PageEntry)values.get(j);
				//匹配
				if(bean.getStartIndex() == value.getId()){
					bean.getItems().add(value);
					
					values.remove(j);
					//下标前移一位
					j--;
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Loads every row of tc_data_value with no filter. sequence comes from pk_id, id from
	 * fk_items_id, title from items_value, content from value_type and url from value_desc.
	 */
	public List queryAllValues(Connection con, JSONObject jsonObj) throws SQLException{
		List values = new ArrayList();
		PageEntry value = null;
		ResultSet rs = null;
		PreparedStatement st = con.prepareStatement("select pk_id,value_type,items_value,fk_items_id,value_desc from "+schemaName+".tc_data_value");
		rs = st.executeQuery();
		Object itemId = null;
		while(rs.next()){
			value = new PageEntry();
			
			value.setSequence(rs.getInt("pk_id"));
			value.setId(rs.getInt("fk_items_id"));
			value.setTitle(rs.getString("items_value"));
			value.setContent(rs.getString("value_type"));
			value.setUrl(rs.getString("value_desc"));
			
			values.add(value);
		}
		rs.close();
		st.close();
		
		return values;
	}
	
	/**
	 * dictionary holds maps with "id", and items holds ResultHolders whose getItems lists their
	 * values. All deletes share one transaction; an SQLException is logged, rolled back and
	 * rethrown.
	 */
	@Override
	public void syncMachineLists(List dictionary, List items, int projectId) throws SQLException{
		Session session = getSession();
		Connection con = session.connection();
		PreparedStatement st = null;
		try{
			con.setAutoCommit(false);
			//dict
			List<Map> dictList = dictionary;
			// Every dictionary id goes into one batch, and only rows of this project can match.
			st = con.prepareStatement("delete from "+schemaName+".tc_data_dict where project_id = "+projectId+" and pk_id = ?");
			for(int i = 0; i < dictList.size(); i++){
				st.setInt(1, Integer.parseInt(dictList.get(i).get("id").toString()));
				st.addBatch();
			}
			st.executeBatch();
			st.close();
			//items/values
			this.deleteItemsAndValues(con, items, projectId);
			
			con.commit();
		}catch(SQLException e){
			logger.error(e.getMessage());
			con.rollback();
			
			throw e;
		}finally{
			closeResources(null, null, con, session);
		}
	}
	
	/**
	 * Values are collected from each item before its row is deleted, then removed by their own
	 * pk_id, and relations go last. Item deletes flush at i = 10, 20 and so on, and the start and
	 * end times of that phase go to standard output.
	 */
	public void deleteItemsAndValues(Connection con, List dictItems, int projectId) throws SQLException{
		ResultHolder item = null;
		PageEntry value = null;
		List values = new ArrayList();
		PreparedStatement st = con.prepareStatement("delete from "+schemaName+".tc_data_items where project_id = "+projectId+" and pk_id = ?");
		
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		System.out.println("开始时间："+formatter.format(new Date()));
		
		for(int i = 0; i < dictItems.size(); i++){
			item = (ResultHolder)dictItems.get(i);
			
			for(int j = 0; j < item.getItems().size(); j++){
				values.add(item.getItems().get(j));
			}
			
			st.setInt(1, item.getStartIndex());
			st.addBatch();
			if(i > 0 && i%10 == 0){
				st.executeBatch();
			}
		}
		st.executeBatch();
		st.close();
		
		System.out.println("结束时间："+formatter.format(new Date()));
		
		deleteValuesOfItems(con, values);
		deleteRelations(con, dictItems, projectId);
	}
	
	/**
	 * Deletes values by their own pk_id, taken from getSequence, in one batch.
	 */
	public void deleteValuesOfItems(Connection con, List values) throws SQLException{
		PageEntry value = null;
		PreparedStatement st = con.prepareStatement("delete from "+schemaName+".tc_data_value where pk_id = ?");
		for(int i = 0; i < values.size(); i++){
			value = (PageEntry)values.get(i);
			
			st.setInt(1, value.getSequence());
			st.addBatch();
		}
		st.executeBatch();
		st.close();
	}
	
	/**
	 * Removes the project's 'quote' relations for each item id, flushing at i = 10, 20 and so on.
	 */
	public void deleteRelations(Connection con, List dictItems, int projectId) throws SQLException{
		PreparedStatement st = con.prepareStatement("delete from "+schemaName+".com_dict_relation where project_id = "+projectId+" and checkMode = 'quote' and dict_itemsId = ?");
		ResultHolder item = null;
		for(int i = 0; i < dictItems.size(); i++){
			item = (ResultHolder)dictItems.get(i);
			
			st.setInt(1, item.getStartIndex());
			st.addBatch();
			
			if(i > 0 && i % 10 == 0){
				st.executeBatch();
			}
		}
		st.executeBatch();
		st.close();
	}
	
	/**
	 * obj must be a map with projectId, dictId, newName and oldName. The method returns true when
	 * another item in the same dictionary already has newName, and false when none does or when an
	 * SQLException occurs.
	 */
	@Override
	public boolean isMachineObject(Object obj) {
		Session session = getSession();
		Connection con = session.connection();
		PreparedStatement st = null;
		ResultSet rs = null;
		
		Map map = (Map)obj;
		
		String sql = "select data_items_name from "+schemaName+".tc_data_items where project_id = ? and fk_dict_id = ? and data_items_name = ? and data_items_name != ?";
		try{
			st = con.prepareStatement(sql);
			st.setInt(1, Integer.parseInt(map.get("projectId").toString()));
			st.setInt(2, Integer.parseInt(map.get("dictId").toString()));
			st.setString(3, map.get("newName").toString());
			st.setString(4, map.get("oldName").toString());
			rs = st.executeQuery();
			if(rs.next()){
				return true;
			}else{
				return false;
			}
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				rs.close();
				st.close();
			}catch(SQLException e){
				e.printStackTrace();
			}
			
			try{
				closeResources(null, null, con, session);
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * obj must be a map with projectId, itemsId and itemsName. The method returns true when a
	 * different item in the project already has that name, and false when none does or when an
	 * SQLException occurs.
	 */
	@Override
	public boolean isMachineValid(Object obj) {
		Session session = getSession();
		Connection con = session.connection();
		PreparedStatement st = null;
		ResultSet rs = null;
		
		Map map = (Map)obj;
		
		String sql = "select data_items_name from "+schemaName+".tc_data_items where project_id = ? and pk_id != ? and data_items_name = ?";
		try{
			st = con.prepareStatement(sql);
			st.setInt(1, Integer.parseInt(map.get("projectId").toString()));
			st.setInt(2, Integer.parseInt(map.get("itemsId").toString()));
			st.setString(3, map.get("itemsName").toString());
			rs = st.executeQuery();
			if(rs.next()){
				return true;
			}else{
				return false;
			}
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				rs.close();
				st.close();
			}catch(SQLException e){
				e.printStackTrace();
			}
			
			try{
				closeResources(null, null, con, session);
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}

}
