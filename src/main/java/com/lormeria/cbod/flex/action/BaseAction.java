package com.lormeria.cbod.flex.action;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Flex端各Action的基类：即manualtest的BaseAction，另加Flex端Action调用的几个方法
 */
public class BaseAction extends com.ixvavex.manualtest.struts.action.BaseAction {

	/** 以JSON回写Flex端 */
	protected void writeResponse(HttpServletResponse response, String json) throws IOException {
		writeJsonResponse(response, json);
	}

	/**
	 * resolvePath and getBasePath both return exactly what getRealPath returns.
	 */
	protected String resolvePath(HttpServletRequest request, String path) {
		return getRealPath(request, path);
	}

	protected String getBasePath(HttpServletRequest request, String path) {
		return getRealPath(request, path);
	}

	/** 文件下载的响应头 */
	protected void setDownloadHeaders(HttpServletResponse response, String fileName) throws IOException {
		response.setContentType("application/octet-stream");
		// The name is URL-encoded as UTF-8, so spaces become "+" and non-ASCII characters become
		// %XX sequences in the header.
		response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
	}

	/** 客户端IP */
	protected String getIpAddr(HttpServletRequest request) {
		// Returns the address of the connection's peer as is; no forwarding headers are read.
		return request.getRemoteAddr();
	}
}
