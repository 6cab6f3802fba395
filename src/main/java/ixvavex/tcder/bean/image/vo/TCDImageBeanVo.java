/*
 * Mutable holder for an image record. The three-argument constructor sets the time id, image name
 * and add time together, while the two URL strings are filled only through their setters.
 */
package ixvavex.tcder.bean.image.vo;

/**
 * 用于存放TCDImageBean的VO
 * */
public class TCDImageBeanVo {
	
	private String timeId;
	private String imageName;
	/**
	 * Kept as a String, so no date format is parsed or checked here.
	 */
	private String addTime;
	private String vkdOrVsdImageUrl;
	private String imageViewUrl;
	
	
	public String getVkdOrVsdImageUrl() {
		return vkdOrVsdImageUrl;
	}
	public void setVkdOrVsdImageUrl(String vkdOrVsdImageUrl) {
		this.vkdOrVsdImageUrl = vkdOrVsdImageUrl;
	}
	public String getImageViewUrl() {
		return imageViewUrl;
	}
	public void setImageViewUrl(String imageViewUrl) {
		this.imageViewUrl = imageViewUrl;
	}
	public TCDImageBeanVo(String timeId, String imageName, String addTime) {
		this.timeId = timeId;
		this.imageName = imageName;
		this.addTime = addTime;
	}
	
	/**
	 * Leaves every field null, so callers must fill the fields through the setters before reading
	 * them.
	 */
	public TCDImageBeanVo(){
		
	}
	
	public String getTimeId() {
		return timeId;
	}
	
	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
	
	public String getImageName() {
		return imageName;
	}
	
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	public String getAddTime() {
		return addTime;
	}
	
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	
}
