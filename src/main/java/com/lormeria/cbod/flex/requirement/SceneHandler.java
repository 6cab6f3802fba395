/*
 * Handles scene requests for a test management client. Each public method reads fields from a
 * request JSONObject, calls one of the services held in the fields, and turns the result into a
 * JSONObject or JSONArray, usually with a boolean "flag" and, for known failures, an "errorInfo"
 * code. Exceptions are caught inside each method and logged, so a caller gets a false flag, an
 * empty array or null instead of an exception. The component grid methods share one column scheme:
 * argument columns are named v0, v1, ... in the order that queryComponentCases and
 * queryComponentArgumentMap return them. loadColumns, loadDefaultValue and createCase all count
 * through that same order, so it has to match from one call to the next.
 */
package com.lormeria.cbod.flex.requirement;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.RoleNode;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.service.FileService;
import com.ixvavex.testcenter.service.JsonGateway;
import com.ixvavex.testcenter.service.ReportService;
import com.ixvavex.testcenter.service.TableService;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.api.ArgumentService;
import com.lormeria.cbod.flex.api.CaseService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ListService;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * Holds no state between requests apart from the service references below, which are resolved when
 * an instance is built.
 */
public class SceneHandler implements ListService {

    /**
     * Looked up once, when the handler is constructed. editScene uses it for name checks and
     * saves, and the component list, manual steps, dependency removal, case info and run calls use
     * it too.
     */
    private ReportService caseDao = ModuleLocator.getInstance().getReportService();

    /**
     * Backs the run-record calls. saveRunComInfo, loadRunSceneList, loadRunSceneDetail and
     * endRunScene each pass the whole request to it.
     */
    private JsonGateway componentDao = ModuleLocator.getInstance().getJsonGateway();

    protected TestCaseService2 engineDao = ModuleLocator.getInstance().getTestCaseService2();

    private TableService stepDao = ModuleLocator.getInstance().getTableService();

    /**
     * Within this class it is called only by querySceneCaseBug, through pageItems with a fixed
     * first argument of 1.
     */
    protected FileService relationDao = ModuleLocator.getInstance().getFileService();

    /**
     * Main data service. Scene, role, component, argument and case queries and writes go through
     * it.
     */
    private ArgumentService argumentService = DataServices.getInstance().getRoleDao();

    /**
     * Used for adding and updating dependency cases. A true result from addCase or updateCase is
     * reported to the client as case_name_exist.
     */
    private CaseService caseService = DataServices.getInstance().getSettingDao();

    /**
     * Hands out a block of ids for a table and project. createCase and createHandCase take ids
     * upward from the returned start value, one for each new row.
     */
    protected TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();

    Logger log = Logger.getLogger(SceneHandler.class);
    
    /**
     * Deletes the scenes listed in "sceneId" as semicolon-separated numbers, such as "12;15", and
     * then removes their folders under "path". A non-numeric id throws NumberFormatException
     * before anything is deleted, which gives flag false. If deleteScenes returns false, no files
     * are touched and the result has no flag key at all.
     */
    public JSONObject deleteScene(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        try {
            String[] arr = obj.getString("sceneId").split(";");
            Integer pId = obj.getInt("projectId");
            int[] arrInt = new int[arr.length];
            for (int i = 0, il = arr.length; i < il; i++) {
                arrInt[i] = Integer.parseInt(arr[i]);
            }

            if (this.argumentService.deleteScenes(pId, arrInt)){
                // "fileName" holds comma-separated relative folders. Each one has its slashes
                // turned into backslashes and is appended directly to readPath, so readPath needs
                // its own trailing separator. For example, "base\\" plus "file/3/Scene/a" gives
                // "base\\file\\3\\Scene\\a".
                String[] filePath = obj.getString("fileName").split(",");
                String readPath = obj.getString("path");
                File baseDir = new File(readPath);
                File file = null;
                File[] files = null;
                if (filePath != null) {
                    for (int i = 0, il = filePath.length; i < il; i++) {
                        String st = filePath[i].replace("/", "\\");
                        if (!"".equals(st)) {
                            file = new File(readPath + st);
                            // An entry whose canonical location falls outside readPath, for
                            // example through ".." segments, is skipped and nothing is deleted for
                            // it.
                            if (!isInsideDirectory(baseDir, file))
                                continue;
                            // Deletion goes one level deep: the direct children are removed first,
                            // then the folder itself, because File.delete removes a directory only
                            // when it is empty. Return values are ignored, so a failed delete
                            // still ends with flag true.
                            if ((files = file.listFiles()) != null)
                                for (File f : files) {
                                    f.delete();
                                }
                            file.delete();
                        }
                    }
                }
                jsonObject.put("flag", true);
            }
        } catch (Exception e) {
            log.error("deleteScene:" + e.getMessage());
            jsonObject.put("flag", false);
        }

        return jsonObject;
    }

    /**
     * Compares canonical paths, which resolves "." and ".." segments, so the check applies to the
     * real location and not the spelled one. The separator is added to the base before the prefix
     * test, so a sibling such as "Scene2" does not count as inside "Scene", and the base itself is
     * not inside either. Throws IOException when a canonical path cannot be computed.
     */
    private boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Creates a scene when "sceneId" is empty and updates it otherwise, refusing a name that is
     * already in use with errorInfo scene_name_exist. On create, the returned createDate and
     * sceneId are read from the request object after isValid has run, not from any return value.
     */
    public JSONObject editScene(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        try {
            if ("".equals(obj.getString("sceneId"))) {
                if (caseDao.isReady(obj)) {
                    jsonObject.put("flag", false);
                    jsonObject.put("errorInfo", "scene_name_exist");
                } else {
                    if (caseDao.isValid(obj)) {
                        jsonObject.put("flag", true);
                        jsonObject.put("createDate", obj.get("createDate"));
                        jsonObject.put("sceneId", obj.get("sceneId"));
                    } else {
                        jsonObject.put("flag", false);
                    }
                }
            } else {
                // On update, the name check is skipped when the name is unchanged. The ||
                // short-circuits, so isReady runs only for a rename.
                if ((obj.getString("oldSceneName").equals(obj.getString("sceneName"))) || !caseDao.isReady(obj)) {
                    if (caseDao.isEnabledReport(obj)) {
                        jsonObject.put("flag", true);
                    } else {
                        jsonObject.put("flag", false);
                    }
                } else {
                    jsonObject.put("flag", false);
                    jsonObject.put("errorInfo", "scene_name_exist");
                }
            }

        } catch (Exception e) {
            log.error("queryScene:" + e.getMessage());
            jsonObject.put("flag", false);
        }

        return jsonObject;
    }


