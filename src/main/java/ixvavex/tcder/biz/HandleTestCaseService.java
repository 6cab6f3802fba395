package ixvavex.tcder.biz;

import java.util.List;
import java.util.Map;

/**
 * 手动配置测试用例与HandleTestCase相关部件行为服务接口
 * 
 *
 */
public interface HandleTestCaseService {

    /**
     * 初始化配置画布
     * 
     * @return Map
     */
    public abstract Map initHandleTestCaseDesignCanvasAction();

    /**
     * 保存按钮被点击事件的服务方法实现
     * 
     * @param userDataBeans 当前业务流程对象所包含的数据集合
     * @param brandNewDataBeans 所有新增的数据项
     * @param sceneImageItems Map[业务流程对象,图像项集合]
     * @return boolean 保存结果
     */
    public abstract Boolean clickSaveDataBeanVoChangedButtonAction(
            List userDataBeans, List brandNewDataBeans, Map sceneImageItems);

    /**
     * [生成测试用例]按钮触发动作执行方法
     * 
     * @param handleCaseInfomation 当前表格中所包含的数据集合
     * @return Map
     * @throws CloneNotSupportedException
     */
    public abstract Map clickCreateHandleTestCaseButtonAction(
            List handleCaseInfomation) throws CloneNotSupportedException;
}
