/*
 * Mutable holder for one item of an image, linked to its TCDImageBeanVo by imageBeanId. It carries
 * a type code, text, a raw list of names, and a script-info time id and name.
 */
package ixvavex.tcder.bean.image.vo;

import java.util.List;

/**
 * 用于存放TCDImageItem的VO
 * */
public class TCDImageItemVo {
	private String timeId;
	private String imageBeanId;//关联TCDImageBeanVo
	/**
	 * Primitive int, so an unset type reads as 0; this class defines no meaning for any code.
	 */
	private int type;
	private String text;
	/**
	 * Raw List with no element type and no default, so it is null until set and callers must cast
	 * its elements themselves.
	 */
	private List beIncludeBySwinlaneNameList;
	
	private String tcdScriptInfoTimeId;
	private String tcdScriptInfoName;
	
	/**
	 * The accessors spell TCDScriptInfo in upper case while the fields are lower case, so bean
	 * tools see the property as TCDScriptInfoTimeId, not tcdScriptInfoTimeId.
	 */
	public String getTCDScriptInfoTimeId() {
		return tcdScriptInfoTimeId;
	}
	public void setTCDScriptInfoTimeId(String tcdScriptInfoTimeId) {
		this.tcdScriptInfoTimeId = tcdScriptInfoTimeId;
	}
	public String getTCDScriptInfoName() {
		return tcdScriptInfoName;
	}
	public void setTCDScriptInfoName(String tcdScriptInfoName) {
		this.tcdScriptInfoName = tcdScriptInfoName;
	}
	public String getTimeId() {
		return timeId;
	}
	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
	public String getImageBeanId() {
		return imageBeanId;
	}
	public void setImageBeanId(String imageBeanId) {
		this.imageBeanId = imageBeanId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public List getBeIncludeBySwinlaneNameList() {
		return beIncludeBySwinlaneNameList;
	}
	public void setBeIncludeBySwinlaneNameList(List beIncludeBySwinlaneNameList) {
		this.beIncludeBySwinlaneNameList = beIncludeBySwinlaneNameList;
	}
	
}
