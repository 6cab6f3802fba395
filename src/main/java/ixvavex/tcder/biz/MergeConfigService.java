package ixvavex.tcder.biz;

import java.util.List;

import ixvavex.tcder.bean.DataTreeNode;

/**
 * MergeConfigFrame相关部件行为服务接口
 */
public interface MergeConfigService {

    /**
     * 初始化合并配置对话框架画布部件
     * 
     * @return DataTreeNode
     */
    public abstract DataTreeNode initMergeComponentCanvasAs();

    /**
     * 合并配置保存按钮动作事件的执行方法
     * 
     * @param mergeGroups List[List[String]] 合并组簇
     * @return String
     */
    public abstract String saveMergeConfigAction(List mergeGroups);

}
