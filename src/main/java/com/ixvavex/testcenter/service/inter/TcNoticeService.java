/*
 * Declares the notice service contract over NoticeModel and NoticeFileModel objects. Most methods
 * declare TestCenterException. saveNoticeFile, checkNotice and the two paging lists declare none,
 * and findNotice declares Exception.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;
import com.ixvavex.testcenter.exception.TestCenterException;

import java.util.List;

import net.sf.json.JSONObject;

public interface TcNoticeService {

	public JSONObject queryNotice(String name) throws TestCenterException;
	public List listNotices(String projectId, String type) throws TestCenterException;
	public int saveNotice(NoticeModel noticeModel) throws TestCenterException;	
	public boolean deleteNotice(String id,String name,String type) throws TestCenterException;
	public boolean publishNotice(String type,List id_name_objs,String projectId) throws TestCenterException;
	public boolean updateNotice(NoticeModel noticeModel) throws TestCenterException;
	public int saveNoticeFile(NoticeFileModel noticeFileModel);
	public boolean checkNotice(JSONObject context);
	public List listNoticePage(int pageNum,int pageSize);
	public List listNoticeByType(int groupId,int pageSize);
	/**
	 * pageNumber is a boxed Integer, so null compiles here; listNoticePage and listNoticeByType
	 * take primitive ints.
	 */
	public NoticeModel findNotice(String groupName,Integer pageNumber) throws Exception;
}
