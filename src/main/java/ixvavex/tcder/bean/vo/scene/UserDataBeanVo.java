/*
 * One user data set in a business flow. It holds identity fields: index, its own timeId and the
 * itemTimeId of the image item it is assigned to. It holds generation settings: fill type, three
 * RBT rates and a data count. It also holds an optional data-pool binding and the list of its
 * DataBeanVo values, which point back through userDataBeanTimeId and index. The fill type defaults
 * to DATAFILL_TYPE_RANDOM, and describe, stepDescribe and expectedValue default to "". The other
 * reference fields start null.
 */
package ixvavex.tcder.bean.vo.scene;

import java.util.List;

/**
 * UserDataBean 的对应
 *
 */
public class UserDataBeanVo {
    //循环产生
    public static final int DATAFILL_TYPE_LOOP = 1;
    //随机产生
    public static final int DATAFILL_TYPE_RANDOM = 2;

    // UserDataBeanVo的序号
    private int index;
    // 所分配的图项对象的时间ID
    private String itemTimeId;
    // 该UserDataBean的时间ID
    private String timeId;
    // 该UserDataBean的输入参数和选择参数类型
    private boolean morS;
    // 该对象的名称
    private String name;
    // 数据填充方式，默认为随机填充
    private int dataFillType = DATAFILL_TYPE_RANDOM;
    // 该数据集的RBT-内点类型的百分比
    private float rateInner;
    // 该数据集的RBT-边界值类型的百分比
    private float rateBorder;
    // 该数据集的RBT-无效等类的百分比
    private float rateInvalidation;
    // 产生用户数据的个数
    private int dataNumber;
    // 默认值
    private String defaultValue;
    // 描述
    private String describe = "";
    // 是否是输入参数
    private boolean inputParameter;
    // 数据池ID
    private String dataPoolId;
    // 数据池列索引
    private Integer dataPoolColumnIndex;
    // 数据池列名
    private String dataPoolColumnName;
    // 数据池名
    private String dataPoolName;
    // 数据集
    private List dataBeanVoList;
    /**
     * Defaults to "", so getStepDescribe never returns null unless null is set explicitly.
     */
    private String stepDescribe = "";
    // 预期结果默认值
    private String expectedValue = "";

    public boolean isInputParameter() {
        return inputParameter;
    }

    public void setInputParameter(boolean inputParameter) {
        this.inputParameter = inputParameter;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * The rate accessors use underscores, so bean introspection sees rate_inner, rate_border and
     * rate_invalidation. The class does not check that the three rates fall in any range or add up
     * to any total; each starts at 0.0f.
     */
    public float getRate_inner() {
        return rateInner;
    }

    public void setRate_inner(float rateInner) {
        this.rateInner = rateInner;
    }

    public float getRate_border() {
        return rateBorder;
    }

    public void setRate_border(float rateBorder) {
        this.rateBorder = rateBorder;
    }

    public float getRate_invalidation() {
        return rateInvalidation;
    }

    public void setRate_invalidation(float rateInvalidation) {
        this.rateInvalidation = rateInvalidation;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTimeId() {
        return timeId;
    }

    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }

    public boolean isMorS() {
        return morS;
    }

    public void setMorS(boolean morS) {
        this.morS = morS;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStepDescribe() {
        return stepDescribe;
    }

    public void setStepDescribe(String stepDescribe) {
        this.stepDescribe = stepDescribe;
    }

    public int getDataFillType() {
        return dataFillType;
    }

    /**
     * Accepts any int; only 1 (DATAFILL_TYPE_LOOP) and 2 (DATAFILL_TYPE_RANDOM) have named
     * constants.
     */
    public void setDataFillType(int dataFillType) {
        this.dataFillType = dataFillType;
    }

    /**
     * Static accessors that return the same values as the constants: 1 here and 2 below.
     */
    public static int getDatafillTypeLoop() {
        return DATAFILL_TYPE_LOOP;
    }

    public static int getDatafillTypeRandom() {
        return DATAFILL_TYPE_RANDOM;
    }

    /**
     * Starts at 0 until set.
     */
    public int getDataNumber() {
        return dataNumber;
    }

    public void setDataNumber(int dataNumber) {
        this.dataNumber = dataNumber;
    }

    public String getDataPoolId() {
        return this.dataPoolId;
    }

    public void setDataPoolId(String dataPoolId) {
        this.dataPoolId = dataPoolId;
    }

    /**
     * Boxed Integer, so null (no column) is distinct from column index 0.
     */
    public Integer getDataPoolColumnIndex() {
        return dataPoolColumnIndex;
    }

    public void setDataPoolColumnIndex(Integer dataPoolColumnIndex) {
        this.dataPoolColumnIndex = dataPoolColumnIndex;
    }

    public String getDataPoolColumnName() {
        return dataPoolColumnName;
    }

    public void setDataPoolColumnName(String dataPoolColumnName) {
        this.dataPoolColumnName = dataPoolColumnName;
    }

    public String getExpectedValue() {
        return expectedValue;
    }

    public void setExpectedValue(String expectedValue) {
        this.expectedValue = expectedValue;
    }

    public String getDataPoolName() {
        return dataPoolName;
    }

    public void setDataPoolName(String dataPoolName) {
        this.dataPoolName = dataPoolName;
    }

    public String getItemTimeId() {
        return itemTimeId;
    }

    public void setItemTimeId(String itemTimeId) {
        this.itemTimeId = itemTimeId;
    }

    /**
     * Null until setDataBeanVoList runs; no constructor creates this list.
     */
    public List getDataBeanVoList() {
        return dataBeanVoList;
    }

    public void setDataBeanVoList(List dataBeanVoList) {
        this.dataBeanVoList = dataBeanVoList;
    }
}
