/*
 * Holds a directory's id, name, parentId, tier and disk through plain getters and setters, with no
 * logic of its own.
 */
package com.lormeria.cbod.flex.dm.model;

public class DirectoryRecord 
{
	private int id;
	private String name;
	/**
	 * parentId and tier are strings, as in DirectoryNode, so callers must parse them for numeric
	 * use.
	 */
	private String parentId;
	private String tier;
	private String disk;

	public int getId()
	{
		return id;
	}
	public void setId(int id) 
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	public String getParentId()
	{
		return parentId;
	}
	public void setParentId(String parentId) 
	{
		this.parentId = parentId;
	}
	public String getTier() 
	{
		return tier;
	}
	public void setTier(String tier) 
	{
		this.tier = tier;
	}
	public String getDisk() 
	{
		return disk;
	}
	public void setDisk(String disk) 
	{
		this.disk = disk;
	}
	
}
