/*
 * Manages test environments and the resource groups bound to them, and turns stored records into
 * maps for display. Create and edit take a JSON payload with an "enInfo" object and a "resource"
 * array. The name is checked for duplicates before the environment is saved, then extractItem
 * binds each group and calls checkKey on its item. Edit and delete first call checkKey for every
 * group already bound to the environment. Exceptions are caught in each public method and reported
 * as "failure", an empty or partial list, or null.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.StyleInfo;
import com.ralrivo.tc.model.TestCaseDetail;
import com.ralrivo.tc.model.TestVersionRecord;
import com.ralrivo.tc.model.ReportRecord;
import com.ralrivo.tc.model.PathEntry;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.service.CategoryService;
import com.ixvavex.testcenter.service.EntryValidator;
import com.ixvavex.testcenter.service.ItemQuery;
import com.ixvavex.testcenter.service.ItemService;
import com.ixvavex.testcenter.service.inter.EnvironmentService;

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

public class TestEnvServiceImpl implements EnvironmentService {
	/**
	 * The four collaborators are fetched once per instance from the ModuleLocator singleton when
	 * the object is built.
	 */
	private CategoryService envDao = ModuleLocator.getInstance()
			.getCategoryService();
	private ItemService reservationDao = ModuleLocator
			.getInstance().getItemService();
	private EntryValidator statusDao = ModuleLocator
			.getInstance().getEntryValidator();
	protected ItemQuery machineDao = ModuleLocator
			.getInstance().getItemQuery();

	Logger log = Logger.getLogger(TcCaseServiceImpl.class);

	/**
	 * 修改测试环境，名称与其他环境重复时不保存
	 */
	public JSONObject wrapPayload(JSONObject params,String uname) {
		JSONObject result = new JSONObject();
		int revs = 0;
		PathEntry itemInfo = new PathEntry();
		try {
			JSONObject enValue = (JSONObject) params.get("enInfo");
			JSONArray rgValue = JSONArray.fromObject(params.get("resource"));
			// A non-numeric enId throws NumberFormatException, which the catch below turns into
			// "failure" before anything is saved.
			int enId = Integer.valueOf(enValue.getString("enId")).intValue();
			String envName = CommonUtils.trimOrDefault(
					enValue.getString("enName"), "");
			
			PathEntry orgEntry = envDao.getCategory(enId);
			// The duplicate check runs only when the name changed, so saving an environment under
			// its own name is not rejected.
			if ((!envName.equals(orgEntry.getName())) && (this.envDao.isValidName(envName))) {
				result.put("info", "测试环境名称重复");
				return result;
			}
			
			// enDesc is stored as the path and ensummary as the description; listByIndex reads
			// them back under the same mapping.
			orgEntry.setId(enId);
			orgEntry.setName(envName);
			orgEntry.setPath(CommonUtils.trimOrDefault(enValue.getString("enDesc"), ""));
			
			orgEntry.setDescription(CommonUtils.trimOrDefault(enValue.getString("ensummary"), ""));
			envDao.saveCategory(orgEntry);
				
			// Before the new resource list is applied, every group already bound to this
			// environment gets checkKey with "0".
			List upRgRecords = this.envDao.listByCategory(enId);
			for (int x = 0; x < upRgRecords.size(); x++) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				TestVersionRecord test = machineDao
						.getItem(((StyleInfo) upRgRecords.get(x)).getTop());
				String lock1 = test.getModifier();
				// Only the text before the first slash of the modifier is kept, so "a/b" becomes
				// "a" and a value without a slash is used whole; today's date as yyyy-MM-dd is
				// then appended after a new slash.
				if (test.getModifier().split("/").length - 1 > 0) {
					lock1 = test.getModifier().split("/")[0];
				}
				statusDao.checkKey(
						((StyleInfo) upRgRecords.get(x)).getTop(),
						"0", lock1 + "/" + sdf.format(new Date()));
			}
			
			boolean isEnable = envDao.isEnabledCategory(enId);
			// The resource array is applied only when isEnabledCategory returns true; otherwise it
			// is ignored and the result is still "success".
			if (isEnable) {
				extractItem(rgValue, enId, uname);
			}
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failure");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return result;
	}

	/**
	 * 保存新的测试环境及其资源组，名称重复时不保存
	 */
	public JSONObject applyPayload(JSONObject params,String uname) {
		JSONObject result = new JSONObject();
		int revs = 0;
		PathEntry itemInfo = new PathEntry();
		try {
			JSONObject enValue = (JSONObject) params.get("enInfo");
			JSONArray rgValue = JSONArray.fromObject(params.get("resource"));
			String envName = CommonUtils.trimOrDefault(enValue.getString("enName"), "");
			itemInfo.setName(envName);
			itemInfo.setPath(CommonUtils.trimOrDefault(enValue.getString("enDesc"), ""));
			itemInfo.setDescription(CommonUtils.trimOrDefault(enValue.getString("ensummary"), ""));
			
			if (this.envDao.isValidName(envName)) {
				result.put("info", "测试环境名称重复");
			} else {
				// The value returned by countCategory is used as the new environment's id for
				// binding the groups.
				int itemId = this.envDao.countCategory(itemInfo, uname);
				extractItem(rgValue,itemId, uname);
				result.put("info", "success");
			}
		} catch (Exception e) {
			result.put("info", "failure");
			e.printStackTrace();
			 log.error(e.getMessage());
		}
		return result;
	}

	/**
	 * 为环境添加资源组，并更新对应机器的状态
	 */
	public String extractItem(JSONArray rgValue, int enId,
			String uname) {
		// A null array does nothing; the method returns null in every case.
		if (rgValue == null) {
			return null;
		}
		for (Iterator it = rgValue.iterator(); it.hasNext();) {
			JSONObject rgValue1 = (JSONObject) it.next();
			StyleInfo entryInfo = new StyleInfo();
			// rg_Name is read as the numeric group id, a blank value giving 0. A non-numeric value
			// throws outside the inner try, so it ends the loop and skips the remaining groups,
			// and the caller reports "failure".
			int rgId = Integer.valueOf(
					CommonUtils.trimOrDefault(rgValue1.getString("rg_Name"), "0"))
					.intValue();
			entryInfo.setTop(rgId);
			entryInfo.setOpacity(enId);
			// The same rg_Name text is also kept as the label.
			entryInfo.setLabel3(CommonUtils.trimOrDefault(rgValue1.getString("rg_Name"), ""));
			entryInfo.setUnit2(CommonUtils.trimOrDefault(rgValue1.getString("dataName"),""));
			entryInfo.setColor(CommonUtils.trimOrDefault(rgValue1.getString("osName"),""));
			entryInfo.setFont(CommonUtils.trimOrDefault(rgValue1.getString("server"),""));
			entryInfo.setAlign(CommonUtils.trimOrDefault(rgValue1.getString("browser"),""));
			entryInfo.setBgColor(CommonUtils.trimOrDefault(rgValue1.getString("adapter"),""));
			entryInfo.setShadow(CommonUtils.trimOrDefault(rgValue1.getString("managerProxy"),""));
			

			// cpu defaults to "0" when blank, unlike the other fields, which default to an empty
			// string.
			entryInfo.setBorderStyle(CommonUtils.trimOrDefault(rgValue1.getString("cpu"),"0"));
			int entryId = 0;
			// A failure in binding or checkKey for one group is only printed, and the loop moves
			// on to the next group.
			try {
				this.envDao.applyBinding(entryInfo, uname);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				TestVersionRecord test = machineDao.getItem(rgId);
				String lock1 = test.getModifier();
				if (test.getModifier().split("/").length - 1 > 0) {
					lock1 = test.getModifier().split("/")[0];
				}
				statusDao.checkKey(rgId,
						"0", lock1 + "/" + sdf.format(new Date()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 查看某种测试环境
	 */
	public List listByIndex(int enId) {
		List resultList = new ArrayList();
		try {
			Map classMap = new HashMap();
			PathEntry entry = this.envDao.getCategory(enId);
			classMap.put("en_name", entry.getName());
			
			String ensummary =entry.getPath();
			if (!CommonUtils.isBlankOrNull(ensummary)) {
				// Stored "<br>" tags become CRLF line breaks so the description reads as
				// multi-line text.
				ensummary = ensummary.replaceAll("<br>", "\r\n");
			}
			classMap.put("en_desc", ensummary);
			classMap.put("en_summary", entry.getDescription());
			resultList.add(classMap);
		} catch (Exception e) {
			// On any error the list is returned empty, or with the single map if the error came
			// after it was added.
			e.printStackTrace();
		}
		return resultList;
	}

	/**
	 * Returns envDao.listByPrefix as is, or null if it throws.
	 */
	public List listByKey(String queryCondition) {
		try {
			List resultList = this.envDao
					.listByPrefix(queryCondition);
			return resultList;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Builds one map per category with en_Id, en_name and en_desc; exceptions are not caught here.
	 */
	public List listAll() {
		List listAll = new ArrayList();
		List make_list = envDao.listCategories();
		for (int make = 0; make < make_list.size(); make++) {
			Map classMap = new HashMap();
			classMap.put("en_Id", ((PathEntry) make_list.get(make)).getId());
			classMap.put("en_name",
					((PathEntry) make_list.get(make)).getName());

			classMap.put("en_desc",
					((PathEntry) make_list.get(make)).getPath());

			listAll.add(classMap);
		}
		return listAll;
	}

	/**
	 * 列出某一环境下的资源组
	 */
	public List listFiltered(String enIds) {
		List resultList = new ArrayList();
		// Empty pieces are skipped, so "3,,5," looks up environments 3 and 5.
		String[] enId = enIds.split(",");
		for (int i = 0; i < enId.length; i++) {
			if (!"".equals(enId[i])) {
				List resource = null;
				try {
					resource = this.envDao.listByCategory(Integer
							.valueOf(enId[i]).intValue());
					for (int rg = 0; rg < resource.size(); rg++) {
						Map machMap = new HashMap();
						machMap.put("en_id", ((StyleInfo) resource.get(rg))
								.getOpacity());
						
						String creator = machineDao
								.getItem(((StyleInfo) resource.get(rg)).getTop())
								.getCreator();

						machMap.put("rg_id", ((StyleInfo) resource.get(rg)).getTop());
						// rg_Name holds the item's creator, not the label stored by extractItem.
						machMap.put("rg_Name", creator);
						
						machMap.put("dataName", ((StyleInfo) resource.get(rg)).getUnit2());
						machMap.put("osName", ((StyleInfo) resource.get(rg)).getColor());
						machMap.put("server", ((StyleInfo) resource.get(rg)).getFont());
						machMap.put("browser", ((StyleInfo) resource.get(rg)).getAlign());
						machMap.put("adapter", ((StyleInfo) resource.get(rg)).getBgColor());
						machMap.put("cpu", ((StyleInfo) resource.get(rg)).getBorderStyle());
						machMap.put("managerProxy", ((StyleInfo) resource.get(rg)).getShadow());
						resultList.add(machMap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return resultList;
	}

	public String describeIndex(int enId) {
		try {
			 List upRgRecords =
			 this.envDao.listByCategory(enId);
			 for (int i =0; i < upRgRecords.size(); i++) {
			 SimpleDateFormat sdf = new
			 SimpleDateFormat("yyyy-MM-dd");
			 TestVersionRecord result = this.machineDao
			 .getItem(((StyleInfo) upRgRecords.get(i)).getTop());
			
			 String lock1 = result.getModifier();
			 if (result.getModifier().split("/").length - 1 > 0) {
			 lock1 = result.getModifier().split("/")[0];
			 }
			 // Groups are handled the same way as in wrapPayload before the environment is
			 // removed.
			 this.statusDao.checkKey(((StyleInfo) upRgRecords.get(i)).getTop(),
			 "0", lock1 + "/" + sdf.format(new Date()));
			 }
			boolean flag = this.envDao.removeCategory(enId);
			// isEnabledCategory is called only when removeCategory returns true, and its result is
			// discarded.
			if (flag)
				this.envDao.isEnabledCategory(enId);
			return "success";
		} catch (Exception e) {
			// Errors are logged at debug level only, and "failure" is returned.
			log.debug(e.getMessage());
			return "failure";
		}
	}

	@Override
	public List listByTag(String name) {
		List allMap = new ArrayList();
		Map map = null;
		try {
			// Every item is listed unless a non-blank name is given, in which case only listByName
			// results are used.
			List result = machineDao.listAll();
			if (!CommonUtils.isBlankOrNull(name)) {
				result = machineDao.listByName(name);
			}
			int yuyue_num = 0;
			for (int i = 0; i < result.size(); i++) {
				int id = ((TestVersionRecord) result.get(i)).getRevision();
				// 查询是否预约
				List reservList = reservationDao.listItemRange(0, id);
				// listItemRange(0, id) is fetched before removeItem(id) is tested. When it returns
				// true, one row per record is added, giving state "预约:" plus the record's name,
				// output as startTime and priority as reqTime.
				boolean isReservation = reservationDao.removeItem(id);
				if (isReservation) {

					for (int y = 0; y < reservList.size(); y++) {
						Map machineRow = new HashMap();
						machineRow.put("machName", machineDao
								.getItem(id).getCreator());
						int reserv = ((ReportRecord) reservList.get(y)).getSequence();
						//查询预约信息
						TestCaseDetail reservationInfo = reservationDao
								.getItem(reserv);
						machineRow.put("state", "预约:"+reservationInfo.getName());
						machineRow.put("startTime", reservationInfo.getOutput());
						machineRow.put("reqTime", reservationInfo.getPriority());
						allMap.add(machineRow);
					}
				} else {
					// 判断机器是否已经共享
					Map machineRow = new HashMap();
					machineRow.put("machName", ((TestVersionRecord) result.get(i)).getCreator());
					// In the other branch a single row is added, with code 1 giving "共享" and any
					// other number "空闲", reqTime empty and no startTime. A non-numeric code
					// throws, and only the rows built so far are returned.
					int isShare = Integer.valueOf(((TestVersionRecord) result
							.get(i)).getCode());
					/*
					 * 1.共享
					 */
					machineRow.put("reqTime", "");
					if (isShare == 1) {
						machineRow.put("state", "共享");
					} else {
						machineRow.put("state", "空闲");
					}
					allMap.add(machineRow);
				}

			}
			return allMap;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return allMap;
	}
}
