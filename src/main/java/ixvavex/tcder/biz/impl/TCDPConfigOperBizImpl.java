/*
 * Sets up a user's session from the logged-in user summary. It stores project id, user name and
 * language in session slots 1, 9 and 11, prepares the project's workspace directory, and returns
 * the language-specific export types along with those values.
 */
package ixvavex.tcder.biz.impl;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.servlet.SessionConfigListener;

import flex.messaging.FlexContext;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ixvavex.tcder.util.WorkspaceHelper;
import ixvavex.tcder.bean.ExportTypeBean;
import ixvavex.tcder.biz.DefaultConfigService;

public class TCDPConfigOperBizImpl extends  BaseBizImpl implements DefaultConfigService  {
	private static final Logger log = Logger.getLogger(TCDPConfigOperBizImpl.class);
	public Map initDefaultConfig(Map map) {
		Map resultMap = new HashMap();		
		// Sets the static base path of WorkspaceHelper, which every later caller shares.
		WorkspaceHelper.fileBase = SessionConfigListener.realPath;
		UserSummary summary = (UserSummary) FlexContext.getFlexSession()
				.getAttribute("Summary");
		Integer projectId = null;
		String userName = null;
		String lang = "zn";//中文
		// Without a "Summary" session attribute the call fails with SecurityException. Otherwise
		// the "zn" default is replaced by the summary's language.
		if (summary == null) {
			log.warn("TCD: no logged-in user in session, request rejected");
			throw new SecurityException("No logged-in user in session");
		} else { 
			log.info("TCD running~~");
			projectId = summary.getProjectID();
			userName = summary.getUserName();
			lang = summary.getLang();
		}
		this.setSessionAttr(1, projectId);
		this.setSessionAttr(9, userName);
		this.setSessionAttr(11,lang);
		
		// The workspace sits under the web root's "file" directory, one per project; project 42
		// gives <root>/file/42/ with a trailing separator.
		String combinedPath = new File(FlexContext.getHttpRequest().getSession().getServletContext().
		getRealPath(File.separator), "file").getPath().concat(File.separator).concat(projectId+"").concat(File.separator);
		
		//初始化工作环境目录
		WorkspaceHelper.initWorkspace(combinedPath);
		
		// The export type list is built for the user's language.
		List<ExportTypeBean> typeBeans = ExportTypeBean.getBeanList(lang);
		resultMap.put("exportTypeBeanList", typeBeans);
		resultMap.put("projectId", projectId);
		resultMap.put("userName", userName);
		resultMap.put("lang", lang);
		log.info("初始化信息");
		return resultMap;
	}
}
