/*
 * Static helpers that load role permission strings through Hibernate and turn them into Role
 * objects or role lists. Every method opens its own session and closes it in finally. A
 * HibernateException is printed and becomes a null result, or an empty-string result in
 * getUserExistRoleFunGroupId. getRoleByUsername merges all of a user's roles in a project into one
 * string by OR-ing them digit by digit. getRoleGoupFunByProjectId lists a project's roles and
 * attaches access-level text from a pick list.
 */
package com.lormeria.cbod.priority;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.RoleFunGroup;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.lang.LanguageBundle;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * 权限控制类
 * 操作角色表
 *
 */
public class Priority {
	/**
	 * @param pk_id 权限设置表主键　　id主键
	 * @return 
	 */
	public static Role getRoleById(int pk_id ,int project_id){
		// project_id is not used; the lookup is by primary key alone, exactly as in the
		// one-argument overload.
		Session session=null;
		try {
			session = HibernateSessionFactory.getSession();
			PriorityTable roleconfig = (PriorityTable) session.get(PriorityTable.class, pk_id);
			// session.get returns null when no row has this key, so a missing role yields null
			// rather than an exception.
			if(roleconfig == null) return null; 						
			// Surrounding whitespace is trimmed so that only permission digits reach the Role.
			return new Role(roleconfig.getPriority_field().trim().toCharArray());
			
		} catch (HibernateException e) {
			  e.printStackTrace();
			  return null;
		} finally{
			if(session!=null)session.close();
		}
	}
	
	/**
	 * 
	 * @param pk_id 权限设置表主键　　id主键
	 * @return 
	 */
	public static Role getRoleById(int pk_id){
		Session session=null;
		try {
			session = HibernateSessionFactory.getSession();
			PriorityTable roleconfig = (PriorityTable) session.get(PriorityTable.class, pk_id);
			if(roleconfig == null) return null; 						
			return new Role(roleconfig.getPriority_field().trim().toCharArray());
			
		} catch (HibernateException e) {
			  e.printStackTrace();
			  return null;
		} finally{
			if(session!=null)session.close();
		}
	}
	@SuppressWarnings("unchecked")
	public static Role getRoleByUsername(int fk_user_id,int defaultPk_Id,int project_id){
		Session session=null;
		try {
			// The schema name is derived from the project; for example, project 7 reads
			// testcenter_7.priority_table and testcenter_7.role_fun_group.
			String table_prefix = "testcenter_"+project_id;
			session = HibernateSessionFactory.getSession();
			// Positions 0 and 2 both bind project_id, and position 1 binds the user id compared
			// with the username column.
			List<PriorityTable> roleArrays = session.createSQLQuery("select * from "+table_prefix+".priority_table where pk_id in (select fk_priority_id from "+table_prefix+".role_fun_group where project_id =? and username=?) and project_id=?")
			.addEntity(PriorityTable.class)
			.setInteger(0, project_id)
			.setInteger(1, fk_user_id)
			.setInteger(2, project_id)
			.list();
			char roleConfig[]=null;
			if(roleArrays!=null && roleArrays.size()>0){
				// The inner width is only provisional, because the loop below replaces each row
				// with its own char array.
				char tempIntArray[][]=new char[roleArrays.size()][roleArrays.get(0).getPriority_field().length()];		
				int i = tempIntArray.length;
				for(PriorityTable  roleconfig:roleArrays){
					// Rows are filled from the end, which reverses their order; the OR merge that
					// follows gives the same result in any order.
					tempIntArray[--i]=roleconfig.getPriority_field().toCharArray();
				}
				// Output width follows the longest role string, so every row fits this array.
				int maxLen = 0;
				for(char[] temp:tempIntArray){
					maxLen = Math.max(maxLen, temp.length);
				}
				int intArray[] = new int[maxLen];
				for(char[] temp:tempIntArray){
					for(int j = 0;j < temp.length;j++){
						// Each char is parsed as one decimal digit and OR-ed per position. For
						// example, "1010" and "0110" give 1,1,1,0. Shorter rows leave their tail
						// positions at 0.
						intArray[j] = intArray[j] | Integer.parseInt(String.valueOf(temp[j]));
					}
				}
				roleConfig = new char[intArray.length];
				for(int j = 0;j < intArray.length;j++){
					// Only the first character of each merged value is kept. Values 0 to 9 map
					// straight back to one digit, so 1,1,1,0 becomes "1110".
					roleConfig[j] = String.valueOf(intArray[j]).charAt(0);
				}
			}else{
				// With no assigned roles, the row with key 0 serves as the fallback permission
				// string. session.load returns a proxy, and it is read here while the session is
				// still open.
				PriorityTable priorityTable= (PriorityTable) session.load(PriorityTable.class, 0);
				roleConfig = priorityTable.getPriority_field().toCharArray();
			}			
			return new Role(roleConfig);			
		} catch (HibernateException e) {
			  e.printStackTrace();
			  return null;
		} finally{
			if(session!=null)session.close();
		}
	}
	
