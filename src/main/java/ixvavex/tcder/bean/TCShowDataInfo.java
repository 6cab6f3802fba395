/*
 * Represents one generated data combination: its name, whether it is selected, which system it
 * should be inserted into, and two lists. The constructor starts it as UNSELECT and TO_NULL, and
 * both lists stay null until set.
 */
package ixvavex.tcder.bean;

import java.util.List;

/**
 * 表示一个生成数据组合
 */
public class TCShowDataInfo {

    /**
     * 未选择此数据组合
     */
    public static final int UNSELECT = 0;
    /**
     * 选择此数据组合
     */
    public static final int SELECTED = 1;

    /**
     * 不插入到任何系统
     */
    public static final int TO_NULL = 0;
    /**
     * 插入到TC
     */
    public static final int TO_TC = 1;
    /**
     * 插入到QC
     */
    public static final int TO_QC = 2;

    /**
     * 数据生成规则名称
     */
    private String name;

    /**
     * Holds UNSELECT or SELECTED; being a boxed Integer, the setter can also store null or any
     * other number.
     */
    private Integer selectType;

    /**
     * Holds TO_NULL, TO_TC or TO_QC as set by callers; no range check is made.
     */
    private Integer insertSystemType;

    /**
     * 数据生成规则包含的自定义数据值list
     */
    private List dataValueList;


    private List showTCDLIst;
    
    public TCShowDataInfo(){
    	this.selectType = UNSELECT;
    	this.insertSystemType = TO_NULL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public List getDataValueList() {
        return dataValueList;
    }

    public void setDataValueList(List dataValueList) {
        this.dataValueList = dataValueList;
    }

    public List getShowTCDLIst() {
        return showTCDLIst;
    }

    public void setShowTCDLIst(List showTCDLIst) {
        this.showTCDLIst = showTCDLIst;
    }


	public Integer getSelectType() {
		return selectType;
	}

	public void setSelectType(Integer selectType) {
		this.selectType = selectType;
	}

	public Integer getInsertSystemType() {
		return insertSystemType;
	}

	public void setInsertSystemType(Integer insertSystemType) {
		this.insertSystemType = insertSystemType;
	}

	

}
