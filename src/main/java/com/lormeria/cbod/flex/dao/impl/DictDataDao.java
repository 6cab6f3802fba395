/*
 * Reads and writes a three-level data model stored in per-project schemas: dict rows in
 * tc_data_dict, item rows in tc_data_items that point at a dict through fk_dict_id, and value rows
 * in tc_data_value that point at an item through fk_items_id, with item names copied into
 * com_dict_relation. Items travel as ResultHolder objects (pk_id in startIndex, fk_dict_id in
 * pageSize, name, description and type in nameFilter, tagFilter and flagCount). Values travel as
 * PageEntry objects (pk_id in sequence, fk_items_id in id, value_type in content, items_value in
 * title, value_desc in url), collected in each item's getItems list. Public methods open a
 * Hibernate session and take its JDBC connection. Multi-table writes pass that one connection to
 * helper methods, so where auto-commit is off, all their statements commit or roll back together.
 * Every SQL string names its tables through the schema returned by describe(projectId).
 */
package com.lormeria.cbod.flex.dao.impl;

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
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.ItemSummary;
import com.ralrivo.tc.model.PageEntry;
import com.ralrivo.tc.model.ResultHolder;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.ModelService;

public class DictDataDao extends UserScopedDao implements ModelService {

    /**
     * Hands out primary keys for the batch inserts in mergeModels (reserveIds) and
     * countModelsByNames (findRow), since those inserts write pk_id explicitly instead of relying
     * on generated keys.
     */
    private TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();

    Logger logger = Logger.getLogger(DictDataDao.class);


    /**
     * Returns true when the dict already holds an item named name, other than the row named
     * oldName. Because the query requires data_items_name = name and also <> oldName, passing name
     * equal to oldName can never match, so renaming an item to its own name reports false. If
     * oldName is null, the <> comparison is unknown under SQL rules, so no row qualifies and the
     * result is false. Example: dict 4 holds "age". Checking name "age" with oldName "years"
     * returns true, while checking name "age" with oldName "age" returns false.
     */
    public boolean checkModelAccess(int projectId, int dictId, String name,String oldName) throws SQLException {
        String schema = describe(projectId);
        Connection conn=null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Session sess = null;
        boolean result=false;
        String sql = "select data_items_name from "+schema+".tc_data_items where project_id = ?" +
                " and fk_dict_id = ?" +
                " and data_items_name = ? and data_items_name <> ?";
        try {
            sess = openSession();
            conn = sess.connection();
            pstmt=conn.prepareStatement(sql);
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, dictId);
            pstmt.setString(3, name);
            pstmt.setString(4,oldName);
            rs = pstmt.executeQuery();
            // One matching row is enough, so the cursor is advanced only once.
            if(rs.next()){
                result=true;
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
            logger.error("sql:" + sql);
            // The SQLException is logged with its SQL text and rethrown, so callers see the
            // failure; the finally block still releases the result set, statement, connection and
            // session.
            throw e;
        }finally{
            closeResources(rs, pstmt, conn, sess);
        }
        return result;
    }

    /**
     * Creates one item and its values in a single transaction and returns the item's generated
     * pk_id. The item row comes from insertItem, and every PageEntry in list is then inserted with
     * that id as fk_items_id. The result is -1 if no key comes back. An SQLException rolls back
     * and is logged here rather than thrown, so the caller learns of it only through the return
     * value.
     */
    public int countModels(ResultHolder resultHolder, List list, int projectId) throws SQLException {
        int id = -1;
        Session sess=null;
        Connection conn=null;
        try {
            sess=this.openSession();
            conn = sess.connection();
            // Auto-commit is switched off so the item row and its value rows become visible
            // together at commit, or not at all after rollback.
            conn.setAutoCommit(false);
            id=insertItem(resultHolder, projectId, conn);
            insertDataValues(list, id, projectId, conn);
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            logger.error(e.getMessage());
        } finally {
            closeResources(null,null,conn,sess);
        }
        return id;

    }

    /**
     * Rewrites an existing item, identified by resultHolder.getStartIndex(). The item row and its
     * com_dict_relation name are updated, all of the item's values are deleted, and list is
     * inserted in their place. A null or empty list therefore leaves the item with no values at
     * all. Any SQLException is logged and rethrown. No explicit rollback happens here, so what
     * becomes of the uncommitted statements is left to closeResources and the driver.
     */
    public void saveModels(ResultHolder resultHolder, List list,int projectId) throws SQLException {
        Session sess=null;
        Connection conn=null;
        try {
            sess=this.openSession();
            conn = sess.connection();
            conn.setAutoCommit(false);
            updateItem(resultHolder, conn, projectId);
            updateDictRelationName(conn, resultHolder, projectId);

            // deleteDataValues expects a list of ResultHolder objects, so the single item is
            // wrapped in a one-element list to reuse it.
            List logList = new ArrayList();
            logList.add(resultHolder);
            deleteDataValues(logList, conn, projectId);
            if(list != null && list.size() > 0){
                insertDataValues(list,resultHolder.getStartIndex(),projectId,conn);
            }
            conn.commit();
        } catch (SQLException e) {
            logger.error(e.getMessage());
            throw e;
        }finally{
            closeResources(null,null,conn,sess);
        }
    }

