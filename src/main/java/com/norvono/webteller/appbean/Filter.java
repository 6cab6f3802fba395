/*
 * Manages saved bug filters per user and project and turns a user's selections into an HQL query
 * over BugTable, then pages through its results. Selections live in TxContext fields: append turns
 * each multi-select field into a keyword(id,id) segment, and search, save and load move that
 * string between the fields, the query and the filters_table row. search also compiles
 * filter_condition_sql entries into HQL through buildConditionSql and leaves the final HQL in the
 * filtersql field, which getResults, getResultBySql and countBugs read. submit dispatches on the
 * oper field to load, delete, search, blank or save. Most lookups open a Hibernate session per
 * call, close it in finally, and return an empty list, an empty string or null on error instead of
 * throwing.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Most methods take the user id from the myid field and the project from the currentProjectId
 * session attribute. That attribute must hold a numeric string such as "5"; "-1" is treated as no
 * single project.
 */
public class Filter implements TxHandler {

	/**
	 * Static, so it is shared by every instance and request. It starts at 1; getResultBySql forces
	 * page 1 while it is 1 and then sets it to 0, and no method here sets it back.
	 */
	public static int filterflag=1;
	Logger log=Logger.getLogger(Filter.class);

	
	/**
	 * Pairs of code and display label, with row 0 as a placeholder prompt. The number before '_'
	 * in codes 1_ to 6_ matches the type numbers parsed by buildConditionSql, and
	 * getFilterCondtionSqlText shows column [1] of rows 1 to 6.
	 */
	public static String[][] dataShowList ={
			{"0","请选择数据列"},
			{"1_","缺陷名"},
			{"2_","缺陷ID"},
			{"3_","创建时间"},
			{"4_","最后修改时间"},
			{"5_","最后期限"},
			{"6_","摘要"}
	};

	/**
	 * Operator codes paired with display labels, with row 0 as a placeholder prompt.
	 */
	public static String[][] queryCondition ={
			{"0","请选择条件"},
			{"=","等于"},
			{">","大于"},
			{"<","小于"},
			{">=","大于等于"},
			{"<=","小于等于"},
			{"L","左模糊"},
			{"R","右模糊"},
			{"LR","模糊"}		
	};
	
