/*
 * Turns JSON request payloads about a test machine, its hardware, its installed software and its
 * operating system into model objects, and saves them through DAO fields and helpers inherited
 * from AbstractMachineInfoService. Each save method reads one nested object plus an array of child
 * rows and copies every string field trimmed with a default. It then picks insert or update from
 * an id field, where 0 or blank means insert. On update, a hostDao call decides the outcome and a
 * statusDao check decides whether the child rows are rewritten. Results come back as a JSONObject
 * whose "info" is "success" or "failure".
 */
package com.ixvavex.testcenter.service.impl.svn;

import com.ralrivo.tc.model.BookInfo;
import com.ralrivo.tc.model.ExportConfig;
import com.ralrivo.tc.model.TestCaseInfo;
import com.ralrivo.tc.model.TestVersionRecord;
import com.ixvavex.testcenter.service.VersionService;
import com.ixvavex.testcenter.service.impl.AbstractMachineInfoService;
import com.ixvavex.testcenter.service.inter.ResourceGroupService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ResourceSyncService extends AbstractMachineInfoService{
    Logger logger5 = Logger.getLogger(ResourceSyncService.class);
    /**
     * Obtained once per instance; loadObject asks it whether a machine name is already registered,
     * and listAll fetches every version record from it.
     */
    private VersionService machineDao2 = new ModuleLocator().getVersionService();
    /**
     * Used only by loadObject, to enroll a machine in the resource group whose id the request
     * names.
     */
    private ResourceGroupService resourceService = new TcServiceLocator().getResourceGroupService();

    /**
     * Saves an edited machine from "machineInfo", then its "remoteConn" rows if allowed. Order:
     * fill a TestVersionRecord, reject a rename onto a name queryDao knows, pass the record to
     * hostDao.checkItem, enroll it in a resource group, then rewrite connections via pickElement.
     * Any exception, including a bad number, yields "failure"; steps done before it are not undone
     * here.
     */
    public JSONObject loadObject(JSONObject json, String userId)
            throws Exception {
        JSONObject result = new JSONObject();
        TestVersionRecord info = new TestVersionRecord();
        try {
            JSONObject machineInfo = (JSONObject) json.get("machineInfo");
            JSONArray remoteConn = JSONArray.fromObject(json.get("remoteConn"));

            // 获取所要入库的数据内容
            int machId = Integer.valueOf(machineInfo.getString("machId")).intValue();
            // machId must be plain integer text; a value such as "12a" makes Integer.valueOf
            // throw, and the catch below turns that into failure.
            info.setRevision(machId);
            String machineName = CommonUtils.trimOrDefault((machineInfo.getString("machineName")), "");
            info.setCreator(machineName);
            // The group defaults to "无" (none), the same marker tested further down to skip
            // resource-group enrollment.
            info.setNote(CommonUtils.trimOrDefault(machineInfo.getString("resourceGroup"), ("无")));
            info.setLink(CommonUtils.trimOrDefault(machineInfo.getString("machineType"), ""));
            String operateState = CommonUtils.trimOrDefault(machineInfo.getString("operateState"), "0");
            info.setCode(operateState);
            info.setTagText(CommonUtils.trimOrDefault(machineInfo.getString("owner"), ""));
            info.setModifier(CommonUtils.trimOrDefault(machineInfo.getString("manageState"), ""));
            info.setLabel(CommonUtils.trimOrDefault(machineInfo.getString("position"), ""));
            info.setReviewer(CommonUtils.trimOrDefault(machineInfo.getString("machineDesc"), ""));
            info.setAuthor(CommonUtils.trimOrDefault(machineInfo.getString("VMCondition"), ""));
            // Memory and disk sizes default to "0" so a missing value parses as 0 instead of
            // throwing; non-numeric text still throws.
            info.setPriority(Integer.valueOf(CommonUtils.trimOrDefault(machineInfo.getString("vmmemoryspace"), "0")).intValue());
            info.setVersion(Integer.valueOf(CommonUtils.trimOrDefault(machineInfo.getString("vmdiskspace"), "0")));
            // Unlike the other fields, the marking is stored exactly as given, untrimmed and
            // without a default.
            info.setTitle(machineInfo.getString("vmmarking"));

            // The uniqueness check runs only when the name changed, so saving under the current
            // name never collides with itself: stored "node-a" and submitted "node-a" leave
            // nameExists false, while submitted "node-b" consults queryDao.isKnown.
            String machNameBack = queryDao.getItem(machId).getMachName();
            boolean nameExists = false;
            if (!machNameBack.equals(machineName)) {
                nameExists = queryDao.isKnown(machineName);
            }

            if (nameExists) {
                // The message says the test machine name already exists and must be re-entered;
                // nothing is written in this branch.
                result.put("info", "该测试机名已经存在,请重新填写测试机名");
            } else {
                hostDao.checkItem(info);

                // Any value other than "无" must parse as a group id at the readElement call; text
                // such as "lab" throws there, after hostDao.checkItem has already run.
                String flag = CommonUtils.trimOrDefault(machineInfo.getString("resourceGroup"), "无");
                boolean nameRegistered = machineDao2.existsName(machineName);

                // Enrollment happens only when a group was chosen and machineDao2 does not yet
                // report this name.
                if (!"无".equals(flag) && !nameRegistered) {
                    // A one-element array holding id, name and operate state, with blank OS and
                    // manufacturer type and owner "0", is what readElement receives along with the
                    // group id and user.
                    JSONArray array = new JSONArray();
                    JSONObject json1 = new JSONObject();
                    json1.put("machId", machId);
                    json1.put("machName", machineName);
                    json1.put("ostype", "");
                    json1.put("manu_type", "");
                    json1.put("rg_operateState", operateState);
                    json1.put("owner", "0");
                    array.add(json1);

                    resourceService.readElement(array, Integer.valueOf(flag).intValue(), userId);
                }

                // Remote connections are rewritten only when this check returns true; either way
                // the method reports success.
                if (statusDao.canDelete(machId, 0)) {
                    pickElement(remoteConn, machId, userId);
                }

                result.put("info", "success");
            }
        } catch (Exception e) {
            result.put("info", "failure");
            e.printStackTrace();
            logger5.error(e.getMessage());
        }
        return result;
    }

    /**
     * Saves hardware data with its "l2Info" and "ipInfo" rows. A blank or null "hwId" inserts
     * through buildFrame, which gets the raw hardWare object rather than hwInfo. Otherwise hwInfo
     * gets that id via setMode and hostDao.checkNode decides the result. Parsing and the insert
     * branch sit outside any try, so a missing key or bad number propagates to the caller instead
     * of returning "failure".
     */
    public JSONObject storeObject(JSONObject json, String userId)
            throws Exception {
        JSONObject result = new JSONObject();
        ExportConfig hwInfo = new ExportConfig();

        JSONObject hardWare = (JSONObject) json.get("hardWare");
        JSONArray l2Info = JSONArray.fromObject(json.get("l2Info"));
        JSONArray ipInfo = JSONArray.fromObject(json.get("ipInfo"));

        // 硬件信息
        hwInfo.setPrefix(CommonUtils.trimOrDefault(hardWare.getString("manufacturer"), ""));
        hwInfo.setSuffix(CommonUtils.trimOrDefault(hardWare.getString("model"), ""));
        hwInfo.setNullValue(CommonUtils.trimOrDefault(hardWare.getString("modelNum"), ""));
        hwInfo.setDelimiter(CommonUtils.trimOrDefault(hardWare.getString("ip"), ""));
        hwInfo.setMaxLength(Integer.valueOf(CommonUtils.trimOrDefault(hardWare.getString("memory"), "0")));
        hwInfo.setMinLength(Integer.valueOf(CommonUtils.trimOrDefault(hardWare.getString("allDiskSpace"), "0")));
        hwInfo.setPrecision(Integer.valueOf(CommonUtils.trimOrDefault(hardWare.getString("avaiDiskSpace"), "0")).intValue());
        hwInfo.setTemplate(CommonUtils.trimOrDefault(hardWare.getString("macAddr"), ""));
        hwInfo.setEncoding(CommonUtils.trimOrDefault(hardWare.getString("sysBuild"), ""));
        hwInfo.setDateFormat(CommonUtils.trimOrDefault(hardWare.getString("sysMark"), ""));
        hwInfo.setDefaultValue(CommonUtils.trimOrDefault(hardWare.getString("sequence"), ""));
        hwInfo.setComment2(CommonUtils.trimOrDefault(hardWare.getString("remark"), ""));
        hwInfo.setSheetName(CommonUtils.trimOrDefault(hardWare.getString("cpuManufacturer"), ""));
        hwInfo.setEndRow(Integer.valueOf(CommonUtils.trimOrDefault(hardWare.getString("CpuCount"), "0")));
        hwInfo.setQuoteChar(CommonUtils.trimOrDefault(hardWare.getString("Frame"), ""));
        hwInfo.setEscapeChar(CommonUtils.trimOrDefault(hardWare.getString("FrameWidth"), ""));
        hwInfo.setSeparator(CommonUtils.trimOrDefault(hardWare.getString("ProcessorType"), ""));
        hwInfo.setUseHeader(Integer.valueOf(CommonUtils.trimOrDefault(hardWare.getString("ClockSpeed"), "0")));
        hwInfo.setStartRow2(Integer.valueOf(CommonUtils.trimOrDefault(hardWare.getString("InstalledCore"), "0")));
        hwInfo.setSkipHeader(Integer.valueOf(CommonUtils.trimOrDefault(hardWare.getString("siliconCount"), "0")));

        int machId = hardWare.getInt("machId");
        String flag = hardWare.getString("hwId");

        if (CommonUtils.isBlankOrNull(flag)) {
            // 插入数据
            buildFrame(hardWare, l2Info, ipInfo, machId, userId);
            result.put("info", "success");
        } else {
            // 更新数据
            int hwId = Integer.valueOf(flag).intValue();
            hwInfo.setMode(hwId);

            try {
                // Only a true checkNode counts as success; the two statusDao checks then gate the
                // IP rows and the L2 rows independently, so either rewrite can be skipped while
                // success is still reported.
                if (hostDao.checkNode(hwInfo)) {
                    if (statusDao.canView(hwId, 0)) {
                        formatArray(ipInfo, hwId, userId);
                    }

                    if (statusDao.canExport(hwId, 0)) {
                        renderArray(l2Info, hwId, userId);
                    }

                    result.put("info", "success");
                } else {
                    result.put("info", "failure");
                }
            } catch (Exception e) {
                // Update failures here are logged at debug level, not error as in the other save
                // methods.
                logger5.debug("********" + e.getMessage());
                result.put("info", "failure");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Saves software from "softInfo" with its "softPatchInfo" rows. softId 0 inserts via
     * machineDao.countToken, whose returned id keys the patch rows. Any other id updates via
     * hostDao.checkToken, and patches are rewritten only if statusDao.canRun(softId, 0) also
     * returns true.
     */
    public JSONObject forwardObject(JSONObject json, String userId)
            throws Exception {
        JSONObject result = new JSONObject();
        TestVersionRecord info = new TestVersionRecord();
        try {
            JSONObject softInfo = (JSONObject) json.get("softInfo");
            JSONArray softPatchInfo = JSONArray.fromObject(json.get("softPatchInfo"));

            BookInfo info1 = new BookInfo();

            info1.setTitle(CommonUtils.trimOrDefault(softInfo.getString("softType"), ""));
            info1.setAuthor(CommonUtils.trimOrDefault(softInfo.getString("softName"), ""));
            info1.setPublisher(CommonUtils.trimOrDefault(softInfo.getString("softDesc"), ""));
            info1.setIsbn(CommonUtils.trimOrDefault(softInfo.getString("executeFile"), ""));
            info1.setLanguage(CommonUtils.trimOrDefault(softInfo.getString("directory"), ""));
            info1.setEdition(CommonUtils.trimOrDefault(softInfo.getString("installDate"), ""));
            info1.setSummary(CommonUtils.trimOrDefault(softInfo.getString("manufacturer"), ""));
            info1.setKeywords(CommonUtils.trimOrDefault(softInfo.getString("productName"), ""));
            info1.setCategory(CommonUtils.trimOrDefault(softInfo.getString("productMark"), ""));
            info1.setPublishDate(CommonUtils.trimOrDefault(softInfo.getString("createdLevel"), ""));
            info1.setCoverUrl(CommonUtils.trimOrDefault(softInfo.getString("level"), ""));
            info1.setBarcode(CommonUtils.trimOrDefault(softInfo.getString("reviser"), ""));
            info1.setLocation(CommonUtils.trimOrDefault(softInfo.getString("mainVersion"), ""));
            info1.setShelf(CommonUtils.trimOrDefault(softInfo.getString("publish"), ""));
            info1.setStatus(CommonUtils.trimOrDefault(softInfo.getString("versionStr"), ""));

            int softId = softInfo.getInt("softId");
            int machId = softInfo.getInt("machId");

            // Model fields are reused: copies holds the owning machine id and version the software
            // id, which is 0 for a new entry.
            info1.setCopies(machId);
            info1.setVersion(softId);

            if (softId == 0) {
                int resId = machineDao.countToken(info1, userId);
                writeArray(softPatchInfo, resId, userId);

                result.put("info", "success");
            } else {
                boolean updated = hostDao.checkToken(info1);
                if (updated) {
                    boolean cleared = statusDao.canRun(softId, 0);
                    if (cleared) {
                        writeArray(softPatchInfo, softId, userId);
                    }
                    result.put("info", "success");
                } else {
                    result.put("info", "failure");
                }
            }
        } catch (Exception e) {
            result.put("info", "failure");
            e.printStackTrace();
            logger5.error(e.getMessage());
        }
        return result;
    }

    /**
     * Same insert-or-update flow as forwardObject, for an operating system from "osInfo" with
     * "osPatchInfo" rows: osId 0 inserts via machineDao.countFilter and writes patches under the
     * returned id; otherwise hostDao.checkFilter must return true, and statusDao.canCreate(osId,
     * 0) gates the fillArray rewrite.
     */
    public JSONObject dispatchObject(JSONObject json, String userId)
            throws Exception {
        JSONObject result = new JSONObject();
        TestVersionRecord info = new TestVersionRecord();
        try {
            JSONObject osInfo = (JSONObject) json.get("osInfo");
            JSONArray osPatchInfo = JSONArray.fromObject(json.get("osPatchInfo"));

            TestCaseInfo info1 = new TestCaseInfo();

            info1.setName(CommonUtils.trimOrDefault(osInfo.getString("osType"), ""));
            info1.setCode(CommonUtils.trimOrDefault(osInfo.getString("hostName"), ""));
            info1.setTitle(CommonUtils.trimOrDefault(osInfo.getString("dispatch"), ""));
            info1.setDescription(CommonUtils.trimOrDefault(osInfo.getString("domainName"), ""));
            info1.setOwner(CommonUtils.trimOrDefault(osInfo.getString("coreFrame"), ""));
            info1.setStatus(CommonUtils.trimOrDefault(osInfo.getString("coreVersion"), ""));
            info1.setPath(CommonUtils.trimOrDefault(osInfo.getString("coreWidth"), ""));

            String language = CommonUtils.trimOrDefault(osInfo.getString("language"), "");
            info1.setUrl(language);

            info1.setContent(CommonUtils.trimOrDefault(osInfo.getString("osManufacturer"), "")); // 供应商信息
            info1.setComment(CommonUtils.trimOrDefault(osInfo.getString("timeZone"), "")); // 时区信息
            info1.setTag(CommonUtils.trimOrDefault(osInfo.getString("type"), "")); // 类别
            info1.setMark(CommonUtils.trimOrDefault(osInfo.getString("osCreatedLevel"), ""));
            info1.setAuthor(CommonUtils.trimOrDefault(osInfo.getString("oslevel"), ""));
            info1.setRegion(CommonUtils.trimOrDefault(osInfo.getString("osMainVersion"), ""));
            info1.setType(CommonUtils.trimOrDefault(osInfo.getString("osReviser"), ""));
            info1.setGroup(CommonUtils.trimOrDefault(osInfo.getString("publish"), ""));
            info1.setLabel(CommonUtils.trimOrDefault(osInfo.getString("versionStr"), ""));

            int osId = osInfo.getInt("osId");
            int machId = osInfo.getInt("machId");

            // id carries the OS id and version the machine id; an osId of 0 marks a new record.
            info1.setId(osId);
            info1.setVersion(machId);

            if (osId == 0) {
                int result1 = machineDao.countFilter(info1, userId);
                fillArray(osPatchInfo, result1, userId);

                result.put("info", "success");
            } else {
                boolean updated = hostDao.checkFilter(info1);
                if (updated) {
                    boolean cleared = statusDao.canCreate(osId, 0);
                    if (cleared) {
                        fillArray(osPatchInfo, osId, userId);
                    }

                    result.put("info", "success");
                } else {
                    result.put("info", "failure");
                }
            }

        } catch (Exception e) {
            result.put("info", "failure");
            e.printStackTrace();
            logger5.error(e.getMessage());
        }
        return result;
    }

    /**
     * Gives "success" only when canRun(machId, 0) returns true and the following canApprove(0,
     * machId) call does not throw; its result is not used, and the id moves to the second argument
     * there.
     */
    public String codeOf(int machId) {
        String flag = "failure";
        try {
            boolean cleared = statusDao.canRun(machId, 0);
            if (cleared) {
                statusDao.canApprove(0, machId);
                flag = "success";
            }
        } catch (Exception e) {
            flag = "failure";
        }
        return flag;
    }

    /**
     * Same pattern as codeOf, with canCreate(machId, 0) as the check and canImport(0, machId) as
     * the follow-up call.
     */
    public String labelFor(int machId) {
        String flag = "failure";
        try {
            boolean cleared = statusDao.canCreate(machId, 0);
            if (cleared) {
                statusDao.canImport(0, machId);
                flag = "success";
            }
        } catch (Exception e) {
            flag = "failure";
        }
        return flag;
    }

    /**
     * Returns machineDao2's full version list, or null when that call throws, so callers must
     * check for null before iterating.
     */
    public List listAll() {
        try {
            return machineDao2.listAllVersions();
        } catch (Exception e) {
            logger5.debug(e.getMessage());

            return null;
        }
    }
}
