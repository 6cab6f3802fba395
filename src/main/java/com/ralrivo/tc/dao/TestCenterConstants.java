/*
 * Declares shared constants: level and mode codes, set and counter names, data usage flags with
 * labels, data states, type codes, and dependency states with display names.
 */
package com.ralrivo.tc.dao;

public interface TestCenterConstants {
	
	/**
	 * Interface fields are implicitly public, static and final, so these and the TYPE constants
	 * written without static are constants like the rest.
	 */
	public final int LEVEL_0 = 0;
	public final int LEVEL_1 = 1;
	public final int LEVEL_2 = 2;
	public final int LEVEL_3 = 3;
	
	/**
	 * MODE_1 to MODE_3 reuse the values of LEVEL_1 to LEVEL_3, so each pair compares equal.
	 */
	public static final int MODE_1 = LEVEL_1;
	public static final int MODE_2 = LEVEL_2;
	public static final int MODE_3 = LEVEL_3;
	public static final int MODE_4 = 4;
	public static final int MODE_5 = 5;
	public static final int MODE_6 = 6;
	public static final int MODE_7 = 7;
	
	
	public static final int MODE_8 = 8;
	public static final int MODE_9 = 9;
	
	public static final String ALLSET_SET_NAME = "allset_set";
	public static final String ALLCASE_SET_NAME = "allcase_set";
	public static final String PLAN_SET_NAME = "plan_set";
	public static final String ALLCASE_NAME = "allcase";
	public static final String ALLSET_NAME = "allset";
	
	public static final int USAGE_ONCE = 1;
	public static final int USAGE_CYCLIC = 2;
	/**
	 * Each entry pairs with the label at the same index of USAGE_LABELS.
	 */
	public static final int[] FLAGS = {USAGE_ONCE, USAGE_CYCLIC};
	public static final String[] USAGE_LABELS = {"只使用一次", "循环使用"};
	

	public static final String[] STATE_LABELS = {"初始状态", "被依赖对象修改", "被依赖对象已删除","数据栏位发生改变"};
	
	public static final int STATE_INITIAL = 0;
	/**
	 * 数据项被删除后引入的前缀
	 */
	public static final String DELETED_PREFIX = "已删除 ";
	
	public final int TYPE_1 = 1;
	public final int TYPE_2 = 2;
	public final int TYPE_3 = 3;
	public final int TYPE_4 = 4;
	public final int TYPE_5 = 5;
	public final int TYPE_6 = 6;
	public final int TYPE_7 = 7;
	public final int TYPE_8 = 8;
	public final int TYPE_9 = 9;
	public final int TYPE_10 = 10;
	public final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	public static final int TYPE_14 = 14;

	// states of a dependency, indexed by tc_depends_refresh.update_mode (0 up to date,
	// 2 the depended object changed or was removed, 3 it was renamed)
	public static final String[] DEPEND_STATES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	/**
	 * Read alongside DEPEND_STATES by index: DEPEND_STATES[3] is "3" and DEPEND_STATE_NAMES[3] is
	 * "renamed", while indexes 4 to 9 all read "changed".
	 */
	public static final String[] DEPEND_STATE_NAMES = {"normal", "added", "changed", "renamed", "changed",
			"changed", "changed", "changed", "changed", "changed"};
}
