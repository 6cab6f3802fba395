/*
 * Creates, edits, lists and deletes resource groups and ties machines to them. A group is saved
 * through rgDao, and readElement then links each machine from the request: it writes the group id
 * into the machine record's note via machineStateDao.checkItem and adds a link row with
 * rgDao.grantAccess. Editing and deleting read the group's current links first and, once
 * rgDao.deleteVersion succeeds, reset each listed machine's note to "无". Results reach callers as
 * JSON "info" values, "success"/"failure" strings, or lists of maps for display. Most exceptions
 * are printed and logged rather than thrown.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.ExportConfig;
import com.ralrivo.tc.model.RequestTarget;
import com.ralrivo.tc.model.TaskInfo;
import com.ralrivo.tc.model.TestCaseInfo;
import com.ralrivo.tc.model.TestVersionRecord;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.service.inter.ResourceGroupService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 资源组服务实现
 */
public class ResourceGroupServiceImpl implements ResourceGroupService {
	private com.ixvavex.testcenter.service.VersionService rgDao;
	private com.ixvavex.testcenter.service.ItemQuery machineDao;
	private com.ixvavex.testcenter.service.ItemQuery machineWriteDao;
	private com.ixvavex.testcenter.service.EntryValidator machineStateDao;

	Logger logger = Logger.getLogger(TcCaseServiceImpl.class);

	public ResourceGroupServiceImpl() {
		rgDao = ModuleLocator.getInstance().getVersionService();
		machineDao = ModuleLocator.getInstance().getItemQuery();
		machineWriteDao = ModuleLocator.getInstance().getItemQuery();
		machineStateDao = ModuleLocator.getInstance().getEntryValidator();
	}

