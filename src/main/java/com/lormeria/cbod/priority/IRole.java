/*
 * Constants naming each application permission by its lowercase identifier, plus the translated
 * labels of the module groups. Interface fields are implicitly public static final, so every
 * string here is a compile-time constant that callers inline. Only the modules array is computed
 * at run time, when the interface is first initialized. That array calls
 * LanguageBundle.translateDefault, so its labels come from the default language at that moment and
 * do not follow a later language switch.
 */
package com.lormeria.cbod.priority;

import com.ralrivo.tc.lang.LanguageBundle;

/**
 * 系统权限常量
 */
public interface IRole {
	
	/**
	 * Each value is an application identifier string, the same kind of name that
	 * Role.getApplication takes to find an Application.
	 */
	String APPLICATION_TCPLAN = "tcplan";
	
	String APPLICATION_PLANCONTROL = "plancontrol";
	
	String APPLICATION_TCREQUIREMENT = "tcrequirement";
	
	String APPLICATION_REQCONTROL = "reqcontrol";
	
	String APPLICATION_TCCOMPONENT = "tccomponent";
	
	String APPLICATION_COMCONTROL = "comcontrol";
	
	String APPLICATION_TCCASE = "tccase";
	
	String APPLICATION_CASECONTROL = "casecontrol";
	
	String APPLICATION_TCSET = "tcset";
	
	String APPLICATION_SETCONTROL = "setcontrol";
	
	String APPLICATION_TCROLE = "tcrole";
	
	String APPLICATION_ROLECONTROL = "rolecontrol";
	
	String APPLICATION_TCCONFIG = "tcconfig";
	
	String APPLICATION_CONFIGCONTROL = "configcontrol";
	
	String APPLICATION_DATA_POOL = "data_pool";
	
	String APPLICATION_DATA_DICTIONARY = "data_dictionary";
	
	String APPLICATION_PLAN_RUN = "plan_run";
	
	String APPLICATION_SET_RUN = "set_run";
	
	String APPLICATION_HANDTEST = "handtest";
	
	String APPLICATION_ISPR = "ispr";
	
	String APPLICATION_PROJECT_PROCESS = "project_process";
	
	String APPLICATION_PROJECT_ANALYSE = "project_analyse";
	
	String APPLICATION_MYVIEW = "myview";
	
	String APPLICATION_STATISTICS = "statistics";
	
	String APPLICATION_BUG_REPORT_SET = "bug_report_set";
	
	String APPLICATION_TEST_MACHINE_M = "test_machine_m";
	
	String APPLICATION_RESOURCE_GROUP_M = "resource_group_m";
	
	String APPLICATION_TEST_ENVIROMENT_M = "test_enviroment_m";
	
	/**
	 * Callers must reference this constant by its exact spelling, which differs from the
	 * APPLICATION_ prefix used elsewhere.
	 */
	String APPLCIATION_DATE_MANAGE = "date_manage";
	
	String APPLICATION_MANAGEMENT = "management";
	
	String APPLICATION_MANAGEMENTADD = "managementadd";
	
	String APPLICATION_MANAGEMENTLIMIT = "managementlimit";
	
	String APPLICATION_PROJECT = "project";
	
	String APPLICATION_ROLE_MANAGE = "role_manage";
	
	String APPLICATION_ACCOUNT = "account";
	
	String APPLICATION_NOTICE_MANAGE = "notice_manage";
	
	String APPLICATION_PRIORITY = "priority";
	
	String APPLICATION_MAIL = "mail";
	
	String APPLICATION_DELETE_HISTORY = "delete_history";
	
	/**
	 * Callers must reference this constant by its exact spelling, which differs from the
	 * APPLICATION_ prefix used elsewhere.
	 */
	String APPCLIATION_DATA_BACK = "data_back";
	
	/**登录历史*/	
	String APPLICATION_LOGINHISTORY = "loginhistory";

	String APPLICATION_DEFACT_WORKFLOW = "defact_workflow";
	
	String APPLICATION_DEFACT_ATTRIBUTE = "defact_attribute";
	
	String APPLICATION_MODULE_ATTRIBUTE = "module_attribute";
	
	String APPLICATION_PLUGIN_TCD = "plugin_tcd";
	
	String APPLICATION_PLUGIN_AUTOPLATFORM = "plugin_autoplatform";
	
	/**
	 * The value carries a plugin_ prefix that the constant's name does not show.
	 */
	String APPLICATION_DOCUMENT = "plugin_document";

	/**
	 * Nine translated labels built once at initialization. The field is final, but the array
	 * elements can still be reassigned by any caller.
	 */
	String[] modules = {LanguageBundle.translateDefault("iRole.testPlan"), LanguageBundle.translateDefault("iRole.testRequirement"), LanguageBundle.translateDefault("iRole.building"),
			LanguageBundle.translateDefault("iRole.testCase"), LanguageBundle.translateDefault("iRole.testReport"), LanguageBundle.translateDefault("iRole.bugManager"),
			LanguageBundle.translateDefault("iRole.testTenvironment"), LanguageBundle.translateDefault("iRole.systemSet"), LanguageBundle.translateDefault("iRole.plugin") };
}
