/*
 * Serves the path views for the diagram selected in session slot 4, reading the binding record
 * from slot 3 and the language from slot 11; both slots must be populated first.
 * imagetPathTreeItemOpenAction lists every path with its saved scene state.
 * imagePathTreeItemChangeAction builds one path's step table, stores that path in slot 6, and
 * returns the diagram bytes and a freshly exported step spreadsheet. Renaming and saving
 * descriptions change the in-memory beans, then rewrite the binding record and, where one exists,
 * the scene file.
 */
package ixvavex.tcder.biz.impl;

import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.write.WriteException;

import org.apache.log4j.Logger;

import com.ralrivo.tc.lang.LanguageBundle;
import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.image.TCDImageBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.bean.image.TCDImagePath;
import ixvavex.tcder.bean.image.vo.TCDImagePathVo;
import ixvavex.tcder.bean.vo.scene.TCDSceneImageItemVo;
import ixvavex.tcder.biz.ScenePathService;
import ixvavex.tcder.factory.DataAccessProvider;
import ixvavex.tcder.store.ObjectFileStore;
import ixvavex.tcder.store.SpreadsheetAccess;
import ixvavex.tcder.util.CommonUtils;
import ixvavex.tcder.util.IdGenerator;
import ixvavex.tcder.util.WorkspaceHelper;

/**
 * 脚本模型路径Bean操作类
 *
 */
public class SceneOperBizImpl extends BaseBizImpl implements ScenePathService {
    private static final Logger logger = Logger.getLogger(SceneOperBizImpl.class);

    /**
     * 场景持久类
     */
    private ObjectFileStore sceneStore = DataAccessProvider.getInstance()
                            .getFileStore();

    /**
     * 场景迹实现类。
     */
    private SpreadsheetAccess stepExporter = DataAccessProvider.getInstance()
                                                   .getSheetAccess();


    /**
     * 路径节点点击事件，点击路经节点是显示路经的骨架和迹数据。
     */
    public List imagetPathTreeItemOpenAction(String key) {
        String language = (String) this.getSessionAttr(11);
        List pathList = new ArrayList();
        ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo)getSessionAttr(3);
        TCDImageBean tcdImageBean = (TCDImageBean)getSessionAttr(4);

        List<TCDImagePath> allPathList = tcdImageBean.getAllTCDImagePathList();
        TCDImagePathVo tcdImagePathVo = null;
        SceneBean sceneBean = null;
        String scenePath = null;
        // Each VO starts with defaults (not existing, value 0, and the type name at index 3) that
        // are replaced only when a scene file exists and loads as non-null.
        for (TCDImagePath imagePath : allPathList) {
            tcdImagePathVo = new TCDImagePathVo();
            tcdImagePathVo.setCycle(imagePath.isCycle());
            tcdImagePathVo.setSceneName(imagePath.getSceneName());
            tcdImagePathVo.setSceneRBTValue(0f);
            tcdImagePathVo.setSceneType(LanguageBundle.translate(SceneBean.getUpdateTypeNames(language)[3], language));
            tcdImagePathVo.setTimeId(imagePath.getTimeId());
            tcdImagePathVo.setExist(false);
            tcdImagePathVo.setItemSequenceList(imagePath.getItemSequenceList());
            tcdImagePathVo.setLineSequenceList(imagePath.getLineSequenceList());
            // 存在即读取场景信息，不存在仅显示示意
            scenePath = WorkspaceHelper.getSceneFilePath(imagePath, scriptBandingInfo);
            logger.info("find scene = " + scenePath);
            sceneBean = null;
            if (CommonUtils.fileExistsAt(scenePath)) {
				sceneBean = (SceneBean) sceneStore.loadObject(scenePath);
				if (sceneBean != null) {
					tcdImagePathVo.setExist(true);
					tcdImagePathVo.setSceneType(sceneBean.getUpdateTypeName(language));
					tcdImagePathVo.setSceneName(sceneBean.getName());
					tcdImagePathVo.setSceneRBTValue(sceneBean.getCurrentRBT());
				}
            }
            
            // The fill flag and the list that follows report which items on this path are still
            // unbound.
            tcdImagePathVo.setFillFull(tcdImageBean.isTCDImagePathBanded(imagePath));
            
            List<TCDImageItem> unbandItems = tcdImageBean.getAllunBandedTCDImageItem(imagePath);
            String tcdImagePathItemText = null;
            for (TCDImageItem tcdImageItem : unbandItems) {
            	// Each unbound item becomes text of the form "[type]text", with the type name in
            	// the session language.
            	tcdImagePathItemText = new StringBuilder().append("[").append(tcdImageItem.getTypeToString(language)).append("]").append(tcdImageItem.getText()).toString();
            	tcdImagePathVo.getNeedFileImageItemList().add(tcdImagePathItemText);
			}
            pathList.add(tcdImagePathVo);
        }

