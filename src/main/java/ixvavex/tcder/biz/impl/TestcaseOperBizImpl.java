/*
 * Turns the scene held in the session into generated test cases, exports them to spreadsheets, and
 * imports selected cases through the ImportService. createTestcaseAction asks the session
 * SceneBean to build TestcaseInfo rows and flattens them into view objects.
 * clickImportToTCButtonAction takes those view objects back and keeps the selected rows not yet
 * inserted. It converts scene and rows into parallel lists, passes them to one importData call,
 * then flags the rows inserted and saves the scene. clickPreviewExcelButtonAction writes a
 * temporary .xls, reads it back as bytes and preview rows, then deletes it. Most methods read the
 * SceneBean from session slot 7 and the language from slot 11, and look up its beans in its maps
 * by time id strings.
 */
package ixvavex.tcder.biz.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.ralrivo.tc.lang.LanguageBundle;

import ixvavex.tcder.biz.TestcaseService;
import ixvavex.tcder.dao.model.ExecutionRecord;
import ixvavex.tcder.dao.model.ScriptDetail;
import ixvavex.tcder.dao.model.ScriptParameter;
import ixvavex.tcder.dao.model.ScriptQuery;
import ixvavex.tcder.dao.model.ScriptSummary;
import ixvavex.tcder.dao.model.ServerConfig;
import ixvavex.tcder.dao.ImportService;
import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.ExportTypeBean;
import ixvavex.tcder.bean.PreviewDataBean;
import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.TCDCsvBean;
import ixvavex.tcder.bean.TCDScriptInfo;
import ixvavex.tcder.bean.TCDTestcase;
import ixvavex.tcder.bean.TCParameterRelation;
import ixvavex.tcder.bean.TestcaseInfo;
import ixvavex.tcder.bean.UserDataBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.bean.vo.DownLoadFileBeanVo;
import ixvavex.tcder.bean.vo.TCDTestcaseVo;
import ixvavex.tcder.bean.vo.TestcaseInfoVo;
import ixvavex.tcder.bean.vo.scene.DataBeanVo;
import ixvavex.tcder.factory.DataAccessProvider;
import ixvavex.tcder.factory.ServiceFactory2;
import ixvavex.tcder.store.ObjectFileStore;
import ixvavex.tcder.store.SpreadsheetAccess;
import ixvavex.tcder.util.IdGenerator;
import ixvavex.tcder.util.WorkspaceHelper;

/**
 * 测试用例的生成，编辑 逻辑
 */

/**
 * @ClassName TestcaseOperBizImpl
 */
public class TestcaseOperBizImpl extends BaseBizImpl implements TestcaseService{

    private static final Logger logger = Logger.getLogger(TestcaseOperBizImpl.class);

    /**
     * Both this field and the next two are taken from the singleton providers once, when the
     * instance is created, and are shared by every call on it.
     */
    private ObjectFileStore excelExporter = DataAccessProvider.getInstance().getFileStore();

    private SpreadsheetAccess previewService = DataAccessProvider.getInstance().getSheetAccess();

    private ImportService sceneSaver = ServiceFactory2.getInstance().createSheetService();


    /**
     * 判断所有的用例是否都不包含有效组件组合
     * @return
     */
    public String isAllInvalid() {

        // Stays "success" unless at least one combination is found whose values are all invalid.
        String message = "success";
		SceneBean sceneBean = (SceneBean) this.getSessionAttr(7);
        String lang = (String) this.getSessionAttr(11);

		List<String> itemSequenceList = sceneBean.getItemSequenceList();

		List<UserDataBean> allUserDataBeanList = new ArrayList<UserDataBean>();
		// Gathers the combinations of every step, following the order of itemSequenceList.
		for (String timeId : itemSequenceList) {

			// 返回一个步骤下所有组件组合
			allUserDataBeanList.addAll(sceneBean.getAllUserDataBeanListByTCDImageItemAndCombineInfo(timeId));

        }

		// 存放每条测试用例都存放无效组件组合
		List<UserDataBean> userDataBeanList = new ArrayList<UserDataBean>();

        for (UserDataBean userDataBean : allUserDataBeanList) {
            // Only beans whose isMorS() is false are checked; the others are never reported.
            if(!userDataBean.isMorS()){
                boolean hasValidValue = false;
				// 根据 userDataBeanTimeId 获取无效组件
                List<String> dataTimeIdList = userDataBean.getDataTimeIdList();
                // A combination is reported when none of its data beans has a type other than
                // RBT_INVALIDATION_TYPE. Example: types [invalid, invalid] are reported, while
                // [invalid, other] breaks at the second bean and is not. An empty dataTimeIdList
                // also leaves hasValidValue false, so it is reported.
                for (String dataTimeId : dataTimeIdList) {
					// Assumes every listed id is in getAllDataBeanMap; a missing one yields null
					// and the next line throws NullPointerException.
					DataBean dataBean = (DataBean) sceneBean.getAllDataBeanMap().get(dataTimeId);
                    if(dataBean.getDataValueType() != DataBean.RBT_INVALIDATION_TYPE){
                        hasValidValue = true;
                        break;
                    }
                }
                if(!hasValidValue){
                    userDataBeanList.add(userDataBean);
                }
            }
        }

        if(userDataBeanList.size() > 0 ){
			// {0} is replaced with the list's toString, e.g. "[a, b]", so the text depends on
			// UserDataBean.toString.
			message = LanguageBundle.translate("testcaseBiz.notHaveInvalidate", lang).replace("{0}",
                        userDataBeanList.toString());
        }
        return message;

    }