	/**
	 * Returns the filter to apply by default. This is the user's is_public=1 filter in the current
	 * project when getDefaultIsPublic finds one, otherwise any single filter of that user in that
	 * project. Returns null when there is none, or when parsing the ids or running the query
	 * fails, since every exception is logged and swallowed.
	 */
	public FiltersTable getUsedFilter(HttpServletRequest request,UserContext uc){
		FiltersTable ft=null;
		Session session=null;
		UserTable u=null;
		String sql=null;
		int f=0;
		try{
			session=HibernateSessionFactory.getSession();
			// myid must be numeric; a missing or non-numeric value throws, and the method returns
			// null.
			int userId=Integer.parseInt(uc.getField("myid").getValue());
			HttpSession hs=request.getSession();
			if(hs==null){
				throw new Exception("Session out time!");
			}
			// The attribute is stored as a String, for example "5"; a missing attribute makes
			// parseInt throw.
			int projectId=Integer.parseInt((String)hs.getAttribute("currentProjectId"));
			if(getDefaultIsPublic(userId,projectId)){
				sql="select * from Filters_Table a where a.user_Id="
					+userId
					+" and a.project_Id="
					+projectId
					+" and a.is_public=1 limit 1";
			}
			else{
				sql="select * from Filters_Table a where a.user_Id="
					+userId
					+" and a.project_Id="
					+projectId				
					+" limit 1";
			}
			
			log.debug("...........sql"+sql);

			SQLQuery query=session.createSQLQuery(sql);
			// addEntity maps each raw row onto FiltersTable, so the select * columns must match
			// its mapping.
			List l=query.addEntity(FiltersTable.class).list();
			if(l==null||l.size()==0){
				return ft;
			}
			return (FiltersTable)l.get(0);
			
		}
		catch(Exception e){
			log.error(e.getMessage());
			return null;		
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Looks up one filter by id, restricted to the session's current project. An id from another
	 * project yields null, just as a missing row or any error does.
	 */
	public FiltersTable getFiltersTableById(HttpServletRequest request,int filtersTableId){
		FiltersTable ft=null;
		Session session=null;
		UserTable u=null;
		String sql=null;
		int f=0;
		try{
			session=HibernateSessionFactory.getSession();
			HttpSession hs=request.getSession();
			int projectId=Integer.parseInt((String)hs.getAttribute("currentProjectId"));
			sql="select * from Filters_Table a where a.id="
					+filtersTableId
					+" and a.project_Id="
					+projectId				
					+" limit 1";
		
			
			log.debug("...........sql"+sql);

			SQLQuery query=session.createSQLQuery(sql);
			List l=query.addEntity(FiltersTable.class).list();
			if(l==null||l.size()==0){
				return ft;
			}
			return (FiltersTable)l.get(0);
			
		}
		catch(Exception e){
			log.error(e.getMessage());
			return null;		
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Returns true as soon as any of the user's filters in the project has isPublic 1. Returns
	 * false when none does, or on any error, including a null isPublic.
	 */
	public boolean getDefaultIsPublic(int myid,int currentProjectId){
		Session session=null;
		List filters=null;
		UserTable u=null;
		int f=0;
		String hql="from FiltersTable ft where ft.userId="
						+myid
						+" and ft.projectId="
						+currentProjectId;
		try{
			session=HibernateSessionFactory.getSession();
			filters=session.createQuery(hql).list();
			for(int i=0;i<filters.size();i++){
				FiltersTable ft=(FiltersTable)filters.get(i);
				if(ft.getIsPublic().byteValue()==1){
					return true;
				}
			}
			return false;
		}
		catch(Exception e){
			log.error(e.getMessage());
			return false;		
		}
	}
	
	/**
	 * Lists the user's filters in the current project. Each filter's count is set from
	 * Bugmange.eachFilter_bug_allcount, which runs on this same session before it is closed.
	 */
	public List getRelationFilters(HttpServletRequest req,UserContext uc){
		Session session=null;
		List filters=null;
		HttpSession hs=req.getSession();
		// Immutable empty list, returned if the parse or the query fails before the assignment
		// below.
		filters=Collections.emptyList();
		try{
			session=HibernateSessionFactory.getSession();
			int myid=Integer.parseInt(uc.getField("myid").getValue());
			int currentProjectId=Integer.parseInt((String)hs.getAttribute("currentProjectId"));
			
			String sql=new String();
			
			// Project -1 is mapped to 0, so those filters are looked up under project id 0 rather
			// than across all projects.
			if(currentProjectId==-1){
				currentProjectId=0;
			}
			
			sql="from FiltersTable a where a.userId="
				+myid
				+" and a.projectId="
				+currentProjectId;
			filters=session.createQuery(sql).list();
			if(filters==null||filters.size()<=0){
				return filters;
			}
			Bugmange bm=new Bugmange();
			for(Object o:filters){
				FiltersTable ft=(FiltersTable)o;
				int count=bm.eachFilter_bug_allcount(ft, session);
				ft.setCount(count);
			}
			return filters;
		}
		catch(Exception e){
			log.error(e.getMessage());
			return filters;		
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Returns the user's filters for a drop-down: all of them when the project is -1, otherwise
	 * only that project's. A placeholder entry (userId 0, prompt label as name) is inserted at
	 * index 0. If the query fails, filters is still null and null is returned.
	 */
	public List filters(TxContext tc){
		Session session=null;
		List filters=null;
		// tc must actually be a UserContext; the cast supplies the HTTP session that holds
		// currentProjectId.
		HttpSession hs=((UserContext)tc).gethttpServletRequest().getSession();
		try{
			session=HibernateSessionFactory.getSession();
			int myid=Integer.parseInt(tc.getField("myid").getValue());
			int currentProjectId=Integer.parseInt((String)hs.getAttribute("currentProjectId"));
			
			String sql=new String();
			
			if(currentProjectId==-1){
				sql="from FiltersTable a where a.userId="
					+myid;
			}
			else{
				sql="from FiltersTable a where a.userId="
					+myid
					+" and a.projectId="
					+currentProjectId;
			}
			filters=session.createQuery(sql).list();

			FiltersTable ft=new FiltersTable();
			ft.setUserId(0);
			ft.setName("请选择过滤器");
			if(filters==null){
				filters=new ArrayList();
			}			
			// Position 0 keeps the prompt first; with no saved filters the list holds only the
			// placeholder.
			filters.add(0,ft);
			
			return filters;
		}
		catch(Exception e){
			log.error(e.getMessage());
			return filters;		
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Returns every filter of the user across all projects. The project id is still parsed, so a
	 * missing or non-numeric currentProjectId makes it return the empty list.
	 */
	public List myallfilters(TxContext tc){
		Session session=null;
		List filters=null;
		HttpSession hs=((UserContext)tc).gethttpServletRequest().getSession();
		filters=Collections.emptyList();
		try{
			session=HibernateSessionFactory.getSession();
			int myid=Integer.parseInt(tc.getField("myid").getValue());
			int currentProjectId=Integer.parseInt((String)hs.getAttribute("currentProjectId"));
			
			String sql=null;
			
			sql="from FiltersTable a where a.userId="
					+myid;

			
			filters=session.createQuery(sql).list();
			return filters;
		}
		catch(Exception e){
			log.error(e.getMessage());
			return filters;		
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Returns the users on the project's member list, with the project bound as a named parameter.
	 * {u.*} lets Hibernate expand the columns for alias u, which is mapped to UserTable.
	 */
	public List reporter(int projectId){
		Session session=null;
		
		try{
			session=HibernateSessionFactory.getSession();
			String sql="select {u.*} from user_table u"+
				" inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = :projectId";
			SQLQuery query=session.createSQLQuery(sql);
			query.addEntity("u",UserTable.class);
			query.setInteger("projectId", projectId);
			
			return query.list();
			
		}
		catch(HibernateException e){
			log.error(e.getMessage());
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Returns the same rows as reporter, or an empty list on a Hibernate error.
	 */
	public List handler(int projectId){
		Session session=null;
		
		try{
			session=HibernateSessionFactory.getSession();
			String sql="select {u.*} from user_table u"+
				" inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = :projectId";
			SQLQuery query=session.createSQLQuery(sql);
			query.addEntity("u",UserTable.class);
			query.setInteger("projectId", projectId);
		
			return query.list();
				
		}
		catch(HibernateException e){
			log.error(e.getMessage());
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
		
		return Collections.emptyList();
	}
	
	
	
	/**
	 * Returns users whose project_user_list association has an element with id myid, fetched
	 * eagerly. Because the where clause tests the joined alias, users without such an element are
	 * left out despite the left join.
	 */
	public List user(int myid){
		Session session=null;
		
		try{
			session=HibernateSessionFactory.getSession();
			String hql="from UserTable u left join fetch u.project_user_list m where m.id ="+myid;
			return session.createQuery(hql).list();
		}
		catch(HibernateException e){
			log.error(e.getMessage());
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Categories of one project; empty list on any error.
	 */
	public List category(int projectId){
		Session session=null;
		
		try{
			session=HibernateSessionFactory.getSession();
			Query q=session.createQuery("from ProjectCategoryTable pct where pct.projectId=:projectId");
			q.setInteger("projectId", projectId);
			return q.list();
		}
		
		catch(Exception e){
			log.error(e.getMessage());
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * All categories of all projects, ordered by projectId.
	 */
	public List categoryAll(){
		Session session=null;
		
		try{
			session=HibernateSessionFactory.getSession();
			return session.createQuery("from ProjectCategoryTable pct order by pct.projectId").list();
		}
		
		catch(Exception e){
			log.error(e.getMessage());
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Severity pick-list rows (plname bug_table_severity) for one project, in index order. The id
	 * arrives as a String and is parsed, so "5" works while a non-numeric value returns the empty
	 * list.
	 */
	public List severity(String current_project_id){
		Session session=null;
		List severity=Collections.emptyList();
		try{
			session=HibernateSessionFactory.getSession();
			String sql="from Tx_pklistmemo a where a.plname='bug_table_severity' and a.projectId="
						+Integer.parseInt(current_project_id)
						+" order by a.index";
			severity=session.createQuery(sql).list();
			return severity;
		}
		catch(Exception e){
			log.error(e.getMessage());
			return severity;		
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Profiles of project pid from ProjectProfileTable; empty list on error.
	 */
	public List profile(int pid){
		Session session=null;
		List types=Collections.emptyList();
		try{
			session=HibernateSessionFactory.getSession();
			String sql="from ProjectProfileTable a where a.projectId="
						+pid;
			types=session.createQuery(sql).list();
			return types;
		}
		catch(Exception e){
			log.error(e.getMessage());
			return types;		
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Status pick-list rows in index order. Unlike severity, these are not restricted to a
	 * project.
	 */
	public List status(){
		Session session=null;
		List status=Collections.emptyList();
		try{
			session=HibernateSessionFactory.getSession();
			status=session.createQuery("from Tx_pklistmemo a where a.plname='bug_table_status' order by a.index").list();
			return status;
		}
		catch(Exception e){
			log.error(e.getMessage());
			return status;		
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Priority pick-list rows in index order, shared across projects like status.
	 */
	public List priority(){
		Session session=null;
		List priorities=Collections.emptyList();
		try{
			session=HibernateSessionFactory.getSession();
			priorities=session.createQuery("from Tx_pklistmemo a where a.plname='bug_table_priority' order by a.index").list();
			return priorities;
		}
		catch(Exception e){
			log.error(e.getMessage());
			return priorities;		
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Turns one segment such as "reporter(3,7" into an OR group on the column prefix f. With f "
	 * a.reporterId=" the result is " ( a.reporterId=3 or  a.reporterId=7)", and the trailing " or
	 * " (4 characters) is cut after the loop. A segment without "(" gives "". Any non-numeric id
	 * throws NumberFormatException, which search does not catch.
	 */
	public String searchappend(String f,String val){
		StringBuffer condition=new StringBuffer();
		int i=0;
		String[] parts=val.split("\\(");
		if (parts.length==1){
			return "";
		}
		String[] values=parts[1].split(",");
		condition.append(" (");
		for(String v:values){
			condition.append(f);
			// parseInt keeps only integer values in the condition text; trim allows spaces after
			// commas.
			condition.append(Integer.parseInt(v.trim()));
			condition.append(" or ");
		}
		int index=condition.length();
		condition.delete(index-4,index);
		condition.append(")");
		return condition.toString();
	}

	/**
	 * Compiles the selections into HQL in four steps. buildConditionSql runs first; append then
	 * turns each selector into one string such as "reporter(3,7)status(10)". That string is split
	 * back on ')' into OR groups joined with ' and ', and the result is wrapped in a query over
	 * BugTable. The HQL goes to filtersql and the selectors are cleared; pageIndex is nulled so
	 * getResultBySql starts at page 1.
	 */
	public boolean search(TxContext tc){
		// Outside the filterPage view, any earlier compiled query is dropped first.
		if(!"filterPage".equals(((UserContext)tc).getQuerybean().viewState)){
			tc.getField("filtersql").setValue("");
		}
		// Runs first, rewriting filter_condition_sql before the append call below reads that
		// field.
		buildConditionSql(tc);
		StringBuffer sf=new StringBuffer();
		String current_project_id=(String)((UserContext)tc).gethttpServletRequest().getSession().getAttribute("currentProjectId");
		
		sf.append(append(tc,"reporter_id_filter","reporter"));
		sf.append(append(tc,"user_monitor_filter","monitor"));	
		sf.append(append(tc,"handler_id_filter","handler"));
		sf.append(append(tc,"show_category_filter","category"));
		sf.append(append(tc,"show_severity_filter","severity"));
		sf.append(append(tc,"show_profile_filter","profile"));
		sf.append(append(tc,"show_status_filter","status"));
		sf.append(append(tc,"show_priority_filter","priority"));
		// Appended last, so its segment is the final one in the string.
		sf.append(append(tc,"filter_condition_sql","filtersql"));
		tc.getField("pageIndex").setIntegerValue(null);
		tc.getField("filters_table_filter_string").setValue(sf.toString());
		String query=tc.getField("filters_table_filter_string").getValue();
		if(query==null){
			return false;
		}
		char[] queryInChar=query.toCharArray();
		int queryInCharLength=queryInChar.length;
		StringBuffer SQLquery=new StringBuffer();
		StringBuffer countSql=new StringBuffer();
		// Each ')' closes one segment; the split leaves the keyword and '(' at the front of each
		// piece.
		String[] queryArray=query.split("\\)");
		int queryArrayIndex=0;
		
		for(String querya:queryArray){
			StringBuffer query0=new StringBuffer();
			// The first keyword found in the segment decides its column, so the order of these
			// checks matters.
			if(queryArray[queryArrayIndex].indexOf("reporter")>=0){
				query0.append(searchappend(" a.reporterId=",queryArray[queryArrayIndex]));
			}
			else if(queryArray[queryArrayIndex].indexOf("monitor")>=0){
				// m is the alias of the userbug join, which is added further down when a monitor
				// group is present.
				query0.append(searchappend(" m.id=",queryArray[queryArrayIndex]));
			}
			else if(queryArray[queryArrayIndex].indexOf("handler")>=0){
				query0.append(searchappend(" a.handlerId=",queryArray[queryArrayIndex]));
			}
			else if(queryArray[queryArrayIndex].indexOf("category")>=0){
				query0.append(searchappend(" a.categoryId=",queryArray[queryArrayIndex]));
			}
			else if(queryArray[queryArrayIndex].indexOf("severity")>=0){
				query0.append(searchappend(" a.severity=",queryArray[queryArrayIndex]));
			}
			else if(queryArray[queryArrayIndex].indexOf("profile")>=0){
				query0.append(searchappend(" a.profileId=",queryArray[queryArrayIndex]));
			}
			else if(queryArray[queryArrayIndex].indexOf("status")>=0){
				query0.append(searchappend(" a.status=",queryArray[queryArrayIndex]));
			}
			else if(queryArray[queryArrayIndex].indexOf("priority")>=0){
				query0.append(searchappend(" a.priority=",queryArray[queryArrayIndex]));
			}
			else if(queryArray[queryArrayIndex].indexOf("filtersql")>=0){
				String[] parts=queryArray[queryArrayIndex].split("\\(");
				if(parts.length==1){
					break;
				}
				else{
					if(countSql.length()!=0){
						countSql.append(" and ");
					}
					
					countSql.append("("+parts[1]+")");
					break;
				}
			}
			// Joins non-empty groups; an empty query0 adds neither text nor ' and '.
			if(countSql.length()!=0&&query0.length()!=0){
				countSql.append(" and ");
			}
			countSql.append(query0.toString());
			queryArrayIndex++;
		}
		
		System.out.print("SQLquery="+SQLquery.toString());
		// Example with project 5, reporter(3) and status(10): countSql is " ( a.reporterId=3) and
		// ( a.status=10)" and the query becomes "from BugTable a where ( a.reporterId=3) and  (
		// a.status=10) and a.projectId = 5". Project "-1" drops the project restriction.
		if(countSql.toString().length()==0){
			if (!current_project_id.equals("-1")) {
				SQLquery.append("from BugTable a where a.projectId = ");
				SQLquery.append(current_project_id);
			} else {
				SQLquery.append("from BugTable");
			}
		}
		else if(countSql.toString().indexOf("m.id")>=0){
			SQLquery.append("from BugTable a left join fetch a.userbug m where");
			SQLquery.append(countSql.toString());
			if (!current_project_id.equals("-1")) {
				SQLquery.append(" and a.projectId = ");
				SQLquery.append(current_project_id);
			}
		}
		else{
			SQLquery.append("from BugTable a where");
			SQLquery.append(countSql.toString());
			if (!current_project_id.equals("-1")) {
				SQLquery.append(" and a.projectId = ");
				SQLquery.append(current_project_id);
			}
		}
		
		
		// The selectors are cleared only after the compiled query is stored in filtersql.
		tc.getField("filtersql").setValue(SQLquery.toString());
		tc.getField("reporter_id_filter").setValue("");
		tc.getField("user_monitor_filter").setValue("");
		tc.getField("handler_id_filter").setValue("");
		tc.getField("show_category_filter").setValue("");
		tc.getField("show_severity_filter").setValue("");
		tc.getField("show_profile_filter").setValue("");
		tc.getField("show_status_filter").setValue("");
		tc.getField("show_priority_filter").setValue("");
		// Only this field is null-checked here, matching buildConditionSql and append, which treat
		// it as optional.
		if(tc.getField("filter_condition_sql")!=null){
			tc.getField("filter_condition_sql").setValue("");
		}
		return true;
	}
	
	/**
	 * Rewrites the comma-separated coded entries in filter_condition_sql, each "<type>_<rest>",
	 * into HQL joined by ' and '. For "2_=15,6_='x'" the text becomes " a.bugnewid=15 and
	 * a.summary='x'". rest is inserted right after the column name, so it must carry its own
	 * operator and quoting. Empty entries and types outside 1 to 6 are skipped; an entry with no
	 * '_' or a non-numeric type throws.
	 */
	private  void buildConditionSql(TxContext tc){
		if(tc.getField("filter_condition_sql")==null){
			return;
		}
		String[]  strs=tc.getField("filter_condition_sql").getValue().split(",");
		if(strs==null||strs.length==0){
			return;
		}
		int type=0;
		String value=null;
		StringBuffer sb=new StringBuffer();
		for(String str:strs){
			if("".equals(str)){
				;
			}else{
				str=str.trim();
				// Only the first '_' separates type from value, so the value may itself contain
				// underscores.
				type=Integer.parseInt(str.substring(0, str.indexOf("_")));
				value=str.substring(str.indexOf("_")+1,str.length());
				switch(type){
					case 1:
						appendCondition(sb,"alias",value);
						break;
					case 2:
						appendCondition(sb,"bugnewid",value);
						break;
					case 3:
						appendCondition(sb,"dateSubmitted",value);
						break;
					case 4:
						appendCondition(sb,"lastUpdated",value);
						break;
					case 5:
						appendCondition(sb,"deadline",value);
						break;
						
					case 6:
						appendCondition(sb,"summary",value);
						break;				
				}
			}
		}
		// Removes the trailing ' and' (4 characters) left by appendCondition.
		if(sb.length()>0){
			sb.delete(sb.length()-4,sb.length());
		}
		tc.getField("filter_condition_sql").setValue(sb.toString());
	}
	/**
	*将字段追加到sql中
	*/
	private void appendCondition(StringBuffer sb,String columnName,String value){
		sb.append(
				new StringBuffer()
				.append(" a.")
				.append(columnName)
				.append(value)
				.append(" and")
				.toString());
	}
	/**
	 * Runs the compiled query that search stored in filtersql.
	 */
	public List getResults(TxContext tc){
		return getResultBySql(tc.getField("filtersql").getValue(),tc);
	}
	
	/**
	* 根据sql获得结果
	*/
	public List getResultBySql(String sql,TxContext tc){

		// Null or empty HQL skips the query and resets the paging fields below.
		if (sql != null && sql.length() > 0) {
			if(sql.indexOf("fetch")>=0){
				// Removing every 'fetch' lets the HQL be prefixed with select count(*); the page
				// query below also runs without it.
				sql=sql.replaceAll("fetch","");
			}
			
			//For Get Page
			String countSql=new StringBuilder().
			append("select count(*) ").
			append(sql).
			toString();
			Session session = null;
			Query query = null;

			try {
				session = HibernateSessionFactory.getSession();
				Integer count=(Integer)session.createQuery(countSql).uniqueResult();
				Integer pageIndex=tc.getField("pageIndex").getIntegerValue();
				if(pageIndex==null){
					pageIndex=1;
					tc.getField("pageIndex").setIntegerValue(pageIndex);
				}
				// While the static flag is still 1 the page is forced to 1, whatever pageIndex
				// holds; afterwards the flag stays 0.
				if (filterflag==1){
					pageIndex=1;
					tc.getField("pageIndex").setIntegerValue(pageIndex);

				}
				filterflag=0;
				Integer pageSize=10;
				// The page count is the ceiling of count/10: 23 rows give q=2 and m=3, so q=3; 0
				// rows give 0.
				int q=count.intValue()/pageSize.intValue();
				int m=count.intValue()%pageSize.intValue();
				if (m>0){
					q++;					
				}
						
				tc.getField("pageCount").setIntegerValue(q);

				// head marks the first page and tail the last; both are 1 when there is a single
				// page. An index below 1 or above q is corrected only in the field; the local
				// pageIndex used for start is unchanged.
				if (pageIndex.intValue()<=1){
					tc.getField("head").setIntegerValue(1);
					if (pageIndex.intValue()<1){
						tc.getField("pageIndex").setIntegerValue(pageIndex.intValue()+1);
					}
				}
				else{					
					tc.getField("head").setIntegerValue(0);

				}
				
				if (pageIndex.intValue()>=q){
					tc.getField("tail").setIntegerValue(1);
					if (pageIndex.intValue()>q){
						tc.getField("pageIndex").setIntegerValue(pageIndex.intValue()-1);
					}
				}
				else if(q==1){
					tc.getField("tail").setIntegerValue(1);
					
				}
				else{					
					tc.getField("tail").setIntegerValue(0);

				}
		
				// Example: page 3 of 23 rows gives start 20 and max 10, returning rows 21 to 23.
				int start=(pageIndex.intValue()-1)*pageSize;
				int max=pageSize;
				
				return session.createQuery(sql)
						.setFirstResult(start)
						.setMaxResults(max).list();
			} catch (HibernateException e) {
				log.error(e.getMessage());
			} finally {
				if (session != null) {
					session.close();
				}
			}
		}
		// Reached on empty HQL and after a Hibernate error, leaving all paging fields at 0.
		tc.getField("pageIndex").setIntegerValue(0);
		tc.getField("pageSize").setIntegerValue(0);
		tc.getField("pageCount").setIntegerValue(0);

		return Collections.emptyList();
	}
	
	/**
	 * Runs only the count part of getResultBySql on filtersql, without touching the paging fields.
	 * Returns 0 when the HQL is empty or the count fails.
	 */
	public Integer countBugs(TxContext tc){
		String sql=tc.getField("filtersql").getValue();
		if (sql != null && sql.length() > 0) {
			if(sql.indexOf("fetch")>=0){
				sql=sql.replaceAll("fetch","");
			}
			
			//For Get Page
			String countSql=new StringBuilder().
			append("select count(*) ").
			append(sql).
			toString();
			
			Session session = null;
			Integer count=new Integer(0);
			
			try {
				session = HibernateSessionFactory.getSession();
				count=(Integer)session.createQuery(countSql).uniqueResult();
				return count;
			} catch (HibernateException e) {
				log.error(e.getMessage());
			} finally {
				if (session != null) {
					session.close();
				}
			}
		}
		return 0;
	}
	
	
	/**
	 * Stores the current selections as a new FiltersTable row in one transaction. The string is
	 * built by append exactly as in search, and the row takes its name, project and isPublic flag
	 * from the form fields. Unlike search, it does not call buildConditionSql, so
	 * filter_condition_sql is stored as it stands. Any parse or save failure rolls back and
	 * returns false.
	 */
	public boolean save(TxContext tc){
		Transaction t=null;
		Session session=null;
		HttpSession hs=((UserContext)tc).gethttpServletRequest().getSession();
		
		try{
			session=HibernateSessionFactory.getSession();
			t=session.beginTransaction();
			StringBuffer sf=new StringBuffer();
			sf.append(append(tc,"reporter_id_filter","reporter"));
			sf.append(append(tc,"user_monitor_filter","monitor"));		
			sf.append(append(tc,"handler_id_filter","handler"));
			sf.append(append(tc,"show_category_filter","category"));
			sf.append(append(tc,"show_severity_filter","severity"));
			sf.append(append(tc,"show_profile_filter","profile"));
			sf.append(append(tc,"show_status_filter","status"));
			sf.append(append(tc,"show_priority_filter","priority"));
			sf.append(append(tc,"filter_condition_sql","filtersql"));
			tc.getField("filters_table_filter_string").setValue(sf.toString());
			FiltersTable ft=new FiltersTable();		
			ft.setId(0);
			ft.setUserId(Integer.parseInt(tc.getField("myid").getValue()));
			// The project id must fit in a short and isPublic in a byte; values such as "5" and
			// "1" parse, and anything else fails the save.
			ft.setProjectId(Short.parseShort(tc.getField("current_project_id").getValue()));
			ft.setIsPublic(Byte.parseByte(tc.getField("filters_table_is_public").getValue()));
			
			ft.setName(tc.getField("filters_table_name").getValue());
			System.out.println("<<<<<<<<<<<<<<<filters_table_name>>>>>>>>>>>>>>");
			log.debug(tc.getField("filters_table_name").getValue());
			ft.setFilterString(tc.getField("filters_table_filter_string").getValue());
			session.save(ft);
			t.commit();
		}
		catch(Exception e){
			if(t!=null){
				t.rollback();
				
			}
			log.error(e.getMessage());
			return false;
		}
		finally{
			if(session!=null){				
				session.close();
			}
		}
		return true;
	}
	
	/**
	 * Restores a multi-select from one segment: "status(10,20" sets the named field to
	 * ["10","20"]. A segment with no '(' leaves the field alone. Both paths return false, which
	 * load ignores.
	 */
	public boolean setselect(TxContext tc,String field,String value){
		String[] values=null;
		values=value.split("\\(");
		if (values.length==1){
			return false;
		}
		values=values[1].split(",");
		tc.getField(field).setArrayValue(values);
		return false;
	}
	
	/**
	 * Resets all eight selectors to empty arrays and both string fields to "".
	 */
	public boolean blank(TxContext tc){
		String[] t={};	
		tc.getField("reporter_id_filter").setArrayValue(t);
		tc.getField("user_monitor_filter").setArrayValue(t);
		tc.getField("handler_id_filter").setArrayValue(t);
		tc.getField("show_category_filter").setArrayValue(t);
		tc.getField("show_severity_filter").setArrayValue(t);
		tc.getField("show_profile_filter").setArrayValue(t);
		tc.getField("show_status_filter").setArrayValue(t);
		tc.getField("show_priority_filter").setArrayValue(t);
		tc.getField("filters_table_filter_string").setValue("");
		tc.getField("filter_condition_sql").setValue("");
		return true;
	}

	/**
	 * Loads the saved filter named by filters_table_id into the form. It blanks first, then copies
	 * the row's name and string, then puts each segment back into its selector via setselect. The
	 * filtersql segment is copied into filter_condition_sql and ends the loop. Returns false for
	 * an empty stored string, a '(' missing from that segment, or any error such as a missing row.
	 */
	public boolean load(TxContext tc){
		Session session=null;
		String query=null;
		try{			
			session=HibernateSessionFactory.getSession();
			int filtersTableId=Integer.parseInt(tc.getField("filters_table_id").getValue());
			// Blanking first stops the previous filter's selections from surviving in selectors
			// that this filter leaves empty.
			blank(tc);
		
			FiltersTable ft=(FiltersTable)session.get(FiltersTable.class,filtersTableId);
			tc.getField("filters_table_filter_string").setValue(ft.getFilterString());
			tc.getField("filters_table_name").setValue(ft.getName());
			session.evict(ft);
			query=tc.getField("filters_table_filter_string").getValue();
			if(query==null||query.equals("")){
				return false;
			}		
			String[] queryArray=query.split("\\)");
			int queryArrayIndex=0;
			for(String querya:queryArray){
				StringBuffer filterField=new StringBuffer();
				// Keyword order matches search, so a segment maps back to the selector it was
				// built from.
				if(queryArray[queryArrayIndex].indexOf("reporter")>=0){
					filterField.append("reporter_id_filter");
				}
				else if(queryArray[queryArrayIndex].indexOf("monitor")>=0){
					filterField.append("user_monitor_filter");
				}
				else if(queryArray[queryArrayIndex].indexOf("handler")>=0){
					filterField.append("handler_id_filter");
				}
				else if(queryArray[queryArrayIndex].indexOf("category")>=0){
					filterField.append("show_category_filter");
				}
				else if(queryArray[queryArrayIndex].indexOf("severity")>=0){
					filterField.append("show_severity_filter");
				}
				else if(queryArray[queryArrayIndex].indexOf("profile")>=0){
					filterField.append("show_profile_filter");
				}
				else if(queryArray[queryArrayIndex].indexOf("status")>=0){
					filterField.append("show_status_filter");
				}
				else if(queryArray[queryArrayIndex].indexOf("priority")>=0){
					filterField.append("show_priority_filter");
				}
				else if(queryArray[queryArrayIndex].indexOf("filtersql")>=0){
					String[] parts=queryArray[queryArrayIndex].split("\\(");
					if(parts.length==1){
						return false;
					}
					// parts[1] is the text after the first '(', e.g. "filtersql(2_=15" gives
					// "2_=15".
					tc.getField("filter_condition_sql").setValue(parts[1]);
					return true;
				}
				this.setselect(tc, filterField.toString(), queryArray[queryArrayIndex]);
				queryArrayIndex++;
			}
			return true;
		}
		catch(Exception e){
			log.error(e.getMessage());
			return false;
		}
		finally{
			if(session!=null){				
				session.close();
			}
		}
	}
	
	/**
	 * Deletes the row by id with a plain JDBC statement on the session's connection, inside a
	 * Hibernate transaction, then blanks the form. A non-numeric id throws before the try, out of
	 * this method.
	 */
	public boolean delete(TxContext tc){
		int  filtersTableId=Integer.parseInt(tc.getField("filters_table_id").getValue());
		Session session=null;
		Transaction t=null;
		try{			
			session=HibernateSessionFactory.getSession();
			t=session.beginTransaction();
			session.connection().createStatement().executeUpdate("delete from filters_table where `id` = "+filtersTableId);
			t.commit();
			blank(tc);
		}
		catch(Exception e){
			if(t!=null){
				t.rollback();
			}
			log.error(e.getMessage());
			return false;
		}
		finally{
			if(session!=null){				
				session.close();
			}
		}
		return true;
	}
	
	public boolean afterTx(TxContext tc) throws Exception {
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(TxContext tc) throws Exception {

		return false;
	}
	
	/**
	 * Defaults an empty filters_table_id to "0" so that parsing it as an int, as load and delete
	 * do, succeeds; always returns false.
	 */
	public boolean setDef(TxContext tc) throws Exception {
		if(tc.getField("filters_table_id").getValue().equals(""))
		{
			tc.getField("filters_table_id").setValue("0");
		}
		return false;
	}
	
	/**
	 * Serialises one multi-select field as keyword(v1,v2,...): values ["3","-1"] with myid 7 and
	 * keyword "reporter" give "reporter(3,7)". "-1" is replaced with myid, and "0" stops reading
	 * further values. A missing field or an empty array gives "", so unselected fields add nothing
	 * to the filter string.
	 */
	public String append(TxContext tc,String field,String a){
		TField tf=tc.getField(field);
		if(tf==null){
			return "";
		}
		StringBuffer sf=new StringBuffer();
		if(tf.getArrayValue()!=null&&tf.getArrayValue().length>0){
			int i=0;
			int j=tf.getArrayValue().length;
			sf.append(a);
			sf.append("(");
			for(String filter:tf.getArrayValue()){
				if (filter.equals("0")){
					break;
				}
				else if(filter.equals("-1")){
					sf.append(tc.getField("myid").getValue());
					// Commas are placed by position against the full array length j.
					if (i<j-1){
						sf.append(",");
					}
					i++;
				}
				else{
					sf.append(filter);
					if (i<j-1){
						sf.append(",");
					}
					i++;
				}
			}
			sf.append(")");
		}
		return sf.toString();
	}
	
	/**
	 * Returns the desc of the pick-list row with this plname and value, or "" when there is none
	 * or the lookup fails. When several rows match, the first one listed wins.
	 */
	public String valuetodesc(String plname, int value){
		Session session=null;
		List l=null;
		String query=null;
		try {			
			session=HibernateSessionFactory.getSession();
			query="from Tx_pklistmemo a where a.value="
				  +value
				  +" and a.plname=:plname";
			l=session.createQuery(query).setString("plname",plname).list();
			if (l==null||l.size()==0){
				return "";
			}
			else{
				return ((Tx_pklistmemo)l.get(0)).getDesc();
			}
		}		
		catch(Exception e){
			log.error(e.getMessage());
			return "";
		}
		finally{
			if(session!=null){				
				session.close();
			}
		}	
	}
	
	/**
	 * Real name of the user with this id, or "" when absent or on error.
	 */
	public String idtoname(int id){
		Session session=null;
		List l=null;
		String query=null;
		try{			
			session=HibernateSessionFactory.getSession();
			query="from UserTable a where a.id="
				+id;
			l=session.createQuery(query).list();
			if (l==null||l.size()==0){
				return "";
			}
			else{
				return ((UserTable)l.get(0)).getRealname();
			}
		}
		catch(Exception e){
			log.error(e.getMessage());
			return "";
		}
		finally{
			if(session!=null){				
				session.close();
			}
		}	
	}
	
	/**
	 * Category text for a categoryId, or "" when absent or on error.
	 */
	public String getcategory(int category){
		Session session=null;
		List l=null;
		String query=null;
		try {			
			session=HibernateSessionFactory.getSession();
			query="from ProjectCategoryTable a where a.categoryId="
				+category;
			l=session.createQuery(query).list();
			if (l==null||l.size()==0){
				return "";
			}
			else{
				return ((ProjectCategoryTable)l.get(0)).getCategory();
			}
		
		}		
		catch(Exception e){
			log.error(e.getMessage());
			return "";
		}
		finally{
			if(session!=null){				
				session.close();
			}
		}	
	}
	
	/**
	 * Builds display text for the coded entries in filter_condition_sql, parsed as in
	 * buildConditionSql. Each known type becomes its dataShowList label followed by the raw value,
	 * separated by " , ". The final delete drops two of the three separator characters, so "2_=15"
	 * yields the code-2 label, then "=15 ".
	 */
	public String getFilterCondtionSqlText(TxContext tc){
		if(tc.getField("filter_condition_sql")==null){
			return "";
		}
		String strs=tc.getField("filter_condition_sql").getValue();
		if(strs==null||"".equals(strs)){
			return "";
		}
		String[] strss=strs.split(",");
		StringBuffer sb=new StringBuffer();
		int type=0;
		String value=null;
		for(String str:strss){
			if("".equals(str)){
				;
			}else{
				str=str.trim();
				type=Integer.parseInt(str.substring(0, str.indexOf("_")));
				value=str.substring(str.indexOf("_")+1,str.length());
				switch(type){
					case 1:
						sb.append(dataShowList[1][1]).append(value).append(" , ");
						break;
					case 2:
						sb.append(dataShowList[2][1]).append(value).append(" , ");
						break;
					case 3:
						sb.append(dataShowList[3][1]).append(value).append(" , ");
						break;
					case 4:
						sb.append(dataShowList[4][1]).append(value).append(" , ");
						break;
					case 5:
						sb.append(dataShowList[5][1]).append(value).append(" , ");
						break;
					case 6:
						sb.append(dataShowList[6][1]).append(value).append(" , ");
						break;
				}
			}
		}
		if(sb.length()>0){
			sb.delete(sb.length()-2,sb.length());

		}
		return sb.toString();
		
		
	}
	
	public void getFilterCondtionSqlTextPart(StringBuffer sb,int type){
		
		
	}
	
	/**
	 * Dispatches on the oper field; an unknown value does nothing. Outcomes, including success
	 * messages, are reported through showError, and true is always returned.
	 */
	public boolean submit(TxContext tc) throws Exception {
		String oper=tc.getField("oper").getValue();
		if(oper.equals("load")){
			if(!load(tc)){
				tc.showError("load failed!");
			}
		}
		else if(oper.equals("delete")){
			if(!delete(tc)){
				tc.showError("delete failed!");
			}
			else{
				tc.showError("delete success");
			}
		}
		else if(oper.equals("search")){
			if(!search(tc)){
				tc.showError("search error");

			}
		}
		else if(oper.equals("blank")){
			if(!blank(tc)){
				tc.showError("blank failed!");
			}
		}
		else if(oper.equals("save")){
			if(!save(tc))
				tc.showError("save failed!");
			else{
				tc.showError("save success");
			}
		}
		
		return true;
	}
	
	/**
	 * Makes filter the user's single public filter in the project. It loads the user's public
	 * filters there plus the row with id filter, sets isPublic 1 on that row and 0 on the others,
	 * and commits. With public filter 4 and chosen 9, filter 4 becomes 0 and filter 9 becomes 1.
	 * Returns false on any error.
	 */
	public boolean defaultFilter(TxContext tc,String currentProjectId,String filter){
		Session session=null;
		Transaction t=null;
		List l=null;
		HttpSession hs=((UserContext)tc).gethttpServletRequest().getSession();
		int myid=Integer.parseInt(tc.getField("myid").getValue());
		try{
			session=HibernateSessionFactory.getSession();
			t=session.beginTransaction();
			// currentProjectId is inserted as text, so it must already be a number; the id match
			// in the second group is not limited to this user or project.
			String hql="from FiltersTable as ft where (ft.isPublic=1 and ft.userId="
				+myid
				+" and projectId="
				+currentProjectId
				+") or (ft.id="
				+Integer.parseInt(filter)
				+")";
			
			l=session.createQuery(hql).list();
			if(l.size()>0){
				for(int i=0;i<l.size();i++){
					FiltersTable ft=(FiltersTable)l.get(i);
					// The chosen row is matched by id whether or not it was already public.
					if(ft.getId()==Integer.parseInt(filter)){
						ft.setIsPublic((byte)1);
					}
					else{
						ft.setIsPublic((byte)0);

					}
					session.update(ft);
				}
			}
			t.commit();
		}
		catch(Exception e){
			log.error(e.getMessage());
			return false;
		}
		finally{
			if(session!=null){
				session.close();
			}
		}
		return true;
		
	}

	
}
