/*
 * Manages the use-case diagram files bound to one requirement. It loads or creates the
 * requirement's binding record and turns uploaded diagram files into image beans. When a diagram
 * is replaced it carries scripts and scenes over to the new one, and it can delete a diagram
 * together with its derived files. Every entry point works on the ScriptBandingInfo in session
 * slot 3, which loadSubImageBeanAndSceneVo must set first, and the selected image bean lives in
 * slot 4. Uploads pass through isInTempFileDir, then saveBytes, then bindUsecaseFile, which parses
 * the figures, records the bean, copies the file, writes its shape map and persists the binding
 * record.
 */
package ixvavex.tcder.biz.impl;

import com.norvovik.export.ImageExporter;
import com.brarozo.export.VisioImageExporter;
import com.norvovik.Figure;
import com.c.io.ShapeFileFormat;
import com.c.io.xml.DefaultShapeFormat;
import com.ralrivo.tc.lang.LanguageBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.TCDScriptInfo;
import ixvavex.tcder.bean.image.TCDImageBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.bean.image.TCDImagePath;
import ixvavex.tcder.bean.image.vo.TCDImageBeanVo;
import ixvavex.tcder.biz.RequirementBindingService;
import ixvavex.tcder.dao.RequirementDao;
import ixvavex.tcder.factory.DataAccessProvider;
import ixvavex.tcder.factory.ServiceFactory2;
import ixvavex.tcder.store.ObjectFileStore;
import ixvavex.tcder.util.CommonUtils;
import ixvavex.tcder.util.WorkspaceHelper;

/**
 * 需求与文件绑定的业务类
 * 
 */
public class RequirementOperBizImpl extends BaseBizImpl implements RequirementBindingService {
    private static final Logger  logger           = Logger.getLogger(RequirementOperBizImpl.class);

    /**
     * 需求数据访问层对象
     */
    private RequirementDao        subRequirementDao = ServiceFactory2.getInstance().createBeanPool();


    /**
     * 文件存储接口
     */
    private ObjectFileStore       scriptStore       = DataAccessProvider.getInstance().getFileStore();

    /**
     * UML绘图软件文件解读接口
     */
    private ImageExporter         imageExporter     = new VisioImageExporter();

