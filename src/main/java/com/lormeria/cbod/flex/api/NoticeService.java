package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.Notice;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Notice lookups keyed by project and notice type. Every method can throw SQLException.
 */
public interface NoticeService {
	Vector listNotices(int projectId, int noticeType, int readFlag, int priority) throws SQLException;

	boolean hasNotice(int projectId, int noticeType) throws SQLException;
	
	int countNotices(int projectId, int noticeType) throws SQLException;
	
	boolean checkNotice(Notice notice) throws SQLException;
	
	boolean saveNotice(Notice notice) throws SQLException;
	
	/**
	 * Unlike the other lookups, this one takes a nullable Integer id rather than an int.
	 */
	Vector listNoticesByUser(Integer id) throws SQLException;
}
