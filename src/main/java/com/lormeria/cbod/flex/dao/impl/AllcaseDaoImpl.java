/*
 * Reads rows of a project's allcase table, in the schema that describe(projectId) names, in two
 * ways. queryAllcases fetches rows whose tier matches any given value and links them into
 * parent/child trees by parent_id. queryCasesByKeys returns name/table_name pairs from two private
 * helpers that share one connection. The first helper finds the tiers of given pk_ids and then
 * level-1 rows under those tier prefixes; the second fetches rows by pk_id directly. The public
 * methods open and close their own session, while the helpers close only their own statement and
 * result set.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.AllcaseDao;

/**
 * 查询所有测试用例（与父类一起）
 * 
 */
public class AllcaseDaoImpl extends UserScopedDao implements AllcaseDao{
	
	Logger logger = Logger.getLogger(AllcaseDaoImpl.class);

	/**
	 * 按tier查询测试用例，并按parent_id组织成树
	 */
	public Vector queryAllcases(Set allParent, Integer projectId) throws SQLException {
		// A null or empty set returns an empty vector without opening a session, which also avoids
		// building an empty "and ()" clause.
		Vector retArray = new Vector();
		if(allParent==null ||allParent.size()==0){
			return retArray;
		}
        
		Session session = null;
		Connection conn =null;
		ResultSet rs = null;
		PreparedStatement statm = null;
		try{
				session = openSession();
				conn = session.connection();
				Map allcases = new HashMap();
				StringBuffer sql = new StringBuffer();
				// The project id is concatenated into the SQL text, while each tier value gets its
				// own "tier=?" placeholder joined by " or "; for example, three tiers give
				// "(tier=? or tier=? or tier=?)".
				sql.append(new StringBuilder("select pk_id,name,parent_id,tier from ").append(describe(projectId)).append(".allcase where project_id = ").toString())
					.append(projectId).append(" and (");
				int i=0;
				// The values are discarded here (it.next() runs as the update step), so this loop
				// only counts placeholders; i becomes 1 after the first pass so every later term
				// is prefixed with " or ".
				for(Iterator it=allParent.iterator(); it.hasNext(); it.next()){
					if(i>0){
						sql.append(" or ");
					}else if(i==0){
						i++;
					}
			        sql.append("tier=?");
				}
				// A row can only be attached to a parent that was already read, so rows are sorted
				// by tier to bring parents ahead of their children.
				sql.append(") order by tier");
				logger.debug("...sql:"+sql.toString());
				
				statm = conn.prepareStatement(sql.toString());
				// tier值作为参数绑定
				int index = 1;
				// The same unmodified set is iterated again, so the values bind in the order the
				// placeholders were counted; each element must be a String or the cast fails.
				for(Iterator it=allParent.iterator(); it.hasNext(); ){
					statm.setString(index++, (String) it.next());
				}
				rs = statm.executeQuery();
				
				while(rs.next()) {
					Allcase entity = new Allcase();
					entity.setName(rs.getString(2));
					entity.setPkId(rs.getInt(1));
					entity.setParentId(rs.getInt(3));
					entity.setTier(rs.getString(4));
					
					// When a row's parent_id has not been seen, the row becomes a root in
					// retArray; otherwise it is handed to its parent through setChildren. In both
					// cases its pk_id is recorded so later rows can hang under it. For example,
					// rows (pk 1, parent 0) then (pk 5, parent 1) give one root, 1, with child 5.
					if(allcases.containsKey(entity.getParentId())==false) {
						allcases.put(entity.getPkId(), entity);
						retArray.add(entity);
					}else {
						Allcase parentAllcase = (Allcase) allcases.get(entity.getParentId());
						if(parentAllcase!=null) {
							parentAllcase.setChildren(entity);
						}
						
						allcases.put(entity.getPkId(), entity);
					}
					
				}
				
				allcases.clear();	
		}finally{
			// Runs on success and on SQLException, so the connection and session are released
			// either way.
			closeResources(rs, statm, conn, session);
		}
		
		return retArray;
	}

