/*
 * Struts form bean for a notice: an id, title, contents, significance and status, two more
 * strings, and an uploaded file held as a FormFile. Struts fills these by property name from
 * request parameters before the action runs. validate returns null, which Struts treats as no
 * errors, so every submission passes validation in this class.
 */
package com.ixvavex.testcenter.FormBean;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 用于通告上传及保存的实现bean
 *
 */
public class NoticeForm extends ActionForm {

	/**
	 * Public constant for other classes to reference; this class never reads it.
	 */
	public static final String ERROR_PROPERTY_MAX_LENGTH_EXCEEDED = "org.apache.struts.webapp.upload.MaxLengthExceeded";
	
	private int pkId;//通告索引
	private String title;//标题
	private String contents;//内容
	private int significance;//重要性
	private int status;//状态
	private String path;//发布者
	private String noticeId;//高权限人员

	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public int getSignificance() {
		return significance;
	}
	public void setSignificance(int significance) {
		this.significance = significance;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getPkId() {
		return pkId;
	}
	public void setPkId(int pkId) {
		this.pkId = pkId;
	}
	
    /**
     * Protected, so subclasses can reach the uploaded file directly; it stays null until
     * setTheFile is called.
     */
    protected FormFile theFile;
    
    public FormFile getTheFile() {
        return theFile;
    }
    
    public void setTheFile(FormFile theFile) {
        this.theFile = theFile;
    }
    
    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        Object errors = null;
        return null;
    }

}
