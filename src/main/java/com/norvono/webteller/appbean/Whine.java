/*
 * Stores, lists, edits and deletes scheduled reminder subscriptions (Whine_schedules rows) behind
 * a page driven through TxContext fields. setDef prepares the form before the page shows, and
 * submit dispatches on the "oper" field to add, query, myupdate or mydelete. Each database method
 * opens its own Hibernate session and closes it in finally. The cycle number and unit fields are
 * joined into a run_time string such as "3 d" on save and split back on query. The date, hour and
 * minute fields are joined into a "yyyy-MM-dd HH:mm:ss" run_next timestamp the same way.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.UserTable;
import com.hibernate.mapping.Whine_schedules;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.transaction.TxHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

//订阅定时提醒的Bean
public class Whine implements TxHandler {
	
	/**
	 * Static, so it is shared by every instance and thread; allWhine forces page 1 while it is 1
	 * and then sets it to 0, so only the first listing after the class loads is reset.
	 */
	static int firstLoad = 1;
    	
	//查询指定用户的所有bug
	public List cerrtallBug(String userName){
		Session session=null;
		List list=null;
		int uid=0;
		try {
			session=HibernateSessionFactory.getSession();
			// Two steps: resolve the username to its id, then fetch that user with the buguser
			// association joined in. A username with no row makes uniqueResult return null, and
			// unboxing it into uid throws a NullPointerException, which the HibernateException
			// catch does not handle.
			String string=" select id from UserTable u where u.username=:username";
			Object o=session.createQuery(string).setString("username",userName).uniqueResult();
			uid=(Integer)o;
			String string2="from UserTable u right join fetch u.buguser q where u.id=:uid";
			return  session.createQuery(string2).setInteger("uid", uid).list();
		} catch (HibernateException e) {
			e.printStackTrace();
			// list is never assigned, so a Hibernate failure returns null rather than an empty
			// list.
			return list;
		}finally{
			if (session != null)
				session.close();
		}
	}
	 
	 //订阅新增方法
	 public synchronized boolean add(TxContext context){
			// synchronized on the instance, so two add calls on the same bean cannot interleave
			// the duplicate-name check with the save.
			Session session = null;
			Transaction tx = null;
	    	
			try {
	    		session = HibernateSessionFactory.getSession();
	    		tx = session.beginTransaction();
	    		
	    		Whine_schedules whine = new Whine_schedules();
	    		
	    		String cycle=context.getField("whine_cycle").getValue();
	    		// The first character of whine_unit picks the suffix: '1' gives days, '2' hours
	    		// and '3' minutes, so cycle "3" with unit "2" stores "3 h". '0' or any other
	    		// character leaves whine_schedules_run_time as the form sent it. An empty unit
	    		// value makes charAt(0) throw before any catch applies.
	    		switch(context.getField("whine_unit").getValue().charAt(0)){
	    		case '0':
	    			;break;
	    		case '1':
	    			//将周期数字与单位拼接，存入表中
	    			 context.getField("whine_schedules_run_time").setValue(cycle+" d");break;
	    		case '2':
	    			context.getField("whine_schedules_run_time").setValue(cycle+" h");break;
	    		case '3':
	    			context.getField("whine_schedules_run_time").setValue(cycle+" m");break;
    		}
	    		
	    	    whine.setName((String)context.getField("whine_queries_query_name").value);
	    		whine.setMailto((String)context.getField("whine_schedules_mailto").value);
	    		
	    		
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	    		// Seconds are always "00", and hours and minutes are joined as typed;
	    		// SimpleDateFormat's default lenient parsing also accepts single-digit values such
	    		// as "9:5".
	    		String runNext=context.getField("whine_date").getValue()+" "+context.getField("whine_hours").getValue()+":"+context.getField("whine_minutes").getValue()+":"+"00";
	    		//后台设置运行时间的类型
	    		context.getField("whine_schedules_run_next").setValue(runNext);
	    		
	    		// A malformed date string throws ParseException, which the first catch turns into
	    		// a rollback and a false result.
	    		whine.setRun_next(sdf.parse(context.getField("whine_schedules_run_next").value.toString()));
	    		
	    		whine.setRun_time(context.getField("whine_schedules_run_time").value.toString());
	    		// The filter id must be a decimal string; a NumberFormatException is not caught
	    		// here and propagates out of add.
	    		whine.setFilter_id(Integer.parseInt((String)context.getField("filters_table_id").value));
	    		
	    		//判断是否已经存在相同名字的订阅 过滤
	    		String hqlUpdate="from Whine_schedules ws where ws.name=?";
	    		// The entity is built first, but it is saved only if no row already carries the
	    		// same name. A match rolls back and returns false, which submit reports as a
	    		// duplicate name.
	    		Query query=session.createQuery(hqlUpdate);
	    		String names=context.getField("whine_queries_query_name").getValue();
	    		query.setString(0, names);
	    		List list=query.list();
	    		if (list.size()>0) {
					tx.rollback();
					return false;
				}else {
					session.save(whine);
					tx.commit();
				}
				
	    		
			}catch(ParseException e){
				if (tx != null)
					tx.rollback();
				e.printStackTrace();
				return false;
				
			} 
			catch (HibernateException e) {
				if (tx != null)
					tx.rollback();
				e.printStackTrace();
				return false;
			}
			finally {
				if (session != null)
					session.close();
			}
	    	return true;
	    }
	
	  
	 //显示当前页的订阅
	 public List allWhine(TxContext context){
	    	Session session=null;
	    	// Starts as an immutable empty list, so a Hibernate failure returns an empty list
	    	// instead of null.
	    	List list=Collections.emptyList();
	    	try {
	    		session = HibernateSessionFactory.getSession();
	    		String string="select count(*) from Whine_schedules";
	    		Integer sum=(Integer)session.createQuery(string).uniqueResult();
	    		/*从当前context中获取pageIndex*/
	    		Integer pageIndex=context.getField("pageIndex").getIntegerValue();
	    		if (pageIndex == null) {
					pageIndex = 1;
					// A missing pageIndex defaults to 1 and is written back, so later requests see
					// a value.
					context.getField("pageIndex").setIntegerValue(pageIndex);
				}
	    		//首次加载时从第1页开始显示
	    		if (firstLoad == 1) {
					pageIndex = 1;
				}
				firstLoad = 0;
				
				
				//每页显示的个数
				Integer pageNum=10;
				//总页数
				int zhongshu=sum.intValue()/pageNum.intValue();
				if (sum.intValue() % pageNum.intValue() > 0)
					zhongshu++;

				context.getField("pageCount").setIntegerValue(zhongshu);

				// head = 1 marks the first page. An index below 1 is stepped up by one in the
				// context only, and the local pageIndex used for the offset keeps its value.
				if (pageIndex <= 1) {
					context.getField("head").setIntegerValue(1);
					if (pageIndex < 1)
						context.getField("pageIndex").setIntegerValue(pageIndex + 1);
				}else {
					context.getField("head").setIntegerValue(0);
				}

				// tail = 1 marks the last page. With 0 pages, index 1 is already beyond it, so
				// tail is 1 and the context pageIndex becomes 0.
				if (pageIndex >= zhongshu) {
					context.getField("tail").setIntegerValue(1);
					if (pageIndex > zhongshu)
						context.getField("pageIndex").setIntegerValue(pageIndex - 1);
				} else {
					context.getField("tail").setIntegerValue(0);
				}
				// 起始位置
				int qishi=(pageIndex-1)*pageNum;
				int zuizhong=pageNum;
				String hql="from Whine_schedules w";
				Query query=session.createQuery(hql).setFirstResult(qishi).setMaxResults(zuizhong);
				list=query.list();
				
			} catch (HibernateException e) {
				e.printStackTrace();
			}finally{
				if(session != null)
					session.close();
			}
	    	
			return list;
	    }
	    
	 //统计个数
	 public int countWhine(){
	    	Session  session=null;
	    	Integer sum=0;
	    	try {
	    		session = HibernateSessionFactory.getSession();
	    		String string="select count(*) from Whine_schedules";
	    		sum=(Integer)session.createQuery(string).uniqueResult();
			} catch (HibernateException e) {
				e.printStackTrace();
				
			}finally{
				if (session != null) 
					session.close();
			}
	    	
			// Returns 0 when the count query fails, because sum keeps its initial value.
			return sum;
	}
	    
	   
	   //页面查询方法,将查询到的记录放到context中供页面动态显示
	   public boolean query(TxContext context){
	    	
	    	Session session = null;
			
	    	try {
	    		
	    		TField whine_query_id = context.getField("whine_queries_id");
	    		
	    		// Without an id there is nothing to load, so an error is shown and no session is
	    		// opened.
	    		if(whine_query_id.getValue() == null || whine_query_id.getValue().length()==0){
	    			context.showError("没有得到订阅id号！");
	    			return false;
	    		}
	    		
	    		session=HibernateSessionFactory.getSession();
	    		
	    		Whine_schedules whine_sch = new Whine_schedules();
	    		// A non-numeric id throws NumberFormatException, which is not caught. A missing
	    		// row makes get return null, which the next branch handles by blanking the form
	    		// fields and returning false.
	    		whine_sch=(Whine_schedules)session.get(Whine_schedules.class, Integer.parseInt(whine_query_id.getValue()));
	    		
	    		if (whine_sch == null) {
					context.getField("whine_queries_query_name").setValue("");
					context.getField("whine_schedules_mailto").setValue("");
					context.getField("whine_schedules_run_day").setValue("");
					context.getField("whine_schedules_run_time").setValue("");
					context.getField("filters_table_id").setValue("");
					context.getField("whine_schedules_run_next").setValue("");
					
					return false;
				}
	    		
	    		context.getField("whine_queries_query_name").setValue(whine_sch.getName());
				context.getField("whine_schedules_mailto").setValue(whine_sch.getMailto());
				context.getField("whine_schedules_run_day").setValue(whine_sch.getRun_day());
				
				String string=whine_sch.getRun_time();
				// Reverses add's encoding: "3 d" splits into "3" and "d", so the cycle is 3 and
				// the unit is 1. A value with no space, such as "3", yields chr '0' and unit 0.
				String[] string2=string.split(" ");
				char chr=string2.length>1?string2[1].charAt(0):'0';
				//设置页面取到的循环周期和单位
				context.getField("whine_cycle").setValue(string2[0]);
			
				//根据单位字符设置页面的单位选项
				switch(chr){
				    case 'd':
					     context.getField("whine_unit").setValue(1);break;
				    case 'h':
						 context.getField("whine_unit").setValue(2);break;
				    case 'm':
						 context.getField("whine_unit").setValue(3);break;
                    default:
                    	 //0代表未设置单位
                         context.getField("whine_unit").setValue(0);
				}
			
				//页面输入框里面的初始值
				context.getField("whine_schedules_run_time").setValue(whine_sch.getRun_time());

				
	    		context.getField("filters_table_id").setValue(whine_sch.getFilter_id());
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	    		       //获得的时间转型为java.util.Date,然后转型为string
	    		String runNext=sdf.format(whine_sch.getRun_next());
	    		context.getField("whine_schedules_run_next").setValue(runNext);
	    		
				//后台分解数据库中的datetime类型的数据
	    		String[] timestamp1=runNext.split(" ");
	    		context.getField("whine_date").setValue(timestamp1[0]);
				String[] timestamp2=timestamp1[1].split(":");
				context.getField("whine_hours").setValue(timestamp2[0]);
				context.getField("whine_minutes").setValue(timestamp2[1]);
				
	    		//进行对象清理
	    		session.evict(whine_sch);
			} catch (HibernateException e) {
				
				e.printStackTrace();
				return false;
			}finally{
				if (session != null)
					session.close();
			}
			return true;
	    }
	    
	    //页面修改函数
	    public boolean myupdate(TxContext context) throws ParseException{
	    	Session session=null;
	    	Transaction transaction=null;
	    	try {
	    		session=HibernateSessionFactory.getSession();
	    		transaction=session.beginTransaction();
	    		//设置数据库中的信息
	    		String cycle=context.getField("whine_cycle").getValue();
	    		// Same unit-to-suffix mapping as add, so both paths store run_time in one format.
	    		// Unlike add, no duplicate-name check is made.
	    		switch(context.getField("whine_unit").getValue().charAt(0)){
	    		case '0':
	    			;break;
	    		case '1':
	    			 context.getField("whine_schedules_run_time").setValue(cycle+" d");break;
	    		case '2':
	    			 context.getField("whine_schedules_run_time").setValue(cycle+" h");break;
	    		case '3':
	    			 context.getField("whine_schedules_run_time").setValue(cycle+" m");break;
                 }
	    		
	    		// load can return an uninitialised proxy; a missing id only fails when the setters
	    		// below first touch it, and that HibernateException is caught and rolled back.
	    		Whine_schedules whine =(Whine_schedules)session.load(Whine_schedules.class, Integer.parseInt(context.getField("whine_queries_id").getValue()));
	    		
	    		whine.setName(context.getField("whine_queries_query_name").getValue());
	    		whine.setMailto(context.getField("whine_schedules_mailto").getValue());
	    		whine.setRun_day(context.getField("whine_schedules_run_day").getValue());
	    		whine.setRun_time(context.getField("whine_schedules_run_time").getValue());
	    		whine.setFilter_id(Integer.parseInt(context.getField("filters_table_id").getValue()));
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	    		String runNext=context.getField("whine_date").getValue()+" "+context.getField("whine_hours").getValue()+":"+context.getField("whine_minutes").getValue()+":"+"00";
	    		//存入到表单context中
	    		context.getField("whine_schedules_run_next").setValue(runNext);
	    		//存入到数据库中
	    		whine.setRun_next(sdf.parse(context.getField("whine_schedules_run_next").value.toString()));
	    		
	    		session.update(whine);
	    		// The flush writes the UPDATE before evict detaches the object, and the commit
	    		// then ends the transaction.
	    		session.flush();
	    		session.evict(whine);
	    		transaction.commit();
			} catch (HibernateException e) {
				if(transaction!=null){
					transaction.rollback();
				}
				e.printStackTrace();
				return false;
			}finally{
				if (session!=null) {
					session.close();
				}
			}
	    	
	    	
	    	return true;
	    }
	    
	  public boolean mydelete(TxContext context){
	  	Session session=null;
	  	Transaction transaction=null;
	  	try {
			session=HibernateSessionFactory.getSession();
			transaction=session.beginTransaction();
			
			Whine_schedules whine=new Whine_schedules();
			
			// The two-argument load copies the row's state into the given instance, which delete
			// then removes at commit. Any failure raised as a HibernateException rolls back and
			// returns false.
			session.load(whine, Integer.parseInt(context.getField("whine_queries_id").getValue()));
			
			session.delete(whine);
			transaction.commit();
		} catch (HibernateException e) {
			if (transaction != null) {
				transaction.rollback();
			}
			e.printStackTrace();
			return false;
		}finally{
			if (session != null) {
				session.close();
			}
		}
	  	return true;
	  }
	  
	    //后台判断数据库的值，判断循环周期的单位，显示数字+单位
		public String dispalycycle(String date){
			String type=new String();
			String result=new String();
			 if(date!=null&&!date.equals("")){
				 String[] string=date.split(" ");
			     if(string.length==1){
				   result=string[0];
			     }else{
			    	 switch(string[1].charAt(0)){
					 case 'd' :  type="天"; break;
					 case 'h' :  type="小时";break;
					 case 'm' :  type="分钟";break;
					 default:    type="";
					 }
		    		 result=string[0]+type;
		    		 
	    		 
			     }
				 
			 }else{
				 result="";
			 }
			 
			 return result;
		 }
		
		/**
		 * Looks the user up by primary key and returns the email. get returns null for an unknown
		 * id, and getEmail on it would throw a NullPointerException outside the catch.
		 */
		public String idtomail(int myid){
			 Session session=null;
			 String result="";
			 try {
				 session=HibernateSessionFactory.getSession();
				 UserTable userTable=new UserTable();
				 userTable=(UserTable)session.get(UserTable.class, myid);
				 result=userTable.getEmail();
				 session.evict(userTable);
			 } catch (HibernateException e) {
				 e.printStackTrace();
				 return result;
			 }finally{
				 if (session!=null) {
					session.close();
				}
			 }
			 return result;
		 }
		    
		    
		    
	/**
	 * The framework hooks below return fixed values: afterTx and localBL give false, and getTxCode
	 * gives null.
	 */
	@Override
	public boolean afterTx(TxContext context) throws Exception {
		return false;
	}

	@Override
	public String getTxCode() {
		return null;
	}

	@Override
	public boolean localBL(TxContext context) throws Exception {
		return false;
	}

	@Override
	public boolean setDef(TxContext context)
	throws Exception {
		/*
		 * 把bean和xml文件中对应的变量置空
		 */
		String funcCode=context.getField("func_code").getValue();
		// "009011" is the code that add and delete redirect back to. It blanks every form field
		// for a new subscription; any other code loads an existing one through query.
		if (funcCode.equals("009011")) {
			context.getField("whine_queries_query_name").setValue("");
			context.getField("whine_schedules_mailto").setValue("");
			context.getField("whine_schedules_run_day").setValue("");
			context.getField("whine_cycle").setValue("");
			context.getField("whine_unit").setValue(0);
			context.getField("whine_date").setValue("");
			context.getField("whine_hours").setValue("");
			context.getField("whine_minutes").setValue("");
			context.getField("whine_schedules_run_time").setValue("");
			context.getField("filters_table_id").setValue(0);
			context.getField("whine_schedules_run_next").setValue("");
			// mailto was blanked just above, so this fills it with the current user's address,
			// taken from the numeric myid field.
			if (context.getField("whine_schedules_mailto").getValue().equals("")) {
				int myid=Integer.parseInt(context.getField("myid").getValue());
				context.getField("whine_schedules_mailto").setValue(this.idtomail(myid));
			}
			
			
			return true;
		}else {
			// query's result is not acted on, so setDef reports success even when the record could
			// not be loaded.
			if (!query(context)) {
			}
			return true;
		}
		
		
		
	}

	@Override
	public boolean submit(TxContext context)
			throws Exception {
		/*
		 * 根据oper变量判断是增/删/改
		 */
		String s=context.getField("oper").getValue();
		System.out.println("oper:"+s);
		// Success and failure messages both go through showError, and both outcomes redirect to
		// the 009011 page, so add's result changes only the message text.
		if (s.equals("add")) {
			if (!add(context)) {
				context.showError("新增订阅失败,已经含有相同的订阅名!");
			}else {
				context.showError("新增订阅成功!");
			}
			String url="/servlet/ZZMain?func=txinit&func_code=009011";
			context.getZZPage().redirect(url);
		}else if (s.equals("query")) {
			// query stays on the current page with no redirect. An unrecognised oper does nothing,
			// and submit returns true in every case.
			if (!query(context)) {
				context.showError("changed failed!");
			}
		}else if (s.equals("update")) {
			
			if (!myupdate(context)) {
				
				context.showError("更新订阅失败,可能导致的原因是数据操作失败!");
			}else {
				context.showError("更新订阅成功!");
			}
			String url="/servlet/ZZMain?func=txinit&func_code=009012";
			context.getZZPage().redirect(url);
		}else if (s.equals("delete")) {
			if (!mydelete(context)) {
				context.showError("删除订阅失败,可能导致的原因是数据操作失败!");
			}else {
				context.showError("删除订阅成功!");
			}
			String url="/servlet/ZZMain?func=txinit&func_code=009011";
			context.getZZPage().redirect(url);
		}
		return true;
	}
	
	

}
