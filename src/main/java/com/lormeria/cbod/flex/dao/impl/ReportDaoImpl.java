/*
 * Stores, reads, refreshes and deletes saved chart report definitions in the tc_report table of a
 * project schema, keyed by project and user name. Report data moves as Maps of strings: buildList
 * produces maps with a "reportName" key, the same key persistMap reads when inserting, and numeric
 * fields are parsed from strings. filterList refreshes the fields of caller-supplied maps from the
 * database by matching "id", and saveAll deletes the reports listed in its maps. Each method opens
 * its own session and closes it before returning.
 */
package com.lormeria.cbod.flex.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.ListQueryService;

public class ReportDaoImpl extends UserScopedDao implements ListQueryService {

	@Override
	public List listByName(int projectId, String ename) throws SQLException {
		// Returns every stored name equal to ename in the project, so an empty list means no
		// report of that name exists there.
		String schema = describe(projectId);
		List qlst = new ArrayList();
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Session session = null;
		session = openSession();
		conn = session.connection();
		StringBuffer query = new StringBuffer();
		query.append(new StringBuilder("select name from ").append(schema).append(".tc_report where projectId = ? and name = ?").toString());
		pstmt = conn.prepareStatement(new String(query));
		int i = 1;
		pstmt.setInt(i++, projectId);
		pstmt.setString(i++, ename);

		rs = pstmt.executeQuery();
		while (rs.next()) {
			qlst.add(rs.getString(1));
		}
		rs.close();
		pstmt.close();
		conn.close();
		closeSession(session);
		return qlst;
	}

	@SuppressWarnings("unchecked")
	public void persistMap(Map attrMap) throws SQLException {
		// projectId, seriesType and chartType arrive as strings and are parsed with
		// Integer.parseInt, so a missing or non-numeric value throws before anything is inserted.
		String schema = describe(Integer.parseInt((String) attrMap
				.get("projectId")));
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer psql = new StringBuffer(
				new StringBuilder(
						"insert into ")
						.append(schema)
						.append(".tc_report (name,seriesType,seriesConditions,conditions,chartType,userName,projectId) value(?,?,?,?,?,?,?)")
						.toString());
		Session session = null;
		session = openSession();
		conn = session.connection();
		pstmt = conn.prepareStatement(new String(psql));
		int index = 1;
		// The em dash U+2014 in the report name is replaced by an ASCII hyphen; a missing
		// "reportName" fails here.
		pstmt.setString(index++, ((String) attrMap.get("reportName"))
				.replaceAll("\u2014", "-"));
		pstmt.setInt(index++, Integer.parseInt((String) attrMap
				.get("seriesType")));
		// Missing seriesConditions or conditions are stored as empty strings rather than NULL.
		String sc = attrMap.get("seriesConditions") == null ? ""
				: (String) attrMap.get("seriesConditions");
		pstmt.setString(index++, sc);
		String conditions = attrMap.get("conditions") == null ? "" : (String) attrMap
				.get("conditions");

		pstmt.setString(index++, conditions);
		pstmt.setInt(
				index++,
				Integer.parseInt((String) attrMap
						.get("chartType")));
		pstmt.setString(index++, (String) attrMap.get("userName"));
		pstmt.setInt(
				index++,
				Integer.parseInt((String) attrMap
						.get("projectId")));
		pstmt.executeUpdate();
		// The insert is committed on this connection before it is closed.
		conn.commit();
		pstmt.close();
		conn.close();
		closeSession(session);
	}

