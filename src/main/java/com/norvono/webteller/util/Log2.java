/*
 * Static logging entry points with empty bodies, so every call, including info through write, does
 * nothing.
 */
package com.norvono.webteller.util;

/**
 * 日志输出（当前为空实现）
 */
public class Log2
{	
	public static void write(int level, String msg)
	{
	}
		
	public static void info(String msg)
	{ 
		write(1, msg);
	}
	
	public static void warn(String msg)
	{
	}
	
	public static void print(String msg, boolean isRealTime)
	{
	}
	
	public static void trace(String msg)
	{
	}
}