    /**
     * 点击 生成用例 执行的方法
     * 	返回用例章节对象
     */
    public TCDTestcaseVo createTestcaseAction(Integer selecedCell) {

        // 封装一个对象TCDTestcase
        TCDTestcase tcd = new TCDTestcase();
        // 设置场景信息
		SceneBean sceneb = (SceneBean) this.getSessionAttr(7);
		tcd.setSceneInfo(sceneb);
		// selecedCell goes straight to createAllTestCase; the order of the returned list becomes
		// the row order and numbering in the view.
		List<TestcaseInfo> testcaseInfoList = sceneb.createAllTestCase(selecedCell);
		tcd.setTestcaseInfoList(testcaseInfoList);

		// Column names are copied to the view because buildCheckItemBeans later pairs them by
		// position with each row's cells.
		tcd.setColumsNames(sceneb.getAllSHowColumns());// 设置列名

		TCDTestcaseVo tcdTestcaseVo = new TCDTestcaseVo();
		tcdTestcaseVo.setColumsNames(tcd.getColumsNames());
		tcdTestcaseVo.setTestcaseInfoVoList(this.buildTestcaseInfoVoList(tcd));
		logger.info("生成数据返回前台:" + tcdTestcaseVo.getTestcaseInfoVoList().size());
		return tcdTestcaseVo;
	}

	/**
	 * 构建 执行用例列表
	 * @param tcd
	 */
	private List buildTestcaseInfoVoList(TCDTestcase tcd) {

		List result = new ArrayList();

		// Row index is 1-based and follows iteration order: the third case gets 3.
		int sequnece = 1;
		TestcaseInfoVo testcaseInfoVo = null;
		for (Iterator iterator = tcd.getTestcaseInfoList().iterator(); iterator.hasNext();) {
			TestcaseInfo testcaseInfo = (TestcaseInfo) iterator.next();
			testcaseInfoVo = new TestcaseInfoVo();
			testcaseInfoVo.setIndex(sequnece++);
			testcaseInfoVo.setTimeId(testcaseInfo.getTimeId());
			testcaseInfoVo.setTestcaseName(testcaseInfo.getTestcaseName());
			testcaseInfoVo.setInsert(testcaseInfo.isInsert());
			testcaseInfoVo.setSelect(testcaseInfo.isSelect());
			testcaseInfoVo.setType(testcaseInfo.getType());
			testcaseInfoVo.setRbtv_final(testcaseInfo.getRbtv_final());
			testcaseInfoVo.setRbtv_tmp(testcaseInfo.getRbtv_tmp());

			testcaseInfoVo.setDataBeanVoList(this.buildDataBeanVoList(testcaseInfo, tcd.getSceneInfo()));
			result.add(testcaseInfoVo);
		}

		return result;

	}

	/**
	 * 构建 用户数据list
	 * @param testcaseInfo
	 * @return
	 */
	private List buildDataBeanVoList(TestcaseInfo testcaseInfo, SceneBean sceneInfo) {

		List result = new ArrayList();

		DataBeanVo dataBeanVo = null;
		for (Iterator iterator = testcaseInfo.getDataBeanTimeIdVList().iterator(); iterator.hasNext();) {
			String dataBeanTimeId = (String) iterator.next();
			// Each data bean id resolves to a DataBean, then to its owning UserDataBean. Value and
			// type come from the data bean; description, expected value and step describe come
			// from the owner.
			DataBean dataBean = (DataBean) sceneInfo.getAllDataBeanMap().get(dataBeanTimeId);
			UserDataBean userDataBean = (UserDataBean) sceneInfo.getAllUserDataBeanMap().get(dataBean.getUserDataBeanTimeId());

			dataBeanVo = new DataBeanVo();
			dataBeanVo.setTimeId(dataBean.getTimeId());
			dataBeanVo.setUserDataBeanTimeId(dataBean.getUserDataBeanTimeId());
            dataBeanVo.setAutoQuoteDataBean(dataBean.isAutoQuoteDataBean());
			dataBeanVo.setDataValue(dataBean.getDataValue());
			dataBeanVo.setDataValueType(dataBean.getDataValueType());
			dataBeanVo.setDescription(userDataBean.getDescribe());
			dataBeanVo.setExpectedValue(userDataBean.getExpectedValue());
			dataBeanVo.setStepDescribe(userDataBean.getStepDescribe());
            // Sets the id again from the owner bean itself; the later builders use this value as
            // the key into getAllUserDataBeanMap.
            dataBeanVo.setUserDataBeanTimeId(userDataBean.getTimeId());
			result.add(dataBeanVo);

		}

		return result;
	}