    /**
     * 文件绑定信息写出类
     */
    private ShapeFileFormat            mapWriter       = new DefaultShapeFormat();

    
    /**
     * 删除一张图片和全部与之相关的文件和数据。<br>
     * 图片的删除需要关注几点：
     * <ul>
     * <li>删除一张图片时所有需求的绑定信息</li>
     * <li>按场景迹的标注删除产生的所有文件</li>
     * </ul>
     * @param tcdImageBeanTimeId
     * @return success
     */
    public String deleteBindingUsecaseFile(String tcdImageBeanTimeId){
        // Requires the binding record in slot 3, set by loadSubImageBeanAndSceneVo. The bean is
        // fetched before it is removed because its names are needed below to build the delete
        // list, so the id must be a key of the map.
        ScriptBandingInfo scriptBandingInfo =  (ScriptBandingInfo)getSessionAttr(3);
        TCDImageBean tcdImageBean = scriptBandingInfo.getAddTCDImageBeanMap().get(tcdImageBeanTimeId);
        //1. 删除绑定信息
        scriptBandingInfo.getAddTCDImageBeanMap().remove(tcdImageBeanTimeId);
        // The ordered id sequence must drop the id too, or it would keep an entry with no bean in
        // the map.
        scriptBandingInfo.getAddTCDImageBeanSequence().remove(tcdImageBeanTimeId);
        //2. 删除相关文件
        // 2.1 删除原型文件和骨骼文件、匹配文件、绑定信息文件
        // 2.1.1 获取关联目录。
        String sceneItemImagePath = WorkspaceHelper.getTypeDir(2,scriptBandingInfo).getAbsolutePath() + File.separator; 
        String usecaseImagePath = WorkspaceHelper.getTypeDir(1,scriptBandingInfo).getAbsolutePath()+File.separator;
        List<String> delPaths = new ArrayList<String>();
        // 绑定信息
        delPaths.add(usecaseImagePath+tcdImageBean.getImageName());
        // Covers the diagram's name, the time-id-named shape map written by bindUsecaseFile, and
        // the bean's own scene-item image.
        delPaths.add(usecaseImagePath+tcdImageBean.getTimeId());
        delPaths.add(sceneItemImagePath+tcdImageBean.getImagePath());
        // 2.2 删除所有的场景文件
        for(Map.Entry<String, TCDImagePath> imagePathEntry:tcdImageBean.getAllImagePathMap().entrySet()){
            delPaths.add(sceneItemImagePath+imagePathEntry.getValue().getImagePath());
            delPaths.add(WorkspaceHelper.getSceneFilePath(imagePathEntry.getValue(), scriptBandingInfo));
        }
        // File.delete returns false rather than throwing when a path is missing, so absent files
        // are passed over silently.
        for(String delPath:delPaths){
            logger.info("Delete:"+delPath);
            new File(delPath).delete();
        }
        // Persists the reduced record, then clears slot 4 so later calls do not read the deleted
        // bean as the current selection.
        scriptStore.saveObject(WorkspaceHelper.getTypeDir(4,scriptBandingInfo), scriptBandingInfo);
        setSessionAttr(3, scriptBandingInfo);
        setSessionAttr(4, null);
        return "success";
    }

    
    /**
     * 读取子需求
     */
    @Override
    public List loadSubRequirements(int requirementId, int projectId, int connectType) {
        // An empty list is returned if the DAO throws. Note that the DAO takes the project id
        // first and the requirement id second.
        List requirements = new ArrayList();
        try {
            requirements = subRequirementDao.findRequirements(projectId, requirementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requirements;
    }

    /**
     * 需求在JQuery表格数据初始化时读取文本脚本信息并创建相应的ImageBeanVo对象列表并初始化界面控件。
     */
    @Override
    public Map loadSubImageBeanAndSceneVo(int projectId, int requirementId, int connectType) {
        // The returned map holds a single key, "imageBeanList".
        Map imageBeanVoListAndMap = new HashMap();
        // 1.读取绑定信息
        ScriptBandingInfo scriptBandingInfo = this.loadBandingInfo(projectId, requirementId, connectType);
        // Slot 3 (binding record) and slot 2 (requirement id) are what later calls in this class
        // and in SceneOperBizImpl read.
        setSessionAttr(3, scriptBandingInfo);
        setSessionAttr(2, requirementId);

        // 2.根据绑定信息装配ImageBeanVo
        List imageBeanList = this.buildImageBeanVos(scriptBandingInfo.getAddTCDImageBeanList(), scriptBandingInfo);

        imageBeanVoListAndMap.put("imageBeanList", imageBeanList);
        return imageBeanVoListAndMap;
    }

    /**
     * 点击ImageBeanVo列表中的一项文件列表项，读取文件流结果并初始化VkdGraph画布，同时设置相应的TCDImageBean为选择项
     */
    public byte[] clickImageBeanTableItem(String vkdImageName) {
        // The map is keyed by bean time id, as bindUsecaseFile shows, so the argument must be a
        // time id. Storing the bean in slot 4 makes it the selection that the scene methods use.
        ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo)getSessionAttr(3);
        TCDImageBean imageBean = scriptBandingInfo.getAddTCDImageBeanMap().get(vkdImageName);
        this.setSessionAttr(4, imageBean);
        String usecaseImage = WorkspaceHelper.getVkdFilePath(scriptBandingInfo, imageBean);
        return scriptStore.loadBytes(new File(usecaseImage));
    }

    /**
     * 读取当前需求的脚本绑定信息。
     * 
     * @param requirementId
     * @return
     */
    private ScriptBandingInfo loadBandingInfo(int projectId, int requirementId, int connectType) {
        ScriptBandingInfo scriptBandingInfo = null;
        // Type 4 is the binding-record file for this project, requirement and connect type.
        File scriptBandingXml = WorkspaceHelper.getTypeFile(4, projectId, requirementId, connectType);
        // On first access the directories are created and a fresh record is written, so the
        // loadObject below always reads from disk; the object returned is the deserialized one,
        // not the one built here.
        if (!scriptBandingXml.exists()) {
            logger.info("新的需求");
            scriptBandingInfo = new ScriptBandingInfo();
            scriptBandingInfo.setProjectId(projectId);
            scriptBandingInfo.setRequirementId(requirementId);
            scriptBandingInfo.setConnect_type(connectType);
            WorkspaceHelper.createDirectories(scriptBandingInfo);
            scriptStore.saveObject(scriptBandingXml, scriptBandingInfo);
        }

        scriptBandingInfo = (ScriptBandingInfo) scriptStore.loadObject(scriptBandingXml);
        return scriptBandingInfo;
    }

    /**
     * 创建TCDImageBeanVo版本对象并为互转换结果
     * 
     * @param scriptBandingInfo
     * @return
     */
    private List buildImageBeanVos(List /* <TCDImageBean> */imageBeanList, ScriptBandingInfo scriptBandingInfo) {
        List imageBeanVoList = new ArrayList();
        TCDImageBeanVo imageBeanVo = null;
        String usecaseImageUrl = WorkspaceHelper.getTypeUrl(1, scriptBandingInfo);
        String sceneItemImageBaseUrl = WorkspaceHelper.getTypeUrl(2, scriptBandingInfo);

        for (Iterator it = imageBeanList.iterator(); it.hasNext();) {
            TCDImageBean imageBean = (TCDImageBean) it.next();
            imageBeanVo = new TCDImageBeanVo();
            imageBeanVo.setTimeId(imageBean.getTimeId());
            imageBeanVo.setImageName(imageBean.getImageName());
            imageBeanVo.setAddTime(imageBean.getAddTime());
            // For base URL B, time id "123" and name "a.vsd", this gives B + "123_a.vsd", which
            // matches the copy name produced in bindUsecaseFile.
            imageBeanVo.setVkdOrVsdImageUrl(usecaseImageUrl.concat(imageBean.getTimeId().concat("_").concat(imageBean.getImageName())));
            // The preview URL points at the bean's scene-item image under the type-2 URL.
            imageBeanVo.setImageViewUrl(sceneItemImageBaseUrl.concat(imageBean.getImagePath()));
            imageBeanVoList.add(imageBeanVo);
        }
        return imageBeanVoList;
    }

    /**
     * 重新上传了关联文件
     */
    public String clickChangeUsercaseFileButtonAction(byte[] data, String destinationFileName, String params) {
        String language = (String) this.getSessionAttr(11);
        // Rejects names that resolve outside the temp directory before anything is written.
        if (!isInTempFileDir(destinationFileName)) {
            return LanguageBundle.translate("reqBiz.uploadFileFails", language);
        }
        String
        	successResult = "success";
        // 1. 保存文件
        // 1.1 创建要保存的文件。
        String destinationFilePath = WorkspaceHelper.tempFileDir + File.separator + destinationFileName; // 文件保存路径
        logger.info("save File Type: = " + params + ", Path = " + destinationFilePath);
                   
        File usecaseFile = new File(destinationFilePath);
        // A false result from saveBytes is reported with the same upload-failure message.
        if (!this.scriptStore.saveBytes(data, usecaseFile)) {
            return LanguageBundle.translate("reqBiz.uploadFileFails", language);
        }


        // 1.3.1 读取绑定信息和当前选择的图片。
        ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo) getSessionAttr(3);
        // Slot 4 holds the diagram being replaced, selected earlier through
        // clickImageBeanTableItem.
        TCDImageBean oldTCDImageBean = (TCDImageBean) getSessionAttr(4);
        String errorCode = null;
        // bindUsecaseFile returns either an error String or the new TCDImageBean. It adds the new
        // bean beside the old one and does not remove the old one.
        Object result = this.bindUsecaseFile(usecaseFile, scriptBandingInfo);
        if(result instanceof String){
        	return result.toString();
        }        
        // Copies script bindings from the old bean into the new bean and rewrites matching scene
        // files; its boolean result is not read here.
        updateBindings(scriptBandingInfo, oldTCDImageBean, (TCDImageBean)result);
        

        // 1.6 保存需求和用例文件绑定信息的XML文件。
        if (!scriptStore.saveObject(WorkspaceHelper.getTypeDir(4, scriptBandingInfo), scriptBandingInfo)) {
            errorCode = LanguageBundle.translate("reqBiz.saveFails", language);
        } else {
        	errorCode = successResult;
        }
        
        

        return errorCode;
    }


