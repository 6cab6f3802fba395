/*
 * One concrete value inside a user data set. It links to its owner by userDataBeanTimeId and
 * index, and it carries the value, its type, an expected result and step text. It also defines
 * shared constants for the three RBT kinds: string weights, float weights parsed from those
 * strings, and int type codes.
 */
package ixvavex.tcder.bean.vo.scene;

/**
 * 
 *  用户数据中中包含的具体值信息对象
 *
 *
 */
public class DataBeanVo {
    // 指定RBT类型-内点
    public static final String INNERRBT = "0.3";
    // 指定RBT类型-边界值
    public static final String BORDERRBT = "8";
    // 指定RBT类型-无效等类
    public static final String INVALIDATIONRBT = "5";

    /**
     * Labels in the same order as RBT_INNER_TYPE (0), RBT_BORDER_TYPE (1) and
     * RBT_INVALIDATION_TYPE (2).
     */
    public static final String[] VALUETYPES = { "内点", "边界值", "无效等价类" };
    /**
     * Five source labels, indexed from 0 to 4.
     */
    public static final String[] VALUEFROM = { "数据库", "手动添加", "批量添加", "随机产生", "CSV" };

    /**
     * Parsed once at class initialization, so this starts as 0.3f, the border weight as 8.0f and
     * the invalidation weight as 5.0f. These floats are not final, so reassigning one at runtime
     * leaves its string constant unchanged.
     */
    public static float RBT_INNER_VALUE = Float.parseFloat(INNERRBT);// 指定数值类型-内点
    public static float RBT_BORDER_VALUE = Float.parseFloat(BORDERRBT);// 指定数值类型-边界值
    public static float RBT_INVALIDATION_VALUE = Float
            .parseFloat(INVALIDATIONRBT);// 指定数值类型-无效等类
    // 指定RBT类型：内点
    public static final int RBT_INNER_TYPE = 0;
    // 指定RBT类型：边界值
    public static final int RBT_BORDER_TYPE = 1;
    // 指定RBT类型：无效等类
    public static final int RBT_INVALIDATION_TYPE = 2;

    // 对应UserDataBeanVo中的Index属性
    private int index;
    // 该数据值的时间ID
    private String timeId;
    // 所属UserDataBeanVo的时间ID
    private String userDataBeanTimeId;

    /* dataValue存储类型，如果类型是TC_CSV_VALUE_TYPE或者TC_AUTOMATIC_VALUE_TYPE，
     * 则值为TC_CSV_VALUE_SIGN或者TC_AUTOMATIC_VALUE_SIGN外面不再包装其它的任何标签符号。
     * 如果是普通的静态数值，则不包装标签符号，对于日期类型则包装Date标签，以区分字符串和日期类型
     */
    private String dataValue;
    // dataValue的类型值
    private int dataValueType;
    // 标识该数据值是否是从数据字典中引用的数据项值
    private boolean autoQuoteDataBean;
    // 定义该数据值的描述
    private String description;
    // 预期结果默认值
    private String expectedValue = "";
    // 该用例是否通过人为方式保存
    private Boolean userHandled = false;
    /**
     * Like expectedValue, this defaults to "", so its getter returns "" rather than null until a
     * setter runs.
     */
    private String stepDescribe = "";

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

    public String getUserDataBeanTimeId() {
        return userDataBeanTimeId;
    }

    public void setUserDataBeanTimeId(String userDataBeanTimeId) {
        this.userDataBeanTimeId = userDataBeanTimeId;
    }

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public int getDataValueType() {
        return dataValueType;
    }

    public void setDataValueType(int dataValueType) {
        this.dataValueType = dataValueType;
    }

    public boolean isAutoQuoteDataBean() {
        return autoQuoteDataBean;
    }

    public void setAutoQuoteDataBean(boolean autoQuoteDataBean) {
        this.autoQuoteDataBean = autoQuoteDataBean;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpectedValue() {
        return expectedValue;
    }

    public void setExpectedValue(String expectedValue) {
        this.expectedValue = expectedValue;
    }

    /**
     * Boxed Boolean that defaults to false; after setUserHandled(null), this returns null, and
     * unboxing that result throws NullPointerException.
     */
    public Boolean getUserHandled() {
        return userHandled;
    }

    public void setUserHandled(Boolean userHandled) {
        this.userHandled = userHandled;
    }

    public String getStepDescribe() {
        return stepDescribe;
    }

    public void setStepDescribe(String stepDescribe) {
        this.stepDescribe = stepDescribe;
    }
}