	/**
	 * 通过条件查找资源组
	 */
	public List listByName(String conditionName) {
		// Stays null when rgDao.listByName throws, so callers must handle a null list.
		List result = null;
		try {
			result = rgDao.listByName(conditionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public List listByPosition(int pidx) {
		List result = null;
		try {
			result = rgDao.listVersions(pidx);
		} catch (SQLException e) {
			// Only SQLException is caught and turned into null, so unchecked exceptions from
			// listVersions still propagate.
			return null;
		}
		return result;
	}

	/**
	 * 保存资源组信息并关联其机器
	 */
	public JSONObject transformObject(JSONObject Json, String ip) {
		JSONObject result = new JSONObject();
		int reId = 0;
		TaskInfo bean = new TaskInfo();
		try {
			// The request must hold an "rgInfo" object and a "machine" array. With net.sf.json,
			// getString throws when a key is missing, so every field read below must be present,
			// or the method ends in "failure".
			JSONObject jsonObj = (JSONObject) Json.get("rgInfo");
			JSONArray array = JSONArray.fromObject(Json.get("machine"));
			bean.setName(CommonUtils.defaultIfEmpty(jsonObj.getString("resourceGroup"), ""));
			bean.setBeginDate(CommonUtils.defaultIfEmpty(jsonObj.getString("begindate"), ""));
			bean.setDeadline(CommonUtils.defaultIfEmpty(jsonObj.getString("deadline"), ""));
			// 标识过期状态
			bean.setIsExperied(CommonUtils.defaultIfEmpty(jsonObj.getString("isExperied"), ""));
			// 资源组备注
			bean.setDescription(CommonUtils.defaultIfEmpty(jsonObj.getString("rgDesc"), ""));
			// 所属团队
			bean.setTeamId(Integer.valueOf(CommonUtils.defaultIfEmpty(jsonObj.getString("team"), "0")));
			// saveVersion's return value is used as the new group id, so the group row exists
			// before any machine is linked to it. Per-machine errors are swallowed inside
			// readElement, so the result can be "success" even if some links failed.
			this.readElement(array, rgDao.saveVersion(bean, ip), ip);
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failure");
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return result;
	}

	/**
	 * 根据资源组ID返查资源组基本信息列表
	 */
	public List listById(int rgId) {

		List rgInfoList = new ArrayList();
		TaskInfo bean = null;

		try {
			// If getVersion returns null, the following getName throws, which is caught, and an
			// empty list is returned.
			bean = rgDao.getVersion(rgId);
			Map item = new HashMap();
			item.put("rgname", bean.getName());

			item.put("startdate", bean.getBeginDate());
			item.put("deadline", bean.getDeadline());
			item.put("teamId", bean.getTeamId());
			item.put("isExperied", bean.getIsExperied());

			String resDesc = bean.getDescription();
			if (!CommonUtils.isEmpty(resDesc)) {
				// Turns stored "<br>" markers back into line breaks for editing, for example
				// "a<br>b" becomes "a\r\nb".
				resDesc = resDesc.replaceAll("<br>", "\r\n");
			}

			item.put("rgDesc", resDesc);

			rgInfoList.add(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rgInfoList;
	}

	/**
	 * 查找机器
	 */
	public List listBySection(String conditionName) {
		List machineList = new ArrayList();
		List items = null;
		try {
			items = machineDao.listAll();
			// When conditionName is "resourceGroup", machines whose name rgDao.existsName reports
			// are skipped. Any other condition lists every machine.
			if (items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					if ("resourceGroup".equals(conditionName)) {
						if (rgDao.existsName(((TestVersionRecord) items.get(i)).getMachName())) {
							continue;
						}
					}
					Map item = new HashMap();
					// id-------------------------
					item.put("rg_machId", ((TestVersionRecord) items.get(i)).getMachId());
					// 机器名称
					item.put("rg_machName", ((TestVersionRecord) items.get(i)).getMachName());
					// 机器用户名
					item.put("rg_name", ((TestVersionRecord) items.get(i)).getUserName());
					// 机器所有者
					item.put("rg_owner", ((TestVersionRecord) items.get(i)).getOwner());
					// 机器状态
					item.put("rg_operateState", ((TestVersionRecord) items.get(i)).getOperateState());

					// 资源类型---机器类型---IP-----
					List items2 = machineDao.listByType(((TestVersionRecord) items.get(i)).getMachId());
					// Each pass overwrites rg_manu_type and rg_ip, so the last row from listByType
					// wins, and with no rows both keys are absent. A "virtualMachine" machine gets
					// the "虚拟机/" prefix before its manuType.
					for (int j = 0; j < items2.size(); j++) {
						String machineType = ((TestVersionRecord) items.get(i)).getMachineType();
						if ("virtualMachine".equals(machineType)) {
							item.put("rg_manu_type", "虚拟机/" + ((ExportConfig) items2.get(j)).getManuType());
						} else if ("physicalMachine".equals(machineType)) {
							item.put("rg_manu_type", "物理机器/" + ((ExportConfig) items2.get(j)).getManuType());
						} else {
							item.put("rg_manu_type", ((ExportConfig) items2.get(j)).getManuType());
						}
						// ip------
						item.put("rg_ip", ((ExportConfig) items2.get(j)).getIp());
					}
					// 操作系统------------------------
					items2 = machineDao.listByStatus(((TestVersionRecord) items.get(i)).getMachId());
					// As above, only the OS of the last listByStatus row is kept.
					for (int j = 0; j < items2.size(); j++) {
						item.put("rg_os", ((TestCaseInfo) items2.get(j)).getOs());
					}

					machineList.add(item);
				}
			}

		} catch (Exception e) {
			// An exception partway through returns the maps built up to that point.
			e.printStackTrace();
		}
		return machineList;
	}

	/**
	 * 将Json中的机器列表关联到资源组
	 */
	public String readElement(JSONArray machId, int rgId, String ip) {
		// A null array links nothing. The cast just below sits outside the inner try, so a
		// non-object element throws to the caller.
		if (machId != null) {
			for (Iterator it = machId.iterator(); it.hasNext();) {
				JSONObject jsonObj = (JSONObject) it.next();
				RequestTarget bean = new RequestTarget();

				// optString yields "" for a missing key, which is defaulted to "0" before parsing.
				String msId = CommonUtils.defaultIfEmpty(jsonObj.optString("machId"), "0");
				try {
					// The machine record is updated first, with revision set to the machine id and
					// note set to the group id, and only then is the link saved. Any exception
					// skips just this machine and the loop continues.
					TestVersionRecord machInfo = machineWriteDao.getItem(Integer.valueOf(msId));
					machInfo.setRevision(Integer.valueOf(msId));
					machInfo.setNote(String.valueOf(rgId));

					machineStateDao.checkItem(machInfo);

					bean.setRgId(rgId);
					bean.setMachId(Integer.valueOf(msId));
					bean.setMachName(CommonUtils.defaultIfEmpty(jsonObj.getString("machName"), ""));
					bean.setOsType(CommonUtils.defaultIfEmpty(jsonObj.getString("ostype"), ""));
					bean.setManuType(CommonUtils.defaultIfEmpty(jsonObj.getString("manu_type"), ""));
					bean.setOperateState(CommonUtils.defaultIfEmpty(jsonObj.getString("rg_operateState"), ""));
					bean.setOwner(CommonUtils.defaultIfEmpty(jsonObj.getString("owner"), "0"));

					// 保存信息----资源组机器ID
					rgDao.grantAccess(bean, rgId, ip);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Always returns null, whatever happened to the individual machines.
		return null;
	}

	/**
	 * 查询资源组的详细信息
	 */
	public List listForRow(int rgId) {
		List rgMachines = null;
		try {
			rgMachines = rgDao.listByGroup(rgId);
		} catch (Exception e) {
			logger.debug("rgId----" + rgId, e);
			e.printStackTrace();
		}
		return rgMachines;
	}

	/**
	 * 修改资源组信息
	 */
	public JSONObject readObject(JSONObject json, String ip) {
		JSONObject result = new JSONObject();
		Integer infoId = null;
		TaskInfo bean = new TaskInfo();

		try {
			JSONObject jsonObj = (JSONObject) json.get("rgInfo");
			JSONArray array = JSONArray.fromObject(json.get("machine"));

			// rgId must be present and integral, or getInt throws and the edit ends in "failure".
			infoId = jsonObj.getInt("rgId");

			// 前台传递的参数
			bean.setId(infoId);
			bean.setName(CommonUtils.defaultIfEmpty(jsonObj.getString("resourceGroup"), ""));
			bean.setBeginDate(CommonUtils.defaultIfEmpty(jsonObj.getString("begindate"), ""));
			bean.setDeadline(CommonUtils.defaultIfEmpty(jsonObj.getString("deadline"), ""));
			// 标识过期状态
			bean.setIsExperied(CommonUtils.defaultIfEmpty(jsonObj.getString("isExperied"), ""));
			// 资源组备注
			bean.setDescription(CommonUtils.defaultIfEmpty(jsonObj.getString("rgDesc"), ""));
			// 所属团队
			bean.setTeamId(Integer.valueOf(CommonUtils.defaultIfEmpty(jsonObj.getString("team"), "0")));

			// 更新资源组信息
			rgDao.addVersion(bean);

			// The current links are read before deleteVersion so that the old machine ids are
			// still available for release.
			List items = rgDao.listByGroup(infoId);

			// Only when deleteVersion returns true are the old machines reset to "无" and the new
			// list relinked. Otherwise only the group fields change, and the result is still
			// "success".
			if (rgDao.deleteVersion(infoId)) {
				for (Map item : (List<Map>) items) {
					Object idy = item.get("machId");
					TestVersionRecord machInfo = machineWriteDao.getItem(Integer.valueOf(idy.toString()));
					machInfo.setRevision(Integer.valueOf(idy.toString()));
					machInfo.setNote("无");

					machineStateDao.checkItem(machInfo);

				}

				this.readElement(array, infoId, ip);
			}
			result.put("info", "success");
		} catch (Exception e) {
			result.put("info", "failure");
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return result;
	}

	/**
	 * 删除资源组
	 */
	public String textOf(int idx) {
		try {
			// Links are fetched before deletion for the same reason as in readObject. Because of
			// short-circuit evaluation, deleteVersion runs only for a group isActive reports.
			List items = rgDao.listByGroup(idx);
			// Member links are removed only after the group itself was deleted; then its machines
			// are released as readObject releases them, skipping links to machines since deleted.
			if (rgDao.isActive(idx) && rgDao.deleteVersion(idx)) {
				for (Map item : (List<Map>) items) {
					Object idy = item.get("machId");
					TestVersionRecord machInfo = machineWriteDao.getItem(Integer.valueOf(idy.toString()));
					if (machInfo != null) {
						machInfo.setRevision(Integer.valueOf(idy.toString()));
						machInfo.setNote("无");
						machineStateDao.checkItem(machInfo);
					}
				}
				return "success";
			}
			return "failure";
		} catch (Exception e) {
			// Any exception, including one raised after deleteVersion already ran, is logged at
			// debug level and reported as "failure".
			logger.debug(e.getMessage());
			return "failure";
		}
	}
}
