package com.allarel.dao;

/**
 * 提供Dao实例的接口。
 */
public interface DaoProvider {
	/**
	 * These are level codes passed to getDao; their meaning lies with the implementation.
	 */
	final static int LEVEL_ONE = 1;
	final static int LEVEL_TWO = 2;
	final static int LEVEL_THREE = 3;
	final static int LEVEL_FOUR = 4;
	/**
	 * 根据级别获取相应的Dao实例。
	 * @param level 级别
	 * @return 指定级别的Dao实例
	 */
	Dao getDao(int level);
}
