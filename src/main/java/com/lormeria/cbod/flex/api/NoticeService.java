package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.Notice;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Notice lookups keyed by project and notice type. Every method can throw SQLException.
 */
public interface NoticeService {
	Vector listNotices(int projectId, int currPage, int pageSize, int status) throws SQLException;

	boolean hasNotice(int projectId, int noticeId) throws SQLException;
	
	int countNotices(int projectId, int status) throws SQLException;
	
	boolean checkNotice(Notice notice) throws SQLException;
	
	boolean saveNotice(Notice notice) throws SQLException;
	
	/**
	 * Unlike the other lookups, this one takes a nullable Integer projectId rather than an int.
	 */
	Vector listNoticesByUser(Integer projectId) throws SQLException;
}
