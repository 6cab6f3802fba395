/*
 * Struts 1 actions for automated run lists. Each public handler copies request parameters, plus
 * the project id from the logged-in user's summary, into a JSONObject. It passes that object to
 * the McDataService obtained from McServices, hands the returned JSON's text to writeResponse, and
 * returns null. Three handlers also work under the web app's /file/{projectId}/autoRunResult
 * directory and create it first when it is absent. readRunResultXml and downLoadVideo build a file
 * path from runName and comName beneath that directory and use it only when isInsideFolder
 * confirms the canonical form stays inside. The two log-image handlers stream bytes that come
 * straight from the service.
 */
package com.lormeria.cbod.flex.mc.action;

import com.ixvavex.report.xml.ReportParser;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.FileUtils;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.factory.McServices;
import com.lormeria.cbod.flex.mc.service.McDataService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <pre> 
 *  类说明:  自动化运行清单
 * </pre>
 */
public class AutoRunListAction extends BaseAction {
	/**
	 * Obtained from the McServices singleton's getEventAdapter and shared by every handler in this
	 * action; each call gets its inputs only through the JSONObject argument.
	 */
	private McDataService autoRunService = McServices
			.getInstance().getEventAdapter();

	/**
	 * 系统运行清单执行人，状态,时间，运行工程名,版本列表
	 * 
	 */

