package com.lormeria.testcenter.query;

public abstract class ProjectQueryBase
{
	/**
	 * Static, so constructing any subclass sets the project id for every query class at once.
	 */
	public static String projectId = null;
	
	public ProjectQueryBase(String pid)
	{
		ProjectQueryBase.projectId = pid;
	}
	
	// Escapes a value for use inside a single-quoted SQL literal
	protected static String escapeSql(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Backslashes are doubled first so the doubling of quotes does not get re-escaped.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
