/*
 * Carries paging values (page number, page size, total) with title, remark, code, note and a
 * creation date through plain getters and setters; nothing is computed or checked, so total is
 * never derived from the other fields.
 */
package com.lormeria.cbod.flex.cache;

import java.sql.Date;

public class ListQuery {

    /**
     * All fields are boxed and start null, so unboxing an unset value, as in int n =
     * getPageSize(), throws NullPointerException.
     */
    private Integer pageNo;
    private Integer pageSize;
    private Integer total;
    private String title;
    private String remark;
    private String code;
    /**
     * Uses java.sql.Date, not java.util.Date.
     */
    private Date createTime;
    private String note;

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