    /**
     * Returns the scenes of one requirement in a project, passing null as the third query
     * argument. Any failure yields an empty array, including a result that is not a JSONArray,
     * which the cast rejects with ClassCastException.
     */
    public JSONArray queryScene(JSONObject obj) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = (JSONArray) argumentService.queryScenes(obj.getInt("projectId"), obj.getInt("reqId"), null);
        } catch (Exception e) {
            log.error("queryScene:" + e.getMessage());
        }

        return jsonArray;
    }

    /**
     * Lists the components a scene depends on. This method reads the snake_case keys fk_scene_id
     * and project_id, unlike the projectId key used elsewhere. A missing key makes getInt throw,
     * which gives an empty array.
     */
    public JSONArray querySceneDependCom(JSONObject obj) {
        JSONArray jsonArrays = new JSONArray();
        try {
            Integer fk_scene_id = obj.getInt("fk_scene_id");
            Integer project_id = obj.getInt("project_id");
            jsonArrays = (JSONArray) argumentService.querySceneComponents(fk_scene_id, project_id);
        } catch (Exception e) {
            log.error(e.getMessage());
            jsonArrays = new JSONArray();
        }

        return jsonArrays;
    }

    /**
     * Builds role choices for a selection list. When roles exist, the first entry is a blank code
     * followed by one entry per role name: roles A and B give [{code:""},{code:"A"},{code:"B"}].
     * With no roles the array is empty and has no blank entry.
     */
    public JSONArray queryAllRole(JSONObject obj) {
        JSONArray jsonArray = new JSONArray();
        try {
            Vector<RoleNode> nodeList = argumentService.queryRoles(obj
                    .getInt("projectId"));
            if (nodeList != null && nodeList.size() > 0) {
                JSONObject json = new JSONObject();
                json.put("code", "");
                jsonArray.add(json);
                for (RoleNode roleNode : nodeList) {
                    json = new JSONObject();
                    json.put("code", roleNode.getName());
                    jsonArray.add(json);
                }
            }
        } catch (Exception e) {
            log.error("queryAllRole:" + e.getMessage());
            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

    /**
     * Finds components by name within a project and maps each one to code, scriptName and
     * com_pk_id. If the query throws, the array comes back empty.
     */
    public JSONArray queryClazz(JSONObject obj) {
        JSONArray jsonArray = new JSONArray();
        try {
            Vector<String> params = new Vector<String>();
            params.add(obj.getString("comName"));
            List<ComponentBean> list = argumentService.queryComponentsByName(obj
                    .getString("comName"), obj.getInt("projectId"));
            if (list != null && list.size() > 0) {
                JSONObject json = null;
                for (ComponentBean componentBean : list) {
                    json = new JSONObject();
                    json.put("code", componentBean.getName());
                    json.put("scriptName", componentBean.getScriptName());
                    json.put("com_pk_id", componentBean.getPkId());
                    jsonArray.add(json);
                }
            }

        } catch (Exception e) {
            log.error("queryClazz:" + e.getMessage());
            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

    /**
     * Adds a dependency case to a scene. The result is flag false with case_name_exist when
     * addCase returns true, or when the scene-set id read back from reqScene afterwards is null.
     * Otherwise pk_id carries that id, which buildReqScene itself never sets.
     */
    public JSONObject addDependCom(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            ReqScene reqScene = buildReqScene(obj);

            int projectId = obj.getInt("projectId");
            String userName = obj.getString("userName");
            List<String> depends = buildDependList(obj);
            // The || evaluates addCase first, so the case is always submitted before the null-id
            // check runs.
            if (caseService
                    .addCase(
                            reqScene, depends, userName,
                            projectId) || reqScene.getSceneSetId() == null) {
                jsonObject.put("flag", false);
                jsonObject.put("errorInfo", "case_name_exist");
            } else {
                jsonObject.put("pk_id", reqScene.getSceneSetId());
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            jsonObject.put("flag", false);
            jsonObject.put("errorInfo", "add_depend_com_fail");
        }
        return jsonObject;
    }

    /**
     * Copies the case fields shared by add and update, with "sceneId" going into pkId. Every key
     * is required, because json-lib getString and getInt throw JSONException when the key is
     * missing.
     */
    private ReqScene buildReqScene(JSONObject obj) {
        ReqScene reqScene = new ReqScene();
        reqScene.setCaseName(obj.getString("caseName"));
        reqScene.setCaseRole(obj.getString("caseRole"));
        reqScene.setFkComId(obj.getInt("fkComId"));
        reqScene.setDescription(obj.getString("description"));
        reqScene.setPkId(obj.getInt("sceneId"));
        return reqScene;
    }

    /**
     * Collects the dependName of each entry in "depend". An empty array gives null rather than an
     * empty list, so the services receive null when there are no dependencies. getJSONArray throws
     * when the key is missing.
     */
    private List<String> buildDependList(JSONObject obj) {
        List<String> list = null;
        JSONArray arrDepends = obj.getJSONArray("depend");
        if (null != arrDepends && arrDepends.size() > 0) {
            list = new ArrayList<String>(arrDepends.size());
            for (int i = 0; i < arrDepends.size(); i++) {
                list.add(arrDepends.getJSONObject(i).getString("dependName"));
            }
            return list;
        }
        return list;
    }

    /**
     * Follows the same flow as addDependCom, but takes the scene-set id from the request and calls
     * updateCase. A true result is reported as case_name_exist, and pk_id echoes the sceneSetId
     * from the request.
     */
    public JSONObject updateDependCom(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            ReqScene reqScene = buildReqScene(obj);
            reqScene.setSceneSetId(obj.getInt("sceneSetId"));
            int projectId = obj.getInt("projectId");
            List<String> depends = buildDependList(obj);
            if (caseService
                    .updateCase(
                            reqScene, depends,
                            projectId)) {
                jsonObject.put("flag", false);
                jsonObject.put("errorInfo", "case_name_exist");
            } else {
                jsonObject.put("pk_id", reqScene.getSceneSetId());
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            jsonObject.put("flag", false);
            jsonObject.put("errorInfo", "update_depend_com_fail");
        }
        return jsonObject;
    }

    /**
     * Reads the arguments of one type for a scene and maps each one to io-prefixed keys for the
     * client. returnInfo is an array only when at least one argument exists.
     */
    public JSONObject getIOArg(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            int projectId = obj.getInt("projectId");
            int fk_scene_Id = obj.getInt("fk_scene_Id");
            int type = obj.getInt("type");
            List<Argument> args = argumentService.queryArguments(projectId, fk_scene_Id, type);
            JSONArray returnInfos = null;
            if (args != null && args.size() > 0) {
                returnInfos = new JSONArray();
                JSONObject arg = null;
                for (Argument argument : args) {
                    arg = new JSONObject();
                    arg.put("ioName", argument.getName());
                    arg.put("ioValue", argument.getValue());
                    arg.put("ioAssign", argument.getAssign());
                    arg.put("ioDesc", argument.getDesc());
                    arg.put("ioDataPortId", argument.getDataPortId());
                    arg.put("ioDataPort", argument.getDataportValue());
                    returnInfos.add(arg);
                }
            }

            jsonObject.put("returnInfo", returnInfos);
        } catch (Exception e) {
            log.error(e.getMessage());
            jsonObject.put("flag", false);
        }
        return jsonObject;
    }

    /**
     * Maps the "objList" entry of listTotals, giving id from fk_com_Id as a string and label from
     * case_name. A null fk_com_Id or a missing objList raises NullPointerException, which the
     * general handler catches, printing the stack trace and returning an empty array.
     */
    public JSONArray queryComList(JSONObject obj) {
        JSONArray jsonArray = new JSONArray();
        try {
            Map<String, Object> temp = caseDao.listTotals(obj);
            List<Map<String, Object>> caseList = (List<Map<String, Object>>) temp.get("objList");
            for (int i = 0, len = caseList.size(); i < len; i++) {
                Map<String, Object> rs = caseList.get(i);
                JSONObject cases = new JSONObject();
                cases.put("id", rs.get("fk_com_Id").toString());
                cases.put("label", rs.get("case_name"));
                jsonArray.add(cases);
            }
        } catch (SQLException se) {
            log.error(se.getMessage());
            jsonArray = new JSONArray();
        } catch (Exception e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Saves scene arguments built according to the "type" string. The keys type, paramDesc,
     * paramValue, paramName and oldName must all be present, since getString throws otherwise. A
     * non-numeric type throws NumberFormatException, and both errors end in add_io_error. A true
     * result from addArguments becomes paramName_is_exist.
     */
    public JSONObject addIOArg(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            String type = obj.getString("type");
            String paramDesc = obj.getString("paramDesc");
            String paramValue = obj.getString("paramValue");
            String paramName = obj.getString("paramName");
            String oldName = obj.getString("oldName");
            String paramAssign = null;
            int projectId = obj.getInt("projectId");
            int fk_scene_Id = obj.getInt("fk_scene_Id");
            List<Argument> args = new ArrayList<Argument>();
            Argument argument = null;
            JSONArray ios = null;
            // Type 0 makes one argument for each entry in the paramAssign JSON array, all named
            // paramName and each carrying that entry's caseArgument. These arguments get no
            // explicit setType call, unlike those of every other branch.
            if (!CommonUtils.isBlankOrNull(type) && Integer.valueOf(type) == 0) {
                paramAssign = obj.getString("paramAssign");
                if (!CommonUtils.isBlankOrNull(paramAssign)) {
                    ios = null;
                    ios = JSONArray.fromObject(paramAssign);
                    for (Iterator<?> it = ios.iterator(); it.hasNext(); ) {
                        JSONObject param = (JSONObject) it.next();
                        argument = new Argument(
                                paramName, param
                                .getString("caseArgument"), paramDesc, paramValue);
                        argument.setDescription(paramDesc);
                        args.add(argument);
                    }
                }
            } else if (!CommonUtils.isBlankOrNull(type)
                    && Integer.valueOf(type) == 1) {
                argument = new Argument(
                        paramName, paramValue, paramDesc, null);
                argument.setType(Integer.parseInt(type));
                args.add(argument);
            } else if (!CommonUtils.isBlankOrNull(type)
                    && Integer.valueOf(type) == 3) {
                argument = new Argument(
                        paramName, paramValue, paramDesc, null);
                argument.setType(Integer.parseInt(type));
                args.add(argument);
            } else {
                // Reached for a blank type and for any number other than 0, 1 and 3. For example,
                // type "2" with paramAssign [{name:"a",value:"x"}] yields one type-2 argument
                // named a with value x.
                paramAssign = obj.getString("paramAssign");
                if (!CommonUtils.isBlankOrNull(paramAssign)) {
                    ios = null;
                    ios = JSONArray.fromObject(paramAssign);
                    for (int i = 0; i < ios.size(); i++) {
                        JSONObject param = (JSONObject) ios.get(i);
                        argument = new Argument(
                                param.getString("name"), "", "", param
                                .getString("value"));
                        argument.setDescription(paramDesc);
                        argument.setType(2);
                        args.add(argument);
                    }
                }
            }
            if (argumentService.addArguments(args,
                    projectId, fk_scene_Id, oldName)) {
                jsonObject.put("flag", false);
                jsonObject.put("errorInfo", "paramName_is_exist");
            }
        } catch (Exception e) {
            jsonObject.put("flag", false);
            jsonObject.put("errorInfo", "add_io_error");
            log.error(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Deletes the listed arguments of one type from a scene. All Argument objects are built before
     * deleteArguments runs, so an error in any entry means nothing is deleted and the result is
     * delete_io_fail.
     */
    public JSONObject deleteIOArg(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            int projectId = obj.getInt("projectId");
            int fk_scene_Id = obj.getInt("fk_scene_Id");
            JSONArray arrParam = obj.getJSONArray("paramNameArr");
            int type = obj.getInt("type");
            List<Argument> args = new ArrayList<Argument>(arrParam.size());
            for (int i = 0; i < arrParam.size(); i++) {
                JSONObject param = arrParam.getJSONObject(i);
                Argument argum = null;
                argum = new Argument(type, param
                        .getString("paramName"));
                // For type 3, each paramName is "name~assign": "user~login" gives name user and
                // assign login. A value with no "~" throws ArrayIndexOutOfBoundsException.
                if (type == 3) {
                    String[] strs = argum.getName().split("~");
                    argum.setName(strs[0]);
                    argum.setAssign(strs[1]);
                }
                args.add(argum);
            }
            argumentService.deleteArguments(args,
                    projectId, fk_scene_Id);
        } catch (Exception e) {
            jsonObject.put("flag", false);
            jsonObject.put("errorInfo", "delete_io_fail");
            log.error(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Lists the argument values of a component within a scene, using the first column of each row
     * as both id and label. fk_scene_Id is read as a string and parsed, so a non-numeric value
     * throws NumberFormatException, which gives flag false.
     */
    public JSONObject queryDependComData(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            int fk_com_Id = obj.getInt("fk_com_Id");
            int fk_scene_Id = Integer.valueOf(obj.getString("fk_scene_Id"));
            int type = obj.getInt("type");
            String argName = obj.getString("comName");
            int projectId = obj.getInt("projectId");
            List<String[]> datas = this.argumentService.queryComponentArguments(fk_com_Id, fk_scene_Id, type, projectId, argName);
            JSONArray jsonArr = null;
            if (datas != null && datas.size() > 0) {
                jsonArr = new JSONArray();
                for (String[] argument : datas) {
                    JSONObject valueJson = new JSONObject();
                    valueJson.put("id", argument[0]);
                    valueJson.put("label", argument[0]);
                    jsonArr.add(valueJson);
                }
            }
            jsonObject.put("returnInfo", jsonArr);
        } catch (SQLException se) {
            log.error(se.getMessage());
            jsonObject.put("flag", false);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject.put("flag", false);
        }

        return jsonObject;
    }

    /**
     * Maps manual steps from listMetrics, turning seq, name and expected_result into sequence,
     * step and expectedResult. A null list throws inside the loop and gives an empty array.
     */
    public JSONArray queryManualScene(JSONObject obj) {
        JSONArray jsonArrays = new JSONArray();
        try {
            List<Map<String, Object>> manualCase = caseDao.listMetrics(obj);
            Map<String, Object> manuMap = null;
            for (Map<String, Object> stringObjectMap : manualCase) {
                manuMap = stringObjectMap;
                JSONObject reqJson = new JSONObject();
                reqJson.put("sequence", manuMap.get("seq"));
                reqJson.put("step", manuMap.get("name"));
                reqJson.put("expectedResult", manuMap.get("expected_result"));
                jsonArrays.add(reqJson);
            }
        } catch (Exception e) {
            jsonArrays = new JSONArray();
            log.error(e.getMessage());
        }
        return jsonArrays;
    }

    /**
     * Returns the scene's manual steps as stepList and its type-5 arguments as dataList. Type 5 is
     * the same set the hand-data grid uses for its columns. Each list becomes an array whenever
     * the service returns a list, even an empty one.
     */
    public JSONObject querySceneDesignInfo(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            int fkSceneId = obj.getInt("fk_scene_id");
            int projectId = obj.getInt("projectId");
            List<ManualCase> steps = argumentService.queryManualCases(fkSceneId, projectId);
            JSONArray jsonSteps = null;
            if (steps != null) {
                jsonSteps = new JSONArray();
                for (ManualCase manualCase : steps) {
                    JSONObject json = new JSONObject();
                    json.put("sequence", manualCase.getSequence());
                    json.put("step", manualCase.getStep());
                    json.put("expectedResult", manualCase
                            .getExpectedResult());
                    json.put("description", manualCase.getDescription());
                    jsonSteps.add(json);
                }
            }
            jsonObject.put("stepList", jsonSteps);

            List<Argument> dataList = argumentService.queryArguments(projectId, fkSceneId, 5);
            JSONArray jsonData = null;
            if (dataList != null) {
                jsonData = new JSONArray();

                for (Argument argument : dataList) {
                    JSONObject json = new JSONObject();
                    json.put("name", argument.getName());
                    json.put("value", argument.getValue());
                    json.put("dpValue", argument.getDataportValue());
                    json.put("dpId", argument.getDataPortId());
                    jsonData.add(json);
                }
            }
            jsonObject.put("dataList", jsonData);
        } catch (Exception e) {
            jsonObject.put("flag", false);
            log.error(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Returns the service's scene object with flag true added. When querySceneInfo throws, flag
     * false is put on the original empty object instead.
     */
    public JSONObject querySceneBaseInfo(JSONObject obj) {
        JSONObject json = new JSONObject();
        try {
            int projectId = obj.getInt("project_id");
            Integer fkSceneId = obj.getInt("fk_scene_id");
            json = this.argumentService.querySceneInfo(fkSceneId, projectId);
            json.put("flag", true);
        } catch (Exception e) {
            log.error(e.getMessage());
            json.put("flag", false);
        }
        return json;
    }

    /**
     * Turns each "detail" entry into a ManualCase, passing step, expectedResult and description
     * through trimOrDefault with a single space as the default. No sequence is set here. The
     * request and the step list then go together to mergeReport.
     */
    public JSONObject addManualScene(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        try {
            List<ManualCase> steps = new ArrayList<ManualCase>();
            JSONArray array = JSONArray.fromObject(obj.get("detail"));
            if (null != array) {
                for (Iterator<?> it = array.iterator(); it.hasNext(); ) {
                    JSONObject step = (JSONObject) it.next();
                    ManualCase as = new ManualCase();
                    as.setStep(CommonUtils.trimOrDefault(step
                            .getString("step"), " "));
                    as.setExpectedResult(CommonUtils.trimOrDefault(step
                            .getString("expectedResult"), " "));
                    as.setDescription(CommonUtils.trimOrDefault(step
                            .getString("description"), " "));
                    steps.add(as);
                }
            }
            caseDao.mergeReport(obj,steps);
            jsonObject.put("flag", true);
        } catch (Exception e) {
            jsonObject.put("flag", false);
            log.error(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Builds the column list for the component data grid. It starts with a translated case-name
     * column on field case_id. Each component case then gets a "com:<name>" header on field v_id,
     * followed by one column per argument, and their fields run v0, v1, ... across all components.
     * The list ends with a case_pk_id column. On success no flag key is set; only a failure adds
     * flag false.
     */
    public JSONObject loadColumns(JSONObject obj, String language) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject column = null;
        int valueIndex = 0;
        try {
            int sceneId = obj.getInt("fk_scene_id");
            int projectId = obj.getInt("projectId");

            column = new JSONObject();
            column.put("name", LanguageBundle.translate("tcSceneServceImpl.caseName", language));
            column.put("field", "case_id");
            jsonArray.add(column);

            List<Allcase> cases = argumentService.queryComponentCases(sceneId, projectId);
            Map<Integer, List<String[]>> datas = null;
            if (cases != null && cases.size() > 0) {
                datas = argumentService.queryComponentArgumentMap(cases, projectId);
                // Example: component A with arguments x and y, then B with z, gives the fields
                // case_id, v_id, v0, v1, v_id, v2, case_pk_id, and columnlen 3. A component that
                // has no entry in datas makes the inner loop throw, and the result then holds only
                // flag false.
                for (Allcase allcase : cases) {
                    column = new JSONObject();
                    column.put("name", "com:".concat(allcase.getName()));
                    column.put("field", "v_id");
                    jsonArray.add(column);
                    if (datas != null && datas.size() > 0) {
                        for (String[] strings : datas.get(allcase.getFkComId())) {
                            column = new JSONObject();
                            column.put("name", strings[0]);
                            column.put("field", "v".concat(String.valueOf(valueIndex++)));
                            jsonArray.add(column);
                        }
                    }
                }
            }
            column = new JSONObject();
            column.put("name", "case_pk_id");
            column.put("field", "case_pk_id");
            jsonArray.add(column);

            // Row data is added only when the scene has case names. buildCaseData receives cases
            // and datas as they stand, and either may be null.
            List<String> caseNames = argumentService.queryCaseNames(sceneId, projectId);
            if (caseNames != null && caseNames.size() > 0)
                jsonObject.put("data", argumentService.buildCaseData(caseNames, cases, datas, projectId));
            jsonObject.put("columns", jsonArray);
            jsonObject.put("columnlen", valueIndex);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            jsonObject.put("flag", false);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            jsonObject.put("flag", false);
        }
        return jsonObject;
    }

    /**
     * Builds the hand-data grid. The columns are case_id, then one column per type-5 argument that
     * uses the argument name as both label and field, then case_pk_id. Each row copies case_id,
     * case_pk_id and the value stored under each argument name, which is null when the row map
     * lacks that name.
     */
    public JSONObject loadHandColumns(JSONObject obj, String language) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            int projectId = obj.getInt("projectId");
            int sceneId = obj.getInt("fk_scene_id");
            List<Argument> args = argumentService.queryArguments(projectId, sceneId, 5);
            JSONArray columnArr = new JSONArray();
            columnArr.add(buildColumn(LanguageBundle.translate(
                    "tcSceneServceImpl.caseName", language), "case_id"));
            if (args != null) {
                for (Argument argument : args) {
                    columnArr.add(buildColumn(argument.getName(), argument
                            .getName()));
                }
            }
            columnArr.add(buildColumn("case_pk_id", "case_pk_id"));
            jsonObject.put("columns", columnArr);
            JSONArray caseArr = null;
            List<Map<String, Object>> dataObjs = argumentService.queryCaseDataRows(sceneId, projectId);
            if (dataObjs != null) {
                caseArr = new JSONArray();
                for (Map<String, Object> map : dataObjs) {
                    JSONObject obj1 = new JSONObject();
                    obj1.put("case_id", map.get("case_id"));
                    obj1.put("case_pk_id", map.get("case_pk_id"));
                    if (args != null) {
                        for (Argument argument : args) {
                            obj1.put(argument.getName(), map.get(argument
                                    .getName()));
                        }
                    }
                    caseArr.add(obj1);
                }
            }
            jsonObject.put("data", caseArr);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            jsonObject.put("flag", false);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            jsonObject.put("flag", false);
        }
        return jsonObject;
    }

    /**
     * Builds a template row for a new hand-data case: a translated default label, case_pk_id 0
     * (the marker createHandCase treats as a new case), and each type-5 argument's stored value.
     * The key "deaultData" is spelled as the client reads it. An SQLException is logged but leaves
     * flag true; other exceptions set it to false.
     */
    public JSONObject addDefaultHandData(JSONObject obj, String language) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            int projectId = obj.getInt("projectId");
            int sceneId = obj.getInt("fk_scene_id");
            List<Argument> args = argumentService.queryArguments(projectId, sceneId, 5);
            JSONObject param = new JSONObject();
            param.put("case_id", LanguageBundle
                    .translate("tcSceneServceImpl.default", language));
            param.put("case_pk_id", 0);
            if (args != null) {
                for (Argument argument : args) {
                    param.put(argument.getName(), argument.getValue());
                }
            }
            jsonObject.put("deaultData", param);
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            jsonObject.put("flag", false);
        }
        return jsonObject;
    }

    /**
     * Column descriptor in the same {name, field} shape that loadColumns builds inline.
     */
    private JSONObject buildColumn(String name, String field) {
        JSONObject column = new JSONObject();
        column.put("name", name);
        column.put("field", field);
        return column;
    }

    /**
     * Builds the default row for the component grid. For each component, in the same order
     * loadColumns uses, the second column of each argument row fills v0, v1, ..., so value vN
     * lines up with column vN. Components with no values are skipped here. Exceptions other than
     * SQLException are logged and leave flag true.
     */
    public JSONObject loadDefaultValue(JSONObject obj, String language) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            int projectId = obj.getInt("projectId");
            int sceneId = obj.getInt("fk_scene_id");
            List<Allcase> dataObjs = argumentService.queryComponentCases(sceneId, projectId);
            Map<Integer, List<String[]>> valuesMap;
            JSONObject defaultObj = new JSONObject();
            defaultObj.put("case_id", LanguageBundle.translate(
                    "tcSceneServceImpl.defaultCompData", language));
            defaultObj.put("case_pk_id", 0);
            if (dataObjs != null) {
                valuesMap = argumentService.queryComponentArgumentMap(
                        dataObjs, projectId);
                int index = 0;
                for (Allcase allcase : dataObjs) {
                    List<String[]> values = valuesMap.get(allcase
                            .getFkComId());
                    if (values != null && values.size() > 0) {
                        for (String[] argument : values) {
                            defaultObj.put("v".concat(String.valueOf(index++)), argument[1]);
                        }
                    }
                }
            }
            jsonObject.put("returnInfo", defaultObj);
        } catch (SQLException se) {
            jsonObject.put("flag", false);
            log.error(se.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Returns whatever saveJsonRecord returns. Only when it throws does the result become a new
     * object with flag false.
     */
    public JSONObject saveRunComInfo(JSONObject obj) {
        JSONObject component = null;
        try {
            component = this.componentDao.saveJsonRecord(obj);
        } catch (Exception e) {
            log.error(e.getMessage());
            component = new JSONObject();
            component.put("flag", false);
        }
        return component;
    }

    /**
     * Saves the rows of the component grid as cases of a scene. New rows get fresh ids, rows for
     * stored cases keep their set table, and every row carries one type-4 argument per component
     * argument. The path, creator, scene and project are read before the loops, because obj is
     * reused as the row variable.
     */
    public JSONObject createCase(JSONObject obj) {
        JSONObject json = new JSONObject();
        json.put("flag", true);
        try {
            int sceneId = obj.getInt("fk_scene_id");
            int projectId = obj.getInt("projectId");
            String creator = obj.getString("created_user");
            JSONArray array = obj.getJSONArray("data");
            String filePath = obj.getString("path");

            Allcase parent = this.argumentService.getParentCase(projectId, creator, sceneId);
            log.info("获取存在的用例！");
            // exists maps each stored case id to a string array whose index 1 holds that case's
            // set table name.
            Map<Integer, String[]> exists = this.argumentService.queryExistingCases(sceneId, projectId);
            int cc = 0;
            // First pass counts the rows that need new ids: those with case_pk_id 0, and those
            // whose id is not stored, which are reset to 0 in the request row itself. Example:
            // rows 0, 17 (stored) and 99 (not stored) give cc = 2.
            for (int i = 0; i < array.size(); i++) {
                obj = array.getJSONObject(i);
                if (obj.getInt("case_pk_id") == 0)//新增用例
                    cc++;
                else if (!exists.containsKey(obj.getInt("case_pk_id"))) {
                    obj.put("case_pk_id", 0);
                    cc++;
                }
            }
            Map<Integer, List<String[]>> argMaps = null;
            int caseId = 0, setId = 0;
            // Ids are allocated only when at least one row is new. If the allocator returns 500
            // for allcase and 80 for set_allcase, the two new rows in the example become case 500
            // with table Set80 and case 501 with table Set81.
            if (cc > 0) {
                caseId = this.idGenerator.allocateIds("allcase", cc, projectId);
                setId = this.idGenerator.allocateIds("set_allcase", cc, projectId);
            }
            List<Allcase> cases = argumentService.queryComponentCases(sceneId, projectId);
            if (cases != null)
                argMaps = argumentService.queryComponentArgumentMap(cases, projectId);
            // insertArg stays null when the scene has no component arguments, and importCases then
            // receives null for it.
            List<Argument> insertArg = null;
            if (argMaps != null && argMaps.size() > 0)
                if (insertArg == null) insertArg = new ArrayList<Argument>();
            JSONArray resultArr = new JSONArray();
            List<Allcase> insertCases = new ArrayList<Allcase>();
            log.info("封装数据！");
            for (int i = 0; i < array.size(); i++) {
                obj = array.getJSONObject(i);
                Allcase allcase = new Allcase();
                allcase.setPkId(obj.getInt("case_pk_id"));
                allcase.setName(obj.getString("case_id"));
                allcase.setSceneId(sceneId);
                // A new row becomes a child of parent, with tier = parent tier + "000", and is
                // echoed in returnInfo so the client learns its id. A stored row takes its table
                // from exists and is removed from it. After the loop, exists holds only the stored
                // cases missing from the submitted rows.
                if (allcase.getPkId() == 0) {
                    allcase.setParentId(parent.getPkId());
                    allcase.setTier(parent.getTier().concat("000"));
                    allcase.setPkId(caseId++);
                    allcase.setTableName("Set".concat(String.valueOf(setId++)));
                    JSONObject caseObj = new JSONObject();
                    caseObj.put("case_id", allcase.getName());
                    caseObj.put("case_pk_id", allcase.getPkId());
                    resultArr.add(caseObj);
                } else {
                    allcase.setTableName(exists.get(allcase.getPkId())[1]);
                    exists.remove(allcase.getPkId());
                }
                if (argMaps != null && argMaps.size() > 0) /*是否存在动态组件*/
                {
                    // cc is reused here as the column index and reset to 0 for each row, so
                    // "v<cc>" walks the same order as loadColumns. Each argument is named
                    // "<caseName>.<argName>" with assign "<caseName>.null". A row missing a vN key
                    // makes getString throw, and the whole call ends with flag false.
                    cc = 0;
                    for (Allcase comcase : cases) {
                        for (String[] arg : argMaps.get(comcase.getFkComId())) {
                            Argument at = new Argument(4, comcase.getCaseName().concat(".").concat(arg[0]));
                            at.setAssign(comcase.getCaseName().concat(".null"));
                            at.setValue(obj.getString("v".concat(String.valueOf(cc++))));
                            at.setSetName(allcase.getTableName());
                            insertArg.add(at);/*没有判断重复*/
                        }
                    }
                }
                insertCases.add(allcase);
            }
            log.info("插入到数据库！");
            this.argumentService.importCases(insertCases, insertArg, exists, filePath, sceneId, creator, projectId);
            json.put("returnInfo", resultArr);
        } catch (Exception e) {
            e.printStackTrace();
            json.put("flag", false);
            log.error(e.getMessage());
        }
        return json;
    }

    /**
     * Saves the rows of the hand-data grid with the same id and exists handling as createCase.
     * Each row gets one type-5 argument per scene argument, valued from the row key of that
     * argument's name, with assign "-1". New case ids go directly onto the result object keyed by
     * case name, for example {flag:true, "login":501}.
     */
    public JSONObject createHandCase(JSONObject obj) {
        JSONObject json = new JSONObject();
        json.put("flag", true);
        try {
            int sceneId = obj.getInt("fk_scene_id");
            int projectId = obj.getInt("projectId");
            String creator = obj.getString("created_user");
            JSONArray array = obj.getJSONArray("data");
            String filePath = obj.getString("path");

            Allcase parent = this.argumentService.getParentCase(projectId, creator, sceneId);
            Map<Integer, String[]> exists = this.argumentService.queryExistingCases(sceneId, projectId);
            int cc = 0;
            for (int i = 0; i < array.size(); i++) {
                obj = array.getJSONObject(i);
                if (obj.getInt("case_pk_id") == 0)//新增用例
                    cc++;
                else if (!exists.containsKey(obj.getInt("case_pk_id"))) {
                    obj.put("case_pk_id", 0);
                    cc++;
                }
            }
            int caseId = 0, setId = 0;
            if (cc > 0) {
                caseId = this.idGenerator.allocateIds("allcase", cc, projectId);
                setId = this.idGenerator.allocateIds("set_allcase", cc, projectId);
            }
            List<Argument> arguments = this.argumentService.queryArguments(projectId, sceneId, 5);
            List<Argument> insertArg = new ArrayList<Argument>();
            List<Allcase> insertCases = new ArrayList<Allcase>();
            for (int i = 0; i < array.size(); i++) {
                obj = array.getJSONObject(i);
                Allcase allcase = new Allcase();
                allcase.setPkId(obj.getInt("case_pk_id"));
                allcase.setName(obj.getString("case_id"));
                allcase.setSceneId(sceneId);
                if (allcase.getPkId() == 0) {
                    allcase.setParentId(parent.getPkId());
                    allcase.setTier(parent.getTier().concat("000"));
                    allcase.setPkId(caseId++);
                    allcase.setTableName("Set".concat(String.valueOf(setId++)));
                    json.put(allcase.getName(), allcase.getPkId());
                } else {
                    allcase.setTableName(exists.get(allcase.getPkId())[1]);
                    exists.remove(allcase.getPkId());
                }
                if (arguments != null) {
                    for (Argument argument : arguments) {
                        Argument at = new Argument(5, argument
                                .getName());
                        at.setSetName(allcase.getTableName());
                        at.setValue(obj.get(argument.getName()));
                        at.setAssign("-1");
                        insertArg.add(at);
                    }
                }
                insertCases.add(allcase);
            }
            this.argumentService.importCasesWithArgs(insertCases, insertArg, exists, filePath, creator, projectId);
        } catch (Exception e) {
            e.printStackTrace();
            json.put("flag", false);
            log.error(e.getMessage());
        }
        return json;
    }

    /**
     * Ignores the request and always returns a new empty array.
     */
    public JSONArray emptyList(JSONObject obj) {
        return new JSONArray();
    }

    /**
     * The result is inverted from summarizeReport. A null result means success and gives a new
     * object with flag true. A non-null object is returned with flag false added, so its other
     * fields reach the client.
     */
    public JSONObject removeDependCom(JSONObject obj) {
        JSONObject jsonObject = null;
        try {
            jsonObject= caseDao.summarizeReport(obj);
            if(jsonObject==null){
                jsonObject = new JSONObject();
                jsonObject.put("flag", true);
            }else
                jsonObject.put("flag", false);
        } catch (Exception e) {
            log.error(e.getMessage());
            jsonObject = new JSONObject();
            jsonObject.put("flag", false);
        }
        return jsonObject;
    }

    /**
     * Returns null, not an empty array, when the query throws, because json is never reassigned in
     * the catch.
     */
    public JSONArray querySceneCaseBug(JSONObject obj) {
        JSONArray json = null;
        try {
            json = (JSONArray) this.relationDao.pageItems(1, obj.getInt("fk_scene_id"), obj.getInt("project_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns copyReport's object unchanged. On an exception only the stack trace is printed, and
     * null is returned.
     */
    public JSONObject loadSceneCaseInfo(JSONObject obj){
        JSONObject jsonObject = null;
        try {
            jsonObject = caseDao.copyReport(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * When renderReport throws, jsonObject is still null at that point, so the error object is
     * always built fresh with errorInfo "insert into db error".
     */
    public JSONObject runScene(JSONObject obj) {
        JSONObject jsonObject = null;
        try {
            jsonObject = caseDao.renderReport(obj);
        } catch (Exception se) {
            log.error(se.getMessage());
            if (jsonObject == null)
                jsonObject = new JSONObject();
            jsonObject.put("flag", false);
            jsonObject.put("errorInfo", "insert into db error");
        }
        return jsonObject;
    }

    /**
     * Returns null when queryJsonList throws; the error is only logged.
     */
    public JSONArray loadRunSceneList(JSONObject obj) {
        JSONArray resultArray = null;
        try {
            resultArray = this.componentDao.queryJsonList(obj);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return resultArray;
    }

    /**
     * On failure, returns a new object carrying only flag false.
     */
    public JSONObject loadRunSceneDetail(JSONObject obj) {
        JSONObject jsonObject = null;
        try {
            jsonObject = this.componentDao.queryJsonOne(obj);
        } catch (Exception e) {
            log.error(e.getMessage());
            jsonObject = new JSONObject();
            jsonObject.put("flag", false);
        }
        return jsonObject;
    }

    /**
     * Returns deleteJsonRecord's object, or flag false alone if that call throws.
     */
    public JSONObject endRunScene(JSONObject obj) {
        JSONObject ret = null;
        try {
            ret = this.componentDao.deleteJsonRecord(obj);
        } catch (Exception se) {
            log.error(se.getMessage());
            ret = new JSONObject();
            ret.put("flag", false);
        }
        return ret;
    }

    /**
     * Replaces a scene's hand data. Every stored type-5 argument is deleted first, and then one
     * argument is built for each "data" entry from its name and value. The delete runs before any
     * insert, so the stored set ends up as exactly the submitted list.
     */
    public JSONObject saveSceneData(JSONObject obj) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("flag", true);
        try {
            int projectId = obj.getInt("projectId");
            int fk_scene_id = obj.getInt("fk_scene_id");
            JSONArray dataArray = obj.getJSONArray("data");
            argumentService.deleteArgumentsByType(fk_scene_id, projectId, 5);
            if (dataArray != null) {
                List<Argument> inserts = new ArrayList<Argument>(dataArray.size());
                Argument insertValue = null;
                JSONObject dataObj = null;
                Map<String, String> matchName = new HashMap<String, String>(inserts.size());
                for (int i = 0; i < dataArray.size(); i++) {
                    dataObj = dataArray.getJSONObject(i);
                    insertValue = new Argument(5, dataObj.getString("name"));
                    insertValue.setValue(dataObj.getString("value"));
                    inserts.add(insertValue);
                    // A "datapool" value of the form "pool->col" adds a rename entry keyed by
                    // oldName plus the part after "->", mapped to the new name. For example,
                    // oldName "user" with "p->c" maps "userc" to the submitted name. Values
                    // without exactly one "->" add no entry.
                    if (dataObj.get("datapool") != null && !"".equals(dataObj.getString("datapool"))) {
                        String[] strs = dataObj.getString("datapool").split("->");
                        if (strs != null && strs.length == 2) {
                            matchName.put(dataObj.getString("oldName").concat(strs[1]),
                                    insertValue.getName());
                        }
                    }
                }
                argumentService.saveArgumentsWithMap(inserts, projectId, fk_scene_id, matchName);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            jsonObject.put("flag", false);
        }
        return jsonObject;
    }

    /**
     * Saves each "detail" entry as a type-2 argument with an empty middle constructor field.
     * saveDetailArguments takes the scene id before the project id, the reverse of queryArguments.
     */
    public JSONObject updateCheckPointValue(JSONObject obj) {
        JSONObject result = new JSONObject();
        result.put("flag", true);
        try {
            int projectId = obj.getInt("projectId");
            int sceneId = obj.getInt("sceneId");
            JSONArray array = obj.getJSONArray("detail");
            JSONObject jsonObject = null;
            List<Argument> list = new ArrayList<Argument>(array.size());
            for (int i = 0; i < array.size(); i++) {
                jsonObject = array.getJSONObject(i);
                Argument argument = new Argument(jsonObject
                        .getString("name"), "", jsonObject.getString("value"));
                argument.setType(2);
                list.add(argument);
            }
            argumentService.saveDetailArguments(list, sceneId, projectId);
        } catch (Exception e) {
            log.error(e.getMessage());
            result.put("flag", false);
        }

        return result;
    }

    /**
     * handList holds the names of the scene's type-5 arguments. autoList holds each component
     * argument twice over: component case "login" with argument "user" gives name "login.user" and
     * id "login_user".
     */
    public JSONObject loadSceneAllParam(JSONObject obj) {
        JSONObject result = new JSONObject();
        result.put("flag", true);
        try {
            int projectId = obj.getInt("projectId");
            int sceneId = obj.getInt("sceneId");
            List<Argument> list = argumentService.queryArguments(projectId,
                    sceneId, 5);
            if (list != null) {
                JSONArray array = new JSONArray();
                for (Argument argument : list) {
                    JSONObject temp = new JSONObject();
                    temp.put("name", argument.getName());
                    array.add(temp);
                }
                result.put("handList", array);
            }
            List<Allcase> cases = argumentService.queryComponentCases(sceneId, projectId);
            Map<Integer, List<String[]>> datas;
            if (cases != null && cases.size() > 0) {
                JSONArray dataArr = new JSONArray();
                datas = argumentService.queryComponentArgumentMap(cases, projectId);
                for (Allcase allcase : cases) {
                    if (datas != null && datas.size() > 0) {
                        for (String[] values : datas.get(allcase.getFkComId())) {
                            JSONObject temp = new JSONObject();
                            temp.put("name", allcase.getCaseName().concat(".").concat(values[0]));
                            temp.put("id", allcase.getCaseName().concat("_").concat(values[0]));
                            dataArr.add(temp);
                        }
                    }
                }
                result.put("autoList", dataArr);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            result.put("flag", false);
        }
        return result;
    }

    /**
     * Maps each relation's source to its target; when a source appears twice, the later target
     * wins. Nothing is saved when "relation" is missing or empty.
     */
    public JSONObject copyHandDataToAuto(JSONObject obj) {
        JSONObject result = new JSONObject();
        result.put("flag", true);
        try {
            int projectId = obj.getInt("projectId");
            int sceneId = obj.getInt("sceneId");
            JSONArray array = obj.getJSONArray("relation");
            JSONObject json = null;
            if (array != null && array.size() > 0) {
                Map<String, String> matchData = new HashMap<String, String>();
                for (int i = 0; i < array.size(); i++) {
                    json = array.getJSONObject(i);
                    matchData
                            .put(json.getString("source"),
                                    json.getString("target"));
                }
                argumentService.saveRelations(matchData, projectId, sceneId);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            result.put("flag", false);
        }

        return result;
    }

    /**
     * Writes each uploaded file item to path\file/<projectId>\Scene\<name>, creating each folder
     * level in turn, because createDirectory makes only the last level. fileSource returns that
     * relative folder.
     */
    public JSONObject uploadFile(List items, String path, String name, boolean overwrite, Integer projectId) {
        String _name = "";
        JSONObject json = new JSONObject();
        json.put("flag", true);
        try {
            FileItem fi;
            for (Object item : items) {
                fi = (FileItem) item;
                if (!fi.isFormField()) {
                    _name = "file/" + projectId;
                    createDirectory(path, _name);
                    _name += "\\Scene";
                    createDirectory(path, _name);
                    File sceneDir = new File(path + "\\" + _name);
                    _name += "\\" + name;
                    // The target folder is checked against the Scene folder before it is created.
                    // A name that resolves outside it stops the upload before any folder is made
                    // for it.
                    if (!isInsideDirectory(sceneDir, new File(path + "\\" + _name)))
                        throw new IOException("invalid name");
                    createDirectory(path, _name);
                    // The saved name is the given name plus everything from the first "." of the
                    // uploaded file name: name "s1" with upload "data.tar.gz" gives "s1.tar.gz".
                    // An uploaded name without "." makes substring(-1) throw, which gives flag
                    // false.
                    String fileName = name + fi.getName().substring(fi.getName().indexOf("."));
                    String filePath = path + "\\" + _name + "\\" + fileName;
                    File localFile = new File(filePath);
                    if (!isInsideDirectory(sceneDir, localFile))
                        throw new IOException("invalid file name");
                    fi.write(localFile);
                    json.put("fileSource", _name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            json.put("flag", false);
        }
        return json;
    }

    /**
     * Creates only the final folder, since mkdir makes no parents. A failed mkdir is not reported,
     * and an existing file of the same name also counts as present.
     */
    private void createDirectory(String path, String name) {
        String filePath = path + "\\" + name;
        File files = new File(filePath);
        if (!files.exists())
            files.mkdir();
    }

    public static void main(String[] args) {
        String answer = "答案发发发";
    }
}