	/**
	 * @param project_id 项目id
	 * @return 角色列表
	 */
	@SuppressWarnings("unchecked")
	private static List queryPriorityList(int project_id){
		Session session=null;
		
		try {
			session = HibernateSessionFactory.getSession();
			// Selects the project's non-default roles plus the shared roles stored under project
			// 0, except key 1. When project_id is 0, the first clause matches nothing because of
			// project_id <> 0.
			return session.createSQLQuery(
					"select * from priority_table where " +
					"(project_id=? and is_default <> 1 and project_id <> 0) or " +
					"(project_id=0 and pk_id != 1)")
			.addEntity(PriorityTable.class)
			.setInteger(0, project_id)
			.list();
			
		} catch (HibernateException e) {
			e.printStackTrace();
			return null;
		} finally{
			if(session!=null)session.close();
		}
	}
	
	/**
	 * 查询根据项目id返回角色分组
	 * @return 
	 */
	@SuppressWarnings("unchecked")
	public static List getRoleGoupFunByProjectId(int project_id,String roleDes){	
				List list = queryPriorityList(project_id);
				if(list != null && list.size() > 0){
								
				// Access-level descriptions come from the user_table_access_level pick list of the
				// same project.
				List<PickListItem> plList = new PickListDAO().queryForProjectPLMemos("user_table_access_level", project_id);	
					for(PriorityTable pt:(List<PriorityTable>)list){
						for(int i=0;i<plList.size();i++){
							PickListItem pli  =plList.get(i);
							// Each non-matching item sets the default text, and a later match
							// overwrites it before the break. A row therefore ends with the
							// matching description, or with the default if nothing matches.
							// roleDes is reassigned, so each later translate call receives the
							// previous translation as its argument.
							if(pt.getAccess_level()==pli.getIndex()){
								pt.setAccessLevelValue(pli.getDesc());
								break;
							}else{
								roleDes = LanguageBundle.translate("priority.default", roleDes);
								pt.setAccessLevelValue(roleDes);
						}							
					}				
				}
			}
				return list;
	}
	/**
	 * 判断用户是否已经分配了某种角色
	 */
	public static String  getUserExistRoleFunGroupId(String username,int project_id){
		Session session=null;
		// Collects the user's priority ids separated by semicolons, for example "3;5;". The result
		// is an empty string when the user has none and null on a Hibernate failure.
		StringBuffer sb= new StringBuffer().append("");
		try {
			session = HibernateSessionFactory.getSession();
			List<RoleFunGroup> rfglist= session.createQuery("from RoleFunGroup where username = ? and projectId=?")
			.setString(0, username)
			.setInteger(1, project_id)
			.list();
			if(rfglist!=null){
				rfglist.size();
				for(RoleFunGroup rfg:rfglist){				
					sb.append(rfg.getFkpriorityId()).append(";");
				}					
			}
			return sb.toString();
		} catch (HibernateException e) {
			  e.printStackTrace();
			  return null;
		} finally{
			 if(session != null) session.close();
		}
	}
	
	/**
	 * Prints 1, the result of 1|0, which is the same per-digit OR that getRoleByUsername applies.
	 */
	public static void main(String[] args) {
		int a =1,b=0;
		System.out.println(a|b);
	}
}
