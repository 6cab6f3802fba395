/*
 * Service that turns DAO records into Maps and JSON for a tree view of requirement nodes
 * (TestCaseDetail) and their attached resources (ReportRecord). It also writes those nodes and
 * resources back. ItemService stores nodes and attachments, ItemQuery looks up each resource's
 * TestVersionRecord, and EntryValidator.checkKey sets a resource status stamped "modifier/today":
 * "2" when a resource is attached and "0" when it is released. Dates come in as yyyy-MM-dd, are
 * saved with dayStart or dayEnd appended, and are cut back to their first ten characters for
 * display.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.PathEntry;
import com.ralrivo.tc.model.ReportRecord;
import com.ralrivo.tc.model.TestCaseDetail;
import com.ralrivo.tc.model.TestVersionRecord;
import com.ixvavex.testcenter.service.EntryValidator;
import com.ixvavex.testcenter.service.ItemQuery;
import com.ixvavex.testcenter.service.ItemService;
import com.ixvavex.testcenter.service.inter.TcTreeService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class RequestServiceImpl implements TcTreeService {
	private ItemService requestDao;
	private EntryValidator statusDao;
	protected ItemQuery resourceDao;
	Logger logger = Logger.getLogger(RequestServiceImpl.class);
	/**
	 * Appended to date-only input so that a begin date covers the whole day from its start and a
	 * deadline or response time lasts until the end of its day.
	 */
	private static final String dayStart = " 00:00:00";
	private static final String dayEnd = " 23:59:59";

	public RequestServiceImpl() {
		requestDao = ModuleLocator.getInstance().getItemService();
		statusDao = ModuleLocator.getInstance().getEntryValidator();
		resourceDao = ModuleLocator.getInstance().getItemQuery();
	}

	/**
	 * Stored text uses "<br>" for line breaks, and these become CRLF for plain-text display.
	 */
	public List listAllTrees() {
		List allReqs = new ArrayList();
		List testReqs = requestDao.listItems();
		for (int i = 0; i < testReqs.size(); i++) {
			Map map = new HashMap();
			map.put("en_Id", ((PathEntry) testReqs.get(i)).getId());
			map.put("en_name", ((PathEntry) testReqs.get(i)).getName());
			String msg = ((PathEntry) testReqs.get(i)).getPath();
			if (!CommonUtils.isBlankOrNull(msg))
				msg = msg.replaceAll("<br>", "\r\n");
			map.put("en_desc", msg);
			allReqs.add(map);
		}
		return allReqs;
	}

	/**
	 * A node whose priority (deadline) has passed has its resources released through treeNameAt
	 * and is left out of the tree. Every other node becomes a leaf, shown in red with a "(已过期)"
	 * suffix when its remark time has passed and in green otherwise. Names are escaped because
	 * they are placed inside markup. Any exception makes the method return null instead of a
	 * partial list.
	 */
	public List listTreeByRoot(String root) {
		try {
			List reqs = requestDao.listByName(root);
			List tree = new ArrayList();
			for (int i = 0; i < reqs.size(); i++) {
				int treeId = ((TestCaseDetail) reqs.get(i)).getOrdinal();
				// 排程时间已过期则提出当前需求树
				String scheTime = ((TestCaseDetail) reqs.get(i))
						.getPriority();
				if (!CommonUtils.isBlankOrNull(scheTime) && isExpired(scheTime)) {
					treeNameAt(treeId);
					continue;
				}
				Map leaf = new HashMap();
				leaf.put("id", treeId);
				leaf.put("leaf", true);
				String endtime = ((TestCaseDetail) reqs.get(i)).getRemark();
				if (!CommonUtils.isBlankOrNull(endtime) && isExpired(endtime))
					leaf.put("text", "<span style='color:red;'>"
							.concat(
									escapeHtml(String.valueOf(((TestCaseDetail) reqs.get(i)).getName()))
											.concat("(已过期)")).concat(
									"</span>"));
				else
					leaf.put("text", "<span style='color:green;'>".concat(
							escapeHtml(((TestCaseDetail) reqs.get(i)).getName())).concat(
							"</span>"));
				tree.add(leaf);
			}
			return tree;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Ids are comma-separated, and empty segments are skipped, so "3,,7" queries 3 and 7. A
	 * failure for one id is printed and the loop moves on, keeping the rows already added. rg_Name
	 * carries the creator of the TestVersionRecord found by each record's version.
	 */
	public List listTreesByName(String currentRoot) {
		List allResurce = new ArrayList();
		String[] ids = currentRoot.split(",");

		for (int i = 0; i < ids.length; i++) {
			if (!"".equals(ids[i])) {
				List ResourceByID = null;
				try {
					ResourceByID = requestDao.listItemRange(Integer.valueOf(
							ids[i]).intValue(), 0);
					for (int j = 0; j < ResourceByID.size(); j++) {
						Map resource = new HashMap();
						TestVersionRecord tvr = resourceDao
								.getItem(((ReportRecord) ResourceByID.get(j))
										.getVersion());
						String userName = tvr.getCreator();
						resource.put("rg_id", ((ReportRecord) ResourceByID
								.get(j)).getVersion());
						resource.put("rg_Name", userName);
						resource.put("dataName", ((ReportRecord) ResourceByID
								.get(j)).getOwner());
						resource.put("osName", ((ReportRecord) ResourceByID
								.get(j)).getRemark());
						resource.put("server", ((ReportRecord) ResourceByID
								.get(j)).getCategory());
						resource.put("browser", ((ReportRecord) ResourceByID
								.get(j)).getTag());
						resource.put("adapter", ((ReportRecord) ResourceByID
								.get(j)).getGroup());
						resource.put("cpu", ((ReportRecord) ResourceByID
								.get(j)).getLabel());
						resource.put("managerProxy",
								((ReportRecord) ResourceByID.get(j)).getType());
						allResurce.add(resource);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return allResurce;
	}

	/**
	 * A remark shorter than ten characters, including an empty one, makes substring throw. The
	 * exception is printed and the list comes back empty.
	 */
	public List listTreeLevel(int selNode) {
		List allDesc = new ArrayList();
		try {
			TestCaseDetail tcd = requestDao.getItem(selNode);
			Map nodeInfo = new HashMap();
			nodeInfo.put("reqName", tcd.getName());
			nodeInfo.put("founder", tcd.getDescription());
			nodeInfo.put("allocated", tcd.getSteps());
			String reqdesc = "";
			reqdesc = tcd.getInput();
			if (!CommonUtils.isBlankOrNull(reqdesc))
				reqdesc = reqdesc.replaceAll("<br>", "\r\n");
			nodeInfo.put("reqDesc", reqdesc);
			String reponseTime = "";
			reponseTime = CommonUtils.trimOrDefault(tcd.getRemark(), "");
			String state = tcd.getPrecondition();
			nodeInfo.put("draft", state);
			nodeInfo.put("reponseTime", reponseTime.substring(0, 10));
			nodeInfo.put("priority", tcd.getExpected());
			String begindate = tcd.getOutput();
			String deadline = tcd.getPriority();
			if (!CommonUtils.isBlankOrNull(begindate))
				begindate = begindate.substring(0, 10);
			if (!CommonUtils.isBlankOrNull(deadline))
				deadline = deadline.substring(0, 10);
			nodeInfo.put("beginDate", begindate);
			nodeInfo.put("deadline", deadline);
			String comment = tcd.getTags();
			if (!CommonUtils.isBlankOrNull(comment))
				comment = comment.replaceAll("<br>", "\r\n");
			nodeInfo.put("comment", comment);
			allDesc.add(nodeInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allDesc;
	}

	/**
	 * Builds a new node from "reqInfo". The description field is read from "orderDesc", and the
	 * dates are padded with dayStart or dayEnd.
	 */
	public JSONObject loadTreeNode(JSONObject tree, String requser) {
		JSONObject module = new JSONObject();
		int status = 0;
		TestCaseDetail tcd = new TestCaseDetail();
		try {
			JSONObject treeInfo = (JSONObject) tree.get("reqInfo");
			JSONArray tableData = JSONArray.fromObject(tree.get("resource"));
			tcd.setName(CommonUtils.trimOrDefault(treeInfo.getString("reqName"),
					""));
			tcd.setDescription(CommonUtils.trimOrDefault(treeInfo
					.getString("founder"), ""));
			tcd.setSteps(CommonUtils.trimOrDefault(treeInfo
					.getString("allocated"), ""));
			tcd.setInput(CommonUtils.trimOrDefault(treeInfo
					.getString("orderDesc"), ""));
			tcd.setPrecondition(CommonUtils.trimOrDefault(treeInfo
					.getString("draft"), ""));

			String reponseTime = "";
			reponseTime = CommonUtils.trimOrDefault(treeInfo
					.getString("reponseTime"), "");
			if (!CommonUtils.isBlankOrNull(reponseTime))
				reponseTime = reponseTime.concat(dayEnd);
			String begindate = "";
			begindate = CommonUtils.trimOrDefault(treeInfo
					.getString("begindate"), "");
			if (!CommonUtils.isBlankOrNull(begindate))
				begindate = begindate.concat(dayStart);
			String deadline = "";
			deadline = CommonUtils.trimOrDefault(treeInfo
					.getString("deadline"), "");
			if (!CommonUtils.isBlankOrNull(deadline))
				deadline = deadline.concat(dayEnd);

			tcd.setRemark(reponseTime);
			tcd.setOutput(begindate);
			tcd.setPriority(deadline);
			tcd.setExpected(CommonUtils.trimOrDefault(treeInfo
					.getString("priority"), ""));
			tcd.setTags(CommonUtils.trimOrDefault(treeInfo.getString("comment"),
					""));
			// A non-empty message from checkAvailability is returned as "info" and nothing is
			// saved.
			String msg = "";
			if (tableData != null)
				msg = checkAvailability(tableData, begindate);
			if (!"".equals(msg)) {
				module.put("info", msg);
				return module;
			}
			// addItem returns the new node id, and only a positive id lets the resources be
			// attached under it.
			status = requestDao.addItem(tcd, requser);
			if (status > 0) {
				serializeTree(tableData, status, requser);
				module.put("info", "success");
			} else {
				module.put("info", "failure");
			}
		} catch (Exception e) {
			module.put("info", "failure");
			logger.error(e.getMessage());
		}
		return module;
	}

	/**
	 * For each entry, rg_Name is parsed as the resource id (blank gives 0) and is used as both the
	 * bean id and its name. The bean is attached and then the resource is marked "2". A
	 * non-numeric rg_Name throws before the inner try, which ends the loop and reaches the caller.
	 * Failures inside the try are printed and the loop continues. The return value is always null.
	 */
	public String serializeTree(JSONArray table, int nodeName, String requser) {
		if (table != null) {
			for (Iterator it = table.iterator(); it.hasNext();) {
				JSONObject jo = (JSONObject) it.next();
				ReportRecord bean = new ReportRecord();
				int parentId = Integer.valueOf(CommonUtils.trimOrDefault(jo
						.getString("rg_Name"), "0"));
				bean.setId(parentId);
				bean.setSequence(nodeName);
				bean.setName(CommonUtils.trimOrDefault(jo.getString("rg_Name"),
						""));
				bean.setOwner(CommonUtils.trimOrDefault(jo
						.getString("dataName"), ""));
				bean.setRemark(CommonUtils.trimOrDefault(jo.getString("osName"),
						""));
				bean.setCategory(CommonUtils.trimOrDefault(jo
						.getString("server"), ""));
				bean.setTag(CommonUtils.trimOrDefault(jo.getString("browser"),
						""));
				bean.setGroup(CommonUtils.trimOrDefault(jo.getString("adapter"),
						""));
				bean.setType(CommonUtils.trimOrDefault(jo
						.getString("managerProxy"), ""));
				bean.setLabel(CommonUtils.trimOrDefault(jo.getString("cpu"), "0"));
				try {
					requestDao.attachItem(bean, requser);
					SimpleDateFormat bdf = new SimpleDateFormat("yyyy-MM-dd");
					TestVersionRecord tvr = resourceDao.getItem(parentId);
					String operator = tvr.getModifier();
					// Only a "/" after the first character trims the modifier. For example, "x/d"
					// becomes "x", while a value without "/" stays whole before "/" and today's
					// date are appended.
					if (operator.indexOf("/") > 0)
						operator = operator.substring(0, operator.indexOf("/"));
					statusDao.checkKey(parentId, "2", operator.concat("/")
							.concat(bdf.format(new Date())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Updates the node found by reqId, with draft defaulting to "0". Every currently attached
	 * resource is then reset to status "0". The state "cancle" also resets the posted resources
	 * and returns the cancel message without re-attaching. Otherwise, when isAllowed holds, the
	 * attachments are released again and the posted table is attached under nodeId.
	 */
	public JSONObject saveTreeNode(JSONObject tree, String requser) {
		JSONObject module = new JSONObject();
		int status = 0;
		TestCaseDetail tcd = new TestCaseDetail();
		try {
			JSONObject treeInfo = (JSONObject) tree.get("reqInfo");
			JSONArray tableData = JSONArray.fromObject(tree.get("resource"));
			int nodeId = Integer.valueOf(treeInfo.getString("reqId"));
			tcd.setOrdinal(nodeId);
			tcd.setName(CommonUtils.trimOrDefault(treeInfo.getString("reqName"),
					""));
			tcd.setDescription(CommonUtils.trimOrDefault(treeInfo
					.getString("founder"), ""));
			tcd.setSteps(CommonUtils.trimOrDefault(treeInfo
					.getString("allocated"), ""));
			tcd.setInput(CommonUtils.trimOrDefault(treeInfo
					.getString("orderDesc"), ""));
			String state = CommonUtils.trimOrDefault(
					treeInfo.getString("draft"), "0");

			String reponseTime = "";
			reponseTime = CommonUtils.trimOrDefault(treeInfo
					.getString("reponseTime"), "");
			if (!CommonUtils.isBlankOrNull(reponseTime))
				reponseTime = reponseTime.concat(dayEnd);
			String begindate = "";
			begindate = CommonUtils.trimOrDefault(treeInfo
					.getString("begindate"), "");
			if (!CommonUtils.isBlankOrNull(begindate))
				begindate = begindate.concat(dayStart);
			String deadline = "";
			deadline = CommonUtils.trimOrDefault(treeInfo
					.getString("deadline"), "");
			if (!CommonUtils.isBlankOrNull(deadline))
				deadline = deadline.concat(dayEnd);

			tcd.setRemark(reponseTime);
			tcd.setOutput(begindate);
			tcd.setPriority(deadline);
			tcd.setPrecondition(state);
			tcd.setExpected(CommonUtils.trimOrDefault(treeInfo
					.getString("priority"), ""));
			tcd.setTags(CommonUtils.trimOrDefault(treeInfo.getString("comment"),
					""));

			requestDao.updateItem(tcd);

			List ResourceByID = requestDao.listItemRange(nodeId, 0);
			for (int j = 0; j < ResourceByID.size(); j++) {
				SimpleDateFormat bdf = new SimpleDateFormat("yyyy-MM-dd");
				String lastuser = resourceDao.getItem(
						((ReportRecord) ResourceByID.get(j)).getVersion())
						.getModifier();
				if (lastuser.indexOf("/") > 0)
					lastuser = lastuser.substring(0, lastuser.indexOf("/"));
				statusDao.checkKey(((ReportRecord) ResourceByID.get(j))
						.getVersion(), "0", lastuser.concat("/").concat(
						bdf.format(new Date())));
			}
			// 添加资源到测试需求
			// 先获取原有需求资源

			List currentResource = requestDao.listItemRange(nodeId, 0);
			// The result of isAllowed decides whether the posted resources are stored again.
			boolean dxx = requestDao.isAllowed(nodeId);

			if ("cancle".equals(state)) {
				if (tableData != null) {
					for (Iterator it = tableData.iterator(); it.hasNext();) {
						JSONObject jo = (JSONObject) it.next();
						int parentId = Integer.valueOf(CommonUtils
								.trimOrDefault(jo.getString("rg_Name"), "0"));
						SimpleDateFormat bdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						String lastuser = resourceDao.getItem(parentId)
								.getModifier();
						if (lastuser.indexOf("/") > 0)
							lastuser = lastuser.substring(0, lastuser
									.indexOf("/"));
						statusDao.checkKey(parentId, "0", lastuser.concat("/")
								.concat(bdf.format(new Date())));
					}
				}
				module.put("info", "成功取消预约资源");
				return module;
			}

			if (dxx) { // 释放原有测试需求占用资源状态
				for (int j = 0; j < currentResource.size(); j++) {
					int rg_id = ((ReportRecord) currentResource.get(j))
							.getVersion();
					SimpleDateFormat bdf = new SimpleDateFormat("yyyy-MM-dd");
					TestVersionRecord tvr = resourceDao.getItem(rg_id);
					String lastuser = tvr.getModifier();
					// The part before the first "/" is kept, so "x/d" becomes "x".
					if (tvr.getModifier().split("/").length - 1 > 0)
						lastuser = tvr.getModifier().split("/")[0];
					statusDao.checkKey(rg_id, "0", lastuser.concat("/").concat(
							bdf.format(new Date())));
				}
				// 重新存储资源
				serializeTree(tableData, nodeId, requser);
			}
			module.put("info", "success");
		} catch (Exception e) {
			module.put("info", "failure");
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return module;
	}

	/**
	 * Releases the node's resources only when it exists and isAllowed holds. It returns "success"
	 * even when nothing was released, and "failure", logged at debug level, on any exception.
	 */
	public String treeNameAt(int treeId) {
		try {
			boolean hasone = requestDao.hasItem(treeId);
			List ResourceByID = requestDao.listItemRange(treeId, 0);
			if (hasone && requestDao.isAllowed(treeId)) {
				for (int j = 0; j < ResourceByID.size(); j++) {
					int rg_id = ((ReportRecord) ResourceByID.get(j))
							.getVersion();
					SimpleDateFormat bdf = new SimpleDateFormat("yyyy-MM-dd");
					TestVersionRecord tvr = resourceDao.getItem(rg_id);
					String lastuser = tvr.getModifier();
					if (tvr.getModifier().split("/").length - 1 > 0)
						lastuser = tvr.getModifier().split("/")[0];
					statusDao.checkKey(rg_id, "0", lastuser.concat("/")
							.concat(bdf.format(new Date())));
				}
			}
			return "success";
		} catch (Exception e) {
			this.logger.debug(e.getMessage());
			return "failure";
		}
	}

	/**
	 * A SQLException gives null, not an empty list.
	 */
	public List listTreeRoots() {
		List reqBean = null;
		try {
			reqBean = requestDao.listPendingItems();
		} catch (SQLException e) {
		}
		return reqBean;
	}

	/**
	 * removeItem is called for each posted resource id, and the loop stops at the first false
	 * result. A conflict scan over all nodes runs only when the last result was true. An empty or
	 * null table and any swallowed exception leave "", which the caller treats as available.
	 */
	private String checkAvailability(JSONArray tableData, String begindate) {
		String scheInfo = "";
		boolean allAvai = false;
		if (tableData != null) {
			for (Iterator it = tableData.iterator(); it.hasNext();) {
				JSONObject jo = (JSONObject) it.next();
				int parentId = Integer.valueOf(CommonUtils.trimOrDefault(jo
						.getString("rg_Name"), "0"));
				try {
					allAvai = requestDao.removeItem(parentId);
					if (!allAvai) {
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		// 判断所选测试资源是否空闲
		if (allAvai) {
			List allEntries;
			try {
				allEntries = requestDao.listByName("");
				for (int i = 0; i < allEntries.size(); i++) {
					DateFormat df = DateFormat.getDateTimeInstance();
					String scheTime = ((TestCaseDetail) allEntries.get(i))
							.getPriority();
					// A conflict is any node whose priority date falls after the requested begin
					// date. The first match returns the conflict message.
					if (df.parse(scheTime + dayStart).after(
							df.parse(begindate + dayStart)))
						return begindate.concat(" 时间没有空闲的测试机");
				}
			} catch (Exception e) {
			}
		}
		return scheInfo;
	}

	/**
	 * Escapes the five characters that are special in HTML text and attributes. A null argument
	 * throws at s.length().
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Uses the default locale's date-time format. A string that cannot be parsed counts as not
	 * expired.
	 */
	private boolean isExpired(String scheTime) {
		Date todayDate = new Date();
		DateFormat df = DateFormat.getDateTimeInstance();
		try {
			if (todayDate.after(df.parse(scheTime)))
				return true;
		} catch (ParseException x) {
		}
		return false;
	}

}