    /**
     * bindRelatedScripts must run first, because updateScenes copies the new bean's script map and
     * band relations into each scene, and those maps must already hold the cloned scripts.
     */
    private boolean updateBindings(ScriptBandingInfo scriptBandingInfo,TCDImageBean oldTCDImageBean,TCDImageBean newTCDImageBean){
        try{
            bindRelatedScripts(scriptBandingInfo,oldTCDImageBean,newTCDImageBean);
            updateScenes(scriptBandingInfo, oldTCDImageBean, newTCDImageBean);
            return true;
        }catch(CloneNotSupportedException cloneException){
            cloneException.printStackTrace();
            return false;
        }
    }
    
    /**
     * 更新每一个脚本的场景绑定。
     * @param scriptBandingInfo
     * @param oldTCDImageBean
     * @param newTCDImageBean
     * @throws CloneNotSupportedException
     */
    private void updateScenes(ScriptBandingInfo scriptBandingInfo,TCDImageBean oldTCDImageBean,TCDImageBean newTCDImageBean) throws CloneNotSupportedException{
        // Loops over the scene files of the old bean's paths.
        List<String> sceneFileList = WorkspaceHelper.getImagePaths(oldTCDImageBean, scriptBandingInfo);
        SceneBean oldSceneBean;
        for(String sceneFilePath:sceneFileList){
            oldSceneBean = (SceneBean)scriptStore.loadObject(sceneFilePath);
            // A scene is kept only if the new diagram has a path with the identical item sequence;
            // otherwise the scene is skipped.
            TCDImagePath oldTCDImagePath = findMatchingPath(oldSceneBean, newTCDImageBean);
            if(oldTCDImagePath == null){
                continue;
            }
            
            // The scene is cloned, so the loaded object is not changed.
            SceneBean newSceneBean = oldSceneBean.clone();
            
            // 1.为场景设置新关联的对象
            newSceneBean.setTimeId(oldTCDImagePath.getTimeId());
            newSceneBean.setUpdateType(1);
            
            newSceneBean.setAllTCDImageItemMap(newTCDImageBean.getAllImageItemMap());
            newSceneBean.setBandRelationMap(newTCDImageBean.getBandRelationMap());
            newSceneBean.setAllTCDScriptInfoMap(newTCDImageBean.getAllScriptInfoMap());
            // Runs after all three maps are replaced, so it works on the new diagram's data.
            newSceneBean.updateRestrictionRelation();
            
            // The output path is derived from the updated bean, and the scene is written there.
            String newSceneFilePath = WorkspaceHelper.getSceneFileByBean(newSceneBean, scriptBandingInfo);
            logger.debug("更新一个场景");
            scriptStore.saveObject(newSceneFilePath, newSceneBean);
        }
    }
    
