/*
 * Stores and reads notices in a per-project schema whose name is testcenter_ followed by the
 * project id. Supported operations are paged listing, counting, insert, update, delete, and a
 * listing of recently created notices. Each method opens its own Hibernate session and works
 * either through Hibernate's SQL query API or through the session's JDBC connection. With status
 * 1, listNotices and countNotices select the project's notices plus those with project id -1,
 * limited to status 1. With any other status they select all of the project's notices, so the
 * count matches the pages. Several methods catch every exception, print it, and return an empty
 * result, 0 or false instead of throwing.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.Notice;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.NoticeService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class NoticeDao extends BaseDao implements
		NoticeService {
	/**
	 * The logger is taken for RequirementDao's class, so log lines from this class appear under
	 * that name.
	 */
	Logger logger= Logger.getLogger(RequirementDao.class);
	/**
	 * Returns one page of notices, newest modification first; when the query fails or finds
	 * nothing, the result is an empty vector.
	 */
	@Override
	public Vector listNotices(int projectId,int currPage, int pageSize,
			int status) throws SQLException {
		Vector notices = new Vector();
		Session sess = null;
		// currPage counts from 1: with currPage 3 and pageSize 20, the first 40 rows are skipped
		// and up to 20 are returned.
		int firstPageNo = (currPage-1)*pageSize;
		int maxResult = pageSize;
		try{
			sess = openSession();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from testcenter_").append(projectId).append(".tc_notices");
			if(status == 1){
				// The status is written into the SQL text, and in this branch it can only be 1;
				// both branches keep exactly one placeholder, for the project id.
				sb.append(" where (project_Id=? or project_Id=-1) and status="+status);
			}else{
				sb.append(" where project_Id=?");
			}
			sb.append(" order by modified_date desc");
			List list = sess.createSQLQuery(sb.toString()).setInteger(0, projectId).setFirstResult(firstPageNo).setMaxResults(maxResult).list();
			if(list.size()>0){
				Object[] objs = null;
				for(int i = 0;i<list.size();i++){
					// Columns come by position from select *, so this mapping follows the table's
					// physical column order: index 3 is read as significance, 4 as status, and 6
					// as the created date.
					objs = (Object[])list.get(i);
					Notice notice = new Notice();
					if(objs[0]!=null)
						notice.setPid(Integer.parseInt(objs[0].toString()));
					if(objs[1]!=null)
						notice.setTitle(objs[1].toString());
					if(objs[2]!=null)
						notice.setContent(objs[2].toString());
					if(objs[3]!=null)
						notice.setSignificance(Integer.parseInt(objs[3].toString()));
					if(objs[4]!=null)
						notice.setStatus(Integer.parseInt(objs[4].toString()));
					if(objs[5]!=null)
						notice.setCreateUser(objs[5].toString());
					if(objs[6]!=null)
						notice.setCreateDate(CommonUtils.stripExtension(objs[6].toString()));
					else
						notice.setCreateDate(null);
					if(objs[7]!=null)
						notice.setProjectId(Integer.parseInt(objs[7].toString()));
					if(objs[8]!=null)
						notice.setModifedUser(objs[8].toString());
					if(objs[9]!=null)
						notice.setModifedDate(CommonUtils.stripExtension(objs[9].toString()));
					notices.add(notice);
				}
				// With rows, the method returns here; with no rows, or after a caught exception,
				// it falls through to the empty vector below.
				return notices;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(sess!=null){
				sess.close();
			}
		}
			return notices;
	}

	/**
	 * Deletes the notice with the given pk_id from the project's schema and returns true whenever
	 * no exception escapes, including when no row had that id.
	 */
	@Override
	public boolean hasNotice(int projectId, int noticeId) throws SQLException {
		Session sess = null;
		Connection con = null;
		Statement stmt = null;
		try{
			sess = HibernateSessionFactory.getSession();
			Transaction tx = sess.beginTransaction();
			StringBuffer sb = new StringBuffer();
			sb.append("delete from testcenter_").append(projectId).append(".tc_notices where pk_id="+noticeId);
			con = sess.connection();
			stmt = con.createStatement();
			stmt.execute(sb.toString());
			stmt.close();
			stmt = null;
			con.close();
			con = null;
			tx.commit();
		}finally{
			closeSession(sess);
		}
			return true;
	}

	/**
	 * Builds the same filter as listNotices, with values written inline, and returns 0 when the
	 * query fails.
	 */
	@Override
	public int countNotices(int projectId, int status) throws SQLException {
		int countRows = 0;
		Session sess = null;
		Connection con = null;
		Statement stmt=null;
		ResultSet rs = null;
		try{
			sess = openSession();
			con = sess.connection();
			stmt=con.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) count from testcenter_").append(projectId).append(".tc_notices ");
			if(status==1){
				sb.append(" where (project_Id=").append(projectId).append(" or project_Id=-1)").append(" and status=").append(status);
			}else{
				sb.append(" where project_Id=").append(projectId);
			}
			rs = stmt.executeQuery(sb.toString());
			if(rs.next()){
				countRows = rs.getInt(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeResources(rs,stmt,con,sess);
		}
		return countRows;
	}

	/**
	 * Inserts with the pk_id already held by the notice and, if the driver returns a generated
	 * key, writes it back into the notice. The creation date and user fill both the created and
	 * modified columns. It returns false on any exception, including a null creation date.
	 */
	@Override
	public boolean saveNotice(Notice notice) throws SQLException {
		Session sess = null;
		Connection con = null;
		PreparedStatement pstmt=null;
		ResultSet rs = null;
		try{
			sess = openSession();
			con = sess.connection();
			con.setAutoCommit(false);
			pstmt = con.prepareStatement("insert into testcenter_"+notice.getProjectId()+".tc_notices(pk_id,title,content,status,significance,created_date,project_id,created_user,modifed_user,modified_date) values(?,?,?,?,?,?,?,?,?,?)",
							 			  Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, notice.getPid());
			pstmt.setString(2, notice.getTitle());
			pstmt.setString(3, notice.getContent());
			pstmt.setInt(4, notice.getStatus());
			pstmt.setInt(5, notice.getSignificance());
			pstmt.setString(6, notice.getCreateDate().toString());
			pstmt.setInt(7, notice.getProjectId());
			pstmt.setString(8, notice.getCreateUser());
			pstmt.setString(9, notice.getCreateUser());
			pstmt.setString(10, notice.getCreateDate().toString());
			pstmt.execute();
			rs = pstmt.getGeneratedKeys();
			if(rs.next()){
				notice.setPid(rs.getInt(1));
			}
			logger.debug("........notice.id:"+notice.getPid());
			con.commit();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			closeSession(sess);
		}
			return true;
	}

	/**
	 * Updates the editable fields and the modification stamp of the row with the notice's pk_id;
	 * it returns true even if no row matched and false on any exception.
	 */
	@Override
	public boolean checkNotice(Notice notice) throws SQLException {
		Session sess = null;
		Connection con = null;
		PreparedStatement pstmt=null;
		try{
			sess = openSession();
			org.hibernate.Transaction tx = sess.beginTransaction();
			con=sess.connection();
			pstmt = con.prepareStatement("update testcenter_"+notice.getProjectId()+".tc_notices set title = ?,content=?,status=?,significance=?" +
					" ,modified_date =?,modifed_user=? where pk_id=?");
			pstmt.setString(1, notice.getTitle());
			pstmt.setString(2, notice.getContent());
			pstmt.setInt(3, notice.getStatus());
			pstmt.setInt(4, notice.getSignificance());
			pstmt.setString(5, notice.getModifedDate().toString());
			pstmt.setString(6, notice.getModifedUser());
			pstmt.setInt(7, notice.getPid());
			pstmt.execute();
			tx.commit();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			closeSession(sess);
		}
			return true;
	}
	
	//查询九天前到当前日期的所有公告
	public Vector listNoticesByUser(Integer projectId) throws SQLException{
		// Selects the project's notices whose creation date falls on or after today minus nine
		// days, newest first; rows with project id -1 are not included.
		Session sess = openSession();
		Connection con = sess.connection();
		PreparedStatement p = null;
		ResultSet rs = null;
		Vector vector = new Vector();
		StringBuffer sb = new StringBuffer();
		sb.append("select n.pk_id,n.title,n.content,n.significance,n.status,n.created_user,n.created_date,n.modifed_user,n.modified_date from ");
		sb.append("testcenter_").append(projectId).append(".tc_notices n ");
		sb.append("where n.project_id = ? and DATE_SUB(CURDATE(),INTERVAL 9 DAY)<= date(n.created_date)order by created_date desc");
		p = con.prepareStatement(sb.toString());
		p.setInt(1, projectId);
		rs = p.executeQuery();
		while(rs.next()){
			Notice note = new Notice();
			note.setPid(rs.getInt("pk_id"));
			note.setTitle(rs.getString("title"));
			note.setContent(rs.getString("content"));
			note.setSignificance(rs.getInt("significance"));
			note.setStatus(rs.getInt("status"));
			note.setCreateDate(rs.getString("created_date"));
			note.setCreateUser(rs.getString("created_user"));
			note.setModifedDate(rs.getString("modified_date"));
			note.setModifedUser(rs.getString("modifed_user"));
			vector.add(note);
		}
		closeResources(rs, p, con, sess);
		return vector;
	}
}
