package com.ixvavex.testcenter.service;

import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * 公告数据接口 (NoticeDao)
 */
public interface NoticeService {

	public List listNotices(int projectId) throws Exception;

	public int saveNotice(NoticeModel notice) throws Exception;

	/**
	 * markRead and queryNoticeById take projectId first, then pkId.
	 */
	public boolean markRead(int projectId, int pkId) throws Exception;

	public NoticeModel queryNoticeById(int projectId, int pkId) throws Exception;

	public boolean assignNotices(int projectId, List noticeId) throws Exception;

	public boolean updateNotice(NoticeModel notice) throws Exception;

	public boolean importNotice(JSONObject notice);

	/**
	 * Here noticeId comes first and projectId second, the reverse of markRead.
	 */
	public List listNoticeRange(int noticeId, int projectId);

	public int addNoticeFile(NoticeFileModel noticeFile);

	public boolean hasFile(NoticeFileModel notice);

}
