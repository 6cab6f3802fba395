package ixvavex.tcder.biz;

import java.util.List;
import java.util.Map;

import ixvavex.tcder.bean.ExportTypeBean;
import ixvavex.tcder.bean.vo.DownLoadFileBeanVo;
import ixvavex.tcder.bean.vo.TCDTestcaseVo;

/**
 * TestcaseConfigFrame 相关部件行为服务接口
 * 
 *
 */
public interface TestcaseService {

    /**
     * 判断当前用户数据集是否全部无效（便于确定当前是否执行自动化用例生成）
     * 
     * @return String
     */
    public abstract String isAllInvalid();

    /**
     * 根据用户的选择创建测试用例
     * 
     * @param index
     * @return TCDTestcaseVo
     */
    public abstract TCDTestcaseVo createTestcaseAction(Integer index);

    /**
     * 导入至TC按钮被点击时的服务方法
     * 
     * @param excelFilePath
     * @param sheetName
     * @param startRowNumber
     * @param components
     * @param testcaseVo
     * @param isFristRowHeader
     * @param headerIndex
     * @param packageName
     * @param cover
     * @param partition
     * @param technologyId
     * @return Map
     */
    public abstract Map clickImportToTCButtonAction(String excelFilePath,
                                                    String sheetName, String startRowNumber, List components,
                                                    TCDTestcaseVo testcaseVo,
                                                    boolean isFristRowHeader, Integer headerIndex,
                                                    String packageName, boolean cover, String partition,
                                                    String technologyId);

    /**
     * 测试用例展示超链接被点击时的服务方法
     * 
     * @param testcaseVo
     * @param exportTypeBean
     * @return DownLoadFileBeanVo
     */
    public abstract DownLoadFileBeanVo clickPreviewExcelButtonAction(
            TCDTestcaseVo testcaseVo, ExportTypeBean exportTypeBean);

    // 同类业务流程对应脚本生成/关键字测试用例生成：布尔值判断逻辑
    public abstract boolean isAutoTestCase();

}
