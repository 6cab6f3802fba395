package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean holding machine fields (cpu, clock speed, ip, manufacturer) alongside export
 * format fields. The int fields read 0 when unset, and the Integer fields endRow, maxLength,
 * minLength, precision, skipHeader, startRow2 and useHeader read null.
 */
public class ExportConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private int clockSpeed;
	private String comment2;
	private int cpuCount;
	private int cpuInstalledCore;
	private int cpuInstalledSilicon;
	private String cpuManufacturer;
	private String cpuProcessorType;
	private String dateFormat;
	private String defaultValue;
	/**
	 * delimiter, separator, quoteChar and escapeChar are Strings, so each may hold more than one
	 * character or be empty.
	 */
	private String delimiter;
	private String encoding;
	/**
	 * endRow and startRow2 are stored independently, and nothing here keeps the start at or before
	 * the end.
	 */
	private Integer endRow;
	private String escapeChar;
	private int id;
	/**
	 * ip is a plain String with no format check.
	 */
	private String ip;
	private String manuType;
	private String manufacturer;
	/**
	 * minLength and maxLength are not checked against each other.
	 */
	private Integer maxLength;
	private Integer minLength;
	private int mode;
	private String nullValue;
	private Integer precision;
	private String prefix;
	private String quoteChar;
	/**
	 * rowLimit is a primitive int, so an unset limit reads 0 and cannot be told apart from an
	 * explicit 0.
	 */
	private int rowLimit;
	private String separator;
	private String sheetName;
	/**
	 * skipHeader and useHeader are Integer flags rather than booleans, so they can be null as well
	 * as any number.
	 */
	private Integer skipHeader;
	private Integer startRow2;
	private String suffix;
	private String template;
	private Integer useHeader;

	public int getClockSpeed() {
		return clockSpeed;
	}

	public void setClockSpeed(int clockSpeed) {
		this.clockSpeed = clockSpeed;
	}

	public String getComment2() {
		return comment2;
	}

	public void setComment2(String comment2) {
		this.comment2 = comment2;
	}

	public int getCpuCount() {
		return cpuCount;
	}

	public void setCpuCount(int cpuCount) {
		this.cpuCount = cpuCount;
	}

	public int getCpuInstalledCore() {
		return cpuInstalledCore;
	}

	public void setCpuInstalledCore(int cpuInstalledCore) {
		this.cpuInstalledCore = cpuInstalledCore;
	}

	public int getCpuInstalledSilicon() {
		return cpuInstalledSilicon;
	}

	public void setCpuInstalledSilicon(int cpuInstalledSilicon) {
		this.cpuInstalledSilicon = cpuInstalledSilicon;
	}

	public String getCpuManufacturer() {
		return cpuManufacturer;
	}

	public void setCpuManufacturer(String cpuManufacturer) {
		this.cpuManufacturer = cpuManufacturer;
	}

	public String getCpuProcessorType() {
		return cpuProcessorType;
	}

	public void setCpuProcessorType(String cpuProcessorType) {
		this.cpuProcessorType = cpuProcessorType;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public Integer getEndRow() {
		return endRow;
	}

	public void setEndRow(Integer endRow) {
		this.endRow = endRow;
	}

	public String getEscapeChar() {
		return escapeChar;
	}

	public void setEscapeChar(String escapeChar) {
		this.escapeChar = escapeChar;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getManuType() {
		return manuType;
	}

	public void setManuType(String manuType) {
		this.manuType = manuType;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getNullValue() {
		return nullValue;
	}

	public void setNullValue(String nullValue) {
		this.nullValue = nullValue;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getQuoteChar() {
		return quoteChar;
	}

	public void setQuoteChar(String quoteChar) {
		this.quoteChar = quoteChar;
	}

	public int getRowLimit() {
		return rowLimit;
	}

	public void setRowLimit(int rowLimit) {
		this.rowLimit = rowLimit;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public Integer getSkipHeader() {
		return skipHeader;
	}

	public void setSkipHeader(Integer skipHeader) {
		this.skipHeader = skipHeader;
	}

	public Integer getStartRow2() {
		return startRow2;
	}

	public void setStartRow2(Integer startRow2) {
		this.startRow2 = startRow2;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public Integer getUseHeader() {
		return useHeader;
	}

	public void setUseHeader(Integer useHeader) {
		this.useHeader = useHeader;
	}
}