        return pathList;
    }

    /**
     * 路经节点改变事件，选择路径上的其它节点时将触发此事件。点击其它节点将更新请求迹节点和场景迹序列展现界面。主要为了生成<br/>
     * 路径节点对应的示意用例自然语言和用户标注。
     */
    public Map imagePathTreeItemChangeAction(String tcdImagePathTimeId) {
        String language = (String) this.getSessionAttr(11);

        Map result = new HashMap();
        List stepList = new ArrayList();
        String stepProcessText = null;
        // 1.更新当前被选择的迹对象(TCDImagePath)
        TCDImageBean tcdImageBean = (TCDImageBean) getSessionAttr(4);
        // The path id must be a key of the selected bean's path map.
        TCDImagePath tcdImagePath = tcdImageBean.getAllImagePathMap().get(tcdImagePathTimeId);
        // 2.根据该迹的节点项符号表数据表格
        List allTCDImageItemList = tcdImageBean.getTCDItemSequenceByTCDImagePath(tcdImagePath);

        // Step indexes start at 1 and follow the item order given for the path.
        int cycleIndex = 1;
        for (Iterator it = allTCDImageItemList.iterator(); it.hasNext();) {
            TCDImageItem tcdItem = (TCDImageItem) it.next();
            TCDSceneImageItemVo stepVo = new TCDSceneImageItemVo();
            stepVo.setIndex(cycleIndex++);
            stepVo.setImageItemText(tcdItem.getText());
            stepVo.setImageItemTimeId(tcdItem.getTimeId());
            stepVo.setImageItemType(tcdItem.getTypeToString(language));
            // The description is null for items that have never had one saved.
            stepVo.setDescription(tcdImagePath.getDescriptionMap().get(tcdItem.getTimeId()));
            
            //添加某个节点所属的所有泳道列表
            stepVo.setBeIncludeBySwinlaneNameList(tcdImageBean.getAllSubSwinlaneNameList(tcdItem));
            stepList.add(stepVo);
        }

        // 3.保存当前被选择的迹对象
        setSessionAttr(6, tcdImagePath);
        

        result.put("list", stepList);
        // readSceneFile also resets slot 4 to the bean stored under this diagram's time id in the
        // binding record.
        result.put("data", readSceneFile(tcdImageBean.getTimeId()));
        // 4.点击时必须与生成场景迹Excel保持一致。
        // 4.1 与生成脚本迹的方法地址一致
        String exportPath = this.clickExprotStepButonAction(tcdImagePathTimeId);
        
        if(exportPath!=null){
            // 4.2 将结果转换为ByteArray
            String absoluteFilePath = SessionConfigListener.realPath.concat(File.separator).concat(exportPath);
            byte[] exportData = sceneStore.loadBytesFromPath(absoluteFilePath);
            result.put("exportData", exportData);
            // 4.3删除指定的文件
            deleteFile(absoluteFilePath);
        }
        return result;
    }

    /**
     * 读取指定用例图的文件内容，并将其设为当前选择的图片。
     */
    private byte[] readSceneFile(String requirementFileId) {
        ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo) this.getSessionAttr(3);
        TCDImageBean imageBean = scriptBandingInfo.getAddTCDImageBeanMap().get(requirementFileId);
        this.setSessionAttr(4, imageBean);
        String usecaseImage = WorkspaceHelper.getVkdFilePath(scriptBandingInfo, imageBean);
        return this.sceneStore.loadBytes(new File(usecaseImage));
    }
    
    /**
     * 生成路经迹的Excel文件。<br/> 
     * 生成结构将包含路经节点的符号序列表、数据和用户的说明（由于这些迹的顺序没有变化，所以路经迹的顺序也与之对应）
     */
    @SuppressWarnings("deprecation")
	public String clickExprotStepButonAction(String tcdImagePathTimeId) {
        TCDImageBean tcdImageBean = (TCDImageBean) getSessionAttr(4);
        // 1.读取被选择的迹对象(TCDImagePath)
        TCDImagePath tcdImagePath = tcdImageBean.getAllImagePathMap().get(tcdImagePathTimeId);
        ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo) this.getSessionAttr(3);
        String language = (String) getSessionAttr(11);
        // Slot 1 is turned into text by string concatenation, so an empty slot becomes "null".
        String path = getSessionAttr(1) + "";
        // 2.将生成的Excel写入临时文件
        String excelFileName = IdGenerator.nextId() + ".xls";
        String tempFilePath = WorkspaceHelper.tempFileDir.concat(File.separator).concat(excelFileName);
        String usecaseImagePath = WorkspaceHelper.getTypeDir(2, scriptBandingInfo).getAbsolutePath();
        File usecaseImage = new File(usecaseImagePath.concat(File.separator).concat(tcdImagePath.getImagePath()));
        try {
            // On WriteException or IOException the trace is printed and null is returned.
            stepExporter.exportStepSheet(tcdImagePath.getStepInfomation(tcdImageBean), new File(tempFilePath), usecaseImage, language);
            // 3.返回临时文件路径
            return WorkspaceHelper.getRelativeTempFileUrl(path).concat(excelFileName);
        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 重新命名路径
     */
    public String reNameScene(String newSceneName,String pathTimeId){
        TCDImageBean tcdImageBean = (TCDImageBean)getSessionAttr(4);
        ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo)getSessionAttr(3);
        // An unknown path id changes nothing, yet "success" is still returned.
        TCDImagePath tcdImagePath = tcdImageBean.getAllImagePathMap().get(pathTimeId);
        if(tcdImagePath!=null){
            tcdImagePath.setSceneName(newSceneName);
            // The binding record is saved first; the scene file is renamed only if it exists and
            // loads.
            this.sceneStore.saveObject(WorkspaceHelper.getTypeDir(4,scriptBandingInfo),scriptBandingInfo);
            String scenePath = WorkspaceHelper.getSceneFilePath(tcdImagePath, scriptBandingInfo);
            if(CommonUtils.fileExistsAt(scenePath)){
                SceneBean sceneBean = (SceneBean)this.sceneStore.loadObject(scenePath);
                if(sceneBean!=null){
                	sceneBean.setName(newSceneName);
                    this.saveSceneBean(scriptBandingInfo, sceneBean);
                }
            }
        }
        return "success";
    }
    
    /**
     * 保存路径各节点的用户说明，并保存当前编辑的场景。
     */
    public boolean saveScenePath(List pathItemDescList, String pathTimeId) {
        try{
	        TCDImageBean tcdImageBean = (TCDImageBean) this.getSessionAttr(4);
	        ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo) this.getSessionAttr(3);
	        TCDImagePath selectedImagePath = tcdImageBean.getAllImagePathMap().get(pathTimeId);
	        // Slot 7 holds the scene being edited and may be null, in which case only the binding
	        // record is saved.
	        SceneBean sceneBean = (SceneBean)getSessionAttr(7);
            for (Iterator it = pathItemDescList.iterator(); it.hasNext();) {
                TCDSceneImageItemVo itemVo = (TCDSceneImageItemVo) it.next();
                // Descriptions are keyed by item time id and overwrite earlier values.
                selectedImagePath.getDescriptionMap().put(itemVo.getImageItemTimeId(), itemVo.getDescription());
            }
            
            sceneStore.saveObject(WorkspaceHelper.getTypeDir(4, scriptBandingInfo), scriptBandingInfo);
            if(sceneBean!=null){
                this.saveSceneBean(scriptBandingInfo, sceneBean);
            }
            return true;
        }catch(Exception exception){
            // Any exception, including an unknown path id, returns false, and descriptions already
            // put into the map stay in memory.
            exception.printStackTrace();
            return false;
        }
    }

}