	public void deleteTempFileAction(String filePath) {

        // The path is checked before deleting; a file outside the temp directory is only logged.
        File file = new File(filePath);
        if (!isInTempFileDir(file)) {
            logger.info("File Not Deleted : " + filePath);
            return;
        }
        // delete() returns false when the file is absent or cannot be removed, and that result is
        // only logged.
        boolean deleted = file.delete();
        logger.info("File Deleted : " + filePath + "  " + deleted);

    }

    private boolean isInTempFileDir(File file) {
        try {
            // Canonical paths resolve ".." and links. Example: with base /w/temp/, the path
            // /w/temp/../x.xls becomes /w/x.xls and is refused.
            String base = new File(WorkspaceHelper.tempFileDir).getCanonicalPath();
            // The trailing separator stops a sibling such as /w/temp2 from matching the prefix
            // /w/temp.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as outside the directory.
            return false;
        }
    }

	/**
	 * 把选中的执行用例导入到TR
	 * 
	 * @param sceneName
	 * @param complexity
	 * @param userName
	 * @return 导入结果
	 */
	public Map clickImportToTCButtonAction(String sceneName, String complexity, String userName,
			List fullPathList, TCDTestcaseVo tcdTestcaseVo,
			boolean isNew, Integer currentSceneid, String lastReqName, boolean isAutoTestCase, String caseGroupId,
			String caseGroupTier) {
        //从session中得到projectid和reqid
        String lang = (String)this.getSessionAttr(11);

		Map results = new HashMap();

        Integer projectId = (Integer)this.getSessionAttr(1);
        Integer reqId = (Integer)this.getSessionAttr(2);
		ScriptBandingInfo bandingInfo = (ScriptBandingInfo) this.getSessionAttr(3);
		SceneBean sceneBean = (SceneBean) this.getSessionAttr(7);

		// Works on a copy that holds only selected rows not yet inserted; the row objects are
		// shared with tcdTestcaseVo.
		TCDTestcaseVo tcdVo = this.filterSelectedTestcases(tcdTestcaseVo);

            // Appended to the caller's list first, so the full path ends with the scene name; the
            // caller's list keeps this entry even when validation returns early.
            fullPathList.add(sceneName);
            try {
                // Only a new scene is checked. When validate returns true, the method returns the
                // changeSceneName message and imports nothing.
                if(isNew) {
                    // 校验场景是否已存在
                    if(this.sceneSaver.validate(sceneName, projectId, reqId)) {
					results.put("message", LanguageBundle.translate("testcaseBiz.changeSceneName",
								lang));
                        return results;
                    }
                }

            Map sceneParams =  buildSceneParams(sceneBean, sceneName, userName, complexity, projectId,
                        reqId, currentSceneid, lastReqName, fullPathList, isNew, isAutoTestCase, caseGroupId,
                        caseGroupTier);

            // Components, parameter relations, step pairs and the data pool cover the whole scene;
            // only dbConfigs, cases and list2 are limited to the filtered rows.
            List componentBeans =  buildScriptComponentBeans(sceneBean);

            List parameterRelations = buildInputParameterRelations(sceneBean);

            List dbConfigs = buildCheckItemBeans(tcdVo, sceneBean);

            // 执行用例及其步骤+预期值
            List cases = buildTestcaseBeans(tcdVo, sceneBean);

            List list1 = buildStepExpectedPairs(sceneBean);// 步骤描述+预期值

            List list2 = buildStepCheckArrays(tcdVo, sceneBean);// 步骤的赋值 描述 = [组件_参数名]

            List tcDataPool = buildDataPoolBeans(sceneBean);
            // All lists go into one importData call; if it throws, the catch returns createFails
            // and none of the steps below run.
            this.sceneSaver.importData(sceneParams,
                    componentBeans, parameterRelations, dbConfigs, cases, list1,list2, tcDataPool, fullPathList);

            // Values are read back from sceneParams after importData, so the results hold whatever
            // the map contains at that point.
            results.put("createSceneId", sceneParams.get("sceneId"));
			// 填充用例集信息
            results.put("caseGroupId", sceneParams.get("caseGroupId"));
            results.put("caseGroupTier", sceneParams.get("caseGroupTier"));

            // 导入成功后设置已在TR插入成功--返回的Map中
            tcdTestcaseVo.setSceneName(sceneName);
            // Applied to the caller's full view, not the filtered copy, so every selected row ends
            // with isInsert true and a repeat import skips it in filterSelectedTestcases.
            this.markSelectedAsInserted(tcdTestcaseVo);

            // 把sceneBean存到session中
			this.setSessionAttr(7, sceneBean);
			// Session update and save happen only after the import. An exception here still
			// reaches the catch, by which time results already holds the ids and the rows are
			// flagged.
			this.saveSceneBean(bandingInfo, sceneBean);

            // 返回用例领域对象
			results.put("tcdTestcase", tcdTestcaseVo);

            } catch (Exception e) {
                // Catches any exception, including NumberFormatException thrown by the builders,
                // and turns it into the createFails message.
                e.printStackTrace();
			results.put("message", LanguageBundle.translate("testcaseBiz.createFails", lang));
                return results;
            }
        // 无异常，则导入成功
		results.put("message", "success");
        return results;

    }

