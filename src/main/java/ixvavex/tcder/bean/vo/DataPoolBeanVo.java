/*
 * Serializable holder for one external CSV data source entry, with an id, a name, a remark, a use
 * type and a leaf flag.
 */
package ixvavex.tcder.bean.vo;

import java.io.Serializable;

/**
 * 外部CSV数据源.
 */
public class DataPoolBeanVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String reMark;
    /**
     * Typed as Number, so any numeric subclass may be stored. Callers must convert, for example
     * with intValue(), before comparing.
     */
    private Number useType;
    /**
     * A null Boolean is distinct from false, and unboxing a null leaf throws NullPointerException.
     */
    private Boolean leaf;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReMark() {
        return reMark;
    }

    public void setReMark(String reMark) {
        this.reMark = reMark;
    }

    public Number getUseType() {
        return useType;
    }

    public void setUseType(Number useType) {
        this.useType = useType;
    }

    public Boolean getLeaf() {
        return leaf;
    }

    public void setLeaf(Boolean leaf) {
        this.leaf = leaf;
    }

}