    /**
     * 找出相匹配的路径。
     * 如果旧有的路径符合新的用例图路径，就返回新用例图路径，否则返回null。
     * @param sceneBean
     * @param newTCDImageBean
     * @return
     */
    private TCDImagePath findMatchingPath(SceneBean sceneBean,TCDImageBean newTCDImageBean){
        // Paths match only when they have the same size and equal strings in the same order. For
        // example, ["a","b"] matches ["a","b"] but not ["b","a"] or ["a"]. The first match in the
        // new bean's list order wins.
        List<String> sceneItems = sceneBean.getItemSequenceList();
        List<String> imagePathItems = null;
        TCDImagePath tcdImagePath = null;
        List<TCDImagePath> tcdImagePathList = newTCDImageBean.getAllTCDImagePathList();
        for(TCDImagePath toMatchPath:tcdImagePathList){
            imagePathItems = toMatchPath.getItemSequenceList();
            if(sceneItems.size()!=imagePathItems.size()){
                continue;
            }
            boolean findMatched = true;
            for(int i=0;i<sceneItems.size();i++){
                if(!sceneItems.get(i).equals(imagePathItems.get(i))){
                    findMatched = false;
                    break;
                }
            }
            if(findMatched){
                return toMatchPath;
            }
        }
        return null;
    }

    
    /**
     * 将与脚本相关联的脚本进行数据联动。
     * @param scriptBandingInfo 绑定信息
     * @param oldSelectTCDImageBean 原有选择的图片
     * @param newTCDImageBean 新选择的图片
     */
    protected void bindRelatedScripts(ScriptBandingInfo scriptBandingInfo, TCDImageBean oldSelectTCDImageBean, TCDImageBean newTCDImageBean) throws CloneNotSupportedException {
        // Collects the new bean's item time ids of types 76 and 2.
        List<String> related2ScriptImageItems = newTCDImageBean.getAllImageItemTimeIdByType(new int[] {76, 2});
        List<String> oldRelatedItems = new ArrayList<String>();
        for (String imageItemId : related2ScriptImageItems) {
            // Keeps only ids that also exist in the old bean, that is, items whose time id carried
            // over to the new diagram.
            if (oldSelectTCDImageBean.getAllImageItemMap().containsKey(imageItemId)) {
                oldRelatedItems.add(imageItemId);
            }
        }
        
        TCDScriptInfo related2ScriptInfo = null;
        for (String imageItemTimeId : oldRelatedItems) {
            // 1.1 获取原有选择的图片项对应的脚本信息
            TCDImageItem oldImageItems = oldSelectTCDImageBean.getAllImageItemMap().get(imageItemTimeId);
            related2ScriptInfo = oldSelectTCDImageBean.getTCDScriptInfoByImageItem(oldImageItems);
            // Items that had no script in the old bean are skipped.
            if(related2ScriptInfo == null){
                continue;
            }
            // 1.2 复制原有图片项的脚本对象并绑定到新图片的对应图片项。
            TCDScriptInfo newRelated2ScriptInfo = related2ScriptInfo.clone();
            newTCDImageBean.getAllScriptInfoMap().put(newRelated2ScriptInfo.getTimeId(), newRelated2ScriptInfo);
            newTCDImageBean.getBandRelationMap().put(imageItemTimeId,newRelated2ScriptInfo.getTimeId());
        }
    }
    