    private List buildInputParameterRelations(SceneBean sceneBean) {

        // One relation per user data bean flagged as an input parameter, in item sequence order.
        // Example: item text "Login" and name "user" give name "Login_user", assign "Login.user",
        // the default value and type 0.
        List parameterRelations = new ArrayList();

        List userDataBeansAll = sceneBean.getAllUserDataBeanListByItemSequence();
        for (Object yourUserDataBeansAll : userDataBeansAll) {

			UserDataBean userDataBean = (UserDataBean) yourUserDataBeansAll;
			if (!userDataBean.isInputParameter())
				continue;
			TCDImageItem imageItem = (TCDImageItem) sceneBean.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());

			TCParameterRelation parameterRelation = new TCParameterRelation();

			parameterRelation.setName(imageItem.getText() + "_" + userDataBean.getName());
			parameterRelation.setAssign(imageItem.getText() + "." + userDataBean.getName());
			parameterRelation.setValue(userDataBean.getDefaultValue());
			parameterRelation.setType(0);

			parameterRelations.add(parameterRelation);
		}

		return parameterRelations;

	}

	private List buildStepCheckArrays(TCDTestcaseVo oldTestcaseVo, SceneBean sceneBean) {
		List list2 = new ArrayList();

		String[] strs1 = null;
		// One inner list per row, with one two-element array per cell: the assignment text and the
		// expected value.
		for (TestcaseInfoVo testcaseInfoVo : (List<TestcaseInfoVo>) oldTestcaseVo.getTestcaseInfoVoList()) {

			List dataBeanVoList = testcaseInfoVo.getDataBeanVoList();

			List stepCheckComponendIds = new ArrayList();

			for (DataBeanVo dataBeanVo : (List<DataBeanVo>) dataBeanVoList) {

				UserDataBean userDataBean = ((UserDataBean) sceneBean.getAllUserDataBeanMap().get(
						dataBeanVo.getUserDataBeanTimeId()));

				TCDImageItem tcdImageItem = (TCDImageItem) sceneBean.getAllTCDImageItemMap().get(
						userDataBean.getItemTimeId());
				strs1 = new String[2];
                String stepDes = "";
                // An empty step describe puts the user data bean's name on the left; otherwise the
                // cell description is used. Example: "enter name", "Login", "user" gives "enter
                // name = [Login_user]".
                if(dataBeanVo.getStepDescribe().equals("")){
                    stepDes = userDataBean.getName();
                }else{
                stepDes = dataBeanVo.getDescription();
                }
				strs1[0] = stepDes + " = " + "[" + tcdImageItem.getText() + "_" + userDataBean.getName() + "]";
				strs1[1] = dataBeanVo.getExpectedValue();

				stepCheckComponendIds.add(strs1);
			}
			list2.add(stepCheckComponendIds);
		}
		return list2;
	}

	private List buildDataPoolBeans(SceneBean sceneBean) {

        List tcDataPool = new ArrayList();
        List userDataBeansAll = sceneBean.getAllUserDataBeanListByItemSequence();
        for (Object yourUserDataBeansAll : userDataBeansAll) {
            UserDataBean userDataBean = (UserDataBean) yourUserDataBeansAll;
            // Only beans with a data pool id are exported. The id is parsed as an integer, so a
            // non-numeric value throws NumberFormatException.
            if (userDataBean.getDataPoolId() == null)
                continue;

            TCDImageItem ti = (TCDImageItem) sceneBean.getAllTCDImageItemMap().get(userDataBean.getItemTimeId());

            ScriptQuery scriptQuery = new ScriptQuery();
            // 数据池ID
            scriptQuery.setIndex(Integer.parseInt(userDataBean.getDataPoolId()));
            scriptQuery.setPath(userDataBean.getDataPoolColumnName());
            // The name follows the same item_parameter pattern as the relations, linking the pool
            // column to that parameter.
            scriptQuery.setName(ti.getText() + "_" + userDataBean.getName());
            tcDataPool.add(scriptQuery);
        }
        return tcDataPool;
    }

	/**
	 * 获取勾选后未导入的执行用例
	 * 
	 * @param sourceTcdVo
	 * @return TCDTestcaseVo
	 */
	private TCDTestcaseVo filterSelectedTestcases(TCDTestcaseVo sourceTcdVo) {

		// The new wrapper shares the column names, the scene name and the row objects, so a change
		// to a row is seen through both.
		TCDTestcaseVo newTestcaseVo = new TCDTestcaseVo();
		newTestcaseVo.setColumsNames(sourceTcdVo.getColumsNames());
		newTestcaseVo.setSceneName(sourceTcdVo.getSceneName());

		List<TestcaseInfoVo> newTestcaseInfoVoList = new ArrayList<TestcaseInfoVo>();

		for (TestcaseInfoVo infoVo : (List<TestcaseInfoVo>) sourceTcdVo.getTestcaseInfoVoList()) {

			// Keeps rows that are selected and not yet inserted; a row with select and insert both
			// true is dropped.
			if (infoVo.isSelect() && !infoVo.isInsert()) {
				newTestcaseInfoVoList.add(infoVo);
			}
		}

		newTestcaseVo.setTestcaseInfoVoList(newTestcaseInfoVoList);

		return newTestcaseVo;
	}

	/**
	 * 标识已导入的执行用例;此在已勾选的基础上实现
	 * 
	 * @param filteredTestcaseVo
	 */
	private void markSelectedAsInserted(TCDTestcaseVo filteredTestcaseVo) {

		for (TestcaseInfoVo infoVo : (List<TestcaseInfoVo>) filteredTestcaseVo.getTestcaseInfoVoList()) {
			if (infoVo.isSelect()) {
				infoVo.setInsert(true); // 设置标志位已导入到TR
			}
		}
	}

    // 步骤+预期值(first为步骤，sencond为预期值 )
    private List buildStepExpectedPairs(SceneBean sceneBean) {

        List list1 = new ArrayList();
        String[] strs1 = null;

        // One pair per user data bean of the whole scene; row selection plays no part here.
        List userDataBeanListAll = sceneBean.getAllUserDataBeanListByItemSequence();
        for (int y = 0; y < userDataBeanListAll.size(); y++) {
            UserDataBean userDataBean = (UserDataBean)userDataBeanListAll.get(y);
            strs1 = new String[2];
            strs1[0] = userDataBean.getStepDescribe();
            strs1[1] = userDataBean.getExpectedValue();
            list1.add(strs1);
        }
        return list1;
    }

    // 组装要导入的执行用例，步骤+预期值(first为步骤，sencond为预期值 )
    private List buildTestcaseBeans(TCDTestcaseVo tcdTestAsbManager, SceneBean sceneBean) {

        List cases = new ArrayList();
        List testcaseInfos = tcdTestAsbManager.getTestcaseInfoVoList();

		for (TestcaseInfoVo testcaseInfoVo : (List<TestcaseInfoVo>) testcaseInfos) {

            // The input is already filtered, and this check again keeps only selected rows.
            if (!testcaseInfoVo.isSelect()) {
                continue;// 非要导入的testcase则跳过，继续处理下一个
            }

            ScriptDetail scriptDetail = new ScriptDetail();

            // Status is fixed at 1, and the description holds rbtv_final as text.
            scriptDetail.setStatus(1);
            scriptDetail.setAction(testcaseInfoVo.getTestcaseName());
            scriptDetail.setType(testcaseInfoVo.getType());
            scriptDetail.setDescription(testcaseInfoVo.getRbtv_final() + "");
            List steps = new ArrayList();
            String[] ss = null;
			for (DataBeanVo dataBeanVo : (List<DataBeanVo>) testcaseInfoVo.getDataBeanVoList()) {
				UserDataBean userDataBean = (UserDataBean) sceneBean.getAllUserDataBeanMap().get(
						dataBeanVo.getUserDataBeanTimeId());
				TCDImageItem tcdImageItem = (TCDImageItem) sceneBean.getAllTCDImageItemMap().get(
						userDataBean.getItemTimeId());
                ss = new String[2];
                // Unlike buildStepCheckArrays, the left side always uses the cell description,
                // even when the step describe is empty.
                ss[0] = dataBeanVo.getDescription()+" = "+"["+tcdImageItem.getText()+"_"+userDataBean.getName()+"]";
                ss[1] = dataBeanVo.getExpectedValue();
                steps.add(ss);
            }
            scriptDetail.setSteps(steps);
            cases.add(scriptDetail);
        }

        return cases;
    }

    // 组件之间的依赖关系(first被依赖，sencond依赖，从头到尾表的是一系列的依赖关系链)
    private List buildComponentDependencies(SceneBean sceneBean) {

        List relations = new ArrayList();
        List itemSequenceList = sceneBean.getItemListBySequence();// 步骤顺序
        for (int t = 0; t < itemSequenceList.size() - 1; t++) {
            String s2 = ((TCDImageItem)itemSequenceList.get(t + 1)).getText();// s1被s2依赖
            String s1 = ((TCDImageItem)itemSequenceList.get(t)).getText();
            String[] y = new String[2];
            y[0] = s2;
            y[1] = s1;
            relations.add(y);
        }

        logger.debug("parpare 组件依赖信息\tok");
        return relations;
    }

    // 校验项信息
    private List buildCheckItemBeans(TCDTestcaseVo tcdTestAsbManager, SceneBean sceneBean) {

        List dbConfigs = new ArrayList();
        List testcaseColumns = tcdTestAsbManager.getColumsNames();

        List testcaseInfos = tcdTestAsbManager.getTestcaseInfoVoList();
        DataBeanVo dataBeanVo = null;
        ServerConfig server = null;

        // Builds one list of ServerConfig per row, with one entry per cell.
        for (Iterator iterator = testcaseInfos.iterator(); iterator.hasNext();) {// 遍历执行用例

            TestcaseInfoVo testcaseInfoVo = (TestcaseInfoVo) iterator.next();
            List dataBeanVoList = testcaseInfoVo.getDataBeanVoList();
            List okList = new ArrayList();
            for (int y = 0; y < dataBeanVoList.size(); y++) {// (注：以同一行为一组)遍历执行用例单元格

                dataBeanVo = (DataBeanVo) dataBeanVoList.get(y);
                UserDataBean userDataBean = (UserDataBean) sceneBean.getAllUserDataBeanMap().get(
                        dataBeanVo.getUserDataBeanTimeId());

                TCDImageItem tcdImageItem = (TCDImageItem) sceneBean.getAllTCDImageItemMap().get(
                        userDataBean.getItemTimeId());

                server = new ServerConfig();
                // User holds "item.param", password "item.null", host "item_column" and database
                // the cell value, with an empty url and port fixed at 4.
                server.setUser(tcdImageItem.getText() + "." + userDataBean.getName());
                server.setPassword(tcdImageItem.getText() + ".null");
                // The y-th cell is paired with the y-th column name; fewer columns than cells
                // makes get throw IndexOutOfBoundsException.
                server.setHost(tcdImageItem.getText() + "_" + testcaseColumns.get(y));
                server.setDatabase(dataBeanVo.getDataValue());
                server.setUrl("");
                server.setPort(4);
                okList.add(server);
            }
            dbConfigs.add(okList);
        }

        return dbConfigs;
    }

    // clickImportToTCButtonAction方法中组装上传的csv文件
    private List buildScriptComponentBeans(SceneBean sceneBean) {
		// Language for the three translated summary codes below.
		String lang = (String) this.getSessionAttr(11);

        List records = new ArrayList();
        // Script infos of the items, taken in step sequence order.
        List csvlist = sceneBean.getAllTCDScriptInfoListByTCDImageItemIdList(sceneBean.getItemSequenceList());
        for (Iterator csviterator = csvlist.iterator(); csviterator.hasNext();) {
            TCDScriptInfo tcdScriptInfo = (TCDScriptInfo) csviterator.next();
            TCDImageItem ti = (TCDImageItem) sceneBean.getAllTCDImageItemMap().get(tcdScriptInfo.getImageItemId());
            ExecutionRecord record = new ExecutionRecord();

            // 组件类型为1时使用组件ID，否则为-1
            int runId = -1;
            // Only component type 1 parses the component id, and a non-numeric id throws
            // NumberFormatException; other types keep -1.
            if (tcdScriptInfo.getComponentType() == 1) {
                runId = Integer.parseInt(tcdScriptInfo.getComponentId());
            }

            record.setRunId(runId);
            record.setRunName(tcdScriptInfo.getComponentName());
            // Item text, version, description and derivative type are carried in the start time,
            // end time, operator and failed fields.
            record.setStartTime(ti.getText());
            record.setEndTime(tcdScriptInfo.getComponentVersion());
            record.setOperator(tcdScriptInfo.getComponentDescript());
            record.setFailed(tcdScriptInfo.getDerivativeType());
            List csvinfos = tcdScriptInfo.getAllTCDCsvBeanListBySequence();
            List parameters = new ArrayList();
            for (Iterator csvBeaniterator = csvinfos.iterator(); csvBeaniterator.hasNext();) {
                TCDCsvBean tcdCsvBean = (TCDCsvBean) csvBeaniterator.next();
                ScriptParameter scriptInfo = new ScriptParameter();
                scriptInfo.setSequence(-1);
                scriptInfo.setName(tcdCsvBean.getLabelName());
                scriptInfo.setValue(tcdCsvBean.getLabelValue());
                scriptInfo.setUnit(tcdCsvBean.getDescription());
                parameters.add(scriptInfo);
            }
            record.setLogs(parameters);
            // 子系统、组件类型、类型信息
            List summaries = new ArrayList();
            List swimList = ti.getBeIncludeBySwinlaneList();
            ScriptSummary summary = new ScriptSummary();
            summary.setSort(-1);
			summary.setCode(LanguageBundle.translate("testcaseBiz.subSystem", lang));
            String allswim = "";
            // Swimlane texts are joined with ":,:" and the leading three characters are removed.
            // Example: ["A","B"] gives ":,:A:,:B", then "A:,:B". An empty list stays "" because
            // the length check fails.
            for (Iterator swimiterator = swimList.iterator(); swimiterator.hasNext();) {
                String swimString = (String) swimiterator.next();
                TCDImageItem swimimItem = (TCDImageItem) sceneBean.getAllTCDImageItemMap().get(swimString);
                allswim = allswim + ":,:" + swimimItem.getText();
            }
            if (allswim.length() > 3) {
                allswim = allswim.substring(3);
            }

            summary.setLabel(allswim);

            summary.setOwner("-1");
            summaries.add(summary);
            // Three summaries per record: the subsystem summary carries the swimlanes, the other
            // two have empty labels, and all use sort -1 and owner "-1".
            summary = new ScriptSummary();
            summary.setSort(-1);
			summary.setCode(LanguageBundle.translate("testcaseBiz.componentType", lang));
            summary.setLabel("");
            summary.setOwner("-1");
            summaries.add(summary);
            summary = new ScriptSummary();
            summary.setSort(-1);
			summary.setCode(LanguageBundle.translate("testcaseBiz.type", lang));
            summary.setLabel("");
            summary.setOwner("-1");
            summaries.add(summary);
            record.setScreenshots(summaries);

            records.add(record);
        }

        return records;
    }

    // clickImportToTCButtonAction方法中组装基本信息
    private Map buildSceneParams(SceneBean sceneBean, String sceneName, String userName, String complexity,
                                 Integer projectId, Integer reqId, Integer sceneId, String lastReqName,
                                 List fullPathList, boolean isNew, boolean isAutoTestCase, String caseGroupId,
                                 String caseGroupTier) {
        Map mapp = new HashMap();

        // Every value is a string; Integers and booleans are concatenated with "", so a null id
        // becomes "null" and flags become "true" or "false".
        mapp.put("projectId", projectId + "");
        mapp.put("reqId", reqId + "");
        mapp.put("sceneName", sceneName);
        mapp.put("sceneRBT", sceneBean.getCurrentRBT() + "");
        mapp.put("sceneComplexity", complexity);
        mapp.put("userName", userName);
        mapp.put("sceneId", sceneId + "");

        mapp.put("lastReqName", lastReqName);
        mapp.put("sceneFullPath", joinFullPath(fullPathList));
        mapp.put("isNew", isNew + "");

        mapp.put("isAuto", isAutoTestCase + "");
        mapp.put("caseGroupId", caseGroupId);
        mapp.put("caseGroupTier", caseGroupTier);

        logger.debug("parpare 基本信息\tok");
        return mapp;
    }

    /**
     * 把List中的信息连接起来形成一个String
     * @param fullPathList
     * @return
     */
    private String joinFullPath(List fullPathList) {

        // Each element is followed by "/". Example: ["Root","Req","Scene"] gives
        // "Root/Req/Scene/", and an empty list gives "".
        StringBuffer sceneFullPath = new StringBuffer("");

		for (String fullPath : (List<String>) fullPathList) {
            sceneFullPath.append(fullPath);
            sceneFullPath.append("/");
        }
        return sceneFullPath.toString();

    }

    /**
     * 生成Excel文件
     * <li>返回下载文件对象
     * @param tcdTestcaseVo
     * @param exportTypeBean
     */
    public DownLoadFileBeanVo clickPreviewExcelButtonAction(TCDTestcaseVo tcdTestcaseVo, ExportTypeBean exportTypeBean) {
        // 前端返回文件
        DownLoadFileBeanVo downLoadFileBean = new DownLoadFileBeanVo();

        SceneBean sceneBean = (SceneBean) this.getSessionAttr(7);
        // The scene name from the session replaces the caller's and later names the download file.
        tcdTestcaseVo.setSceneName(sceneBean.getName());

        // 设置生成文件名
        String targetFileName =  IdGenerator.nextId().toString().concat(".xls");

        // 设置生成文件路径
        String targetFilePath = WorkspaceHelper.tempFileDir.concat(File.separator).concat(targetFileName);


        // Type 0 uses the preview export and type 1 the step export; any other type returns the
        // empty bean created above.
        switch(exportTypeBean.getType()){
            case 0: {
                downLoadFileBean = buildPreviewExcelDownload(tcdTestcaseVo, targetFilePath);
                break;
            }
            case 1: {
                downLoadFileBean = buildExcelDownload(tcdTestcaseVo, targetFilePath);
                break;
            }
        }

        return downLoadFileBean;
    }

    private DownLoadFileBeanVo buildPreviewExcelDownload(TCDTestcaseVo tcdTestcaseVo, String targetFilePath) {

        DownLoadFileBeanVo downLoadFileBean = new DownLoadFileBeanVo();
        // The bean is filled only when the export returns true; on false an empty bean is returned
        // and nothing is deleted here.
        if(previewService.exportTestcasesExcelToPath(tcdTestcaseVo, targetFilePath)) {
            // 封装下载文件用的bean
            downLoadFileBean.setFileName(tcdTestcaseVo.getSceneName().concat(".xls"));
            // Bytes and preview rows are read before deleteFile, since both read the file at
            // targetFilePath.
            downLoadFileBean.setfData(excelExporter.loadBytesFromPath(targetFilePath));

            // 把报表数据转为展示列表
            PreviewDataBean dataBean = previewService.readPreviewData(targetFilePath);
            downLoadFileBean.setColumnNum(dataBean.getColumnNum());
            downLoadFileBean.setPreviewDataList(dataBean.getDataList());

            // 删除临时文件
            excelExporter.deleteFile(targetFilePath);
        }
        return downLoadFileBean;
    }

    private DownLoadFileBeanVo buildExcelDownload(TCDTestcaseVo tcdTestcaseVo, String targetFilePath) {
        DownLoadFileBeanVo downLoadFileBean = new DownLoadFileBeanVo();
        // Same sequence as the preview case, but the file is written by exportTestcaseSteps.
        if(previewService.exportTestcaseSteps(tcdTestcaseVo, targetFilePath)) {
            // 封装下载文件用的bean
            downLoadFileBean = new DownLoadFileBeanVo();
            downLoadFileBean.setFileName(tcdTestcaseVo.getSceneName().concat(".xls"));
            downLoadFileBean.setfData(excelExporter.loadBytesFromPath(targetFilePath));

            // 把报表数据转为展示列表
            PreviewDataBean dataBean = previewService.readPreviewData(targetFilePath);
            downLoadFileBean.setColumnNum(dataBean.getColumnNum());
            downLoadFileBean.setPreviewDataList(dataBean.getDataList());

            // 删除临时文件
            excelExporter.deleteFile(targetFilePath);
        }
        return downLoadFileBean;
	}

	/**
	 * 计算步骤描述
	 * 
	 * @param userDataBean
	 * @param sceneBean
	 * @return
	 */
	protected String resolveStepDescribe(UserDataBean userDataBean, SceneBean sceneBean) {
        String stepDescribe = "";
        // When a combine config exists for this bean's time id, the step describe comes from the
        // bean that getCombineConfigMap maps it to; otherwise the bean's own value is used.
        if(sceneBean.isCombineConfigDefined(userDataBean.getTimeId())){
            String currentTimeId = (String)sceneBean.getCombineConfigMap().get(userDataBean.getTimeId());
            UserDataBean userDataBeanCurrent = (UserDataBean)sceneBean.getAllUserDataBeanMap().get(currentTimeId);
            stepDescribe = userDataBeanCurrent.getStepDescribe();
        }else{
            stepDescribe = userDataBean.getStepDescribe();
        }
        return stepDescribe;
    }

    
    /**
	 * 判断是否为自动化用例
	 * 
	 * @return
	 */
    public boolean isAutoTestCase() {
		// Answers from the scene currently stored in session slot 7.
		SceneBean sceneBean = (SceneBean) this.getSessionAttr(7);
        return sceneBean.isAutoTestcase();
    }
}
