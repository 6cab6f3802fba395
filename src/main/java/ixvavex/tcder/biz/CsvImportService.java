package ixvavex.tcder.biz;

import java.util.List;
import java.util.Map;

/**
 * CSV测试配置表导入相关Service接口
 * 
 *
 */
public interface CsvImportService {

    // 加载当前测试场景中所产生的图像项列表，返回值为图像项对象列表
    public abstract List loadTCDImageItemVoList();

    // 加载当前业务流程对象是否有关键字测试组件
    public abstract Map loadTCDCsvBeanListAndImageByTCDScriptInfoId(
            String tcdScriptInfoId);

    // 加载关键字测试组件剧本对象
    public abstract Map loadTCDCsvBeanListByTCComponentBeanId(
            Integer tCComponentBeanId, Integer parentId);

    // 加载当前服务器下关键字测试组件树节点对象
    public abstract List getComponentBeanChildrenByParentId(Integer nodeId,
                                                            Integer parentId);

    // 绑定服务器上关键字测试组件对象
    public abstract String bandServerComponentToItemAction(Integer componentId);

    /**
     * 绑定本机上的关键字测试组件对象到图项
     * 
     * @param temDatas 剧本对象列表
     * @param imageItemTimeId 图项对应的时间ID
     * @return String
     * @throws java.lang.CloneNotSupportedException
     */
    public abstract String bandHandelCSVToItemAction(List temDatas,
                                                     String imageItemTimeId) throws CloneNotSupportedException;
    
    /**
     * 导入[CSV]按钮被点击事件的服务方法实现
     * 
     * @param fileData byte
     * @return List
     */
    public abstract List importCSVFileAction(byte[] fileData);

    /**
     * 导出[CSVName.Cvs]按钮被点击事件实现
     * 
     * @param datas List[GroupTableBeanVo]
     * @return String
     */
    public abstract String exportCsvBeanAction(List datas);

}
