package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean with many independent fields. No setter checks its argument, and no field is
 * derived from another.
 */
public class TestCaseInfo implements Serializable {

	/**
	 * Fixed, so adding a field keeps older serialized instances readable, with the new field at
	 * its default. Changing a field's type breaks that.
	 */
	private static final long serialVersionUID = 1L;

	private String author;
	private String code;
	private String comment;
	private String content;
	private String coreFrame;
	private String coreVersion;
	private String coreWidth;
	private String description;
	private String dispatch;
	private String domainName;
	private String group;
	private String hostName;
	/**
	 * id, machId, machineId and version are the only primitives and read 0 when unset. Every other
	 * field reads null.
	 */
	private int id;
	private String label;
	private String language;
	/**
	 * machId and machineId are separate fields, so setting one leaves the other unchanged.
	 */
	private int machId;
	private int machineId;
	private String mark;
	private String name;
	private String os;
	private String osCreatedLevel;
	private String osLevel;
	private String osMainVersion;
	private String osManufacturer;
	private String osReviser;
	private String osType;
	private String owner;
	private String path;
	private String publish;
	private String region;
	private String release;
	private String status;
	private String tag;
	/**
	 * timeZone is a plain String, and nothing here checks it against known zone ids.
	 */
	private String timeZone;
	private String title;
	private String type;
	/**
	 * type and types are separate Strings, and nothing here keeps them consistent.
	 */
	private String types;
	private String url;
	/**
	 * version and versionStr are independent too. Setting the number does not update the string,
	 * nor the reverse.
	 */
	private int version;
	private String versionStr;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCoreFrame() {
		return coreFrame;
	}

	public void setCoreFrame(String coreFrame) {
		this.coreFrame = coreFrame;
	}

	public String getCoreVersion() {
		return coreVersion;
	}

	public void setCoreVersion(String coreVersion) {
		this.coreVersion = coreVersion;
	}

	public String getCoreWidth() {
		return coreWidth;
	}

	public void setCoreWidth(String coreWidth) {
		this.coreWidth = coreWidth;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDispatch() {
		return dispatch;
	}

	public void setDispatch(String dispatch) {
		this.dispatch = dispatch;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getMachId() {
		return machId;
	}

	public void setMachId(int machId) {
		this.machId = machId;
	}

	public int getMachineId() {
		return machineId;
	}

	public void setMachineId(int machineId) {
		this.machineId = machineId;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsCreatedLevel() {
		return osCreatedLevel;
	}

	public void setOsCreatedLevel(String osCreatedLevel) {
		this.osCreatedLevel = osCreatedLevel;
	}

	public String getOsLevel() {
		return osLevel;
	}

	public void setOsLevel(String osLevel) {
		this.osLevel = osLevel;
	}

	public String getOsMainVersion() {
		return osMainVersion;
	}

	public void setOsMainVersion(String osMainVersion) {
		this.osMainVersion = osMainVersion;
	}

	public String getOsManufacturer() {
		return osManufacturer;
	}

	public void setOsManufacturer(String osManufacturer) {
		this.osManufacturer = osManufacturer;
	}

	public String getOsReviser() {
		return osReviser;
	}

	public void setOsReviser(String osReviser) {
		this.osReviser = osReviser;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionStr() {
		return versionStr;
	}

	public void setVersionStr(String versionStr) {
		this.versionStr = versionStr;
	}
}
