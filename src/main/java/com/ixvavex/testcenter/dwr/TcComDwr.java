/*
 * Exposes component management to browser script through DWR, with each call handing the work to
 * componentService along with getProjectId(). Editing calls first check isOwnEnditRight and, if it
 * fails, return a fixed refusal string instead of throwing. Two session attributes carry state
 * between calls: "group_Name", set by getTree and setGroupName and read by storeComponent, and the
 * ComBean under "comBean", updated by setCompoentName and setTreeStr and read by getTree and the
 * manual-component calls. File calls work under the real path of uploadDir. The subdirectory is
 * the part of a script name before its first "_", and isWithinDir checks containment before any
 * read or write.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.service.inter.ComponentService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContext;
import uk.ltd.getahead.dwr.WebContextFactory;

public class TcComDwr extends BaseDwr {
	private ComponentService componentService = TcServiceLocator
			.getInstance().componentService();

	private static String emptyValue = "";

	/**
	 * Web-app relative path that getRealPath maps to a filesystem directory; script "calc_1" lives
	 * under its subdirectory "calc".
	 */
	private String uploadDir = "/uploadfile/com_manage";

	public TcComDwr() {
		moduleName = "comcontrol";
	}

	/**
	 * Copies the current user's name and data condition from getUserSummary into componentService,
	 * so the service has them before the calls that invoke this.
	 */
	private void refreshUserInfo() {
		componentService.setUername(getUserSummary().getUserName());
		componentService.setUserDataCondition(getUserSummary().getUction());
	}

	/**
	 * 获取组件树节点，并在session中记录当前分组名称
	 */
	public List getTree(String parentNodeId) {
		// "*" is not recorded as a group, so the previous group_Name stays in force. Any other id
		// becomes the session's current group, and getSession(true) creates a session if none
		// exists.
		if (!"*".equals(parentNodeId)) {
			WebContextFactory.get().getHttpServletRequest().getSession(true)
					.setAttribute("group_Name", parentNodeId);
		}
		refreshUserInfo();
		return componentService.queryByCombo(parentNodeId, loadComBean(),
				getProjectId());
	}

	/* 保存组件分组 */
	public String storeComponentGroup(String planId) {
		// 判断1 用户是否有权限 读权限没影响。
		if (!isOwnEnditRight()) {
			// The refusal comes back as an ordinary return value, so the browser side must compare
			// the text to detect it.
			return "对不起，你不具有编辑权限";
		}
		refreshUserInfo();
		return componentService.findValue(planId, getProjectId());
	}

	/* 获取继承关系中的父模块和子模块字符串 */
	public String queryInheritChildCom(String childCom) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		return componentService.lookupText(childCom, getProjectId());
	}

	/* 简单树根据ID删除Node */
	public String deleteComponentNode(String name, int rootType) {
		// 判断1 用户是否有权限 读权限没影响。
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		refreshUserInfo();
		String savePath = WebContextFactory.get().getHttpServletRequest()
				.getRealPath(uploadDir);
		return componentService.buildRecord(name, savePath, rootType,
				getProjectId());
	}

	/*
	 * 保存组件信息 values为组件的属性值
	 */
	public String storeComponent(String[] values, String[] exeNames) {
		// 判断1 用户是否有权限 读权限没影响。
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		String planStr = "";
		WebContext webContext = WebContextFactory.get();
		HttpServletRequest request = webContext.getHttpServletRequest();
		HttpSession session = request.getSession(false);
		if (exeNames != null && exeNames.length > 0
				&& Integer.valueOf(values[0]) == 1) {
		}
		String savePath = request.getRealPath(uploadDir);
		// 需要将之前的粉碎
		for (String scriptName : exeNames == null ? new String[0] : exeNames) {
			if (!scriptName.equals(values[6])) {
				componentService.resolveCode(savePath,
						scriptName.substring(0, scriptName.indexOf("_")), 1);
			}
		}
		// No session gives an empty group. So does a session without group_Name, via the null
		// check below; otherwise the stored name is trimmed.
		String groupName = session == null ? "" : (String) session
				.getAttribute("group_Name");
		refreshUserInfo();
		return componentService.exportRows(values, groupName == null ? "" : groupName.trim(),
				getProjectId(), savePath);
	}

	/*
	 * 更新组件属性的树节点名称
	 */
	public String updateComponentName(String nodeId, String nodeName, int type) {
		// 判断1 用户是否有权限 读权限没影响。
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		return componentService.renderSummary(nodeId.trim(), nodeName.trim(),
				type, getProjectId());
	}

	/*
	 * 更新组件属性的树节点信息
	 */
	public String updateComponent(String[] values, String[] exeNames) {
		// 判断1 用户是否有权限 读权限没影响。
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		WebContext webContext = WebContextFactory.get();
		HttpServletRequest request = webContext.getHttpServletRequest();
		String savePath = request.getRealPath(uploadDir);
		// Only when values[0] parses to 1 are old scripts passed to resolveCode; a non-numeric
		// values[0] throws NumberFormatException. values[5] holds the script being kept.
		if (Integer.valueOf(values[0]) == 1) {
			String message = CommonUtils.trimOrDefault(values[5].toString(),
					emptyValue);
			if (exeNames != null && exeNames.length > 0) {
				for (String scriptName : exeNames) {
					// Trace: message "calc_1" with exeNames ["calc_1","old_2",""] passes only
					// "old" to resolveCode, because the matching name and the empty name are
					// skipped. With an empty message, every non-empty name is passed.
					if (!scriptName.equals(message) && !"".equals(scriptName)) {
						componentService.resolveCode(savePath, scriptName
								.substring(0, scriptName.indexOf("_")), 1);
					} else {
						if (("").equals(message) && !("").equals(scriptName)) {
							componentService.resolveCode(savePath,
									scriptName.substring(0, scriptName
											.indexOf("_")), 1);
						}
					}
				}
			}

		}
		return componentService.joinValues(values, getProjectId(), savePath);
	}

	/*
	 * 获取查询的结果信息 componentName 组件名称信息
	 */
	public List getComponentInfo(String componentName) {
		WebContext webContext = WebContextFactory.get();
		HttpServletRequest request = webContext.getHttpServletRequest();
		String savePath = request.getRealPath(uploadDir);
		// Storing the name in the session ComBean before the query lets later saveManualComponent
		// and deleteManualComponent calls use it.
		this.setCompoentName(componentName);
		return componentService.queryList(componentName, savePath,
				getProjectId());
	}

	public String Hello() {
		return "true";
	}

	/* 保存分组名称 */
	public void setGroupName(String groupName) {
		WebContext webContext = WebContextFactory.get();
		HttpServletRequest request = webContext.getHttpServletRequest();
		HttpSession session = request.getSession(false);
		// With no session, getSession(false) returns null. The resulting exception is caught and
		// only a stack trace is printed, so nothing is stored and the caller sees no error.
		try {
			session.setAttribute("group_Name", groupName);
		} catch (Exception ex) {
			try {
				throw new Exception("session已过期");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/*
	 * 获取脚本信息 groupName 计划分组
	 */
	public List getScriptName(String groupName) {
		return componentService.listPairs(groupName, getProjectId());
	}

	/*
	 * 删除不再使用的脚本文件
	 */
	public String deleteUseLessFile(String oldName, String[] newNames, int delType) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		// Empty or null newNames return "". The loop skips oldName, stops at the first "fail" from
		// resolveCode and returns it, and otherwise returns the result of the last call.
		String result = "";
		if (newNames != null && newNames.length > 0) {
			WebContext webContext = WebContextFactory.get();
			HttpServletRequest request = webContext.getHttpServletRequest();
			String savePath = request.getRealPath(uploadDir);
			for (String scriptName : newNames) {
				if (!scriptName.equals(oldName)) {
					result = componentService
							.resolveCode(savePath, scriptName.substring(0,
									scriptName.indexOf("_")), delType);
					if ("fail".equals(result)) {
						return result;
					}
				}
			}
		}
		return result;
	}

	/*
	 * 下载文件 fileName 文件名称
	 */
	public void downloadFile(String fileName) {
		WebContext webContext = WebContextFactory.get();
		HttpServletRequest request = webContext.getHttpServletRequest();
		HttpServletResponse response = webContext.getHttpServletResponse();
		FileInputStream bufferreader = null;
		ServletOutputStream outstream = null;
		try {
			outstream = response.getOutputStream();
			String savePath = request.getRealPath(uploadDir);
			// The path is savePath/prefix, e.g. "calc_1" gives ".../com_manage/calc". It is a
			// directory, and the file sent is the first entry in listFiles order, which File
			// leaves unspecified. The download is named with the requested fileName, not the
			// stored file's name.
			File fileObject = new File(savePath + "/"
					+ fileName.substring(0, fileName.indexOf("_")));
			if (fileObject.exists()
					&& isWithinDir(new File(String.valueOf(savePath)),
							fileObject)) {
				File[] files = fileObject.listFiles();
				// 只输出目录中的第一个文件
				if (files.length > 0) {
					response.setContentType("application/x-msdownload");
					response.setHeader("Content-Disposition",
							"attachment;filename=" + fileName);
					File file = files[0];
					bufferreader = new FileInputStream(file);
					byte[] buffer = new byte[bufferreader.available()];
					bufferreader.read(buffer, 0, buffer.length);
					outstream.write(buffer);
					outstream.flush();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here whether the copy succeeded, found nothing to send or
			// threw.
			try {
				if (bufferreader != null) {
					bufferreader.close();
				}
				if (outstream != null) {
					outstream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/* 判断文件是否已经存在 */
	public String isFileExit(String newComName) {
		// Only a non-empty name whose file lies inside the upload directory and exists gives
		// "exist". For example, "calc_1" checks ".../calc/calc_1". A canonicalization failure or
		// an outside path counts as "none".
		if (newComName != null && newComName.length() > 0) {
			WebContext webContext = WebContextFactory.get();
			HttpServletRequest request = webContext.getHttpServletRequest();
			String savePath = request.getRealPath(uploadDir + "/"
					+ newComName.substring(0, newComName.indexOf("_")));
			File fileObject = new File(savePath + "/" + newComName);
			try {
				if (!isWithinDir(new File(String.valueOf(request
						.getRealPath(uploadDir))), fileObject)) {
					return "none";
				}
			} catch (IOException e) {
				return "none";
			}
			if (fileObject.exists()) {
				return "exist";
			}
			return "none";
		}
		return "none";
	}

	/* 保存手工构建组成员信息 */
	public String saveManualComponent(String planId, String[][] memberValues) {
		// 判断1 用户是否有权限 读权限没影响。
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		// Assumes a ComBean is already in the session; otherwise loadComBean returns null and
		// getComName throws.
		ComBean comBean = loadComBean();
		return componentService.exportTable(comBean.getComName(), memberValues,
				getProjectId());
	}

	/* 删除手工组构件成员池信息 */
	public String deleteManualComponent(String componentId) {
		// 判断1 用户是否有权限 读权限没影响。
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		ComBean comBean = loadComBean();
		return componentService.buildQuery(componentId, comBean.getComName(),
				getProjectId());
	}

	/* 更新手工组构件信息 */
	public String updateComponentData(String planId, String[][] comValues) {
		// 判断1 用户是否有权限 读权限没影响。
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		WebContext webContext = WebContextFactory.get();
		HttpServletRequest request = webContext.getHttpServletRequest();
		String savePath = request.getRealPath(uploadDir);
		return componentService.exportGrid(planId, savePath, comValues,
				getProjectId());
	}

	/* 保存查询条件信息 */
	public String setTreeStr(String treeStr) {
		// Needs an existing session ComBean as well. The bean is stored again after the change so
		// that the session attribute refers to the updated object.
		ComBean comBean = loadComBean();
		comBean.setQueryStr(treeStr);
		saveComBean(comBean);
		return "success";
	}

	/* 首次维护查询组构件名称 */
	public void setCompoentName(String comName) {
		ComBean comBean = loadComBean();
		comBean.setComName(comName);
		saveComBean(comBean);
	}

	/* 保存seesion内容 */
	private void saveComBean(ComBean comBean) {
		// getSession() without an argument creates a session when none exists.
		WebContextFactory.get().getHttpServletRequest().getSession()
				.setAttribute("comBean", comBean);
	}

	/* 从session中取值 */
	private ComBean loadComBean() {
		return (ComBean) WebContextFactory.get().getHttpServletRequest()
				.getSession().getAttribute("comBean");
	}

	/* 更新脚本文件内容 type 1为.bsh 2为.java */
	public String updateSript(String scripTxt, String scriptName, String type) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		WebContext webContext = WebContextFactory.get();
		HttpServletRequest request = webContext.getHttpServletRequest();
		String savePath = request.getRealPath(uploadDir);
		File scripFile = null;
		OutputStream outputs = null;
		// Type "1" targets .bsh and "2" targets .java; any other type returns "" without touching
		// the disk. For example, "calc_1" with type "2" targets ".../calc/calc_1.java".
		if ("1".equals(type)) {
			scripFile = new File(savePath + "/"
					+ scriptName.substring(0, scriptName.indexOf("_")) + "/"
					+ scriptName + ".bsh");
		} else {
			if ("2".equals(type)) {
				scripFile = new File(savePath + "/"
						+ scriptName.substring(0, scriptName.indexOf("_")) + "/"
						+ scriptName + ".java");
			} else {
				return "";
			}
		}
		try {
			// The containment check runs before the delete below, so a name that resolves outside
			// the upload directory never removes or creates a file.
			if (!isWithinDir(new File(String.valueOf(savePath)), scripFile)) {
				return "";
			}
		} catch (IOException e) {
			return "";
		}
		// The old file is deleted and recreated so the new text replaces it entirely. getBytes
		// encodes with the platform default charset. A write error is only printed, and the method
		// still returns "success".
		if (scripFile.exists()) {
			scripFile.delete();
		}
		try {
			try {
				scripFile.createNewFile();
				outputs = new FileOutputStream(scripFile);
				byte[] bytes = scripTxt.getBytes();
				outputs.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (outputs != null) {
				try {
					outputs.close();
				} catch (IOException e1) {
				}
			}
		}
		return "success";
	}

	/* 判断文件是否位于指定目录之下 */
	private static boolean isWithinDir(File baseDir, File file)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links. The trailing separator means base
		// "/a/com_manage" neither accepts sibling "/a/com_manage2/x" nor the base directory
		// itself.
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/* 保存验证点信息 */
	public String updateCheckInfo(String[] checkVals) {
		// Any exception from the service is turned into the string "failure"; this and the next
		// two calls discard the exception itself.
		try {
			return componentService.formatItems(checkVals, getProjectId());
		} catch (Exception e) {
			return "failure";
		}
	}

	/* 录入验证点信息 */
	public String storeCheckInfo(String[] checkVals) {
		try {
			return componentService.mergeValues(checkVals, getProjectId());
		} catch (Exception e) {
			return "failure";
		}
	}

	/* 添加引用字典对照表信息 */
	public String copyQuoteDict(String[] quoteDictVals) {
		try {
			return componentService.listGridBySort(quoteDictVals, getProjectId());
		} catch (Exception e) {
			return "failure";
		}
	}

	/*
	 * 删除验证点或引用字典信息 verifyCodes 验证点的字段信息 type 操作类型
	 */
	public String deleteCheckInfo(String verifyCodes, String type) {
		try {
			// Unlike the other check-point calls, this one prints the stack trace before returning
			// "failure".
			return componentService.generateCode(verifyCodes, type, getProjectId());
		} catch (Exception e) {
			e.printStackTrace();
			return "failure";
		}
	}

	/*
	 * 删除字典引用信息 quoteDictInfo 引用字典的字段信息
	 */
	public String deleteCopyQuote(String quoteDictInfo) {
		return componentService.findTitle(quoteDictInfo);
	}

	/*
	 * 获取查询的结果信息 componentName each信息
	 */
	public List getEachComponentInfo(String componentName) {
		return componentService.listRecent(componentName, getProjectId());
	}
}
