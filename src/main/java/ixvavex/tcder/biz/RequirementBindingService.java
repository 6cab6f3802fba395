/*
 * Service contract for tying test models and use-case files to requirements. It covers paging
 * sub-requirements, loading image beans with their scenes, and fetching image bytes by name. It
 * also covers quick binding from the template file and uploading, replacing or deleting bound
 * use-case files.
 */
package ixvavex.tcder.biz;

import java.util.List;
import java.util.Map;

/**
 * Constant fields in an interface are implicitly public static final.
 */
public interface RequirementBindingService {
    // 默认的模板文件名称
    public static final String MODEL_FILE_NAME = "QuickStartModel.vkd";

    // 获取子需求列表
    public abstract List loadSubRequirements(int requirementId,
                                             int sqlStartNumber, int everyPageCount);

    // 获取某些需求下的测试图像对象列表以及与之涉及的所有自图像项目的业务场景对象列表
    public abstract Map loadSubImageBeanAndSceneVo(int imageItemStartRow,
                                                   int imageItemDeleteRow, int imageItemPageCount);

    // 关联的测试图像被点击事件的执行方法实现
    public abstract byte[] clickImageBeanTableItem(String imageName);

    // 快速关联按钮被点击事件的执行方法实现
    public abstract String clickQuickStartBindingToRequirementAction(
            String _currentRequirementId);

    // 使用管理工具绑定至需求
    public abstract String clickUploadUsecaseFileBindingToRequirementAction(
            byte[] file, String fileExt, String _currentRequirementId);

    /**
     * Declared without modifiers, yet as an interface method it is still implicitly public
     * abstract, like the others.
     */
    String deleteBindingUsecaseFile(String usecaseId);

    // 更换用例文件按钮被点击事件
    String clickChangeUsercaseFileButtonAction(byte[] usecaseFile,
                                               String usecaseId, String requirementId);
}
