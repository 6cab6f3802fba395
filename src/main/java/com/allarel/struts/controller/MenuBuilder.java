/*
 * Builds the navigation menu for a role and locale as a list of JSON objects. buildMenuItems
 * appends one group per section in fixed order, each holding a translated title and a children
 * list filled by a section method, whose items are enabled according to the role's application
 * permissions. A RoleNotFabricatedException while reading a permission is logged and ends that
 * section early, keeping only the items added before it. The test-environment group always has no
 * children, and the automated-platform item is always added with its flag false.
 */
package com.allarel.struts.controller;

import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.priority.RoleNotFabricatedException;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class MenuBuilder {

	public final String noticeListKey = "notice_list";

	Logger logger = Logger.getLogger(MenuBuilder.class);

	/**
	 * Prefix used only by the help link, making it a server path while the other hrefs are
	 * relative .swf paths.
	 */
	private final String contextPath = "/TestLab/testcenter";

	/**
	 * Stays null until getInstance first runs.
	 */
	private static MenuBuilder instance = null;

	/**
	 * Creates the shared instance on the first call and hands back that same object afterwards.
	 */
	public static MenuBuilder getInstance() {
		if (instance == null) {
			instance = new MenuBuilder();
		}
		return instance;
	}
    
	/**
	 * Group titles are translated here, while most item texts stay message keys; only the help and
	 * plugin items translate their own text. Synchronized on the shared instance, so concurrent
	 * builds run one at a time.
	 */
	public synchronized List buildMenuItems(Role role, String locale) {
		List menuList = new ArrayList();
		addMenuGroup(menuList, LanguageBundle.translate(
				"pageload.testPlan", locale), testPlanMenu(role, locale));
		addMenuGroup(menuList, LanguageBundle.translate(
				"pageload.testRequirement", locale), requirementMenu(role,locale));
		addMenuGroup(menuList, LanguageBundle.translate(
				"pageload.building", locale), componentMenu(role,locale));
		addMenuGroup(menuList, LanguageBundle.translate(
				"pageload.testCase", locale), manualRunMenu(role,locale));
		addMenuGroup(menuList, LanguageBundle.translate(
				"pageload.testReport", locale), reportMenu(role,locale));
		addMenuGroup(menuList, LanguageBundle.translate("pageload.bugManager",
				locale), bugMenu(role,locale));
     	addMenuGroup(menuList, LanguageBundle.translate(
				"pageload.testTenvironment", locale), emptyMenu(role));
		addMenuGroup(menuList, LanguageBundle.translate("pageload.systemSet",
				locale), systemMenu(role,locale));
		addMenuGroup(menuList, LanguageBundle.translate("pageload.plugin",
				locale), pluginMenu(role,locale));		
		return menuList;
	}

	private List testPlanMenu(Role role, String locale) {
		List menus = new ArrayList();
        try{
        	boolean enabled = false;
        	// If this lookup throws, the section comes back empty; My task, added next, is enabled
        	// for every role.
        	if(role.getApplication("tcplan").isEnabled()){
        		enabled = true;
        	}
        	
           addMenuItem(menus,
				"com/ixvavex/testcenter/testplan/testPlanManage.swf", "pageload.menu.testPlan", enabled, 1,"testPlan.gif");       	
			addMenuItem(menus,
					"com/ixvavex/testcenter/main/TestTask.swf",
					"pageload.menu.myTask",true, 1,"myTask.gif");
			// The task manager item follows the same tcplan permission as the plan item.
			enabled =false;
			if(role.getApplication("tcplan").isEnabled()){
				enabled =true;
			}
			addMenuItem(menus,
				"com/ixvavex/testcenter/main/TaskManager.swf",
			    "pageload.menu.testTask",enabled, 1,"testtask.gif");

		}catch(RoleNotFabricatedException exc){
			logger.error(exc.getMessage());
		}
		return menus;
	}

	private List requirementMenu(Role role, String locale) {
		List menus = new ArrayList();
		try{
			boolean enabled=false;
			// One item gated on tcrequirement; a failed lookup returns an empty list.
			if(role.getApplication("tcrequirement").isEnabled()){
				enabled =true;
			}
			addMenuItem(menus,
					"com/ixvavex/testcenter/requirement/Requirement.swf",
					"pageload.menu.testRequirement",enabled, 1,"testReq.gif");
		}catch(RoleNotFabricatedException exc){
			logger.error(exc.getMessage());
		}
		return menus;
	}
	private List componentMenu(Role role, String locale) {
	    List menus = new ArrayList();
	    try{
	   	   boolean enabled = false;
	   	   // Six items, each gated on its own application key; when one lookup throws, later items
	   	   // are dropped and earlier ones remain.
	   	   if(role.getApplication("tccomponent").isEnabled()){
		      enabled=true;
		   }
	   	   addMenuItem(menus,
		        "com/ixvavex/testcenter/component/ComponentManage.swf",
		        "pageload.menu.testComponent", enabled, 1,"testComp.gif");
	    	
        	enabled= false;
        	if(role.getApplication("tccase").isEnabled()){
        		enabled = true;
        	}
	    	addMenuItem(menus,
		       "com/ixvavex/testcenter/testcase/TestCase.swf",
		       "pageload.menu.testCase", enabled, 1,"testCase.gif");
		
	    	enabled=false;
	    	if(role.getApplication("tcset").isEnabled()){
	    		enabled=true;
	    	}
	    	addMenuItem(menus,
	    			"com/ixvavex/testcenter/testset/TestSet.swf",
	    			"pageload.menu.testSet",enabled,1,"testSet.gif");
        	
        	enabled=false;
        	if(role.getApplication("data_pool").isEnabled()){
        		enabled = true;
        	}
	        addMenuItem(menus,
		   	   "com/ixvavex/testcenter/dataPort/dataPort.swf",
		       "pageload.menu.dataPool", enabled, 1,"dataPort.gif");
		
        	enabled=false;
		    if(role.getApplication("data_dictionary").isEnabled()){
		        enabled=true;
			}
	        addMenuItem(menus,
		        "com/ixvavex/testcenter/dataDictionary/dictionary.swf",
		        "pageload.menu.dataDictionary", enabled, 1,"dictionary.gif");

        	enabled=false;
			if(role.getApplication("tcrole").isEnabled()){
				enabled = true;
			}
          	addMenuItem(menus,
				"com/ixvavex/testcenter/userRole/roleUser.swf",
				"pageload.menu.userRole", enabled, 1,"userRole.gif");
	    }catch(RoleNotFabricatedException exc){
		    logger.error(exc.getMessage());
		}
	    return menus;
	}

	private List manualRunMenu(Role role, String locale) {
		List menus = new ArrayList();
		try{
			boolean enabled=false;
			// The manual-run section has one item, gated on handtest.
			if(role.getApplication("handtest").isEnabled()){
				enabled =true;
			}
			addMenuItem(menus,
					"com/ixvavex/run/HandRun.swf",
					"pageload.menu.manualExecutive", enabled, 1,"handRun.gif");
        }catch(RoleNotFabricatedException exc){
		    logger.error(exc.getMessage());
	    }		
		return menus;
	}
	private List reportMenu(Role role, String locale) {
		List menus=new ArrayList();
		try{
			// Both report items are enabled for every role without consulting it; the catch here
			// covers any exception from adding.
			addMenuItem(menus,
					"com/ixvavex/report/ProjectProcess.swf",
					"pageload.menu.projectProcess", true, 1,"handRunReport.gif");
			addMenuItem(menus,
				"com/ixvavex/testcenter/projectProcess/ProjectAnalysis.swf",
				"pageload.menu.projectAnalyse", true, 1,"myTask.gif");
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return menus;
	}

	private List bugMenu(Role role, String locale) {
		List menus = new ArrayList();
        try{
        	boolean enabled = false;
        	// All three defect items use flag 2 and are gated on myview, statistics and
        	// bug_report_set in turn.
        	if(role.getApplication("myview").isEnabled()){
        		enabled = true;
        	}
        	addMenuItem(menus,
				"com/ixvavex/trans/view/BugView.swf", "pageload.menu.view",
				enabled, 2,"view.gif");
			enabled=false;
        	if(role.getApplication("statistics").isEnabled()){
        		enabled = true;
        	}
		    addMenuItem(menus,
		   		"com/ixvavex/trans/final_report/BbQuery.swf",
		   		"pageload.menu.statisticalForm", enabled, 2,"bugcountReport.gif");
        	enabled=false;
        	if(role.getApplication("bug_report_set").isEnabled()){
        		enabled = true;
        	}
        	addMenuItem(menus, "com/ixvavex/trans/custom_report/BugReportMain.swf",
					"pageload.menu.bugStatistics", enabled, 2,"countReport.gif");
        }catch(RoleNotFabricatedException exc){
		    logger.error(exc.getMessage());
	    }
	    return menus;
	}

	private List systemMenu(Role role, String locale) {
		List menus = new ArrayList();
		// Added before the try, so the account item is present even when every permission lookup
		// fails.
		addMenuItem(menus, "com/ixvavex/sysconfig/Account.swf", 
				"pageload.menu.account", true, 2,"account.gif");       		
		try{
            boolean enabled=false;
            if(role.getApplication("project").isEnabled()){
            	enabled=true;
			}
            addMenuItem(menus,
			"com/ixvavex/sysconfig/ProjectEdit.swf",
			"pageload.menu.projectManagement", enabled, 2,"projectManagerment.gif");
			
			enabled=false;
            // Notice management uses flag 1, unlike the other system items, which use 2 apart from
            // help.
            if(role.getApplication("notice_manage").isEnabled()){
            	enabled=true;
            }
            addMenuItem(menus,
			"com/ixvavex/sysconfig/NoticeManage.swf",
			"pageload.menu.noticeManagement", enabled, 1,"nodeManager.gif");		
			enabled=false;
            if(role.getApplication("priority").isEnabled()){
            	enabled=true;
            }
            // This priority result also gates the next three items: deleteHistory, moduleAttribute
            // and defactAttribute.
            addMenuItem(menus, "com/ixvavex/sysconfig/SystemPriority.swf",
				"pageload.menu.roleSet", enabled, 2,"roleSet.gif");
			addMenuItem(menus, "com/ixvavex/sysconfig/DeleteHistory.swf",
				"pageload.menu.deleteHistory", enabled, 2,"deleteHistory");
			addMenuItem(menus, "com/ixvavex/sysconfig/AttributeManage.swf",
				"pageload.menu.moduleAttribute", enabled, 2,"moduleProperties");
			addMenuItem(menus, "com/ixvavex/sysconfig/customizeFields/fieldsModule.swf",
				"pageload.menu.defactAttribute", enabled, 2,"bugProperties");
			// 工作流自定义项目在菜单栏可配置
			enabled=true;
			// Enabled for every role, whatever the permissions say.
			addMenuItem(menus, "com/ixvavex/sysconfig/WorkflowForProject.swf",
				"pageload.menu.defactWorkflow", enabled, 2,"workflow");

			// The help entry is the one system item whose text is translated here and whose href
			// carries contextPath; it is always enabled.
			String title = LanguageBundle.translate("pageload.menu.help", locale);
		    addMenuItem(menus, contextPath+
					"/help/jsp/tchelp.jsp",
					title, true, 1,"help.gif");
        }catch(RoleNotFabricatedException exc){
        		logger.error(exc.getMessage());
        }
        return menus;
	}
	
	private List pluginMenu(Role role, String locale) {
		List menus = new ArrayList();
		try{
			boolean enabled = false;
			// Test-case design follows plugin_tcd, and the document item after the automated
			// platform is enabled for every role.
			if (role.getApplication("plugin_tcd").isEnabled()){
				enabled = true;
			}
			addMenuItem(menus, "DesktopModule.swf",
					                           LanguageBundle.translate("pageload.menu.testCaseDesign",locale),
					                           enabled, 2,"projectManagerment.gif");
			enabled = false;
			// the automated platform entry stays disabled whatever this permission says
			role.getApplication("plugin_autoplatform").isEnabled();
			addMenuItem(menus, "com/ixvavex/testcenter/autoRun/AutoPlatform.swf",
					LanguageBundle.translate("pageload.menu.automatedTestPlatform",locale), enabled, 2,"countReport.gif");
			addMenuItem(menus, "com/ixvavex/testcenter/documentManage/documentModule.swf",
					                           LanguageBundle.translate("pageload.menu.documentManagerment", locale), true, 2,"document.gif");
		}catch(RoleNotFabricatedException exc){
			logger.error(exc.getMessage());
		}
		return menus;
	}
	// 屏蔽测试环境
	private List emptyMenu(Role role){
		// The role is ignored; buildMenuItems still adds this group, with an empty children list.
		return new ArrayList();
	}

	/**
	 * Builds one item with keys href, text, disable, flag and iconName, taking disable from the
	 * enabled argument, and appends it so items appear in the order of the calls that add them.
	 */
	private void addMenuItem(List menus, String href, String text,
			boolean enabled, int flag,String iconName) {
		JSONObject json = new JSONObject();
		json.put("href", href);
		json.put("text", text);
		json.put("disable", enabled);
		json.put("flag", flag);
		json.put("iconName", iconName);
		menus.add(json);
	}

	/**
	 * A group is appended even when its item list is empty.
	 */
	private void addMenuGroup(List menus, String text, List items) {
		JSONObject json = new JSONObject();
		json.put("text", text);
		json.put("children", items);
		menus.add(json);
	}
}
