package ixvavex.tcder.biz;

import java.util.List;
import java.util.Map;

import ixvavex.tcder.bean.vo.scene.UserDataBeanVo;

/**
 * 用户数据文件配置相关部件行为接口
 *
 */
public interface UserDataBeanService {

    /**
     * 初始化数据设计界面相关部件
     *
     * @param sceneName 业务流程名称
     * @return Map[初始化DataTreeNode数设计界面的数据,初始化图项列表数据]
     */
    public abstract Map initRestrictionDesingAction(String sceneName);

    /**
     * 数据树双击事件的实现
     *
     * @param timeId 被点击的UserDataBeanVo的对应时间ID
     * @return Object[List,Map] 界面3部件需要的初始化的数值
     */
    public abstract Object[] onDoubleClickUserDataBeanTableAction(String timeId);

    /**
     * 添加数据项动作执行路径
     *
     * @param data                 添加的字符串值
     * @param timeId               所选UserDataBean的时间ID
     * @param isAvoidRepeatImpoort 是否需要屏蔽导入的重复数据（逻辑与防止重复导入类似）
     * @return List[DataBeanVo,DataBeanVo,...]
     */
    public abstract List clickAddDataButtonAction(List data,
                                                  String timeId, boolean isAvoidRepeatImpoort);

    /**
     * 业务流程名称失去焦点所触发的事件
     *
     * @param sceneName 业务流程名称
     * @return 结果API returnCode:{e1:特殊字符, e2:存在同名对象}
     */
    public abstract String sceneNameTextInputFocusOutAction(String sceneName);

    /**
     * 用户数据文件配置界面数据树双击事件处理方法
     *
     * @param timeId        UserDataBean的时间ID
     * @param scriptNameArr 所选组成脚本文件名称的列表
     * @return List
     */
    public abstract List sceneImageItemTableChangeAction(String timeId,
                                                         List scriptNameArr);

    /**
     * 用户数据窗体中输入与选择字段信息更改发生改变事件的服务实现
     *
     * @param timeId UserDataBean的时间ID
     * @param flag
     */
    public abstract List changeUserDataBeanTableMorSCheckBoxAction(
            String timeId, boolean flag);

    /**
     * 用户数据窗体中参数字段信息更改发生改变事件的服务实现
     *
     * @param timeId UserDataBean的时间ID
     * @param flag
     */
    public abstract List changeUserDataBeanTableInputParameterCheckBoxAction(String timeId, boolean flag);

    /**
     * 用户数据窗体中循环产生类型复选框的发生改变事件的服务实现
     *
     * @param timeId UserDataBean的时间ID
     * @param flag
     */
    public abstract List changeUserDataBeanTableDataFillTypeCheckBoxAction(
            String timeId, boolean flag);

    /**
     * 生成数值按钮动作监听事件的实现
     *
     * @param selectedRows Object[UserDataBean的时间ID,UserDataBean的名称]
     * @return 结果API List[初始化DataItemTableVo, UserDataBean的名称, 是不是预览模式]
     */
    public abstract List clickBuildDataButtonAction(Object[] selectedRows);

    /**
     * 删除[用户数据对象]按钮点击事件的服务方法实现
     *
     * @param selectedRows 被选中行的信息
     * @param timeId       新选中行的时间ID
     * @return 结果API List[被选中行的值,ResString,被选中的行号] 或
     *         null ：表示没有找到或移除数据行
     */
    public abstract List clickRemoveSelectedDatasAction(Object[] selectedRows, String timeId);

    /**
     * 上一个/下一个按钮事件的执行方法实现
     *
     * @param isNext
     * @param selectedRowTimeId
     * @param selectedRowName
     * @param datandItemTableModel
     * @return 结果API
     */
    public abstract Object[] clickGotoLastOrNextButtonAction(Boolean isNext, String selectedRowTimeId,
                                                             String selectedRowName, List datandItemTableModel);

    /**
     * 修改按钮被点击的执行方法实现
     *
     * @param dataType
     * @param selectedRows
     * @param selectedRowTimeId
     * @param datandItemTableModel
     * @return 结果API List[String,BaseDataBeanVo,String,String,String]
     */
    public abstract List clickUpdateSelectedDataTypeAction(final int dataType, List selectedRows,
                                                           String selectedRowTimeId, List datandItemTableModel);

    /**
     * The end bound is a boxed Integer here but a primitive int in getDataBeans, so only this one
     * can receive null.
     */
    List getDataItems(int start, Integer end);

    List getDataDictionary();

    List getDataBeans(int start, int end);

    /**
     * Both this and clickAddDataButtonAction add data for the UserDataBean with the given time ID.
     */
    public abstract List clickAddDataDictionaryDataButton(List userDataBeanVo, String timeId);

    /**
     * The boxed Boolean flag may be null, unlike the primitive flag in
     * changeUserDataBeanTableMorSCheckBoxAction.
     */
    public abstract String clickMOrSCheckBoxAction(String timeId, Boolean flag);

    /**
     * 关闭按钮事件的执行方法实现
     *
     * @param selectedRowTimeId
     * @param morStatus
     * @param selectedRowName
     * @param tableData
     * @return 结果API List
     */
    public abstract List closeEditUserDataBeanFrame(String selectedRowTimeId, Boolean morStatus,
                                                    String selectedRowName, List tableData);

    /**
     * Takes the whole UserDataBeanVo, presumably using its dataPool fields;
     * cleanDataPoolRelationAction looks up by time ID alone.
     */
    public abstract List bindDataPoolRelation(UserDataBeanVo dataBean);

    public abstract List cleanDataPoolRelationAction(String selectedRowTimeId);

    public abstract String saveLastItemUserDataBeanListInfomationAction(List userDataBeanTableData);

}
