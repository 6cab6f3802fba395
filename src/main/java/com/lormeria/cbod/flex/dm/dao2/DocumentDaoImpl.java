/*
 * Reads and writes rows of the documentinfo table over a JDBC connection the caller supplies; no
 * method here opens, commits or closes that connection. The map-returning finders turn each row
 * into a JSONObject and group those objects into JSONArrays keyed by the Integer dirId. The
 * list-returning finders copy the same columns into DirectoryDetail objects, whose fields stand in
 * for document columns under other names. insert, deleteDocument and the filtered finders all rely
 * on that same field-to-column mapping. Date columns pass through CommonUtils.formatDateTime
 * before they reach callers.
 */
package com.lormeria.cbod.flex.dm.dao2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.dm.dao.DocumentDao;
import com.lormeria.cbod.flex.dm.model.DirectoryDetail;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DocumentDaoImpl implements DocumentDao {

	/**
	 * Returns every document grouped by directory, and an empty table yields an empty map. The map
	 * is a HashMap, so the order of directories is not defined, while documents inside one group
	 * keep the order the query returned them.
	 */
	@Override
	public Map getAllDocumentsGroupedByDir(Connection con) throws SQLException {
		Map map = new HashMap();
		DirectoryDetail directoryDetail = null;
		PreparedStatement pst = con.prepareStatement("select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath from documentinfo ");
		ResultSet result = pst.executeQuery();
		JSONArray array = null;
		while(result.next()) {
			JSONObject obj = new JSONObject();
			obj.put("docId", result.getInt("docId"));
			obj.put("nodeType", "2");
			obj.put("cateId", result.getInt("cateId"));
			obj.put("cateName", result.getString("cateName"));
			obj.put("dirId", result.getInt("dirId"));
			obj.put("dirName", result.getString("dirName"));
			obj.put("docName", result.getString("docName"));
			obj.put("docCreated", result.getString("docCreated"));
			obj.put("docCreateDate", CommonUtils.formatDateTime(result.getTimestamp("docCreateDate")));
			obj.put("docUpLoad", result.getString("docUpLoad"));
			obj.put("docDown", result.getInt("docDown"));
			obj.put("lastModified", CommonUtils.formatDateTime(result.getTimestamp("lastModified")));
			obj.put("docType", result.getString("docType"));
			obj.put("docSize", result.getString("docSize"));
			obj.put("description", result.getString("description"));
			obj.put("fileDirPath", result.getString("fileDirPath"));
			// Looks up the group for this row's dirId and starts a new JSONArray on the first row
			// of a directory. The put only matters for that first row, since later rows add to the
			// same array object. For example, rows with dirId 5, 3, 5 give {3:[second], 5:[first,
			// third]}.
			array = (JSONArray) map.get(obj.getInt("dirId"));
			if(array == null) {
				array = new JSONArray();
			}
			array.add(obj);
			map.put(obj.getInt("dirId"), array);
		}
		result.close();
		pst.close();
		return map;
	}
	
	/**
	 * Returns documents created within the last id calendar days, grouped by dirId the same way
	 * getAllDocumentsGroupedByDir groups them.
	 */
	@Override
	public Map findMapById(Connection con, int id) throws SQLException {
		Map map = new HashMap();
		DirectoryDetail directoryDetail = null;
		// TO_DAYS counts whole days, so the time of day is ignored. With id 7, a document created
		// today gives 0 and one created seven days ago gives 7, and both are kept; one created
		// eight days ago gives 8 and is dropped. A negative id matches only rows dated in the
		// future.
		PreparedStatement pst = con.prepareStatement("select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath from documentinfo where  TO_DAYS(NOW()) - TO_DAYS(docCreateDate) <= " + id);
		ResultSet result = pst.executeQuery();
		JSONArray array = null;
		while(result.next()) {
			JSONObject obj = new JSONObject();
			obj.put("docId", result.getInt("docId"));
			obj.put("nodeType", "2");
			obj.put("cateId", result.getInt("cateId"));
			obj.put("cateName", result.getString("cateName"));
			obj.put("dirId", result.getInt("dirId"));
			obj.put("dirName", result.getString("dirName"));
			obj.put("docName", result.getString("docName"));
			obj.put("docCreated", result.getString("docCreated"));
			obj.put("docCreateDate", CommonUtils.formatDateTime(result.getTimestamp("docCreateDate")));
			obj.put("docUpLoad", result.getString("docUpLoad"));
			obj.put("docDown", result.getInt("docDown"));
			obj.put("lastModified", CommonUtils.formatDateTime(result.getTimestamp("lastModified")));
			obj.put("docType", result.getString("docType"));
			obj.put("docSize", result.getString("docSize"));
			obj.put("description", result.getString("description"));
			obj.put("fileDirPath", result.getString("fileDirPath"));
			// Only this finder adds the selected key, and it is always the string "false".
			obj.put("selected", "false");
			array = (JSONArray) map.get(obj.getInt("dirId"));
			if(array == null) {
				array = new JSONArray();
			}
			array.add(obj);
			map.put(obj.getInt("dirId"), array);
		}
		result.close();
		pst.close();
		return map;
	}

	/**
	 * Takes the newest number documents across the whole table and then groups them by dirId, so
	 * the limit caps the total count rather than the count per directory.
	 */
	@Override
	public Map findMapByCategory(Connection con, int number) throws SQLException {
		Map map = new HashMap();
		DirectoryDetail directoryDetail = null;
		// Rows come newest first, so each directory's array is also ordered newest first.
		PreparedStatement pst = con.prepareStatement("select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath from documentinfo order by docCreateDate desc limit " + number);
		ResultSet result = pst.executeQuery();
		JSONArray array = null;
		while(result.next()) {
			JSONObject obj = new JSONObject();
			obj.put("docId", result.getInt("docId"));
			obj.put("nodeType", "2");
			obj.put("cateId", result.getInt("cateId"));
			obj.put("cateName", result.getString("cateName"));
			obj.put("dirId", result.getInt("dirId"));
			obj.put("dirName", result.getString("dirName"));
			obj.put("docName", result.getString("docName"));
			obj.put("docCreated", result.getString("docCreated"));
			obj.put("docCreateDate", CommonUtils.formatDateTime(result.getTimestamp("docCreateDate")));
			obj.put("docUpLoad", result.getString("docUpLoad"));
			obj.put("docDown", result.getInt("docDown"));
			obj.put("lastModified", CommonUtils.formatDateTime(result.getTimestamp("lastModified")));
			obj.put("docType", result.getString("docType"));
			obj.put("docSize", result.getString("docSize"));
			obj.put("description", result.getString("description"));
			obj.put("fileDirPath", result.getString("fileDirPath"));
			array = (JSONArray) map.get(obj.getInt("dirId"));
			if(array == null) {
				array = new JSONArray();
			}
			array.add(obj);
			map.put(obj.getInt("dirId"), array);
		}
		result.close();
		pst.close();
		return map;
	}

	/**
	 * Builds a filtered query from whichever search fields of detail are non-empty and groups the
	 * matching documents by dirId. With no filters set, the where 1=1 base returns every row.
	 */
	@Override
	public Map findMapByDocument(Connection con, DirectoryDetail detail) throws SQLException {
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload, docDown, docUploadDate, docType,docSize, description, fileDirPath,lastModified from documentinfo where 1=1";
		Map map = new HashMap();
		// values bound to the placeholders, in order
		List<String> params = new ArrayList<String>();
		// The detail fields follow the mapping findAll uses when reading rows: description holds
		// the start of a date range and owner holds its end day. service picks which column they
		// bound: "create" for docCreateDate and "modified" for lastModified. Any other service
		// value, or either bound empty, applies no date filter.
		if (detail.getService() != null && detail.getService().equals("create") && detail.getDescription() != null && !detail.getDescription().equals("") && detail.getOwner() != null && !detail.getOwner().equals("")) {
			sql += " and docCreateDate > ? and docCreateDate < ?";
			params.add(detail.getDescription());
			// The end day gets " 23:59:59" appended, so a plain day can be passed in. Both bounds
			// are strict, so a value equal to the start string, or exactly 23:59:59 on the end
			// day, is left out.
			params.add(detail.getOwner() + " 23:59:59");
		}
		// At most one of these two blocks can apply, since service cannot equal both "create" and
		// "modified".
		if (detail.getService() != null && detail.getService().equals("modified") && detail.getOwner() != null && !detail.getOwner().equals("") && detail.getDescription() != null && !detail.getDescription().equals("")) {
			sql += " and lastModified > ? and lastModified < ?";
			params.add(detail.getDescription());
			params.add(detail.getOwner() + " 23:59:59");
		}
        // createDate, parentName and created filter docCreated, docUpload and cateName by exact
        // match; these are the same columns findAll copies into those fields.
        if (detail.getCreateDate() != null  && !detail.getCreateDate().equals("")) {  
            sql += " and docCreated = ?";  
            params.add(detail.getCreateDate());
        }
        if (detail.getParentName() != null && !detail.getParentName().equals("")) {  
            sql += " and docUpload = ?";  
            params.add(detail.getParentName());
        }
        // Wrapping the name in % makes this a substring match, so a name of "plan" finds "project
        // plan.doc". A % or _ inside the name also acts as a LIKE wildcard.
        if (detail.getName() != null && !detail.getName().equals("")) {
        	sql += " and docName like ?";  
        	params.add("%" + detail.getName() + "%");
        } 
        if (detail.getCreated() != null && !detail.getCreated().equals("")) {
        	sql += " and cateName = ?";  
        	params.add(detail.getCreated());
        }  
		PreparedStatement pst = con.prepareStatement(sql);
		// Placeholders are numbered from 1 in the order the conditions were appended, so params
		// must grow in step with each sql fragment. Every value is bound as a string, including
		// the date bounds.
		for (int i = 0; i < params.size(); i++) {
			pst.setString(i + 1, params.get(i));
		}
		ResultSet result = pst.executeQuery();
		JSONArray array = null;
		while(result.next()) {
			JSONObject obj = new JSONObject();
			obj.put("docId", result.getInt("docId"));
			obj.put("nodeType", "2");
			obj.put("cateId", result.getInt("cateId"));
			obj.put("cateName", result.getString("cateName"));
			obj.put("dirId", result.getInt("dirId"));
			obj.put("dirName", result.getString("dirName"));
			obj.put("docName", result.getString("docName"));
			obj.put("docCreated", result.getString("docCreated"));
			obj.put("docCreateDate", CommonUtils.formatDateTime(result.getTimestamp("docCreateDate")));
			obj.put("docUpLoad", result.getString("docUpLoad"));
			obj.put("docDown", result.getInt("docDown"));
			obj.put("lastModified", CommonUtils.formatDateTime(result.getTimestamp("lastModified")));
			obj.put("docType", result.getString("docType"));
			obj.put("docSize", result.getString("docSize"));
			obj.put("description", result.getString("description"));
			obj.put("fileDirPath", result.getString("fileDirPath"));
			array = (JSONArray) map.get(obj.getInt("dirId"));
			if(array == null) {
				array = new JSONArray();
			}
			array.add(obj);
			map.put(obj.getInt("dirId"), array);
		}
		result.close();
		pst.close();
		return map;
	}
	
	/**
	 * Returns every document as a DirectoryDetail, in whatever order the database yields rows.
	 */
	@Override
	public List findAll(Connection con) throws SQLException {
		List list = new ArrayList();
		DirectoryDetail directoryDetail = null;
		PreparedStatement pst = con.prepareStatement("select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath from documentinfo");
		ResultSet result = pst.executeQuery();
		while(result.next()) {
			// Columns map onto fields as follows: docId to id, cateId to sortOrder, cateName to
			// created, dirId to level, dirName to path, docName to name, docCreated to createDate,
			// docCreateDate to description, docUpload to parentName, docDown to type,
			// docUploadDate to tag, lastModified to owner, docType to remark, docSize to alias,
			// description to code and fileDirPath to disk. insert reads the same fields back in
			// the same way.
			directoryDetail = new DirectoryDetail();
			directoryDetail.setId(result.getInt("docId"));
			directoryDetail.setSortOrder(result.getInt("cateId"));
			directoryDetail.setCreated(result.getString("cateName"));
			directoryDetail.setLevel(result.getInt("dirId"));
			directoryDetail.setPath(result.getString("dirName"));
			directoryDetail.setName(result.getString("docName"));
			directoryDetail.setCreateDate(result.getString("docCreated"));
			directoryDetail.setDescription(CommonUtils.formatDateTime(result.getTimestamp("docCreateDate")));
			directoryDetail.setParentName(result.getString("docUpLoad"));
			directoryDetail.setType(result.getInt("docDown"));
			directoryDetail.setTag(result.getString("docUpLoadDate"));
			directoryDetail.setOwner(CommonUtils.formatDateTime(result.getTimestamp("lastModified")));
			directoryDetail.setRemark(result.getString("docType"));
			directoryDetail.setAlias(result.getString("docSize"));
			directoryDetail.setCode(result.getString("description"));
			directoryDetail.setDisk(result.getString("fileDirPath"));
			list.add(directoryDetail);
		}
		result.close();
		pst.close();
		return list;
	}
	
	/**
	 * Applies the same filters as findMapByDocument but returns a flat list of DirectoryDetail,
	 * filled the way findAll fills them, rather than JSON grouped by directory.
	 */
	@Override
	public List findListByDocument(Connection con, DirectoryDetail detail) throws SQLException {
		String sql = "select docId, cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload, docDown, docUploadDate, docType,docSize, description, fileDirPath,lastModified from documentinfo where 1=1";
		List list = new ArrayList();
		DirectoryDetail directoryDetail = null;
		// values bound to the placeholders, in order
		List<String> params = new ArrayList<String>();
		if (detail.getService() != null && detail.getService().equals("create") && detail.getDescription() != null && !detail.getDescription().equals("") && detail.getOwner() != null && !detail.getOwner().equals("")) {
			sql += " and docCreateDate > ? and docCreateDate < ?";
			params.add(detail.getDescription());
			params.add(detail.getOwner() + " 23:59:59");
		}
		if (detail.getService() != null && detail.getService().equals("modified") && detail.getOwner() != null && !detail.getOwner().equals("") && detail.getDescription() != null && !detail.getDescription().equals("")) {
			sql += " and lastModified > ? and lastModified < ?";
			params.add(detail.getDescription());
			params.add(detail.getOwner() + " 23:59:59");
		}
        if (detail.getCreateDate() != null  && !detail.getCreateDate().equals("")) {  
            sql += " and docCreated = ?";  
            params.add(detail.getCreateDate());
        }
        if (detail.getParentName() != null && !detail.getParentName().equals("")) {  
            sql += " and docUpload = ?";  
            params.add(detail.getParentName());
        }
        if (detail.getName() != null && !detail.getName().equals("")) {
        	sql += " and docName like ?";  
        	params.add("%" + detail.getName() + "%");
        } 
        if (detail.getCreated() != null && !detail.getCreated().equals("")) {
        	sql += " and cateName = ?";  
        	params.add(detail.getCreated());
        }  
		// As in findMapByDocument, the binding order of params must match the order the conditions
		// were appended to sql.
		PreparedStatement st = con.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			st.setString(i + 1, params.get(i));
		}
	    ResultSet result = st.executeQuery();
		while(result.next()) {
			directoryDetail = new DirectoryDetail();
			directoryDetail.setId(result.getInt("docId"));
			directoryDetail.setSortOrder(result.getInt("cateId"));
			directoryDetail.setCreated(result.getString("cateName"));
			directoryDetail.setLevel(result.getInt("dirId"));
			directoryDetail.setPath(result.getString("dirName"));
			directoryDetail.setName(result.getString("docName"));
			directoryDetail.setCreateDate(result.getString("docCreated"));
			directoryDetail.setDescription(CommonUtils.formatDateTime(result.getTimestamp("docCreateDate")));
			directoryDetail.setParentName(result.getString("docUpLoad"));
			directoryDetail.setOwner(CommonUtils.formatDateTime(result.getTimestamp("lastModified")));
			directoryDetail.setType(result.getInt("docDown"));
			directoryDetail.setTag(result.getString("docUpLoadDate"));
			directoryDetail.setRemark(result.getString("docType"));
			directoryDetail.setAlias(result.getString("docSize"));
			directoryDetail.setCode(result.getString("description"));
			directoryDetail.setDisk(result.getString("fileDirPath"));
			list.add(directoryDetail);
		}
		result.close();
		st.close();
		return list;
	}

	/**
	 * True when the directory dirId already holds a document named exactly docName. A
	 * single matching row is enough.
	 */
	@Override
	public boolean existsByName(Connection con, int dirId, String docName) throws SQLException {
		boolean flag = false;
		PreparedStatement pst = con.prepareStatement("select docName from documentinfo where dirId = ? and docName = ?");
		pst.setInt(1, dirId);
		pst.setString(2, docName);
		ResultSet result = pst.executeQuery();
		if (result.next()) {
			flag = true;
		}
		result.close();
		pst.close();
		return flag;
	}

	/**
	 * Returns only the names of documents whose dirId equals id, one entry per row, so two rows
	 * with the same name give two entries. An id with no rows gives an empty list.
	 */
	@Override
	public List findByCategory(Connection con, int id) throws SQLException {
		List list = new ArrayList();
		PreparedStatement pst = con.prepareStatement("select docName from documentinfo where dirId = ?");
		pst.setInt(1, id);
		ResultSet result = pst.executeQuery();
		while(result.next()) {
			list.add(result.getString("docName"));
		}
		result.close();
		pst.close();
		return list;
	}

	/**
	 * Inserts one document using the field mapping findAll uses and returns the docId the database
	 * generated, or 0 when no key comes back.
	 */
	@Override
	public int insert(Connection con, DirectoryDetail directoryDetail) throws SQLException {
		PreparedStatement pst = con.prepareStatement("insert into documentinfo(cateId, cateName, dirId, dirName, docName, docCreated, docCreateDate, docUpload, docDown, docUploadDate, lastModified,docType,docSize, description, fileDirPath) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
		// index advances once per setter, so the setter order must follow the column list in the
		// SQL exactly; moving or adding a column means changing both. docId is not in the list, so
		// the database assigns it.
		int index = 1;
		pst.setInt(index ++, directoryDetail.getSortOrder());
		pst.setString(index ++, directoryDetail.getCreated());
		pst.setInt(index ++, directoryDetail.getLevel());
		pst.setString(index ++, directoryDetail.getPath());
		pst.setString(index ++, directoryDetail.getName());
		pst.setString(index ++, directoryDetail.getCreateDate());
		pst.setString(index ++, directoryDetail.getDescription());
		pst.setString(index ++, directoryDetail.getParentName());
		pst.setInt(index ++, directoryDetail.getType());
		pst.setString(index ++, directoryDetail.getTag());
		pst.setString(index ++, directoryDetail.getOwner());
		pst.setString(index ++, directoryDetail.getRemark());
		pst.setString(index ++, directoryDetail.getAlias());
		pst.setString(index ++, directoryDetail.getCode());
		pst.setString(index ++, directoryDetail.getDisk());
		pst.executeUpdate();
		int id = 0;
		// getGeneratedKeys returns keys here because the statement was prepared with
		// RETURN_GENERATED_KEYS. The first column of the first key row is taken as the new docId.
		ResultSet result = pst.getGeneratedKeys();
		if (result.next()) {
			id = result.getInt(1);
		}
		pst.close();
		return id;
	}

	/**
	 * Keeps the row and overwrites docUpload with parentName and lastModified with owner for the
	 * document with obj's id, following the finders' field mapping. An id with no row updates
	 * nothing and raises no error.
	 */
	@Override
	public void deleteDocument(Connection con, DirectoryDetail obj) throws SQLException {
		PreparedStatement pst = con.prepareStatement("update documentinfo set docUpload = ?, lastModified = ? where docId = ?");
		pst.setString(1, obj.getParentName());
		pst.setString(2, obj.getOwner());
		pst.setInt(3, obj.getId());
		pst.executeUpdate();
		pst.close();
	}

	/**
	 * Adds one to the docDown counter of the document with obj's id; only the id field of obj is
	 * read.
	 */
	@Override
	public void update(Connection con, DirectoryDetail obj) throws SQLException {
		PreparedStatement pst = con.prepareStatement("update documentinfo set docDown = (docDown + 1)  where docId = ?");
		pst.setInt(1, obj.getId());
		pst.executeUpdate();
		pst.close();
	}

	/**
	 * Applies the same increment as update to every element, sent as one batch on a single
	 * statement. Each element must be a DirectoryDetail, and a docId that appears twice in the
	 * list is incremented twice.
	 */
	@Override
	public void saveAll(Connection con, List list) throws SQLException {
		PreparedStatement pst = con.prepareStatement("update documentinfo set docDown = (docDown + 1)  where docId = ?");
		int number = list.size();
		for(int i = 0; i < number; i++) {
			pst.setInt(1, ((DirectoryDetail) list.get(i)).getId());
			pst.addBatch();
		}
		pst.executeBatch();
		pst.close();
	}

	/**
	 * Reads the userName column of user_table, not documentinfo, and returns the names in row
	 * order.
	 */
	@Override
	public List findAllDocuments(Connection con) throws SQLException {
		List list = new ArrayList();
		PreparedStatement pst = con.prepareStatement("select userName from user_table");
		ResultSet result = pst.executeQuery();
		while(result.next()) {
			list.add(result.getString("userName"));
		}
		result.close();
		pst.close();
		return list;
	}
	
	/**
	 * Removes the document row with this docId. setInt unboxes the Integer, so a null id throws a
	 * NullPointerException before the delete is executed.
	 */
	@Override
	public void deleteById(Connection con, Integer id) throws SQLException {
		PreparedStatement pst = con.prepareStatement("delete from documentinfo where docId = ?");
		pst.setInt(1, id);
		pst.executeUpdate();
		pst.close();
	}

}