	/**
	 * 1查询所有一级的测试用例；
	 * 2再加上按pkId查询的测试用例，返回合并结果
	 */
	public List queryCasesByKeys(List topLevel, List allLevel, Integer projectId) throws SQLException {
		List retList = null;
		Session session = null;
		Connection conn =null;
		List qlst = null;
		try{
				session = openSession();
				conn = session.connection();
				
				// Both helpers run on this one connection. The tier-based pairs come first and the
				// pk_id pairs are appended to them; if the tier query gives null, the pk_id list
				// is used alone, so the result is null when both helpers yield null.
				List tiers = queryTopLevelByTiers(topLevel, conn, projectId);
				retList = queryByPkIds(allLevel, conn, projectId);
				if(tiers!=null){
					if(retList!=null){
						tiers.addAll(retList);
					}
				}else{
					tiers = retList;
				}
				qlst = tiers;
		}finally{
			// Only the connection and session are closed here because each helper closes its own
			// statement and result set.
			closeResources(null, null, conn, session);
		}
		
		return qlst;
	}
	/**
	 * 查询给定pkId所在tier下的一级测试用例（name, table_name）
	 * @param topLevel
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	private List queryTopLevelByTiers(List topLevel, Connection conn, Integer projectId) throws SQLException{
		List tiers = null;
		List qlst = null;
		ResultSet rs = null;
		PreparedStatement pstm = null;
		try{
			// A null or empty topLevel skips both queries and returns null.
			if(topLevel!=null && topLevel.size()>0){
		        tiers = new ArrayList(topLevel.size());
				StringBuffer psql = new StringBuffer();
				
				psql.append(new StringBuilder("select tier from ").append(describe(projectId)).append(".allcase where project_id = ? and (").toString());
				int ii=0;
				for(Iterator itr=topLevel.iterator(); itr.hasNext(); ){
					if(ii>0){
						psql.append(" or ");
					}else{
						ii++;
					}
					// Ids are written into the SQL as literals, so each element must be an
					// Integer; only project_id is bound as a parameter.
					psql.append("pk_id=").append((Integer) itr.next());
				}
				psql.append(")");
				
				pstm = conn.prepareStatement(psql.toString());
		        pstm.setInt(1, projectId);
		        rs = pstm.executeQuery();
				while(rs.next()){
					tiers.add(rs.getString(1));
				}
				// If none of the given ids exist, null is returned at once; the finally block
				// still closes the first result set and statement.
				if(tiers.size()==0){
					return qlst;
				}
				psql.delete(0, psql.length());
				
				// The first query found at least one tier here, so the "and (...)" clause is never empty.
				psql.append(new StringBuilder("select name,table_name from ").append(describe(projectId)).append(".allcase where level = 1 and project_id = ? and (").toString());
				int i=0;
				for(Iterator it=tiers.iterator(); it.hasNext(); it.next()){
					if(i>0){
						psql.append(" or ");
					}else{
						i++;
					}
					// Each tier becomes one "tier like ?" term; the loop only counts and discards
					// the values, just like the counting loop in queryAllcases.
					psql.append("tier like ?");
				}
				psql.append(")");
				
				pstm = conn.prepareStatement(psql.toString());
				pstm.setInt(1, projectId);
				// tier前缀作为参数绑定
				int index = 2;
				for(Iterator it=tiers.iterator(); it.hasNext(); ){
					pstm.setString(index++, (String) it.next() + "%");
				}
				
				rs = pstm.executeQuery();
				
				// qlst stays null when the second query finds no level-1 rows; otherwise the first
				// row is added here and the loop adds the rest.
				if(rs.next()){
					qlst = new ArrayList();
					qlst.add(new String[]{rs.getString(1), rs.getString(2)});
				}
				while(rs.next()){
					qlst.add(new String[]{rs.getString(1), rs.getString(2)});
				}

			}
		}finally{
			// The connection belongs to queryCasesByKeys, so it is not closed here.
			closeResources(rs, pstm, null, null);
		}
				
		return qlst;
		
	}
	
	/**
	 * 按pkId查询测试用例（name, table_name）
	 * @param topLevel
	 * @return
	 * @throws SQLException
	 */
	private List queryByPkIds(List topLevel, Connection conn, Integer projectId) throws SQLException{
		List qlst = null;
		PreparedStatement pstm0 = null;
		ResultSet rs = null;
		StringBuffer psql = null;
		try{
			// Null or empty input returns null, which queryCasesByKeys treats as "nothing to
			// append".
			if(topLevel!=null && topLevel.size()>0){
		        qlst = new ArrayList(topLevel.size());

				psql = new StringBuffer();
				psql.append(new StringBuilder("select name,table_name from ").append(describe(projectId)).append(".allcase where project_id = ? and (").toString());
				int j=0;
				for(Iterator itr=topLevel.iterator(); itr.hasNext(); ){
					if(j>0){
						psql.append(" or ");
					}else{
						j++;
					}
					// As in queryTopLevelByTiers, the ids are inlined as literals and must be
					// Integers; unlike that helper, this query has no level filter.
					psql.append("pk_id=").append((Integer) itr.next());
				}
				psql.append(")");
				
				pstm0 = conn.prepareStatement(psql.toString());
		        pstm0.setInt(1, projectId);
		        rs = pstm0.executeQuery();
		        
				while(rs.next()){
					// Each result is a two-element array {name, table_name}, the same shape the
					// tier-based helper produces, so the two lists can be merged.
					qlst.add(new String[]{rs.getString(1), rs.getString(2)});
				}
			}
		}finally{
			closeResources(rs, pstm0, null, null);
		}
				
		return qlst;
		
	}	
	
}
