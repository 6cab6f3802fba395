package com.norvono.dbi;

/**
 * One pick-list entry; value is the stored code, and desc and display are the texts shown for it.
 */
public class PickListItem {
	private String plname;
	private int index;
	private String value;
	private String desc;
	private String display;
	private int pkid;
	
	public int getPkid() {
		return pkid;
	}

	public void setPkid(int pkid) {
		this.pkid = pkid;
	}

	public PickListItem(){
		super();
	}
	
	/**
	 * The five-argument constructor leaves pkid at 0; set it separately when it is needed.
	 */
	public PickListItem(String plname,int index,String value,String desc,String display){
		this.plname=plname;
		this.index=index;
		this.value=value;
		this.desc=desc;
		this.display=display;
	}
	
	/**
	 * @return Returns the desc.
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * @param desc The desc to set.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * @return Returns the display.
	 */
	public String getDisplay() {
		return display;
	}
	/**
	 * @param display The display to set.
	 */
	public void setDisplay(String display) {
		this.display = display;
	}
	/**
	 * @return Returns the index.
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @param index The index to set.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @return Returns the plname.
	 */
	public String getPlname() {
		return plname;
	}
	/**
	 * @param plname The plname to set.
	 */
	public void setPlname(String plname) {
		this.plname = plname;
	}
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
