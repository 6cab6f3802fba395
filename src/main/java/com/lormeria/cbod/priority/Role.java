/*
 * Holds one user's permission digit string for a project and, once fabricate runs, builds an
 * Application for each row of that project's application table. Digit i belongs to the i-th
 * application in ascending priorityNo order. The string is padded with '0' or truncated so its
 * length matches the application count. Name lookups need fabricate first, otherwise
 * getApplication throws RoleNotFabricatedException. getModuleList returns null while no module
 * lists exist.
 */
package com.lormeria.cbod.priority;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserScopedDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * 角色对象  存放某个用户在某个项目中拥有的权限
 */
public class Role extends UserScopedDao{
	/**
	 * 权限串
	 */
	private char[] priorityChars;
	
	/**
	 * 应用程序英文标识名到Application的映射表
	 */
	private HashMap applicationsByName = null;
	/**
	 * 按所属模块分组的Application列表
	 */
	private Map applicationsByModule = new  HashMap(10) ;
	
	Logger log = Logger.getLogger(Role.class);
	
	public Role(char[] schemaChar){
		this.priorityChars = schemaChar;		
	}

	/**
	 * 根据表中存在的信息填充各个字段
	 */
	public void fabricate(Integer fk_project_id){
		Session session=null;
		try {
			session = HibernateSessionFactory.getSession();
			// The table name is qualified by describe(fk_project_id), and ordering by priorityNo
			// fixes which digit belongs to which application.
			List<ApplicationTable> applications = session.createSQLQuery("select * from " +
			describe(fk_project_id) + ".application_table at order by at.priorityNo asc")
			.addEntity(ApplicationTable.class)
			.list();
				
			int todoLength = applications.size();
			// For example, "101" with five applications becomes "10100", and with two applications
			// it becomes "10".
			if(todoLength > priorityChars.length){
				char[] buffer = new char[todoLength];
				/**
				 * 拷贝旧的权限矩阵
				 */
				int index = 0;
				for(char c:priorityChars){
					buffer[index++] = c;
				}
				/**
				 * 添加由于最新的设置矩阵引起的新增权限位
				 */
				for(;index < todoLength;++index){
					buffer[index] = '0';
				}
				/**
				 * 重新执行引用
				 */
				priorityChars = buffer;
			}else if(todoLength < priorityChars.length){
				/**
				 * 截去多余的权限位
				 */
				char[] buffer = new char[todoLength];
				for(int index = 0;index < todoLength;++index){
					buffer[index] = priorityChars[index];
				}
				priorityChars = buffer;
			}
			applicationsByName = new HashMap();
			int applicationCount = 0;
			for(ApplicationTable appTable:applications){
				Application app = new Application(appTable.getAppNo(),appTable.getAppName(),appTable.getPriorityNo(),appTable.getAppLevel(),appTable.getAppGroupNo(),appTable.getAppDesc(),appTable.getFlag(), appTable.getBelongModule());
				// The permission char at this application's position must be a decimal digit; it
				// becomes the Application's priority value.
				app.setPriorityValue(Integer.parseInt(String.valueOf(priorityChars[applicationCount++])));
				applicationsByName.put(appTable.getAppName(), app);
				// Module numbers are autoboxed to Integer keys, which match the Integer that
				// getModuleList receives.
				if(applicationsByModule.containsKey(app.getBelongMudle())){
					((List)applicationsByModule.get(app.getBelongMudle())).add(app);
				}else{
					List list = new ArrayList(10);
					list.add(app);
					applicationsByModule.put(app.getBelongMudle(), list);
				}
			}
		} catch (HibernateException e) {
			  // If the query fails, applicationsByName is never assigned, so isFabricated stays
			  // false.
			  e.printStackTrace();
		} finally{
			if(session!=null)session.close();
		}
	}
	
	public List getModuleList(Integer moduleId){
		if(this.applicationsByModule !=null && applicationsByModule.size() >0){
			// Returns null for a module id that has no applications.
			return (List) applicationsByModule.get(moduleId);
		}
		return null;
	}
	
	public boolean isFabricated(){
		return (applicationsByName != null);
	}

	public HashMap getApplicationsByName(){
		return applicationsByName;
	}
	
	/**
	 * @param applicationName 应用程序英文标识名
	 * @return 对应的Application，未找到时为null
	 */
	public Application getApplication(String applicationName) throws RoleNotFabricatedException{
		if( !isFabricated()){
			throw new RoleNotFabricatedException();
		}
		return (Application) applicationsByName.get(applicationName); 
	}
	
	public static void main(String[] args) {
		System.out.println("100000001000000000000001110000000000000000".length());
	}
}
