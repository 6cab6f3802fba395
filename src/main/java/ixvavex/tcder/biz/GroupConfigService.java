package ixvavex.tcder.biz;

import java.util.List;

import ixvavex.tcder.bean.DataTreeNode;

/**
 * 组配置与Group相关部件行为服务接口
 * 
 *
 */
public interface GroupConfigService {

    /**
     * 初始化组配置画布部件
     * 
     * @return DataTreeNode
     */
	public abstract DataTreeNode initGroupConfigCanvasAction();

    /**
     * 组配置按钮被点击事件的服务实现
     * 
     * @param diffGroups List 拖动组簇
     * @return resString_1：代表有重复组簇，resString_2：代表无重复组簇
     */
	public abstract String saveGroupConfigAction(List diffGroups);

}
