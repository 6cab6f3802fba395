/*
 * Describes one transaction or driver specification by its code plus name, url, description,
 * status, type, value and label, kept through plain setters and getters. Apart from code, the
 * constructor leaves every reference field null and count at zero; params and extras stay null
 * until set. setName calls the onNameSet hook, which does nothing here.
 */
package com.norvono.webteller.message;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 定义交易规范或驱动规范
 */
public class Request
{
    public String code;
    private String name;
    private String url;
    private String description;
    private String status;
    private Hashtable params;
    private Hashtable extras;
    private int count;
    private String type;
    private String value;
    private String label;

    private char separator;
    static final public String checkDir = "c:\\check";

    /**
     * Static and public, so a single value is shared by every instance and any caller may change
     * it.
     */
    static public boolean enabled = true;

    public Request(String code)
    {
        this.code = code;
        name = null;
        url = null;
        type = null;
        value = null;
        description = null;
        status = null;
        params = null;
        extras = null;
        count = 0;
    }

    /**
     * The name is stored before onNameSet runs, so an override already sees the new value through
     * getName.
     */
    public void setName(String arg)
    {
        name = arg;
        onNameSet(arg);
    }

    public void setParams(Hashtable arg)
    {
        params = arg;
    }

    public void setUrl(String arg)
    {
        url = arg;
    }

    public void setDescription(String arg)
    {
        description = arg;
    }

    public void setStatus(String arg)
    {
        status = arg;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    public String getDescription()
    {
        return description;
    }

    public String getStatus()
    {
        return status;
    }

    void reset()
    {
    }

    public void onNameSet(String arg)
    {
    }

    public void setSeparator(char arg)
    {
        separator = arg;
    }

    public boolean mergeParams(Request src)
    {
        Hashtable sp = src.getParams();
        Enumeration e = params.elements();
        while (e.hasMoreElements())
        {
            e.nextElement();
        }

        return true;
    }

    public Hashtable getParams()
    {
        return params;
    }

    public void setType(String arg)
    {
        type = arg;
    }

    public void setValue(String arg)
    {
        value = arg;
    }

    public String getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String arg)
    {
        label = arg;
    }

    /**
     * Returns true whatever the object's state.
     */
    public boolean isValid()
    {
        return true;
    }
}
