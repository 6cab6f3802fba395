package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean. No setter checks or normalizes its value, and nothing here combines scheme,
 * host, path, query and fragment.
 */
public class RequestTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	private int flags;
	private String fragment;
	private String host;
	/**
	 * machId is the only boxed number, so it may be null. flags, rgId and timeout are primitives
	 * and read 0 when unset.
	 */
	private Integer machId;
	private String machName;
	private String manuType;
	private String operateState;
	private String osType;
	private String owner;
	private String path;
	private String query;
	private int rgId;
	private String scheme;
	/**
	 * No unit is fixed here, and a timeout left unset is 0.
	 */
	private int timeout;

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getMachId() {
		return machId;
	}

	public void setMachId(Integer machId) {
		this.machId = machId;
	}

	public String getMachName() {
		return machName;
	}

	public void setMachName(String machName) {
		this.machName = machName;
	}

	public String getManuType() {
		return manuType;
	}

	public void setManuType(String manuType) {
		this.manuType = manuType;
	}

	public String getOperateState() {
		return operateState;
	}

	public void setOperateState(String operateState) {
		this.operateState = operateState;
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

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public int getRgId() {
		return rgId;
	}

	public void setRgId(int rgId) {
		this.rgId = rgId;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