    /**
     * 读取模型文件并为它创建绑定信息。
     */
    public String clickQuickStartBindingToRequirementAction(String language) {
        //1. 判断模型文件是否存在。
        String modelFilePath = WorkspaceHelper.fileBase + File.separator + "QuickStartModel.vkd";
        
        // When the model file is missing, the translated message is returned with the file name
        // appended in brackets.
        if(!new File(modelFilePath).exists()){
            return LanguageBundle.translate("tcdp_req_modelFile_lost", language) + "["+"QuickStartModel.vkd"+"]" ;
        }
        
        File modelFile = new File(modelFilePath);
        String result = null;
        ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo)getSessionAttr(3);
        // Binds into the session's record, which needs slot 3, and returns "success" whenever a
        // bean comes back.
        Object exportResult = bindUsecaseFile(modelFile, scriptBandingInfo);
        if(exportResult instanceof String){
            return exportResult.toString();
        }else{
            return "success";
        }
    }

    /**
     * 上传文件并创建用例图绑定信息。<br/>
     * 相对点击绑定关联按钮，点击上传文件按钮更简单，它只上传一个文件。
     */
    public String clickUploadUsecaseFileBindingToRequirementAction(byte[] data, String destinationFileName, String params) {
        // Follows the same upload steps as clickChangeUsercaseFileButtonAction but only adds the
        // new diagram; there is no old bean and no script or scene carry-over.
        String language = (String) this.getSessionAttr(11);
        if (!isInTempFileDir(destinationFileName)) {
            return LanguageBundle.translate("reqBiz.uploadFileFails", language);
        }
        String successResult = "success";
        // 1. 保存文件
        // 1.1 创建要保存的文件。
        String destinationFilePath = WorkspaceHelper.tempFileDir + File.separator + destinationFileName; // 文件保存路径
        logger.info("save File Type: = " + params + ", Path = " + destinationFilePath);
                   
        File usecaseFile = new File(destinationFilePath);
        if (!this.scriptStore.saveBytes(data, usecaseFile)) {
            return LanguageBundle.translate("reqBiz.uploadFileFails", language);
        }
        // 1.3.1 读取绑定信息。
        ScriptBandingInfo scriptBandingInfo = (ScriptBandingInfo) getSessionAttr(3);
        Object result = this.bindUsecaseFile(usecaseFile, scriptBandingInfo);
        if(result instanceof String){
            return result.toString();
        }        

        return successResult;
    }

    /**
     * 判断文件名在临时目录下解析后是否仍位于临时目录之内。
     */
    private boolean isInTempFileDir(String fileName) {
        try {
            // Canonical paths resolve "." and "..". A trailing separator is forced onto the base
            // so that a sibling such as "/t2/x" does not pass a startsWith test against base "/t".
            String base = new File(WorkspaceHelper.tempFileDir + File.separator).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(WorkspaceHelper.tempFileDir + File.separator + fileName).getCanonicalPath();
            // With temp dir "/t", the name "a.vsd" resolves to "/t/a.vsd" and passes, while "../x"
            // resolves to "/x" and fails.
            return target.startsWith(base);
        } catch (IOException e) {
            // If resolution fails, the name is treated as outside the directory.
            return false;
        }
    }

    /**
     * 以用例图文件和脚本绑定信息为参数，解析用例图并将其加入绑定信息。
     * @return 返回TCDImageBean为操作成功，返回String为出错信息
     */
    private Object bindUsecaseFile(File usecaseFile,ScriptBandingInfo scriptBandingInfo){
        String language = (String) this.getSessionAttr(11);
        // 1.3.2 读取用例图的映射信息，并保存脚本绑定信息。
        List /* <Figure> */figures = this.imageExporter.loadDiagram(usecaseFile);
        // A null figure list is reported as an unknown file, with the "{0}" placeholder replaced
        // by the file name.
        if (figures == null) {
            String bindMapFails = LanguageBundle.translate("reqBiz.fileUnKnow", language).replace("{0}", usecaseFile.getName());
            return bindMapFails;
        }
        // 1.3.3 脚本已经关联过
        for (Iterator it = figures.iterator(); it.hasNext();) {
            Figure figure = (Figure) it.next();
            // One figure with priority 63 whose name contains ":,:" rejects the whole file.
            if ((figure.getPriority() == 63) && (figure.getName().indexOf(":,:") != -1)) {
                return LanguageBundle.translate("reqBiz.cannotCharmap", language);
            }
        }

        // Figure names must be unique before a bean is built.
        if (!this.imageExporter.isNameUnique(figures)) {
            return LanguageBundle.translate("reqBiz.duplicationName", language);
        }

        File sceneItemImageDir = WorkspaceHelper.getTypeDir(2,scriptBandingInfo);
        // The builder gets the scene-item directory and the file name; a null bean means the
        // file's figures did not yield one.
        TCDImageBean imageBean = imageExporter.buildImageBean(figures, usecaseFile.getName(), sceneItemImageDir, language);

        // 如果脚本中没有从命名脚本中解析出用例图名称、更新者、创建时间、最后更新时间等等信息。
        if (imageBean == null) {
            return LanguageBundle.translate("reqBiz.bindMapFails", language);
        }
        // 1.3.4 保存至绑定信息中
        scriptBandingInfo.getAddTCDImageBeanMap().put(imageBean.getTimeId(), imageBean);
        scriptBandingInfo.getAddTCDImageBeanSequence().add(imageBean.getTimeId());

        // 1.4 拷贝到绑定信息目录
        String destinationFilePath = WorkspaceHelper.getTypeDir(1,scriptBandingInfo).getAbsolutePath()+File.separator.concat(imageBean.getTimeId());
        //依据文件名进行拷贝。文件名结构为[时间id]_[文件名]
        CommonUtils.copyFile(usecaseFile.getAbsolutePath(), destinationFilePath.concat("_").concat(usecaseFile.getName()));
        // 1.5 生成配置信息保存至usecaseImage目录下。
        mapWriter.writeShapes(new File(destinationFilePath),figures);
        // The record, now including the new bean, is persisted to the type-4 location before the
        // session is updated.
        if (!this.scriptStore.saveObject(WorkspaceHelper.getTypeDir(4,scriptBandingInfo),scriptBandingInfo)) {
            return LanguageBundle.translate("reqBiz.saveFails", language);
        }
        //1.7 将绑定信息保存到会话
        this.setSessionAttr(3, scriptBandingInfo);
        //1.8 返回新的用例图绑定信息
        return imageBean;
    }
}
