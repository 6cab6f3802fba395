/*
 * Reads the allcase rows of a project and scene, and uses them to copy stored values inside that
 * project's allcase_set_io table. listAllcases opens and releases its own session, while
 * queryAllcases only borrows a connection, so updateSetIoValues can call it inside its own
 * transaction. updateSetIoValues first gathers name/value pairs of type 5 for every allcase table
 * name. Then, for each pair whose name is a key of the given map, it writes the pair's value into
 * type-4 rows named by the mapped value. All updates commit together, or roll back on a
 * SQLException.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class AllcaseSetIoDao extends DependsCleaner{
	Logger logger8 = Logger.getLogger(AllcaseSetIoDao.class);
	//查询出所有关联的表module
	public List listAllcases(int sceneId, int projectId) throws SQLException{
		// The session and connection live only for this call; the finally block releases both
		// whether the query returns or throws.
		Session sess=null;
		Connection con=null;
		try{
			sess = openSession();
			con = sess.connection();
			return queryAllcases(sceneId, projectId, con);
		}finally{
			closeResources(null,null,con,sess);
		}
	}
	
	/**
	 * Returns null, not an empty list, when no row matches, so every caller must test for null
	 * before iterating.
	 */
	private List queryAllcases(int sceneId, int projectId, Connection con)
			throws SQLException {
		PreparedStatement attcase_p = null;
		ResultSet attcase_rs = null;
		StringBuffer attcaseSql = new StringBuffer();
		List result = null;
		try{
			// The schema part comes from describe(projectId) by concatenation, because a
			// placeholder can bind only values, not identifiers; the two ids are bound below.
			attcaseSql.append("select pk_Id,name,table_Name from ").append(describe(projectId)).append(".allcase where project_id = ? and fk_scene_id = ?");
			attcase_p = con.prepareStatement(
					attcaseSql.toString());
			attcase_p.setInt(1, projectId);
			attcase_p.setInt(2, sceneId);
			attcase_rs = attcase_p.executeQuery();
			while(attcase_rs.next()){
				// The list is created on the first row only, which is why an empty result comes
				// back as null.
				if(result==null) result = new ArrayList();
				Allcase allcase = new Allcase();
				allcase.setPkId(attcase_rs.getInt(1));
				allcase.setName(attcase_rs.getString(2));
				allcase.setTableName(attcase_rs.getString(3));
				result.add(allcase);
			}
		}finally{
			// Leaves the passed connection open; the caller closes it.
			closeResources(attcase_rs, attcase_p, null, null);
		}
		return result;
	}

	/**
	 * Each map key is matched against a set row's name, and the map value names the type-4 row to
	 * overwrite.
	 */
	public void updateSetIoValues(Map map,int projectId, int sceneId) throws SQLException {
		Session sess=null;
		Connection con=null;
		PreparedStatement select_set_p = null;
		PreparedStatement update_set_p = null;
		ResultSet select_set_rs = null;
		try {
			sess = openSession();
			con = sess.connection();
			// Autocommit is off, so every batch below becomes visible only at the commit, or is
			// undone by the rollback in the catch.
			con.setAutoCommit(false);
			//查询出set值
			StringBuffer sb = new StringBuffer();
			sb.append("select name,value from ").append(describe(projectId)).append(".allcase_set_io");
			sb.append(" where project_id = ? and type = ? and set_name = ?");
			select_set_p = con.prepareStatement(sb.toString());
			//update set值 为最新值
			StringBuffer update_sb = new StringBuffer();
			update_sb.append("update ").append(describe(projectId)).append(".allcase_set_io");
			update_sb.append(" set value = ? where project_id = ? and type = ? and name = ? and set_name = ?");
			update_set_p = con.prepareStatement(update_sb.toString());
			// This call leaves con open for the statements prepared above.
			List allcases = queryAllcases(sceneId, projectId, con);
			if(allcases!=null){
				Allcase allcase = null;
				// Collects triples of name, value and table name across all allcases, so every
				// table's set rows are gathered before any update runs.
				List set = null;
				for(Iterator childIt =allcases.iterator();childIt.hasNext();){
					allcase = (Allcase)childIt.next();
					select_set_p.setInt(1, projectId);
					select_set_p.setInt(2, 5);//5表示set值
					select_set_p.setString(3, allcase.getTableName());//set 值作用域在表module
					select_set_rs = select_set_p.executeQuery();
					while(select_set_rs.next()){
						if(set==null) set = new ArrayList();
						set.add(new String[]{select_set_rs.getString(1),select_set_rs.getString(2),allcase.getTableName()});
					}
				}
				if(set!=null){
					int i=0;
					String[] srcArr = null;
					for(Iterator it=set.iterator();it.hasNext();){
						srcArr = (String[])it.next();
						// Example: the triple {"A","10","T1"} with the map entry A→B updates the
						// type-4 row named B in set T1 to the value 10; triples whose name is not
						// a map key are skipped.
						if(map.containsKey(srcArr[0])){
							update_set_p.setString(1, srcArr[1]);
							update_set_p.setInt(2, projectId);
							update_set_p.setInt(3, 4);//4 表示self值
							update_set_p.setString(4, (String)map.get(srcArr[0]));
							update_set_p.setString(5, srcArr[2]);
							update_set_p.addBatch();
							i++;
							// Sends a batch every 30 queued updates; with 65 matches, batches go
							// at 30 and 60, and the remaining 5 are sent at the final executeBatch
							// after the loop.
							if(i % 30 == 0 ){
								update_set_p.executeBatch();
							}
						}
					}
					if(i>0) update_set_p.executeBatch();
				}
			}
			con.commit();
		}catch(SQLException e){
			con.rollback();
			logger8.error(e.getMessage());
			throw e;
		}finally{
			// Closing is split into two calls so that both prepared statements get closed; the
			// second call also releases the connection and the session.
			closeResources(select_set_rs, update_set_p, null, null);
			closeResources(null, select_set_p, con, sess);
		}
	}

}
