package ixvavex.tcder.biz;

import java.util.List;
import java.util.Map;

/**
 * SceneTree 部件行为服务接口
 */
public interface ScenePathService {

    /**
     * 打开目录树图项时的服务方法实现
     *
     * @param projectName 项目名称
     * @return 结果API List[初始化结果ROOT根节点对象,projectName]
     */
	public abstract List imagetPathTreeItemOpenAction(String projectName);

    /**
     * 目录树图项改变选择时的服务方法实现(用户点选了一个业务流程对象)
     *
     * @param sceneName String 业务流程名称
     * @return 结果API Map[初始化结果, TCDSceneBeanVo]
     */
	public abstract Map imagePathTreeItemChangeAction(String sceneName);

    /**
     * 根据当前所选业务流程的树节点更名该业务流程名称
     *
     * @param oldName String 旧的业务流程名称
     * @param newName String 新的业务流程名称
     * @return 结果API returnCode:{e01:名称包含特殊字符, e10:新旧名称一致, e11:次级节点目录中存在同名业务流程}
     */
	public abstract  String reNameScene(String oldName, String newName);

    /**
     * 保存目录树变更中所包含的所有业务流程路径信息的json字符串文件
     *
     * @param ct       List 变更的节点列表
     * @param jsonFile json文件根据项目名称进行存放
     * @return boolean true：有联级删除 false:无联级删除
     */
    public abstract boolean saveScenePath(List ct, String jsonFile);

}
