/*
 * Holds the data of one test case node: string arrays for tags, names and values, and byte-array
 * tables for blobs, data and extra. Setters copy their input, but getters return the stored arrays
 * themselves, so a caller who edits a returned array changes this object.
 */
package com.ralrivo.tc.param;

import com.lormeria.testcase.TestCaseNode;

public class TestDataSet
{
    /**
     * Set once in the constructor; no setter replaces it.
     */
    private TestCaseNode owner;
    private String[] tags;
    private String[] names;
    private String[] values;
    private byte[][] blobs;

    private byte[][] data;
    private byte[][] extra;

    public TestDataSet(TestCaseNode owner)
    {
        this.owner = owner;
    }

    public TestCaseNode getOwner()
    {
        return owner;
    }

    public String[] getNames()
    {
        return names;
    }

    public byte[][] getData()
    {
        return data;
    }

    public void setData(byte[][] data)
    {
        // Null or empty input is ignored, keeping any earlier value rather than clearing it.
        if(data == null || data.length == 0)
        {
            return;
        }
        // Each row is copied as well, so later changes to the caller's byte arrays don't reach
        // this object; a null row throws.
        this.data = new byte[data.length][];
        for(int i = 0; i < data.length; i++)
        {
            this.data[i] = new byte[data[i].length];
            System.arraycopy(data[i], 0, this.data[i], 0, data[i].length);
        }
    }

    public byte[][] getExtra()
    {
        return extra;
    }

    /**
     * Follows the same copy and ignore rules as setData.
     */
    public void setExtra(byte[][] extra)
    {
        if(extra == null || extra.length == 0)
        {
            return;
        }
        this.extra = new byte[extra.length][];
        for(int i = 0; i < extra.length; i++)
        {
            this.extra[i] = new byte[extra[i].length];
            System.arraycopy(extra[i], 0, this.extra[i], 0, extra[i].length);
        }
    }

    public void setNames(String[] names)
    {
        if(names == null || names.length == 0)
        {
            return;
        }
        // Strings are immutable, so copying the array alone detaches it from the caller.
        this.names = new String[names.length];
        System.arraycopy(names, 0, this.names, 0, names.length);
    }

    public byte[][] getBlobs()
    {
        return blobs;
    }

    public void setBlobs(byte[][] blobs)
    {
        if(blobs == null || blobs.length == 0)
        {
            return;
        }
        this.blobs = new byte[blobs.length][];
        for(int i = 0; i < blobs.length; i++)
        {
            this.blobs[i] = new byte[blobs[i].length];
            System.arraycopy(blobs[i], 0, this.blobs[i], 0, blobs[i].length);
        }
    }

    public String[] getValues()
    {
        return values;
    }

    public void setValues(String[] values)
    {
        if(values == null || values.length == 0)
        {
            return;
        }
        this.values = new String[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    public String[] getTags()
    {
        return tags;
    }

    public void setTags(String[] tags)
    {
        if(tags == null || tags.length == 0)
        {
            return;
        }
        // As with setNames, empty input leaves the old tags in place.
        this.tags = new String[tags.length];
        System.arraycopy(tags, 0, this.tags, 0, tags.length);
    }
}
