/*
 * Turns a JSON description of a test machine into stored records, and answers read queries about
 * stored machines. parseObject reads the machineInfo section and stops if queryDao already knows
 * the name. Otherwise it saves the machine row to get its id, then stores, in order: remote
 * connections; hardware with its layer-2 and IP entries; the OS with its patches; the software
 * with its patches. Each child record carries the id its parent's save returned. When an exception
 * reaches parseObject after the machine id was set, nameOfType runs its statusDao sequence for
 * that id. The four collaborators come from the ModuleLocator singleton when an instance is built,
 * and every method shares them.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.BookInfo;
import com.ralrivo.tc.model.DeviceInfo;
import com.ralrivo.tc.model.ExportConfig;
import com.ralrivo.tc.model.MemberInfo;
import com.ralrivo.tc.model.ParamBean;
import com.ralrivo.tc.model.PersonName;
import com.ralrivo.tc.model.TestCaseInfo;
import com.ralrivo.tc.model.TestRunItem;
import com.ralrivo.tc.model.TestVersionRecord;

import com.ixvavex.testcenter.service.EntryApplier;
import com.ixvavex.testcenter.service.EntryValidator;
import com.ixvavex.testcenter.service.ItemQuery;
import com.ixvavex.testcenter.service.PermissionChecker;
import com.ixvavex.testcenter.service.inter.MachineService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public abstract class AbstractMachineInfoService implements MachineService {
	protected EntryValidator hostDao = ModuleLocator.getInstance().getEntryValidator();
	protected EntryApplier machineDao = ModuleLocator.getInstance().getEntryApplier();
	protected PermissionChecker statusDao=ModuleLocator.getInstance().getPermissionChecker();
 	protected ItemQuery queryDao=ModuleLocator.getInstance().getItemQuery();
	Logger logger = Logger.getLogger(AbstractMachineInfoService.class);

	@Override
	public JSONObject parseObject(JSONObject objectdata, String creator) {
		JSONObject jsonobject = new JSONObject();
		TestVersionRecord machine = new TestVersionRecord();
		// Stays 0 until countItem returns, so the catch block can tell whether anything was
		// written.
		int machineId = 0;

		try {
			JSONObject machineInfo = (JSONObject) objectdata.get("machineInfo");
			JSONArray remoteConn = JSONArray.fromObject(objectdata.get("remoteConn"));

			JSONObject hardWare = (JSONObject) objectdata.get("hardWare");
			JSONArray l2Info = JSONArray.fromObject(objectdata.get("l2Info"));
			JSONArray ipInfo = JSONArray.fromObject(objectdata.get("ipInfo"));

			JSONObject osInfo = (JSONObject) objectdata.get("osInfo");
			JSONArray osPatchInfo = JSONArray.fromObject(objectdata.get("osPatchInfo"));

			JSONObject softInfo = (JSONObject) objectdata.get("softInfo");
			JSONArray softPatchInfo = JSONArray.fromObject(objectdata.get("softPatchInfo"));

			// All machine fields are read before the duplicate-name check. A non-numeric value for
			// a key parsed with Integer.valueOf throws before anything is written.
			machine.setCreator(CommonUtils.trimOrDefault(machineInfo.getString("machineName"), ""));
			machine.setNote(CommonUtils.trimOrDefault(machineInfo.getString("resourceGroup"), ""));
			machine.setLink(CommonUtils.trimOrDefault(machineInfo.getString("machineType"), ""));
			// Unlike the text fields, operateState is given "0" rather than "" as its default.
			machine.setCode(CommonUtils.trimOrDefault(machineInfo.getString("operateState"), "0"));
			machine.setTagText(CommonUtils.trimOrDefault(machineInfo.getString("owner"), ""));
			machine.setModifier(CommonUtils.trimOrDefault(machineInfo.getString("manageState"), ""));
			machine.setLabel(CommonUtils.trimOrDefault(machineInfo.getString("position"), ""));
			machine.setReviewer(CommonUtils.trimOrDefault(machineInfo.getString("machineDesc"), ""));
			machine.setAuthor(CommonUtils.trimOrDefault(machineInfo.getString("VMCondition"), ""));
			// The "0" default matters because the value goes straight into Integer.valueOf, so
			// with the default substituted it parses as 0 instead of throwing.
			machine.setPriority(Integer.valueOf(CommonUtils.trimOrDefault(machineInfo.getString("vmmemoryspace"), "0")));
			machine.setVersion(Integer.valueOf(CommonUtils.trimOrDefault(machineInfo.getString("vmdiskspace"), "0")));
			// vmmarking is stored as read, without passing through trimOrDefault.
			machine.setTitle(machineInfo.getString("vmmarking"));

			// The existence check uses the raw machineName, while the stored name went through
			// trimOrDefault.
			String machineName = machineInfo.getString("machineName");

			//查询该虚拟机名称是否已经存在
			if (this.queryDao.isKnown(machineName)) {
				// In this branch nothing is saved and the reply carries a message instead of
				// "success", with no machId key.
				jsonobject.put("info", "该测试机名已经存在,请重新填写测试机名");
			} else {
				// The returned id becomes the parent key that all the following helpers attach
				// their rows to.
				machineId = this.machineDao.countItem(machine, creator);
				// pickElement swallows save errors, so a failed remote connection never reaches
				// the catch below.
				pickElement(remoteConn, machineId, creator);

				// Only errors raised while buildFrame reads the hardware fields propagate here;
				// its DAO errors are logged inside it.
				buildFrame(hardWare, l2Info, ipInfo, machineId, creator);

				// composeRow and buildRow rethrow as RuntimeException, so a failed OS or software
				// save sends control to the cleanup in the catch.
				composeRow(osInfo, osPatchInfo, machineId, creator);

				buildRow(softInfo, softPatchInfo, machineId, creator);

				jsonobject.put("info", "success");
				jsonobject.put("machId", machineId);
			}
		} catch (Exception e) {
			// A failure after the machine row was saved removes the machine with what was
			// saved under it, so "failure" leaves nothing behind and the name stays free.
			if (machineId != 0) {
				// The status string from nameOfType is ignored; the reply is "failure" whatever it
				// returns.
				nameOfType(machineId);
			}
			jsonobject.put("info", "failure");
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return jsonobject;
	}

	//完成基本硬件信息入库
	public String buildFrame(JSONObject hardInfo, JSONArray l2Info,
			JSONArray ipInfo, int machId, String creator) {

		// The ExportConfig setters are used as the hardware columns, for example prefix for
		// manufacturer and maxLength for memory.
		ExportConfig hw = new ExportConfig();
		hw.setPrefix(CommonUtils.trimOrDefault(hardInfo.getString("manufacturer"), ""));
		hw.setSuffix(CommonUtils.trimOrDefault(hardInfo.getString("model"), ""));
		hw.setNullValue(CommonUtils.trimOrDefault(hardInfo.getString("modelNum"), ""));
		hw.setDelimiter(CommonUtils.trimOrDefault(hardInfo.getString("ip"), ""));
		// These numeric parses sit outside the try below, so a non-numeric memory or disk value
		// throws out to parseObject.
		hw.setMaxLength(Integer.valueOf(CommonUtils.trimOrDefault(hardInfo.getString("memory"), "0")));
		hw.setMinLength(Integer.valueOf(CommonUtils.trimOrDefault(hardInfo.getString("allDiskSpace"), "0")));
		hw.setPrecision(Integer.valueOf(CommonUtils.trimOrDefault(hardInfo.getString("avaiDiskSpace"),"0")));
		hw.setTemplate(CommonUtils.trimOrDefault(hardInfo.getString("macAddr"), ""));
		hw.setEncoding(CommonUtils.trimOrDefault(hardInfo.getString("sysBuild"), ""));
		hw.setDateFormat(CommonUtils.trimOrDefault(hardInfo.getString("sysMark"), ""));
		hw.setDefaultValue(CommonUtils.trimOrDefault(hardInfo.getString("sequence"), ""));
		hw.setComment2(CommonUtils.trimOrDefault(hardInfo.getString("remark"), ""));
		hw.setSheetName(CommonUtils.trimOrDefault(hardInfo.getString("cpuManufacturer"), ""));
		hw.setEndRow(Integer.valueOf(CommonUtils.trimOrDefault(hardInfo.getString("CpuCount"), "0")));
		hw.setQuoteChar(CommonUtils.trimOrDefault(hardInfo.getString("Frame"), ""));
		hw.setEscapeChar(CommonUtils.trimOrDefault(hardInfo.getString("FrameWidth"), ""));
		hw.setSeparator(CommonUtils.trimOrDefault(hardInfo.getString("ProcessorType"), ""));
		hw.setUseHeader(Integer.valueOf(CommonUtils.trimOrDefault(hardInfo.getString("ClockSpeed"), "0")));
		hw.setStartRow2(Integer.valueOf(CommonUtils.trimOrDefault(hardInfo.getString("InstalledCore"), "0")));
		hw.setSkipHeader(Integer.valueOf(CommonUtils.trimOrDefault(hardInfo.getString("siliconCount"), "0")));
		
		// rowLimit carries the machine id that links this hardware row to its machine.
		hw.setRowLimit(machId);

		int typeId = 0;
		try {
			// The hardware id returned here is the key that both the layer-2 rows and the IP rows
			// store.
			typeId = this.machineDao.countNode(hw, creator);
			renderArray(l2Info, typeId, creator);
			// The "failure" string formatArray may return is not checked.
			formatArray(ipInfo, typeId, creator);

		} catch (Exception e) {
			// Only the hardware id is logged, at debug level, so the exception detail is lost and
			// the method still returns null.
			logger.debug("********" + typeId);
		}

		return null;
	}
	
	public String formatArray(JSONArray ipInfo, int typeId, String creator) {
		if (ipInfo != null) {
			// Each element is cast to JSONObject, so a non-object element in the array throws
			// ClassCastException.
			Iterator ip = ipInfo.iterator();
			while (ip.hasNext()) {
				JSONObject json = (JSONObject) ip.next();
				ParamBean ipf = new ParamBean();
				// The hardware id goes into priority to tie each IP entry to its hardware row.
				ipf.setPriority(typeId);
				ipf.setOwner(CommonUtils.trimOrDefault(json.getString("l2InterfaceAddr"), ""));
				ipf.setTitle(CommonUtils.trimOrDefault(json.getString("ipv4Addr"), ""));
				ipf.setLevel(CommonUtils.trimOrDefault(json.getString("ipv6Addr"), ""));
				ipf.setRemark(CommonUtils.trimOrDefault(json.getString("ipv6Type"), ""));
				ipf.setStatus(CommonUtils.trimOrDefault(json.getString("netAddr"), ""));
				ipf.setNote(CommonUtils.trimOrDefault(json.getString("subnetAddr"), ""));
				try {
					this.machineDao.applySlot(ipf, creator);
				} catch (Exception e) {
					// The first failed save ends the loop, so any later IP entries are skipped.
					return "failure";
				}

			}

		}
		return null;
	}

	//完成二层接口信息入库
	public String renderArray(JSONArray l2Info, int typeId, String creator) {
		if (l2Info != null) {
			Iterator l2 = l2Info.iterator();
			DeviceInfo ld = null;
			while (l2.hasNext()) {
				JSONObject json = (JSONObject) l2.next();
				ld = new DeviceInfo();
				ld.setName2(CommonUtils.trimOrDefault(json.getString("hardwareAddr"), ""));
				// MTU, returnTach and speed are stored as read, without trimOrDefault.
				ld.setDesc(json.getString("MTU"));
				ld.setType(json.getString("returnTach"));
				ld.setTag2(json.getString("speed"));
				ld.setSize(typeId);
				try {
					this.machineDao.applyLink(ld, creator);
				} catch (Exception e) {
					// Unlike formatArray, a failed layer-2 save is only logged and the loop goes
					// on to the next entry.
					logger.debug(e.getMessage());

				}

			}

		}

		return null;
	}

	//完成操作系统信息入库
	public String composeRow(JSONObject osInfo, JSONArray osPatchInfo,
			int machId, String creator) {

		TestCaseInfo os = new TestCaseInfo();
		// osType gets a fixed non-empty default text rather than "".
		os.setName(CommonUtils.trimOrDefault(osInfo.getString("osType"), "默认"));
		os.setCode(CommonUtils.trimOrDefault(osInfo.getString("hostName"), ""));
		os.setTitle(CommonUtils.trimOrDefault(osInfo.getString("dispatch"), ""));
		os.setDescription(CommonUtils.trimOrDefault(osInfo.getString("domainName"), ""));
		os.setOwner(CommonUtils.trimOrDefault(osInfo.getString("coreFrame"), ""));
		os.setStatus(CommonUtils.trimOrDefault(osInfo.getString("coreVersion"), ""));
		os.setPath(CommonUtils.trimOrDefault(osInfo.getString("coreWidth"), ""));
		os.setUrl(CommonUtils.trimOrDefault(osInfo.getString("language"), ""));
		os.setContent(CommonUtils.trimOrDefault(osInfo.getString("osManufacturer"), ""));
		os.setComment(CommonUtils.trimOrDefault(osInfo.getString("timeZone"), ""));
		os.setTag(CommonUtils.trimOrDefault(osInfo.getString("types"), ""));
		os.setMark(CommonUtils.trimOrDefault(osInfo.getString("osCreatedLevel"), ""));
		os.setAuthor(CommonUtils.trimOrDefault(osInfo.getString("oslevel"), ""));
		os.setRegion(CommonUtils.trimOrDefault(osInfo.getString("osMainVersion"), ""));
		os.setType(CommonUtils.trimOrDefault(osInfo.getString("osReviser"), ""));
		os.setGroup(CommonUtils.trimOrDefault(osInfo.getString("publish"), ""));
		os.setLabel(CommonUtils.trimOrDefault(osInfo.getString("versionStr"), ""));
		// version carries the machine id as the link to the machine row.
		os.setVersion(machId);

		int osId = 0;
		try {
			// countFilter returns the OS id that every patch row below refers to.
			osId = this.machineDao.countFilter(os, creator);
			// A "failure" return from fillArray is ignored, but exceptions from reading its
			// entries propagate and are wrapped below.
			fillArray(osPatchInfo, osId, creator);
		} catch (Exception e) {
			// The wrap turns any checked DAO error into an unchecked one, so it reaches
			// parseObject's catch.
			throw new RuntimeException(e);
		}

		return null;
	}

	//完成操作系统补丁信息入库
	public String fillArray(JSONArray osPatchInfo, int osId, String creator) {
		if (osPatchInfo != null) {
			Iterator op = osPatchInfo.iterator();
			while (op.hasNext()) {
				JSONObject json = (JSONObject) op.next();
				PersonName patch = new PersonName();
				patch.setFirst(CommonUtils.trimOrDefault(json.getString("installDate"), ""));
				patch.setMiddle(CommonUtils.trimOrDefault(json.getString("osPatchMark"), ""));
				patch.setLast(CommonUtils.trimOrDefault(json.getString("buildingLevel"), ""));
				patch.setEmail2(CommonUtils.trimOrDefault(json.getString("osPatchLevel"), ""));
				patch.setPhone2(CommonUtils.trimOrDefault(json.getString("patchMainVersion"), ""));
				patch.setWebsite(CommonUtils.trimOrDefault(json.getString("patchPublish"), ""));
				patch.setFax(CommonUtils.trimOrDefault(json.getString("patchRevisor"), ""));
				patch.setNotes(CommonUtils.trimOrDefault(json.getString("versionStr"), ""));
				// score2 holds the OS id, linking each patch to its OS row.
				patch.setScore2(osId);
				try {
					this.machineDao.applyGroup(patch, creator);
				} catch (Exception e) {
					// The first failed patch save stops the loop and returns "failure", leaving
					// the later patches unsaved.
					return "failure";
				}
			}
		}
		return null;
	}

	//完成软件信息入库
	public String buildRow(JSONObject softInfo, JSONArray softPatchInfo,
			int machId, String creator) {

		BookInfo bf = new BookInfo();
		bf.setTitle(CommonUtils.trimOrDefault(softInfo.getString("softType"), ""));
		// softName, not softType, gets the fixed non-empty default.
		bf.setAuthor(CommonUtils.trimOrDefault(softInfo.getString("softName"), "默认"));
		bf.setPublisher(CommonUtils.trimOrDefault(softInfo.getString("softDesc"), ""));
		bf.setIsbn(CommonUtils.trimOrDefault(softInfo.getString("executeFile"), ""));
		bf.setLanguage(CommonUtils.trimOrDefault(softInfo.getString("directory"), ""));
		bf.setEdition(CommonUtils.trimOrDefault(softInfo.getString("installDate"), ""));
		bf.setSummary(CommonUtils.trimOrDefault(softInfo.getString("manufacturer"), ""));
		bf.setKeywords(CommonUtils.trimOrDefault(softInfo.getString("productName"), ""));
		bf.setCategory(CommonUtils.trimOrDefault(softInfo.getString("productMark"), ""));
		bf.setPublishDate(CommonUtils.trimOrDefault(softInfo.getString("createdLevel"), ""));
		bf.setCoverUrl(CommonUtils.trimOrDefault(softInfo.getString("level"), ""));
		bf.setBarcode(CommonUtils.trimOrDefault(softInfo.getString("reviser"), ""));
		bf.setLocation(CommonUtils.trimOrDefault(softInfo.getString("mainVersion"), ""));
		bf.setShelf(CommonUtils.trimOrDefault(softInfo.getString("publish"), ""));
		bf.setStatus(CommonUtils.trimOrDefault(softInfo.getString("versionStr"), ""));
		// copies carries the machine id as the link to the machine row.
		bf.setCopies(machId);

		int softId = 0;

		try {
			// The returned software id becomes the key for every software patch row.
			softId = this.machineDao.countToken(bf, creator);
			writeArray(softPatchInfo, softId, creator);
		} catch (Exception e) {
			throw new RuntimeException(e);

		}

		return null;
	}

	//完成软件补丁信息入库
	public String writeArray(JSONArray softPatchInfo, int softId,
			String creator) {

		if (softPatchInfo != null) {
			Iterator sp = softPatchInfo.iterator();
			TestRunItem sof = null;
			while (sp.hasNext()) {
				JSONObject json = (JSONObject) sp.next();
				sof = new TestRunItem();
				// spDate is stored as read, while the other patch fields go through trimOrDefault.
				sof.setName(json.getString("spDate"));
				sof.setNotes(CommonUtils.trimOrDefault(json.getString("spMark"), ""));
				sof.setOwner(CommonUtils.trimOrDefault(json.getString("spCreatedLevel"), ""));
				sof.setContact(CommonUtils.trimOrDefault(json.getString("spLevel"), ""));
				sof.setCode(CommonUtils.trimOrDefault(json.getString("mainVersion"), ""));
				sof.setLabel(CommonUtils.trimOrDefault(json.getString("spRevisor"), ""));
				sof.setKind(CommonUtils.trimOrDefault(json.getString("spPublish"), ""));
				sof.setRegion(CommonUtils.trimOrDefault(json.getString("spVersionStr"), ""));
				sof.setCount(softId);
				try {
					this.machineDao.applyRecord(sof, creator);
				} catch (Exception e) {
					// A failed save prints its stack trace and the loop continues with the next
					// patch.
					e.printStackTrace();
				}

			}

		}

		return null;
	}

	//完成测试机远程连接信息入库
	public String pickElement(JSONArray remoteConn, int machineId,
			String creator) {
		String result = "success";
		if (remoteConn != null) {
			Iterator remote = remoteConn.iterator();
			MemberInfo mi = null;
			while (remote.hasNext()) {
				JSONObject json = (JSONObject) remote.next();
				mi = new MemberInfo();
				mi.setUserName(CommonUtils.trimOrDefault(json.getString("remoteType"), ""));
				mi.setEmail(CommonUtils.trimOrDefault(json.getString("URL"), ""));
				// level carries the machine id linking each remote connection to its machine.
				mi.setLevel(machineId);
				try {
					// The empty catch drops any save error without logging, and the loop moves on.
					this.machineDao.applyEntry(mi, creator);
				} catch (Exception e) {
				}
			}
		}

		return null;
	}
	
	@Override
	public List listByKeyword(String keyword) {
		try {
			// Returns null rather than an empty list when the query throws.
			return this.queryDao.listByKeyword(keyword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String nameOfType(int id) {
		// The result has three values: "success" when isPermitted returns true, "" when it returns
		// false, and "failure" when any call throws.
		String status="";
		try{
			// Each statusDao call gets 0 as its second argument, and the steps run in a fixed
			// order: per-id call, then one call for each listed child, then the next group.
			this.statusDao.canDelete(id, 0);
			List<BookInfo> list=this.queryDao.listByProject(id);
			// For each record from listByProject, its version value is passed to canRun.
			for(int i=0;i<list.size();i++){
				this.statusDao.canRun(list.get(i).getVersion(), 0);
			}

			this.statusDao.canApprove(id, 0);

			List<ExportConfig> list1=this.queryDao.listByType(id);
			for(int j=0;j<list1.size();j++){
				// Each ExportConfig's mode is passed to both canView and canExport, in that order.
				this.statusDao.canView(list1.get(j).getMode(), 0);
				this.statusDao.canExport(list1.get(j).getMode(), 0);
			}

			this.statusDao.canEdit(id, 0);

			List<TestCaseInfo> list2=this.queryDao.listByStatus(id);
			for(int i=0;i<list2.size();i++){
				// The TestCaseInfo's own id, not the machine id, is passed here.
				this.statusDao.canCreate(list2.get(i).getId(), 0);
			}

			this.statusDao.canImport(id, 0);

			// An exception at any earlier step skips the later ones, but the calls already made
			// stay done.
			boolean flag=this.statusDao.isPermitted(id);
			if(flag){
				status="success";
			}
		}catch(Exception e){
			status="failure";
			e.printStackTrace();
		}

		return status;
	}

	@Override
	public List listOfLevel(int id) {
		// Like most of the lookups below, this passes the id straight through with no catch, so
		// query errors reach the caller.
		return this.queryDao.listByCode(id);
	}

	@Override
	public List listOfGroup(int id) {
		return this.queryDao.listByGroup(id);
	}

	@Override
	public List machineDetail(int id) {
		// The list holds at most one map; any exception leaves it empty rather than null.
		List list = new ArrayList<>();
		try {
			// A null from getItem throws at the first getter, and that also ends with an empty
			// list.
			TestVersionRecord machine = this.queryDao.getItem(id);
			Map map = new HashMap<>();
			map.put("machineName", machine.getCreator());
			map.put("resourceGroup", machine.getNote());
			map.put("machineType", machine.getLink());
			map.put("operateState", machine.getCode());
			map.put("owner", machine.getTagText());
			String manageState = machine.getModifier();
			// keep only the part before the first "/"
			if (manageState.split("/").length - 1 > 0) {
				manageState = manageState.substring(0, manageState.indexOf("/"));
			}
			map.put("manageState", manageState);
			map.put("position", machine.getLabel());
			String desc = machine.getReviewer();
			if (CommonUtils.isNotEmpty(desc)) {
				// Stored "<br>" markers are turned back into CRLF line breaks; an empty or null
				// description is put as is.
				desc = desc.replaceAll("<br>", "\r\n");
			}
			map.put("machineDesc", desc);
			map.put("vmmarking", machine.getTitle());
			// The map uses the same twelve keys parseObject reads from machineInfo.
			map.put("vmdiskspace", machine.getVersion());
			map.put("vmmemoryspace", machine.getPriority());
			map.put("VMCondition", machine.getAuthor());
			list.add(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public List listOfScope(int id) {
		try {
			// Unlike the plain pass-through lookups, this one returns null when the history query
			// throws.
			return this.queryDao.listHistory(id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public List listOfSection(int id) {
		return this.queryDao.listByLevel(id);
	}

	@Override
	public List listOfPart(int id) {
		return this.queryDao.listByOwner(id);
	}

	@Override
	public List listOfBranch(int id) {
		return this.queryDao.listByTag(id);
	}

	@Override
	public List listOfRange(int id) {
		return this.queryDao.listByRange(id);
	}

	@Override
	public List listOfBatch(int id) {
		return this.queryDao.listRecent(id);
	}

	@Override
	public List listOfNode(int id) {
		return this.queryDao.listPending(id);
	}

	@Override
	public List listOfSet(int id) {
		// listOfSet passes the id to listArchived and propagates any exception, like the other
		// uncaught lookups.
		return this.queryDao.listArchived(id);
	}

}
