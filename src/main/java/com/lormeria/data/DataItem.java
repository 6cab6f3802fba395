package com.lormeria.data;

/**
 * 测试数据项（数据方案中的一项）。
 */
public class DataItem {
}
