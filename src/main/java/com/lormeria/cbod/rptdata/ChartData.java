/*
 * Holds the figures for one chart: bug totals by state, a title, two lists of Object[] rows, and
 * scale values (size, max, min). It does no computing of its own; callers fill it through setters
 * or the add methods and read it back through getters, so every value stays at its default, 0 or
 * null, until set.
 */
package com.lormeria.cbod.rptdata;

import java.util.ArrayList;
import java.util.List;

public class ChartData {

    private int total;// 总计

    private int open;// 所有未解决的BUG总数
    
    private int closed;// 所有通过的BUG总数
    
    private int confirm;// 所有待修的BUG总数
    
    private int pending;// 所有待定的BUG总数
    
    private String name;// 标题
    
    private List rows;// 数据
    
    private List items;// 数据
    
    private int count;
    
    private String label;
    
    private int size;// 数组长度
    
    private int max;// 最大值
    
    private int min;// 最小值
    
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getRows() {
        return rows;
    }

    public void setRows(List rows) {
        this.rows = rows;
    }

    /**
     * Creates the list lazily on the first add, so getRows returns null until a row is added or
     * setRows is called. The array is stored as passed, so later changes the caller makes to it
     * show up in the list.
     */
    public void addRow(Object[] obj) {
        if (rows == null) {
            rows = new ArrayList();
        }
        rows.add(obj);
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
    
    /**
     * Same lazy creation as addRow, for items; rows and items are separate lists and an add to one
     * never touches the other.
     */
    public void addItem(Object[] obj) {
        if (items == null) {
            items = new ArrayList();
        }
        items.add(obj);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }
    
    
}
