/*
 * Keeps an in-memory tally of bugs per project and user, keyed as projectId_userId;
 * incrementBugNum adds one on each submission and getBugNews reports the tally and then clears it.
 */
package com.lormeria.cbod.flex.requirement;

import java.util.Hashtable;

import net.sf.json.JSONObject;

import com.lormeria.cbod.flex.service.JsonConverter;

public class BugCounter implements JsonConverter {

	private static Hashtable bugCounts=new Hashtable();
	
	public JSONObject getBugNews(JSONObject param)
	{
		JSONObject bugNum=new JSONObject();
		try
		{
			String userKey=param.getString("projectId")+"_"+param.getString("userId");
			// Reading consumes the count: after two increments for project 2, user 5, the key
			// "2_5" yields 2 once and then 0.
			if(bugCounts.containsKey(userKey))
			{
			  bugNum.put("bugNum", bugCounts.get(userKey));
			  bugCounts.remove(userKey);
			}else
			{
				bugNum.put("bugNum",0);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return bugNum;
	}
	
	/**
	 * 对buginfo 统计  ，用户缺陷提交是时  调用该方法
	 * @param projectId
	 * @param userId
	 */
	public static void incrementBugNum(int projectId,int userId)
	{
		
		String userKey=projectId+"_"+userId;
		if(bugCounts.containsKey(userKey))
		{
		  
		  bugCounts.put(userKey, Integer.valueOf((Integer)bugCounts.get(userKey)+1));
		}else
		{
			bugCounts.put(userKey, Integer.valueOf(1));
		}
	}
}