    /**
     * Inserts one tc_data_items row on the caller's connection and returns the key the database
     * generated for it, or -1 if no key row is returned. The row takes its dict id from
     * getPageSize, its name from getNameFilter, its description from getTagFilter and its type
     * from getFlagCount. Commit is left to the caller.
     */
    private int insertItem(ResultHolder resultHolder,int projectId,Connection conn) throws SQLException {
        String schema = describe(projectId);
        PreparedStatement ps = null;
        ResultSet rs=null;
        int id=-1;
        String sql = "insert into " + schema + ".tc_data_items(" +
                "fk_dict_id,data_items_name," +
                "data_items_desc,data_items_type,project_id) " +
                "values(?,?,?,?,?)";
        try {
            // RETURN_GENERATED_KEYS is required here; without it, getGeneratedKeys would not yield
            // the new pk_id.
            ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, resultHolder.getPageSize());
            ps.setString(2, resultHolder.getNameFilter());
            ps.setString(3, resultHolder.getTagFilter());
            ps.setInt(4, resultHolder.getFlagCount());
            ps.setInt(5, projectId);
            logger.debug("sql:" + sql);
            ps.execute();
            rs=ps.getGeneratedKeys();
            if(rs.next()){
                id=rs.getInt(1);
            }
        } finally {
            ps.close();
        }
        return id;
    }

    /**
     * Overwrites name, description and type of the item whose pk_id is getStartIndex(). fk_dict_id
     * and project_id are not touched, so an item cannot move to another dict through this path.
     */
    private void updateItem(ResultHolder resultHolder,Connection conn, int projectId) throws SQLException {
        String schema = describe(projectId);
        PreparedStatement ps = null;
        String sql = "update " + schema + ".tc_data_items set " +
                "data_items_name=?," +
                "data_items_desc=?," +
                "data_items_type=?  where pk_id=?";
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, resultHolder.getNameFilter());
            ps.setString(2, resultHolder.getTagFilter());
            ps.setInt(3, resultHolder.getFlagCount());
            ps.setInt(4, resultHolder.getStartIndex());
            ps.execute();
        }finally {
            ps.close();
        }
    }

    /**
     * Keeps com_dict_relation in step with a renamed item. Every relation row in the project whose
     * dict_itemsId equals the item's pk_id takes the new name, whatever its checkMode.
     */
    private void updateDictRelationName(Connection conn, ResultHolder resultHolder, int projectId)throws SQLException {
        String schema = describe(projectId);
        PreparedStatement ps = null;
        String sql = "update " + schema + ".com_dict_relation set dict_itemsName = ?" +
                " where project_id = ? and dict_itemsId = ?";
        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1,resultHolder.getNameFilter());
            ps.setInt(2, projectId);
            ps.setInt(3,resultHolder.getStartIndex());
            ps.executeUpdate();
        }finally{
            ps.close();
        }
    }

    /**
     * Deletes every value row of each ResultHolder in list, keyed on getStartIndex() as
     * fk_items_id. Rows are sent in batches. With 25 items, the batch is flushed after i = 10 (11
     * rows) and after i = 20 (10 rows), and the last 4 rows go in the final executeBatch. An empty
     * list sends an empty batch.
     */
    private void deleteDataValues(List list,Connection conn,int projectId) throws SQLException {
        String schema = describe(projectId);
        PreparedStatement psmt = null;
        String sql = "delete from " + schema + ".tc_data_value where fk_items_id=?";
        try {
            psmt = conn.prepareStatement(sql);
            for(int i=0;i<list.size();i++){
                psmt.setInt(1, ((ResultHolder)list.get(i)).getStartIndex());
                psmt.addBatch();
                // Flushing every ten additions keeps each batch small. The i > 0 test stops a
                // one-row flush on the first item.
                if(i > 0 && i%10==0){
                    psmt.executeBatch();
                }
            }
            psmt.executeBatch();
        } finally {
            psmt.close();
        }
    }

    /**
     * Inserts each PageEntry in list as a value row of item id, using the same batching rule as
     * deleteDataValues. content goes into value_type, title into items_value and url into
     * value_desc. pk_id is left to the database.
     */
    private void insertDataValues(List list, int id, Integer projectId, Connection conn) throws SQLException {
        String schema = describe(projectId);
        PreparedStatement psmt = null;
        String sql = "insert into " + schema + ".tc_data_value(value_type,items_value,value_desc,fk_items_id) " +
                "values (?,?,?,?)";
        try {
            psmt = conn.prepareStatement(sql);
            for (int i = 0; i < list.size(); i++) {
                psmt.setString(1, ((PageEntry) list.get(i)).getContent());
                psmt.setString(2, ((PageEntry) list.get(i)).getTitle());
                psmt.setString(3, ((PageEntry) list.get(i)).getUrl());
                psmt.setInt(4, id);
                psmt.addBatch();
                if (i > 0 && i % 10 == 0) {
                    psmt.executeBatch();
                }
            }
            psmt.executeBatch();
        } finally {
            psmt.close();
        }
    }


    @Override
    public List listModelsByKeys(String keyName, String parentId, String projectId) throws Exception {
        Session session = openSession();
	    Connection connection = session.connection();
	    ResultSet rs = null;
        String schema=describe(Integer.parseInt(projectId));
		String sql = "select pk_id,data_dicti_name,data_dict_desc,level from " + schema+ ".tc_data_dict where project_id = "+projectId+" and parentId =?";
		boolean byName = keyName!=null && !"".equals(keyName);
		if (byName) {
			sql += " and data_dicti_name like ?";
		}
		sql+=" order by data_dicti_name";

        logger.debug("sql:" + sql);
        PreparedStatement st = connection.prepareStatement(sql);
        // parentId is always parameter 1; the name pattern is parameter 2 only when the LIKE
        // clause was appended, which keeps the placeholders and the bindings in step.
        st.setString(1, parentId);
        if (byName) {
            // Wrapping the key in % matches it anywhere in the name, so "ag" matches "age" and
            // "page".
            st.setString(2, "%"+keyName+"%");
        }
	    rs = st.executeQuery();
	    
	    List dataList = new ArrayList();
        while(rs.next()){
        	Map map = new HashMap();
        	map.put("id", rs.getInt("pk_id"));
        	map.put("name", rs.getString("data_dicti_name"));
        	map.put("desc", rs.getString("data_dict_desc"));
        	map.put("level", rs.getString("level"));
        	dataList.add(map);
		  }
        // Resources are closed only after the loop completes, so the maps are fully built before
        // the connection is released.
        this.closeResources(rs, st, connection, session);
		return dataList;
    }

    @Override
    public JSONObject getModelJson(String keyName, String projectId) throws Exception {
        Session session = openSession();
        Connection connection = session.connection();
        ResultSet rs = null;
        String schema=describe(Integer.parseInt(projectId));
        String sql = "select pk_id,data_dicti_name,data_dict_desc,level from " +
                schema+ ".tc_data_dict where project_id = "+projectId;
        boolean byName = keyName!=null && !"".equals(keyName);
        if (byName) {
            sql += " and data_dicti_name like ?";
        }
        logger.debug("sql:" + sql);
        PreparedStatement st = connection.prepareStatement(sql);
        if (byName) {
            st.setString(1, "%"+keyName+"%");
        }
        rs = st.executeQuery();

      JSONArray jsonArr = new JSONArray();
      JSONObject json = null;
        while(rs.next()){
            json = new JSONObject();
            json.put("id", rs.getInt("pk_id"));
            json.put("name", rs.getString("data_dicti_name"));
            json.put("desc", rs.getString("data_dict_desc"));
            json.put("level", rs.getString("level"));
            jsonArr.add(json);
        }
        JSONObject jsons=new JSONObject();
		jsons.put("jsonArr", jsonArr);

        rs.close();
        st.close();
        this.closeResources(null, null, connection, session);
        return jsons;
    }

    @Override
    public List listModelsByFilter(JSONObject paramJO)throws SQLException {
        Session session = openSession();
        Connection connection = session.connection();
        Statement st = connection.createStatement();
        ResultSet rs = null;
        String schema=describe(paramJO.getInt("projectId"));
        String sql = "select pk_id,data_dicti_name,parentId,level from " +
                schema+ ".tc_data_dict where project_id = "+paramJO.getInt("projectId");

        logger.debug("sql:" + sql);
        rs = st.executeQuery(sql);

        List dataList = new ArrayList();
        while(rs.next()){
            Map map = new HashMap();
            map.put("id", rs.getInt("pk_id"));
            map.put("name", rs.getString("data_dicti_name"));
            map.put("parentId", rs.getString("parentId"));
            map.put("level", rs.getString("level"));
            map.put("path", "");
            dataList.add(map);
        }
        rs.close();
        st.close();
        this.closeResources(null, null, connection, session);
        return dataList;
    }

    @Override
    public List listModelsBySort(JSONObject paramJO) throws SQLException {
        String schema=describe(paramJO.getInt("projectId"));
        Session sess=this.openSession();
        Connection connection=sess.connection();
        List dataItems=new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List pageValue = null;
        String sql = "select pk_id,fk_dict_id,data_items_name,data_items_desc,data_items_type from "
                + schema + ".tc_data_items " +
                "where project_id = "+paramJO.getInt("projectId");
        List dicts = (List) paramJO.get("dictList");
        // One ? is emitted per dict, so three dicts give "fk_dict_id in(?,?,?)". An empty dictList
        // adds no clause, and all items of the project are returned.
        if(dicts.size() > 0){
            sql += " and fk_dict_id in(";
            String params = null;
            for(int i = 0; i < dicts.size(); i++){
                if(i == 0){
                    sql += "?";
                }else{
                    sql += ",?";
                }
            }
            sql += ")";
        }
        ps = connection.prepareStatement(sql);
        // Placeholders are numbered from 1, so dict i binds to position i + 1, matching the order
        // in which the ? marks were appended.
        for(int i = 0; i < dicts.size(); i++){
            Map dict = (Map)dicts.get(i);
            ps.setInt(i + 1, Integer.parseInt(dict.get("id").toString()));
        }
        rs = ps.executeQuery();
        pageValue = null;
        while(rs.next()){
            ResultHolder temp = 
                new ResultHolder();
            temp.setStartIndex(rs.getInt("pk_id"));
            temp.setPageSize(rs.getInt("fk_dict_id"));
            temp.setNameFilter(rs.getString("data_items_name"));
            temp.setTagFilter(rs.getString("data_items_desc"));
            temp.setFlagCount(rs.getInt("data_items_type"));
            dataItems.add(temp);
        }
        rs.close();
        ps.close();

        // queryDataValues runs on the still-open connection, so the session is released only after
        // both queries.
        List dataValues = queryDataValues(connection, paramJO);
        this.closeResources(null, null, connection, sess);
        ResultHolder ITR = null;
        PageEntry dt = null;
        // attach each value to its item; matched values are removed so later scans are shorter
        for(int i = 0; i < dataItems.size(); i++){
            ITR = (ResultHolder)dataItems.get(i);
            for(int j = 0; j < dataValues.size(); j++){
                dt = (PageEntry)dataValues.get(j);
                // The j -= 1 step after a removal keeps the scan from skipping the element that
                // slides into slot j. Example: for item 5 with values whose ids are [5, 7, 5], j =
                // 0 matches and is removed, and j returns to 0. The list is now [7, 5]: 7 is
                // skipped, and at j = 1 the second 5 matches and is removed.
                if(ITR.getStartIndex() == dt.getId()){
                    ITR.getItems().add(dt);
                    dataValues.remove(j);
                    j -= 1;
                }
            }
        }
        return dataItems;
    }

    /**
     * Reads every row of the schema's tc_data_value table into PageEntry objects. No project or
     * item condition is applied, so the caller has to match values to items itself, as
     * listModelsBySort does. Ownership of the connection stays with the caller: only the statement
     * and result set are closed here.
     */
    public List queryDataValues(Connection connection, JSONObject paramJO)throws SQLException{
        String schema=describe(paramJO.getInt("projectId"));
        List datas = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List pageValue = null;
        String sql = "select pk_id,value_type,items_value,fk_items_id,value_desc from "
                + schema + ".tc_data_value";
        ps = connection.prepareStatement(sql);
        rs = ps.executeQuery();
        pageValue = null;
        while (rs.next()) {
            PageEntry temp = new PageEntry();
            temp.setSequence(rs.getInt("pk_id"));
            temp.setId(rs.getInt("fk_items_id"));
            temp.setTitle(rs.getString("items_value"));
            temp.setContent(rs.getString("value_type"));
            temp.setUrl(rs.getString("value_desc"));
            datas.add(temp);
        }
        rs.close();
        ps.close();
        return datas;
    }

    /**
     * Deletes the dicts whose ids appear in mapList, then runs deleteItemsCascade on itemList, all
     * in one transaction. On any SQLException it logs, rolls back and rethrows. Each map's "id"
     * must parse as an int. The dict delete also checks project_id, so an id that belongs to
     * another project deletes nothing.
     */
    public void updateModels(List mapList, List itemList, int projectId)throws SQLException{
        String schema = describe(projectId);
        Session session = openSession();
        Connection connection = session.connection();
        PreparedStatement ps = null;
        try {
            connection.setAutoCommit(false);
            ps = connection.prepareStatement("delete from " + schema + ".tc_data_dict where project_id = " + projectId +
                    " and pk_id = ?");
            for(int i = 0; i < mapList.size(); i++){
                ps.setInt(1, Integer.parseInt(((Map)mapList.get(i)).get("id").toString()));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.close();



            deleteItemsCascade(connection, itemList, projectId);
            connection.commit();
        }catch(SQLException e){
            logger.error(e.getMessage());
            connection.rollback();
            throw e;
        } finally{
            this.closeResources(null,null,connection,session);
        }
        
    }

    /**
     * Deletes each ResultHolder's item row, then the value rows it carries in getItems (by their
     * pk_id in getSequence), then its 'quote' relations. It runs on the caller's connection and
     * does not commit. Only values already attached to a holder are removed, so a holder whose
     * getItems list is empty leaves its database values in place. The start and end times of the
     * item batch are printed to standard output.
     */
    public void deleteItemsCascade(Connection connection, List itemList, int projectId) throws SQLException{
        String schema = describe(projectId);
        PreparedStatement ps = null;
        List allValues = new ArrayList();
        ps = connection.prepareStatement("delete from " + schema + ".tc_data_items where project_id = "
                + projectId + " and pk_id = ?");
        ResultHolder rh = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        System.out.println("开始时间：" + format.format(new Date()));
        for(int i = 0; i < itemList.size(); i++){
            rh = (ResultHolder)itemList.get(i);
            // Values are gathered while walking the items so that a single batch can delete them
            // all after the items are gone.
            for(int j = 0; j < rh.getItems().size(); j++){
                allValues.add(rh.getItems().get(j));
            }
            ps.setInt(1, rh.getStartIndex());
            ps.addBatch();
            if(i > 0 && i%10==0){
                ps.executeBatch();
            }
        }
        ps.executeBatch();
        ps.close();
        System.out.println("结束时间：" + format.format(new Date()));

        deleteValuesByIds(connection,allValues,projectId);
        deleteDictRelations(connection,itemList,projectId);
    }

    /**
     * Deletes value rows by their own pk_id, read from PageEntry.getSequence(), in one batch with
     * no intermediate flushes. No project condition is added, so the ids alone pick the rows
     * within the schema.
     */
    public void deleteValuesByIds(Connection connection, List list, int projectId)throws SQLException{
        String schema = describe(projectId);
        PreparedStatement ps = null;
        ps = connection.prepareStatement("delete from " + schema + ".tc_data_value where pk_id = ?");
        for(int i = 0; i < list.size(); i++){
            ps.setInt(1, ((PageEntry)list.get(i)).getSequence());
            ps.addBatch();
        }
        ps.executeBatch();
        ps.close();
    }

    /**
     * Removes only the relation rows whose checkMode is 'quote' for each item's pk_id. Rows in any
     * other mode stay. Batching follows the flush-every-ten rule of deleteDataValues.
     */
    public void deleteDictRelations(Connection connection, List list, int projectId)throws SQLException{
        String schema = describe(projectId);
        PreparedStatement ps = null;
        ps = connection.prepareStatement("delete from " + schema + ".com_dict_relation " +
                "where project_id = "+ projectId+" and checkMode = 'quote' and dict_itemsId = ?");
        for(int i = 0; i < list.size(); i++){
            ps.setInt(1, ((ResultHolder)list.get(i)).getStartIndex());
            ps.addBatch();
            if(i > 0 && i%10==0){
                ps.executeBatch();
            }
        }
        ps.executeBatch();
        ps.close();
    }


	@Override
	public ItemSummary loadModelByName(int id,String projectId) throws Exception {
        String schema=describe(Integer.parseInt(projectId));
		ItemSummary summary=new ItemSummary();
        Session session=this.openSession();
        Connection conn=session.connection();
		Statement psmt = null;
		ResultSet rs = null;
		String sql="";
		sql+="select pk_id,data_dicti_name,data_dict_desc," +
                " data_dict_ascript,project_id ";
		sql+="from "+schema+".tc_data_dict where pk_id="+id;
		sql+=" and project_id = "+projectId;
		try {
			psmt=conn.createStatement();
            logger.debug("sql:" + sql);
			rs=psmt.executeQuery(sql);
            while(rs.next()){
                summary.setCount(rs.getInt("pk_id"));
                summary.setName(rs.getString("data_dicti_name"));
                summary.setDescription(rs.getString("data_dict_desc"));
                summary.setCode(rs.getString("data_dict_ascript"));
                summary.setId(rs.getInt("project_id"));
            }
		} catch(SQLException e) {
			conn.rollback();
		}finally{
            psmt.close();
            closeResources(null,null,conn,session);
		}
		return summary;
	}

	@Override
	public List listModelsPage(int valuesId,int projectId) throws SQLException {
        String schema=describe(projectId);
        Session session=this.openSession();
        Connection connection=session.connection();
        Statement st = connection.createStatement();
        ResultSet rs = null;
        String sql = "select pk_id, fk_dict_id,data_items_name,data_items_desc,data_items_type " +
                "from "+schema+".tc_data_items where project_id = "+projectId;
        if(valuesId!=0)sql+=" and fk_dict_id="+valuesId;
        logger.debug("sql:" + sql);
        rs = st.executeQuery(sql);
        List itemList=new ArrayList();
        while(rs.next()){
            ResultHolder rsHolder=new ResultHolder();
            rsHolder.setStartIndex(rs.getInt("pk_id"));
            rsHolder.setPageSize(rs.getInt("fk_dict_id"));
            rsHolder.setNameFilter(rs.getString("data_items_name"));
            rsHolder.setTagFilter(rs.getString("data_items_desc"));
            rsHolder.setFlagCount(rs.getInt("data_items_type"));
            itemList.add(rsHolder);
        }
        this.closeResources(null, null, connection, session);
        return itemList;
    }

	@Override
	public ItemSummary loadModelByIndex(int id, int projectId) throws Exception {
		String schema=describe(projectId);
		ItemSummary summary=new ItemSummary();
        Session session=this.openSession();
        Connection conn=session.connection();
		Statement psmt = null;
		ResultSet rs = null;
		String sql="";
		sql+="select pk_id,data_dicti_name ,data_dict_desc," +
                "data_dict_ascript ";
		sql+="from "+schema+".tc_data_dict where pk_id="+id;
		try {
			psmt=conn.createStatement();
            logger.debug("sql:" + sql);
			rs=psmt.executeQuery(sql);
            while(rs.next()){
                summary.setCount(rs.getInt("pk_id"));
                summary.setName(rs.getString("data_dicti_name"));
                summary.setDescription(rs.getString("data_dict_desc"));
                summary.setCode(rs.getString("data_dict_ascript"));
            }
		} catch(SQLException e) {
			conn.rollback();
			e.printStackTrace();
		}finally{
            psmt.close();
            closeResources(null,null,conn,session);
		}
		return summary;
	}

	@Override
	public List listModelsByQuery(JSONObject itemOJ) throws SQLException {
        String schema=describe(itemOJ.getInt("projectId"));
        Session session=this.openSession();
        Connection connection=session.connection();
        Statement st = connection.createStatement();
        ResultSet rs = null;
        String sql = "select pk_id,fk_dict_id,data_items_name " +
                "from "+schema+".tc_data_items where project_id = "+itemOJ.getInt("projectId");
        logger.debug("sql:" + sql);
        rs = st.executeQuery(sql);
        List dataList = new ArrayList();
        while(rs.next()){
            Map map = new HashMap();
            map.put("id", rs.getInt("pk_id"));
            map.put("dictId", rs.getInt("fk_dict_id"));
            map.put("name", rs.getString("data_items_name"));
            map.put("path", "");
            dataList.add(map);
        }
        rs.close();
        st.close();
        this.closeResources(null, null, connection, session);
        return dataList;
	}

	@Override
	public void mergeModels(Map dictMap, List dicts, Map itemMap,
			List itemKeys, int projectId) throws SQLException {
        int dictSize=dictMap.size();
        // reserve a block of ids and number the new dicts in order
        int dictId= idGenerator.reserveIds("tc_data_dict",dictSize,-1);
        for(Map.Entry map:(Set<Map.Entry>)dictMap.entrySet()){
            ((Map)map.getValue()).put("id", dictId);
            // Example: if reserveIds returns 100 for three new dicts, they get 100, 101 and 102 in
            // the map's iteration order.
            dictId++;
        }
        // a parent is looked up among the new dicts first, then among the existing ones by path
		for(Map.Entry map:(Set<Map.Entry>)dictMap.entrySet()){
		    Map m=(Map)map.getValue(); 
		    // An empty parentName marks a top-level dict, stored with parentId 0.
		    if("".equals(m.get("parentName").toString())){
		        m.put("parentId", 0);
		    }else{
		        Map dict=(Map)dictMap.get(m.get("parentName").toString());
		        // When the parent is neither among the new dicts nor found by path among the
		        // existing ones, no parentId is put. insertDicts then calls toString on the
		        // missing value and throws a NullPointerException before anything is inserted.
		        if(dict==null){
                    for(int i=0;i<dicts.size();i++){
                        Map mMap=(Map)dicts.get(i);
                        if(m.get("parentName").toString().equals(mMap.get("path").toString())){
                            m.put("parentId", mMap.get("id"));
                            break;
                        }
                    }
		        }else{
		            m.put("parentId", dict.get("id"));
		        }
		    }
		}
        List saveItems=new ArrayList();
        List pageEntries=new ArrayList();
        int itemSize=itemMap.size();
        // Item ids are reserved for itemMap.size() rows, but only the keys in itemKeys are
        // numbered and saved, so the two should list the same items.
        int itemId=idGenerator.reserveIds("tc_data_items",itemSize,-1);
        int valueSize=0;
        for(int i=0;i<itemKeys.size();i++){
            String key=(String)itemKeys.get(i);
            // The value block is sized by the total number of values under itemKeys. For example,
            // items with 2 and 3 values reserve 5 ids, which are then handed out one by one in the
            // loop below.
            valueSize+=((ResultHolder)itemMap.get(key)).getItems().size();
        }
        int valueId=idGenerator.reserveIds("tc_data_value",valueSize,-1);
        for(int j=0;j<itemKeys.size();j++){
            String key=(String)itemKeys.get(j);
            ResultHolder resultHolder=(ResultHolder)itemMap.get(key);
            // The parent dict path is everything before the last slash. "a/b/item" gives "a/b". A
            // key with no slash makes lastIndexOf return -1, and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            String parentName=key.substring(0,key.lastIndexOf("/"));
            Map parentMap=(Map)dictMap.get(parentName);
            resultHolder.setStartIndex(itemId);
            // The parent dict is looked up among the new dicts first, then among the existing ones
            // by path. If neither matches, pageSize keeps whatever value the holder already had.
            if(parentMap==null){
                for(int i=0;i<dicts.size();i++){
                    Map m=(Map)dicts.get(i);
                    if(parentName.equals(m.get("path").toString())){
                        resultHolder.setPageSize(Integer.parseInt(m.get("id").toString()));
                        break;
                    }
                }
            }else{
                resultHolder.setPageSize(Integer.parseInt(parentMap.get("id").toString()));
            }
            saveItems.add(resultHolder);
            PageEntry pageEntry = null;
            for(int i=0;i<resultHolder.getItems().size();i++){
                pageEntry=((PageEntry)resultHolder.getItems().get(i));
                pageEntry.setSequence(valueId);
                // Each value is linked to its item's freshly assigned id before insertValues
                // writes fk_items_id from getId().
                pageEntry.setId(resultHolder.getStartIndex());
                pageEntries.add(pageEntry);
                valueId++;
            }
            itemId++;
        }
        Session sess=this.openSession();
        Connection connection=sess.connection();
        // The three inserts share one transaction, so dicts, items and values appear only
        // together, at the commit.
        connection.setAutoCommit(false);
        insertDicts(connection,dictMap,projectId);
        insertItems(connection,saveItems,projectId);
        insertValues(connection,pageEntries,projectId);
        connection.commit();
        this.closeResources(null, null, connection, sess);
	}

	
	/**
	 * Inserts each dict in dictMap with its assigned pk_id, name, parentId and level, in one
	 * batch. id, parentId and level are bound as strings via toString, leaving the conversion to
	 * the database. A null in any of them makes toString throw before the batch runs.
	 */
	public void insertDicts(Connection connection,Map dictMap,int projectId)throws SQLException{
        String schema=describe(projectId);
        PreparedStatement preStatement = connection.prepareStatement("insert into " 
                + schema + ".tc_data_dict(pk_id,data_dicti_name,parentId,level,project_id) " +
                "values(?,?,?,?,?)" );
        for(Map.Entry map:(Set<Map.Entry>)dictMap.entrySet()){
            Map m=(Map)map.getValue();
            int index = 1;
            preStatement.setString(index++,m.get("id").toString());
            preStatement.setString(index++, m.get("name").toString());
            preStatement.setString(index++, m.get("parentId").toString());
            preStatement.setString(index++, m.get("level").toString());
            preStatement.setInt(index, projectId);
            preStatement.addBatch();
            // index goes back to 1 so the next row binds from the first placeholder again.
            index = 1;
        }
        preStatement.executeBatch();
        preStatement.close();
	}
	
	/**
	 * Batch-inserts items with explicit pk_id from getStartIndex(); the id is not generated by the
	 * database here, unlike in insertItem.
	 */
	public void insertItems(Connection connection,List items,int projectId)throws SQLException{
        String schema=describe(projectId);
        PreparedStatement preStatement = connection.prepareStatement("insert into " 
                + schema 
                + ".tc_data_items(pk_id,fk_dict_id,data_items_name," +
                "data_items_desc,data_items_type,project_id) " +
                "values(?,?,?,?,?,?)" );
        ResultHolder resultHolder = null;	
        int index = 1;
        for(int i = 0; i < items.size(); i++){
            resultHolder = (ResultHolder)items.get(i);
            preStatement.setInt(index++,resultHolder.getStartIndex());
            preStatement.setInt(index++, resultHolder.getPageSize());
            preStatement.setString(index++, resultHolder.getNameFilter());
            preStatement.setString(index++, resultHolder.getTagFilter());
            preStatement.setInt(index++, resultHolder.getFlagCount());
            preStatement.setInt( index, projectId);
            preStatement.addBatch();
            index = 1;
        }
        preStatement.executeBatch();
        preStatement.close();
	}
	
	/**
	 * Batch-inserts values with explicit pk_id from getSequence() and fk_items_id from getId(),
	 * both of which mergeModels fills in before this call.
	 */
	public void insertValues(Connection connection,List values,int projectId)throws SQLException{
        String schema=describe(projectId);
        PreparedStatement preStatement = connection.prepareStatement("insert into " + schema + ".tc_data_value(pk_id,value_type,items_value,fk_items_id,value_desc) values(?,?,?,?,?)");
        PageEntry pageEntry = null;
        int index = 1;
        for(int i = 0; i < values.size(); i++){
            pageEntry = (PageEntry)values.get(i);
            preStatement.setInt(index++,pageEntry.getSequence());
            preStatement.setString(index++, pageEntry.getContent());
            preStatement.setString(index++, pageEntry.getTitle());
            preStatement.setInt(index++, pageEntry.getId());
            preStatement.setString(index++, pageEntry.getUrl());
            preStatement.addBatch();
            index = 1;
        }
        preStatement.executeBatch();
        preStatement.close();
	}

	@Override
	public boolean verifyModel(String nameTemp, String dictName,
			int pageSize, int projectId) throws SQLException {
        String schema=describe(projectId);
        Session session=this.openSession();
        Connection connection=session.connection();
        PreparedStatement statement=null;
        boolean flag=false;
        ResultSet rs=null;
        StringBuffer strBfr=new StringBuffer();
        try{
            strBfr.append("SELECT * FROM "+schema+".tc_data_dict where data_dicti_name != ? and data_dicti_name = ? and project_Id = "+projectId);
            if(pageSize!=0)strBfr.append(" and parentId ="+pageSize);
            statement=connection.prepareStatement(strBfr.toString());
            statement.setString(1, nameTemp);
            statement.setString(2, dictName);
            rs=statement.executeQuery();
            if(rs.next()){
                flag=true;
            }
        }finally{
            if(rs!=null) rs.close();
            if(statement!=null) statement.close();
            closeResources(null, null, connection, session);
        }
		return flag;
	}


    @Override
    public int countModelsByNames(String projectId, String[] dictSet) throws SQLException {
        Session session=null;
        Connection connection=null;
        PreparedStatement ps=null;
        String schema=describe(Integer.parseInt(projectId));
        String sql="insert into "+schema+".tc_data_dict" +
                "(pk_id,data_dicti_name,data_dict_desc,project_id,parentId,level)" +
                " values(?,?,?,?,?,?)";
        int pk_id=0;
        try{
            pk_id= idGenerator.findRow("tc_data_dict",Integer.parseInt(projectId));
            session=this.openSession();
            connection = session.connection();
            ps = connection.prepareStatement(sql);
            ps.setInt(1,pk_id);
            ps.setString(2, dictSet[0]);
            ps.setString(3, dictSet[1]);
            ps.setInt(4,Integer.parseInt(projectId));
            ps.setInt(5, Integer.valueOf(dictSet[2]));
            ps.setInt(6, Integer.valueOf(dictSet[3]));
            logger.debug("sql:" + sql);
            ps.execute();
            ResultSet rs=null;
            connection.commit();
        }catch(SQLException e){
            connection.rollback();
            e.printStackTrace();
            throw e;
        }finally{
            ps.close();
            closeResources(null,null,connection,session);
        }
        return pk_id;
    }

    @Override
    public void removeModels(List removeList, int dicId,int projectId) throws SQLException{
        Session session=this.openSession();
        Connection connection = session.connection();
        try {
            deleteDataValues(removeList,connection,projectId);
            deleteQuoteRelations(removeList,connection,projectId);
            if(dicId==0){
                deleteItemsByIds(removeList,connection,projectId);
            }else{
                deleteItemsOfDict(dicId,connection,projectId);
            }
            connection.commit();
        } catch(SQLException e){
            connection.rollback();
            e.printStackTrace();
            throw e;
        }finally{
            closeResources(null,null,connection,session);
        }
    }

    /**
     * Same deletion as deleteDictRelations, but the batch check has no i > 0 test. Because 0 % 10
     * == 0, the first row is flushed on its own. With 25 items, the batches hold 1, 10 and 10
     * rows, and the final call sends the last 4.
     */
    public void deleteQuoteRelations(List itemList,Connection connection,int projectId)throws SQLException{
        PreparedStatement pstmt=null;
        String schema=describe(projectId);
        String sql="delete from "+schema+".com_dict_relation";
        sql+=" where dict_itemsId=?";
        sql+=" and checkMode='quote'";
        sql+=" and project_id = "+projectId;
        try {
            pstmt=connection.prepareStatement(sql);
            for(int i=0;i<itemList.size();i++){
                pstmt.setInt(1,((ResultHolder)itemList.get(i)).getStartIndex());
                pstmt.addBatch();
                if(i%10==0){
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
        }finally{
            pstmt.close();
        }
    }

    /**
     * Deletes the items in itemList by pk_id on the caller's connection. It uses the same batching
     * as deleteQuoteRelations, including the one-row first flush.
     */
    public  void deleteItemsByIds(List itemList,Connection connection,int projectId)throws SQLException{
        String schema=describe(projectId);
        PreparedStatement pstmt = null;
        String sql = "delete from " + schema + ".tc_data_items where pk_id=?";
        try {
            pstmt = connection.prepareStatement(sql);
            for(int i=0;i<itemList.size();i++){
                pstmt.setInt(1,((ResultHolder)itemList.get(i)).getStartIndex());
                pstmt.addBatch();
                if(i%10==0){
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
        }finally {
            pstmt.close();
        }
    }

    /**
     * Deletes every item of dict dicId through a session it opens itself, so its statement does
     * not share a transaction with other work in this class.
     */
    public  void deleteItemsByDictId(int dicId,int projectId)throws SQLException{
        String schema=describe(projectId);
        Session session=this.openSession();
        Connection connection=session.connection();
        PreparedStatement ps = null;
        String sql = "delete from " + schema + ".tc_data_items where fk_dict_id="+dicId;
        try {
            ps = connection.prepareStatement(sql);
            ps.execute();
        }finally {
            ps.close();
        }
    }

    @Override
    public ItemSummary loadModelByCode(String name, int projectId) throws Exception {
        String schema=describe(projectId);
        ItemSummary summary=new ItemSummary();
        Session session=this.openSession();
        Connection conn=session.connection();
        PreparedStatement psmt = null;
        ResultSet rs = null;
        String sql="";
        sql+="select pk_id,data_dicti_name,data_dict_desc,data_dict_ascript from "+schema+".tc_data_dict where data_dicti_name=?";
        sql+=" and project_id="+projectId;
        try {
            psmt=conn.prepareStatement(sql);
            psmt.setString(1, name);
            logger.debug("sql:" + sql);
            rs=psmt.executeQuery();
            while(rs.next()){
                summary.setCount(rs.getInt("pk_id"));
                summary.setName(rs.getString("data_dicti_name"));
                summary.setDescription(rs.getString("data_dict_desc"));
                summary.setCode(rs.getString("data_dict_ascript"));
            }
        } catch(SQLException e) {
            conn.rollback();
        }finally{
            psmt.close();
            closeResources(null,null,conn,session);
        }
        return summary;
    }

    @Override
    public List listModelsWithLimit(String dictName, int dictId, int projectId) throws Exception {
        String schema=describe(projectId);
        Session session = openSession();
        Connection connection = session.connection();
        ResultSet rs = null;
        String sql="";
        String namePattern=null;
        sql+="select pk_id ,fk_dict_id ,data_items_name,data_items_desc,data_items_type" ;
        sql+=" from "+schema+".tc_data_items where ";
        if(CommonUtils.isBlankOrNull(dictName) || dictName.equals("")==true){
            sql+=" project_id = "+ projectId;
        }else{
            sql+=" project_id = "+ projectId+" and data_items_name like ?";
            namePattern="%"+dictName+"%";
        }
        if(dictId>0)sql+=" and fk_dict_id="+ dictId;
        logger.debug("sql:" + sql);
        PreparedStatement psmt = connection.prepareStatement(sql);
        // namePattern is set only in the LIKE branch, so it doubles as the flag for whether
        // parameter 1 exists.
        if(namePattern!=null)psmt.setString(1, namePattern);
        rs=psmt.executeQuery();
        connection.commit();
        List itemList=new ArrayList();
        while(rs.next()){
            ResultHolder rsHolder=new ResultHolder();
            rsHolder.setStartIndex(rs.getInt("pk_id"));
            rsHolder.setPageSize(rs.getInt("fk_dict_id"));
            rsHolder.setNameFilter(rs.getString("data_items_name"));
            rsHolder.setTagFilter(rs.getString("data_items_desc"));
            rsHolder.setFlagCount(rs.getInt("data_items_type"));
            itemList.add(rsHolder);
        }
        this.closeResources(null, null, connection, session);
        return itemList;
    }
    
    
	@Override
	public List listModelsRange(int itemId,int projectId) throws SQLException {
        String schema=describe(projectId);
        Session session=this.openSession();
        Connection connection=session.connection();
        List datas = new ArrayList();
        Statement psmt = null;
        ResultSet rs = null;
        try{
            psmt=connection.createStatement();
            String sql="";
            sql+="select pk_id," +
                    "selectedValue, value_type,items_value,value_desc ";
            sql+="from "+schema+".tc_data_value";
            sql+=" where fk_items_id="+itemId;
            logger.debug("sql:" + sql);
            rs=psmt.executeQuery(sql);
            while(rs.next()){
                Map map=new HashMap();
                map.put("id", rs.getString("pk_id"));
                map.put("valueType", rs.getString("value_type"));
                map.put("value", rs.getString("items_value"));
                map.put("valueDesc", rs.getString("value_desc"));
                datas.add(map);
            }
        }finally{
            if(rs!=null){
                rs.close();
            }
            if(psmt!=null){
                psmt.close();
            }
            closeResources(null, null, connection, session);
        }
        return datas;
    }	

	@Override
	public void archiveModels(List removeList,int dicId, int projectId) throws SQLException {
        String schema=describe(projectId);
        Connection connection = null;
        PreparedStatement psmt=null;
        Session session =null;
        String sql="";
        try {
            session =this.openSession();
            connection = session.connection();
            psmt=connection.prepareStatement("delete from "+schema+".tc_data_dict where pk_id="+ dicId);
            psmt.execute();
            deleteDataValues(removeList,connection,projectId);
            deleteQuoteRelations(removeList,connection,projectId);
            deleteItemsOfDict(dicId,connection,projectId);
            connection.commit();
        }finally{
            psmt.close();
            closeResources(null,null,connection,session);
        }
	}
	
	/**
	 * Deletes every item of dict dicId on the caller's connection, whether or not its values were
	 * removed beforehand. Commit is left to the caller.
	 */
	public void deleteItemsOfDict(int dicId,Connection connection,int projectId)throws SQLException{
        String schema=describe(projectId);
        PreparedStatement ps = null;
        String sql = "delete from " + schema + ".tc_data_items where fk_dict_id="+dicId;
        try {
            ps = connection.prepareStatement(sql);
            ps.execute();
        }finally {
            ps.close();
        }
	}
	
	@Override
	public void bindModelNames(String[] dictList,int projectId) throws SQLException{
        String schema=describe(projectId);
        Session session=this.openSession();
        Connection connection=session.connection();
        PreparedStatement ps=null;
        String sql="update "+schema+".tc_data_dict set data_dicti_name=?," +
                "data_dict_desc=? where pk_id = "+Integer.valueOf(dictList[0]);
        try {
            ps = connection.prepareStatement(sql);
            ps.setString(1, dictList[1]);
            ps.setString(2, dictList[2]);
            ps.execute();
            connection.commit();
        }catch(SQLException e){
            if(connection!=null)connection.rollback();
            throw e;
        }finally{
            ps.close();
            closeResources(null,null,connection,session);
        }
	}
}
