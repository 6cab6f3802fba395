/*
 * Holds one message field: public key and text, package-private start and end.
 */
package com.norvono.webteller.message;

/**
 * 报文字段的简单描述
 */
public class Item
{
    public String key;
    public String text;
    int start;
    int end;
}