	public ActionForward findAllRunList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		// projectId always comes from the session user rather than a request parameter, so a
		// client cannot choose it through the query string.
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("runner",
				Ixvavex.getUTFString(request.getParameter("runner")));
		// startTime, endTime, pageIndex and pageCount go in as unconverted parameter strings,
		// unlike runner, which is passed through Ixvavex.getUTFString first.
		jsonObj.put("startTime", request.getParameter("startTime"));
		jsonObj.put("endTime", request.getParameter("endTime"));
		jsonObj.put("pageIndex", request.getParameter("pageIndex"));
		jsonObj.put("pageCount", request.getParameter("pageCount"));
		jsonObject = autoRunService.dataInt(jsonObj);
		writeResponse(response, jsonObject.toString());
		// Returning null tells Struts that no forward follows because the response is produced
		// here; every handler in this class ends the same way.
		return null;
	}

	/**
	 * ID获取运行清单的明细 获取指定执行人的执行清单的状态 更具运行清单名获取场景组数，场景数，用例数，场景组列表清单，用例明细
	 * 
	 */

	public ActionForward getRunDetailInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// lang is passed only to dataByName; the other two lookups take the same json without it.
		String lang = this.getUserSummary(request).getLang();
		JSONObject jsonObj = new JSONObject();
		JSONObject json = new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		json.put("runName", request.getParameter("runName"));
		// Three lookups for the same runName are merged into one response under the fixed keys
		// runDetailInfo, runReqDetailInfo and runCaseDetailInfo; runName is used as received here,
		// whereas the other handlers pass it through Ixvavex.getUTFString.
		jsonObj.put("runDetailInfo", autoRunService.dataByName(json, lang));
		jsonObj.put("runReqDetailInfo", autoRunService.dataList(json));
		jsonObj.put("runCaseDetailInfo", autoRunService.dataBytesList(json));
		writeResponse(response, jsonObj.toString());
		return null;
	}

	/**
	 * 根据运行清单用例表名获取用例的步骤以及结果，还有用例展示的层数
	 * 
	 */

	public ActionForward getCaseLogByRunTable(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("runName", Ixvavex.getUTFString(request
				.getParameter("runName")));
		jsonObj.put("state", request.getParameter("state"));
		jsonObject = autoRunService.dataTry(jsonObj);
		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * 12) 根据运行清单名，场景名，用例id获取运行清单中运行日志明细
	 * 
	 */

	public ActionForward getRunLogInfos(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("runName", Ixvavex.getUTFString(request
				.getParameter("runName")));
		jsonObj.put("setName", Ixvavex.getUTFString(request
				.getParameter("setName")));
		jsonObj.put("comName", Ixvavex.getUTFString(request
				.getParameter("comName")));
		// The service result is extended with a qtp entry; readRunResultXml re-reads runName and
		// comName from the request itself rather than from jsonObj.
		JSONObject js = autoRunService.dataDo(jsonObj);
		// 附加qtp报告的读取结果
		js.put("qtp", readRunResultXml(request));
		writeResponse(response, js.toString());
		return null;
	}

	/**
	 * 读取运行结果的xml报告，返回去掉尖括号的JSON字符串
	 * 
	 */
	private String readRunResultXml(HttpServletRequest request) {
		JSONObject json = new JSONObject();
		ReportParser reportParser = new ReportParser();
		int projectId = this.getUserSummary(request).getProjectID();
		String comName = Ixvavex.getUTFString(request.getParameter("comName"));
		String runName = Ixvavex.getUTFString(request.getParameter("runName"));
		String path = getRealPath(request, "/file/") + File.separator
				+ projectId + "/autoRunResult";

		// The project folder is created before autoRunResult because the second call names it as
		// the parent; getRunDependComByRunCase and downLoadVideo repeat the same two steps.
		if (!FileUtils.exists2(path)) {
			String warFilePath = getRealPath(request, "/file/");
			FileUtils.createDirectory(warFilePath, projectId + "");
			FileUtils.createDirectory(warFilePath + File.separator + projectId,
					"autoRunResult");
		}
		String resultDir = path;
		// With projectId 7, runName r1 and comName c1, and the separator shown as /, the final
		// path is <real /file/>/7/autoRunResult/7/r1/c1.xml, so the project id appears both above
		// and below autoRunResult.
		path += File.separator + projectId + File.separator + runName
				+ File.separator + comName+".xml";
		System.out.println(path);
		// When the canonical path falls outside resultDir, the result key is never set and the
		// method returns {}.
		if (isInsideFolder(resultDir, path)) {
			json.put("result", reportParser.parseFile(path));
		}
		reportParser = null;
		// Every < and > is removed from the serialized JSON, including any inside text values, so
		// the parsed report reaches the client without angle brackets.
		return json.toString().replaceAll("<", "").replaceAll(">", "");
	}

	/**
	 * 
	 * 6)根据TableName回去对应的case_ID
	 * 
	 */
	public ActionForward getCaseIdByTableName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject jsonObj1 = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("tableName", Ixvavex.getUTFString(request
				.getParameter("tableName")));
		// tableName is the only filter sent besides projectId.
		jsonObj1 = autoRunService.dataNew(jsonObj);
		writeResponse(response, jsonObj1.toString());
		return null;
	}

	/**
	 * 
	 * 下载log单张图片
	 * 
	 */
	public ActionForward getRunLogImages(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		json.put("runTable", Ixvavex.getUTFString(request
				.getParameter("runTable")));
		json.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json.put("setName",
				Ixvavex.getUTFString(request.getParameter("setName")));
		json.put("comName",
				Ixvavex.getUTFString(request.getParameter("comName")));
		BufferedOutputStream outputStream = null;
		try {
			// dataBytes receives the same five keys in both image handlers; a null result writes
			// nothing, yet flushBuffer below still commits an empty response.
			byte[] imgByte = autoRunService.dataBytes(json);
			if (imgByte != null) {
				outputStream = new BufferedOutputStream(
						response.getOutputStream());
				outputStream.write(imgByte);
			}
		} catch (Exception e) {
			// Errors are only logged; the finally block and flushBuffer still run, so the client
			// gets whatever was written before the failure.
			log.error(e.getMessage());
		} finally {
			// Closing the buffered wrapper also flushes and closes the servlet output stream
			// beneath it.
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
				outputStream = null;
			}
		}
		response.flushBuffer();
		return null;
	}

	/**
	 * 
	 * log下载
	 * 
	 */
	public ActionForward downLoadRunLogImages(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		json.put("projectId", this.getUserSummary(request).getProjectID());
		json.put("runTable", Ixvavex.getUTFString(request
				.getParameter("runTable")));
		json.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json.put("setName",
				Ixvavex.getUTFString(request.getParameter("setName")));
		json.put("comName",
				Ixvavex.getUTFString(request.getParameter("comName")));
		OutputStream outputStream = null;

		try {
			byte[] imgByte = autoRunService.dataBytes(json);
			if (imgByte != null) {
				outputStream = response.getOutputStream();

				// The header is set after getOutputStream but before any byte is written, while
				// the response is still uncommitted, so it takes effect; the download is always
				// named tmpfile.
				response.setHeader("Content-Disposition",
						"attachment;filename=tmpfile");
				outputStream.write(imgByte);
				outputStream.flush();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			// On failure the error is logged, and the finally block still closes the stream before
			// null is returned.
			return null;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}

		return null;
	}

	/**
	 * 
	 * 获取运行用例依赖的组件，结果目录不存在时先创建
	 * 
	 */
	public ActionForward getRunDependComByRunCase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("runName", Ixvavex.getUTFString(request
				.getParameter("runName")));
		jsonObj.put("setName", Ixvavex.getUTFString(request
				.getParameter("setName")));
		jsonObj.put("comName", Ixvavex.getUTFString(request
				.getParameter("comName")));
		// jsonObj.getString turns the integer projectId stored above into text for the path.
		String path = getRealPath(request, "/file/") + File.separator
				+ jsonObj.getString("projectId") + "/autoRunResult";
		if (!FileUtils.exists2(path)) {
			String warFilePath = getRealPath(request, "/file/");
			FileUtils.createDirectory(warFilePath, jsonObj
					.getString("projectId"));
			FileUtils.createDirectory(warFilePath + File.separator
					+ jsonObj.getString("projectId"), "autoRunResult");
		}
		// The service receives the autoRunResult directory itself under the key path, not a
		// per-run file.
		jsonObj.put("path", path);
		jsonObject = autoRunService.dataFor(jsonObj);
		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * 视频下载
	 * 
	 */

	public ActionForward downLoadVideo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int projectId = this.getUserSummary(request).getProjectID();
		String comName = Ixvavex.getUTFString(request.getParameter("comName"));
		String runName = Ixvavex.getUTFString(request.getParameter("runName"));
		String path = getRealPath(request, "/file/") + File.separator
				+ projectId + "/autoRunResult";

		if (!FileUtils.exists2(path)) {
			String warFilePath = getRealPath(request, "/file/");
			FileUtils.createDirectory(warFilePath, projectId + "");
			FileUtils.createDirectory(warFilePath + File.separator + projectId,
					"autoRunResult");
		}
		String resultDir = path;
		// The layout is the same as in readRunResultXml with a .rar suffix, for example
		// .../7/autoRunResult/7/r1/c1.rar.
		path += File.separator + projectId + File.separator + runName
				+ File.separator + comName+".rar";
		OutputStream outputStream = null;

		try {
			// readFileBytes is reached only for paths inside resultDir; a path outside, or a
			// missing file, leaves imgByte null and the response body empty.
			byte[] imgByte = isInsideFolder(resultDir, path) ? readFileBytes(path)
					: null;
			if (imgByte != null) {
				outputStream = response.getOutputStream();

				response.setHeader("Content-Disposition",
						"attachment;filename=tmpfile");
				outputStream.write(imgByte);
				outputStream.flush();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return null;
	}

	/**
	 * 二进制读取文件
	 * 
	 * @param path
	 * @throws IOException
	 */

	private static boolean isInsideFolder(String base, String path) {
		// Compares canonical paths, so . and .. segments and symbolic links are resolved before
		// the prefix test. Appending the separator stops a sibling such as autoRunResult2 from
		// matching and also rejects base itself. Any IOException counts as outside.
		try {
			String basePath = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static byte[] readFileBytes(String path) throws IOException {
		byte b[] = null;
		// The labeled block lets a missing file break straight to returning null without opening a
		// stream.
		beforeFileByteRead: {
			File file = new File(path);
			if (!file.exists()) {
				b = null;
				break beforeFileByteRead;
			}
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			// The array is sized from in.available() and filled by a single read call.
			b = new byte[in.available()];
			in.read(b);
			in.close();
		}
		return b;
	}

}