	/**
	 * Deletes, rather than saves, each listed report. Every map needs string "projectId" and "id"
	 * values, while the schema comes from the projectId argument.
	 */
	public void saveAll(List list, Integer projectId) throws SQLException {
		String schema = describe(projectId);
		Connection conn = null;
		PreparedStatement pstmt = null;
		Session session = null;
		session = openSession();
		conn = session.connection();
		StringBuffer sql = new StringBuffer(
				new StringBuilder(
						"delete from ")
						.append(schema)
						.append(".tc_report where projectId = ? and id = ?")
						.toString());

		pstmt = conn.prepareStatement(new String(sql));
		int index = 1;
		int len = list.size();
		for (int i = 0; i < len; i++) {
			pstmt.setInt(index++, Integer.parseInt((String) ((Map) list
					.get(i)).get("projectId")));
			pstmt.setInt(index++, Integer.parseInt((String) ((Map) list
					.get(i)).get("id")));
			pstmt.addBatch();
			// Each batch entry binds parameters 1 and 2 again, so the index is reset after
			// addBatch.
			index = 1;
		}

		pstmt.executeBatch();
		conn.commit();
		pstmt.close();
		closeSession(session);
	}

	public List filterList(List list, String userName, int projectId)
			throws SQLException {

		String schema = describe(projectId);
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		StringBuffer psql = new StringBuffer(
				new StringBuilder(
						"select id, name, seriesType, seriesConditions, conditions, chartType, userName, projectId from ")
						.append(schema)
						.append(".tc_report where projectId = ? and userName = ?")
						.toString());
		Session session = openSession();
		conn = session.connection();
		pstmt = conn.prepareStatement(new String(psql));
		int index = 1;
		pstmt.setInt(index++, projectId);
		pstmt.setString(index++, userName);
		rs = pstmt.executeQuery();
		// For every stored report of this user and project, the whole list is scanned, and maps
		// whose "id" equals the row id get their fields overwritten. For example, 3 maps and 2
		// rows make 6 comparisons. Maps with no matching row keep their values, "reportName" is
		// never refreshed, and the same list instance is returned.
		while (rs.next()) {
			int len = list.size();
			Map m = null;
			for (int i = 0; i < len; i++) {
				m = (Map) list.get(i);
				// Every map must hold a String "id"; a missing id makes this comparison fail.
				if (((String) m.get("id")).toString().equals(
						rs.getString("id"))) {
					m.put("seriesType", rs.getString("seriesType"));
					m.put("seriesConditions", rs.getString("seriesConditions"));
					m.put("conditions", rs.getString("conditions"));
					m.put("chartType", rs.getString("chartType"));
					m.put("userName", rs.getString("userName"));
					m.put("projectId", rs.getString("projectId"));
				}

			}
		}
		rs.close();
		pstmt.close();
		conn.close();
		closeSession(session);
		return list;
	}

	/**
	 * Builds one map per report of the user and project named in vo, with every column read as a
	 * string.
	 */
	public List buildList(Map vo, Integer projectId) throws SQLException {
		String schema = describe(projectId);
		List qlst = new ArrayList();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		StringBuffer psql = new StringBuffer(
				new StringBuilder(
						"select id, name, seriesType, seriesConditions, conditions, chartType, userName, projectId from ")
						.append(schema)
						.append(".tc_report where projectId = ? and userName = ?")
						.toString());
		Session session = openSession();
		Connection conn = session.connection();
		pstmt = conn.prepareStatement(new String(psql));
		int index = 1;
		pstmt.setInt(index++, Integer.parseInt((String) vo.get("projectId")));
		pstmt.setString(index++, (String) vo.get("userName"));
		rs = pstmt.executeQuery();
		Map hash = null;
		while (rs.next()) {
			hash = new HashMap();
			hash.put("id", rs.getString("id"));
			// The name column is stored under "reportName", the key persistMap reads, so these
			// maps use the same naming as the insert path.
			hash.put("reportName", rs.getString("name"));
			hash.put("seriesType", rs.getString("seriesType"));
			hash.put("seriesConditions", rs.getString("seriesConditions"));
			hash.put("conditions", rs.getString("conditions"));
			// conditions 在列表中置为空
			hash.put("conditions", "");
			hash.put("chartType", rs.getString("chartType"));
			hash.put("userName", rs.getString("userName"));
			hash.put("projectId", rs.getString("projectId"));
			qlst.add(hash);
		}
		rs.close();
		pstmt.close();
		conn.close();
		closeSession(session);
		return qlst;
	}
}
